/*
 * Shows one gift card bill in a dialog and prints it as a retailer or customer receipt.
 * onCreateView parses the bill from the "data" argument with Gson, stores it in giftcardBillDTO
 * and fills the on-screen summary. The print buttons start PrintTask, which calls printReceipt off
 * the UI thread; printReceipt writes the receipt to a printer stream, or hands it to the PAX
 * POSLink printer. Printing reads the same giftcardBillDTO, so onCreateView must run first, and
 * its changes to each gift card's remaining amount also appear on paper. The inherited sync flag
 * lets only one print run at a time.
 */
package com.telrolio.app.fragment.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomerGiftCardReceiptAdapter;
import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.GiftcardBillDTO;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterPOSLinkUtil;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.StringUtils;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * mDatabase, sync, isSafe, showProcessing, hideProcessing, showMessage and setButtonEffect are not
 * declared here, so they come from AbstractDialogFragment.
 */
public class ReportTicketGCDetail extends AbstractDialogFragment {

    /**
     * Set only in onCreateView, from the argument JSON. PrintTask and getCardNumber4Last read it
     * later, so both depend on the view having been created.
     */
    private GiftcardBillDTO giftcardBillDTO;

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
            // Fixes the dialog at 1200 by 910 pixels once the window exists; the null checks skip
            // this when the fragment has no dialog window.
            getDialog().getWindow().setLayout(1200, 910);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // With BOTTOM | END gravity, x and y are offsets in from the end and bottom edges, so the
        // dialog sits 200 px from the end edge and 50 px from the bottom.
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.x = 200;
        params.y = 50;
        getDialog().getWindow().setAttributes(params);
        View view = inflater.inflate(R.layout.fragment_report_ticket_gc_detail, null);
        // Requires a "data" argument holding the bill as JSON; each call re-parses it, so a
        // recreated view starts from fresh amounts rather than adjusted ones.
        String dto = getArguments().getString("data");
        Gson gson = new Gson();
        giftcardBillDTO = gson.fromJson(dto, GiftcardBillDTO.class);

        ((TextView) view.findViewById(R.id.receiptName)).setText(String.format("#%s", giftcardBillDTO.getGiftcardBillNo()));
        ((TextView) view.findViewById(R.id.receiptDate)).setText(DateUtil.formatDate(giftcardBillDTO.getCreatedDate(), "MM/dd | hh:mm a"));

        // The adapter list is the buyer row first, then every recipient gift card in bill order.
        List<GiftCard> giftCards = new ArrayList<>();

        // The buyer row is built from bill-level totals and marked with setBuyer(true); its
        // refill, bonus and balance are the bill's purchase, bonus and balance amounts.
        GiftCard buyerGc = new GiftCard();
        buyerGc.setBuyer(true);
        buyerGc.setRecipientPhone(giftcardBillDTO.getBuyerPhone());
        buyerGc.setRecipientName(giftcardBillDTO.getBuyerName());
        buyerGc.setRefill(giftcardBillDTO.getPurchaseAmount());
        buyerGc.setBonus(giftcardBillDTO.getBonusAmount());
        buyerGc.setTotalBalance(giftcardBillDTO.getBalance());
        giftCards.add(buyerGc);

        // Each recipient's remaining amount has its refill and bonus taken off, skipping whichever
        // is null. For example, stored 150 with refill 100 and bonus 20 becomes 30. These are the
        // same objects printReceipt later prints.
        for (GiftCard gc : giftcardBillDTO.getGiftcards()) {
            if (gc.getRefill() != null) {
                gc.setRemainingAmount(gc.getRemainingAmount() - gc.getRefill());
            }

            if (gc.getBonus() != null) {
                gc.setRemainingAmount(gc.getRemainingAmount() - gc.getBonus());
            }
        }

        // The adjusted recipient cards are added after the buyer row, so the buyer always appears
        // at the top.
        giftCards.addAll(giftcardBillDTO.getGiftcards());

        ListView receiptList = (ListView) view.findViewById(R.id.customer_receipts);
        CustomerGiftCardReceiptAdapter adapter = new CustomerGiftCardReceiptAdapter(getContext(), giftCards);
        adapter.setScreenType(ScreenType.VOID);
        receiptList.setAdapter(adapter);

        TextView feeNameText = (TextView) view.findViewById(R.id.cdName);
        TextView feeText = (TextView) view.findViewById(R.id.cd);
        // The fee row shows only when the setting is enabled, the bill's cd is positive and the
        // bill is not waived; in every other case the parent row is hidden.
        if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd() && giftcardBillDTO.getCd() > 0 && !giftcardBillDTO.isWaive()) {
            ((View) feeNameText.getParent()).setVisibility(View.VISIBLE);
            feeNameText.setText(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName());

            feeText.setText(FormatUtils.dfCurrency.format(giftcardBillDTO.getCd()));
        } else {
            ((View) feeNameText.getParent()).setVisibility(View.GONE);
        }

        TextView cardFeeName = (TextView) view.findViewById(R.id.textCardFeeName);
        TextView cardFee = (TextView) view.findViewById(R.id.textCardFee);
        // The card fee row shows only for a positive fee. The label is GeneralSetting.CARD_FEE
        // filled with the bill's fee rate when the fixed-rate setting is on, and the configured
        // fee name otherwise.
        if (giftcardBillDTO.getCardPaymentFee() > 0) {
            cardFee.setText(FormatUtils.df2.format(giftcardBillDTO.getCardPaymentFee()));
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardRateFixed()) {
                cardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(giftcardBillDTO.getCardPaymentFeeRate())));
            } else {
                cardFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName());
            }
            ((View) cardFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) cardFeeName.getParent()).setVisibility(View.GONE);
        }

        TextView totalDue = (TextView) view.findViewById(R.id.textTotalDue);
        // A null total due shows "$ 0.00"; payment and change below use the same fallback.
        totalDue.setText(giftcardBillDTO.getTotalDue() != null ? ("$ " + FormatUtils.df2.format(giftcardBillDTO.getTotalDue())) : "$ 0.00");

        TextView payment = (TextView) view.findViewById(R.id.textTotalPayment);
        payment.setText(giftcardBillDTO.getPayment() != null ? ("$ " + FormatUtils.df2.format(giftcardBillDTO.getPayment())) : "$ 0.00");

        TextView cash = (TextView) view.findViewById(R.id.textCash);
        // Cash shows for any non-zero amount, negative included, while credit, debit, check and
        // other require a value above zero.
        if (giftcardBillDTO.getCash() != null && giftcardBillDTO.getCash() != 0) {
            cash.setText("$ " + FormatUtils.df2.format(giftcardBillDTO.getCash()));
            ((LinearLayout) cash.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) cash.getParent()).setVisibility(View.GONE);
        }

        TextView creditCardName = (TextView) view.findViewById(R.id.textCreditCardName);
        TextView creditCard = (TextView) view.findViewById(R.id.textCreditCard);
        if (giftcardBillDTO.getCreditCard() != null && giftcardBillDTO.getCreditCard() > 0) {
            // The label includes the account number only when the transaction's account type is
            // CREDIT; otherwise the parentheses are empty.
            creditCardName.setText("Card Payment (" + getCardNumber4Last(PaymentType.CREDIT) + ")");
            creditCard.setText(FormatUtils.df2.format(giftcardBillDTO.getCreditCard()));
            ((LinearLayout) creditCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) creditCard.getParent()).setVisibility(View.GONE);
        }

        TextView debitCardName = (TextView) view.findViewById(R.id.textDebitCardName);
        TextView debitCard = (TextView) view.findViewById(R.id.textDebitCard);
        if (giftcardBillDTO.getDebitCard() != null && giftcardBillDTO.getDebitCard() > 0) {
            // As with credit, the account number appears only when the transaction's account type
            // is DEBIT.
            debitCardName.setText("PIN Debit (" + getCardNumber4Last(PaymentType.DEBIT) + ")");
            debitCard.setText(FormatUtils.df2.format(giftcardBillDTO.getDebitCard()));
            ((LinearLayout) debitCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) debitCard.getParent()).setVisibility(View.GONE);
        }

        TextView check = (TextView) view.findViewById(R.id.textCheck);
        if (giftcardBillDTO.getCheckAmount() != null && giftcardBillDTO.getCheckAmount() > 0) {
            check.setText(FormatUtils.df2.format(giftcardBillDTO.getCheckAmount()));
            ((LinearLayout) check.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) check.getParent()).setVisibility(View.GONE);
        }

        TextView otherPayment = (TextView) view.findViewById(R.id.textOther);
        if (giftcardBillDTO.getOtherPayment() != null && giftcardBillDTO.getOtherPayment() > 0) {
            otherPayment.setText(FormatUtils.df2.format(giftcardBillDTO.getOtherPayment()));
            ((LinearLayout) otherPayment.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) otherPayment.getParent()).setVisibility(View.GONE);
        }

        TextView change = (TextView) view.findViewById(R.id.textChange);
        change.setText(giftcardBillDTO.getChange() != null ? ("$ " + FormatUtils.df2.format(giftcardBillDTO.getChange())) : "$ 0.00");

        final Button btnPrintRetailer = (Button) view.findViewById(R.id.btnPrintRetailer);
        setButtonEffect(btnPrintRetailer, R.color.color_blue);
        btnPrintRetailer.setOnClickListener(v -> {
            // sync lets only one print task run at a time. It is cleared at the end of
            // printReceipt, on both success and exception, and again in onPostExecute.
            if (!sync.get()) {
                sync.set(true);
                // The copy name, read from the retailer_copy string resource, becomes
                // headerVals[0] in the task and customerCopyType in printReceipt.
                new ReportTicketGCDetail.PrintTask(ReportTicketGCDetail.this).execute(getContext().getString(R.string.retailer_copy));
            }
        });

        final Button btnPrintCustomer = (Button) view.findViewById(R.id.btnPrintCustomer);
        setButtonEffect(btnPrintCustomer, R.color.color_blue);
        // The customer copy prints through the same task as the retailer copy.
        btnPrintCustomer.setOnClickListener(v -> {
            if (!sync.get()) {
                sync.set(true);
                new ReportTicketGCDetail.PrintTask(ReportTicketGCDetail.this).execute(getContext().getString(R.string.customer_copy));
            }
        });

        final Button btnPrintTech = (Button) view.findViewById(R.id.btnPrintTech);
        setButtonEffect(btnPrintTech, R.color.color_blue);
        return view;
    }

    /**
     * Static, and it holds the fragment only through a WeakReference, so a running print does not
     * keep a closed fragment in memory; each step checks that the reference is still set.
     */
    private static class PrintTask extends AsyncTask<String, Void, Bill> {
        private WeakReference<ReportTicketGCDetail> reference;

        PrintTask(ReportTicketGCDetail fragment) {
            this.reference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                // Runs on the UI thread before the background print starts.
                reference.get().showProcessing();
            }
        }

        @Override
        protected Bill doInBackground(String... headerVals) {
            final ReportTicketGCDetail reportTicketFragment = reference.get();
            // The copy named by the first value is printed only while the fragment is still
            // attached. The task always yields null, so the Bill result is unused.
            if (reportTicketFragment != null && reportTicketFragment.isSafe()) {
                // isCustomer is always true from this task, so the receipt ends with the copy
                // name, plus the footer for any copy that is not the retailer copy.
                reportTicketFragment.printReceipt(reportTicketFragment.giftcardBillDTO, true, headerVals[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bill bill) {
            final ReportTicketGCDetail reference = this.reference.get();
            if (reference != null && reference.isSafe()) {
                // Clears sync again on the UI thread. The PAX path and the not-connected return in
                // printReceipt do not clear it, so this is where those paths are released. The
                // processing indicator is hidden with a 1000 ms argument.
                reference.sync.set(false);
                reference.hideProcessing(1000L);
            }
        }
    }

    /**
     * Uses an empty return status, so the PAYMENT line carries only its trailing spaces.
     */
    private void printReceipt(GiftcardBillDTO ticket, boolean isCustomer, String customerCopyType) {
        printReceipt(ticket, "", isCustomer, customerCopyType);
    }

    private void printReceipt(GiftcardBillDTO ticket, String returnStatus, boolean isCustomer, String customerCopyType) {
        // On a PAXE800 station the whole receipt goes to PrinterPOSLinkUtil and this method
        // returns; nothing below, including the sync reset, runs on that path.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            PrinterPOSLinkUtil.printReceipt(ticket, customerCopyType, returnStatus, isCustomer);
            return;
        }
        try {
            // Initializes the printer only when it is not connected, then checks again; if it is
            // still down, a message is shown and nothing is printed.
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }
            if (!PrinterFactory.checkConnection()) {
                showMessage("PRINTER IS NOT CONNECTED");
                return;
            }
            OutputStream printerConnection = PrinterFactory.getPrinterConnection();
            GeneralSetting setting = mDatabase.getGeneralSettingModel().getGeneralSetting();
            // The initialize bytes go out first, before the header, so later formatting commands
            // start from the printer's reset state.
            printerConnection.write(PrinterUtils.initialize);
            PrinterUtils.printHeaderReceipt(printerConnection, setting);
            PrinterUtils.printDoubleDash(printerConnection);
            printerConnection.write(PrinterUtils.toLine(String.format("#%s", ticket.getGiftcardBillNo()), DateUtil.formatDate(ticket.getCreatedDate(), "MM/dd | hh:mm a")));
            PrinterUtils.printDoubleDash(printerConnection);

            // The buyer block prints the bill-level phone, name, purchase, bonus and balance; an
            // empty phone or name prints blank instead of going through the formatter.
            PrinterUtils.printBoldLine(printerConnection, " BUYER    ", TextUtils.isEmpty(ticket.getBuyerPhone()) ? "" : FormatUtils.formatPhoneNumber(ticket.getBuyerPhone()));
            printerConnection.write(PrinterUtils.toLine("--------------", ""));
            printerConnection.write(PrinterUtils.toLine("   First Name", TextUtils.isEmpty(ticket.getBuyerName()) ? "" : ticket.getBuyerName()));
            printerConnection.write(PrinterUtils.toLine("   Purchase Amt.", "$ " + FormatUtils.df2.format(ticket.getPurchaseAmount())));
            printerConnection.write(PrinterUtils.toLine("   Bonus", "$ " + FormatUtils.df2.format(ticket.getBonusAmount())));
            printerConnection.write(PrinterUtils.toLine("   Balance", "$ " + FormatUtils.df2.format(ticket.getBalance())));
            PrinterUtils.printSingleDash(printerConnection);

            for (int i = 0; i < ticket.getGiftcards().size(); i++) {
                GiftCard gc = ticket.getGiftcards().get(i);
                // Recipients are numbered from 1 in list order.
                PrinterUtils.printBoldLine(printerConnection, " RECIPIENT " + (i + 1), TextUtils.isEmpty(gc.getRecipientPhone()) ? "" : FormatUtils.formatPhoneNumber(gc.getRecipientPhone()));
                printerConnection.write(PrinterUtils.toLine("--------------", ""));
                printerConnection.write(PrinterUtils.toLine("   First Name", TextUtils.isEmpty(gc.getRecipientName()) ? "" : gc.getRecipientName()));
                printerConnection.write(PrinterUtils.toLine("   MSR ID", TextUtils.isEmpty(gc.getMsrId()) ? "" : FormatUtils.formatMSRID(gc.getMsrId())));
                // This is the remaining amount already reduced in onCreateView; zero, negative or
                // null prints "$ 0.00".
                printerConnection.write(PrinterUtils.toLine("   Remained Bal", gc.getRemainingAmount() != null && gc.getRemainingAmount() > 0 ? "$ " + FormatUtils.df2.format(gc.getRemainingAmount()) : "$ 0.00"));
                printerConnection.write(PrinterUtils.toLine("   Refill Amt", gc.getRefill() != null && gc.getRefill() > 0 ? "$ " + FormatUtils.df2.format(gc.getRefill()) : "$ 0.00"));
                // Only one of bonus or discount is printed. A positive bonus wins even when a
                // discount exists, and with neither, "Bonus $ 0.00" is printed.
                if (gc.getBonus() != null && gc.getBonus() > 0) {
                    printerConnection.write(PrinterUtils.toLine("   Bonus", gc.getBonus() != null && gc.getBonus() > 0 ? "$ " + FormatUtils.df2.format(gc.getBonus()) : "$ 0.00"));
                } else if (gc.getDiscount() != null && gc.getDiscount() > 0) {
                    printerConnection.write(PrinterUtils.toLine("   Discount", gc.getDiscount() != null && gc.getDiscount() > 0 ? "$ " + FormatUtils.df2.format(gc.getDiscount()) : "$ 0.00"));
                } else {
                    printerConnection.write(PrinterUtils.toLine("   Bonus", "$ 0.00"));
                }
                // Payment due is refill minus discount, for example 100 - 10 = 90. A null discount
                // counts as 0; without a refill it shows "$ 0.00".
                printerConnection.write(PrinterUtils.toLine("   GC Pmt Due", gc.getRefill() != null ? "$ " + FormatUtils.df2.format(gc.getRefill() - (gc.getDiscount() != null ? gc.getDiscount() : 0)) : "$ 0.00"));

                // The printed balance is remaining + refill + positive bonus, with nulls counted
                // as 0. From the example above: 30 + 100 + 20 = 150, which matches the stored
                // remaining amount before onCreateView reduced it.
                Double balance = 0d;
                if (gc.getRemainingAmount() != null) {
                    balance += gc.getRemainingAmount();
                }
                if (gc.getRefill() != null) {
                    balance += gc.getRefill();
                }
                if (gc.getBonus() != null && gc.getBonus() > 0) {
                    balance += gc.getBonus();
                }

                printerConnection.write(PrinterUtils.toLine("   Balance", balance > 0 ? "$ " + FormatUtils.df2.format(balance) : "$ 0.00"));
                printerConnection.write(PrinterUtils.toLine("   GC Code", TextUtils.isEmpty(gc.getCode()) ? "" : FormatUtils.formatCode(gc.getCode())));
                printerConnection.write(PrinterUtils.toLine("   Exp. Date", gc.getExpirationDate() != null ? DateUtil.formatDate(gc.getExpirationDate(), "MM/dd/yyyy") : ""));

                // The last recipient closes with a double dash and the others with a single dash.
                // With no recipients, nothing from this loop prints.
                if (i == ticket.getGiftcards().size() - 1) {
                    PrinterUtils.printDoubleDash(printerConnection);
                } else {
                    PrinterUtils.printSingleDash(printerConnection);
                }
            }
            // Card payment fee and convenient fee lines print only when positive, labelled with
            // the configured names.
            if (ticket.getCardPaymentFee() > 0) {
                printerConnection.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName(), FormatUtils.df2.format(ticket.getCardPaymentFee())));
            }
            if (ticket.getConvenientFee() > 0) {
                printerConnection.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getConvenientFeeName(), FormatUtils.df2.format(ticket.getConvenientFee())));
            }
            // There are three cases. A positive cd on a waived bill prints a computed fee and its
            // equal negative credit. A positive cd on a bill that is not waived prints the stored
            // cd. When cd is zero but the setting is enabled, a computed fee and credit are
            // printed from non-card payments.
            if (ticket.getCd() > 0) {
                if (ticket.isWaive()) {
                    // The base is the smallest of card payment, total due, and balance due plus
                    // card payment. For example, card 50, total 80 and balance due 0 give 50; at a
                    // cd rate of 3 the fee is round(50 * 3 / 100, 2) = 1.50, and the next line
                    // prints -1.50.
                    double cdAmount = Math.min(Math.min(ticket.getCardPayment(), ticket.getTotalDue()), ticket.getBalanceDue() + ticket.getCardPayment());
                    printerConnection.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(),
                            FormatUtils.df2.format(FormatUtils.round(cdAmount * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100.0, 2))));
                    printerConnection.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(),
                            "-" + FormatUtils.df2.format(FormatUtils.round(cdAmount * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100.0, 2))));
                } else {
                    printerConnection.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(), FormatUtils.df2.format(ticket.getCd())));
                }
            } else if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                // Same formula over non-card payments. For example, 40 non-card, 100 total and 0
                // balance due give 40; at rate 4 the fee is 1.60, offset by -1.60.
                double cdAmount = Math.min(Math.min(ticket.getNonCardPayments(), ticket.getTotalDue()), ticket.getBalanceDue() + ticket.getNonCardPayments());
                printerConnection.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeName(),
                        FormatUtils.df2.format(FormatUtils.round(cdAmount * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100.0, 2))));
                printerConnection.write(PrinterUtils.toLine("  " + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdName(),
                        "-" + FormatUtils.df2.format(FormatUtils.round(cdAmount * LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCdRate() / 100.0, 2))));
            }

            PrinterUtils.printLeftRightDash(printerConnection);
            // The totals print at the size set by setFontSize(0, 1), and the size is put back to
            // (0, 0) before the payment breakdown.
            printerConnection.write(PrinterUtils.setFontSize(0, 1));
            PrinterUtils.printBoldLine(printerConnection, "TOTAL DUE", "$ " + FormatUtils.df2.format(ticket.getTotalDue()));
            printerConnection.write("\n".getBytes());
            // returnStatus follows the PAYMENT label; from the task it is always empty.
            PrinterUtils.printBoldLine(printerConnection, "PAYMENT    " + returnStatus, "$ " + FormatUtils.df2.format(ticket.getPayment()));

            printerConnection.write(PrinterUtils.setFontSize(0, 0));
            if (ticket.getCash() != null && ticket.getCash() != 0) {
                printerConnection.write(PrinterUtils.toLine("  Cash", "$ " + FormatUtils.df2.format(ticket.getCash())));
            }

            // check if total credit payment not equals to zero
            if (ticket.getCreditCard() != null && ticket.getCreditCard() > 0) {
                printerConnection.write(PrinterUtils.toLine("  Card Payment (" + getCardNumber4Last(PaymentType.CREDIT) + ")", "$ " + FormatUtils.df2.format(ticket.getCreditCard())));
            }

            // check if total debit payment not equals to zero
            if (ticket.getDebitCard() != null && ticket.getDebitCard() > 0) {
                printerConnection.write(PrinterUtils.toLine("  PIN Debit (" + getCardNumber4Last(PaymentType.DEBIT) + ")", "$ " + FormatUtils.df2.format(ticket.getDebitCard())));
            }

            // check if total check payment not equals to zero
            if (ticket.getCheckAmount() != null && ticket.getCheckAmount() > 0) {
                printerConnection.write(PrinterUtils.toLine("   Check", "$ " + FormatUtils.df2.format(ticket.getCheckAmount())));
            }

            // check if total other payment not equals to zero
            if (ticket.getOtherPayment() != null && ticket.getOtherPayment().doubleValue() != 0) {
                printerConnection.write(PrinterUtils.toLine("   Other", "$ " + FormatUtils.df2.format(ticket.getOtherPayment())));
            }

            printerConnection.write("\n".getBytes());
            printerConnection.write(PrinterUtils.setFontSize(0, 1));
            // Change is compared in whole cents. Any value that rounds to zero cents or below,
            // such as 0.004 (round(0.4) = 0), prints "0.00"; larger values are printed with their
            // sign flipped.
            PrinterUtils.printBoldLine(printerConnection, "CHANGE", Math.round(ticket.getChange() * 100) <= 0 ? "0.00" : FormatUtils.df2.format(ticket.getChange() * -1));
            printerConnection.write(PrinterUtils.setFontSize(0, 0));

            PrinterUtils.printDoubleDash(printerConnection);

            // Show pin verified message if pin debit is selected
            DataCapTransactionDTO dataCapTransactionDTO = ticket.getDataCapTransaction();
            // The card transaction block prints only when the bill has transaction data and
            // existedDataCap reports it present.
            if (dataCapTransactionDTO != null && dataCapTransactionDTO.existedDataCap()) {
                // The customer check compares against the literal "CUSTOMER COPY", ignoring case,
                // and adds the PIN VERIFIED line only for PIN debit.
                if (customerCopyType.equalsIgnoreCase("CUSTOMER COPY")) {
                    if (dataCapTransactionDTO.isPinDebit()) {
                        printerConnection.write(PrinterUtils.toLine(dataCapTransactionDTO.getNameOnCard() == null ? "" : dataCapTransactionDTO.getNameOnCard(), "PIN VERIFIED"));
                    }
                }

                // On the retailer copy, PIN debit prints PIN VERIFIED. Any other card type prints
                // the transaction's raw print command bytes when present, then a dash line, then
                // the name on card when it is not empty.
                if (customerCopyType.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))) {
                    if (dataCapTransactionDTO.isPinDebit()) {
                        printerConnection.write(PrinterUtils.toLine(dataCapTransactionDTO.getNameOnCard() == null ? "" : dataCapTransactionDTO.getNameOnCard(), "PIN VERIFIED"));
                    } else {
                        if (dataCapTransactionDTO.getPrintCmd() != null) {
                            printerConnection.write(dataCapTransactionDTO.getPrintCmd());
                            printerConnection.write("--------------------\n".getBytes());
                        }
                        if (!TextUtils.isEmpty(dataCapTransactionDTO.getNameOnCard())) {
                            printerConnection.write(dataCapTransactionDTO.getNameOnCard().getBytes());
                            printerConnection.write("\n".getBytes());
                        }
                    }
                }

                // Null fields become empty strings so the lines below never print "null".
                String MID = dataCapTransactionDTO.getMerchantID() == null ? "" : dataCapTransactionDTO.getMerchantID();
                String TID = dataCapTransactionDTO.getTerminalID() == null ? "" : dataCapTransactionDTO.getTerminalID();
                String REF = dataCapTransactionDTO.getRefNo() == null ? "" : dataCapTransactionDTO.getRefNo();
                String AUTH = dataCapTransactionDTO.getAuthCode() == null ? "" : dataCapTransactionDTO.getAuthCode();
                String CARD = dataCapTransactionDTO.getAcctNo() == null ? "" : dataCapTransactionDTO.getAcctNo();
                String DATE = dataCapTransactionDTO.getDate() == null ? "" : dataCapTransactionDTO.getDate();
                String TIME = dataCapTransactionDTO.getTime() == null ? "" : dataCapTransactionDTO.getTime();
                // Card and account types are looked up by enum name. An unknown name makes valueOf
                // throw, and the catch at the end then stops the receipt at this point.
                String CARDTYPE = StringUtils.isEmptyString(dataCapTransactionDTO.getCardType()) ? "" : CardType.valueOf(dataCapTransactionDTO.getCardType()).getDescription();
                String ACCTTYPE = StringUtils.isEmptyString(dataCapTransactionDTO.getAcctType()) ? "" : AcctType.valueOf(dataCapTransactionDTO.getAcctType()).getDescription();
                String AUTHORIZED = dataCapTransactionDTO.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(dataCapTransactionDTO.getAuthorize());

                printerConnection.write(PrinterUtils.toLine(getContext().getString(R.string.merchantId) + MID, getContext().getString(R.string.termId) + TID));
                printerConnection.write(PrinterUtils.toLine("-Trans ID: " + REF, "-App Code: " + AUTH));
                // With an apiAdapter set, the card line and the date/time line print separately.
                // Otherwise the date is printed on the right of the card line, with slashes and
                // "M" removed and no time.
                if (PrinterFactory.apiAdapter != null) {
                    printerConnection.write(PrinterUtils.toLine("-" + CARDTYPE + " | " + CARD + " | " + ACCTTYPE + " | " + AUTHORIZED, ""));
                    printerConnection.write(PrinterUtils.toLine(DATE + " " + TIME, ""));
                } else {
                    printerConnection.write(PrinterUtils.toLine("-" + CARDTYPE + " | " + CARD + " | " + ACCTTYPE + " | " + AUTHORIZED, DATE.replaceAll("/", "").replace("M", "")));
                }

                PrinterUtils.printSingleDash(printerConnection);
            }

            // The fee notice prints only when the setting is enabled and cd is positive.
            // [#fee_rate] in the configured message is replaced by the formatted cd amount, and
            // the result is wrapped in brackets.
            if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableCd() && ticket.getCd() > 0) {
                printerConnection.write(("[" + LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getFeeMessage().replace("[#fee_rate]", FormatUtils.dfCurrency.format(ticket.getCd())) + "]").getBytes());
                printerConnection.write("\n".getBytes());
            }
            // Customer receipts add the footer unless this is the retailer copy, then the copy
            // name. The other branch prints either the temporary copy label or the unofficial copy
            // label.
            if (isCustomer) {
                if (!customerCopyType.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))) {
                    PrinterUtils.printFooterReceipt(printerConnection, setting);
                    printerConnection.write("\n".getBytes());
                }
                printerConnection.write("\n".getBytes());
                printerConnection.write("\n".getBytes());
                printerConnection.write(customerCopyType.getBytes());
            } else {
                printerConnection.write("\n".getBytes());
                printerConnection.write("\n".getBytes());
                if (getContext().getString(R.string.temporary_copy).equalsIgnoreCase(customerCopyType)) {
                    printerConnection.write(getContext().getString(R.string.temporary_copy).getBytes());
                } else {
                    printerConnection.write(getContext().getString(R.string.unofficial_copy).getBytes());
                }
            }
            // Six line feeds are sent, then the cut command, then the session is ended.
            for (int i = 0; i < 6; i++) {
                printerConnection.write("\n".getBytes());
            }
            printerConnection.write(PrinterUtils.paperCuter);
            PrinterUtils.endPrinterSession(printerConnection);
            // Clears sync as soon as the receipt is written. The catch also clears it, prints the
            // stack trace and skips the rest; bytes already written stay on the printer.
            sync.set(false);
        } catch (Exception e) {
            e.printStackTrace();
            sync.set(false);
        }
    }

    /**
     * Reads the transaction from the parsed field, not from a ticket argument, so it is valid only
     * after onCreateView. A null transaction gives an empty string.
     */
    private String getCardNumber4Last(PaymentType payType) {
        DataCapTransactionDTO dataCapTransactionDTO = giftcardBillDTO.getDataCapTransaction();
        // The last digits are shown only when the transaction's account type equals the payment
        // type's enum name. A missing account type matches nothing.
        return (dataCapTransactionDTO != null && payType.name().equals(dataCapTransactionDTO.getAcctType())) ? giftcardBillDTO.getDataCapTransaction().getAcctNo() : "";
    }
}
