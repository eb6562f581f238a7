/*
 * Shows customer bill report rows as table rows, and lets the user open a bill's receipt or set
 * its color code. getView reuses rows through ViewHolder, formats the amounts and picks text
 * colors from the bank status and the bill type. The receipt button starts LoadCustomerBillDetail.
 * Tapping the color code opens showInputDialog, whose Send button starts UpdateCustomerBillDetail.
 * Both tasks read the bill through the fragment's database on a worker thread and report back to
 * the fragment. setFragment must be called before any row is tapped, since both click paths and
 * the dialog's keyboard handling use that field.
 */
package com.telrolio.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.report.ReportCustomerDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.CustomerBillReportDetail;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ReportCustomerBillDetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * The caller's list is stored as is, so changes made to it appear after notifyDataSetChanged.
     */
    private List<CustomerBillReportDetail> originalData;
    /**
     * Set only through setFragment and null until then; the click handlers and dialog callbacks
     * read it when they run.
     */
    private ReportCustomerDetail fragment;

    public Context getContext() {
        return context;
    }

    public ReportCustomerBillDetailAdapter(Context context, List<CustomerBillReportDetail> originalData) {
        this.context = context;
        this.originalData = originalData;
        // The inflater is taken once from this context and reused for every new row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return originalData.size();
    }

    @Override
    public CustomerBillReportDetail getItem(int position) {
        return originalData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the bill id of the report row.
        return getItem(position).getCustomerBillId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportCustomerBillDetailAdapter.ViewHolder holder;
        View v = convertView;
        // A recycled row already carries its ViewHolder as its tag, and only a fresh inflate
        // builds one. Every view state changed below must therefore be set again on each bind, or
        // it leaks into the next row shown.
        if (v == null) {
            v = inflater.inflate(R.layout.adapter_report_customer_bill_detail, parent, false);
            holder = new ReportCustomerBillDetailAdapter.ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ReportCustomerBillDetailAdapter.ViewHolder) v.getTag();
        }

        final CustomerBillReportDetail po = getItem(position);
        // The listener is replaced on each bind, so a recycled row opens the bill now at this
        // position and not the one it showed before.
        holder.btnViewReceipt.setOnClickListener(view -> new LoadCustomerBillDetail()
                .setmReference(fragment)
                .execute(po));

        // Even positions use the event background and left-align the receipt button; odd positions
        // use the odd background and right-align it. For example, position 0 gives the event
        // background with START, and position 1 gives the odd background with END.
        if (position % 2 == 0) {
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
            ((LinearLayout) holder.btnViewReceipt.getParent()).setGravity(Gravity.START);
        } else {
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
            ((LinearLayout) holder.btnViewReceipt.getParent()).setGravity(Gravity.END);
        }

        // Bill types above 1 hide the receipt button and set the row height to 30; other types
        // show the button at height 50. LayoutParams heights are in pixels, so these values are
        // not scaled for density.
        if (po.getBillType() > 1) {
            holder.btnViewReceipt.setVisibility(View.GONE);
            ((LinearLayout) holder.no.getParent()).getLayoutParams().height = 30;
        } else {
            holder.btnViewReceipt.setVisibility(View.VISIBLE);
            ((LinearLayout) holder.no.getParent()).getLayoutParams().height = 50;
        }

        // This check runs after the type check, so a type-1 bill with no bill number keeps the
        // 50-pixel height but shows no button.
        if (TextUtils.isEmpty(po.getBillNo())) {
            holder.btnViewReceipt.setVisibility(View.GONE);
        }


        // The shown index is one-based: position 0 prints 1.
        holder.no.setText(String.valueOf(position + 1));
        holder.time.setText(DateUtil.formatDate(po.getTransDate(), "hh:mm a"));
        holder.date.setText(DateUtil.formatDate(po.getTransDate(), "MM/dd/yyyy"));
        holder.tktNumber.setText(FormatUtils.formatBillNo(po.getBillNo()));
        // Only the first row formats its amounts with FormatUtils.dfReport, and every later row
        // uses df2. Promotion and discount are added together and shown as one figure.
        holder.promoDisc.setText((position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(
                po.getPromotion() + po.getDiscount()));
        holder.totalByService.setText((position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(po.getSubTotal()));
        holder.textCash.setText((position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(po.getCash()));
        holder.textCheck.setText((position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(po.getCheck()));
        holder.textCreditCard.setText((position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(po.getCardPayment()));
        // This column shows the redeemed amount, with the same first-row format rule.
        holder.textDebitCard.setText(position == 0 ? FormatUtils.dfReport.format(po.getRedeemedAmt())
                : FormatUtils.df2.format(po.getRedeemedAmt()));

        holder.textGiftCard.setText((position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(po.getGiftcard()));
        holder.textOther.setText((position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(po.getOthers()));
        // A null or empty color code shows as blank text.
        holder.colorCode.setText(!TextUtils.isEmpty(po.getColorCode())
                ? FormatUtils.formatColorCode(po.getColorCode()) : "");
        // The view is enabled here and disabled below when the bill number is empty, so a recycled
        // row does not keep the state of its previous bill. A disabled view does not deliver the
        // click to the listener.
        holder.colorCode.setEnabled(true);
        holder.colorCode.setOnClickListener(view -> showInputDialog(po));
        holder.remarks.setText(po.getRemarks());
        if (TextUtils.isEmpty(po.getBillNo())) holder.colorCode.setEnabled(false);

        // Points always use df0, whatever the position.
        holder.textPointEarned.setText(FormatUtils.df0.format(po.getPointEarned()));
        holder.textMoneyEarned.setText(position == 0 ? FormatUtils.dfReport.format(po.getMoneyEarned())
                : FormatUtils.df2.format(po.getMoneyEarned()));


        // These are reset before the branches because the branches only ever hide the color code
        // and set a status. Without the reset, a recycled row could keep a hidden color code or an
        // old status text.
        holder.colorCode.setVisibility(View.VISIBLE);
        holder.colorCode.setTextColor(Color.BLACK);
        holder.status.setText("");
        // A non-empty bank status takes precedence over the bill type. getBankStatus must not
        // return null here. Only this branch sets a non-empty status text.
        if (!po.getBankStatus().isEmpty()) {
            holder.no.setTextColor(Color.RED);
            holder.time.setTextColor(Color.RED);
            holder.date.setTextColor(Color.RED);
            holder.tktNumber.setTextColor(Color.RED);
            holder.promoDisc.setTextColor(Color.RED);
            holder.totalByService.setTextColor(Color.RED);
            holder.textCash.setTextColor(Color.RED);
            holder.textCheck.setTextColor(Color.RED);
            holder.textCreditCard.setTextColor(Color.RED);
            holder.textDebitCard.setTextColor(Color.RED);
            holder.textGiftCard.setTextColor(Color.RED);
            holder.textOther.setTextColor(Color.RED);
            holder.remarks.setTextColor(Color.RED);
            holder.colorCode.setTextColor(Color.RED);
            holder.status.setTextColor(Color.RED);
            holder.textMoneyEarned.setTextColor(Color.RED);
            holder.textPointEarned.setTextColor(Color.RED);
            holder.status.setText(po.getBankStatus());
        } else if (po.getBillType() == 2) {
            holder.no.setTextColor(Color.RED);
            holder.tktNumber.setTextColor(Color.RED);
            holder.date.setTextColor(Color.RED);
            holder.time.setTextColor(Color.RED);
            holder.promoDisc.setTextColor(Color.RED);
            holder.totalByService.setTextColor(Color.RED);
            holder.textCash.setTextColor(Color.RED);
            holder.textCheck.setTextColor(Color.RED);
            holder.textCreditCard.setTextColor(Color.RED);
            holder.textDebitCard.setTextColor(Color.RED);
            holder.textGiftCard.setTextColor(Color.RED);
            holder.textOther.setTextColor(Color.RED);
            holder.remarks.setTextColor(Color.RED);
            holder.textMoneyEarned.setTextColor(Color.RED);
            holder.textPointEarned.setTextColor(Color.RED);
            holder.colorCode.setVisibility(View.INVISIBLE);
        } else if (po.getBillType() == 3) {
            holder.no.setTextColor(Color.BLUE);
            holder.tktNumber.setTextColor(Color.BLUE);
            holder.date.setTextColor(Color.BLUE);
            holder.time.setTextColor(Color.BLUE);
            holder.promoDisc.setTextColor(Color.BLUE);
            holder.totalByService.setTextColor(Color.BLUE);
            holder.textCash.setTextColor(Color.BLUE);
            holder.textCheck.setTextColor(Color.BLUE);
            holder.textCreditCard.setTextColor(Color.BLUE);
            holder.textDebitCard.setTextColor(Color.BLUE);
            holder.textGiftCard.setTextColor(Color.BLUE);
            holder.textOther.setTextColor(Color.BLUE);
            holder.remarks.setTextColor(Color.BLUE);
            holder.textMoneyEarned.setTextColor(Color.BLUE);
            holder.textPointEarned.setTextColor(Color.BLUE);
            holder.colorCode.setVisibility(View.INVISIBLE);
        } else {
            holder.no.setTextColor(Color.BLACK);
            holder.tktNumber.setTextColor(Color.BLACK);
            holder.date.setTextColor(Color.BLACK);
            holder.time.setTextColor(Color.BLACK);
            holder.promoDisc.setTextColor(Color.BLACK);
            holder.totalByService.setTextColor(Color.BLACK);
            holder.textCash.setTextColor(Color.BLACK);
            holder.textCheck.setTextColor(Color.BLACK);
            holder.textCreditCard.setTextColor(Color.BLACK);
            holder.textDebitCard.setTextColor(Color.BLACK);
            holder.textGiftCard.setTextColor(Color.BLACK);
            holder.textOther.setTextColor(Color.BLACK);
            holder.remarks.setTextColor(Color.BLACK);
            holder.textMoneyEarned.setTextColor(Color.BLACK);
            holder.textPointEarned.setTextColor(Color.BLACK);
        }

        return v;
    }

    /**
     * Builds and shows a dialog where the user types a color code for one bill. Send saves it
     * through UpdateCustomerBillDetail and closes the dialog, and Cancel closes it without saving.
     */
    private void showInputDialog(CustomerBillReportDetail po) {

        // inflate the input dialog layout
        View promptView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Add Color Code");
        alertDialogBuilder.setView(promptView);

        final TextView tv_title = (TextView) promptView.findViewById(R.id.textView1);
        tv_title.setText("Enter Color Code:");

        final EditText userInput = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
        userInput.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        userInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Input is capped at 21 characters.
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)});
        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher removes itself while reformatting, because changing the text inside
                // afterTextChanged would call it again and recurse; it is added back afterwards.
                // Reformatting starts only past 10 characters: a 10-character entry stays as
                // typed, and the 11th character triggers it.
                userInput.removeTextChangedListener(this);
                if (s.length() > 10) {
                    AbstractFragment.reformatColorCode(userInput);
                }
                userInput.addTextChangedListener(this);
            }
        });

        final TextView txtError = (TextView) promptView.findViewById(R.id.textViewErrorMessage);
        txtError.setPadding(0, 10, 0, 0);

        // setup a dialog window
        alertDialogBuilder.setIcon(android.R.drawable.ic_input_add)
                .setCancelable(false)
                .setPositiveButton("Send",
                        (dialog, id) -> {
                        })
                .setNegativeButton("Cancel",
                        (dialog, id) -> {
                            // The keyboard is hidden before cancelling, while the fragment is
                            // still reachable.
                            fragment.hideSoftKeyboard(userInput);
                            dialog.cancel();
                        });

        // create an alert dialog
        final AlertDialog alert = alertDialogBuilder.create();
        // The keyboard is forced hidden only when the field already holds text at the time the
        // dialog is created.
        if (userInput.getText().length() > 0)
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Every dismissal, whether from Send, Cancel or elsewhere, hides the keyboard through the
        // fragment.
        alert.setOnDismissListener(dialog -> fragment.hideSoftKeyboard(userInput));
        alert.show();

        // getButton returns the button only after show(), so this must follow alert.show().
        // Replacing the placeholder positive listener on the button bypasses AlertDialog's own
        // handling, so the dialog closes only through the explicit dismiss below.
        Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(view -> {
            // The task reads the text at click time, and it keeps the adapter so it can redraw the
            // rows once the save succeeds.
            new UpdateCustomerBillDetail().setmReference(fragment)
                    .setaReference(this)
                    .setColorCode(userInput.getText().toString())
                    .execute(po);
            alert.dismiss();
        });
    }

    public void setFragment(ReportCustomerDetail fragment) {
        this.fragment = fragment;
    }

    /**
     * Caches a row's child views, looked up once when the row is inflated, so binding does not
     * search the view tree again.
     */
    static class ViewHolder {
        Button btnViewReceipt;
        TextView textMoneyEarned;
        TextView textPointEarned;
        TextView no;
        TextView date;
        TextView time;
        TextView tktNumber;
        TextView promoDisc;
        TextView totalByService;
        TextView textCash;
        TextView textCheck;
        TextView textCreditCard;
        TextView textDebitCard;
        TextView textGiftCard;
        TextView textOther;
        TextView status;
        TextView colorCode;
        TextView remarks;

        private ViewHolder(View v) {
            btnViewReceipt = (Button) v.findViewById(R.id.btnViewReceipt);
            // The button effect is applied once, when the row is created, and not on each bind.
            AbstractDialogFragment.setButtonEffect(btnViewReceipt, R.color.color_dark);
            textMoneyEarned = (TextView) v.findViewById(R.id.textMoneyEarned);
            textPointEarned = (TextView) v.findViewById(R.id.textPointEarned);
            no = (TextView) v.findViewById(R.id.tbRowIndex);
            date = (TextView) v.findViewById(R.id.date);
            time = (TextView) v.findViewById(R.id.time);
            tktNumber = (TextView) v.findViewById(R.id.tktNumber);
            promoDisc = (TextView) v.findViewById(R.id.promoDisc);
            totalByService = (TextView) v.findViewById(R.id.totalByService);
            textCash = (TextView) v.findViewById(R.id.textCash);
            textCheck = (TextView) v.findViewById(R.id.textCheck);
            textCreditCard = (TextView) v.findViewById(R.id.textCreditCard);
            textDebitCard = (TextView) v.findViewById(R.id.textDebitCard);
            textGiftCard = (TextView) v.findViewById(R.id.textGiftCard);
            textOther = (TextView) v.findViewById(R.id.textOther);
            status = (TextView) v.findViewById(R.id.status);
            colorCode = (TextView) v.findViewById(R.id.colorCode);
            remarks = (TextView) v.findViewById(R.id.remarks);
        }
    }

    /**
     * Saves a color code for one bill. The fragment and the adapter are held by weak references,
     * and each callback checks again that the fragment is still present and isSafe before using
     * it. Both setmReference and setaReference must be called before execute, because the
     * callbacks read both fields.
     */
    private static class UpdateCustomerBillDetail extends AsyncTask<CustomerBillReportDetail, Object, CustomerBill> {
        private String colorCode;
        private WeakReference<ReportCustomerDetail> mReference;
        private WeakReference<ReportCustomerBillDetailAdapter> aReference;

        UpdateCustomerBillDetail setaReference(ReportCustomerBillDetailAdapter fragment) {
            aReference = new WeakReference<>(fragment);
            return this;
        }

        UpdateCustomerBillDetail setColorCode(String colorCode) {
            this.colorCode = colorCode;
            return this;
        }

        UpdateCustomerBillDetail setmReference(ReportCustomerDetail fragment) {
            mReference = new WeakReference<>(fragment);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportCustomerDetail fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                // Runs on the UI thread before the worker starts, so the processing indicator
                // shows during the lookup.
                fragment.showProcessing();
            }
        }

        @Override
        protected CustomerBill doInBackground(CustomerBillReportDetail... customerBillData) {
            // The fragment is read again on the worker thread, because it may have gone since
            // onPreExecute.
            ReportCustomerDetail fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                // Only the first argument is used. The bill entity is loaded by the row's bill id.
                // The new code is then written both to the report row held in memory, which the
                // list shows, and to the entity, which updateCustomerBill stores.
                CustomerBill po = fragment.mDatabase.getCustomerBillModel().getCustomerBillById(customerBillData[0].getCustomerBillId());
                customerBillData[0].setColorCode(colorCode);
                po.setColorCodeEntry(colorCode);
                return fragment.mDatabase.getCustomerBillModel().updateCustomerBill(po);
            }
            // A null result means the fragment was no longer usable, and no success message
            // follows.
            return null;
        }

        @Override
        protected void onPostExecute(CustomerBill customerBill) {
            super.onPostExecute(customerBill);
            ReportCustomerDetail fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                // Nothing is done unless both the fragment and the adapter are still reachable.
                ReportCustomerBillDetailAdapter a = aReference.get();
                if (a == null) return;
                if (customerBill != null) {
                    fragment.showMessage("Add Color Code Successfully!");
                    // The list is redrawn so the row shows the color code already written to it in
                    // doInBackground.
                    a.notifyDataSetChanged();
                }
                // sync is cleared and processing hidden whether or not the update returned a bill.
                fragment.sync.set(false);
                fragment.hideProcessing();
            }

        }
    }

    /**
     * Reads one bill by the row's bill id on a worker thread and passes it to the fragment's
     * showCustomerBill. It uses the same weak-reference and isSafe checks as
     * UpdateCustomerBillDetail, so setmReference must be called before execute.
     */
    private static class LoadCustomerBillDetail extends AsyncTask<CustomerBillReportDetail, Object, CustomerBill> {
        private WeakReference<ReportCustomerDetail> mReference;

        LoadCustomerBillDetail setmReference(ReportCustomerDetail fragment) {
            mReference = new WeakReference<>(fragment);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReportCustomerDetail fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected CustomerBill doInBackground(CustomerBillReportDetail... customerBillData) {
            ReportCustomerDetail fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                // Only the first argument's bill id is used.
                return fragment.mDatabase.getCustomerBillModel().getCustomerBillById(customerBillData[0].getCustomerBillId());
            }
            return null;
        }

        @Override
        protected void onPostExecute(CustomerBill customerBillData) {
            super.onPostExecute(customerBillData);
            ReportCustomerDetail fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                if (customerBillData != null) {
                    fragment.showCustomerBill(customerBillData);
                }
                // sync is cleared and processing hidden even when no bill was found.
                fragment.sync.set(false);
                fragment.hideProcessing();
            }

        }
    }
}
