/*
 * Lets staff manually add points to, or deduct points from, the customer of a ReportCustomerDetail
 * report. The screen shows the current balance (all points earned minus points redeemed) and a
 * projected final balance, recomputed on every edit and every mode toggle. On confirmation, submit
 * builds a CustomerBill carrying the signed point amount and the money equivalent from the special
 * promotion's ratio. SubmitCustomerBill saves that bill in the background, prepends a matching row
 * to the parent report's bill details, re-renders the parent and dismisses. setParent must be
 * called before the view is created, because updateBalance dereferences parent.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.report.ReportCustomerDetail;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.CustomerBillReportDetail;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.Date;

public class FragmentReportCustomerFixPoint extends AbstractDialogFragment {
    private static final String TAG = FragmentReportCustomerFixPoint.class.getSimpleName();

    /**
     * The label of btnAdd holds the mode: "add" (any case) means adding, and any other label means
     * deducting. updateBalance and submit both read it.
     */
    Button btnOk, btnAdd;
    TextView currentBal, finalBal;
    EditText editPoint,remarks;

    private ReportCustomerDetail parent;

    public FragmentReportCustomerFixPoint() {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (parent != null)
            parent.hideProcessing();

        // Hides the parent's progress indicator and fixes the dialog at 600 by 500 pixels.
        getDialog().getWindow().setLayout(600, 500);
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        params.gravity = Gravity.CENTER;
        // Keeps the dialog centered but with a y offset of -100.
        params.y = -100;
        getDialog().getWindow().setAttributes(params);

        final View view = inflater.inflate(R.layout.fragment_report_customer_fix_point, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentBal = view.findViewById(R.id.currentBal);
        finalBal = view.findViewById(R.id.finalBal);

        remarks = view.findViewById(R.id.remarks);
        registerShowKeyBoard(remarks);
        setCapitalizeFirst(remarks);

        editPoint = view.findViewById(R.id.editPoint);
        registerShowNumberSymbolKeyBoard(editPoint, true);
        editPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change to the point text recomputes the projected balance and the input
                // limits.
                updateBalance();
            }
        });

        btnAdd = view.findViewById(R.id.btnAdd);
        setButtonEffect(btnAdd, R.color.color_green);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the label, background and press color between the two modes, then
                // recomputes, because the sign of the entered amount has flipped.
                if (btnAdd.getText().toString().equalsIgnoreCase("add")) {
                    btnAdd.setText("Deduct");
                    btnAdd.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_remove));
                    setButtonEffect(btnAdd, R.color.color_red);
                } else {
                    btnAdd.setText("Add");
                    btnAdd.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_enter_tip));
                    setButtonEffect(btnAdd, R.color.color_green);
                }
                updateBalance();
            }
        });

        btnOk = view.findViewById(R.id.btnOk);
        setButtonEffect(btnOk, R.color.color_blue_light);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int point = NumberUtil.parseInt(editPoint.getText().toString());

                // Any text that parses to 0 is rejected before the confirmation dialog appears.
                if (point == 0) {
                    showMessage("Please ENTER point to " + btnAdd.getText().toString().toUpperCase());

                    editPoint.requestFocus();
                    return;
                }

                // Builds a message such as "Are you sure to DEDUCT <b>50</b> Pts. ?", with the
                // amount bolded through Html.fromHtml. YES leaves the sync flag for onPostExecute
                // to clear, while NO clears it at once.
                String msg = String.format("Are you sure to %s <b>%s</b> Pts. ?", btnAdd.getText().toString().toUpperCase(), point);
                new AlertDialog.Builder(getContext())
                        .setTitle("Confirmation")
                        .setMessage(Html.fromHtml(msg))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("YES", (dialog, which) -> {
                            submit();
                        })
                        .setNegativeButton("NO", (dialog, which) -> {
                            sync.set(false);
                        })
                        .show();
            }
        });

        Button btnCancel = view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Shows the balances as soon as the dialog opens.
        updateBalance();
    }

    private void submit() {
        int point = NumberUtil.parseInt(editPoint.getText().toString());
        // A deduction is stored as negative points.
        if (!btnAdd.getText().toString().equalsIgnoreCase("add")) point = 0 - point;

        // Computes money as point × toMoney / fromPoint, with 0 when fromPoint is 0 to avoid
        // dividing by zero. For example, with fromPoint 100, toMoney 5 and a deduction of 40
        // points: -40 × 5 / 100 = -2.
        double money = mDatabase.getPromotionModel().getPromotionSpecial().getFromPoint() == 0 ? 0
                : point * mDatabase.getPromotionModel().getPromotionSpecial().getToMoney() / mDatabase.getPromotionModel().getPromotionSpecial().getFromPoint();
        CustomerBill cb = new CustomerBill();
        Bill bill = new Bill();
        bill.setPosId(mDatabase.getStation().getPosId());
        bill.setId(1L);
        cb.setBill(bill);
        // The bill is attached to the parent report's customer object.
        cb.setCustomer(this.parent.report.getCustomer());
        cb.setCreatedDate(new Date());
        cb.setDate(new Date());
        cb.setPointEarned(point);
        cb.setMoneyEarned(money);
        cb.setRemarks(remarks.getText().toString().trim());
        new SubmitCustomerBill().setmReference(this).execute(cb);
    }

    private void updateBalance() {
        if (parent.report.getCustomer() != null) {
            Customer cus = parent.report.getCustomer();
            // For example, 120 points earned and 20 redeemed give a current balance of 100, and
            // deducting 30 shows a final balance of 70.
            int point = cus.getTotalPointEarnedAll() - cus.getTotalPointRedeemed();
            currentBal.setText(FormatUtils.df0.format(point));

            int add = NumberUtil.parseInt(editPoint.getText().toString());
            if (!btnAdd.getText().toString().equalsIgnoreCase("add")) add = 0 - add;

            int total = point + add;

            finalBal.setText(FormatUtils.df0.format(total));

            // In Deduct mode, input is limited by an InputFilterMinMax from 0 to the current
            // balance; in Add mode, the limit is 0 to 10000.
            if (!btnAdd.getText().toString().equalsIgnoreCase("add")) {
                editPoint.setFilters(new InputFilter[]{
                        new InputFilterMinMax(0.0, point)});

                // A negative total can come from typing under Add and then toggling, for example
                // 150 typed with a balance of 100 gives -50. Clearing the field fires the text
                // watcher as well as the explicit call, and both then see 0 and stop.
                if (total < 0 && add != 0) {
                    editPoint.getText().clear();
                    updateBalance();
                }
            } else {
                editPoint.setFilters(new InputFilter[]{
                        new InputFilterMinMax(0.0, 10000.0)});

            }
        }
    }

    /**
     * Uses the same weak-reference pattern as the customer update task: each stage acts only while
     * the fragment exists and reports isSafe.
     */
    private static class SubmitCustomerBill extends AsyncTask<CustomerBill, String, CustomerBill> {

        private WeakReference<FragmentReportCustomerFixPoint> mReference;

        SubmitCustomerBill setmReference(FragmentReportCustomerFixPoint ref) {
            this.mReference = new WeakReference<>(ref);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentReportCustomerFixPoint ref = this.mReference.get();
            if (ref != null && ref.isSafe()) {
                ref.showProcessing();
            }
        }

        @Override
        protected CustomerBill doInBackground(CustomerBill... bills) {
            FragmentReportCustomerFixPoint ref = this.mReference.get();
            if (ref != null && ref.isSafe()) {
                // The bill is created on the background thread; if the fragment is gone or not
                // safe, null is returned.
                return ref.mDatabase.getCustomerBillModel().createCustomerBill(bills[0]);
            }

            return null;
        }

        @Override
        protected void onPostExecute(CustomerBill result) {
            super.onPostExecute(result);
            FragmentReportCustomerFixPoint ref = this.mReference.get();
            if (ref != null && ref.isSafe()) {
                ref.hideProcessing();

                // Builds a report row from the saved bill and inserts it at position 0, so it
                // appears first. The parent is then re-rendered with this row passed as its second
                // argument.
                CustomerBillReportDetail cbrd = new CustomerBillReportDetail();
                cbrd.setIndex(1);
                // the list's rows are keyed by their customer bill's id
                cbrd.setCustomerBillId(result.getId());
                cbrd.setPointEarned(result.getPointEarned());
                cbrd.setMoneyEarned(result.getMoneyEarned());
                cbrd.setTransDate(result.getDate());

                ref.parent.report.getCustomerBillDetails().add(0, cbrd);
                ref.parent.renderContents(ref.parent.report, cbrd);
                ref.sync.set(false);
                ref.dismiss();
            }
        }
    }

    /**
     * Hides the keyboard using btnOk's window token, clears the parent's sync flag, and calls
     * super.onDismiss with the current dialog.
     */
    public void close() {
        InputMethodManager imm = (InputMethodManager) parent.getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btnOk.getWindowToken(), 0);
        Dialog dg = this.getDialog();
        parent.sync.set(false);;
        super.onDismiss(dg);
    }

    public void setParent(ReportCustomerDetail parent) {
        this.parent = parent;
    }
}
