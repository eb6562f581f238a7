package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.LocalDatabase;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class FragmentSelectPayment extends AbstractFragment {

    private String weekEndToDate;

    /**
     * These initializers read the cycle once, when the fragment is created; onClick reads it again
     * before use.
     */
    String reportTypeSelected = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
    String reportType = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();

    private String weekEndDate = "";

    /**
     * Click handler for the menu button. It builds the popup, shows items by role, and sends each
     * choice to a dialog or a replacement fragment, checking network and passcode on the way.
     */
    class MenuOnClickListener implements View.OnClickListener {

        /**
         * These fields are read without null checks, so they must be set before the first click.
         * inflater builds every dialog, and fragmentMainScreen is handed to each task.
         */
        private Button buttonMenu;
        private LayoutInflater inflater;
        private FragmentSelectPayment fragmentMainScreen;
        @Override
        public void onClick(View v) {

            // sync is one busy flag shared by this menu, its dialogs and the tasks they start.
            // While it is set, a click here does nothing.
            if(sync.get()){
                return;
            }

            sync.set(true);

            PopupMenu popup = new PopupMenu(getContext(), buttonMenu);

            //Inflating the Popup using xml file
            popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
            // The cycle is read again on every click, so a cycle changed in settings after the
            // fragment was built shows up in the titles and dialog text.
            reportType = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
            reportTypeSelected = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
            MenuItem weekEndProcessMenu = popup.getMenu().findItem(R.id.weekEndProcess);

            if(reportType.equalsIgnoreCase("BI_MONTHLY")){
                weekEndProcessMenu.setTitle("SEMI_MONTHLY " + "Process");
            }else if(reportType.equalsIgnoreCase("MONTHLY")){
                weekEndProcessMenu.setTitle("MONTHLY " + "Process");
            }else{
                weekEndProcessMenu.setTitle("WEEKLY " + "Process");
            }

            // This replaces whichever cycle title the branch above chose, so the item always reads
            // "CycleEnd Process". That text is also what WeekEndProcess and PrintCycleEnd receive
            // through item.getTitle().
            weekEndProcessMenu.setTitle("CycleEnd Process");

            // Roles only ever turn items on, so a user with several roles sees the union of their
            // items. The bank card item also needs SALON_OWNER plus a station with integrated
            // payment.
            for(String role : mDatabase.getRoles()){
                switch(role){
                    case "SALON_OWNER":
                        popup.getMenu().findItem(R.id.general_setting).setVisible(true);
                        popup.getMenu().findItem(R.id.promotion).setVisible(true);
                        popup.getMenu().findItem(R.id.giftcard).setVisible(true);
                        popup.getMenu().findItem(R.id.membership).setVisible(true);
                        popup.getMenu().findItem(R.id.dataInputs).setVisible(true);
                        popup.getMenu().findItem(R.id.fixTicket).setVisible(true);
                        popup.getMenu().findItem(R.id.report).setVisible(true);
                        popup.getMenu().findItem(R.id.processes).setVisible(true);
                        popup.getMenu().findItem(R.id.reOrderSupply).setVisible(true);
                        if(mDatabase.getStation().isIntegratedPayment()){
                            popup.getMenu().findItem(R.id.bankCard).setVisible(true);
                        }
                        break;
                    case "SALON_MANAGER":
                        // No extra menu items for this role
                        break;
                    case "RP":
                        popup.getMenu().findItem(R.id.report).setVisible(true);
                        break;
                    case "GS" :
                        popup.getMenu().findItem(R.id.general_setting).setVisible(true);
                        break;
                    case "PC" :
                        popup.getMenu().findItem(R.id.processes).setVisible(true);
                        break;
                    case "PM" :
                        popup.getMenu().findItem(R.id.promotion).setVisible(true);
                        break;
                    case "GC" :
                        popup.getMenu().findItem(R.id.giftcard).setVisible(true);
                        break;
                    case "DI" :
                        popup.getMenu().findItem(R.id.dataInputs).setVisible(true);
                        break;
                    case "FT" :
                        popup.getMenu().findItem(R.id.fixTicket).setVisible(true);
                        break;
                }
            }

            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(item -> {

                // value 2 marks a screen that needs a passcode before it opens; 0 means it opens
                // at once.
                int value = 0;
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                if (fragmentManager == null){
                    return false;
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment fm = null;
                switch(item.getItemId()){
                    case R.id.dayEndProcess:

                        // Day-end needs the network. When offline, a warning is shown and the
                        // click counts as handled.
                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        final View dialogView1 = inflater.inflate(R.layout.layout_dayend_dialog, null);

                        AlertDialog.Builder dialogBuilder1 = new AlertDialog.Builder(getContext());
                        TextView tv1 = new TextView(getContext());
                        tv1.setText("DAYEND PROCESS");
                        tv1.setPadding(10, 10, 10, 10);
                        tv1.setGravity(Gravity.CENTER);
                        tv1.setTextColor(Color.WHITE);
                        tv1.setTextSize(24);
                        dialogBuilder1.setCustomTitle(tv1);
                        dialogBuilder1.setView(dialogView1);

                        final TextView textView1 = (TextView) dialogView1.findViewById(R.id.textView1);
                        final TextView errorMessageView1 = (TextView) dialogView1.findViewById(R.id.textViewErrorMessage);

                        errorMessageView1.setVisibility(View.GONE);

                        textView1.setText("Select Date:");

                        final EditText userInput1 = (EditText) dialogView1.findViewById(R.id.editTextDialogUserInput);
                        // Defaults to today in MM/dd/yyyy.
                        userInput1.setText(DateUtil.formatDate(new Date(), "MM/dd/yyyy"));

                        userInput1.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                        userInput1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                        userInput1.setOnClickListener(clickedView -> {
                            // sync is set before the picker is shown, so repeated taps open only
                            // one DatePickerFragment; it writes back into userInput1.
                            FragmentManager fManager = getActivity().getSupportFragmentManager();
                            if (fManager == null){
                                return;
                            }
                            if(sync.get()){
                                return;
                            }
                            sync.set(true);
                            DatePickerFragment fragment = new DatePickerFragment();
                            fragment.setFragment(FragmentSelectPayment.this);
                            fragment.setActivity(getActivity());
                            fragment.setEditText(userInput1);
                            fragment.setCenter(true);
                            fragment.show(fManager, "");
                        });

                        // The field takes no focus and shows no soft keyboard, so the date can
                        // only change through the picker.
                        userInput1.setFocusable(false);
                        userInput1.setShowSoftInputOnFocus(false);
                        userInput1.setFocusableInTouchMode(false);

                        // The dialog is not cancelable; only CANCEL or one of its buttons closes
                        // it.
                        dialogBuilder1.setCancelable(false).setNegativeButton("CANCEL", (dialog, id) -> {
                            hideSoftKeyboard(userInput1);
                            dialog.cancel();
                        });

                        final AlertDialog alert1 = dialogBuilder1.create();

                        Button submitButton1 = (Button) dialogView1.findViewById(R.id.button1);
                        submitButton1.setOnClickListener(clickedView -> {
                            // A submit while sync is set starts nothing but still closes the
                            // dialog. An empty date releases sync at once; otherwise sync stays
                            // set for the running task.
                            if(!sync.get()){
                                sync.set(true);
                                String inputStr1 = userInput1.getText().toString();
                                if (!inputStr1.isEmpty()) {
                                    new DayEndProcess(fragmentMainScreen).setUuid(UUID.randomUUID().toString()).execute(inputStr1);
                                }else{
                                    sync.set(false);
                                }
                                hideSoftKeyboard(userInput1);
                            }
                            alert1.dismiss();
                        });

                        Button printReportButton1 = (Button) dialogView1.findViewById(R.id.button2);
                        // Same guard as SUBMIT, but starts PrintDayEnd instead.
                        printReportButton1.setOnClickListener(clickedView -> {
                            if(!sync.get()){
                                sync.set(true);
                                String inputStr1 = userInput1.getText().toString();
                                if (!inputStr1.isEmpty()) {
                                    new PrintDayEnd(fragmentMainScreen).setUuid(UUID.randomUUID().toString()).execute(inputStr1);
                                }else{
                                    sync.set(false);
                                }
                                hideSoftKeyboard(userInput1);
                            }
                            alert1.dismiss();
                        });

                        // With the passcode setting on, the day-end dialog opens only after a
                        // correct passcode; otherwise it opens straight away.
                        if(LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodeProcess()){

                            final View dialogViewpass = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);

                            AlertDialog.Builder dialogBuilderpass = new AlertDialog.Builder(getContext());
                            dialogBuilderpass.setTitle("Passcode Requirement");
                            dialogBuilderpass.setView(dialogViewpass);

                            TextView textViewpass = (TextView) dialogViewpass.findViewById(R.id.textView1);
                            textViewpass.setText("Enter Passcode:");

                            final String salesDiscountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText passcodeInput = (EditText) dialogViewpass.findViewById(R.id.editTextDialogUserInput);
                            passcodeInput.setHint("");
                            passcodeInput.setTextSize(30);
                            passcodeInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            passcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            // Numeric password-style input of at most five characters.
                            passcodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

                            final TextView passcodeErrorMessage = (TextView) dialogViewpass.findViewById(R.id.textViewErrorMessage);
                            passcodeErrorMessage.setPadding(0, 10, 0, 0);

                            // The empty OK handler only makes the builder create the button; its
                            // real listener is attached after show().
                            dialogBuilderpass.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                                    .setPositiveButton(FragmentSelectPayment.this.getString(R.string.ok_uppercase_msg), (dialog, id) -> {

                                    }).setNegativeButton(FragmentSelectPayment.this.getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                                hideSoftKeyboard(passcodeInput);
                                dialog.cancel();
                                sync.set(false);
                            });

                            AlertDialog alertpass = dialogBuilderpass.create();

                            if(passcodeInput.getText().length() > 0) {
                                alertpass.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }

                            alertpass.show();

                            alertpass.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                                String passcode = passcodeInput.getText().toString();
                                boolean isCorrect = false;
                                // Accepts ConfigUtil.MASTER_PASS compared exactly, or the
                                // promotion discount passcode compared ignoring case. Input is
                                // limited to five characters, so a longer configured passcode can
                                // never match.
                                if(ConfigUtil.MASTER_PASS.equals(passcode) || passcode.equalsIgnoreCase(salesDiscountPasscode))
                                {
                                    hideSoftKeyboard(passcodeInput);
                                    isCorrect = true;
                                    alert1.show();
                                }
                                else
                                {
                                    passcodeErrorMessage.setText("Incorrect passcode");
                                    isCorrect = false;
                                }

                                // The passcode dialog closes only on a correct entry; a wrong one
                                // keeps it open with the error text showing.
                                if(isCorrect) {
                                    alertpass.dismiss();
                                }

                                // sync is cleared after every attempt, right or wrong.
                                sync.set(false);
                            });
                        }else{
                            alert1.show();
                        }

                        break;
                    case R.id.weekEndProcess:

                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        final View dialogView = inflater.inflate(R.layout.layout_cycle_end_dialog, null);

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                        TextView tv = new TextView(getContext());
                        tv.setPadding(10, 10, 10, 10);
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextColor(Color.WHITE);
                        tv.setTextSize(24);
                        dialogBuilder.setCustomTitle(tv);
                        dialogBuilder.setView(dialogView);

                        final TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
                        final TextView errorMessageView = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);

                        errorMessageView.setVisibility(View.GONE);

                        final EditText userInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                        final EditText edtEndDate = (EditText) dialogView.findViewById(R.id.edtEndDate);


                        // Index 0 is the configured cycle and index 1 is date-to-date;
                        // onItemSelected and the picker choice rely on this order.
                        String[] items = new String[]{
                                "CYCLE - " + reportType, "DATE TO DATE"
                        };



                        Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinnerType);

                        CustomArrayAdapter spinnerArrayAdapter = new CustomArrayAdapter(getContext(), items).setTextSize(16);
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        spinner.setAdapter(spinnerArrayAdapter);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(
                                    AdapterView<?> parent, View view, int position, long id) {

                                if(items.length == 2) {
                                    // Choosing date-to-date shows the end-date field, clears the
                                    // start date and relabels it "From Date:".
                                    if (position == 1) {
                                        userInput.setText("");
                                        edtEndDate.setVisibility(View.VISIBLE);

                                        textView.setText("From Date:");
                                    }
                                    else {
                                        edtEndDate.setVisibility(View.GONE);
                                        if (reportType.equalsIgnoreCase("BI_MONTHLY")) {
                                            textView.setText("Select SEMI_MONTHLY:");
                                        } else if (reportType.equalsIgnoreCase("MONTHLY")) {
                                            textView.setText("Select Month:");
                                        } else {
                                            textView.setText("Select Week:");
                                        }

                                        // Switching back to the cycle option clears weekEndDate,
                                        // so SUBMIT and PRINT stay blocked until a new period is
                                        // picked.
                                        userInput.setText("");
                                        weekEndDate = "";
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {

                                if(items.length == 2) {
                                    edtEndDate.setVisibility(View.GONE);
                                    userInput.setText("");
                                    weekEndDate = "";
                                }
                            }
                        });

                        spinner.setSelection(0);

                        // The end-date field starts hidden to match the cycle option selected at
                        // index 0.
                        edtEndDate.setVisibility(View.GONE);
                        edtEndDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        edtEndDate.setFocusable(false);
                        edtEndDate.setShowSoftInputOnFocus(false);
                        edtEndDate.setFocusableInTouchMode(false);

                        edtEndDate.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);

                        edtEndDate.setOnClickListener(clickedView -> {
                            final View dialogViewDate = inflater.inflate(R.layout.datepicker_dialog, null);

                            final DatePicker dp = (DatePicker) dialogViewDate.findViewById(R.id.datePicker);

                            dp.setCalendarViewShown(true);
                            dp.setFirstDayOfWeek(Calendar.MONDAY);

                            final AlertDialog.Builder dialogBuilderDate1 = new AlertDialog.Builder(getContext());
                            dialogBuilderDate1.setTitle("From Date");
                            dialogBuilderDate1.setView(dialogViewDate);

                            dialogBuilderDate1.setPositiveButton("OK", (dialog, id) -> {
                                int day = dp.getDayOfMonth();
                                int month = dp.getMonth() + 1;
                                int year = dp.getYear();
                                // Same MM/dd/yyyy padding as the start date, so 5 July 2024 gives
                                // "07/05/2024". Only weekEndToDate is written here; the start date
                                // is left as it is.
                                weekEndToDate = (month <= 9 ? "0" : "") + month + "/" + (day > 9 ? "" : "0") + day + "/" + year;

                                edtEndDate.setText(weekEndToDate);
                            });

                            dialogBuilderDate1.setNegativeButton("CANCEL", (dialog, id) -> {
                                hideSoftKeyboard(edtEndDate);
                                dialog.cancel();
                            });

                            // The picker's inner views are resized only after show(). This assumes
                            // the DatePicker's first child is a ViewGroup with at least two
                            // children; otherwise the cast or getChildAt(1) fails. Every picker
                            // dialog below repeats the same resize.
                            dialogBuilderDate1.create().show();
                            ((ViewGroup) dp.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            ((ViewGroup) dp.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
                        });

                        userInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        userInput.setFocusable(false);
                        userInput.setShowSoftInputOnFocus(false);
                        userInput.setFocusableInTouchMode(false);
                        userInput.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                        userInput.setOnClickListener(clickedView -> {
                            String selectType = spinner.getSelectedItem().toString();

                            // The BI_MONTHLY test has to come before the MONTHLY test, because
                            // "CYCLE - BI_MONTHLY" also contains "MONTHLY" and would otherwise
                            // open the month picker. "DATE TO DATE" matches none of the three and
                            // falls through to the plain date picker at the end. So does any cycle
                            // value other than these three.
                            if(selectType.contains("BI_MONTHLY")){
                                final View dialogViewDate = inflater.inflate(R.layout.datepicker_dialog, null);

                                final DatePicker dp = (DatePicker) dialogViewDate.findViewById(R.id.datePicker);

                                dp.setCalendarViewShown(true);
                                dp.setFirstDayOfWeek(Calendar.MONDAY);

                                final AlertDialog.Builder dialogBuilderDate1 = new AlertDialog.Builder(getContext());
                                dialogBuilderDate1.setTitle("From Semi-Monthly");
                                dialogBuilderDate1.setView(dialogViewDate);

                                dialogBuilderDate1.setPositiveButton("OK", (dialog, id) -> {

                                    int day = dp.getDayOfMonth();
                                    int month = dp.getMonth();
                                    int year = dp.getYear();

                                    // Semi-monthly periods start on the 1st or the 16th, so the
                                    // picked day is moved back to the start of its half. Example:
                                    // 20 March 2024 gives a start of "03/16/2024" running to the
                                    // month's last day. 7 March 2024 gives "03/01/2024" to
                                    // "03/15/2024".
                                    if(day >= 16){
                                        day = 16;
                                    }else{
                                        day = 1;
                                    }

                                    // DatePicker months are zero-based. The increment comes after
                                    // the day is moved and before formatting, so every later use
                                    // of month in this lambda is one-based.
                                    month++;

                                    weekEndDate = (month <= 9 ? "0" : "") + month + "/" + (day <= 9 ? "0" : "") + day + "/" + year;

                                    userInput.setText(weekEndDate);

                                    int endDay = 0;

                                    if(day < 16){
                                        endDay = 15;
                                    }else{
                                        // month was incremented above, so month - 1 passes the
                                        // zero-based month again. This is the same form the
                                        // monthly branch passes straight from dp.getMonth().
                                        endDay = DateUtil.getLastDayOfTheMonth(month - 1, year);
                                    }

                                    // endDay is either 15 or the month's last day, so it is never
                                    // below 10 and the zero pad never applies.
                                    weekEndToDate = (month <= 9 ? "0" + month : month ) + "/" + (endDay >= 9 ? "" : "0") +endDay + "/" +year;

                                });

                                dialogBuilderDate1.setNegativeButton("CANCEL", (dialog, id) -> {
                                    hideSoftKeyboard(userInput);
                                    dialog.cancel();
                                });

                                dialogBuilderDate1.create().show();
                                ((ViewGroup) dp.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                ((ViewGroup) dp.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                            }else if(selectType.contains("MONTHLY")){
                                final View dialogViewDate = inflater.inflate(R.layout.datepicker_dialog, null);

                                final DatePicker dp = (DatePicker) dialogViewDate.findViewById(R.id.datePicker);

                                // Hides the picker's day column by looking up the system "day" id,
                                // so only month and year can be chosen. This depends on the system
                                // layout having a view with that id.
                                dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);

                                final AlertDialog.Builder dialogBuilderDate1 = new AlertDialog.Builder(getContext());
                                dialogBuilderDate1.setTitle("From Month");
                                dialogBuilderDate1.setView(dialogViewDate);

                                dialogBuilderDate1.setPositiveButton("OK", (dialog, id) -> {
                                    // getMonth() is zero-based, so "< 9" pads January through
                                    // September. Example: getMonth() 2 in 2024 shows "03/2024" and
                                    // sets weekEndDate to "03/01/2024". Index 2 is then passed to
                                    // getLastDayOfTheMonth to build weekEndToDate.
                                    userInput.setText((dp.getMonth() < 9 ? "0" : "" ) + (dp.getMonth() + 1) + "/" + dp.getYear() + "" );
                                    weekEndDate = (dp.getMonth() < 9 ? "0" : "" )+ (dp.getMonth() + 1) + "/01/" + dp.getYear();
                                    weekEndToDate = (dp.getMonth() >= 9 ? "" : "0") +  (dp.getMonth() + 1) + "/" + DateUtil.getLastDayOfTheMonth(dp.getMonth(), dp.getYear()) + "/" + dp.getYear();
                                });

                                dialogBuilderDate1.setNegativeButton("CANCEL", (dialog, id) -> {
                                    hideSoftKeyboard(userInput);
                                    dialog.cancel();
                                });

                                dialogBuilderDate1.create().show();
                                ((ViewGroup) dp.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                ((ViewGroup) dp.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
                            }else if(selectType.contains("WEEKLY")) {
                                final View dialogViewDate = inflater.inflate(R.layout.datepicker_dialog, null);

                                final DatePicker dp = (DatePicker) dialogViewDate.findViewById(R.id.datePicker);

                                dp.setCalendarViewShown(true);
                                dp.setFirstDayOfWeek(Calendar.MONDAY);

                                final AlertDialog.Builder dialogBuilderDate1 = new AlertDialog.Builder(getContext());
                                dialogBuilderDate1.setTitle("From Week");
                                dialogBuilderDate1.setView(dialogViewDate);

                                dialogBuilderDate1.setPositiveButton("OK", (dialog, id) -> {

                                    int day = dp.getDayOfMonth();
                                    int month = dp.getMonth();
                                    int year = dp.getYear();
                                    SimpleDateFormat sdf = new SimpleDateFormat("w");
                                    // weekEndDate takes the date from DateUtil.getMonday and
                                    // weekEndToDate the date from getSunday, both formatted as
                                    // MM/dd/yyyy. The month passed in is still zero-based, as read
                                    // from the picker. The field shows the value from
                                    // DateUtil.getWeek followed by the Monday date.
                                    Date startDate = DateUtil.getSunday(year, month, day);
                                    Date endDate = DateUtil.getMonday(year, month, day);

                                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");
                                    weekEndDate = sdf2.format(endDate);
                                    weekEndToDate = sdf2.format(startDate);

                                    userInput.setText(DateUtil.getWeek(year, month, day) + " - " + sdf2.format(endDate));
                                });

                                dialogBuilderDate1.setNegativeButton("CANCEL", (dialog, id) -> {
                                    hideSoftKeyboard(userInput);
                                    dialog.cancel();
                                });

                                dialogBuilderDate1.create().show();
                                ((ViewGroup) dp.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                ((ViewGroup) dp.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
                            }else {
                                final View dialogViewDate = inflater.inflate(R.layout.datepicker_dialog, null);

                                final DatePicker dp = (DatePicker) dialogViewDate.findViewById(R.id.datePicker);

                                dp.setCalendarViewShown(true);
                                dp.setFirstDayOfWeek(Calendar.MONDAY);

                                final AlertDialog.Builder dialogBuilderDate1 = new AlertDialog.Builder(getContext());
                                dialogBuilderDate1.setTitle("From Date");
                                dialogBuilderDate1.setView(dialogViewDate);

                                dialogBuilderDate1.setPositiveButton("OK", (dialog, id) -> {
                                    int day = dp.getDayOfMonth();
                                    int month = dp.getMonth() + 1;
                                    int year = dp.getYear();
                                    // The date-to-date start only sets weekEndDate; weekEndToDate
                                    // comes from the separate end-date field. Month is one-based
                                    // after the + 1. Example: 5 July 2024 gives "07/05/2024".
                                    weekEndDate = (month <= 9 ? "0" : "") + month + "/" + (day > 9 ? "" : "0") + day + "/" + year;

                                    userInput.setText(weekEndDate);
                                });

                                dialogBuilderDate1.setNegativeButton("CANCEL", (dialog, id) -> {
                                    hideSoftKeyboard(userInput);
                                    dialog.cancel();
                                });

                                dialogBuilderDate1.create().show();
                                ((ViewGroup) dp.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                ((ViewGroup) dp.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                            }
                        });

                        dialogBuilder.setCancelable(false).setNegativeButton("CANCEL", (dialog, id) -> {
                            hideSoftKeyboard(userInput);
                            dialog.cancel();
                        });

                        final AlertDialog alert = dialogBuilder.create();
                        final Button submitButton = (Button) dialogView.findViewById(R.id.button1);
                        submitButton.setOnClickListener(clickedView -> {
                            // weekEndDate is a field and outlives this dialog. Nothing starts
                            // while it is empty or while sync is set, but the dialog still closes.
                            if(!weekEndDate.isEmpty() && !sync.get()){
                                sync.set(true);
                                // Passes the period start and the menu item title; weekEndToDate
                                // is not among the arguments.
                                new WeekEndProcess(fragmentMainScreen).setUuid(UUID.randomUUID().toString()).execute(weekEndDate, item.getTitle().toString());
                            }
                            hideSoftKeyboard(userInput);
                            alert.dismiss();
                        });



                        Button printReportButton = (Button) dialogView.findViewById(R.id.button2);
                        printReportButton.setOnClickListener(clickedView -> {
                            if(!weekEndDate.isEmpty() && !sync.get()){
                                sync.set(true);
                                new PrintCycleEnd(fragmentMainScreen).setUuid(UUID.randomUUID().toString()).execute(weekEndDate, item.getTitle().toString());
                            }
                            hideSoftKeyboard(userInput);
                            alert.dismiss();
                        });

                        // Labels and the submit caption follow the configured cycle; any value
                        // other than BI_MONTHLY or MONTHLY is treated as weekly.
                        if(reportType.equalsIgnoreCase("BI_MONTHLY")){
                            tv.setText("SEMI_MONTHLY PROCESS");
                            textView.setText("Select SEMI_MONTHLY:");
                            submitButton.setText("SUBMIT\nSemi_Monthly Process");
                        }else if(reportType.equalsIgnoreCase("MONTHLY")){
                            tv.setText("MONTHLY PROCESS");
                            textView.setText("Select Month:");
                            submitButton.setText("SUBMIT\nMonthly Process");
                        }else{
                            tv.setText("WEEKLY PROCESS");
                            textView.setText("Select Week:");
                            submitButton.setText("SUBMIT\nWeekly Process");
                        }



                        // The same passcode gate as day-end, placed in front of the cycle-end
                        // dialog.
                        if(LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodeProcess()){

                            final View dialogViewpass = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);

                            AlertDialog.Builder dialogBuilderpass = new AlertDialog.Builder(getContext());
                            dialogBuilderpass.setTitle("Passcode Requirement");
                            dialogBuilderpass.setView(dialogViewpass);

                            TextView textViewpass = (TextView) dialogViewpass.findViewById(R.id.textView1);
                            textViewpass.setText("Enter Passcode:");

                            final String salesDiscountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText passcodeInput = (EditText) dialogViewpass.findViewById(R.id.editTextDialogUserInput);
                            passcodeInput.setHint("");
                            passcodeInput.setTextSize(30);
                            passcodeInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            passcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            passcodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

                            final TextView passcodeErrorMessage = (TextView) dialogViewpass.findViewById(R.id.textViewErrorMessage);
                            passcodeErrorMessage.setPadding(0, 10, 0, 0);

                            dialogBuilderpass.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                                    .setPositiveButton(FragmentSelectPayment.this.getString(R.string.ok_uppercase_msg), (dialog, id) -> {

                                    }).setNegativeButton(FragmentSelectPayment.this.getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                                hideSoftKeyboard(passcodeInput);
                                dialog.cancel();
                                sync.set(false);
                            });

                            AlertDialog alertpass = dialogBuilderpass.create();

                            if(passcodeInput.getText().length() > 0) {
                                alertpass.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }

                            alertpass.show();

                            alertpass.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                                String passcode = passcodeInput.getText().toString();
                                boolean isCorrect = false;
                                if(ConfigUtil.MASTER_PASS.equals(passcode) || passcode.equalsIgnoreCase(salesDiscountPasscode))
                                {
                                    hideSoftKeyboard(passcodeInput);
                                    isCorrect = true;
                                    alert.show();
                                }
                                else
                                {
                                    passcodeErrorMessage.setText("Incorrect passcode");
                                    isCorrect = false;
                                }

                                if(isCorrect) {
                                    alertpass.dismiss();
                                }

                                sync.set(false);
                            });
                        }else{
                            alert.show();
                        }


                        break;
                    case R.id.bankCard:
                        // Bank card, gift card and the other items with this check refuse to open
                        // while offline. Service, general setting, report and logout skip the
                        // check.
                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }
                        fm = new FragmentBankcardVoidCancel();
                        break;
                    case R.id.giftcard:

                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        fm = new FragmentGiftCard();
                        break;
                    case R.id.promotion:

                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        // Accounts with the STANDARD role get an information message instead of
                        // promotions, even when the item is visible.
                        if(mDatabase.getRoles().contains("STANDARD"))
                        {
                            showDialog(getContext().getString(R.string.information), getContext().getString(R.string.no_premium_package_message));
                            return true;
                        }

                        fm = new FragmentPromotion();

                        break;
                    case R.id.membership:

                        // Membership never opens a screen or asks for a passcode.
                        showDialog("Information Dialog", FragmentSelectPayment.this.getString(R.string.coming_soon));

                        return true;
                    case R.id.service_category:

                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        fm = new FragmentServiceCategory();
                        break;
                    case R.id.service:
                        fm = new FragmentService();
                        break;
                    case R.id.drink_category:

                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        fm = new FragmentDrinkCategory();
                        break;
                    case R.id.drink:
                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        fm = new FragmentDrink();

                        break;
                    case R.id.tech:
                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        fm = new FragmentTech();

                        break;
                    case R.id.combo:
                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        fm = new FragmentCombo();
                        break;
                    case R.id.fixTicket:

                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        fm = new FragmentSearchTicket();
                        break;
                    case R.id.general_setting:
                        fm = new FragmentGeneralSetting();
                        break;
                    case R.id.report:
                        fm = new FragmentReport();
                        break;
                    case R.id.reOrderSupply:

                        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                            showDialog("Warning", getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        fm = new FragmentSupply();
                        break;
                    case R.id.logout:
                        // Logout runs only on YES; this dialog can also be closed with back or an
                        // outside touch.
                        new AlertDialog.Builder(getContext())
                                .setTitle("Confirm Logout")
                                .setMessage("Are you sure you want to logout ?")
                                .setCancelable(true)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                    logOut();
                                })
                                .setNegativeButton(android.R.string.no, null)
                                .show();
                        break;
                }

                // This switch runs after the first one, so an offline or STANDARD check that
                // returned early never reaches the passcode prompt. Items not listed here open
                // without a passcode.
                switch (item.getItemId()){
                    case R.id.service:
                    case R.id.drink_category:
                    case R.id.drink:
                    case R.id.combo:
                    case R.id.tech:
                    case R.id.service_category:
                        if(LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodeDataInputs()){
                            value = 2;
                        }
                        break;
                    case R.id.general_setting:
                        if(LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodeSettings()){
                            value = 2;
                        }
                        break;
                    case R.id.bankCard:
                        if(LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodeBankcard()){
                            value = 2;
                        }
                        break;
                    case R.id.fixTicket:
                        if(LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodeFixTicket()){
                            value = 2;
                        }
                        break;
                }

                if(value == 2){

                    final View dialogViewpass = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);

                    AlertDialog.Builder dialogBuilderpass = new AlertDialog.Builder(getContext());
                    dialogBuilderpass.setTitle("Passcode Requirement");
                    dialogBuilderpass.setView(dialogViewpass);

                    TextView textViewpass = (TextView) dialogViewpass.findViewById(R.id.textView1);
                    textViewpass.setText("Enter Passcode:");

                    final String salesDiscountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                    final EditText passcodeInput = (EditText) dialogViewpass.findViewById(R.id.editTextDialogUserInput);
                    passcodeInput.setHint("");
                    passcodeInput.setTextSize(30);
                    passcodeInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    passcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    passcodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

                    final TextView passcodeErrorMessage = (TextView) dialogViewpass.findViewById(R.id.textViewErrorMessage);
                    passcodeErrorMessage.setPadding(0, 10, 0, 0);

                    dialogBuilderpass.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                            .setPositiveButton(FragmentSelectPayment.this.getString(R.string.ok_uppercase_msg), (dialog, id) -> {

                            }).setNegativeButton(FragmentSelectPayment.this.getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                        hideSoftKeyboard(passcodeInput);
                        dialog.cancel();
                        sync.set(false);
                    });

                    AlertDialog alertpass = dialogBuilderpass.create();

                    if(passcodeInput.getText().length() > 0) {
                        alertpass.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }

                    alertpass.show();

                    // fm is reassigned in the switch, so it is not effectively final and cannot be
                    // used inside the lambda; this copy can. The transaction begun above stays
                    // open until the passcode is accepted.
                    Fragment currentFragment = fm;

                    // This OK listener is attached after show() because getButton returns null
                    // before the dialog is shown. A listener set here does not dismiss the dialog
                    // by itself, so a wrong passcode leaves the dialog open with the error text.
                    alertpass.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                        String passcode = passcodeInput.getText().toString();
                        boolean isCorrect = false;
                        if(ConfigUtil.MASTER_PASS.equals(passcode) || passcode.equalsIgnoreCase(salesDiscountPasscode))
                        {
                            hideSoftKeyboard(passcodeInput);
                            isCorrect = true;

                            if(currentFragment != null){
                                displayHibernationScreen();
                                // The replace and commit happen only after a correct passcode. On
                                // CANCEL the transaction is dropped without being committed.
                                transaction.replace(R.id.fragment_container, currentFragment);
                                transaction.commit();
                            }

                        }
                        else
                        {
                            passcodeErrorMessage.setText("Incorrect passcode");
                            isCorrect = false;
                        }

                        if(isCorrect) {
                            alertpass.dismiss();
                        }

                        sync.set(false);
                    });
                    // On the passcode path the screen is opened later by the OK listener, so the
                    // click is reported as not handled here.
                    return false;
                }else{
                    // Without a passcode the screen is replaced at once. fm stays null for the
                    // dialog items and logout, so nothing is committed for them.
                    if(fm != null){
                        displayHibernationScreen();
                        transaction.replace(R.id.fragment_container, fm);
                        transaction.commit();
                    }
                }

                return true;
            });

            popup.show();

            // Clears sync whenever the popup closes, whether an item was chosen or it was
            // dismissed from outside.
            popup.setOnDismissListener(menu -> sync.set(false));
        }
    }
}
