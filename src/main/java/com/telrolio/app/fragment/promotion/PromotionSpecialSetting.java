/*
 * Drives the special-promotion settings screen. It binds the views of the parent fragment's
 * content pane, shows one promotion tab at a time (birthday, spending, un-return, number of visits
 * or reward points), and copies values between the on-screen fields and a PromotionSpecial object.
 * setParent must run first: it wires every listener and ends by calling cancelled(), which loads
 * the stored promotion in the background, renders it and then opens a starting tab. validate() and
 * saved() only act on the tab that is selected and whose enable box is checked, so the other tabs'
 * details keep their loaded values. Three AsyncTasks load, save and send a test SMS; they hold
 * this object weakly and clear the parent's sync flag that the test-send buttons set.
 */
package com.telrolio.app.fragment.promotion;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractDialogFragment.ReverseTextWatcher;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentPromotion;
import com.telrolio.app.model.PromotionSetting;
import com.telrolio.app.model.PromotionSpecial;
import com.telrolio.app.model.PromotionTestSMS;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;

import static com.telrolio.app.util.FormatUtils.df2;
import static com.telrolio.app.util.FormatUtils.df2max;

public class PromotionSpecialSetting implements PromotionInterface {

	private static final String TAG = PromotionSpecialSetting.class.getSimpleName();
	private FragmentPromotion parent;
	/**
	 * The model being edited. It starts empty and is replaced only when the load task gets back a
	 * promotion with an id. saved() writes into this same instance, so the details of tabs that
	 * are not saved keep their loaded values. The tab handlers read the discount from it, and the
	 * subject-save buttons read their SMS templates from it rather than from the message boxes.
	 */
	private PromotionSpecial promotionSpecial = new PromotionSpecial();
	private ScrollView scrollViewLayout;
	private EditText edtPointCheckin, edtPointSurvey, edtPointDiffRate, edtPointByBillRate, edtPointByCheckRate, edtPointByCreditRate,
			edtPointByGiftcardRate, edtPointReferee, edtPointRefereeMultify, edtPointReferrer, edtMoneyReferrer;
	private Button btnBDay, btnSpending, btnUnReturn, btnNoofVisit, btnReward, btnReferral, btnSwitchDiscount;

	private CheckBox cbBirthdaySMSMode, cbSpendingSMSMode, cbUnReturnSMSMode, cbReferralSMSMode, cbNoofVisitSMSMode;

	private ArrayAdapter<String> testingPhoneAdapter;
	/**
	 * Backing list of the testing-phone ListView. testingPhoneAdapter wraps this same list, so
	 * each add or remove here must be followed by notifyDataSetChanged before the list shows it.
	 * Entries are formatted phone strings, and duplicates are checked against that formatted text.
	 */
	private List<String> lstTestingPhones = new ArrayList<>();
	/**
	 * Index of the highlighted phone row, or -1 when none is highlighted. The item click sets it,
	 * and removePhone acts only when it is 0 or more and resets it to -1 after removing that row.
	 */
	private int phonePosition = -1;
	private EditText mobilePhone;
	private LinearLayout layout2, layout3, layoutPoint;
	private TextView textTitle4TestingSms, tvDollar, tvPercent;
	private Button btnBirthdaySMS, btnSpendingSMS, btnNoofVisitSMS, btnReferralSMS, btnUnReturnSMS;
	private EditText edtBirthdaySubject, edtBirthdayMsg;
	private EditText edtSpendingSubject, edtSpendingMsg;
	private EditText edtUnreturnSubject, edtUnreturnMsg, edtUnreturnMsgNoPromo;
	private EditText edtNoOfVisitSubject, edtNoVisitMsg;
	private EditText edtReferralSubject, edtReferralMsg;
	private CheckBox cbSpending, cbBirthday, cbReferral, cbNoofVisit, cbUnReturn, cbUnReturnNoPromo,cbDisplayRewardPoint, cbRewardPoint, cbRewardCustomer, cbRewardTotal, cbRewardToOthersReferral, cbUnReturnByTransaction, cbUnReturnByCheckin, cbNoofVisitByTransaction, cbNoofVisitByCheckin;
	private EditText edtFromPoint, edtToMoney;
	private EditText spendingAmount, referralAmount, edtUnReturnNumber, edtNoOfVisit;// Number of visits
	private EditText edtBirthdayPercentage, edtSpendingPercentage, edtUnreturnPercentage, edtNoofVisitPercentage, edtReferralPercentage;
	private EditText edtBirthdayExpDate, edtSpendingExpDate, edtUnreturnExpDate, edtNoofVisitExpDate, edtReferralExpDate, edtSendNotificationBefore;
	private ReverseTextWatcher birthdayTextWatcher, spendingTextWatcher, unreturnTextWatcher, noofVisitTextWatcher, referralTextWatcher;
	private ReverseTextWatcher spendingAmountWatcher, referralAmountWatcher;
	LinearLayout lnDisplaySendNoti;

	@Override
	public void setParent(FragmentPromotion parent) {
		this.parent = parent;
		// The visit-counting pair works as one-of-two: checking one box unchecks the other, and
		// unchecking one checks the other. The chain stops after one hop because
		// CompoundButton.setChecked only notifies when the state really changes. For example,
		// checking Transaction sets Checkin to false; Checkin's listener then sets Transaction to
		// true, which it already is, so nothing more fires.
		cbNoofVisitByTransaction = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbNoofVisitByTransaction);
		cbNoofVisitByCheckin = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbNoofVisitByCheckin);
		cbNoofVisitByTransaction.setOnCheckedChangeListener((compoundButton, b) -> {
			if (b){
				cbNoofVisitByCheckin.setChecked(false);
			} else {
				cbNoofVisitByCheckin.setChecked(true);
			}
		});
		cbNoofVisitByCheckin.setOnCheckedChangeListener((compoundButton, b) -> {
			if (b){
				cbNoofVisitByTransaction.setChecked(false);
			} else {
				cbNoofVisitByTransaction.setChecked(true);
			}
		});
		// The un-return counting pair follows the same one-of-two rule as the visit pair above.
		// saved() stores only the check-in box, and the transaction box is its inverse.
		cbUnReturnByTransaction = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbUnReturnByTransaction);
		cbUnReturnByCheckin = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbUnReturnByCheckin);
		cbUnReturnByTransaction.setOnCheckedChangeListener((compoundButton, b) -> {
			if (b) {
				cbUnReturnByCheckin.setChecked(false);
			} else {
				cbUnReturnByCheckin.setChecked(true);
			}
		});
		cbUnReturnByCheckin.setOnCheckedChangeListener((compoundButton, b) -> {
			if(b) {
				cbUnReturnByTransaction.setChecked(false);
			} else {
				cbUnReturnByTransaction.setChecked(true);
			}
		});

		scrollViewLayout = (ScrollView) this.parent.getContentPane().findViewById(R.id.scrollViewLayout);
		layout2 = (LinearLayout) this.parent.getContentPane().findViewById(R.id.layout2);
		layout3 = (LinearLayout) this.parent.getContentPane().findViewById(R.id.layout3);
		textTitle4TestingSms = (TextView) this.parent.getContentPane().findViewById(R.id.textTitle4TestingSms);

		layoutPoint = (LinearLayout) this.parent.getContentPane().findViewById(R.id.layoutPoint);
		// renderRewardPoint must run before any tab click, because it assigns btnReward. updateBtn
		// deselects btnReward on every tab change and would fail if the field were still null.
		renderRewardPoint();
		tvDollar = (TextView) this.parent.getContentPane().findViewById(R.id.tvDollar);
		tvPercent = (TextView) this.parent.getContentPane().findViewById(R.id.tvPercent);
		btnSwitchDiscount = (Button) this.parent.getContentPane().findViewById(R.id.btnSwitchDiscount);
		AbstractFragment.setButtonEffect(btnSwitchDiscount, R.color.color_teal);
		// The label names the mode that a click switches to. "[$]" means percent mode is active,
		// which is why saved(), validate() and the send buttons treat a label containing "$" as a
		// percentage. Clicking from "[$]" turns on amount mode: the label becomes "[%]", the
		// dollar sign shows, and the selected tab's field is cleared and gets the hint XX.XX and a
		// 0–100 filter. Clicking from "[%]" turns percent mode back on with the hint XX and leaves
		// the filter as it is.
		btnSwitchDiscount.setOnClickListener(view -> {
			String switchText = btnSwitchDiscount.getText().toString();
			if (switchText.contains("$")) {

				btnSwitchDiscount.setText("[%]");
				tvDollar.setVisibility(View.VISIBLE);
				tvPercent.setVisibility(View.INVISIBLE);

				// Only the field of the selected tab is cleared; the hidden tabs' fields keep
				// their text. Because every switch clears the field, the tab handlers call
				// performClick first and set the discount text afterwards.
				if (btnBDay.isSelected()) {
					edtBirthdayPercentage.getText().clear();
					edtBirthdayPercentage.setHint("XX.XX");
					edtBirthdayPercentage.setFilters(new InputFilter[] { new InputFilterMinMax("0", "100") });
				}

				if (btnSpending.isSelected()) {
					edtSpendingPercentage.getText().clear();
					edtSpendingPercentage.setHint("XX.XX");
					edtSpendingPercentage.setFilters(new InputFilter[] { new InputFilterMinMax("0", "100") });
				}

				if (btnUnReturn.isSelected()) {
					edtUnreturnPercentage.getText().clear();
					edtUnreturnPercentage.setHint("XX.XX");
					edtUnreturnPercentage.setFilters(new InputFilter[] { new InputFilterMinMax("0", "100") });
				}

				if (btnNoofVisit.isSelected()) {
					edtNoofVisitPercentage.getText().clear();
					edtNoofVisitPercentage.setHint("XX.XX");
					edtNoofVisitPercentage.setFilters(new InputFilter[] { new InputFilterMinMax("0", "100") });
				}

				if (btnReferral.isSelected()) {
					edtReferralPercentage.getText().clear();
					edtReferralPercentage.setHint("XX.XX");
					edtReferralPercentage.setFilters(new InputFilter[] { new InputFilterMinMax("0", "100") });
				}
			} else {
				btnSwitchDiscount.setText("[$]");
				tvDollar.setVisibility(View.INVISIBLE);
				tvPercent.setVisibility(View.VISIBLE);

				if (btnBDay.isSelected()) {
					edtBirthdayPercentage.getText().clear();
					edtBirthdayPercentage.setHint("XX");
				}

				if (btnSpending.isSelected()) {
					edtSpendingPercentage.getText().clear();
					edtSpendingPercentage.setHint("XX");
				}

				if (btnUnReturn.isSelected()) {
					edtUnreturnPercentage.getText().clear();
					edtUnreturnPercentage.setHint("XX");
				}

				if (btnNoofVisit.isSelected()) {
					edtNoofVisitPercentage.getText().clear();
					edtNoofVisitPercentage.setHint("XX");
				}

				if (btnReferral.isSelected()) {
					edtReferralPercentage.getText().clear();
					edtReferralPercentage.setHint("XX");
				}
			}
		});

		btnBDay = (Button) this.parent.getContentPane().findViewById(R.id.btnBDay);
		// Birthday is marked selected before any data loads, so a switch click or validate call at
		// this point acts on the birthday fields.
		btnBDay.setSelected(true);
		btnSpending = (Button) this.parent.getContentPane().findViewById(R.id.btnSpending);
		btnUnReturn = (Button) this.parent.getContentPane().findViewById(R.id.btnUnReturn);
		btnNoofVisit = (Button) this.parent.getContentPane().findViewById(R.id.btnNoofVisit);
		btnReferral = (Button) this.parent.getContentPane().findViewById(R.id.btnReferral);

		AbstractFragment.setButtonEffect(btnBDay, R.color.color_dark_grey);
		AbstractFragment.setButtonEffect(btnSpending, R.color.color_dark_grey);
		AbstractFragment.setButtonEffect(btnUnReturn, R.color.color_dark_grey);
		AbstractFragment.setButtonEffect(btnNoofVisit, R.color.color_dark_grey);
		AbstractFragment.setButtonEffect(btnReferral, R.color.color_dark_grey);

		// Each tab handler runs in the same order. It shows or hides the notification row, selects
		// its tab, SMS button, checkbox row, SMS-mode row and discount/expiry pair, and then loads
		// the discount. The watcher is detached first, so neither the clearing done by
		// performClick nor setText reaches it. A stored percent below 0.0001 counts as zero: the
		// screen switches to amount mode and shows the promo amount. For example, with percent 0,
		// amount 5 and label "[$]", the click makes the label "[%]" and the field shows df2 of 5.
		btnBDay.setOnClickListener(view -> {
			// Only the birthday tab shows the send-notification-before row. The spending,
			// un-return and visit handlers hide it again.
			lnDisplaySendNoti.setVisibility(View.VISIBLE);
			updateBtn(btnBDay);
			updateBtnSMS(btnBirthdaySMS);
			updateCheckbox(cbBirthday);
			updateCheckboxSMS(cbBirthdaySMSMode);
			updateDiscountFields(edtBirthdayPercentage, edtBirthdayExpDate);
			edtBirthdayPercentage.removeTextChangedListener(birthdayTextWatcher);
			if (promotionSpecial.getBirthdayPercent() < 0.0001d) {
				if (btnSwitchDiscount.getText().toString().contains("$")) {
					btnSwitchDiscount.performClick(); // [$] >>> [%]
				}
				edtBirthdayPercentage.setText(FormatUtils.df2.format(promotionSpecial.getBirthdayPromoAmount()));
			} else {
				// A non-zero percent forces percent mode. If the label contains "%", amount mode
				// is active, so one click flips to percent before the text is set.
				if (btnSwitchDiscount.getText().toString().contains("%")) {
					btnSwitchDiscount.performClick(); // [%] >>> [$]
				}
				edtBirthdayPercentage.setText(FormatUtils.df2.format(promotionSpecial.getBirthdayPercent()));
			}
			edtBirthdayPercentage.addTextChangedListener(birthdayTextWatcher);
		});

		btnSpending.setOnClickListener(view -> {
			lnDisplaySendNoti.setVisibility(View.GONE);
			updateBtn(btnSpending);
			updateBtnSMS(btnSpendingSMS);
			updateCheckbox(cbSpending);
			updateCheckboxSMS(cbSpendingSMSMode);
			updateDiscountFields(edtSpendingPercentage, edtSpendingExpDate);
			edtSpendingPercentage.removeTextChangedListener(spendingTextWatcher);
			if (promotionSpecial.getSpendingPercent() < 0.0001d) {
				if (btnSwitchDiscount.getText().toString().contains("$")) {
					btnSwitchDiscount.performClick(); // [$] >>> [%]
				}
				edtSpendingPercentage.setText(FormatUtils.df2.format(promotionSpecial.getSpendingPromoAmount()));
			} else {
				if (btnSwitchDiscount.getText().toString().contains("%")) {
					btnSwitchDiscount.performClick(); // [%] >>> [$]
				}
				edtSpendingPercentage.setText(FormatUtils.df2.format(promotionSpecial.getSpendingPercent()));
			}
			edtSpendingPercentage.addTextChangedListener(spendingTextWatcher);
		});

		btnUnReturn.setOnClickListener(view -> {
			lnDisplaySendNoti.setVisibility(View.GONE);
			updateBtn(btnUnReturn);
			updateBtnSMS(btnUnReturnSMS);
			updateCheckbox(cbUnReturn);
			updateCheckboxSMS(cbUnReturnSMSMode);
			updateDiscountFields(edtUnreturnPercentage, edtUnreturnExpDate);
			// These lines must follow updateCheckbox. That call hides both counting rows and
			// leaves the no-promo box unchecked, so the stored no-promo and check-in values are
			// put back here and the counting rows are shown again.
			cbUnReturnNoPromo.setChecked(promotionSpecial.isUnReturnNoPromo());
			cbUnReturnByTransaction.setChecked(!promotionSpecial.isUnReturnByCheckin());
			cbUnReturnByCheckin.setChecked(promotionSpecial.isUnReturnByCheckin());
			((View) cbUnReturnByTransaction.getParent().getParent()).setVisibility(View.VISIBLE);
			((View) cbUnReturnByCheckin.getParent().getParent()).setVisibility(View.VISIBLE);

			edtUnreturnPercentage.removeTextChangedListener(unreturnTextWatcher);
			if (promotionSpecial.getUnReturnPercent() < 0.0001d) {
				if (btnSwitchDiscount.getText().toString().contains("$")) {
					btnSwitchDiscount.performClick(); // [$] >>> [%]
				}
				edtUnreturnPercentage.setText(FormatUtils.df2.format(promotionSpecial.getUnReturnPromoAmount()));
			} else {
				if (btnSwitchDiscount.getText().toString().contains("%")) {
					btnSwitchDiscount.performClick(); // [%] >>> [$]
				}
				edtUnreturnPercentage.setText(FormatUtils.df2.format(promotionSpecial.getUnReturnPercent()));
			}
			edtUnreturnPercentage.addTextChangedListener(unreturnTextWatcher);
		});

		btnNoofVisit.setOnClickListener(view -> {
			lnDisplaySendNoti.setVisibility(View.GONE);
			updateBtn(btnNoofVisit);
			updateBtnSMS(btnNoofVisitSMS);
			updateCheckbox(cbNoofVisit);
			updateCheckboxSMS(cbNoofVisitSMSMode);
			updateDiscountFields(edtNoofVisitPercentage, edtNoofVisitExpDate);
			// As in the un-return tab, the stored counting mode and its two rows are restored
			// after updateCheckbox has hidden them. Setting one box fires the one-of-two
			// listeners, which agree with the values set here.
			cbNoofVisitByTransaction.setChecked(!promotionSpecial.isNoOfVisitByCheckin());
			cbNoofVisitByCheckin.setChecked(promotionSpecial.isNoOfVisitByCheckin());
			((View) cbNoofVisitByTransaction.getParent().getParent()).setVisibility(View.VISIBLE);
			((View) cbNoofVisitByCheckin.getParent().getParent()).setVisibility(View.VISIBLE);
			edtNoofVisitPercentage.removeTextChangedListener(noofVisitTextWatcher);
			if (promotionSpecial.getNoOfVisitPercent() < 0.0001d) {
				if (btnSwitchDiscount.getText().toString().contains("$")) {
					btnSwitchDiscount.performClick(); // [$] >>> [%]
				}
				edtNoofVisitPercentage.setText(FormatUtils.df2.format(promotionSpecial.getNoOfVisitPromoAmount()));
			} else {
				if (btnSwitchDiscount.getText().toString().contains("%")) {
					btnSwitchDiscount.performClick(); // [%] >>> [$]
				}
				edtNoofVisitPercentage.setText(FormatUtils.df2.format(promotionSpecial.getNoOfVisitPercent()));
			}
			edtNoofVisitPercentage.addTextChangedListener(noofVisitTextWatcher);
		});

		// The referral tab has no action.
		btnReferral.setOnClickListener(view -> {
		});

		cbBirthday = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbBirthday);
		cbSpending = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbSpending);
		cbReferral = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbReferral);
		cbNoofVisit = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbNoofVisit);
		cbUnReturn = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbUnReturn);
		cbUnReturnNoPromo = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbUnReturnNoPromo);

		// Checking no-promo hides layout2 and layout3, renumbers the testing-section title to 3
		// and shows the no-promo message box. Unchecking reverses all three. updateCheckbox
		// toggles this box to force the unchecked layout on every tab change.
		cbUnReturnNoPromo.setOnCheckedChangeListener((compoundButton, b) -> {
			if (b) {
				layout2.setVisibility(View.GONE);
				layout3.setVisibility(View.GONE);
				textTitle4TestingSms.setText("3. TESTING - SPECIAL CUSTOMER SMS");
				((View) edtUnreturnMsgNoPromo.getParent().getParent()).setVisibility(View.VISIBLE);
			} else {
				layout2.setVisibility(View.VISIBLE);
				layout3.setVisibility(View.VISIBLE);
				textTitle4TestingSms.setText("4. TESTING - SPECIAL CUSTOMER SMS");
				((View) edtUnreturnMsgNoPromo.getParent().getParent()).setVisibility(View.GONE);
			}
		});

		spendingAmount = (EditText) this.parent.getContentPane().findViewById(R.id.spendingAmount);
		this.parent.registerShowNumberSymbolKeyBoard(spendingAmount, false);
		referralAmount = (EditText) this.parent.getContentPane().findViewById(R.id.referralAmount);
		this.parent.registerShowNumberSymbolKeyBoard(referralAmount, false);

		edtUnReturnNumber = (EditText) this.parent.getContentPane().findViewById(R.id.edtUnReturnNumber);
		this.parent.registerShowNumberSymbolKeyBoard(edtUnReturnNumber, true);

		edtNoOfVisit = (EditText) this.parent.getContentPane().findViewById(R.id.edtNoOfVisit);
		this.parent.registerShowNumberSymbolKeyBoard(edtNoOfVisit, true);

		edtBirthdayPercentage = (EditText) this.parent.getContentPane().findViewById(R.id.edtBirthdayPercentage);
		edtSpendingPercentage = (EditText) this.parent.getContentPane().findViewById(R.id.edtSpendingPercentage);
		edtUnreturnPercentage = (EditText) this.parent.getContentPane().findViewById(R.id.edtUnreturnPercentage);
		edtNoofVisitPercentage = (EditText) this.parent.getContentPane().findViewById(R.id.edtNoofVisitPercentage);
		edtReferralPercentage = (EditText) this.parent.getContentPane().findViewById(R.id.edtReferralPercentage);

		// Every discount field starts with a 0–100 input filter. Switching to amount mode applies
		// the same filter again, and switching to percent keeps whatever filter is set.
		edtBirthdayPercentage.setFilters(new InputFilter[] { new InputFilterMinMax("0", "100") });
		edtSpendingPercentage.setFilters(new InputFilter[] { new InputFilterMinMax("0", "100") });
		edtUnreturnPercentage.setFilters(new InputFilter[] { new InputFilterMinMax("0", "100") });
		edtNoofVisitPercentage.setFilters(new InputFilter[] { new InputFilterMinMax("0", "100") });
		edtReferralPercentage.setFilters(new InputFilter[] { new InputFilterMinMax("0", "100") });

		this.parent.registerShowNumberSymbolKeyBoard(edtBirthdayPercentage, false);
		this.parent.registerShowNumberSymbolKeyBoard(edtSpendingPercentage, false);
		this.parent.registerShowNumberSymbolKeyBoard(edtUnreturnPercentage, false);
		this.parent.registerShowNumberSymbolKeyBoard(edtNoofVisitPercentage, false);
		this.parent.registerShowNumberSymbolKeyBoard(edtReferralPercentage, false);
		// One ReverseTextWatcher is kept per field, so the handlers and renderInfos can detach and
		// reattach the exact same instance around text set by code.
		birthdayTextWatcher = new ReverseTextWatcher(edtBirthdayPercentage);
		spendingTextWatcher = new ReverseTextWatcher(edtSpendingPercentage);
		unreturnTextWatcher = new ReverseTextWatcher(edtUnreturnPercentage);
		noofVisitTextWatcher = new ReverseTextWatcher(edtNoofVisitPercentage);
		referralTextWatcher = new ReverseTextWatcher(edtReferralPercentage);
		spendingAmountWatcher = new ReverseTextWatcher(spendingAmount);
		referralAmountWatcher = new ReverseTextWatcher(referralAmount);

		edtBirthdayExpDate = (EditText) this.parent.getContentPane().findViewById(R.id.edtBirthdayExpDate);
		edtSendNotificationBefore = (EditText) this.parent.getContentPane().findViewById(R.id.edtSendNotificationBefore);
		edtSpendingExpDate = (EditText) this.parent.getContentPane().findViewById(R.id.edtSpendingExpDate);
		edtUnreturnExpDate = (EditText) this.parent.getContentPane().findViewById(R.id.edtUnreturnExpDate);
		edtNoofVisitExpDate = (EditText) this.parent.getContentPane().findViewById(R.id.edtNoofVisitExpDate);
		edtReferralExpDate = (EditText) this.parent.getContentPane().findViewById(R.id.edtReferralExpDate);
		lnDisplaySendNoti = (LinearLayout) this.parent.getContentPane().findViewById(R.id.lnDisplaySendNoti);

		this.parent.registerShowNumberSymbolKeyBoard(edtBirthdayExpDate, true);
		this.parent.registerShowNumberSymbolKeyBoard(edtSpendingExpDate, true);
		this.parent.registerShowNumberSymbolKeyBoard(edtUnreturnExpDate, true);
		this.parent.registerShowNumberSymbolKeyBoard(edtNoofVisitExpDate, true);
		this.parent.registerShowNumberSymbolKeyBoard(edtReferralExpDate, true);
		this.parent.registerShowNumberSymbolKeyBoard(edtSendNotificationBefore, true);

		edtBirthdayMsg = (EditText) this.parent.getContentPane().findViewById(R.id.edtBirthdayMsg);
		edtSpendingMsg = (EditText) this.parent.getContentPane().findViewById(R.id.edtSpendingMsg);
		edtUnreturnMsg = (EditText) this.parent.getContentPane().findViewById(R.id.edtUnreturnMsg);
		edtUnreturnMsgNoPromo = (EditText) this.parent.getContentPane().findViewById(R.id.edtUnreturnMsgNoPromo);
		this.parent.registerShowKeyBoard(edtUnreturnMsgNoPromo);

		edtReferralMsg = (EditText) this.parent.getContentPane().findViewById(R.id.edtReferralMsg);
		edtNoVisitMsg = (EditText) this.parent.getContentPane().findViewById(R.id.edtNoVisitMsg);

		mobilePhone = (EditText) this.parent.getContentPane().findViewById(R.id.mobilePhone);

		ListView lvTestingPhones = (ListView) this.parent.getContentPane().findViewById(R.id.lvTestingPhones);

		cbBirthdaySMSMode = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbBirthdaySMSMode);
		cbSpendingSMSMode = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbSpendingSMSMode);
		cbUnReturnSMSMode = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbUnReturnSMSMode);
		cbReferralSMSMode = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbReferralSMSMode);
		cbNoofVisitSMSMode = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbNoofVisitSMSMode);

		this.parent.registerShowNumberSymbolKeyBoard(mobilePhone, true, 320, 200, 1110, 360);

		this.parent.registerShowKeyBoard(edtBirthdayMsg, 320, 100, 1120, 360);
		this.parent.registerShowKeyBoard(edtSpendingMsg, 320, 100, 1120, 360);
		this.parent.registerShowKeyBoard(edtUnreturnMsg, 320, 100, 1120, 360);
		this.parent.registerShowKeyBoard(edtReferralMsg, 320, 100, 1120, 360);
		this.parent.registerShowKeyBoard(edtNoVisitMsg, 320, 100, 1120, 360);

		edtBirthdaySubject = (EditText) this.parent.getContentPane().findViewById(R.id.edtBirthdaySubject);
		this.parent.registerShowKeyBoard(edtBirthdaySubject, 320, 100, 1120, 360, 40, 40);
		AbstractFragment.setCapitalizeFirst(edtBirthdaySubject);

		edtSpendingSubject = (EditText) this.parent.getContentPane().findViewById(R.id.edtSpendingSubject);
		this.parent.registerShowKeyBoard(edtSpendingSubject, 320, 100, 1120, 360, 40, 40);
		AbstractFragment.setCapitalizeFirst(edtSpendingSubject);

		edtUnreturnSubject = (EditText) this.parent.getContentPane().findViewById(R.id.edtUnreturnSubject);
		this.parent.registerShowKeyBoard(edtUnreturnSubject, 320, 100, 1120, 360, 40, 40);
		AbstractFragment.setCapitalizeFirst(edtUnreturnSubject);

		edtNoOfVisitSubject = (EditText) this.parent.getContentPane().findViewById(R.id.edtNoOfVisitSubject);
		this.parent.registerShowKeyBoard(edtNoOfVisitSubject, 320, 100, 1120, 360, 40, 40);
		AbstractFragment.setCapitalizeFirst(edtNoOfVisitSubject);

		edtReferralSubject = (EditText) this.parent.getContentPane().findViewById(R.id.edtReferralSubject);
		this.parent.registerShowKeyBoard(edtReferralSubject, 320, 100, 1120, 360, 40, 40);
		AbstractFragment.setCapitalizeFirst(edtReferralSubject);

		Button btnSaveBirthdaySubject = (Button) this.parent.getContentPane().findViewById(R.id.btnSaveBirthdaySubject);
		AbstractFragment.setButtonEffect(btnSaveBirthdaySubject, R.color.color_teal);
		// Writes the subject into the second line of the stored birthday template and puts the
		// result in the message box; an empty subject does nothing. The text is split on CRLF
		// first, and on LF only if that gives two parts or fewer. For example, "Hi\nOld\nBody"
		// splits into three parts on LF and becomes "Hi\nNew\nBody". String.split drops trailing
		// empty parts, so "Hi\nOld\n" gives two parts and is left unchanged. The parts are always
		// rejoined with LF.
		btnSaveBirthdaySubject.setOnClickListener(view -> {
			String subject = edtBirthdaySubject.getText().toString();
			if (subject.isEmpty()) {
				return;
			}

			String[] birthdayMsg = promotionSpecial.getBirthdaySMS().split("\r\n");
			if (birthdayMsg.length > 2) {
				birthdayMsg[1] = subject;
			} else {
				birthdayMsg = promotionSpecial.getBirthdaySMS().split("\n");
				if (birthdayMsg.length > 2) {
					birthdayMsg[1] = subject;
				}
			}

			edtBirthdayMsg.setText(TextUtils.join("\n", birthdayMsg));
		});

		Button btnSaveSpendingSubject = (Button) this.parent.getContentPane().findViewById(R.id.btnSaveSpendingSubject);
		AbstractFragment.setButtonEffect(btnSaveSpendingSubject, R.color.color_teal);
		// Same second-line subject substitution as the birthday button, applied to the stored
		// spending template and written into the spending message box.
		btnSaveSpendingSubject.setOnClickListener(view -> {
			String subject = edtSpendingSubject.getText().toString();
			if (subject.isEmpty()) {
				return;
			}

			String[] spendingMsg = promotionSpecial.getSpendingSMS().split("\r\n");
			if (spendingMsg.length > 2) {
				spendingMsg[1] = subject;
			} else {
				spendingMsg = promotionSpecial.getSpendingSMS().split("\n");
				if (spendingMsg.length > 2) {
					spendingMsg[1] = subject;
				}
			}

			edtSpendingMsg.setText(TextUtils.join("\n", spendingMsg));
		});

		Button btnSaveNoofVisitSubject = (Button) this.parent.getContentPane().findViewById(R.id.btnSaveNoofVisitSubject);
		AbstractFragment.setButtonEffect(btnSaveNoofVisitSubject, R.color.color_teal);
		// Same second-line subject substitution, applied to the stored number-of-visits template
		// and written into its message box.
		btnSaveNoofVisitSubject.setOnClickListener(view -> {
			String subject = edtNoOfVisitSubject.getText().toString();
			if (subject.isEmpty()) {
				return;
			}

			String[] noVisitMsg = promotionSpecial.getNoOfVisitSMS().split("\r\n");
			if (noVisitMsg.length > 2) {
				noVisitMsg[1] = subject;
			} else {
				noVisitMsg = promotionSpecial.getNoOfVisitSMS().split("\n");
				if (noVisitMsg.length > 2) {
					noVisitMsg[1] = subject;
				}
			}

			edtNoVisitMsg.setText(TextUtils.join("\n", noVisitMsg));
		});

		Button btnSaveUnreturnSubject = (Button) this.parent.getContentPane().findViewById(R.id.btnSaveUnreturnSubject);
		AbstractFragment.setButtonEffect(btnSaveUnreturnSubject, R.color.color_teal);
		// Same second-line subject substitution, applied to the stored un-return template. The
		// no-promo message is not touched.
		btnSaveUnreturnSubject.setOnClickListener(view -> {
			String subject = edtUnreturnSubject.getText().toString();
			if (subject.isEmpty()) {
				return;
			}

			String[] unreturnMsg = promotionSpecial.getUnReturnSMS().split("\r\n");
			if (unreturnMsg.length > 2) {
				unreturnMsg[1] = subject;
			} else {
				unreturnMsg = promotionSpecial.getUnReturnSMS().split("\n");
				if (unreturnMsg.length > 2) {
					unreturnMsg[1] = subject;
				}
			}

			edtUnreturnMsg.setText(TextUtils.join("\n", unreturnMsg));
		});

		Button btnSaveReferralSubject = (Button) this.parent.getContentPane().findViewById(R.id.btnSaveReferralSubject);
		AbstractFragment.setButtonEffect(btnSaveReferralSubject, R.color.color_teal);
		// Same second-line subject substitution, applied to the stored referral template.
		btnSaveReferralSubject.setOnClickListener(view -> {
			String subject = edtReferralSubject.getText().toString();
			if (subject.isEmpty()) {
				return;
			}

			String[] referralMsg = promotionSpecial.getReferralSMS().split("\r\n");
			if (referralMsg.length > 2) {
				referralMsg[1] = subject;
			} else {
				referralMsg = promotionSpecial.getReferralSMS().split("\n");
				if (referralMsg.length > 2) {
					referralMsg[1] = subject;
				}
			}

			edtReferralMsg.setText(TextUtils.join("\n", referralMsg));
		});

		// An OnClickListener runs only for taps, not for setChecked. Checking spending here
		// unchecks reward points, and the reward-point listener unchecks spending in turn, so the
		// UI never leaves both on. When the reward-point listener unchecks spending by code, this
		// handler does not run, and spendingAmount keeps its enabled state.
		cbSpending.setOnClickListener(view -> {
			if (cbSpending.isChecked()) {
				spendingAmount.setEnabled(true);
				cbRewardPoint.setChecked(false);
			} else {
				spendingAmount.setEnabled(false);
			}
		});

		// The referral amount is editable only while referral is checked; renderInfos applies the
		// same rule when it loads data.
		cbReferral.setOnClickListener(view -> {
			if (cbReferral.isChecked()) {
				referralAmount.setEnabled(true);
			} else {
				referralAmount.setEnabled(false);
			}
		});

		// The un-return day count is editable only while un-return is checked, matching what
		// renderInfos sets on load.
		cbUnReturn.setOnClickListener(view -> {
			if (cbUnReturn.isChecked()) {
				edtUnReturnNumber.setEnabled(true);
			} else {
				edtUnReturnNumber.setEnabled(false);
			}
		});

		// The visit count is editable only while the visits promotion is checked, matching what
		// renderInfos sets on load.
		cbNoofVisit.setOnClickListener(view -> {
			if (cbNoofVisit.isChecked()) {
				edtNoOfVisit.setEnabled(true);
			} else {
				edtNoOfVisit.setEnabled(false);
			}
		});

		Button btnRemovePhone = (Button) this.parent.getContentPane().findViewById(R.id.btnRemovePhone);
		AbstractFragment.setButtonEffect(btnRemovePhone, R.color.color_red);
		// removePhone is a field initialised when the object is constructed, so it is already
		// assigned when setParent runs.
		btnRemovePhone.setOnClickListener(removePhone);

		Button btnAddPhone = (Button) this.parent.getContentPane().findViewById(R.id.btnAddPhone);
		AbstractFragment.setButtonEffect(btnAddPhone, R.color.color_teal);
		// A phone is added only if the box is non-empty, the number is not already in the list and
		// the parent's validatePhone accepts it. A rejected number returns early and stays in the
		// box for correction. An empty box or a duplicate falls through to the clear, so a
		// duplicate just disappears from the box. The comparison uses the text as reformatted by
		// the watcher below.
		btnAddPhone.setOnClickListener(view -> {
			if (!TextUtils.isEmpty(mobilePhone.getText()) && !lstTestingPhones.contains(mobilePhone.getText().toString())) {
				if (!this.parent.validatePhone(mobilePhone.getText().toString())) {
					return;
				}
				lstTestingPhones.add(mobilePhone.getText().toString());
				testingPhoneAdapter.notifyDataSetChanged();
			}
			mobilePhone.getText().clear();
		});

		btnBirthdaySMS = (Button) this.parent.getContentPane().findViewById(R.id.btnBirthdaySMS);
		AbstractFragment.setButtonEffect(btnBirthdaySMS, R.color.color_green);
		// Sending needs a non-empty birthday message, a non-empty phone list and a valid form for
		// the selected tab, in that order. The parent's sync flag then blocks a second send until
		// this one ends. The request copies the discount as a percent or an amount, an expiry
		// date, the template, the phones and the station's POS id.
		btnBirthdaySMS.setOnClickListener(view -> {
			if (TextUtils.isEmpty(edtBirthdayMsg.getText())) {
				this.parent.showMessage("Please input Birthday SMS to customer");
				edtBirthdayMsg.requestFocus();
				return;
			}
			if (isValidatedTestingSMS()) {
				if (!this.parent.sync.get()) {
					this.parent.sync.set(true);
					PromotionTestSMS promotionTestSMS = new PromotionTestSMS();

					// percent or promo amount
					String switchText = btnSwitchDiscount.getText().toString();
					if (switchText.contains("$")) {
						// A label containing "$" means percent mode is active, so the value goes
						// to the percentage; otherwise it goes to the promo amount.
						promotionTestSMS.setPercentage(NumberUtil.parseDouble(edtBirthdayPercentage.getText().toString()));
					} else {
						promotionTestSMS.setPromoAmount(NumberUtil.parseDouble(edtBirthdayPercentage.getText().toString()));
					}

					// expiry date
					int expDate = NumberUtil.parseInt(edtBirthdayExpDate.getText().toString());
					// The expiry is the current time plus the entered number of days. For example,
					// 15 gives the same time of day 15 calendar days ahead, and Calendar.add
					// carries over month and year ends.
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DATE, expDate);
					promotionTestSMS.setExpirationDate(c.getTime());

					promotionTestSMS.setMsgTemplate(edtBirthdayMsg.getText().toString());
					promotionTestSMS.setMobilePhones(this.parent.clearListMobilePhoneFormat(lstTestingPhones));
					promotionTestSMS.setPosId(this.parent.mDatabase.getStation().getPosId());

					// The send runs only after confirmation. No clears the sync flag set above; on
					// Yes, the task clears it in onPostExecute. setCancelable(false) leaves the
					// two buttons as the only way to close the dialog.
					new AlertDialog.Builder(this.parent.getContext()).setTitle(this.parent.getContext().getString(R.string.confirm))
							.setMessage("Are you sure to Send Testing SMS ?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.yes, (dialog, which) -> new SendSMSTestingTask().setmReference(this).execute(promotionTestSMS))
							.setNegativeButton(android.R.string.no, (dialog, which) -> this.parent.sync.set(false)).show();

				}
			}
		});

		btnSpendingSMS = (Button) this.parent.getContentPane().findViewById(R.id.btnSpendingSMS);
		AbstractFragment.setButtonEffect(btnSpendingSMS, R.color.color_green);
		// Same validation, sync guard and request building as the birthday send, using the
		// spending fields.
		btnSpendingSMS.setOnClickListener(view -> {
			if (TextUtils.isEmpty(edtSpendingMsg.getText())) {
				this.parent.showMessage("Please input Spending SMS to customer");
				edtSpendingMsg.requestFocus();
				return;
			}

			if (isValidatedTestingSMS()) {
				if (!this.parent.sync.get()) {
					this.parent.sync.set(true);
					PromotionTestSMS promotionTestSMS = new PromotionTestSMS();

					// percent or promo amount
					String switchText = btnSwitchDiscount.getText().toString();
					if (switchText.contains("$")) {
						promotionTestSMS.setPercentage(NumberUtil.parseDouble(edtSpendingPercentage.getText().toString()));
					} else {
						promotionTestSMS.setPromoAmount(NumberUtil.parseDouble(edtSpendingPercentage.getText().toString()));
					}

					// expiry date
					int expDate = NumberUtil.parseInt(edtSpendingExpDate.getText().toString());
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DATE, expDate);
					promotionTestSMS.setExpirationDate(c.getTime());

					promotionTestSMS.setMsgTemplate(edtSpendingMsg.getText().toString());
					promotionTestSMS.setMobilePhones(this.parent.clearListMobilePhoneFormat(lstTestingPhones));
					promotionTestSMS.setPosId(this.parent.mDatabase.getStation().getPosId());

					new AlertDialog.Builder(this.parent.getContext()).setTitle(this.parent.getContext().getString(R.string.confirm))
							.setMessage("Are you sure to Send Testing SMS ?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.yes, (dialog, which) -> new SendSMSTestingTask().setmReference(this).execute(promotionTestSMS))
							.setNegativeButton(android.R.string.no, (dialog, which) -> this.parent.sync.set(false)).show();
				}
			}
		});

		btnUnReturnSMS = (Button) this.parent.getContentPane().findViewById(R.id.btnUnReturnSMS);
		AbstractFragment.setButtonEffect(btnUnReturnSMS, R.color.color_green);
		// The message that must be present depends on no-promo. With no-promo checked, only the
		// no-promo text is sent, with no discount and no expiry date. Otherwise the request gets
		// the discount, the expiry and the regular un-return template, like the other sends. In
		// both cases isValidatedTestingSMS still runs the full form check first.
		btnUnReturnSMS.setOnClickListener(view -> {
			if (cbUnReturnNoPromo.isChecked()) {
				if (TextUtils.isEmpty(edtUnreturnMsgNoPromo.getText())) {
					this.parent.showMessage("Please input Un-return SMS to customer");
					edtUnreturnMsgNoPromo.requestFocus();
					return;
				}
			} else {
				if (TextUtils.isEmpty(edtUnreturnMsg.getText())) {
					this.parent.showMessage("Please input Un-return SMS to customer");
					edtUnreturnMsg.requestFocus();
					return;
				}
			}

			if (isValidatedTestingSMS()) {
				if (!this.parent.sync.get()) {
					this.parent.sync.set(true);

					PromotionTestSMS promotionTestSMS = new PromotionTestSMS();

					if (cbUnReturnNoPromo.isChecked()) {
						// message only, no promotion
						promotionTestSMS.setMsgTemplate(edtUnreturnMsgNoPromo.getText().toString());
					} else {
						// percent or promo amount
						String switchText = btnSwitchDiscount.getText().toString();
						if (switchText.contains("$")) {
							promotionTestSMS.setPercentage(NumberUtil.parseDouble(edtUnreturnPercentage.getText().toString()));
						} else {
							promotionTestSMS.setPromoAmount(NumberUtil.parseDouble(edtUnreturnPercentage.getText().toString()));
						}

						// expiry date
						int expDate = NumberUtil.parseInt(edtUnreturnExpDate.getText().toString());
						Calendar c = Calendar.getInstance();
						c.add(Calendar.DATE, expDate);
						promotionTestSMS.setExpirationDate(c.getTime());

						promotionTestSMS.setMsgTemplate(edtUnreturnMsg.getText().toString());
					}

					promotionTestSMS.setMobilePhones(this.parent.clearListMobilePhoneFormat(lstTestingPhones));
					promotionTestSMS.setPosId(this.parent.mDatabase.getStation().getPosId());

					new AlertDialog.Builder(this.parent.getContext()).setTitle(this.parent.getContext().getString(R.string.confirm))
							.setMessage("Are you sure to Send Testing SMS ?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.yes, (dialog, which) -> new SendSMSTestingTask().setmReference(this).execute(promotionTestSMS))
							.setNegativeButton(android.R.string.no, (dialog, which) -> this.parent.sync.set(false)).show();
				}
			}
		});

		btnNoofVisitSMS = (Button) this.parent.getContentPane().findViewById(R.id.btnNoofVisitSMS);
		AbstractFragment.setButtonEffect(btnNoofVisitSMS, R.color.color_green);
		// Same validation, sync guard and request building as the birthday send, using the
		// number-of-visits fields.
		btnNoofVisitSMS.setOnClickListener(view -> {
			if (TextUtils.isEmpty(edtNoVisitMsg.getText())) {
				this.parent.showMessage("Please input No. of Visits SMS to customer");
				edtNoVisitMsg.requestFocus();
				return;
			}

			if (isValidatedTestingSMS()) {
				if (!this.parent.sync.get()) {
					this.parent.sync.set(true);

					PromotionTestSMS promotionTestSMS = new PromotionTestSMS();

					// percent or promo amount
					String switchText = btnSwitchDiscount.getText().toString();
					if (switchText.contains("$")) {
						promotionTestSMS.setPercentage(NumberUtil.parseDouble(edtNoofVisitPercentage.getText().toString()));
					} else {
						promotionTestSMS.setPromoAmount(NumberUtil.parseDouble(edtNoofVisitPercentage.getText().toString()));
					}

					// expiry date
					int expDate = NumberUtil.parseInt(edtNoofVisitExpDate.getText().toString());
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DATE, expDate);
					promotionTestSMS.setExpirationDate(c.getTime());

					promotionTestSMS.setMsgTemplate(edtNoVisitMsg.getText().toString());
					promotionTestSMS.setMobilePhones(this.parent.clearListMobilePhoneFormat(lstTestingPhones));
					promotionTestSMS.setPosId(this.parent.mDatabase.getStation().getPosId());

					new AlertDialog.Builder(this.parent.getContext()).setTitle(this.parent.getContext().getString(R.string.confirm))
							.setMessage("Are you sure to Send Testing SMS ?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.yes, (dialog, which) -> new SendSMSTestingTask().setmReference(this).execute(promotionTestSMS))
							.setNegativeButton(android.R.string.no, (dialog, which) -> this.parent.sync.set(false)).show();
				}
			}
		});

		btnReferralSMS = (Button) this.parent.getContentPane().findViewById(R.id.btnReferralSMS);
		AbstractFragment.setButtonEffect(btnReferralSMS, R.color.color_green);

		mobilePhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The watcher detaches itself while reformatPhone edits the same Editable, so
				// those edits do not call afterTextChanged again. It then reattaches for the next
				// keystroke. An empty box is left as it is.
				mobilePhone.removeTextChangedListener(this);
				if (s.length() > 0) {
					AbstractFragment.reformatPhone(mobilePhone, s);
				}
				mobilePhone.addTextChangedListener(this);
			}
		});

		// Each row is made 40sp tall, converted to pixels with the display's scaled density; at a
		// scaled density of 2.0 that is 80 pixels. The text is centred in black, and the row at
		// phonePosition gets a grey background.
		testingPhoneAdapter = new ArrayAdapter<String>(this.parent.getContext(), android.R.layout.simple_list_item_1, lstTestingPhones) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view.findViewById(android.R.id.text1);

				textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40,
						getContext().getResources().getDisplayMetrics())));
				textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
				textView.setTextColor(Color.BLACK);

				// Highlight the selected phone
				if (position == phonePosition) {
					// Every other row is reset to transparent, because ListView recycles row views
					// and a reused view may still carry the grey.
					view.setBackgroundColor(Color.GRAY);
				} else {
					view.setBackgroundColor(Color.TRANSPARENT);
				}

				return view;
			}

		};
		lvTestingPhones.setAdapter(testingPhoneAdapter);
		lvTestingPhones.setOnItemClickListener((adapterView, view, position, row) -> {
			// Selecting a row only records its index; notifyDataSetChanged redraws the rows so the
			// grey highlight moves to it.
			phonePosition = position;
			testingPhoneAdapter.notifyDataSetChanged();
		});

		PromotionSetting promotionSetting = this.parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
		// Testing phones are stored as one comma-separated string in the promotion settings. They
		// are split into the list and each is reformatted for display.
		if (promotionSetting != null && !TextUtils.isEmpty(promotionSetting.getTestingMobiles())) {
			lstTestingPhones.addAll(Arrays.asList(promotionSetting.getTestingMobiles().split(",")));
			if (!lstTestingPhones.isEmpty()) {
				// ListIterator.set replaces the element just returned by next, so every entry is
				// reformatted in place and the list keeps its order and size.
				ListIterator<String> it = lstTestingPhones.listIterator();
				while (it.hasNext()) {
					it.set(FragmentPromotion.formatMobilePhone(it.next().toString()));
				}
			}
		}

		// Loading is the last step, so every view and listener above is ready when the load task
		// renders the data and clicks the starting tab.
		cancelled();
	}

	/**
	 * All five discount fields and five expiry fields share one slot on screen: each call hides
	 * all ten and shows only the pair for the chosen tab.
	 */
	private void updateDiscountFields(EditText percentageField, EditText expirationField) {
		edtBirthdayPercentage.setVisibility(View.GONE);
		edtSpendingPercentage.setVisibility(View.GONE);
		edtUnreturnPercentage.setVisibility(View.GONE);
		edtNoofVisitPercentage.setVisibility(View.GONE);
		edtReferralPercentage.setVisibility(View.GONE);

		percentageField.setVisibility(View.VISIBLE);

		edtBirthdayExpDate.setVisibility(View.GONE);
		edtSpendingExpDate.setVisibility(View.GONE);
		edtUnreturnExpDate.setVisibility(View.GONE);
		edtNoofVisitExpDate.setVisibility(View.GONE);
		edtReferralExpDate.setVisibility(View.GONE);

		expirationField.setVisibility(View.VISIBLE);
	}

	/**
	 * Exactly one of the six tab buttons is selected after this call. validate() and saved() use
	 * that selection to decide which tab's details they check and store.
	 */
	private void updateBtn(Button button) {
		btnBDay.setSelected(false);
		btnSpending.setSelected(false);
		btnUnReturn.setSelected(false);
		btnNoofVisit.setSelected(false);
		btnReferral.setSelected(false);
		btnReward.setSelected(false);

		button.setSelected(true);

		// hide the reward point panel, show the common settings
		layoutPoint.setVisibility(View.GONE);
		// The reward handler calls this first and then reverses these two visibilities, so the
		// reward panel appears only for the reward tab.
		scrollViewLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the test-SMS button of the chosen tab stays visible.
	 */
	private void updateBtnSMS(Button button) {
		btnBirthdaySMS.setVisibility(View.GONE);
		btnSpendingSMS.setVisibility(View.GONE);
		btnUnReturnSMS.setVisibility(View.GONE);
		btnReferralSMS.setVisibility(View.GONE);
		btnNoofVisitSMS.setVisibility(View.GONE);

		button.setVisibility(View.VISIBLE);
	}

	/**
	 * Each promotion checkbox sits two levels inside its row, so the grandparent is the row hidden
	 * here. The four counting rows are hidden too; the un-return and visit handlers show theirs
	 * again afterwards.
	 */
	private void updateCheckbox(CheckBox checkBox) {
		((View) cbBirthday.getParent().getParent()).setVisibility(View.GONE);
		((View) cbSpending.getParent().getParent()).setVisibility(View.GONE);
		((View) cbReferral.getParent().getParent()).setVisibility(View.GONE);
		((View) cbNoofVisit.getParent().getParent()).setVisibility(View.GONE);
		((View) cbUnReturn.getParent().getParent()).setVisibility(View.GONE);
		((View) cbUnReturnByTransaction.getParent().getParent()).setVisibility(View.GONE);
		((View) cbUnReturnByCheckin.getParent().getParent()).setVisibility(View.GONE);
		((View) cbNoofVisitByTransaction.getParent().getParent()).setVisibility(View.GONE);
		((View) cbNoofVisitByCheckin.getParent().getParent()).setVisibility(View.GONE);

		((View) checkBox.getParent().getParent()).setVisibility(View.VISIBLE);

		// Toggle to make the no-promo listener reset the layout.
		cbUnReturnNoPromo.setChecked(true);
		// If the box was already checked, the first setChecked changes nothing and only this
		// uncheck fires the listener. Either way the screen ends in the with-promotion layout.
		cbUnReturnNoPromo.setChecked(false);
	}

	/**
	 * The SMS-mode checkboxes sit three levels deep, so their great-grandparent containers are
	 * hidden; only the chosen tab's container is shown again.
	 */
	private void updateCheckboxSMS(CheckBox checkBox) {
		((View) cbBirthdaySMSMode.getParent().getParent().getParent()).setVisibility(View.GONE);
		((View) cbSpendingSMSMode.getParent().getParent().getParent()).setVisibility(View.GONE);
		((View) cbReferralSMSMode.getParent().getParent().getParent()).setVisibility(View.GONE);
		((View) cbNoofVisitSMSMode.getParent().getParent().getParent()).setVisibility(View.GONE);
		((View) cbUnReturnSMSMode.getParent().getParent().getParent()).setVisibility(View.GONE);

		((View) checkBox.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
	}

	/**
	 * Nothing happens until a row is selected. The confirm dialog names the number, and No simply
	 * closes it without changing the selection.
	 */
	private View.OnClickListener removePhone = view -> {
		if (phonePosition >= 0) {
			new AlertDialog.Builder(parent.getContext()).setTitle(parent.getContext().getString(R.string.confirm))
					.setMessage("Are you sure to REMOVE " + lstTestingPhones.get(phonePosition)).setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.yes, (dialog, which) -> {
						// phonePosition is an int, so List.remove(int) removes by index rather
						// than by value. It is reset to -1 afterwards so no row stays highlighted
						// and the next removal needs a fresh selection.
						lstTestingPhones.remove(phonePosition);
						testingPhoneAdapter.notifyDataSetChanged();
						phonePosition = -1;
					}).setNegativeButton(android.R.string.no, null).show();
		}
	};

	/**
	 * Binds the reward-point panel: its rate and point fields, the redemption fields, the
	 * exclusive checkbox pairs, and btnReward, which shows this panel instead of the scrolling
	 * promotion settings.
	 */
	private void renderRewardPoint() {
		edtPointCheckin = (EditText) parent.getContentPane().findViewById(R.id.edtPointCheckin);
		parent.registerShowNumberSymbolKeyBoard(edtPointCheckin, true, 320, 100, 1110, 360);
		edtPointSurvey = (EditText) parent.getContentPane().findViewById(R.id.edtPointSurvey);
		parent.registerShowNumberSymbolKeyBoard(edtPointSurvey, true, 320, 100, 1110, 360);
		edtPointDiffRate = (EditText) parent.getContentPane().findViewById(R.id.edtPointDiffRate);
		parent.registerShowNumberSymbolKeyBoard(edtPointDiffRate, false);
		edtPointByCreditRate = (EditText) parent.getContentPane().findViewById(R.id.edtPointByCreditRate);
		parent.registerShowNumberSymbolKeyBoard(edtPointByCreditRate, false);

		edtPointByBillRate = (EditText) parent.getContentPane().findViewById(R.id.edtPointByBillRate);
		parent.registerShowNumberSymbolKeyBoard(edtPointByBillRate, false);
		edtPointByCheckRate = (EditText) parent.getContentPane().findViewById(R.id.edtPointByCheckRate);
		parent.registerShowNumberSymbolKeyBoard(edtPointByCheckRate, false);
		edtPointByGiftcardRate = (EditText) parent.getContentPane().findViewById(R.id.edtPointByGiftcardRate);
		parent.registerShowNumberSymbolKeyBoard(edtPointByGiftcardRate, false);
		edtPointReferrer = (EditText) parent.getContentPane().findViewById(R.id.edtPointReferrer);
		parent.registerShowNumberSymbolKeyBoard(edtPointReferrer, true);
		edtMoneyReferrer = (EditText) parent.getContentPane().findViewById(R.id.edtMoneyReferrer);
		parent.registerShowNumberSymbolKeyBoard(edtMoneyReferrer, false);
		edtPointReferee = (EditText) parent.getContentPane().findViewById(R.id.edtPointReferee);
		parent.registerShowNumberSymbolKeyBoard(edtPointReferee, true);
		edtPointRefereeMultify = (EditText) parent.getContentPane().findViewById(R.id.edtPointMultify);// X Spending Reward points
		parent.registerShowNumberSymbolKeyBoard(edtPointRefereeMultify, false);
		// Referrer points and referrer money are kept exclusive. Typing a value other than exactly
		// "0" in one sets the other to "0". That setText fires the other watcher, but "0" fails
		// its condition, so the chain stops there. A value such as "0.00" is not exactly "0", so
		// it still resets the other field.
		edtPointReferrer.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0 && !s.toString().equalsIgnoreCase("0")) {
					edtMoneyReferrer.setText("0");
				}

			}
		});
		edtMoneyReferrer.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0 && !s.toString().equalsIgnoreCase("0")) {
					edtPointReferrer.setText("0");
				}

			}
		});

		// Referee points and the spending-points multiplier use the same exclusive pattern: a
		// value other than exactly "0" in either field sets the other to "0".
		edtPointReferee.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0 && !s.toString().equalsIgnoreCase("0")) {
					edtPointRefereeMultify.setText("0");
				}

			}
		});

		edtPointRefereeMultify.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0 && !s.toString().equalsIgnoreCase("0")) {
					edtPointReferee.setText("0");
				}

			}
		});

		cbDisplayRewardPoint = (CheckBox) parent.getContentPane().findViewById(R.id.cbDisplayRewardPoint);
		edtFromPoint = (EditText) parent.getContentPane().findViewById(R.id.edtFromPoint);
		edtToMoney = (EditText) parent.getContentPane().findViewById(R.id.edtToMoney);

		cbRewardPoint = (CheckBox) parent.getContentPane().findViewById(R.id.cbRewardPoint);

		cbRewardCustomer = (CheckBox) parent.getContentPane().findViewById(R.id.cbRewardCustomer);
		cbRewardTotal = (CheckBox) parent.getContentPane().findViewById(R.id.cbRewardTotal);
		cbRewardToOthersReferral = (CheckBox) parent.getContentPane().findViewById(R.id.cbRewardToOthersReferral);

		// Reward points and spending exclude each other from both sides: this listener unchecks
		// spending, and the spending click handler unchecks reward points.
		cbRewardPoint.setOnCheckedChangeListener((compoundButton, b) -> {
			if (b) {
				cbSpending.setChecked(false);
			}
		});
		// Checking customer-based reward unchecks total-based reward, and the reverse. Unchecking
		// one does not check the other, so both may end up off.
		cbRewardCustomer.setOnCheckedChangeListener((compoundButton, b) -> {
			if (b) {
				cbRewardTotal.setChecked(false);
			}
		});
		cbRewardTotal.setOnCheckedChangeListener((compoundButton, b) -> {
			if (b) {
				cbRewardCustomer.setChecked(false);
			}
		});

		parent.registerShowNumberSymbolKeyBoard(edtFromPoint, true, 320, 100, 1110, 360);
		parent.registerShowNumberSymbolKeyBoard(edtToMoney, false, 320, 100, 1110, 360);
		btnReward = (Button) parent.getContentPane().findViewById(R.id.btnReward);
		AbstractFragment.setButtonEffect(btnReward, R.color.color_dark_grey);
		// The reward tab reuses updateBtn for the selection and then swaps which panel is visible.
		btnReward.setOnClickListener(view -> {
			updateBtn(btnReward);
			layoutPoint.setVisibility(View.VISIBLE);
			scrollViewLayout.setVisibility(View.GONE);
		});
	}

	@Override
	public void saved() {
		// These enable flags are copied on every save, whatever tab is selected. The detail blocks
		// below run only for the selected tab with its box checked.
		promotionSpecial.setRewardPoint(cbRewardPoint.isChecked());
		promotionSpecial.setDisplayRewardPoint(cbDisplayRewardPoint.isChecked());
		promotionSpecial.setBirthday(cbBirthday.isChecked());
		promotionSpecial.setSpending(cbSpending.isChecked());
		promotionSpecial.setReferal(cbReferral.isChecked());
		promotionSpecial.setUnReturn(cbUnReturn.isChecked());

		// Reward details are copied only when the reward tab is open and reward points are on;
		// otherwise the loaded values in promotionSpecial are kept.
		if (btnReward.isSelected() && cbRewardPoint.isChecked()) {
			promotionSpecial.setRewardByCustomer(cbRewardCustomer.isChecked());
			promotionSpecial.setRewardByTotal(cbRewardTotal.isChecked());
			promotionSpecial.setFromPoint(NumberUtil.parseInt(edtFromPoint.getText().toString()));
			promotionSpecial.setToMoney(NumberUtil.parseDouble(edtToMoney.getText().toString()));
			promotionSpecial.setCheckinPoint(NumberUtil.parseInt(edtPointCheckin.getText().toString()));
			promotionSpecial.setSurveyPoint(NumberUtil.parseInt(edtPointSurvey.getText().toString()));
			promotionSpecial.setPointDiffRate(NumberUtil.parseDouble(edtPointDiffRate.getText().toString()));
			promotionSpecial.setPointByBillRate(NumberUtil.parseDouble(edtPointByBillRate.getText().toString()));
			promotionSpecial.setPointByCheckRate(NumberUtil.parseDouble(edtPointByCheckRate.getText().toString()));
			promotionSpecial.setPointByCreditRate(NumberUtil.parseDouble(edtPointByCreditRate.getText().toString()));
			promotionSpecial.setPointByGiftcardRate(NumberUtil.parseDouble(edtPointByGiftcardRate.getText().toString()));
			promotionSpecial.setPointReferee(NumberUtil.parseInt(edtPointReferee.getText().toString()));
			promotionSpecial.setPointRefereeMultify(NumberUtil.parseDouble(edtPointRefereeMultify.getText().toString()));
			promotionSpecial.setPointReferrer(NumberUtil.parseInt(edtPointReferrer.getText().toString()));
			promotionSpecial.setMoneyReferrer(NumberUtil.parseDouble(edtMoneyReferrer.getText().toString()));
			promotionSpecial.setRewardToOthersReferral(cbRewardToOthersReferral.isChecked());
		}

		if (btnBDay.isSelected() && cbBirthday.isChecked()) {
			promotionSpecial.setBirthdayExpiredAfter(NumberUtil.parseInt(edtBirthdayExpDate.getText().toString()));
			promotionSpecial.setSendNotificationBefore(NumberUtil.parseInt(edtSendNotificationBefore.getText().toString()));

			// Percent and amount are both zeroed before one is set, so after a save at most one of
			// them is non-zero. The tab handlers rely on this when they pick the mode by testing
			// whether the percent is below 0.0001.
			promotionSpecial.setBirthdayPercent(0.0d);
			promotionSpecial.setBirthdayPromoAmount(0.0d);
			String switchText = btnSwitchDiscount.getText().toString();
			if (switchText.contains("$")) {
				promotionSpecial.setBirthdayPercent(NumberUtil.parseDouble(edtBirthdayPercentage.getText().toString()));
			} else {
				promotionSpecial.setBirthdayPromoAmount(NumberUtil.parseDouble(edtBirthdayPercentage.getText().toString()));
			}
		}

		if (btnSpending.isSelected() && cbSpending.isChecked()) {
			promotionSpecial.setSpendingExpiredAfter(NumberUtil.parseInt(edtSpendingExpDate.getText().toString()));
			promotionSpecial.setSpendingValue(NumberUtil.parseDouble(spendingAmount.getText().toString()));

			promotionSpecial.setSpendingPercent(0.0d);
			promotionSpecial.setSpendingPromoAmount(0.0d);
			String switchText = btnSwitchDiscount.getText().toString();
			if (switchText.contains("$")) {
				promotionSpecial.setSpendingPercent(NumberUtil.parseDouble(edtSpendingPercentage.getText().toString()));
			} else {
				promotionSpecial.setSpendingPromoAmount(NumberUtil.parseDouble(edtSpendingPercentage.getText().toString()));
			}
		}

		if (btnReferral.isSelected() && cbReferral.isChecked()) {
			promotionSpecial.setReferralExpiredAfter(NumberUtil.parseInt(edtReferralExpDate.getText().toString()));
			promotionSpecial.setReferalValue(NumberUtil.parseInt(referralAmount.getText().toString()));

			promotionSpecial.setReferralPercent(0.0d);
			promotionSpecial.setReferralPromoAmount(0.0d);
			String switchText = btnSwitchDiscount.getText().toString();
			if (switchText.contains("$")) {
				promotionSpecial.setReferralPercent(NumberUtil.parseDouble(edtReferralPercentage.getText().toString()));
			} else {
				promotionSpecial.setReferralPromoAmount(NumberUtil.parseDouble(edtReferralPercentage.getText().toString()));
			}
		}

		if (btnUnReturn.isSelected() && cbUnReturn.isChecked()) {
			promotionSpecial.setUnReturnExpiredAfter(NumberUtil.parseInt(edtUnreturnExpDate.getText().toString()));
			promotionSpecial.setUnReturnValue(NumberUtil.parseInt(edtUnReturnNumber.getText().toString()));

			promotionSpecial.setUnReturnPercent(0.0d);
			promotionSpecial.setUnReturnPromoAmount(0.0d);
			String switchText = btnSwitchDiscount.getText().toString();
			if (switchText.contains("$")) {
				promotionSpecial.setUnReturnPercent(NumberUtil.parseDouble(edtUnreturnPercentage.getText().toString()));
			} else {
				promotionSpecial.setUnReturnPromoAmount(NumberUtil.parseDouble(edtUnreturnPercentage.getText().toString()));
			}

			// The no-promo setting, its message and the counting mode are stored only with the
			// rest of the un-return details, so they too need the un-return tab open and the box
			// checked.
			promotionSpecial.setUnReturnNoPromo(cbUnReturnNoPromo.isChecked());
			promotionSpecial.setUnReturnSMSNoPromo(edtUnreturnMsgNoPromo.getText().toString());

			promotionSpecial.setUnReturnByCheckin(cbUnReturnByCheckin.isChecked());
		}

		// The visits flag is set here rather than with the other flags above, but it is still
		// written on every save.
		promotionSpecial.setNoOfVisit(cbNoofVisit.isChecked());
		if (btnNoofVisit.isSelected() && cbNoofVisit.isChecked()) {
			promotionSpecial.setNoOfVisitByCheckin(cbNoofVisitByCheckin.isChecked());
			promotionSpecial.setNoOfVisitExpiredAfter(NumberUtil.parseInt(edtNoofVisitExpDate.getText().toString()));
			promotionSpecial.setNoOfVisitValue(NumberUtil.parseInt(edtNoOfVisit.getText().toString()));

			promotionSpecial.setNoOfVisitPercent(0.0d);
			promotionSpecial.setNoOfVisitPromoAmount(0.0d);
			String switchText = btnSwitchDiscount.getText().toString();
			if (switchText.contains("$")) {
				promotionSpecial.setNoOfVisitPercent(NumberUtil.parseDouble(edtNoofVisitPercentage.getText().toString()));
			} else {
				promotionSpecial.setNoOfVisitPromoAmount(NumberUtil.parseDouble(edtNoofVisitPercentage.getText().toString()));
			}
		}

		// All five message templates and SMS modes are copied on every save, whatever tab is
		// selected.
		promotionSpecial.setBirthdaySMS(edtBirthdayMsg.getText().toString());
		promotionSpecial.setSpendingSMS(edtSpendingMsg.getText().toString());
		promotionSpecial.setUnReturnSMS(edtUnreturnMsg.getText().toString());
		promotionSpecial.setReferralSMS(edtReferralMsg.getText().toString());
		promotionSpecial.setNoOfVisitSMS(edtNoVisitMsg.getText().toString());

		promotionSpecial.setPosId(this.parent.mDatabase.getStation().getPosId());

		promotionSpecial.setBirthdaySMSMode(cbBirthdaySMSMode.isChecked());
		promotionSpecial.setSpendingSMSMode(cbSpendingSMSMode.isChecked());
		promotionSpecial.setUnReturnSMSMode(cbUnReturnSMSMode.isChecked());
		promotionSpecial.setNoOfVisitSMSMode(cbNoofVisitSMSMode.isChecked());
		promotionSpecial.setReferralSMSMode(cbReferralSMSMode.isChecked());

		// The model is already filled in when the offline check runs, so an offline save updates
		// promotionSpecial in memory but sends nothing.
		if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
			this.parent.showDialog(this.parent.getContext().getString(R.string.warning), this.parent.getContext().getString(R.string.network_turn_off));
			return;
		}

		new HttpRequestSaveInfos().setmReference(this).execute(promotionSpecial);
	}

	@Override
	public boolean validate() {

		// Checks stop at the first problem: a warning is shown, focus moves to that field and
		// false is returned. Only the selected tab with its enable box checked is checked at all.
		if (btnReward.isSelected() && cbRewardPoint.isChecked()) {
			// Reward Point:
			if (TextUtils.isEmpty(edtPointByCreditRate.getText())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input Reward Point for Card Payment.");
				edtPointByCreditRate.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(edtPointByBillRate.getText())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input Reward Point for Bill.");
				edtPointByBillRate.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(edtPointByCheckRate.getText())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input Reward Point for Check.");
				edtPointByCheckRate.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(edtPointByGiftcardRate.getText())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input Reward Point for Giftcard.");
				edtPointByGiftcardRate.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(edtPointDiffRate.getText())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input Reward Point for Other Payments.");
				edtPointDiffRate.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(edtPointCheckin.getText())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input Reward Point when Check-in.");
				edtPointCheckin.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(edtPointSurvey.getText())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input Reward Point when answer Survey.");
				edtPointSurvey.requestFocus();
				return false;
			}

			if (!TextUtils.isEmpty(edtPointRefereeMultify.getText())) {
				// A non-empty multiplier must be 0 or at least 1.001. For example, 0.5 and 1.0 are
				// rejected, while 0 and 1.5 pass.
				if (NumberUtil.parseDouble(edtPointRefereeMultify.getText().toString()) > 0.0 && NumberUtil.parseDouble(edtPointRefereeMultify.getText().toString()) < 1.001) {
					this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "X Spending Reward Points MUST be greater than 1");
					edtPointRefereeMultify.requestFocus();
					return false;
				}
			}

			// Redemption:
			if (TextUtils.isEmpty(edtFromPoint.getText())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input Redemption Point.");
				edtFromPoint.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(edtToMoney.getText())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input Redemption Value.");
				edtToMoney.requestFocus();
				return false;
			}
		}

		if (btnBDay.isSelected() && cbBirthday.isChecked()) {
			if (TextUtils.isEmpty(edtBirthdayPercentage.getText())) {
				String switchText = btnSwitchDiscount.getText().toString();
				if (switchText.contains("$")) {
					this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the discount percent.");
				} else {
					this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the discount amount.");
				}
				edtBirthdayPercentage.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(edtBirthdayExpDate.getText())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the expiration date.");
				edtBirthdayExpDate.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(edtSendNotificationBefore.getText().toString())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the number of days for sending notification.");
				edtSendNotificationBefore.requestFocus();
				return false;
			}

			if (!TextUtils.isEmpty(edtBirthdayExpDate.getText())) {
				// The birthday expiry must be at least 15 days; 14 is rejected and 15 passes.
				if (NumberUtil.parseInt(edtBirthdayExpDate.getText().toString()) < 15) {
					this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Required a minimum 15 day for expiration date.");
					edtBirthdayExpDate.requestFocus();
					return false;
				}
			}

		}

		if (btnSpending.isSelected() && cbSpending.isChecked()) {
			if (TextUtils.isEmpty(spendingAmount.getText())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input spending amount.");
				spendingAmount.requestFocus();
				return false;
			} else {
				if (!TextUtils.isEmpty(spendingAmount.getText())) {
					// The spending threshold must be at least 10; 9.99 is rejected and 10 passes.
					if (NumberUtil.parseDouble(spendingAmount.getText().toString()) < 10.0) {
						this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Minimum spending amount: $ 10");
						spendingAmount.requestFocus();
						return false;
					}
				}

			}

			if (TextUtils.isEmpty(edtSpendingPercentage.getText())) {
				String switchText = btnSwitchDiscount.getText().toString();
				if (switchText.contains("$")) {
					this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the discount percent.");
				} else {
					this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the discount amount.");
				}
				edtSpendingPercentage.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(edtSpendingExpDate.getText())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the expiration date.");
				edtSpendingExpDate.requestFocus();
				return false;
			}

			if (!TextUtils.isEmpty(edtSpendingExpDate.getText())) {
				if (NumberUtil.parseInt(edtSpendingExpDate.getText().toString()) < 15) {
					this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Required a minimum 15 day for expiration date.");
					edtSpendingExpDate.requestFocus();
					return false;
				}
			}

		}

		if (btnReferral.isSelected() && cbReferral.isChecked()) {
			if (TextUtils.isEmpty(referralAmount.getText())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input value of referral.");
				referralAmount.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(edtReferralPercentage.getText())) {
				String switchText = btnSwitchDiscount.getText().toString();
				if (switchText.contains("$")) {
					this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the discount percent.");
				} else {
					this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the discount amount.");
				}
				edtReferralPercentage.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(edtReferralExpDate.getText())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the expiration date.");
				edtReferralExpDate.requestFocus();
				return false;
			}

			if (!TextUtils.isEmpty(edtReferralExpDate.getText())) {
				if (NumberUtil.parseInt(edtReferralExpDate.getText().toString()) < 15) {
					this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Required a minimum 15 day for expiration date.");
					edtReferralExpDate.requestFocus();
					return false;
				}
			}

		}

		if (btnUnReturn.isSelected() && cbUnReturn.isChecked()) {

			if (TextUtils.isEmpty(edtUnReturnNumber.getText())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the value of un-return.");
				edtUnReturnNumber.requestFocus();
				return false;
			}

			// The un-return day count must be at least 15. This check comes before the no-promo
			// branch, so it applies in both modes.
			if (NumberUtil.parseInt(edtUnReturnNumber.getText().toString()) < 15) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Required a minimum 15 day for value of un-return.");
				edtUnReturnNumber.requestFocus();
				return false;
			}

			// With no-promo checked, only the no-promo message is required. The discount and
			// expiry checks apply only when a promotion is attached.
			if (cbUnReturnNoPromo.isChecked()) {
				if (TextUtils.isEmpty(edtUnreturnMsgNoPromo.getText())) {
					this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input Un-return SMS to Customer.");
					edtUnreturnMsgNoPromo.requestFocus();
					return false;
				}
			} else {
				if (TextUtils.isEmpty(edtUnreturnPercentage.getText())) {
					String switchText = btnSwitchDiscount.getText().toString();
					if (switchText.contains("$")) {
						this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the discount percent.");
					} else {
						this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the discount amount.");
					}
					edtUnreturnPercentage.requestFocus();
					return false;
				}

				if (TextUtils.isEmpty(edtUnreturnExpDate.getText())) {
					this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the expiration date.");
					edtUnreturnExpDate.requestFocus();
					return false;
				}

				if (!TextUtils.isEmpty(edtUnreturnExpDate.getText())) {
					if (NumberUtil.parseInt(edtUnreturnExpDate.getText().toString()) < 15) {
						this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Required a minimum 15 day for expiration date.");
						edtUnreturnExpDate.requestFocus();
						return false;
					}
				}
			}

		}

		// The visit count only has to be non-empty; no minimum is checked for it. The expiry still
		// needs at least 15 days.
		if (btnNoofVisit.isSelected() && cbNoofVisit.isChecked()) {

			if (TextUtils.isEmpty(edtNoOfVisit.getText())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the No. of Visits.");
				edtNoOfVisit.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(edtNoofVisitPercentage.getText())) {
				String switchText = btnSwitchDiscount.getText().toString();
				if (switchText.contains("$")) {
					this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the discount percent.");
				} else {
					this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the discount amount.");
				}
				edtNoofVisitPercentage.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(edtNoofVisitExpDate.getText())) {
				this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the expiration date.");
				edtNoofVisitExpDate.requestFocus();
				return false;
			}

			if (!TextUtils.isEmpty(edtNoofVisitExpDate.getText())) {
				if (NumberUtil.parseInt(edtNoofVisitExpDate.getText().toString()) < 15) {
					this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Required a minimum 15 day for expiration date.");
					edtNoofVisitExpDate.requestFocus();
					return false;
				}
			}

		}

		return true;
	}

	private boolean isValidatedTestingSMS() {
		// The phone list is checked first, then the whole form through validate(). A test send is
		// therefore blocked by any invalid field in the selected tab, not just its message.
		if (lstTestingPhones.isEmpty()) {
			this.parent.showDialog(this.parent.getContext().getString(R.string.warning), "Please input the testing mobile phones.");
			mobilePhone.requestFocus();
			return false;
		}
		return validate();
	}

	@Override
	public void cancelled() {
		// Offline, the stored promotion is not fetched and the form keeps its current values.
		if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
			this.parent.showDialog("Warning", this.parent.getContext().getString(R.string.network_turn_off));
			return;
		}
		new HttpRequestGetPromotionSpecialInfos().setmReference(this).execute();
	}

	/**
	 * Sends one test SMS off the main thread. The weak reference lets the settings object be
	 * collected while a request runs, so each step checks that it still exists and that the parent
	 * reports isSafe.
	 */
	private static class SendSMSTestingTask extends AsyncTask<PromotionTestSMS, Void, Boolean> {

		private WeakReference<PromotionSpecialSetting> mReference;

		SendSMSTestingTask setmReference(PromotionSpecialSetting mReference) {
			this.mReference = new WeakReference<>(mReference);
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PromotionSpecialSetting mInstance = mReference.get();
			if (mInstance != null && mInstance.parent.isSafe())
				mInstance.parent.showProcessing();

		}

		@Override
		protected Boolean doInBackground(PromotionTestSMS... promotionTestSMSs) {
			boolean isSuccess = true;
			try {
				PromotionSpecialSetting mInstance = mReference.get();
				// The request is skipped when the screen is gone. Success also saves the phones
				// used into the promotion settings, but only when those settings already have an
				// id.
				if (mInstance != null && mInstance.parent.isSafe()) {
					PromotionTestSMS promotionTestSMS = promotionTestSMSs[0];
					Log.d(TAG, promotionTestSMS.toString());

					mInstance.parent.mDatabase.getPromotionModel().sendPromotionSMSTesting(promotionTestSMS);

					String phoneNumbers = TextUtils.join(",", promotionTestSMS.getMobilePhones());
					PromotionSetting promotionSetting = mInstance.parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
					if (promotionSetting != null && promotionSetting.getId() != null) {
						promotionSetting.setTestingMobiles(phoneNumbers);
						mInstance.parent.mDatabase.getGeneralSettingModel().createPromotionSetting(promotionSetting);
					}
				} else {
					isSuccess = false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				isSuccess = false;
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			PromotionSpecialSetting mInstance = mReference.get();
			if (mInstance != null && mInstance.parent.isSafe()) {
				mInstance.parent.hideProcessing();
				if (!Boolean.TRUE.equals(aBoolean))
					mInstance.parent.requiredFieldInForm("Fail");
				mInstance.parent.sync.set(false);
				cancel(true);
			}

		}
	}

	/**
	 * Saves the promotion off the main thread with the same weak-reference and isSafe guards as
	 * the test-send task.
	 */
	private static class HttpRequestSaveInfos extends AsyncTask<PromotionSpecial, Void, Boolean> {

		private WeakReference<PromotionSpecialSetting> mReference;

		HttpRequestSaveInfos setmReference(PromotionSpecialSetting mReference) {
			this.mReference = new WeakReference<>(mReference);
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PromotionSpecialSetting mInstance = mReference.get();
			if (mInstance != null && mInstance.parent.isSafe())
				mInstance.parent.showProcessing();

		}

		@Override
		protected Boolean doInBackground(PromotionSpecial... promotionSpecials) {
			boolean isSuccess = true;
			PromotionSpecialSetting mInstance = mReference.get();
			if (mInstance != null && mInstance.parent.isSafe()) {
				try {
					PromotionSpecial promotionSpecial = promotionSpecials[0];
					// The auth token is given to the promotion model before the save call. The
					// testing phones are then stored with dashes removed, whenever promotion
					// settings exist.
					mInstance.parent.mDatabase.getPromotionModel().setTokenInfo(mInstance.parent.mDatabase.getAuthTokenInfo());
					mInstance.parent.mDatabase.getPromotionModel().savePromotionSpecial(promotionSpecial);

					// save phone to general settings
					PromotionSetting promotionSetting = mInstance.parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
					String phoneNumbers = TextUtils.join(",", mInstance.lstTestingPhones).replaceAll("-", "");
					if (promotionSetting != null) {
						promotionSetting.setTestingMobiles(phoneNumbers);
						mInstance.parent.mDatabase.getGeneralSettingModel().createPromotionSetting(promotionSetting);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					isSuccess = false;
				}
				return isSuccess;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			PromotionSpecialSetting mInstance = mReference.get();
			if (mInstance != null && mInstance.parent.isSafe()) {
				mInstance.parent.hideProcessing();
				// The result is compared with == Boolean.TRUE. This works because autoboxing a
				// boolean yields the cached Boolean.TRUE or Boolean.FALSE instance.
				if (aBoolean == Boolean.TRUE)
					mInstance.parent.requiredFieldInForm("Promotion has been created successfully.");
				else
					mInstance.parent.showDialog(mInstance.parent.getContext().getString(R.string.warning), "Promotion could not be saved.");
				mInstance.parent.sync.set(false);
			}

		}
	}

	/**
	 * Fetches the stored promotion for this station's POS id off the main thread, setting the auth
	 * token first.
	 */
	private static class HttpRequestGetPromotionSpecialInfos extends AsyncTask<Void, Void, PromotionSpecial> {

		private WeakReference<PromotionSpecialSetting> mReference;

		HttpRequestGetPromotionSpecialInfos setmReference(PromotionSpecialSetting mReference) {
			this.mReference = new WeakReference<>(mReference);
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PromotionSpecialSetting mInstance = mReference.get();
			if (mInstance != null && mInstance.parent.isSafe())
				mInstance.parent.showProcessing();

		}

		@Override
		protected PromotionSpecial doInBackground(Void... params) {
			// A new empty PromotionSpecial is returned when the screen is gone or the fetch
			// throws. Its id is null, so onPostExecute does not render it.
			PromotionSpecial promotionSpecial = new PromotionSpecial();

			PromotionSpecialSetting mInstance = mReference.get();
			if (mInstance != null && mInstance.parent.isSafe()) {
				try {
					mInstance.parent.mDatabase.getPromotionModel().setTokenInfo(mInstance.parent.mDatabase.getAuthTokenInfo());
					promotionSpecial = mInstance.parent.mDatabase.getPromotionModel().getPromotionSpecialInfos(mInstance.parent.mDatabase.getStation().getPosId());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return promotionSpecial;
		}

		@Override
		protected void onPostExecute(PromotionSpecial promotionSpecial) {
			PromotionSpecialSetting mInstance = mReference.get();
			if (mInstance != null && mInstance.parent.isSafe()) {
				mInstance.parent.hideProcessing();
				// A result is taken as the model and rendered only when it has an id. Otherwise
				// the fields keep their current values.
				if (promotionSpecial != null && promotionSpecial.getId() != null) {
					mInstance.promotionSpecial = promotionSpecial;
					mInstance.renderInfos(promotionSpecial);
				}
				// If SMS terms are enabled in the register settings, the birthday tab opens;
				// otherwise the reward tab opens. The tab click fills the discount field from the
				// model taken above.
				if (mInstance.parent.mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableSmsTerms()) {
					mInstance.btnBDay.performClick();
				} else {
					mInstance.btnReward.performClick();
				}
				mInstance.parent.sync.set(false);
			}
		}
	}

	/**
	 * Copies a loaded promotion into every field of every tab. The setChecked and setText calls
	 * here fire the listeners set up earlier, so their order affects the result.
	 */
	private void renderInfos(PromotionSpecial promotionSpecial) {
		// Checking reward points unchecks spending through its listener; cbSpending is set again
		// further down, so the stored spending flag wins. If both customer and total are stored as
		// true, the total listener unchecks the customer box.
		cbRewardPoint.setChecked(promotionSpecial.getRewardPoint());
		cbDisplayRewardPoint.setChecked(promotionSpecial.getDisplayRewardPoint());
		cbRewardCustomer.setChecked(promotionSpecial.getRewardByCustomer());
		cbRewardTotal.setChecked(promotionSpecial.getRewardByTotal());
		edtFromPoint.setText(df2max.format(promotionSpecial.getFromPoint()));
		edtToMoney.setText(df2.format(promotionSpecial.getToMoney()));
		edtPointCheckin.setText(df2max.format(promotionSpecial.getCheckinPoint()));
		edtPointSurvey.setText(df2max.format(promotionSpecial.getSurveyPoint()));
		edtPointDiffRate.setText(df2.format(promotionSpecial.getPointDiffRate()));
		edtPointByBillRate.setText(df2.format(promotionSpecial.getPointByBillRate()));
		edtPointByCheckRate.setText(df2.format(promotionSpecial.getPointByCheckRate()));
		edtPointByCreditRate.setText(df2.format(promotionSpecial.getPointByCreditRate()));
		edtPointByGiftcardRate.setText(df2.format(promotionSpecial.getPointByGiftcardRate()));
		// Setting each field of an exclusive pair fires its watcher. If both referee values are
		// non-zero, the multiplier, set second, wins and the referee shows "0"; the referrer pair
		// behaves the same way. A zero multiplier or money value is written as "0", which the
		// watchers ignore.
		edtPointReferee.setText(df2max.format(promotionSpecial.getPointReferee()));
		edtPointRefereeMultify.setText(promotionSpecial.getPointRefereeMultify() == 0 ? "0" : df2.format(promotionSpecial.getPointRefereeMultify()));// X Spending Reward points
		edtPointReferrer.setText(df2max.format(promotionSpecial.getPointReferrer()));
		edtMoneyReferrer.setText(promotionSpecial.getMoneyReferrer() == 0 ? "0" : df2.format(promotionSpecial.getMoneyReferrer()));
		cbRewardToOthersReferral.setChecked(promotionSpecial.getRewardToOthersReferral());

		if (promotionSpecial.isBirthday()) {
			cbBirthday.setChecked(true);
		} else {
			cbBirthday.setChecked(false);
		}

		// The spending and referral amount watchers are detached around setText, so they do not
		// react to loaded values. The visit and un-return counts have no such watcher.
		spendingAmount.removeTextChangedListener(spendingAmountWatcher);
		spendingAmount.setText(df2max.format(promotionSpecial.getSpendingValue()));
		if (promotionSpecial.isSpending()) {
			cbSpending.setChecked(true);
			spendingAmount.setEnabled(true);
		} else {
			cbSpending.setChecked(false);
			spendingAmount.setEnabled(false);
		}
		spendingAmount.addTextChangedListener(spendingAmountWatcher);

		referralAmount.removeTextChangedListener(referralAmountWatcher);
		referralAmount.setText(df2max.format(promotionSpecial.getReferalValue()));
		if (promotionSpecial.isReferal()) {
			cbReferral.setChecked(true);
			referralAmount.setEnabled(true);
		} else {
			cbReferral.setChecked(false);
			referralAmount.setEnabled(false);
		}
		referralAmount.addTextChangedListener(referralAmountWatcher);

		edtNoOfVisit.setText(df2max.format(promotionSpecial.getNoOfVisitValue()));
		if (promotionSpecial.isNoOfVisit()) {
			cbNoofVisit.setChecked(true);
			edtNoOfVisit.setEnabled(true);
		} else {
			cbNoofVisit.setChecked(false);
			edtNoOfVisit.setEnabled(false);
		}

		edtUnReturnNumber.setText(df2max.format(promotionSpecial.getUnReturnValue()));
		if (promotionSpecial.isUnReturn()) {
			cbUnReturn.setChecked(true);
			edtUnReturnNumber.setEnabled(true);
			// No-promo is restored only when un-return is enabled; otherwise the box keeps its
			// current state.
			cbUnReturnNoPromo.setChecked(promotionSpecial.isUnReturnNoPromo());
		} else {
			cbUnReturn.setChecked(false);
			edtUnReturnNumber.setEnabled(false);
		}

		edtBirthdayExpDate.setText(df2max.format(promotionSpecial.getBirthdayExpiredAfter()));
		edtSendNotificationBefore.setText(df2max.format(promotionSpecial.getSendNotificationBefore()));
		edtSpendingExpDate.setText(df2max.format(promotionSpecial.getSpendingExpiredAfter()));
		edtUnreturnExpDate.setText(df2max.format(promotionSpecial.getUnReturnExpiredAfter()));
		edtNoofVisitExpDate.setText(df2max.format(promotionSpecial.getNoOfVisitExpiredAfter()));
		edtReferralExpDate.setText(df2max.format(promotionSpecial.getReferralExpiredAfter()));

		edtUnreturnMsgNoPromo.setText(promotionSpecial.getUnReturnSMSNoPromo());

		edtBirthdayMsg.setText(promotionSpecial.getBirthdaySMS());
		edtSpendingMsg.setText(promotionSpecial.getSpendingSMS());
		edtUnreturnMsg.setText(promotionSpecial.getUnReturnSMS());
		edtReferralMsg.setText(promotionSpecial.getReferralSMS());
		edtNoVisitMsg.setText(promotionSpecial.getNoOfVisitSMS());

		// The SMS modes are nullable Booleans; a null is treated as unchecked instead of being
		// unboxed.
		if (promotionSpecial.getBirthdaySMSMode() != null && promotionSpecial.getBirthdaySMSMode()) {
			cbBirthdaySMSMode.setChecked(true);
		} else {
			cbBirthdaySMSMode.setChecked(false);
		}

		if (promotionSpecial.getSpendingSMSMode() != null && promotionSpecial.getSpendingSMSMode()) {
			cbSpendingSMSMode.setChecked(true);
		} else {
			cbSpendingSMSMode.setChecked(false);
		}

		if (promotionSpecial.getUnReturnSMSMode() != null && promotionSpecial.getUnReturnSMSMode()) {
			cbUnReturnSMSMode.setChecked(true);
		} else {
			cbUnReturnSMSMode.setChecked(false);
		}

		if (promotionSpecial.getReferralSMSMode() != null && promotionSpecial.getReferralSMSMode()) {
			cbReferralSMSMode.setChecked(true);
		} else {
			cbReferralSMSMode.setChecked(false);
		}

		if (promotionSpecial.getNoOfVisitSMSMode() != null && promotionSpecial.getNoOfVisitSMSMode()) {
			cbNoofVisitSMSMode.setChecked(true);
		} else {
			cbNoofVisitSMSMode.setChecked(false);
		}
	}

}
