/*
 * Runs the gift card refund screen: the clerk looks a card up by MSR ID, gift card code or
 * customer mobile, splits its refund amount into cash and card portions on an on-screen keypad,
 * and submits. Lookup, card return and refund each run in a static AsyncTask that holds the
 * fragment through a WeakReference and works on the shared fields giftCardBalanceDTO, summary and
 * dataCapTransaction. When there is a card portion, submitting first sends a Return through the
 * PAX terminal or the DataCap model, and the refund task starts only once that return is approved;
 * a cash-only refund goes straight to the refund task. A successful refund prints a receipt and
 * resets the split. The inherited sync flag keeps the submit and navigation buttons idle while a
 * step is in flight.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.MainActivity;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.GiftcardRefundAdapter;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCardBalanceDTO;
import com.telrolio.app.model.GiftCardSetting;
import com.telrolio.app.model.GiftcardBillDTO;
import com.telrolio.app.model.GiftcardReport;
import com.telrolio.app.model.Payment;
import com.telrolio.app.paxposlink.PAXProcessPayment;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Relies on members inherited from AbstractFragment: sync, mDatabase, isSafe, showProcessing,
 * hideProcessing, showMessage, the reformat helpers, and the keypad helpers appendText, removeText
 * and removeAlText.
 */
public class FragmentGiftCardVoidCancel extends AbstractFragment {
    /**
     * Log tag used when a duplicate card request is dropped.
     */
    private static final String TAG = "REFUNDGIFTCARD";
    private TextView textTotalPayment, textCash, textCheck, textCreditCard, textDebitCard, textOther;

    private TextView textCreditCardName, textCheckName, textDebitCardName;

    private TextView totalDue, receiptName, receiptDate;
    private EditText editRemarks;
    private EditText editKeyword;
    private ListView lvRefundList;
    private View view;
    private PAXProcessPayment paxProcessPayment;
    /**
     * Printer stream of the current receipt, kept as a field so the catch block in printReceipt
     * can still end the session.
     */
    private OutputStream printerSession;
    /**
     * Tender chosen by the Cash or Credit button. addPayment switches on it, so with the default a
     * keypad Enter records cash; only "CASH" and "CREDIT" reach the summary.
     */
    private String paymentType = "CASH";
    /**
     * Keyword length limit in BY MSR ID mode. It is set near the end of onCreateView from the
     * configured card digits plus room for dashes, and stays 24 when no digit count is configured.
     */
    private int maxLengthMSR;
    /**
     * The order must match the spinner positions, because onItemSelected looks the mode up by
     * position; the strings are also compared by value throughout the class.
     */
    private static String[] REPORT_TYPES = {"BY MSR ID", "BY GC CODE", "BY CUST MOBILE"};
    private String reportType = REPORT_TYPES[0];
    /**
     * Result of the last lookup, written by CheckGiftCardTask on its worker thread. The Cash,
     * Credit and Submit paths do nothing while it is null.
     */
    GiftCardBalanceDTO giftCardBalanceDTO;
    /**
     * Card response from the last approved or PAX-processed return; cleared after a successful
     * refund.
     */
    public DataCapTransactionDTO dataCapTransaction;
    /**
     * Running refund split: cash and creditCard hold the entered portions and payment holds their
     * sum. giftcardBillNo is filled before the card return so that the refund reuses it. Replaced
     * with a new instance after a successful refund or a failed lookup.
     */
    private GiftcardBillDTO summary = new GiftcardBillDTO();
    /**
     * UUIDs of card requests already handed to the PAX terminal, so one request object is
     * processed at most once. It is concurrent because DataCapTask writes it from a worker thread.
     */
    private ConcurrentHashMap<String, Boolean> datacapTransMap = new ConcurrentHashMap<>();
    /**
     * Amount field whose text the TextWatcher below keeps as a cent-shifted decimal.
     */
    private EditText editPaymentAmount;

    @Override
    public void onStart() {
        super.onStart();
        // MainActivity.resetMSR is called every time the fragment starts, and only when the host
        // is a MainActivity.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).resetMSR();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_giftcard_void, container, false);

        // Although the id names a date, this spinner picks the search mode from REPORT_TYPES.
        Spinner spinner = view.findViewById(R.id.spinnerDate);
        CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(), REPORT_TYPES)
                .setTextSize(20);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Each mode change clears the keyword and sets a matching hint and length limit:
            // maxLengthMSR for MSR IDs, 12 characters for the other two modes.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                reportType = REPORT_TYPES[pos];
                editKeyword.setText("");
                editKeyword.setHint(reportType.equalsIgnoreCase("BY GC CODE") ? "Giftcard Code" : reportType.equalsIgnoreCase("BY MSR ID") ? "MSR ID" : reportType.equalsIgnoreCase("BY CUST MOBILE") ? "Cust Mobile" : "");
                editKeyword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                        reportType.equalsIgnoreCase("BY MSR ID") ? maxLengthMSR : 12
                )});
                // In MSR mode, focus moves to the keyword and the field is passed to
                // MainActivity.read900 along with true.
                if (reportType.equalsIgnoreCase("BY MSR ID")) {
                    editKeyword.requestFocus();
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).read900(editKeyword, true);
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> view) {
            }
        });
        lvRefundList = view.findViewById(R.id.lvGiftCardList);
        textTotalPayment = view.findViewById(R.id.textTotalPayment);
        textCash = view.findViewById(R.id.textCash);
        textCreditCard = view.findViewById(R.id.textCreditCard);

        editKeyword = view.findViewById(R.id.editGiftCardCode);
        // The system keyboard is suppressed, so text arrives only through code such as the host or
        // the reformat helpers.
        editKeyword.setShowSoftInputOnFocus(false);
        editKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while the reformat helper rewrites the text;
                // otherwise that rewrite would fire afterTextChanged again recursively. It is
                // re-attached at the end, even when the text is empty.
                editKeyword.removeTextChangedListener(this);
                if (s.length() > 0) {
                    if (reportType.equalsIgnoreCase("BY CUST MOBILE")) {
                        reformatPhone(editKeyword, s);
                    } else if (reportType.equalsIgnoreCase("BY GC CODE")) {
                        reformatCode(editKeyword, s);
                    } else reformatMSR(editKeyword, s);

                }

                editKeyword.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });

        Button btnSearch = view.findViewById(R.id.btnSearch);
        setButtonEffect(btnSearch, R.color.color_sky_bold);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the lookup for the current keyword in the current mode.
                searchGiftcard();
            }
        });

        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        setButtonEffect(btnSubmit, R.color.color_blue);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit is ignored while another step holds sync and when validateAmount rejects
                // the split. sync is then held through the dialog: NO releases it, and on YES the
                // tasks started by submitRefund release it later.
                if (sync.get()) return;
                if (!validateAmount()) return;
                sync.set(true);
                new AlertDialog.Builder(getContext())
                        .setTitle("Confirmation")
                        .setMessage("Are you sure to Submit Refund ?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton("YES", (dialog, id) -> {
                            submitRefund();
                        })
                        .setNegativeButton("NO", (dialog, id) -> {
                            sync.set(false);
                        })
                        .show();
            }
        });


        Button btnGiftCardSales = view.findViewById(R.id.btnGiftCardSales);
        setButtonEffect(btnGiftCardSales, R.color.color_green);
        // Swaps this screen for FragmentGiftCard in fragment_container and passes on this
        // fragment's arguments; sync guards against a double tap and is released after commit.
        btnGiftCardSales.setOnClickListener((View v) -> {
            if (sync.get()) return;
            sync.set(true);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager == null) {
                sync.set(false);
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = new FragmentGiftCard();
            transaction.replace(R.id.fragment_container, fragment);
            fragment.setArguments(getArguments());
            transaction.commit();
            sync.set(false);
        });

        Button btnMembershipSales = view.findViewById(R.id.btnMembershipSales);
        setButtonEffect(btnMembershipSales, R.color.color_green);
        // Same swap, to FragmentGiftCardMembership.
        btnMembershipSales.setOnClickListener((View v) -> {
            if (sync.get()) return;
            sync.set(true);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager == null) {sync.set(false); return;}
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = new FragmentGiftCardMembership();
            transaction.replace(R.id.fragment_container, fragment);
            fragment.setArguments(getArguments());
            transaction.commit();
        });

        // The membership button is hidden when membership is disabled in the general settings;
        // INVISIBLE keeps its space in the layout.
        if(!LocalDatabase.getInstance().getGeneralSettingModel().getMemberSetting().getEnableMembership()) btnMembershipSales.setVisibility(View.INVISIBLE);

        Button btnMainScreen = view.findViewById(R.id.btnMainScreen);
        setButtonEffect(btnMainScreen);
        // Goes back to the main screen only after confirmation; either choice releases sync and
        // dismisses the dialog.
        btnMainScreen.setOnClickListener((View v) -> {
            if (sync.get())
                return;
            sync.set(true);
            Dialog dialog = new Dialog(getContext());
            showConfirmDialog(dialog, getContext().getString(R.string.confirm), getContext().getString(R.string.msg_back_main_screen),
                    view -> {
                        sync.set(false);
                        dialog.dismiss();
                        backMainScreen();
                    }, view -> {
                        sync.set(false);
                        dialog.dismiss();
                    });
        });

        Button btnPoint = view.findViewById(R.id.btnPoint);
        setButtonEffect(btnPoint, R.color.color_dark);
        btnPoint.setOnClickListener((View v) -> {
            // Keypad keys go through the inherited appendText. When a point lands in the amount
            // field, that field's watcher removes it again, so amounts there are built from digits
            // alone.
            appendText(".");
        });

        Button btn0 = view.findViewById(R.id.btn0);
        setButtonEffect(btn0, R.color.color_dark);
        btn0.setOnClickListener((View v) -> {
            appendText("0");
        });

        // Keys 1 to 3 use the layout ids btnUnselectTech, btnEditCust and btnAssignMore.
        Button btn1 = view.findViewById(R.id.btnUnselectTech);
        setButtonEffect(btn1, R.color.color_dark);
        btn1.setOnClickListener((View v) -> {
            appendText("1");
        });

        Button btn2 = view.findViewById(R.id.btnEditCust);
        setButtonEffect(btn2, R.color.color_dark);
        btn2.setOnClickListener((View v) -> {
            appendText("2");
        });

        Button btn3 = view.findViewById(R.id.btnAssignMore);
        setButtonEffect(btn3, R.color.color_dark);
        btn3.setOnClickListener((View v) -> {
            appendText("3");
        });

        Button btn4 = view.findViewById(R.id.btn4);
        setButtonEffect(btn4, R.color.color_dark);
        btn4.setOnClickListener((View v) -> {
            appendText("4");
        });

        Button btn5 = view.findViewById(R.id.btn5);
        setButtonEffect(btn5, R.color.color_dark);
        btn5.setOnClickListener((View v) -> {
            appendText("5");
        });

        Button btn6 = view.findViewById(R.id.btn6);
        setButtonEffect(btn6, R.color.color_dark);
        btn6.setOnClickListener((View v) -> {
            appendText("6");
        });

        Button btn7 = view.findViewById(R.id.btn7);
        setButtonEffect(btn7, R.color.color_dark);
        btn7.setOnClickListener((View v) -> {
            appendText("7");
        });

        Button btn8 = view.findViewById(R.id.btn8);
        setButtonEffect(btn8, R.color.color_dark);
        btn8.setOnClickListener((View v) -> {
            appendText("8");
        });

        Button btn9 = view.findViewById(R.id.btn9);
        setButtonEffect(btn9, R.color.color_dark);
        btn9.setOnClickListener((View v) -> {
            appendText("9");
        });

        Button btnTab = view.findViewById(R.id.btnTab);
        setButtonEffect(btnTab, R.color.color_red);
        btnTab.setOnClickListener((View v) -> {
            // btnTab calls the inherited removeAlText, and btnDelete below calls removeText.
            removeAlText();
        });

        Button btnDelete = view.findViewById(R.id.btnDelete);
        setButtonEffect(btnDelete, R.color.color_red);
        btnDelete.setOnClickListener((View v) -> {
            removeText();
        });

        Button btnEnter = view.findViewById(R.id.btnEnter);
        setButtonEffect(btnEnter, R.color.color_green);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enter needs a non-blank amount. addPayment then rejects a zero value and records
                // anything else under the current paymentType.
                if (editPaymentAmount.getText().toString().trim().length() == 0) {
                    showDialog("Information Dialog", "Please ENTER payment amount");
                    editPaymentAmount.requestFocus();
                    return;
                } else {
                    addPayment();
                }
            }
        });

        editPaymentAmount = view.findViewById(R.id.paymentAmount);
        editPaymentAmount.setShowSoftInputOnFocus(false);
        editPaymentAmount.setOnClickListener(v -> {
        });
        // Eight characters allow amounts up to 99999.99.
        editPaymentAmount.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(8)
        });
        editPaymentAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Detached while setText rewrites the field, for the same recursion reason as the
                // keyword watcher.
                editPaymentAmount.removeTextChangedListener(this);

                if (s.toString().length() > 0) {
                    // A trailing point is dropped and the cursor moved to the end; decimals come
                    // only from the cent shift below.
                    if (s.toString().substring(s.toString().length() - 1).equals(".")) {
                        editPaymentAmount.setText(editPaymentAmount.getText().toString().substring(0,
                                s.toString().length() - 1));
                        editPaymentAmount.setSelection(editPaymentAmount.getText().toString().length());
                    } else {
                        // The text is read as cents: the value is scaled by ten to the power of
                        // its decimal count (1, 2 or 3), rounded, then divided by 100. Typing 5
                        // into an empty field gives round(5)=5, shown as 0.05. If df2 prints two
                        // decimals, typing 1 next makes 0.051 (three decimals), round(51)=51,
                        // shown as 0.51. Deleting back to 0.5 (one decimal) gives round(5)=5,
                        // which is 0.05 again.
                        long parsed = Math.round(NumberUtil.parseDouble(s.toString()));
                        if (s.toString().contains(".")) {
                            String[] array = s.toString().split("\\.");
                            if (array[1].length() == 1)
                                parsed = Math.round(NumberUtil.parseDouble(s.toString()) * 10.0);
                            if (array[1].length() == 3)
                                parsed = Math.round(NumberUtil.parseDouble(s.toString()) * 1000.0);
                            if (array[1].length() == 2)
                                parsed = Math.round(NumberUtil.parseDouble(s.toString()) * 100.0);
                        }
                        double amount = parsed / 100.0d;
                        editPaymentAmount.setText(FormatUtils.df2.format(amount));
                        editPaymentAmount.setSelection(editPaymentAmount.getText().toString().length());
                    }
                }

                editPaymentAmount.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });


        Button btnCash = view.findViewById(R.id.btnCash);
        setButtonEffect(btnCash, R.color.color_green_bold);
        // Prefills the most cash still allowed: the refund amount minus payment, plus the current
        // cash, because addPayment replaces the cash amount rather than adding to it. With refund
        // 50, cash 20 and credit 10, payment is 30 and the field gets 50-30+20=40, written as 4000
        // cents, which the watcher shows as 40.00.
        btnCash.setOnClickListener((View v) -> {
            if (giftCardBalanceDTO == null) return;
            Double remainedAmount =  giftCardBalanceDTO.getRefundAmount() - summary.getPayment() + summary.getCash();
            editPaymentAmount.setText(FormatUtils.df0.format(remainedAmount * 100));
            editPaymentAmount.requestFocus();
            editPaymentAmount.setSelection(editPaymentAmount.getText().length());
            paymentType = "CASH";
        });

        Button btnCreditCard = view.findViewById(R.id.btnCreditCard);
        setButtonEffect(btnCreditCard, R.color.color_green_bold);
        btnCreditCard.setOnClickListener((View v) -> {
            if (giftCardBalanceDTO == null) return;
            // Same calculation for the card portion, adding back the current credit amount.
            Double remainedAmount =  giftCardBalanceDTO.getRefundAmount() - summary.getPayment() + summary.getCreditCard();
            editPaymentAmount.setText(FormatUtils.df0.format(remainedAmount * 100));
            editPaymentAmount.requestFocus();
            editPaymentAmount.setSelection(editPaymentAmount.getText().length());
            paymentType = "CREDIT";
        });

        // The PAX terminal client is created only when the station's gateway is PAX, and
        // DataCapTask uses it only under the same check.
        if (mDatabase.getStation().getGatewayType() != null && mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
            paxProcessPayment = new PAXProcessPayment("", getContext(), SettingINI.getCommSetting(getContext()));
        }
        GiftCardSetting giftCardSetting = mDatabase.getGeneralSettingModel().getGiftcardSetting();
        // Example: 16 digits give 16+15/4=19. 18 digits give 18+17/4=22, which is over 20, so the
        // keyword field, spinner and search button are widened to 260.
        maxLengthMSR = 24;
        if (giftCardSetting != null && giftCardSetting.getNumberOfCardDigits() != null) {
            int digits = giftCardSetting.getNumberOfCardDigits();
            // room for a dash after every four digits
            maxLengthMSR = digits + (digits - 1) / 4;
            if (maxLengthMSR > 20) {
                editKeyword.getLayoutParams().width = 260;
                spinner.getLayoutParams().width = 260;
                btnSearch.getLayoutParams().width = 260;
            }
        }

        return view;
    }

    /**
     * A card portion takes priority: the card return runs first and DataCapTask starts the refund
     * after approval, so a mixed split is refunded in one refund call that carries both amounts.
     * Without a card portion, a positive cash portion goes straight to RefundGiftCardTask.
     * validateAmount has already ensured that a card is loaded and that the total is non-zero and
     * within the refund amount.
     */
    private void submitRefund() {
        if (summary.getCreditCard()!=null && summary.getCreditCard() > 0) {
            DataCapTransactionDTO request = new DataCapTransactionDTO();
            request.setUuid(UUID.randomUUID().toString());
            // DataCapTask.doInBackground overwrites this bill number with a generated one before
            // the request is sent.
            request.setGiftcardBillNo("RF" + giftCardBalanceDTO.getCode());
            request.setRemarks("GC code" + giftCardBalanceDTO.getCode());
            request.setSalonId(mDatabase.getStation().getPosId());
            request.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
            request.setClientId(mDatabase.getStation().getClientId());
            request.setTranCode(EMVTransactionType.Return.name());
            // A Return whose purchase and authorize both equal the card portion, with no gratuity.
            request.setPurchase(summary.getCreditCard());
            request.setGratuity(0.0);
            request.setAuthorize(summary.getCreditCard());
            request.setRefNo("");
            request.setAcctType("CREDIT");
            request.setSequenceNo("1");
            new DataCapTask(this).execute(request);
            return;
        }
        if (summary.getCash()!=null && summary.getCash() > 0) {
            new RefundGiftCardTask(this).execute(giftCardBalanceDTO);
        }
    }

    /**
     * Sends the card return off the main thread. The WeakReference lets a discarded fragment be
     * collected, and every step re-checks it and isSafe.
     */
    private static class DataCapTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO> {
        private WeakReference<FragmentGiftCardVoidCancel> gcRefundReference;

        DataCapTask(FragmentGiftCardVoidCancel fragment) {
            gcRefundReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (gcRefundReference.get() != null) {
                gcRefundReference.get().showProcessing();
            }
        }

        @Override
        protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... datacaps) {
            FragmentGiftCardVoidCancel fragment = gcRefundReference.get();
            if (fragment == null || !fragment.isSafe()) return null;

            // The bill number is generated here, off the main thread because it may call the
            // server, with every occurrence of GC replaced by RF. It is stored in summary, where
            // RefundGiftCardTask finds it already set and reuses it.
            String billNo = fragment.generateBillNo();
            fragment.summary.setGiftcardBillNo(billNo.replace("GC", "RF"));
            datacaps[0].setGiftcardBillNo(fragment.summary.getGiftcardBillNo());
            if (fragment.mDatabase.getStation().getGatewayType() != null && fragment.mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
                fragment.paxProcessPayment.setPaymentType(datacaps[0].getAcctType().toUpperCase());
                // A UUID seen before returns null, which onPostExecute treats as nothing to
                // report.
                if (fragment.datacapTransMap.containsKey(datacaps[0].getUuid())) {
                    Log.i(TAG, "DUP FOR " + datacaps[0].toString());
                    return null;
                }

                fragment.datacapTransMap.put(datacaps[0].getUuid(), true);
                // The PAX result gets voidBefore set to false and is saved through the DataCap
                // model before it is returned.
                fragment.dataCapTransaction = fragment.paxProcessPayment.process(datacaps[0]);
                fragment.dataCapTransaction.setVoidBefore(false);
                fragment.mDatabase.getDatacapModel().saveDataCapRequest(fragment.dataCapTransaction, fragment.mDatabase.getStation().getPosId());
                return fragment.dataCapTransaction;
            }
            // Other gateways send the request through the DataCap model, which returns the
            // response.
            return fragment.mDatabase.getDatacapModel().sendDataCapRequest(datacaps[0], fragment.mDatabase.getStation().getPosId());
        }

        @Override
        protected void onPostExecute(DataCapTransactionDTO response) {
            FragmentGiftCardVoidCancel fragment = gcRefundReference.get();
            if (fragment == null || !fragment.isSafe()) return;
            super.onPostExecute(response);
            fragment.hideProcessing();
            // sync is released first; on approval it is taken again for the refund task, which
            // releases it in its own onPostExecute.
            fragment.sync.set(false);
            if (response == null) return;
            // Approval is a string match of cmdStatus against CmdStatus.Approved.name(). The
            // card's account number is written into the balance DTO's remark before the refund is
            // posted.
            if (response.getCmdStatus().equals(CmdStatus.Approved.name())) {
                fragment.dataCapTransaction = response;
                fragment.giftCardBalanceDTO.setRemark("Acct No = " + response.getAcctNo());
                fragment.sync.set(true);
                new RefundGiftCardTask(fragment).execute(fragment.giftCardBalanceDTO);
            } else {
                fragment.showMessage("Refund has been NOT processed SUCCESSFULLY");
            }
        }
    }

    /**
     * Compares whole cents via Math.round(x*100), so floating error cannot reject an exact match:
     * refund 25.10 and payment 25.1 both become 2510. Returns false without a message when no card
     * is loaded.
     */
    private boolean validateAmount() {
        if (giftCardBalanceDTO == null) return false;
        double refundAmount = giftCardBalanceDTO.getRefundAmount();
        if (Math.round(summary.getPayment() * 100) == 0) {
            showDialog("Amount Warning", "Please Enter Refund!");
            return false;
        }
        if (Math.round(refundAmount * 100) < Math.round(summary.getPayment() * 100)) {
            showDialog("Amount Warning", "CANNOT EXCEED $" + FormatUtils.df2max.format(refundAmount));
            return false;
        }
        return true;
    }

    /**
     * Each call replaces the portion for the current tender rather than adding to it, then
     * recomputes payment as credit plus cash. Entering 10 as cash twice leaves cash at 10. The
     * amount field is then cleared.
     */
    private void addPayment() {
        if (paymentType.isEmpty()) {
            return;
        }
        double amount = NumberUtil.parseDouble(editPaymentAmount.getText().toString());
        if (amount == 0) {
            showDialog("Invalid Amount", "Amount must be greater than 0");
            editPaymentAmount.requestFocus();
            return;
        }
        Payment payment = new Payment();
        payment.setStatus(PaymentStatus.PENDING);
        if (summary == null) summary = new GiftcardBillDTO();
        switch (paymentType) {
            case "CASH":
                payment.setType(PaymentType.CASH_GIFTCARD);
                payment.setTotal(amount);
                summary.setCash(amount);
                break;
            case "CREDIT":
                payment.setType(PaymentType.CREDIT_GIFTCARD);
                payment.setTotal(amount);
                summary.setCreditCard(amount);
                break;
        }

        summary.setPayment(summary.getCreditCard() + summary.getCash());
        renderSummary();
        editPaymentAmount.getText().clear();
        editPaymentAmount.clearFocus();
    }

    private void searchGiftcard() {
        // Dashes added by the reformatting are removed before searching. A key shorter than three
        // characters is rejected with a message, and an empty one is ignored.
        String msrID = editKeyword.getText().toString().replaceAll("-", "");
        if (msrID.isEmpty()) return;
        if (msrID.length() >= 3)
            new CheckGiftCardTask(this).execute(msrID);
        else {
            showMessage("Invalid Giftcard Code: " + msrID);
        }
    }

    /**
     * Looks the card up in the current mode and stores the result in the fragment's
     * giftCardBalanceDTO from the worker thread.
     */
    private static class CheckGiftCardTask extends AsyncTask<String, Object, GiftCardBalanceDTO> {
        private GiftcardReport giftcardReport;
        private WeakReference<FragmentGiftCardVoidCancel> reference;

        CheckGiftCardTask(FragmentGiftCardVoidCancel fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentGiftCardVoidCancel fragment = reference.get();
            if (fragment == null || !fragment.isSafe()) return;
            fragment.showProcessing();
        }

        @Override
        protected GiftCardBalanceDTO doInBackground(String... str) {
            FragmentGiftCardVoidCancel fragment = reference.get();
            if (fragment == null || !fragment.isSafe()) return null;
            // The mode maps to the lookup keys BYPHONE, BYMSR or BYCODE; the station's POS id and
            // isLinkSalon flag are passed along.
            fragment.giftCardBalanceDTO = fragment.mDatabase.getPromotionModel()
                .getGiftcardBalance(fragment.reportType.equalsIgnoreCase("BY CUST MOBILE")
                        ? "BYPHONE" : fragment.reportType.equalsIgnoreCase("BY MSR ID")
                        ? "BYMSR" : "BYCODE", str[0], fragment.mDatabase.getStation().getPosId(),fragment.mDatabase.getStation().isLinkSalon());
            return fragment.giftCardBalanceDTO;
        }

        @Override
        protected void onPostExecute(GiftCardBalanceDTO balance) {
            FragmentGiftCardVoidCancel fragment = reference.get();
            if (fragment == null || !fragment.isSafe()) return;
            fragment.hideProcessing();
            // A null result, or one without an id, counts as not found: the screen is cleared with
            // an empty DTO and the split is reset. A found card keeps the current summary.
            if (balance == null || balance.getId() == null) {
                fragment.showMessage(String.format("NOT FOUND Giftcard %s : %s",fragment.reportType.toUpperCase(), fragment.editKeyword.getText()));
                fragment.renderGiftCard(new GiftCardBalanceDTO());
                fragment.summary = new GiftcardBillDTO();
            } else {
                fragment.renderGiftCard(balance);
            }
        }

    }

    /**
     * Fills the detail fields and lists balanceDTO.getGiftcards(), or an empty list when that is
     * null. It prefills the amount field with the refund amount in cents, so 12.5 is written as
     * 1250 and shown by the watcher as 12.50. A null MSR, phone or expiration date shows as empty
     * text.
     */
    void renderGiftCard(GiftCardBalanceDTO balanceDTO) {
        ((TextView) view.findViewById(R.id.tvMSR)).setText(balanceDTO.getMsrId() != null ? FormatUtils.formatMSRID(balanceDTO.getMsrId()) : "");
        ((TextView) view.findViewById(R.id.tvPhone)).setText(balanceDTO.getMobilePhone() != null?FormatUtils.formatPhoneNumber(balanceDTO.getMobilePhone()):"");
        ((TextView) view.findViewById(R.id.tvBalance)).setText(FormatUtils.dfCurrency.format(balanceDTO.getBalance()));
        ((TextView) view.findViewById(R.id.tvRefundAmount)).setText(FormatUtils.dfCurrency.format(balanceDTO.getRefundAmount()));
        ((TextView) view.findViewById(R.id.tvGCCode)).setText(FormatUtils.formatCode(balanceDTO.getCode()));
        ((TextView) view.findViewById(R.id.expirationDate)).setText(balanceDTO.getExpirationDate()!=null?DateUtil.formatDate(balanceDTO.getExpirationDate(), "MM/dd/yyyy"):"");
        GiftcardRefundAdapter adapter = new GiftcardRefundAdapter(getContext(), balanceDTO.getGiftcards()!=null?balanceDTO.getGiftcards():new ArrayList<>());
        lvRefundList.setAdapter(adapter);
        editPaymentAmount.setText(FormatUtils.df0.format(balanceDTO.getRefundAmount() * 100));
    }

    /**
     * Shows the total plus the cash and card amounts. The cash text is rewritten only when cash is
     * non-zero and the card text only when the card portion is positive. The card label gets the
     * account number when summary carries a DataCap transaction.
     */
    private void renderSummary() {
        if (summary == null) summary = new GiftcardBillDTO();

        textTotalPayment.setText(FormatUtils.df2.format(summary.getPayment()));

        if (summary.getCash() != null && summary.getCash() != 0) {
            textCash.setText(FormatUtils.df2.format(summary.getCash()));
            ((View) textCash.getParent()).setVisibility(View.VISIBLE);
        } else {

            ((View) textCash.getParent()).setVisibility(View.VISIBLE);
        }

        if (summary.getCreditCard() != null && summary.getCreditCard() > 0) {
            if (summary.getDataCapTransaction() != null) {
                textCreditCardName.setText("Card Payment (" + summary.getDataCapTransaction().getAcctNo() + ")");
            }
            textCreditCard.setText(FormatUtils.df2.format(summary.getCreditCard()));
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Posts the refund with the split attached. It runs after an approved card return, or directly
     * when the refund is cash only.
     */
    private static class RefundGiftCardTask extends AsyncTask<GiftCardBalanceDTO, Object, GiftCardBalanceDTO> {
        private WeakReference<FragmentGiftCardVoidCancel> reference;

        RefundGiftCardTask(FragmentGiftCardVoidCancel fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentGiftCardVoidCancel fragment = reference.get();
            if (fragment == null || !fragment.isSafe()) return;
            fragment.showProcessing();
        }

        @Override
        protected GiftCardBalanceDTO doInBackground(GiftCardBalanceDTO... giftcards) {
            FragmentGiftCardVoidCancel fragment = reference.get();
            if (fragment == null || !fragment.isSafe()) return null;
            // A bill number is generated here only when it is missing or blank, so a card return
            // and its refund share one number.
            if (fragment.summary.getGiftcardBillNo() == null || (fragment.summary.getGiftcardBillNo() != null && fragment.summary.getGiftcardBillNo().trim().length() == 0)) {
                String billNo = fragment.generateBillNo();
                fragment.summary.setGiftcardBillNo(billNo.replace("GC", "RF"));
            }
            // The summary travels inside the balance DTO; the server answers with the updated
            // balance and its bill.
            fragment.giftCardBalanceDTO.setGiftcardBill(fragment.summary);
            return fragment.mDatabase.getPromotionModel().refund(fragment.giftCardBalanceDTO);
        }

        @Override
        protected void onPostExecute(GiftCardBalanceDTO balance) {
            FragmentGiftCardVoidCancel fragment = reference.get();
            if (fragment == null || !fragment.isSafe()) return;
            fragment.hideProcessing();
            // sync is released whether or not the server returned a balance. A null result shows
            // a failure message.
            fragment.sync.set(false);
            if (balance != null) {
                fragment.showMessage("Refund Giftcard Successfully! ");
                // The receipt uses the returned balance and bill. The split and card response are
                // then reset, so the next refund starts empty.
                fragment.printReceipt(balance, balance.getGiftcardBill(), fragment.getContext().getString(R.string.customer_copy));
                fragment.summary = new GiftcardBillDTO();
                fragment.dataCapTransaction = null;
                fragment.renderSummary();
            } else {
                fragment.showMessage("Refund Giftcard has been NOT processed SUCCESSFULLY");
            }
        }

    }

    /**
     * Retries the connection once through PrinterFactory.initialize and stops with a message if
     * the printer is still disconnected. It writes the header, bill number and time, the card
     * details, the refunded total with its cash and card lines, the copy title, six line feeds and
     * a cut. sync is released after printing or after any exception, and both paths end the
     * session.
     */
    private void printReceipt(GiftCardBalanceDTO balance, GiftcardBillDTO summary, String receiptTitle) {
        try {
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }

            if (!PrinterFactory.checkConnection()) {
                showMessage("PRINTER IS NOT CONNECTED");
                return;
            }

            printerSession = PrinterFactory.getPrinterConnection();
            GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
            // Initialize:
            printerSession.write(PrinterUtils.initialize);

            // print header receipt
            PrinterUtils.printHeaderReceipt(printerSession, generalSetting);

            // print date
            PrinterUtils.printDoubleDash(printerSession);
            printerSession.write(PrinterUtils.toLine(String.format("#%s", summary.getGiftcardBillNo()), DateUtil.formatDate(summary.getCreatedDate(), "MM/dd | hh:mm a")));

            // print detail
            PrinterUtils.printDoubleDash(printerSession);
            PrinterUtils.printBoldLine(printerSession, "GIFCARD DETAIL", "");
            printerSession.write(PrinterUtils.toLine ("----------------", ""));
            printerSession.write(PrinterUtils.toLine ("   Giftcard Code", TextUtils.isEmpty(balance.getCode()) ? "" : FormatUtils.formatCode(balance.getCode())));
            printerSession.write(PrinterUtils.toLine ("   MSR ID", TextUtils.isEmpty(balance.getMsrId()) ? "" : FormatUtils.formatMSRID(balance.getMsrId())));
            printerSession.write(PrinterUtils.toLine ("   Mobile Phone", TextUtils.isEmpty(balance.getMobilePhone()) ? "" : FormatUtils.formatPhoneNumber(balance.getMobilePhone())));
            // Balances and refund amounts that are null or not positive print as $ 0.00.
            printerSession.write(PrinterUtils.toLine ("   Remained Bal", balance.getBalance() != null && balance.getBalance() > 0 ? "$ " + FormatUtils.df2.format(balance.getBalance()) : "$ 0.00"));
            printerSession.write(PrinterUtils.toLine ("   Refund Amount", balance.getRefundAmount() != null && balance.getRefundAmount() > 0 ? "$ " + FormatUtils.df2.format(balance.getRefundAmount()) : "$ 0.00"));
            printerSession.write(PrinterUtils.toLine ("   Exp. Date", balance.getExpirationDate()!=null?DateUtil.formatDate(balance.getExpirationDate(), "MM/dd/yyyy"):""));

            // print total payment
            PrinterUtils.printDoubleDash(printerSession);
            // Font size is enlarged for the total line and restored right after it.
            printerSession.write(PrinterUtils.setFontSize(0,1));
            PrinterUtils.printBoldLine(printerSession, "TOTAL REFUNDED", "$ " + FormatUtils.df2.format(summary.getPayment()));
            printerSession.write(PrinterUtils.setFontSize(0,0));
            if (summary.getCash() != 0) {
                printerSession.write(PrinterUtils.toLine("  Cash", "$ " + FormatUtils.df2.format(summary.getCash())));
            }
            // The card line is labelled with the value of
            // summary.getCardNumber4Last(PaymentType.CREDIT).
            if (summary.getCreditCard() > 0)
                printerSession.write(PrinterUtils.toLine("  Card Payment (" + summary.getCardNumber4Last(PaymentType.CREDIT) + ")", "$ " + FormatUtils.df2.format(summary.getCreditCard())));

            PrinterUtils.printDoubleDash(printerSession);
            printerSession.write(receiptTitle.getBytes());

            // Feed Paper
            for (int i = 0; i < 6; i++) printerSession.write("\n".getBytes());
            printerSession.write(PrinterUtils.paperCuter);

            // End session
            PrinterUtils.endPrinterSession(printerSession);
            sync.set(false);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (printerSession != null) PrinterUtils.endPrinterSession(printerSession);
            } catch (Exception ignored) {
            }
            sync.set(false);
        }
    }

    /**
     * Asks the server for a gift card bill number when ConfigUtil.NETWORK_STATUS_ONLINE is set.
     * When offline, or when the server returns an empty string, the local bill sequence supplies
     * the number. Callers run it on worker threads and turn GC into RF.
     */
    private String generateBillNo() {
        String invoiceNum = "";
        if (ConfigUtil.NETWORK_STATUS_ONLINE) {
            invoiceNum = mDatabase.getPromotionModel().generateGiftCardBillForPos(mDatabase.getStation().getPosId(), mDatabase.getStation().getSuffixIndex());
        }

        if ("".equals(invoiceNum)) {
            invoiceNum = mDatabase.getBillSequenceModel().generateGiftcardBillForPos(mDatabase.getStation().getSuffixIndex());
        }
        return invoiceNum;
    }

}
