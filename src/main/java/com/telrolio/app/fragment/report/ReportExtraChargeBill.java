/*
 * Shows one bill's extra-charge breakdown in a small untitled dialog and can print it as a
 * receipt. onCreateView decodes the bill from the "data" argument as JSON, fills the totals, shows
 * a row only for each payment type with a nonzero amount, and lists the extra-charge details
 * through an adapter. The print button sends the same figures to the printer stream as a fixed
 * sequence of commands. The optional ReportExtraCharge owner, set before the dialog is shown, has
 * its progress dialog closed and its sync flag cleared when this dialog is dismissed, so the owner
 * can accept a new request.
 */
package com.telrolio.app.fragment.report;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ExtraChargeAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public class ReportExtraChargeBill extends AbstractDialogFragment {
    /**
     * Owning report screen; it may stay null, and then dismissal touches nothing outside this
     * dialog.
     */
    private ReportExtraCharge reportExtraCharge;

    public void setReportExtraCharge(ReportExtraCharge reportExtraCharge) {
        this.reportExtraCharge = reportExtraCharge;
    }

    /**
     * Tax-and-fee amount used both on screen and in print; it stays 0 unless the bill's tax and
     * fee is positive, so a bill without one adds 0 to the total. It is a field because
     * onCreateView reassigns it and the print listener reads it later.
     */
    private double taxAndFeeAmount = 0;
    @Override
    public void onStart() {
        super.onStart();
        // Without a dialog there is no window to resize, so nothing is done.
        if (getDialog() == null) {
            return;
        }
        // Hides the status bar while the dialog is up, then sizes the window to its content;
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(getDialog().getWindow()).getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN);

        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before content is attached to the window, so it
        // is done while the view is being created.
        Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        // Anchors the dialog to the bottom end corner, offset 150 px horizontally and 120 px
        // vertically from that corner.
        wmlp.gravity = Gravity.BOTTOM | Gravity.END;
        wmlp.x = 150;
        wmlp.y = 120;
        getDialog().getWindow().setAttributes(wmlp);
        View view = inflater.inflate(R.layout.fragment_report_extra_charge_bill, container, false);
        NoScrollableGridView listExtras = view.findViewById(R.id.listExtras);
        TextView textTotal = view.findViewById(R.id.textTotal);
        TextView textTotalExtra = view.findViewById(R.id.textTotalExtra);
        TextView textTaxAndFeeAmount = view.findViewById(R.id.textTaxAndFeeAmount);
        TextView taxAndFeeName = view.findViewById(R.id.taxAndFeeName);
        TextView textBillNo = view.findViewById(R.id.textBillNo);
        TextView textCash = view.findViewById(R.id.textCash);
        TextView textCreditCard = view.findViewById(R.id.textCreditCard);
        TextView textGiftCard = view.findViewById(R.id.textGiftCard);
        TextView textOther = view.findViewById(R.id.textOther);
        TextView textDebitCard = view.findViewById(R.id.textDebitCard);
        TextView textCheck = view.findViewById(R.id.textCheck);
        TextView textRedeemValue = view.findViewById(R.id.textRedeemValue);
        TextView textAddition = view.findViewById(R.id.textAddition);
        TextView textPayment = view.findViewById(R.id.textPayment);
        Gson gson = new Gson();
        // The caller must pass the bill as JSON under the "data" key; if the argument is missing,
        // bill is null and the next line throws.
        Bill bill = gson.fromJson(getArguments().getString("data"), Bill.class);
        String bankStatus = bill.getBankStatus();
        // A non-empty bank status turns the payment label and total red and shows the status text;
        // an empty status hides that label.
        if (bankStatus.isEmpty()) {
            textAddition.setVisibility(View.GONE);
        } else {
            textPayment.setTextColor(Color.RED);
            textTotal.setTextColor(Color.RED);
            textAddition.setVisibility(View.VISIBLE);
            textAddition.setText(bankStatus);
        }
        // The bill's own tax-and-fee name is used when it has one; if that name is empty, the
        // label falls back to the settings name plus the configured rate formatted with df2max.
        // For example, a name of Service and a rate that formats as 3.5 gives "Service (3.5%)". If
        // the configured rate is null, the label is left empty.
        if (bill.getTaxAndFee() > 0) {
            taxAndFeeAmount = bill.getTaxAndFee();
            taxAndFeeName.setText(bill.getTaxAndFeeName());
            if (TextUtils.isEmpty(bill.getTaxAndFeeName())) {
                if (mDatabase.getGeneralSettingModel().getGeneralSetting().getTaxAndFeeRate() != null) {
                    String taxAndRate = " (" + FormatUtils.df2max.format(mDatabase.getGeneralSettingModel().getGeneralSetting().getTaxAndFeeRate()) + "%)";
                    taxAndFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getTaxAndFeeName() + taxAndRate);
                }
            }
        }
        textBillNo.setText(FormatUtils.formatBillNo(bill.getBillNo()));
        textTotalExtra.setText(FormatUtils.df2.format(bill.getExtraCharge()));
        textTaxAndFeeAmount.setText(FormatUtils.df2.format(taxAndFeeAmount));
        // Total is extra charge plus tax and fee, e.g. 20.00 + 1.50 shows 21.50.
        textTotal.setText(FormatUtils.df2.format(bill.getExtraCharge() + taxAndFeeAmount));
        // Each payment type hides or shows its label's parent row, so only tenders with a nonzero
        // amount appear; negative amounts are shown too.
        if (bill.getCash().doubleValue() != 0) {
            textCash.setText(FormatUtils.dfCurrency.format(bill.getCash()));
            ((View) textCash.getParent()).setVisibility(View.VISIBLE);
        } else ((View) textCash.getParent()).setVisibility(View.GONE);
        if (bill.getCreditCard().doubleValue() != 0) {
            textCreditCard.setText(FormatUtils.dfCurrency.format(bill.getCreditCard()));
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
        } else ((View) textCreditCard.getParent()).setVisibility(View.GONE);

        if (bill.getGiftCard().doubleValue() != 0) {
            textGiftCard.setText(FormatUtils.dfCurrency.format(bill.getGiftCard()));
            ((View) textGiftCard.getParent()).setVisibility(View.VISIBLE);
        } else ((View) textGiftCard.getParent()).setVisibility(View.GONE);

        if (bill.getOtherPayment().doubleValue() != 0) {
            textOther.setText(FormatUtils.dfCurrency.format(bill.getOtherPayment()));
            ((View) textOther.getParent()).setVisibility(View.VISIBLE);
        } else ((View) textOther.getParent()).setVisibility(View.GONE);

        if (bill.getDebitCard().doubleValue() != 0) {
            textDebitCard.setText(FormatUtils.dfCurrency.format(bill.getDebitCard()));
            ((View) textDebitCard.getParent()).setVisibility(View.VISIBLE);
        } else ((View) textDebitCard.getParent()).setVisibility(View.GONE);

        if (bill.getRedeemedAmt().doubleValue() != 0) {
            textRedeemValue.setText(FormatUtils.dfCurrency.format(bill.getRedeemedAmt()));
            ((View) textRedeemValue.getParent()).setVisibility(View.VISIBLE);
        } else ((View) textRedeemValue.getParent()).setVisibility(View.GONE);

        if (bill.getCheckAmount().doubleValue() != 0) {
            textCheck.setText(FormatUtils.dfCurrency.format(bill.getCheckAmount()));
            ((View) textCheck.getParent()).setVisibility(View.VISIBLE);
        } else ((View) textCheck.getParent()).setVisibility(View.GONE);
        // The adapter gets the bill's detail list and is switched to the REPORT screen type before
        // it is attached.
        ExtraChargeAdapter adapter = new ExtraChargeAdapter(getContext(), bill.getExtraChargeDetails());
        adapter.setScreenType(ScreenType.REPORT);
        listExtras.setAdapter(adapter);
        Button btnPrint = view.findViewById(R.id.btnPrint);
        setButtonEffect(btnPrint, R.color.color_green);
        // The title is printed centered in double height, and double height is switched off right
        // after it so only the title is enlarged.
        btnPrint.setOnClickListener(v -> {
            try {
                // When the connection check fails, only a toast is shown and nothing is written.
                boolean isReady = PrinterFactory.checkConnection();
                if (isReady) {
                    OutputStream os = PrinterFactory.getPrinterConnection();
                    os.write(PrinterUtils.initialize);
                    os.write(PrinterUtils.center);
                    os.write(PrinterUtils.turnOnDoubleHeight);
                    os.write("PAYMENT TYPES / ITEMS LISTING\n".getBytes());
                    os.write(PrinterUtils.turnOffDoubleHeight);
                    PrinterUtils.printSingleDash(os);
                    // Bill number on the left and the bill date in MM/dd | hh:mm a form on the
                    // right.
                    os.write(PrinterUtils.toLine(String.format("#%s", FormatUtils.formatBillNo(bill.getBillNo())), DateUtil.formatDate(bill.getDate(), "MM/dd | hh:mm a")));
                    PrinterUtils.printSingleDash(os);
                    PrinterUtils.printBoldLine(os, "PRODUCT SALES:", "");
                    int index = 0;
                    // Items are numbered from 1, and each name is cut with cutLineWithMaxLength at
                    // 30 before it is paired with its price.
                    for (ExtraChargeDetail item : bill.getExtraChargeDetails()) {
                        index = index + 1;
                        os.write(PrinterUtils.toLine(" " + index + ". " + FormatUtils.cutLineWithMaxLength(item.getName(), 30),
                                FormatUtils.df2.format(item.getPrice())));
                    }
                    os.write(PrinterUtils.toLine("", "--------"));
                    PrinterUtils.printBoldLine(os, " SUB TOTAL", FormatUtils.df2.format(bill.getExtraCharge()));
                    // Reuses the on-screen label text, so the print shows whichever name was
                    // chosen above, including the settings fallback.
                    os.write(PrinterUtils.toLine("  " + taxAndFeeName.getText().toString(), FormatUtils.df2.format(taxAndFeeAmount)));
                    // The bank status is appended to the TOTAL label, matching the red marking on
                    // screen.
                    PrinterUtils.printBoldLine(os, " TOTAL     " + bankStatus, FormatUtils.df2.format(bill.getExtraCharge() + taxAndFeeAmount));
                    PrinterUtils.printSingleDash(os);
                    PrinterUtils.printBoldLine(os, "PAYMENT TYPES:", "");
                    // Payment types are centered and joined on one line, each prefixed by a space;
                    // card and debit amounts are printed minus getCd(), so they can differ from
                    // the screen values.
                    os.write(PrinterUtils.center);
                    StringBuilder paymentDetail = new StringBuilder();
                    if (bill.getCash() != 0) paymentDetail.append(" Cash: ").append(FormatUtils.dfCurrency.format(bill.getCash()));
                    if (bill.getCreditCard() != 0)
                        paymentDetail.append(" Card Payment: ").append(FormatUtils.dfCurrency.format(bill.getCreditCard() - bill.getCd()));
                    if (bill.getDebitCard() != 0)
                        paymentDetail.append(" Debit: ").append(FormatUtils.dfCurrency.format(bill.getDebitCard() - bill.getCd()));
                    if (bill.getCheckAmount() != 0)
                        paymentDetail.append(" Check: ").append(FormatUtils.dfCurrency.format(bill.getCheckAmount()));
                    if (bill.getRedeemedAmt() != 0)
                        paymentDetail.append(" Rewards: ").append(FormatUtils.dfCurrency.format(bill.getRedeemedAmt()));
                    if (bill.getGiftCard() != 0)
                        paymentDetail.append(" Giftcard: ").append(FormatUtils.dfCurrency.format(bill.getGiftCard()));
                    if (bill.getOtherPayment() != 0)
                        paymentDetail.append(" Others: ").append(FormatUtils.dfCurrency.format(bill.getOtherPayment()));
                    paymentDetail.append("\n");
                    os.write(paymentDetail.toString().getBytes());
                    // Six blank lines feed the paper before the cut command, and then the printer
                    // session is ended.
                    for (int i = 0; i < 6; i++) os.write("\n".getBytes());
                    os.write(PrinterUtils.paperCuter);
                    PrinterUtils.endPrinterSession(os);
                } else
                    Toast.makeText(getContext(), "PRINTER IS NOT CONNECTED", Toast.LENGTH_SHORT).show();
            } catch (IOException ex) {
                // An IO error in any write stops the job partway through the receipt; the stack
                // trace is printed and the user sees a toast.
                ex.printStackTrace();
                Toast.makeText(getContext(), "PRINT FAILED", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Frees the owner for another request by closing its progress dialog if it is still
        // showing and clearing its sync flag.
        if (reportExtraCharge != null) {
            if (reportExtraCharge.progressDialog != null && reportExtraCharge.progressDialog.isShowing())
                reportExtraCharge.progressDialog.dismiss();
            reportExtraCharge.sync.set(false);
        }
        super.onDismiss(dialog);
    }
}
