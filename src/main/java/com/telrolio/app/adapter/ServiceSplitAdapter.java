/*
 * Lets the user split fixed totals of price, deduction and discount across a list of services, one
 * editable row per service. The last row always takes whatever remains. The totals come from the
 * chaining setters: the deduction lock reads them at bind time and the watchers read them on each
 * input. Edits to rows before the last are written straight into their Service, and are refused
 * when the rows' sum would exceed the total. updateLastService, updateLastDeduct and
 * updateLastDiscount then recompute the last Service, and notifyDataSetChanged redraws every row
 * from the model.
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
import com.telrolio.app.model.Service;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ServiceSplitAdapter extends BaseAdapter {
    private Context mContext;
    private List<Service> serviceList;
    /**
     * Target sum of all sale prices; the last service receives the gap between this and the other
     * rows.
     */
    private double totalPrice = 0;
    private double totalDeduction = 0;
    /**
     * Spread by price share: an edited row's discount becomes totalDiscount times its price over
     * totalPrice.
     */
    private double totalDiscount = 0;
    private LayoutInflater inflater;

    public ServiceSplitAdapter(Context context, List<Service> serviceList) {
        this.mContext = context;
        this.serviceList = serviceList;
        this.inflater = LayoutInflater.from(context);
    }

    public ServiceSplitAdapter setTotalDiscount(double totalDiscount) {
        this.totalDiscount = totalDiscount;
        return this;
    }


    @Override
    public int getCount() {
        return serviceList.size();
    }

    @Override
    public Service getItem(int position) {
        return serviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return serviceList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so watchers and focus
        // listeners never pile up on a reused EditText.
        View itemView = inflater.inflate(R.layout.adapter_split_service, null);
        Service currentItem = getItem(position);
        TextView textName = (TextView) itemView.findViewById(R.id.text_serviceName);
        textName.setText(String.format("%s. %s", position + 1, currentItem.getName()));

        final EditText textServicePrice = (EditText) itemView.findViewById(R.id.text_servicePrice);
        final EditText edtDeduction = (EditText) itemView.findViewById(R.id.edtDeduction);
        textServicePrice.setText(FormatUtils.df2max.format(currentItem.getSalePrice()));
        // Focus clears the field so typing starts empty; losing focus writes the model value back,
        // so rejected or unparsed text is replaced by the stored price.
        textServicePrice.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                textServicePrice.setText("", TextView.BufferType.EDITABLE);
            } else{
                textServicePrice.setText(FormatUtils.df2max.format(currentItem.getSalePrice()));
            }
        });

        edtDeduction.setText(FormatUtils.df2max.format(currentItem.getDeduction()));
        edtDeduction.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                edtDeduction.setText("", TextView.BufferType.EDITABLE);
            } else{

                edtDeduction.setText(FormatUtils.df2max.format(currentItem.getDeduction()));
            }
        });

        // Tapping a row recomputes the last service's share from the current model and redraws all
        // rows.
        itemView.setOnClickListener(v -> {
            updateLastService();
            notifyDataSetChanged();
        });
        // For the last row, these listeners replace the clear-on-focus ones set above: any focus
        // change, gained or lost, hides the keyboard, drops focus and redraws with the recomputed
        // remainder.
        if (position == getCount() - 1) {

            textServicePrice.setOnFocusChangeListener((v, hasFocus) -> {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textServicePrice.getWindowToken(), 0);
                textServicePrice.clearFocus();
                updateLastService();
                notifyDataSetChanged();
            });

            edtDeduction.setOnFocusChangeListener((v, hasFocus) -> {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtDeduction.getWindowToken(), 0);
                edtDeduction.clearFocus();
                updateLastService();
                notifyDataSetChanged();
            });
        } else {

            textServicePrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Empty text, text ending in "." such as "12.", and unparseable text are
                    // ignored until the entry forms a full number.
                    if (editable.toString().length() > 0 && !editable.toString().endsWith(".") && NumberUtil.checkTextParseDouble(editable.toString())) {
                        double newPrice = NumberUtil.parseDouble(editable.toString());
                        // Both sides are rounded to two places, HALF_UP, before comparing. With
                        // total 100 and other rows at 60, entering 40 passes and 40.01 fails,
                        // while 39.995 rounds to 100.00 and passes.
                        if (BigDecimal.valueOf(getAllOtherServicePrice(position)).add(BigDecimal.valueOf(newPrice)).setScale(2, RoundingMode.HALF_UP)
                                .compareTo(BigDecimal.valueOf(totalPrice).setScale(2, RoundingMode.HALF_UP)) <= 0) {
                            getItem(position).setSalePrice(newPrice);

                            // Example: price 30 with totalDiscount 10 and totalPrice 100 gives a
                            // discount of 3; it is skipped when either total is zero, so no
                            // division by zero occurs.
                            if(totalDiscount > 0 && totalPrice > 0){
                                double newDiscount = (getItem(position).getSalePrice() * totalDiscount) / totalPrice ;
                                getItem(position).setDiscount(newDiscount);
                            }
                            // Only the second-to-last row refreshes the last row at once; other
                            // rows wait for a row tap or the last row's focus change.
                            if (position == getCount() - 2) {
                                updateLastService();
                            }
                        } else {
                            // Clearing fires this watcher again with empty text, which the length
                            // check skips, so the model keeps its earlier price.
                            editable.clear();
                        }
                    }
                }
            });

            edtDeduction.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.toString().length() > 0 && !editable.toString().endsWith(".") && NumberUtil.checkTextParseDouble(editable.toString())) {
                        double deduct = NumberUtil.parseDouble(editable.toString());
                        // Same two-place rounded check against totalDeduction, e.g. total 10 with
                        // others at 6 accepts 4 and clears 4.5.
                        if (BigDecimal.valueOf(getAllOtherDeduction(position)).add(BigDecimal.valueOf(deduct)).setScale(2, RoundingMode.HALF_UP)
                                .compareTo(BigDecimal.valueOf(totalDeduction).setScale(2, RoundingMode.HALF_UP)) <= 0) {
                            getItem(position).setDeduction(deduct);
                            if (position == getCount() - 2) {
                                // Only the last row's deduction is refreshed here; its price and
                                // discount are left as they are.
                                updateLastDeduct();
                            }
                        } else {
                            editable.clear();
                        }
                    }
                }
            });


        }

        // With no deduction to split, every row's deduction field is locked and shown with the
        // disabled background.
        if(totalDeduction == 0){
            edtDeduction.setFocusable(false);
            edtDeduction.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_disable_8));
        }

        return itemView;
    }

    /**
     * Sums the sale price of every row except exceptIndex and the last row, since the last row
     * holds the remainder; e.g. rows 10, 20, 30, 40 with exceptIndex 1 give 10 + 30 = 40.
     */
    private double getAllOtherServicePrice(int exceptIndex) {
        int lastIndex = getCount() - 1;
        double result = 0.0d;
        for (int i = 0; i < getCount(); i++) {
            if (i != exceptIndex && i != lastIndex) {
                result += getItem(i).getSalePrice();
            }
        }
        return result;
    }

    private double getAllOtherDeduction(int exceptIndex) {
        int lastIndex = getCount() - 1;
        double result = 0.0d;
        for (int i = 0; i < getCount(); i++) {
            if (i != exceptIndex && i != lastIndex) {
                result += getItem(i).getDeduction();
            }
        }
        return result;
    }

    /**
     * Gives the last row totalPrice minus all other rows, e.g. total 100 with rows 30 and 20
     * leaves 50; a negative remainder leaves the last price unchanged. Deduction and discount are
     * then rebalanced the same way.
     */
    private void updateLastService() {
        double lastPrice = totalPrice;
        for (int i = 0; i < getCount() - 1; i++) {
            lastPrice -= getItem(i).getSalePrice();
        }
        int lastIndex = getCount() - 1;
        if (lastPrice >= 0) {
            getItem(lastIndex).setSalePrice(lastPrice);
        }
        updateLastDeduct();
        updateLastDiscount();
    }

    /**
     * Applies the same remainder rule to discount: totalDiscount minus every other row's discount,
     * stored only when not negative.
     */
    private void updateLastDiscount(){
        double lastDeductty = totalDiscount;
        for (int i = 0; i < getCount() - 1; i++) {
            lastDeductty -= getItem(i).getDiscount();
        }
        int lastIndex = getCount() - 1;
        if (lastDeductty >= 0) {
            getItem(lastIndex).setDiscount(lastDeductty);
        }
    }

    /**
     * Example: totalDeduction 10 with other rows at 3 and 2 gives the last row 5; with others
     * summing to 12 the last deduction stays as it was.
     */
    private void updateLastDeduct() {
        double lastDeductty = totalDeduction;
        for (int i = 0; i < getCount() - 1; i++) {
            lastDeductty -= getItem(i).getDeduction();
        }
        int lastIndex = getCount() - 1;
        if (lastDeductty >= 0) {
            getItem(lastIndex).setDeduction(lastDeductty);
        }
    }

    /**
     * Chainable; totalDeduction is read at bind time, so a value of zero when rows are drawn locks
     * their deduction fields.
     */
    public ServiceSplitAdapter setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
        return this;
    }

    public ServiceSplitAdapter setTotalDeduction(double totalDeduction) {
        this.totalDeduction = totalDeduction;
        return this;
    }

}
