/*
 * Binds a list of customer receipt entries to reusable list rows where staff type a phone number
 * to search for a customer, edit the first name of an unsaved customer, enter a color code and
 * mark one customer for reward-all. Each row keeps a ViewHolder in its tag, and that holder's
 * watchers write into whichever item it was bound to last. For that reason, getView detaches each
 * listener before filling a field and attaches it again afterwards. Phone searches and estimate
 * updates go to the fragment passed to setFragmentPaymentCustomer. getView dereferences that
 * fragment on every row, so it has to be set before the list draws.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentPaymentCustomer;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.util.FormatUtils;

import java.util.List;
import java.util.Objects;

public class PaymentCustomerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference: the watchers and the reward-all handler change these items in place, and
     * getCount reads this list's size.
     */
    private List<CustomerReceiptInfo> list;
    private FragmentPaymentCustomer fragmentPaymentCustomer;

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public PaymentCustomerAdapter setFragmentPaymentCustomer(FragmentPaymentCustomer fragmentPaymentCustomer) {
        this.fragmentPaymentCustomer = fragmentPaymentCustomer;
        return this;
    }

    public PaymentCustomerAdapter(Context context, List<CustomerReceiptInfo> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no recycled view; a recycled view already carries
        // its holder as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_payment_enter_customer, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder viewHolder = holder;

        /**
         * Set value for view
         */
        final CustomerReceiptInfo item = getItem(position);
        // Reference comparison: true for a fresh holder, whose item is null, and for a row last
        // bound to a different item object.
        boolean otherItem = holder.item != item;
        // Rebinds before any watcher is attached, because the first name watcher writes into
        // holder.item.
        holder.setItem(item);

        // Numbering starts at one, so position 0 shows "1.".
        holder.textNo.setText(String.format("%s.", position + 1));

        // A customer id of zero or less is treated as not yet saved, so its first name stays
        // editable.
        if (item.getCustomer().getId() <= 0) {
            // Detached while the stored name is filled in, so loading the name does not fire a
            // write back into the item.
            holder.edtFirstName.removeTextChangedListener(holder.firstNameTextWatcher);
            holder.edtFirstName.setText(item.getCustomer().getFirstName());
            holder.edtFirstName.setEnabled(true);
            holder.edtFirstName.setTextColor(Color.BLACK);
            holder.edtFirstName.setBackground(ContextCompat.getDrawable(Objects.requireNonNull(this.fragmentPaymentCustomer.getContext())
                    , R.drawable.rounded_border_edittext));
            holder.edtFirstName.addTextChangedListener(holder.firstNameTextWatcher);

            // Focusing the field clears it, and the attached watcher then writes an empty first
            // name into the item.
            holder.edtFirstName.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    viewHolder.edtFirstName.getText().clear();
                }
            });
        } else {
            holder.edtFirstName.setText(item.getCustomer().getFirstName());
            holder.edtFirstName.setEnabled(false);
        }

        // Detached during the reset so that clearing the text does not run the reformat and
        // auto-submit watcher.
        holder.edtMobilePhone.removeTextChangedListener(holder.mobileTextChange);
        holder.edtMobilePhone.setEnabled(true);
        // The known phone goes in as a hint, not text, so the field starts empty for a new search.
        // A row recycled from another customer drops the text typed there.
        if (otherItem) {
            holder.edtMobilePhone.setText("");
        }
        holder.edtMobilePhone.setHint(FormatUtils.formatPhoneNumber(item.getCustomer().getPhone()));
        holder.edtMobilePhone.setBackground(ContextCompat.getDrawable(Objects.requireNonNull(this.fragmentPaymentCustomer.getContext())
                , R.drawable.rounded_border_edittext));
        holder.edtMobilePhone.addTextChangedListener(holder.mobileTextChange);

        // Checking a box first clears the flag on every item, so this handler leaves at most one
        // customer with reward-all set. The whole list is then redrawn and the fragment recomputes
        // its estimate. The listener is installed before setChecked below, so binding a row whose
        // box state differs from the item runs this handler again.
        holder.cbRewardAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                clearRewardAll();
                item.setRewardAll(true);
            } else {
                item.setRewardAll(false);
            }
            notifyDataSetChanged();
            this.fragmentPaymentCustomer.updateEstimateValue();
        });

        // Copies each color code edit into this row's item. The previous binding's watcher is
        // removed first so a recycled row keeps a single one.
        holder.colorCode.removeTextChangedListener(holder.colorCodeTextWatcher);
        holder.colorCodeTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                viewHolder.colorCode.removeTextChangedListener(this);
                item.setColorCodeEntry(s.toString());
                viewHolder.colorCode.addTextChangedListener(this);
            }
        };
        holder.colorCode.addTextChangedListener(holder.colorCodeTextWatcher);
        // Runs after the new watcher is attached, so the stored entry is echoed back into the same
        // item.
        holder.colorCode.setText(item.getColorCodeEntry());

        // Balances appear only for a customer whose phone and id are both present and whose phone
        // does not contain "XXX" in any letter case. Otherwise every figure reads N/A and the
        // reward box is hidden but still takes up space.
        if (item.getCustomer().getPhone() != null && item.getCustomer().getId() != null && !item.getCustomer().getPhone().toUpperCase().contains("XXX")) {
            holder.totalSpending.setText(FormatUtils.dfCurrency.format(item.getCustomer().getTotalAmountUsaged()));
            // Current spending is total used minus total promoted: 120 used and 20 promoted shows
            // 100 in dfCurrency form.
            holder.currentSpending.setText(FormatUtils.dfCurrency.format(item.getCustomer().getTotalAmountUsaged() - item.getCustomer().getTotalAmountPromoted()));

            // Point balance is earned minus redeemed, for example 150 − 40 = 110; the money
            // balance is worked out the same way.
            int currentPointBalance = item.getCustomer().getTotalPointEarnedAll() - item.getCustomer().getTotalPointRedeemed();
            double currentMoneyBalance = item.getCustomer().getTotalMoneyEarnedAll() - item.getCustomer().getTotalMoneyRedeemed();
            holder.currentPoint.setText(FormatUtils.df0.format(currentPointBalance));
            holder.redeemValue.setText(FormatUtils.dfCurrency.format(currentMoneyBalance));

            ((View) holder.cbRewardAll.getParent()).setVisibility(View.VISIBLE);
            holder.cbRewardAll.setChecked(item.isRewardAll());
            // Earned points are rounded up, so 12.2 displays as 13.
            holder.textRewardPoint.setText(FormatUtils.df0.format(Math.ceil(item.getPointEarned())));
        } else {
            holder.totalSpending.setText("N/A");
            holder.currentSpending.setText("N/A");
            holder.currentPoint.setText("N/A");
            holder.redeemValue.setText("N/A");
            ((View) holder.cbRewardAll.getParent()).setVisibility(View.INVISIBLE);
            holder.textRewardPoint.setText("N/A");
        }

        // The reward-all block, which is the checkbox's grandparent, is shown only when the list
        // holds two or more customers.
        if (getCount() < 2) {
            ((View) holder.cbRewardAll.getParent().getParent()).setVisibility(View.GONE);
        } else {
            ((View) holder.cbRewardAll.getParent().getParent()).setVisibility(View.VISIBLE);
        }

        /**
         * Set event for view
         */
        holder.btnSubmit.setOnClickListener(v -> {
            // Dashes are stripped before searching, and the row position is passed along with the
            // number.
            String inputPhone = viewHolder.edtMobilePhone.getText().toString();
            this.fragmentPaymentCustomer.searchCustomer(inputPhone.replaceAll("-", ""), position);
        });

        // The color code row is hidden when a general setting exists and its colorCodeEntry is not
        // exactly true; when there is no setting, the row stays as it is.
        if (fragmentPaymentCustomer != null && fragmentPaymentCustomer.mDatabase.getGeneralSettingModel().getGeneralSetting() != null
                && !Objects.equals(fragmentPaymentCustomer.mDatabase.getGeneralSettingModel().getGeneralSetting().getColorCodeEntry(), true)) {
            ((LinearLayout) holder.colorCode.getParent()).setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Changes data only; the caller redraws the list afterwards.
     */
    private void clearRewardAll() {
        for (CustomerReceiptInfo customerReceiptInfo : list) {
            customerReceiptInfo.setRewardAll(false);
        }
    }


    /**
     * Holds one row's views and the item currently bound to it. The watchers read both at event
     * time, so they always act on the latest binding.
     */
    static class ViewHolder {
        /***
         * Item to bind view
         */
        CustomerReceiptInfo item;

        /**
         * View element
         */
        TextView textRewardPoint, textNo, textCardAddition;
        EditText edtFirstName, colorCode;
        EditText edtMobilePhone;
        TextView totalSpending, currentSpending, currentPoint, redeemValue;
        Button btnSubmit;
        CheckBox cbRewardAll;
        /**
         * Replaced on every bind; getView removes the previous instance before attaching the new
         * one.
         */
        TextWatcher colorCodeTextWatcher;

        /**
         * Local listener
         */
        private TextWatcher mobileTextChange = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detached while reformatPhone rewrites this same text, so its edits do not
                // re-enter this watcher.
                edtMobilePhone.removeTextChangedListener(this);
                if (s.length() > 0) {
                    AbstractFragment.reformatPhone(edtMobilePhone, s);
                }
                // When the text reaches exactly 12 characters it clicks submit, which starts the
                // search without a button press.
                if (s.length() == 12) {
                    btnSubmit.performClick();
                }
                edtMobilePhone.addTextChangedListener(this);
            }
        };
        /**
         * Copies each edit into the bound customer's first name, detaching itself around the
         * write.
         */
        private TextWatcher firstNameTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtFirstName.removeTextChangedListener(this);
                item.getCustomer().setFirstName(s.toString());
                edtFirstName.addTextChangedListener(this);
            }
        };

        /**
         * Constructor
         * Init views of the row
         */
        private ViewHolder(View view) {
            textRewardPoint = view.findViewById(R.id.textRewardPoint);
            cbRewardAll = view.findViewById(R.id.cbRewardAll);
            textNo = view.findViewById(R.id.textNo);
            edtFirstName = view.findViewById(R.id.edtFirstName);
            // Combines the plain-text class with the flag that capitalizes each word.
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

        public void setItem(CustomerReceiptInfo item) {
            this.item = item;
        }
    }

}
