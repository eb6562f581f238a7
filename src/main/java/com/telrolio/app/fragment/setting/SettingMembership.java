/*
 * Binds the membership part of the general settings screen to one MemberSetting record. setParent
 * looks up the widgets, attaches filters, keyboards and listeners, then calls cancelled to fill
 * the form from the stored setting. The visited and amount boxes act as a switch that enables one
 * group of fields, and the check-in and transaction boxes are kept opposite each other. Up to
 * three bonus ranges are held in memory, shown through an adapter and sent as JSON. saved copies
 * the form into the setting and hands it to a background task that writes it through the database
 * model and then reloads the stored copy.
 */
package com.telrolio.app.fragment.setting;

import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.BonusRangeAdapter;
import com.telrolio.app.custom.NoScrollableListView;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.BonusRange;
import com.telrolio.app.model.MemberSetting;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.GsonUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SettingMembership implements SettingInterface {

    private FragmentGeneralSetting parent;
    /**
     * The record being edited. cancelled loads it from the database, saved replaces it with a
     * fresh object when it lacks an id or a pos machine id, and the save task swaps in the stored
     * copy after a successful write.
     */
    private MemberSetting memberSetting;

    private EditText edtNew;
    private EditText edtRoyal;
    private EditText edtVip;
    private EditText edtMonths;
    private EditText edtAmount;
    private EditText edtRoyalAmount;
    private EditText edtVipAmount;
    private EditText edtMonthsAmount;
    private CheckBox visited;
    private CheckBox amount;
    private CheckBox cbApplyCheckIn;
    private CheckBox cbApplyTransaction;
    private CheckBox cbEnableMembership;
    /**
     * Stays null until cancelled loads stored ranges or addBonusRange creates it, so readers check
     * for null.
     */
    private List<BonusRange> listBonusRanges;
    private NoScrollableListView listViewFees;

    public FragmentGeneralSetting getParent() {
        return parent;
    }

    @Override
    public void setParent(FragmentGeneralSetting parent) {
        this.parent = parent;

        // All widgets must be looked up before the listeners below are set and before cancelled
        // writes into them.
        edtNew = this.parent.getContentPane().findViewById(R.id.edtNew);
        edtRoyal = this.parent.getContentPane().findViewById(R.id.edtRoyal);
        edtVip = this.parent.getContentPane().findViewById(R.id.edtVip);
        edtMonths = this.parent.getContentPane().findViewById(R.id.edtMonths);
        edtAmount = this.parent.getContentPane().findViewById(R.id.edtAmount);
        edtRoyalAmount = this.parent.getContentPane().findViewById(R.id.edtRoyalAmount);
        edtVipAmount = this.parent.getContentPane().findViewById(R.id.edtVipAmount);
        edtMonthsAmount = this.parent.getContentPane().findViewById(R.id.edtMonthsAmount);
        visited = this.parent.getContentPane().findViewById(R.id.cbVisited);
        amount = this.parent.getContentPane().findViewById(R.id.cbAmount);
        cbEnableMembership = this.parent.getContentPane().findViewById(R.id.cbEnableMembership);

        this.parent.registerShowNumberSymbolKeyBoard(edtNew, true, 320, 680, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(edtRoyal, true, 320, 680, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(edtVip, true, 320, 680, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(edtMonths, true, 320, 680, 1110, 360);

        // The three money fields get both filters, applied in array order; edtMonthsAmount gets no
        // filter and relies only on the keyboard registered for it below.
        edtAmount.setFilters(new InputFilter[]{ new InputFilterMinMax(0.0, 10000.0), new DecimalDigitsInputFilter(7,2)});
        edtRoyalAmount.setFilters(new InputFilter[]{ new InputFilterMinMax(0.0, 10000.0), new DecimalDigitsInputFilter(7,2)});
        edtVipAmount.setFilters(new InputFilter[]{ new InputFilterMinMax(0.0, 10000.0), new DecimalDigitsInputFilter(7,2)});

        this.parent.registerShowNumberSymbolKeyBoard(edtRoyalAmount, false, 320, 80, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(edtAmount, false, 320, 80, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(edtVipAmount, false, 320, 80, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(edtMonthsAmount, true, 320, 80, 1110, 360);

        // Checking visited calls enableVisitedGroup, which unchecks amount; that fires the amount
        // listener with false, which only asks focus for edtAmount. Control then returns here, so
        // focus ends on edtNew. Unchecking visited directly checks nothing else, so both boxes can
        // end up unchecked, which validated rejects.
        visited.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                enableVisitedGroup();
            }
            edtNew.requestFocus();
        });

        amount.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                enableAmountGroup();
            }
            edtAmount.requestFocus();
        });

        cbApplyCheckIn = this.parent.getContentPane().findViewById(R.id.cbApplyCheckIn);
        cbApplyTransaction = this.parent.getContentPane().findViewById(R.id.cbApplyTransaction);

        // The two listeners mirror each other. Checking check-in unchecks transaction, whose
        // listener then sets check-in to true; check-in is already true, so no further callback
        // fires and the loop stops with exactly one box checked.
        cbApplyCheckIn
                .setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    if (isChecked) {
                        cbApplyTransaction.setChecked(false);
                    } else {
                        cbApplyTransaction.setChecked(true);
                    }
                });

        cbApplyTransaction
                .setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    if (isChecked) {
                        cbApplyCheckIn.setChecked(false);
                    } else {
                        cbApplyCheckIn.setChecked(true);
                    }
                });

        Button btnAddTurn = this.parent.getContentPane().findViewById(R.id.btnAddTurn);
        AbstractFragment.setButtonEffect(btnAddTurn, R.color.color_green);
        btnAddTurn.setOnClickListener(view -> {
            addBonusRange();
        });

        // listViewFees must be set before cancelled runs, because cancelled calls
        // renderListRanges.
        listViewFees = this.parent.getContentPane().findViewById(R.id.listViewFees);

        // Loads the stored setting into the fields. It runs last so that the checkbox listeners
        // above already react to the values it sets.
        cancelled();
    }

    /**
     * Builds a new adapter over the current list on every call instead of updating the old one,
     * and passes this object to it. It needs setParent to have run first so that listViewFees is
     * set.
     */
    public void renderListRanges() {
        final BonusRangeAdapter adapter = new BonusRangeAdapter(parent.getContext(), this.listBonusRanges);
        adapter.setSetting(this);
        this.listViewFees.setAdapter(adapter);
    }

    /**
     * Each new range gets its 1-based position as id: with two ranges in the list, the new one
     * gets id 3. A fourth add shows a dialog and leaves the list unchanged.
     */
    private void addBonusRange() {
        if(listBonusRanges == null) {
            listBonusRanges = new ArrayList<>();
        }

        if(listBonusRanges.size() >= 3) {
            parent.showDialog(getParent().getContext().getString(R.string.information),"Maximum : 3 Bonus ranges");
            return;
        }

        BonusRange b = new BonusRange();
        b.setId(listBonusRanges.size() + 1L);
        this.listBonusRanges.add(b);

        renderListRanges();
    }

    @Override
    public void saved() {
        // Saving needs the network. When offline nothing is changed, so the stored setting keeps
        // its values and no task starts.
        if(!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        // A setting without an id or a pos machine id is replaced by a new object, so only the
        // fields set below are sent.
        if(memberSetting == null || memberSetting.getId() == null || memberSetting.getPosMachineId() == null) {
            memberSetting = new MemberSetting();
        }

        String bonusRangeJson = null;

        // An empty or null list sends null range data, which cancelled reads back as an empty
        // list.
        if(listBonusRanges != null && listBonusRanges.size() > 0) {
            Gson gson = new Gson();
            bonusRangeJson = gson.toJson(listBonusRanges);
        }

        memberSetting.setBonusRangeData(bonusRangeJson);

        memberSetting.setVisited(this.visited.isChecked());
        memberSetting.setVisitedNew(NumberUtil.parseInt(edtNew.getText().toString()));
        memberSetting.setVisitedRoyal(NumberUtil.parseInt(edtRoyal.getText().toString()));
        memberSetting.setVisitedVip(NumberUtil.parseInt(edtVip.getText().toString()));
        memberSetting.setMonthVisitedVip(NumberUtil.parseInt(edtMonths.getText().toString()));

        memberSetting.setAmount(this.amount.isChecked());
        memberSetting.setAmountNew(NumberUtil.parseDouble(edtAmount.getText().toString()));
        memberSetting.setAmountRoyal(NumberUtil.parseDouble(edtRoyalAmount.getText().toString()));
        memberSetting.setAmountVip(NumberUtil.parseDouble(edtVipAmount.getText().toString()));
        memberSetting.setMonthAmountVip(NumberUtil.parseInt(edtMonthsAmount.getText().toString()));

        memberSetting.setApplyCheckIn(cbApplyCheckIn.isChecked());
        memberSetting.setApplyTransaction(cbApplyTransaction.isChecked());
        memberSetting.setEnableMembership(cbEnableMembership.isChecked());

        // The pos id comes from the station stored in the local database, not from the form.
        memberSetting.setPosMachineId(parent.mDatabase.getStation().getPosId());

        // The task keeps only weak references and reports its result in onPostExecute.
        new HttpRequestCreate(parent, this).execute(memberSetting);
    }

    /**
     * Reloads the stored setting and throws away unsaved edits. It shows the processing indicator
     * for the duration and clears the parent's sync flag at the end.
     */
    @Override
    public void cancelled() {
        parent.showProcessing();
        // When there is no stored setting, the block below is skipped and the form keeps whatever
        // it already shows.
        memberSetting = parent.mDatabase.getGeneralSettingModel().getMemberSetting();
        if(memberSetting != null) {
            Gson gson = new Gson();
            // When the stored setting has no range data, the range list is emptied.
            listBonusRanges = null;
            if (memberSetting.getBonusRangeData() != null) {
                Type listType = new TypeToken<List<BonusRange>>(){}.getType();
                listBonusRanges = gson.fromJson(memberSetting.getBonusRangeData(), listType);
            }
            // The JSON can hold a null list, so the list is replaced with an empty one to keep
            // renderListRanges and addBonusRange working.
            if(listBonusRanges == null) {
                listBonusRanges = new ArrayList<>();
            }

            renderListRanges();

            // A null or false visited flag selects the amount group. Either setChecked call goes
            // through the listeners, which enable the matching fields and disable the others.
            if (memberSetting.isVisited() != null && memberSetting.isVisited()) {
                this.visited.setChecked(true);
            } else {
                this.amount.setChecked(true);
            }

            edtNew.setText(String.valueOf(memberSetting.getVisitedNew()));
            edtRoyal.setText(String.valueOf(memberSetting.getVisitedRoyal()));
            edtVip.setText(String.valueOf(memberSetting.getVisitedVip()));
            edtMonths.setText(String.valueOf(memberSetting.getMonthVisitedVip()));

            edtAmount.setText(String.valueOf(memberSetting.getAmountNew()));
            edtRoyalAmount.setText(String.valueOf(memberSetting.getAmountRoyal()));
            edtVipAmount.setText(String.valueOf(memberSetting.getAmountVip()));
            edtMonthsAmount.setText(String.valueOf(memberSetting.getMonthAmountVip()));

            // These calls go through the mirroring listeners set in setParent. When both stored
            // values are false, the second call can re-check cbApplyCheckIn, so the two boxes may
            // not match the stored pair.
            cbApplyCheckIn.setChecked(memberSetting.getApplyCheckIn() != null && memberSetting.getApplyCheckIn());
            cbApplyTransaction.setChecked(memberSetting.getApplyTransaction() != null && memberSetting.getApplyTransaction());
            cbEnableMembership.setChecked(memberSetting.getEnableMembership() != null && memberSetting.getEnableMembership());
        }

        parent.hideProcessing();
        parent.sync.set(false);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing a message and focusing
     * the field. In the visited group, empty or zero values are rejected. In the amount group only
     * edtAmount rejects zero; the other fields reject only empty text, so "0" passes there.
     */
    @Override
    public boolean validated() {
        if(!visited.isChecked() && !amount.isChecked()) {
            parent.requiredFieldInForm("Please choose the membership group");
            return false;
        }

        if(visited.isChecked()) {
            if(TextUtils.isEmpty(edtNew.getText()) || NumberUtil.parseInt(edtNew.getText().toString()) == 0) {
                parent.requiredFieldInForm("Please input the number visited NEW");
                edtNew.requestFocus();
                return false;
            }

            if(TextUtils.isEmpty(edtRoyal.getText()) || NumberUtil.parseInt(edtRoyal.getText().toString()) == 0) {
                parent.requiredFieldInForm("Please input the number visited LOYAL");
                edtRoyal.requestFocus();
                return false;
            }

            if(TextUtils.isEmpty(edtVip.getText()) || NumberUtil.parseInt(edtVip.getText().toString()) == 0) {
                parent.requiredFieldInForm("Please input the number visited VIP");
                edtVip.requestFocus();
                return false;
            }

            if(TextUtils.isEmpty(edtMonths.getText()) || NumberUtil.parseInt(edtMonths.getText().toString()) == 0) {
                parent.requiredFieldInForm("Please input number of month in VISITED GROUP");
                edtMonths.requestFocus();
                return false;
            }
        }

        if(amount.isChecked()) {
            if(TextUtils.isEmpty(edtAmount.getText()) || NumberUtil.parseDouble(edtAmount.getText().toString()) == 0) {
                parent.requiredFieldInForm("Please input the amount NEW");
                edtAmount.requestFocus();
                return false;
            }

            if(TextUtils.isEmpty(edtRoyalAmount.getText())) {
                parent.requiredFieldInForm("Please input the amount LOYAL");
                edtRoyalAmount.requestFocus();
                return false;
            }

            if(TextUtils.isEmpty(edtVipAmount.getText())) {
                parent.requiredFieldInForm("Please input the amount VIP");
                edtVipAmount.requestFocus();
                return false;
            }

            if(TextUtils.isEmpty(edtMonthsAmount.getText())) {
                parent.requiredFieldInForm("Please input number of month in AMOUNT GROUP");
                edtMonthsAmount.requestFocus();
                return false;
            }
        }

        // The bonus ranges are checked only after the active group passes.
        return validatedTurns();
    }

    /**
     * Every range needs an amount, and amounts must not decrease in list order; equal amounts
     * pass. For example, 50, 100, 80 fails on the third range. A null or empty list passes.
     */
    private boolean validatedTurns() {
        if(listBonusRanges == null) {
            return true;
        }
        BonusRange current = null;
        for(BonusRange b : listBonusRanges) {
            if(b.getAmount() == null) {
                parent.showMessage("Please define Charge Amount");
                return false;
            }

            // The unboxing of current's amount is safe here, because current is only set after its
            // amount passed the null check above.
            if(current != null && current.getAmount() > b.getAmount()) {
                parent.showMessage(String.format("Please define a sequence Charge Amount", b.getId()));
                return false;
            }

            // current holds a deep copy of the previous range, used only for the comparison on the
            // next pass.
            current = GsonUtils.deepCopy(b, BonusRange.class);
        }
        return true;
    }
    /**
     * Setting the boxes fires their listeners. amount.setChecked(false) asks focus for edtAmount
     * before that field is disabled a few lines down.
     */
    private void enableVisitedGroup() {
        this.visited.setChecked(true);
        this.amount.setChecked(false);
        edtNew.setEnabled(true);
        edtRoyal.setEnabled(true);
        edtVip.setEnabled(true);
        edtMonths.setEnabled(true);

        edtAmount.setEnabled(false);
        edtRoyalAmount.setEnabled(false);
        edtVipAmount.setEnabled(false);
        edtMonthsAmount.setEnabled(false);
    }

    private void enableAmountGroup() {
        this.visited.setChecked(false);
        this.amount.setChecked(true);
        edtNew.setEnabled(false);
        edtRoyal.setEnabled(false);
        edtVip.setEnabled(false);
        edtMonths.setEnabled(false);

        edtAmount.setEnabled(true);
        edtRoyalAmount.setEnabled(true);
        edtVipAmount.setEnabled(true);
        edtMonthsAmount.setEnabled(true);
    }

    /**
     * Does nothing, so the form keeps its current values when this is called.
     */
    @Override
    public void defaultSetting() {

    }

    /**
     * Writes the setting off the UI thread. Weak references let the fragment and the setting
     * object be collected while the write is running.
     */
    private static class HttpRequestCreate extends AsyncTask<MemberSetting, Void, Boolean> {

        private WeakReference<FragmentGeneralSetting> mSettingReference;
        private WeakReference<SettingMembership> mSettingMembershipReference;

        HttpRequestCreate(FragmentGeneralSetting parent, SettingMembership settingMembership) {
            super();
            mSettingReference = new WeakReference<>(parent);
            mSettingMembershipReference = new WeakReference<>(settingMembership);
        }

        @Override
        protected void onPreExecute() {
            FragmentGeneralSetting fragment = mSettingReference.get();
            if(fragment != null && fragment.isSafe()) {
                fragment.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(MemberSetting... params) {
            FragmentGeneralSetting fragment = mSettingReference.get();
            if(fragment != null && fragment.isSafe()) {
                try {
                    MemberSetting membership = params[0];
                    fragment.mDatabase.getGeneralSettingModel().createMembershipSetting(membership);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A null result means nothing was attempted, so all UI work is skipped.
            if(result == null) { return; }

            FragmentGeneralSetting fragment = mSettingReference.get();
            if(fragment != null && fragment.isSafe()) {
                fragment.hideProcessing();
                if(Objects.equals(result, true)) {
                    fragment.requiredFieldInForm("Membership Setting has been updated successfully.");

                    SettingMembership settingMembership = mSettingMembershipReference.get();
                    if(settingMembership != null) {
                        // Refreshing from the database gives the next save a record that carries
                        // its stored id, so saved does not replace it with a new object.
                        settingMembership.memberSetting = fragment.mDatabase.getGeneralSettingModel().getMemberSetting();
                    }
                } else {
                    fragment.requiredFieldInForm("Membership Setting could not be updated.");
                }

                cancel(true);
                // The sync flag is cleared only when the fragment is still usable at this point.
                fragment.sync.set(false);
            }
        }
    }

}
