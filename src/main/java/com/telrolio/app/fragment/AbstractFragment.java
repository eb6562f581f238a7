/*
 * Shared base for the app's fragment screens, plus static text and phone formatters,
 * touch-feedback helpers, an appointment overlap check, a date-picker dialog fragment and an
 * amount-entry text watcher. Instance helpers show message, confirm and progress dialogs, attach
 * on-screen keyboard dialogs to EditTexts, move between the main and login screens, and open the
 * cash drawer through the printer or a POSLink drawer. The public `sync` flag is shared state:
 * backMainScreen sets it while a transaction is built, and dialog buttons, dismiss handlers, the
 * cash-drawer path and the end of showDialog/showConfirmDialog reset it to false. The processing
 * dialogs, `timer` and the two keyboard-dialog fields are shared between the show and hide
 * helpers. Most keyboard openers dismiss whichever keyboard is showing before creating a new one.
 */
package com.telrolio.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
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
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.dialog.CustomizeKeyBoard;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.dialog.NumberSymbolKeyBoardDialog;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Service;
import com.telrolio.app.paxposlink.PAXProcessPayment;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.WordUtils;
import com.pax.poslink.peripheries.POSLinkCashDrawer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for all fragment screen in this app
 */
public class AbstractFragment extends Fragment {
    /**
     * Busy flag read by backMainScreen, which returns early while it is true; the only place that
     * sets it true is backMainScreen itself, and many dialog paths and
     * DatePickerFragment.onDismiss clear it.
     */
    public AtomicBoolean sync = new AtomicBoolean(false);
    /**
     * Spinner dialog owned by showProcessing; it is replaced only when null or no longer showing,
     * and hideProcessing dismisses it.
     */
    public ProgressDialog progressDialog;
    /**
     * Abortable processing dialog created by showProcessingAbort and dismissed by hideProcessing
     * or its own cancel button; showUpgradeProcessing uses a local of the same name and does not
     * touch this field.
     */
    public AlertDialog alertDialog;
    public LocalDatabase mDatabase = LocalDatabase.getInstance();
    /**
     * Last EditText seen with focus by the key-pad helpers; it keeps its value when focus moves to
     * a non-EditText, so key-pad input still goes to the previously focused field.
     */
    private EditText onFocusEditText;
    /**
     * Single timer shared by the cancel-button reveal in showProcessingAbort and
     * hideProcessing(delay); each cancels the previous timer before scheduling, so a later call
     * drops any task still pending from an earlier one.
     */
    private Timer timer;
    /**
     * Full keyboard dialog last opened by registerShowKeyBoard or showKeyboard; checked and
     * dismissed before another keyboard is opened.
     */
    public CustomizeKeyBoard customizeKeyBoard;
    /**
     * Numeric keyboard dialog last opened by the number-keyboard helpers; hideNumberKeyboard
     * dismisses it.
     */
    public NumberSymbolKeyBoardDialog numberSymbolKeyBoardDialog;

    /**
     * Splits after the third and sixth characters without checking for digits: "5551234567" gives
     * "555-123-4567", "1234567" gives "123-456-7", and input shorter than six characters such as
     * "55512" comes back unchanged; null becomes an empty string.
     */
    public static String formatPhone(String phone) {
        if (phone == null) return "";
        if (phone.length() < 6) return phone;
        return phone.substring(0, 3) + "-" + phone.substring(3, 6) + "-" + phone.substring(6, phone.length());
    }

    /**
     * Null or empty input is rejected before the platform email pattern runs.
     */
    static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Only the length is checked, and 12 matches the dashed ###-###-#### form built by
     * reformatPhone; the bare ten-digit "5551234567" returns false.
     */
    public static boolean isValidPhone(CharSequence target) {
        return !TextUtils.isEmpty(target) && target.toString().length() == 12;
    }

    /**
     * Set full effect for button.
     */
    public static void setButtonEffect(View imgButton) {
        // mutate() gives this view its own drawable state, so the color filter applied on press is
        // not shared with other views using the same background resource.
        imgButton.getBackground().mutate();

        // Overlays light gray while pressed; returning false leaves the event unconsumed so click
        // listeners on the view still fire.
        imgButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    v.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.OVERLAY);
                    v.invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    v.getBackground().clearColorFilter();
                    v.invalidate();
                    break;
                }
                // Cancel clears the overlay without invalidating, unlike the up case.
                case MotionEvent.ACTION_CANCEL: {
                    v.getBackground().clearColorFilter();
                    break;
                }
            } // switch
            return false;
        });
    }

    /**
     * Swaps in the given drawable while pressed and restores the background captured here at
     * registration; if the background is changed later, releasing a press puts this captured one
     * back.
     */
    public static void setButtonEffect(View imgButton, Drawable backgroundSelect) {
        imgButton.getBackground().mutate();
        Drawable backgroundUnSelect = imgButton.getBackground();
        imgButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    v.getBackground().clearColorFilter();
                    v.setBackground(backgroundSelect);
                    v.invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    v.getBackground().clearColorFilter();
                    v.setBackground(backgroundUnSelect);
                    v.invalidate();
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    v.getBackground().clearColorFilter();
                    v.setBackground(backgroundUnSelect);
                    break;
                }
            } // switch
            return false;
        });
    }

    /**
     * On each press a new rectangle with a 10 px corner radius is filled with the color resource
     * and overlaid gray; up and cancel restore the background captured at registration.
     */
    public static void setButtonEffect(View v, int resourceColor) {
        v.getBackground().mutate();
        Drawable backgroundUnSelect = v.getBackground();
        v.setOnTouchListener((v1, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    //Down logic..
                    GradientDrawable shape = new GradientDrawable();
                    shape.setShape(GradientDrawable.RECTANGLE);
                    shape.setCornerRadius(10);
                    // resourceColor is a color resource id resolved through ContextCompat, not a
                    // packed ARGB value.
                    int color = ContextCompat.getColor(v.getContext(), resourceColor);
                    shape.setColor(color);
                    v1.setBackgroundDrawable(shape);
                    v1.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.OVERLAY);
                    v1.invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    //up logic
                    v1.getBackground().clearColorFilter();
                    v1.setBackground(backgroundUnSelect);
                    v1.invalidate();
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    //Cancel logic.
                    v1.getBackground().clearColorFilter();
                    v1.setBackground(backgroundUnSelect);
                    break;
                }
            } // switch
            return false;
        });
    }

    /**
     * Builds a "tech(1),(2), tech2(3)" summary of which tech did which service line.
     */
    public static String generateTechServices(CustomerReceiptInfo receiptInfo) {
        // Groups 1-based service positions by tech nick in first-seen order and prints each nick
        // cut to four characters; services by "Annabel", "Bob", "Annabel" give "Anna(1),(3),
        // Bob(2)".
        Map<String, String> techServices = new LinkedHashMap<>();
        int index = 0;
        for (Service service : receiptInfo.getServices()) {
            index++;
            // Every service, including one with a null nick, takes a number, but null nicks are
            // never stored, so their positions do not appear in the output.
            String current = techServices.get(service.getTechNick());
            String value = current == null ? "(" + index + ")" : current + ",(" + index + ")";
            if (service.getTechNick() != null) {
                techServices.put(service.getTechNick(), value);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : techServices.entrySet()) {
            // The first entry is written without the ", " separator that precedes every later
            // entry.
            if (sb.length() == 0) {
                // Keys stay full nicks and only the printed label is cut, so two nicks sharing
                // their first four letters appear as two entries with the same label.
                sb.append(entry.getKey().substring(0, Math.min(entry.getKey().length(), 4)));
                sb.append(entry.getValue());
                continue;
            }
            sb.append(", ");
            sb.append(entry.getKey().substring(0, Math.min(entry.getKey().length(), 4)));
            sb.append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Same summary for a bill, skipping deleted detail lines while keeping their positions: lines
     * "Anna", deleted "Bob", "Anna" give "Anna(1),(3)".
     */
    public static String generateTechServices(CustomerBill bill) {
        Map<String, String> techServices = new LinkedHashMap<>();
        int index = 0;
        for (BillDetail billDetail : bill.getDetails()) {
            // deleted lines still count toward the line number
            index++;
            if (billDetail.getDeleted()) {
                continue;
            }
            String current = techServices.get(billDetail.getTechNick());
            String value = current == null ? "(" + index + ")" : current + ",(" + index + ")";
            if (billDetail.getTechNick() != null) {
                techServices.put(billDetail.getTechNick(), value);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : techServices.entrySet()) {
            if (sb.length() == 0) {
                sb.append(entry.getKey().substring(0, Math.min(entry.getKey().length(), 4)));
                sb.append(entry.getValue());
                continue;
            }
            sb.append(", ");
            sb.append(entry.getKey().substring(0, Math.min(entry.getKey().length(), 4)));
            sb.append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Unlike the bill version above, deleted lines do not take a number, so lines "Anna", deleted
     * "Bob", "Anna" give "Anna(1),(2)".
     */
    public static String generateSwapTechServices(CustomerBill bill) {
        Map<String, String> techServices = new LinkedHashMap<>();
        int index = 0;
        for (BillDetail billDetail : bill.getDetails()) {
            // deleted lines are skipped before numbering
            if (billDetail.getDeleted()) {
                continue;
            }
            index++;
            String current = techServices.get(billDetail.getTechNick());
            String value = current == null ? "(" + index + ")" : current + ",(" + index + ")";
            if (billDetail.getTechNick() != null) {
                techServices.put(billDetail.getTechNick(), value);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : techServices.entrySet()) {
            if (sb.length() == 0) {
                sb.append(entry.getKey().substring(0, Math.min(entry.getKey().length(), 4)));
                sb.append(entry.getValue());
                continue;
            }
            sb.append(", ");
            sb.append(entry.getKey().substring(0, Math.min(entry.getKey().length(), 4)));
            sb.append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Capitalizes words while typing and keeps the cursor position.
     */
    public static void setCapitalizeFirst(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            // Cursor position captured just before the text is replaced; the inner one-shot
            // watcher reads it when it fires.
            int mStart = 0;

            @Override
            public void afterTextChanged(Editable editable) {
                // setText below re-enters this watcher, which only rewrites the field when
                // capitalizing actually changes its text.
                String capitalized = WordUtils.capitalize(editText.getText().toString());
                if (!capitalized.equals(editText.getText().toString())) {
                    // one-shot watcher restoring the cursor after the text is replaced
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable1) {
                            editText.setSelection(mStart);
                            editText.removeTextChangedListener(this);
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                    });
                    // Must be read before setText, which replaces the whole content and with it
                    // the current selection.
                    mStart = editText.getSelectionStart();
                    editText.setText(capitalized);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Close clears sync; the caller's dismiss listener is attached after show(), so it runs for
     * any later dismissal of this dialog.
     */
    public void showDialog(String title, View view, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setView(view);
        builder.setNegativeButton("Close", (dialog, which) -> sync.set(false));
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setOnDismissListener(onDismissListener);
    }

    /**
     * <p>Support instant append text to EditText (auto jump to Cell/Text).</p>
     */

    void appendText(String str) {

        // The stored field is refreshed only when an EditText currently has focus; otherwise the
        // last one seen is used.
        if (getActivity().getCurrentFocus() instanceof EditText)
            onFocusEditText = (EditText) getActivity().getCurrentFocus();
        if (onFocusEditText != null) {
            // A "." is ignored when the field is empty or already holds a point, so "12.5" plus
            // "." stays "12.5".
            if ((onFocusEditText.getText().length() == 0 || onFocusEditText.getText().toString().contains(".")) && str.equals("."))
                //No leading or second decimal point symbol

                return;

            int start = onFocusEditText.getSelectionStart();
            int end = onFocusEditText.getSelectionEnd();
            // A backwards selection reports start after end; swapping keeps replace() working on
            // an ordered range.
            if (start > end) {
                int temp = start;
                start = end;
                end = temp;
            }
            onFocusEditText.getText().replace(start, end, str);
            // Moves the cursor to the end of the inserted text so the next key lands after it.
            onFocusEditText.setSelection(onFocusEditText.getSelectionEnd());
        }
    }

    /**
     * Clear text of the focused EditText
     */
    void removeAlText() {
        // Same focus refresh as appendText, then empties the stored field.
        if (getActivity().getCurrentFocus() instanceof EditText)
            onFocusEditText = (EditText) getActivity().getCurrentFocus();
        if (onFocusEditText != null) {
            onFocusEditText.setText("");
            onFocusEditText.setSelection(0);
        }
    }

    /**
     * Handle removing text on EditText on Key-pad.
     */
    void removeText() {
        // Deletes the last character of the text, not the character before the cursor: "123"
        // becomes "12" wherever the cursor sits; an empty field is left alone.
        if (getActivity().getCurrentFocus() instanceof EditText)
            onFocusEditText = (EditText) getActivity().getCurrentFocus();

        if (onFocusEditText != null && !TextUtils.isEmpty(onFocusEditText.getText())) {
            if (onFocusEditText.getText().length() == 1)
                onFocusEditText.setText("");
            else {
                String text = onFocusEditText.getText().toString().substring(0, onFocusEditText.getText().length() - 1);
                onFocusEditText.setText(text);
                // For these three field ids the cursor is not moved to the end and stays where
                // setText left it.
                if (onFocusEditText.getId() != R.id.editGiftCardCode
                        && onFocusEditText.getId() != R.id.editPromotionCode
                        && onFocusEditText.getId() != R.id.edtMSR) {
                    onFocusEditText.setSelection(onFocusEditText.getText().toString().length());
                }
            }
        }
    }

    /**
     * Go to main screen
     */
    protected void backMainScreen() {
        // Re-entry guard: a second call while sync is true, or a call after the fragment is
        // detached, does nothing.
        if (sync.get()) return;
        if (getActivity() == null) return;
        sync.set(true);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // sync is cleared on this early return too, so a missing manager does not block later
        // navigation.
        if (fragmentManager == null) {
            sync.set(false);
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fg = new FragmentMainScreen();
        // The station setting picks the full-screen main screen variant.
        if (mDatabase.getStation().isFullScreen()) fg = new FragmentMainScreenFull();
        ft.replace(R.id.fragment_container, fg);
        // The current fragment's arguments are handed over before the transaction is committed.
        fg.setArguments(getArguments());
        ft.commit();
        sync.set(false);
        // Leaving for the main screen also drops the staff-access flag in the shared database.
        mDatabase.staffAccess = false;
    }

    /**
     * Tears down the session before navigation: closes the local session, clears the login status
     * flag and the printer connection, removes the customer presenter screen when more than one
     * display exists, then replaces the container with the login screen.
     */
    void logOut() {
        // Uses the activity held by the database singleton rather than getActivity(), so this path
        // does not depend on this fragment still being attached.
        FragmentManager fragmentManager = mDatabase.getFragmentActivity().getSupportFragmentManager();
        if (fragmentManager == null) return;
        mDatabase.closeSessionLocal();
        ConfigUtil.LOGIN_STATUS = false;
        PrinterFactory.closeConnection(getContext());
        WindowPresenter mPresentationDisplay = WindowPresenter.getInstance(getContext());
        if (mPresentationDisplay.getCountDisplay() > 1) {
            mPresentationDisplay.removePresenterScreen();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fg = new FragmentLogin();
        fg.setArguments(getArguments());
        ft.replace(R.id.fragment_container, fg);
        ft.commit();
    }

    /**
     * Same as showMessage; the title variant below passes its title to showDialog.
     */
    public void requiredFieldInForm(String message) {
        showMessage(message);
    }

    public void showMessage(String message) {
        showDialog(null, message);
    }

    /**
     * Shown with a 3000 value for total instead of the 1500 that the two-argument showDialog
     * passes.
     */
    public void showWarningMessageForEnterTip() {
        showDialog("Information Dialog", "- Tech Tipping entered is greater than total tip amount.\n- Please correct Tech Tipping.", 3000);
    }


    public void requiredFieldInForm(String title, String message) {
        showDialog(title, message);
    }

    public void showDialog(String title, String message) {
        showDialog(title, message, 1500);
    }

    /**
     * Show dialog
     */
    public void showDialog(String title, String message, long total) {
        final Dialog dialog = new Dialog(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_validate_dialog, null);
        Button btnOK = view.findViewById(R.id.btnOK);
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        if (title == null) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setText(title);
        }

        TextView txtMessage = view.findViewById(R.id.txtMessage);
        txtMessage.setText(message);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        // OK both closes the dialog and clears sync.
        btnOK.setOnClickListener(view1 -> {
            dialog.dismiss();
            sync.set(false);
        });

        setButtonEffect(btnOK, R.color.color_green);
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        // Centered with a fixed 700 px width, applied to the window after show().
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        dialogWindow.setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);

        // sync is cleared as soon as the dialog appears, so an open message does not hold the busy
        // flag.
        sync.set(false);
    }

    /**
     * Method allows to show dialog for confirm cancel transcation
     */
    public void showConfirmDialog(final Dialog dialog,
                                  String title,
                                  String message,
                                  View.OnClickListener btnConfirm,
                                  View.OnClickListener btnCancel) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_cancel_dialog, null);
        Button btnOK = view.findViewById(R.id.btnOK);

        setButtonEffect(btnOK, R.color.color_green);
        TextView txtTitle = view.findViewById(R.id.txtTitle);

        if (title == null) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setText(title);
        }

        TextView txtMessage = view.findViewById(R.id.txtMessage);
        txtMessage.setText(message);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        btnOK.setOnClickListener(btnConfirm);
        Button btnCancelView = view.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancelView, R.color.color_red);
        btnCancelView.setOnClickListener(btnCancel);
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        dialogWindow.setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);

        sync.set(false);
    }

    /**
     * The returned dialog is not stored in a field, so hideProcessing does not close it; the
     * caller must dismiss it.
     */
    public AlertDialog showUpgradeProcessing() {
        View progressView = LayoutInflater.from(getContext()).inflate(R.layout.process_dialog, null);
        TextView message = progressView.findViewById(R.id.message);

        TextView title = new TextView(getContext());
        title.setText("Processing...");
        title.setPadding(10, 10, 10, 10);
        title.setTextColor(Color.WHITE);
        title.setTextSize(26f);
        message.setText(getString(R.string.loading_upgrade_msg));
        message.setPadding(10, 0, 10, 20);
        message.setTextColor(Color.WHITE);
        message.setTextSize(24f);
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        AlertDialog alertDialog = alert.create();
        alertDialog.setCustomTitle(title);
        alertDialog.setView(progressView);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);
        return alertDialog;
    }

    public void showProcessing() {
        if (getContext() != null) {
            // Does nothing when detached or when a progress dialog is already showing, so repeated
            // calls do not stack spinners.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = DialogFactory.createProgressDialog(getContext(), "Loading. Please wait...");
                progressDialog.show();
                // Window size is fixed at 700 by 200 px after the dialog is shown.
                progressDialog.getWindow().setLayout(700, 200);
            }
        }
    }

    public void showProcessingAbort(PAXProcessPayment pax) {
        if (getContext() != null) {
            // Only one abortable dialog at a time; a call while it is showing leaves it and its
            // timer untouched.
            if (alertDialog == null || !alertDialog.isShowing()) {
                View progressView = LayoutInflater.from(getContext()).inflate(R.layout.process_dialog_abort, null);
                TextView message = progressView.findViewById(R.id.message);
                Button btnCancel = progressView.findViewById(R.id.btnCancel);

                setButtonEffect(btnCancel, R.color.color_red);
                // The cancel button starts invisible but already has its listener, which asks the
                // payment object to cancel the transaction and then closes this dialog.
                btnCancel.setVisibility(View.INVISIBLE);
                btnCancel.setOnClickListener(view -> {
                    pax.cancelTrans();
                    alertDialog.dismiss();
                });
                TextView title = new TextView(getContext());
                title.setText("Processing...");
                title.setPadding(10, 10, 10, 10);
                title.setTextColor(Color.WHITE);
                title.setTextSize(26f);
                message.setText("Loading. Please wait...");
                message.setPadding(10, 0, 10, 20);
                message.setTextColor(Color.WHITE);
                message.setTextSize(24f);
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alertDialog = alert.create();
                alertDialog.setCustomTitle(title);
                alertDialog.setView(progressView);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                alertDialog.getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Any pending reveal or delayed hide from an earlier call is cancelled before the
                // new 15-second task is scheduled.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // cancel button becomes available after 15 seconds
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's background thread, so the visibility
                        // change is posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(() -> btnCancel.setVisibility(View.VISIBLE));
                    }
                }, 15000);

            }
        }
    }

    /**
     * Hide processing
     */
    public void hideProcessing() {

        // Dismisses whichever of the spinner and the abortable dialog is showing; either may be
        // null.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }


    public void hideProcessing(long delay) {
        // Replaces any pending timer task, including the cancel-button reveal, so
        // hideProcessing(2000) closes both dialogs two seconds from now unless another call
        // reschedules.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                hideProcessing();
            }
        }, delay);
    }

    /**
     * <p>Inserts dashes into a code while it is typed.</p>
     */

    protected void reformatCode(EditText output, Editable mEdtText) {
        // Expects a non-empty editable. A trailing dash is dropped first, so deleting the "c" of
        // "ab-c" leaves "ab-" and then "ab", removing the separator together with the character.
        if (mEdtText.toString().substring(mEdtText.length() - 1).equals("-")) {
            mEdtText.delete(mEdtText.length() - 1, mEdtText.length());
        }

        // A dash goes before the last character when the length reaches 3 or 8: "abc" becomes
        // "ab-c", and "ab-cdefg" becomes "ab-cdef-g"; the inserted dash lifts the length to 4 or
        // 9, so re-entry from a watcher adds nothing.
        if (mEdtText.length() == 3 || mEdtText.length() == 8) {
            mEdtText.insert(mEdtText.length() - 1, "-");
        }
        output.setSelection(mEdtText.length());
    }

    /**
     * Format MSR field as digit groups of four separated by dashes (####-####-...)
     */
    protected void reformatMSR(EditText output, Editable mEdtText) {
        // Keeps only digits and puts a dash before every fourth one up to position 28: "123456789"
        // becomes "1234-5678-9"; digits past the 32nd get no more dashes.
        String content = output.getText().toString().replaceAll("[^0-9]", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < content.length(); i++) {
            if (i == 4 || i == 8 || i == 12 || i == 16 || i == 20 || i == 24 || i == 28) {
                sb.append("-");
            }
            sb.append(content.charAt(i));
        }
        output.setText(sb);
        output.setSelection(output.length());
    }

    /**
     * <p>Format receipt number field as (####-###-...)</p>
     */
    static void reformatReceiptNo(EditText output, Editable mEdtText) {
        // Dashes and dots are stripped before regrouping, so "12345678" and "1234-56.78" both
        // become "1234-567-8".
        String content = output.getText().toString().replaceAll("-", "").replaceAll("\\.", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < content.length(); i++) {
            if (i == 4 || i == 7) {
                sb.append("-");
            }
            sb.append(content.charAt(i));
        }

        output.setText(sb);
        output.setSelection(output.length());
    }

    /**
     * <p>Revert Phone field format as (###-###-####)</p>
     */
    public static void reformatPhone(EditText output, Editable mEdtText) {
        // Only dashes are removed before dashes are reinserted at positions 3 and 6: "5551234567"
        // becomes "555-123-4567"; other characters are kept and grouped the same way.
        String content = output.getText().toString().replaceAll("-", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < content.length(); i++) {
            if (i == 3 || i == 6) {
                sb.append("-");
            }
            sb.append(content.charAt(i));
        }
        output.setText(sb);
        output.setSelection(output.length());
    }

    /**
     * <p>ColorCode field gets a line break after the first 10 characters</p>
     */
    public static void reformatColorCode(EditText output) {
        // One line break before the 11th character after removing existing ones: "ABCDEFGHIJKL"
        // becomes "ABCDEFGHIJ" and "KL" on a second line; longer input gets no further breaks.
        String content = output.getText().toString().replaceAll("\n", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < content.length(); i++) {
            if (i == 10) {
                sb.append("\n");
            }
            sb.append(content.charAt(i));
        }
        output.setText(sb);
        output.setSelection(output.length());
    }

    public boolean validatePhone(String mEdtText) {
        // Compares with 12 characters, the dashed ###-###-#### form, and shows the required-field
        // message when shorter.
        if (mEdtText.length() < 12) {
            requiredFieldInForm("Phone number must be 10 digits.");
            return false;
        }
        return true;
    }

    /**
     * <p>Format mobile phone as ###-###-####, with a "+prefix " for extra leading digits.</p>
     */

    public static String formatMobilePhone(String mPhone) {
        // The length test runs before dashes are removed, so "555-1234" (8 characters) is returned
        // unchanged while "555-123-45" is stripped to "55512345" and comes back as "555-123-45".
        if (mPhone != null && mPhone.length() >= 10) {
            mPhone = mPhone.replaceAll("-", "");
            if (mPhone.length() > 10) {
                // Digits beyond the last ten become a "+" prefix: "15551234567" gives "+1
                // 555-123-4567".
                String leftNumbers = mPhone.substring(0, mPhone.length() - 10);
                String last10Numbers = mPhone.substring(mPhone.length() - 10);
                return "+" + leftNumbers + " " + last10Numbers.substring(0, 3) + "-" + last10Numbers.substring(3, 6) + "-" + last10Numbers.substring(6);
            } else {
                return mPhone.substring(0, 3) + "-" + mPhone.substring(3, 6) + "-" + mPhone.substring(6);
            }
        }
        return mPhone;
    }

    /**
     * Hide Keyboard
     */
    public void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void showSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    public void closeAllDialogHibernate() {
        WindowPresenter mPresentationDisplay = WindowPresenter.getInstance(getContext());
        // Only acts with a second display and an existing hibernation presenter.
        if (mPresentationDisplay.getCountDisplay() > 1 && mPresentationDisplay.getHibernationPresenter() != null) {
            mPresentationDisplay.getHibernationPresenter().closeAllDialog();
        }
    }

    public void registerShowNumberSymbolKeyBoard(EditText editText, boolean isApplyRuleForQantity) {
        // Default geometry: margin left 320, margin right 680, width 1110, height 360.
        registerShowNumberSymbolKeyBoard(editText, isApplyRuleForQantity, 320, 680, 1110, 360);
    }

    public void registerShowNumberSymbolKeyBoard(EditText editText, boolean isApplyRuleForQantity, int marginLeft, int marginRight, int width, int height) {
        // Turns off the system soft keyboard for this field so only the app's keyboard dialog
        // appears.
        editText.setShowSoftInputOnFocus(false);
        if (!isApplyRuleForQantity) {
            // When the flag is false, a 0 to 9999.99 range filter is appended after the field's
            // existing filters rather than replacing them.
            ArrayList<InputFilter> inputFilters = new ArrayList<>(Arrays.asList(editText.getFilters()));
            inputFilters.add(new InputFilterMinMax(0, 9999.99));
            editText.setFilters(inputFilters.toArray(new InputFilter[0]));
        }

        // The gesture listener itself handles nothing; the detector exists so a double-tap
        // listener can deliver confirmed single taps.
        final GestureDetector gdt = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float v, float v1) {
                return false;
            }
        });
        gdt.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {

                if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing())
                    numberSymbolKeyBoardDialog.dismiss();
                if (customizeKeyBoard != null && customizeKeyBoard.isShowing()) customizeKeyBoard.dismiss();

                // The keyboard's top offset is chosen from the field's window position: with
                // height 360, a field at y=500 exceeds 430 and gets 80, a field at y=300 gets 720;
                // marginRight is not used here.
                int[] location = new int[2];
                editText.getLocationInWindow(location);
                numberSymbolKeyBoardDialog = new NumberSymbolKeyBoardDialog(getContext(),
                        width,
                        height,
                        marginLeft,
                        location[1] > height + 70 ? 80 : 720,
                        isApplyRuleForQantity);

                //clear old text
                editText.getText().clear();
                // The field's old text is wiped each time the keyboard opens, leaving the cursor
                // at position 0.
                editText.setSelection(editText.getText().length());
                numberSymbolKeyBoardDialog.registerView(editText);
                numberSymbolKeyBoardDialog.setMobilePhoneMode(isApplyRuleForQantity);
                numberSymbolKeyBoardDialog.showKeyBoard();
                // Delete-key left padding scales with keyboard width: 1110 / 18 = 61 dp, the value
                // showNumberKeyboard hard-codes.
                numberSymbolKeyBoardDialog.getBtnKeyDelRight().setPadding(ConfigUtil.convertDpToPixel(getContext(), width/18), 0, 0, 0);
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                return false;
            }
        });
        // Returning false lets the EditText still handle the touch for focus and cursor placement
        // after the detector sees it.
        editText.setOnTouchListener((v, event) -> {
            gdt.onTouchEvent(event);
            return false;
        });
    }

    public void registerShowKeyBoard(EditText editText) {
        // Default geometry: margin left 320, margin right 720, width 1120, height 360.
        registerShowKeyBoard(editText, 320, 720, 1120, 360);
    }


    public void registerShowKeyBoard(EditText editText, int marginLeft, int marginRight, int width, int height) {
        // Padding of 50 on each side is passed to the full overload by default.
        registerShowKeyBoard(editText, marginLeft, marginRight, width, height, 50, 50);
    }

    /**
     * Like the numeric version but opens the full keyboard and keeps the field's text; a field
     * tagged "OFF" does not open it.
     */
    public void registerShowKeyBoard(EditText editText, int marginLeft, int marginRight, int width, int height, int paddingLeft, int paddingRight) {
        editText.setShowSoftInputOnFocus(false);
        final GestureDetector gdt = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float v, float v1) {
                return false;
            }
        });
        gdt.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {

                if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing())
                    numberSymbolKeyBoardDialog.dismiss();
                if (customizeKeyBoard != null && customizeKeyBoard.isShowing()) customizeKeyBoard.dismiss();

                // Checked after the dismissals, so tapping an "OFF" field still closes any
                // keyboard already open.
                if (editText.getTag() != null && editText.getTag().equals("OFF")) return false;

                int[] location = new int[2];
                editText.getLocationInWindow(location);
                customizeKeyBoard = new CustomizeKeyBoard(getContext(),
                        marginLeft,
                        location[1] > height + 70 ? 80 : 720,
                        width,
                        height,
                        false);
                customizeKeyBoard.registerView(editText);
                customizeKeyBoard.showKeyBoard();
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                return false;
            }
        });
        editText.setOnTouchListener((v, event) -> {
            // While the field has focus, the parent is asked not to intercept its touches; an
            // ACTION_SCROLL event lifts that request and is consumed without reaching the
            // detector.
            if (editText.hasFocus()) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_SCROLL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                }
            }
            gdt.onTouchEvent(event);
            return false;
        });
    }

    /**
     * Opens immediately with fixed geometry, without dismissing a keyboard already showing and
     * without clearing text; the cursor is moved to the end.
     */
    public void showNumberKeyboard(EditText editText, boolean isApplyRuleForQantity) {
        numberSymbolKeyBoardDialog = new NumberSymbolKeyBoardDialog(getContext(), 1110, 360, 320, 680, isApplyRuleForQantity);
        editText.setSelection(editText.getText().length());
        numberSymbolKeyBoardDialog.registerView(editText);
        numberSymbolKeyBoardDialog.setMobilePhoneMode(isApplyRuleForQantity);
        numberSymbolKeyBoardDialog.showKeyBoard();
        numberSymbolKeyBoardDialog.getBtnKeyDelRight().setPadding(ConfigUtil.convertDpToPixel(getContext(), 61), 0, 0, 0);
    }
    /**
     * Dismisses both keyboards first and passes marginRight straight through instead of deriving a
     * position from the field; existing text is kept.
     */
    public void showNumberKeyboard(EditText editText, boolean isApplyRuleForQantity, int marginLeft, int marginRight, int width, int height) {
        if (customizeKeyBoard != null && customizeKeyBoard.isShowing()) customizeKeyBoard.dismiss();
        if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) numberSymbolKeyBoardDialog.dismiss();
        numberSymbolKeyBoardDialog = new NumberSymbolKeyBoardDialog(getContext(),
                width, height, marginLeft, marginRight, isApplyRuleForQantity);
        editText.setSelection(editText.getText().length());
        numberSymbolKeyBoardDialog.registerView(editText);
        numberSymbolKeyBoardDialog.setMobilePhoneMode(isApplyRuleForQantity);
        numberSymbolKeyBoardDialog.showKeyBoard();
        numberSymbolKeyBoardDialog.getBtnKeyDelRight().setPadding(ConfigUtil.convertDpToPixel(getContext(), width / 18), 0, 0, 0);
    }

    /**
     * Immediate form of the registerShowKeyBoard tap handler, with the same 80 or 720 placement
     * rule and no "OFF" tag check.
     */
    public void showKeyboard(EditText editText, int marginLeft, int marginRight, int width, int height) {
        if (customizeKeyBoard != null && customizeKeyBoard.isShowing()) customizeKeyBoard.dismiss();
        if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) numberSymbolKeyBoardDialog.dismiss();
        int[] location = new int[2];
        editText.getLocationInWindow(location);
        customizeKeyBoard = new CustomizeKeyBoard(getContext(),
                marginLeft,
                location[1] > height + 70 ? 80 : 720,
                width,
                height,
                false);
        customizeKeyBoard.registerView(editText);
        customizeKeyBoard.showKeyBoard();
    }

    /**
     * True only while the fragment has a context, i.e. is attached.
     */
    public boolean isSafe() {
        return getContext() != null;
    }

    protected void displayHibernationScreen() {
        WindowPresenter mPresentationDisplay = WindowPresenter.getInstance(getContext());
        // Only with a second display: creates the hibernation screen when none exists, or shows it
        // again when it is showing in its isAdvPos mode.
        if (mPresentationDisplay.getCountDisplay() > 1) {
            if (mPresentationDisplay.getHibernationPresenter() == null) {
                mPresentationDisplay.displayHibernationScreen(false);
            } else if (mPresentationDisplay.isHibernationShowing() && mPresentationDisplay.getHibernationPresenter().isAdvPos) {
                mPresentationDisplay.displayHibernationScreen(false);
            }
        }
    }

    /**
     * Closes only the numeric keyboard; a full keyboard stays open.
     */
    public void hideNumberKeyboard() {
        if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) numberSymbolKeyBoardDialog.dismiss();
    }

    long countExistService(Service service, List<BillDetail> billDetails) {
        // Counts lines with the same service id, then hands off to the name check below. For
        // service "Nail" with lines "Nail" and "Nail 2", the count is 2, "Nail 2" raises it to 3,
        // no "Nail 3" exists, so 3 is returned.
        long countExist = 0;
        for (BillDetail billDetail : billDetails) {
            if (service.getId().equals(billDetail.getServiceId())) {
                countExist++;
            }
        }
        return countExistRecursive(service, countExist, billDetails);
    }

    /**
     * Each time a line of this service is named with the name, a space and the current count, the
     * count is incremented and the whole list is scanned again; it stops at the first count with
     * no matching name.
     */
    long countExistRecursive(Service service, long countExist, List<BillDetail> billDetails) {
        for (BillDetail billDetail : billDetails) {

            if (service.getId().equals(billDetail.getServiceId())
                    && billDetail.getServiceName().equals(service.getName() + " " + countExist)) {
                countExist++;
                return countExistRecursive(service, countExist, billDetails);
            }
        }
        return countExist;
    }

    /**
     * February allows 29 days since there is no year picker; months outside 1 to 12 leave the
     * picker unchanged.
     */
    private void onChangeDayByMonthForBirthdayCalendar(int month, NumberPicker picker_day) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                picker_day.setMinValue(1);
                picker_day.setMaxValue(31);
                break;
            case 2:
                picker_day.setMinValue(1);
                picker_day.setMaxValue(29);
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                picker_day.setMinValue(1);
                picker_day.setMaxValue(30);
                break;

        }
    }

    public void showBirthdayDatePickerDialog(EditText editText) {
        View mInflaterView = LayoutInflater.from(getContext()).inflate(R.layout.cust_present_number_date_picker_dialog, null);
        final NumberPicker picker_day = mInflaterView.findViewById(R.id.picker_day);
        final NumberPicker picker_month = mInflaterView.findViewById(R.id.picker_month);
        picker_month.setMinValue(1);
        picker_month.setMaxValue(12);
        // Changing the month resets the day range, and NumberPicker lowers a day above the new
        // maximum, so 31 becomes 30 when switching to April.
        picker_month.setOnValueChangedListener((picker, oldVal, newVal) -> onChangeDayByMonthForBirthdayCalendar(newVal, picker_day));
        if (!TextUtils.isEmpty(editText.getText())) {

            Calendar c = Calendar.getInstance();
            // The stored text is MM/dd with no year, so a fixed leap year is appended for parsing,
            // which lets "02/29" parse as a real date.
            c.setTime(DateUtil.formatStringToDate(editText.getText().toString() + "/1996", "MM/dd/yyyy"));
            picker_month.setValue(c.get(Calendar.MONTH) + 1);
            // The day range is set before the day value so a value such as 31 is not clamped by a
            // range left over from another month.
            onChangeDayByMonthForBirthdayCalendar(c.get(Calendar.MONTH) + 1, picker_day);
            picker_day.setValue(c.get(Calendar.DAY_OF_MONTH));
        } else {
            // An empty field starts on January's 1 to 31 range.
            onChangeDayByMonthForBirthdayCalendar(1, picker_day);
        }
        TextView title = new TextView(getContext());
        title.setText("Select Date");
        title.setPadding(20, 20, 20, 20);
        title.setTextColor(Color.WHITE);
        title.setCompoundDrawablePadding(30);
        title.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        title.setTextSize(18f);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_TRADITIONAL);
        dialogBuilder.setCustomTitle(title);
        dialogBuilder.setView(mInflaterView);
        dialogBuilder.setPositiveButton("OK", (dialog, which) -> {
            int day = picker_day.getValue();
            int month = picker_month.getValue();
            // Writes zero-padded MM/dd: month 3 day 7 gives "03/07", month 10 day 12 gives
            // "10/12".
            editText.setText((month > 9 ? "" : "0") + month
                    + "/" + (day < 10 ? "0" : "") + day
            );
        }).setNegativeButton("CANCEL", null);
        final AlertDialog alertDialog1 = dialogBuilder.create();
        alertDialog1.setCanceledOnTouchOutside(false);
        alertDialog1.show();
        Window window = alertDialog1.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    void openCashierDraw() {
        if (getContext() == null) return;
        // Tries to initialize the printer once when it is not connected, then takes its output
        // stream only if the connection check now passes.
        if (!PrinterFactory.checkConnection()) {
            PrinterFactory.initialize(getContext());
        }
        OutputStream printConnection = null;
        if (PrinterFactory.checkConnection()) {
            printConnection = PrinterFactory.getPrinterConnection();
        }
        // Objects.equals tolerates a null commType; the POSLink drawer is used only for serial
        // communication on the PAXE800 station type.
        if (Objects.equals(PrinterFactory.commType, "SERIAL")
                && ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            try {
                POSLinkCashDrawer cashDrawer = POSLinkCashDrawer.getInstance(getContext());
                if (cashDrawer != null) {
                    cashDrawer.open(); //Open Cash-Drawer
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                showMessage("POSLinkCashDrawer IS NOT CONNECTED " + ex.getMessage());
            }
        } else if (printConnection != null) {
            try {
                // Writes the drawer command bytes to the printer stream; with an API adapter set,
                // the stream must be a ByteArrayOutputStream, whose buffered bytes are printed,
                // the drawer is opened through the adapter, and the buffer is reset for the next
                // job.
                printConnection.write(PrinterUtils.turnOnCashierDrawer);
                if(PrinterFactory.apiAdapter!=null){
                    PrinterFactory.apiAdapter.print(((ByteArrayOutputStream)printConnection).toByteArray());
                    PrinterFactory.apiAdapter.openCashDrawer();
                    ((ByteArrayOutputStream)printConnection).reset();
                }
                sync.set(false);
            } catch (IOException e) {
                e.printStackTrace();
                showMessage("CASH DRAWER IS NOT CONNECTED");
            }
        } else {
            showMessage("PRINTER IS NOT CONNECTED");
        }
        // sync is cleared on every path out, including the error messages.
        sync.set(false);
    }

    /**
     * Returns the first order for the same tech whose span overlaps temp's, or null. With an order
     * 10:00 to 10:30, temp at 10:30 passes because both comparisons fail, while temp from 9:45 to
     * 10:15 matches the second branch; temp itself must not be in orders, or it matches itself
     * whenever its end is after its start.
     */
    public static Order checkConflict(Order temp, List<Order> orders) {
        for (Order order : orders) {
            //contain when block (temp.orderDate < order.orderData && order.orderDate < temp.endBlockDate) or
            // contain when start  (order.orderData < temp.orderDate && temp.orderDate < order.endBlockDate)
            if (order.getTech().getId().equals(temp.getTech().getId())) {
                if ((order.getOrderDate().compareTo(temp.getOrderDate()) <= 0 && temp.getOrderDate().compareTo(order.getEndBlockDate()) < 0)) {
                    return order;
                } else if ((temp.getOrderDate().compareTo(order.getOrderDate()) <= 0 && order.getOrderDate().compareTo(temp.getEndBlockDate()) < 0)) {
                    return order;
                }
            }

        }
        return null;
    }

    /**
     * Allow call DatePicker dialog.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        /**
         * setActivity and setEditText must be called before the dialog is shown: onCreateDialog
         * builds on mActivity and onDateSet writes to output.
         */
        private EditText output;
        private Activity mActivity;
        private AbstractFragment fragment;
        /**
         * Defaults to limiting selection to the DateUtil.getEndDate value for the current time;
         * setMaxDate(false) removes the limit.
         */
        private boolean isMaxDate = true;
        /**
         * onStart only acts when this is false, and then it writes the window's own attributes
         * back unchanged.
         */
        private boolean center = false;

        @Override
        public void onDismiss(DialogInterface dialog1) {
            // Closing the picker in any way clears the owning fragment's sync flag, when a
            // fragment was set.
            if (fragment != null) {
                fragment.sync.set(false);
            }
            super.onDismiss(dialog1);
        }

        public void setFragment(AbstractFragment fragment) {
            this.fragment = fragment;
        }

        public void setMaxDate(boolean maxDate) {
            isMaxDate = maxDate;
        }

        public void setActivity(Activity mActivity) {
            this.mActivity = mActivity;
        }

        public void setEditText(EditText output) {
            this.output = output;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Opens on today; Calendar.MONTH is zero-based, matching what DatePickerDialog
            // expects.
            DatePickerDialog dialog = new DatePickerDialog(mActivity, this, year, month, day);
            CalendarView aCalendarView = dialog.getDatePicker().getCalendarView();
            aCalendarView.setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
            aCalendarView.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
            dialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
            if (isMaxDate) {
                dialog.getDatePicker().setMaxDate(DateUtil.getEndDate(c.getTime()).getTime());
            }
            // Reaches into the DatePicker's child views by index, which requires the first child
            // to be a group with at least two children; the second is resized to 800 by 500 px.
            ViewGroup group1 = (ViewGroup) dialog.getDatePicker().getChildAt(0);

            View group2 = group1.getChildAt(0);

            group2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            View calendarAscDesc = group1.getChildAt(1);
            calendarAscDesc.getLayoutParams();
            calendarAscDesc.setLayoutParams(new LinearLayout.LayoutParams(800, 500));
            // The negative button's listener is the dialog itself, since DatePickerDialog
            // implements the click listener.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", dialog);
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();

            Dialog dialog = getDialog();
            if (dialog != null && !center) {
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                dialog.getWindow().setAttributes(params);
            }
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // month is zero-based; output as MM/dd/yyyy
            output.setText((month < 9 ? "0" : "") + (month + 1) + "/" + (day < 10 ? "0" : "") + day + "/" + year);
        }

        public void setCenter(boolean center) {
            this.center = center;
        }
    }

    /**
     * Treats typed digits as an amount in cents shifted in from the right, as on a cash register,
     * and rewrites the field with two decimals on each change.
     */
    public static class ReverseTextWatcher implements TextWatcher {

        private EditText mEdtText;

        public ReverseTextWatcher(EditText editText) {
            mEdtText = editText;
        }

        public void afterTextChanged(Editable paramEditable) {
            // Detached while it rewrites the field so its own setText does not call back into it;
            // it is reattached at the end on every path.
            mEdtText.removeTextChangedListener(this);

            if (paramEditable.toString().length() > 0) {
                // A trailing "." is removed again, so typing a point leaves the amount unchanged.
                if (paramEditable.toString().substring(paramEditable.toString().length() - 1).equals(".")) {
                    mEdtText.setText(mEdtText.getText().toString().substring(0, paramEditable.toString().length() - 1));
                    mEdtText.setSelection(mEdtText.getText().toString().length());
                } else {

                    // No point means whole cents: "5" becomes 5 and shows as 0.05.
                    long longval = Math.round(NumberUtil.parseDouble(paramEditable.toString()));

                    if (paramEditable.toString().contains(".")) {
                        // Scaling by the number of fraction digits turns the text into cents:
                        // typing "4" after "1.23" gives "1.234", 1234 cents, shown as 12.34;
                        // deleting from "1.23" gives "1.2", 12 cents, shown as 0.12.
                        String[] splitString = paramEditable.toString().split("\\.");

                        if (splitString[1].length() == 1) {
                            longval = Math.round(NumberUtil.parseDouble(paramEditable.toString()) * 10);
                        }
                        if (splitString[1].length() == 2) {
                            longval = Math.round(NumberUtil.parseDouble(paramEditable.toString()) * 100);
                        }
                        if (splitString[1].length() == 3) {
                            longval = Math.round(NumberUtil.parseDouble(paramEditable.toString()) * 1000);
                        }
                    }

                    // Cents are turned back into a decimal and formatted with FormatUtils.df2,
                    // with the cursor at the end.
                    double type = (double) longval / 100;
                    mEdtText.setText(FormatUtils.df2.format(type));
                    mEdtText.setSelection(mEdtText.getText().toString().length());
                }
            }
            mEdtText.addTextChangedListener(this);
        }

        public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {

        }

        public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {

        }
    }

}
