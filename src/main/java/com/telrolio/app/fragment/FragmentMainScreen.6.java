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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.adapter.PaymentRequestAdapter;
import com.telrolio.app.adapter.ServiceAdapter;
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

public class FragmentMainScreen extends AbstractFragment {

    private GridView gridServices;

    private long selectedPaymentEleId = -1;

    private Tech selectingTech;

    private List<Service> currentServices;

    private Dialog paymentRequestDialog;
    public PaymentRequestAdapter paymentRequestAdapter;

    AutoDiscountSetting activedDiscountSetting;

    /**
     * Sorts the list in place. The first rule whose setting is on wins: display order, then
     * nickname, then manual monitor. The turn-based order applies when none of these is on.
     */
    public void sortOrderByTurnTracker(List<Tech> items) {
        // Turn by price range counts only when both price range and prior-appointment priority are
        // enabled.
        final boolean isTurnByPriceRange = mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByPriceRange() && mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnPriorityAppts();
        // A null setting counts as off, so yesterday's turn is used as a tie-breaker.
        final boolean isClockIn = mDatabase.getGeneralSettingModel().getGeneralSetting().getClockIn() != null ? mDatabase.getGeneralSettingModel().getGeneralSetting().getClockIn() : false;
        final boolean isOrderByLastServ = mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByLastServ() != null ? mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByLastServ() : false;
        final boolean isManualMonitor = mDatabase.getGeneralSettingModel().getGeneralSetting().getManualMonitor();
        final boolean isOrderByTurn = mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByTurn();
        final boolean isBusyRemainActive = mDatabase.getGeneralSettingModel().getGeneralSetting().getBusyRemain();
        final boolean isOrderByNameActive = mDatabase.getGeneralSettingModel().getGeneralSetting().getOrderByName();


        boolean isUseAllTechOrderByDisplayOrder = mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyTechDisplayOrder() ? true : false;
        if (isUseAllTechOrderByDisplayOrder) {
            Collections.sort(items, (o1, o2) -> {
                // A null display order sorts as 0, the same as an explicit 0.
                Integer o1DisplayOrder = o1.getDisplayOrder() != null ? o1.getDisplayOrder() : 0;
                Integer o2DisplayOrder = o2.getDisplayOrder() != null ? o2.getDisplayOrder() : 0;
                return o1DisplayOrder.compareTo(o2DisplayOrder);
            });

            //techs with a display order
            List<Tech> activeTechs = new ArrayList<>();
            //techs without a display order go last
            List<Tech> deactiveTechs = new ArrayList<>();
            // Collections.sort is stable, so splitting the list here keeps the ascending display
            // order inside each group. Techs with order 0 end up after all others.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getDisplayOrder() == 0) {
                    deactiveTechs.add(items.get(i));
                } else {
                    activeTechs.add(items.get(i));
                }
            }
            items.clear();
            items.addAll(activeTechs);
            items.addAll(deactiveTechs);
        } else {
            if (isOrderByNameActive) {
                Collections.sort(items, (o1, o2) -> {
                    // If not active, then order to bot of list, keep odder is active tech first and then not active tech
                    if (o1.getActive() != null && o1.getActive() && (o2.getActive() == null || !o2.getActive())) {
                        return -1;
                    }
                    if ((o1.getActive() == null || !o1.getActive()) && (o2.getActive() != null && o2.getActive())) {
                        return 1;
                    }

                    // Sort by clock in time
                    if (o1.getClockin() == null || o2.getClockin() == null || o1.getClockin() == o2.getClockin()) {
                        // This runs when either clock-in time is missing. Nicknames are compared
                        // case-insensitively, so "amy" and "Amy" tie.
                        return o1.getNickName().compareToIgnoreCase(o2.getNickName());
                    } else {
                        return o1.getClockin().compareTo(o2.getClockin());
                    }
                });
            } else if (isManualMonitor) {
                Collections.sort(items, (o1, o2) -> {
                    // If not active, then order to bot of list, keep odder is active tech first and then not active tech
                    if (o1.getActive() != null && o1.getActive() && (o2.getActive() == null || !o2.getActive())) {
                        return -1;
                    }
                    if ((o1.getActive() == null || !o1.getActive()) && (o2.getActive() != null && o2.getActive())) {
                        return 1;
                    }

                    if (isOrderByTurn) {
                        // Turns are scaled by 100 and rounded, so they are compared to two
                        // decimals. For example, 1.499 and 1.5 both become 150 and tie, so the
                        // next rule decides.
                        long turn1 = Math.round(o1.getTurn() * 100);
                        long turn2 = Math.round(o2.getTurn() * 100);
                        if ((turn1 - turn2) != 0) {
                            // Smaller turn count first. The long difference is cast to int, which
                            // keeps its sign while turn counts stay small.
                            return (int) (turn1 - turn2);
                        }
                    }

                    //order by clock in time
                    if (o1.getClockin() != null && o2.getClockin() != null && o1.getClockin() != o2.getClockin()) {
                        return o1.getClockin().compareTo(o2.getClockin());
                    } else {
                        // A tech who has clocked in sorts before one who has not.
                        if (o1.getClockin() != null && o2.getClockin() == null) {
                            return -1;
                        }
                        if (o1.getClockin() == null && o2.getClockin() != null) {
                            return 1;
                        }
                    }

                    //order by yesterday's turn
                    if (isClockIn || Math.round(o1.getYesterdayTurn() * 100) - Math.round(o2.getYesterdayTurn() * 100) == 0) {
                        // Sort by nick name
                        return o1.getNickName().compareToIgnoreCase(o2.getNickName());
                    }
                    long turn1 = Math.round(o1.getYesterdayTurn() * 100);
                    long turn2 = Math.round(o2.getYesterdayTurn() * 100);
                    return (int) (turn1 - turn2);
                });
            } else {
                Collections.sort(items, (o1, o2) -> {
                    // If not active, then order to bot of list, keep odder is active tech first and then not active tech
                    if (o1.getActive() != null && o1.getActive() && (o2.getActive() == null || !o2.getActive())) {
                        return -1;
                    }
                    if ((o1.getActive() == null || !o1.getActive()) && (o2.getActive() != null && o2.getActive())) {
                        return 1;
                    }

                    // Unless busy techs remain active, a busy tech drops below every free tech
                    // before turns are compared.
                    if (!isBusyRemainActive) {
                        if (o1.getBusy() && !o2.getBusy()) {
                            return 1;
                        }
                        if (!o1.getBusy() && o2.getBusy()) {
                            return -1;
                        }
                    }
                    // With price-range turns, the prior-appointment turn count replaces the plain
                    // turn count. Both use the same two-decimal comparison.
                    if (isTurnByPriceRange) {
                        long turn1 = Math.round(o1.getTurnPriorAppt() * 100);
                        long turn2 = Math.round(o2.getTurnPriorAppt() * 100);
                        if ((turn1 - turn2) != 0) {
                            return (int) (turn1 - turn2);
                        }
                    } else {
                        long turn1 = Math.round(o1.getTurn() * 100);
                        long turn2 = Math.round(o2.getTurn() * 100);
                        if ((turn1 - turn2) != 0) {
                            return (int) (turn1 - turn2);
                        }
                    }

                    // With last-service ordering, a tech who has at least one transaction today
                    // sorts before one with none.
                    if (isOrderByLastServ && !isBusyRemainActive) {
                        if (o2.getTotalTrans() == 0 && o1.getTotalTrans() > 0) {
                            return -1;
                        }
                        if (o1.getTotalTrans() == 0 && o2.getTotalTrans() > 0) {
                            return 1;
                        }
                    }

                    if (isOrderByLastServ && !isBusyRemainActive) {
                        // A tech with no available time sorts first. Otherwise the earlier
                        // available time sorts first.
                        if (o1.getTimeAvailable() == null && o2.getTimeAvailable() != null) {
                            return -1;
                        }
                        if (o1.getTimeAvailable() != null && o2.getTimeAvailable() == null) {
                            return 1;
                        }
                        if (o1.getTimeAvailable() != null && o2.getTimeAvailable() != null) {
                            if (o1.getTimeAvailable().compareTo(o2.getTimeAvailable()) != 0) {
                                return o1.getTimeAvailable().compareTo(o2.getTimeAvailable());
                            }
                        }

                        // The previous available time breaks ties left by the current available
                        // time, with the same null-first rule.
                        if (o1.getPrevTimeAvailable() == null && o2.getPrevTimeAvailable() != null) {
                            return -1;
                        }
                        if (o1.getPrevTimeAvailable() != null && o2.getPrevTimeAvailable() == null) {
                            return 1;
                        }
                        if (o1.getPrevTimeAvailable() != null && o2.getPrevTimeAvailable() != null) {
                            if (o1.getPrevTimeAvailable().compareTo(o2.getPrevTimeAvailable()) != 0) {
                                return o1.getPrevTimeAvailable().compareTo(o2.getPrevTimeAvailable());
                            }
                        }
                    }

                    //order by clock in time
                    if (o1.getClockin() != null && o2.getClockin() != null && o1.getClockin() != o2.getClockin()) {
                        return o1.getClockin().compareTo(o2.getClockin());
                    } else {
                        if (o1.getClockin() != null && o2.getClockin() == null) {
                            return -1;
                        }
                        if (o1.getClockin() == null && o2.getClockin() != null) {
                            return 1;
                        }
                    }

                    //order by yesterday's turn
                    if (isClockIn || Math.round(o1.getYesterdayTurn() * 100) - Math.round(o2.getYesterdayTurn() * 100) == 0) {
                        // Sort by nick name
                        return o1.getNickName().compareToIgnoreCase(o2.getNickName());
                    }
                    long turn1 = Math.round(o1.getYesterdayTurn() * 100);
                    long turn2 = Math.round(o2.getYesterdayTurn() * 100);
                    return (int) (turn1 - turn2);
                });
            }
        }
    }

    /**
     * Opens the tech's summary only after a passcode check. It does nothing when the tech has no
     * transactions. The OK handler is attached after show() so that a wrong entry keeps the dialog
     * open.
     */
    private void check2showTechSummary(final Tech tech) {
        if (tech.getTotalTrans() == 0) {
            return;
        }
        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsView = li.inflate(R.layout.layout_input_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        alertDialogBuilder.setTitle("Passcode Requirement");

        // set the input layout to the alert dialog builder
        alertDialogBuilder.setView(promptsView);

        TextView header = promptsView.findViewById(R.id.textView1);
        header.setText("Enter Last 5 of Mobile Number or Passcode:");

        final String passcode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText passcodeTxt = promptsView.findViewById(R.id.editTextDialogUserInput);
        passcodeTxt.setHint("");
        passcodeTxt.setTextSize(30);
        passcodeTxt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        passcodeTxt.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        // Five digits, to match the last five digits of the mobile number.
        passcodeTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0, 10, 0, 0);

        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogInterface, i) -> {

                })
                .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                        (dialog, id) -> {
                            hideSoftKeyboard(passcodeTxt);
                            dialog.cancel();
                            // Releases the shared tap lock so the screen accepts input again after
                            // cancel.
                            sync.set(false);
                        });
        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        if (passcodeTxt.getText().length() > 0) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // show it
        alertDialog.show();

        // getButton returns the button only after show(), so this must stay after the show call.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> {
            boolean closeDlg = false;
            String inputPasscode = passcodeTxt.getText().toString();

            // Accepts the master pass, the discount passcode in any case, or the last five
            // characters of the tech's mobile number. The mobile number must have at least five
            // characters, or substring throws.
            if (ConfigUtil.MASTER_PASS.equals(inputPasscode) || inputPasscode.equalsIgnoreCase(passcode)
                    || inputPasscode.equalsIgnoreCase(tech.getMobilePhone().substring(tech.getMobilePhone().length() - 5))) {
                closeDlg = true;
                hideSoftKeyboard(passcodeTxt);
                showTechSummary(tech);
            } else {
                closeDlg = false;
                textViewErrorMessage.setText("Incorrect Last 5 of Mobile Number or PASSCODE");
            }
            if (closeDlg) {
                alertDialog.dismiss();
            }
            // The lock is released on every OK tap, whether the passcode matched or not.
            sync.set(false);
        });
    }

    private void showTechSummary(Tech tech) {
        // The same date is used for start and end, so the report covers today only.
        String currentDate = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
        new LoadDetailReport().setmReference(this).setTech(tech).execute(String.valueOf(tech.getId()), currentDate, currentDate);
    }

    /**
     * Scans every discount setting, and each later match overwrites an earlier one, so the last
     * match in list order wins. The field is not cleared first.
     */
    private void setDiscountSetting() {
        Date now = new Date();
        // Locale.US gives English day abbreviations such as "Mon". These are upper-cased to "MON"
        // before the substring check against the weekdays text.
        SimpleDateFormat smt = new SimpleDateFormat("EEE", Locale.US);
        String todayWeekName = smt.format(now);
        for (AutoDiscountSetting autoDiscountSetting : mDatabase.getPromotionModel().getDiscountSettingList()) {
            if (autoDiscountSetting.getStatus() == PromotionStatus.ACTIVATED) {
                if (autoDiscountSetting.getType() == AutoDiscountSetting.HappyType.DAY) {
                    if (autoDiscountSetting.getWeekdays().contains("All") || autoDiscountSetting.getWeekdays().contains(todayWeekName.toUpperCase())) {
                        activedDiscountSetting = autoDiscountSetting;
                    }
                } else if (autoDiscountSetting.getType() == AutoDiscountSetting.HappyType.HOUR) {
                    if (autoDiscountSetting.getWeekdays().contains("All") || autoDiscountSetting.getWeekdays().contains(todayWeekName.toUpperCase())) {
                        for (HourRange hourRange : autoDiscountSetting.getHourRangeList()) {
                            // The hour window runs from fromHour:00:00 to toHour:59:59 today. For
                            // example, 14 to 16 covers 14:00:00 through 16:59:59. Milliseconds are
                            // not reset, and both ends are strict comparisons.
                            Calendar calendarfromHour = Calendar.getInstance();
                            calendarfromHour.set(Calendar.HOUR_OF_DAY, hourRange.getFromHour());
                            calendarfromHour.set(Calendar.MINUTE, 0);
                            calendarfromHour.set(Calendar.SECOND, 0);
                            Date fromHour = calendarfromHour.getTime();

                            Calendar calendarToHour = Calendar.getInstance();
                            calendarToHour.set(Calendar.HOUR_OF_DAY, hourRange.getToHour());
                            calendarToHour.set(Calendar.MINUTE, 59);
                            calendarToHour.set(Calendar.SECOND, 59);
                            Date ToHour = calendarToHour.getTime();

                            if (fromHour.before(now) && ToHour.after(now)) {
                                activedDiscountSetting = autoDiscountSetting;
                            }
                        }
                    }
                } else if (autoDiscountSetting.getType() == AutoDiscountSetting.HappyType.MONTH) {
                    // A month-type setting ignores weekdays. It is active strictly after fromDate
                    // and before the end of toDate.
                    if (autoDiscountSetting.getFromDate().before(now) && now.before(DateUtil.getEndDate(autoDiscountSetting.getToDate()))) {
                        activedDiscountSetting = autoDiscountSetting;
                    }
                }
            }
        }
    }

    /**
     * Per-service discounts apply only when the setting does not cover all services. With
     * apply-all, each service keeps the 0 set in renderServices.
     */
    private void updateAutoDiscount() {
        if (activedDiscountSetting == null) {
            return;
        }
        if (!activedDiscountSetting.getApplyAllService()) {
            for (Service service : currentServices) {
                for (DiscountServiceDetail detail : activedDiscountSetting.getDetailList()) {
                    // Objects.equals lets a null id match only another null id, without throwing.
                    if (Objects.equals(detail.getServiceDTO().getId(), service.getId())) {
                        service.setAutoDiscount(detail.getDiscount());
                    }
                }
            }
        }
    }

    /**
     * The steps must stay in this order: reset flags, pick a setting, apply discounts, then sort.
     * Resetting first stops a discount or selection from an earlier render lingering on the cached
     * services.
     */
    private void renderServices(Long categoryId) {
        currentServices = mDatabase.getServiceModel().getServicesByCategoryIdForMainScreen(categoryId);
        for (Service service : currentServices) {
            service.setAutoDiscount(0d);
            service.setSelect(false);
        }

        setDiscountSetting();
        updateAutoDiscount();

        if (null != mDatabase.getGeneralSettingModel().getGeneralSetting()) {
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getServiceDisplayByPrice()) {
                Collections.sort(currentServices, (service, t1) -> {
                    // A null sale price sorts as 0, at the front.
                    Double price1 = service.getSalePrice() != null ? service.getSalePrice() : 0;
                    Double price2 = t1.getSalePrice() != null ? t1.getSalePrice() : 0;
                    return price1.compareTo(price2);
                });
            }
        }
        ServiceAdapter serviceAdapter = new ServiceAdapter(getContext(), currentServices);
        gridServices.setAdapter(serviceAdapter);
        gridServices.setOnItemClickListener((parent, v, position, id) -> {
            // The shared lock drops taps that arrive while an earlier tap is still being handled.
            // This handler sets the lock, and the dialog buttons release it.
            if (!this.sync.get()) {
                this.sync.set(true);
                // When no payment element is selected and a tech is chosen, the tech is added
                // first, before the service.
                if (selectedPaymentEleId < 0 && selectingTech != null && getElementStatus() == 0) {
                    putToPaymentElement(0, selectingTech, null);
                }
                Service clicked = currentServices.get(position);
                if (clicked.isPlusAmount()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setTitle("Price Confirmation");

                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                    LayoutInflater li = LayoutInflater.from(getContext());
                    View promptsView = li.inflate(R.layout.layout_add_service_plus, null);
                    alertDialogBuilder.setView(promptsView);

                    final EditText priceTxt = promptsView.findViewById(R.id.editTextDialogUserInput);
                    final TextView tvDeduction = promptsView.findViewById(R.id.tvDeduction);
                    TextView textServiceName = promptsView.findViewById(R.id.textName);
                    textServiceName.setText(clicked.getName());
                    tvDeduction.setText(FormatUtils.df2max.format(clicked.getDeduction()));

                    EditText editTurn = promptsView.findViewById(R.id.editTurn);
                    // The turn field shows only when turn-by-service and turn editing are both
                    // enabled. It is still validated when hidden, using the service's default turn
                    // count.
                    if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService()
                            || !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService()) {
                        ((View) editTurn.getParent()).setVisibility(View.GONE);
                    }
                    editTurn.setText(FormatUtils.df2max.format(clicked.getNumberOfTurn()));
                    // The keyboard is held back until the field is tapped. The tap also clears the
                    // prefilled value.
                    editTurn.setShowSoftInputOnFocus(false);
                    editTurn.setFocusableInTouchMode(false);
                    editTurn.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
                    editTurn.setOnClickListener(view -> {
                        editTurn.getText().clear();
                        editTurn.setShowSoftInputOnFocus(true);
                        editTurn.setFocusableInTouchMode(true);
                        editTurn.requestFocus();
                        showSoftKeyboard(editTurn);
                    });

                    priceTxt.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            double amountInput = 0;

                            if (NumberUtil.checkTextParseDouble(editable.toString())) {
                                amountInput = NumberUtil.parseDouble(editable.toString());
                            }
                            // Commas are stripped so that the text can be parsed back as a number
                            // on the next edit.
                            String priceText = FormatUtils.df2format(amountInput).toString().replace(",", "");
                            // setText fires this watcher again. This equality check is what stops
                            // the loop.
                            if (!priceTxt.getText().toString().equals(priceText)) {
                                priceTxt.setText(priceText);
                                // Moves the cursor to the end after the text is replaced in code.
                                priceTxt.setSelection(priceTxt.getText().toString().length());
                            }
                        }
                    });

                    priceTxt.setShowSoftInputOnFocus(false);
                    priceTxt.setFocusableInTouchMode(false);
                    // The sale price is written times 100 with no decimals, for example 12.50
                    // becomes "1250", and the watcher then reformats it.
                    priceTxt.setText(FormatUtils.df0.format(clicked.getSalePrice() * 100));
                    priceTxt.setOnClickListener(view -> {
                        priceTxt.getText().clear();
                        priceTxt.setShowSoftInputOnFocus(true);
                        priceTxt.setFocusableInTouchMode(true);
                        priceTxt.requestFocus();
                        showSoftKeyboard(priceTxt);
                    });

                    final TextView textViewErrorMessage = promptsView.findViewById(R.id.textViewErrorMessage);

                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("OK", (dialogInterface, i) -> {
                                sync.set(false);
                            })
                            .setNegativeButton("CANCEL",
                                    (dialog, id1) -> {
                                        hideSoftKeyboard(priceTxt);
                                        dialog.cancel();
                                        sync.set(false);
                                    });
                    AlertDialog priceDialog = alertDialogBuilder.create();
                    priceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    priceDialog.show();
                    // The size is set after show(), with a fixed width of 500 pixels.
                    priceDialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);

                    Button positiveButton = priceDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    // Price is checked before turns. On any error the dialog stays open and the
                    // faulty field gets focus.
                    positiveButton.setOnClickListener(v1 -> {
                        boolean closeDlg = false;
                        if (!NumberUtil.checkTextParseDouble(priceTxt.getText().toString())) {
                            closeDlg = false;
                            priceTxt.requestFocus();
                            textViewErrorMessage.setText("Please enter amount!");
                        } else if (!NumberUtil.checkTextParseDouble(editTurn.getText().toString())) {
                            closeDlg = false;
                            editTurn.requestFocus();
                            textViewErrorMessage.setText("Please enter No of Turn!");
                        } else {
                            closeDlg = true;
                            // The entered price and turn count go on a deep copy, so the service
                            // shown in the grid keeps its original values.
                            Service duplicatedSerivce = GsonUtils.deepCopy(clicked, Service.class);
                            duplicatedSerivce.setSalePrice(NumberUtil.parseDouble(priceTxt.getText().toString()));
                            duplicatedSerivce.setNumberOfTurn(NumberUtil.parseDouble(editTurn.getText().toString()));

                            putToPaymentElement(1, null, duplicatedSerivce);
                        }
                        if (closeDlg) {
                            hideSoftKeyboard(priceTxt);
                            priceDialog.dismiss();
                        }
                    });
                } else {
                    putToPaymentElement(1, null, clicked);
                }

            }
        });
    }


    /**
     * Builds the list of payment requests, shown in reverse. Dismissing the dialog releases the
     * shared tap lock.
     */
    private void renderPaymentRequestDialog() {
        LayoutInflater li = LayoutInflater.from(getContext());
        View contentView = li.inflate(R.layout.payment_requeset_dialog, null);
        paymentRequestAdapter = new PaymentRequestAdapter(getContext(), mDatabase.getPaymentRequestModel().getReversePayments());
        paymentRequestAdapter.setFragmentMainScreen(this);
        ListView listPaymentView = contentView.findViewById(R.id.listPayments);
        listPaymentView.setAdapter(paymentRequestAdapter);


        paymentRequestDialog = new Dialog(getContext());
        paymentRequestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentRequestDialog.setContentView(contentView);
        paymentRequestDialog.setOnShowListener(dialog -> {
        });
        paymentRequestDialog.show();
        // The size is set after show(), with a fixed width of 1700 pixels.
        paymentRequestDialog.getWindow().setLayout(1700, WindowManager.LayoutParams.WRAP_CONTENT);
        paymentRequestDialog.setOnDismissListener(dialog -> {
            sync.set(false);
        });
    }

    /**
     * Removal needs the network. Offline, it shows a warning and releases the adapter's lock so
     * the list can be tapped again.
     */
    public void removePaymentRequest(final PaymentRequest entity, final String name) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            if (paymentRequestAdapter != null) {
                paymentRequestAdapter.sync.set(false);
            }
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Confirmation")
                .setMessage("Are you sure to REMOVE this transaction?" + "\n" + name)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                    executeCancelPaymentRequest(entity);
                })
                .setNegativeButton(android.R.string.no, (dialogInterface, i) -> {
                    // Declining releases the adapter's lock. Confirming leaves the lock for the
                    // cancel step to handle.
                    if (paymentRequestAdapter != null) {
                        paymentRequestAdapter.sync.set(false);
                    }
                })
                .create()
                .show();
    }

}
