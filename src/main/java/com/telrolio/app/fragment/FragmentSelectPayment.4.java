package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.model.ComboService;
import com.telrolio.app.model.ComboServiceDetail;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.GsonUtils;
import com.telrolio.app.util.NumberUtil;
import java.util.ArrayList;
import java.util.List;

public class FragmentSelectPayment extends AbstractFragment {

	private PaymentGroup paymentGroup = new PaymentGroup();
	private List<PaymentGroup> paymentGroups = new ArrayList<>();
	private double paymentAmounts = 0;
	private int paymentEleId = 0;

	private long selectedPaymentEleId = -1;
	private int selectedElements = 0;

	private List<Tech> busyTechs = new ArrayList<>();
	private Tech selectingTech;
	private ComboService comboService;

	private void showQuickSelectService() {
		if (mDatabase.getGeneralSettingModel().getGeneralSetting().getQuickSelectService()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("Add Service");
			builder.setIcon(android.R.drawable.ic_input_add);

			View layout = getLayoutInflater().inflate(R.layout.layout_quick_service, null);

			builder.setView(layout);

			final EditText text = layout.findViewById(R.id.editExtraSaleName);
			final EditText editAmount = layout.findViewById(R.id.editAmount);
			editAmount.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					// The watcher is detached while it rewrites the text, because setText would
					// otherwise fire it again and loop.
					editAmount.removeTextChangedListener(this);
					if (s.toString().length() > 0) {
						// A typed "." is stripped at once, since the point is placed only by the
						// formatting below.
						if (s.toString().substring(s.toString().length() - 1).equals(".")) {
							editAmount.setText(editAmount.getText().toString().substring(0, s.toString().length() - 1));
							editAmount.setSelection(editAmount.getText().toString().length());
						} else {
							// Digits shift left through the cents as they are typed. "0.12" plus a
							// typed "5" becomes "0.125", which is 125, shown as 1.25; deleting
							// back to "1.2" gives 12, shown as 0.12.
							long target = Math.round(NumberUtil.parseDouble(s.toString()));
							if (s.toString().contains(".")) {
								String[] decimals = s.toString().split("\\.");
								if (decimals[1].length() == 1) {
									target = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
								}
								if (decimals[1].length() == 3) {
									target = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
								}
							}
							double i = (double) target / (double) 100;
							editAmount.setText(FormatUtils.df2.format(i));
							editAmount.setSelection(editAmount.getText().toString().length());
						}
					}
					editAmount.addTextChangedListener(this);
				}
			});

			final EditText editDeduction = layout.findViewById(R.id.editDeduction);
			if(!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableServiceDeduction()){
				((View) editDeduction.getParent()).setVisibility(View.GONE);
			}
			editDeduction.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					// Same rule as the amount field: the watcher is detached during the rewrite,
					// and digits shift through the cents.
					editDeduction.removeTextChangedListener(this);
					if (s.toString().length() > 0) {
						if (s.toString().substring(s.toString().length() - 1).equals(".")) {
							editDeduction.setText(editDeduction.getText().toString().substring(0, s.toString().length() - 1));
							editDeduction.setSelection(editDeduction.getText().toString().length());
						} else {
							long target = Math.round(NumberUtil.parseDouble(s.toString()));
							if (s.toString().contains(".")) {
								String[] decimals = s.toString().split("\\.");
								if (decimals[1].length() == 1) {
									target = Math.round(NumberUtil.parseDouble(s.toString()) * 10);
								}
								if (decimals[1].length() == 3) {
									target = Math.round(NumberUtil.parseDouble(s.toString()) * 1000);
								}
							}
							double i = (double) target / (double) 100;
							editDeduction.setText(FormatUtils.df2.format(i));
							editDeduction.setSelection(editDeduction.getText().toString().length());
						}
					}
					editDeduction.addTextChangedListener(this);
				}
			});

			final EditText editTurn = layout.findViewById(R.id.editTurn);
			if(!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService()){
				((View) editTurn.getParent()).setVisibility(View.GONE);
			}

			editAmount.setOnFocusChangeListener((view, isFocused) -> {
				if (isFocused) {
					editAmount.getText().clear();
				}
			});

			editDeduction.setOnFocusChangeListener((view, isFocused) -> {
				if (isFocused) {
					editDeduction.getText().clear();
				}
			});

			editTurn.setOnFocusChangeListener((view, isFocused) -> {
				if (isFocused) {
					editTurn.getText().clear();
				}
			});

			final TextView errorMessage = layout.findViewById(R.id.textViewErrorMessage);
			// The dialog cannot be cancelled by touching outside it, so only these buttons close
			// it.
			builder.setCancelable(false)
					   .setPositiveButton("OK", (dialog, w) -> sync.set(false))
					   .setNegativeButton("CANCEL", (dialog, w) -> {
						   hideSoftKeyboard(text);
						   dialog.cancel();
						   sync.set(false);
					   });

			final AlertDialog dialog = builder.create();
			dialog.setIcon(android.R.drawable.ic_input_add);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

			WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			wmlp.gravity = Gravity.CENTER;
			wmlp.y = 5;

			dialog.setOnShowListener(dialogInterface -> sync.set(false));
			dialog.setOnDismissListener(dialogInterface -> sync.set(false));

			// AlertDialog buttons exist only after show(), so the positive-button override below
			// must follow this call.
			dialog.show();
			dialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
			editAmount.requestFocus();

			// Focusing clears the name; leaving it empty restores the default service name.
			text.setOnFocusChangeListener((v, hasFocus) -> {
				if (hasFocus) {
					text.setText("", TextView.BufferType.EDITABLE);
				} else if (text.getText().length() == 0) {
					text.setText(R.string.service_charge_name);
				}
			});

			// Replaces the default handler so the dialog stays open when the input is invalid
			Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			button.setOnClickListener(view -> {
				boolean ok = true;
				// Only the name and amount are validated; the deduction and turn fields are parsed
				// as they stand.
				if (TextUtils.isEmpty(text.getText().toString().trim())) {
					errorMessage.setText("Please enter Service Name!");
					text.requestFocus();
					ok = false;
				} else if (NumberUtil.checkTextParseDouble( editAmount.getText().toString().trim())) {
					Service svr = new Service();
					// A quick-entry service carries id 0.
					svr.setId(0L);
					svr.setName(text.getText().toString().trim());
					svr.setSalePrice(NumberUtil.parseDouble( editAmount.getText().toString().trim()));
					svr.setDeduction(NumberUtil.parseDouble( editDeduction.getText().toString().trim()));
					svr.setNumberOfTurn(NumberUtil.parseDouble( editTurn.getText().toString().trim()));
					putToPaymentElement(1, null, svr);
				} else {
					errorMessage.setText("Please enter Amount!");
					editAmount.requestFocus();
					ok = false;
				}

				if (ok) {
					hideSoftKeyboard(text);
					dialog.dismiss();
					sync.set(false);
				}
			});
		}
	}

	/**
	 * Type 0 assigns a tech; any other type assigns a service. selectedElements acts as the
	 * pairing state: 0 means nothing is pending, 1 means a tech is waiting for a service, 2 means
	 * a service is waiting for a tech. paymentAmounts grows only when an element has both.
	 */
	private void putToPaymentElement(int type, Tech tech, Service service) {

		if (paymentGroups.size() == 0) {
			paymentGroups.add(new PaymentGroup());
		}

		// With auto rotation, a service that arrives with no tech first pulls the next rotation
		// tech and adds it through a type 0 call. That call passes a non-null tech, so it never
		// recurses again.
		if (mDatabase.getGeneralSettingModel().getGeneralSetting().getAutoTechRotaion()) {
			if(tech == null && selectingTech == null){
				selectingTech = mDatabase.getTechModel().getAutoTechRotation();
				putToPaymentElement(0, selectingTech, null);
			}

			if(service == null && selectingTech == null){
				selectingTech = mDatabase.getTechModel().getAutoTechRotation();
			}

			tech = selectingTech;
		}

		// New elements always go into the last group, which is created above when the list is
		// empty.
		paymentGroup = paymentGroups.get(paymentGroups.size() - 1);
		selectedElements = getElementStatus();

		// type 0 assigns a tech, any other type assigns a service
		if (type == 0) {
			if(mDatabase.getGeneralSettingModel().getGeneralSetting().getMultiServiceSelection()){
				selectingTech = tech;
			}

			// A positive selectedPaymentEleId means an existing element is being edited. Ids start
			// at 1 because paymentEleId is pre-incremented from 0, so -1 means none.
			if (selectedPaymentEleId > 0) {
				swapTech(tech);
			} else {

				if (selectedElements == 0) {
					PaymentElement paymentElement = new PaymentElement();
					paymentElement.setId(++paymentEleId);
					paymentElement.setTech(tech);

					selectedElements = 1;

					paymentGroup.getPaymentElements().add(paymentElement);
					renderPaymentElements();
					showQuickSelectService();
					sync.set(false);
				} else if (selectedElements == 1) {
					showDialog("Warning", "Tech selected. Please assign SERVICE for this tech.");
				} else {
					// Pairs the tech with the first element that still has no tech, and counts its
					// price now that it is complete.
					PaymentElement paymentElement = new PaymentElement();

					for (PaymentElement p : paymentGroup.getPaymentElements()) {
						if (p.getTech() == null) {
							paymentElement = p;
							break;
						}
					}

					paymentElement.setTech(tech);
					paymentAmounts += paymentElement.getService().getSalePrice();

					paymentElement.getService().setTechNick(paymentElement.getTech().getNickName());
					new DetectCustomer(FragmentSelectPayment.this).execute(paymentElement);
				}
			}
		} else {

			if (selectedPaymentEleId > 0) {
				swapService(service);
			} else {
				if (selectedElements == 0) {
					PaymentElement paymentElement = new PaymentElement();
					// The service is deep-copied so that the name suffix and combo pricing change
					// only this element, not the shared service object.
					Service serviceCopy = GsonUtils.deepCopy(service, Service.class);
					paymentElement.setService(serviceCopy);

					long count = countExistTimes(service);
					if(count > 0){
						paymentElement.getService().setName(service.getName() + " " + count);
					}

					paymentElement.setId(++paymentEleId);

					selectedElements = 2;
					paymentGroup.getPaymentElements().add(paymentElement);
					renderPaymentElements();
					sync.set(false);
				} else if (selectedElements == 1) {
					PaymentElement paymentElement = paymentGroup.getPaymentElements().get(paymentGroup.getPaymentElements().size() - 1);

					long count = countExistTimes(service);

					Service serviceCopy = GsonUtils.deepCopy(service, Service.class);
					paymentElement.setService(serviceCopy);

					if(count > 0){
						paymentElement.getService().setName(service.getName() + " " + count);
					}

					paymentAmounts += service.getSalePrice();

					selectedElements = 0;
					paymentElement.getService().setTechNick(paymentElement.getTech().getNickName());
					new DetectCustomer(FragmentSelectPayment.this).execute(paymentElement);
				} else {
					showDialog("Warning", "Service selected. Please assign TECH for this service.");
				}
			}
		}
	}

	private void swapTech(Tech tech) {
		for (PaymentGroup p : paymentGroups) {
			for (PaymentElement pe : p.getPaymentElements()) {
				if (selectedPaymentEleId == pe.getId()) {
					pe.setTech(tech);
					if (pe.getService() != null) {
						pe.getService().setTechNick(pe.getTech().getNickName());
					}
					// Resetting the selection inside the loop means no element in a later group
					// can match again.
					selectedPaymentEleId = -1;
					selectingTech = null;
					// Customer detection runs only once the element has both a tech and a service
					// and no customer yet.
					if(pe.getCustomer() == null && pe.getService() != null) {
						new DetectCustomer(FragmentSelectPayment.this).execute(pe);
					}
					break;
				}
			}
		}

		sync.set(false);
		renderPaymentElements();
	}

	private void swapService(Service service) {
		for (PaymentGroup p : paymentGroups) {
			for (PaymentElement pe : p.getPaymentElements()) {
				if (selectedPaymentEleId == pe.getId()) {
					if (pe.getService() != null) {
						// The old price is removed before the new one is added, so paymentAmounts
						// stays equal to the sum of the priced elements.
						paymentAmounts -= pe.getService().getSalePrice();
					}
					long count = countExistTimes(service);
					Service serviceCopy = GsonUtils.deepCopy(service, Service.class);
					pe.setService(serviceCopy);
					if(count > 0){
						pe.getService().setName(service.getName() + " " + count);
					}
					paymentAmounts += service.getSalePrice();
					selectedPaymentEleId = -1;
					if (pe.getTech() != null) {
						pe.getService().setTechNick(pe.getTech().getNickName());
					}
					if(pe.getCustomer() == null && pe.getTech() != null) {
						new DetectCustomer(FragmentSelectPayment.this).execute(pe);
					}
					break;
				}
			}
		}
		sync.set(false);
		renderPaymentElements();
	}

	/**
	 * This is the tech branch of putToPaymentElement without auto rotation; position must be a
	 * valid index into busyTechs.
	 */
	private void putBusyTechToPaymentElement(int position) {

		if (paymentGroups.size() == 0) {
			paymentGroups.add(new PaymentGroup());
		}

		paymentGroup = paymentGroups.get(paymentGroups.size() - 1);
		selectedElements = getElementStatus();

		Tech tech = busyTechs.get(position);

		if(mDatabase.getGeneralSettingModel().getGeneralSetting().getMultiServiceSelection()){
			selectingTech = tech;
		}

		if (selectedPaymentEleId > 0) {
			swapTech(tech);
		} else {

			if (selectedElements == 0) {
				PaymentElement paymentElement = new PaymentElement();
				paymentElement.setId(++paymentEleId);
				paymentElement.setTech(tech);

				selectedElements = 1;

				paymentGroup.getPaymentElements().add(paymentElement);
				sync.set(false);
				renderPaymentElements();
				showQuickSelectService();
			} else if (selectedElements == 1) {
				showDialog("Warning", "Tech selected. Please assign SERVICE for this tech.");
			} else {
				PaymentElement paymentElement = new PaymentElement();

				for (PaymentElement p : paymentGroup.getPaymentElements()) {
					if (p.getTech() == null) {
						paymentElement = p;
						break;
					}
				}

				paymentElement.setTech(tech);
				paymentAmounts += paymentElement.getService().getSalePrice();

				paymentElement.getService().setTechNick(paymentElement.getTech().getNickName());
				new DetectCustomer(FragmentSelectPayment.this).execute(paymentElement);
			}
		}
	}

	/**
	 * True when the current group already holds an element with the same service id.
	 */
	private boolean isExistService(Service service) {
		boolean isExist = false;
		for (PaymentElement pe : paymentGroup.getPaymentElements()) {
			if(pe.getService() != null) {
				if (service.getId().equals(pe.getService().getId())) {
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	/**
	 * Counts only within the current group. With one existing "Manicure", the count is 1 and the
	 * new copy is named "Manicure 1".
	 */
	private long countExistTimes(Service service) {
		long count = 0;
		for (PaymentElement pe : paymentGroup.getPaymentElements()) {
			if(pe.getService() != null) {
				if (service.getId().equals(pe.getService().getId())) {
					count++;
				}
			}
			if(pe.getService() != null && pe.getService().getName().endsWith(" " + count)){
				count++;
			}

		}
		return count;
	}

	private void check2showComboDialog(){
		// The combo id is recorded before the dialog is shown, so each combo is offered at most
		// once per group, even if the user declines.
		if(comboService != null && !paymentGroup.getShowedComboIds().contains(comboService.getId())) {
			paymentGroup.getShowedComboIds().add(comboService.getId());
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(10, 10, 10, 10);
			TextView view = new TextView(getContext());
			view.setText("Do you want to APPLY COMBO ?");
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			view.setPadding(5, 0, 5, 15);
			layout.addView(view);
			for (ComboServiceDetail combo : comboService.getComboServieDetails()) {
				if(combo.getDeleted()){
					continue;
				}
				LinearLayout subLayout = new LinearLayout(getContext());
				subLayout.setOrientation(LinearLayout.HORIZONTAL);
				subLayout.setPadding(15, 5, 5, 5);
				ViewGroup.LayoutParams subParams = new ViewGroup.LayoutParams(180, WindowManager.LayoutParams.WRAP_CONTENT);
				TextView subView = new TextView(getContext());
				subView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				subView.setText(combo.getName());
				subLayout.addView(subView, subParams);
				subView = new TextView(getContext());
				subView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				subParams = new ViewGroup.LayoutParams(50, WindowManager.LayoutParams.WRAP_CONTENT);
				subView.setText(FormatUtils.df2.format(combo.getSalePrice() - combo.getOriginalSalePrice()));
				subView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
				subLayout.addView(subView, subParams);

				// Row price is the element price plus the combo difference. With an element at 30,
				// combo sale 25 and original 30, the difference is -5, so the row shows 25. If
				// several elements match, the last one sets the price.
				double price = 0;
				for (PaymentElement pe : paymentGroup.getPaymentElements()) {
					if (combo.getServiceDTO().getId().longValue() == pe.getService().getId().longValue()) {
						price = pe.getService().getSalePrice() + combo.getSalePrice() - combo.getOriginalSalePrice();
					}
				}
				subView = new TextView(getContext());
				subView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				subView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
				subView.setText(FormatUtils.df2.format(price));
				subLayout.addView(subView, subParams);
				layout.addView(subLayout);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("Combo Confirmation");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setCancelable(false);
			builder.setView(layout);
			builder.setPositiveButton(android.R.string.yes,
					(dialog, which) -> {
						for (ComboServiceDetail combo : comboService.getComboServieDetails()) {
							for (PaymentElement pe : paymentGroup.getPaymentElements()) {
								if (combo.getServiceDTO().getId().longValue() == pe.getService().getId().longValue()) {
									// The original price and deduction are saved before being
									// overwritten by the combo values.
									pe.getService().setOriginalPrice(pe.getService().getSalePrice());
									pe.getService().setSalePrice(pe.getService().getSalePrice() + combo.getSalePrice() - combo.getOriginalSalePrice());
									pe.getService().setComboServiceId(comboService.getId());
									pe.getService().setNumberOfTurn(combo.getNumberOfTurn());
									pe.getService().setOriginalDeduct(pe.getService().getDeduction());
									pe.getService().setDeduction(combo.getDeduction());
								}
							}
						}
						renderPaymentElements();
						sync.set(false);
					}).setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false));
			builder.create().show();
		}else{
			// Every path clears sync, including the case where there is no combo to offer.
			sync.set(false);
		}
	}
}
