/*
 * Lists the card transactions on a payment as one line each, showing card type, account number and
 * authorized amount, and reuses the gift card sales row layout. A transaction whose code matches
 * Return, ignoring case, is drawn in red and marked REFUNDED. screenType sets the text size, and
 * every call inflates a new row.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.StringUtils;

import java.util.List;

public class PaymentMulticardAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<DataCapTransactionDTO> list;
    /**
     * Only OPPOSITE1 and PAYMENT change text size; any other screen type keeps the layout's own
     * sizes.
     */
    private ScreenType screenType = ScreenType.PAYMENT;

    public PaymentMulticardAdapter(Context context, List<DataCapTransactionDTO> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    public PaymentMulticardAdapter setScreenType(ScreenType screenType) {
        this.screenType = screenType;
        return this;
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
        View v = inflater.inflate(R.layout.adapter_payment_giftcard_sales, null);
        TextView textName = (TextView) v.findViewById(R.id.textName);
        TextView textPrice = (TextView) v.findViewById(R.id.textPrice);

        DataCapTransactionDTO dataCapTransactionDTO = getItem(position);

        // An empty card type stays blank. Any other value must be the exact name of a CardType
        // constant, because valueOf throws IllegalArgumentException for an unknown name.
        String cardType = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();
        // The transaction code is compared with the Return constant's name, ignoring letter case.
        if(dataCapTransactionDTO.getTranCode().equalsIgnoreCase(EMVTransactionType.Return.name())){
            textName.setText(String.format("%s | %s  \tREFUNDED", cardType, dataCapTransactionDTO.getAcctNo()));
            textName.setTextColor(Color.RED);
            textPrice.setTextColor(Color.RED);
        } else {
            textName.setText(String.format("%s | %s  ", cardType, dataCapTransactionDTO.getAcctNo()));
        }
        // The authorized amount is shown in parentheses in df2 format for both refunds and
        // charges.
        textPrice.setText(String.format("(%s)", FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize())));
        if (screenType == ScreenType.OPPOSITE1) {
            textName.setTextSize(7);
            textPrice.setTextSize(7);
            // This 14 px size replaces the 7 sp set just above.
            textName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14);
            textPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14);
        } else if (screenType == ScreenType.PAYMENT) {
            textName.setTextSize(14);
            textPrice.setTextSize(14);

        }

        return v;
    }
}
