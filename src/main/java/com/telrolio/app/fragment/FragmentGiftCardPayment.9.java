package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.FeeRange;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.PaymentGiftcardRequestDTO;
import com.telrolio.app.model.SumGiftCardReceiptInfo;
import com.telrolio.app.paxposlink.PAXProcessManage;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.pax.poslink.CommSetting;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

public class FragmentGiftCardPayment extends AbstractFragment {

    public SumGiftCardReceiptInfo summaryReceiptInfo;
    private Gson gson = new Gson();
    private Customer custBuyer;
    private List<GiftCard> custRecipients;
    private TextView textTotalDue;
    private TextView textCreditCardName;
    private TextView textDebitCardName;
    private TextView textCardFee;
    private TextView textCardFeeName;
    private TextView textCheckName;
    private TextView textCd;
    private TextView textCdName;
    private String paymentType = PaymentType.CASH_GIFTCARD.name();
    private EditText edtGiftCardMsg;
    private String giftCardMsg = "";
    private boolean isRetailerPrinted = false;
    private OutputStream printerSession;
    private GeneralSetting generalSetting;
    private DataCapTransactionDTO dataCapTransaction = null;

    /**
     * Finishes the payment off the UI thread, then prints receipts and opens the drawer. It holds
     * the fragment only weakly, so each step rechecks that the fragment is still there and
     * isSafe().
     */
    private static class CompletePaymentTask extends AsyncTask<String, Void, Boolean> {

        private WeakReference<FragmentGiftCardPayment> giftCardReference;

        CompletePaymentTask(FragmentGiftCardPayment giftCardPayment) {
            giftCardReference = new WeakReference<>(giftCardPayment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentGiftCardPayment giftCardPayment = giftCardReference.get();

            if (giftCardPayment == null
                    || !giftCardPayment.isSafe()) {
                return;
            }

            // Read here because this runs on the UI thread; doInBackground must not touch the
            // EditText.
            giftCardPayment.giftCardMsg = giftCardPayment.edtGiftCardMsg.getText().toString();
            giftCardPayment.showProcessing();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            FragmentGiftCardPayment giftCardPayment = giftCardReference.get();
            if (giftCardPayment != null) {
                return giftCardPayment.completeTransaction();
            }
            // Null rather than false tells onPostExecute that the fragment was gone, and then it
            // only hides the progress view.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            FragmentGiftCardPayment giftCardPayment = giftCardReference.get();
            if (giftCardPayment == null
                    || !giftCardPayment.isSafe()) {
                return;
            }
            // Only null stops here; a true or false result both go on to printing.
            if (result == null) {
                giftCardPayment.hideProcessing();
                return;
            }

            // Try to reconnect once. printerSession is replaced only when the second check reports
            // a connection, otherwise it keeps its earlier value.
            if (!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(giftCardPayment.getContext());
            }
            if (PrinterFactory.checkConnection()) {
                giftCardPayment.printerSession = PrinterFactory.getPrinterConnection();
            }
            // Without integrated payment the retailer copy is printed here, before the S300 branch
            // below.
            if (!giftCardPayment.mDatabase.getStation().isIntegratedPayment()) {
                giftCardPayment.printReceipt(true, giftCardPayment.getContext().getString(R.string.retailer_copy));
            }
            giftCardPayment.hideProcessing();

            // On S300 the customer-copy choice is handed to showPrintDialog; other devices ask
            // with the dialog below.
            if (giftCardPayment.mDatabase.isS300()) {
                // cash, check or other payments need the cash drawer
                if (giftCardPayment.summaryReceiptInfo.getCash() > 0.0
                        || giftCardPayment.summaryReceiptInfo.getCheck() > 0.0
                        || giftCardPayment.summaryReceiptInfo.getOtherPayment() > 0.0) {
                    giftCardPayment.openCashierDraw();
                }
                showPrintDialog(giftCardPayment);
            } else {
                // The retailer copy is printed here only if isRetailerPrinted is not already set.
                if (!giftCardPayment.isRetailerPrinted) {
                    giftCardPayment.printReceipt(true, giftCardPayment.getContext().getString(R.string.retailer_copy));
                }
                // The drawer opens only when some cash, check or other payment was taken, not for
                // card-only payments.
                if (giftCardPayment.summaryReceiptInfo.getCash() > 0.0
                        || giftCardPayment.summaryReceiptInfo.getCheck() > 0.0
                        || giftCardPayment.summaryReceiptInfo.getOtherPayment() > 0.0) {
                    giftCardPayment.openCashierDraw();
                }
                // The dialog cannot be cancelled, so one of the two buttons always runs, clearing
                // sync and completing the transaction. Otherwise sync stays set and payment
                // buttons such as debit ignore taps.
                new AlertDialog.Builder(giftCardPayment.getContext())
                        .setTitle("Confirmation")
                        .setMessage("Do you want to PRINT Customer Receipt ?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton("YES", (dialog, which) -> {
                            giftCardPayment.printReceipt(true, giftCardPayment.getContext().getString(R.string.customer_copy));
                            giftCardPayment.sync.set(false);
                            giftCardPayment.completeAndCleanTransaction();
                        })
                        .setNegativeButton("NO", (dialog, which) -> {
                            giftCardPayment.sync.set(false);
                            giftCardPayment.completeAndCleanTransaction();
                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * Uploads the signature image for tranId with the current access token. It returns false and
     * uploads nothing once the fragment is gone or not safe.
     */
    private static class UploadSignatureAsyncTask extends AsyncTask<String, Void, Boolean> {
        String fullPathSignFileName = "";
        private Long tranId;
        private WeakReference<FragmentGiftCardPayment> fFragmentRef;

        UploadSignatureAsyncTask(FragmentGiftCardPayment context, Long tranId) {
            this.fFragmentRef = new WeakReference<>(context);
            this.tranId = tranId;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... fullfileNameSign) {
            fullPathSignFileName = fullfileNameSign[0];

            FragmentGiftCardPayment f = fFragmentRef.get();
            if (f == null || !f.isSafe())
                return false;

            // Needs the fragment only for the token; the file path and tranId were captured
            // beforehand.
            ConfigUtil.uploadImage(fullPathSignFileName, tranId, f.mDatabase.getAuthTokenInfo().getAccess_token());

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

        }
    }


    /**
     * Pulls the signature from the PAX terminal into the Signatures cache folder, converts it to
     * bmp and then starts the upload.
     */
    private static class GetSignaturePAXAsyncTask extends AsyncTask<CommSetting, Void, String> {
        CommSetting commset;
        private WeakReference<FragmentGiftCardPayment> fFragmentRef;
        private DataCapTransactionDTO transactionDTO;

        GetSignaturePAXAsyncTask(FragmentGiftCardPayment context, DataCapTransactionDTO transactionDTO) {
            this.fFragmentRef = new WeakReference<>(context);
            this.transactionDTO = transactionDTO;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(CommSetting... settings) {
            commset = settings[0];
            // This changes the CommSetting object passed in, not a copy.
            commset.setTimeOut("5000");


            FragmentGiftCardPayment f = fFragmentRef.get();
            if (f != null && f.isSafe()) {
                PAXProcessManage PAXManager = new PAXProcessManage(f.getContext(), commset);
                //Check folder
                String folder = f.getContext().getExternalCacheDir() + File.separator + "Signatures";
                File dir;
                dir = new File(folder);
                if (!dir.exists()) {
                    // mkdir creates only the last folder, so the external cache dir itself must
                    // already exist.
                    dir.mkdir();
                }


                String signFullFileName = PAXManager.process("GETSIGNATURE", folder);
                try {
                    // If conversion throws, the terminal's original path is returned and no local
                    // path is stored on dataCapTransaction.
                    signFullFileName = SettingINI.ConvertSigToPic(signFullFileName, "bmp");

                    // Writes to the fragment's dataCapTransaction, which is a different field from
                    // the transactionDTO given to this task.
                    f.dataCapTransaction.setLocalPathSign(signFullFileName);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return signFullFileName;
            }
            // An empty path still reaches onPostExecute and starts an upload. That upload returns
            // false when the fragment is gone.
            return "";
        }

        @Override
        protected void onPostExecute(String signFullFileName) {
            // Uses the id of the transactionDTO passed in, not that of the fragment's
            // dataCapTransaction.
            new UploadSignatureAsyncTask(fFragmentRef.get(), transactionDTO.getId()).execute(signFullFileName);
        }
    }

    /**
     * Emails the receipt. An invalid address keeps the dialog open with an error so the user can
     * correct it.
     */
    private class BtnEmailOnClickListener implements View.OnClickListener {

        private EditText userInput;
        private TextView errorMessage;
        private AlertDialog alertDialog;
        private FragmentGiftCardPayment gcPayment;

        BtnEmailOnClickListener(EditText userInput, TextView errorMessage, AlertDialog alertDialog, FragmentGiftCardPayment gcPayment) {
            this.userInput = userInput;
            this.errorMessage = errorMessage;
            this.alertDialog = alertDialog;
            this.gcPayment = gcPayment;
        }

        @Override
        public void onClick(View v) {
            boolean wantToCloseDialog = true;
            String emailContent = userInput.getText().toString();
            if (isValidEmail(emailContent)) {
                hideSoftKeyboard(userInput);
                PaymentGiftcardRequestDTO requestDTO = new PaymentGiftcardRequestDTO();
                requestDTO.setCustRecipients(custRecipients);
                GiftCard buyer = new GiftCard();
                buyer.setBuyer(true);
                buyer.setRecipientPhone(FormatUtils.formatPhoneNumber(custBuyer.getPhone()));
                buyer.setRecipientName(custBuyer.getFirstName());
                buyer.setRefill(custBuyer.getGiftCardPurchase());
                buyer.setBonus(custBuyer.getGiftCardBonus());
                if (buyer.getBonus() != null) {
                    // totalBalance is set only when a bonus exists, e.g. refill 50 and bonus 5
                    // give 55. Without a bonus it is left unset.
                    buyer.setTotalBalance(buyer.getRefill() + buyer.getBonus());
                }
                requestDTO.setBuyer(buyer);
                requestDTO.setSummaryReceiptInfo(summaryReceiptInfo);
                requestDTO.setEmails(emailContent);
                requestDTO.setGeneralSetting(mDatabase.getGeneralSettingModel().getGeneralSetting());
                // Card and check names are sent only for tenders with a nonzero amount.
                if (summaryReceiptInfo.getCreditCard() != 0.0) {
                    requestDTO.setTextCreditCardName(textCreditCardName.getText().toString());
                }
                if (summaryReceiptInfo.getDebitCard() != 0.0) {
                    requestDTO.setTextDebitCardName(textDebitCardName.getText().toString());
                }
                if (summaryReceiptInfo.getCheck() != 0.0) {
                    requestDTO.setTextCheckName(textCheckName.getText().toString());
                }
                new EmailReceiptTask(gcPayment).execute(requestDTO);
            } else {
                errorMessage.setText("Invalid email address");
                wantToCloseDialog = false;
            }
            if (wantToCloseDialog) {
                alertDialog.dismiss();
                WindowPresenter windows = WindowPresenter.getInstance(getContext());
                // With more than one display showing the hibernation screen in isAdvPos mode, its
                // verify dialog is closed too.
                if (windows.getCountDisplay() > 1
                        && windows.isHibernationShowing()
                        && windows.getHibernationPresenter() != null
                        && windows.getHibernationPresenter().isAdvPos) {
                    windows.getHibernationPresenter().hideVerifyDialog();
                }
            }
        }
    }

    /**
     * Same flow as the email listener, but the receipt goes by SMS to the number entered.
     */
    private class BtnSMSOnClickListener implements View.OnClickListener {

        private EditText userInput;
        private TextView errorMessage;
        private AlertDialog alertDialog;
        private FragmentGiftCardPayment gcPayment;

        BtnSMSOnClickListener(EditText userInput, TextView errorMessage, AlertDialog alertDialog, FragmentGiftCardPayment gcPayment) {
            this.userInput = userInput;
            this.errorMessage = errorMessage;
            this.alertDialog = alertDialog;
            this.gcPayment = gcPayment;
        }

        @Override
        public void onClick(View v) {
            boolean wantToCloseDialog = true;
            String phoneNumber = userInput.getText().toString();
            if (isValidPhone(phoneNumber)) {
                hideSoftKeyboard(userInput);
                PaymentGiftcardRequestDTO requestDTO = new PaymentGiftcardRequestDTO();
                requestDTO.setPhone(phoneNumber);
                GiftCard buyer = new GiftCard();
                buyer.setBuyer(true);
                buyer.setRecipientPhone(FormatUtils.formatPhoneNumber(custBuyer.getPhone()));
                buyer.setRecipientName(custBuyer.getFirstName());
                buyer.setRefill(custBuyer.getGiftCardPurchase());
                buyer.setBonus(custBuyer.getGiftCardBonus());
                if (buyer.getBonus() != null) {
                    buyer.setTotalBalance(buyer.getRefill() + buyer.getBonus());
                }
                requestDTO.setBuyer(buyer);
                requestDTO.setCustRecipients(custRecipients);
                requestDTO.setSummaryReceiptInfo(summaryReceiptInfo);
                requestDTO.setGeneralSetting(mDatabase.getGeneralSettingModel().getGeneralSetting());
                if (summaryReceiptInfo.getCreditCard() != 0.0) {
                    requestDTO.setTextCreditCardName(textCreditCardName.getText().toString());
                }
                if (summaryReceiptInfo.getDebitCard() != 0.0) {
                    requestDTO.setTextDebitCardName(textDebitCardName.getText().toString());
                }
                if (summaryReceiptInfo.getCheck() != 0.0) {
                    requestDTO.setTextCheckName(textCheckName.getText().toString());
                }
                new SMSReceiptTask(gcPayment).execute(requestDTO);
            } else {
                errorMessage.setText("Invalid Phone Number");
                wantToCloseDialog = false;
            }
            if (wantToCloseDialog) {
                alertDialog.dismiss();
                WindowPresenter windows = WindowPresenter.getInstance(getContext());
                if (windows.getCountDisplay() > 1
                        && windows.isHibernationShowing()
                        && windows.getHibernationPresenter() != null
                        && windows.getHibernationPresenter().isAdvPos) {
                    windows.getHibernationPresenter().hideVerifyDialog();
                }
            }
        }
    }

    /**
     * Starts a debit charge for the unpaid remainder, adding card fee and cd when they are
     * enabled.
     */
    private class BtnBankcardDebitOnClickListener implements View.OnClickListener {

        private FragmentGiftCardPayment gcPayment;

        BtnBankcardDebitOnClickListener(FragmentGiftCardPayment gcPayment) {
            this.gcPayment = gcPayment;
        }

        @Override
        public void onClick(View view) {
            // Guards against a double tap starting two charges. sync is set before any branch, and
            // CompletePaymentTask clears it when the customer-receipt dialog is answered.
            if (sync.get()) {
                return;
            }

            sync.set(true);
            // Set before the checks below, so it is DEBIT even when the charge is refused.
            paymentType = "DEBIT";
            if (existedDataCap()) {
                showDialog("Alert Payment", "Credit/Debit is already charged.");
            } else if (summaryReceiptInfo.getTotalPayment() >= (summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip())) {
                showDialog("Warning", "CAN NOT make further additional payment.\n PAYMENT >= TOTAL DUE");
            } else {
                DataCapTransactionDTO tran = new DataCapTransactionDTO();
                tran.setUuid(UUID.randomUUID().toString());
                tran.setGiftcardBillNo(summaryReceiptInfo.getReceiptNo());
                tran.setSalonId(mDatabase.getStation().getPosId());
                tran.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
                tran.setClientId(mDatabase.getStation().getClientId());

                // Only the unpaid part is charged, e.g. due 100 and paid 40 give 60. The full tip
                // goes in as gratuity.
                tran.setPurchase(summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTotalPayment());
                tran.setGratuity(summaryReceiptInfo.getTip());
                tran.setTranCode(EMVTransactionType.Sale.name());
                // The fee applies only when it is not waived for this receipt and the setting
                // enables it.
                if (!summaryReceiptInfo.waiveCardProcessingFee && mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardPaymentFee()) {
                    GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();
                    tran.setApplyCardPaymentFee(true);
                    tran.setApplyCardRateFixed(generalSetting.getApplyCardRateFixed());
                    tran.setApplyCardFeeRanges(generalSetting.getApplyCardFeeRanges());
                    tran.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
                    tran.setApplyTipFee(generalSetting.getApplyTipFee());

                     // Fee ranges are stored as a JSON list of FeeRange and are parsed only when
                     // present.
                     if (generalSetting.getFeeRangesData() != null) {
                        tran.setListFeeRanges(gson.fromJson(generalSetting.getFeeRangesData(), new TypeToken<List<FeeRange>>() {
                        }.getType()));
                     }
                    summaryReceiptInfo.setCardPaymentFeeRate(generalSetting.getCardPaymentFeeRate());
               // Called after the rate, ranges and tip flag are on tran. The receipt fee is the
               // sum of its purchase and tip parts.
               tran.setFeeForTipAndPurchase();
                    summaryReceiptInfo.setCardPaymentFee(tran.getFeePurchase() + tran.getFeeTip());
                    textCardFee.setText(FormatUtils.df2.format(summaryReceiptInfo.getCardPaymentFee()));


                    // With a fixed rate the label shows the rate itself, otherwise the configured
                    // fee name.
                    if (generalSetting.getApplyCardRateFixed()) {
                        textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summaryReceiptInfo.getCardPaymentFeeRate())));
                    } else {
                        textCardFeeName.setText(generalSetting.getCardPaymentFeeName());
                    }

                    ((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
                    // Refreshed after the fee has been set on summaryReceiptInfo.
                    textTotalDue.setText(FormatUtils.df2.format(summaryReceiptInfo.getTotalDue()));
                } else {
                    ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
                }

                if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                    // cd is a percent of the purchase only, not the tip, rounded to 2 places, e.g.
                    // rate 3.5 on 60 gives 2.10.
                    double cd = mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() * tran.getPurchase() / 100;
                    cd = FormatUtils.round( cd, 2 );
                    tran.setCd(cd);
                    tran.setWaive(summaryReceiptInfo.waiveCd);

                    summaryReceiptInfo.setCd(cd);
                    textCd.setText(FormatUtils.df2.format(summaryReceiptInfo.getCd()));
                    textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
                    // The cd row is hidden when cd rounds to zero.
                    if (summaryReceiptInfo.getCd() > 0) {
                        ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
                    } else {
                        ((View) textCdName.getParent()).setVisibility(View.GONE);
                    }
                } else {
                    ((View) textCdName.getParent()).setVisibility(View.GONE);
                }

                // Runs the charge with tran as built above; the debit charge is not sent on the
                // refused branches.
                new DataCapTask(gcPayment).execute(tran);
            }
        }
    }
}
