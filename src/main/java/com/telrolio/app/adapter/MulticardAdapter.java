/*
 * Backs a list of card rows for splitting one payment over several cards, each row showing the
 * card's status, an amount field, a tip field and Submit, Adjust and Void buttons. The amount and
 * tip fields take digits as cents and rewrite them as two-decimal values into the row's
 * DataCapTransactionDTO, and the sum of amounts is capped by totalPrice. A button tap records its
 * row in currentPosition and hands the row model and this adapter to the FragmentPaymentMultiCards
 * set through setFragmentPaymentMultiCards. getView and the buttons dereference that fragment, so
 * it has to be set before rows are drawn or tapped. updateNextRow then fills the next row without
 * a DataCap record with the amount and tip still open.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.AcctType;
import com.telrolio.app.enumuration.CardType;
import com.telrolio.app.enumuration.CmdStatus;
import com.telrolio.app.enumuration.EMVTransactionType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentPaymentMultiCards;
import com.telrolio.app.model.DataCapTransactionDTO;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.StringUtils;

import java.util.List;

public class MulticardAdapter extends BaseAdapter {

	private List<DataCapTransactionDTO> list;
	private LayoutInflater inflater;
	private FragmentPaymentMultiCards fragmentPaymentMultiCards;
	/**
	 * Upper bound for the sum of row purchases, and the starting balance that updateNextRow
	 * subtracts earlier rows from.
	 */
	private double totalPrice = 0;
	private double totalTip = 0;
	/**
	 * Row whose Submit, Adjust or Void button was tapped last; it is set just before each fragment
	 * call.
	 */
	public int currentPosition;
	/**
	 * Only a negative value has an effect: getallOtherTips adds it to its sum.
	 */
	private double tipBalance = 0;

	public MulticardAdapter(Context context, List<DataCapTransactionDTO> list) {
		this.currentPosition = 0;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public MulticardAdapter setTipBalance(double tipBalance) {
		this.tipBalance = tipBalance;
		return this;
	}

	public MulticardAdapter setFragmentPaymentMultiCards(FragmentPaymentMultiCards fragmentPaymentMultiCards) {
		this.fragmentPaymentMultiCards = fragmentPaymentMultiCards;
		return this;
	}

	public FragmentPaymentMultiCards getFragmentPaymentMultiCards() {
		return fragmentPaymentMultiCards;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DataCapTransactionDTO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call instead of reusing convertView, so the watchers
		// and listeners added below never pile up on a recycled view.
		convertView = inflater.inflate(R.layout.adapter_multi_cards, parent, false);
		final ViewHolder holder = new ViewHolder(convertView);
		DataCapTransactionDTO model = getItem(position);

		final View finalConvertView = convertView;

		// Missing fields show as empty text. A non-empty card or account type must match an enum
		// constant name, or valueOf throws IllegalArgumentException.
		final String cardNo = model.getAcctNo() == null ? "" : model.getAcctNo(),
				cardType = StringUtils.isEmptyString(model.getCardType()) ? ""
						: CardType.valueOf(model.getCardType()).getDescription(),
				acctType = StringUtils.isEmptyString(model.getAcctType()) ? ""
						: AcctType.valueOf(model.getAcctType()).getDescription(),
				authorize = model.getAuthorize() == null ? "" : "$" + FormatUtils.df2.format(model.getAuthorize());

		holder.cardNumber.setText(String.format("Card %s: ", position + 1));

		// Approved rows show the card details in blue and mark voids and returns. Any other
		// non-empty status is shown in red, and an empty status shows nothing.
		if (model.getCmdStatus().equals(CmdStatus.Approved.name())) {
			holder.textCardInfo.setTextColor(Color.BLUE);
			holder.textCardInfo
					.setText(String.format("[ Apprd: %s ]", cardType + " | " + cardNo + " | " + acctType + " | " + authorize));

			if (model.getTranCode().equalsIgnoreCase(EMVTransactionType.Void.name())) {
				holder.textCardAddition.setText("VOIDED");
			} else if (model.getTranCode().equalsIgnoreCase(EMVTransactionType.Return.name())) {
				holder.textCardAddition.setText("CANCELLED");
			} else {
				holder.textCardAddition.setText("");
			}

		} else {
			holder.textCardAddition.setText("");
			if (model.getCmdStatus().isEmpty()) {
				holder.textCardInfo.setText("");
			} else {
				holder.textCardInfo.setTextColor(Color.RED);
				holder.textCardInfo.setText("[ " + model.getCmdStatus() + " ]");
			}
		}

		holder.editPurchase.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(final Editable s) {

				// The watcher detaches itself while it rewrites the text, since setText would
				// otherwise call it again, and it reattaches at the end.
				holder.editPurchase.removeTextChangedListener(this);

				if (s.toString().length() > 0) {
					// A trailing dot is dropped rather than kept, so the field never ends in a
					// bare separator.
					if (s.toString().substring(s.toString().length() - 1).equals(".")) {
						holder.editPurchase.setText(holder.editPurchase.getText().toString().substring(0, s.toString().length() - 1));
						holder.editPurchase.setSelection(holder.editPurchase.getText().toString().length());
					} else {
						// Typed digits are read as cents and shown with two decimals
						long vl = Math.round(NumberUtil.parseDouble(s.toString()));
						// The decimal count tells how far the digits moved. With "12.34" shown,
						// typing 5 gives "12.345", which has three decimals, so it becomes 12345
						// and then 123.45. Deleting gives "12.3", one decimal, so 123 and then
						// 1.23. A plain "5" becomes 0.05.
						if (s.toString().contains(".")) {
							String[] args = s.toString().split("\\.");
							if (args[1].length() == 1) {
								vl = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
							}
							if (args[1].length() == 3) {
								vl = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
							}
							if (args[1].length() == 2) {
								vl = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
							}
						}
						double val = vl / 100.0;
						holder.editPurchase.setText(FormatUtils.df2.format(val));
						holder.editPurchase.setSelection(holder.editPurchase.getText().toString().length());
					}
					double purchase = NumberUtil.parseDouble(holder.editPurchase.getText().toString());

					// The amount is accepted only if it, plus the rows counted by
					// getAllOtherPrice, stays within totalPrice; otherwise the model keeps its old
					// purchase and the Editable is cleared. With totalPrice 100 and an earlier row
					// at 60, 40 passes and 50 is rejected.
					if (getAllOtherPrice(position) + purchase <= totalPrice) {
						// Amounts are compared in whole cents, so floating-point noise does not
						// rewrite an equal value.
						if (Math.round(purchase * 100) != Math.round(model.getPurchase() * 100)) {
							model.setPurchase(purchase);
						}
					} else {
						s.clear();
					}
				}

				holder.editPurchase.addTextChangedListener(this);
			}
		});

		holder.editGratuity.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(final Editable s) {

				// Same detach, cents rewriting and cent comparison as the amount watcher, but with
				// no total check before the model is written.
				holder.editGratuity.removeTextChangedListener(this);

				if (s.toString().length() > 0) {
					if (s.toString().substring(s.toString().length() - 1).equals(".")) {
						holder.editGratuity.setText(holder.editGratuity.getText().toString().substring(0, s.toString().length() - 1));
						holder.editGratuity.setSelection(holder.editGratuity.getText().toString().length());
					} else {

						long vl = Math.round(NumberUtil.parseDouble(s.toString()));
						if (s.toString().contains(".")) {
							String[] args = s.toString().split("\\.");
							if (args[1].length() == 1) {
								vl = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
							}
							if (args[1].length() == 3) {
								vl = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
							}
							if (args[1].length() == 2) {
								vl = Math.round(NumberUtil.parseDouble(s.toString()) * 100);
							}
						}
						double val = vl / 100.0;

						holder.editGratuity.setText(FormatUtils.df2.format(val));
						holder.editGratuity.setSelection(holder.editGratuity.getText().toString().length());
					}

					double tip = NumberUtil.parseDouble(holder.editGratuity.getText().toString());

					getallOtherTips(position);

					if (Math.round(tip * 100) != Math.round(model.getGratuity() * 100)) {
						model.setGratuity(tip);
					}
				}

				holder.editGratuity.addTextChangedListener(this);
			}
		});

		// Fields are seeded with the model value in cents, which the watchers already attached
		// turn back into two decimals: a purchase of 12.34 is set as "1234" and shown as 12.34.
		holder.editPurchase.setText(FormatUtils.df0.format(model.getPurchase() * 100));
		holder.editGratuity.setText(FormatUtils.df0.format(model.getGratuity() * 100));

		// Gaining focus empties the field for fresh entry, and the watcher ignores the empty text.
		// Losing focus restores the text from the model, which drops any entry the model did not
		// accept.
		holder.editPurchase.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				holder.editPurchase.setText("", TextView.BufferType.EDITABLE);
			} else {
				holder.editPurchase.setText(FormatUtils.df0.format(model.getPurchase() * 100));
			}
		});

		holder.editGratuity.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				holder.editGratuity.setText("", TextView.BufferType.EDITABLE);
			} else {
				holder.editGratuity.setText(FormatUtils.df0.format(model.getGratuity() * 100));
			}
		});

		// Clicking the row takes focus from both fields, so their focus listeners restore the
		// model values.
		convertView.setOnClickListener(v -> {
			holder.editPurchase.clearFocus();
			holder.editGratuity.clearFocus();
		});

		holder.btnSubmit.setOnClickListener(v -> {
			// The field text is read before the row click below, because that click resets both
			// fields from the model. An empty amount makes the tap do nothing.
			final String price = holder.editPurchase.getText().toString(),
					tip = holder.editGratuity.getText().toString();
			if (!price.isEmpty()) {

				finalConvertView.performClick();
				InputMethodManager imm = (InputMethodManager) fragmentPaymentMultiCards.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(holder.editPurchase.getWindowToken(), 0);
				currentPosition = position;
				// Inside the lambda, this is the adapter itself, not the click listener.
				fragmentPaymentMultiCards.payCredit(model, NumberUtil.parseDouble(price), NumberUtil.parseDouble(tip), this);
			}
		});

		// Same steps as Submit, but the values go to adjustTip.
		holder.btnAdj.setOnClickListener(v -> {

			final String price = holder.editPurchase.getText().toString(),
					tip = holder.editGratuity.getText().toString();

			if (!price.isEmpty()) {

				finalConvertView.performClick();
				InputMethodManager imm = (InputMethodManager) fragmentPaymentMultiCards.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(holder.editPurchase.getWindowToken(), 0);
				currentPosition = position;
				fragmentPaymentMultiCards.adjustTip(model, NumberUtil.parseDouble(price), NumberUtil.parseDouble(tip), this);
			}

		});

		// Void makes no amount check and sends only the model.
		holder.btnVoid.setOnClickListener(v -> {

			InputMethodManager imm = (InputMethodManager) fragmentPaymentMultiCards.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(holder.editPurchase.getWindowToken(), 0);

			currentPosition = position;
			fragmentPaymentMultiCards.voidPayment(model, this);
		});

		// Editable rows that have a DataCap record lock the amount and allow tip adjustment only
		// when the fragment allows it, and they hide Void while fragmentFixTicketAdjTip is set.
		// Editable rows without a record offer Submit instead.
		if (model.getEditable()) {
			holder.editPurchase.setEnabled(true);
			holder.editGratuity.setEnabled(true);
			holder.btnSubmit.setEnabled(true);

			if (model.existedDataCap()) {
				holder.btnVoid.setVisibility(View.VISIBLE);
				if(fragmentPaymentMultiCards.fragmentFixTicketAdjTip!=null){
					holder.btnVoid.setVisibility(View.GONE);
				}
				holder.btnSubmit.setVisibility(View.GONE);
				holder.editPurchase.setEnabled(false);
				if (fragmentPaymentMultiCards.isAdjustTip()) {
					holder.btnAdj.setVisibility(View.VISIBLE);
					holder.editGratuity.setEnabled(true);
				} else {
					holder.editGratuity.setEnabled(false);
					holder.btnAdj.setVisibility(View.INVISIBLE);
				}

			} else {
				holder.btnSubmit.setVisibility(View.VISIBLE);
				holder.btnVoid.setVisibility(View.INVISIBLE);
				holder.btnAdj.setVisibility(View.GONE);
				holder.editPurchase.setEnabled(true);
			}
		} else {
			// Read-only rows lock both fields. Void appears only while fragmentBankcardVoidCancel
			// is set and the row has a DataCap record, labelled VOID or CANCEL by its isVoid flag.
			holder.btnSubmit.setVisibility(View.GONE);
			holder.btnSubmit.setEnabled(false);
			holder.editPurchase.setEnabled(false);
			holder.editGratuity.setEnabled(false);
			if (fragmentPaymentMultiCards.fragmentBankcardVoidCancel != null) {
				holder.btnVoid.setVisibility(View.VISIBLE);
				holder.btnAdj.setVisibility(View.INVISIBLE);
				if (fragmentPaymentMultiCards.fragmentBankcardVoidCancel.isVoid) {
					holder.btnVoid.setText("VOID");
				} else {
					holder.btnVoid.setText("CANCEL");
				}

				if (!model.existedDataCap()) {
					holder.btnVoid.setVisibility(View.INVISIBLE);
				}
			}
		}

		// Runs last, so it overrides any earlier enabling. Only an explicit false disables the tip
		// field; a null setting leaves the field as set above.
		if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableTipLine() != null
				&& !LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableTipLine()) {
			holder.editGratuity.setEnabled(false);
		}
		return convertView;
	}

	static class ViewHolder {

		TextView cardNumber;
		TextView textCardInfo;
		TextView textCardAddition;
		EditText editPurchase;
		EditText editGratuity;
		Button btnSubmit;
		Button btnAdj;
		Button btnVoid;

		/**
		 * Looks up the row views and applies the pressed-button effect in each button's colour.
		 */
		private ViewHolder(View view) {
			this.cardNumber = view.findViewById(R.id.textCardNumber);
			this.textCardInfo = view.findViewById(R.id.textCardInfo);
			this.textCardAddition = view.findViewById(R.id.textCardAddition);
			this.editPurchase = view.findViewById(R.id.editAmount);
			this.editGratuity = view.findViewById(R.id.editTip);
			this.btnSubmit = view.findViewById(R.id.btnSubmit);
			this.btnAdj = view.findViewById(R.id.btnAdj);
			this.btnVoid = view.findViewById(R.id.btnVoid);
			AbstractFragment.setButtonEffect(this.btnSubmit, R.color.color_blue_light);
			AbstractFragment.setButtonEffect(this.btnAdj, R.color.color_teal);
			AbstractFragment.setButtonEffect(this.btnVoid, R.color.color_red);
		}
	}

	/**
	 * Walks forward from position past rows that already have a DataCap record, then gives the
	 * first row without one the amount and tip left after all earlier rows. With totalPrice 50,
	 * totalTip 10 and row 0 at 30 and 6, row 1 gets 20 and 4. The row is reopened with an empty
	 * status only when at least one cent of amount remains, its tip is set only when positive, and
	 * the fragment's tip balance is reset to zero.
	 */
	public void updateNextRow(int position) {
		if (position >= getCount()) {
			return;
		}
		DataCapTransactionDTO model = getItem(position);

		if (!model.existedDataCap()) {

			double bal = totalPrice, tipTmp = totalTip;

			for (int i = 0; i < position; i++) {
				bal -= getItem(i).getPurchase();
				tipTmp -= getItem(i).getGratuity();
			}

			if (position < getCount()) {
				if (Math.round(bal * 100) > 0) {
					model.setEditable(true);
					model.setCmdStatus("");
					model.setPurchase(bal);
				}

				if (Math.round(tipTmp * 100) > 0) {
					model.setGratuity(tipTmp);
				}

				fragmentPaymentMultiCards.updateTipBal(0.0);

			} else {
				fragmentPaymentMultiCards.updateTipBal(tipTmp);
			}

		} else {
			updateNextRow(position + 1);
		}
	}

	/**
	 * Sums the purchases of all earlier rows plus later rows that already have a DataCap record.
	 * Later rows without a record are left out.
	 */
	private double getAllOtherPrice(int position) {
		int size = getCount();
		double balance = 0;
		for (int i = 0; i < getCount(); i++) {

			DataCapTransactionDTO model = getItem(i);

			if (i != position) {
				double val;
				if (i < position) {
					val = getItem(i).getPurchase();
				} else {
					if (model.existedDataCap()) {
						val = getItem(i).getPurchase();
					} else {
						continue;
					}
				}
				balance += val;
			}
		}
		return balance;
	}

	/**
	 * Selects rows the same way as getAllOtherPrice but sums gratuities, then adds tipBalance when
	 * it is negative.
	 */
	private double getallOtherTips(int position) {
		int size = getCount();
		double tipBal = 0;

		for (int i = 0; i < size; i++) {

			DataCapTransactionDTO model = getItem(i);

			if (i != position) {
				double val;
				if (i < position) {
					val = getItem(i).getGratuity();
				} else {
					if (model.existedDataCap()) {
						val = getItem(i).getGratuity();
					} else {
						continue;
					}
				}
				tipBal += val;
			}
		}

		if (tipBalance < 0) {
			tipBal += tipBalance;
		}

		return tipBal;
	}

	/**
	 * Returns this so the setters can be chained after construction.
	 */
	public MulticardAdapter setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
		return this;
	}

	public MulticardAdapter setTotalTip(double totalTip) {
		this.totalTip = totalTip;
		return this;
	}
}
