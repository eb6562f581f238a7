/*
 * Lists printer settings, one row per function, where each row has a spinner of all known printers
 * so the user can assign one to that function. Picking a printer writes the chosen PrinterInfo
 * straight into the row's PrinterSetting object, so the caller's list of settings is changed in
 * place. The row then shows that printer's destination IP, or its communication type when that
 * type is not "TCP", plus its character width. The edit button passes the setting's current
 * printer to the SettingCustReceipt given through setSettingParent, which must be set before any
 * edit button is pressed.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.setting.SettingCustReceipt;
import com.telrolio.app.model.PrinterInfo;
import com.telrolio.app.model.PrinterSetting;
import com.telrolio.app.util.FormatUtils;

import java.util.List;
import java.util.Objects;

public class PrinterSettingAdapter extends BaseAdapter {

    /**
     * Settings shown, one per row; spinner choices are written back into these same objects.
     */
    private List<PrinterSetting> lstPrinterSetting;
    /**
     * Printers offered in every row's spinner; a spinner position is an index into this list.
     */
    private List<PrinterInfo> printerList;
    private LayoutInflater inflater;
    private SettingCustReceipt settingParent;
    private Context mContext;

    public PrinterSettingAdapter(Context mContext, List<PrinterSetting> lstPrinterSetting, List<PrinterInfo> printerList) {
        this.mContext = mContext;
        this.lstPrinterSetting = lstPrinterSetting;
        this.printerList = printerList;
        this.inflater = LayoutInflater.from(mContext);
    }

    public void setSettingParent(SettingCustReceipt settingParent) {
        this.settingParent = settingParent;
    }

    @Override
    public int getCount() {
        return lstPrinterSetting.size();
    }

    @Override
    public PrinterSetting getItem(int i) {
        return lstPrinterSetting.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from the setting's own id rather than its position in the list.
        return lstPrinterSetting.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the recycled view is ignored, so each row gets
        // new listeners bound to its own setting.
        view = inflater.inflate(R.layout.printer_info_adapter, null);
        final PrinterSetting printerSetting = lstPrinterSetting.get(i);

        TextView index = (TextView) view.findViewById(R.id.index);
        TextView edtName = (TextView) view.findViewById(R.id.edtName);
        final TextView textChars = (TextView) view.findViewById(R.id.textChars);
        final TextView edtCommSetting = (TextView) view.findViewById(R.id.edtCommSetting);

        Spinner oSpinner = (Spinner) view.findViewById(R.id.spinnerPrinter);

        // The closed spinner shows the printer name on one line, centred, with a drop-down arrow
        // at the right and a fixed height of 50 pixels.
        oSpinner.setAdapter(new ArrayAdapter<PrinterInfo>(getContext(), R.layout.layout_simple_item_service, printerList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View resultView = super.getView(position, convertView, parent);
                TextView tv = (TextView) resultView.findViewById(android.R.id.text1);
                tv.setText(printerList.get(position).getName());
                tv.setMaxLines(1);
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                tv.setTextSize(22);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.BLACK);
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_dropdown, 0);
                return resultView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                // Drop-down entries get a fixed height of 55 pixels and the same name text as the
                // closed spinner.
                v.getLayoutParams().height = 55;
                v.setText(printerList.get(position).getName());
                v.setTextSize(22);
                v.setTextColor(Color.BLACK);
                return v;
            }
        });

        // Selecting a printer replaces the setting's PrinterInfo at once, so no separate save step
        // in this adapter is needed for the choice to reach the setting object.
        oSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i2, long l) {
                PrinterInfo printerInfo = printerList.get(i2);
                printerSetting.setPrinterInfo(printerInfo);
                // The IP is written first and then overwritten by the comm type unless that type
                // equals "TCP", so a TCP printer shows its IP and any other printer shows its
                // type.
                edtCommSetting.setText(String.format("%s", printerSetting.getPrinterInfo().getDestIP()));
                if (!Objects.equals(printerSetting.getPrinterInfo().getCommType(), "TCP")) {
                    edtCommSetting.setText(String.format("%s", printerSetting.getPrinterInfo().getCommType()));
                }
                textChars.setText(FormatUtils.df0.format(printerSetting.getPrinterInfo().getMaxLen()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        oSpinner.setPrompt("Select Printer for printing " + printerSetting.getFunctionName());
        // Preselects the row's current printer; getSelection gives index 0 when that printer is
        // not in the list.
        oSpinner.setSelection(getSelection(printerSetting, printerList));

        Button button = (Button) view.findViewById(R.id.btnEdit);
        AbstractFragment.setButtonEffect(button, R.color.color_teal);

        // Uses the printer the setting holds at click time, which may be one picked in the spinner
        // after the row was drawn.
        button.setOnClickListener(v -> {
            settingParent.editPrinter(printerSetting.getPrinterInfo());
        });

        index.setText(String.valueOf(printerSetting.getId()));
        edtName.setText(printerSetting.getFunctionName() == null ? "" : printerSetting.getFunctionName());
        // Same display rule as the spinner listener, applied when the row is drawn so the fields
        // are filled before any selection event.
        edtCommSetting.setText(String.format("%s", printerSetting.getPrinterInfo().getDestIP()));
        if (!Objects.equals(printerSetting.getPrinterInfo().getCommType(), "TCP")) {
            edtCommSetting.setText(String.format("%s", printerSetting.getPrinterInfo().getCommType()));
        }
        textChars.setText(FormatUtils.df0.format(printerSetting.getPrinterInfo().getMaxLen()));
        return view;
    }

    /**
     * Returns the index of the first printer whose id equals the setting's printer id. If none
     * matches, the loop runs out and 0, the first printer, is returned.
     */
    private int getSelection(PrinterSetting printerSetting, List<PrinterInfo> printerList) {
        int counter = 0;
        for (PrinterInfo printerInfo : printerList) {
            if (printerInfo.getId().equals(printerSetting.getPrinterInfo().getId())) {
                break;
            }
            counter++;
        }
        // Example: with three printers and no match, the loop ends with counter 3, and since 3 < 3
        // is false the result is 0.
        return counter < printerList.size() ? counter : 0;
    }

    private Context getContext() {
        return mContext;
    }
}
