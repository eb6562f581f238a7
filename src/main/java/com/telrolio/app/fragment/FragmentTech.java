/*
 * Builds the technician management screen: a sortable list of techs beside one form that adds a
 * new tech or edits the selected one. onCreateView finds every view, wires listeners, fills the
 * list and ends by clicking the add-tech button, so the form starts empty and in add mode. The
 * list adapter calls renderTechInfo to load a tech into the form; that tech is kept in
 * KEEP_EDITING_ITEM, which decides whether submit creates or updates and which history dialogs can
 * open. Submit runs validateForm, confirmSubmitForm and saved, and CreateTechTask then writes
 * through the tech model off the UI thread. The inherited sync flag is set while a dialog or task
 * is open, so a second tap is ignored until the first flow releases it.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.MainActivity;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.ServiceTypeAssignAdapter;
import com.telrolio.app.adapter.TechManagementAdapter;
import com.telrolio.app.custom.NoScrollableListView;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.giftcard.CreateGiftHardCardDialog;
import com.telrolio.app.fragment.setting.ChooseTechColorDialog;
import com.telrolio.app.fragment.tech.StaffPayRates;
import com.telrolio.app.fragment.tech.TechCommCoverage;
import com.telrolio.app.fragment.tech.TechCommRate;
import com.telrolio.app.fragment.tech.TechHRC;
import com.telrolio.app.fragment.tech.TechOffTimes;
import com.telrolio.app.fragment.tech.TechOtherDeduction;
import com.telrolio.app.fragment.tech.TechTip;
import com.telrolio.app.fragment.tech.TechVacation;
import com.telrolio.app.model.CommRateHistory;
import com.telrolio.app.model.CommissionSetting;
import com.telrolio.app.model.CoverageHistory;
import com.telrolio.app.model.HRCHistory;
import com.telrolio.app.model.OpenHours;
import com.telrolio.app.model.PayoutCycle;
import com.telrolio.app.model.ResultObject;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceType;
import com.telrolio.app.model.StaffPayRatesHistory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechSetting;
import com.telrolio.app.model.TipHistory;
import com.telrolio.app.model.VacationHistory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.MSRUtils;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.TimeUtil;
import com.telrolio.app.util.WordUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Members not declared here, such as mDatabase, sync, isSafe, showProcessing, hideProcessing,
 * showDialog and the keyboard helpers, are inherited from AbstractFragment or its ancestors.
 */
public class FragmentTech extends AbstractFragment {

	private ScrollView scrollViewLayout;
	private EditText openTimeMon, openTimeTue, openTimeWed, openTimeThu, openTimeFri, openTimeSat, openTimeSun;
	private EditText closeTimeMon, closeTimeTue, closeTimeWed, closeTimeThu, closeTimeFri, closeTimeSat, closeTimeSun;

	private CheckBox cbMonday, cbTuesday, cbWednesday, cbThursday, cbFriday, cbSaturday, cbSunday;
	private EditText edtFirstName, edtMiddleName, edtLastName, edtNickName, edtAddress, edtCity, edtState, edtZipCode,
			edtMobile, edtHomePhone, edtEmail, edtSocialSecurity, edtDriverLicense, edtExpDateDriver, edtDLState,
			edtLicenseNo, edtExpDate, edtLicenseType, edtBirthday, edtRemarks;
	private LinearLayout layoutPrint, layoutAddition1, layoutAddition2, layoutHistory, layoutWorkingDay, layoutStaffInfo,layoutAddTipForNewTech,layoutAddCommissionForNewTech;
	private EditText commRates, ckRates, deductCkRate, applyDate, diffRates, tarRates, tarCheck, tarDiff, msrId, empId,edtTurnApptByPercent,edtDisplayOrder;
	private CheckBox payAtCounter,enablAcrylic;
	private CheckBox printCycleEndSummary,printDetailDayend,smsDayendSummary,smsCycleEndSummary,printSummaryDayend;
	private CheckBox cbDisplayCustomerMobile;
	private CheckBox cbRandom,cbSalonTech,cbSalonStaff,cbDisplayStaff;
	private Spinner spinnerSort;
	/**
	 * When false, reRenderTable keeps only ACTIVATED techs; the show/hide button flips it and
	 * re-renders.
	 */
	boolean showDeactivatedTech = false;
	private Button btnChooseColor,btnSubmit,btnReset,btnSendLink,btnStaffPayout,btnOtherDeduction;
	private TextView txtTechProfile,txtColor;
	private EditText discountAcrylic;
	private CheckBox checkBoxGEL, checkBoxMani, checkBoxAcrylic, checkBoxDip;
	private NoScrollableListView listViewTurns;

	LinearLayout btnColor;
	
	/**
	 * Set by callBackChooseColor and read by saved(); when still null at save time the tech is
	 * stored as BLUE.
	 */
	Tech.TechColor selectedTechColor;
	private TechManagementAdapter techAdapter;
	private ListView lvTechList;
	/**
	 * Null while adding a new tech and the tech being edited otherwise. validateForm uses it to
	 * skip the duplicate check against the tech itself, saved() uses it to choose create or
	 * update, and the history buttons require it to carry an id.
	 */
	private Tech KEEP_EDITING_ITEM = null;
	/**
	 * These labels feed the sort spinner, and sortOrdersListTechs switches on the selected label
	 * text, so a label changed here must be changed in both comparators as well.
	 */
	private String[] arrSortValue = new String[]{"NICK NAME","FIRST NAME","LAST NAME"};
	/**
	 * Posts the list scroll-to-top after the adapter has been refreshed; onDestroy clears its
	 * pending posts.
	 */
	private Handler handlerScrollView = new Handler();
	/**
	 * Confirms and then reloads the edited tech's stored values into the form, discarding unsaved
	 * edits.
	 */
	private View.OnClickListener resetTech = view -> {
		if(!sync.get()) {
			sync.set(true);
			new AlertDialog.Builder(getContext())
					.setTitle(getContext().getString(R.string.confirm))
					.setMessage(getContext().getString(R.string.msg_reset_category))
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        // sync is cleared first because renderTechInfo does nothing while sync is
                        // set.
                        sync.set(false);
                        renderTechInfo(KEEP_EDITING_ITEM);
                    })
					.setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
					.show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tech, container, false);


		checkBoxGEL = rootView.findViewById(R.id.checkBoxGEL);
		checkBoxMani = rootView.findViewById(R.id.checkBoxMani);
		checkBoxAcrylic = rootView.findViewById(R.id.checkBoxAcrylic);
		checkBoxDip = rootView.findViewById(R.id.checkBoxDip);
		// Without adapt types the dip and acrylic rows are hidden; the row container is the
		// checkbox's third ancestor in the layout.
		if(!mDatabase.getGeneralSettingModel().getAppointmentSetting().isRequireAdaptTypes()){
			((View)checkBoxDip.getParent().getParent().getParent()).setVisibility(View.GONE);
			((View)checkBoxAcrylic.getParent().getParent().getParent()).setVisibility(View.GONE);
		}
		listViewTurns = rootView.findViewById(R.id.listTurns);
		((View)listViewTurns.getParent()).setVisibility(View.GONE);
		// With adapt types required and service-type data present, the turn list replaces the mani
		// and dip rows.
		if(mDatabase.getGeneralSettingModel().getAppointmentSetting().isRequireAdaptTypes() && mDatabase.getGeneralSettingModel().getAppointmentSetting().getServiceTypeData()!=null) {
			((View) listViewTurns.getParent()).setVisibility(View.VISIBLE);
			((View)checkBoxMani.getParent().getParent().getParent()).setVisibility(View.GONE);
			((View)checkBoxDip.getParent().getParent().getParent()).setVisibility(View.GONE);
			// The gson and listTurnValue fields are declared near the end of the class, but field
			// initializers run before onCreateView, so both exist here.
			listTurnValue = gson.fromJson(mDatabase.getGeneralSettingModel().getAppointmentSetting().getServiceTypeData(),new TypeToken<List<ServiceType>>(){}.getType());
			renderListTurn();
		}

		txtTechProfile = rootView.findViewById(R.id.txtTechProfile);

		openTimeMon = rootView.findViewById(R.id.openTimeMon);
		// Open-time pickers offer hours 8 to 16; close-time pickers below offer hours 12 to 22.
		openTimeMon.setOnClickListener(v -> showTimeDialog(openTimeMon,8,16));
		openTimeTue = rootView.findViewById(R.id.openTimeTue);
		openTimeTue.setOnClickListener(v -> showTimeDialog(openTimeTue,8,16));
		openTimeWed = rootView.findViewById(R.id.openTimeWed);
		openTimeWed.setOnClickListener(v -> showTimeDialog(openTimeWed,8,16));
		openTimeThu = rootView.findViewById(R.id.openTimeThu);
		openTimeThu.setOnClickListener(v -> showTimeDialog(openTimeThu,8,16));
		openTimeFri = rootView.findViewById(R.id.openTimeFri);
		openTimeFri.setOnClickListener(v -> showTimeDialog(openTimeFri,8,16));
		openTimeSat = rootView.findViewById(R.id.openTimeSat);
		openTimeSat.setOnClickListener(v -> showTimeDialog(openTimeSat,8,16));
		openTimeSun = rootView.findViewById(R.id.openTimeSun);
		openTimeSun.setOnClickListener(v -> showTimeDialog(openTimeSun,8,16));


		closeTimeMon = rootView.findViewById(R.id.closeTimeMon);
		closeTimeMon.setOnClickListener(v -> showTimeDialog(closeTimeMon,12,22));
		closeTimeTue = rootView.findViewById(R.id.closeTimeTue);
		closeTimeTue.setOnClickListener(v -> showTimeDialog(closeTimeTue,12,22));
		closeTimeWed = rootView.findViewById(R.id.closeTimeWed);
		closeTimeWed.setOnClickListener(v -> showTimeDialog(closeTimeWed,12,22));
		closeTimeFri = rootView.findViewById(R.id.closeTimeFri);
		closeTimeFri.setOnClickListener(v -> showTimeDialog(closeTimeFri,12,22));
		closeTimeThu = rootView.findViewById(R.id.closeTimeThu);
		closeTimeThu.setOnClickListener(v -> showTimeDialog(closeTimeThu,12,22));
		closeTimeSat = rootView.findViewById(R.id.closeTimeSat);
		closeTimeSat.setOnClickListener(v -> showTimeDialog(closeTimeSat,12,22));
		closeTimeSun = rootView.findViewById(R.id.closeTimeSun);
		closeTimeSun.setOnClickListener(v -> showTimeDialog(closeTimeSun,12,22));

		cbMonday = rootView.findViewById(R.id.cbMonday);
		cbTuesday = rootView.findViewById(R.id.cbTuesday);
		cbWednesday = rootView.findViewById(R.id.cbWednesday);
		cbThursday = rootView.findViewById(R.id.cbThursday);
		cbFriday = rootView.findViewById(R.id.cbFriday);
		cbSaturday = rootView.findViewById(R.id.cbSaturday);
		cbSunday = rootView.findViewById(R.id.cbSunday);

		scrollViewLayout = rootView.findViewById(R.id.scrollViewLayout);
		edtFirstName = rootView.findViewById(R.id.edtFirstName);
		edtMiddleName = rootView.findViewById(R.id.edtMiddleName);
		edtLastName = rootView.findViewById(R.id.edtLastName);
		edtNickName = rootView.findViewById(R.id.edtNickName);
		edtCity = rootView.findViewById(R.id.edtCity);
		edtState = rootView.findViewById(R.id.edtState);
		edtAddress = rootView.findViewById(R.id.edtAddress);
		// Name and address fields get the capitalize-first behaviour from setCapitalizeFirst.
		setCapitalizeFirst(edtFirstName);
		setCapitalizeFirst(edtLastName);
		setCapitalizeFirst(edtMiddleName);
		setCapitalizeFirst(edtNickName);
		setCapitalizeFirst(edtCity);
		setCapitalizeFirst(edtState);
		setCapitalizeFirst(edtAddress);

		commRates = rootView.findViewById(R.id.commRates);
		ckRates = rootView.findViewById(R.id.ckRates);
		deductCkRate = rootView.findViewById(R.id.deductCkRate);
		applyDate = rootView.findViewById(R.id.applyDate);
		diffRates = rootView.findViewById(R.id.diffRates);
		tarRates = rootView.findViewById(R.id.tarRates);
		tarCheck = rootView.findViewById(R.id.tarCheck);
		tarDiff = rootView.findViewById(R.id.tarDiff);
		payAtCounter = rootView.findViewById(R.id.payAtCounter);

		printCycleEndSummary = rootView.findViewById(R.id.printSummary);
		printDetailDayend = rootView.findViewById(R.id.printDetailDayend);
		printSummaryDayend = rootView.findViewById(R.id.printSummaryDayend);
		smsDayendSummary = rootView.findViewById(R.id.smsDayendSummary);
		smsCycleEndSummary = rootView.findViewById(R.id.smsCycleEndSummary);
		cbDisplayCustomerMobile = rootView.findViewById(R.id.cbDisplayCustomerMobile);

        enablAcrylic = rootView.findViewById(R.id.enablAcrylic);
        // The acrylic discount field is editable only while this box is checked. discountAcrylic
        // is looked up further down, which works because the listener only runs on a later check
        // change.
        enablAcrylic.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				discountAcrylic.setEnabled(true);
				discountAcrylic.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext));
			} else {
				discountAcrylic.setEnabled(false);
				discountAcrylic.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_8));
			}
		});

		edtTurnApptByPercent = rootView.findViewById(R.id.edtTurnApptByPercent);
		// Percent field accepts values from 0 to 100; the display-order field below accepts 0 to
		// 999.
		edtTurnApptByPercent.setFilters(new InputFilter[]{new InputFilterMinMax(0d, 100d)});
		registerShowNumberSymbolKeyBoard(edtTurnApptByPercent, true, 640, 680, 1280 , 360);

		edtDisplayOrder = rootView.findViewById(R.id.edtDisplayOrder);
		edtDisplayOrder.setFilters(new InputFilter[]{new InputFilterMinMax(0d, 999d)});
		registerShowNumberSymbolKeyBoard(edtDisplayOrder, true, 640, 680, 1280 , 360);

		discountAcrylic = rootView.findViewById(R.id.discountAcrylic);
		discountAcrylic.setFilters(new InputFilter[]{new InputFilterMinMax(0d, 100d)});
		registerShowNumberSymbolKeyBoard(discountAcrylic, true, 640, 680, 1280 , 360);

		edtZipCode = rootView.findViewById(R.id.edtZipCode);
		edtMobile = rootView.findViewById(R.id.edtMobile);
		// Reformats the mobile number as it is typed and derives the PIN field from it.
		edtMobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The listener is detached while it edits the text, because reformatPhone changes
				// the text and would otherwise call this method again.
				edtMobile.removeTextChangedListener(this);
				if (s.length() > 0) {
					reformatPhone(edtMobile, s);
				}
					// With exactly ten digits after dashes are removed, the last four become the
					// PIN: "555-123-4567" gives "5551234567", and substring(6) gives "4567". Any
					// other length clears the PIN field.
					String temp =edtMobile.getText().toString().replaceAll("-","");
					if (temp.length()==10){
						temp= temp.substring(6,temp.length());
						empId.setText(temp);
					}else{
						empId.getText().clear();
					}
				edtMobile.addTextChangedListener(this);
		}});
		// The system soft keyboard is turned off on focus for this field, paired with the number
		// keyboard registered on the next line.
		edtMobile.setShowSoftInputOnFocus(false);
		registerShowNumberSymbolKeyBoard(edtMobile, true, 640, 680, 1280 , 360);
		msrId = rootView.findViewById(R.id.msrId);
		msrId.setShowSoftInputOnFocus(false);
		// Tapping the MSR field asks MainActivity's read900 to fill it; sync blocks a second tap
		// only during that call, since it is released again right after.
		msrId.setOnClickListener(view -> {
			if(sync.get()){
				return;
			}
			sync.set(true);
			if (getActivity() != null
					&& getActivity() instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.read900(msrId,false);
			}
			sync.set(false);
		});
		registerShowNumberSymbolKeyBoard(msrId, true,  640, 680,1280 , 360);
		// Rewrites any non-empty MSR text through FormatUtils.formatMSR2TechOrStaff and moves the
		// cursor to the end; the watcher is detached during setText so the rewrite does not
		// trigger itself.
		msrId.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				msrId.removeTextChangedListener(this);
				if (s.length() > 0) {
					msrId.setText(FormatUtils.formatMSR2TechOrStaff(s.toString()));
					msrId.setSelection(msrId.getText().toString().length());
				}
				msrId.addTextChangedListener(this);
		}});
		empId = rootView.findViewById(R.id.empId);
		empId.setShowSoftInputOnFocus(false);
		registerShowNumberSymbolKeyBoard(empId, true,  640, 680,1280 , 360);
		cbSalonTech = rootView.findViewById(R.id.cbSalonTech);
		cbSalonStaff = rootView.findViewById(R.id.cbSalonStaff);
		cbDisplayStaff = rootView.findViewById(R.id.cbDisplayStaff);

		// The salon-tech, salon-staff and display-staff boxes exclude one another: checking one
		// unchecks the other two. Only the two staff variants show the staff payout button.
		cbSalonTech.setOnCheckedChangeListener((compoundButton, b) -> {
			if(b) {
				cbSalonStaff.setChecked(false);
				cbDisplayStaff.setChecked(false);
				btnStaffPayout.setVisibility(View.INVISIBLE);
			}
		});
		cbRandom = rootView.findViewById(R.id.cbRandom);

		// Checking random fills the required fields with placeholders and staff rates and hides
		// every section not used by a random entry; unchecking rebuilds the whole form through
		// resetForm.
		cbRandom.setOnCheckedChangeListener((compoundButton, b) -> {
			if(b) {
				edtFirstName.setText("RANDOM");
				edtLastName.setText("RANDOM");
				edtMobile.setText("XXX-XXX-XXXX");
				// setCommRatesStaff supplies commission, check, date and tip values, so the
				// new-tech checks in validateForm pass without manual input.
				setCommRatesStaff();
				layoutPrint.setVisibility(View.GONE);
				layoutAddition1.setVisibility(View.GONE);
				layoutAddition2.setVisibility(View.GONE);
				layoutWorkingDay.setVisibility(View.GONE);
				layoutStaffInfo.setVisibility(View.GONE);
				layoutHistory.setVisibility(View.GONE);
				layoutAddTipForNewTech.setVisibility(View.GONE);
				layoutAddCommissionForNewTech.setVisibility(View.GONE);
			} else {
				resetForm();
			}
		});
		cbSalonStaff.setOnCheckedChangeListener((compoundButton, b) -> {
			if(b) {
				cbSalonTech.setChecked(false);
				cbDisplayStaff.setChecked(false);
				// Choosing salon staff also prefills commission fields the same way as a random
				// entry.
				setCommRatesStaff();
				btnStaffPayout.setVisibility(View.VISIBLE);
			}
		});
		cbDisplayStaff.setOnCheckedChangeListener((compoundButton, b) -> {
			if(b) {
				cbSalonStaff.setChecked(false);
				cbSalonTech.setChecked(false);
				btnStaffPayout.setVisibility(View.VISIBLE);
			}
		});

		edtHomePhone = rootView.findViewById(R.id.edtHomePhone);
		edtEmail = rootView.findViewById(R.id.edtEmail);
		edtSocialSecurity = rootView.findViewById(R.id.edtSocialSecurity);
		edtDriverLicense = rootView.findViewById(R.id.edtDriverLicense);
		edtExpDateDriver = rootView.findViewById(R.id.edtExpDateDriver);
		edtDLState = rootView.findViewById(R.id.edtDLState);
		edtLicenseNo = rootView.findViewById(R.id.edtLicenseNo);
		edtExpDate = rootView.findViewById(R.id.edtExpDate);
		edtLicenseType = rootView.findViewById(R.id.edtLicenseType);
		edtBirthday = rootView.findViewById(R.id.edtBirthday);

		edtRemarks = rootView.findViewById(R.id.edtRemarks);

		layoutPrint = rootView.findViewById(R.id.layoutPrint);
		layoutAddition1 = rootView.findViewById(R.id.layoutAddition1);
		layoutAddition2 = rootView.findViewById(R.id.layoutAddition2);
		layoutWorkingDay = rootView.findViewById(R.id.layoutWorkingDay);
		layoutStaffInfo = rootView.findViewById(R.id.layoutStaffInfo);
		layoutHistory = rootView.findViewById(R.id.layoutHistory);
		layoutAddTipForNewTech = rootView.findViewById(R.id.layoutAddTipForNewTech);
		layoutAddCommissionForNewTech = rootView.findViewById(R.id.layoutAddCommissionForNewTech);

		cbMonday = rootView.findViewById(R.id.cbMonday);
		cbTuesday = rootView.findViewById(R.id.cbTuesday);
		cbWednesday = rootView.findViewById(R.id.cbWednesday);
		cbThursday = rootView.findViewById(R.id.cbThursday);
		cbFriday = rootView.findViewById(R.id.cbFriday);
		cbSaturday = rootView.findViewById(R.id.cbSaturday);
		cbSunday = rootView.findViewById(R.id.cbSunday);

		// Commission-style fields are limited to 0 to 100 and, through DecimalDigitsInputFilter(5,
		// 2), to a fixed number of digits.
		commRates.setShowSoftInputOnFocus(false);
		registerShowNumberSymbolKeyBoard(commRates, false, 640, 680, 1280 , 360);
		commRates.setFilters(new InputFilter[]{new InputFilterMinMax(0d, 100d), new DecimalDigitsInputFilter(5, 2)});

		deductCkRate.setShowSoftInputOnFocus(false);
		registerShowNumberSymbolKeyBoard(deductCkRate, false, 640, 680, 1280 , 360);
		deductCkRate.setFilters(new InputFilter[]{new InputFilterMinMax(0d, 100d), new DecimalDigitsInputFilter(5, 2)});

		ckRates.setShowSoftInputOnFocus(false);
		registerShowNumberSymbolKeyBoard(ckRates, false, 640, 680, 1280 , 360);
		ckRates.setFilters(new InputFilter[]{new InputFilterMinMax(0d, 100d), new DecimalDigitsInputFilter(5, 2)});

		// Keeps diffRates at 100 minus the check rate: typing 60 shows 40. Empty or unparsable
		// text shows 100.
		ckRates.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				ckRates.removeTextChangedListener(this);
				if (s.length() > 0
						&& NumberUtil.checkTextParseDouble(s.toString())) {
					double value = NumberUtil.parseDouble(s.toString());
					diffRates.setText(FormatUtils.df2max.format(100 - value));
				} else {
					diffRates.setText("100");
				}
				ckRates.addTextChangedListener(this);
			}
		});

		// Opens the cycle-aware date picker for the start date; DatePickerFragmentCommission
		// releases sync in onDismiss.
		applyDate.setOnClickListener(view -> {
			if(sync.get()){
				return;
			}
			sync.set(true);
			DatePickerFragmentCommission df = new DatePickerFragmentCommission();
			df.setContext(getContext());
			df.setFragmentTech(FragmentTech.this);
			df.setInput(applyDate);
			df.show(getFragmentManager(), "");
		});


		tarRates.setShowSoftInputOnFocus(false);
		registerShowNumberSymbolKeyBoard(tarRates, false, 640, 680, 1280 , 360);
		tarRates.setFilters(new InputFilter[]{new InputFilterMinMax(0d, 100d), new DecimalDigitsInputFilter(5, 2)});

		tarCheck.setShowSoftInputOnFocus(false);
		registerShowNumberSymbolKeyBoard(tarCheck, false, 640, 680, 1280 , 360);
		tarCheck.setFilters(new InputFilter[]{new InputFilterMinMax(0d, 100d), new DecimalDigitsInputFilter(5, 2)});

		// Keeps tarDiff at 100 minus the tip check ratio, e.g. 75 gives 25; empty or unparsable
		// text gives 100.
		tarCheck.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				tarCheck.removeTextChangedListener(this);
				if (s.length() > 0
						&& NumberUtil.checkTextParseDouble(s.toString())) {
					double value = NumberUtil.parseDouble(s.toString());
					tarDiff.setText(FormatUtils.df2max.format(100 - value));
				} else {
					tarDiff.setText("100");
				}
				tarCheck.addTextChangedListener(this);
			}
		});

		// Text fields use the app keyboard from registerShowKeyBoard instead of the system
		// keyboard, which is turned off on focus.
		edtFirstName.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtFirstName, 640, 720, 1280 , 360);
		edtMiddleName.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtMiddleName, 640, 720, 1280 , 360);
		edtLastName.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtLastName, 640, 720, 1280 , 360);
		edtNickName.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtNickName, 640, 720, 1280 , 360);
		edtAddress.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtAddress, 640, 720, 1280 , 360);
		edtCity.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtCity, 640, 720, 1280 , 360);
		edtState.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtState, 640, 720, 1280 , 360);
		edtZipCode.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtZipCode, 640, 720, 1280 , 360);
		edtHomePhone.setShowSoftInputOnFocus(false);
		registerShowNumberSymbolKeyBoard(edtHomePhone, true, 640, 680, 1280 , 360);
		edtEmail.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtEmail, 640, 720, 1280 , 360);
		edtSocialSecurity.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtSocialSecurity, 640, 720, 1280 , 360);
		edtDriverLicense.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtDriverLicense, 640, 720, 1280 , 360);
		edtDLState.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtDLState, 640, 720, 1280 , 360);
		edtLicenseNo.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtLicenseNo, 640, 720, 1280 , 360);
		edtLicenseType.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtLicenseType, 640, 720, 1280 , 360);
		edtRemarks.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtRemarks, 640, 720, 1280 , 360);

		// Driver-license expiry uses the general date picker; it receives this fragment and the
		// target field, and sync stays set until the picker flow clears it.
		edtExpDateDriver.setOnClickListener(view -> {
			if(sync.get()){
				return;
			}
			sync.set(true);
			DialogFactory.DatePickerFragment df = new DialogFactory.DatePickerFragment();
			df.setContext(getContext());
			df.setFragment(FragmentTech.this);
			df.setInput(edtExpDateDriver);
			df.show(getFragmentManager(), "");
		});


		edtExpDate.setOnClickListener(view -> {
			if(sync.get()){
				return;
			}
			sync.set(true);
			DialogFactory.DatePickerFragment df = new DialogFactory.DatePickerFragment();
			df.setContext(getContext());
			df.setFragment(FragmentTech.this);
			df.setInput(edtExpDate);
			df.show(getFragmentManager(), "");
		});

		// Birthday uses its own picker; saved() later appends a year to whatever this field holds.
		edtBirthday.setOnClickListener(view -> showBirthdayDatePickerDialog(edtBirthday));
		spinnerSort = rootView.findViewById(R.id.spinnerSort);
		// Spinner entries come from arrSortValue; the comparators read the selected entry's text
		// each time they compare.
		CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(), arrSortValue);
		adapter.setBold(true);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSort.setAdapter(adapter);

		Button btnMainScreen = rootView.findViewById(R.id.btnMainScreen);
		setButtonEffect(btnMainScreen, R.color.color_green);
		// After confirmation this resets the card reader state in MainActivity, when that is the
		// host, and leaves the screen.
		btnMainScreen.setOnClickListener(view -> {
			if(!sync.get()) {
				sync.set(true);
				Dialog dialog = new Dialog(getContext());
				showConfirmDialog(dialog, getContext().getString(R.string.confirm), getContext().getString(R.string.msg_back_main_screen), v -> {
                    sync.set(false);
                    dialog.dismiss();
                    if (getActivity() != null
                            && getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.resetMSR();
                    }
                    backMainScreen();
                }, v -> {
                    sync.set(false);
                    dialog.dismiss();
                });
            }
		});

		Button btnAddTech = rootView.findViewById(R.id.btnAddTech);
		setButtonEffect(btnAddTech, R.color.color_green);
		// Switches the form to add mode: no edited tech, no reset button, empty form, and the
		// new-tech tip and commission sections visible.
		btnAddTech.setOnClickListener(view->{
            setDisplayResetButton(false);
            KEEP_EDITING_ITEM = null;
            resetForm();
            layoutAddTipForNewTech.setVisibility(View.VISIBLE);
            layoutAddCommissionForNewTech.setVisibility(View.VISIBLE);
        });


		Button btnSortTech = rootView.findViewById(R.id.btnSort);
		setButtonEffect(btnSortTech, R.color.color_blue);
		// Sorts the full list, deactivated entries included, without the showDeactivatedTech
		// filter that reRenderTable applies, then scrolls to the top.
		btnSortTech.setOnClickListener(view -> {
            techAdapter.setTechList(sortOrdersListTechs(mDatabase.getTechModel().getAllExcludedRandomTech()));
            techAdapter.notifyDataSetChanged();
            handlerScrollView.post(() -> lvTechList.smoothScrollToPosition(0));
        });

		final Button btnShowHideDeactivatedTech = rootView.findViewById(R.id.btnShowHideDeactivated);
		setButtonEffect(btnShowHideDeactivatedTech, R.color.color_blue);
		// The button label always names the action the next tap will perform.
		btnShowHideDeactivatedTech.setOnClickListener(v -> {
            showDeactivatedTech = !showDeactivatedTech;
            reRenderTable();
            if (showDeactivatedTech) {
                btnShowHideDeactivatedTech.setText("HIDE \n DEACTIVATED TECH");
            } else {
                btnShowHideDeactivatedTech.setText("SHOW \n DEACTIVATED TECH");
            }
        });

		btnReset = rootView.findViewById(R.id.btnReset);
		setButtonEffect(btnReset, R.color.color_sky_bold);
		btnReset.setOnClickListener(resetTech);

		btnSubmit = rootView.findViewById(R.id.btnSubmit);
		setButtonEffect(btnSubmit, R.color.color_blue);
		// Submitting needs the network; then validateForm must pass before the confirm dialog,
		// whose yes button calls saved().
		btnSubmit.setOnClickListener(v -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            } else {
                if (validateForm()) {
                    confirmSubmitForm();
                }
            }
        });

		Button btnCancel = rootView.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(cancelTech);

        btnSendLink = rootView.findViewById(R.id.btnSendLink);
        setButtonEffect(btnSendLink, R.color.color_blue);
        // Only acts when an existing tech with an id is being edited.
        btnSendLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTechPlatform();
            }
        });
        btnColor = rootView.findViewById(R.id.btnColor);
        txtColor = rootView.findViewById(R.id.txtColor);

        btnChooseColor = rootView.findViewById(R.id.btnChooseColor);
        // The color dialog calls back into callBackChooseColor; it opens on the edited tech's
        // color, or BLUE for a new tech or one without a color.
        btnChooseColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ChooseTechColorDialog dialog = new ChooseTechColorDialog();
                dialog.fragmentTech = FragmentTech.this;
				if(KEEP_EDITING_ITEM == null || KEEP_EDITING_ITEM.getTechColor() == null) {
					dialog.oldColor = Tech.TechColor.BLUE;
				} else {
					dialog.oldColor = KEEP_EDITING_ITEM.getTechColor();
				}
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm == null) {
                    return;
                }
                FragmentTransaction ft = fm.beginTransaction();
                dialog.show(ft, "");
            }
        });

		Button btnComRates = rootView.findViewById(R.id.btnComHistory);
		setButtonEffect(btnComRates, R.color.color_blue);
		// History buttons share one pattern: sync guard, network check, then a background load for
		// the edited tech's id. Without an edited tech id, sync is released and nothing opens.
		btnComRates.setOnClickListener(view -> {
            if(sync.get()){
                return;
            }
            sync.set(true);
            if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                if(KEEP_EDITING_ITEM != null && KEEP_EDITING_ITEM.getId() != null) {
                    showProcessing();
                    new LoadCommRatesHistory(FragmentTech.this).execute(KEEP_EDITING_ITEM.getId());
                } else {
					sync.set(false);
				}
            } else {
                showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            }
        });

		Button btnTipHistory = rootView.findViewById(R.id.btnTipHistory);
		setButtonEffect(btnTipHistory, R.color.color_blue);
		// Loads tip history for the edited tech and opens TechTip from LoadTipHistory.
		btnTipHistory.setOnClickListener(view -> {
            if(sync.get()){
                return;
            }
            sync.set(true);
            if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                if(KEEP_EDITING_ITEM != null && KEEP_EDITING_ITEM.getId() != null) {
                    showProcessing();
                    new LoadTipHistory(FragmentTech.this).execute(KEEP_EDITING_ITEM.getId());
                } else {
					sync.set(false);
				}
            } else {
                showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            }
        });

		Button btnOffDay = rootView.findViewById(R.id.btnOffDay);
		setButtonEffect(btnOffDay, R.color.color_teal);
		// Off times need no preload: the dialog gets the edited tech as JSON in its arguments.
		btnOffDay.setOnClickListener(view -> {
			if(sync.get()){
				return;
			}
			sync.set(true);
			if (ConfigUtil.NETWORK_STATUS_ONLINE) {
				if(KEEP_EDITING_ITEM != null && KEEP_EDITING_ITEM.getId() != null) {

					TechOffTimes techOffTimes = new TechOffTimes();
					techOffTimes.setFragmentTech(FragmentTech.this);
					// The fragment's own argument Bundle is reused when present, so the "tech" key
					// is written into it as well.
					Bundle b = getArguments();
					if (b == null) {
						b = new Bundle();
					}
					b.putString("tech", new Gson().toJson(KEEP_EDITING_ITEM));
					techOffTimes.setArguments(b);
					FragmentManager fm = getActivity().getSupportFragmentManager();
					if (fm == null) {
						hideProcessing();
						sync.set(false);
						return;
					}
					FragmentTransaction ft = fm.beginTransaction();
					techOffTimes.show(ft, techOffTimes.getClass().getSimpleName());
				} else {
					sync.set(false);
				}
			} else {
				showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
			}
		});
		Button btnVacation = rootView.findViewById(R.id.btnVacation);
		setButtonEffect(btnVacation, R.color.color_blue);
		// Loads vacation history and opens TechVacation from LoadVacationHistory.
		btnVacation.setOnClickListener(view -> {
			if(sync.get()){
				return;
			}
			sync.set(true);
			if (ConfigUtil.NETWORK_STATUS_ONLINE) {
				if(KEEP_EDITING_ITEM != null && KEEP_EDITING_ITEM.getId() != null) {
					showProcessing();
					new LoadVacationHistory(FragmentTech.this).execute(KEEP_EDITING_ITEM.getId());
				} else {
					sync.set(false);
				}
			} else {
				showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
			}
		});

		Button btnCommCoverage = rootView.findViewById(R.id.btnCommCoverageHistory);
		setButtonEffect(btnCommCoverage, R.color.color_blue);
		// Loads commission coverage history and opens TechCommCoverage.
		btnCommCoverage.setOnClickListener(view -> {
			if(sync.get()){
				return;
			}
			sync.set(true);
			if (ConfigUtil.NETWORK_STATUS_ONLINE) {
				if(KEEP_EDITING_ITEM != null && KEEP_EDITING_ITEM.getId() != null) {
					showProcessing();
					new LoadCoverageHistory(FragmentTech.this).execute(KEEP_EDITING_ITEM.getId());
				} else {
					sync.set(false);
				}
			} else {
				showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
			}
		});
		Button btnHrc = rootView.findViewById(R.id.btnHRCHistory);
		setButtonEffect(btnHrc, R.color.color_blue);
		// Loads HRC history and opens TechHRC.
		btnHrc.setOnClickListener(view -> {
            if(sync.get()){
                return;
            }
            sync.set(true);
            if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                if(KEEP_EDITING_ITEM != null && KEEP_EDITING_ITEM.getId() != null) {
                    showProcessing();
                    new LoadHRCHistory(FragmentTech.this).execute(KEEP_EDITING_ITEM.getId());
                } else {
					sync.set(false);
				}
            } else {
                showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            }
        });
		btnOtherDeduction = rootView.findViewById(R.id.btnOtherDeduction);
		setButtonEffect(btnOtherDeduction, R.color.color_blue);
		// Loads other deductions for this tech and station; the button itself is only visible
		// under the tech-settings condition checked in renderTechInfo.
		btnOtherDeduction.setOnClickListener(view -> {
			if(sync.get()){
				return;
			}
			sync.set(true);
			if (ConfigUtil.NETWORK_STATUS_ONLINE) {
				if(KEEP_EDITING_ITEM != null && KEEP_EDITING_ITEM.getId() != null) {
					showProcessing();
					new LoadOtherDeduction(FragmentTech.this).execute(KEEP_EDITING_ITEM.getId());
				} else {
					sync.set(false);
				}
			} else {
				showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
			}
		});

		btnStaffPayout = rootView.findViewById(R.id.btnStaffPayout);
		setButtonEffect(btnStaffPayout, R.color.color_blue);
		// Loads staff pay-rate history; this task gets the whole tech, not just its id, because it
		// passes the tech on to the dialog.
		btnStaffPayout.setOnClickListener(view -> {
			if(sync.get()){
				return;
			}
			sync.set(true);
			if (ConfigUtil.NETWORK_STATUS_ONLINE) {
				if(KEEP_EDITING_ITEM != null && KEEP_EDITING_ITEM.getId() != null) {
					showProcessing();
					new LoadStaffPayRateTask(FragmentTech.this).execute(KEEP_EDITING_ITEM);
				} else {
					sync.set(false);
				}
			} else {
				showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
			}
		});


		lvTechList = rootView.findViewById(R.id.lvTechList);
		// The adapter starts with the unfiltered sorted list; reRenderTable right after applies
		// the activated-only filter.
		techAdapter = new TechManagementAdapter(getContext(), sortOrdersListTechs(mDatabase.getTechModel().getAllExcludedRandomTech()));
		techAdapter.setFragmentTech(this);
		lvTechList.setAdapter(techAdapter);
		reRenderTable();
		Button btnBlankCard = rootView.findViewById(R.id.btnBlankCard);
		setButtonEffect(btnBlankCard, R.color.color_sky_bold);
		// Generates a fresh MSR code in the background and offers it in a card dialog focused on
		// msrId.
		btnBlankCard.setOnClickListener(v -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            } else {
                if(!sync.get()) {
                    sync.set(true);
                    new GenerateTechOrStaffMSRCodeTask(FragmentTech.this).execute();
                }
            }
        });
		// Runs last because resetForm, reached through this click, touches views found above, such
		// as btnStaffPayout and the working-day fields.
		btnAddTech.performClick();
		return rootView;
	}

	/**
	 * Sends the edited tech to the platform only when that tech already has an id.
	 */
	private void sendTechPlatform() {
		if(KEEP_EDITING_ITEM != null && KEEP_EDITING_ITEM.getId() != null) {
			new SendTechPlatform(FragmentTech.this).execute();
		}
	}

	/**
	 * Background MSR code generation. Like the other tasks, it holds the fragment weakly and
	 * checks isSafe() in every step so a detached fragment is not touched.
	 */
	static class GenerateTechOrStaffMSRCodeTask extends AsyncTask<Void, Void, String> {
		private WeakReference<FragmentTech> fragmentTechWeakReference;

		GenerateTechOrStaffMSRCodeTask(FragmentTech fragmentTech) {
			this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
		}

		@Override
		protected void onPreExecute() {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				fragmentTech.showProcessing();
			}
		}

		@Override
		protected String doInBackground(Void... arrayLists) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				String msrCode = "";

				try {
					// The raw code is formatted for display; when generation or formatting throws,
					// the raw code, or "" if generation failed, is returned instead.
					msrCode = MSRUtils.generateTechOrStaffMSRCode();
					return FormatUtils.formatMSR2TechOrStaff(msrCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return msrCode;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null
					&& fragmentTech.isSafe()) {
				// The dialog receives the code under "code" in the fragment's own argument Bundle
				// when one exists, plus msrId as the view to fill.
				CreateGiftHardCardDialog dialog = new CreateGiftHardCardDialog();
				dialog.setChangedPosition(45, 300);
				Bundle b = fragmentTech.getArguments();
				if (b == null) {
					b = new Bundle();
				}
				b.putString("code", s);
				dialog.setArguments(b);
				dialog.setFocusView(fragmentTech.msrId);
				dialog.setParentFragment(fragmentTech);
				FragmentManager fm = fragmentTech.getActivity().getSupportFragmentManager();
				if (fm == null) {
					return;
				}
				FragmentTransaction ft = fm.beginTransaction();
				dialog.show(ft, dialog.getClass().getSimpleName());
				fragmentTech.hideProcessing();
			}
		}
	}

	/**
	 * Calls sendTechplatform for the edited tech's id off the UI thread and releases sync when
	 * done.
	 */
	static class SendTechPlatform extends AsyncTask<Tech, Void, Boolean> {

		private WeakReference<FragmentTech> fragmentTechWeakReference;

		SendTechPlatform(FragmentTech fragmentTech) {
			this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
		}


		@Override
		protected void onPreExecute() {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				fragmentTech.showProcessing();
			}
		}

		@Override
		protected Boolean doInBackground(Tech... arrayLists) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				// The id is read from KEEP_EDITING_ITEM at run time, not from the execute
				// arguments, which are empty.
				fragmentTech.mDatabase.getTechModel().sendTechplatform(fragmentTech.KEEP_EDITING_ITEM.getId());
				return true;
			}
			return null;
		}


		@Override
		protected void onPostExecute(Boolean b) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				fragmentTech.hideProcessing();
				fragmentTech.sync.set(false);
			}
		}
	}
	/**
	 * Receives the color picked in ChooseTechColorDialog: stores it for saved(), shows the label
	 * passed in as cl and paints the swatch.
	 */
	public void callBackChooseColor(Tech.TechColor color, String cl) {
		selectedTechColor = color;
		txtColor.setText(cl);
		switch (selectedTechColor) {
			case PINK:
				btnColor.setBackgroundResource(R.drawable.btn_alt_pink);
				break;
			case GRAY:
				btnColor.setBackgroundResource(R.drawable.btn_alt_gray);
				break;
			case ORANGE:
				btnColor.setBackgroundResource(R.drawable.btn_alt_orange);
				break;
			case TEAL:
				btnColor.setBackgroundResource(R.drawable.btn_alt_teal);
				break;
			case BROWN:
				btnColor.setBackgroundResource(R.drawable.btn_alt_brown);
				break;
			case VIOLET:
				btnColor.setBackgroundResource(R.drawable.btn_alt_violet);
				break;
			case YELLOW:
				btnColor.setBackgroundResource(R.drawable.btn_alt_yellow);
				break;
			case PINK2:
				btnColor.setBackgroundResource(R.drawable.btn_item_light_pink);
				break;
			case DARKPINK:
				btnColor.setBackgroundResource(R.drawable.btn_item_dark_pink);
				break;
			case GRAY2:
				btnColor.setBackgroundResource(R.drawable.btn_item_gray_2);
				break;
			case ORANGE2:
				btnColor.setBackgroundResource(R.drawable.btn_item_orange_2);
				break;
			case TEAL2:
				btnColor.setBackgroundResource(R.drawable.btn_item_teal_2);
				break;
			case BROWN2:
				btnColor.setBackgroundResource(R.drawable.btn_item_brown_2);
				break;
			case VIOLET2:
				btnColor.setBackgroundResource(R.drawable.btn_item_light_violet);
				break;
			case DARKVIOLET:
				btnColor.setBackgroundResource(R.drawable.btn_item_dark_violet);
				break;
			case DARKBLUE:
				btnColor.setBackgroundResource(R.drawable.btn_item_dark_blue);
				break;
			case RED:
				btnColor.setBackgroundResource(R.drawable.btn_item_red);
				break;
			case LIGHTGREEN:
				btnColor.setBackgroundResource(R.drawable.btn_item_light_green);
				break;
			case DARKGREEN:
				btnColor.setBackgroundResource(R.drawable.btn_item_dark_green);
				break;
			case YELLOW2:
				btnColor.setBackgroundResource(R.drawable.btn_item_yellow_2);
				break;
			case BLUE2:
				btnColor.setBackgroundResource(R.drawable.btn_item_light_blue);
				break;
			// Any color without its own case, BLUE included, gets the default blue drawable.
			default:
				btnColor.setBackgroundResource(R.drawable.btn_item_blue);
				break;
		}
	}

	/**
	 * Fills commission fields with staff defaults: 100 percent commission and check ratio, today
	 * as start date in MM/dd/yyyy, 0 tip reduction and 100 tip check ratio.
	 */
	private void setCommRatesStaff() {
		commRates.setText("100");
		ckRates.setText("100");
		applyDate.setText(DateUtil.convertDatetoStringByPattern("MM/dd/yyyy", new Date()));
		tarRates.setText("0");
		tarCheck.setText("100");
	}

	/**
	 * Rebuilds the list from the tech model, keeping only ACTIVATED techs unless
	 * showDeactivatedTech is on, sorts it and scrolls to the top. A null model list gives an empty
	 * table.
	 */
	private void reRenderTable() {
		List<Tech> techs = new ArrayList<>();
		if (mDatabase.getTechModel().getAllExcludedRandomTech() != null) {
			if (showDeactivatedTech) {
				techs.addAll(mDatabase.getTechModel().getAllExcludedRandomTech());
			} else {
				for (Tech e : mDatabase.getTechModel().getAllExcludedRandomTech()) {
					if (e.getUserStatus().name().equals(UserStatus.ACTIVATED.name())) {
						techs.add(e);
					}
				}
			}
		}
		List<Tech> list = sortOrdersListTechs(techs);
		techAdapter.setTechList(list);
		techAdapter.notifyDataSetChanged();
		// The scroll is posted so it runs after the ListView has processed the data change.
		handlerScrollView.post(() -> lvTechList.smoothScrollToPosition(0));
	}

	
	/**
	 * Binds listTurnValue to a new adapter; null or empty becomes a fresh empty list. The adapter
	 * receives the same list object that saved() stores with setServiceTypes.
	 */
	public void renderListTurn() {

		if (listTurnValue == null || listTurnValue.isEmpty()) {
			listTurnValue = new ArrayList<>();
		}
		ServiceTypeAssignAdapter adapter = new ServiceTypeAssignAdapter(getContext(), listTurnValue, true);
		listViewTurns.setAdapter(adapter);
	}

	/**
	 * Shows an hour and quarter-hour picker for a time field. The field's tag holds the raw
	 * 24-hour "H:mm" value and its text holds TimeUtil's display form; both are written on OK.
	 */
	private void showTimeDialog(final EditText editText,int hourMin,int hourMax) {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.time_picker_dialog, null);
		// Minutes are limited to quarter hours; picker index 0 to 3 maps to these strings.
		String[] minus = new String[]{"00","15","30","45"};

		NumberPicker numberPickerMinute = view.findViewById(R.id.picker_minute);
		numberPickerMinute.setMinValue(0);
		numberPickerMinute.setMaxValue(minus.length - 1);
		numberPickerMinute.setDisplayedValues(minus);

		NumberPicker numberPickerHour = view.findViewById(R.id.picker_hour);
		numberPickerHour.setMinValue(hourMin);
		numberPickerHour.setMaxValue(hourMax);
		numberPickerHour.setDisplayedValues(TimeUtil.getDisplayTimes(hourMin,hourMax));
		numberPickerHour.setMinimumWidth(100);
		// Preselects the picker from the tag. " AM" and " PM" are stripped first, and any minute
		// other than 00, 15 or 30 selects 45.
		if (editText.getTag()!=null && !TextUtils.isEmpty(editText.getTag().toString())) {
			try {
				String temp = editText.getTag().toString().replace(" AM", "").replace(" PM", "");
				String[] split = temp.split(":");
				int hour = NumberUtil.parseInt(split[0]);
				numberPickerHour.setValue(hour);
				String minute = split[1];

				if (minute.equals(minus[0])) {
					numberPickerMinute.setValue(0);
				} else if (minute.equals(minus[1])) {
					numberPickerMinute.setValue(1);
				} else if (minute.equals(minus[2])) {
					numberPickerMinute.setValue(2);
				} else {
					numberPickerMinute.setValue(3);
				}
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_TRADITIONAL);

		TextView titleView = new TextView(getContext());
		titleView.setText("Select Time");
		titleView.setPadding(20, 20, 20, 20);
		titleView.setTextColor(Color.WHITE);
		titleView.setCompoundDrawablePadding(30);

		titleView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert,0,0,0);
		titleView.setTextSize(20);
		builder.setCustomTitle(titleView);

		builder.setView(view);

		builder.setPositiveButton("OK", (dialog, which) -> {

            // Example: hour 13 and minute index 2 give "13:30"; index 0 gives minute 0, padded to
            // "13:00".
            int minute = NumberUtil.parseInt(minus[numberPickerMinute.getValue()]);
            int hour = numberPickerHour.getValue();
            String time = hour + ":" + (minute < 10 ? "0" : "") + minute;
            editText.setText(TimeUtil.getDisplayTime(time));
            editText.setTag(time);
        });

		builder.setNegativeButton("CANCEL ", (dialog, which) -> {

		});

		// Create dialog
		AlertDialog dialog = builder.create();

		// Tapping outside does not close the dialog; only OK or CANCEL do.
		dialog.setCanceledOnTouchOutside(false);

		// Show dialog
		dialog.show();

		// The size is set after show() because the window's layout is only applied once the dialog
		// exists.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Puts the form into its new-tech state: settings-driven visibility, working hours copied from
	 * the store's open hours, empty fields and the default checkbox choices. It also reloads
	 * listTurnValue, dropping ids merged in by renderTechInfo.
	 */
	private void resetForm() {
		checkBoxGEL.setChecked(false);
		checkBoxMani.setChecked(false);
		checkBoxAcrylic.setChecked(false);
		checkBoxDip.setChecked(false);
		listTurnValue = gson.fromJson(mDatabase.getGeneralSettingModel().getAppointmentSetting().getServiceTypeData(),new TypeToken<List<ServiceType>>(){}.getType());

		renderListTurn();

		// The random option is offered only when the multi-random setting is on, and is clickable
		// again after renderTechInfo locked it.
		cbRandom.setClickable(true);
		((View)cbRandom.getParent().getParent()).setVisibility(LocalDatabase.getInstance().getGeneralSettingModel().getAppointmentSetting().getEnableMultiRandom()?View.VISIBLE:View.GONE);
		edtTurnApptByPercent.getText().clear();
		((View)edtTurnApptByPercent.getParent()).setVisibility(LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getApplyTurnForApptByPercentAll()?View.GONE:View.VISIBLE);
		edtDisplayOrder.getText().clear();
		layoutPrint.setVisibility(View.VISIBLE);
		layoutAddition1.setVisibility(View.VISIBLE);
		layoutAddition2.setVisibility(View.VISIBLE);
		layoutHistory.setVisibility(View.VISIBLE);
		layoutWorkingDay.setVisibility(View.VISIBLE);
		layoutStaffInfo.setVisibility(View.VISIBLE);

		// Unchecking random while it is checked runs the random listener, which calls resetForm
		// once more.
		cbRandom.setChecked(false);

		// Entries 0 to 6 fill Monday through Sunday, so the open-hours list needs at least seven
		// entries.
		List<OpenHours> listWorkingTimes = LocalDatabase.getInstance().getGeneralSettingModel().getAppointmentSetting().getOpenHoursList();

		String time;
		// Minutes below 10 get a leading zero: from hour 9 and minute 5 give "9:05". The same
		// string is used for the tag.
		time = listWorkingTimes.get(0).getFromHour() + ":" + (listWorkingTimes.get(0).getFromMinute() < 10 ? "0" : "") + listWorkingTimes.get(0).getFromMinute();
		openTimeMon.setText(TimeUtil.getDisplayTime(time));

		time = listWorkingTimes.get(0).getToHour() + ":" + (listWorkingTimes.get(0).getToMinute() < 10 ? "0" : "") + listWorkingTimes.get(0).getToMinute();
		closeTimeMon.setText(TimeUtil.getDisplayTime(time));

		cbMonday.setChecked(listWorkingTimes.get(0).isEnable());

		openTimeMon.setTag(listWorkingTimes.get(0).getFromHour() + ":" + (listWorkingTimes.get(0).getFromMinute() < 10 ? "0" : "") + listWorkingTimes.get(0).getFromMinute());
		closeTimeMon.setTag(listWorkingTimes.get(0).getToHour() + ":" + (listWorkingTimes.get(0).getToMinute() < 10 ? "0" : "") + listWorkingTimes.get(0).getToMinute());

		time = listWorkingTimes.get(1).getFromHour() + ":" + (listWorkingTimes.get(1).getFromMinute() < 10 ? "0" : "") + listWorkingTimes.get(1).getFromMinute();
		openTimeTue.setText(TimeUtil.getDisplayTime(time));

		time = listWorkingTimes.get(1).getToHour() + ":" + (listWorkingTimes.get(1).getToMinute() < 10 ? "0" : "") + listWorkingTimes.get(1).getToMinute();
		closeTimeTue.setText(TimeUtil.getDisplayTime(time));

		cbTuesday.setChecked(listWorkingTimes.get(1).isEnable());

		openTimeTue.setTag(listWorkingTimes.get(1).getFromHour() + ":" + (listWorkingTimes.get(1).getFromMinute() < 10 ? "0" : "") + listWorkingTimes.get(1).getFromMinute());
		closeTimeTue.setTag(listWorkingTimes.get(1).getToHour() + ":" + (listWorkingTimes.get(1).getToMinute() < 10 ? "0" : "") + listWorkingTimes.get(1).getToMinute());

		time = listWorkingTimes.get(2).getFromHour() + ":" + (listWorkingTimes.get(2).getFromMinute() < 10 ? "0" : "") + listWorkingTimes.get(2).getFromMinute();
		openTimeWed.setText(TimeUtil.getDisplayTime(time));

		time = listWorkingTimes.get(2).getToHour() + ":" + (listWorkingTimes.get(2).getToMinute() < 10 ? "0" : "") + listWorkingTimes.get(2).getToMinute();
		closeTimeWed.setText(TimeUtil.getDisplayTime(time));

		cbWednesday.setChecked(listWorkingTimes.get(2).isEnable());

		openTimeWed.setTag(listWorkingTimes.get(2).getFromHour() + ":" + (listWorkingTimes.get(2).getFromMinute() < 10 ? "0" : "") + listWorkingTimes.get(2).getFromMinute());
		closeTimeWed.setTag(listWorkingTimes.get(2).getToHour() + ":" + (listWorkingTimes.get(2).getToMinute() < 10 ? "0" : "") + listWorkingTimes.get(2).getToMinute());

		time = listWorkingTimes.get(3).getFromHour() + ":" + (listWorkingTimes.get(3).getFromMinute() < 10 ? "0" : "") + listWorkingTimes.get(3).getFromMinute();
		openTimeThu.setText(TimeUtil.getDisplayTime(time));

		time = listWorkingTimes.get(3).getToHour() + ":" + (listWorkingTimes.get(3).getToMinute() < 10 ? "0" : "") + listWorkingTimes.get(3).getToMinute();
		closeTimeThu.setText(TimeUtil.getDisplayTime(time));

		cbThursday.setChecked(listWorkingTimes.get(3).isEnable());

		openTimeThu.setTag(listWorkingTimes.get(3).getFromHour() + ":" + (listWorkingTimes.get(3).getFromMinute() < 10 ? "0" : "") + listWorkingTimes.get(3).getFromMinute());
		closeTimeThu.setTag(listWorkingTimes.get(3).getToHour() + ":" + (listWorkingTimes.get(3).getToMinute() < 10 ? "0" : "") + listWorkingTimes.get(3).getToMinute());

		time = listWorkingTimes.get(4).getFromHour() + ":" + (listWorkingTimes.get(4).getFromMinute() < 10 ? "0" : "") + listWorkingTimes.get(4).getFromMinute();
		openTimeFri.setText(TimeUtil.getDisplayTime(time));

		time = listWorkingTimes.get(4).getToHour() + ":" + (listWorkingTimes.get(4).getToMinute() < 10 ? "0" : "") + listWorkingTimes.get(4).getToMinute();
		closeTimeFri.setText(TimeUtil.getDisplayTime(time));

		cbFriday.setChecked(listWorkingTimes.get(4).isEnable());
		openTimeFri.setTag(listWorkingTimes.get(4).getFromHour() + ":" + (listWorkingTimes.get(4).getFromMinute() < 10 ? "0" : "") + listWorkingTimes.get(4).getFromMinute());
		closeTimeFri.setTag(listWorkingTimes.get(4).getToHour() + ":" + (listWorkingTimes.get(4).getToMinute() < 10 ? "0" : "") + listWorkingTimes.get(4).getToMinute());

		time = listWorkingTimes.get(5).getFromHour() + ":" + (listWorkingTimes.get(5).getFromMinute() < 10 ? "0" : "") + listWorkingTimes.get(5).getFromMinute();
		openTimeSat.setText(TimeUtil.getDisplayTime(time));

		time = listWorkingTimes.get(5).getToHour() + ":" + (listWorkingTimes.get(5).getToMinute() < 10 ? "0" : "") + listWorkingTimes.get(5).getToMinute();
		closeTimeSat.setText(TimeUtil.getDisplayTime(time));

		cbSaturday.setChecked(listWorkingTimes.get(5).isEnable());
		openTimeSat.setTag(listWorkingTimes.get(5).getFromHour() + ":" + (listWorkingTimes.get(5).getFromMinute() < 10 ? "0" : "") + listWorkingTimes.get(5).getFromMinute());
		closeTimeSat.setTag(listWorkingTimes.get(5).getToHour() + ":" + (listWorkingTimes.get(5).getToMinute() < 10 ? "0" : "") + listWorkingTimes.get(5).getToMinute());

		time = listWorkingTimes.get(6).getFromHour() + ":" + (listWorkingTimes.get(6).getFromMinute() < 10 ? "0" : "") + listWorkingTimes.get(6).getFromMinute();
		openTimeSun.setText(TimeUtil.getDisplayTime(time));

		time = listWorkingTimes.get(6).getToHour() + ":" + (listWorkingTimes.get(6).getToMinute() < 10 ? "0" : "") + listWorkingTimes.get(6).getToMinute();
		closeTimeSun.setText(TimeUtil.getDisplayTime(time));

		cbSunday.setChecked(listWorkingTimes.get(6).isEnable());
		openTimeSun.setTag(listWorkingTimes.get(6).getFromHour() + ":" + (listWorkingTimes.get(6).getFromMinute() < 10 ? "0" : "") + listWorkingTimes.get(6).getFromMinute());
		closeTimeSun.setTag(listWorkingTimes.get(6).getToHour() + ":" + (listWorkingTimes.get(6).getToMinute() < 10 ? "0" : "") + listWorkingTimes.get(6).getToMinute());

		edtFirstName.getText().clear();
		edtMiddleName.getText().clear();
		edtLastName.getText().clear();
		edtNickName.getText().clear();
		edtAddress.getText().clear();
		edtCity.getText().clear();
		edtState.getText().clear();
		edtZipCode.getText().clear();
		edtMobile.getText().clear();
		edtHomePhone.getText().clear();
		edtEmail.getText().clear();
		edtSocialSecurity.getText().clear();
		edtDriverLicense.getText().clear();
		edtExpDateDriver.getText().clear();
		edtDLState.getText().clear();
		edtLicenseNo.getText().clear();
		edtExpDate.getText().clear();
		edtLicenseType.getText().clear();
		edtBirthday.getText().clear();
		edtRemarks.getText().clear();
		msrId.getText().clear();
		empId.getText().clear();

		// Ends with history hidden, since a new tech has no history to open.
		layoutHistory.setVisibility(View.GONE);
		commRates.getText().clear();
		ckRates.getText().clear();
		deductCkRate.getText().clear();

		diffRates.getText().clear();
		applyDate.setText("");
		// Tip fields get defaults, 0 reduction and 100 check ratio, so the watcher shows a
		// difference of 0.
		tarRates.setText("0");
		tarCheck.setText("100");


		payAtCounter.setChecked(false);

		printDetailDayend.setChecked(false);
		printSummaryDayend.setChecked(false);

		printCycleEndSummary.setChecked(true);
		smsDayendSummary.setChecked(false);
		smsCycleEndSummary.setChecked(false);
		cbDisplayCustomerMobile.setChecked(false);

		// Checking salon tech also unchecks both staff boxes through its listener.
		cbSalonTech.setChecked(true);
		btnStaffPayout.setVisibility(View.INVISIBLE);
		// Posted so the scroll happens after the layout reflects the cleared fields.
		scrollViewLayout.post(() -> scrollViewLayout.scrollTo(0, 0));

		edtFirstName.requestFocus();

		// Unchecking acrylic already disables the discount field through the listener, but that
		// listener only runs on a change, so the disabled state is set here directly as well.
		enablAcrylic.setChecked(false);
		discountAcrylic.getText().clear();
		discountAcrylic.setEnabled(false);
		discountAcrylic.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_8));

	}

	/**
	 * Clears the entry fields for the tech still being edited. KEEP_EDITING_ITEM, working hours,
	 * adapt types, turn list and history visibility are left as they are, so a later submit still
	 * updates that same tech.
	 */
	private void resetFormForEditMode() {
		cbRandom.setChecked(false);
		edtFirstName.getText().clear();
		edtMiddleName.getText().clear();
		edtLastName.getText().clear();
		edtNickName.getText().clear();
		edtAddress.getText().clear();
		edtCity.getText().clear();
		edtState.getText().clear();
		edtZipCode.getText().clear();
		edtMobile.getText().clear();
		edtHomePhone.getText().clear();
		edtEmail.getText().clear();
		edtSocialSecurity.getText().clear();
		edtDriverLicense.getText().clear();
		edtExpDateDriver.getText().clear();
		edtDLState.getText().clear();
		edtLicenseNo.getText().clear();
		edtExpDate.getText().clear();
		edtLicenseType.getText().clear();
		edtBirthday.getText().clear();
		edtRemarks.getText().clear();
		msrId.getText().clear();
		empId.getText().clear();

		commRates.getText().clear();
		ckRates.getText().clear();
		deductCkRate.getText().clear();

		applyDate.setText("");
		// Unlike resetForm, the tip fields are emptied rather than given defaults, so the watcher
		// shows 100 as the difference.
		tarRates.getText().clear();
		tarCheck.getText().clear();


		payAtCounter.setChecked(false);

		printDetailDayend.setChecked(false);
		printSummaryDayend.setChecked(false);

		printCycleEndSummary.setChecked(true);
		smsDayendSummary.setChecked(false);
		smsCycleEndSummary.setChecked(false);
		cbDisplayCustomerMobile.setChecked(false);

		cbSalonTech.setChecked(true);
		scrollViewLayout.post(() -> scrollViewLayout.scrollTo(0, 0));

		edtFirstName.requestFocus();

		enablAcrylic.setChecked(false);
		discountAcrylic.getText().clear();
		discountAcrylic.setEnabled(false);
		discountAcrylic.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_8));


	}

	/**
	 * The confirmation says ADD new or UPDATE depending on whether a tech is being edited, and
	 * saved() runs only on yes.
	 */
	private void confirmSubmitForm() {
		String message = String.format("Are you sure to %s Technician '%s'?", KEEP_EDITING_ITEM == null ? "ADD new" : "UPDATE", edtNickName.getText().toString());
		new AlertDialog.Builder(getContext())
				.setTitle(getContext().getString(R.string.confirm))
				.setMessage(message)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, (dialog, which) -> saved())
				.setNegativeButton(android.R.string.no, null)
				.show();
	}

	/**
	 * Copies the form into a Tech and starts CreateTechTask, which creates it when it has no id
	 * and updates it otherwise. sync is left set here; CreateTechTask releases it when it
	 * finishes.
	 */
	private void saved() {
		if(!sync.get()) {
			sync.set(true);
			// Commission, check ratio, start date and tip fields are copied only for a new tech;
			// an existing tech keeps its stored values, which change through the history dialogs.
			if (KEEP_EDITING_ITEM == null) {
				KEEP_EDITING_ITEM = new Tech();
				KEEP_EDITING_ITEM.setUserStatus(UserStatus.ACTIVATED);
				KEEP_EDITING_ITEM.setCommissionRate(NumberUtil.parseDouble(commRates.getText().toString()));
				KEEP_EDITING_ITEM.setCkCaRatio(NumberUtil.parseDouble(ckRates.getText().toString()));
				// An empty deduction ratio is stored as 0.0.
				KEEP_EDITING_ITEM.setDeductionCkCaRatio(TextUtils.isEmpty(deductCkRate.getText())?0.0:NumberUtil.parseDouble(deductCkRate.getText().toString()));

				String date = applyDate.getText().toString();
				// A start date that does not parse as MM/dd/yyyy leaves the effective date unset.
				try {
					KEEP_EDITING_ITEM.setEffectiveDate(DateUtil.formatStringToDate(date, "MM/dd/yyyy"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				KEEP_EDITING_ITEM.setTipReduction(NumberUtil.parseDouble(tarRates.getText().toString()));
				KEEP_EDITING_ITEM.setPayAtCounter(payAtCounter.isChecked());

				KEEP_EDITING_ITEM.setTipCheckPayoutRatio(NumberUtil.parseDouble(tarCheck.getText().toString()));
			} else {
				// An existing tech is cloned through a Gson round trip, so the object shown in the
				// list keeps its old values while the edited copy is saved.
				Gson gson = new Gson();
				KEEP_EDITING_ITEM = gson.fromJson(gson.toJson(KEEP_EDITING_ITEM), Tech.class);
			}
			KEEP_EDITING_ITEM.setFirstName(edtFirstName.getText().toString());
			KEEP_EDITING_ITEM.setMiddleName(edtMiddleName.getText().toString());
			KEEP_EDITING_ITEM.setLastName(edtLastName.getText().toString());
			// The nick name is trimmed and run through WordUtils.capitalize before it is stored.
			KEEP_EDITING_ITEM.setNickName(WordUtils.capitalize(edtNickName.getText().toString().trim()));

			KEEP_EDITING_ITEM.setPersonalAddress(edtAddress.getText().toString());
			KEEP_EDITING_ITEM.setCity(edtCity.getText().toString());
			KEEP_EDITING_ITEM.setState(edtState.getText().toString());
			KEEP_EDITING_ITEM.setZipCode(edtZipCode.getText().toString());
			// The mobile number is stored without dashes.
			KEEP_EDITING_ITEM.setMobilePhone(edtMobile.getText().toString().replaceAll("-",""));
			KEEP_EDITING_ITEM.setHomePhone(edtHomePhone.getText().toString());
			KEEP_EDITING_ITEM.setEmail(edtEmail.getText().toString());
			KEEP_EDITING_ITEM.setSocialSecurity(edtSocialSecurity.getText().toString());
			KEEP_EDITING_ITEM.setDriverLicenseNo(edtDriverLicense.getText().toString());
			KEEP_EDITING_ITEM.setDriverLicenseExpDate(edtExpDateDriver.getText().toString());
			KEEP_EDITING_ITEM.setDriverLicenseState(edtDLState.getText().toString());
			KEEP_EDITING_ITEM.setLicenseNo(edtLicenseNo.getText().toString());
			KEEP_EDITING_ITEM.setLicenseExp(edtExpDate.getText().toString());
			KEEP_EDITING_ITEM.setLicenseType(edtLicenseType.getText().toString());
			// The birthday field holds month and day; a fixed "/1996" suffix is appended, and
			// renderTechInfo cuts everything after the last "/" when it loads the value back.
			if(!TextUtils.isEmpty(edtBirthday.getText())) {
				String birthday = edtBirthday.getText().toString() + "/1996";
				KEEP_EDITING_ITEM.setBirthday(birthday);
			} else {
				KEEP_EDITING_ITEM.setBirthday("");
			}
			KEEP_EDITING_ITEM.setRemarks(edtRemarks.getText().toString());
			KEEP_EDITING_ITEM.setPosId(mDatabase.getStation().getPosId());
			KEEP_EDITING_ITEM.setDisplayCustomerMobile(cbDisplayCustomerMobile.isChecked());
			KEEP_EDITING_ITEM.setSmsDayendSummary(smsDayendSummary.isChecked());
			KEEP_EDITING_ITEM.setSmsCycleEndSummary(smsCycleEndSummary.isChecked());
			KEEP_EDITING_ITEM.setPrintCycleEndSummary(printCycleEndSummary.isChecked());
			KEEP_EDITING_ITEM.setPrintSummary(printSummaryDayend.isChecked());
			KEEP_EDITING_ITEM.setPrintDetail(printDetailDayend.isChecked());
			// With no color picked in this session, the tech is stored as BLUE.
			if (selectedTechColor != null) {
				KEEP_EDITING_ITEM.setTechColor(selectedTechColor);
			} else {
				KEEP_EDITING_ITEM.setTechColor(Tech.TechColor.BLUE);
			}

			// Adapt types are rebuilt from the four checkboxes, so an unchecked box removes a
			// stored type.
			KEEP_EDITING_ITEM.getAdaptTypes().clear();
			if(checkBoxAcrylic.isChecked()){
				KEEP_EDITING_ITEM.getAdaptTypes().add(Service.ServiceType.acrylic);
			}
			if(checkBoxDip.isChecked()){
				KEEP_EDITING_ITEM.getAdaptTypes().add(Service.ServiceType.dip);
			}
			if(checkBoxGEL.isChecked()){
				KEEP_EDITING_ITEM.getAdaptTypes().add(Service.ServiceType.gel);
			}
			if(checkBoxMani.isChecked()){
				KEEP_EDITING_ITEM.getAdaptTypes().add(Service.ServiceType.mani_pedi);
			}
			// Stores the same list object the turn adapter displays.
			KEEP_EDITING_ITEM.setServiceTypes(listTurnValue);
			// The MSR id is stored without dashes. The PIN is stored with "10" in front, so PIN
			// 4567 becomes "104567".
			KEEP_EDITING_ITEM.setMsrId(msrId.getText().toString().replaceAll("-",""));
			KEEP_EDITING_ITEM.setEmpId("10"+empId.getText().toString().replaceAll("-",""));
			// Both staff variants set the salon-staff flag; only display staff sets the display
			// flag.
			KEEP_EDITING_ITEM.setSalonStaff(cbSalonStaff.isChecked()||cbDisplayStaff.isChecked());
			KEEP_EDITING_ITEM.setDisplayStaff(cbDisplayStaff.isChecked());

			// Precedence is RANDOM, then STAFF, then BOTH (display staff), and TECH otherwise.
			if (cbRandom.isChecked()) {
				KEEP_EDITING_ITEM.setTechType(Tech.TechType.RANDOM);
			} else if (cbSalonStaff.isChecked()) {
				KEEP_EDITING_ITEM.setTechType(Tech.TechType.STAFF);
			} else if (cbDisplayStaff.isChecked()) {
				KEEP_EDITING_ITEM.setTechType(Tech.TechType.BOTH);
			} else {
				KEEP_EDITING_ITEM.setTechType(Tech.TechType.TECH);
			}

			KEEP_EDITING_ITEM.setEnableAcrylic(enablAcrylic.isChecked());
			KEEP_EDITING_ITEM.setDiscountAcrylic(NumberUtil.parseDouble(discountAcrylic.getText().toString()));

			KEEP_EDITING_ITEM.setTurnApptByPercent(NumberUtil.parseDouble(edtTurnApptByPercent.getText().toString()));
			// An empty display order stores 0.
			if (edtDisplayOrder.getText() != null && edtDisplayOrder.getText().toString().trim().length() > 0) {
				KEEP_EDITING_ITEM.setDisplayOrder(Integer.parseInt(edtDisplayOrder.getText().toString()));
			} else {
				KEEP_EDITING_ITEM.setDisplayOrder(0);
			}

			// A tech without working times starts from the store's open-hours list before the form
			// values are applied.
			if (KEEP_EDITING_ITEM.getWorkingTimes() == null) {
				List<OpenHours> workingTimes = LocalDatabase.getInstance().getGeneralSettingModel().getAppointmentSetting().getOpenHoursList();
				KEEP_EDITING_ITEM.setWorkingTimes(workingTimes);
			}

			// Each tag is the "H:mm" value written by showTimeDialog, resetForm or renderTechInfo;
			// a missing tag or one without ":" leaves that stored time as it was.
			String[] times = openTimeMon.getTag() == null ? new String[]{} : openTimeMon.getTag().toString().split(":");
			if(times.length > 1){
				KEEP_EDITING_ITEM.getWorkingTimes().get(0).setFromHour(NumberUtil.parseInt(times[0]));
				KEEP_EDITING_ITEM.getWorkingTimes().get(0).setFromMinute(NumberUtil.parseInt(times[1]));
			}

			times = closeTimeMon.getTag() == null ? new String[]{} : closeTimeMon.getTag().toString().split(":");
			if(times.length > 1){
				KEEP_EDITING_ITEM.getWorkingTimes().get(0).setToHour(NumberUtil.parseInt(times[0]));
				KEEP_EDITING_ITEM.getWorkingTimes().get(0).setToMinute(NumberUtil.parseInt(times[1]));
			}

			// Entries 0 to 6 are Monday to Sunday, matching resetForm and renderTechInfo.
			KEEP_EDITING_ITEM.getWorkingTimes().get(0).setEnable(cbMonday.isChecked());

			times = openTimeTue.getTag() == null ? new String[]{} : openTimeTue.getTag().toString().split(":");
			if(times.length > 1){
				KEEP_EDITING_ITEM.getWorkingTimes().get(1).setFromHour(NumberUtil.parseInt(times[0]));
				KEEP_EDITING_ITEM.getWorkingTimes().get(1).setFromMinute(NumberUtil.parseInt(times[1]));
			}

			times = closeTimeTue.getTag() == null ? new String[]{} : closeTimeTue.getTag().toString().split(":");
			if(times.length > 1){
				KEEP_EDITING_ITEM.getWorkingTimes().get(1).setToHour(NumberUtil.parseInt(times[0]));
				KEEP_EDITING_ITEM.getWorkingTimes().get(1).setToMinute(NumberUtil.parseInt(times[1]));
			}

			KEEP_EDITING_ITEM.getWorkingTimes().get(1).setEnable(cbTuesday.isChecked());

			times = openTimeWed.getTag() == null ? new String[]{} : openTimeWed.getTag().toString().split(":");
			if(times.length > 1){
				KEEP_EDITING_ITEM.getWorkingTimes().get(2).setFromHour(NumberUtil.parseInt(times[0]));
				KEEP_EDITING_ITEM.getWorkingTimes().get(2).setFromMinute(NumberUtil.parseInt(times[1]));
			}

			times = closeTimeWed.getTag() == null ? new String[]{} : closeTimeWed.getTag().toString().split(":");
			if(times.length > 1){
				KEEP_EDITING_ITEM.getWorkingTimes().get(2).setToHour(NumberUtil.parseInt(times[0]));
				KEEP_EDITING_ITEM.getWorkingTimes().get(2).setToMinute(NumberUtil.parseInt(times[1]));
			}

			KEEP_EDITING_ITEM.getWorkingTimes().get(2).setEnable(cbWednesday.isChecked());

			times = openTimeThu.getTag() == null ? new String[]{} : openTimeThu.getTag().toString().split(":");
			if(times.length > 1){
				KEEP_EDITING_ITEM.getWorkingTimes().get(3).setFromHour(NumberUtil.parseInt(times[0]));
				KEEP_EDITING_ITEM.getWorkingTimes().get(3).setFromMinute(NumberUtil.parseInt(times[1]));
			}

			times = closeTimeThu.getTag() == null ? new String[]{} : closeTimeThu.getTag().toString().split(":");
			if(times.length > 1){
				KEEP_EDITING_ITEM.getWorkingTimes().get(3).setToHour(NumberUtil.parseInt(times[0]));
				KEEP_EDITING_ITEM.getWorkingTimes().get(3).setToMinute(NumberUtil.parseInt(times[1]));
			}

			KEEP_EDITING_ITEM.getWorkingTimes().get(3).setEnable(cbThursday.isChecked());

			times = openTimeFri.getTag() == null ? new String[]{} : openTimeFri.getTag().toString().split(":");
			if(times.length > 1){
				KEEP_EDITING_ITEM.getWorkingTimes().get(4).setFromHour(NumberUtil.parseInt(times[0]));
				KEEP_EDITING_ITEM.getWorkingTimes().get(4).setFromMinute(NumberUtil.parseInt(times[1]));
			}

			times = closeTimeFri.getTag() == null ? new String[]{} : closeTimeFri.getTag().toString().split(":");
			if(times.length > 1){
				KEEP_EDITING_ITEM.getWorkingTimes().get(4).setToHour(NumberUtil.parseInt(times[0]));
				KEEP_EDITING_ITEM.getWorkingTimes().get(4).setToMinute(NumberUtil.parseInt(times[1]));
			}

			KEEP_EDITING_ITEM.getWorkingTimes().get(4).setEnable(cbFriday.isChecked());

			times = openTimeSat.getTag() == null ? new String[]{} : openTimeSat.getTag().toString().split(":");
			if(times.length > 1){
				KEEP_EDITING_ITEM.getWorkingTimes().get(5).setFromHour(NumberUtil.parseInt(times[0]));
				KEEP_EDITING_ITEM.getWorkingTimes().get(5).setFromMinute(NumberUtil.parseInt(times[1]));
			}

			times = closeTimeSat.getTag() == null ? new String[]{} : closeTimeSat.getTag().toString().split(":");
			if(times.length > 1){
				KEEP_EDITING_ITEM.getWorkingTimes().get(5).setToHour(NumberUtil.parseInt(times[0]));
				KEEP_EDITING_ITEM.getWorkingTimes().get(5).setToMinute(NumberUtil.parseInt(times[1]));
			}

			KEEP_EDITING_ITEM.getWorkingTimes().get(5).setEnable(cbSaturday.isChecked());

			times = openTimeSun.getTag() == null ? new String[]{} : openTimeSun.getTag().toString().split(":");
			if(times.length > 1){
				KEEP_EDITING_ITEM.getWorkingTimes().get(6).setFromHour(NumberUtil.parseInt(times[0]));
				KEEP_EDITING_ITEM.getWorkingTimes().get(6).setFromMinute(NumberUtil.parseInt(times[1]));
			}

			times = closeTimeSun.getTag() == null ? new String[]{} : closeTimeSun.getTag().toString().split(":");
			if(times.length > 1){
				KEEP_EDITING_ITEM.getWorkingTimes().get(6).setToHour(NumberUtil.parseInt(times[0]));
				KEEP_EDITING_ITEM.getWorkingTimes().get(6).setToMinute(NumberUtil.parseInt(times[1]));
			}

			KEEP_EDITING_ITEM.getWorkingTimes().get(6).setEnable(cbSunday.isChecked());
			new CreateTechTask(FragmentTech.this).execute(KEEP_EDITING_ITEM);
		}
	}

	/**
	 * Checks fields in a fixed order and stops at the first failure, showing a message and
	 * focusing the field. Duplicate checks compare against every tech in getAllExcludedRandomTech
	 * and skip the edited tech by id.
	 */
	private boolean validateForm() {

		if (TextUtils.isEmpty(edtFirstName.getText())) {
			showDialog(getContext().getString(R.string.warning), "First Name is required!");
			edtFirstName.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(edtLastName.getText())) {
			showDialog(getContext().getString(R.string.warning), "Last Name is required!");
			edtLastName.requestFocus();
			return false;
		}

		if (TextUtils.isEmpty(edtNickName.getText())) {
			showDialog(getContext().getString(R.string.warning), "Nick Name is required!");
			edtNickName.requestFocus();
			return false;
		}
		// An inner space is rejected after trimming, so "Ann " passes but "Ann Lee" does not.
		if (edtNickName.getText().toString().trim().contains(" ")) {
			showMessage("Nick Name CANNOT contain the space!");
			edtNickName.requestFocus();
			return false;
		}
		List<Tech> listTeches = mDatabase.getTechModel().getAllExcludedRandomTech();

		// Nick names compare case-insensitively: "ANN" clashes with "ann" unless both belong to
		// the tech being edited.
		for (Tech e : listTeches) {
			if (e.getNickName()
					.equalsIgnoreCase(edtNickName.getText().toString().trim())) {
				if(KEEP_EDITING_ITEM == null || !Objects.equals(e.getId(),KEEP_EDITING_ITEM.getId())) {
					showDialog(getContext().getString(R.string.warning), "Nick name exists. Please input a different nick name!");
					edtNickName.requestFocus();
					return false;
				}
			}
		}

		if (TextUtils.isEmpty(edtMobile.getText())) {
			showDialog(getContext().getString(R.string.warning), "Mobile is required!");
			edtMobile.requestFocus();
			return false;
		}

		// The all-X placeholder used by random entries is exempt from the duplicate mobile check.
		if(!edtMobile.getText().toString().replaceAll("-","").equalsIgnoreCase("XXXXXXXXXX")) {
			for (Tech e : listTeches) {
				if (!TextUtils.isEmpty(e.getMobilePhone())
						&& e.getMobilePhone()
						.equalsIgnoreCase(edtMobile.getText().toString().replaceAll("-", ""))) {
					if(KEEP_EDITING_ITEM == null || !Objects.equals(e.getId(),KEEP_EDITING_ITEM.getId())) {
						showDialog(getContext().getString(R.string.warning), "Mobile Phone exists.\nPlease input a different mobile phone.");
						edtMobile.requestFocus();
						return false;
					}
				}
			}
		}
		// The formatted number "555-123-4567" is 12 characters, so this asks for ten digits plus
		// the two dashes.
		if(edtMobile.getText().toString().length()<12){
			showDialog(getContext().getString(R.string.warning), "The mobile phone MUST has 10 digits.");
			edtMobile.requestFocus();
			return false;
		}

		if(!TextUtils.isEmpty(edtEmail.getText())){
			if(!ConfigUtil.validateEmail(edtEmail.getText().toString())){
				showDialog(getString(R.string.warning), "Email is not available.");
				edtEmail.requestFocus();
				return false;
			}
		}
		// The PIN field must hold at least four characters.
		if(empId.getText().length()<4){
			showDialog(getContext().getString(R.string.warning), "Please input the 4 digits PIN.");
			empId.requestFocus();
			return false;
		}

		// Commission and tip inputs are required only for a new tech, since saved() reads them
		// only then.
		if (KEEP_EDITING_ITEM == null) {

			if (TextUtils.isEmpty(commRates.getText())) {
				showDialog("Warning", "Please input comm rates");
				commRates.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(ckRates.getText())) {
				showDialog("Warning", "Please input ck rates");
				ckRates.requestFocus();
				return false;
			}

			// The deduction ratio may not exceed the check ratio: check 60 with deduction 70 is
			// rejected, 60 with 60 passes.
			if (!TextUtils.isEmpty(ckRates.getText()) && !TextUtils.isEmpty(deductCkRate.getText()) && NumberUtil.parseDouble(ckRates.getText().toString())<NumberUtil.parseDouble(deductCkRate.getText().toString())) {
				showDialog("Warning", "Invalid Deduction Ck Rate input.");
				deductCkRate.requestFocus();
				return false;
			}
			if (TextUtils.isEmpty(applyDate.getText())) {
				showDialog("Warning", "Please input start date");
				applyDate.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(tarRates.getText())) {
				showDialog("Warning", "Please input tar rates");
				tarRates.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(tarCheck.getText())) {
				showDialog("Warning", "Please input tar ck rates");
				tarCheck.requestFocus();
				return false;
			}
		}
		// A non-empty MSR id needs at least nine characters once dashes are removed.
		if(!TextUtils.isEmpty(msrId.getText() )&& msrId.getText().toString().replaceAll("-","").length() <9){
			showDialog(getString(R.string.warning), "The MSR ID MUST has 9 digits.");
			msrId.requestFocus();
			return false;
		}
		String msrIdTech=msrId.getText().toString().replaceAll("-","");
		for (Tech e : listTeches) {
			if (!TextUtils.isEmpty(msrIdTech) && !TextUtils.isEmpty(e.getMsrId()) && e.getMsrId().equalsIgnoreCase(msrIdTech)) {
				if(KEEP_EDITING_ITEM == null || !Objects.equals(e.getId(),KEEP_EDITING_ITEM.getId())) {
					showDialog(getContext().getString(R.string.warning), "MSR ID exists.\nPlease input a different MSR ID.");
					msrId.requestFocus();
					return false;
				}
			}
		}
		// With acrylic enabled the discount must be filled in.
		if (enablAcrylic.isChecked()){
			if (TextUtils.isEmpty(discountAcrylic.getText().toString())){
				showDialog(getContext().getString(R.string.warning), "Please input the discount mani/pedi.");
				discountAcrylic.requestFocus();
				return false;
			}
		}

		return true;

	}

	/**
	 * Loads a tech into the form for editing and makes it KEEP_EDITING_ITEM. resetForm runs first,
	 * outside the sync check; the rest runs only when sync is free and releases it at the end.
	 */
	public void renderTechInfo(Tech tech) {
		resetForm();
		if (!sync.get()) {
            sync.set(true);
            scrollViewLayout.post(() -> scrollViewLayout.scrollTo(0, 0));
            cbRandom.setChecked(false);
            cbSalonTech.setChecked(true);
            // Each stored adapt type checks its matching box; boxes start unchecked from
            // resetForm.
            for(Service.ServiceType serviceType : tech.getAdaptTypes()){
                if(serviceType == Service.ServiceType.acrylic) {
                    checkBoxAcrylic.setChecked(true);
                }
                if(serviceType == Service.ServiceType.dip) {
                    checkBoxDip.setChecked(true);
                }

                if(serviceType== Service.ServiceType.gel){
                    checkBoxGEL.setChecked(true);
                }

                if(serviceType== Service.ServiceType.mani_pedi){
                    checkBoxMani.setChecked(true);
                }
            }
            // Copies the tech's ids onto the settings' turn entries by matching names, so the list
            // saved later carries this tech's ids.
            if(listTurnValue!=null) {
            	for (ServiceType type : listTurnValue) {
            		for (ServiceType techType : tech.getServiceTypes()) {
						if (Objects.equals(type.getName(), techType.getName())) {
							type.setId(techType.getId());
						}
					}
				}
			}
            renderListTurn();
            // Role checkboxes follow the stored type; their listeners uncheck the other roles.
            switch (tech.getTechType()) {
                case RANDOM:
                    cbRandom.setChecked(true);
                    break;
                case STAFF:
                    cbSalonStaff.setChecked(true);
                    break;
                case TECH:
                    cbSalonTech.setChecked(true);
                    break;
                case BOTH:
                    cbDisplayStaff.setChecked(true);
                    break;
            }
            // The random box is locked in edit mode, so an existing tech cannot switch to or from
            // random.
            cbRandom.setClickable(false);
			txtTechProfile.setText(tech.getNickName().toUpperCase()+" PROFILE");
            edtFirstName.setText(tech.getFirstName() == null ? "" : tech.getFirstName());
            edtMiddleName.setText(tech.getMiddleName() == null ? "" : tech.getMiddleName());
            edtLastName.setText(tech.getLastName() == null ? "" : tech.getLastName());

            edtNickName.setText(tech.getNickName() == null ? "" : tech.getNickName());

            edtAddress.setText(tech.getPersonalAddress() == null ? "" : tech.getPersonalAddress());
            edtCity.setText(tech.getCity() == null ? "" : tech.getCity());
            edtState.setText(tech.getState() == null ? "" : tech.getState());
            edtZipCode.setText(tech.getZipCode() == null ? "" : tech.getZipCode());

            edtMobile.setText(tech.getMobilePhone() == null ? "" : formatPhone(tech.getMobilePhone()));
            edtHomePhone.setText(tech.getHomePhone() == null ? "" : tech.getHomePhone());
            edtEmail.setText(tech.getEmail() == null ? "" : tech.getEmail());
            edtSocialSecurity.setText(tech.getSocialSecurity() == null ? "" : tech.getSocialSecurity());

            edtDriverLicense.setText(tech.getDriverLicenseNo() == null ? "" : tech.getDriverLicenseNo());
            edtExpDateDriver.setText(tech.getDriverLicenseExpDate() == null ? "" : tech.getDriverLicenseExpDate());
            edtDLState.setText(tech.getDriverLicenseState() == null ? "" : tech.getDriverLicenseState());

            edtLicenseNo.setText(tech.getLicenseNo() == null ? "" : tech.getLicenseNo());
            edtExpDate.setText(tech.getLicenseExp() == null ? "" : tech.getLicenseExp());
            edtLicenseType.setText(tech.getLicenseType() == null ? "" : tech.getLicenseType());
            // The stored value is cut at its last "/": "03/14/1996" is shown as "03/14".
            if(tech.getBirthday() != null && tech.getBirthday().trim().length() > 0) {
                edtBirthday.setText(tech.getBirthday().substring(0, tech.getBirthday().lastIndexOf("/")));
            } else {
                edtBirthday.setText("");
            }
            edtRemarks.setText(tech.getRemarks() == null ? "" : tech.getRemarks());
            msrId.setText(TextUtils.isEmpty(tech.getMsrId()) ? "" : tech.getMsrId());
            // A stored "104567" shows as "4567", matching the "10" prefix saved() adds.
            empId.setText(TextUtils.isEmpty(tech.getEmpId()) ? "" : (tech.getEmpId().length()<4)?tech.getEmpId():tech.getEmpId().substring(tech.getEmpId().length()-4)); // show only last 4 digits

            cbDisplayCustomerMobile.setChecked(tech.getDisplayCustomerMobile());
            printCycleEndSummary.setChecked(tech.isPrintCycleEndSummary());
            smsDayendSummary.setChecked(tech.isSmsDayendSummary());
            smsCycleEndSummary.setChecked(tech.isSmsCycleEndSummary());

            printDetailDayend.setChecked(tech.isPrintDetail());
            printSummaryDayend.setChecked(tech.isPrintSummary());

            // The name is shown first and then replaced by the "Alt N" label when the color has
            // one of the cases below.
            if(tech.getTechColor() != null){
                txtColor.setText(tech.getTechColor().name());
            } else {
                txtColor.setText("Default");
            }
            if(tech.getTechColor() != null) {
                switch (tech.getTechColor()) {
                    case PINK:
                        btnColor.setBackgroundResource(R.drawable.btn_alt_pink);
                        txtColor.setText("Alt 1");
                        break;
                    case GRAY:
                        btnColor.setBackgroundResource(R.drawable.btn_alt_gray);
                        txtColor.setText("Alt 2");
                        break;
                    case ORANGE:
                        btnColor.setBackgroundResource(R.drawable.btn_alt_orange);
                        txtColor.setText("Alt 3");
                        break;
                    case TEAL:
                        btnColor.setBackgroundResource(R.drawable.btn_alt_teal);
                        txtColor.setText("Alt 4");
                        break;
                    case BROWN:
                        btnColor.setBackgroundResource(R.drawable.btn_alt_brown);
                        txtColor.setText("Alt 5");
                        break;
                    case VIOLET:
                        btnColor.setBackgroundResource(R.drawable.btn_alt_violet);
                        txtColor.setText("Alt 6");
                        break;
                    case YELLOW:
                        btnColor.setBackgroundResource(R.drawable.btn_alt_yellow);
                        txtColor.setText("Alt 7");
                        break;
                    case PINK2:
                        btnColor.setBackgroundResource(R.drawable.btn_item_light_pink);
                        txtColor.setText("Alt 8");
                        break;
                    case DARKPINK:
                        btnColor.setBackgroundResource(R.drawable.btn_item_dark_pink);
                        txtColor.setText("Alt 9");
                        break;
                    case GRAY2:
                        btnColor.setBackgroundResource(R.drawable.btn_item_gray_2);
                        txtColor.setText("Alt 10");
                        break;
                    case ORANGE2:
                        btnColor.setBackgroundResource(R.drawable.btn_item_orange_2);
                        txtColor.setText("Alt 11");
                        break;
                    case TEAL2:
                        btnColor.setBackgroundResource(R.drawable.btn_item_teal_2);
                        txtColor.setText("Alt 12");
                        break;
                    case BROWN2:
                        btnColor.setBackgroundResource(R.drawable.btn_item_brown_2);
                        txtColor.setText("Alt 13");
                        break;
                    case VIOLET2:
                        btnColor.setBackgroundResource(R.drawable.btn_item_light_violet);
                        txtColor.setText("Alt 14");
                        break;
                    case DARKVIOLET:
                        btnColor.setBackgroundResource(R.drawable.btn_item_dark_violet);
                        txtColor.setText("Alt 15");
                        break;
                    case DARKBLUE:
                        btnColor.setBackgroundResource(R.drawable.btn_item_dark_blue);
                        txtColor.setText("Alt 16");
                        break;
                    case RED:
                        btnColor.setBackgroundResource(R.drawable.btn_item_red);
                        txtColor.setText("Alt 17");
                        break;
                    case LIGHTGREEN:
                        btnColor.setBackgroundResource(R.drawable.btn_item_light_green);
                        txtColor.setText("Alt 18");
                        break;
                    case DARKGREEN:
                        btnColor.setBackgroundResource(R.drawable.btn_item_dark_green);
                        txtColor.setText("Alt 19");
                        break;
                    case YELLOW2:
                        btnColor.setBackgroundResource(R.drawable.btn_item_yellow_2);
                        txtColor.setText("Alt 20");
                        break;
                    case BLUE2:
                        btnColor.setBackgroundResource(R.drawable.btn_item_light_blue);
                        txtColor.setText("Alt 21");
                        break;
                    default:
                        btnColor.setBackgroundResource(R.drawable.btn_item_blue);
                        txtColor.setText("Default");
                        break;
                }
            }
            // A tech without working times gets the store's open-hours list, which is also set on
            // the tech itself.
            List<OpenHours> workingTimes = tech.getWorkingTimes();
            if (workingTimes == null) {
                workingTimes = LocalDatabase.getInstance().getGeneralSettingModel().getAppointmentSetting().getOpenHoursList();
                tech.setWorkingTimes(workingTimes);
            }

            // Tags hold the raw "H:mm" string that saved() parses back; the text holds the display
            // form.
            String openTime = workingTimes.get(0).getFromHour() + ":" + (workingTimes.get(0).getFromMinute() < 10 ? "0" : "") + workingTimes.get(0).getFromMinute();
            openTimeMon.setText(TimeUtil.getDisplayTime(openTime));
            String closeTime = workingTimes.get(0).getToHour() + ":" + (workingTimes.get(0).getToMinute() < 10 ? "0" : "") + workingTimes.get(0).getToMinute();
            closeTimeMon.setText(TimeUtil.getDisplayTime(closeTime));
            cbMonday.setChecked(workingTimes.get(0).isEnable());
            openTimeMon.setTag(openTime);
            closeTimeMon.setTag(closeTime);

            openTime = workingTimes.get(1).getFromHour() + ":" + (workingTimes.get(1).getFromMinute() < 10 ? "0" : "") + workingTimes.get(1).getFromMinute();
            openTimeTue.setText(TimeUtil.getDisplayTime(openTime));
            closeTime = workingTimes.get(1).getToHour() + ":" + (workingTimes.get(1).getToMinute() < 10 ? "0" : "") + workingTimes.get(1).getToMinute();
            closeTimeTue.setText(TimeUtil.getDisplayTime(closeTime));
            cbTuesday.setChecked(workingTimes.get(1).isEnable());
            openTimeTue.setTag(openTime);
            closeTimeTue.setTag(closeTime);

            openTime = workingTimes.get(2).getFromHour() + ":" + (workingTimes.get(2).getFromMinute() < 10 ? "0" : "") + workingTimes.get(2).getFromMinute();
            openTimeWed.setText(TimeUtil.getDisplayTime(openTime));
            closeTime = workingTimes.get(2).getToHour() + ":" + (workingTimes.get(2).getToMinute() < 10 ? "0" : "") + workingTimes.get(2).getToMinute();
            closeTimeWed.setText(TimeUtil.getDisplayTime(closeTime));
            cbWednesday.setChecked(workingTimes.get(2).isEnable());
            openTimeWed.setTag(openTime);
            closeTimeWed.setTag(closeTime);

            openTime = workingTimes.get(3).getFromHour() + ":" + (workingTimes.get(3).getFromMinute() < 10 ? "0" : "") + workingTimes.get(3).getFromMinute();
            openTimeThu.setText(TimeUtil.getDisplayTime(openTime));
            closeTime = workingTimes.get(3).getToHour() + ":" + (workingTimes.get(3).getToMinute() < 10 ? "0" : "") + workingTimes.get(3).getToMinute();
            closeTimeThu.setText(TimeUtil.getDisplayTime(closeTime));
            cbThursday.setChecked(workingTimes.get(3).isEnable());
            openTimeThu.setTag(openTime);
            closeTimeThu.setTag(closeTime);

            openTime = workingTimes.get(4).getFromHour() + ":" + (workingTimes.get(4).getFromMinute() < 10 ? "0" : "") + workingTimes.get(4).getFromMinute();
            openTimeFri.setText(TimeUtil.getDisplayTime(openTime));
            closeTime = workingTimes.get(4).getToHour() + ":" + (workingTimes.get(4).getToMinute() < 10 ? "0" : "") + workingTimes.get(4).getToMinute();
            closeTimeFri.setText(TimeUtil.getDisplayTime(closeTime));
            cbFriday.setChecked(workingTimes.get(4).isEnable());
            openTimeFri.setTag(openTime);
            closeTimeFri.setTag(closeTime);

            openTime = workingTimes.get(5).getFromHour() + ":" + (workingTimes.get(5).getFromMinute() < 10 ? "0" : "") + workingTimes.get(5).getFromMinute();
            openTimeSat.setText(TimeUtil.getDisplayTime(openTime));
            closeTime = workingTimes.get(5).getToHour() + ":" + (workingTimes.get(5).getToMinute() < 10 ? "0" : "") + workingTimes.get(5).getToMinute();
            closeTimeSat.setText(TimeUtil.getDisplayTime(closeTime));
            cbSaturday.setChecked(workingTimes.get(5).isEnable());
            openTimeSat.setTag(openTime);
            closeTimeSat.setTag(closeTime);

            openTime = workingTimes.get(6).getFromHour() + ":" + (workingTimes.get(6).getFromMinute() < 10 ? "0" : "") + workingTimes.get(6).getFromMinute();
            openTimeSun.setText(TimeUtil.getDisplayTime(openTime));
            closeTime = workingTimes.get(6).getToHour() + ":" + (workingTimes.get(6).getToMinute() < 10 ? "0" : "") + workingTimes.get(6).getToMinute();
            closeTimeSun.setText(TimeUtil.getDisplayTime(closeTime));
            cbSunday.setChecked(workingTimes.get(6).isEnable());
            openTimeSun.setTag(openTime);
            closeTimeSun.setTag(closeTime);


            edtTurnApptByPercent.setText(FormatUtils.df0.format(tech.getTurnApptByPercent()));
            edtDisplayOrder.setText(""+tech.getDisplayOrder());

            // A null enable flag counts as unchecked; the discount field is enabled only for an
            // explicit true.
            enablAcrylic.setChecked((tech.getEnableAcrylic()==null)?false:tech.getEnableAcrylic());
            discountAcrylic.setText((tech.getDiscountAcrylic()!=null)?tech.getDiscountAcrylic().toString():"");
            if (Boolean.TRUE.equals(tech.getEnableAcrylic())){
                discountAcrylic.setEnabled(true);
                discountAcrylic.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.rounded_border_edittext));
            } else {
                discountAcrylic.setEnabled(false);
                discountAcrylic.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_8));
            }

            // Stored after the form is filled, so a later save or history load works on this tech.
            KEEP_EDITING_ITEM = tech;
            setDisplayResetButton(true);
            layoutHistory.setVisibility(View.VISIBLE);
            layoutAddTipForNewTech.setVisibility(View.GONE);
            layoutAddCommissionForNewTech.setVisibility(View.GONE);
            // Random techs have no history section.
            if(tech.getTechType() == Tech.TechType.RANDOM){
                layoutHistory.setVisibility(View.GONE);
            }
            // Other deductions are per tech only when the first tech setting exists and says
            // apply-all is false.
            if(mDatabase.getGeneralSettingModel().getTechSettings() != null && !mDatabase.getGeneralSettingModel().getTechSettings().isEmpty()
                    && mDatabase.getGeneralSettingModel().getTechSettings().get(0).getApplyAllTech() != null
                    && mDatabase.getGeneralSettingModel().getTechSettings().get(0).getApplyAllTech() == Boolean.FALSE){
                btnOtherDeduction.setVisibility(View.VISIBLE);
            }else{
                btnOtherDeduction.setVisibility(View.GONE);
            }
            sync.set(false);
        }
	}

	/**
	 * Loads staff pay-rate history for one tech and opens StaffPayRates with the histories and the
	 * tech as JSON.
	 */
	static class LoadStaffPayRateTask extends AsyncTask<Tech, Void, List<StaffPayRatesHistory>> {
		private Tech selectedTech;
		private WeakReference<FragmentTech> fragmentTechWeakReference;

		LoadStaffPayRateTask(FragmentTech fragmentTechWeakReference) {
			this.fragmentTechWeakReference = new WeakReference<>(fragmentTechWeakReference);
		}

		@Override
		protected List<StaffPayRatesHistory> doInBackground(Tech... params) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				List<StaffPayRatesHistory> list;
				try {
					// Kept in a field because onPostExecute needs the tech after the background
					// step.
					selectedTech = params[0];
					return fragmentTech.mDatabase.getTechModel().getStaffPayRatesHistories(selectedTech.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed load gives an empty list, so the dialog still opens with no rows; null
				// is returned only when the fragment is gone.
				list = new ArrayList<>();
				return list;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<StaffPayRatesHistory> materialHistorys) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				// sync is released here only when nothing is shown; when the dialog opens, sync
				// stays set.
				if (materialHistorys != null) {
					StaffPayRates staffPayRates = new StaffPayRates();
					staffPayRates.setFragmentTech(fragmentTech);
					// Reuses the fragment's own argument Bundle when present, so the keys written
					// here also land in it.
					Bundle b = fragmentTech.getArguments();
					if (b == null) {
						b = new Bundle();
					}
					b.putString("histories", new Gson().toJson(materialHistorys));
					b.putString("selectedTech", new Gson().toJson(selectedTech));
					staffPayRates.setArguments(b);
					FragmentManager fm = fragmentTech.getActivity().getSupportFragmentManager();
					if (fm == null) {
						fragmentTech.hideProcessing();
						fragmentTech.sync.set(false);
						return;
					}
					FragmentTransaction ft = fm.beginTransaction();
					staffPayRates.show(ft, staffPayRates.getClass().getSimpleName());
				} else {
					fragmentTech.sync.set(false);
				}
				fragmentTech.hideProcessing();
			}
		}
	}
	/**
	 * Loads other deductions for a tech at this station and opens TechOtherDeduction with them and
	 * the tech id.
	 */
	static class LoadOtherDeduction extends AsyncTask<Long, Void, List<TechSetting>> {
		private WeakReference<FragmentTech> fragmentTechWeakReference;
		LoadOtherDeduction(FragmentTech fragmentTech) {
			this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
		}

		@Override
		protected List<TechSetting> doInBackground(Long... params) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				List<TechSetting> materialHistorys;
				try {
					Long techId = params[0];
					materialHistorys = fragmentTech.mDatabase.getTechModel().getOtherDeductions(techId, fragmentTech.mDatabase.getStation().getPosId());
				} catch (Exception e) {
					e.printStackTrace();
					// A failed load yields an empty list, so the dialog still opens.
					materialHistorys = new ArrayList<TechSetting>();
				}
				return materialHistorys;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<TechSetting> materialHistorys) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				if (materialHistorys != null) {
					TechOtherDeduction techTip = new TechOtherDeduction();
					techTip.setFragmentTech(fragmentTech);
					Bundle b = fragmentTech.getArguments();
					if (b == null) {
						b = new Bundle();
					}
					b.putString("otherDeductions", new Gson().toJson(materialHistorys));
					// The id is read from KEEP_EDITING_ITEM at display time, not from the task
					// parameter.
					b.putString("techId", fragmentTech.KEEP_EDITING_ITEM.getId().toString());
					techTip.setArguments(b);
					FragmentManager fm = fragmentTech.getActivity().getSupportFragmentManager();
					if (fm == null) {
						fragmentTech.hideProcessing();
						fragmentTech.sync.set(false);
						return;
					}
					FragmentTransaction ft = fm.beginTransaction();
					techTip.show(ft, techTip.getClass().getSimpleName());
				} else {
					fragmentTech.sync.set(false);
				}
				fragmentTech.hideProcessing();
			}
		}
	}
	/**
	 * Loads HRC history for a tech id and opens TechHRC. Unlike the two tasks above, an exception
	 * here is not caught in the background step.
	 */
	static class LoadHRCHistory extends AsyncTask<Long, Void, List<HRCHistory>> {

		private WeakReference<FragmentTech> fragmentTechWeakReference;

		LoadHRCHistory(FragmentTech fragmentTech) {
			this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
		}

		@Override
		protected List<HRCHistory> doInBackground(Long... params) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				Long techId = params[0];
				return fragmentTech.mDatabase.getTechModel().getHRCHistorys(techId);
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<HRCHistory> materialHistorys) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				if (materialHistorys != null) {
					TechHRC hrc = new TechHRC();
					hrc.setFragmentTech(fragmentTech);
					Bundle b = fragmentTech.getArguments();
					if (b == null) {
						b = new Bundle();
					}
					b.putString("histories", new Gson().toJson(materialHistorys));
					b.putString("techId", fragmentTech.KEEP_EDITING_ITEM.getId().toString());
					hrc.setArguments(b);
					FragmentManager fm = fragmentTech.getActivity().getSupportFragmentManager();
					if (fm == null) {
						fragmentTech.hideProcessing();
						fragmentTech.sync.set(false);
						return;
					}
					FragmentTransaction ft = fm.beginTransaction();
					hrc.show(ft, hrc.getClass().getSimpleName());
				} else {
					fragmentTech.sync.set(false);
				}
				fragmentTech.hideProcessing();
			}
		}
	}
	/**
	 * Loads coverage history and opens TechCommCoverage with the histories and the edited tech id.
	 */
	static class LoadCoverageHistory extends AsyncTask<Long, Void, List<CoverageHistory>> {

		private WeakReference<FragmentTech> fragmentTechWeakReference;

		LoadCoverageHistory(FragmentTech fragmentTech) {
			this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
		}

		@Override
		protected List<CoverageHistory> doInBackground(Long... params) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				Long techId = params[0];
				return fragmentTech.mDatabase.getTechModel().getCoverageHistorys(techId);
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<CoverageHistory> materialHistorys) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				if (materialHistorys != null) {
					TechCommCoverage techTip = new TechCommCoverage();
					techTip.setFragmentTech(fragmentTech);
					Bundle b = fragmentTech.getArguments();
					if (b == null) {
						b = new Bundle();
					}
					b.putString("histories", new Gson().toJson(materialHistorys));
					b.putString("techId", fragmentTech.KEEP_EDITING_ITEM.getId().toString());
					techTip.setArguments(b);
					FragmentManager fm = fragmentTech.getActivity().getSupportFragmentManager();
					if (fm == null) {
						fragmentTech.hideProcessing();
						fragmentTech.sync.set(false);
						return;
					}
					FragmentTransaction ft = fm.beginTransaction();
					techTip.show(ft, techTip.getClass().getSimpleName());
				} else {
					fragmentTech.sync.set(false);
				}
				fragmentTech.hideProcessing();
			}
		}
	}
	/**
	 * Loads vacation history and opens TechVacation with the histories and the edited tech id.
	 */
	static class LoadVacationHistory extends AsyncTask<Long, Void, List<VacationHistory>> {

		private WeakReference<FragmentTech> fragmentTechWeakReference;

		LoadVacationHistory(FragmentTech fragmentTech) {
			this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
		}

		@Override
		protected List<VacationHistory> doInBackground(Long... params) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				Long techId = params[0];
				return fragmentTech.mDatabase.getTechModel().getVacationHistorys(techId);
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<VacationHistory> materialHistorys) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				if (materialHistorys != null) {
					TechVacation techVacation = new TechVacation();
					techVacation.setFragmentTech(fragmentTech);
					Bundle b = fragmentTech.getArguments();
					if (b == null) {
						b = new Bundle();
					}
					b.putString("histories", new Gson().toJson(materialHistorys));
					b.putString("techId", fragmentTech.KEEP_EDITING_ITEM.getId().toString());
					techVacation.setArguments(b);
					FragmentManager fm = fragmentTech.getActivity().getSupportFragmentManager();
					if (fm == null) {
						fragmentTech.hideProcessing();
						fragmentTech.sync.set(false);
						return;
					}
					FragmentTransaction ft = fm.beginTransaction();
					techVacation.show(ft, techVacation.getClass().getSimpleName());
				} else {
					fragmentTech.sync.set(false);
				}
				fragmentTech.hideProcessing();
			}
		}
	}
	/**
	 * Loads tip history and opens TechTip with the histories and the edited tech id.
	 */
	static class LoadTipHistory extends AsyncTask<Long, Void, List<TipHistory>> {

		private WeakReference<FragmentTech> fragmentTechWeakReference;

		LoadTipHistory(FragmentTech fragmentTech) {
			this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
		}

		@Override
		protected List<TipHistory> doInBackground(Long... params) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				Long techId = params[0];
				return fragmentTech.mDatabase.getTechModel().getTipHistorys(techId);
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<TipHistory> materialHistorys) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				if (materialHistorys != null) {
					TechTip techTip = new TechTip();
					techTip.setFragmentTech(fragmentTech);
					Bundle b = fragmentTech.getArguments();
					if (b == null) {
						b = new Bundle();
					}
					b.putString("histories", new Gson().toJson(materialHistorys));
					b.putString("techId", fragmentTech.KEEP_EDITING_ITEM.getId().toString());
					techTip.setArguments(b);
					FragmentManager fm = fragmentTech.getActivity().getSupportFragmentManager();
					if (fm == null) {
						fragmentTech.hideProcessing();
						fragmentTech.sync.set(false);
						return;
					}
					FragmentTransaction ft = fm.beginTransaction();
					techTip.show(ft, techTip.getClass().getSimpleName());
				} else {
					fragmentTech.sync.set(false);
				}
				fragmentTech.hideProcessing();
			}
		}
	}

	/**
	 * Loads commission-rate history and opens TechCommRate; a null result comes only from a
	 * detached fragment and just releases sync.
	 */
	static class LoadCommRatesHistory extends AsyncTask<Long, Void, List<CommRateHistory>> {

		private WeakReference<FragmentTech> fragmentTechWeakReference;

		LoadCommRatesHistory(FragmentTech fragmentTech) {
			this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
		}

		@Override
		protected List<CommRateHistory> doInBackground(Long... params) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				Long techId = params[0];
				return fragmentTech.mDatabase.getTechModel().getCommRatesHistorys(techId);
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<CommRateHistory> materialHistorys) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				if (materialHistorys != null) {
					TechCommRate techComm = new TechCommRate();
					techComm.setFragmentTech(fragmentTech);
					Bundle b = fragmentTech.getArguments();
					if (b == null) {
						b = new Bundle();
					}
					b.putString("histories", new Gson().toJson(materialHistorys));
					b.putString("techId", fragmentTech.KEEP_EDITING_ITEM.getId().toString());
					techComm.setArguments(b);
					FragmentManager fm = fragmentTech.getActivity().getSupportFragmentManager();
					if (fm == null) {
						fragmentTech.hideProcessing();
						fragmentTech.sync.set(false);
						return;
					}
					FragmentTransaction ft = fm.beginTransaction();
					techComm.show(ft, techComm.getClass().getSimpleName());
				} else {
					fragmentTech.sync.set(false);
				}
				fragmentTech.hideProcessing();
			}
		}
	}

	/**
	 * Saves a status change made by confirmActivate or confirmDeActivate. On success the form
	 * returns to add mode and the list re-renders; on failure the old status is put back.
	 */
	static class UpdateTechTask extends AsyncTask<Tech, Void, Boolean> {

		private WeakReference<FragmentTech> fragmentTechWeakReference;
		/**
		 * The tech passed to execute, kept for the messages and the rollback in onPostExecute.
		 */
		Tech deletedItem;
		/**
		 * Set by the caller before execute, so a failure can restore it.
		 */
		UserStatus previousStatus;

		UpdateTechTask(FragmentTech fragmentTech) {
			this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
		}

		@Override
		protected void onPreExecute() {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				fragmentTech.showProcessing();
			}
		}

		@Override
		protected Boolean doInBackground(Tech... arrayLists) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				boolean result;
				try {
					deletedItem = arrayLists[0];
					// Any exception from updateTech counts as failure.
					fragmentTech.mDatabase.getTechModel().updateTech(deletedItem);
				} catch (Exception e) {
					result = false;
					return result;
				}
				result = true;
				return result;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				fragmentTech.hideProcessing();
				if (Objects.equals(result, true)) {
					if (deletedItem != null) {
						fragmentTech.showDialog(fragmentTech.getString(R.string.information), "Tech '" + deletedItem.getNickName() + "' has been updated status successfully.");
						// Resets the sort spinner to its first entry, NICK NAME, before
						// re-rendering.
						fragmentTech.spinnerSort.setSelection(0);
						fragmentTech.reRenderTable();
						fragmentTech.techAdapter.notifyDataSetChanged();
						fragmentTech.setDisplayResetButton(false);
						fragmentTech.resetForm();
						fragmentTech.layoutAddTipForNewTech.setVisibility(View.VISIBLE);
						fragmentTech.layoutAddCommissionForNewTech.setVisibility(View.VISIBLE);
						fragmentTech.KEEP_EDITING_ITEM = null;
					}
				}

				// A failure puts the previous status back on the tech and shows a warning.
				if (Objects.equals(result, false) && deletedItem != null) {
					deletedItem.setUserStatus(previousStatus);
					fragmentTech.showDialog(fragmentTech.getString(R.string.warning), "Tech '" + deletedItem.getNickName() + "' status could not be updated.");
				}
				// The list is reloaded and sync released whether the update succeeded or not.
				fragmentTech.reloadListTech();
				fragmentTech.sync.set(false);
			}

		}
	}
	
	/**
	 * Creates a new tech together with its first commission-rate and tip history entries, or
	 * updates an existing one, and reports the outcome as a ResultObject message.
	 */
	static class CreateTechTask extends AsyncTask<Tech, Void, ResultObject> {

		private WeakReference<FragmentTech> fragmentTechWeakReference;
		private boolean isCoverage;
		private int noOfWeeks;
		private String startDate;

		CreateTechTask(FragmentTech fragmentTech) {
			this.fragmentTechWeakReference = new WeakReference<>(fragmentTech);
		}




		@Override
		protected void onPreExecute() {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				fragmentTech.showProcessing();
			}
		}

		@Override
		protected ResultObject doInBackground(Tech... arrayLists) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				ResultObject resultObject = new ResultObject();

				try {
					Tech tech = arrayLists[0];
					// An id means an existing tech: it is updated, and the commission and tip
					// fields are not written to history.
					if (tech.getId() != null) {
						fragmentTech.mDatabase.getTechModel().updateTech(tech);
						resultObject.setMessage("Tech '" + tech.getNickName() + "' has been updated successfully.");
					} else {
						// The first commission entry uses the rates from the form and starts at
						// the chosen effective date.
						CommRateHistory commRateHistory = new CommRateHistory();
						commRateHistory.setCreatedDate(Calendar.getInstance().getTime());
						commRateHistory.setCommissionRate(tech.getCommissionRate());
						commRateHistory.setRatio(tech.getCkCaRatio());
						commRateHistory.setDeductionRatio(tech.getDeductionCkCaRatio());
						commRateHistory.setStartedDate(tech.getEffectiveDate());

						// The first tip entry starts at the current time, not at the effective
						// date.
						TipHistory tipHistory = new TipHistory();
						tipHistory.setStartedDate(Calendar.getInstance().getTime());
						tipHistory.setTipReduction(tech.getTipReduction());
						tipHistory.setPayAtCounter(tech.isPayAtCounter());
						tipHistory.setTipCheckPayoutRatio(tech.getTipCheckPayoutRatio());
						Tech createTech = fragmentTech.mDatabase.getTechModel().createTech(tech);
						// Histories are written only when the create call returns a tech with an
						// id; the success message is set either way.
						if (createTech != null && createTech.getId() != null) {
							commRateHistory.setTechId(createTech.getId());
							tipHistory.setTechId(createTech.getId());

							fragmentTech.mDatabase.getTechModel().addCommRatesHistorys(commRateHistory);
							fragmentTech.mDatabase.getTechModel().addTipHistorys(tipHistory);
						}
						resultObject.setMessage("Tech '" + tech.getNickName() + "' has been created successfully.");
					}
				} catch (Exception e) {
					// Any exception, during create, update or history writes, is reported as
					// "Failed".
					resultObject.setStatus(false);
					resultObject.setMessage("Failed");
					return resultObject;
				}
				resultObject.setStatus(true);
				return resultObject;

			}
			return null;
		}

		@Override
		protected void onPostExecute(ResultObject result) {
			FragmentTech fragmentTech = fragmentTechWeakReference.get();
			if (fragmentTech != null && fragmentTech.isSafe()) {
				fragmentTech.hideProcessing();
				// On success the form returns to add mode and the list is re-sorted by nick name.
				if (result.isStatus()) {
					fragmentTech.setDisplayResetButton(false);
					fragmentTech.KEEP_EDITING_ITEM = null;
					fragmentTech.requiredFieldInForm(result.getMessage());
					fragmentTech.resetForm();
					fragmentTech.layoutAddTipForNewTech.setVisibility(View.VISIBLE);
					fragmentTech.layoutAddCommissionForNewTech.setVisibility(View.VISIBLE);
					fragmentTech.spinnerSort.setSelection(0);
					fragmentTech.reRenderTable();
					fragmentTech.techAdapter.notifyDataSetChanged();
				} else {
					// A failed create leaves no saved tech, so the form goes back to add mode.
					if (fragmentTech.KEEP_EDITING_ITEM != null && fragmentTech.KEEP_EDITING_ITEM.getId() == null) {
						fragmentTech.KEEP_EDITING_ITEM = null;
					}
					fragmentTech.requiredFieldInForm(result.getMessage());
				}
				// sync, set by saved(), is released whatever the outcome.
				fragmentTech.sync.set(false);
			}
		}
	}

	/**
	 * Confirms and then clears the form: a full reset in add mode, or a field clear that keeps the
	 * edited tech in edit mode.
	 */
	private View.OnClickListener cancelTech = view -> {
        if(!sync.get()) {
            sync.set(true);
            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.confirm))
                    .setMessage(getContext().getString(R.string.msg_cancel_category))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        if(KEEP_EDITING_ITEM == null) {
                            resetForm();
                        } else {
                            resetFormForEditMode();
                        }
                        sync.set(false);
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
                    .show();
        }
    };

	/**
	 * Sets all seven working-day checkboxes to the same state.
	 */
	private void updateAllCheckboxs(boolean checked) {
		cbMonday.setChecked(checked);
		cbTuesday.setChecked(checked);
		cbWednesday.setChecked(checked);
		cbThursday.setChecked(checked);
		cbFriday.setChecked(checked);
		cbSaturday.setChecked(checked);
		cbSunday.setChecked(checked);
	}

	/**
	 * Needs the network. On yes, the old status is handed to UpdateTechTask, and the tech is
	 * marked DEACTIVATED before the update runs, so a failed update can restore it.
	 */
	public void confirmDeActivate(final Tech data) {
		if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
			showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
		} else {
			if(!sync.get()) {
				sync.set(true);
				String message = "Are you sure to DEACTIVATE Technician " + data.getNickName() + " ?";
				new AlertDialog.Builder(getContext())
						.setTitle(getContext().getString(R.string.confirm))
						.setMessage(message)
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            UpdateTechTask task = new UpdateTechTask(FragmentTech.this);
                            task.previousStatus = data.getUserStatus();
                            data.setUserStatus(UserStatus.DEACTIVATED);
                            task.execute(data);
                        })
						.setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
						.show();
			}
		}
	}

	/**
	 * Same flow as confirmDeActivate, marking the tech ACTIVATED instead.
	 */
	public void confirmActivate(final Tech data) {
		if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
			showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
		} else {
			if(!sync.get()) {
				sync.set(true);
				String message = "Are you sure to ACTIVATE Technician " + data.getNickName() + " ?";
				new AlertDialog.Builder(getContext())
						.setTitle(getContext().getString(R.string.confirm))
						.setMessage(message)
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            UpdateTechTask task = new UpdateTechTask(FragmentTech.this);
                            task.previousStatus = data.getUserStatus();
                            data.setUserStatus(UserStatus.ACTIVATED);
                            task.execute(data);
                        })
						.setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
						.show();
			}
		}
	}
	/**
	 * Orders the list as random techs first, in input order, then active techs, then all others,
	 * each of the last two groups sorted by the spinner choice. Null or empty input gives an empty
	 * list.
	 */
	private List<Tech> sortOrdersListTechs(List<Tech> techs) {
		List<Tech> resultList = new ArrayList<>();
		if (techs == null || techs.isEmpty()) {
			return resultList;
		}
		List<Tech> randomTech = new ArrayList<>();
		List<Tech> activeTech = new ArrayList<>();
		List<Tech> inactiveTech = new ArrayList<>();

		for (Tech g : techs) {
			if (g.getTechType() == Tech.TechType.RANDOM) {
				randomTech.add(g);
				continue;
			}

			// A null status counts as inactive.
			if (g.getUserStatus() != null
					&& g.getUserStatus() == UserStatus.ACTIVATED) {
				activeTech.add(g);
			} else {
				inactiveTech.add(g);
			}
		}

		// The comparator reads the spinner on every comparison, so the spinner must exist before
		// sorting; a label with no case compares as equal.
		Collections.sort(activeTech, (o1, o2) -> {
            String sort = spinnerSort.getSelectedItem().toString();
            switch (sort) {
                case "NICK NAME":
                    return o1.getNickName().compareToIgnoreCase(o2.getNickName());
                case "FIRST NAME":
                    return o1.getFirstName().compareToIgnoreCase(o2.getFirstName());
                case "LAST NAME":
                    return o1.getLastName().compareToIgnoreCase(o2.getLastName());
                case "STATUS":
                    int value = o1.getUserStatus().name().compareToIgnoreCase(o2.getUserStatus().name());
                    if (value != 0) {
                        return value;
                    }
                    value = o1.getNickName().compareToIgnoreCase(o2.getNickName());
                    if (value != 0) {
                        return value;
                    }
                    value = o1.getFirstName().compareToIgnoreCase(o2.getFirstName());
                    if (value != 0) {
                        return value;
                    }
                    return o1.getLastName().compareToIgnoreCase(o2.getLastName());
            }
            return 0;
        });

		Collections.sort(inactiveTech, (o1, o2) -> {
            String sort = spinnerSort.getSelectedItem().toString();
            switch (sort) {
                case "NICK NAME":
                    return o1.getNickName().compareToIgnoreCase(o2.getNickName());
                case "FIRST NAME":
                    return o1.getFirstName().compareToIgnoreCase(o2.getFirstName());
                case "LAST NAME":
                    return o1.getLastName().compareToIgnoreCase(o2.getLastName());
                case "STATUS":
                    int value = o1.getUserStatus().name().compareToIgnoreCase(o2.getUserStatus().name());
                    if (value != 0) {
                        return value;
                    }
                    value = o1.getNickName().compareToIgnoreCase(o2.getNickName());
                    if (value != 0) {
                        return value;
                    }
                    value = o1.getFirstName().compareToIgnoreCase(o2.getFirstName());
                    if (value != 0) {
                        return value;
                    }
                    return o1.getLastName().compareToIgnoreCase(o2.getLastName());
            }
            return 0;
        });
		resultList.addAll(randomTech);
		resultList.addAll(activeTech);
		resultList.addAll(inactiveTech);
		return resultList;
	}

	/**
	 * Shows the reset button in edit mode and adjusts the submit button margins, given in dp and
	 * converted to pixels; hiding changes only the right margin, so the left margin keeps whatever
	 * value it had.
	 */
	private void setDisplayResetButton(boolean display){
		if(display){
			btnReset.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)btnSubmit.getLayoutParams();
			layoutParams.leftMargin = ConfigUtil.convertDpToPixel(getContext(),50);
			layoutParams.rightMargin = ConfigUtil.convertDpToPixel(getContext(),50);
			btnSubmit.setLayoutParams(layoutParams);
		} else {
			btnReset.setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)btnSubmit.getLayoutParams();
			layoutParams.rightMargin = ConfigUtil.convertDpToPixel(getContext(),100);
			btnSubmit.setLayoutParams(layoutParams);
		}
	}
	/**
	 * Service-type turn entries shown in the turn list; replaced by resetForm and onCreateView
	 * from the settings JSON.
	 */
	private List<ServiceType> listTurnValue = new ArrayList<>();
	/**
	 * Callable from outside; does nothing until onCreateView has created the adapter.
	 */
	public void reloadListTech() {
		if (techAdapter != null) {
			reRenderTable();
		}
	}
	public final Gson gson = new Gson();
	/**
	 * Drops pending scroll posts so none runs after the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (handlerScrollView != null) {
			handlerScrollView.removeCallbacksAndMessages(null);
			handlerScrollView = null;
		}
		super.onDestroy();
	}

	/**
	 * Start-date picker that snaps the picked day to the start of the store's payout cycle. The
	 * caller sets the context, fragment and target field before show().
	 */
	public static class DatePickerFragmentCommission extends DialogFragment
			implements DatePickerDialog.OnDateSetListener {
		private WeakReference<Context> mContextReference;
		private WeakReference<FragmentTech> fragmentTechReference;
		private WeakReference<EditText> inputReference;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Without a context set, no dialog is created.
			if (mContextReference == null || mContextReference.get() == null) {
				return null;
			}
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Dates before the Monday of the current week are blocked; the minimum is one second
			// earlier so that Monday itself stays selectable.
			Date date  = DateUtil.getMonday(year, month, day);

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog datePickerDialog = new DatePickerDialog(mContextReference.get(), this, year, month, day);
			datePickerDialog.setTitle("Select Date");
			datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
			datePickerDialog.getDatePicker().setMinDate(date.getTime()-1000);

			CalendarView calendarView = datePickerDialog.getDatePicker().getCalendarView();
			calendarView.setDateTextAppearance(R.style.TextAppearance_AppCompat_Large);
			calendarView.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Large);
			// Setting the calendar to its max date and then to now leaves it showing today.
			calendarView.setDate(calendarView.getMaxDate(), false, true);
			calendarView.setDate(c.getTimeInMillis(), false, true);
			((ViewGroup)datePickerDialog.getDatePicker().getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			((ViewGroup)datePickerDialog.getDatePicker().getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800,500));
			// The dialog itself is the negative button's listener, so the CANCEL label replaces
			// the default text.
			datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", datePickerDialog);

			return datePickerDialog;
		}

		/**
		 * Releases the fragment's sync on every dismissal, picked or cancelled.
		 */
		@Override
		public void onDismiss(DialogInterface d) {
			if (fragmentTechReference != null
					&& fragmentTechReference.get() != null) {
				fragmentTechReference.get().sync.set(false);
			}
			super.onDismiss(d);
		}

		@Override
		public void onStart() {
			super.onStart();

			// safety check
			Dialog dialog = getDialog();
			if (dialog == null)
				return;
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			dialog.getWindow().setAttributes(params);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			if (fragmentTechReference == null
					|| fragmentTechReference.get() == null
					|| inputReference == null
					|| inputReference.get() == null) {
				return;
			}
			CommissionSetting commissionSetting = fragmentTechReference.get().mDatabase.getGeneralSettingModel().getCommissionSetting();
			if (commissionSetting == null
					|| TextUtils.isEmpty(commissionSetting.getCycle())) {
				return;
			}
			Date fromDate = null;
			if (commissionSetting.getCycle().equals(PayoutCycle.WEEKLY.name())) {
				fromDate = DateUtil.getMonday(year, month, day);
			} else if (commissionSetting.getCycle().equals(PayoutCycle.BI_MONTHLY.name())) {
				final Calendar calendar = Calendar.getInstance();
				calendar.set(year, month, day);
				// Example: in a bi-monthly cycle, picking the 20th gives the 16th and picking the
				// 9th gives the 1st.
				if (day <= 15) {
					fromDate = DateUtil.getFirstDayOfMonth(calendar.getTime());
				} else {
					calendar.set(Calendar.DAY_OF_MONTH, 16);
					fromDate = DateUtil.getStartDate(calendar.getTime());
				}
			} else if(commissionSetting.getCycle().equals(PayoutCycle.MONTHLY.name())){
				final Calendar calendar = Calendar.getInstance();
				calendar.set(year, month, day);
				fromDate = DateUtil.getFirstDayOfMonth(calendar.getTime());
			}
			inputReference.get().setText(fromDate != null ? DateUtil.formatDate(fromDate, "MM/dd/yyyy") : "");
		}

		/**
		 * The references are weak, so a finished picker does not keep the fragment or field alive.
		 */
		void setContext(Context context) {
			this.mContextReference = new WeakReference<>(context);
		}

		void setInput(EditText editText) {
			this.inputReference = new WeakReference<>(editText);
		}

		void setFragmentTech(FragmentTech fragmentTech) {
			this.fragmentTechReference = new WeakReference<>(fragmentTech);
		}
	}
}
