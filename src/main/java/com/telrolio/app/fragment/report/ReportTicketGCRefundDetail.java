/*
 * Shows a gift-card refund bill in a fixed-size dialog and prints retailer or customer copies of
 * it on the receipt printer. The bill arrives as JSON under the "data" argument; onCreateView
 * parses it into the giftcardBillDTO field, fills the text views from the bill and its first gift
 * card, and wires the print buttons. The retailer and customer buttons open the shared printer
 * connection into printerSession, then call printReceipt with the copy name. printReceipt checks
 * the connection again, writes the header, card detail, payment lines and any DataCap card data,
 * then feeds, cuts and ends the session.
 */
package com.telrolio.app.fragment.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.GiftcardBillDTO;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.StringUtils;

import java.io.OutputStream;

import static com.telrolio.app.printer.PrinterFactory.apiAdapter;
import static com.telrolio.app.printer.PrinterUtils.initialize;
import static com.telrolio.app.printer.PrinterUtils.paperCuter;
import static com.telrolio.app.util.FormatUtils.df2;
import static com.telrolio.app.util.FormatUtils.dfCurrency;
import static com.telrolio.app.util.FormatUtils.formatCode;
import static com.telrolio.app.util.FormatUtils.formatMSRID;
import static com.telrolio.app.util.FormatUtils.formatPhoneNumber;

/**
 * Dialog fragment whose state is the parsed bill and the current printer stream; the bill must be
 * set by onCreateView before any print handler runs.
 */
public class ReportTicketGCRefundDetail extends AbstractDialogFragment {
    /**
     * Printer stream shared by the click handlers and printReceipt; each print reassigns it from
     * PrinterFactory, and the catch path ends whatever stream it holds.
     */
    private OutputStream printerSession;
    /**
     * Parsed once in onCreateView and read by printReceipt and getCardNumber4Last, so both screen
     * and receipt describe the same bill.
     */
    private GiftcardBillDTO giftcardBillDTO;
    private boolean isRetailerPrinted = false;

    @Override
    public void onStart() {
        super.onStart();

        // The dialog or its window can be absent at this point, in which case the default size and
        // flags are kept.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        // Window.setLayout takes pixels, so the dialog is a fixed 1200 by 910 pixel box whatever
        // the screen density.
        int dialogWidth = 1200;
        int dialogHeight = 910;

        // Hides the status bar while the dialog's window is shown.
        getDialog().getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_FULLSCREEN);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //get and set x, y
        android.view.WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Anchors the dialog to the bottom-end corner; x and y then act as offsets of 200 and 50
        // pixels inward from that corner.
        params.gravity = Gravity.BOTTOM|Gravity.END;
        params.x = 200;
        params.y = 50;
        getDialog().getWindow().setAttributes(params);

        // Inflating with a null root means the layout's own root layout_ attributes are not
        // applied against a parent.
        View view = inflater.inflate(R.layout.fragment_report_ticket_gc_refund_detail, null);

        // The argument must hold the bill as JSON; a missing argument or a null string leaves
        // nothing to read and fails at the first use below.
        String giftcardQuery = getArguments().getString("data");
        giftcardBillDTO = new Gson().fromJson(giftcardQuery, GiftcardBillDTO.class);

        TextView receiptName = view.findViewById(R.id.receiptName);
        receiptName.setText(String.format("#%s", giftcardBillDTO.getGiftcardBillNo()));

        TextView receiptDate = view.findViewById(R.id.receiptDate);
        receiptDate.setText(DateUtil.formatDate(giftcardBillDTO.getCreatedDate(), "MM/dd | hh:mm a"));

        final TextView tvMSR = view.findViewById(R.id.tvMSR);
        // Only the first gift card is shown; an empty gift card list throws here and the dialog
        // view is never built.
        GiftCard giftCard = giftcardBillDTO.getGiftcards().get(0);
        tvMSR.setText((giftCard.getMsrId() != null) ? formatMSRID(giftCard.getMsrId()) : "");

        TextView tvPhone = view.findViewById(R.id.tvPhone);
        tvPhone.setText((giftCard.getRecipientPhone() != null) ? formatPhoneNumber(giftCard.getRecipientPhone()) : "");

        TextView tvBalance = view.findViewById(R.id.tvBalance);
        Double remainingAmount = giftCard.getRemainingAmount();
        tvBalance.setText(dfCurrency.format(remainingAmount));

        TextView tvRefundAmount = view.findViewById(R.id.tvRefundAmount);
        // The refund is what the bill paid out (its cash and card), as the refund's own receipt
        // prints it; the card's balance is what the refund left. A null payment throws on unboxing.
        double refundedAmount = giftcardBillDTO.getPayment();
        tvRefundAmount.setText(dfCurrency.format(refundedAmount));


        TextView gcCode = view.findViewById(R.id.tvGCCode);
        gcCode.setText(formatCode(giftCard.getCode()));

        TextView gcExpDate = view.findViewById(R.id.expirationDate);
        gcExpDate.setText(giftCard.getExpirationDate() != null ? DateUtil.formatDate(giftCard.getExpirationDate(), "MM/dd/yyyy") : "");

        TextView textTotalPayment = view.findViewById(R.id.textTotalPayment);
        // The null branch would render "$ 0.00", though a null payment has already thrown when the
        // refund amount was read above.
        textTotalPayment.setText(giftcardBillDTO.getPayment() != null ? "$ " + df2.format(giftcardBillDTO.getPayment()) : "$ " + "0.00");

        TextView textCash = view.findViewById(R.id.textCash);
        // Any non-zero cash, negative included, shows its row, while the card, check and other
        // rows below need a value above zero.
        if (giftcardBillDTO.getCash() != null && giftcardBillDTO.getCash() != 0) {
            textCash.setText("$ " + df2.format(giftcardBillDTO.getCash()));
            ((LinearLayout) textCash.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) textCash.getParent()).setVisibility(View.GONE);
        }
        TextView textCreditCardName = view.findViewById(R.id.textCreditCardName);
        TextView textCreditCard = view.findViewById(R.id.textCreditCard);
        if (giftcardBillDTO.getCreditCard() != null && giftcardBillDTO.getCreditCard() > 0.0) {
            // The label ends with the account number only when the DataCap account type is CREDIT;
            // otherwise it reads "Card Payment ()".
            textCreditCardName.setText("Card Payment (" + getCardNumber4Last(PaymentType.CREDIT) + ")");
            textCreditCard.setText(df2.format(giftcardBillDTO.getCreditCard()));
            ((LinearLayout) textCreditCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) textCreditCard.getParent()).setVisibility(View.GONE);
        }

        TextView textDebitCardName = view.findViewById(R.id.textDebitCardName);
        TextView textDebitCard = view.findViewById(R.id.textDebitCard);
        if (giftcardBillDTO.getDebitCard() != null && giftcardBillDTO.getDebitCard() > 0.0) {
            // Same rule as the credit row, keyed on DEBIT, so a credit transaction leaves this
            // label as "PIN Debit ()".
            textDebitCardName.setText("PIN Debit (" + getCardNumber4Last(PaymentType.DEBIT) + ")");
            textDebitCard.setText(df2.format(giftcardBillDTO.getDebitCard()));
            ((LinearLayout) textDebitCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) textDebitCard.getParent()).setVisibility(View.GONE);
        }
        TextView textCheck = view.findViewById(R.id.textCheck);
        if (giftcardBillDTO.getCheckAmount() != null && giftcardBillDTO.getCheckAmount() > 0.0) {
            textCheck.setText(df2.format(giftcardBillDTO.getCheckAmount()));
            ((LinearLayout) textCheck.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) textCheck.getParent()).setVisibility(View.GONE);
        }
        //other
        TextView textOther = view.findViewById(R.id.textOther);
        if (giftcardBillDTO.getOtherPayment() != null && giftcardBillDTO.getOtherPayment() > 0.0) {
            textOther.setText(df2.format(giftcardBillDTO.getOtherPayment()));
            ((LinearLayout) textOther.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) textOther.getParent()).setVisibility(View.GONE);
        }

        Button btnPrintRetailer = view.findViewById(R.id.btnPrintRetailer);
        setButtonEffect(btnPrintRetailer, R.color.color_teal);
        btnPrintRetailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open connection if needed.
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(getContext());
                }
                if (PrinterFactory.checkConnection()) {
                    printerSession = PrinterFactory.getPrinterConnection();
                }

                // The retailer copy name is also what printReceipt compares against to decide
                // whether to print the DataCap slip.
                printReceipt(getContext().getString(R.string.retailer_copy));
            }
        });

        Button btnPrintCustomer = view.findViewById(R.id.btnPrintCustomer);
        setButtonEffect(btnPrintCustomer, R.color.color_teal);
        btnPrintCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open connection if needed.
                if (!PrinterFactory.checkConnection()) {
                    PrinterFactory.initialize(getContext());
                }
                if (PrinterFactory.checkConnection()) {
                    printerSession = PrinterFactory.getPrinterConnection();
                }

                // The customer copy name comes from a string resource, while printReceipt matches
                // the customer case against the literal "CUSTOMER COPY", ignoring case.
                printReceipt(getContext().getString(R.string.customer_copy));
            }
        });


        Button btnPrintTech = view.findViewById(R.id.btnPrintTech);
        // This button only receives the teal press effect; no click listener is set on it.
        setButtonEffect(btnPrintTech, R.color.color_teal);
        return view;
    }

    /**
     * Prints the bill already parsed in onCreateView.
     */
    private void printReceipt(String copyName) {
        printReceipt(giftcardBillDTO, copyName);
    }

    /**
     * Writes one full receipt for the bill; on success or failure it ends the printer session and
     * resets the inherited sync flag, and failures are reported with a message.
     */
    private void printReceipt(GiftcardBillDTO giftcardBillDTO, String copyName) {
        try {
            //Open connection if needed.
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }
            if (PrinterFactory.checkConnection()) {
                printerSession = PrinterFactory.getPrinterConnection();
            } else {
                showMessage("PRINTER IS NOT CONNECTED");
                return;
            }

            // Store name and header lines come from the general settings read from the local
            // database.
            GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
            GiftCard giftCard = giftcardBillDTO.getGiftcards().get(0);

            // The initialize command is written first so the printer starts from its default mode
            // before any text.
            printerSession.write(initialize);
            PrinterUtils.printHeaderReceipt(printerSession, generalSetting);
            PrinterUtils.printDoubleDash(printerSession);

            printerSession.write(PrinterUtils.toLine(String.format("#%s", giftcardBillDTO.getGiftcardBillNo()), DateUtil.formatDate(giftcardBillDTO.getCreatedDate(), "MM/dd | hh:mm a")));
            PrinterUtils.printDoubleDash(printerSession);
            PrinterUtils.printBoldLine(printerSession, "GIFTCARD DETAIL", "");
            printerSession.write(PrinterUtils.toLine("----------------", ""));
            printerSession.write(PrinterUtils.toLine("   Giftcard Code", TextUtils.isEmpty(giftCard.getCode()) ? "" : formatCode(giftCard.getCode())));
            printerSession.write(PrinterUtils.toLine("   MSR ID", TextUtils.isEmpty(giftCard.getMsrId()) ? "" : formatMSRID(giftCard.getMsrId())));
            printerSession.write(PrinterUtils.toLine("   Mobile Phone", TextUtils.isEmpty(giftCard.getRecipientPhone()) ? "" : formatPhoneNumber(giftCard.getRecipientPhone())));
            // A null, zero or negative balance prints as "$ 0.00"; only a positive balance prints
            // its amount.
            printerSession.write(PrinterUtils.toLine("   Remained Bal", (giftCard.getRemainingAmount() != null && giftCard.getRemainingAmount() > 0.00) ? "$ " + df2.format(giftCard.getRemainingAmount()) : "$ " + "0.00"));
            // Same amount as on screen: the payment. A null payment throws, and the catch below
            // abandons the rest of the receipt.
            double refundedAmount = giftcardBillDTO.getPayment();
            printerSession.write(PrinterUtils.toLine("   Refund Amount", df2.format(refundedAmount)));
            printerSession.write(PrinterUtils.toLine("   Exp. Date", giftCard.getExpirationDate() != null ? DateUtil.formatDate(giftCard.getExpirationDate(), "MM/dd/yyyy") : ""));
            PrinterUtils.printDoubleDash(printerSession);
            //Set bigger font

            printerSession.write(PrinterUtils.setFontSize(0, 1));
            PrinterUtils.printBoldLine(printerSession, "TOTAL REFUNDED", "$ " + df2.format(giftcardBillDTO.getPayment()));
            printerSession.write(PrinterUtils.setFontSize(0, 0));
            // As on screen, cash and credit are null-checked here. Any non-zero cash,
            // including a negative one, is printed.
            if (giftcardBillDTO.getCash() != null && giftcardBillDTO.getCash() != 0) {
                printerSession.write(PrinterUtils.toLine("  Cash", "$ " + df2.format(giftcardBillDTO.getCash())));
            }
            if (giftcardBillDTO.getCreditCard() != null && giftcardBillDTO.getCreditCard() > 0.0) {

                // The printed label takes its account digits from the bill's own
                // getCardNumber4Last, not from this fragment's helper used on screen.
                printerSession.write(PrinterUtils.toLine("  Card Payment (" + giftcardBillDTO.getCardNumber4Last(PaymentType.CREDIT) + ")", "$ " + df2.format(giftcardBillDTO.getCreditCard())));
            }


            PrinterUtils.printDoubleDash(printerSession);

            DataCapTransactionDTO dcTran = giftcardBillDTO.getDataCapTransaction();
            // The card block prints only when the bill has a DataCap transaction that reports
            // existing data; cash-only refunds skip straight to the copy name.
            if (dcTran != null && dcTran.existedDataCap()) {
                //print PIN Verify if PIN debit
                if (copyName.equalsIgnoreCase("CUSTOMER COPY") && dcTran.isPinDebit()) {
                    printerSession.write(PrinterUtils.toLine(dcTran.getNameOnCard() == null ? "" : dcTran.getNameOnCard(), "PIN VERIFIED"));
                }

                //Print Receipt DataCap Retailer Copy
                if (copyName.equalsIgnoreCase(getContext().getString(R.string.retailer_copy))) {
                    if (dcTran.isPinDebit())  //PIN debit
                    {
                        printerSession.write(PrinterUtils.toLine(dcTran.getNameOnCard() == null ? "" : dcTran.getNameOnCard(), "PIN VERIFIED"));
                    } else {//Other card: print DataCap slip
                        // The stored print command is written as raw bytes, followed by a
                        // separator line, so the slip appears exactly as provided.
                        if (dcTran.getPrintCmd() != null) {
                            printerSession.write(dcTran.getPrintCmd());
                            printerSession.write("--------------------\n".getBytes());
                        }
                        if (!TextUtils.isEmpty(dcTran.getNameOnCard())) {
                            printerSession.write(dcTran.getNameOnCard().getBytes());
                            printerSession.write("\n".getBytes());
                        }
                    }
                } //end print DataCap Retailer Copy
                // Each missing transaction field becomes an empty string so the lines below never
                // print "null".
                String merchantID = dcTran.getMerchantID() == null ? "" : dcTran.getMerchantID();
                String terminalID = dcTran.getTerminalID() == null ? "" : dcTran.getTerminalID();
                String refNo = dcTran.getRefNo() == null ? "" : dcTran.getRefNo();
                String authCode = dcTran.getAuthCode() == null ? "" : dcTran.getAuthCode();
                String modifiedAcctNo = dcTran.getAcctNo() == null ? "" : dcTran.getAcctNo();
                String date = dcTran.getDate() == null ? "" : dcTran.getDate();
                String time = dcTran.getTime() == null ? "" : dcTran.getTime();
                // Card and account types must match an enum constant name; an unknown name makes
                // valueOf throw, and the catch abandons the receipt with "PRINTING FAILED".
                String cardType = StringUtils.isEmptyString(dcTran.getCardType()) ? "" : CardType.valueOf(dcTran.getCardType()).getDescription();
                String acctType = StringUtils.isEmptyString(dcTran.getAcctType()) ? "" : AcctType.valueOf(dcTran.getAcctType()).getDescription();
                String amount = dcTran.getAuthorize() == null ? "" : "$" + df2.format(dcTran.getAuthorize());
                printerSession.write(PrinterUtils.toLine(getContext().getString(R.string.merchantId) + merchantID, getContext().getString(R.string.termId) + terminalID));
                printerSession.write(PrinterUtils.toLine("-Trans ID: " + refNo, "-App Code: " + authCode));
                // With an API adapter the card line and a date-time line print separately; without
                // it the date goes on the card line's right side with slashes and any capital M
                // removed, and the time is not printed.
                if (apiAdapter != null) {
                    printerSession.write(PrinterUtils.toLine("-" + cardType + " | " + modifiedAcctNo + " | " + acctType + " | " + amount, ""));
                    printerSession.write(PrinterUtils.toLine(date + " " + time, ""));
                } else {
                    printerSession.write(PrinterUtils.toLine("-" + cardType + " | " + modifiedAcctNo + " | " + acctType + " | " + amount, date.replaceAll("/", "").replace("M", "")));
                }

                PrinterUtils.printSingleDash(printerSession);
            }
            // The copy name is printed last, after the card data, on every receipt.
            printerSession.write(copyName.getBytes());
            // Six blank lines advance the paper past the copy name before the cut command is sent.
            for (int i = 0; i < 6; i++) {
                printerSession.write("\n".getBytes());
            }
            printerSession.write(paperCuter);
            PrinterUtils.endPrinterSession(printerSession);
            sync.set(false);
        } catch (Exception e) {
            e.printStackTrace();
            // The stream can hold a connection from an earlier print; ending it here releases it,
            // and any error while closing is ignored so the failure message still shows.
            if (printerSession != null) {
                try {
                    PrinterUtils.endPrinterSession(printerSession);
                } catch (Exception ignored) {
                }
            }
            showMessage("PRINTING FAILED");
            sync.set(false);
        }
    }

    /**
     * Used only for the on-screen card labels; returns the transaction's account number as stored,
     * with no trimming to four digits.
     */
    private String getCardNumber4Last(PaymentType paymentType) {
        // Gives the account number only when the transaction's account type equals the payment
        // type's enum name; otherwise it gives an empty string. A missing account type matches
        // nothing.
        return giftcardBillDTO.getDataCapTransaction() != null && paymentType.name().equals(giftcardBillDTO.getDataCapTransaction().getAcctType()) ? giftcardBillDTO.getDataCapTransaction().getAcctNo() : "";
    }


}
