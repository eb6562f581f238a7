/*
 * Renders the read-only detail rows of a combo. Each ComboServiceDetail shows its row number,
 * name, original price, combo price, the discount between them, number of turns and deduction, all
 * formatted with FormatUtils.df2max. A remove button on each row passes its detail to the
 * FragmentCombo set through setFragmentService. That button is hidden whenever the list holds two
 * or fewer details, and it gets the red press effect only when a fragment is set. getData and
 * setData expose and replace the list the adapter reads.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentCombo;
import com.telrolio.app.model.ComboServiceDetail;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class ComboDetailAdapter extends BaseAdapter {

    private List<ComboServiceDetail> mData;
    private LayoutInflater inflater;
    private FragmentCombo fragmentCombo;

    public ComboDetailAdapter(Context context, List<ComboServiceDetail> data) {
        mData = data;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the same list the rows are drawn from, not a copy.
     */
    public  List<ComboServiceDetail> getData(){
        return mData;
    }

    public void setData(List<ComboServiceDetail> mData) {
        this.mData = mData;
    }

    /**
     * Without this, rows still render, but the remove button gets no press effect.
     */
    public void setFragmentService(FragmentCombo fragmentService) {
        this.fragmentCombo = fragmentService;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ComboServiceDetail getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A fresh row is inflated on each call, so a hidden remove button never carries over from
        // another row.
        View v = inflater.inflate(R.layout.layout_combo_detail_adapter, null);
        TextView rowIndex = (TextView) v.findViewById(R.id.rowIndex);
        TextView comboServiceName = (TextView) v.findViewById(R.id.txtComboName);
        TextView txtOriginalPrice = (TextView) v.findViewById(R.id.txtOriginalPrice);
        TextView txtDiscountDetail = (TextView) v.findViewById(R.id.txtDiscount);
        TextView txtComboPrice = (TextView) v.findViewById(R.id.txtComboPrice);
        TextView txtNumOfTurn = (TextView) v.findViewById(R.id.txtNumOfTurn);
        TextView txtServiceDeduct = (TextView) v.findViewById(R.id.txtServiceDeduct);
        Button btnRemove = (Button) v.findViewById(R.id.buttonRemove);

        // A combo keeps at least two services, so removal is hidden at that size
        if(mData != null && mData.size() <= 2){
            // For example, with exactly two details both rows hide their remove button; with three
            // details all three show it.
            btnRemove.setVisibility(View.INVISIBLE);
        }

        final ComboServiceDetail serviceDetail = getItem(position);
        rowIndex.setText(String.valueOf(position + 1));
        comboServiceName.setText(serviceDetail.getName());

        // The discount is the difference between the original and combo prices; an original price
        // of 50 and a combo price of 42 give a discount of 8.
        double discountAmount = serviceDetail.getOriginalSalePrice() -  serviceDetail.getSalePrice();

        txtDiscountDetail.setText("$ " + FormatUtils.df2max.format(discountAmount));
        txtOriginalPrice.setText("$ " + FormatUtils.df2max.format(serviceDetail.getOriginalSalePrice()));
        txtComboPrice.setText("$ " + FormatUtils.df2max.format(serviceDetail.getSalePrice()));
        txtNumOfTurn.setText(FormatUtils.df2max.format(serviceDetail.getNumberOfTurn()));
        // A missing deduction is shown as zero instead of failing to format.
        txtServiceDeduct.setText("$ " + FormatUtils.df2max.format(serviceDetail.getDeduction() != null ? serviceDetail.getDeduction() : 0.0));

        // The handler captures this row's detail, so the fragment removes the item that was shown.
        btnRemove.setOnClickListener(view -> {
            fragmentCombo.confirmDeletedServiceDetail(serviceDetail);
        });

        if (fragmentCombo != null) {
            AbstractFragment.setButtonEffect(btnRemove, R.color.color_red);
        }

        // Even positions get the event background and odd positions the odd background.
        if (position % 2 == 0) {
            v.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            v.setBackgroundResource(R.drawable.service_table_row_odd);
        }
        return v;
    }
}
