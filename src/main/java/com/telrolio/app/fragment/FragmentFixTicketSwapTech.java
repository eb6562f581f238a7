/*
 * Lets staff reopen a saved ticket and move its service lines between techs, split or edit a line,
 * add an extra charge for a tech, re-divide the tip and take extra pending payments, then save the
 * result. A ticket number typed across three fields goes to SearchTicketTask, and renderOldBill
 * turns the loaded Bill into the shared `summary`; every later edit changes that object, where a
 * customer receipt and a tech receipt can hold the very same BillDetail. renderSummary recomputes
 * totals and the refund or extra-due figure after each change, and it reads the tech receipt
 * adapter, so renderTechReceipts has to run before it. The adjust button checks payment and tip
 * totals, then FixBillTask saves a trimmed copy through swapTech; the print dialog and PrintTask
 * finish in renderNewView, which empties the screen. The inherited `sync` flag stops a second tap
 * from opening another dialog or task while one is still pending.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.BillDetailSplitAdapter;
import com.telrolio.app.adapter.CustomerReceiptSwapTechAdapter;
import com.telrolio.app.adapter.ExtraChargeAdapter;
import com.telrolio.app.adapter.PaymentAdapter;
import com.telrolio.app.adapter.PaymentGiftcardSalesAdapter;
import com.telrolio.app.adapter.PaymentMulticardAdapter;
import com.telrolio.app.adapter.PaymentMulticardInfoAdapter;
import com.telrolio.app.adapter.SwapTechAdapter;
import com.telrolio.app.adapter.TechBillSwapAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.OtherPaymentType;
import com.telrolio.app.enumuration.PaymentStatus;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Payment;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBill;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.GsonUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * mDatabase, sync, showDialog, showMessage, appendText, removeText and the processing and keyboard
 * helpers are not declared here and come from AbstractFragment or its ancestors; every handler
 * below reads and writes the one `summary` bill held by this fragment.
 */
public class FragmentFixTicketSwapTech extends AbstractFragment {

	private View view;
	private EditText textTicketNo;
	private EditText textTicketNo2;
	private EditText textTicketNo3;
	private EditText editRemarks;
	private EditText editPaymentAmount;
	private EditText editTipTotal;
	ListView customerReceipts;
	private ListView listGiftcard;
	ListView listCardPayment;
	ListView listCardPaymentInfo;
	ListView listGiftCardPayment;
	private TextView receiptName;
	private TextView receiptDate;
	private TextView textGrandTotal;
	private TextView textExtraCharge;
	private TextView textTaxAndFeeName;
	private TextView textTaxAndFeeAmount;
	private TextView textCd;
	private TextView textCdName;
	private TextView textExtraChargeTaxName;
	private TextView textExtraChargeTax;
	private TextView textCardFeeName;
	private TextView textCardFee;
	private TextView textDiscountSum;
	private TextView totalDue;
	private TextView textTotalDueNew;
	private TextView textTipTotal;
	private TextView textGiftCardSales;
	private TextView textChange;
	private TextView textTotalPayment;
	private TextView textCash;
	private TextView textCashRebate;
	private TextView textCreditCard;
	private TextView textRefund;
	private TextView textGiftCard;
	private TextView textDebitCard;
	private TextView textCheck;

	private TextView textCreditCardName;
	private TextView textDebitCardName;
	private TextView textCheckName;
	private TextView textGiftcardName;
	private TextView textCashRebateName;
	private TextView textOther;
	private TextView textRefundName;

	private TextView textPoint;
	private TextView textRedeemValue;
	
	private Button btnAddTech;
	private Button btnAddTip;
	private Button btnApplyTip;
	private Button btnRemovePayment;
	private Button btnAdjustPayment;

	private View dashline;

	/**
	 * Holds either "CASH" or "OTHER PAYMENT"; addPayment switches on these exact strings to choose
	 * the payment type and the summary bucket the amount is added to.
	 */
	private String paymentType;
	private TextView textConvenientFee;
	private TextView textConvenientFeeName;

	private AlertDialog selectTechDialog;

	/**
	 * Chooses the branch taken when a tech is tapped in the tech grid: true opens the
	 * additional-charge form for that tech, false swaps the currently selected line to the tapped
	 * tech. addNewTech and updateTechReceipts set it back to false.
	 */
	private boolean addNewTech = false;
	/**
	 * PrintTask tests this with contains: "R" prints the retailer copy, "T" prints every tech
	 * bill, "RT" prints both. An empty value means the print dialog was cancelled, so its dismiss
	 * listener starts no print.
	 */
	private String printType = "";
	private CustomerReceiptSwapTechAdapter receiptAdapter;
	private TechBillSwapAdapter techReceiptAdapter;
	private AlertDialog printDialog;

	/**
	 * Null while no ticket is loaded; most buttons return early on null. renderOldBill sets it,
	 * FixBillTask replaces it with the saved copy, and renderNewView clears it.
	 */
	public Bill summary;

	/**
	 * Becomes true after the master or discount passcode is entered, or when the arguments carry
	 * "PassedByMaster"; while true, the Fix Service and Adjust Tip buttons skip the passcode
	 * prompt, and the flag is passed on to those screens.
	 */
	boolean isPassedByMaster = false;

	/**
	 * Tip as loaded, kept for comparison with the current summary tip in whole cents.
	 */
	private double oldTip = 0.0;
	
	// DataCap
	private DataCapTransactionDTO dataCapTransaction = null;
	private Gson gson;

	public boolean enableDiscountExpense;

	public boolean enableDiscount;
	private TextView textOtherPayment1;
	private TextView textOtherPayment2;
	private TextView textOtherPayment3;
	private TextView textOtherPayment4;
	private TextView textOtherPayment5;
	/**
	 * Bill-wide discount as a fraction of the grand total, set in renderOldBill. Each line's bill
	 * discount and the rebuilt summary discount are derived from it; for example, a discount of 10
	 * on a grand total of 100 gives 0.1.
	 */
	private double discountPercent = 0;
	
	/**
	 * Records whether an action was picked in the Swap, Split or Edit chooser. While false, a line
	 * flagged for deletion opens that chooser; once true, updateTechReceipts carries out the swap.
	 * renderCustomerReceipts resets it to false.
	 */
	private boolean selected = false;

	public FragmentFixTicketSwapTech() {
		// Cash is the default, so Enter records cash until the other-payment button switches the
		// type.
		paymentType = "CASH";
		gson = new Gson();
	}

	@Override
	public void onStart() {
		super.onStart();
		// When arguments exist, a stored "ticketNo" of at least 7 characters refills the three
		// fields; without one, the screen falls back to the generated station prefix, just as it
		// does when there are no arguments.
		if (getArguments() != null) {
			if (getArguments().get("ticketNo") != null) {
				String ticketNo = (String) getArguments().get("ticketNo");
				// The length check protects setTicketNo, which reads characters 4 to 7 for the
				// second field.
				if (ticketNo != null && ticketNo.length() >= 7) {
					setTicketNo(ticketNo);
				}
			} else {
				// The prefix is used only when it is exactly 7 characters: 4 go to the first field
				// and 3 to the second, and focus moves to the third field, where the rest of the
				// number is typed.
				String ticketNo = mDatabase.getBillSequenceModel().generateBillNoPrefixForSearchTicket(mDatabase.getStation().getSuffixIndex());
				if (ticketNo.length() == 7) {
					textTicketNo.setText(ticketNo.substring(0, 4));
					textTicketNo2.setText(ticketNo.substring(4, 7));
					textTicketNo3.requestFocus();
				}
			}
			// Set when another screen hands over after a master passcode, so this screen does not
			// ask again.
			if (getArguments().get("PassedByMaster") != null) {
				isPassedByMaster = (boolean) getArguments().get("PassedByMaster");
			}
		} else {
			String ticketNo = mDatabase.getBillSequenceModel().generateBillNoPrefixForSearchTicket(mDatabase.getStation().getSuffixIndex());
			if (ticketNo.length() == 7) {
				textTicketNo.setText(ticketNo.substring(0, 4));
				textTicketNo2.setText(ticketNo.substring(4, 7));
				textTicketNo3.requestFocus();
			}
		}
	}

	/**
	 * Splits the number 4 / 3 / rest; for example, "1234567890" fills "1234", "567" and "890".
	 */
	private void setTicketNo(String ticketNo) {
		textTicketNo.setText(ticketNo.substring(0, 4));
		textTicketNo2.setText(ticketNo.substring(4, 7));
		textTicketNo3.setText(ticketNo.substring(7, ticketNo.length()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_fix_tech, container, false);

		textPoint = view.findViewById(R.id.textPoint);
		textRedeemValue = view.findViewById(R.id.textRedeemValue);
		GridView gridActiveTech = view.findViewById(R.id.gridActiveTech);
		customerReceipts = view.findViewById(R.id.customer_receipts);

		textTicketNo = view.findViewById(R.id.textTicketNo);
		textTicketNo2 = view.findViewById(R.id.textTicketNo2);
		textTicketNo3 = view.findViewById(R.id.textTicketNo3);
		// The system keyboard is suppressed because digits come from the on-screen keypad buttons
		// wired further down through appendText.
		textTicketNo.setShowSoftInputOnFocus(false);
		textTicketNo2.setShowSoftInputOnFocus(false);
		textTicketNo3.setShowSoftInputOnFocus(false);
		
		// Focusing a ticket field empties it, so each part is typed again from scratch rather than
		// edited.
		textTicketNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	textTicketNo.getText().clear();
                } 
            }
        });
		textTicketNo2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	textTicketNo2.getText().clear();
                }
            }
        });
		textTicketNo3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {              	
                    textTicketNo3.getText().clear();
                }
            }
        });
		
		textTicketNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A fifth character overflows into the next field: "12345" leaves "1234" here,
				// moves focus and puts "5" in the second field with the cursor at its end.
				if (s.toString().length() == 5) {
					textTicketNo.setText(s.toString().substring(0, 4));
					textTicketNo2.requestFocus();
					textTicketNo2.setText(s.toString().substring(4, 5));
					textTicketNo2.setSelection(textTicketNo2.getText().toString().length());
				}
			}
		});
		textTicketNo2.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same overflow rule for the second field, which holds 3 characters: a fourth
				// character moves to the third field.
				if (s.toString().length() == 4) {
					textTicketNo2.setText(s.toString().substring(0, 3));
					textTicketNo3.requestFocus();
					textTicketNo3.setText(s.toString().substring(3, 4));
					textTicketNo3.setSelection(textTicketNo3.getText().toString().length());
				}
			}
		});

		textTicketNo3.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Once the first two parts are full and the last part has at least 3 characters, the
				// joined number is saved in the arguments, so onStart and the other fix screens
				// reload the same ticket.
				if (s.toString().length() >= 3 && textTicketNo.getText().length() == 4 && textTicketNo2.getText().length() == 3) {
					// Reusing the existing Bundle keeps keys such as "PassedByMaster" alongside
					// the new ticket number.
					Bundle bundle = getArguments();
					if (bundle == null) {
						bundle = new Bundle();
					}
					bundle.putString("ticketNo", textTicketNo.getText().toString() + textTicketNo2.getText().toString() + textTicketNo3.getText().toString());
					setArguments(bundle);
				}
			}
		});

		editRemarks = view.findViewById(R.id.editRemarks);
		textCreditCardName = view.findViewById(R.id.textCreditCardName);

		textDebitCardName = view.findViewById(R.id.textDebitCardName);
		textCheckName = view.findViewById(R.id.textCheckName);
		textGiftcardName = view.findViewById(R.id.textGiftcardName);

		receiptName = view.findViewById(R.id.receiptName);
		receiptDate = view.findViewById(R.id.receiptDate);
		textGrandTotal = view.findViewById(R.id.textGrandTotal);
		textExtraCharge = view.findViewById(R.id.textExtraCharge);

		textTaxAndFeeName = view.findViewById(R.id.textTaxAndFeeName);
		textTaxAndFeeAmount = view.findViewById(R.id.textTaxAndFeeAmount);
		textConvenientFee = view.findViewById(R.id.textConvenientFee);
		textConvenientFeeName = view.findViewById(R.id.textConvenientFeeName);
		textCd = view.findViewById(R.id.textCd);
		textCdName = view.findViewById(R.id.textCdName);
		textExtraChargeTaxName = view.findViewById(R.id.textExtraChargeTaxName);
		textExtraChargeTax = view.findViewById(R.id.textExtraChargeTax);
		textCardFeeName = view.findViewById(R.id.textCardFeeName);
		textCardFee = view.findViewById(R.id.textCardFee);

		textDiscountSum = view.findViewById(R.id.textDiscountSum);
		totalDue = view.findViewById(R.id.textTotalDue);
		textTotalDueNew = view.findViewById(R.id.textTotalDueNew);
		textTipTotal = view.findViewById(R.id.textTipTotal);
		textGiftCardSales = view.findViewById(R.id.textGiftCardSales);

		listGiftcard = view.findViewById(R.id.listGiftcard);
		listCardPayment = view.findViewById(R.id.listCardPayment);
		listCardPaymentInfo = view.findViewById(R.id.listCardPaymentInfo);
		listGiftCardPayment = view.findViewById(R.id.listGiftCardPayment);

		textChange = view.findViewById(R.id.textChange);

		editTipTotal = view.findViewById(R.id.editTipTotal);
		editTipTotal.setShowSoftInputOnFocus(false);
		// Treats typed digits as cents that shift in from the right. A trailing "." is dropped.
		// Otherwise the value is scaled by the number of decimals (none: the rounded value, 1:
		// ×10, 2: ×100, 3: ×1000) and divided by 100. Typing "5" after "0.50" gives "0.505", three
		// decimals, so 505 → 5.05; deleting a digit from "0.50" leaves "0.5", so 5 → 0.05.
		editTipTotal.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {

					// Stripping the dot re-runs this watcher through setText, and the shorter text
					// then falls into the scaling branch.
					if (s.toString().substring(s.toString().length() - 1).equals(".")) {
						editTipTotal.setText(editTipTotal.getText().toString().substring(0, s.toString().length() - 1));
						editTipTotal.setSelection(editTipTotal.getText().toString().length());
					} else {
						// Detached while the formatted text is written back, so that setText does
						// not re-enter this watcher; it is reattached right after.
						editTipTotal.removeTextChangedListener(this);
						long part1 = Math.round(NumberUtil.parseDouble(s.toString()));

						if (s.toString().contains(".")) {
							String[] sTmp = s.toString().split("\\.");
							if (sTmp[1].length() == 1) {
								part1 = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
							}
							if (sTmp[1].length() == 3) {
								part1 = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
							}
							if (sTmp[1].length() == 2) {
								part1 = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
							}
						}
						double d = part1 / 100.0;
						editTipTotal.setText(FormatUtils.df2.format(d));
						editTipTotal.setSelection(FormatUtils.df2.format(d).length());
						editTipTotal.addTextChangedListener(this);

					}

				}

			}
		});

		btnAddTech = view.findViewById(R.id.btnAddTech);
		setButtonEffect(btnAddTech, R.color.color_teal);
		// While a line is selected for swapping, adding a tech is refused; otherwise the tech
		// dialog opens in additional-charge mode.
		btnAddTech.setOnClickListener(arg0 -> {
			if (receiptAdapter.getSelectedBillDetail() != null) {
				receiptAdapter.showMessage("Please select TECH to be swapped !!");
				return;
			}
			addNewTech = true;
			showTechDialog();
		});

		btnAddTip = view.findViewById(R.id.btnAddTip);
		setButtonEffect(btnAddTip, R.color.color_green_bold);
		btnApplyTip = view.findViewById(R.id.btnApplyTip);
		setButtonEffect(btnApplyTip, R.color.color_green);

		textTipTotal = view.findViewById(R.id.textTipTotal);

		btnAddTip.setOnClickListener(arg0 -> {
			editTipTotal.setVisibility(View.VISIBLE);
			btnApplyTip.setVisibility(View.VISIBLE);
			textTipTotal.setVisibility(View.GONE);
			editTipTotal.requestFocus();

		});
		btnApplyTip.setOnClickListener(arg0 -> {
			if (!"".equals(editTipTotal.getText().toString())) {
				double d = NumberUtil.parseDouble(editTipTotal.getText().toString());
				// The tip is applied only when it differs from the current tip or the current tip
				// is 0; entering 0 therefore reaches enterTipTotal, which then spreads the zero
				// evenly across techs.
				if (d != summary.getTip() || summary.getTip() == 0) {
					enterTipTotal(d);
				}
			}
			// The editor is always cleared and hidden again, so the read-only tip label shows
			// whatever renderSummary last wrote.
			editTipTotal.getText().clear();
			editTipTotal.setVisibility(View.GONE);
			btnApplyTip.setVisibility(View.GONE);
			textTipTotal.setVisibility(View.VISIBLE);
		});

		textTotalPayment = view.findViewById(R.id.textTotalPayment);
		textCash = view.findViewById(R.id.textCash);
		textCashRebateName = view.findViewById(R.id.textCashRebateName);
		textCashRebate = view.findViewById(R.id.textCashRebate);
		textCreditCard = view.findViewById(R.id.textCreditCard);
		textGiftCard = view.findViewById(R.id.textGiftCard);
		textOther = view.findViewById(R.id.textOther);

		textOtherPayment1 = view.findViewById(R.id.textOtherPayment1);
		textOtherPayment2 = view.findViewById(R.id.textOtherPayment2);
		textOtherPayment3 = view.findViewById(R.id.textOtherPayment3);
		textOtherPayment4 = view.findViewById(R.id.textOtherPayment4);
		textOtherPayment5 = view.findViewById(R.id.textOtherPayment5);

		textDebitCard = view.findViewById(R.id.textDebitCard);
		textCheck = view.findViewById(R.id.textCheck);

		textRefund = view.findViewById(R.id.textRefund);
		textRefundName = view.findViewById(R.id.textRefundName);

		// With the tip line disabled in settings, the row with the add-tip button and the
		// total-due row are hidden.
		if (!(mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableTipLine())) {
			((View) btnAddTip.getParent()).setVisibility(View.GONE);
			((View) totalDue.getParent()).setVisibility(View.GONE);
		}

		dashline = view.findViewById(R.id.dashline);

		EditText textRemark = view.findViewById(R.id.editRemarks);
		textRemark.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(textRemark, 720, 530, 1200, 350, 40, 40);

		Button btnSearch = view.findViewById(R.id.btnSearch);
		setButtonEffect(btnSearch, R.color.color_teal);
		btnSearch.setOnClickListener(new SearchOnClickListener(this));

		btnRemovePayment = view.findViewById(R.id.btnRemovePayment);
		setButtonEffect(btnRemovePayment, R.color.color_red);
		// Undoes payments added on this screen only: PENDING entries other than DISCOUNT are
		// subtracted from the total payment and from their own cash or other bucket, then removed.
		// Payments already saved with the ticket keep other statuses and stay.
		btnRemovePayment.setOnClickListener(arg0 -> {

			// Remove pending payments
			Bill bPayment = summary;
			if (bPayment != null) {
				ListIterator<Payment> listIterator = bPayment.getPayments().listIterator();
				while (listIterator.hasNext()) {
					Payment pmt = listIterator.next();

					// Discount entries are also PENDING but are owned by updateDiscountPayment, so
					// they are left alone here.
					if (pmt.getType() == PaymentType.DISCOUNT) {
						continue;
					}

					if (pmt.getStatus() != PaymentStatus.PENDING) {
						continue;
					}

					bPayment.setTotalPayment(bPayment.getTotalPayment() - pmt.getTotal());

					if (pmt.getType() == PaymentType.CASH) {
						bPayment.setCash(bPayment.getCash() - pmt.getTotal());
					} else if (pmt.getType() == PaymentType.OTHER) {
						bPayment.setOtherPayment(bPayment.getOtherPayment() - pmt.getTotal());
						try {
							// The OTHER channel name is stored in checkingNumber by
							// addOtherPayment. A null or unknown name makes valueOf throw; the
							// catch then leaves only the aggregate other-payment total adjusted.
							OtherPaymentType type = OtherPaymentType.valueOf(pmt.getCheckingNumber());
							switch (type) {
								case PayPal:
									summary.setOtherPayment1(summary.getOtherPayment1() - pmt.getTotal());
									break;
								case Venmo:
									summary.setOtherPayment2(summary.getOtherPayment2() - pmt.getTotal());
									break;
								case Zelle:
									summary.setOtherPayment3(summary.getOtherPayment3() - pmt.getTotal());
									break;
								case CashApp:
									summary.setOtherPayment4(summary.getOtherPayment4() - pmt.getTotal());
									break;
								case Others:
									summary.setOtherPayment5(summary.getOtherPayment5() - pmt.getTotal());
									break;
								default:
									break;
							}
						}catch (Exception e){
							// Do nothing
						}
					}

					// Removing through the ListIterator is what allows deletion during this walk
					// without a ConcurrentModificationException.
					listIterator.remove();
				}
				// Re-rendering recomputes the refund or extra-due figure and hides this button's
				// row again once no pending payment remains.
				renderSummary();
			}

		});
		((ViewGroup) btnRemovePayment.getParent()).setVisibility(View.GONE);

		btnAdjustPayment = view.findViewById(R.id.btnAdjustPayment);
		// The adjust button starts out visible; renderAdjust sets it visible again.
		btnAdjustPayment.setVisibility(View.VISIBLE);
		setButtonEffect(btnAdjustPayment, R.color.color_red);

		Button btnFixTicket = view.findViewById(R.id.btnFixTicket);
		setButtonEffect(btnFixTicket, R.color.color_green);
		btnFixTicket.setOnClickListener(arg0 -> {
			// The prompt is skipped when the S_FIX_SERVICE permission check is off or a master
			// passcode was already accepted; otherwise a passcode dialog guards the move to
			// FragmentFixTicket.
			if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_FIX_SERVICE") || isPassedByMaster) {
				// While `sync` is set, repeated taps are ignored; YES and NO both clear it.
				if (!sync.get()) {
					if (summary != null) {
						// A confirmation is asked only while a ticket is loaded, because leaving
						// the screen drops the unsaved edits held in summary.
						sync.set(true);
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
								.setTitle("Confirmation")
								.setMessage("Do you want to go to Fix Service ?")
								.setCancelable(false)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton("YES", (dialog1, which) -> {
									sync.set(false);
									FragmentManager fm = getActivity().getSupportFragmentManager();
									// The current arguments, which hold the ticket number stored
									// by the third field's watcher, are handed to the next screen
									// so it can reload the same ticket.
									if (fm == null) {
										return;
									}
									FragmentTransaction ft = fm.beginTransaction();
									Fragment fragment = new FragmentFixTicket();
									ft.replace(R.id.fragment_container, fragment);
									fragment.setArguments(getArguments());
									ft.commit();
								}).setNegativeButton("NO", (dialog1, which) -> {
									sync.set(false);
								});
						builder.show();
					} else {
						FragmentManager fm = getActivity().getSupportFragmentManager();
						if (fm == null) {
							return;
						}
						FragmentTransaction ft = fm.beginTransaction();
						Fragment fragment = new FragmentFixTicket();
						ft.replace(R.id.fragment_container, fragment);
						fragment.setArguments(getArguments());
						ft.commit();
					}
				}
			} else {

				View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle("Passcode Requirement");
				builder.setView(layout);

				TextView textView1 = layout.findViewById(R.id.textView1);
				textView1.setText("Enter Passcode:");

				final String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

				final EditText editText = layout.findViewById(R.id.editTextDialogUserInput);
				editText.setHint("");
				editText.setTextSize(30);
				editText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				// The passcode is at most 5 characters, numeric and masked.
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

				final TextView errorMessage = layout.findViewById(R.id.textViewErrorMessage);
				errorMessage.setPadding(0, 10, 0, 0);

				// The empty builder listener only creates the OK button. The real handler is
				// attached to that button after show, which keeps the dialog open when a wrong
				// passcode is entered.
				builder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog1, which) -> {
				}).setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog12, which) -> {
					hideSoftKeyboard(editText);
					dialog12.cancel();
					sync.set(false);
				});

				final AlertDialog alertDialog = builder.create();

				if (editText.getText().length() > 0) {
					alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}

				alertDialog.show();
				Button buttonOK = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
				buttonOK.setOnClickListener(v -> {
					String passcode = editText.getText().toString();
					// The master pass or the discount passcode (case ignored) unlocks at once. Any
					// other value is checked against each assigned S_FIX_SERVICE access entry
					// whose staff member is activated and has a matching passcode.
					if (!ConfigUtil.MASTER_PASS.equals(passcode) && !passcode.equalsIgnoreCase(discountPasscode)) {
						boolean enableDiscount = false;
						List<PermissionAccess> lstAdjustServiceAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_FIX_SERVICE");
						for (PermissionAccess access : lstAdjustServiceAccesses) {
							if (access.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()) != null) {
								if (mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode() != null
										&& mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode().equalsIgnoreCase(passcode)) {
									hideSoftKeyboard(editText);
									if (!sync.get()) {
										if (summary != null) {
											sync.set(true);
											AlertDialog.Builder builer = new AlertDialog.Builder(getContext())
													.setTitle("Confirmation")
													.setMessage("Do you want to go to Fix Service ?")
													.setCancelable(false)
													.setIcon(android.R.drawable.ic_dialog_alert)
													.setPositiveButton("YES", (dialog1, which) -> {
														sync.set(false);
														FragmentManager fm = getActivity().getSupportFragmentManager();
														if (fm == null) {
															return;
														}
														FragmentTransaction ft = fm.beginTransaction();
														Fragment fragment = new FragmentFixTicket();
														ft.replace(R.id.fragment_container, fragment);
														Bundle bundle = getArguments();
														if (bundle == null) {
															bundle = new Bundle();
														}
														// On the staff-passcode path isPassedByMaster is
														// forwarded as it is, which may be false; only the
														// master path sets it true first.
														bundle.putBoolean("PassedByMaster", isPassedByMaster);
														fragment.setArguments(bundle);
														ft.commit();
													}).setNegativeButton("NO", (dialog1, which) -> {
														sync.set(false);
													});
											builer.show();
										} else {
											FragmentManager fm = getActivity().getSupportFragmentManager();
											if (fm == null) {
												return;
											}
											FragmentTransaction ft = fm.beginTransaction();
											Fragment fragment = new FragmentFixTicket();
											ft.replace(R.id.fragment_container, fragment);
											Bundle bundle = getArguments();
											if (bundle == null) {
												bundle = new Bundle();
											}
											bundle.putBoolean("PassedByMaster", isPassedByMaster);
											fragment.setArguments(bundle);
											ft.commit();
										}
									}
									alertDialog.dismiss();
									// A local flag, separate from the field with the same name,
									// records that a staff passcode matched, so the error text
									// below is not shown.
									enableDiscount = true;
									break;
								}
							}
						}

						if (!enableDiscount) {
							errorMessage.setText("Incorrect passcode");
						}
					} else {
						// Remembered for the rest of this screen, so later Fix Service or Adjust
						// Tip taps skip the prompt.
						isPassedByMaster = true;
						hideSoftKeyboard(editText);
						if (!sync.get()) {
							if (summary != null) {
								sync.set(true);
								AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext())
										.setTitle("Confirmation")
										.setMessage("Do you want to go to Fix Service ?")
										.setCancelable(false)
										.setIcon(android.R.drawable.ic_dialog_alert)
										.setPositiveButton("YES", (dialog1, which) -> {
											sync.set(false);
											FragmentManager fm = getActivity().getSupportFragmentManager();
											if (fm == null) {
												return;
											}
											FragmentTransaction ft = fm.beginTransaction();
											Fragment fragment = new FragmentFixTicket();
											ft.replace(R.id.fragment_container, fragment);
											Bundle bundle = getArguments();
											if (bundle == null) {
												bundle = new Bundle();
											}
											bundle.putBoolean("PassedByMaster", isPassedByMaster);
											fragment.setArguments(bundle);
											ft.commit();
										}).setNegativeButton("NO", (dialog1, which) -> {
											sync.set(false);
										});
								builder1.show();
							} else {
								FragmentManager fm = getActivity().getSupportFragmentManager();
								if (fm == null) {
									return;
								}
								FragmentTransaction ft = fm.beginTransaction();
								Fragment fragment = new FragmentFixTicket();
								ft.replace(R.id.fragment_container, fragment);
								Bundle bundle = getArguments();
								if (bundle == null) {
									bundle = new Bundle();
								}
								bundle.putBoolean("PassedByMaster", isPassedByMaster);
								fragment.setArguments(bundle);
								ft.commit();
							}
						}
						alertDialog.dismiss();

					}
					// Cleared after every OK press, whether or not the passcode matched.
					sync.set(false);
				});
			}
		});

		Button btnSearchTicket = view.findViewById(R.id.btnSearchTicket);
		setButtonEffect(btnSearchTicket, R.color.color_green);
		btnSearchTicket.setOnClickListener(arg0 -> {
			// Going back to search asks for confirmation only while a ticket is loaded, and passes
			// the arguments on so the ticket number carries over.
			if (!sync.get()) {
				if (summary != null) {
					sync.set(true);
					AlertDialog.Builder builer = new AlertDialog.Builder(getContext())
							.setTitle("Confirmation")
							.setMessage("Do you want to go to Search Ticket ?")
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("YES", (dialog1, which) -> {
								sync.set(false);
								FragmentManager fm = getActivity().getSupportFragmentManager();
								if (fm == null) {
									return;
								}
								FragmentTransaction ft = fm.beginTransaction();
								Fragment fragment = new FragmentSearchTicket();
								ft.replace(R.id.fragment_container, fragment);
								fragment.setArguments(getArguments());
								ft.commit();
							}).setNegativeButton("NO", (dialog1, which) -> {
								sync.set(false);
							});
					builer.show();
				} else {
					FragmentManager fm = getActivity().getSupportFragmentManager();
					if (fm == null) {
						return;
					}
					FragmentTransaction ft = fm.beginTransaction();
					Fragment fragment = new FragmentSearchTicket();
					ft.replace(R.id.fragment_container, fragment);
					fragment.setArguments(getArguments());
					ft.commit();
				}
			}

		});

		Button btnAdjustTip = view.findViewById(R.id.btnAdjustTip);
		setButtonEffect(btnAdjustTip, R.color.color_green);
		btnAdjustTip.setOnClickListener(arg0 -> {
			// Same gate and passcode flow as the Fix Service button, but with the S_FIX_ADJUST
			// permission and FragmentFixTicketAdjTip as the target.
			if (!Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_FIX_ADJUST") || isPassedByMaster) {
				if (!sync.get()) {
					if (summary != null) {
						sync.set(true);
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
								.setTitle("Confirmation")
								.setMessage("Do you want to go to Adjust Tip ?")
								.setCancelable(false)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton("YES", (dialog1, which) -> {
									sync.set(false);
									FragmentManager fm = getActivity().getSupportFragmentManager();
									if (fm == null) {
										return;
									}
									FragmentTransaction ft = fm.beginTransaction();
									Fragment fragment = new FragmentFixTicketAdjTip();
									ft.replace(R.id.fragment_container, fragment);
									fragment.setArguments(getArguments());
									ft.commit();
								}).setNegativeButton("NO", (dialog1, which) -> {
									sync.set(false);
								});
						builder.show();
					} else {
						FragmentManager fm = getActivity().getSupportFragmentManager();
						if (fm == null) {
							return;
						}
						FragmentTransaction ft = fm.beginTransaction();
						Fragment fragment = new FragmentFixTicketAdjTip();
						ft.replace(R.id.fragment_container, fragment);
						fragment.setArguments(getArguments());
						ft.commit();
					}
				}
			} else {
				View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle("Passcode Requirement");
				builder.setView(layout);

				TextView textView1 = layout.findViewById(R.id.textView1);
				textView1.setText("Enter Passcode:");

				final String discountPasscode = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

				final EditText editText = layout.findViewById(R.id.editTextDialogUserInput);
				editText.setHint("");
				editText.setTextSize(30);
				editText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

				final TextView errorMessage = layout.findViewById(R.id.textViewErrorMessage);
				errorMessage.setPadding(0, 10, 0, 0);

				builder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(getString(R.string.ok_uppercase_msg), (dialog1, which) -> {
				}).setNegativeButton(getString(R.string.cancel_uppercase_msg), (dialog12, which) -> {
					hideSoftKeyboard(editText);
					dialog12.cancel();
					sync.set(false);
				});

				final AlertDialog alertDialog = builder.create();

				if (editText.getText().length() > 0) {
					alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}

				alertDialog.show();
				Button buttonOK = alertDialog.getButton(Dialog.BUTTON_POSITIVE);

				buttonOK.setOnClickListener(v -> {
					String passcode = editText.getText().toString();
					// Staff passcodes are checked against S_FIX_ADJUST access entries here, not
					// S_FIX_SERVICE.
					if (!ConfigUtil.MASTER_PASS.equals(passcode) && !passcode.equalsIgnoreCase(discountPasscode)) {
						boolean enableDiscount = false;
						List<PermissionAccess> lstAdjustServiceAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_FIX_ADJUST");
						for (PermissionAccess access : lstAdjustServiceAccesses) {
							if (access.getAssign() && mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()) != null) {
								if (mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode() != null
										&& mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode().equalsIgnoreCase(passcode)) {
									hideSoftKeyboard(editText);
									if (!sync.get()) {
										if (summary != null) {
											sync.set(true);
											AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext())
													.setTitle("Confirmation")
													.setMessage("Do you want to go to Adjust Tip ?")
													.setCancelable(false)
													.setIcon(android.R.drawable.ic_dialog_alert)
													.setPositiveButton("YES", (dialog1, which) -> {
														sync.set(false);
														FragmentManager fm = getActivity().getSupportFragmentManager();
														if (fm == null) {
															return;
														}
														FragmentTransaction ft = fm.beginTransaction();
														Fragment fragment = new FragmentFixTicketAdjTip();
														ft.replace(R.id.fragment_container, fragment);
														Bundle bundle = getArguments();
														if (bundle == null) {
															bundle = new Bundle();
														}
														bundle.putBoolean("PassedByMaster", isPassedByMaster);
														fragment.setArguments(bundle);
														ft.commit();
													}).setNegativeButton("NO", (dialog1, which) -> {
														sync.set(false);
													});
											builder2.show();
										} else {
											FragmentManager fm = getActivity().getSupportFragmentManager();
											if (fm == null) {
												return;
											}
											FragmentTransaction ft = fm.beginTransaction();
											Fragment fragment = new FragmentFixTicketAdjTip();
											ft.replace(R.id.fragment_container, fragment);
											Bundle bundle = getArguments();
											if (bundle == null) {
												bundle = new Bundle();
											}
											bundle.putBoolean("PassedByMaster", isPassedByMaster);
											fragment.setArguments(bundle);
											ft.commit();
										}
									}
									alertDialog.dismiss();
									enableDiscount = true;
									break;
								}
							}
						}

						if (!enableDiscount) {
							errorMessage.setText("Incorrect passcode");
						}
					} else {
						hideSoftKeyboard(editText);
						isPassedByMaster = true;
						if (!sync.get()) {
							if (summary != null) {
								sync.set(true);
								AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext())
										.setTitle("Confirmation")
										.setMessage("Do you want to go to Adjust Tip ?")
										.setCancelable(false)
										.setIcon(android.R.drawable.ic_dialog_alert)
										.setPositiveButton("YES", (dialog1, which) -> {
											sync.set(false);
											FragmentManager fm = getActivity().getSupportFragmentManager();
											if (fm == null) {
												return;
											}
											FragmentTransaction ft = fm.beginTransaction();
											Fragment fragment = new FragmentFixTicketAdjTip();
											ft.replace(R.id.fragment_container, fragment);
											Bundle bundle = getArguments();
											if (bundle == null) {
												bundle = new Bundle();
											}
											bundle.putBoolean("PassedByMaster", isPassedByMaster);
											fragment.setArguments(bundle);
											ft.commit();
										}).setNegativeButton("NO", (dialog1, which) -> {
											sync.set(false);
										});
								builder1.show();
							} else {
								FragmentManager fm = getActivity().getSupportFragmentManager();
								if (fm == null) {
									return;
								}
								FragmentTransaction ft = fm.beginTransaction();
								Fragment fragment = new FragmentFixTicketAdjTip();
								ft.replace(R.id.fragment_container, fragment);
								Bundle bundle = getArguments();
								if (bundle == null) {
									bundle = new Bundle();
								}
								bundle.putBoolean("PassedByMaster", isPassedByMaster);
								fragment.setArguments(bundle);
								ft.commit();
							}
						}
						alertDialog.dismiss();
					}
					sync.set(false);
				});
			}

		});

		Button btnSwapTech = view.findViewById(R.id.btnSwapTech);
		// Marks this screen's own button as selected in the row of screen buttons.
		btnSwapTech.setSelected(true);

		btnAdjustPayment.setOnClickListener(arg0 -> {
			if (summary == null) {
				return;
			}
			
			// A line still waiting for its new tech blocks submission, since the tech totals are
			// only half updated at that point.
			if (receiptAdapter != null && receiptAdapter.getSelectedBillDetail() != null) {
				showDialog("Verify Fix Tech", "Please select TECH to complete swapping !");
				return;
			}
			
			// The checks run in order: no unfinished swap, payment covers total due plus tip with
			// no extra due, and tech tips add up to the bill tip. Only then does the confirmation
			// appear, whose YES calls fixBill.
			if (!verifyPayment()) {
				return;
			}
			if (notMatchTips()) {
				showDialog("Verify Adjustment", "Please correct Tech Tipping.");
				return;

			}

			if (summary != null) {
				// The NO button has no listener, so cancelling leaves every edit in place for
				// further changes.
				AlertDialog.Builder builer = new AlertDialog.Builder(getContext())
						.setTitle("Confirmation")
						.setMessage("Are you sure to SUBMIT this change(s) ?")
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("YES", (dialog1, which) -> fixBill()).setNegativeButton("NO", null);
				builer.show();
			}
		});

		Button btnMainScreen = view.findViewById(R.id.btnMainScreen);
		setButtonEffect(btnMainScreen, R.color.color_green);
		btnMainScreen.setOnClickListener(v -> {
			if (!sync.get()) {
				// The flag is set before the confirmation dialog and cleared by both of its
				// buttons.
				sync.set(true);
				final Dialog dialog = new Dialog(getContext());
				showConfirmDialog(dialog, getContext().getString(R.string.confirm), getContext().getString(R.string.msg_back_main_screen), v1 -> {
					sync.set(false);
					dialog.dismiss();

					backMainScreen();
				}, v1 -> {
					sync.set(false);
					dialog.dismiss();
				});
			}

		});

		Button btnPoint = view.findViewById(R.id.btnPoint);
		setButtonEffect(btnPoint, R.color.color_light_gray);
		btnPoint.setOnClickListener(v -> appendText("."));

		Button btn0 = view.findViewById(R.id.btn0);
		setButtonEffect(btn0, R.color.color_light_gray);
		btn0.setOnClickListener(v -> appendText("0"));

		// The view ids used for keys 1, 2 and 3 carry other names in the layout; the lambda
		// decides which digit is appended.
		Button btn1 = view.findViewById(R.id.btnUnselectTech);
		setButtonEffect(btn1, R.color.color_light_gray);
		btn1.setOnClickListener(v -> appendText("1"));

		Button btn2 = view.findViewById(R.id.btnEditCust);
		setButtonEffect(btn2, R.color.color_light_gray);
		btn2.setOnClickListener(v -> appendText("2"));

		Button btn3 = view.findViewById(R.id.btnAssignMore);
		setButtonEffect(btn3, R.color.color_light_gray);
		btn3.setOnClickListener(v -> appendText("3"));

		Button btn4 = view.findViewById(R.id.btn4);
		setButtonEffect(btn4, R.color.color_light_gray);
		btn4.setOnClickListener(v -> appendText("4"));

		Button btn5 = view.findViewById(R.id.btn5);
		setButtonEffect(btn5, R.color.color_light_gray);
		btn5.setOnClickListener(v -> appendText("5"));

		Button btn6 = view.findViewById(R.id.btn6);
		setButtonEffect(btn6, R.color.color_light_gray);
		btn6.setOnClickListener(v -> appendText("6"));

		Button btn7 = view.findViewById(R.id.btn7);
		setButtonEffect(btn7, R.color.color_light_gray);
		btn7.setOnClickListener(v -> appendText("7"));

		Button btn8 = view.findViewById(R.id.btn8);
		setButtonEffect(btn8, R.color.color_light_gray);
		btn8.setOnClickListener(v -> appendText("8"));

		Button btn9 = view.findViewById(R.id.btn9);
		setButtonEffect(btn9, R.color.color_light_gray);
		btn9.setOnClickListener(v -> appendText("9"));

		Button btnTab = view.findViewById(R.id.btnTab);
		setButtonEffect(btnTab, R.color.color_red);
		// Clears all three ticket parts at once.
		btnTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				textTicketNo.getText().clear();
				textTicketNo2.getText().clear();
				textTicketNo3.getText().clear();
			}
		});

		Button btnDelete = view.findViewById(R.id.btnDelete);
		setButtonEffect(btnDelete, R.color.color_red);
		btnDelete.setOnClickListener(v -> removeText());

		editPaymentAmount = view.findViewById(R.id.paymentAmount);
		editPaymentAmount.setShowSoftInputOnFocus(false);
		editPaymentAmount.setOnClickListener(v -> {

		});

		// Up to 8 characters, decimal point included.
		editPaymentAmount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		// Uses the same right-shifting cents format as the tip editor. Here the listener is
		// detached for the whole callback, so removing the trailing dot does not re-enter it.
		editPaymentAmount.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				editPaymentAmount.removeTextChangedListener(this);
				if (s.toString().length() > 0) {

					if (s.toString().substring(s.toString().length() - 1).equals(".")) {
						editPaymentAmount.setText(editPaymentAmount.getText().toString().substring(0, s.toString().length() - 1));
						editPaymentAmount.setSelection(editPaymentAmount.getText().toString().length());
					} else {
						long part1 = Math.round(NumberUtil.parseDouble(s.toString()));

						if (s.toString().contains(".")) {
							String[] sTmp = s.toString().split("\\.");
							if (sTmp[1].length() == 1) {
								part1 = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
							}
							if (sTmp[1].length() == 3) {
								part1 = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
							}
							if (sTmp[1].length() == 2) {
								part1 = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
							}
						}
						double d = part1 / 100.0;
						editPaymentAmount.setText(FormatUtils.df2.format(d));
						editPaymentAmount.setSelection(editPaymentAmount.getText().toString().length());
					}

				}
				editPaymentAmount.addTextChangedListener(this);
			}
		});

		Button btnCash = view.findViewById(R.id.btnCash);
		setButtonEffect(btnCash, R.color.color_green_bold);
		btnCash.setOnClickListener(v -> {
			editPaymentAmount.getText().clear();
			editPaymentAmount.requestFocus();
			editPaymentAmount.setSelection(editPaymentAmount.getText().length());
			// Chooses cash for the next Enter, after clearing the amount box.
			paymentType = "CASH";
		});

        Button btnOtherPayment = view.findViewById(R.id.btnOtherPayment);
        setButtonEffect(btnOtherPayment, R.color.color_green_bold);
        btnOtherPayment.setOnClickListener(v -> {
			if (summary == null) {
				return;
			}
			// With multiple other-payment channels enabled, a separate dialog fragment receives
			// this fragment and handles the split; otherwise the amount box is prefilled with what
			// remains due.
			if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting() != null &&
					LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getMultiOtherPayments() != null &&
					LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getMultiOtherPayments()) {
				if (!sync.get()) {
					sync.set(true);
					showProcessing();
					FragmentPaymentOtherPayments fragmentPaymentOtherPayments = new FragmentPaymentOtherPayments();
					fragmentPaymentOtherPayments.setFragmentFixTicketSwapTech(this);
					fragmentPaymentOtherPayments.show(getActivity().getSupportFragmentManager().beginTransaction(), fragmentPaymentOtherPayments.getClass().getSimpleName());
				}
			} else {
				// Remaining amount = total due + tip − paid + change. It is written ×100 with no
				// decimals because the cents watcher divides by 100 again: 12.5 due is written as
				// "1250", which the watcher shows as 12.50. Any non-positive remainder is written
				// as 0.
				double total = summary.getTotalDue() + summary.getTip() - summary.getTotalPayment() + summary.getChange();
				editPaymentAmount.setText(FormatUtils.df0.format(total > 0 ? total * 100 : 0));

				editPaymentAmount.requestFocus();
				editPaymentAmount.setSelection(editPaymentAmount.getText().length());
				paymentType = "OTHER PAYMENT";
			}
        });

		Button btnEnter = view.findViewById(R.id.btnEnter);
		setButtonEffect(btnEnter, R.color.color_green);
		btnEnter.setOnClickListener(v -> {

			if (summary == null) {
				return;
			}

			if (sync.get()) {
				return;
			}
			// The flag keeps a double tap from adding the same payment twice.
			sync.set(true);

			if (editPaymentAmount.getText().toString().trim().length() == 0) {
				showDialog("Information Dialog", "Please ENTER payment amount");
				editPaymentAmount.requestFocus();
			} else {
				addPayment();
				sync.set(false);
			}

		});

		// The screen opens empty; a ticket is shown only after a search.
		renderAdjust();
		return view;
	}

	private void renderAdjust() {
		btnAdjustPayment.setVisibility(View.VISIBLE);
		// Resets the screen to the no-ticket state.
		renderNewView();
	}

	private void printFixedRetails() {
		printReceipt("FIXED", getContext().getString(R.string.retailer_copy));
	}

	private void printFixedCustomer() {
		printReceipt("FIXED", getContext().getString(R.string.customer_copy));
	}

	private void renderNewView() {
		// Clearing summary and oldTip first makes the other buttons treat the screen as having no
		// ticket.
		summary = null;
		oldTip = 0;
		if (receiptAdapter != null) {
			receiptAdapter.clear();
		}
		if (techReceiptAdapter != null) {
			techReceiptAdapter.clear();
		}
		
		// Passing null hides the extras list and attaches an empty adapter.
		renderExtras(null);
		// reset summary
		receiptName.setText("");
		receiptDate.setText("");
		textGrandTotal.setText(FormatUtils.df2.format(0));
		textExtraCharge.setText(FormatUtils.df2.format(0));
		textDiscountSum.setText("0.00");
		totalDue.setText(FormatUtils.df2.format(0));
		textTotalDueNew.setText(FormatUtils.df2.format(0));
		textTipTotal.setText(FormatUtils.df2.format(0));

		textChange.setText(FormatUtils.df2.format(0));
		((ViewGroup) textChange.getParent()).setVisibility(View.GONE);
		((ViewGroup) textRefund.getParent()).setVisibility(View.INVISIBLE);

		((View) textGiftCardSales.getParent()).setVisibility(View.GONE);
		((View) listGiftcard.getParent()).setVisibility(View.GONE);

		((View) textTaxAndFeeName.getParent()).setVisibility(View.GONE);
		((View) textExtraChargeTaxName.getParent()).setVisibility(View.GONE);
		((View) textCardFeeName.getParent()).setVisibility(View.GONE);
		((View) textConvenientFeeName.getParent()).setVisibility(View.GONE);

		editTipTotal.setVisibility(View.GONE);
		btnApplyTip.setVisibility(View.GONE);
		btnAddTip.setVisibility(View.GONE);

		((ViewGroup)btnRemovePayment.getParent()).setVisibility(View.GONE);
		((ViewGroup)btnAddTech.getParent()).setVisibility(View.INVISIBLE);
		((View) listCardPayment.getParent()).setVisibility(View.GONE);
		((View) listCardPaymentInfo.getParent()).setVisibility(View.GONE);
		((View) listGiftCardPayment.getParent()).setVisibility(View.GONE);

		textTotalPayment.setText(FormatUtils.df2.format(0));

		((View) textCash.getParent()).setVisibility(View.GONE);
		((View) textCashRebate.getParent()).setVisibility(View.GONE);
		((View) textCreditCard.getParent()).setVisibility(View.GONE);
		((View) textGiftCard.getParent()).setVisibility(View.GONE);
		((View) textDebitCard.getParent()).setVisibility(View.GONE);
		((View) textCheck.getParent()).setVisibility(View.GONE);
		((View) textOther.getParent()).setVisibility(View.GONE);

		((View) textPoint.getParent()).setVisibility(View.GONE);
		((View) textOtherPayment1.getParent()).setVisibility(View.GONE);
		((View) textOtherPayment2.getParent()).setVisibility(View.GONE);
		((View) textOtherPayment3.getParent()).setVisibility(View.GONE);
		((View) textOtherPayment4.getParent()).setVisibility(View.GONE);
		((View) textOtherPayment5.getParent()).setVisibility(View.GONE);

		dashline.setVisibility(View.GONE);
		editRemarks.setText("");

		// Called on every reset: after printing, after print cancel and after a failed search.
		displayHibernationScreen();
	}

	private void renderOldBill(Bill bill) {
		// Folds the attached fix bill into the main one. Customer bills are paired by position, so
		// the i-th fix customer bill's lines go to the i-th customer bill, and the money totals
		// are added field by field.
		if (bill.getFixBill() != null) {
			int i = 0;
			for (CustomerBill customerBill : bill.getFixBill().getCustomerBills()) {
				// The pairing relies on both customer-bill lists having the same order and on the
				// fix list being no longer than the main list.
				bill.getCustomerBills().get(i).getDetails().addAll(customerBill.getDetails());
				i++;
			}
			bill.setGrandTotal(bill.getGrandTotal() + bill.getFixBill().getGrandTotal());
			bill.setDiscount(bill.getDiscount() + bill.getFixBill().getDiscount());
			bill.setExtraCharge(bill.getExtraCharge() + bill.getFixBill().getExtraCharge());
			bill.setTotalDue(bill.getTotalDue() + bill.getFixBill().getTotalDue());
			bill.setTotalPayment(bill.getTotalPayment() + bill.getFixBill().getTotalPayment());
			bill.setServiceFee(bill.getServiceFee() + bill.getFixBill().getServiceFee());
			bill.setExtraChargeTax((bill.getExtraChargeTax() + bill.getFixBill().getExtraChargeTax()));
		}

		// From here on the merged bill is the shared state that all edits change.
		summary = bill;
		oldTip = bill.getTip();
		// The stored card transaction is stamped with this station's terminal and merchant ids.
		dataCapTransaction = bill.getDataCapTransaction();

		if (dataCapTransaction != null) {
			dataCapTransaction.setTerminalID(mDatabase.getStation().getTerminalId());
			dataCapTransaction.setMerchantID(mDatabase.getStation().getMerchantID());
		}

		// Tech receipts are rendered before renderCustomerReceipts, which calls renderSummary,
		// because renderSummary reads the tech adapter's count.
		renderTechReceipts();

		discountPercent = 0;
		// Stays 0 for a zero grand total, which avoids dividing by zero.
		if (summary.getGrandTotal() > 0) {
			discountPercent = summary.getDiscount() / summary.getGrandTotal();
		}

		for (CustomerBill customerBill : summary.getCustomerBills()) {

			// Customer ratios are derived only when missing. For example, a subtotal of 80 with a
			// discount of 8 gives 0.1; a zero subtotal gives 0.
			if (customerBill.getDiscountPercent() == null) {
				double discountCust = customerBill.getSubTotal() == 0 ? 0 : customerBill.getDiscount() / customerBill.getSubTotal();
				double promotion = customerBill.getSubTotal() == 0 ? 0 : customerBill.getPromotion() / customerBill.getSubTotal();
				customerBill.setDiscountPercent(discountCust);
				customerBill.setPromotionPercent(promotion);
			}

			for (BillDetail detail : customerBill.getDetails()) {
				// get rewards expense
				if (customerBill.getRedeemedAmt() > 0) {
					// Redeemed rewards are spread by each line's share of the new subtotal: 10
					// redeemed on a 40 line out of 100 gives 4.
					detail.setRewardsExpense(customerBill.getNewSubTotal() == 0 ? 0 : customerBill.getRedeemedAmt() * detail.getServicePrice() / customerBill.getNewSubTotal());
				}

				// Promotion and customer discount are the customer's ratios times the line price.
				detail.setPromotion(customerBill.getPromotionPercent()* detail.getServicePrice());
				detail.setDiscountCust(customerBill.getDiscountPercent()* detail.getServicePrice());
				// Bill discount applies to the price after promotion and service discount: 0.1 ×
				// (50 × (1 − 0.2) − 5) = 0.1 × 35 = 3.5.
				detail.setDiscount(discountPercent * (detail.getServicePrice() * (1 - customerBill.getPromotionPercent()) - detail.getServiceDiscount()));
				for (TechBill techBill : bill.getTechBills()) {
					for (BillDetail techDetail : techBill.getDetails()) {
						// A tech line matches a customer line by id and service name, and it
						// receives the same discount and rewards figures.
						if (!Objects.equals(techDetail.getId(), detail.getId())) continue;
						if (!Objects.equals(techDetail.getServiceName(), detail.getServiceName())) continue;
						techDetail.setDiscount(detail.getDiscount());
						techDetail.setDiscountCust(detail.getDiscountCust());
						techDetail.setRewardsExpense(detail.getRewardsExpense());
					}
				}
			}
		}
		// The first customer receipt starts selected; split, edit and additional-charge actions
		// work on the selected receipt.
		receiptAdapter = new CustomerReceiptSwapTechAdapter(getContext(), R.layout.adapter_payment_customer_receipt, summary.getCustomerBills());
		receiptAdapter.setSelected(0);
		receiptAdapter.setParent(this);
		customerReceipts.setAdapter(receiptAdapter);
		// The add-tech button is shown only when there is at least one customer receipt.
		if (receiptAdapter.getCount() == 0) {
			btnAddTech.setVisibility(View.INVISIBLE);
		} else {
			btnAddTech.setVisibility(View.VISIBLE);
		}
		renderCustomerReceipts();
	}
	
	/**
	 * Splits one line into 2 to 5 parts whose prices must add back to the original. The original
	 * BillDetail becomes part 1 and the rest are new lines added to both the selected customer
	 * receipt and the given tech bill; originBillDetail is the tech bill's matching line and takes
	 * part 1's values.
	 */
	private void showSplitServiceDialog(BillDetail billDetail, TechBill techBill, BillDetail originBillDetail) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("How many sub-services?");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
		builder.setView(layout);
		TextView textView1 = (TextView) layout.findViewById(R.id.textView1);
		textView1.setVisibility(View.GONE);
		textView1.setText("");

		final EditText editText = (EditText) layout.findViewById(R.id.editTextDialogUserInput);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.END;
		editText.setLayoutParams(lparams);

		// One character only, so a single digit; the range is checked when OK is pressed.
		editText.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(1)
		});

		final TextView errorMessage = (TextView) layout.findViewById(R.id.textViewErrorMessage);

		// The builder listener only creates the OK button; validation is attached after show so
		// that bad input keeps the dialog open.
		builder.setCancelable(false).setPositiveButton("OK", (dialog12, which) -> sync.set(false)).setNegativeButton("CANCEL", (dialog1, which) -> {
			hideSoftKeyboard(editText);
			dialog1.cancel();
			sync.set(false);
		});

		final AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		wmlp.y = 5; // new y position
		alertDialog.setOnShowListener(dialog1 -> sync.set(false));
		// This runs both on cancel and on a valid OK, so the line is unflagged and unselected
		// before the price-split dialog opens.
		alertDialog.setOnDismissListener(dialog1 -> {
			billDetail.setDeleted(false);
			receiptAdapter.setSelectedBillDetail(null);
			renderCustomerReceipts();
			sync.set(false);
		});
		alertDialog.show();
		Button buttonOK = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
		buttonOK.setOnClickListener(v -> {
			boolean valid = true;
			// Input that is not an integer shows an error and keeps the dialog open.
			if (!NumberUtil.checkTextParseInteger(editText.getText().toString())) {
				valid = false;
				editText.requestFocus();
				errorMessage.setText("Please enter number of services!");
			} else {
				Integer quantity = NumberUtil.parseInt(editText.getText().toString());
				// Both range checks run, so the message shown is the last one that applied.
				if (quantity < 2) {
					valid = false;
					editText.requestFocus();
					errorMessage.setText("Minimum number of services to split is 2.");
				}
				if (quantity > 5) {
					valid = false;
					editText.requestFocus();
					errorMessage.setText("Maximum number of services to split is 5.");
				}
				if (valid) {
					alertDialog.dismiss();
					// The untouched copy supplies the template for new parts, the price total to
					// check, and the values restored on cancel or mismatch.
					BillDetail backupBillDetail = GsonUtils.deepCopy(billDetail, BillDetail.class);
					hideSoftKeyboard(editText);
					View layout1 = LayoutInflater.from(getContext()).inflate(R.layout.layout_split_services, null);
					NoScrollableGridView serviceList = (NoScrollableGridView) layout1.findViewById(R.id.serviceList);
					List<BillDetail> splitBillDetails = new ArrayList<>();
					BillDetailSplitAdapter billDetailSplitAdapter = new BillDetailSplitAdapter(getContext(), splitBillDetails)
							.setTotalPrice(backupBillDetail.getServicePrice())
							.setTotalDiscount(backupBillDetail.getServiceDiscount())
							.setTotalDeduction(backupBillDetail.getDeduction());
					serviceList.setAdapter(billDetailSplitAdapter);
					// Part 1 keeps the original price; parts 2 and up start at 0, so the user
					// moves amounts across in the split grid.
					billDetail.setServiceName(backupBillDetail.getServiceName() + " 1");
					billDetail.setDeleted(false);

					if (backupBillDetail.getNumberOfTurn() >= 1) {
						// Each part gets half of a turn count of 1 or more: a 1-turn service split
						// in two gives 0.5 and 0.5.
						billDetail.setNumberOfTurn(backupBillDetail.getNumberOfTurn() / 2);
					}
					splitBillDetails.add(billDetail);

					for (int i = 1; i < quantity; i++) {
						// Each extra part is a fresh copy with no id, which marks it as a new line
						// when saved.
						BillDetail result = GsonUtils.deepCopy(backupBillDetail, BillDetail.class);
						result.setId(null);
						// Service ids become original + 1001, + 1002 and so on, so
						// updateTechReceipts, which matches by service id and name, can tell the
						// parts apart.
						result.setServiceId(result.getServiceId() + i + 1000);
						result.setServiceName(result.getServiceName() + " " + (i+1));
						result.setServicePrice((double) 0);
						result.setServiceDiscount((double) 0);
						result.setDeduction((double) 0);
						result.setDeleted(false);

						if (backupBillDetail.getNumberOfTurn() >= 1) {
							result.setNumberOfTurn(backupBillDetail.getNumberOfTurn() / 2);
						}

						splitBillDetails.add(result);
					}

					AlertDialog.Builder serviceBuilder = new AlertDialog.Builder(getContext());
					serviceBuilder.setTitle("Split price");
					serviceBuilder.setCancelable(false);
					serviceBuilder.setIcon(android.R.drawable.ic_input_add);
					serviceBuilder.setView(layout1);

					serviceBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
						// Guards against a second OK press while this one is running; the flag is
						// cleared at the end of the success path.
						if (sync.get()) {
							return;
						}
						sync.set(true);
						double total = 0;
						double newDeduction = 0;
						for (BillDetail billDetailSplit : splitBillDetails) {
							total += billDetailSplit.getServicePrice();
							newDeduction += billDetailSplit.getDeduction();
						}

						// Prices are compared with a small tolerance: parts totalling 49.99
						// against 50 are rejected and part 1 is restored to the original values.
						if (Math.abs(total - backupBillDetail.getServicePrice()) > 0.00001) {
							showMessage("Total split services: " + total + " IS NOT equal with Origin service:" + backupBillDetail.getServicePrice() + "\nPlease do split again!");
							billDetail.setServiceName(backupBillDetail.getServiceName());
							billDetail.setNumberOfTurn(backupBillDetail.getNumberOfTurn());
							billDetail.setServicePrice(backupBillDetail.getServicePrice());
							billDetail.setServiceDiscount(backupBillDetail.getServiceDiscount());
							billDetail.setDeleted(false);
							receiptAdapter.setSelectedBillDetail(null);
							renderCustomerReceipts();

							hideSoftKeyboard(serviceList);
							return;
						}
						// The parts are taken to belong to the customer receipt currently
						// selected.
						CustomerBill customerBill = receiptAdapter.getItem(receiptAdapter.getSelected());
						for (BillDetail splitBillDetailItem : splitBillDetails) {
							splitBillDetailItem.setPromotion(customerBill.getPromotionPercent() * splitBillDetailItem.getServicePrice());
							// Each part's service discount and customer discount are recomputed
							// from the customer ratio on its new price.
							splitBillDetailItem.setServiceDiscount(customerBill.getDiscountPercent() * splitBillDetailItem.getServicePrice());
							splitBillDetailItem.setDiscountCust(customerBill.getDiscountPercent() * splitBillDetailItem.getServicePrice());
							splitBillDetailItem.setDiscount(discountPercent * (splitBillDetailItem.getServicePrice() * (1 - customerBill.getPromotionPercent()) - splitBillDetailItem.getServiceDiscount()));

							// the first part is the original detail, already in both lists
							if (splitBillDetailItem.getServiceName().equalsIgnoreCase(backupBillDetail.getServiceName() + " 1")) {
								continue;
							}

							// The same object goes into both lists, so later edits to a part show
							// on both receipts.
							customerBill.getDetails().add(splitBillDetailItem);
							techBill.getDetails().add(splitBillDetailItem);
						}

						// The tech bill's matching line takes part 1's name, price, discount,
						// deduction, turns and acrylic discount.
						originBillDetail.setServiceName(billDetail.getServiceName());
						originBillDetail.setServicePrice(billDetail.getServicePrice());
						originBillDetail.setServiceDiscount(billDetail.getServiceDiscount());
						originBillDetail.setDeduction(billDetail.getDeduction());
						originBillDetail.setNumberOfTurn(billDetail.getNumberOfTurn());
						originBillDetail.setDiscountAcrylic(billDetail.getDiscountAcrylic());
						originBillDetail.setDiscount(discountPercent * (originBillDetail.getServicePrice() * (1 - customerBill.getPromotionPercent()) - originBillDetail.getServiceDiscount()));
						receiptAdapter.setSelectedBillDetail(null);
						selected = false;
						renderCustomerReceipts();
						hideSoftKeyboard(serviceList);
						sync.set(false);
						// The tech deduction swaps the original line's deduction for the parts'
						// total: 20 − 3 + (2 + 1) = 20.
						techBill.setDeduction(techBill.getDeduction() - backupBillDetail.getDeduction() + newDeduction);
						renderTechReceipts();
					});

					serviceBuilder.setNegativeButton("CANCEL", (dialog, which) -> {
						billDetail.setServiceName(backupBillDetail.getServiceName());
						billDetail.setNumberOfTurn(backupBillDetail.getNumberOfTurn());
						billDetail.setServicePrice(backupBillDetail.getServicePrice());
						billDetail.setServiceDiscount(backupBillDetail.getServiceDiscount());
						billDetail.setDiscountAcrylic(backupBillDetail.getDiscountAcrylic());
						billDetail.setDeleted(false);
						receiptAdapter.setSelectedBillDetail(null);
						renderCustomerReceipts();

						hideSoftKeyboard(layout1);
						dialog.cancel();
						sync.set(false);
					});

					AlertDialog serviceDialog = serviceBuilder.create();

					WindowManager.LayoutParams wmlp1 = serviceDialog.getWindow().getAttributes();
					wmlp1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
					wmlp1.y = 5; // new y position

					serviceDialog.show();
					serviceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					serviceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				}
			}

		});
	}

	/**
	 * Offers swap, split or edit for a line the adapter flagged for deletion. Each button sets
	 * `selected` before dismissing, so the dismiss listener restores the line only when the dialog
	 * closes with no choice.
	 */
	private void renderSelectDialog2(final BillDetail billDetail, final TechBill techBill, BillDetail originBillDetail) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());
		dlgAlert.setTitle("Please Select Action");

		LayoutInflater mInflater = LayoutInflater.from(getContext());
		View layout = mInflater.inflate(R.layout.layout_select3_dialog, null);
		dlgAlert.setView(layout);

		dlgAlert.setIcon(android.R.drawable.ic_dialog_alert);

		final AlertDialog dialog = dlgAlert.create();
		// Closing without a choice unflags the line and clears the selection, leaving the tech
		// totals as they were.
		dialog.setOnDismissListener(dialog1 -> {
			sync.set(false);
			if (!selected) {
				billDetail.setDeleted(false);
				receiptAdapter.setSelectedBillDetail(null);
				renderCustomerReceipts();
			}
		});

		dialog.show();
		dialog.getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);

		Button btn1 = (Button) layout.findViewById(R.id.button1);
		btn1.setText("Swap Tech");
		btn1.setOnClickListener(arg0 -> {
			// With `selected` now true, updateTechReceipts performs the removal and opens the tech
			// grid instead of reopening this chooser.
			selected = true;
			updateTechReceipts(billDetail);

			sync.set(false);
			dialog.dismiss();
		});

		Button btn2 = (Button) layout.findViewById(R.id.button2);
		btn2.setText("Split Service");
		btn2.setOnClickListener(arg0 -> {
			selected = true;
			showSplitServiceDialog(billDetail, techBill, originBillDetail);

			sync.set(false);
			dialog.dismiss();
		});

		Button btn3 = (Button) layout.findViewById(R.id.button3);
		btn3.setText("Edit Service");
		btn3.setOnClickListener(arg0 -> {
			selected = true;
			showEditService(billDetail, techBill, originBillDetail);

			sync.set(false);
			dialog.dismiss();
		});
	}

	/**
	 * Edits a line's price, turns and deduction. The line's old amounts are subtracted from the
	 * tech bill, the new ones are applied to billDetail and its tech copy originBillDetail, and
	 * the new amounts are added back, so tech totals change only by the difference.
	 */
	private void showEditService(BillDetail billDetail, TechBill techBill, BillDetail originBillDetail) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(billDetail.getServiceName());

		View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_add_service_deduction, null);
		builder.setView(layout);
		final EditText editText = (EditText) layout.findViewById(R.id.editTextDialogUserInput);

		editText.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5, 2) });
		final EditText editTurn = (EditText) layout.findViewById(R.id.editTurn);

		// The turn field shows only when turns are counted by service and editing turns in a
		// service is enabled; otherwise the prefilled value is submitted unchanged.
		if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService()
				|| !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService()) {
			((View) editTurn.getParent()).setVisibility(View.GONE);
		}

		editTurn.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(3, 2) });

		final EditText editDeduction = (EditText) layout.findViewById(R.id.editDeduction);
		editDeduction.setText("0");

		final TextView errorMessage = (TextView) layout.findViewById(R.id.textViewErrorMessage);

		editText.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				editText.getText().clear();
			}
		});
		editTurn.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				editTurn.getText().clear();
			}
		});
		editDeduction.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				editDeduction.getText().clear();
			}
		});

		// Fields are prefilled from the line; focusing a field clears it for new input.
		editText.setText(FormatUtils.df2max.format(billDetail.getServicePrice()));
		editTurn.setText(FormatUtils.df2max.format(billDetail.getNumberOfTurn()));
		editDeduction.setText(FormatUtils.df2max.format(billDetail.getDeduction()));

		builder.setCancelable(false).setPositiveButton("OK", (dialog, which) -> sync.set(false)).setNegativeButton("CANCEL", (dialog1, which) -> {
			hideSoftKeyboard(editText);
			dialog1.cancel();
			sync.set(false);
		});

		builder.setIcon(android.R.drawable.ic_menu_edit);

		final AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		wmlp.y = 5; // new y position

		alertDialog.setOnShowListener(dialog -> sync.set(false));

		// Unflags and unselects the line and redraws both receipt lists after OK or cancel.
		alertDialog.setOnDismissListener(dialog -> {
			billDetail.setDeleted(false);
			receiptAdapter.setSelectedBillDetail(null);
			renderCustomerReceipts();
			renderTechReceipts();
			sync.set(false);
		});

		alertDialog.show();
		alertDialog.getWindow().setLayout(500, ViewGroup.LayoutParams.WRAP_CONTENT);
		Button buttonOK = alertDialog.getButton(Dialog.BUTTON_POSITIVE);

		// The fields are validated in order: price, turns, deduction; the first bad one gets the
		// error and keeps the dialog open.
		buttonOK.setOnClickListener(v -> {
			boolean valid = true;

			if (!NumberUtil.checkTextParseDouble(editText.getText().toString())) {
				valid = false;
				errorMessage.setText("Please enter price!");
				editText.requestFocus();
			} else if (!NumberUtil.checkTextParseDouble(editTurn.getText().toString())) {
				valid = false;
				editTurn.requestFocus();
				errorMessage.setText("Please enter No of Turn!");
			} else if (!NumberUtil.checkTextParseDouble(editDeduction.getText().toString())) {
				valid = false;
				errorMessage.setText("Please enter deduction!");
				editDeduction.requestFocus();

			} else {
				techBill.setDeduction(techBill.getDeduction() - billDetail.getDeduction());
				techBill.setSubTotal(techBill.getSubTotal() - billDetail.getServicePrice());
				techBill.setNoOfTurn(techBill.getNoOfTurn() - billDetail.getNumberOfTurn());
				techBill.setDiscount(techBill.getDiscount() - billDetail.getDiscount());
				techBill.setDiscountCust(techBill.getDiscountCust() - billDetail.getDiscountCust());
				// The line's share of promotion expense is pro-rated from the tech bill: 6 expense
				// on 20 promotion with a line promotion of 5 gives 1.5. A zero tech promotion
				// skips this and avoids a division by zero.
				if (techBill.getPromotion() > 0) {
					billDetail.setPromoExpense(techBill.getPromoExpense() / techBill.getPromotion() * billDetail.getPromotion());
					techBill.setPromotion(techBill.getPromotion() - billDetail.getPromotion());
					techBill.setPromoExpense(techBill.getPromoExpense() - billDetail.getPromoExpense());
				}

				// Update customer receipts
				CustomerBill customerBill = receiptAdapter.getItem(receiptAdapter.getSelected());

				// The new values are applied before the discounts below are recomputed from the
				// new price.
				billDetail.setServicePrice(NumberUtil.parseDouble(editText.getText().toString()));
				billDetail.setDeduction(NumberUtil.parseDouble(editDeduction.getText().toString()));
				billDetail.setNumberOfTurn(NumberUtil.parseDouble(editTurn.getText().toString()));

				billDetail.setPromotion(customerBill.getPromotionPercent()* billDetail.getServicePrice());
				billDetail.setServiceDiscount(customerBill.getDiscountPercent()* billDetail.getServicePrice());
				billDetail.setDiscountCust(customerBill.getDiscountPercent()* billDetail.getServicePrice());
				billDetail.setDiscount(discountPercent * (billDetail.getServicePrice() * (1 - customerBill.getPromotionPercent()) - billDetail.getServiceDiscount()));

				// The tech bill's copy of the line receives the same new values as the customer
				// line.
				originBillDetail.setServicePrice(billDetail.getServicePrice());
				originBillDetail.setDeduction(billDetail.getDeduction());
				originBillDetail.setNumberOfTurn(billDetail.getNumberOfTurn());

				originBillDetail.setPromotion(customerBill.getPromotionPercent()* billDetail.getServicePrice());
				originBillDetail.setServiceDiscount(customerBill.getDiscountPercent()* billDetail.getServicePrice());
				originBillDetail.setDiscountCust(customerBill.getDiscountPercent()* billDetail.getServicePrice());
				originBillDetail.setDiscount(discountPercent * (billDetail.getServicePrice() * (1 - customerBill.getPromotionPercent()) - billDetail.getServiceDiscount()));

				// Adding back the recomputed amounts completes the subtract-old, add-new update.
				techBill.setDeduction(techBill.getDeduction() + billDetail.getDeduction());
				techBill.setSubTotal(techBill.getSubTotal() + billDetail.getServicePrice());
				techBill.setNoOfTurn(techBill.getNoOfTurn() + billDetail.getNumberOfTurn());
				techBill.setDiscount(techBill.getDiscount() + billDetail.getDiscount());
				techBill.setDiscountCust(techBill.getDiscountCust() + billDetail.getDiscountCust());
				if (billDetail.getPromotion() > 0) {
					techBill.setPromotion(techBill.getPromotion() + billDetail.getPromotion());
					techBill.setPromoExpense(techBill.getPromoExpense() + billDetail.getPromoExpense());
				}

				// Captions have the form "name#(expense | net)"; when they split into two parts,
				// both the line caption and the tech caption are rebuilt with current figures.
				String[] arrPromoArr = (techBill.getPromotionCaption() == null ? "" : techBill.getPromotionCaption()).split("#");

				if (arrPromoArr.length == 2) {
					String strPromoName = arrPromoArr[0];
					String strPromoSale = arrPromoArr[1];
					billDetail.setPromotionCaption(strPromoName + "#" + String.format("(%s | %s)", FormatUtils.df2.format(billDetail.getPromoExpense()), FormatUtils.df2.format(billDetail.getPromotion() - billDetail.getPromoExpense())));
					techBill.setPromotionCaption(strPromoName + "#" + String.format("(%s | %s)", FormatUtils.df2.format(techBill.getPromoExpense()), FormatUtils.df2.format(techBill.getPromotion() - techBill.getPromoExpense())));
				}

				// A tech without its own rate takes the promotion setting's rate; discount expense
				// = (discount + customer discount) × rate / 100, for example (3 + 2) × 50 / 100 =
				// 2.5.
				double discountExpenseTech = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getDiscountExpense();
				if (techBill.getDiscountExpenseTech() == null) {
					techBill.setDiscountExpenseTech(discountExpenseTech);
				}
				techBill.setDiscountExpense((techBill.getDiscount() + techBill.getDiscountCust()) * techBill.getDiscountExpenseTech() / 100);
			}

			if (valid) {
				hideSoftKeyboard(editText);
				alertDialog.dismiss();
			}
		});
	}
	/**
	 * Completes a swap: a new line for the chosen tech copies the selected line's service, money
	 * and turn values. It is added to the selected customer receipt and to that tech's bill, or to
	 * a new tech bill placed first, while the original line stays flagged as deleted.
	 */
	private void addTech(Tech tech) {

		BillDetail currDetail = new BillDetail();
		currDetail.setNew(true);

		currDetail.setTechId(tech.getId());
		currDetail.setTechNick(tech.getNickName());
		// Requires a selected line; showTechDialog calls this only after checking that one exists.
		currDetail.setMainTech(receiptAdapter.getSelectedBillDetail().getMainTech());
		currDetail.setBillId(receiptAdapter.getSelectedBillDetail().getBillId());
		currDetail.setCustomerId(receiptAdapter.getSelectedBillDetail().getCustomerId());
		currDetail.setServiceId(receiptAdapter.getSelectedBillDetail().getServiceId());
		currDetail.setServiceName(receiptAdapter.getSelectedBillDetail().getServiceName());
		currDetail.setServicePrice(receiptAdapter.getSelectedBillDetail().getServicePrice());
		currDetail.setOriginalPrice(receiptAdapter.getSelectedBillDetail().getOriginalPrice());
		currDetail.setDeduction(receiptAdapter.getSelectedBillDetail().getDeduction());
		currDetail.setComboServiceId(receiptAdapter.getSelectedBillDetail().getComboServiceId());

		// Only techs with acrylic enabled carry an acrylic discount on the new line.
		if (tech.getEnableAcrylic()) {
			currDetail.setDiscountAcrylic(tech.getDiscountAcrylic());
		}

		currDetail.setPromotionCaption(receiptAdapter.getSelectedBillDetail().getPromotionCaption());
		currDetail.setPromotion(receiptAdapter.getSelectedBillDetail().getPromotion());
		currDetail.setPromoExpense(receiptAdapter.getSelectedBillDetail().getPromoExpense());
		currDetail.setDiscount(receiptAdapter.getSelectedBillDetail().getDiscount());
		currDetail.setDiscountCust(receiptAdapter.getSelectedBillDetail().getDiscountCust());
		currDetail.setServiceDiscount(receiptAdapter.getSelectedBillDetail().getServiceDiscount());
		currDetail.setNumberOfTurn(receiptAdapter.getSelectedBillDetail().getNumberOfTurn());

		// The new line also goes into the customer receipt, so the receipt shows both the flagged
		// old line and its replacement.
		CustomerBill customerReceipt = receiptAdapter.getItem(receiptAdapter.getSelected());
		customerReceipt.getDetails().add(currDetail);

		boolean newTech = true;
		// Matching tech bills get the line and its amounts added, and their discount expense and
		// promotion caption are recomputed.
		for (TechBill techReceipt : summary.getTechBills()) {
			// Find current techBill
			if (techReceipt.getTech().getId().equals(tech.getId())) {
				techReceipt.getDetails().add(currDetail);
				techReceipt.setSubTotal(techReceipt.getSubTotal() + currDetail.getServicePrice());
				techReceipt.setNoOfTurn(techReceipt.getNoOfTurn() + currDetail.getNumberOfTurn());

				techReceipt.setDeduction(techReceipt.getDeduction() + currDetail.getDeduction());
				techReceipt.setDiscount(techReceipt.getDiscount() + currDetail.getDiscount());
				techReceipt.setDiscountCust(techReceipt.getDiscountCust() + currDetail.getDiscountCust());

				double discountExpenseTech = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getDiscountExpense();
				if (techReceipt.getDiscountExpenseTech() == null) {
					techReceipt.setDiscountExpenseTech(discountExpenseTech);
				}
				techReceipt.setDiscountExpense((techReceipt.getDiscount() + techReceipt.getDiscountCust()) * techReceipt.getDiscountExpenseTech() / 100);
				if (!TextUtils.isEmpty(currDetail.getPromotionCaption())) {
					techReceipt.setPromotion(techReceipt.getPromotion() + currDetail.getPromotion());
					techReceipt.setPromoExpense(techReceipt.getPromoExpense() + currDetail.getPromoExpense());

					String strTechPromoSale = techReceipt.getPromotionCaption() == null ? "" : techReceipt.getPromotionCaption();
					String[] arrTechPromoArr = strTechPromoSale.split("#");
					// A caption that does not split into name and figures is replaced by the
					// line's own caption.
					if (arrTechPromoArr.length == 2) {
						String strPromoName = arrTechPromoArr[0];
						String strPromoSale = arrTechPromoArr[1];
						techReceipt.setPromotionCaption(strPromoName + "#" + String.format("(%s | %s)", FormatUtils.df2.format(techReceipt.getPromoExpense()), FormatUtils.df2.format(techReceipt.getPromotion() - techReceipt.getPromoExpense())));
					} else {
						techReceipt.setPromotionCaption(currDetail.getPromotionCaption());
					}
				}
				newTech = false;
			}
		}

		// A tech not yet on the ticket gets a new bill with its payout ratios, pay-at-counter flag
		// and the ticket's date.
		if (newTech) {
			TechBill techReceipt = new TechBill();
			techReceipt.setBill(summary);
			techReceipt.setTech(tech);
			techReceipt.getDetails().add(currDetail);

			techReceipt.setMainTech(currDetail.getMainTech());

			techReceipt.setTipCheckPayoutRatio(tech.getTipCheckPayoutRatio());
			techReceipt.setCkCaRatio(tech.getCkCaRatio());
			techReceipt.setPayAtCounter(tech.isPayAtCounter());
			// With manual monitoring enabled, a new tech bill starts with 0 turns instead of the
			// line's turns.
			if (mDatabase.getGeneralSettingModel().getGeneralSetting().getManualMonitor()) {
				techReceipt.setNoOfTurn((double) 0);
			} else {
				techReceipt.setNoOfTurn(currDetail.getNumberOfTurn());
			}
			techReceipt.setSubTotal(currDetail.getServicePrice());
			techReceipt.setDeduction(currDetail.getDeduction());
			techReceipt.setPromotionCaption(currDetail.getPromotionCaption());
			techReceipt.setPromotion(currDetail.getPromotion());
			techReceipt.setPromoExpense(currDetail.getPromoExpense());
			techReceipt.setDiscount(currDetail.getDiscount());
			techReceipt.setDiscountCust(currDetail.getDiscountCust());

			double discountExpense = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getDiscountExpense();
			techReceipt.setDiscountExpense((techReceipt.getDiscount() + techReceipt.getDiscountCust()) * discountExpense / 100);

			// Earning = (subtotal − deduction) × commission rate / 100: (50 − 5) × 40 / 100 = 18.
			techReceipt.setEarning((techReceipt.getSubTotal() - techReceipt.getDeduction()) * techReceipt.getTech().getCommissionRate() / 100.0);

			techReceipt.setDate(summary.getDate());
			techReceipt.setCreatedDate(summary.getDate());
			// this will add first receipt of list

			summary.getTechBills().add(0, techReceipt);
		}

		renderTechReceipts();
		receiptAdapter.setSelectedBillDetail(null);
		renderCustomerReceipts();
	}
	
	/**
	 * Opens the tech grid for either an additional charge or a swap, depending on addNewTech. Its
	 * dismiss listener hands a line that is still selected (a swap left unfinished) to the
	 * adapter's updateTechReceipts and clears the selection.
	 */
	private void showTechDialog() {
		// The network must be online, or the grid does not open.
		if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
			showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
			return;
		}
		
		View layout = android.view.LayoutInflater.from(getContext()).inflate(R.layout.select_tech_dialog, null);
		TextView title =  layout.findViewById(R.id.title);
		GridView gridActiveTech = (GridView) layout.findViewById(R.id.gridActiveTech);

		// The list is sorted by nickname ignoring case; positions in the grid index this same
		// list.
		final List<Tech> lstActivatedTechsAndStaffs = mDatabase.getTechModel().getAvailableTechsAndStaffs();
		
		Collections.sort(lstActivatedTechsAndStaffs, (staff1, staff2) ->
				staff1.getNickName().compareToIgnoreCase(staff2.getNickName()));

		gridActiveTech.setAdapter(new SwapTechAdapter(getContext(), lstActivatedTechsAndStaffs));

		// Grid taps are ignored without a ticket or while `sync` is set.
		gridActiveTech.setOnItemClickListener((parent, view, position, id) -> {
			if (summary == null) {
				return;
			}
			
			if (sync.get()) {
				return;
			}
			sync.set(true);
			final Tech tech = lstActivatedTechsAndStaffs.get(position);
			// Additional-charge mode: a price, turns and deduction form opens for the tapped tech,
			// and the grid closes at once.
			if (addNewTech) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle("Additional Charge");

				View layout1 = LayoutInflater.from(getContext()).inflate(R.layout.layout_add_service_deduction, null);
				builder.setView(layout1);

				final EditText editText = layout1.findViewById(R.id.editTextDialogUserInput);
				editText.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5, 2) });

				final EditText editTurn = layout1.findViewById(R.id.editTurn);

				if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService()
						|| !mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService()) {
					((View) editTurn.getParent()).setVisibility(View.GONE);
				}

				editTurn.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2)});

				final EditText editDeduction = layout1.findViewById(R.id.editDeduction);
				editDeduction.setText("0");

				final TextView errorMessage = layout1.findViewById(R.id.textViewErrorMessage);

				editText.setOnFocusChangeListener((v, hasFocus) -> {
					if (hasFocus) {
						editText.getText().clear();
					}
				});
				editTurn.setOnFocusChangeListener((v, hasFocus) -> {
					if (hasFocus) {
						editTurn.getText().clear();
					}
				});
				editDeduction.setOnFocusChangeListener((v, hasFocus) -> {
					if (hasFocus) {
						editDeduction.getText().clear();
					}
				});

				builder.setCancelable(false).setPositiveButton("OK", (dialog1, which) -> sync.set(false)).setNegativeButton("CANCEL", (dialog12, which) -> {
					hideSoftKeyboard(editText);
					dialog12.cancel();
					sync.set(false);
				});

				builder.setIcon(android.R.drawable.ic_input_add);
				final AlertDialog alertDialog = builder.create();
				alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

				WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
				wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				wmlp.y = 5; // new y position

				// Showing or dismissing the form clears `sync`, so the grid's guard does not block
				// later taps.
				alertDialog.setOnShowListener(dialog1 -> sync.set(false));

				alertDialog.setOnDismissListener(dialog12 -> sync.set(false));

				alertDialog.show();
				alertDialog.getWindow().setLayout(500, ViewGroup.LayoutParams.WRAP_CONTENT);
				Button buttonOK = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
				// OK Button post click
				buttonOK.setOnClickListener(v -> {

					boolean valid = true;

					if (!NumberUtil.checkTextParseDouble(editText.getText().toString())) {
						valid = false;
						errorMessage.setText("Please enter price!");
						editText.requestFocus();
					} else if (!NumberUtil.checkTextParseDouble(editTurn.getText().toString())) {
						valid = false;
						editTurn.requestFocus();
						errorMessage.setText("Please enter No of Turn!");
					} else if (!NumberUtil.checkTextParseDouble(editDeduction.getText().toString())) {
						valid = false;
						errorMessage.setText("Please enter deduction!");
						editDeduction.requestFocus();
					} else {
						// The charge is built as a service with id 0 named "Additional Charge" and
						// handed to addNewTech.
						Service extraService = new Service();
						extraService.setId(0L);
						extraService.setAdditionalService(true);
						extraService.setName("Additional Charge");
						extraService.setDescription("Additional Charge");
						extraService.setSalePrice(NumberUtil.parseDouble(editText.getText().toString()));
						extraService.setDeduction(NumberUtil.parseDouble(editDeduction.getText().toString()));
						extraService.setNumberOfTurn(NumberUtil.parseDouble(editTurn.getText().toString()));

						addNewTech(tech, extraService);
					}

					if (valid) {
						hideSoftKeyboard(editText);
						alertDialog.dismiss();
					}

				});

				// The grid is closed while the charge form stays open.
				selectTechDialog.dismiss();
				return;
			}

			// Swap mode needs a line selected on a customer receipt first.
			if (receiptAdapter != null && receiptAdapter.getSelectedBillDetail() != null) {
				// Swapping to the tech who already has the line is refused.
				if (Objects.equals(receiptAdapter.getSelectedBillDetail().getTechId(), tech.getId())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle("Warning").setMessage("Please select another TECH to be swapped !")
							.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setNeutralButton("OK", null);
					builder.show();
					sync.set(false);
					return;
				}
				
				addTech(tech);
				selectTechDialog.dismiss();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle("Warning").setMessage("Please select TECH to be swapped !").setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert).setNeutralButton("OK", null);
				builder.show();
				sync.set(false);
			}
		});
		
		title.setText(addNewTech ? "Select Tech" : "Swap New Tech");
		// The negative button only clears `sync`; clean-up of any pending selection happens in the
		// dismiss listener below.
		selectTechDialog = new AlertDialog.Builder(getContext()).setView(layout).setCancelable(false).setNegativeButton("CANCEL", (arg0, id) -> sync.set(false)).show();
        selectTechDialog.getWindow().setLayout(1000, 600);
        
        // Also runs after a successful addTech, by which time the selection is already cleared, so
        // only the redraw happens.
        selectTechDialog.setOnDismissListener(dialog -> {
        	if (receiptAdapter.getSelectedBillDetail() != null) {
        		receiptAdapter.getSelectedBillDetail().setDeleted(false);
        		
                receiptAdapter.updateTechReceipts(receiptAdapter.getSelectedBillDetail());
                receiptAdapter.setSelectedBillDetail(null);
			}
            
            renderCustomerReceipts();
            sync.set(false);
        });
	}

	/**
	 * Builds a new adapter on every call, so any change to summary's tech bills shows after this
	 * runs.
	 */
	private void renderTechReceipts() {
		ListView techrcp = (ListView) view.findViewById(R.id.tech_receipts);
		techReceiptAdapter = new TechBillSwapAdapter(getContext(), R.layout.adapter_payment_tech_receipt, summary.getTechBills());
		techReceiptAdapter.setFragmentFixTicketSwapTech(this);
		techrcp.setAdapter(techReceiptAdapter);
	}

	/**
	 * Looks for a tech bill whose tech id equals the given tech's id.
	 */
	private boolean existedTech(Tech tech) {
		for (TechBill bill : summary.getTechBills()) {
			if (bill.getTech().getId().equals(tech.getId())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Adds an additional-charge line for a tech. With no customer receipt on the ticket, it first
	 * creates one for the placeholder customer; the line is then added to the selected receipt and
	 * to the tech's bill, or to a new tech bill appended at the end.
	 */
	private void addNewTech(Tech tech, Service service) {
		CustomerBill customerBill;
		// A missing or empty customer list leads to a new customer bill built from the ticket's
		// tip, promotion, discount and date.
		if (summary.getCustomerBills() == null || summary.getCustomerBills().size() == 0) {
			customerBill = new CustomerBill();
			customerBill.setCustomer(mDatabase.getCustomerModel().getNACustomer(1L));
			customerBill.setRedeemedAmt(0.0);

			// The customer bill points to a copy of the summary stripped of its lines and customer
			// bills, not to summary itself.
			Bill bill = GsonUtils.deepCopy(summary, Bill.class);
			bill.setBillDetails(null);
			bill.setCustomerBills(null);
			bill.setBillDetails(null);
			customerBill.setBill(bill);

			customerBill.setTechNickName(tech.getNickName());
			customerBill.setCustomerRating(0.0);
			customerBill.setTotal(service.getSalePrice());
			customerBill.setSubTotal(service.getSalePrice());
			customerBill.setTip(summary.getTip());
			customerBill.setPromotion(summary.getPromotion());
			customerBill.setDiscount(summary.getDiscount());
			customerBill.setCreatedDate(summary.getDate());
			customerBill.setDate(summary.getDate());
			summary.getCustomerBills().add(customerBill);
		} else {
			customerBill = receiptAdapter.getItem(receiptAdapter.getSelected());
		}

		BillDetail currDetail = new BillDetail();
		currDetail.setNew(true);

		currDetail.setServiceId(0L);
		// Repeated charges on one receipt get a number suffix from countExistService; the first
		// one keeps the plain name.
		long serviceAmount = countExistService(service, customerBill.getDetails());
		if (serviceAmount > 0) {
			currDetail.setServiceName(service.getName() + " " + serviceAmount);
		} else {
			currDetail.setServiceName(service.getName());
		}

		currDetail.setServicePrice(service.getSalePrice());
		currDetail.setOriginalPrice(service.getSalePrice());
		currDetail.setServiceDiscount(service.getDiscount());
		currDetail.setDeduction(service.getDeduction());
		currDetail.setNumberOfTurn(service.getNumberOfTurn());
		currDetail.setComboServiceId(null);

		currDetail.setTechId(tech.getId());
		currDetail.setTechNick(tech.getNickName());
		// The charge is entered as a main-tech line for the customer of the receipt it lands on.
		currDetail.setMainTech(true);
		currDetail.setCustomerId(customerBill.getCustomer().getId());
		// add promotion, discount or deduction if have
		currDetail.setDiscountCust(customerBill.getDiscountPercent()* currDetail.getServicePrice());
		// Uses the same bill-discount formula as renderOldBill, with the receipt's promotion
		// ratio.
		currDetail.setDiscount(discountPercent * (currDetail.getServicePrice() * (1 - customerBill.getPromotionPercent()) - currDetail.getServiceDiscount()));

		if (summary.getCustomerBills() == null || summary.getCustomerBills().size() == 0) {
			BillDetail promoDetail = customerBill.getDetails().get(0);
			if (promoDetail.getPromotion() > 0) {
				currDetail.setPromotion(customerBill.getPromotionPercent()* currDetail.getServicePrice());

				String strPromoSale = promoDetail.getPromotionCaption();
				String[] arrPromoArr = strPromoSale.split("#");
				String strPromoName = "";

				if (arrPromoArr.length == 2) {
					strPromoName = arrPromoArr[0];
				}

				currDetail.setPromoExpense(promoDetail.getPromoExpense() / promoDetail.getPromotion() * currDetail.getPromotion());
				currDetail.setPromotionCaption(strPromoName + "#" + String.format("(%s | %s)", FormatUtils.df2.format(currDetail.getPromoExpense()), FormatUtils.df2.format(currDetail.getPromotion() - currDetail.getPromoExpense())));
			}
		}

		// The customer side is redrawn before the tech bill is updated below.
		customerBill.getDetails().add(currDetail);
		renderCustomerReceipts();

		// An existing tech bill gets the line and its amounts added; otherwise a new bill is built
		// with the same fields as in addTech.
		if (existedTech(tech)) {
			for (TechBill techReceipt : summary.getTechBills()) {
				// Find current techBill
				if (techReceipt.getTech().getId().equals(tech.getId())) {
					techReceipt.getDetails().add(currDetail);
					techReceipt.setSubTotal(techReceipt.getSubTotal() + currDetail.getServicePrice());
					techReceipt.setNoOfTurn(techReceipt.getNoOfTurn() + currDetail.getNumberOfTurn());

					techReceipt.setDeduction(techReceipt.getDeduction() + currDetail.getDeduction());
					techReceipt.setDiscount(techReceipt.getDiscount() + currDetail.getDiscount());
					techReceipt.setDiscountCust(techReceipt.getDiscountCust() + currDetail.getDiscountCust());

					double discountExpenseTech = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getDiscountExpense();
					if (techReceipt.getDiscountExpenseTech() == null) {
						techReceipt.setDiscountExpenseTech(discountExpenseTech);
					}
					techReceipt.setDiscountExpense((techReceipt.getDiscount() + techReceipt.getDiscountCust()) * techReceipt.getDiscountExpenseTech() / 100);

					if (!TextUtils.isEmpty(currDetail.getPromotionCaption())) {
						techReceipt.setPromotion(techReceipt.getPromotion() + currDetail.getPromotion());
						techReceipt.setPromoExpense(techReceipt.getPromoExpense() + currDetail.getPromoExpense());

						String strTechPromoSale = techReceipt.getPromotionCaption() == null ? "" : techReceipt.getPromotionCaption();
						String[] arrTechPromoArr = strTechPromoSale.split("#");
						if (arrTechPromoArr.length == 2) {
							String strPromoName = arrTechPromoArr[0];
							String strPromoSale = arrTechPromoArr[1];
							techReceipt.setPromotionCaption(strPromoName + "#" + String.format("(%s | %s)", FormatUtils.df2.format(techReceipt.getPromoExpense()), FormatUtils.df2.format(techReceipt.getPromotion() - techReceipt.getPromoExpense())));
						} else {
							techReceipt.setPromotionCaption(currDetail.getPromotionCaption());
						}
					}
				}
			}
		} else {
			TechBill techReceipt = new TechBill();
			techReceipt.setBill(summary);
			techReceipt.setTech(tech);
			techReceipt.getDetails().add(currDetail);
			techReceipt.setMainTech(currDetail.getMainTech());

			techReceipt.setTipCheckPayoutRatio(tech.getTipCheckPayoutRatio());
			techReceipt.setCkCaRatio(tech.getCkCaRatio());
			techReceipt.setPayAtCounter(tech.isPayAtCounter());
			if (mDatabase.getGeneralSettingModel().getGeneralSetting().getManualMonitor()) {
				techReceipt.setNoOfTurn((double) 0);
			} else {
				techReceipt.setNoOfTurn(currDetail.getNumberOfTurn());
			}
			techReceipt.setSubTotal(currDetail.getServicePrice());
			techReceipt.setDeduction(currDetail.getDeduction());
			techReceipt.setPromotionCaption(currDetail.getPromotionCaption());
			techReceipt.setPromotion(currDetail.getPromotion());
			techReceipt.setPromoExpense(currDetail.getPromoExpense());
			techReceipt.setDiscount(currDetail.getDiscount());
			techReceipt.setDiscountCust(currDetail.getDiscountCust());

			double discountExpense = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getDiscountExpense();
			techReceipt.setDiscountExpense((techReceipt.getDiscount() + techReceipt.getDiscountCust()) * discountExpense / 100);

			techReceipt.setEarning((techReceipt.getSubTotal() - techReceipt.getDeduction()) * techReceipt.getTech().getCommissionRate() / 100.0);

			techReceipt.setDate(summary.getDate());
			techReceipt.setCreatedDate(summary.getDate());
			// this will add last receipt of list
			summary.getTechBills().add(techReceipt);
		}

		renderTechReceipts();
		// Leaves additional-charge mode, so the next grid tap is a swap again.
		addNewTech = false;
	}

	/**
	 * Keeps a tech bill in step when a line is flagged or unflagged. The matching tech line is
	 * found by service id, service name and customer id, and one of three branches runs: a flagged
	 * line removes its amounts and starts a swap, a reloaded original line has its amounts
	 * restored, a line added on this screen is removed.
	 */
	public void updateTechReceipts(final BillDetail detail) {
		if (detail == null) return;

		// Only the bill of the line's current tech is searched.
		for (TechBill techReceipt : summary.getTechBills()) {
			if (techReceipt.getTech().getId().equals(detail.getTechId())) {
				for(BillDetail currDetail : techReceipt.getDetails()){
					// Find current detail
					if (!currDetail.getServiceId().equals(detail.getServiceId())) continue;
					if (!currDetail.getServiceName().equals(detail.getServiceName())) continue;
					if (!detail.getCustomerId().equals(currDetail.getCustomerId())) continue;

					// A flagged line first opens the action chooser while no action is chosen;
					// choosing Swap Tech calls this again with `selected` true, which reaches the
					// removal below.
					if (detail.getDeleted()) {
						if (!selected) {
							renderSelectDialog2(detail, techReceipt, currDetail);
							return;
						}

						// The tech's line is flagged as well, so FixBillTask later drops it from
						// the saved bill.
						currDetail.setDeleted(true);
						
						techReceipt.setDeduction(techReceipt.getDeduction() - detail.getDeduction());
						techReceipt.setSubTotal(techReceipt.getSubTotal() - detail.getServicePrice());
						techReceipt.setNoOfTurn(techReceipt.getNoOfTurn() - detail.getNumberOfTurn());
						techReceipt.setDiscount(techReceipt.getDiscount() - detail.getDiscount());
						techReceipt.setDiscountCust(techReceipt.getDiscountCust() - detail.getDiscountCust());

						double discountExpenseTech = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getDiscountExpense();
						if (techReceipt.getDiscountExpenseTech() == null) {
							techReceipt.setDiscountExpenseTech(discountExpenseTech);
						}
						techReceipt.setDiscountExpense((techReceipt.getDiscount() + techReceipt.getDiscountCust()) * techReceipt.getDiscountExpenseTech() / 100);

						if (techReceipt.getPromotion() > 0) {
							// The line's share of promotion expense is pro-rated before the tech
							// totals shrink: 6 on 20 with a line promotion of 5 gives 1.5.
							detail.setPromoExpense(techReceipt.getPromoExpense() / techReceipt.getPromotion() * detail.getPromotion());
							techReceipt.setPromotion(techReceipt.getPromotion() - detail.getPromotion());
							techReceipt.setPromoExpense(techReceipt.getPromoExpense() - detail.getPromoExpense());

							String[] arrPromoArr = techReceipt.getPromotionCaption().split("#");
							if (arrPromoArr.length == 2) {
								String strPromoName = arrPromoArr[0];
								String strPromoSale = arrPromoArr[1];
								detail.setPromotionCaption(strPromoName + "#" + String.format("(%s | %s)", FormatUtils.df2.format(detail.getPromoExpense()), FormatUtils.df2.format(detail.getPromotion() - detail.getPromoExpense())));
								techReceipt.setPromotionCaption(strPromoName + "#" + String.format("(%s | %s)", FormatUtils.df2.format(techReceipt.getPromoExpense()), FormatUtils.df2.format(techReceipt.getPromotion() - techReceipt.getPromoExpense())));
							}
						}

						// The grid opens in swap mode to pick the line's new tech.
						addNewTech = false;
						showTechDialog();
					} else if (!currDetail.getNew()) {
						currDetail.setDeleted(false);

						techReceipt.setDeduction(techReceipt.getDeduction() + detail.getDeduction());
						techReceipt.setSubTotal(techReceipt.getSubTotal() + detail.getServicePrice());
						techReceipt.setNoOfTurn(techReceipt.getNoOfTurn() + detail.getNumberOfTurn());
						techReceipt.setDiscount(techReceipt.getDiscount() + detail.getDiscount());
						techReceipt.setDiscountCust(techReceipt.getDiscountCust() + detail.getDiscountCust());

						double discountExpenseTech = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getDiscountExpense();
						if (techReceipt.getDiscountExpenseTech() == null) {
							techReceipt.setDiscountExpenseTech(discountExpenseTech);
						}
						techReceipt.setDiscountExpense((techReceipt.getDiscount() + techReceipt.getDiscountCust()) * techReceipt.getDiscountExpenseTech() / 100);

						if (detail.getPromotion() > 0) {
							techReceipt.setPromotion(techReceipt.getPromotion() + detail.getPromotion());
							techReceipt.setPromoExpense(techReceipt.getPromoExpense() + detail.getPromoExpense());

							String[] arrPromoArr = techReceipt.getPromotionCaption().split("#");
							if (arrPromoArr.length == 2) {
								String strPromoName = arrPromoArr[0];
								String strPromoSale = arrPromoArr[1];
								detail.setPromotionCaption(strPromoName + "#" + String.format("(%s | %s)", FormatUtils.df2.format(detail.getPromoExpense()), FormatUtils.df2.format(detail.getPromotion() - detail.getPromoExpense())));
								techReceipt.setPromotionCaption(strPromoName + "#" + String.format("(%s | %s)", FormatUtils.df2.format(techReceipt.getPromoExpense()), FormatUtils.df2.format(techReceipt.getPromotion() - techReceipt.getPromoExpense())));
							}
						}
					} else {
						// An unflagged line created on this screen is taken back out of the tech
						// bill entirely.
						techReceipt.setDeduction(techReceipt.getDeduction() - detail.getDeduction());
						techReceipt.setSubTotal(techReceipt.getSubTotal() - detail.getServicePrice());
						techReceipt.setNoOfTurn(techReceipt.getNoOfTurn() - detail.getNumberOfTurn());
						techReceipt.setDiscount(techReceipt.getDiscount() - detail.getDiscount());
						techReceipt.setDiscountCust(techReceipt.getDiscountCust() - detail.getDiscountCust());

						double discountExpenseTech = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getDiscountExpense();
						if (techReceipt.getDiscountExpenseTech() == null) {
							techReceipt.setDiscountExpenseTech(discountExpenseTech);
						}
						techReceipt.setDiscountExpense((techReceipt.getDiscount() + techReceipt.getDiscountCust()) * techReceipt.getDiscountExpenseTech() / 100);

						if (techReceipt.getPromotion() > 0) {
							detail.setPromoExpense(techReceipt.getPromoExpense() / techReceipt.getPromotion() * detail.getPromotion());
							techReceipt.setPromotion(techReceipt.getPromotion() - detail.getPromotion());
							techReceipt.setPromoExpense(techReceipt.getPromoExpense() - detail.getPromoExpense());

							String[] arrPromoArr = techReceipt.getPromotionCaption().split("#");
							if (arrPromoArr.length == 2) {
								String strPromoName = arrPromoArr[0];
								String strPromoSale = arrPromoArr[1];
								detail.setPromotionCaption(strPromoName + "#" + String.format("(%s | %s)", FormatUtils.df2.format(detail.getPromoExpense()), FormatUtils.df2.format(detail.getPromotion() - detail.getPromoExpense())));
								techReceipt.setPromotionCaption(strPromoName + "#" + String.format("(%s | %s)", FormatUtils.df2.format(techReceipt.getPromoExpense()), FormatUtils.df2.format(techReceipt.getPromotion() - techReceipt.getPromoExpense())));
							}
						}

						techReceipt.getDetails().remove(currDetail);
						// Lines made by addTech copy the selected line's bill id and reopen the
						// grid so another tech can be picked; addNewTech does not set a bill id.
						if (currDetail.getBillId() != null) {
							addNewTech = false;
							showTechDialog();
						}
						// list was modified, stop iterating
						break;
					}
				}

				// A tech with no remaining sales gets a fixed zero tip, which setRemainingTip then
				// treats as entered.
				if (techReceipt.getSubTotal() == 0) {
					techReceipt.setTip((double) 0);
					techReceipt.setEnterTip(true);
				}

				// Removing while iterating the same list is safe only because the loop stops right
				// after.
				if (techReceipt.getDetails().size() == 0) {
					summary.getTechBills().remove(techReceipt);
					break;
				}
			}
		}
		
		// Redrawn at the end of every path except the one that opens the action chooser.
		renderTechReceipts();
	}

	public Bill getSummary() {
		return summary;
	}

	/**
	 * Public so the adapters can request a full refresh; it resets `selected`, recomputes totals
	 * and redraws the customer list.
	 */
	public void renderCustomerReceipts() {
		selected = false;
		renderSummary();
		receiptAdapter.notifyDataSetChanged();
        view.invalidate();
		view.forceLayout();
	}
	
	/**
	 * A zero tip is spread evenly first (all zero); in every case setRemainingTip then gives any
	 * leftover to the one tech without an entered tip.
	 */
	private void enterTipTotal(double tipTTAmount) {
		summary.setTip(tipTTAmount);
		if (tipTTAmount == 0) {
			evenTipByTech();
		}
		setRemainingTip();
		renderSummary();
	}
	
	/**
	 * Tech bills whose tip was entered by hand are fixed; when exactly one bill is unfixed, it
	 * receives the bill tip minus the fixed tips. For example, a 30 tip with 10 and 8 entered
	 * gives the third tech 12. Once every bill is covered, all entered flags reset.
	 */
	public void setRemainingTip() {
		double remainingTip = summary.getTip();
		TechBill remainingTechBill = null;
		
		int tmpTipCount = 0;
		
		// When more than one bill is unfixed, the last one seen is kept but not used, because the
		// count check below then fails.
		for (TechBill techBill : summary.getTechBills()){
			if (techBill.isEnterTip()) {
				remainingTip -= techBill.getTip();
				tmpTipCount++;
			} else {
				remainingTechBill = techBill;
			}
		}
		
		if (remainingTechBill != null && tmpTipCount == summary.getTechBills().size() -1) {
			remainingTechBill.setTip(remainingTip);
			tmpTipCount++;
		}
		
		// With all bills covered, the flags are cleared so the next tip change redistributes from
		// scratch.
		if (tmpTipCount == summary.getTechBills().size()) {
			for (TechBill techBill2 : summary.getTechBills()){
				techBill2.setEnterTip(false);
			}
		}
		
		renderTechReceipts();
	}

	/**
	 * Called back with one channel's amount. The channel total changes even for 0, but a pending
	 * OTHER payment and the aggregate totals are added only for a positive amount; the channel
	 * name stored in checkingNumber is what the remove button maps back.
	 */
	public void addOtherPayment(OtherPaymentType selectedType, double amount) {
		switch (selectedType) {
			case PayPal:
				summary.setOtherPayment1(summary.getOtherPayment1() + amount);
				break;
			case Venmo:
				summary.setOtherPayment2(summary.getOtherPayment2() + amount);
				break;
			case Zelle:
				summary.setOtherPayment3(summary.getOtherPayment3() + amount);
				break;
			case CashApp:
				summary.setOtherPayment4(summary.getOtherPayment4() + amount);
				break;
			case Others:
				summary.setOtherPayment5(summary.getOtherPayment5() + amount);
				break;
			default:
				break;
		}
		if (amount > 0) {
			Payment paydetail = new Payment();
			paydetail.setStatus(PaymentStatus.PENDING);
			paydetail.setType(PaymentType.OTHER);
			paydetail.setCheckingNumber(selectedType.name());
			paydetail.setTotal(amount);
			summary.getPayments().add(paydetail);
			summary.setTotalPayment(summary.getTotalPayment() + amount);
			summary.setOtherPayment(summary.getOtherPayment() + amount);
		}
		renderSummary();
	}

	/**
	 * The printer is initialized if not connected; IOException is printed and not rethrown.
	 */
	private void printReceipt(String viewType, String ticketType) {
		try {
			if (!PrinterFactory.checkConnection()) {
				PrinterFactory.initialize(getContext());
			}
			PrinterUtils.printReceipt(summary, viewType, ticketType);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean existedDataCap(){
		if (dataCapTransaction != null && dataCapTransaction.getCmdStatus().equals(CmdStatus.Approved.name())) {
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds subtotal, grand total, customer discount and promotion from the customer receipts,
	 * spreads redeemed rewards over lines again, and sets the bill discount to discountPercent ×
	 * grand total (0.1 × 120 = 12). Tip, payments and total due are not touched here.
	 */
	private void updateSummaryReceipt(){
		summary.setSubTotal(0d);
		summary.setGrandTotal(0d);
		summary.setPromotion(0d);
		summary.setDiscountCust(0d);

		for (CustomerBill customerReceipt : summary.getCustomerBills()) {
			summary.setSubTotal(summary.getSubTotal() + customerReceipt.getSubTotal());
			summary.setGrandTotal(summary.getGrandTotal() + customerReceipt.getTotal());
			summary.setDiscountCust(summary.getDiscountCust() + customerReceipt.getDiscount());
			summary.setPromotion(summary.getPromotion() + customerReceipt.getPromotion());

			for (BillDetail detail : customerReceipt.getDetails()) {
				// get rewards expense
				if (customerReceipt.getRedeemedAmt() > 0) {
					detail.setRewardsExpense(customerReceipt.getNewSubTotal() == 0 ? 0 : customerReceipt.getRedeemedAmt() * detail.getServicePrice() / customerReceipt.getNewSubTotal());
				}
				// Rewards expense is copied to tech lines with the same id and service name.
				for (TechBill techBill : summary.getTechBills()) {
					for (BillDetail techDetail : techBill.getDetails()) {
						if (!Objects.equals(techDetail.getId(), detail.getId())) continue;
						if (!Objects.equals(techDetail.getServiceName(), detail.getServiceName())) continue;
						techDetail.setRewardsExpense(detail.getRewardsExpense());
					}
				}
			}
		}
		summary.setDiscount(discountPercent * summary.getGrandTotal());
	}

	/**
	 * Recomputes totals and redraws every balance row. The refund or extra-due figure stored here
	 * is what verifyPayment and FixBillTask read, so it has to run after each change to payments
	 * or lines.
	 */
	public void renderSummary() {
		// Update summary bill
		updateSummaryReceipt();

		// Render summary balance
		GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();

		// Header: the formatted bill number after "#", and the date as month/day and 12-hour time.
		receiptName.setText(String.format("#%s", FormatUtils.formatBillNo(summary.getBillNo())));
		receiptDate.setText(DateUtil.formatDate(summary.getDate(), "MM/dd | hh:mm a"));
		textGrandTotal.setText(FormatUtils.df2.format(summary.getGrandTotal()));
		textExtraCharge.setText(FormatUtils.df2.format(summary.getExtraCharge()));

		((View) textTaxAndFeeName.getParent()).setVisibility(View.GONE);
		if (summary.getServiceFee() > 0) {
			textTaxAndFeeAmount.setText(FormatUtils.df2.format(summary.getServiceFee()));
			textTaxAndFeeName.setText(String.format("%s (%s%%)", mDatabase.getGeneralSettingModel().getGeneralSetting().getServiceFeeName(), FormatUtils.df2max.format(summary.getServiceFeeRate())));
			((View) textTaxAndFeeName.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textTaxAndFeeName.getParent()).setVisibility(View.GONE);
		}

		if (summary.getConvenientFee() > 0) {
			textConvenientFee.setText(FormatUtils.df2.format(summary.getConvenientFee()));
			textConvenientFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getConvenientFeeName());
			((View) textConvenientFeeName.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textConvenientFeeName.getParent()).setVisibility(View.GONE);
		}

		// The fee row shows only for a positive amount that is not waived.
		if (summary.getCd() > 0 && !summary.isWaive()) {
			textCd.setText(FormatUtils.df2.format(summary.getCd()));
			textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
			((View) textCdName.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textCdName.getParent()).setVisibility(View.GONE);
		}

		((View) textExtraChargeTaxName.getParent()).setVisibility(View.GONE);
		if (summary.getExtraChargeTax() > 0) {
			textExtraChargeTax.setText(FormatUtils.df2.format(summary.getExtraChargeTax()));
			textExtraChargeTaxName.setText(String.format(GeneralSetting.EXTRA_CHARGE_TAX, FormatUtils.df2max.format(summary.getExtraChargeTaxRate())));
			((View) textExtraChargeTaxName.getParent()).setVisibility(View.VISIBLE);
		}

		((View) textCardFeeName.getParent()).setVisibility(View.GONE);
		if (summary.getCardPaymentFee() > 0) {
			textCardFee.setText(FormatUtils.df2.format(summary.getCardPaymentFee()));
			if (mDatabase.getGeneralSettingModel().getGeneralSetting().getApplyCardRateFixed()) {
				textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(summary.getCardPaymentFeeRate())));
			} else {
				textCardFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCardPaymentFeeName());
			}
			
			((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
		}

		textGiftCardSales.setText(FormatUtils.df2.format(summary.getGcSales()));

		if (summary.getGcSales() > 0) {
			((View) textGiftCardSales.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textGiftCardSales.getParent()).setVisibility(View.GONE);
		}

		if (summary.getGiftCardPayment() != null) {
			PaymentGiftcardSalesAdapter adapter = new PaymentGiftcardSalesAdapter(getContext(), summary.getGiftCardPayment().getListRecipients());
			listGiftcard.setAdapter(adapter);

			((View) listGiftcard.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) listGiftcard.getParent()).setVisibility(View.GONE);
		}

		textDiscountSum.setText(summary.getDiscount() > 0 ? "-" + FormatUtils.df2.format(summary.getDiscount()) : "0.00");
		totalDue.setText(FormatUtils.df2.format(summary.getTotalDue()));
		textTotalDueNew.setText(FormatUtils.df2.format(summary.getTotalDue() + summary.getTip()));
		textTipTotal.setText(FormatUtils.df2.format(summary.getTip()));
		
		btnAddTip.setVisibility(View.VISIBLE);
		// Tip entry is hidden when there is no tech receipt. This reads techReceiptAdapter, which
		// renderTechReceipts has to have created.
		if (techReceiptAdapter.getCount() == 0) {
			btnAddTip.setVisibility(View.GONE);
		}
		
		// balance = paid − total due − tip, positive when overpaid.
		double balance = summary.getTotalPayment() - summary.getTotalDue() - summary.getTip();
		
		// Change is shown as a negative amount.
		textChange.setText(summary.getChange() > 0 ? FormatUtils.df2.format(summary.getChange() * -1) : "0.00");
		if (Math.round(summary.getChange() * 100) != 0) {
			((ViewGroup) textChange.getParent()).setVisibility(View.VISIBLE);
		}
		
		textTotalPayment.setText(FormatUtils.df2.format(summary.getTotalPaymentUI()));
		
		((ViewGroup) btnAddTech.getParent()).setVisibility(View.VISIBLE);
		((ViewGroup) btnRemovePayment.getParent()).setVisibility(View.GONE);

		// balanceDue = change − balance. With 100 due, 10 tip, 100 paid and no change: balance
		// −10, so balanceDue 10 and the row reads EXTRA DUE. With 120 paid: balance 10, so
		// balanceDue −10 and the row reads REFUND.
		double balanceDue = summary.getChange() - balance;

		// The remove-payment row appears when at least one non-discount payment is still pending.
		for (Payment detail : summary.getPayments()) {

			if (detail.getType() == PaymentType.DISCOUNT) {
				continue;
			}

			if (detail.getStatus() != PaymentStatus.PENDING) {
				continue;
			}

			((ViewGroup)btnRemovePayment.getParent()).setVisibility(View.VISIBLE);
		}

		// Rounded to cents before being stored, so a tiny floating-point remainder does not show
		// as a refund.
		balanceDue = FormatUtils.round(balanceDue, 2);
		summary.setRefundAmount(balanceDue);
		// Negative is a refund (red), positive is extra due (green), and zero hides the row while
		// keeping its space.
		if (balanceDue != 0) {
			textRefund.setText(FormatUtils.df2.format(balanceDue));
			if (balanceDue < 0) {
				textRefundName.setText("REFUND");
				textRefundName.setTextColor(Color.RED);
				textRefund.setTextColor(Color.RED);
			} else {
				textRefundName.setText("EXTRA DUE");
				textRefundName.setTextColor(Color.GREEN);
				textRefund.setTextColor(Color.GREEN);
			}
			((ViewGroup) textRefund.getParent()).setVisibility(View.VISIBLE);
		} else {
			((ViewGroup) textRefund.getParent()).setVisibility(View.INVISIBLE);
		}

		if (summary.getCash() != 0) {
			textCash.setText(FormatUtils.df2.format(summary.getCash()));
			((View) textCash.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textCash.getParent()).setVisibility(View.GONE);
		}

		if (summary.getCashRebate() != 0) {
			textCashRebate.setText(String.format("(%s)", FormatUtils.df2.format(summary.getCashRebate())));
			textCashRebateName.setText(generalSetting.getCashRebateName());
			((View) textCashRebate.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textCashRebate.getParent()).setVisibility(View.GONE);
		}

        // A negative card total means the card payment was refunded, and the label shows the
        // refunded card's number.
        if (summary.getCreditCard() > 0) {
            textCreditCardName.setText(String.format("Card Payment (%s)", summary.getCardNumber(PaymentType.CREDIT)));
            textCreditCard.setText(FormatUtils.df2.format(summary.getCreditCard()));
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
        } else if (summary.getCreditCard() < 0) {
            textCreditCardName.setText(String.format("Card Payment (%s)    REFUNDED", summary.getCardNumber(PaymentType.REFUND_CREDIT)));
            textCreditCard.setText(FormatUtils.df2.format(summary.getCreditCard()));
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCreditCard.getParent()).setVisibility(View.GONE);
        }


		// With more than one card transaction, the per-card list is shown and the label drops the
		// card number.
		if (summary.getMultiTransactions() != null && summary.getMultiTransactions().size() > 1) {
			PaymentMulticardAdapter adapter = new PaymentMulticardAdapter(getContext(), summary.getMultiTransactions());
			listCardPayment.setAdapter(adapter);
			((View) listCardPayment.getParent()).setVisibility(View.VISIBLE);
			textCreditCardName.setText("Card Payment");
		} else {
			((View) listCardPayment.getParent()).setVisibility(View.GONE);
		}

		// The gift-card list shows only when gift-card payments exist and the gift-card total is
		// positive.
		List<Payment> listGiftCards = new ArrayList<>();
		for (Payment detail : summary.getPayments()) {
			if (detail.getType() == PaymentType.USEGIFTCARD) {
				listGiftCards.add(detail);
			}
		}

		if (listGiftCards.size() > 0 && summary.getGiftCard() > 0) {
			PaymentAdapter adapter = new PaymentAdapter(getContext(), listGiftCards);
			listGiftCardPayment.setAdapter(adapter);
			((View) listGiftCardPayment.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) listGiftCardPayment.getParent()).setVisibility(View.GONE);
		}

		if (summary.getDebitCard() > 0) {
			textDebitCardName.setText(String.format("PIN Debit (%s)", summary.getCardNumber(PaymentType.DEBIT)));
			textDebitCard.setText(FormatUtils.df2.format(summary.getDebitCard()));
			((View) textDebitCard.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textDebitCard.getParent()).setVisibility(View.GONE);
		}

		if (summary.getCheckAmount() > 0) {
			textCheckName.setText(String.format("Check (%s)", summary.getCardNumber(PaymentType.CHECK)));
			textCheck.setText(FormatUtils.df2.format(summary.getCheckAmount()));
			((View) textCheck.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textCheck.getParent()).setVisibility(View.GONE);
		}

		if (summary.getGiftCard() > 0) {
			textGiftcardName.setText(String.format("Giftcard (%s)", summary.getCardNumber(PaymentType.USEGIFTCARD)));
			textGiftCard.setText(FormatUtils.df2.format(summary.getGiftCard()));
			((View) textGiftCard.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textGiftCard.getParent()).setVisibility(View.GONE);
		}

		if (summary.getOtherPayment() > 0) {
			textOther.setText(FormatUtils.df2.format(summary.getOtherPayment()));
			((View) textOther.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textOther.getParent()).setVisibility(View.GONE);
		}

		if (summary.getOtherPayment1() > 0) {
			textOtherPayment1.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment1())));
			((View) textOtherPayment1.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textOtherPayment1.getParent()).setVisibility(View.GONE);
		}

		if (summary.getOtherPayment2() > 0) {
			textOtherPayment2.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment2())));
			((View) textOtherPayment2.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textOtherPayment2.getParent()).setVisibility(View.GONE);
		}

		if (summary.getOtherPayment3() > 0) {
			textOtherPayment3.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment3())));
			((View) textOtherPayment3.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textOtherPayment3.getParent()).setVisibility(View.GONE);
		}

		if (summary.getOtherPayment4() > 0) {
			textOtherPayment4.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment4())));
			((View) textOtherPayment4.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textOtherPayment4.getParent()).setVisibility(View.GONE);
		}

		if (summary.getOtherPayment5() > 0) {
			textOtherPayment5.setText(String.format("(%s)", FormatUtils.df2.format(summary.getOtherPayment5())));
			((View) textOtherPayment5.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textOtherPayment5.getParent()).setVisibility(View.GONE);
		}

		if (summary.getRedeemedAmt() > 0) {
			textRedeemValue.setText(FormatUtils.df2.format(summary.getRedeemedAmt()));
			((View) textPoint.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textPoint.getParent()).setVisibility(View.GONE);
		}

		// The spacer is collapsed on each render.
		LinearLayout layoutBlank = view.findViewById(R.id.layoutBlank);
		layoutBlank.getLayoutParams().height = 0;

		((View) listCardPaymentInfo.getParent()).setVisibility(View.GONE);

		if (summary.getMultiTransactions().size() > 0) {
			PaymentMulticardInfoAdapter adapter = new PaymentMulticardInfoAdapter(getContext(), summary.getMultiTransactions());
			listCardPaymentInfo.setAdapter(adapter);
			((View) listCardPaymentInfo.getParent()).setVisibility(View.VISIBLE);
			dashline.setVisibility(View.VISIBLE);
		} else {
			dashline.setVisibility(View.GONE);
		}
		// Extra charges are redrawn last, from the bill's own list.
		renderExtras(summary.getExtraChargeDetails());

	}

	/**
	 * Shows extra charges newest first by id, sorting the given list in place; null or empty hides
	 * the row.
	 */
	private void renderExtras(List<ExtraChargeDetail> extraDetails){
		ListView listExtras = (ListView) view.findViewById(R.id.listExtras);
		if (extraDetails == null || extraDetails.size() == 0) {
			((View) listExtras.getParent()).setVisibility(View.GONE);
		} else {
			((View) listExtras.getParent()).setVisibility(View.VISIBLE);
		}

		if (extraDetails != null) {
			Collections.sort(extraDetails, (detail1, detail2) -> detail2.getId().compareTo(detail1.getId()));
		} else {
			extraDetails = new ArrayList<>();
		}

		ExtraChargeAdapter adapter = new ExtraChargeAdapter(getContext(), extraDetails);
		adapter.setScreenType(ScreenType.PAYMENT);
		listExtras.setAdapter(adapter);
	}

	/**
	 * Prints after a successful save, then resets the screen. The weak reference lets the fragment
	 * be collected while printing runs, and each step checks that the fragment is still there and
	 * usable.
	 */
	private static class PrintTask extends AsyncTask<Bill, Void, Bill> {

		private WeakReference<FragmentFixTicketSwapTech> reference;

		PrintTask(FragmentFixTicketSwapTech fragment) {
			this.reference = new WeakReference<>(fragment);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (reference.get() != null) {
				reference.get().showProcessing();
			}
		}

		@Override
		protected Bill doInBackground(Bill... params) {
			FragmentFixTicketSwapTech fragment = reference.get();

			if (fragment != null && fragment.isSafe()) {
				// "R" and "T" are tested independently, so "RT" prints the retailer copy first and
				// then every tech bill.
				if (fragment.printType.contains("R")) {
					fragment.printFixedRetails();
				}

				try {
					if (fragment.printType.contains("T")) {
						for (TechBill techBill : fragment.summary.getTechBills()) {
							// Each tech bill gets its back-reference to summary again before it is
							// printed.
							techBill.setBill(fragment.summary);
							PrinterUtils.printTechBill(techBill, "", false);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bill bill) {
			FragmentFixTicketSwapTech fragment = reference.get();
			if (fragment != null && fragment.isSafe()) {
				// Whatever was printed, the screen goes back to the empty state.
				fragment.hideProcessing(1000L);
				fragment.renderNewView();
			}
		}
	}

	/**
	 * Saves the edited ticket on a background thread. It computes each tech bill's totals on a
	 * copy, drops tech bills and lines that no longer carry value, marks every payment PAID and
	 * calls swapTech; `rs` carries the result to onPostExecute.
	 */
	private static class FixBillTask extends AsyncTask<Bill, Object, Bill> {
		private boolean rs = false;

		private WeakReference<FragmentFixTicketSwapTech> reference;

		FixBillTask(FragmentFixTicketSwapTech fragment) {
			this.reference = new WeakReference<>(fragment);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (reference.get() != null) {
				reference.get().showProcessing();
			}
		}

		@Override
		protected Bill doInBackground(Bill... params) {
			FragmentFixTicketSwapTech fragment = reference.get();
			if (fragment != null && fragment.isSafe()) {

				// The save works on a copy, so the screen's ticket stays as edited if it fails. The
				// back-references are cleared before copying, and onPostExecute restores them when
				// the save fails.
				for (TechBill techBill : params[0].getTechBills()) {
					techBill.setBill(null);
				}
				params[0] = GsonUtils.deepCopy(params[0], Bill.class);
				// A ListIterator is used so that tech bills can be dropped during the walk.
				ListIterator<TechBill> techBillListIterator = params[0].getTechBills().listIterator();
				while (techBillListIterator.hasNext()) {
					TechBill techBill = techBillListIterator.next();

					// Total is earning plus tip.
					techBill.setTotal(techBill.getEarning() + techBill.getTip());
					if (techBill.getTech().getTipReduction() != null) {
						// Tip reduction is the tech's percentage of the tip: 20 tip at 5 gives 1;
						// a tech with no rate gets 0.
						techBill.setTipReduction(techBill.getTip() * techBill.getTech().getTipReduction() / 100);
					} else {
						techBill.setTipReduction((double) 0);
					}
					// The discounts are rebuilt from the bill's lines before discount expense is
					// computed from them.
					techBill.setDiscountCust(techBill.getDiscountByServices());
					techBill.setDiscount(techBill.getDiscountByBill());

					double discountExpenseTech = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getDiscountExpense();
					if (techBill.getDiscountExpenseTech() == null) {
						techBill.setDiscountExpenseTech(discountExpenseTech);
					}
					techBill.setDiscountExpense((techBill.getDiscount() + techBill.getDiscountCust()) * techBill.getDiscountExpenseTech() / 100);

					techBill.setPointExpenseTech(techBill.getPointExpenseTech());
					techBill.setRewardsExpense(techBill.getRewardsExpense());
					techBill.setRewardsExpenseTech(techBill.getRewardsExpenseTech());
					// payment = subtotal − promotion − discount − customer discount + tip: 60 − 0
					// − 3 − 2 + 10 = 65.
					techBill.setPayment(techBill.getSubTotal() - techBill.getPromotion() - techBill.getDiscount() - techBill.getDiscountCust() + techBill.getTip());

					// A tech bill with exactly zero payment is left out of the save.
					if (techBill.getPayment() == 0) {
						techBillListIterator.remove();
					} else {

						// The first flagged line is kept as a template before all flagged lines
						// are removed.
						BillDetail addtionalService = null;
						ListIterator<BillDetail> billDetailIterator = techBill.getDetails().listIterator();
						while (billDetailIterator.hasNext()) {

							BillDetail ref = billDetailIterator.next();
							if (ref.getDeleted()) {
								if (addtionalService == null) {
									addtionalService = GsonUtils.deepCopy(ref, BillDetail.class);
								}
								billDetailIterator.remove();
							}
						}
						// The acrylic discount is recomputed from the remaining lines.
						techBill.setAmountDisAcrylic(techBill.getAmountDisAcrylicByServices());

						if (techBill.getDetails().size() == 0) {
							// A tech left with no lines but a positive tip keeps its bill through
							// one zero-priced "Additional Charge" line built from the template;
							// without a tip, the bill is dropped.
							if (techBill.getTip() > 0 && addtionalService != null) {
								addtionalService.setNew(true);
								addtionalService.setServiceId(0L);
								addtionalService.setServiceName("Additional Charge");
								addtionalService.setServicePrice((double) 0);
								addtionalService.setOriginalPrice((double) 0);
								addtionalService.setDeduction((double) 0);
								addtionalService.setComboServiceId(null);

								addtionalService.setPromotionCaption("");
								addtionalService.setPromotion((double) 0);
								addtionalService.setPromoExpense((double) 0);
								addtionalService.setDiscount((double) 0);
								addtionalService.setDiscountCust((double) 0);

								techBill.getDetails().add(addtionalService);
							} else {
								techBillListIterator.remove();
							}
						}
					}
				}

				// Every payment, including discounts and earlier saved ones, is marked PAID, tied
				// to this bill and stamped with the current time.
				for (Payment pmt : params[0].getPayments()) {
					pmt.setStatus(PaymentStatus.PAID);
					pmt.setBillId(params[0].getId());
					pmt.setCreatedDate(new Date());
				}
				// A negative refund raises the change by its size: refund −10 with change 0 saves
				// change 10.
				if (params[0].getRefundAmount() < 0) {
					params[0].setChange(params[0].getChange() - params[0].getRefundAmount());
				}
				// `rs` is read in onPostExecute; the copy is returned whatever the result.
				rs = fragment.mDatabase.getBillModel().swapTech(params[0]);
				return params[0];
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bill p) {
			// Null means the fragment was gone before the save ran, so there is nothing to update.
			if (p == null) {
				return;
			}
			
			super.onPostExecute(p);
			FragmentFixTicketSwapTech fragment = reference.get();
			if (fragment != null && fragment.isSafe()) {
				fragment.hideProcessing();
				if (rs) {
					// The saved copy replaces summary, so printing uses exactly what was stored.
					fragment.summary = p;
					TextView content = new TextView(fragment.getContext());
					content.setText("The ticket has been Updated successfully !");
					content.setPadding(10, 20, 10, 20);
					content.setTextColor(Color.WHITE);
					content.setTextSize(24);
					// The print choice opens from the success dialog's callback.
					fragment.showDialog(null, content, dialog -> showPrintDialog(fragment));
				} else {
					for (TechBill techBill : fragment.summary.getTechBills()) {
						techBill.setBill(fragment.summary);
					}
					fragment.showMessage("The ticket has been Updated ERROR !");
				}
			}
		}
	}

	/**
	 * Builds the choice of merchant copy, tech copies or both. Each button sets printType and
	 * dismisses; the dismiss listener then clears `sync` and, for a non-empty choice, makes sure
	 * the printer is connected before PrintTask starts.
	 */
	private static void showPrintDialog(FragmentFixTicketSwapTech fragment) {
		LinearLayout ll = new LinearLayout(fragment.getContext());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setPadding(20, 20, 20, 20);

		Button btnYes = new Button(fragment.getContext());
		btnYes.setText("MERCHANT");
		btnYes.setTextColor(Color.WHITE);
		btnYes.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.service_submit));
		btnYes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		btnYes.setPadding(10, 10, 10, 10);

		setButtonEffect(btnYes, R.color.color_blue);

		btnYes.setOnClickListener(view -> {
			fragment.printType = "R";
			fragment.printDialog.dismiss();
		});

		Button btnNo = new Button(fragment.getContext());
		btnNo.setText("TECH");
		btnNo.setTextColor(Color.WHITE);
		btnNo.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.service_submit));
		btnNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		btnNo.setPadding(10, 10, 10, 10);

		setButtonEffect(btnNo, R.color.color_blue);
		btnNo.setOnClickListener(view -> {
			fragment.printType = "T";
			fragment.printDialog.dismiss();
		});

		Button btnBoth = new Button(fragment.getContext());
		btnBoth.setText("BOTH");
		btnBoth.setTextColor(Color.WHITE);
		btnBoth.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.service_submit));
		btnBoth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		btnBoth.setPadding(10, 10, 10, 10);

		setButtonEffect(btnBoth, R.color.color_blue);
		btnBoth.setOnClickListener(view -> {
			fragment.printType = "RT";
			fragment.printDialog.dismiss();
		});

		ll.addView(btnYes);
		ll.addView(btnNo);

		btnYes.getLayoutParams().width = 150;
		btnYes.getLayoutParams().height = 60;

		btnNo.getLayoutParams().width = 150;
		btnNo.getLayoutParams().height = 60;
		((ViewGroup.MarginLayoutParams) btnNo.getLayoutParams()).setMargins(20, 0, 0, 0);

		ll.addView(btnBoth);
		btnBoth.getLayoutParams().width = 150;
		btnBoth.getLayoutParams().height = 60;
		((ViewGroup.MarginLayoutParams) btnBoth.getLayoutParams()).setMargins(20, 0, 0, 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
		builder.setTitle("Please select to PRINT Updated Receipt:");
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setView(ll);

		// Cancel clears the choice and resets the screen itself, because the dismiss listener
		// starts nothing for an empty printType.
		builder.setNegativeButton("CANCEL", (dialog, which) -> {
			fragment.printType = "";
			fragment.printDialog.dismiss();
			fragment.renderNewView();
		});

		fragment.printDialog = builder.create();

		fragment.printDialog.setOnDismissListener((DialogInterface.OnDismissListener) dialog -> {
			fragment.sync.set(false);
			// When the printer stays disconnected after one initialize attempt, a message shows,
			// the screen resets and nothing prints.
			if (!fragment.printType.isEmpty()) {
				if (!PrinterFactory.checkConnection()) {
					PrinterFactory.initialize(fragment.getContext());
					if (!PrinterFactory.checkConnection()) {
						fragment.showMessage("PRINTER IS NOT CONNECTED");
						fragment.sync.set(false);
						fragment.renderNewView();
						return;
					}
				}

				new FragmentFixTicketSwapTech.PrintTask(fragment).execute(fragment.summary);
			}
		});

		fragment.printDialog.show();
	}

	/**
	 * Compares the bill tip with the sum of tech tips in whole cents: 30 against 10 + 10 + 9.99
	 * leaves 1 cent, so it reports a mismatch.
	 */
	private boolean notMatchTips() {
		double total = summary.getTip();
		for (TechBill techBill : summary.getTechBills()) {
			total -= techBill.getTip();
		}

		if (Math.round(total * 100) != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Splits the tip evenly in whole cents, gives the first tech bill any leftover cents and
	 * clears every entered flag. For example, 10.00 across 3 is 333 cents each, with 1 cent left,
	 * so the first tech gets 3.34.
	 */
	public void evenTipByTech() {
		long totalTip = Math.round(summary.getTip() * 100);
		long techTip = totalTip / summary.getTechBills().size();

		for (TechBill techBill : summary.getTechBills()) {
			techBill.setTip(techTip / 100.0);
			totalTip -= techTip;
		}

		if (totalTip > 0) {
			TechBill tech0 = summary.getTechBills().get(0);
			tech0.setTip(tech0.getTip() + (totalTip / 100.0));
		}

		for (TechBill techBill : summary.getTechBills()) {
			techBill.setEnterTip(false);
		}
		renderTechReceipts();
	}

	/**
	 * Splits the tip by each tech's share of the subtotal, rounded to cents. A positive leftover
	 * goes to the first bill and a negative one to the last: 1.00 across three equal subtotals
	 * gives 33 cents each and 0.34 for the first.
	 */
	public void evenTipByAmount() {
		long totalTip = Math.round(summary.getTip() * 100);
		long techTip = 0;

		for (TechBill techBill : summary.getTechBills()) {
			// With a zero bill subtotal no share is computed, and techTip keeps its last value.
			if (summary.getSubTotal() != 0) {
				techTip = Math.round(summary.getTip() * techBill.getSubTotal() * 100 / summary.getSubTotal());
			}
			techBill.setTip(techTip / 100.0);
			totalTip -= techTip;
		}

		if (totalTip > 0) {
			TechBill techBill = summary.getTechBills().get(0);
			techBill.setTip(techBill.getTip() + (totalTip / 100.0));
		}

		if (totalTip < 0) {
			TechBill techBill = summary.getTechBills().get(summary.getTechBills().size() - 1);
			techBill.setTip(techBill.getTip() + (totalTip / 100.0));
		}

		for (TechBill tbTmp : summary.getTechBills()) {
			tbTmp.setEnterTip(false);
		}
		renderTechReceipts();
	}

	/**
	 * Records one pending cash or other payment from the amount box and adds it to the totals; the
	 * payment stays pending until FixBillTask marks it PAID.
	 */
	private void addPayment() {

		// Callers always set a type, since the constructor starts with "CASH".
		if (paymentType.isEmpty()) {
			return;
		}

		double amount = NumberUtil.parseDouble(editPaymentAmount.getText().toString());

		// An empty or zero amount is rejected with a message.
		if (amount == 0) {
			showDialog("Invalid Amount", "Amount must be greater than 0");
			editPaymentAmount.requestFocus();
			return;
		}

		Payment detail = new Payment();
		detail.setStatus(PaymentStatus.PENDING);

		switch (paymentType){
			case "CASH":
				detail.setType(PaymentType.CASH);
				detail.setTotal(amount);
				summary.setCash(summary.getCash() + amount);

				break;
			case "OTHER PAYMENT":
				detail.setType(PaymentType.OTHER);
				detail.setTotal(amount);
				summary.setOtherPayment(summary.getOtherPayment() + amount);
				break;
		}
		// The total payment grows for any type, so renderSummary can show the new balance.
		summary.setTotalPayment(summary.getTotalPayment() + amount);
		summary.getPayments().add(detail);
		renderSummary();

		editPaymentAmount.getText().clear();
		editPaymentAmount.clearFocus();
	}

	/**
	 * Public entry for replacing a customer's discount, or the bill-level discount when custId is
	 * null, with a single pending DISCOUNT payment; a non-positive total just removes the old one.
	 */
	public void updateDiscountPayment(double discountTotal, double discountRate, Long custId) {
		clearPaymentForDiscount(custId);

		if (discountTotal > 0) {
			Payment paydetail = new Payment();
			paydetail.setType(PaymentType.DISCOUNT);
			paydetail.setPercent(discountRate);
			paydetail.setTotal(discountTotal);
			paydetail.setStatus(PaymentStatus.PENDING);
			paydetail.setCustomerId(custId);
			summary.getPayments().add(paydetail);
		}

		renderCustomerReceipts();
		textDiscountSum.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes the first DISCOUNT payment for the given customer, or the first one without a
	 * customer when custId is null.
	 */
	private void clearPaymentForDiscount(Long custId) {
		for (Payment payment : summary.getPayments()) {
			if (custId == null) {
				if (payment.getCustomerId() == null && payment.getType() == PaymentType.DISCOUNT) {
					// Stopping right after the removal keeps the for-each loop from continuing
					// over a changed list.
					summary.getPayments().remove(payment);
					break;
				}
			} else {
				if (payment.getCustomerId() != null && payment.getCustomerId().equals(custId) && payment.getType() == PaymentType.DISCOUNT) {
					summary.getPayments().remove(payment);
					break;
				}
			}
		}
	}


	/**
	 * The live summary is passed; FixBillTask copies it before changing anything.
	 */
	private void fixBill() {
		new FragmentFixTicketSwapTech.FixBillTask(this).execute(summary);
	}

	/**
	 * Blocks the save on extra due or under-payment. Returns true only when payment minus change
	 * covers total due plus tip in whole cents.
	 */
	private boolean verifyPayment() {

		// The first check rounds to whole units, so an extra due of 0.30 passes it; the cents
		// check below still catches it, because the payment is then 0.30 short.
		if (Math.round(summary.getRefundAmount()) > 0) {
			showDialog("Verify Payment", "Please Add Payment for EXTRA DUE !");
			return false;
		}

		double totalPayment = summary.getTotalPayment() - summary.getChange();
		double totalDue    = summary.getTotalDue()+summary.getTip();

		if (Math.round(totalPayment * 100) < Math.round(totalDue * 100)) {
			LinearLayout ll = new LinearLayout(getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setPadding(10, 10, 10, 10);

			TextView tvTitle =  new TextView(getContext());
			tvTitle.setText("Please enter correct payment.");
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tvTitle.setPadding(5, 5, 5, 5);

			ll.addView(tvTitle);

			TextView tvContent =  new TextView(getContext());
			tvContent.setText("Notes: PAYMENT must be equal or greater than \"TOTAL DUE\" + \"Tip\".");
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tvContent.setPadding(5, 5, 5, 5);

			ll.addView(tvContent);

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("Verify Payment");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setView(ll);
			builder.setNeutralButton("OK", null);
			// The dialog's dismiss clears `sync` for the next attempt.
			builder.setOnDismissListener(dialogInterface -> sync.set(false));
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			return false;
		}
		return true;
	}

	private boolean tipNotChange() {
		return Math.round(summary.getTip() * 100) ==  Math.round(oldTip * 100);
	}

	
    /**
     * Loads a ticket for swapping on a background thread, preparing printable signatures for its
     * card transactions; the result is rendered, or the screen is reset with a not-found message.
     */
    private static class SearchTicketTask extends AsyncTask<String, Void, Bill> {

		private WeakReference<FragmentFixTicketSwapTech> reference;

		SearchTicketTask(FragmentFixTicketSwapTech fragment) {
			this.reference = new WeakReference<>(fragment);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (reference.get() != null) {
				reference.get().showProcessing();
			}
		}

		@Override
		protected Bill doInBackground(String... params) {
			FragmentFixTicketSwapTech fragment = reference.get();
			if (fragment != null && fragment.isSafe()) {
				// The lookup uses this station's POS id and the full ticket number.
				Bill bill = fragment.mDatabase.getBillModel().getBillByBillNoForSwapTech(fragment.mDatabase.getStation().getPosId(), params[0]);

				// A bill with no transaction list skips signature preparation.
				if (bill != null && bill.getMultiTransactions() != null) {

					// Prepare signature print commands when a signature is available
					for (DataCapTransactionDTO dataCap : bill.getMultiTransactions()) {
						if (!TextUtils.isEmpty(dataCap.getUrlPathSign())) {
							Bitmap bitmapSign = PrinterUtils.getBitmapBackground(dataCap.getUrlPathSign());
							if (bitmapSign != null) {
								dataCap.setPrintCmd(PrinterUtils.decodeBitmap(PrinterUtils.scaleDown(bitmapSign)));
							}
						}

					}
				}

				return bill;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bill bill) {
			FragmentFixTicketSwapTech fragment = reference.get();
			if (fragment != null && fragment.isSafe()) {
				fragment.hideProcessing();

				if (bill != null) {
					// A found bill replaces everything on screen through renderOldBill.
					fragment.renderOldBill(bill);
				} else {
					fragment.showMessage("The Ticket No: " +
							fragment.textTicketNo.getText().toString() + "-" +
							fragment.textTicketNo2.getText().toString() + "-" +
							fragment.textTicketNo3.getText().toString() +
							" has not been found for SWAP TECH");
					// On a miss, the previous ticket is dropped as well, so no edits continue on
					// it.
					fragment.summary = null;
					fragment.oldTip = 0;
					fragment.renderNewView();
				}
				// Clears the flag set by SearchOnClickListener, which lets the next search start.
				fragment.sync.set(false);
			}
		}
	}

	/**
	 * Starts a search when the three ticket fields are not all empty and nothing else is running.
	 */
	private class SearchOnClickListener implements View.OnClickListener {

		private FragmentFixTicketSwapTech fragment;

		SearchOnClickListener(FragmentFixTicketSwapTech fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View view) {
			// Parts are joined with no separator, in the same order as the stored "ticketNo"
			// argument.
			String ticket = textTicketNo.getText().toString() + textTicketNo2.getText().toString() + textTicketNo3.getText().toString();
			textTicketNo3.clearFocus();
			// Setting `sync` here keeps a second tap from starting another search;
			// SearchTicketTask clears it when done.
			if (!ticket.isEmpty() && !sync.get()) {
				sync.set(true);
				new FragmentFixTicketSwapTech.SearchTicketTask(fragment).execute(ticket);
			}
		}
	}
}
