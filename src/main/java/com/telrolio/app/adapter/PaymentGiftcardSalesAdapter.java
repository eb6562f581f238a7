/*
 * Lists gift cards sold in the current payment, one row each, with the card code, the amount being
 * loaded and the price charged. screenType controls the text size and whether the label includes
 * the balance after the sale. Every call inflates a new row.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class PaymentGiftcardSalesAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<GiftCard> list;
    /**
     * MAIN is not matched by either branch in getView, so by default rows drop the after-sale
     * balance from the label.
     */
    private ScreenType screenType = ScreenType.MAIN;

    public PaymentGiftcardSalesAdapter(Context context, List<GiftCard> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    public PaymentGiftcardSalesAdapter setScreenType(ScreenType screenType) {
        this.screenType = screenType;
        return this;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GiftCard getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = inflater.inflate(R.layout.adapter_payment_giftcard_sales, null);
        TextView textName = (TextView) v.findViewById(R.id.textName);
        TextView textPrice = (TextView) v.findViewById(R.id.textPrice);

        // The bracket shows the amount added (refill + bonus) and the balance afterwards
        // (remaining + refill + bonus). With refill 50, bonus 5 and remaining 20, it shows 55 over
        // 75 in df2 format.
        textName.setText(String.format("%s  [$ %s/%s]",
                FormatUtils.formatCode(getItem(position).getCode()),
                FormatUtils.df2.format(getItem(position).getRefill() + getItem(position).getBonus()),
                FormatUtils.df2.format(getItem(position).getRemainingAmount() + getItem(position).getRefill() + getItem(position).getBonus())));

        // The price is refill minus discount, so a refill of 50 with a 5 discount shows (45) in
        // df2 format.
        textPrice.setText(String.format("(%s)", FormatUtils.df2.format(getItem(position).getRefill() - getItem(position).getDiscount())));
        if (screenType == ScreenType.OPPOSITE1) {
            textName.setTextSize(7);
            textPrice.setTextSize(7);
            // The final size is 14 pixels. It replaces the 7 sp set just above.
            textName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14);
            textPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14);
        } else if (screenType == ScreenType.PAYMENT) {
            // On the payment screen both labels keep the full text, including the after-sale
            // balance, at 14 sp.
            textName.setTextSize(14);
            textPrice.setTextSize(14);

        } else {
            textName.setTextSize(14);
            textPrice.setTextSize(14);

            // Any other screen replaces the label with one that shows only the amount added.
            textName.setText(String.format("%s  [$ %s]",
                    FormatUtils.formatCode(getItem(position).getCode()),
                    FormatUtils.df2.format(getItem(position).getRefill() + getItem(position).getBonus()))
                    );

            textPrice.setText(String.format("(%s)", FormatUtils.df2.format(getItem(position).getRefill() - getItem(position).getDiscount())));

        }

        return v;
    }

}
