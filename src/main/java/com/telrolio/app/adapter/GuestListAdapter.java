/*
 * Binds a list of guest orders to ListView rows. Each row shows the customer, times, technicians
 * and status, with buttons to select, unselect, cancel or SMS-remind the guest. The adapter is
 * hosted either by a FragmentGuestList or by a FragmentGuestListDialog. Row actions are routed to
 * whichever host is set, and the host's sync flag is set before an action and cleared when it
 * finishes, so two actions cannot overlap. Row colours come from the general settings. The phone
 * number stays masked until a passcode is accepted or the guest-list permission check does not
 * apply.
 */
package com.telrolio.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGuestList;
import com.telrolio.app.fragment.FragmentGuestListDialog;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.Utils;

import java.util.Date;
import java.util.List;

/**
 * Each constructor sets exactly one host field and leaves the other null; most branches test
 * fragmentGuestList for null and otherwise assume the dialog host.
 */
public class GuestListAdapter  extends BaseAdapter {

	/**
	 * The host's list reference is stored as-is, so changes the host makes to it show once
	 * notifyDataSetChanged triggers a rebind.
	 */
	private List<Order> list;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Set only by the first constructor; when it is null, the dialog host below is the one in use.
	 */
	private FragmentGuestList fragmentGuestList ;
	private FragmentGuestListDialog fragmentGuestListDialog;

	public GuestListAdapter(Context mContext,
							List<Order> list , FragmentGuestList fragmentGuestList) {
		this.mContext = mContext;
		this.list = list ;
		this.fragmentGuestList = fragmentGuestList;
		inflater = LayoutInflater.from(mContext);

	}

	public GuestListAdapter(Context mContext,
							List<Order> list , FragmentGuestListDialog fragmentGuestListDialog) {
		this.mContext = mContext;
		this.list = list ;
		this.fragmentGuestListDialog = fragmentGuestListDialog;
		inflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Order getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Row ids are the order ids, so a stable order keeps the same id across rebinds.
		return getItem(i).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		// Standard view-holder reuse: the row layout is inflated and its views are looked up once,
		// then cached in the view's tag for recycled rows.
		GuestListVH holder;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.adapter_guest_list_item, parent, false);
			holder = new GuestListVH(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (GuestListVH) convertView.getTag();
		}

		// When the host's settings report the S_GUESTLIST permission as not enabled, the order is
		// flagged to show its full phone, skipping the passcode prompt; the flag stays on the
		// Order object.
		final Order order = getItem(position);
		//check permission.
		if (fragmentGuestList != null
				&& ! Utils.checkEnablePermission(fragmentGuestList.mDatabase.getGeneralSettingModel().getPermissionMetas(),
				"S_GUESTLIST")) {
			order.setEnableFullMobile(true);
		} else if (fragmentGuestListDialog != null &&  !Utils.checkEnablePermission(fragmentGuestListDialog.mDatabase.getGeneralSettingModel().getPermissionMetas(),
				"S_GUESTLIST")) {
			order.setEnableFullMobile(true);
		}


		// Select is guarded by the host's sync flag: a tap while another action holds the flag is
		// ignored, and the flag is released right after the synchronous calls return.
		holder.btnSelect.setOnClickListener(v -> {
			if (fragmentGuestList != null) {
				if (!fragmentGuestList.sync.get()) {
					fragmentGuestList.sync.set(true);
					fragmentGuestList.selected = position;
					fragmentGuestList.displayDetailOrder(order);
					fragmentGuestList.setCurrentOrder(order);
					fragmentGuestList.sync.set(false);
				}
			} else if (!fragmentGuestListDialog.sync.get()) {
				fragmentGuestListDialog.sync.set(true);
				fragmentGuestListDialog.selected = position;
				fragmentGuestListDialog.setCurrentOrder(order);
				fragmentGuestListDialog.sync.set(false);
			}
		});

		// A read-only dialog host keeps the select button visible but dimmed and unclickable.
		if (fragmentGuestListDialog != null && fragmentGuestListDialog.readOnly) {
			holder.btnSelect.setAlpha(0.5f);
			holder.btnSelect.setEnabled(false);
		}

		// SMS reminder: the sync flag is taken first and must be released on every path, including
		// the early return below.
		holder.btnSms.setOnClickListener(view -> {
			//check exists mobile, ask confirm send message

			if (fragmentGuestList != null) {
				if (!fragmentGuestList.sync.get()) {
					fragmentGuestList.sync.set(true);
					// A phone equal to the literal "XXXXXXXXXX" gets no confirmation dialog; the
					// flag is cleared before returning so other buttons keep working.
					if (order.getCustomer().getPhone().equalsIgnoreCase("XXXXXXXXXX")) {
						fragmentGuestList.sync.set(false);
						return;
					} else {
						// show confirm
						new AlertDialog.Builder(mContext)
								.setTitle("Cancel Confirmation")
								.setMessage("Would you like to SEND reminder SMS to " + order.getCustomer().getFirstName() + " ?")
								.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton("Yes", (dialog1, which) -> {
									// Because the dialog is not cancelable, the user must press
									// Yes or No, and both handlers clear the sync flag; without
									// setCancelable(false) a dismissed dialog would leave the flag
									// set.
									fragmentGuestList.reminderCheckIn(order);
									fragmentGuestList.sync.set(false);
								})
								.setNegativeButton("No",
										(dialog13, which) -> fragmentGuestList.sync.set(false)).show();
					}
				}
			} else if (!fragmentGuestListDialog.sync.get()) {
				fragmentGuestListDialog.sync.set(true);
				if (order.getCustomer().getPhone().equalsIgnoreCase("XXXXXXXXXX")) {
					fragmentGuestListDialog.sync.set(false);
					return;
				}
				new AlertDialog.Builder(mContext)
						.setTitle("Cancel Confirmation")
						.setMessage("Would you like to SEND reminder SMS to " + order.getCustomer().getFirstName() + " ?")
						.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("Yes", (dialog12, which) -> {
							fragmentGuestListDialog.reminderCheckIn(order);
							fragmentGuestListDialog.sync.set(false);
						}).setNegativeButton("No",
								(dialog14, which) -> fragmentGuestListDialog.sync.set(false)).show();
			}
		});

		// Cancel follows the same pattern: the flag is held while the confirmation is open and
		// released by either answer.
		holder.btnCancel.setOnClickListener(v -> {
			if (fragmentGuestList != null) {
				if (!fragmentGuestList.sync.get()) {
					fragmentGuestList.sync.set(true);
					new AlertDialog.Builder(mContext)
							.setTitle("Cancel Confirmation")
							.setMessage("Would you like to CANCEL this cust: " + order.getCustomer().getFirstName() + " ?")
							.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("Yes", (dialog, which) -> {
								fragmentGuestList.cancelOrder(order);
								fragmentGuestList.sync.set(false);
							}).setNegativeButton("No",
									(dialog, which) -> fragmentGuestList.sync.set(false)).show();
				}
			} else if (!fragmentGuestListDialog.sync.get()) {
				fragmentGuestListDialog.sync.set(true);
				new AlertDialog.Builder(mContext)
						.setTitle("Cancel Confirmation")
						.setMessage("Would you like to CANCEL this cust: " + order.getCustomer().getFirstName() + " ?")
						.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("Yes", (dialog, which) -> {
							fragmentGuestListDialog.cancelOrder(order);
							fragmentGuestListDialog.sync.set(false);
						}).setNegativeButton("No",
								(dialog, which) -> fragmentGuestListDialog.sync.set(false)).show();
			}
		});
		// Unselect differs from the other buttons only in checking the dialog host for null
		// explicitly before using it.
		holder.btnUnSelect.setOnClickListener(v -> {
			if (fragmentGuestList != null) {
				if (!fragmentGuestList.sync.get()) {
					fragmentGuestList.sync.set(true);
					new AlertDialog.Builder(mContext)
							.setTitle("Cancel Confirmation")
							.setMessage("Would you like to UN-SELECT this cust:      " + order.getCustomer().getFirstName() + " ?")
							.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("Yes", (dialog, which) -> {
								fragmentGuestList.unSelect(order);
								fragmentGuestList.sync.set(false);
							}).setNegativeButton("No",
									(dialog, which) -> fragmentGuestList.sync.set(false)).show();
				}
			} else if (fragmentGuestListDialog != null) {
				if (!fragmentGuestListDialog.sync.get()) {
					fragmentGuestListDialog.sync.set(true);
					new AlertDialog.Builder(mContext)
							.setTitle("Cancel Confirmation")
							.setMessage("Would you like to UN-SELECT this cust:      " + order.getCustomer().getFirstName() + " ?")
							.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("Yes", (dialog, which) -> {
								fragmentGuestListDialog.unSelect(order);
								fragmentGuestListDialog.sync.set(false);
							}).setNegativeButton("No",
									(dialog, which) -> fragmentGuestListDialog.sync.set(false)).show();
				}
			}
		});

		// Both phone views are filled on every bind; only the visibility toggle below decides
		// which one the user sees.
		holder.custMobile.setText(FormatUtils.formatPhoneNumber(order.getCustomer().getPhone()));
		holder.btnCustMobile.setText(FormatUtils.formatSymbolPhoneNumber(order.getCustomer().getPhone()));
		holder.btnCustMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is captured per bind, so the passcode dialog unmasks the order at
				// that index when it is confirmed.
				showPassCodeDialog(position);
			}
		});
		if (order.isEnableFullMobile()) {
			holder.btnCustMobile.setVisibility(View.GONE);
			holder.custMobile.setVisibility(View.VISIBLE);
		} else {
			holder.btnCustMobile.setVisibility(View.VISIBLE);
			holder.custMobile.setVisibility(View.GONE);
		}
		holder.custFirst.setText(order.getCustomer().getFirstName());

		// Tapping the name opens the check-in dialog and sets the sync flag; this class does not
		// clear it afterwards.
		holder.custFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (fragmentGuestList != null && !fragmentGuestList.sync.get()) {
					fragmentGuestList.sync.set(true);
					fragmentGuestList.showCheckinOrderDialog(order, false, true);
				}


				// This is a separate if rather than else-if, but only one host is ever non-null,
				// so at most one dialog opens; the dialog host's method takes one argument fewer.
				if (fragmentGuestListDialog != null && !fragmentGuestListDialog.sync.get()) {
					fragmentGuestListDialog.sync.set(true);
					fragmentGuestListDialog.showCheckinOrderDialog(order, true);
				}
			}
		});

		GeneralSetting generalSetting = LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting();
		// detect tech random:
		boolean isTechRandom = false;
		// A parent order counts as random if any of its booking techs is RANDOM; the loop stops at
		// the first match. A non-parent order checks its single tech.
		if (order.getParent()) {
			for (Tech tech : order.getBookingTechs()) {
				if (tech.getTechType() == Tech.TechType.RANDOM) {
					isTechRandom = true;
					break;
				}
			}
		} else {
			if (order.getTech().getTechType() == Tech.TechType.RANDOM) {
				isTechRandom = true;
			}
		}

		// The colour is picked from four settings: walk-in (WI) or any other type, crossed with
		// random or assigned tech. For example, a WI order with a RANDOM tech uses
		// getWalkinRandom().
		if (order.getType() == OrderType.WI) {
			if (isTechRandom) {
				convertColorBackground(holder.btnCustMobile, generalSetting.getWalkinRandom());
				convertColorBackground(holder.custFirst, generalSetting.getWalkinRandom());
			} else {
				convertColorBackground(holder.btnCustMobile, generalSetting.getWalkinTech());
				convertColorBackground(holder.custFirst, generalSetting.getWalkinTech());
			}
		} else {
			if (isTechRandom) {
				convertColorBackground(holder.btnCustMobile, generalSetting.getApptRandom());
				convertColorBackground(holder.custFirst, generalSetting.getApptRandom());
			} else {
				convertColorBackground(holder.btnCustMobile, generalSetting.getApptTech());
				convertColorBackground(holder.custFirst, generalSetting.getApptTech());
			}
		}
		// A first-time customer overrides the colour chosen above. The amount is compared to
		// 0.0001 instead of 0 so float noise counts as zero: a total of 0.00005 still gets the
		// first-customer colour.
		if (order.getCustomer().getTotalVisits() == 0 || order.getCustomer().getTotalAmountUsaged() < 0.0001) {
			convertColorBackground(holder.btnCustMobile, generalSetting.getFirstCust());
			convertColorBackground(holder.custFirst, generalSetting.getFirstCust());
		}
		holder.dateCheckin.setText(DateUtil.formatDate(order.getWiTime(), "h:mm a"));

		// The stored "HH:mm" time is reshown in 12-hour form, e.g. "14:30" becomes "2:30 PM".
		// Empty or null times set blank text, so a recycled row does not keep the previous guest's
		// time.
		if (!TextUtils.isEmpty(order.getTime())) {
			Date tmpAppointmentTime = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
			holder.appointmentTime.setText(DateUtil.convertDatetoStringByPattern("h:mm a", tmpAppointmentTime));
		} else {
			holder.appointmentTime.setText("");

		}


		holder.techNick.setText(order.getSelectingTechsDisplay());


		holder.temp.setText(order.getTemp());


		holder.status.setText(order.getType().toString());

		holder.classification.setText(order.getCustomer().getClassification().toString());

		holder.remark.setText(order.getRemarks());

		// Rows alternate backgrounds by position parity, set on the remark's parent container;
		// even positions use the row_event drawable.
		if (position % 2 == 0) {
			((View) holder.remark.getParent()).setBackgroundResource(R.drawable.service_table_row_event);
		} else {
			((View) holder.remark.getParent()).setBackgroundResource(R.drawable.service_table_row_odd);
		}


		// A whole-row tap changes the selection and re-renders the list without checking the sync
		// flag, unlike the buttons.
		convertView.setOnClickListener(view -> {
			if (fragmentGuestList != null) {
				fragmentGuestList.selected = position;
				fragmentGuestList.displayDetailOrder(order);
				fragmentGuestList.renderGuestList();
			} else {
				fragmentGuestListDialog.selected = position;
				fragmentGuestListDialog.displayDetailOrder(order);
				fragmentGuestListDialog.renderGuestList();
			}
		});

		// Both branches set a colour, so a recycled view that was highlighted is reset to white
		// when it no longer matches the selection.
		if (fragmentGuestList != null) {
			if (fragmentGuestList.selected == position) {
				holder.custFirst.setTextColor(Color.YELLOW);
			} else {
				holder.custFirst.setTextColor(Color.WHITE);
			}
		} else {
			if (fragmentGuestListDialog.selected == position) {
				holder.custFirst.setTextColor(Color.YELLOW);
			} else {
				holder.custFirst.setTextColor(Color.WHITE);
			}
		}


		Order currentOrder = null;

		if (fragmentGuestList != null) {
			currentOrder = fragmentGuestList.getCurrentOrder();
		} else {
			currentOrder = fragmentGuestListDialog.getCurrentOrder();
		}
		// A row is busy when it is being serviced (TURN) or is the host's current order; ids are
		// compared as long values, not as boxed objects.
		if (order.getStatus() == OrderStatus.TURN || (currentOrder != null && order.getId().longValue() == currentOrder.getId().longValue())) {

			holder.btnCancel.setVisibility(View.GONE);
			holder.btnSms.setVisibility(View.GONE);
			holder.btnUnSelect.setVisibility(View.VISIBLE);

			// The list host replaces the select button with a red status label. A TURN order reads
			// SERVICING unless it is also the current order, in which case SELECTING wins.
			if (fragmentGuestList != null) { // not visible for dialog.
				holder.btnSelect.setVisibility(View.GONE);
				holder.textBusy.setVisibility(View.VISIBLE);
				holder.textBusy.setTextColor(Color.RED);
				holder.textBusy.setText("SELECTING");
				if (order.getStatus() == OrderStatus.TURN) {
					holder.textBusy.setText("SERVICING");
					if ((currentOrder != null && order.getId().longValue() == currentOrder.getId().longValue())) {
						holder.textBusy.setText("SELECTING");
					}
				}
			} else {
				// The dialog host shows the same status text, but on the select button itself in
				// red, keeping the button visible.
				holder.btnSelect.setVisibility(View.VISIBLE);
				holder.textBusy.setVisibility(View.GONE);
				holder.btnSelect.setTextColor(Color.RED);
				holder.btnSelect.setText("SELECTING");

				if (order.getStatus() == OrderStatus.TURN) {
					holder.btnSelect.setText("SERVICING");
					if ((currentOrder != null && order.getId().longValue() == currentOrder.getId().longValue())) {
						holder.btnSelect.setText("SELECTING");
					}
				}

			}
		} else {
			// Every view the busy branch changes is reset here, because a recycled row may still
			// carry a busy state.
			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.btnSms.setVisibility(View.VISIBLE);
			holder.btnUnSelect.setVisibility(View.GONE);
			holder.btnSelect.setVisibility(View.VISIBLE);
			holder.textBusy.setVisibility(View.GONE);
			holder.btnSelect.setTextColor(Color.WHITE);
			holder.btnSelect.setText("SELECT");
		}

		// When SMS reminder mode is off, the SMS button stays visible but dimmed and disabled.
		if (!LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getCheckinReminderSMSMode()) {
			holder.btnSms.setEnabled(false);
			holder.btnSms.setAlpha(0.5f);
		}

		// A dialog host with a payment fragment overrides the earlier state: only SELECT is shown,
		// and the weight sum shrinks to fit the hidden buttons.
		if (fragmentGuestListDialog != null && fragmentGuestListDialog.fragmentPayment != null) {

			holder.btnSelect.setTextColor(Color.WHITE);
			holder.btnSelect.setText("SELECT");

			//only show select
			holder.btnUnSelect.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.GONE);
			holder.btnSms.setVisibility(View.GONE);
			holder.select.setWeightSum(2);

		}
		return convertView;

	}

	/**
	 * Caches a row's child views. Press effects are applied once here; convertColorBackground
	 * re-applies the effect for the two colour-coded buttons on each bind.
	 */
	static class GuestListVH {
		LinearLayout select;
		TextView custMobile;
		TextView dateCheckin;
		TextView techNick;
		TextView classification;
		TextView temp;
		TextView status;
		TextView appointmentTime;
		TextView remark;
		TextView textBusy;
		Button btnCustMobile;
		Button btnSelect;
		Button btnUnSelect;
		Button btnCancel;
		Button btnSms;
		Button custFirst;
		private GuestListVH(View view) {
			select = (LinearLayout) view.findViewById(R.id.select);
			custMobile = ((TextView)view.findViewById(R.id.custMobile));
			btnCustMobile = ((Button)view.findViewById(R.id.btnCustMobile));
			AbstractFragment.setButtonEffect(btnCustMobile, R.color.color_sky_bold);
			custFirst = (Button) view.findViewById(R.id.custFirst);
			AbstractFragment.setButtonEffect(custFirst, R.color.color_sky_bold);
			dateCheckin = (TextView)view.findViewById(R.id.dateCheckin);
			techNick = ((TextView)view.findViewById(R.id.techNick));
			classification = ((TextView)view.findViewById(R.id.classification));
			temp = ((TextView)view.findViewById(R.id.temp));
			status = ((TextView)view.findViewById(R.id.status));
			appointmentTime = ((TextView)view.findViewById(R.id.appointmentTime));
			remark = ((TextView)view.findViewById(R.id.remark));
			textBusy = ((TextView)view.findViewById(R.id.textBusy));
			btnSelect = ((Button)view.findViewById(R.id.btnSelect));
			AbstractFragment.setButtonEffect(btnSelect, R.color.color_blue_light);
			btnUnSelect = ((Button)view.findViewById(R.id.btnUnSelect));
			AbstractFragment.setButtonEffect(btnUnSelect, R.color.color_red);
			btnCancel = ((Button)view.findViewById(R.id.btnCancel));
			AbstractFragment.setButtonEffect(btnCancel, R.color.color_red);
			btnSms = ((Button)view.findViewById(R.id.btnSms));
			AbstractFragment.setButtonEffect(btnSms, R.color.color_green);
		}

	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Unmasks the phone number of the order at position once a valid passcode is entered. The
	 * dialog stays open after a wrong entry.
	 */
	public void showPassCodeDialog(final int position) {
		View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);

		AlertDialog.Builder aBuilder = new AlertDialog.Builder(getContext());
		aBuilder.setTitle("Passcode Requirement");
		aBuilder.setView(promptsView);

		TextView textView = (TextView) promptsView.findViewById(R.id.textView1);
		textView.setText("Enter Passcode:");
		// The discount passcode is read once, when the dialog opens, so a settings change while
		// the dialog is open does not affect this check.
		final String passcodeSetting = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
		userInput.setHint("");
		userInput.setTextSize(30);
		userInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		// Numeric password-style input, capped at five characters by the filter below.
		userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

		userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

		final TextView tv = (TextView) promptsView.findViewById(R.id.textViewErrorMessage);
		tv.setPadding(0, 10, 0, 0);

		// An empty listener is still passed so the dialog creates a positive button, which is
		// replaced after show().
		aBuilder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(getContext().getString(R.string.ok_uppercase_msg), (dialog, which) -> {
		}).setNegativeButton(getContext().getString(R.string.cancel_uppercase_msg),
				(dialog, which) -> {
					// Cancel hides the keyboard through whichever host is set before closing.
					if (fragmentGuestList != null) {
						fragmentGuestList.hideSoftKeyboard(userInput);
					} else {
						fragmentGuestListDialog.hideSoftKeyboard(userInput);
					}

					dialog.cancel();
				});

		final AlertDialog alertDialog = aBuilder.create();
		if (userInput.getText().length() > 0) {
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		alertDialog.show();

		// positive button is rebound so that a wrong passcode keeps the dialog open
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
			String input = userInput.getText().toString();
			// The master passcode or the discount passcode (case-insensitive) unlocks the number.
			// When the setting is null, equalsIgnoreCase returns false and only the other checks
			// can pass.
			if (ConfigUtil.MASTER_PASS.equals(input) || input.equalsIgnoreCase(passcodeSetting)) {
				if (fragmentGuestList != null) {
					fragmentGuestList.hideSoftKeyboard(userInput);
				} else {
					fragmentGuestListDialog.hideSoftKeyboard(userInput);
				}
				// The order's flag is set and notifyDataSetChanged rebinds the rows, so getView
				// hides the masked button and shows the full number.
				getItem(position).setEnableFullMobile(true);
				notifyDataSetChanged();
				alertDialog.dismiss();
			} else {
				//loop over access check
				boolean isValid = false;
				// As a fallback, any activated staff member listed with an assigned S_GUESTLIST
				// access entry may unlock the number with their own non-null passcode.
				List<PermissionAccess> listAccess;
				if (fragmentGuestList != null) {
					listAccess = Utils.getListAccessForScreenCode(fragmentGuestList.mDatabase.getGeneralSettingModel().getPermissionMetas(),
							"S_GUESTLIST");
				} else {
					listAccess = Utils.getListAccessForScreenCode(fragmentGuestListDialog.mDatabase.getGeneralSettingModel().getPermissionMetas(),
							"S_GUESTLIST");
				}
				// The loop does not stop at the first matching staff member, so several matches
				// repeat the unlock and dismiss calls.
				for (PermissionAccess access : listAccess
				) {
					if (access.getAssign()) {
						if (fragmentGuestList != null && fragmentGuestList.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()) != null
								&& fragmentGuestList.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode() != null &&
								fragmentGuestList.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode().equalsIgnoreCase(input)) {
							isValid = true;
							fragmentGuestList.hideSoftKeyboard(userInput);
							getItem(position).setEnableFullMobile(true);
							notifyDataSetChanged();
							alertDialog.dismiss();
						}
						if (fragmentGuestListDialog != null && fragmentGuestListDialog.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()) != null
								&& fragmentGuestListDialog.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode() != null &&
								fragmentGuestListDialog.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode().equalsIgnoreCase(input)) {
							isValid = true;
							fragmentGuestListDialog.hideSoftKeyboard(userInput);
							getItem(position).setEnableFullMobile(true);
							notifyDataSetChanged();
							alertDialog.dismiss();
						}
					}
				}
				// On no match the dialog stays open and shows the error text, letting the user try
				// again.
				if (!isValid) {
					tv.setText("Incorrect passcode");
				}
			}
		});
	}

	/**
	 * Maps a colour name from settings to a button drawable and matching press effect; unknown
	 * names fall back to blue. A null name would throw NullPointerException in the string switch.
	 */
	private void convertColorBackground(Button btn, String hexValue) {
		switch (hexValue) {
			case "BLUE":
				btn.setBackgroundResource(R.drawable.btn_item_blue);
				AbstractFragment.setButtonEffect(btn, R.color.color_blue_light);
				break;
			case "RED":
				btn.setBackgroundResource(R.drawable.btn_item_red);
				AbstractFragment.setButtonEffect(btn, R.color.color_red);
				break;
			case "DARKBLUE":
				btn.setBackgroundResource(R.drawable.btn_item_dark_blue);
				AbstractFragment.setButtonEffect(btn, R.color.color_blue);
				break;
			case "ORANGE":
				btn.setBackgroundResource(R.drawable.btn_alt_orange);
				AbstractFragment.setButtonEffect(btn, R.color.color_content_orange);
				break;
			case "GREEN":
				btn.setBackgroundResource(R.drawable.btn_menu_green);
				AbstractFragment.setButtonEffect(btn, R.color.color_green);
				break;
			case "PINK":
				btn.setBackgroundResource(R.drawable.btn_alt_pink);
				AbstractFragment.setButtonEffect(btn, R.color.color_pink);
				break;
			case "TEAL":
				btn.setBackgroundResource(R.drawable.btn_alt_teal);
				AbstractFragment.setButtonEffect(btn, R.color.color_teal);
				break;
			case "VIOLET":
				btn.setBackgroundResource(R.drawable.btn_alt_violet);
				AbstractFragment.setButtonEffect(btn, R.color.color_header_violet);
				break;
			default:
				btn.setBackgroundResource(R.drawable.btn_item_blue);
				AbstractFragment.setButtonEffect(btn, R.color.color_blue_light);
				break;
		}
	}

}
