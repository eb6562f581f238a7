/*
 * Books an appointment for one tech from a single form: the customer is found by the last four
 * digits or the full mobile, and the tech, services or categories, duration, date, time and weekly
 * repeat are chosen. Each database call runs in a static AsyncTask that holds the fragment through
 * a WeakReference and writes results back into shared fields such as CUSTOMER_INFO, ORDER_INFO,
 * lstSelectedTech and selectedServices. Choosing a date runs GetApptForTechByDate, whose result
 * builds a quarter-hour time grid from the tech's bookings, open hours, off times and vacations.
 * Submitting validates the form, checks the 200-appointment cap and repeat conflicts, then creates
 * or updates the order. The inherited sync flag serializes clicks, so each path that sets it has
 * to clear it again.
 */
package com.telrolio.app.fragment.appt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ApptMultiQtyAdapter;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.HeaderTimeApptAdapter;
import com.telrolio.app.adapter.ServiceAdapter;
import com.telrolio.app.adapter.ServiceCategoryAdapter;
import com.telrolio.app.adapter.TimeApptAdapter;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentAppointment;
import com.telrolio.app.fragment.guestlist.FragmentCustomerHistory;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.model.AppointmentSetting;
import com.telrolio.app.model.ApptWarnDTO;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerBillReport;
import com.telrolio.app.model.OpenHours;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.Tech.TechType;
import com.telrolio.app.model.VacationHistory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.StringUtils;
import com.telrolio.app.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FragmentBookingByTech extends AbstractFragment {
	private final static String TAG = FragmentBookingByTech.class.getSimpleName();
    /**
     * Techs and staff from getAvailableTechsAndStaffs. Spinner entries that follow the random
     * entries are matched back to this list by nickname.
     */
    private List<Tech> lstTechActivated;

	private Button btnTechRandom, btnShowHistory;

	/**
	 * The chosen tech. The code shown clears it before adding, so it holds at most one entry and
	 * index 0 is read everywhere. An empty list means no tech, so callers check isEmpty before
	 * calling anything that reads get(0).
	 */
	private List<Tech> lstSelectedTech = new ArrayList<>();
	/**
	 * Labels for spinnerTech: every random tech first, then every activated tech. A spinner index
	 * below the random-tech count therefore means a random entry, and both selection listeners
	 * rely on this order.
	 */
	private List<String> lstTechNick = new ArrayList<String>();

	/**
	 * The order being built or edited. A non-null id sends CreateApptTask to updateOrder instead
	 * of createOrder, and cancelForm replaces it with a fresh Order.
	 */
	private Order ORDER_INFO = new Order();
	/**
	 * Null until a lookup, a no-mobile registration or a restore sets it. A customer with a null
	 * id is treated as new and filled in by clickToBtnSubmit.
	 */
	private Customer CUSTOMER_INFO = null;

	private EditText edtMobileLast4, edtMobile, edtFirstName, edtLastName, edtEmail, edtDate, edtTime, edtRemarks, edtQuantity, edtDuration, edtRepeatTimes;
	/**
	 * The last time accepted in 24-hour form. edtTime shows the 12-hour form, so callCreateAppt
	 * reads the time from this field rather than from the EditText.
	 */
	private String KEEP_TIME_24H_FORMAT = "";

	private Gson gson = new Gson();
	private Button registerNoMobile;
	private Spinner spinnerTech, spinnerWeeks;
	private Button btnCancel;
	private Button btnSubmit;
	private ListView lvServices, lvServicesCat;
	private ListView lvMultiQtyAppt;
	private TimeApptAdapter timeApptAdapter, timeApptAdapterBelow;
	private AlertDialog dialogPickerDate;
	/**
	 * The day shown in the time dialog. The previous, next and picker controls move it, the grid
	 * uses it to find the weekday, and it is copied back into edtDate when the dialog closes after
	 * a time was picked.
	 */
	private Date choosingDate;
	/**
	 * Runs the delayed submit retry and the delayed re-attach of the tech listener. onDestroy
	 * removes anything still pending and sets the field to null.
	 */
	private Handler myHander = new Handler();
	private FragmentAppointment fragmentAppointment;
	/**
	 * Holds this fragment's arguments bundle, not the system instance state. onStart reads it for
	 * restoring, while updateBundle and GetCustInfoTask write to it and set it back as arguments.
	 */
	private Bundle savedInstanceState;

	/**
	 * UUIDs of orders already passed to createOrder. A second CreateApptTask carrying the same
	 * UUID returns null instead of creating a duplicate.
	 */
	private ConcurrentHashMap<String, Boolean> orderTransMap = new ConcurrentHashMap<>();

	private LinearLayout layoutNotes;
	private TextView displayTechDate;
	/**
	 * The single day-off or vacation notice. Any notice already showing is dismissed before a new
	 * one is built, so only one stays on screen.
	 */
	private Dialog alertDialogDayOff;
	/**
	 * Set once the user continues past a blacklist or cancel warning, then saved on the order
	 * through setWarning. cancelForm resets it, and renderAppt takes it from an order being
	 * edited.
	 */
	private boolean isWarn = false;

	/**
	 * Labels for the repeat spinner. Index 0 means no repeat, and 1 to 4 become the weekly, two-,
	 * three- and four-week repeat values in callCreateAppt.
	 */
	private static final String[] WEEKS = new String[] { "0", "1", "2", "3", "4" };

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		View view = inflater.inflate(R.layout.fragment_appt_booking_by_tech, container, false);
        TextView textEmptyService = (TextView) view.findViewById(R.id.textEmptyService);
		TextView textEmptyServiceCat = (TextView) view.findViewById(R.id.textEmptyServiceCat);
		
		btnSelectService = (Button) view.findViewById(R.id.btnSelectService);
		btnUnSelectService = (Button) view.findViewById(R.id.btnUnSelectService);
		
		btnSelectServiceCat = (Button) view.findViewById(R.id.btnSelectServiceCat);
		btnUnSelectServiceCat = (Button) view.findViewById(R.id.btnUnSelectServiceCat);

		setButtonEffect(btnSelectServiceCat, R.color.color_blue_light);
		setButtonEffect(btnUnSelectServiceCat, R.color.color_red);
		setButtonEffect(btnSelectService, R.color.color_blue_light);
		setButtonEffect(btnUnSelectService, R.color.color_red);

		// Both buttons open the same picker dialog and differ only in its title; whether
		// categories or services are listed depends on the category setting.
		btnSelectService.setOnClickListener(v -> displayDialog("Select Services"));

		btnSelectServiceCat.setOnClickListener(v -> displayDialog("Select Service Categories"));

		btnUnSelectService.setOnClickListener(v -> {
			if (sync.get()) return;
			sync.set(true);
			// Removes the row highlighted in the list, then resets the index to -1, so a second
			// press does nothing until another row is tapped.
			if (SERVICE_SELECTED_CURRENT_INDEX > -1 && selectedServices.size() > 0) {
				selectedServices.remove(SERVICE_SELECTED_CURRENT_INDEX);
				SERVICE_SELECTED_CURRENT_INDEX = -1;
				renderSelectedService();
			}
			sync.set(false);
		});

		btnUnSelectServiceCat.setOnClickListener(v -> {
			if (sync.get()) return;
			sync.set(true);
			// Same rule for categories: only a highlighted row can be removed, and the highlight
			// is cleared afterwards.
			if (SERVICE_CAT_SELECTED_CURRENT_INDEX > -1 && selectedServicesCat.size() > 0) {
				selectedServicesCat.remove(SERVICE_CAT_SELECTED_CURRENT_INDEX);
				SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
				renderSelectedServiceCat();
			}
			sync.set(false);
		});
		
		lvServices = (ListView) view.findViewById(R.id.lvServices);
		lvServicesCat = (ListView) view.findViewById(R.id.lvServicesCat);
		
		lvServices.setEmptyView(textEmptyService);
		lvServicesCat.setEmptyView(textEmptyServiceCat);

		// A tap only records the highlighted row and redraws; the adapter's getView compares each
		// position with the saved index to colour it.
		lvServicesCat.setOnItemClickListener((parent, view1, position, id) -> {
			SERVICE_CAT_SELECTED_CURRENT_INDEX = position;
			adapterServiceCat.notifyDataSetChanged();
		});

		lvServices.setOnItemClickListener((parent, view12, position, id) -> {
			SERVICE_SELECTED_CURRENT_INDEX = position;
			adapterService.notifyDataSetChanged();
		});
		
		// Customer History
		btnShowHistory = (Button) view.findViewById(R.id.btnShowHistory);
		btnShowHistory.setVisibility(View.GONE);
		setButtonEffect(btnShowHistory, R.color.color_teal);
		// The network check runs before the sync guard, so being offline leaves the flag
		// untouched.
		btnShowHistory.setOnClickListener((v) -> {
			if (FragmentBookingByTech.this.getContext() == null) return;
			if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
				showDialog("Warning", FragmentBookingByTech.this.getContext().getString(R.string.network_turn_off));
				return;
			}

			if (sync.get())
				return;
			sync.set(true);

			// History is shown only for a saved customer with a positive id who is not the
			// no-mobile marker. On this early exit the flag is released here; otherwise
			// LoadDetailReport releases it when it finishes.
			if (CUSTOMER_INFO == null || CUSTOMER_INFO.getId() == null || CUSTOMER_INFO.getId() <= 0
					|| "XXXXXXXXXX".equalsIgnoreCase(CUSTOMER_INFO.getPhone())) {
				sync.set(false);
				return;
			}

			showCustomerDetailReport(CUSTOMER_INFO);
		});

		registerNoMobile = (Button) view.findViewById(R.id.registerNoMobile);
		setButtonEffect(registerNoMobile, R.color.color_sky_bold);

		registerNoMobile.setOnClickListener((v) -> {
			clickToRegisterNoMobile();
		});

		// Mobile phone
		edtMobileLast4 = (EditText) view.findViewById(R.id.edtMobileLast4);
		registerShowNumberSymbolKeyBoard(edtMobileLast4, true, 400, 800, 1120, 400);
		edtMobileLast4.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Only a complete four-digit entry starts a search. SearchCustomer clears the
				// field when it finishes, and the watcher then sees length 0 and returns.
				if (edtMobileLast4.getText().toString().length() != 4)
					return;
                new SearchCustomer().setmReference(FragmentBookingByTech.this).execute(edtMobileLast4.getText().toString());
			}
		});

		edtMobile = (EditText) view.findViewById(R.id.edtMobile);
        edtMobile.setShowSoftInputOnFocus(false);
		registerShowNumberSymbolKeyBoard(edtMobile, true, 500, 800, 1130, 400);
		// The full-mobile watcher formats the number and starts the customer lookup; see
		// textWatcherPhone.
		edtMobile.addTextChangedListener(textWatcherPhone);

		edtFirstName = (EditText) view.findViewById(R.id.edtFirstName);
        edtFirstName.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtFirstName, 380, 750, 1420, 450, 50, 50);
		edtFirstName.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// Typed names go straight into the loaded customer and into the arguments bundle
				// through updateBundle, so edits survive as far as onStart restoring.
				if (CUSTOMER_INFO != null)
					CUSTOMER_INFO.setFirstName(edtFirstName.getText().toString());
				updateBundle();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		setCapitalizeFirst(edtFirstName);
		edtLastName = (EditText) view.findViewById(R.id.edtLastName);
        edtLastName.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtLastName, 380, 750, 1420, 450, 50, 50);
		edtLastName.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				if (CUSTOMER_INFO != null)
					CUSTOMER_INFO.setLastName(edtLastName.getText().toString());
				updateBundle();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		setCapitalizeFirst(edtLastName);

		edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtEmail.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtEmail, 380, 100, 1420, 450, 50, 50);
		edtEmail.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				if (CUSTOMER_INFO != null)
					CUSTOMER_INFO.setEmail(edtEmail.getText().toString());
				updateBundle();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		btnTechRandom = (Button) view.findViewById(R.id.btnTechRandom);
		btnTechRandom.setOnClickListener(v -> clickToBtnTechRandom());
		edtDate = (EditText) view.findViewById(R.id.edtDate);
        edtDate.setShowSoftInputOnFocus(false);
		edtDate.setOnClickListener((view1) -> {
			// These duration checks run before the sync guard. The grid works in 15-minute steps,
			// so anything below 15 is refused before a date picker opens.
			if (edtDuration.getText().toString().isEmpty()) {
				showDialog(getString(R.string.warning), "Duration is required.");
				edtDuration.requestFocus();
				sync.set(false);
				return;
			}

			if (NumberUtil.parseInt(edtDuration.getText().toString()) < 15) {
				showDialog(getString(R.string.warning), "Duration can not less than 15 minutes.");
				edtDuration.requestFocus();
				sync.set(false);
				return;
			}
			
			if(sync.get()){
				return;
			}
			sync.set(true);
			
			// With booking management on, the date click hands off to FragmentBookingManagement,
			// passing the current duration, time, tech nickname, customer and services as strings
			// in its arguments.
			if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBookingManagement()) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment newFragment = new FragmentBookingManagement();
				Bundle bundle = new Bundle();
				bundle.putString("View", "ViewTech");
				bundle.putString("Duration", edtDuration.getText().toString());
				bundle.putString("Time", edtTime.getText().toString());
				bundle.putString("FROM", "by date");
				bundle.putString("TechNick", spinnerTech.getSelectedItem().toString());
				
				// A customer without a phone is given the no-mobile marker before serializing, so
				// the receiving screen sees a no-mobile customer rather than a null phone.
				if(CUSTOMER_INFO != null && CUSTOMER_INFO.getPhone() == null){
					CUSTOMER_INFO.setPhone("XXXXXXXXXX");
				}
				
				bundle.putString("CUSTOMER_INFO", gson.toJson(CUSTOMER_INFO));
				bundle.putString("CUSTOMER_INFO", gson.toJson(CUSTOMER_INFO));
				bundle.putString("LIST_SERVICES", gson.toJson(selectedServices));

				newFragment.setArguments(bundle);
				ft.add(R.id.fragment_container, newFragment);
				ft.commit();
				return;
			} else {
				LayoutInflater inflater1 = LayoutInflater.from(getContext());
				View datePickerDiaLog = inflater1.inflate(R.layout.datepicker_dialog, null);
				final DatePicker datePicker = (DatePicker) datePickerDiaLog.findViewById(R.id.datePicker);
				datePicker.setCalendarViewShown(true);
				datePicker.setFirstDayOfWeek(Calendar.MONDAY);
				
				// One second earlier than now, so today itself stays selectable as the minimum
				// date.
				datePicker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
                CalendarView calendarView = datePicker.getCalendarView();
                calendarView.setDate(calendarView.getMaxDate(), false, true);
                calendarView.setDate(Calendar.getInstance().getTimeInMillis(), false, true);
                AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(FragmentBookingByTech.this.getContext());

				dialogBuilder.setTitle("Select Date");
				dialogBuilder.setView(datePickerDiaLog);
				dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {
                    int day = datePicker.getDayOfMonth();
                    int month = datePicker.getMonth();
                    int year = datePicker.getYear();
                    // DatePicker months count from 0, hence month + 1, with zero padding to
                    // MM/dd/yyyy. For example, month index 2 and day 5 give "03/05/" followed by
                    // the year; month index 9 gives "10" with no padding.
                    String resultDate = (month < 9 ? "0" : "") + (month + 1) + "/" + (day < 10 ? "0" : "") + day + "/" + year;
                    edtDate.setText(resultDate);
                    sync.set(false);
                    // Once a date is set, the time grid opens at once if a tech is already
                    // selected (see renderAutoDialogTime).
                    renderAutoDialogTime();
                });

                dialogBuilder.setNegativeButton("CANCEL", (dialog, whichButton) -> sync.set(false));

                dialogPickerDate = dialogBuilder.create();
                // The dismiss listener releases the flag on every way out, including back-press
                // and tapping outside, not only OK and CANCEL.
                dialogPickerDate.setOnDismissListener(dialog -> sync.set(false));
                dialogPickerDate.show();

                // Resizes the picker's inner children, which assumes the picker's first child is a
                // ViewGroup holding at least two views.
                ViewGroup tabs = (ViewGroup) datePicker.getChildAt(0);
                View tabs1 = tabs.getChildAt(0);
                tabs1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                View tab1 = tabs.getChildAt(1);
                tab1.setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                // Looks up the platform's year, month and day spinner ids at runtime and turns off
                // the soft keyboard for any EditText inside them. Each lookup is null-checked
                // because a picker layout need not contain them.
                ViewGroup yearSpinners = (ViewGroup) datePicker.findViewById(Resources.getSystem()
                        .getIdentifier("year", "id", "android"));
                if (yearSpinners != null) {
                    for (int i = 0; i < yearSpinners.getChildCount(); i++) {
                        View child = yearSpinners.getChildAt(i);
                        if (child instanceof EditText) {
                            ((EditText) child).setShowSoftInputOnFocus(false);
                        }
                    }
                }

                ViewGroup monthSpinners = (ViewGroup) datePicker.findViewById(Resources.getSystem()
                        .getIdentifier("month", "id", "android"));
                if (monthSpinners != null) {
                    for (int i = 0; i < monthSpinners.getChildCount(); i++) {
                        View child = monthSpinners.getChildAt(i);
                        if (child instanceof EditText) {
                            ((EditText) child).setShowSoftInputOnFocus(false);
                        }
                    }
                }

                ViewGroup daySpinners = (ViewGroup) datePicker.findViewById(Resources.getSystem()
                        .getIdentifier("day", "id", "android"));
                if (daySpinners != null) {
                    for (int i = 0; i < daySpinners.getChildCount(); i++) {
                        View child = daySpinners.getChildAt(i);
                        if (child instanceof EditText) {
                            ((EditText) child).setShowSoftInputOnFocus(false);
                        }
                    }
                }
			}
		});
		
		edtTime = (EditText) view.findViewById(R.id.edtTime);
        edtTime.setShowSoftInputOnFocus(false);
		edtTime.setOnClickListener(v -> clickToEdtTime());
		edtTime.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The watcher detaches itself while replacing the text, because setText would
				// otherwise call afterTextChanged again. For example, "14:30" is stored in
				// KEEP_TIME_24H_FORMAT and shown as "2:30 PM".
				edtTime.removeTextChangedListener(this);
				if (DateUtil.validate24Hours(s.toString())) {
					KEEP_TIME_24H_FORMAT = s.toString();
					Date date1 = DateUtil.formatStringToDate(KEEP_TIME_24H_FORMAT, "HH:mm");
					edtTime.setText(DateUtil.convertDatetoStringByPattern("h:mm a", date1));
				}
				edtTime.addTextChangedListener(this);
			}
		});

		edtRemarks = (EditText) view.findViewById(R.id.edtRemarks);
        edtRemarks.setShowSoftInputOnFocus(false);
		registerShowKeyBoard(edtRemarks, 380, 250, 1420, 450, 50, 50);
		setCapitalizeFirst(edtRemarks);
		edtRemarks.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				updateBundle();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// Random techs are added before activated techs so that index order matches the rule used
		// by the selection listeners.
		lstTechNick.clear();
		for (Tech tech : mDatabase.getTechModel().getRandomTechs()) {
			lstTechNick.add(tech.getNickName());
		}
		lstTechActivated = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        for (int i = 0; i < lstTechActivated.size(); i++) {
			Tech wh = lstTechActivated.get(i);
			lstTechNick.add(wh.getNickName());
		}
		
		spinnerTech = (Spinner) view.findViewById(R.id.spinnerTech);

		CustomArrayAdapter myAdapter = new CustomArrayAdapter(getContext(), lstTechNick.toArray(new String[0]));
		myAdapter.setTextSize(22f);
		spinnerTech.setAdapter(myAdapter);
		spinnerTech.setOnItemSelectedListener(onItemSelectedListenerForTech);
        // The default tech is the random tech when one exists; spinner position 0 is the first
        // random entry.
        Tech randomTech = mDatabase.getTechModel().getRandomTech();
        if (randomTech != null && randomTech.getId() != null) {
            lstSelectedTech.clear();
            lstSelectedTech.add(randomTech);
        }

		edtQuantity = (EditText) view.findViewById(R.id.edtQuantity);
        edtQuantity.setShowSoftInputOnFocus(false);
		registerShowNumberSymbolKeyBoard(edtQuantity, true, 500, 800, 1130, 400);

		edtQuantity.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// A quantity above 1 forces a random tech and locks the tech controls;
				// clickToBtnTechRandom may also open the time grid if a date is set. An empty
				// field or a value of 1 unlocks them again.
				edtQuantity.removeTextChangedListener(this);
				if (!TextUtils.isEmpty(edtQuantity.getText())) {
					if (NumberUtil.parseInt(edtQuantity.getText().toString()) > 1) {
						clickToBtnTechRandom();
						btnTechRandom.setEnabled(false);
						spinnerTech.setEnabled(false);
						spinnerTech.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
					} else {
						btnTechRandom.setEnabled(true);
						spinnerTech.setEnabled(true);
						spinnerTech.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext_2));
					}
				} else {
					btnTechRandom.setEnabled(true);
					spinnerTech.setEnabled(true);
					spinnerTech.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_border_edittext_2));
				}
				edtQuantity.addTextChangedListener(this);
			}
		});

		edtDuration = (EditText) view.findViewById(R.id.edtDuration);
		registerShowNumberSymbolKeyBoard(edtDuration, true, 500, 800, 1130, 400);
		// With fixed duration on, the field cannot be edited; the default duration is still
		// written into it further down.
		if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration())
			edtDuration.setEnabled(false);
		// Date and time depend on the duration through the grid's slot blocking, so tapping
		// duration clears all three and the user has to pick again.
		edtDuration.setOnClickListener((View v) -> {
            edtDuration.getText().clear();
            edtTime.getText().clear();
            edtDate.getText().clear();
        });

		spinnerWeeks = (Spinner) view.findViewById(R.id.spinnerWeeks);
		myAdapter = new CustomArrayAdapter(getContext(), WEEKS);
		myAdapter.setTextSize(22f);
		spinnerWeeks.setAdapter(myAdapter);
		spinnerWeeks.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
				// Index 0 turns repeating off and empties the cycle field. Any other index sets a
				// default of 2 cycles and caps the field at 52 / index, so every-3-weeks allows up
				// to 17 cycles (integer division) and weekly allows 52.
				if (index == 0) {
					edtRepeatTimes.setEnabled(false);
					edtRepeatTimes.setText("");
					edtRepeatTimes.setHint("");
				} else {
					edtRepeatTimes.setEnabled(true);
					edtRepeatTimes.setText("2");
					edtRepeatTimes.setFilters(new InputFilter[] { new InputFilterMinMax(0.0, 52 / index) });
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		edtRepeatTimes = (EditText) view.findViewById(R.id.edtWeek);
		registerShowNumberSymbolKeyBoard(edtRepeatTimes, true, 400, 800, 1120, 400);
		// Check Setting
		final AppointmentSetting appointmentSetting = mDatabase.getGeneralSettingModel().getAppointmentSetting();
		LinearLayout layoutServices = (LinearLayout) view.findViewById(R.id.layoutServices);

		// A null setting counts as disabled for both the services and categories sections.
		if (appointmentSetting.getEnableService() != null && appointmentSetting.getEnableService())
			layoutServices.setVisibility(View.VISIBLE);
		else
			layoutServices.setVisibility(View.GONE);

		LinearLayout layoutServicesCat = (LinearLayout) view.findViewById(R.id.layoutServicesCat);

		if (appointmentSetting.getEnableServiceCategory() != null && appointmentSetting.getEnableServiceCategory())
			layoutServicesCat.setVisibility(View.VISIBLE);
		else
			layoutServicesCat.setVisibility(View.GONE);
		
		if(appointmentSetting.getDuration() != null){
			// df0 formats the default duration from settings before it is written into the field.
			edtDuration.setText(FormatUtils.df0.format(appointmentSetting.getDuration()));
		}

		LinearLayout layoutRight = (LinearLayout) view.findViewById(R.id.layoutRight);
		// With repeat booking off, the repeat rows are hidden and the right column gets a divider
		// and top padding in their place.
		if(appointmentSetting.getEnableRepeatBooking()){
			((View)spinnerWeeks.getParent().getParent()).setVisibility(View.VISIBLE);
			((View)edtRepeatTimes.getParent()).setVisibility(View.VISIBLE);
		} else {
			layoutRight.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_10));
			layoutRight.setPadding(0, 30, 0, 0);
			((View)spinnerWeeks.getParent().getParent()).setVisibility(View.GONE);
			((View)edtRepeatTimes.getParent()).setVisibility(View.GONE);
		}
		
		btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener((v) -> {
			clickToBtnSubmit();
		});

		setButtonEffect(btnSubmit, R.color.color_blue);

		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener((v) -> {
			clickToBtnCancel();
		});
		setButtonEffect(btnCancel, R.color.color_red);

		return view;
	}
	
	/**
	 * Builds and shows the time-pick dialog after GetApptForTechByDate returns for a new dialog. A
	 * null order list releases the flag and shows nothing; an empty list still opens the grid.
	 */
	private void renderDialogTime(String newDateString, List<Order> listOrders, boolean onVacation, Tech techEntity) {

		if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
			showDialog(getString(R.string.warning), FragmentBookingByTech.this.getContext().getString(R.string.network_turn_off));
			return;
		}

		if (listOrders == null) {
			sync.set(false);
			return;
		}

		final LayoutInflater inflater = LayoutInflater.from(getContext());
		@SuppressLint("InflateParams")
		View timePickerView = inflater.inflate(R.layout.appt_available_time_dialog, null);
		layoutNotes = (LinearLayout) timePickerView.findViewById(R.id.layoutNotes);
		lvMultiQtyAppt = (ListView) timePickerView.findViewById(R.id.lvMultiQtyAppt);

		final Dialog timePickDialog = new Dialog(getContext());

		TimeUtil objUtil = new TimeUtil();
		final GridView headerAbove = (GridView) timePickerView.findViewById(R.id.headerAbove);
		// The upper grid covers hours 8 to 14 and the lower grid hours 15 to 21. The header arrays
		// set the column counts so that both rows line up.
		headerAbove.setAdapter(new HeaderTimeApptAdapter(getContext(), TimeUtil.HOURS_1));

		final GridView gridTimesAbove = (GridView) timePickerView.findViewById(R.id.gridTimesAbove);
		timeApptAdapter = new TimeApptAdapter(getContext(), objUtil.getListUnitTimeFromHourToHour(8, 14));
		timeApptAdapter.setFragmentAppointment(this);
		timeApptAdapter.setOnVacation(onVacation);
		timeApptAdapter.setDialog(timePickDialog);
		gridTimesAbove.setAdapter(timeApptAdapter);

		headerAbove.setNumColumns(TimeUtil.HOURS_1.length);
		gridTimesAbove.setNumColumns(TimeUtil.HOURS_1.length);

		final GridView headerBelow = (GridView) timePickerView.findViewById(R.id.headerBelow);
		headerBelow.setAdapter(new HeaderTimeApptAdapter(getContext(), TimeUtil.HOURS_2));

		GridView gridTimesBelow = (GridView) timePickerView.findViewById(R.id.gridTimesBelow);
		timeApptAdapterBelow = new TimeApptAdapter(getContext(), objUtil.getListUnitTimeFromHourToHour(15, 21));
		timeApptAdapterBelow.setFragmentAppointment(this);
		timeApptAdapterBelow.setOnVacation(onVacation);
		timeApptAdapterBelow.setDialog(timePickDialog);
		gridTimesBelow.setAdapter(timeApptAdapterBelow);

		headerBelow.setNumColumns(TimeUtil.HOURS_2.length);
		gridTimesBelow.setNumColumns(TimeUtil.HOURS_2.length);

		timePickDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		timePickDialog.setContentView(timePickerView);

		timePickDialog.show();
		
		Window window = timePickDialog.getWindow();
        window.setLayout(1500, LayoutParams.WRAP_CONTENT);
        // choosingDate has to be parsed from edtDate before rendering, because
        // renderAvailableTimeTableForAppt and renderTechAndDate read it for the weekday and the
        // label.
        choosingDate = DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy");

        renderAvailableTimeTableForAppt(listOrders, newDateString, onVacation, techEntity);

        displayTechDate = (TextView) timePickerView.findViewById(R.id.displayTechDate);
        renderTechAndDate(displayTechDate);
        
        Button btnPreDay = (Button) timePickerView.findViewById(R.id.btnPreDay);
		setButtonEffect(btnPreDay, R.color.color_sky_bold);
		btnPreDay.setOnClickListener((view) -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), FragmentBookingByTech.this.getContext().getString(R.string.network_turn_off));
                return;
            }

            if (sync.get())
                return;
            sync.set(true);

            // Moving back is refused once it would fall before the start of today; the flag is
            // released and the dialog stays on the current day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(choosingDate);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            if (calendar.getTime().before(DateUtil.getTodayStartTimeStamp())) {
                sync.set(false);
                return;
            }
            choosingDate = calendar.getTime();
            String resultDate = DateUtil.formatDate(choosingDate, "MM/dd/yyyy");

            // isOnlyGetAppt makes the task refresh the grids already open instead of building a
            // second dialog.
            if (!lstSelectedTech.isEmpty()) {
                isOnlyGetAppt = true;
                GetApptForTechByDate getApptForTechByDateTask = new GetApptForTechByDate(this);
                getApptForTechByDateTask.setDate(resultDate);
                getApptForTechByDateTask.execute();
            } else {
                sync.set(false);
            }
            renderTechAndDate(displayTechDate);
        });

		Button btnNextDay = (Button) timePickerView.findViewById(R.id.btnNextDay);
		setButtonEffect(btnNextDay, R.color.color_sky_bold);
		btnNextDay.setOnClickListener((view) -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getString(R.string.warning), FragmentBookingByTech.this.getContext().getString(R.string.network_turn_off));
                return;
            }

            if (sync.get())
                return;
            sync.set(true);

            Calendar c = Calendar.getInstance();
            c.setTime(choosingDate);

            // Moving forward has no upper bound.
            c.add(Calendar.DAY_OF_YEAR, 1);

            choosingDate = c.getTime();

            String resultDate = DateUtil.formatDate(choosingDate, "MM/dd/yyyy");

            if (!lstSelectedTech.isEmpty()) {
                isOnlyGetAppt = true;
                GetApptForTechByDate getApptForTechByDateTask = new GetApptForTechByDate(this);
                getApptForTechByDateTask.setDate(resultDate);
                getApptForTechByDateTask.execute();
            } else {
                sync.set(false);
            }
            renderTechAndDate(displayTechDate);
        });

		displayTechDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), FragmentBookingByTech.this.getContext().getString(R.string.network_turn_off));
                    return;
                }

                if (sync.get())
                    return;
                sync.set(true);
                LayoutInflater inflater1 = LayoutInflater.from(getContext());
                View datePickerDiaLog = inflater1.inflate(R.layout.datepicker_dialog, null);
                final DatePicker datePicker = (DatePicker) datePickerDiaLog.findViewById(R.id.datePicker);
                datePicker.setCalendarViewShown(true);
                datePicker.setFirstDayOfWeek(Calendar.MONDAY);

                datePicker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
                CalendarView calendarView = datePicker.getCalendarView();
                calendarView.setDate(calendarView.getMaxDate(), false, true);
                calendarView.setDate(Calendar.getInstance().getTimeInMillis(), false, true);
                AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(FragmentBookingByTech.this.getContext());

                dialogBuilder.setTitle("Select Date");
                dialogBuilder.setView(datePickerDiaLog);
                dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {
                    int day = datePicker.getDayOfMonth();
                    int month = datePicker.getMonth();
                    int year = datePicker.getYear();
                    String resultDate = (month < 9 ? "0" : "") + (month + 1) + "/" + (day < 10 ? "0" : "") + day + "/" + year;
                    // A date from the in-dialog picker replaces choosingDate; the grid reloads
                    // only when a tech is selected.
                    choosingDate = DateUtil.formatStringToDate(resultDate, "MM/dd/yyyy");
                    if (!lstSelectedTech.isEmpty()) {
                        isOnlyGetAppt = true;
                        GetApptForTechByDate getApptForTechByDateTask = new GetApptForTechByDate(FragmentBookingByTech.this);
                        getApptForTechByDateTask.setDate(resultDate);
                        getApptForTechByDateTask.execute();
                        renderTechAndDate(displayTechDate);
                    } else {
                        sync.set(false);
                    }
                });

                dialogBuilder.setNegativeButton("CANCEL", (dialog, whichButton) -> sync.set(false));

                dialogPickerDate = dialogBuilder.create();
                dialogPickerDate.setOnDismissListener(dialog -> sync.set(false));
                dialogPickerDate.show();

                ViewGroup tabs = (ViewGroup) datePicker.getChildAt(0);
                View tabs1 = tabs.getChildAt(0);
                tabs1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                View tab1 = tabs.getChildAt(1);
                tab1.setLayoutParams(new LinearLayout.LayoutParams(800, 500));

                ViewGroup yearSpinners = (ViewGroup) datePicker.findViewById(Resources.getSystem()
                        .getIdentifier("year", "id", "android"));
                if (yearSpinners != null) {
                    for (int i = 0; i < yearSpinners.getChildCount(); i++) {
                        View child = yearSpinners.getChildAt(i);
                        if (child instanceof EditText) {
                            ((EditText) child).setShowSoftInputOnFocus(false);
                        }
                    }
                }

                ViewGroup monthSpinners = (ViewGroup) datePicker.findViewById(Resources.getSystem()
                        .getIdentifier("month", "id", "android"));
                if (monthSpinners != null) {
                    for (int i = 0; i < monthSpinners.getChildCount(); i++) {
                        View child = monthSpinners.getChildAt(i);
                        if (child instanceof EditText) {
                            ((EditText) child).setShowSoftInputOnFocus(false);
                        }
                    }
                }

                ViewGroup daySpinners = (ViewGroup) datePicker.findViewById(Resources.getSystem()
                        .getIdentifier("day", "id", "android"));
                if (daySpinners != null) {
                    for (int i = 0; i < daySpinners.getChildCount(); i++) {
                        View child = daySpinners.getChildAt(i);
                        if (child instanceof EditText) {
                            ((EditText) child).setShowSoftInputOnFocus(false);
                        }
                    }
                }
            }
		});

		// Closing the dialog releases the flag. The browsed date is copied into edtDate only when
		// a time was picked, so browsing without choosing leaves the original date.
		timePickDialog.setOnDismissListener((onDismiss) -> {
			sync.set(false);
			if(!edtTime.getText().toString().isEmpty()){
				edtDate.setText(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
			}
        });
		
		// A local label list is rebuilt in the same order as lstTechNick, so the dialog spinner's
		// indexes follow the same random-first rule.
		List<String> lstTechLocal = new ArrayList<>();
		lstTechLocal.clear();
        for (Tech tech : mDatabase.getTechModel().getRandomTechs()) {
            lstTechLocal.add(tech.getNickName());
        }
        final List<Tech>  lstTechActivated = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        for (int i = 0; i < lstTechActivated.size(); i++) {
            Tech wh = lstTechActivated.get(i);
            lstTechLocal.add(wh.getNickName());
        }

        // indexOf gives -1 when the selected tech's nickname is not in the list.
        int indexTech = lstTechLocal.indexOf(lstSelectedTech.get(0).getNickName());
        final Spinner spinnerTechDialog = (Spinner) timePickerView.findViewById(R.id.spinnerTech);
        ((View)spinnerTechDialog.getParent()).setVisibility(View.VISIBLE);

		CustomArrayAdapter myAdapter = new CustomArrayAdapter(getContext(), lstTechLocal.toArray(new String[0]));
		myAdapter.setTextSize(20f);
		spinnerTechDialog.setAdapter(myAdapter);
		spinnerTechDialog.setSelection(indexTech);

		// A random tech with quantity above 1 keeps the dialog's tech spinner disabled, matching
		// the lock on the main form.
		if (lstSelectedTech != null && !lstSelectedTech.isEmpty() && lstSelectedTech.get(0).getTechType() == TechType.RANDOM
				&& !TextUtils.isEmpty(edtQuantity.getText()) && NumberUtil.parseInt(edtQuantity.getText().toString()) > 1) {
			spinnerTechDialog.setEnabled(false);
		} else {
			spinnerTechDialog.setEnabled(true);

			spinnerTechDialog.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
					lstSelectedTech.clear();
					String nickName = spinnerTechDialog.getSelectedItem().toString();
					// A position below the random-tech count means a random entry, which is
					// resolved by nickname through getRandomTech; any other position is matched by
					// nickname against the activated techs.
					if (index < mDatabase.getTechModel().getRandomTechs().size()) {
						Tech whRandom = mDatabase.getTechModel().getRandomTech(nickName);
						if (!(whRandom == null || whRandom.getId() == null)) {
							lstSelectedTech.add(whRandom);
						}
					} else {
						for (Tech tech : lstTechActivated) {
							if (tech != null && tech.getNickName() != null && tech.getNickName().equals(nickName)) {
								lstSelectedTech.add(tech);
								break;
							}
						}
					}
					// Mirrors the dialog's choice on the main spinner, then reloads the grid for
					// the new tech on the same date.
					renderTech();
					if (!lstSelectedTech.isEmpty()) {
						isOnlyGetAppt = true;
						GetApptForTechByDate getApptForTechByDateTask = new GetApptForTechByDate(FragmentBookingByTech.this);
						getApptForTechByDateTask.setDate(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
						getApptForTechByDateTask.execute();
					}
					renderTechAndDate(displayTechDate);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
		// The flag is released only after the whole dialog is built.
		renderQuantitiesMsg(listOrders);
		sync.set(false);
	}

    /**
     * For a random tech with appointments on the day, the orders are listed in lvMultiQtyAppt; in
     * every other case the notes area is hidden.
     */
    private void renderQuantitiesMsg(List<Order> listOrders) {
		if (lstSelectedTech == null || lstSelectedTech.get(0).getTechType() != TechType.RANDOM || listOrders == null || listOrders.isEmpty()) {
			layoutNotes.setVisibility(View.GONE);
			return;
		}

		List<Order> newListOrders = new ArrayList<>();
		int count = 0;
		for (Order order : listOrders) {
			if (order.getQuantity() != null) {
				count += order.getQuantity();
			}
			newListOrders.add(order);
		}

		ApptMultiQtyAdapter apptMultiQtyAdapter = new ApptMultiQtyAdapter(getContext(), newListOrders);
		lvMultiQtyAppt.setAdapter(apptMultiQtyAdapter);
    }

    /**
     * Builds the heading as the uppercased nickname, then the short weekday name from pattern "E",
     * then MM/dd/yyyy. With no tech the heading is blank.
     */
    private void renderTechAndDate(TextView displayTechDate) {
        String techDate = "";
        if(!lstSelectedTech.isEmpty()){
            techDate += lstSelectedTech.get(0).getNickName().toUpperCase() + " - ";
            techDate += DateUtil.formatDate(choosingDate, "E") + ", ";
            techDate += DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
        }
        displayTechDate.setText(techDate);
    }

    /**
     * Watches the full mobile field. It detaches itself while reformatting, and only a
     * 12-character entry or the no-mobile marker starts a lookup; a shorter entry is just
     * reformatted.
     */
    private TextWatcher textWatcherPhone = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			edtMobile.removeTextChangedListener(this);
			if (s.length() > 0)
				reformatPhone(edtMobile, s);
			if (s.length() != 12 && !s.toString().equalsIgnoreCase("XXXXXXXXXX")) {
				edtMobile.addTextChangedListener(this);
				return;
			}
			if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
				showDialog(getString(R.string.warning), FragmentBookingByTech.this.getContext().getString(R.string.network_turn_off));
			} else {
				closeAllKeyBoard();
				// Blacklist checking needs the setting on and a non-empty list. The match is a
				// substring test of the digits-only phone within the stored blacklist text, and
				// null settings count as not blacklisted.
				boolean IS_BLACKLIST = mDatabase.getGeneralSettingModel().getAppointmentSetting() != null ? mDatabase.getGeneralSettingModel()
						.getAppointmentSetting().getEnableBlackListAware() != null
						&& mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableBlackListAware()
						&& !TextUtils.isEmpty(mDatabase.getGeneralSettingModel().getAppointmentSetting().getBlackListPhones())
						&& mDatabase.getGeneralSettingModel().getAppointmentSetting().getBlackListPhones().contains(s.toString().replaceAll("-", ""))
						: false;
				if (IS_BLACKLIST) {
					TextView tvTitle = new TextView(getContext());
					tvTitle.setText(getContext().getString(R.string.warning));;
					tvTitle.setPadding(20, 20, 20, 20);
					tvTitle.setTextColor(Color.WHITE);
					tvTitle.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
					tvTitle.setCompoundDrawablePadding(20);
					tvTitle.setTextSize(26f);
					TextView customMessage = new TextView(getContext());
					customMessage.setText("This Mobile is in your BLACKLIST.\nPlease be aware of your booking.");;
					customMessage.setPadding(30, 40, 30, 40);
					customMessage.setTextColor(Color.WHITE);
					customMessage.setTextSize(24f);
					customMessage.setGravity(Gravity.CENTER);
					customMessage.setLineSpacing(2f, 1.5f);;
					new AlertDialog.Builder(getContext())
							.setCustomTitle(tvTitle)
							.setView(customMessage)
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("Continue", (dialog, which) -> {
								// Continuing past the warning still loads the customer and marks
								// the booking with the warning flag; cancelling resets the form.
								new GetCustInfoTask(FragmentBookingByTech.this).execute(s.toString().replaceAll("-", ""));
								isWarn = true;
							})
							.setNegativeButton("Cancel", (dialog, which) -> {
								clickToBtnCancel();
							})
							.show();
				} else{
					// When cancel-aware is on, a server check for warnings runs first and then
					// chains into GetCustInfoTask; otherwise the lookup runs directly.
					boolean IS_CANCEL_AWARE = mDatabase.getGeneralSettingModel().getAppointmentSetting() != null && mDatabase.getGeneralSettingModel()
							.getAppointmentSetting().getEnableCancelAware() != null
							&& mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableCancelAware();
					if(IS_CANCEL_AWARE){
						new CheckCancelAwareTask(FragmentBookingByTech.this).execute(s.toString().replaceAll("-", ""));
					} else {
						new GetCustInfoTask(FragmentBookingByTech.this).execute(s.toString().replaceAll("-", ""));
					}
					
				}
			}

			// Re-attached on every path that gets this far; the short-entry path re-attaches
			// itself before returning.
			edtMobile.addTextChangedListener(this);
		}
	};
	
	/**
	 * Searches customers by the last four digits. One match fills edtMobile, which sets off the
	 * full-mobile lookup through textWatcherPhone; several matches open a chooser; no match shows
	 * a message.
	 */
	private static class SearchCustomer extends AsyncTask<String, Void, List<Customer>> {
		private WeakReference<FragmentBookingByTech> mReference;

        SearchCustomer setmReference(FragmentBookingByTech mReference) {
            this.mReference = new WeakReference<>(mReference);
            return this;
        }


		@Override
		public void onPreExecute() {
			FragmentBookingByTech fragmentBookingByTech = mReference.get();
			if (fragmentBookingByTech == null) return;

            fragmentBookingByTech.showProcessing();
		}

		@Override
		public List<Customer> doInBackground(String ... phones) {
			FragmentBookingByTech fragmentBookingByTech = mReference.get();
			if (fragmentBookingByTech == null) return null;

            return fragmentBookingByTech.mDatabase.getCustomerModel().searchCustomers(fragmentBookingByTech.mDatabase.getStation().getPosId(),
					phones[0]);
		}

		@Override
		public void onPostExecute(List<Customer> customers) {
			FragmentBookingByTech fragmentBookingByTech = mReference.get();
			if (fragmentBookingByTech == null) return;

            fragmentBookingByTech.hideProcessing();
            fragmentBookingByTech.edtMobileLast4.getText().clear();
			if (customers == null || customers.size() == 0) {
                fragmentBookingByTech.showMessage("NO Record in File.\nPlease Re-enter Existed last 4.");
            } else {
                fragmentBookingByTech.edtMobileLast4.getText().clear();
				if (customers.size() == 1) {
					Customer c = customers.get(0);
					fragmentBookingByTech.edtMobile.setText(FormatUtils.formatPhoneNumber(c.getPhone()));
				}
                else {
					fragmentBookingByTech.showCustomersDialog(customers);
				}
			}
		}
	}
	
	/**
	 * Lists the services of one category in the picker grid. In category mode the grid is hidden
	 * and the category highlight is cleared instead, since categories are picked directly.
	 */
	private void renderServices(GridView gridServices, Long id) {
		gridServices.removeAllViewsInLayout();
		AppointmentSetting appointmentSetting = mDatabase.getGeneralSettingModel().getAppointmentSetting();
		if (appointmentSetting != null && appointmentSetting.getEnableServiceCategory()) {
			((View) gridServices.getParent()).setVisibility(View.GONE);
			serviceCatAdapter.setSelectedPos(-1);
			serviceCatAdapter.notifyDataSetChanged();
			return;
		}

		currentServices = mDatabase.getServiceModel().getServicesByCategoryIdForMainScreen(id);
		if (currentServices == null || currentServices.size() == 0) {
			sync.set(false);
			return;
		}

		// Marks each listed service as selected when its id matches one already chosen, so
		// reopening the picker shows earlier choices ticked.
		for (Service s : currentServices) {
			s.setSelect(false);
			for (Service ss : selectedServices) {
				if (ss.getId().longValue() == s.getId().longValue()) {
					s.setSelect(true);
					break;
				}
			}
		}

		final ServiceAdapter serviceAdapter = new ServiceAdapter(getContext(), currentServices);
		gridServices.setAdapter(serviceAdapter);
		// A tap toggles the service in or out of selectedServices and clears the list highlight,
		// under the sync guard.
		gridServices.setOnItemClickListener((parent, view, position, id1) -> {
            if (sync.get())
                return;
            sync.set(true);
            SERVICE_SELECTED_CURRENT_INDEX = -1;
            processSelectedService(currentServices.get(position));
            sync.set(false);
            serviceAdapter.notifyDataSetChanged();
        });
	}

	/**
	 * Redraws the chosen-categories list with names cut to 27 characters; the highlighted row uses
	 * the second colour and white text. An empty selection removes the adapter.
	 */
	private void renderSelectedServiceCat() {
		lvServicesCat.removeAllViewsInLayout();
		if (selectedServicesCat.size() > 0) {
			String serviceNames[] = new String[selectedServicesCat.size()];
			for (int i = 0; i < selectedServicesCat.size(); i++) {
				serviceNames[i] = FormatUtils.cutLineWithMaxLength(selectedServicesCat.get(i).getName(), 27);
			}

			adapterServiceCat = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, serviceNames) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView textView = (TextView) view.findViewById(android.R.id.text1);
					textView.setMaxLines(1);
					textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
					textView.setTextSize(20f);
					textView.setGravity(Gravity.CENTER);
					textView.setTextColor(Color.BLACK);

					if (position == SERVICE_CAT_SELECTED_CURRENT_INDEX) {
						view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
						textView.setTextColor(Color.WHITE);
					} else {
						view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
						textView.setTextColor(Color.BLACK);
					}
					
					return view;
				}
			};
			lvServicesCat.setAdapter(adapterServiceCat);
			return;
		}
		lvServicesCat.setAdapter(null);
	}
	
	/**
	 * Redraws the chosen-services list and adds up the services' times. When service durations
	 * apply and duration is not fixed, the total, raised to the minimum, becomes the duration: 20
	 * + 15 minutes with a 45 minute minimum gives 45. The field is then locked and the time
	 * cleared.
	 */
	private void renderSelectedService() {
		lvServices.removeAllViewsInLayout();
		if (selectedServices.size() > 0) {
            double price = 0;
			int duration = 0;
			String serviceNames[] = new String[selectedServices.size()];
			for (int i = 0; i < selectedServices.size(); i++) {
				serviceNames[i] = FormatUtils.cutLineWithMaxLength(selectedServices.get(i).getName(), 27);
                price += selectedServices.get(i).getSalePrice();
				duration += selectedServices.get(i).getTime();
			}

			adapterService = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, serviceNames) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView textView = (TextView) view.findViewById(android.R.id.text1);
					textView.setMaxLines(1);
					textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
					textView.setTextSize(20f);
					textView.setGravity(Gravity.CENTER);
					textView.setTextColor(Color.BLACK);

					if (position == SERVICE_SELECTED_CURRENT_INDEX) {
						view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
						textView.setTextColor(Color.WHITE);
					} else {
						view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
						textView.setTextColor(Color.BLACK);
					}
					
					return view;
				}
			};
			lvServices.setAdapter(adapterService);

            boolean applyServiceDuration = mDatabase.getGeneralSettingModel().getAppointmentSetting().getApplyServiceDuration();
			boolean isFixedDuration = mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration();
			if(applyServiceDuration && !isFixedDuration){
				if (duration < mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration()) {
					duration = mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration();
				}
				edtTime.getText().clear();
				edtDuration.setText(duration + "");
				edtDuration.setEnabled(false);
			}
			return;
		}
		// With nothing chosen, the default duration from settings comes back and the field is
		// editable again.
		lvServices.setAdapter(null);
		edtDuration.setText(mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration().toString());
		edtDuration.setEnabled(true);
	}
	
	/**
	 * Asks the server whether this phone carries a booking warning. A warning shows the same
	 * blocking dialog as the blacklist path; no warning goes straight to GetCustInfoTask. An
	 * exception gives an empty DTO, and a null result (fragment gone) does nothing.
	 */
	private static class CheckCancelAwareTask extends AsyncTask<String, Void, ApptWarnDTO> {
        private String mobilePhone = "";
        private WeakReference<FragmentBookingByTech> bookingByTechReference;

        CheckCancelAwareTask(FragmentBookingByTech fragmentBookingByTech) {
            this.bookingByTechReference = new WeakReference<>(fragmentBookingByTech);
        }

        @Override
		protected void onPreExecute() {
            FragmentBookingByTech fragmentBookingByTech = bookingByTechReference.get();
            if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return;

            fragmentBookingByTech.showProcessing();
		}

		@Override
		protected ApptWarnDTO doInBackground(String ... phones) {
            FragmentBookingByTech fragmentBookingByTech = bookingByTechReference.get();
            if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return null;
			try {
				mobilePhone = phones[0];
				return fragmentBookingByTech.mDatabase.getOrderModel().checkWaringByCustomerPhone(mobilePhone,
						fragmentBookingByTech.mDatabase.getStation().getPosId());
			} catch (Exception ex) {
				ex.printStackTrace();
				return new ApptWarnDTO();
			}
		}

		@Override
		protected void onPostExecute(ApptWarnDTO apptWarnDTO) {
            if (apptWarnDTO == null) return;

            FragmentBookingByTech fragmentBookingByTech = bookingByTechReference.get();
            if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return;

            fragmentBookingByTech.hideProcessing();
            if(apptWarnDTO != null && apptWarnDTO.isWarning()){
            	TextView tvTitle = new TextView(fragmentBookingByTech.getContext());
    			tvTitle.setText(fragmentBookingByTech.getContext().getString(R.string.warning));;
    			tvTitle.setPadding(20, 20, 20, 20);
    			tvTitle.setTextColor(Color.WHITE);
    			tvTitle.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
    			tvTitle.setCompoundDrawablePadding(20);
    			tvTitle.setTextSize(26f);
    			TextView customMessage = new TextView(fragmentBookingByTech.getContext());
    			customMessage.setText("This Mobile is in your BLACKLIST.\nPlease be aware of your booking.");;
    			customMessage.setPadding(30, 40, 30, 40);
    			customMessage.setTextColor(Color.WHITE);
    			customMessage.setTextSize(24f);
    			customMessage.setGravity(Gravity.CENTER);
    			customMessage.setLineSpacing(2f, 1.5f);;
                new AlertDialog.Builder(fragmentBookingByTech.getContext())
						.setCustomTitle(tvTitle)
						.setView(customMessage)
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("Continue", (dialog, which) -> {
							new GetCustInfoTask(fragmentBookingByTech).execute(mobilePhone);
							fragmentBookingByTech.isWarn = true;
						})
						.setNegativeButton("Cancel", (dialog, which) -> {
							fragmentBookingByTech.clickToBtnCancel();
						})
						.show();
            } else {
                new GetCustInfoTask(fragmentBookingByTech).execute(mobilePhone);
            }
            cancel(true);
		}
	}

	/**
	 * Switches to a no-mobile booking by writing the marker into edtMobile; textWatcherPhone then
	 * starts a lookup that returns an empty Customer for the marker.
	 */
	public void clickToRegisterNoMobile() {
		if (sync.get())
			return;

		sync.set(true);
		
		btnShowHistory.setVisibility(View.GONE);
		
		if (CUSTOMER_INFO == null) {
			CUSTOMER_INFO = new Customer();
		}
		
		edtMobile.setText("XXXXXXXXXX");
		
		sync.set(false);
	}

	/**
	 * Chooses the random tech, points the spinner at its first entry and opens the time grid when
	 * a date is already set.
	 */
	public void clickToBtnTechRandom() {
		Tech whRandom = mDatabase.getTechModel().getRandomTech();
		if (whRandom != null && whRandom.getId() != null) {
			lstSelectedTech.clear();
			lstSelectedTech.add(whRandom);
			spinnerTech.setSelection(0);
			renderAutoDialogTime();
		}
	}

	/**
	 * Opens the time grid only when a tech and a date are both present, closing any custom
	 * keyboard first.
	 */
	private void renderAutoDialogTime() {
		if (lstSelectedTech == null || lstSelectedTech.isEmpty() || TextUtils.isEmpty(edtDate.getText())){
			return;
		}

		closeAllKeyBoard();
		clickToEdtTime();
	}

	private void closeAllKeyBoard() {
		if (customizeKeyBoard != null && customizeKeyBoard.isShowing())
			customizeKeyBoard.dismiss();

		if(numberSymbolKeyBoardDialog!=null && numberSymbolKeyBoardDialog.isShowing())
			numberSymbolKeyBoardDialog.dismiss();
	}

	private void cancelPersonalInfo() {
		edtFirstName.getText().clear();
		edtLastName.getText().clear();
		edtEmail.getText().clear();
		edtRemarks.getText().clear();
	}

	/**
	 * Returns the form to its starting state: customer and order are dropped, the duration goes
	 * back to the setting, and the random tech is selected again. Arguments are cleared so that
	 * onStart does not restore old values.
	 */
	private void cancelForm() {

		cancelPersonalInfo();

		ORDER_INFO = new Order();
		CUSTOMER_INFO = null;

		edtMobile.getText().clear();
		edtMobile.requestFocus();
		
		edtDate.getText().clear();
		edtDuration.getText().clear();
		
		lvServices.setAdapter(null);
		edtDuration.setEnabled(!mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration());
		edtTime.getText().clear();
		lstSelectedTech.clear();

		edtQuantity.getText().clear();
		
		if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration() != null) {
			edtDuration.setText(mDatabase.getGeneralSettingModel().getAppointmentSetting().getDuration().toString());
		}

		spinnerTech.setSelection(0);
		Tech whRandom = mDatabase.getTechModel().getRandomTech();
		if (whRandom != null && whRandom.getId() != null) {
			lstSelectedTech.add(whRandom);
		}
		
		isWarn = false;
		if(getArguments() != null) getArguments().clear();
	}
	
	/**
	 * Validates in a fixed order: network, tech, minimum duration unless fixed, date, time, email
	 * format, repeat cycles, mobile. It then fills CUSTOMER_INFO and runs the cap check, which
	 * leads on to callCreateAppt.
	 */
	public void clickToBtnSubmit() {

		if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
			showDialog(getString(R.string.warning), FragmentBookingByTech.this.getContext().getString(R.string.network_turn_off));
			return;
		}

		if (sync.get())
			return;
		sync.set(true);

		if (lstSelectedTech.isEmpty()) {
			showDialog(getString(R.string.warning), "Select the tech for appointment.");
			return;
			}

		//Check Duration
		boolean isFiexdDuration = mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration();
		// A fixed duration skips the minimum check, since the field cannot be edited then.
		if(!isFiexdDuration){
			if (NumberUtil.parseInt(edtDuration.getText().toString()) < mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration()) {
				showDialog(getString(R.string.warning), "Duration CANNOT be less than " + mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration() + " minutes");
				edtDuration.requestFocus();
				return;
			}
		}
		//Check Date
		if (edtDate.getText().toString().isEmpty()) {
			showDialog(getString(R.string.warning), "Date is required.");
			edtDate.requestFocus();
			return;
		}
		
		//Check Time
		if (edtTime.getText().toString().isEmpty()) {
			showDialog(getString(R.string.warning), "Time is required.");
			edtTime.requestFocus();
			return;
		}
		
		//Check E-mail
		if(!TextUtils.isEmpty(edtEmail.getText())) {
			if (!ConfigUtil.validateEmail(edtEmail.getText().toString())) {
				showDialog(getString(R.string.warning), "Email is not available.");
				edtEmail.requestFocus();
				return;
			}
		}
		
		// Check Repeat
		if (spinnerWeeks != null && NumberUtil.parseInt(String.valueOf(spinnerWeeks.getSelectedItem())) > 0) {
			if (NumberUtil.parseInt(edtRepeatTimes.getText().toString()) < 2) {
				showDialog("Warning", "No. of Cycle CANNOT  be less than 2");
				edtRepeatTimes.requestFocus();
				return;
			}
		}
		
		// Check Mobile
		if(TextUtils.isEmpty(edtMobile.getText()) || edtMobile.getText().toString().length() < 12){
			new AlertDialog.Builder(getContext()).setTitle(getContext().getString(R.string.confirm))
		      .setMessage("Would you like to enter MOBILE ?")
		      .setCancelable(false)
		      .setIcon(android.R.drawable.ic_dialog_alert)
		      .setPositiveButton(android.R.string.yes, (dialog,which) -> {
		    	  edtMobile.requestFocus();
		    	  sync.set(false);
		      })
		      .setNegativeButton(android.R.string.no, (dialog, which) -> {
                  sync.set(false);
                  clickToRegisterNoMobile();
                  // Submit is retried after 1 s so the lookup started by the marker can fill
                  // CUSTOMER_INFO first.
                  myHander.postDelayed(() -> clickToBtnSubmit(), 1000);
              })
		      .show();
			return;
		}
		
		if (CUSTOMER_INFO == null) {
			CUSTOMER_INFO = new Customer();
		}
		// A customer without an id is new, so the phone without dashes and the new-customer
		// defaults are set here. A found customer keeps its stored values.
		if(CUSTOMER_INFO.getId() == null){
			CUSTOMER_INFO.setPhone(edtMobile.getText().toString().replaceAll("-", ""));
			CUSTOMER_INFO.setSocialNetwork("");
			CUSTOMER_INFO.setClassification(Classification.NEW);
			CUSTOMER_INFO.setCreatedDate(new Date());
			CUSTOMER_INFO.setLastModifiedDate(new Date());
			CUSTOMER_INFO.setStatus(UserStatus.ACTIVATED);
			CUSTOMER_INFO.setPosId(mDatabase.getStation().getPosId());
		}
		
		if(!TextUtils.isEmpty(edtFirstName.getText())){
			CUSTOMER_INFO.setFirstName(edtFirstName.getText().toString());
		} else {
			// A first name is always stored, with "Unk" when the field is blank.
			CUSTOMER_INFO.setFirstName("Unk");
		}
		CUSTOMER_INFO.setLastName(edtLastName.getText().toString());
		CUSTOMER_INFO.setEmail(edtEmail.getText().toString());
		
		CheckApptTimeAvailableTask checkApptTimeAvailableTask = new CheckApptTimeAvailableTask(FragmentBookingByTech.this);
		checkApptTimeAvailableTask.execute(CUSTOMER_INFO.getPhone());
	}

	/**
	 * Enforces a limit of 200 appointments per customer. The check passes for the no-mobile
	 * marker, for a phone with no stored customer, and when unlimited booking is on. An exception
	 * fails the check.
	 */
	private static class  CheckApptTimeAvailableTask extends AsyncTask<String, Void, Boolean> {
		private WeakReference<FragmentBookingByTech> bookingByTechReference;

		CheckApptTimeAvailableTask(FragmentBookingByTech fragmentBookingByTech) {
			this.bookingByTechReference = new WeakReference<>(fragmentBookingByTech);
		}

		@Override
		protected void onPreExecute() {
			FragmentBookingByTech fragmentBookingByTech = bookingByTechReference.get();
			if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return;
			fragmentBookingByTech.showProcessing();
		}

		@Override
		protected Boolean doInBackground(String ... phones) {
			FragmentBookingByTech fragmentBookingByTech = bookingByTechReference.get();
			if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return null;
			try {
				int countAppointments = 0;

				String phone = phones[0];
				if (phone.equals("XXXXXXXXXX"))
					return true;

				Customer c = fragmentBookingByTech.mDatabase.getCustomerModel().getCustomerByPhone(phone, fragmentBookingByTech.mDatabase.getStation().getPosId());
				if (c == null || c.getId() == null) {
					return true;
				}

				boolean unlimit = fragmentBookingByTech.mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableUnlimitedBooking();
				if (unlimit) {
					return true;
				}
				
				List<Order> apptOrders = fragmentBookingByTech.mDatabase.getOrderModel().getListAppointmentsForCustomer(c.getId(), fragmentBookingByTech.mDatabase.getStation().getPosId());
				// Counting only starts once 200 or more are returned. The order being edited is
				// left out, so 200 returned where one is ORDER_INFO counts 199 and passes.
				if (apptOrders != null && apptOrders.size() >= 200) {
					for (Order ord : apptOrders) {
						if (fragmentBookingByTech.ORDER_INFO != null && fragmentBookingByTech.ORDER_INFO.getId() != null
								&& Objects.equals(ord.getId(), fragmentBookingByTech.ORDER_INFO.getId())) {
							continue;
						}
						
						countAppointments++;
					}

					if (countAppointments >= 200) {
						return false;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			FragmentBookingByTech fragmentBookingByTech = bookingByTechReference.get();
			if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return;
			// Objects.equals also treats a null result as failure, which shows the cap warning.
			if (Objects.equals(result, true)) {
				fragmentBookingByTech.callCreateAppt();
			} else {
				fragmentBookingByTech.hideProcessing();
				fragmentBookingByTech.showDialog(fragmentBookingByTech.getString(R.string.warning)
						, String.format("You have %s appointments.\nYou CAN NOT make a new appointment.", 200));
			}
		}

	}
	
	/**
	 * Puts the form values into ORDER_INFO on the main thread. The processing overlay from the cap
	 * check stays up until CreateApptTask or the conflict dialog hides it.
	 */
	private void callCreateAppt(){
		if (ORDER_INFO == null) {
			ORDER_INFO = new Order();
		}

		ORDER_INFO.setDate(!TextUtils.isEmpty(edtDate.getText().toString()) ? DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy") : null);
		ORDER_INFO.setTime(!TextUtils.isEmpty(KEEP_TIME_24H_FORMAT) ? KEEP_TIME_24H_FORMAT : "");
		long time = 0;
		// Moves the picked time onto the chosen day. Subtracting the parsed "00:00" and adding the
		// parsed time adds only the time of day: "14:30" minus "00:00" is 52,200,000 ms, or 14.5
		// hours past the date's value.
		if (ORDER_INFO.getDate() != null && ORDER_INFO.getTime() != null && ORDER_INFO.getTime().length() != 0) {
			time = ORDER_INFO.getDate().getTime();
			time -= DateUtil.formatStringToDate("00:00", "HH:mm").getTime();
			time += DateUtil.formatStringToDate(ORDER_INFO.getTime(), "HH:mm").getTime();
		}
		ORDER_INFO.setOrderDate(new Date(time));
		ORDER_INFO.setRemarks(!TextUtils.isEmpty(edtRemarks.getText()) ? edtRemarks.getText().toString() : "");
		ORDER_INFO.setDuration(NumberUtil.parseInt(edtDuration.getText().toString()));
		ORDER_INFO.setPosId(mDatabase.getStation().getPosId());
		ORDER_INFO.setStatus(OrderStatus.APPT);
		ORDER_INFO.setType(OrderType.APPT);
		ORDER_INFO.setCustomer(CUSTOMER_INFO);
		ORDER_INFO.setTech(lstSelectedTech.get(0));
		ORDER_INFO.setCreatedDate(new Date());
		ORDER_INFO.setLastModifiedDate(new Date());
		ORDER_INFO.setInterest("");
		// New orders, and orders with a missing or blank UUID, get a random UUID; an edited order
		// keeps its own. CreateApptTask uses this UUID as its duplicate key.
		if (ORDER_INFO.getId() == null || ORDER_INFO.getUuid() == null || (ORDER_INFO.getUuid() != null && ORDER_INFO.getUuid().length() == 0)) {
			ORDER_INFO.setUuid(UUID.randomUUID().toString());
		}
		ORDER_INFO.setWarning(isWarn);
		// In category mode the chosen categories are saved. Otherwise the categories are worked
		// out from the chosen services, skipping unknown ones and any already in the list.
		if(mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory()){
			ORDER_INFO.setSelectedServicesCat(selectedServicesCat);
		} else {
			List<ServiceCategory> listTempCats = new ArrayList<>();
			for (Service service : selectedServices) {
				ServiceCategory category = mDatabase.getServiceCategoryModel().findServiceCategoryByIdInLocal(service.getCategoryId());
				if (category == null || category.getId() == null || listTempCats.contains(category))
					continue;
				listTempCats.add(category);
			}
			ORDER_INFO.setSelectedServicesCat(listTempCats);
		}

		ORDER_INFO.setSelectedServices(selectedServices);

		ORDER_INFO.setRepeatTime(NumberUtil.parseInt(edtRepeatTimes.getText().toString()));
		// Maps the weeks label to a repeat value; "0" or anything else clears the repeat.
		switch (spinnerWeeks.getSelectedItem().toString()) {
		case "1":
			ORDER_INFO.setRepeat(Order.REPEAT.WEEK);
			break;
		case "2":
			ORDER_INFO.setRepeat(Order.REPEAT.WEEK2);
			break;
		case "3":
			ORDER_INFO.setRepeat(Order.REPEAT.WEEK3);
			break;
		case "4":
			ORDER_INFO.setRepeat(Order.REPEAT.WEEK4);
			break;
		default:
			ORDER_INFO.setRepeat(null);
			break;
		}

		// For a repeating booking each later occurrence is checked against the tech's appointments
		// from the start date on. The loop starts at 1 because occurrence 0 is the booking itself,
		// already checked on the grid: 4 cycles check the offsets getDays() × 1, × 2 and × 3.
		if (ORDER_INFO.getRepeat() != null) {

			List<Order> conflictOrders = new ArrayList<>();
			List<Order> apptOrders = mDatabase.getOrderModel().findAllAppointmentFromStartDate(ORDER_INFO.getOrderDate());
			for (int i = 1; i < ORDER_INFO.getRepeatTime(); i++) {
				Order anotherOrder = new Order();
				anotherOrder.setTech(ORDER_INFO.getTech());

				Date nextDate = DateUtil.getFutureDay(ORDER_INFO.getOrderDate(), ORDER_INFO.getRepeat().getDays() * i);
				anotherOrder.setOrderDate(nextDate);
				System.out.println("CHECK " + anotherOrder.getOrderDate());
				Order crash = checkConflict(anotherOrder, apptOrders);
				if (crash != null) {
					System.out.println("CONFLICT" + crash.getOrderDate());
					conflictOrders.add(crash);
				}
			}

			// With no conflicts the order is saved at once. Otherwise the conflicting dates are
			// listed in MM/dd/yyyy h:mm a, and confirming sends the same ORDER_INFO.
			if (conflictOrders.isEmpty()) {
				System.out.println("SKIP");
				CreateApptTask createApptTask = new CreateApptTask(this);
				createApptTask.execute(ORDER_INFO);
				return;
			} else {
				hideProcessing();
				
				List<String> listConflictDate = new ArrayList<>();
				for (Order order : conflictOrders) {
					listConflictDate.add(DateUtil.formatDate(order.getOrderDate(), "MM/dd/yyyy h:mm a"));
				}

				String msg = "%s has appointment(s) on:\n - %s\n\n Do you still want to continue with your \nbooking WITHOUT the above date?\n\n";
				
				String finalMsg = String.format(msg, ORDER_INFO.getTech().getNickName().toUpperCase(), TextUtils.join("\n - ", listConflictDate));
				final Dialog confirmDialog = new Dialog(getContext());
				showConfirmDialog(confirmDialog, getContext().getString(R.string.warning), finalMsg, (v) -> {
                    sync.set(false);
                    confirmDialog.dismiss();
                    showProcessing();
                    CreateApptTask createApptTask = new CreateApptTask(this);
                    createApptTask.execute(ORDER_INFO);
                }, (v) -> {
                    // Declining releases the flag and keeps the form as it is.
                    sync.set(false);
                    confirmDialog.dismiss();
                });
				return;
			}
		}

		CreateApptTask createApptTask = new CreateApptTask(this);
		createApptTask.execute(ORDER_INFO);
	}

	// Create Appointment
	private static class CreateApptTask extends AsyncTask<Order, Void, Order> {
        private WeakReference<FragmentBookingByTech> bookingByTechReference;

		CreateApptTask(FragmentBookingByTech fragmentBookingByTech) {
            this.bookingByTechReference = new WeakReference<>(fragmentBookingByTech);
		}

		@Override
		protected Order doInBackground(Order ... orders) {
            FragmentBookingByTech fragmentBookingByTech = bookingByTechReference.get();
			Order order = orders[0];
			try {
                if (fragmentBookingByTech == null) {
					order.setStatusCode(1);
					order.setMessage("Something is wrong!");
					return order;
				}

                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
					order.setSync(false);
					long time = 0;
					if (order.getDate() != null && order.getTime() != null && order.getTime().length() != 0) {
						time = order.getDate().getTime();
						time -= DateUtil.formatStringToDate("00:00", "HH:mm").getTime();
						time += DateUtil.formatStringToDate(order.getTime(), "HH:mm").getTime();
					}
					order.setOrderDate(new Date(time));
                    fragmentBookingByTech.mDatabase.getOrderModel().saveNewOrderToLocal(order);
				} else {
					if (order.getId() != null) {
                        order = fragmentBookingByTech.mDatabase.getOrderModel().updateOrder(order);
					} else {
                        // A UUID already sent means this create already ran, so null is returned
                        // and onPostExecute only releases the flag.
                        if (fragmentBookingByTech.orderTransMap.containsKey(order.getUuid())) {
							Log.i(TAG, "DUP FOR " + order.toString());
							return null;
						}
                        fragmentBookingByTech.orderTransMap.put(order.getUuid(), true);
                        order = fragmentBookingByTech.mDatabase.getOrderModel().createOrder(order);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				order.setStatusCode(1);
				order.setMessage("Something is wrong!");
			}
			return order;
		}

		@Override
		protected void onPostExecute(Order order) {
            FragmentBookingByTech fragmentBookingByTech = bookingByTechReference.get();
            if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return;
            fragmentBookingByTech.hideProcessing();
			if (order == null) {
				fragmentBookingByTech.sync.set(false);
				cancel(true);
				return;
			}
			// The flag must be released before clickToBtnCancel, which returns at once while the
			// flag is set and would leave the form filled.
			if (order.getStatusCode() == 0) {
                fragmentBookingByTech.requiredFieldInForm("Appointment has been saved successfully.");
                fragmentBookingByTech.sync.set(false);
                fragmentBookingByTech.clickToBtnCancel();
			} else {
                fragmentBookingByTech.showDialog(fragmentBookingByTech.getString(R.string.warning), order.getMessage());
                fragmentBookingByTech.sync.set(false);
			}
			cancel(true);
		}
	}

	/**
	 * Loads a customer by phone. The marker, or being offline, gives an empty Customer; online,
	 * the stored customer gets the phone as typed.
	 */
	private static class GetCustInfoTask extends AsyncTask<String, Void, Customer> {

        private WeakReference<FragmentBookingByTech> bookingByTechReference;

        GetCustInfoTask(FragmentBookingByTech fragmentBookingByTech) {
            this.bookingByTechReference = new WeakReference<>(fragmentBookingByTech);
        }

        @Override
		protected void onPreExecute() {
            FragmentBookingByTech fragmentBookingByTech = bookingByTechReference.get();
			if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return;

            fragmentBookingByTech.showProcessing();
		}

		@Override
		protected Customer doInBackground(String ... phones) {
			FragmentBookingByTech fragmentBookingByTech = bookingByTechReference.get();
			if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return null;
			Customer customer = new Customer();
			try {
				String phone = phones[0];
				if(phone.replaceAll("-", "").equalsIgnoreCase("XXXXXXXXXX")){
		             return customer;
				}
				
                if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                    customer = fragmentBookingByTech.mDatabase.getCustomerModel().getCustomerByPhone(phone, fragmentBookingByTech.mDatabase.getStation().getPosId());
					customer.setPhone(phone);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return customer;
		}

		@Override
		protected void onPostExecute(Customer customer) {
            FragmentBookingByTech fragmentBookingByTech = bookingByTechReference.get();
			if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return;
			
			fragmentBookingByTech.closeAllKeyBoard();
            if (fragmentBookingByTech.savedInstanceState == null)
                fragmentBookingByTech.savedInstanceState = new Bundle();
            // The loaded customer is also written into the arguments, under the key customer_info.
            fragmentBookingByTech.savedInstanceState.putString("customer_info", fragmentBookingByTech.gson.toJson(customer));
            fragmentBookingByTech.setArguments(fragmentBookingByTech.savedInstanceState);
            // An empty mobile field is filled from the customer, with the marker used when the
            // phone is null.
            if (fragmentBookingByTech.edtMobile.getText().length() == 0)
                fragmentBookingByTech.edtMobile
						.setText(customer.getPhone() == null ? "XXXXXXXXXX" : customer.getPhone());
            fragmentBookingByTech.CUSTOMER_INFO = customer;

            // A customer with a positive id counts as existing: the name and email are filled in,
            // history is offered when enabled, and their appointments are checked. Anyone else
            // gets cleared personal fields and a new-account prompt, except for the no-mobile
            // marker.
            if ((fragmentBookingByTech.CUSTOMER_INFO.getId() != null && fragmentBookingByTech.CUSTOMER_INFO.getId() > 0)) {
                fragmentBookingByTech.edtFirstName.setText(!TextUtils.isEmpty(fragmentBookingByTech.CUSTOMER_INFO
                        .getFirstName()) ? fragmentBookingByTech.CUSTOMER_INFO.getFirstName() : "");
                fragmentBookingByTech.edtLastName.setText(!TextUtils.isEmpty(fragmentBookingByTech.CUSTOMER_INFO
                        .getLastName()) ? fragmentBookingByTech.CUSTOMER_INFO.getLastName() : "");
                fragmentBookingByTech.edtEmail.setText(!TextUtils.isEmpty(fragmentBookingByTech.CUSTOMER_INFO
                        .getEmail()) ? fragmentBookingByTech.CUSTOMER_INFO.getEmail() : "");

				if (fragmentBookingByTech.mDatabase.getGeneralSettingModel().getGeneralSetting() != null && fragmentBookingByTech.mDatabase.getGeneralSettingModel().getGeneralSetting().getDisplayCustomerHistory()) {
                    fragmentBookingByTech.btnShowHistory.setVisibility(View.VISIBLE);
				}
				new GetApptTask(fragmentBookingByTech).execute();
            } else {
                fragmentBookingByTech.hideProcessing();
                fragmentBookingByTech.cancelPersonalInfo();
                if (!fragmentBookingByTech.edtMobile.getText().toString().replaceAll("-", "").equalsIgnoreCase("XXXXXXXXXX")) {
                    if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                        fragmentBookingByTech.requiredFieldInForm(fragmentBookingByTech.getString(R.string.msg_appt_new_account));
                    } else {
                        fragmentBookingByTech.requiredFieldInForm(fragmentBookingByTech.getString(R.string.msg_appt_new_account_offline));
                    }
                }
			}
            cancel(true);
		}
	}

	/**
	 * Checks an existing customer's appointments. None means the booking goes on; 200 or more
	 * without unlimited booking blocks it; otherwise the user chooses between updating the first
	 * listed appointment and booking a new one.
	 */
	private static class GetApptTask extends AsyncTask<Void, Void, List<Order>> {
        private WeakReference<FragmentBookingByTech> bookingByTechReference;

        GetApptTask(FragmentBookingByTech fragmentBookingByTech) {
            this.bookingByTechReference = new WeakReference<>(fragmentBookingByTech);
        }

        @Override
		protected void onPreExecute() {
            FragmentBookingByTech fragmentBookingByTech = bookingByTechReference.get();
			if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return;
            fragmentBookingByTech.showProcessing();
		}

		@Override
		protected List<Order> doInBackground(Void ... params) {
			FragmentBookingByTech fragmentBookingByTech = bookingByTechReference.get();
			if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return null;
			try {
				return fragmentBookingByTech.mDatabase.getOrderModel().getListAppointmentsForCustomer(fragmentBookingByTech.CUSTOMER_INFO
						.getId(), fragmentBookingByTech.mDatabase.getStation().getPosId());
			} catch (Exception ex) {
				ex.printStackTrace();
				return new ArrayList<>();
			}
		}

		@Override
		protected void onPostExecute(List<Order> listOrders) {
			FragmentBookingByTech fragmentBookingByTech = bookingByTechReference.get();
			if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return;
			if (Objects.equals(listOrders, null) || listOrders.isEmpty()) {
				fragmentBookingByTech.hideProcessing();
				cancel(true);
				return;
			}
			
			boolean enableUnlimit = fragmentBookingByTech.mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableUnlimitedBooking();
			
			// Above 199, meaning 200 or more, matches the 200 cap in CheckApptTimeAvailableTask.
			if (!enableUnlimit && listOrders.size() > 199) {
				fragmentBookingByTech.showDialog(fragmentBookingByTech.getString(R.string.warning)
						, String.format("You have %s appointments.\nYou CAN NOT make a new appointment.", 200));
                fragmentBookingByTech.cancelPersonalInfo();
				fragmentBookingByTech.hideProcessing();
				cancel(true);
				return;
			}

            Order lastApptOrder = listOrders.get(0);
			StringBuilder orderDateTime = new StringBuilder();

			orderDateTime.append(lastApptOrder.getDate() != null ? DateUtil.formatDate(lastApptOrder.getDate(), "MM/dd/yyyy") : "");
			
			// The stored 24-hour time is added in h:mm a form after the MM/dd/yyyy date for the
			// message.
			if(TextUtils.isEmpty(lastApptOrder.getTime()) == false){
				Date date1 = DateUtil.formatStringToDate(lastApptOrder.getTime(), "HH:mm");
				orderDateTime.append(" ");
				orderDateTime.append(DateUtil.convertDatetoStringByPattern("h:mm a", date1));;
			}

			String description = String.format(fragmentBookingByTech.getString(R.string.appt_update_template_msg), orderDateTime);

			TextView tvTitle = new TextView(fragmentBookingByTech.getContext());
			tvTitle.setText(fragmentBookingByTech.getContext().getString(R.string.warning));;
			tvTitle.setPadding(20, 20, 20, 20);
			tvTitle.setTextColor(Color.WHITE);			
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
			tvTitle.setCompoundDrawablePadding(20);
			tvTitle.setTextSize(26f);
			TextView customMessage = new TextView(fragmentBookingByTech.getContext());
			customMessage.setText(description);;
			customMessage.setPadding(30, 40, 30, 40);
			customMessage.setTextColor(Color.WHITE);
			customMessage.setTextSize(24f);
			customMessage.setGravity(Gravity.CENTER);
			customMessage.setLineSpacing(2f, 1.5f);;
			new AlertDialog.Builder(fragmentBookingByTech.getContext())
					.setCustomTitle(tvTitle)
					.setView(customMessage)
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(fragmentBookingByTech.getString(R.string.update_msg_uppercase), (dialog, which) -> {
						// Update loads the first listed order into the form; choosing a new
						// booking clears the date and time.
						fragmentBookingByTech.ORDER_INFO = listOrders.get(0);
                        fragmentBookingByTech.renderAppt(fragmentBookingByTech.ORDER_INFO);
                    })
					.setNegativeButton(fragmentBookingByTech.getString(R.string.booking_msg_uppercase), (dialog, which) -> {
						fragmentBookingByTech.edtDate.getText().clear();
						fragmentBookingByTech.edtTime.getText().clear();
                    })
					.show();
			
			fragmentBookingByTech.hideProcessing();
			cancel(true);
		}
	}
	
	/**
	 * Fills the form from an existing order. It stops after setting the customer when the customer
	 * has no positive id, and stops after the customer fields when the order has no positive id.
	 */
	private void renderAppt(Order myAppt) {
		
		closeAllKeyBoard();

		if(myAppt ==  null) return;
		
		CUSTOMER_INFO = myAppt.getCustomer();

		if(myAppt.getWarning() != null){
			isWarn = myAppt.getWarning();
		}

		if (CUSTOMER_INFO == null || CUSTOMER_INFO.getId() == null || CUSTOMER_INFO.getId() <= 0) {
			return;
        }

		edtFirstName.setText(!TextUtils.isEmpty(CUSTOMER_INFO.getFirstName()) ? CUSTOMER_INFO.getFirstName() : "");
        edtLastName.setText(!TextUtils.isEmpty(CUSTOMER_INFO.getLastName()) ? CUSTOMER_INFO.getLastName() : "");
        edtEmail.setText(!TextUtils.isEmpty(CUSTOMER_INFO.getEmail()) ? CUSTOMER_INFO.getEmail() : "");
        // The phone watcher is detached while the mobile is set, so loading an order does not
        // start another customer lookup.
        this.edtMobile.removeTextChangedListener(textWatcherPhone);
		this.edtMobile.setText(!TextUtils.isEmpty(CUSTOMER_INFO.getPhone()) ? FormatUtils.formatPhoneNumber(CUSTOMER_INFO.getPhone()) : "");
		this.edtMobile.addTextChangedListener(textWatcherPhone);

		if (myAppt == null || myAppt.getId() == null || myAppt.getId() <= 0) {
			return;
		}
		
		ORDER_INFO = myAppt;
		if (ORDER_INFO.getTech() != null) {
			lstSelectedTech.clear();
			lstSelectedTech.add(ORDER_INFO.getTech());
			
			for (int i = 0; i < lstTechNick.size(); i++) {
				if (lstTechNick.get(i).equals(ORDER_INFO.getTech().getNickName())) {
					spinnerTech.setSelection(i);
					break;
				}
			}
		}
		spinnerTech.setVisibility(View.VISIBLE);
		// The tech listener is taken off so that setting the spinner and time here does not clear
		// edtTime; it is put back after 500 ms.
		spinnerTech.setOnItemSelectedListener(null);

		edtQuantity.setText(ORDER_INFO.getQuantity() != null ? ORDER_INFO.getQuantity().toString() : "1");

		edtDate.setText(DateUtil.formatDate(ORDER_INFO.getDate(), "MM/dd/yyyy"));
		edtRemarks.setText(ORDER_INFO.getRemarks());
		// The stored time goes through the 24-hour watcher, which refills KEEP_TIME_24H_FORMAT and
		// shows the 12-hour form.
		edtTime.setText(ORDER_INFO.getTime());

		myHander.postDelayed(() -> spinnerTech.setOnItemSelectedListener(onItemSelectedListenerForTech), 500);

		// Opens the time grid for the loaded date and tech so the user can keep or change the
		// slot.
		renderAutoDialogTime();

		selectedServices.clear();
		if (ORDER_INFO.getSelectedServices() != null) {
			selectedServices.addAll(ORDER_INFO.getSelectedServices());
		}
		renderSelectedService();
		
		selectedServicesCat.clear();
		if (ORDER_INFO.getSelectedServicesCat() != null) {
			selectedServicesCat.addAll(ORDER_INFO.getSelectedServicesCat());
		}
		renderSelectedServiceCat();

		// The order's own duration replaces any total worked out by renderSelectedService and
		// makes the field editable.
		if (ORDER_INFO.getDuration() != null) {
			edtDuration.setEnabled(true);
			edtDuration.setText(ORDER_INFO.getDuration().toString());
		}
		
	}

	/**
	 * Fills three lists for both time grids. lstExcludedTime holds taken start times, off times
	 * and past times today. lstExcludedTime2 holds slots covered by existing bookings and slots
	 * too close before them. lstExcludedTimeForTime2 holds hours outside opening time or on a day
	 * off.
	 */
	private void renderAvailableTimeTableForAppt(final List<Order> apptOrders, final String appDate, final boolean onVacation, Tech tech) {

		List<String> lstExcludedTime = new ArrayList<>();
		List<String> lstExcludedTimeForTime2 = new ArrayList<>();
		List<String> lstExcludedTime2 = new ArrayList<>();
		List<String> lstDurationsTime = new ArrayList<>();
		// A random tech does not block booked slots; only named techs have their appointments
		// excluded.
		if (lstSelectedTech != null && !lstSelectedTech.isEmpty() && !lstSelectedTech.get(0).getNickName().equals("RANDOM")
				&& lstSelectedTech.get(0).getTechType() != TechType.RANDOM) {
			for (Order o : apptOrders) {
				// The current customer's own appointments are not counted as taken.
				if (CUSTOMER_INFO != null && CUSTOMER_INFO.getId() != null && Objects.equals(CUSTOMER_INFO.getId(), o.getCustomer().getId()))
					continue;

				lstExcludedTime.add(o.getTime());

				// Marks the 15-minute slots an existing booking covers after its start. 45 minutes
				// gives 45/15 = 3, less 1 because the end lands on a slot, so 10:15 and 10:30 for
				// a 10:00 start; 50 minutes gives 3 slots, 10:15 to 10:45.
				int addQuatity = 0;
				if (o.getDuration() != null) {
					addQuatity = o.getDuration() / 15;
					if (o.getDuration() % 15 == 0) {
						addQuatity = addQuatity - 1;
					}
				}
				Date startDate = DateUtil.formatStringToDate(o.getTime(), "HH:mm");
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(startDate);
				while (addQuatity > 0) {
					calendar.add(Calendar.MINUTE, 15);
					lstExcludedTime2.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));
					addQuatity--;
				}
			}
		}

		for (String sTime : lstExcludedTime) {
			// Blocks start times that would run into a taken start, using the new duration. 30
			// minutes gives 30/15 - 1 = 1, blocking 09:45 before a 10:00 booking; 40 minutes gives
			// 2, blocking 09:45 and 09:30.
			int checkQuatity = NumberUtil.parseInt(edtDuration.getText().toString());
			int addQuatity = 0;
			if (checkQuatity % 15 != 0) {
				addQuatity = checkQuatity / 15;
			} else {
				addQuatity = (checkQuatity / 15) - 1;
			}

			Date startDate = DateUtil.formatStringToDate(sTime, "HH:mm");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startDate);
			while (addQuatity > 0) {
				calendar.add(Calendar.MINUTE, -15);
				lstDurationsTime.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));
				addQuatity--;
			}
		}
		lstExcludedTime2.addAll(lstDurationsTime);
		
		TimeUtil timeUtil = new TimeUtil();

		// The grid runs from 08:00 up to 22:00.
		Date eightAmDate = DateUtil.formatStringToDate("08:00", "HH:mm");
		Date tenPmDate = DateUtil.formatStringToDate("22:00", "HH:mm");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(eightAmDate);

		//check OPEN HOUR
		AppointmentSetting appointmentSetting = mDatabase.getGeneralSettingModel().getAppointmentSetting();
		// The tech's own working times are used when set; otherwise the salon's opening hours
		// apply.
		List<OpenHours> openHoursList  = tech.getWorkingTimes() ;
		if(openHoursList == null) {
			openHoursList = appointmentSetting.getOpenHoursList();
		}

		String nameDayOfWeek = "";
		String dayOfDate = "";
		// EEE in Locale.US gives an uppercase day such as MON to compare with OpenHours; MM/dd is
		// the form matched against the salon's day-off entries.
		if(choosingDate != null){
			DateFormat format = new SimpleDateFormat("EEE", Locale.US);
			nameDayOfWeek = format.format(choosingDate).toUpperCase();
			
			DateFormat f = new SimpleDateFormat("MM/dd", Locale.US);
			dayOfDate = f.format(choosingDate).toUpperCase();
		}

		for (int i = 0; i < openHoursList.size(); i++) {
			// The salon is off when the date is a listed day off or its i-th open-hours entry is
			// disabled for this weekday. The tech is off when the tech's i-th entry is disabled
			// for this weekday.
			boolean isSalonOff = appointmentSetting.getDayOffs().contains(dayOfDate) || (!appointmentSetting.getOpenHoursList().get(i).isEnable() && nameDayOfWeek.equalsIgnoreCase(appointmentSetting.getOpenHoursList().get(i).getDayOfWeek()));
			boolean isTechOff = !openHoursList.get(i).isEnable() && nameDayOfWeek.equalsIgnoreCase(openHoursList.get(i).getDayOfWeek());
			if(isSalonOff || isTechOff){
				// the whole day from 8:00 to 22:00 is blocked
				calendar.setTime(eightAmDate);
				
				// 14 hours × 4 quarters = 56 slots, 08:00 through 21:45.
				int sizeOfHours = 14 * 4;
				for (int a = sizeOfHours; a > 0; a--) {
					lstExcludedTimeForTime2.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));
					calendar.add(Calendar.MINUTE, 15);
				}
				if (alertDialogDayOff != null && alertDialogDayOff.isShowing()) {
					alertDialogDayOff.dismiss();
				}
					
				alertDialogDayOff = new Dialog(getContext());
				@SuppressLint("InflateParams") View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_validate_dialog, null);
				Button btn = (Button) layout.findViewById(R.id.btnOK);
				TextView textView = (TextView) layout.findViewById(R.id.txtMessage);
				String msg;
				// A salon day off also clears edtDate; a tech day off keeps it so another tech can
				// be tried.
				if (isSalonOff) {
					edtDate.getText().clear();
					msg = "Salon is OFF this day\nPlease select a different day!";
				} else {
					msg = tech.getNickName() != null ? tech.getNickName() +" is NOT Available on this day.\nPlease select another Tech or a different day!" : "Salon is OFF this day\nPlease select a different day!";
				}
				textView.setText(msg);
				alertDialogDayOff.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialogDayOff.setContentView(layout);
				alertDialogDayOff.setCanceledOnTouchOutside(false);
				btn.setOnClickListener((view) -> {
                    alertDialogDayOff.dismiss();
                    sync.set(false);
                });
				alertDialogDayOff.show();
				alertDialogDayOff.getWindow().setGravity(Gravity.CENTER);
				alertDialogDayOff.getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		
		// A vacation shows its own notice, replacing any day-off notice, and is passed on to both
		// adapters.
		if (onVacation) {
			if (alertDialogDayOff != null && alertDialogDayOff.isShowing()) {
				alertDialogDayOff.dismiss();
			}
			alertDialogDayOff = new Dialog(getContext());
			@SuppressLint("InflateParams") View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_validate_dialog, null);
			Button btn = (Button) layout.findViewById(R.id.btnOK);
			TextView textView = (TextView) layout.findViewById(R.id.txtMessage);
			textView.setText("Please choose a different date or select another tech.");
			alertDialogDayOff.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialogDayOff.setContentView(layout);
			alertDialogDayOff.setCanceledOnTouchOutside(false);
			btn.setOnClickListener((view) -> {
                alertDialogDayOff.dismiss();
                sync.set(false);
            });
			alertDialogDayOff.show();
			alertDialogDayOff.getWindow().setGravity(Gravity.CENTER);
			alertDialogDayOff.getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int timeOpenWorkingFromHour = 0;
		int timeOpenWorkingFromMinutes = 0;
		int timeOpenWorkingEndHour = 0;
		int timeOpenWorkingEndMinutes = 0;

		// Takes the opening and closing time of the chosen weekday; when no entry matches, all
		// four stay 0.
		switch (nameDayOfWeek) {
			case "MON": {
				for(int i = 0; i < openHoursList.size(); i++){
					if(openHoursList.get(i).getDayOfWeek().equalsIgnoreCase("MON")){
						timeOpenWorkingFromHour = openHoursList.get(i).getFromHour();
						timeOpenWorkingFromMinutes = openHoursList.get(i).getFromMinute();
						timeOpenWorkingEndHour = openHoursList.get(i).getToHour();
						timeOpenWorkingEndMinutes = openHoursList.get(i).getToMinute();
					}
				}
				break;
			}
			case "TUE": {
				for(int i = 0; i < openHoursList.size(); i++){
					if(openHoursList.get(i).getDayOfWeek().equalsIgnoreCase("TUE")){
						timeOpenWorkingFromHour = openHoursList.get(i).getFromHour();
						timeOpenWorkingFromMinutes = openHoursList.get(i).getFromMinute();
						timeOpenWorkingEndHour = openHoursList.get(i).getToHour();
						timeOpenWorkingEndMinutes = openHoursList.get(i).getToMinute();
					}
				}
				break;
			}
			case "WED": {
				for(int i = 0; i < openHoursList.size(); i++){
					if(openHoursList.get(i).getDayOfWeek().equalsIgnoreCase("WED")){
						timeOpenWorkingFromHour = openHoursList.get(i).getFromHour();
						timeOpenWorkingFromMinutes = openHoursList.get(i).getFromMinute();
						timeOpenWorkingEndHour = openHoursList.get(i).getToHour();
						timeOpenWorkingEndMinutes = openHoursList.get(i).getToMinute();
					}
				}
				break;
			}
			case "THU": {
				for(int i = 0; i < openHoursList.size(); i++){
					if(openHoursList.get(i).getDayOfWeek().equalsIgnoreCase("THU")){
						timeOpenWorkingFromHour = openHoursList.get(i).getFromHour();
						timeOpenWorkingFromMinutes = openHoursList.get(i).getFromMinute();
						timeOpenWorkingEndHour = openHoursList.get(i).getToHour();
						timeOpenWorkingEndMinutes = openHoursList.get(i).getToMinute();
					}
				}
				break;
			}
			case "FRI": {
				for(int i = 0; i < openHoursList.size(); i++){
					if(openHoursList.get(i).getDayOfWeek().equalsIgnoreCase("FRI")){
						timeOpenWorkingFromHour = openHoursList.get(i).getFromHour();
						timeOpenWorkingFromMinutes = openHoursList.get(i).getFromMinute();
						timeOpenWorkingEndHour = openHoursList.get(i).getToHour();
						timeOpenWorkingEndMinutes = openHoursList.get(i).getToMinute();
					}
				}
				break;
			}
			case "SAT": {
				for(int i = 0; i < openHoursList.size(); i++){
					if(openHoursList.get(i).getDayOfWeek().equalsIgnoreCase("SAT")){
						timeOpenWorkingFromHour = openHoursList.get(i).getFromHour();
						timeOpenWorkingFromMinutes = openHoursList.get(i).getFromMinute();
						timeOpenWorkingEndHour = openHoursList.get(i).getToHour();
						timeOpenWorkingEndMinutes = openHoursList.get(i).getToMinute();
					}
				}

				break;
			}
			case "SUN": {
				for(int i = 0; i < openHoursList.size(); i++){
					if(openHoursList.get(i).getDayOfWeek().equalsIgnoreCase("SUN")){
						timeOpenWorkingFromHour = openHoursList.get(i).getFromHour();
						timeOpenWorkingFromMinutes = openHoursList.get(i).getFromMinute();
						timeOpenWorkingEndHour = openHoursList.get(i).getToHour();
						timeOpenWorkingEndMinutes = openHoursList.get(i).getToMinute();
					}
				}
				break;
			}
		}
		timeOpenWorkingFromHour = timeOpenWorkingFromHour - 8;
		// Counts whole slots between 08:00 and opening, and between closing and 22:00. Opening
		// 09:30 gives (1×60+30)/15 = 6 slots, 08:00 to 09:15. Closing 19:30 gives (3×60−30)/15 =
		// 10 slots, counted back from 21:45 to 19:30.
		int timeOpenWorkingFrom = (timeOpenWorkingFromHour * 60 + timeOpenWorkingFromMinutes) / 15;
		int timeOpenWorkingEnd = ((22 - timeOpenWorkingEndHour) * 60 - timeOpenWorkingEndMinutes)/ 15;
		
		calendar.setTime(eightAmDate);
		while (timeOpenWorkingFrom > 0) {
			lstExcludedTimeForTime2.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));
			calendar.add(Calendar.MINUTE, 15);
			timeOpenWorkingFrom--;
		}

		calendar.setTime(tenPmDate);
		while (timeOpenWorkingEnd > 0) {
			calendar.add(Calendar.MINUTE, -15);
			lstExcludedTimeForTime2.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));
			timeOpenWorkingEnd--;
		}
		// END OPEN HOUR
		
		// tech off times
		for (OpenHours offTime : tech.getOffTimes()) {

			String day = offTime.getDayOfWeek();
			if (day.equalsIgnoreCase(nameDayOfWeek)) {
				for (int i = offTime.getFromHour(); i <= offTime.getToHour(); i++) {
					String hour = String.valueOf(i);
					for (String s : TimeUtil.ARRAY_UNIT_MINUTES) {
						hour = hour.length() == 1 ? "0" + hour : hour;
						String fullTimeFormat = hour + ":" + s;

						boolean isSmaller = (offTime.getFromHour() < i) || (offTime.getFromHour() == i && offTime.getFromMinute() == 0)
								|| (offTime.getFromMinute() <= Integer.parseInt(s));
						boolean isBigger = (offTime.getToHour() > i) || (offTime.getToHour() == i && offTime.getToMinute() > Integer.parseInt(s));

						if (isSmaller && isBigger) {
							lstExcludedTime.add(fullTimeFormat);
						}
					}
				}
			}
		}
		// end tech off times
		
		List<String> listExcludeTimeIfDateIsToday = timeUtil.getExcludeTimeIfDateIsToday(appDate);
		lstExcludedTime.addAll(listExcludeTimeIfDateIsToday);

		// Both adapters get the same three lists and the vacation flag, so the upper and lower
		// grids stay consistent.
		timeApptAdapter.setLstExcludedTime2(lstExcludedTimeForTime2);
		
		timeApptAdapter.setLstExcludedTime(lstExcludedTime);
		timeApptAdapter.setLstDurationsTime(lstExcludedTime2);
		timeApptAdapter.setOnVacation(onVacation);
		timeApptAdapter.notifyDataSetChanged();

		timeApptAdapterBelow.setLstExcludedTime2(lstExcludedTimeForTime2);
		timeApptAdapterBelow.setOnVacation(onVacation);
		
		timeApptAdapterBelow.setLstExcludedTime(lstExcludedTime);
		timeApptAdapterBelow.setLstDurationsTime(lstExcludedTime2);
		timeApptAdapterBelow.notifyDataSetChanged();
	}

	/**
	 * Loads one tech's appointments and vacation state for a date. onPreExecute reads the tech id
	 * on the main thread, so lstSelectedTech must be non-empty when execute is called.
	 * isOnlyGetAppt decides whether the result refreshes open grids or opens the dialog.
	 */
	static class GetApptForTechByDate extends AsyncTask<Void, Void, List<Order>> {
        private WeakReference<FragmentBookingByTech> bookingByTechReference;
		Long techId;
		String date;
		Tech tech;
		boolean onVacation = false;

		GetApptForTechByDate(FragmentBookingByTech fragmentBookingByTech) {
            this.bookingByTechReference = new WeakReference<>(fragmentBookingByTech);
		}

		@Override
		protected void onPreExecute() {
            FragmentBookingByTech fragmentBookingByTech = bookingByTechReference.get();
			if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return;

            fragmentBookingByTech.showProcessing();
            techId = fragmentBookingByTech.lstSelectedTech.get(0).getId();
		}

		void setDate(String date) {
			this.date = date;
		}

		@Override
		protected List<Order> doInBackground(Void ... params) {
			FragmentBookingByTech fragmentBookingByTech = bookingByTechReference.get();
			if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return null;

            Date choosenDate = DateUtil.formatStringToDate(date, "MM/dd/yyyy");
            List<VacationHistory> histories = fragmentBookingByTech.mDatabase.getTechModel().getVacationHistorys(techId);
			for (VacationHistory history : histories) {
                // The date counts as vacation when the vacation began on or before it and has no
                // end or ends on or after it, so an open-ended vacation blocks every later day.
                if (history.getStartedDate().compareTo(choosenDate) <= 0) {
                    if (history.getEndedDate() == null || history.getEndedDate().compareTo(choosenDate) >= 0) {
                        onVacation = true;
                        break;
                    }
                }
            }

			tech = fragmentBookingByTech.mDatabase.getTechModel().findTechByIdInLocal(techId);
			return fragmentBookingByTech.mDatabase.getOrderModel().getAppointmentForTechByDate(techId, date);
		}

		@Override
		protected void onPostExecute(List<Order> orders) {
			FragmentBookingByTech fragmentBookingByTech = bookingByTechReference.get();
			if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return;

			// The refresh path clears the flag and redraws only when both adapters exist, then
			// releases sync; the other path hands everything to renderDialogTime.
			if (fragmentBookingByTech.isOnlyGetAppt) {
                fragmentBookingByTech.isOnlyGetAppt = false;
                if (fragmentBookingByTech.timeApptAdapter != null && fragmentBookingByTech.timeApptAdapterBelow != null) {
                    fragmentBookingByTech.renderAvailableTimeTableForAppt(orders, date, onVacation, tech);
                    fragmentBookingByTech.renderQuantitiesMsg(orders);
                }
                fragmentBookingByTech.sync.set(false);
			} else {
                fragmentBookingByTech.renderDialogTime(date, orders, onVacation, tech);
			}

            fragmentBookingByTech.hideProcessing();
			cancel(true);
		}
	}

	
	/**
	 * Opens the time grid for the form's date, after checking that a tech and a date are set.
	 */
	private void clickToEdtTime() {

		if (sync.get())
			return;

		sync.set(true);
		
		if (lstSelectedTech.isEmpty()) {
			showDialog(getString(R.string.warning), "Please select the tech for appointment.");
			return;
		}
		
		if (TextUtils.isEmpty(edtDate.getText())) {
			showDialog(getString(R.string.warning), "Date is required.");
			edtDate.requestFocus();
			return;
		}
		
		GetApptForTechByDate getApptForTechByDateTask = new GetApptForTechByDate(this);
		getApptForTechByDateTask.setDate(edtDate.getText().toString());
		getApptForTechByDateTask.execute();
	}

	/**
	 * Resets the form under the sync guard, so it does nothing while another action holds the
	 * flag.
	 */
	private void clickToBtnCancel() {
		if (sync.get())
			return;
		sync.set(true);
		cancelForm();
		sync.set(false);
	}

	/**
	 * Public entry for writing a picked time; the text passes through the 24-hour watcher like any
	 * other edit.
	 */
	public void displayTimeAppt(String time) {
		edtTime.setText(time);
	}

	/**
	 * Restores the form from the arguments. An "order" JSON is loaded through renderAppt and the
	 * arguments are cleared. Otherwise the keys CUSTOMER_INFO, Date, TechNick, LIST_SERVICES,
	 * Duration and Time are read, the same keys the booking-management hand-off writes. It also
	 * releases the parent fragment's sync flag when one is set.
	 */
	@Override
	public void onStart() {
		super.onStart();

		savedInstanceState = getArguments();
		if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
			String orderInfo = savedInstanceState.getString("order");
			if(TextUtils.isEmpty(orderInfo) == false){
				Order o = gson.fromJson(savedInstanceState.getString("order"), Order.class);
				renderAppt(o);
				getArguments().clear();
			} else{
				
				Customer c = gson.fromJson(savedInstanceState.getString("CUSTOMER_INFO"), Customer.class);
				if(c != null){
					CUSTOMER_INFO = gson.fromJson(savedInstanceState.getString("CUSTOMER_INFO"), Customer.class);
					edtLastName.setText(CUSTOMER_INFO.getLastName());
					edtFirstName.setText(CUSTOMER_INFO.getFirstName());
					// The watcher is detached so that restoring the mobile does not start a new
					// lookup.
					edtMobile.removeTextChangedListener(textWatcherPhone);
			        edtMobile.setText(FormatUtils.formatPhoneNumber(CUSTOMER_INFO.getPhone()));
			        edtMobile.addTextChangedListener(textWatcherPhone);
				}
				
				String date = savedInstanceState.getString("Date", edtDate.getText().toString());
				edtDate.setText(date);

				String techNick = savedInstanceState.getString("TechNick");
                int indexOfTech = lstTechNick.indexOf(techNick);
				if (indexOfTech >= 0)
					spinnerTech.setSelection(indexOfTech);
				
				// Restored services replace the selection list itself, then duration rules are
				// applied again by renderSelectedService.
				List<Service> restoredServices = gson.fromJson(savedInstanceState.getString("LIST_SERVICES"), new TypeToken<List<Service>>() {
                }.getType());
				if(restoredServices != null){
					selectedServices = restoredServices;
					renderSelectedService();
				}
				
				edtDuration.setText(savedInstanceState.getString("Duration", edtDuration.getText().toString()));
				String time = savedInstanceState.getString("Time", edtTime.getText().toString());
				edtTime.setText(time);
			}
		}
		
		if(fragmentAppointment != null){
			fragmentAppointment.sync.set(false);
		}
	}

	private boolean isOnlyGetAppt = false;
	/**
	 * Handles the main tech spinner. It resolves the tech by the random-first index rule and
	 * clears the time, since free slots differ per tech.
	 */
	private OnItemSelectedListener onItemSelectedListenerForTech = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
			lstSelectedTech.clear();
			String nickName = spinnerTech.getSelectedItem().toString();
			if (index < mDatabase.getTechModel().getRandomTechs().size()) {
				Tech whRandom = mDatabase.getTechModel().getRandomTech(nickName);
				if (whRandom != null && whRandom.getId() != null) {
					lstSelectedTech.add(whRandom);
				}
			} else {
				for (Tech wh : lstTechActivated) {
					if (wh != null && wh.getNickName() != null && wh.getNickName().equals(nickName)) {
						lstSelectedTech.add(wh);
						break;
					}
				}
			}
			edtTime.getText().clear();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	private OnItemSelectedListener onItemSelectedListenerForDuration = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			edtTime.getText().clear();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * Pending delayed work, such as the submit retry and the listener re-attach, is removed so
	 * that none of it runs after the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (myHander != null) {
			myHander.removeCallbacksAndMessages(null);
			myHander = null;
		}
		super.onDestroy();
	}

	public void setFragmentAppointment(FragmentAppointment fragmentAppointment) {
		this.fragmentAppointment = fragmentAppointment;
	}

	/**
	 * Position highlighted in the chosen-services list, or -1 for none; the unselect button
	 * removes this position.
	 */
	private int SERVICE_SELECTED_CURRENT_INDEX = -1;
	private ArrayAdapter<String> adapterService;

	/**
	 * Position highlighted in the chosen-categories list, or -1 for none.
	 */
	private int SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
	private ArrayAdapter<String> adapterServiceCat;

	private Button btnSelectService;
	private Button btnUnSelectService;
	private Button btnSelectServiceCat;
	private Button btnUnSelectServiceCat;
	
	private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
	private List<Service> selectedServices = new ArrayList<>();
	/**
	 * Categories shown in the picker; a click reads its position from this list.
	 */
	private List<ServiceCategory> currentCategoryServices = new ArrayList<>();
	/**
	 * Services of the category being shown in the picker grid, indexed by the grid's click
	 * position.
	 */
	private List<Service> currentServices = new ArrayList<>();
	private ServiceCategoryAdapter serviceCatAdapter;

	/**
	 * Shows the service picker: a horizontal category strip over a service grid. In category mode
	 * the strip becomes a two-row grid 200 high. A category tap highlights it, renders its
	 * services and toggles it in the chosen categories. The first category is rendered when the
	 * dialog opens.
	 */
	private void displayDialog(String title) {
		
		View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_service, null);

		RecyclerView serviceCatlayout = (RecyclerView) dialogView.findViewById(R.id.serviceCategory);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		
		AppointmentSetting appointmentSetting = mDatabase.getGeneralSettingModel().getAppointmentSetting();
		
		boolean modeCategory = appointmentSetting !=  null && appointmentSetting.getEnableServiceCategory();
		if(modeCategory){
        	layoutManager = new GridLayoutManager(getContext(), 2, LinearLayoutManager.HORIZONTAL, false);
        	((LinearLayout)serviceCatlayout.getParent()).getLayoutParams().height = 200;
		}

		serviceCatlayout.removeAllViewsInLayout();
		serviceCatlayout.setLayoutManager(layoutManager);
		
		final Dialog serviceDialog = new Dialog(getContext());
		serviceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		serviceDialog.setContentView(dialogView);
		serviceDialog.show();
		
		// The dialog is 1030 wide and placed against the start edge with a 200 offset.
		serviceDialog.getWindow().setLayout(1030, LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wmlp = serviceDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.START;
        wmlp.x = 200;
        serviceDialog.getWindow().setAttributes(wmlp);

        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(v -> serviceDialog.dismiss());

        TextView textTitle = (TextView) dialogView.findViewById(R.id.title);
        textTitle.setText(title);
        
        currentCategoryServices = mDatabase.getServiceCategoryModel().getServiceCategories();
        // Without categories the dialog stays open but empty, and the flag is released.
        if (currentCategoryServices == null || currentCategoryServices.size() == 0) {
			sync.set(false);
			return;
		}

        // In category mode the categories already chosen are ticked, matched by id.
        if(mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory()){
	        for(ServiceCategory cat : currentCategoryServices){
	        	cat.setSelect(false);
	        	for(ServiceCategory catS : selectedServicesCat){
	        		if(catS.getId().longValue() == cat.getId().longValue()){
	        			cat.setSelect(true);
	        			break;
	        		}
	        	}
	        }
        }

        serviceCatAdapter = new ServiceCategoryAdapter( getContext(), currentCategoryServices );
        serviceCatlayout.setAdapter(serviceCatAdapter);

        final GridView gridServices = (GridView) dialogView.findViewById(R.id.gridService);
		serviceCatlayout.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
				serviceCatlayout, new RecyclerItemClickListener.OnItemClickListener() {

			@Override public void onItemClick(View view, int position) {

				if(FragmentBookingByTech.this.sync.get()){
					return;
				}

				FragmentBookingByTech.this.sync.set(true);
            	ServiceCategory serviceCategory = currentCategoryServices.get(position);

				serviceCatAdapter.setSelectedPos(position);
				serviceCatAdapter.notifyDataSetChanged();

            	FragmentBookingByTech.this.renderServices( gridServices, serviceCategory.getId() );

            	// The flag is released before the toggle, which only redraws the chosen list and
            	// starts no task.
            	FragmentBookingByTech.this.sync.set(false);
            	SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
				processSelectedServiceCat(currentCategoryServices.get(position));
        	}

			@Override public void onLongItemClick(View view, int position) {
                              
        	}
    	}));

        renderServices(gridServices, currentCategoryServices.get(0).getId());
	}

	/**
	 * Toggles a category by id: the matching entry is removed, otherwise the category is added.
	 * The tick on the category itself changes only in category mode.
	 */
	private void processSelectedServiceCat(ServiceCategory serviceCategory){
		int position = 0;
		boolean isExist = false;
		for(int i = 0; i < selectedServicesCat.size(); i++){
			if(Objects.equals(selectedServicesCat.get(i).getId(), serviceCategory.getId())){
				position = i;
				isExist = true;
			}
		}

		if(isExist){
			selectedServicesCat.remove(position);
		} else {
			selectedServicesCat.add(serviceCategory);
		}
		
		if(mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory()){
			serviceCategory.setSelect(!isExist);
		}
		renderSelectedServiceCat();
	}

	/**
	 * Toggles a service by id and updates its tick; renderSelectedService then works out the
	 * duration again.
	 */
	private void processSelectedService(Service service){
		int position = 0;
		boolean isExist = false;
		for(int i = 0; i < selectedServices.size(); i++){
			if(Objects.equals(selectedServices.get(i).getId(), service.getId())){
				position = i;
				isExist = true;
			}
		}

		if(isExist){
			selectedServices.remove(position);
		} else {
			selectedServices.add(service);
		}
		service.setSelect(!isExist);
		renderSelectedService();
	}
	//Customer History
	private void showCustomerDetailReport(Customer customer){
		LoadDetailReport task = new LoadDetailReport().setmReference(this);
		task.execute(customer.getId().toString(), "01/01/2017", DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
	}
	
	/**
	 * Loads the bill report and shows it in a FragmentCustomerHistory dialog. When this fragment
	 * has arguments, that same Bundle is filled with report and name and handed on. The flag is
	 * released whether or not a report came back.
	 */
	private static class LoadDetailReport extends AsyncTask<String, String, CustomerBillReport> {
        private WeakReference<FragmentBookingByTech> mReference;

        LoadDetailReport setmReference(FragmentBookingByTech mReference) {
            this.mReference = new WeakReference<>(mReference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentBookingByTech fragmentBookingByTech = mReference.get();
            if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return;
            fragmentBookingByTech.showProcessing();
        }

        @Override
        protected CustomerBillReport doInBackground(String... params) {
            FragmentBookingByTech fragmentBookingByTech = mReference.get();
            if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return null;
            return fragmentBookingByTech.mDatabase.getReportModel().getCustomerBillReport(fragmentBookingByTech.mDatabase.getStation().getPosId(), Long.valueOf(params[0]), params[1], params[2]);
        }

        @Override
        protected void onPostExecute(CustomerBillReport report) {
            super.onPostExecute(report);
            FragmentBookingByTech fragmentBookingByTech = mReference.get();
            if (fragmentBookingByTech == null || !fragmentBookingByTech.isSafe()) return;
            fragmentBookingByTech.hideProcessing();
            if (report != null) {
                FragmentCustomerHistory fragmentCustomerHistory = new FragmentCustomerHistory();
                Bundle bundle = fragmentBookingByTech.getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString("report", new Gson().toJson(report));
                bundle.putString("name", report.getCustomer().getFirstName());
                fragmentCustomerHistory.setArguments(bundle);
                FragmentManager fragmentManager = fragmentBookingByTech.getActivity().getSupportFragmentManager();
                if(fragmentManager == null) return;
                fragmentCustomerHistory.show(fragmentManager.beginTransaction(), fragmentCustomerHistory.getClass().getSimpleName());
            }
            fragmentBookingByTech.sync.set(false);
            cancel(true);
        }
    }

    /**
     * Saves the customer as JSON and the remarks into the arguments, under customer_info and
     * remarks, after each edit of the name, email or remarks fields.
     */
    private void updateBundle() {
		if(savedInstanceState == null)
			savedInstanceState = new Bundle();
		savedInstanceState.putString("customer_info", gson.toJson(CUSTOMER_INFO));
		savedInstanceState.putString("remarks", edtRemarks.getText().toString());
		setArguments(savedInstanceState);
	}
	
	/**
	 * Points the main spinner at the selected tech's nickname; it needs a non-empty
	 * lstSelectedTech.
	 */
	private void renderTech() {
        int indexTech = lstTechNick.indexOf(lstSelectedTech.get(0).getNickName());
        spinnerTech.setSelection(indexTech);
	}
	
	/**
	 * Lets the user choose one of several customers sharing the last four digits. Each row is the
	 * formatted phone and the first name padded to 18 in a monospace font, so columns line up.
	 * Rows follow the customers' order, so the spinner position picks the customer, and OK fills
	 * edtMobile to start the full lookup.
	 */
	private void showCustomersDialog(final List<Customer> customers){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle("Select Customer");
        View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_customer, null);
        List<String> listCustomerAndName = new ArrayList<>();
        for(Customer c : customers){
        	String cutomerInfor = String.format("%s  %s", FormatUtils.formatPhoneNumber(c.getPhone().trim()), StringUtils.padLeft(c.getFirstName().trim(), 18));
        	listCustomerAndName.add(cutomerInfor);
        }

        final Spinner spinnerCustomer = (Spinner) viewInflated.findViewById(R.id.spinnerCustomer);
        
        CustomArrayAdapter myAdapter = new CustomArrayAdapter(getContext(), listCustomerAndName.toArray(new String[0]));
        myAdapter.setMonospace(true);
		myAdapter.setTextSize(22f);
		spinnerCustomer.setAdapter(myAdapter);
        
        alertDialog.setView(viewInflated);
        // Set up the buttons
        alertDialog.setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
        	Customer c = customers.get(spinnerCustomer.getSelectedItemPosition());
            edtMobile.setText(FormatUtils.formatPhoneNumber(c.getPhone()));
            dialog.cancel();
            sync.set(false);
        }).setNegativeButton("CANCEL", (dialog, id) -> {
            dialog.cancel();
            sync.set(false);
        });
        AlertDialog dialog = alertDialog.create();
        dialog.setIcon(android.R.drawable.ic_menu_more);
        dialog.show();
        dialog.getWindow().setLayout(444, LayoutParams.WRAP_CONTENT);
	}
}
