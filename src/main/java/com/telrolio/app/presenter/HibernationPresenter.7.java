package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolio.app.R;
import com.telrolio.app.adapter.HibernationCustomerEnterAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentPayment;
import com.telrolio.app.model.CustDisplaySetting;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;

/**
 * Presenter that shows the customer-facing tip entry dialog and then moves on to the next customer
 * step.
 */
public class HibernationPresenter extends AbstractPresenter {

    private NoScrollableGridView customerList;
    private HibernationCustomerEnterAdapter adapter;
    private AlertDialog enterTipDialog;
    private LinearLayout layoutMsg;
    private FrameLayout  layout;
    private FragmentPayment fragmentPayment;
    private TextView txtErrorMsg;
    private EditText editTip;
    private LocalDatabase mDatabase;

    private void updateCustomerList() {

        adapter = new HibernationCustomerEnterAdapter(getContext(), fragmentPayment.customerReceiptInfos).setHibernationPresenter(this)
                .setFragmentPayment(fragmentPayment);
        customerList.setAdapter(adapter);


    }

    /**
     * Builds and shows the tip dialog for one receipt. Any other open dialog is closed first, and
     * the dialog sits at the bottom-right with a size that depends on the station type and display
     * settings.
     */
    private  void displayEnterTipDialog(final FragmentPayment fragmentPayment, final SumReceiptInfo sumReceiptInfo) {
        final CustDisplaySetting custDisplaySetting = mDatabase.getGeneralSettingModel().getCustDisplaySetting();


        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View dialogView = layoutInflater.inflate(R.layout.hibernation_enter_tip_dialog, null);

        // Later inflates override earlier ones, so the large-tip layout wins over the E800 layout,
        // which wins over the default.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ) {
            dialogView = layoutInflater.inflate(R.layout.hibernation_enter_tip_dialog_e800, null);
        }
        if (custDisplaySetting.getLargeTipDisplay() != null && custDisplaySetting.getLargeTipDisplay()) {
            dialogView = layoutInflater.inflate(R.layout.hibernation_enter_tip_dialog_e800_large, null);
        }
        // Closes other dialogs before the new one replaces the enterTipDialog reference.
        closeAllDialog();
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ) {
            enterTipDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
        } else {
            enterTipDialog = new AlertDialog.Builder(getContext()).create();
        }
        enterTipDialog.setView(dialogView);

        editTip = (EditText) dialogView.findViewById(R.id.editTip);
        editTip.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reformat the typed digits as an amount with two decimals
                if (editable.toString().length() > 0) {
                    // The watcher removes itself while rewriting the text so that its own setText
                    // does not fire it again. It is added back once the text and cursor are set.
                    editTip.removeTextChangedListener(this);
                    // Digits are read as cents, and the point is always put back two places from
                    // the end. Typing 1 then 2 gives "1", shown as 0.01, then "0.012", read as 12
                    // cents and shown as 0.12. Deleting gives "0.1", read as 1 cent and shown as
                    // 0.01. Text with no dot, such as "600" from a quick-tip button, is taken as
                    // whole cents and shown as 6.00.
                    long totalInCent = Math.round(NumberUtil.parseDouble(editable.toString()));
                    if (editable.toString().contains(".")) {
                        String[] tempArr = editable.toString().split("\\.");
                        // One decimal is left after a delete, so scaling by 10 gives cents.
                        if (tempArr[1].length() == 1) {
                            totalInCent = Math.round(NumberUtil.parseDouble(editable.toString()) * 10);
                        }
                        // Three decimals are present after appending a digit, so scaling by 1000
                        // gives cents.
                        if (tempArr[1].length() == 3) {
                            totalInCent = Math.round(NumberUtil.parseDouble(editable.toString()) * 1000);
                        }
                    }
                    double amt = (double) totalInCent / 100;
                    editTip.setText(FormatUtils.df2.format(amt));

                    // Keeps the caret at the end so the next keypad digit is appended, which the
                    // cent shifting above relies on.
                    editTip.setSelection(FormatUtils.df2.format(amt).length());
                    editTip.addTextChangedListener(this);
                }

            }
        });
        Button keyCode1 = (Button) dialogView.findViewById(R.id.keycode1);
        Button keyCode2 = (Button) dialogView.findViewById(R.id.keycode2);
        Button keyCode3 = (Button) dialogView.findViewById(R.id.keycode3);
        Button keyCode4 = (Button) dialogView.findViewById(R.id.keycode4);
        Button keyCode5 = (Button) dialogView.findViewById(R.id.keycode5);
        Button keyCode6 = (Button) dialogView.findViewById(R.id.keycode6);
        Button keyCode7 = (Button) dialogView.findViewById(R.id.keycode7);
        Button keyCode8 = (Button) dialogView.findViewById(R.id.keycode8);
        Button keyCode9 = (Button) dialogView.findViewById(R.id.keycode9);
        Button keyCode0 = (Button) dialogView.findViewById(R.id.keycode0);
        Button keyCodeDot = (Button) dialogView.findViewById(R.id.keycodeDot);
        Button keyBackCursor = (Button) dialogView.findViewById(R.id.keyBackCursor);
        Button keyCodeDel = (Button) dialogView.findViewById(R.id.keycodeDel);
        Button keySubmit = dialogView.findViewById(R.id.keySubmit);
        Button keyCancel = dialogView.findViewById(R.id.keyCancel);

        final LinearLayout msgLayout = (LinearLayout) dialogView.findViewById(R.id.layoutMsg);
        TextView txtErrorMsg = (TextView) dialogView.findViewById(R.id.txtErrorMsg);
        // Digit keys insert at the caret and hide any earlier error message.
        keyCode1.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "1");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode2.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "2");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode3.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "3");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode4.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "4");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode5.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "5");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode6.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "6");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode7.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "7");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode8.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "8");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode9.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "9");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode0.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "0");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);

        });
        // The dot key inserts nothing, because the watcher places the decimal point itself.
        keyCodeDot.setOnClickListener(view -> {
            reserveAllTimer();

        });
        // Moves the caret one place left, stopping at the start.
        keyBackCursor.setOnClickListener(view -> {

            int cursor = editTip.getSelectionStart();

            if (cursor > 0) {
                editTip.setSelection(cursor - 1);
            }
            reserveAllTimer();
        });
        keyCodeDel.setOnClickListener(view -> {
            // The sync flag is held for the length of the handler, and a press is ignored while it
            // is set.
            if (!sync.get() ) {

                sync.set(true);
                int cursor = editTip.getSelectionStart();
                if (cursor > 0) {
                    // setText runs the watcher, which re-shifts the remaining digits, so the caret
                    // is then moved to the end.
                    editTip.setText(editTip.getText().delete(cursor - 1, cursor));
                    editTip.setSelection(editTip.getText().length());
                }
                reserveAllTimer();
                sync.set(false);
            }
        });
        // Cancel clears the field and, if the payment fragment allows it, records a zero tip. The
        // customer flow then goes on exactly as it does after a submit.
        keyCancel.setOnClickListener(view -> {
            reserveAllTimer();
            editTip.getText().clear();
            enterTipDialog.dismiss();
            if (fragmentPayment.isSafe() ) {
                fragmentPayment.enterTipTotal(0.0);
                fragmentPayment.setWaitCustomer(false);
            }

            // Mobile self-entry is shown only when that setting is on and
            // fragmentPayment.isAllNA() is true. Otherwise the review dialog follows.
            if (custDisplaySetting.getCustMobileSeftEntry() && fragmentPayment.isAllNA()) {
                displayCustMobileSeftEntry(fragmentPayment);
            } else {
                displayCustomerReviewDialog(fragmentPayment);
            }
        });


        keySubmit.setOnClickListener(view -> {

            reserveAllTimer();
            if (!sync.get()) {
                sync.set(true);
                boolean isValidate = true;


                // Text that does not parse as a number leaves the dialog open and shows the error.
                if (isValidate && !NumberUtil.checkTextParseDouble(editTip.getText().toString())) {
                    txtErrorMsg.setText("Please enter Tip !");
                    msgLayout.setVisibility(View.VISIBLE);
                    isValidate = false;

                } else {

                    double tipOfDialog = NumberUtil.parseDouble(editTip.getText().toString());
                    // The tip is sent only when it differs from the receipt's current tip, so an
                    // unchanged value makes no enterTipTotal call.
                    if (tipOfDialog != sumReceiptInfo.getTip() && fragmentPayment.isSafe()) {
                        fragmentPayment.enterTipTotal(tipOfDialog);
                    }
                }

                // The dialog is dismissed and the flow advances only after input has passed
                // validation.
                if (isValidate ) {
                    enterTipDialog.dismiss();
                    if (fragmentPayment.isSafe()) {
                        fragmentPayment.setWaitCustomer(false);
                    }

                    if (custDisplaySetting.getCustMobileSeftEntry() && fragmentPayment.isAllNA()) {
                        displayCustMobileSeftEntry(fragmentPayment);
                    } else {
                        displayCustomerReviewDialog(fragmentPayment);
                    }
                }

                sync.set(false);
            }


        });

        LinearLayout layoutTipPercent = (LinearLayout) dialogView.findViewById(R.id.layoutTipPercent);
        LinearLayout layoutTipAround = (LinearLayout) dialogView.findViewById(R.id.layoutTipAround);
        View layoutTipAroundLineV =dialogView.findViewById(R.id.layoutTipAroundLineV);
        View layoutTipAroundLine =dialogView.findViewById(R.id.layoutTipAroundLine);
        enterTipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        enterTipDialog.setCanceledOnTouchOutside(false);
        // The window type must be set before show(). If showing fails with that type, a toast
        // reports it and the method returns before any sizing or button setup.
        try {
            enterTipDialog.getWindow().setType(WindowPresenter.winType);
            enterTipDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            enterTipDialog.show();
        } catch (Exception e) {
            Toast.makeText(getContext(),String.format("enterTipDialog with type %d ERROR: %s", WindowPresenter.winType, e.getMessage()), Toast.LENGTH_LONG).show();
            return;
        }
        // Attributes are read after show(), so the size and offsets below apply to the visible
        // window.
        WindowManager.LayoutParams params = enterTipDialog.getWindow().getAttributes();

        // With BOTTOM | END gravity, x and y are offsets from the right and bottom edges.
        params.gravity = Gravity.BOTTOM | Gravity.END;
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ) {
            // E800 uses a fixed 800-wide, full-height window with no round-up tip section.
            enterTipDialog.getWindow().setLayout(800, WindowManager.LayoutParams.MATCH_PARENT);
            params.y = 0;
            params.x = 0;
            layoutTipAround.setVisibility(View.GONE);
            layoutTipAroundLine.setVisibility(View.GONE);
            layoutTipAroundLineV.setVisibility(View.GONE);
        } else {

            // Without round-up tips, that section is hidden and the window is narrower.
            if (custDisplaySetting.getTipByFinalDue() != null && custDisplaySetting.getTipByFinalDue()) {

                enterTipDialog.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
                params.x = 20;
                params.y = 160;
            } else {
                layoutTipAround.setVisibility(View.GONE);
                layoutTipAroundLine.setVisibility(View.GONE);
                layoutTipAroundLineV.setVisibility(View.GONE);
                enterTipDialog.getWindow().setLayout(600, WindowManager.LayoutParams.WRAP_CONTENT);
                params.x = 60;
                params.y = 160;
            }
        }

        enterTipDialog.getWindow().setAttributes(params);

        if (custDisplaySetting.getTipByFinalDue() != null && custDisplaySetting.getTipByFinalDue()) {
            LinearLayout quickTipLayout=(LinearLayout) dialogView.findViewById(R.id.layoutQuickTip);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) quickTipLayout.getLayoutParams();
            layoutParams.weight=1.2f;

            // Quick tips (in cents) that bring the final due up to the next multiples of $5
            final long  finalDueVal = Math.round(sumReceiptInfo.getTotalDue() * 100);
            // Round-up tips in cents bring the final due to the next four multiples of $5. For a
            // due of 23.40, finalDueVal is 2340 and the remainder is 340. The tips are then $1.60,
            // $6.60, $11.60 and $16.60, for dues of $25, $30, $35 and $40. A due that is already a
            // multiple of $5 gets $5.00 as its first tip, never zero.
            final long modRoundTot = finalDueVal % 500;
            LinearLayout  btnTipRound1 = (LinearLayout) dialogView.findViewById(R.id.btnTipRound1);
            final long roundTip1 = 500 - modRoundTot;
            TextView tip1 = dialogView.findViewById(R.id.tip1);
            TextView finalDue1 = dialogView.findViewById(R.id.finalDue1);

            final long roundTip2 = roundTip1+500;
            final long roundTip3= roundTip2+500;
            final long roundTip4 = roundTip3+500;
            tip1.setText(String.format("$%s", FormatUtils.df2.format(roundTip1*0.01)));
            finalDue1.setText(String.format("($%s)", FormatUtils.df2max.format((finalDueVal+roundTip1)*0.01)));
            AbstractFragment.setButtonEffect(btnTipRound1, R.color.color_teal);

            btnTipRound1.setOnClickListener(v -> {
                // The tip is written as whole cents with no point, and the watcher turns it into
                // dollars, for example 160 becomes 1.60.
                editTip.setText( FormatUtils.df0.format(roundTip1));

            });
            LinearLayout  btnTipRound2 = (LinearLayout) dialogView.findViewById(R.id.btnTipRound2);
            TextView tip2 = dialogView.findViewById(R.id.tip2);
            TextView finalDue2 = dialogView.findViewById(R.id.finalDue2);
            tip2.setText(String.format("$%s", FormatUtils.df2.format(roundTip2*0.01)));
            finalDue2.setText(String.format("($%s)", FormatUtils.df2max.format((finalDueVal+roundTip2)*0.01)));
            AbstractFragment.setButtonEffect(btnTipRound2, R.color.color_teal);
            btnTipRound2.setOnClickListener(v -> {
                editTip.setText( FormatUtils.df0.format(roundTip2));

            });
            LinearLayout  btnTipRound3 = (LinearLayout) dialogView.findViewById(R.id.btnTipRound3);
            TextView tip3 = dialogView.findViewById(R.id.tip3);
            TextView finalDue3 = dialogView.findViewById(R.id.finalDue3);
            tip3.setText(String.format("$%s", FormatUtils.df2.format(roundTip3*0.01)));
            finalDue3.setText(String.format("($%s)", FormatUtils.df2max.format((finalDueVal+roundTip3)*0.01)));
            AbstractFragment.setButtonEffect(btnTipRound3, R.color.color_teal);
            btnTipRound3.setOnClickListener(v -> {
                editTip.setText( FormatUtils.df0.format(roundTip3));

            });
            LinearLayout  btnTipRound4 = (LinearLayout) dialogView.findViewById(R.id.btnTipRound4);
            TextView tip4 = dialogView.findViewById(R.id.tip4);
            TextView finalDue4 = dialogView.findViewById(R.id.finalDue4);
            tip4.setText(String.format("$%s", FormatUtils.df2.format(roundTip4*0.01)));
            finalDue4.setText(String.format("($%s)", FormatUtils.df2max.format((finalDueVal+roundTip4)*0.01)));
            AbstractFragment.setButtonEffect(btnTipRound4, R.color.color_teal);
            btnTipRound4.setOnClickListener(v -> {
                editTip.setText( FormatUtils.df0.format(roundTip4));

            });

        }
        // Percent presets are '|'-separated, and the first four entries are read. An entry that is
        // empty or not all digits hides its button.
        if(!TextUtils.isEmpty(custDisplaySetting.getPercentValueGroup()) && custDisplaySetting.getPercentValueGroup().length() > 0) {
            final String[] valueGroup=custDisplaySetting.getPercentValueGroup().split("[|]");

            Button btnPercent1 = (Button) dialogView.findViewById(R.id.btnPercent1);
            AbstractFragment.setButtonEffect(btnPercent1, R.color.color_teal);
            btnPercent1.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(btnPercent1.getText().toString())) {
                    // The tip is recomputed on click from the preset and the grand total, which
                    // counts as 0 when null. It is written as cents for the watcher. With 15% of
                    // 40.00 the tip is 6.00, the field gets "600" and it shows 6.00.
                    Integer percent = NumberUtil.parseInt(valueGroup[0]);
                    double tip = sumReceiptInfo.getGrandTotal() != null ? percent * sumReceiptInfo.getGrandTotal() / 100 : 0;
                    editTip.setText(FormatUtils.df0.format(tip * 100));
                }
            });

            Button btnPercent2 = (Button) dialogView.findViewById(R.id.btnPercent2);
            AbstractFragment.setButtonEffect(btnPercent2, R.color.color_teal);
            btnPercent2.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(btnPercent2.getText().toString())) {
                    Integer percent = NumberUtil.parseInt(valueGroup[1]);
                    double tip = sumReceiptInfo.getGrandTotal() != null ? percent * sumReceiptInfo.getGrandTotal() / 100 : 0;
                    editTip.setText(FormatUtils.df0.format(tip * 100));
                }
            });

            Button btnPercent3 = (Button) dialogView.findViewById(R.id.btnPercent3);
            AbstractFragment.setButtonEffect(btnPercent3, R.color.color_teal);
            btnPercent3.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(btnPercent3.getText().toString())) {
                    Integer percent = NumberUtil.parseInt(valueGroup[2]);
                    double tip = sumReceiptInfo.getGrandTotal() != null ? percent * sumReceiptInfo.getGrandTotal() / 100 : 0;
                    editTip.setText(FormatUtils.df0.format(tip * 100));
                }
            });

            Button btnPercent4 = (Button) dialogView.findViewById(R.id.btnPercent4);
            AbstractFragment.setButtonEffect(btnPercent4, R.color.color_teal);
            btnPercent4.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(btnPercent4.getText().toString())) {
                    Integer percent = NumberUtil.parseInt(valueGroup[3]);
                    double tip = sumReceiptInfo.getGrandTotal() != null ? percent * sumReceiptInfo.getGrandTotal() / 100 : 0;
                    editTip.setText(FormatUtils.df0.format(tip * 100));
                }
            });

            // The label shows the preset with its dollar amount, for example "15% ~ $6.00". Its
            // text being non-empty is also what the click handler checks.
            if (!TextUtils.isEmpty(valueGroup[0]) && TextUtils.isDigitsOnly(valueGroup[0])) {
                Integer percent = NumberUtil.parseInt(valueGroup[0]);
                double tip = sumReceiptInfo.getGrandTotal() != null ? percent * sumReceiptInfo.getGrandTotal() / 100 : 0;
                btnPercent1.setText(String.format("%s%% ~ $%s", valueGroup[0]
                        , FormatUtils.df2.format(tip)));
            } else {
                btnPercent1.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(valueGroup[1]) && TextUtils.isDigitsOnly(valueGroup[1])) {
                Integer percent = NumberUtil.parseInt(valueGroup[1]);
                double tip = sumReceiptInfo.getGrandTotal() != null ? percent * sumReceiptInfo.getGrandTotal() / 100 : 0;
                btnPercent2.setText(String.format("%s%% ~ $%s", valueGroup[1], FormatUtils.df2.format(tip)));
            } else {
                btnPercent2.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(valueGroup[2]) && TextUtils.isDigitsOnly(valueGroup[2])) {
                Integer percent = NumberUtil.parseInt(valueGroup[2]);
                double tip = sumReceiptInfo.getGrandTotal() != null ? percent * sumReceiptInfo.getGrandTotal() / 100 : 0;
                btnPercent3.setText(String.format("%s%% ~ $%s", valueGroup[2],  FormatUtils.df2.format(tip)));
            } else {
                btnPercent3.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(valueGroup[3]) && TextUtils.isDigitsOnly(valueGroup[3])) {
                Integer percent = NumberUtil.parseInt(valueGroup[3]);
                double tip = sumReceiptInfo.getGrandTotal() != null ? percent * sumReceiptInfo.getGrandTotal() / 100 : 0;
                btnPercent4.setText(String.format("%s%% ~ $%s", valueGroup[3], FormatUtils.df2.format(tip)));
            } else {
                btnPercent4.setVisibility(View.INVISIBLE);
            }
        }


        // The percentage row is shown only when tip-by-percentage is explicitly true. A null value
        // hides it.
        if(custDisplaySetting.getTipByPercentage() != null && custDisplaySetting.getTipByPercentage()) {
            layoutTipPercent.setVisibility(View.VISIBLE);
            TextView quickTip = (TextView) dialogView.findViewById(R.id.quickTip);
            quickTip.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            layoutTipPercent.setVisibility(View.GONE);
        }
        AbstractFragment.setButtonEffect(keyCode0, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode1, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode2, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode3, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode4, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode5, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode6, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode7, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode8, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode9, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyBackCursor, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCodeDel, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCodeDot, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCancel, R.color.color_red);
        AbstractFragment.setButtonEffect(keySubmit, R.color.color_blue);

        reserveAllTimer();
    }
    private void saveOrder(){
        doSave();

    }
}
