/*
 * Lists a customer's bills as table rows, striping each row and colouring its text by bank status
 * and bill type. When a check-in dialog has been set, each row's receipt button starts a
 * background task. The task loads the full bill by id from the dialog's database and hands it back
 * to the dialog to display. The task holds the dialog weakly and skips each step when the dialog
 * is gone or isSafe reports false. setCheckinDialogNew has to be called before rows are bound for
 * their buttons to get a listener.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.CustomerBillReportDetail;
import com.telrolio.app.presenter.CustomerCheckinDialogNew;
import com.telrolio.app.presenter.CustomerPresenter;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class CustomerHistoryAdapterNew extends BaseAdapter {
    private List<CustomerBillReportDetail> list;
    private LayoutInflater inflater;
    private CustomerPresenter fragment;
    /**
     * Dialog that receives loaded bills; while it is null, bound rows get no click listener on the
     * receipt button.
     */
    private CustomerCheckinDialogNew checkinDialogNew;

    public CustomerHistoryAdapterNew(Context context, List<CustomerBillReportDetail> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }



    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CustomerBillReportDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the customer bill id, the same id the receipt task uses to load the bill.
        return getItem(position).getCustomerBillId();
    }

    public void setFragment(CustomerPresenter fragment) {
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated for every call, with the parent used for layout params but not
        // attached; the holder is stored as the tag but not read back here.
        convertView = inflater.inflate(R.layout.customer_history_adapter_new, parent, false);
        ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);
        final CustomerBillReportDetail item = getItem(position);

        // The listener captures the item for this position; a dialog set later affects only rows
        // bound afterwards.
        if (checkinDialogNew != null) {
            viewHolder.btnViewReceipt.setOnClickListener(v ->  {
                new LoadCustomerBillDetail2().setmReference(checkinDialogNew).execute(item);
            });
        }

        // Even positions use the event background and odd positions the odd one, so stripes start
        // from row 0.
        if (position % 2 == 0) ((View) viewHolder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        else ((View) viewHolder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);

        // Bill types above 1 hide the receipt button; lower types show it.
        if (item.getBillType() > 1) {
            viewHolder.btnViewReceipt.setVisibility(View.GONE);
        } else {
            viewHolder.btnViewReceipt.setVisibility(View.VISIBLE);
        }
        viewHolder.no.setText(item.getIndex() == null ? "" : item.getIndex().toString());
        viewHolder.time.setText(DateUtil.formatDate(item.getTransDate(), "hh:mm a"));
        viewHolder.date.setText(DateUtil.formatDate(item.getTransDate(), "MM/dd/yyyy"));
        viewHolder.tktNumber.setText(FormatUtils.formatBillNo(item.getBillNo()));
        // Only the first row's subtotal uses dfReport; every other row uses df2.
        viewHolder.totalByService.setText(position == 0 ? FormatUtils.dfReport.format(item.getSubTotal()): FormatUtils.df2.format(item.getSubTotal()));
        viewHolder.remarks.setText(item.getRemarks());

        // A non-empty bank status turns the whole row red whatever the bill type, and this call
        // needs getBankStatus to be non-null. Otherwise type 2 is red, type 3 is blue and any
        // other type is black.
        if (!item.getBankStatus().isEmpty()) {
            viewHolder.no.setTextColor(Color.RED);
            viewHolder.time.setTextColor(Color.RED);
            viewHolder.date.setTextColor(Color.RED);
            viewHolder.tktNumber.setTextColor(Color.RED);
            viewHolder.totalByService.setTextColor(Color.RED);
            viewHolder.remarks.setTextColor(Color.RED);
        } else {
            if (item.getBillType() == 2) {
                viewHolder.no.setTextColor(Color.RED);
                viewHolder.tktNumber.setTextColor(Color.RED);
                viewHolder.date.setTextColor(Color.RED);
                viewHolder.time.setTextColor(Color.RED);
                viewHolder.totalByService.setTextColor(Color.RED);
                viewHolder.remarks.setTextColor(Color.RED);
            } else if (item.getBillType() == 3) {
                viewHolder.no.setTextColor(Color.BLUE);
                viewHolder.tktNumber.setTextColor(Color.BLUE);
                viewHolder.date.setTextColor(Color.BLUE);
                viewHolder.time.setTextColor(Color.BLUE);
                viewHolder.totalByService.setTextColor(Color.BLUE);
                viewHolder.remarks.setTextColor(Color.BLUE);
            } else {
                viewHolder.no.setTextColor(Color.BLACK);
                viewHolder.tktNumber.setTextColor(Color.BLACK);
                viewHolder.date.setTextColor(Color.BLACK);
                viewHolder.time.setTextColor(Color.BLACK);
                viewHolder.totalByService.setTextColor(Color.BLACK);
                viewHolder.remarks.setTextColor(Color.BLACK);
            }
        }

        return convertView;
    }

    public CustomerCheckinDialogNew getCheckinDialogNew() {
        return checkinDialogNew;
    }

    public void setCheckinDialogNew(CustomerCheckinDialogNew checkinDialogNew) {
        this.checkinDialogNew = checkinDialogNew;
    }

    /**
     * Loads one bill off the UI thread and reports it to the check-in dialog, which shows a
     * processing state while it waits.
     */
    private static class LoadCustomerBillDetail2 extends AsyncTask<CustomerBillReportDetail, Object, CustomerBill> {
        private WeakReference<CustomerCheckinDialogNew> mReference;

        /**
         * Has to be called before execute, because each callback reads mReference without a null
         * check; it returns the task so the call can be chained.
         */
        LoadCustomerBillDetail2 setmReference(CustomerCheckinDialogNew pFragment) {
            this.mReference = new WeakReference<>(pFragment);
            return LoadCustomerBillDetail2.this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CustomerCheckinDialogNew activity = mReference.get();
            if (activity != null && activity.isSafe())
                activity.showProcessing();
        }

        @Override
        protected CustomerBill doInBackground(CustomerBillReportDetail... params) {
            CustomerCheckinDialogNew activity = mReference.get();
            if (activity != null && activity.isSafe()) {
                // Looks up the bill by the id of the first parameter only; it returns null when
                // the dialog is gone.
                return activity.mDatabase.getCustomerBillModel().getCustomerBillById(params[0].getCustomerBillId());
            } else return null;
        }

        @Override
        protected void onPostExecute(CustomerBill customerBill) {
            super.onPostExecute(customerBill);
            CustomerCheckinDialogNew activity = mReference.get();
            if (activity != null && activity.isSafe()) {
                // A null bill shows nothing, but while the dialog is still available its sync flag
                // is cleared and processing is hidden in either case.
                if (customerBill != null) activity.showCustomerBill(customerBill);
                activity.sync.set(false);
                activity.hideProcessing();
            }

        }
    }

    static class ViewHolder {
        TextView no, date, time, tktNumber, totalByService, remarks;
        Button btnViewReceipt;

        private ViewHolder(View v) {
            no = (TextView) v.findViewById(R.id.tbRowIndex);
            date = (TextView) v.findViewById(R.id.date);
            time = (TextView) v.findViewById(R.id.time);
            tktNumber = (TextView) v.findViewById(R.id.tktNumber);
            totalByService = (TextView) v.findViewById(R.id.totalByService);
            remarks = (TextView) v.findViewById(R.id.remarks);
            btnViewReceipt = (Button) v.findViewById(R.id.btnViewReceipt);
            // Gives the receipt button its press effect using color_dark.
            AbstractDialogFragment.setButtonEffect(btnViewReceipt, R.color.color_dark);
        }
    }
}
