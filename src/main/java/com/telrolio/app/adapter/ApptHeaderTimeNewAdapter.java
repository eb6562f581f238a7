/*
 * Draws the time ruler beside the appointment grid as a single RecyclerView item: one vertical
 * LinearLayout filled with a top spacer, then one 30-pixel row for each quarter hour within
 * today's open hours, then a bottom spacer. Binding walks TimeUtil.ARR_HOURS, turns each entry
 * into a 24-hour number, and adds rows only for hours from todayOpenHours' opening hour through
 * its closing hour. Hours strictly inside that range get four rows: the hour label with a dash, a
 * quarter tick, a longer half-hour dash and a 45-minute tick. The opening hour gets only the rows
 * from its opening minute on, and the closing hour only the rows up to its closing minute. For
 * example, 9:00 to 17:00 gives 4 rows for 9, 4 each for 10 through 16, and 1 for 17, which is 33
 * rows or 990 pixels, plus the 36- and 64-pixel spacers.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.OpenHours;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.TimeUtil;

import java.util.Date;

public class ApptHeaderTimeNewAdapter extends RecyclerView.Adapter<ApptHeaderTimeNewAdapter.ViewHolder> {

	private Context mContext;
	LocalDatabase mDatabase;
	public Date choosingDate;
	private LayoutInflater inflater;
	/**
	 * Read on every bind; its hours and minutes decide which rows exist, so it must not be null
	 * when the column is bound.
	 */
	private OpenHours todayOpenHours;

	@Override
	public long getItemId(int i) {
		return 0;
	}

	public ApptHeaderTimeNewAdapter(Date choosingDate, LocalDatabase mDatabase, Context mContext, String[] data, OpenHours todayOpenHours) {
		this.mContext = mContext;
		this.mDatabase = mDatabase;
		this.choosingDate = choosingDate;
		this.todayOpenHours = todayOpenHours;
		// The inflater is created once from the constructor's context and reused for every holder.
		inflater = LayoutInflater.from(mContext);

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.adapter_header_time, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		// Clearing first matters because rebinding the same holder would otherwise append a second
		// copy of every row below the first.
		viewHolder.techColumn.removeAllViews();
		TextView headerTime2 = new TextView(mContext);
		// Top spacer of 36 pixels; LinearLayout.LayoutParams sizes given as plain ints are in
		// pixels, not dp.
		headerTime2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 36));
		viewHolder.techColumn.addView(headerTime2);
		// Each entry must read as a number, a space and "AM" or "PM"; anything else makes the
		// parse or the index into arr_time throw.
		for(String strTimeVal : TimeUtil.ARR_HOURS){
			String [] arr_time = strTimeVal.split(" ");
			
			int numericTime = Integer.parseInt(arr_time[0]);
			// Converts to a 24-hour number for comparison with the open hours, e.g. "3 PM" becomes
			// 15 while "12 PM" stays 12.
			if(arr_time[1].equalsIgnoreCase("PM") && numericTime != 12) {
				numericTime = numericTime + 12;
			}
			
			// Hours outside the open range add nothing, so the column's height follows the day's
			// opening time.
			if (numericTime >= todayOpenHours.getFromHour() && numericTime <= todayOpenHours.getToHour()) {
				// All rows share these 30-pixel-high parameters so each row stands for one quarter
				// hour.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30);
				params1.setMargins(0, 0, 0, 0);

				// A full hour inside the range: the labelled hour row, then the ticks at :15, :30
				// and :45. The &#8212; em dash at :30 is longer than the &#8210; figure dashes
				// used elsewhere, marking the half hour.
				if (numericTime > todayOpenHours.getFromHour() && numericTime < todayOpenHours.getToHour()) {
					TextView textViewHour = new TextView(mContext);
					textViewHour.setTextSize(15);
					textViewHour.setLayoutParams(params1);
					textViewHour.setPadding(0, 0, 0, 0);
					textViewHour.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
					textViewHour.setTextColor(Color.BLACK);
					textViewHour.setText(Html.fromHtml(strTimeVal + "&#8210;"));
					viewHolder.techColumn.addView(textViewHour);
					
					TextView textViewQuarter = new TextView(mContext);
					textViewQuarter.setTextSize(15);
					textViewQuarter.setLayoutParams(params1);
					textViewQuarter.setPadding(0, 0, 0, 0);
					textViewQuarter.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
					textViewQuarter.setTextColor(Color.BLACK);
					textViewQuarter.setText(Html.fromHtml("&#8210;"));
					viewHolder.techColumn.addView(textViewQuarter);
					
					TextView textViewHalf = new TextView(mContext);
					textViewHalf.setTextSize(15);
					textViewHalf.setLayoutParams(params1);
					textViewHalf.setPadding(0, 0, 0, 0);
					textViewHalf.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
					textViewHalf.setTextColor(Color.BLACK);
					textViewHalf.setText(Html.fromHtml("&#8212;"));
					viewHolder.techColumn.addView(textViewHalf);
					
					TextView textView45 = new TextView(mContext);
					textView45.setTextSize(15);
					textView45.setLayoutParams(params1);
					textView45.setPadding(0, 0, 0, 0);
					textView45.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
					textView45.setTextColor(Color.BLACK);
					textView45.setText(Html.fromHtml("&#8210;"));
					viewHolder.techColumn.addView(textView45);
				}

				// The opening hour shows only the quarters from the opening minute onward, e.g.
				// opening at 9:30 adds just the half-hour and 45-minute rows for 9. An opening
				// minute other than 0, 15, 30 or 45 adds no rows for that hour.
				if (numericTime == todayOpenHours.getFromHour()) {
					if (todayOpenHours.getFromMinute() == 0) {
						TextView textViewHour = new TextView(mContext);
						textViewHour.setTextSize(15);
						textViewHour.setLayoutParams(params1);
						textViewHour.setPadding(0, 0, 0, 0);
						textViewHour.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textViewHour.setTextColor(Color.BLACK);
						textViewHour.setText(Html.fromHtml(strTimeVal + "&#8210;"));
						viewHolder.techColumn.addView(textViewHour);
						
						TextView textViewQuarter = new TextView(mContext);
						textViewQuarter.setTextSize(15);
						textViewQuarter.setLayoutParams(params1);
						textViewQuarter.setPadding(0, 0, 0, 0);
						textViewQuarter.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textViewQuarter.setTextColor(Color.BLACK);
						textViewQuarter.setText(Html.fromHtml("&#8210;"));
						viewHolder.techColumn.addView(textViewQuarter);
						
						TextView textViewHalf = new TextView(mContext);
						textViewHalf.setTextSize(15);
						textViewHalf.setLayoutParams(params1);
						textViewHalf.setPadding(0, 0, 0, 0);
						textViewHalf.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textViewHalf.setTextColor(Color.BLACK);
						textViewHalf.setText(Html.fromHtml("&#8212;"));
						viewHolder.techColumn.addView(textViewHalf);
						
						TextView textView45 = new TextView(mContext);
						textView45.setTextSize(15);
						textView45.setLayoutParams(params1);
						textView45.setPadding(0, 0, 0, 0);
						textView45.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textView45.setTextColor(Color.BLACK);
						textView45.setText(Html.fromHtml("&#8210;"));
						viewHolder.techColumn.addView(textView45);
					}
					// Opening at a quarter past leaves out the hour label, so the first row is the
					// quarter tick.
					if (todayOpenHours.getFromMinute() == 15) {
						TextView textViewQuarter = new TextView(mContext);
						textViewQuarter.setTextSize(15);
						textViewQuarter.setLayoutParams(params1);
						textViewQuarter.setPadding(0, 0, 0, 0);
						textViewQuarter.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textViewQuarter.setTextColor(Color.BLACK);
						textViewQuarter.setText(Html.fromHtml("&#8210;"));
						viewHolder.techColumn.addView(textViewQuarter);
						
						TextView textViewHalf = new TextView(mContext);
						textViewHalf.setTextSize(15);
						textViewHalf.setLayoutParams(params1);
						textViewHalf.setPadding(0, 0, 0, 0);
						textViewHalf.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textViewHalf.setTextColor(Color.BLACK);
						textViewHalf.setText(Html.fromHtml("&#8212;"));
						viewHolder.techColumn.addView(textViewHalf);
						
						TextView textView45 = new TextView(mContext);
						textView45.setTextSize(15);
						textView45.setLayoutParams(params1);
						textView45.setPadding(0, 0, 0, 0);
						textView45.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textView45.setTextColor(Color.BLACK);
						textView45.setText(Html.fromHtml("&#8210;"));
						viewHolder.techColumn.addView(textView45);
					}
					// Opening on the half hour starts the column at the half-hour dash.
					if (todayOpenHours.getFromMinute() == 30) {
						TextView textViewHalf = new TextView(mContext);
						textViewHalf.setTextSize(15);
						textViewHalf.setLayoutParams(params1);
						textViewHalf.setPadding(0, 0, 0, 0);
						textViewHalf.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textViewHalf.setTextColor(Color.BLACK);
						textViewHalf.setText(Html.fromHtml("&#8212;"));
						viewHolder.techColumn.addView(textViewHalf);
						
						TextView textView45 = new TextView(mContext);
						textView45.setTextSize(15);
						textView45.setLayoutParams(params1);
						textView45.setPadding(0, 0, 0, 0);
						textView45.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textView45.setTextColor(Color.BLACK);
						textView45.setText(Html.fromHtml("&#8210;"));
						viewHolder.techColumn.addView(textView45);
					}
					// Opening at 45 minutes adds the single 45-minute tick for that hour.
					if (todayOpenHours.getFromMinute() == 45) {
						TextView textView45 = new TextView(mContext);
						textView45.setTextSize(15);
						textView45.setLayoutParams(params1);
						textView45.setPadding(0, 0, 0, 0);
						textView45.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textView45.setTextColor(Color.BLACK);
						textView45.setText(Html.fromHtml("&#8210;"));
						viewHolder.techColumn.addView(textView45);
					}
				}

				// The closing hour shows rows up to its closing minute, e.g. closing at 18:30 adds
				// the label, quarter and half rows for 18, and closing at 18:00 adds only the
				// label. When opening and closing fall in the same hour, both this block and the
				// opening-hour block add rows.
				if (numericTime == todayOpenHours.getToHour()) {
					if (todayOpenHours.getToMinute() == 45) {
						TextView textViewHour = new TextView(mContext);
						textViewHour.setTextSize(15);
						textViewHour.setLayoutParams(params1);
						textViewHour.setPadding(0, 0, 0, 0);
						textViewHour.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textViewHour.setTextColor(Color.BLACK);
						textViewHour.setText(Html.fromHtml(strTimeVal + "&#8210;"));
						viewHolder.techColumn.addView(textViewHour);
						
						TextView textViewQuarter = new TextView(mContext);
						textViewQuarter.setTextSize(15);
						textViewQuarter.setLayoutParams(params1);
						textViewQuarter.setPadding(0, 0, 0, 0);
						textViewQuarter.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textViewQuarter.setTextColor(Color.BLACK);
						textViewQuarter.setText(Html.fromHtml("&#8210;"));
						viewHolder.techColumn.addView(textViewQuarter);
						
						TextView textViewHalf = new TextView(mContext);
						textViewHalf.setTextSize(15);
						textViewHalf.setLayoutParams(params1);
						textViewHalf.setPadding(0, 0, 0, 0);
						textViewHalf.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textViewHalf.setTextColor(Color.BLACK);
						textViewHalf.setText(Html.fromHtml("&#8212;"));
						viewHolder.techColumn.addView(textViewHalf);
						
						TextView textView45 = new TextView(mContext);
						textView45.setTextSize(15);
						textView45.setLayoutParams(params1);
						textView45.setPadding(0, 0, 0, 0);
						textView45.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textView45.setTextColor(Color.BLACK);
						textView45.setText(Html.fromHtml("&#8210;"));
						viewHolder.techColumn.addView(textView45);
					}
					// Closing on the half hour stops the column at the half-hour dash.
					if (todayOpenHours.getToMinute() == 30) {
						TextView textViewHour = new TextView(mContext);
						textViewHour.setTextSize(15);
						textViewHour.setLayoutParams(params1);
						textViewHour.setPadding(0, 0, 0, 0);
						textViewHour.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textViewHour.setTextColor(Color.BLACK);
						textViewHour.setText(Html.fromHtml(strTimeVal + "&#8210;"));
						viewHolder.techColumn.addView(textViewHour);
						
						TextView textViewQuarter = new TextView(mContext);
						textViewQuarter.setTextSize(15);
						textViewQuarter.setLayoutParams(params1);
						textViewQuarter.setPadding(0, 0, 0, 0);
						textViewQuarter.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textViewQuarter.setTextColor(Color.BLACK);
						textViewQuarter.setText(Html.fromHtml("&#8210;"));
						viewHolder.techColumn.addView(textViewQuarter);
						
						TextView textViewHalf = new TextView(mContext);
						textViewHalf.setTextSize(15);
						textViewHalf.setLayoutParams(params1);
						textViewHalf.setPadding(0, 0, 0, 0);
						textViewHalf.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textViewHalf.setTextColor(Color.BLACK);
						textViewHalf.setText(Html.fromHtml("&#8212;"));
						viewHolder.techColumn.addView(textViewHalf);
					}
					// Closing at a quarter past ends the column with the quarter tick.
					if (todayOpenHours.getToMinute() == 15) {
						TextView textViewHour = new TextView(mContext);
						textViewHour.setTextSize(15);
						textViewHour.setLayoutParams(params1);
						textViewHour.setPadding(0, 0, 0, 0);
						textViewHour.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textViewHour.setTextColor(Color.BLACK);
						textViewHour.setText(Html.fromHtml(strTimeVal + "&#8210;"));
						viewHolder.techColumn.addView(textViewHour);
						
						TextView textViewQuarter = new TextView(mContext);
						textViewQuarter.setTextSize(15);
						textViewQuarter.setLayoutParams(params1);
						textViewQuarter.setPadding(0, 0, 0, 0);
						textViewQuarter.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textViewQuarter.setTextColor(Color.BLACK);
						textViewQuarter.setText(Html.fromHtml("&#8210;"));
						viewHolder.techColumn.addView(textViewQuarter);
					}
					// Closing on the hour adds only that hour's label row, marking the end of the
					// day.
					if (todayOpenHours.getToMinute() == 0) {
						TextView textViewHour = new TextView(mContext);
						textViewHour.setTextSize(15);
						textViewHour.setLayoutParams(params1);
						textViewHour.setPadding(0, 0, 0, 0);
						textViewHour.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
						textViewHour.setTextColor(Color.BLACK);
						textViewHour.setText(Html.fromHtml(strTimeVal + "&#8210;"));
						viewHolder.techColumn.addView(textViewHour);
					}
				}
			}
		}

		// A 64-pixel bottom spacer follows the last time row.
		TextView headerTime3 = new TextView(mContext);
		headerTime3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 64));
		viewHolder.techColumn.addView(headerTime3);
	}
	@Override
	public int getItemCount() {

		// A single item, which is the whole time column.
		return 1;
	}

	/**
	 * Holds the LinearLayout that the bind step clears and fills with the spacers and time rows.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		LinearLayout techColumn;

		ViewHolder(View itemView) {
			super(itemView);
			techColumn = (LinearLayout) itemView.findViewById(R.id.techLayout);
		}
	}

}
