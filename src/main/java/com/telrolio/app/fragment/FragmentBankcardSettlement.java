/*
 * Shows a bankcard settlement screen: it loads batch totals for this station's POS in the
 * background and draws them into either a PAX layout or a DataCap layout with offline rows. From
 * there the user can submit the settlement, browse a past day's totals, open the void or refund
 * screen, or go back. Nested AsyncTasks hold the fragment weakly and report back through
 * renderContents, renderBankcardPinpad and the inherited sync flag. Click handlers raise that flag
 * to block repeat taps, and most tasks clear it when they finish. The time field keys which
 * locally stored per-terminal results belong to the current load.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.BankcardPinpadAdapter;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.model.DataCapSettlementDTO;
import com.telrolio.app.model.DayEndReport;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.model.Station;
import com.telrolio.app.paxposlink.PAXProcessManage;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.Utils;
import com.pax.poslink.CommSetting;
import com.pax.poslink.WebService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Needs the inherited mDatabase to hold the current station before onCreateView runs. View setup
 * reads the station's gateway type and comm type right away and starts either a load or an address
 * lookup from them.
 */
public class FragmentBankcardSettlement extends AbstractFragment {

    private static final String TAG = "FragmentBankcardSettlement";

    /**
     * Starts a fresh load of the current batch. GetIPFromWebAsyncTask and CheckConnectPAXAsyncTask
     * also click it from code when they finish, so its listener is the one entry point for
     * reloading.
     */
    private Button btnSettlement;
    /**
     * Made invisible when history mode is entered, so a past day's totals cannot be submitted from
     * this screen.
     */
    private Button btnSubmitSettlement;
    private RecyclerView bankcardPinpadList;
    /**
     * The three offline rows switch together with the two DataCap layouts. They are hidden as a
     * group for a PAX gateway and shown as a group otherwise, including after a history load.
     */
    private LinearLayout layoutOffline1;
    private LinearLayout layoutOffline2;
    private LinearLayout layoutOffline3;

    /**
     * The only section shown for a PAX gateway; loading a history date hides it again and shows
     * the DataCap group.
     */
    private LinearLayout layoutPax;
    private LinearLayout layoutDataCap;
    private LinearLayout layoutDataCap2;

    /**
     * Batch times for which updateData has already shown the success message, started the optional
     * day-end print and zeroed the purchase totals. Repeated calls for the same time therefore do
     * that work once.
     */
    private HashSet<Long> alredayAlertMessage = new HashSet<>();
    /**
     * Key shared by the load, submit and per-terminal lookups: stored DTOs whose id equals this
     * value belong to the current run. Only a PAX load sets it, to the current epoch milliseconds.
     * For other gateways it stays 0, and SubmitSettlement uses that 0 to decide it must report the
     * result itself.
     */
    private long time = 0l;

    /*************** DataCap SettleMent Page *************************/

    private TextView datacapPurchaseTotalCount;
    /**
     * Purchase-side DataCap figures. renderContents fills them from the loaded DTO, and updateData
     * resets them to zero once a settlement for the current time is detected as successful.
     */
    private TextView datacapPurchaseCredit;
    private TextView datacapPurchaseDebit;
    private TextView datacapPurchaseTipForCredit;
    private TextView datacapPurchaseTipForDebit;
    private TextView datacapPurchaseCreditCount;
    private TextView datacapPurchaseDebitCount;
    private TextView datacapPurchaseVoid;
    private TextView datacapPurchaseCancel;
    private TextView datacapPurchaseVoidCount;
    private TextView datacapVoidPreCompletedCount;
    private TextView datacapPurchaseCancelCount;
    private TextView datacapPurchasePaymentSummary;
    private TextView datacapPurchaseTotalTip;
    private TextView datacapTipForVoidPurchase;
    private TextView datacapTipForCancelPurchase;

    /**
     * Return-side DataCap figures. Only renderContents writes them; updateData leaves them as they
     * are.
     */
    private TextView datacapReturnTotalCount;
    private TextView datacapReturnCredit;
    private TextView datacapReturnDebit;
    private TextView datacapReturnTipForCredit;
    private TextView datacapReturnTipForDebit;
    private TextView datacapReturnCreditCount;
    private TextView datacapReturnDebitCount;
    private TextView datacapReturnVoid;
    private TextView datacapReturnCancel;
    private TextView datacapReturnVoidCount;
    private TextView datacapReturnCancelCount;
    private TextView datacapTipForCancelReturn;
    private TextView datacapReturnPaymentSummary;
    private TextView datacapReturnTotalTip;

    private TextView datacapTipForVoidReturn;

    /**
     * renderContents hides the row holding cdWaiver first, then shows it again only when the waive
     * amount or the cash-back amount is above zero.
     */
    private TextView cashBack;
    private TextView cdWaiver;
    private TextView blankRow;

    /**
     * The cd and convenience-fee rows are made visible only when their amounts are positive, and
     * showing either one hides the parent of blankRow.
     */
    private TextView cd;
    private TextView cdName;
    private TextView convenientFee;

    /**
     * Offline credit and debit figures, with their totals computed as plain sums in
     * renderContents.
     */
    private TextView offlineCredit;
    private TextView offlineCreditCount;
    private TextView offlineCreditTip;

    private TextView offlineDebit;
    private TextView offlineDebitCount;
    private TextView offlineDebitTip;

    private TextView offlineTotal;
    private TextView offlineTotalCount;
    private TextView offlineTotalTip;

    /*************** DataCap SettleMent Page *************************/

    private EditText editDate;

    /**
     * Payment-type and sales totals; renderContents formats each one with FormatUtils.df2.
     */
    private TextView paymentSummaryLbl;
    private TextView cashLbl;
    private TextView creditLbl;
    private TextView debitLbl;
    private TextView rewardLbl;
    private TextView checkLbl;
    private TextView giftcardLbl;
    private TextView othersLbl;
    private TextView totalServicesLbl;
    private TextView totalSalesLbl;
    private TextView taxAndFeeLbl;

    private TextView totalExtraCharge;
    private TextView totalDiscount;
    private TextView totalTips;
    private TextView totalRefundLbl;
    /**
     * Becomes true once the refund dialog accepts the master or discount passcode, or when onStart
     * reads a true PassedByMaster argument. While true, the refund button skips the passcode
     * dialog, and the value is forwarded to the void/cancel screen through setCancel and the
     * arguments bundle.
     */
    boolean isPassedByMaster = false;

    public boolean isPassedByMaster() {
        return isPassedByMaster;
    }

    public void setPassedByMaster(boolean passedByMaster) {
        isPassedByMaster = passedByMaster;
    }

    /**
     * Restores the flag on every start. The argument must be a Boolean because it is cast
     * directly; when the key is absent, the current value is kept.
     */
    @Override public void onStart() {
        super.onStart();

        if (getArguments() != null) {
            if (getArguments().get("PassedByMaster") != null){
                isPassedByMaster = (Boolean) getArguments().get("PassedByMaster");
            }
        }
    }
    /**
     * Binds every view and picks the PAX or DataCap layout from the station's gateway type. It
     * then wires the buttons and kicks off a first load. A TCP station with a terminal ID first
     * looks up its pin-pad address; otherwise a PAX station loads at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bankcard_settlement, container, false);

		/******************* Start init components *********************/
        bankcardPinpadList  = (RecyclerView) v.findViewById(R.id.bankcardRecyclerView);

        layoutOffline1      = (LinearLayout) v.findViewById(R.id.layoutOffline1);
        layoutOffline2      = (LinearLayout) v.findViewById(R.id.layoutOffline2);
        layoutOffline3      = (LinearLayout) v.findViewById(R.id.layoutOffline3);

        layoutPax           = (LinearLayout) v.findViewById(R.id.layoutPax);
        layoutDataCap       = (LinearLayout) v.findViewById(R.id.layoutDataCap);
        layoutDataCap2      = (LinearLayout) v.findViewById(R.id.layoutDataCap2);
        // A null gateway type falls into the DataCap branch. In the PAX branch the PAX section
        // gets weight 4.3 in its parent LinearLayout.
        if(mDatabase.getStation().getGatewayType() != null && mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
            layoutOffline1.setVisibility(View.GONE);
            layoutOffline2.setVisibility(View.GONE);
            layoutOffline3.setVisibility(View.GONE);
            layoutDataCap.setVisibility(View.GONE);
            layoutDataCap2.setVisibility(View.GONE);
            layoutPax.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) layoutPax.getLayoutParams()).weight = 4.3f;
        } else {
            layoutPax.setVisibility(View.GONE);
            layoutDataCap.setVisibility(View.VISIBLE);
            layoutDataCap2.setVisibility(View.VISIBLE);
            layoutOffline1.setVisibility(View.VISIBLE);
            layoutOffline2.setVisibility(View.VISIBLE);
            layoutOffline3.setVisibility(View.VISIBLE);
        }

        /***************** DataCap  *********************/
        /*** DataCap Purchase  ***/
        datacapPurchaseCredit = (TextView) v.findViewById(R.id.datacapPurchaseCredit);
        datacapPurchaseDebit = (TextView) v.findViewById(R.id.datacapPurchaseDebit);
        datacapPurchaseTipForCredit = (TextView) v.findViewById(R.id.datacapPurchaseTipForCredit);
        datacapPurchaseTipForDebit  = (TextView) v.findViewById(R.id.datacapPurchaseTipForDebit);

        datacapPurchaseCreditCount = (TextView) v.findViewById(R.id.datacapPurchaseCreditCount);
        datacapPurchaseDebitCount  = (TextView) v.findViewById(R.id.datacapPurchaseDebitCount);

        datacapPurchaseVoid = (TextView) v.findViewById(R.id.datacapPurchaseVoid);
        datacapPurchaseCancel      = (TextView) v.findViewById(R.id.datacapPurchaseCancel);

        datacapPurchaseVoidCount   = (TextView) v.findViewById(R.id.datacapPurchaseVoidCount);
        datacapVoidPreCompletedCount = (TextView) v.findViewById(R.id.datacapVoidPreCompletedCount);
        datacapPurchaseCancelCount = (TextView) v.findViewById(R.id.datacapPurchaseCancelCount);

        datacapPurchasePaymentSummary = (TextView) v.findViewById(R.id.datacapPurchasePaymentSummary);
        datacapPurchaseTotalTip   = (TextView) v.findViewById(R.id.datacapPurchaseTotalTip);
        datacapTipForVoidPurchase   = (TextView) v.findViewById(R.id.datacapTipForVoidPurchase);
        datacapTipForCancelPurchase   = (TextView) v.findViewById(R.id.datacapTipForCancelPurchase);
        datacapPurchaseTotalCount  = (TextView) v.findViewById(R.id.datacapPurchaseTotalCount);


        /*** DataCap Return ***/
        datacapReturnTotalCount = (TextView) v.findViewById(R.id.datacapReturnTotalCount);
        datacapReturnPaymentSummary = (TextView) v.findViewById(R.id.datacapReturnPaymentSummary);
        datacapReturnTotalTip   = (TextView) v.findViewById(R.id.datacapReturnTotalTip);

        datacapReturnCredit = (TextView) v.findViewById(R.id.datacapReturnCredit);
        datacapReturnDebit  = (TextView) v.findViewById(R.id.datacapReturnDebit);

        datacapReturnTipForCredit  = (TextView) v.findViewById(R.id.datacapReturnTipForCredit);
        datacapReturnTipForDebit  = (TextView) v.findViewById(R.id.datacapReturnTipForDebit);
        datacapTipForVoidReturn   = (TextView) v.findViewById(R.id.datacapTipForVoidReturn);

        datacapReturnCreditCount   = (TextView) v.findViewById(R.id.datacapReturnCreditCount);
        datacapReturnDebitCount    = (TextView) v.findViewById(R.id.datacapReturnDebitCount);

        datacapReturnVoid = (TextView) v.findViewById(R.id.datacapReturnVoid);
        datacapReturnCancel        = (TextView) v.findViewById(R.id.datacapReturnCancel);

        datacapReturnVoidCount     = (TextView) v.findViewById(R.id.datacapReturnVoidCount);
        datacapReturnCancelCount   = (TextView) v.findViewById(R.id.datacapReturnCancelCount);

        datacapTipForCancelReturn        = (TextView) v.findViewById(R.id.datacapTipForCancelReturn);

        cashBack        = (TextView) v.findViewById(R.id.cashBack);
        cdWaiver        = (TextView) v.findViewById(R.id.cdWaiver);
        blankRow        = (TextView) v.findViewById(R.id.blankRow);

        cd        = (TextView) v.findViewById(R.id.cd);
        cdName        = (TextView) v.findViewById(R.id.cdName);
        convenientFee        = (TextView) v.findViewById(R.id.convenientFee);

        offlineCredit = (TextView) v.findViewById(R.id.offlineCredit);
        offlineCreditCount = (TextView) v.findViewById(R.id.offlineCreditCount);
        offlineCreditTip = (TextView) v.findViewById(R.id.offlineCreditTip);

        offlineDebit = (TextView) v.findViewById(R.id.offlineDebit);
        offlineDebitCount = (TextView) v.findViewById(R.id.offlineDebitCount);
        offlineDebitTip = (TextView) v.findViewById(R.id.offlineDebitTip);

        offlineTotal = (TextView) v.findViewById(R.id.offlineTotal);
        offlineTotalCount = (TextView) v.findViewById(R.id.offlineTotalCount);
        offlineTotalTip = (TextView) v.findViewById(R.id.offlineTotalTip);


        editDate = (EditText) v.findViewById(R.id.editDate);
        // The soft keyboard stays hidden. In history mode the date is picked through
        // DatePickerFragment instead of typed.
        editDate.setShowSoftInputOnFocus(false);
        // This long "EEE MM/dd/yyyy" text is longer than ten characters, so it never passes the
        // history watcher's length check and triggers no load.
        editDate.setText(DateUtil.formatDate(new Date(), "EEE MM/dd/yyyy"));
        editDate.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
        editDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        paymentSummaryLbl = (TextView) v.findViewById(R.id.paymentSummaryLbl);
        cashLbl = (TextView) v.findViewById(R.id.cashLbl);
        creditLbl = (TextView) v.findViewById(R.id.creditLbl);
        debitLbl = (TextView) v.findViewById(R.id.debitLbl);
        rewardLbl = (TextView) v.findViewById(R.id.rewardLbl);
        checkLbl = (TextView) v.findViewById(R.id.checkLbl);
        giftcardLbl = (TextView) v.findViewById(R.id.giftcardLbl);
        othersLbl = (TextView) v.findViewById(R.id.othersLbl);
        totalRefundLbl = (TextView) v.findViewById(R.id.totalRefundLbl);
        totalSalesLbl = (TextView) v.findViewById(R.id.totalSalesLbl);
        taxAndFeeLbl = (TextView) v.findViewById(R.id.taxAndFeeLbl);
        totalServicesLbl = (TextView) v.findViewById(R.id.totalServicesLbl);
        TextView specialNotesMsg = (TextView) v.findViewById(R.id.specialNotesMsg);
        TextView specialNotesLbl = (TextView) v.findViewById(R.id.specialNotesLbl);
        totalExtraCharge = (TextView) v.findViewById(R.id.totalExtraCharge);
        totalDiscount = (TextView) v.findViewById(R.id.totalDiscount);
        totalTips = (TextView) v.findViewById(R.id.totalTips);


        // Switches the screen into history mode; see BtnHistSettlementListener.
        LinearLayout btnSettlementHistory = (LinearLayout) v.findViewById(R.id.btnSettlementHistory);
        setButtonEffect(btnSettlementHistory, R.color.color_teal);
        btnSettlementHistory.setOnClickListener(new BtnHistSettlementListener(FragmentBankcardSettlement.this));

        btnSettlement = (Button)  v.findViewById(R.id.btnSettlement);
        setButtonEffect(btnSettlement, R.color.color_green);
        btnSettlement.setOnClickListener(new BtnSettlementOnClickListener(FragmentBankcardSettlement.this));

        Button btnCancelRefund        = (Button)  v.findViewById(R.id.btnCancelRefund);
        setButtonEffect(btnCancelRefund, R.color.color_green);
        // Opens FragmentBankcardVoidCancel in cancel mode. When the S_REFUND permission demands a
        // passcode and none has been accepted yet, a passcode dialog gates the navigation.
        // Otherwise the screen is replaced directly.
        btnCancelRefund.setOnClickListener(vf -> {
            boolean requirePasscode = Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REFUND");
            if(requirePasscode && !isPassedByMaster) {


                LayoutInflater factory = LayoutInflater.from(getContext());
                final View textEntryView = factory.inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(textEntryView);
                ((TextView)textEntryView.findViewById(R.id.textView1)).setText("Enter Passcode:");

                // The promotion discount passcode is also accepted here, alongside the master
                // passcode and assigned staff passcodes.
                String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                EditText editText = ((EditText) textEntryView.findViewById(R.id.editTextDialogUserInput));

                editText.setHint("");
                editText.setTextSize(30);
                editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // Input is numeric, masked, and capped at five characters. All three kinds of
                // passcode are compared against exactly what was typed.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

                TextView errorMessage = ((TextView) textEntryView.findViewById(R.id.textViewErrorMessage));
                errorMessage.setPadding(0,10,0,0);
                builder
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_uppercase_msg), new DialogInterface.OnClickListener() {
                            // The builder's listener does nothing. The handler set on the button
                            // after show() replaces it, and because that handler dismisses only on
                            // success, a wrong passcode keeps the dialog open with the error text.
                            public void onClick(DialogInterface dialog, int which) {}
                        })
                        .setNegativeButton(getString(R.string.cancel_uppercase_msg), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                hideSoftKeyboard(editText);
                                dialog.cancel();
                                // Cancelling clears sync so the other buttons respond again.
                                sync.set(false);
                            }
                        });
                AlertDialog dialog = builder.create();
                if(editText.getText().length() > 0) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                dialog.show();
                // getButton returns the dialog's button only after the dialog has been shown, so
                // the custom handler has to be attached after show().
                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(vi -> {
                    String inputPasscode = editText.getText().toString();
                    // The master passcode (exact match) or the discount passcode
                    // (case-insensitive) unlocks refunds. It also sets isPassedByMaster, so later
                    // taps on the refund button skip the dialog.
                    if(ConfigUtil.MASTER_PASS.equals(inputPasscode) || inputPasscode.equalsIgnoreCase(discountPasscode)) {
                        isPassedByMaster = true;
                        hideSoftKeyboard(editText);
                        if (!sync.get()) {
                            sync.set(true);
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                            if (fragmentManager == null) return;

                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                            FragmentBankcardVoidCancel fragment = new FragmentBankcardVoidCancel();
                            fragment.setCancel(true, isPassedByMaster);
                            fragmentTransaction.replace(R.id.fragment_container, fragment);
                            // The arguments bundle of this fragment, or a new one, carries
                            // PassedByMaster to the next screen; onStart there can read it back.
                            Bundle bundle = getArguments();
                            if(bundle == null) bundle = new Bundle();
                            bundle.putBoolean("PassedByMaster", isPassedByMaster);
                            fragment.setArguments(bundle);
                            fragmentTransaction.commit();
                            sync.set(false);
                        }
                        dialog.dismiss();
                    } else {
                        // Otherwise a staff passcode may unlock it. Each S_REFUND access entry
                        // that is assigned and whose activated staff member has a passcode equal
                        // to the input (ignoring case) grants access, and the loop stops at the
                        // first match. This path does not set isPassedByMaster, so the forwarded
                        // flag keeps its earlier value.
                        List<PermissionAccess> listAccess = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_REFUND");
                        boolean hasAccess = false;
                        for(PermissionAccess permissionAccess : listAccess) {
                            if (permissionAccess.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null
                                    && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null
                                    &&  mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(inputPasscode)) {

                                hasAccess = true;
                                hideSoftKeyboard(editText);

                                if (!sync.get()) {
                                    sync.set(true);
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                                    if (fragmentManager == null) return;

                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                    FragmentBankcardVoidCancel fragment = new FragmentBankcardVoidCancel();
                                    fragment.setCancel(true, isPassedByMaster);
                                    fragmentTransaction.replace(R.id.fragment_container, fragment);
                                    Bundle bundle = getArguments();
                                    if (bundle == null) bundle = new Bundle();
                                    bundle.putBoolean("PassedByMaster", isPassedByMaster);
                                    fragment.setArguments(bundle);
                                    fragmentTransaction.commit();
                                    sync.set(false);
                                }
                                dialog.dismiss();
                                break;
                            }
                        }

                        // Reached only when no access entry matched; the dialog stays open for
                        // another try.
                        if(!hasAccess) {
                            errorMessage.setText("Incorrect passcode");
                        }
                    }
                    // Runs after every attempt, right or wrong, so sync is clear for the next tap.
                    sync.set(false);
                });

            } else {
                // No passcode is required, or one was already accepted, so the screen switches to
                // cancel mode right away with the current flag.
                if (!sync.get()) {
                    sync.set(true);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                    if (fragmentManager == null) return;

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    FragmentBankcardVoidCancel fragment = new FragmentBankcardVoidCancel();
                    fragment.setCancel(true, isPassedByMaster);
                    fragmentTransaction.replace(R.id.fragment_container, fragment);
                    Bundle bundle = getArguments();
                    if (bundle == null) bundle = new Bundle();
                    bundle.putBoolean("PassedByMaster", isPassedByMaster);
                    fragment.setArguments(bundle);
                    fragmentTransaction.commit();
                    sync.set(false);
                }
            }
        });

        Button btnVoid        = (Button)  v.findViewById(R.id.btnVoid);
        setButtonEffect(btnVoid, R.color.color_green);
        // Opens the same void/cancel screen in void mode, with no passcode check, and passes this
        // fragment's arguments on unchanged.
        btnVoid.setOnClickListener(vf -> {
            if(!sync.get()) {
                sync.set(true);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                if (fragmentManager == null) return;

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                FragmentBankcardVoidCancel fragment = new FragmentBankcardVoidCancel();
                fragment.setCancel(false, isPassedByMaster);
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                fragment.setArguments(getArguments());
                fragmentTransaction.commit();
            }
        });

        Button btnMainScreen        = (Button)  v.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen, R.color.color_green);
        // Asks for confirmation before leaving. Both the confirm and cancel paths clear sync and
        // close the dialog; only confirm calls backMainScreen.
        btnMainScreen.setOnClickListener(vf -> {
            if(!sync.get()) {
                sync.set(true);
                final Dialog dialog = new Dialog(getContext());

                showConfirmDialog(dialog, getContext().getString(R.string.confirm), getContext().getString(R.string.msg_back_main_screen)
                        , confirmView -> {
                            sync.set(false);
                            dialog.dismiss();
                            backMainScreen();
                        }, cancelView -> {
                            sync.set(false);
                            dialog.dismiss();
                        });
            }
        });

        btnSubmitSettlement        = (Button)  v.findViewById(R.id.btnSubmitSettlement);
        setButtonEffect(btnSubmitSettlement, R.color.color_green_bold);
        // Asks for confirmation and then runs submitSettlement. For a PAX gateway it first checks
        // that a result was loaded for every distinct configured terminal, and warns when that is
        // not the case.
        btnSubmitSettlement.setOnClickListener(vf -> {
            if(!sync.get()) {
                sync.set(true);
                if(mDatabase.getStation().getGatewayType() != null && mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
                    HashMap<String, Boolean> map = new HashMap<>();
                    for(Station station : mDatabase.getStationList()) {
                        // A920 and PAXE800 stations count by terminal ID alone. Other stations
                        // count only with a non-blank comm type, a terminal ID, and a comm type of
                        // USB, AIDL, or TCP with a pin-pad IP address. Each distinct terminal ID
                        // counts once.
                        if(station.getType() == StationType.A920 || station.getType() == StationType.PAXE800) {
                            if(!map.containsKey(station.getTerminalId()))
                                map.put(station.getTerminalId(), true);
                        } else {
                            if (station.getCommType() != null && station.getCommType().trim().length() > 0
                                    && station.getTerminalId() != null && station.getTerminalId().length() > 0
                                    && (station.getCommType().equals("USB") || station.getCommType().equals("AIDL")
                                    || (station.getCommType().equals("TCP") && station.getPinPadIpAddress() != null
                                        && station.getPinPadIpAddress().length() > 0)))
                                if (!map.containsKey(station.getTerminalId()))
                                    map.put(station.getTerminalId(), true);
                        }
                    }
                    // Warns when nothing has been loaded, or when the number of stored results
                    // differs from the number of distinct terminals. For example, stations on
                    // terminals T1, T1 and T2 give a map of size 2, so a list holding one result
                    // triggers the warning. The user can still submit.
                    if(mDatabase.getLocalDataCapSettlementDTOList().size() == 0 || map.size() != mDatabase.getLocalDataCapSettlementDTOList().size()) {
                        new AlertDialog.Builder(getContext())
                                .setTitle("Submit Confirmation")
                                .setMessage("Settlement data from all PIN PADs have not been LOADED !. \n"
                                        + " Are you sure you want to submit Settlement ?")
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("YES", (dialog, which) -> {
                                    // YES leaves sync set; SubmitSettlement's onPostExecute clears
                                    // it once the settlement call returns.
                                    submitSettlement();
                                })
                                .setNegativeButton("NO", (dialog, which) -> sync.set(false)).show();
                    } else {
                        new AlertDialog.Builder(getContext())
                                .setTitle("Submit Confirmation")
                                .setMessage("Are you sure you want to submit Settlement ?")
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("YES", (dialog, which) -> {
                                    submitSettlement();
                                })
                                .setNegativeButton("NO", (dialog, which) -> sync.set(false)).show();
                    }
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Submit Confirmation")
                            .setMessage("Are you sure you want to submit Settlement ?")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("YES", (dialog, which) -> {
                                submitSettlement();
                            })
                            .setNegativeButton("NO", (dialog, which) -> sync.set(false)).show();
                }
            }
        });

        // A PAX station shows no special notes, so both the label and the message are blanked.
        if(mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
            specialNotesLbl.setText("");
            specialNotesMsg.setText("");
        }

        // A TCP station with a terminal ID first asks the PAX web service for its pin pad's
        // current address by serial number. GetIPFromWebAsyncTask then clicks btnSettlement to
        // load.
        if(mDatabase.getStation().getCommType().equals("TCP")
                && mDatabase.getStation().getTerminalId() != null
                && mDatabase.getStation().getTerminalId().trim().length() > 0) {
            WebService w = new WebService(mDatabase.getStation().getUriPax());
            w.setRequestVar("SerialNo", mDatabase.getStation().getTerminalId());
            w.setRequestVar("TerminalId","");
            w.setRequestVar("Token","");
            new GetIPFromWebAsyncTask(FragmentBankcardSettlement.this).execute(w);
        } else if(mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)){
            // A PAX station without that lookup loads at once by calling the settlement listener
            // directly, as if the button had been tapped.
            new BtnSettlementOnClickListener(FragmentBankcardSettlement.this).onClick(btnSubmitSettlement);
        }

        return v;
    }

    /**
     * Passes the current time key. It is 0 for non-PAX gateways and the last load's timestamp for
     * PAX.
     */
    private void submitSettlement() {
        new SubmitSettlement(FragmentBankcardSettlement.this).execute(time);
    }

    /**
     * Refreshes the terminal list and decides whether a settlement for the current time has
     * completed. That needs at least one stored result for this time whose result code is not
     * Error, Failed or TimeOut (ignoring case), and at least one with a non-blank result code. On
     * the first success per time it hides the spinner, reports, optionally prints, and zeroes the
     * purchase totals.
     */
    public void updateData(final DataCapSettlementDTO mDataCapSettlement){
        renderBankcardPinpad();

        int totalLoadedTerminal = 0;
        int totalLoadedTerminal2 = 0;
        for(DataCapSettlementDTO dto : mDatabase.getLocalDataCapSettlementDTOList()) {
            // A null result code is not counted here. An empty code does count here, but not in
            // the second tally, so an empty-coded result alone is not treated as success.
            if (dto.getResultCode() != null && !dto.getResultCode().equalsIgnoreCase("Error") && !dto.getResultCode().equalsIgnoreCase("Failed")
                    && !dto.getResultCode().equalsIgnoreCase("TimeOut") &&  dto.getId().longValue() == time)
                totalLoadedTerminal++;

            if(dto.getId().longValue() == time && dto.getResultCode() != null && dto.getResultCode().trim().length() > 0)
                totalLoadedTerminal2++;
        }

        HashMap<String, Boolean> map = new HashMap<>();
        for(Station station : mDatabase.getStationList()) {
            if (station.getCommType() != null && station.getCommType().trim().length() > 0
                    && station.getTerminalId() != null && station.getTerminalId().length() > 0
                    && (station.getCommType().equals("USB") || station.getCommType().equals("AIDL")
                    || (station.getCommType().equals("TCP") && station.getPinPadIpAddress() != null
                    && station.getPinPadIpAddress().length() > 0)))
                if (!map.containsKey(station.getTerminalId()))
                    map.put(station.getTerminalId(), true);
        }

        if(totalLoadedTerminal > 0 && totalLoadedTerminal2 > 0) {
            hideProcessing();
            // Guards against repeating the message, the print job and the reset when updateData
            // runs again for the same time.
            if(!alredayAlertMessage.contains(time)) {
                showMessage("Settlement successfully");
                // Prints today's day-end summary only when auto-print is enabled in the day-end
                // settings; each print job gets a fresh random UUID.
                if(mDatabase.getGeneralSettingModel().getDayEndProcessSetting().isEnableAutoPrintSummary()) {
                    String d = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
                    new PrintDayEnd(FragmentBankcardSettlement.this).setUuid(UUID.randomUUID().toString()).execute(d);
                }

                datacapPurchaseCredit.setText(FormatUtils.df2.format(0));
                datacapPurchaseDebit.setText(FormatUtils.df2.format(0));
                datacapPurchaseTipForCredit.setText(FormatUtils.df2.format(0));
                datacapPurchaseTipForDebit.setText(FormatUtils.df2.format(0));
                datacapPurchaseCreditCount.setText(FormatUtils.df2.format(0));
                datacapPurchaseDebitCount.setText(FormatUtils.df2.format(0));
                datacapPurchaseVoid.setText(FormatUtils.df2.format(0));
                datacapPurchaseCancel.setText(FormatUtils.df2.format(0));

                datacapPurchaseVoidCount.setText(FormatUtils.df2.format(0));

                datacapVoidPreCompletedCount.setText(FormatUtils.df2.format(0));


                datacapPurchaseCancelCount.setText(FormatUtils.df2.format(0));

                datacapPurchasePaymentSummary.setText(FormatUtils.df2.format(0));

                datacapPurchaseTotalTip.setText(FormatUtils.df2.format(0));

                datacapTipForVoidPurchase.setText(FormatUtils.df2.format(0));

                datacapTipForCancelPurchase.setText(FormatUtils.df2.format(0));
                datacapPurchaseTotalCount.setText(FormatUtils.df2.format(0));
                alredayAlertMessage.add(time);
            }
        }
    }

    /**
     * Copies every figure from the DTO into the views with FormatUtils.df2 for amounts and df0 for
     * counts. It derives the summary and total rows from the DTO's parts and toggles the optional
     * cd, fee and cash-back rows.
     */
    private void renderContents(final DataCapSettlementDTO mDataCapSettlement) {
        paymentSummaryLbl.setText(FormatUtils.df2.format(mDataCapSettlement.getPaymentSummary()));
        cashLbl.setText(FormatUtils.df2.format(mDataCapSettlement.getCash()));
        creditLbl.setText(FormatUtils.df2.format(mDataCapSettlement.getCardPayment()));
        debitLbl.setText(FormatUtils.df2.format(mDataCapSettlement.getDebit()));
        rewardLbl.setText(FormatUtils.df2.format(mDataCapSettlement.getRedeemedAmt()));
        checkLbl.setText(FormatUtils.df2.format(mDataCapSettlement.getCheck()));
        giftcardLbl.setText(FormatUtils.df2.format(mDataCapSettlement.getGiftcard()));
        othersLbl.setText(FormatUtils.df2.format(mDataCapSettlement.getOthers()));

        cdWaiver.setText(FormatUtils.df2.format(mDataCapSettlement.getCdWaive()));
        cashBack.setText(FormatUtils.df2.format(mDataCapSettlement.getCashBack()));
        ((View) cdWaiver.getParent()).setVisibility(View.GONE);
        if(mDataCapSettlement.getCdWaive() > 0 || mDataCapSettlement.getCashBack() > 0) ((View) cdWaiver.getParent()).setVisibility(View.VISIBLE);

        totalServicesLbl.setText(FormatUtils.df2.format(mDataCapSettlement.getTotalServices()));
        totalSalesLbl.setText(FormatUtils.df2.format(mDataCapSettlement.getTotalSales()));
        taxAndFeeLbl.setText(FormatUtils.df2.format(mDataCapSettlement.getTaxAndFee()));
        totalExtraCharge.setText(FormatUtils.df2.format(mDataCapSettlement.getExtraCharge()));
        totalDiscount.setText(FormatUtils.df2.format(mDataCapSettlement.getPromoDiscSum()));
        totalTips.setText(FormatUtils.df2.format(mDataCapSettlement.getTipSum()));
        totalRefundLbl .setText(FormatUtils.df2.format(mDataCapSettlement.getTotalRefund()));

        // Credit and debit purchases are shown net of their cd portion. For example, a credit
        // purchase of 100.00 with cdCredit 3.00 shows 97.00.
        datacapPurchaseCredit.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapCreditPurchase() - mDataCapSettlement.getCdCredit()));
        datacapPurchaseDebit.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapDebitPurchase() - mDataCapSettlement.getCdDebit()));
        datacapPurchaseTipForCredit.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapTipForCreditPurchase()));
        datacapPurchaseTipForDebit.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapTipForDebitPurchase()));
        datacapPurchaseVoid.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapVoidPurchase()));
        datacapPurchaseCancel.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapCancellationPurchase()));

        // Net purchase total = credit + debit − void − cancellation − cd. For example, 100 + 50 −
        // 10 − 5 − 3 gives 132.00.
        datacapPurchasePaymentSummary.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapCreditPurchase() + mDataCapSettlement.getDatacapDebitPurchase()
                - mDataCapSettlement.getDatacapVoidPurchase() - mDataCapSettlement.getDatacapCancellationPurchase() - mDataCapSettlement.getCd()));

        // Purchase tip total = credit tip + debit tip − void tip. For example, 8 + 2 − 1 gives
        // 9.00.
        datacapPurchaseTotalTip.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapTipForCreditPurchase() + mDataCapSettlement.getDatacapTipForDebitPurchase() -
                mDataCapSettlement.getDatacapTipForVoidPurchase()));

        datacapPurchaseCreditCount.setText(FormatUtils.df0.format(mDataCapSettlement.getCreditPurchaseCount()));
        datacapPurchaseDebitCount.setText(FormatUtils.df0.format(mDataCapSettlement.getDebitPurchaseCount()));
        datacapPurchaseVoidCount.setText(FormatUtils.df0.format(mDataCapSettlement.getVoidPurchaseCount()));
        datacapVoidPreCompletedCount.setText(FormatUtils.df0.format(mDataCapSettlement.getVoidPreCompleted()));
        datacapPurchaseCancelCount.setText(FormatUtils.df0.format(mDataCapSettlement.getCancelPurchaseCount()));
        // Purchase count = credit + debit − void + cancel. For example, 10 + 5 − 2 + 1 gives 14.
        datacapPurchaseTotalCount.setText(FormatUtils.df0.format(mDataCapSettlement.getCreditPurchaseCount() + mDataCapSettlement.getDebitPurchaseCount() -
                mDataCapSettlement.getVoidPurchaseCount() + mDataCapSettlement.getCancelPurchaseCount()));

        datacapTipForVoidPurchase.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapTipForVoidPurchase()));
        datacapTipForCancelPurchase.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapTipForCancelPurchase()));

        // The cd row appears only when cd is positive, and it takes its label from the configured
        // fee name.
        if(mDataCapSettlement.getCd() > 0) {
            ((View) cd.getParent()).setVisibility(View.VISIBLE);
            ((View) blankRow.getParent()).setVisibility(View.GONE);
            cdName.setText(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName());
            cd.setText(FormatUtils.df2.format(mDataCapSettlement.getCd()));
        }

        if(mDataCapSettlement.getConvenientFee() > 0) {
            ((View) convenientFee.getParent()).setVisibility(View.VISIBLE);
            ((View) blankRow.getParent()).setVisibility(View.GONE);
            convenientFee.setText(FormatUtils.df2.format(mDataCapSettlement.getConvenientFee()));
        }

        // The return summary is the DTO's own datacapPaymentSummary minus cd. For a history load,
        // LoadHistoryDataBackground sets that summary just before this call.
        datacapReturnPaymentSummary.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapPaymentSummary() - mDataCapSettlement.getCd()));
        datacapReturnCredit.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapCreditReturn()));
        datacapReturnDebit.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapDebitReturn()));
        datacapReturnTipForCredit.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapTipForCreditReturn()));
        datacapReturnTipForDebit.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapTipForDebitReturn()));
        datacapTipForVoidReturn.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapTipForVoidReturn()));
        datacapReturnVoid.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapVoidReturn()));
        datacapReturnCancel.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapCancellationReturn()));
        datacapReturnTotalTip.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapTipForCreditReturn() + mDataCapSettlement.getDatacapTipForDebitReturn() -
                mDataCapSettlement.getDatacapTipForVoidReturn()));
        datacapReturnCreditCount.setText(FormatUtils.df0.format(mDataCapSettlement.getCreditReturnCount()));
        datacapReturnDebitCount.setText(FormatUtils.df0.format(mDataCapSettlement.getDebitReturnCount()));
        datacapReturnVoidCount.setText(FormatUtils.df0.format(mDataCapSettlement.getVoidReturnCount()));
        datacapReturnCancelCount.setText(FormatUtils.df0.format(mDataCapSettlement.getCancelReturnCount()));
        datacapTipForCancelReturn.setText(FormatUtils.df2.format(mDataCapSettlement.getDatacapTipForCancelReturn()));
        // Return count = credit + debit − void, with cancel counts left out. For example, 4 + 1 −
        // 1 gives 4.
        datacapReturnTotalCount.setText(FormatUtils.df0.format(mDataCapSettlement.getCreditReturnCount() + mDataCapSettlement.getDebitReturnCount() -
                mDataCapSettlement.getVoidReturnCount()));

        offlineCredit.setText(FormatUtils.df2.format(mDataCapSettlement.getOfflineCredit()));
        offlineCreditCount.setText(FormatUtils.df0.format(mDataCapSettlement.getOfflineCreditCount()));
        offlineCreditTip.setText(FormatUtils.df2.format(mDataCapSettlement.getOfflineCreditTip()));

        offlineDebit.setText(FormatUtils.df2.format(mDataCapSettlement.getOfflineDebit()));
        offlineDebitCount.setText(FormatUtils.df0.format(mDataCapSettlement.getOfflineDebitCount()));
        offlineDebitTip.setText(FormatUtils.df2.format(mDataCapSettlement.getOfflineDebitTip()));

        // Offline totals are plain sums of the credit and debit figures, counts and tips.
        offlineTotal.setText(FormatUtils.df2.format(mDataCapSettlement.getOfflineCredit() + mDataCapSettlement.getOfflineDebit()));
        offlineTotalCount.setText(FormatUtils.df0.format(mDataCapSettlement.getOfflineCreditCount() + mDataCapSettlement.getOfflineDebitCount()));
        offlineTotalTip.setText(FormatUtils.df2.format(mDataCapSettlement.getOfflineCreditTip() + mDataCapSettlement.getOfflineDebitTip()));
    }

    /**
     * Rebuilds the horizontal terminal list from the stored results whose id matches the current
     * time. It keeps the first result met for each terminal ID, so duplicates for one terminal
     * appear once.
     */
    public void renderBankcardPinpad() {
        HashMap<String, DataCapSettlementDTO> pinpads = new HashMap<>();
        for(DataCapSettlementDTO item : mDatabase.getLocalDataCapSettlementDTOList()) {
            if(item.getId().longValue() == time){
                if(!pinpads.containsKey(item.getTerminalId())) {
                    pinpads.put(item.getTerminalId(), item);
                }
            }
        }

			 // A new adapter is built on every call, from the map's values; HashMap does not
			 // define their order.
			 BankcardPinpadAdapter orderItemAdapter = new BankcardPinpadAdapter(getContext(),
		                new ArrayList<>(pinpads.values()));

		        bankcardPinpadList.setAdapter(orderItemAdapter);
		        orderItemAdapter.notifyDataSetChanged();

			  	LinearLayoutManager linearLayoutManager
	                = new LinearLayoutManager(getContext(),
	                LinearLayoutManager.HORIZONTAL,
	                false);

	        bankcardPinpadList.setLayoutManager(linearLayoutManager);
	}

	/*********************************  Start BtnSettlementOnClickListener Process Fragment *******************************/
	private class BtnSettlementOnClickListener implements View.OnClickListener {
		private FragmentBankcardSettlement fragBankcardSettlement;

		BtnSettlementOnClickListener(FragmentBankcardSettlement fragBankcardSettlement) {
			this.fragBankcardSettlement = fragBankcardSettlement;
		}

		@Override
		public void onClick(View v) {
			if(!sync.get()) {
				sync.set(true);
                btnSettlement.setSelected(true);
				// Clears the stored per-terminal results before each load, so the checks in
				// updateData and on submit only see results from this run.
				mDatabase.getLocalDataCapSettlementDTOList().clear();
				if(mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
                    // Only PAX gets a new time key here, which also lets updateData show its
                    // success message again for the new run. Other gateways keep time at 0.
                    time = new Date().getTime();
                }
				new LoadDataBackground(fragBankcardSettlement).execute(time);
			}
		}
	}
	/*********************************  End BtnSettlementOnClickListener Process Fragment  *******************************/

	/*********************************  Start BtnHistSettlementListener Process Fragment *******************************/
	private class BtnHistSettlementListener implements View.OnClickListener {
		private FragmentBankcardSettlement fragBankcardSettlement;
		BtnHistSettlementListener(FragmentBankcardSettlement fragBankcardSettlement) {
			this.fragBankcardSettlement = fragBankcardSettlement;
		}
		@Override
		public void onClick(View v) {
			// Enters history mode only when no other action holds sync. It hides the submit
			// button, makes the date field look editable, and wires the date picker and the
			// watcher that loads the chosen day.
			if(!sync.get()) {

				btnSubmitSettlement.setVisibility(View.INVISIBLE);

                editDate.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
                editDate.setTextColor(Color.BLACK);
				editDate.setOnClickListener(view1 -> {

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                    if (fragmentManager == null) return;

                    // sync is set before the picker opens; LoadHistoryDataBackground's
                    // onPostExecute clears it once the chosen day has loaded.
                    if(sync.get()) return;
                    sync.set(true);

                    DatePickerFragment newFragment = new DatePickerFragment();
                    newFragment.setFragment(FragmentBankcardSettlement.this);
                    newFragment.setActivity(getActivity());
                    newFragment.setEditText(editDate);
                    newFragment.setCenter(true);

                    newFragment.show(fragmentManager, "");
                });

				editDate.addTextChangedListener(new TextWatcher() {

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Only a ten-character MM/dd/yyyy value starts a load. The setText below
						// rewrites the field in the longer EEE form, which fires this watcher
						// again but fails the length check, so there is no loop.
						if(s.toString().length() == 10) {
							Date deadlineDay = DateUtil.formatStringToDate(s.toString(), "MM/dd/yyyy");
                            editDate.setText(DateUtil.formatDate(deadlineDay, "EEE MM/dd/yyyy"));
							// The parsed date is handed to the history task, which renders that
							// day's totals.
							new LoadHistoryDataBackground(fragBankcardSettlement).execute(deadlineDay);
						}
					}
				});
			}
		}
	}

    /**
     * Loads the current batch summary for this POS and time on a background thread, then draws the
     * totals and the terminal list.
     */
    private static class LoadDataBackground extends AsyncTask<Long, Object, DataCapSettlementDTO> {
        private WeakReference<FragmentBankcardSettlement> bcSettlementReference;
        private String message;

        LoadDataBackground(FragmentBankcardSettlement bcSettlement){
            bcSettlementReference = new WeakReference<>(bcSettlement);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(bcSettlementReference.get() != null)  bcSettlementReference.get().showProcessing();
        }

        @Override
        protected DataCapSettlementDTO doInBackground(Long... params) {
            FragmentBankcardSettlement activity = bcSettlementReference.get();
            // isSafe is checked both before the database call and again before touching views; a
            // null return skips rendering.
            if(activity != null && activity.isSafe()) {
                long time = params[0];
                return activity.mDatabase.getDatacapModel().getBatchSummary(activity.mDatabase.getStation().getPosId(), time);
            }
            return null;
        }

        @Override
        protected void onPostExecute(DataCapSettlementDTO aResult) {
            FragmentBankcardSettlement activity = bcSettlementReference.get();
            if(activity != null && activity.isSafe()) {
                activity.hideProcessing();
                // sync is cleared even when the result is null, so the buttons are usable again
                // after a failed load.
                activity.sync.set(false);

                if(aResult == null)
                    return;

                activity.renderContents(aResult);
                activity.renderBankcardPinpad();

                if (message != null)
                    activity.showMessage(message);
            }
        }

        /**
         * Optional text shown after a successful render; it returns this so the call can be
         * chained before execute.
         */
        public LoadDataBackground setMessage(String message) {
            this.message = message;
            return this;
        }
    }

    /**
     * Loads a past day's summary for this POS and the chosen date, and shows it in the DataCap
     * layout.
     */
    private static class LoadHistoryDataBackground extends AsyncTask<Date, Object, DataCapSettlementDTO> {
        private WeakReference<FragmentBankcardSettlement> bcSettlementReference;

        LoadHistoryDataBackground(FragmentBankcardSettlement bcSettlement){
            bcSettlementReference = new WeakReference<>(bcSettlement);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(bcSettlementReference.get() != null) bcSettlementReference.get().showProcessing();
        }

        @Override
        protected DataCapSettlementDTO doInBackground(Date... params) {
            FragmentBankcardSettlement activity = bcSettlementReference.get();
            if(activity != null && activity.isSafe())
                return activity.mDatabase.getDatacapModel().getHistory(activity.mDatabase.getStation().getPosId(), params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(DataCapSettlementDTO aResult) {
            FragmentBankcardSettlement activity = bcSettlementReference.get();
            if(activity != null && activity.isSafe()) {
                activity.hideProcessing();
                activity.sync.set(false);

                if(aResult != null) {
                    // History results do not come with a return summary ready for display, so it
                    // is computed here as credit return + debit return − void return −
                    // cancellation return before rendering.
                    aResult.setDatacapPaymentSummary(aResult.getDatacapCreditReturn() + aResult.getDatacapDebitReturn() - aResult.getDatacapVoidReturn() - aResult.getDatacapCancellationReturn());
                    activity.renderContents(aResult);
                }

                // History is always shown in the DataCap and offline layout, even on a PAX
                // station, and whether or not a result came back.
                activity.layoutPax.setVisibility(View.GONE);
                activity.layoutDataCap.setVisibility(View.VISIBLE);
                activity.layoutDataCap2.setVisibility(View.VISIBLE);
                activity.layoutOffline1.setVisibility(View.VISIBLE);
                activity.layoutOffline2.setVisibility(View.VISIBLE);
                activity.layoutOffline3.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs the settlement call for this POS and time key in the background, then reports the
     * outcome itself when time is 0.
     */
    private static class SubmitSettlement extends AsyncTask<Long, Object, DataCapSettlementDTO> {
        private WeakReference<FragmentBankcardSettlement> bcSettlementReference;

        SubmitSettlement(FragmentBankcardSettlement bcSettlement){
            bcSettlementReference = new WeakReference<>(bcSettlement);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(bcSettlementReference.get() != null) {
                bcSettlementReference.get().showProcessing();
                // Right after showing the spinner it calls hideProcessing with 60000L, so a hide
                // is requested as well as a show.
                bcSettlementReference.get().hideProcessing(60000L);
            }
        }

        @Override
        protected DataCapSettlementDTO doInBackground(Long... params) {
            FragmentBankcardSettlement activity = bcSettlementReference.get();
            if(activity != null && activity.isSafe()) {
                long time = params[0];
                return activity.mDatabase.getDatacapModel().settlement(activity.mDatabase.getStation().getPosId(), time);
            }
            return null;
        }

        @Override
        protected void onPostExecute(DataCapSettlementDTO aResult) {
            FragmentBankcardSettlement activity = bcSettlementReference.get();
            if(activity != null && activity.isSafe()) {
                // sync is cleared before the null check, so a null result still frees the buttons.
                activity.sync.set(false);

                if (aResult == null)
                    return;

                // A zero time means a non-PAX run, so this task hides the spinner and reports
                // success or error itself. For a nonzero time, updateData does that work when it
                // sees the per-terminal results for that time.
                if(activity.time == 0) {
                    activity.hideProcessing();
                    // The same success test as in updateData: a non-null result code that is not
                    // Error, Failed or TimeOut (ignoring case).
                    if (aResult.getResultCode() != null && !aResult.getResultCode().equalsIgnoreCase("Error") && !aResult.getResultCode().equalsIgnoreCase("Failed")
                            && !aResult.getResultCode().equalsIgnoreCase("TimeOut")) {
                        activity.showMessage("Settlement successfully");
                        if (activity.mDatabase.getGeneralSettingModel().getDayEndProcessSetting().isEnableAutoPrintSummary()) {
                            String d = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
                            new PrintDayEnd(activity).setUuid(UUID.randomUUID().toString()).execute(d);
                        }
                    } else {
                        activity.showMessage("Settlement error");
                    }
                }
            }
        }
    }

    /**
     * Prints the day-end summary and per-tech daily details for one MM/dd/yyyy date, then shows
     * the outcome and clears sync.
     */
    private static class PrintDayEnd extends AsyncTask<String, Void, String> {
        private WeakReference<FragmentBankcardSettlement> mainReference;
        private String uuid = "";

        PrintDayEnd(FragmentBankcardSettlement mainAct){
            mainReference = new WeakReference<>(mainAct);
        }

        PrintDayEnd setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mainReference.get() != null) mainReference.get().showProcessing();
        }

        @Override
        protected String doInBackground(String... prDate) {
            FragmentBankcardSettlement activity = mainReference.get();
            if(activity != null && activity.isSafe()) {
                // Initializes the printer once if it is not connected. If it is still not
                // connected, the task returns a message instead of printing.
                if(!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(activity.getContext());
                }
                if(!PrinterFactory.checkConnection()) {
                    return "PRINTER IS NOT CONNECTED";
                }
                // The same date is passed as both the start and the end of the report range, so
                // the report covers that single day.
                DayEndReport report = activity.mDatabase.getReportModel().getDayEndReport(activity.mDatabase.getStation().getPosId(), prDate[0], prDate[0]);
                PrinterUtils.printDayEndSummary(report, prDate[0]);
                PrinterUtils.printTechDailyDetails(report, prDate[0], activity.mDatabase);
                return "DayEnd Summary Printing Completed!";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            FragmentBankcardSettlement activity = mainReference.get();
            if(activity != null && activity.isSafe()) {
                activity.hideProcessing();
                if(result != null) activity.showMessage(result);
                activity.sync.set(false);
            }
        }
    }

    /**
     * Asks the PAX web service for the pin pad's address. It stores the IP and port on the station
     * and in the communication settings, then clicks btnSettlement to start the load.
     */
    static class GetIPFromWebAsyncTask extends AsyncTask<WebService, Void, WebService> {

        private WeakReference<FragmentBankcardSettlement> reference;

        GetIPFromWebAsyncTask(FragmentBankcardSettlement bcSettlement){
            reference = new WeakReference<>(bcSettlement);
        }

        @Override
        protected void onPreExecute() {
            FragmentBankcardSettlement activity = reference.get();
            if(activity != null && activity.isSafe()) activity.showProcessing();
        }

        @Override
        protected WebService doInBackground(WebService... params) {
            FragmentBankcardSettlement activity = reference.get();
            if(activity != null && activity.isSafe()) {
                WebService w = params[0];

                try {
                    // Waits five seconds on the background thread before sending the request.
                    Thread.sleep(5000);
                    w.process();
                    String resultCode = w.getResponseVar("ResultCode");

                    // Only a ResultCode of "0" updates anything; any other code, or an exception,
                    // leaves the station and settings unchanged.
                    if (resultCode != null && resultCode.length() != 0 && resultCode.equals("0")) {
                        String IPaddress = w.getResponseVar("IPaddress");
                        String Port = w.getResponseVar("Port");
                        String MacAddress = w.getResponseVar("MacAddress");

                        activity.mDatabase.getStation().setPinPadIpAddress(IPaddress);
                        activity.mDatabase.getStation().setPinPadPort(NumberUtil.parseInt(Port));

                        // Saves the updated station, then copies its comm type and terminal ID
                        // onto the list entry with the same serial number. The terminal checks on
                        // submit read that list.
                        activity.mDatabase.getSalonModel().updateStation(activity.mDatabase.getStation());
                        Station currentStation = activity.mDatabase.getStation();
                        for(Station s : activity.mDatabase.getStationList()) {
                            if(s.getSerialNumber().equals(currentStation.getSerialNumber())) {
                                s.setCommType(currentStation.getCommType());
                                s.setTerminalId(currentStation.getTerminalId());
                                break;
                            }
                        }
                        // Also writes the new IP, port and MAC address into the CommSetting
                        // returned by SettingINI.
                        CommSetting commset = SettingINI.getCommSetting(Objects.requireNonNull(activity.getContext()));
                        commset.setDestIP(IPaddress);
                        commset.setDestPort(Port);
                        commset.setMacAddr(MacAddress);
                    }
                } catch (Exception e) {
                    // Failures are only printed. The request object is still returned, so
                    // onPostExecute runs and the load starts anyway.
                    e.printStackTrace();
                }
                return w;
            }
            return null;
        }

        @Override
        protected void onPostExecute(WebService result) {
            FragmentBankcardSettlement activity = reference.get();
            if(activity != null && activity.isSafe()) {
                activity.hideProcessing();
                // Clicks btnSettlement whatever the lookup returned, so the load always follows
                // the lookup when the fragment is still usable.
                activity.btnSettlement.performClick();
            }
        }
    }

    /**
     * Sends an INIT command to the pin pad through PAXProcessManage with the given communication
     * settings. It warns when the reply is empty or no destination IP is set, then clicks
     * btnSettlement either way.
     */
    private static class CheckConnectPAXAsyncTask extends AsyncTask<CommSetting, Void, String> {
        private WeakReference<FragmentBankcardSettlement> bcSettlementReference;
        AbstractFragment fragment;
        CommSetting commset;

        CheckConnectPAXAsyncTask(FragmentBankcardSettlement bcSettlement){
            bcSettlementReference = new WeakReference<>(bcSettlement);
        }

        public CheckConnectPAXAsyncTask(AbstractFragment abstractFragment) {
            this.fragment = abstractFragment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(bcSettlementReference.get() != null)
                bcSettlementReference.get().showProcessing();
        }

        @Override
        protected String doInBackground(CommSetting... commSettings) {
            commset = commSettings[0];
            // Uses the fragment field set by the AbstractFragment constructor for the context,
            // while onPreExecute and onPostExecute use the weak reference set by the other
            // constructor.
            PAXProcessManage bankCardProcess = new PAXProcessManage(fragment.getContext(), commset);
            return bankCardProcess.process("INIT","");
        }

        @Override
        protected void onPostExecute(String aResult) {
            FragmentBankcardSettlement activity = bcSettlementReference.get();
            if(activity != null && activity.isSafe()) {
                activity.hideProcessing();
                activity.sync.set(false);

                // Null or blank replies, and a null or blank destination IP, all lead to the same
                // "PINPAD has NOT been connected!" dialog.
                if(aResult == null || (aResult != null && aResult.trim().length() == 0)
                        || commset.getDestIP() == null
                        || (commset.getDestIP() != null && commset.getDestIP().trim().length() == 0)) {
                    fragment.showDialog("Information Dialog", "PINPAD has NOT been connected!");
                }

                activity.btnSettlement.performClick();
            }
        }
    }
}
