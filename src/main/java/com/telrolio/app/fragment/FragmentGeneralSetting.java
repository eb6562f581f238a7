/*
 * Shows the general settings screen. A menu of buttons swaps one settings layout into contentPane,
 * pairs it with a matching Setting* object held in settingInstance, and shows that page's HTML
 * help in guidePane. Most menu buttons are gated by a screen code. When the gate applies, a
 * numeric passcode prompt accepts MASTER_PASS, the promotion discount passcode, or the passcode of
 * an assigned, activated staff member, and records the unlock in isPassedByMaster or
 * listPassedScreenCode. The shared Save, Cancel and Default buttons ask for confirmation and then
 * call saved, cancelled or defaultSetting on whichever page object is current. The inherited sync
 * flag is raised while a page switch or confirm dialog is in progress, and it makes other taps do
 * nothing; onStart opens the membership page each time the fragment starts.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.fragment.setting.SettingAnnouncement;
import com.telrolio.app.fragment.setting.SettingAppointment;
import com.telrolio.app.fragment.setting.SettingClockInTurnTracker;
import com.telrolio.app.fragment.setting.SettingCommission;
import com.telrolio.app.fragment.setting.SettingCustDisplay;
import com.telrolio.app.fragment.setting.SettingCustReceipt;
import com.telrolio.app.fragment.setting.SettingCycleEndProcess;
import com.telrolio.app.fragment.setting.SettingDayEndProcess;
import com.telrolio.app.fragment.setting.SettingGiftCard;
import com.telrolio.app.fragment.setting.SettingGuestList;
import com.telrolio.app.fragment.setting.SettingInterface;
import com.telrolio.app.fragment.setting.SettingMISC;
import com.telrolio.app.fragment.setting.SettingMembership;
import com.telrolio.app.fragment.setting.SettingOtherDeductions;
import com.telrolio.app.fragment.setting.SettingPMTIntegration;
import com.telrolio.app.fragment.setting.SettingProfile;
import com.telrolio.app.fragment.setting.SettingPromotion;
import com.telrolio.app.fragment.setting.SettingRegister;
import com.telrolio.app.fragment.setting.SettingSecurity;
import com.telrolio.app.fragment.setting.SettingSecurityAndPermission;
import com.telrolio.app.fragment.setting.SettingSurvey;
import com.telrolio.app.fragment.setting.SettingTablet;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on members from its superclass chain that it does not declare: mDatabase for settings,
 * roles, station and staff data; the sync flag; and the helpers showDialog, showConfirmDialog,
 * setButtonEffect, hideSoftKeyboard and backMainScreen. Every view field below is filled in
 * onCreateView. The click handlers, onStart and setColorSelectedButton all assume that method has
 * already run.
 */
public class FragmentGeneralSetting extends AbstractFragment {
  /**
   * Holds the active settings page. loadContentPane empties it before inflating a new layout, so
   * it holds one page at a time. Other code reaches it through getContentPane.
   */
  private LinearLayout contentPane;
  /**
   * Header label that is rewritten on each page switch from a string resource, except on the
   * security-and-permission page, which uses literal text. It also serves as the reference view
   * passed to hideSoftKeyboard when empty space is tapped.
   */
  private TextView title;
  /**
   * Menu buttons. setColorSelectedButton repaints every one of them on each switch, so any button
   * added to this group must also be assigned in onCreateView before a click or onStart can reach
   * that method.
   */
  private Button btnGuestList;
  private Button btnClockInTurnTracker;
  private Button btnGiftCard;
  private Button btnCustReceipt;
  private Button btnAppt;
  private Button btnAnnoucement;
  private Button btnPromotion;
  private Button btnCustDisplay;
  private Button btnCommission;
  private Button btnDayEndProcess;
  /**
   * Opens the cycle-end page. Its handler loads the cycle-end layout and SettingCycleEndProcess
   * but takes its guide text from the getWeekEndProcess field of the user-guide settings.
   */
  private Button btnWeekEndProcess;
  private Button btnMembership;
  private Button btnProfile;
  private Button btnOtherDeductions;
  private Button btnMISC;
  /**
   * A listener is attached only when the station's gateway type is PAX; otherwise the button is
   * hidden. setColorSelectedButton still repaints it, so it must exist in the layout either way.
   */
  private Button btnPmtIntegration;
  private Button btnTablet;
  private Button btnRegister;
  private Button btnSurvey;
  private Button btnSecurity;
  private Button btnSecurityAndPermission;
  /**
   * Shows the HTML help for the active page. loadContentPane clears it on every switch, so a page
   * without guide text shows an empty pane rather than the previous page's help.
   */
  private TextView guidePane;

  /**
   * The page object that Save, Cancel and Default act on. It stays null until a page is opened.
   * Every successful switch, including the one from each onStart, replaces it with a new instance,
   * and the previous object is simply dropped.
   */
  public SettingInterface settingInstance = null;
  /**
   * Alias of this fragment, passed to every setting object through setParent. Inside the click
   * lambdas it names the same instance that this would.
   */
  private FragmentGeneralSetting fragmentGeneralSetting = this;

  /**
   * Save button handler. After an offline check, it asks the current page to validate itself. Only
   * on a passing result does it show a confirmation whose OK button calls saved on that page.
   */
  private class SaveSetting implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // While offline, every page except payment integration is refused with a warning. instanceof
      // is false for null, so with no page open and no network the warning still appears. Payment
      // integration is exempt, which matches its menu handler, which has no network check either.
      if (!ConfigUtil.NETWORK_STATUS_ONLINE && !(settingInstance instanceof SettingPMTIntegration)) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      // Three conditions must all hold: a page is open, its validated call returns true, and no
      // other switch or confirm is in progress. Because && stops at the first false term,
      // validated is only called on a non-null settingInstance, and a failed validation produces
      // nothing further from this handler.
      if (settingInstance != null && settingInstance.validated() && !sync.get()) {
        // sync is raised before the confirm dialog appears, so a second tap on Save, or a tap on
        // any menu button, does nothing while the dialog is open.
        sync.set(true);
        Dialog dialog = new Dialog(getContext());
        // OK calls saved on whatever settingInstance holds when OK is pressed, then closes the
        // dialog. The cancel choice only closes the dialog and leaves the page's edits in place.
        showConfirmDialog(dialog, getContext().getString(R.string.confirm), getContext().getString(R.string.gs_notify_setting_save_msg), confirmListener -> {
          settingInstance.saved();
          dialog.dismiss();
        }, cancelListener -> {
          dialog.dismiss();
        });
      }
    }
  }

  /**
   * Cancel button handler. It applies the same offline rule as Save but needs no validation. It
   * shows its confirmation even when no page is open, because the null check is deferred into the
   * OK callback.
   */
  private class CancelSetting implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE && !(settingInstance instanceof SettingPMTIntegration)) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      // Unlike Save, this guard looks only at sync, so the confirm appears whenever no other
      // switch or dialog is in progress.
      if (!sync.get()) {
        sync.set(true);
        Dialog dialog = new Dialog(getContext());
        showConfirmDialog(dialog, getContext().getString(R.string.confirm), getContext().getString(R.string.gs_notify_setting_cancel_msg), confirmListener -> {
          // cancelled runs only when a page exists; with settingInstance null, OK just closes the
          // dialog.
          if (settingInstance != null) settingInstance.cancelled();
          dialog.dismiss();
        }, cancelListener -> {
          dialog.dismiss();
        });
      }
    }
  }

  /**
   * Default button handler. It has no network check, so the reset confirmation can be shown
   * offline; on OK, the current page's defaultSetting runs.
   */
  private class ResetSetting implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (!sync.get()) {
        sync.set(true);
        Dialog dialog = new Dialog(getContext());
        showConfirmDialog(dialog, getContext().getString(R.string.confirm), getContext().getString(R.string.gs_notify_setting_reset_msg), confirmListener -> {
          // Uses the same null guard as Cancel: with no page open, confirming only closes the
          // dialog.
          if (settingInstance != null) settingInstance.defaultSetting();
          dialog.dismiss();
        }, cancelListener -> {
          dialog.dismiss();
        });
      }
    }
  }

  /**
   * Screen codes unlocked by a staff passcode during this fragment's life. checkPassedScreenCode
   * scans this list, so a single S_SETTING_OTHERS entry opens every button gated on that code
   * without another prompt. Nothing in this class removes entries.
   */
  List<String> listPassedScreenCode = new ArrayList<>();
  /**
   * Set to true once MASTER_PASS or the promotion discount passcode is accepted on any prompt.
   * From then on, every gated menu button opens directly, whatever its screen code. Nothing in
   * this class sets it back to false.
   */
  boolean isPassedByMaster = false;

  /**
   * Builds the whole screen. It finds the views, styles the buttons, and attaches a click handler
   * to each menu button plus the Save, Cancel and Default listeners. It returns the root without
   * opening any page; the first page is opened afterwards by onStart.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework adds the returned view to container
    // itself; inflating with true would give the view a parent before the framework tries to
    // attach it.
    View root = inflater.inflate(R.layout.fragment_general_setting, container, false);
    final Button btnBackMainScreen = root.findViewById(R.id.btnMainScreen);
    btnGuestList = root.findViewById(R.id.btnGuestList);
    btnClockInTurnTracker = root.findViewById(R.id.btnClockInTurnTracker);
    btnGiftCard = root.findViewById(R.id.btnGiftCard);
    btnCustReceipt = root.findViewById(R.id.btnCustReceipt);
    btnAppt = root.findViewById(R.id.btnAppt);
    btnAnnoucement = root.findViewById(R.id.btnAnnoucement);
    btnPromotion = root.findViewById(R.id.btnPromotion);
    btnCustDisplay = root.findViewById(R.id.btnCustDisplay);
    btnCommission = root.findViewById(R.id.btnCommission);
    btnDayEndProcess = root.findViewById(R.id.btnDayEndProcess);
    btnWeekEndProcess = root.findViewById(R.id.btnWeekEndProcess);
    btnMembership = root.findViewById(R.id.btnMembership);
    final Button btnDefaultSetting = root.findViewById(R.id.btnDefaultSetting);
    btnProfile = root.findViewById(R.id.btnProfile);
    btnPmtIntegration = root.findViewById(R.id.btnPmtIntegration);
    final Button btnSave = root.findViewById(R.id.btnSave);
    final Button btnCancel = root.findViewById(R.id.btnCancel);
    guidePane = root.findViewById(R.id.guidePane);
    title = root.findViewById(R.id.title);
    //set button effect
    setButtonEffect(btnBackMainScreen, R.color.color_green);
    setButtonEffect(btnGuestList, R.color.color_blue);
    setButtonEffect(btnClockInTurnTracker, R.color.color_blue);
    setButtonEffect(btnGiftCard, R.color.color_blue);
    setButtonEffect(btnCustReceipt, R.color.color_blue);
    setButtonEffect(btnAppt, R.color.color_blue);
    setButtonEffect(btnAnnoucement, R.color.color_blue);
    setButtonEffect(btnPromotion, R.color.color_blue);
    setButtonEffect(btnCustDisplay, R.color.color_blue);
    setButtonEffect(btnCommission, R.color.color_blue);
    setButtonEffect(btnDayEndProcess, R.color.color_blue);
    setButtonEffect(btnWeekEndProcess, R.color.color_blue);
    setButtonEffect(btnMembership, R.color.color_blue);
    setButtonEffect(btnProfile, R.color.color_blue);
    setButtonEffect(btnPmtIntegration, R.color.color_blue);
    setButtonEffect(btnDefaultSetting, R.color.color_dark_grey);
    setButtonEffect(btnSave, R.color.color_green_bold);
    setButtonEffect(btnCancel, R.color.color_red);


    // Looked up after the styling block but before any handler is attached, so the field is set by
    // the time setColorSelectedButton can run.
    btnOtherDeductions = root.findViewById(R.id.btnOtherDeductions);
    setButtonEffect(btnOtherDeductions, R.color.color_blue);

    contentPane = root.findViewById(R.id.contentPane);
    // Tapping empty space in the page area hides the soft keyboard, using title as the reference
    // view.
    contentPane.setOnClickListener(view -> {
      hideSoftKeyboard(title);
    });

    // Return-to-main handler. It treats sync as a lock around its confirm dialog. Unlike the Save,
    // Cancel and Default listeners, it clears the flag in both callbacks, so the screen responds
    // again whichever choice is made.
    btnBackMainScreen.setOnClickListener(v -> {
      if (!sync.get()) {
        sync.set(true);
        Dialog dialog = new Dialog(getContext());
        showConfirmDialog(dialog, getContext().getString(R.string.confirm), getContext().getString(R.string.msg_back_main_screen), confirmListener -> {
          // sync is cleared before backMainScreen runs, so the flag is not left raised when this
          // screen is left.
          sync.set(false);
          dialog.dismiss();
          backMainScreen();
        }, cancelListener -> {
          // Declining keeps the current page and its edits and only releases the lock.
          sync.set(false);
          dialog.dismiss();
        });
      }
    });

    // Guest list handler. Every gated menu handler follows this shape: refuse when offline, open
    // the page directly when the gate allows it, and otherwise build a passcode prompt whose OK
    // button records an unlock and opens the same page. The page-opening steps appear three times
    // per handler (direct, shortcut unlock, staff unlock), so a change to one copy must be made in
    // all three.
    btnGuestList.setOnClickListener(view -> {
      // NETWORK_STATUS_ONLINE is read on every tap, so the same button can be refused now and
      // accepted later once the flag changes. While it is false, the handler shows the warning,
      // leaves sync untouched and does nothing else.
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      // The prompt is skipped in three cases: Utils.checkEnablePermission returns false for
      // S_SETTING_OTHERS, that code is already in listPassedScreenCode, or isPassedByMaster is
      // set. Control reaches the passcode prompt only when the check returns true and neither kind
      // of unlock exists.
      if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")
              || checkPassedScreenCode("S_SETTING_OTHERS")
              || isPassedByMaster) {
        // When another switch or dialog holds sync, the tap does nothing; it is not queued or
        // retried.
        if (!sync.get()) {
          sync.set(true);
          title.setText(getResources().getString(R.string.gs_guest_list));
          // The order matters here. loadContentPane clears guidePane, so guide text must be set
          // after this call. The new layout must also be in contentPane before the setting object
          // receives its parent.
          loadContentPane(R.layout.fragment_general_setting_guest_list);
          // Marks this button as selected and resets every other menu button.
          setColorSelectedButton(btnGuestList);
          // A new SettingGuestList replaces whatever page object was current, so Save, Cancel and
          // Default now act on the guest list page.
          settingInstance = new SettingGuestList();
          settingInstance.setParent(fragmentGeneralSetting);
          // Both the user-guide object and its guest-list field may be null. In either case the
          // help pane keeps the empty text that loadContentPane set.
          if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                  mDatabase.getGeneralSettingModel().getUserGuideSetting().getGuestList() != null) {
            // The stored guide text is parsed as HTML, so markup such as bold or line breaks
            // renders as styled text rather than appearing literally.
            Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getGuestList());
            guidePane.setText(spanned);
          }
          // The switch completes within this click callback on the UI thread, so sync is released
          // as soon as the page is in place.
          sync.set(false);
        }
      } else {
        // Passcode prompt. The layout is inflated without a parent because the AlertDialog
        // supplies the container through setView.
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = promptsView.findViewById(R.id.textView1);
        textView1.setText("Enter Passcode:");
        // Read once when the prompt is built, so a change to the discount passcode while the
        // prompt is open is not seen. If the value is null, equalsIgnoreCase returns false for it,
        // and only MASTER_PASS or a staff passcode can pass.
        String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        editTextDialogUserInput.setHint("");
        editTextDialogUserInput.setTextSize(30);
        editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Number class with the password variation: the keyboard offers digits, and the typed
        // characters are masked.
        editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        // Input stops at five characters, so the comparisons below only ever see strings of zero
        // to five characters.
        editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        // setCancelable(false) blocks the back key and outside taps, so the prompt closes only
        // through its buttons. The positive listener given here is an empty placeholder; the real
        // one is attached after show, so that a wrong passcode does not close the dialog.
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                          // Cancel hides the keyboard, closes the prompt and releases sync. The
                          // current page and all unlock records stay as they were.
                          hideSoftKeyboard(editTextDialogUserInput);
                          dialog.cancel();
                          sync.set(false);
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // The field was just inflated, so the always-hidden keyboard mode is applied only if the
        // layout itself put text in it. With an empty field, the window keeps its default keyboard
        // behavior.
        if (editTextDialogUserInput.getText().length() > 0)
          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // show must come before getButton, because AlertDialog creates its buttons when the dialog
        // is first shown and getButton returns null before then.
        alertDialog.show();
        // Replacing the button's own listener removes AlertDialog's automatic dismiss on click.
        // The prompt therefore stays open and shows an error after a wrong passcode, and closes
        // only through the explicit dismiss calls on success.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
          boolean check = false;
          String textPassword = editTextDialogUserInput.getText().toString();
          // Two shortcut passcodes: MASTER_PASS, compared exactly, and the promotion discount
          // passcode, compared ignoring case. Either one skips the staff lookup.
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            check = true;
          } else {
            // Staff lookup. Every PermissionAccess entry that Utils lists for S_SETTING_OTHERS is
            // tried in turn, and the first match ends the loop. An empty list leaves check false,
            // so only a shortcut passcode can pass.
            for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")) {
              // An entry matches only if it is assigned, its techId resolves to an activated staff
              // member, that staff member has a passcode, and the passcode equals the input
              // ignoring case. The && chain stops at the first failing test, so no method is
              // called on a null staff member or a null passcode.
              if (permissionAccess.getAssign() &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                check = true;
                break;
              }
            }
          }
          // A failed check leaves the prompt open with an error message. A passing one hides the
          // keyboard, records the unlock and opens the page.
          if (check) {
            hideSoftKeyboard(editTextDialogUserInput);
            // The shortcut test is repeated to tell which kind of passcode passed: a shortcut
            // unlocks every gated screen, while a staff passcode unlocks only this screen code.
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              // From here on, every gated menu button, including those with other screen codes,
              // opens without a prompt for the rest of this fragment's life.
              isPassedByMaster = true;
              // The prompt itself does not hold sync, so the flag is normally false here. If
              // another action raised it meanwhile, the unlock is still recorded and the dialog
              // still closes, but the page does not open.
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_guest_list));
                loadContentPane(R.layout.fragment_general_setting_guest_list);
                setColorSelectedButton(btnGuestList);
                settingInstance = new SettingGuestList();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getGuestList() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getGuestList());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              // Closes the prompt whether or not the page was opened.
              alertDialog.dismiss();
            } else {
              // Example: a staff passcode accepted here stores S_SETTING_OTHERS. A later tap on
              // Tablet finds that code through checkPassedScreenCode and opens at once, while
              // Appointment, gated on S_SETTING_APPT, still prompts.
              listPassedScreenCode.add("S_SETTING_OTHERS");
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_guest_list));
                loadContentPane(R.layout.fragment_general_setting_guest_list);
                setColorSelectedButton(btnGuestList);
                settingInstance = new SettingGuestList();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getGuestList() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getGuestList());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            }
          } else {
            // Wrong passcode. The message appears under the field and the typed digits are kept,
            // so the user can correct them and press OK again.
            textViewErrorMessage.setText("Incorrect passcode");
          }
          // Runs after every OK press, matched or not, so the OK button never leaves sync raised.
          sync.set(false);
        });
      }
    });

    // Clock-in and turn tracker handler, gated on S_SETTING_CLOCKINTURN, a code no other button
    // uses. An S_SETTING_OTHERS unlock from another button does not open this page, but a shortcut
    // unlock does.
    btnClockInTurnTracker.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      // Once S_SETTING_CLOCKINTURN is in listPassedScreenCode from an earlier prompt on this
      // button, later taps come straight to the page-opening branch.
      if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_CLOCKINTURN")
              || checkPassedScreenCode("S_SETTING_CLOCKINTURN")
              || isPassedByMaster) {
        if (!sync.get()) {
          sync.set(true);
          title.setText(getResources().getString(R.string.gs_clock_in_turn_tracker));
          loadContentPane(R.layout.fragment_general_setting_clock_in_turn_tracker);
          setColorSelectedButton(btnClockInTurnTracker);
          // SettingClockInTurnTracker becomes the page object that Save, Cancel and Default act
          // on.
          settingInstance = new SettingClockInTurnTracker();
          settingInstance.setParent(fragmentGeneralSetting);
          // Guide text comes from the clock-in-turn-tracker field of the user-guide settings; when
          // it is missing, the help pane stays blank.
          if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                  mDatabase.getGeneralSettingModel().getUserGuideSetting().getClockInTurnTracker() != null) {
            Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getClockInTurnTracker());
            guidePane.setText(spanned);
          }
          sync.set(false);
        }
      } else {
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        // The dialog title and label below are literal text rather than resources, so they do not
        // follow the device language.
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = promptsView.findViewById(R.id.textView1);
        textView1.setText("Enter Passcode:");
        // Each prompt reads the discount passcode afresh when it is built, so the next prompt sees
        // a value changed on the promotion page.
        String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        editTextDialogUserInput.setHint("");
        // setTextSize(float) takes scaled pixels, so the digits grow with the user's font-size
        // preference.
        editTextDialogUserInput.setTextSize(30);
        editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        // Adds ten pixels of top padding to separate the error text from the input field.
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                          hideSoftKeyboard(editTextDialogUserInput);
                          dialog.cancel();
                          sync.set(false);
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (editTextDialogUserInput.getText().length() > 0)
          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
          boolean check = false;
          String textPassword = editTextDialogUserInput.getText().toString();
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            check = true;
          } else {
            // Only staff entries for S_SETTING_CLOCKINTURN are consulted, so a staff member
            // assigned only to S_SETTING_OTHERS cannot open this page with their passcode.
            for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_CLOCKINTURN")) {
              if (permissionAccess.getAssign() &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                check = true;
                break;
              }
            }
          }
          if (check) {
            hideSoftKeyboard(editTextDialogUserInput);
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              // A shortcut passcode accepted here also unlocks every S_SETTING_OTHERS page, the
              // appointment page and the promotion page.
              isPassedByMaster = true;
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_clock_in_turn_tracker));
                loadContentPane(R.layout.fragment_general_setting_clock_in_turn_tracker);
                setColorSelectedButton(btnClockInTurnTracker);
                settingInstance = new SettingClockInTurnTracker();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getClockInTurnTracker() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getClockInTurnTracker());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            } else {
              // Records S_SETTING_CLOCKINTURN, which only this button checks, so other buttons
              // keep prompting as before.
              listPassedScreenCode.add("S_SETTING_CLOCKINTURN");
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_clock_in_turn_tracker));
                loadContentPane(R.layout.fragment_general_setting_clock_in_turn_tracker);
                setColorSelectedButton(btnClockInTurnTracker);
                settingInstance = new SettingClockInTurnTracker();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getClockInTurnTracker() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getClockInTurnTracker());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            }
          } else {
            textViewErrorMessage.setText("Incorrect passcode");
          }
          sync.set(false);
        });
      }
    });

    // Gift card handler, gated on S_SETTING_OTHERS like the guest list page. A staff unlock on
    // either button opens the other without a prompt.
    btnGiftCard.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      // Trace: after a staff passcode is accepted on Guest List, listPassedScreenCode holds
      // S_SETTING_OTHERS. This condition is then true through its middle term, and the branch
      // below opens the page directly.
      if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")
              || checkPassedScreenCode("S_SETTING_OTHERS")
              || isPassedByMaster) {

        if (!sync.get()) {
          sync.set(true);
          title.setText(getResources().getString(R.string.gs_gift_card));
          loadContentPane(R.layout.fragment_general_setting_gift_card);
          setColorSelectedButton(btnGiftCard);
          // SettingGiftCard becomes the current page object.
          settingInstance = new SettingGiftCard();
          settingInstance.setParent(fragmentGeneralSetting);
          // Guide text is the gift-card field; when it is absent, the help pane stays blank.
          if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                  mDatabase.getGeneralSettingModel().getUserGuideSetting().getGiftCard() != null) {
            Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getGiftCard());
            guidePane.setText(spanned);
          }
          sync.set(false);
        }
      } else {
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = promptsView.findViewById(R.id.textView1);
        textView1.setText("Enter Passcode:");
        String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        // setHint("") removes any hint the shared input layout may define, leaving the field empty
        // until the user types.
        editTextDialogUserInput.setHint("");
        editTextDialogUserInput.setTextSize(30);
        editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                          hideSoftKeyboard(editTextDialogUserInput);
                          dialog.cancel();
                          sync.set(false);
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (editTextDialogUserInput.getText().length() > 0)
          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
          boolean check = false;
          String textPassword = editTextDialogUserInput.getText().toString();
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            check = true;
          } else {
            // The staff list is fetched each time OK is pressed, not when the prompt is built, so
            // it reflects the permission data at the moment of the press.
            for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")) {
              if (permissionAccess.getAssign() &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                check = true;
                break;
              }
            }
          }
          if (check) {
            hideSoftKeyboard(editTextDialogUserInput);
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              // After this, isPassedByMaster short-circuits the gate of this button and of every
              // other gated button.
              isPassedByMaster = true;
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_gift_card));
                loadContentPane(R.layout.fragment_general_setting_gift_card);
                setColorSelectedButton(btnGiftCard);
                settingInstance = new SettingGiftCard();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getGiftCard() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getGiftCard());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            } else {
              // The staff branch stores the shared code rather than a per-button value, so it
              // covers every page gated on S_SETTING_OTHERS.
              listPassedScreenCode.add("S_SETTING_OTHERS");
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_gift_card));
                loadContentPane(R.layout.fragment_general_setting_gift_card);
                setColorSelectedButton(btnGiftCard);
                settingInstance = new SettingGiftCard();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getGiftCard() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getGiftCard());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            }
          } else {
            textViewErrorMessage.setText("Incorrect passcode");
          }
          sync.set(false);
        });
      }
    });

    // Customer receipt handler, with the same offline refusal and S_SETTING_OTHERS gate as the
    // other shared-code pages.
    btnCustReceipt.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")
              || checkPassedScreenCode("S_SETTING_OTHERS")
              || isPassedByMaster) {

        if (!sync.get()) {
          sync.set(true);
          title.setText(getResources().getString(R.string.gs_customer_receipt));
          loadContentPane(R.layout.fragment_general_setting_cust_receipt);
          setColorSelectedButton(btnCustReceipt);
          // SettingCustReceipt takes over as the page object for Save, Cancel and Default.
          settingInstance = new SettingCustReceipt();
          settingInstance.setParent(fragmentGeneralSetting);
          // Guide text comes from the customer-receipt field of the user-guide settings.
          if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                  mDatabase.getGeneralSettingModel().getUserGuideSetting().getCustomerReceipt() != null) {
            Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getCustomerReceipt());
            guidePane.setText(spanned);
          }
          sync.set(false);
        }
      } else {
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = promptsView.findViewById(R.id.textView1);
        textView1.setText("Enter Passcode:");
        String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        editTextDialogUserInput.setHint("");
        editTextDialogUserInput.setTextSize(30);
        editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                          hideSoftKeyboard(editTextDialogUserInput);
                          dialog.cancel();
                          sync.set(false);
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (editTextDialogUserInput.getText().length() > 0)
          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
          boolean check = false;
          String textPassword = editTextDialogUserInput.getText().toString();
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            check = true;
          } else {
            for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")) {
              if (permissionAccess.getAssign() &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                check = true;
                break;
              }
            }
          }
          if (check) {
            hideSoftKeyboard(editTextDialogUserInput);
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              // A shortcut passcode marks the whole fragment as unlocked and then opens the
              // receipt page.
              isPassedByMaster = true;
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_customer_receipt));
                loadContentPane(R.layout.fragment_general_setting_cust_receipt);
                setColorSelectedButton(btnCustReceipt);
                settingInstance = new SettingCustReceipt();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getCustomerReceipt() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getCustomerReceipt());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            } else {
              listPassedScreenCode.add("S_SETTING_OTHERS");
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_customer_receipt));
                loadContentPane(R.layout.fragment_general_setting_cust_receipt);
                setColorSelectedButton(btnCustReceipt);
                settingInstance = new SettingCustReceipt();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getCustomerReceipt() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getCustomerReceipt());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            }
          } else {
            textViewErrorMessage.setText("Incorrect passcode");
          }
          sync.set(false);
        });
      }
    });

    // Appointment handler, gated on its own code, S_SETTING_APPT. A staff passcode works here only
    // if that staff member is assigned to this code.
    btnAppt.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      // Opens directly when the check is off for S_SETTING_APPT, when this button unlocked that
      // code earlier, or after any shortcut passcode.
      if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_APPT")
              || checkPassedScreenCode("S_SETTING_APPT")
              || isPassedByMaster) {
        if (!sync.get()) {
          sync.set(true);
          title.setText(getResources().getString(R.string.gs_appointment));
          loadContentPane(R.layout.fragment_general_setting_appointment);
          setColorSelectedButton(btnAppt);
          // SettingAppointment replaces the current page object.
          settingInstance = new SettingAppointment();
          settingInstance.setParent(fragmentGeneralSetting);
          // Guide text comes from the appointment field of the user-guide settings.
          if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                  mDatabase.getGeneralSettingModel().getUserGuideSetting().getAppointment() != null) {
            Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getAppointment());
            guidePane.setText(spanned);
          }
          sync.set(false);
        }
      }  else {
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = promptsView.findViewById(R.id.textView1);
        textView1.setText("Enter Passcode:");
        String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        editTextDialogUserInput.setHint("");
        editTextDialogUserInput.setTextSize(30);
        editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                          hideSoftKeyboard(editTextDialogUserInput);
                          dialog.cancel();
                          sync.set(false);
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (editTextDialogUserInput.getText().length() > 0)
          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
          boolean check = false;
          String textPassword = editTextDialogUserInput.getText().toString();
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            check = true;
          } else {
            // The staff lookup is limited to S_SETTING_APPT entries.
            for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_APPT")) {
              if (permissionAccess.getAssign() &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                check = true;
                break;
              }
            }
          }
          if (check) {
            hideSoftKeyboard(editTextDialogUserInput);
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              isPassedByMaster = true;
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_appointment));
                loadContentPane(R.layout.fragment_general_setting_appointment);
                setColorSelectedButton(btnAppt);
                settingInstance = new SettingAppointment();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getAppointment() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getAppointment());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            } else {
              // Stores S_SETTING_APPT; pages gated on S_SETTING_OTHERS stay locked unless unlocked
              // separately.
              listPassedScreenCode.add("S_SETTING_APPT");
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_appointment));
                loadContentPane(R.layout.fragment_general_setting_appointment);
                setColorSelectedButton(btnAppt);
                settingInstance = new SettingAppointment();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getAppointment() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getAppointment());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            }
          } else {
            textViewErrorMessage.setText("Incorrect passcode");
          }
          sync.set(false);
        });
      }
    });

    // Announcement handler on the shared S_SETTING_OTHERS code.
    btnAnnoucement.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")
              || checkPassedScreenCode("S_SETTING_OTHERS")
              || isPassedByMaster) {

        if (!sync.get()) {
          sync.set(true);
          title.setText(getResources().getString(R.string.gs_announcement));
          loadContentPane(R.layout.fragment_general_setting_annoucement);
          setColorSelectedButton(btnAnnoucement);
          // SettingAnnouncement becomes current; its guide text comes from the announcement field.
          settingInstance = new SettingAnnouncement();
          settingInstance.setParent(fragmentGeneralSetting);
          if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                  mDatabase.getGeneralSettingModel().getUserGuideSetting().getAnnouncement() != null) {
            Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getAnnouncement());
            guidePane.setText(spanned);
          }
          sync.set(false);
        }
      } else {
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = promptsView.findViewById(R.id.textView1);
        textView1.setText("Enter Passcode:");
        String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        editTextDialogUserInput.setHint("");
        editTextDialogUserInput.setTextSize(30);
        editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                          hideSoftKeyboard(editTextDialogUserInput);
                          dialog.cancel();
                          sync.set(false);
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (editTextDialogUserInput.getText().length() > 0)
          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
          boolean check = false;
          String textPassword = editTextDialogUserInput.getText().toString();
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            check = true;
          } else {
            for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")) {
              if (permissionAccess.getAssign() &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                check = true;
                break;
              }
            }
          }
          if (check) {
            hideSoftKeyboard(editTextDialogUserInput);
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              isPassedByMaster = true;
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_announcement));
                loadContentPane(R.layout.fragment_general_setting_annoucement);
                setColorSelectedButton(btnAnnoucement);
                settingInstance = new SettingAnnouncement();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getAnnouncement() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getAnnouncement());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            } else {
              // A staff unlock here also opens the gift card, receipt, display and other
              // shared-code pages directly.
              listPassedScreenCode.add("S_SETTING_OTHERS");
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_announcement));
                loadContentPane(R.layout.fragment_general_setting_annoucement);
                setColorSelectedButton(btnAnnoucement);
                settingInstance = new SettingAnnouncement();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getAnnouncement() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getAnnouncement());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            }
          } else {
            textViewErrorMessage.setText("Incorrect passcode");
          }
          sync.set(false);
        });
      }
    });

    // Promotion handler. It adds an account-role check between the offline check and the passcode
    // gate.
    btnPromotion.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }

      // When the role list contains STANDARD, an information message is shown and the handler
      // stops before the gate. Even an earlier shortcut unlock does not open this page for such an
      // account.
      if (mDatabase.getRoles().contains("STANDARD")) {
        showDialog(getContext().getString(R.string.information), getContext().getString(R.string.no_premium_package_message));
        return;
      }

      // Gated on S_SETTING_PROMO, which only this button uses.
      if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_PROMO")
              || checkPassedScreenCode("S_SETTING_PROMO")
              || isPassedByMaster) {

        if (!sync.get()) {
          sync.set(true);
          title.setText(getResources().getString(R.string.gs_promotion));
          loadContentPane(R.layout.fragment_general_setting_promotion);
          setColorSelectedButton(btnPromotion);
          // SettingPromotion becomes the page object that Save, Cancel and Default act on.
          settingInstance = new SettingPromotion();
          settingInstance.setParent(fragmentGeneralSetting);
          // Guide text comes from the promotion field of the user-guide settings.
          if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                  mDatabase.getGeneralSettingModel().getUserGuideSetting().getPromotion() != null) {
            Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getPromotion());
            guidePane.setText(spanned);
          }
          sync.set(false);
        }
      } else {
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = promptsView.findViewById(R.id.textView1);
        textView1.setText("Enter Passcode:");
        String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        editTextDialogUserInput.setHint("");
        editTextDialogUserInput.setTextSize(30);
        editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                          hideSoftKeyboard(editTextDialogUserInput);
                          dialog.cancel();
                          sync.set(false);
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (editTextDialogUserInput.getText().length() > 0)
          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
          boolean check = false;
          String textPassword = editTextDialogUserInput.getText().toString();
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            check = true;
          } else {
            // The staff lookup is limited to S_SETTING_PROMO entries.
            for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_PROMO")) {
              if (permissionAccess.getAssign() &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                check = true;
                break;
              }
            }
          }
          if (check) {
            hideSoftKeyboard(editTextDialogUserInput);
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              isPassedByMaster = true;
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_promotion));
                loadContentPane(R.layout.fragment_general_setting_promotion);
                setColorSelectedButton(btnPromotion);
                settingInstance = new SettingPromotion();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getPromotion() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getPromotion());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            } else {
              // Stores S_SETTING_PROMO, so the next tap on this button skips the prompt. The role
              // check still runs first on every tap.
              listPassedScreenCode.add("S_SETTING_PROMO");
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_promotion));
                loadContentPane(R.layout.fragment_general_setting_promotion);
                setColorSelectedButton(btnPromotion);
                settingInstance = new SettingPromotion();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getPromotion() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getPromotion());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            }
          } else {
            textViewErrorMessage.setText("Incorrect passcode");
          }
          sync.set(false);
        });
      }
    });

    // Customer display handler on the shared S_SETTING_OTHERS code.
    btnCustDisplay.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")
              || checkPassedScreenCode("S_SETTING_OTHERS")
              || isPassedByMaster) {

        if (!sync.get()) {
          sync.set(true);
          title.setText(getResources().getString(R.string.gs_customer_display));
          loadContentPane(R.layout.fragment_general_setting_cust_display);
          setColorSelectedButton(btnCustDisplay);
          // SettingCustDisplay becomes current; its guide text comes from the customer-display
          // field.
          settingInstance = new SettingCustDisplay();
          settingInstance.setParent(fragmentGeneralSetting);
          if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                  mDatabase.getGeneralSettingModel().getUserGuideSetting().getCustomerDisplay() != null) {
            Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getCustomerDisplay());
            guidePane.setText(spanned);
          }
          sync.set(false);
        }
      } else {
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = promptsView.findViewById(R.id.textView1);
        textView1.setText("Enter Passcode:");
        String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        editTextDialogUserInput.setHint("");
        editTextDialogUserInput.setTextSize(30);
        editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                          hideSoftKeyboard(editTextDialogUserInput);
                          dialog.cancel();
                          sync.set(false);
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (editTextDialogUserInput.getText().length() > 0)
          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
          boolean check = false;
          String textPassword = editTextDialogUserInput.getText().toString();
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            check = true;
          } else {
            for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")) {
              if (permissionAccess.getAssign() &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                check = true;
                break;
              }
            }
          }
          if (check) {
            hideSoftKeyboard(editTextDialogUserInput);
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              isPassedByMaster = true;
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_customer_display));
                loadContentPane(R.layout.fragment_general_setting_cust_display);
                setColorSelectedButton(btnCustDisplay);
                settingInstance = new SettingCustDisplay();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getCustomerDisplay() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getCustomerDisplay());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            } else {
              // Storing the shared code here also lets Commission, Profile and the other
              // shared-code pages open without a prompt.
              listPassedScreenCode.add("S_SETTING_OTHERS");
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_customer_display));
                loadContentPane(R.layout.fragment_general_setting_cust_display);
                setColorSelectedButton(btnCustDisplay);
                settingInstance = new SettingCustDisplay();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getCustomerDisplay() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getCustomerDisplay());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            }
          } else {
            textViewErrorMessage.setText("Incorrect passcode");
          }
          sync.set(false);
        });
      }
    });

    // Commission handler on the shared S_SETTING_OTHERS code.
    btnCommission.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")
              || checkPassedScreenCode("S_SETTING_OTHERS")
              || isPassedByMaster) {
        if (!sync.get()) {
          sync.set(true);
          title.setText(getResources().getString(R.string.gs_commission));
          loadContentPane(R.layout.fragment_general_setting_commission);
          setColorSelectedButton(btnCommission);
          // SettingCommission becomes the current page object.
          settingInstance = new SettingCommission();
          settingInstance.setParent(fragmentGeneralSetting);
          // Guide text comes from the commission field of the user-guide settings.
          if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                  mDatabase.getGeneralSettingModel().getUserGuideSetting().getCommission() != null) {
            Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getCommission());
            guidePane.setText(spanned);
          }
          sync.set(false);
        }
      } else {
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = promptsView.findViewById(R.id.textView1);
        textView1.setText("Enter Passcode:");
        String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        editTextDialogUserInput.setHint("");
        editTextDialogUserInput.setTextSize(30);
        editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                          hideSoftKeyboard(editTextDialogUserInput);
                          dialog.cancel();
                          sync.set(false);
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (editTextDialogUserInput.getText().length() > 0)
          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
          boolean check = false;
          String textPassword = editTextDialogUserInput.getText().toString();
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            check = true;
          } else {
            for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")) {
              if (permissionAccess.getAssign() &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                check = true;
                break;
              }
            }
          }
          if (check) {
            hideSoftKeyboard(editTextDialogUserInput);
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              isPassedByMaster = true;
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_commission));
                loadContentPane(R.layout.fragment_general_setting_commission);
                setColorSelectedButton(btnCommission);
                settingInstance = new SettingCommission();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getCommission() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getCommission());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            } else {
              listPassedScreenCode.add("S_SETTING_OTHERS");
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_commission));
                loadContentPane(R.layout.fragment_general_setting_commission);
                setColorSelectedButton(btnCommission);
                settingInstance = new SettingCommission();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getCommission() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getCommission());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            }
          } else {
            textViewErrorMessage.setText("Incorrect passcode");
          }
          sync.set(false);
        });
      }
    });

    // Day-end process handler on the shared S_SETTING_OTHERS code.
    btnDayEndProcess.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")
              || checkPassedScreenCode("S_SETTING_OTHERS")
              || isPassedByMaster) {

        if (!sync.get()) {
          sync.set(true);
          title.setText(getResources().getString(R.string.gs_day_end_process));
          loadContentPane(R.layout.fragment_general_setting_day_end_process);
          setColorSelectedButton(btnDayEndProcess);
          // SettingDayEndProcess becomes current; its guide text comes from the day-end-process
          // field.
          settingInstance = new SettingDayEndProcess();
          settingInstance.setParent(fragmentGeneralSetting);
          if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                  mDatabase.getGeneralSettingModel().getUserGuideSetting().getDayEndProcess() != null) {
            Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getDayEndProcess());
            guidePane.setText(spanned);
          }
          sync.set(false);
        }
      } else {
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = promptsView.findViewById(R.id.textView1);
        textView1.setText("Enter Passcode:");
        String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        editTextDialogUserInput.setHint("");
        editTextDialogUserInput.setTextSize(30);
        editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                          hideSoftKeyboard(editTextDialogUserInput);
                          dialog.cancel();
                          sync.set(false);
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (editTextDialogUserInput.getText().length() > 0)
          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
          boolean check = false;
          String textPassword = editTextDialogUserInput.getText().toString();
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            check = true;
          } else {
            for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")) {
              if (permissionAccess.getAssign() &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                check = true;
                break;
              }
            }
          }
          if (check) {
            hideSoftKeyboard(editTextDialogUserInput);
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              isPassedByMaster = true;
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_day_end_process));
                loadContentPane(R.layout.fragment_general_setting_day_end_process);
                setColorSelectedButton(btnDayEndProcess);
                settingInstance = new SettingDayEndProcess();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getDayEndProcess() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getDayEndProcess());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            } else {
              listPassedScreenCode.add("S_SETTING_OTHERS");
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_day_end_process));
                loadContentPane(R.layout.fragment_general_setting_day_end_process);
                setColorSelectedButton(btnDayEndProcess);
                settingInstance = new SettingDayEndProcess();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getDayEndProcess() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getDayEndProcess());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            }
          } else {
            textViewErrorMessage.setText("Incorrect passcode");
          }
          sync.set(false);
        });
      }
    });

    // Cycle-end handler on the shared S_SETTING_OTHERS code. The button field, guide field and
    // title resource use different names for the same page.
    btnWeekEndProcess.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")
              || checkPassedScreenCode("S_SETTING_OTHERS")
              || isPassedByMaster) {
        if (!sync.get()) {
          sync.set(true);
          title.setText(getResources().getString(R.string.gs_cycle_end_process));
          loadContentPane(R.layout.fragment_general_setting_cycle_end_process);
          setColorSelectedButton(btnWeekEndProcess);
          // SettingCycleEndProcess becomes current; its guide text is read from getWeekEndProcess.
          settingInstance = new SettingCycleEndProcess();
          settingInstance.setParent(fragmentGeneralSetting);
          if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                  mDatabase.getGeneralSettingModel().getUserGuideSetting().getWeekEndProcess() != null) {
            Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getWeekEndProcess());
            guidePane.setText(spanned);
          }
          sync.set(false);
        }
      } else {
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = promptsView.findViewById(R.id.textView1);
        textView1.setText("Enter Passcode:");
        String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        editTextDialogUserInput.setHint("");
        editTextDialogUserInput.setTextSize(30);
        editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                          hideSoftKeyboard(editTextDialogUserInput);
                          dialog.cancel();
                          sync.set(false);
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (editTextDialogUserInput.getText().length() > 0)
          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
          boolean check = false;
          String textPassword = editTextDialogUserInput.getText().toString();
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            check = true;
          } else {
            for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")) {
              if (permissionAccess.getAssign() &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                check = true;
                break;
              }
            }
          }
          if (check) {
            hideSoftKeyboard(editTextDialogUserInput);
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              isPassedByMaster = true;
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_cycle_end_process));
                loadContentPane(R.layout.fragment_general_setting_cycle_end_process);
                setColorSelectedButton(btnWeekEndProcess);
                settingInstance = new SettingCycleEndProcess();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getWeekEndProcess() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getWeekEndProcess());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            } else {
              listPassedScreenCode.add("S_SETTING_OTHERS");
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_cycle_end_process));
                loadContentPane(R.layout.fragment_general_setting_cycle_end_process);
                setColorSelectedButton(btnWeekEndProcess);
                settingInstance = new SettingCycleEndProcess();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getWeekEndProcess() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getWeekEndProcess());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            }
          } else {
            textViewErrorMessage.setText("Incorrect passcode");
          }
          sync.set(false);
        });
      }
    });

    // Delegates to clickToBtnMembership, so onStart can open the same page through the same path,
    // including the offline check and passcode prompt.
    btnMembership.setOnClickListener(view -> {
      clickToBtnMembership();
    });

    // Profile handler on the shared S_SETTING_OTHERS code.
    btnProfile.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")
              || checkPassedScreenCode("S_SETTING_OTHERS")
              || isPassedByMaster) {
        if (!sync.get()) {
          sync.set(true);
          title.setText(getResources().getString(R.string.gs_profile));
          loadContentPane(R.layout.fragment_general_setting_profile);
          setColorSelectedButton(btnProfile);
          // SettingProfile becomes current; its guide text comes from the profile field.
          settingInstance = new SettingProfile();
          settingInstance.setParent(fragmentGeneralSetting);
          if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                  mDatabase.getGeneralSettingModel().getUserGuideSetting().getProfile() != null) {
            Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getProfile());
            guidePane.setText(spanned);
          }
          sync.set(false);
        }
      } else {
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = promptsView.findViewById(R.id.textView1);
        textView1.setText("Enter Passcode:");
        String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        editTextDialogUserInput.setHint("");
        editTextDialogUserInput.setTextSize(30);
        editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                          hideSoftKeyboard(editTextDialogUserInput);
                          dialog.cancel();
                          sync.set(false);
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (editTextDialogUserInput.getText().length() > 0)
          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
          boolean check = false;
          String textPassword = editTextDialogUserInput.getText().toString();
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            check = true;
          } else {
            for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")) {
              if (permissionAccess.getAssign() &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                check = true;
                break;
              }
            }
          }
          if (check) {
            hideSoftKeyboard(editTextDialogUserInput);
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              isPassedByMaster = true;
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_profile));
                loadContentPane(R.layout.fragment_general_setting_profile);
                setColorSelectedButton(btnProfile);
                settingInstance = new SettingProfile();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getProfile() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getProfile());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            } else {
              listPassedScreenCode.add("S_SETTING_OTHERS");
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_profile));
                loadContentPane(R.layout.fragment_general_setting_profile);
                setColorSelectedButton(btnProfile);
                settingInstance = new SettingProfile();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getProfile() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getProfile());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            }
          } else {
            textViewErrorMessage.setText("Incorrect passcode");
          }
          sync.set(false);
        });
      }
    });

    // Other deductions handler on the shared S_SETTING_OTHERS code.
    btnOtherDeductions.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")
              || checkPassedScreenCode("S_SETTING_OTHERS")
              || isPassedByMaster) {
        if (!sync.get()) {
          sync.set(true);
          title.setText(getResources().getString(R.string.gs_other_deductions));
          loadContentPane(R.layout.fragment_general_setting_other_deductions);
          setColorSelectedButton(btnOtherDeductions);
          // SettingOtherDeductions becomes current.
          settingInstance = new SettingOtherDeductions();
          settingInstance.setParent(fragmentGeneralSetting);
          // Guide text for this page comes from the getSettingOther field of the user-guide
          // settings.
          if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                  mDatabase.getGeneralSettingModel().getUserGuideSetting().getSettingOther() != null) {
            Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getSettingOther());
            guidePane.setText(spanned);
          }
          sync.set(false);
        }
      } else {
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = promptsView.findViewById(R.id.textView1);
        textView1.setText("Enter Passcode:");
        String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        editTextDialogUserInput.setHint("");
        editTextDialogUserInput.setTextSize(30);
        editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                          hideSoftKeyboard(editTextDialogUserInput);
                          dialog.cancel();
                          sync.set(false);
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (editTextDialogUserInput.getText().length() > 0)
          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
          boolean check = false;
          String textPassword = editTextDialogUserInput.getText().toString();
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            check = true;
          } else {
            for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")) {
              if (permissionAccess.getAssign() &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                check = true;
                break;
              }
            }
          }
          if (check) {
            hideSoftKeyboard(editTextDialogUserInput);
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              isPassedByMaster = true;
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_other_deductions));
                loadContentPane(R.layout.fragment_general_setting_other_deductions);
                setColorSelectedButton(btnOtherDeductions);
                settingInstance = new SettingOtherDeductions();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getSettingOther() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getSettingOther());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            } else {
              listPassedScreenCode.add("S_SETTING_OTHERS");
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_other_deductions));
                loadContentPane(R.layout.fragment_general_setting_other_deductions);
                setColorSelectedButton(btnOtherDeductions);
                settingInstance = new SettingOtherDeductions();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getSettingOther() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getSettingOther());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            }
          } else {
            textViewErrorMessage.setText("Incorrect passcode");
          }
          sync.set(false);
        });
      }
    });

    // Looked up and styled here, after several handlers have been attached. The field is still set
    // before onCreateView returns, which is all setColorSelectedButton needs.
    btnMISC = root.findViewById(R.id.btnMISC);
    setButtonEffect(btnMISC, R.color.color_blue);

    // MISC handler on the shared S_SETTING_OTHERS code.
    btnMISC.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")
              || checkPassedScreenCode("S_SETTING_OTHERS")
              || isPassedByMaster) {
        if (!sync.get()) {
          sync.set(true);
          title.setText(getResources().getString(R.string.gs_misc));
          loadContentPane(R.layout.fragment_general_setting_misc);
          setColorSelectedButton(btnMISC);
          // SettingMISC becomes current; its guide text comes from the getSettingMISC field.
          settingInstance = new SettingMISC();
          settingInstance.setParent(fragmentGeneralSetting);
          if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                  mDatabase.getGeneralSettingModel().getUserGuideSetting().getSettingMISC() != null) {
            Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getSettingMISC());
            guidePane.setText(spanned);
          }
          sync.set(false);
        }
      } else {
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = promptsView.findViewById(R.id.textView1);
        textView1.setText("Enter Passcode:");
        String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        editTextDialogUserInput.setHint("");
        editTextDialogUserInput.setTextSize(30);
        editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                          hideSoftKeyboard(editTextDialogUserInput);
                          dialog.cancel();
                          sync.set(false);
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (editTextDialogUserInput.getText().length() > 0)
          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
          boolean check = false;
          String textPassword = editTextDialogUserInput.getText().toString();
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            check = true;
          } else {
            for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")) {
              if (permissionAccess.getAssign() &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                check = true;
                break;
              }
            }
          }
          if (check) {
            hideSoftKeyboard(editTextDialogUserInput);
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              isPassedByMaster = true;
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_misc));
                loadContentPane(R.layout.fragment_general_setting_misc);
                setColorSelectedButton(btnMISC);
                settingInstance = new SettingMISC();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getSettingMISC() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getSettingMISC());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            } else {
              listPassedScreenCode.add("S_SETTING_OTHERS");
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_misc));
                loadContentPane(R.layout.fragment_general_setting_misc);
                setColorSelectedButton(btnMISC);
                settingInstance = new SettingMISC();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getSettingMISC() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getSettingMISC());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            }
          } else {
            textViewErrorMessage.setText("Incorrect passcode");
          }
          sync.set(false);
        });
      }
    });
    // The null test comes first, so equals is never called on a null gateway type. Any other
    // gateway type, or none, hides the button instead of wiring it.
    if(mDatabase.getStation().getGatewayType() != null && mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
      // This handler has no offline check, unlike the other gated pages. Together with the Save
      // exemption for SettingPMTIntegration, this lets payment integration be opened and saved
      // without network.
      btnPmtIntegration.setOnClickListener(view -> {
        if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")
                || checkPassedScreenCode("S_SETTING_OTHERS")
                || isPassedByMaster) {
          if (!sync.get()) {
            sync.set(true);
            title.setText(getResources().getString(R.string.gs_pmt_integration));
            loadContentPane(R.layout.fragment_general_setting_pmt_integration);
            setColorSelectedButton(btnPmtIntegration);
            // SettingPMTIntegration becomes current. Its type is what Save and Cancel test to skip
            // their offline warning.
            settingInstance = new SettingPMTIntegration();
            settingInstance.setParent(fragmentGeneralSetting);
            if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                    mDatabase.getGeneralSettingModel().getUserGuideSetting().getPmtIntegration() != null) {
              Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getPmtIntegration());
              guidePane.setText(spanned);
            }
            sync.set(false);
          }
        } else {
          View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
          AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
          alertDialogBuilder.setTitle("Passcode Requirement");
          alertDialogBuilder.setView(promptsView);
          TextView textView1 = promptsView.findViewById(R.id.textView1);
          textView1.setText("Enter Passcode:");
          String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
          final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
          editTextDialogUserInput.setHint("");
          editTextDialogUserInput.setTextSize(30);
          editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
          editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
          editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
          final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
          textViewErrorMessage.setPadding(0, 10, 0, 0);
          alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                  .setCancelable(false)
                  .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                  .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                          (dialog, id) -> {
                            hideSoftKeyboard(editTextDialogUserInput);
                            dialog.cancel();
                            sync.set(false);
                          });
          AlertDialog alertDialog = alertDialogBuilder.create();
          if (editTextDialogUserInput.getText().length() > 0)
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
          alertDialog.show();
          alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
            boolean check = false;
            String textPassword = editTextDialogUserInput.getText().toString();
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              check = true;
            } else {
              // The staff lookup uses S_SETTING_OTHERS, so any staff unlock of the shared code
              // also covers this page.
              for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")) {
                if (permissionAccess.getAssign() &&
                        mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                        mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                        mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                  check = true;
                  break;
                }
              }
            }
            if (check) {
              hideSoftKeyboard(editTextDialogUserInput);
              if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
                isPassedByMaster = true;
                if (!sync.get()) {
                  sync.set(true);
                  title.setText(getResources().getString(R.string.gs_pmt_integration));
                  loadContentPane(R.layout.fragment_general_setting_pmt_integration);
                  setColorSelectedButton(btnPmtIntegration);
                  settingInstance = new SettingPMTIntegration();
                  settingInstance.setParent(fragmentGeneralSetting);
                  if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                          mDatabase.getGeneralSettingModel().getUserGuideSetting().getPmtIntegration() != null) {
                    Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getPmtIntegration());
                    guidePane.setText(spanned);
                  }
                  sync.set(false);
                }
                alertDialog.dismiss();
              } else {
                listPassedScreenCode.add("S_SETTING_OTHERS");
                if (!sync.get()) {
                  sync.set(true);
                  title.setText(getResources().getString(R.string.gs_pmt_integration));
                  loadContentPane(R.layout.fragment_general_setting_pmt_integration);
                  setColorSelectedButton(btnPmtIntegration);
                  settingInstance = new SettingPMTIntegration();
                  settingInstance.setParent(fragmentGeneralSetting);
                  if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                          mDatabase.getGeneralSettingModel().getUserGuideSetting().getPmtIntegration() != null) {
                    Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getPmtIntegration());
                    guidePane.setText(spanned);
                  }
                  sync.set(false);
                }
                alertDialog.dismiss();
              }
            } else {
              textViewErrorMessage.setText("Incorrect passcode");
            }
            sync.set(false);
          });
        }
      });
    } else {
      // GONE removes the button from the layout so it takes no space. No listener is attached in
      // this case, so the page cannot be reached from this screen.
      btnPmtIntegration.setVisibility(View.GONE);
    }

    btnTablet = root.findViewById(R.id.btnTablet);
    setButtonEffect(btnTablet, R.color.color_blue);

    // Tablet handler on the shared S_SETTING_OTHERS code.
    btnTablet.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")
              || checkPassedScreenCode("S_SETTING_OTHERS")
              || isPassedByMaster) {
        if (!sync.get()) {
          sync.set(true);
          title.setText(getResources().getString(R.string.gs_tablet));
          loadContentPane(R.layout.fragment_general_setting_tablet);
          setColorSelectedButton(btnTablet);
          // SettingTablet becomes current; its guide text comes from the tablet field.
          settingInstance = new SettingTablet();
          settingInstance.setParent(fragmentGeneralSetting);
          if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                  mDatabase.getGeneralSettingModel().getUserGuideSetting().getTablet() != null) {
            Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getTablet());
            guidePane.setText(spanned);
          }
          sync.set(false);
        }
      } else {
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = promptsView.findViewById(R.id.textView1);
        textView1.setText("Enter Passcode:");
        String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        editTextDialogUserInput.setHint("");
        editTextDialogUserInput.setTextSize(30);
        editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                          hideSoftKeyboard(editTextDialogUserInput);
                          dialog.cancel();
                          sync.set(false);
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (editTextDialogUserInput.getText().length() > 0)
          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
          boolean check = false;
          String textPassword = editTextDialogUserInput.getText().toString();
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            check = true;
          } else {
            for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")) {
              if (permissionAccess.getAssign() &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                check = true;
                break;
              }
            }
          }
          if (check) {
            hideSoftKeyboard(editTextDialogUserInput);
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              isPassedByMaster = true;
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_tablet));
                loadContentPane(R.layout.fragment_general_setting_tablet);
                setColorSelectedButton(btnTablet);
                settingInstance = new SettingTablet();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getTablet() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getTablet());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            } else {
              listPassedScreenCode.add("S_SETTING_OTHERS");
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_tablet));
                loadContentPane(R.layout.fragment_general_setting_tablet);
                setColorSelectedButton(btnTablet);
                settingInstance = new SettingTablet();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getTablet() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getTablet());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            }
          } else {
            textViewErrorMessage.setText("Incorrect passcode");
          }
          sync.set(false);
        });
      }
    });

    btnRegister = root.findViewById(R.id.btnRegister);
    setButtonEffect(btnRegister, R.color.color_blue);

    // Register handler on the shared S_SETTING_OTHERS code.
    btnRegister.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")
              || checkPassedScreenCode("S_SETTING_OTHERS")
              || isPassedByMaster) {
        if (!sync.get()) {
          sync.set(true);
          title.setText(getResources().getString(R.string.gs_register));
          loadContentPane(R.layout.fragment_general_setting_register);
          setColorSelectedButton(btnRegister);
          // SettingRegister becomes current; its guide text comes from the register field.
          settingInstance = new SettingRegister();
          settingInstance.setParent(fragmentGeneralSetting);
          if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                  mDatabase.getGeneralSettingModel().getUserGuideSetting().getRegister() != null) {
            Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getRegister());
            guidePane.setText(spanned);
          }
          sync.set(false);
        }
      } else {
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = promptsView.findViewById(R.id.textView1);
        textView1.setText("Enter Passcode:");
        String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        editTextDialogUserInput.setHint("");
        editTextDialogUserInput.setTextSize(30);
        editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                          hideSoftKeyboard(editTextDialogUserInput);
                          dialog.cancel();
                          sync.set(false);
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (editTextDialogUserInput.getText().length() > 0)
          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
          boolean check = false;
          String textPassword = editTextDialogUserInput.getText().toString();
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            check = true;
          } else {
            for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")) {
              if (permissionAccess.getAssign() &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                check = true;
                break;
              }
            }
          }
          if (check) {
            hideSoftKeyboard(editTextDialogUserInput);
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              isPassedByMaster = true;
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_register));
                loadContentPane(R.layout.fragment_general_setting_register);
                setColorSelectedButton(btnRegister);
                settingInstance = new SettingRegister();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getRegister() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getRegister());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            } else {
              listPassedScreenCode.add("S_SETTING_OTHERS");
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_register));
                loadContentPane(R.layout.fragment_general_setting_register);
                setColorSelectedButton(btnRegister);
                settingInstance = new SettingRegister();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getRegister() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getRegister());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            }
          } else {
            textViewErrorMessage.setText("Incorrect passcode");
          }
          sync.set(false);
        });
      }
    });

    btnSurvey = root.findViewById(R.id.btnSurvey);
    setButtonEffect(btnSurvey, R.color.color_blue);

    // Survey handler on the shared S_SETTING_OTHERS code.
    btnSurvey.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")
              || checkPassedScreenCode("S_SETTING_OTHERS")
              || isPassedByMaster) {
        if (!sync.get()) {
          sync.set(true);
          title.setText(getResources().getString(R.string.gs_survey));
          loadContentPane(R.layout.fragment_general_setting_survey);
          setColorSelectedButton(btnSurvey);
          // SettingSurvey becomes current; its guide text comes from the survey field.
          settingInstance = new SettingSurvey();
          settingInstance.setParent(fragmentGeneralSetting);
          if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                  mDatabase.getGeneralSettingModel().getUserGuideSetting().getSurvey() != null) {
            Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getSurvey());
            guidePane.setText(spanned);
          }
          sync.set(false);
        }
      } else {
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = promptsView.findViewById(R.id.textView1);
        textView1.setText("Enter Passcode:");
        String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        editTextDialogUserInput.setHint("");
        editTextDialogUserInput.setTextSize(30);
        editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                          hideSoftKeyboard(editTextDialogUserInput);
                          dialog.cancel();
                          sync.set(false);
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (editTextDialogUserInput.getText().length() > 0)
          alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
          boolean check = false;
          String textPassword = editTextDialogUserInput.getText().toString();
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            check = true;
          } else {
            for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")) {
              if (permissionAccess.getAssign() &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                      mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
                check = true;
                break;
              }
            }
          }
          if (check) {
            hideSoftKeyboard(editTextDialogUserInput);
            if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
              isPassedByMaster = true;
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_survey));
                loadContentPane(R.layout.fragment_general_setting_survey);
                setColorSelectedButton(btnSurvey);
                settingInstance = new SettingSurvey();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getSurvey() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getSurvey());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            } else {
              listPassedScreenCode.add("S_SETTING_OTHERS");
              if (!sync.get()) {
                sync.set(true);
                title.setText(getResources().getString(R.string.gs_survey));
                loadContentPane(R.layout.fragment_general_setting_survey);
                setColorSelectedButton(btnSurvey);
                settingInstance = new SettingSurvey();
                settingInstance.setParent(fragmentGeneralSetting);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getSurvey() != null) {
                  Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getSurvey());
                  guidePane.setText(spanned);
                }
                sync.set(false);
              }
              alertDialog.dismiss();
            }
          } else {
            textViewErrorMessage.setText("Incorrect passcode");
          }
          sync.set(false);
        });
      }
    });

    btnSecurity = root.findViewById(R.id.btnSecurity);
    setButtonEffect(btnSecurity, R.color.color_blue);

    // Security handler. It refuses when offline but has no passcode gate, so once online and with
    // sync free, any user can open it.
    btnSecurity.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
      if (!sync.get()) {
        sync.set(true);
        title.setText(getResources().getString(R.string.gs_security));
        loadContentPane(R.layout.fragment_general_setting_security);
        setColorSelectedButton(btnSecurity);
        settingInstance = new SettingSecurity();
        settingInstance.setParent(fragmentGeneralSetting);
        // The help pane is cleared explicitly because this page has no user-guide text.
        guidePane.setText("");
        sync.set(false);
      }
    });

    btnSecurityAndPermission = root.findViewById(R.id.btnSecurityAndPermission);
    setButtonEffect(btnSecurityAndPermission, R.color.color_blue);

    // Security-and-permission handler. Like Security, it has only the offline check and the sync
    // guard, with no passcode gate.
    btnSecurityAndPermission.setOnClickListener(view -> {
      if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
        showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
        return;
      }
        if (!sync.get()) {
          sync.set(true);
          // The title is literal text rather than a string resource, so it does not change with
          // the device language.
          title.setText("SECURITY AND PERMISSION");
          loadContentPane(R.layout.fragment_general_setting_security_and_permission);
          setColorSelectedButton(btnSecurityAndPermission);
          // SettingSecurityAndPermission becomes the page object that Save, Cancel and Default act
          // on.
          settingInstance = new SettingSecurityAndPermission();
          settingInstance.setParent(fragmentGeneralSetting);
          guidePane.setText("");
          sync.set(false);
        }
    });

    //add listener for save, cancel and reset button
    btnSave.setOnClickListener(new SaveSetting());

    // The Cancel and Default listeners read settingInstance only when tapped, so they always act
    // on whichever page is current at that moment.
    btnCancel.setOnClickListener(new CancelSetting());

    btnDefaultSetting.setOnClickListener(new ResetSetting());

    // Taps on the root that no child consumes hide the keyboard, the same as taps on the page
    // area.
    root.setOnClickListener(view -> {
      hideSoftKeyboard(title);
    });
    TextView currentVersion = root.findViewById(R.id.currentVersion);
    // Shows the app environment and version constants joined by a single space.
    currentVersion.setText(ConfigUtil.APP_ENV + " " + ConfigUtil.APP_VERSION);
    return root;
  }

  /**
   * Linear scan that compares ignoring case, so a code stored in any letter case matches. Example:
   * with the list holding S_SETTING_OTHERS, a query for S_SETTING_OTHERS returns true and one for
   * S_SETTING_PROMO returns false. An empty list returns false.
   */
  private boolean checkPassedScreenCode(String stringScreenCode) {
    for (String screenCode : listPassedScreenCode) {
      if (stringScreenCode.equalsIgnoreCase(screenCode))
        return true;
    }
    return false;
  }

  /**
   * Membership page opener shared by the menu button and onStart. It follows the same gate and
   * passcode flow as the other S_SETTING_OTHERS pages.
   */
  private void clickToBtnMembership() {
    // When onStart calls this method offline, the network warning appears as soon as the fragment
    // starts and no page is opened.
    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
      showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
      return;
    }
    if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")
            || checkPassedScreenCode("S_SETTING_OTHERS")
            || isPassedByMaster) {
      if (!sync.get()) {
        sync.set(true);
        title.setText(getResources().getString(R.string.gs_membership_process));
        loadContentPane(R.layout.fragment_general_setting_membership);
        setColorSelectedButton(btnMembership);
        // SettingMembership becomes current, which makes it the default page the fragment shows
        // after starting.
        settingInstance = new SettingMembership();
        settingInstance.setParent(fragmentGeneralSetting);
        // Guide text comes from the membership field of the user-guide settings.
        if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                mDatabase.getGeneralSettingModel().getUserGuideSetting().getMembership() != null) {
          Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getMembership());
          guidePane.setText(spanned);
        }
        sync.set(false);
      }
    } else {
      // The prompt can appear right as the fragment starts, because onStart calls this method;
      // until it is answered, no page is open and settingInstance keeps its previous value.
      View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
      alertDialogBuilder.setTitle("Passcode Requirement");
      alertDialogBuilder.setView(promptsView);
      TextView textView1 = promptsView.findViewById(R.id.textView1);
      textView1.setText("Enter Passcode:");
      String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
      final EditText editTextDialogUserInput = promptsView.findViewById(R.id.editTextDialogUserInput);
      editTextDialogUserInput.setHint("");
      editTextDialogUserInput.setTextSize(30);
      editTextDialogUserInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
      editTextDialogUserInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
      editTextDialogUserInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
      final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
      textViewErrorMessage.setPadding(0, 10, 0, 0);
      alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
              .setCancelable(false)
              .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {})
              .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                      (dialog, id) -> {
                        hideSoftKeyboard(editTextDialogUserInput);
                        dialog.cancel();
                        sync.set(false);
                      });
      AlertDialog alertDialog = alertDialogBuilder.create();
      if (editTextDialogUserInput.getText().length() > 0)
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      alertDialog.show();
      alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
        boolean check = false;
        String textPassword = editTextDialogUserInput.getText().toString();
        if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
          check = true;
        } else {
          for (PermissionAccess permissionAccess : Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_SETTING_OTHERS")) {
            if (permissionAccess.getAssign() &&
                    mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null &&
                    mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null &&
                    mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(textPassword)) {
              check = true;
              break;
            }
          }
        }
        if (check) {
          hideSoftKeyboard(editTextDialogUserInput);
          if (ConfigUtil.MASTER_PASS.equals(textPassword) || textPassword.equalsIgnoreCase(discountPasscode)) {
            // A shortcut passcode entered on the start-up prompt unlocks every gated page for the
            // rest of the fragment's life.
            isPassedByMaster = true;
            if (!sync.get()) {
              sync.set(true);
              title.setText(getResources().getString(R.string.gs_membership_process));
              loadContentPane(R.layout.fragment_general_setting_membership);
              setColorSelectedButton(btnMembership);
              settingInstance = new SettingMembership();
              settingInstance.setParent(fragmentGeneralSetting);
              if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                      mDatabase.getGeneralSettingModel().getUserGuideSetting().getMembership() != null) {
                Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getMembership());
                guidePane.setText(spanned);
              }
              sync.set(false);
            }
            alertDialog.dismiss();
          } else {
            // A staff unlock here, including one made from the start-up prompt, covers every other
            // S_SETTING_OTHERS page.
            listPassedScreenCode.add("S_SETTING_OTHERS");
            if (!sync.get()) {
              sync.set(true);
              title.setText(getResources().getString(R.string.gs_membership_process));
              loadContentPane(R.layout.fragment_general_setting_membership);
              setColorSelectedButton(btnMembership);
              settingInstance = new SettingMembership();
              settingInstance.setParent(fragmentGeneralSetting);
              if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                      mDatabase.getGeneralSettingModel().getUserGuideSetting().getMembership() != null) {
                Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel().getUserGuideSetting().getMembership());
                guidePane.setText(spanned);
              }
              sync.set(false);
            }
            alertDialog.dismiss();
          }
        } else {
          textViewErrorMessage.setText("Incorrect passcode");
        }
        sync.set(false);
      });
    }
  }

  /**
   * Runs after onCreateView each time the fragment starts, including when it is returned to. Each
   * run opens the membership page again, replacing the current page object and its layout.
   */
  @Override
  public void onStart() {
    super.onStart();
    clickToBtnMembership();
  }

  /**
   * Marks the given button as selected. It sets every menu button to the unselected drawable and
   * then gives the chosen one the selected drawable.
   */
  private void setColorSelectedButton(Button button) {
    // Makes the button's current background drawable stop sharing state with other drawables from
    // the same resource before the backgrounds are swapped.
    button.getBackground().mutate();
    // The reset covers all 21 menu buttons, including the one being selected. Each
    // ContextCompat.getDrawable call returns a separate drawable instance for its button.
    btnGuestList.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnClockInTurnTracker.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnGiftCard.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnCustReceipt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnAppt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnAnnoucement.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnPromotion.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnCustDisplay.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnCommission.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnDayEndProcess.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnWeekEndProcess.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnMembership.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnProfile.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnOtherDeductions.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    // The payment integration button is reset even when it is hidden, which is why its field must
    // be found in the layout regardless of the gateway type.
    btnPmtIntegration.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnMISC.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnTablet.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnRegister.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnSurvey.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnSecurity.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    btnSecurityAndPermission.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
    // Applied last so it overrides the reset above; reversing the order would leave every button
    // unselected.
    button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_selected));
  }

  /**
   * Replaces the page area with the given layout resource and clears the help text. Callers set
   * guide text only after this call.
   */
  private void loadContentPane(int id) {
    // Removes the previous page's views without requesting a layout pass; the addView call below
    // requests one.
    contentPane.removeAllViewsInLayout();
    // View.inflate with a null parent drops the layout root's layout_ attributes, so the inflated
    // page gets the default layout params that contentPane supplies in addView.
    contentPane.addView(View.inflate(getContext(), id, null));
    // Clearing here means that a page whose guide entry is null shows a blank help pane.
    guidePane.setText("");
  }

  /**
   * Public accessor that returns the live page container itself, so callers see the layout that
   * the latest loadContentPane inflated.
   */
  public LinearLayout getContentPane() {
    return contentPane;
  }

}
