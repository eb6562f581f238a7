/*
 * Keeps one STOMP-over-WebSocket session to the back end for the current POS station and reacts to
 * the messages it pushes. Subscriptions on per-station topics turn each message into a background
 * AsyncTask, which writes the change into LocalDatabase and then, on the main thread, refreshes
 * whatever fragment sits in R.id.fragment_container. Down-sync master messages also drive the card
 * terminal through the PAX report, batch and payment helpers, and the results go back through the
 * datacap model. connectStomp opens the session and, when it closes, a delayed job reconnects or
 * resubscribes. CheckNetworkStatusJob polls the server and keeps the shared
 * ConfigUtil.NETWORK_STATUS_ONLINE flag current, and cancelTimers stops the ping and daily
 * clean-up timers together. setFragmentActivity must be called before any task finishes, because
 * the post-execute steps reach the screen through that activity.
 */
package com.telrolio.app.broadcast;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.DownSyncType;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.enumuration.PaymentRequestStatus;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.FragmentBankcardSettlement;
import com.telrolio.app.fragment.FragmentColor;
import com.telrolio.app.fragment.FragmentColorCategory;
import com.telrolio.app.fragment.FragmentDrink;
import com.telrolio.app.fragment.FragmentDrinkCategory;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.fragment.FragmentGuestList;
import com.telrolio.app.fragment.FragmentMainScreen;
import com.telrolio.app.fragment.FragmentService;
import com.telrolio.app.fragment.FragmentServiceCategory;
import com.telrolio.app.fragment.FragmentTech;
import com.telrolio.app.fragment.setting.SettingCustDisplay;
import com.telrolio.app.model.AnnouncementSetting;
import com.telrolio.app.model.AppointmentSetting;
import com.telrolio.app.model.AutoDiscountSetting;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.Color;
import com.telrolio.app.model.ColorCategory;
import com.telrolio.app.model.ComboService;
import com.telrolio.app.model.CommissionSetting;
import com.telrolio.app.model.CustDisplaySetting;
import com.telrolio.app.model.DataCapSettlementDTO;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.DayEndProcessSetting;
import com.telrolio.app.model.DownSyncPayload;
import com.telrolio.app.model.Drink;
import com.telrolio.app.model.DrinkCategory;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCardSetting;
import com.telrolio.app.model.MemberSetting;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.PromotionSetting;
import com.telrolio.app.model.PromotionSpecial;
import com.telrolio.app.model.RegisterSettingDto;
import com.telrolio.app.model.SMSBalanceDTO;
import com.telrolio.app.model.SMSStatusSetting;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Station;
import com.telrolio.app.model.SurveySettingDto;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.model.TechDaily;
import com.telrolio.app.model.TechSetting;
import com.telrolio.app.model.TimeLog;
import com.telrolio.app.model.TurnHistory;
import com.telrolio.app.model.WeekEndProcessSetting;
import com.telrolio.app.paxposlink.PAXProcessBatch;
import com.telrolio.app.paxposlink.PAXProcessPayment;
import com.telrolio.app.paxposlink.PAXProcessReport;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.HTTPMethod;
import com.telrolio.app.util.LocalDatabase;
import com.pax.poslink.CommSetting;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import io.reactivex.disposables.Disposable;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;

/**
 * One instance serves one signed-in station. It holds the current StompClient, one Disposable per
 * topic, two java.util.Timer objects and the lazily built terminal processors. Inner tasks reach
 * it through WeakReference, so a task whose client has been collected returns early and does
 * nothing. Message handlers run on the main thread, and the heavy work moves to
 * AsyncTask.THREAD_POOL_EXECUTOR so that one slow terminal call does not hold up the next message.
 */
public class WebSocketClient {
    private static final String TAG = "WebSocketClient";
    /**
     * Used only to get the support FragmentManager and look up the fragment in
     * R.id.fragment_container. It has to be set before any subscribed message finishes processing,
     * because every onPostExecute and both settlement updaters call getSupportFragmentManager on
     * it directly.
     */
    private FragmentActivity fragmentActivity;
    /**
     * Replaced on each connectStomp call. The subscribe methods, the ping timer and ReSubcribeJob
     * all use whichever instance is current at the time they run, so none of them may run before
     * connectStomp.
     */
    private StompClient mStompClient;
    /**
     * Each topic keeps its own handle. A subscribe method disposes the old handle before it stores
     * a new one, and disconnectStomp disposes all five. This keeps a topic from having two live
     * subscribers that would handle every message twice.
     */
    private Disposable subTechDaily;
    private Disposable subOrder;
    private Disposable subDataInput;
    private Disposable subDownSyncSetting;
    private Disposable subDownSyncMaster;
    /**
     * Set by repeatEchoMessage and cleanUpNextDay, and stopped and nulled by cancelTimers. A
     * cancelled java.util.Timer cannot take new tasks, so each schedule call builds a fresh Timer.
     */
    private Timer repeatMsgTimer;
    private Timer cleanUpTimer;
    private LocalDatabase mDatabase;
    private Context mContext;
    /**
     * Parses incoming payloads and serialises the ping body. The pattern expects millisecond
     * precision and a numeric zone offset, for example 14:05:09.250+0700 after the date and the T.
     * The settings written to SharedPreferences further down use a plain new Gson() with default
     * date handling instead.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    /**
     * Holds the check that is currently pending, so that checkNetwork and disconnectStomp can
     * cancel it. A cancelled AsyncTask skips onPostExecute, which stops its self-rescheduling
     * chain.
     */
    private CheckNetworkStatusJob checkNetworkStatusJob = null;
    /**
     * Maps a transaction UUID to true once DataCapTask or RetrieveTask has started work on it. A
     * second message with the same UUID is dropped before the terminal is touched. The shown code
     * only adds entries here.
     */
    private ConcurrentHashMap<String, Boolean> datacapTransMap = new ConcurrentHashMap<>();
    /**
     * Built on first use by the remote void, refund, auto-void or adjust branches, then reused for
     * every later terminal payment call on this client.
     */
    private PAXProcessPayment paxProcessPayment = null;
    /**
     * Assigned only in the AUTOVOID branch, together with a newly built paxProcessPayment, and
     * read by RetrieveTask.
     */
    private PAXProcessReport paxProcessReport = null;

    /**
     * Only stores the context and takes the LocalDatabase singleton. No connection is opened until
     * connectStomp is called.
     */
    public WebSocketClient(Context mContext) {
        this.mContext = mContext;
        this.mDatabase = LocalDatabase.getInstance();
    }

    /**
     * Must be called before any subscribed message completes, since every UI refresh step goes
     * through this activity's fragment manager.
     */
    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    /**
     * Tears down in a fixed order: timers first so no ping goes out on a closing socket, then the
     * network check, then each topic subscription, and the STOMP disconnect last. Each null check
     * lets this run safely before connectStomp has ever set anything up.
     */
    public void disconnectStomp() {
        cancelTimers();
        // A closed session's network check ends with it, so that it does not run on into the next sign-in.
        if (checkNetworkStatusJob != null) {
            checkNetworkStatusJob.cancel(true);
        }
        if (subTechDaily != null) {
            subTechDaily.dispose();
        }
        if (subOrder != null) {
            subOrder.dispose();
        }
        if (subDataInput != null) {
            subDataInput.dispose();
        }
        if (subDownSyncSetting != null) {
            subDownSyncSetting.dispose();
        }
        if (subDownSyncMaster != null) {
            subDownSyncMaster.dispose();
        }
        if (mStompClient != null) {
            mStompClient.disconnect();
        }
    }

    /**
     * Opens a fresh StompClient for the current access token and watches its lifecycle. Topic
     * subscription happens on OPENED through LocalDatabase rather than here, so calling this alone
     * does not subscribe to anything.
     */
    public void connectStomp() {
        Log.d(TAG, "RECONNECT WEB SOCKET CLIENT ");
        String auth_Uri = (ConfigUtil.REST_SERVICE_URI.startsWith("https") ? "wss://" : "ws://") + ConfigUtil.WS_END_POINT + "?access_token=" + mDatabase.getAuthTokenInfo().getAccess_token();
        mStompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, auth_Uri);
        // Heartbeats of 60000 ms are set in both directions, so a dead peer is noticed within
        // about a minute and shows up as a CLOSED event.
        mStompClient.withClientHeartbeat(60000);
        mStompClient.withServerHeartbeat(60000);
        mStompClient.connect();
        // Lifecycle events are observed on the main thread, because the OPENED and CLOSED handlers
        // show toasts.
        mStompClient.lifecycle().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(lifecycleEvent -> {
                    switch (lifecycleEvent.getType()) {
                        case OPENED:
                            // Topics are subscribed only once the socket is open, and the online
                            // flag is set here as well as by CheckNetworkStatusJob.
                            mDatabase.subscribeTopics();
                            Log.d(TAG, "Stomp connection opened");
                            toast("Stomp connection opened");
                            ConfigUtil.NETWORK_STATUS_ONLINE = true;
                            break;
                        // Errors are only logged. Recovery depends on the CLOSED event that
                        // follows.
                        case ERROR:
                            Log.e(TAG, "Error", lifecycleEvent.getException());
                            break;
                        case CLOSED:
                            toast("Stomp connection closed");
                            Log.d(TAG, "Stomp connection closed");
                            // Reconnection is not done inline. ReSubcribeJob waits 10 s on a pool
                            // thread and then either rebuilds the connection or resubscribes,
                            // depending on the online flag and the client state.
                            ReSubcribeJob reSubcribeJob = new ReSubcribeJob(this);
                            reSubcribeJob.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                    }
                });
    }

    /**
     * Restarts the polling chain. Any pending check is cancelled first, and because cancel(true)
     * interrupts a worker stuck in its 30 s sleep, only the new job reaches onPostExecute and
     * schedules the next check.
     */
    public void checkNetwork() {
        if (checkNetworkStatusJob != null) {
            checkNetworkStatusJob.cancel(true);
        }
        checkNetworkStatusJob = new CheckNetworkStatusJob(this);
        checkNetworkStatusJob.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Order changes for this station arrive on /topic/orders/<posId>. Parsing happens on the main
     * thread, and the database write and tech turn updates run in SubscribeOrderTask.
     */
    public void subscribeOrder() {
        if (subOrder != null) {
            subOrder.dispose();
        }
        subOrder = mStompClient.topic("/topic/orders/" + mDatabase.getStation().getPosId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    // Messages with an empty body are ignored rather than parsed into a null
                    // Order.
                    if (!TextUtils.isEmpty(topicMessage.getPayload())) {
                        Order order = gson.fromJson(topicMessage.getPayload(), Order.class);
                        // The order is flagged as synced because it came from the server.
                        order.setSync(true);

                        SubscribeOrderTask subscribeOrderTask = new SubscribeOrderTask(this);
                        subscribeOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, order);
                    }
                });
    }

    /**
     * The tech's daily state for this station arrives on /topic/tech-daily/<posId>. The parsed
     * TechDaily goes to SubscribeTechDailyTask, which updates both the daily record and the cached
     * Tech.
     */
    public void subscribeTechDaily() {
        if (subTechDaily != null) {
            subTechDaily.dispose();
        }
        subTechDaily = mStompClient.topic("/topic/tech-daily/" + mDatabase.getStation().getPosId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    TechDaily techDaily = gson.fromJson(topicMessage.getPayload(), TechDaily.class);
                    SubscribeTechDailyTask subscribeTechDailyTask = new SubscribeTechDailyTask(this);
                    subscribeTechDailyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, techDaily);
                });
    }

    /**
     * Master data such as techs, time logs, stations, categories, services and print jobs arrives
     * here as a raw JSON string. Its type is decoded in SubscribeDownSyncDataInputTask, off the
     * main thread.
     */
    public void subscribeDataInput() {
        if (subDataInput != null) {
            subDataInput.dispose();
        }
        subDataInput = mStompClient.topic("/topic/downsync-datainput/" + mDatabase.getStation().getPosId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    if (!TextUtils.isEmpty(topicMessage.getPayload())) {
                        SubscribeDownSyncDataInputTask subscribeRealTimeTask = new SubscribeDownSyncDataInputTask(this);
                        subscribeRealTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, topicMessage.getPayload());
                    }
                });
    }

    /**
     * Terminal and payment-request commands for this station. The payload is a DownSyncPayload
     * whose type name selects a branch. Most terminal branches return early unless the station has
     * a non-blank comm type, a terminal id, and either USB or TCP with a pin pad IP address. The
     * check and the parsing run on the main thread, and terminal I/O is handed to AsyncTasks.
     */
    public void subscribeDownSyncMaster() {
        if (subDownSyncMaster != null) {
            subDownSyncMaster.dispose();
        }
        subDownSyncMaster = mStompClient.topic("/topic/downsync-master/" + mDatabase.getStation().getPosId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    if (!TextUtils.isEmpty(topicMessage.getPayload())) {
                        DownSyncPayload downSyncPayload = gson.fromJson(topicMessage.getPayload(), DownSyncPayload.class);
                        // PAYMENTREQUEST carries a JSON object. Only its bilNumberOnTablet and
                        // status fields are read, and they are passed as the two string parameters
                        // of GetPaymentRequest.
                        if (downSyncPayload.getType().equals(DownSyncType.PAYMENTREQUEST.name())) {
                            if (!TextUtils.isEmpty(downSyncPayload.getPayload())) {
                                String payload = downSyncPayload.getPayload();
                                // Line feeds are stripped before parsing. For example a body whose
                                // lines are {, "status":"PENDING" and } becomes one line with the
                                // same JSON content.
                                payload = payload.replaceAll("\n", "").trim();

                                JSONObject jsonObject = new JSONObject(payload);
                                String billNumber = jsonObject.getString("bilNumberOnTablet");
                                String status = jsonObject.getString("status");
                                GetPaymentRequest getPaymentRequest = new GetPaymentRequest(this);
                                getPaymentRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, billNumber, status);
                            }
                        } else if (downSyncPayload.getType().equals(DownSyncType.DELETEALLPAYMENTREQUESTS.name())) {
                            // DELETEALLPAYMENTREQUESTS carries a bare pos id. The payload "42"
                            // followed by a line feed becomes "42", then 42L, and the whole queue
                            // is cleared only when that equals this station's pos id.
                            String payload = downSyncPayload.getPayload();
                            if (!TextUtils.isEmpty(payload)) {
                                payload = payload.replaceAll("\n", "").trim();
                                if (Objects.equals(Long.valueOf(payload), mDatabase.getStation().getPosId())) {
                                    SubscribeDeletePaymentRequest getPaymentRequest = new SubscribeDeletePaymentRequest(this);
                                    getPaymentRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        } else if (downSyncPayload.getType().equals(DownSyncType.BATCHSUMMARYREQUEST.name())) {
                            // A station with no comm type has no terminal to talk to, so this
                            // branch ends here.
                            if (mDatabase.getStation().getCommType() == null || mDatabase.getStation().getCommType().trim().length() <= 0) {
                                return;
                            }

                            if (mDatabase.getStation().getTerminalId() == null || mDatabase.getStation().getTerminalId().length() <= 0) {
                                return;
                            }


                            // In Java && binds tighter than ||, so this reads: USB, or TCP with a
                            // non-empty pin pad IP address. A TCP station with no IP is skipped,
                            // while USB needs no address.
                            if (mDatabase.getStation().getCommType().equals("USB")
                                    || mDatabase.getStation().getCommType().equals("TCP") && (mDatabase.getStation().getPinPadIpAddress() != null && mDatabase.getStation().getPinPadIpAddress().length() > 0)) {
                                // For a summary request the payload is the numeric request id,
                                // which is stamped on the result so the server can match the
                                // reply.
                                long id = Long.valueOf(downSyncPayload.getPayload().trim());

                                List<DataCapSettlementDTO> settlementDTOS = mDatabase.getLocalDataCapSettlementDTOList();
                                boolean needUpdate = true;
                                // The terminal is not queried again if a local settlement entry
                                // already exists for this terminal id with the same request id.
                                for (DataCapSettlementDTO dto : settlementDTOS) {
                                    if (dto.getTerminalId().equals(mDatabase.getStation().getTerminalId())
                                            && dto.getId() == id) {
                                        needUpdate = false;
                                        break;
                                    }
                                }
                                if (needUpdate) {
                                    GetBankSummary getBankSummary = new GetBankSummary(this);
                                    getBankSummary.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
                                }
                            }
                        } else if (downSyncPayload.getType().equals(DownSyncType.BATCHSUMMARYRESPONSE.name())) {
                            // BATCHSUMMARYRESPONSE is another station's summary broadcast back. It
                            // is applied only if a known station has the same non-empty serial
                            // number and the DTO has a suffix index and a terminal id.
                            DataCapSettlementDTO dto = gson.fromJson(downSyncPayload.getPayload(), DataCapSettlementDTO.class);
                            List<Station> stations = mDatabase.getStationList();
                            for (Station station : stations) {
                                if (dto.getSerialNumber() != null && station.getSerialNumber().equals(dto.getSerialNumber())
                                        && dto.getSerialNumber().length() > 0) {
                                    if (dto.getSuffixIndex() != null && dto.getSuffixIndex().length() > 0) {
                                        if (dto.getTerminalId() == null || dto.getTerminalId().length() <= 0) {
                                            continue;
                                        }
                                        // A station is skipped only when it has no comm type and
                                        // its type is neither A920 nor PAXE800, since those two
                                        // types still count as terminal-capable.
                                        if (station.getCommType() == null && station.getType() != StationType.A920
                                                && station.getType() != StationType.PAXE800) {
                                            continue;
                                        }

                                        // The first station that qualifies applies the summary and
                                        // ends the handler, so a duplicate serial number in the
                                        // list cannot apply it twice.
                                        updateDataCapSummary(dto);
                                        return;
                                    }
                                }
                            }

                        } else if (downSyncPayload.getType().equals(DownSyncType.BATCHSETTLEMENTREQUEST.name())) {
                            if (mDatabase.getStation().getCommType() == null || mDatabase.getStation().getCommType().trim().length() <= 0) {
                                return;
                            }

                            if (mDatabase.getStation().getTerminalId() == null || mDatabase.getStation().getTerminalId().length() <= 0) {
                                return;
                            }

                            if (mDatabase.getStation().getCommType().equals("USB")
                                    || mDatabase.getStation().getCommType().equals("TCP") && (mDatabase.getStation().getPinPadIpAddress() != null && mDatabase.getStation().getPinPadIpAddress().length() > 0)) {
                                // The settlement request body is a JSON object whose time value
                                // serves as the request's unique id and whose auto flag marks a
                                // scheduled settlement.
                                JSONObject jsonObject = new JSONObject(downSyncPayload.getPayload().trim());
                                long uniqueId = jsonObject.getLong("time");
                                boolean isAuto = jsonObject.getBoolean("auto");
                                Log.d(TAG, "settlement uniqueID=" + uniqueId);
                                Log.d(TAG, "settlement auto=" + isAuto);

                                List<DataCapSettlementDTO> settlementDTOS = mDatabase.getLocalDataCapSettlementDTOList();
                                boolean needUpdate = true;
                                // Settlement is skipped only when a local entry for this terminal
                                // and id already has a non-blank result code. An entry that only
                                // holds a summary, with no result code yet, still gets settled.
                                for (DataCapSettlementDTO dto : settlementDTOS) {
                                    if (dto.getTerminalId().equals(mDatabase.getStation().getTerminalId())
                                            && dto.getId() == uniqueId && dto.getResultCode() != null && dto.getResultCode().trim().length() > 0) {
                                        needUpdate = false;
                                        break;
                                    }
                                }
                                if (needUpdate) {
                                    SettlementBankcard settlementBankcard = new SettlementBankcard(this);
                                    settlementBankcard.setAuto(isAuto);
                                    settlementBankcard.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uniqueId);
                                }
                            }
                        } else if (downSyncPayload.getType().equals(DownSyncType.INVIDUALSETTLEMENTREQUEST.name())) {
                            if (mDatabase.getStation().getCommType() == null || mDatabase.getStation().getCommType().trim().length() <= 0) {
                                return;
                            }

                            if (mDatabase.getStation().getTerminalId() == null || mDatabase.getStation().getTerminalId().length() <= 0) {
                                return;
                            }

                            if (mDatabase.getStation().getCommType().equals("USB")
                                    || mDatabase.getStation().getCommType().equals("TCP") && (mDatabase.getStation().getPinPadIpAddress() != null && mDatabase.getStation().getPinPadIpAddress().length() > 0)) {
                                JSONObject jsonObject = new JSONObject(downSyncPayload.getPayload().trim());
                                long uniqueId = jsonObject.getLong("time");
                                boolean isAuto = jsonObject.getBoolean("auto");
                                String terminalId = jsonObject.getString("terminalId");
                                Log.d(TAG, "settlement uniqueID=" + uniqueId);
                                Log.d(TAG, "settlement auto=" + isAuto);
                                Log.d(TAG, "settlement terminalId=" + terminalId);

                                // The target terminal id is trimmed and compared ignoring case, so
                                // only the matching station settles and the others ignore the
                                // broadcast.
                                if (terminalId.trim().equalsIgnoreCase(mDatabase.getStation().getTerminalId())) {
                                    SettlementBankcardInvidual settlementBankcard = new SettlementBankcardInvidual(this);
                                    settlementBankcard.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uniqueId);
                                }
                            }
                        } else if (downSyncPayload.getType().equals(DownSyncType.BATCHSETTLEMENTRESPONSE.name())) {

                            // Settlement results from any station are applied only when serial
                            // number, suffix index and terminal id are all non-empty.
                            DataCapSettlementDTO dto = gson.fromJson(downSyncPayload.getPayload(), DataCapSettlementDTO.class);

                            if (dto.getSerialNumber() != null && dto.getSerialNumber().length() > 0) {
                                if (dto.getSuffixIndex() != null && dto.getSuffixIndex().length() > 0) {
                                    if (dto.getTerminalId() != null && dto.getTerminalId().length() > 0) {
                                        updateDataCapSettlement(dto);
                                    }
                                }
                            }

                        } else if (downSyncPayload.getType().equals(DownSyncType.DAYEND.name())) {
                            // DAYEND reloads the turn tracker and redraws the tech list through
                            // the same task the midnight timer uses.
                            ReloadData reloadData = new ReloadData(this);
                            reloadData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (downSyncPayload.getType().equals(DownSyncType.REMOTEVOID.name())
                                || downSyncPayload.getType().equals(DownSyncType.REMOTEREFUND.name())) {
                            // The payment processor is built here with a 20000 ms terminal
                            // timeout, passed as a string, before the config checks below, so it
                            // may be built even when the branch then returns.
                            if (paxProcessPayment == null) {
                                CommSetting commSetting = SettingINI.getCommSetting(mContext);
                                commSetting.setTimeOut("20000");
                                paxProcessPayment = new PAXProcessPayment("",
                                        mContext, commSetting);
                            }
                            if (mDatabase.getStation().getCommType() == null || mDatabase.getStation().getCommType().trim().length() <= 0) {
                                return;
                            }

                            if (mDatabase.getStation().getTerminalId() == null || mDatabase.getStation().getTerminalId().length() <= 0) {
                                return;
                            }

                            if (mDatabase.getStation().getCommType().equals("USB")
                                    || mDatabase.getStation().getCommType().equals("TCP") && (mDatabase.getStation().getPinPadIpAddress() != null && mDatabase.getStation().getPinPadIpAddress().length() > 0)) {
                                // The payload is the transaction to void or refund. DataCapTask
                                // ignores it if its UUID was already handled and otherwise sends
                                // it to the terminal.
                                DataCapTransactionDTO dataCapTransactionDTO = gson.fromJson(downSyncPayload.getPayload(), DataCapTransactionDTO.class);
                                DataCapTask dataCapTask = new DataCapTask(this);
                                dataCapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataCapTransactionDTO);
                            }

                        } else if (downSyncPayload.getType().equals(DownSyncType.AUTOVOID.name())) {
                            if (paxProcessPayment == null) {
                                CommSetting commSetting = SettingINI.getCommSetting(mContext);
                                commSetting.setTimeOut("20000");
                                paxProcessPayment = new PAXProcessPayment("",
                                        mContext, commSetting);
                                paxProcessReport = new PAXProcessReport(mContext, commSetting);
                            }
                            // Unlike the branches above, a missing comm type just skips the work
                            // instead of returning from the handler, with the same result.
                            if (mDatabase.getStation().getCommType() != null
                                    && mDatabase.getStation().getCommType().trim().length() > 0) {


                                if (mDatabase.getStation().getTerminalId() == null || mDatabase.getStation().getTerminalId().length() <= 0) {
                                    return;
                                }

                                if (mDatabase.getStation().getCommType().equals("USB")
                                        || mDatabase.getStation().getCommType().equals("TCP") && (mDatabase.getStation().getPinPadIpAddress() != null && mDatabase.getStation().getPinPadIpAddress().length() > 0)) {
                                    DataCapTransactionDTO summary = gson.fromJson(downSyncPayload.getPayload(), DataCapTransactionDTO.class);
                                    // An auto-void is run only by the station whose trimmed
                                    // terminal id equals the one in the transaction, even though
                                    // every station on the topic receives it.
                                    if (summary.getTerminalID() != null
                                            && mDatabase.getStation().getTerminalId() != null
                                            && summary.getTerminalID().trim().equals(mDatabase.getStation().getTerminalId().trim())) {
                                        DataCapTask dataCapTask = new DataCapTask(this);
                                        dataCapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, summary);
                                    }
                                }
                            }
                        } else if (downSyncPayload.getType().equals(DownSyncType.REMOTEADJUST.name())) {
                            // This branch builds the processor with the comm settings as
                            // SettingINI returns them, without the 20000 ms timeout the other
                            // branches set.
                            if (paxProcessPayment == null) {
                                paxProcessPayment = new PAXProcessPayment("",
                                        mContext, SettingINI.getCommSetting(mContext));
                            }

                            if (mDatabase.getStation().getCommType() != null
                                    && mDatabase.getStation().getCommType().trim().length() > 0) {

                                if (mDatabase.getStation().getTerminalId() == null || mDatabase.getStation().getTerminalId().length() <= 0) {
                                    return;
                                }
                                if (mDatabase.getStation().getCommType().equals("USB")
                                        || mDatabase.getStation().getCommType().equals("TCP") && (mDatabase.getStation().getPinPadIpAddress() != null && mDatabase.getStation().getPinPadIpAddress().length() > 0)) {
                                    // A tip adjust arrives as a whole Bill. The bill becomes the
                                    // task's summary so its totals can be recomputed once the
                                    // terminal approves, and its DataCap transaction is the task's
                                    // input.
                                    Bill summary = gson.fromJson(downSyncPayload.getPayload(), Bill.class);
                                    DataCapTask dataCapTask = new DataCapTask(this);
                                    dataCapTask.setSummary(summary);
                                    dataCapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, summary.getDataCapTransaction());
                                }
                            }
                        }
                    }
                });
    }

    public void subscribeDownSyncSetting() {
        if (subDownSyncSetting != null) {
            subDownSyncSetting.dispose();
        }
        // Setting changes for this station arrive on /topic/downsync-setting/<posId>. The raw
        // string is parsed and applied in SubscribeDownSyncSettingTask.
        subDownSyncSetting = mStompClient.topic("/topic/downsync-setting/" + mDatabase.getStation().getPosId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    if (!TextUtils.isEmpty(topicMessage.getPayload())) {
                        SubscribeDownSyncSettingTask subscribeDownSyncSetting = new SubscribeDownSyncSettingTask(this);
                        subscribeDownSyncSetting.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, topicMessage.getPayload());
                    }
                });
    }

    /**
     * Writes a pushed order into local storage and, for today's orders, moves the customer between
     * the appointment and turn lists of the excluded-random techs. It then refreshes the guest
     * list and may print a customer label.
     */
    private static class SubscribeOrderTask extends AsyncTask<Order, Void, Order> {
        private WeakReference<WebSocketClient> reference;

        SubscribeOrderTask(WebSocketClient self) {
            this.reference = new WeakReference<>(self);
        }

        @Override
        protected Order doInBackground(Order... orders) {
            WebSocketClient self = this.reference.get();
            if (self == null)
                return null;

            Order order = orders[0];
            // An order is inserted when it has an id and no local copy with an id exists. Every
            // other case, including an incoming null id, goes to updateOrderToLocal.
            Order existingOrder = self.mDatabase.getOrderModel().findOrderByIdInLocal(order.getId());
            if (order.getId() != null && (existingOrder == null || existingOrder.getId() == null)) {
                self.mDatabase.getOrderModel().saveNewOrderToLocal(order);
            } else {
                self.mDatabase.getOrderModel().updateOrderToLocal(order);
            }

            // Only orders dated strictly between the start and end of today change the tech turn
            // state. An order for tomorrow is saved but leaves every tech's tracker as it is.
            if (order.getOrderDate().after(DateUtil.getStartDate(new Date())) && order.getOrderDate().before(DateUtil.getEndDate(new Date()))) {
                List<Tech> excludedRandom = self.mDatabase.getTechModel().getAllExcludedRandomTech();
                for (Tech tech : excludedRandom) {
                    // The order is removed from every tech before it is re-added, so an order that
                    // moves from one tech to another does not stay listed under the old one.
                    tech.removeAppointments(order);
                    // An appointment is re-added only to its assigned tech. Any other status
                    // clears the customer from the turn tracker and re-adds them only for a TURN
                    // order, under each tech in its selecting list.
                    if (order.getStatus() == OrderStatus.APPT) {
                        if (Objects.equals(tech.getId(), order.getTech().getId())) {
                            tech.addAppointments(order);
                        }
                    } else {
                        tech.removeTurnTracker(order.getCustomer());
                        for (Tech selectingTech : order.getSelectingTechs()) {
                            if (order.getStatus() == OrderStatus.TURN) {
                                if (Objects.equals(tech.getId(), selectingTech.getId())) {
                                    tech.addTurnTracker(order.getCustomer());
                                }
                            }
                        }
                        //update busy status if no Queue order
                        if (tech.getTurnTrackers().isEmpty()) {
                            tech.setBusy(false);
                            tech.setEstTimeAvailable(null);
                        } else {
                            tech.setBusy(true);
                        }
                    }
                    // Techs already flagged as synced are not written back through
                    // updateTechTurnTracker.
                    if (!tech.getSync()) {
                        self.mDatabase.updateTechTurnTracker(tech);
                    }
                }
            }

            // The in-memory order map is updated last and keyed by order id, replacing any earlier
            // copy of the same order.
            self.mDatabase.getMapOrder().put(order.getId(), order);
            return order;
        }

        @Override
        protected void onPostExecute(Order order) {
            // A null result means the client was gone, so there is no UI work.
            if (order == null) return;
            WebSocketClient self = this.reference.get();
            if (self == null)
                return;
            // If the guest list is shown it reloads. On the main screen only an open guest-list
            // dialog reloads.
            FragmentManager fragmentManager = self.fragmentActivity.getSupportFragmentManager();

            if (fragmentManager != null) {
                Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
                if (fragment instanceof FragmentGuestList) {
                    ((FragmentGuestList) fragment).reloadData();
                }
                if (fragment instanceof FragmentMainScreen) {
                    if (((FragmentMainScreen) fragment).fragmentGuestListDialog != null) {
                        ((FragmentMainScreen) fragment).fragmentGuestListDialog.loadDataBackground2();
                    }
                }
            }
            // For a walk-in order with a customer, and with auto-print enabled on the station, a
            // customer label is printed. The printer is initialised on demand, and printing
            // happens only if the connection check passes afterwards.
            if (order.getStatus() == OrderStatus.WI && order.getCustomer() != null) {
                Station station = self.mDatabase.getStation();
                if (station != null && station.isAutoPrintCustomerLabel()) {
                    if (!PrinterFactory.checkConnection()) {
                        PrinterFactory.initialize(self.mContext);
                    }
                    if (PrinterFactory.checkConnection()) {
                        PrinterUtils.printCustFirst(order);
                    }
                }
            }
        }
    }

    /**
     * Applies a pushed daily snapshot to both the TechDaily record and the cached Tech, then
     * redraws the tech list on whichever screen is showing.
     */
    private static class SubscribeTechDailyTask extends AsyncTask<TechDaily, Void, Tech> {

        private WeakReference<WebSocketClient> reference;

        SubscribeTechDailyTask(WebSocketClient self) {
            this.reference = new WeakReference<>(self);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Tech doInBackground(TechDaily... techDailies) {
            WebSocketClient self = this.reference.get();
            if (self == null)
                return null;
            TechDaily techDaily = techDailies[0];

            //update techDaily to local cache
            TechDaily tmp = self.mDatabase.getTechDailyModel().getLocalTechDaily(techDaily.getTechId(), techDaily.getDate());
            // When a local record exists for the same tech and date, the incoming record takes its
            // id, so saveLocal acts on that record rather than creating another one for the day.
            if (tmp != null) {
                techDaily.setId(tmp.getId());
            }
            techDaily.setSync(true);
            // Busy status is derived, not trusted: any turn tracker entry means busy, and none
            // means free with no estimated availability.
            if (techDaily.getTurnTrackers() == null || techDaily.getTurnTrackers().isEmpty()) {
                techDaily.setBusy(false);
                techDaily.setEstTimeAvailable(null);
            } else {
                techDaily.setBusy(true);
            }
            self.mDatabase.getTechDailyModel().saveLocal(techDaily);

            //update tech to local cache
            Tech tech = self.mDatabase.getTechModel().findTechByIdInCache(techDaily.getTechId());
            // Null lists from the server become empty lists, so the isEmpty checks below and
            // elsewhere do not meet null.
            tech.setAppointments(techDaily.getAppointments() == null ? new ArrayList<>() : techDaily.getAppointments());
            tech.setTurnTrackers(techDaily.getTurnTrackers() == null ? new ArrayList<>() : techDaily.getTurnTrackers());
            tech.setTurnHistoryList(techDaily.getTurnHistoryList() == null ? new ArrayList<>() : techDaily.getTurnHistoryList());
            tech.setTurn(techDaily.getTurn());
            tech.setQueued(techDaily.getQueued() == null ? new ArrayList<>() : techDaily.getQueued());
            tech.setAmountForLastTurn(techDaily.getAmountForLastTurn());
            tech.setAmountForCurrentTurn(techDaily.getAmountForCurrentTurn());
            tech.setTurnOrder(techDaily.getTurnOrder());
            tech.setTotalPerDay(techDaily.getTotal());
            tech.setTipPerDay(techDaily.getTip());

            // Busy is worked out again from the copied trackers so that the cached Tech agrees
            // with the saved daily record.
            if (tech.getTurnTrackers().isEmpty()) {
                tech.setBusy(false);
            } else {
                tech.setBusy(true);
            }
            // A null clock-in leaves the cached clock-in time unchanged instead of clearing it.
            if (techDaily.getClockin() != null) {
                tech.setClockin(techDaily.getClockin());
            }
            tech.setActive(techDaily.getActive());
            tech.setTotalAppt(techDaily.getTotalAppt());
            tech.setTotalTrans(techDaily.getTotalTrans());
            tech.setTotalServices(techDaily.getTotalServices());
            tech.setTotalGel(techDaily.getTotalGel());
            tech.setTotalMani(techDaily.getTotalMani());

            // A busy tech keeps the estimated free time and takes the daily record's date as start
            // time. A free tech loses the estimate and takes the server's available time.
            if (tech.getBusy()) {
                tech.setEstTimeAvailable(techDaily.getEstTimeAvailable());

                tech.setStartTime(techDaily.getDate());
            } else {
                tech.setEstTimeAvailable(null);

                tech.setTimeAvailable(techDaily.getTimeAvailable());
            }
            tech.setPrevTimeAvailable(techDaily.getPrevTimeAvailable());
            tech.setSync(true);

            // in manual monitor mode the turn count is rebuilt from today's bill report and turn history
            if (self.mDatabase.getGeneralSettingModel().getGeneralSetting().getManualMonitor()) {
                // One date string, formatted MM/dd/yyyy, serves as both the start and end of the
                // report range, so only today's bills are counted.
                String date = DateUtil.formatDate(new Date(), "MM/dd/yyyy");
                tech.setTechBillDetails(self.mDatabase.getReportModel()
                        .getTechBillReport(self.mDatabase.getStation().getPosId(), tech.getId(), date, date)
                        .getTechBillDetails());

                // Each turn history entry is appended as a synthetic bill detail that carries only
                // date, turn count and nickname.
                for (TurnHistory turnHistory : tech.getTurnHistoryList()) {
                    TechBillDetail techBillDetail = new TechBillDetail();
                    techBillDetail.setTransDate(turnHistory.getDate());
                    techBillDetail.setNoOfTurn(turnHistory.getTurn());
                    techBillDetail.setNickName(tech.getNickName());
                    tech.getTechBillDetails().add(techBillDetail);
                }
                // The turn count is the sum over bills and history. For example bills with 1 and
                // 0.5 turns plus a history entry of 1 give a turn count of 2.5.
                double turn = 0;
                for (TechBillDetail techBillDetail : tech.getTechBillDetails()) {
                    turn = turn + techBillDetail.getNoOfTurn();
                }
                tech.setTurn(turn);
            }


            // The cached tech is saved before it is returned for rendering.
            self.mDatabase.getTechModel().updateTechToLocal(tech);
            return tech;
        }

        @Override
        protected void onPostExecute(Tech tech) {
            if (tech == null)
                return;
            WebSocketClient self = this.reference.get();
            if (self == null)
                return;
            // The main screen redraws its techs, and the guest list redraws its tech list. Other
            // screens are left alone.
            FragmentManager fragmentManager = self.fragmentActivity.getSupportFragmentManager();
            if (fragmentManager != null) {
                Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
                if (fragment instanceof FragmentMainScreen) {
                    ((FragmentMainScreen) fragment).renderTechs();
                } else {
                    if (fragment instanceof FragmentGuestList) {
                        ((FragmentGuestList) fragment).renderTechList();
                    }
                }
            }
        }
    }

    /**
     * Queries the terminal's batch summary and reports it back through the datacap model under
     * this station's pos id. The result is stamped with this station's serial number, suffix index
     * and terminal id so that the BATCHSUMMARYRESPONSE handler can match it.
     */
    private static class GetBankSummary extends AsyncTask<Long, Void, DataCapSettlementDTO> {
        private WeakReference<WebSocketClient> reference;

        GetBankSummary(WebSocketClient self) {
            this.reference = new WeakReference<>(self);
        }

        @Override
        protected DataCapSettlementDTO doInBackground(Long... id) {
            long uniqueId = id[0];
            WebSocketClient self = this.reference.get();
            if (self == null)
                return null;
            // A 20000 ms terminal timeout is set for the report query.
            CommSetting commSetting = SettingINI.getCommSetting(self.mContext);
            commSetting.setTimeOut("20000");
            PAXProcessReport paxProcessReport = new PAXProcessReport(self.mContext, commSetting);
            DataCapSettlementDTO dataCapSettlementDTO = paxProcessReport.process();
            dataCapSettlementDTO.setSerialNumber(self.mDatabase.getStation().getSerialNumber());
            dataCapSettlementDTO.setSuffixIndex(self.mDatabase.getStation().getSuffixIndex());
            dataCapSettlementDTO.setTerminalId(self.mDatabase.getStation().getTerminalId());
            // The request id from the server message becomes the DTO id, which the local duplicate
            // check and contains() compare against.
            dataCapSettlementDTO.setId(uniqueId);
            self.mDatabase.getDatacapModel().notifyBatchSummary(dataCapSettlementDTO, self.mDatabase.getStation().getPosId());
            return dataCapSettlementDTO;
        }

        @Override
        protected void onPostExecute(DataCapSettlementDTO dataCapSettlement) {
            super.onPostExecute(dataCapSettlement);

        }
    }

    /**
     * Runs a batch settlement for one terminal with a 120000 ms timeout and notifies the server.
     * The id argument is passed in, but no id is stamped on the result.
     */
    private static class SettlementBankcardInvidual extends AsyncTask<Long, Void, DataCapSettlementDTO> {
        private WeakReference<WebSocketClient> reference;

        SettlementBankcardInvidual(WebSocketClient self) {
            this.reference = new WeakReference<>(self);
        }

        @Override
        protected DataCapSettlementDTO doInBackground(Long... id) {
            WebSocketClient self = this.reference.get();
            if (self == null)
                return null;

            CommSetting commSetting = SettingINI.getCommSetting(self.mContext);
            commSetting.setTimeOut("120000");
            PAXProcessBatch paxProcessBatch = new PAXProcessBatch(self.mContext, commSetting);
            // Settlement can take much longer than a report query, which is why this timeout is
            // six times the 20000 ms one.
            DataCapSettlementDTO dataCapSettlementDTO = paxProcessBatch.process();
            dataCapSettlementDTO.setSerialNumber(self.mDatabase.getStation().getSerialNumber());
            dataCapSettlementDTO.setSuffixIndex(self.mDatabase.getStation().getSuffixIndex());
            dataCapSettlementDTO.setTerminalId(self.mDatabase.getStation().getTerminalId());
            self.mDatabase.getDatacapModel().notifyInvidualSettlement(dataCapSettlementDTO, self.mDatabase.getStation().getPosId());
            return dataCapSettlementDTO;
        }

        @Override
        protected void onPostExecute(DataCapSettlementDTO dataCapSettlement) {
            super.onPostExecute(dataCapSettlement);
        }
    }

    /**
     * Runs a batch settlement requested for the whole site, stamps the request id and auto flag,
     * and notifies the server. An auto settlement that succeeds then schedules a device shutdown.
     */
    private static class SettlementBankcard extends AsyncTask<Long, Void, DataCapSettlementDTO> {
        private WeakReference<WebSocketClient> reference;
        boolean isAuto = false;

        SettlementBankcard(WebSocketClient self) {
            this.reference = new WeakReference<>(self);
        }

        void setAuto(boolean auto) {
            isAuto = auto;
        }

        @Override
        protected DataCapSettlementDTO doInBackground(Long... id) {
            WebSocketClient self = this.reference.get();
            if (self == null)
                return null;
            long uniqueId = id[0];
            CommSetting commSetting = SettingINI.getCommSetting(self.mContext);
            commSetting.setTimeOut("120000");
            PAXProcessBatch paxProcessBatch = new PAXProcessBatch(self.mContext, commSetting);
            DataCapSettlementDTO dataCapSettlementDTO = paxProcessBatch.process();
            // The auto flag travels with the result so the server can tell a scheduled settlement
            // from a manual one.
            dataCapSettlementDTO.setAuto(isAuto);
            dataCapSettlementDTO.setSerialNumber(self.mDatabase.getStation().getSerialNumber());
            dataCapSettlementDTO.setSuffixIndex(self.mDatabase.getStation().getSuffixIndex());
            dataCapSettlementDTO.setTerminalId(self.mDatabase.getStation().getTerminalId());
            dataCapSettlementDTO.setId(uniqueId);
            self.mDatabase.getDatacapModel().notifyBatchSettlement(dataCapSettlementDTO, self.mDatabase.getStation().getPosId());
            return dataCapSettlementDTO;
        }

        @Override
        protected void onPostExecute(DataCapSettlementDTO dataCapSettlement) {
            super.onPostExecute(dataCapSettlement);
            // A shutdown is scheduled only for an auto settlement whose result code is neither
            // Error nor TimeOut, ignoring case. Manual settlements and failed runs return here.
            if (!isAuto || dataCapSettlement == null || (dataCapSettlement.getResultCode().equalsIgnoreCase("Error") || dataCapSettlement.getResultCode().equalsIgnoreCase("TimeOut"))) {
                return;
            }
            WebSocketClient self = this.reference.get();
            if (self != null) {
                // The delay is 5 * 60 = 300 seconds, which shutdownByTime turns into 300000 ms.
                self.shutdownByTime(5 * 60);
            }
        }
    }

    /**
     * Sends a keep-alive to /downsync/ping/<posId>/<suffixIndex> after 10 s and then every 60 s on
     * the Timer's own thread. Pos id and suffix index are read once, when scheduling, so a later
     * station change does not affect a running timer.
     */
    public void repeatEchoMessage() {
        final Long posId = mDatabase.getStation().getPosId();
        final String suffixIndex = mDatabase.getStation().getSuffixIndex();
        repeatMsgTimer = new Timer();
        TimerTask repeatedTask = new TimerTask() {
            public void run() {
                Log.d(TAG, "repeatEchoMessage");
                // Pings are skipped while offline, but the timer keeps firing and pings start
                // again as soon as the flag is true.
                if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                    // The body is just the pos id as JSON, so pos id 42 is sent as 42.
                    String s = gson.toJson(posId);
                    // Calling subscribe starts the send. The outcome is not observed.
                    mStompClient.send("/downsync/ping/" + posId + "/" + suffixIndex, s).subscribe();
                }
            }
        };
        long delay = 1000 * 10;
        long interval = 1000 * 60;
        // At a fixed rate, runs delayed by a slow send are followed by catch-up runs, so the
        // average stays at one ping per minute.
        repeatMsgTimer.scheduleAtFixedRate(repeatedTask, delay, interval);
    }

    /**
     * Stops both timers and nulls the fields. A cancelled Timer cannot be reused, and a null field
     * lets the next schedule call create a new one.
     */
    private void cancelTimers() {
        if (repeatMsgTimer != null) {
            repeatMsgTimer.cancel();
            repeatMsgTimer.purge();
            repeatMsgTimer = null;
        }
        if (cleanUpTimer != null) {
            cleanUpTimer.cancel();
            cleanUpTimer.purge();
            cleanUpTimer = null;
        }
    }

    /**
     * Toasts must be shown from a thread with a Looper. The callers here run on the main thread:
     * lifecycle events and onPostExecute.
     */
    private void toast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies one pushed setting by type name. Each type is parsed into its own model and stored
     * in the general setting or promotion model, and some are also persisted to SharedPreferences
     * by the update helpers. Unknown types are ignored.
     */
    private static class SubscribeDownSyncSettingTask extends AsyncTask<String, Void, Boolean> {
        private WeakReference<WebSocketClient> reference;

        SubscribeDownSyncSettingTask(WebSocketClient self) {
            this.reference = new WeakReference<>(self);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... payload) {
            WebSocketClient self = this.reference.get();
            if (self == null)
                return false;
            // Parsing happens in the background, since some payloads are large setting objects.
            DownSyncPayload downSyncPayload = self.gson.fromJson(payload[0], DownSyncPayload.class);
            if (downSyncPayload.getType().equals(DownSyncType.AUTODISCOUNT.name())) {
                self.updateAutoDiscount(downSyncPayload);
            } else if (downSyncPayload.getType().equals(DownSyncType.PROMOTIONSPECIAL.name())) {
                self.updatePromotionSpecial(downSyncPayload);
            } else if (downSyncPayload.getType().equals(DownSyncType.GENERALSETTING.name())) {
                self.updateGeneralSetting(downSyncPayload);
            } else if (downSyncPayload.getType().equals(DownSyncType.MEMBERSHIPSETTING.name())) {
                MemberSetting memberSetting = self.gson.fromJson(downSyncPayload.getPayload(), MemberSetting.class);
                self.mDatabase.getGeneralSettingModel().setMemberSetting(memberSetting);
            } else if (downSyncPayload.getType().equals(DownSyncType.GIFTCARDSETTING.name())) {
                GiftCardSetting giftCardSetting = self.gson.fromJson(downSyncPayload.getPayload(), GiftCardSetting.class);
                self.mDatabase.getGeneralSettingModel().setGiftcardSetting(giftCardSetting);
            } else if (downSyncPayload.getType().equals(DownSyncType.APPOINTMENTSETTING.name())) {
                AppointmentSetting appointmentSetting = self.gson.fromJson(downSyncPayload.getPayload(), AppointmentSetting.class);
                self.mDatabase.getGeneralSettingModel().setAppointmentSetting(appointmentSetting);
            } else if (downSyncPayload.getType().equals(DownSyncType.ANNOUNCEMENTSETTING.name())) {
                AnnouncementSetting announcementSetting = self.gson.fromJson(downSyncPayload.getPayload(), AnnouncementSetting.class);
                self.mDatabase.getGeneralSettingModel().setAnnouncementSetting(announcementSetting);
            } else if (downSyncPayload.getType().equals(DownSyncType.SMSSTATUSSETTING.name())) {
                SMSStatusSetting smsStatusSetting = self.gson.fromJson(downSyncPayload.getPayload(), SMSStatusSetting.class);
                self.mDatabase.getGeneralSettingModel().setSmsStatusSetting(smsStatusSetting);
            } else if (downSyncPayload.getType().equals(DownSyncType.PROMOTIONSETTING.name())) {
                self.updatePromotionSetting(downSyncPayload);
            } else if (downSyncPayload.getType().equals(DownSyncType.CUSTOMERDISPLAYSETTING.name())) {
                self.updateCustomerDisplaySetting(downSyncPayload);
            } else if (downSyncPayload.getType().equals(DownSyncType.COMMISSIONSETTING.name())) {
                self.updateCommissionSetting(downSyncPayload);
            } else if (downSyncPayload.getType().equals(DownSyncType.DAYENDPROCESSSETTING.name())) {
                DayEndProcessSetting dayEndProcessSetting = self.gson.fromJson(downSyncPayload.getPayload(), DayEndProcessSetting.class);
                self.mDatabase.getGeneralSettingModel().setDayEndProcessSetting(dayEndProcessSetting);
            } else if (downSyncPayload.getType().equals(DownSyncType.WEEKENDPROCESSSETTING.name())) {
                WeekEndProcessSetting weekEndProcessSetting = self.gson.fromJson(downSyncPayload.getPayload(), WeekEndProcessSetting.class);
                self.mDatabase.getGeneralSettingModel().setWeekEndProcessSetting(weekEndProcessSetting);
            } else if (downSyncPayload.getType().equals(DownSyncType.OTHERDEDUCTIONS.name())) {
                // A TypeToken keeps the element type of the list, and a null payload becomes an
                // empty list so the model never receives null.
                List<TechSetting> techSettings = self.gson.fromJson(downSyncPayload.getPayload(), new TypeToken<List<TechSetting>>() {
                }.getType());
                if (techSettings == null) {
                    techSettings = new ArrayList<>();
                }
                self.mDatabase.getGeneralSettingModel().setTechSettings(techSettings);
            } else if (downSyncPayload.getType().equals(DownSyncType.REGISTERSETTING.name())) {
                RegisterSettingDto registerSettingDto = self.gson.fromJson(downSyncPayload.getPayload(), RegisterSettingDto.class);
                self.mDatabase.getGeneralSettingModel().setRegisterSettingDto(registerSettingDto);
            } else if (downSyncPayload.getType().equals(DownSyncType.SURVEYSETTING.name())) {
                SurveySettingDto surveySettingDto = self.gson.fromJson(downSyncPayload.getPayload(), SurveySettingDto.class);
                self.mDatabase.getGeneralSettingModel().setSurveySetting(surveySettingDto);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Applies one pushed master-data change and then refreshes the screen that shows that kind of
     * data. The type, printType and billPrint fields carry what doInBackground found to
     * onPostExecute, so each instance handles exactly one message.
     */
    private static class SubscribeDownSyncDataInputTask extends AsyncTask<String, Void, Boolean> {
        private WeakReference<WebSocketClient> reference;
        /**
         * Starts empty so that onPostExecute's equals checks still work if the task returns before
         * the type is read.
         */
        private String type = "";
        private int printType = 0;
        private Bill billPrint;

        SubscribeDownSyncDataInputTask(WebSocketClient self) {
            this.reference = new WeakReference<>(self);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... payload) {
            WebSocketClient self = this.reference.get();
            if (self == null)
                return false;
            // The type is stored first because onPostExecute branches on it even when
            // doInBackground returned early.
            DownSyncPayload downSyncPayload = self.gson.fromJson(payload[0], DownSyncPayload.class);
            type = downSyncPayload.getType();
            if (type.equals(DownSyncType.SMSBALANCE.name())) {
                SMSBalanceDTO smsBalanceDTO = self.gson.fromJson(downSyncPayload.getPayload(), SMSBalanceDTO.class);
                self.mDatabase.setSmsBalanceDTO(smsBalanceDTO);
            } else if (type.equals(DownSyncType.TECH.name())) {
                Tech tech = self.gson.fromJson(downSyncPayload.getPayload(), Tech.class);
                tech.setSync(true);
                // findTechByIdInLocal is expected to return an object whose id is null when the
                // tech is missing. Create and update are chosen from that id, not from a null
                // result.
                if (tech.getId() != null && self.mDatabase.getTechModel().findTechByIdInLocal(tech.getId()).getId() == null) { //create
                    self.mDatabase.getTechModel().saveNewTechToLocal(tech, true);
                } else { //update
                    self.mDatabase.getTechModel().updateTechToLocal(tech);
                }
            } else if (type.equals(DownSyncType.TIMELOGS.name())) {
                TimeLog timeLog = self.gson.fromJson(downSyncPayload.getPayload(), TimeLog.class);
                timeLog.setSync(true);
                // Clocking state follows the log: a log with no end time means active. The cached
                // tech is updated only if it is in the cache.
                Tech tech = self.mDatabase.getTechModel().findTechByIdInCache(timeLog.getUserId());
                if (tech != null) {
                    tech.setActive(timeLog.getEndTime() == null);
                    self.mDatabase.getTechModel().updateTechToLocal(tech);
                }
                // The local match is looked up first by pos id, tech and start time, then by log
                // id. On update the local id is copied over so the existing row is changed rather
                // than duplicated.
                TimeLog timeLogLocal = self.mDatabase.getTimeLogModel().findByPosIdAndTechIdAndStartDate2Local(self.mDatabase.getStation().getPosId(), timeLog.getUserId(), timeLog.getStartTime());
                if (timeLogLocal == null) {
                    timeLogLocal = self.mDatabase.getTimeLogModel().findByTimeLogIdInLocal(timeLog.getId());
                }
                if (timeLogLocal == null || timeLogLocal.getId() == null) { //create
                    self.mDatabase.getTimeLogModel().save2Local(timeLog);
                } else { //update
                    timeLog.setId(timeLogLocal.getId());
                    self.mDatabase.getTimeLogModel().update2Local(timeLog);
                }
                // Returns before the category chain below. onPostExecute does not read the result,
                // so the UI refresh for TIMELOGS still runs.
                return false;
            } else if (type.equals(DownSyncType.STATION.name())) {
                Station station = self.gson.fromJson(downSyncPayload.getPayload(), Station.class);
                // A station update needs a pos id and a serial number. The serial number decides
                // whether it is this device, and the pos id plus serial number identify the entry
                // in the station lists.
                if (station != null && station.getPosId() != null && station.getSerialNumber() != null) {
                    //update current station
                    if (station.getSerialNumber().equals(self.mDatabase.getStation().getSerialNumber())) {
                        // For this device, the full station JSON is persisted so the next start-up
                        // reads the new settings, and the payment fields are also copied onto the
                        // live station object used by the down-sync checks.
                        SharedPreferences preferences = self.mContext.getSharedPreferences(ConfigUtil.PREFS_LOGIN, Context.MODE_PRIVATE);
                        if (preferences != null) {
                            String stationJson = new Gson().toJson(station);
                            preferences.edit().putString(ConfigUtil.PREFS_STATION_INFO, stationJson).apply();
                        }
                        self.mDatabase.getStation().setCommType(station.getCommType());
                        self.mDatabase.getStation().setTerminalId(station.getTerminalId());
                        self.mDatabase.getStation().setPinPadPort(station.getPinPadPort());
                        self.mDatabase.getStation().setPinPadIpAddress(station.getPinPadIpAddress());
                        self.mDatabase.getStation().setType(station.getType());
                    }
                    // The mode is copied only onto the first terminal in the switch list with the
                    // same pos id and serial number.
                    if (station.getMode() != null) {
                        for (Station terminal : self.mDatabase.getTerminalsSwitch()) {
                            if (Objects.equals(station.getPosId(), terminal.getPosId()) && Objects.equals(station.getSerialNumber(), terminal.getSerialNumber())) {
                                terminal.setMode(station.getMode());
                                break;
                            }
                        }
                    }
                    //update other station
                    for (Station terminal : self.mDatabase.getStationList()) {
                        if (Objects.equals(station.getPosId(), terminal.getPosId()) && Objects.equals(station.getSerialNumber(), terminal.getSerialNumber())) {
                            terminal.setCommType(station.getCommType());
                            terminal.setTerminalId(station.getTerminalId());
                            terminal.setPinPadPort(station.getPinPadPort());
                            terminal.setPinPadIpAddress(station.getPinPadIpAddress());
                            terminal.setType(station.getType());
                            break;
                        }
                    }
                }
            } else if (type.equals(DownSyncType.PRINTA920.name())
                    && downSyncPayload.getSuffixIndex().equals(self.mDatabase.getStation().getSuffixIndex())) {
                // Print jobs are accepted only for this station's suffix index. Signature images
                // are downloaded and turned into printer commands here, off the main thread, so
                // onPostExecute only prints.
                billPrint = self.gson.fromJson(downSyncPayload.getPayload(), Bill.class);
                if (billPrint != null && billPrint.getMultiTransactions() != null) {
                    for (DataCapTransactionDTO datacap : billPrint.getMultiTransactions()) {
                        if (!TextUtils.isEmpty(datacap.getUrlPathSign())) {
                            Bitmap bitmap = PrinterUtils.getBitmapBackground(datacap.getUrlPathSign());
                            if (bitmap != null) {
                                datacap.setPrintCmd(PrinterUtils.decodeBitmap(PrinterUtils.scaleDown(bitmap)));
                            }
                        }
                    }
                }
                // The print type chooses copies when no special label applies: 0 prints retailer
                // then customer, 1 prints customer only, 2 prints retailer only.
                printType = downSyncPayload.getPrintType();
            }
            // This is a new if chain, not an else of the one above. Types already handled above
            // match none of its branches and reach the end, where nothing more happens.
            if (type.equals(DownSyncType.SERVICESCATEGORIES.name())) {
                ServiceCategory serviceCategory = self.gson.fromJson(downSyncPayload.getPayload(), ServiceCategory.class);
                serviceCategory.setSync(true);
                // Service categories use the same create-or-update rule as techs: insert only when
                // the id is present and the local lookup gives an object with a null id.
                if (serviceCategory.getId() != null //create
                        && self.mDatabase.getServiceCategoryModel().findServiceCategoryByIdInLocal(serviceCategory.getId()).getId() == null) {
                    self.mDatabase.getServiceCategoryModel().saveNewServiceCategoryToLocal(serviceCategory, true);
                } else { //update
                    self.mDatabase.getServiceCategoryModel().updateServiceCategoryToLocal(serviceCategory, true);
                }
            } else if (type.equals(DownSyncType.DRINKCATEGORIES.name())) {
                DrinkCategory drinkCategory = self.gson.fromJson(downSyncPayload.getPayload(), DrinkCategory.class);
                // Drink categories are matched by id against the in-memory list. A match is
                // edited, a new item is added unless isCheckExistDrinkCategory reports a
                // duplicate, and nothing happens if the model or list is null.
                if (self.mDatabase.getDrinkCategoryModel() != null && self.mDatabase.getDrinkCategoryModel().getDrinkCategorys() != null) {
                    boolean needUpdate = false;
                    for (DrinkCategory drinkCategoryLocal : self.mDatabase.getDrinkCategoryModel().getDrinkCategorys()) {
                        if (Objects.equals(drinkCategoryLocal.getId(), drinkCategory.getId())) {
                            needUpdate = true;
                            break;
                        }
                    }
                    if (needUpdate) {
                        self.mDatabase.getDrinkCategoryModel().editItem(drinkCategory);
                    } else {
                        if (!self.mDatabase.getDrinkCategoryModel().isCheckExistDrinkCategory(drinkCategory)) {
                            self.mDatabase.getDrinkCategoryModel().addNewItem(drinkCategory);
                        }
                    }
                }
            } else if (type.equals(DownSyncType.COLORCATEGORIES.name())) {
                ColorCategory colorCategory = self.gson.fromJson(downSyncPayload.getPayload(), ColorCategory.class);
                if (self.mDatabase.getColorCategoryModel() != null && self.mDatabase.getColorCategoryModel().getColorCategories() != null) {
                    boolean needUpdate = false;
                    // Colour categories follow the same rule: edit on an id match, add otherwise
                    // unless the model reports one already exists.
                    for (ColorCategory colorCategoryLocal : self.mDatabase.getColorCategoryModel().getColorCategories()) {
                        if (Objects.equals(colorCategoryLocal.getId(), colorCategory.getId())) {
                            needUpdate = true;
                            break;
                        }
                    }
                    if (needUpdate) {
                        self.mDatabase.getColorCategoryModel().editItem(colorCategory);
                    } else {
                        if (!self.mDatabase.getColorCategoryModel().isCheckExistColorCategory(colorCategory)) {
                            self.mDatabase.getColorCategoryModel().addNewItem(colorCategory);
                        }
                    }
                }
            } else if (type.equals(DownSyncType.SERVICES.name())) {
                Service newService = self.gson.fromJson(downSyncPayload.getPayload(), Service.class);
                newService.setSync(true);
                // Services use the id-present, local-id-null rule to choose between insert and
                // update.
                if (newService.getId() != null //create
                        && self.mDatabase.getServiceModel().findServiceByIdInLocal(newService.getId()).getId() == null) {
                    self.mDatabase.getServiceModel().saveNewServiceToLocal(newService, true);
                } else { //update
                    self.mDatabase.getServiceModel().updateServiceToLocal(newService);
                }
            } else {
                if (type.equals(DownSyncType.DRINKS.name())) {
                    Drink drink = self.gson.fromJson(downSyncPayload.getPayload(), Drink.class);
                    if (self.mDatabase.getDrinkModel() != null && self.mDatabase.getDrinkModel().getAllDrinks() != null) {
                        boolean needUpdate = false;
                        // Drinks are matched by id, with Objects.equals treating two null ids as
                        // equal, then edited or, unless one already exists, added.
                        for (Drink drinkLocal : self.mDatabase.getDrinkModel().getAllDrinks()) {
                            if (Objects.equals(drinkLocal.getId(), drink.getId())) {
                                needUpdate = true;
                                break;
                            }
                        }
                        if (needUpdate) {
                            self.mDatabase.getDrinkModel().editItem(drink);
                        } else {
                            if (!self.mDatabase.getDrinkModel().isCheckExistDrink(drink)) {
                                self.mDatabase.getDrinkModel().addNewItem(drink);
                            }
                        }
                    }
                } else if (type.equals(DownSyncType.COLORS.name())) {
                    Color color = self.gson.fromJson(downSyncPayload.getPayload(), Color.class);
                    if (self.mDatabase.getColorModel() != null && self.mDatabase.getColorModel().getAllColors() != null) {
                        boolean needUpdate = false;
                        // Colours follow the same id match, edit or add flow as drinks.
                        for (Color colorLocal : self.mDatabase.getColorModel().getAllColors()) {
                            if (Objects.equals(colorLocal.getId(), color.getId())) {
                                needUpdate = true;
                                break;
                            }
                        }
                        if (needUpdate) {
                            self.mDatabase.getColorModel().editItem(color);
                        } else {
                            if (!self.mDatabase.getColorModel().isCheckExistColor(color)) {
                                self.mDatabase.getColorModel().addNewItem(color);
                            }
                        }
                    }
                } else if (type.equals(DownSyncType.COMBOSERVICES.name())) {
                    ComboService comboService = self.gson.fromJson(downSyncPayload.getPayload(), ComboService.class);
                    // Combos are processed only when the local list exists and is non-empty. Ids
                    // are compared as long values, so both ids must be non-null.
                    if (self.mDatabase.getComboServiceModel() != null && self.mDatabase.getComboServiceModel().getComboServices() != null && !self.mDatabase.getComboServiceModel().getComboServices().isEmpty()) {
                        boolean needUpdate = false;
                        for (ComboService comboServiceLocal : self.mDatabase.getComboServiceModel().getComboServices()) {
                            if (comboServiceLocal.getId().longValue() == comboService.getId().longValue()) {
                                needUpdate = true;
                                break;
                            }
                        }
                        if (needUpdate) {
                            self.mDatabase.getComboServiceModel().editComboService(comboService);
                        } else {
                            if (!self.mDatabase.getComboServiceModel().isCheckExistComboService(comboService)) {
                                self.mDatabase.getComboServiceModel().addNewComboService(comboService);
                            }
                        }
                    }
                    // Returns false for combos, but onPostExecute does not read the result and has
                    // no combo branch.
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Every refresh is chosen by the type saved in doInBackground and runs only when the
            // matching fragment is the one shown.
            WebSocketClient self = this.reference.get();
            if (self == null)
                return;

            FragmentManager fragmentManager = self.fragmentActivity.getSupportFragmentManager();
            if (fragmentManager != null) {
                Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
                if (fragment != null) {
                    if (type.equals(DownSyncType.SMSBALANCE.name())) {
                        if (fragment instanceof FragmentMainScreen) {
                            ((FragmentMainScreen) fragment).updateSMSBalance();
                        }
                    } else if (type.equals(DownSyncType.STATION.name())) {
                        // A station change redraws the customer-display setting form only when
                        // that setting page is open inside the general settings fragment.
                        if (fragment instanceof FragmentGeneralSetting) {
                            FragmentGeneralSetting mainFragment = (FragmentGeneralSetting) fragment;
                            if (mainFragment.settingInstance instanceof SettingCustDisplay) {
                                SettingCustDisplay settingCustDisplay = (SettingCustDisplay) mainFragment.settingInstance;
                                settingCustDisplay.processStandAloneForm();
                            }
                        }
                    } else if (type.equals(DownSyncType.PRINTA920.name())) {
                        // Label precedence: a non-empty bank status prints one retailer copy under
                        // that label. Otherwise a fixed ticket prints ORG FIXED, otherwise a fix
                        // bill number prints FIXED, and only then does printType decide the
                        // copies.
                        if (billPrint != null) {
                            if (!TextUtils.isEmpty(billPrint.getBankStatus())) {
                                self.printReceipt(billPrint.getBankStatus(), self.mContext.getString(R.string.retailer_copy), billPrint);
                            } else {
                                if (billPrint.getFixedTicket()) {
                                    self.printReceipt("ORG FIXED", self.mContext.getString(R.string.retailer_copy), billPrint);
                                } else {
                                    if (billPrint.getFixBillNo() != null && billPrint.getFixBillNo().trim().length() > 0) {
                                        self.printReceipt("FIXED", self.mContext.getString(R.string.retailer_copy), billPrint);
                                    } else {
                                        if (printType == 0) {
                                            self.printReceipt("", self.mContext.getString(R.string.retailer_copy), billPrint);
                                            self.printReceipt("", self.mContext.getString(R.string.customer_copy), billPrint);
                                        } else if (printType == 1) {
                                            self.printReceipt("", self.mContext.getString(R.string.customer_copy), billPrint);
                                        } else if (printType == 2) {
                                            self.printReceipt("", self.mContext.getString(R.string.retailer_copy), billPrint);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (type.equals(DownSyncType.TECH.name())) {
                        if (fragment instanceof FragmentMainScreen) {
                            ((FragmentMainScreen) fragment).renderTechs();
                        } else {
                            if (fragment instanceof FragmentTech) {
                                ((FragmentTech) fragment).reloadListTech();
                            }
                        }
                    } else if (type.equals(DownSyncType.TIMELOGS.name())) {
                        if (fragment instanceof FragmentMainScreen) {
                            ((FragmentMainScreen) fragment).renderTechs();
                        } else if (fragment instanceof FragmentGuestList) {
                            ((FragmentGuestList) fragment).renderTechList();
                        }
                    } else if (type.equals(DownSyncType.SERVICESCATEGORIES.name())) {
                        if (fragment instanceof FragmentServiceCategory) {
                            ((FragmentServiceCategory) fragment).loadCategories();
                        }
                    } else if (type.equals(DownSyncType.DRINKCATEGORIES.name())) {
                        if (fragment instanceof FragmentDrinkCategory) {
                            ((FragmentDrinkCategory) fragment).loadCategories();
                        }
                    } else if (type.equals(DownSyncType.COLORCATEGORIES.name())) {
                        if (fragment instanceof FragmentColorCategory) {
                            ((FragmentColorCategory) fragment).renderCategories();
                        }
                    } else if (type.equals(DownSyncType.SERVICES.name())) {
                        if (fragment instanceof FragmentService) {
                            ((FragmentService) fragment).renderServiceFilter();
                        }
                    } else {
                        if (type.equals(DownSyncType.DRINKS.name())) {
                            if (fragment instanceof FragmentDrink) {
                                ((FragmentDrink) fragment).renderServiceFilter();
                            }
                        } else if (type.equals(DownSyncType.COLORS.name())) {
                            if (fragment instanceof FragmentColor) {
                                ((FragmentColor) fragment).renderServiceFilter();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears every payment request, both the stored table and the in-memory list, then redraws the
     * queue on the main screen.
     */
    private static class SubscribeDeletePaymentRequest extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<WebSocketClient> reference;

        SubscribeDeletePaymentRequest(WebSocketClient self) {
            this.reference = new WeakReference<>(self);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            WebSocketClient self = this.reference.get();
            if (self == null)
                return false;
            // The table and the list are cleared together so the main screen's adapter, which
            // reads the list, shows an empty queue.
            self.mDatabase.getPaymentRequestModel().truncateTable();
            self.mDatabase.getPaymentRequestModel().getPaymentRequests().clear();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            WebSocketClient self = this.reference.get();
            if (self == null)
                return;

            FragmentManager fragmentManager = self.fragmentActivity.getSupportFragmentManager();
            if (fragmentManager != null) {
                Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
                if (fragment instanceof FragmentMainScreen) {
                    FragmentMainScreen fragmentMainScreen = (FragmentMainScreen) fragment;
                    if (fragmentMainScreen.paymentRequestAdapter != null) {
                        // The adapter receives the model's reversed view of the list. The counter
                        // is blank when the list is empty and shows the size in brackets
                        // otherwise, for example (3).
                        fragmentMainScreen.paymentRequestAdapter.setData(self.mDatabase.getPaymentRequestModel().getReversePayments());
                        fragmentMainScreen.paymentRequestAdapter.notifyDataSetChanged();
                    }
                    if (fragmentMainScreen.queueSize != null) {
                        if (self.mDatabase.getPaymentRequestModel().getPaymentRequests().isEmpty()) {
                            fragmentMainScreen.queueSize.setText("");
                        } else {
                            int size = self.mDatabase.getPaymentRequestModel().getPaymentRequests().size();
                            if (size == 0) {
                                fragmentMainScreen.queueSize.setText("");
                            } else {
                                fragmentMainScreen.queueSize.setText("(" + size + ")");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the in-memory payment request queue for one bill number. The parameters are bill
     * number then status. A final status is applied to the queued entry, and any other status is
     * looked up by pos id and bill number through the payment request model.
     */
    private static class GetPaymentRequest extends AsyncTask<String, Void, Boolean> {

        private WeakReference<WebSocketClient> reference;

        GetPaymentRequest(WebSocketClient self) {
            this.reference = new WeakReference<>(self);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                WebSocketClient self = this.reference.get();
                if (self == null)
                    return false;
                String billNumber = params[0];
                String status = params[1];
                PaymentRequest paymentRequestNew = null;
                // For COMPLETED or CANCELLED the queued entry is updated in place. If no entry has
                // that bill number, the result stays null and the task returns false.
                if (!TextUtils.isEmpty(status) && (status.equals(PaymentRequestStatus.COMPLETED.name()) || status.equals(PaymentRequestStatus.CANCELLED.name()))) {
                    for (PaymentRequest paymentRequest : self.mDatabase.getPaymentRequestModel().getPaymentRequests()) {
                        if (Objects.equals(paymentRequest.getBilNumberOnTablet(), billNumber)) {
                            // valueOf throws for a name that is not a PaymentRequestStatus, and
                            // the catch below turns that into false.
                            paymentRequest.setStatus(PaymentRequestStatus.valueOf(status));
                            paymentRequestNew = paymentRequest;
                            break;
                        }
                    }
                } else {
                    paymentRequestNew = self.mDatabase.getPaymentRequestModel().getPaymentRequestByBill(self.mDatabase.getStation().getPosId(), billNumber);
                }
                // A missing request or status stops here with false, so the screen is not redrawn.
                if (paymentRequestNew == null || paymentRequestNew.getStatus() == null) {
                    return false;
                }
                // PENDING replaces the entry with the same bill number, or appends it when none
                // matches, so one bill has at most one pending entry.
                if (paymentRequestNew.getStatus().equals(PaymentRequestStatus.PENDING)) {
                    int index = -1;
                    for (int i = 0; i < self.mDatabase.getPaymentRequestModel().getPaymentRequests().size(); i++) {
                        PaymentRequest payment = self.mDatabase.getPaymentRequestModel().getPaymentRequests().get(i);
                        if (Objects.equals(payment.getBilNumberOnTablet(), paymentRequestNew.getBilNumberOnTablet())) {
                            index = i;
                            break;
                        }
                    }
                    if (index > -1) {
                        self.mDatabase.getPaymentRequestModel().getPaymentRequests().set(index, paymentRequestNew);
                    } else {
                        self.mDatabase.getPaymentRequestModel().getPaymentRequests().add(paymentRequestNew);
                    }
                } else if (paymentRequestNew.getStatus().equals(PaymentRequestStatus.PROCESSING)) {
                    // PROCESSING only replaces an existing entry and never appends one.
                    int index = -1;
                    for (int i = 0; i < self.mDatabase.getPaymentRequestModel().getPaymentRequests().size(); i++) {
                        PaymentRequest payment = self.mDatabase.getPaymentRequestModel().getPaymentRequests().get(i);
                        if (Objects.equals(payment.getBilNumberOnTablet(), paymentRequestNew.getBilNumberOnTablet())) {
                            index = i;
                            break;
                        }
                    }
                    if (index > -1) {
                        self.mDatabase.getPaymentRequestModel().getPaymentRequests().set(index, paymentRequestNew);
                    }
                } else if (paymentRequestNew.getStatus().equals(PaymentRequestStatus.COMPLETED) || paymentRequestNew.getStatus().equals(PaymentRequestStatus.CANCELLED)) {
                    // A final status removes every entry with that bill number. The ListIterator's
                    // remove is used so the list can change while it is being walked.
                    ListIterator<PaymentRequest> listIterator = self.mDatabase.getPaymentRequestModel().getPaymentRequests().listIterator();
                    while (listIterator.hasNext()) {
                        PaymentRequest payment = listIterator.next();
                        if (Objects.equals(payment.getBilNumberOnTablet(), paymentRequestNew.getBilNumberOnTablet())) {
                            listIterator.remove();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, whether a parse, lookup or list error, ends the task with false and
                // no UI refresh.
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The screen is redrawn only after a successful update.
            if (result == null || !Objects.equals(result, true)) return;
            WebSocketClient self = this.reference.get();
            if (self == null)
                return;

            FragmentManager fragmentManager = self.fragmentActivity.getSupportFragmentManager();
            if (fragmentManager != null) {
                Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
                if (fragment instanceof FragmentMainScreen) {
                    FragmentMainScreen fragmentMainScreen = (FragmentMainScreen) fragment;
                    if (fragmentMainScreen.paymentRequestAdapter != null) {
                        fragmentMainScreen.paymentRequestAdapter.setData(self.mDatabase.getPaymentRequestModel().getReversePayments());
                        fragmentMainScreen.paymentRequestAdapter.notifyDataSetChanged();
                    }
                    if (fragmentMainScreen.queueSize != null) {
                        if (self.mDatabase.getPaymentRequestModel().getPaymentRequests().isEmpty()) {
                            fragmentMainScreen.queueSize.setText("");
                        } else {
                            int size = self.mDatabase.getPaymentRequestModel().getPaymentRequests().size();
                            if (size == 0) {
                                fragmentMainScreen.queueSize.setText("");
                            } else {
                                fragmentMainScreen.queueSize.setText("(" + size + ")");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Schedules ReloadData for the start of the next day and then every 1000 * 60 * 60 * 24 =
     * 86400000 ms. Timer uses elapsed time, so later runs are 24 hours apart rather than aligned
     * with each midnight.
     */
    public void cleanUpNextDay() {
        Date firstTime = DateUtil.getStartDate(DateUtil.getNextDay(new Date()));
        Log.d(TAG, "cleanUpNextDay " + firstTime);
        cleanUpTimer = new Timer();
        cleanUpTimer.scheduleAtFixedRate(new CleanUpTimerTask(this), firstTime, 1000 * 60 * 60 * 24); // 24h
    }

    private static class CleanUpTimerTask extends TimerTask {
        /**
         * Holds a strong reference, so the client stays reachable for as long as the timer keeps
         * this task scheduled.
         */
        private WebSocketClient webSocketClient;

        CleanUpTimerTask(WebSocketClient webSocketClient) {
            this.webSocketClient = webSocketClient;
        }

        /**
         * Runs on the Timer's thread and only starts ReloadData on the thread pool.
         */
        @Override
        public void run() {
            Log.d(TAG, "cleanUpNextDay " + new Date());
            ReloadData mReloadData = new ReloadData(webSocketClient);
            mReloadData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Resets the turn tracker in the database and redraws the tech list on whichever screen is
     * showing. Used at day end and by the midnight timer.
     */
    private static class ReloadData extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<WebSocketClient> reference;

        ReloadData(WebSocketClient self) {
            this.reference = new WeakReference<>(self);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            WebSocketClient self = this.reference.get();
            if (self != null) {
                // If the client is gone nothing is reset, yet true is still returned.
                // onPostExecute then finds no client and exits.
                self.mDatabase.refreshTurnTracker();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            WebSocketClient self = this.reference.get();
            if (self == null)
                return;
            FragmentManager fragmentManager = self.fragmentActivity.getSupportFragmentManager();
            if (fragmentManager != null) {
                Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
                if (fragment instanceof FragmentMainScreen) {
                    ((FragmentMainScreen) fragment).renderTechs();
                } else {
                    if (fragment instanceof FragmentGuestList) {
                        ((FragmentGuestList) fragment).renderTechList();
                    }
                }
            }
        }
    }

    /**
     * Runs after a CLOSED event while the user is logged in. After 10 s it stops the timers, then
     * either rebuilds the socket through LocalDatabase, if the client is disconnected, or
     * resubscribes the topics, if it is still connected. While offline it only stops the timers
     * and waits for another trigger.
     */
    private static class ReSubcribeJob extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<WebSocketClient> reference;

        ReSubcribeJob(WebSocketClient self) {
            this.reference = new WeakReference<>(self);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Logged-out sessions are not reconnected, so closing the socket at sign-out does not
            // reopen it.
            if (ConfigUtil.LOGIN_STATUS) {
                WebSocketClient self = this.reference.get();
                if (self == null)
                    return false;
                try {
                    // The pause gives the server time to come back before reconnecting, and it
                    // spaces out repeated CLOSED events.
                    Thread.sleep(10000);
                    // Timers are cancelled here, presumably to be re-armed by whatever reconnect
                    // code LocalDatabase runs next.
                    self.cancelTimers();
                    Log.d(TAG, "ReSubcribeJob is runing ");
                    if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                        if (!self.mStompClient.isConnected()) {
                            self.mDatabase.setupWSConnection();
                            Log.d(TAG, "ReSubcribeJob is reconecting ");
                        } else {
                            self.mDatabase.subscribeTopics();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

        }
    }

    /**
     * Checks whether the REST server is reachable and reports whether the online flag changed.
     * Each run waits 30 s first, so chained runs poll about every 30 s plus the request time.
     */
    private static class CheckNetworkStatusJob extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<WebSocketClient> reference;
        CheckNetworkStatusJob(WebSocketClient self) {
            this.reference = new WeakReference<>(self);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean changed;
            // The old flag value is captured before the check so the result can report a change
            // either way.
            boolean lastStatus = ConfigUtil.NETWORK_STATUS_ONLINE;
            HttpURLConnection urlConnection = null;
            try {
                Thread.sleep(30000);
                URL url = new URL(ConfigUtil.REST_SERVICE_URI + "/api/serer/check");
                urlConnection = (HttpURLConnection) url.openConnection();
                // A 5 s connect timeout; no read timeout is set.
                urlConnection.setConnectTimeout(5 * 1000);
                urlConnection.setRequestMethod(HTTPMethod.GET);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false);
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                // Both 200 and 401 count as online, since a 401 still proves the server answered.
                // Any other code counts as offline.
                ConfigUtil.NETWORK_STATUS_ONLINE = (responseCode == HttpURLConnection.HTTP_OK) || (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED);
            } catch (Exception e) {
                Log.e("CheckNetworkStatusJob", "exception = " + e.getMessage(), e);
                // Any exception, such as no route, a DNS failure or a timeout, marks the station
                // offline.
                ConfigUtil.NETWORK_STATUS_ONLINE = false;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // For example a flag that was true before and false after gives true, meaning the
            // status changed.
            changed = lastStatus != ConfigUtil.NETWORK_STATUS_ONLINE;
            return changed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // This method is skipped for a cancelled job, because AsyncTask calls onCancelled
            // instead, so a replaced job never reschedules itself.
            WebSocketClient self = this.reference.get();
            if (self == null)
                return;
            // On a change to online the session check starts, and no further check is scheduled
            // here. On a change to offline, and with no change at all, the loop continues while
            // logged in.
            if (result) {
                Log.i( "CheckNetworkStatusJob", "NETWORK_STATUS_ONLINE ->" + ConfigUtil.NETWORK_STATUS_ONLINE);
                if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                    self.mDatabase.getNetworkStateChecker().runCheckSessionOnline( self.mContext);
                } else if (ConfigUtil.LOGIN_STATUS) {
                    self.checkNetwork();
                }
            } else {
                // With no change, a forced sync still triggers a session check as long as the
                // station is online.
                if (self.mDatabase.forceSync.get() && ConfigUtil.NETWORK_STATUS_ONLINE) {
                    self.mDatabase.getNetworkStateChecker().runCheckSessionOnline( self.mContext);
                }
                if (ConfigUtil.LOGIN_STATUS) {
                    self.checkNetwork();
                }
            }
            // Going or staying offline stops the ping and clean-up timers. ReSubcribeJob and other
            // reconnect code have to schedule them again.
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                self.cancelTimers();
            }
        }
    }

    /**
     * Prints one receipt copy. The first argument is the copy label printed on the receipt, such
     * as FIXED or a bank status, and the second is the retailer or customer copy text. An
     * IOException from printing is logged and swallowed.
     */
    private void printReceipt(String copyName, String copyInstead, Bill order) {
        try {
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(mContext);
            }
            PrinterUtils.printReceipt(order, copyName, copyInstead);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void shutdownByTime(long delaytime) {
        // The toast shows the delay in seconds, for example Shutdown after 300 seconds.
        toast("Shutdown after " + delaytime + " seconds");
        // The Handler binds to the calling thread's Looper. The only caller is onPostExecute, so
        // it posts to the main thread, with the delay converted from seconds to milliseconds.
        new Handler().postDelayed(() -> {
            try {
                // reboot -p is the shell command that powers the device off.
                Runtime.getRuntime().exec("reboot -p");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, delaytime * 1000);

    }

    /**
     * Sends one remote transaction, such as a void, refund, auto-void or tip adjust, to the
     * terminal through the shared payment processor and records the response in the datacap model.
     * The summary is set only for REMOTEADJUST, which needs the bill to recompute its totals.
     */
    private static class DataCapTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO> {
        private Bill summary;
        private WeakReference<WebSocketClient> reference;

        public Bill getSummary() {
            return summary;
        }

        public void setSummary(Bill summary) {
            this.summary = summary;
        }

        DataCapTask(WebSocketClient self) {
            this.reference = new WeakReference<>(self);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... dataCapTransactionDTOS) {
            WebSocketClient self = this.reference.get();
            if (self == null)
                return null;

            // Only the PAX gateway is handled. With no gateway, or another one, the input is
            // returned untouched.
            if (self.mDatabase.getStation().getGatewayType() != null) {
                if (self.mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
                    // putIfAbsent returns the earlier value when the UUID was already claimed, so
                    // of two messages with the same UUID only the first reaches the terminal.
                    if (self.datacapTransMap.putIfAbsent(dataCapTransactionDTOS[0].getUuid(), true) != null) {
                        Log.i(TAG, "DUP FOR " + dataCapTransactionDTOS[0].toString());
                        return null;
                    }

                    if (self.mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
                        // The account type, for example CREDIT or DEBIT, has to be set on the
                        // processor before process runs.
                        self.paxProcessPayment.setPaymentType(dataCapTransactionDTOS[0].getAcctType());
                        DataCapTransactionDTO dataCapTransactionDTO = self.paxProcessPayment.process(dataCapTransactionDTOS[0]);
                        // A void marked as voiding an earlier transaction is recorded with a
                        // remark so it can be told apart from a manual void.
                        if (dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Void.name()) && (dataCapTransactionDTO.getVoidBefore())) {
                            dataCapTransactionDTO.setRemarks("Processing Auto Void");
                        }
                        // Every response is saved, approved or not, so the server sees declines
                        // and errors as well.
                        self.mDatabase.getDatacapModel().saveDataCapRequest(dataCapTransactionDTO, self.mDatabase.getStation().getPosId());

                        // Approval is checked against the CmdStatus enum name, and the tran code
                        // is compared ignoring case.
                        if (dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.Approved.name())) {
                            if(dataCapTransactionDTO.getTranCode().equalsIgnoreCase(EMVTransactionType.Adjust.name())){
                                if(dataCapTransactionDTO.getAcctType().equalsIgnoreCase("CREDIT")){
                                    // The adjusted authorised amount replaces the whole card
                                    // amount of the matching type. For example credit 30.00
                                    // adjusted to 35.00 stores 35.00, not 65.00.
                                    summary.setCreditCard(dataCapTransactionDTO.getAuthorize());

                                }else  if(dataCapTransactionDTO.getAcctType().equalsIgnoreCase("DEBIT")){
                                    summary.setDebitCard(dataCapTransactionDTO.getAuthorize());
                                }
                                // The total payment is recomputed from all tenders: cash + check +
                                // credit + debit + other + redeemed + gift card. With cash 20 and
                                // credit 35 and the rest zero, the total is 55, which is then
                                // saved through adjustTip.
                                summary.setTotalPayment(summary.getCash()+summary.getCheckAmount()+summary.getCreditCard()+summary.getDebitCard()+summary.getOtherPayment() + summary.getRedeemedAmt() + summary.getGiftCard());
                                self.mDatabase.getBillModel().adjustTip(summary);
                            }else if(dataCapTransactionDTO.getTranCode().equalsIgnoreCase(EMVTransactionType.Void.name())){
                                if(dataCapTransactionDTO.getVoidBefore()){
                                }
                            }else if(dataCapTransactionDTO.getTranCode().equalsIgnoreCase(EMVTransactionType.Return.name())){

                            }
                        }
                        return dataCapTransactionDTO;
                    }
                }
            }
            return dataCapTransactionDTOS[0];
        }

        @Override
        protected void onPostExecute(DataCapTransactionDTO dataCapTransaction) {

        }
    }

    /**
     * Recovers the last transaction from the terminal's stored records and pushes the result to
     * the server as an update. It uses the same UUID map as DataCapTask to drop duplicates, with a
     * contains check followed by a put, and relies on paxProcessReport having been built.
     */
    private static class RetrieveTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO> {
        private WeakReference<WebSocketClient> reference;

        RetrieveTask(WebSocketClient self) {
            this.reference = new WeakReference<>(self);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... dataCapTransactionDTOS) {
            WebSocketClient self = this.reference.get();
            if (self == null)
                return null;
            if (self.datacapTransMap.containsKey(dataCapTransactionDTOS[0].getUuid())) {
                Log.i(TAG, "DUP FOR " + dataCapTransactionDTOS[0].toString());
                return null;
            }
            self.datacapTransMap.put(dataCapTransactionDTOS[0].getUuid(), true);
            long start = Calendar.getInstance().getTime().getTime();
            Log.i(TAG, "Start time" + start);
            // Both arguments are null, so the report helper's default search is used.
            DataCapTransactionDTO transactionDTOResponse = self.paxProcessReport.retrieveTransaction(null, null);
            if (transactionDTOResponse != null) {
                // A transaction found on the terminal is recorded as a Sale with the terminal's
                // status, account data, reference and auth code. The amount is rounded to two
                // places through FormatUtils.round.
                dataCapTransactionDTOS[0].setTranCode(EMVTransactionType.Sale.name());

                dataCapTransactionDTOS[0].setCmdStatus(transactionDTOResponse.getCmdStatus());
                dataCapTransactionDTOS[0].setAcctType(transactionDTOResponse.getAcctType());
                dataCapTransactionDTOS[0].setAuthorize(FormatUtils.round(transactionDTOResponse.getAuthorize(), 2));
                dataCapTransactionDTOS[0].setAcctNo(transactionDTOResponse.getAcctNo());
                dataCapTransactionDTOS[0].setTextResponse(transactionDTOResponse.getTextResponse());
                dataCapTransactionDTOS[0].setDate(transactionDTOResponse.getDate());
                dataCapTransactionDTOS[0].setRefNo(transactionDTOResponse.getRefNo());
                dataCapTransactionDTOS[0].setCardType(transactionDTOResponse.getCardType());
                dataCapTransactionDTOS[0].setAuthCode(transactionDTOResponse.getAuthCode());

                dataCapTransactionDTOS[0].setRemarks("RETRIEVED FROM DISK");

            }

            // Whatever the retrieve returned, the DTO gets a new UUID and this station's terminal
            // and merchant ids before it is sent through updateDataCapRequest.
            dataCapTransactionDTOS[0].setUuid(UUID.randomUUID().toString());
            dataCapTransactionDTOS[0].setRemarks("Processing Auto Updated");
            dataCapTransactionDTOS[0].setTerminalID(self.mDatabase.getStation().getTerminalId());
            dataCapTransactionDTOS[0].setMerchantID(self.mDatabase.getStation().getMerchantID());
            Log.i(TAG, "AFTER RETIRVE = " + dataCapTransactionDTOS[0].toString());
            self.mDatabase.getDatacapModel().updateDataCapRequest(dataCapTransactionDTOS[0], self.mDatabase.getStation().getPosId());
            Log.i(TAG, "Duration = " + (Calendar.getInstance().getTime().getTime() - start));
            return dataCapTransactionDTOS[0];
        }

        @Override
        protected void onPostExecute(DataCapTransactionDTO dataCapTransactionDTO) {
            WebSocketClient self = this.reference.get();
            if (self == null) {
                return;
            }

            // Turns the returned DTO into a new Void of the earlier transaction: no id, a fresh
            // UUID and voidBefore set. These changes are made only to the object.
            dataCapTransactionDTO.setId(null);
            dataCapTransactionDTO.setUuid(UUID.randomUUID().toString());
            dataCapTransactionDTO.setTranCode(EMVTransactionType.Void.name());
            dataCapTransactionDTO.setVoidBefore(true);
        }
    }

    /**
     * Auto-discount settings are stored through the promotion model only, with no
     * SharedPreferences copy.
     */
    private void updateAutoDiscount(DownSyncPayload downSyncPayload) {
        AutoDiscountSetting autoDiscountSetting = gson.fromJson(downSyncPayload.getPayload(), AutoDiscountSetting.class);
        mDatabase.getPromotionModel().updateDiscountSettingLocal(autoDiscountSetting);
    }

    /**
     * Customer display settings are applied in memory and also saved as JSON under their own
     * preference key, so they are there at the next start. The same pattern follows for
     * commission, promotion, promotion special and general settings.
     */
    private void updateCustomerDisplaySetting(DownSyncPayload downSyncPayload) {
        CustDisplaySetting custDisplaySetting = gson.fromJson(downSyncPayload.getPayload(), CustDisplaySetting.class);
        mDatabase.getGeneralSettingModel().setCustDisplaySetting(custDisplaySetting);

        SharedPreferences preferences = mContext.getSharedPreferences(ConfigUtil.PREFS_LOGIN, Context.MODE_PRIVATE);
        if (preferences != null) {
            // This plain Gson uses default date handling, not the class's custom date pattern, so
            // whatever reads this preference must parse it the same way.
            String custDisplaySettingJson = new Gson().toJson(custDisplaySetting);
            preferences.edit().putString(ConfigUtil.PREFS_CUST_DISPLAY_SETTING_INFO, custDisplaySettingJson).apply();
        }
    }

    private void updateCommissionSetting(DownSyncPayload downSyncPayload) {
        CommissionSetting commissionSetting = gson.fromJson(downSyncPayload.getPayload(), CommissionSetting.class);
        mDatabase.getGeneralSettingModel().setCommissionSetting(commissionSetting);

        SharedPreferences preferences = mContext.getSharedPreferences(ConfigUtil.PREFS_LOGIN, Context.MODE_PRIVATE);
        if (preferences != null) {
            String commissionSettingJson = new Gson().toJson(commissionSetting);
            preferences.edit().putString(ConfigUtil.PREFS_COMMISSION_SETTING_INFO, commissionSettingJson).apply();
        }
    }


    private void updatePromotionSetting(DownSyncPayload downSyncPayload) {
        PromotionSetting promotionSetting = gson.fromJson(downSyncPayload.getPayload(), PromotionSetting.class);
        mDatabase.getGeneralSettingModel().setPromotionSetting(promotionSetting);

        SharedPreferences preferences = mContext.getSharedPreferences(ConfigUtil.PREFS_LOGIN, Context.MODE_PRIVATE);
        if (preferences != null) {
            String promotionSettingJson = new Gson().toJson(promotionSetting);
            preferences.edit().putString(ConfigUtil.PREFS_PROMOTION_SETTING_INFO, promotionSettingJson).apply();
        }
    }

    private void updatePromotionSpecial(DownSyncPayload downSyncPayload) {
        PromotionSpecial promotionSpecial = gson.fromJson(downSyncPayload.getPayload(), PromotionSpecial.class);
        mDatabase.getPromotionModel().setPromotionSpecial(promotionSpecial);

        SharedPreferences preferences = mContext.getSharedPreferences(ConfigUtil.PREFS_LOGIN, Context.MODE_PRIVATE);
        if (preferences != null) {
            String specialSettingJson = new Gson().toJson(promotionSpecial);
            preferences.edit().putString(ConfigUtil.PREFS_PROMOTION_SPECIAL_INFO, specialSettingJson).apply();
        }
    }

    /**
     * The general setting replaced here includes the manual-monitor flag that
     * SubscribeTechDailyTask reads on every tech update.
     */
    private void updateGeneralSetting(DownSyncPayload downSyncPayload) {
        GeneralSetting generalSetting = gson.fromJson(downSyncPayload.getPayload(), GeneralSetting.class);
        mDatabase.getGeneralSettingModel().setGeneralSetting(generalSetting);

        SharedPreferences preferences = mContext.getSharedPreferences(ConfigUtil.PREFS_LOGIN, Context.MODE_PRIVATE);
        if (preferences != null) {
            String generalSettingJson = new Gson().toJson(generalSetting);
            preferences.edit().putString(ConfigUtil.PREFS_GENERAL_SETTING_INFO, generalSettingJson).apply();
        }
    }

    /**
     * Records or replaces this station's batch summary in the local settlement list, then redraws
     * the settlement screen if it is open.
     */
    private void updateDataCapSummary(DataCapSettlementDTO currentDataCapDTO) {
        if (currentDataCapDTO == null) {
            return;
        }

        // A summary that contains() matches is replaced only when its suffix index equals this
        // station's. A matched summary for another suffix changes nothing in the list.
        if (contains(currentDataCapDTO)) {
            if (currentDataCapDTO.getSuffixIndex() != null
                    && mDatabase.getStation().getSuffixIndex() != null
                    && currentDataCapDTO.getSuffixIndex().equals(mDatabase.getStation().getSuffixIndex())) {
                // The first local entry with the same terminal id is removed and the new one
                // appended at the end, so list order follows the most recent update.
                for (DataCapSettlementDTO dataCapSettlementDTO : mDatabase.getLocalDataCapSettlementDTOList()) {
                    if (dataCapSettlementDTO.getTerminalId() != null
                        && currentDataCapDTO.getTerminalId() != null
                            && dataCapSettlementDTO.getTerminalId().equals(currentDataCapDTO.getTerminalId())) {
                        // The break comes right after the list changes, so the for-each iterator
                        // is never advanced over a modified list.
                        mDatabase.getLocalDataCapSettlementDTOList().remove(dataCapSettlementDTO);
                        mDatabase.getLocalDataCapSettlementDTOList().add(currentDataCapDTO);
                        break;
                    }
                }
            }
        } else {
            // A summary that contains() does not match is appended as new.
            mDatabase.getLocalDataCapSettlementDTOList().add(currentDataCapDTO);
        }
        Log.d(TAG, "checkAndAddDataCapSettlementDTO SIZE: " + mDatabase.getLocalDataCapSettlementDTOList().size() + currentDataCapDTO.getSerialNumber());
        // The settlement screen redraws even when the list was not changed.
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
            if (fragment instanceof FragmentBankcardSettlement) {
                FragmentBankcardSettlement bankcardSettlement = (FragmentBankcardSettlement) fragment;
                bankcardSettlement.renderBankcardPinpad();
            }
        }
    }

    /**
     * Reports whether a summary should count as already known. With an empty local list it returns
     * false.
     */
    private boolean contains(DataCapSettlementDTO currentDataCapDTO) {
        for (DataCapSettlementDTO dataCapSettlementDTO : mDatabase.getLocalDataCapSettlementDTOList()) {
            // Any local entry makes a summary with a null or blank terminal id count as known, so
            // such summaries are never appended. Otherwise a match needs the same terminal id and
            // the same id, for example terminal T1 with id 7 against T1 with id 7, and both ids
            // must be non-null.
            if (currentDataCapDTO.getTerminalId() == null
                    || currentDataCapDTO.getTerminalId().trim().length() == 0
                    || (currentDataCapDTO.getTerminalId().equals(dataCapSettlementDTO.getTerminalId())
                        && currentDataCapDTO.getId().longValue() == dataCapSettlementDTO.getId().longValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the local entry for the settled terminal and request as done, then passes the incoming
     * result to the settlement screen.
     */
    private void updateDataCapSettlement(DataCapSettlementDTO currentDataCapDTO) {

        // mark the matching local settlement entry as settled and clear its bank data
        for (DataCapSettlementDTO dataCapSettlementDTO : mDatabase.getLocalDataCapSettlementDTOList()) {
            // A match needs the same terminal id, the same request id and a non-blank incoming
            // result code. Only the first match is considered.
            if (currentDataCapDTO.getTerminalId() != null && currentDataCapDTO.getTerminalId().equals(dataCapSettlementDTO.getTerminalId())
                    && currentDataCapDTO.getId().longValue() == dataCapSettlementDTO.getId().longValue()
                    && currentDataCapDTO.getResultCode() != null
                    && currentDataCapDTO.getResultCode().trim().length() > 0
            ) {
                // Result codes Error, Failed and TimeOut, compared ignoring case, leave the entry
                // unchanged. Any other code stores Success and clears the entry's bank data.
                if(!currentDataCapDTO.getResultCode().equalsIgnoreCase("Error")
                        && !currentDataCapDTO.getResultCode().equalsIgnoreCase("Failed")
                        && !currentDataCapDTO.getResultCode().equalsIgnoreCase("TimeOut")){
                    dataCapSettlementDTO.setResultCode(CmdStatus.Success.name());
                    dataCapSettlementDTO.resetBankData();
                }
                break;
            }
        }
        // The screen receives the incoming DTO even when no local entry matched or the result was
        // a failure, so it can show the failed status.
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
            if (fragment instanceof FragmentBankcardSettlement) {
                FragmentBankcardSettlement bankcardSettlement = (FragmentBankcardSettlement) fragment;
                bankcardSettlement.updateData(currentDataCapDTO);
                bankcardSettlement.renderBankcardPinpad();
            }
        }
    }

    /**
     * Returns the context given to the constructor.
     */
    private Context getContext() {
        return mContext;
    }

}
