/*
 * Shows a dialog where the user picks one of twenty-two tech colors and hands the choice back to
 * the FragmentTech that opened it. The creator must set fragmentTech and oldColor before the
 * dialog is shown. onViewCreated then looks up the boxes and buttons and attaches one listener per
 * box. These listeners make the boxes behave as a single choice and keep selectedTechColor and
 * colorName in step with the checked box. Finally it checks the box that matches oldColor, and
 * that listener seeds both fields. Save passes the pair to fragmentTech.callBackChooseColor, while
 * Cancel closes the dialog without calling it.
 */
package com.telrolio.app.fragment.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.FragmentTech;
import com.telrolio.app.model.Tech;

/**
 * Dialog fragment for the color picker. After construction, selectedTechColor and colorName change
 * only inside the checkbox listeners, and those listeners always write the two together.
 */
public class ChooseTechColorDialog extends AbstractDialogFragment {

    /**
     * One box per choice: cbAlt1 to cbAlt21 stand for the twenty-one non-default colors and
     * cbDefault stands for BLUE. They act as a single-choice group only because every listener
     * clears all the others. Adding a box therefore means adding it to every listener's clearing
     * list, giving it a listener of its own and adding a case to the switch at the end of
     * onViewCreated.
     */
    private CheckBox cbAlt1,cbAlt2,cbAlt3,cbAlt4,cbAlt5,cbAlt6,cbAlt7,cbAlt8,cbAlt9,cbAlt10,cbAlt11,
            cbAlt12,cbAlt13,cbAlt14,cbAlt15,cbAlt16,cbAlt17,cbAlt18,cbAlt19,cbAlt20,cbAlt21,cbDefault;
    private Button btnCancel, btnSave;
    /**
     * Color sent to the callback on Save. It starts as BLUE to match colorName's "Default", which
     * is the same pair the cbDefault listener writes. The pre-check at the end of onViewCreated
     * writes both fields again whenever it changes a box's state.
     */
    private Tech.TechColor selectedTechColor = Tech.TechColor.BLUE;
    /**
     * Screen that receives the result through callBackChooseColor. The creator assigns it before
     * showing the dialog; onViewCreated closes the dialog straight away when it is still null.
     */
    public FragmentTech fragmentTech;
    /**
     * Color the tech has now, used only to choose which box starts checked. It must be non-null
     * whenever fragmentTech is, because the switch over it runs as soon as fragmentTech passes its
     * null check, and a switch over an enum reads the value.
     */
    public Tech.TechColor oldColor;
    /**
     * Label sent with the color on Save: "Alt 1" to "Alt 21", or "Default". Unlike the other state
     * fields it has package access. Save refuses to continue while it is null or empty.
     */
    String colorName = "Default";
    /**
     * Runs the normal DialogFragment start sequence. getDialog() returns null when the fragment is
     * used as an embedded view rather than as a dialog, and the method stops at that point in that
     * case.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog == null) {
            return;
        }
    }

    /**
     * Inflates the picker layout without attaching it. attachToRoot is false because the fragment
     * framework adds the returned view to its parent itself, and it cannot take a view that
     * already has one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.choose_tech_color_dialog, container, false);
    }

    /**
     * Builds the picker in four ordered steps: look up the views, wire the two buttons, attach one
     * listener per box, then check the box that matches oldColor. The last step must come after
     * the listeners, because checking a box is what writes selectedTechColor and colorName. If it
     * ran earlier, the fields would stay BLUE and "Default" whatever oldColor was.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the system (after a rotation, say) the dialog has neither fragmentTech nor
        // oldColor, so it closes; the tech screen comes back anew and can open it again.
        if (fragmentTech == null) {
            dismiss();
            // Returning here stops the view lookups and the switch over oldColor from running on a
            // dialog that is already closing.
            return;
        }

        // Every id must exist in choose_tech_color_dialog. findViewById returns null for a missing
        // id, and the listener call on that field below would then throw.
        cbAlt1 = view.findViewById(R.id.cbAlt1);
        cbAlt2 = view.findViewById(R.id.cbAlt2);
        cbAlt3 = view.findViewById(R.id.cbAlt3);
        cbAlt4 = view.findViewById(R.id.cbAlt4);
        cbAlt5 = view.findViewById(R.id.cbAlt5);
        cbAlt6 = view.findViewById(R.id.cbAlt6);
        cbAlt7 = view.findViewById(R.id.cbAlt7);
        cbAlt8 = view.findViewById(R.id.cbAlt8);
        cbAlt9 = view.findViewById(R.id.cbAlt9);
        cbAlt10 = view.findViewById(R.id.cbAlt10);
        cbAlt11 = view.findViewById(R.id.cbAlt11);
        cbAlt12 = view.findViewById(R.id.cbAlt12);
        cbAlt13 = view.findViewById(R.id.cbAlt13);
        cbAlt14 = view.findViewById(R.id.cbAlt14);
        cbAlt15 = view.findViewById(R.id.cbAlt15);
        cbAlt16 = view.findViewById(R.id.cbAlt16);
        cbAlt17 = view.findViewById(R.id.cbAlt17);
        cbAlt18 = view.findViewById(R.id.cbAlt18);
        cbAlt19 = view.findViewById(R.id.cbAlt19);
        cbAlt20 = view.findViewById(R.id.cbAlt20);
        cbAlt21 = view.findViewById(R.id.cbAlt21);
        cbDefault = view.findViewById(R.id.cbDefault);

        btnCancel = view.findViewById(R.id.btnCancel);
        btnSave = view.findViewById(R.id.btnSave);

        // Cancel gets the red style and Save the blue one, through the inherited setButtonEffect.
        setButtonEffect(btnCancel, R.color.color_red);
        setButtonEffect(btnSave, R.color.color_blue);

        // Cancel closes the dialog without calling fragmentTech, so the tech keeps its color. Any
        // picks made in the boxes are dropped along with this instance.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // Save is the only path that reports a choice back to the tech screen.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // TextUtils.isEmpty treats null and "" the same way. When this guard trips, the
                // inherited showMessage shows a prompt and the dialog stays open so the user can
                // pick again.
                if( TextUtils.isEmpty(colorName)){
                    ChooseTechColorDialog.this.showMessage("Please choose a color");
                    return;
                }
                // The dialog is closed first, then the pair is handed over. The fields are passed
                // as they stand, even if the last tap unchecked every box, because unchecking a
                // box never changes them.
                getDialog().dismiss();


                // Example: with oldColor TEAL and no taps, the pre-check left TEAL and "Alt 4" in
                // the fields, so those are the values callBackChooseColor receives.
                fragmentTech.callBackChooseColor(selectedTechColor,colorName);
            }
        });

        // Every box gets a listener of this shape: when it becomes checked, it clears all
        // twenty-one other boxes and writes one color with its label. Clearing another box fires
        // that box's listener with isChecked false, which does nothing, so no chain of updates
        // follows. CompoundButton calls a listener only when the state actually changes, so
        // clearing a box that is already clear is silent.
        cbAlt1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the change to checked counts. Tapping the checked box again unchecks it and
                // leaves no box checked, but the fields keep this box's color and label, so Save
                // still sends them.
                if(isChecked){
                    cbAlt2.setChecked(false);
                    cbAlt3.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    // Alt 1 stores PINK. The color and its label are set side by side here, and
                    // the switch below maps PINK back to cbAlt1, so saving and reopening shows the
                    // same box.
                    selectedTechColor = Tech.TechColor.PINK;
                    colorName = "Alt 1";
                }
            }
        });

        // Alt 2 stores GRAY. The clearing list names every box except cbAlt2 itself, twenty-one in
        // all.
        cbAlt2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt3.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.GRAY;
                    colorName = "Alt 2";
                }
            }
        });

        // Alt 3 stores ORANGE. The tapped box is the one left out of the list; clearing it here
        // would uncheck the box the user just picked.
        cbAlt3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.ORANGE;
                    colorName = "Alt 3";
                }
            }
        });
        // Alt 4 stores TEAL. Example of a switch from Alt 1 to Alt 4: cbAlt1 is cleared, its
        // listener sees false and leaves the fields alone, and the fields end up as TEAL and "Alt
        // 4".
        cbAlt4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt3.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.TEAL;
                    colorName = "Alt 4";
                }
            }
        });

        // Alt 5 stores BROWN. From this listener on, cbAlt3 is cleared out of numeric order. The
        // order of the clears has no effect, because none of them changes a field.
        cbAlt5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.BROWN;
                    colorName = "Alt 5";
                }
            }
        });

        // Alt 6 stores VIOLET. The label number always equals the box number, so "Alt 6" belongs
        // only to cbAlt6.
        cbAlt6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.VIOLET;
                    colorName = "Alt 6";
                }
            }
        });

        // Alt 7 stores YELLOW. As in every listener, the fields are assigned after all the clears,
        // so they reflect this box even though the clears come first.
        cbAlt7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.YELLOW;
                    colorName = "Alt 7";
                }
            }
        });

        // Alt 8 stores PINK2. This must agree with the PINK2 case in the switch, or reopening the
        // dialog would check a different box from the one that was saved.
        cbAlt8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.PINK2;
                    colorName = "Alt 8";
                }
            }
        });

        // Alt 9 stores DARKPINK. Its list covers cbAlt1 to cbAlt21 except cbAlt9, plus cbDefault.
        cbAlt9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.DARKPINK;
                    colorName = "Alt 9";
                }
            }
        });

        // Alt 10 stores GRAY2. The list clears cbAlt3 after cbAlt9; as with the earlier listeners,
        // all twenty-one other boxes are still cleared.
        cbAlt10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.GRAY2;
                    colorName = "Alt 10";
                }
            }
        });

        // Alt 11 stores ORANGE2. Example: starting from Default, a tap here clears cbDefault and
        // the fields change from BLUE and "Default" to ORANGE2 and "Alt 11".
        cbAlt11.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.ORANGE2;
                    colorName = "Alt 11";
                }
            }
        });

        // Alt 12 stores TEAL2. The switch below checks cbAlt12 for this color.
        cbAlt12.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.TEAL2;
                    colorName = "Alt 12";
                }
            }
        });

        // Alt 13 stores BROWN2. Like the others, it only acts when isChecked is true, so the
        // clears from other listeners never reach its assignments.
        cbAlt13.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.BROWN2;
                    colorName = "Alt 13";
                }
            }
        });

        // Alt 14 stores VIOLET2. The clearing list names twenty-one boxes; leaving one out would
        // let two boxes stay checked at once.
        cbAlt14.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.VIOLET2;
                    colorName = "Alt 14";
                }
            }
        });

        // Alt 15 stores DARKVIOLET. It is paired with the DARKVIOLET case in the switch, which
        // checks cbAlt15.
        cbAlt15.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.DARKVIOLET;
                    colorName = "Alt 15";
                }
            }
        });

        // Alt 16 stores DARKBLUE. DARKBLUE is a separate value from the BLUE written by cbDefault,
        // so picking this box never yields the "Default" label.
        cbAlt16.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.DARKBLUE;
                    colorName = "Alt 16";
                }
            }
        });

        // Alt 17 stores RED. Its list follows the same order as the listeners around it, with
        // cbAlt3 cleared after cbAlt16.
        cbAlt17.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt18.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.RED;
                    colorName = "Alt 17";
                }
            }
        });

        // Alt 18 stores LIGHTGREEN. It is checked again on reopening through the LIGHTGREEN case
        // in the switch.
        cbAlt18.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt19.setChecked(false);
                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.LIGHTGREEN;
                    colorName = "Alt 18";
                }
            }
        });

        // Alt 19 stores DARKGREEN. Its list clears every box but cbAlt19, cbAlt20, cbAlt21 and
        // cbDefault among them.
        cbAlt19.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.DARKGREEN;
                    colorName = "Alt 19";
                }
            }
        });

        // Alt 20 stores YELLOW2. cbAlt19 is cleared near the end of this list rather than in
        // sequence, which does not matter because clears never touch the fields.
        cbAlt20.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt19.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.YELLOW2;
                    colorName = "Alt 20";
                }
            }
        });

        // Alt 21 stores BLUE2. This is another value distinct from the default BLUE, and the BLUE2
        // case in the switch maps it back to cbAlt21.
        cbAlt21.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt20.setChecked(false);
                    cbAlt19.setChecked(false);
                    cbDefault.setChecked(false);
                    selectedTechColor = Tech.TechColor.BLUE2;
                    colorName = "Alt 21";
                }
            }
        });



        // The default box writes the same pair the fields start with, BLUE and "Default". Checking
        // it therefore restores the values the dialog had before onViewCreated ran.
        cbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cbAlt1.setChecked(false);
                    cbAlt2.setChecked(false);
                    cbAlt4.setChecked(false);
                    cbAlt5.setChecked(false);
                    cbAlt6.setChecked(false);
                    cbAlt7.setChecked(false);
                    cbAlt8.setChecked(false);
                    cbAlt9.setChecked(false);
                    cbAlt10.setChecked(false);
                    cbAlt11.setChecked(false);
                    cbAlt12.setChecked(false);
                    cbAlt13.setChecked(false);
                    cbAlt14.setChecked(false);
                    cbAlt15.setChecked(false);
                    cbAlt16.setChecked(false);
                    cbAlt17.setChecked(false);
                    cbAlt18.setChecked(false);
                    cbAlt3.setChecked(false);

                    cbAlt20.setChecked(false);
                    cbAlt21.setChecked(false);
                    cbAlt19.setChecked(false);
                    // Default stores BLUE. Its list clears all twenty-one alternative boxes and
                    // skips cbDefault itself.
                    selectedTechColor = Tech.TechColor.BLUE;
                    colorName = "Default";
                }
            }
        });



        // Checks the box for the tech's current color. This fires that box's listener, provided
        // the box was not already checked, and the listener writes selectedTechColor and
        // colorName. Example: oldColor VIOLET checks cbAlt6, which clears the other boxes and
        // stores VIOLET and "Alt 6", so an immediate Save returns the unchanged color.
        switch (oldColor){
            // Each case checks the box whose listener writes that same color, so this table is the
            // inverse of the listener mapping and must be kept in step with it.
            case PINK:
                cbAlt1.setChecked(true);
                break;
            case GRAY:
                cbAlt2.setChecked(true);
                break;
            case ORANGE:
                cbAlt3.setChecked(true);
                break;
            case TEAL:
                cbAlt4.setChecked(true);
                break;
            case BROWN:
                cbAlt5.setChecked(true);
                break;
            case VIOLET:
                cbAlt6.setChecked(true);
                break;
            case YELLOW:
                cbAlt7.setChecked(true);
                break;
            case PINK2:
                cbAlt8.setChecked(true);
                break;
            case DARKPINK:
                cbAlt9.setChecked(true);
                break;
            case GRAY2:
                cbAlt10.setChecked(true);
                break;
            case ORANGE2:
                cbAlt11.setChecked(true);
                break;
            case TEAL2:
                cbAlt12.setChecked(true);
                break;
            case BROWN2:
                cbAlt13.setChecked(true);
                break;
            case VIOLET2:
                cbAlt14.setChecked(true);
                break;
            case DARKVIOLET:
                cbAlt15.setChecked(true);
                break;
            case DARKBLUE:
                cbAlt16.setChecked(true);
                break;
            case RED:
                cbAlt17.setChecked(true);
                break;
            case LIGHTGREEN:
                cbAlt18.setChecked(true);
                break;
            case DARKGREEN:
                cbAlt19.setChecked(true);
                break;
            case YELLOW2:
                cbAlt20.setChecked(true);
                break;
            // BLUE2 is the last alternative; BLUE itself has no case and falls to default.
            case BLUE2:
                cbAlt21.setChecked(true);
                break;

            // BLUE lands here, and so does any TechColor value without a case above. Both check
            // cbDefault, so such a value is shown as Default and, if saved without a change, comes
            // back as BLUE with the label "Default".
            default:
                cbDefault.setChecked(true);
                break;
        }

    }




}
