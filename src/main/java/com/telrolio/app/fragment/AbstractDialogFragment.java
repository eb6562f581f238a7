/*
 * Base DialogFragment that places its own window at the bottom-right of the screen and offers
 * helpers its subclasses call: progress and message dialogs, two on-screen keyboards opened by
 * tapping an EditText, text watchers and formatters for capitalization, cent-based amounts, phone
 * numbers and codes, a date picker, and an order-overlap check. The sync flag is only ever cleared
 * in this class: the message, confirm and date-picker paths set it back to false when shown or
 * closed. One Timer backs both the delayed progress hide and timed message dismissal, so starting
 * either cancels the other, and onDestroy cancels it. The tap-driven keyboard helpers dismiss both
 * keyboard dialogs before building a new one.
 */
package com.telrolio.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.dialog.CustomizeKeyBoard;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.dialog.NumberSymbolKeyBoardDialog;
import com.telrolio.app.fragment.report.ReportCustomerBill;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.Order;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.WordUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class AbstractDialogFragment extends DialogFragment {

    /**
     * Most recent number keyboard; each confirmed tap in actionSingleTapConfirmed, and each
     * showNumberKeyboard call, replaces it with a new instance.
     */
    protected NumberSymbolKeyBoardDialog numberSymbolKeyBoardDialog;
    public CustomizeKeyBoard customizeKeyBoard;
    protected ProgressDialog progressDialog;
    /**
     * Shared by hideProcessing(long) and the timeout branch of showDialog, so only the most
     * recently scheduled task stays pending.
     */
    private Timer timer;

    //Use to prevent multiple events in short time. Avoid show duplicate dialogs in case double event fired
    public AtomicBoolean sync = new AtomicBoolean(false);

    public LocalDatabase mDatabase = LocalDatabase.getInstance();

    NumberSymbolKeyBoardDialog getNumberSymbolKeyBoardDialog() {
        return numberSymbolKeyBoardDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog or its window can be absent, for example when the fragment is not shown as a
        // dialog, so both are checked before the fullscreen flag is set.
        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before any content is added to the window, which is why it
        // comes before super.onCreateView. This method reads getDialog() without a check, so it
        // relies on the fragment being shown as a dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.END;
        // With BOTTOM gravity, y moves the window 50 px up from the bottom edge.
        params.y = 50;
        getDialog().getWindow().setAttributes(params);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public static void setCapitalizeFirst(final EditText editText) {
        // After each edit the whole text is compared with WordUtils.capitalize of itself and
        // replaced only when the two differ.
        editText.addTextChangedListener(new TextWatcher() {
            // Cursor position saved just before setText, because setText moves the cursor.
            int mStart = 0;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable editable) {
                String capitalizedString = WordUtils.capitalize(editText.getText().toString());
                if (!capitalizedString.equals(editText.getText().toString())) {
                    // One-shot watcher added before setText so that, once the replacement lands,
                    // it puts the cursor back at mStart and removes itself. setText also runs the
                    // outer watcher again, but the replacement branch only runs while the text
                    // still differs from its capitalized form.
                    editText.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        public void afterTextChanged(Editable editable) {
                            editText.setSelection(mStart);
                            editText.removeTextChangedListener(this);
                        }
                    });

                    mStart = editText.getSelectionStart();
                    editText.setText(capitalizedString);
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Treats the field as a cent amount that fills from the right, like a cash register: each
     * typed digit shifts the value left by one place, and each deletion shifts it right.
     */
    public static class ReverseTextWatcher implements TextWatcher {

        private EditText mEdtText;

        public ReverseTextWatcher(EditText mEdtText) {
            this.mEdtText = mEdtText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Removed while it rewrites the text so its own setText does not call it again; it is
            // re-added at the end.
            mEdtText.removeTextChangedListener(this);

            if (s.toString().length() > 0) {
                // A trailing dot is simply removed and the cursor moved to the end, with no
                // reformatting.
                if (s.toString().substring(s.toString().length() - 1).equals(".")) {
                    mEdtText.setText(mEdtText.getText().toString().substring(0, s.toString().length() - 1));
                    mEdtText.setSelection(mEdtText.getText().toString().length());
                } else {

                    double priceDbl = 0;
                    // Without a decimal part the raw number is taken as cents, so "5" becomes 5
                    // and shows as 0.05.
                    long priceLong = Math.round(NumberUtil.parseDouble(s.toString()));

                    //if number has a decimal part
                    if(s.toString().contains(".")){
                        String []prices = s.toString().split("\\.");
                        // one decimal left after a digit was deleted: shift it into the cents
                        if(prices[1].length() == 1){
                            // For example "12.3" gives round(123.0) = 123 cents, shown as 1.23.
                            priceLong = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
                        }

                        // two decimals already: the amount is taken as it stands, in cents
                        if(prices[1].length() == 2){
                            // For example "12.34" gives 1234 cents, so the value is unchanged.
                            priceLong = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
                        }

                        // three decimals after a digit was typed: shift the last one into the cents
                        if(prices[1].length() == 3){
                            // For example "12.345" gives round(12345.0) = 12345 cents, shown as
                            // 123.45.
                            priceLong = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
                        }
                    }

                    // Any other decimal length keeps the plain rounded value from above, taken as
                    // cents.
                    priceDbl = priceLong / 100.0;

                    mEdtText.setText(FormatUtils.df2.format(priceDbl));
                    mEdtText.setSelection(mEdtText.getText().toString().length());
                }
            }
            mEdtText.addTextChangedListener(this);

        }

    }

    /**
     * Date picker whose chosen date is written into an EditText as MM/dd/yyyy. The caller must
     * call setActivity before it is shown, and setEditText for the result to go anywhere; both are
     * held weakly.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        private WeakReference<Activity> mActivityReference;
        private WeakReference<EditText> outputReference;

        /**
         * Owning fragment whose sync flag is released when the picker closes, so another picker
         * can be opened.
         */
        private AbstractDialogFragment fragment;

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (fragment != null) {
                fragment.sync.set(false);
            }
            super.onDismiss(dialog);
        }

        public void setFragment(AbstractDialogFragment dialogFragment) {
            this.fragment = dialogFragment;
        }

        public void setActivity(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        public void setEditText(EditText editText) {
            outputReference = new WeakReference<>(editText);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (mActivityReference == null || mActivityReference.get() == null) {
                // Without a live activity no dialog is built.
                return null;
            }
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            final DatePickerDialog dialog = new DatePickerDialog(mActivityReference.get(), this, year, month, day);

            CalendarView  picker = dialog.getDatePicker().getCalendarView();
            picker.setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
            picker.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            dialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);

            ((ViewGroup) dialog.getDatePicker().getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            ((ViewGroup) dialog.getDatePicker().getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(
                    800,
                    500
            ));
            // The dialog itself is the click listener for the extra negative button.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", dialog);

            return dialog;

        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                dialog.getWindow().setAttributes(params);
            }
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Nothing is written once the target field is gone or was never set.
            if (outputReference == null || outputReference.get() == null) {
                return;
            }
            // month is zero-based here
            String output = (month < 9 ? "0" : "") + (month + 1) + "/" + (day >= 10 ? "" : "0") + day + "/" + year;
            outputReference.get().setText(output);
        }
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            // Cancelling here stops a pending hide or timed dismissal from running after the
            // fragment is destroyed.
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Hides the progress dialog after milisec ms. The task runs on the Timer's own thread, not the
     * UI thread, and replaces any pending task on the shared timer, including a showDialog
     * timeout.
     */
    public void hideProcessing(long milisec) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                hideProcessing();
            }
        }, milisec);
    }

    public void showProcessing() {
        // An already showing progress dialog is reused, so repeated calls never stack spinners.
        if (progressDialog != null && progressDialog.isShowing()) {
        } else {
            progressDialog = DialogFactory.createProgressDialog(getContext(), "Loading. Please wait...");
            progressDialog.show();
            // 700 by 200 px, set after show() so the size applies to the window that is now shown.
            progressDialog.getWindow().setLayout(700, 200);
        }
    }

    public void hideProcessing() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void hideNumberKeyboard() {
        if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) {
            numberSymbolKeyBoardDialog.dismiss();
        }
    }

    public void hideSoftKeyboard(View v) {
        InputMethodManager mgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so v must be attached to a window.
        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

    public void showSoftKeyboard(View v) {
        InputMethodManager mgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(v,0);

    }

    protected static void setButtonEffect(final View view) {
        // Tints the background grey while pressed and clears it on release. Returning false leaves
        // the event for the view, so normal click handling still runs.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(0xFFCCCCCC, PorterDuff.Mode.OVERLAY);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();

                        break;
                    }
                }
                return false;
            }
        });
    }

    public static void setButtonEffect(final View view, final int colorBgId) {
        // mutate() gives this view its own copy of the drawable, so the saved background is not
        // shared with other views built from the same resource.
        view.getBackground().mutate();
        // Original background, captured once and put back on release or cancel.
        final Drawable mbg = view.getBackground();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // While pressed, the background becomes a rounded rectangle (radius 10 px)
                        // in colorBgId with a grey overlay.
                        GradientDrawable mydrawable = new GradientDrawable();
                        mydrawable.setShape(GradientDrawable.RECTANGLE);
                        mydrawable.setCornerRadius(10);
                        mydrawable.setColor(ContextCompat.getColor(view.getContext(), colorBgId));
                        v.setBackgroundDrawable(mydrawable);

                        v.getBackground().setColorFilter(0xFFCCCCCC, PorterDuff.Mode.OVERLAY);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.setBackground(mbg);
                        v.invalidate();

                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                        v.getBackground().clearColorFilter();
                        v.setBackground(mbg);
                        break;
                }
                return false;
            }
        });
    }

    static protected boolean isValidEmail(CharSequence target) {
        // Null or empty input is rejected before the platform email pattern is applied.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static void reformatPhone(EditText editText, Editable s) {
        // Rebuilds the whole text from its dash-free form, putting a dash before index 3 and 6:
        // "5551234567" becomes "555-123-4567". Characters past the tenth stay after the last dash,
        // and the cursor goes to the end.
        String formattedPhone = editText.getText().toString().replaceAll("-", "");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < formattedPhone.length(); i++) {
            if (i == 3 || i == 6) {
                builder.append("-");
            }
            builder.append(formattedPhone.charAt(i));
        }
        editText.setText(builder);
        editText.setSelection(editText.length());
    }

    protected static void reformatPhone2(EditText editText, Editable s) {
        // Does the same as reformatPhone: "5551234567" becomes "555-123-4567", with the cursor at
        // the end.
        String formattedPhone = editText.getText().toString().replaceAll("-", "");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < formattedPhone.length(); i++) {
            if (i == 3 || i == 6) {
                builder.append("-");
            }
            builder.append(formattedPhone.charAt(i));
        }
        editText.setText(builder);
        editText.setSelection(editText.length());
    }

    protected void reformatCode(EditText editText, Editable s) {
        // s must not be empty, because substring(s.length() - 1) throws on empty text.
        int curPos = editText.getSelectionStart();
        if (s.toString().substring(s.length() - 1).equals("-")) {
            // Deletes the character just before the cursor; when the cursor is at the end, that is
            // the dash just typed.
            s.delete(curPos - 1, curPos);
        } else if (s.length() == 3 || s.length() == 8) {
            // Puts a dash before the last character at lengths 3 and 8: "ABC" becomes "AB-C" and
            // "AB-CDEFG" becomes "AB-CDEF-G".
            s.insert(s.length() - 1, "-");

        }
    }

    protected void reformatMSR(EditText editText, Editable s) {
        // Keeps digits only and puts a dash before every fourth digit up to index 28, so
        // "12345678" becomes "1234-5678" and digits after the 32nd get no more dashes.
        String formattedPhone = editText.getText().toString().replaceAll("[^0-9]", "");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < formattedPhone.length(); i++) {
            if (i == 4 || i == 8 || i == 12 || i == 16 || i == 20 || i == 24 || i == 28) {
                builder.append("-");
            }
            builder.append(formattedPhone.charAt(i));
        }
        editText.setText(builder);
        editText.setSelection(editText.length());
    }

    public void showConfirmDialog(String title, String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton("OK", okListener);
        // Only Close clears sync here. The OK path leaves that to okListener.
        builder.setNegativeButton("Close", (dialog, which) -> sync.set(false));
        builder.create().show();
    }

    public static Order checkConflict(Order newOrder, List<Order> orders) {
        // Compares only orders of the same tech and treats each order as the half-open span
        // [orderDate, endBlockDate). Returns the first overlapping order, or null. Existing
        // 10:00-11:00 with a new order at 10:30 hits the first test; a new 9:30-10:15 hits the
        // second; a new order starting exactly at 11:00 does not conflict.
        for (Order anOrder : orders) {
            if (anOrder.getTech().getId().equals(newOrder.getTech().getId())) {
                if (anOrder.getOrderDate().compareTo(newOrder.getOrderDate()) <= 0 && newOrder.getOrderDate().compareTo(anOrder.getEndBlockDate()) < 0) {
                    return anOrder;
                }

                if (newOrder.getOrderDate().compareTo(anOrder.getOrderDate()) <= 0 && anOrder.getOrderDate().compareTo(newOrder.getEndBlockDate()) < 0) {
                    return anOrder;
                }
            }
        }

        return null;
    }

    public void requiredFieldInForm(String fieldValue) {
        // Every showMessage and showDialog overload ends in the four-argument showDialog with
        // timeout 0, which means no auto-dismiss.
        showMessage(fieldValue);
    }

    public void showMessage(String message) {
        showDialog(null, message);
    }

    public void showMessage(String title, String message) {
        showDialog(title, message);
    }


    public void showDialog(String title, String message) {
        showDialog(title, message, null);
    }
    public void showDialog(String title, String message, DialogInterface.OnDismissListener dismissListener) {
        showDialog(title, message, dismissListener, 0);
    }

    public void showDialog(String title, String message, DialogInterface.OnDismissListener dismissListener, final int timeout) {
        final Dialog alertDialog = new Dialog(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View conView = inflater.inflate(R.layout.layout_validate_dialog, null);
        final Button btnOK = (Button) conView.findViewById(R.id.btnOK);
        TextView txtTitle = (TextView) conView.findViewById(R.id.txtTitle);
        if (title == null) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setText(title);
        }
        TextView txtMessage = (TextView) conView.findViewById(R.id.txtMessage);
        // Newlines become <br> before HTML parsing, because Html.fromHtml would otherwise collapse
        // them.
        txtMessage.setText(Html.fromHtml(message.replaceAll("\n", "<br>")));
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(conView);
        // Only outside touches are blocked, so the dialog can still be cancelled another way, and
        // OK is then not the only path that closes it.
        alertDialog.setCanceledOnTouchOutside(false);
        btnOK.setOnClickListener(view -> {
            alertDialog.dismiss();
            sync.set(false);
        });
        if (dismissListener != null) {
            // The dismiss listener runs on every dismissal, including OK and the timeout.
            alertDialog.setOnDismissListener(dismissListener);
        }
        setButtonEffect(btnOK, R.color.color_green);

        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
        // A positive timeout replaces any pending task on the shared timer, such as a delayed
        // progress hide, and dismisses from the Timer thread.
        if(timeout > 0){
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    alertDialog.dismiss();
                }
            }, timeout);
        }
        // sync is released as soon as the dialog is shown, not when it closes.
        sync.set(false);
    }

    public void registerShowNumberSymbolKeyBoard(final EditText editText, final boolean isPrimaryNumber) {
        registerShowNumberSymbolKeyBoard(editText, isPrimaryNumber, 320, 680, 1110, 360);
    }
    public void registerShowNumberSymbolKeyBoard(final EditText editText, final boolean isPrimaryNumber, final int marginLeft, final int marginTop, final int width, final int height) {
        // Stops the system keyboard so only the custom one appears on focus.
        editText.setShowSoftInputOnFocus(false);
        if(!isPrimaryNumber){
            // The 0 to 9999.99 range filter is added to the field's existing filters, not in place
            // of them, and only when isPrimaryNumber is false.
            ArrayList<InputFilter> curFilters = new ArrayList<>(Arrays.asList(editText.getFilters()));
            curFilters.add(new InputFilterMinMax("0", "9999.99"));
            editText.setFilters(curFilters.toArray(new InputFilter[0]));
        }

        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        // Only a confirmed single tap opens the keyboard, which the detector reports after the
        // double-tap timeout, so a double tap does nothing.
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                actionSingleTapConfirmed(editText, isPrimaryNumber, marginLeft, marginTop, width, height);
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
        // Returns false so the EditText still handles the touch itself, for focus and cursor
        // placement.
        editText.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return false;
        });
    }

    public void actionSingleTapConfirmed(EditText editText, boolean isPrimaryNumber, int marginLeft, int marginTop, int width, int height) {
        // Both keyboards are dismissed first, so at most one of them stays open after a tap.
        if(numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()){
            numberSymbolKeyBoardDialog.dismiss();
        }
        if(customizeKeyBoard != null && customizeKeyBoard.isShowing()){
            customizeKeyBoard.dismiss();
        }
        int[] loc = new int[2];
        editText.getLocationInWindow(loc);
        // The fifth argument sits where showNumberKeyboard passes its top margin: 80 when the
        // field's top is lower in the window than height + 70 px, else 720. With the default
        // height 360, a field below 430 px gets 80. The marginTop parameter is not used here.
        numberSymbolKeyBoardDialog = new NumberSymbolKeyBoardDialog(getContext(), width, height, marginLeft, loc[1] > height + 70 ? 80 : 720, isPrimaryNumber);
        // Tapping clears the field's current text before the keyboard is bound to it.
        editText.getText().clear();
        editText.setSelection(editText.getText().length());
        numberSymbolKeyBoardDialog.registerView(editText);
        numberSymbolKeyBoardDialog.setMobilePhoneMode(isPrimaryNumber);
        numberSymbolKeyBoardDialog.showKeyBoard();
        // width / 18 uses integer division: the default width 1110 gives 61 dp, the value
        // showNumberKeyboard uses.
        numberSymbolKeyBoardDialog.getBtnKeyDelRight().setPadding(ConfigUtil.convertDpToPixel(getContext(), width / 18), 0, 0, 0);
    }

    public void showNumberKeyboard(EditText editText, boolean isPrimaryNumber) {
            // Fixed default geometry, and no text is cleared. Unlike the tap path, an already open
            // keyboard is not dismissed before this new one replaces the field reference.
            numberSymbolKeyBoardDialog = new NumberSymbolKeyBoardDialog(getContext(), 1110, 360, 320, 680, isPrimaryNumber);

            editText.setSelection(editText.getText().length());
            numberSymbolKeyBoardDialog.registerView(editText);
            numberSymbolKeyBoardDialog.setMobilePhoneMode(isPrimaryNumber);
            numberSymbolKeyBoardDialog.showKeyBoard();
            numberSymbolKeyBoardDialog.getBtnKeyDelRight().setPadding(ConfigUtil.convertDpToPixel(getContext(), 61), 0, 0, 0);
    }

    public void registerShowKeyBoard(final EditText editText) {
        registerShowKeyBoard(editText, 320, 720, 1120, 360);
    }

    public void registerShowKeyBoard(final EditText editText, final int marginLeft, final int marginTop, final int width, final int height) {
        editText.setShowSoftInputOnFocus(false);

        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) {
                    numberSymbolKeyBoardDialog.dismiss();
                }
                if (customizeKeyBoard != null && customizeKeyBoard.isShowing()) {
                    customizeKeyBoard.dismiss();
                }
                int[] loc = new int[2];
                // Unlike the number keyboard, this uses on-screen coordinates and a threshold of
                // height + 80. With the default height 360, a field below 440 px gets 80, else
                // 720, and the text is kept.
                editText.getLocationOnScreen(loc);
                customizeKeyBoard = new CustomizeKeyBoard(getContext(), marginLeft, loc[1] > height + 80 ? 80 : 720, width, height, false);
                customizeKeyBoard.registerView(editText);
                customizeKeyBoard.showKeyBoard();
                // Bottom padding of (height / 4 - 40) / 2: the default height 360 gives (90 - 40)
                // / 2 = 25 px.
                customizeKeyBoard.getBtnCapsLockLeft().setPadding(0, 0, 0, (height / 4 - 40) / 2);
                customizeKeyBoard.getBtnKeyDel().setPadding(0, 0, 0, (height / 4 - 40) / 2);
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });

        editText.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return false;
        });
    }

    public boolean isSafe() {
        // A null context means the fragment is not attached, so UI helpers that call getContext()
        // should not be used.
        return getContext() != null;
    }

    /**
     * The caller passes the Dialog so its own listeners can dismiss it; neither button dismisses
     * it here.
     */
    public void showConfirmDialog(Dialog alertDialog, String title, String message, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View conView = inflater.inflate(R.layout.layout_confirm_cancel_dialog, null);
        Button btnOK = (Button) conView.findViewById(R.id.btnOK);
        setButtonEffect(btnOK, R.color.color_green);
        TextView txtTitle = (TextView) conView.findViewById(R.id.txtTitle);
        if (title == null) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setText(title);
        }
        TextView txtMessage = (TextView) conView.findViewById(R.id.txtMessage);
        txtMessage.setText(Html.fromHtml(message.replaceAll("\n", "<br>")));
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(conView);
        alertDialog.setCanceledOnTouchOutside(false);
        btnOK.setOnClickListener(okListener);
        Button btnCancel = (Button) conView.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(cancelListener);

        alertDialog.show();

        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
        sync.set(false);
    }

    public void showCustomerBill(CustomerBill customerBill) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ReportCustomerBill fragment = new ReportCustomerBill();
        // Reuses this fragment's own arguments Bundle when one exists, so the "data" entry is also
        // written into this fragment's arguments.
        Bundle bundle = getArguments();

        if (bundle == null) {
            bundle = new Bundle();
        }
        // The bill is passed to the report as Gson JSON under the "data" key.
        bundle.putString("data", new Gson().toJson(customerBill));
        fragment.setArguments(bundle);

        // Tagged with the report's simple class name.
        fragment.show(ft, fragment.getClass().getSimpleName());
    }
}
