package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.telrolio.app.model.ComboService;
import com.telrolio.app.model.ComboServiceDetail;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.GsonUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Main screen ticket builder: pairs a tech with a service as one payment element, groups elements
 * per customer, and offers combo pricing.
 */
public class FragmentMainScreen extends AbstractFragment {
    private Tech selectingTech;
    private long naCustomerID = 0L;
    /* PaymentElement*/
    private ComboService comboService;
    private PaymentGroup paymentGroup = new PaymentGroup();
    private List<PaymentGroup> paymentGroups = new ArrayList<>();
    /**
     * Running total of sale prices, added when an element gets its tech or service and taken off
     * again when a selected element's service is swapped.
     */
    private double paymentAmounts = 0;
    /**
     * Last id handed out; pre-incremented, so element ids start at 1 and the "> 0" selection
     * checks can tell them from -1.
     */
    private int paymentEleId = 0;
    /**
     * -1 means no element is picked for editing; any positive id routes the next tech or service
     * pick to a swap instead of a new element.
     */
    private long selectedPaymentEleId = -1;
    /**
     * Pending state of the last group: 0 none pending, 1 tech waiting for a service, 2 or more a
     * service waiting for a tech.
     */
    private int selectedElements = 0;
    /* END OF PaymentElement*/
    /* Customer */
    private Customer mainCustomer = null;
    private Customer addClientCustomer = null;
    private boolean isAddClient = false;
    private List<Tech> busyTechs = new ArrayList<>();

    /**
     * type 0 means a tech was picked; any other type means the service was picked.
     */
    private void putToPaymentElement(int type, Tech selectingTech, Service service) {

        if (paymentGroups.size() == 0) {
            paymentGroups.add(new PaymentGroup());
        }

        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getAutoTechRotaion()) {
            // With no tech anywhere, the nested call first places the rotated tech as its own
            // element; this call then goes on with the original type and fills that element.
            if (selectingTech == null && this.selectingTech == null) {
                this.selectingTech = mDatabase.getTechModel().getAutoTechRotation();
                putToPaymentElement(0, this.selectingTech, null);
            }
            if (service == null && this.selectingTech == null) {
                this.selectingTech = mDatabase.getTechModel().getAutoTechRotation();
            }
            // With rotation on, the field wins over the passed tech from here on.
            selectingTech = this.selectingTech;
        }

        // New elements always go into the last group.
        paymentGroup = paymentGroups.get(paymentGroups.size() - 1);

        selectedElements = getElementStatus();
        if (type == 0) {
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getMultiServiceSelection()) {
                this.selectingTech = selectingTech;
            }
            // A selected element takes the new tech in place, in whichever group it lives, and
            // nothing is added.
            if (selectedPaymentEleId > 0) {
                swapTech(selectingTech);
            } else {
                switch (selectedElements) {
                    case 0:
                        PaymentElement paymentElement = new PaymentElement();
                        paymentElement.setId(++paymentEleId);
                        paymentElement.setTech(selectingTech);
                        selectedElements = 1;
                        paymentGroup.getPaymentElements().add(paymentElement);
                        renderPaymentElements();
                        showQuickSelectService();
                        sync.set(false);
                        break;
                    case 1:
                        showDialog("Warning", "Tech selected. Please assign SERVICE for this tech.");
                        break;
                    default:
                        paymentElement = new PaymentElement();
                        /* Find the Payment Element without a Tech and set the tech on it.
                         * */
                        for (PaymentElement pe : paymentGroup.getPaymentElements()) {
                            // State 2 or more means some element still lacks a tech; it takes this
                            // tech and the pair is complete.
                            if (pe.getTech() == null) {
                                paymentElement = pe;
                                break;
                            }
                        }

                        paymentElement.setTech(selectingTech);
                        // Price counts only once both halves are set, so a lone service added
                        // earlier was not in the total yet.
                        paymentAmounts += paymentElement.getService().getSalePrice();
                        paymentElement.getService().setTechNick(paymentElement.getTech().getNickName());

                        if (!mDatabase.getStation().isFullGuestList()) {
                            new DetectCustomer(this).execute(paymentElement);
                        } else {
                            detectCustomerForFullGuestList(paymentElement);
                        }
                }
            }
        } else {
            if (selectedPaymentEleId > 0) {
                swapService(service);
            } else {
/*If Payment Element is null*/
                switch (selectedElements) {
                    case 0:
                        PaymentElement paymentElement = new PaymentElement();
                        paymentElement.setService(GsonUtils.deepCopy(service, Service.class));
                        // Counted before this element joins the group, so it does not count
                        // itself; a second "Manicure" becomes "Manicure 1".
                        long existTimes = countExistTimes(service);
                        if (existTimes > 0) {
                            paymentElement.getService().setName(service.getName() + " " + existTimes);
                        }
                        paymentElement.setId(++paymentEleId);
                        selectedElements = 2;
                        paymentGroup.getPaymentElements().add(paymentElement);
                        renderPaymentElements();
                        sync.set(false);
                        break;
                    case 1:
                        paymentElement = paymentGroup.getPaymentElements().get(paymentGroup.getPaymentElements().size() - 1);
                        // Counted while this element's service is still null, so it is not counted
                        // against itself.
                        long existTime = countExistTimes(service);
                        paymentElement.setService(GsonUtils.deepCopy(service, Service.class));
                        if (existTime > 0) {
                            paymentElement.getService().setName(service.getName() + " " + existTime);
                        }

                        // Completing a tech-first element is the point where its price enters the
                        // total.
                        paymentAmounts += service.getSalePrice();
                        selectedElements = 0;
                        paymentElement.getService().setTechNick(paymentElement.getTech().getNickName());
                        if (!mDatabase.getStation().isFullGuestList()) {
                            new DetectCustomer(this).execute(paymentElement);
                        } else {
                            detectCustomerForFullGuestList(paymentElement);
                        }
                        break;
                    default:
                        showDialog("Warning", "Service selected. Please assign TECH for this service.");
                }
            }
        }
    }

    /**
     * The break leaves only the inner loop, so other groups are still scanned; ids are unique, so
     * at most one element changes.
     */
    private void swapTech(Tech selectingTech) {
        PaymentElement targetPaymentElement = null;
        boolean isFullGuestList = false;
        for (PaymentGroup payGroup : paymentGroups) {
            for (PaymentElement elementTorSwapTech : payGroup.getPaymentElements()) {
                if (selectedPaymentEleId == elementTorSwapTech.getId()) {
                    elementTorSwapTech.setTech(selectingTech);
                    if (elementTorSwapTech.getService() != null) {
                        elementTorSwapTech.getService().setTechNick(elementTorSwapTech.getTech().getNickName());
                    }
                    selectedPaymentEleId = -1;
                    // Clearing the held tech stops the next pick from reusing it.
                    this.selectingTech = null;
                    if (!mDatabase.getStation().isFullGuestList()) {
                        // A customer is looked up only for an element that has a service and no
                        // customer yet.
                        if (elementTorSwapTech.getCustomer() == null && elementTorSwapTech.getService() != null) {
                            new DetectCustomer(this).execute(elementTorSwapTech);
                        }
                    } else {
                        targetPaymentElement = elementTorSwapTech;
                        isFullGuestList = true;
                    }
                    break;
                }
            }
        }
        // Full-guest-list detection runs after the scan and after sync is released.
        sync.set(false);
        if (isFullGuestList) {
            detectCustomerForFullGuestList(targetPaymentElement);
        }
        renderPaymentElements();
    }

    /**
     * The old price is taken off before the new one is added, so the total moves by the
     * difference.
     */
    private void swapService(Service service) {
        PaymentElement targetPaymentElement = null;
        boolean isFullGuestList = false;
        for (PaymentGroup payGroup : paymentGroups) {
            for (PaymentElement elementTorSwapService : payGroup.getPaymentElements()) {
                if (selectedPaymentEleId == elementTorSwapService.getId()) {
                    if (elementTorSwapService.getService() != null) {
                        paymentAmounts -= elementTorSwapService.getService().getSalePrice();
                    }
                    long existTime = countExistTimes(service);
                    elementTorSwapService.setService(GsonUtils.deepCopy(service, Service.class));
                    if (existTime > 0) {
                        elementTorSwapService.getService().setName(service.getName() + " " + existTime);
                    }
                    paymentAmounts += service.getSalePrice();
                    selectedPaymentEleId = -1;
                    if (elementTorSwapService.getTech() != null) {
                        elementTorSwapService.getService().setTechNick(elementTorSwapService.getTech().getNickName());
                    }
                    if (elementTorSwapService.getCustomer() == null) {
                        if (elementTorSwapService.getTech() != null) {
                            if (!mDatabase.getStation().isFullGuestList()) {
                                new DetectCustomer(this).execute(elementTorSwapService);
                            } else {
                                targetPaymentElement = elementTorSwapService;
                                isFullGuestList = true;
                            }
                        }
                    }
                    break;
                }
            }
        }
        sync.set(false);
        if (isFullGuestList) {
            detectCustomerForFullGuestList(targetPaymentElement);
        } else {
            // The combo check looks at the last group's elements, even when the swapped element
            // sits in an earlier group.
            comboService = mDatabase.getComboServiceModel().checkComboService(paymentGroup.getPaymentElements());
            check2showComboDialog();
        }
        renderPaymentElements();
    }

    /**
     * Same flow as picking a tech, but the tech comes from the busy list and rotation is not used.
     */
    private void putBusyTechToPaymentElement(int position) {
        if (paymentGroups.size() == 0) {
            paymentGroups.add(new PaymentGroup());
        }

        paymentGroup = paymentGroups.get(paymentGroups.size() - 1);
        selectedElements = getElementStatus();
        Tech selectingTech = busyTechs.get(position);
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getMultiServiceSelection()) {
            this.selectingTech = selectingTech;
        }

        if (selectedPaymentEleId > 0) {
            swapTech(selectingTech);
        } else {
            switch (selectedElements) {
                case 0:
                    PaymentElement paymentElement = new PaymentElement();
                    paymentElement.setId(++paymentEleId);
                    paymentElement.setTech(selectingTech);
                    selectedElements = 1;
                    paymentGroup.getPaymentElements().add(paymentElement);
                    sync.set(false);
                    // On a full guest list the customer is set right away, even though the element
                    // has no service yet.
                    if (mDatabase.getStation().isFullGuestList()) {
                        detectCustomerForFullGuestList(paymentElement);
                    } else {
                        renderPaymentElements();
                    }
                    showQuickSelectService();
                    break;
                case 1:
                    showDialog("Warning", "Tech selected. Please assign SERVICE for this tech.");
                    break;
                default:
                    paymentElement = new PaymentElement();
                    /* Find the Payment Element without a Tech and set the tech on it.
                     * */
                    for (PaymentElement pe : paymentGroup.getPaymentElements()) {
                        if (pe.getTech() == null) {
                            paymentElement = pe;
                            break;
                        }
                    }

                    paymentElement.setTech(selectingTech);
                    paymentAmounts += paymentElement.getService().getSalePrice();
                    paymentElement.getService().setTechNick(paymentElement.getTech().getNickName());
                    if (!mDatabase.getStation().isFullGuestList()) {
                        new DetectCustomer(this).execute(paymentElement);
                    } else {
                        detectCustomerForFullGuestList(paymentElement);
                    }
            }
        }
    }
    /* END OF PaymentElement*/

    private boolean isExistService(Service service) {
        for (PaymentElement pe : paymentGroup.getPaymentElements()) {
            if (pe.getService() != null && service.getId().equals(pe.getService().getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts same-id services plus names already ending in the running suffix. With "Manicure" and
     * "Manicure 1" present, both ids match and neither name ends in " 2", giving 2 and "Manicure
     * 2".
     */
    private long countExistTimes(Service service) {
        long result = 0;

        for (PaymentElement pe : paymentGroup.getPaymentElements()) {
            if (pe.getService() != null && service.getId().equals(pe.getService().getId())) {
                result++;
            }
            if (pe.getService() != null && pe.getService().getName().endsWith(" " + result)) {
                result++;
            }
        }
        return result;
    }

    private void check2showComboDialog() {
        // The combo id is stored before the dialog shows, so each combo is offered once per group
        // whatever the answer.
        if (comboService != null && !paymentGroup.getShowedComboIds().contains(comboService.getId())) {
            paymentGroup.getShowedComboIds().add(comboService.getId());
            LinearLayout vg = new LinearLayout(getContext());
            vg.setOrientation(LinearLayout.VERTICAL);
            vg.setPadding(10, 10, 10, 10);
            TextView title = new TextView(getContext());
            title.setText("Do you want to APPLY COMBO ?");
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setPadding(5, 0, 5, 15);
            vg.addView(title);
            for (ComboServiceDetail comboDetail : comboService.getComboServieDetails()) {
                if (comboDetail.getDeleted()) {
                    continue;
                }
                LinearLayout comboLayout = new LinearLayout(getContext());
                comboLayout.setOrientation(LinearLayout.HORIZONTAL);
                comboLayout.setPadding(15, 5, 5, 5);

                // Widths are in raw pixels, not dp.
                ViewGroup.LayoutParams lprServiceName = new ViewGroup.LayoutParams(180, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView serviceName = new TextView(getContext());
                serviceName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                serviceName.setText(comboDetail.getName());
                comboLayout.addView(serviceName, lprServiceName);

                TextView originPrice = new TextView(getContext());
                originPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                ViewGroup.LayoutParams lprorPrice = new ViewGroup.LayoutParams(50, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Shows the combo's price change; with sale 25 and original 30 it shows -5.
                originPrice.setText(FormatUtils.df2.format(comboDetail.getSalePrice() - comboDetail.getOriginalSalePrice()));
                originPrice.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                comboLayout.addView(originPrice, lprorPrice);

                double additionPrice = 0.0;
                for (PaymentElement ele : paymentGroup.getPaymentElements()) {
                    if (comboDetail.getServiceDTO().getId().longValue() == ele.getService().getId().longValue()) {
                        // The element's price plus that change; a 30 service shows 25.
                        additionPrice = ele.getService().getSalePrice() + comboDetail.getSalePrice() - comboDetail.getOriginalSalePrice();
                    }
                }
                TextView additionPriceText = new TextView(getContext());
                additionPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                additionPriceText.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                additionPriceText.setText(FormatUtils.df2.format(additionPrice));
                comboLayout.addView(additionPriceText, lprorPrice);
                vg.addView(comboLayout);
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Combo Confirmation");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            builder.setView(vg);

            builder.setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                for (ComboServiceDetail comboDetail : comboService.getComboServieDetails()) {
                    for (PaymentElement ele : paymentGroup.getPaymentElements()) {
                        if (comboDetail.getServiceDTO().getId().longValue() == ele.getService().getId().longValue()) {
                            // The old price and deduction are saved before they are overwritten,
                            // so the combo values can be told apart from the originals.
                            ele.getService().setOriginalPrice(ele.getService().getSalePrice());
                            ele.getService().setSalePrice(ele.getService().getSalePrice() + comboDetail.getSalePrice() - comboDetail.getOriginalSalePrice());
                            ele.getService().setComboServiceId(comboService.getId());
                            ele.getService().setNumberOfTurn(comboDetail.getNumberOfTurn());
                            ele.getService().setOriginalDeduct(ele.getService().getDeduction());
                            ele.getService().setDeduction(comboDetail.getDeduction());
                        }
                    }
                }
                renderPaymentElements();
                sync.set(false);
            });

            builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
                sync.set(false);
            });

            builder.create().show();
        } else {
            // Every path, including both dialog buttons, releases sync.
            sync.set(false);
        }
    }

    private PaymentElement detectCustomer(PaymentElement paymentElement) {
        // The first element of a group, or any element with the same tech as the first, is marked
        // as main tech.
        if (paymentGroup.getPaymentElements().size() == 1) {
            paymentElement.setMainTech(true);
        } else {
            if (paymentElement.getTech().getId().longValue() == paymentGroup.getPaymentElements().get(0).getTech().getId().longValue()) {
                paymentElement.setMainTech(true);
            }
        }

        if (mainCustomer == null) {
            // The N/A customer 1 is used only when the tech has no tracked customer that is not
            // already in a group; otherwise mainCustomer stays null here.
            if (!containCust(paymentElement.getTech())) {
                naCustomerID = 1L;
                mainCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
            }
            paymentElement.setCustomer(mainCustomer);
            paymentGroup.setCustomer(mainCustomer);
        } else {
            // N/A ids start at 1, never 0.
            if (naCustomerID == 0) {
                naCustomerID++;
            }
            if (isAddClient && paymentGroup.getPaymentElements().size() == 1) {
                // The add-client customer is recomputed only for a group's first element and only
                // while it is unset or still the current N/A id.
                if (addClientCustomer == null || addClientCustomer.getId().intValue() == naCustomerID) {
                    if (addClientCustomer == null) {
                        addClientCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
                    }

                    // One pass moves to the next N/A id each time a group already holds the
                    // current one: groups with 1 then 2 end on 3.
                    for (PaymentGroup paymentGroup : paymentGroups) {
                        if (paymentGroup.getCustomer() != null && addClientCustomer.getId().longValue() == paymentGroup.getCustomer().getId().longValue()) {
                            naCustomerID++;
                            addClientCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
                        }
                    }
                }
            }
        }

        if (isAddClient) {
            if (addClientCustomer == null) {
                addClientCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
            }
            paymentElement.setCustomer(addClientCustomer);
            paymentGroup.setCustomer(addClientCustomer);
        } else {
            paymentElement.setCustomer(mainCustomer);
            paymentGroup.setCustomer(mainCustomer);
        }
        comboService = mDatabase.getComboServiceModel().checkComboService(paymentGroup.getPaymentElements());
        return paymentElement;
    }

    private boolean containCust(Tech tech) {
        for (Customer cust : tech.getTurnTrackers()) {
            // Only customer ids above 20 count.
            if (cust.getId() != null && cust.getId() > 20) {
                if (!existCustomer(cust)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean existCustomer(Customer cust) {
        for (PaymentGroup group : paymentGroups) {
            // Ids are compared with Objects.equals, so boxed values are compared by value.
            if (group.getCustomer() != null && group.getCustomer().getId() != null && Objects.equals(group.getCustomer().getId(), cust.getId())) {
                return true;
            }
        }
        return false;
    }
}
