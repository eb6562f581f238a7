/*
 * Renders one receipt-style block for each card transaction, with merchant and terminal ids,
 * command, status, transaction id, approval code, a summary line, date and time, the cardholder
 * name and a PIN marker. Every call inflates a new view, so visibility changes never carry over to
 * another row. Null text fields become empty strings before formatting.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.StringUtils;

import java.util.List;

public class PaymentMulticardInfoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<DataCapTransactionDTO> list;
    /**
     * Kept only so the merchant and terminal labels can be read from string resources.
     */
    private Context mContext;

    public PaymentMulticardInfoAdapter(Context context, List<DataCapTransactionDTO> list) {
        this.mContext = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DataCapTransactionDTO getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataCapTransactionDTO item = getItem(position);

        View v = inflater.inflate(R.layout.adapter_payment_multicards, null);
        TextView textMerchantId = (TextView) v.findViewById(R.id.textMerchantId);
        TextView textTerminalID = (TextView) v.findViewById(R.id.textTerminalID);

        TextView textStatus = (TextView) v.findViewById(R.id.textStatus);
        TextView textCmd = (TextView) v.findViewById(R.id.textCmd);
        TextView textTransId = (TextView) v.findViewById(R.id.textTransId);
        TextView textAppCode = (TextView) v.findViewById(R.id.textAppCode);
        TextView textPaymentInfo = (TextView) v.findViewById(R.id.textPaymentInfo);
        TextView textPaymentDate = (TextView) v.findViewById(R.id.textPaymentDate);
        TextView textCardholder = (TextView) v.findViewById(R.id.textCardholder);
        TextView textPIN = (TextView) v.findViewById(R.id.textPIN);

        // The PIN marker is made visible only for PIN debit transactions; otherwise it keeps the
        // layout's default visibility.
        if (item.isPinDebit()) {
            textPIN.setVisibility(View.VISIBLE);
        }

        // The cardholder name is trimmed and uppercased; a null name shows as empty.
        textCardholder.setText(String.format("%s", item.getNameOnCard() != null ? item.getNameOnCard().trim().toUpperCase() : ""));

        View dashline = v.findViewById(R.id.dashline);

        // The first block hides the container around its dash line, so separators appear only
        // between transactions.
        if (position == 0) {
            ((View) dashline.getParent()).setVisibility(View.GONE);
        }

        String merchantId = item.getMerchantID() == null ? "" : item.getMerchantID();
        String terminalID = item.getTerminalID() == null ? "" : item.getTerminalID();
        String refNo = item.getRefNo() == null ? "" : item.getRefNo();
        String authCode = item.getAuthCode() == null ? "" : item.getAuthCode();
        String acctNo = item.getAcctNo() == null ? "" : item.getAcctNo();
        String date = item.getDate() == null ? "" : item.getDate();
        String time = item.getTime() == null ? "" : item.getTime();
        // Card type and account type become descriptions through valueOf, so a non-empty value
        // that names no constant throws IllegalArgumentException.
        String cardType = StringUtils.isEmptyString(item.getCardType()) ? "" : CardType.valueOf(item.getCardType()).getDescription();
        String acctType = StringUtils.isEmptyString(item.getAcctType()) ? "" : AcctType.valueOf(item.getAcctType()).getDescription();
        String authorize = "";

        // A null amount leaves the last summary field empty; otherwise it is shown with a dollar
        // sign in df2max format.
        if (item.getAuthorize() != null) {
            authorize = "$" + FormatUtils.df2max.format(item.getAuthorize());
        }

        // The resource label and the value are joined with no separator, so any spacing has to
        // come from the label text.
        textMerchantId.setText(String.format("%s%s", getContext().getString(R.string.merchantId), merchantId));
        textTerminalID.setText(String.format("%s%s", getContext().getString(R.string.termId), terminalID));

        textTransId.setText(String.format("-Trans ID: %s", refNo));
        textAppCode.setText(String.format("-App Code: %s", authCode));
        // The four fields are joined with " | ", and empty fields still keep their separators.
        textPaymentInfo.setText(String.format("-%s | %s | %s | %s", cardType, acctNo, acctType, authorize));
        textPaymentDate.setText(String.format("%s %s", date, time));
        // The command and status are not null-guarded; String.format prints a null as the text
        // "null".
        textCmd.setText(String.format("-Cmd: %s", item.getTranCode()));
        textStatus.setText(String.format("-Status: %s", item.getCmdStatus()));

        return v;
    }

    private Context getContext() {
        return mContext;
    }
}
