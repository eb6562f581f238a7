/*
 * Lists the BillDetail lines of a ticket, showing each service's name and price, and in one mode
 * the tech nick. Colors and strike-through mark deleted and new lines. Behavior depends on the
 * ServiceReceiptType set through the chained setters. In FIX_TICKET and FIX_TICKET_TECH, clicking
 * a row changes the BillDetail list and calls back into the FixTicketCustomerReceiptAdapter given
 * by setReceiptAdapter. After each handled click, the receipt adapter is given the customer index
 * to select and asked to refresh, which redraws this list with the new state. setReceiptAdapter
 * must be called before rows in those two modes are clicked, because the click handlers use it
 * directly.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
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

public class ServiceFixAdapter extends BaseAdapter {

    private List<BillDetail> list;
    private LayoutInflater inflater;
    /**
     * The click handlers ask this adapter for the fixed-ticket flag and the pending BillDetail,
     * give it the tech id, and ask it to refresh.
     */
    private FixTicketCustomerReceiptAdapter receiptAdapter;
    /**
     * Black by default. White text also changes how the name and price are shown below.
     */
    private int textColor = Color.BLACK;
    private ServiceReceiptType serviceReceiptType = ServiceReceiptType.MAIN_SCREEN;
    private int customerIndex = 0;

    ServiceFixAdapter(Context context, List<BillDetail> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public ServiceFixAdapter setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public ServiceFixAdapter setServiceReceiptType(ServiceReceiptType receiptType) {
        this.serviceReceiptType = receiptType;
        return this;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BillDetail getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    /**
     * Holds the three views, found once per inflated row and stored as the row's tag.
     */
    static class ViewHolder {
        TextView textName;
        TextView textServicePrice;
        TextView textTechNick;

        private ViewHolder(View view) {
            textName = (TextView) view.findViewById(R.id.text_serviceName);
            textServicePrice = (TextView) view.findViewById(R.id.text_servicePrice);
            textTechNick = (TextView) view.findViewById(R.id.textTechNick);
        }
    }


    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // The view may come from another row, so the text colors and styles are set again on every bind.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_fix_ticket_service, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final BillDetail service = getItem(position);

        viewHolder.textName.setTextColor(textColor);
        viewHolder.textServicePrice.setTextColor(textColor);
        // The & ~ mask clears only the strike-through bit and keeps the other paint flags.
        viewHolder.textName.setPaintFlags(viewHolder.textName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.textServicePrice.setPaintFlags(viewHolder.textServicePrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.textTechNick.setPaintFlags(viewHolder.textTechNick.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.textName.setTypeface(null, Typeface.NORMAL);
        viewHolder.textServicePrice.setTypeface(null, Typeface.NORMAL);
        viewHolder.textTechNick.setTypeface(null, Typeface.BOLD);
        viewHolder.textTechNick.setTextColor(Color.WHITE);
        viewHolder.textName.setText(String.format("%s. %s", position + 1, service.getServiceName()));
        // With the setting on, the full service price is shown. Otherwise the deduction is taken
        // off, so a price of 40 with a deduction of 5 shows "35.00".
        if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getDisplayServiceDeductionTech()) {
            viewHolder.textServicePrice.setText(FormatUtils.df2.format(service.getServicePrice()));
        } else {
            viewHolder.textServicePrice.setText(FormatUtils.df2.format(service.getServicePrice() - service.getDeduction()));
        }
        // White text shows the full price whatever the setting. When the discount is above 0.0001,
        // it also appends the discount to the name as "[-$" plus the df2max-formatted amount, so
        // discounts at or below that threshold count as none.
        if (Color.WHITE == textColor) {
            if (service.getServiceDiscount() > 0.0001) {
                viewHolder.textName.setText(String.format("%s. %s [-$%s]", position + 1, service.getServiceName(), FormatUtils.df2max.format(service.getServiceDiscount())));
            }
            viewHolder.textServicePrice.setText(FormatUtils.df2.format(service.getServicePrice()));
        }

        if (serviceReceiptType.equals(ServiceReceiptType.CUSTOMER_SCREEN)) {
            // The size is in raw pixels, not scaled by density.
            viewHolder.textName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
            viewHolder.textServicePrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
        }

        if (serviceReceiptType == ServiceReceiptType.FIX_TICKET) {
            view.setOnClickListener(view1 -> {
                // Once the receipt adapter reports the ticket as fixed, clicks change nothing.
                if (receiptAdapter.isFixedTicket()) {
                    return;
                }


                if (viewGroup != null) {
                    // The click is first passed to the grandparent of the list, so that container
                    // handles its own click before the line changes.
                    View con = (View) viewGroup.getParent().getParent();
                    if (con != null) {
                        con.performClick();
                    }
                }

                // A new line is taken out of this list and out of the receipt adapter. An existing
                // line only toggles its deleted flag, so clicking it twice restores it.
                if (service.getNew()) {
                    list.remove(service);
                    receiptAdapter.removeBillDetail(service);
                } else {
                    service.setDeleted(!service.getDeleted());
                }

                // Deleting or removing a line breaks its combo: every line in this list with the
                // same combo id loses that id and gets its original price and deduction back. For
                // example, in a combo of two lines priced at 20 with originals of 25, both return
                // to 25 when one is deleted, because the deleted line stays in the list. A removed
                // new line has already left the list.
                if (service.getDeleted() || service.getNew()) {
                    Long comboServiceId = service.getComboServiceId();
                    receiptAdapter.setTechId(service.getTechId());
                    if (comboServiceId != null && comboServiceId > 0) {
                        for (BillDetail detail : list) {
                            if (detail.getComboServiceId() != null && Objects.equals(detail.getComboServiceId(), comboServiceId)) {
                                detail.setComboServiceId(null);
                                detail.setServicePrice(detail.getOriginalPrice());
                                detail.setDeduction(detail.getOriginalDeduct());
                            }
                        }
                    }
                }

                receiptAdapter.setSelected(customerIndex);
                receiptAdapter.notifyChanged();
            });
        } else if (serviceReceiptType == ServiceReceiptType.FIX_TICKET_TECH) {
            // In this tech-swap mode the receipt adapter holds at most one pending line at a time.
            // Picking a new or live line while another is pending only shows a message.
            view.setOnClickListener(view1 -> {
                if (receiptAdapter.isFixedTicket()) {
                    return;
                }

                if (viewGroup != null) {
                    View con = (View) viewGroup.getParent().getParent();
                    if (con != null) {
                        con.performClick();
                    }
                }

                // A new line becomes the pending one and leaves this list.
                if (service.getNew()) {
                    if (receiptAdapter.getSelectedBillDetail() != null) {
                        receiptAdapter.showMessage("Please select TECH to be swapped !!");
                        return;
                    }
                    receiptAdapter.setSelectedBillDetail(service);
                    list.remove(service);
                } else {
                    // A live line is marked deleted and becomes pending. A deleted line is
                    // restored only if it has the same service id as the pending one, which then
                    // clears the pending slot. Any other deleted line ignores the click.
                    if (!service.getDeleted()) {
                        if (receiptAdapter.getSelectedBillDetail() != null) {
                            receiptAdapter.showMessage("Please select TECH to be swapped !!");
                            return;
                        }
                        service.setDeleted(true);
                        receiptAdapter.setSelectedBillDetail(service);
                    } else {
                        if (receiptAdapter.getSelectedBillDetail() == null) {
                            return;
                        }
                        if (!Objects.equals(service.getServiceId(), receiptAdapter.getSelectedBillDetail().getServiceId())) {
                            return;
                        }
                        service.setDeleted(false);
                        receiptAdapter.setSelectedBillDetail(null);
                    }
                }

                receiptAdapter.setSelected(customerIndex);
                receiptAdapter.notifyChanged();
            });

            // Only this mode makes the tech nick visible.
            viewHolder.textTechNick.setVisibility(View.VISIBLE);
            viewHolder.textTechNick.setText(service.getTechNick());

            // Deleted lines show red, bold and struck through, including the nick.
            if (service.getDeleted()) {
                viewHolder.textServicePrice.setPaintFlags(viewHolder.textServicePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.textServicePrice.setTypeface(null, Typeface.BOLD);
                viewHolder.textServicePrice.setTextColor(Color.RED);
                viewHolder.textName.setPaintFlags(viewHolder.textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.textName.setTypeface(null, Typeface.BOLD);
                viewHolder.textName.append("   ");
                viewHolder.textName.setTextColor(Color.RED);
                viewHolder.textTechNick.setPaintFlags(viewHolder.textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.textTechNick.setTypeface(null, Typeface.BOLD);
                viewHolder.textTechNick.setTextColor(Color.RED);
            }

            if (service.getNew()) {
                viewHolder.textTechNick.setTypeface(null, Typeface.BOLD);
                viewHolder.textTechNick.setTextColor(Color.GREEN);
            }
        }

        // Applies in every mode, so a deleted line is struck through and red on every screen.
        if (service.getDeleted()) {
            viewHolder.textName.setPaintFlags(viewHolder.textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.textServicePrice.setPaintFlags(viewHolder.textServicePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.textName.setTypeface(null, Typeface.BOLD);
            viewHolder.textServicePrice.setTypeface(null, Typeface.BOLD);
            viewHolder.textName.append("   ");
            viewHolder.textName.setTextColor(Color.RED);
            viewHolder.textServicePrice.setTextColor(Color.RED);
        }

        // Runs last, so green wins over red for a line that is both new and deleted.
        if (service.getNew()) {
            viewHolder.textName.setTypeface(null, Typeface.BOLD);
            viewHolder.textServicePrice.setTypeface(null, Typeface.BOLD);
            viewHolder.textName.setTextColor(Color.GREEN);
            viewHolder.textServicePrice.setTextColor(Color.GREEN);
        }
        return view;
    }

    public ServiceFixAdapter setReceiptAdapter(FixTicketCustomerReceiptAdapter adapter) {
        this.receiptAdapter = adapter;
        return this;
    }

    /**
     * The index handed to receiptAdapter.setSelected after each handled click.
     */
    public ServiceFixAdapter setCustomerIndex(int i) {
        this.customerIndex = i;
        return this;
    }
}
