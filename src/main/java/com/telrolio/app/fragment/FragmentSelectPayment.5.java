package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.adapter.PaymentElementAdapter;
import com.telrolio.app.adapter.ServiceCategoryAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.model.ComboService;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.PaymentElement;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PaymentRequest;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.presenter.WindowPresenter;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class FragmentSelectPayment extends AbstractFragment {
	
	private RecyclerView recyclerServiceCategories;
	private ServiceCategoryAdapter serviceCategoryAdapter;
	
	private LinearLayout paymentLayout;
	private LinearLayout layoutExtraCharge;

	private ComboService comboService = null;
	private PaymentGroup paymentGroup = new PaymentGroup();
	private List<PaymentGroup> paymentGroups = new ArrayList<PaymentGroup>();
	private List<ExtraChargeDetail> extraChargeDetails = new ArrayList<ExtraChargeDetail>();
	private double paymentAmounts = 0;
	private long selectedPaymentEleId = -1;
	private long selectedExtraCharge = -1;
	private Customer mainCustomer = null;
	private Customer addClientCustomer = null;
	private boolean isAddClient = false;
	private long naCustomerID = 0;
	private double totalExtraCharges = 0;
	
	/**
	 * Flags the element as main tech when it is alone in the current group or shares the tech of
	 * the group's first element. It then attaches one customer to both the element and the group.
	 * In add-client mode the N/A counter moves past ids already held by existing groups, so each
	 * added client gets its own N/A customer.
	 */
	private PaymentElement detectCustomer(PaymentElement paymentEle) {
		if(paymentGroup.getPaymentElements().size() == 1) {
			paymentEle.setMainTech(true);
		} else {
			if(paymentEle.getTech().getId().longValue() == paymentGroup.getPaymentElements().get(0).getTech().getId().longValue()) {
				paymentEle.setMainTech(true);
			}
		}
		// With no main customer, the N/A customer is loaded only if the tech has no qualifying
		// turn-tracker customer. Otherwise mainCustomer stays null and null is assigned below.
		if(mainCustomer == null) {
			if(!containCust(paymentEle.getTech())) {
				naCustomerID = 1; //ADD CUSTOMER N/A
				mainCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
			}
			paymentEle.setCustomer(mainCustomer);
			paymentGroup.setCustomer(mainCustomer);
		} else {
			// From here on the N/A counter is at least 1.
			if(naCustomerID == 0) naCustomerID += 1;
			if(isAddClient && paymentGroup.getPaymentElements().size() ==  1) {
				// Re-pick only when there is no add-client customer yet, or it still carries the
				// current counter id. A customer with any other id is kept as is.
				if(addClientCustomer == null || addClientCustomer != null && addClientCustomer.getId().intValue() == naCustomerID ) {
					if(addClientCustomer == null)
						addClientCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
					
					// Single pass in list order. For example, groups holding N/A customers 1 then
					// 2 move the counter from 1 to 3.
					for(PaymentGroup pGroup : paymentGroups) {
						if(pGroup.getCustomer() != null) {
							if(addClientCustomer.getId().longValue() == pGroup.getCustomer().getId().longValue()) {
								naCustomerID += 1;
								addClientCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
							}
						}
					}
				}
				
			}
		}
		
		// Add-client mode overrides the main customer for this element and its group.
		if(isAddClient) {
			if(addClientCustomer == null) {
				addClientCustomer = mDatabase.getCustomerModel().getNACustomer(naCustomerID);
			} 
			paymentEle.setCustomer(addClientCustomer);
			paymentGroup.setCustomer(addClientCustomer);
		} else {
			paymentEle.setCustomer(mainCustomer);
			paymentGroup.setCustomer(mainCustomer);
		}
		// The combo is re-evaluated from the group's full element list after every element change.
		comboService = mDatabase.getComboServiceModel().checkComboService(paymentGroup.getPaymentElements());
		return paymentEle;
	}	
	
	/**
	 * True when the tech's turn trackers hold a customer with an id above 20 that no payment group
	 * already uses. Null ids are skipped.
	 */
	private boolean containCust(Tech tech) {
		boolean isContain = false;
		for (Customer customer : tech.getTurnTrackers()) {
			if (customer.getId() != null && customer.getId() > 20 && !existCustomer(customer)) {
				isContain = true;
				break;
			} 
		}
		return isContain;
	}
	
	/**
	 * Matches by id with Objects.equals. Groups with a null customer or null id never match.
	 */
	private boolean existCustomer(Customer meCust) {
		boolean isExist = false;
		for(PaymentGroup pGroup : paymentGroups) {
			if(pGroup.getCustomer() != null && pGroup.getCustomer().getId() != null && Objects.equals(pGroup.getCustomer().getId(), meCust.getId())) {
				isExist = true;
				break;
			}
		}
		
		return isExist;
	}
	
	/**
	 * Rebuilds every group row from scratch. paymentAmounts is reset and re-summed, so repeated
	 * calls do not double count. Extras render first.
	 */
	private void renderPaymentElements() {
		renderExtras();
		paymentLayout.removeAllViews();
		paymentAmounts = 0;
		for(int i = 0; i < paymentGroups.size(); i++) {
			LinearLayout theRow = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_payment_group, null);
			NoScrollableGridView gridPayment = (NoScrollableGridView) theRow.findViewById(R.id.gridPayment);
			// Each adapter receives the current selection so the highlight survives the rebuild.
			final PaymentElementAdapter adapter = new PaymentElementAdapter(getContext(), paymentGroups.get(i).getPaymentElements(), selectedPaymentEleId);
			gridPayment.setAdapter(adapter);
			gridPayment.setOnItemClickListener(new OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			        // Selecting an element clears any extra-charge selection. The full re-render
			        // repaints highlights in every group, not just this one.
			        selectedPaymentEleId = id;
			        selectedExtraCharge = -1;
			        layoutExtraCharge.setBackgroundColor(0);
			        adapter.setSelectedPaymentId(selectedPaymentEleId);
			        renderPaymentElements();
			    }
			});
			gridPayment.setOnItemLongClickListener(new OnItemLongClickListener() {
			    @Override
			    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			        selectedPaymentEleId = id;
			        selectedExtraCharge = -1;
			        layoutExtraCharge.setBackgroundColor(0);
			        adapter.setSelectedPaymentId(selectedPaymentEleId);
			        renderPaymentElements();
			        PaymentElement pelement = adapter.getItem(position);
					if(pelement.getTech() != null && pelement.getService() != null) {
						// The discount dialog is offered only when turns are not counted by
						// service and the tech has acrylic enabled. A null acrylic flag counts as
						// false.
						if(mDatabase.getGeneralSettingModel().getGeneralSetting() != null && Objects.equals(!mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService(), true) && Objects.equals(pelement.getTech().getEnableAcrylic(), true)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setTitle("Applied Turn Amount Percentage");
				        	builder.setIcon(android.R.drawable.ic_dialog_alert);

				        	LayoutInflater inflater = LayoutInflater.from(getContext());
				        	View textEntryView = inflater.inflate(R.layout.layout_option_payment_element, null);
				        	
				        	builder.setView(textEntryView);
				        	
				        	TextView turnAmountTextView = (TextView) textEntryView.findViewById(R.id.turnAmount);
				        	String turnAmountValue = FormatUtils.df2.format(pelement.getService().getSalePrice());
				        	turnAmountTextView.setText(turnAmountValue);
				        	
				        	TextView chargeAmountTextView = (TextView) textEntryView.findViewById(R.id.chargeAmount);
				        	double chargeAmount = pelement.getService().getSalePrice() - (pelement.getTech().getDiscountAcrylic()/100*pelement.getService().getSalePrice());
				        	chargeAmountTextView.setText(FormatUtils.df2.format(chargeAmount));
				        	
				        	final EditText txtInputDialog = (EditText) textEntryView.findViewById(R.id.editTextDialogUserInput);
				        	txtInputDialog.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5, 2) });
				        	
				        	// The field starts unfocusable so the keyboard stays down when the
				        	// dialog opens. Tapping it clears the text and enables typing.
				        	txtInputDialog.setShowSoftInputOnFocus(false);
				    	    txtInputDialog.setFocusableInTouchMode(false);
				        	
				        	txtInputDialog.setText(FormatUtils.df2max.format(pelement.getDiscountAcrylic()));
							txtInputDialog.setOnClickListener(new TextView.OnClickListener() {
								@Override
								public void onClick(View v) {
									txtInputDialog.getText().clear();
									txtInputDialog.setShowSoftInputOnFocus(true);
									txtInputDialog.setFocusableInTouchMode(true);
									txtInputDialog.requestFocus();
									showSoftKeyboard(txtInputDialog);
								}
							});
							txtInputDialog.addTextChangedListener(new TextWatcher() {
								@Override
								public void afterTextChanged(Editable edt) {
									// Non-numeric text becomes "0". setText fires this watcher
									// again with the new value.
									String discountAcrylicValue = txtInputDialog.getText().toString();
									if(!NumberUtil.checkTextParseDouble(discountAcrylicValue)) {
										discountAcrylicValue = "0";
										txtInputDialog.setText(discountAcrylicValue);
									}
									if(discountAcrylicValue != "") {
										int discounAcrylic = Integer.parseInt(discountAcrylicValue);
							        	if(discounAcrylic > 100) {
							        		discountAcrylicValue = discountAcrylicValue.substring(0, 1);
							        		txtInputDialog.setText(discountAcrylicValue);
							        		txtInputDialog.setSelection(txtInputDialog.getText().length());
							        	}
							        	
							        	double newDiscounAcrylic = Double.valueOf(NumberUtil.parseDouble(discountAcrylicValue));
							        	// Percentage of the sale price. For example, 25 on a price
							        	// of 40 gives 10 off and 30 charged.
							        	double discountValue = newDiscounAcrylic/100*pelement.getService().getSalePrice();
							        	double editedDiscount = pelement.getService().getSalePrice() - discountValue;
							        	// A discount that leaves nothing to charge, or a zero
							        	// price, resets the input to 0 and shows the full price.
							        	// For example, 100 on 40 gives 0, which resets.
							        	if(editedDiscount > 0 && pelement.getService().getSalePrice() > 0) {
							        		chargeAmountTextView.setText(FormatUtils.df2.format(editedDiscount));
							        	} else {
							        		discountAcrylicValue = "0";
							        		txtInputDialog.setText(discountAcrylicValue);
							        		txtInputDialog.setSelection(txtInputDialog.getText().length());
							        		chargeAmountTextView.setText(FormatUtils.df2.format(pelement.getService().getSalePrice()));
							        	}
									}
									
								}

								@Override
								public void beforeTextChanged(CharSequence str, int start, int count, int after) {}

								@Override
								public void onTextChanged(CharSequence str, int start, int before, int count) {
									
								}
				                
				            });
							
							final TextView txtViewErrorMessage = (TextView) textEntryView.findViewById(R.id.textViewErrorMessage);
							
				        	// Non-cancelable, so only the buttons close it. The positive handler
				        	// is replaced after show() below, so a failed check keeps the dialog
				        	// open instead of the default auto-dismiss.
				        	builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									sync.set(false);
								}
							}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									hideSoftKeyboard(txtInputDialog);
				        			dialog.cancel();
									sync.set(false);
								}
							});
					       
							final AlertDialog dialog = builder.create();
							dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							dialog.show();
							// The width is applied after show(); set before, the dialog's own
							// layout pass would reset it.
							dialog.getWindow().setLayout(500, LayoutParams.WRAP_CONTENT);
							// getButton returns the button only once the dialog has been shown.
							Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				            theButton.setOnClickListener(new View.OnClickListener() {
				            	@Override
				                public void onClick(View view) {
				            		boolean wantToCloseDialog = false;
				            		String txtUserInput = txtInputDialog.getText().toString();
				            		if(!NumberUtil.checkTextParseDouble(txtUserInput)) {
						        		txtInputDialog.requestFocus();
								        txtViewErrorMessage.setText("Please enter discount!");
				            		} else {
							        	// Stored on the element only; the service price is left
							        	// unchanged.
							        	double discountAcrylicValue = NumberUtil.parseDouble(txtInputDialog.getText().toString());
										pelement.setDiscountAcrylic(discountAcrylicValue);
										sync.set(false);
										wantToCloseDialog = true;
				            		}

					            	if(wantToCloseDialog) {
				            			hideSoftKeyboard(txtInputDialog);
					            		dialog.dismiss();
					            	}
				                }
				            });

				            // Consuming the long click keeps a normal click from following it.
				            return true;
				        } else if(mDatabase.getGeneralSettingModel().getGeneralSetting() != null && Objects.equals(mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableEditTurnInService(), true) && Objects.equals(mDatabase.getGeneralSettingModel().getGeneralSetting().getTurnByService(), true)) {
				        	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setTitle("Applied Turn");
				        	builder.setIcon(android.R.drawable.ic_dialog_alert);

				        	LayoutInflater inflater = LayoutInflater.from(getContext());
				        	View textEntryView = inflater.inflate(R.layout.layout_option_payment_element, null);
				        	
				        	builder.setView(textEntryView);
				        	
				        	TextView turnAmountTextView = (TextView) textEntryView.findViewById(R.id.turnAmount);
				        	LinearLayout turnAmountLayout = (LinearLayout) turnAmountTextView.getParent();
				        	// Reuses the discount layout, hiding the turn and charge rows.
				        	turnAmountLayout.setVisibility(View.GONE);
				        	
				        	TextView chargeAmountTextView = (TextView) textEntryView.findViewById(R.id.chargeAmount);
				        	LinearLayout chargeAmountLayout = (LinearLayout) chargeAmountTextView.getParent();
				        	chargeAmountLayout.setVisibility(View.GONE);
				        	
				        	TextView textView1 = (TextView) textEntryView.findViewById(R.id.textView1);
				        	textView1.setText("No of Turn:");
				        	
				        	TextView textView2 = (TextView) textEntryView.findViewById(R.id.textView2);
				        	textView2.setVisibility(View.GONE);
				        	
				        	
				        	final EditText txtInputDialog = (EditText) textEntryView.findViewById(R.id.editTextDialogUserInput);
				        	txtInputDialog.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5, 2) });
				        	
				        	txtInputDialog.setShowSoftInputOnFocus(false);
				        	txtInputDialog.setFocusableInTouchMode(false);
				        	
				        	if(pelement.getService() != null && pelement.getService().getNumberOfTurn() != null) {
					        	txtInputDialog.setText(pelement.getService().getNumberOfTurn().toString());
				        	} else {
				        		txtInputDialog.setText("");
				        	}
							txtInputDialog.setOnClickListener(new TextView.OnClickListener() {
								@Override
								public void onClick(View v) {
									txtInputDialog.getText().clear();
									txtInputDialog.setShowSoftInputOnFocus(true);
									txtInputDialog.setFocusableInTouchMode(true);
									txtInputDialog.requestFocus();
									showSoftKeyboard(txtInputDialog);
								}
							});
							
							final TextView txtViewErrorMessage = (TextView) textEntryView.findViewById(R.id.textViewErrorMessage);
							
				        	builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									sync.set(false);
								}
							}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									hideSoftKeyboard(txtInputDialog);
				        			dialog.cancel();
									sync.set(false);
								}
							});
					       
							final AlertDialog dialog = builder.create();
							dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							dialog.show();
							dialog.getWindow().setLayout(500, LayoutParams.WRAP_CONTENT);
							Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				            theButton.setOnClickListener(new View.OnClickListener() {
				            	@Override
				                public void onClick(View view) {
				            		boolean wantToCloseDialog = false;
				            		String txtUserInput = txtInputDialog.getText().toString();
				            		if(!NumberUtil.checkTextParseDouble(txtUserInput)) {
						        		txtInputDialog.requestFocus();
								        txtViewErrorMessage.setText("Please enter No. of Turn!");
				            		} else {
							        	double newNumberOfTurn = NumberUtil.parseDouble(txtInputDialog.getText().toString());
							        	// Written onto the element's service object.
							        	pelement.getService().setNumberOfTurn(newNumberOfTurn);
										sync.set(false);
										wantToCloseDialog = true;
				            		}

					            	if(wantToCloseDialog) {
				            			hideSoftKeyboard(txtInputDialog);
					            		dialog.dismiss();
					            	}
				                }
				            });

				            return true;
				        
				        }
					}
			 
			        // Consumed even when no dialog is shown.
			        return true;
			    }
			});
			// Thick divider between groups only, none after the last.
			if(i < paymentGroups.size()-1)
				theRow.findViewById(R.id.divider).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5));
			
			for(PaymentElement paymentEle :  paymentGroups.get(i).getPaymentElements()) {
				if(paymentEle.getService() != null)
					paymentAmounts += paymentEle.getService().getSalePrice();
				// The tech's acrylic discount is copied only for techs with an id above 2 and
				// acrylic enabled. An element discount of 0 is treated as unset and replaced on
				// each render.
				if(paymentEle.getTech() != null && (paymentEle.getTech().getId() != null && paymentEle.getTech().getId() > 2) && Objects.equals(paymentEle.getTech().getEnableAcrylic(), true)) {
					if(paymentEle.getTech().getDiscountAcrylic() != null) {
						if(paymentEle.getDiscountAcrylic() == 0) {
							paymentEle.setDiscountAcrylic(paymentEle.getTech().getDiscountAcrylic());
						}
					}
				}
			}
			paymentLayout.addView(theRow);
		}
		
		// Nothing to pay shows the hibernation screen.
		if(paymentGroups.isEmpty() && extraChargeDetails.isEmpty())
			displayHibernationScreen();
		else {
			WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
	    	// With more than one display, the secondary screen is redisplayed unless hibernation
	    	// is already showing with isAdvPos set.
	    	if(windowPresenter.getCountDisplay() > 1 && windowPresenter.getHibernationPresenter() != null) {
	    		if(windowPresenter.isHibernationShowing()) {
	    			if(!windowPresenter.getHibernationPresenter().isAdvPos) {
	    				windowPresenter.displayHibernationScreen(true);
	    			}
	    		} else {
	    			windowPresenter.displayHibernationScreen(true);
	    		}
	    	}
	    	if(windowPresenter.getHibernationPresenter() != null) {
	    		windowPresenter.getHibernationPresenter().renderPayments(paymentGroups, extraChargeDetails, totalExtraCharges);
	    	}
		}
		displayBillInfo();
	}

	/**
	 * Online, the prefix is the two-digit year, "0" and the station suffix index; for example,
	 * year 2024 with suffix 3 gives "2403". The flag records whether any loaded request's bill
	 * number contains that prefix. Offline, the local bill sequence is used.
	 */
	private String generateBillNo() {
		String generateBillId = null;
		if(ConfigUtil.NETWORK_STATUS_ONLINE) {
			Calendar c = Calendar.getInstance();
			String posId = String.valueOf(c.get(Calendar.YEAR)).substring(2, 4)+0+mDatabase.getStation().getSuffixIndex();
			boolean alreadyExist = false;
			for(PaymentRequest pRequest : mDatabase.getPaymentRequestModel().getPaymentRequests()) {
				if(pRequest.isLoadedData()) {
					// contains, so the prefix may match anywhere in the bill number.
					if(pRequest.getBillNumber().contains(posId)) {
						alreadyExist = true;
						break;
					}
				}
			}
			generateBillId = mDatabase.getBillModel().generateBillForPos(mDatabase.getStation().getPosId(), mDatabase.getStation().getSuffixIndex(), alreadyExist);
		} else {
			generateBillId = mDatabase.getBillSequenceModel().generateBillIdForPos(mDatabase.getStation().getSuffixIndex());
		}
		return generateBillId;
	}
	
	/**
	 * Clears every category's selected flag before building a horizontal category strip.
	 */
	private void renderServiceCategories() {
		List<ServiceCategory> serviceCategories = mDatabase.getServiceCategoryModel().getServiceCategories();
		for(ServiceCategory serviceCategory : serviceCategories)
			serviceCategory.setSelect(false);
		serviceCategoryAdapter = new ServiceCategoryAdapter(getContext(), serviceCategories);
		recyclerServiceCategories.setAdapter(serviceCategoryAdapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerServiceCategories.setLayoutManager(layoutManager);
		recyclerServiceCategories.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerServiceCategories, new RecyclerItemClickListener.OnItemClickListener() {
		    @Override public void onItemClick(View view, int position) {
		    	// The sync flag drops taps that arrive while another selection is still rendering.
		    	if(!sync.get()) {
		    		sync.set(true);
		    		ServiceCategory serviceCategory =  mDatabase.getServiceCategoryModel().getServiceCategories().get(position);
		    		serviceCategoryAdapter.setSelectedPos(position);
		    		serviceCategoryAdapter.notifyDataSetChanged();
		    		renderServices(serviceCategory.getId());
		    		sync.set(false);
		    	}
		    }

		    @Override public void onLongItemClick(View v, int position) {
		    }
		}) {});
	}
   
}
