/*
 * Shows one select button for each bill object in a ListView; the bill itself is not drawn on the
 * row. A tap only asks the presenter, if one has been set, to reset its delay timer.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.presenter.EvalPresenter;

import java.util.List;

public class BillEvalAdapter extends BaseAdapter{
    private List<Object> lstBill;
    private LayoutInflater inflater;
    private EvalPresenter evalPresenter;

    public BillEvalAdapter(Context c, List<Object> lstBill) {
        this.lstBill = lstBill;
        inflater = LayoutInflater.from(c);
    }

    public void setEvalPresenter(EvalPresenter evalPresenter) {
        this.evalPresenter = evalPresenter;
    }

    @Override
    public int getCount() {
        return lstBill.size();
    }

    @Override
    public Object getItem(int position) {
        return lstBill.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View rowView = inflater.inflate(R.layout.bill_eval_adapter, null);
        getItem(i);
        Button btnSelect = (Button)rowView.findViewById(R.id.btnSelect);
        AbstractFragment.setButtonEffect(btnSelect, R.color.color_green);
        btnSelect.setOnClickListener(v -> {
            // The presenter is optional, and until setEvalPresenter is called a tap does nothing.
            if (evalPresenter != null) {
                evalPresenter.resetDelayTimeAsyncTask();
            }
        });

        return rowView;
    }
}
