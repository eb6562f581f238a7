package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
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
import com.telrolio.app.fragment.appt.FragmentBookingManagement;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.GsonUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberDollarTextWatcher;
import com.telrolio.app.util.NumberMoneyDollarTextWatcher;
import com.telrolio.app.util.NumberUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Main sales screen. It builds the current bill from payment groups and extra charges, and opens
 * the appointment, guest list and queue screens. Almost every handler is guarded by `sync`, so
 * only one action or dialog runs at a time; each path must clear it when finished.
 */
public class FragmentSelectPayment extends AbstractFragment {

    private Bundle savedInstanceState;
    private View mainView;
    private TextView textBillNumber;
    private TextView textBillAmounts;
    public TextView queueSize;
    private RecyclerView recyclerServiceCategories;
    private GridView gridServices;
    private NoScrollableGridView gridBusyTechs;
    private NoScrollableGridView gridActiveTechs;
    private NoScrollableGridView gridInactiveTechs;
    private LinearLayout layoutExtraCharge;
    private LinearLayout paymentLayout;
    private View viewLine;
    private View viewLineBusy;
    private boolean enableDeletePaymentQueue;
    private Service mainService;
    private Tech selectingTech;

    /**
     * The group currently being filled. Split and add-charge act on this one, while
     * `paymentGroups` holds every group on the bill.
     */
    private PaymentGroup paymentGroup = new PaymentGroup();
    private List<PaymentGroup> paymentGroups = new ArrayList<>();
    private List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();

    /**
     * Last element id handed out. Ids come from ++ so the first one is 1 and they only increase.
     */
    private int paymentEleId = 0;
    /**
     * A value of -1 means no payment element is selected, for example after tapping the extra
     * charge area.
     */
    private long selectedPaymentEleId = -1;
    private int selectedElements = 0;

    private String bilNumberOnTablet = "";

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        mainView = inflater.inflate(R.layout.fragment_select_payment, container, false);

        Button btnMainScreen = (Button) mainView.findViewById(R.id.btnMainScreen);
        btnMainScreen.setOnClickListener(view -> {
            // Going back is ignored while another action holds the lock.
            if (!sync.get()) {
                backMainScreen();
            }
        });
        setButtonEffect(btnMainScreen, R.color.color_blue);

        textBillNumber = (TextView) mainView.findViewById(R.id.billNo);
        textBillAmounts = (TextView) mainView.findViewById(R.id.billAmount);
        paymentLayout = (LinearLayout) mainView.findViewById(R.id.mainScreen_payment);
        //main_screen
        recyclerServiceCategories = mainView.findViewById(R.id.recyclerView);

        gridServices = (GridView) mainView.findViewById(R.id.gridService);

        viewLine = mainView.findViewById(R.id.viewLine);
        viewLineBusy = mainView.findViewById(R.id.viewLineBusy);
        gridBusyTechs = (NoScrollableGridView) mainView.findViewById(R.id.gridBusyTech);
        gridActiveTechs = (NoScrollableGridView) mainView.findViewById(R.id.gridActiveTech);
        gridInactiveTechs = (NoScrollableGridView) mainView.findViewById(R.id.gridInactiveTech);

        Button button = (Button) mainView.findViewById(R.id.btnPMTQueue);
        setButtonEffect(button, R.color.color_green_bold);
        PaymentQueueOnClickListener listener = new PaymentQueueOnClickListener();
        listener.setFragmentMainScreen(this);
        button.setOnClickListener(listener);

        button = (Button) mainView.findViewById(R.id.btnPaymentQueue);
        setButtonEffect(button, R.color.color_green);
        button.setOnClickListener(view -> {
            if (!sync.get()) {
                // The lock stays taken while the queue dialog is open. It has to be released when
                // that dialog finishes, or every guarded button on this screen stops responding.
                sync.set(true);
                renderPaymentRequestDialog();
            }

        });
        queueSize = (TextView) mainView.findViewById(R.id.queueSize);
        // This local shadows the field, so the TextView is reached through `this.queueSize`. Three
        // queued requests show "(3)" and none shows an empty label.
        int queueSize = mDatabase.getPaymentRequestModel().getPaymentRequests().size();
        if(queueSize == 0)
            this.queueSize.setText("");
        else
            this.queueSize.setText(String.format("(%d)", queueSize));

        button = (Button) mainView.findViewById(R.id.btnMenu);
        setButtonEffect(button, R.color.color_green);
        button.setOnClickListener(new MenuOnClickListener(inflater,button,this));

        button = (Button) mainView.findViewById(R.id.btnAddClient);
        setButtonEffect(button, R.color.color_sky_light);
        button.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                addClient();
            }
        });

        button = (Button) mainView.findViewById(R.id.btnDelete);
        setButtonEffect(button, R.color.color_red);
        button.setOnClickListener(view -> {
            if(!sync.get()) {
                sync.set(true);
                // An empty bill number means the bill did not come from the payment queue, so it
                // is deleted without a passcode.
                if(TextUtils.isEmpty(bilNumberOnTablet))
                    processDelete();
                else {
                    // A passcode is asked only for bills taken from the payment queue, only while
                    // the setting is on, and only until it has been entered once.
                    if(!enableDeletePaymentQueue && LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodePaymentQueue()) {
                        final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                        dialogBuilder.setTitle("Passcode Requirement");
                        dialogBuilder.setView(dialogView);

                        final TextView titlePasscode = (TextView) dialogView.findViewById(R.id.textView1);
                        titlePasscode.setText("Enter Passcode:");

                        final String discountPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                        final EditText passcode = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                        passcode.setHint("");
                        passcode.setTextSize(30f);
                        passcode.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        passcode.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                        final InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(5);
                        passcode.setFilters(filterArray);

                        final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);
                        errMessage.setPadding(0, 10, 0, 0);

                        // The OK listener is empty on purpose. The real handler is attached after
                        // show() so that a wrong passcode leaves the dialog open with the error;
                        // getButton() returns null before show().
                        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).
                                setPositiveButton(getString(R.string.ok_uppercase_msg), (DialogInterface.OnClickListener) (dialog, id) -> {
                                }).setNegativeButton(getString(R.string.cancel_uppercase_msg), (DialogInterface.OnClickListener) (dialog, id) -> {
                            hideSoftKeyboard(passcode);
                            dialog.cancel();
                            sync.set(false);

                        });
                        AlertDialog alertDialog = dialogBuilder.create();
                        if (passcode.getText().length() > 0) {
                            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                        alertDialog.show();

                        // Either the master passcode or the discount passcode unlocks. The
                        // discount passcode is compared ignoring case, and a null setting never
                        // matches.
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view1 -> {
                            final String pass = passcode.getText().toString();
                            boolean processCommand = false;
                            if (ConfigUtil.MASTER_PASS.equals(pass) || pass.equalsIgnoreCase(discountPass)) {
                                processCommand = true;
                                hideSoftKeyboard(passcode);
                                // Once unlocked, the flag stays set for the life of this fragment,
                                // so later queue deletes skip the prompt.
                                enableDeletePaymentQueue = true;
                                processDelete();
                            } else {
                                processCommand = false;
                                errMessage.setText("Incorrect passcode");
                            }
                            if (processCommand)
                                alertDialog.dismiss();
                            sync.set(false);
                        });
                    }
                    else
                        processDelete();
                }
                // This runs in every branch, including while the passcode dialog is still open.
                // The dialog's own buttons reset the flag again when they finish.
                sync.set(false);
            }
        });

        button = (Button) mainView.findViewById(R.id.btnDeleteAll);
        setButtonEffect(button, R.color.color_red);
        button.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                // With nothing on the bill, the lock is released and no confirmation is shown.
                if (paymentGroups.isEmpty() && extraChargeDetails.isEmpty()) {
                    sync.set(false);
                    return;
                }
                new AlertDialog.Builder(getContext())
                        .setTitle("Confirmation")
                        .setMessage("Are you sure to delete \"ALL\" items ?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton("YES", (dialog, whichButton) -> {
                            // Queue requests are reverted while the bill is still populated. The
                            // bill is then cleared and the empty list redrawn.
                            revertPaymentRequests();
                            clearBill();
                            renderPaymentElements();
                            sync.set(false);
                        })
                        .setNegativeButton("NO", (dialog, whichButton) -> sync.set(false)).create().show();
            }
        });

        button = (Button) mainView.findViewById(R.id.btnPayment);
        setButtonEffect(button, R.color.color_green_bold);
        button.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if (paymentGroups.size() == 0 && extraChargeDetails.size() == 0) {
                    showMessage("CANNOT make payment.\nPlease choose at least one element!");
                    return;
                }
                // Any nonzero status blocks payment. Status 2, a service chosen without a tech, is
                // also what the add-charge buttons refuse.
                if (getElementStatus() > 0) {
                    showMessage("CANNOT make payment.\nPlease complete choosing service and tech!");
                    return;
                }

                toPaymentScreen(null);

            }
        });

        button = (Button) mainView.findViewById(R.id.btnAppointment);
        setButtonEffect(button, R.color.color_green);
        button.setOnClickListener(view -> {
            // The network check comes before the lock is taken, so an offline tap leaves `sync`
            // untouched.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog("Warning", getContext().getString(R.string.network_turn_off));
                return;
            }
            if (!sync.get()) {
                sync.set(true);
                // Leaving for appointments discards the bill currently on screen.
                clearBill();
                FragmentManager fgm = getActivity().getSupportFragmentManager();
                // A missing manager releases the lock, because no screen change will follow.
                if (fgm == null) {
                    sync.set(false);
                    return;
                }
                displayHibernationScreen();
                FragmentTransaction fmv = fgm.beginTransaction();
                Fragment fManagementAppt;
                // Only the booking management screen receives arguments, telling it which view to
                // open and that it came from the main screen.
                if(!mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement())
                    fManagementAppt = new FragmentAppointment();
                else {
                    fManagementAppt = new FragmentBookingManagement();
                    Bundle data = new Bundle();
                    data.putString("View", "ViewAppt");
                    data.putString("FROM","MainScreen");
                    fManagementAppt.setArguments(data);
                }
                fmv.replace(R.id.fragment_container, fManagementAppt);
                fmv.commit();
            }
        });
        button = (Button) mainView.findViewById(R.id.btnGuestListTurnTracker);
        setButtonEffect(button, R.color.color_green);
        button.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                clearBill();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm == null) {
                    sync.set(false);
                    return;
                }
                displayHibernationScreen();
                FragmentTransaction fmv = fm.beginTransaction();
                Fragment fGuestList = new FragmentGuestList();
                fmv.replace(R.id.fragment_container, fGuestList);
                fmv.commit();
            }
        });

        layoutExtraCharge = (LinearLayout) mainView.findViewById(R.id.layoutExtraCharge);
        layoutExtraCharge.setOnClickListener(view -> {
            // Selecting the extra charge area deselects every payment element before the redraw.
            selectedPaymentEleId = -1;
            layoutExtraCharge.setBackgroundColor(Color.RED);
            renderPaymentElements();
        });

        button = (Button) mainView.findViewById(R.id.btnSplitService);
        setButtonEffect(button, R.color.color_blue_light);

        button.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                // Only the last element of the current group can be split, and it needs a service.
                // An element holding only a tech is rejected.
                if (paymentGroups.size() < 1 || paymentGroup.getPaymentElements().size() < 1) {
                    showMessage("Please add service to split!");
                    return;
                }
                final int lastElementIndex = paymentGroup.getPaymentElements().size() - 1;
                final PaymentElement paymentElement = paymentGroup.getPaymentElements().get(lastElementIndex);
                if(paymentElement.getService() == null){
                    showMessage("Please add service to split!");
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("How many sub-services?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);

                View dialogView = inflater.inflate(R.layout.layout_input_dialog, null);
                builder.setView(dialogView);

                final TextView textDialog = (TextView) dialogView.findViewById(R.id.textView1);
                textDialog.setVisibility(View.GONE);
                textDialog.setText("");

                final EditText updateName = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                // The field is 150 px wide and limited to one character, so only a single digit
                // can be entered.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.END;
                updateName.setLayoutParams(params);
                final InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(1);
                updateName.setFilters(filterArray);

                final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);

                builder.setCancelable(false).setPositiveButton("OK",
                        (DialogInterface.OnClickListener) (dialog, id) -> sync.set(false)
                ).setNegativeButton("CANCEL",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            hideSoftKeyboard(updateName);
                            dialog.cancel();
                            sync.set(false);
                        }
                );
                AlertDialog dialog = builder.create();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.CENTER;
                wmlp.y = 5;   //y position

                // The lock is released as soon as the dialog shows. The dialog itself then blocks
                // other taps until it is dismissed.
                dialog.setOnShowListener(dialogInterface -> sync.set(false));
                dialog.setOnDismissListener(dialogInterface -> sync.set(false));
                dialog.show();
                // Attached after show() so that invalid counts keep the dialog open with an error
                // message.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
                    boolean updateSuccess = false;
                    int numOfServicesSplit = 0;
                    // Accepted range is 2..5. The length filter allows one character, so 0 or 1
                    // shows the minimum message. For 6 to 9 the minimum check first sets success,
                    // and the maximum check then clears it again.
                    if (!NumberUtil.checkTextParseInteger(updateName.getText().toString())) {
                        updateName.requestFocus();
                        errMessage.setText("Please enter number of services!");
                    } else {
                        numOfServicesSplit = NumberUtil.parseInt(updateName.getText().toString());
                        if(numOfServicesSplit < 2) {
                            updateName.requestFocus();
                            errMessage.setText("Minimum number of services to split is 2.");
                        }else{
                            updateSuccess = true;
                        }
                        if (numOfServicesSplit > 5) {
                            updateName.requestFocus();
                            errMessage.setText("Maximum number of services to split is 5.");
                            updateSuccess = false;
                        }
                    }

                    if (updateSuccess) {
                        dialog.dismiss();
                        final int subNumOfService = numOfServicesSplit;

                        // This deep copy is the only record of the service before the split.
                        // Cancel and a failed total check put it back on the element, and it is
                        // the template for every extra part.
                        mainService = GsonUtils.deepCopy(paymentElement.getService(), Service.class);

                        // Renaming and halving happen in place before the user confirms. Turns are
                        // halved whatever the part count: 2 turns split 3 ways gives each part 1.
                        // Services with fewer than 1 turn keep their value.
                        paymentElement.getService().setName(mainService.getName()+" 1");
                        if(mainService.getNumberOfTurn() >= 1)
                            paymentElement.getService().setNumberOfTurn(mainService.getNumberOfTurn() / 2);
                        hideSoftKeyboard(updateName);

                        // show dialog split price
                        View serviceSplitView = LayoutInflater.from(getContext()).inflate(R.layout.layout_split_services, null);
                        NoScrollableGridView gridView = serviceSplitView.findViewById(R.id.serviceList);
                        List<Service> listServices = new ArrayList<>();
                        gridView.setAdapter(
                                new ServiceSplitAdapter(getContext(), listServices)
                                        .setTotalPrice(mainService.getSalePrice())
                                        .setTotalDiscount(mainService.getDiscount())
                                        .setTotalDeduction(mainService.getDeduction()));
                        // The first entry is the element's own Service object, not a copy, so
                        // whatever the split dialog does to entry 0 changes the element already on
                        // the bill.
                        listServices.add(paymentElement.getService());

                        // Parts are numbered from 2 up to the chosen count, after the renamed
                        // first part.
                        for(int i = 1; i < subNumOfService; i++) {
                            Service newService = GsonUtils.deepCopy(mainService, Service.class);
                            if(mainService.getNumberOfTurn() >= 1)
                                newService.setNumberOfTurn(mainService.getNumberOfTurn() / 2);
                            newService.setName(newService.getName()+" "+(i+1));
                            // Added parts start at zero price, deduction and discount. The user
                            // then distributes the original totals given to the adapter.
                            newService.setSalePrice(0d);
                            newService.setDeduction(0d);
                            newService.setDiscount(0d);
                            listServices.add(newService);
                        }

                        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
                        adb.setTitle("Split price");
                        adb.setCancelable(false);
                        adb.setIcon(android.R.drawable.ic_input_add);
                        adb.setView(serviceSplitView);
                        adb.setPositiveButton(android.R.string.yes, (DialogInterface.OnClickListener) (dialog12, which) -> {
                            if (!sync.get()) {
                                sync.set(true);
                                double totalSplitServices = 0;
                                for(Service service: listServices)
                                    totalSplitServices = totalSplitServices + service.getSalePrice();
                                // Doubles are compared with a 0.00001 tolerance because sums like
                                // 10.1 + 19.9 need not equal 30.0 exactly. On a mismatch the
                                // element gets back the untouched copy, which undoes the " 1"
                                // rename and the halved turns.
                                if(Math.abs(totalSplitServices - mainService.getSalePrice()) > 0.00001) {
                                    showMessage("Total split services: " + totalSplitServices + " IS NOT equal with Origin service:" + mainService.getSalePrice()
                                            + "\nPlease do split again!");
                                    paymentElement.setService(mainService);
                                    hideSoftKeyboard(gridView);
                                    return;
                                }
                                for (Service service : listServices) {
                                    // Zero-priced parts are dropped. The part named "<original> 1"
                                    // is also skipped because it is the existing element's own
                                    // Service, already on the bill. Example: "Manicure" at 30
                                    // split 3 ways as 20/10/0 keeps "Manicure 1" at 20, adds
                                    // "Manicure 2" at 10, and adds no third element.
                                    if(service.getSalePrice() == 0 || service.getName().equalsIgnoreCase(mainService.getName()+" 1"))
                                        continue;
                                    PaymentElement pe = new PaymentElement();
                                    pe.setService(service);
                                    // Each added part gets a new unique element id.
                                    pe.setId(++paymentEleId);
                                    paymentGroup.getPaymentElements().add(pe);
                                }

                                selectedElements = 2;
                                renderPaymentElements();
                                hideSoftKeyboard(gridView);
                                sync.set(false);
                            }
                        });
                        // Button Cancel
                        adb.setNegativeButton("CANCEL", (DialogInterface.OnClickListener) (dialog1, which) -> {
                            // Cancel restores the original service, undoing the rename and halved
                            // turns made before this dialog opened.
                            paymentElement.setService(mainService);
                            hideSoftKeyboard(serviceSplitView);
                            dialog1.cancel();
                            sync.set(false);
                        });
                        // Create
                        AlertDialog dialogService = adb.create();

                        WindowManager.LayoutParams wmlp1 = dialogService.getWindow().getAttributes();
                        wmlp1.gravity = Gravity.CENTER;
                        wmlp1.y = 5;   //y position

                        dialogService.show();

                        dialogService.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        // AlertDialog sets these flags when its content has no text editor at
                        // creation time. The split grid adds its inputs through the adapter, so
                        // without clearing them the soft keyboard cannot reach the price fields.
                        // This must run after show().
                        dialogService.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    }
                });
            }
        });

        LinearLayout backgroundCashierDraw = (LinearLayout) mainView.findViewById(R.id.btnOpenCashier);
        setButtonEffect(backgroundCashierDraw, R.color.color_green_bold);
        backgroundCashierDraw.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if(LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getEnablePasscodeCashier()) {
                    final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                    dialogBuilder.setTitle("Passcode Requirement");
                    dialogBuilder.setView(dialogView);

                    final TextView titlePasscode = (TextView) dialogView.findViewById(R.id.textView1);
                    titlePasscode.setText("Enter Passcode:");

                    final String discountPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                    final EditText passcode = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                    passcode.setHint("");
                    passcode.setTextSize(30f);
                    passcode.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    passcode.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                    final InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(5);
                    passcode.setFilters(filterArray);

                    final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);
                    errMessage.setPadding(0, 10, 0, 0);

                    dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).
                            setPositiveButton(getString(R.string.ok_uppercase_msg), (DialogInterface.OnClickListener) (dialog, id) -> {
                            }).setNegativeButton(getString(R.string.cancel_uppercase_msg), (DialogInterface.OnClickListener) (dialog, id) -> {
                        hideSoftKeyboard(passcode);
                        dialog.cancel();
                        sync.set(false);

                    });
                    AlertDialog alertDialog = dialogBuilder.create();
                    if (passcode.getText().length() > 0) {
                        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                    alertDialog.show();

                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view1 -> {
                        final String pass = passcode.getText().toString();
                        boolean processCommand = false;
                        if (ConfigUtil.MASTER_PASS.equals(pass) || pass.equalsIgnoreCase(discountPass)) {
                            processCommand = true;
                            hideSoftKeyboard(passcode);
                            openCashierDraw();
                        } else {
                            processCommand = false;
                            errMessage.setText("Incorrect passcode");
                        }
                        if (processCommand)
                            alertDialog.dismiss();
                        sync.set(false);
                    });
                }else
                    openCashierDraw();
            }
        });
        // INVISIBLE rather than GONE keeps the layout space of the drawer button.
        if(!mDatabase.getGeneralSettingModel().getGeneralSetting().getOpenCashierDraw())
            backgroundCashierDraw.setVisibility(Button.INVISIBLE);

        LinearLayout layoutBtnService = (LinearLayout) mainView.findViewById(R.id.addService0);
        setButtonEffect(layoutBtnService, R.color.color_blue_light);
        layoutBtnService.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if(getElementStatus() == 2) {
                    showDialog("Warning", "Service selected. Please assign TECH for this service.");
                    return;
                }
                new Service().setId(0L);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Additional Charge");
                builder.setIcon(android.R.drawable.ic_input_add);

                View dialogView = inflater.inflate(R.layout.layout_add_service, null);
                builder.setView(dialogView);

                final EditText priceText = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                priceText.addTextChangedListener(new NumberMoneyDollarTextWatcher(priceText));

                final EditText noOfTurn = (EditText) dialogView.findViewById(R.id.editTurn);
                if(!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() ||
                        !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService())
                    ((View) noOfTurn.getParent()).setVisibility(View.GONE);
                noOfTurn.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5,2) });

                final TextView deductionText = (TextView) dialogView.findViewById(R.id.tvDeduction);
                // The deduction is shown but not editable. This button sets no deduction on the
                // Service, while the two buttons below fix it at 1 and 2.
                deductionText.setFocusable(false);
                deductionText.setText("0");

                // Focusing a field clears it, so typing replaces the previous value instead of
                // appending to it.
                priceText.setOnFocusChangeListener((view1, hasFocus) -> {
                    if(hasFocus) {
                        priceText.getText().clear();
                    }
                });
                noOfTurn.setOnFocusChangeListener((view12, hasFocus) -> {
                    if(hasFocus) {
                        noOfTurn.getText().clear();
                    }
                });

                final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);

                builder.setCancelable(false).setPositiveButton("OK",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            sync.set(false);
                        }
                ).setNegativeButton("CANCEL",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            hideSoftKeyboard(priceText);
                            dialog.cancel();
                            sync.set(false);
                        }
                );
                AlertDialog dialog = builder.create();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.CENTER;
                wmlp.y = 5;   //y position

                dialog.setOnShowListener(dialogInterface -> sync.set(false));
                dialog.setOnDismissListener(dialogInterface -> sync.set(false));
                dialog.show();
                // The width is set after show(), at 500 px.
                dialog.getWindow().setLayout(500, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Attached after show() so that invalid input keeps the dialog open.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view12 -> {
                    boolean updateSuccess = false;
                    String price = priceText.getText().toString(), turn = noOfTurn.getText().toString();
                    if (!NumberUtil.checkTextParseDouble(price)) {
                        priceText.requestFocus();
                        errMessage.setText("Please enter amount!");
                    } else if(!NumberUtil.checkTextParseDouble(turn)){
                        noOfTurn.requestFocus();
                        errMessage.setText("Please enter No of Turn!");
                    }else {
                        updateSuccess = true;
                        Service service = new Service();
                        service.setId(0L);
                        service.setAdditionalService(true);
                        service.setName("Additional Charge");
                        service.setDescription("Additional Charge");
                        service.setSalePrice(NumberUtil.parseDouble(price));
                        service.setNumberOfTurn(NumberUtil.parseDouble(turn));

                        // When nothing is selected, a tech is highlighted and the current element
                        // is complete, a new element with that tech is opened first. The charge is
                        // then attached to it instead of to the previous element.
                        if(selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0)
                            putToPaymentElement(0, selectingTech, null);
                        // The service goes in after the optional tech, so both land in the same
                        // element.
                        putToPaymentElement(1, null, service);
                    }

                    if (updateSuccess) {
                        hideSoftKeyboard(priceText);
                        dialog.dismiss();
                    }
                });
            }
        });

        GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
        LinearLayout layoutBtnService1 = (LinearLayout) mainView.findViewById(R.id.addService1);
        // INVISIBLE keeps the layout space of the hidden button.
        if(!generalSetting.getDisplayAdditionServices())
            layoutBtnService1.setVisibility(View.INVISIBLE);
        setButtonEffect(layoutBtnService1, R.color.color_blue_light);
        layoutBtnService1.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if(getElementStatus() == 2) {
                    showDialog("Warning", "Service selected. Please assign TECH for this service.");
                    return;
                }
                new Service().setId(0L);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setIcon(android.R.drawable.ic_input_add);
                builder.setTitle("Additional Charge");

                View dialogView = inflater.inflate(R.layout.layout_add_service, null);
                builder.setView(dialogView);

                final EditText priceText = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                priceText.addTextChangedListener(new NumberMoneyDollarTextWatcher(priceText));

                final EditText noOfTurn = (EditText) dialogView.findViewById(R.id.editTurn);
                if(!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() ||
                        !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService())
                    ((View) noOfTurn.getParent()).setVisibility(View.GONE);
                noOfTurn.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5,2) });

                final TextView deductionText = (TextView) dialogView.findViewById(R.id.tvDeduction);
                deductionText.setFocusable(false);
                deductionText.setText("1");

                priceText.setOnFocusChangeListener((view12, hasFocus) -> {
                    if(hasFocus) {
                        priceText.getText().clear();
                    }
                });

                noOfTurn.setOnFocusChangeListener((view13, hasFocus) -> {
                    if(hasFocus) {
                        noOfTurn.getText().clear();
                    }
                });

                final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);

                builder.setCancelable(false).setPositiveButton("OK",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            sync.set(false);
                        }
                ).setNegativeButton("CANCEL",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            hideSoftKeyboard(priceText);
                            dialog.cancel();
                            sync.set(false);
                        }
                );
                AlertDialog dialog = builder.create();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.CENTER;
                wmlp.y = 5;   //y position

                dialog.setOnShowListener(dialogInterface -> sync.set(false));
                dialog.setOnDismissListener(dialogInterface -> sync.set(false));
                dialog.show();
                dialog.getWindow().setLayout(500, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view14 -> {
                    boolean updateSuccess = false;
                    String price = priceText.getText().toString(), turn = noOfTurn.getText().toString();
                    if (!NumberUtil.checkTextParseDouble(price)) {
                        priceText.requestFocus();
                        errMessage.setText("Please enter amount!");
                    } else if(!NumberUtil.checkTextParseDouble(turn)){
                        noOfTurn.requestFocus();
                        errMessage.setText("Please enter No of Turn!");
                    }else {
                        updateSuccess = true;
                        Service service = new Service();
                        service.setId(0L);
                        // The fixed deduction matches the "1" shown in the read-only label.
                        service.setDeduction(1d);
                        service.setAdditionalService(true);
                        service.setName("Additional Charge");
                        service.setDescription("Additional Charge");
                        service.setSalePrice(NumberUtil.parseDouble(price));
                        service.setNumberOfTurn(NumberUtil.parseDouble(turn));

                        if(selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0)
                            putToPaymentElement(0, selectingTech, null);
                        putToPaymentElement(1, null, service);
                    }

                    if (updateSuccess) {
                        hideSoftKeyboard(priceText);
                        dialog.dismiss();
                    }
                });
            }
        });
        LinearLayout layoutBtnService2 = (LinearLayout) mainView.findViewById(R.id.addService2);
        if(!generalSetting.getDisplayAdditionServices())
            layoutBtnService2.setVisibility(View.INVISIBLE);
        setButtonEffect(layoutBtnService2, R.color.color_blue_light);
        layoutBtnService2.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if(getElementStatus() == 2) {
                    showDialog("Warning", "Service selected. Please assign TECH for this service.");
                    return;
                }
                new Service().setId(0L);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Additional Charge");
                builder.setIcon(android.R.drawable.ic_input_add);

                View dialogView = inflater.inflate(R.layout.layout_add_service, null);
                builder.setView(dialogView);

                final EditText priceText = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                priceText.addTextChangedListener(new NumberMoneyDollarTextWatcher(priceText));

                final EditText noOfTurn = (EditText) dialogView.findViewById(R.id.editTurn);
                if(!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() ||
                        !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService())
                    ((View) noOfTurn.getParent()).setVisibility(View.GONE);
                noOfTurn.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5,2) });

                final TextView deductionText = (TextView) dialogView.findViewById(R.id.tvDeduction);
                deductionText.setFocusable(false);
                deductionText.setText("2");

                priceText.setOnFocusChangeListener((view15, hasFocus) -> {
                    if(hasFocus) {
                        priceText.getText().clear();
                    }
                });

                noOfTurn.setOnFocusChangeListener((view16, hasFocus) -> {
                    if(hasFocus) {
                        noOfTurn.getText().clear();
                    }
                });

                final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);

                builder.setCancelable(false).setPositiveButton("OK",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            sync.set(false);
                        }
                ).setNegativeButton("CANCEL",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            hideSoftKeyboard(priceText);
                            dialog.cancel();
                            sync.set(false);
                        }
                );
                AlertDialog dialog = builder.create();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.CENTER;
                wmlp.y = 5;   //y position

                dialog.setOnShowListener(dialogInterface -> sync.set(false));
                dialog.setOnDismissListener(dialogInterface -> sync.set(false));
                dialog.show();
                dialog.getWindow().setLayout(500, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view17 -> {
                    boolean updateSuccess = false;
                    String price = priceText.getText().toString(), turn = noOfTurn.getText().toString();
                    if (!NumberUtil.checkTextParseDouble(price)) {
                        priceText.requestFocus();
                        errMessage.setText("Please enter amount!");
                    } else if(!NumberUtil.checkTextParseDouble(turn)){
                        noOfTurn.requestFocus();
                        errMessage.setText("Please enter No of Turn!");
                    }else {
                        updateSuccess = true;
                        Service service = new Service();
                        service.setId(0L);
                        // The fixed deduction matches the "2" shown in the read-only label.
                        service.setDeduction(2d);
                        service.setAdditionalService(true);
                        service.setName("Additional Charge");
                        service.setDescription("Additional Charge");
                        service.setSalePrice(NumberUtil.parseDouble(price));
                        service.setNumberOfTurn(NumberUtil.parseDouble(turn));

                        if(selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0)
                            putToPaymentElement(0, selectingTech, null);
                        putToPaymentElement(1, null, service);
                    }

                    if (updateSuccess) {
                        hideSoftKeyboard(priceText);
                        dialog.dismiss();
                    }
                });
            }
        });

        LinearLayout layoutAdditionService = (LinearLayout) mainView.findViewById(R.id.addService);
        setButtonEffect(layoutAdditionService, R.color.color_blue_light);
        layoutAdditionService.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                if(getElementStatus() == 2) {
                    showDialog("Warning", "Service selected. Please assign TECH for this service.");
                    return;
                }
                new Service().setId(0L);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Additional Charge");

                // This variant lets the user type the deduction instead of using a fixed value.
                View dialogView = inflater.inflate(R.layout.layout_add_service_deduction, null);
                builder.setView(dialogView);

                final EditText priceText = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                priceText.addTextChangedListener(new NumberMoneyDollarTextWatcher(priceText));

                final EditText noOfTurn = (EditText) dialogView.findViewById(R.id.editTurn);
                if(!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() ||
                        !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService())
                    ((View) noOfTurn.getParent()).setVisibility(View.GONE);
                noOfTurn.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5,2) });

                final EditText deductionText = (EditText) dialogView.findViewById(R.id.editDeduction);
                deductionText.addTextChangedListener(new NumberDollarTextWatcher(deductionText));

                priceText.setOnFocusChangeListener((view18, hasFocus) -> {
                    if(hasFocus) {
                        priceText.getText().clear();
                    }
                });

                noOfTurn.setOnFocusChangeListener((view19, hasFocus) -> {
                    if(hasFocus) {
                        noOfTurn.getText().clear();
                    }
                });

                deductionText.setOnFocusChangeListener((view110, hasFocus) -> {
                    if(hasFocus) {
                        deductionText.getText().clear();
                    }
                });

                final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);

                builder.setCancelable(false).setPositiveButton("OK",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            sync.set(false);
                        }
                ).setNegativeButton("CANCEL",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            hideSoftKeyboard(priceText);
                            dialog.cancel();
                            sync.set(false);
                        }
                );
                AlertDialog dialog = builder.create();
                dialog.setIcon(android.R.drawable.ic_input_add);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.CENTER;
                wmlp.y = 5;   //y position
                dialog.setOnShowListener(dialogInterface -> sync.set(false));
                dialog.setOnDismissListener(dialogInterface -> sync.set(false));
                dialog.show();
                dialog.getWindow().setLayout(500, ViewGroup.LayoutParams.WRAP_CONTENT);

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view111 -> {
                    boolean updateSuccess = false;
                    String price = priceText.getText().toString(), deduction = deductionText.getText().toString(), turn = noOfTurn.getText().toString();
                    // Fields are checked in the order price, turn, deduction, and the first one
                    // that fails gets the focus.
                    if (!NumberUtil.checkTextParseDouble(price)) {
                        priceText.requestFocus();
                        errMessage.setText("Please enter price!");
                    }else if(!NumberUtil.checkTextParseDouble(turn)){
                        noOfTurn.requestFocus();
                        errMessage.setText("Please enter No of Turn!");
                    } else if (!NumberUtil.checkTextParseDouble(deduction)) {
                        deductionText.requestFocus();
                        errMessage.setText("Please enter deduction!");
                    } else {
                        updateSuccess = true;
                        Service service = new Service();
                        service.setId(0L);
                        service.setAdditionalService(true);
                        service.setName("Additional Charge");
                        service.setDescription("Additional Charge");
                        service.setSalePrice(NumberUtil.parseDouble(price));
                        service.setDeduction(NumberUtil.parseDouble(deduction));
                        service.setNumberOfTurn(NumberUtil.parseDouble(turn));

                        if(selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0)
                            putToPaymentElement(0, selectingTech, null);
                        putToPaymentElement(1, null, service);
                    }

                    if (updateSuccess) {
                        hideSoftKeyboard(priceText);
                        dialog.dismiss();
                    }
                });
            }
        });
        button = (Button) mainView.findViewById(R.id.btnExtraCharge);
        setButtonEffect(button, R.color.color_blue_light);
        button.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                View dialogView = inflater.inflate(R.layout.layout_amount_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setIcon(android.R.drawable.ic_input_add);
                builder.setTitle("Product Sales");
                builder.setView(dialogView);

                final EditText updateName = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                updateName.addTextChangedListener(new NumberDollarTextWatcher(updateName));
                final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);

                builder.setCancelable(false).setPositiveButton("OK",
                        (DialogInterface.OnClickListener) (dialog, id) -> sync.set(false)
                ).setNegativeButton("CANCEL",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            hideSoftKeyboard(updateName);
                            dialog.cancel();
                            sync.set(false);
                        }
                );
                AlertDialog dialog = builder.create();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.CENTER;
                wmlp.y = 5;   //y position
                dialog.setOnShowListener(dialogInterface -> sync.set(false));
                dialog.setOnDismissListener(dialogInterface -> sync.set(false));
                dialog.show();

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view112 -> {
                    boolean updateSuccess = false;
                    if (!NumberUtil.checkTextParseDouble(updateName.getText().toString())) {
                        errMessage.setText("Please enter amount!");
                    } else {
                        updateSuccess = true;
                        ExtraChargeDetail extraCharge = new ExtraChargeDetail();
                        extraCharge.setName("Product Sales");
                        extraCharge.setPrice(NumberUtil.parseDouble(updateName.getText().toString()));
                        // An amount of 0 still closes the dialog but adds nothing to the bill.
                        if(extraCharge.getPrice() > 0)
                            addExtraChargeDetail(extraCharge);
                    }

                    if (updateSuccess) {
                        hideSoftKeyboard(updateName);
                        dialog.dismiss();
                        sync.set(false);
                    }
                });
            }
        });
        LinearLayout layoutExtraSale = (LinearLayout) mainView.findViewById(R.id.btnExtraSale);
        setButtonEffect(layoutExtraSale, R.color.color_blue_light);
        layoutExtraSale.setOnClickListener(view -> {
            if (!sync.get()) {
                sync.set(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Product Sales");

                View dialogView = inflater.inflate(R.layout.layout_extra_charge_customized, null);
                builder.setView(dialogView);

                final EditText itemNameText = (EditText) dialogView.findViewById(R.id.editExtraSaleName);
                final EditText amountText = (EditText) dialogView.findViewById(R.id.editAmount);
                amountText.addTextChangedListener(new NumberDollarTextWatcher(amountText));

                final TextView errMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);

                builder.setCancelable(false).setPositiveButton("OK",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            sync.set(false);
                        }
                ).setNegativeButton("CANCEL",
                        (DialogInterface.OnClickListener) (dialog, id) -> {
                            hideSoftKeyboard(itemNameText);
                            dialog.cancel();
                            sync.set(false);
                        }
                );
                AlertDialog dialog = builder.create();
                dialog.setIcon(android.R.drawable.ic_input_add);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.CENTER;
                wmlp.y = 5;   //y position
                dialog.setOnShowListener(dialogInterface -> sync.set(false));
                dialog.setOnDismissListener(dialogInterface -> sync.set(false));
                dialog.show();
                dialog.getWindow().setLayout(500, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The amount gets focus first, so the item name keeps its layout text until it is
                // touched.
                amountText.requestFocus();
                // The name is cleared on focus and reset to the default name if it is left empty.
                itemNameText.setOnFocusChangeListener((view113, hasFocus) -> {
                    if(hasFocus) {
                        itemNameText.setText("", TextView.BufferType.EDITABLE);
                    }else if(itemNameText.getText().length() == 0){
                        itemNameText.setText(R.string.extra_charge_name);
                    }
                });

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view114 -> {
                    boolean updateSuccess = false;
                    // A name made only of spaces counts as empty.
                    if (TextUtils.isEmpty(itemNameText.getText().toString().trim())) {
                        errMessage.setText("Please enter Item Name!");
                        itemNameText.requestFocus();
                    } else if(NumberUtil.checkTextParseDouble(amountText.getText().toString().trim())) {
                        ExtraChargeDetail extraChargeDetail = new ExtraChargeDetail();
                        extraChargeDetail.setName(itemNameText.getText().toString().trim());
                        extraChargeDetail.setPrice(NumberUtil.parseDouble(amountText.getText().toString().trim()));
                        // A zero amount closes the dialog without adding an item.
                        if(extraChargeDetail.getPrice() > 0)
                            addExtraChargeDetail(extraChargeDetail);
                        updateSuccess = true;
                    }else{
                        amountText.requestFocus();
                        errMessage.setText("Please enter Amount!");
                    }

                    if (updateSuccess) {
                        hideSoftKeyboard(itemNameText);
                        dialog.dismiss();
                        sync.set(false);
                    }
                });
            }
        });

        // `button` still points at btnExtraCharge here, the last view assigned to it, so this
        // hides both Product Sales entries. If another button is assigned to `button` above this
        // point, this check will hide that button instead.
        if(!generalSetting.getDisplayProductSales()) {
            button.setVisibility(Button.INVISIBLE);
            layoutExtraSale.setVisibility(View.INVISIBLE);
        }

        renderTechs();
        renderServiceCategories();
        // The first category's services are shown by default whenever any category exists.
        if (mDatabase.getServiceCategoryModel().getServiceCategories().size() > 0) {
            ServiceCategory selectedCategory = mDatabase.getServiceCategoryModel().getServiceCategories().get(0);
            renderServices(selectedCategory.getId());
        }
        // A bill that survived in the fields is redrawn; otherwise the idle screen is shown.
        if (!paymentGroups.isEmpty() || !extraChargeDetails.isEmpty()) {
            renderPaymentElements();
        }else {
            displayHibernationScreen();
        }

        // Printers are set up only when more than one display is counted.
        if(WindowPresenter.getInstance(getContext()).getCountDisplay() > 1)
            PrinterFactory.initialize(getContext());

        return mainView;
    }

}
