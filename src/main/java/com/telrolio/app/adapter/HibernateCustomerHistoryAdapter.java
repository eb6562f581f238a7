/*
 * Lists a customer's bill history rows, with a button on each row that loads and shows the full
 * bill. It has two modes, chosen by whether a CustomerCheckinDialog has been set. In dialog mode
 * it uses the check-in layout and loads the bill through LoadCustomerBillDetail2 into the dialog.
 * Otherwise it uses the hibernation layout and loads through LoadCustomerBillDetail into the
 * CustomerPresenterNew given by setFragment. Each loader shows a processing state first, then
 * reads the bill by id from the owner's database in the background, shows it when found, and hides
 * the processing state.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.CustomerBillReportDetail;
import com.telrolio.app.presenter.CustomerCheckinDialog;
import com.telrolio.app.presenter.CustomerPresenterNew;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class HibernateCustomerHistoryAdapter extends BaseAdapter {
    private List<CustomerBillReportDetail> list;
    private CustomerPresenterNew fragment;
    private LayoutInflater inflater;
    private CustomerCheckinDialog checkinDialog;

    public HibernateCustomerHistoryAdapter(Context context, List<CustomerBillReportDetail> list) {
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

    /**
     * The row id is the customer bill id, not the position.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getCustomerBillId();
    }

    public void setFragment(CustomerPresenterNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // The layout is fixed when a row view is first inflated, and recycled views keep it.
            // setCheckinDialog therefore has to be called before the first rows are built, or old
            // rows keep the other layout.
            if(checkinDialog != null) {
                convertView = inflater.inflate(R.layout.customer_checkin_adapter_customer_history, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.hibernation_adapter_customer_history, parent, false);
            }

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CustomerBillReportDetail item = this.getItem(position);

        // The listener is set again on every bind so that a recycled row's button loads this row's
        // item rather than the item it held before.
        if(checkinDialog != null) {
            holder.btnViewReceipt.setOnClickListener(v -> {
                // setmReference must be chained before execute, because onPreExecute reads the
                // weak reference it sets.
                new LoadCustomerBillDetail2().setmReference(checkinDialog).execute(item);
            });
        } else {
            holder.btnViewReceipt.setOnClickListener(new BtnViewReceiptOnClickListener(item, this));
        }

        // Rows alternate styles: even positions use the service_table_row_event background with
        // the button at the start, and odd positions use service_table_row_odd with the button at
        // the end.
        if (position % 2 == 0) {
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
            ((LinearLayout) holder.btnViewReceipt.getParent()).setGravity(Gravity.START);
        } else {
            ((View) holder.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
            ((LinearLayout) holder.btnViewReceipt.getParent()).setGravity(Gravity.END);
        }

        // Bill types above 1 hide the receipt button and shrink the row to 40 px. Other types show
        // the button at 50 px. Both branches set the height so a recycled row never keeps the
        // other value.
        if(item.getBillType() > 1) {
            holder.btnViewReceipt.setVisibility(View.GONE);
            ((LinearLayout)holder.no.getParent()).getLayoutParams().height = 40;
        } else {
            holder.btnViewReceipt.setVisibility(View.VISIBLE);
            ((LinearLayout)holder.no.getParent()).getLayoutParams().height = 50;
        }

        // A null index shows an empty cell instead of the text "null".
        holder.no.setText(item.getIndex() == null ? "" : item.getIndex().toString());
        // The same transaction date fills two cells: a 12-hour time with AM/PM, and the
        // month/day/year date.
        holder.time.setText(DateUtil.formatDate(item.getTransDate(),"hh:mm a"));
        holder.date.setText(DateUtil.formatDate(item.getTransDate(),"MM/dd/yyyy"));
        holder.tktNumber.setText(FormatUtils.formatBillNo(item.getBillNo()));
        // Only the first row's subtotal uses the dfReport format; every other row uses df2.
        holder.totalByService.setText(
                (position == 0) ? FormatUtils.dfReport.format(item.getSubTotal()) : FormatUtils.df2.format(item.getSubTotal())
        );
        holder.remarks.setText(item.getRemarks());

        // A non-empty bank status turns every cell red whatever the bill type. Otherwise type 2 is
        // red, type 3 is blue and all other types are black. Every branch sets all six cells so a
        // recycled row never keeps an earlier row's color.
        if(!item.getBankStatus().isEmpty()) {
            holder.no.setTextColor(Color.RED);
            holder.time.setTextColor(Color.RED);
            holder.date.setTextColor(Color.RED);
            holder.tktNumber.setTextColor(Color.RED);
            holder.totalByService.setTextColor(Color.RED);
            holder.remarks.setTextColor(Color.RED);
        } else {
            if(item.getBillType() == 2) {
                holder.no.setTextColor(Color.RED);
                holder.tktNumber.setTextColor(Color.RED);
                holder.date.setTextColor(Color.RED);
                holder.time.setTextColor(Color.RED);
                holder.totalByService.setTextColor(Color.RED);
                holder.remarks.setTextColor(Color.RED);
            } else if(item.getBillType() == 3) {
                holder.no.setTextColor(Color.BLUE);
                holder.tktNumber.setTextColor(Color.BLUE);
                holder.date.setTextColor(Color.BLUE);
                holder.time.setTextColor(Color.BLUE);
                holder.totalByService.setTextColor(Color.BLUE);
                holder.remarks.setTextColor(Color.BLUE);
            } else {
                holder.no.setTextColor(Color.BLACK);
                holder.tktNumber.setTextColor(Color.BLACK);
                holder.date.setTextColor(Color.BLACK);
                holder.time.setTextColor(Color.BLACK);
                holder.totalByService.setTextColor(Color.BLACK);
                holder.remarks.setTextColor(Color.BLACK);
            }
        }

        return convertView;
    }

    static class ViewHolder {
        TextView no, time, date, tktNumber, totalByService, remarks;
        Button btnViewReceipt;

        private ViewHolder(View rowView) {
            no = (TextView) rowView.findViewById(R.id.tbRowIndex);
            date = (TextView) rowView.findViewById(R.id.date);
            time = (TextView) rowView.findViewById(R.id.time);
            tktNumber = (TextView) rowView.findViewById(R.id.tktNumber);
            totalByService = (TextView) rowView.findViewById(R.id.totalByService);
            remarks = (TextView) rowView.findViewById(R.id.remarks);

            btnViewReceipt = (Button) rowView.findViewById(R.id.btnViewReceipt);
            // The teal button effect is applied once per inflated row, not on each bind.
            AbstractDialogFragment.setButtonEffect(btnViewReceipt, R.color.color_teal);
        }
    }

    /**
     * Captures the row item and the adapter at bind time so a click loads the bill for that row in
     * fragment mode.
     */
    private static class BtnViewReceiptOnClickListener implements View.OnClickListener {
        private CustomerBillReportDetail item;
        private HibernateCustomerHistoryAdapter hCustomerHistoryAdapter;

        BtnViewReceiptOnClickListener(CustomerBillReportDetail item, HibernateCustomerHistoryAdapter hCustomerHistoryAdapter) {
            this.item = item;
            this.hCustomerHistoryAdapter = hCustomerHistoryAdapter;
        }

        @Override
        public void onClick(View v) {
            new LoadCustomerBillDetail(hCustomerHistoryAdapter).execute(item);
        }
    }

    /**
     * Holds the adapter only weakly, so a pending load does not keep it alive. Each stage stops
     * early if the adapter has been collected. The adapter's fragment must already be set, since
     * every stage reaches through it.
     */
    private static class LoadCustomerBillDetail extends AsyncTask<CustomerBillReportDetail, Object, CustomerBill> {
        private WeakReference<HibernateCustomerHistoryAdapter> reference;

        LoadCustomerBillDetail(HibernateCustomerHistoryAdapter adapter) {
            reference = new WeakReference<>(adapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (reference.get() != null) {
                reference.get().fragment.showProcessing();
            }
        }

        @Override
        protected CustomerBill doInBackground(CustomerBillReportDetail... r) {
            HibernateCustomerHistoryAdapter adapter = reference.get();
            if (adapter == null) {
                return null;
            }
            Long customerBillId = r[0].getCustomerBillId();
            // Runs on the background thread, so the database lookup stays off the UI thread.
            return adapter.fragment.mDatabase.getCustomerBillModel().getCustomerBillById(customerBillId);
        }

        @Override
        protected void onPostExecute(CustomerBill obj) {
            // If the adapter is gone, the method returns before hideProcessing, so nothing is left
            // to update.
            HibernateCustomerHistoryAdapter adapter = reference.get();
            if (adapter == null) {
                return;
            }

            super.onPostExecute(obj);
            if (obj != null) {
                adapter.fragment.showCustomerBill(obj);
            }

            // The processing state is hidden even when no bill was found.
            adapter.fragment.hideProcessing();
        }
    }

    /**
     * Dialog-mode loader. At every stage it checks both that the dialog is still referenced and
     * that isSafe returns true, and it skips its work when either check fails.
     */
    private static class LoadCustomerBillDetail2 extends AsyncTask<CustomerBillReportDetail, Object, CustomerBill> {
        private WeakReference<CustomerCheckinDialog> mReference;
        LoadCustomerBillDetail2 setmReference(CustomerCheckinDialog context) {
            mReference = new WeakReference<>(context);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            CustomerCheckinDialog dialog = mReference.get();
            if (dialog != null && dialog.isSafe()) {
                dialog.showProcessing();
            }
        }

        @Override
        protected CustomerBill doInBackground(CustomerBillReportDetail... r) {
            CustomerCheckinDialog dialog = mReference.get();
            if (dialog == null || !dialog.isSafe()) {
                return null;
            }

            Long customerBillId = r[0].getCustomerBillId();
            return dialog.mDatabase.getCustomerBillModel().getCustomerBillById(customerBillId);
        }

        @Override
        protected void onPostExecute(CustomerBill obj) {
            super.onPostExecute(obj);
            CustomerCheckinDialog dialog = mReference.get();
            if (dialog != null && dialog.isSafe()) {
                if (obj != null) {
                    dialog.showCustomerBill(obj);
                }
                // The dialog's sync flag is cleared and processing is hidden only while the dialog
                // is still safe to update.
                dialog.sync.set(false);
                dialog.hideProcessing();
            }
        }
    }

    /**
     * @return the checkinDialog
     */
    public CustomerCheckinDialog getCheckinDialog() {
        return checkinDialog;
    }

    /**
     * @param checkinDialog the checkinDialog to set
     */
    public void setCheckinDialog(CustomerCheckinDialog checkinDialog) {
        // A non-null dialog switches new rows to check-in mode, as described at getView.
        this.checkinDialog = checkinDialog;
    }
}
