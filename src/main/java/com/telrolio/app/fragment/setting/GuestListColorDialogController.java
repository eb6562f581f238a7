/*
 * Shows a dialog of eight check boxes from which the user picks one guest-list colour and hands
 * the choice back to a SettingGuestList. The caller must pass that target and a title through
 * setSettingGuestList before the dialog's view is created. onViewCreated then wires the boxes so
 * that checking one unchecks the other seven and stores its colour name in colorName. Save reads
 * colorName, checks that some box is still checked, closes the dialog and calls
 * callBackChooseColor with the colour name and the same title. Cancel only closes the dialog.
 */
package com.telrolio.app.fragment.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractDialogFragment;

public class GuestListColorDialogController extends AbstractDialogFragment {
    private TextView txtTitle;
    private CheckBox cbAlt1;
    private CheckBox cbAlt2;
    private CheckBox cbAlt3;
    private CheckBox cbAlt4;
    private CheckBox cbAlt5;
    private CheckBox cbAlt6;
    private CheckBox cbAlt7;
    private CheckBox cbAlt8;
    private Button btnCancel;
    private Button btnSave;

    /**
     * Set only by a box's listener when that box becomes checked. Unchecking a box leaves the last
     * name here, so Save also tests the boxes themselves.
     */
    String colorName;
    SettingGuestList settingGuestList;
    /**
     * Starts empty so the title view shows nothing if no title was passed. It is also passed back
     * unchanged with the chosen colour.
     */
    String title = "";

    /**
     * Must run before the dialog is shown, since onViewCreated reads both values and closes the
     * dialog when the target is null.
     */
    public void setSettingGuestList(SettingGuestList settingGuestList, String title) {
        this.settingGuestList = settingGuestList;
        this.title = title;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        // These sizes are in pixels, so the dialog has the same pixel size on every screen
        // density.
        int dialogWidth = 1500;
        int dialogHeight = 400;

        // This is done in onStart because the dialog window exists by then. The early return above
        // covers a fragment for which no dialog was created.
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false, because the returned view is placed into the dialog by
        // the fragment framework.
        View content = inflater.inflate(R.layout.fragment_choose_guestlist_color, container, false);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the system (after a rotation, say) the dialog has neither settingGuestList
        // nor title, and the settings screen reopens on another page, so it closes.
        if (settingGuestList == null) {
            dismiss();
            return;
        }
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtTitle.setText(this.title);
        cbAlt1 = view.findViewById(R.id.cbAlt1);
        cbAlt2 = view.findViewById(R.id.cbAlt2);
        cbAlt3 = view.findViewById(R.id.cbAlt3);
        cbAlt4 = view.findViewById(R.id.cbAlt4);
        cbAlt5 = view.findViewById(R.id.cbAlt5);
        cbAlt6 = view.findViewById(R.id.cbAlt6);
        cbAlt7 = view.findViewById(R.id.cbAlt7);
        cbAlt8 = view.findViewById(R.id.cbAlt8);

        btnCancel = view.findViewById(R.id.btnCancel);
        btnSave = view.findViewById(R.id.btnSave);


        setButtonEffect(btnCancel, R.color.color_red);
        setButtonEffect(btnSave, R.color.color_blue);

        // Each listener acts only when its box becomes checked. Unchecking the other seven boxes
        // fires their listeners with isChecked false, which do nothing, so the calls do not
        // cascade. For example, checking box 3 while box 1 is checked unchecks box 1 and sets
        // colorName to TEAL.
        cbAlt1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                cbAlt2.setChecked(false);
                cbAlt3.setChecked(false);
                cbAlt4.setChecked(false);
                cbAlt5.setChecked(false);
                cbAlt6.setChecked(false);
                cbAlt7.setChecked(false);
                cbAlt8.setChecked(false);
                colorName = "BLUE";
            }
        });

        cbAlt2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                cbAlt1.setChecked(false);
                cbAlt3.setChecked(false);
                cbAlt4.setChecked(false);
                cbAlt5.setChecked(false);
                cbAlt6.setChecked(false);
                cbAlt7.setChecked(false);
                cbAlt8.setChecked(false);
                colorName = "VIOLET";
            }
        });

        cbAlt3.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                cbAlt2.setChecked(false);
                cbAlt1.setChecked(false);
                cbAlt4.setChecked(false);
                cbAlt5.setChecked(false);
                cbAlt6.setChecked(false);
                cbAlt7.setChecked(false);
                cbAlt8.setChecked(false);
                colorName = "TEAL";
            }
        });
        cbAlt4.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){

                cbAlt2.setChecked(false);
                cbAlt3.setChecked(false);
                cbAlt1.setChecked(false);
                cbAlt5.setChecked(false);
                cbAlt6.setChecked(false);
                cbAlt7.setChecked(false);
                cbAlt8.setChecked(false);
                colorName = "PINK";
            }
        });
        cbAlt5.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){

                cbAlt2.setChecked(false);
                cbAlt3.setChecked(false);
                cbAlt4.setChecked(false);
                cbAlt1.setChecked(false);
                cbAlt6.setChecked(false);
                cbAlt7.setChecked(false);
                cbAlt8.setChecked(false);
                colorName = "ORANGE";
            }
        });
        cbAlt6.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                cbAlt2.setChecked(false);
                cbAlt3.setChecked(false);
                cbAlt4.setChecked(false);
                cbAlt5.setChecked(false);
                cbAlt1.setChecked(false);
                cbAlt7.setChecked(false);
                cbAlt8.setChecked(false);
                colorName = "RED";
            }
        });
        cbAlt7.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                cbAlt2.setChecked(false);
                cbAlt3.setChecked(false);
                cbAlt4.setChecked(false);
                cbAlt5.setChecked(false);
                cbAlt6.setChecked(false);
                cbAlt1.setChecked(false);
                cbAlt8.setChecked(false);
                colorName = "DARKBLUE";
            }
        });
        cbAlt8.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                cbAlt2.setChecked(false);
                cbAlt3.setChecked(false);
                cbAlt4.setChecked(false);
                cbAlt5.setChecked(false);
                cbAlt6.setChecked(false);
                cbAlt7.setChecked(false);
                cbAlt1.setChecked(false);
                colorName = "GREEN";
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without calling back to settingGuestList.
                getDialog().dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tests are needed. After checking box 3 and then unchecking it, colorName is
                // still TEAL but no box is checked, so the message is shown instead of saving.
                if(TextUtils.isEmpty(colorName) || !(cbAlt1.isChecked() || cbAlt2.isChecked() || cbAlt3.isChecked() || cbAlt4.isChecked() || cbAlt5.isChecked() || cbAlt6.isChecked() || cbAlt7.isChecked() || cbAlt8.isChecked())){
                    showMessage("Please choose a color");
                    return;
                }
                // The dialog is closed first; then the choice and the title given in
                // setSettingGuestList go to the target.
                getDialog().dismiss();
                settingGuestList.callBackChooseColor(colorName, title);
            }
        });
    }


}
