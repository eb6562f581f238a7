/*
 * Binds each TechSetting in a list to an editable row showing its index, status, name, daily fee
 * and ck rate, plus a button that flips its active state. Fee and rate edits are parsed straight
 * into the TechSetting objects the caller passed in, so that list is state shared with the owner.
 * After each change the optional TechOtherDeduction is asked to renderTotal. The same
 * TechOtherDeduction also handles the status toggle and the number keyboard, so set it before rows
 * are built.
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
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.tech.TechOtherDeduction;
import com.telrolio.app.model.TechSetting;
import com.telrolio.app.util.NumberUtil;

import java.math.BigDecimal;
import java.util.List;

public class TechOtherDeductionAdapter extends BaseAdapter {
    private Context mContext;
    private List<TechSetting> lstTechSetting;
    /**
     * Optional owner. While it is null, edits still update the TechSetting, but no total is
     * redrawn, the status button does nothing and no number keyboard is registered.
     */
    private TechOtherDeduction techOtherDeduction;

    private LayoutInflater inflater;

    public TechOtherDeductionAdapter(Context mContext, List<TechSetting> lstTechSetting) {
        this.mContext = mContext;
        this.lstTechSetting = lstTechSetting;
        this.inflater = LayoutInflater.from(mContext);
    }

    /**
     * Keyboard registration happens only while a row is built, but the text and click callbacks
     * read this field when they fire.
     */
    public void setTechOtherDeduction(TechOtherDeduction techOtherDeduction) {
        this.techOtherDeduction = techOtherDeduction;
    }

    @Override
    public int getCount() {
        return lstTechSetting.size();
    }

    @Override
    public TechSetting getItem(int position) {
        return lstTechSetting.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each TechSetting's own id, not from the position.
        return lstTechSetting.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the passed-in view is not reused, so each row
        // gets its own new pair of watchers.
        view = inflater.inflate(R.layout.tech_other_deduciton, null);
        TechSetting techSetting = getItem(position);

        // Index
        TextView tvIndex = (TextView) view.findViewById(R.id.index);
        // Status
        TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        // Name
        EditText edtName = (EditText) view.findViewById(R.id.edtName);
        // Fee Daily
        final EditText edtFee = (EditText) view.findViewById(R.id.edtFee);
        edtFee.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself during the update and reattaches at the end, so a
                // text change made meanwhile cannot call it again. Empty text stores null rather
                // than zero.
                edtFee.removeTextChangedListener(this);

                TechSetting techSetting = lstTechSetting.get(position);
                if (s.length() > 0) {
                    techSetting.setDailyFee(NumberUtil.parseDouble(s.toString()));
                } else {
                    techSetting.setDailyFee(null);
                }

                if (techOtherDeduction != null) {
                    techOtherDeduction.renderTotal();
                }
                edtFee.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        // Ck rate
        final EditText edtCkPO = (EditText) view.findViewById(R.id.edtCkPO);
        edtCkPO.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Detaching matters here because the cap below rewrites the text, which would
                // otherwise re-enter this watcher.
                edtCkPO.removeTextChangedListener(this);

                TechSetting techSetting = lstTechSetting.get(position);
                if (s.length() > 0) {
                    // Typing "150" parses to 150.0, which is over 100, so 100.0 is stored, the
                    // field is rewritten to "100" and the cursor moves to its end. "99.5" is
                    // stored unchanged.
                    Double ckRate = NumberUtil.parseDouble(s.toString());
                    // Cap the rate at 100
                    if (ckRate > 100.0) {
                        ckRate = 100.0;
                        edtCkPO.setText("100");
                        edtCkPO.setSelection(edtCkPO.getText().length());
                    }
                    techSetting.setCkRate(ckRate);
                } else {
                    techSetting.setCkRate(null);
                }

                if (techOtherDeduction != null) {
                    techOtherDeduction.renderTotal();
                }
                edtCkPO.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Activate / deactivate
        Button button = (Button) view.findViewById(R.id.btnRemove);
        AbstractFragment.setButtonEffect(button, R.color.color_green);
        // The captured position tells the owner which entry to toggle before it redraws the total.
        button.setOnClickListener(itemView -> {
            if (techOtherDeduction != null) {
                techOtherDeduction.changeStatusTechSetting(position);
                techOtherDeduction.renderTotal();
            }
        });

        // Only an isDeleted of Boolean.FALSE counts as active, while a null setting or null flag
        // gets the inactive look. This choice overrides the green effect set above.
        if (techSetting != null && techSetting.getIsDeleted() == Boolean.FALSE) {
            tvStatus.setText(mContext.getString(R.string.active));
            button.setText(mContext.getString(R.string.deactivate));
            AbstractFragment.setButtonEffect(button, R.color.color_red);
            button.setBackground(ContextCompat.getDrawable(mContext, R.drawable.service_cancel));
        } else {
            tvStatus.setText(mContext.getString(R.string.inactive));
            button.setText(mContext.getString(R.string.activate));
            AbstractFragment.setButtonEffect(button, R.color.color_green);
            button.setBackground(ContextCompat.getDrawable(mContext, R.drawable.service_add));
        }

        // The system keyboard stays closed on focus, so input relies on what the owner registers.
        // That registration differs from the rate field's only in its boolean argument.
        edtFee.setShowSoftInputOnFocus(false);
        if (techOtherDeduction != null) {
            techOtherDeduction.registerShowNumberSymbolKeyBoard(edtFee, false, 650, 50, 1250, 360);
        }

        edtCkPO.setShowSoftInputOnFocus(false);
        if (techOtherDeduction != null) {
            techOtherDeduction.registerShowNumberSymbolKeyBoard(edtCkPO, true, 650, 50, 1250, 360);
        }

        // These setText calls run after the watchers are attached, so filling a row writes the
        // shown value back into the TechSetting and calls renderTotal. Both are shown unrounded,
        // so the value stays as it was: a fee of 12.345 as "12.345", a rate of 45.0 as "45".
        tvIndex.setText(String.valueOf(position + 1));
        // The name field has no watcher, so edits to it are never written back to the TechSetting.
        edtName.setText(techSetting != null && techSetting.getName() != null ? techSetting.getName() : "");
        edtFee.setText(techSetting != null && techSetting.getDailyFee() != null ? BigDecimal.valueOf(techSetting.getDailyFee()).stripTrailingZeros().toPlainString() : "");
        edtCkPO.setText(techSetting != null && techSetting.getCkRate() != null ? BigDecimal.valueOf(techSetting.getCkRate()).stripTrailingZeros().toPlainString() : "");

        return view;
    }
}
