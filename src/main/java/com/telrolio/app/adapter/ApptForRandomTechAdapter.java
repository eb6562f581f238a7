/*
 * Builds one list row per order in listOrder, showing its time, phone, first name, duration,
 * services and a one-letter type, plus a spinner of techs the order can be moved to and an edit
 * button. For each row the full techList is copied, then any tech whose order in
 * listOrderExceptRandom overlaps this order's time window is dropped, then any tech whose working
 * hours are disabled for the order's weekday. When a spinner pick is made after the user touches
 * the spinner, the order gets that tech and is passed to bookingManagement.updateOrder, while the
 * edit button hands the order and this adapter to bookingManagement.showEditApptDialog. The
 * bookingManagement field is only set through setBookingManagement, so that call must come before
 * either handler fires.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.appt.FragmentBookingManagement;
import com.telrolio.app.model.OpenHours;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ApptForRandomTechAdapter extends BaseAdapter {

	private FragmentBookingManagement bookingManagement;
	/**
	 * Shared by every row, not kept per row: it holds the nickname of the most recent spinner pick
	 * made in any row.
	 */
	private String selectedTech = "";

	/**
	 * The layout to use
	 */
	private int layout;

	/**
	 * The context the adapter has been created in
	 */
	private Context context;

	/**
	 * The list of objects to represent in list
	 */
	private List<Order> listOrder;
	
	/**
	 * techList is the full candidate list and is only read; each row filters its own copy.
	 * listOrderExceptRandom supplies the orders whose techs are checked for time clashes.
	 */
	private List<Tech> techList;
	private List<Order> listOrderExceptRandom;

	/**
	 * Create a new adapter for the specified orders and techs
	 * 
	 * @param context
	 * @param layout
	 * @param listOrder
	 * @param techList
	 * @param listOrderExceptRandom
	 */
	public ApptForRandomTechAdapter(Context context, int layout, List<Order> listOrder, List<Tech> techList, List<Order> listOrderExceptRandom) {
		this.context = context;
		this.listOrder = listOrder;
		this.layout = layout;
		this.techList = techList;
		this.listOrderExceptRandom = listOrderExceptRandom;
	}

	/**
	 * Returns the number of items in the list
	 * 
	 * @return int
	 */

	public int getCount() {
		return listOrder.size();
	}

	/**
	 * Always returns null
	 */

	public Object getItem(int index) {
		return null;
	}

	/**
	 * Always returns 0
	 */

	public long getItemId(int index) {
		return 0;
	}


	/**
	 * Returns the view in the list
	 */

	@Override
	public View getView(final int index, View view, ViewGroup viewGroup) {
		// A fresh row is inflated on every call and the recycled view is ignored, so no listener
		// or spinner state carries over from one row to another.
		final View view1 = LayoutInflater.from(context).inflate(layout, null);
		// A copy, so that removing busy or off-duty techs for this row leaves techList whole for
		// the next rows.
		List<Tech> availableTechs = new ArrayList<>(techList);
		
		TextView rowIndex = view1.findViewById(R.id.rowIndex);
		TextView tvTimeAppt = view1.findViewById(R.id.tvTimeAppt);
		TextView tvMobileAppt = view1.findViewById(R.id.tvMobileAppt);
		TextView tvCustFirstAppt = view1.findViewById(R.id.tvCustFirstAppt);
		TextView txtDuration = view1.findViewById(R.id.txtDuration);
		TextView txtService = view1.findViewById(R.id.txtService);
		final Spinner spinnerTech = view1.findViewById(R.id.spinnerTech);
		Button btnEdit = view1.findViewById(R.id.btnEdit);
		TextView txtType = view1.findViewById(R.id.txtType);

		AbstractFragment.setButtonEffect(btnEdit, R.color.color_teal);

		final Order order = listOrder.get(index);

		// Orders whose status is not APPT are shown read-only: the edit button and the tech
		// spinner are disabled and dimmed.
		if (order.getStatus() != OrderStatus.APPT) {
			btnEdit.setEnabled(false);
			btnEdit.setAlpha(0.5f);
			spinnerTech.setEnabled(false);
			spinnerTech.setBackgroundResource(R.drawable.rounded_disable_10);
		}

		rowIndex.setText(String.valueOf(index + 1));
		tvTimeAppt.setText(DateUtil.convertDatetoStringByPattern("h:mm a",
				DateUtil.formatStringToDate(order.getTime(), "HH:mm")));
		tvMobileAppt.setText(FormatUtils.formatPhoneNumber(order.getCustomer().getPhone()));
		// The phone text set just above is replaced here: plain formatting when the "S_APPT"
		// permission check returns false, the symbol formatting otherwise.
		if (!Utils.checkEnablePermission(LocalDatabase.getInstance().getGeneralSettingModel().getPermissionMetas(),
				"S_APPT")) {
			tvMobileAppt.setText(FormatUtils.formatPhoneNumber(order.getCustomer().getPhone()));
		} else {
			tvMobileAppt.setText(FormatUtils.formatSymbolPhoneNumber(order.getCustomer().getPhone()));
		}

		tvCustFirstAppt.setText(order.getCustomer().getFirstName());
		txtDuration.setText(FormatUtils.df0.format(order.getDuration()));

		// Service names are deduplicated in order of first appearance; category names are used
		// only when the order yields no service names at all.
		List<String> listServices = new ArrayList<>();
		for (Service s : order.getSelectedServices()) {
			if (!listServices.contains(s.getName())) {
				listServices.add(s.getName());
			}
		}

		if (listServices.isEmpty()) {
			for (ServiceCategory sc : order.getSelectedServicesCat()) {
				if (!listServices.contains(sc.getName())) {
					listServices.add(sc.getName());
				}
			}
		}

		txtService.setText(TextUtils.join(", ", listServices));

		String date_start = order.getTime();
		// Start and end are milliseconds after midnight, e.g. "09:30" with a 45-minute duration
		// gives start 34,200,000 and end 36,900,000.
		long start_hour = getTimeOffset(date_start);
		int anh = order.getDuration();
		long milliseconds = (long) anh * 60 * 1000;
		long end_date = start_hour + milliseconds;

		// compare order time to tech appointments
		for (int i = 0; i < listOrderExceptRandom.size(); i++) {
			String item_order_time = listOrderExceptRandom.get(i).getTime();
			long item_start_hour = getTimeOffset(item_order_time);
			int item_anh = listOrderExceptRandom.get(i).getDuration();
			long item_milliseconds = (long) item_anh * 60 * 1000;
			long item_end_date = item_start_hour + item_milliseconds;

			// The windows overlap if the other order starts inside this one, ends inside it, or
			// covers it entirely. With this order at 9:30 to 10:15, another at 10:00 to 10:30
			// matches the first test, while one starting exactly at 10:15 matches none, so
			// back-to-back orders do not clash.
			if ((item_start_hour >= start_hour && item_start_hour < end_date)
					|| (item_end_date > start_hour && item_end_date <= end_date)
					|| (item_start_hour <= start_hour && item_end_date >= end_date)) {
				// if overlapping timeframes

				for (int z = 0; z < availableTechs.size(); z++) {
					// Techs are matched by nickname, ignoring case, against the tech of the
					// clashing order.
					if (availableTechs.get(z).getNickName().equalsIgnoreCase(listOrderExceptRandom.get(i).getTech().getNickName())) {
						availableTechs.remove(z);
					}
				}
			}
		}

		// compare order date with tech working times
		SimpleDateFormat inFormat = new SimpleDateFormat("EEE", Locale.US);
		// The order's weekday as an upper-case US English abbreviation such as "MON", compared
		// case-insensitively with each working-time day.
		String date_order = inFormat.format(order.getDate()).toUpperCase();

		// Off-duty techs are collected first and removed after the loop, because removing from
		// availableTechs while the for-each loop walks it would throw
		// ConcurrentModificationException. A tech whose working-time list is null is kept.
		List<Tech> techToRemove = new ArrayList<>();
		for (Tech t : availableTechs) {
			List<OpenHours> techTimes = t.getWorkingTimes();
			if (techTimes != null) {
				for (OpenHours ohr : techTimes) {

					if (!ohr.isEnable() && ohr.getDayOfWeek().equalsIgnoreCase(date_order)) {
						techToRemove.add(t);
					}
				}
			}
		}

		availableTechs.removeAll(techToRemove);

		// populate spinner
		String[] stringArray = new String[availableTechs.size()];

		// Stays 0 when the order's current tech is not among the available ones, so the spinner
		// then shows the first available tech.
		Integer spinnerIndex = 0;
		for (int x = 0; x < availableTechs.size(); x++) {
			stringArray[x] = availableTechs.get(x).getNickName();

			if (order.getTech().getNickName().equalsIgnoreCase(availableTechs.get(x).getNickName())) {
				spinnerIndex = x;
			}
		}

		CustomArrayAdapter adapter = new CustomArrayAdapter(context, stringArray);
		adapter.setTextSize(22f);
		spinnerTech.setAdapter(adapter);
		spinnerTech.setSelection(spinnerIndex);

		// The selection listener is attached only once the user touches the spinner, so the
		// setSelection call above cannot trigger updateOrder while the row is being built.
		// Returning false lets the touch go on to open the spinner.
		spinnerTech.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				spinnerTech.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						selectedTech = spinnerTech.getSelectedItem().toString();

						// The picked nickname is mapped back to its Tech object, and the order is
						// updated with that tech.
						for (int x = 0; x < availableTechs.size(); x++) {
							if (selectedTech.equalsIgnoreCase(availableTechs.get(x).getNickName())) {
								order.setTech(availableTechs.get(x));
								bookingManagement.updateOrder(order);
							}
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				return false;
			}
		});

		btnEdit.setOnClickListener(view12 ->
				bookingManagement.showEditApptDialog(order, this)
		);

		// Even rows get the first background with the button aligned to the start; odd rows get
		// the other background with the button aligned to the end.
		if (index % 2 == 0) {
			LinearLayout buttonLayout = (LinearLayout) btnEdit.getParent();
			buttonLayout.setGravity(Gravity.START);
			view1.setBackgroundResource(R.drawable.service_table_row_event);
		} else {
			view1.setBackgroundResource(R.drawable.service_table_row_odd);
			LinearLayout buttonLayout = (LinearLayout) btnEdit.getParent();
			buttonLayout.setGravity(Gravity.END);
		}

		// set order type
		String type;
		// "I" when the order has no group id; for grouped orders, "M" when multi-tech is set and
		// "G" otherwise.
		if (order.getGroupId() == null) {
			type = "I";
		} else {
			type = order.getMultiTech() ? "M" : "G";
		}
		txtType.setText(type);

		return view1;
	}

	public List<Order> getListOrder() {
		return listOrder;
	}

	public void setBookingManagement(FragmentBookingManagement bookingManagement) {
		this.bookingManagement = bookingManagement;
	}

	/**
	 * Parses an "HH:mm" time as that time on 1970-01-01 in UTC, so the result is simply the
	 * milliseconds since midnight, e.g. "13:05" gives 47,100,000. A time that fails to parse
	 * yields 0, which the overlap check treats as midnight.
	 */
	private long getTimeOffset(String time) {

		String startingDate = "1970-01-01 " + time;
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date parsed = null;
		try {
			parsed = dateFormatGmt.parse(startingDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (parsed == null) {
			return 0;
		} else {
			return parsed.getTime();
		}
	}

}
