/*
 * Builds one table row per payment request. Each row shows the row number, main technician names,
 * customer first name, total with extra charge, creation time, pad id and a status code, plus
 * buttons to view services, select, add a client, unselect or remove. Every row is inflated fresh,
 * so button visibility set by the status switch never carries over between rows. Taps go to the
 * FragmentMainScreen set through setFragmentMainScreen and are serialized by the adapter's public
 * sync flag, which each handler raises before acting. Removal may first demand a passcode, checked
 * against a value chosen at construction, a master value and assigned staff passcodes.
 */
package com.telrolio.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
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
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentMainScreen;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.Utils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PaymentRequestAdapter extends BaseAdapter {

	/**
	 * Shared settings and staff store. It is read at construction for the passcode setup and again
	 * on each remove tap for permissions and staff passcodes.
	 */
	private LocalDatabase mDatabase = LocalDatabase.getInstance();
	
	private Context mContext;
	private LayoutInflater inflater;
	private List<PaymentRequest> mData;
	private FragmentMainScreen fragmentMainScreen;
	/**
	 * Public so other code can clear it. Handlers here reset it only on their failure paths or
	 * after a passcode attempt, not after a successful callback.
	 */
	public AtomicBoolean sync = new AtomicBoolean(false);
	/**
	 * Filled once by getEnablePassCode in the constructor, so later changes to the general
	 * settings are not picked up by an existing adapter.
	 */
	private boolean isEnablePassCode = false;
	private String passCode = "";
	public PaymentRequestAdapter(Context context, List<PaymentRequest> data) {
		mContext = context;
		mData = data;

		getEnablePassCode();

		inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Swaps the backing list without notifying the view; the caller decides when to refresh.
	 */
	public void setData(List<PaymentRequest> data) {
		mData = data;
	}

	public void setFragmentMainScreen(FragmentMainScreen fragmentMainScreen) {
		this.fragmentMainScreen = fragmentMainScreen;
	}
	
	@Override
	public int getCount() {
		if (mData == null) {
			return 0;
		}
		return mData.size();
	}

	@Override
	public PaymentRequest getItem(int i) {
		return mData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}
	
	@Override
	public View getView(final int i, View view, ViewGroup parent) {
		// The convertView is ignored and a new row is inflated every time. This is what lets the
		// status switch below only hide buttons without having to reset them.
		view = inflater.inflate(R.layout.layout_payment_request_adapter, null);
		final PaymentRequest item = getItem(i);

		TextView rowIndex = (TextView) view.findViewById(R.id.rowIndex);
		rowIndex.setText(String.valueOf(i + 1));

		TextView techNickName = (TextView) view.findViewById(R.id.techNick);
		TextView techFirstName = (TextView) view.findViewById(R.id.techFirst);
		TextView custFirstName = (TextView) view.findViewById(R.id.custFirst);
		String billNo = "";
		// With no payment groups, the bill number labels the request. Otherwise the first group's
		// main technician supplies the names and the label, and if several elements are main, the
		// last one wins. If no element is main, the tech labels keep their layout text and the
		// label stays empty.
		if (item.getPaymentGroups().isEmpty()) {
			techNickName.setText("");
			techFirstName.setText("");
			billNo = item.getBillNumber();
		} else {
			for(PaymentElement element : item.getPaymentGroups().get(0).getPaymentElements()){
				if(element.isMainTech()){
					Tech tech = element.getTech();
					techNickName.setText(tech.getNickName());
					techFirstName.setText(tech.getFirstName());
					billNo = tech.getNickName();
				}
			}
		}

		if (item.getMainCustomer() != null) {
			if(item.getMainCustomer().getFirstName() != null){
				custFirstName.setText(item.getMainCustomer().getFirstName());
			}
		}

		TextView totalAmount = (TextView) view.findViewById(R.id.totalAmt);
		if (i == 0) {
			// The total is the payment amount plus the extra charge; only the first row carries
			// the "$ " prefix.
			totalAmount.setText("$ "+FormatUtils.df2.format(item.getPaymentAmounts() + item.getExtraCharge()));
		} else {
			totalAmount.setText(FormatUtils.df2.format(item.getPaymentAmounts() + item.getExtraCharge()));
		}
		
		// Summary text passed to select, add-client, unselect and remove: label, total and pad id
		// separated by runs of spaces. Trimming drops the leading spaces when the label is empty
		// and the trailing ones when the pad id is empty.
		String technician = billNo + "                   $ "+ FormatUtils.df2.format(item.getPaymentAmounts() + item.getExtraCharge());
		// The stored creation string is parsed with a pattern holding two spaces between date and
		// time, then reduced to the hour, so a stored time of 15:05 shows as 3:05 PM.
		String createDateFormat = DateUtil.formatDate(DateUtil.formatStringToDate(item.getCreateDateOnTable(),
				"MM/dd/yyyy  HH:mm"), "h:mm a");
		TextView specialNoInfoColor = (TextView)view.findViewById(R.id.time);
		specialNoInfoColor.setText(createDateFormat);
		specialNoInfoColor = (TextView)view.findViewById(R.id.padID);
		specialNoInfoColor.setText(item.getPadId());
		technician += "                   " + item.getPadId();
		technician = technician.trim();
		final String info =  technician;
		
		
		
		Button btnViewService = (Button) view.findViewById(R.id.btnViewService);
		AbstractFragment.setButtonEffect(btnViewService);
		// Each handler follows the same pattern: ignore the tap while the flag is set, raise it,
		// then call the fragment. Without a fragment the flag is lowered again so taps are not
		// blocked for good.
		btnViewService.setOnClickListener(v -> {
			if (sync.get()) {
				return;
			}
			sync.set(true);
			if (fragmentMainScreen != null) {
				fragmentMainScreen.renderPaymentServiceDialog(item);
			} else {
				sync.set(false);
				return;
			}
		});

		Button btnSelect = (Button) view.findViewById(R.id.btnSelect);
		AbstractFragment.setButtonEffect(btnSelect, R.color.color_blue);
		btnSelect.setOnClickListener(v -> {
			if (sync.get()) {
				return;
			}
			sync.set(true);
			if (fragmentMainScreen != null) {
				// Select and add-client make the same call and differ only in the boolean passed.
				fragmentMainScreen.selectPaymentRequest(item, info,false);
			} else {
				sync.set(false);
				return;
			}

		});

		Button btnAddClient = (Button) view.findViewById(R.id.btnAddClient);
		AbstractFragment.setButtonEffect(btnAddClient, R.color.color_sky_bold);
		btnAddClient.setOnClickListener(v -> {
			if (sync.get()) {
				return;
			}
			sync.set(true);
			if (fragmentMainScreen != null) {
				fragmentMainScreen.selectPaymentRequest(item, info, true);
			} else {
				sync.set(false);
				return;
			}
		});

		Button btnUnSelect = (Button) view.findViewById(R.id.btnUnSelect);
		AbstractFragment.setButtonEffect(btnUnSelect, R.color.color_blue);
		btnUnSelect.setOnClickListener(v -> {
			if (sync.get()) {
				return;
			}
			sync.set(true);
			if (fragmentMainScreen != null) {
				fragmentMainScreen.unselectPaymentRequest(item, info);
			} else {
				sync.set(false);
				return;
			}
		});

		Button btnRemove = (Button) view.findViewById(R.id.buttonRemove);
		AbstractFragment.setButtonEffect(btnRemove, R.color.color_red);
		btnRemove.setOnClickListener(v -> {
			if (sync.get()) {
				return;
			}
			sync.set(true);

			// With the payment queue permission on, removal waits for a passcode; without it the
			// request is removed at once. This branch uses the fragment without a null check, so
			// setFragmentMainScreen must have been called first.
			if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_PAYMENTQUEUE")) {
				LayoutInflater factory = LayoutInflater.from(fragmentMainScreen.getContext());
				final View dialogView = factory.inflate(R.layout.layout_input_dialog, null);
				final AlertDialog.Builder dialogAlert = new AlertDialog.Builder(fragmentMainScreen.getContext());
				dialogAlert.setTitle("Passcode Requirement");
				dialogAlert.setView(dialogView);

				TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
				textView.setText("Enter Passcode:");

				// The expected code is the deletion password from settings when that role is
				// enabled, otherwise the promotion discount passcode.
				String discountPasscode = isEnablePassCode ? passCode : mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
				final EditText editText = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
				editText.setHint("");
				editText.setTextSize(30);
				editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				// Numeric, masked input, capped at five characters by the filter below.
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				// set the size of input (number of characters)
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
				// binding error textview
				TextView tvErrorMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);
				tvErrorMessage.setPadding(0, 10, 0, 0);

				// The positive listener given here is empty and is replaced after show. A listener
				// set directly on the shown button keeps the dialog open on a wrong code, whereas
				// the builder's listener would dismiss it.
				dialogAlert.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
						.setPositiveButton(fragmentMainScreen.getString(R.string.ok_uppercase_msg), (dialog, which) -> {

						}).setNegativeButton(fragmentMainScreen.getString(R.string.cancel_uppercase_msg), (dialog, which) -> {
							fragmentMainScreen.hideSoftKeyboard(editText);
							dialog.cancel();
							sync.set(false);
						});

				final AlertDialog dialog = dialogAlert.create();
				if (editText.getText().length() > 0) {
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
				dialog.show();
				// getButton returns the button only after show, so this call must follow
				// dialog.show().
				Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				confirm.setOnClickListener(view12 -> {
					String passCode = editText.getText().toString();
					// Accepted codes, in order: the master value (exact match), the expected code
					// ignoring case, then any staff passcode.
					if (ConfigUtil.MASTER_PASS.equals(passCode) || passCode.equalsIgnoreCase(discountPasscode)) {
						fragmentMainScreen.hideSoftKeyboard(editText);
						fragmentMainScreen.executeCancelPaymentRequest(item);
						dialog.dismiss();
					} else {
						// Only accesses assigned for the payment queue screen count, and only for
						// staff the tech model returns as activated with a non-null passcode. The
						// first match cancels the request and closes the dialog.
						final List<PermissionAccess> accesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_PAYMENTQUEUE");
						boolean hasTechPassCode = false;
						for (final PermissionAccess access : accesses) {
							if (!access.getAssign()) {
								continue;
							}
							if (mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()) != null && mDatabase.getTechModel()
									.getActivatedStaffsbyId(access.getTechId())
									.getPasscode() != null
									&& mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId())
									.getPasscode().equalsIgnoreCase(passCode)) {
								hasTechPassCode = true;
								fragmentMainScreen.hideSoftKeyboard(editText);
								fragmentMainScreen.executeCancelPaymentRequest(item);
								dialog.dismiss();
								break;
							}
						}
						// A rejected code leaves the dialog open with an error message so the user
						// can retry.
						if (!hasTechPassCode) {
							tvErrorMessage.setText("Incorrect passcode");
						}
					}

					// The flag is lowered after every confirm attempt, matched or not, so the
					// remove button works again once the dialog closes; cancel lowers it too.
					sync.set(false);
				});
			} else {
				if (fragmentMainScreen != null) {
					fragmentMainScreen.removePaymentRequest(item, info);
				} else {
					sync.set(false);
					return;
				}
			}

		});
		
		TextView statusCode = (TextView) view.findViewById(R.id.status);
		// Loaded requests show their bill number and keep all buttons as inflated. Other requests
		// map their status to a short code and hide the actions that do not apply.
		if (item.isLoadedData()) {
			statusCode.setText(item.getBillNumber());
		} else {
			switch (item.getStatus()) {
			case PENDING:
				statusCode.setText("AWT");
				btnUnSelect.setVisibility(View.GONE);
				break;
			case PROCESSING:
				statusCode.setText("SEL");
				// INVISIBLE rather than GONE keeps the remove button's space, so the row layout
				// does not shift while the request is selected.
				btnRemove.setVisibility(View.INVISIBLE);
				btnSelect.setVisibility(View.GONE);
				btnAddClient.setVisibility(View.GONE);
				btnUnSelect.setVisibility(View.VISIBLE);
				break;
			// Completed, cancelled and error requests hide all four action buttons, leaving only
			// view service.
			case COMPLETED:
				statusCode.setText("COMPL");
				btnSelect.setVisibility(View.GONE);
				btnAddClient.setVisibility(View.GONE);
				btnRemove.setVisibility(View.GONE);
				btnUnSelect.setVisibility(View.GONE);
				break;
			case CANCELLED:
				statusCode.setText("CANCL");
				btnSelect.setVisibility(View.GONE);
				btnAddClient.setVisibility(View.GONE);
				btnRemove.setVisibility(View.GONE);
				btnUnSelect.setVisibility(View.GONE);
				break;
			case ERROR:
				statusCode.setText("ERROR");
				btnSelect.setVisibility(View.GONE);
				btnAddClient.setVisibility(View.GONE);
				btnRemove.setVisibility(View.GONE);
				btnUnSelect.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

		if (i % 2 == 0) {
			((LinearLayout) btnViewService.getParent()).setGravity(Gravity.START);
			view.setBackgroundResource(R.drawable.service_table_row_event);
		} else {
			view.setBackgroundResource(R.drawable.service_table_row_odd_for_payment_request);
		}
		
		return view;
	}

	/**
	 * Every link of the settings chain is null-checked, and the Boolean flag is compared to null
	 * before unboxing. If any link is missing, the defaults of false and an empty code remain.
	 */
	private void getEnablePassCode() {
		if (mDatabase != null && mDatabase.getGeneralSettingModel() != null
				&& mDatabase.getGeneralSettingModel().getGeneralSetting() != null
				&& mDatabase.getGeneralSettingModel().getGeneralSetting().getDeletedRolePaymentQueueTab() != null
				&& mDatabase.getGeneralSettingModel().getGeneralSetting().getDeletedRolePaymentQueueTab()) {
			isEnablePassCode = true;
			passCode = mDatabase.getGeneralSettingModel().getGeneralSetting().getDeletedPasswordPaymentQueueTab();
		}
	}
}
