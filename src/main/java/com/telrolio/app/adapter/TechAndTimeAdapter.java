/*
 * Shows a list of techs as nickname buttons for booking by date: tapping one asks for
 * confirmation, then hands the tech to the booking fragment and closes the enclosing dialog. The
 * fragment, the dialog and the list of existing orders are set through setters after construction,
 * and getView reads them each time it renders a row. A tech whose nickname matches the tech on any
 * order in that list is drawn as busy and disabled.
 */
package com.telrolio.app.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.appt.FragmentBookingByDate;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Tech;

import java.util.List;

class TechAndTimeAdapter extends BaseAdapter {
    private Context mContext;
    private Dialog mDialog;
    private LayoutInflater inflater;
    private List<Tech> techList;
    private List<Order> orderList;
    private FragmentBookingByDate fragmentBookingByDate;

    public TechAndTimeAdapter(Context c, List<Tech> list) {
        mContext = c;
        techList = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return techList.size();
    }

    @Override
    public Tech getItem(int arg0) {
        return techList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so each row gets
        // fresh listeners and its default background and enabled state.
        convertView = inflater.inflate(R.layout.adapter_tech_and_time, null);
        final Tech temp = getItem(position);

        TextView tvTechNick = (TextView) convertView.findViewById(R.id.tvTechNick);
        AbstractFragment.setButtonEffect(tvTechNick);
        tvTechNick.setText(temp.getNickName() != null && !TextUtils.isEmpty(temp.getNickName()) ? temp.getNickName() : "");
        // With no booking fragment set, the nickname is display-only and has no click handler.
        if (fragmentBookingByDate != null) {
            tvTechNick.setOnClickListener(view -> {
                String nickName = "";
                if (temp.getNickName() != null && !TextUtils.isEmpty(temp.getNickName())) {
                    nickName = temp.getNickName();
                }

                // The opening text plus the quote is 24 characters, so the nickname spans index 24
                // up to 24 plus its length; an empty nickname gives an empty span.
                String msg = "Are you sure to select \"" + nickName + "\" for appointment ?";
                SpannableStringBuilder text = new SpannableStringBuilder(msg);

                // Bold the nickname, which starts right after the opening quote
                if (msg.length() > 0) {
                    text.setSpan(new StyleSpan(Typeface.BOLD), 24, 24 + nickName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getString(R.string.confirm))
                        .setMessage(text)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // renderTech runs before the dialog is dismissed, so the chosen tech
                            // is handed over before the picker closes.
                            if (fragmentBookingByDate != null) {
                                fragmentBookingByDate.renderTech(temp);
                            }
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            });
        }

        if (orderList != null && !orderList.isEmpty()) {
            for (Order item : orderList) {
                // Matching is by exact nickname equality, so two techs with the same nickname are
                // both marked busy if either has an order.
                if (        item.getTech() != null &&
                        item.getTech().getNickName() != null &&
                        temp.getNickName() != null &&
                        item.getTech().getNickName().equals(temp.getNickName())) {
                    tvTechNick.setBackground(ContextCompat.getDrawable(mContext, R.drawable.busy_time_appt_button));
                    tvTechNick.setEnabled(false);
                }
            }
        }

        return convertView;
    }

    public void setFragmentBookingByDate(FragmentBookingByDate fragmentBookingByDate) {
        this.fragmentBookingByDate = fragmentBookingByDate;
    }

    public void setDialog(Dialog mDialog) {
        this.mDialog = mDialog;
    }

    public void setOrderList(List<Order> orderList) {
        this.orderList = orderList;
    }
}
