/*
 * Keeps one process-wide instance that owns every data model, the current station, the auth token
 * and a WebSocket client, and moves data between a REST server and on-device tables. Callers set
 * the context and activity first, then call initConstructor to build the models and create any
 * missing tables, then set the auth token, which is pushed into each model, and the station, whose
 * POS id keys nearly every load. getDataFromServer and loadExpandDataByNetWorkOn load metadata,
 * orders, tech daily records and time logs, rebuild each tech's appointments, turn tracker, queue
 * and turn count, and write changed techs back. storeDataSQLite copies cached rows that are
 * missing locally into the tables. closeSessionLocal disconnects the socket, closes the databases
 * and drops the instance, so the next getInstance starts empty.
 */
package com.telrolio.app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.broadcast.WebSocketClient;
import com.telrolio.app.datasync.NetworkStateChecker;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.PaymentRequestStatus;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.model.AdvertisementModel;
import com.telrolio.app.model.AuthTokenInfo;
import com.telrolio.app.model.BillDetailModel;
import com.telrolio.app.model.BillModel;
import com.telrolio.app.model.BillSequence;
import com.telrolio.app.model.BillSequenceModel;
import com.telrolio.app.model.ColorCategoryModel;
import com.telrolio.app.model.ColorModel;
import com.telrolio.app.model.ComboServiceDetailModel;
import com.telrolio.app.model.ComboServiceModel;
import com.telrolio.app.model.CustomerBillModel;
import com.telrolio.app.model.CustomerColorModel;
import com.telrolio.app.model.CustomerDrinkModel;
import com.telrolio.app.model.CustomerModel;
import com.telrolio.app.model.DataCapSettlementDTO;
import com.telrolio.app.model.DataInputMetaDTO;
import com.telrolio.app.model.DatacapModel;
import com.telrolio.app.model.DrinkCategoryModel;
import com.telrolio.app.model.DrinkModel;
import com.telrolio.app.model.GeneralSettingModel;
import com.telrolio.app.model.MembershipPackageModel;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.OrderDetailModel;
import com.telrolio.app.model.OrderModel;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PaymentModel;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.PaymentRequestModel;
import com.telrolio.app.model.PromotionModel;
import com.telrolio.app.model.ReportModel;
import com.telrolio.app.model.SMSBalanceDTO;
import com.telrolio.app.model.SalonModel;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.ServiceCategoryModel;
import com.telrolio.app.model.ServiceModel;
import com.telrolio.app.model.Station;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.model.TechBillModel;
import com.telrolio.app.model.TechBillReport;
import com.telrolio.app.model.TechDaily;
import com.telrolio.app.model.TechDailyModel;
import com.telrolio.app.model.TechModel;
import com.telrolio.app.model.TimeLog;
import com.telrolio.app.model.TimeLogModel;
import com.telrolio.app.model.TurnHistory;
import com.scottyab.aescrypt.AESCrypt;

import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Only getInstance is synchronized; every model, list and flag below is a plain field shared by
 * all callers of the singleton, so callers on different threads see and change the same state.
 */
public class LocalDatabase {
    private static LocalDatabase mInstance;
    public AtomicBoolean forceSync = new AtomicBoolean(false);
    /**
     * Cached permission names. getRoles fetches them from the server only while this list is
     * empty, and setRoles can replace it outright.
     */
    private List<String> roles;
    /**
     * Gson cannot recover the element type of a generic List at runtime because of erasure, so
     * this token for List<String> is built once and passed to fromJson in getRoles.
     */
    private Type typeJsonClass;
    private SalonModel salonModel;
    private CustomerModel customerModel;
    private DrinkCategoryModel drinkCategoryModel;
    private ServiceCategoryModel serviceCategoryModel;
    private ColorCategoryModel colorCategoryModel;
    private GeneralSettingModel generalSettingModel;
    private TechModel techModel;
    private ServiceModel serviceModel;
    private DrinkModel drinkModel;
    private ColorModel colorModel;
    private AdvertisementModel advertisementModel;
    private BillModel billModel;
    private BillDetailModel billDetailModel;
    private CustomerBillModel customerBillModel;
    private TechBillModel techBillModel;
    private CustomerColorModel customerColorModel;
    private CustomerDrinkModel customerDrinkModel;
    private OrderDetailModel orderDetailModel;
    private OrderModel orderModel;
    private PaymentModel paymentModel;
    private PaymentRequestModel paymentRequestModel;
    private AuthTokenInfo authTokenInfo;
    private PromotionModel promotionModel;
    private TechDailyModel techDailyModel;
    private DatacapModel datacapModel;
    private ReportModel reportModel;
    private ComboServiceModel comboServiceModel;
    private ComboServiceDetailModel comboServiceDetailModel;
    private BillSequenceModel billSequenceModel;
    private TimeLogModel timeLogModel;
    private WebSocketClient socketClient;
    /**
     * Must be set before initConstructor, because each database-backed model and the network
     * checker are constructed with it; decryptAccount also reads shared preferences through it.
     */
    private Context context;
    /**
     * Handed to each newly created WebSocketClient, so it should be set before setupWSConnection,
     * setupConnectionOffline or subscribeTopics first creates the client.
     */
    private FragmentActivity fragmentActivity;
    public boolean staffAccess = false;
    private SMSBalanceDTO smsBalanceDTO = new SMSBalanceDTO();
    /**
     * Stays null until setStation runs; refreshTurnTracker, getDataFromServer, the tech loaders,
     * storeDataSQLite, getTabletID and isS300 all dereference it without a check.
     */
    private Station station = null;
    private List<Station> terminalsSwitch = new ArrayList<>();
    private List<Station> stationList = new ArrayList<>();
    private NetworkStateChecker networkStateChecker;

    private List<DataCapSettlementDTO> localDataCapSettlementDTOList = new ArrayList<>();
    /**
     * Orders keyed by a Long; nothing in this class adds to it, and setMapOrder swaps the whole
     * map.
     */
    private HashMap<Long, Order> mapOrder = new HashMap<>();
    private MembershipPackageModel membershipPackageModel;

    /**
     * Private so instances come only from getInstance. The roles list starts empty, which is what
     * makes the first getRoles call go to the server.
     */
    private LocalDatabase() {
        this.roles = new ArrayList<>();
        this.typeJsonClass = new TypeToken<List<String>>() {
        }.getType();
    }

    public Context getContext() {
        return context;
    }

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public FragmentActivity getFragmentActivity() {
        return fragmentActivity;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Builds each model only while its field is still null, so calling this again after a partial
     * or full run keeps the existing objects. Models built with the context also get their table
     * created through onCreate on a writable database when isTableExists reports it missing.
     * Example: on a fresh install every such table is missing, so each onCreate runs once; on a
     * later start the checks pass and nothing is recreated. The context must already be set.
     */
    public void initConstructor() {
        if (datacapModel == null) {
            datacapModel = new DatacapModel(context);
            // Runs only for a newly built model; an existing one is assumed to have its table
            // already.
            if (!getDatacapModel().isTableExists()) {
                getDatacapModel().onCreate(getDatacapModel().getWritableDatabase());
            }
        }

        if (customerModel == null) {
            setCustomerModel(new CustomerModel());
        }
        if (salonModel == null) {
            setSalonModel(new SalonModel());
        }
        if (serviceCategoryModel == null) {
            setServiceCategoryModel(new ServiceCategoryModel(context));
            if (!getServiceCategoryModel().isTableExists()) {
                getServiceCategoryModel().onCreate(getServiceCategoryModel().getWritableDatabase());
            }
        }
        if(membershipPackageModel == null){
            setMembershipPackageModel(new MembershipPackageModel());
        }
        if (drinkCategoryModel == null) {
            setDrinkCategoryModel(new DrinkCategoryModel());
        }
        if (colorCategoryModel == null) {
            setColorCategoryModel(new ColorCategoryModel());
        }
        if (generalSettingModel == null) {
            setGeneralSettingModel(new GeneralSettingModel());
        }
        if (techModel == null) {
            setTechModel(new TechModel(context));
            if (!getTechModel().isTableExists()) {
                getTechModel().onCreate(getTechModel().getWritableDatabase());
            }
        }
        if (techDailyModel == null) {
            setTechDailyModel(new TechDailyModel(context));
            if (!getTechDailyModel().isTableExists()) {
                getTechDailyModel().onCreate(getTechDailyModel().getWritableDatabase());
            }
        }
        if (serviceModel == null) {
            setServiceModel(new ServiceModel(context));
            if (!getServiceModel().isTableExists()) {
                getServiceModel().onCreate(getServiceModel().getWritableDatabase());
            }
        }
        // Must come after the service model block above, because the category model is given the
        // service model instance; moving the service block below this line would pass null on the
        // first call.
        serviceCategoryModel.setServiceModel(serviceModel);
        if (drinkModel == null) {
            setDrinkModel(new DrinkModel());
        }
        if (colorModel == null) {
            setColorModel(new ColorModel());
        }
        if (promotionModel == null) {
            setPromotionModel(new PromotionModel(context));
            if (!getPromotionModel().isTableExists()) {
                getPromotionModel().onCreate(getPromotionModel().getWritableDatabase());
            }
        }
        if (advertisementModel == null) {
            setAdvertisementModel(new AdvertisementModel());
        }
        if (billModel == null) {
            setBillModel(new BillModel(context));
            if (!getBillModel().isTableExists()) {
                getBillModel().onCreate(getBillModel().getWritableDatabase());
            }
        }
        if (billDetailModel == null) {
            setBillDetailModel(new BillDetailModel(context));
            if (!getBillDetailModel().isTableExists()) {
                getBillDetailModel().onCreate(getBillDetailModel().getWritableDatabase());
            }
        }
        if (customerBillModel == null) {
            setCustomerBillModel(new CustomerBillModel(context));
            if (!getCustomerBillModel().isTableExists()) {
                getCustomerBillModel().onCreate(getCustomerBillModel().getWritableDatabase());
            }
        }
        if (techBillModel == null) {
            setTechBillModel(new TechBillModel(context));
            if (!getTechBillModel().isTableExists()) {
                getTechBillModel().onCreate(getTechBillModel().getWritableDatabase());
            }
        }

        if (paymentModel == null) {
            setPaymentModel(new PaymentModel(context));
            if (!getPaymentModel().isTableExists()) {
                getPaymentModel().onCreate(getPaymentModel().getWritableDatabase());
            }
        }
        if (customerColorModel == null) {
            setCustomerColorModel(new CustomerColorModel());
        }
        if (customerDrinkModel == null) {
            setCustomerDrinkModel(new CustomerDrinkModel());
        }
        if (orderDetailModel == null) {
            setOrderDetailModel(new OrderDetailModel());
        }
        if (orderModel == null) {
            setOrderModel(new OrderModel(context));
            if (!getOrderModel().isTableExists()) {
                getOrderModel().onCreate(getOrderModel().getWritableDatabase());
            }
        }
        // These models take no context and have no table check, so only the object is created.
        if (reportModel == null) {
            reportModel = new ReportModel();
        }

        if (comboServiceModel == null) {
            comboServiceModel = new ComboServiceModel();
        }

        if (comboServiceDetailModel == null) {
            comboServiceDetailModel = new ComboServiceDetailModel();
        }
        if (billSequenceModel == null) {
            billSequenceModel = new BillSequenceModel(context);
            if (!getBillSequenceModel().isTableExists()) {
                getBillSequenceModel().onCreate(getBillSequenceModel().getWritableDatabase());
            }
        }

        if (paymentRequestModel == null) {
            paymentRequestModel = new PaymentRequestModel(context);
            if (!getPaymentRequestModel().isTableExists()) {
                getPaymentRequestModel().onCreate(getPaymentRequestModel().getWritableDatabase());
            }
        }

        // The checker is created with the same context and later used by pushDataLocalToServer.
        if (networkStateChecker == null) {
            networkStateChecker = new NetworkStateChecker(context);
        }
        if (timeLogModel == null) {
            setTimeLogModel(new TimeLogModel(context));
            if (!getTimeLogModel().isTableExists()) {
                getTimeLogModel().onCreate(getTimeLogModel().getWritableDatabase());
            }
        }
    }

    /**
     * Closes the same fifteen database-backed models whose tables initConstructor creates, each
     * only if it was built, so a partly initialized instance can still be closed. Plain models
     * without a database are left alone.
     */
    private void closeDBConnection() {
        if (datacapModel != null) {
            datacapModel.close();
        }
        if (serviceCategoryModel != null) {
            serviceCategoryModel.close();
        }
        if (techModel != null) {
            techModel.close();
        }
        if (techDailyModel != null) {
            techDailyModel.close();
        }
        if (serviceModel != null) {
            serviceModel.close();
        }
        if (billModel != null) {
            billModel.close();
        }
        if (billDetailModel != null) {
            billDetailModel.close();
        }
        if (customerBillModel != null) {
            customerBillModel.close();
        }

        if (techBillModel != null) {
            techBillModel.close();
        }

        if (paymentModel != null) {
            paymentModel.close();
        }
        if (orderModel != null) {
            orderModel.close();
        }

        if (billSequenceModel != null) {
            billSequenceModel.close();
        }
        if (paymentRequestModel != null) {
            paymentRequestModel.close();
        }
        if (timeLogModel != null) {
            timeLogModel.close();
        }
        if (promotionModel != null) {
            promotionModel.close();
        }
    }

    /**
     * Lazily creates the single instance. Because closeSessionLocal sets it back to null, the
     * object returned here can change over the app's life, so callers should not keep the
     * reference across a session close.
     */
    public static synchronized LocalDatabase getInstance() {
        if (mInstance == null) {
            mInstance = new LocalDatabase();
        }
        return mInstance;
    }

    /**
     * Reloads the tech list for the current station's POS id; fails if setStation has not been
     * called.
     */
    public void refreshTurnTracker() {
        getTechModel().loadData(this.station.getPosId());
    }

    /**
     * Full reload for the current station. The order of steps matters: settings and techs are
     * loaded before the turn tracker and time logs, which read them; the order table is emptied
     * before appointments and orders are written back; appointment and turn lists are attached to
     * the cached techs before the per-tech pass computes busy state and turns, and only techs
     * changed in that pass are written through updateTechTurnTracker. Roles are fetched last.
     */
    public void getDataFromServer() {
        DataInputMetaDTO dataInputMetaDTO = getSalonModel().loadMetaData(this.station.getPosId());
        // When no metadata comes back, the category, package, drink, service, payment request and
        // combo caches keep whatever they held before.
        if (dataInputMetaDTO != null) {
            getServiceCategoryModel().setServiceCategories(dataInputMetaDTO.getServiceCategorys());
            getMembershipPackageModel().setMembershipPackages(dataInputMetaDTO.getMembershipPackages());
            getDrinkCategoryModel().setDrinkCategorys(dataInputMetaDTO.getDrinkCategorys());
            getServiceModel().setListServices(dataInputMetaDTO.getServices());
            getDrinkModel().setListDrinks(dataInputMetaDTO.getDrinks());
            getPaymentRequestModel().setPaymentRequests(dataInputMetaDTO.getPaymentRequests());
            comboServiceModel.setComboServices(dataInputMetaDTO.getComboServices());
        }
        getGeneralSettingModel().loadData(this.station.getPosId());
        getPromotionModel().loadAutoDiscountSettings(this.station.getPosId());
        getPromotionModel().getPromotionSpecialInfos(this.station.getPosId());
        getTechModel().loadData(this.station.getPosId());
        // The same tech objects are passed through every later step and mutated in place, so every
        // later step sees changes made by the earlier ones.
        List<Tech> listTechData = getTechModel().getActivatedTechsAndStaffs();

        //====== Update turn tracker for staffs and techs
        loadTechTurnTrackerOptimize(listTechData);

        //====== Update time logs for staffs and techs
        loadTimeLogsForTechOptimize(listTechData);

        //====== Updating orders to local
        orderModel.truncateTable();

        // Runs right after the order table is emptied, so appointments go in first; the meta
        // orders saved next update any row with the same id, so an order returned by both calls
        // ends with the meta version.
        saveAppointToLocal();

        List<Order> orders = orderModel.getMetaOrdersForPosFromdateToDate(this.station.getPosId());

        // The fetched orders are also kept as a temporary list that storeDataSQLite later writes
        // to the table if any row is missing.
        orderModel.setLstTemporyStoringLocal(orders);

        // Upsert by id: an order already in the table is updated, any other is inserted; each is
        // marked synced before either write.
        for (Order order : orders) {
            Order orderTmp = orderModel.findOrderByIdInLocal(order.getId());
            order.setSync(true);
            if (orderTmp != null && orderTmp.getId() != null) {
                orderModel.updateOrderToLocal(order);
            } else {
                orderModel.saveNewOrderToLocal(order);
            }
        }
        // Both lists are read back from the local table for orders dated from the start of today,
        // so they include what was just saved.
        List<Order> orderAppointments = orderModel.findOrderByStatusInLocal(OrderStatus.APPT, DateUtil.getStartDate(new Date()));
        List<Order> orderTurnHistories = orderModel.findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));
        Tech tmpTech;
        // An appointment is attached to its assigned tech only if that tech is in the cache;
        // marking the tech unsynced is what makes the per-tech loop below write it back.
        for (Order orderAppointment : orderAppointments) {
            if (orderAppointment.getTech() != null) {
                tmpTech = techModel.findTechByIdInCache(orderAppointment.getTech().getId());
                if (tmpTech != null) {
                    tmpTech.addAppointments(orderAppointment);
                    tmpTech.setSync(false);
                }
            }
        }

        // A turn order may have several selecting techs; the customer is added to the turn tracker
        // of each one found in the cache.
        for (Order orderTurnHistory : orderTurnHistories) {
            for (Tech selectingTech : orderTurnHistory.getSelectingTechs()) {
                tmpTech = techModel.findTechByIdInCache(selectingTech.getId());
                if (tmpTech != null) {
                    tmpTech.addTurnTracker(orderTurnHistory.getCustomer());
                    tmpTech.setSync(false);
                }
            }

        }

        List<TechBillReport> techBillReports = null;
        // The report is only requested when there is at least one tech and manual monitoring is
        // on; the same formatted day is used as both start and end, so it covers today only.
        if (listTechData.size() > 0) {
            if (getGeneralSettingModel().getGeneralSetting().getManualMonitor()) {
                String fromDateS = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
                techBillReports = getReportModel().getTechBillReportAllTech(getStation().getPosId(), fromDateS, fromDateS);
            }
        }

        // For each tech: collect its queued customers, set busy from the turn tracker, recompute
        // turns under manual monitoring, then save it if anything marked it unsynced.
        for (Tech tech : listTechData) {

            //========== Updating queued techs to local
            for (PaymentRequest rq : getPaymentRequestModel().getPaymentRequests()) {
                for (PaymentGroup group : rq.getPaymentGroups()) {
                    for (PaymentElement element : group.getPaymentElements()) {
                        // Only requests still open count; a request whose status is cancelled,
                        // error or completed adds nothing to any queue.
                        if (!((rq.getStatus() == PaymentRequestStatus.CANCELLED)
                                || (rq.getStatus() == PaymentRequestStatus.ERROR)
                                || (rq.getStatus() == PaymentRequestStatus.COMPLETED))) {
                            if (element.getTech().getId().equals(tech.getId())) {
                                // With the queue indicator off, the loops above still run but
                                // nothing is added. A customer is added once per matching payment
                                // element, so two elements for the same tech in one group add that
                                // customer twice.
                                if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getQueueIndicator()) {
                                    tech.getQueued().add(group.getCustomer());
                                }
                            }
                        }
                    }
                }
            }


            // Busy means the tech has at least one turn tracker entry; this overrides the busy
            // value loaded from today's daily record.
            if (tech.getTurnTrackers().isEmpty()) {
                tech.setBusy(false);
            } else {
                tech.setBusy(true);
            }

            if (getGeneralSettingModel().getGeneralSetting().getManualMonitor()) {
                if (techBillReports != null) {
                    for (TechBillReport techBillReport : techBillReports) {
                        if (techBillReport.getTechId().longValue() == tech.getId().longValue()) {
                            // Takes the details from the first report whose tech id matches and
                            // stops; a tech with no report keeps its current detail list.
                            tech.setTechBillDetails(techBillReport.getTechBillDetails());
                            break;
                        }
                    }
                }

                // Each turn history entry becomes an extra detail row carrying its date and turn
                // count, appended to the list that was just set from the report.
                for (TurnHistory turnHistory : tech.getTurnHistoryList()) {
                    TechBillDetail techBillDetail = new TechBillDetail();
                    techBillDetail.setTransDate(turnHistory.getDate());
                    techBillDetail.setNoOfTurn(turnHistory.getTurn());
                    techBillDetail.setNickName(tech.getNickName());
                    tech.getTechBillDetails().add(techBillDetail);
                }

                // Turn total is the sum over all detail rows. Example: two report rows with 1 and
                // 0.5 turns plus one history entry of 2 turns gives 3.5, which replaces the tech's
                // turn.
                double noOfTurn = 0;
                for (TechBillDetail techBillDetail : tech.getTechBillDetails()) {
                    noOfTurn += techBillDetail.getNoOfTurn();
                }
                tech.setTurn(noOfTurn);
            }
            // Techs still marked synced were loaded unchanged from today's daily record and are
            // not written again.
            if (!tech.getSync()) {
                updateTechTurnTracker(tech);
            }
        }
        // Called for its side effect of filling the role cache when it is empty.
        getRoles();
    }

    /**
     * Writes one tech's live state into today's daily record, then updates the tech row locally.
     * The record is fetched from the server by tech id and today's date; when none exists a new
     * one is built for today and this station, so the station must be set.
     */
    public void updateTechTurnTracker(Tech tech) {
        TechDaily techDaily = getTechDailyModel().getTechDailyByTechIdAndDateOnline(tech.getId(), new Date());
        boolean isInsert = false;
        // Both a missing record and one whose id is null or 0 count as new, so such a record is
        // created rather than updated.
        if (techDaily == null || techDaily.getId() == null || techDaily.getId().longValue() == 0l) {
            isInsert = true;
            techDaily = new TechDaily();
            techDaily.setDate(new Date());
            techDaily.setTechId(tech.getId());
            techDaily.setPosId(getStation().getPosId());
        }

        techDaily.setClockin(tech.getClockin());
        techDaily.setActive(tech.getActive());
        techDaily.setAppointments(tech.getAppointments());
        techDaily.setTurnTrackers(tech.getTurnTrackers());
        techDaily.setQueued(tech.getQueued());
        techDaily.setBusy(tech.getBusy());

        // A busy tech stores its estimated free time and overwrites the record date with the turn
        // start time; an idle tech stores the time it became available instead, and the date is
        // left as it was.
        if (tech.getBusy()) {
            techDaily.setEstTimeAvailable(tech.getEstTimeAvailable());
            techDaily.setDate(tech.getStartTime());
        } else {
            techDaily.setTimeAvailable(tech.getTimeAvailable());
        }
        techDaily.setPrevTimeAvailable(tech.getPrevTimeAvailable());
        techDaily.setAmountForCurrentTurn(tech.getAmountForCurrentTurn());
        techDaily.setAmountForLastTurn(tech.getAmountForLastTurn());
        techDaily.setTurn(tech.getTurn());
        techDaily.setTotal(tech.getTotalPerDay());
        techDaily.setTip(tech.getTipPerDay());
        techDaily.setTurnOrder(tech.getTurnOrder());

        techDaily.setTotalAppt(tech.getTotalAppt());
        techDaily.setTotalTrans(tech.getTotalTrans());
        techDaily.setTotalServices(tech.getTotalServices());
        techDaily.setTotalGel(tech.getTotalGel());
        techDaily.setTotalMani(tech.getTotalMani());


        // The choice made at the top decides create versus update; creating passes the record's
        // own id, which is null for a newly built record.
        if (isInsert) {

            getTechDailyModel().createTechDaily(techDaily, techDaily.getId());
        } else {
            getTechDailyModel().updateTechDailyTurnTracker(techDaily);
        }
        // The tech row is updated even when the daily record call is what changed, so the two stay
        // in step.
        getTechModel().updateTechToLocal(tech);
    }

    /**
     * Reuses an existing client by disconnecting and reconnecting it; otherwise creates one bound
     * to the current context and activity. Either way it connects and then checks the network.
     */
    public void setupWSConnection() {
        if (socketClient != null) {
            socketClient.disconnectStomp();
        } else {
            socketClient = new WebSocketClient(context);
            socketClient.setFragmentActivity(fragmentActivity);
        }
        socketClient.connectStomp();
        socketClient.checkNetwork();
    }

    /**
     * Makes sure a client exists and runs only the network check, without connecting; an existing
     * client is left as it is.
     */
    public void setupConnectionOffline() {
        if (socketClient == null) {
            socketClient = new WebSocketClient(context);
            socketClient.setFragmentActivity(fragmentActivity);
        }
        socketClient.checkNetwork();
    }

    /**
     * Creates and connects a client only when none exists, then subscribes to all five topics on
     * whichever client is present.
     */
    public void subscribeTopics() {
        if (socketClient == null) {
            setupWSConnection();
        }
        socketClient.subscribeOrder();
        socketClient.subscribeTechDaily();
        socketClient.subscribeDownSyncSetting();
        socketClient.subscribeDataInput();
        socketClient.subscribeDownSyncMaster();
    }

    /**
     * Rebuilds the in-memory caches from the local tables. Synced categories replace the category
     * cache only if any were found; services are read in two passes, synced then unsynced, so the
     * cache holds both.
     */
    public void getDataFromLocal() {
        List<ServiceCategory> listServiceCategories = getServiceCategoryModel().findServiceCategoryBySyncFlagInLocal(true);
        if (!listServiceCategories.isEmpty()) {
            getServiceCategoryModel().setServiceCategories(listServiceCategories);
        }
        List<Service> listServices = getServiceModel().findServiceBySyncFlagInLocal(true);
        listServices.addAll(getServiceModel().findServiceBySyncFlagInLocal(false));

        if (!listServices.isEmpty()) {
            for (Service service : listServices) {
                if (!listServiceCategories.isEmpty()) {
                    for (ServiceCategory serviceCategory : listServiceCategories) {
                        // The category name is copied onto each service by matching the category
                        // id; with no synced categories found, services are cached without names.
                        if (Objects.equals(serviceCategory.getId(), service.getCategoryId())) {
                            service.setCategoryName(serviceCategory.getName());
                        }
                    }
                }


            }
            // The cache is left untouched when the table holds no services at all.
            getServiceModel().saveServicesToCaching(listServices);
        }
    }

    /**
     * Runs only while the online flag is set. Every cached category, service and tech, and each
     * order in the temporary list, is inserted with its sync flag set if no local row has its id;
     * existing rows are not updated. It then fetches the bill sequences for this station and
     * suffix and saves them.
     */
    public void storeDataSQLite() {
        if (ConfigUtil.NETWORK_STATUS_ONLINE) {
            for (ServiceCategory serviceCategoryCache : getServiceCategoryModel().getServiceCategories()) {
                ServiceCategory serviceCategory = serviceCategoryModel.findServiceCategoryByIdInLocal(serviceCategoryCache.getId());
                // The lookup result is read without a null check, and a result whose id is null is
                // taken to mean no local row exists.
                if (serviceCategory.getId() == null) {
                    serviceCategoryCache.setSync(true);
                    serviceCategoryModel.saveNewServiceCategoryToLocal(serviceCategoryCache, false);
                }

            }
            for (Service serviceCache : getServiceModel().getAllService()) {
                Service service = serviceModel.findServiceByIdInLocal(serviceCache.getId());
                if (service.getId() == null) {
                    serviceCache.setSync(true);
                    serviceModel.saveNewServiceToLocal(serviceCache, false);
                }

            }
            List<Tech> listTech = getTechModel().getAllTechs();
            if (listTech != null && !listTech.isEmpty()) {
                for (Tech techCache : listTech) {
                    Tech tech = techModel.findTechByIdInLocal(techCache.getId());
                    if (tech.getId() == null) {
                        techCache.setSync(true);
                        techModel.saveNewTechToLocal(techCache, false);
                    }

                }
            }
            // Iterates a copy, so a change made to the stored list during the loop does not
            // disturb the iteration.
            List<Order> orders = new ArrayList<>(orderModel.getLstTemporyStoringLocal());
            if (!orders.isEmpty()) {
                for (Order orderCache : orders) {
                    Order order = orderModel.findOrderByIdInLocal(orderCache.getId());
                    if (order.getId() == null) {
                        orderCache.setSync(true);
                        orderModel.saveNewOrderToLocal(orderCache);
                    }

                }
            }
            // The access token goes in the query string, so the auth token must be set before this
            // runs.
            String response = ConfigUtil.makeGETRequest(ConfigUtil.REST_SERVICE_URI + "/api/bills/generatemeta/" + station.getPosId() + "/" + station.getSuffixIndex() + "?access_token=" + getAuthTokenInfo().getAccess_token());
            if (response.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response.trim());
                    final String billSequence = jsonObject.getString("billSequence");
                    final String giftCardBillSequence = jsonObject.getString("gcBillSequence");

                    BillSequence bl = new BillSequence();
                    // Keeps at most the last six characters of each sequence and parses them as a
                    // number. Example: a value ending in 000123 yields 123; a value shorter than
                    // six characters is parsed whole.
                    Long billNo = Long.valueOf(billSequence.substring(Math.max(0, billSequence.length() - 6)));
                    Long giftcardBillNO = Long.valueOf(giftCardBillSequence.substring(Math.max(0, giftCardBillSequence.length() - 6)));
                    bl.setBillSequence(billNo);
                    bl.setGiftcardBillSequence(giftcardBillNO);
                    bl.setPosId(station.getPosId());
                    bl.setSync(true);
                    bl.setSuffixIndex(station.getSuffixIndex());
                    // Any failure above, such as a missing key or non-numeric digits, is caught
                    // and ignored, leaving the stored sequences as they were.
                    getBillSequenceModel().saveBillSequenceAndGCBillSequenceToLocal(bl);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Returns the first record for the tech whose date lies strictly between the two bounds, or
     * null. Both ends are exclusive, so a record dated exactly at either bound is not returned.
     */
    private TechDaily getTechDailyFromList(Long id, Date date1, Date date2, List<TechDaily> techDailies) {
        for (TechDaily techDaily : techDailies) {
            if (techDaily.getTechId().longValue() == id.longValue()) {
                if (techDaily.getDate().before(date2) && techDaily.getDate().after(date1)) {
                    return techDaily;
                }
            }
        }
        return null;
    }

    /**
     * Restores each tech's turn state from the daily records fetched for this station. Every tech
     * is first set not busy, so a tech without a record for today ends up idle. Outside clock-in
     * mode, yesterday's turn order, turn and available times are carried over first; today's
     * record then overrides them where present. Each record found is re-saved locally as synced.
     */
    public void loadTechTurnTrackerOptimize(List<Tech> listTechData) {
        // A missing clock-in setting counts as false, which enables the carry-over from yesterday.
        boolean isClockinMode = getGeneralSettingModel().getGeneralSetting().getClockIn() != null
                ? getGeneralSettingModel().getGeneralSetting().getClockIn().booleanValue() : false;
        Date now = new Date();

        Date startDate = DateUtil.getStartDate(now);
        Date endDate = DateUtil.getEndDate(now);


        // Yesterday is bounded by its own start and end of day, while today uses the start and end
        // of the current day.
        Date yesterdayDate1 = DateUtil.getYesterday(now);
        Date yesterdayDate2 = DateUtil.getStartDate(yesterdayDate1);
        Date yesterdayDate3 = DateUtil.getEndDate(yesterdayDate1);

        // Both yesterday's and today's records are searched in this single list, so yesterday's
        // record is found only if this query returned it.
        List<TechDaily> techDailies = techDailyModel.getTechDailysByPosIdAndDate(this.station.getPosId(), new Date());

        for (Tech tech : listTechData) {
            tech.setBusy(false);

            if (!isClockinMode) {
                TechDaily techDailyY = getTechDailyFromList(tech.getId(), yesterdayDate2, yesterdayDate3, techDailies);
                if (techDailyY != null && techDailyY.getId() != null && techDailyY.getId().longValue() != 0l) {
                    // A missing turn order becomes 0 and a missing turn becomes 0.0, so the
                    // carried values are never null.
                    tech.setTurnOrder(techDailyY.getTurnOrder() == null ? 0 : techDailyY.getTurnOrder().intValue());
                    tech.setYesterdayTurn(techDailyY.getTurn() != null ? techDailyY.getTurn().doubleValue() : 0d);
                    tech.setTimeAvailable(techDailyY.getTimeAvailable());
                    tech.setPrevTimeAvailable(techDailyY.getPrevTimeAvailable());
                    // The server record's id is replaced by the matching local row's id found by
                    // tech and date, or cleared when none exists, so saveLocal updates the
                    // existing row or inserts a new one.
                    if (techDailyY.getId() != null) {
                        TechDaily local = techDailyModel.getLocalTechDaily(techDailyY.getTechId(), techDailyY.getDate());
                        if (local == null) {
                            techDailyY.setId(null);
                        } else {
                            techDailyY.setId(local.getId());
                        }
                        techDailyY.setSync(true);
                        techDailyModel.saveLocal(techDailyY);
                    }
                }
            }

            TechDaily techDailyT = getTechDailyFromList(tech.getId(), startDate, endDate, techDailies);

            // A record only counts when it has a non-zero id; otherwise the tech keeps its reset
            // or carried-over state and stays marked as it was.
            if (techDailyT != null && techDailyT.getId() != null && techDailyT.getId().longValue() != 0l) {
                // Marked synced because its state now matches the stored record; later steps mark
                // it unsynced if they add appointments or turns.
                tech.setSync(true);

                // Null lists from the record are replaced by empty lists so later code can iterate
                // and add to them without null checks.
                tech.setTurnHistoryList(techDailyT.getTurnHistoryList() == null
                        ? new ArrayList<>() : techDailyT.getTurnHistoryList());
                tech.setAppointments(techDailyT.getAppointments() == null
                        ? new ArrayList<>() : techDailyT.getAppointments());
                tech.setTurnTrackers(techDailyT.getTurnTrackers() == null
                        ? new ArrayList<>() : techDailyT.getTurnTrackers());
                tech.setBusy(techDailyT.getBusy());
                tech.setQueued(techDailyT.getQueued() == null
                        ? new ArrayList<>() : techDailyT.getQueued());
                tech.setTurn(techDailyT.getTurn());
                tech.setAmountForLastTurn(techDailyT.getAmountForLastTurn());
                tech.setAmountForCurrentTurn(techDailyT.getAmountForCurrentTurn());
                tech.setTurnOrder(techDailyT.getTurnOrder());
                tech.setTotalPerDay(techDailyT.getTotal());
                tech.setTipPerDay(techDailyT.getTip());

                // A null clock-in on the record leaves the tech's existing clock-in value in
                // place.
                if (techDailyT.getClockin() != null) {
                    tech.setClockin(techDailyT.getClockin());
                }
                tech.setActive(techDailyT.getActive());
                tech.setTotalAppt(techDailyT.getTotalAppt());
                tech.setTotalTrans(techDailyT.getTotalTrans());
                tech.setTotalServices(techDailyT.getTotalServices());
                tech.setTotalGel(techDailyT.getTotalGel());
                tech.setTotalMani(techDailyT.getTotalMani());
                // A busy tech takes its start time from the record date; an idle tech has its
                // estimated time cleared and takes the available time instead.
                if (tech.getBusy()) {
                    tech.setEstTimeAvailable(techDailyT.getEstTimeAvailable());
                    tech.setStartTime(techDailyT.getDate());
                } else {
                    tech.setEstTimeAvailable(null);
                    tech.setTimeAvailable(techDailyT.getTimeAvailable());
                }
                tech.setPrevTimeAvailable(techDailyT.getPrevTimeAvailable());

                // Same id mapping as for yesterday's record, so today's row is updated in place
                // instead of duplicated.
                if (techDailyT.getId() != null) {
                    TechDaily local = techDailyModel.getLocalTechDaily(techDailyT.getTechId(), techDailyT.getDate());
                    if (local == null) {
                        techDailyT.setId(null);
                    } else {
                        techDailyT.setId(local.getId());
                    }
                    techDailyT.setSync(true);
                    techDailyModel.saveLocal(techDailyT);
                }
            }
        }
    }

    /**
     * Sets each tech's active flag from today's time logs for the station, then stores those logs
     * locally.
     */
    public void loadTimeLogsForTechOptimize(List<Tech> listTechData) {
        TimeLog where = new TimeLog();
        where.setPosId(station.getPosId());
        where.setStartTime(DateUtil.getStartDate(new Date()));
        where.setEndTime(DateUtil.getEndDate(new Date()));
        List<TimeLog> timeLogs =
                getTimeLogModel().getTimeLogHistoriesBySalon(station.getPosId(), where);
        for (Tech tech : listTechData) {
            try{
                // When no logs exist for today, every tech becomes inactive. When some exist, a
                // tech with no log keeps its current active flag.
                if (timeLogs != null && !timeLogs.isEmpty()) {
                    for (TimeLog timeLog : timeLogs) {
                        // Only the first log for the tech in list order decides: an open log with
                        // no end time makes it active, a closed one inactive.
                        if (Objects.equals(timeLog.getUserId(), tech.getId())) {
                            if (timeLog.getEndTime() != null) {
                                tech.setActive(false);
                            } else {
                                tech.setActive(true);
                            }
                            break;
                        }
                    }
                } else {
                    tech.setActive(false);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Each log is marked synced and matched to a local row first by station, tech and start
        // time, then by its own id; a match updates that row with its id, otherwise the log is
        // inserted.
        if(timeLogs!=null && !timeLogs.isEmpty()){
            for(TimeLog timeLog : timeLogs){
                timeLog.setSync(true);
                TimeLog timeLogTmp = getTimeLogModel()
                        .findByPosIdAndTechIdAndStartDate2Local(this.getStation().getPosId(), timeLog.getUserId(),
                                timeLog.getStartTime());
                if(timeLogTmp==null){
                    timeLogTmp = getTimeLogModel()
                            .findByTimeLogIdInLocal(timeLog.getId());
                }
                if (timeLogTmp != null && timeLogTmp.getId() != null) {
                    timeLog.setId(timeLogTmp.getId());
                    getTimeLogModel().update2Local(timeLog);
                } else {
                    getTimeLogModel().save2Local(timeLog);
                }
            }
        }
    }

    public AuthTokenInfo getAuthTokenInfo() {
        return authTokenInfo;
    }

    /**
     * Stores the token and, once initConstructor has built the models, hands it to each of them.
     * The check uses the promotion model as the sign that initialization ran; before that only the
     * field is set, and the token reaches the models only if this is called again afterwards.
     */
    public void setAuthTokenInfo(AuthTokenInfo authTokenInfo) {
        this.authTokenInfo = authTokenInfo;
        if (promotionModel != null) {
            getDatacapModel().setTokenInfo(getAuthTokenInfo());
            getPromotionModel().setTokenInfo(getAuthTokenInfo());
            getSalonModel().setTokenInfo(getAuthTokenInfo());
            getCustomerModel().setTokenInfo(getAuthTokenInfo());
            getServiceCategoryModel().setTokenInfo(getAuthTokenInfo());

            getDrinkCategoryModel().setTokenInfo(getAuthTokenInfo());
            getMembershipPackageModel().setTokenInfo(getAuthTokenInfo());
            getColorCategoryModel().setTokenInfo(getAuthTokenInfo());
            getGeneralSettingModel().setTokenInfo(getAuthTokenInfo());
            getTechModel().setTokenInfo(getAuthTokenInfo());
            getTechDailyModel().setTokenInfo(getAuthTokenInfo());
            getServiceModel().setTokenInfo(getAuthTokenInfo());
            getDrinkModel().setTokenInfo(getAuthTokenInfo());
            getColorModel().setTokenInfo(getAuthTokenInfo());
            getAdvertisementModel().setTokenInfo(getAuthTokenInfo());
            getBillModel().setTokenInfo(getAuthTokenInfo());
            getBillDetailModel().setTokenInfo(getAuthTokenInfo());
            getCustomerBillModel().setTokenInfo(getAuthTokenInfo());
            getTechBillModel().setTokenInfo(getAuthTokenInfo());
            getCustomerColorModel().setTokenInfo(getAuthTokenInfo());
            getCustomerDrinkModel().setTokenInfo(getAuthTokenInfo());
            getOrderDetailModel().setTokenInfo(getAuthTokenInfo());

            getPaymentModel().setTokenInfo(getAuthTokenInfo());
            getPaymentRequestModel().setTokenInfo(getAuthTokenInfo());
            getOrderModel().setTokenInfo(getAuthTokenInfo());
            getReportModel().setTokenInfo(getAuthTokenInfo());
            comboServiceModel.setTokenInfo(getAuthTokenInfo());
            comboServiceDetailModel.setTokenInfo(getAuthTokenInfo());
            timeLogModel.setTokenInfo(getAuthTokenInfo());
        }

    }

    public SalonModel getSalonModel() {
        return salonModel;
    }

    private void setSalonModel(SalonModel salonModel) {
        this.salonModel = salonModel;
    }

    public DrinkCategoryModel getDrinkCategoryModel() {
        return drinkCategoryModel;
    }

    private void setDrinkCategoryModel(DrinkCategoryModel drinkCategoryModel) {
        this.drinkCategoryModel = drinkCategoryModel;
    }

    public ServiceCategoryModel getServiceCategoryModel() {
        return serviceCategoryModel;
    }

    private void setServiceCategoryModel(ServiceCategoryModel serviceCategoryModel) {
        this.serviceCategoryModel = serviceCategoryModel;
    }

    public ColorCategoryModel getColorCategoryModel() {
        return colorCategoryModel;
    }

    private void setColorCategoryModel(ColorCategoryModel colorCategoryModel) {
        this.colorCategoryModel = colorCategoryModel;
    }

    public TechModel getTechModel() {
        return techModel;
    }

    private void setTechModel(TechModel techModel) {
        this.techModel = techModel;
    }

    public ServiceModel getServiceModel() {
        return serviceModel;
    }

    private void setServiceModel(ServiceModel serviceModel) {
        this.serviceModel = serviceModel;
    }

    public DrinkModel getDrinkModel() {
        return drinkModel;
    }

    private void setDrinkModel(DrinkModel drinkModel) {
        this.drinkModel = drinkModel;
    }

    public ColorModel getColorModel() {
        return colorModel;
    }

    private void setColorModel(ColorModel colorModel) {
        this.colorModel = colorModel;
    }

    public CustomerModel getCustomerModel() {
        return customerModel;
    }

    private void setCustomerModel(CustomerModel customerModel) {
        this.customerModel = customerModel;
    }

    public AdvertisementModel getAdvertisementModel() {
        return advertisementModel;
    }

    private void setAdvertisementModel(AdvertisementModel advertisementModel) {
        this.advertisementModel = advertisementModel;
    }

    public BillModel getBillModel() {
        return billModel;
    }

    private void setBillModel(BillModel billModel) {
        this.billModel = billModel;
    }

    public CustomerBillModel getCustomerBillModel() {
        return customerBillModel;
    }

    private void setCustomerBillModel(CustomerBillModel customerBillModel) {
        this.customerBillModel = customerBillModel;
    }

    public TechBillModel getTechBillModel() {
        return techBillModel;
    }

    private void setTechBillModel(TechBillModel techBillModel) {
        this.techBillModel = techBillModel;
    }

    public BillDetailModel getBillDetailModel() {
        return billDetailModel;
    }

    private void setBillDetailModel(BillDetailModel billDetailModel) {
        this.billDetailModel = billDetailModel;
    }

    public DatacapModel getDatacapModel() {
        return datacapModel;
    }

    public CustomerColorModel getCustomerColorModel() {
        return customerColorModel;
    }

    private void setCustomerColorModel(CustomerColorModel customerColorModel) {
        this.customerColorModel = customerColorModel;
    }

    public CustomerDrinkModel getCustomerDrinkModel() {
        return customerDrinkModel;
    }

    private void setCustomerDrinkModel(CustomerDrinkModel customerDrinkModel) {
        this.customerDrinkModel = customerDrinkModel;
    }

    public OrderDetailModel getOrderDetailModel() {
        return orderDetailModel;
    }

    private void setOrderDetailModel(OrderDetailModel orderDetailModel) {
        this.orderDetailModel = orderDetailModel;
    }

    public PaymentModel getPaymentModel() {
        return paymentModel;
    }

    private void setPaymentModel(PaymentModel paymentModel) {
        this.paymentModel = paymentModel;
    }

    public OrderModel getOrderModel() {
        return orderModel;
    }

    private void setOrderModel(OrderModel orderModel) {
        this.orderModel = orderModel;
    }

    public GeneralSettingModel getGeneralSettingModel() {
        return generalSettingModel;
    }

    private void setGeneralSettingModel(GeneralSettingModel generalSettingModel) {
        this.generalSettingModel = generalSettingModel;
    }

    public PromotionModel getPromotionModel() {
        return promotionModel;
    }

    private void setPromotionModel(PromotionModel promotionModel) {
        this.promotionModel = promotionModel;
    }

    public TechDailyModel getTechDailyModel() {
        return techDailyModel;
    }

    private void setTechDailyModel(TechDailyModel techDailyModel) {
        this.techDailyModel = techDailyModel;
    }

    public ReportModel getReportModel() {
        return reportModel;
    }

    public ComboServiceModel getComboServiceModel() {
        return comboServiceModel;
    }

    public ComboServiceDetailModel getComboServiceDetailModel() {
        return comboServiceDetailModel;
    }
    public BillSequenceModel getBillSequenceModel() {
        return billSequenceModel;
    }

    public void setBillSequenceModel(BillSequenceModel billSequenceModel) {
        this.billSequenceModel = billSequenceModel;
    }

    /**
     * Ends the session: disconnects the socket if one exists, closes every database-backed model
     * and drops the singleton, so all models, the station, token and roles are gone for the next
     * getInstance.
     */
    public void closeSessionLocal(){
        if(socketClient!=null){
            socketClient.disconnectStomp();
        }
        closeDBConnection();
        // Clearing the static reference is what makes getInstance build a fresh object; anyone
        // still holding this instance keeps using closed models.
        mInstance = null;
    }
    /**
     * Posts a password grant form with the stored username, password, client id and client secret.
     * A non-empty response is parsed into a new token object that replaces the argument; an empty
     * response returns the argument unchanged.
     */
    public AuthTokenInfo login(String url, AuthTokenInfo authTokenInfo) {
        List<NameValuePair> urlParameters = new ArrayList<>();
        urlParameters.add(new BasicNameValuePair("client_id", authTokenInfo.getClientId()));
        urlParameters.add(new BasicNameValuePair("grant_type", "password"));
        urlParameters.add(new BasicNameValuePair("username", authTokenInfo.getUsername()));
        urlParameters.add(new BasicNameValuePair("password", authTokenInfo.getPassword()));
        urlParameters.add(new BasicNameValuePair("client_secret", authTokenInfo.getSecret()));
        urlParameters.add(new BasicNameValuePair("resource_ids", "rest_ipos123"));
        String res = ConfigUtil.makePOSTRequest(url, urlParameters, HTTPMethod.POST);
        if (!TextUtils.isEmpty(res)) {
            Gson gson = new Gson();
            // The parsed object holds only what the response JSON contains, so credentials on the
            // original object are not carried over.
            authTokenInfo = gson.fromJson(res, AuthTokenInfo.class);
        }
        return authTokenInfo;
    }

    /**
     * Same form as login but with the refresh grant and both current tokens added; on an empty
     * response the old token object is returned as is.
     */
    public AuthTokenInfo refreshAccessToken(String url, AuthTokenInfo authTokenInfo) {
        List<NameValuePair> urlParameters = new ArrayList<>();
        urlParameters.add(new BasicNameValuePair("client_id", authTokenInfo.getClientId()));
        urlParameters.add(new BasicNameValuePair("grant_type", "refresh_token"));
        urlParameters.add(new BasicNameValuePair("username", authTokenInfo.getUsername()));
        urlParameters.add(new BasicNameValuePair("password", authTokenInfo.getPassword()));
        urlParameters.add(new BasicNameValuePair("client_secret", authTokenInfo.getSecret()));
        urlParameters.add(new BasicNameValuePair("resource_ids", "rest_ipos123"));
        urlParameters.add(new BasicNameValuePair("access_token", authTokenInfo.getAccess_token()));
        urlParameters.add(new BasicNameValuePair("refresh_token", authTokenInfo.getRefresh_token()));
        String res = ConfigUtil.makePOSTRequest(url, urlParameters, HTTPMethod.POST);
        if (!TextUtils.isEmpty(res)) {
            Gson gson = new Gson();
            authTokenInfo = gson.fromJson(res, AuthTokenInfo.class);
        }
        return authTokenInfo;
    }

    /**
     * Fetches the role list only while the cache is empty, using the current access token, so the
     * token must be set first.
     */
    public List<String> getRoles() {
        if(roles.isEmpty()){
            String roleUrl = ConfigUtil.REST_SERVICE_URI + "/api/authorize/app?access_token=" + this.authTokenInfo.getAccess_token();
            String rolesTmp = ConfigUtil.makeGETRequest(roleUrl);
            Gson gson = new Gson();
            // An empty response leaves the list empty, so the next call tries the server again.
            if (!rolesTmp.isEmpty()) {
                roles = gson.fromJson(rolesTmp, this.typeJsonClass);
            }
        }
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    /**
     * Rebuilds stored credentials from shared preferences. When either stored value is empty, or
     * decryption throws a security exception, an empty token object is returned.
     */
    public AuthTokenInfo decryptAccount() {
        AuthTokenInfo authTokenInfo = new AuthTokenInfo();
        SharedPreferences preferences = context.getSharedPreferences(ConfigUtil.PREFS_LOGIN, Context.MODE_PRIVATE);
        String encryptMsg = preferences.getString(ConfigUtil.PREFS_ENCRYPT_MSG, "");
        String secret = preferences.getString(ConfigUtil.PREFS_SECRET_MSG, "");
        try {
            if (encryptMsg.length() > 0 && secret.length() > 0) {
                String userData = AESCrypt.decrypt(secret, encryptMsg);
                // Splits on a literal pipe; the character class is needed because a bare pipe is
                // alternation in a regular expression.
                String[] items = userData.split("[|]");
                // Fields are read by position: username, password, client id, then secret.
                if (items.length > 0) {
                    authTokenInfo.setUsername(items[0]);
                    authTokenInfo.setPassword(items[1]);
                    authTokenInfo.setClientId(items[2]);
                    authTokenInfo.setSecret(items[3]);
                }
            }
        } catch (GeneralSecurityException e) {
            //handle error - could be due to incorrect password or tampered encryptedMsg
        }
        return authTokenInfo;
    }

    /**
     * Empties thirteen local tables; the datacap and payment request tables are not touched.
     */
    public void truncateDataLocal() {
        getServiceCategoryModel().truncateTable();
        getServiceModel().truncateTable();
        getOrderModel().truncateTable();
        getBillSequenceModel().truncateTable();
        getBillModel().truncateTable();
        getBillDetailModel().truncateTable();
        getTechBillModel().truncateTable();
        getTechDailyModel().truncateTable();
        getTechModel().truncateTable();
        getTimeLogModel().truncateTable();
        getCustomerBillModel().truncateTable();
        getPaymentModel().truncateTable();
        getPromotionModel().truncateTable();
        Log.d("LLDTEK-LocalDatabase", "LocalDatabase=>truncateDataLocal");
    }
    /**
     * Calls onUpgrade with old and new version both 1 on the same thirteen tables that
     * truncateDataLocal empties.
     */
    public void recreateDataLocal() {
        getServiceCategoryModel().onUpgrade(getServiceCategoryModel().getWritableDatabase(), 1, 1);
        getServiceModel().onUpgrade(getServiceModel().getWritableDatabase(), 1, 1);
        getOrderModel().onUpgrade(getOrderModel().getWritableDatabase(), 1, 1);
        getBillSequenceModel().onUpgrade(getBillSequenceModel().getWritableDatabase(), 1, 1);
        getBillModel().onUpgrade(getBillModel().getWritableDatabase(), 1, 1);
        getBillDetailModel().onUpgrade(getBillDetailModel().getWritableDatabase(), 1, 1);
        getTechBillModel().onUpgrade(getTechBillModel().getWritableDatabase(), 1, 1);
        getTechDailyModel().onUpgrade(getTechDailyModel().getWritableDatabase(), 1, 1);
        getTechModel().onUpgrade(getTechModel().getWritableDatabase(), 1, 1);
        getTimeLogModel().onUpgrade(getTimeLogModel().getWritableDatabase(), 1, 1);
        getCustomerBillModel().onUpgrade(getCustomerBillModel().getWritableDatabase(), 1, 1);
        getPaymentModel().onUpgrade(getPaymentModel().getWritableDatabase(), 1, 1);
        getPromotionModel().onUpgrade(getPromotionModel().getWritableDatabase(), 1, 1);
        Log.d("LLDTEK", "LocalDatabase=>recreateDataLocal");
    }
    /**
     * Delegates to the network checker built in initConstructor; any exception is printed and
     * swallowed, so callers cannot tell whether the push worked.
     */
    public void pushDataLocalToServer() {
        try {
            networkStateChecker.pushLocalData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refresh used when the network comes back. Unlike getDataFromServer it does not reload
     * metadata or empty the order table, and it also loads combo services; it then follows the
     * same steps for orders, appointments, turns, queues and turn totals, and finally reloads
     * payment requests from the server.
     */
    public void loadExpandDataByNetWorkOn() {
        this.getGeneralSettingModel().loadData(this.getStation().getPosId());
        this.getComboServiceModel().loadData(this.getStation().getPosId());
        List<Tech> listTechData = this.techModel.getActivatedTechsAndStaffs();
        // The turn tracker and time log steps are skipped when the tech query returns null.
        if(listTechData!=null){
            loadTechTurnTrackerOptimize(listTechData);
            loadTimeLogsForTechOptimize(listTechData);
        }
        // Orders are upserted by id into the existing table, so rows not in this fetch stay in
        // place.
        List<Order> orders = this.orderModel.getMetaOrdersForPosFromdateToDate(this.station.getPosId());
        orderModel.setLstTemporyStoringLocal(orders);

        for (Order order : orders) {
            Order orderTmp = orderModel.findOrderByIdInLocal(order.getId());
            order.setSync(true);
            if (orderTmp != null && orderTmp.getId() != null) {
                orderModel.updateOrderToLocal(order);
            } else {
                orderModel.saveNewOrderToLocal(order);
            }
        }
        //==== update queued techs and appointments history and turn history for tech
        List<Order> orderAppointments = orderModel.findOrderByStatusInLocal(OrderStatus.APPT, DateUtil.getStartDate(new Date()));
        List<Order> orderTurnHistories = orderModel.findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));
        Tech uTech;
        if (orderAppointments != null) {
            for (Order order : orderAppointments) {
                if (order.getTech() != null) {
                    uTech = techModel.findTechByIdInCache(order.getTech().getId());
                    if (uTech != null) {
                        uTech.addAppointments(order);
                        uTech.setSync(false);
                    }
                }
            }
        }
        if (orderTurnHistories != null) {
            for (Order order : orderTurnHistories) {
                for (Tech selectingTech : order.getSelectingTechs()) {
                    uTech = techModel.findTechByIdInCache(selectingTech.getId());
                    if (uTech != null) {
                        uTech.addTurnTracker(order.getCustomer());
                        uTech.setSync(false);
                    }
                }
            }
        }
        // Same rule as in getDataFromServer: the report covers today only and is requested only
        // with techs present and manual monitoring on.
        List<TechBillReport> techBillReports =null;
        if (listTechData.size() > 0) {
            if(this.getGeneralSettingModel().getGeneralSetting().getManualMonitor()){
                String fromDateS = DateUtil.formatDate(new Date(),"MM/dd/yyyy");
                techBillReports = this.getReportModel().getTechBillReportAllTech(this.getStation().getPosId(),fromDateS,fromDateS);
            }
        }
        for (Tech tech : listTechData) {
            //========== Updating queued techs to local
            for (PaymentRequest rq : getPaymentRequestModel().getPaymentRequests()) {
                for (PaymentGroup group : rq.getPaymentGroups()) {
                    for (PaymentElement element : group.getPaymentElements()) {
                        if (!((rq.getStatus() == PaymentRequestStatus.CANCELLED)
                                || (rq.getStatus() == PaymentRequestStatus.ERROR)
                                || (rq.getStatus() == PaymentRequestStatus.COMPLETED))) {
                            if (element.getTech().getId().equals(tech.getId())) {
                                if (this.getGeneralSettingModel().getGeneralSetting().getQueueIndicator()) {
                                    tech.getQueued().add(group.getCustomer());
                                }
                            }
                        }
                    }
                }
            }

            if (tech.getTurnTrackers().isEmpty()) {
                tech.setBusy(false);
            } else {
                tech.setBusy(true);
            }

            if(this.getGeneralSettingModel().getGeneralSetting().getManualMonitor()){
                if(techBillReports!=null){
                    for (TechBillReport techBillReport : techBillReports) {
                        if(techBillReport.getTechId().longValue() == tech.getId().longValue()){
                            tech.setTechBillDetails(techBillReport.getTechBillDetails());
                            break;
                        }
                    }
                }

                for (TurnHistory turnHistory : tech.getTurnHistoryList()) {
                    TechBillDetail techBillDetail = new TechBillDetail();
                    techBillDetail.setTransDate(turnHistory.getDate());
                    techBillDetail.setNoOfTurn(turnHistory.getTurn());
                    techBillDetail.setNickName(tech.getNickName());
                    tech.getTechBillDetails().add(techBillDetail);
                }

                double noOfTurn = 0;
                for (TechBillDetail techBillDetail : tech.getTechBillDetails()) {
                    noOfTurn += techBillDetail.getNoOfTurn();
                }
                tech.setTurn(noOfTurn);
            }
            if (!tech.getSync()) {
                updateTechTurnTracker(tech);
            }
        }
        // Runs after the queue pass, so the queues above were built from the payment requests held
        // before this reload.
        getPaymentRequestModel().setPaymentRequests(
                getPaymentRequestModel().getPaymentRequests(this.getStation().getPosId().longValue()));
    }

    /**
     * Fetches appointments for the current station and upserts each by id, marking it synced; does
     * nothing when the station or its POS id is missing.
     */
    public void saveAppointToLocal() {
        if (getStation() != null && getStation().getPosId() != null) {
            List<Order> orders = orderModel.getAppointmentForPos(this.station.getPosId());
            for (Order order : orders) {
                Order orderTmp = orderModel.findOrderByIdInLocal(order.getId());
                order.setSync(true);
                if (orderTmp != null && orderTmp.getId() != null) {
                    orderModel.updateOrderToLocal(order);
                } else {
                    orderModel.saveNewOrderToLocal(order);
                }
            }
        }
    }

    public Station getStation() {
        return station;
    }

    /**
     * Besides storing the station, copies a non-empty master passcode into the global config; a
     * null station or empty passcode leaves the previous global value in place.
     */
    public void setStation(Station station) {
        this.station = station;
        if(station!=null && !TextUtils.isEmpty(station.masterPasscode)){
            ConfigUtil.MASTER_PASS = station.masterPasscode;
        }
    }

    public List<Station> getTerminalsSwitch() {
        return terminalsSwitch;
    }

    public void setTerminalsSwitch(List<Station> terminalsSwitch) {
        this.terminalsSwitch = terminalsSwitch;
    }

    public PaymentRequestModel getPaymentRequestModel() {
        return paymentRequestModel;
    }

    public void setPaymentRequestModel(PaymentRequestModel paymentRequestModel) {
        this.paymentRequestModel = paymentRequestModel;
    }

    public NetworkStateChecker getNetworkStateChecker() {
        return networkStateChecker;
    }

    public void setNetworkStateChecker(NetworkStateChecker networkStateChecker) {
        this.networkStateChecker = networkStateChecker;
    }

    public List<Station> getStationList() {
        return stationList;
    }

    public void setStationList(List<Station> stationList) {
        this.stationList = stationList;
    }

    public SMSBalanceDTO getSmsBalanceDTO() {
        return smsBalanceDTO;
    }

    public void setSmsBalanceDTO(SMSBalanceDTO smsBalanceDTO) {
        this.smsBalanceDTO = smsBalanceDTO;
    }

    public List<DataCapSettlementDTO> getLocalDataCapSettlementDTOList() {
        return localDataCapSettlementDTOList;
    }

    public void setLocalDataCapSettlementDTOList(List<DataCapSettlementDTO> localDataCapSettlementDTOList) {
        this.localDataCapSettlementDTOList = localDataCapSettlementDTOList;
    }
    public TimeLogModel getTimeLogModel() {
        return timeLogModel;
    }

    private void setTimeLogModel(TimeLogModel timeLogModel) {
        this.timeLogModel = timeLogModel;
    }

    /**
     * Logs device and heap memory figures under the given tag; any exception is printed and
     * ignored.
     */
    public void logMemoryInfo(Context context, String tag) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass = am.getMemoryClass();
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            Log.i(tag, "\n------------ RAM -------------");
            Log.i(tag, "mem class: " + memoryClass);
            Log.i(tag, "mem avail: " + mi.availMem);
            Log.i(tag, "low mem:   " + mi.lowMemory);
            Log.i(tag, "threshold: " + mi.threshold);

            Runtime info = Runtime.getRuntime();
            // Heap figures are converted to whole megabytes by integer division. Example:
            // 50,000,000 bytes divided by 1,048,576 logs as 47.
            Log.i(tag, "Used Memory:  " + ((info.totalMemory() - info.freeMemory()) / (1024 * 1024)));
            Log.i(tag, "Free Memory:  " + (info.freeMemory() / (1024 * 1024)));
            Log.i(tag, "Total Memory: " + (info.totalMemory() / (1024 * 1024)));
            Log.i(tag, "Max Memory:   " + ((info.maxMemory() / (1024 * 1024))));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a tablet label from the station suffix, padded to two characters. Example: suffix 3
     * gives S03 and suffix 12 gives S12; an empty suffix returns an empty string.
     */
    public String getTabletID() {
        if(!TextUtils.isEmpty(this.getStation().getSuffixIndex())){
            return "S" + (this.getStation().getSuffixIndex().length() > 1 ? this.getStation().getSuffixIndex() : "0" + this.getStation().getSuffixIndex());
        }
        return "";
    }

    /**
     * Null-safe check that is true only when the general setting model, its appointment setting
     * and the 24-hour flag all exist and the flag is true.
     */
    public boolean isCheck24HFormatForAppt() {
        return getGeneralSettingModel() != null
                && getGeneralSettingModel().getAppointmentSetting() != null
                && getGeneralSettingModel().getAppointmentSetting().getFormat24H() != null
                && getGeneralSettingModel().getAppointmentSetting().getFormat24H() ? true : false;
    }

    public HashMap<Long, Order> getMapOrder() {
        return mapOrder;
    }

    /**
     * Returns this so the call can be chained.
     */
    public LocalDatabase setMapOrder(HashMap<Long, Order> mapOrder) {
        this.mapOrder = mapOrder;
        return this;
    }

    public MembershipPackageModel getMembershipPackageModel() {
        return membershipPackageModel;
    }

    private void setMembershipPackageModel(MembershipPackageModel membershipPackageModel) {
        this.membershipPackageModel = membershipPackageModel;
    }

    /**
     * True when any one of three checks holds: the station's transaction device id equals the
     * literal ignoring case, the station type is PAXE800, or the app type equals that enum's name
     * ignoring case. The station must be set.
     */
    public boolean isS300(){
        return (getStation().getTranDeviceId()!=null && getStation().getTranDeviceId().equalsIgnoreCase("S300"))
        || (getStation().getType()!=null && getStation().getType() == StationType.PAXE800)
                || (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()));
    }
}
