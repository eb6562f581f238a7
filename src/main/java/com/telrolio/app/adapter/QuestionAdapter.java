/*
 * Shows the survey's questions as editable rows, each with a 1-based number and a remove button.
 * Typing in a row writes the text into that row's QuestionnaireDTO and stores it back at the same
 * position in the SettingSurvey's listSelQuestions. The remove button asks SettingSurvey to drop
 * that position. Saving edits, removing rows and hooking up the on-screen keyboard all happen only
 * when a SettingSurvey was set through setSettingSurvey before the rows were drawn.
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
import com.telrolio.app.model.QuestionnaireDTO;

import java.util.List;

public class QuestionAdapter extends BaseAdapter {
    private List<QuestionnaireDTO> mData;
    private LayoutInflater inflater;
    private Context mContext;
    private SettingSurvey settingSurvey;

    public QuestionAdapter(Context context, List<QuestionnaireDTO> data) {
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
    public QuestionnaireDTO getItem(int position) {
        return this.mData.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, so each row's watcher and click listener capture
        // that call's position and item.
        view = inflater.inflate(R.layout.adapter_question_item, viewGroup, false);

        final QuestionnaireDTO questionnaireDTO = getItem(position);
        TextView rowIndex = (TextView) view.findViewById(R.id.rowIndex);
        rowIndex.setText(String.valueOf(position + 1));

        final EditText editContent = (EditText) view.findViewById(R.id.content);
        // A null or empty question shows as blank text.
        editContent.setText(!TextUtils.isEmpty(questionnaireDTO.getQuestion()) ? questionnaireDTO.getQuestion() : "");
        // The system soft keyboard is suppressed; input comes from the keyboard the survey's
        // parent registers just below.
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
                // The watcher is removed while it handles the change and added back afterwards, so
                // any text change made during the update does not re-enter this method.
                editContent.removeTextChangedListener(this);
                if (QuestionAdapter.this.settingSurvey != null) {
                    questionnaireDTO.setQuestion(editable.toString());
                    // Writes to the position captured when the row was drawn, so listSelQuestions
                    // must still line up with this adapter's rows.
                    QuestionAdapter.this.settingSurvey.listSelQuestions.set(position, questionnaireDTO);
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
                if (QuestionAdapter.this.settingSurvey != null) {
                    QuestionAdapter.this.settingSurvey.removeQuestion(position);
                }
            }
        });

        // With one or no question the remove button is hidden, so the last remaining question
        // cannot be removed from this list.
        if (mData != null && mData.size() <= 1) {
            button.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public void setSettingSurvey(SettingSurvey settingSurvey) {
        this.settingSurvey = settingSurvey;
    }

    /**
     * Only the list reference is replaced; rows redraw when the caller calls notifyDataSetChanged.
     */
    public void setData(List<QuestionnaireDTO> list) {
        mData = list;
    }
}
