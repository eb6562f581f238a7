/*
 * Binds each GiftCard in the list to a receipt row, inflating one of three layouts chosen by the
 * screen type. Buyer rows show the purchase, bonus, discount and a total of refill plus bonus.
 * Other rows show the remaining amount, refill, bonus, discount, payment due, a running balance,
 * the MSR ID or code, and the expiry date. getView reads screenType and isVoid each time it runs,
 * so setScreenType and setVoid affect only rows built after they are called. Each call inflates a
 * new view and looks up its fields through CustomerReceipt.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class CustomerGiftCardReceiptAdapter extends BaseAdapter {
    /**
     * Held by reference from the constructor, so getCount and getItem read the caller's list as it
     * stands.
     */
    private List<GiftCard> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Chooses which of the three layouts getView inflates; starts as MAIN.
     */
    private ScreenType screenType = ScreenType.MAIN;
    /**
     * When true, a non-buyer row's balance leaves out refill and bonus and counts only the
     * remaining amount.
     */
    private boolean isVoid = false;

    public CustomerGiftCardReceiptAdapter(Context context, List<GiftCard> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    public void setVoid(boolean aVoid) {
        isVoid = aVoid;
    }

    public void setScreenType(ScreenType screenType) {
        this.screenType = screenType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row, so any convertView passed in is replaced rather than
        // reused.
        switch (screenType) {
            case MAIN:
                convertView = inflater.inflate(R.layout.adapter_payment_giftcard_customer_receipt, null);
                break;
            case OPPOSITE1:
                convertView = inflater.inflate(R.layout.adapter_payment_giftcard_customer_receipt_opposite, null);
                break;
            case VOID:
                convertView = inflater.inflate(R.layout.adapter_payment_giftcard_customer_receipt_void, null);
                break;
        }
        CustomerReceipt customerReceipt = new CustomerReceipt(convertView);
        GiftCard giftCard = getItem(position);


        // Buyer rows hide the card-number, code, remaining, refill, payment-due and expiry rows
        // and label the row as the buyer.
        if (giftCard.isBuyer()) {
            // The MSR, payment-due and expiry TextViews have no layout field of their own, so
            // their parent is hidden instead; this cast needs that parent to be a LinearLayout.
            LinearLayout parent1 = (LinearLayout) customerReceipt.txtMSRCode.getParent();
            parent1.setVisibility(View.GONE);
            customerReceipt.layoutCode.setVisibility(View.GONE);
            customerReceipt.layoutRemain.setVisibility(View.GONE);
            customerReceipt.layoutRefill.setVisibility(View.GONE);
            parent1 = (LinearLayout) customerReceipt.txtPmtDue.getParent();
            parent1.setVisibility(View.GONE);
            parent1 = (LinearLayout) customerReceipt.expirationDate.getParent();
            parent1.setVisibility(View.GONE);
            customerReceipt.textRecipient.setText(context.getString(R.string.gift_card_buyer));

            String phone = "";
            // Dashes are stripped before formatting, so numbers stored with or without them reach
            // formatPhoneNumber in the same form; a null or empty phone shows as blank.
            if (!TextUtils.isEmpty(giftCard.getRecipientPhone())) {
                phone = FormatUtils.formatPhoneNumber(giftCard.getRecipientPhone().replaceAll("-", ""));
            }
            customerReceipt.txtPhone.setText(phone);

            customerReceipt.txtFirstName.setText(giftCard.getRecipientName() == null ? "" : giftCard.getRecipientName());
            customerReceipt.txtPurchase.setText(giftCard.getRefill() != null ? "$ " + FormatUtils.df2.format(giftCard.getRefill()) : "");
            // The bonus label and value are shown together, and only for a non-null, non-zero
            // bonus.
            if (giftCard.getBonus() != null && giftCard.getBonus() != 0) {
                customerReceipt.txtBonus.setVisibility(View.VISIBLE);
                customerReceipt.bonus.setVisibility(View.VISIBLE);
                customerReceipt.txtBonus.setText("$ " + FormatUtils.df2.format(giftCard.getBonus()));
            } else {
                customerReceipt.txtBonus.setVisibility(View.GONE);
                customerReceipt.bonus.setVisibility(View.GONE);
            }

            // Null refill or bonus counts as 0; for example, refill 50 and bonus 10 give "$ 50.00"
            // purchase and "$ 60.00" balance.
            Double totalBalance = 0d;
            if (giftCard.getRefill() != null) {
                totalBalance = totalBalance + giftCard.getRefill();
            }
            if (giftCard.getBonus() != null) {
                totalBalance = totalBalance + giftCard.getBonus();
            }
            customerReceipt.txtBalance.setText(String.format("$ %s", FormatUtils.df2.format(totalBalance)));
            // Buyer rows draw the discount in blue and the other branch sets white, so each row
            // sets its own colour.
            customerReceipt.txtDiscount.setTextColor(Color.parseColor("#0040D5"));
            customerReceipt.discount.setTextColor(Color.parseColor("#0040D5"));
            if (giftCard.getDiscount() != null && giftCard.getDiscount() != 0) {
                customerReceipt.txtDiscount.setVisibility(View.VISIBLE);
                customerReceipt.discount.setVisibility(View.VISIBLE);
                customerReceipt.txtDiscount.setText("$ " + FormatUtils.df2.format(giftCard.getDiscount()));
            } else {
                customerReceipt.txtDiscount.setVisibility(View.GONE);
                customerReceipt.discount.setVisibility(View.GONE);
            }
        } else {
            customerReceipt.layoutPurchaseAmt.setVisibility(View.GONE);
            // Only GIFTCARD cards get the numbered recipient label, which uses the adapter
            // position; other types keep the layout's text.
            if (giftCard.getType() == GiftCard.Type.GIFTCARD)
                customerReceipt.textRecipient.setText(String.format("%s %d", context.getString(R.string.gift_card_recipient), position));

            // Uses a different phone formatter from the buyer branch and passes the phone through
            // without stripping dashes.
            String _phone = giftCard.getRecipientPhone() != null && giftCard.getRecipientPhone().length() > 0 ?
                    AbstractFragment.formatMobilePhone(giftCard.getRecipientPhone()) : "";
            customerReceipt.txtPhone.setText(_phone);

            customerReceipt.txtFirstName.setText(giftCard.getRecipientName() == null ? "" : giftCard.getRecipientName());

            Double amount = 0d;

            // Zero, negative or null remaining shows "$ 0.00" and adds nothing to the balance.
            if (giftCard.getRemainingAmount() != null && giftCard.getRemainingAmount() > 0) {
                customerReceipt.txtRemains.setText(String.format("$ %s", FormatUtils.df2.format(giftCard.getRemainingAmount())));
                amount = amount + giftCard.getRemainingAmount();
            } else customerReceipt.txtRemains.setText("$ 0.00");

            // Refill and bonus join the balance only for a positive refill on a non-void receipt.
            // Example: remaining 20, refill 50, bonus 5 gives 75, or 20 when isVoid is set; a
            // bonus with no positive refill is never counted.
            if (giftCard.getRefill() != null && giftCard.getRefill() > 0) {
                customerReceipt.txtRefill.setText(String.format("$ %s", FormatUtils.df2.format(giftCard.getRefill())));
                if (!isVoid) {
                    amount = amount + giftCard.getRefill();
                    if (giftCard.getBonus() != null) {
                        amount = amount + giftCard.getBonus();
                    }
                }
            } else customerReceipt.txtRefill.setText("$ 0.00");

            if (giftCard.getBonus() != null && giftCard.getBonus() != 0) {
                customerReceipt.txtBonus.setVisibility(View.VISIBLE);
                customerReceipt.bonus.setVisibility(View.VISIBLE);
                customerReceipt.txtBonus.setText("$ " + FormatUtils.df2.format(giftCard.getBonus()));
            } else {
                customerReceipt.txtBonus.setVisibility(View.GONE);
                customerReceipt.bonus.setVisibility(View.GONE);
            }

            if (giftCard.getDiscount() != null && giftCard.getDiscount() != 0) {
                customerReceipt.txtDiscount.setVisibility(View.VISIBLE);
                customerReceipt.discount.setVisibility(View.VISIBLE);
                customerReceipt.txtDiscount.setText("$ " + FormatUtils.df2.format(giftCard.getDiscount()));
            } else {
                customerReceipt.txtDiscount.setVisibility(View.GONE);
                customerReceipt.discount.setVisibility(View.GONE);
            }

            // Payment due is refill minus discount and needs a non-null refill. Example: refill
            // 100, discount 15 gives "$ 85.00". A null discount counts as 0, so the full refill
            // is due.
            customerReceipt.txtPmtDue.setText(giftCard.getRefill() != null
                    ? "$ " + FormatUtils.df2.format(giftCard.getRefill() - (giftCard.getDiscount() != null ? giftCard.getDiscount() : 0)) : "$ 0.00");

            // Shows the balance built from the remaining amount and, on a non-void receipt, the
            // refill and bonus.
            customerReceipt.txtBalance.setText(String.format("$ %s", FormatUtils.df2.format(amount)));

            // MSR ID and code have dashes removed and are then reformatted; a null or empty value
            // shows as blank.
            String MSRCode = !TextUtils.isEmpty(giftCard.getMsrId()) ?
                    FormatUtils.formatMSRID(giftCard.getMsrId().replaceAll("-", "")) : "";
            customerReceipt.txtMSRCode.setText(MSRCode);

            String code = !TextUtils.isEmpty(giftCard.getCode()) ?
                    FormatUtils.formatCode(giftCard.getCode().replaceAll("-", "")) : "";
            customerReceipt.txtCode.setText(code);

            // Membership cards relabel the ID and hide the code row; any other type sets the row
            // visible again.
            if (giftCard.getType() == GiftCard.Type.MEMBERSHIP) {
                customerReceipt.textMemberId.setText("Membership ID");
                customerReceipt.layoutCode.setVisibility(View.GONE);
            } else {
                customerReceipt.textMemberId.setText("MSR ID");
                customerReceipt.layoutCode.setVisibility(View.VISIBLE);
            }
            // Expiry is shown as MM/dd/yyyy, or blank when the card has none.
            customerReceipt.expirationDate.setText(giftCard.getExpirationDate() != null
                    ? DateUtil.formatDate(giftCard.getExpirationDate(), "MM/dd/yyyy") : "");
            customerReceipt.txtDiscount.setTextColor(Color.WHITE);
            customerReceipt.discount.setTextColor(Color.WHITE);
        }
        return convertView;
    }

    /**
     * Looks up every view the binding code uses in one pass over the inflated row; getView calls
     * methods on these fields, so each layout it inflates has to supply the ids its branch
     * touches.
     */
    private static class CustomerReceipt {
        TextView txtMSRCode, txtPhone, textRecipient, txtFirstName, txtPurchase, txtBalance, txtBonus, txtDiscount, txtCode, txtRemains, txtRefill, txtPmtDue, expirationDate, bonus, discount, textMemberId;
        LinearLayout layoutBonus, layoutRemain, layoutRefill, layoutCode, layoutPurchaseAmt;

        CustomerReceipt(View convertView) {
            textMemberId = convertView.findViewById(R.id.textMemberId);
            textRecipient = convertView.findViewById(R.id.textRecipient);
            txtPhone = convertView.findViewById(R.id.txtPhone);
            // The recipient name is shown in the view with id lbTimeout.
            txtFirstName = convertView.findViewById(R.id.lbTimeout);
            txtMSRCode = convertView.findViewById(R.id.txtMSRCode);
            txtPurchase = convertView.findViewById(R.id.txtPurchase);
            txtBalance = convertView.findViewById(R.id.txtBalance);
            txtBonus = convertView.findViewById(R.id.txtBonus);
            txtDiscount = convertView.findViewById(R.id.txtDiscount);
            txtCode = convertView.findViewById(R.id.txtCode);
            txtRemains = convertView.findViewById(R.id.txtRemains);
            txtRefill = convertView.findViewById(R.id.txtRefill);
            txtPmtDue = convertView.findViewById(R.id.txtPmtDue);
            expirationDate = convertView.findViewById(R.id.expirationDate);
            bonus = convertView.findViewById(R.id.bonus);
            discount = convertView.findViewById(R.id.discount);
            layoutPurchaseAmt = convertView.findViewById(R.id.layoutPurchaseAmt);
            layoutBonus = convertView.findViewById(R.id.layoutBonus);
            layoutCode = convertView.findViewById(R.id.layoutCode);
            layoutRemain = convertView.findViewById(R.id.layoutRemain);
            layoutRefill = convertView.findViewById(R.id.layoutRefill);
        }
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
        return 0;
    }
}
