/*
 * Binds a settings page of checkboxes, number boxes, a phone list and two terminal lists to a
 * CustDisplaySetting. It loads stored values into the controls, and sends edited values to the
 * database model in a background task. setParent must run first: it looks up every view, wires
 * listeners and creates the phone adapter, then calls cancelled() to fill the form and
 * processStandAloneForm() to build the terminal lists. The parent fragment is shared state: its
 * mDatabase supplies the stored setting and the switchable terminals, and its sync flag is cleared
 * after a load or a finished save. Two AsyncTask subclasses hold the fragment and this form
 * through weak references, so a task that finishes after either is gone skips its UI steps.
 */
package com.telrolio.app.fragment.setting;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.CustDisplaySetting;
import com.telrolio.app.model.DisplayMode;
import com.telrolio.app.model.Station;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * setParent must be the first call on an instance, because every other method reads the view
 * fields that it fills.
 */
public class SettingCustDisplay implements SettingInterface {

    /**
     * Owner of the content pane; every view lookup, dialog, progress indicator and database access
     * goes through it.
     */
    private FragmentGeneralSetting parent;
    /**
     * The setting last loaded from the model or last filled for sending. saved() fills it in
     * place, so a number box left empty keeps whatever value the object already held.
     */
    private CustDisplaySetting setting;

    private CheckBox newNumber;
    private CheckBox allNumber;
    private EditText durationNewCustomer;
    private EditText durationAllCustomer;
    private CheckBox notifyAllResults;
    private CheckBox notifyUnSatResults;
    private EditText point;

    private CheckBox slideShow;
    private CheckBox videoShow;
    private EditText durationOfSlide;
    private EditText mobileRegisteredEntry;
    private EditText registerScreen;
    private EditText evalScreen;

    private CheckBox cbTechReg;
    private CheckBox cbServiceReg;
    private CheckBox enableDrink;
    private EditText edtDeductionAmt;
    private CheckBox cbDrinkDeduction;
    private CheckBox cbColor;
    private CheckBox cbDisplayPromotion;
    private CheckBox cbCustMobileSeftEntry;

    private CheckBox cbEnableTip;
    private CheckBox cbTipByPercent;
    private CheckBox cbDisplayTipByPercent;
    private CheckBox cbTipByFinalDue;
    private CheckBox cbLargeTipDisplay;
    private EditText percent1;
    private EditText percent2;
    private EditText percent3;
    private EditText percent4;

    private EditText editMobilePhone;

    /**
     * Backing list of phoneAdapter, holding phones in their display form with dashes; saved()
     * strips the dashes only from a copy, so this list is never changed by a save.
     */
    private final List<String> phoneList = new ArrayList<>();
    private ArrayAdapter<String> phoneAdapter;
    /**
     * -1 means no phone row is selected. Otherwise it is the row drawn in gray and the row that
     * RemovePhone deletes.
     */
    private int phonePosition = -1;

    private ListView lvTerminalOne;
    private ListView lvTerminalTwo;
    private ArrayAdapter<String> adapterSerialOne;
    private ArrayAdapter<String> adapterSerialTwo;
    /**
     * -1 means no row is selected in that terminal list. The adapters compare each row's position
     * against these values to pick the gray highlight.
     */
    private int positionSerialOne = -1;
    private int positionSerialTwo = -1;
    /**
     * One label per switchable terminal, in the order of the database list. Each
     * processStandAloneForm call replaces it with a new list.
     */
    private List<String> lstSerialName = new ArrayList<>();
    /**
     * Holds the first four labels at most and is shown in lvTerminalOne. Its size is the offset
     * that the second list adds to turn a row position into a database index.
     */
    private final List<String> lstSubSerialNameOne = new ArrayList<>();
    /**
     * Labels from the fifth terminal onward, shown in lvTerminalTwo; empty when there are four
     * terminals or fewer.
     */
    private final List<String> lstSubSerialNameTwo = new ArrayList<>();

    /**
     * Looks up every control, wires the percentage caps, phone formatting and drink enable rules,
     * and creates the phone adapter. It then loads the stored values and builds the terminal
     * lists; the order of these last steps matters, as noted below.
     */
    @Override
    public void setParent(final FragmentGeneralSetting parent) {
        // The owner is stored before any lookup, since each findViewById below goes through
        // parent.getContentPane().
        this.parent = parent;

        // Display only for new numbers
        newNumber = this.parent.getContentPane().findViewById(R.id.cbForNew);
        // Display duration (sec)
        durationNewCustomer = (EditText) this.parent.getContentPane().findViewById(R.id.edtDisplayDuration);
        // Display before/after all
        allNumber = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbForAll);
        // Display duration (sec) before/after all
        durationAllCustomer = (EditText) this.parent.getContentPane().findViewById(R.id.edtBeforeAfterDisplay);

        // Registers the parent's number and symbol keyboard for the two duration boxes. The same
        // call with the same arguments is repeated for most numeric boxes below.
        this.parent.registerShowNumberSymbolKeyBoard(durationNewCustomer, true,
                320, 680, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(durationAllCustomer, true,
                320, 680, 1110, 360);

        // Notify all results
        notifyAllResults = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbNotifyAll);
        // Notify unsatisfied results
        notifyUnSatResults = (CheckBox) this.parent.getContentPane().findViewById(R.id.cbUnSat);
        // Notification point
        point = (EditText) this.parent.getContentPane().findViewById(R.id.edtNotifyPoint);
        editMobilePhone = this.parent.getContentPane().findViewById(R.id.edtMobilePhone);
        // Add, remove and the phone list view are kept as locals, because only the listeners set
        // later in this method use them.
        final Button btnAdd = this.parent.getContentPane().findViewById(R.id.btnAdd);
        final Button btnRemove = this.parent.getContentPane().findViewById(R.id.btnRemove);
        final ListView lvMobilePhones = this.parent.getContentPane().findViewById(R.id.lvMobilePhones);
        parent.registerShowNumberSymbolKeyBoard(point, true, 320, 680, 1110, 360);

        // Ads slide show
        slideShow = this.parent.getContentPane().findViewById(R.id.cbSlideShow);
        videoShow = this.parent.getContentPane().findViewById(R.id.cbVideoShow);
        // Slide duration
        durationOfSlide = this.parent.getContentPane().findViewById(R.id.edtDuration);
        this.parent.registerShowNumberSymbolKeyBoard(durationOfSlide, true,
                320, 680, 1110, 360);

        mobileRegisteredEntry = (EditText) this.parent.getContentPane().findViewById(R.id.edtMobileRegister);
        registerScreen = this.parent.getContentPane().findViewById(R.id.edtRegisterScreen);
        evalScreen = this.parent.getContentPane().findViewById(R.id.edtEvalSCreen);

        this.parent.registerShowNumberSymbolKeyBoard(mobileRegisteredEntry, true,
                320, 680, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(registerScreen, true,
                320, 680, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(evalScreen, true,
                320, 680, 1110, 360);

        // Enable technician registration
        cbTechReg = this.parent.getContentPane().findViewById(R.id.cbTechReg);
        // Enable service registration
        cbServiceReg = this.parent.getContentPane().findViewById(R.id.cbServiceReg);

        // Enable drink module
        enableDrink = this.parent.getContentPane().findViewById(R.id.cbDrink);
        cbDrinkDeduction = this.parent.getContentPane().findViewById(R.id.cbDrinkDeduction);
        edtDeductionAmt = this.parent.getContentPane().findViewById(R.id.edtDeductionAmt);

        // Colored
        cbColor = this.parent.getContentPane().findViewById(R.id.cbColor);

        // Display promotion
        cbDisplayPromotion = this.parent.getContentPane().findViewById(R.id.cbDisplayPromotion);
        // Customer mobile self entry
        cbCustMobileSeftEntry = this.parent.getContentPane().findViewById(R.id.cbCustMobileSeftEntry);

        // Enable tip
        cbEnableTip = this.parent.getContentPane().findViewById(R.id.cbEnableTip);
        // Large text screen
        cbLargeTipDisplay = this.parent.getContentPane().findViewById(R.id.cbLargeTipDisplay);

        // Tip by percent
        cbTipByPercent = this.parent.getContentPane().findViewById(R.id.cbTipByPercent);
        cbDisplayTipByPercent = this.parent.getContentPane().findViewById(R.id.cbDisplayTipByPercent);
        cbTipByFinalDue = this.parent.getContentPane().findViewById(R.id.cbTipByFinalDue);
        // Percent text box 1
        percent1 = this.parent.getContentPane().findViewById(R.id.percent1);
        // Caps the first percentage at 100. After each edit an all-digit value above 100, such as
        // 150, is replaced with 100 and the cursor is moved to the end.
        percent1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches before setText, because setText would otherwise call
                // afterTextChanged again from inside this call.
                percent1.removeTextChangedListener(this);
                // Only non-empty, all-digit text is tested, so an empty box or text with other
                // characters is left as typed.
                if (s.length() > 0 && TextUtils.isDigitsOnly(s.toString()) && NumberUtil.parseInt(s.toString())>100){
                    percent1.setText(FormatUtils.df0.format(100));
                    percent1.setSelection(FormatUtils.df0.format(100).length());

                }
                // Reattached so that the next edit is checked again.
                percent1.addTextChangedListener(this);
            }
        });
        parent.registerShowNumberSymbolKeyBoard(percent1, true,
                320, 680, 1110, 360);
        // Percent text box 2
        percent2 = this.parent.getContentPane().findViewById(R.id.percent2);
        // Same cap as the first box: typing 250 leaves "100", while 99 stays unchanged.
        percent2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detached during the replacement so the setText below does not re-enter this
                // watcher.
                percent2.removeTextChangedListener(this);
                if (s.length() > 0 && TextUtils.isDigitsOnly(s.toString()) && Integer.valueOf(NumberUtil.parseInt(s.toString()))>100){
                    percent2.setText(100 + "");
                    percent2.setSelection((100 + "").length());

                }
                percent2.addTextChangedListener(this);
            }
        });
        parent.registerShowNumberSymbolKeyBoard(percent2, true,
                320, 680, 1110, 360);
        // Percent text box 3
        percent3 = this.parent.getContentPane().findViewById(R.id.percent3);
        // Same cap of 100 for the third box, using the same detach, replace and reattach steps.
        percent3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                percent3.removeTextChangedListener(this);
                if (s.length() > 0 && TextUtils.isDigitsOnly(s.toString()) && Integer.valueOf(NumberUtil.parseInt(s.toString()))>100){
                    percent3.setText(100 + "");
                    percent3.setSelection((100 + "").length());

                }
                percent3.addTextChangedListener(this);
            }
        });
        parent.registerShowNumberSymbolKeyBoard(percent3, true,
                320, 680, 1110, 360);
        // Percent text box 4
        percent4 = this.parent.getContentPane().findViewById(R.id.percent4);
        // Same cap of 100 for the fourth box.
        percent4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                percent4.removeTextChangedListener(this);
                if (s.length() > 0 && TextUtils.isDigitsOnly(s.toString()) && Integer.valueOf(NumberUtil.parseInt(s.toString()))>100){
                    percent4.setText(100 + "");
                    percent4.setSelection((100 + "").length());
                }
                percent4.addTextChangedListener(this);
            }
        });
        parent.registerShowNumberSymbolKeyBoard(percent4, true,
                320, 680, 1110, 360);

        parent.registerShowNumberSymbolKeyBoard(editMobilePhone, true,
                320, 680, 1110, 360);
        // The deduction amount box is the only one here registered with false as the second
        // argument and a different fourth value.
        parent.registerShowNumberSymbolKeyBoard(edtDeductionAmt,
                false, 320, 100, 1110, 360);

        // Switch Mode
        lvTerminalOne = (ListView) this.parent.getContentPane().findViewById(R.id.lvTerminalOne);
        lvTerminalTwo = (ListView) this.parent.getContentPane().findViewById(R.id.lvTerminalTwo);

        // Adds the typed phone only when the box is non-empty, the text is not already listed
        // (compared as the formatted text) and parent.validatePhone accepts it. An empty box or a
        // duplicate is simply cleared.
        btnAdd.setOnClickListener(v -> {
            if ((editMobilePhone.getText().length() > 0) && !phoneList.contains(editMobilePhone.getText().toString())) {
                if (parent.validatePhone(editMobilePhone.getText().toString())){
                    phoneList.add(editMobilePhone.getText().toString());
                    phoneAdapter.notifyDataSetChanged();
                } else {
                    // An invalid phone returns before the clear, so the typed text stays in the
                    // box for correction.
                    return;
                }
            }
            editMobilePhone.getText().clear();
        });
        // A tap only selects the row; notifyDataSetChanged redraws the list so that getView moves
        // the gray highlight to it.
        lvMobilePhones.setOnItemClickListener((adapterView, view, position, id) -> {
            phonePosition = position;
            phoneAdapter.notifyDataSetChanged();
        });
        btnRemove.setOnClickListener(new RemovePhone());

        // Reformats the phone while it is typed through AbstractFragment.reformatPhone. The
        // watcher detaches first, so the edit made by the reformat does not re-enter it.
        editMobilePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editMobilePhone.removeTextChangedListener(this);
                if (s.length() > 0) {
                    AbstractFragment.reformatPhone(editMobilePhone, s);
                }
                editMobilePhone.addTextChangedListener(this);
            }
        });

        // Adapter over phoneList. It has to exist before the cancelled() call at the end of this
        // method, because cancelled() calls notifyDataSetChanged on it.
        phoneAdapter = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, phoneList) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);

                final TextView tv = view.findViewById(android.R.id.text1);
                // Each row gets full width and a height of 40sp, converted to pixels for this
                // screen's density.
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics())));
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.BLACK);
                // The selected row is drawn gray and every other row is transparent, so after a
                // redraw only one row is highlighted.
                if (position == phonePosition) {
                    view.setBackgroundColor(Color.GRAY);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                return view;
            }
        };
        lvMobilePhones.setAdapter(phoneAdapter);

        // Keeps the deduction controls in step with the drink box. Unchecking drinks disables both
        // the deduction box and the amount box. Checking it enables the deduction box, and enables
        // the amount box only if deduction is already checked.
        enableDrink.setOnClickListener(v-> {
            if (enableDrink.isChecked()) {
                cbDrinkDeduction.setEnabled(true);
                edtDeductionAmt.setEnabled(cbDrinkDeduction.isChecked());
            } else {
                cbDrinkDeduction.setEnabled(false);
                edtDeductionAmt.setEnabled(false);
            }
        });

        // The amount box can be edited only while deduction is checked. Since this box is disabled
        // while drinks are off, the rule holds together with the drink box's own listener.
        cbDrinkDeduction.setOnClickListener(v-> {
            edtDeductionAmt.setEnabled(cbDrinkDeduction.isChecked());
        });

        AbstractFragment.setButtonEffect(btnAdd, R.color.color_sky_bold);
        AbstractFragment.setButtonEffect(btnRemove, R.color.color_red);
        // Fills every control from the stored setting. This call comes after the adapter is
        // created, because cancelled() refreshes phoneAdapter.
        this.cancelled();

        // Builds the terminal lists last, once the list views have been looked up above.
        processStandAloneForm();
    }

    /**
     * Builds one label per switchable terminal from its mode, an underscore and a counter that
     * starts at 1. For example, a first terminal whose mode is Register gives "Register_1". A null
     * or empty terminal list gives an empty list.
     */
    private ArrayList<String> renderTerminalNameFormat(){
        ArrayList<String> terminalNameList = new ArrayList<>();
        if (parent.mDatabase.getTerminalsSwitch() == null || parent.mDatabase.getTerminalsSwitch().size() == 0) {
            return terminalNameList;
        }
        // The counter starts at 1 while list indexes start at 0, so the label "X_3" belongs to
        // database index 2.
        int count = 1;
        for (Station terminal : parent.mDatabase.getTerminalsSwitch()) {
            terminalNameList.add(terminal.getMode() + "_" +count);
            count++;
        }
        return terminalNameList;
    }

    /**
     * Rebuilds both terminal lists from the database. With six terminals, labels 0 to 3 go to list
     * one and labels 4 and 5 go to list two; with three terminals, all go to list one and list two
     * stays empty. It also runs after every successful mode switch.
     */
    public void processStandAloneForm(){
        lstSerialName.clear();
        lstSubSerialNameOne.clear();
        lstSubSerialNameTwo.clear();

        lstSerialName = renderTerminalNameFormat();
        // With no terminals it returns after clearing the two sub-lists, and no new adapters are
        // set.
        if (lstSerialName.size() == 0){
            return;
        }
        // Four is the split point: the first list shows at most four rows and the rest go to the
        // second list.
        if (lstSerialName.size() > 4){
            lstSubSerialNameOne.addAll(lstSerialName.subList(0, 4));
            lstSubSerialNameTwo.addAll(lstSerialName.subList(4, lstSerialName.size()));
        } else {
            lstSubSerialNameOne.addAll(lstSerialName);
        }

        // Each call creates a new adapter and a new click listener over the refreshed sub-lists.
        processActionItemOnListViewOne();
        processActionItemOnListViewTwo();
    }

    /**
     * Shows the first sub-list. A tap highlights the row and asks whether to switch that
     * terminal's mode. Yes starts GetSwitchMode, and No clears the selection.
     */
    private void processActionItemOnListViewOne(){
        adapterSerialOne = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, lstSubSerialNameOne) {

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);

                final TextView tv = view.findViewById(android.R.id.text1);
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics())));
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.BLACK);
                if (position == positionSerialOne) {
                    view.setBackgroundColor(Color.GRAY);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                return view;
            }
        };
        lvTerminalOne.setAdapter(adapterSerialOne);
        lvTerminalOne.setOnItemClickListener((adapterView, view, position, id) -> {
            positionSerialOne = position;
            adapterSerialOne.notifyDataSetChanged();
            // The row must exist in the sub-list before its label is read for the message.
            if (lstSubSerialNameOne != null && lstSubSerialNameOne.size() > 0 && positionSerialOne >=0){
                new AlertDialog.Builder(this.parent.getContext())
                        .setTitle(this.parent.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to SWITCH MODE with " + lstSubSerialNameOne.get(positionSerialOne) + " ?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            if (parent.mDatabase.getTerminalsSwitch() != null && parent.mDatabase.getTerminalsSwitch().size() > 0) {
                                // The row position is used as the database index directly, because
                                // list one starts at the first terminal.
                                final String terminal = parent.mDatabase.getTerminalsSwitch().get(positionSerialOne).getSerialNumber();
                                // The new mode is the opposite of the label's prefix. "Register_2"
                                // switches to TurnTracker, and any other prefix switches to
                                // Register.
                                final String mode = lstSubSerialNameOne.get(positionSerialOne).split("_")[0].equalsIgnoreCase(DisplayMode.Register.name()) ? DisplayMode.TurnTracker.name() : DisplayMode.Register.name();
                                // Inside these lambdas, this is the form itself, which the task
                                // later rebuilds after a success.
                                final GetSwitchMode async = new GetSwitchMode(parent, this);
                                // Mode and index are set before execute, because the task reads
                                // them in its background and post steps.
                                async.setMode(mode);
                                async.setSourceIndex(positionSerialOne);
                                async.execute(terminal);
                            }
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> {
                            // Declining clears the highlight and leaves the terminal unchanged.
                            positionSerialOne = -1;
                            adapterSerialOne.notifyDataSetChanged();
                        })
                        .show();
            }

        });
    }

    /**
     * Works like the first list, for labels five onward. Each row position is offset by the size
     * of the first sub-list to reach the terminal in the database list.
     */
    private void processActionItemOnListViewTwo(){
        adapterSerialTwo = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, lstSubSerialNameTwo) {

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);

                final TextView tv = view.findViewById(android.R.id.text1);
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics())));
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.BLACK);
                if (position == positionSerialTwo) {
                    view.setBackgroundColor(Color.GRAY);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                return view;
            }
        };
        lvTerminalTwo.setAdapter(adapterSerialTwo);
        lvTerminalTwo.setOnItemClickListener((adapterView, view, position, id) -> {
            positionSerialTwo = position;
            adapterSerialTwo.notifyDataSetChanged();
            // The row must exist in the second sub-list before its label is read for the message.
            if (lstSubSerialNameTwo != null && lstSubSerialNameTwo.size() > 0 && positionSerialTwo >=0){
                new AlertDialog.Builder(this.parent.getContext())
                        .setTitle(this.parent.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to SWITCH MODE with " + lstSubSerialNameTwo.get(positionSerialTwo) + " ?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            if (parent.mDatabase.getTerminalsSwitch() != null && parent.mDatabase.getTerminalsSwitch().size() > 0) {
                                // Adds the size of list one to the row. With four rows in list
                                // one, row 1 of list two is database index 5.
                                final String terminal = parent.mDatabase.getTerminalsSwitch().get(positionSerialTwo + lstSubSerialNameOne.size()).getSerialNumber();
                                // Same flip as the first list: a Register prefix switches to
                                // TurnTracker, and any other prefix switches to Register.
                                final String mode = lstSubSerialNameTwo.get(positionSerialTwo).split("_")[0].equalsIgnoreCase(DisplayMode.Register.name()) ? DisplayMode.TurnTracker.name() : DisplayMode.Register.name();
                                final GetSwitchMode async = new GetSwitchMode(parent, this);
                                async.setMode(mode);
                                // The same offset index is passed to the task, so the cached
                                // terminal it updates on success is the one that was switched.
                                async.setSourceIndex(positionSerialTwo + lstSubSerialNameOne.size());
                                async.execute(terminal);
                            }
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> {
                            // Declining clears the highlight and leaves the terminal unchanged.
                            positionSerialTwo = -1;
                            adapterSerialTwo.notifyDataSetChanged();
                        })
                        .show();
            }

        });
    }

    /**
     * Leaves the form and the stored setting unchanged.
     */
    @Override
    public void defaultSetting() {

    }

    /**
     * Copies every control into setting and starts HttpRequestCreate with it. This method does not
     * call validated() itself.
     */
    @Override
    public void saved() {
        // Saving needs the network. When offline nothing is changed, so the stored setting keeps
        // its values and no task starts.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE){
            parent.showDialog(this.parent.getContext().getString(R.string.warning),
                    this.parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        // With no stored setting a new object is filled; otherwise the loaded object is
        // overwritten in place.
        if (this.setting == null) {
            this.setting = new CustDisplaySetting();
        }
        // The setting is tagged with this station's POS id before it is sent.
        setting.setPosMachineId(this.parent.mDatabase.getStation().getPosId());
        setting.setNewNumber(newNumber.isChecked());
        // Empty number boxes are skipped rather than cleared, so the previous value stays in
        // setting. The same rule holds for the other number boxes below.
        if (!durationNewCustomer.getText().toString().isEmpty()) {
            setting.setDurationNewCustomer(NumberUtil.parseInt(this.durationNewCustomer.getText().toString()));
        }
        setting.setAllNumber(allNumber.isChecked());
        if (!durationAllCustomer.getText().toString().isEmpty()) {
            setting.setDurationAllCustomer(NumberUtil.parseInt(this.durationAllCustomer.getText().toString()));
        }

        setting.setNotifyAllResults(notifyAllResults.isChecked());
        setting.setNotifyUnSatResults(notifyUnSatResults.isChecked());
        if (!point.getText().toString().isEmpty()) {
            setting.setPoint(NumberUtil.parseInt(this.point.getText().toString()));
        }
        setting.setSlideShow(slideShow.isChecked());
        setting.setVideoShow(videoShow.isChecked());
        if (!durationOfSlide.getText().toString().isEmpty()) {
            setting.setDurationOfSlide(NumberUtil.parseInt(this.durationOfSlide.getText().toString()));
        }
        if (!mobileRegisteredEntry.getText().toString().isEmpty()) {
            setting.setMobileRegisteredEntry(NumberUtil.parseInt(this.mobileRegisteredEntry.getText().toString()));
        }
        if (!registerScreen.getText().toString().isEmpty()) {
            setting.setRegisterScreen(NumberUtil.parseInt(this.registerScreen.getText().toString()));
        }
        if (!evalScreen.getText().toString().isEmpty()) {
            setting.setEvalScreen(NumberUtil.parseInt(this.evalScreen.getText().toString()));
        }

        setting.setTechRegOpt(cbTechReg.isChecked());
        setting.setServiceRegOpt(cbServiceReg.isChecked());

        setting.setEnableDrink(enableDrink.isChecked());
        setting.setEnableDrinkDeduction(cbDrinkDeduction.isChecked());
        // An empty amount box stores 2.0, whether or not deduction is checked.
        if (TextUtils.isEmpty(edtDeductionAmt.getText())) {
            setting.setDrinkDeductionAmount(2.0);
        } else {
            setting.setDrinkDeductionAmount(NumberUtil.parseDouble(edtDeductionAmt.getText().toString()));
        }

        // Strips dashes from a copy of each phone before joining them with commas, so "12-34" is
        // sent as "1234". phoneList itself keeps its formatted entries.
        final List<String> sentPhones = new ArrayList<>(phoneList);
        ListIterator<String> iterator = sentPhones.listIterator();
        while (iterator.hasNext()){
            iterator.set(iterator.next().toString().replaceAll("-",""));
        }
        // The cleaned phones are joined with commas, so "1234" and "5678" are sent as "1234,5678".
        // An empty list gives an empty string.
        final String joined = TextUtils.join(",", sentPhones);
        setting.setReceiveNotifyPhones(joined);

        setting.setEnableColor(cbColor.isChecked());
        setting.setDisplayPromotion(cbDisplayPromotion.isChecked());
        setting.setCustMobileSeftEntry(cbCustMobileSeftEntry.isChecked());

        setting.setTipByPercentage(cbTipByPercent.isChecked());
        setting.setTipByFinalDue(cbTipByFinalDue.isChecked());
        setting.setEnableTip(cbEnableTip.isChecked());
        setting.setLargeTipDisplay(cbLargeTipDisplay.isChecked());
        setting.setDisplayTipByPercent(cbDisplayTipByPercent.isChecked());

        // Encodes the four percentages as one string separated by bars, with a single space for an
        // empty box. Boxes 10, empty, 20, empty give "10| |20| ", which cancelled() parses back.
        String percentValues = "";
        if (!TextUtils.isEmpty(percent1.getText())) {
            percentValues += (percent1.getText().toString() + "|");
        } else {
            percentValues += (" |");
        }
        if (!TextUtils.isEmpty(percent2.getText())) {
            percentValues += (percent2.getText().toString() + "|");
        } else {
            percentValues += (" |");
        }
        if (!TextUtils.isEmpty(percent3.getText())) {
            percentValues += (percent3.getText().toString() + "|");
        } else {
            percentValues += (" |");
        }
        if (!TextUtils.isEmpty(percent4.getText())) {
            percentValues += percent4.getText().toString();
        } else {
            percentValues += (" ");
        }
        setting.setPercentValueGroup(percentValues);

        // The write runs off the main thread. On success the task's post step reloads setting from
        // the model.
        final HttpRequestCreate createSetting = new HttpRequestCreate(parent, this);
        createSetting.execute(setting);
    }

    /**
     * Checks a single rule: when both drinks and deduction are checked, the amount box must not be
     * empty. On failure the parent shows the message, focus moves to the box and the result is
     * false. With drinks unchecked, nothing is checked.
     */
    @Override
    public boolean validated() {
        boolean valid = true;
        if (enableDrink.isChecked()) {
            if (cbDrinkDeduction.isChecked() && TextUtils.isEmpty(edtDeductionAmt.getText())) {
                parent.requiredFieldInForm("Please input the amount of drink deduction.");
                edtDeductionAmt.requestFocus();
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Reloads the stored setting into every control and drops unsaved edits, between
     * showProcessing and hideProcessing, then clears the parent's sync flag. A null stored setting
     * leaves all controls as they are.
     */
    @Override
    public void cancelled() {
        parent.showProcessing();
        this.setting = parent.mDatabase.getGeneralSettingModel().getCustDisplaySetting();
        if (this.setting != null) {
            newNumber.setChecked(this.setting.getNewNumber());
            // A null number becomes an empty box, which saved() then skips, so the null is not
            // replaced by a number.
            durationNewCustomer.setText(this.setting.getDurationNewCustomer() != null ? this.setting.getDurationNewCustomer().toString() : "");
            allNumber.setChecked(this.setting.getAllNumber());
            durationAllCustomer.setText(this.setting.getDurationAllCustomer() != null ? this.setting.getDurationAllCustomer().toString() : "");
            notifyAllResults.setChecked(this.setting.getNotifyAllResults());
            notifyUnSatResults.setChecked(this.setting.getNotifyUnSatResults());
            point.setText(this.setting.getPoint() != null ? this.setting.getPoint().toString() : "");
            // Reload the list so repeated cancels do not duplicate phones. A null or blank stored
            // phone string leaves it empty.
            phoneList.clear();
            // The selection is reset along with the list, so no stale index points past the
            // reloaded rows.
            phonePosition = -1;
            if (this.setting.getReceiveNotifyPhones() != null && !this.setting.getReceiveNotifyPhones().trim().isEmpty()) {
                phoneList.addAll(Arrays.asList(this.setting.getReceiveNotifyPhones().split(",")));
                if (!phoneList.isEmpty()){
                    ListIterator<String> iterator = phoneList.listIterator();
                    while (iterator.hasNext()){
                        // Each stored number goes through AbstractFragment.formatPhone before
                        // display; saved() strips the dashes again when sending.
                        iterator.set(AbstractFragment.formatPhone(iterator.next().toString()));
                    }
                }
            }
            // Redraws the phone list after it is cleared and refilled.
            phoneAdapter.notifyDataSetChanged();
            slideShow.setChecked(this.setting.getSlideShow());
            videoShow.setChecked(this.setting.getVideoShow());
            durationOfSlide.setText(this.setting.getDurationOfSlide() != null ? this.setting.getDurationOfSlide().toString() : "");
            mobileRegisteredEntry.setText(this.setting.getMobileRegisteredEntry() != null ? this.setting.getMobileRegisteredEntry().toString() : "");
            registerScreen.setText(this.setting.getRegisterScreen() != null ? this.setting.getRegisterScreen().toString() : "");
            evalScreen.setText(this.setting.getEvalScreen() != null ? this.setting.getEvalScreen().toString() : "");

            // A null flag leaves its checkbox unchecked; the same default applies to the nullable
            // flags below.
            cbTechReg.setChecked(this.setting.getTechRegOpt() != null ? this.setting.getTechRegOpt() : false);
            cbServiceReg.setChecked(this.setting.getServiceRegOpt() != null ? this.setting.getServiceRegOpt() : false);
            enableDrink.setChecked(this.setting.getEnableDrink());
            cbDrinkDeduction.setChecked(this.setting.isEnableDrinkDeduction());
            edtDeductionAmt.setText(this.setting.getDrinkDeductionAmount().toString());

            // Repeats the enable rule of the drink box's click listener, because setChecked does
            // not fire click listeners.
            if (setting.getEnableDrink()){
                cbDrinkDeduction.setEnabled(true);
            } else {
                cbDrinkDeduction.setEnabled(false);
                edtDeductionAmt.setEnabled(false);
            }
            // The amount box ends up enabled only when both drinks and deduction are on.
            edtDeductionAmt.setEnabled(setting.getEnableDrink() && setting.isEnableDrinkDeduction());

            cbColor.setChecked(this.setting.getEnableColor() != null ? this.setting.getEnableColor() : false);
            cbDisplayPromotion.setChecked(this.setting.getDisplayPromotion() != null ? this.setting.getDisplayPromotion() : false);
            cbCustMobileSeftEntry.setChecked(this.setting.getCustMobileSeftEntry() != null ? this.setting.getCustMobileSeftEntry() : false);
            cbTipByPercent.setChecked(this.setting.getTipByPercentage() != null ? this.setting.getTipByPercentage() : false);
            cbDisplayTipByPercent.setChecked(this.setting.getDisplayTipByPercent() != null ? this.setting.getDisplayTipByPercent() : false);
            cbTipByFinalDue.setChecked(this.setting.getTipByFinalDue() != null ? this.setting.getTipByFinalDue() : false);
            cbEnableTip.setChecked(this.setting.getEnableTip() != null ? this.setting.getEnableTip() : false);
            cbLargeTipDisplay.setChecked(this.setting.getLargeTipDisplay() != null ? this.setting.getLargeTipDisplay() : false);
            // The large-tip row's grandparent view is hidden unless the app type is PAXE800. This
            // method never makes it visible again.
            if (!ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                ((View) cbLargeTipDisplay.getParent().getParent()).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(this.setting.getPercentValueGroup()) && this.setting.getPercentValueGroup().length() > 0) {
                final String number = this.setting.getPercentValueGroup();
                // "[|]" matches a literal bar, since a bare "|" is regex alternation. saved() always
                // writes a space for an empty last slot, which keeps split() from dropping it as a
                // trailing empty string; a value with fewer pieces clears the boxes it lacks.
                String[] arrPercent = number.split("[|]");
                // A stored "10| |20| " splits into "10", " ", "20" and " ". The spaces fail
                // isDigitsOnly, so boxes two and four are cleared and boxes one and three are
                // filled.
                if (arrPercent.length > 0 && TextUtils.isDigitsOnly(arrPercent[0])){
                    percent1.setText(arrPercent[0]);
                } else {
                    percent1.getText().clear();
                }
                if (arrPercent.length > 1 && TextUtils.isDigitsOnly(arrPercent[1])){
                    percent2.setText(arrPercent[1]);
                } else {
                    percent2.getText().clear();
                }
                if (arrPercent.length > 2 && TextUtils.isDigitsOnly(arrPercent[2])){
                    percent3.setText(arrPercent[2]);
                } else {
                    percent3.getText().clear();
                }
                if (arrPercent.length > 3 && TextUtils.isDigitsOnly(arrPercent[3])){
                    percent4.setText(arrPercent[3]);
                } else {
                    percent4.getText().clear();
                }
            } else {
                // With no stored percentages, all four boxes are emptied.
                percent1.getText().clear();
                percent2.getText().clear();
                percent3.getText().clear();
                percent4.getText().clear();
            }
        }
        // The progress indicator is hidden even when the stored setting was null.
        parent.hideProcessing();
        // Clears the parent's sync flag once the form matches the stored setting.
        this.parent.sync.set(false);
    }

    /**
     * Asks before deleting the selected phone. With no selection (phonePosition -1), a tap does
     * nothing. Yes removes the row and clears the selection; No keeps both.
     */
    private class RemovePhone implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (phonePosition >= 0) {
                new AlertDialog.Builder(parent.getContext())
                        .setTitle(parent.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to REMOVE " + phoneList.get(phonePosition))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // This is remove(int), which deletes by index, because phonePosition
                            // is an int and not a String.
                            phoneList.remove(phonePosition);
                            phoneAdapter.notifyDataSetChanged();
                            phonePosition = -1;
                        }).setNegativeButton(android.R.string.no, null).show();
            }
        }
    }

    /**
     * Writes one CustDisplaySetting through the general-setting model on a background thread. The
     * result is TRUE on success, FALSE when the write throws, and null when the fragment is gone
     * or not safe; a null result makes the post step do nothing.
     */
    private static class HttpRequestCreate extends AsyncTask<CustDisplaySetting, Void, Boolean> {

        /**
         * Weak references let the fragment and the form be freed while the task runs. Each step
         * reads them again and skips its work when they are gone.
         */
        private final WeakReference<FragmentGeneralSetting> mSettingReference;
        private final WeakReference<SettingCustDisplay> mSettingCustDisplayReference;

        HttpRequestCreate(FragmentGeneralSetting setting, SettingCustDisplay settingCustDisplay) {
            this.mSettingReference = new WeakReference<>(setting);
            this.mSettingCustDisplayReference = new WeakReference<>(settingCustDisplay);
        }

        @Override
        protected void onPreExecute() {
            final FragmentGeneralSetting setting = mSettingReference.get();
            // The progress indicator is shown only while the fragment still exists and reports
            // isSafe.
            if (setting != null && setting.isSafe()) {
                setting.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(CustDisplaySetting... setting) {
            final FragmentGeneralSetting fragment = mSettingReference.get();
            if (fragment != null && fragment.isSafe()) {
                try {
                    // Only the first argument is written; saved() passes exactly one setting.
                    fragment.mDatabase.getGeneralSettingModel().createCustDisplaySetting(setting[0]);
                    return Boolean.TRUE;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception becomes FALSE, which the post step shows as "Fail".
                    return Boolean.FALSE;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A null result skips every post step, including hiding the progress indicator and
            // clearing sync.
            if (result == null) return;
            final FragmentGeneralSetting setting = mSettingReference.get();
            if (setting != null && setting.isSafe()) {
                setting.hideProcessing();
                // On success the form's setting is reloaded from the model, so the next save
                // starts from what the model holds.
                if (Objects.equals(result, Boolean.TRUE)) {
                    setting.requiredFieldInForm("Customer Display has been updated successfully.");
                    final SettingCustDisplay mSettingCustDisplay = mSettingCustDisplayReference.get();
                    if (mSettingCustDisplay != null){
                        mSettingCustDisplay.setting = setting.mDatabase.getGeneralSettingModel().getCustDisplaySetting();
                    }
                } else {
                    setting.requiredFieldInForm("Fail");
                }
                this.cancel(true);
                // The sync flag is cleared after both success and failure.
                setting.sync.set(false);
            }
        }
    }

    /**
     * Sends a mode switch for one terminal serial number. setMode and setSourceIndex must be
     * called before execute, since the background and post steps read them. On success the cached
     * terminal at sourceIndex gets the new mode and the lists are rebuilt with no selection. On
     * failure "Fail" is shown and the lists stay as they are.
     */
    private static class GetSwitchMode extends AsyncTask<String, Void, Boolean> {

        private final WeakReference<FragmentGeneralSetting> mSettingReference;
        private final WeakReference<SettingCustDisplay> mSettingCustDisplayReference;
        /**
         * The defaults are an empty mode and index -1. With -1 the success step skips updating the
         * cached terminal.
         */
        private String mode = "";
        private int sourceIndex = -1;

        GetSwitchMode(FragmentGeneralSetting setting, SettingCustDisplay settingCustDisplay) {
            this.mSettingReference = new WeakReference<>(setting);
            this.mSettingCustDisplayReference = new WeakReference<>(settingCustDisplay);
        }

        @Override
        protected void onPreExecute() {
            final FragmentGeneralSetting setting = mSettingReference.get();
            if (setting != null && setting.isSafe()) {
                setting.showProcessing();
            }
        }

        /**
         * Must be called before execute, because doInBackground sends this mode.
         */
        void setMode(String mode) {
            this.mode = mode;
        }

        /**
         * Must be called before execute, because onPostExecute uses this index to update the
         * cached terminal list.
         */
        void setSourceIndex(int sourceIndex) {
            this.sourceIndex = sourceIndex;
        }

        @Override
        protected Boolean doInBackground(String... terminal) {
            final FragmentGeneralSetting fragment = mSettingReference.get();
            // The switch is sent only while the fragment exists and reports isSafe; otherwise the
            // result is null and the post step does nothing.
            if (fragment != null && fragment.isSafe()) {
                try {
                    final String serialNumber = terminal[0];
                    // Sends the terminal's serial number together with this station's POS id and
                    // the name of the new mode.
                    fragment.mDatabase.getSalonModel().switchModeTerminal(serialNumber, fragment.mDatabase.getStation().getPosId(), mode);
                    return Boolean.TRUE;
                } catch (Exception e) {
                    // Any exception becomes FALSE, and onPostExecute shows "Fail" for it.
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) return;
            final FragmentGeneralSetting setting = mSettingReference.get();
            if (setting != null && setting.isSafe()) {
                setting.hideProcessing();
                if (Objects.equals(result, Boolean.TRUE)) {
                    // The index is -1 only if setSourceIndex was never called; both list views
                    // pass a row position of zero or more.
                    if (sourceIndex >= 0) {
                        setting.mDatabase.getTerminalsSwitch().get(sourceIndex).setMode(mode);
                    }
                    final SettingCustDisplay mSettingCustDisplay = mSettingCustDisplayReference.get();
                    if (mSettingCustDisplay != null){
                        // After the rebuild, the switched terminal's label carries its new mode
                        // prefix, so the next tap on it proposes the opposite switch.
                        mSettingCustDisplay.positionSerialOne = -1;
                        mSettingCustDisplay.positionSerialTwo = -1;
                        mSettingCustDisplay.processStandAloneForm();
                    }
                    setting.requiredFieldInForm("Switch Mode has been updated successfully.");
                } else {
                    setting.requiredFieldInForm("Fail");
                }
                this.cancel(true);
            }
        }
    }

}
