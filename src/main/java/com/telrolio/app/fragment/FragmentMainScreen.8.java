package com.telrolio.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.adapter.PaymentRequestAdapter;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.PaymentRequestStatus;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechDaily;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.LocalDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Builds the current bill as payment groups, one per customer. It also releases techs from turn
 * orders and keeps their daily records up to date.
 */
public class FragmentMainScreen extends AbstractFragment {
    private PaymentGroup paymentGroup = new PaymentGroup();
    private List<PaymentGroup> paymentGroups = new ArrayList<PaymentGroup>();
    /**
     * Last id given to an element created here. Raise it before use so that ids stay unique.
     */
    private int paymentEleId = 0;
    private Tech selectingTech;
    private boolean isAddClient = false;
    private String bilNumberOnTablet = "";
    /**
     * Stays 0 until a low-id customer is first replaced, then is 1.
     */
    private long naCustomerID = 0;
    public PaymentRequestAdapter paymentRequestAdapter;
    private class UnSelectPaymentRequestClickListener implements DialogInterface.OnClickListener{

        private PaymentRequest paymentRequest;
        private FragmentMainScreen fragmentMainScreen;
        UnSelectPaymentRequestClickListener(PaymentRequest paymentRequest, FragmentMainScreen fragmentMainScreen){
            this.paymentRequest = paymentRequest;
            this.fragmentMainScreen = fragmentMainScreen;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // If the request's bill number is contained in the bill already on this tablet, the
            // local bill is reverted and cleared instead of sending the request back as PENDING.
            if(!TextUtils.isEmpty(bilNumberOnTablet) && bilNumberOnTablet.contains(paymentRequest.getBilNumberOnTablet())){
                revertPaymentRequests();
                clearBill();
                renderPaymentElements();
                return;
            }
            paymentRequest.setStatus(PaymentRequestStatus.PENDING);
            new MakePaymentRequest(fragmentMainScreen).execute(paymentRequest);
        }
    };

    private class ProcessPaymentRequestOnClickListener implements DialogInterface.OnClickListener{

        private PaymentRequest paymentRequest;
        private FragmentMainScreen fragmentMainScreen;
        private boolean isAddClient = false;
        ProcessPaymentRequestOnClickListener(PaymentRequest paymentRequest, boolean isAddClient, FragmentMainScreen fragmentMainScreen){
            this.paymentRequest = paymentRequest;
            this.fragmentMainScreen = fragmentMainScreen;
            this.isAddClient = isAddClient;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Adding a client is refused while getElementStatus() is non-zero. The adapter's sync
            // flag is cleared on this early return as well.
            if(isAddClient && getElementStatus() != 0){
                showMessage("CANNOT add customer.\nPlease complete choosing service and tech!");
                if(paymentRequestAdapter != null){
                    paymentRequestAdapter.sync.set(false);
                }
                return;
            }

            // When not adding a client, the current bill and its groups are dropped before the
            // request is processed. When adding, existing groups are kept.
            if(!isAddClient){
                revertPaymentRequests();
                paymentGroups.clear();
            }

            paymentRequest.setStatus(PaymentRequestStatus.PROCESSING);
            new ProcessPaymentRequest(fragmentMainScreen).execute(paymentRequest);
        }
    };

    Order order = null;

    class MenuOnClickListener implements View.OnClickListener {
        private LayoutInflater inflater;
        private Button buttonMenu;
        private FragmentMainScreen fragmentMainScreen;

        MenuOnClickListener(LayoutInflater inflater, Button buttonMenu, FragmentMainScreen fragmentMainScreen) {
            this.inflater = inflater;
            this.buttonMenu = buttonMenu;
            this.fragmentMainScreen = fragmentMainScreen;
        }

        @Override
        public void onClick(View v) {
        }
    }

    private void checkAndUpdatePaymentGroup(PaymentElement pmtElement, Customer customer){
        // Customers with an id below 20 are swapped for the NA customer looked up by naCustomerID,
        // which is raised from 0 to 1 before the first lookup.
        if(customer.getId() != null && customer.getId()<20){
            if(naCustomerID == 0){
                naCustomerID +=1;
            }
            customer =  mDatabase.getCustomerModel().getNACustomer(naCustomerID);
            pmtElement.setCustomer(customer);
        }

        boolean existCustomerInPaymentGroup = false;
        for (PaymentGroup pmtg : paymentGroups) {
            if (pmtg.getCustomer() != null && pmtg.getCustomer().getId()!=null&&Objects.equals(pmtg.getCustomer().getId(), customer.getId())) {
                existCustomerInPaymentGroup = true;
                // Before moving an element into the matching customer's group, it is taken out of
                // whatever group holds it, so an element sits in at most one group.
                PaymentGroup tempGr = getPaymentGroupContainPaymentEement(pmtElement);
                if(tempGr != null){
                    tempGr.getPaymentElements().remove(pmtElement);
                }
                paymentGroup = pmtg;
                paymentGroup.getPaymentElements().add(pmtElement);
                break;
            }
        }

        if(!existCustomerInPaymentGroup){
            PaymentGroup tempGr = getPaymentGroupContainPaymentEement(pmtElement);
            if(tempGr != null){
                tempGr.getPaymentElements().remove(pmtElement);
            }
            paymentGroups.add(new PaymentGroup());
            paymentGroup = paymentGroups.get(paymentGroups.size() - 1);
            paymentGroup.getPaymentElements().add(pmtElement);
            paymentGroup.setCustomer(pmtElement.getCustomer());
        }

        // Services from the customer's turn order are applied once per group. The flag is set only
        // when the order has at least one selected service, so an empty list leaves the lookup to
        // run again next time.
        if (!paymentGroup.isApplyServices() && LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableApplyServices()) {
            this.selectingTech = pmtElement.getTech();
            // Only ids above 20 have their turn order looked up.
            if(customer.getId() != null && customer.getId() > 20){
                Order order = mDatabase.getOrderModel().getLocalTurnTracker(customer);

                if (order != null && order.getSelectedServices() != null) {
                    for (Service service : order.getSelectedServices()) {
                        // The first service not already on the bill fills this element's empty
                        // service slot. Each later one becomes a new element for the same tech and
                        // customer.
                        if (pmtElement.getService() == null && countExistTimes(service) == 0) {
                            pmtElement.setService(service);
                            if(pmtElement.getTech() != null){
                                pmtElement.getService().setTechNick(pmtElement.getTech().getNickName());
                            }
                        } else if (countExistTimes(service) == 0) {
                            PaymentElement pe = new PaymentElement();
                            // Pre-increment keeps element ids unique within this fragment,
                            // starting at 1; e.g. with paymentEleId at 3 the new element gets 4.
                            // Group lookup relies on this, since it matches by id.
                            pe.setId(++paymentEleId);
                            pe.setTech(selectingTech);
                            pe.setCustomer(pmtElement.getCustomer());
                            pe.setService(service);
                            if(pe.getTech() != null){
                                pe.getService().setTechNick(pe.getTech().getNickName());
                            }
                            paymentGroup.getPaymentElements().add(pe);
                        }
                        paymentGroup.setApplyServices(true);
                    }
                }
            }
        }
        renderPaymentElements();
    }

    private PaymentGroup getPaymentGroupContainPaymentEement(PaymentElement pmtElement){
        for(PaymentGroup pmtGroup: paymentGroups){
            for(PaymentElement pmtEle: pmtGroup.getPaymentElements()){
                // Matching is by element id rather than by reference.
                if(pmtEle.getId() == pmtElement.getId())
                    return pmtGroup;
            }
        }
        return null;
    }

    public void editCustInGuestList(Tech unselectTech){
        // The order is reset so that removeCustAndShowGuestList searches afresh for this tech's
        // order.
        order = null;
        String custName = "";
        // Turn tracker first names are joined with " | ", e.g. "Ann | Bo"; with no trackers the
        // labels show an empty name.
        for(Customer customer: unselectTech.getTurnTrackers()){
            if("".equals(custName))
                custName = customer.getFirstName();
            else
                custName += " | "+customer.getFirstName();
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_confirm_edit_tech_inturn_dialog, null);
        Dialog logOutDialog = new Dialog(getContext());
        TextView lblUnselectTech = view.findViewById(R.id.lblUnselectTech);
        TextView lblEditCust = view.findViewById(R.id.lblEditCust);
        Button btnClose = view.findViewById(R.id.btnClose);
        Button btnUnselectTech = view.findViewById(R.id.btnUnselectTech);
        Button btnEditCust = view.findViewById(R.id.btnEditCust);
        Button btnAssignMore = view.findViewById(R.id.btnAssignMore);

        setButtonEffect(btnUnselectTech, R.color.color_green);
        setButtonEffect(btnEditCust, R.color.color_green);
        setButtonEffect(btnAssignMore, R.color.color_green);
        setButtonEffect(btnClose, R.color.color_red);

        lblUnselectTech.setText("Release: "+ custName);
        lblEditCust.setText("Edit customer: "+ custName);

        // Every button dismisses the dialog and clears the sync flag before acting.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutDialog.dismiss();
                sync.set(false);
            }
        });

        btnUnselectTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutDialog.dismiss();
                sync.set(false);
                removeCustAndShowGuestList(false, unselectTech);
            }
        });

        btnEditCust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutDialog.dismiss();
                sync.set(false);
                removeCustAndShowGuestList(true, unselectTech);
            }
        });

        btnAssignMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutDialog.dismiss();
                sync.set(false);
                showQuickGuestList(unselectTech);
            }
        });

        logOutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        logOutDialog.setContentView(view);
        // The dialog is sized at a fixed 690 by 435 pixels.
        logOutDialog.getWindow().setLayout(690, 435);
        logOutDialog.show();
    }

    private void removeCustAndShowGuestList(boolean isShowGuestList, Tech unSelectTech){
        // The NA customer (id 0) has no order to release, so it is removed from the tech's turn
        // trackers directly.
        if(unSelectTech.contains(mDatabase.getCustomerModel().getNACustomer(0L))){
            sync.set(false);
            removeNAFromTurnTracker(unSelectTech, isShowGuestList);
            return;
        }
        List<Order> orders = mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));
        // The break only leaves the inner loop, so when several of today's TURN orders list this
        // tech, the last one found is kept.
        for (Order order: orders){
            for (Tech tech: order.getSelectingTechs()){
                if(tech.getId().longValue() == unSelectTech.getId().longValue()){
                    this.order = order;
                    break;
                }
            }
        }
        // If no TURN order lists this tech, nothing is started here.
        if(this.order != null && this.order.getStatus() == OrderStatus.TURN) {
            sync.set(false);
            UnServiceOrder unServiceOrder = new UnServiceOrder();
            unServiceOrder.setmReference(this);
            unServiceOrder.setData(isShowGuestList, unSelectTech);
            unServiceOrder.execute(this.order);
        }
    }


    private static class UnServiceOrder extends AsyncTask<Order, Void, Boolean> {
        private WeakReference<FragmentMainScreen> mReference;
        private boolean isShowGuestList = false;
        private Tech currentTech = null;
        public void setData(boolean isShowGuestList, Tech tech){
            this.isShowGuestList = isShowGuestList;
            this.currentTech = tech;
        }
        UnServiceOrder setmReference(FragmentMainScreen fragmentMainScreen){
            this.mReference = new WeakReference<>(fragmentMainScreen);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The task holds the fragment weakly, and each step stops if the fragment is gone or
            // not safe to use.
            FragmentMainScreen fragmentMainScreen = mReference.get();
            if(fragmentMainScreen == null || !fragmentMainScreen.isSafe())
                return;
            fragmentMainScreen.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Order... orders) {
            FragmentMainScreen fragmentMainScreen = mReference.get();
            if(fragmentMainScreen == null || !fragmentMainScreen.isSafe())
                return false;

            // Only the first order passed is handled.
            Order currentOrder = orders[0];

            currentTech.removeTurnTracker(currentOrder.getCustomer());
            // A tech with no turn trackers left becomes free. An existing available time is kept,
            // so only a tech without one gets the current time.
            if(currentTech.getTurnTrackers().isEmpty()){
                currentTech.setBusy(false);
                if(currentTech.getTimeAvailable() == null){
                    currentTech.setTimeAvailable(new Date());
                }
                currentTech.setEstTimeAvailable(null);
            }else{
                currentTech.setBusy(true);
            }
            // Tech daily data is written locally only while offline.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                fragmentMainScreen.updateTechDaily(currentTech);
            }

            List<Tech> tempList = currentOrder.getSelectingTechs();
            // Removing inside a for-each is only allowed because the loop breaks right after;
            // another iteration would throw ConcurrentModificationException.
            for(Tech t:tempList){
                if(t.getId().longValue() == currentTech.getId().longValue()){
                    tempList.remove(t);
                    break;
                }
            }
            currentOrder.setSelectingTechs(tempList);
            // An order with no selecting techs left goes back to WI, with the current time as its
            // WI time.
            if (tempList.isEmpty()) {
                currentOrder.setStatus(OrderStatus.WI);
                currentOrder.setWiTime(new Date());
            }
            // The order is saved even when other techs still remain on it.
            fragmentMainScreen.mDatabase.getOrderModel().updateOrder(currentOrder);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            FragmentMainScreen fragmentMainScreen = mReference.get();
            if(fragmentMainScreen == null || !fragmentMainScreen.isSafe())
                return;
            fragmentMainScreen.hideProcessing();
            if(isShowGuestList){
                fragmentMainScreen.showQuickGuestList(this.currentTech);
            }else{
                // Online, nothing is re-rendered here; offline, the tech list is redrawn from
                // local data.
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    fragmentMainScreen.renderTechs();
                }
            }
        }
    }

    private void removeNAFromTurnTracker(Tech unSelectTechNA, boolean isShowGuestList){
        RemoveNATurnTracker removeNATurnTracker = new RemoveNATurnTracker();
        removeNATurnTracker.setmReference(this);
        removeNATurnTracker.setShowGuestList(isShowGuestList);
        removeNATurnTracker.execute(unSelectTechNA);
    }

    private static class RemoveNATurnTracker extends AsyncTask<Tech, Void, Boolean> {
        private WeakReference<FragmentMainScreen> mReference;
        private boolean isShowGuestList = false;
        private Tech currentTech = null;
        public void setShowGuestList(boolean isShowGuestList){
            this.isShowGuestList = isShowGuestList;
        }
        RemoveNATurnTracker setmReference(FragmentMainScreen fragmentMainScreen){
            this.mReference = new WeakReference<>(fragmentMainScreen);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentMainScreen fragmentMainScreen = mReference.get();
            if(fragmentMainScreen == null || !fragmentMainScreen.isSafe())
                return;
            fragmentMainScreen.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Tech... techs) {
            FragmentMainScreen fragmentMainScreen = mReference.get();
            if(fragmentMainScreen == null || !fragmentMainScreen.isSafe())
                return false;

             this.currentTech = techs[0];
            // Unlike UnServiceOrder, busy is left unchanged when trackers remain, and the tech
            // daily record is written whether online or not.
            currentTech.removeNaFromTurn();
            if(currentTech.getTurnTrackers().isEmpty()){
                if(currentTech.getTimeAvailable() == null){
                    currentTech.setTimeAvailable(new Date());
                }
                currentTech.setBusy(false);
                currentTech.setEstTimeAvailable(null);
            }
            fragmentMainScreen.updateTechDaily(currentTech);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            FragmentMainScreen fragmentMainScreen = mReference.get();
            if(fragmentMainScreen == null || !fragmentMainScreen.isSafe())
                return;
            fragmentMainScreen.hideProcessing();
            if(isShowGuestList){
                fragmentMainScreen.showQuickGuestList(this.currentTech);
            }else{
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    fragmentMainScreen.renderTechs();
                }
            }
        }
    }


    private void updateTechDaily(Tech techModel){
        TechDaily techDaily = mDatabase.getTechDailyModel().getTechDailyByTechIdAndDate(techModel.getId(), new Date());
        boolean newRecord = false;
        // A missing record, or one whose id is null or 0, is treated as new and created for
        // today's date and this station's POS id.
        if (techDaily == null || techDaily.getId() == null || techDaily.getId() == 0) {
            techDaily = new TechDaily();
            techDaily.setDate(new Date());
            techDaily.setTechId(techModel.getId());
            techDaily.setPosId(mDatabase.getStation().getPosId());
            newRecord = true;
        }
        techDaily.setTurnHistoryList(techModel.getTurnHistoryList());
        techDaily.setAppointments(techModel.getAppointments());
        techDaily.setTurnTrackers(techModel.getTurnTrackers());
        techDaily.setQueued(techModel.getQueued());
        techDaily.setClockin(techModel.getClockin());


        // A busy tech stores the estimated available time, and the record date becomes the tech's
        // start time. A free tech stores the available time. On an existing record, the other
        // field keeps its previous value.
        if(techModel.getBusy()){
            techDaily.setEstTimeAvailable(techModel.getEstTimeAvailable());
            techDaily.setDate(techModel.getStartTime());
        }else{
            techDaily.setTimeAvailable(techModel.getTimeAvailable());
        }
        techDaily.setPrevTimeAvailable(techModel.getPrevTimeAvailable());
        techDaily.setAmountForCurrentTurn(techModel.getAmountForCurrentTurn());
        techDaily.setAmountForLastTurn(techModel.getAmountForLastTurn());
        techDaily.setTurn(techModel.getTurn());
        techDaily.setTotal(techModel.getTotalPerDay());
        techDaily.setTip(techModel.getTipPerDay());
        techDaily.setTurnOrder(techModel.getTurnOrder());
        techDaily.setBusy(techModel.getBusy());
        techDaily.setActive(techModel.getActive());
        if (newRecord) {
            mDatabase.getTechDailyModel().createTechDaily(techDaily, techDaily.getId());
        } else {
            mDatabase.getTechDailyModel().updateTechDaily(techDaily);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("MAIN", "onResume() renderPaymentElements");
        // Redraws the bill each time the screen comes back, so changes made elsewhere show up.
        renderPaymentElements();
    }

    /**
     * Groups are matched by customer id. Elements of a match are appended without removing
     * duplicates, and unmatched groups are added as they are.
     */
    public void mergeGroups(List<PaymentGroup> paymentGroups){
        for(PaymentGroup paymentGroup : paymentGroups){
            PaymentGroup existedPaymentGroup = contained(paymentGroup);
            if(existedPaymentGroup == null){
                this.paymentGroups.add(paymentGroup);
            }else{
                existedPaymentGroup.getPaymentElements().addAll(paymentGroup.getPaymentElements());
            }
        }
    }

    /**
     * Every group, in both lists, must have a customer, because its id is read without a null
     * check.
     */
    private PaymentGroup contained(PaymentGroup paymentGroup){
        for(PaymentGroup pg: this.paymentGroups){
            if(Objects.equals(pg.getCustomer().getId(), paymentGroup.getCustomer().getId()))
                return pg;
        }
        return null;
    }
}
