/*
 * Loads the guest-list part of the general settings from the local database into a form, lets the
 * user edit it, and writes it back on a background task. setParent looks up every view in the
 * parent screen's content pane, installs the listeners, and then calls cancelled(), which fills
 * the form from the stored GeneralSetting and rebuilds the phone-list adapter. saved() copies the
 * form into the shared guestList record and passes it to HttpRequestCreate, which stores the
 * setting, copies the auto-print flag onto the station, reports the result and reloads guestList.
 * The five color rows are changed through GuestListColorDialogController, which is created with a
 * type string that callBackChooseColor later compares to choose which row to update. guestList,
 * lstMobilePhones, adapterPhone and phonePosition are state shared by the listeners, the load and
 * save paths, and the remove dialog.
 */
package com.telrolio.app.fragment.setting;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Station;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * A form controller with no views of its own: every view field is looked up in the parent's
 * content pane. setParent must therefore run before saved, validated, cancelled or
 * callBackChooseColor touch any of those fields.
 */
public class SettingGuestList extends AbstractFragment implements SettingInterface{

    /**
     * The owning settings screen. It supplies the content pane, the database (mDatabase), keyboard
     * registration, dialogs, the processing indicator and the sync flag that is cleared after a
     * load or a save.
     */
    private FragmentGeneralSetting parent;
    /**
     * The record being edited. cancelled() replaces it with the database copy. saved() replaces it
     * with a new object when it has no id and otherwise changes it in place. A successful save
     * replaces it again with a fresh read from the database.
     */
    private GeneralSetting guestList;

    private CheckBox cbPrintCustomer;
    private CheckBox cbAutoPrintCustomerLabel;
    private CheckBox cbEnableServicePrintout;
    /**
     * cbNoWaitingGuest and cbNoMinutes are exclusive only through their listeners: ticking one
     * unticks the other. Each also enables or disables its input.
     */
    private CheckBox cbNoWaitingGuest, cbNoMinutes, cbGuestListMode, cbCheckinSMS;
    private EditText edtMobilePhone, edtNoWaitingGuest, edtMsgCust, edtSubject, edtCheckinReminderSMS;
    private Spinner spinnerMinutes;
    private ListView lvMobilePhones;
    /**
     * The backing list for adapterPhone, holding phones in display format. cancelled() can replace
     * this list object, which is why it rebuilds the adapter every time.
     */
    private List<String> lstMobilePhones = new ArrayList<>();
    private ArrayAdapter<String> adapterPhone;
    /**
     * The text of these views is the color name that saved() stores, for example "TEAL". The
     * matching btnColor* buttons only show that color as a background.
     */
    TextView txtColorWalkinRandom, txtColorWalkinReqTech, txtColorApptRandom, txtColorApptReqTech, txtColorFirstTimeCust, txtTitle;
    private Button btnColorWalkinRandom, btnChooseColorWalkinRandom, btnColorWalkinRequestTech, btnChooseColorWalkinRequestTech, btnColorApptRandom, btnChooseColorApptRandom, btnColorApptRequestTech, btnChooseColorApptRequestTech, btnColorFirstTime, btnChooseColorFirstTimeCust;
    /**
     * The index of the selected row in lvMobilePhones, or -1 for none. getView reads it to gray
     * that row, and RemovePhone reads it to pick the phone to delete.
     */
    private int phonePosition = -1;
    /**
     * The spinner choices. cancelled() maps a stored 15, 30 or 45 to index 0, 1 or 2 and any other
     * value to index 3. saved() parses the selected text back to an int, so this order must stay
     * in step with that switch.
     */
    private final String[] MINUTES_LIST = new String[] { "15", "30", "45", "60" };

    @Override
    public void setParent(FragmentGeneralSetting parent){
        this.parent = parent;
        cbPrintCustomer = this.parent.getContentPane().findViewById(R.id.cbPrintCustomer);
        cbAutoPrintCustomerLabel = this.parent.getContentPane().findViewById(R.id.cbAutoPrintCustomerLabel);
        cbEnableServicePrintout = this.parent.getContentPane().findViewById(R.id.cbEnableServicePrintout);

        txtColorWalkinRandom = this.parent.getContentPane().findViewById(R.id.txtColorWalkinRandom);
        txtColorWalkinReqTech = this.parent.getContentPane().findViewById(R.id.txtColorWalkinReqTech);
        txtColorApptRandom = this.parent.getContentPane().findViewById(R.id.txtColorApptRandom);
        txtColorApptReqTech = this.parent.getContentPane().findViewById(R.id.txtColorApptReqTech);
        txtColorFirstTimeCust =  this.parent.getContentPane().findViewById(R.id.txtColorFirstTimeCust);
        btnColorWalkinRandom = this.parent.getContentPane().findViewById(R.id.btnColorWalkinRandom);
        btnChooseColorWalkinRandom = this.parent.getContentPane().findViewById(R.id.btnChooseColorWalkinRandom);
        btnColorWalkinRequestTech = this.parent.getContentPane().findViewById(R.id.btnColorWalkinRequestTech);
        btnChooseColorWalkinRequestTech = this.parent.getContentPane().findViewById(R.id.btnChooseColorWalkinRequestTech);
        btnColorApptRandom = this.parent.getContentPane().findViewById(R.id.btnColorApptRandom);
        btnChooseColorApptRandom = this.parent.getContentPane().findViewById(R.id.btnChooseColorApptRandom);
        btnColorApptRequestTech = this.parent.getContentPane().findViewById(R.id.btnColorApptRequestTech);
        btnChooseColorApptRequestTech = this.parent.getContentPane().findViewById(R.id.btnChooseColorApptRequestTech);
        btnColorFirstTime = this.parent.getContentPane().findViewById(R.id.btnColorFirstTime);
        btnChooseColorFirstTimeCust = this.parent.getContentPane().findViewById(R.id.btnChooseColorFirstTimeCust);
        // The five choose-color buttons get the same green effect. The btnColor* buttons that show
        // the current color are not styled here.
        setButtonEffect(btnChooseColorWalkinRandom, R.color.color_green);
        setButtonEffect(btnChooseColorWalkinRequestTech, R.color.color_green);
        setButtonEffect(btnChooseColorApptRandom, R.color.color_green);
        setButtonEffect(btnChooseColorApptRequestTech, R.color.color_green);
        setButtonEffect(btnChooseColorFirstTimeCust, R.color.color_green);

        //Choose WALKIN RANDOM COLOR
        btnChooseColorWalkinRandom.setOnClickListener(new View.OnClickListener() {
            // Each choose button opens a new dialog instance with its own type string.
            // callBackChooseColor compares its type argument to these same five strings, ignoring
            // case, to decide which row to update.
            @Override
            public void onClick(View v) {
                GuestListColorDialogController dl = new GuestListColorDialogController();
                dl.setSettingGuestList(SettingGuestList.this,"CHOOSE WALKIN RANDOM COLOR");

                FragmentManager fm = parent.getActivity().getSupportFragmentManager();
                // With no fragment manager the click is ignored and the unshown dialog object is
                // dropped.
                if (fm == null)
                    return;

                FragmentTransaction ft = fm.beginTransaction();
                // All five dialogs share the class simple name as their fragment tag.
                dl.show(ft, dl.getClass().getSimpleName());

            }

        });

        //Choose WALKIN REQUEST TECH COLOR
        btnChooseColorWalkinRequestTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuestListColorDialogController dl = new GuestListColorDialogController();
                // The type string here must stay identical to the one checked in
                // callBackChooseColor for the walk-in request-tech row.
                dl.setSettingGuestList(SettingGuestList.this,"CHOOSE WALKIN REQUEST TECH COLOR");

                FragmentManager fm = parent.getActivity().getSupportFragmentManager();
                if (fm == null)
                    return;

                FragmentTransaction ft = fm.beginTransaction();
                dl.show(ft, dl.getClass().getSimpleName());

            }

        });

        //Choose APPOINTMENT RANDOM COLOR
        btnChooseColorApptRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuestListColorDialogController dl = new GuestListColorDialogController();
                // This type string is the one callBackChooseColor uses to update the appointment
                // random row.
                dl.setSettingGuestList(SettingGuestList.this,"CHOOSE APPT RANDOM COLOR");

                FragmentManager fm = parent.getActivity().getSupportFragmentManager();
                if (fm == null)
                    return;

                FragmentTransaction ft = fm.beginTransaction();
                dl.show(ft, dl.getClass().getSimpleName());

            }

        });

        //Choose APPOINTMENT REQUEST TECH COLOR
        btnChooseColorApptRequestTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuestListColorDialogController dl = new GuestListColorDialogController();
                // This type string is the one callBackChooseColor uses to update the appointment
                // request-tech row.
                dl.setSettingGuestList(SettingGuestList.this,"CHOOSE APPT REQUEST TECH COLOR");

                FragmentManager fm = parent.getActivity().getSupportFragmentManager();
                if (fm == null)
                    return;

                FragmentTransaction ft = fm.beginTransaction();
                dl.show(ft, dl.getClass().getSimpleName());

            }

        });

        //Choose FIRST TIME CUSTOMER COLOR
        btnChooseColorFirstTimeCust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuestListColorDialogController dl = new GuestListColorDialogController();
                // This type string selects the first-time customer branch in callBackChooseColor,
                // the branch that maps the name through an index.
                dl.setSettingGuestList(SettingGuestList.this,"CHOOSE FIRST TIME CUST COLOR");

                FragmentManager fm = parent.getActivity().getSupportFragmentManager();
                if (fm == null)
                    return;

                FragmentTransaction ft = fm.beginTransaction();
                dl.show(ft, dl.getClass().getSimpleName());

            }

        });

        cbNoWaitingGuest = this.parent.getContentPane().findViewById(R.id.cbNoWaitingGuest);
        cbNoMinutes = this.parent.getContentPane().findViewById(R.id.cbNoMinutes);
        cbGuestListMode = this.parent.getContentPane().findViewById(R.id.cbGuestListMode);
        cbCheckinSMS = this.parent.getContentPane().findViewById(R.id.cbCheckinSMS);
        edtMobilePhone = this.parent.getContentPane().findViewById(R.id.edtMobilePhone);
        edtNoWaitingGuest = this.parent.getContentPane().findViewById(R.id.edtNoWaitingGuest);
        edtCheckinReminderSMS = this.parent.getContentPane().findViewById(R.id.edtCheckinReminderSMS);
        spinnerMinutes = this.parent.getContentPane().findViewById(R.id.spinnerMinutes);
        // The adapter is built over MINUTES_LIST, so spinner positions 0 to 3 correspond to 15,
        // 30, 45 and 60.
        CustomArrayAdapter spinnerMinutesAdapter = new CustomArrayAdapter (this.parent.getContext(), MINUTES_LIST);
        spinnerMinutesAdapter.setTextSize(22);
        spinnerMinutes.setAdapter(spinnerMinutesAdapter);
        spinnerMinutes.setPrompt("SELECT TIME:");
        edtMsgCust = this.parent.getContentPane().findViewById(R.id.edtMsgCust);
        lvMobilePhones = this.parent.getContentPane().findViewById(R.id.lvMobilePhones);
        Button btnAdd = this.parent.getContentPane().findViewById(R.id.btnAdd);
        Button btnRemove = this.parent.getContentPane().findViewById(R.id.btnRemove);
        // Both numeric fields use identical keyboard registration arguments. The two message
        // fields below share another set of arguments.
        this.parent.registerShowNumberSymbolKeyBoard(edtMobilePhone, true,320, 680, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(edtNoWaitingGuest, true,320, 680, 1110, 360);
        this.parent.registerShowKeyBoard(edtMsgCust, 320, 150, 1120, 360, 40, 40);
        this.parent.registerShowKeyBoard(edtCheckinReminderSMS, 320, 150, 1120, 360, 40, 40);

        setButtonEffect(btnAdd, R.color.color_sky_bold);
        setButtonEffect(btnRemove, R.color.color_red);

        // Both inputs start disabled. They are enabled by their checkbox listeners or directly by
        // cancelled() when the stored flag is on.
        edtNoWaitingGuest.setEnabled(false);
        spinnerMinutes.setEnabled(false);
        edtSubject = this.parent.getContentPane().findViewById(R.id.edtSubject);
        this.parent.registerShowKeyBoard(edtSubject, 320, 100, 1120, 360, 40, 40);
        this.setCapitalizeFirst(edtSubject);
        Button btnSaveSubject = this.parent.getContentPane().findViewById(R.id.btnSaveSubject);
        setButtonEffect(btnSaveSubject, R.color.color_teal);
        // Puts the subject into the second line of the check-in reminder and shows the result in
        // the reminder box. It builds the message from guestList's stored text, not from the box.
        // Example: a stored "Hi\r\nOld\r\nBye" with subject "New" splits into three parts, part 1
        // becomes "New", and the box shows "Hi\nNew\nBye".
        btnSaveSubject.setOnClickListener(v -> {
            String subject = edtSubject.getText().toString();
            // An empty subject leaves the reminder untouched.
            if (subject.isEmpty()){return;}
            // The subject is placed only when the message splits into more than two lines. Windows
            // line breaks are tried first.
            String[] contents = guestList.getCheckinReminderMessage().split("\r\n");
            if (contents.length > 2) {
                contents[1] = subject;
            }
            else{
                // Falls back to plain newlines. With two or fewer lines nothing is replaced, and
                // the message is just rejoined with "\n".
                contents = guestList.getCheckinReminderMessage().split("\n");
                if (contents.length > 2) {
                    contents[1] = subject;
                }
            }
            edtCheckinReminderSMS.setText(TextUtils.join("\n", contents));
        });

        // Loads the stored values now that every view exists. It also creates adapterPhone, which
        // the add button and the list click listener below rely on.
        this.cancelled();

        // Adds the typed phone only when the box is not empty, parent.validatePhone accepts the
        // phone, and the exact same text is not already in the list.
        btnAdd.setOnClickListener(v -> {
            if (edtMobilePhone.getText().length() > 0) {

                String phone = edtMobilePhone.getText().toString();
                // A rejected phone stays in the box so the user can correct it.
                if (!parent.validatePhone(phone)){
                    return;
                }

                // A duplicate clears the box without adding a second entry.
                if (lstMobilePhones.contains(phone)) {
                    edtMobilePhone.getText().clear();
                    return;
                } else {
                    lstMobilePhones.add(phone);

                    // The list changed in place, so the adapter is told to redraw the new row.
                    adapterPhone.notifyDataSetChanged();
                    edtMobilePhone.getText().clear();
                }
            }
        });

        // A tap selects the row. The redraw lets getView gray the new row and clear the gray from
        // the previous one.
        lvMobilePhones.setOnItemClickListener((adapterView, view, position, id) -> {
            phonePosition = position;
            adapterPhone.notifyDataSetChanged();
        });

        btnRemove.setOnClickListener(new RemovePhone());

        // Ticking one threshold box unticks the other, and the other's listener then disables its
        // own input. Example: ticking "number of guests" while "minutes" is on turns minutes off
        // and disables the spinner.
        cbNoWaitingGuest.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbNoMinutes.setChecked(false);
                edtNoWaitingGuest.setEnabled(true);
                edtNoWaitingGuest.requestFocus();
            } else {
                edtNoWaitingGuest.setEnabled(false);
            }
        });

        // This mirrors the guest-count listener. Ticking minutes clears the guest-count box, which
        // then disables edtNoWaitingGuest.
        cbNoMinutes.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbNoWaitingGuest.setChecked(false);
                spinnerMinutes.setEnabled(true);
                spinnerMinutes.requestFocus();
            } else {
                spinnerMinutes.setEnabled(false);
            }
        });

        edtMobilePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while reformatPhone runs, so any change it makes to
                // the same text does not re-enter this method. It is attached again right after.
                edtMobilePhone.removeTextChangedListener(this);
                // An empty box is not reformatted, so clearing the field after an add does not
                // call reformatPhone.
                if (s.length() > 0) {
                    reformatPhone(edtMobilePhone, s);
                }
                edtMobilePhone.addTextChangedListener(this);
            }
        });

    }

    @Override
    public void saved() {
        // Saving needs the network. When offline nothing is changed, so the stored setting keeps
        // its values and no task starts.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            this.parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        // When there is no stored record, or the record has no id, a fresh GeneralSetting is
        // filled. Otherwise the loaded record is updated and keeps its id.
        if (this.guestList == null || this.guestList.getId() == null) {
            this.guestList = new GeneralSetting();
        }

        //Service Printout and Label
        this.guestList.setEnableServicePrintout(cbEnableServicePrintout.isChecked());
        this.guestList.setPrintCustomerLabel(cbPrintCustomer.isChecked());
        this.guestList.setAutoPrintCustomerLabel(cbAutoPrintCustomerLabel.isChecked());



        // Both flags are saved as shown, even when the count and minutes inputs are disabled.
        this.guestList.setActiveNumber(cbNoWaitingGuest.isChecked());
        this.guestList.setActiveTime(cbNoMinutes.isChecked());

        // An empty guest count falls back to 4. Otherwise the text is parsed, so "6" stores 6.
        if (edtNoWaitingGuest.getText().length() > 0) {
            this.guestList.setNumberGuest(NumberUtil.parseInt(edtNoWaitingGuest.getText().toString()));
        } else {
            this.guestList.setNumberGuest(4);
        }

        // The selected spinner text is parsed, so choosing "45" stores 45.
        if (spinnerMinutes.getSelectedItem().toString().length() > 0) {
            this.guestList.setNumberMinute(NumberUtil.parseInt(spinnerMinutes.getSelectedItem().toString()));
        } else {
            this.guestList.setNumberMinute(30);
        }

        // strip dashes from a copy of the phones before save, so the shown list keeps its format
        List<String> storedPhones = new ArrayList<>(lstMobilePhones);
        ListIterator<String> litr = storedPhones.listIterator();
        while (litr.hasNext()) {
            // Example: "555-123-4567" is stored as "5551234567", while lstMobilePhones keeps the
            // dashed form for display.
            litr.set(litr.next().toString().replaceAll("-",""));
        }

        // Stored as one comma-joined string. Two phones "111" and "222" become "111,222", and
        // cancelled() splits on the same comma.
        this.guestList.setReceivePhones(TextUtils.join(",", storedPhones));
        this.guestList.setGuestListSMSMode(cbGuestListMode.isChecked());
        this.guestList.setAlertNumberGuestMessage(edtMsgCust.getText().toString());
        this.guestList.setCheckinReminderSMSMode(cbCheckinSMS.isChecked());
        this.guestList.setCheckinReminderMessage(edtCheckinReminderSMS.getText().toString());
        // Stamps the record with the POS id read from the database's station.
        this.guestList.setPosMachineId(parent.mDatabase.getStation().getPosId());
        // The colors are saved as the names currently shown in the text views. cancelled() and
        // callBackChooseColor are the methods that set those names.
        this.guestList.setWalkinRandom(txtColorWalkinRandom.getText().toString());
        this.guestList.setWalkinTech(txtColorWalkinReqTech.getText().toString());
        this.guestList.setApptRandom(txtColorApptRandom.getText().toString());
        this.guestList.setApptTech(txtColorApptReqTech.getText().toString());
        this.guestList.setFirstCust(txtColorFirstTimeCust.getText().toString());
        // The save runs asynchronously. The success or failure message and the reload of guestList
        // happen later, in onPostExecute.
        new HttpRequestCreate(parent, this).execute(guestList);
    }

    @Override
    public boolean validated() {
        if (cbNoWaitingGuest.isChecked() && edtNoWaitingGuest.getText().length() == 0) {
            parent.requiredFieldInForm("Please input the number of waiting guests.");
            edtNoWaitingGuest.requestFocus();
            return false;
        }
        if (cbNoMinutes.isChecked() && spinnerMinutes.getSelectedItem().toString().length() == 0) {
            parent.requiredFieldInForm("Please input the number of minutes.");
            spinnerMinutes.requestFocus();
            return false;
        }
        // A message is required only when the guest-list SMS mode is on. The check-in reminder
        // text is not checked here.
        if (cbGuestListMode.isChecked() && edtMsgCust.getText().length() == 0) {
            parent.requiredFieldInForm("Please input the message.");
            edtMsgCust.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void cancelled() {
        parent.showProcessing();
        this.guestList = parent.mDatabase.getGeneralSettingModel().getGeneralSetting();
        if (this.guestList != null && this.guestList.getId() != null) {
            cbPrintCustomer.setChecked(guestList.isPrintCustomerLabel());
            // The auto-print box is read from the station record, not from the setting. That
            // matches the station update HttpRequestCreate makes after a save.
            cbAutoPrintCustomerLabel.setChecked(parent.mDatabase.getStation().isAutoPrintCustomerLabel());
            cbEnableServicePrintout.setChecked(guestList.getEnableServicePrintout());
            // A null count shows an empty box, which saved() would then store as 4.
            edtNoWaitingGuest.setText(this.guestList.getNumberGuest() == null ? "" :
                    this.guestList.getNumberGuest().toString());
            if (this.guestList.getNumberMinute() != null) {
                // Example: 45 selects index 2, while 60 or any other value, such as 20, selects
                // index 3, which is "60".
                switch (this.guestList.getNumberMinute()) {
                    case 15:
                        spinnerMinutes.setSelection(0);
                        break;
                    case 30:
                        spinnerMinutes.setSelection(1);
                        break;
                    case 45:
                        spinnerMinutes.setSelection(2);
                        break;
                    default:
                        spinnerMinutes.setSelection(3);
                        break;
                }
            }
            // The input is enabled directly here as well, because on the first load from setParent
            // the checkbox listeners are not attached yet.
            if (this.guestList.getActiveNumber() != null && this.guestList.getActiveNumber()) {
                cbNoWaitingGuest.setChecked(true);
                edtNoWaitingGuest.setEnabled(true);
            }

            if (this.guestList.getActiveTime() != null && this.guestList.getActiveTime()) {
                cbNoMinutes.setChecked(true);
                spinnerMinutes.setEnabled(true);
            }

            // A null or empty phone string gives an empty list.
            if (this.guestList.getReceivePhones() != null
                    && this.guestList.getReceivePhones().length() > 0) {
                // Copied into an ArrayList because Arrays.asList has a fixed size, and the add and
                // remove buttons need a list that can grow and shrink.
                lstMobilePhones = new ArrayList<>(Arrays.asList(this.guestList.getReceivePhones().split(",")));

               if (!lstMobilePhones.isEmpty()) {
                    ListIterator<String> litr = lstMobilePhones.listIterator();
                    while (litr.hasNext()) {
                        // Each stored number is passed through FragmentGeneralSetting.formatPhone
                        // for display. saved() strips dashes again before storing.
                        litr.set(FragmentGeneralSetting.formatPhone(litr.next().toString()));
                    }
               }

            } else {
                lstMobilePhones = new ArrayList<>();
            }
            // A null mode is treated as off.
            if (this.guestList.getGuestListSMSMode() != null && this.guestList.getGuestListSMSMode()) {
                cbGuestListMode.setChecked(true);
            } else {
                cbGuestListMode.setChecked(false);
            }
            // An empty stored message leaves the box's current text in place. The same applies to
            // the reminder message below.
            if (this.guestList.getAlertNumberGuestMessage() != null
                    && this.guestList.getAlertNumberGuestMessage().length() > 0) {
                edtMsgCust.setText(this.guestList.getAlertNumberGuestMessage());
            }

            if (this.guestList.getCheckinReminderSMSMode() != null && this.guestList.getCheckinReminderSMSMode()) {
                cbCheckinSMS.setChecked(true);
            } else {
                cbCheckinSMS.setChecked(false);
            }
            if (this.guestList.getCheckinReminderMessage() != null
                    && this.guestList.getCheckinReminderMessage().length() > 0) {
                edtCheckinReminderSMS.setText(this.guestList.getCheckinReminderMessage());
            }
        }


        // A new adapter wrapped around whatever list object lstMobilePhones holds now. It has to
        // be rebuilt here because the reference may have just been replaced.
        adapterPhone = new ArrayAdapter <String> (parent.getContext(), android.R.layout.simple_list_item_1, lstMobilePhones) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                // Each row is 40 sp high, converted to pixels with the device's display metrics.
                textView.setLayoutParams  (new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics()) ));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(0xFF000000);
                // The gray marks the row stored in phonePosition. Since that index is reset to -1
                // below, no row is gray right after a load.
                if (position == phonePosition) {
                    view.setBackgroundColor(Color.GRAY);
                } else {
                    // The background is set explicitly because ListView reuses row views through
                    // convertView, and a reused row could otherwise keep an old gray.
                    view.setBackgroundColor(0x00000000);
                }
                return view;
            }
        };
        // The selection is cleared because the rows may now hold different phones.
        phonePosition = -1;
        lvMobilePhones.setAdapter(adapterPhone);
        edtMobilePhone.getText().clear();
        // The stored color name is shown as text and mapped to a button drawable. A name outside
        // the eight cases still sets the text but leaves the background as it was.
        if (guestList != null && guestList.getWalkinRandom()!=null){
            txtColorWalkinRandom.setText(guestList.getWalkinRandom());
            switch (guestList.getWalkinRandom()){
                case "BLUE":
                    btnColorWalkinRandom.setBackgroundResource(R.drawable.btn_item_blue);
                    break;
                case "VIOLET":
                    btnColorWalkinRandom.setBackgroundResource(R.drawable.btn_alt_violet);
                    break;
                case "TEAL":
                    btnColorWalkinRandom.setBackgroundResource(R.drawable.btn_alt_teal);
                    break;
                case "PINK":
                    btnColorWalkinRandom.setBackgroundResource(R.drawable.btn_alt_pink);
                    break;
                case "ORANGE":
                    btnColorWalkinRandom.setBackgroundResource(R.drawable.btn_alt_orange);
                    break;
                case "RED":
                    btnColorWalkinRandom.setBackgroundResource(R.drawable.btn_item_red);
                    break;
                case "DARKBLUE":
                    btnColorWalkinRandom.setBackgroundResource(R.drawable.btn_item_dark_blue);
                    break;
                case "GREEN":
                    btnColorWalkinRandom.setBackgroundResource(R.drawable.btn_menu_green);
                    break;
            }
        }
        //Walkin Req Tech
        if (guestList != null && guestList.getWalkinTech()!=null){
            txtColorWalkinReqTech.setText(guestList.getWalkinTech());
            // Same eight-name mapping as the walk-in random row, applied to the walk-in
            // request-tech button.
            switch (guestList.getWalkinTech()){
                case "BLUE":
                    btnColorWalkinRequestTech.setBackgroundResource(R.drawable.btn_item_blue);
                    break;
                case "VIOLET":
                    btnColorWalkinRequestTech.setBackgroundResource(R.drawable.btn_alt_violet);
                    break;
                case "TEAL":
                    btnColorWalkinRequestTech.setBackgroundResource(R.drawable.btn_alt_teal);
                    break;
                case "PINK":
                    btnColorWalkinRequestTech.setBackgroundResource(R.drawable.btn_alt_pink);
                    break;
                case "ORANGE":
                    btnColorWalkinRequestTech.setBackgroundResource(R.drawable.btn_alt_orange);
                    break;
                case "RED":
                    btnColorWalkinRequestTech.setBackgroundResource(R.drawable.btn_item_red);
                    break;
                case "DARKBLUE":
                    btnColorWalkinRequestTech.setBackgroundResource(R.drawable.btn_item_dark_blue);
                    break;
                case "GREEN":
                    btnColorWalkinRequestTech.setBackgroundResource(R.drawable.btn_menu_green);
                    break;
            }
        }
        //Apt Random
        if (guestList != null && guestList.getApptRandom()!=null){
            txtColorApptRandom.setText(guestList.getApptRandom());
            // Same mapping, applied to the appointment random button.
            switch (guestList.getApptRandom()){
                case "BLUE":
                    btnColorApptRandom.setBackgroundResource(R.drawable.btn_item_blue);
                    break;
                case "VIOLET":
                    btnColorApptRandom.setBackgroundResource(R.drawable.btn_alt_violet);
                    break;
                case "TEAL":
                    btnColorApptRandom.setBackgroundResource(R.drawable.btn_alt_teal);
                    break;
                case "PINK":
                    btnColorApptRandom.setBackgroundResource(R.drawable.btn_alt_pink);
                    break;
                case "ORANGE":
                    btnColorApptRandom.setBackgroundResource(R.drawable.btn_alt_orange);
                    break;
                case "RED":
                    btnColorApptRandom.setBackgroundResource(R.drawable.btn_item_red);
                    break;
                case "DARKBLUE":
                    btnColorApptRandom.setBackgroundResource(R.drawable.btn_item_dark_blue);
                    break;
                case "GREEN":
                    btnColorApptRandom.setBackgroundResource(R.drawable.btn_menu_green);
                    break;
            }
        }
        //Apt Req Tech
        if (guestList != null && guestList.getApptTech()!=null){
            txtColorApptReqTech.setText(guestList.getApptTech());
            // Same mapping, applied to the appointment request-tech button.
            switch (guestList.getApptTech()){
                case "BLUE":
                    btnColorApptRequestTech.setBackgroundResource(R.drawable.btn_item_blue);
                    break;
                case "VIOLET":
                    btnColorApptRequestTech.setBackgroundResource(R.drawable.btn_alt_violet);
                    break;
                case "TEAL":
                    btnColorApptRequestTech.setBackgroundResource(R.drawable.btn_alt_teal);
                    break;
                case "PINK":
                    btnColorApptRequestTech.setBackgroundResource(R.drawable.btn_alt_pink);
                    break;
                case "ORANGE":
                    btnColorApptRequestTech.setBackgroundResource(R.drawable.btn_alt_orange);
                    break;
                case "RED":
                    btnColorApptRequestTech.setBackgroundResource(R.drawable.btn_item_red);
                    break;
                case "DARKBLUE":
                    btnColorApptRequestTech.setBackgroundResource(R.drawable.btn_item_dark_blue);
                    break;
                case "GREEN":
                    btnColorApptRequestTech.setBackgroundResource(R.drawable.btn_menu_green);
                    break;
            }
        }
        //First Time Customer
        if (guestList != null && guestList.getFirstCust()!=null){
            txtColorFirstTimeCust.setText(guestList.getFirstCust());
            // Same mapping, applied directly by name to the first-time button here, while
            // callBackChooseColor goes through an index for this row.
            switch (guestList.getFirstCust()){
                case "BLUE":
                    btnColorFirstTime.setBackgroundResource(R.drawable.btn_item_blue);
                    break;
                case "VIOLET":
                    btnColorFirstTime.setBackgroundResource(R.drawable.btn_alt_violet);
                    break;
                case "TEAL":
                    btnColorFirstTime.setBackgroundResource(R.drawable.btn_alt_teal);
                    break;
                case "PINK":
                    btnColorFirstTime.setBackgroundResource(R.drawable.btn_alt_pink);
                    break;
                case "ORANGE":
                    btnColorFirstTime.setBackgroundResource(R.drawable.btn_alt_orange);
                    break;
                case "RED":
                    btnColorFirstTime.setBackgroundResource(R.drawable.btn_item_red);
                    break;
                case "DARKBLUE":
                    btnColorFirstTime.setBackgroundResource(R.drawable.btn_item_dark_blue);
                    break;
                case "GREEN":
                    btnColorFirstTime.setBackgroundResource(R.drawable.btn_menu_green);
                    break;
            }
        }
        // Hidden only after every view is filled, so the indicator covers the whole reload.
        parent.hideProcessing();
        // Clears the parent's sync flag, as onPostExecute also does after a save.
        parent.sync.set(false);
    }

    @Override
    public void defaultSetting() {

    }

    /**
     * Asks for confirmation before deleting the selected phone. When phonePosition is -1 the click
     * does nothing.
     */
    private class RemovePhone implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            if (phonePosition >= 0) {
                new AlertDialog.Builder(parent.getContext())
                        .setTitle(parent.getContext().getString(R.string.confirm))
                        .setMessage("Are you sure to REMOVE " + lstMobilePhones.get(phonePosition))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes,
                                (dialog, which) -> {
                                    // phonePosition is an int, so the index overload of
                                    // List.remove is used rather than remove by value.
                                    lstMobilePhones.remove(phonePosition);
                                    adapterPhone.notifyDataSetChanged();
                                    // The selection is reset so that the next removal needs a
                                    // fresh tap on a row.
                                    phonePosition = -1;
                                })
                        .setNegativeButton(android.R.string.no, null).show();
            }

        }
    }

    /**
     * Saves on a background thread in three steps. onPreExecute shows the indicator,
     * doInBackground writes the setting and the station, and onPostExecute reports the result and
     * refreshes guestList. It is static and holds only weak references, so the task itself keeps
     * neither fragment alive.
     */
    private static class HttpRequestCreate extends AsyncTask<GeneralSetting, Void, Boolean> {

        // Weak references will still allow the fragments to be garbage-collected
        private WeakReference<FragmentGeneralSetting> mSettingReference;
        /**
         * Held so onPostExecute can refresh guestList after a save. It is ignored when the object
         * is already gone.
         */
        private WeakReference<SettingGuestList> mSettingGuestListReference;

        HttpRequestCreate(FragmentGeneralSetting context, SettingGuestList setting) {
            this.mSettingReference = new WeakReference<>(context);
            this.mSettingGuestListReference = new WeakReference<>(setting);
        }

        @Override
        protected void onPreExecute() {
            FragmentGeneralSetting settingFragment = mSettingReference.get();
            // When the screen is gone or not safe to use, the indicator is skipped, and
            // doInBackground bails out on the same check.
            if (settingFragment == null || !settingFragment.isSafe())
                return;
            settingFragment.showProcessing();
        }

        @Override
        protected Boolean doInBackground(GeneralSetting... generalSettings) {
            FragmentGeneralSetting settingFragment = mSettingReference.get();
            // null means the save did not run, unlike false, which means it failed. onPostExecute
            // ignores null entirely.
            if (settingFragment == null || !settingFragment.isSafe())
                return null;
            try {
                // Only the first argument is used. saved() always passes exactly one record.
                GeneralSetting guestList = generalSettings[0];
                settingFragment.mDatabase.getGeneralSettingModel().createGeneralSetting(guestList);

                //Update Station for Auto Print Customer Label
                Station station = settingFragment.mDatabase.getStation();
                if (station != null){
                    station.setAutoPrintCustomerLabel(guestList.getAutoPrintCustomerLabel());
                    settingFragment.mDatabase.getSalonModel().updateStation(station);
                }
            } catch (Exception e) {
                // Any exception from either write is printed and turned into false, which reports
                // the failure message.
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // When the background step was skipped, nothing is hidden, reported or reset here.
            if (result == null)
                return;
            FragmentGeneralSetting settingFragment = mSettingReference.get();
            if (settingFragment == null || !settingFragment.isSafe())
                return;
            settingFragment.hideProcessing();
            // Compares the Boolean result by value, so a boxed true matches.
            if (Objects.equals(result, true)) {
                settingFragment.requiredFieldInForm("Guest List Setting has been updated successfully.");
                SettingGuestList guestListSetting = mSettingGuestListReference.get();
                // guestList is re-read from the database, so a following save starts from the
                // stored record and its id rather than from the object just sent.
                if (guestListSetting != null)
                    guestListSetting.guestList = settingFragment.mDatabase.getGeneralSettingModel().getGeneralSetting();
            } else {
                // Failure keeps the edited guestList as it was, so the user can retry without
                // losing input.
                settingFragment.requiredFieldInForm("Guest List Setting could not be updated.");
            }
            this.cancel(true);
            settingFragment.sync.set(false);
        }
    }

    public void callBackChooseColor(String btnColor,String type){
        // Used only by the first-time customer branch, where it stays -1 for an unknown name.
        int index = -1;
        // The five type checks are separate ifs, but the strings differ, so at most one branch
        // matches a given type.
        if (type.equalsIgnoreCase("CHOOSE WALKIN RANDOM COLOR")){
            //Walkin RANDOM
            txtColorWalkinRandom.setText(btnColor);
            // The name is stored as text first, so it is saved even when it matches none of the
            // eight drawable cases.
            switch (btnColor){
                case "BLUE":
                    btnColorWalkinRandom.setBackgroundResource(R.drawable.btn_item_blue);
                    break;
                case "VIOLET":
                    btnColorWalkinRandom.setBackgroundResource(R.drawable.btn_alt_violet);
                    break;
                case "TEAL":
                    btnColorWalkinRandom.setBackgroundResource(R.drawable.btn_alt_teal);
                    break;
                case "PINK":
                    btnColorWalkinRandom.setBackgroundResource(R.drawable.btn_alt_pink);
                    break;
                case "ORANGE":
                    btnColorWalkinRandom.setBackgroundResource(R.drawable.btn_alt_orange);
                    break;
                case "RED":
                    btnColorWalkinRandom.setBackgroundResource(R.drawable.btn_item_red);
                    break;
                case "DARKBLUE":
                    btnColorWalkinRandom.setBackgroundResource(R.drawable.btn_item_dark_blue);
                    break;
                case "GREEN":
                    btnColorWalkinRandom.setBackgroundResource(R.drawable.btn_menu_green);
                    break;
            }
        }
        // Walk-in request-tech row. It uses the same eight-name drawable mapping as the other
        // rows.
        if (type.equalsIgnoreCase("CHOOSE WALKIN REQUEST TECH COLOR")){
            //Walkin Req Tech
            txtColorWalkinReqTech.setText(btnColor);
            switch (btnColor){
                case "BLUE":
                    btnColorWalkinRequestTech.setBackgroundResource(R.drawable.btn_item_blue);
                    break;
                case "VIOLET":
                    btnColorWalkinRequestTech.setBackgroundResource(R.drawable.btn_alt_violet);
                    break;
                case "TEAL":
                    btnColorWalkinRequestTech.setBackgroundResource(R.drawable.btn_alt_teal);
                    break;
                case "PINK":
                    btnColorWalkinRequestTech.setBackgroundResource(R.drawable.btn_alt_pink);
                    break;
                case "ORANGE":
                    btnColorWalkinRequestTech.setBackgroundResource(R.drawable.btn_alt_orange);
                    break;
                case "RED":
                    btnColorWalkinRequestTech.setBackgroundResource(R.drawable.btn_item_red);
                    break;
                case "DARKBLUE":
                    btnColorWalkinRequestTech.setBackgroundResource(R.drawable.btn_item_dark_blue);
                    break;
                case "GREEN":
                    btnColorWalkinRequestTech.setBackgroundResource(R.drawable.btn_menu_green);
                    break;
            }
        }
        // Appointment random row, with the same text-then-drawable steps.
        if (type.equalsIgnoreCase("CHOOSE APPT RANDOM COLOR")){
            //Apt Random
            txtColorApptRandom.setText(btnColor);
            switch (btnColor){
                case "BLUE":
                    btnColorApptRandom.setBackgroundResource(R.drawable.btn_item_blue);
                    break;
                case "VIOLET":
                    btnColorApptRandom.setBackgroundResource(R.drawable.btn_alt_violet);
                    break;
                case "TEAL":
                    btnColorApptRandom.setBackgroundResource(R.drawable.btn_alt_teal);
                    break;
                case "PINK":
                    btnColorApptRandom.setBackgroundResource(R.drawable.btn_alt_pink);
                    break;
                case "ORANGE":
                    btnColorApptRandom.setBackgroundResource(R.drawable.btn_alt_orange);
                    break;
                case "RED":
                    btnColorApptRandom.setBackgroundResource(R.drawable.btn_item_red);
                    break;
                case "DARKBLUE":
                    btnColorApptRandom.setBackgroundResource(R.drawable.btn_item_dark_blue);
                    break;
                case "GREEN":
                    btnColorApptRandom.setBackgroundResource(R.drawable.btn_menu_green);
                    break;
            }
        }
        // Appointment request-tech row, with the same text-then-drawable steps.
        if (type.equalsIgnoreCase("CHOOSE APPT REQUEST TECH COLOR")){
            //Apt Req Tech
            txtColorApptReqTech.setText(btnColor);
            switch (btnColor){
                case "BLUE":
                    btnColorApptRequestTech.setBackgroundResource(R.drawable.btn_item_blue);
                    break;
                case "VIOLET":
                    btnColorApptRequestTech.setBackgroundResource(R.drawable.btn_alt_violet);
                    break;
                case "TEAL":
                    btnColorApptRequestTech.setBackgroundResource(R.drawable.btn_alt_teal);
                    break;
                case "PINK":
                    btnColorApptRequestTech.setBackgroundResource(R.drawable.btn_alt_pink);
                    break;
                case "ORANGE":
                    btnColorApptRequestTech.setBackgroundResource(R.drawable.btn_alt_orange);
                    break;
                case "RED":
                    btnColorApptRequestTech.setBackgroundResource(R.drawable.btn_item_red);
                    break;
                case "DARKBLUE":
                    btnColorApptRequestTech.setBackgroundResource(R.drawable.btn_item_dark_blue);
                    break;
                case "GREEN":
                    btnColorApptRequestTech.setBackgroundResource(R.drawable.btn_menu_green);
                    break;
            }
        }
        if (type.equalsIgnoreCase("CHOOSE FIRST TIME CUST COLOR")){
            //First Time Customer
            txtColorFirstTimeCust.setText(btnColor);
            // This row maps the name to an index from 0 to 7 first and then the index to a
            // drawable. Example: "PINK" gives 3, which selects btn_alt_pink. An unknown name
            // leaves -1, so the second switch matches nothing.
            switch (btnColor){
                case "ORANGE":
                    index = 4;
                    break;
                case "DARKBLUE":
                    index = 6;
                    break;
                case "VIOLET":
                    index = 1;
                    break;
                case "RED":
                    index = 5;
                    break;
                case "BLUE":
                    index = 0;
                    break;
                case "PINK":
                    index = 3;
                    break;
                case "TEAL":
                    index = 2;
                    break;
                case "GREEN":
                    index = 7;
                    break;
            }
            // The index order is blue, violet, teal, pink, orange, red, dark blue, green, which is
            // the order of the name cases in the other rows.
            switch (index){
                case 0:
                    btnColorFirstTime.setBackgroundResource(R.drawable.btn_item_blue);
                    break;
                case 1:
                    btnColorFirstTime.setBackgroundResource(R.drawable.btn_alt_violet);
                    break;
                case 2:
                    btnColorFirstTime.setBackgroundResource(R.drawable.btn_alt_teal);
                    break;
                case 3:
                    btnColorFirstTime.setBackgroundResource(R.drawable.btn_alt_pink);
                    break;
                case 4:
                    btnColorFirstTime.setBackgroundResource(R.drawable.btn_alt_orange);
                    break;
                case 5:
                    btnColorFirstTime.setBackgroundResource(R.drawable.btn_item_red);
                    break;
                case 6:
                    btnColorFirstTime.setBackgroundResource(R.drawable.btn_item_dark_blue);
                    break;
                case 7:
                    btnColorFirstTime.setBackgroundResource(R.drawable.btn_menu_green);
                    break;
            }
        }

    }
}
