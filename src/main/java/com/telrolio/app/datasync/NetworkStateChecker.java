/*
 * Pushes records saved on the device while offline up to the server, after first making sure the
 * server session is valid. runCheckSessionOnline starts CheckSessionSecurity on the thread pool;
 * when that task ends with true, it refreshes the SMS balance on the main screen and starts
 * SyncData. SyncData runs checkDataSyncToServer in the background and then calls
 * loadExpandDataByNetWorkOn. The sync covers bills, gift-card bills, Datacap transactions,
 * services, orders, tech dailies and time logs, in that order, all through the shared
 * LocalDatabase singleton. Most steps clear the local id on what they send and restore it before
 * saving the local row as synced.
 */
package com.telrolio.app.datasync;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.fragment.FragmentMainScreen;
import com.telrolio.app.fragment.FragmentPayment;
import com.telrolio.app.model.AuthTokenInfo;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.GiftCardPaymentTransaction;
import com.telrolio.app.model.GiftcardBillDTO;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Station;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.model.TechDaily;
import com.telrolio.app.model.TimeLog;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.GsonUtils;
import com.telrolio.app.util.LocalDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class NetworkStateChecker {

    /**
     * Log tag for most messages here; some log calls repeat the same literal instead of using this
     * field.
     */
    private final String LOGGER = "LLDTEK";
    /**
     * Set by the constructor and replaced by runCheckSessionOnline; the session check passes it to
     * the salon model before fetching the station.
     */
    private Context mContext;
    /**
     * The LocalDatabase singleton, captured once at construction. Both background tasks read and
     * write it through the checker.
     */
    private LocalDatabase mDatabase;

    public NetworkStateChecker(Context context) {
        this.mContext = context;
        this.mDatabase = LocalDatabase.getInstance();
    }

    /**
     * Rewrites the third character of the bill number (main screen) or receipt number (payment
     * screen) from '0' to '9', then redraws that screen. Any other fragment, or a number whose
     * third character is not '0', is left as is.
     */
    public void updateBillNoOffline(){
        FragmentManager fragMgr = mDatabase.getFragmentActivity().getSupportFragmentManager();
        if (fragMgr != null) {
            Fragment fragment = fragMgr.findFragmentById(R.id.fragment_container); //get current activated fragment
            if(fragment instanceof FragmentMainScreen){
                FragmentMainScreen mainFragment = (FragmentMainScreen) fragment;
                // The isEmpty check runs before charAt, so an empty bill number is skipped rather
                // than indexed.
                if(!mainFragment.getBillNumber().isEmpty() && mainFragment.getBillNumber().charAt(2) == '0'){
                    // Keeps the first two characters and everything after the third, for example
                    // "AB0123" becomes "AB9123".
                    mainFragment.setBillNumber(mainFragment.getBillNumber().substring(0,2) + "9" +mainFragment.getBillNumber().substring(3));
                    mainFragment.displayBillInfo();
                }
            }else if(fragment instanceof FragmentPayment){
                FragmentPayment payment = (FragmentPayment) fragment;
                // Same rewrite for the payment screen's summary receipt. It is written back
                // through setReceiptNo before renderSummaryReceipt redraws it.
                if(payment.getSummaryReceiptInfo().getReceiptNo().charAt(2) == '0'){
                    String reciptNo = payment.getSummaryReceiptInfo().getReceiptNo().substring(0,2) + "9" + payment.getSummaryReceiptInfo().getReceiptNo().substring(3);
                    payment.getSummaryReceiptInfo().setReceiptNo(reciptNo);
                    payment.renderSummaryReceipt();
                }
            }
        }
    }

    /**
     * Runs the whole sync on the calling thread and discards its result, unlike SyncData, which
     * uses the result to clear forceSync.
     */
    public void pushLocalData() throws JSONException {
        checkDataSyncToServer();
    }

    /**
     * Only the bill step decides the return value. The other steps catch and log their own
     * failures, so one failing step does not stop the ones after it.
     */
    private boolean checkDataSyncToServer() {
        long start = System.currentTimeMillis();
        boolean sync = checkDataSyncOfBills();
        checkDataSyncOfGCBills();
        checkDataSyncOfDatacap();
        checkDataSyncOfService();
        checkDataSyncOfOrder();
        checkDataSyncOfTechs();
        checkDataSyncOfTimeLog();
        // The elapsed time is divided as longs, so 2500 ms is logged as 2 seconds.
        Log.i(LOGGER, "Time for checkDataSyncToServer in second = " + (System.currentTimeMillis() - start)/1000);
        return sync;
    }

    /**
     * Check data sync of offline bills
     */
    private boolean checkDataSyncOfBills() {
        // Stays true when there is no bill model, no unsynced bills, or only tip updates. Only a
        // failed createFullBill turns it false, so a failed adjustTip leaves it true.
        boolean isSync = true;
        if(mDatabase.getBillModel() != null) {
            // Only bills whose local sync flag is false are fetched.
            List<Bill> listBill = mDatabase.getBillModel().getLocalBills(false);
            if (listBill != null && listBill.size() > 0) {
                for (Bill bill : listBill) {
                    Long oldBillId;
                    List<TechBill> techBills;
                    // Bills flagged for a tip change go through adjustTip and send only their tech
                    // bills; all other unsynced bills are created in full.
                    if (bill.getSyncTip()) {
	                    oldBillId = bill.getId();
                        // update tip
                        techBills = mDatabase.getTechBillModel().getLocalTechBills(bill.getId(), false);
                        // Child ids are cleared on the copies attached to the request, as is done
                        // for every child list sent in this method.
                        for (TechBill techBill : techBills)
                            techBill.setId(null);
                        
                        bill.setTechBills(techBills);
                        if (mDatabase.getBillModel().adjustTip(bill)) {
                            bill.setSync(true);
                            bill.setSyncTip(false);

                            // The local id is restored and the children detached before saveLocal,
                            // so the local row is updated under its own key with sync set and
                            // syncTip cleared. If adjustTip fails, nothing is saved and the bill
                            // stays pending for the next run.
                            bill.setId(oldBillId);
                            bill.setTechBills(null);
                            mDatabase.getBillModel().saveLocal(bill);
                        }
                    } else {
	                    oldBillId = bill.getId();
	                    // The local id must be kept in oldBillId before it is nulled, because the
	                    // children below are looked up by that old id.
	                    bill.setId(null);
                        techBills = mDatabase.getTechBillModel().getLocalTechBills(oldBillId, false);
                        for (TechBill techBill : techBills)
                            techBill.setId(null);
	                    bill.setTechBills(techBills);

	                    List<CustomerBill> customerBills = mDatabase.getCustomerBillModel().getLocalCustomerBills(oldBillId, false);
			            for (CustomerBill customerBill: customerBills)
				            customerBill.setId(null);
			            bill.setCustomerBills(customerBills);

			            List<BillDetail> billDetails = mDatabase.getBillDetailModel().getLocalBillDetails(oldBillId, false);
			            for (BillDetail billDetail : billDetails)
				            billDetail.setId(null);
	                    bill.setBillDetails(billDetails);

	                    List<Payment> payments = mDatabase.getPaymentModel().getLocal(oldBillId, false);
			            for (Payment payment : payments)
				            payment.setId(null);
	                    bill.setPayments(payments);
                        // Update create bill
                        Long billId = mDatabase.getBillModel().createFullBill(bill);
                        // A returned id of 0 counts as failure. The bill then keeps its unsynced
                        // flag and is retried on a later run.
                        if (billId != 0){
                            bill.setSync(true);

                            bill.setId(oldBillId);
                            // Only tech and customer bills are detached before the local save;
                            // details and payments stay set on the object.
                            bill.setTechBills(null);
	                        bill.setCustomerBills(null);
                            mDatabase.getBillModel().saveLocal(bill);
                        } else {
	                        isSync = false;
                        }
                    }
                }
	            // Both cached numbers are cleared after the loop whenever at least one unsynced
	            // bill was found, whatever each push returned.
	            mDatabase.getBillModel().billNo = null;
	            mDatabase.getPromotionModel().gcBillNo = null;
            }
        }
		return isSync;
    }

    /**
     * Check data sync of offline Gift Card bill
     */
    private boolean checkDataSyncOfGCBills() {
        // Each gift-card bill is handled in its own try, so one exception skips that entry but the
        // loop goes on.
        if(mDatabase.getPromotionModel() != null){
            List<GiftcardBillDTO> listGiftCardBill = mDatabase.getPromotionModel().getLocalGiftCardBill(false);
            for(GiftcardBillDTO  giftcardBillDTO: listGiftCardBill){
                try {
	                // The id is unboxed to a long; it is needed afterwards to look up recipients
	                // and payments and to restore the local key.
	                long oldGiftcardBillDTOId = giftcardBillDTO.getId();
	                giftcardBillDTO.setId(null);
	                GiftCardPaymentTransaction gcTransaction = new GiftCardPaymentTransaction();
	                gcTransaction.setCreatedDate(giftcardBillDTO.getCreatedDate());
	                gcTransaction.setPosId(giftcardBillDTO.getPosId());
	                gcTransaction.setGiftcardBillDTO(giftcardBillDTO);
	                
					List<GiftCard> listGC = mDatabase.getPromotionModel().getLocalGiftCards(oldGiftcardBillDTOId);
					for (GiftCard giftCard: listGC)
						giftCard.setId(null);
					gcTransaction.setListRecipients(listGC);

					List<Payment> listPayment = mDatabase.getPaymentModel().getLocalByGiftcardBillId(oldGiftcardBillDTOId, false);
					for (Payment payment: listPayment)
						payment.setId(null);
					gcTransaction.setListPayments(listPayment);

	                // The sync flag is set only on the in-memory object. If saveGiftCardPayment
	                // throws, the catch skips the local save, so the stored row stays unsynced.
	                giftcardBillDTO.setSync(true);

					// Copies the current token from the database into the promotion model before
					// each push.
					mDatabase.getPromotionModel().setTokenInfo(mDatabase.getAuthTokenInfo());
	                mDatabase.getPromotionModel().saveGiftCardPayment(gcTransaction); // push to server

					giftcardBillDTO.setId(oldGiftcardBillDTOId);
                    mDatabase.getPromotionModel().saveGCBillToLocal(giftcardBillDTO); // flush to local
                } catch (Exception e) {
                    Log.e(LOGGER, "checkDataSyncOfGCBills " + e.getMessage(), e);
                }
            }
        }
		// Always true; checkDataSyncToServer ignores this result anyway.
		return true;
    }

    /**
     * Check data sync of offline Datacap Payment
     */
    private void checkDataSyncOfDatacap() {
        // A single try wraps the whole loop, so an exception on one transaction stops the
        // transactions after it until the next run.
        try{
            if(mDatabase.getDatacapModel() != null) {
                List<DataCapTransactionDTO> listDatacap = mDatabase.getDatacapModel().getLocalTrans(false);
                for (DataCapTransactionDTO transactionDTO : listDatacap) {
	                long oldTransactionDTOId = transactionDTO.getId();
	                transactionDTO.setId(null);
                    // The id-less transaction is passed together with its old local id.
                    mDatabase.getDatacapModel().pushToServer(transactionDTO, oldTransactionDTOId);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void checkDataSyncOfOrder() {
        try{
            if(mDatabase.getOrderModel() != null) {
                List<Order> localOrders = mDatabase.getOrderModel().findOrderBySyncFlagInLocal(false);
                for(Order order : localOrders){
                    // Orders are sent as stored, with their ids kept, unlike bills and time logs.
                    mDatabase.getOrderModel().updateOrderToServer(order);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void checkDataSyncOfService() {
        try {
            if (mDatabase.getServiceModel() != null) {
                List<Service> listService = mDatabase.getServiceModel().findServiceBySyncFlagInLocal(false);
                for (Service service : listService) {
                    // Each pending service is either deleted or updated on the server, depending
                    // on its deleted flag.
                    if (service.getDeleted())
                        mDatabase.getServiceModel().deleteServiceToServer(service);
                    else
                        mDatabase.getServiceModel().updateServiceToServer(service);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkDataSyncOfTechs() {
        try{
            if(mDatabase.getTechModel() != null) {
                // Passing null fetches every local tech. Only today's tech daily of each tech is
                // checked.
                List<Tech> listTechs = mDatabase.getTechModel().getAllTechInLocal(null);
                for (Tech tech : listTechs)
                    checkDataSyncOfTechDaily(tech.getId());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A local tech daily for today that is not yet synced is pushed once per call. If the server
     * already has one for the same tech and date, the local record takes the server id so it
     * updates that record; otherwise the id is nulled so a new one is created.
     */
    private void checkDataSyncOfTechDaily(Long techId) throws JSONException {
        TechDaily localTechDaily = mDatabase.getTechDailyModel().getLocalTechDaily(techId, new Date());
        if (localTechDaily != null && !localTechDaily.getSync()) {
            TechDaily techDailyOnline = mDatabase.getTechDailyModel().getTechDailyByTechIdAndDateOnline(techId, new Date());
            if (techDailyOnline != null && techDailyOnline.getId() != null) {//update online techDaily
	            Long oldTechDailyId = localTechDaily.getId();
	            localTechDaily.setId(techDailyOnline.getId());
	            localTechDaily.setFromOffline(true);
	            // Both branches mark the record as from offline and pass the old local id along
	            // with the record.
	            mDatabase.getTechDailyModel().pushTechDaily(localTechDaily, oldTechDailyId);
            }else {//create new
	            // Unboxes the local id before it is nulled. This branch requires the local tech
	            // daily to have an id.
	            long localTechDailyID = localTechDaily.getId();
	            localTechDaily.setId(null);

	            localTechDaily.setFromOffline(true);
	            mDatabase.getTechDailyModel().pushTechDaily(localTechDaily, localTechDailyID);
            }
        }
    }

    /**
     * Pushes unsynced appointment orders one at a time, then clears all local appointments and
     * rebuilds them with saveAppointToLocal.
     */
    private void executePushAppointment() {
        if (mDatabase.getOrderModel() != null) {// push apointment to server
            List<Order> localOrders = mDatabase.getOrderModel().findOrderByStatusAndSyncFlagInLocal(OrderStatus.APPT, false);
            for (Order order : localOrders) {
                checkDataSyncOfAppointment(order);
            }
        }
        // This runs outside the null check above and whatever each push returned.
        mDatabase.getOrderModel().deleteAllAppointment();
        mDatabase.saveAppointToLocal();
    }

    private void checkDataSyncOfAppointment(Order order) {
        // A deep copy is sent so that nulling its id leaves the local order intact;
        // deleteOrderToLocal still needs the original.
        Order pushedOrder = GsonUtils.deepCopy(order, Order.class);

        pushedOrder.setId(null);
        Order result = mDatabase.getOrderModel().createOrder(pushedOrder);// push to server

        Log.v(LOGGER, "order push id = " + result.getId());

        // A positive server id means the order was created. Only then is the local copy deleted;
        // otherwise it stays for a later run.
        if (result.getId() > 0) {//push success. then delete local
            mDatabase.getOrderModel().deleteOrderToLocal(order);
            Log.v(LOGGER, "delete result = "+order.getId());
        }
    }

    public void runCheckSessionOnline(Context context){
        mContext = context;
        try
        {
            // THREAD_POOL_EXECUTOR runs the check alongside other AsyncTasks instead of queuing it
            // on the default serial executor.
            new CheckSessionSecurity(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception ex)
        {
            Log.e("runCheckSessionOnline", ex.getMessage());
        }

    }

    private void checkDataSyncOfTimeLog() {
        try {
            if (mDatabase.getTimeLogModel() != null) {
                // Only time logs of the current station's posId that are still unsynced are
                // fetched.
                List<TimeLog> listTimeLog = mDatabase.getTimeLogModel().findByPosIdAndSyncFlag2Local(mDatabase.getStation().getPosId(), false);
                if (listTimeLog == null || listTimeLog.isEmpty())
                    return;

                for (TimeLog timeLogPush : listTimeLog) {
                    // The two dates are compared as MM/dd/yyyy strings. A log started on an
                    // earlier day, such as one opened yesterday at 09:00, gets its end time set to
                    // getEndDate of its start before it is sent.
                    if(!DateUtil.formatDate(new Date(), "MM/dd/yyyy").equals(DateUtil.formatDate(timeLogPush.getStartTime(), "MM/dd/yyyy"))) {
                        timeLogPush.setEndTime(DateUtil.getEndDate(timeLogPush.getStartTime()));
                    }
	                // The server receives an id-less copy; the original keeps its local id and is
	                // marked synced locally only when the server returns a created log with an id.
	                TimeLog copiedTimeLog = GsonUtils.deepCopy(timeLogPush, TimeLog.class);
	                copiedTimeLog.setId(null);
	                TimeLog timeLog = mDatabase.getTimeLogModel().createTimeLog(copiedTimeLog);// push to server
                    if (timeLog != null && timeLog.getId() != null) {
	                    timeLogPush.setSync(true);
	                    mDatabase.getTimeLogModel().update2Local(timeLogPush);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the data push off the main thread. It holds the checker weakly so a pending task does
     * not keep it alive; if the checker is gone, the task returns null and does nothing after.
     */
    private static class SyncData extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<NetworkStateChecker> reference;

        SyncData(NetworkStateChecker checker) {
            reference = new WeakReference<>(checker);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            NetworkStateChecker checker = reference.get();
            if(checker == null)
                return null;
	        boolean isSync = false;
            try {
	            // loadExpandDataByNetWorkOn runs only if the sync returns without throwing. An
	            // exception leaves isSync false.
	            isSync = checker.checkDataSyncToServer();
                checker.mDatabase.loadExpandDataByNetWorkOn();
            } catch (Exception e) {
                Log.e("LLDTEK", "SyncData " + e.getMessage());
            }
	        return isSync;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result == null)
                return;

            // forceSync is cleared only when every new bill was created. A false result leaves it
            // set.
            if (result) {
                NetworkStateChecker checker = reference.get();
                if(checker != null)
                    checker.mDatabase.forceSync.set(false);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Makes sure a usable access token and station are in place before syncing. It logs in again
     * when there is no token or the token no longer returns data, and it returns true only when a
     * station with a posId is known.
     */
    static class CheckSessionSecurity extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<NetworkStateChecker> reference;

        CheckSessionSecurity(NetworkStateChecker checker) {
            reference = new WeakReference<>(checker);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // When no user is logged in, the task returns false, so onPostExecute starts no sync.
            if(!ConfigUtil.LOGIN_STATUS)
                return false;

            NetworkStateChecker checker = reference.get();
            if(checker == null)
                return null;

            // With no token or no access token, the stored account is decrypted and used to log
            // in. The credentials are then copied onto the new token, which later calls read from
            // the database.
            if (checker.mDatabase.getAuthTokenInfo() == null
	                || checker.mDatabase.getAuthTokenInfo().getAccess_token() == null) {
                checker.mDatabase.setAuthTokenInfo(null);
                String urlAuth = ConfigUtil.REST_SERVICE_URI + "/oauth/token";
                AuthTokenInfo infoRequest = checker.mDatabase.decryptAccount();
                AuthTokenInfo authTokenInfo = checker.mDatabase.login(urlAuth, infoRequest);
                authTokenInfo.setUsername(infoRequest.getUsername());
                authTokenInfo.setPassword(infoRequest.getPassword());
                authTokenInfo.setClientId(infoRequest.getClientId());
                authTokenInfo.setSecret(infoRequest.getSecret());

                // In this branch initConstructor runs after the old token is cleared and before
                // the new one is stored.
                checker.mDatabase.initConstructor();
                checker.mDatabase.setAuthTokenInfo(authTokenInfo);

                checker.mDatabase.getSalonModel().setContext(checker.mContext);
                // The station is fetched with the new client id and secret. When found, it is
                // stored and its SMS balance is loaded by posId.
                Station station = checker.mDatabase.getSalonModel().getStation(authTokenInfo.getClientId(), authTokenInfo.getSecret());
                if (station != null) {
                    checker.mDatabase.setStation(station);

                    checker.mDatabase.setSmsBalanceDTO(checker.mDatabase.getSalonModel().getSMSBalance(checker.mDatabase.getStation().getPosId()));
                }
            } else {
                // With a token present, a service-categories request for the station checks that
                // the token still works; any exception leaves the result empty.
                String url = ConfigUtil.REST_SERVICE_URI + "/api/service-categories/pos/" + checker.mDatabase.getStation().getPosId()
                        + "?access_token=" + checker.mDatabase.getAuthTokenInfo().getAccess_token();
                List<ServiceCategory> result = new ArrayList<>();
                try {
                    String jsonResponse = ConfigUtil.makeGETRequest(url);
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                    result = gson.fromJson(jsonResponse, new TypeToken<List<ServiceCategory>>() {}.getType());
                } catch (Exception e) {
                    Log.e("LLDTEK", "NetworkStateChecker=>CheckSessionSecurity ERROR service-categories =" + e.getMessage());
                }

                //if can not get data from server then do access new access_token
                if (result == null || result.size() == 0) {
                    String urlAuth = ConfigUtil.REST_SERVICE_URI + "/oauth/token";
                    checker.mDatabase.initConstructor();
                    AuthTokenInfo infoRequest = checker.mDatabase.decryptAccount();
                    AuthTokenInfo authTokenInfo = checker.mDatabase.login(urlAuth, infoRequest);
                    authTokenInfo.setUsername(infoRequest.getUsername());
                    authTokenInfo.setPassword(infoRequest.getPassword());
                    authTokenInfo.setClientId(infoRequest.getClientId());
                    authTokenInfo.setSecret(infoRequest.getSecret());

                    checker.mDatabase.setAuthTokenInfo(authTokenInfo);
                    checker.mDatabase.getSalonModel().setContext(checker.mContext);
                    Station station = checker.mDatabase.getSalonModel().getStation(authTokenInfo.getClientId(), authTokenInfo.getSecret());
                    if (station != null) {
                        checker.mDatabase.setStation(station);

                        checker.mDatabase.setSmsBalanceDTO(checker.mDatabase.getSalonModel().getSMSBalance(checker.mDatabase.getStation().getPosId()));
                    }
                } else {
                    Log.d("LLDTEK", "NetworkStateChecker=>CheckSessionSecurity access good");
                }
            }

            if (checker.mDatabase.getAuthTokenInfo() != null) {
                Log.d("LLDTEK", "NetworkStateChecker=>CheckSessionSecurity=>auth token set");
            }

            // The WebSocket connection is set up, and true returned, only when a station with a
            // posId is known, whichever branch ran.
            if (checker.mDatabase.getStation() != null && checker.mDatabase.getStation().getPosId() != null) {
                checker.mDatabase.setupWSConnection();
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Null means the checker was gone during the background work, so nothing is updated.
            if(result == null)
                return;

            super.onPostExecute(result);
            NetworkStateChecker checker = reference.get();
            if(checker == null)
                return;

            // Only a successful check refreshes the SMS balance on the main screen and starts
            // SyncData, so the data push always runs after the session is set up.
            if(result == Boolean.TRUE) {
                FragmentManager fragMgr = checker.mDatabase.getFragmentActivity().getSupportFragmentManager();
                if (fragMgr != null) {
                    Fragment fragment = fragMgr.findFragmentById(R.id.fragment_container); //get current activated fragment
                    if (fragment instanceof FragmentMainScreen) {
                        FragmentMainScreen mainFragment = (FragmentMainScreen) fragment;
                        mainFragment.updateSMSBalance();
                    }
                }

                new SyncData(checker).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
