/*
 * Binds customer bill report rows to a table-style list, one row per entry, showing the amounts,
 * dates and payment breakdown. getView reuses recycled rows through ViewHolder, then stripes,
 * sizes and colors each row from its position, bill type and bank status. Tapping a row's receipt
 * button starts LoadCustomerBillDetail, which loads the full bill from the fragment's database off
 * the UI thread and passes it back to the fragment given to setFragment. If setFragment was never
 * called, the task finds no fragment and each of its steps does nothing.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.guestlist.FragmentCustomerHistory;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.CustomerBillReportDetail;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ReportCustomerHistoryAdapter extends BaseAdapter {
    /**
     * Backing rows in display order; the list is stored as passed in, so the adapter shows its
     * current contents whenever the view is refreshed.
     */
    private List<CustomerBillReportDetail> list;
    private LayoutInflater inflater;

    /**
     * Receives receipt results; it stays null until setFragment is called, and the task then holds
     * it only through a weak reference.
     */
    private FragmentCustomerHistory fragment;

    public ReportCustomerHistoryAdapter(Context context, List<CustomerBillReportDetail> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public CustomerBillReportDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the customer bill id, so two rows for the same bill get the same id.
        return getItem(position).getCustomerBillId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_report_customer_bill_detail, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        CustomerBillReportDetail detail = getItem(position);

        // The listener is set on every bind because a recycled row would otherwise open the bill
        // of the row it last showed. A new task is built for each tap because an AsyncTask
        // instance can be executed only once.
        mViewHolder.btnViewReceipt.setOnClickListener(view -> new LoadCustomerBillDetail().setmReference(this.fragment).execute(detail));

        // Even positions (0, 2, ...) use the event drawable with the receipt button at the start;
        // odd positions use the odd drawable with the button at the end.
        if (position % 2 == 0) {
            ((View) mViewHolder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
            ((LinearLayout) mViewHolder.btnViewReceipt.getParent()).setGravity(Gravity.START);
        } else {
            ((View) mViewHolder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
            ((LinearLayout) mViewHolder.btnViewReceipt.getParent()).setGravity(Gravity.END);
        }

        // Bill types above 1 get a 30-pixel row with no receipt button, and all other types get a
        // 50-pixel row with the button; for example, type 3 gives a hidden button and height 30.
        if (detail.getBillType() > 1) {
            mViewHolder.btnViewReceipt.setVisibility(View.GONE);
            ((LinearLayout) mViewHolder.no.getParent()).getLayoutParams().height = 30;
        } else {
            mViewHolder.btnViewReceipt.setVisibility(View.VISIBLE);
            ((LinearLayout) mViewHolder.no.getParent()).getLayoutParams().height = 50;
        }

        // This check comes after the type check so that an empty bill number hides the button even
        // on a 50-pixel row, for example a type 1 bill with no number.
        if (TextUtils.isEmpty(detail.getBillNo())) {
            mViewHolder.btnViewReceipt.setVisibility(View.GONE);
        }

        // A null index leaves the number cell blank instead of printing null.
        mViewHolder.no.setText(detail.getIndex() == null ? "" : detail.getIndex().toString());
        mViewHolder.time.setText(DateUtil.formatDate(detail.getTransDate(), "hh:mm a"));
        mViewHolder.date.setText(DateUtil.formatDate(detail.getTransDate(), "MM/dd/yyyy"));
        mViewHolder.tktNumber.setText(FormatUtils.formatBillNo(detail.getBillNo()));
        // Promotion and discount share one column, so 2.5 and 1.0 show as 3.5. Position 0 is
        // formatted with dfReport and every other position with df2, and the amounts below use the
        // same choice.
        mViewHolder.promoDisc.setText((position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(detail.getPromotion() + detail.getDiscount()));
        mViewHolder.totalByService.setText((position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(detail.getSubTotal()));

        mViewHolder.textCash.setText((position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(detail.getCash()));
        mViewHolder.textCheck.setText((position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(detail.getCheck()));
        mViewHolder.textCreditCard.setText((position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(detail.getCardPayment()));
        mViewHolder.textDebitCard.setText((position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(detail.getRedeemedAmt()));
        mViewHolder.textGiftCard.setText((position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(detail.getGiftcard()));
        mViewHolder.textOther.setText((position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(detail.getOthers()));

        // The color code is formatted only when it is non-empty; a null or empty code shows a
        // blank cell.
        mViewHolder.colorCode.setText(!TextUtils.isEmpty(detail.getColorCode()) ? FormatUtils.formatColorCode(detail.getColorCode()) : "");
        mViewHolder.remarks.setText(detail.getRemarks());
        // Points always use df0, on the first row as well.
        mViewHolder.textPointEarned.setText(FormatUtils.df0.format(detail.getPointEarned()));
        mViewHolder.textMoneyEarned.setText((position == 0 ? FormatUtils.dfReport : FormatUtils.df2).format(detail.getMoneyEarned()));

        // Bank status takes precedence over bill type. getBankStatus() must not return null, as
        // isEmpty is called on it directly. The status text is cleared first and only a bank
        // status sets it again, and each branch sets the colors of the other text fields, so a
        // recycled row never keeps the previous row's status or colors.
        mViewHolder.status.setText("");
        if (!detail.getBankStatus().isEmpty()) {
            mViewHolder.no.setTextColor(Color.RED);
            mViewHolder.time.setTextColor(Color.RED);
            mViewHolder.date.setTextColor(Color.RED);
            mViewHolder.tktNumber.setTextColor(Color.RED);
            mViewHolder.promoDisc.setTextColor(Color.RED);
            mViewHolder.totalByService.setTextColor(Color.RED);
            mViewHolder.textCash.setTextColor(Color.RED);
            mViewHolder.textCheck.setTextColor(Color.RED);
            mViewHolder.textCreditCard.setTextColor(Color.RED);
            mViewHolder.textDebitCard.setTextColor(Color.RED);
            mViewHolder.textGiftCard.setTextColor(Color.RED);
            mViewHolder.textOther.setTextColor(Color.RED);
            mViewHolder.colorCode.setTextColor(Color.RED);
            mViewHolder.remarks.setTextColor(Color.RED);
            mViewHolder.status.setTextColor(Color.RED);
            mViewHolder.status.setText(detail.getBankStatus());
        } else if (detail.getBillType() == 2) {
            mViewHolder.no.setTextColor(Color.RED);
            mViewHolder.tktNumber.setTextColor(Color.RED);
            mViewHolder.date.setTextColor(Color.RED);
            mViewHolder.time.setTextColor(Color.RED);
            mViewHolder.promoDisc.setTextColor(Color.RED);
            mViewHolder.totalByService.setTextColor(Color.RED);
            mViewHolder.textCash.setTextColor(Color.RED);
            mViewHolder.textCheck.setTextColor(Color.RED);
            mViewHolder.textCreditCard.setTextColor(Color.RED);
            mViewHolder.textDebitCard.setTextColor(Color.RED);
            mViewHolder.textGiftCard.setTextColor(Color.RED);
            mViewHolder.textOther.setTextColor(Color.RED);
            mViewHolder.colorCode.setTextColor(Color.RED);
            mViewHolder.remarks.setTextColor(Color.RED);
        } else if (detail.getBillType() == 3) {
            mViewHolder.no.setTextColor(Color.BLUE);
            mViewHolder.tktNumber.setTextColor(Color.BLUE);
            mViewHolder.date.setTextColor(Color.BLUE);
            mViewHolder.time.setTextColor(Color.BLUE);
            mViewHolder.promoDisc.setTextColor(Color.BLUE);
            mViewHolder.totalByService.setTextColor(Color.BLUE);
            mViewHolder.textCash.setTextColor(Color.BLUE);
            mViewHolder.textCheck.setTextColor(Color.BLUE);
            mViewHolder.textCreditCard.setTextColor(Color.BLUE);
            mViewHolder.textDebitCard.setTextColor(Color.BLUE);
            mViewHolder.textGiftCard.setTextColor(Color.BLUE);
            mViewHolder.textOther.setTextColor(Color.BLUE);
            mViewHolder.colorCode.setTextColor(Color.BLUE);
            mViewHolder.remarks.setTextColor(Color.BLUE);
        } else {
            mViewHolder.no.setTextColor(Color.BLACK);
            mViewHolder.tktNumber.setTextColor(Color.BLACK);
            mViewHolder.date.setTextColor(Color.BLACK);
            mViewHolder.time.setTextColor(Color.BLACK);
            mViewHolder.promoDisc.setTextColor(Color.BLACK);
            mViewHolder.totalByService.setTextColor(Color.BLACK);
            mViewHolder.textCash.setTextColor(Color.BLACK);
            mViewHolder.textCheck.setTextColor(Color.BLACK);
            mViewHolder.textCreditCard.setTextColor(Color.BLACK);
            mViewHolder.textDebitCard.setTextColor(Color.BLACK);
            mViewHolder.textGiftCard.setTextColor(Color.BLACK);
            mViewHolder.textOther.setTextColor(Color.BLACK);
            mViewHolder.colorCode.setTextColor(Color.BLACK);
            mViewHolder.remarks.setTextColor(Color.BLACK);
        }

        return convertView;
    }

    /**
     * Must be called before a receipt tap can show anything.
     */
    public void setFragment(FragmentCustomerHistory fragment) {
        this.fragment = fragment;
    }

    /**
     * Caches a row's views so that findViewById runs once per inflated row rather than on every
     * bind; the holder is stored as the row's tag.
     */
    static class ViewHolder {
        TextView no;
        TextView date;
        TextView time;
        TextView tktNumber;
        TextView promoDisc;
        TextView totalByService;
        Button btnViewReceipt;

        TextView textCash;
        TextView textCheck;
        TextView textCreditCard;
        TextView textDebitCard;
        TextView textGiftCard;
        TextView textOther;
        TextView status;

        TextView colorCode;
        TextView remarks;

        TextView textPointEarned;
        TextView textMoneyEarned;

        private ViewHolder(View mView) {
            btnViewReceipt = mView.findViewById(R.id.btnViewReceipt);
            // The button effect is applied once here, because the holder lives as long as its row.
            AbstractDialogFragment.setButtonEffect(btnViewReceipt, R.color.color_dark);

            textMoneyEarned = mView.findViewById(R.id.textMoneyEarned);
            textPointEarned = mView.findViewById(R.id.textPointEarned);
            no = mView.findViewById(R.id.tbRowIndex);
            date = mView.findViewById(R.id.date);
            time = mView.findViewById(R.id.time);
            tktNumber = mView.findViewById(R.id.tktNumber);
            promoDisc = mView.findViewById(R.id.promoDisc);
            totalByService = mView.findViewById(R.id.totalByService);
            textCash = mView.findViewById(R.id.textCash);
            textCheck = mView.findViewById(R.id.textCheck);
            textCreditCard = mView.findViewById(R.id.textCreditCard);
            textDebitCard = mView.findViewById(R.id.textDebitCard);
            textGiftCard = mView.findViewById(R.id.textGiftCard);
            textOther = mView.findViewById(R.id.textOther);
            status = mView.findViewById(R.id.status);
            colorCode = mView.findViewById(R.id.colorCode);
            remarks = mView.findViewById(R.id.remarks);
        }
    }

    /**
     * Static, with only a weak reference to the fragment, so a running load does not keep a closed
     * fragment in memory. Each phase re-reads the reference and checks isSafe before it touches
     * the fragment.
     */
    private static class LoadCustomerBillDetail extends AsyncTask<CustomerBillReportDetail, Object, CustomerBill> {
        private WeakReference<FragmentCustomerHistory> mReference;

        /**
         * Must be called before execute, because onPreExecute reads mReference without a null
         * check; it returns this so the call can be chained.
         */
        LoadCustomerBillDetail setmReference(FragmentCustomerHistory fragment) {
            this.mReference = new WeakReference<>(fragment);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentCustomerHistory fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected CustomerBill doInBackground(CustomerBillReportDetail... items) {
            FragmentCustomerHistory fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                // Runs on a background thread and reads only the first argument's bill id.
                return fragment.mDatabase.getCustomerBillModel().getCustomerBillById(items[0].getCustomerBillId());
            }
            return null;
        }

        @Override
        protected void onPostExecute(CustomerBill mCustomerBill) {
            super.onPostExecute(mCustomerBill);
            FragmentCustomerHistory fragment = mReference.get();
            if (fragment != null && fragment.isSafe()) {
                // A missing bill skips the display, but the sync flag is still cleared and the
                // processing indicator is still hidden, so the screen is not left busy.
                if (mCustomerBill != null) fragment.showCustomerBill(mCustomerBill);
                fragment.sync.set(false);
                fragment.hideProcessing();
            }
        }
    }

}
