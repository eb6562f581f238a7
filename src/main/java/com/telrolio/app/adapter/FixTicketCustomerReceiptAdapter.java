/*
 * Renders one receipt card per customer bill on the fix-ticket screen and lets the operator pick a
 * customer and rewrite that customer's discount. The receipt type picks the layout and the
 * controls that get wired: the two fix-ticket types get row selection and the discount editor, and
 * the customer-screen and Datacap types get neither here. Each row hosts a ServiceFixAdapter over
 * the bill's details that is handed this adapter. Several calls are forwarded to the owning
 * FragmentFixTicket, which must be set with setParent before rows or buttons are tapped. Applying
 * a discount writes the amount and percent onto the bill, spreads it over the details, then asks
 * the fragment to re-render.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.ServiceReceiptType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentFixTicket;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.util.List;
import java.util.Objects;

public class FixTicketCustomerReceiptAdapter extends ArrayAdapter<CustomerBill> {
    private LayoutInflater inflater;
    private Context context;
    private FragmentFixTicket parent;
    private BillDetail selectedBillDetail;
    private ServiceReceiptType serviceReceiptType = ServiceReceiptType.FIX_TICKET;
    /**
     * Position of the highlighted customer row; it starts at 0, so the first customer shows as
     * selected until a row is tapped.
     */
    private int selected = 0;

    /**
     * Technician id, 0 meaning none is set; the row click only fills it while it is still 0.
     */
    private long techId = 0;

    private Long comboServiceId = 0L;
    /**
     * Only stores the index; the highlight moves on the next getView, so a refresh must follow, as
     * the row click does with notifyDataSetChanged.
     */
    public void setSelected(int position){
        this.selected = position;
    }
    public void setServiceReceiptType(ServiceReceiptType serviceReceiptType){
        this.serviceReceiptType = serviceReceiptType;
    }
    /**
     * Refreshes through the fragment's renderCustomerReceipts rather than notifyDataSetChanged,
     * and does nothing while no parent is set.
     */
    public void notifyChanged() {
        if(parent != null) {
            parent.renderCustomerReceipts();
        }
    }
    public int getSelected(){
        return this.selected;
    }
    public FixTicketCustomerReceiptAdapter(Context context, int textViewResourceId, List<CustomerBill> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.adapter_fix_ticket_customer_receipt, null);
        // Chooses the row layout by receipt type; any other type keeps the default fix-ticket
        // layout inflated just above.
        if(serviceReceiptType == ServiceReceiptType.FIX_TICKET || serviceReceiptType == ServiceReceiptType.FIX_TICKET_TECH) {
            view = inflater.inflate(R.layout.adapter_fix_ticket_customer_receipt, null);
        } else if(serviceReceiptType == ServiceReceiptType.CUSTOMER_SCREEN){
            view = inflater.inflate(R.layout.adapter_fix_ticket_customer_receipt_opposite, null);
        } else if(serviceReceiptType == ServiceReceiptType.DATACAP){
            view = inflater.inflate(R.layout.adapter_fix_ticket_customer_receipt_datacap, null);
        }
        final CustomerBill item = getItem(position);
        // A holder is built on each call for this fresh view and carries the bill, so its text
        // watcher can cap amounts at the bill's subtotal.
        final CustomerReceiptVH customerReceiptVH = new CustomerReceiptVH(view);
        customerReceiptVH.setItem(item);

        if(serviceReceiptType == ServiceReceiptType.FIX_TICKET || serviceReceiptType == ServiceReceiptType.FIX_TICKET_TECH) {
            // The discount editor starts collapsed, showing only the Discount button and the
            // static discount text, and the soft keyboard is kept from opening when the field
            // takes focus.
            customerReceiptVH.editDiscount.setVisibility(View.GONE);
            customerReceiptVH.editDiscount.setShowSoftInputOnFocus(false);
            AbstractFragment.setButtonEffect(customerReceiptVH.btnDiscount,R.color.color_teal);
            AbstractFragment.setButtonEffect(customerReceiptVH.btnApplyDiscount,R.color.color_green);
            customerReceiptVH.btnApplyDiscount.setVisibility(View.GONE);
            AbstractFragment.setButtonEffect(customerReceiptVH.btnSwitchDiscount,R.color.color_teal);
            customerReceiptVH.btnSwitchDiscount.setVisibility(View.GONE);
        }

        if(serviceReceiptType == ServiceReceiptType.FIX_TICKET || serviceReceiptType == ServiceReceiptType.FIX_TICKET_TECH) {
            Objects.requireNonNull(view).setOnClickListener(v -> {
                // Selection is locked once the fragment reports a fixed ticket.
                if(isFixedTicket()) return;
                setSelected(position);
                // Only while no tech id is stored, each deleted detail's tech id is written in
                // turn, so the last deleted detail in list order wins and a bill with none leaves
                // it at 0.
                if(techId == 0) {
                    for(BillDetail bd : item.getDetails()) {
                        if(bd.getDeleted()) setTechId(bd.getTechId());
                    }
                }
                notifyDataSetChanged();
            });

            // The selected row is marked with a cyan card and red behind the service grid.
            if(selected == position){
                view.setBackgroundColor(Color.CYAN);
                ((View)customerReceiptVH.serviceList.getParent()).setBackgroundColor(Color.RED);
            }
        }

        customerReceiptVH.customerName.setText(item.getCustomer().getFirstName());
        // A positive redeemed amount is shown in brackets with a dollar sign after the first name.
        if(item.getRedeemedAmt() > 0) {
            customerReceiptVH.customerName.setText(String.format("%s [$%s]", item.getCustomer().getFirstName(), FormatUtils.df2.format(item.getRedeemedAmt())));
        }
        // Each row gets its own ServiceFixAdapter over the bill's details, with white text, this
        // row's position as the customer index, the same receipt type and this adapter as its
        // receipt adapter.
        customerReceiptVH.serviceList.setAdapter(new ServiceFixAdapter(context, item.getDetails()).setTextColor(Color.WHITE).setCustomerIndex(position)
                .setServiceReceiptType(serviceReceiptType).setReceiptAdapter(FixTicketCustomerReceiptAdapter.this));
        customerReceiptVH.textSubTotal.setText(FormatUtils.df2.format(item.getSubTotal()));
        // Promotion and discount get a leading minus only when positive; zero shows unsigned.
        customerReceiptVH.textPromotion.setText(String.format("%s%s", item.getPromotion() > 0 ?"-":"", FormatUtils.df2.format(item.getPromotion())));
        customerReceiptVH.textDiscount.setText(String.format("%s%s", item.getDiscount() > 0 ?"-":"", FormatUtils.df2.format(item.getDiscount())));

        customerReceiptVH.textTotal.setText(FormatUtils.df2.format(item.getTotal()));
        if(serviceReceiptType == ServiceReceiptType.FIX_TICKET || serviceReceiptType == ServiceReceiptType.FIX_TICKET_TECH) {
            // Opens the editor: hides the Discount button and the static text, shows the field
            // with Apply and the mode switch, and focuses the field.
            customerReceiptVH.btnDiscount.setOnClickListener(v -> {
                customerReceiptVH.btnDiscount.setVisibility(View.GONE);
                customerReceiptVH.editDiscount.setVisibility(View.VISIBLE);
                customerReceiptVH.btnApplyDiscount.setVisibility(View.VISIBLE);
                customerReceiptVH.btnSwitchDiscount.setVisibility(View.VISIBLE);
                customerReceiptVH.textDiscount.setVisibility(View.GONE);
                customerReceiptVH.editDiscount.requestFocus();

            });
            customerReceiptVH.btnSwitchDiscount.setOnClickListener(v -> {
                // A label containing $ means the field currently takes a percent, so this tap
                // moves to dollar entry: label [%], the cents-shifting watcher attached, input
                // held to 0..subtotal and 9 characters. The other way removes the watcher and
                // allows two characters, so 0 to 99 percent. Either way the field is cleared.
                if(customerReceiptVH.btnSwitchDiscount.getText().toString().contains("$")) {
                    customerReceiptVH.btnSwitchDiscount.setText("[%]");
                    customerReceiptVH.editDiscount.addTextChangedListener(customerReceiptVH.discountTextWatcher);
                    customerReceiptVH.editDiscount.getText().clear();
                    customerReceiptVH.editDiscount.setHint("$ XX.XX");
                    customerReceiptVH.editDiscount.setFilters(new InputFilter[] {new InputFilterMinMax(0, item.getSubTotal()), new InputFilter.LengthFilter(9)});
                } else {
                    customerReceiptVH.btnSwitchDiscount.setText("[$]");
                    customerReceiptVH.editDiscount.removeTextChangedListener(customerReceiptVH.discountTextWatcher);
                    customerReceiptVH.editDiscount.getText().clear();
                    customerReceiptVH.editDiscount.setHint("XX %");
                    customerReceiptVH.editDiscount.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
                }
            });
            customerReceiptVH.btnApplyDiscount.setOnClickListener(v -> {
                if(!customerReceiptVH.editDiscount.getText().toString().isEmpty()) {

                    // Both modes end with a dollar amount and a percent. With a $ label the input
                    // is a percent: 10 on a 50 subtotal gives 5. Otherwise it is dollars and the
                    // percent is derived only for a positive subtotal, 5 of 50 giving 10; with a
                    // zero subtotal the bill's earlier percent is reused.
                    double discountPercent = 0 ;
                    double discountVal = 0;
                    if(customerReceiptVH.btnSwitchDiscount.getText().toString().contains("$")) {
                        discountPercent = NumberUtil.parseDouble(customerReceiptVH.editDiscount.getText().toString());
                        item.setDiscountPercent(discountPercent);
                        discountVal = item.getSubTotal() * discountPercent/100;
                        item.setDiscount(item.getSubTotal() * discountPercent/100);
                    } else {
                        discountVal = NumberUtil.parseDouble(customerReceiptVH.editDiscount.getText().toString());
                        item.setDiscount(discountVal);
                        if(item.getSubTotal() > 0) {
                            item.setDiscountPercent(discountVal * 100/item.getSubTotal());
                        }
                        discountPercent = item.getDiscountPercent();
                    }
                    // The bill's auto discount decides how the new amount is spread over the
                    // details.
                    double totalServiceDiscount = item.getAutoDiscount();
                    BillDetail lastBillDetail =null;
                    // Above the auto discount, every non-deleted detail is discounted by the same
                    // percent of its price: 10% on prices 20 and 30 gives 2 and 3, leaving 0 of
                    // the 5 unassigned.
                    if(discountVal > totalServiceDiscount) {
                        for(final BillDetail detail : item.getDetails()) {
                            if(!detail.getDeleted()) {
                                final double servicePrice = detail.getServicePrice();
                                detail.setServiceDiscount(servicePrice * discountPercent / 100);
                                discountVal -= detail.getServiceDiscount();
                                lastBillDetail = detail;
                            }
                        }
                    } else {
                        // At or below it, only details already carrying a discount are scaled by
                        // new amount over auto discount, and the rest are zeroed: auto 10 with
                        // details at 4 and 6 and a new 5 gives ratio 0.5, so 2 and 3. An auto
                        // discount of 0 makes the ratio 0.
                        double percent = totalServiceDiscount == 0?0:discountVal/totalServiceDiscount;
                        for(final BillDetail detail : item.getDetails()) {
                            if(!detail.getDeleted()) {
                                if(detail.getServiceDiscount() > 0.0001) {
                                    detail.setServiceDiscount(detail.getServiceDiscount() * percent);
                                    discountVal -= detail.getServiceDiscount();
                                    lastBillDetail = detail;
                                } else {
                                    detail.setServiceDiscount(0d);
                                }
                            }
                        }
                    }
                    // Any rounding left over beyond 0.0001, of either sign, goes onto the last
                    // detail touched so the details add up to the entered amount; if no detail was
                    // touched it is dropped.
                    if(lastBillDetail != null) {
                        if(Math.abs(discountVal) > 0.0001) {
                            lastBillDetail.setServiceDiscount(lastBillDetail.getServiceDiscount() + discountVal);
                        }
                    }

                    // The new values only show after the fragment re-renders, which needs
                    // setParent to have been called.
                    parent.renderCustomerReceipts();
                } else {
                    // Applying with an empty field cancels: the editor collapses back and nothing
                    // on the bill changes.
                    customerReceiptVH.editDiscount.setVisibility(View.GONE);
                    customerReceiptVH.btnApplyDiscount.setVisibility(View.GONE);
                    customerReceiptVH.btnSwitchDiscount.setVisibility(View.GONE);
                    customerReceiptVH.textDiscount.setVisibility(View.VISIBLE);
                    customerReceiptVH.btnDiscount.setVisibility(View.VISIBLE);

                }
            });
        }

        return view;
    }

    public long getTechId() {
        return techId;
    }

    public void setTechId(long techId) {
        this.techId = techId;
    }

    public void setParent(FragmentFixTicket parent) {
        this.parent =  parent;
    }

    /**
     * Needs setParent first.
     */
    boolean isFixedTicket() {
        return parent.isFixedTicket();
    }

    public Long getComboServiceId() {
        return comboServiceId;
    }

    /**
     * Returns this so it can be chained.
     */
    public FixTicketCustomerReceiptAdapter setComboServiceId(Long comboServiceId) {
        this.comboServiceId = comboServiceId;
        return this;
    }

    public BillDetail getSelectedBillDetail() {
        return selectedBillDetail;
    }

    public void setSelectedBillDetail(BillDetail selectedBillDetail) {
        this.selectedBillDetail = selectedBillDetail;
    }

    /**
     * Both this and removeBillDetail forward to the fragment and need setParent first.
     */
    public void showMessage(String message) {
        parent.showMessage(message);
    }

    public void removeBillDetail(BillDetail billDetail) {
        parent.removeBillDetail(billDetail);
    }


    /**
     * Per-row holder; a new one is made on each getView call and is only reached through the
     * listeners that capture it.
     */
    private static class CustomerReceiptVH {
        TextView customerName;
        TextView textPromotion;
        TextView textSubTotal;
        TextView textTotal;
        NoScrollableGridView serviceList;
        TextView textDiscount;
        EditText editDiscount;
        Button btnDiscount;
        Button btnApplyDiscount;
        Button btnSwitchDiscount;
        CustomerBill item;
        private void setItem(CustomerBill item) {
            this.item = item;
        }

        private CustomerReceiptVH(View v) {
            customerName =(TextView)v.findViewById(R.id.customerName);
            textPromotion = (TextView) v.findViewById(R.id.textPromotion);
            textSubTotal = (TextView) v.findViewById(R.id.textSubTotal);
            textTotal = (TextView) v.findViewById(R.id.textTotal);
            serviceList = (NoScrollableGridView) v.findViewById(R.id.serviceList);
            textDiscount = (TextView) v.findViewById(R.id.textDiscount);
            btnDiscount = (Button)v.findViewById(R.id.btnDiscount);
            editDiscount = (EditText) v.findViewById(R.id.editDiscount);
            btnApplyDiscount = (Button) v.findViewById(R.id.btnApplyDiscount);
            btnSwitchDiscount = (Button) v.findViewById(R.id.btnSwitchDiscount);
        }

        /**
         * Cash-register style entry where the digits read as cents: typing 1 then 2 gives 0.01
         * then 0.12; a further 3 makes 0.123, three decimals, so r = 123 and the field shows 1.23.
         */
        private TextWatcher discountTextWatcher= new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    // A trailing point is cut off at once; the watcher is still attached here, so
                    // this setText re-enters with the shortened text and formats it.
                    if(s.toString().substring(s.toString().length() - 1).equals(".")) {
                        editDiscount.setText(editDiscount.getText().toString().substring(0, s.toString().length() - 1));
                        editDiscount.setSelection(editDiscount.getText().toString().length());
                    } else {
                        // Detached while rewriting the field so the setText calls below do not
                        // call back into this method; it is re-attached at the end.
                        editDiscount.removeTextChangedListener(this);
                        long r = Math.round(NumberUtil.parseDouble(s.toString()));
                        // With no point, r is the number itself, so 12 gives 0.12. Otherwise the
                        // scale follows the count of decimals: one, after a backspace, turns 1.2
                        // into r = 12 and 0.12, two keeps 1.23, three shifts by one place.
                        if (s.toString().contains(".")) {
                            String[] ss = s.toString().split("\\.");
                            if (ss[1].length() == 1) r = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
                            if (ss[1].length() == 3) r = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
                            if (ss[1].length() == 2) r = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
                        }
                        double dis = r / (double) 100;
                        // Above the subtotal, integer division drops the last digit: with subtotal
                        // 5, r = 1234 gives 12.34, too high, so r / 10 = 123 and the field shows
                        // 1.23.
                        if(dis <= item.getSubTotal()) {
                            editDiscount.setText(FormatUtils.df2.format(dis));
                            editDiscount.setSelection(editDiscount.getText().toString().length());
            } else {
                            // over the subtotal: drop the last typed digit
                            dis = (r / 10) / (double) 100;
                            editDiscount.setText(FormatUtils.df2.format(dis));
                            editDiscount.setSelection(editDiscount.getText().toString().length());

                        }
                        editDiscount.addTextChangedListener(this);
                    }
                }
            }

            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void  onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
    }
}
