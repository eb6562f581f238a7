/*
 * Shows each Service in a ListView row with its name, sale price, an editable discount and the
 * resulting total. Each row's TextWatcher reformats what the user types into a two-decimal amount
 * and writes it back to the Service through setDiscount. It then refreshes that row's total as
 * sale price minus discount. Edits change the Service objects in the list passed to the
 * constructor, so the caller reads the discounts from that same list.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.ServiceReceiptType;
import com.telrolio.app.model.Service;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.util.List;

public class ServiceDiscountItemAdapter extends BaseAdapter {
    private List<Service> serviceList;
    private LayoutInflater inflater;

    ServiceDiscountItemAdapter(Context context, List<Service> list) {
        this.serviceList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return serviceList.size();
    }

    @Override
    public Service getItem(int i) {
        return serviceList.get(i);
    }

    @Override
    public long getItemId(int position) {
        return serviceList.get(position).getId();
    }

    static class ViewHolderItem {
        TextView textName;
        TextView textServicePrice;
        EditText edtDiscount;
        TextView txtTotal;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the passed-in view is not reused, so each row
        // gets a fresh EditText with exactly one watcher attached.
        view = inflater.inflate(R.layout.adapter_service_discount_item, viewGroup, false);
        final ViewHolderItem viewHolder = new ViewHolderItem();
        viewHolder.textName = (TextView) view.findViewById(R.id.text_serviceName);
        viewHolder.textServicePrice = (TextView) view.findViewById(R.id.text_servicePrice);
        viewHolder.edtDiscount = (EditText) view.findViewById(R.id.edtDiscount);
        viewHolder.txtTotal = (TextView) view.findViewById(R.id.txtTotal);


        final Service service = getItem(position);

        // Rows are numbered from 1, so position 0 with the name "Cut" shows "1. Cut".
        viewHolder.textName.setText(String.format("%s. %s", position + 1, service.getName()));
        viewHolder.textServicePrice.setText(FormatUtils.dfCurrency.format(service.getSalePrice()));
        viewHolder.edtDiscount.setHint("$ XX.XX");
        // The filter gets 0 and the sale price as its bounds, with the price formatted by df2 as a
        // string.
        viewHolder.edtDiscount.setFilters(new InputFilter[]{new InputFilterMinMax("0", FormatUtils.df2.format(service.getSalePrice()))
        });
        // The text is set before the watcher is attached below, so filling in the stored discount
        // does not run the reformatting logic.
        viewHolder.edtDiscount.setText(service.getDiscount() != null ? FormatUtils.df2.format(service.getDiscount()) : "0.00");
        viewHolder.edtDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher detaches itself while it rewrites the text, because its own setText
                // calls would otherwise call back into it. It is attached again at the end.
                viewHolder.edtDiscount.removeTextChangedListener(this);
                if (editable.toString().length() > 0) {
                    // A trailing point is dropped, so "12." becomes "12", and the cursor moves to
                    // the end.
                    if (editable.toString().substring(editable.toString().length() - 1).equals(".")) {
                        viewHolder.edtDiscount.setText(viewHolder.edtDiscount.getText().toString().substring(0, editable.toString().length() - 1));
                        viewHolder.edtDiscount.setSelection(viewHolder.edtDiscount.getText().toString().length());
                    } else {
                        // Typed digits are read as cents, so the decimal point shifts as the user types
                        long val = (long) NumberUtil.parseDouble(editable.toString());
                        // The number of digits after the point shows how the last edit moved it.
                        // From "0.05", typing 1 gives "0.051", three digits, so 0.051×1000 = 51
                        // and the field shows "0.51". Deleting a digit from "0.51" gives "0.5",
                        // one digit, so the value is 5 and the field shows "0.05". Text without a
                        // point is read as whole cents, so "7" becomes "0.07".
                        if (editable.toString().contains(".")) {
                            String[] aux = editable.toString().split("\\.");
                            if (aux[1].length() == 1) {
                                val = Math.round(NumberUtil.parseDouble(editable.toString()) * 10);
                            }
                            if (aux[1].length() == 3) {
                                val = Math.round(NumberUtil.parseDouble(editable.toString()) * 1000);
                            }
                            if (aux[1].length() == 2) {
                                val = Math.round(NumberUtil.parseDouble(editable.toString()) * 100);
                            }
                        }
                        double dVal = val / 100d;
                        viewHolder.edtDiscount.setText(FormatUtils.df2.format(dVal));
                        viewHolder.edtDiscount.setSelection(viewHolder.edtDiscount.getText().toString().length());
                    }
                }
                // Also runs for empty text, where no reformatting took place.
                service.setDiscount(NumberUtil.parseDouble(viewHolder.edtDiscount.getText().toString()));
                // The total is the sale price minus the new discount, so 30.00 − 5.25 shows 24.75
                // in currency format.
                viewHolder.txtTotal.setText(FormatUtils.dfCurrency.format(service.getSalePrice() - service.getDiscount()));
                viewHolder.edtDiscount.addTextChangedListener(this);
            }
        });
        // Tapping the field clears it, which fires the watcher with empty text.
        viewHolder.edtDiscount.setOnClickListener(view1 -> {
            viewHolder.edtDiscount.getText().clear();
        });

        // A missing discount counts as 0, so the first total equals the sale price.
        viewHolder.txtTotal.setText(FormatUtils.dfCurrency.format(service.getSalePrice()
                - (service.getDiscount() != null ? service.getDiscount() : 0d)));
        return view;
    }

    public ServiceDiscountItemAdapter setServiceReceiptType(ServiceReceiptType receiptType) {
        return this;
    }
}
