/*
 * Edits the announcement setting of the general settings screen: a duration and four messages,
 * each made of three text fields. setParent binds the fields from the parent fragment's content
 * pane and fills them through cancelled, which reloads the stored setting. validated checks the
 * form. saved joins each group of three into one '|'-separated string and hands the setting to
 * HttpRequestCreate, which writes it through the parent's database model off the UI thread. Both
 * cancelled and the task's successful or failed finish clear the parent's sync flag.
 */
package com.telrolio.app.fragment.setting;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;

import com.telrolio.app.R;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.AnnouncementSetting;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class SettingAnnouncement implements SettingInterface {
    private FragmentGeneralSetting parent;
    /**
     * Null until cancelled loads it, and null again if the model holds none. saved then builds a
     * new object.
     */
    private AnnouncementSetting setting;
    private EditText editAnnounceDuration;
    private EditText edtAvailTech1,edtAvailTech2,edtAvailTech3;
    private EditText edtBusyUnknown1,edtBusyUnknown2,edtBusyUnknown3;
    private EditText edtBusyEWT1, edtBusyEWT2, edtBusyEWT3;
    private EditText edtApptSalon1,edtApptSalon2,edtApptSalon3;

    @Override
    public void setParent(FragmentGeneralSetting parent) {
        // Every other method uses parent and the fields found here, so this must be called first,
        // and the parent's content pane must already hold these views.
        this.parent = parent;
        this.editAnnounceDuration = (EditText) this.parent.getContentPane().findViewById(R.id.editAnnounceDuration);
        this.edtAvailTech1 = (EditText) this.parent.getContentPane().findViewById(R.id.edtAvailTech1);
        this.edtAvailTech2 = (EditText) this.parent.getContentPane().findViewById(R.id.edtAvailTech2);
        this.edtAvailTech3 = (EditText) this.parent.getContentPane().findViewById(R.id.edtAvailTech3);

        this.edtBusyUnknown1 = (EditText) this.parent.getContentPane().findViewById(R.id.edtBusyUnknown1);
        this.edtBusyUnknown2 = (EditText) this.parent.getContentPane().findViewById(R.id.edtBusyUnknown2);
        this.edtBusyUnknown3 = (EditText) this.parent.getContentPane().findViewById(R.id.edtBusyUnknown3);
        this.edtBusyEWT1 = (EditText) this.parent.getContentPane().findViewById(R.id.edtBusyEWT1);
        this.edtBusyEWT2 = (EditText) this.parent.getContentPane().findViewById(R.id.edtBusyEWT2);
        this.edtBusyEWT3 = (EditText) this.parent.getContentPane().findViewById(R.id.edtBusyEWT3);
        this.edtApptSalon1 = (EditText) this.parent.getContentPane().findViewById(R.id.edtApptSalon1);
        this.edtApptSalon2 = (EditText) this.parent.getContentPane().findViewById(R.id.edtApptSalon2);
        this.edtApptSalon3 = (EditText) this.parent.getContentPane().findViewById(R.id.edtApptSalon3);

        // The duration field gets the number-and-symbol keyboard and the twelve message fields get
        // the parent's keyboard. The Busy EWT and Appointment Salon fields pass 100 instead of 720
        // as the second value.
        this.parent.registerShowNumberSymbolKeyBoard(editAnnounceDuration, true);
        this.parent.registerShowKeyBoard(this.edtAvailTech1,320, 720,1120, 360,40, 40);
        this.parent.registerShowKeyBoard(this.edtAvailTech2,320, 720,1120, 360,40, 40);
        this.parent.registerShowKeyBoard(this.edtAvailTech3,320, 720,1120, 360,40, 40);
        this.parent.registerShowKeyBoard(this.edtBusyUnknown1,320, 720,1120, 360,40, 40);
        this.parent.registerShowKeyBoard(this.edtBusyUnknown2,320, 720,1120, 360,40, 40);
        this.parent.registerShowKeyBoard(this.edtBusyUnknown3,320, 720,1120, 360,40, 40);
        this.parent.registerShowKeyBoard(this.edtBusyEWT1,320, 100,1120, 360,40, 40);
        this.parent.registerShowKeyBoard(this.edtBusyEWT2,320, 100,1120, 360,40, 40);
        this.parent.registerShowKeyBoard(this.edtBusyEWT3,320, 100,1120, 360,40, 40);
        this.parent.registerShowKeyBoard(this.edtApptSalon1,320, 100,1120, 360,40, 40);
        this.parent.registerShowKeyBoard(this.edtApptSalon2,320, 100,1120, 360,40, 40);
        this.parent.registerShowKeyBoard(this.edtApptSalon3,320, 100,1120, 360,40, 40);
        // Fills the fields with the stored values right after they are bound.
        cancelled();
    }

    @Override
    public void saved() {
        // Saving needs the network. When offline nothing is changed, so the stored setting keeps
        // its values and no task starts.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            this.parent.showDialog(this.parent.getContext().getString(R.string.warning), this.parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        // Only a setting that already has an id is reused. One without an id is replaced by a
        // fresh object filled from the form.
        if (this.setting == null || this.setting.getId() == null) {
            this.setting = new AnnouncementSetting();
        }

        // Ties the setting to this station's POS id before it is sent.
        this.setting.setPosId(this.parent.mDatabase.getStation().getPosId());
        this.setting.setAnnounceDuration(NumberUtil.parseInt(this.editAnnounceDuration.getText().toString()));
        StringBuilder availTechStr = new StringBuilder();
        // An empty field is written as a single space, so every string keeps three parts. For
        // example, "Hi", "" and "Bye" give "Hi| |Bye", which cancelled splits back into three
        // fields. The same pattern follows for the other three groups.
        availTechStr.append(edtAvailTech1.getText().length() ==0? " " : edtAvailTech1.getText().toString());
        availTechStr.append("|");
        availTechStr.append(edtAvailTech2.getText().length() ==0? " " : edtAvailTech2.getText().toString());
        availTechStr.append("|");
        availTechStr.append(edtAvailTech3.getText().length() ==0? " " : edtAvailTech3.getText().toString());
        this.setting.setAvailableTech(availTechStr.toString());

        // The builder is replaced, not cleared, before each group; the name availTechStr is reused
        // for all four.
        availTechStr = new StringBuilder();
        availTechStr.append(edtBusyUnknown1.getText().length() ==0? " " : edtBusyUnknown1.getText().toString());
        availTechStr.append("|");
        availTechStr.append(edtBusyUnknown2.getText().length() ==0? " " : edtBusyUnknown2.getText().toString());
        availTechStr.append("|");
        availTechStr.append(edtBusyUnknown3.getText().length() ==0? " " : edtBusyUnknown3.getText().toString());
        this.setting.setBusyUnknown(availTechStr.toString());

        availTechStr = new StringBuilder();
        availTechStr.append(edtBusyEWT1.getText().length() ==0? " " : edtBusyEWT1.getText().toString());
        availTechStr.append("|");
        availTechStr.append(edtBusyEWT2.getText().length() ==0? " " : edtBusyEWT2.getText().toString());
        availTechStr.append("|");
        availTechStr.append(edtBusyEWT3.getText().length() ==0? " " : edtBusyEWT3.getText().toString());
        this.setting.setBusyAvailEst(availTechStr.toString());

        availTechStr = new StringBuilder();
        availTechStr.append(edtApptSalon1.getText().length() ==0? " " : edtApptSalon1.getText().toString());
        availTechStr.append("|");
        availTechStr.append(edtApptSalon2.getText().length() ==0? " " : edtApptSalon2.getText().toString());
        availTechStr.append("|");
        availTechStr.append(edtApptSalon3.getText().length() ==0? " " : edtApptSalon3.getText().toString());
        this.setting.setAppointmentSalon(availTechStr.toString());

        // The task runs asynchronously, so saved returns before the write ends. The outcome is
        // reported in HttpRequestCreate.onPostExecute.
        final HttpRequestCreate mCreate = new HttpRequestCreate(this.parent, this);
        mCreate.execute(this.setting);

    }

    /**
     * Empty, so resetting to defaults changes no field on this page.
     */
    @Override
    public void defaultSetting() {

    }

    @Override
    public void cancelled() {
        // Shows the parent's progress indicator while the fields are refilled; it is hidden again
        // below.
        this.parent.showProcessing();
        this.setting = this.parent.mDatabase.getGeneralSettingModel().getAnnouncementSetting();
        // With no stored setting, the fields keep whatever they already showed.
        if(this.setting != null){
            if (this.setting.getAnnounceDuration() != null) {
                this.editAnnounceDuration.setText(this.setting.getAnnounceDuration().toString());
            }
            else {
                // A missing duration shows 10 in the field.
                this.editAnnounceDuration.setText("10");
            }
            if(!TextUtils.isEmpty(this.setting.getAvailableTech())){
                // The pattern [|] matches a literal bar, since a bare | would be regex
                // alternation. Each string must split into at least three parts, as saved writes
                // them. A blank part written as a space comes back into its field as a space.
                String[] arr = this.setting.getAvailableTech().split("[|]");
                this.edtAvailTech1.setText(arr[0]);
                this.edtAvailTech2.setText(arr[1]);
                this.edtAvailTech3.setText(arr[2]);
            }
            if(!TextUtils.isEmpty(this.setting.getBusyUnknown())){
                String[] arr = this.setting.getBusyUnknown().split("[|]");
                this.edtBusyUnknown1.setText(arr[0]);
                this.edtBusyUnknown2.setText(arr[1]);
                this.edtBusyUnknown3.setText(arr[2]);
            }
            if(!TextUtils.isEmpty(this.setting.getBusyAvailEst())){
                String[] arr = this.setting.getBusyAvailEst().split("[|]");
                this.edtBusyEWT1.setText(arr[0]);
                this.edtBusyEWT2.setText(arr[1]);
                this.edtBusyEWT3.setText(arr[2]);
            }
            if(!TextUtils.isEmpty(this.setting.getAppointmentSalon())){
                String[] arr = this.setting.getAppointmentSalon().split("[|]");
                this.edtApptSalon1.setText(arr[0]);
                this.edtApptSalon2.setText(arr[1]);
                this.edtApptSalon3.setText(arr[2]);
            }
        }
        this.parent.hideProcessing();
        // Clears the parent's sync flag once the fields have been refilled.
        this.parent.sync.set(false);
    }

    @Override
    public boolean validated() {
        // The duration only has to be non-empty here; its number is parsed in saved.
        if (!(this.editAnnounceDuration.getText().length() > 0)){
            this.parent.showDialog("Warning", "Please input the duration of announcement!");
            this.editAnnounceDuration.requestFocus();
            return false;
        }
        // Each message group passes if at least one of its three fields has text. The first
        // failing check shows its warning, takes the focus and returns, so at most one warning
        // appears per call.
        if (edtAvailTech1.getText().length() == 0 && edtAvailTech2.getText().length() == 0 && edtAvailTech3.getText().length() == 0){
            this.parent.showDialog("Warning", "Please input the message for Available Tech");
            this.edtAvailTech1.requestFocus();
            return false;
        }
        if (edtBusyUnknown1.getText().length() == 0 && edtBusyUnknown2.getText().length() == 0 && edtBusyUnknown3.getText().length() == 0){
            this.parent.showDialog("Warning", "Please input the message for Busy - Unknown Availability");
            this.edtBusyUnknown1.requestFocus();
            return false;
        }
        if (edtBusyEWT1.getText().length() == 0 && edtBusyEWT2.getText().length() == 0 && edtBusyEWT3.getText().length() == 0){
            this.parent.showDialog("Warning", "Please input the message for Busy - Available EWT");
            this.edtBusyEWT1.requestFocus();
            return false;
        }
        if (edtApptSalon1.getText().length() == 0 && edtApptSalon2.getText().length() == 0 && edtApptSalon3.getText().length() == 0){
            this.parent.showDialog("Warning", "Please input the message for Appointment Salon");
            this.edtApptSalon1.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Writes an AnnouncementSetting through the parent's database model on a background thread and
     * reports the outcome on the UI thread.
     */
    private static class HttpRequestCreate extends AsyncTask<AnnouncementSetting, Void, Boolean> {
        /**
         * Weak references let the fragment and the editor be collected while the task runs, so
         * each step checks for null before use.
         */
        private WeakReference<FragmentGeneralSetting> mSettingReference;
        private WeakReference<SettingAnnouncement> mSettingAnnouncementReference;

        HttpRequestCreate(FragmentGeneralSetting fragmentGeneralSetting, SettingAnnouncement settingAnnouncement) {
            this.mSettingReference = new WeakReference<>(fragmentGeneralSetting);
            this.mSettingAnnouncementReference = new WeakReference<>(settingAnnouncement);
        }

        @Override
        protected void onPreExecute() {
            final FragmentGeneralSetting mSetting = this.mSettingReference.get();
            // Skipped when the fragment is gone or its isSafe check fails.
            if (mSetting == null || !mSetting.isSafe()) return;
            mSetting.showProcessing();
        }

        @Override
        protected Boolean doInBackground(AnnouncementSetting... settings) {
            final FragmentGeneralSetting mSetting = this.mSettingReference.get();
            // Returning null here makes onPostExecute return at once, so the progress indicator is
            // left as it is and sync is not cleared.
            if (mSetting == null || !mSetting.isSafe()) return null;
            try {
                // Only the first argument is written.
                AnnouncementSetting setting = settings[0];
                mSetting.mDatabase.getGeneralSettingModel().createAnnouncementSetting(setting);
            } catch (Exception e) {
                e.printStackTrace();
                // false hides the progress indicator, shows a failure message and keeps the current
                // setting object.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Catches the null returned by doInBackground when the fragment was gone or not safe.
            if (result == null) return;

            final FragmentGeneralSetting mSetting = this.mSettingReference.get();
            if (mSetting == null || !mSetting.isSafe()) return;
            mSetting.hideProcessing();
            if (Objects.equals(result, true)) {
                // On success, the editor's setting is replaced by the one the model now returns,
                // so a later save reuses that object rather than building a new one.
                mSetting.requiredFieldInForm("Announcement setting has been updated successfully.");
                SettingAnnouncement settingAnnouncement = this.mSettingAnnouncementReference.get();
                if (settingAnnouncement != null) {
                    settingAnnouncement.setting = mSetting.mDatabase.getGeneralSettingModel().getAnnouncementSetting();
                }
            } else {
                mSetting.showDialog("Warning", "Announcement setting could not be saved. Please try again.");
            }
            cancel(true);
            // Clears the parent's sync flag after either a successful or a failed write.
            mSetting.sync.set(false);
        }
    }
}
