/*
 * Runs the auto-discount promotion form inside a FragmentPromotion. setParent binds every view and
 * listener and has to run before any other method, because each of them reads the fields it fills.
 * Four mode buttons (happy hour, weekdays, months, first time) keep one selection, and that choice
 * decides which panels show, which history entries are listed, what validate checks and what saved
 * builds. The working state lives in hourRangeList, discountServiceDetailList and
 * promotionSpecial. Adapters and edit fill these, and resetView replaces them. Saving and loading
 * run on two AsyncTasks that hold this object weakly. Together with the date pickers they share
 * parent.sync, which is cleared when a request finishes or the form resets.
 */
package com.telrolio.app.fragment.promotion;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.DiscountFormAdapter;
import com.telrolio.app.adapter.DiscountSettingAdapter;
import com.telrolio.app.adapter.HourRangeAdapter;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.enumuration.PromotionStatus;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentPromotion;
import com.telrolio.app.model.AutoDiscountSetting;
import com.telrolio.app.model.DiscountServiceDetail;
import com.telrolio.app.model.HourRange;
import com.telrolio.app.model.PromotionSpecial;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.GsonUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class PromotionDiscount implements PromotionInterface {
    private LinearLayout layoutFirstTime;
    private LinearLayout layoutHours;
    private ScrollView layoutHappy;
    private LinearLayout layoutMonths;
    private LinearLayout layoutWeekdays;
    private Button btnHappyHour;
    private Button btnHappyWeekDays;
    private Button btnHappyMonths;
    private Button btnFirstTime;
    /**
     * The label toggles between a "$" and a "%" form. Each toggle zeroes every service row's
     * discount, and isPercent reads the current mode back from the label text.
     */
    private Button btnSwitchDiscount;
    /**
     * The label names the mode a click switches to. "[$]" means edtDisPercent1 holds a percent,
     * and "[%]" means it holds a dollar amount; saved and renderPromotionSpecial both read it this
     * way.
     */
    private Button btnSwitchDiscount1;
    private TextView tvPercent1;
    private TextView tvDollar1;
    private CheckBox cbApplyFirstTime;
    private EditText edtEffDate;
    private EditText edtExpDate;
    private EditText edtFromDate;
    private EditText edtToDate;
    private EditText edtDisPercent;
    private EditText edtDisPercent1;
    private CheckBox cbMonday;
    private CheckBox cbTuesday;
    private CheckBox cbWednesday;
    private CheckBox cbThursday;
    private CheckBox cbFriday;
    private CheckBox cbSaturday;
    private CheckBox cbSunday;
    private CheckBox cbApplyAll;
    private CheckBox cbApplyService;
    private ListView lvServices;
    private Button btnAddService;
    private ListView lvHistory;
    private ListView lvHourRange;
    private CheckBox cbApplyToPayment;
    private CheckBox cbApplyToCheckin;
    /**
     * discountWatcher stays attached to edtDisPercent except while edit writes a stored value into
     * it. discountWatcher1 stays null until renderPromotionSpecial first runs and creates it.
     */
    private AbstractDialogFragment.ReverseTextWatcher discountWatcher;
    private AbstractDialogFragment.ReverseTextWatcher discountWatcher1;

    /**
     * Happy-hour ranges shown in lvHourRange. addHour allows at most two. edit and resetView swap
     * in a new list object, so renderHours must follow each swap for the adapter to see the new
     * list.
     */
    private List<HourRange> hourRangeList = new ArrayList<>();
    /**
     * Per-service discount rows shown in lvServices. The discount switch zeroes them, saved sends
     * them when "apply to service" is checked, and validateServiceForm rejects empty, zero or
     * duplicate entries.
     */
    private List<DiscountServiceDetail> discountServiceDetailList = new ArrayList<>();
    /**
     * First-time promotion settings. The load task replaces this object only when the server
     * returns one with an id. In first-time mode, saved writes the form into it, and
     * HttpRequestSaveInfos persists this field rather than the AutoDiscountSetting.
     */
    private PromotionSpecial promotionSpecial= new PromotionSpecial();

    /**
     * Provides the content pane for view lookups, the database models, dialogs, the processing
     * indicator and the shared sync flag; it is assigned in setParent.
     */
    public FragmentPromotion parent;

    /**
     * Clears all four mode buttons before selecting one, so only one mode reads as selected.
     * renderHistory then refilters the history list by the new mode; with first time selected, no
     * entry matches and the list is empty.
     */
    private void updateBtn(Button btn){
        btnFirstTime.setSelected(false);
        btnHappyHour.setSelected(false);
        btnHappyWeekDays.setSelected(false);
        btnHappyMonths.setSelected(false);
        btn.setSelected(true);
        renderHistory();
    }

    /**
     * Statement order matters here. The listeners may refer to fields assigned further down,
     * because they only run on a click. cancelled() reaches into every view, so it must stay last,
     * after all lookups and after cbApplyService exists for the cbApplyAll listener it triggers.
     */
    @Override
    public void setParent(FragmentPromotion parent) {
        this.parent = parent;
        cbApplyFirstTime = ((CheckBox) this.parent.getContentPane().findViewById(R.id.cbApplyFirstTime));
        edtEffDate = ((EditText) this.parent.getContentPane().findViewById(R.id.edtEffDate));
        edtExpDate = ((EditText) this.parent.getContentPane().findViewById(R.id.edtExpDate));
        tvPercent1 = ((TextView) this.parent.getContentPane().findViewById(R.id.tvPercent1));
        tvDollar1 = ((TextView) this.parent.getContentPane().findViewById(R.id.tvDollar1));
        edtDisPercent1 = ((EditText) this.parent.getContentPane().findViewById(R.id.edtDisPercent1));
        this.parent.registerShowNumberSymbolKeyBoard(edtDisPercent1, false);
        // Starts in the 0–100 percent range. clickToBtnSwitchDiscount1 swaps this filter whenever
        // the field changes between percent and amount.
        edtDisPercent1.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
        edtEffDate = ((EditText) this.parent.getContentPane().findViewById(R.id.edtEffDate));
        edtEffDate.setOnClickListener(view -> {
            // Setting parent.sync before showing the picker makes a second tap a no-op, so only
            // one date picker opens at a time. The flag is released by saved, cancelled or a
            // finished request.
            if(parent.sync.get()) return;
            parent.sync.set(true);
            DialogFactory.DatePickerFragment date = new DialogFactory.DatePickerFragment();
            date.setContext(parent.getContext());
            date.setFragment(parent);
            date.setInput(edtEffDate);
            date.show(parent.getFragmentManager(), "");
        });
        edtExpDate = ((EditText) this.parent.getContentPane().findViewById(R.id.edtExpDate));
        edtExpDate.setOnClickListener(view -> {
            if(parent.sync.get()) return;
            parent.sync.set(true);
            DialogFactory.DatePickerFragment date = new DialogFactory.DatePickerFragment();
            date.setContext(parent.getContext());
            date.setFragment(parent);
            date.setInput(edtExpDate);
            date.show(parent.getFragmentManager(), "");
        });
        btnSwitchDiscount1 = ((Button) this.parent.getContentPane().findViewById(R.id.btnSwitchDiscount1));
        AbstractFragment.setButtonEffect(btnSwitchDiscount1, R.color.color_teal);
        btnSwitchDiscount1.setOnClickListener(view -> clickToBtnSwitchDiscount1());

        layoutFirstTime  = ((LinearLayout) this.parent.getContentPane().findViewById(R.id.layoutFirstTime));
        layoutHappy  = ((ScrollView) this.parent.getContentPane().findViewById(R.id.layoutHappy));
        btnFirstTime = ((Button) this.parent.getContentPane().findViewById(R.id.btnFirstTime));
        AbstractFragment.setButtonEffect(btnFirstTime, R.color.color_dark_grey);
        // First-time mode shows only its own panel. Every happy panel is hidden, along with the
        // apply-to-payment and apply-to-check-in rows, which only happy-hour mode uses.
        btnFirstTime.setOnClickListener(view -> {
            updateBtn(btnFirstTime);
            layoutFirstTime.setVisibility(View.VISIBLE);
            layoutHappy.setVisibility(View.GONE);
            layoutHours.setVisibility(View.GONE);
            layoutWeekdays.setVisibility(View.GONE);
            layoutMonths.setVisibility(View.GONE);
            ((View) cbApplyToPayment.getParent().getParent()).setVisibility(View.GONE);
            ((View) cbApplyToCheckin.getParent().getParent()).setVisibility(View.GONE);
        });
        cbApplyToPayment = ((CheckBox) this.parent.getContentPane().findViewById(R.id.cbApplyToPayment));
        cbApplyToCheckin = ((CheckBox) this.parent.getContentPane().findViewById(R.id.cbApplyToCheckIn));
        btnSwitchDiscount = ((Button) this.parent.getContentPane().findViewById(R.id.btnSwitchDiscount));
        AbstractFragment.setButtonEffect(btnSwitchDiscount, R.color.color_teal);
        // The unit flips by checking for "$" in the label, so "DISC. [$]" becomes "DISC. [%]" and
        // back. The branch runs before any row is touched, so the label and the zeroed rows always
        // agree.
        btnSwitchDiscount.setOnClickListener(view -> {
            if(btnSwitchDiscount.getText().toString().contains("$")){
                btnSwitchDiscount.setText("DISC. [%]");
            }else{
                btnSwitchDiscount.setText("DISC. [$]");
            }
            if(discountServiceDetailList == null){
                discountServiceDetailList = new ArrayList<>();
            }
            // Each row's amount and percent are zeroed so a value entered under one unit is not
            // carried into the other. The rows are then redrawn through a fresh adapter.
            for (DiscountServiceDetail detail : discountServiceDetailList){
                detail.setDiscount(0.0);
                detail.setDiscountPercent(0.0);
            }
            renderServiceList();
        });
        cbMonday = ((CheckBox) this.parent.getContentPane().findViewById(R.id.cbMonday));
        cbTuesday = ((CheckBox) this.parent.getContentPane().findViewById(R.id.cbTuesday));
        cbWednesday = ((CheckBox) this.parent.getContentPane().findViewById(R.id.cbWednesday));
        cbThursday = ((CheckBox) this.parent.getContentPane().findViewById(R.id.cbThursday));
        cbFriday = ((CheckBox) this.parent.getContentPane().findViewById(R.id.cbFriday));
        cbSaturday = ((CheckBox) this.parent.getContentPane().findViewById(R.id.cbSaturday));
        cbSunday = ((CheckBox) this.parent.getContentPane().findViewById(R.id.cbSunday));
        lvHistory = ((ListView) this.parent.getContentPane().findViewById(R.id.lvHistory));
        edtFromDate = ((EditText) this.parent.getContentPane().findViewById(R.id.edtFromDate));
        edtFromDate.setOnClickListener(view -> {
            if(parent.sync.get()) return;
            parent.sync.set(true);
            DialogFactory.DatePickerFragment date = new DialogFactory.DatePickerFragment();
            date.setContext(parent.getContext());
            date.setFragment(parent);
            date.setInput(edtFromDate);
            date.show(parent.getFragmentManager(), "");
        });
        edtToDate = ((EditText) this.parent.getContentPane().findViewById(R.id.edtToDate));
        edtToDate.setOnClickListener(view -> {
            if(parent.sync.get()) return;
            parent.sync.set(true);
            DialogFactory.DatePickerFragment date = new DialogFactory.DatePickerFragment();
            date.setContext(parent.getContext());
            date.setFragment(parent);
            date.setInput(edtToDate);
            date.show(parent.getFragmentManager(), "");
        });
        layoutHours  = ((LinearLayout) this.parent.getContentPane().findViewById(R.id.layoutHours));
        layoutWeekdays  = ((LinearLayout) this.parent.getContentPane().findViewById(R.id.layoutWeekdays));
        layoutMonths  = ((LinearLayout) this.parent.getContentPane().findViewById(R.id.layoutMonths));
        btnHappyHour = ((Button) this.parent.getContentPane().findViewById(R.id.btnHappyHour));
        btnHappyWeekDays = ((Button) this.parent.getContentPane().findViewById(R.id.btnHappyWeekDays));
        btnHappyMonths = ((Button) this.parent.getContentPane().findViewById(R.id.btnHappyMonths));
        AbstractFragment.setButtonEffect(btnHappyHour, R.color.color_dark_grey);
        AbstractFragment.setButtonEffect(btnHappyWeekDays, R.color.color_dark_grey);
        AbstractFragment.setButtonEffect(btnHappyMonths, R.color.color_dark_grey);
        btnHappyHour.setOnClickListener(view -> clickToBtnHappyHour());
        // Weekdays mode shows the happy scroll area with only the weekday panel. saved then sends
        // just the weekday string and type DAY.
        btnHappyWeekDays.setOnClickListener(view -> {
            updateBtn(btnHappyWeekDays);
            layoutFirstTime.setVisibility(View.GONE);
            layoutHappy.setVisibility(View.VISIBLE);
            layoutHours.setVisibility(View.GONE);
            layoutWeekdays.setVisibility(View.VISIBLE);
            layoutMonths.setVisibility(View.GONE);
            ((View) cbApplyToPayment.getParent().getParent()).setVisibility(View.GONE);
            ((View) cbApplyToCheckin.getParent().getParent()).setVisibility(View.GONE);
        });
        // Months mode shows only the from/to date panel. saved parses both dates as MM/dd/yyyy and
        // applies DateUtil.getEndDate to the to-date.
        btnHappyMonths.setOnClickListener(view -> {
            updateBtn(btnHappyMonths);
            layoutFirstTime.setVisibility(View.GONE);
            layoutHappy.setVisibility(View.VISIBLE);
            layoutHours.setVisibility(View.GONE);
            layoutWeekdays.setVisibility(View.GONE);
            layoutMonths.setVisibility(View.VISIBLE);
            ((View) cbApplyToPayment.getParent().getParent()).setVisibility(View.GONE);
            ((View) cbApplyToCheckin.getParent().getParent()).setVisibility(View.GONE);
        });

        lvHourRange = ((ListView) this.parent.getContentPane().findViewById(R.id.listHourRanges));
        Button btnAddHour = ((Button) this.parent.getContentPane().findViewById(R.id.btnAddHour));
        AbstractFragment.setButtonEffect(btnAddHour, R.color.color_green);
        btnAddHour.setOnClickListener(view -> addHour());

        lvServices = ((ListView) this.parent.getContentPane().findViewById(R.id.lvServices));
        btnAddService = ((Button) this.parent.getContentPane().findViewById(R.id.btnAddService));
        AbstractFragment.setButtonEffect(btnAddService, R.color.color_green);
        btnAddService.setOnClickListener(view -> {
            addNewServiceDiscount();
        });
        edtDisPercent = ((EditText) this.parent.getContentPane().findViewById(R.id.edtDisPercent));
        this.parent.registerShowNumberSymbolKeyBoard(edtDisPercent, false, 320, 80, 1110, 360);
        // The apply-to-all discount is always a percent, so this field keeps a fixed 0–100 range,
        // unlike edtDisPercent1.
        edtDisPercent.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
        discountWatcher = new AbstractDialogFragment.ReverseTextWatcher(edtDisPercent);
        edtDisPercent.addTextChangedListener(discountWatcher);
        cbApplyAll = ((CheckBox) this.parent.getContentPane().findViewById(R.id.cbApplyAll));
        // This listener and cbApplyService's listener keep exactly one of the two checked.
        // Checking cbApplyService unchecks this box, and this box's else branch re-checks
        // cbApplyService. That call changes nothing, so no further event fires and the pair does
        // not loop. Checking this box hides the service list and shows the single percent field.
        cbApplyAll.setOnCheckedChangeListener((button, isChecked) -> {
            if(isChecked){
                cbApplyService.setChecked(false);
                ((View)btnAddService.getParent()).setVisibility(View.GONE);
                ((View)lvServices.getParent()).setVisibility(View.GONE);
                ((View)edtDisPercent.getParent()).setVisibility(View.VISIBLE);
            }else{
                cbApplyService.setChecked(true);
            }
        });

        cbApplyService = ((CheckBox) this.parent.getContentPane().findViewById(R.id.cbApplyService));
        cbApplyService.setOnCheckedChangeListener((button, isChecked) -> {
            if(isChecked){
                cbApplyAll.setChecked(false);
                ((View)btnAddService.getParent()).setVisibility(View.VISIBLE);
                ((View)lvServices.getParent()).setVisibility(View.VISIBLE);
                ((View)edtDisPercent.getParent()).setVisibility(View.GONE);
            }else{
                cbApplyAll.setChecked(true);
            }
        });
        // Resets the form to happy-hour mode with apply-to-all and starts loading the first-time
        // settings. It runs after every lookup because it touches nearly every view.
        cancelled();
    }

    /**
     * Default mode. It is the only mode that shows the hour and weekday panels together, plus the
     * apply-to-payment and apply-to-check-in rows that saved reads only when happy hour is
     * selected.
     */
    private void clickToBtnHappyHour() {
        updateBtn(btnHappyHour);
        layoutFirstTime.setVisibility(View.GONE);
        layoutHappy.setVisibility(View.VISIBLE);
        layoutHours.setVisibility(View.VISIBLE);
        layoutWeekdays.setVisibility(View.VISIBLE);
        layoutMonths.setVisibility(View.GONE);
        ((View) cbApplyToPayment.getParent().getParent()).setVisibility(View.VISIBLE);
        ((View) cbApplyToCheckin.getParent().getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the text on every switch stops a value entered under one range, such as 250 as an
     * amount, from staying in a field now limited to 0–100. The hint and the visible unit sign
     * follow the new mode.
     */
    private void clickToBtnSwitchDiscount1(){
        if(btnSwitchDiscount1.getText().toString().contains("$")){
            btnSwitchDiscount1.setText("[%]");
            edtDisPercent1.getText().clear();
            edtDisPercent1.setHint("XX.XX");
            edtDisPercent1.setFilters(new InputFilter[]{new InputFilterMinMax(0, 9999.99)});
            tvDollar1.setVisibility(View.VISIBLE);
            tvPercent1.setVisibility(View.INVISIBLE);
        }else{
            btnSwitchDiscount1.setText("[$]");
            edtDisPercent1.getText().clear();
            edtDisPercent1.setHint("XX");
            edtDisPercent1.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
            tvDollar1.setVisibility(View.INVISIBLE);
            tvPercent1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void saved() {
        // sync is released first, so the form is unlocked even when the offline check returns
        // early.
        parent.sync.set(false);
        if(!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        AutoDiscountSetting setting = new AutoDiscountSetting();
        // Each checked day adds "XXX, ", and the trailing comma is then cut off. For example,
        // Monday and Tuesday build "MON, TUE, ", which is trimmed to "MON, TUE".
        String weekDays = "";
        if(cbMonday.isChecked()){
            weekDays += "MON, ";
        }
        if(cbTuesday.isChecked()){
            weekDays += "TUE, ";
        }
        if(cbWednesday.isChecked()){
            weekDays += "WED, ";
        }
        if(cbThursday.isChecked()){
            weekDays += "THU, ";
        }
        if(cbFriday.isChecked()){
            weekDays += "FRI, ";
        }
        if(cbSaturday.isChecked()){
            weekDays += "SAT, ";
        }
        if(cbSunday.isChecked()){
            weekDays += "SUN, ";
        }
        if(!weekDays.isEmpty()){
            weekDays = weekDays.substring(0, weekDays.lastIndexOf(","));
        }
        // Only all seven days pass this limit: seven three-letter codes plus six ", " separators
        // make 33 characters, while six days make 28. edit recognizes the resulting "All Days"
        // through its "ALL" check.
        if(weekDays.length() > 30){
            weekDays = "All Days";
        }
        // The setting's type and fields come from the selected mode. In first-time mode nothing is
        // written into setting; promotionSpecial is filled instead, and the setting built here is
        // passed along but not persisted.
        if(btnHappyHour.isSelected()){
            setting.setType(AutoDiscountSetting.HappyType.HOUR);
            setting.setHourRangeList(hourRangeList);
            setting.setWeekdays(weekDays);
            setting.setApplyToPayment(cbApplyToPayment.isChecked());
            setting.setApplyToCheckIn(cbApplyToCheckin.isChecked());
        }else if(btnHappyWeekDays.isSelected()){
            setting.setType(AutoDiscountSetting.HappyType.DAY);
            setting.setWeekdays(weekDays);
        }else if(btnHappyMonths.isSelected()){
            setting.setType(AutoDiscountSetting.HappyType.MONTH);
            setting.setFromDate(DateUtil.formatStringToDate(edtFromDate.getText().toString(), "MM/dd/yyyy"));
            setting.setToDate(DateUtil.getEndDate(DateUtil.formatStringToDate(edtToDate.getText().toString(), "MM/dd/yyyy")));
        }else if(btnFirstTime.isSelected()){
            promotionSpecial.setEnableFirstTime(cbApplyFirstTime.isChecked());
            promotionSpecial.setFirstTimeEffDate(DateUtil.formatStringToDate(edtEffDate.getText().toString(), "MM/dd/yyyy"));
            promotionSpecial.setFirstTimeExpDate(DateUtil.getEndDate(DateUtil.formatStringToDate(edtExpDate.getText().toString(), "MM/dd/yyyy")));
            // A label containing "$" means percent mode, so the value becomes the percent.
            // Otherwise the percent is stored as 0.0 and the value becomes the promo amount;
            // renderPromotionSpecial uses that zero percent to pick amount mode on reload.
            if(btnSwitchDiscount1.getText().toString().contains("$")){
                promotionSpecial.setFirstTimePercent(NumberUtil.parseDouble(edtDisPercent1.getText().toString()));
            }else{
                promotionSpecial.setFirstTimePercent(0.0);
                promotionSpecial.setFirstTimePromoAmount(NumberUtil.parseDouble(edtDisPercent1.getText().toString()));
            }
        }

        // With "apply to service" checked, each row's discount is copied into its service object
        // before the list is attached, and the single percent field is ignored. With it unchecked,
        // only that percent is sent.
        if(cbApplyService.isChecked()){
            for (DiscountServiceDetail detail : discountServiceDetailList) {
                detail.getServiceDTO().setDiscount(detail.getDiscount());
            }
            setting.setApplyAllService(false);
            setting.setDetailList(discountServiceDetailList);
        }else{
            setting.setApplyAllService(true);
            setting.setDiscountPercent(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
        }
        // Each saved setting starts out activated, with created and activation times set to now;
        // renderHistory sorts on the created date.
        setting.setCreatedDate(new Date());
        setting.setStatus(PromotionStatus.ACTIVATED);
        setting.setTimeActived(new Date());
        // Every setting in the cached list is marked inactive before the request, so the new
        // setting is the only active one there; a failed request puts back the copies kept in
        // previous. The first-time mode leaves them as they are.
        List<AutoDiscountSetting> previous = null;
        if(!btnFirstTime.isSelected()){
            previous = new ArrayList<>();
            for (AutoDiscountSetting discountSetting : parent.mDatabase.getPromotionModel().getDiscountSettingList()){
                previous.add(GsonUtils.deepCopy(discountSetting, AutoDiscountSetting.class));
                discountSetting.setStatus(PromotionStatus.INACTIVATED);
                discountSetting.setTimeInactived(new Date());
            }
        }
        // The task keeps this form weakly and receives the copies taken before deactivation. When
        // previous is null, which is first-time mode here, a failed save restores nothing.
        new HttpRequestSaveInfos().setmReference(this).setmPrevious(previous).execute(setting);
    }

    @Override
    public boolean validate() {
        // Returns false at the first failure after showing its message, so the user only sees one
        // problem per attempt.
        if(btnHappyHour.isSelected()){
            if(!cbMonday.isChecked()
                    && !cbTuesday.isChecked()
                    && !cbWednesday.isChecked()
                    && !cbThursday.isChecked()
                    && !cbFriday.isChecked()
                    && !cbSaturday.isChecked() && !cbSunday.isChecked()){
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please select Days.");
                return false;
            }
            if(hourRangeList.isEmpty()){
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please setting Happy Hours.");
                return false;
            }
            // Each range must run forward, and each must start no earlier than the previous one
            // ends. For example, 9–11 then 11–13 passes, while 9–11 then 10–12 fails because 10 is
            // before 11.
            HourRange hourRangePre = null;
            for (HourRange hourRange : hourRangeList) {
                if (hourRange.getFromHour() >= hourRange.getToHour()) {
                    parent.requiredFieldInForm("From Hour MUST before To Hour !");
                    return false;
                }
                if (hourRangePre != null && hourRange.getFromHour() < hourRangePre.getToHour()) {
                    parent.requiredFieldInForm("Please define a sequence time !");
                    return false;
                }
                hourRangePre = hourRange;

            }
        }
        if(btnHappyWeekDays.isSelected()){
            if (!cbMonday.isChecked()
                    && !cbTuesday.isChecked()
                    && !cbWednesday.isChecked()
                    && !cbThursday.isChecked()
                    && !cbFriday.isChecked()
                    && !cbSaturday.isChecked() && !cbSunday.isChecked()) {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please select Happy Days.");
                return false;
            }
        }
        if(btnHappyMonths.isSelected()){
            if(edtFromDate.getText().toString().length() == 0){
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please select From Date.");
                edtFromDate.requestFocus();
                return false;
            }
            if(edtToDate.getText().toString().length() == 0){
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please select To Date.");
                edtToDate.requestFocus();
                return false;
            }
        }
        // In the happy modes, apply-to-all needs a percent above zero. Anything under 0.0001
        // counts as zero. In first-time mode, only the effective date is required, and only when
        // the first-time box is checked.
        if(!btnFirstTime.isSelected()){
            if(cbApplyAll.isChecked()){
                if(edtDisPercent.getText().toString().length() == 0){
                    parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please input the Discount Percent.");
                    edtDisPercent.requestFocus();
                    return false;
                }
                if(NumberUtil.parseDouble(edtDisPercent.getText().toString()) < 0.0001){
                    parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Discount Percent MUST be greater than 0");
                    edtDisPercent.requestFocus();
                    return false;
                }
            }
        }else{
            if(cbApplyFirstTime.isChecked()){
                if(edtEffDate.getText().toString().length() == 0){
                    parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please select From Date.");
                    edtEffDate.requestFocus();
                    return false;
                }
            }
        }
        // The service rows are checked whenever "apply to service" is checked, whatever the
        // selected mode.
        if(cbApplyService.isChecked()){
            if(!validateServiceForm()){
                return false;
            }
        }
        return true;
    }

    /**
     * Puts the form into happy-hour mode with apply-to-all checked and clears the lists and
     * fields. It releases sync, then reloads the first-time settings from the server.
     */
    @Override
    public void cancelled() {
        clickToBtnHappyHour();
        cbApplyAll.setChecked(true);
        addHour();
        renderHistory();
        resetView();
        parent.sync.set(false);
        new HttpRequestGetPromotionSpecialInfos().setmReference(this).execute();
    }

    /**
     * Writes the first-time settings into their fields. The text watcher is detached during the
     * writes so programmatic text is not handled like typing, and it is re-attached (created on
     * first use) at the end.
     */
    private void renderPromotionSpecial(PromotionSpecial promotionSpecial) {
        edtDisPercent1.removeTextChangedListener(discountWatcher1);
        cbApplyFirstTime.setChecked(promotionSpecial.getEnableFirstTime());
        edtEffDate.setText(promotionSpecial.getFirstTimeEffDate() == null ? "" :DateUtil.formatDate(promotionSpecial.getFirstTimeEffDate(), "MM/dd/yyyy"));
        edtExpDate.setText(promotionSpecial.getFirstTimeExpDate() == null ? "" : DateUtil.formatDate(promotionSpecial.getFirstTimeExpDate(), "MM/dd/yyyy"));
        // Reads this.promotionSpecial, which the load task assigns to the same object before
        // calling here. A percent under 0.0001 selects amount mode, and any other value selects
        // percent mode.
        if(this.promotionSpecial.getFirstTimePercent() < 0.0001){
            // Switching mode clears edtDisPercent1, so the mode is fixed before the value is
            // written. The toggle runs only when the label shows the wrong mode.
            if(btnSwitchDiscount1.getText().toString().contains("$")){
                clickToBtnSwitchDiscount1();
            }
            edtDisPercent1.setText(FormatUtils.df2max.format(this.promotionSpecial.getFirstTimePromoAmount()));
        }else{
            if(btnSwitchDiscount1.getText().toString().contains("%")){
                clickToBtnSwitchDiscount1();
            }
            edtDisPercent1.setText(FormatUtils.df2max.format(this.promotionSpecial.getFirstTimePercent()));
        }
        if (discountWatcher1 == null) discountWatcher1 = new AbstractDialogFragment.ReverseTextWatcher(edtDisPercent1);
        edtDisPercent1.addTextChangedListener(discountWatcher1);
    }

    /**
     * Saves one AutoDiscountSetting, or promotionSpecial in first-time mode, off the main thread.
     * It shows the processing indicator while running and resets the form afterwards.
     */
    private static class HttpRequestSaveInfos extends AsyncTask<AutoDiscountSetting, Void, Boolean> {

        /**
         * Held weakly so a pending task does not keep the form alive. Each callback stops early
         * when the form is gone or parent.isSafe() is false.
         */
        private WeakReference<PromotionDiscount> mReference;

        /**
         * Deep copies of the cached settings taken before saved marked them inactive. This is null
         * in first-time mode and for deactivation, and then a failure leaves the cache as it is.
         */
        private List<AutoDiscountSetting> mPrevious;

        HttpRequestSaveInfos setmReference(PromotionDiscount reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        HttpRequestSaveInfos setmPrevious(List<AutoDiscountSetting> previous) {
            this.mPrevious = previous;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionDiscount reference = mReference.get();
            if (reference == null || !reference.parent.isSafe()) return;
            reference.parent.showProcessing();
        }

        @Override
        protected Boolean doInBackground(AutoDiscountSetting... settings) {

            PromotionDiscount reference = mReference.get();
            if (reference == null || !reference.parent.isSafe()) return false;
            try {
                AutoDiscountSetting setting = settings[0];
                // The station's POS id is stamped on the setting here, on the worker thread,
                // rather than in saved.
                setting.setPosId(reference.parent.mDatabase.getStation().getPosId());
                // The first-time settings are saved when that mode is selected, and the
                // AutoDiscountSetting otherwise.
                if(reference.btnFirstTime.isSelected()){
                    reference.parent.mDatabase.getPromotionModel().savePromotionSpecial(reference.promotionSpecial);
                }else{
                    reference.parent.mDatabase.getPromotionModel().saveAutoDiscountSetting(setting);
                }
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            PromotionDiscount reference = mReference.get();
            if (reference == null || !reference.parent.isSafe()) return;
            reference.parent.hideProcessing();
            // On failure the cached list is replaced by the pre-save copies, which undoes the
            // inactivation that saved applied.
            if (result != Boolean.TRUE && mPrevious != null) {
                reference.parent.mDatabase.getPromotionModel().setDiscountSettingList(mPrevious);
            }
            // An identity check works here because an autoboxed true is always Boolean.TRUE. On
            // failure the form is still reset.
            if (result == Boolean.TRUE) {
                reference.parent.requiredFieldInForm("", "Promotion Auto Discount has been Save successfully.");
            } else {
                reference.parent.requiredFieldInForm("Fail");
            }
            // Whatever the result, the form is cleared and sync is released, so the next edit
            // starts from a blank state.
            reference.resetView();
            cancel(true);
            reference.parent.sync.set(false);
        }
    }

    /**
     * Unchecks every day and gives both working lists new empty objects, so nothing already passed
     * to a request or adapter is changed. It also clears the percent and date fields and redraws
     * all three lists.
     */
    private void resetView() {
        updateAllCheckboxs(false);
        hourRangeList = new ArrayList<>();
        discountServiceDetailList = new ArrayList<>();
        edtDisPercent.getText().clear();
        edtFromDate.getText().clear();
        edtToDate.getText().clear();
        renderServiceList();
        renderHours();
        renderHistory();
    }

    /**
     * Asks for confirmation before deactivating a listed setting; it does nothing while offline.
     * Yes marks the setting inactive with the current time and saves it. No only releases sync.
     */
    public void confirmDeActivate(AutoDiscountSetting setting) {
        if(!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getString(R.string.warning), parent.getString(R.string.network_turn_off));
            return;
        }
        new AlertDialog.Builder(parent.getContext())
                .setTitle(parent.getContext().getString(R.string.confirm))
                .setMessage("Are you sure to DEACTIVATE this Auto Discount ?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    setting.setStatus(PromotionStatus.INACTIVATED);
                    setting.setTimeInactived(new Date());
                    // No previous list is passed, so after a failed request this setting keeps the
                    // inactive status set just above.
                    new HttpRequestSaveInfos().setmReference(this).execute(setting);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    parent.sync.set(false);
                }).show();
    }

    /**
     * Loads a listed setting into the form from a deep copy, so changes to the form's fields do
     * not reach the passed object. Only the date, day, apply-to, hour and discount fields are set;
     * the mode buttons stay as they are.
     */
    public void edit(AutoDiscountSetting promotionDTO) {
        AutoDiscountSetting setting = GsonUtils.deepCopy(promotionDTO, AutoDiscountSetting.class);
        if (Objects.requireNonNull(setting).getFromDate() != null) {
            edtFromDate.setText(DateUtil.formatDate(setting.getFromDate(), "MM/dd/yyyy"));
        }
        if (setting.getToDate() != null) {
            edtToDate.setText(DateUtil.formatDate(setting.getToDate(), "MM/dd/yyyy"));
        }

        // Day codes are matched as substrings in upper case, so "All Days" from saved checks every
        // box, and a list such as "MON, FRI" checks only those two. An empty string leaves the
        // boxes unchanged.
        if(!TextUtils.isEmpty(setting.getWeekdays())){
            if(setting.getWeekdays().toUpperCase().contains("ALL")){
                updateAllCheckboxs(true);
            }else{
                updateAllCheckboxs(false);
                if(setting.getWeekdays().toUpperCase().contains("MON")){
                    cbMonday.setChecked(true);
                }
                if(setting.getWeekdays().toUpperCase().contains("TUE")){
                    cbTuesday.setChecked(true);
                }
                if(setting.getWeekdays().toUpperCase().contains("WED")){
                    cbWednesday.setChecked(true);
                }
                if(setting.getWeekdays().toUpperCase().contains("THU")){
                    cbThursday.setChecked(true);
                }
                if(setting.getWeekdays().toUpperCase().contains("FRI")){
                    cbFriday.setChecked(true);
                }
                if(setting.getWeekdays().toUpperCase().contains("SAT")){
                    cbSaturday.setChecked(true);
                }
                if(setting.getWeekdays().toUpperCase().contains("SUN")){
                    cbSunday.setChecked(true);
                }
            }
        }
        // A null flag counts as unchecked.
        cbApplyToPayment.setChecked(setting.getApplyToPayment() != null && setting.getApplyToPayment());
        cbApplyToCheckin.setChecked(setting.getApplyToCheckIn() != null && setting.getApplyToCheckIn());

        // The form takes over the copy's hour list itself, so later edits in the adapter change
        // that list.
        if(setting.getHourRangeList() != null){
            hourRangeList = setting.getHourRangeList();
            renderHours();
        }

        // The watcher is removed while the stored percent is written, so it only reacts to user
        // input. In per-service mode the copy's detail list becomes the working list.
        if(setting.getApplyAllService()){
            cbApplyAll.setChecked(true);
            edtDisPercent.removeTextChangedListener(discountWatcher);
            edtDisPercent.setText(FormatUtils.df2max.format(setting.getDiscountPercent()));
            edtDisPercent.addTextChangedListener(discountWatcher);
        }else{
            cbApplyService.setChecked(true);
            discountServiceDetailList = setting.getDetailList();
            renderServiceList();
        }
    }

    private void updateAllCheckboxs(boolean checked) {
        cbMonday.setChecked(checked);
        cbTuesday.setChecked(checked);
        cbWednesday.setChecked(checked);
        cbThursday.setChecked(checked);
        cbFriday.setChecked(checked);
        cbSaturday.setChecked(checked);
        cbSunday.setChecked(checked);
    }

    /**
     * Reports percent mode when btnSwitchDiscount's label contains "%". This uses the per-service
     * button's labels, not the first-time button's.
     */
    public boolean isPercent() {
        return btnSwitchDiscount.getText().toString().contains("%");
    }

    /**
     * Opens PromotionDiscountDetail for a setting, passing the setting as Gson JSON under the
     * "content" argument.
     */
    public void showDetail(AutoDiscountSetting promotionDTO) {
        PromotionDiscountDetail dialog = new PromotionDiscountDetail();
        dialog.setParent(parent);
        Bundle args = new Bundle();
        args.putString("content", new Gson().toJson(promotionDTO));
        dialog.setArguments(args);
        FragmentManager manager = parent.getActivity().getSupportFragmentManager();
        // Without a fragment manager the dialog is not shown.
        if (manager == null) return;
        FragmentTransaction transaction = manager.beginTransaction();
        dialog.show(transaction, dialog.getClass().getSimpleName());
    }

    /**
     * Loads this station's first-time settings off the main thread. Any failure is reduced to an
     * empty PromotionSpecial.
     */
    private static class HttpRequestGetPromotionSpecialInfos extends AsyncTask<Void, Void, PromotionSpecial> {

        private WeakReference<PromotionDiscount> mReference;

        HttpRequestGetPromotionSpecialInfos setmReference(PromotionDiscount reference) {
            this.mReference = new WeakReference<>(reference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionDiscount reference = mReference.get();
            if (reference == null || !reference.parent.isSafe()) return;
            reference.parent.showProcessing();
        }

        @Override
        protected PromotionSpecial doInBackground(Void... voids) {
            PromotionSpecial promotionSpecial = new PromotionSpecial();
            PromotionDiscount reference = mReference.get();
            // Returns a blank object rather than null when the form is gone or an exception
            // occurs, so onPostExecute only has to check for an id.
            if (reference == null || !reference.parent.isSafe()) return promotionSpecial;
            try {
                return reference.parent.mDatabase.getPromotionModel().getPromotionSpecialInfos(reference.parent.mDatabase.getStation().getPosId());
            } catch (Exception ex) {
                ex.printStackTrace();
                return promotionSpecial;
            }
        }

        @Override
        protected void onPostExecute(PromotionSpecial promotionSpecial) {
            PromotionDiscount reference = mReference.get();
            if (reference == null || !reference.parent.isSafe()) return;
            reference.parent.hideProcessing();
            // Only a result with an id replaces promotionSpecial and refills the fields. A blank
            // result leaves the current values, and sync is released either way.
            if (promotionSpecial != null && promotionSpecial.getId() != null) {
                reference.promotionSpecial = promotionSpecial;
                reference.renderPromotionSpecial(promotionSpecial);
            }
            reference.parent.sync.set(false);
        }
    }

    /**
     * Rebuilds the history list from the cached settings, keeping only those whose type matches
     * the selected happy mode, sorted newest first by created date.
     */
    private void renderHistory() {
        final List<AutoDiscountSetting> lstTmp = new ArrayList<>();
        for (AutoDiscountSetting discountSetting : parent.mDatabase.getPromotionModel().getDiscountSettingList()){
            if(btnHappyHour.isSelected() && discountSetting.getType() == AutoDiscountSetting.HappyType.HOUR){
                lstTmp.add(discountSetting);
            }
            if(btnHappyWeekDays.isSelected() && discountSetting.getType() == AutoDiscountSetting.HappyType.DAY){
                lstTmp.add(discountSetting);
            }
            if(btnHappyMonths.isSelected() && discountSetting.getType() == AutoDiscountSetting.HappyType.MONTH){
                lstTmp.add(discountSetting);
            }
        }
        // newest first
        Collections.sort(lstTmp, (discount, pre_discount) -> pre_discount.getCreatedDate().compareTo(discount.getCreatedDate()));
        DiscountSettingAdapter discountSettingAdapter = new DiscountSettingAdapter(parent.getContext(), lstTmp);
        // The adapter gets a back-reference to this form, which it can use to call edit,
        // showDetail or confirmDeActivate.
        discountSettingAdapter.setParent(this);
        lvHistory.setAdapter(discountSettingAdapter);
    }

    /**
     * A new adapter is built on every call. That keeps it pointing at the current hourRangeList
     * after edit or resetView swaps the list.
     */
    public void renderHours() {
        HourRangeAdapter hourRangeAdapter = new HourRangeAdapter(parent.getContext(), hourRangeList);
        hourRangeAdapter.setParent(this);
        lvHourRange.setAdapter(hourRangeAdapter);
    }


    /**
     * Adds a blank range only while fewer than two exist. With two already present, the call just
     * redraws the list.
     */
    private void addHour() {
        if (hourRangeList == null) {
            hourRangeList = new ArrayList<>();
        }
        HourRange hourRange = new HourRange();
        if(hourRangeList.size() < 2){
            hourRangeList.add(hourRange);
        }
        renderHours();
    }

    private void addNewServiceDiscount() {
        if (discountServiceDetailList == null) discountServiceDetailList = new ArrayList<>();
        DiscountServiceDetail detail = new DiscountServiceDetail();
        // New rows start on the first service category, so at least one category must be loaded
        // before a row is added.
        detail.setCategory(parent.mDatabase.getServiceCategoryModel().getServiceCategories().get(0));
        discountServiceDetailList.add(detail);
        // The onChanged flag is cleared on every row, new and old, before the list is redrawn.
        for (DiscountServiceDetail discountServiceDetail : discountServiceDetailList){
            discountServiceDetail.setOnChanged(false);
        }
        renderServiceList();
    }
    /**
     * Builds a fresh adapter with the working rows, the categories and a names array in the same
     * order as the category list.
     */
    private void renderServiceList() {
        if (discountServiceDetailList == null) discountServiceDetailList = new ArrayList<>();
        List<ServiceCategory> lst = parent.mDatabase.getServiceCategoryModel().getServiceCategories();
        java.util.List<String> names = new ArrayList<>();
        for (ServiceCategory category : lst) {
            names.add(category.getName());
        }
        DiscountFormAdapter discountFormAdapter = new DiscountFormAdapter(parent.getContext(), discountServiceDetailList);
        discountFormAdapter.setLstServiceCategories(lst);
        discountFormAdapter.setCategoriesNames(names.toArray(new String[]{}));
        discountFormAdapter.setPromotionDiscount(this);
        lvServices.setAdapter(discountFormAdapter);
    }

    /**
     * Fails on an empty list, on any row with a discount under 0.001, and on a second row for a
     * service id already seen. For example, two rows for the same service report the second one.
     */
    private boolean validateServiceForm() {
        if (discountServiceDetailList.isEmpty()) {
            parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please Add Service to Discount.");
            return false;
        }
        Set<Object> option = new HashSet<>();
        for (DiscountServiceDetail detail : discountServiceDetailList) {
            if (detail.getDiscount() < 0.001) {
                parent.showDialog(parent.getContext().getString(R.string.warning), "Please Input Discount for service: " + detail.getServiceDTO().getName());
                return false;
            }
            Service category = detail.getServiceDTO();
            if (option.contains(category.getId())) {
                parent.showDialog(parent.getContext().getString(R.string.warning), "Can not select identical service\n -" + detail.getServiceDTO().getName());
                return false;
            } else {
                option.add(category.getId());
            }
        }
        return true;
    }
}
