package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustScreenTimeApptAdapter;
import com.telrolio.app.adapter.HeaderTimeApptAdapter;
import com.telrolio.app.adapter.ServiceReceiptAdapter;
import com.telrolio.app.adapter.TechNickSpinnerAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.enumuration.ServiceReceiptType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.TimeUtil;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomerPresenter {

	public AtomicBoolean sync = new AtomicBoolean(false);
	
	private int decreaseYear = 0;
	private ProgressDialog progressDialog;
	private Button btTechList, btnServices, btnDrinks, btnAppointment, btnColors;
	private AlertDialog dialogTime;
	private EditText edtDate, edtTime, editText;
	private Date choosingDate;

	private TextView displayTechDate;

	private List<Tech> selectedTechs;
	private Customer CUST_INFO;
	private CustScreenTimeApptAdapter timeApptAdapter;
	private CustScreenTimeApptAdapter timeApptAdapterBelow;
	public LocalDatabase mDatabase;
	
	private AlertDialog customDialogDatePicker;
	private AlertDialog customerBillDialog;
	
	public void showCustomerBill(CustomerBill customerBill) {
		resetDelayTimeAsyncTask();

		// The dialog is built once and reused; later calls only refill its views and show it
		// again.
		if (customerBillDialog == null) {
			LayoutInflater li = LayoutInflater.from(getContext());
			View customDialogProgressLoad = li.inflate(R.layout.hibernation_customer_bill, null);
			customerBillDialog = new AlertDialog.Builder(getContext()).create();
			// The second builder replaces the first on PAXE800 so the bill dialog uses the no-dim
			// style there.
			if(ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())){
				customerBillDialog = new AlertDialog.Builder(getContext(),R.style.NoDimBackground).create();
			}
			customerBillDialog.setView(customDialogProgressLoad);
			customerBillDialog.setCanceledOnTouchOutside(true);
			customerBillDialog.getWindow().setType(WindowPresenter.winType);
			// The dialog is shown before its window is resized and positioned; the size and
			// position are set after the window appears.
			customerBillDialog.show();
			customerBillDialog.getWindow().setLayout(ConfigUtil.convertDpToPixel(getContext(), 400), ViewGroup.LayoutParams.WRAP_CONTENT);
			WindowManager.LayoutParams params = customerBillDialog.getWindow().getAttributes();
			// This anchors the dialog to the bottom end corner, offset 220 px from the end and 320
			// px from the bottom.
			params.gravity = Gravity.END | Gravity.BOTTOM;
			params.x = 220;
			params.y = 320;
			customerBillDialog.getWindow().setAttributes(params);
		}

		NoScrollableGridView serviceList = (NoScrollableGridView) customerBillDialog.findViewById(R.id.serviceList);
		TextView textSubTotal = (TextView) customerBillDialog.findViewById(R.id.textSubTotal);
		TextView textDiscount = (TextView) customerBillDialog.findViewById(R.id.textDiscount);
		TextView textPromotionAmount = (TextView) customerBillDialog.findViewById(R.id.textPromotion);
		TextView textTotalPayment = (TextView) customerBillDialog.findViewById(R.id.textTotalPayment);
		TextView customerName = (TextView) customerBillDialog.findViewById(R.id.customerName);
		TextView textReceiptNo = (TextView) customerBillDialog.findViewById(R.id.textBillNo);
		TextView textCash = (TextView) customerBillDialog.findViewById(R.id.textCash);
		TextView textCreditCard = (TextView) customerBillDialog.findViewById(R.id.textCreditCard);
		TextView textGiftCard = (TextView) customerBillDialog.findViewById(R.id.textGiftCard);
		TextView textOther = (TextView) customerBillDialog.findViewById(R.id.textOther);
		TextView textDebitCard = (TextView) customerBillDialog.findViewById(R.id.textDebitCard);
		TextView textCheck = (TextView) customerBillDialog.findViewById(R.id.textCheck);
		TextView textAddition = (TextView) customerBillDialog.findViewById(R.id.textAddition);
		TextView payment = (TextView) customerBillDialog.findViewById(R.id.textPayment);
		TextView redeem = (TextView) customerBillDialog.findViewById(R.id.textRedeemValue);

		customerName.setText(customerBill.getCustomer().getFirstName());

		textReceiptNo.setText(FormatUtils.formatBillNo(customerBill.getBill().getBillNo()));
		textSubTotal.setText(FormatUtils.dfCurrency.format(customerBill.getSubTotal()));
		textPromotionAmount.setText((customerBill.getPromotion().doubleValue()>0?"-" :"")+FormatUtils.df2.format(customerBill.getPromotion()));
		textDiscount.setText((customerBill.getDiscount().doubleValue()>0?"-" :"")+FormatUtils.df2.format(customerBill.getDiscount()));
		textTotalPayment.setText(FormatUtils.df2.format(customerBill.getBill().getTotalPayment()));


		String bankStatus = customerBill.getBill().getBankStatus();
		// getBankStatus must not return null; a non-empty status turns the payment labels red and
		// is shown as extra text.
		if (bankStatus.isEmpty()) {
			textAddition.setVisibility(View.GONE);
		} else {
			payment.setTextColor(Color.RED);
			textTotalPayment.setTextColor(Color.RED);
			textAddition.setVisibility(View.VISIBLE);
			textAddition.setText(bankStatus);
		}


		// Each payment row is hidden by hiding its parent when that amount is zero, so only the
		// tenders actually used appear.
		if (customerBill.getBill().getCash().doubleValue() != 0) {
			textCash.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCash().doubleValue()));
			((View) textCash.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textCash.getParent()).setVisibility(View.GONE);
		}

		if (customerBill.getBill().getCreditCard().doubleValue() != 0) {
			textCreditCard.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCreditCard().doubleValue()));
			((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textCreditCard.getParent()).setVisibility(View.GONE);
		}

		if (customerBill.getBill().getGiftCard().doubleValue() != 0) {
			textGiftCard.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getGiftCard().doubleValue()));
			((View) textGiftCard.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textGiftCard.getParent()).setVisibility(View.GONE);
		}

		if (customerBill.getBill().getOtherPayment().doubleValue() != 0) {
			textOther.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getOtherPayment().doubleValue()));
			((View) textOther.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textOther.getParent()).setVisibility(View.GONE);
		}
		if (customerBill.getBill().getDebitCard().doubleValue() != 0) {
			textDebitCard.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getDebitCard().doubleValue()));
			((View) textDebitCard.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textDebitCard.getParent()).setVisibility(View.GONE);
		}
		if (customerBill.getBill().getRedeemedAmt().doubleValue() != 0) {
			redeem.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getRedeemedAmt().doubleValue()));
			((View) redeem.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) redeem.getParent()).setVisibility(View.GONE);
		}

		if (customerBill.getBill().getCheckAmount().doubleValue() != 0) {
			textCheck.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCheckAmount().doubleValue()));
			((View) textCheck.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) textCheck.getParent()).setVisibility(View.GONE);
		}

		List<Service> serviceModels = new ArrayList<Service>();
		int index = 0;
		
		String mainTechInfo = null;
		// tech nick -> " (1), (3)" style list of the bill line numbers the tech worked on
		Map<String, String> supportTechs = new HashMap<String, String>();

		// index counts bill lines from 1, so details A (main), B, A give A " (1), (3)" and B "
		// (2)", shown as "A (1), (3)" and "B (2)".
		for (BillDetail billDetail : customerBill.getDetails()) {
			Service service = new Service();
			service.setSalePrice(billDetail.getServicePrice());
			service.setName(billDetail.getServiceName());
			service.setId(billDetail.getServiceId());
			serviceModels.add(service);

			if(billDetail.getMainTech()){
				mainTechInfo =billDetail.getTechNick();
			}

			String existingNumber = supportTechs.get(billDetail.getTechNick());
			++index;
			if(existingNumber==null){
				existingNumber = " ("+index+")";
			}else{
				existingNumber +=", ("+index+")";
			}

			supportTechs.put(billDetail.getTechNick(),existingNumber);
		}

		String mainTechServices = mainTechInfo + supportTechs.get(mainTechInfo);
		supportTechs.remove(mainTechInfo);
		StringBuilder supportTechInfo = new StringBuilder();

		// Support techs are joined with " - " in HashMap iteration order, which need not match
		// bill line order.
		for(Map.Entry<String,String> entry:supportTechs.entrySet()){
			if(supportTechInfo.length()==0){
				supportTechInfo.append(entry.getKey()+entry.getValue()) ;
			}else{
				supportTechInfo.append(" - "+entry.getKey()+entry.getValue())  ;
			}
		}

		((TextView)customerBillDialog.findViewById(R.id.mainTechServices)).setText(mainTechServices);
		TextView supportTechServices = ((TextView)customerBillDialog.findViewById(R.id.supportTechServices));
		if(supportTechInfo.length()==0){
			((ViewGroup)supportTechServices.getParent()).setVisibility(View.GONE);
		}else{
			supportTechServices.setText(supportTechInfo.toString());
		}


		ServiceReceiptAdapter adapter = new ServiceReceiptAdapter(getContext(), serviceModels);
		adapter.setServiceReceiptType(ServiceReceiptType.CUSTOMER_BILL);
		serviceList.setAdapter(adapter);
		customerBillDialog.show();
	}

	private void setEnableButton(boolean service, boolean tech, boolean drink, boolean appt,
			boolean color) {
		btnServices.setEnabled(service);
		// The flag is inverted, so a disabled button gets the service_active background and an
		// enabled one gets service_add.
		setBackgroundMenuButton(btnServices, !service);
		btTechList.setEnabled(tech);
		setBackgroundMenuButton(btTechList, !tech);
		btnDrinks.setEnabled(drink);
		setBackgroundMenuButton(btnDrinks, !drink);
		btnAppointment.setEnabled(appt);
		setBackgroundMenuButton(btnAppointment, !appt);
		btnColors.setEnabled(color);
		setBackgroundMenuButton(btnColors, !color);
	}

	private void setBackgroundMenuButton(Button button, boolean active) {
		if (active) {
			button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_active));
		} else {
			button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.service_add));
		}
	}

	private void setCapitalizeFirst(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Only a single lowercase character is replaced. setText calls this watcher again,
				// but the text is then all upper case, so it stops after one pass.
				if (!text.equals(text.toUpperCase())) {
					if (text.length() == 1) {
						String capString = text.toUpperCase();
						editText.setText(capString);
						editText.setSelection(1);
					}
				}
			}
		});
	}

	private void renderDialogTime(String strDate, List<Order> lstOrderModels) {
		// A null order list shows no dialog, and the inactivity timer is still reset at the end.
		if (lstOrderModels != null) {
			List<String> lstExcludedTimeModels = new ArrayList<String>();
			for (Order orderModel : lstOrderModels) {
				// Times booked by other customers are blocked, while the current customer's own
				// booked times stay selectable.
				if (CUST_INFO != null && CUST_INFO.getId() != null
						&& Objects.equals(CUST_INFO.getId(), orderModel.getCustomer().getId())) {
					// the current customer's own appointments stay selectable
				} else {
					lstExcludedTimeModels.add(orderModel.getTime());
				}
			}

			LayoutInflater li = LayoutInflater.from(getContext());
			View mView = li.inflate(R.layout.appt_available_time_dialog_for_second_screen, null);

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());

			alertBuilder.setView(mView);
			dialogTime = alertBuilder.create();
			TimeUtil timeUtil = new TimeUtil();
			// Times already past today are blocked as well; both grids share this one exclusion
			// list.
			lstExcludedTimeModels.addAll(timeUtil.getExcludeTimeIfDateIsToday(strDate));

			GridView headerAbove = (GridView) mView.findViewById(R.id.headerAbove);
			HeaderTimeApptAdapter headerAboveAdapter = new HeaderTimeApptAdapter(getContext(),
					TimeUtil.HOURS_1);
			headerAboveAdapter.setSize(12.0F);
			headerAbove.setAdapter(headerAboveAdapter);

			GridView gridTimesAbove = (GridView) mView.findViewById(R.id.gridTimesAbove);
			// The upper grid covers hours 8 to 14 and the lower grid 15 to 21, each with its own
			// header row.
			timeApptAdapter = new CustScreenTimeApptAdapter(getContext(),
					timeUtil.getListUnitTimeFromHourToHour(8, 14));
            timeApptAdapter.setCustomerPresenter(this);
			timeApptAdapter.setDialog(dialogTime);
			timeApptAdapter.setLstExcludedTime(lstExcludedTimeModels);
			gridTimesAbove.setAdapter(timeApptAdapter);

			GridView headerBelow = (GridView) mView.findViewById(R.id.headerBelow);
			HeaderTimeApptAdapter headerBelowAdapter = new HeaderTimeApptAdapter(getContext(),
					TimeUtil.HOURS_2);
			headerBelowAdapter.setSize(12.0F);
			headerBelow.setAdapter(headerBelowAdapter);

			GridView gridTimesBelow = (GridView) mView.findViewById(R.id.gridTimesBelow);
			timeApptAdapterBelow = new CustScreenTimeApptAdapter(getContext(),
					timeUtil.getListUnitTimeFromHourToHour(15, 21));
            timeApptAdapterBelow.setCustomerPresenter(this);
			timeApptAdapterBelow.setDialog(dialogTime);
			timeApptAdapterBelow.setLstExcludedTime(lstExcludedTimeModels);
			gridTimesBelow.setAdapter(timeApptAdapterBelow);

			dialogTime.getWindow().setType(WindowPresenter.winType);
			dialogTime.getWindow().setGravity(Gravity.END);
			dialogTime.show();
			// Like the bill dialog, the window width is fixed at 1500 px only after show().
			dialogTime.getWindow().setLayout(1500, ViewGroup.LayoutParams.WRAP_CONTENT);
			// choosingDate must be parsed from edtDate, which uses MM/dd/yyyy, before
			// renderTechAndDate reads it.
			choosingDate = DateUtil.formatStringToDate(edtDate.getText().toString(),
					"MM/dd/yyyy");
			displayTechDate = (TextView) mView.findViewById(R.id.displayTechDate);
			renderTechAndDate(displayTechDate);

			Button btnPreDay = (Button) mView.findViewById(R.id.btnPreDay);
			AbstractFragment.setButtonEffect(btnPreDay, R.color.color_sky_bold);
			btnPreDay.setOnClickListener(new BtnPreDayOnClickListener(this));

			Button btnNextDay = (Button) mView.findViewById(R.id.btnNextDay);
			AbstractFragment.setButtonEffect(btnNextDay, R.color.color_sky_bold);
			btnNextDay.setOnClickListener(new BtnNextDayOnClickListener(this));

			final Button btnSelectDate = (Button) mView.findViewById(R.id.btnSelectDate);
			AbstractFragment.setButtonEffect(btnSelectDate, R.color.color_sky_bold);
			btnSelectDate.setOnClickListener(v ->{
				// sync blocks a second date picker while one is opening; the dismiss listener also
				// clears it.
				if(!sync.get()){
					sync.set(true);
					showDatePickerApptOnDialog();
					resetDelayTimeAsyncTask();
					sync.set(false);
				}
			});

			dialogTime.setOnDismissListener(dialog -> {
				sync.set(false);
				final String strTime = edtTime.getText().toString();
				// The chosen date is copied back to edtDate only if a time was picked.
				if (!strTime.isEmpty()) {
					edtDate.setText(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
				}
			});

			List<String> techNickNames = new ArrayList<String>();
			techNickNames.add("RANDOM");
			final List<Tech> lstTechModels = mDatabase.getTechModel().getAvailableTechsAndStaffs();
			int index = 0, indexSelect = 0;

			for (Tech techModel : lstTechModels) {
				// selectedTechs must be non-empty here whenever the tech list has entries, since
				// get(0) is read on every pass.
				if (!selectedTechs.get(0).getNickName().equals("RANDOM") && selectedTechs.get(0).getTechType() != Tech.TechType.RANDOM) {
					if (selectedTechs.get(0).getNickName().equals(techModel.getNickName())) {
						// Spinner position 0 is "RANDOM", so the tech at list position index sits
						// at spinner position index + 1; a RANDOM selection by nick or type keeps
						// position 0.
						indexSelect = index + 1;
					}
				}
				techNickNames.add(techModel.getNickName());
				index++;
			}

			TechNickSpinnerAdapter spinnerArrayAdapter = new TechNickSpinnerAdapter(getContext(),
					techNickNames);
			spinnerArrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			final Spinner spinnerTechs = (Spinner) mView.findViewById(R.id.spinnerTech);

			// limit the drop-down height through the spinner's private popup
			try {
				// mPopup is a private Spinner field, so this lookup can fail or find a different
				// popup type; any failure is only logged and the drop-down keeps its default
				// height.
				final Field popup = Spinner.class.getDeclaredField("mPopup");
				popup.setAccessible(true);
				ListPopupWindow window = (ListPopupWindow) popup.get(spinnerTechs);
				window.setHeight(700);
			} catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException
					| IllegalAccessException e) {
				LOGGER("FIX HEIGHT SPINNER ERROR = " + e.getMessage());
			}
			spinnerTechs.setDropDownVerticalOffset(60);
			spinnerTechs.setAdapter(spinnerArrayAdapter);
			spinnerTechs.setSelection(indexSelect);
			spinnerTechs.setOnItemSelectedListener(new SpinnertechSelectedListener(lstTechModels, this));
		}
		resetDelayTimeAsyncTask();
	}


	private void renderTechAndDate(TextView displayTechDate) {
		String strTechDate = "";
		// With no selected tech the label is left empty; otherwise it reads nick in capitals,
		// weekday, then MM/dd/yyyy.
		if (!selectedTechs.isEmpty()) {
			strTechDate = selectedTechs.get(0).getNickName().toUpperCase() + " - ";
			strTechDate += DateUtil.formatDate(choosingDate, "E") + ", ";
			strTechDate += DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
		}
		displayTechDate.setText(strTechDate);
	}

    private void showDatePickerDialog(final EditText editText, boolean isNextYear) {
        LayoutInflater li = LayoutInflater.from(getContext());
        View datePickerView = li.inflate(R.layout.datepicker_dialog, null);
        final DatePicker datePicker = (DatePicker) datePickerView.findViewById(R.id.datePicker);
        // 2 is Calendar.MONDAY, so weeks start on Monday.
        datePicker.setFirstDayOfWeek(2);
        datePicker.setCalendarViewShown(true);
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        // A negative decreaseYear caps the picker at today moved back that many years; otherwise
        // dates before now cannot be picked.
        if (decreaseYear < 0) {
            c.set(Calendar.YEAR, mYear + decreaseYear);
            datePicker.setMaxDate(c.getTimeInMillis());
        } else {
            datePicker.setMinDate(Calendar.getInstance().getTimeInMillis());
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_TRADITIONAL);
        alertBuilder.setView(datePickerView);
        alertBuilder.setPositiveButton("OK", (dialog, which) -> {
            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year = datePicker.getYear();
            String date;
            if (isNextYear) {
                // DatePicker months run from 0, so index 8 becomes "09" and index 9 becomes "10";
                // isNextYear leaves the year out.
                date = (month < 9 ? "0" : "") + (month + 1) + "/" + (day >= 10 ? "" : "0") + day;
            } else {
                date = (month < 9 ? "0" : "") + (month + 1) + "/" + (day >= 10 ? "" : "0") + day + "/" + year;
            }

            editText.setText(date);
            resetDelayTimeAsyncTask();
        }).setNegativeButton("CANCEL ", (dialog, which) -> resetDelayTimeAsyncTask());

        customDialogDatePicker = alertBuilder.create();
        customDialogDatePicker.setCanceledOnTouchOutside(false);
        customDialogDatePicker.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        customDialogDatePicker.getWindow().setType(WindowPresenter.winType);

        ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(300, 600));
        ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 600));
        customDialogDatePicker.show();
    }

    /**
     * month runs from 1 to 12; February always allows 29, and any other value keeps the current
     * filters.
     */
    private void onChangeDayByMonth(int month, EditText edtDate) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                // setFilters replaces every filter already on the field.
                edtDate.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 31.0)});
                break;
            case 2:
                edtDate.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 29.0)});
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                edtDate.setFilters(new InputFilter[]{new InputFilterMinMax(1.0, 30.0)});
                break;

            default:
                break;
        }
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void showProcessing() {
        if(getContext()!=null){
		    // A new progress dialog is made only when none is showing, so repeated calls do not
		    // stack dialogs; without a context nothing happens.
		    if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = DialogFactory.createProgressDialog(getContext(), "Loading. Please wait...", WindowPresenter.winType);
			progressDialog.show();
		    }
        }
	}

	public void hideProcessing() {	
		// Calling this when no progress dialog is showing does nothing.
		if (progressDialog!= null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
