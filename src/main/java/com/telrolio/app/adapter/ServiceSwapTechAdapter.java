/*
 * Lists one customer's bill details as rows showing a numbered service name, a price and the tech
 * nick, and can drive a tech-swap flow from row clicks. The flow runs only when the type is
 * FIX_TICKET_TECH, a receipt adapter is attached and view-only is off. The receipt adapter's
 * selected bill detail is shared state that allows one pending swap at a time. Tapping a live
 * service marks it deleted and selects it. Tapping a new service removes it from this list and
 * reselects the deleted original. Tapping the selected deleted service reverts it. The chained
 * setters must run before rows are drawn, because each row reads the fields when it is built.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.ServiceReceiptType;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;

import java.util.List;
import java.util.Objects;

public class ServiceSwapTechAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<BillDetail> list;
    private CustomerReceiptSwapTechAdapter receiptAdapter;
    /**
     * Default mode, so the swap branch in getView is reachable without calling
     * setServiceReceiptType.
     */
    private ServiceReceiptType serviceReceiptType = ServiceReceiptType.FIX_TICKET_TECH;
    /**
     * When true, rows still get the swap styling but no click listener is attached.
     */
    private boolean isViewOnly = false;
    private int textColor = Color.BLACK;
    /**
     * Passed to receiptAdapter.setSelected after every completed click, so the receipt side
     * highlights this customer.
     */
    private int customerIndex = 0;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BillDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null id maps to 0, so several unsaved rows can share the same item id.
        return list.get(position).getId() != null ? list.get(position).getId() : 0;
    }

    public ServiceSwapTechAdapter setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ServiceSwapTechAdapter setServiceReceiptType(ServiceReceiptType serviceReceiptType) {
        this.serviceReceiptType = serviceReceiptType;
        return this;
    }

    ServiceSwapTechAdapter(Context context, List<BillDetail> users) {
        this.list = users;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView,final ViewGroup parent) {
        // A fresh row is inflated on every call and the passed convertView is replaced, so paint
        // flags and colours never leak from one position into another.
        convertView = inflater.inflate(R.layout.adapter_fix_ticket_service, null);

        final BillDetail item = getItem(position);

        final TextView txtServiceName = (TextView) convertView.findViewById(R.id.text_serviceName);
        TextView txtServicePrice = (TextView) convertView.findViewById(R.id.text_servicePrice);
        txtServiceName.setTextColor(textColor);
        txtServicePrice.setTextColor(textColor);

        // Numbering is one-based, so position 2 with service "Pedicure" shows "3. Pedicure".
        txtServiceName.setText(String.format("%s. %s",(position + 1),item.getServiceName()));
        // With the setting on, the full price is shown; otherwise the deduction is subtracted
        // first, so a price of 30 with a deduction of 5 shows 25 formatted by df2.
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech()) {
            txtServicePrice.setText(FormatUtils.df2.format(item.getServicePrice()));
        } else {
            txtServicePrice.setText(FormatUtils.df2.format(item.getServicePrice() - item.getDeduction()));
        }
        // A white text colour forces the full price, overriding the deduction choice above, and
        // tags the name with the discount. The 0.0001 threshold treats tiny rounding leftovers as
        // no discount.
        if (Color.WHITE == textColor) {
            if (item.getServiceDiscount() > 0.0001) {
                txtServiceName.setText(String.format("%s. %s [-$%s]", position + 1, item.getServiceName(), FormatUtils.df2max.format(item.getServiceDiscount())));
            }
            txtServicePrice.setText(FormatUtils.df2.format(item.getServicePrice()));
        }

        // Deleted rows get bold red strikethrough text and three trailing spaces after the name.
        if (item.getDeleted()) {
            txtServiceName.setPaintFlags(txtServiceName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txtServicePrice.setPaintFlags(txtServicePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txtServiceName.setTypeface(null, Typeface.BOLD);
            txtServicePrice.setTypeface(null, Typeface.BOLD);
            txtServiceName.append("   ");
            txtServiceName.setTextColor(Color.RED);
            txtServicePrice.setTextColor(Color.RED);
        }

        // Applied after the deleted styling, so a row that is both new and deleted ends up green.
        if (item.getNew()) {
            txtServiceName.setTypeface(null, Typeface.BOLD);
            txtServicePrice.setTypeface(null, Typeface.BOLD);
            txtServiceName.setTextColor(Color.GREEN);
            txtServicePrice.setTextColor(Color.GREEN);
        }

        TextView txtTech = (TextView) convertView.findViewById(R.id.textTechNick);
        txtTech.setText(item.getTechNick());

        // Click handling and the tech-nick styling below apply only in this mode with a receipt
        // adapter attached.
        if (serviceReceiptType == ServiceReceiptType.FIX_TICKET_TECH && receiptAdapter != null) {
            if (!isViewOnly) {
                convertView.setOnClickListener(view -> {
                    View parentGrand = null;
                    // The click is first forwarded to the grandparent of the list view, so the
                    // enclosing customer item reacts as if it had been tapped.
                    if (parent != null) {
                        parentGrand = (View) parent.getParent().getParent();
                        if (parentGrand != null) {
                            parentGrand.performClick();
                        }
                    }
                    BillDetail billDetailSelectedServiceAdapter = null;
                    // A new item means a swap is being undone. It is refused while a selection is
                    // pending, removed from this list and handed back to the receipt adapter.
                    if (item.getNew()) {
                        if (receiptAdapter.getSelectedBillDetail() != null) {
                            receiptAdapter.showMessage("Please select TECH to be swapped !!");
                            return;
                        }
                        //Remove out of Adapter Receipt Technician
                        list.remove(item);
                        receiptAdapter.updateTechReceipts(item);
                        ////Selected Original Ticket for remove into list until update into bill invoice
                        for (BillDetail billDetail : list) {
                            if (billDetail.getDeleted() && billDetail.getServiceName().equals(item.getServiceName())
                                    && billDetail.getServiceId().equals(item.getServiceId())) {
                                billDetailSelectedServiceAdapter = billDetail;
                            }
                        }

                        receiptAdapter.setSelectedBillDetail(billDetailSelectedServiceAdapter);
                    } else {
                        // A live service starts a swap. It is refused if another selection is
                        // pending; otherwise it is flagged deleted and becomes the selection.
                        if (!item.getDeleted()) {
                            //// Selected Ticket Tech for remove
                            if (receiptAdapter.getSelectedBillDetail() != null) {
                                receiptAdapter.showMessage("Please select TECH to be swapped !!");
                                return;
                            }
                            item.setDeleted(true);
                            receiptAdapter.setSelectedBillDetail(item);
                            receiptAdapter.updateTechReceipts(item);
                        } else {
                            //// revert selection
                            if (receiptAdapter.getSelectedBillDetail() == null) {
                                return;
                            }
                            if (!Objects.equals(item.getServiceId(), receiptAdapter.getSelectedBillDetail().getServiceId())) {
                                return;
                            }
                            item.setDeleted(false);
                            receiptAdapter.updateTechReceipts(item);
                            receiptAdapter.setSelectedBillDetail(null);
                        }
                    }

                    // Reached only by the branches that did not return early, and refreshes the
                    // receipt side after the change.
                    receiptAdapter.setSelected(customerIndex);
                    receiptAdapter.notifyChanged();
                });
            }

            // Repeats the deleted styling in swap mode and also strikes through and reddens the
            // tech nick.
            if (item.getDeleted()) {
                txtServicePrice.setPaintFlags(txtServicePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                txtServicePrice.setTypeface(null, Typeface.BOLD);
                txtServicePrice.setTextColor(Color.RED);

                txtServiceName.setPaintFlags(txtServiceName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                txtServiceName.setTypeface(null, Typeface.BOLD);
                txtServiceName.append("   ");
                txtServiceName.setTextColor(Color.RED);

                txtTech.setPaintFlags(txtServiceName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                txtTech.setTypeface(null, Typeface.BOLD);
                txtTech.setTextColor(Color.RED);
            }

            // New rows in swap mode also get a bold green tech nick.
            if (item.getNew()) {
                txtTech.setTypeface(null, Typeface.BOLD);
                txtTech.setTextColor(Color.GREEN);

            }
        }
        return convertView;
    }

    /**
     * Needed for the swap flow; without it, rows get no click listener and no tech-nick styling.
     */
    public ServiceSwapTechAdapter setReceiptAdapter(CustomerReceiptSwapTechAdapter receiptAdapter) {
        this.receiptAdapter = receiptAdapter;
        return this;
    }

    ServiceSwapTechAdapter setViewOnly(boolean viewOnly) {
        isViewOnly = viewOnly;
        return this;
    }

    public ServiceSwapTechAdapter setCustomerIndex(int customerIndex) {
        this.customerIndex = customerIndex;
        return this;
    }
}
