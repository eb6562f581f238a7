/*
 * Renders one row per Order in a multi-appointment booking list, where the rows form a chain of
 * back-to-back visits. Each row has a services picker, a date, a tech spinner, a duration and a
 * start time. Tapping a start time runs GetApptForTechByDate to load that tech's bookings, then
 * renderDialogTime opens two grids of 15-minute slots, and renderAvailableTimeTableForAppt marks
 * which slots are blocked. Changing a row's tech, duration or services runs CheckAppt, and its
 * result flows into setTimeForNextAppts, which gives every later row the random tech and starts
 * each row when the one before it ends. The members selectedOrder, choosingDate, isSpinnerTouched
 * and isOnlyGetAppt carry state between these callbacks, so the order in which they are set
 * matters.
 */
package com.telrolio.app.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.appt.FragmentBookingMultiTech;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.model.AppointmentSetting;
import com.telrolio.app.model.OpenHours;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.VacationHistory;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class ApptMultiTechAdapter extends BaseAdapter {
    /**
     * The one validation popup for day-off, tech-off and vacation cases; any copy still showing is
     * dismissed before a new one is built, so only one is on screen.
     */
    private Dialog alertDialogDayOff;
    /**
     * Host fragment, set through setBookingMultiTech. getView builds both spinner adapters only
     * from it and then uses them without a null check, so it must be set before the first row is
     * drawn.
     */
    private FragmentBookingMultiTech bookingMultiTech;
    private Context mContext;
    private List<Order> orderList;
    /**
     * Date that the availability checks run against. getView overwrites it from each row that has
     * a date. The fragment's static value and the date picker also replace it, so it holds the
     * most recent of these writes.
     */
    public Date choosingDate;
    private AlertDialog dialogPickerDate;
    private LayoutInflater inflater;
    /**
     * The morning and afternoon slot grids of the open time dialog; renderDialogTime creates them
     * and renderAvailableTimeTableForAppt refreshes both.
     */
    private TimeApptAdapter timeApptAdapter;
    private TimeApptAdapter timeApptAdapterBelow;
    public ProgressDialog progressDialog;
    /**
     * Reassigned for every row in getView, so after a render pass it points at the last row drawn,
     * not at a particular order.
     */
    EditText edtIndiTime;
    /**
     * Row whose services dialog or time dialog is open; setIndiTime, the service toggles and the
     * dismiss listener all write into this order.
     */
    private Order selectedOrder;
    public LocalDatabase mDatabase;
    private List<Tech> lstTechActivated;
    private ServiceCategoryAdapter serviceCatAdapter;
    /**
     * Set by the spinners' touch listeners so onItemSelected can tell a user's pick from a
     * programmatic setSelection; cleared once the selection has been handled.
     */
    boolean isSpinnerTouched = false;
    /**
     * When true, the next GetApptForTechByDate result refreshes the open grids instead of opening
     * a new dialog.
     */
    private boolean isOnlyGetAppt = false;
    /**
     * Rebuilt on every getView, random techs first and then available techs; the row spinners
     * themselves read the fragment's own list.
     */
    private List<String> lstTechNick = new ArrayList<>();
    /**
     * These four lists are working copies for the services dialog; displayDialog points the
     * selected ones at the order's own lists, so toggles change the order directly.
     */
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
    private List<Service> selectedServices = new ArrayList<>();
    private List<ServiceCategory> currentCategoryServices = new ArrayList<>();
    private List<Service> currentServices = new ArrayList<>();

    /**
     * Keeps the caller's list reference rather than a copy, so time and tech changes made here are
     * seen by whoever owns the list.
     */
    public ApptMultiTechAdapter(Context context, List<Order> orderList) {
        this.mContext = context;
        this.orderList = orderList;
        this.inflater = LayoutInflater.from(context);
        mDatabase = LocalDatabase.getInstance();
    }

    @Override
    public int getCount() {
        // One row per order; an empty list gives an empty view.
        return orderList.size();
    }

    @Override
    public Order getItem(int i) {
        return orderList.get(i);
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids can't be used to tell rows apart.
        return 0;
    }

    public void setBookingMultiTech(FragmentBookingMultiTech bookingMultiTech) {
        this.bookingMultiTech = bookingMultiTech;
    }

    @Override
    public View getView(final int index, View view, ViewGroup viewGroup) {

        // The nickname list is rebuilt on each call so it follows the database. The tech listener
        // below treats a position below the random-tech count as a random tech, so that is the
        // order it relies on.
        lstTechNick.clear();

        for (Tech x : mDatabase.getTechModel().getRandomTechs())
            lstTechNick.add(x.getNickName());

        lstTechActivated = mDatabase.getTechModel().
                getAvailableTechsAndStaffs();

        for (int i = 0; i < lstTechActivated.size(); i++) {
            Tech x = lstTechActivated.get(i);
            lstTechNick.add(x.getNickName());
        }

        // Inflates a fresh row each time and ignores the recycled view, so listeners and
        // selections are always bound to this row's order.
        View row = this.inflater.inflate(R.layout.adapter_appt_multi_tech, null);

        final Order order = getItem(index);

        // Rows without a date leave choosingDate as the previous row set it.
        if (order.getDate() != null)
            choosingDate = order.getDate();

        TextView rowIndex = row.findViewById(R.id.rowIndex);
        // Row numbers shown to the user start at 1.
        rowIndex.setText(String.valueOf(index + 1));

        TextView txtServices = row.findViewById(R.id.txtServices);

        List<String> serviceCat = new ArrayList<>();

        for (Service x : order.getSelectedServices()) {
            if (!serviceCat.contains(x.getName()))
                serviceCat.add(x.getName());
        }

        // Distinct service names in selection order; for example, services named A, A, B show as
        // "A, B". When no services are chosen, the distinct category names are shown instead.
        List<String> lstFinal = new ArrayList<>();

        for (Service x : order.getSelectedServices()) {
            if (!lstFinal.contains(x.getName()))
                lstFinal.add(x.getName());
        }

        if (lstFinal.isEmpty()) {
            for (ServiceCategory serviceCategory : order.getSelectedServicesCat()) {
                if (!lstFinal.contains(serviceCategory.getName()))
                    lstFinal.add(serviceCategory.getName());
            }
        }

        txtServices.setText(TextUtils.join(", ", lstFinal));

        Button btnSelectServices = row.findViewById(R.id.btnSelect);

        // Opens the picker for this row's order. The title says categories only when the
        // fragment's appointment setting enables service categories.
        btnSelectServices.setOnClickListener(v -> {

            String message;

            if (bookingMultiTech != null) {
                message = bookingMultiTech.mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory() ? "Select Service Categories" : "Select Services";
            } else {
                message = "Select Services";
            }

            displayDialog(order, message);
        });

        EditText edtDate = row.findViewById(R.id.edtDate);
        edtDate.setText(order.getDate() != null ? DateUtil.formatDate(order.getDate(), "MM/dd/yyyy") : "");

        Spinner spinnerTech = row.findViewById(R.id.spinnerTech);

        // A row's tech can only be chosen once the row above it has a start time; for example, row
        // 3 stays disabled and red-bordered while row 2's time is null or empty.
        if (index > 0 && (getItem(index - 1).getTime() == null || (getItem(index - 1).getTime() != null && getItem(index - 1).getTime().length() == 0))) {
            spinnerTech.setBackgroundResource(R.drawable.rounded_border_red_disable);
            spinnerTech.setEnabled(false);
        }

        CustomArrayAdapter customArrayAdapter = null;

        // Spinner items come from the fragment's nickname list; setTextSize runs right after, so a
        // fragment must be attached.
        if (bookingMultiTech != null)
            customArrayAdapter = new CustomArrayAdapter(getContext(), bookingMultiTech.lstTechNick.toArray(new String[0]));

        customArrayAdapter.setTextSize(22);

        spinnerTech.setAdapter(customArrayAdapter);

        // Returning false lets the spinner still open; the listener only raises the touch flag.
        spinnerTech.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isSpinnerTouched = true;
                return false;
            }
        });

        spinnerTech.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Positions inside the random-tech range resolve to a random tech by name. Other
                // positions are matched by nickname against the available techs, and the first
                // match wins.
                String techName = spinnerTech.getSelectedItem().toString();

                if (i >= mDatabase.getTechModel().getRandomTechs().size()) {

                    for (Tech x : mDatabase.getTechModel().getAvailableTechsAndStaffs()) {
                        if (x != null && x.getNickName() != null && x.getNickName().equals(techName)) {
                            order.setTech(x);
                            break;
                        }
                    }
                } else {
                    Tech x = mDatabase.getTechModel().getRandomTech(techName);
                    order.setTech(x);
                }

                // setSelection during rendering also calls this method; without the touch flag it
                // only stores the tech and runs no check.
                if (isSpinnerTouched ) {

                    // Random techs skip the conflict check. A named tech is checked only when both
                    // a date and a start time exist.
                    if (!order.getTech().getNickName().equals("RANDOM")) {

                        if (choosingDate != null && order.getTime() != null && order.getTime().length() > 0) {
                            System.out.println(" CheckAppt for lvtech " + order.getTech().getNickName());
                            CheckAppt checkAppt = new CheckAppt(ApptMultiTechAdapter.this);
                            checkAppt.setOrderChild(order);
                            checkAppt.execute();
                        }

                    }
                }

                // Cleared whether or not a check ran, so the next programmatic selection is not
                // mistaken for a touch.
                isSpinnerTouched = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Tech tech = order.getTech();

        if (tech != null) {

            // Starts at -1 so the first increment gives position 0. The spinner moves to the first
            // nickname equal to the order's tech; when none matches, the spinner keeps its
            // default.
            int count = -1;

            if (bookingMultiTech != null)
                for (String y : bookingMultiTech.lstTechNick) {
                    count++;

                    if (y.equals(tech.getNickName())) {
                        spinnerTech.setSelection(count);
                        break;
                    }
                }
        }

        Spinner spinnerIndiDuration = row.findViewById(R.id.spinnerIndiDuration);

        EditText edtDuration = row.findViewById(R.id.txtDuration);

        // With fixed durations the user can't change the length from this row.
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration()) {
            spinnerIndiDuration.setEnabled(false);
        }

        // Three layouts: with service-based durations, selected services and fixed durations, the
        // disabled spinner shows. With service-based durations and no fixed duration, a text field
        // shows the summed duration. In all other cases the spinner shows.
        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getApplyServiceDuration()
                && order.getSelectedServices() != null && order.getSelectedServices().size() > 0) {

            if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration()) {

                spinnerIndiDuration.setVisibility(View.VISIBLE);
                edtDuration.setVisibility(View.GONE);

            } else {
                edtDuration.setText(order.getDuration() + "");
                edtDuration.setVisibility(View.VISIBLE);
                spinnerIndiDuration.setVisibility(View.GONE);
            }

        } else {
            edtDuration.setVisibility(View.GONE);
            spinnerIndiDuration.setVisibility(View.VISIBLE);
        }

        CustomArrayAdapter arrayAdapter = null;
        if (bookingMultiTech != null)
            arrayAdapter = new CustomArrayAdapter(getContext(), bookingMultiTech.ARRAY_DURATION_TIME);

        arrayAdapter.setTextSize(24);

        spinnerIndiDuration.setAdapter(arrayAdapter);

        // Preselects the entry whose value matches the order's current duration.
        spinnerIndiDuration.setSelection(arrayAdapter.getPosition(order.getDuration()));

        spinnerIndiDuration.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isSpinnerTouched = true;
                return false;
            }
        });

        spinnerIndiDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The label is parsed as an integer, so every entry in the fragment's duration
                // array must be plain digits or parseInt throws.
                order.setDuration(Integer.parseInt(spinnerIndiDuration.getSelectedItem().toString()));

                // For a user change, a named tech with a date and time is rechecked by CheckAppt.
                // A random tech skips the check and just re-chains the times of the following
                // rows.
                if (isSpinnerTouched) {

                    if (!order.getTech().getNickName().equals("RANDOM")) {

                        if (choosingDate != null && order.getTime() != null && order.getTime().length() > 0) {
                            System.out.println(" CheckAppt for durarion " + order.getTech().getNickName());
                            CheckAppt checkAppt = new CheckAppt(ApptMultiTechAdapter.this);
                            checkAppt.setOrderChild(order);
                            checkAppt.execute();
                        }

                    } else {
                        setTimeForNextAppts(orderList.indexOf(order), false);
                    }

                    // Reset only inside the touched branch; an untouched selection leaves the flag
                    // as it was.
                    isSpinnerTouched = false;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        edtIndiTime = row.findViewById(R.id.edtIndiTime);

        // Shows the stored 24-hour time in 12-hour form and pushes this row's end time into the
        // next row.
        if (order.getTime() != null && order.getTime().length() != 0) {

            edtIndiTime.setText(!TextUtils.isEmpty(order.getTime()) ? convertTo24Hour(order.getTime()) : "");

            // For example, start 09:30 with a 45-minute duration gives 10:15 as the next row's
            // start.
            Calendar c = Calendar.getInstance();
            c.setTime(DateUtil.formatStringToDate(order.getTime(), "HH:mm"));
            c.add(Calendar.MINUTE, order.getDuration());

            //Next row starts when this one ends
            if (index < orderList.size() - 1)
                getItem(index + 1).setTime(DateUtil.formatDate(c.getTime(), "HH:mm"));
        }

        // Only the first row's start is typed in; later rows get theirs from the chain, so their
        // fields are locked.
        if (index > 0) {
            edtIndiTime.setEnabled(false);
            edtIndiTime.setBackgroundResource(R.drawable.rounded_border_red_disable);
            edtIndiTime.setPadding(0, 0, 10, 0);
        }

        // Needs a date on the order. Remembers the row, then loads that tech's bookings for the
        // date in the field with the row's duration; the result opens the slot dialog.
        edtIndiTime.setOnClickListener(view1 -> {
            if (order.getDate() != null) {
                selectedOrder = order;
                GetApptForTechByDate getAppt = new GetApptForTechByDate(ApptMultiTechAdapter.this);
                getAppt.setDate(edtDate.getText().toString());
                getAppt.setTechId(order.getTech().getId());
                getAppt.setDuration(order.getDuration());
                getAppt.execute();
            }

        });
        return row;
    }

    /**
     * Opens the service or category picker for one order. Null selections on the order are
     * replaced by new lists here, and the render methods write those lists back to the order.
     */
    private void displayDialog(Order order, String title) {

        selectedOrder = order;

        selectedServices = order.getSelectedServices();

        if (selectedServices == null) {
            selectedServices = new ArrayList<>();
        }

        selectedServicesCat = order.getSelectedServicesCat();

        if (selectedServicesCat == null) {
            selectedServicesCat = new ArrayList<>();
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_service, null);

        RecyclerView serviceCategory = view.findViewById(R.id.serviceCategory);

        // Services scroll in one horizontal row. In category mode a two-row horizontal grid is
        // used and the parent's height param is set to 200.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        AppointmentSetting appointmentSetting =
                LocalDatabase.getInstance().getGeneralSettingModel().getAppointmentSetting();

        if (appointmentSetting != null) {

            if (appointmentSetting.getEnableServiceCategory()) {

                mLayoutManager = new GridLayoutManager(getContext(), 2, LinearLayoutManager.HORIZONTAL, false);

                ViewGroup.LayoutParams params = ((LinearLayout) serviceCategory.getParent()).getLayoutParams();
                params.height = 200;
            }
        }

        // Old items are removed before the new layout manager is attached.
        serviceCategory.removeAllViewsInLayout();
        serviceCategory.setLayoutManager(mLayoutManager);

        Dialog diagService = new Dialog(getContext());

        diagService.requestWindowFeature(Window.FEATURE_NO_TITLE);
        diagService.setContentView(view);
        diagService.show();

        // Fixed 1030-pixel width, pinned left at x = 145, or x = 200 when a fragment hosts the
        // adapter.
        diagService.getWindow().setLayout(1030, ViewGroup.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams wmlp = diagService.getWindow().getAttributes();
        wmlp.gravity = Gravity.START;
        wmlp.x = 145;

        if (bookingMultiTech != null) {
            wmlp.x = 200;
        }

        diagService.getWindow().setAttributes(wmlp);

        Button btnCancel = view.findViewById(R.id.btnCancel);

        AbstractFragment.setButtonEffect(btnCancel, R.color.color_red);

        // Refreshes the list so the row's service text shows the current picks before closing;
        // closing also fires the dismiss listener below.
        btnCancel.setOnClickListener(view1 -> {

            notifyDataSetChanged();

            diagService.dismiss();
        });

        // Runs on every close, Cancel included. With service-based, non-fixed durations it
        // replaces the order's duration with the sum of its service times, raised to the minimum.
        // For example, 20 + 15 = 35 with a 45 minimum becomes 45.
        diagService.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getApplyServiceDuration()
                        && selectedOrder.getSelectedServices() != null && selectedOrder.getSelectedServices().size() > 0) {

                    if (!mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration()) {

                        int duration = 0;

                        Iterator iter = selectedOrder.getSelectedServices().iterator();

                        while (iter.hasNext()) {
                            Service service = (Service) iter.next();
                            duration += service.getTime();
                        }

                        if (duration < mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration())
                            duration = mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration();

                        selectedOrder.setDuration(duration);

                        // A non-random tech is rechecked when the order has a date and time; a
                        // random tech only re-chains the later rows.
                        if (!selectedOrder.getTech().getTechType().equals(Tech.TechType.RANDOM)) {

                            if (choosingDate != null && selectedOrder.getTime() != null && selectedOrder.getTime().length() > 0) {
                                System.out.println(" CheckAppt for tech " + selectedOrder.getTech().getNickName());
                                CheckAppt checkAppt = new CheckAppt(ApptMultiTechAdapter.this);
                                checkAppt.setOrderChild(order);
                                checkAppt.execute();
                            }

                        } else {
                            setTimeForNextAppts(orderList.indexOf(order), false);
                        }
                    }
                }
            }
        });

        TextView displayTitle = view.findViewById(R.id.title);

        displayTitle.setText(title);

        // In category mode each category's select flag is reset, then set when its id matches one
        // of the order's chosen categories.
        currentCategoryServices = LocalDatabase.getInstance().getServiceCategoryModel().getServiceCategories();

        if (currentCategoryServices != null && currentCategoryServices.size() != 0) {

            if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory()) {

                for (ServiceCategory x : currentCategoryServices) {

                    x.setSelect(false);

                    for (ServiceCategory z : selectedServicesCat) {

                        if (z.getId().longValue() == x.getId().longValue()) {
                            x.setSelect(true);
                            break;
                        }
                    }
                }
            }

            serviceCatAdapter = new ServiceCategoryAdapter(getContext(), currentCategoryServices);
            serviceCategory.setAdapter(serviceCatAdapter);

            GridView selectedService = view.findViewById(R.id.gridService);

            // The fragment's sync flag turns away clicks while one is being handled. It is raised,
            // the tapped category is highlighted and its services drawn, then it is lowered before
            // the category is toggled. Without a fragment, clicks do nothing.
            serviceCategory.addOnItemTouchListener(
                    new RecyclerItemClickListener(getContext(), serviceCategory, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            if (bookingMultiTech != null && !bookingMultiTech.sync.get()) {

                                bookingMultiTech.sync.set(true);

                                ServiceCategory serviceCat = currentCategoryServices.get(position);
                                serviceCatAdapter.setSelectedPos(position);
                                serviceCatAdapter.notifyDataSetChanged();

                                renderServices(selectedService, serviceCat.getId());

                                bookingMultiTech.sync.set(false);

                                processSelectedServiceCat(currentCategoryServices.get(position));
                            }
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    }) {
                    });

            // The first category's services are shown when the dialog opens.
            renderServices(selectedService, currentCategoryServices.get(0).getId());
        } else {
            // With no categories there is nothing to process, so the fragment's sync flag is
            // released.
            if (bookingMultiTech != null)
                bookingMultiTech.sync.set(false);
        }
    }

    /**
     * Fills the service grid for one category and marks services whose ids match the order's
     * picks. Clicking a service toggles it under the fragment's sync guard.
     */
    private void renderServices(GridView selectedService, Long categoryId) {

        selectedService.removeAllViewsInLayout();

        AppointmentSetting appointmentSetting =
                LocalDatabase.getInstance().getGeneralSettingModel().getAppointmentSetting();

        if (appointmentSetting != null) {

            // In category mode services are not listed: the grid's container is hidden, the
            // category highlight is cleared to -1, and the method stops.
            if (appointmentSetting.getEnableServiceCategory()) {

                ((View) selectedService.getParent()).setVisibility(View.GONE);

                serviceCatAdapter.setSelectedPos(-1);
                serviceCatAdapter.notifyDataSetChanged();

                return;
            }
        }

        // Services of the category as served for the main screen; an empty or null result only
        // releases the sync flag.
        currentServices = LocalDatabase.getInstance().getServiceModel().getServicesByCategoryIdForMainScreen(categoryId);

        if (currentServices != null && currentServices.size() != 0) {

            for (Service x : currentServices) {

                x.setSelect(false);

                for (Service z : selectedServices) {

                    if (z.getId().longValue() == x.getId().longValue()) {
                        x.setSelect(true);
                        break;
                    }
                }
            }

            ServiceAdapter serviceAdapter = new ServiceAdapter(getContext(), currentServices);
            selectedService.setAdapter(serviceAdapter);

            selectedService.setOnItemClickListener((parent, view, position, id) -> {

                // Same guard as the category list: a click is processed only when the fragment
                // exists and is not already busy.
                if (bookingMultiTech != null && !bookingMultiTech.sync.get()) {
                    bookingMultiTech.sync.set(true);

                    processSelectedService(currentServices.get(position));

                    bookingMultiTech.sync.set(false);

                    serviceAdapter.notifyDataSetChanged();
                }
            });
        } else {
            if (bookingMultiTech != null)
                bookingMultiTech.sync.set(false);
        }
    }

    /**
     * Toggles one service by id: a match is removed, otherwise the service is appended. For
     * example, with picks [1, 2], tapping 2 removes index 1 and tapping 3 appends it. The select
     * flag then follows the new state and the order is updated.
     */
    private void processSelectedService(Service selectedServ) {

        boolean same = false;

        int atPos = 0;

        // The loop runs to the end, so with repeated ids the last matching index is the one
        // removed.
        for (int i = 0; i < selectedServices.size(); i++) {

            if (Objects.equals(selectedServices.get(i).getId(), selectedServ.getId())) {

                atPos = i;

                same = true;
            }
        }

        if (same) {
            selectedServices.remove(atPos);
        } else {
            selectedServices.add(selectedServ);
        }

        selectedServ.setSelect(!same);

        renderSelectedService();
    }

    /**
     * Stores the working list on the order and redraws, so the row's service text updates while
     * the dialog is still open.
     */
    private void renderSelectedService() {

        selectedOrder.setSelectedServices(selectedServices);

        notifyDataSetChanged();
    }

    /**
     * Same toggle as processSelectedService, matched by category id; the visual select flag is
     * only changed in category mode.
     */
    private void processSelectedServiceCat(ServiceCategory selectedServCat) {

        boolean same = false;

        int atPos = 0;

        for (int i = 0; i < selectedServicesCat.size(); i++) {

            if (Objects.equals(selectedServicesCat.get(i).getId(), selectedServCat.getId())) {

                atPos = i;

                same = true;
            }
        }

        if (same) {

            selectedServicesCat.remove(atPos);

        } else {

            selectedServicesCat.add(selectedServCat);
        }

        if (mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory()) {
            selectedServCat.setSelect(!same);
        }

        renderSelectedServiceCat();
    }

    private void renderSelectedServiceCat() {

        selectedOrder.setSelectedServicesCat(selectedServicesCat);

        notifyDataSetChanged();
    }

    /**
     * Sets the chosen start and tech on the row that opened the time dialog. Every later row then
     * gets the random tech, and their start times are derived again from the chain on the next
     * getView. If selectedOrder is not in the list, indexOf gives -1 and the loop resets every
     * row.
     */
    public void setIndiTime(String time, Tech selectedTech) {
        selectedOrder.setTime(time);
        selectedOrder.setTech(selectedTech);

        final int index = orderList.indexOf(selectedOrder);

        //Following rows set to random
        for (int i = index + 1; i < orderList.size(); i++) {
            orderList.get(i).setTech(mDatabase.getTechModel().getRandomTech());
        }

        notifyDataSetChanged();
    }

    /**
     * Builds a new spinner dialog only when none is showing, so tasks that overlap share one;
     * without a context it does nothing.
     */
    public void showProcessing() {

        if (getContext() == null)
            return;

        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = DialogFactory.createProgressDialog(getContext(), "Loading. Please wait...");
            progressDialog.show();
            progressDialog.getWindow().setLayout(700, 200);
        }
    }

    public void hideProcessing() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Loads one tech's bookings and vacation state for a date off the main thread. The date, tech
     * id and duration are set before execute, and the result goes back to the adapter through a
     * weak reference so a discarded adapter isn't kept alive.
     */
    static class GetApptForTechByDate extends AsyncTask<Void, Void, List<Order>> {

        String date;
        int duration;
        Tech tech;
        Long techId;
        /**
         * True when any vacation covers the date: it starts on or before the date and has no end
         * or ends on or after it. For example, a vacation with no end date that started earlier
         * counts.
         */
        boolean onVacation = false;

        public void setDate(String date) {
            this.date = date;
        }

        public void setTechId(Long techId) {
            this.techId = techId;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        private WeakReference<ApptMultiTechAdapter> bookingByTechReference;

        GetApptForTechByDate(ApptMultiTechAdapter adapter) {
            bookingByTechReference = new WeakReference<>(adapter);
        }

        @Override
        protected void onPreExecute() {
            ApptMultiTechAdapter adapter = bookingByTechReference.get();
            if (adapter == null) {
                return;
            }
            adapter.showProcessing();
        }

        @Override
        protected List<Order> doInBackground(Void... arrays) {

            ApptMultiTechAdapter adapter = bookingByTechReference.get();
            if (adapter == null) {
                return null;
            }

            // The date string uses MM/dd/yyyy, the same format the row's date field and the picker
            // write.
            Date dateIn = DateUtil.formatStringToDate(date, "MM/dd/yyyy");

            List<VacationHistory> vacationHistorys = adapter.mDatabase.getTechModel().getVacationHistorys(techId);

            for (VacationHistory p : vacationHistorys) {

                if (p.getStartedDate().compareTo(dateIn) <= 0 &&
                        (p.getEndedDate() == null || p.getEndedDate().compareTo(dateIn) >= 0)) {
                    onVacation = true;
                    break;
                }
            }
            // Tech details are read from local data for the dialog's header, spinner and
            // exclusions.
            tech = adapter.mDatabase.getTechModel().findTechByIdInLocal(this.techId);

            // The list is null only when the adapter has been released.
            return adapter.mDatabase.getOrderModel().getAppointmentForTechByDate(this.techId, this.date);
        }

        @Override
        protected void onPostExecute(List<Order> orderResults) {

            ApptMultiTechAdapter adapter = bookingByTechReference.get();
            if (adapter == null) {
                return;
            }

            // Drops the order being edited from the results, matched by id, so its own slot is not
            // shown as taken. The loop breaks right after removing.
            if (adapter.selectedOrder.getId() != null) {

                for (Order c : orderResults) {
                    if (adapter.selectedOrder.getId().longValue() == c.getId().longValue()) {
                        orderResults.remove(c);
                        break;
                    }
                }
            }

            // isOnlyGetAppt is set by the date picker and tech spinner inside the open time
            // dialog. The result then refreshes the existing grids instead of opening another
            // dialog. It is reset after the refresh so the next tap on a row opens a dialog again.
            if (adapter.isOnlyGetAppt) {
                // A refresh needs both grids, which exist only after renderDialogTime has run.
                if (adapter.timeApptAdapter != null && adapter.timeApptAdapterBelow != null) {
                    adapter.renderAvailableTimeTableForAppt(orderResults, date, onVacation, tech, duration);
                }
                adapter.isOnlyGetAppt = false;
            } else {
                adapter.renderDialogTime(date, orderResults, onVacation, tech, duration);
            }

            adapter.hideProcessing();

            cancel(true);
        }
    }

    /**
     * Builds three exclusion lists and hands them to both grids. lstExcludedTime holds booked
     * starts, the times TimeUtil returns for the date and the tech's off times.
     * lstExcludedDuration holds slots covered by bookings and slots too close before them.
     * lstExcludedTime2 holds slots outside open hours, or the whole day.
     */
    private void renderAvailableTimeTableForAppt(List<Order> orderResults, String date, boolean onVacation, Tech selectedTech, int duration) {

        List<String> lstExcludedTime = new ArrayList<>();

        List<String> lstExcludedDuration = new ArrayList<>();

        List<String> lstExcludedTime2 = new ArrayList<>();

        // A random tech has no bookings of its own, so booked slots are only blocked for a named
        // tech.
        if (!selectedTech.getNickName().equals("RANDOM") && selectedTech.getTechType() != Tech.TechType.RANDOM) {

            for (Order orderIn : orderResults) {

                lstExcludedTime.add(orderIn.getTime());

                // Counts the slots after a booking's start that it still covers. For 45 minutes,
                // 45/15 = 3 minus 1 gives start+15 and start+30. For 50 minutes it gives 3, adding
                // start+45, since that slot is still partly booked. The start slot itself is
                // already in lstExcludedTime.
                int howmanyZone = 0;

                if (orderIn.getDuration() != null) {
                    howmanyZone = orderIn.getDuration() / 15;

                    if (orderIn.getDuration() % 15 == 0) {
                        howmanyZone = howmanyZone - 1;
                    }
                }

                Date goToTime = DateUtil.formatStringToDate(orderIn.getTime(), "HH:mm");

                Calendar calendar = Calendar.getInstance();

                calendar.setTime(goToTime);

                while (howmanyZone > 0) {
                    calendar.add(Calendar.MINUTE, 15);
                    lstExcludedDuration.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));
                    howmanyZone--;
                }
            }
        }

        List<String> lstBeforeTimeAppointExcluded = new ArrayList<>();

        // The grids span 08:00 to 22:00; these fixed edges anchor every exclusion walk below.
        Date closeTime = DateUtil.formatStringToDate("22:00", "HH:mm");

        Date openTime = DateUtil.formatStringToDate("08:00", "HH:mm");

        // When a fragment hosts this adapter, the fragment's static choosingDate overrides this
        // adapter's own value, except on a refresh from inside the open time dialog.
        if (bookingMultiTech != null && !isOnlyGetAppt)
            choosingDate = FragmentBookingMultiTech.choosingDate;

        // When the fragment hosts the adapter and this is not an in-dialog refresh, its static
        // date replaces the adapter's own.
        AppointmentSetting appointmentSetting = mDatabase.getGeneralSettingModel().getAppointmentSetting();

        // The tech's own weekly hours win; a tech without them falls back to the salon's hours.
        List<OpenHours> lstOpenTime = selectedTech.getWorkingTimes();

        if (lstOpenTime == null) {
            lstOpenTime = appointmentSetting.getOpenHoursList();
        }

        String weekDate = "";

        String monthDate = "";

        // weekDate is a US-locale upper-case weekday such as MON, and monthDate an MM/dd key that
        // is looked up in the salon's day-off list.
        if (choosingDate != null) {
            weekDate = new SimpleDateFormat("EEE", Locale.US).format(choosingDate).toUpperCase();

            monthDate = new SimpleDateFormat("MM/dd", Locale.US).format(choosingDate).toUpperCase();
        }

        // Runs once per weekly-hours entry. The day-off branch repeats on every pass, adding the
        // same slots again and replacing the popup, so one popup is left showing.
        for (int i = 0; i < lstOpenTime.size(); i++) {

            if (appointmentSetting.getDayOffs().contains(monthDate)) {

                // 56 slots of 15 minutes make 840 minutes, or 14 hours: 08:00 through 21:45, the
                // whole grid.
                int stopCount = 56;

                Calendar calendar = Calendar.getInstance();

                calendar.setTime(openTime);

                while (stopCount > 0) {

                    lstExcludedTime2.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));

                    calendar.add(Calendar.MINUTE, 15);

                    stopCount--;
                }

                if (alertDialogDayOff != null && alertDialogDayOff.isShowing())
                    alertDialogDayOff.dismiss();

                alertDialogDayOff = new Dialog(getContext());

                View viewInflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_validate_dialog, null);

                Button pass = viewInflate.findViewById(R.id.btnOK);

                TextView txtMessage = viewInflate.findViewById(R.id.txtMessage);

                String pinMsg = "Salon is OFF this day\nPlease select a different day!";

                txtMessage.setText(pinMsg);

                alertDialogDayOff.requestWindowFeature(Window.FEATURE_NO_TITLE);

                alertDialogDayOff.setContentView(viewInflate);

                alertDialogDayOff.setCanceledOnTouchOutside(false);

                pass.setOnClickListener(view -> {

                    alertDialogDayOff.dismiss();
                });

                alertDialogDayOff.show();

                alertDialogDayOff.getWindow().setGravity(Gravity.CENTER);
                alertDialogDayOff.getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);

            } else {

                // Salon and tech entries are read at the same index i, so both lists must list the
                // weekdays in the same order. The day counts as open for the salon when its entry
                // is enabled or belongs to another weekday; only then is the tech's own entry
                // checked.
                if (appointmentSetting.getOpenHoursList().get(i).isEnable() || (!appointmentSetting.getOpenHoursList().get(i).isEnable() && !weekDate.equalsIgnoreCase(appointmentSetting.getOpenHoursList().get(i).getDayOfWeek()))) {

                    // The tech's entry for this weekday is disabled while the salon is open, so
                    // the whole grid is blocked and a tech-specific message is shown.
                    if (!lstOpenTime.get(i).isEnable() && weekDate.equalsIgnoreCase(lstOpenTime.get(i).getDayOfWeek())) {
                        //Tech does not work this day
                        int stopCount = 56;

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(openTime);

                        while (stopCount > 0) {

                            lstExcludedTime2.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));

                            calendar.add(Calendar.MINUTE, 15);

                            stopCount--;
                        }

                        if (alertDialogDayOff != null && alertDialogDayOff.isShowing())
                            alertDialogDayOff.dismiss();

                        alertDialogDayOff = new Dialog(getContext());

                        View viewInflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_validate_dialog, null);

                        Button pass = viewInflate.findViewById(R.id.btnOK);

                        TextView txtMessage = viewInflate.findViewById(R.id.txtMessage);

                        String pinMsg = "Salon is OFF this day\nPlease select a different day!";

                        // The message names the tech when a nickname exists; otherwise the
                        // salon-off text stays.
                        if (selectedTech.getNickName() != null) {
                            pinMsg = selectedTech.getNickName() + " is NOT Available on this day.\nPlease select another Tech or a different day!";
                        }

                        txtMessage.setText(pinMsg);

                        alertDialogDayOff.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        alertDialogDayOff.setContentView(viewInflate);

                        alertDialogDayOff.setCanceledOnTouchOutside(false);

                        pass.setOnClickListener(view -> {

                            alertDialogDayOff.dismiss();
                        });

                        alertDialogDayOff.show();

                        alertDialogDayOff.getWindow().setGravity(Gravity.CENTER);
                        alertDialogDayOff.getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                } else {
                    //Salon is closed this day
                    int stopCount = 56;

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(openTime);

                    while (stopCount > 0) {

                        lstExcludedTime2.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));

                        calendar.add(Calendar.MINUTE, 15);

                        stopCount--;
                    }

                    if (alertDialogDayOff != null && alertDialogDayOff.isShowing())
                        alertDialogDayOff.dismiss();

                    alertDialogDayOff = new Dialog(getContext());

                    View viewInflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_validate_dialog, null);

                    Button pass = viewInflate.findViewById(R.id.btnOK);

                    TextView txtMessage = viewInflate.findViewById(R.id.txtMessage);

                    String pinMsg = "Salon is OFF this day\nPlease select a different day!";

                    txtMessage.setText(pinMsg);

                    alertDialogDayOff.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    alertDialogDayOff.setContentView(viewInflate);

                    alertDialogDayOff.setCanceledOnTouchOutside(false);

                    pass.setOnClickListener(view -> {

                        alertDialogDayOff.dismiss();
                    });

                    alertDialogDayOff.show();

                    alertDialogDayOff.getWindow().setGravity(Gravity.CENTER);
                    alertDialogDayOff.getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }

        // Vacation adds no slot exclusions here; it replaces any day-off popup with its own and
        // reaches the grids through setOnVacation.
        if (onVacation) {

            if (alertDialogDayOff != null && alertDialogDayOff.isShowing())
                alertDialogDayOff.dismiss();

            alertDialogDayOff = new Dialog(getContext());

            View viewInflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_validate_dialog, null);

            Button pass = viewInflate.findViewById(R.id.btnOK);

            TextView txtMessage = viewInflate.findViewById(R.id.txtMessage);

            String pinMsg = "Please choose a different date or select another tech.";

            txtMessage.setText(pinMsg);

            alertDialogDayOff.requestWindowFeature(Window.FEATURE_NO_TITLE);

            alertDialogDayOff.setContentView(viewInflate);

            alertDialogDayOff.setCanceledOnTouchOutside(false);

            pass.setOnClickListener(view -> {

                alertDialogDayOff.dismiss();
            });

            alertDialogDayOff.show();

            alertDialogDayOff.getWindow().setGravity(Gravity.CENTER);
            alertDialogDayOff.getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int hourOne = 0;

        int minuteOne = 0;

        int hourTwo = 0;

        int minuteTwo = 0;

        // Every case does the same thing: it takes the open and close hour and minute from the
        // weekly entry matching the weekday, and the last match wins. With no match, or no date,
        // all four stay 0.
        switch (weekDate) {
            case "MON":

                for (int i = 0; i < lstOpenTime.size(); i++) {

                    if (lstOpenTime.get(i).getDayOfWeek().equalsIgnoreCase("MON")) {
                        hourOne = lstOpenTime.get(i).getFromHour();

                        minuteOne = lstOpenTime.get(i).getFromMinute();

                        hourTwo = lstOpenTime.get(i).getToHour();

                        minuteTwo = lstOpenTime.get(i).getToMinute();
                    }
                }

                break;
            case "TUE":

                for (int i = 0; i < lstOpenTime.size(); i++) {

                    if (lstOpenTime.get(i).getDayOfWeek().equalsIgnoreCase("TUE")) {
                        hourOne = lstOpenTime.get(i).getFromHour();

                        minuteOne = lstOpenTime.get(i).getFromMinute();

                        hourTwo = lstOpenTime.get(i).getToHour();

                        minuteTwo = lstOpenTime.get(i).getToMinute();
                    }
                }
                break;
            case "WED":

                for (int i = 0; i < lstOpenTime.size(); i++) {

                    if (lstOpenTime.get(i).getDayOfWeek().equalsIgnoreCase("WED")) {
                        hourOne = lstOpenTime.get(i).getFromHour();

                        minuteOne = lstOpenTime.get(i).getFromMinute();

                        hourTwo = lstOpenTime.get(i).getToHour();

                        minuteTwo = lstOpenTime.get(i).getToMinute();
                    }
                }

                break;
            case "THU":

                for (int i = 0; i < lstOpenTime.size(); i++) {

                    if (lstOpenTime.get(i).getDayOfWeek().equalsIgnoreCase("THU")) {
                        hourOne = lstOpenTime.get(i).getFromHour();

                        minuteOne = lstOpenTime.get(i).getFromMinute();

                        hourTwo = lstOpenTime.get(i).getToHour();

                        minuteTwo = lstOpenTime.get(i).getToMinute();
                    }
                }
                break;
            case "FRI":

                for (int i = 0; i < lstOpenTime.size(); i++) {

                    if (lstOpenTime.get(i).getDayOfWeek().equalsIgnoreCase("FRI")) {
                        hourOne = lstOpenTime.get(i).getFromHour();

                        minuteOne = lstOpenTime.get(i).getFromMinute();

                        hourTwo = lstOpenTime.get(i).getToHour();

                        minuteTwo = lstOpenTime.get(i).getToMinute();
                    }
                }
                break;
            case "SAT":

                for (int i = 0; i < lstOpenTime.size(); i++) {

                    if (lstOpenTime.get(i).getDayOfWeek().equalsIgnoreCase("SAT")) {
                        hourOne = lstOpenTime.get(i).getFromHour();

                        minuteOne = lstOpenTime.get(i).getFromMinute();

                        hourTwo = lstOpenTime.get(i).getToHour();

                        minuteTwo = lstOpenTime.get(i).getToMinute();
                    }
                }
                break;
            case "SUN":

                for (int i = 0; i < lstOpenTime.size(); i++) {

                    if (lstOpenTime.get(i).getDayOfWeek().equalsIgnoreCase("SUN")) {
                        hourOne = lstOpenTime.get(i).getFromHour();

                        minuteOne = lstOpenTime.get(i).getFromMinute();

                        hourTwo = lstOpenTime.get(i).getToHour();

                        minuteTwo = lstOpenTime.get(i).getToMinute();
                    }
                }
                break;
        }

        int stopCountBegin = 0;

        // Turns open hours into counts of slots to block from each edge. Opening at 09:30 gives
        // (1*60 + 30) / 15 = 6 slots, 08:00 to 09:15. Closing at 19:30 gives (3*60 - 30) / 15 = 10
        // slots, 21:45 back to 19:30.
        hourOne = hourOne - 8;

        int stopCountEnd = 0;

        hourTwo = 22 - hourTwo;

        // With all four at 0 the begin count is negative and blocks nothing, while the end count
        // is 1320 / 15 = 88. That walks from 21:45 back past 08:00 and blocks the whole grid.
        int totalMinuteBegin = hourOne * 60 + minuteOne;

        int totalMinuteEnd = hourTwo * 60 - minuteTwo;

        stopCountBegin = totalMinuteBegin / 15;

        stopCountEnd = totalMinuteEnd / 15;

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(openTime);

        while (stopCountBegin > 0) {

            lstExcludedTime2.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));

            calendar.add(Calendar.MINUTE, 15);

            stopCountBegin--;
        }

        // The end walk subtracts before adding, so 22:00 itself is never listed and the last open
        // slot is the closing time minus 15.
        calendar.setTime(closeTime);

        while (stopCountEnd > 0) {

            calendar.add(Calendar.MINUTE, -15);

            lstExcludedTime2.add(DateUtil.formatDate(calendar.getTime(), "HH:mm"));

            stopCountEnd--;
        }

        // Blocks the slots before each booked start that are too close for the new duration to
        // fit. For a 45-minute duration, (45/15) - 1 = 2, so a booking at 11:00 blocks 10:45 and
        // 10:30, while 10:15 still fits exactly. For 50 minutes, 3 slots are blocked, back to
        // 10:15.
        for (String x : lstExcludedTime) {

            int howmanyZoneCanSetCombo = 0;

            if (duration % 15 != 0) {
                howmanyZoneCanSetCombo = duration / 15;
            } else {
                howmanyZoneCanSetCombo = (duration / 15) - 1;
            }

            Date goToTime = DateUtil.formatStringToDate(x, "HH:mm");

            Calendar calendarBeforeApptTime = Calendar.getInstance();
            calendarBeforeApptTime.setTime(goToTime);

            while (howmanyZoneCanSetCombo > 0) {
                calendarBeforeApptTime.add(Calendar.MINUTE, -15);

                lstBeforeTimeAppointExcluded.add(DateUtil.formatDate(calendarBeforeApptTime.getTime(), "HH:mm"));

                howmanyZoneCanSetCombo--;
            }
        }

        // Pre-booking slots join the duration list, so they are handled like slots covered by a
        // booking.
        lstExcludedDuration.addAll(lstBeforeTimeAppointExcluded);

        // These times are added after the pre-booking pass, so they don't block the slots before
        // them.
        lstExcludedTime.addAll(new TimeUtil().
                getExcludeTimeIfDateIsToday(date));

        // Blocks each slot on or after an off period's start and before its end. clearLeft fails
        // only in the start hour below the start minute, and clearRight fails only in the end hour
        // at or after the end minute. With units 00, 15, 30, 45, an off period of 12:30 to 13:15
        // blocks 12:30, 12:45 and 13:00.
        for (OpenHours off : selectedTech.getOffTimes()) {

            if (off.getDayOfWeek().equalsIgnoreCase(weekDate)) {

                for (int i = off.getFromHour(); i <= off.getToHour(); i++) {

                    String hour = String.valueOf(i);

                    for (String y : TimeUtil.ARRAY_UNIT_MINUTES) {

                        boolean clearLeft = false;

                        boolean clearRight = false;

                        // Single-digit hours get a leading zero so the key matches the HH:mm
                        // strings in the other lists; each unit is parsed as an integer, so units
                        // must be numeric.
                        String time = ((hour.length() == 1) ? "0" + hour : hour) + ":" + y;

                        if (off.getFromHour() >= i && (off.getFromHour() != i || off.getFromMinute() != 0) && off.getFromMinute() > Integer.parseInt(y)) {
                            clearLeft = false;
                        } else {
                            clearLeft = true;
                        }

                        if (off.getToHour() <= i && (off.getToHour() != i || off.getToMinute() <= Integer.parseInt(y))) {
                            clearRight = false;
                        } else {
                            clearRight = true;
                        }

                        if (clearLeft && clearRight) {
                            lstExcludedTime.add(time);
                        }
                    }
                }
            }
        }

        // Both grids get the same lists and each picks out the times it shows; both fields must
        // already exist.
        timeApptAdapter.setLstExcludedTime2(lstExcludedTime2);
        timeApptAdapter.setLstExcludedTime(lstExcludedTime);
        timeApptAdapter.setLstDurationsTime(lstExcludedDuration);
        timeApptAdapter.setOnVacation(onVacation);
        timeApptAdapter.setSelectedTech(selectedTech);
        timeApptAdapter.notifyDataSetChanged();

        timeApptAdapterBelow.setLstExcludedTime2(lstExcludedTime2);
        timeApptAdapterBelow.setOnVacation(onVacation);
        timeApptAdapterBelow.setLstExcludedTime(lstExcludedTime);
        timeApptAdapterBelow.setLstDurationsTime(lstExcludedDuration);
        timeApptAdapterBelow.setSelectedTech(selectedTech);
        timeApptAdapterBelow.notifyDataSetChanged();
    }

    /**
     * Builds the slot dialog for one tech and date, with a morning grid over hours 8 to 14 and an
     * afternoon grid over hours 15 to 21. Each grid has a header with the same column count, and
     * both get this adapter and the dialog. Null results mean the adapter was released, so nothing
     * is shown.
     */
    private void renderDialogTime(String date, List<Order> orderResults, boolean onVacation, Tech selectedTech, int duration) {

        if (orderResults != null) {

            View viewInflate = LayoutInflater.from(getContext()).inflate(R.layout.appt_available_time_dialog, null);

            Dialog dialog = new Dialog(getContext());

            TimeUtil timeUtil = new TimeUtil();

            GridView headerTimeAbove = viewInflate.findViewById(R.id.headerAbove);

            HeaderTimeApptAdapter headerTimeApptAdapter = new HeaderTimeApptAdapter(getContext(), TimeUtil.HOURS_1);

            headerTimeAbove.setAdapter(headerTimeApptAdapter);

            GridView gridTimeAbove = viewInflate.findViewById(R.id.gridTimesAbove);
            // The grid adapters are stored in fields before renderAvailableTimeTableForAppt runs,
            // since it writes straight into both fields.
            timeApptAdapter = new TimeApptAdapter(getContext(), timeUtil.getListUnitTimeFromHourToHour(8, 14));
            timeApptAdapter.setApptMultiTechAdapter(ApptMultiTechAdapter.this);
            timeApptAdapter.setOnVacation(onVacation);
            timeApptAdapter.setSelectedTech(selectedTech);
            timeApptAdapter.setDialog(dialog);
            gridTimeAbove.setAdapter(timeApptAdapter);

            //Header and grid share the same number of columns
            headerTimeAbove.setNumColumns(TimeUtil.HOURS_1.length);
            gridTimeAbove.setNumColumns(TimeUtil.HOURS_1.length);

            GridView headerTimeBelow = viewInflate.findViewById(R.id.headerBelow);

            HeaderTimeApptAdapter headerTimeApptAdapter2 = new HeaderTimeApptAdapter(getContext(), TimeUtil.HOURS_2);

            headerTimeBelow.setAdapter(headerTimeApptAdapter2);

            GridView gridTimeBelow = viewInflate.findViewById(R.id.gridTimesBelow);
            timeApptAdapterBelow = new TimeApptAdapter(getContext(), timeUtil.getListUnitTimeFromHourToHour(15, 21));
            timeApptAdapterBelow.setApptMultiTechAdapter(ApptMultiTechAdapter.this);
            timeApptAdapterBelow.setOnVacation(onVacation);
            timeApptAdapterBelow.setSelectedTech(selectedTech);
            timeApptAdapterBelow.setDialog(dialog);
            gridTimeBelow.setAdapter(timeApptAdapterBelow);

            //Header and grid share the same number of columns
            headerTimeBelow.setNumColumns(TimeUtil.HOURS_2.length);
            gridTimeBelow.setNumColumns(TimeUtil.HOURS_2.length);


            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(viewInflate);
            dialog.show();

            // Fixed width of 1500 pixels so both grids fit side by side in columns.
            dialog.getWindow().setLayout(1500, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Exclusions are applied after the dialog is shown, with the same results, duration
            // and tech that opened it.
            renderAvailableTimeTableForAppt(orderResults, date, onVacation, selectedTech, duration);

            // The header below uses the fragment's date when one hosts the adapter.
            if (bookingMultiTech != null)
                choosingDate = FragmentBookingMultiTech.choosingDate;

            TextView displayTechDate = viewInflate.findViewById(R.id.displayTechDate);

            displayTechDate.setEnabled(false);

            // Header reads the tech's upper-case nickname, then the weekday and date of
            // choosingDate.
            renderTechAndDate(displayTechDate, selectedTech);

            Button preDay = viewInflate.findViewById(R.id.btnPreDay);

            Button nextDay = viewInflate.findViewById(R.id.btnNextDay);

            preDay.setVisibility(View.INVISIBLE);

            nextDay.setVisibility(View.INVISIBLE);

            // Picking a date stores it as choosingDate, raises isOnlyGetAppt and reloads the same
            // tech's bookings, so the open grids are refreshed instead of a second dialog opening.
            displayTechDate.setOnClickListener(view -> {

                View diaLayout = LayoutInflater.from(getContext()).inflate(R.layout.datepicker_dialog, null);

                DatePicker datePicker = diaLayout.findViewById(R.id.datePicker);

                datePicker.setCalendarViewShown(true);
                datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                // The minimum is one second before now, so earlier days can't be picked.
                datePicker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);

                CalendarView calendarView = datePicker.getCalendarView();
                calendarView.setDate(calendarView.getMaxDate(), false, true);

                calendarView.setDate(Calendar.getInstance().getTimeInMillis(), false, true);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Select Date");
                builder.setView(diaLayout);

                builder.setPositiveButton("OK", (dialog1, which) -> {

                    int day = datePicker.getDayOfMonth();

                    int month = datePicker.getMonth() + 1;

                    int year = datePicker.getYear();

                    // Single-digit month and day get a leading zero so the string parses with
                    // MM/dd/yyyy.
                    String date1 = ((month < 10) ? "0" : "") + month + "/" + ((day < 10) ? "0" : "") + day + "/" + year;

                    choosingDate = DateUtil.formatStringToDate(date1, "MM/dd/yyyy");
                    isOnlyGetAppt = true;
                    GetApptForTechByDate getAppt = new GetApptForTechByDate(ApptMultiTechAdapter.this);
                    getAppt.setDate(date1);
                    getAppt.setTechId(selectedTech.getId());
                    getAppt.setDuration(duration);
                    getAppt.execute();

                    renderTechAndDate(displayTechDate, selectedTech);
                });

                dialogPickerDate = builder.create();
                dialogPickerDate.show();

                // Resizes the picker's first two inner children; the second is fixed at 800 by 500
                // pixels.
                View slot0 = ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0);
                slot0.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

                View slot1 = ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1);
                slot1.setLayoutParams(new LinearLayout.LayoutParams(800,500));


                // The platform's year, month and day field ids are looked up by name; when found,
                // their text inputs no longer raise the soft keyboard on focus. A missing
                // container is skipped by the null checks.
                ViewGroup slot2Year =((ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android")));
                if (slot2Year != null) {
                    for (int i = 0; i < slot2Year.getChildCount(); i++) {
                        View v = slot2Year.getChildAt(i);
                        if (v instanceof EditText) {
                            ((EditText) v).setShowSoftInputOnFocus(false);
                        }
                    }
                }
                ViewGroup slot2Month =((ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android")));
                if (slot2Month != null) {

                    for (int i = 0; i < slot2Month.getChildCount(); i++) {
                        View v = slot2Month.getChildAt(i);
                        if (v instanceof EditText) {
                            ((EditText) v).setShowSoftInputOnFocus(false);
                        }
                    }
                }
                ViewGroup slot2Day =((ViewGroup) datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")));


                if (slot2Day != null) {

                    for (int i = 0; i < slot2Day.getChildCount(); i++) {
                        View v = slot2Day.getChildAt(i);
                        if (v instanceof EditText) {
                            ((EditText) v).setShowSoftInputOnFocus(false);
                        }
                    }
                }

            });

            // Local list built in the same order as in getView, random techs first; the tech's
            // position sets the spinner, and a missing name gives -1.
            List<String> lstTechNick = new ArrayList<>();

            lstTechNick.clear();

            for (Tech x : mDatabase.getTechModel().getRandomTechs())
                lstTechNick.add(x.getNickName());

            List<Tech> lstTechActivated = mDatabase.getTechModel().
                    getAvailableTechsAndStaffs();

            for (int i = 0; i < lstTechActivated.size(); i++) {
                Tech x = lstTechActivated.get(i);
                lstTechNick.add(x.getNickName());
            }

            int index = lstTechNick.indexOf(selectedTech.getNickName());

            Spinner spinnerTech = viewInflate.findViewById(R.id.spinnerTech);

            ((View) spinnerTech.getParent()).setVisibility(View.VISIBLE);

            CustomArrayAdapter customArrayAdapter = new CustomArrayAdapter(getContext(), lstTechNick.toArray(new String[0]));

            customArrayAdapter.setTextSize(20);

            spinnerTech.setAdapter(customArrayAdapter);

            spinnerTech.setSelection(index);

            spinnerTech.setEnabled(true);

            // The chosen name is matched, ignoring case, against the random techs and then the
            // available techs. Each match raises isOnlyGetAppt, reloads bookings for choosingDate
            // and updates the header, so a name found in both lists starts two loads.
            spinnerTech.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    for (Tech x : mDatabase.getTechModel().getRandomTechs()) {

                        if (x.getNickName().equalsIgnoreCase(spinnerTech.getSelectedItem().toString())) {

                            isOnlyGetAppt = true;

                            GetApptForTechByDate getAppt = new GetApptForTechByDate(ApptMultiTechAdapter.this);
                            getAppt.setDate(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                            getAppt.setTechId(x.getId());
                            getAppt.setDuration(duration);
                            getAppt.execute();

                            renderTechAndDate(displayTechDate, x);
                        }
                    }

                    for (Tech y : lstTechActivated) {

                        if (y.getNickName().equalsIgnoreCase(spinnerTech.getSelectedItem().toString())) {

                            isOnlyGetAppt = true;

                            GetApptForTechByDate getAppt = new GetApptForTechByDate(ApptMultiTechAdapter.this);
                            getAppt.setDate(DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
                            getAppt.setTechId(y.getId());
                            getAppt.setDuration(duration);
                            getAppt.execute();

                            renderTechAndDate(displayTechDate, y);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Header text is the nickname in upper case, the short weekday name of choosingDate, then the
     * date in MM/dd/yyyy.
     */
    private void renderTechAndDate(TextView view, Tech selectedTech) {

        String pinMsg = selectedTech.getNickName().toUpperCase() + " - ";

        pinMsg += DateUtil.formatDate(choosingDate, "E") + ", ";

        view.setText(pinMsg + DateUtil.formatDate(choosingDate, "MM/dd/yyyy"));
    }

    /**
     * Returns milliseconds since midnight for an HH:mm time by parsing it as a UTC time on the
     * epoch day; for example, "09:30" gives 34,200,000. A time that fails to parse gives 0.
     */
    private long getTimeOffset(String time) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = null;

        try {
            d = sdf.parse("1970-01-01 " + time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (d == null)
            return 0;
        System.out.println("in milliseconds: " + d.getTime());

        return d.getTime();
    }

    /**
     * Background check of one row's tech and time; the result is true when the booking is
     * rejected. The same named tech on another row, a start outside that weekday's hours, a
     * disabled weekday, a vacation or an overlap with an existing booking each reject it.
     * onPostExecute turns the verdict into changes to the list.
     */
    public static class CheckAppt extends AsyncTask<String, Void, Boolean> {

        private WeakReference<ApptMultiTechAdapter> mReference;
        Order orderChild;

        boolean isFailed = false;

        public CheckAppt(ApptMultiTechAdapter adapter) {
            mReference = new WeakReference<>(adapter);
        }

        public Order getOrderChild() {
            return orderChild;
        }

        public void setOrderChild(Order orderChild) {
            this.orderChild = orderChild;
        }

        @Override
        public void onPreExecute() {
            ApptMultiTechAdapter adapter = mReference.get();
            if (adapter == null) {
                return;
            }
            adapter.showProcessing();
        }

        @Override
        public Boolean doInBackground(String... strings) {

            ApptMultiTechAdapter adapter = mReference.get();
            if (adapter == null) {
                return null;
            }

            // A named tech can't appear twice in the chain: any other row with the same nickname,
            // ignoring case, rejects at once.
            for (Order x : adapter.orderList) {

                if (!orderChild.getTech().getNickName().equalsIgnoreCase("RANDOM") && orderChild.getTech().getTechType() != Tech.TechType.RANDOM) {
                    if (orderChild != x &&
                            x.getTech().getNickName().equalsIgnoreCase(orderChild.getTech().getNickName())) {

                        return true;
                    }
                }
            }

            // Collects the ids of techs whose vacation at this station covers choosingDate; each
            // id is listed once.
            List<VacationHistory> vacationHistorys = adapter.mDatabase.getTechModel().getVacationHistorysByPos(adapter.mDatabase.getStation().getPosId());

            List<Long> techHasVacation = new ArrayList<>();

            if (vacationHistorys != null) {

                for (VacationHistory p : vacationHistorys) {

                    if (p.getStartedDate().compareTo(adapter.choosingDate) <= 0
                            && (p.getEndedDate() == null || p.getEndedDate().compareTo(adapter.choosingDate) >= 0)
                            && (!techHasVacation.contains(p.getTechId()))) {
                        techHasVacation.add(p.getTechId());
                    }
                }
            }

            // Not upper-cased here; the hours loop compares ignoring case, but the day check below
            // upper-cases it, so weekly entries must use upper-case day names.
            String weekDate = new SimpleDateFormat("EEE", Locale.US).format(adapter.choosingDate);

            List<OpenHours> lstOpenTime;

            if (orderChild.getTech().getWorkingTimes() != null) {
                lstOpenTime = orderChild.getTech().getWorkingTimes();
            } else {
                lstOpenTime = adapter.mDatabase.getGeneralSettingModel().getAppointmentSetting().getOpenHoursList();
            }

            List<String> lstDayOfWeek = new ArrayList<>();

            // Weekdays with an enabled entry; only these can pass the check below.
            for (int i = 0; i < lstOpenTime.size(); i++) {
                if (lstOpenTime.get(i).isEnable()) {
                    lstDayOfWeek.add(lstOpenTime.get(i).getDayOfWeek());
                }
            }

            // Only the start time is checked against the weekday's hours. With hours 09:00 to
            // 19:00, 08:45 fails, 19:00 fails because minute 0 >= 0, and 18:45 passes.
            for (int i = 0; i < lstOpenTime.size(); i++) {

                if (weekDate.equalsIgnoreCase(lstOpenTime.get(i).getDayOfWeek())) {

                    OpenHours openHours = lstOpenTime.get(i);

                    int fromHour = openHours.getFromHour();
                    int fromMinute = openHours.getFromMinute();
                    int toHour = openHours.getToHour();
                    int toMinute = openHours.getToMinute();

                    String[] time = orderChild.getTime().split(":");
                    int hour = NumberUtil.parseInt(time[0]);
                    int minute = NumberUtil.parseInt(time[1]);

                    if (!(hour < fromHour || hour > toHour)) {
                        if (hour == fromHour && minute < fromMinute) {
                            return true;
                        }

                        if (hour == toHour && (minute >= toMinute)) {
                            return true;
                        }

                    } else {
                        return true;
                    }
                }
            }

            // The weekday must be enabled and the tech not on vacation; either failing rejects
            // without loading bookings.
            if (lstDayOfWeek.contains(weekDate.toUpperCase()) && !techHasVacation.contains(orderChild.getTech().getId())) {

                List<Order> orderList = adapter.mDatabase.getOrderModel().
                        getAppointmentForTechByDate(orderChild.getTech().getId(),
                                DateUtil.formatDate(adapter.choosingDate, "MM/dd/yyyy"));

                // The row's own saved booking is removed by id so it doesn't conflict with itself.
                if (orderChild.getId() != null && orderList != null && orderList.size() > 0) {

                    for (Order c : orderList) {

                        if (c.getId().longValue() == orderChild.getId().longValue()) {
                            orderList.remove(c);
                            break;
                        }
                    }
                }

                // The new booking spans choosingDate plus the start offset for duration minutes;
                // for example, 45 minutes adds 2,700,000 ms.
                long timeInMillisOrder = adapter.choosingDate.getTime() + adapter.getTimeOffset(orderChild.getTime());

                long timeInMillisOrderEnd = timeInMillisOrder + orderChild.getDuration() * 60 * 1000;

                for (Order x : orderList) {

                    long orderStartDate = x.getOrderDate().getTime();

                    // A booking with no duration counts as zero length.
                    long orderEndDate = orderStartDate + (x.getDuration() != null ? x.getDuration() : 0) * 60 * 1000;

                    // Rejects when an existing booking starts inside the new span, ends inside it,
                    // or covers it. For a new 10:00 to 10:45, an existing 10:30 to 11:00 clashes,
                    // while 09:30 to 10:00 only touches and is allowed.
                    if (((orderStartDate >= timeInMillisOrder) && (orderStartDate < timeInMillisOrderEnd)) ||
                            ((orderEndDate > timeInMillisOrder) && (orderEndDate <= timeInMillisOrderEnd)) ||
                            ((orderStartDate <= timeInMillisOrder) && (orderEndDate >= timeInMillisOrderEnd))) {
                        isFailed = true;
                        break;
                    }
                }
            } else {
                isFailed = true;
            }

            return isFailed;
        }

        /**
         * On rejection the first row just loses its time. A later row is reset and reported
         * through setTimeForNextAppts with failed = true. On success the following rows are
         * re-chained from this row.
         */
        @Override
        public void onPostExecute(Boolean failed) {
            ApptMultiTechAdapter adapter = mReference.get();
            if (adapter == null) {
                return;
            }
            adapter.hideProcessing();

            int index = adapter.orderList.indexOf(orderChild);

            if (failed) {

                if (index == 0) {
                    orderChild.setTime(null);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setTimeForNextAppts(index, failed);
                }
            } else {
                adapter.setTimeForNextAppts(index, failed);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns an HH:mm string into a 12-hour label: "13:05" becomes "1:05 PM", "12:00" becomes
     * "12:00 PM", and "09:30" keeps its leading zero as "09:30 AM". The input must have a colon
     * and a numeric hour or the split and parse throw.
     */
    public static String convertTo24Hour(String time) {
        String result = "";

        String[] parts = time.split(":");

        if (Integer.parseInt(parts[0]) < 12) {
            result = parts[0] + ":" + parts[1] + " AM";
        } else if (Integer.parseInt(parts[0]) > 12) {
            result = ((Integer.parseInt(parts[0]) - 12) + ":" + parts[1] + " PM");
        } else {
            result = (parts[0] + ":" + parts[1] + " PM");
        }
        return result;
    }

    /**
     * Re-chains the rows after index. When selected is true and the row isn't the first, the row's
     * tech becomes the random tech and the fragment shows a message with the old nickname, read
     * beforehand. Every later row shares that one random Tech instance.
     */
    private void setTimeForNextAppts(int index, boolean selected) {

        String name = orderList.get(index).getTech().getNickName();

        Order temp = orderList.get(index);

        Tech tech = mDatabase.getTechModel().getRandomTech();

        if (selected && index > 0) {
            temp.setTech(tech);
            bookingMultiTech.showMessage(name + " is not AVAILABLE, Please select another TECH!");
        }

        for (int i = index + 1; i < orderList.size(); i++) {

            orderList.get(i).setTech(tech);

            // Times follow only when the anchor has one: each row starts when the previous one
            // ends. For example, an anchor at 10:00 for 30 minutes and a next row of 45 minutes
            // give 10:30 and then 11:15. An empty anchor time changes techs only.
            if (temp.getTime() != null && !temp.getTime().isEmpty()) {
                Calendar c = Calendar.getInstance();


                c.setTime(DateUtil.formatStringToDate(temp.getTime(), "HH:mm"));
                c.add(Calendar.MINUTE, temp.getDuration());

                orderList.get(i).setTime(DateUtil.formatDate(c.getTime(), "HH:mm"));
                temp = orderList.get(i);
            }
        }

        notifyDataSetChanged();
    }
}
