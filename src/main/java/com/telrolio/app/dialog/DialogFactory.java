/*
 * Builds the app's modal dialogs. Two static helpers return a spinner progress dialog with
 * enlarged title and message that the user cannot cancel. Three nested DialogFragments show time
 * or date pickers and write the chosen value as text into an EditText. Each picker fragment needs
 * setContext and setInput called before it is shown, because onCreateDialog hands the stored
 * context to the platform dialog and the set callback writes into the stored field without a null
 * check. The date picker can also shift its default year back, limit its range, and clear a sync
 * flag on an owning fragment when dismissed.
 */
package com.telrolio.app.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.util.DateUtil;

import java.util.Calendar;

public class DialogFactory {
	 public static ProgressDialog createProgressDialog(Context mContext,String message) {
		 ProgressDialog dialog = new ProgressDialog(mContext,R.style.MyAlertDialogStyle);
		 // Style 0 is ProgressDialog.STYLE_SPINNER, which together with setIndeterminate(true)
		 // gives a spinner with no percentage.
		 dialog.setProgressStyle(0);
		 SpannableString ss1=  new SpannableString("Processing...");
		 // Spans the whole string at twice the normal text size; the message below gets the same
		 // treatment.
		 ss1.setSpan(new RelativeSizeSpan(2f), 0,ss1.length(), 0); 
		 
		 SpannableString ss2=  new SpannableString(message);
		 ss2.setSpan(new RelativeSizeSpan(2f), 0,ss2.length(), 0); 
		 
		 dialog.setTitle(ss1);
		 dialog.setMessage(ss2);
		 // With cancel and touch-outside both disabled, neither back nor a tap dismisses the
		 // dialog, so the caller must call dismiss itself.
		 dialog.setCancelable(false);
		 dialog.setIndeterminate(true);
		 dialog.setCanceledOnTouchOutside(false);
		 return dialog;
	 }
	 /**
	  * Same dialog at 1.5x text size, with the window type supplied by the caller; the type is set
	  * here, before the dialog is shown.
	  */
	 public static ProgressDialog createProgressDialog(Context mContext,String message, int windowType) {
		 ProgressDialog dialog = new ProgressDialog(mContext,R.style.MyAlertDialogStyle);
		 dialog.setProgressStyle(0);
		 SpannableString ss1=  new SpannableString("Processing...");
		 ss1.setSpan(new RelativeSizeSpan(1.5f), 0,ss1.length(), 0); 
		 
		 SpannableString ss2=  new SpannableString(message);
		 ss2.setSpan(new RelativeSizeSpan(1.5f), 0,ss2.length(), 0); 
		 
		 dialog.setTitle(ss1);
		 dialog.setMessage(ss2);
		 dialog.getWindow().setType( windowType);
		 dialog.setCancelable(false);
		 dialog.setIndeterminate(true);
		 dialog.setCanceledOnTouchOutside(false);
		 return dialog;
	 }
	
	
	 public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		   /**
		    * Null until setInput is called; onTimeSet dereferences it directly.
		    */
		   private EditText input;
		   private Context mContext;
		   public void setContext(Context mContext)
		   {
			   this.mContext  = mContext;
		   }
		   public void setInput(EditText input)
		   {
			   this.input = input;
		   }
		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the current time as the default values for the picker
		        final Calendar c = Calendar.getInstance();
		        int hour = c.get(Calendar.HOUR_OF_DAY);
		        int minute = c.get(Calendar.MINUTE);

		        // Create a new instance of TimePickerDialog and return it
		        return new TimePickerDialog(mContext, android.R.style.Theme_DeviceDefault_Dialog_Alert, this, hour, minute,
		            false);
		    }
		
		    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		        // Show the chosen time as HH:mm
		    	String result = (hourOfDay<10?"0":"") +  hourOfDay +":" + ( minute<10?"0"+minute:""+minute );
		    	
		    	input.setText(result);
		    }
		    @Override
			 public void onDismiss(DialogInterface dialog) {
				 
				super.onDismiss(dialog);
			}
		}
	 
	 
	 public static class Time12PickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	  private EditText input;
	  private Context mContext;
	  public void setContext(Context mContext)
	  {
	   this.mContext  = mContext;
	  }
	  public void setInput(EditText input)
	  {
	   this.input = input;
	  }
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current time as the default values for the picker
	        final Calendar c = Calendar.getInstance();
	        int hour = c.get(Calendar.HOUR_OF_DAY);
	        int minute = c.get(Calendar.MINUTE);

	        // Create a new instance of TimePickerDialog and return it
	        return new TimePickerDialog(mContext,  android.R.style.Theme_DeviceDefault_Dialog_Alert , this, hour, minute,
	            false);
	    }
	
	    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	        // Show the chosen time in 12-hour format
	     String result = (hourOfDay<10?"0":"") +  hourOfDay +":" + ( minute<10?"0"+minute:""+minute );
	     try{
	      // Parses the 24-hour string and reformats it with the pattern "hh:mm a" through
	      // DateUtil. If either step throws, the trace is printed and the padded 24-hour string is
	      // kept.
	      result =  DateUtil.formatDate(DateUtil.formatStringToDate(result, "HH:mm"), "hh:mm a");
	     }catch(Exception e){e.printStackTrace();}
	     
	     input.setText(result);
	    }
	    @Override
	  public void onDismiss(DialogInterface dialog) {
	   
	   super.onDismiss(dialog);
	  }
	 }
	
	 public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		 private EditText input;
		 private Context mContext;
		 /**
		  * When true and no year shift is set, the picker cannot go earlier than today.
		  */
		 private boolean isMinDate = true;
		 /**
		  * A negative value is the number of years to move back the default date. Zero or positive
		  * leaves it on today.
		  */
		 private int decreaseYear = 0;
		 private AbstractFragment fragment;
		 private AbstractDialogFragment fragmentDialog;
		 private boolean isMMDDFormat = false;
		 public void setMMDDFormat(boolean val)
		 {
			 isMMDDFormat = val;
		 }
		 public void setContext(Context mContext)
		 {
			 this.mContext  = mContext;
		 }
		 public void setInput(EditText input)
		 {
			 this.input = input;
		 }

		 public void setEnableMinDate(boolean val){ this.isMinDate = val; }

		 public void setBirthdayMode(int val){ this.decreaseYear = val; }

		 @Override
		 public Dialog onCreateDialog(Bundle savedInstanceState) {
			 // Use the current date as the default date in the picker
			 final Calendar c = Calendar.getInstance();
			 int year = c.get(Calendar.YEAR);
			 int month = c.get(Calendar.MONTH);
			 int day = c.get(Calendar.DAY_OF_MONTH);

			 // Create a new instance of DatePickerDialog and return it
			 DatePickerDialog dlg;
			 // With decreaseYear -18, for example, the picker opens 18 years before today, and it
			 // cannot go past the end of that year.
			 if(decreaseYear < 0){
				 year += decreaseYear;
				 c.set(Calendar.YEAR, year);
				 dlg = new DatePickerDialog(mContext, this, year, month, day);
				 CalendarView calendar = dlg.getDatePicker().getCalendarView();
				 calendar.setDateTextAppearance(R.style.TextAppearance_AppCompat_Large );
				 calendar.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
				 dlg.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
				 // Month goes to the last month, then day to that month's last day, so the max
				 // date is the last day of the shifted year, at the current time of day.
				 c.set(Calendar.MONTH, c.getActualMaximum(Calendar.MONTH));
				 c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
				 dlg.getDatePicker().setMaxDate(c.getTimeInMillis());
			 }else {
				 dlg = new DatePickerDialog(mContext, this, year, month, day);
				 CalendarView calendar = dlg.getDatePicker().getCalendarView();
				 calendar.setDateTextAppearance(R.style.TextAppearance_AppCompat_Large );
				 calendar.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
				 dlg.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
				 if(isMinDate)
				 {
					 // Zeroes hour, minute and second (milliseconds are left as they are), so the
					 // min date is the start of today.
					 c.set(Calendar.HOUR_OF_DAY, c.getActualMinimum(Calendar.HOUR_OF_DAY));
					 c.set(Calendar.MINUTE, c.getActualMinimum(Calendar.MINUTE));
					 c.set(Calendar.SECOND, c.getActualMinimum(Calendar.SECOND));
					 dlg.getDatePicker().setMinDate(c.getTimeInMillis());
					 // The calendar view is moved to its max date and then back to the start of
					 // today, leaving it showing today.
					 calendar.setDate(calendar.getMaxDate(), false, true);
					 calendar.setDate(c.getTimeInMillis(), false, true);
				 }
			 }
			 ((ViewGroup)(dlg.getDatePicker().getChildAt(0))).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			 ((ViewGroup)(dlg.getDatePicker().getChildAt(0))).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800,500));

			 // Labels the negative button "CANCEL" and uses the dialog itself as its click
			 // listener.
			 dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", dlg);
			 return dlg;
		 }

		 @Override
		 public void onStart() {
			 super.onStart();

			 Dialog dialog = getDialog();
			 // getDialog can be null, for example when the fragment supplies no dialog, so the
			 // window is touched only when one exists.
			 if (dialog != null)
			 {
				 WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				 dialog.getWindow().setAttributes(params);
			 }
		 }
		 public void onDateSet(DatePicker view, int year, int month, int day) {

			 // The month is zero-based, so month < 9 means the shown month (month+1) is a single
			 // digit that needs a leading zero.
			 String mm = month<9?"0":"";
			 String dd = day<10?"0":"";
			 // Month 2 and day 7 give "03/07" in MM/DD mode. Otherwise "/" and the four-digit year
			 // are appended.
			 String date = isMMDDFormat? mm + (month+1) + "/"+dd + day : mm+ (month+1) + "/"+dd + day + "/"+year;
			 input.setText(date);
		 }
		 @Override
		 public void onDismiss(DialogInterface dialog) {
			 // Resets the owner's sync flag whenever the picker closes, whether a date was set or
			 // it was cancelled, so the owner can react again.
			 if (fragment != null)
				 fragment.sync.set(false);
			 if (fragmentDialog != null)
				 fragmentDialog.sync.set(false);
			 super.onDismiss(dialog);
		 }

		 /**
		  * Optional: if neither owner is set, dismissal only runs the DialogFragment default.
		  */
		 public void setFragment(AbstractFragment fragment) {
			 this.fragment = fragment;
		 }
		 public void setFragmentDialog(AbstractDialogFragment fragment) {
			 this.fragmentDialog = fragment;
		 }
	 }
	 
}
