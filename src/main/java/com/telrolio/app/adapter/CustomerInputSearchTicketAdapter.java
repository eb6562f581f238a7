/*
 * Binds each CustomerBill in a list to a recycled row for a ticket customer search. Each row lets
 * the user edit a new customer's first name, type a phone number and a color code, and see
 * spending and point balances. getView reuses a ViewHolder kept in the view's tag, points it at
 * the row's item, and detaches text watchers around programmatic text changes so that only user
 * edits are written back into the CustomerBill. Phone lookups go to the fragment's searchCustomer
 * with the row position, either from the submit button or automatically when the typed number
 * reaches twelve characters. The fragment also supplies the number keyboard and the general
 * setting that decides whether the color code field is shown.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentCustomerInputSearchTicket;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.util.FormatUtils;

import java.util.List;
import java.util.Objects;

public class CustomerInputSearchTicketAdapter extends BaseAdapter {
    /**
     * Rows come straight from this list, and a position passed to getView indexes into it.
     */
    private List<CustomerBill> list;
    private LayoutInflater inflater;
    private FragmentCustomerInputSearchTicket fragmentCustomerInputSearchTicket;

    public CustomerInputSearchTicketAdapter(Context context, List<CustomerBill> list, FragmentCustomerInputSearchTicket fragment) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.fragmentCustomerInputSearchTicket = fragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CustomerBill getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than identifying a bill.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Row views are recycled: a new view gets a fresh holder stored in its tag, and a reused
        // view hands back its existing holder, whose watchers must be rebound below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_customer_input_search_ticket, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CustomerBill item = getItem(position);
        // This must run before any user edit, because firstNameTextWatcher and mobileTextChange
        // write through the holder's item field.
        holder.setItem(item);

        // Numbering is 1-based, so position 0 shows "1.".
        holder.textNo.setText(String.format("%s.", (position + 1)));

        // A customer whose id is zero or negative gets an editable name field, and any other
        // customer shows the stored name disabled.
        if (item.getCustomer().getId() <= 0) {
            // Detaching the watcher while the stored name is loaded keeps the bind itself from
            // running afterTextChanged.
            holder.edtFirstName.removeTextChangedListener(holder.firstNameTextWatcher);
            holder.edtFirstName.setText(item.getCustomer().getFirstName());
            holder.edtFirstName.setEnabled(true);
            holder.edtFirstName.setTextColor(Color.BLACK);
            holder.edtFirstName.setBackground(ContextCompat.getDrawable(Objects.requireNonNull(fragmentCustomerInputSearchTicket.getContext()), R.drawable.rounded_border_edittext));
            holder.edtFirstName.addTextChangedListener(holder.firstNameTextWatcher);
            // Focusing the field clears it, and through the attached watcher this sets the
            // customer's first name to an empty string.
            holder.edtFirstName.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    holder.edtFirstName.getText().clear();
                }
            });
        } else {
            holder.edtFirstName.setText(item.getCustomer().getFirstName());
            holder.edtFirstName.setEnabled(false);
        }
        // The phone field is emptied on every bind with its watcher detached, so clearing neither
        // reformats nor auto-submits, and the customer's phone appears only as the hint.
        holder.edtMobilePhone.removeTextChangedListener(holder.mobileTextChange);
        holder.edtMobilePhone.getText().clear();
        holder.edtMobilePhone.setEnabled(true);
        // The system keyboard is suppressed so the fragment's own number keyboard, registered
        // next, is used instead.
        holder.edtMobilePhone.setShowSoftInputOnFocus(false);
        fragmentCustomerInputSearchTicket.registerShowNumberSymbolKeyBoard(holder.edtMobilePhone, true, 400, 800, 1120, 400);
        holder.edtMobilePhone.setHint(FormatUtils.formatPhoneNumber(item.getCustomer().getPhone()));
        holder.edtMobilePhone.setBackground(ContextCompat.getDrawable(Objects.requireNonNull(fragmentCustomerInputSearchTicket.getContext()), R.drawable.rounded_border_edittext));
        holder.edtMobilePhone.addTextChangedListener(holder.mobileTextChange);
        // A new watcher is built on each bind because it captures this row's item, and the old one
        // is removed so a recycled view stops writing into its previous bill.
        if (holder.colorCodeWatcher != null) {
            holder.colorCode.removeTextChangedListener(holder.colorCodeWatcher);
        }
        holder.colorCodeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                holder.colorCode.removeTextChangedListener(this);
                item.setColorCodeEntry(s.toString());
                holder.colorCode.addTextChangedListener(this);
            }
        };
        holder.colorCode.addTextChangedListener(holder.colorCodeWatcher);
        // The watcher is attached before this call, so loading the stored entry runs
        // afterTextChanged once and writes the same value back to the item.
        holder.colorCode.setText(item.getColorCodeEntry());

        // Balances are shown only for a customer with a phone and an id whose phone does not
        // contain "XXX" in any letter case, and every other customer sees N/A.
        if (item.getCustomer().getPhone() != null && item.getCustomer().getId() != null
                && !item.getCustomer().getPhone().toUpperCase().contains("XXX")) {
            holder.totalSpending.setText(FormatUtils.dfCurrency.format(item.getCustomer().getTotalAmountUsaged()));
            // Current spending is usage minus promoted amount, so 150.00 used with 20.00 promoted
            // shows 130.00.
            holder.currentSpending.setText(FormatUtils.dfCurrency.format(item.getCustomer().getTotalAmountUsaged().doubleValue() - item.getCustomer().getTotalAmountPromoted().doubleValue()));
            // Points earned minus points redeemed, so 500 earned and 200 redeemed shows 300.
            int pointBalance = (item.getCustomer().getTotalPointEarnedAll() - item.getCustomer().getTotalPointRedeemed());
            double moneyBalance = item.getCustomer().getTotalMoneyEarnedAll() - item.getCustomer().getTotalMoneyRedeemed();
            holder.currentPoint.setText(FormatUtils.df0.format(pointBalance));
            holder.redeemValue.setText(FormatUtils.dfCurrency.format(moneyBalance));
            // intValue drops the fraction before ceil runs, so a point value of 12.7 displays as
            // 12.
            holder.textRewardPoint.setText(FormatUtils.df0.format(Math.ceil(item.getPointEarned().intValue())));
        } else {
            holder.totalSpending.setText("N/A");
            holder.currentSpending.setText("N/A");
            holder.currentPoint.setText("N/A");
            holder.redeemValue.setText("N/A");
            holder.textRewardPoint.setText("N/A");
        }
        holder.btnSubmit.setOnClickListener(v -> {
            String phone = holder.edtMobilePhone.getText().toString();
			// Dashes are stripped before the search, so "555-123-4567" is sent as "5551234567"
			// together with the row's position.
			String phoneCleaned = phone.replaceAll("-","");
            fragmentCustomerInputSearchTicket.searchCustomer(phoneCleaned, position);
        });
        if(fragmentCustomerInputSearchTicket != null){
            if(fragmentCustomerInputSearchTicket.mDatabase.getGeneralSettingModel().getGeneralSetting() != null){
                // The color code's parent layout is hidden unless the setting is exactly Boolean
                // true, which means a null value also hides it.
                if(!Objects.equals(fragmentCustomerInputSearchTicket.mDatabase.getGeneralSettingModel().getGeneralSetting().getColorCodeEntry(), true)){
                    LinearLayout colorCodeLayout = (LinearLayout) holder.colorCode.getParent();
                    colorCodeLayout.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Caches one row's views and watchers so they are looked up once per inflated view and can be
     * rebound to any item.
     */
    static class ViewHolder {
        TextView textRewardPoint;
        TextView textNo;
        EditText edtFirstName;
        TextView totalSpending;
        TextView currentSpending;
        TextView currentPoint;
        TextView redeemValue;
        TextView textCardAddition;
        EditText edtMobilePhone;
        Button btnSubmit;
        EditText colorCode;
        TextWatcher colorCodeWatcher;

        /**
         * Replaced on every bind, so the watchers read the current row's bill when the user edits.
         */
        CustomerBill item;
        private TextWatcher firstNameTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while it copies the text into the customer, and it
                // is reattached afterwards.
                edtFirstName.removeTextChangedListener(this);
                item.getCustomer().setFirstName(s.toString());
                edtFirstName.addTextChangedListener(this);
            }
        };

        private TextWatcher mobileTextChange = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                edtMobilePhone.removeTextChangedListener(this);
                // Empty text is left unformatted, so clearing the field does not call
                // reformatPhone.
                if (s.length() > 0) {
                    AbstractFragment.reformatPhone(edtMobilePhone, s);
                }
                // The length is read after reformatPhone has run, so any separators it inserts are
                // counted toward the 12 that trigger an automatic submit.
                if (s.length() == 12) {
                    btnSubmit.performClick();
                }
                // The watcher is reattached only after formatting and any auto-submit, so neither
                // can re-enter this handler.
                edtMobilePhone.addTextChangedListener(this);
            }
        };

        private ViewHolder(View view) {
            textRewardPoint = view.findViewById(R.id.textRewardPoint);
            textNo = view.findViewById(R.id.textNo);
            edtFirstName = view.findViewById(R.id.edtFirstName);
            // Names are typed with each word capitalized.
            edtFirstName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT);
            totalSpending = view.findViewById(R.id.totalSpending);
            currentSpending = view.findViewById(R.id.currentSpending);
            currentPoint = view.findViewById(R.id.currentPoint);
            redeemValue = view.findViewById(R.id.redeemValue);
            textCardAddition = view.findViewById(R.id.textCardAddition);
            edtMobilePhone = view.findViewById(R.id.edtMobilePhone);
            btnSubmit = view.findViewById(R.id.btnSubmit);
            AbstractFragment.setButtonEffect(btnSubmit, R.color.color_blue_light);
            colorCode = view.findViewById(R.id.colorCode);
        }

        public void setItem(CustomerBill item) {
            this.item = item;
        }
    }
}
