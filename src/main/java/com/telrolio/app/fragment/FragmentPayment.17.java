package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import com.telrolio.app.R;
import com.telrolio.app.adapter.MulticardAdapter;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.enumuration.PaymentGatewayType;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.SumReceiptInfo;
import com.telrolio.app.model.TechReceiptInfo;
import com.telrolio.app.paxposlink.PAXProcessPayment;
import com.telrolio.app.paxposlink.PAXProcessReport;
import com.telrolio.app.paxposlink.SettingINI;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.pax.poslink.CommSetting;
import com.pax.poslink.usb.UsbUtil;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FragmentPayment extends AbstractFragment {
	private EditText editCheckingNumber;
	private EditText editPaymentAmount;
	private PAXProcessPayment paxProcessPayment;
	public SumReceiptInfo summaryReceiptInfo;
	private String paymentType = "CASH";
	private List<TechReceiptInfo> techReceiptInfoList = new ArrayList<>();
	public boolean isWaitCustomer = false;
	public boolean isRetailerPrinted = false;
	private ConcurrentHashMap<String, Boolean> datacapTransMap = new ConcurrentHashMap<String, Boolean>();

	private class CompleteClickListener implements View.OnClickListener {
		private FragmentPayment fragmentPayment;

		public FragmentPayment getFragmentPayment() {
			return fragmentPayment;
		}

		void setFragmentPayment(FragmentPayment fragmentPayment) {
			this.fragmentPayment = fragmentPayment;
		}

		@Override
		public void onClick(View v) {
			// sync acts as a click lock, so a second tap cannot start a second completion while
			// one is in progress. Choosing NO releases it.
			if (!sync.get()) {
				sync.set(true);
				if (verifyPayment()) {
					// The confirmation is skipped only when the setting is explicitly false. A
					// null setting still shows the dialog.
					if (mDatabase.getGeneralSettingModel().getGeneralSetting().getConfirmComplete() != null && !mDatabase.getGeneralSettingModel().getGeneralSetting().getConfirmComplete()) {
						new CompletePaymentTask(fragmentPayment).execute(UUID.randomUUID().toString());
					} else {
						new AlertDialog.Builder(getContext())
								.setTitle("Confirm Completion")
								.setMessage("Are you sure to COMPLETE this transaction ?")
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setCancelable(false)
								.setPositiveButton("YES", (dialog, which) -> {
									new CompletePaymentTask(fragmentPayment).execute(UUID.randomUUID().toString());
								})
								.setNegativeButton("NO", (dialog, which) -> {
									sync.set(false);
								})
								.show();
					}
				}
			}
		}
	}

	private class DebitClickListener implements View.OnClickListener {
		private FragmentPayment fragmentPayment;

		public FragmentPayment getFragmentPayment() {
			return fragmentPayment;
		}

		void setFragmentPayment(FragmentPayment fragmentPayment) {
			this.fragmentPayment = fragmentPayment;
		}

		@Override
		public void onClick(View v) {
			if (!sync.get()) {
				sync.set(true);
				paymentType = PaymentType.DEBIT.name();
				if (mDatabase.getStation().isIntegratedPayment() && ConfigUtil.NETWORK_STATUS_ONLINE) {
					// A bill takes at most one integrated debit charge.
					if (existedDataCap()) {
						showDialog("Alert Debit Payment", "Debit is already charged.");
					} else {
						if (isWaitCustomer) {
							showDialog("Warning", "Please wait for customer\n to FINISH enter tip.");
						} else if (Math.round(summaryReceiptInfo.getTotalPayment()*100) >= Math.round((summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip())*100)) {
							showDialog("Warning", "CAN NOT make further additional payment.\n PAYMENT >= TOTAL DUE + TIP");
						} else {
							DataCapTransactionDTO dataCapTransactionDTO = new DataCapTransactionDTO();
							// Each attempt gets a new uuid, which PaxMultiCardTask uses to reject
							// a repeat run of the same DTO.
							dataCapTransactionDTO.setUuid(UUID.randomUUID().toString());
							dataCapTransactionDTO.setBillNo(summaryReceiptInfo.getReceiptNo());
							dataCapTransactionDTO.setSalonId(mDatabase.getStation().getPosId());
							dataCapTransactionDTO.setSuffixIndex(mDatabase.getStation().getSuffixIndex());
							dataCapTransactionDTO.setClientId(mDatabase.getStation().getClientId());
							// The credit card amount is added back because totalPayment already
							// includes it. With due 50, payment 30 and credit card 20, purchase is
							// 40.
							double purchase = summaryReceiptInfo.getTotalDue() - summaryReceiptInfo.getTotalPayment() + summaryReceiptInfo.getCreditCard();
							double tip = summaryReceiptInfo.getTip();
							dataCapTransactionDTO.setPurchase(purchase);
							dataCapTransactionDTO.setCashBack(summaryReceiptInfo.getCashBack());
							dataCapTransactionDTO.setGratuity(tip);
							dataCapTransactionDTO.setGratuityFromBill(tip);
							dataCapTransactionDTO.setTranCode(EMVTransactionType.Sale.name());
							// When nothing is left to buy, the card prompt must not ask for a tip.
							if (dataCapTransactionDTO.getPurchase() <= 0) {
								dataCapTransactionDTO.setGratuity(0.0);
								dataCapTransactionDTO.setPurchase(dataCapTransactionDTO.getGratuity() + dataCapTransactionDTO.getPurchase());
								dataCapTransactionDTO.setOffTipPromt(true);
							}
							dataCapTransactionDTO.setAcctType("DEBIT");
							if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
								dataCapTransactionDTO.setOffTipPromt(true);
							}
							if (techReceiptInfoList.isEmpty()) {
								dataCapTransactionDTO.setOffTipPromt(true);
							}

							WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
							// On a two-display station the customer-side tip dialogs are closed
							// before the terminal sale starts.
							if (windowPresenter.getCountDisplay() > 1 && windowPresenter.isHibernationShowing()) {
								if(windowPresenter.getHibernationPresenter() != null) {
									windowPresenter.getHibernationPresenter().closeTipDialogs();
								}
							}

							new DataCapTask(fragmentPayment).execute(dataCapTransactionDTO);
						}
					}
				} else {
					// This is the manual entry path, used when payment is not integrated or the
					// network is offline. The amount field takes cents digits: a due of 12.34
					// shows as "1234", and a negative due shows as "0".
					double due = summaryReceiptInfo.getTotalDue() + summaryReceiptInfo.getTip() - summaryReceiptInfo.getTotalPayment();
					editPaymentAmount.setText(FormatUtils.df0.format(((due > 0) ? due : 0) * 100));
					editCheckingNumber.getText().clear();
					editCheckingNumber.requestFocus();
					editCheckingNumber.setHint("xxxx");
					editCheckingNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
					// No task runs on this path, so the click lock is released right away.
					sync.set(false);
				}
			}
		}
	}

	private static class RetrieveTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO> {
		private WeakReference<FragmentPayment> paymentReference;
		boolean isRun = false;
		boolean isFromMulti = false;

		RetrieveTask(FragmentPayment fragment, boolean isFromMulti) {
			this.paymentReference = new WeakReference<>(fragment);
			this.isFromMulti = isFromMulti;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentPayment fragment = paymentReference.get();
			if (fragment != null && fragment.isSafe()) {
				fragment.showProcessing();
			}
		}

		@Override
		protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... dataCapTransactionDTOS) {
			// isRun stops a second background run on the same task instance.
			if (isRun) {
				return null;
			}
			FragmentPayment fragment = paymentReference.get();
			if (fragment != null && fragment.isSafe()) {
				isRun = true;
				Calendar calendar = Calendar.getInstance();
				Date date = calendar.getTime();
				long dateL = date.getTime();
				CommSetting commSetting = SettingINI.getCommSetting(fragment.getContext());
				commSetting.setTimeOut("20000");

				PAXProcessReport processPayment = new PAXProcessReport(fragment.getContext(), commSetting);


				// The terminal is queried by bill number only. Its result fields are copied onto
				// the caller's DTO, so uuid, purchase and tran code stay as they were sent.
				DataCapTransactionDTO dataCapTransactionDTO = processPayment.retrieveTransaction(dataCapTransactionDTOS[0].getBillNo(), null);
				dataCapTransactionDTOS[0].setCmdStatus(dataCapTransactionDTO.getCmdStatus());
				dataCapTransactionDTOS[0].setAcctType(dataCapTransactionDTO.getAcctType());
				dataCapTransactionDTOS[0].setAuthorize(FormatUtils.round(dataCapTransactionDTO.getAuthorize(), 2));
				dataCapTransactionDTOS[0].setAcctNo(dataCapTransactionDTO.getAcctNo());
				dataCapTransactionDTOS[0].setTextResponse(dataCapTransactionDTO.getTextResponse());
				dataCapTransactionDTOS[0].setDate(dataCapTransactionDTO.getDate());
				dataCapTransactionDTOS[0].setRefNo(dataCapTransactionDTO.getRefNo());
				dataCapTransactionDTOS[0].setCardType(dataCapTransactionDTO.getCardType());
				dataCapTransactionDTOS[0].setAuthCode(dataCapTransactionDTO.getAuthCode());
				// RETRIEVED is appended so saved records show they came from a lookup rather than
				// a live sale.
				dataCapTransactionDTOS[0].setRemarks(dataCapTransactionDTOS[0].getRemarks() + " RETRIEVED");
				dataCapTransactionDTOS[0].setTerminalID(fragment.mDatabase.getStation().getTerminalId());
				dataCapTransactionDTOS[0].setMerchantID(fragment.mDatabase.getStation().getMerchantID());
				fragment.mDatabase.getDatacapModel().saveDataCapRequest(dataCapTransactionDTOS[0], fragment.mDatabase.getStation().getPosId());
				return dataCapTransactionDTOS[0];
			}
			return null;
		}

		@Override
		protected void onPostExecute(DataCapTransactionDTO dataCapTransactionDTO) {
			FragmentPayment fragment = paymentReference.get();

			if (fragment != null && fragment.isSafe()) {

				fragment.hideProcessing();
				super.onPostExecute(dataCapTransactionDTO);

				if (dataCapTransactionDTO == null) {
					fragment.sync.set(false);
					return;
				}

				// The pending bill number is cleared only when this result belongs to the current
				// bill.
				if (dataCapTransactionDTO.getBillNo().equalsIgnoreCase(fragment.mDatabase.getBillModel().billNo)) {
					fragment.mDatabase.getBillModel().billNo = null;
					fragment.mDatabase.getPromotionModel().gcBillNo = null;
				}


				if (dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Sale.name())) {
					if (dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.Approved.name())) {
						if (isFromMulti) {
							executeSaleApprovedPaxMultiCardTask(dataCapTransactionDTO, fragment);
						} else {
							executeSaleApproved(dataCapTransactionDTO, fragment);
						}
					} else {
						// A declined sale is still added to the multicard list and fees are
						// recalculated. In the single-card flow, card payments are also dropped
						// and the payment type falls back to CASH.
						fragment.addElementForMulticards(dataCapTransactionDTO);
						recalculateFeeForCardPayment(fragment);
						if (!isFromMulti) {
							fragment.clearPaymentWithType(PaymentType.DEBIT);
							fragment.clearPaymentWithType(PaymentType.CREDIT);
							fragment.paymentType = PaymentType.CASH.name();
							fragment.showDialog("Warning", "Card Payment " + CmdStatus.valueOf(dataCapTransactionDTO.getCmdStatus()).getDescription().toUpperCase() + ".\nPlease retry again or insert a different card");
						}
						fragment.sync.set(false);
						// The outcome is final, so the saved payment request is discarded.
						SettingINI.deletePaymentRequestFromFile(fragment.getContext());
					}
				} else {
					SettingINI.deletePaymentRequestFromFile(fragment.getContext());
					fragment.sync.set(false);
				}
				fragment.setRemainingTip();
				fragment.renderSummaryReceipt();
				cancel(true);
			}


		}
	}

	private static class PaxMultiCardTask extends AsyncTask<DataCapTransactionDTO, Object, DataCapTransactionDTO> {
		private WeakReference<FragmentPayment> paymentReference;
		private WeakReference<MulticardAdapter> multicardAdapterReference;
		private boolean isRetrieved = false;

		PaxMultiCardTask(FragmentPayment fragment, MulticardAdapter multicardAdapter) {
			this.paymentReference = new WeakReference<>(fragment);
			this.multicardAdapterReference = new WeakReference<>(multicardAdapter);
		}

		public WeakReference<MulticardAdapter> getMulticardAdapterReference() {
			return multicardAdapterReference;
		}

		public void setMulticardAdapterReference(WeakReference<MulticardAdapter> multicardAdapterReference) {
			this.multicardAdapterReference = multicardAdapterReference;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentPayment fragmentPayment = paymentReference.get();
			if (fragmentPayment != null && fragmentPayment.isSafe()) {
				fragmentPayment.showProcessingAbort(fragmentPayment.paxProcessPayment);
			}
		}

		@Override
		protected DataCapTransactionDTO doInBackground(DataCapTransactionDTO... dataCapTransactionDTOS) {
			FragmentPayment fragmentPayment = paymentReference.get();
			if (fragmentPayment != null && fragmentPayment.isSafe()) {
				if (fragmentPayment.mDatabase.getStation().getGatewayType() != null && fragmentPayment.mDatabase.getStation().getGatewayType().equals(PaymentGatewayType.PAX)) {
					// The uuid is the duplicate guard: a DTO whose uuid is already in the map is
					// never sent to the terminal a second time, and a null result makes
					// onPostExecute release sync.
					if (fragmentPayment.datacapTransMap.containsKey(dataCapTransactionDTOS[0].getUuid())) {
						return null;
					} else {
						fragmentPayment.datacapTransMap.put(dataCapTransactionDTOS[0].getUuid(), true);
					}


					dataCapTransactionDTOS[0].setTerminalID(fragmentPayment.mDatabase.getStation().getTerminalId());
					dataCapTransactionDTOS[0].setMerchantID(fragmentPayment.mDatabase.getStation().getMerchantID());

					DataCapTransactionDTO dataCapTransactionDTO = dataCapTransactionDTOS[0];

					if (dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Sale.name()) || dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Void.name())) {
						if(dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Sale.name())) {
							fragmentPayment.addElementForMulticards(dataCapTransactionDTO);
						}
						// Sale and Void requests are written to file before the terminal call. The
						// outcome branches delete the file once a result is final and leave it in
						// place when the result still needs review.
						SettingINI.savePaymentRequestToFile(fragmentPayment.createPaymentRequest(), fragmentPayment.getContext());
					}

					fragmentPayment.paxProcessPayment.setPaymentType(dataCapTransactionDTO.getAcctType());

					DataCapTransactionDTO dataCapRes = fragmentPayment.paxProcessPayment.process(dataCapTransactionDTO);

					// A declined Sale with a blank text response leaves the outcome unknown, so
					// the result is not saved here and the transaction is looked up on the
					// terminal through RetrieveTask instead.
					if (dataCapRes.getCmdStatus() != null && dataCapRes.getCmdStatus().equals(CmdStatus.Failed.name()) && dataCapRes.getTextResponse() != null && dataCapRes.getTextResponse().trim().length() == 0 && dataCapRes.getTranCode() != null && dataCapRes.getTranCode().equals(EMVTransactionType.Sale.name())) {
						isRetrieved = true;
					}

					// A USB receive error on a Sale also leaves the outcome unknown. USB
					// permission is requested again and any exception from that is ignored, so the
					// retrieve is still scheduled.
					if (dataCapRes.getCmdStatus() != null && dataCapRes.getCmdStatus().equals(CmdStatus.Error.name()) && dataCapRes.getTranCode() != null && dataCapRes.getTranCode().equals(EMVTransactionType.Sale.name()))
						if (dataCapRes.getRemarks().trim().equals("ERROR RECV DATA ERROR") && fragmentPayment.mDatabase.getStation().getCommType().trim().equals("USB")) {
							try {
								UsbUtil.requestUSBPermissionIfNeed(fragmentPayment.getContext());
							} catch (Exception e) {
							}
							isRetrieved = true;
						}

					// While a retrieve is pending, nothing is saved here. RetrieveTask saves the
					// merged result once the terminal answers.
					if (!isRetrieved) {
						fragmentPayment.mDatabase.getDatacapModel().saveDataCapRequest(dataCapRes, fragmentPayment.mDatabase.getStation().getPosId());
					}

					return dataCapRes;
				} else {
					// Gateways other than PAX send the request through the datacap model, and
					// neither the dedupe map nor the payment request file is used.
					return fragmentPayment.mDatabase.getDatacapModel().sendDataCapRequest(dataCapTransactionDTOS[0], fragmentPayment.mDatabase.getStation().getPosId());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(DataCapTransactionDTO dataCapTransactionDTO) {
			FragmentPayment fragment = paymentReference.get();
			MulticardAdapter multicardAdapter = this.multicardAdapterReference.get();
			if (fragment != null && fragment.isSafe()) {
				if (multicardAdapter == null) {
					return;
				}
				// Now we are sure we can safely access our fragment
				if (dataCapTransactionDTO == null) {
					fragment.sync.set(false);
					return;
				}
				super.onPostExecute(dataCapTransactionDTO);

				if (isRetrieved) {
					new RetrieveTask(fragment, true).execute(dataCapTransactionDTO);
					fragment.hideProcessing();
					return;
				}

				if (dataCapTransactionDTO.getBillNo().equalsIgnoreCase(fragment.mDatabase.getBillModel().billNo)) {
					fragment.mDatabase.getBillModel().billNo = null;
					fragment.mDatabase.getPromotionModel().gcBillNo = null;
				}


				if (dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Sale.name())) {
					if (dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.Approved.name())) {
						executeSaleApprovedPaxMultiCardTask(dataCapTransactionDTO, fragment);
					} else {
						// For a duplicate or timed-out sale the real result is fetched from the
						// terminal. RetrieveTask re-renders the summary, so the refresh below is
						// skipped.
						if (dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.DupTransaction.name()) || dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.Timeout.name())) {
							new RetrieveTask(fragment, true).execute(dataCapTransactionDTO);
							return;
						}

						// A card-still-inserted response keeps the saved payment request on file.
						// Every other decline deletes it.
						if ((dataCapTransactionDTO.getTextResponse() != null && dataCapTransactionDTO.getTextResponse().contains("NEED REMOVE CARD FIRST")) || (dataCapTransactionDTO.getTranCode() != null && dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Sale.name()) && dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.Approved.name()))) {
							Log.i("FragmentPayment", "NEED TO BE REVIEWED");
							fragment.sync.set(false);
						} else {
							SettingINI.deletePaymentRequestFromFile(fragment.getContext());
							fragment.sync.set(false);
						}
						recalculateFeeForCardPayment(fragment);
					}
				} else if (dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Void.name())) {
					if (dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.Approved.name())) {
						fragment.isRetailerPrinted = false;
						String message = String.format("VOID %s (%s)\n", fragment.paymentType, dataCapTransactionDTO.getAcctNo());
						// Only the credit payment whose checking value matches this account number
						// is removed.
						fragment.clearPaymentWithTypeAndChecking(PaymentType.CREDIT, dataCapTransactionDTO.getAcctNo());
						fragment.addEventLogs(message);
						recalculateFeeForCardPayment(fragment);
						fragment.calculateTipAdjustAndChange();
						if (fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getPrintVoidReceipt() != null && fragment.mDatabase.getGeneralSettingModel().getGeneralSetting().getPrintVoidReceipt()) {
							fragment.printReceipt("VOIDED", true, fragment.getContext().getString(R.string.customer_copy), dataCapTransactionDTO, null);
						}
						SettingINI.deletePaymentRequestFromFile(fragment.getContext());
					} else {
						fragment.showMessage("VOID is error, Status = " + dataCapTransactionDTO.getCmdStatus());
						fragment.addEventLogs("VOID is error, Status = " + dataCapTransactionDTO.getCmdStatus() + "\n");
						// A failed void re-saves the request so it stays on file.
						SettingINI.savePaymentRequestToFile(fragment.createPaymentRequest(), fragment.getContext());
					}
				} else if (dataCapTransactionDTO.getTranCode().equals(EMVTransactionType.Adjust.name())) {
					if (dataCapTransactionDTO.getCmdStatus().equals(CmdStatus.Approved.name())) {
						String message = String.format("Adjust %s (%s) with TIP:$ %s\n", fragment.paymentType, dataCapTransactionDTO.getAcctNo(), dataCapTransactionDTO.getGratuity());
						// The total includes purchase and tip fees. For example, purchase 40, fee
						// 1.20, tip 8 and tip fee 0.24 give 49.44.
						double totalPay = FormatUtils.round(dataCapTransactionDTO.getPurchase() + dataCapTransactionDTO.getFeePurchase() + dataCapTransactionDTO.getGratuity() + dataCapTransactionDTO.getFeeTip(), 2);
						// A partial approval caps gratuityFromBill at the authorized amount. With
						// authorize 45 against 49.44, the log reports 45 of 49.44.
						if (Math.round(dataCapTransactionDTO.getAuthorize() * 100) < Math.round(totalPay * 100)) {
							dataCapTransactionDTO.setGratuityFromBill(FormatUtils.round(dataCapTransactionDTO.getAuthorize(), 2));
							message = "Insufficient Fund. Total Approval Amount: $" + FormatUtils.round(dataCapTransactionDTO.getAuthorize(), 2) + " / $" + FormatUtils.round(totalPay, 2) + "\n";
						}
						fragment.addEventLogs(message);
						fragment.sync.set(false);
					} else {
						fragment.showMessage("ADJUST is error, Status = " + dataCapTransactionDTO.getCmdStatus());
						fragment.addEventLogs("ADJUST is error, Status = " + dataCapTransactionDTO.getCmdStatus() + "\n");
					}
					recalculateFeeForCardPayment(fragment);
				}
				// Remaining amounts are recomputed against the current tip after any sale, void or
				// adjust.
				multicardAdapter.getFragmentPaymentMultiCards().updateRemains(fragment.summaryReceiptInfo.getTip());
				multicardAdapter.notifyDataSetChanged();
				fragment.renderSummaryReceipt();
				fragment.renderCustomerReceipts();
				fragment.hideProcessing();
			}
		}
	}

	private static class MakePaymentRequestTask extends AsyncTask<PaymentRequest, Void, PaymentRequest> {
		private WeakReference<FragmentPayment> paymentReference;

		MakePaymentRequestTask(FragmentPayment fragment) {
			this.paymentReference = new WeakReference<>(fragment);
		}

		@Override
		protected void onPreExecute() {
			FragmentPayment fragment = paymentReference.get();
			if (fragment != null && fragment.isSafe()) {
				fragment.showProcessing();
			}
		}

		@Override
		protected PaymentRequest doInBackground(PaymentRequest... paymentRequests) {
			FragmentPayment fragment = paymentReference.get();
			if (fragment != null && fragment.isSafe()) {

				fragment.mDatabase.getPaymentRequestModel().makePaymentRequest(paymentRequests[0], fragment.mDatabase.getStation().getPosId());
				return paymentRequests[0];
			}
			return null;
		}

		@Override
		protected void onPostExecute(PaymentRequest paymentRequest) {
			FragmentPayment fragment = paymentReference.get();
			if (fragment != null && fragment.isSafe()) {

				fragment.hideProcessing();
				fragment.sync.set(false);
				// A non-null status means the request was queued. Only then does the fragment
				// leave the payment screen, and sync was already released above.
				if (paymentRequest != null && paymentRequest.getStatus() != null) {
					// The bill number is cleared only when the queued request is for the current
					// bill.
					if (paymentRequest.getBillNumber().equalsIgnoreCase(fragment.mDatabase.getBillModel().billNo)) {
						fragment.mDatabase.getBillModel().billNo = null;
						fragment.mDatabase.getPromotionModel().gcBillNo = null;
					}

					fragment.showDialog(fragment.getContext().getString(R.string.information), "Payment request added to queue SUCCESSFULLY", 2000);
					fragment.cleanupAndBackToMain();
				}
			}
		}

	}

}
