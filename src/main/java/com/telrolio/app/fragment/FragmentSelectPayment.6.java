package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.adapter.PaymentRequestAdapter;
import com.telrolio.app.adapter.ServiceAdapter;
import com.telrolio.app.adapter.TechAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.PaymentRequestStatus;
import com.telrolio.app.enumuration.PromotionStatus;
import com.telrolio.app.model.AutoDiscountSetting;
import com.telrolio.app.model.DiscountServiceDetail;
import com.telrolio.app.model.HourRange;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.GsonUtils;
import com.telrolio.app.util.NumberUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FragmentSelectPayment extends AbstractFragment {

    private long selectedPaymentEleId = -1;
    private List<Service> currentServices;
    private GridView gridServices;
    private NoScrollableGridView gridBusyTechs;
    private NoScrollableGridView gridActiveTechs;
    private NoScrollableGridView gridInactiveTechs;
    private Tech selectingTech;
    private View viewLine;
    private View viewLineBusy;
    private List<Tech> busyTechs = new ArrayList<>();
    private List<Tech> activeTechs = new ArrayList<>();
    private List<Tech> inactiveTechs = new ArrayList<>();

    public void renderTechs() {
        List<Tech> allTechs = mDatabase.getTechModel().getAvailableTechsAndStaffs();

        busyTechs.clear();
        activeTechs.clear();
        inactiveTechs.clear();

        for (Tech tech : allTechs) {
            // Payment elements on each tech are emptied on every render.
            tech.getPaymentElements().clear();
            // A null active flag counts as inactive, and a null busy flag counts as not busy.
            if (tech.getActive() != null && tech.getActive()) {
                if (tech.getBusy() != null && tech.getBusy()) {
                    busyTechs.add(tech);
                }else {
                    activeTechs.add(tech);
                }
            } else {
                inactiveTechs.add(tech);
            }
        }
        boolean developerBooleanValue = mDatabase.getGeneralSettingModel().getGeneralSetting().getDisplayTechByColor();
        // Sorts by nick name, ignoring case. When display by color is on, techs are ordered by
        // color first and then by nick name within the same color.
        Collections.sort(busyTechs,(o1, o2) -> {
            if (!developerBooleanValue) return o1.getNickName().compareToIgnoreCase(o2.getNickName());

            return (o1.getTechColor().compareTo(o2.getTechColor()) == 0) ? o1.getNickName().compareToIgnoreCase(o2.getNickName())
                    : o1.getTechColor().compareTo(o2.getTechColor());
        });
        Collections.sort(activeTechs,(o1, o2) -> {
            if (!developerBooleanValue) return o1.getNickName().compareToIgnoreCase(o2.getNickName());

            return (o1.getTechColor().compareTo(o2.getTechColor()) == 0) ? o1.getNickName().compareToIgnoreCase(o2.getNickName())
                    : o1.getTechColor().compareTo(o2.getTechColor());
        });
        TechAdapter adapter = new TechAdapter(getContext(),busyTechs);

        gridBusyTechs.setAdapter(adapter);
        gridBusyTechs.setOnItemClickListener((parent, view, position, id) -> {
            // sync works as a busy flag: a tap is ignored while it is set, and the tap that gets
            // through sets it.
            if (!sync.get()) {
                sync.set(true);

                putBusyTechToPaymentElement(position);
            }
        });
        gridBusyTechs.setOnItemLongClickListener((parent, view, position, id) -> {
            check2showTechSummary(busyTechs.get(position));
            return true;
        });
        // The busy separator shows only when at least one tech is busy.
        if (busyTechs.isEmpty()) {
            viewLineBusy.setVisibility(View.GONE);
        } else {
            viewLineBusy.setVisibility(View.VISIBLE);

        }

        adapter = new TechAdapter(getContext(),activeTechs);

        gridActiveTechs.setAdapter(adapter);
        gridActiveTechs.setOnItemClickListener((parent, view, position, id) -> {
            if (!sync.get()) {
                sync.set(true);

                putToPaymentElement(0,activeTechs.get(position),null);
            }
        });
        gridActiveTechs.setOnItemLongClickListener((parent, view, position, id) -> {
            check2showTechSummary(activeTechs.get(position));
            return true;
        });
        // The line between active and inactive techs shows only when both lists have entries.
        if (activeTechs.isEmpty()) {
            viewLine.setVisibility(View.GONE);
        } else {
            if (inactiveTechs.isEmpty()) {
                viewLine.setVisibility(View.GONE);
            } else {
                viewLine.setVisibility(View.VISIBLE);
            }
        }

        // Inactive techs are always sorted by nick name, whatever the color setting is.
        Collections.sort(inactiveTechs,(o1, o2) -> {
            return o1.getNickName().compareToIgnoreCase(o2.getNickName());
        });
        adapter = new TechAdapter(getContext(),inactiveTechs);
        gridInactiveTechs.setAdapter(adapter);
        // Inactive techs have only a long-click listener, so a plain tap on them does nothing.
        gridInactiveTechs.setOnItemLongClickListener((parent, view, position, id) -> {
            check2showTechSummary(inactiveTechs.get(position));
            return true;
        });
    }



    private void check2showTechSummary(Tech tech) {
        // Techs with no transactions get no passcode prompt and no summary.
        if (tech.getTotalTrans().intValue() == 0) return;

        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsView = li.inflate(R.layout.layout_input_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsView);

        TextView different = (TextView) promptsView.findViewById(R.id.textView1);
        different.setText("Enter Last 5 of Mobile Number or Passcode:");

        String discountPass = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setHint("");
        userInput.setTextSize(30);
        userInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5)});

        final TextView textViewErrorMessage = (TextView) promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);

        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
        .setCancelable(false)
        .setPositiveButton(getString(R.string.ok_uppercase_msg),
                (dialog, id) -> {

                })
        .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                (dialog, id) -> {
                    hideSoftKeyboard(userInput);
                    dialog.cancel();
                    sync.set(false);
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        if (userInput.getText().length() > 0) {
            alertDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        alertDialog.show();

        // The OK listener is set after show() so a wrong entry keeps the dialog open with an
        // error. sync is cleared after every OK tap, whether the entry matched or not.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            boolean wantToCloseDialog = false;
            String inputPass = userInput.getText().toString();

            // Three entries are accepted: the master pass, the discount passcode, or the last five
            // characters of the tech's mobile number. The last two are compared ignoring case. The
            // input filter caps the entry at five characters.
            if (ConfigUtil.MASTER_PASS.equals(inputPass) || inputPass.equalsIgnoreCase(discountPass) || inputPass.equalsIgnoreCase(tech.getMobilePhone().substring(tech.getMobilePhone().length() - 5))) {
                wantToCloseDialog = true;
            } else {
                textViewErrorMessage.setText("Incorrect Last 5 of Mobile Number or PASSCODE");
            }

            if (wantToCloseDialog) {
                hideSoftKeyboard(userInput);
                showTechSummary(tech);
                alertDialog.dismiss();
            }
            sync.set(false);
        });

    }

    private void showTechSummary(Tech tech) {
        // The summary covers today only, using the same MM/dd/yyyy date as both the start and the
        // end.
        String currentDate = DateUtil.formatDate(new Date(),"MM/dd/yyyy");
        new LoadDetailReport().setmReference(this).setTech(tech).execute(String.valueOf(tech.getId()),currentDate,currentDate);
    }


    AutoDiscountSetting activedDiscountSetting;
    private void setDiscountSetting() {
        Date currentDate = new Date();

        Date currentTime = currentDate;

        // Locale.US gives English abbreviations such as "Mon", which become "MON" for the weekday
        // match. A weekday list that contains "All" matches any day.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE", Locale.US); // the day of the week abbreviated
        String currentWeekday = simpleDateformat.format(currentDate);
        List<AutoDiscountSetting> discountSettings = mDatabase.getPromotionModel().getDiscountSettingList();

        // Settings are checked in list order, and every active match overwrites the field. The
        // last matching setting wins.
        for (AutoDiscountSetting item : discountSettings) {
            if (item.getStatus() ==  PromotionStatus.ACTIVATED) {
                if (item.getType() ==  AutoDiscountSetting.HappyType.DAY) {
                    if (item.getWeekdays().contains("All") || item.getWeekdays().contains(currentWeekday.toUpperCase())) {
                        activedDiscountSetting = item;
                    }
                } else if (item.getType() ==  AutoDiscountSetting.HappyType.HOUR) {
                    if (!item.getWeekdays().contains("All") && !item.getWeekdays().contains(currentWeekday.toUpperCase()))
                        continue;

                    for (HourRange hr : item.getHourRangeList()) {
                        // Each range spans fromHour:00:00 to toHour:59:59 on today's date. For
                        // example, 9 and 17 cover 09:00:00 to 17:59:59. If toHour is below
                        // fromHour the end falls before the start, so that range never matches.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, hr.getFromHour());
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        Date startDate = c.getTime();

                        c.set(Calendar.HOUR_OF_DAY, hr.getToHour());
                        c.set(Calendar.MINUTE, 59);
                        c.set(Calendar.SECOND, 59);
                        Date endDate = c.getTime();
                        if (startDate.before(currentTime) && endDate.after(currentTime)) {
                            activedDiscountSetting = item;
                        }
                    }
                } else if (item.getType() ==  AutoDiscountSetting.HappyType.MONTH) {
                    // A MONTH setting applies strictly after fromDate and before the end that
                    // DateUtil.getEndDate gives for toDate.
                    if (item.getFromDate().before(currentDate) &&  currentDate.before(DateUtil.getEndDate(item.getToDate()))) {
                        activedDiscountSetting = item;
                    }
                }
            }
        }
    }
    private void updateAutoDiscount() {
        if (activedDiscountSetting == null) return;

        // When applyAllService is true this method sets nothing, and every service keeps the 0
        // discount set in renderServices.
        if (!activedDiscountSetting.getApplyAllService()) {
            for (Service s : currentServices) {
                for (DiscountServiceDetail detail : activedDiscountSetting.getDetailList()
                     ) {
                    if (Objects.equals(detail.getServiceDTO().getId(), s.getId())) {
                        s.setAutoDiscount(detail.getDiscount());
                    }
                }

            }
        }
    }

    private void renderServices(Long id) {
        currentServices = mDatabase.getServiceModel().getServicesByCategoryIdForMainScreen(id);
        // Every service starts with no auto discount and unselected. Only the matches found by
        // updateAutoDiscount get a discount.
        for (Service ser : currentServices) {
            ser.setAutoDiscount(0d);
            ser.setSelect(false);
        }

        // The discount setting must be chosen before it is applied to currentServices.
        setDiscountSetting();
        updateAutoDiscount();

        if (mDatabase.getGeneralSettingModel().getGeneralSetting() != null && mDatabase.getGeneralSettingModel().getGeneralSetting().getServiceDisplayByPrice()) {
            // Sorts by sale price, lowest first. A null price sorts as 0.
            Collections.sort(currentServices,(o1, o2) -> {
                return Double.valueOf(o1.getSalePrice() != null ? o1.getSalePrice() : 0d).compareTo(Double.valueOf(o2.getSalePrice() != null ? o2.getSalePrice() : 0d));
            });
        }

        ServiceAdapter adapter = new ServiceAdapter(getContext(),currentServices);
        gridServices.setAdapter(adapter);

        gridServices.setOnItemClickListener((parent, view, position, id1) -> {
            if (!sync.get()) {
                sync.set(true);

                // When no payment element is selected yet (id below 0) but a tech is picked, that
                // tech is put first with flag 0, the same call a tap on an active tech makes. The
                // service is added after that.
                if (selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0) {
                    int flag = 0;
                    putToPaymentElement(flag, selectingTech, null);
                }
                Service serviceSelected = currentServices.get(position);
                if (serviceSelected.isPlusAmount()) {
                    LayoutInflater li = LayoutInflater.from(getContext());
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                    alertDialogBuilder.setTitle("Price Confirmation");
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                    View promptsView = li.inflate(R.layout.layout_add_service_plus, null);

                    alertDialogBuilder.setView(promptsView);
                    final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
                    final TextView txtDeduction = (TextView) promptsView.findViewById(R.id.tvDeduction);
                    TextView textName = (TextView) promptsView.findViewById(R.id.textName);

                    textName.setText(serviceSelected.getName());
                    txtDeduction.setText(FormatUtils.df2max.format(serviceSelected.getDeduction()));

                    final EditText editTurn = (EditText) promptsView.findViewById(R.id.editTurn);

                    // The turn field is hidden unless turn by service and turn editing are both
                    // enabled.
                    if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService() || !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService()) {
                        ((View)editTurn.getParent()).setVisibility(View.GONE);
                    }
                    editTurn.setText(FormatUtils.df2max.format(serviceSelected.getNumberOfTurn()));
                    // Same pattern as the amount field: there is no keyboard until the user taps,
                    // and a tap clears the current turn value.
                    editTurn.setShowSoftInputOnFocus(false);
                    editTurn.setFocusableInTouchMode(false);

                    editTurn.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5,2)});
                    editTurn.setOnClickListener(v -> {
                        editTurn.getText().clear();
                        editTurn.setShowSoftInputOnFocus(true);
                        editTurn.setFocusableInTouchMode(true);
                        editTurn.requestFocus();
                        showSoftKeyboard(editTurn);
                    });

                    userInput.addTextChangedListener(new TextWatcher() {
                        private String current = "";

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // typed digits are cents, shown as a dollar amount
                            if (s.toString().equals(current)) return;
                            String digits = s.toString().replaceAll("[^0-9]", "");
                            // Worked example: typing 1, 2, 5 leaves the digits "125", which is
                            // shown as "1.25". The dot from the previous format is stripped with
                            // every other non-digit, so each new digit shifts the amount left by
                            // one place. Clearing the field gives "".
                            current = digits.isEmpty() ? "" : String.format(Locale.US, "%.2f", Double.parseDouble(digits) / 100);
                            // The watcher is detached while it writes the formatted text, so its
                            // own setText does not fire afterTextChanged again. It is reattached
                            // once the cursor has been moved to the end.
                            userInput.removeTextChangedListener(this);
                            userInput.setText(current);
                            userInput.setSelection(current.length());
                            userInput.addTextChangedListener(this);
                        }
                    });
                    // The field starts out unfocusable, so the keyboard stays down when the dialog
                    // opens. A tap clears the field and then enables typing.
                    userInput.setShowSoftInputOnFocus(false);
                    userInput.setFocusableInTouchMode(false);
                    // The price is written as whole cents for the watcher above to format. For
                    // example, 12.5 becomes "1250" and then shows as "12.50".
                    userInput.setText(FormatUtils.df0.format(serviceSelected.getSalePrice() * 100));
                    userInput.setOnClickListener(v -> {
                        ((EditText)v).getText().clear();
                        userInput.setShowSoftInputOnFocus(true);
                        userInput.setFocusableInTouchMode(true);
                        userInput.requestFocus();
                        showSoftKeyboard(userInput);
                    });
                    final TextView errrorMessage = (TextView) promptsView.findViewById(R.id.textViewErrorMessage);

                    alertDialogBuilder.setCancelable(false)
                    .setPositiveButton("OK",
                            (dialog, which) -> {
                                sync.set(false);
                            })
                    .setNegativeButton("CANCEL",
                            (dialog, which) -> {
                                hideSoftKeyboard(userInput);
                                dialog.cancel();
                                sync.set(false);
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    alertDialog.show();
                    alertDialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);

                    // The OK listener is replaced after show(), so a failed check keeps the dialog
                    // open. Because it is replaced, the builder's OK handler that clears sync
                    // never runs.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                        boolean wantToCloseDialog = false;
                        if (!NumberUtil.checkTextParseDouble(userInput.getText().toString())) {
                            userInput.requestFocus();

                            errrorMessage.setText("Please enter amount!");
                        } else if (!NumberUtil.checkTextParseDouble(editTurn.getText().toString())) {
                            editTurn.requestFocus();

                            errrorMessage.setText("Please enter No of Turn!");
                        } else {
                            wantToCloseDialog = true;

                            // The edited price and turn go on a deep copy, so the Service held by
                            // the grid keeps its listed values for later taps.
                            Service selectedService = GsonUtils.deepCopy(serviceSelected,Service.class);

                            selectedService.setSalePrice(NumberUtil.parseDouble(userInput.getText().toString()));
                            selectedService.setNumberOfTurn(NumberUtil.parseDouble(editTurn.getText().toString()));
                            putToPaymentElement(1, null, selectedService);
                        }

                        if (wantToCloseDialog) {
                            hideSoftKeyboard(userInput);
                            alertDialog.dismiss();
                        }
                    });
                } else {
                    int flag = 1;
                    putToPaymentElement(flag, null, serviceSelected);
                }
            }
        });
    }

    public PaymentRequestAdapter paymentRequestAdapter;
    private Dialog paymentRequestDialog;
    private void renderPaymentRequestDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View popupView = inflater.inflate(R.layout.payment_requeset_dialog, null);
        // The adapter is also kept in the field, so removePaymentRequest and selectPaymentRequest
        // can clear its sync flag.
        PaymentRequestAdapter paymentRequestAdapter = this.paymentRequestAdapter = new PaymentRequestAdapter(getContext(),mDatabase.getPaymentRequestModel().getReversePayments());

        ListView listPayments = (ListView)popupView.findViewById(R.id.listPayments);
        listPayments.setAdapter(paymentRequestAdapter);

        paymentRequestDialog = new Dialog(getContext());
        paymentRequestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentRequestDialog.setContentView(popupView);

        paymentRequestDialog.setOnShowListener(dialog -> {

        });
        paymentRequestDialog.show();
        paymentRequestDialog.getWindow().setLayout(1700, WindowManager.LayoutParams.WRAP_CONTENT);
        // Closing the request list clears sync so the screen accepts taps again.
        paymentRequestDialog.setOnDismissListener(dialog -> {
            sync.set(false);
        });
    }

    public void removePaymentRequest(PaymentRequest paymentRequest, String clientInfo) {
        // When offline, only a warning is shown. The adapter's sync flag is cleared so the list
        // accepts another tap.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning),getString(R.string.network_turn_off));
            if (paymentRequestAdapter != null)
                paymentRequestAdapter.sync.set(false);
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Confirmation")
                .setMessage("Are you sure to REMOVE this transaction?\n" + clientInfo)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    executeCancelPaymentRequest(paymentRequest);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    // Declining clears the adapter's sync flag so another row can be chosen.
                    if (paymentRequestAdapter != null)
                        paymentRequestAdapter.sync.set(false);
                })
                .create().show();
    }

    public void executeCancelPaymentRequest(PaymentRequest payment) {
        // The status is set to CANCELLED before the request is sent, so the request that goes out
        // carries the cancellation.
        payment.setStatus(PaymentRequestStatus.CANCELLED);
        new MakePaymentRequest(this).execute(payment);
    }

    public void selectPaymentRequest(PaymentRequest payment,String clientInfo, boolean isNewClient) {
        // When offline, only a warning is shown. The adapter's sync flag is cleared so the list
        // accepts another tap.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning),getString(R.string.network_turn_off));
            if (paymentRequestAdapter != null)
                paymentRequestAdapter.sync.set(false);
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.confirm))
                .setMessage((isNewClient ? "Would you like to ADD this client?\n" : "Are you sure to SELECT this transaction?\n") + clientInfo)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new ProcessPaymentRequestOnClickListener(payment,isNewClient,this))
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    if (paymentRequestAdapter != null)
                        paymentRequestAdapter.sync.set(false);
                })
                .create().show();
    }
}
