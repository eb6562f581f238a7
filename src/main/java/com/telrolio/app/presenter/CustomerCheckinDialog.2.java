package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.ChoosenServiceAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.Color;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.Drink;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.LocalDatabase;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Check-in form shown as a dialog, in three tabs moved through with Back and Next: personal info
 * (tabIndex 1), service and tech (2) and other info (3). Any handler that sets sync to true makes
 * the other guarded handlers skip until it is released.
 */
public class CustomerCheckinDialog extends AbstractDialogFragment {

	public LocalDatabase mDatabase;
	private LinearLayout layoutPromotion;
	private LinearLayout layoutControl, lnCbYes;
	private CheckBox cbYes, cbNo;
	private LinearLayout layoutShowContent;
	private LinearLayout layoutYesNo, layoutNo;
	private LinearLayout layoutDate, layoutTime, lnContent, lnLeftContent, lnRightContent, lnListView;
	private EditText edtMobile, edtMobileLast4, edtFirstName;
	private EditText edtLastName, edtMiddleName, edtTemp, edtDOB, edtSocialNetwork, edtEmail;
	private EditText edtDate, edtTime, edtRemarks, edtCustomerPrefer;
	private LinearLayout layoutPersonalInfo, layoutOtherInfo, layoutServiceAndTech;
	private TextView btnPersonalInfo, btnSelectServiceAndTech;
	private Button btnNoMobile;
	private Button btnSelectService, btnUnSelectService;
	private Button btnSelectTech, btnUnSelectTech;
	private Button btnSelectServiceCat, btnUnSelectServiceCat;
	private TextView btnOtherInfo;
	private Button btnSubmit, btnCancel, btnBack, btnNext;
	private Button btnMakeAppt, btnAppointment, btnTechRandom, btnCleanDate, btnCleanTime;
	private ArrayAdapter<String> adapterTech, adapterServiceCat;
	private ChoosenServiceAdapter adapterService;
	private ListView lvTechs, lvServices, lvServicesCat;
	private TextView tvEstimateAmount;
	public AtomicBoolean sync = new AtomicBoolean(false);
	private boolean isTimeShowingDialog = false; // set when edtTime is clicked
    AlertDialog cancelDialog;

	private int SERVICE_SELECTED_CURRENT_INDEX = -1;
	private int SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
	private int TECH_SELECTED_CURRENT_INDEX = -1;
	private int DRINK_SELECTED_CURRENT_INDEX = -1;
	private int COLOR_SELECTED_CURRENT_INDEX = -1;
	private String KEEP_TIME_24H_FORMAT = "";
	private boolean isMakeAppt = false; // appointment mode: date & time inputs are shown
	private int tabIndex = 1;
	private List<ServiceCategory> selectedServicesCat = new ArrayList<ServiceCategory>();
	private List<Service> selectedServices;
	private List<Tech> selectedTechs;
	private List<Drink> selectedDrinks;
	private List<Color> selectedColors;
	private boolean isTechRegRequired = false;
	private boolean isServiceRegRequired = false;
	private boolean isServiceCatRegRequired = false;
	private ArrayAdapter<String> adapterDrink;
	private Button btnSelectDrink;
	private Button btnUnSelectDrink;
	private ListView lvDrinks;
	private ArrayAdapter<String> adapterColor;
	private Button btnSelectColor;
	private Button btnUnSelectColor;
	private Button btnColors;
	private ListView lvColors;
	private View viewLeftContent;
	private View viewPromo;
	private int decreaseYear = 0;
	private View viewOtherInfo;
	private View viewServiceAndTech;
	private long timeForCustomerService = 0;
	private TextView tvBookingType;
	private Customer CUST_INFO;
	Boolean isShowFull = false;
	/**
	 * mDatabase must be set before this runs, because almost every step reads its general
	 * settings. All selection lists are rebuilt here, so selections never carry over from an
	 * earlier call.
	 */
	private void initialize(View view){
		
		// Default of 120 seconds, kept in milliseconds.
		timeForCustomerService = 120 * 1000;
		// A register-screen setting is used only when it is present and greater than zero, so a
		// null, zero or negative value keeps the default.
		if(mDatabase.getGeneralSettingModel().getCustDisplaySetting() != null && 
				mDatabase.getGeneralSettingModel().getCustDisplaySetting().getRegisterScreen() != null 
				&& mDatabase.getGeneralSettingModel().getCustDisplaySetting().getRegisterScreen() > 0){
			// The setting is in seconds, and the long literal makes the product a long. For
			// example, 90 becomes 90000 ms.
			timeForCustomerService = mDatabase.getGeneralSettingModel().getCustDisplaySetting().getRegisterScreen() * 1000L;
		}
		
		selectedServicesCat = new ArrayList<ServiceCategory>();
		selectedServices = new ArrayList<Service>();
		selectedTechs = new ArrayList<Tech>();
		selectedDrinks = new ArrayList<Drink>();
		selectedColors = new ArrayList<Color>();
		
		layoutPromotion = (LinearLayout) view.findViewById(R.id.layoutPromotion);
		
		layoutPersonalInfo = (LinearLayout) view.findViewById(R.id.layoutPersonalInfo);
		btnPersonalInfo = (TextView) view.findViewById(R.id.btnPersonalInfo);
		
		edtMobile = (EditText) view.findViewById(R.id.edtMobile);
		edtFirstName = (EditText) view.findViewById(R.id.edtFirstName);
		edtLastName = (EditText) view.findViewById(R.id.edtLastName);
		edtMiddleName = (EditText) view.findViewById(R.id.edtMiddleName);
		edtTemp = (EditText) view.findViewById(R.id.edtTemp);
		edtDOB = (EditText) view.findViewById(R.id.edtDOB);
		edtSocialNetwork = (EditText) view.findViewById(R.id.edtSocialNetwork);
		edtEmail = (EditText) view.findViewById(R.id.edtEmail);
		
		layoutYesNo = (LinearLayout) view.findViewById(R.id.layoutYesNo);
		layoutNo = (LinearLayout) view.findViewById(R.id.layoutNo);
		lnCbYes = (LinearLayout) view.findViewById(R.id.lnCbYes);
		cbYes = (CheckBox) view.findViewById(R.id.cbYes);
		cbNo = (CheckBox) view.findViewById(R.id.cbNo);
		
		edtMobileLast4 = (EditText) view.findViewById(R.id.edtMobileLast4);
		registerShowNumberSymbolKeyBoard(edtMobileLast4, true, 400, 800, 1120, 400);
		edtMobileLast4.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A search starts only when the field holds exactly four characters. It starts
				// again each time the text comes back to four characters, so several searches can
				// be started one after another.
				if(edtMobileLast4.getText().toString().length() == 4){
					hideNumberKeyboard();
					
					new SearchCustomer().setmReference(CustomerCheckinDialog.this)
					.execute(edtMobileLast4.getText().toString());
				}
			}
		});
		
		btnNoMobile = (Button) view.findViewById(R.id.btnNoMobile);
		AbstractFragment.setButtonEffect(btnNoMobile, R.color.color_teal);
		btnNoMobile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The placeholder number marks a customer with no mobile. A new empty Customer is
				// rendered so that fields from an earlier lookup are cleared.
				edtMobile.setText("XXX-XXX-XXXX");
				edtMobile.setEnabled(true);
				
				// clear old data
				CUST_INFO = new Customer();
				renderCustomer(CUST_INFO);
			}
		});
		
		edtDOB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showBirthdayDatePickerDialog(edtDOB);
			}
		});
		
		layoutServiceAndTech = (LinearLayout) view.findViewById(R.id.layoutServiceAndTech);
		btnSelectServiceAndTech = (TextView) view.findViewById(R.id.btnSelectServiceAndTech);
		// Tab label: with only tech enabled it reads "Tech". With tech disabled but service or
		// category enabled it reads "Service". Any other mix keeps the label from the layout.
		if(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech()
				&& !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() 
				&& !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory()){
			// if just enable tech
			btnSelectServiceAndTech.setText("Tech");
		}
		if(!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech()
				&& (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() 
				|| mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory())){
			// if just enable service
			btnSelectServiceAndTech.setText("Service");
		}
		
		btnSelectService = (Button) view.findViewById(R.id.btnSelectService);
		btnUnSelectService = (Button) view.findViewById(R.id.btnUnSelectService);
		btnSelectServiceCat = (Button) view.findViewById(R.id.btnSelectServiceCat);
		btnUnSelectServiceCat = (Button) view.findViewById(R.id.btnUnSelectServiceCat);
		btnSelectTech = (Button) view.findViewById(R.id.btnSelectTech);
		btnUnSelectTech = (Button) view.findViewById(R.id.btnUnSelectTech);
		
		lvServices = (ListView) view.findViewById(R.id.lvServices);
		lvServicesCat = (ListView) view.findViewById(R.id.lvServicesCat);
		lvTechs = (ListView) view.findViewById(R.id.lvTechs);
		tvEstimateAmount = (TextView) view.findViewById(R.id.tvEstimateAmount);
		
		btnSelectService.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skipped while another guarded handler holds sync. The flag is left false
				// afterwards.
				if(!sync.get()){
					clickToBtnService();
					resetDelayTimeAsyncTask();
					LOGGER("choose btnSelectService");
					sync.set(false);
				}
			}
		});
		
		btnUnSelectService.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					sync.set(true);
					// Removes the row recorded by the last list tap. The index goes back to -1 so
					// that a second press does not remove whatever item has moved into that
					// position.
					if(SERVICE_SELECTED_CURRENT_INDEX > -1 && selectedServices.size() > 0){
						selectedServices.remove(SERVICE_SELECTED_CURRENT_INDEX);
						SERVICE_SELECTED_CURRENT_INDEX = -1;
						renderSelectedService();
					}
					resetDelayTimeAsyncTask();
					LOGGER("choose btnUnSelectService");
					sync.set(false);
				}
			}
		});

		
		btnSelectServiceCat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					
					clickToBtnService();
					resetDelayTimeAsyncTask();
					LOGGER("choose btnSelectServiceCat");
					sync.set(false);
				}
			}
		});
		
		btnUnSelectServiceCat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					sync.set(true);
					if(SERVICE_CAT_SELECTED_CURRENT_INDEX > -1 && selectedServicesCat.size() > 0){
						selectedServicesCat.remove(SERVICE_CAT_SELECTED_CURRENT_INDEX);
						SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
						renderSelectedServiceCat();
					}
					resetDelayTimeAsyncTask();
					LOGGER("choose btnUnSelectService");
					sync.set(false);
				}
			}
		});
		
		
		btnSelectTech.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					clickToBtTechlist();
					resetDelayTimeAsyncTask();
					LOGGER("choose btnSelectTech");
					sync.set(false);
				}
			}
		});
		
		btnUnSelectTech.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					sync.set(true);
					// Clears every selected tech, not only the highlighted row.
					if(TECH_SELECTED_CURRENT_INDEX > -1 && selectedTechs.size() > 0){
						selectedTechs.clear();
						TECH_SELECTED_CURRENT_INDEX = -1;
						displaySelectedTech();
					}
					resetDelayTimeAsyncTask();
					LOGGER("choose btnSelectTech");
					sync.set(false);
				}
			}
		});
		
		lvServicesCat.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// A tap only records the position and redraws the highlight. Removal happens
				// through the matching unselect button.
				SERVICE_CAT_SELECTED_CURRENT_INDEX = position;
				adapterServiceCat.notifyDataSetChanged();
				resetDelayTimeAsyncTask();
				LOGGER("choose list view Services cat");
			}
		});
		
		// Services
		lvServices.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				SERVICE_SELECTED_CURRENT_INDEX = position;
				adapterService.notifyDataSetChanged();
				resetDelayTimeAsyncTask();
				LOGGER("choose list view Services");
			}
		});
		
		// lvTechs
		lvTechs.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				TECH_SELECTED_CURRENT_INDEX = position;
				adapterTech.notifyDataSetChanged();
				resetDelayTimeAsyncTask();
				LOGGER("choose list view tech");
			}
		});
		

		
		btnTechRandom = (Button) view.findViewById(R.id.btnTechRandom);
		btnTechRandom.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickToBtTechlist();
				
				// A random tech replaces any earlier choice. The appointment time is cleared
				// whenever this happens. A null tech or a tech without an id leaves the selection
				// unchanged.
				Tech random = mDatabase.getTechModel().getRandomTech(); 
				if(random != null && random.getId() != null){
					selectedTechs.clear();
					selectedTechs.add(random);
					displaySelectedTech();
					
					edtTime.getText().clear();
				}
				resetDelayTimeAsyncTask();
			}
		});

		
		// The two boxes exclude each other when checked, but both may be unchecked.
		cbYes.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if(isChecked)
					cbNo.setChecked(false);
			}
		});
		
		cbNo.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if(isChecked)
					cbYes.setChecked(false);
			}
		});

		// Line 3 - Other info
		layoutOtherInfo = (LinearLayout) view.findViewById(R.id.layoutOtherInfo);
		btnOtherInfo = (TextView) view.findViewById(R.id.btnOtherInfo);
		viewOtherInfo = (View) view.findViewById(R.id.viewOtherInfo);
		viewServiceAndTech = (View) view.findViewById(R.id.viewServiceAndTech);
		viewLeftContent = (View) view.findViewById(R.id.viewLeftContent);
		edtDate = (EditText) view.findViewById(R.id.edtDate);
		edtTime = (EditText) view.findViewById(R.id.edtTime);
		edtRemarks = (EditText) view.findViewById(R.id.edtRemarks);
		edtCustomerPrefer = (EditText) view.findViewById(R.id.edtCustomerPrefer);
		tvBookingType = (TextView) view.findViewById(R.id.tvBookingType);
		
		btnSelectDrink = (Button) view.findViewById(R.id.btnSelectDrink);
		btnSelectColor = (Button) view.findViewById(R.id.btnSelectColor);
		btnUnSelectDrink = (Button) view.findViewById(R.id.btnUnSelectDrink);
		btnUnSelectColor = (Button) view.findViewById(R.id.btnUnSelectColor);
		
		btnCleanDate = (Button) view.findViewById(R.id.btnCleanDate);
		btnCleanTime = (Button) view.findViewById(R.id.btnCleanTime);
		lvDrinks  = (ListView) view.findViewById(R.id.lvDrinks);
		lvColors  = (ListView) view.findViewById(R.id.lvColors);
		
		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnNext = (Button) view.findViewById(R.id.btnNext);
		
		AbstractFragment.setButtonEffect(btnBack, R.color.color_teal);
		AbstractFragment.setButtonEffect(btnNext, R.color.color_teal);
		
		
		

		layoutControl = (LinearLayout) view.findViewById(R.id.layoutControl);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// From tab 3, Back reopens the tech list when tech is the only enabled choice, and
				// the service list otherwise.
				if (tabIndex == 2) {
					clickToBtnPersonalInfo();
					setEnableButton(true, true, true, true, true);
				} else if (tabIndex == 3) {
					clickToBtnSelectServiceAndTech();
					if(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech()
							&& !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() 
							&& !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory()){
						clickToBtTechlist();
					} else {
						clickToBtnService();
					}
				}
			}
		});

		btnNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Required fields are checked in order (first name, then last name). Only the
				// first missing one is reported, and the form stays on tab 1.
				if (tabIndex == 1) {
					// VALIDATE REQUIRED FIELDS
					if(mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null
							&& mDatabase.getGeneralSettingModel().getRegisterSettingDto().getRequireFirstName()
							&& TextUtils.isEmpty(edtFirstName.getText())){
						sync.set(false);
						requiredFieldInForm("Please enter First Name");
						clickToBtnPersonalInfo();
						edtFirstName.requestFocus();
						sync.set(false);
						resetDelayTimeAsyncTask();
					} else if(mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null
							&& mDatabase.getGeneralSettingModel().getRegisterSettingDto().getRequireLastName()
							&& TextUtils.isEmpty(edtLastName.getText())){
						sync.set(false);
						requiredFieldInForm("Please enter Last Name");
						clickToBtnPersonalInfo();
						edtLastName.requestFocus();
						sync.set(false);
						resetDelayTimeAsyncTask();
					} else {
						clickToBtnSelectServiceAndTech();
						if(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech()
								&& !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() 
								&& !mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory()){
							clickToBtTechlist();
						} else {
							clickToBtnService();
						}
					}
				} else if (tabIndex == 2) {
					// VALIDATE REQUIRED FIELDS 

					if(isServiceRegRequired && selectedServices.size() == 0){
						sync.set(false);
						requiredFieldInForm("Please select service");
						clickToBtnSelectServiceAndTech();
						clickToBtnService();
						sync.set(false);
						resetDelayTimeAsyncTask();
					} else if(isServiceCatRegRequired && selectedServicesCat.size() == 0){
						sync.set(false);
						requiredFieldInForm("Please select service category");
						clickToBtnSelectServiceAndTech();
						clickToBtnService();
						sync.set(false);
						resetDelayTimeAsyncTask();
					} else if(isTechRegRequired && selectedTechs.size() == 0){
						sync.set(false);
						requiredFieldInForm("Please select tech");
						clickToBtnSelectServiceAndTech();
						clickToBtTechlist();
						resetDelayTimeAsyncTask();
					} else {
						clickToBtnOtherInfo();
						// Content left over from the service and tech lists is removed before the
						// other-info tab is shown.
						layoutShowContent.removeAllViewsInLayout();
						setEnableButton(true, true, true, true, true);
					}
				}
			}
		});
		

		
		btnMakeAppt = (Button) view.findViewById(R.id.btnMakeAppt);
		AbstractFragment.setButtonEffect(btnMakeAppt, R.color.color_green);
		btnMakeAppt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles appointment mode. INVISIBLE rather than GONE keeps the space of the date
				// and time rows, so the layout does not shift.
				isMakeAppt = !isMakeAppt;
				if (isMakeAppt){
					layoutDate.setVisibility(View.VISIBLE);
					layoutTime.setVisibility(View.VISIBLE);
					btnMakeAppt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_on, 0, 0, 0);
				}
				else{
					layoutDate.setVisibility(View.INVISIBLE);
					layoutTime.setVisibility(View.INVISIBLE);
					btnMakeAppt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_off, 0, 0, 0);
				}
				resetDelayTimeAsyncTask();
			}
		});

		// These are looked up after the listener above is set. That order works only because the
		// listener reads them on click, not when it is registered. Both rows start hidden to match
		// isMakeAppt being false.
		layoutDate = (LinearLayout) view.findViewById(R.id.layoutDate);
		layoutTime = (LinearLayout)  view.findViewById(R.id.layoutTime);

		layoutDate.setVisibility(View.INVISIBLE);
		layoutTime.setVisibility(View.INVISIBLE);
		
		btnCleanDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					sync.set(true);
					edtDate.getText().clear();
					resetDelayTimeAsyncTask();
					sync.set(false);
				}
			}
		});
		
		btnCleanTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					sync.set(true);
					edtTime.getText().clear();
					resetDelayTimeAsyncTask();
					sync.set(false);
				}
			}
		});
		
		edtDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// begin check tech
				if(!selectedTechs.isEmpty()){
					// With a tech already chosen, tapping the date also starts the appointment
					// flow. decreaseYear is reset so this picker is not shifted by a value left
					// over from before.
					btnAppointment.performClick();
				}
				decreaseYear = 0;
				showDatePickerDialog(edtDate, false);
				resetDelayTimeAsyncTask();
				LOGGER("choose date appt");
			}
		});
		
		edtTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A time cannot be picked before a date.
				if(TextUtils.isEmpty(edtDate.getText())){
					requiredFieldInForm("Date is required.");
					edtDate.requestFocus();
					return;
				}
				
				if(selectedTechs == null){
					selectedTechs = new ArrayList<Tech>();
				}
				
				// With no tech chosen, a random tech is added so there is always a tech to book
				// against.
				if(selectedTechs.isEmpty()){
					Tech tech = mDatabase.getTechModel().getRandomTech();
					selectedTechs.add(tech);
				}
				
				// When the chosen tech's nickname is "RANDOM", no time picker opens, and that tech
				// stays in the selection.
				if(!selectedTechs.isEmpty() && selectedTechs.get(0).getNickName().equals("RANDOM")){
					return;
				}
				
				if(!selectedTechs.isEmpty()){
					// Set before performClick so the appointment flow can tell that it was opened
					// from the time field.
					isTimeShowingDialog = true;
					btnAppointment.performClick();
				}
				resetDelayTimeAsyncTask();
				LOGGER("choose time appt");
			}
		});
		
		edtTime.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the raw 24-hour value and shows it in 12-hour form, for example "14:30" is
				// shown as "02:30 PM". setText runs this watcher again, so validate24Hours must
				// reject the 12-hour text or the watcher keeps firing.
				if(DateUtil.validate24Hours(s.toString())){
					 KEEP_TIME_24H_FORMAT = s.toString();
					 
					 Date time24h = DateUtil.formatStringToDate(KEEP_TIME_24H_FORMAT, "HH:mm");
					 edtTime.setText(DateUtil.convertDatetoStringByPattern("hh:mm a", time24h));
				}
			}
		});
		
		btnSelectDrink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					clickToBtnDrinks();
					resetDelayTimeAsyncTask();
					LOGGER("choose btnSelectDrink");
					sync.set(false);
				}
			}
		});
		
		btnSelectColor.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					// Color selection is handled by btnColors, which must already be set before
					// this is clicked.
					btnColors.performClick();
					resetDelayTimeAsyncTask();
					LOGGER("choose btnSelectColor");
					sync.set(false);
				}
			}
		});
		
		
		btnUnSelectDrink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					sync.set(true);
					// Same rule as the service list: remove the tapped row, then reset the index
					// to -1.
					if(DRINK_SELECTED_CURRENT_INDEX > -1 && selectedDrinks.size() > 0){
						selectedDrinks.remove(DRINK_SELECTED_CURRENT_INDEX);
						DRINK_SELECTED_CURRENT_INDEX = -1;
						displaySelectedDrink();
					}
					resetDelayTimeAsyncTask();
					LOGGER("choose btnUnSelectDrink");
					sync.set(false);
				}
			}
		});
		
		btnUnSelectColor.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!sync.get()){
					sync.set(true);
					if(COLOR_SELECTED_CURRENT_INDEX > -1 && selectedColors.size() > 0){
						selectedColors.remove(COLOR_SELECTED_CURRENT_INDEX);
						COLOR_SELECTED_CURRENT_INDEX = -1;
						displaySelectedColor();
					}
					resetDelayTimeAsyncTask();
					LOGGER("choose btnUnSelectColor");
					sync.set(false);
				}
			}
		});
		
		lvDrinks.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				DRINK_SELECTED_CURRENT_INDEX = position;
				adapterDrink.notifyDataSetChanged();
				resetDelayTimeAsyncTask();
				LOGGER("choose list view drinks");
			}
		});
		
		
		lvColors.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				COLOR_SELECTED_CURRENT_INDEX = position;
				adapterColor.notifyDataSetChanged();
				resetDelayTimeAsyncTask();
				LOGGER("choose list view colors");
			}
		});

		btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		
		edtMobile.addTextChangedListener(phoneTextChange);
		// The basic customer info and the group content are filled in before the visibility rules
		// below hide parts of them.
		displayBasicCustomerInfos();
		displayGroupContent();

		processActionMenu(view);
		
		lnListView = (LinearLayout) view.findViewById(R.id.lnListView);
		lnContent = (LinearLayout) view.findViewById(R.id.lnContent);
		lnLeftContent = (LinearLayout) view.findViewById(R.id.lnLeftContent);
		lnRightContent =(LinearLayout) view.findViewById(R.id.lnRightContent);
		

		// The other-info tab is hidden when preference, status and remarks are all disabled,
		// unless isShowFull is set.
		if(!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnablePreference() && 
				!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableStatus() && 
				!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableRemarks()
				&& !isShowFull
				){
			btnOtherInfo.setVisibility(View.GONE);
			viewOtherInfo.setVisibility(View.GONE);
		}

		// With service, tech and category all disabled (and isShowFull not set), the form becomes
		// a single personal-info page. The service and tech list, the other-info tab and the
		// Back/Next controls are all hidden.
		if ((!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableService() && 
				!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTech() && 
				!mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory() 
				) && !isShowFull
				){
			layoutPersonalInfo.setVisibility(View.VISIBLE);
			layoutPersonalInfo.setBackgroundResource(R.drawable.bg_cut_2);
			// hide service & tech
			lnListView.setVisibility(View.GONE);
			lnContent.setVisibility(View.GONE);
			btnSelectServiceAndTech.setVisibility(View.GONE);
			viewServiceAndTech.setVisibility(View.GONE);

			btnOtherInfo.setVisibility(View.GONE);
			viewOtherInfo.setVisibility(View.GONE);
			
			layoutControl.setVisibility(View.GONE);
			
			btnPersonalInfo.setAllCaps(true);
			btnPersonalInfo.setTextColor(android.graphics.Color.WHITE);
			
			//promo
			viewLeftContent = (View) view.findViewById(R.id.viewLeftContent);
			viewPromo = (View) view.findViewById(R.id.viewPromo);
			// With promotion turned off, the left promotion column and its separators are removed.
			// A null setting changes nothing.
			if(mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion() != null && 
					mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion() == false){
				lnLeftContent.setVisibility(View.GONE);
				viewLeftContent.setVisibility(View.GONE);
				viewPromo.setVisibility(View.GONE);
			}
			
			if(mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion() != null && 
					mDatabase.getGeneralSettingModel().getCustDisplaySetting().getDisplayPromotion() == true){
				// A width of 0 lets the weights decide the split: 20% for the promotion column and
				// 80% for the form.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				param.weight=0.2f;
				
				lnLeftContent.setLayoutParams(param);

				LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				param1.weight=0.8f;
				
				lnRightContent.setLayoutParams(param1);
				
				viewLeftContent.setVisibility(View.GONE);
			}
			
			
			((LinearLayout.LayoutParams) ((LinearLayout)layoutPersonalInfo.getParent()).getLayoutParams()).setMargins(6, 6, 6, 6);
		}



		registerItemShowKeyboard();
		

		
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any confirmation dialog still open is closed first, so only one is ever shown.
				if (!sync.get()) {
					sync.set(true);

					 if (cancelDialog != null && cancelDialog.isShowing()) {
						cancelDialog.dismiss();
			        }

			        cancelDialog = new Builder(getContext()).create();
			        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_checkin_dialog, null);
			        Button btnOk = (Button) dialogView.findViewById(R.id.btnOK);
					// This local button belongs to the confirmation layout and hides the field of
					// the same name.
					Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);

					TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);

					txtMessage.setText("Are you sure to CANCEL this registration?");

			        cancelDialog.setView(dialogView);
			        cancelDialog.setCanceledOnTouchOutside(false);

					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							cancelDialog.dismiss();
							sync.set(false);
						}
					});

					btnOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							cancelDialog.dismiss();
							// OK releases sync and then closes the whole check-in dialog. The
							// inner Cancel closes only the confirmation.
							sync.set(false);
							CustomerCheckinDialog.this.dismiss();
						}
					});

			        cancelDialog.show();
			        // Window gravity and size are applied after show(), when the dialog window has
			        // been set up. The width is fixed at 800 pixels.
			        cancelDialog.getWindow().setGravity(Gravity.CENTER);
					cancelDialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
					// sync is released as soon as the confirmation is on screen, so guarded
					// handlers are not blocked while it stays open.
					sync.set(false);
				}
				
			}
		});
		
		btnSubmit.setOnClickListener(new BtnSubmitOnClickListener(this));
		// The form always opens on the personal-info tab, and the delay timer starts only after
		// all listeners are in place.
		clickToBtnPersonalInfo();
		
		resetDelayTimeAsyncTask();
	}
	
}
