package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.adapter.PaymentElementAdapter;
import com.telrolio.app.adapter.ServiceCategoryAdapter;
import com.telrolio.app.adapter.TechAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.fragment.guestlist.ClockInClockOutHistoryDialog;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Main screen fragment. It shows busy, active and inactive techs in three grids, service
 * categories in a horizontal list, and the current payment groups with extra charges. The shared
 * `sync` flag guards against a second tap starting work before the first one releases it.
 */
public class FragmentMainScreen extends AbstractFragment {
    private NoScrollableGridView gridBusyTechs;
    private NoScrollableGridView gridActiveTechs;
    private NoScrollableGridView gridInactiveTechs;
    private LinearLayout paymentLayout;
    private ServiceCategoryAdapter serviceCategoryAdapter;
    private RecyclerView recyclerServiceCategories;
    private List<PaymentGroup> paymentGroups = new ArrayList<>();
    private List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();
    private LinearLayout layoutExtraCharge;
    /**
     * Recomputed from zero on every renderPaymentElements() call as the sum of the sale prices of
     * all shown elements.
     */
    private double paymentAmounts = 0D;
    /**
     * -1 means no payment element is selected. A payment click and an extra-charge selection clear
     * each other.
     */
    private long selectedPaymentEleId = -1;
    private long selectedExtraCharge = -1;
    private List<Tech> busyTechs = new ArrayList<>();
    private List<Tech> activeTechs = new ArrayList<>();
    private List<Tech> inactiveTechs = new ArrayList<>();
    private View viewLine;
    private View viewLineBusy;
    private double totalExtraCharges = 0d;

    /**
     * Rebuilds the whole payment area from paymentGroups on each call, so any change to selection
     * or data is shown by calling this again.
     */
    private void renderPaymentElements() {
        renderExtras();
        paymentLayout.removeAllViews();
        paymentAmounts = 0D;
        // Empty groups are dropped only in full guest list mode. Otherwise an empty group still
        // gets its own block.
        if (mDatabase.getStation().isFullGuestList()) {
            List<PaymentGroup> pgToDels = new ArrayList<>();
            for (int i = 0; i < paymentGroups.size(); i++) {
                if (paymentGroups.get(i).getPaymentElements().size() == 0) {
                    pgToDels.add(paymentGroups.get(i));
                }
            }
            paymentGroups.removeAll(pgToDels);
        }
        for (int i = 0; i < paymentGroups.size(); i++) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_payment_group, null);
            NoScrollableGridView gridPayment = layout.findViewById(R.id.gridPayment);
            PaymentElementAdapter paymentAdapter = new PaymentElementAdapter(getContext(), paymentGroups.get(i).getPaymentElements(), selectedPaymentEleId);
            gridPayment.setAdapter(paymentAdapter);
            gridPayment.setOnItemClickListener((parent, view, position, id) -> {
                selectedPaymentEleId = id;
                selectedExtraCharge = -1;
                layoutExtraCharge.setBackgroundColor(Color.TRANSPARENT);
                paymentAdapter.setSelectedPaymentId(selectedPaymentEleId);
                // The full re-render is what moves the highlight. It builds new adapters with the
                // updated selectedPaymentEleId.
                renderPaymentElements();
            });

            gridPayment.setOnItemLongClickListener((parent, view, position, id) -> {
                selectedPaymentEleId = id;
                selectedExtraCharge = -1;
                layoutExtraCharge.setBackgroundColor(Color.TRANSPARENT);
                paymentAdapter.setSelectedPaymentId(selectedPaymentEleId);
                renderPaymentElements();
                PaymentElement paymentElement = (PaymentElement) paymentAdapter.getItem(position);
                // Both dialogs below need a tech and a service. Without either, the long press
                // only selects the element.
                if (paymentElement.getTech() == null || paymentElement.getService() == null) {
                    return true;
                }
                // check GenaralSetting is Not Turn by Service
                if (mDatabase.getGeneralSettingModel().getGeneralSetting() != null && Objects.equals(!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService(), Boolean.TRUE)
                        && Objects.equals(paymentElement.getTech().getEnableAcrylic(), Boolean.TRUE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Applied Turn Amount Percentage");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    View promptView = LayoutInflater.from(getContext()).inflate(R.layout.layout_option_payment_element, null);
                    builder.setView(promptView);


                    TextView turnAmount = promptView.findViewById(R.id.turnAmount);
                    turnAmount.setText(FormatUtils.df2.format(paymentElement.getService().getSalePrice()));
                    TextView chargeAmount = promptView.findViewById(R.id.chargeAmount);
                    // Shows the charge after the tech's default percentage. For example, sale
                    // price 40 and discount 25 give 40 - 0.25 * 40 = 30.
                    double chargeNumber = paymentElement.getService().getSalePrice() - (paymentElement.getTech().getDiscountAcrylic() / 100) * paymentElement.getService().getSalePrice();
                    chargeAmount.setText(FormatUtils.df2.format(chargeNumber));
                    final EditText editText = promptView.findViewById(R.id.editTextDialogUserInput);
                    editText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});

                    // The keyboard stays down until the field is tapped. Tapping clears the value,
                    // so typing replaces it rather than appending to it.
                    editText.setShowSoftInputOnFocus(false);
                    editText.setFocusableInTouchMode(false);

                    editText.setText(FormatUtils.df2max.format(paymentElement.getDiscountAcrylic()));
                    editText.setOnClickListener(view1 -> {

                        editText.getText().clear();
                        editText.setShowSoftInputOnFocus(true);
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        showSoftKeyboard(editText);
                    });
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Empty or unparsable text previews the full sale price.
                            if (NumberUtil.checkTextParseDouble(editText.getText().toString())) {
                                double input = NumberUtil.parseDouble(editText.getText().toString());
                                if (input <= 100) {
                                    double cost = paymentElement.getService().getSalePrice() - (input / 100) * paymentElement.getService().getSalePrice();
                                    chargeAmount.setText(FormatUtils.df2.format(cost));
                                } else if (input > 100) {
                                    double cost = paymentElement.getService().getSalePrice() - paymentElement.getService().getSalePrice();
                                    chargeAmount.setText(FormatUtils.df2.format(cost));
                                }
                                // Both chains always run, and whatever this second chain writes is
                                // the preview left on screen. With a price of 40, input 25 shows
                                // 30, input 150 shows 0, and inputs of 0, exactly 100 or 10000 and
                                // above show 40.
                                if (input > 0 && input < 100) {
                                    double cost = paymentElement.getService().getSalePrice() - (input / 100) * paymentElement.getService().getSalePrice();
                                    chargeAmount.setText(FormatUtils.df2.format(cost));
                                } else if (input > 100 && input < 10000) {
                                    double cost = paymentElement.getService().getSalePrice() - paymentElement.getService().getSalePrice();
                                    chargeAmount.setText(FormatUtils.df2.format(cost));
                                } else {
                                    double cost = paymentElement.getService().getSalePrice();
                                    chargeAmount.setText(FormatUtils.df2.format(cost));
                                }
                            } else {
                                double cost = paymentElement.getService().getSalePrice();
                                chargeAmount.setText(FormatUtils.df2.format(cost));
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    TextView errorMessage = promptView.findViewById(R.id.textViewErrorMessage);
                    builder.setCancelable(false)
                            .setPositiveButton("OK", (dialog, which) -> {
                                // Both buttons release `sync`. The dialog is not cancelable, so it
                                // can only end through them.
                                sync.set(false);
                            })
                            .setNegativeButton("CANCEL", (dialog, which) -> {
                                hideSoftKeyboard(editText);
                                dialog.cancel();
                                sync.set(false);
                            });
                    final AlertDialog alertD = builder.create();
                    alertD.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    alertD.show();
                    // The fixed 500 px width is set after show() so the dialog's own sizing does
                    // not override it.
                    alertD.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);

                    // The OK handler is replaced after show(), because only then does getButton()
                    // return the button. Done this way, invalid input keeps the dialog open
                    // instead of auto-dismissing it.
                    Button button = alertD.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            boolean flat = false;
                            if (!NumberUtil.checkTextParseDouble(editText.getText().toString())) {
                                editText.requestFocus();
                                errorMessage.setText("Please enter discount!");
                            } else {
                                // The parsed value is stored as typed, with no 0-100 range check.
                                paymentElement.setDiscountAcrylic(NumberUtil.parseDouble(editText.getText().toString()));
                                flat = true;
                                sync.set(false);
                            }
                            if (flat) {
                                hideSoftKeyboard(editText);
                                alertD.dismiss();
                            }
                        }
                    });
                    // Option Turn by applied No of Turn
                } else if (mDatabase.getGeneralSettingModel().getGeneralSetting() != null && Objects.equals(mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService(), Boolean.TRUE) && Objects.equals(mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService(), Boolean.TRUE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Applied Turn");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    View promptView = LayoutInflater.from(getContext()).inflate(R.layout.layout_option_payment_element, null);
                    builder.setView(promptView);
                    // This reuses the same layout as the percentage dialog. The amount rows are
                    // hidden through their parent layouts.
                    LinearLayout layoutTurnAmount = (LinearLayout) promptView.findViewById(R.id.turnAmount).getParent();
                    layoutTurnAmount.setVisibility(View.GONE);
                    LinearLayout layoutChargeAmount = (LinearLayout) promptView.findViewById(R.id.chargeAmount).getParent();
                    layoutChargeAmount.setVisibility(View.GONE);

                    TextView fixTitle = promptView.findViewById(R.id.textView1);
                    fixTitle.setText("No of Turn:");
                    TextView turnAmount = promptView.findViewById(R.id.textView2);
                    turnAmount.setVisibility(View.GONE);
                    final EditText editText = promptView.findViewById(R.id.editTextDialogUserInput);
                    editText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
                    editText.setShowSoftInputOnFocus(false);
                    editText.setFocusableInTouchMode(false);
                    if (paymentElement.getService() != null && paymentElement.getService().getNumberOfTurn() != null) {
                        editText.setText(paymentElement.getService().getNumberOfTurn().toString());
                    } else {
                        editText.setText("");
                    }

                    editText.setOnClickListener(view1 -> {
                        editText.getText().clear();
                        editText.setShowSoftInputOnFocus(true);
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        showSoftKeyboard(editText);
                    });
                    TextView errorMessage = promptView.findViewById(R.id.textViewErrorMessage);
                    builder.setCancelable(false).setPositiveButton("OK", (dialog, which) -> {
                        sync.set(false);
                    }).setNegativeButton("CANCEL", (dialog, which) -> {
                        hideSoftKeyboard(editText);
                        dialog.cancel();
                        sync.set(false);
                    });
                    final AlertDialog alertD = builder.create();
                    alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    alertD.show();
                    alertD.getWindow().setLayout(500,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    Button button = alertD.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            boolean flat = false;
                            if (!NumberUtil.checkTextParseDouble(editText.getText().toString())) {
                                editText.requestFocus();
                                errorMessage.setText("Please enter No. of Turn!");
                            } else {
                                double input = NumberUtil.parseDouble(editText.getText().toString());
                                // The service is known to be non-null from the check at the top of
                                // the handler. The count is written on the element's service, not
                                // on the element itself.
                                paymentElement.getService().setNumberOfTurn(input);
                                flat = true;
                                sync.set(false);
                            }
                            if (flat) {
                                hideSoftKeyboard(editText);
                                alertD.dismiss();
                            }
                        }
                    });
                }
                return true;
            });

            // Dividers go only between groups, so the last group has none. 5 is the divider height
            // in pixels.
            if (i < paymentGroups.size() - 1) {
                View view = layout.findViewById(R.id.divider);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
            }
            for (PaymentElement e : paymentGroups.get(i).getPaymentElements()) {
                if (e.getService() != null)
                    paymentAmounts += (double) e.getService().getSalePrice();
                // Fills in the tech's default acrylic discount only while the element's own
                // discount is 0. An element set to 0 in the dialog therefore gets the tech default
                // again on the next render. Techs with id 1 or 2 are never given a default.
                if (e.getTech() != null && e.getTech().getId() != null && e.getTech().getId() > 2 && Objects.equals(e.getTech().getEnableAcrylic(), Boolean.TRUE) && e.getTech().getDiscountAcrylic() != null && e.getDiscountAcrylic() == 0) {
                    e.setDiscountAcrylic(e.getTech().getDiscountAcrylic());
                }
            }
            paymentLayout.addView(layout);
        }
        // The second display is refreshed whenever there is a payment group or an extra charge.
        // With both lists empty, it goes back to the hibernation screen.
        if (!paymentGroups.isEmpty() || !extraChargeDetails.isEmpty()) {
            WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
            if (windowPresenter.getCountDisplay() > 1 && windowPresenter.getHibernationPresenter() != null) {
                // The only case that skips displayHibernationScreen(true) is when it is already
                // showing and isAdvPos is set.
                if (windowPresenter.isHibernationShowing() && !windowPresenter.getHibernationPresenter().isAdvPos) {
                    windowPresenter.displayHibernationScreen(true);
                } else if (!windowPresenter.isHibernationShowing()) {
                    windowPresenter.displayHibernationScreen(true);
                }
            }
            if (windowPresenter.getHibernationPresenter() != null) {
                windowPresenter.getHibernationPresenter().renderPayments(paymentGroups, extraChargeDetails,totalExtraCharges);
            }
            displayBillInfo();
        } else {
            displayHibernationScreen();
        }

    }


    /**
     * Online, this checks whether any loaded payment request already has a bill number for this
     * year and station. The result is passed to the bill model. Offline, the local sequence model
     * issues the id.
     */
    private String generateBillNo() {
        boolean isContainPayment = false;
        if (ConfigUtil.NETWORK_STATUS_ONLINE) {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // Takes the last two digits of a four-digit year. For year digits "yy" and suffix
            // index 7, strCheck becomes "yy07". The match uses contains(), not a prefix test.
            String yearReverse = String.valueOf(year).substring(2, 4);
            String strCheck = yearReverse + "0" + mDatabase.getStation().getSuffixIndex();
            List<PaymentRequest> paymentRequests = mDatabase.getPaymentRequestModel().getPaymentRequests();
            for (PaymentRequest p : paymentRequests) {
                if (p.isLoadedData()) {
                    if (p.getBillNumber().contains(strCheck)) {
                        isContainPayment = true;
                        break;
                    }
                }
            }
            return mDatabase.getBillModel().generateBillForPos(mDatabase.getStation().getPosId(), mDatabase.getStation().getSuffixIndex(), isContainPayment);
        } else {
            return mDatabase.getBillSequenceModel().generateBillIdForPos(mDatabase.getStation().getSuffixIndex());
        }
    }


    private void renderServiceCategories() {
        List<ServiceCategory> serviceCategories = mDatabase.getServiceCategoryModel().getServiceCategories();
        // Selection is cleared on the shared category objects before the adapter is built, so no
        // category starts highlighted.
        for (ServiceCategory s : serviceCategories) {
            s.setSelect(false);
        }

        serviceCategoryAdapter = new ServiceCategoryAdapter(getContext(), serviceCategories);
        recyclerServiceCategories.setAdapter(serviceCategoryAdapter);

        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerServiceCategories.setLayoutManager(horizontalLayoutManagaer);
        // Each call adds another touch listener to the same RecyclerView.
        recyclerServiceCategories.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerServiceCategories, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The category list is read again here by position, so it must keep the same order
                // the adapter was built with.
                if (!sync.get()) {
                    sync.set(true);
                    ServiceCategory serviceCategory = mDatabase.getServiceCategoryModel().getServiceCategories().get(position);
                    serviceCategoryAdapter.setSelectedPos(position);
                    serviceCategoryAdapter.notifyDataSetChanged();
                    renderServices(serviceCategory.getId());
                    sync.set(false);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }) {
        });
    }

    /**
     * Splits the available techs into busy, active and inactive. The busy-or-not test applies only
     * to active techs, and a null flag counts as false.
     */
    public void renderTechs() {
        // gọi hàm getAvailableTechsAndStaffs để lấy ra các techs có sẵn tại cửa hàng
        List<Tech> availableTechs = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        busyTechs.clear();
        activeTechs.clear();
        inactiveTechs.clear();
        if (mDatabase.getStation().isFullGuestList()) {
            // In full guest list mode the turn-tracker order is applied before the split. Each
            // group keeps that order, because none of the sorts below run in this mode.
            sortOrderByTurnTracker(availableTechs);
        }
        for (Tech tech : availableTechs) {
            tech.getPaymentElements().clear();
            // nếu tech đang là active
            if (tech.getActive() != null && tech.getActive()) {
                // tech bận bỏ vào busyTechs còn không bỏ vào activeTechs
                if (tech.getBusy() != null && tech.getBusy()) {
                    busyTechs.add(tech);
                } else {
                    activeTechs.add(tech);
                }
            } else {
                inactiveTechs.add(tech);
            }
        }
        // Outside full guest list mode there are three orders. Display order takes priority over
        // turn order, which takes priority over name or color.
        if (!mDatabase.getStation().isFullGuestList()) {
            boolean sortDisplayColor = mDatabase.getGeneralSettingModel().getGeneralSetting().getDisplayTechByColor();
            boolean applyTurnOrderOnMain = mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyTurnOrderInMain();
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyTechDisplayOrder()) {
                // sort by display order
                Collections.sort(busyTechs, (tech1, tech2) -> {
                    Integer displayOrder1 = tech1.getDisplayOrder() != null ? tech1.getDisplayOrder() : 0;
                    Integer displayOrder2 = tech2.getDisplayOrder() != null ? tech2.getDisplayOrder() : 0;
                    return displayOrder1.compareTo(displayOrder2);
                });
                Collections.sort(activeTechs, (tech1, tech2) -> {
                    Integer displayOrder1 = tech1.getDisplayOrder() != null ? tech1.getDisplayOrder() : 0;
                    Integer displayOrder2 = tech2.getDisplayOrder() != null ? tech2.getDisplayOrder() : 0;
                    return displayOrder1.compareTo(displayOrder2);
                });
                // For active techs only, order 0 or null is moved after all ordered techs.
                // Collections.sort is stable, so each part keeps its sorted order. Busy and
                // inactive techs keep their zeros first.
                List<Tech> listTechHasOrder = new ArrayList();
                List<Tech> listTechNoneOrder = new ArrayList();
                for (int i = 0; i < activeTechs.size(); i++) {
                    if (activeTechs.get(i).getDisplayOrder() == null || activeTechs.get(i).getDisplayOrder().intValue() == 0) {
                        listTechNoneOrder.add(activeTechs.get(i));
                    } else {
                        listTechHasOrder.add(activeTechs.get(i));
                    }
                }
                activeTechs.clear();
                activeTechs.addAll(listTechHasOrder);
                activeTechs.addAll(listTechNoneOrder);

                Collections.sort(inactiveTechs, (tech1, tech2) -> {
                            Integer displayOrder1 = tech1.getDisplayOrder() != null ? tech1.getDisplayOrder() : 0;
                            Integer displayOrder2 = tech2.getDisplayOrder() != null ? tech2.getDisplayOrder() : 0;
                            return displayOrder1.compareTo(displayOrder2);
                        }
                );
            } else if (applyTurnOrderOnMain) {
                // The lists are refilled from availableTechs because the split above ran before
                // this sort.
                sortOrderByTurnTracker(availableTechs);

                //clear list => add lai list
                activeTechs.clear();
                busyTechs.clear();
                inactiveTechs.clear();

                for (Tech tech : availableTechs) {
                    tech.getPaymentElements().clear();
                    // nếu tech đang là active
                    if (tech.getActive() != null && tech.getActive()) {
                        // tech bận bỏ vào busyTechs còn không bỏ vào activeTechs
                        if (tech.getBusy() != null && tech.getBusy()) {
                            busyTechs.add(tech);
                        } else {
                            activeTechs.add(tech);
                        }
                    } else {
                        inactiveTechs.add(tech);
                    }
                }
            } else {
                // When color display is on, techs sort by color first and then by nickname.
                // Inactive techs always sort by nickname only.
                Collections.sort(busyTechs, (tech1, tech2) -> !sortDisplayColor ? tech1.getNickName().compareToIgnoreCase(tech2.getNickName()) : (tech1.getTechColor().compareTo(tech2.getTechColor()) == 0 ? tech1.getNickName().compareToIgnoreCase(tech2.getNickName()) : tech1.getTechColor().compareTo(tech2.getTechColor())));
                Collections.sort(activeTechs, (tech1, tech2) -> !sortDisplayColor ? tech1.getNickName().compareToIgnoreCase(tech2.getNickName()) : (tech1.getTechColor().compareTo(tech2.getTechColor()) == 0 ? tech1.getNickName().compareToIgnoreCase(tech2.getNickName()) : tech1.getTechColor().compareTo(tech2.getTechColor())));
                Collections.sort(inactiveTechs, (tech1, tech2) -> tech1.getNickName().compareToIgnoreCase(tech2.getNickName()));
            }
        }
        // Only the busy grid switches screen type in full guest list mode. The other two grids
        // always use MAIN.
        TechAdapter techAdapter = new TechAdapter(getContext(), busyTechs, mDatabase.getStation().isFullGuestList() ? ScreenType.MAIN_FULL_GUESTLIST : ScreenType.MAIN);
        gridBusyTechs.setAdapter(techAdapter);
        gridBusyTechs.setOnItemClickListener((parent, view, position, id) -> {
            if (!sync.get()) {
                sync.set(true);
                putBusyTechToPaymentElement(position);
            }
        });
        // The long press does not take `sync`, unlike the tap handlers.
        gridBusyTechs.setOnItemLongClickListener((parent, view, position, id) -> {
            Tech tech = busyTechs.get(position);
            if (mDatabase.getStation().isFullGuestList()) {
                editCustInGuestList(tech);
            } else {
                check2showTechSummary(tech);
            }

            return true;
        });
        if (busyTechs.isEmpty()) {
            viewLineBusy.setVisibility(View.GONE);
        } else {
            viewLineBusy.setVisibility(View.VISIBLE);
        }
        TechAdapter techAdapter2 = new TechAdapter(getContext(), activeTechs, ScreenType.MAIN);
        gridActiveTechs.setAdapter(techAdapter2);
        gridActiveTechs.setOnItemClickListener((parent, view, position, id) -> {
            if (!sync.get()) {
                sync.set(true);
                Tech tech = activeTechs.get(position);
                if (mDatabase.getStation().isFullGuestList()) {
                    showQuickGuestList(tech);
                } else {
                    putToPaymentElement(0, tech, null);
                }
            }
        });
        gridActiveTechs.setOnItemLongClickListener((parent, view, position, id) -> {
            Tech tech = activeTechs.get(position);
            check2showTechSummary(tech);
            return true;
        });
        // The line between active and inactive techs appears only when both lists are non-empty.
        if (activeTechs.isEmpty()) {
            viewLine.setVisibility(View.GONE);
        } else {
            if (inactiveTechs.isEmpty()) {
                viewLine.setVisibility(View.GONE);
            } else {
                viewLine.setVisibility(View.VISIBLE);
            }
        }
        // This runs in every mode, so the final order of inactive techs is always by nickname. It
        // replaces any order given to them above.
        Collections.sort(inactiveTechs, (tech1, tech2) -> tech1.getNickName().compareToIgnoreCase(tech2.getNickName()));
        TechAdapter techAdapter3 = new TechAdapter(getContext(), inactiveTechs, ScreenType.MAIN);
        gridInactiveTechs.setAdapter(techAdapter3);
        gridInactiveTechs.setOnItemLongClickListener((parent, view, position, id) -> {
            ClockInClockOutHistoryDialog clockInClockOutHistoryDialog = new ClockInClockOutHistoryDialog();
            clockInClockOutHistoryDialog.setFragmentMainScreen(this);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm == null) {
                sync.set(false);
            }
            clockInClockOutHistoryDialog.show(fm.beginTransaction(), clockInClockOutHistoryDialog.getClass().getSimpleName());
            clockInClockOutHistoryDialog.setFragmentMainScreen(this);

            return true;
        });
    }
}
