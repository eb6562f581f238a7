package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolio.app.R;
import com.telrolio.app.adapter.HibernationCustomerEnterAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentPayment;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.QuestionnaireDTO;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import java.util.List;

public class HibernationPresenter extends AbstractPresenter {
    private AlertDialog enterCustMobileDialog;


    private EditText editMobile;

    private HibernationCustomerEnterAdapter adapter;


    private TextView title;


    private CountDownTimer countDownTimer;


    private NoScrollableGridView customerList;

    /**
     * Shows the star-rating dialog, but only when the survey is enabled and set to be sent at
     * billing. Otherwise nothing is shown after the other dialogs are closed.
     */
    private void displayCustomerReviewDialog(FragmentPayment fragmentPayment) {
        closeAllDialog();
        reserveAllTimer();
        if (LocalDatabase.getInstance().getGeneralSettingModel().getSurveySetting().getEnableSurvey() &&
                LocalDatabase.getInstance().getGeneralSettingModel().getSurveySetting().isSendSurveyAtBilling()) {
            this.fragmentPayment = fragmentPayment;
            Context mContext = getContext();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.layout_review_dialog, null);
            enterCustMobileDialog = new AlertDialog.Builder(getContext()).create();
            enterCustMobileDialog.setView(view);
            // A transparent background means only the layout's own drawing is visible.
            enterCustMobileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            enterCustMobileDialog.setCanceledOnTouchOutside(false);
            try {
                // With no dimming, the screen behind stays visible while the dialog is up.
                enterCustMobileDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // The window type has to be set before show(). If the type is refused, show()
                // throws, the error is toasted, and the method returns before any button is wired.
                enterCustMobileDialog.getWindow().setType(WindowPresenter.winType);
                enterCustMobileDialog.show();
            } catch (Exception ex) {
                Toast.makeText(getContext(), String.format("displayCustomerReviewDialog with type %d ERROR: %s", WindowPresenter.winType, ex.getMessage()), Toast.LENGTH_LONG).show();
                return;
            }
            title = view.findViewById(R.id.title);
            TextView editText = view.findViewById(R.id.textQuestion);
            button1 = view.findViewById(R.id.button1);
            button2 = view.findViewById(R.id.button2);
            button3 = view.findViewById(R.id.button3);
            button4 = view.findViewById(R.id.button4);
            button5 = view.findViewById(R.id.button5);

            setAction(button1, 1);
            setAction(button2, 2);
            setAction(button3, 3);
            setAction(button4, 4);
            setAction(button5, 5);

            android.view.WindowManager.LayoutParams params = enterCustMobileDialog.getWindow().getAttributes();
            // With END|BOTTOM gravity, x and y count inward from the right and bottom edges: 10 px
            // from the right and 300 px up.
            params.gravity = Gravity.END | Gravity.BOTTOM;

            // Only the first questionnaire is shown, so the list must not be empty.
            editText.setText(((QuestionnaireDTO) LocalDatabase.getInstance().getGeneralSettingModel().getSurveySetting().getQuestionnaires().get(0)).getQuestion());
            enterCustMobileDialog.getWindow().setLayout(720, WindowManager.LayoutParams.WRAP_CONTENT);
            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                // PAXE800 uses a wider dialog, 790 px instead of 720 px.
                enterCustMobileDialog.getWindow().setLayout(790, WindowManager.LayoutParams.WRAP_CONTENT);
            }

            params.x = 10;
            params.y = 300;
            enterCustMobileDialog.getWindow().setAttributes(params);
            renderCustomer(fragmentPayment.customerReceiptInfos);
        }
    }

    private FragmentPayment fragmentPayment;

    /**
     * Clears the star selection and the current customer, then shows the dialog for the next
     * customer to rate. Once every eligible customer is rated, the dialog is dismissed.
     */
    private void renderCustomer(List<CustomerReceiptInfo> customerReceiptInfos) {
        button5.setSelected(false);
        button1.setSelected(false);
        button2.setSelected(false);
        button3.setSelected(false);
        button4.setSelected(false);
        customerReceiptInfo = null;
        // Pick the first unrated customer with a real (unmasked) phone number
        for (CustomerReceiptInfo receiptInfo : customerReceiptInfos) {
            if (receiptInfo.getCustomerRating() == null) {
                if (receiptInfo.getCustomer().getPhone() != null && !receiptInfo.getCustomer().getPhone().toLowerCase().contains("xxx")) {
                    customerReceiptInfo = receiptInfo;
                    break;
                }
            }
        }
        // When no customer qualifies, for example all are rated or every phone is masked, the
        // dialog is closed instead of shown.
        if (customerReceiptInfo != null) {
            closeCustomerDialog();
            title.setText(String.format("Hi %s (%s)", customerReceiptInfo.getCustomer().getFirstName().toUpperCase(), FormatUtils.formatPhoneNumber(customerReceiptInfo.getCustomer().getPhone())));
            enterCustMobileDialog.show();

        } else {
            closeCustomerDialog();
        }

        // Dismisses even when a customer was found, so turning the survey off between ratings
        // stops the sequence.
        if (!LocalDatabase.getInstance().getGeneralSettingModel().getSurveySetting().getEnableSurvey()) {
            closeCustomerDialog();
        }
    }

    /**
     * The customer being rated now, or null when none is left.
     */
    private CustomerReceiptInfo customerReceiptInfo;

    private void closeCustomerDialog() {
        if (enterCustMobileDialog != null && enterCustMobileDialog.isShowing()) {
            enterCustMobileDialog.dismiss();
        }
    }

    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;

    private void setAction(Button button, int value) {
        // The int value is widened to double when passed to saveRating.
        button.setOnClickListener((View v) -> {
            saveRating(button, value);
        });
    }

    private void saveRating(Button button, double value) {
        // A click can arrive after every customer has been rated; in that case it only closes the
        // dialog.
        if (customerReceiptInfo == null) {
            closeCustomerDialog();
            return;
        }
        // The rating is stored before getPromotionForCust runs, so that call sees it.
        customerReceiptInfo.setCustomerRating(value);
        fragmentPayment.getPromotionForCust(fragmentPayment.customerIndex);
        button.setSelected(true);
        // Fills every star below the one pressed. A rating of 3 selects button3, which was
        // clicked, and also button1 and button2, but not button4 or button5.
        if (value > 1) {
            button1.setSelected(true);
        }
        if (value > 2) {
            button2.setSelected(true);
        }
        if (value > 3) {
            button3.setSelected(true);
        }
        if (value > 4) {
            button4.setSelected(true);
        }
        // Short delay so the selected stars are visible before moving on to the next customer
        countDownTimer = new CountDownTimer(555, 555) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                renderCustomer(fragmentPayment.customerReceiptInfos);
            }
        };
        countDownTimer.start();
    }

    /**
     * Opens the keypad dialog over the customer list. On PAXE800 it uses a separate layout and the
     * NoDimBackground style.
     */
    private void displayCustMobileSeftEntry(FragmentPayment fragmentPayment) {
        reserveAllTimer();
        closeAllDialog();
        this.fragmentPayment = fragmentPayment;
        if (enterCustMobileDialog != null && enterCustMobileDialog.isShowing()) {
            enterCustMobileDialog.dismiss();
        }
        Context mContext = getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.hibernation_enter_cust_mobile_dialog, null);
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            view = inflater.inflate(R.layout.hibernation_enter_cust_mobile_dialog_e800, null);
            enterCustMobileDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
        } else {
            enterCustMobileDialog = new AlertDialog.Builder(getContext()).create();
        }
        customerList = view.findViewById(R.id.customerList);
        // The adapter gets this presenter and the payment fragment along with the list of receipt
        // infos.
        adapter = new HibernationCustomerEnterAdapter(getContext(), fragmentPayment.customerReceiptInfos)
                .setHibernationPresenter(this)
                .setFragmentPayment(fragmentPayment);
        customerList.setAdapter(adapter);


        enterCustMobileDialog.setView(view);
        enterCustMobileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        enterCustMobileDialog.setCanceledOnTouchOutside(false);

        final Button keycode1 = view.findViewById(R.id.keycode1);
        final Button keycode2 = view.findViewById(R.id.keycode2);

        final Button keycode3 = view.findViewById(R.id.keycode3);


        final Button keycode4 = view.findViewById(R.id.keycode4);

        final Button keycode5 = view.findViewById(R.id.keycode5);
        final Button keycode6 = view.findViewById(R.id.keycode6);

        final Button keycode7 = view.findViewById(R.id.keycode7);
        final Button keycode8 = view.findViewById(R.id.keycode8);

        final Button keycode9 = view.findViewById(R.id.keycode9);

        final Button keycode0 = view.findViewById(R.id.keycode0);
        final Button keycodeDot = view.findViewById(R.id.keycodeDot);

        final Button keyBackCursor = view.findViewById(R.id.keyBackCursor);
        final Button keyDel = view.findViewById(R.id.keycodeDel);
        final Button keySubmit = view.findViewById(R.id.keySubmit);
        final Button keyCancel = view.findViewById(R.id.keyCancel);

        // Digit keys insert at the cursor position instead of appending to the end. Every key,
        // including the dot key, which inserts nothing, calls reserveAllTimer.
        keycode1.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "1");
            reserveAllTimer();

        });
        keycode2.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "2");
            reserveAllTimer();

        });
        keycode3.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "3");
            reserveAllTimer();

        });
        keycode4.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "4");
            reserveAllTimer();

        });
        keycode5.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "5");
            reserveAllTimer();

        });
        keycode6.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "6");
            reserveAllTimer();
        });
        keycode7.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "7");
            reserveAllTimer();
        });
        keycode8.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "8");
            reserveAllTimer();
        });
        keycode9.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "9");
            reserveAllTimer();
        });
        keycode0.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "0");
            reserveAllTimer();
        });
        keycodeDot.setOnClickListener(v -> {
            reserveAllTimer();

        });
        // Moves the cursor one place left without deleting anything, and stops at position 0.
        keyBackCursor.setOnClickListener(v -> {
            if (editMobile == null) return;
            int cursorIndex = editMobile.getSelectionStart();
            if (cursorIndex > 0) {
                editMobile.setSelection(cursorIndex - 1);
            }
            reserveAllTimer();
        });
        keyDel.setOnClickListener(v -> {
            if (editMobile == null) return;
            // While the sync flag is set, a further delete press is ignored until the current one
            // finishes.
            if (!sync.get()) {
                sync.set(true);
                int cursorIndex = editMobile.getSelectionStart();
                if (cursorIndex > 0) {
                    // Removes the character before the cursor and then puts the cursor at the end
                    // of the text, not where the deletion happened.
                    editMobile.setText(editMobile.getText().delete(cursorIndex - 1, cursorIndex));
                    editMobile.setSelection(editMobile.getText().length());
                }
                reserveAllTimer();
                sync.set(false);
            }
        });
        // Cancel returns to the rating dialog for the same payment.
        keyCancel.setOnClickListener(v -> {
            reserveAllTimer();
            enterCustMobileDialog.dismiss();
            displayCustomerReviewDialog(fragmentPayment);
        });
        // Submit only closes the dialog.
        keySubmit.setOnClickListener(v -> {
            reserveAllTimer();
            enterCustMobileDialog.dismiss();
        });

        try {
            enterCustMobileDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            enterCustMobileDialog.getWindow().setType(WindowPresenter.winType);
            enterCustMobileDialog.show();
        } catch (Exception ex) {
            Toast.makeText(getContext(), String.format("enterCustMobileDialog1 with type %d ERROR: %s", WindowPresenter.winType, ex.getMessage()), Toast.LENGTH_LONG).show();
            return;
        }
        android.view.WindowManager.LayoutParams params = enterCustMobileDialog.getWindow().getAttributes();
        params.gravity = Gravity.END | Gravity.BOTTOM;
        // By default the dialog is 600 px wide and sits 60 px from the right and 160 px up from
        // the bottom.
        enterCustMobileDialog.getWindow().setLayout(600, WindowManager.LayoutParams.WRAP_CONTENT);
        params.x = 60;
        params.y = 160;
        enterCustMobileDialog.getWindow().setAttributes(params);

        // setLayout re-applies the window's attributes, and params is that same attributes object,
        // so the zeroed x and y take effect here even though setAttributes is not called again.
        // Keep the zeroing before this call.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            params.x = 0;
            params.y = 0;
            enterCustMobileDialog.getWindow().setLayout(800, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        AbstractFragment.setButtonEffect(keycode0, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode1, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode2, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode3, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode4, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode5, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode6, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode7, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode8, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode9, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyBackCursor, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyDel, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycodeDot, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCancel, R.color.color_red);
        AbstractFragment.setButtonEffect(keySubmit, R.color.color_blue);
        reserveAllTimer();
    }
}
