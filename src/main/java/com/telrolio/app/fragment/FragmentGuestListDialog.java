/*
 * Shows today's walk-in and turn orders in a fixed-size dialog. Staff can put the chosen guest on
 * a tech's turn tracker, add placeholder "NA" turns, edit or pre-apply turn amounts, change side
 * notes, print labels and open a customer's history. When a FragmentPayment is set, the same list
 * instead picks a customer and hands it back through addCustomer. Database work runs in static
 * AsyncTasks that hold a WeakReference to the dialog, return early once it is gone, and redraw the
 * list or the parent screens' tech views when done. A shared sync flag blocks double taps:
 * handlers set it before starting work, and the dialogs or tasks they start clear it.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.GuestListAdapter;
import com.telrolio.app.adapter.GuestListDrinkAdapter;
import com.telrolio.app.adapter.GuestListServiceAdapter;
import com.telrolio.app.adapter.GuestListServiceCategoryAdapter;
import com.telrolio.app.adapter.ServiceAdapter;
import com.telrolio.app.adapter.ServiceCategoryAdapter;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.guestlist.ClockInClockOutHistoryDialog;
import com.telrolio.app.fragment.guestlist.FragmentCustomerHistory;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.model.ClockinTurn;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerBillReport;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.model.TechDaily;
import com.telrolio.app.model.TurnHistory;
import com.telrolio.app.presenter.CustomerCheckinDialogNew;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.Utils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class FragmentGuestListDialog extends AbstractDialogFragment {

    /**
     * Set by showCheckinOrderDialog and read when EditCheckinOrder finishes, where it is passed on
     * to CustomerCheckinDialogNew.
     */
    boolean isShowFull;
    /**
     * Rebuilt from scratch on every renderGuestList call, so it always wraps the current orders
     * list.
     */
    GuestListAdapter guestListAdapter;

    /**
     * Filled by loadDataBackground from the available techs and staffs. The add-turn spinner lists
     * them in this order, so a spinner position indexes this list directly. getHighestTurn,
     * recalculateTurnOrder and the all-techs save in UpdateTurnOrderTask also walk it.
     */
    public List<Tech> techs = new ArrayList<Tech>();
    private Button btnTurn, btnSortOrder;
	private ListView guestListView, serviceListView, drinkListView;

	private TextView textPreference, textRemarks, serviceText, textTotalTrans, textTotalCancel,
			textSideNote, textTotalVisit, textLastVisit, textUpToDateSpending, textColorCode;

    /**
     * Today's WI orders followed by today's TURN orders. Every reload task replaces the whole list
     * instead of merging into it. renderGuestList sorts it in place, so indexes such as selected
     * refer to the sorted order.
     */
    private List<Order> orders =  new ArrayList<Order>();
    /**
     * Sum of the selected services' getTime values for the order most recently loaded by
     * LoadDetailOrder or EditCheckinOrder, both of which reset it to zero first. UpdateTurnTracker
     * multiplies it by 60000 ms, so one unit counts as one minute.
     */
    private long totalEstimationTime = 0;
    /**
     * Guest to be placed on currentTech's turn tracker. When it is null, UpdateTurnTracker adds an
     * NA placeholder customer instead of a real one.
     */
    private Order currentOrder = null;
    /**
     * Last order whose detail loaded with a customer. The history and print-label buttons act on
     * it and do nothing until it is set.
     */
    private Order currentOrderFull;

    /**
     * Tech whose turn tracker receives guests and NA entries. setCurrentTech also forces read-only
     * mode when this is null.
     */
    Tech currentTech = null;
    /**
     * Read only in onCreateView, where it disables and dims the NA button, so it must be set
     * before the view is created.
     */
    public boolean readOnly = false;
    /**
     * Index into the sorted orders list, used by the side-notes click handler. Values outside the
     * list are ignored there.
     */
    public int selected = 0;
    private boolean enableEditTurn = false;

    private FragmentMainScreen fragmentMainScreen = null;
    private FragmentMainScreenFull fragmentMainScreenFull = null;

    /**
     * Slot passed to fragmentPayment.addCustomer when a guest is picked in payment mode.
     */
    private int positionCustomer = -1;
    /**
     * In payment mode, filter drops every order whose customer phone matches this customer's
     * phone.
     */
    private Customer customer = null;

    /**
     * A non-null value switches the dialog into pick mode. The window becomes 900 tall instead of
     * 1000, the header is swapped, the list is filtered, and setCurrentOrder returns the customer
     * instead of assigning a turn.
     */
    public FragmentPayment fragmentPayment = null;

    /**
     * Adapter for the category strip in the service picker. The item click handler uses it to
     * highlight the tapped category.
     */
    private ServiceCategoryAdapter serviceCatAdapter;
    /**
     * Categories toggled on in the service picker, matched by id in processSelectedServiceCat.
     */
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
    /**
     * Services toggled on in the service picker. It persists for the life of this dialog instance,
     * so services picked earlier show as selected when the picker opens again, and the NA order
     * built on Save gets this list.
     */
    private List<Service> selectedServices = new ArrayList<>();
    /**
     * Categories loaded each time displayDialog opens. Item positions in the strip index this
     * list.
     */
    private List<ServiceCategory> currentCategoryServices = new ArrayList<>();
    /**
     * Services of the category currently shown in the grid. Grid positions index this list.
     */
    private List<Service> currentServices = new ArrayList<>();

    public void setPositionCustomer(int positionCustomer) {
        this.positionCustomer = positionCustomer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setFragmentPayment(FragmentPayment fragmentPayment) {
        this.fragmentPayment = fragmentPayment;
    }

    /**
     * The turn-tracker button listener is attached in onCreateView only when this is already set,
     * so it must be set before the view is created.
     */
    public void setFragmentMainScreen(FragmentMainScreen fragmentMainScreen) {
        this.fragmentMainScreen = fragmentMainScreen;
    }

    public void setFragmentMainScreenFull(FragmentMainScreenFull fragmentMainScreenFull) {
        this.fragmentMainScreenFull = fragmentMainScreenFull;
    }

    /**
     * Clears the busy flag of whichever parent screens are set, so the screen that opened this
     * dialog can open dialogs again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    	super.onDismiss(dialog);
        if(fragmentMainScreen != null) {
            fragmentMainScreen.sync.set(false);
        }

        if(fragmentMainScreenFull != null) {
            fragmentMainScreenFull.sync.set(false);
        }

        if(fragmentPayment != null) {
            fragmentPayment.sync.set(false);
        }
    }

    /**
     * Runs once the dialog window exists. It hides the system UI and fixes the window at 1800 wide
     * and 1000 tall, or 900 tall in payment mode.
     */
    @Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			int padding = 1000;
			if (fragmentPayment != null) {
				padding = 900;
			}
			getDialog().getWindow().setLayout(1800, padding);
		}
	}

	/**
	 * Binds every control, reads the general setting once, and starts LoadDataBackground, which
	 * fills the list and selects the first guest when it completes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guest_list_dialog, container, false);
		// A window feature has to be requested before the dialog gets its content, which happens
		// after onCreateView returns, so this call has to stay here.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The sort button lambda captures this same object and flips its sort flag in place before
		// saving it.
		final GeneralSetting setting = mDatabase.getGeneralSettingModel().getGeneralSetting();

		btnTurn = (Button) view.findViewById(R.id.btnTurn);
        // Without a main-screen parent the turn button gets no listener and does nothing.
        if(fragmentMainScreen != null) {
            btnTurn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the S_VIEWTURN permission check is on, a passcode prompt guards
                    // TurnTrackerDialog. Otherwise the else branch opens it directly.
                    if(Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_VIEWTURN")) {
                        LayoutInflater li = LayoutInflater.from(fragmentMainScreen.getContext());
                        final View dialogView = li.inflate(R.layout.layout_input_dialog, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentMainScreen.getContext());
                        builder.setTitle("Passcode Requirement");
                        builder.setView(dialogView);

                        TextView title = (TextView) dialogView.findViewById(R.id.textView1);
                        title.setText("Enter Passcode:");
                        // The typed code is accepted if it equals the master pass, equals this
                        // passcode ignoring case, or matches an assigned staff passcode.
                        final String passcodeSetting = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
                        final EditText userInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                        userInput.setHint("");
                        userInput.setTextSize(30);
                        userInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        // Input is limited to five digits and shown masked, as a numeric password.
                        userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
                        final TextView errorMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);
                        errorMessage.setPadding(0, 10, 0, 0);
                        // The OK handler is empty so the button does not close the dialog by
                        // itself. After show(), a listener on the button replaces it and dismisses
                        // only when the code is valid.
                        builder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(fragmentMainScreen.getString(R.string.ok_uppercase_msg),
                                (dialog, id) -> {

                                })
                                .setNegativeButton(fragmentMainScreen.getString(R.string.cancel_uppercase_msg), (dialog, id) -> {
                                    fragmentMainScreen.hideSoftKeyboard(userInput);
                                    dialog.cancel();
                                    FragmentGuestListDialog.this.sync.set(false);
                                });

                        final AlertDialog dialog = builder.create();
                        if(userInput.getText().length() > 0) {
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                        dialog.show();
                        // getButton returns the button only once the dialog has been shown, so
                        // this has to come after dialog.show().
                        final Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        ok.setOnClickListener(view1 -> {
                            String code = userInput.getText().toString();
                            boolean valid = false;
                            // The sync check makes sure at most one TurnTrackerDialog opens, even
                            // if the button is tapped repeatedly.
                            if(ConfigUtil.MASTER_PASS.equals(code) || code.equalsIgnoreCase(passcodeSetting)) {
                                fragmentMainScreen.hideSoftKeyboard(userInput);
                                if (!sync.get()) {
                                    sync.set(true);
                                    TurnTrackerDialog dialog1 = new TurnTrackerDialog();
                                    dialog1.setParent(FragmentGuestListDialog.this);
                                    dialog1.show(getFragmentManager(), "");
                                }
                                dialog.dismiss();
                            } else {
                                // Each access entry assigned for S_VIEWTURN is checked against the
                                // passcode of the activated staff with that tech id, ignoring
                                // case. Several matches can set valid, but the sync guard opens
                                // only one dialog. The error shows only when nothing matched.
                                for(PermissionAccess permissionAccess: Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_VIEWTURN")) {
                                    if (permissionAccess.getAssign()) {
                                        if (mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()) != null
                                                && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode() != null
                                                && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(code)) {
                                            fragmentMainScreen.hideSoftKeyboard(userInput);
                                            if (!sync.get()) {
                                                sync.set(true);
                                                TurnTrackerDialog turnDialog = new TurnTrackerDialog();
                                                turnDialog.setParent(FragmentGuestListDialog.this);
                                                turnDialog.show(getFragmentManager(), "");
                                            }
                                            dialog.dismiss();
                                            valid = true;
                                        }
                                    }
                                }
                                if (!valid) {
                                    errorMessage.setText("Incorrect passcode");
                                }
                            }
                        });
                    } else {
                        // No passcode is needed here, but the same sync guard applies.
                        if (!sync.get()) {
                            sync.set(true);
                            TurnTrackerDialog dialog = new TurnTrackerDialog();
                            dialog.setParent(FragmentGuestListDialog.this);
                            dialog.show(getFragmentManager(), "");
                        }
                    }
                }
            });
        }

		serviceText = (TextView) view.findViewById(R.id.serviceText);
		View viewSpaceRemain = view.findViewById(R.id.viewSpaceRemain);
		TextView tvRemainAmount = (TextView) view.findViewById(R.id.tvRemainAmount);

		// When carry-over is off, the remaining-amount column and its spacer are removed from the
		// layout.
		if (!setting.getEnableCarryOver()) {
			viewSpaceRemain.setVisibility(View.GONE);
			tvRemainAmount.setVisibility(View.GONE);
		}

		View layoutHeader = view.findViewById(R.id.layoutHeader);
		TextView txtTitle = (TextView) view.findViewById(R.id.header1);
		// In payment mode the standalone title row shows and the normal header is removed.
		// Otherwise the title row is hidden.
		if (fragmentPayment != null) {
			((View) txtTitle.getParent()).setVisibility(View.VISIBLE);
			layoutHeader.setVisibility(View.GONE);
		} else {
			((View) txtTitle.getParent()).setVisibility(View.GONE);
		}

		View btnClose = view.findViewById(R.id.btnClose);
		setButtonEffect(btnClose, R.color.color_red);
		// Closes even while sync is set, unlike the main-screen button below, which ignores taps
		// while busy.
		btnClose.setOnClickListener( v -> dismiss());

		View viewSpace = view.findViewById(R.id.viewSpace);
		TextView tvTotalAmount = (TextView) view.findViewById(R.id.tvTotalAmount);

		// The total-amount column shows only when the setting enables it.
		if (!setting.getShowTotalAmountInTurn()) {
			viewSpace.setVisibility(View.GONE);
			tvTotalAmount.setVisibility(View.GONE);
		}

		textUpToDateSpending = (TextView) view.findViewById(R.id.textUpToDateSpending);
		textLastVisit = (TextView) view.findViewById(R.id.textLastVisit);
		textTotalVisit = (TextView) view.findViewById(R.id.textTotalVisit);
	    textTotalTrans = (TextView) view.findViewById(R.id.textTotalTrans);
	    textTotalCancel = (TextView) view.findViewById(R.id.textTotalCancel);

		Button btnPrint = (Button) view.findViewById(R.id.btnPrintNotCheckin);
		setButtonEffect(btnPrint, R.color.color_green);
		btnPrint.setOnClickListener( v -> printNotCheckin());

		Button btnAdd = (Button) view.findViewById(R.id.btnCustomerCheckin);
		setButtonEffect(btnAdd, R.color.color_blue);
		// Starts check-in of a new walk-in with a blank customer. Because the order has no id,
		// showCheckinOrderDialog opens the check-in dialog even offline, and EditCheckinOrder
		// returns it without a lookup.
		btnAdd.setOnClickListener( v -> {
            if (!sync.get()) {
                sync.set(true);
                Order order = new Order();
                order.setCustomer(new Customer());
                order.setType(OrderType.WI);
                order.setStatus(OrderStatus.WI);
                order.setWiTime(new Date());
                showCheckinOrderDialog(order, false);
            }
        });

		Button btnReload = (Button) view.findViewById(R.id.btnNa);
		setButtonEffect(btnReload, R.color.color_green);
		// When both the apply-services and select-service-for-non-checkin settings are on, the
		// service picker opens and Save creates an NA walk-in order. Otherwise an NA placeholder
		// goes straight onto currentTech's tracker.
		btnReload.setOnClickListener(v -> {
            if(!sync.get()) {
                sync.set(true);
                if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableApplyServices() && mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableSelectServiceNonCheckin()) {
                    displayDialog("SELECT SERVICES");
                } else {
                    addNACustomerToTurnTracker(currentTech);
                }
            }
		});

		if (readOnly) {
			btnReload.setEnabled(false);
			btnReload.setAlpha(0.5f);
		}

		btnSortOrder = (Button) view.findViewById(R.id.btnSortOrder);
		// Flips the captured setting's sort direction and saves it. UpdateSetting then calls
		// renderGuestList, which re-sorts the list and relabels this button.
		btnSortOrder.setOnClickListener(v -> {
            setting.setGuestlistSortAsc(!setting.getGuestlistSortAsc());
            new UpdateSetting().setmReference(FragmentGuestListDialog.this).execute(setting);
        });

		btnSortOrder.setBackgroundResource(R.drawable.btn_sort_teal);
		// Html.fromHtml turns the arrow entity into a glyph showing the current direction: up for
		// ascending, down for descending.
		btnSortOrder.setText(Html.fromHtml(setting.getGuestlistSortAsc() ? "  Time &uarr;\nCheck-in" : "  Time &darr;\nCheck-in"));
		setButtonEffect(btnSortOrder, R.color.color_sky_light);

		textSideNote = (TextView) view.findViewById(R.id.edtSideNotes);
	    textSideNote.setMovementMethod(new ScrollingMovementMethod());
	    // Side notes can be edited only for the selected order, and only when its customer is not
	    // the NA placeholder, whose phone is the string displayDialog assigns.
	    textSideNote.setOnClickListener(v -> {
            if (orders != null && orders.size() > 0) {
                if (selected >= 0 && selected < orders.size()) {
                    Order order = orders.get(selected);
                    if (order != null) {
                        if (order.getCustomer() != null && !"XXXXXXXXXX".equalsIgnoreCase(order.getCustomer().getPhone()))
                            updateSideNotes(order);
                    }
                }
            }
        });

	    textColorCode = (TextView) view.findViewById(R.id.textColorCode);
	    textRemarks = (TextView) view.findViewById(R.id.textRemarks);
	    textPreference = (TextView) view.findViewById(R.id.textPreference);
	    Button btnClose1 = (Button) view.findViewById(R.id.btnMainScreen);
		setButtonEffect(btnClose1, R.color.color_blue);
		// Taps are ignored while sync is set, so the dialog cannot close in the middle of another
		// flow.
		btnClose1.setOnClickListener(v -> {
            if(!sync.get()) {
                dismiss();
            }
        });

		guestListView = (ListView) view.findViewById(R.id.listGuest);
		serviceListView = (ListView) view.findViewById(R.id.listService);
		drinkListView = (ListView) view.findViewById(R.id.listDrinks);

		LinearLayout btnAddTurn = (LinearLayout) view.findViewById(R.id.btnAddTurn);
		setButtonEffect(btnAddTurn, R.color.color_blue);
		// Not guarded by sync. showAddTurnDialog still checks the network first.
		btnAddTurn.setOnClickListener( v -> showAddTurnDialog());

		LinearLayout btnClockIn2 = (LinearLayout) view.findViewById(R.id.btnClockIn2);
		setButtonEffect(btnClockIn2, R.color.color_blue);
		// Both clock buttons open the same history dialog, and showClockInClockOutHistory clears
		// sync once the dialog is shown.
		btnClockIn2.setOnClickListener( v -> {
            if(!sync.get()) {
                sync.set(true);
                showClockInClockOutHistory();
            }
        });

		LinearLayout btnClockIn = (LinearLayout) view.findViewById(R.id.btnClockIn);
		setButtonEffect(btnClockIn, R.color.color_blue);
		btnClockIn.setOnClickListener( v -> {
            if(!sync.get()) {
                sync.set(true);
                showClockInClockOutHistory();
            }
        });

		Button btnDetailReport = (Button) view.findViewById(R.id.btnShowHistory);
		setButtonEffect(btnDetailReport, R.color.color_green);
		// Needs a context and a network connection. If no real customer's full order is loaded,
		// sync is released at once. Otherwise LoadDetailReport releases it when it finishes.
		btnDetailReport.setOnClickListener(v -> {
            if(getContext() == null) return;
            if(!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog("Warning", getContext().getString(R.string.network_turn_off));
                return;
            }
            if(!sync.get()) {
                sync.set(true);
                if (currentOrderFull != null && currentOrderFull.getCustomer() != null
                        && !"XXXXXXXXXX".equalsIgnoreCase(currentOrderFull.getCustomer().getPhone())) {
                    showCustomerDetailReport(currentOrderFull.getCustomer());
                } else {
                    sync.set(false);
                }
            }
        });

		Button btnPrintFirst = (Button)view.findViewById(R.id.btnPrintCustFirst);
		setButtonEffect(btnPrintFirst, R.color.color_green);
		// Does nothing until a detail load has set currentOrderFull with a customer.
		btnPrintFirst.setOnClickListener( v -> {
            if (currentOrderFull != null) {
                if (currentOrderFull.getCustomer() != null) {
                    displayPrint(currentOrderFull);
                }
            }
        });

		// INVISIBLE keeps the button's space in the layout, so the other buttons do not shift.
		if (!mDatabase.getGeneralSettingModel().getGeneralSetting().isPrintCustomerLabel()) {
			btnPrintFirst.setVisibility(View.INVISIBLE);
		}

		// First load. It shows progress, fills techs and orders, renders the list and loads the
		// first guest's detail.
		LoadDataBackground loadDataBackground = new LoadDataBackground();
		loadDataBackground.setmReference(this).execute();

		return view;
	}

	/**
	 * Reloads without calling showProcessing first, then hides progress and re-renders. It does
	 * not reload the detail panel.
	 */
	public void reloadData(Order order) {
		ReLoadDataBackground loadDataBackground = new ReLoadDataBackground();
		loadDataBackground.setmReference(this).execute();
	}

    /**
     * If the printer is not connected, it initializes it once and checks again before printing or
     * showing the error. sync is held for the whole call and released at the end.
     */
    private void printNotCheckin() {
    	if(!sync.get()) {
            sync.set(true);
            if(!PrinterFactory.checkConnection()) {
                PrinterFactory.initialize(getContext());
            }

            if(PrinterFactory.checkConnection()) {
                PrinterUtils.printNotCheckin();
            } else {
            	showMessage("PRINTER IS NOT CONNECTED");
            }
            sync.set(false);
        }
    }

	/**
	 * Uses the same connect-then-recheck pattern as printNotCheckin, printing the customer label
	 * for the given order.
	 */
	private void displayPrint(final Order order) {
		if(!sync.get()) {
			sync.set(true);
			if(!PrinterFactory.checkConnection()) {
				PrinterFactory.initialize(getContext());
			}

			if(PrinterFactory.checkConnection()) {
                PrinterUtils.printCustFirst(order);
            } else {
				showMessage("PRINTER IS NOT CONNECTED");
			}
			sync.set(false);
        }
	}

	/**
	 * Called from doInBackground. It loads techs and today's orders, starting from
	 * DateUtil.getStartDate of now, with WI orders first and TURN orders appended. In payment mode
	 * it then applies the filter. It always returns true.
	 */
	private boolean loadDataBackground() {
	    techs = mDatabase.getTechModel().getAvailableTechsAndStaffs();
		orders = mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.WI, DateUtil.getStartDate(new Date()));
	    List<Order> turnOrders = mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));
	    orders.addAll(turnOrders);

	    if (fragmentPayment != null) {
			orders = filter(orders);
		}
		return true;
	}

	/**
	 * Keeps orders whose customer phone differs, ignoring case, from the payment customer's phone
	 * and whose upper-cased phone does not contain "XXX". For example, with customer phone
	 * 5551234567, an order with that phone is dropped, an NA placeholder order is dropped, and
	 * 5559876543 is kept. Every order needs a customer with a phone, and customer must be set.
	 */
	private List<Order> filter(List<Order> listOrder) {
		List<Order> filterOrders = new ArrayList<Order>();
		for (Order order : listOrder) {
			if (!order.getCustomer().getPhone().equalsIgnoreCase(customer.getPhone())) {
				if (!order.getCustomer().getPhone().toUpperCase().contains("XXX")) {
					filterOrders.add(order);
				}
			}
		}
		return filterOrders;
	}

    /**
     * Returns early when the fragment is detached. It reads the sort direction from the setting
     * again, so changes saved by UpdateSetting take effect here.
     */
    public void renderGuestList() {
    	if(getContext() == null) return;
    	GeneralSetting setting = mDatabase.getGeneralSettingModel().getGeneralSetting();
    	btnSortOrder.setText(Html.fromHtml(setting.getGuestlistSortAsc() ? "  Time &uarr;\nCheck-in" : "  Time &darr;\nCheck-in"));

    	// The multiplier flips the date comparison. With wiTimes 9:00 and 9:30, ascending yields a
    	// negative result and 9:00 comes first, while descending negates it and 9:30 comes first.
    	// Every order needs a non-null wiTime.
    	Collections.sort(orders, new Comparator<Order>() {

			@Override
			public int compare(Order lhs, Order rhs) {
				return (setting.getGuestlistSortAsc() ? 1 : -1) * lhs.getWiTime().compareTo(rhs.getWiTime());
			}
		});
    	if (orders != null) {
			// Every order starts with the full mobile number hidden each time the list is redrawn.
			for (Order order : orders) {
				order.setEnableFullMobile(false);
			}
		}
    	guestListAdapter = new GuestListAdapter(getContext(), orders, this);
    	guestListView.setAdapter(guestListAdapter);
    }

    public Order getCurrentOrder() {
		return currentOrder;
	}

	/**
	 * In payment mode, a customer already on the payment by phone is refused with a message and
	 * the dialog stays open. Otherwise the customer fills positionCustomer and the dialog closes.
	 * Outside payment mode the order becomes currentOrder and goes onto currentTech's tracker
	 * through UpdateTurnTracker, which then dismisses this dialog.
	 */
	public void setCurrentOrder(Order currentOrder) {
		if (fragmentPayment != null) {
			if (fragmentPayment.existedCustMobile(currentOrder.getCustomer().getPhone())) {
				requiredFieldInForm("This Customer EXISTED. \r\nPlease select another.");
			} else {
				fragmentPayment.addCustomer(currentOrder.getCustomer(), positionCustomer);
				dismiss();
			}
		} else {
			this.currentOrder = currentOrder;
			updateCustomerToTurnTracker(currentTech);
		}
	}

	/**
	 * A null tech makes the dialog read-only, but passing a tech later does not clear readOnly.
	 */
	public void setCurrentTech(Tech tech) {
		currentTech = tech;
		if (currentTech == null) {
			readOnly = true;
		}
	}

	/**
	 * CancelOrder marks the order cancelled, removes it from the in-memory list and redraws,
	 * without reloading from the database.
	 */
	public void cancelOrder(Order order) {
		CancelOrder cancelOrder = new CancelOrder();
		cancelOrder.setmReference(this).execute(order);
	}

	/**
	 * A WI order was only selected in memory, so clearing currentOrder and redrawing is enough.
	 * Any other status goes through UnServiceOrder, which takes the guest off its techs' trackers
	 * and returns the order to WI.
	 */
	public void unSelect(Order order) {
		if (order.getStatus() == OrderStatus.WI) {
			currentOrder = null;
			renderGuestList();
		} else {
			UnServiceOrder unServiceOrder = new UnServiceOrder();
			unServiceOrder.setmReference(FragmentGuestListDialog.this).execute(order);
		}
	}

	/**
	 * UpdateTurnTracker reads currentOrder when it runs, so set it first or the tech gets an NA
	 * entry instead.
	 */
	public void updateCustomerToTurnTracker(Tech tech) {
		UpdateTurnTracker updateTurnTracker = new UpdateTurnTracker();
		updateTurnTracker.setmReference(FragmentGuestListDialog.this).execute(tech);
	}

	public void addNACustomerToTurnTracker(Tech tech) {
		AddNATurnTracker addNATurnTracker = new AddNATurnTracker();
		addNATurnTracker.setmReference(FragmentGuestListDialog.this).execute(tech);
	}

	public void removeNAFromTurnTracker(Tech tech) {
		RemoveNATurnTracker removeNATurnTracker = new RemoveNATurnTracker();
		removeNATurnTracker.setmReference(FragmentGuestListDialog.this).execute(tech);
	}

	/**
	 * NA placeholder orders never get a reminder. Other orders are sent to reminderCheckin in the
	 * background.
	 */
	public void reminderCheckIn(Order order) {
		if (!order.getCustomer().getPhone().equalsIgnoreCase("XXXXXXXXXX")) {
			ReminderOrder reminderOrder = new ReminderOrder();
			reminderOrder.setmReference(FragmentGuestListDialog.this).execute(order);
		}
	}

    /**
     * Without setTech the task only saves every tech's daily record, when updateAllTurn is true,
     * and then saves the bill detail.
     */
    public void updateTurnOrder(TechBillDetail turn, boolean updateAllTurn) {
		UpdateTurnOrderTask task = new UpdateTurnOrderTask();
	    task.setmReference(FragmentGuestListDialog.this).setUpdateTurnOrder(updateAllTurn).execute(turn);
    }

    /**
     * Turn edits need a network connection. Offline it shows a warning and opens nothing.
     */
    public void editTurnDetail(Tech tech, TechBillDetail turn, int index){
        if(!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog("Warning", getContext().getString(R.string.network_turn_off));
            return;
        }

        showTurnDialog(tech, turn, index);
    }

    /**
     * Edits a ticket's turn amount. The user may adopt one of the tech's first two pre-applied
     * turns: on OK, that history entry's date becomes the ticket's reserved date, the entry is
     * removed from the tech, and UpdateTurnOrderTask saves both.
     */
    private void showTurnDialog(Tech tech, final TechBillDetail techBill, int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("EDIT TURN");
        builder.setIcon(android.R.drawable.ic_menu_edit);

        LayoutInflater li = LayoutInflater.from(getContext());
        final View dialogView = li.inflate(R.layout.layout_edit_turn_dialog, null);
        builder.setView(dialogView);

        TextView textView = (TextView) dialogView.findViewById(R.id.textView);
        TextView textView1 = (TextView) dialogView.findViewById(R.id.textView1);
        TextView textView21 = (TextView) dialogView.findViewById(R.id.textView21);
        TextView textView22 = (TextView) dialogView.findViewById(R.id.textView22);

        // The header shows the subtotal, tech nickname, 1-based ticket number (index 0 shows
        // "Ticket 1") and the ticket time.
        textView.setText("$" + FormatUtils.df2max.format(techBill.getSubTotal()));
        textView1.setText(techBill.getNickName());
        textView21.setText(String.format("Ticket %s", index + 1));
        textView22.setText(String.format("%s", DateUtil.formatDate(techBill.getTransDate(), "h:mm a")));

        final EditText userInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
        userInput.setFilters(new InputFilter[] {
                new DecimalDigitsInputFilter(5,2) });
        // Tapping clears the field so a new amount is typed from empty. The OK handler also
        // triggers this on invalid input.
        userInput.setOnClickListener( v -> userInput.setText(""));
        final TextView errorMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);

        CheckBox checkBox1 = (CheckBox) dialogView.findViewById(R.id.cbTicket1);
        CheckBox checkBox2 = (CheckBox) dialogView.findViewById(R.id.cbTicket2);
        // Checking either box unchecks the other and copies that pre-applied turn's amount into
        // the input. Box one uses history entry 0 and box two uses entry 1.
        checkBox1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                checkBox2.setChecked(false);
                TurnHistory turnHistory = tech.getTurnHistoryList().get(0);
                userInput.setText(FormatUtils.df2max.format(turnHistory.getTurn()));
            }
        });

        checkBox2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                TurnHistory turnHistory = tech.getTurnHistoryList().get(1);
                userInput.setText(FormatUtils.df2max.format(turnHistory.getTurn()));
                checkBox1.setChecked(false);
            }
        });

        TextView textTicket = (TextView) dialogView.findViewById(R.id.textTicket);
        TextView textTicket11 = (TextView) dialogView.findViewById(R.id.textTicket11);
        TextView textTicket12 = (TextView) dialogView.findViewById(R.id.textTicket12);
        TextView textTicket21 = (TextView) dialogView.findViewById(R.id.textTicket21);
        TextView textTicket22 = (TextView) dialogView.findViewById(R.id.textTicket22);

        ((View) textTicket.getParent()).setVisibility(View.GONE);
        ((View) textTicket12.getParent().getParent().getParent()).setVisibility(View.GONE);
        ((View) textTicket22.getParent().getParent().getParent()).setVisibility(View.GONE);

        // Only details without a bill id, which are pre-applied turns, are listed, and only when
        // the edited ticket has a bill id and the pre-applied one is earlier. The first match
        // fills row one, the second fills row two, and later ones are ignored. For example,
        // editing a 2:00 PM ticket with pre-applied turns at index 0 (10:00 AM) and index 2 (11:30
        // AM) shows "Ticket 1 10:00 AM" and "Ticket 3 11:30 AM".
        for (int i = 0; i < tech.getTechBillDetails().size(); i++) {
            TechBillDetail turn = tech.getTechBillDetails().get(i);
            if (turn.getTechBillId() == null) {
                if (techBill.getTechBillId() != null) {
                    if (turn.getTransDate().before(techBill.getTransDate())) {
                        if (textTicket12.getText().toString().isEmpty()) {
                            textTicket11.setText(String.format("Ticket %s", i + 1));
                            textTicket12.setText(String.format("%s", DateUtil.formatDate(turn.getTransDate(), "h:mm a")));
                            ((View) textTicket12.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
                            ((View) textTicket.getParent()).setVisibility(View.VISIBLE);
                        } else if (textTicket22.getText().toString().isEmpty()) {
                            textTicket21.setText(String.format("Ticket %s", i + 1));
                            textTicket22.setText(String.format("%s", DateUtil.formatDate(turn.getTransDate(), "h:mm a")));
                            ((View) textTicket22.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
                            ((View) textTicket.getParent()).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        // The OK handler only releases sync. The real handler is attached to the button after
        // show().
        builder.setCancelable(false).setPositiveButton("OK",
                (dialog1, id) -> sync.set(false))
                .setNegativeButton("CANCEL", (dialog1, id) -> {
                    hideSoftKeyboard(userInput);
                    dialog1.cancel();
                    sync.set(false);
                });

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        wmlp.y = 5;

        // sync is released both when the dialog appears and when it closes, so the dialog itself
        // never keeps the screen busy.
        dialog.setOnShowListener(dialog1 -> sync.set(false));
        dialog.setOnDismissListener(dialog1 -> sync.set(false));

        dialog.show();
        final Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // -1 means no pre-applied turn is taken. The boxes uncheck each other, so at most one
        // applies.
        ok.setOnClickListener(view -> {
            int index1 = -1 ;
            if (checkBox1.isChecked()) {
                index1 = 0;
            }

            if (checkBox2.isChecked()) {
                index1 = 1;
            }

            boolean valid = true;
            double turn = 0;
            // Invalid input is cleared through the field's click listener and an error appears.
            // The dialog stays open until a number is entered.
            if(!NumberUtil.checkTextParseDouble(userInput.getText().toString())) {
                userInput.performClick();
                errorMessage.setText("Please ENTER Turn Amt to Update !");
                valid = false;
            } else {
                turn = NumberUtil.parseDouble(userInput.getText().toString());
            }

            // The typed amount becomes the ticket's turn count. Because a detail without a bill id
            // is pre-applied, UpdateTurnOrderTask also updates it in the tech's turn history.
            if(valid) {
                if (index1 > -1) {
                    TurnHistory turnHistory = tech.getTurnHistoryList().get(index1);
                    techBill.setReservedDate(turnHistory.getDate());
                    tech.getTurnHistoryList().remove(turnHistory);
                }
                techBill.setNoOfTurn(turn);
                UpdateTurnOrderTask task = new UpdateTurnOrderTask();
                task.setTech(tech).setmReference(FragmentGuestListDialog.this).execute(techBill);
                hideSoftKeyboard(userInput);
                dialog.dismiss();
            }
        });
    }

    /**
     * Adds a pre-applied turn for a chosen tech. It needs a network connection, and the spinner
     * mirrors techs by position.
     */
    private void showAddTurnDialog() {
		if(!ConfigUtil.NETWORK_STATUS_ONLINE) {
			showDialog("Warning", getContext().getString(R.string.network_turn_off));
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("ADD PRE-APPLY TURN FOR TECH");
		builder.setIcon(android.R.drawable.ic_input_add);

		LayoutInflater li = LayoutInflater.from(getContext());
		final View dialogView = li.inflate(R.layout.layout_add_turn_dialog, null);
		builder.setView(dialogView);

		List<String> ls = new ArrayList<>();
		for (int i = 0; i < techs.size(); i++) {
			ls.add(techs.get(i).getNickName());
		}
		Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinnerTech);
		CustomArrayAdapter adapter = new CustomArrayAdapter(getContext(), ls.toArray(new String[0]));
		adapter.setBold(true);
		adapter.setPaddingLeft(10);
		adapter.setTextSize(22);
		spinner.setAdapter(adapter);

		final EditText userInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
		userInput.setFilters(new InputFilter[] {
				new DecimalDigitsInputFilter(5,2) });
		userInput.setOnClickListener( v -> userInput.setText(""));
		final TextView errorMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);
		builder.setCancelable(false).setPositiveButton("OK",
				(dialog, id) -> sync.set(false))
				.setNegativeButton("CANCEL", (dialog, id) -> {
					hideSoftKeyboard(userInput);
					dialog.cancel();
					sync.set(false);
				});

		final AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.CENTER;
		wmlp.y = 5;

		dialog.setOnShowListener(dialog1 -> sync.set(false));
		dialog.setOnDismissListener(dialog1 -> sync.set(false));

		dialog.show();
		final Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// A tech that already has two or more history entries is refused, so at most two
		// pre-applied turns exist: a tech with one entry can add a second, and one with two gets
		// the message. A valid amount becomes a new entry with date now and old turn 0, and
		// UpdateTechDailyTask saves the tech's history list to today's record and redraws.
		ok.setOnClickListener(view -> {
            double turn = 0;
            boolean valid = false;
            Tech tech = techs.get(spinner.getSelectedItemPosition());
            if(tech.getTurnHistoryList().size() > 1) {
                showMessage("Only 2 PRE-APPLY TURN Allowed");
            } else if(NumberUtil.checkTextParseDouble(userInput.getText().toString())) {
                turn = NumberUtil.parseDouble(userInput.getText().toString());
                valid = true;
            } else {
                userInput.requestFocus();
                errorMessage.setText("Please Enter Turn Amt to Add !");
            }

            if(valid) {
                TurnHistory turnHistory = new TurnHistory();
                turnHistory.setDate(new Date());
                turnHistory.setTurn(turn);
                turnHistory.setOldTurn(0.0);
                tech.addTurnHistory(turnHistory);
                UpdateTechDailyTask task = new UpdateTechDailyTask();
                task.setmReference(FragmentGuestListDialog.this).execute(tech);
                hideSoftKeyboard(userInput);
                dialog.dismiss();
            }
        });
	}

	/**
	 * Online, it loads the full order on the thread pool, so it runs alongside other tasks instead
	 * of waiting behind them. Offline, only cached orders are shown, by calling onPostExecute
	 * directly on this thread with no background work. Uncached orders show nothing.
	 */
	public void displayDetailOrder(Order order) {
    	if (ConfigUtil.NETWORK_STATUS_ONLINE) {
			LoadDetailOrder loadDetailOrder = new LoadDetailOrder();
			loadDetailOrder.setmReference(FragmentGuestListDialog.this).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, order);
		} else {
    		if (mDatabase.getMapOrder().containsKey(order.getId())) {
    			Order orderCached = mDatabase.getMapOrder().get(order.getId());
				LoadDetailOrder loadDetailOrder = new LoadDetailOrder();
				loadDetailOrder.setmReference(FragmentGuestListDialog.this).onPostExecute(orderCached);
			}
		}
	}

	/**
	 * Offline, a cached order opens from the cache and a new order without an id opens as is. A
	 * saved order that is not cached opens nothing.
	 */
	public void showCheckinOrderDialog(Order order, boolean isFull) {
		this.isShowFull = isFull;
		if (ConfigUtil.NETWORK_STATUS_ONLINE) {
			EditCheckinOrder loadDetailOrder = new EditCheckinOrder();
			loadDetailOrder.setmReference(FragmentGuestListDialog.this).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, order);
		} else {
			if (mDatabase.getMapOrder().containsKey(order.getId())) {
				Order orderCached = mDatabase.getMapOrder().get(order.getId());
				EditCheckinOrder loadDetailOrder = new EditCheckinOrder();
				loadDetailOrder.setmReference(FragmentGuestListDialog.this).onPostExecute(orderCached);
			} else if (order.getId() == null) {
				EditCheckinOrder loadDetailOrder = new EditCheckinOrder();
				loadDetailOrder.setmReference(FragmentGuestListDialog.this).onPostExecute(order);
			}
		}
	}

	/**
	 * When the order has no services but has service categories, the list shows the categories and
	 * the heading says so. The customer fields reset to defaults here, and LoadDetailOrder fills
	 * them afterwards. RemoveNATurnTracker passes a new empty Order to clear the panel.
	 */
	private void renderOrderDetail(Order order) {
    	if(getContext() == null) return;
		GuestListServiceAdapter serviceAdapter = new GuestListServiceAdapter(getContext(), order.getSelectedServices());
		serviceListView.setAdapter(serviceAdapter);
	    GuestListServiceCategoryAdapter guestListServiceCategoryAdapter = new GuestListServiceCategoryAdapter(getContext(), order.getSelectedServicesCat());
	    if (order.getSelectedServices().isEmpty() && order.getSelectedServicesCat() != null && !order.getSelectedServicesCat().isEmpty()) {
		    serviceListView.setAdapter(guestListServiceCategoryAdapter);
		    serviceText.setText("Service Categories");
	    } else {
		    serviceText.setText("Services");
	    }

	    GuestListDrinkAdapter drinkAdapter = new GuestListDrinkAdapter(getContext(), order.getSelectedDrinks());
		drinkListView.setAdapter(drinkAdapter);
		textRemarks.setText("");
		textPreference.setText("");
		textLastVisit.setText("mm/dd/yyyy");
		textTotalVisit.setText("0");
		textTotalTrans.setText("0");
		textTotalCancel.setText("0");
		textUpToDateSpending.setText("0.00");
		textSideNote.setText("");
		textColorCode.setText("");
	}

	/**
	 * Largest turn among the loaded techs, or 0 when there are none or no turn is above 0. For
	 * example, turns 2.5, 4 and 3 give 4.
	 */
	private double getHighestTurn() {
		double turn = 0;
		for (Tech tech : techs) {
			if (tech.getTurn() > turn) {
				turn = tech.getTurn();
			}
		}
		return turn;
	}

    /**
     * Picks the starting turn for a tech who clocks in, then ClockInTask appends it to today's
     * turn history. The highest-turn setting takes precedence. Predefined turns apply only when
     * that setting and the tech's own flag are both on.
     */
    public void clockIn(Tech tech) {
		final GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();

		if (generalSetting.getApplyHighestTurn()) {
			tech.setTurn(getHighestTurn());
		} else if (generalSetting.getApplyPredefinedTurn() && tech.isApplayPreDefineTurn()) {
			if (generalSetting.getPredefinedTurnData() != null) {
				List<ClockinTurn> clockinTurns = (List<ClockinTurn>) new Gson().fromJson(generalSetting.getPredefinedTurnData(), new TypeToken<List<ClockinTurn>>(){}.getType());
				if (clockinTurns != null) {
					// Each entry's time is put on the clock-in date, and its turn applies when
					// that moment is before the clock-in. Later entries overwrite earlier ones, so
					// the last qualifying entry in list order wins. For example, a 9:40 AM
					// clock-in with entries 9:00 AM→1, 9:30 AM→0.5 and 10:00 AM→0 ends at 0.5. An
					// entry that fails to parse is skipped.
					for (ClockinTurn clockinTurn : clockinTurns) {
						// hh is the 12-hour field, so each entry's time must carry its AM/PM
						// marker. Locale.US makes that marker parse as AM or PM.
						SimpleDateFormat simpleDateFormatPTurn = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
						try {
							if (simpleDateFormatPTurn.parse(simpleDateFormat.format(tech.getClockin()) + " " + clockinTurn.getTime()).getTime() < tech.getClockin().getTime()) {
								tech.setTurn(clockinTurn.getTurn());
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		// A null clock-in setting counts as off. When it is on, a tech without a time available
		// gets the current time.
		if (mDatabase.getGeneralSettingModel().getGeneralSetting().getClockIn() != null ? mDatabase.getGeneralSettingModel().getGeneralSetting().getClockIn() : false) {
			if (tech.getTimeAvailable() == null) {
				tech.setTimeAvailable(new Date());
			}
		}

        new ClockInTask().setmReference(FragmentGuestListDialog.this).execute(tech);
    }

	/**
	 * Finds today's daily record for the tech, or builds a new one when it is missing or its id is
	 * null or 0. It appends one history entry with the tech's new turn and the record's previous
	 * turn, copies the tech's state over, then inserts or updates the record. For a busy tech, the
	 * record's date is replaced with the start time.
	 */
	private void addTurnHistory(Tech tech) {
		boolean insert = false;
		TechDaily techDaily = mDatabase.getTechDailyModel().getTechDailyByTechIdAndDate(tech.getId(), new Date());
		if (techDaily == null || techDaily.getId() == null || techDaily.getId() == 0) {
			insert = true;
			techDaily = new TechDaily();
			techDaily.setDate(new Date());
			techDaily.setTechId(tech.getId());
			techDaily.setPosId(mDatabase.getStation().getPosId());
		}
		TurnHistory turnHistory = new TurnHistory();
		turnHistory.setDate(new Date());
		turnHistory.setTurn(tech.getTurn());
		turnHistory.setOldTurn(techDaily.getTurn());
		techDaily.getTurnHistoryList().add(turnHistory);

		techDaily.setAppointments(tech.getAppointments());
		techDaily.setTurnTrackers(tech.getTurnTrackers());
		techDaily.setQueued(tech.getQueued());
		techDaily.setClockin(tech.getClockin());
		if (tech.getBusy()) {
			techDaily.setEstTimeAvailable(tech.getEstTimeAvailable());
			techDaily.setDate(tech.getStartTime());
		} else {
			techDaily.setTimeAvailable(tech.getTimeAvailable());
		}
		techDaily.setPrevTimeAvailable(tech.getPrevTimeAvailable());
		techDaily.setAmountForCurrentTurn(tech.getAmountForCurrentTurn());
		techDaily.setAmountForLastTurn(tech.getAmountForLastTurn());
		techDaily.setTurn(tech.getTurn());
		techDaily.setTotal(tech.getTotalPerDay());
		techDaily.setTip(tech.getTipPerDay());
		techDaily.setTurnOrder(tech.getTurnOrder());
		techDaily.setBusy(tech.getBusy());
		techDaily.setActive(tech.getActive());
		if (insert) {
			mDatabase.getTechDailyModel().createTechDaily(techDaily, techDaily.getId());
		} else {
			mDatabase.getTechDailyModel().updateTechDaily(techDaily);
		}
	}

	/**
	 * Same save as addTurnHistory, except the record's history list is replaced by the tech's own
	 * list instead of being appended to. Edits or removals of pre-applied turns on the tech
	 * therefore carry over as they are.
	 */
	private void updateTechDaily(Tech tech) {
		boolean insert = false;
		TechDaily techDaily = mDatabase.getTechDailyModel().getTechDailyByTechIdAndDate(tech.getId(), new Date());
		if (techDaily == null || techDaily.getId() == null || techDaily.getId() == 0) {
			insert = true;
			techDaily = new TechDaily();
			techDaily.setDate(new Date());
			techDaily.setTechId(tech.getId());
			techDaily.setPosId(mDatabase.getStation().getPosId());
		}

		techDaily.setTurnHistoryList(tech.getTurnHistoryList());
		techDaily.setAppointments(tech.getAppointments());
		techDaily.setTurnTrackers(tech.getTurnTrackers());
		techDaily.setQueued(tech.getQueued());
		techDaily.setClockin(tech.getClockin());
		if (tech.getBusy()) {
			techDaily.setEstTimeAvailable(tech.getEstTimeAvailable());
			techDaily.setDate(tech.getStartTime());
		} else {
			techDaily.setTimeAvailable(tech.getTimeAvailable());
		}
		techDaily.setPrevTimeAvailable(tech.getPrevTimeAvailable());
		techDaily.setAmountForCurrentTurn(tech.getAmountForCurrentTurn());
		techDaily.setAmountForLastTurn(tech.getAmountForLastTurn());
		techDaily.setTurn(tech.getTurn());
		techDaily.setTotal(tech.getTotalPerDay());
		techDaily.setTip(tech.getTipPerDay());
		techDaily.setTurnOrder(tech.getTurnOrder());
		techDaily.setBusy(tech.getBusy());
		techDaily.setActive(tech.getActive());
		if (insert) {
			mDatabase.getTechDailyModel().createTechDaily(techDaily, techDaily.getId());
		} else {
			mDatabase.getTechDailyModel().updateTechDaily(techDaily);
		}
	}

    /**
     * Moves the given tech to the place of the first other tech that has not clocked in, and
     * renumbers everyone after it. With A as the tech and the list A, B (clocked in), C (not
     * clocked in), D: B keeps its order, A gets 2, C gets 3 and D gets 4. If every other tech has
     * clocked in, no order changes.
     */
    private void recalculateTurnOrder(Tech tech) {
		int startTurnOrder = 0;
		boolean alreadyCheck = false;
		for(Tech turnTech : techs) {
			if (!(tech.getId().longValue() == turnTech.getId().longValue())) {
				startTurnOrder++;
				if (!alreadyCheck) {
					if (turnTech.getClockin() == null) {
						tech.setTurnOrder(startTurnOrder);
						startTurnOrder++;
						turnTech.setTurnOrder(startTurnOrder);
						alreadyCheck = true;
					}
				} else {
					turnTech.setTurnOrder(startTurnOrder);
				}
			}
		}
    }

    /**
     * Shows the history dialog through the activity's support FragmentManager, tagged with its
     * class name. sync is released once show is called.
     */
    private void showClockInClockOutHistory() {
    	ClockInClockOutHistoryDialog dialog = new ClockInClockOutHistoryDialog();
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		if(fragmentManager == null) {
			sync.set(false);
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		String tag = dialog.getClass().getSimpleName();
		dialog.show(transaction, tag);
		sync.set(false);
	}

	/**
	 * The report covers a fixed start date up to today, both as MM/dd/yyyy strings. The id is
	 * passed as text and parsed back with Long.valueOf in the task.
	 */
	private void showCustomerDetailReport(Customer customer) {
    	LoadDetailReport loadDetailReport = new LoadDetailReport();
		loadDetailReport.setmReference(FragmentGuestListDialog.this).execute(customer.getId().toString(),
				"01/01/2017", DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
	}

	/**
	 * Needs a context and a network connection, and is guarded by sync. The field starts with the
	 * current notes, holds up to 200 characters over at most 10 lines, and sync is released right
	 * after the dialog is shown. Save requires non-blank text: it sets the notes on the customer
	 * and UpdateOrder stores them, while blank input shows an error and keeps the dialog open.
	 */
	private void updateSideNotes(final Order order) {
		if(getContext() == null) return;
		if(!ConfigUtil.NETWORK_STATUS_ONLINE) {
			showDialog("Warning", getContext().getString(R.string.network_turn_off));
			return;
		}
		if(!sync.get()) {
			sync.set(true);
			LayoutInflater li = LayoutInflater.from(getContext());
			final View dialogView = li.inflate(R.layout.layout_input_dialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("Update Side Notes");

			TextView titleView = new TextView(getContext());
			titleView.setText("Update Side Notes");
			titleView.setPadding(20, 20, 20, 20);
			titleView.setTextColor(Color.WHITE);
			titleView.setCompoundDrawablePadding(20);
			titleView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_input_add,0, 0, 0);
			titleView.setTextSize(26);
			builder.setCustomTitle(titleView);

			builder.setView(dialogView);

			TextView title = (TextView) dialogView.findViewById(R.id.textView1);
			title.setText("Enter Side Notes:");
			final EditText userInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
			userInput.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
			userInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			userInput.setMaxLines(10);
			userInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200)});
			userInput.setText(order.getCustomer().getSideNotes());

			final TextView errorMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);
			errorMessage.setPadding(0, 10, 0, 0);

			builder.setIcon(android.R.drawable.ic_input_add)
					.setCancelable(false)
					.setPositiveButton("Save", (dialog, id) -> {

					})
					.setNegativeButton("Cancel",
							(dialog, id) -> {
								hideSoftKeyboard(userInput);
								dialog.cancel();
							});

			final AlertDialog dialog = builder.create();
			if(userInput.getText().length() > 0) {
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
			dialog.show();
			Window window = dialog.getWindow();
			// Fixes the width at 700 with the height wrapping its content.
			window.setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
			final Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			ok.setOnClickListener(view -> {
                boolean valid = true;
                String data = userInput.getText().toString();
                if(!TextUtils.isEmpty(data.trim())) {
                    hideSoftKeyboard(userInput);
                    order.getCustomer().setSideNotes(data);
                    UpdateOrder updateOrder = new UpdateOrder();
                    updateOrder.setmReference(FragmentGuestListDialog.this).execute(order);
                } else {
                    errorMessage.setText("Please enter Side Notes");
                    valid = false;
                }
                if(valid) {
                    dialog.dismiss();
                }
            });
			sync.set(false);
		}
	}

	/**
	 * Service picker for an NA walk-in. A horizontal category strip sits above a service grid, in
	 * a window 1030 wide placed toward the start edge 200 pixels in. sync is released as soon as
	 * it shows, because the taps inside use it as a per-tap guard.
	 */
	private void displayDialog(final String title) {
		LayoutInflater li = LayoutInflater.from(getContext());
		View view = li.inflate(R.layout.layout_service, null);
		RecyclerView recyclerViewService = (RecyclerView) view.findViewById(R.id.serviceCategory);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerViewService.removeAllViewsInLayout();
		recyclerViewService.setLayoutManager(mLayoutManager);

		Dialog dialog = new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();

		Window window = dialog.getWindow();
		int width = 1030;
		window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.START;
		wmlp.x = 200;
		dialog.getWindow().setAttributes(wmlp);

		sync.set(false);
		final Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
		setButtonEffect(btnCancel, R.color.color_red);
		btnCancel.setOnClickListener( v -> dialog.dismiss());

		final Button btnSave = (Button)view.findViewById(R.id.btnSubmit);
		setButtonEffect(btnSave, R.color.color_blue_html);
		// Builds an NA customer and a new WI order with a random UUID, currentTech and the picked
		// services, then saves it with CreateApptTask. If that succeeds, the order joins the list
		// and setCurrentOrder puts it on the tech's tracker.
		btnSave.setOnClickListener( v -> {
            dialog.dismiss();
            Customer customer = new Customer();
            customer.setFirstName("NA");
            customer.setPhone("XXXXXXXXXX");
            customer.setCreatedDate(new Date());
            customer.setClassification(Classification.NEW);
            customer.setStatus(UserStatus.ACTIVATED);
            customer.setPosId(mDatabase.getStation().getPosId());

            Order order = new Order();
            order.setUuid(UUID.randomUUID().toString());
            order.setPosId(mDatabase.getStation().getPosId());
            order.setDate(new Date());
            order.setOrderDate(new Date());
            order.setCustomer(customer);
            order.setType(OrderType.WI);
            order.setStatus(OrderStatus.WI);
            order.setWiTime(new Date());
            order.setTech(currentTech);
            order.setSelectedServices(selectedServices);
            new CreateApptTask(FragmentGuestListDialog.this).execute(order);
        });
		btnSave.setVisibility(View.VISIBLE);
		final TextView txtTitle = (TextView)view.findViewById(R.id.title);
		txtTitle.setText(title);
		currentCategoryServices = mDatabase.getServiceCategoryModel().getServiceCategories();
		// With no categories the grid stays empty and only Save and Cancel work.
		if (currentCategoryServices == null || currentCategoryServices.size() == 0) {
			sync.set(false);
			return;
		}

		serviceCatAdapter = new ServiceCategoryAdapter(getContext(), currentCategoryServices);
		recyclerViewService.setAdapter(serviceCatAdapter);
		final GridView gridService = (GridView)view.findViewById(R.id.gridService);
		recyclerViewService.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerViewService, new RecyclerItemClickListener.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Highlights the tapped category, shows its services and toggles it in
				// selectedServicesCat. sync wraps the render so a second tap during it is ignored.
				if(!sync.get()) {
					sync.set(true);
					ServiceCategory serviceCategory = currentCategoryServices.get(position);
					serviceCatAdapter.setSelectedPos(position);
					serviceCatAdapter.notifyDataSetChanged();
					renderServices(gridService, serviceCategory.getId());
					sync.set(false);
					processSelectedServiceCat(currentCategoryServices.get(position));
				}
			}

			@Override
			public void onLongItemClick(View view, int position) {
			}
		}));
		// The first category's services show when the picker opens.
		renderServices(gridService, currentCategoryServices.get(0).getId());
	}

	/**
	 * Loads the category's services, then marks each one selected when its id matches, by long
	 * value, a service in selectedServices. This lets fresh objects from the database show earlier
	 * picks.
	 */
	private void renderServices(GridView gridService, Long id) {
		gridService.removeAllViewsInLayout();
		currentServices = mDatabase.getServiceModel().getServicesByCategoryIdForMainScreen(id);
		if (currentServices == null || currentServices.size() == 0) {
			sync.set(false);
			return;
		}
		for (Service service : currentServices) {
			service.setSelect(false);
			for (Service serviceSelect : selectedServices) {
				if (serviceSelect.getId().longValue() == service.getId().longValue()) {
					service.setSelect(true);
					break;
				}
			}
		}
		ServiceAdapter serviceAdapter = new ServiceAdapter(getContext(), currentServices);
		gridService.setAdapter(serviceAdapter);
		// A tap toggles the service in selectedServices and refreshes the grid so its selected
		// state redraws.
		gridService.setOnItemClickListener((parent, view, position, id1) -> {
            if (!sync.get()) {
                sync.set(true);
                Service service1 = currentServices.get(position);
                processSelectedService(service1);
                sync.set(false);
                serviceAdapter.notifyDataSetChanged();
            }
        });
	}

	/**
	 * Toggles the category by id. Objects.equals treats two null ids as equal, and when several
	 * entries match, the last one is removed.
	 */
	private void processSelectedServiceCat(ServiceCategory serviceCat) {
		int index = 0;
		boolean findSame = false;
		for (int i = 0; i < selectedServicesCat.size(); i++) {
			if (Objects.equals(selectedServicesCat.get(i).getId(), serviceCat.getId())) {
				findSame = true;
				index = i;
			}
		}
		if (findSame) {
			selectedServicesCat.remove(index);
		} else {
			selectedServicesCat.add(serviceCat);
		}
	}

	/**
	 * Toggles by id, then sets the service's selected flag to match. For example, with selected
	 * ids [5, 9], tapping 9 removes index 1 and clears its flag, and tapping 3 appends it and sets
	 * the flag.
	 */
	private void processSelectedService(Service service) {
		int index = 0;
		boolean findSame = false;
		for (int i = 0; i < selectedServices.size(); i++) {
			if (Objects.equals(selectedServices.get(i).getId(), service.getId())) {
				findSame = true;
				index = i;
			}
		}

		if (findSame) {
			selectedServices.remove(index);
		} else {
			selectedServices.add(service);
		}

		service.setSelect(!findSame);
	}

	/**
	 * Reloads today's WI and TURN orders on the calling thread and redraws. Unlike
	 * loadDataBackground, it does not reload techs and does not apply the payment-mode filter.
	 */
	public void loadDataBackground2() {
		orders = mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.WI, DateUtil.getStartDate(new Date()));
		orders.addAll(mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date())));
		renderGuestList();
	}

	/**
	 * First load with a progress indicator. When it finishes it redraws, then loads the detail of
	 * the first order after sorting, which is the earliest or latest check-in depending on the
	 * sort setting.
	 */
	private static class LoadDataBackground extends AsyncTask<Void, Void, Boolean> {
		private WeakReference<FragmentGuestListDialog> mReference;

		LoadDataBackground setmReference(FragmentGuestListDialog context) {
			this.mReference = new WeakReference<>(context);
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.showProcessing();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return false;
			return dialog.loadDataBackground();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.hideProcessing();
			dialog.renderGuestList();
			if (dialog.orders != null && dialog.orders.size() > 0) {
				dialog.displayDetailOrder(dialog.orders.get(0));
			}
		}
	}

	/**
	 * Same load as LoadDataBackground but without onPreExecute, and it does not reload the detail
	 * panel.
	 */
	private static class ReLoadDataBackground extends AsyncTask<Void, Void, Boolean> {
		private WeakReference<FragmentGuestListDialog> mReference;

		ReLoadDataBackground setmReference(FragmentGuestListDialog context) {
			this.mReference = new WeakReference<>(context);
			return this;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return false;
			return dialog.loadDataBackground();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.hideProcessing();
			dialog.renderGuestList();
		}
	}

	/**
	 * Loads one order's detail, using the shared order cache before the database. It sums service
	 * times for the turn estimate and fills the detail panel.
	 */
	private static class LoadDetailOrder extends AsyncTask<
			Order, String, Order> {
		private WeakReference<FragmentGuestListDialog> mReference;

		LoadDetailOrder setmReference(FragmentGuestListDialog context) {
			this.mReference = new WeakReference<>(context);
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.showProcessing();
		}

		@Override
		protected Order doInBackground(Order... params) {
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return null;
			Order order = params[0];
			if (order == null) {
				return null;
			}
			dialog.totalEstimationTime = 0;

			Order orderFull;
			// On a cache miss the full order is fetched and cached, so later opens, offline ones
			// included, use the stored copy. When the fetch finds nothing, the summary order is
			// shown as it is.
			if (dialog.mDatabase.getMapOrder().containsKey(order.getId())) {
				orderFull = dialog.mDatabase.getMapOrder().get(order.getId());
			} else {
				orderFull = dialog.mDatabase.getOrderModel().getFullOrderByOrderId(order.getId());
				if (orderFull == null) {
					return order;
				}
				dialog.mDatabase.getMapOrder().put(order.getId(), orderFull);
			}

			if (orderFull == null) {
				return null;
			}

			// Services with no time add nothing. For example, 30 and 15 give 45, and a null time
			// is skipped.
			for (Service service : orderFull.getSelectedServices()) {
				if (service.getTime() != null) {
					dialog.totalEstimationTime += service.getTime();
				}
			}

			return orderFull;
		}

		@Override
		protected void onPostExecute(Order order) {
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.hideProcessing();
			// Progress is hidden before this check, so a failed load still clears the spinner.
			if (order == null) return;
			dialog.renderOrderDetail(order);
			dialog.textRemarks.setText(order.getRemarks());
			// Customer statistics fill only when the order has a customer. Otherwise the defaults
			// set by renderOrderDetail stay.
			if (order.getCustomer() != null) {
				dialog.currentOrderFull = order;
				dialog.textPreference.setText(order.getCustomer() != null ? order.getCustomer().getPreference() : "");
				dialog.textSideNote.setText(order.getCustomer() != null ? order.getCustomer().getSideNotes() : "");
				dialog.textColorCode.setText(order.getCustomer() != null ? order.getCustomer().getColorCode() : "");
				dialog.textTotalVisit.setText(FormatUtils.df0.format(order.getCustomer().getTotalVisits()));
				dialog.textTotalTrans.setText(FormatUtils.df0.format(order.getCustomer().getTotalTrans()));
				// Cancellations are visits minus transactions. For example, 12 visits and 10
				// transactions show 2.
				dialog.textTotalCancel.setText(FormatUtils.df0.format(order.getCustomer().getTotalVisits() - order.getCustomer().getTotalTrans()));
				// An NA placeholder keeps the date placeholder instead of a last-visit date.
				if (order.getCustomer() != null && !"XXXXXXXXXX".equalsIgnoreCase(order.getCustomer().getPhone())) {
					dialog.textLastVisit.setText(DateUtil.formatDate(order.getCustomer().getLastModifiedDate(),"MM/dd/yyyy"));
				}
				dialog.textUpToDateSpending.setText(order.getCustomer() != null ? FormatUtils.df2.format(order.getCustomer().getTotalAmountUsaged()) : "0.00");
			}
		}
	}

	/**
	 * Saves a new order. Offline it goes into local storage with its sync flag false; online an
	 * order with an id is updated and one without is created. A missing fragment or any exception
	 * yields status code 1 with a message, which onPostExecute shows as a warning.
	 */
	private static class CreateApptTask extends AsyncTask<Order, Void, Order> {
        private WeakReference<FragmentGuestListDialog> weakReference;
        CreateApptTask(FragmentGuestListDialog fragmentDialogLogin) {
            this.weakReference = new WeakReference<>(fragmentDialogLogin);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentGuestListDialog fragment = weakReference.get();
            if (fragment == null || !fragment.isSafe()) return;
            fragment.showProcessing();
        }

        @Override
        protected Order doInBackground(Order... apptArr) {
            FragmentGuestListDialog fragment = weakReference.get();
            Order appt = apptArr[0];
            try {
                if (fragment == null) {
                    appt.setStatusCode(1);
                    appt.setMessage("Something is wrong!");
                    return appt;
                }
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    appt.setSync(false);
                    fragment.mDatabase.getOrderModel().saveNewOrderToLocal(appt);
                } else {
                    if (appt.getId() != null) {
                        appt = fragment.mDatabase.getOrderModel().updateOrder(appt);
                    } else {
                        appt = fragment.mDatabase.getOrderModel().createOrder(appt);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                appt.setStatusCode(1);
                appt.setMessage("Something is wrong!");
            }
            return appt;
        }

        @Override
        protected void onPostExecute(final Order result) {
            FragmentGuestListDialog fragment = weakReference.get();
            if (fragment == null || !fragment.isSafe()) return;
            if (result == null) {
                fragment.hideProcessing();
                fragment.sync.set(false);
                return;
            }
            // Status 0 means success. The order joins the list, the list redraws, and
            // setCurrentOrder places it on the tech's tracker or, in payment mode, hands it to the
            // payment screen.
            if (result.getStatusCode() == 0){
                fragment.orders.add(result);
                fragment.renderGuestList();
                fragment.setCurrentOrder(result);
                fragment.sync.set(false);
            } else {
                fragment.hideProcessing();
                fragment.showDialog(fragment.getString(R.string.warning), result.getMessage());
                fragment.sync.set(false);
            }
        }
    }

	/**
	 * Prepares the check-in dialog. New orders without an id pass through untouched, and existing
	 * ones load like LoadDetailOrder plus the customer's bill report from the fixed start date to
	 * today. onPostExecute opens CustomerCheckinDialogNew with the order, report, this dialog and
	 * isShowFull.
	 */
	private static class EditCheckinOrder extends AsyncTask<Order, String, Order> {
		private WeakReference<FragmentGuestListDialog> mReference;
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
		 * result visible on the UI thread.
		 */
		private CustomerBillReport customerBillReport = null;

		EditCheckinOrder setmReference(FragmentGuestListDialog context) {
			this.mReference = new WeakReference<>(context);
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.showProcessing();
		}

		@Override
		protected Order doInBackground(Order... params) {
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return null;
			Order order = params[0];
			if (order == null) {
				return null;
			}

			if (order.getId() == null) {
				return order;
			}

			dialog.totalEstimationTime = 0;

			Order orderFull;
			if (dialog.mDatabase.getMapOrder().containsKey(order.getId())) {
				orderFull = dialog.mDatabase.getMapOrder().get(order.getId());
			} else {
				orderFull = dialog.mDatabase.getOrderModel().getFullOrderByOrderId(order.getId());
				if (orderFull == null) {
					return order;
				}
				dialog.mDatabase.getMapOrder().put(order.getId(), orderFull);
			}

			if (orderFull == null) {
				return null;
			}

			for (Service service : orderFull.getSelectedServices()) {
				if (service.getTime() != null) {
					dialog.totalEstimationTime += service.getTime();
				}
			}
			// The full order must have a customer with an id, or building the report arguments
			// fails.
			customerBillReport = dialog.mDatabase.getReportModel().getCustomerBillReport(dialog.mDatabase.getStation().getPosId(), orderFull.getCustomer().getId(), "01/01/2017",
					DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
			return orderFull;
		}

		@Override
		protected void onPostExecute(Order order) {
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.hideProcessing();
			if (order == null) return;
			CustomerCheckinDialogNew ccdn = new CustomerCheckinDialogNew();
			ccdn.fragmentGuestListDialog = dialog;
			ccdn.setData(order, customerBillReport, dialog, dialog.isShowFull);
			ccdn.show(dialog.getFragmentManager(), "");
		}
	}

	/**
	 * Puts currentOrder's customer, or an NA placeholder when there is none, on the tech's turn
	 * tracker. It marks the tech busy, saves its daily record and reloads today's orders. When it
	 * finishes, this dialog closes and the parent screens redraw their techs.
	 */
	private static class UpdateTurnTracker extends AsyncTask<Tech, Void, Boolean> {
        private WeakReference<FragmentGuestListDialog> mReference;

        UpdateTurnTracker setmReference(FragmentGuestListDialog context) {
            this.mReference = new WeakReference<>(context);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentGuestListDialog dialog = mReference.get();
            if(dialog == null || !dialog.isSafe()) return;
            dialog.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Tech... params) {
            FragmentGuestListDialog dialog = mReference.get();
            if(dialog == null || !dialog.isSafe()) return false;
			Tech tech = params[0];
			// The order becomes a TURN order with this tech among its selecting techs, and it is
			// saved before the customer is added to the tracker.
			if (dialog.currentOrder != null) {
				dialog.currentOrder.setStatus(OrderStatus.TURN);
				if (dialog.currentOrder.getSelectingTechs() == null) {
					dialog.currentOrder.setSelectingTechs(new ArrayList<>());
				}
				dialog.currentOrder.addSelectingTech(tech);
				dialog.mDatabase.getOrderModel().updateOrder(dialog.currentOrder);
				tech.addTurnTracker(dialog.currentOrder.getCustomer());
				// The estimated free time is now plus totalEstimationTime minutes. For example, 45
				// gives 45 × 60000 = 2,700,000 ms later. The L suffix keeps the product in long
				// arithmetic.
				tech.setEstTimeAvailable(new Date(new Date().getTime() + (dialog.totalEstimationTime * 60000L)));
			} else {
				// An NA turn has no estimate, and the placeholder customer uses id 0.
				tech.setEstTimeAvailable(null);
				Customer customer = new Customer();
				customer.setId(0L);
				customer.setFirstName("NA");
				tech.addTurnTracker(customer);
			}
            tech.setStartTime(new Date());
            tech.setBusy(true);
			dialog.updateTechDaily(tech);
			dialog.orders = dialog.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.WI, DateUtil.getStartDate(new Date()));
			List<Order> turnOrders = dialog.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));
			dialog.orders.addAll(turnOrders);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            FragmentGuestListDialog dialog = mReference.get();
            if(dialog == null || !dialog.isSafe()) return;
            dialog.hideProcessing();
            // getDialog() is used because the task holds the fragment, and closing it runs
            // onDismiss, which releases the parents' sync flags.
            dialog.getDialog().dismiss();
			if(dialog.fragmentMainScreenFull != null) {
				dialog.fragmentMainScreenFull.renderTechs();
				dialog.fragmentMainScreenFull.renderTechsFull();
			}
			if(dialog.fragmentMainScreen != null) {
				dialog.fragmentMainScreen.renderTechs();
			}
        }
    }

	/**
	 * Same as the NA branch of UpdateTurnTracker. It also clears sync, which the NA button set
	 * before starting it.
	 */
	private static class AddNATurnTracker extends AsyncTask<Tech, Void, Boolean> {
		private WeakReference<FragmentGuestListDialog> mReference;

		AddNATurnTracker setmReference(FragmentGuestListDialog context) {
			this.mReference = new WeakReference<>(context);
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.showProcessing();
		}

		@Override
		protected Boolean doInBackground(Tech... params) {
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return false;
			Tech tech = params[0];
			tech.setEstTimeAvailable(null);
			Customer customer = new Customer();
			customer.setId(0L);
			customer.setFirstName("NA");
			tech.addTurnTracker(customer);
			tech.setStartTime(new Date());
			tech.setBusy(true);
			dialog.updateTechDaily(tech);
			dialog.orders = dialog.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.WI, DateUtil.getStartDate(new Date()));
			List<Order> turnOrders = dialog.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));
			dialog.orders.addAll(turnOrders);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.hideProcessing();
			dialog.sync.set(false);
			dialog.getDialog().dismiss();
			if(dialog.fragmentMainScreenFull != null) {
				dialog.fragmentMainScreenFull.renderTechs();
				dialog.fragmentMainScreenFull.renderTechsFull();
			}
			if(dialog.fragmentMainScreen != null) {
				dialog.fragmentMainScreen.renderTechs();
			}
		}
	}

	/**
	 * Records the clock-in turn in today's daily record, as the ClockInTask of FragmentGuestList and
	 * TurnTrackerDialog does, then redraws the main screen's techs, which show the turn.
	 */
	private static class ClockInTask extends AsyncTask<Tech, Void, Boolean> {
		private WeakReference<FragmentGuestListDialog> mReference;

		ClockInTask setmReference(FragmentGuestListDialog context) {
			this.mReference = new WeakReference<>(context);
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.showProcessing();
		}

		@Override
		protected Boolean doInBackground(Tech... params) {
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return false;
			// addTurnHistory appends a new entry instead of replacing the tech's history list.
			dialog.addTurnHistory(params[0]);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.hideProcessing();
			if(dialog.fragmentMainScreenFull != null) {
				dialog.fragmentMainScreenFull.renderTechs();
				dialog.fragmentMainScreenFull.renderTechsFull();
			}
			if(dialog.fragmentMainScreen != null) {
				dialog.fragmentMainScreen.renderTechs();
			}
		}
	}

	/**
	 * Removes the tech's NA entries. When the tracker is then empty, the tech becomes free: time
	 * available is set to now if unset, busy is cleared and the estimate removed. It saves the
	 * daily record, clears currentOrder and reloads, and onPostExecute redraws the list and
	 * empties the detail panel.
	 */
	private static class RemoveNATurnTracker extends AsyncTask<Tech, Void, Boolean> {
		private WeakReference<FragmentGuestListDialog> mReference;

		RemoveNATurnTracker setmReference(FragmentGuestListDialog context) {
			this.mReference = new WeakReference<>(context);
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.showProcessing();
		}

		@Override
		protected Boolean doInBackground(Tech... params) {
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return false;
			Tech tech = params[0];
			tech.removeNaFromTurn();
			if (tech.getTurnTrackers().isEmpty()) {
				if (tech.getTimeAvailable() == null) {
					tech.setTimeAvailable(new Date());
				}
				tech.setBusy(false);
				tech.setEstTimeAvailable(null);
			}
			dialog.updateTechDaily(tech);
			dialog.currentOrder = null;
			dialog.orders = dialog.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.WI, DateUtil.getStartDate(new Date()));
			List<Order> turnOrders = dialog.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));
			dialog.orders.addAll(turnOrders);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.hideProcessing();
			dialog.renderGuestList();
			dialog.renderOrderDetail(new Order());
		}
	}

	/**
	 * Takes a TURN order off every tech that had it and returns it to WI. It then saves the order,
	 * reloads today's orders and clears currentOrder.
	 */
	private static class UnServiceOrder extends AsyncTask<Order, Void, Boolean> {
		private WeakReference<FragmentGuestListDialog> mReference;

		UnServiceOrder setmReference(FragmentGuestListDialog context) {
			this.mReference = new WeakReference<>(context);
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.showProcessing();
		}

		@Override
		protected Boolean doInBackground(Order... params) {
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return false;
			Order order = params[0];
			for (Tech tech : order.getSelectingTechs()) {
				// Each tech is replaced with the cached instance, so the tracker change lands on
				// the object the rest of the app reads.
				tech = dialog.mDatabase.getTechModel().findTechByIdInCache(tech.getId());
				tech.removeTurnTracker(order.getCustomer());
				// A tech left with no guests becomes free, with its time available set to now if
				// it had none. A tech with remaining guests stays busy.
				if (tech.getTurnTrackers().isEmpty()) {
					tech.setBusy(false);
					if (tech.getTimeAvailable() == null) {
						tech.setTimeAvailable(new Date());
					}
					tech.setEstTimeAvailable(null);
				} else {
					tech.setBusy(true);
				}
				// Daily records are saved here only when offline.
				if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
					dialog.updateTechDaily(tech);
				}
			}
			order.setStatus(OrderStatus.WI);
			// The new check-in time re-sorts the guest as if just checked in. Ascending, that
			// moves it to the bottom of the list.
			order.setWiTime(new Date());
			order.setSelectingTechs(new ArrayList<>());
			dialog.mDatabase.getOrderModel().updateOrder(order);
			dialog.orders = dialog.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.WI, DateUtil.getStartDate(new Date()));
			List<Order> turnOrders = dialog.mDatabase.getOrderModel().findOrderByStatusInLocal(OrderStatus.TURN, DateUtil.getStartDate(new Date()));
			dialog.orders.addAll(turnOrders);
			dialog.currentOrder = null;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.hideProcessing();
			dialog.renderGuestList();
		}
	}

	/**
	 * Marks the order cancelled with a note on its source and saves it. It then removes it from
	 * the in-memory list so the redraw needs no reload.
	 */
	private static class CancelOrder extends AsyncTask<Order, Void, Boolean> {
		private WeakReference<FragmentGuestListDialog> mReference;

		CancelOrder setmReference(FragmentGuestListDialog context) {
			this.mReference = new WeakReference<>(context);
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.showProcessing();
		}

		@Override
		protected Boolean doInBackground(Order... params) {
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return false;
			Order order = params[0];
			order.setInterest("cancel order from guest list");
			order.setStatus(OrderStatus.CANCELLED);
			dialog.mDatabase.getOrderModel().updateOrder(order);
			dialog.orders.remove(order);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.hideProcessing();
			dialog.renderGuestList();
		}
	}

	/**
	 * Asks the order model to send the check-in reminder for the order's id. The confirmation
	 * appears when doInBackground returned true, which happens whenever the dialog was still
	 * there.
	 */
	private static class ReminderOrder extends AsyncTask<Order, Void, Boolean> {
		private WeakReference<FragmentGuestListDialog> mReference;

		ReminderOrder setmReference(FragmentGuestListDialog context) {
			this.mReference = new WeakReference<>(context);
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.showProcessing();
		}

		@Override
		protected Boolean doInBackground(Order... params) {
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return false;
			Order order = params[0];
			dialog.mDatabase.getOrderModel().reminderCheckin(order.getId());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.hideProcessing();
			if (result) {
				dialog.showMessage("Check-in Reminder SMS sent");
			}
			cancel(true);
		}
	}

	/**
	 * Appends the tech's current turn to today's history, as ClockInTask does, but redraws the
	 * guest list afterward.
	 */
	private static class EditTurnTask extends AsyncTask<Tech, Void, Boolean> {
        private WeakReference<FragmentGuestListDialog> mReference;

        EditTurnTask setmReference(FragmentGuestListDialog context) {
            this.mReference = new WeakReference<>(context);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentGuestListDialog dialog = mReference.get();
            if(dialog == null || !dialog.isSafe()) return;
            dialog.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Tech... params) {
            FragmentGuestListDialog dialog = mReference.get();
            if(dialog == null || !dialog.isSafe()) return false;
			Tech tech = params[0];
			dialog.addTurnHistory(tech);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            FragmentGuestListDialog dialog = mReference.get();
            if(dialog == null || !dialog.isSafe()) return;
            dialog.hideProcessing();
			dialog.renderGuestList();
            cancel(true);
        }
    }

	/**
	 * Saves the tech's state, including its full turn history list, to today's daily record, then
	 * redraws the guest list.
	 */
	private static class UpdateTechDailyTask extends AsyncTask<Tech, Void, Boolean> {
		private WeakReference<FragmentGuestListDialog> mReference;

		UpdateTechDailyTask setmReference(FragmentGuestListDialog context) {
			this.mReference = new WeakReference<>(context);
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.showProcessing();
		}

		@Override
		protected Boolean doInBackground(Tech... params) {
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return false;
			Tech tech = params[0];
			dialog.updateTechDaily(tech);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.hideProcessing();
			dialog.renderGuestList();
		}
	}

	/**
	 * Saves an edited bill detail. Optionally it first saves every tech's daily record, and it can
	 * also update one tech's pre-applied turn history. The builder setters must be called before
	 * execute().
	 */
	private static class UpdateTurnOrderTask extends AsyncTask<TechBillDetail, Void, TechBillDetail> {
		private WeakReference<FragmentGuestListDialog> mReference;
		/**
		 * Tech whose history and daily record are updated with the detail. Left null by
		 * updateTurnOrder.
		 */
		private Tech tech;
		/**
		 * When true, every loaded tech's daily record is saved before the detail.
		 */
		private boolean updateTurnOrder = false;

		public UpdateTurnOrderTask setTech(Tech tech) {
			this.tech = tech;
			return this;
		}

		UpdateTurnOrderTask setUpdateTurnOrder(boolean updateTurnOrder) {
			this.updateTurnOrder = updateTurnOrder;
			return this;
		}

		UpdateTurnOrderTask setmReference(FragmentGuestListDialog context) {
			this.mReference = new WeakReference<>(context);
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.showProcessing();
		}

		@Override
		protected TechBillDetail doInBackground(TechBillDetail... params) {
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return null;

			if (updateTurnOrder) {
				for (Tech tech : dialog.techs) {
					dialog.updateTechDaily(tech);
				}
			}

			TechBillDetail techBillDetail = params[0];
            // A detail without a bill id is a pre-applied turn. It updates the turn history of
            // the tech given by setTech, if any.
            if (tech != null && techBillDetail != null && techBillDetail.getTechBillId() == null) {
                tech.updateTurnHistory(techBillDetail, techBillDetail.getNoOfTurn());
            }
            // Saved after the history update so the changed pre-applied amounts reach today's
            // record.
            if (tech != null) {
				dialog.updateTechDaily(tech);
			}
            if (techBillDetail != null) {
                // The saved detail is returned, but onPostExecute only hides progress.
                return dialog.mDatabase.getTechBillModel().updateTechBillDetail(techBillDetail);
            }
			return null;
		}

		@Override
		protected void onPostExecute(TechBillDetail result) {
			super.onPostExecute(result);
			FragmentGuestListDialog dialog = mReference.get();
			if(dialog == null || !dialog.isSafe()) return;
			dialog.hideProcessing();
		}
	}

    /**
     * Stores the general setting, which carries the toggled sort direction. It redraws afterward
     * whether or not the save succeeded, since the in-memory setting already holds the new value.
     */
    private static class UpdateSetting extends AsyncTask<GeneralSetting, Void, Boolean> {
        private WeakReference<FragmentGuestListDialog> mReference;

        UpdateSetting setmReference(FragmentGuestListDialog context) {
            this.mReference = new WeakReference<>(context);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentGuestListDialog dialog = mReference.get();
            if(dialog == null || !dialog.isSafe()) return;
            dialog.showProcessing();
        }

        @Override
        protected Boolean doInBackground(GeneralSetting... params) {
            FragmentGuestListDialog dialog = mReference.get();
            if(dialog == null || !dialog.isSafe()) return null;
            try {
                GeneralSetting setting = params[0];
                dialog.mDatabase.getGeneralSettingModel().createGuestList(setting);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            FragmentGuestListDialog dialog = mReference.get();
            if(dialog == null || !dialog.isSafe()) return;
            dialog.hideProcessing();
            dialog.renderGuestList();
            cancel(true);
        }
    }

    /**
     * Saves the customer's new side notes, stores the order locally and replaces the cached copy,
     * so a later detail load shows the new notes.
     */
    private static class UpdateOrder extends AsyncTask<Order, Void, Order> {
        private WeakReference<FragmentGuestListDialog> mReference;

        UpdateOrder setmReference(FragmentGuestListDialog context) {
            this.mReference = new WeakReference<>(context);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentGuestListDialog dialog = mReference.get();
            if(dialog == null || !dialog.isSafe()) return;
            dialog.showProcessing();
        }

        @Override
        protected Order doInBackground(Order... params) {
            FragmentGuestListDialog dialog = mReference.get();
            if(dialog == null || !dialog.isSafe()) return null;
            Order order = params[0];
            dialog.mDatabase.getCustomerModel().updateCustomer(order.getCustomer());
            dialog.mDatabase.getOrderModel().updateOrderToLocal(order);
            dialog.mDatabase.getMapOrder().put(order.getId(), order);
            return order;
        }

        @Override
        protected void onPostExecute(Order result) {
            super.onPostExecute(result);
            FragmentGuestListDialog dialog = mReference.get();
            if(dialog == null || !dialog.isSafe()) return;
            dialog.hideProcessing();
            dialog.showMessage("Save successfully!");
			dialog.textSideNote.setText(result.getCustomer().getSideNotes());
        }
    }

    /**
     * Loads the customer's bill report from three string arguments: customer id, start date and
     * end date.
     */
    private static class LoadDetailReport extends AsyncTask<
            String, String, CustomerBillReport> {
        private WeakReference<FragmentGuestListDialog> mReference;

        LoadDetailReport setmReference(FragmentGuestListDialog context) {
            this.mReference = new WeakReference<>(context);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentGuestListDialog dialog = mReference.get();
            if(dialog == null || !dialog.isSafe()) return;
            dialog.showProcessing();
        }

        @Override
        protected CustomerBillReport doInBackground(String... params) {
            FragmentGuestListDialog dialog = mReference.get();
            if(dialog == null || !dialog.isSafe()) return null;
            return dialog.mDatabase.getReportModel().getCustomerBillReport(dialog.mDatabase.getStation().getPosId(), Long.valueOf(params[0]), params[1], params[2]);
        }

        @Override
        protected void onPostExecute(CustomerBillReport result) {
            super.onPostExecute(result);
            FragmentGuestListDialog dialog = mReference.get();
            if(dialog == null || !dialog.isSafe()) return;
            dialog.hideProcessing();
			// When a report comes back, FragmentCustomerHistory opens with the report as JSON and
			// the customer's first name. It reuses this dialog's arguments bundle when there is
			// one.
			if (result != null) {
				FragmentCustomerHistory fragmentCustomerHistory = new FragmentCustomerHistory();
				Bundle args = dialog.getArguments();
				if(args == null) args = new Bundle();
				args.putString("report", new Gson().toJson(result));
				args.putString("name", result.getCustomer().getFirstName());
				fragmentCustomerHistory.setArguments(args);

				FragmentManager fragmentManager = dialog.getActivity().getSupportFragmentManager();
				if(fragmentManager == null) return;
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				String tag = fragmentCustomerHistory.getClass().getSimpleName();
				fragmentCustomerHistory.show(transaction, tag);
			}
            // sync is released whether or not a report came back, ending the busy state the
            // history button started.
            dialog.sync.set(false);
        }
    }
}
