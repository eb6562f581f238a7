/*
 * Shows the survey's referral options as editable rows, each with a 1-based number and a remove
 * button. Typing in a row writes the text into that row's ReferralOptionDTO and stores it back at
 * the same position in the SettingSurvey's listReferralOptions. The remove button asks
 * SettingSurvey to drop that position, and it is never shown on the first row. Saving edits,
 * removing rows and hooking up the on-screen keyboard happen only when setSettingSurvey was called
 * before the rows were drawn.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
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
import com.telrolio.app.fragment.setting.SettingSurvey;
import com.telrolio.app.model.ReferralOptionDTO;

import java.util.List;

public class ReferralAdapter extends BaseAdapter {
    private List<ReferralOptionDTO> mData;
    private LayoutInflater inflater;
    private Context mContext;
    private SettingSurvey settingSurvey;

    public ReferralAdapter(Context context, List<ReferralOptionDTO> data) {
        this.mData = data;
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    public Context getContext() {
        return this.mContext;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        if (mData == null) return 0;
        return this.mData.size();
    }

    @Override
    public ReferralOptionDTO getItem(int position) {
        return this.mData.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Reuses the question row layout; a new row is inflated each call so listeners capture
        // this call's position and option.
        view = inflater.inflate(R.layout.adapter_question_item, viewGroup, false);

        final ReferralOptionDTO referralOptionDTO = getItem(position);
        TextView rowIndex = (TextView) view.findViewById(R.id.rowIndex);
        rowIndex.setText(String.valueOf(position + 1));

        final EditText editContent = (EditText) view.findViewById(R.id.content);
        // A null or empty option shows as blank text.
        editContent.setText(!TextUtils.isEmpty(referralOptionDTO.getOption()) ? referralOptionDTO.getOption() : "");
        // The system soft keyboard is suppressed; input comes from the keyboard the survey's
        // parent registers below.
        editContent.setShowSoftInputOnFocus(false);
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher is detached during its own update and reattached after, so a text
                // change made while updating does not call it again.
                editContent.removeTextChangedListener(this);
                if (ReferralAdapter.this.settingSurvey != null) {
                    referralOptionDTO.setOption(editable.toString());
                    // Writes to the position captured when the row was drawn, so
                    // listReferralOptions must still match this adapter's row order.
                    ReferralAdapter.this.settingSurvey.listReferralOptions.set(position, referralOptionDTO);
                }
                editContent.addTextChangedListener(this);
            }
        });

        if (this.settingSurvey != null) {
            this.settingSurvey.getParent().registerShowKeyBoard(editContent, 320, 720, 1120, 360, 40, 40);
        }

        final Button button = (Button) view.findViewById(R.id.btnRemove);
        AbstractFragment.setButtonEffect(button, R.color.color_red);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ReferralAdapter.this.settingSurvey != null) {
                    ReferralAdapter.this.settingSurvey.removeReferralOption(position);
                }
            }
        });

        // With one or no option the remove button is hidden, so the last option stays.
        if (mData != null && mData.size() <= 1) {
            button.setVisibility(View.INVISIBLE);
        }

        // The first row never shows the remove button; for example, with three options only rows 2
        // and 3 can be removed.
        if (position == 0) {
            button.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    public void setSettingSurvey(SettingSurvey settingSurvey) {
        this.settingSurvey = settingSurvey;
    }

    /**
     * Only the list reference changes; rows redraw when the caller calls notifyDataSetChanged.
     */
    public void setData(List<ReferralOptionDTO> list) {
        mData = list;
    }
}
