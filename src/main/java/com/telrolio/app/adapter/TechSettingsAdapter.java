/*
 * Backs a ListView of editable per-tech deduction settings. Each row has name, daily fee and CK
 * rate fields whose text watchers write straight back into the TechSetting at that row's index.
 * When a SettingOtherDeductions screen is attached through setSettingTechServices, fee and rate
 * edits and the status button ask it to re-render totals, and the button also toggles the
 * setting's status through it. That screen's parent registers the custom on-screen keyboards for
 * each field. The screen must be attached before rows are drawn, or those rows get no callbacks or
 * keyboards.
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
import com.telrolio.app.fragment.setting.SettingOtherDeductions;
import com.telrolio.app.model.TechSetting;
import com.telrolio.app.util.NumberUtil;

import java.math.BigDecimal;
import java.util.List;

public class TechSettingsAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<TechSetting> lstTechSetting;
    /**
     * This field is optional. While it is null, edits do not re-render totals, the status button
     * does nothing when clicked, and no custom keyboards are registered.
     */
    private SettingOtherDeductions settingTechServices;
    public TechSettingsAdapter(Context mContext, List<TechSetting> lstTechSetting) {
        this.mContext = mContext;
        this.lstTechSetting = lstTechSetting;
        inflater = LayoutInflater.from(mContext);
    }

    public void setSettingTechServices(SettingOtherDeductions settingTechServices) {
        this.settingTechServices = settingTechServices;
    }

    @Override
    public int getCount() {
        return lstTechSetting.size();
    }

    @Override
    public TechSetting getItem(int index) {
        return lstTechSetting.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The row id is the setting's own id, not its position in the list.
        return lstTechSetting.get(index).getId();
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so listeners are always
        // attached to a fresh view and never pile up on a reused one.
        View view = inflater.inflate(R.layout.tech_deduciton_setting, null);
        final TechSetting techSetting = lstTechSetting.get(index);
        TextView indexView = view.findViewById(R.id.index);
        TextView tvStatus = view.findViewById(R.id.tvStatus);
        final EditText edtName = view.findViewById(R.id.edtName);
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher detaches itself while it runs and reattaches at the end, so text
                // changes made inside it do not call it again.
                edtName.removeTextChangedListener(this);

                TechSetting techSetting = lstTechSetting.get(index);
                // An empty field stores an empty string as the name rather than null.
                if(editable.length() > 0) {
                    techSetting.setName(editable.toString());
                }else{
                    techSetting.setName("");
                }

                edtName.addTextChangedListener(this);
            }
        });

        final EditText edtFee = view.findViewById(R.id.edtFee);
        edtFee.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                edtFee.removeTextChangedListener(this);

                TechSetting techSetting = lstTechSetting.get(index);
                if(editable.length() > 0) {
                    // The parsed fee is stored, an empty field clears it to null, and the attached
                    // screen then recomputes its totals.
                    techSetting.setDailyFee(NumberUtil.parseDouble(editable.toString()));
                }else{
                    techSetting.setDailyFee(null);
                }

                if(settingTechServices != null) {
                    settingTechServices.renderTotal();
                }

                edtFee.addTextChangedListener(this);
            }
        });

        final EditText edtCkPO = view.findViewById(R.id.edtCkPO);
        edtCkPO.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                edtCkPO.removeTextChangedListener(this);

                TechSetting techSetting = lstTechSetting.get(index);
                if(editable.length() > 0) {
                    // Rates above 100 are clamped. For example, typing 150 stores 100.0, replaces
                    // the text with "100" and moves the cursor to the end. Because the watcher is
                    // detached at this point, that setText does not run it again.
                    Double v = NumberUtil.parseDouble(editable.toString());
                    if(v > 100){
                        v = 100d;
                        edtCkPO.setText("100");
                        edtCkPO.setSelection(edtCkPO.getText().length());
                    }
                    techSetting.setCkRate(v);
                }else{
                    techSetting.setCkRate(null);
                }

                if(settingTechServices != null) {
                    settingTechServices.renderTotal();
                }

                edtCkPO.addTextChangedListener(this);
            }
        });

        final Button btnRemove = (Button) view.findViewById(R.id.btnRemove);
        // The green effect set here is replaced by the status branch below.
        AbstractFragment.setButtonEffect(btnRemove, R.color.color_green);
        // The button is shown only when applyAllTech is TRUE. A click toggles the row's status
        // through the attached screen and then refreshes the totals.
        if(techSetting != null && techSetting.getApplyAllTech() != null && techSetting.getApplyAllTech() == Boolean.TRUE) {
            btnRemove.setVisibility(View.VISIBLE);
            btnRemove.setOnClickListener(v -> {
                if(settingTechServices != null) {
                    settingTechServices.changeStatusTechSetting(index);
                    settingTechServices.renderTotal();
                }
            });
        }else {
            btnRemove.setVisibility(View.GONE);
        }

        // A setting counts as active only when isDeleted is FALSE. A null or TRUE value falls into
        // the inactive branch, which shows the activate label with a green effect and the
        // service_add background.
        if(techSetting != null && techSetting.getIsDeleted() == Boolean.FALSE) {
            tvStatus.setText(mContext.getString(R.string.active));
            btnRemove.setText(mContext.getString(R.string.deactivate));
            AbstractFragment.setButtonEffect(btnRemove, R.color.color_red);
            btnRemove.setBackground(ContextCompat.getDrawable(mContext, R.drawable.service_cancel));
        }else{
            tvStatus.setText(mContext.getString(R.string.inactive));
            btnRemove.setText(mContext.getString(R.string.activate));
            AbstractFragment.setButtonEffect(btnRemove, R.color.color_green);
            btnRemove.setBackground(ContextCompat.getDrawable(mContext, R.drawable.service_add));
        }

        // Rows are numbered from 1, so index 0 shows "1".
        indexView.setText(String.valueOf(index + 1));
        // The watchers are already attached, so each of these setText calls runs its watcher once.
        // This writes the value back into the setting, and for fee and rate it also calls
        // renderTotal for every row bound.
        edtName.setText(techSetting.getName() == null ? "" : techSetting.getName());
        edtFee.setText(techSetting.getDailyFee() == null ? "" : techSetting.getDailyFee().toString());
        // The rate is shown without rounding, trailing zeros dropped, and then parsed back into
        // ckRate by the watcher. For example, 12.5 displays as "12.5" and 12.0 as "12".
        edtCkPO.setText(techSetting.getCkRate() == null ? "" : BigDecimal.valueOf(techSetting.getCkRate()).stripTrailingZeros().toPlainString());

        // Rows past the third get their keyboard placed higher on screen
        edtName.setShowSoftInputOnFocus(false);
        // Keyboards are registered only when both the screen and its parent exist. Index > 2
        // covers the fourth row onward, which differs from the first three only in the third
        // argument, 100 instead of 720.
        if(settingTechServices != null && settingTechServices.getParent() != null) {
            if(index > 2){
                settingTechServices.getParent().registerShowKeyBoard(edtName, 320, 100, 1120, 360, 40, 40);
            }else {
                settingTechServices.getParent().registerShowKeyBoard(edtName, 320, 720, 1120, 360, 40, 40);
            }
        }

        // The fee field uses the number-and-symbol keyboard with the flag false. The first three
        // rows use the overload without position arguments.
        edtFee.setShowSoftInputOnFocus(false);
        if(settingTechServices != null && settingTechServices.getParent() != null) {
            if(index > 2){
                settingTechServices.getParent().registerShowNumberSymbolKeyBoard(edtFee, false, 320, 100, 1110, 360);
            }else {
                settingTechServices.getParent().registerShowNumberSymbolKeyBoard(edtFee, false);
            }
        }

        // The rate field is set up like the fee field, except that the flag passed is true.
        edtCkPO.setShowSoftInputOnFocus(false);
        if(settingTechServices != null && settingTechServices.getParent() != null) {
            if(index > 2){
                settingTechServices.getParent().registerShowNumberSymbolKeyBoard(edtCkPO, true, 320, 100, 1110, 360);
            }else {
                settingTechServices.getParent().registerShowNumberSymbolKeyBoard(edtCkPO, true);
            }
        }

        return view;
    }
}
