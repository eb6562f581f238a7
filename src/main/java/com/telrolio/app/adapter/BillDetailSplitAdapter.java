/*
 * Lets a bill be split across service rows in a ListView, with an editable price and deduction on
 * each row. The totals for price, deduction and discount come in through the chained setters
 * before display, and the shared row list is edited in place. A price edit on any row but the last
 * is accepted only while the rounded sum stays within totalPrice; the last row takes whatever
 * price and discount remain, through updateLastService. Deductions are capped the same way against
 * totalDeduction, but no row takes a remainder.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.dialog.NumberSymbolKeyBoardDialog;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class BillDetailSplitAdapter extends BaseAdapter {
    private NumberSymbolKeyBoardDialog numberKeyBoardDialog;
    private Context mContext;
    private LayoutInflater inflater;
    private List<BillDetail> serviceList;
    /**
     * These are the bill totals the rows may not exceed. Each stays zero until its setter is
     * called, and a zero totalDeduction makes every deduction field read-only.
     */
    private double totalPrice = 0D;
    private double totalDeduction = 0D;
    private double totalDiscount = 0D;


    public BillDetailSplitAdapter(Context c, List<BillDetail> lstService) {
        mContext = c;
        serviceList = lstService;
        inflater = LayoutInflater.from(c);
    }

    public BillDetailSplitAdapter setTotalDiscount(double totalDiscount) {
        this.totalDiscount = totalDiscount;
        return this;
    }

    @Override
    public int getCount() {
        return serviceList.size();
    }

    @Override
    public BillDetail getItem(int position) {
        return serviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return serviceList.get(position).getId();
    }

    /**
     * Sums deductions of every row except index. Deductions have no remainder row, so the last row
     * is included.
     */
    private double getAllOtherDeduction(int index) {
        double price = 0;
        for (int i = 0; i < getCount(); i ++) {
            if (i != index) {
                price += getItem(i).getDeduction();
            }
        }
        return price;
    }

    /**
     * Sums the prices of every row except index and the last row, because the last row is derived
     * as the remainder and must not count against the cap. Prices 10, 20 and 30 with index 0 give
     * 20.
     */
    private double getAllOtherServicePrice(int index) {
        double price = 0;
        int end = getCount() - 1;
        for (int i = 0; i < getCount(); i ++) {
            if (i != index && i != end) {
                price += getItem(i).getServicePrice();
            }
        }

        return price;
    }

    // Calculate total left price
    private void updateLastService() {
        // The remainder is totalPrice minus every price before the last row, so a total of 50 with
        // 10 and 15 before it gives 25. A negative remainder leaves the last price unchanged.
        double lastPrice = totalPrice;
        for (int i = 0; i < getCount() - 1; i ++) {
            lastPrice -= getItem(i).getServicePrice();
        }
        int last = getCount() - 1;
        if (lastPrice >= 0) {
            getItem(last).setServicePrice(lastPrice);
        }

        // The last discount is recomputed each time the last price is, in the same remainder way
        // against totalDiscount.
        updateLastDiscount();
    }

    private void updateLastDiscount() {
        double lastDiscount = totalDiscount;
        for (int i = 0; i < getCount() - 1; i ++) {
            lastDiscount -= getItem(i).getServiceDiscount();
        }
        int last = getCount() - 1;
        if (lastDiscount >= 0) {
            getItem(last).setServiceDiscount(lastDiscount);
        }
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so the listeners attached below belong only to this
        // row view.
        View rowView = inflater.inflate(R.layout.adapter_split_service, null);

        final BillDetail bill = getItem(i);

        final TextView textName = (TextView) rowView.findViewById(R.id.text_serviceName);
        textName.setText((i + 1) + ". " + bill.getServiceName());

        final EditText edtDeduction = (EditText) rowView.findViewById(R.id.edtDeduction);
        // Gaining focus clears the field so a fresh number can be typed, and losing focus restores
        // the stored value, which also replaces any entry that was rejected.
        edtDeduction.setText(bill.getDeduction() + "");
        edtDeduction.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                edtDeduction.setText("", TextView.BufferType.EDITABLE);
            } else {
                edtDeduction.setText(bill.getDeduction() + "");
            }
        });
        final EditText textPrice = (EditText) rowView.findViewById(R.id.text_servicePrice);
        textPrice.setText(bill.getServicePrice() + "");
        textPrice.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                textPrice.setText("", TextView.BufferType.EDITABLE);
            } else {
                textPrice.setText(bill.getServicePrice() + "");
            }
        });

        // Tapping a row recomputes the last row's remainder and redraws the list.
        rowView.setOnClickListener(v -> {
            updateLastService();
            notifyDataSetChanged();
        });

        final int finalI = i;
        // On the last row this replaces the price focus listener set above. Any focus change hides
        // the keyboard, drops focus and recomputes the remainder instead of clearing the field.
        if (i == getCount() - 1) {
            textPrice.setOnFocusChangeListener((v, hasFocus) -> {
                InputMethodManager imm = (InputMethodManager) mContext.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textPrice.getWindowToken(),0);
                textPrice.clearFocus();

                updateLastService();
                notifyDataSetChanged();
            });
        } else {
            textPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Empty text and a trailing dot are skipped, so a partly typed number such as
                    // "12." is not parsed yet.
                    if (s.toString().length() >0  && !s.toString().endsWith(".")) {
                        if(NumberUtil.checkTextParseDouble(s.toString())) {
                            double cur = NumberUtil.parseDouble(s.toString());
                            double allOtherPrice = getAllOtherServicePrice(finalI);
                            // Both sides are rounded to two places, half up, before comparing, so
                            // 0.1 + 0.2 against a total of 0.3 passes despite double error. An
                            // entry over the total clears the field, and that empty text is then
                            // skipped.
                            if (BigDecimal.valueOf(cur).add(BigDecimal.valueOf(allOtherPrice)).setScale(2, RoundingMode.HALF_UP)
                                    .compareTo(BigDecimal.valueOf(totalPrice).setScale(2, RoundingMode.HALF_UP)) <= 0) {
                                getItem(finalI).setServicePrice(cur);

                                // update discount
                                if (totalDiscount > 0 && totalPrice > 0) {
                                    // The row's discount is proportional to its price: a price of
                                    // 20 out of a total of 100, with a total discount of 10, gives
                                    // 2.
                                    double curDiscount = getItem(finalI).getServicePrice() * totalDiscount / totalPrice;
                                    getItem(finalI).setServiceDiscount(curDiscount);
                                }

                                // Only an edit to the row before the last refreshes the last row's
                                // remainder here. Edits to earlier rows wait for a tap or for a
                                // focus change on the last row.
                                if (finalI == getCount() - 2) {
                                    updateLastService();
                                }
                            } else {
                                s.clear();
                            }
                        }
                    }
                }
            });
        }

        edtDeduction.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.toString().length() >0  && !s.toString().endsWith(".")) {
                    if(NumberUtil.checkTextParseDouble(s.toString())) {
                        double cur = NumberUtil.parseDouble(s.toString());
                        // Unlike the price cap, every other row counts here, the last row
                        // included.
                        double allOtherDeduction = getAllOtherDeduction(finalI);
                        if (BigDecimal.valueOf(cur).add(BigDecimal.valueOf(allOtherDeduction)).setScale(2, RoundingMode.HALF_UP)
                                .compareTo(BigDecimal.valueOf(totalDeduction).setScale(2, RoundingMode.HALF_UP)) <= 0) {
                            getItem(finalI).setDeduction(cur);
                        } else {
                            s.clear();
                        }
                    }
                }


            }
        });

        // With no deduction to split, the field cannot take focus, so it cannot be cleared for
        // typing.
        if (totalDeduction == 0) {
            edtDeduction.setFocusable(false);
            edtDeduction.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_disable_8));
        }

        return rowView;
    }

    public BillDetailSplitAdapter setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
        return this;
    }

    public BillDetailSplitAdapter setTotalDeduction(double totalDeduction) {
        this.totalDeduction = totalDeduction;
        return this;
    }

}
