package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ServiceSplitAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.appt.FragmentBookingManagement;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.Tech;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.GsonUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.NumericKeyBoardTransformationMethod;
import com.telrolio.app.util.Utils;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: builds the current bill from payment groups, payment elements and extra charges,
 * and wires the action buttons. Nearly every handler checks the inherited sync flag and sets it
 * first, so a second tap is ignored while an action runs. Each exit path has to set it back to
 * false.
 */
public class FragmentMainScreen extends AbstractFragment {
    private LinearLayout paymentLayout;
    private View viewLine, viewLineBusy;
    private TextView textBillNumber, textBillAmounts;
    private GridView gridServices;
    private NoScrollableGridView gridBusyTechs, gridActiveTechs, gridInactiveTechs;
    private RecyclerView recyclerServiceCategories;
    private PaymentGroup paymentGroup = new PaymentGroup();
    private List<PaymentGroup> paymentGroups = new ArrayList<>();
    private List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();
    private View mainView;
    private Button btnAddClient;
    private LinearLayout layoutExtraCharge;
    private TextView smsBalance, smsUsed;
    public TextView queueSize;
    private boolean enableDeletePaymentQueue;
    /**
     * Last id handed to a new payment element; 0 until the first one is created.
     */
    private int paymentEleId = 0;
    /**
     * Id of the selected payment element, or -1 when none is selected.
     */
    private long selectedPaymentEleId = -1;
    private Tech selectingTech;
    /**
     * Copy of the service being split, kept so that a cancel or a bad total can restore it.
     */
    private Service mainService;
    private int selectedElements = 0;
    /**
     * Non-empty when the bill came from a tablet; only then can deleting require the passcode.
     */
    private String bilNumberOnTablet = "";
    private double totalExtraCharges = 0d;
    private Bundle savedInstanceState;
    private boolean supportTech = false;

    /**
     * Inflates the screen and attaches every listener. Most input dialogs replace their OK
     * listener after show(), so failed validation keeps the dialog open instead of dismissing it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        mainView = inflater.inflate(R.layout.fragment_main_screen, container, false);

        TextView textCID = (TextView) mainView.findViewById(R.id.textCiD);
        textCID.setText(mDatabase.getStation().getClientId());

        TextView tvTollFee = (TextView) mainView.findViewById(R.id.textTollFee);
        tvTollFee.setText(ConfigUtil.TOLL_FREE);

        smsBalance = (TextView) mainView.findViewById(R.id.smsBalance);
        smsUsed = (TextView) mainView.findViewById(R.id.smsUsed);

        updateSMSBalance();

        // hide keyboard when tapping the screen background
        mainView.setOnClickListener(view -> hideSoftKeyboard(textCID));

        textBillNumber = (TextView) mainView.findViewById(R.id.billNo);
        textBillAmounts = (TextView) mainView.findViewById(R.id.billAmount);
        paymentLayout = (LinearLayout) mainView.findViewById(R.id.mainScreen_payment);

        //service category list
        recyclerServiceCategories = (RecyclerView) mainView.findViewById(R.id.recyclerView);

        //services grid view
        gridServices = (GridView) mainView.findViewById(R.id.gridService);

        viewLine = mainView.findViewById(R.id.viewLine);
        viewLineBusy = mainView.findViewById(R.id.viewLineBusy);

        //busy techs grid
        gridBusyTechs = (NoScrollableGridView) mainView.findViewById(R.id.gridBusyTech);

        //active techs grid
        gridActiveTechs = (NoScrollableGridView) mainView.findViewById(R.id.gridActiveTech);

        //inactive techs grid
        gridInactiveTechs = (NoScrollableGridView) mainView.findViewById(R.id.gridInactiveTech);

        Button btnPaymentQueue = (Button) mainView.findViewById(R.id.btnPMTQueue);
        setButtonEffect(btnPaymentQueue, R.color.color_green_bold);
        PaymentQueueOnClickListener paymentQueueOnClickListener = new PaymentQueueOnClickListener();
        paymentQueueOnClickListener.setFragmentMainScreen(this);
        btnPaymentQueue.setOnClickListener(paymentQueueOnClickListener);

        LinearLayout paymentQueue = (LinearLayout) mainView.findViewById(R.id.btnPaymentQueue);
        setButtonEffect(paymentQueue, R.color.color_green);
        // The flag is still set when this handler returns; the request dialog is left to release
        // it.
        paymentQueue.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            renderPaymentRequestDialog();
        });

        queueSize = (TextView) mainView.findViewById(R.id.queueSize);
        // Shows the pending payment request count as "(3)", or nothing when the queue is empty.
        int size = mDatabase.getPaymentRequestModel().getPaymentRequests().size();
        if (size == 0)
            queueSize.setText("");
        else
            queueSize.setText("(" + size + ")");

        Button menu = (Button) mainView.findViewById(R.id.btnMenu);
        setButtonEffect(menu, R.color.color_green);
        menu.setOnClickListener(new MenuOnClickListener(inflater, menu, this));

        //SYNC add new guest
        btnAddClient = (Button) mainView.findViewById(R.id.btnAddClient);
        setButtonEffect(btnAddClient, R.color.color_sky_light);
        btnAddClient.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            // The same setting switches this button. Without a full guest list it adds a client
            // under the sync guard; with one it calls supportTech() without taking the flag.
            if (!mDatabase.getStation().isFullGuestList()) {
                sync.set(true);
                // SYNC add new client
                addClient();
            } else {
                supportTech();
            }
        });
        // With a full guest list, any support-tech selection is cleared each time the view is
        // created.
        if(mDatabase.getStation().isFullGuestList()) {
            unSelectSupportTech();
        }

        Button btnDelete = (Button) mainView.findViewById(R.id.btnDelete);
        setButtonEffect(btnDelete, R.color.color_red);
        btnDelete.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);

            if (!TextUtils.isEmpty(bilNumberOnTablet)) { //sync from tablet
                // The prompt appears only for a bill with a tablet bill number, while deletion is
                // not yet unlocked and the payment-queue passcode setting is on. In every other
                // case the delete runs directly.
                if (!enableDeletePaymentQueue && LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodePaymentQueue()) {
                    LayoutInflater factory = LayoutInflater.from(getContext());
                    final View textEntryView = factory.inflate(R.layout.layout_input_dialog, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Passcode Requirement");
                    builder.setView(textEntryView);
                    TextView mes = (TextView) textEntryView.findViewById(R.id.textView1);
                    mes.setText("Enter Passcode:");
                    final String passcode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                    final EditText input = (EditText) textEntryView.findViewById(R.id.editTextDialogUserInput);
                    input.setHint("");
                    input.setTextSize(30f);
                    input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                    final TextView error = (TextView) textEntryView.findViewById(R.id.textViewErrorMessage);
                    error.setPadding(0, 10, 0, 0);
                    builder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {
                    }).setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                        hideSoftKeyboard(input);
                        dialog.cancel();
                        sync.set(false);
                    });
                    final AlertDialog alert = builder.create();
                    if (input.getText().length() > 0)
                        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    alert.show();
                    Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    // The OK handler given to the builder is empty and the real one is attached
                    // here, after show(). getButton returns null until the dialog is shown, and a
                    // builder handler always dismisses the dialog. Attached this way, a wrong
                    // passcode leaves the dialog open for another try.
                    okButton.setOnClickListener(v -> {
                        boolean wantToCloseDialog = false;
                        String pass = input.getText().toString();
                        // MASTER_PASS must match exactly; the configured discount passcode is
                        // compared ignoring case. The input is limited to 5 characters, so a
                        // passcode longer than 5 can never be typed in full.
                        if (ConfigUtil.MASTER_PASS.equals(pass) || pass.equalsIgnoreCase(passcode)) {
                            hideSoftKeyboard(input);
                            // Nothing here sets this back to false, so after one correct passcode,
                            // later deletes in this fragment skip the prompt.
                            enableDeletePaymentQueue = true;
                            processDelete();
                            wantToCloseDialog = true;
                        } else {
                            wantToCloseDialog = false;
                            error.setText("Incorrect passcode");
                        }

                        if (wantToCloseDialog)
                            alert.dismiss();
                        sync.set(false);
                    });
                } else {
                    processDelete();
                }
            } else {
                processDelete();
            }

            // Reached on every branch as soon as the tap is handled. show() does not wait for
            // input, so the flag is already cleared while the passcode dialog is still open.
            sync.set(false);
        });

        Button btnDeleteAll = (Button) mainView.findViewById(R.id.btnDeleteAll);
        setButtonEffect(btnDeleteAll, R.color.color_red);
        btnDeleteAll.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            // Nothing to delete: release the flag and skip the confirmation.
            if (paymentGroups.isEmpty() && extraChargeDetails.isEmpty()) {
                sync.set(false);
                return;
            }
            new AlertDialog.Builder(getContext()).setTitle("Confirmation").setMessage("Are you sure to delete \"ALL\" items ?").setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton("YES", (dlog, i) -> {
                revertPaymentRequests();
                clearBill();
                renderPaymentElements();
                sync.set(false);
            }).setNegativeButton("NO", (dlog, i) -> sync.set(false)).create().show();
        });

        Button btnPayment = (Button) mainView.findViewById(R.id.btnPayment);
        setButtonEffect(btnPayment, R.color.color_green_bold);
        btnPayment.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }

            sync.set(true);

            // Payment needs at least one payment group or extra charge, and every element must be
            // complete (status 0).
            if (paymentGroups.size() == 0 && extraChargeDetails.size() == 0) {
                showMessage("CANNOT make payment.\nPlease choose at least one element!");
                return;
            }

            if (getElementStatus() > 0) {
                showMessage("CANNOT make payment.\nPlease complete choosing service and tech!");
                return;
            }

            toPaymentScreen(null);

        });

        Button btnAppointment = (Button) mainView.findViewById(R.id.btnAppointment);
        setButtonEffect(btnAppointment, R.color.color_green);

        btnAppointment.setOnClickListener(view -> {
            // The network check comes before the sync guard, so offline taps only show a warning
            // and never take the flag.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog("Warning", getContext().getString(R.string.network_turn_off));
                return;
            }
            if (sync.get()) {
                return;
            }

            sync.set(true);

            clearBill();

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // The flag is released when there is no fragment manager. On success it is not reset
            // here, because this fragment is being replaced.
            if (fragmentManager == null) {
                sync.set(false);
                return;
            }
            displayHibernationScreen();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment;
            //SYNC add handler for managing booking layout
            if (!mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
                fragment = new FragmentAppointment();
            } else {
                fragment = new FragmentBookingManagement();
                Bundle bundle = new Bundle();
                bundle.putString("View", "ViewAppt");
                bundle.putString("FROM", "MainScreen");
                fragment.setArguments(bundle);
            }

            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
        });

        Button btnGuestList = (Button) mainView.findViewById(R.id.btnGuestListTurnTracker);
        setButtonEffect(btnGuestList, R.color.color_green);
        btnGuestList.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            // With a full guest list, the quick guest list opens in place and the flag is not
            // taken.
            if (!mDatabase.getStation().isFullGuestList()) {
                sync.set(true);
                clearBill();

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                if (fragmentManager == null) {
                    sync.set(false);
                    return;
                }
                displayHibernationScreen();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                FragmentGuestList fragment = new FragmentGuestList();
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                fragmentTransaction.commit();
            } else {
                showQuickGuestList(null);
            }
        });

        layoutExtraCharge = (LinearLayout) mainView.findViewById(R.id.layoutExtraCharge);
        layoutExtraCharge.setOnClickListener(view -> {
            // -1 deselects any payment element, and the extra-charge row turns red.
            selectedPaymentEleId = -1;
            layoutExtraCharge.setBackgroundColor(Color.RED);
            renderPaymentElements();
        });

        Button btnSplitService = (Button) mainView.findViewById(R.id.btnSplitService);
        setButtonEffect(btnSplitService, R.color.color_blue_light);
        btnSplitService.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            // Only the last element of the current group can be split, and only once it has a
            // service.
            if (paymentGroups.size() < 1 || paymentGroup.getPaymentElements().size() < 1) {
                showMessage("Please add service to split!");
                return;
            }
            PaymentElement pe = paymentGroup.getPaymentElements().get(paymentGroup.getPaymentElements().size() - 1);
            if (pe.getService() == null) {
                showMessage("Please add service to split!");
                return;
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("How many sub-services?");
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            final View alertView = inflater.inflate(R.layout.layout_input_dialog, null);
            alert.setView(alertView);

            TextView mes = (TextView) alertView.findViewById(R.id.textView1);
            mes.setVisibility(View.GONE);
            mes.setText("");

            final EditText input = (EditText) alertView.findViewById(R.id.editTextDialogUserInput);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            input.setLayoutParams(params);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

            final TextView error = (TextView) alertView.findViewById(R.id.textViewErrorMessage);

            alert.setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
                sync.set(false);
            }).setNegativeButton("CANCEL", (dialog, id) -> {
                hideSoftKeyboard(input);
                dialog.cancel();
                sync.set(false);
            });
            final AlertDialog alertDialog = alert.create();
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.y = 5;

            // While a dialog is open, the dialog itself blocks other taps, not the flag. sync is
            // cleared as soon as the dialog shows and again whenever it closes, so every way out
            // of it releases the flag.
            alertDialog.setOnShowListener(dialog -> sync.set(false));
            alertDialog.setOnDismissListener(dialog -> sync.set(false));

            alertDialog.show();
            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            b.setOnClickListener(view1 -> {
                int no = 5;
                String turnStr = input.getText().toString();
                boolean wantToCloseDialog = true;
                // The input holds at most one character, so only single-character entries reach
                // this check, and only 2 to 5 pass. Any failed check keeps the dialog open with
                // the error shown.
                if (!NumberUtil.checkTextParseInteger(turnStr)) {
                    wantToCloseDialog = false;
                    input.requestFocus();
                    error.setText("Please enter number of services!");
                } else {
                    no = NumberUtil.parseInt(turnStr);
                    if (no < 2) {
                        wantToCloseDialog = false;
                        input.requestFocus();
                        error.setText("Minimum number of services to split is 2.");
                    }
                    if (no > 5) {
                        wantToCloseDialog = false;
                        input.requestFocus();
                        error.setText("Maximum number of services to split is 5.");
                    }
                }
                if (wantToCloseDialog) {
                    alertDialog.dismiss();
                    // The deep copy keeps the untouched original service. pe's own service is then
                    // renamed in place and keeps its list position as part 1. CANCEL and a failed
                    // total both put this copy back on pe.
                    mainService = GsonUtils.deepCopy(pe.getService(), Service.class);
                    pe.getService().setName(mainService.getName() + " " + 1);
                    // Each part gets half of the original turns, whatever the number of parts. For
                    // example, a 2-turn service split 3 ways gives 1 turn to each part, 3 turns in
                    // all. A service under 1 turn keeps its full count on every part.
                    if (mainService.getNumberOfTurn() >= 1) {
                        pe.getService().setNumberOfTurn(mainService.getNumberOfTurn() / 2);
                    }

                    hideSoftKeyboard(input);

                    final View alertView2 = LayoutInflater.from(getContext()).inflate(R.layout.layout_split_services, null);
                    final NoScrollableGridView listServiceView  = (NoScrollableGridView) alertView2.findViewById(R.id.serviceList);
                    List<Service> services = new ArrayList<>();
                    ServiceSplitAdapter adapter = new ServiceSplitAdapter(getContext(), services);
                    adapter.setTotalPrice(mainService.getSalePrice()).setTotalDiscount(mainService.getDiscount()).setTotalDeduction(mainService.getDeduction());
                    listServiceView.setAdapter(adapter);

                    // Filled after setAdapter; the adapter was given this same list object. Part 1
                    // goes first.
                    services.add(pe.getService());
                    // Parts 2 to no are fresh copies of the original, named "<name> 2" and up.
                    // Their price, deduction and discount are zeroed so the adapter can spread the
                    // totals it was given. Part 1 keeps the full original price until it is
                    // edited.
                    for(int i = 1; i < no; i++) {
                        Service temp = GsonUtils.deepCopy(mainService, Service.class);
                        if (temp.getNumberOfTurn() >= 1) {
                            temp.setNumberOfTurn(mainService.getNumberOfTurn() / 2);
                        }

                        temp.setName(temp.getName() + " " + (i+1));
                        temp.setSalePrice(0d);
                        temp.setDeduction(0d);
                        temp.setDiscount(0d);

                        services.add(temp);
                    }

                    AlertDialog.Builder alert2 = new AlertDialog.Builder(getContext());
                    alert2.setTitle("Split price");
                    alert2.setCancelable(false);
                    alert2.setIcon(android.R.drawable.ic_input_add);
                    alert2.setView(alertView2);

                    // The split is applied only when no other action holds the flag. The flag is
                    // taken here and released once the new elements are added.
                    alert2.setPositiveButton(android.R.string.yes, (dialog2, which) -> {
                        if (sync.get()) {
                            return;
                        }
                        sync.set(true);
                        double total = 0;
                        for (Service s : services) {
                            total += s.getSalePrice();
                        }

                        // Prices are doubles, so the sum is compared within 0.00001 rather than
                        // exactly. For example, 10.00 split as 3.33 + 3.33 + 3.34 can sum to a
                        // value one rounding step away from 10.0. On a mismatch the dialog still
                        // closes and pe gets the original service back, which undoes the split.
                        if (Math.abs(total - mainService.getSalePrice()) > 0.00001) {
                            showMessage("Total split services: " + total + " IS NOT equal with Origin service:" + mainService.getSalePrice() + "\n" + "Please do split again!");
                            pe.setService(mainService);
                            hideSoftKeyboard(listServiceView);
                            return;
                        }

                        // Only new elements are added here. Part 1 is already in the group as pe
                        // and is recognised by its "<original name> 1" name; parts left at 0 are
                        // dropped. For example, "Gel" at 30.00 split 3 ways as 20 / 10 / 0 leaves
                        // "Gel 1" at 20, adds "Gel 2" at 10 and drops "Gel 3".
                        for (Service s : services) {
                            if ((s.getSalePrice() == 0) || (s.getName().equalsIgnoreCase(mainService.getName() + " 1")))
                                continue;
                            PaymentElement paymentElement = new PaymentElement();
                            paymentElement.setService(s);
                            // Pre-increment, so ids start at 1 and every element added in this
                            // fragment gets a new one.
                            paymentElement.setId(++paymentEleId);
                            paymentGroup.getPaymentElements().add(paymentElement);
                        }

                        selectedElements = 2;
                        renderPaymentElements();
                        hideSoftKeyboard(listServiceView);
                        sync.set(false);
                    });
                    // Puts the original service back on pe, undoing the rename and the halved
                    // turns.
                    alert2.setNegativeButton("CANCEL", (dialog21, which) -> {
                        pe.setService(mainService);
                        hideSoftKeyboard(alertView2);
                        dialog21.cancel();
                        sync.set(false);
                    });

                    final AlertDialog alertDialog2 = alert2.create();
                    WindowManager.LayoutParams wmlp2 = alertDialog2.getWindow().getAttributes();
                    wmlp2.gravity = Gravity.CENTER;
                    wmlp2.y = 5;
                    alertDialog2.show();
                    alertDialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    // AlertDialog marks its window FLAG_ALT_FOCUSABLE_IM when its content has no
                    // focusable view at creation. Clearing that flag after show() lets the soft
                    // keyboard reach editable fields inside the grid rows.
                    alertDialog2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            });
        });

        LinearLayout btnOpenCashierDraw = (LinearLayout) mainView.findViewById(R.id.btnOpenCashier);
        setButtonEffect(btnOpenCashierDraw, R.color.color_green_bold);
        btnOpenCashierDraw.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);

            // When S_CASHIER_DRAW is reported as enabled, the drawer needs a passcode; otherwise
            // it opens at once.
            if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_CASHIER_DRAW")) {
                LayoutInflater factory = LayoutInflater.from(getContext());
                final View textEntryView = factory.inflate(R.layout.layout_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Passcode Requirement");
                builder.setView(textEntryView);
                TextView mes = (TextView) textEntryView.findViewById(R.id.textView1);
                mes.setText("Enter Passcode:");
                final String passcode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                final EditText input = (EditText) textEntryView.findViewById(R.id.editTextDialogUserInput);
                input.setHint("");
                input.setTextSize(30f);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                final TextView error = (TextView) textEntryView.findViewById(R.id.textViewErrorMessage);
                error.setPadding(0, 10, 0, 0);
                builder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog, id) -> {
                }).setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                    hideSoftKeyboard(input);
                    dialog.cancel();
                    sync.set(false);
                });
                final AlertDialog alert = builder.create();
                if (input.getText().length() > 0)
                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                alert.show();
                Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);

                okButton.setOnClickListener(v -> {
                    boolean closeDialog = false;
                    String pass = input.getText().toString();
                    if (ConfigUtil.MASTER_PASS.equals(pass) || pass.equalsIgnoreCase(passcode)) {
                        closeDialog = true;
                        hideSoftKeyboard(input);
                        openCashierDraw();
                        alert.dismiss();
                    } else {
                        // check assigned pass code
                        List<PermissionAccess> permissionAccessList = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),  "S_CASHIER_DRAW");
                        // Any staff member with an assigned access entry for S_CASHIER_DRAW can
                        // open the drawer with their own passcode, compared ignoring case. Staff
                        // missing from the activated list, or without a passcode, are skipped.
                        for (PermissionAccess access: permissionAccessList) {
                            if (access.getAssign()
                                && mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()) != null
                                && mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode() != null
                                && mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode().equalsIgnoreCase(pass)) {
                                closeDialog = true;
                                hideSoftKeyboard(input);
                                openCashierDraw();
                                alert.dismiss();
                            }
                        }
                        // The error shows only when neither shared passcode nor any assigned staff
                        // passcode matched.
                        if (!closeDialog) {
                            error.setText("Incorrect passcode");
                        }
                    }

                    // Cleared after every OK attempt, right or wrong, even while the dialog stays
                    // open.
                    sync.set(false);
                });
            } else {
                openCashierDraw();
            }
        });
        // INVISIBLE keeps the button's space in the layout, so neighbouring buttons do not shift.
        // Its listener stays attached.
        if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getOpenCashierDraw()) {
            btnOpenCashierDraw.setVisibility(View.INVISIBLE);
        }

        //additional charge
        LinearLayout btnAddService0 = (LinearLayout) mainView.findViewById(R.id.addService0);
        setButtonEffect(btnAddService0, R.color.color_blue_light);
        btnAddService0.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            // Status 2 is the state the warning describes: a service picked but no tech yet.
            // Adding a charge is refused until a tech is assigned.
            if (getElementStatus() == 2) {
                showDialog("Warning", "Service selected. Please assign TECH for this service.");
                return;
            }
            Service additionService = new Service();
            additionService.setId(0l);
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("Additional Charge");
            alert.setIcon(android.R.drawable.ic_input_add);
            final View alertView = inflater.inflate(R.layout.layout_add_service, null);
            alert.setView(alertView);

            final EditText input = (EditText) alertView.findViewById(R.id.editTextDialogUserInput);
            input.addTextChangedListener(new TextWatcher() {
                String previousText = "";
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    previousText = charSequence.toString();
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    NumericKeyBoardTransformationMethod.onAfterTexChangedMoney(input, editable, previousText, "$");
                }
            });
            final EditText input_turn = (EditText) alertView.findViewById(R.id.editTurn);
            // hide Turn unless both turnByService and enableEditTurnInService are on
            if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() || !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService()) {
                ((View) input_turn.getParent()).setVisibility(View.GONE);
            }
            input_turn.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
            TextView tvDeduction = (TextView) alertView.findViewById(R.id.tvDeduction);
            tvDeduction.setFocusable(false);
            // Read-only label showing this button's deduction. addService0 shows 0 and never sets
            // a deduction on the service; addService1 and addService2 set 1 and 2 to match their
            // labels.
            tvDeduction.setText("0");

            // Focusing the field clears it, so a tap replaces the old value instead of appending
            // to it.
            input.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    input.getText().clear();
                }
            });

            input_turn.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    input_turn.getText().clear();
                }
            });

            final TextView error = (TextView) alertView.findViewById(R.id.textViewErrorMessage);

            alert.setCancelable(false).setPositiveButton("OK", (dialog, id) -> sync.set(false)).setNegativeButton("CANCEL", (dialog, id) -> {
                hideSoftKeyboard(input);
                dialog.cancel();
                sync.set(false);
            });
            final AlertDialog alertDialog = alert.create();
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.y = 5;

            alertDialog.setOnShowListener(dialog -> sync.set(false));
            alertDialog.setOnDismissListener(dialog -> sync.set(false));

            alertDialog.show();
            alertDialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            b.setOnClickListener(view12 -> {
                String price = input.getText().toString();
                String turn = input_turn.getText().toString();
                boolean wantToCloseDialog = true;
                // Price is checked before turn. The turn field is read and checked even when its
                // row was hidden by the settings above.
                if (!NumberUtil.checkTextParseDouble(price)) {
                    wantToCloseDialog = false;
                    input.requestFocus();
                    error.setText("Please enter amount!");
                } else if (!NumberUtil.checkTextParseDouble(turn)) {
                    wantToCloseDialog = false;
                    input_turn.requestFocus();
                    error.setText("Please enter No of Turn!");
                } else {
                    Service addition = new Service();
                    addition.setId(0l);
                    addition.setAdditionalService(true);
                    addition.setName("Additional Charge");
                    addition.setDescription("Additional Charge");
                    addition.setSalePrice(NumberUtil.parseDouble(price));
                    addition.setNumberOfTurn(NumberUtil.parseDouble(turn));
                    // With no element selected, a tech picked and the current element complete
                    // (status 0), a new element is started with that tech first. The charge is
                    // then passed in as a service.
                    if (selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0) {
                        putToPaymentElement(0, selectingTech, null);
                    }
                    putToPaymentElement(1, null, addition);
                }

                if (wantToCloseDialog) {
                    hideSoftKeyboard(input);
                    alertDialog.dismiss();
                }
            });
        });

        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        View addService1 = mainView.findViewById(R.id.addService1);
        if (!generalSetting.getDisplayAdditionServices()) {
            addService1.setVisibility(View.INVISIBLE);
        }

        LinearLayout btnAddService1 = (LinearLayout) addService1;
        setButtonEffect(btnAddService1, R.color.color_blue_light);
        btnAddService1.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (getElementStatus() == 2) {
                showDialog("Warning", "Service selected. Please assign TECH for this service.");
                return;
            }
            Service additionService = new Service();
            additionService.setId(0l);

            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setIcon(android.R.drawable.ic_input_add);
            alert.setTitle("Additional Charge");
            final View alertView = inflater.inflate(R.layout.layout_add_service, null);
            alert.setView(alertView);

            final EditText input = (EditText) alertView.findViewById(R.id.editTextDialogUserInput);
            input.addTextChangedListener(new TextWatcher() {
                String previousText = "";

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    previousText = charSequence.toString();
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    NumericKeyBoardTransformationMethod.onAfterTexChangedMoney(input, editable, previousText, "$");
                }
            });
            final EditText input_turn = (EditText) alertView.findViewById(R.id.editTurn);
            // hide Turn unless both turnByService and enableEditTurnInService are on
            if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() || !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService()) {
                ((View) input_turn.getParent()).setVisibility(View.GONE);
            }
            input_turn.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
            TextView tvDeduction = (TextView) alertView.findViewById(R.id.tvDeduction);
            tvDeduction.setFocusable(false);
            tvDeduction.setText("1");

            input.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    input.getText().clear();
                }
            });

            input_turn.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    input_turn.getText().clear();
                }
            });

            final TextView error = (TextView) alertView.findViewById(R.id.textViewErrorMessage);

            alert.setCancelable(false).setPositiveButton("OK", (dialog, id) -> sync.set(false)).setNegativeButton("CANCEL", (dialog, id) -> {
                hideSoftKeyboard(input);
                dialog.cancel();
                sync.set(false);
            });
            final AlertDialog alertDialog = alert.create();
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.y = 5;

            alertDialog.setOnShowListener(dialog -> sync.set(false));
            alertDialog.setOnDismissListener(dialog -> sync.set(false));

            alertDialog.show();
            alertDialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            b.setOnClickListener(view12 -> {
                String price = input.getText().toString();
                String turn = input_turn.getText().toString();

                boolean wantToCloseDialog = true;
                if (!NumberUtil.checkTextParseDouble(price)) {
                    wantToCloseDialog = false;
                    input.requestFocus();
                    error.setText("Please enter amount!");
                } else if (!NumberUtil.checkTextParseDouble(turn)) {
                    wantToCloseDialog = false;
                    input_turn.requestFocus();
                    error.setText("Please enter No of Turn!");
                } else {
                    Service addition = new Service();
                    addition.setId(0l);
                    addition.setDeduction(1d);
                    addition.setAdditionalService(true);
                    addition.setName("Additional Charge");
                    addition.setDescription("Additional Charge");
                    addition.setSalePrice(NumberUtil.parseDouble(price));
                    addition.setNumberOfTurn(NumberUtil.parseDouble(turn));

                    if (selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0) {
                        putToPaymentElement(0, selectingTech, null);
                    }
                    putToPaymentElement(1, null, addition);
                }

                if (wantToCloseDialog) {
                    hideSoftKeyboard(input);
                    alertDialog.dismiss();
                }
            });
        });

        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) && WindowPresenter.typeIndex >= 0) {
            // Replaces the cashier-drawer listener set earlier in this method. On this station
            // type, and only when WindowPresenter.typeIndex is non-negative, the button tests
            // hibernation and shows the current bill through WindowPresenter instead of opening
            // the drawer or asking for a passcode. It must stay after that earlier
            // setOnClickListener call, or the earlier listener would win.
            btnOpenCashierDraw.setOnClickListener((v) -> {
                WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
                windowPresenter.testHibernate();

                if (paymentGroups.isEmpty() && extraChargeDetails.isEmpty()) {
                    displayHibernationScreen();
                } else {
                    windowPresenter.displayHibernationScreen(true);
                    windowPresenter.getHibernationPresenter().renderPayments(paymentGroups, extraChargeDetails, totalExtraCharges);
                }
            });
        }

        LinearLayout btnAddService2 = (LinearLayout) mainView.findViewById(R.id.addService2);
        if (!generalSetting.getDisplayAdditionServices()) {
            btnAddService2.setVisibility(View.INVISIBLE);
        }
        setButtonEffect(btnAddService2, R.color.color_blue_light);
        btnAddService2.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (getElementStatus() == 2) {
                showDialog("Warning", "Service selected. Please assign TECH for this service.");
                return;
            }
            Service additionService = new Service();
            additionService.setId(0l);

            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("Additional Charge");
            alert.setIcon(android.R.drawable.ic_input_add);
            final View alertView = inflater.inflate(R.layout.layout_add_service, null);
            alert.setView(alertView);

            final EditText input = (EditText) alertView.findViewById(R.id.editTextDialogUserInput);
            input.addTextChangedListener(new TextWatcher() {
                String previousText = "";
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    previousText = charSequence.toString();
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    NumericKeyBoardTransformationMethod.onAfterTexChangedMoney(input, editable, previousText, "$");
                }
            });
            final EditText input_turn = (EditText) alertView.findViewById(R.id.editTurn);
            // hide Turn unless both turnByService and enableEditTurnInService are on
            if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() || !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService()) {
                ((View) input_turn.getParent()).setVisibility(View.GONE);
            }
            input_turn.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
            TextView tvDeduction = (TextView) alertView.findViewById(R.id.tvDeduction);
            tvDeduction.setFocusable(false);
            tvDeduction.setText("2");

            input.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    input.getText().clear();
                }
            });

            input_turn.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    input_turn.getText().clear();
                }
            });

            final TextView error = (TextView) alertView.findViewById(R.id.textViewErrorMessage);

            alert.setCancelable(false).setPositiveButton("OK", (dialog, id) -> sync.set(false)).setNegativeButton("CANCEL", (dialog, id) -> {
                hideSoftKeyboard(input);
                dialog.cancel();
                sync.set(false);
            });
            final AlertDialog alertDialog = alert.create();
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.y = 5;

            alertDialog.setOnShowListener(dialog -> sync.set(false));
            alertDialog.setOnDismissListener(dialog -> sync.set(false));

            alertDialog.show();
            alertDialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            b.setOnClickListener(view12 -> {
                String price = input.getText().toString();
                String turn = input_turn.getText().toString();

                boolean wantToCloseDialog = true;
                if (!NumberUtil.checkTextParseDouble(price)) {
                    wantToCloseDialog = false;
                    input.requestFocus();
                    error.setText("Please enter amount!");
                } else if (!NumberUtil.checkTextParseDouble(turn)) {
                    wantToCloseDialog = false;
                    input_turn.requestFocus();
                    error.setText("Please enter No of Turn!");
                } else {
                    Service addition = new Service();
                    addition.setId(0l);
                    addition.setDeduction(2d);
                    addition.setAdditionalService(true);
                    addition.setName("Additional Charge");
                    addition.setDescription("Additional Charge");
                    addition.setSalePrice(NumberUtil.parseDouble(price));
                    addition.setNumberOfTurn(NumberUtil.parseDouble(turn));

                    if (selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0) {
                        putToPaymentElement(0, selectingTech, null);
                    }
                    putToPaymentElement(1, null, addition);
                }

                if (wantToCloseDialog) {
                    hideSoftKeyboard(input);
                    alertDialog.dismiss();
                }
            });
        });

        LinearLayout btnAddService = (LinearLayout) mainView.findViewById(R.id.addService);
        setButtonEffect(btnAddService, R.color.color_blue_light);
        btnAddService.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            if (getElementStatus() == 2) {
                showDialog("Warning", "Service selected. Please assign TECH for this service.");
                return;
            }
            Service additionService = new Service();
            additionService.setId(0l);
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("Additional Charge");
            final View alertView = inflater.inflate(R.layout.layout_add_service_deduction, null);
            alert.setView(alertView);

            final EditText input = (EditText) alertView.findViewById(R.id.editTextDialogUserInput);
            final EditText edtName = (EditText) alertView.findViewById(R.id.edtServiceName);
            input.addTextChangedListener(new TextWatcher() {
                String previousText = "";
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    previousText = charSequence.toString();
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    NumericKeyBoardTransformationMethod.onAfterTexChangedMoney(input, editable, previousText, "$");
                }
            });
            final EditText input_turn = (EditText) alertView.findViewById(R.id.editTurn);
            // hide Turn unless both turnByService and enableEditTurnInService are on
            if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() || !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService()) {
                ((View) input_turn.getParent()).setVisibility(View.GONE);
            }
            input_turn.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
            final EditText deduction = (EditText) alertView.findViewById(R.id.editDeduction);
            deduction.addTextChangedListener(new TextWatcher() {
                String previousText = "";
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    previousText = charSequence.toString();
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    NumericKeyBoardTransformationMethod.onAfterTexChangedNumber(deduction, editable, previousText, 100);
                }
            });

            input.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    input.getText().clear();
                }
            });

            input_turn.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    input_turn.getText().clear();
                }
            });

            deduction.setOnFocusChangeListener((view1, hasFocus) -> {
                if(hasFocus) {
                    deduction.getText().clear();
                }
            });

            final TextView error = (TextView) alertView.findViewById(R.id.textViewErrorMessage);

            alert.setCancelable(false).setPositiveButton("OK", (dialog, id) -> sync.set(false)).setNegativeButton("CANCEL", (dialog, id) -> {
                hideSoftKeyboard(input);
                dialog.cancel();
                sync.set(false);
            });
            final AlertDialog alertDialog = alert.create();
            alertDialog.setIcon(android.R.drawable.ic_input_add);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.y = 5;

            alertDialog.setOnShowListener(dialog -> sync.set(false));
            alertDialog.setOnDismissListener(dialog -> sync.set(false));

            alertDialog.show();
            alertDialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            b.setOnClickListener(view13 -> {
                String serviceName = edtName.getText().toString();
                String price = input.getText().toString();
                String turn = input_turn.getText().toString();
                String deductionVal = deduction.getText().toString();

                boolean wantToCloseDialog = true;
                // Checked in this order: name, amount, turn, deduction. The first failure focuses
                // its field and keeps the dialog open.
                if (TextUtils.isEmpty(serviceName)) {
                    wantToCloseDialog = false;
                    error.setText("Please enter Service Name!");
                    edtName.requestFocus();
                } else if (!NumberUtil.checkTextParseDouble(price)) {
                    wantToCloseDialog = false;
                    error.setText("Please enter Amount!");
                    input.requestFocus();
                } else if (!NumberUtil.checkTextParseDouble(turn)) {
                    wantToCloseDialog = false;
                    input_turn.requestFocus();
                    error.setText("Please enter No of Turn!");
                } else if (!NumberUtil.checkTextParseDouble(deductionVal)) {
                    wantToCloseDialog = false;
                    error.setText("Please enter Deduction!");
                    deduction.requestFocus();
                } else {
                    Service addition = new Service();
                    addition.setId(0l);
                    addition.setAdditionalService(true);
                    addition.setName(edtName.getText().toString().trim());
                    addition.setDescription("Additional Charge customized");
                    addition.setSalePrice(NumberUtil.parseDouble(price));
                    addition.setDeduction(NumberUtil.parseDouble(deduction.getText().toString()));
                    addition.setNumberOfTurn(NumberUtil.parseDouble(input_turn.getText().toString()));

                    if (selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0) {
                        putToPaymentElement(0, selectingTech, null);
                    }
                    putToPaymentElement(1, null, addition);
                }

                if (wantToCloseDialog) {
                    hideSoftKeyboard(input);
                    alertDialog.dismiss();
                }
            });
        });

        Button btnProductItem = (Button) mainView.findViewById(R.id.btnExtraCharge);
        setButtonEffect(btnProductItem, R.color.color_blue_light);
        btnProductItem.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);

            View textEntryView = inflater.inflate(R.layout.layout_amount_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setIcon(android.R.drawable.ic_input_add);
            builder.setTitle("Product Sales");
            builder.setView(textEntryView);

            final EditText input = (EditText) textEntryView.findViewById(R.id.editTextDialogUserInput);
            input.addTextChangedListener(new TextWatcher() {
                String previousText = "";

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    previousText = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    NumericKeyBoardTransformationMethod.onAfterTexChangedMoney(input, s, previousText, "$");
                }
            });
            final TextView error = (TextView) textEntryView.findViewById(R.id.textViewErrorMessage);
            builder.setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
                sync.set(false);
            }).setNegativeButton("CANCEL", (dialog, id) -> {
                hideSoftKeyboard(input);
                dialog.cancel();
                sync.set(false);
            });
            final AlertDialog alert = builder.create();
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.y = 5;

            alert.setOnShowListener(dialog -> {
                sync.set(false);
            });
            alert.setOnDismissListener(dialog -> {
                sync.set(false);
            });

            alert.show();
            Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);

            okButton.setOnClickListener(v -> {
                String price = input.getText().toString();
                boolean wantToCloseDialog = true;
                if (!NumberUtil.checkTextParseDouble(price)) {
                    wantToCloseDialog = false;
                    error.setText("Please enter amount!");
                } else {
                    ExtraChargeDetail extraChargeDetail = new ExtraChargeDetail();
                    extraChargeDetail.setName("Product Sales");
                    extraChargeDetail.setPrice(NumberUtil.parseDouble(price));

                    // An amount of 0 or less closes the dialog without adding anything.
                    if (extraChargeDetail.getPrice() > 0)
                        addExtraChargeDetail(extraChargeDetail);
                }

                if (wantToCloseDialog) {
                    hideSoftKeyboard(input);
                    alert.dismiss();
                    // On an invalid amount the dialog stays open, and the flag stays cleared as
                    // the show listener left it.
                    sync.set(false);
                }
            });
        });

        LinearLayout btnExtraItem = (LinearLayout) mainView.findViewById(R.id.btnExtraSale);
        setButtonEffect(btnExtraItem, R.color.color_blue_light);
        btnExtraItem.setOnClickListener(view -> {
            if (sync.get()) {
                return;
            }
            sync.set(true);
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("Product Sales");
            final View alertView = inflater.inflate(R.layout.layout_extra_charge_customized, null);
            alert.setView(alertView);

            final EditText edtItemName = (EditText) alertView.findViewById(R.id.editExtraSaleName);
            final EditText input = (EditText) alertView.findViewById(R.id.editAmount);
            input.addTextChangedListener(new TextWatcher() {
                String previousText = "";

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    previousText = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    NumericKeyBoardTransformationMethod.onAfterTexChangedMoney(input, s, previousText, "$");
                }
            });
            final TextView error = (TextView) alertView.findViewById(R.id.textViewErrorMessage);

            alert.setCancelable(false).setPositiveButton("OK", (dialog, id) -> sync.set(false)).setNegativeButton("CANCEL", (dialog, id) -> {
                hideSoftKeyboard(edtItemName);
                dialog.cancel();
                sync.set(false);
            });

            AlertDialog alertDialog = alert.create();
            alertDialog.setIcon(android.R.drawable.ic_input_add);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.y = 5;

            alertDialog.setOnShowListener(dialog -> sync.set(false));
            alertDialog.setOnDismissListener(dialog -> sync.set(false));

            alertDialog.show();
            alertDialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);

            // Runs before the name field gets its focus listener, so moving focus here never
            // clears the item name.
            input.requestFocus();

            // Focus empties the name for typing. Leaving it empty puts the default extra-charge
            // name back.
            edtItemName.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    edtItemName.setText("", TextView.BufferType.EDITABLE);
                } else {
                    if (edtItemName.getText().length() == 0) {
                        edtItemName.setText(R.string.extra_charge_name);
                    }

                }
            });

            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            b.setOnClickListener(view1 -> {
                boolean wantToCloseDialog = true;
                String itemName = edtItemName.getText().toString().trim();
                if (TextUtils.isEmpty(itemName)) {
                    wantToCloseDialog = false;
                    error.setText("Please enter Item Name!");
                    edtItemName.requestFocus();
                } else {
                    if (!NumberUtil.checkTextParseDouble(input.getText().toString().trim())) {
                        wantToCloseDialog = false;
                        error.setText("Please enter Amount!");
                        input.requestFocus();
                    } else {
                        ExtraChargeDetail extraChargeDetail = new ExtraChargeDetail();
                        extraChargeDetail.setName(edtItemName.getText().toString().trim());
                        extraChargeDetail.setPrice(NumberUtil.parseDouble(input.getText().toString().trim()));

                        if (extraChargeDetail.getPrice() > 0)
                            addExtraChargeDetail(extraChargeDetail);
                    }
                }
                if (wantToCloseDialog) {
                    hideSoftKeyboard(edtItemName);
                    alertDialog.dismiss();
                    sync.set(false);
                }
            });
        });
        //SYNC hiding extra charge ad product feature button in main screen
        if (!generalSetting.getDisplayProductSales()) {
            btnProductItem.setVisibility(View.INVISIBLE);
            btnExtraItem.setVisibility(View.INVISIBLE);
        }
        // Services of the first category are shown by default. With no categories, the services
        // grid is left unfilled.
        renderTechs();
        renderServiceCategories();
        if (mDatabase.getServiceCategoryModel().getServiceCategories().size() > 0) {
            renderServices(mDatabase.getServiceCategoryModel().getServiceCategories().get(0).getId());
        }

        // An empty bill shows the hibernation screen; otherwise the existing payment elements are
        // drawn.
        if (paymentGroups.isEmpty() && extraChargeDetails.isEmpty()) {
            displayHibernationScreen();
        } else {
            renderPaymentElements();
        }

        // The printer is set up only when WindowPresenter reports more than one display.
        if (WindowPresenter.getInstance(getContext()).getCountDisplay() > 1) {
            PrinterFactory.initialize(getContext());
        }

        return mainView;
    }


}
