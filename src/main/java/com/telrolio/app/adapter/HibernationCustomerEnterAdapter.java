/*
 * Lists customers for phone-number entry, with a text field and a Submit button on each row. The
 * stored phone number shows only as a hint. As the user types, a per-row TextWatcher reformats the
 * number, and when it reaches 12 characters the watcher clicks Submit. Submit passes the digits,
 * with dashes removed, and the row position to HibernationPresenter.searchCustomer. Focusing a
 * field tells the presenter which field is being edited, so setHibernationPresenter must be called
 * before any click or focus.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentPayment;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.presenter.HibernationPresenter;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class HibernationCustomerEnterAdapter extends BaseAdapter {
    private List<CustomerReceiptInfo> list;
    private LayoutInflater inflater;
    private Context context;
    private HibernationPresenter hibernationPresenter;

    public HibernationCustomerEnterAdapter setHibernationPresenter(HibernationPresenter hibernationPresenter) {
        this.hibernationPresenter = hibernationPresenter;
        return this;
    }

    public HibernationCustomerEnterAdapter(Context context, List<CustomerReceiptInfo> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CustomerReceiptInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hibernation_enter_cust_adapter, parent, false);

            // Stations whose APP_TYPE matches PAXE800, ignoring case, use the e800 row layout.
            if(ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())){
                convertView = inflater.inflate(R.layout.hibernation_enter_cust_adapter_e800, parent, false);
            }

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CustomerReceiptInfo item = this.getItem(position);
        // Rows are numbered from 1; position 0 shows "1.  " followed by the first name.
        holder.textCustomerInfo.setText(String.format("%s.  %s", position+1, item.getCustomer().getFirstName()));
        // The watcher is detached while the field is reset so that clearing the text cannot
        // trigger reformatting or an automatic submit. It is attached again after the hint is set.
        holder.edtMobilePhone.removeTextChangedListener(holder.mobileTextChange);
        holder.edtMobilePhone.setEnabled(true);
        holder.edtMobilePhone.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.rounded_border_edittext));
        // The stored phone appears only as a hint; text typed for a previous row is cleared.
        holder.edtMobilePhone.setText("");
        holder.edtMobilePhone.setHint(FormatUtils.formatPhoneNumber(item.getCustomer().getPhone()));
        holder.edtMobilePhone.addTextChangedListener(holder.mobileTextChange);
        // The listeners are set again on each bind so they capture this row's position and holder.
        holder.btnSubmit.setOnClickListener(v->{
            String edtMobile = holder.edtMobilePhone.getText().toString();
            // Dashes are stripped before the search, for example "555-123-4567" becomes
            // "5551234567".
            hibernationPresenter.searchCustomer(edtMobile.replaceAll("-",""), position);
        });
        holder.edtMobilePhone.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus) {
                hibernationPresenter.setEditMobile(holder.edtMobilePhone);
            }
        });
        return convertView;
    }


    public Context getContext(){
        return this.context;
    }
    public HibernationCustomerEnterAdapter setFragmentPayment(FragmentPayment fragmentPayment) {
        return this;
    }
    static class ViewHolder {
        TextView textCustomerInfo;
        EditText edtMobilePhone;
        Button btnSubmit;
        /**
         * One watcher per holder. It reads the holder's edtMobilePhone and btnSubmit fields, which
         * the constructor sets before any text can change.
         */
        private TextWatcher mobileTextChange = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while reformatPhone edits the text, so its own edit
                // does not call it again, and it reattaches at the end.
                edtMobilePhone.removeTextChangedListener(this);
                if(s.length() > 0){
                    AbstractFragment.reformatPhone(edtMobilePhone,s);
                }
                // a complete formatted number (xxx-xxx-xxxx) submits the search
                if(s.length() == 12) {
                    btnSubmit.performClick();
                }
                edtMobilePhone.addTextChangedListener(this);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };

        private ViewHolder(View rowView) {
            textCustomerInfo = (TextView) rowView.findViewById(R.id.textCustomerInfo);
            edtMobilePhone = (EditText) rowView.findViewById(R.id.edtMobilePhone);
            btnSubmit = (Button) rowView.findViewById(R.id.btnSubmit);

            AbstractFragment.setButtonEffect(btnSubmit, R.color.color_blue_light);
        }
    }
}
