/*
 * Hosts the report screen: tapping one of the menu buttons in R.layout.fragment_report swaps a new
 * report fragment into the R.id.contentReport container and writes the tapped button's label into
 * the title. Each tap goes through onClick, which first takes the inherited sync flag so
 * overlapping taps are ignored. If the button's screen code has passcode protection switched on in
 * the permission metas, onClick shows a passcode dialog before opening anything. An accepted
 * passcode is remembered for the life of the fragment instance, either per screen code in
 * listPassedScreenCode or for every screen at once through isPassedByMaster. After the passcode
 * gate, a manager-role check and, for most reports, an online check decide whether the new report
 * fragment is committed.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.report.ReportAppointment;
import com.telrolio.app.fragment.report.ReportBankcard;
import com.telrolio.app.fragment.report.ReportCheckIn;
import com.telrolio.app.fragment.report.ReportClockIn;
import com.telrolio.app.fragment.report.ReportCustomer;
import com.telrolio.app.fragment.report.ReportExtraCharge;
import com.telrolio.app.fragment.report.ReportGiftcard;
import com.telrolio.app.fragment.report.ReportMembership;
import com.telrolio.app.fragment.report.ReportOffline;
import com.telrolio.app.fragment.report.ReportPaymentBreakdown;
import com.telrolio.app.fragment.report.ReportPromotion;
import com.telrolio.app.fragment.report.ReportRevenue;
import com.telrolio.app.fragment.report.ReportSalonEarnings;
import com.telrolio.app.fragment.report.ReportSettlement;
import com.telrolio.app.fragment.report.ReportSmsUsages;
import com.telrolio.app.fragment.report.ReportSurvey;
import com.telrolio.app.fragment.report.ReportTechPayout;
import com.telrolio.app.fragment.report.ReportTicket;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own View.OnClickListener, so onCreateView can register it on the report
 * buttons and one onClick can branch on the tapped view's id. The Main Screen button is the
 * exception: it gets its own lambda and never reaches onClick.
 */
public class FragmentReport extends AbstractFragment implements View.OnClickListener {

    /**
     * Header view; it gets the tapped menu button's label each time a report is opened, including
     * from inside the passcode dialog's OK handler.
     */
    private TextView title;
    /**
     * Report menu buttons whose backgrounds are reset to btn_menu_item_off before the chosen one
     * is set to btn_menu_item_on. The Main Screen button is not added, so the highlight logic
     * never changes its background.
     */
    private List<Button> buttons = new ArrayList<>();
    /**
     * The report fragment created by the most recent successful open. Each open builds a fresh
     * instance rather than reusing this one, and the new instance is handed a back-reference to
     * this fragment through setFragmentReport before the commit.
     */
    Fragment contentFragment;
    /**
     * Screen codes such as S_REPORT_REVENUE for which a staff passcode has been accepted.
     * checkPassedScreenCode reads this list, so after a code is added the dialog is skipped for
     * every button that shares that code. Nothing in this class removes entries, so an unlock
     * lasts as long as the fragment instance.
     */
    List<String> listPassedScreenCode = new ArrayList<String>();
    /**
     * Set when the master passcode or the discount passcode from the promotion setting is
     * accepted. Once true, the passcode dialog is skipped for every screen code, not just the one
     * that was being opened. Nothing in this class sets it back to false.
     */
    boolean isPassedByMaster = false;

    /**
     * Inflates the report menu and wires the Main Screen button to a confirmation dialog. It
     * registers this fragment as click listener on the report buttons, collects them into buttons,
     * and hides Bank Card and Settlement when the station is not set up for integrated payment. No
     * report is opened here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        // Kept in a field because onClick and the dialog callbacks write the report title into it
        // later, long after this method returns.
        title = (TextView) view.findViewById(R.id.title);
        Button btnMainScreen = (Button) view.findViewById(R.id.btnMainScreen);
        // This lambda does not go through the shared onClick, so the passcode, role and network
        // gates do not apply to leaving the report screen.
        btnMainScreen.setOnClickListener((View v) -> {
            // Uses the same sync flag as the report buttons: while a report tap or a passcode
            // dialog holds it, this tap does nothing, and a second quick tap cannot stack a second
            // confirmation dialog.
            if (!sync.get()) {
                sync.set(true);
                // The Dialog is created here and passed in, so the two callbacks below can capture
                // it and dismiss it themselves.
                Dialog dialog = new Dialog(getContext());
                showConfirmDialog(dialog, getContext().getString(R.string.confirm), getContext().getString(R.string.msg_back_main_screen), (View v1) -> {
                    // Confirm: the flag is released and the dialog dismissed before backMainScreen
                    // runs, so the flag is already free whatever that call does next.
                    sync.set(false);
                    dialog.dismiss();
                    backMainScreen();
                }, (View v2) -> {
                    // Decline: releases the flag and closes the dialog, leaving the current report
                    // and highlight as they were.
                    sync.set(false);
                    dialog.dismiss();
                });
            }
        });
        // Main Screen gets the green effect colour; the report buttons below use the
        // setButtonEffect overload without a colour argument.
        setButtonEffect(btnMainScreen, R.color.color_green);

        // Revenue is the first report button. The steps repeated for each report button are: find
        // the view, register this fragment as listener, add it to buttons for the highlight reset,
        // and apply the press effect.
        Button btnRevenue = (Button) view.findViewById(R.id.btnRevenue);
        btnRevenue.setOnClickListener(this);
        buttons.add(btnRevenue);
        setButtonEffect(btnRevenue);

        Button btnSalonEarning = (Button) view.findViewById(R.id.btnSalonEarning);
        btnSalonEarning.setOnClickListener(this);
        buttons.add(btnSalonEarning);
        setButtonEffect(btnSalonEarning);

        Button btnPaymentBreakDown = (Button) view.findViewById(R.id.btnPaymentBreakDown);
        btnPaymentBreakDown.setOnClickListener(this);
        buttons.add(btnPaymentBreakDown);
        setButtonEffect(btnPaymentBreakDown);

        Button btnTechPayouts = (Button) view.findViewById(R.id.btnTechPayouts);
        btnTechPayouts.setOnClickListener(this);
        buttons.add(btnTechPayouts);
        setButtonEffect(btnTechPayouts);

        // Gift Card is registered the plain way. In onClick it shares its passcode screen code
        // with Tickets, Membership and Promotion.
        Button btnGiftCard = (Button) view.findViewById(R.id.btnGiftCard);
        btnGiftCard.setOnClickListener(this);
        buttons.add(btnGiftCard);
        setButtonEffect(btnGiftCard);

        Button btnMembership = (Button) view.findViewById(R.id.btnMembership);
        btnMembership.setOnClickListener(this);
        buttons.add(btnMembership);
        setButtonEffect(btnMembership);

        Button btnPromotion = (Button) view.findViewById(R.id.btnPromotion);
        btnPromotion.setOnClickListener(this);
        buttons.add(btnPromotion);
        setButtonEffect(btnPromotion);

        // Appointment is registered the plain way. In onClick its passcode gate uses the same
        // screen code as Settlement and Bank Card.
        Button btnAppointment = (Button) view.findViewById(R.id.btnAppointment);
        btnAppointment.setOnClickListener(this);
        buttons.add(btnAppointment);
        setButtonEffect(btnAppointment);

        Button btnCustomer = (Button) view.findViewById(R.id.btnCustomer);
        btnCustomer.setOnClickListener(this);
        buttons.add(btnCustomer);
        setButtonEffect(btnCustomer);

        // Offline and the buttons after it also get a layout resource id as a view tag and are
        // added to buttons after the effect is applied. That order change makes no difference,
        // because the list is only walked when a report opens.
        Button btnOffline = (Button) view.findViewById(R.id.btnOffline);
        btnOffline.setOnClickListener(this);
        btnOffline.setTag(R.layout.fragment_report_revenue);
        setButtonEffect(btnOffline);
        buttons.add(btnOffline);

        Button btnExtraCharge = (Button) view.findViewById(R.id.btnExtraCharge);
        btnExtraCharge.setOnClickListener(this);
        btnExtraCharge.setTag(R.layout.fragment_report_extra_charge);
        setButtonEffect(btnExtraCharge);
        buttons.add(btnExtraCharge);

        Button btnSms = (Button) view.findViewById(R.id.btnSms);
        btnSms.setOnClickListener(this);
        btnSms.setTag(R.layout.fragment_report_sms_usages);
        setButtonEffect(btnSms);
        buttons.add(btnSms);

        Button btnClockIn = (Button) view.findViewById(R.id.btnClockIn);
        btnClockIn.setOnClickListener(this);
        btnClockIn.setTag(R.layout.fragment_report_clock_in);
        setButtonEffect(btnClockIn);
        buttons.add(btnClockIn);

        Button btnBankCard = (Button) view.findViewById(R.id.btnBankCard);
        btnBankCard.setTag(R.layout.fragment_report_bankcard);
        btnBankCard.setOnClickListener(this);
        setButtonEffect(btnBankCard);
        // A station without integrated payment hides Bank Card with GONE, which also removes the
        // space it would take in the layout.
        if(!mDatabase.getStation().isIntegratedPayment()){
            btnBankCard.setVisibility(View.GONE);
        }
        // Added to buttons even when hidden, so the off-drawable reset in onClick still runs over
        // it like any other menu button.
        buttons.add(btnBankCard);

        Button btnTickets = (Button) view.findViewById(R.id.btnTickets);
        btnTickets.setOnClickListener(this);
        btnTickets.setTag(R.layout.fragment_report_ticket);
        setButtonEffect(btnTickets);
        buttons.add(btnTickets);

        Button btnSurvey = (Button) view.findViewById(R.id.btnSurvey);
        btnSurvey.setOnClickListener(this);
        btnSurvey.setTag(R.layout.fragment_report_survey);
        setButtonEffect(btnSurvey);
        buttons.add(btnSurvey);

        Button btnCheckIn = (Button) view.findViewById(R.id.btnCheckIn);
        btnCheckIn.setOnClickListener(this);
        btnCheckIn.setTag(R.layout.fragment_report_survey);
        setButtonEffect(btnCheckIn);
        buttons.add(btnCheckIn);

        Button btnSettlement = (Button) view.findViewById(R.id.btnSettlement);
        btnSettlement.setOnClickListener(this);
        btnSettlement.setTag(R.layout.fragment_report_settlement);
        setButtonEffect(btnSettlement);
        // Settlement is hidden on the same integrated-payment condition as Bank Card, so the two
        // are shown or hidden together.
        if(!mDatabase.getStation().isIntegratedPayment()){
            btnSettlement.setVisibility(View.GONE);
        }
        buttons.add(btnSettlement);

        // Returns without opening a report; the content container is first filled when a report
        // button is tapped.
        return view;
    }

    /**
     * Case-insensitive linear scan of listPassedScreenCode. It returns false on an empty list, so
     * before any staff passcode is accepted a protected code still prompts, unless
     * isPassedByMaster is set. Example: after S_REPORT_REVENUE is added, a check for
     * s_report_revenue also returns true.
     */
    private boolean checkPassedScreenCode(String screenCode){
        for(String screen : listPassedScreenCode){
            if(screenCode.equalsIgnoreCase(screen)) return true;
        }
        return false;
    }
    /**
     * Single handler for the report buttons. It takes the sync flag, begins one
     * FragmentTransaction and runs the branch whose id matches v. The branches are not chained
     * with else, but view ids are distinct, so at most one runs. Within a branch the order is:
     * passcode gate (dialog or skip), manager-role gate, network gate where present, then swap the
     * report fragment and move the highlight. The transaction is committed only on success; after
     * a cancel or a refusal it is never committed and changes nothing.
     */
    @Override
    public void onClick(View v) {
        // The manager is checked before the flag is taken, so returning here leaves sync untouched
        // instead of holding it with no branch left to release it.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        // Rejects the tap while an earlier tap's work or passcode dialog still holds the flag.
        if (sync.get()) {
            return;
        }

        // Taken before any branch runs. The refusal paths and the passcode dialog's OK and Cancel
        // buttons set it back to false.
        sync.set(true);
        // Begun before the branch so the passcode dialog's OK handler can capture it and commit
        // later. A transaction commits once; the OK handler dismisses the dialog right after
        // committing, so the same transaction is not reached again.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Tickets report. Its passcode gate uses the S_REPORT_GIFTCARD screen code, the same one
        // Gift Card, Membership and Promotion use, so a staff passcode accepted through any of the
        // four unlocks all four for this fragment instance.
        if(v.getId() == R.id.btnTickets){
            // The dialog appears only when protection for the screen code is on in the permission
            // metas, the code is not yet in listPassedScreenCode, and isPassedByMaster is false.
            // If any of the three fails, the else branch opens the report without asking.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_GIFTCARD") && !checkPassedScreenCode("S_REPORT_GIFTCARD") && !isPassedByMaster){
                // Inflated with a null parent because the builder's setView attaches it to the
                // dialog. textView1, editTextDialogUserInput and textViewErrorMessage are looked
                // up in this view, not in the fragment's own layout.
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // Read once, when the dialog is built. The OK handler compares against this
                // captured value, so a change to the setting while the dialog is open is not seen.
                // A null value simply never matches through equalsIgnoreCase.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // Number class with the password variation: the field takes digits and masks what
                // is typed.
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                // LengthFilter cuts input at five characters, so only passcodes of up to five
                // digits can be typed in.
                int maxLength = 5;
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                // Stays empty until a wrong passcode puts the error text in it; the top padding
                // separates it from the input.
                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                // Not cancelable, so the back key and touches outside do not close the dialog; it
                // closes through the OK and Cancel buttons.
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // Cancel hides the soft keyboard for the input, closes the dialog and
                            // frees the flag so the menu accepts taps again. Nothing is committed,
                            // so the previous report stays in place.
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // The builder's empty positive listener is replaced after show() with a plain View
                // listener. The builder-level handler would dismiss the dialog on every press,
                // while this one keeps it open so a wrong passcode can be retried. getButton
                // returns the button only once show() has run, which is why this comes after it.
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        // Read when OK is pressed, not when the dialog opened, so it holds what is
                        // typed at that moment.
                        String passInput = input.getText().toString();
                        // First tier: the master passcode from ConfigUtil, compared exactly and
                        // case-sensitively, or the discount passcode from the promotion setting,
                        // compared ignoring case. Either one unlocks every report through
                        // isPassedByMaster.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            // Set before the role check, so the unlock is kept even if the role
                            // gate below refuses this report.
                            isPassedByMaster = true;
                            // Role gate: it refuses only a SALON_MANAGER whose role list lacks the
                            // report's own role. A user without SALON_MANAGER passes whatever
                            // other roles they hold. The refusal shows the no_permission warning
                            // and frees the flag.
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("OFFLINE")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }

                            // Network gate: with ConfigUtil.NETWORK_STATUS_ONLINE false the report
                            // is refused with the network warning and the flag is freed. It runs
                            // after the role gate, so a refused manager sees the permission
                            // warning even when offline.
                            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                sync.set(false);
                                return;
                            }
                            // A new report instance on every open; setFragmentReport hands it a
                            // reference back to this fragment before it is attached.
                            contentFragment = new ReportTicket();
                            ((ReportTicket)contentFragment).setFragmentReport(FragmentReport.this);
                            // Every menu button goes to the off drawable first and the tapped one
                            // goes on afterwards, so only the tapped report keeps the highlight.
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            // v is the tapped menu button captured from the outer onClick, so its
                            // label, not the dialog's OK button, becomes the title.
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            // replace swaps whatever report is in contentReport for the new one.
                            // The title and highlight are set before commit, which schedules the
                            // swap to run on the main thread, so they may change a moment before
                            // the new report appears.
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }else{
                            // Second tier: look for a staff member whose own passcode matches.
                            // isExist records whether any entry matched, so the error text is set
                            // only once the loop has finished.
                            boolean isExist = false;
                            // Permission entries for the same screen code as the gate. Each entry
                            // names a staff member by tech id and says whether they are assigned.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_GIFTCARD");
                            for(PermissionAccess pa : pas){
                                // An entry matches when it is assigned, its tech id resolves to an
                                // activated staff record, that record has a passcode, and the
                                // passcode equals the input ignoring case. The record is looked up
                                // up to three times per entry. Example: tech 7 assigned with 1234
                                // and tech 9 unassigned with 5555; typing 5555 fails, 1234 opens
                                // the report.
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // Only this screen code is remembered, not the master flag, so
                                    // other screen codes still prompt. It is added before the role
                                    // and network checks, so the unlock survives a refusal.
                                    listPassedScreenCode.add("S_REPORT_GIFTCARD");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("OFFLINE")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }

                                    if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportTicket();
                                    ((ReportTicket)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    // Stops at the first matching staff entry; the report is
                                    // already committed by then.
                                    break;
                                }
                            }

                            // Neither tier matched: the error text is shown and the dialog stays
                            // open for another try, because this listener does not dismiss it.
                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        // Reached after a successful open and after a wrong passcode. Freeing the
                        // flag here keeps the menu from staying blocked while the user retries or
                        // after the report opens.
                        sync.set(false);
                    }
                });
            }else{
                // Direct path, taken when no passcode is needed. The same role and network gates
                // apply, then the report opens at once in the outer transaction.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("OFFLINE")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }

                if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                    sync.set(false);
                    return;
                }
                contentFragment = new ReportTicket();
                ((ReportTicket)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                // Committed immediately, since no dialog holds the transaction.
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                fragmentTransaction.commit();
            }
        }
        // Revenue report, gated by screen code S_REPORT_REVENUE, which Tech Payouts and Salon
        // Earnings share. Accepting a staff passcode for any of the three unlocks the other two.
        if(v.getId() == R.id.btnRevenue){
            // Example: with S_REPORT_REVENUE protection on, listPassedScreenCode empty and
            // isPassedByMaster false, the dialog appears. After a staff passcode for revenue is
            // accepted, the next Revenue tap takes the else branch.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_REVENUE") && !checkPassedScreenCode("S_REPORT_REVENUE") && !isPassedByMaster){
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // The promotion setting's discount passcode works as a report passcode here, as it
                // does in every other report dialog.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                int maxLength = 5;
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                // The positive button is given an empty lambda only so that the button exists; its
                // real behaviour is attached once the dialog is shown.
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // As in the Tickets dialog, the positive button's listener is swapped after
                // show(), so a rejected passcode leaves the dialog on screen.
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        String passInput = input.getText().toString();
                        // A master or discount passcode sets the fragment-wide bypass before any
                        // role is checked.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            isPassedByMaster = true;
                            // A SALON_MANAGER must also hold REVENUE. For example, roles
                            // {SALON_MANAGER} are refused, {SALON_MANAGER, REVENUE} pass, and a
                            // role list without SALON_MANAGER passes regardless.
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("REVENUE")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }

                            // The online check comes second; being offline does not undo the
                            // unlock recorded just above.
                            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                sync.set(false);
                                return;
                            }
                            // The new instance is created and the highlight and title changed
                            // before commit, so contentFragment already points at the Revenue
                            // instance while the swap is still pending.
                            contentFragment = new ReportRevenue();
                            ((ReportRevenue)contentFragment).setFragmentReport(FragmentReport.this);
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }else{
                            boolean isExist = false;
                            // Staff entries are read under the same S_REPORT_REVENUE code as the
                            // gate, so only staff assigned to that code can unlock it through
                            // their own passcode.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_REVENUE");
                            for(PermissionAccess pa : pas){
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // Remembering S_REPORT_REVENUE here also lets Tech Payouts and
                                    // Salon Earnings open later without a prompt.
                                    listPassedScreenCode.add("S_REPORT_REVENUE");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("REVENUE")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }

                                    if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportRevenue();
                                    ((ReportRevenue)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    break;
                                }
                            }

                            // An empty permission list leaves isExist false, so with protection on
                            // and no assigned staff, only the master or discount passcode gets
                            // past this dialog.
                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        // Freed on both outcomes that reach the end of the handler: after the
                        // report opens and after the error text is shown.
                        sync.set(false);
                    }
                });
            }else{
                // No dialog needed: either protection is off for S_REPORT_REVENUE, the code was
                // already unlocked, or isPassedByMaster is set.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("REVENUE")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }

                if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                    sync.set(false);
                    return;
                }
                contentFragment = new ReportRevenue();
                ((ReportRevenue)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                // Committed straight away from the outer onClick.
                fragmentTransaction.commit();
            }
        }
        // Tech Payouts report. It is gated by the Revenue screen code S_REPORT_REVENUE, while its
        // role check asks for TECHPAYOUT, so unlocking and role permission are decided separately.
        if(v.getId() == R.id.btnTechPayouts){
            // Example: a staff passcode accepted earlier on Revenue put S_REPORT_REVENUE into
            // listPassedScreenCode. checkPassedScreenCode now returns true, and this tap goes
            // straight to the role gate in the else branch.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_REVENUE") && !checkPassedScreenCode("S_REPORT_REVENUE") && !isPassedByMaster){
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // Captured as the dialog is built; the anonymous OK listener below reads this
                // local, input and textViewErrorMessage, which are effectively final for that
                // reason.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                int maxLength = 5;
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // Cancelling leaves contentFragment, the title and the highlight as
                            // they were before the tap; only the flag is freed.
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // The OK logic is attached here rather than in setPositiveButton, because the
                // positive button can be fetched only after show().
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        String passInput = input.getText().toString();
                        // Either the master or the discount passcode unlocks every report for the
                        // rest of this fragment's life, not only Tech Payouts.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            isPassedByMaster = true;
                            // Example: roles {SALON_MANAGER, REVENUE} are refused here because
                            // TECHPAYOUT is missing, even though the same roles open Revenue.
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("TECHPAYOUT")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }

                            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                sync.set(false);
                                return;
                            }
                            contentFragment = new ReportTechPayout();
                            ((ReportTechPayout)contentFragment).setFragmentReport(FragmentReport.this);
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }else{
                            boolean isExist = false;
                            // Staff are checked against the S_REPORT_REVENUE permission list, so
                            // the staff who may unlock Revenue are the same staff who may unlock
                            // this report.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_REVENUE");
                            for(PermissionAccess pa : pas){
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // The code added is S_REPORT_REVENUE, so Revenue and Salon
                                    // Earnings are unlocked by this same entry.
                                    listPassedScreenCode.add("S_REPORT_REVENUE");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("TECHPAYOUT")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }

                                    if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportTechPayout();
                                    ((ReportTechPayout)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    // break leaves the loop once an entry has matched and the
                                    // report is committed; later entries are not examined.
                                    break;
                                }
                            }

                            // The error text is left in place on a later successful try, but the
                            // success path dismisses the dialog, so it is not seen again.
                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        sync.set(false);
                    }
                });
            }else{
                // Reached when S_REPORT_REVENUE needs no passcode or is already unlocked. A
                // refused role or an offline network ends here with a warning and a freed flag.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("TECHPAYOUT")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }

                if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                    sync.set(false);
                    return;
                }
                // Same open sequence as the dialog paths: new instance, back-reference, highlight
                // reset, title, replace and commit.
                contentFragment = new ReportTechPayout();
                ((ReportTechPayout)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                fragmentTransaction.commit();
            }
        }
        // Salon Earnings report, the third report under S_REPORT_REVENUE. Its own role check asks
        // for SALONEARNING.
        if(v.getId() == R.id.btnSalonEarning){
            // Example: with protection on and the list holding only S_REPORT_GIFTCARD,
            // checkPassedScreenCode returns false for S_REPORT_REVENUE and the dialog is shown,
            // unless a master passcode was accepted earlier.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_REVENUE") && !checkPassedScreenCode("S_REPORT_REVENUE") && !isPassedByMaster){
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // The discount passcode is fetched through the general setting's promotion setting
                // each time the dialog is built, so a setting refreshed between taps is picked up
                // on the next prompt.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                int maxLength = 5;
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // The keyboard is hidden before the dialog goes away, so the soft
                            // keyboard does not stay open over the report menu.
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // AlertDialog's own button handler would close the dialog after any press;
                // replacing the listener keeps control over when it closes.
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        String passInput = input.getText().toString();
                        // The master passcode is compared with equals, which is case-sensitive;
                        // the discount passcode uses equalsIgnoreCase.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            isPassedByMaster = true;
                            // A SALON_MANAGER without SALONEARNING is refused even after a valid
                            // passcode. The passcode has still set isPassedByMaster, so the next
                            // tap on any report skips the dialog.
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("SALONEARNING")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }

                            // Being offline refuses the report with the network warning; the flag
                            // is freed so another button can be tried.
                            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                sync.set(false);
                                return;
                            }
                            // contentFragment is overwritten before commit, so the field points at
                            // the Salon Earnings instance even while the swap is still pending.
                            contentFragment = new ReportSalonEarnings();
                            ((ReportSalonEarnings)contentFragment).setFragmentReport(FragmentReport.this);
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            // Dismissing after commit closes the dialog only once the transaction
                            // is queued.
                            alertDialog.dismiss();
                        }else{
                            boolean isExist = false;
                            // The same screen code as the gate: staff assigned to S_REPORT_REVENUE
                            // are the ones whose passcodes count.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_REVENUE");
                            for(PermissionAccess pa : pas){
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // S_REPORT_REVENUE also covers Revenue and Tech Payouts, so
                                    // those two open without a prompt afterwards.
                                    listPassedScreenCode.add("S_REPORT_REVENUE");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("SALONEARNING")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }

                                    if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportSalonEarnings();
                                    ((ReportSalonEarnings)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    // The first matching staff entry wins; the loop exits right
                                    // after the commit and dismiss.
                                    break;
                                }
                            }

                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        // Freed after both a successful open and a wrong passcode, so the modal
                        // dialog is the only thing still waiting for input.
                        sync.set(false);
                    }
                });
            }else{
                // Direct path: protection is off or already passed. The role and network gates
                // still run before the report opens.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("SALONEARNING")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }

                if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                    sync.set(false);
                    return;
                }
                contentFragment = new ReportSalonEarnings();
                ((ReportSalonEarnings)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                // Committed immediately from the outer onClick.
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                fragmentTransaction.commit();
            }
        }
        // Gift Card report, under screen code S_REPORT_GIFTCARD with role GIFTCARD. Tickets,
        // Membership and Promotion use the same screen code.
        if(v.getId() == R.id.btnGiftCard){
            // Example: a staff passcode accepted earlier on Tickets added S_REPORT_GIFTCARD, so
            // this check fails on its second condition and Gift Card opens without a prompt.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_GIFTCARD") && !checkPassedScreenCode("S_REPORT_GIFTCARD") && !isPassedByMaster){
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // Captured once. If it is null or empty, only the master passcode or a matching
                // staff passcode can get past this dialog.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                int maxLength = 5;
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                // Non-cancelable, with an empty positive handler replaced after show(); the same
                // construction is used by every report dialog in this method.
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // Cancel frees the flag so the menu can be used again; the transaction
                            // begun in onClick is never committed.
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // getButton is called after show() because the button is created when the dialog
                // is shown; called earlier it would return null.
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        String passInput = input.getText().toString();
                        // A master or discount passcode match opens Gift Card and sets the
                        // fragment-wide bypass.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            isPassedByMaster = true;
                            // Role gate for Gift Card: refusal needs both SALON_MANAGER present
                            // and GIFTCARD absent. Example: {SALON_MANAGER, GIFTCARD} passes,
                            // {SALON_MANAGER, MEMBERSHIP} is refused.
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("GIFTCARD")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }

                            // Refused with the network warning while
                            // ConfigUtil.NETWORK_STATUS_ONLINE is false; the unlock set above is
                            // kept.
                            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                sync.set(false);
                                return;
                            }
                            // The new Gift Card fragment receives this fragment through
                            // setFragmentReport before it is added to the container.
                            contentFragment = new ReportGiftcard();
                            ((ReportGiftcard)contentFragment).setFragmentReport(FragmentReport.this);
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }else{
                            boolean isExist = false;
                            // The staff passcodes counted are those assigned to S_REPORT_GIFTCARD.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_GIFTCARD");
                            for(PermissionAccess pa : pas){
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // Remembering S_REPORT_GIFTCARD also covers Tickets,
                                    // Membership and Promotion for later taps.
                                    listPassedScreenCode.add("S_REPORT_GIFTCARD");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("GIFTCARD")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }

                                    if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportGiftcard();
                                    ((ReportGiftcard)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    break;
                                }
                            }

                            // Neither a master, discount nor staff passcode matched, so the dialog
                            // stays up with the error text.
                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        sync.set(false);
                    }
                });
            }else{
                // No prompt needed; the manager role and network are still checked before Gift
                // Card opens.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("GIFTCARD")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }

                if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                    sync.set(false);
                    return;
                }
                contentFragment = new ReportGiftcard();
                ((ReportGiftcard)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                // Committed straight away, since no dialog is involved.
                fragmentTransaction.commit();
            }
        }
        // Membership report. It is gated by S_REPORT_GIFTCARD, like Gift Card, and checked against
        // the MEMBERSHIP role.
        if(v.getId() == R.id.btnMembership){
            // Example: with protection off for S_REPORT_GIFTCARD, checkEnablePermission returns
            // false, the first condition fails, and the else branch opens Membership straight
            // away.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_GIFTCARD") && !checkPassedScreenCode("S_REPORT_GIFTCARD") && !isPassedByMaster){
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // The comparison values are read before show(), so the OK handler works on a fixed
                // discount passcode for as long as this dialog lives.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                int maxLength = 5;
                // Input longer than five characters is cut by the filter before OK can read it.
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // Cancel leaves listPassedScreenCode and isPassedByMaster unchanged,
                            // so the next tap prompts again.
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // The real OK handler is attached to the shown button and keeps the dialog open
                // until a passcode is accepted.
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        String passInput = input.getText().toString();
                        // Master or discount passcode: Membership opens if the role and network
                        // gates allow it.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            isPassedByMaster = true;
                            // A SALON_MANAGER must also hold MEMBERSHIP. Example: {SALON_MANAGER,
                            // GIFTCARD} opens Gift Card but is refused here.
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("MEMBERSHIP")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }

                            // The network check runs after the role check, so with both failing
                            // the user sees the permission warning.
                            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                sync.set(false);
                                return;
                            }
                            // A fresh Membership instance; the one shown before, if any, is
                            // replaced rather than reused.
                            contentFragment = new ReportMembership();
                            ((ReportMembership)contentFragment).setFragmentReport(FragmentReport.this);
                            // The reset runs over the whole buttons list, hidden Bank Card and
                            // Settlement included, before the tapped button is marked on.
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }else{
                            boolean isExist = false;
                            // Staff passcodes are matched against the S_REPORT_GIFTCARD permission
                            // list, the same list Gift Card uses.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_GIFTCARD");
                            for(PermissionAccess pa : pas){
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // The unlock is recorded under S_REPORT_GIFTCARD, shared with
                                    // Tickets, Gift Card and Promotion.
                                    listPassedScreenCode.add("S_REPORT_GIFTCARD");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("MEMBERSHIP")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }

                                    if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportMembership();
                                    ((ReportMembership)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    break;
                                }
                            }

                            // No entry matched; the error text tells the user to retry in the
                            // still-open dialog.
                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        sync.set(false);
                    }
                });
            }else{
                // Direct path for Membership: the same role and network gates, then an immediate
                // open.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("MEMBERSHIP")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }

                if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                    sync.set(false);
                    return;
                }
                contentFragment = new ReportMembership();
                ((ReportMembership)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                // Committed directly in onClick.
                fragmentTransaction.commit();
            }
        }
        // Promotion report, the fourth report under S_REPORT_GIFTCARD. Its role check asks for
        // PROMOTION.
        if(v.getId() == R.id.btnPromotion){
            // Example: after a master passcode was accepted on any report, isPassedByMaster is
            // true, the third condition fails, and Promotion opens without a dialog.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_GIFTCARD") && !checkPassedScreenCode("S_REPORT_GIFTCARD") && !isPassedByMaster){
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // The discount passcode from the promotion setting works here as a general unlock,
                // not only for this Promotion report.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                int maxLength = 5;
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // hideSoftKeyboard gets the input field before the dialog is
                            // cancelled, while the field is still attached to a window.
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // The positive button's click is handled here, so a wrong passcode keeps the
                // dialog on screen.
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        String passInput = input.getText().toString();
                        // A match sets isPassedByMaster, which from now on makes the gate
                        // condition false for every report button.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            isPassedByMaster = true;
                            // Example: {SALON_MANAGER} alone is refused; {SALON_MANAGER,
                            // PROMOTION} passes.
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("PROMOTION")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }

                            // Promotion needs the network flag; offline it is refused after the
                            // passcode has been accepted.
                            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                sync.set(false);
                                return;
                            }
                            // The title becomes the Promotion button's label, read from the
                            // captured v.
                            contentFragment = new ReportPromotion();
                            ((ReportPromotion)contentFragment).setFragmentReport(FragmentReport.this);
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }else{
                            boolean isExist = false;
                            // Staff entries for S_REPORT_GIFTCARD; an entry whose staff record is
                            // not activated is skipped by the null check.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_GIFTCARD");
                            for(PermissionAccess pa : pas){
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // The screen code is added before the gates, so a refused
                                    // manager still will not be asked for a passcode again on the
                                    // four S_REPORT_GIFTCARD reports.
                                    listPassedScreenCode.add("S_REPORT_GIFTCARD");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("PROMOTION")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }

                                    if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportPromotion();
                                    ((ReportPromotion)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    break;
                                }
                            }

                            // The error text is set only after the whole permission list has been
                            // scanned without a match.
                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        // Freed so that after the report opens, or after a wrong entry, the menu
                        // is usable again.
                        sync.set(false);
                    }
                });
            }else{
                // No dialog: the PROMOTION role and network gates run, then Promotion opens.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("PROMOTION")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }

                if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                    sync.set(false);
                    return;
                }
                contentFragment = new ReportPromotion();
                ((ReportPromotion)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                // Committed from onClick with no dialog in between.
                fragmentTransaction.commit();
            }
        }
        // Appointment report. Its passcode gate uses S_REPORT_BANKCARD, the screen code that
        // Settlement and Bank Card also use, while its role check asks for APPOINTMENT.
        if(v.getId() == R.id.btnAppointment){
            // Example: a staff passcode accepted on Settlement added S_REPORT_BANKCARD, so
            // Appointment opens here without a prompt.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_BANKCARD") && !checkPassedScreenCode("S_REPORT_BANKCARD") && !isPassedByMaster){
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // Captured for the OK handler; the same discount passcode applies to every report
                // dialog.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                int maxLength = 5;
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                // The dialog is built with the alert icon and cannot be dismissed by back or
                // outside touch.
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // Cancel returns the menu to its previous state and frees the flag.
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // OK is re-wired after show(), so it closes the dialog only on success.
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        String passInput = input.getText().toString();
                        // The first tier is checked before any staff lookup, so the master or
                        // discount passcode wins even if a staff member has the same code.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            isPassedByMaster = true;
                            // Example: {SALON_MANAGER, BANKCARD} is refused here because
                            // APPOINTMENT is missing.
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("APPOINTMENT")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }

                            // Offline, Appointment is refused after the unlock has already been
                            // recorded.
                            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                sync.set(false);
                                return;
                            }
                            // New Appointment instance with a back-reference to this fragment.
                            contentFragment = new ReportAppointment();
                            ((ReportAppointment)contentFragment).setFragmentReport(FragmentReport.this);
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }else{
                            boolean isExist = false;
                            // Staff are looked up under S_REPORT_BANKCARD, so staff assigned to
                            // that code unlock Appointment, Settlement and Bank Card together.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_BANKCARD");
                            for(PermissionAccess pa : pas){
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // Recording S_REPORT_BANKCARD also stops Settlement and Bank
                                    // Card from prompting, even when those two buttons are hidden.
                                    listPassedScreenCode.add("S_REPORT_BANKCARD");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("APPOINTMENT")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }

                                    if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportAppointment();
                                    ((ReportAppointment)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    break;
                                }
                            }

                            // With no matching staff entry, the dialog shows the error and waits
                            // for another attempt.
                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        sync.set(false);
                    }
                });
            }else{
                // Direct path for Appointment: role gate, network gate, then the report opens.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("APPOINTMENT")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }

                if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                    sync.set(false);
                    return;
                }
                contentFragment = new ReportAppointment();
                ((ReportAppointment)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                // Committed immediately.
                fragmentTransaction.commit();
            }
        }
        // Customer report. It is gated by S_REPORT_CHECKIN, shared with Payment Breakdown and
        // Check In, and checked against the CUSTOMER role.
        if(v.getId() == R.id.btnCustomer){
            // Example: with S_REPORT_CHECKIN protection on and nothing unlocked, the first tap on
            // Customer, Payment Breakdown or Check In shows the dialog; after one accepted staff
            // passcode, none of the three prompts.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_CHECKIN") && !checkPassedScreenCode("S_REPORT_CHECKIN") && !isPassedByMaster){
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // Read before show(), so the OK handler compares against this snapshot of the
                // discount passcode.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                int maxLength = 5;
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // The uncommitted transaction and the unchanged highlight mean Cancel
                            // leaves the previous report on screen.
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // Button listener replaced after show(); the builder's own handler would close the
                // dialog on every press.
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        String passInput = input.getText().toString();
                        // Master or discount passcode: isPassedByMaster becomes true before
                        // Customer's own role is checked.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            isPassedByMaster = true;
                            // A SALON_MANAGER needs CUSTOMER as well. Example: {SALON_MANAGER,
                            // CUSTOMER} passes, {SALON_MANAGER, REVENUE} is refused.
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("CUSTOMER")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }

                            // Customer needs the network; offline it shows the network warning and
                            // frees the flag.
                            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                sync.set(false);
                                return;
                            }
                            // contentFragment is replaced with a new Customer report before the
                            // highlight moves.
                            contentFragment = new ReportCustomer();
                            ((ReportCustomer)contentFragment).setFragmentReport(FragmentReport.this);
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }else{
                            boolean isExist = false;
                            // The staff passcodes counted are those assigned to S_REPORT_CHECKIN.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_CHECKIN");
                            for(PermissionAccess pa : pas){
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // Recording S_REPORT_CHECKIN unlocks Payment Breakdown and
                                    // Check In as well.
                                    listPassedScreenCode.add("S_REPORT_CHECKIN");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("CUSTOMER")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }

                                    if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportCustomer();
                                    ((ReportCustomer)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    break;
                                }
                            }

                            // Wrong passcode: error text shown, dialog kept open.
                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        sync.set(false);
                    }
                });
            }else{
                // Direct path: role and network gates, then Customer opens.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("CUSTOMER")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }

                if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                    sync.set(false);
                    return;
                }
                contentFragment = new ReportCustomer();
                ((ReportCustomer)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                // Committed immediately in onClick.
                fragmentTransaction.commit();
            }
        }
        // Payment Breakdown report. It is gated by S_REPORT_CHECKIN with Customer and Check In,
        // and checked against the PMBREAKDOWN role.
        if(v.getId() == R.id.btnPaymentBreakDown){
            // Example: a staff passcode accepted earlier on Customer added S_REPORT_CHECKIN, so
            // this tap skips the dialog and goes to the role gate.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_CHECKIN") && !checkPassedScreenCode("S_REPORT_CHECKIN") && !isPassedByMaster){
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // Captured for the OK handler's first-tier comparison.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                int maxLength = 5;
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                // The dialog uses the alert icon and cannot be cancelled by back or outside touch,
                // so the user must choose OK or Cancel.
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // Cancel releases the flag; no report change happens.
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // The OK button is fetched after show() and given the handler that decides whether
                // to close.
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        String passInput = input.getText().toString();
                        // A first-tier match opens Payment Breakdown and unlocks every other
                        // report for this fragment.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            isPassedByMaster = true;
                            // Example: {SALON_MANAGER, CUSTOMER} is refused here because
                            // PMBREAKDOWN is missing.
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("PMBREAKDOWN")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }

                            // Offline, the report is refused even though the passcode was
                            // accepted.
                            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                sync.set(false);
                                return;
                            }
                            // A fresh Payment Breakdown instance is attached through replace.
                            contentFragment = new ReportPaymentBreakdown();
                            ((ReportPaymentBreakdown)contentFragment).setFragmentReport(FragmentReport.this);
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }else{
                            boolean isExist = false;
                            // Staff are matched against the S_REPORT_CHECKIN permission list.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_CHECKIN");
                            for(PermissionAccess pa : pas){
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // The unlock is stored under S_REPORT_CHECKIN, covering
                                    // Customer and Check In too.
                                    listPassedScreenCode.add("S_REPORT_CHECKIN");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("PMBREAKDOWN")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }

                                    if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportPaymentBreakdown();
                                    ((ReportPaymentBreakdown)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    break;
                                }
                            }

                            // No match in either tier; the user can retry in the same dialog.
                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        sync.set(false);
                    }
                });
            }else{
                // Direct path for Payment Breakdown: gates first, then the open.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("PMBREAKDOWN")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }

                if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                    sync.set(false);
                    return;
                }
                contentFragment = new ReportPaymentBreakdown();
                ((ReportPaymentBreakdown)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                // Committed without a dialog.
                fragmentTransaction.commit();
            }
        }
        // Extra Charge report, the first of five reports under S_REPORT_OTHERS (with Offline, SMS,
        // Clock In and Survey). Its role check asks for EXTRACHARGE.
        if(v.getId() == R.id.btnExtraCharge){
            // Example: a staff passcode accepted on SMS added S_REPORT_OTHERS, so Extra Charge
            // opens here without a dialog.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_OTHERS") && !checkPassedScreenCode("S_REPORT_OTHERS") && !isPassedByMaster){
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // Captured discount passcode for the first-tier check.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                int maxLength = 5;
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                // Non-cancelable dialog; OK and Cancel are the ways out.
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // Cancel frees the flag and leaves the previous report in place.
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // The real OK handler is attached here so a wrong passcode does not close the
                // dialog.
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        String passInput = input.getText().toString();
                        // Master or discount passcode: sets the bypass for every report.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            isPassedByMaster = true;
                            // Example: {SALON_MANAGER, SMS} opens SMS but is refused here because
                            // EXTRACHARGE is missing.
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("EXTRACHARGE")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }

                            // Extra Charge needs the network flag.
                            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                sync.set(false);
                                return;
                            }
                            // New Extra Charge instance, back-referenced to this fragment.
                            contentFragment = new ReportExtraCharge();
                            ((ReportExtraCharge)contentFragment).setFragmentReport(FragmentReport.this);
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }else{
                            boolean isExist = false;
                            // Staff assigned to S_REPORT_OTHERS can unlock Extra Charge with their
                            // own passcode.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_OTHERS");
                            for(PermissionAccess pa : pas){
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // Recording S_REPORT_OTHERS unlocks the other four reports
                                    // under that code for later taps.
                                    listPassedScreenCode.add("S_REPORT_OTHERS");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("EXTRACHARGE")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }

                                    if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportExtraCharge();
                                    ((ReportExtraCharge)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    break;
                                }
                            }

                            // Wrong passcode: the error text appears and the dialog stays open.
                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        sync.set(false);
                    }
                });
            }else{
                // Direct path: role and network gates, then Extra Charge opens.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("EXTRACHARGE")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }

                if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                    sync.set(false);
                    return;
                }
                contentFragment = new ReportExtraCharge();
                ((ReportExtraCharge)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                // Committed straight away.
                fragmentTransaction.commit();
            }
        }
        // Offline report, under S_REPORT_OTHERS with role OFFLINE. None of its three paths checks
        // ConfigUtil.NETWORK_STATUS_ONLINE, so it opens while the network flag is false.
        if(v.getId() == R.id.btnOffline){
            // Example: protection on for S_REPORT_OTHERS but an earlier accepted staff passcode on
            // Clock In put the code in the list, so the else branch runs.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_OTHERS") && !checkPassedScreenCode("S_REPORT_OTHERS") && !isPassedByMaster){
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // Captured for the first-tier check, as in the other dialogs.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                int maxLength = 5;
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // Cancel leaves the current report, title and highlight unchanged and
                            // frees the flag.
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // OK is re-wired after show() so the dialog closes only when a passcode is
                // accepted.
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        String passInput = input.getText().toString();
                        // A master or discount passcode goes straight to the role gate; there is
                        // no network gate after it.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            isPassedByMaster = true;
                            // A SALON_MANAGER needs OFFLINE. Example: {SALON_MANAGER, OFFLINE}
                            // passes even with the network flag false.
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("OFFLINE")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }
                            // The report is swapped in immediately after the role check, with no
                            // online requirement.
                            contentFragment = new ReportOffline();
                            ((ReportOffline)contentFragment).setFragmentReport(FragmentReport.this);
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }else{
                            boolean isExist = false;
                            // Staff are matched against the S_REPORT_OTHERS permission list.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_OTHERS");
                            for(PermissionAccess pa : pas){
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // Recording S_REPORT_OTHERS also unlocks Extra Charge, SMS,
                                    // Clock In and Survey.
                                    listPassedScreenCode.add("S_REPORT_OTHERS");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("OFFLINE")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportOffline();
                                    ((ReportOffline)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    break;
                                }
                            }

                            // The error text is set only when no permission entry matched.
                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        sync.set(false);
                    }
                });
            }else{
                // Direct path: only the role gate runs before Offline opens.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("OFFLINE")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }
                contentFragment = new ReportOffline();
                ((ReportOffline)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                // Committed immediately; no network check stands in the way.
                fragmentTransaction.commit();
            }
        }
        // Settlement report, under S_REPORT_BANKCARD with role BANKCARD. Like Offline, it has no
        // network gate, and its button is visible only on integrated-payment stations.
        if(v.getId() == R.id.btnSettlement){
            // Example: a staff passcode accepted on Appointment added S_REPORT_BANKCARD, so
            // Settlement opens without a prompt.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_BANKCARD") && !checkPassedScreenCode("S_REPORT_BANKCARD") && !isPassedByMaster){
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // Captured discount passcode for the first-tier comparison.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                int maxLength = 5;
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // Cancel frees the flag; Settlement is not opened.
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // The positive button is re-wired after show() to keep the dialog open on a wrong
                // passcode.
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        String passInput = input.getText().toString();
                        // Master or discount passcode: bypass set, then only the role gate runs.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            isPassedByMaster = true;
                            // Settlement and Bank Card both require BANKCARD for a SALON_MANAGER,
                            // so a manager holding that role can open both.
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("BANKCARD")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }
                            // Opened without checking the network flag.
                            contentFragment = new ReportSettlement();
                            ((ReportSettlement)contentFragment).setFragmentReport(FragmentReport.this);
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }else{
                            boolean isExist = false;
                            // Staff assigned to S_REPORT_BANKCARD can unlock Settlement, Bank Card
                            // and Appointment.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_BANKCARD");
                            for(PermissionAccess pa : pas){
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // Recording S_REPORT_BANKCARD also lets Bank Card and
                                    // Appointment open without a prompt.
                                    listPassedScreenCode.add("S_REPORT_BANKCARD");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("BANKCARD")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportSettlement();
                                    ((ReportSettlement)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    break;
                                }
                            }

                            // No match; the dialog shows the error and waits.
                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        sync.set(false);
                    }
                });
            }else{
                // Direct path: role gate only, then Settlement opens.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("BANKCARD")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }
                contentFragment = new ReportSettlement();
                ((ReportSettlement)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                // Committed immediately.
                fragmentTransaction.commit();
            }
        }
        // Bank Card report, under S_REPORT_BANKCARD with role BANKCARD and no network gate; its
        // button is hidden on stations without integrated payment.
        if(v.getId() == R.id.btnBankCard){
            // Example: a master passcode accepted earlier on any report sets isPassedByMaster, so
            // this condition is false and Bank Card skips the dialog.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_BANKCARD") && !checkPassedScreenCode("S_REPORT_BANKCARD") && !isPassedByMaster){
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // Captured for the OK handler, like every other dialog's discount passcode.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                int maxLength = 5;
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // Cancel hides the keyboard, closes the dialog and frees the flag.
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // The OK listener is set after show() on the actual button, keeping the dialog
                // open until success.
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        String passInput = input.getText().toString();
                        // First-tier match: the bypass is set and only the BANKCARD role check
                        // remains.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            isPassedByMaster = true;
                            // Example: {SALON_MANAGER, BANKCARD} opens Bank Card; {SALON_MANAGER,
                            // APPOINTMENT} is refused.
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("BANKCARD")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }
                            // Bank Card opens without any check of the network flag.
                            contentFragment = new ReportBankcard();
                            ((ReportBankcard)contentFragment).setFragmentReport(FragmentReport.this);
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }else{
                            boolean isExist = false;
                            // The staff passcodes counted are those assigned to S_REPORT_BANKCARD.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_BANKCARD");
                            for(PermissionAccess pa : pas){
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // Recording S_REPORT_BANKCARD also unlocks Settlement and
                                    // Appointment.
                                    listPassedScreenCode.add("S_REPORT_BANKCARD");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("BANKCARD")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportBankcard();
                                    ((ReportBankcard)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    break;
                                }
                            }

                            // No staff match: the error text is shown and the dialog stays open.
                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        sync.set(false);
                    }
                });
            }else{
                // Direct path: role gate only, then Bank Card opens.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("BANKCARD")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }
                contentFragment = new ReportBankcard();
                ((ReportBankcard)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                // Committed straight away.
                fragmentTransaction.commit();
            }
        }
        // SMS Usages report, under S_REPORT_OTHERS with role SMS, and it requires the network
        // flag.
        if(v.getId() == R.id.btnSms){
            // Example: protection on for S_REPORT_OTHERS and an empty list with no master unlock:
            // the dialog appears.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_OTHERS") && !checkPassedScreenCode("S_REPORT_OTHERS") && !isPassedByMaster){
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // Captured discount passcode for the first-tier check.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                int maxLength = 5;
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // Cancel frees the flag and discards nothing that was shown, since
                            // nothing was committed.
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // OK handler attached after show(), so a wrong passcode does not close the dialog.
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        String passInput = input.getText().toString();
                        // Master or discount passcode: bypass set before the SMS role and network
                        // gates.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            isPassedByMaster = true;
                            // Example: {SALON_MANAGER, SMS} passes; {SALON_MANAGER, OFFLINE} is
                            // refused here though it opens Offline.
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("SMS")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }

                            // Unlike Offline, SMS Usages is refused while the network flag is
                            // false.
                            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                sync.set(false);
                                return;
                            }
                            // New SMS Usages instance with a back-reference to this fragment.
                            contentFragment = new ReportSmsUsages();
                            ((ReportSmsUsages)contentFragment).setFragmentReport(FragmentReport.this);
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }else{
                            boolean isExist = false;
                            // Staff are matched against the S_REPORT_OTHERS permission list.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_OTHERS");
                            for(PermissionAccess pa : pas){
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // Recording S_REPORT_OTHERS unlocks the other S_REPORT_OTHERS
                                    // reports as well.
                                    listPassedScreenCode.add("S_REPORT_OTHERS");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("SMS")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }

                                    if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportSmsUsages();
                                    ((ReportSmsUsages)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    break;
                                }
                            }

                            // The error appears only after the loop has found no matching entry.
                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        sync.set(false);
                    }
                });
            }else{
                // Direct path: role and network gates, then SMS Usages opens.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("SMS")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }

                if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                    sync.set(false);
                    return;
                }
                contentFragment = new ReportSmsUsages();
                ((ReportSmsUsages)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                // Committed immediately.
                fragmentTransaction.commit();
            }
        }
        // Clock In report, under S_REPORT_OTHERS with role CLOCKIN, and it requires the network
        // flag.
        if(v.getId() == R.id.btnClockIn){
            // Example: an accepted staff passcode on Extra Charge put S_REPORT_OTHERS in the list,
            // so Clock In goes straight to its gates.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_OTHERS") && !checkPassedScreenCode("S_REPORT_OTHERS") && !isPassedByMaster){
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // Captured discount passcode for the OK handler.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                int maxLength = 5;
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // Cancel frees the flag and leaves the previous report in the content
                            // area.
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // Re-wiring OK after show() keeps the dialog open after a rejected passcode.
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        String passInput = input.getText().toString();
                        // A first-tier match sets the bypass for every report, then runs the
                        // CLOCKIN and network gates.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            isPassedByMaster = true;
                            // Example: {SALON_MANAGER, CLOCKIN} passes; {SALON_MANAGER, SMS} is
                            // refused.
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("CLOCKIN")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }

                            // Clock In is refused while offline.
                            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                sync.set(false);
                                return;
                            }
                            // New Clock In instance, attached through the outer transaction.
                            contentFragment = new ReportClockIn();
                            ((ReportClockIn)contentFragment).setFragmentReport(FragmentReport.this);
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }else{
                            boolean isExist = false;
                            // Staff assigned to S_REPORT_OTHERS can unlock Clock In.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_OTHERS");
                            for(PermissionAccess pa : pas){
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // Recording S_REPORT_OTHERS covers Extra Charge, Offline, SMS
                                    // and Survey too.
                                    listPassedScreenCode.add("S_REPORT_OTHERS");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("CLOCKIN")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }

                                    if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportClockIn();
                                    ((ReportClockIn)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    break;
                                }
                            }

                            // No match: error text, dialog still open.
                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        sync.set(false);
                    }
                });
            }else{
                // Direct path: gates, then Clock In opens.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("CLOCKIN")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }

                if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                    sync.set(false);
                    return;
                }
                contentFragment = new ReportClockIn();
                ((ReportClockIn)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                // Committed straight away.
                fragmentTransaction.commit();
            }
        }
        // Survey report, the last of the five under S_REPORT_OTHERS, checked against the SURVEY
        // role and requiring the network flag.
        if(v.getId() == R.id.btnSurvey){
            // Example: with S_REPORT_OTHERS protection switched off, checkEnablePermission returns
            // false and Survey takes the else branch whatever the other two conditions are.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_OTHERS") && !checkPassedScreenCode("S_REPORT_OTHERS") && !isPassedByMaster){
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // Captured discount passcode for the first-tier check.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                int maxLength = 5;
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // Cancel frees the flag; no report is opened.
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // OK is re-wired after show() so the dialog stays until a passcode is accepted or
                // Cancel is pressed.
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        String passInput = input.getText().toString();
                        // Master or discount passcode: the bypass is set before the role and
                        // network gates.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            isPassedByMaster = true;
                            // Example: {SALON_MANAGER, SURVEY} passes; {SALON_MANAGER, CLOCKIN} is
                            // refused.
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("SURVEY")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }

                            // Survey is refused while the network flag is false.
                            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                sync.set(false);
                                return;
                            }
                            // New Survey instance with a back-reference to this fragment.
                            contentFragment = new ReportSurvey();
                            ((ReportSurvey)contentFragment).setFragmentReport(FragmentReport.this);
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }else{
                            boolean isExist = false;
                            // Staff are matched against the S_REPORT_OTHERS permission list.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_OTHERS");
                            for(PermissionAccess pa : pas){
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // Recording S_REPORT_OTHERS also unlocks Extra Charge,
                                    // Offline, SMS and Clock In.
                                    listPassedScreenCode.add("S_REPORT_OTHERS");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("SURVEY")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }

                                    if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportSurvey();
                                    ((ReportSurvey)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    break;
                                }
                            }

                            // No match: the dialog shows the error and waits for another try.
                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        sync.set(false);
                    }
                });
            }else{
                // Direct path: gates, then Survey opens.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("SURVEY")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }

                if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                    sync.set(false);
                    return;
                }
                contentFragment = new ReportSurvey();
                ((ReportSurvey)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                // Committed immediately.
                fragmentTransaction.commit();
            }
        }

        // Check In report, gated by S_REPORT_CHECKIN together with Customer and Payment Breakdown,
        // and requiring the network flag.
        if(v.getId() == R.id.btnCheckIn){
            // Example: a staff passcode accepted on Payment Breakdown added S_REPORT_CHECKIN, so
            // Check In skips the dialog.
            if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_CHECKIN") && !checkPassedScreenCode("S_REPORT_CHECKIN") && !isPassedByMaster){
                View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(viewInflated);

                TextView text1 = (TextView)viewInflated.findViewById(R.id.textView1);
                text1.setText("Enter Passcode:");

                // Captured discount passcode for the OK handler's first tier.
                String settingPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText input = (EditText)viewInflated.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                int maxLength = 5;
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

                TextView textViewErrorMessage = (TextView)viewInflated.findViewById(R.id.textViewErrorMessage);
                textViewErrorMessage.setPadding(0, 10, 0, 0);

                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, which) -> {

                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
                            // Cancel frees the flag and leaves the menu as it was.
                            hideSoftKeyboard(input);
                            dialog.cancel();
                            sync.set(false);
                        });
                AlertDialog alertDialog = builder.create();

                if (input.getText().length() > 0) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                alertDialog.show();
                // The positive button's listener is replaced after show(), so a wrong passcode
                // keeps the dialog open.
                Button boutonOki = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                boutonOki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        String passInput = input.getText().toString();
                        // A first-tier match sets isPassedByMaster, then runs the role and network
                        // gates.
                        if(ConfigUtil.MASTER_PASS.equals(passInput) || passInput.equalsIgnoreCase(settingPass)){
                            hideSoftKeyboard(input);
                            isPassedByMaster = true;
                            if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("SURVEY")){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                sync.set(false);
                                return;
                            }

                            // Check In is refused while the network flag is false.
                            if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                sync.set(false);
                                return;
                            }
                            // New Check In instance, back-referenced to this fragment.
                            contentFragment = new ReportCheckIn();
                            ((ReportCheckIn)contentFragment).setFragmentReport(FragmentReport.this);
                            for(Button btn : buttons) {
                                btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                            }
                            Button btnMenuItem = (Button) v;
                            String titleMenu = btnMenuItem.getText().toString();
                            title.setText(titleMenu);
                            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                            fragmentTransaction.replace(R.id.contentReport, contentFragment);
                            fragmentTransaction.commit();
                            alertDialog.dismiss();
                        }else{
                            boolean isExist = false;
                            // Staff are matched against the S_REPORT_CHECKIN permission list.
                            List<PermissionAccess> pas = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REPORT_CHECKIN");
                            for(PermissionAccess pa : pas){
                                if(pa.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()) != null && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode() != null
                                        && mDatabase.getTechModel().getActivatedStaffsbyId(pa.getTechId()).getPasscode().equalsIgnoreCase(passInput)){
                                    hideSoftKeyboard(input);
                                    // Recording S_REPORT_CHECKIN also unlocks Customer and Payment
                                    // Breakdown.
                                    listPassedScreenCode.add("S_REPORT_CHECKIN");
                                    isExist = true;
                                    if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("SURVEY")){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                                        sync.set(false);
                                        return;
                                    }

                                    if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                                        showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                                        sync.set(false);
                                        return;
                                    }
                                    contentFragment = new ReportCheckIn();
                                    ((ReportCheckIn)contentFragment).setFragmentReport(FragmentReport.this);
                                    for(Button btn : buttons) {
                                        btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                                    }
                                    Button btnMenuItem = (Button) v;
                                    String titleMenu = btnMenuItem.getText().toString();
                                    title.setText(titleMenu);
                                    v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                                    fragmentTransaction.replace(R.id.contentReport, contentFragment);
                                    fragmentTransaction.commit();
                                    alertDialog.dismiss();
                                    break;
                                }
                            }

                            // No match: error text shown, dialog kept open.
                            if(!isExist){
                                textViewErrorMessage.setText("Incorrect passcode");
                            }
                        }
                        // Freed after a successful open and after a wrong passcode, as in the
                        // other dialogs.
                        sync.set(false);
                    }
                });
            }else{
                // Direct path: the role gate and then the network gate, before Check In opens.
                if(mDatabase.getRoles().contains("SALON_MANAGER") && !mDatabase.getRoles().contains("SURVEY")){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.no_permission));
                    sync.set(false);
                    return;
                }

                if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off_report));
                    sync.set(false);
                    return;
                }
                contentFragment = new ReportCheckIn();
                ((ReportCheckIn)contentFragment).setFragmentReport(FragmentReport.this);
                for(Button btn : buttons) {
                    btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
                }
                Button btn = (Button) v;
                String titleMenu = btn.getText().toString();
                title.setText(titleMenu);
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
                fragmentTransaction.replace(R.id.contentReport, contentFragment);
                // Committed directly in onClick; this is the last branch the handler checks.
                fragmentTransaction.commit();
            }
        }

    }
}
