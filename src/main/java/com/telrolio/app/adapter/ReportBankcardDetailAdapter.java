/*
 * Shows a list of card transaction records as striped table rows, reusing inflated rows through a
 * ViewHolder kept in each row's tag. The constructor fixes the data list and whether the fee
 * column is shown. setCompare returns the adapter so it can be chained after the constructor, and
 * it hides a spacer view in each bound row. Each amount column shows "--" when its value is null
 * or zero. The authorize column shows the amount net of the card fee, and the fee column, when
 * enabled, shows purchase fee plus tip fee.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class ReportBankcardDetailAdapter extends BaseAdapter {

    /**
     * Read on every getView call. When true, viewSpace is hidden in the row being bound. A change
     * affects only rows bound after the call.
     */
    private boolean isCompare = false;

    public ReportBankcardDetailAdapter setCompare(boolean isCompare) {
        this.isCompare = isCompare;
        return this;
    }

    private LayoutInflater inflater;
    private List<DataCapTransactionDTO> list;
    Context mcontext;
    /**
     * Fixed at construction. It decides, for every row, whether fee and feeCol are shown and
     * filled.
     */
    private boolean applyCardPaymentFee;

    public ReportBankcardDetailAdapter(Context context, List<DataCapTransactionDTO> list, boolean applyCardPaymentFee) {
        super();


        this.list = list;
        mcontext = context;
        inflater = LayoutInflater.from(context);

        this.applyCardPaymentFee = applyCardPaymentFee;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DataCapTransactionDTO getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The row id is the record's own index field, not the list position.
        return getItem(index).getIndex();
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        ViewHolder vh;

        // A new row is inflated only when the list has no recycled view to offer. Otherwise the
        // holder stored in the tag is reused, so every field below must be set on each call.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_report_bankcard_detail, parent, false);
            vh = new ViewHolder(view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        DataCapTransactionDTO data = getItem(index);

        if (isCompare) {
            vh.viewSpace.setVisibility(View.GONE);
        }

        // Stripes follow the list position, so position 0 gets the first row drawable and position
        // 1 the second, whatever the record index is.
        if (index % 2 == 0) {
            ((View) vh.no.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            ((View) vh.no.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
        }

        vh.no.setText(String.format("%d", data.getIndex()));
        vh.tranCode.setText(data.getTranCode());
        vh.refNo.setText(data.getRefNo());
        vh.cardType.setText(data.getCardType());
        vh.acctNo.setText(data.getAcctNo() == null ? "" : data.getAcctNo());
        vh.acctType.setText(data.getAcctType());

        // intValue() truncates, so any amount whose whole part is zero shows "--". For example,
        // 0.50 shows "--", while 1.50 shows "1.50" through df2.
        vh.purchase.setText(data.getPurchase() == null || data.getPurchase().intValue() == 0 ? "--" : FormatUtils.df2.format(data.getPurchase()));
        vh.gratuity.setText(data.getGratuity() == null || data.getGratuity().intValue() == 0 ? "--" : FormatUtils.df2.format(data.getGratuity()));
        // The shown value subtracts cd and rounds to two places. For example, authorize 25.00 with
        // cd 0.75 gives 24.25.
        vh.authorize.setText(data.getAuthorize() == null || data.getAuthorize().intValue() == 0 ? "--" : FormatUtils.df2.format(FormatUtils.round(data.getAuthorize().doubleValue() - data.getCd(), 2)));
        vh.cd.setText(data.getCd() == 0 ? "--" : FormatUtils.df2.format(data.getCd()));

        // The cd text is coloured by the waive flag: pink when waived, light blue otherwise.
        vh.cd.setTextColor(ContextCompat.getColor(mcontext, data.isWaive() ? R.color.color_header_pink : R.color.color_blue_light));
        vh.cmdStatus.setText(data.getCmdStatus());

        // When billNo is null or empty, the raw gift card bill number is shown instead of a
        // formatted bill number.
        vh.billNo.setText(TextUtils.isEmpty(data.getBillNo()) ? data.getGiftcardBillNo() : FormatUtils.formatBillNo(data.getBillNo()));

        vh.remarks.setText(data.getRemarks());
        vh.textResponse.setText(data.getTextResponse());

        if (applyCardPaymentFee) {
            vh.fee.setVisibility(View.VISIBLE);
            vh.feeCol.setVisibility(View.VISIBLE);

            // Both fee parts are read without a null check. For example, 1.20 plus 0.15 gives 1.35
            // after rounding to two places.
            vh.fee.setText(FormatUtils.df2.format(FormatUtils.round(data.getFeePurchase().doubleValue() + data.getFeeTip().doubleValue(), 2)));
        } else {
            vh.fee.setVisibility(View.GONE);
            vh.feeCol.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Holds the views found once per inflated row, so rebinding avoids repeated findViewById
     * lookups. requestTech is looked up but never filled in getView.
     */
    static class ViewHolder {
        View viewSpace;
        TextView no;
        TextView tranCode;
        TextView refNo;
        TextView cardType;
        TextView acctNo;
        TextView acctType;
        TextView purchase;
        TextView gratuity;
        TextView authorize;
        TextView cd;
        TextView requestTech;
        TextView cmdStatus;
        TextView billNo;
        TextView remarks;
        TextView textResponse;
        TextView fee;
        View feeCol;

        private ViewHolder(View v) {
            viewSpace = v.findViewById(R.id.viewSpace);
            no = v.findViewById(R.id.tbRowIndex);
            tranCode = v.findViewById(R.id.tranCode);
            refNo = v.findViewById(R.id.refNo);
            cardType = v.findViewById(R.id.cardType);
            acctNo = v.findViewById(R.id.acctNo);
            acctType = v.findViewById(R.id.acctType);
            purchase = v.findViewById(R.id.purchase);
            gratuity = v.findViewById(R.id.gratuity);
            authorize = v.findViewById(R.id.authorize);
            cd = v.findViewById(R.id.cd);
            requestTech = v.findViewById(R.id.requestTech);
            cmdStatus = v.findViewById(R.id.cmdStatus);
            billNo = v.findViewById(R.id.billNo);
            remarks = v.findViewById(R.id.remarks);
            textResponse = v.findViewById(R.id.textResponse);
            fee = v.findViewById(R.id.fee);
            feeCol = v.findViewById(R.id.feeCol);
        }
    }
}
