/*
 * Draws one evaluation row per entry in a list, numbering rows from 1 and giving each row a rate
 * field. Every row shows the same fixed question text, and getView reads no field of the entry.
 * When an EvalPresenter has been set, each rate field is registered with its number-and-symbol
 * keyboard.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.presenter.EvalPresenter;

import java.util.List;

public class QuestionnaireAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Object> lstQuestions;
    private EvalPresenter evalPresenter;

    public QuestionnaireAdapter(Context context, List<Object> lstQuestions) {
        this.lstQuestions = lstQuestions;
        this.inflater = LayoutInflater.from(context);
    }

    public void setEvalPresenter(EvalPresenter evalPresenter) {
        this.evalPresenter = evalPresenter;
    }

    @Override
    public int getCount() {
        return this.lstQuestions.size();
    }

    @Override
    public Object getItem(int i) {
        return this.lstQuestions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call; the recycled view is not reused.
        view = inflater.inflate(R.layout.question_adapter, null);
        lstQuestions.get(i);
        TextView index = (TextView) view.findViewById(R.id.index);
        index.setText(String.valueOf(i + 1));
        TextView tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
        tvQuestion.setText("Lorem Ipsum is simply dummy text of the printing and typesetting industry. " +
                "Lorem Ipsum has been the industry's standard dummy text ever since the 1500s, " +
                "when an unknown printer took a galley of type.");
        final EditText edtRate = (EditText) view.findViewById(R.id.edtRate);
        // The system keyboard is suppressed so only the presenter's keyboard opens for this field.
        edtRate.setShowSoftInputOnFocus(false);

        if (evalPresenter != null) {
            // Rows from index 7 on, the eighth row onward, use the overload with four extra
            // numeric arguments; the first seven rows use the short form.
            if (i > 6) {
                evalPresenter.registerShowNumberSymbolKeyBoard(edtRate, true, 640, 100, 1280, 460);
            } else {
                evalPresenter.registerShowNumberSymbolKeyBoard(edtRate, true);
            }
        }
        return view;
    }
}
