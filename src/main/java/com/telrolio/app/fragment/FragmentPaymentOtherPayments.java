/*
 * Collects an amount and an OtherPaymentType and records them as a payment on whichever host
 * screens have been set: FragmentPayment, FragmentGiftCardPayment or FragmentFixTicketSwapTech. On
 * start it calls hideProcessing on each set host. When the view is built it pre-fills the amount
 * with a host's positive outstanding balance and lists every enum constant by name in a spinner.
 * The OK button runs submit, which passes the selected type and parsed amount to each set host's
 * addOtherPayment after setting its sync to false; onDismiss sets sync to false without adding a
 * payment.
 */
package com.telrolio.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.enumuration.OtherPaymentType;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentPaymentOtherPayments extends AbstractDialogFragment {

    private static final String TAG = FragmentPaymentOtherPayments.class.getSimpleName();

    public FragmentPayment getFragmentPayment() {
        return fragmentPayment;
    }

    /**
     * Host screens. Every method below acts on each of the three that is non-null, so any mix of
     * them may be set.
     */
    private FragmentPayment fragmentPayment;

    private FragmentFixTicketSwapTech fragmentFixTicketSwapTech;

    private FragmentGiftCardPayment fragmentGiftCardPayment;

    private EditText editAmount;
    private Spinner spinnerOthers;
    /**
     * Payment kind chosen in the spinner. It stays null until the spinner's selection listener
     * fires and is passed unchanged to addOtherPayment.
     */
    OtherPaymentType selectedType;

    @Override
    public void onStart() {
        super.onStart();
        if (fragmentFixTicketSwapTech != null) {
            fragmentFixTicketSwapTech.hideProcessing();
        }
        if (fragmentPayment != null) {
            fragmentPayment.hideProcessing();
        }
        if (fragmentGiftCardPayment != null) {
            fragmentGiftCardPayment.hideProcessing();
        }
        // Fixes the dialog window at 500 by 400 pixels each time the fragment starts.
        getDialog().getWindow().setLayout(500, 400);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(wmlp);
        return inflater.inflate(R.layout.fragment_payment_other_payments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editAmount = (EditText) view.findViewById(R.id.editAmount);
        editAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
        // Tapping the amount field clears it, so a new value can be typed over the pre-filled
        // balance.
        editAmount.setOnClickListener((click) -> editAmount.setText(""));
        if (fragmentPayment != null) {
            // The balance owed is total due plus tip minus what has been paid. For example, 100
            // due, 10 tip and 60 paid gives 50 in the field, while a zero or negative balance
            // leaves it empty.
            double theBalance = fragmentPayment.summaryReceiptInfo.getTotalDue() + fragmentPayment.summaryReceiptInfo.getTip() - fragmentPayment.summaryReceiptInfo.getTotalPayment();
            if (theBalance > 0) {
                editAmount.setText(FormatUtils.df2max.format(theBalance));
            }
        }

        // When more than one host is set, each later block with a positive balance overwrites the
        // earlier pre-fill. The fix-ticket balance therefore wins over the gift card one, which
        // wins over the general payment one.
        if (fragmentGiftCardPayment != null) {
            double theBalance = fragmentGiftCardPayment.summaryReceiptInfo.getTotalDue() + fragmentGiftCardPayment.summaryReceiptInfo.getTip() - fragmentGiftCardPayment.summaryReceiptInfo.getTotalPayment();
            if (theBalance > 0) {
                editAmount.setText(FormatUtils.df2max.format(theBalance));
            }
        }

        if (fragmentFixTicketSwapTech != null) {
            // This screen's balance also adds back its change: 50 due, 5 tip, 60 paid and 15
            // change gives 50 + 5 - 60 + 15 = 10.
            double theBalance = fragmentFixTicketSwapTech.summary.getTotalDue() + fragmentFixTicketSwapTech.summary.getTip() - fragmentFixTicketSwapTech.summary.getTotalPayment() + fragmentFixTicketSwapTech.summary.getChange();
            if (theBalance > 0) {
                editAmount.setText(FormatUtils.df2max.format(theBalance));
            }
        }
        spinnerOthers = view.findViewById(R.id.spinnerOthers);
        // Spinner entries are the enum constant names in declaration order, so valueOf on the
        // selected string maps back to the same constant.
        List<String> categories = new ArrayList<String>();
        for (OtherPaymentType type : OtherPaymentType.values()) {
            categories.add(type.name());
        }
        CustomArrayAdapter dataAdapter = new CustomArrayAdapter(getContext(), categories.toArray(new String[0]));
        dataAdapter.setTextSize(20);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOthers.setAdapter(dataAdapter);
        spinnerOthers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView,
                                       int position, long id) {
               selectedType  = OtherPaymentType.valueOf((String) spinnerOthers.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        LinearLayout buttonOk = (LinearLayout) view.findViewById(R.id.btnOk);
        setButtonEffect(buttonOk, R.color.color_blue_light);
        buttonOk.setOnClickListener((click) -> {
            submit();
        });

    }

    /**
     * Hides the keyboard and parses the amount field. It then records the amount as an other
     * payment of the selected type on each set host, calling hideProcessing and setting sync to
     * false first.
     */
    public void submit() {
        final Dialog dialog = FragmentPaymentOtherPayments.this.getDialog();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editAmount.getWindowToken(), 0);
        double amount = NumberUtil.parseDouble(editAmount.getText().toString());
        if (fragmentPayment != null) {
            fragmentPayment.hideProcessing();
            fragmentPayment.sync.set(false);
            fragmentPayment.addOtherPayment(selectedType, amount);
        }
        if (fragmentGiftCardPayment != null) {
            fragmentGiftCardPayment.hideProcessing();
            fragmentGiftCardPayment.sync.set(false);
            fragmentGiftCardPayment.addOtherPayment(selectedType, amount);
        }
        if (fragmentFixTicketSwapTech != null) {
            fragmentFixTicketSwapTech.hideProcessing();
            fragmentFixTicketSwapTech.sync.set(false);
            fragmentFixTicketSwapTech.addOtherPayment(selectedType, amount);
        }
        // Calls the parent's onDismiss directly, so this class's override does not run here; the
        // hideProcessing and sync resets it would do were already done above.
        super.onDismiss(dialog);
    }

    /**
     * Unlike submit, this adds no payment; it only calls hideProcessing on each set host and sets
     * its sync to false.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (fragmentPayment != null) {
            fragmentPayment.hideProcessing();
            fragmentPayment.sync.set(false);
        }
        if (fragmentGiftCardPayment != null) {
            fragmentGiftCardPayment.hideProcessing();
            fragmentGiftCardPayment.sync.set(false);
        }
        if (fragmentFixTicketSwapTech != null) {
            fragmentFixTicketSwapTech.hideProcessing();
            fragmentFixTicketSwapTech.sync.set(false);
        }
    }

    /**
     * The host setters are read by onStart and onViewCreated, so they must be called before the
     * dialog is shown for processing to be hidden and the balance pre-filled.
     */
    public void setFragmentPayment(FragmentPayment fragmentPayment) {
        this.fragmentPayment = fragmentPayment;
    }

    public void setFragmentGiftCardPayment(FragmentGiftCardPayment fragmentGiftCardPayment) {
        this.fragmentGiftCardPayment = fragmentGiftCardPayment;
    }

    public void setFragmentFixTicketSwapTech(FragmentFixTicketSwapTech fragmentFixTicketSwapTech) {
        this.fragmentFixTicketSwapTech = fragmentFixTicketSwapTech;
    }

}
