/*
 * Runs the customer-receipt part of the general settings screen. setParent looks up this section's
 * widgets in the parent fragment's content pane and wires their listeners, then calls cancelled(),
 * which loads the stored GeneralSetting, the printer list and the station's printer-function
 * settings into the form. addPrinter and editPrinter share currentPrinter and the add button's
 * label to switch between adding a printer and updating one. validated() checks the form, and
 * saved() writes it back into the GeneralSetting, turns both printer lists into JSON with Gson and
 * starts an AsyncTask that stores them and reloads the setting. The parent's sync flag is cleared
 * when loading ends, and after a save finishes while the parent is still usable.
 */
package com.telrolio.app.fragment.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.PrinterSettingAdapter;
import com.telrolio.app.custom.NoScrollableListView;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.PrintFunction;
import com.telrolio.app.model.PrinterInfo;
import com.telrolio.app.model.PrinterSetting;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;
import com.telrolio.app.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Every widget field stays null until setParent runs, so every other method depends on setParent
 * having been called first.
 */
public class SettingCustReceipt implements SettingInterface {

    /**
     * Supplies the content pane, the soft keyboards, the dialogs, the processing indicator and the
     * database that this section uses.
     */
    private FragmentGeneralSetting parent;
    private Spinner            spinnerComType;

    /**
     * The header fields are saved as one "|"-joined string, the two footer fields as another and
     * the four remark fields as a third, and each is split back into the same positions on load.
     */
    private EditText           edtSalonName,
            edtAddressNumber,
            edtAddressCity,
            edtPhone,
            edtWebsite,
            edtFooterTitle,
            edtFooterDesc,
            edtNumberOfCopy,
            edtRemarks1,
            edtRemarks2,
            edtRemarks3,
            edtRemarks4;

    /**
     * Its selected value becomes the length limit on the header, footer and remark fields, and
     * also the max line length stored on a printer being added or edited.
     */
    private Spinner maxCharacterPerline;
    private CheckBox customerCopy;
    private CheckBox retailerCopy;
    /**
     * These two boxes act as a pair, and their listeners keep exactly one of them checked after
     * any user change.
     */
    private CheckBox cbDisplay0Tip;
    private CheckBox cbNonDisplay0Tip;
    private CheckBox cbDisplayTechOnCustomer;
    private CheckBox cbSubTotal;
    private CheckBox cbTotalPayment;
    private CheckBox cbTotal;
    private CheckBox cbServiceDetails;
    private CheckBox cbTotalDue;
    /**
     * Its label also records the form's mode: "ADD PRINTER" means a new printer, and "UPDATE
     * PRINTER" means currentPrinter is being edited.
     */
    Button btnAdd;
    private NoScrollableListView lvPrinters;
    /**
     * Replaced by cancelled() from the stored JSON, and written back as JSON in saved().
     * addPrinter keeps it at five entries or fewer.
     */
    private List<PrinterInfo> printerList = new ArrayList<>();
    /**
     * Maps print functions to printers. It is read from the station's JSON in cancelled() and
     * shared with the list adapter in renderPrinters().
     */
    private List<PrinterSetting> printerSettingList = new ArrayList<>();

    /**
     * Four of these boxes gate others: RetailerNoncard and RetailerCard each control a header,
     * body and subtotal box, and the two giftcard parents each control a header and body box.
     */
    private CheckBox cbPrintCustomerHeader,
            cbPrintCustomerBody,
            cbPrintCustomerSubTotal,
            cbPrintRetailerNoncard,
            cbPrintRetailerHeader,
            cbPrintRetailerBody,
            cbPrintRetailerSubtotal,
            cbPrintRetailerCard,
            cbPrintRetailerCardHeader,
            cbPrintRetailerCardBody,
            cbPrintRetailerCardSubtotal,
            cbPrintGiftcardRetailerNoncard,
            cbPrintGiftcardRetailerHeader,
            cbPrintGiftcardRetailerBody,
            cbPrintGiftcardRetailerCard,
            cbPrintGiftcardRetailerCardHeader,
            cbPrintGiftcardRetailerCardBody;

    /**
     * A null value means the printer form adds a new printer; a non-null value is the printer
     * being updated.
     */
    PrinterInfo currentPrinter;
    private EditText edtPrinterName = null, edtPrinterIp = null, edtPrinterPort = null;
    /**
     * Loaded from the database by cancelled(), filled in by saved(), and replaced with the stored
     * copy after a successful save.
     */
    private GeneralSetting generalSetting;

    /**
     * Only valid once setParent has set parent.
     */
    private Context getContext(){
        return parent.getContext();
    }
    /**
     * Fired by the max-chars spinner. It puts a LengthFilter on most header, footer and remark
     * fields, then sets their text again from generalSetting. TextView applies its filters inside
     * setText, so stored text longer than the new limit gets cut down. This also replaces any
     * unsaved edits in those fields with the stored values, and it relies on cancelled() having
     * loaded generalSetting.
     */
    private void updateMaxLength(int maxLength) {
        edtAddressCity.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        edtAddressNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        edtWebsite.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (generalSetting.getReceiptHeader() != null && generalSetting.getReceiptHeader().length() > 0) {
            // The regex "[|]" matches a literal pipe. A bare "|" is regex alternation of two empty
            // patterns, which would split between every character.
            String temps[] = generalSetting.getReceiptHeader().split("[|]");
            if (temps.length > 0) {
                edtSalonName.setText(temps[0]);
            }
            if (temps.length > 1) {
                edtAddressNumber.setText(temps[1]);
            }
            if (temps.length > 2) {
                edtAddressCity.setText(temps[2]);
            }
            if (temps.length > 3) {
                // saved() stores the phone with its dashes removed, so formatPhone adds the
                // display formatting back.
                edtPhone.setText(AbstractFragment.formatPhone(temps[3]));
            }
            if (temps.length > 4) {
                edtWebsite.setText(temps[4]);
            }
        }
        edtFooterTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        edtFooterDesc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        // This expects the two segments that saved() writes, title then description.
        if (generalSetting.getReceiptFooter() != null && generalSetting.getReceiptFooter().length() > 0) {
            String temps[] = generalSetting.getReceiptFooter().split("[|]");

            edtFooterTitle.setText(temps[0]);
            edtFooterDesc.setText(temps[1]);

        }

        edtRemarks1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        edtRemarks2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        edtRemarks3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        edtRemarks4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        // This expects the four segments that saved() writes, one per remark field.
        if (generalSetting.getReceiptRemarks() != null && generalSetting.getReceiptRemarks().length() > 0) {
            String temps[] = generalSetting.getReceiptRemarks().split("[|]");

            edtRemarks1.setText(temps[0]);
            edtRemarks2.setText(temps[1]);
            edtRemarks3.setText(temps[2]);
            edtRemarks4.setText(temps[3]);

        }
    }

    /**
     * Binds every widget, attaches listeners and ends by loading the stored values. The listeners
     * are attached before loading, so loading runs the same enable/disable and exclusivity rules
     * that a user's clicks would.
     */
    @Override
    public void setParent(FragmentGeneralSetting parent) {
        this.parent = parent;


        // The printer form fields must be found before anything else because the add button, the
        // spinners and editPrinter all use them.
        edtPrinterName = (EditText) parent.getContentPane().findViewById(R.id.edtPrinterName);
        edtPrinterPort = (EditText) parent.getContentPane().findViewById(R.id.edtPrinterPort);
        edtPrinterIp = (EditText) parent.getContentPane().findViewById(R.id.edtPrinterIp);

        this.parent.registerShowKeyBoard(edtPrinterName, 320, 500, 1120, 360, 40, 40);
        this.parent.registerShowKeyBoard(edtPrinterIp, 320, 500, 1120, 360, 40, 40);
        this.parent.registerShowNumberSymbolKeyBoard(edtPrinterPort, true);

        lvPrinters = (NoScrollableListView) parent.getContentPane().findViewById(R.id.lvPrinters);
        btnAdd = (Button) parent.getContentPane().findViewById(R.id.btnAdd);
        AbstractDialogFragment.setButtonEffect(btnAdd, R.color.color_green);
        // One click handler serves both add and update; addPrinter reads the button label to
        // decide which one it is.
        btnAdd.setOnClickListener(v -> addPrinter());

        // The form opens in add mode with an editable name.
        edtPrinterName.setText("");
        edtPrinterName.setEnabled(true);

        spinnerComType = (Spinner) parent.getContentPane().findViewById(R.id.spinnerComType);
        CustomArrayAdapter customArrayAdapterPosType = new CustomArrayAdapter(parent.getContext(), PrinterFactory.COM_TYPES);
        customArrayAdapterPosType.setTextSize(22);
        spinnerComType.setAdapter(customArrayAdapterPosType);
        spinnerComType.setPrompt("SELECT COMM TYPE");
        spinnerComType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Only TCP shows the port field's container, and every other type hides it while the
            // IP field stays visible. Choosing USB also calls searchPrinterUSB.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String comType = (String) spinnerComType.getSelectedItem();
                if(comType.equalsIgnoreCase("TCP")) {
                    ((View)edtPrinterPort.getParent()).setVisibility(View.VISIBLE);
                }
                else {
                    ((View)edtPrinterPort.getParent()).setVisibility(View.GONE);
                }
                if(comType.equalsIgnoreCase("USB")) {
                    Log.i("DevTest", "searchPrinterUSB");
                    searchPrinterUSB();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        maxCharacterPerline = (Spinner) parent.getContentPane().findViewById(R.id.spinnerMaxCharPerline);
        CustomArrayAdapter customArrayAdapterMaxCharPerLine = new CustomArrayAdapter(parent.getContext(), PrinterFactory.MAX_CHARS);
        customArrayAdapterMaxCharPerLine.setTextSize(22);
        maxCharacterPerline.setAdapter(customArrayAdapterMaxCharPerLine);
        maxCharacterPerline.setPrompt("SELECT MAX CHAR PER LINE");
        maxCharacterPerline.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner item is text, so it is parsed to an int before being applied as the
                // field length limit.
                int maxLength = NumberUtil.parseInt(maxCharacterPerline.getSelectedItem().toString());
                updateMaxLength(maxLength);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        cbDisplay0Tip = (CheckBox) parent.getContentPane().findViewById(R.id.cbDisplay0Tip);
        cbNonDisplay0Tip = (CheckBox) parent.getContentPane().findViewById(R.id.cbNonDisplay0Tip);

        // Setting the partner to the opposite value fires the partner's listener, which sets this
        // box to the value it already has. That fires nothing, so the chain stops. Example:
        // checking Display0Tip unchecks NonDisplay0Tip, whose listener tries to set Display0Tip to
        // true, which is no change.
        cbDisplay0Tip.setOnCheckedChangeListener((buttonView, isChecked) -> SettingCustReceipt.this.cbNonDisplay0Tip.setChecked(!isChecked));
        cbNonDisplay0Tip.setOnCheckedChangeListener((buttonView, isChecked) -> SettingCustReceipt.this.cbDisplay0Tip.setChecked(!isChecked));

        cbDisplayTechOnCustomer = (CheckBox) parent.getContentPane().findViewById(R.id.cbDisplayTechOnCustomer);

        cbSubTotal = (CheckBox) parent.getContentPane().findViewById(R.id.cbSubTotal);
        cbTotalPayment = (CheckBox) parent.getContentPane().findViewById(R.id.cbTotalPayment);
        cbTotal = (CheckBox) parent.getContentPane().findViewById(R.id.cbTotal);
        cbServiceDetails = (CheckBox) parent.getContentPane().findViewById(R.id.cbServiceDetails);
        cbTotalDue = (CheckBox) parent.getContentPane().findViewById(R.id.cbTotalDue);

        edtSalonName = (EditText) parent.getContentPane().findViewById(R.id.edtSalonName);
        edtAddressNumber = (EditText) parent.getContentPane().findViewById(R.id.edtAddressNumber);
        edtAddressCity = (EditText) parent.getContentPane().findViewById(R.id.edtAddressCity);
        edtPhone = (EditText) parent.getContentPane().findViewById(R.id.edtPhone);
        edtWebsite = (EditText) parent.getContentPane().findViewById(R.id.edtWebsite);
        edtFooterTitle = (EditText) parent.getContentPane().findViewById(R.id.edtFooterTitle);
        edtFooterDesc = (EditText) parent.getContentPane().findViewById(R.id.edtFooterDesc);

        this.parent.registerShowKeyBoard(edtSalonName, 320, 100, 1120, 360, 40, 40);
        this.parent.registerShowKeyBoard(edtAddressNumber, 320, 100, 1120, 360, 40, 40);
        this.parent.registerShowKeyBoard(edtAddressCity, 320, 100, 1120, 360, 40, 40);
        this.parent.registerShowNumberSymbolKeyBoard(edtPhone, true);
        this.parent.registerShowKeyBoard(edtWebsite, 320, 100, 1120, 360, 40, 40);
        this.parent.registerShowKeyBoard(edtFooterTitle, 320, 200, 1120, 360, 40, 40);
        this.parent.registerShowKeyBoard(edtFooterDesc, 320, 100, 1120, 360, 40, 40);

        edtRemarks1 = (EditText) parent.getContentPane().findViewById(R.id.edtRemarks1);
        edtRemarks2 = (EditText) parent.getContentPane().findViewById(R.id.edtRemarks2);
        edtRemarks3 = (EditText) parent.getContentPane().findViewById(R.id.edtRemarks3);
        edtRemarks4 = (EditText) parent.getContentPane().findViewById(R.id.edtRemarks4);

        this.parent.registerShowKeyBoard(edtRemarks1, 320, 150, 1120, 360, 40, 40);
        this.parent.registerShowKeyBoard(edtRemarks2, 320, 150, 1120, 360, 40, 40);
        this.parent.registerShowKeyBoard(edtRemarks3, 320, 150, 1120, 360, 40, 40);
        this.parent.registerShowKeyBoard(edtRemarks4, 320, 150, 1120, 360, 40, 40);

        customerCopy = (CheckBox) parent.getContentPane().findViewById(R.id.customerCopy);
        retailerCopy = (CheckBox) parent.getContentPane().findViewById(R.id.retailerCopy);
        edtNumberOfCopy = (EditText) parent.getContentPane().findViewById(R.id.edtNumberOfCopy);

        cbPrintCustomerHeader = (CheckBox) parent.getContentPane().findViewById(R.id.cbPrintCustomerHeader);
        cbPrintCustomerBody = (CheckBox) parent.getContentPane().findViewById(R.id.cbPrintCustomerBody);
        cbPrintCustomerSubTotal = (CheckBox) parent.getContentPane().findViewById(R.id.cbPrintCustomerSubTotal);
        cbPrintRetailerNoncard = (CheckBox) parent.getContentPane().findViewById(R.id.cbPrintRetailerNoncard);
        cbPrintRetailerHeader = (CheckBox) parent.getContentPane().findViewById(R.id.cbPrintRetailerHeader);
        cbPrintRetailerBody = (CheckBox) parent.getContentPane().findViewById(R.id.cbPrintRetailerBody);
        cbPrintRetailerSubtotal = (CheckBox) parent.getContentPane().findViewById(R.id.cbPrintRetailerSubtotal);
        // Unchecking the retailer non-card box unchecks, disables and greys out its header, body
        // and subtotal boxes. Checking it only enables them again and leaves them unchecked.
        cbPrintRetailerNoncard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked){
                    cbPrintRetailerHeader.setChecked(false);
                    cbPrintRetailerHeader.setEnabled(false);
                    ((View)cbPrintRetailerHeader.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                    cbPrintRetailerBody.setChecked(false);
                    cbPrintRetailerBody.setEnabled(false);
                    ((View)cbPrintRetailerBody.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                    cbPrintRetailerSubtotal.setChecked(false);
                    cbPrintRetailerSubtotal.setEnabled(false);
                    ((View)cbPrintRetailerSubtotal.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));

                } else {
                    cbPrintRetailerHeader.setEnabled(true);
                    ((View)cbPrintRetailerHeader.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
                    cbPrintRetailerBody.setEnabled(true);
                    ((View)cbPrintRetailerBody.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
                    cbPrintRetailerSubtotal.setEnabled(true);
                    ((View)cbPrintRetailerSubtotal.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
                }
            }
        });

        cbPrintRetailerCard = (CheckBox) parent.getContentPane().findViewById(R.id.cbPrintRetailerCard);
        cbPrintRetailerCardHeader = (CheckBox) parent.getContentPane().findViewById(R.id.cbPrintRetailerCardHeader);
        cbPrintRetailerCardBody = (CheckBox) parent.getContentPane().findViewById(R.id.cbPrintRetailerCardBody);
        cbPrintRetailerCardSubtotal = (CheckBox) parent.getContentPane().findViewById(R.id.cbPrintRetailerCardSubtotal);

        // Applies the same gating as the non-card box, but to the retailer card header, body and
        // subtotal boxes.
        cbPrintRetailerCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked){
                    cbPrintRetailerCardHeader.setChecked(false);
                    cbPrintRetailerCardHeader.setEnabled(false);
                    ((View)cbPrintRetailerCardHeader.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                    cbPrintRetailerCardBody.setChecked(false);
                    cbPrintRetailerCardBody.setEnabled(false);
                    ((View)cbPrintRetailerCardBody.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                    cbPrintRetailerCardSubtotal.setChecked(false);
                    cbPrintRetailerCardSubtotal.setEnabled(false);
                    ((View)cbPrintRetailerCardSubtotal.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));

                } else {
                    cbPrintRetailerCardHeader.setEnabled(true);
                    ((View)cbPrintRetailerCardHeader.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
                    cbPrintRetailerCardBody.setEnabled(true);
                    ((View)cbPrintRetailerCardBody.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
                    cbPrintRetailerCardSubtotal.setEnabled(true);
                    ((View)cbPrintRetailerCardSubtotal.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
                }
            }
        });

        cbPrintGiftcardRetailerNoncard = (CheckBox) parent.getContentPane().findViewById(R.id.cbPrintGiftcardRetailerNoncard);
        cbPrintGiftcardRetailerHeader = (CheckBox) parent.getContentPane().findViewById(R.id.cbPrintGiftcardRetailerHeader);
        cbPrintGiftcardRetailerBody = (CheckBox) parent.getContentPane().findViewById(R.id.cbPrintGiftcardRetailerBody);

        // Applies the same gating for the giftcard non-card section, which has only header and
        // body children.
        cbPrintGiftcardRetailerNoncard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked){
                    cbPrintGiftcardRetailerHeader.setChecked(false);
                    cbPrintGiftcardRetailerHeader.setEnabled(false);
                    ((View)cbPrintGiftcardRetailerHeader.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                    cbPrintGiftcardRetailerBody.setChecked(false);
                    cbPrintGiftcardRetailerBody.setEnabled(false);
                    ((View)cbPrintGiftcardRetailerBody.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                } else {
                    cbPrintGiftcardRetailerHeader.setEnabled(true);
                    ((View)cbPrintGiftcardRetailerHeader.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
                    cbPrintGiftcardRetailerBody.setEnabled(true);
                    ((View)cbPrintGiftcardRetailerBody.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
                }
            }
        });

        cbPrintGiftcardRetailerCard = (CheckBox) parent.getContentPane().findViewById(R.id.cbPrintGiftcardRetailerCard);
        cbPrintGiftcardRetailerCardHeader = (CheckBox) parent.getContentPane().findViewById(R.id.cbPrintGiftcardRetailerCardHeader);
        cbPrintGiftcardRetailerCardBody = (CheckBox) parent.getContentPane().findViewById(R.id.cbPrintGiftcardRetailerCardBody);

        // Applies the same gating for the giftcard card section, again with header and body
        // children.
        cbPrintGiftcardRetailerCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked){
                    cbPrintGiftcardRetailerCardHeader.setChecked(false);
                    cbPrintGiftcardRetailerCardHeader.setEnabled(false);
                    ((View)cbPrintGiftcardRetailerCardHeader.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                    cbPrintGiftcardRetailerCardBody.setChecked(false);
                    cbPrintGiftcardRetailerCardBody.setEnabled(false);
                    ((View)cbPrintGiftcardRetailerCardBody.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_disable_10));
                } else {
                    cbPrintGiftcardRetailerCardHeader.setEnabled(true);
                    ((View)cbPrintGiftcardRetailerCardHeader.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
                    cbPrintGiftcardRetailerCardBody.setEnabled(true);
                    ((View)cbPrintGiftcardRetailerCardBody.getParent()).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_10));
                }
            }
        });


        // The copy count uses the parent's number-and-symbol keyboard.
        parent.registerShowNumberSymbolKeyBoard(edtNumberOfCopy, true, 320, 680, 1110, 360);
        // Attached after the phone field is found, so the text set later by cancelled() is
        // reformatted too.
        edtPhone.addTextChangedListener(phoneWatcher);

        // When the user unchecks one copy type while the other is already unchecked, the other is
        // checked again, so that unchecking alone never leaves both copy types off.
        customerCopy.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked && !retailerCopy.isChecked()) {
                retailerCopy.setChecked(true);
            }
        });

        retailerCopy.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked && !customerCopy.isChecked()) {
                customerCopy.setChecked(true);
            }
        });

        // Must come last, because it fills widgets found above and depends on the listeners
        // attached above.
        cancelled();

    }


    /**
     * Loads a printer into the form and switches the button to update mode. The next addPrinter
     * call then changes this object instead of creating a new one.
     */
    public void editPrinter(PrinterInfo printerInfo) {
        currentPrinter = printerInfo;
        // Id 1 is what cancelled() gives the "Default" printer it creates for an empty list, so
        // that printer's name is locked.
        edtPrinterName.setEnabled(printerInfo.getId() != 1);
        edtPrinterName.setText(printerInfo.getName());
        edtPrinterIp.setText(printerInfo.getDestIP());
        edtPrinterPort.setText(FormatUtils.dfPax.format(printerInfo.getDestPort()));
        // A stored port of 0 is shown as an empty field rather than a formatted zero.
        if(printerInfo.getDestPort() == 0) {
            edtPrinterPort.setText("");
        }
        // Selects the spinner entry whose text equals the printer's numbers as strings, so for
        // example a maxLen of 42 matches the entry "42".
        int position = Arrays.asList(PrinterFactory.MAX_CHARS).indexOf(String.valueOf(printerInfo.getMaxLen()));
        maxCharacterPerline.setSelection(position);
        position = Arrays.asList(PrinterFactory.COM_TYPES).indexOf(String.valueOf(printerInfo.getCommType()));
        spinnerComType.setSelection(position);
        btnAdd.setText("UPDATE PRINTER");
    }

    /**
     * Validates the printer form, then creates or updates currentPrinter and redraws the list. In
     * every path that passes validation, it finishes by resetting the form to add mode.
     */
    private void addPrinter() {
        if (edtPrinterName.getText().toString().isEmpty()) {
            parent.showMessage("Please enter Printer Name");
            return;
        }
        // The duplicate-name check is skipped only when an update keeps its own name.
        // existedPrinter matches names exactly, with case.
        if (currentPrinter == null || !edtPrinterName.getText().toString().equals(currentPrinter.getName())) {
            if(existedPrinter(edtPrinterName.getText().toString())) {
                parent.showMessage("Printer Name is Existed\nPlease enter another");
                edtPrinterName.getText().clear();
                return;
            }
        }
        // The IP and port checks run only when the selected comm type is TCP. Other types are
        // saved with whatever IP and port text the form holds.
        if (spinnerComType.getSelectedItem() != null && spinnerComType.getSelectedItem().toString().toUpperCase().equals("TCP")) {
            if (edtPrinterIp.getText().toString().isEmpty()) {
                parent.showMessage("Please enter Printer IP");
                return;
            }
            if (!StringUtils.isValidInet4Address(edtPrinterIp.getText().toString())) {
                parent.showMessage("Invalid Printer IP");
                return;
            }
            if (edtPrinterPort.getText().toString().isEmpty()) {
                parent.showMessage("Please enter Printer Port");
                return;
            }
            // Ports below 10 are rejected, so "9" fails and "6001" passes.
            if (NumberUtil.parseInt(edtPrinterPort.getText().toString()) < 10) {
                parent.showMessage("Invalid Printer Port");
                return;
            }
        }
        // A new printer's id is the list size plus one, so a list of two printers gives the new
        // one id 3. The "TCP" set here is overwritten by the spinner value two lines below.
        if(currentPrinter == null) {
            currentPrinter = new PrinterInfo();
            currentPrinter.setId(printerList.size() + 1L);
            currentPrinter.setCommType("TCP");
        }
        currentPrinter.setName(edtPrinterName.getText().toString());
        currentPrinter.setDestIP(edtPrinterIp.getText().toString());
        currentPrinter.setDestPort(NumberUtil.parseInt(edtPrinterPort.getText().toString()));
        currentPrinter.setMaxLen(NumberUtil.parseInt(maxCharacterPerline.getSelectedItem().toString()));
        currentPrinter.setCommType(spinnerComType.getSelectedItem().toString());

        // Only add mode appends, and only while the list has fewer than five printers. In update
        // mode currentPrinter has already been changed in place by the setters above.
        if(btnAdd.getText().toString().toUpperCase().contains("ADD") && printerList.size()<5) {
            printerList.add(currentPrinter);
        }
        // Redraws first so the list shows the change, then clears the form back to add mode with
        // the port preset to 6001.
        renderPrinters();
        btnAdd.setText("ADD PRINTER");
        currentPrinter = null;
        edtPrinterName.setText("");
        edtPrinterName.setEnabled(true);
        edtPrinterIp.setText("");
        edtPrinterPort.setText("6001");
    }

    /**
     * Compares names exactly and with case, against every printer in the current list.
     */
    private boolean existedPrinter (String name) {
        for(PrinterInfo printerInfo: printerList) {
            if(name.equals(printerInfo.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new adapter over both lists each time, so the view shows their current contents.
     * The adapter gets this object so that it can call back into it.
     */
    private void renderPrinters() {
        //Use customer Adapter
        PrinterSettingAdapter adapter = new PrinterSettingAdapter(getContext(), printerSettingList, printerList);
        adapter.setSettingParent(SettingCustReceipt.this);
        lvPrinters.setAdapter(adapter);
    }


    /**
     * Keeps the phone field formatted as the user types.
     */
    private final TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // reformatPhone changes the text, which would fire this watcher again, so the watcher
            // detaches itself first and reattaches afterwards. An empty field is left as it is.
            edtPhone.removeTextChangedListener(this);
            if (s.length() > 0) {
                AbstractFragment.reformatPhone(edtPhone, s);
            }
            edtPhone.addTextChangedListener(this);
        }
    };

    /**
     * Validates if data existed
     * @return true if validation passed false otherwise.
     */
    @Override
    public boolean validated() {
        // A salon name is required because it is the first header segment.
        if (TextUtils.isEmpty(edtSalonName.getText())) {
            parent.showDialog("Warning", "Please enter your salon name");
            edtSalonName.requestFocus();
            return false;
        }

        // The length check counts the whole formatted text, including the separators inserted by
        // reformatPhone, not only the digits.
        if (edtPhone.length() != 12) {
            parent.showDialog("Warning", "Please enter your mobile phone");
            edtPhone.requestFocus();
            return false;
        }

        // A copy count is needed only when at least one copy type is on, and both an empty field
        // and a parsed value of zero fail the check.
        if ((customerCopy.isChecked() || retailerCopy.isChecked()) && (edtNumberOfCopy.getText().length() == 0 || NumberUtil.parseInt(edtNumberOfCopy.getText().toString()) == 0)) {
            parent.showDialog("Warning", "Please enter your number of copy(s)");
            edtNumberOfCopy.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public void saved() {
        // Saving needs the network. When offline nothing is changed, so the stored setting keeps
        // its values and no task starts.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        // A setting without an id is replaced by a new one, so the stored record is created from
        // the form.
        if (generalSetting == null || generalSetting.getId() == null) {
            generalSetting = new GeneralSetting();
        }

        generalSetting.setDisplay0Tip(cbDisplay0Tip.isChecked());
        generalSetting.setMaxCharacterPerline(NumberUtil.parseInt(maxCharacterPerline.getSelectedItem().toString()));
        generalSetting.setSmsSubTotal(cbSubTotal.isChecked());
        generalSetting.setSmsTotal(cbTotal.isChecked());
        generalSetting.setSmsTotalDue(cbTotalDue.isChecked());
        generalSetting.setSmsTotalPayment(cbTotalPayment.isChecked());
        generalSetting.setSmsServiceDetails(cbServiceDetails.isChecked());

        StringBuilder sb = new StringBuilder();
        // Empty fields are written as a single space. String.split drops trailing empty strings,
        // so "Salon||" splits into one element while "Salon| | " keeps all three positions that
        // cancelled() and updateMaxLength read back. The phone is stored with its dashes removed.
        sb.append(edtSalonName.getText().length() == 0 ? " " : edtSalonName.getText().toString()).append("|")
                .append(edtAddressNumber.getText().length() == 0 ? " " : edtAddressNumber.getText()).append("|")
                .append(edtAddressCity.getText().length() == 0 ? " " : edtAddressCity.getText()).append("|")
                .append(edtPhone.getText().length() == 0 ? " " : edtPhone.getText().toString().replaceAll("-","")).append("|")
                .append(edtWebsite.getText().length() == 0 ? " " : edtWebsite.getText().toString());
        generalSetting.setReceiptHeader(sb.toString());

        // Always has two segments, which the footer loading code reads by index.
        sb = new StringBuilder();
        sb.append(edtFooterTitle.getText().length() == 0 ? " " : edtFooterTitle.getText().toString()).append("|")
                .append(edtFooterDesc.getText().length() == 0 ? " " : edtFooterDesc.getText().toString());

        generalSetting.setReceiptFooter(sb.toString());

        // Always has four segments, which the remarks loading code reads by index.
        sb = new StringBuilder();
        sb.append(edtRemarks1.getText().length() == 0 ? " " : edtRemarks1.getText().toString()).append("|")
                .append(edtRemarks2.getText().length() == 0 ? " " : edtRemarks2.getText().toString()).append("|")
                .append(edtRemarks3.getText().length() == 0 ? " " : edtRemarks3.getText().toString()).append("|")
                .append(edtRemarks4.getText().length() == 0 ? " " : edtRemarks4.getText().toString());

        generalSetting.setReceiptRemarks(sb.toString());

        generalSetting.setDisplayTechOnCustomer(cbDisplayTechOnCustomer.isChecked());

        // A child box under an unchecked parent has already been unchecked by the gating
        // listeners, so it is saved as false.
        generalSetting.setRetailerNonCard(cbPrintRetailerNoncard.isChecked());
        generalSetting.setRetailerHeader(cbPrintRetailerHeader.isChecked());
        generalSetting.setRetailerBody(cbPrintRetailerBody.isChecked());
        generalSetting.setRetailerSubtotal(cbPrintRetailerSubtotal.isChecked());
        generalSetting.setRetailerCard(cbPrintRetailerCard.isChecked());
        generalSetting.setRetailerCardHeader(cbPrintRetailerCardHeader.isChecked());
        generalSetting.setRetailerCardBody(cbPrintRetailerCardBody.isChecked());
        generalSetting.setRetailerCardSubtotal(cbPrintRetailerCardSubtotal.isChecked());


        generalSetting.setCustomerBody(cbPrintCustomerBody.isChecked());
        generalSetting.setCustomerHeader(cbPrintCustomerHeader.isChecked());
        generalSetting.setCustomerSubtotal(cbPrintCustomerSubTotal.isChecked());


        generalSetting.setGiftcardRetailerNonCard(cbPrintGiftcardRetailerNoncard.isChecked());
        generalSetting.setGiftcardRetailerHeader(cbPrintGiftcardRetailerHeader.isChecked());
        generalSetting.setGiftcardRetailerBuyer(cbPrintGiftcardRetailerBody.isChecked());
        generalSetting.setGiftcardRetailerCard(cbPrintGiftcardRetailerCard.isChecked());
        generalSetting.setGiftcardRetailerCardHeader(cbPrintGiftcardRetailerCardHeader.isChecked());
        generalSetting.setGiftcardRetailerCardBuyer(cbPrintGiftcardRetailerCardBody.isChecked());

        generalSetting.setCustomerCopyActive(customerCopy.isChecked());
        generalSetting.setRetailerCopyActive(retailerCopy.isChecked());
        // With both copy types off the count is not written, and the setting keeps its earlier
        // value.
        if(customerCopy.isChecked() || retailerCopy.isChecked()) {
            generalSetting.setNumberOfCopy(NumberUtil.parseInt(edtNumberOfCopy.getText().toString()));
        }
        generalSetting.setPosMachineId(parent.mDatabase.getStation().getPosId());
        //Set Printer Setting List
        generalSetting.setPrinterList(gson.toJson(printerList));
        // The printer settings are written onto the in-memory station object here, and the task
        // below persists them with updateStation together with the receipt setting.
        parent.mDatabase.getStation().setPrinterSettings(gson.toJson(printerSettingList));
        (new HttpRequestCreate(parent, this)).execute(generalSetting);
    }

    /**
     * Runs the save off the main thread. Its Boolean result has three states: null means the
     * fragment was gone before work began, true means the save succeeded, and false means it
     * threw.
     */
    private static class HttpRequestCreate extends AsyncTask<GeneralSetting, Void, Boolean> {

        /**
         * Both references are weak so the task does not keep the fragment or this section alive,
         * and each step checks that they are still present.
         */
        private final WeakReference<FragmentGeneralSetting> mSettingReference;
        private final WeakReference<SettingCustReceipt> mSettingCustReceiptReference;

        HttpRequestCreate(FragmentGeneralSetting fragment, SettingCustReceipt current) {
            mSettingReference = new WeakReference<>(fragment);
            mSettingCustReceiptReference = new WeakReference<>(current);
        }

        /**
         * Shows the parent's processing indicator only while the fragment can safely be shown.
         */
        @Override
        protected void onPreExecute() {
            FragmentGeneralSetting dialog = mSettingReference.get();
            if (dialog != null && dialog.isSafe()) {
                dialog.showProcessing();
            }
        }

        /**
         * Creates the receipt setting and then updates the station, which carries the printer
         * settings JSON. Any exception is printed and turns into false.
         */
        @Override
        protected Boolean doInBackground(GeneralSetting... params) {
            FragmentGeneralSetting dialog = mSettingReference.get();
            if (dialog != null && dialog.isSafe()) {
                try {
                    GeneralSetting generalSetting = params[0];
                    dialog.mDatabase.getGeneralSettingModel().createReceipts(generalSetting);
                    dialog.mDatabase.getSalonModel().updateStation(dialog.mDatabase.getStation());

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Returns null so that onPostExecute leaves the UI alone when the fragment has
                // gone.
                return null;
            }
            return false;
        }

        /**
         * Hides the indicator and reports the outcome. After a success it reloads the stored
         * setting into this section, so the next save works on the stored record and its id. It
         * then clears the parent's sync flag.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) {
                return;
            }
            FragmentGeneralSetting dialog = mSettingReference.get();
            if (dialog != null && dialog.isSafe()) {
                dialog.hideProcessing();
                if (Objects.equals(result, true)) {
                    dialog.requiredFieldInForm("Customer Receipt has been updated successfully.");
                    SettingCustReceipt current = mSettingCustReceiptReference.get();
                    if (current != null) {
                        current.generalSetting = dialog.mDatabase.getGeneralSettingModel().getGeneralSetting();
                    }
                } else {
                    dialog.showDialog("Warning", "Customer Receipt could not be saved.");
                }
                dialog.sync.set(false);
            }
        }
    }

    /**
     * One Gson instance serves both printer lists, for reading in cancelled() and for writing in
     * saved().
     */
    Gson gson = new Gson();
    /**
     * Cancels and restore old data.
     */
    @Override
    public void cancelled() {
        // Discards unsaved edits by reloading everything from the database and the station. It
        // also gives the two printer lists their defaults when nothing usable is stored.
        parent.showProcessing();
        generalSetting = parent.mDatabase.getGeneralSettingModel().getGeneralSetting();
        try {
            // If the JSON cannot be parsed, the exception is swallowed and printerList keeps its
            // previous value. A null JSON string gives null, which is handled next.
            printerList = gson.fromJson(generalSetting.getPrinterList(), new TypeToken<List<PrinterInfo>>(){}.getType());
        } catch (Exception e) {

        }
        if(printerList == null) {
            printerList = new ArrayList<>();
        }

        // With no stored printers, one "Default" SERIAL printer with id 1 is created. Its max
        // length comes from the setting, or from PrinterUtils.MAXLENGTH when there is no setting.
        if(printerList.isEmpty()) {
            PrinterInfo printerInfo = new PrinterInfo();
            printerInfo.setId(printerList.size() + 1L);
            printerInfo.setCommType("SERIAL");
            printerInfo.setName("Default");
            printerInfo.setMaxLen(generalSetting != null ? generalSetting.getMaxCharacterPerline() : PrinterUtils.MAXLENGTH);
            //Added default printer
            printerList.add(printerInfo);
        }
        // The printer settings come from the station, not from generalSetting, which matches where
        // saved() writes them.
        if(parent.mDatabase.getStation().getPrinterSettings() != null) {
            printerSettingList = gson.fromJson(parent.mDatabase.getStation().getPrinterSettings(), new TypeToken<List<PrinterSetting>>(){}.getType());
        }

        if(printerSettingList ==  null) {
            printerSettingList = new ArrayList<>();
        }

        // When nothing is stored, one setting is made per name in PrinterFactory.functionNames,
        // with ids 1, 2, 3 and so on in that order. Each is set to DEFAULT and bound to the first
        // printer, which always exists by this point.
        if(printerSettingList.isEmpty()) {
            for(String functionName: PrinterFactory.functionNames) {
                PrinterSetting printerSetting = new PrinterSetting();
                printerSetting.setId(printerSettingList.size() + 1L);
                printerSetting.setFunctionName(functionName);
                printerSetting.setPrintFunction(PrintFunction.DEFAULT);
                printerSetting.setPrinterInfo(printerList.get(0));
                printerSettingList.add(printerSetting);
            }
        }
        // Redraws the printer list before the remaining fields are filled in.
        renderPrinters();

        if (generalSetting != null) {
            // A stored 32 selects index 0, a stored 42 selects index 1, and any other value
            // selects index 2. A selection change fires the spinner listener, which calls
            // updateMaxLength.
            switch (generalSetting.getMaxCharacterPerline()) {
                case 32:
                    maxCharacterPerline.setSelection(0);
                    break;
                case 42:
                    maxCharacterPerline.setSelection(1);
                    break;
                default:
                    maxCharacterPerline.setSelection(2);
            }
            cbDisplay0Tip.setChecked(generalSetting.getDisplay0Tip());
            // Each nullable flag counts as false when it is null.
            cbSubTotal.setChecked(generalSetting.getSmsSubTotal() != null && generalSetting.getSmsSubTotal());
            cbTotal.setChecked(generalSetting.getSmsTotal() != null && generalSetting.getSmsTotal());
            cbTotalDue.setChecked(generalSetting.getSmsTotalDue() != null && generalSetting.getSmsTotalDue());
            cbTotalPayment.setChecked(generalSetting.getSmsTotalPayment() != null && generalSetting.getSmsTotalPayment());
            cbServiceDetails.setChecked(generalSetting.getSmsServiceDetails() != null && generalSetting.getSmsServiceDetails());

            // Uses the same header parsing as updateMaxLength, so a header with fewer segments
            // fills only the leading fields.
            if (generalSetting.getReceiptHeader() != null && generalSetting.getReceiptHeader().length() > 0) {
                String temps[] = generalSetting.getReceiptHeader().split("[|]");
                if (temps.length > 0) {
                    edtSalonName.setText(temps[0]);
                }
                if (temps.length > 1) {
                    edtAddressNumber.setText(temps[1]);
                }
                if (temps.length > 2) {
                    edtAddressCity.setText(temps[2]);
                }
                if (temps.length > 3) {
                    edtPhone.setText(AbstractFragment.formatPhone(temps[3]));
                }
                if (temps.length > 4) {
                    edtWebsite.setText(temps[4]);
                }
            }

            cbDisplayTechOnCustomer.setChecked(generalSetting.getDisplayTechOnCustomer());

            // These run through the copy listeners, so a change here can check the other copy box.
            customerCopy.setChecked(generalSetting.getCustomerCopyActive() != null && generalSetting.getCustomerCopyActive());
            retailerCopy.setChecked(generalSetting.getRetailerCopyActive() != null && generalSetting.getRetailerCopyActive());

            // Children are set before their parent box, because the parent's listener must be able
            // to clear and disable them afterwards.
            cbPrintRetailerHeader.setChecked(generalSetting.getRetailerHeader() != null && generalSetting.getRetailerHeader());
            cbPrintRetailerBody.setChecked(generalSetting.getRetailerBody() != null && generalSetting.getRetailerBody());
            cbPrintRetailerSubtotal.setChecked(generalSetting.getRetailerSubtotal() != null && generalSetting.getRetailerSubtotal());

            // Forcing the parent to true first makes the next call a real change whenever the
            // stored value is false. setChecked only notifies on a change, so the unchecked branch
            // then runs and clears, disables and greys the children. When the stored value is
            // true, the children stay enabled and keep their loaded values.
            cbPrintRetailerNoncard.setChecked(true);

            cbPrintRetailerNoncard.setChecked(generalSetting.getRetailerNonCard() != null && generalSetting.getRetailerNonCard());

            // These three card children are loaded before their parent box is toggled, for the
            // same reason as the non-card group.
            cbPrintRetailerCardHeader.setChecked(generalSetting.getRetailerCardHeader() != null && generalSetting.getRetailerCardHeader());
            cbPrintRetailerCardBody.setChecked(generalSetting.getRetailerCardBody() != null && generalSetting.getRetailerCardBody());
            cbPrintRetailerCardSubtotal.setChecked(generalSetting.getRetailerCardSubtotal() != null && generalSetting.getRetailerCardSubtotal());

            cbPrintRetailerCard.setChecked(true);

            cbPrintRetailerCard.setChecked(generalSetting.getRetailerCard() != null && generalSetting.getRetailerCard());

            // In the giftcard section, the "Buyer" getters feed the body boxes, matching the
            // setters used in saved().
            cbPrintGiftcardRetailerHeader.setChecked(generalSetting.getGiftcardRetailerHeader() != null && generalSetting.getGiftcardRetailerHeader());
            cbPrintGiftcardRetailerBody.setChecked(generalSetting.getGiftcardRetailerBuyer() != null && generalSetting.getGiftcardRetailerBuyer());

            // Uses the same true-then-stored toggle, so the giftcard non-card children end up
            // disabled whenever their stored parent value is false.
            cbPrintGiftcardRetailerNoncard.setChecked(true);

            cbPrintGiftcardRetailerNoncard.setChecked(generalSetting.getGiftcardRetailerNonCard() != null && generalSetting.getGiftcardRetailerNonCard());

            cbPrintGiftcardRetailerCardHeader.setChecked(generalSetting.getGiftcardRetailerCardHeader() != null && generalSetting.getGiftcardRetailerCardHeader());
            cbPrintGiftcardRetailerCardBody.setChecked(generalSetting.getGiftcardRetailerCardBuyer() != null && generalSetting.getGiftcardRetailerCardBuyer());

            // Uses the same toggle for the giftcard card group, whose children were loaded just
            // above.
            cbPrintGiftcardRetailerCard.setChecked(true);

            cbPrintGiftcardRetailerCard.setChecked(generalSetting.getGiftcardRetailerCard() != null && generalSetting.getGiftcardRetailerCard());

            cbPrintCustomerHeader.setChecked(generalSetting.getCustomerHeader());
            cbPrintCustomerBody.setChecked(generalSetting.getCustomerBody());
            cbPrintCustomerSubTotal.setChecked(generalSetting.getCustomerSubtotal());

            // A missing copy count leaves the field empty, and otherwise the count is formatted
            // with df0.
            if (generalSetting.getNumberOfCopy() != null) {
                edtNumberOfCopy.setText(FormatUtils.df0.format(generalSetting.getNumberOfCopy()));
            } else {
                edtNumberOfCopy.setText("");
            }

            // Reads title and description by index, expecting the two-segment form that saved()
            // writes.
            if (generalSetting.getReceiptFooter() != null && generalSetting.getReceiptFooter().length() > 0) {
                String temps[] = generalSetting.getReceiptFooter().split("[|]");

                edtFooterTitle.setText(temps[0]);
                edtFooterDesc.setText(temps[1]);

            }

            // Reads the four remarks by index, expecting the four-segment form that saved()
            // writes.
            if (generalSetting.getReceiptRemarks() != null && generalSetting.getReceiptRemarks().length() > 0) {
                String temps[] = generalSetting.getReceiptRemarks().split("[|]");

                edtRemarks1.setText(temps[0]);
                edtRemarks2.setText(temps[1]);
                edtRemarks3.setText(temps[2]);
                edtRemarks4.setText(temps[3]);

            }
        }
        // Runs whether or not a setting was found, so the indicator shown at the start is always
        // hidden and sync is cleared.
        parent.hideProcessing();
        parent.sync.set(false);
    }

    @Override
    public void defaultSetting() {

    }

    /**
     * Exposes the parent as an AbstractFragment, and is null until setParent runs.
     */
    public AbstractFragment getParent() {
        return parent;
    }

    private void searchPrinterUSB() {
    }

}
