/*
 * An ArrayAdapter that draws one receipt row per customer bill on the fix-ticket swap-tech screen
 * and lets the user edit a per-customer discount. getView binds a bill to a recycled row, and when
 * a parent fragment is set it also recomputes the bill's subtotal, promotion and total and marks
 * the selected row. Row clicks update the selected index and a remembered tech id, then redraw the
 * list. The discount buttons show or hide an editor, optionally behind a passcode dialog, and the
 * computed discount is sent to the parent fragment through updateDiscountPayment. setParent must
 * be called before the discount buttons are used, since their listeners call the fragment
 * directly.
 */
package com.telrolio.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.ServiceReceiptType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentFixTicketSwapTech;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.util.List;

public class CustomerReceiptSwapTechAdapter extends ArrayAdapter<CustomerBill> {
    private LayoutInflater inflater;
    private Context context;
    private boolean viewOnly = false;
    /**
     * Index of the highlighted row. It starts at 0, so the first row is highlighted until a row is
     * clicked.
     */
    private int selected = 0;
    /**
     * Stays 0 until a row click finds a deleted detail on that row's bill.
     */
    private long techId = 0;
    private BillDetail selectedBillDetail;
    private FragmentFixTicketSwapTech fragmentFixTicketSwapTech;

    public CustomerReceiptSwapTechAdapter(Context context, int viewResourceId, List<CustomerBill> objects) {
        super(context, viewResourceId, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * Lets other code asks the parent fragment to redraw the customer receipts. It does nothing
     * when no parent is set.
     */
    void notifyChanged() {
        if (this.fragmentFixTicketSwapTech != null) {
            this.fragmentFixTicketSwapTech.renderCustomerReceipts();
        }
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final CustomerReceiptVH customer;
        // The layout is chosen only when a new row is inflated. A recycled row keeps whichever
        // layout it was built with.
        if (convertView == null) {
            if (viewOnly) v = inflater.inflate(R.layout.adapter_fix_ticket_customer_receipt_search, null);
            else v = inflater.inflate(R.layout.adapter_fix_ticket_customer_receipt_swap_tech, null);
            customer = new CustomerReceiptVH(v);
            v.setTag(customer);
        } else {
            customer = (CustomerReceiptVH) v.getTag();
        }
        final CustomerBill item = getItem(position);
        customer.setItem(item);

        // Click handling, highlighting and total recalculation happen only when a parent fragment
        // is attached. Without one the row just shows the stored values.
        if (this.fragmentFixTicketSwapTech != null) {
            v.setOnClickListener(view -> {
                setSelected(position);
                // Only the first click that finds a deleted detail sets techId. Within that click
                // the loop keeps overwriting, so the last deleted detail on the bill wins.
                if (techId == 0) {
                    for (BillDetail billDetail : item.getDetails()) {
                        if (billDetail.getDeleted()) setTechId(billDetail.getTechId());
                    }
                }
                // Redrawing the whole list moves the highlight, because each row compares its
                // position with the new selection.
                CustomerReceiptSwapTechAdapter.this.notifyDataSetChanged();
            });
            if (selected == position) {
                v.setBackgroundColor(Color.CYAN);
                ((View) customer.serviceList.getParent()).setBackgroundColor(Color.RED);
            } else {
                v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_dark_grey));
                ((View) customer.serviceList.getParent()).setBackground(customer.serviceListParentBg != null ? customer.serviceListParentBg.newDrawable() : null);
            }

            // Deleted details are left out of the subtotal. For example, prices 20 and 30 plus a
            // deleted 15, with promotionPercent 0.1 and discount 5, give subtotal 50, promotion 5
            // and total 40.
            double subTotal = 0;
            for (BillDetail billDetail : item.getDetails()) {
                if (!billDetail.getDeleted()) {
                    subTotal += billDetail.getServicePrice();
                }
            }
            item.setSubTotal(subTotal);
            item.setPromotion(subTotal * item.getPromotionPercent());
            item.setTotal(item.getSubTotal() - item.getPromotion() - item.getDiscount());
        }

        //user info
        customer.customerName.setText(item.getCustomer().getFirstName());
        // A positive redeemed amount is appended to the name in brackets.
        if (item.getRedeemedAmt() > 0) {
            customer.customerName.setText(String.format("%s [%s]", item.getCustomer().getFirstName(), FormatUtils.df2.format(item.getRedeemedAmt())));
        }
        //service list
        customer.serviceList.setAdapter(new ServiceSwapTechAdapter(context, item.getDetails())
                .setViewOnly(viewOnly)
                .setCustomerIndex(position)
                .setTextColor(Color.WHITE)
                .setServiceReceiptType(ServiceReceiptType.FIX_TICKET_TECH).setReceiptAdapter(CustomerReceiptSwapTechAdapter.this));

        customer.textSubTotal.setText(FormatUtils.df2.format(item.getSubTotal()));
        // Promotion and discount are shown with a leading minus only when positive, so zero shows
        // without a sign.
        customer.textPromotion.setText(String.format("%s%s", item.getPromotion() > 0 ? "-" : "", FormatUtils.df2.format(item.getPromotion())));
        customer.textDiscount.setText(String.format("%s%s", item.getDiscount() > 0 ? "-" : "", FormatUtils.df2.format(item.getDiscount())));
        customer.textTotal.setText(FormatUtils.df2.format(item.getTotal()));

        // The fragment's summary is re-rendered on every row bind, so totals computed above reach
        // it.
        if (this.fragmentFixTicketSwapTech != null) {
            this.fragmentFixTicketSwapTech.renderSummary();
        }
        if (viewOnly) {
            customer.btnDiscount.setVisibility(View.GONE);
        }

        customer.btnDiscount.setOnClickListener(arg0 -> {
            // The passcode prompt appears only when the setting requires it and discounts are not
            // yet unlocked on the fragment. Once unlocked, every row opens the editor directly.
            if (fragmentFixTicketSwapTech.mDatabase.getGeneralSettingModel().getPromotionSetting().getEnablePasscode() && !fragmentFixTicketSwapTech.enableDiscount) {
                LayoutInflater li = LayoutInflater.from(getContext());

                View promptsView = li.inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Enable Discount");
                builder.setView(promptsView);

                final TextView tvTitle = (TextView) promptsView
                        .findViewById(R.id.textView1);
                tvTitle.setText("Enter Passcode:");

                final String passcode_setting = fragmentFixTicketSwapTech.mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                final EditText editDialogPasscode = (EditText) promptsView
                        .findViewById(R.id.editTextDialogUserInput);
                editDialogPasscode.setHint("");
                editDialogPasscode.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                editDialogPasscode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                editDialogPasscode.setTextSize(20f);
                // The passcode field takes at most five digits, masked as a password.
                editDialogPasscode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                final TextView tvErrorMessage = (TextView) promptsView.findViewById(R.id.textViewErrorMessage);
                tvErrorMessage.setPadding(0, 10, 0, 0);

                // The OK handler is empty here on purpose. Its real listener is attached after
                // show(), so that a wrong passcode does not close the dialog, as the default
                // button handling would.
                builder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                        .setPositiveButton("OK", (dialog, id) -> {

                        }).setNegativeButton("CANCEL", (dialog, id) -> {
                    fragmentFixTicketSwapTech.hideSoftKeyboard(editDialogPasscode);
                    // The fragment's sync flag is cleared on every exit path of this listener:
                    // cancel, OK, and the no-passcode branch.
                    fragmentFixTicketSwapTech.sync.set(false);
                    dialog.cancel();
                });

                final android.app.AlertDialog alertDialog = builder.create();
                if (editDialogPasscode.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // Attaching the listener to the shown dialog's button replaces the default dismiss
                // behaviour. The dialog closes only when canClose stays true.
                alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                    Boolean canClose = true;
                    String passcode = editDialogPasscode.getText().toString();
                    // The master passcode must match exactly, while the configured passcode is
                    // compared ignoring case.
                    if (ConfigUtil.MASTER_PASS.equals(passcode) || passcode.equalsIgnoreCase(passcode_setting)) {
                        fragmentFixTicketSwapTech.hideSoftKeyboard(editDialogPasscode);
                    } else {
                        tvErrorMessage.setText("Incorrect passcode");
                        canClose = false;
                    }
                    if (canClose) {
                        alertDialog.dismiss();
                        // Setting enableDiscount on the fragment skips the prompt for later
                        // discount clicks on any row.
                        fragmentFixTicketSwapTech.enableDiscount = true;
                        customer.btnDiscount.setVisibility(View.GONE);
                        customer.editDiscount.setVisibility(View.VISIBLE);
                        customer.btnApplyDiscount.setVisibility(View.VISIBLE);
                        customer.btnSwitchDiscount.setVisibility(View.VISIBLE);
                        customer.textDiscount.setVisibility(View.GONE);
                        customer.editDiscount.requestFocus();
                    }
                    fragmentFixTicketSwapTech.sync.set(false);
                });
            } else {
                customer.btnDiscount.setVisibility(View.GONE);
                customer.editDiscount.setVisibility(View.VISIBLE);
                customer.btnApplyDiscount.setVisibility(View.VISIBLE);
                customer.btnSwitchDiscount.setVisibility(View.VISIBLE);
                customer.textDiscount.setVisibility(View.GONE);
                customer.editDiscount.requestFocus();
                fragmentFixTicketSwapTech.sync.set(false);
            }
        });

        customer.btnSwitchDiscount.setOnClickListener(view -> {
            // The switch label names the mode it switches to. Clicking a label that contains "$"
            // changes it to "[%]" and puts the field in dollar mode, with the cents watcher and a
            // cap at the subtotal. Clicking a label without "$" changes it to "[$]" and puts the
            // field in percent mode, limited to two digits.
            if (customer.btnSwitchDiscount.getText().toString().contains("$")) {
                customer.btnSwitchDiscount.setText("[%]");
                // The cents watcher is attached only in dollar mode and removed in percent mode.
                // Clearing the text right after keeps old input from being read in the new mode.
                customer.editDiscount.addTextChangedListener(customer.discountTextWatcher);
                customer.editDiscount.getText().clear();
                customer.editDiscount.setHint("$ XX.XX");
                customer.editDiscount.setFilters(new InputFilter[]{new InputFilterMinMax(0, item.getSubTotal()), new InputFilter.LengthFilter(9)});
            } else {
                customer.btnSwitchDiscount.setText("[$]");
                customer.editDiscount.removeTextChangedListener(customer.discountTextWatcher);
                customer.editDiscount.getText().clear();
                customer.editDiscount.setHint("XX %");
                customer.editDiscount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            }
        });


        customer.btnApplyDiscount.setOnClickListener(view -> {
            //apply
            if (!customer.editDiscount.getText().toString().isEmpty()) {
                // A label containing "$" means the field holds a percent. For example, 15 with
                // subtotal 80 gives discountPercent 0.15 and discount 12.
                if (customer.btnSwitchDiscount.getText().toString().contains("$")) {
                    double discountPercent = NumberUtil.parseDouble(customer.editDiscount.getText().toString()) / 100d;
                    item.setDiscountPercent(discountPercent);
                    item.setDiscount(discountPercent * item.getSubTotal());
                } else {
                    double discount = NumberUtil.parseDouble(customer.editDiscount.getText().toString());
                    item.setDiscount(discount);
                    // The percent is recomputed only for a positive subtotal, which avoids
                    // dividing by zero. With a zero subtotal the earlier percent is kept.
                    if (item.getSubTotal() > 0) {
                        item.setDiscountPercent(discount / item.getSubTotal());
                    }
                }
                // The fragment gets the amount, the percent and the customer id. The row's
                // displayed total updates only when the list is next redrawn.
                fragmentFixTicketSwapTech.updateDiscountPayment(item.getDiscount(), item.getDiscountPercent(), item.getCustomer().getId());
            } else {//hide
                customer.editDiscount.setVisibility(View.GONE);
                customer.btnApplyDiscount.setVisibility(View.GONE);
                customer.btnSwitchDiscount.setVisibility(View.GONE);
                customer.textDiscount.setVisibility(View.VISIBLE);
                customer.btnDiscount.setVisibility(View.VISIBLE);
            }
        });

        return v;
    }

    /**
     * Holds the views of one row, so a recycled row skips the view lookups. It also keeps the bill
     * currently bound, which the cents watcher reads for its upper limit.
     */
    private static class CustomerReceiptVH {
        TextView customerName, textPromotion, textSubTotal, textTotal, textDiscount;
        NoScrollableGridView serviceList;
        Drawable.ConstantState serviceListParentBg;
        CustomerBill item;
        Button btnDiscount, btnApplyDiscount, btnSwitchDiscount;
        EditText editDiscount;

        private CustomerReceiptVH(View root) {
            customerName = (TextView) root.findViewById(R.id.customerName);
            textPromotion = (TextView) root.findViewById(R.id.textPromotion);
            textSubTotal = (TextView) root.findViewById(R.id.textSubTotal);
            textTotal = (TextView) root.findViewById(R.id.textTotal);
            serviceList = (NoScrollableGridView) root.findViewById(R.id.serviceList);
            // The background is captured before any highlight is applied, so it records the
            // layout's own look for later restoring.
            Drawable parentBg = ((View) serviceList.getParent()).getBackground();
            serviceListParentBg = parentBg != null ? parentBg.getConstantState() : null;
            textDiscount = (TextView) root.findViewById(R.id.textDiscount);
            editDiscount = (EditText) root.findViewById(R.id.editDiscount);
            editDiscount.setVisibility(View.GONE);
            // The discount field never opens the soft keyboard when it gains focus.
            editDiscount.setShowSoftInputOnFocus(false);
            btnDiscount = (Button) root.findViewById(R.id.btnDiscount);
            AbstractFragment.setButtonEffect(btnDiscount, R.color.color_teal);
            btnApplyDiscount = (Button) root.findViewById(R.id.btnApplyDiscount);
            AbstractFragment.setButtonEffect(btnApplyDiscount, R.color.color_green);
            btnApplyDiscount.setVisibility(View.GONE);
            btnSwitchDiscount = (Button) root.findViewById(R.id.btnSwitchDiscount);
            AbstractFragment.setButtonEffect(btnSwitchDiscount, R.color.color_teal);
            btnSwitchDiscount.setVisibility(View.GONE);
        }

        /**
         * Called on every bind, so a recycled row's watcher checks against the current bill's
         * subtotal and not the previous one's.
         */
        void setItem(CustomerBill item) {
            this.item = item;
        }

        /**
         * Turns typed digits into a cash-register style amount, in which each digit shifts in from
         * the right as cents.
         */
        private TextWatcher discountTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // A trailing dot is stripped, so the user never types a decimal point themselves.
                if (s.toString().length() > 0) {
                    String endChar = s.toString().substring(s.toString().length() - 1);
                    if (endChar.equals(".")) {
                        editDiscount.setText(editDiscount.getText().toString().substring(0, s.toString().length() - 1));
                        editDiscount.setSelection(editDiscount.getText().toString().length());
                    } else {
                        // The watcher detaches itself while it rewrites the text, so its own
                        // setText does not call it again. It reattaches at the end.
                        editDiscount.removeTextChangedListener(this);
                        // Without a dot, the digits count as cents, so "5" gives value 5 and 0.05.
                        long value = Math.round(NumberUtil.parseDouble(s.toString()));
                        // The number of decimals shows whether a digit was added or deleted after
                        // the last reformat. "0.050" (three decimals) gives 50, so 0.50. "0.501"
                        // gives 501, so 5.01. After a backspace, "0.5" (one decimal) gives 5, so
                        // 0.05.
                        if (s.toString().contains(".")) {
                            String[] price = s.toString().split("\\.");
                            if (price[1].length() == 1) {
                                value = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
                            }
                            if (price[1].length() == 3) {
                                value = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
                            }
                            if (price[1].length() == 2) {
                                value = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
                            }
                        }
                        double priceDouble = value / 100d;
                        // When the new amount would exceed the subtotal, the last digit is dropped
                        // by dividing value by 10. For example, 5010 over a subtotal of 40 becomes
                        // 501, so 5.01.
                        if (priceDouble <= item.getSubTotal()) {
                            editDiscount.setText(FormatUtils.df2.format(priceDouble));
                            editDiscount.setSelection(editDiscount.getText().toString().length());
                        } else {
                            value = value / 10;
                            priceDouble = value / 100d;
                            editDiscount.setText(FormatUtils.df2.format(priceDouble));
                            editDiscount.setSelection(editDiscount.getText().toString().length());
                        }
                        editDiscount.addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        };
    }

    /**
     * Returns 0 until a row click has recorded a deleted detail's tech.
     */
    public long getTechId() {
        return techId;
    }

    private void setTechId(long techId) {
        this.techId = techId;
    }

    public void setParent(FragmentFixTicketSwapTech fragmentFixTicketSwapTech) {
        this.fragmentFixTicketSwapTech = fragmentFixTicketSwapTech;
    }

    public CustomerReceiptSwapTechAdapter setComboServiceId(Long comboServiceId) {
        return this;
    }

    public BillDetail getSelectedBillDetail() {
        return selectedBillDetail;
    }

    public void setSelectedBillDetail(BillDetail billDetail) {
        if (billDetail == null) {
        }
        this.selectedBillDetail = billDetail;
    }

    /**
     * Forwards to the parent fragment. Nothing happens when no parent is set.
     */
    public void updateTechReceipts(BillDetail selectedBillDetail) {
        if (fragmentFixTicketSwapTech != null) {
            fragmentFixTicketSwapTech.updateTechReceipts(selectedBillDetail);
        }
    }

    /**
     * Messages are dropped when no parent fragment is set.
     */
    public void showMessage(String message) {
        if (fragmentFixTicketSwapTech != null) {
            fragmentFixTicketSwapTech.showMessage(message);
        }
    }

    /**
     * Must be set before the rows are first inflated to choose the read-only layout. On later
     * binds it also hides the discount button and is passed to each service list adapter.
     */
    public void setViewOnly(boolean viewOnly) {
        this.viewOnly = viewOnly;
    }
}
