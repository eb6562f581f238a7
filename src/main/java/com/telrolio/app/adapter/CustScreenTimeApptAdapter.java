/*
 * Backs a list of appointment time slots: each TimeUnit becomes a tappable label in 12-hour form,
 * and slots whose raw time appears in the excluded list are drawn busy and disabled. Tapping a
 * free slot opens a confirmation dialog, and accepting passes the raw time to the
 * CustomerPresenter and closes both that dialog and the outer one from setDialog. The excluded
 * list must be set before any row is drawn, since getView checks it without a null test. The
 * presenter and outer dialog may stay null.
 */
package com.telrolio.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.TimeUnit;
import com.telrolio.app.presenter.CustomerPresenter;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;

import java.util.Date;
import java.util.List;

public class CustScreenTimeApptAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<TimeUnit> lstTime;
    private List<String> lstExcludedTime;

    /**
     * Holds only the most recently opened confirmation dialog; each tap replaces it, and
     * dissmissDialog acts on this one.
     */
    private AlertDialog confirmCancelDialog;
    /**
     * Outer dialog hosting the time list, closed together with the confirmation when a time is
     * accepted.
     */
    private AlertDialog mDialog;

    public void setCustomerPresenter(CustomerPresenter customerPresenter) {
        this.customerPresenter = customerPresenter;
    }

    private CustomerPresenter customerPresenter;

    public void setDialog(AlertDialog dialog) {
        mDialog = dialog;
    }

    /**
     * Kept by reference; entries are compared as exact strings against TimeUnit.getTime().
     */
    public void setLstExcludedTime(List<String> lst) {
        this.lstExcludedTime = lst;
    }

    public CustScreenTimeApptAdapter(Context context, List<TimeUnit> lst) {
        this.mContext = context;
        this.lstTime = lst;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return lstTime.size();
    }

    @Override
    public TimeUnit getItem(int position) {
        return lstTime.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on each call; the recycled view passed in is not used.
        View v = inflater.inflate(R.layout.adapter_time_for_customer, null);
        final TimeUnit time = getItem(position);
        TextView btn = (TextView) v.findViewById(R.id.tvTime);
        AbstractFragment.setButtonEffect(btn);
        // Only a time that passes the 24-hour check is relabeled, e.g. "14:30" parsed as HH:mm
        // shows as "2:30"; otherwise the label keeps the text from the layout.
        if (DateUtil.validate24Hours(time.getTime())) {
            Date d = DateUtil.formatStringToDate(time.getTime(), "HH:mm");
            btn.setText(DateUtil.convertDatetoStringByPattern("h:mm", d));
        }
        btn.setOnClickListener(v1 -> {

            // Stays empty for a time that fails the 24-hour check, so the dialog then shows no
            // question; a valid "14:30" gives "Are you sure to select '2:30 PM' for appointment ?"
            // in an English locale.
            String message = "";
            if (DateUtil.validate24Hours(time.getTime())) {
                message = "Are you sure to select '" +
                        DateUtil.convertDatetoStringByPattern("h:mm a", DateUtil.formatStringToDate(time.getTime(),
                                "HH:mm"))
                        + "' for appointment ?";
            }

            View dialogView = LayoutInflater.from(mContext).inflate(R.layout.cust_present_confirm_dialog, null);
            confirmCancelDialog = new AlertDialog.Builder(mContext).create();
            confirmCancelDialog.setView(dialogView);
            confirmCancelDialog.setCanceledOnTouchOutside(false);
            confirmCancelDialog
                    .getWindow()
                    .setType(WindowPresenter.winType);
            TextView message1 = (TextView) dialogView.findViewById(R.id.txtTitle);
            message1.setText("Confirm");
            TextView message2 = (TextView) dialogView.findViewById(R.id.message);
            message2.setText(message);
            Button btnYes = (Button) dialogView.findViewById(R.id.btnYes);
            btnYes.setOnClickListener(v12 -> {
                // The presenter receives the raw HH:mm string, not the displayed label.
                String s = time.getTime();
                if (customerPresenter != null) {
                    customerPresenter.displayTimeAppt(s);
                }
                confirmCancelDialog.dismiss();
                if(mDialog!=null){
                    mDialog.dismiss();
                }
                if(customerPresenter!=null){
                    customerPresenter.resetDelayTimeAsyncTask();
                }
            });

            Button btnNo = (Button) dialogView.findViewById(R.id.btnNo);
            // Declining closes only the confirmation; the outer dialog stays open for another
            // pick.
            btnNo.setOnClickListener(v13 -> {
                confirmCancelDialog.dismiss();
                if(customerPresenter!=null){
                    customerPresenter.resetDelayTimeAsyncTask();
                }
            });
            confirmCancelDialog.show();
            // The size is applied once the dialog is showing: 300 by 140 dp, converted to pixels
            // for this context.
            confirmCancelDialog.getWindow().setLayout(ConfigUtil.convertDpToPixel(mContext, 300), ConfigUtil.convertDpToPixel(mContext, 140));
            if(customerPresenter!=null){
                customerPresenter.resetDelayTimeAsyncTask();
            }
        });
        // This is an exact string match on the raw time. A disabled label ignores taps, so busy
        // slots never open the dialog.
        if (lstExcludedTime.contains(time.getTime())) {
            btn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.busy_time_appt_button_for_second_screen));
            btn.setEnabled(false);
        }
        return v;
    }

    /**
     * Closes the latest confirmation dialog if it is still showing; does nothing when none was
     * opened or it is already closed.
     */
    public void dissmissDialog() {
        if (confirmCancelDialog != null && confirmCancelDialog.isShowing())
            confirmCancelDialog.dismiss();
    }

}
