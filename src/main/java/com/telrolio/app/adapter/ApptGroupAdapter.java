/*
 * Binds each Order in a group booking to an editable row (phone, first name, services, tech,
 * duration and start time) and writes edits straight back into that Order. The adapter serves
 * whichever of two host fragments was set, and takes its tech and duration lists, keyboard
 * registration, customer search, sync flag and chosen date from that host. Three pop-up flows hang
 * off a row. A service or category picker toggles entries on the order and recomputes duration on
 * dismiss. A time-slot table is fed by GetApptForTechByDate and rendered into two TimeApptAdapter
 * grids. CheckAppt tests the chosen tech's hours, vacations and existing appointments in the
 * background and clears the order's time on a conflict. These flows share the selectedOrder,
 * choosingDate, isOnlyGetAppt and isSpinnerTouched fields, so a picker acts on the row that last
 * opened one.
 */
package com.telrolio.app.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.appt.FragmentBookingByGroup;
import com.telrolio.app.fragment.appt.FragmentBookingGroup;
import com.telrolio.app.listener.RecyclerItemClickListener;
import com.telrolio.app.model.AppointmentSetting;
import com.telrolio.app.model.Customer;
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
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Rows are not recycled: getView inflates a new layout and attaches new listeners on each call.
 * Call setBookingByGroup or setBookingGroup before the list is first drawn, because the tech and
 * duration spinner adapters are built only from a host's arrays. When both hosts are set, the
 * FragmentBookingGroup branch runs second and its adapters replace the first ones.
 */
public class ApptGroupAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Held by reference, not copied, so rows write into the caller's Order objects, and a caller
     * that changes the list only needs notifyDataSetChanged to show it.
     */
    private List<Order> orderList;

    private LayoutInflater inflater;


    /**
     * Set just before a refetch started from inside the open time dialog. GetApptForTechByDate
     * reads and clears it, then refreshes the existing grids instead of opening a second dialog.
     */
    private boolean isOnlyGetAppt = false;

    /**
     * Rebuilt at the start of every getView: random techs first, then available techs and staff.
     * The row spinners themselves read the host fragment's list of the same name.
     */
    private List<String> lstTechNick = new ArrayList<>();


    /**
     * Only one host is expected. Every host-dependent step checks each reference for null and runs
     * for whichever one is set.
     */
    private FragmentBookingByGroup bookingByGroup;
    private FragmentBookingGroup bookingGroup;

    /**
     * Keeps the given list by reference and caches an inflater and the database singleton. Hosts
     * are attached afterwards through the setters.
     */
    public ApptGroupAdapter(Context context,List<Order> orderList) {
        this.mContext = context;
        this.orderList = orderList;
        this.inflater = LayoutInflater.from(context);
        mDatabase = LocalDatabase.getInstance();
    }

    /**
     * Holds the single day-off or vacation warning; a new warning dismisses this one first if it
     * is still showing.
     */
    private Dialog alertDialogDayOff;
    private AlertDialog dialogPickerDate;
    /**
     * Raised by a touch on either row spinner and cleared after the next selection event. Only
     * user picks therefore change the duration or start an availability check; selection events
     * caused by setSelection during binding find it false. One flag serves every row and both
     * spinners.
     */
    boolean isSpinnerTouched = false;
    /**
     * Upper and lower slot grids of the open time dialog. They are created in renderDialogTime and
     * refilled by renderAvailableTimeTableForAppt, which dereferences both.
     */
    private TimeApptAdapter timeApptAdapter;
    private TimeApptAdapter timeApptAdapterBelow;


    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Order getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can be told apart only by position.
        return 0;
    }

    // Get context of parent
    private Context getContext() {
        return mContext;
    }


    /**
     * Attaches a FragmentBookingByGroup host; with it set, the service dialog opens at x offset
     * 200 instead of 145.
     */
    public void setBookingByGroup(FragmentBookingByGroup bookingByGroup) {
        this.bookingByGroup = bookingByGroup;
    }

    /**
     * Attaches a FragmentBookingGroup host, whose keyboard registration for the first-name field
     * takes four arguments instead of six.
     */
    public void setBookingGroup(FragmentBookingGroup bookingGroup) {
        this.bookingGroup = bookingGroup;
    }


    /**
     * Order that the open service or time picker edits. It is set when a row opens the service
     * dialog or taps its time field, and is written by setIndiTime and the service toggles.
     */
    private Order selectedOrder;
    /**
     * Working lists for the service dialog. displayDialog points them at the selected order's own
     * lists, so each toggle edits the order's list in place.
     */
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
    private List<Service> selectedServices = new ArrayList<>();
    /**
     * Category strip adapter of the open service dialog; renderServices also clears its highlight
     * in category mode.
     */
    private ServiceCategoryAdapter serviceCatAdapter;
    /**
     * Categories and services shown in the open dialog. Click handlers index into them by
     * position, so they must match what the adapters display.
     */
    private List<ServiceCategory> currentCategoryServices = new ArrayList<>();
    private List<Service> currentServices = new ArrayList<>();
    /**
     * Refilled from the tech model on every getView; the time dialog builds its own local list
     * instead.
     */
    private List<Tech> lstTechActivated;
    private EditText edtIndiTime;
    /**
     * Shared LocalDatabase singleton, also read by the nested tasks through their weak reference
     * to the adapter.
     */
    public LocalDatabase mDatabase;


    /**
     * Builds the row for the order at position and wires each field to write back into that order.
     * Text watchers and spinner listeners are attached before the stored values are put back into
     * the fields, so restoring the phone and the name passes through the watchers too.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Nicknames are ordered random entries first, then real techs and staff. The spinner
        // listener below depends on that same order in the host's list.
        lstTechNick.clear();
        for (Tech tech : mDatabase.getTechModel().getRandomTechs()) {
            lstTechNick.add(tech.getNickName());
        }

        this.lstTechActivated = mDatabase.getTechModel().getAvailableTechsAndStaffs();
        for (int i = 0; i < lstTechActivated.size(); i++){
            Tech tech = lstTechActivated.get(i);
            lstTechNick.add(tech.getNickName());
        }

        // A new row is inflated every time and the passed-in view is ignored, so listeners from an
        // earlier bind never linger on a reused view.
        view = inflater.inflate(R.layout.adapter_appt_group, null);
        final Order order = getItem(position);
        // An empty customer is attached up front so the phone and name watchers always have an
        // object to write into.
        if (order.getCustomer() == null){
            order.setCustomer(new Customer());
        }
        final TextView txtRowIndex = (TextView) view.findViewById(R.id.rowIndex);
        // Row labels are one-based: position 0 shows 1.
        txtRowIndex.setText(String.valueOf(position+1));

        final EditText edtMobile = (EditText) view.findViewById(R.id.edtMobile);

        // Only the first row marks the phone as required, with a red hint.
        if(position == 0){
            edtMobile.setHint(mContext.getString(R.string.required));
            edtMobile.setHintTextColor(ContextCompat.getColor(mContext, R.color.color_red_2));
        }
        if(bookingByGroup != null){
            // Rows from index 7 on pass 150 instead of 800 as the fourth argument; the first-name
            // field below uses the same split.
            bookingByGroup.registerShowNumberSymbolKeyBoard(edtMobile, true, 500, position > 6 ? 150 : 800, 1130, 400);
            edtMobile.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The watcher detaches itself while it works, so any change the reformatting
                    // makes to the field does not call back into it.
                    edtMobile.removeTextChangedListener(this);
                    if(s.length() > 0) {
                        AbstractFragment.reformatPhone(edtMobile, s);
                    }
                    // Ten digits with two dashes make 12 characters, so a complete formatted
                    // number starts the host's customer search with the dashes stripped; a literal
                    // run of ten X characters does too. In that case the phone is not stored here.
                    // Shorter input is stored on the customer as digits only.
                    if(s.length() == 12 || (s.toString().equalsIgnoreCase("XXXXXXXXXX"))) {
                        bookingByGroup.searchCustInfo(s.toString().replaceAll("-", ""), position);
                    } else{
                        order.getCustomer().setPhone(s.toString().replaceAll("-", ""));
                    }
                    edtMobile.addTextChangedListener(this);
                }
            });
        }
        // Same phone wiring for a FragmentBookingGroup host. If both hosts were set, the field
        // would carry two watchers.
        if(bookingGroup != null){
            bookingGroup.registerShowNumberSymbolKeyBoard(edtMobile, true, 500, position > 6 ? 150 : 800, 1130, 400);

            edtMobile.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    edtMobile.removeTextChangedListener(this);
                    if(s.length() > 0) {
                        AbstractFragment.reformatPhone(edtMobile, s);
                    }
                    if(s.length() == 12 || (s.toString().equalsIgnoreCase("XXXXXXXXXX"))) {
                        bookingGroup.searchCustInfo(s.toString().replaceAll("-", ""), position);
                    } else{
                        order.getCustomer().setPhone(s.toString().replaceAll("-", ""));
                    }
                    edtMobile.addTextChangedListener(this);
                }
            });
        }

        final EditText edtFirstName = (EditText) view.findViewById(R.id.edtFirstName);
        // Stops the system soft keyboard from opening when the field gains focus.
        edtFirstName.setShowSoftInputOnFocus(false);
        if(bookingByGroup != null) {
            // The third argument changes from 750 to 50 for rows past index 6; the other values
            // stay fixed.
            if (position < 7) {
                bookingByGroup.registerShowKeyBoard(edtFirstName, 380, 750, 1420, 450, 50, 50);
            } else {
                bookingByGroup.registerShowKeyBoard(edtFirstName, 380, 50, 1420, 450, 50, 50);
            }
            edtFirstName.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Detaching and reattaching mirrors the phone watcher. The name is stored
                    // exactly as typed, without trimming.
                    edtFirstName.removeTextChangedListener(this);
                    if (order.getCustomer() != null) {
                        order.getCustomer().setFirstName(s.toString());
                    }
                    edtFirstName.addTextChangedListener(this);
                }
            });
            AbstractFragment.setCapitalizeFirst(edtFirstName);
        }
        if(bookingGroup != null) {
            // Four-argument registration for this host; rows past index 6 again get 50 in place of
            // 750.
            if (position < 7) {
                bookingGroup.registerShowKeyBoard(edtFirstName, 145, 750, 1630, 450);
            } else {
                bookingGroup.registerShowKeyBoard(edtFirstName, 145, 50, 1630, 450);
            }
            edtFirstName.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    edtFirstName.removeTextChangedListener(this);
                    if (order.getCustomer() != null) {
                        order.getCustomer().setFirstName(s.toString());
                    }
                    edtFirstName.addTextChangedListener(this);
                }
            });
            AbstractFragment.setCapitalizeFirst(edtFirstName);

        }


        // The setText calls below pass through the watchers just attached, so restored text is
        // handled like typed input and written back into the same customer.
        if(order.getCustomer() != null){
            Customer currentCustomer = order.getCustomer();

            edtMobile.setText(TextUtils.isEmpty(currentCustomer.getPhone()) ? "" : currentCustomer.getPhone() );

            edtFirstName.setText(TextUtils.isEmpty(currentCustomer.getFirstName()) ? "" : currentCustomer.getFirstName());

        }else {
            edtMobile.getText().clear();

            edtFirstName.getText().clear();
        }

        TextView txtServices = (TextView) view.findViewById(R.id.txtServices);
        List<String> lstService = new ArrayList<>();
        for (Service s : order.getSelectedServices()) {
            if (!lstService.contains(s.getName()))
                lstService.add(s.getName());
        }

        // Collects distinct service names in selection order: services Manicure, Manicure,
        // Pedicure show as "Manicure, Pedicure". Category names are used only when no service is
        // selected.
        List<String> lstServiceCat = new ArrayList<>();
        for (Service s : order.getSelectedServices()) {
            if (!lstServiceCat.contains(s.getName()))
                lstServiceCat.add(s.getName());
        }

        if(lstServiceCat.isEmpty()){
            for (ServiceCategory sC : order.getSelectedServicesCat()) {
                if (!lstServiceCat.contains(sC.getName()))
                    lstServiceCat.add(sC.getName());
            }
        }



        txtServices.setText(TextUtils.join(", ", lstServiceCat));

        final Button button = (Button) view.findViewById(R.id.btnSelect);
        // The dialog title follows the service-category setting seen through whichever host is
        // set; the dialog itself reads the same setting from the database singleton.
        button.setOnClickListener(v -> {
            String title = "Select Services";
            if(bookingByGroup != null && bookingByGroup.mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory())
                title ="Select Service Categories";
            if(bookingGroup != null && bookingGroup.mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory())
                title ="Select Service Categories";
            displayDialog(order,title);
        });

         EditText edtDate = (EditText) view.findViewById(R.id.edtDate);
        // Blank when the order has no date; otherwise MM/dd/yyyy.
        edtDate.setText(order.getDate() != null ? DateUtil.formatDate(order.getDate(),"MM/dd/yyyy") : "");

        final EditText edtTime = (EditText) view.findViewById(R.id.edtTime);
        // Stored times are 24-hour HH:mm and are shown in 12-hour form, for example 14:30 as 2:30
        // PM.
        edtTime.setText(TextUtils.isEmpty(order.getTime()) ? "" : convertTo12Hour(order.getTime()));


        final Spinner spinnerTech = (Spinner) view.findViewById(R.id.spinnerTech);
        CustomArrayAdapter adapterTech = null;
        // The spinner lists the host's nicknames, not this adapter's lstTechNick. If no host is
        // set, adapterTech stays null and the setTextSize call below fails.
        if(bookingByGroup != null) {
            adapterTech = new CustomArrayAdapter(getContext(),
                    bookingByGroup.lstTechNick.toArray(new String[0]));
        }
        if(bookingGroup != null) {
            adapterTech = new CustomArrayAdapter(getContext(),
                    bookingGroup.lstTechNick.toArray(new String[0]));
        }
        adapterTech.setTextSize(22);
        spinnerTech.setAdapter(adapterTech);

        // Returning false leaves the touch to the spinner. The listener only records that the
        // user, not binding code, is about to change the selection.
        spinnerTech.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isSpinnerTouched = true;
                return false;
            }
        });

        spinnerTech.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Positions below the number of random techs map to a random entry by nickname.
                // Later positions are matched by nickname against available techs and staff, and
                // the first match wins. With two random entries, position 1 is random and position
                // 2 is the first real tech.
                if(bookingByGroup != null) {
                    String str = spinnerTech.getSelectedItem().toString();
                    if(arg2 >= bookingByGroup.mDatabase.getTechModel().getRandomTechs().size()){
                        for (Tech tech : bookingByGroup.mDatabase.getTechModel().getAvailableTechsAndStaffs()) {
                            if (tech!= null && tech.getNickName()!= null && tech.getNickName().equals(str)){
                                order.setTech(tech);
                                break;
                            }
                        }
                    }else{
                        Tech randomTech = bookingByGroup.mDatabase.getTechModel().getRandomTech(str);
                        order.setTech(randomTech);
                    }
                }
                if(bookingGroup != null) {
                    String str = spinnerTech.getSelectedItem().toString();
                    if(arg2 >= bookingGroup.mDatabase.getTechModel().getRandomTechs().size()){
                        for (Tech tech : bookingGroup.mDatabase.getTechModel().getAvailableTechsAndStaffs()) {
                            if (tech!= null && tech.getNickName()!= null && tech.getNickName().equals(str)){
                                order.setTech(tech);
                                break;
                            }
                        }
                    }else{
                        Tech randomTech = bookingGroup.mDatabase.getTechModel().getRandomTech(str);
                        order.setTech(randomTech);
                    }
                }

              // Only a user pick runs the check, with the date copied from the host at that
              // moment. The check needs a non-RANDOM tech, a chosen date and a stored time, since
              // without a time there is nothing to test.
              if(isSpinnerTouched) {
                  if(bookingByGroup != null) {
                      choosingDate = bookingByGroup.choosingDate;
                  }
                  if(bookingGroup != null) {
                      choosingDate = bookingGroup.choosingDate;
                  }
                  if(!order.getTech().getNickName().equals("RANDOM") && choosingDate != null && order.getTime() != null && order.getTime().length() > 0) {

                      System.out.println(" CheckAppt for lvtech " + order.getTech().getNickName());
                      // The task holds the adapter weakly and clears the order's time if the tech
                      // cannot take it.
                      CheckAppt checkAppt = new CheckAppt(ApptGroupAdapter.this);
                      checkAppt.setOrderChild(order);
                      checkAppt.execute();
                  }
              }
                // Cleared on every selection, so the next programmatic selection is ignored.
                isSpinnerTouched = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Restores the order's tech by walking the host's nicknames to the first equal entry: for
        // the list RANDOM, T1, T2 and tech T2, the index reaches 2. With no match, the spinner
        // keeps its default position.
        if (order.getTech() != null) {
            int idx = -1;
            if(bookingByGroup != null) {
                for (String techNick : bookingByGroup.lstTechNick) {
                    idx++;
                        if (techNick.equals(order.getTech().getNickName())) {
                            spinnerTech.setSelection(idx);
                            break;
                        }
                }
            }
            if(bookingGroup != null){
                for (String techNick : bookingGroup.lstTechNick) {
                    idx++;
                    if (techNick.equals(order.getTech().getNickName())) {
                        spinnerTech.setSelection(idx);
                        break;
                    }
                }
            }

        }

        EditText txtDuration = (EditText) view.findViewById(R.id.txtDuration);
        final Spinner spinnerIndiDuration = (Spinner) view.findViewById(R.id.spinnerIndiDuration);

        // A fixed duration locks the spinner but still shows its value.
        if(mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration()){
            spinnerIndiDuration.setEnabled(false);
        }
        // Duration becomes read-only text when it is derived from services, which needs three
        // things: apply-service-duration is on, at least one service is picked, and duration is
        // not fixed. Otherwise the spinner is shown.
        if(mDatabase.getGeneralSettingModel().getAppointmentSetting().getApplyServiceDuration()
                && order.getSelectedServices() != null && order.getSelectedServices().size() > 0 && !mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration()){
            txtDuration.setText(""+order.getDuration());
            txtDuration.setVisibility(View.VISIBLE);
            spinnerIndiDuration.setVisibility(View.GONE);
        }else {
            txtDuration.setVisibility(View.GONE);
            spinnerIndiDuration.setVisibility(View.VISIBLE);
        }
        // Choices come from the host's ARRAY_DURATION_TIME, and the order's current duration is
        // looked up there to preselect an entry.
        CustomArrayAdapter adapterTime = null;
        if(bookingByGroup != null) {
            adapterTime = new CustomArrayAdapter(getContext(), bookingByGroup.ARRAY_DURATION_TIME);
        }
        if(bookingGroup != null) {
            adapterTime = new CustomArrayAdapter(getContext(), bookingGroup.ARRAY_DURATION_TIME);
        }
        adapterTime.setTextSize(24);
        spinnerIndiDuration.setAdapter(adapterTime);
        int spinnerPosition = adapterTime.getPosition(order.getDuration());
        spinnerIndiDuration.setSelection(spinnerPosition);
        spinnerIndiDuration.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isSpinnerTouched = true;
                return false;
            }
        });
        spinnerIndiDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Only touch-started selections write back, parsing the chosen entry as whole
                // minutes. An entry that is not a plain integer would throw NumberFormatException.
                if(isSpinnerTouched) {
                    order.setDuration(Integer.parseInt(spinnerIndiDuration.getSelectedItem().toString()));
                }
                isSpinnerTouched = false;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // edtIndiTime holds the time field of the row bound most recently.
        edtIndiTime = (EditText) view.findViewById(R.id.edtIndiTime);
        // Shows the same 12-hour time as the time field; a null time leaves whatever text the
        // layout supplies.
        if(order.getTime() != null)
            edtIndiTime.setText(TextUtils.isEmpty(order.getTime()) ? "" : convertTo12Hour(order.getTime()));

        // Tapping the time field makes this row the selected order and loads its tech's
        // appointments for the text in the row's date field; the result opens the time dialog. The
        // order must already have a tech, since its id is read here, and a duration to unbox.
        edtIndiTime.setOnClickListener(v -> {
                selectedOrder = order;
                GetApptForTechByDate apptForTechByDate = new GetApptForTechByDate(this);
                apptForTechByDate.setDate(edtDate.getText().toString());
                apptForTechByDate.setTechId(order.getTech().getId());
                apptForTechByDate.setDuration(order.getDuration());
                apptForTechByDate.execute();
        });

        // Any status other than APPT freezes the row by disabling and greying every input; a null
        // status leaves the row editable.
        if(order.getStatus() != null && order.getStatus() != OrderStatus.APPT){
            txtRowIndex.setEnabled(false);
            txtRowIndex.setBackgroundResource(R.drawable.rounded_disable_10);

            edtMobile.setEnabled(false);
            edtMobile.setBackgroundResource(R.drawable.rounded_disable_10);

            edtFirstName.setEnabled(false);
            edtFirstName.setBackgroundResource(R.drawable.rounded_disable_10);

            edtIndiTime.setEnabled(false);
            edtIndiTime.setBackgroundResource(R.drawable.rounded_disable_10);

            spinnerTech.setEnabled(false);
            spinnerTech.setBackgroundResource(R.drawable.rounded_disable_10);

            spinnerIndiDuration.setEnabled(false);
            spinnerIndiDuration.setBackgroundResource(R.drawable.rounded_disable_10);

            txtDuration.setEnabled(false);
            txtDuration.setBackgroundResource(R.drawable.rounded_disable_10);

            txtServices.setEnabled(false);
            txtServices.setBackgroundResource(R.drawable.rounded_disable_10);

            // WI, TURN and COMPLETED read CHECKED IN; any other non-APPT status shows its enum
            // name.
            button.setText(order.getStatus() == OrderStatus.WI || order.getStatus() == OrderStatus.TURN || order.getStatus() == OrderStatus.COMPLETED ? "CHECKED IN" : order.getStatus().name() );
            button.setBackgroundResource(R.drawable.rounded_disable_10);
            button.setTextColor(Color.BLACK);
            button.setTextSize(20);
        }

        return view;
    }

    /**
     * Replaces the spinner's listener with one that assigns the picked tech to the order by the
     * same random-then-real position rule, without the touch flag or the availability check.
     */
    private void onChangeTech(Order order, Spinner spinnerTech) {
        {
            spinnerTech.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    if (bookingByGroup != null) {
                        String str = spinnerTech.getSelectedItem().toString();
                        if (arg2 >= bookingByGroup.mDatabase.getTechModel().getRandomTechs().size()) {
                            for (Tech tech : bookingByGroup.mDatabase.getTechModel().getAvailableTechsAndStaffs()) {
                                if (tech != null && tech.getNickName() != null && tech.getNickName().equals(str)) {
                                    order.setTech(tech);
                                    break;
                                }
                            }
                        } else {
                            Tech randomTech = bookingByGroup.mDatabase.getTechModel().getRandomTech(str);
                            order.setTech(randomTech);
                        }
                    }
                    if (bookingGroup != null) {
                        String str = spinnerTech.getSelectedItem().toString();
                        if (arg2 >= bookingGroup.mDatabase.getTechModel().getRandomTechs().size()) {
                            for (Tech tech : bookingGroup.mDatabase.getTechModel().getAvailableTechsAndStaffs()) {
                                if (tech != null && tech.getNickName() != null && tech.getNickName().equals(str)) {
                                    order.setTech(tech);
                                    break;
                                }
                            }
                        } else {
                            Tech randomTech = bookingGroup.mDatabase.getTechModel().getRandomTech(str);
                            order.setTech(randomTech);
                        }
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }


    /**
     * Opens the service picker for order. The working lists point at the order's own lists, so
     * toggles change the order at once; closing the dialog only refreshes the rows and, when
     * services drive duration, recomputes it. An order whose lists are null gets fresh ones, and
     * these are attached to it on the first toggle.
     */
    private void displayDialog(Order order, String title) {
        this.selectedOrder = order;
        selectedServices = order.getSelectedServices();
        if (selectedServices == null) {
            selectedServices = new ArrayList<>();
        }
        selectedServicesCat = order.getSelectedServicesCat();
        if (selectedServicesCat == null) {
            selectedServicesCat = new ArrayList<>();
        }

        View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_service, null);


        RecyclerView rvCategory = dialogLayout.findViewById(R.id.serviceCategory);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        // With service categories enabled, the strip becomes a two-row horizontal grid, its
        // container height is set to 200, and the categories themselves become the selectable
        // items.
        AppointmentSetting appointmentSetting = LocalDatabase.getInstance().getGeneralSettingModel().getAppointmentSetting();
        if(appointmentSetting != null && appointmentSetting.getEnableServiceCategory()){
            layoutManager = new GridLayoutManager(getContext(),2,GridLayoutManager.HORIZONTAL,false);
            ViewGroup.LayoutParams params = ((LinearLayout) rvCategory.getParent()).getLayoutParams();
            params.height = 200;
        }

        // Views left from an earlier layout are dropped before the new layout manager is set.
        rvCategory.removeAllViewsInLayout();
        rvCategory.setLayoutManager(layoutManager );

        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.show();
        // Width 1030, aligned to the start edge and offset by 145, or by 200 when a
        // FragmentBookingByGroup host is set.
        dialog.getWindow().setLayout(1030, WindowManager.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.START;
        wmlp.x = 145;
        if(bookingByGroup != null)
            wmlp.x = 200;
        dialog.getWindow().setAttributes(wmlp);
        Button btnCancel = dialogLayout.findViewById(R.id.btnCancel);
        AbstractFragment.setButtonEffect(btnCancel, R.color.color_red);
        // Cancel does not undo toggles. It only rebinds the rows and closes the dialog, which also
        // runs the dismiss logic below.
        btnCancel.setOnClickListener(v ->{
            notifyDataSetChanged();
            dialog.dismiss();
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Duration is the sum of the picked services' times, raised to the minimum
                // duration: services of 20 and 25 give 45, and with a minimum of 60 the order gets
                // 60.
                if(mDatabase.getGeneralSettingModel().getAppointmentSetting().getApplyServiceDuration()
                        && selectedOrder.getSelectedServices() != null && selectedOrder.getSelectedServices().size() > 0 && !mDatabase.getGeneralSettingModel().getAppointmentSetting().getFixedDuration()) {
                    int duration = 0;
                    for (Service selectedService : selectedOrder.getSelectedServices()) {
                        duration += selectedService.getTime();
                    }
                    if (duration < mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration()) {
                        duration = mDatabase.getGeneralSettingModel().getAppointmentSetting().getMinimumDuration();
                    }

                    selectedOrder.setDuration(duration);

                    ApptGroupAdapter.this.notifyDataSetChanged();

                    // The new duration is then checked against the tech's schedule using
                    // choosingDate as this adapter last stored it. This needs a non-null,
                    // non-RANDOM tech, a date and a time.
                    if(!order.getTech().getNickName().equals("RANDOM") && choosingDate != null && order.getTime() != null && order.getTime().length() > 0) {
                        System.out.println(" CheckAppt for lvtech " + order.getTech().getNickName());
                        CheckAppt checkAppt = new CheckAppt(ApptGroupAdapter.this);
                        checkAppt.setOrderChild(order);
                        checkAppt.execute();
                    }
                }
            }
        });

        TextView textViewTitle = dialogLayout.findViewById(R.id.title);
        textViewTitle.setText(title);
        // An empty category list releases the host's sync flag and leaves the dialog empty, with
        // nothing selectable.
        currentCategoryServices = LocalDatabase.getInstance().getServiceCategoryModel().getServiceCategories();
        if (currentCategoryServices == null || currentCategoryServices.size() == 0) {
            if(bookingGroup != null)
                bookingGroup.sync.set(false);
            if(bookingByGroup != null)
                bookingByGroup.sync.set(false);
        } else {

            // In category mode, each category's selected mark is rebuilt from the order by id,
            // which clears marks left from an earlier dialog.
            if(mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory()) {
                for (ServiceCategory category : currentCategoryServices) {
                    category.setSelect(false);
                    for (ServiceCategory selectedServiceCategory : selectedServicesCat) {
                        if (selectedServiceCategory.getId().longValue() == category.getId().longValue()) {
                            category.setSelect(true);
                            break;
                        }
                    }

                }
            }
            serviceCatAdapter = new ServiceCategoryAdapter(getContext(),
                    currentCategoryServices);

            rvCategory.setAdapter(serviceCatAdapter);
            GridView gridService = dialogLayout.findViewById(R.id.gridService);
            // Each tap is guarded by the host's sync flag, and a tap that arrives while the flag
            // is set is dropped. The tapped category is highlighted, its services are shown, and
            // then it is toggled on the order.
            rvCategory.addOnItemTouchListener(
                    new RecyclerItemClickListener(getContext(), rvCategory ,new RecyclerItemClickListener.OnItemClickListener() {
                        @Override public void onItemClick(View view, int position) {
                                if(bookingGroup != null) {
                                    if(!bookingGroup.sync.get()){
                                        bookingGroup.sync.set(true);
                                        ServiceCategory selectedServiceCategory = currentCategoryServices.get(position);
                                        serviceCatAdapter.setSelectedPos(position);
                                        serviceCatAdapter.notifyDataSetChanged();
                                        renderServices(gridService,selectedServiceCategory.getId());
                                        bookingGroup.sync.set(false);
                                        processSelectedServiceCat(currentCategoryServices.get(position));
                                    }
                                }
                            if(bookingByGroup != null) {
                                if(!bookingByGroup.sync.get()){
                                    bookingByGroup.sync.set(true);
                                    ServiceCategory selectedServiceCategory = currentCategoryServices.get(position);
                                    serviceCatAdapter.setSelectedPos(position);
                                    serviceCatAdapter.notifyDataSetChanged();
                                    renderServices(gridService,selectedServiceCategory.getId());
                                    bookingByGroup.sync.set(false);
                                    processSelectedServiceCat(currentCategoryServices.get(position));
                                }
                            }
                        }

                        @Override public void onLongItemClick(View view, int position) {

                        }
                    })
            );

            // The first category's services are shown when the dialog opens; in category mode this
            // call hides the grid instead.
            renderServices(gridService,currentCategoryServices.get(0).getId());
        }


    }
    /**
     * Fills the service grid with the services of one category.
     */
    private void renderServices(GridView gridService,Long selectedServiceCategoryId) {
        gridService.removeAllViewsInLayout();

        AppointmentSetting appointmentSetting = LocalDatabase.getInstance().getGeneralSettingModel().getAppointmentSetting();
        // Category mode has no service grid: its container is hidden, the category highlight is
        // cleared so only the per-category marks show, and the method stops.
        if(appointmentSetting != null && appointmentSetting.getEnableServiceCategory()){
            ((View)gridService.getParent()).setVisibility(View.GONE);
            serviceCatAdapter.setSelectedPos(-1);
            serviceCatAdapter.notifyDataSetChanged();
            return;
        }
        // An empty category releases the host's sync flag and sets no new adapter on the grid.
        currentServices = LocalDatabase.getInstance().getServiceModel().getServicesByCategoryIdForMainScreen(selectedServiceCategoryId);
        if (currentServices == null || currentServices.size() == 0) {
            if(bookingGroup != null)
                bookingGroup.sync.set(false);
            if(bookingByGroup != null)
                bookingByGroup.sync.set(false);
        } else {
            // Selected marks are rebuilt by comparing ids with the working list, so marks left
            // from another order do not carry over.
            for (Service service : currentServices) {
                service.setSelect(false);
                for (Service selectedService : selectedServices) {
                    if (selectedService.getId() .longValue() == service.getId() .longValue()) {
                        service.setSelect(true);
                        break;
                    }
                }
            }

            ServiceAdapter serviceAdapte = new ServiceAdapter(getContext(),
                    currentServices);
            gridService.setAdapter(serviceAdapte);
            // Toggles run under the host's sync flag, and the grid is redrawn afterwards to show
            // the flipped mark.
            gridService.setOnItemClickListener((parent, view1, position, id) -> {
                if(bookingGroup != null) {
                    if(!bookingGroup.sync.get()){
                        bookingGroup.sync.set(true);
                        processSelectedService(currentServices.get(position));
                        bookingGroup.sync.set(false);
                        serviceAdapte.notifyDataSetChanged();
                    }
                }
                if(bookingByGroup != null) {
                    if(!bookingByGroup.sync.get()) {
                        bookingByGroup.sync.set(true);
                        processSelectedService(currentServices.get(position));
                        bookingByGroup.sync.set(false);
                        serviceAdapte.notifyDataSetChanged();
                    }
                }
            });
        }
    }
    /**
     * Toggles selectedService in the working list by id: a present service is removed, an absent
     * one is added. The scan keeps the last matching index, so with duplicate ids only the last
     * copy is removed. The shown item's mark is flipped and the rows are rebound.
     */
    private void processSelectedService(Service selectedService) {
        boolean isSelected = false;
        int selectedIndex = 0;
        for (int i = 0; i < selectedServices.size(); i++) {
            if (Objects.equals(selectedServices.get(i).getId(), selectedService.getId())) {
                selectedIndex = i;
                isSelected = true;
            }
        }
        if (isSelected) {
            selectedServices.remove(selectedIndex);
        } else {
            selectedServices.add(selectedService);
        }
        selectedService.setSelect(!isSelected);
        renderSelectedService();

    }
    /**
     * Stores the working list on the selected order, which matters when the order started with a
     * null list, and rebinds the rows so the services text updates.
     */
    private void renderSelectedService() {
        selectedOrder.setSelectedServices(selectedServices);
        this.notifyDataSetChanged();
    }
    /**
     * Same toggle for categories. The mark is flipped only in category mode, because outside it
     * the strip shows selection through the highlight position.
     */
    private void processSelectedServiceCat(ServiceCategory selectedService) {
        boolean isSelected = false;
        int selectedIndex = 0;
        for (int i = 0; i < selectedServicesCat.size(); i++) {
            if (Objects.equals(selectedServicesCat.get(i).getId(), selectedService.getId())) {
                selectedIndex = i;
                isSelected = true;
            }
        }
        if (isSelected) {
            selectedServicesCat.remove(selectedIndex);
        } else {
            selectedServicesCat.add(selectedService);
        }
        if(mDatabase.getGeneralSettingModel().getAppointmentSetting().getEnableServiceCategory())
            selectedService.setSelect(!isSelected);
        renderSelectedServiceCat();

    }
    private void renderSelectedServiceCat() {
        selectedOrder.setSelectedServicesCat(selectedServicesCat);
        this.notifyDataSetChanged();
    }

    /**
     * Applies a picked time and tech to the selected order and rebinds the rows. selectedOrder is
     * set only after a row opens a picker, so calling this earlier dereferences null.
     */
    public void setIndiTime(String orderTime, Tech selectingTech) {
        selectedOrder.setTime(orderTime);
        selectedOrder.setTech(selectingTech);
        this.notifyDataSetChanged();
    }

    //Check tech available or not
    public static class CheckAppt extends AsyncTask<String, Void, Boolean> {
        /**
         * CheckAppt decides in the background whether orderChild's tech can take the order at its
         * time on the adapter's choosingDate; a true result means it cannot. The adapter is held
         * through a weak reference so a pending task does not keep it alive, and each step returns
         * quietly once it is gone. Call setOrderChild before execute.
         */
        boolean isFailed = false;
        private WeakReference<ApptGroupAdapter> mReference;

        public CheckAppt(ApptGroupAdapter task) {
            mReference = new WeakReference<>(task);
        }

        public Order getOrderChild() {
            return orderChild;
        }

        public void setOrderChild(Order orderChild) {
            this.orderChild = orderChild;
        }

        Order orderChild;

        @Override
        public void onPreExecute() {
            ApptGroupAdapter bookingByGroup = mReference.get();
            if (bookingByGroup == null) return;
            bookingByGroup.showProcessing();
        }

        @Override
        public Boolean doInBackground(String... strings) {
            ApptGroupAdapter bookingByGroup = mReference.get();
            if (bookingByGroup == null) return null;
            // Collects each tech at this station's POS whose vacation covers choosingDate, meaning
            // it started on or before that date and is open-ended or ends on or after it. Each id
            // is kept once.
            List<VacationHistory> vacationHistorys = bookingByGroup.mDatabase.getTechModel().getVacationHistorysByPos(
                    bookingByGroup.mDatabase.getStation().getPosId());

            List<Long> techIds = new ArrayList<Long>();

            if(vacationHistorys != null && vacationHistorys.size() > 0){
                for (VacationHistory vacationHistory : vacationHistorys) {
                    if ((vacationHistory.getStartedDate().compareTo(bookingByGroup.choosingDate) <= 0
                            && (vacationHistory.getEndedDate() == null || vacationHistory.getEndedDate().compareTo(bookingByGroup.choosingDate) >= 0))) {
                        if (!techIds.contains(vacationHistory.getTechId())) {
                            techIds.add(vacationHistory.getTechId());
                        }
                    }

                }
            }
            // Weekday of choosingDate as a US short name such as Mon; the hours match below
            // ignores case.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", Locale.US);
            String dayOfTheWeek = dateFormat.format(bookingByGroup.choosingDate);

            // The tech's own working times override the salon's open hours.
            List<OpenHours> openHours = orderChild.getTech().getWorkingTimes() != null ?
                    orderChild.getTech().getWorkingTimes() :
                    bookingByGroup.mDatabase.getGeneralSettingModel().getAppointmentSetting().getOpenHoursList();
            // Only enabled days are collected, each kept as stored. The later contains check uses
            // the upper-cased weekday, so stored day names must be upper case to match.
            List<String> dayOfWeeks = new ArrayList<>();
            for (int idx = 0; idx < openHours.size(); idx++) {
                if(openHours.get(idx).isEnable()) {
                    dayOfWeeks.add(openHours.get(idx).getDayOfWeek());
                }
            }
            // The start time must lie inside that day's hours. It fails when it is before the
            // opening hour, after the closing hour, earlier than the opening minute in the opening
            // hour, or at or past the closing minute in the closing hour. With hours 09:30 to
            // 19:00, both 09:15 and 19:00 fail and 18:45 passes; only the start is tested, not the
            // end.
            for (int idx = 0; idx < openHours.size(); idx++) {
                if (dayOfTheWeek.equalsIgnoreCase(openHours.get(idx).getDayOfWeek())) {
                    OpenHours openHour = openHours.get(idx);
                    int fromHour = openHour.getFromHour();
                    int fromMinute = openHour.getFromMinute();
                    int toHour = openHour.getToHour();
                    int toMinute = openHour.getToMinute();
                    // orderChild's time must be HH:mm; a value without a colon throws
                    // ArrayIndexOutOfBoundsException.
                    String[] timeSplit = orderChild.getTime().split(":");
                    int currentHour = NumberUtil.parseInt(timeSplit[0]);
                    int currentMinute = NumberUtil.parseInt(timeSplit[1]);
                    if(currentHour < fromHour || currentHour > toHour){
                        return true;
                    } else {
                        if ((currentHour == fromHour && currentMinute < fromMinute) || (currentHour == toHour && currentMinute >= toMinute)) {
                            return true;
                        }
                    }
                }
            }

            // Fails when the weekday is not enabled or the tech is on vacation that day.
            isFailed = !(dayOfWeeks.contains(dayOfTheWeek.toUpperCase()) && !techIds.contains(orderChild.getTech().getId()));
            if(isFailed) return true;

            // The order's own saved appointment is removed by id, so editing an existing booking
            // does not clash with itself. The loop stops right after the removal, before the list
            // would be iterated again.
            List<Order> appointments = bookingByGroup.mDatabase.getOrderModel().getAppointmentForTechByDate(orderChild.getTech().getId(), DateUtil.formatDate(bookingByGroup.choosingDate,"MM/dd/yyyy"));
            if(orderChild.getId() != null && appointments != null && appointments.size() > 0){
                for (Order o : appointments) {
                    if(o.getId().longValue() == orderChild.getId().longValue()){
                        appointments.remove(o);
                        break;
                    }
                }
            }
            // The start is choosingDate plus the time as milliseconds after midnight UTC, so 10:30
            // adds 37,800,000. The end adds the duration in minutes: 60 minutes adds 3,600,000.
            long orderMillis = bookingByGroup.choosingDate.getTime() + bookingByGroup.getTimeOffset(orderChild.getTime());
            long orderEndMillis = orderChild.getDuration()*60*1000+ orderMillis;
            for (Order ot : appointments) {
                long startedTime = ot.getOrderDate().getTime() ;
                // Existing appointments with no duration take zero minutes.
                long endedTime = startedTime + (ot.getDuration() != null ? ot.getDuration() : 0)*60*1000 ;
                // It is an overlap if the existing appointment starts inside the new interval,
                // ends inside it, or covers it fully. A new 10:00 to 11:00 booking fails against
                // an existing 10:45 to 11:15, but not against 11:00 to 11:30, because touching
                // ends are allowed.
                if ((startedTime >= orderMillis && startedTime < orderEndMillis) ||
                        (endedTime > orderMillis && endedTime <= orderEndMillis) ||
                        (startedTime <= orderMillis && endedTime >= orderEndMillis)) {
                    isFailed = true;
                    break;//check new appt over old appt
                }
            }


            return isFailed;
        }

        /**
         * A null result only comes back when the adapter is gone, and the early return then runs
         * before failed would be unboxed. A failed check clears the order's time, and the rows are
         * rebound to show it empty.
         */
        @Override
        public void onPostExecute(Boolean failed) {
            ApptGroupAdapter bookingByGroup = mReference.get();
            if (bookingByGroup == null) return;
            bookingByGroup.hideProcessing();
            if(failed)this.orderChild.setTime(null);
            bookingByGroup.notifyDataSetChanged();
        }
    }

    /**
     * Shared by both tasks. showProcessing creates a dialog only when none is showing, so
     * overlapping tasks reuse one, and the first hideProcessing closes it.
     */
    public ProgressDialog progressDialog;

    public void showProcessing() {
        if(getContext() != null) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = DialogFactory.createProgressDialog(getContext(), "Loading. Please wait...");
                progressDialog.show();
                // Resized to 700 by 200 after show.
                progressDialog.getWindow().setLayout(700, 200);
            }
        }
    }

    public void hideProcessing() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Loads one tech's appointments for a date string and whether that tech is on vacation that
     * day. It then opens the time dialog or, when isOnlyGetAppt is set, refreshes the grids of the
     * dialog already open. Set the date, tech id and duration before execute.
     */
    static class GetApptForTechByDate extends AsyncTask<Void, Void, List<Order>> {
        String date;
        Long techId;
        Tech tech;
        int duration;
                /**
                 * Set in doInBackground and read in onPostExecute.
                 */
                boolean onVacation = false;
        private WeakReference<ApptGroupAdapter> bookingByTechReference;

        public void setDate(String date) {
            this.date = date;
        }

        public void setTechId(Long techId) {
            this.techId = techId;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        GetApptForTechByDate(ApptGroupAdapter context) {
            bookingByTechReference = new WeakReference<ApptGroupAdapter>(context);
        }

        @Override
        protected void onPreExecute() {
            ApptGroupAdapter bookingByGroup = bookingByTechReference.get();
            if (bookingByGroup == null) return;
            bookingByGroup.showProcessing();
        }

        @Override
        protected List<Order> doInBackground(Void... s) {
            ApptGroupAdapter bookingByGroup = bookingByTechReference.get();
            if (bookingByGroup == null) return null;
            // The date text is MM/dd/yyyy; if it does not parse, the vacation test uses the
            // current moment instead.
            Date d = DateUtil.formatStringToDate(date, "MM/dd/yyyy");

            List<VacationHistory> vacationHistorys = bookingByGroup.mDatabase.getTechModel().getVacationHistorys(techId);

            // A vacation covers the date when it started on or before it and has no end or ends on
            // or after it; the first covering record is enough.
            for (VacationHistory vacationHistory : vacationHistorys) {
                if(d == null){
                    d = new Date();
                }
                if ((vacationHistory.getStartedDate().compareTo(d) <= 0
                        && (vacationHistory.getEndedDate() == null || vacationHistory.getEndedDate().compareTo(d) >= 0))) {
                    onVacation = true;
                    break;
                }
            }

            // The tech is reloaded by id, and this copy, not the row's, is what the dialog shows
            // and filters by.
            tech = bookingByGroup.mDatabase.getTechModel().findTechByIdInLocal(techId);
            return bookingByGroup.mDatabase.getOrderModel().getAppointmentForTechByDate(techId, date);
        }

        @Override
        protected void onPostExecute(final List<Order> appts) {
            ApptGroupAdapter bookingByGroup = bookingByTechReference.get();
            if (bookingByGroup == null) return;
            // The selected order's own saved appointment is dropped by id so it does not block its
            // own slot.
            if(bookingByGroup.selectedOrder.getId() != null){
                for (Order o : appts) {
                    if(bookingByGroup.selectedOrder.getId().longValue() == o.getId().longValue()){
                        appts.remove(o);
                        break;
                    }
                }
            }

            // isOnlyGetAppt marks a refresh from inside the open dialog. It is reset here, and the
            // grids are refilled only if both exist; otherwise a new time dialog opens.
            if(bookingByGroup.isOnlyGetAppt) {
                bookingByGroup.isOnlyGetAppt = false;
                if(bookingByGroup.timeApptAdapter != null &&  bookingByGroup.timeApptAdapterBelow != null)
                    bookingByGroup.renderAvailableTimeTableForAppt(appts,date,onVacation,tech,duration);
            }else
            bookingByGroup.renderDialogTime( date , appts,onVacation,tech,duration);
            bookingByGroup.hideProcessing();
        }


    }
    /**
     * Fills both slot grids for a grid running from 08:00 to 22:00 in 15-minute steps, and reads
     * choosingDate for the weekday. lstExcludedTime gets appointment starts, today's past times
     * and off times. lstDurationTime gets slots an appointment runs into, plus slots too close
     * before one to fit duration. lstExcludedTime2 gets closed slots. Both time adapters must
     * exist.
     */
    private void renderAvailableTimeTableForAppt(final List<Order> timesBlocked,String dateText,boolean onVacation,Tech selectingTech,int duration) {
        List<String> lstExcludedTime = new ArrayList<>();
        List<String> lstDurationTime = new ArrayList<>();

        List<String> lstExcludedTime2 = new ArrayList<>();
        // Existing appointments block slots only for a real tech; a RANDOM tech gets none from
        // them.
        if(!selectingTech.getNickName().equals("RANDOM")  && selectingTech.getTechType() != Tech.TechType.RANDOM){
            for (Order timesBlock : timesBlocked) {
                lstExcludedTime.add(timesBlock.getTime());

                // A blocked appointment covers its start plus duration/15 further slots, one fewer
                // when the duration is a multiple of 15. So 45 minutes at 10:00 adds 10:15 and
                // 10:30, while 50 minutes also adds 10:45 because that slot is partly used. A
                // missing duration adds nothing.
                int numberToLoop = 0;
                if (timesBlock.getDuration() != null) {
                    int remindDuration = timesBlock.getDuration() % 15;
                    numberToLoop = timesBlock.getDuration() / 15;
                    if (remindDuration == 0) {
                        numberToLoop -=1;
                    }
                }

                Date dt = DateUtil.formatStringToDate(timesBlock.getTime(), "HH:mm");
                Calendar c = Calendar.getInstance();
                c.setTime(dt);

                for (int j = 0; j < numberToLoop; j++) {
                    c.add(Calendar.MINUTE, 15);

                    lstDurationTime.add(DateUtil.formatDate(c.getTime(), "HH:mm"));
                }

            }
        }

        List<String> lstExcludedDurationTime = new ArrayList<>();


        // The grid bounds: 08:00 to 22:00 gives 56 quarter-hour slots.
        Date from = DateUtil.formatStringToDate("08:00", "HH:mm");
        Date to = DateUtil.formatStringToDate("22:00", "HH:mm");
        Calendar cal = Calendar.getInstance();
        cal.setTime(from);
        AppointmentSetting appointmentSetting = mDatabase.getGeneralSettingModel().getAppointmentSetting();
        List<OpenHours> openHours = selectingTech.getWorkingTimes() != null ?
                selectingTech.getWorkingTimes() :
                appointmentSetting.getOpenHoursList();
        String currentDay = "";
        String currentSelectedDay = "";
        // Upper-cased weekday such as MON, and the day as MM/dd, both taken from choosingDate.
        if(choosingDate != null) {
            currentDay = new SimpleDateFormat("EEE", Locale.US)
                    .format(choosingDate).toUpperCase();
            currentSelectedDay = new SimpleDateFormat("MM/dd", Locale.US)
                    .format(choosingDate).toUpperCase();
        }
        // Two kinds of closure each close all 56 slots. A salon day off, listed by MM/dd, or a
        // salon weekday marked disabled also clears the selected order's time and warns that the
        // salon is off. Failing that, a disabled weekday in the tech's own hours warns with the
        // tech's nickname. The salon list is read at each index of openHours, so it must be at
        // least as long. Each repeat replaces the previous warning.
        for (int idx = 0; idx < openHours.size(); idx++) {
            if(appointmentSetting.getDayOffs().contains(currentSelectedDay) || (!appointmentSetting.getOpenHoursList().get(idx).isEnable() && currentDay.equalsIgnoreCase(appointmentSetting.getOpenHoursList().get(idx).getDayOfWeek()))) {
                Calendar calDayOff = Calendar.getInstance();
                calDayOff.setTime(from);
                for (int minus = 0; minus < 56; minus++) {
                    lstExcludedTime2.add(DateUtil.formatDate(calDayOff.getTime(), "HH:mm"));
                    calDayOff.add(Calendar.MINUTE, 15);
                }
                //choosing day is OFF
                if(alertDialogDayOff != null && alertDialogDayOff.isShowing()){
                    alertDialogDayOff.dismiss();
                }
                alertDialogDayOff = new Dialog(getContext());
                View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_validate_dialog, null);
                Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOK);
                TextView txtMessage = (TextView) dialogLayout.findViewById(R.id.txtMessage);
                // Only a salon closure clears the row's time; a tech-specific off day leaves it.
                selectedOrder.setTime(null);
                notifyDataSetChanged();
                txtMessage.setText("Salon is OFF this day\nPlease select a different day!");
                alertDialogDayOff.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialogDayOff.setContentView(dialogLayout);
                alertDialogDayOff.setCanceledOnTouchOutside(false);
                btnOk.setOnClickListener(v ->{
                    alertDialogDayOff.dismiss();
                });
                alertDialogDayOff.show();
                alertDialogDayOff.getWindow().setGravity(Gravity.CENTER);
                alertDialogDayOff.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);

            }
            else if (!openHours.get(idx).isEnable() && currentDay.equalsIgnoreCase(openHours.get(idx).getDayOfWeek())) {
                Calendar calDayOff = Calendar.getInstance();
                calDayOff.setTime(from);
                for (int minus = 0; minus < 56; minus++) {
                    lstExcludedTime2.add(DateUtil.formatDate(calDayOff.getTime(), "HH:mm"));
                    calDayOff.add(Calendar.MINUTE, 15);
                }
                //choosing day is OFF
                if(alertDialogDayOff != null && alertDialogDayOff.isShowing()){
                    alertDialogDayOff.dismiss();
                }
                alertDialogDayOff = new Dialog(getContext());
                View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_validate_dialog, null);
                Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOK);
                TextView txtMessage = (TextView) dialogLayout.findViewById(R.id.txtMessage);
                txtMessage.setText((selectingTech.getNickName() != null ? selectingTech.getNickName()+" is NOT Available on this day.\nPlease select another Tech or a different day!" : "Salon is OFF this day\nPlease select a different day!"));
                alertDialogDayOff.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialogDayOff.setContentView(dialogLayout);
                alertDialogDayOff.setCanceledOnTouchOutside(false);
                btnOk.setOnClickListener(v ->{
                    alertDialogDayOff.dismiss();
                        });
                alertDialogDayOff.show();
                alertDialogDayOff.getWindow().setGravity(Gravity.CENTER);
                alertDialogDayOff.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
        // Vacation gets its own warning, replacing any day-off warning still on screen. No slots
        // are closed for it; the grids only receive the onVacation flag.
        if(onVacation){
            if(alertDialogDayOff != null && alertDialogDayOff.isShowing()){
                alertDialogDayOff.dismiss();
            }
            alertDialogDayOff = new Dialog(getContext());
            View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_validate_dialog, null);
            Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOK);
            TextView txtMessage = (TextView) dialogLayout.findViewById(R.id.txtMessage);
            txtMessage.setText(("Please choose a different date or select another tech."));
            alertDialogDayOff.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialogDayOff.setContentView(dialogLayout);
            alertDialogDayOff.setCanceledOnTouchOutside(false);
            btnOk.setOnClickListener(v ->{
                alertDialogDayOff.dismiss();
                    });
            alertDialogDayOff.show();
            alertDialogDayOff.getWindow().setGravity(Gravity.CENTER);
            alertDialogDayOff.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Opening and closing times for the chosen weekday. The last matching entry wins, and with
        // no match all four stay 0.
        int fromHour = 0;
        int fromMinute = 0;
        int toHour = 0;
        int toMinute = 0;
        switch (currentDay) {
            case "MON":
                for (int idx = 0; idx < openHours.size(); idx++) {
                    if(openHours.get(idx).getDayOfWeek().equalsIgnoreCase("MON")) {
                        fromHour = openHours.get(idx).getFromHour();
                        fromMinute = openHours.get(idx).getFromMinute();
                        toHour = openHours.get(idx).getToHour();
                        toMinute = openHours.get(idx).getToMinute();
                    }
                }
                break;
            case "TUE":
                for (int idx = 0; idx < openHours.size(); idx++) {
                    if(openHours.get(idx).getDayOfWeek().equalsIgnoreCase("TUE")) {
                        fromHour = openHours.get(idx).getFromHour();
                        fromMinute = openHours.get(idx).getFromMinute();
                        toHour = openHours.get(idx).getToHour();
                        toMinute = openHours.get(idx).getToMinute();
                    }
                }
                break;
            case "WED":
                for (int idx = 0; idx < openHours.size(); idx++) {
                    if(openHours.get(idx).getDayOfWeek().equalsIgnoreCase("WED")) {
                        fromHour = openHours.get(idx).getFromHour();
                        fromMinute = openHours.get(idx).getFromMinute();
                        toHour = openHours.get(idx).getToHour();
                        toMinute = openHours.get(idx).getToMinute();
                    }
                }
                break;
            case "THU":
                for (int idx = 0; idx < openHours.size(); idx++) {
                    if(openHours.get(idx).getDayOfWeek().equalsIgnoreCase("THU")) {
                        fromHour = openHours.get(idx).getFromHour();
                        fromMinute = openHours.get(idx).getFromMinute();
                        toHour = openHours.get(idx).getToHour();
                        toMinute = openHours.get(idx).getToMinute();
                    }
                }
                break;
            case "FRI":
                for (int idx = 0; idx < openHours.size(); idx++) {
                    if(openHours.get(idx).getDayOfWeek().equalsIgnoreCase("FRI")) {
                        fromHour = openHours.get(idx).getFromHour();
                        fromMinute = openHours.get(idx).getFromMinute();
                        toHour = openHours.get(idx).getToHour();
                        toMinute = openHours.get(idx).getToMinute();
                    }
                }
                break;
            case "SAT":
                for (int idx = 0; idx < openHours.size(); idx++) {
                    if(openHours.get(idx).getDayOfWeek().equalsIgnoreCase("SAT")) {
                        fromHour = openHours.get(idx).getFromHour();
                        fromMinute = openHours.get(idx).getFromMinute();
                        toHour = openHours.get(idx).getToHour();
                        toMinute = openHours.get(idx).getToMinute();
                    }
                }
                break;
            case "SUN":
                for (int idx = 0; idx < openHours.size(); idx++) {
                    if(openHours.get(idx).getDayOfWeek().equalsIgnoreCase("SUN")) {
                        fromHour = openHours.get(idx).getFromHour();
                        fromMinute = openHours.get(idx).getFromMinute();
                        toHour = openHours.get(idx).getToHour();
                        toMinute = openHours.get(idx).getToMinute();
                    }
                }
                break;
        }
        // Slots before opening count forward from 08:00, and slots after closing count back from
        // 22:00. Hours 09:30 to 19:00 give 90 minutes, six slots 08:00 to 09:15, and 180 minutes,
        // twelve slots 21:45 down to 19:00; closing at 19:30 gives ten. With no hours found,
        // toHour 0 yields 88 slots back from 22:00, covering the whole grid, and the negative
        // opening count adds none.
        int beforeFromHour = fromHour - 8;
        int afterToHour = 22 - toHour;
        int minutesOfBeforeFrom = beforeFromHour * 60 + fromMinute;
        int minutesOfAfterTo = afterToHour * 60 - toMinute;
        int numberSlotBeforeFrom = minutesOfBeforeFrom / 15;
        int numberSlotAfterFrom = minutesOfAfterTo / 15;
        cal.setTime(from);
        for (int minus = 0; minus < numberSlotBeforeFrom; minus++) {
            lstExcludedTime2.add(DateUtil.formatDate(cal.getTime(), "HH:mm"));
            cal.add(Calendar.MINUTE, 15);
        }
        cal.setTime(to);
        for (int minus = 0; minus < numberSlotAfterFrom; minus++) {
            cal.add(Calendar.MINUTE, -15);
            lstExcludedTime2.add(DateUtil.formatDate(cal.getTime(), "HH:mm"));
        }

        // Adds the slots before each blocked start where the new appointment would run into that
        // booking. With a 10:00 start, a 45-minute duration adds 09:45 and 09:30 and leaves 09:15,
        // which ends exactly at 10:00; 50 minutes adds 09:15 as well. Only appointment starts get
        // this, since past and off times are added after the loop.
        for (String excludedTime : lstExcludedTime) {
            int numberToReduce = 0;
            if (duration % 15 != 0) {
                numberToReduce = duration / 15;
            } else {
                numberToReduce = duration / 15 - 1;
            }

                        Date dt2 = DateUtil.formatStringToDate(excludedTime, "HH:mm");
                        Calendar c2 = Calendar.getInstance();
                        c2.setTime(dt2);
                        for (int j = 0; j < numberToReduce; j++) {
                            c2.add(Calendar.MINUTE, -15);
                            lstExcludedDurationTime.add(DateUtil.formatDate(c2.getTime(), "HH:mm"));
                        }
        }
        // These too-close slots go into the duration list, not the excluded list.
        lstDurationTime.addAll(lstExcludedDurationTime);

        // Adds today's past times, as TimeUtil works them out from dateText.
        lstExcludedTime.addAll(new TimeUtil().getExcludeTimeIfDateIsToday(dateText));
        // The tech's off times for this weekday become slots from their start up to, but not
        // including, their end. For an off time 12:30 to 13:15, hour 12 adds only minute units of
        // 30 or more and hour 13 only units below 15.
        for (OpenHours officeHour : selectingTech.getOffTimes()) {
            if(officeHour.getDayOfWeek().equalsIgnoreCase(currentDay)) {
                for (int i = officeHour.getFromHour(); i <= officeHour.getToHour(); i++) {
                    String hour = String.valueOf(i);
                    for (String minutes : TimeUtil.ARRAY_UNIT_MINUTES) {
                        // Hours are zero-padded, so 9 becomes 09, to match the HH:mm strings the
                        // grids use.
                        String time = (hour.length() == 1 ? "0" + hour : hour) + ":" + minutes;
                        boolean checkFromHour = (officeHour.getFromHour() < i || (officeHour.getFromHour() == i && officeHour.getFromMinute() == 0))
                                || (officeHour.getFromMinute() <= Integer.parseInt(minutes)) ? true : false;
                        boolean checkToHour = (officeHour.getToHour() > i) || (officeHour.getToHour() == i && officeHour.getToMinute() > Integer.parseInt(minutes)) ? true : false;
                        if (checkFromHour && checkToHour) {
                            lstExcludedTime.add(time);
                        }
                    }
                }
            }
        }
        // Both grids receive identical lists and flags and are then redrawn.
        timeApptAdapter.setLstExcludedTime2(lstExcludedTime2);
        timeApptAdapter.setLstExcludedTime(lstExcludedTime);
        timeApptAdapter.setLstDurationsTime(lstDurationTime);
        timeApptAdapter.setOnVacation(onVacation);
        timeApptAdapter.setSelectedTech(selectingTech);
        timeApptAdapter.notifyDataSetChanged();
        timeApptAdapterBelow.setLstExcludedTime2(lstExcludedTime2);
        timeApptAdapterBelow.setOnVacation(onVacation);
        timeApptAdapterBelow.setLstExcludedTime(lstExcludedTime);
        timeApptAdapterBelow.setLstDurationsTime(lstDurationTime);

        timeApptAdapterBelow.setSelectedTech(selectingTech);
        timeApptAdapterBelow.notifyDataSetChanged();
    }


    /**
     * Opens the time dialog with an upper grid built from hours 8 to 14 and a lower one from 15 to
     * 21; both are tied to this adapter and the dialog, then filled. A null appointment list opens
     * nothing. The dialog's date picker and tech spinner refetch with isOnlyGetAppt set, so their
     * results refresh these grids instead of opening another dialog.
     */
    private void renderDialogTime(String dateText, List<Order> timesBlocked,boolean onVacation,Tech selectingTech,int duration) {
        if(timesBlocked != null) {
            final View dialogLayoutTime = LayoutInflater.from(getContext()).inflate(R.layout.appt_available_time_dialog, null);
            Dialog dialogTime = new Dialog(getContext());

            final TimeUtil timeUtil = new TimeUtil();
            final GridView timeHeader = dialogLayoutTime.findViewById(R.id.headerAbove);
            HeaderTimeApptAdapter timeHeaderAdapter = new HeaderTimeApptAdapter(getContext(), TimeUtil.HOURS_1);
            timeHeader.setAdapter(timeHeaderAdapter);
            GridView gvTimes = (GridView) dialogLayoutTime.findViewById(R.id.gridTimesAbove);
            timeApptAdapter = new TimeApptAdapter(getContext(), timeUtil.getListUnitTimeFromHourToHour(8, 14));
            timeApptAdapter.setApptGroupAdapter(ApptGroupAdapter.this);
            timeApptAdapter.setOnVacation(onVacation);
            timeApptAdapter.setSelectedTech(selectingTech);
            timeApptAdapter.setDialog(dialogTime);
            gvTimes.setAdapter(timeApptAdapter);
            timeHeader.setNumColumns(TimeUtil.HOURS_1.length);
            gvTimes.setNumColumns(TimeUtil.HOURS_1.length);

            final GridView timeHeaderBelow = dialogLayoutTime.findViewById(R.id.headerBelow);
            HeaderTimeApptAdapter timeHeaderAdapterBelow = new HeaderTimeApptAdapter(getContext(), TimeUtil.HOURS_2);
            timeHeaderBelow.setAdapter(timeHeaderAdapterBelow);
            GridView gvTimesBelow = (GridView) dialogLayoutTime.findViewById(R.id.gridTimesBelow);
            timeApptAdapterBelow = new TimeApptAdapter(getContext(), timeUtil.getListUnitTimeFromHourToHour(15, 21));
            timeApptAdapterBelow.setApptGroupAdapter(ApptGroupAdapter.this);
            timeApptAdapterBelow.setOnVacation(onVacation);
            timeApptAdapterBelow.setSelectedTech(selectingTech);
            timeApptAdapterBelow.setDialog(dialogTime);
            gvTimesBelow.setAdapter(timeApptAdapterBelow);
            timeHeaderBelow.setNumColumns(TimeUtil.HOURS_2.length);
            gvTimesBelow.setNumColumns(TimeUtil.HOURS_2.length);

            dialogTime.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTime.setContentView(dialogLayoutTime);
            dialogTime.show();
            dialogTime.getWindow().setLayout(1500, WindowManager.LayoutParams.WRAP_CONTENT);
            // choosingDate is refreshed from the host before the grids are filled, since the slot
            // table takes its weekday and day off from it.
            if(bookingByGroup != null) {
                choosingDate = bookingByGroup.choosingDate;
            }
            if(bookingGroup != null) {
                choosingDate = bookingGroup.choosingDate;
            }
            renderAvailableTimeTableForAppt(timesBlocked, dateText, onVacation, selectingTech, duration);
            final TextView displayTime = dialogLayoutTime.findViewById(R.id.displayTechDate);
            renderTechAndDate(displayTime,selectingTech);
            Button btnPreDay = dialogLayoutTime.findViewById(R.id.btnPreDay);
            Button btnNextDay = dialogLayoutTime.findViewById(R.id.btnNextDay);

            // The previous and next day buttons are hidden; the date changes only through the
            // picker.
            btnPreDay.setVisibility(View.INVISIBLE);
            btnNextDay.setVisibility(View.INVISIBLE);

            displayTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View datePickerDialog = LayoutInflater.from(getContext()).inflate(R.layout.datepicker_dialog, null);
                    final DatePicker datePicker = (DatePicker) datePickerDialog.findViewById(R.id.datePicker);
                    datePicker.setCalendarViewShown(true);
                    datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                    // One second before now, so today stays selectable and earlier days are not.
                    datePicker.setMinDate((Calendar.getInstance().getTimeInMillis() - 1000));

                    CalendarView calendarView = datePicker.getCalendarView();
                    calendarView.setDate(calendarView.getMaxDate(),false,true);
                    calendarView.setDate(Calendar.getInstance().getTimeInMillis(),false,true);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Select Date");
                    builder.setView(datePickerDialog);
                    builder.setPositiveButton("OK", (dialog, which) -> {
                        //get the date selected from the custom dialog
                        int day = datePicker.getDayOfMonth();
                        int month = datePicker.getMonth();
                        int year = datePicker.getYear();
                        // The picker's month is zero-based: March is 2, so month < 9 pads it to
                        // 03, and day 5 pads to 05. The result is MM/dd/yyyy.
                        String calendar = (month < 9 ? "0" : "") + (month + 1)+ "/"+(day < 10 ? "0" : "")+day+"/"+year;
                        choosingDate = DateUtil.formatStringToDate(calendar,"MM/dd/yyyy");
                                // Set before execute so the result refreshes the open grids.
                                isOnlyGetAppt = true;
                                GetApptForTechByDate apptForTechByDate = new GetApptForTechByDate(ApptGroupAdapter.this);
                                apptForTechByDate.setDate(calendar);
                                apptForTechByDate.setTechId(selectingTech.getId());
                                apptForTechByDate.setDuration(duration);
                                apptForTechByDate.execute();
                        // The header updates at once from the new choosingDate, before the
                        // appointments arrive.
                        renderTechAndDate(displayTime,selectingTech);
                    });
                    //show the AlertDialog
                    dialogPickerDate = builder.create();
                    dialogPickerDate.show();
                    ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(800, 500));
                    // Keep the soft keyboard from opening on the year field
                    ViewGroup y = datePicker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
                    // The platform's year, month and day fields are looked up by system id, and
                    // any that is not found is skipped. Each EditText inside a found field gets no
                    // soft keyboard.
                    if (y != null) {
                        for (int i = 0; i < y.getChildCount(); i++) {
                            View v1 = y.getChildAt(i);
                            if (v1 instanceof EditText) {
                                ((EditText) v1).setShowSoftInputOnFocus(false);
                            }
                        }
                    }

                    // Keep the soft keyboard from opening on the month field
                    ViewGroup m = datePicker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));

                    if (m != null) {
                        for (int i = 0; i < m.getChildCount(); i++) {
                            View v1 = m.getChildAt(i);
                            if (v1 instanceof EditText) {
                                ((EditText) v1).setShowSoftInputOnFocus(false);
                            }
                        }
                    }
                    // Keep the soft keyboard from opening on the day field
                    ViewGroup d = datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));

                    if (d != null) {
                        for (int i = 0; i < d.getChildCount(); i++) {
                            View v1 = d.getChildAt(i);
                            if (v1 instanceof EditText) {
                                ((EditText) v1).setShowSoftInputOnFocus(false);
                            }
                        }
                    }
                }
            });
            dialogTime.setOnDismissListener(dialog -> {
            });

            // A local nickname list in the same random-then-real order as the rows, separate from
            // the field of the same name.
            List<String> lstTechNick = new ArrayList<>();
            lstTechNick.clear();
            for (Tech tech : mDatabase.getTechModel().getRandomTechs()) {
                lstTechNick.add(tech.getNickName());
            }

            final List<Tech> lstTechActivated = mDatabase.getTechModel().getAvailableTechsAndStaffs();
            for (int i = 0; i < lstTechActivated.size(); i++){
                Tech tech = lstTechActivated.get(i);
                lstTechNick.add(tech.getNickName());
            }

            // Preselects the current tech by nickname; indexOf returns -1 when the nickname is
            // absent.
            int idx = lstTechNick.indexOf(selectingTech.getNickName());

            final Spinner spinnerTechDialog = (Spinner) dialogLayoutTime.findViewById(R.id.spinnerTech);
            View spinnerTech= (View) spinnerTechDialog.getParent();
            spinnerTech.setVisibility(View.VISIBLE);
            CustomArrayAdapter adapterTech = new CustomArrayAdapter(getContext(),
                    lstTechNick.toArray(new String[0]));
            adapterTech.setTextSize(20);
            spinnerTechDialog.setAdapter(adapterTech);
            spinnerTechDialog.setSelection(idx);
            spinnerTechDialog.setEnabled(true);

            // No touch guard here, so every selection event the spinner reports starts a refetch.
            // It runs for each tech whose nickname matches, ignoring case, first in the random
            // list and then in the real one.
            spinnerTechDialog.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    for (Tech tech : mDatabase.getTechModel().getRandomTechs()) {
                        if (tech.getNickName().equalsIgnoreCase(spinnerTechDialog.getSelectedItem().toString())) {
                            isOnlyGetAppt = true;
                            GetApptForTechByDate apptForTechByDate = new GetApptForTechByDate(ApptGroupAdapter.this);
                            apptForTechByDate.setDate(DateUtil.formatDate(choosingDate,"MM/dd/yyyy"));
                            apptForTechByDate.setTechId(tech.getId());
                            apptForTechByDate.setDuration(duration);
                            apptForTechByDate.execute();
                            renderTechAndDate(displayTime,tech);
                        }
                    }
                    for (Tech tech : lstTechActivated) {
                        if (tech.getNickName().equalsIgnoreCase(spinnerTechDialog.getSelectedItem().toString())) {
                            isOnlyGetAppt = true;
                            GetApptForTechByDate apptForTechByDate = new GetApptForTechByDate(ApptGroupAdapter.this);
                            apptForTechByDate.setDate(DateUtil.formatDate(choosingDate,"MM/dd/yyyy"));
                            apptForTechByDate.setTechId(tech.getId());
                            apptForTechByDate.setDuration(duration);
                            apptForTechByDate.execute();
                            renderTechAndDate(displayTime,tech);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

        }
    }

    /**
     * Header text: the upper-cased nickname, a dash, then the short weekday and the MM/dd/yyyy
     * date of choosingDate.
     */
    private void renderTechAndDate(TextView displayFor, Tech tech) {
        String techName = tech.getNickName().toUpperCase() +" - ";
        String result = techName + DateUtil.formatDate(choosingDate, "E") + ", ";
        result += DateUtil.formatDate(choosingDate, "MM/dd/yyyy");
        displayFor.setText(result);
    }
    /**
     * Turns HH:mm into milliseconds after midnight by parsing it on 1970-01-01 in UTC: 10:30 gives
     * 37,800,000 and 14:05 gives 50,700,000. Unparsable text returns 0, the same as midnight.
     */
    private long getTimeOffset(final String time) {
        long timeInMillis = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = null;
        try {
            d = dateFormat.parse("1970-01-01 " + time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (d == null)
            return 0;
        timeInMillis = d.getTime();
        System.out.println("in milliseconds: " + timeInMillis);
        return timeInMillis;
    }

    private void checkTime() {

    }
    /**
     * The day that the slot table and CheckAppt work on. It is copied from the host before a check
     * or dialog and replaced by the dialog's date picker.
     */
    public Date choosingDate;

    /**
     * Formats HH:mm for display. Hours below 12 keep their text and get AM, so 09:15 becomes 09:15
     * AM and 00:30 becomes 00:30 AM. Hours above 12 lose 12 without padding, so 13:05 becomes 1:05
     * PM, and 12 stays with PM. Input without a colon throws ArrayIndexOutOfBoundsException, and a
     * non-numeric hour throws NumberFormatException.
     */
    public static String convertTo12Hour(String timeOf24) {
        String[] TimeItem = timeOf24.split(":");

        if(Integer.parseInt(TimeItem[0])<12){
            return TimeItem[0]+":"+TimeItem[1]+ " AM";
        }
        else if (Integer.parseInt(TimeItem[0])>12){
            return (Integer.parseInt(TimeItem[0])-12)+":"+TimeItem[1]+" PM";
        }else {
            return TimeItem[0]+":"+TimeItem[1]+" PM";
        }
    }

}
