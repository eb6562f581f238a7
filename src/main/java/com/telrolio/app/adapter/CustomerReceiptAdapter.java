/*
 * Renders one payment-receipt row per customer and handles the per-customer discount controls on
 * that row. getView() fills a recycled view holder from a CustomerReceiptInfo, then attaches fresh
 * click listeners that close over the current item and holder. These listeners reach into the
 * FragmentPayment given via setFragmentPayment, reading its sync flag, settings database and
 * payment totals and calling back to update discounts, promotions and guests. A discount is
 * entered in a hidden field that a button reveals, after a passcode dialog when required. It is
 * split across the customer's services and then pushed to the fragment.
 */
package com.telrolio.app.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentPayment;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.model.Service;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.Utils;

import java.util.List;

import static com.telrolio.app.util.FormatUtils.df2;

public class CustomerReceiptAdapter extends ArrayAdapter<CustomerReceiptInfo> {
    /**
     * Set through setFragmentPayment and dereferenced by every button listener built in getView,
     * so it has to be assigned before any row button is tapped.
     */
    private FragmentPayment fragmentPayment;
    private LayoutInflater inflater;

    public void setFragmentPayment(FragmentPayment fragmentPayment) {
        this.fragmentPayment = fragmentPayment;
    }

    private Context context;

    public CustomerReceiptAdapter(Context context, int vg,
                                  List<CustomerReceiptInfo> customers) {
        super(context, vg, customers);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Holds the row's widgets, found once per inflated view, plus the item currently bound to that
     * view so the discount watcher can read its subtotal.
     */
    static class CustomerReceiptVH {


        /**
         * The discount editing controls and the per-service discount button start hidden; the
         * discount button's click handler reveals them. The discount field does not raise the soft
         * keyboard when it gains focus.
         */
        private CustomerReceiptVH(View v) {
            btnAddCust = (Button) v.findViewById(R.id.btnAddCust);
            AbstractFragment.setButtonEffect(btnAddCust, R.color.color_teal);

            textMoneyRedeemed = (TextView) v.findViewById(R.id.textMoneyRedeemed);
            customerName = (TextView) v.findViewById(R.id.customerName);
            textPromotion = (TextView) v.findViewById(R.id.textPromotion);
            textSubTotal = (TextView) v.findViewById(R.id.textSubTotal);
            textTotal = (TextView) v.findViewById(R.id.textTotal);
            btnRemovePromotion = (Button) v.findViewById(R.id.btnRemovePromotion);
            AbstractFragment.setButtonEffect(btnRemovePromotion, R.color.color_red);

            serviceList = (NoScrollableGridView) v.findViewById(R.id.serviceList);

            textDiscount = (TextView) v.findViewById(R.id.textDiscount);
            editDiscount = (EditText) v.findViewById(R.id.editDiscount);
            editDiscount.setVisibility(View.GONE);
            editDiscount.setShowSoftInputOnFocus(false);
            btnDiscount = (Button) v.findViewById(R.id.btnDiscount);
            AbstractFragment.setButtonEffect(btnDiscount, R.color.color_teal);
            btnApplyDiscount = (Button) v.findViewById(R.id.btnApplyDiscount);
            AbstractFragment.setButtonEffect(btnApplyDiscount, R.color.color_green);
            btnApplyDiscount.setVisibility(View.GONE);
            btnSwitchDiscount = (Button) v.findViewById(R.id.btnSwitchDiscount);
            AbstractFragment.setButtonEffect(btnSwitchDiscount, R.color.color_teal);
            btnSwitchDiscount.setVisibility(View.GONE);
            btnServDisc = (Button) v.findViewById(R.id.btnServDisc);
            btnServDisc.setVisibility(View.GONE);
        }

        TextView textMoneyRedeemed;
        TextView customerName;
        TextView textPromotion;
        TextView textDiscount;
        TextView textSubTotal;
        TextView textTotal;
        Button btnRemovePromotion;
        Button btnDiscount;
        Button btnApplyDiscount;
        EditText editDiscount;
        Button btnSwitchDiscount;
        NoScrollableGridView serviceList;
        Button btnAddCust;
        Button btnServDisc;

        /**
         * Replaced on every getView through setItem, so on a recycled view the watcher checks the
         * limit against the row now shown, not the row the view was first built for.
         */
        CustomerReceiptInfo item;

        void setItem(CustomerReceiptInfo item) {
            this.item = item;

        }

        /**
         * Turns typing in dollar mode into cash-register entry, where each new digit shifts in
         * from the right as hundredths. Typing 5 gives 0.05; typing 7 then gives 0.057, which
         * becomes 0.57. A digit that would push the amount above the item's subtotal is dropped.
         */
        private final TextWatcher discountTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    // A trailing dot is stripped at once. That setText runs while this watcher is
                    // still attached, so the watcher fires again on the shortened text.
                    if (s.toString().substring(s.toString().length() - 1).equals(".")) {
                        editDiscount.setText(editDiscount.getText().toString().substring(0, s.toString().length() - 1));
                        editDiscount.setSelection(editDiscount.getText().toString().length());
                    } else {
                        // Detached during the rewrite because the setText calls below would
                        // otherwise re-enter afterTextChanged for every change this method makes
                        // itself.
                        editDiscount.removeTextChangedListener(this);
                        long value = Math.round(NumberUtil.parseDouble(s.toString()));// remove points
                        // The scale factor depends on how many digits follow the dot after the
                        // edit. Three digits means a digit was appended, for example 0.573 becomes
                        // 573. One digit means a digit was deleted, for example 0.5 becomes 5. Two
                        // digits keeps the value as it is.
                        if (s.toString().contains(".")) {
                            String x[] = s.toString().split("\\.");
                            if (x[1].length() == 1) {
                                value = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
                            }
                            if (x[1].length() == 3) {
                                value = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
                            }
                            if (x[1].length() == 2) {
                                value = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
                            }
                        }

                        // The value is counted in cents: 573 becomes 5.73.
                        double number = value / 100d;
                        if (number <= item.getSubTotal()) {
                            editDiscount.setText(FormatUtils.df2.format(number));
                            editDiscount.setSelection(editDiscount.getText().toString().length());
                        } else {
                            // Over the subtotal: integer division by 10 drops the newest digit.
                            // With a subtotal of 5.00, 573 becomes 57 and the field shows 0.57.
                            double number2 = value / 10 / 100d;
                            editDiscount.setText(FormatUtils.df2.format(number2));
                            editDiscount.setSelection(editDiscount.getText().toString().length());
                        }
                        editDiscount.addTextChangedListener(this);
                    }

                }

            }
        };

    }

    @Override
    public View getView(int pos, View vg, ViewGroup parent) {
        CustomerReceiptVH vh;


        // A new view is inflated and given a holder only when there is no recycled view. Otherwise
        // the holder is taken from the view's tag.
        if (vg == null) {
            vg = inflater.inflate(
                    R.layout.adapter_payment_customer_receipt, parent, false);
            vh = new CustomerReceiptVH(vg);
            vg.setTag(vh);
        } else {
            vh = (CustomerReceiptVH) vg.getTag();
        }
        CustomerReceiptInfo item = getItem(pos);
        vh.setItem(item);
        vh.customerName.setText(item.getCustomer().getFirstName().trim());

        // A new ServiceReceiptAdapter is created on each bind so the grid always lists the current
        // item's services, in white text.
        vh.serviceList.setAdapter(new ServiceReceiptAdapter(context, item.getServices()).setTextColor(Color.WHITE));

        vh.textSubTotal.setText(df2.format(item.getSubTotal()));
        if (item.getPromotion() > 0) {
            vh.textPromotion.setText(String.format("-%s", df2.format(item.getPromotion())));
        } else {
            vh.textPromotion.setText("0.00");
        }

        if (item.getDiscount() > 0) {
            vh.textDiscount.setText(String.format("-%s", df2.format(item.getDiscount())));

        } else {
            vh.textDiscount.setText("0.00");
        }


        // The redeemed amount is shown only when it is positive; otherwise it is removed from the
        // layout.
        if (item.getRedeemedAmt() > 0) {
            vh.textMoneyRedeemed.setVisibility(View.VISIBLE);
            vh.textMoneyRedeemed.setText(String.format("[$%s]", df2.format(item.getRedeemedAmt())));
        } else {
            vh.textMoneyRedeemed.setVisibility(View.GONE);
        }

        vh.textTotal.setText(df2.format(item.getTotal()));

        // The listeners below capture this holder and the current item. They are reassigned on
        // every bind, so a recycled view never keeps handlers for an earlier row.
        CustomerReceiptVH vhCopy = vh;
        vh.btnDiscount.setOnClickListener(view -> {
            // The fragment's shared sync flag blocks a second tap while a discount request is
            // still being handled.
            if (fragmentPayment.sync.get())
                return;
            fragmentPayment.sync.set(true);

            // A discount cannot be opened once any payment is recorded on the receipt summary.
            // This branch returns without clearing the sync flag.
            if(fragmentPayment.summaryReceiptInfo.getTotalPayment() > 0) {
                fragmentPayment.showDialog("Verify Payment", "Please remove payment by pressing:\n"
                        + "- Remove Payment\n- Void Card Payment.");
                return;
            }

            // A passcode is asked for only when discounts have not yet been unlocked in this
            // fragment and the S_PAY_DISC permission check is enabled. Otherwise the else branch
            // reveals the controls at once.
            if (!fragmentPayment.enableDiscount && (Utils.checkEnablePermission(fragmentPayment.mDatabase.getGeneralSettingModel().getPermissionMetas(),
                    "S_PAY_DISC"))) {

                View promptsView = LayoutInflater.from(
                        getContext()).inflate(
                        R.layout.layout_input_dialog, null);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

                dialogBuilder.setTitle("Passcode Requirement");

                dialogBuilder.setView(promptsView);
                TextView textViewDialog = promptsView
                        .findViewById(R.id.textView1);
                textViewDialog.setText("Enter Passcode:");
                // The configured discount passcode, matched ignoring case against what the user
                // enters.
                final String gSpinAdminPass = fragmentPayment.mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                final EditText userInput = (EditText) promptsView
                        .findViewById(R.id.editTextDialogUserInput);
                userInput.setHint("");
                userInput.setTextSize(30);
                userInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);


                // The entry is limited to five characters. The input type shows a masked numeric
                // keypad.
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                TextView errMessage = (TextView) promptsView
                        .findViewById(R.id.textViewErrorMessage);
                errMessage.setPadding(0, 10, 0, 0);
                dialogBuilder
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(fragmentPayment.getString(R.string.ok_uppercase_msg), (dialog, id) -> {
                            // replaced after show() so a wrong passcode keeps the dialog open

                        })
                        .setNegativeButton(fragmentPayment.getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                            fragmentPayment.hideSoftKeyboard(userInput);
                            dialog.cancel();
                            fragmentPayment.sync.set(false);

                        });

                // create alert dialog
                AlertDialog alertDialog = dialogBuilder.create();
                // The keyboard is kept hidden only if the field already holds text when the dialog
                // is built.
                if (userInput.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                // show it
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
                    String tmpPass = userInput.getText().toString();
                    // The master passcode or the discount passcode also sets enableDiscount on the
                    // fragment, so later taps skip this dialog. The staff-passcode path below
                    // reveals the controls but does not set that flag.
                    if (ConfigUtil.MASTER_PASS.equals(tmpPass) || tmpPass.equalsIgnoreCase(gSpinAdminPass)) {
                        fragmentPayment.hideSoftKeyboard(userInput);
                        fragmentPayment.enableDiscount = true;
                        vhCopy.editDiscount.setVisibility(View.VISIBLE);
                        vhCopy.btnApplyDiscount.setVisibility(View.VISIBLE);
                        vhCopy.btnSwitchDiscount.setVisibility(View.VISIBLE);
                        vhCopy.textDiscount.setVisibility(View.GONE);
                        vhCopy.editDiscount.requestFocus();
                        if(fragmentPayment.mDatabase.getGeneralSettingModel().getGeneralSetting().getAllowServDisc()) {
                            vhCopy.btnServDisc.setVisibility(View.VISIBLE);
                        } else {
                            vhCopy.btnServDisc.setVisibility(View.GONE);
                        }
                        alertDialog.dismiss();
                    } else {
                        // A staff member is accepted only if assigned S_PAY_DISC access, found
                        // among activated staff, and holding a passcode equal to the entry
                        // ignoring case. A wrong entry shows an error and leaves the dialog open.
                        boolean enablePromo = false;
                        for (PermissionAccess assign : Utils.getListAccessForScreenCode(fragmentPayment.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_PAY_DISC")) {
                            if (assign.getAssign() && fragmentPayment.mDatabase.getTechModel().getActivatedStaffsbyId(assign.getTechId()) != null && fragmentPayment.mDatabase.getTechModel().getActivatedStaffsbyId(assign.getTechId()).getPasscode() != null && fragmentPayment.mDatabase.getTechModel().getActivatedStaffsbyId(assign.getTechId()).getPasscode().equalsIgnoreCase(tmpPass)) {
                                fragmentPayment.hideSoftKeyboard(userInput);
                                vhCopy.editDiscount.setVisibility(View.VISIBLE);
                                vhCopy.btnApplyDiscount.setVisibility(View.VISIBLE);
                                vhCopy.btnSwitchDiscount.setVisibility(View.VISIBLE);
                                vhCopy.textDiscount.setVisibility(View.GONE);
                                vhCopy.editDiscount.requestFocus();
                                if(fragmentPayment.mDatabase.getGeneralSettingModel().getGeneralSetting().getAllowServDisc()) {
                                    vhCopy.btnServDisc.setVisibility(View.VISIBLE);
                                } else {
                                    vhCopy.btnServDisc.setVisibility(View.GONE);
                                }
                                alertDialog.dismiss();
                                enablePromo = true;
                            }
                        }
                        if (!enablePromo) {
                            errMessage.setText("Incorrect passcode");
                        }
                    }
                    // The flag is cleared after every OK press, whether or not the passcode
                    // matched, so the user can try again.
                    fragmentPayment.sync.set(false);
                });
            } else {
                // With no passcode needed, the controls are revealed at once. The per-service
                // button appears only when the general setting allows per-service discounts.
                vhCopy.editDiscount.setVisibility(View.VISIBLE);
                vhCopy.btnApplyDiscount.setVisibility(View.VISIBLE);
                vhCopy.btnSwitchDiscount.setVisibility(View.VISIBLE);
                vhCopy.textDiscount.setVisibility(View.GONE);
                vhCopy.editDiscount.requestFocus();
                if(fragmentPayment.mDatabase.getGeneralSettingModel().getGeneralSetting().getAllowServDisc()) {
                    vhCopy.btnServDisc.setVisibility(View.VISIBLE);
                } else {
                    vhCopy.btnServDisc.setVisibility(View.GONE);
                }
                fragmentPayment.sync.set(false);
            }
        });
        // Toggles the field between percent and dollar entry and clears what was typed. A label
        // containing $ means percent mode is active. Switching to dollar mode attaches the cents
        // watcher and caps the value at the subtotal with a nine-character limit. Switching to
        // percent mode detaches the watcher and allows two characters, so at most 99.
        vh.btnSwitchDiscount.setOnClickListener(view -> {
            if (vhCopy.btnSwitchDiscount.getText().toString().contains("$")) {
                vhCopy.btnSwitchDiscount.setText("[%]");
                vhCopy.editDiscount.addTextChangedListener(vhCopy.discountTextWatcher);

                vhCopy.editDiscount.getText().clear();
                vhCopy.editDiscount.setHint("$ XX.XX");
                vhCopy.editDiscount.setFilters(new InputFilter[]{new InputFilterMinMax(0d, item.getSubTotal()), new InputFilter.LengthFilter(9)});
            } else {
                vhCopy.btnSwitchDiscount.setText("[$]");
                vhCopy.editDiscount.removeTextChangedListener(vhCopy.discountTextWatcher);
                vhCopy.editDiscount.getText().clear();
                vhCopy.editDiscount.setHint("XX %");
                vhCopy.editDiscount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            }
        });
        // An empty field cancels: the editing controls are hidden and the plain discount text is
        // shown again. Otherwise the typed value is turned into both an amount and a percent.
        vh.btnApplyDiscount.setOnClickListener(view -> {
            if (!vhCopy.editDiscount.getText().toString().isEmpty()) {

                double totalDiscount;
                double discountPercent;
                if (vhCopy.btnSwitchDiscount.getText().toString().contains("$")) {

                    discountPercent = NumberUtil.parseDouble(vhCopy.editDiscount.getText().toString());
                    item.setDiscountPercent(discountPercent);
                    // In percent mode the amount comes from the subtotal: 10 on a subtotal of
                    // 80.00 gives 8.00.
                    double percentRate = discountPercent / 100;
                    item.setDiscount(item.getSubTotal() * percentRate);
                    totalDiscount = percentRate * item.getSubTotal();
                    String strLog = String.format("DISCOUNT: %s%% for customer %s \n", vhCopy.editDiscount.getText().toString(), item.getCustomer().getFirstName());
                    fragmentPayment.addEventLogs(strLog);
                } else {

                    totalDiscount = NumberUtil.parseDouble(vhCopy.editDiscount.getText().toString());
                    item.setDiscount(totalDiscount);
                    // In dollar mode the percent is derived only when the subtotal is positive.
                    // With a zero subtotal the item keeps its previous percent. For example, 8.00
                    // of 80.00 gives 10.
                    if (item.getSubTotal() > 0) {
                        item.setDiscountPercent((totalDiscount * 100) / item.getSubTotal());

                    }
                    discountPercent = item.getDiscountPercent();
                    String strLog = String.format("DISCOUNT: $%s for customer %s \n", vhCopy.editDiscount.getText().toString(), item.getCustomer().getFirstName());
                    fragmentPayment.addEventLogs(strLog);
                }

                double autoDisc = item.getAutoDiscount();
                // A discount larger than the automatic discount is applied to each service as the
                // same percent of its sale price.
                if (totalDiscount > autoDisc) {
                    for (Service service : item.getServices()) {
                        service.setDiscount((service.getSalePrice() * discountPercent) / 100);
                    }
                } else {
                    // Otherwise each service's automatic discount is scaled down in proportion. A
                    // 5.00 discount against a 10.00 automatic discount gives a rate of 0.5, so a
                    // service with 4.00 auto discount gets 2.00. Services without an auto discount
                    // get 0.
                    double rate = autoDisc == 0 ? 0 : (totalDiscount / autoDisc);
                    for (Service service : item.getServices()) {
                        if (service.getAutoDiscount() > 0.0001) {
                            service.setDiscount(service.getAutoDiscount() * rate);
                        } else {
                            service.setDiscount(0d);
                        }
                    }
                }

                // The fragment receives the final amount, percent and customer id.
                fragmentPayment.updateDiscountPayment(item.getDiscount(), item.getDiscountPercent(), item.getCustomer().getId());
            } else {
                vhCopy.editDiscount.setVisibility(View.GONE);
                vhCopy.btnApplyDiscount.setVisibility(View.GONE);
                vhCopy.btnSwitchDiscount.setVisibility(View.GONE);
                vhCopy.btnServDisc.setVisibility(View.GONE);
                vhCopy.textDiscount.setVisibility(View.VISIBLE);
            }
        });
        vh.btnRemovePromotion.setOnClickListener(view -> {
            if (item.getPromotion() != 0) {
                fragmentPayment.removeCustomerPromotion(item);
            }
        });
        // Customers with an id below 20 get the label "Add Cust"; all others get "Edit Cust".
        vh.btnAddCust.setText(item.getCustomer().getId() < 20 ? "Add Cust" : "Edit Cust");
        vh.btnAddCust.setOnClickListener(view -> {
            fragmentPayment.showGuestListDialog(pos, item.getCustomer());
        });

        // INVISIBLE rather than GONE keeps the button's space in the row when there is no
        // promotion.
        if (item.getPromotion() == 0) {
            vh.btnRemovePromotion.setVisibility(View.INVISIBLE);
        } else {
            vh.btnRemovePromotion.setVisibility(View.VISIBLE);
        }

        // Opens a dialog where the customer's services are shown through
        // ServiceDiscountItemAdapter, which is bound to the same Service objects as the item.
        vh.btnServDisc.setOnClickListener(view -> {
            View promptsView = LayoutInflater.from(
                    getContext()).inflate(
                    R.layout.layout_service_discount, null);
            Button btnCancel = promptsView.
                    findViewById(R.id.btnCancel);
            AbstractFragment.setButtonEffect(btnCancel,
                    R.color.color_red);
            Button btnSubmit = promptsView.
                    findViewById(R.id.btnSubmit);
            AbstractFragment.setButtonEffect(btnSubmit,
                    R.color.color_blue);

            TextView custName = promptsView.findViewById(R.id.customerName);
            custName.setText(item.getCustomer().getFirstName().trim());
            NoScrollableGridView noScrollgridView = promptsView.findViewById(R.id.serviceList);
            noScrollgridView.setAdapter(new ServiceDiscountItemAdapter(context, item.getServices()));

            final Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(promptsView);
            dialog.setCanceledOnTouchOutside(false);
            btnCancel.setOnClickListener(view2 -> {

                fragmentPayment.hideSoftKeyboard(btnCancel);

                dialog.dismiss();
            });
            btnSubmit.setOnClickListener(view2 -> {

                fragmentPayment.hideSoftKeyboard(btnSubmit);

                dialog.dismiss();
                // The item's discount is rebuilt as the sum of the per-service discounts, and the
                // fragment then re-renders all receipts. The percent is not recomputed here.
                double totalDiscount = 0;
                for (Service service : item.getServices()) {
                    totalDiscount += service.getDiscount();
                }
                item.setDiscount(totalDiscount);
                fragmentPayment.renderCustomerReceipts();
            });
            dialog.show();
            dialog.getWindow().setGravity(Gravity.CENTER);
            Window window = dialog.getWindow();
            // The size is set after show() and fixes the width at 1000 pixels while the height
            // wraps the content.
            window.setLayout(1000, ViewGroup.LayoutParams.WRAP_CONTENT);
        });
        return vg;

    }

}
