package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.Tech;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FragmentSelectPayment extends AbstractFragment {
    private static final int SERVICE = 1;
    private static final String TAG = "MAIN";
    private static final int TECH = 0;
    AutoDiscountSetting activedDiscountSetting;
    public PaymentRequestAdapter paymentRequestAdapter;
    public TextView queueSize;
    /**
     * Both report fields start from the same commission cycle and are read while the fragment is
     * constructed.
     */
    String reportTypeSelected = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
    String reportType = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
    private View mainView;
    private View viewLine, viewLineBusy;
    private NoScrollableGridView gridBusyTechs, gridActiveTechs, gridInactiveTechs;
    private GridView gridServices;
    private LinearLayout paymentLayout;
    private List<Service> currentServices;
    private TextView textBillAmounts, textBillNumber;
    private Bundle savedInstanceState;
    private AlertDialog editApptDialog;
    private Dialog paymentRequestDialog;
    private RecyclerView recyclerServiceCategories;
    private ServiceCategoryAdapter serviceCategoryAdapter;
    private OutputStream printerSession;
    private Service mainService;
    private Tech selectingTech;
    private LinearLayout layoutExtraCharge;
    private PaymentGroup paymentGroup = new PaymentGroup();
    private List<PaymentGroup> paymentGroups = new ArrayList<>();
    private List<ExtraChargeDetail> extraChargeDetails = new ArrayList<>();
    private double paymentAmounts = 0;
    private int paymentEleId = 0;
    private long selectedPaymentEleId = -1;
    private long selectedExtraCharge = -1;
    private int selectedElements = 0;
    private String billNumber = "";
    private String paymentRequestType = PaymentRequestType.STATION.name();
    private Customer mainCustomer = null;
    private Customer addClientCustomer = null;
    private boolean isAddClient = false;
    private String bilNumberOnTablet = "";
    private List<Tech> busyTechs = new ArrayList<>();
    private List<Tech> activeTechs = new ArrayList<>();
    private List<Tech> inactiveTechs = new ArrayList<>();
    private long naCustomerID = 0;
    private String weekEndToDate;
    private String weekEndDate = "";
    private Gson gson = new Gson();
    private PaymentRequest selectingPaymentRequest;
    private ComboService comboService;
    private double totalExtraCharges = 0;
    private boolean enableDeletePaymentQueue;
    private TextView smsUsed, smsBalance;
    private ConcurrentHashMap<String, Boolean> dayendMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Boolean> cycleEndMap = new ConcurrentHashMap<>();

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so after recreation the arguments are ignored and
        // the fragment resumes from what it last stored.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getArguments();
        }
        // An empty bundle is skipped, so every field keeps its initializer default, including the
        // fresh PaymentGroup.
        if (bundle != null && !bundle.isEmpty()) {
            // Gson returns null for a null JSON string, so a missing key leaves these objects null
            // rather than failing.
            selectingPaymentRequest = gson.fromJson(bundle.getString("paymentRequest"), PaymentRequest.class);
            mainCustomer = gson.fromJson(bundle.getString("mainCustomer"), Customer.class);
            addClientCustomer = gson.fromJson(bundle.getString("addClientCustomer"), Customer.class);
            paymentEleId = bundle.getInt("paymentEleId", 0);
            naCustomerID = bundle.getLong("naCustomerID", 0);
            isAddClient = bundle.getBoolean("isAddClient", false);
            billNumber = bundle.getString("billNumber", "");
            // This read has no default, so an absent key yields null; the fallback keeps the type
            // at STATION like the field initializer.
            paymentRequestType = bundle.getString("paymentRequestType");
            if (paymentRequestType == null) {
                paymentRequestType = PaymentRequestType.STATION.name();
            }
            bilNumberOnTablet = bundle.getString("bilNumberOnTablet", "");

            // The TypeToken carries the generic element type; without it Gson would build maps
            // instead of ExtraChargeDetail objects.
            extraChargeDetails = gson.fromJson(bundle.getString("extraChargeDetails"), new TypeToken<List<ExtraChargeDetail>>() {
            }.getType());
            // A missing or "null" entry is replaced by an empty list so later code can iterate
            // without null checks.
            if (extraChargeDetails == null) {
                extraChargeDetails = new ArrayList<>();
            }
            paymentAmounts = bundle.getDouble("paymentAmounts", 0);
            paymentGroups = gson.fromJson(bundle.getString("paymentGroups"), new TypeToken<List<PaymentGroup>>() {
            }.getType());
            if (paymentGroups == null) {
                paymentGroups = new ArrayList<>();
            }
            // The last restored group becomes the current one, so editing continues on it; with no
            // groups the new PaymentGroup from the field initializer stays current.
            if (paymentGroups.size() > 0) {
                paymentGroup = paymentGroups.get(paymentGroups.size() - 1);
            }
        }
    }

}
