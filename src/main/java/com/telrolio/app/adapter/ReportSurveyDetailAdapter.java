/*
 * Shows the questions and answers of one survey as numbered rows. Depending on the flag passed to
 * setAnswerRating, each answer is shown either as its numeric mark or as Yes/No. Each call to
 * getView inflates a new row and does not reuse a recycled one.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.QuestionAnswerDTO;

import java.util.List;

public class ReportSurveyDetailAdapter extends BaseAdapter {
	private List<QuestionAnswerDTO> list;
	private LayoutInflater inflater;
	
	private boolean isRating = false;
	
	public ReportSurveyDetailAdapter(Context context, List<QuestionAnswerDTO> list) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Returns the adapter so it can be chained after construction. It should be set before rows
	 * are bound.
	 */
	public ReportSurveyDetailAdapter setAnswerRating(boolean isRating) {
		this.isRating = isRating;
		return this;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public QuestionAnswerDTO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates with a null parent and ignores convertView, so every call builds and looks up a
		// fresh row.
		View view = inflater.inflate(R.layout.adapter_report_survey_detail, null);
		QuestionAnswerDTO question = getItem(position);
		
		TextView tbRowIndex = (TextView) view.findViewById(R.id.tbRowIndex);
		// Numbering is one-based with a trailing period, for example "3." at position 2.
		tbRowIndex.setText(String.valueOf(position + 1)+".");
		
		TextView questionSpinner = (TextView) view.findViewById(R.id.question);
		questionSpinner.setText(question.getQuestion() != null ? question.getQuestion() : "");
		
		TextView rating = (TextView) view.findViewById(R.id.rating);
		if (isRating) {
			rating.setText(question.getMark() != null ? question.getMark().toString() : "");
		} else {
			// A null answer is shown as "No", the same as false.
			rating.setText((question.getAnswer() != null && question.getAnswer()) ? "Yes" : "No");
		}
		
		// Even positions use one background drawable and odd positions the other, set on the
		// parent of the index cell.
		if(position % 2 == 0) {
			((View)tbRowIndex.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
		} else {
			((View)tbRowIndex.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
		}
		
		return view;
	}

}
