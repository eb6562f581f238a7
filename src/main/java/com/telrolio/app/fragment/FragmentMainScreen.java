package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.adapter.PaymentRequestAdapter;
import com.telrolio.app.adapter.ServiceCategoryAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.PaymentRequestType;
import com.telrolio.app.model.AutoDiscountSetting;
import com.telrolio.app.model.ComboService;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.Tech;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Main screen fragment that holds the in-progress bill: customers, payment groups, extra charges
 * and request type.
 */
public class FragmentMainScreen extends AbstractFragment {
    private static final String TAG = "MAIN";
    Fragment movedFragment = null;

    private static final int TECH = 0;
    private static final int SERVICE = 1;
    public TextView queueSize;
    public FragmentGuestListDialog fragmentGuestListDialog;
    private PaymentGroup paymentGroup = new PaymentGroup();
    private List<PaymentGroup> paymentGroups = new ArrayList<>();
    private List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();
    private ComboService comboService;
    private View mainView;
    private Bundle savedInstanceState;
    
    private Service mainService;
    private List<Service> currentServices;
    private GridView gridServices;
    private Tech selectingTech;
    private LinearLayout paymentLayout;
    private double paymentAmounts = 0;
    private int paymentEleId = 0;
    private long selectedPaymentEleId = -1;
    private long selectedExtraCharge = -1;

    private PaymentRequest selectingPaymentRequest;
    private int selectedElements = 0;
    private String billNumber = "";
    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;

    }

    private String paymentRequestType = PaymentRequestType.STATION.name();

    private Customer mainCustomer = null;
    private Customer addClientCustomer = null;
    private boolean isAddClient = false;

    private String bilNumberOnTablet = "";

    AutoDiscountSetting activedDiscountSetting;
    private List<Tech> busyTechs = new ArrayList<>();
    private List<Tech> activeTechs = new ArrayList<>();
    private List<Tech> inactiveTechs = new ArrayList<>();

    private boolean enableDeletePaymentQueue;
    private LinearLayout layoutExtraCharge;


    public PaymentRequestAdapter paymentRequestAdapter;
    private Button btnAddClient;
    private Dialog paymentRequestDialog;
    private long naCustomerID = 0;
    private String weekEndDate = "";
    private String weekEndToDate;
    private TextView textBillNumber;
    private TextView textBillAmounts;


    private Gson gson = new Gson();
    private TextView smsBalance;
    private TextView smsUsed;


    private double totalExtraCharges = 0;


    private boolean supportTech = false;
    private ConcurrentHashMap<String, Boolean> dayendMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Boolean> cycleEndMap = new ConcurrentHashMap<>();


    private RecyclerView recyclerServiceCategories;
    private ServiceCategoryAdapter serviceCategoryAdapter;
    private NoScrollableGridView gridActiveTechs, gridBusyTechs, gridInactiveTechs;
    private View viewLine, viewLineBusy;
    private AlertDialog editApptDialog;

    String reportType, reportTypeSelected;


    Order order = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without saved state, restore from the fragment arguments instead
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        // An empty bundle is treated like no bundle, so every field keeps its initializer value.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            // These fields become null when their key is missing, because Gson yields null for
            // null input.
            selectingPaymentRequest = gson.fromJson(savedInstanceState.getString("paymentRequest"), PaymentRequest.class);
            mainCustomer = gson.fromJson(savedInstanceState.getString("mainCustomer"), Customer.class);
            addClientCustomer = gson.fromJson(savedInstanceState.getString("addClientCustomer"), Customer.class);
            paymentEleId = savedInstanceState.getInt("paymentEleId", 0);
            naCustomerID = savedInstanceState.getLong("naCustomerID", 0);
            isAddClient = savedInstanceState.getBoolean("isAddClient", false);
            billNumber = savedInstanceState.getString("billNumber", "");
            // This read has no default, so a missing key is replaced with STATION below.
            paymentRequestType = savedInstanceState.getString("paymentRequestType");
            if (paymentRequestType == null) {
                paymentRequestType = PaymentRequestType.STATION.name();
            }
            bilNumberOnTablet = savedInstanceState.getString("bilNumberOnTablet", "");
            // The anonymous TypeToken subclass keeps the List element type at runtime; a plain
            // List.class would give Gson untyped maps instead of ExtraChargeDetail objects.
            extraChargeDetails = gson.fromJson(savedInstanceState.getString("extraChargeDetails"), new TypeToken<List<ExtraChargeDetail>>() {
            }.getType());
            // Gson returns null when the key is absent, so fall back to an empty list to let later
            // code iterate without null checks.
            if (extraChargeDetails == null) {
                extraChargeDetails = new ArrayList<>();
            }
            // The stored total is restored as saved, not recomputed from the restored groups.
            paymentAmounts = savedInstanceState.getDouble("paymentAmounts", 0);
            paymentGroups = gson.fromJson(savedInstanceState.getString("paymentGroups"), new TypeToken<List<PaymentGroup>>() {
            }.getType());
            if (paymentGroups == null) {
                paymentGroups = new ArrayList<>();
            }
            // The last restored group becomes the active one and is the same object as the list's
            // final element, so edits to either show in both. With no groups, the fresh empty
            // group from the field initializer stays active and is not in the list.
            if (paymentGroups.size() > 0) {
                paymentGroup = paymentGroups.get(paymentGroups.size() - 1);
            }

        }
    }




}
