package com.telrolio.app.fragment;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.GiftCardStatus;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.PromotionStatus;
import com.telrolio.app.enumuration.PromotionType;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PaymentRequestDTO;
import com.telrolio.app.model.Promotion;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.model.TechReceiptInfo;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.FormatUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FragmentPayment extends AbstractFragment {
    /**
     * Defaults to CASH until an approved card transaction sets CREDIT or DEBIT.
     */
    private String paymentType = "CASH";
    public List<Customer> customers = new ArrayList<>();
    public List<CustomerReceiptInfo> customerReceiptInfos = new ArrayList<>();
    private List<TechReceiptInfo> techReceiptInfoList = new ArrayList<>();
    private List<CustomerReceiptInfo> customerReceiptGiftcards = new ArrayList<>();
    /**
     * Cards looked up during this payment. Later lookups of the same code reuse these instances.
     */
    private List<GiftCard> giftcards = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    /**
     * Holds promotions both from manual codes and from per-customer lookups.
     */
    public List<Promotion> promotions = new ArrayList<>();
    public SumReceiptInfo summaryReceiptInfo;
    /**
     * -1 means no customer has been processed yet. Loading data moves it to 0.
     */
    public int customerIndex = -1;

    private TextView promotionCustText;
    private TextView textPromoPercent;
    private TextView textCreditCardName;
    private TextView textDebitCardName;

    private TextView textGiftcardBalanceName;
    private TextView textGiftcardBalance;
    private EditText editGiftCardCode;


    private Button btnGiftCard;

    private Promotion currentPromotion;
    private GiftCard currentGiftcard;
    private EditText editPromotionCode;
    private EditText edtMSR;

    /**
     * Looks up a gift card by the MSR value in s[0]. Like every task here, it holds the fragment
     * weakly and stops at each step if the fragment is gone or not isSafe.
     */
    private static class LoadGiftCardMSRTask extends AsyncTask<String, Object, GiftCard> {

        private WeakReference<FragmentPayment> paymentReference;

        LoadGiftCardMSRTask(FragmentPayment payment) {
            this.paymentReference = new WeakReference<>(payment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.showProcessing();
        }

        @Override
        protected GiftCard doInBackground(String... s) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return null;
            return payment.mDatabase.getPromotionModel().getGiftCardByMSRId(payment.mDatabase.getStation().getPosId(), s[0], payment.mDatabase.getStation().isLinkSalon());
        }

        @Override
        protected void onPostExecute(GiftCard giftCard) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.hideProcessing();
            super.onPostExecute(giftCard);
            // Cleared first so a card from an earlier lookup never survives an invalid or rejected
            // result.
            payment.currentGiftcard = null;
            if (giftCard == null) {
                payment.showMessage("Invalid GC MSR: " + payment.edtMSR.getText().toString().trim());
                payment.edtMSR.requestFocus();
                payment.textGiftcardBalance.setText("");
            } else {
                if (giftCard.getCode() != null && !TextUtils.isEmpty(giftCard.getCode())) {
                    // Matches cards already in this session, ignoring case, so the session's
                    // existing instance is reused instead of adding a second copy. Cards marked
                    // USED are rejected.
                    for (GiftCard g : payment.giftcards) {
                        if (g.getCode() != null && g.getCode().equalsIgnoreCase(giftCard.getCode())) {
                            if (g.getStatus() == GiftCardStatus.USED) {
                                payment.showMessage("Giftcard: " + payment.editGiftCardCode.getText().toString().trim() + " had already used");
                                payment.textGiftcardBalance.setText("");
                                // This early return skips the reset at the end, so sync is cleared
                                // here.
                                payment.sync.set(false);
                                return;
                            }
                            payment.currentGiftcard = g;
                            break;
                        }
                    }
                }

                // A null code becomes empty so later code reads a non-null code. Such a card never
                // matches the session list above and is always added as new.
                if (giftCard.getCode() == null) {
                    giftCard.setCode("");
                }
                if (payment.currentGiftcard == null) {
                    payment.currentGiftcard = giftCard;
                    payment.giftcards.add(giftCard);
                }

                // Only this MSR path labels membership cards differently. The code lookup always
                // shows the gift card label.
                if (giftCard.getType() == GiftCard.Type.MEMBERSHIP) {
                    payment.textGiftcardBalanceName.setText("Membership\nBalance");
                } else {
                    payment.textGiftcardBalanceName.setText("Gift Card\nBalance");
                }

                // The displayed values come from currentGiftcard, which may be the session's
                // instance rather than the card just returned.
                payment.editGiftCardCode.setText(FormatUtils.formatCode(payment.currentGiftcard.getCode()));
                payment.textGiftcardBalance.setText(FormatUtils.df2.format(payment.currentGiftcard.getRemainingAmount()));
                // Triggered only after the code and balance fields are filled.
                payment.btnGiftCard.performClick();
            }
            // Reached on both the invalid and success paths.
            payment.sync.set(false);
        }
    }

    /**
     * Looks up a gift card by code. Unlike the MSR lookup, a result with an empty code is treated
     * as invalid.
     */
    private static class CheckGiftCardTask extends AsyncTask<String, Object, GiftCard> {

        private WeakReference<FragmentPayment> paymentReference;

        CheckGiftCardTask(FragmentPayment payment) {
            this.paymentReference = new WeakReference<>(payment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.showProcessing();
        }

        @Override
        protected GiftCard doInBackground(String... s) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return null;
            return payment.mDatabase.getPromotionModel().findGiftCardByCode(s[0], payment.mDatabase.getStation().getPosId(), payment.mDatabase.getStation().isLinkSalon());
        }

        @Override
        protected void onPostExecute(GiftCard giftCard) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.hideProcessing();
            super.onPostExecute(giftCard);
            payment.currentGiftcard = null;
            // Null and empty codes are both rejected, so the loop below can compare codes
            // directly.
            if (giftCard == null || giftCard.getCode() == null || TextUtils.isEmpty(giftCard.getCode())) {
                payment.showMessage("Invalid Giftcard Code: " + payment.editGiftCardCode.getText().toString().trim());
                payment.editGiftCardCode.requestFocus();
                payment.textGiftcardBalance.setText("");
            } else {
                for (GiftCard g : payment.giftcards) {
                    if (g.getCode().equalsIgnoreCase(giftCard.getCode())) {
                        if (g.getStatus() == GiftCardStatus.USED) {
                            payment.showMessage("Giftcard: " + payment.editGiftCardCode.getText().toString().trim() + " had already used");
                            payment.textGiftcardBalance.setText("");
                            return;
                        }
                        payment.currentGiftcard = g;
                        break;
                    }
                }
                if (payment.currentGiftcard == null) {
                    payment.currentGiftcard = giftCard;
                    payment.giftcards.add(giftCard);
                }
                payment.textGiftcardBalanceName.setText("Gift Card\nBalance");
                payment.editGiftCardCode.setText(FormatUtils.formatCode(payment.currentGiftcard.getCode()));
                payment.textGiftcardBalance.setText(FormatUtils.df2.format(payment.currentGiftcard.getRemainingAmount()));
                payment.btnGiftCard.performClick();
                payment.sync.set(false);
            }
        }
    }

    /**
     * Sends the receipt by SMS. On completion, the phone number from the returned request is
     * shown.
     */
    private static class SMSCustomerReceiptTask extends AsyncTask<PaymentRequestDTO, Object, PaymentRequestDTO> {

        private WeakReference<FragmentPayment> paymentReference;

        SMSCustomerReceiptTask(FragmentPayment payment) {
            this.paymentReference = new WeakReference<>(payment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.showProcessing();
        }

        @Override
        protected PaymentRequestDTO doInBackground(PaymentRequestDTO... paymentRequestDTOS) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return null;
            return payment.mDatabase.getReportModel().smsCustomerReceipt(paymentRequestDTOS[0]);
        }

        @Override
        protected void onPostExecute(PaymentRequestDTO dto) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.hideProcessing();
            super.onPostExecute(dto);
            WindowPresenter windowPresenter = WindowPresenter.getInstance(payment.getContext());
            // The verify dialog is hidden only with more than one display, hibernation showing,
            // and an advertising presenter in use.
            if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
                windowPresenter.getHibernationPresenter().hideVerifyDialog();
            }
            payment.showMessage("Receipt sent to " + dto.getPhone());
            cancel(true);
        }
    }

    private static class EmailCustomerReceiptTask extends AsyncTask<PaymentRequestDTO, Object, PaymentRequestDTO> {

        private WeakReference<FragmentPayment> paymentReference;

        EmailCustomerReceiptTask(FragmentPayment payment) {
            this.paymentReference = new WeakReference<>(payment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.showProcessing();
        }

        @Override
        protected PaymentRequestDTO doInBackground(PaymentRequestDTO... paymentRequestDTOS) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return null;
            return payment.mDatabase.getReportModel().sendEmailCustomerReceipt(paymentRequestDTOS[0]);
        }

        @Override
        protected void onPostExecute(PaymentRequestDTO dto) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            super.onPostExecute(dto);
            payment.hideProcessing();
            // A null result from the email send ends quietly after hiding the progress indicator.
            if (dto == null) return;
            WindowPresenter windowPresenter = WindowPresenter.getInstance(payment.getContext());
            if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing() && windowPresenter.getHibernationPresenter() != null && windowPresenter.getHibernationPresenter().isAdvPos) {
                windowPresenter.getHibernationPresenter().hideVerifyDialog();
            }
            payment.showMessage("Receipt sent to " + dto.getEmails());
            cancel(true);
        }
    }

    private static class CheckPromotionTask extends AsyncTask<String, Object, Promotion> {

        private WeakReference<FragmentPayment> paymentReference;

        CheckPromotionTask(FragmentPayment payment) {
            this.paymentReference = new WeakReference<>(payment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.showProcessing();
        }

        @Override
        protected Promotion doInBackground(String... s) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return null;
            // Once a promotion is current, it is returned as is and the code in s[0] is ignored.
            if (payment.currentPromotion == null) {
                return payment.mDatabase.getPromotionModel().findPromotionBycode(s[0], payment.mDatabase.getStation().getPosId());
            }
            return payment.currentPromotion;
        }


        @Override
        protected void onPostExecute(Promotion promotion) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.hideProcessing();
            super.onPostExecute(promotion);
            // Cleared before any validation, so every outcome below leaves sync false.
            payment.sync.set(false);
            // A promotion tied to a customer is rejected if a USEPROMO payment with the same code
            // is already in this sale. Objects.equals lets two null codes count as a match.
            if (promotion != null && promotion.getStatus() != PromotionStatus.USED) {
                if (promotion.getCustomerId() != null) {
                    for (Payment p : payment.payments) {
                        if (p.getType() == PaymentType.USEPROMO && Objects.equals(p.getPromotionCode(), promotion.getCode())) {
                            payment.showMessage("Promotion Code: " + promotion.getCode() + " has already used");
                            payment.editPromotionCode.setText("");
                            return;
                        }
                    }
                }
            }
            // A null promotion, or one without a positive id, is rejected even when it passed the
            // duplicate check above.
            if (promotion == null || promotion.getId() == null || promotion.getId() <= 0) {
                payment.showMessage("Invalid Promotion Code: " + payment.editPromotionCode.getText().toString().trim());
                payment.editPromotionCode.requestFocus();
                payment.textPromoPercent.setText("");
                payment.promotionCustText.setText("");
            } else {
                // Uses customerIndex to pick the receipt, so it must point at an existing entry
                // when a promotion is checked.
                CustomerReceiptInfo customerReceiptInfo = payment.customerReceiptInfos.get(payment.customerIndex);
                Customer customer = customerReceiptInfo.getCustomer();
                // A campaign promotion marked first-time is allowed only when at least one of
                // these holds: customer id below 20, zero visits, or total usage under 0.0001. The
                // 0.0001 tolerance treats tiny floating-point remainders as never used.
                boolean apply = (customer.getId() < 20 || customer.getTotalVisits() == 0 || customer.getTotalAmountUsaged() < 0.0001);
                if (promotion.getType() == PromotionType.CAMPAIGN && promotion.isApplyFirstTime() && !apply) {
                    payment.showMessage("Invalid Promotion Code " + payment.editPromotionCode.getText().toString().trim() + " for customer " + customer.getFirstName());
                    payment.editPromotionCode.requestFocus();
                    payment.textPromoPercent.setText("");
                    payment.promotionCustText.setText("");
                } else if (payment.isUsedPromotion(customerReceiptInfo, promotion)) {
                    payment.showMessage("Promotion Code: " + promotion.getCode() + " has already used for customer " + customer.getFirstName());
                    payment.editPromotionCode.requestFocus();
                    payment.textPromoPercent.setText("");
                    payment.promotionCustText.setText("");
                } else {
                    // An accepted promotion becomes current, so later checks reuse it instead of
                    // looking up a new code.
                    payment.currentPromotion = promotion;
                    payment.promotionCustText.setText(promotion.getCustomerName());
                    payment.textPromoPercent.setText(promotion.getPromoDisplay());
                    payment.promotions.add(promotion);
                }
            }
        }
    }

    /**
     * For customers with id above 20, a receipt entry is added to customerReceiptGiftcards even
     * when no gift card is found. Only the first gift card returned is attached.
     */
    private static class LoadGiftCardForCustomer extends AsyncTask<Customer, Object, Boolean> {
        private WeakReference<FragmentPayment> paymentReference;

        LoadGiftCardForCustomer(FragmentPayment payment) {
            this.paymentReference = new WeakReference<>(payment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Customer... customers) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return false;
            Customer c = customers[0];
            // A null id, or an id of 20 or less, skips the lookup and reports false.
            if (c.getId() != null && c.getId() > 20) {
                CustomerReceiptInfo customerReceiptInfo = new CustomerReceiptInfo();
                customerReceiptInfo.setCustomer(c);
                payment.customerReceiptGiftcards.add(customerReceiptInfo);
                // The gift card lookup runs on the background thread. The receipts are redrawn
                // afterward in onPostExecute.
                List<GiftCard> giftCards = payment.mDatabase.getPromotionModel().getGiftCardForRecipient(c.getId(), payment.mDatabase.getStation().getPosId());
                if (giftCards != null && giftCards.size() > 0) {
                    customerReceiptInfo.setGiftCard(giftCards.get(0));
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.hideProcessing();
            if (aBoolean == null) {
                payment.sync.set(false);
                return;
            }
            super.onPostExecute(aBoolean);
            payment.renderCustomerReceipts();
            payment.sync.set(false);
            cancel(true);
        }
    }

    private static class LoadDataBackground extends AsyncTask<Void, Void, String> {

        private WeakReference<FragmentPayment> paymentReference;

        LoadDataBackground(FragmentPayment payment) {
            this.paymentReference = new WeakReference<>(payment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;
            payment.showProcessing();
        }

        @Override
        protected String doInBackground(Void... voids) {
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return null;
            return payment.loadDataBackground();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Null means the fragment went away during the background step. An empty string still
            // runs the rest, only without a log entry.
            if (s == null) return;
            FragmentPayment payment = paymentReference.get();
            if (payment == null || !payment.isSafe()) return;

            if (!TextUtils.isEmpty(s)) {
                payment.addEventLogs(s);
            }
            // Only an approved transaction adds a payment. Its authorized amount becomes the
            // total, rounded to 2 places on the summary.
            DataCapTransactionDTO dataCapTransaction = payment.getSaleOrAdjustFromForMulticards();
            if (dataCapTransaction != null && dataCapTransaction.getCmdStatus().equals(CmdStatus.Approved.name())) {
                Payment p = new Payment();
                p.setStatus(PaymentStatus.PENDING);
                p.setTotal(dataCapTransaction.getAuthorize());
                p.setCheckingNumber(dataCapTransaction.getAcctNo());
                // An account type containing CREDIT, in any case, becomes CREDIT. Anything else,
                // including a null type, becomes DEBIT.
                if (dataCapTransaction.getAcctType() != null && dataCapTransaction.getAcctType().toUpperCase().contains("CREDIT")) {
                    payment.paymentType = "CREDIT";
                } else {
                    payment.paymentType = "DEBIT";
                }
                // Writes the normalized type back so the transaction matches the payment type
                // chosen here.
                dataCapTransaction.setAcctType(payment.paymentType);
                if (payment.paymentType.contains("CREDIT")) {
                    p.setType(PaymentType.CREDIT);
                    payment.textCreditCardName.setText(String.format("Card Payment (%s)", p.getCheckingNumber()));
                    payment.summaryReceiptInfo.setCreditCard(FormatUtils.round(dataCapTransaction.getAuthorize(), 2));
                } else if (payment.paymentType.contains("DEBIT")) {
                    p.setType(PaymentType.DEBIT);
                    payment.textDebitCardName.setText(String.format("PIN Debit (%s)", p.getCheckingNumber()));
                    payment.summaryReceiptInfo.setDebitCard(FormatUtils.round(dataCapTransaction.getAuthorize(), 2));
                }
                // Runs before the add, so the new pending card payment is not among those cleared.
                payment.clearPaymentWithType(p.getType());
                payment.payments.add(p);
            }
            payment.hideProcessing();

            // With no tech receipts, the tip is forced to 0 and flagged for manual entry.
            if (payment.techReceiptInfoList.isEmpty()) {
                payment.summaryReceiptInfo.setTip(0.0);
                payment.summaryReceiptInfo.setEnterTip(true);
            }
            for (CustomerReceiptInfo customerReceiptInfo : payment.customerReceiptInfos) {
                // Discounts below 0.0001 count as none and are not logged or applied.
                if (customerReceiptInfo.getDiscount() < 0.0001) continue;
                if (customerReceiptInfo.getSubTotal() > 0.0001) {
                    // Percent is derived from the amount, e.g. a discount of 5 on a subtotal of 40
                    // gives 12.5. Subtotals at or below 0.0001 skip this to avoid dividing by
                    // zero, leaving the percent as it was.
                    customerReceiptInfo.setDiscountPercent(customerReceiptInfo.getDiscount() * 100 / customerReceiptInfo.getSubTotal());
                }
                payment.addEventLogs(String.format("AUTO DISCOUNT BY SERVICES: $%s for customer %s \n",
                        FormatUtils.df2max.format(customerReceiptInfo.getDiscount()),
                        customerReceiptInfo.getCustomer().getFirstName()));
                payment.updateDiscountPayment(customerReceiptInfo.getDiscount(), customerReceiptInfo.getDiscountPercent(),
                        customerReceiptInfo.getCustomer().getId());
            }
            payment.updateFirstTimePromo();
            payment.renderCustomerReceipts();
            payment.renderExtras();
            // Advanced before the promotion lookup. Starting from -1, the first load asks for
            // customer 0.
            payment.customerIndex++;
            payment.getPromotionForCust(payment.customerIndex);
        }
    }

    private static class GetCustomerInfoTask extends AsyncTask<Customer, Void, Customer> {
        private WeakReference<FragmentPayment> mReference;

        /**
         * Index into both customerReceiptInfos and customers. Both lists must already hold an
         * entry here when onPostExecute runs.
         */
        private int position = 0;

        public GetCustomerInfoTask setPosition(int position) {
            this.position = position;
            return this;
        }

        GetCustomerInfoTask setmReference(FragmentPayment fragment) {
            this.mReference = new WeakReference<>(fragment);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentPayment fragmentPayment = mReference.get();
            if (fragmentPayment == null || !fragmentPayment.isSafe()) return;
            fragmentPayment.showProcessing();
        }

        @Override
        protected Customer doInBackground(Customer... customers) {
            FragmentPayment fragmentPayment = mReference.get();
            if (fragmentPayment == null || !fragmentPayment.isSafe()) return null;
            Customer c = customers[0];
            if (c != null) {
                try {
                    // Only ids above 20 trigger a promotion lookup, and only the first result is
                    // attached. A failed lookup is logged and the customer is still returned
                    // unchanged.
                    if (c.getId() != null && c.getId() > 20) {
                        List<Promotion> promotions = fragmentPayment.mDatabase.getPromotionModel().getPromotionForCustomer(c.getId(), fragmentPayment.mDatabase.getStation().getPosId());
                        if (promotions != null && promotions.size() > 0) {
                            Promotion promotion = promotions.get(0);
                            promotion.setCustomerName(c.getFirstName());

                            c.setPromotion(promotion);
                            if (c.getPromotion() != null) {
                                fragmentPayment.promotions.add(c.getPromotion());
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return c;
        }

        @Override
        protected void onPostExecute(Customer customer) {
            FragmentPayment fragmentPayment = mReference.get();
            if (fragmentPayment == null || !fragmentPayment.isSafe()) return;
            fragmentPayment.hideProcessing();
            if (customer == null || customer.getId() == null) return;
            // Read before setCustomer below, so this is the previous customer's id. The promotion
            // and redeem-point removal apply only to ids above 20.
            long custId = fragmentPayment.customerReceiptInfos.get(position).getCustomer().getId();
            if (custId > 20) {
                fragmentPayment.removeCustomerPromotion(fragmentPayment.customerReceiptInfos.get(position));
                fragmentPayment.removeRedeemPoint(custId);
            }
            // Both lists are updated at the same position to keep them aligned.
            fragmentPayment.customerReceiptInfos.get(position).setCustomer(customer);
            fragmentPayment.customers.set(position, customer);
            // Negative ids are passed as their absolute value, so -7 becomes 7. Positive ids pass
            // unchanged, and 0 stays 0.
            fragmentPayment.updateCustomer(customer, custId > 0 ? custId : -1L * custId);

            // Reloads the promotion for this position after the customer changes, then redraws the
            // receipts.
            fragmentPayment.getPromotionForCust(position);
            fragmentPayment.renderCustomerReceipts();
        }
    }
}
