/*
 * Renders one settlement summary row for each DataCapSettlementDTO in the given list, with amounts
 * formatted through FormatUtils.df2 and counts through df0. Binding reads one DTO, takes the value
 * from getCd() off some amounts, derives the tip and count totals, and then hides a fixed set of
 * fields. The list is stored as given, not copied, so the caller owns it and must notify the
 * adapter after changing it.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.DataCapSettlementDTO;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class BankcardPinpadAdapter extends RecyclerView.Adapter<BankcardPinpadAdapter.ViewHolder> {

    private static final String TAG = "BankcardPinpadAdapter";
    private LayoutInflater inflater;
    private List<DataCapSettlementDTO> list;

    // data is passed into the constructor
    public BankcardPinpadAdapter(Context context, List<DataCapSettlementDTO> list) {
        this.list = list;
        // Logging the size dereferences the list, so a null list fails here in the constructor
        // rather than at the first bind.
        Log.i(TAG, "list size: " + this.list.size());
        this.inflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_bankcard_pinpad, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        DataCapSettlementDTO dto = list.get(position);
        // The label falls back to the suffix index when the terminal id is null; the empty-string
        // prefix turns either value into text.
        holder.txtPinPadIpAddress.setText("" + (dto.getTerminalId() == null ? dto.getSuffixIndex() : dto.getTerminalId()));
        // The getCd() value is taken off the payment summary, so a summary of 100 with getCd() 5
        // shows 95.00.
        holder.datacapReturnPaymentSummary.setText(FormatUtils.df2.format(dto.getDatacapPaymentSummary() - dto.getCd()));
        // The same getCd() value is taken off exactly one of credit or debit: credit when the
        // credit return is positive, otherwise debit. For example, credit 0, debit 40 and getCd()
        // 5 show credit 0.00 and debit 35.00.
        if(dto.getDatacapCreditReturn() > 0){
            holder.datacapReturnCredit.setText(FormatUtils.df2.format(dto.getDatacapCreditReturn() - dto.getCd()));
            holder.datacapReturnDebit.setText(FormatUtils.df2.format(dto.getDatacapDebitReturn()));
        }else{
            holder.datacapReturnCredit.setText(FormatUtils.df2.format(dto.getDatacapCreditReturn()));
            holder.datacapReturnDebit.setText(FormatUtils.df2.format(dto.getDatacapDebitReturn() - dto.getCd()));
        }
        holder.datacapReturnTipForCredit.setText(FormatUtils.df2.format(dto.getDatacapTipForCreditReturn()));
        holder.datacapReturnTipForDebit.setText(FormatUtils.df2.format(dto.getDatacapTipForDebitReturn()));
        holder.datacapTipForVoidReturn.setText(FormatUtils.df2.format(dto.getDatacapTipForVoidReturn()));
        holder.datacapReturnVoid.setText(FormatUtils.df2.format(dto.getDatacapVoidReturn()));
        holder.datacapReturnCancel.setText(FormatUtils.df2.format(dto.getDatacapCancellationReturn()));
        // Total tip is the credit tip plus the debit tip minus the void tip, so 3 + 2 - 1 shows
        // 4.00. This field is filled here but made invisible further down.
        holder.datacapReturnTotalTip.setText(FormatUtils.df2.format(dto.getDatacapTipForCreditReturn() +
                dto.getDatacapTipForDebitReturn() - dto.getDatacapTipForVoidReturn()));
        holder.datacapReturnCreditCount.setText(FormatUtils.df0.format(dto.getCreditReturnCount()));
        holder.datacapReturnDebitCount.setText(FormatUtils.df0.format(dto.getDebitReturnCount()));
        holder.datacapReturnVoidCount.setText(FormatUtils.df0.format(dto.getVoidReturnCount()));
        holder.datacapReturnCancelCount.setText(FormatUtils.df0.format(dto.getCancelReturnCount()));
        // This tip amount goes through df0, the formatter used for the counts, while the other tip
        // amounts use df2.
        holder.datacapTipForCancelReturn.setText(FormatUtils.df0.format(dto.getDatacapTipForCancelReturn()));
        // The total count adds the credit and debit counts and subtracts voids, and cancels are
        // left out, so 4 + 3 - 1 gives 6.
        holder.datacapReturnTotalCount.setText(FormatUtils.df0.format(dto.getCreditReturnCount() +
                dto.getDebitReturnCount() - dto.getVoidReturnCount()));

        // The row holding this value is shown only when the value is positive. Visibility is set
        // in both branches because a recycled holder keeps whatever its previous bind left.
        if(dto.getCd() > 0){
            ((View)holder.cd.getParent()).setVisibility(View.VISIBLE);
            // The label beside the value is cleared on every bind in which the row is shown.
            holder.cdName.setText("");
            holder.cd.setText(FormatUtils.df2.format(dto.getCd()));
        }else{
            ((View)holder.cd.getParent()).setVisibility(View.GONE);
        }
        // These fields are filled above but hidden on every bind. INVISIBLE rather than GONE keeps
        // their space in the row layout.
        holder.datacapReturnTipForCredit.setVisibility(View.INVISIBLE);
        holder.datacapReturnTipForDebit.setVisibility(View.INVISIBLE);
        holder.datacapReturnTotalTip.setVisibility(View.INVISIBLE);

        ((View)holder.datacapTipForVoidReturn.getParent()).setVisibility(View.INVISIBLE);
        ((View)holder.datacapReturnVoid.getParent()).setVisibility(View.INVISIBLE);
        ((View)holder.datacapReturnCancel.getParent()).setVisibility(View.INVISIBLE);
        ((View)holder.datacapTipForCancelReturn.getParent()).setVisibility(View.INVISIBLE);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return list.size();
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {
        private View parent;
        private TextView txtPinPadIpAddress, datacapReturnPaymentSummary,
                datacapReturnTotalTip, datacapReturnCredit, datacapReturnDebit,
                datacapReturnTipForCredit, datacapReturnTipForDebit,
                datacapTipForVoidReturn, datacapReturnCreditCount, datacapReturnDebitCount,
                datacapReturnVoid, datacapReturnCancel, datacapReturnVoidCount,
                datacapReturnCancelCount, datacapTipForCancelReturn, cd,
                cdName, datacapReturnTotalCount;

        /**
         * Each field is looked up once per holder, from adapter_bankcard_pinpad, so binding does
         * no view searches.
         */
        ViewHolder(View parent) {
            super(parent);
            this.parent = parent;
            txtPinPadIpAddress = parent.findViewById(R.id.txtPinPadIpAddress);
            datacapReturnPaymentSummary = parent.findViewById(R.id.datacapReturnPaymentSummary);
            datacapReturnTotalTip = parent.findViewById(R.id.datacapReturnTotalTip);
            datacapReturnCredit = parent.findViewById(R.id.datacapReturnCredit);
            datacapReturnDebit = parent.findViewById(R.id.datacapReturnDebit);
            datacapReturnTipForCredit = parent.findViewById(R.id.datacapReturnTipForCredit);
            datacapReturnTipForDebit = parent.findViewById(R.id.datacapReturnTipForDebit);
            datacapTipForVoidReturn = parent.findViewById(R.id.datacapTipForVoidReturn);
            datacapReturnCreditCount = parent.findViewById(R.id.datacapReturnCreditCount);
            datacapReturnDebitCount = parent.findViewById(R.id.datacapReturnDebitCount);
            datacapReturnVoid = parent.findViewById(R.id.datacapReturnVoid);
            datacapReturnCancel = parent.findViewById(R.id.datacapReturnCancel);
            datacapReturnVoidCount = parent.findViewById(R.id.datacapReturnVoidCount);
            datacapReturnCancelCount = parent.findViewById(R.id.datacapReturnCancelCount);
            datacapTipForCancelReturn = parent.findViewById(R.id.datacapTipForCancelReturn);
            cd = parent.findViewById(R.id.cd);
            cdName = parent.findViewById(R.id.cdName);
            datacapReturnTotalCount = parent.findViewById(R.id.datacapReturnTotalCount);
        }


    }

}
