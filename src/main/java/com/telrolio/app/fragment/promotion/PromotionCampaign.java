package com.telrolio.app.fragment.promotion;

import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.enumuration.PromotionStatus;
import com.telrolio.app.enumuration.PromotionType;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentPromotion;
import com.telrolio.app.model.Promotion;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Form logic for a campaign promotion on the FragmentPromotion pane. parent.sync is a busy flag
 * that blocks date pickers and code generation while another action is in progress.
 */
public class PromotionCampaign implements PromotionInterface {

    private FragmentPromotion parent;

    private TextView tvDollar;
    private TextView tvPercent;
    private Button btnSwitchDiscount;
    private TextView titleCode;
    private EditText edtBatchId;
    private EditText edtPromoCode;
    private EditText edtDisPercent;
    private CheckBox cbApplyAll;
    private CheckBox cbApplyFirstTime;
    private EditText edtExpDate;
    private EditText edtEffDate;
    private Button btnGenerateCode;

    public PromotionCampaign() {

    }

    /**
     * Must be called once, after the parent's content pane exists, because every view is looked up
     * there.
     */
    @Override
    public void setParent(FragmentPromotion fr) {
        this.parent = fr;
        tvDollar = parent.getContentPane().findViewById(R.id.tvDollar);
        tvPercent = parent.getContentPane().findViewById(R.id.tvPercent);
        btnSwitchDiscount = parent.getContentPane().findViewById(R.id.btnSwitchDiscount);
        AbstractFragment.setButtonEffect(btnSwitchDiscount, R.color.color_teal);
        btnSwitchDiscount.setOnClickListener(v -> {
            // The button label names the mode a click switches to. "[$]" means percent mode is
            // active (percent sign shown), and "[%]" means amount mode is active (dollar sign
            // shown). saved() and validate() read the label the same way. Clearing the field stops
            // a value from carrying across modes.
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                btnSwitchDiscount.setText("[%]");
                edtDisPercent.getText().clear();
                edtDisPercent.setHint("XX.XX");
                edtDisPercent.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
                tvDollar.setVisibility(View.VISIBLE);
                tvPercent.setVisibility(View.INVISIBLE);
            } else {
                btnSwitchDiscount.setText("[$]");
                edtDisPercent.getText().clear();
                edtDisPercent.setHint("XX");
                tvDollar.setVisibility(View.INVISIBLE);
                tvPercent.setVisibility(View.VISIBLE);
            }
        });
        titleCode = parent.getContentPane().findViewById(R.id.titleCode);
        edtBatchId = parent.getContentPane().findViewById(R.id.edtBatchId);
        edtPromoCode = parent.getContentPane().findViewById(R.id.edtPromoCode);
        edtDisPercent = parent.getContentPane().findViewById(R.id.edtDisPercent);
        parent.registerShowNumberSymbolKeyBoard(edtDisPercent, false);
        cbApplyAll = parent.getContentPane().findViewById(R.id.cbApplyAll);
        // The two boxes are kept mutually exclusive. The echo back from the other listener sets
        // the same state, so no further change event fires. The lambdas read the fields when they
        // run, so cbApplyFirstTime may be assigned after this line.
        cbApplyAll.setOnCheckedChangeListener((buttonView, isChecked) -> cbApplyFirstTime.setChecked(!isChecked));
        cbApplyFirstTime = parent.getContentPane().findViewById(R.id.cbApplyFirstTime);
        cbApplyFirstTime.setOnCheckedChangeListener((buttonView, isChecked) -> cbApplyAll.setChecked(!isChecked));
        edtExpDate = parent.getContentPane().findViewById(R.id.edtExpDate);
        edtExpDate.setOnClickListener(v -> {
            // The flag is set before the picker is shown, so a second tap cannot open another
            // picker.
            if (parent.sync.get()) return;
            parent.sync.set(true);
            DialogFactory.DatePickerFragment newFragment = new DialogFactory.DatePickerFragment();
            newFragment.setContext(parent.getContext());
            newFragment.setFragment(parent);
            newFragment.setInput(edtExpDate);
            newFragment.show(parent.getFragmentManager(), "");
        });

        edtEffDate = parent.getContentPane().findViewById(R.id.edtEffDate);
        edtEffDate.setOnClickListener(v -> {
            if (parent.sync.get()) return;
            parent.sync.set(true);
            DialogFactory.DatePickerFragment newFragment = new DialogFactory.DatePickerFragment();
            newFragment.setContext(parent.getContext());
            newFragment.setFragment(parent);
            newFragment.setInput(edtEffDate);
            newFragment.show(parent.getFragmentManager(), "");
        });

        btnGenerateCode = parent.getContentPane().findViewById(R.id.btnGenerateCode);
        AbstractFragment.setButtonEffect(btnGenerateCode, R.color.color_sky_bold);
        btnGenerateCode.setOnClickListener(v -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
                return;
            }
            // The flag is cleared in GenCodeTask.onPostExecute, so repeated taps start only one
            // request.
            if (!parent.sync.get()) {
                parent.sync.set(true);
                new GenCodeTask().setmReference(this).execute();
            }
        });


        edtDisPercent.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
        edtDisPercent.addTextChangedListener(new AbstractDialogFragment.ReverseTextWatcher(edtDisPercent));
        // Must come after both checkboxes are assigned, because it fires the listener that
        // unchecks the other box. The result is that "apply to all" is the default.
        cbApplyAll.setChecked(true);
    }

    @Override
    public void saved() {
        Promotion promotion = new Promotion();

        promotion.setPosId(parent.mDatabase.getStation().getPosId());

        promotion.setBatchId(edtBatchId.getText().toString());

        promotion.setCode(edtPromoCode.getText().toString());

        // A "$" label means percent mode, so the value is stored as a percentage; otherwise it is
        // a fixed amount.
        if (btnSwitchDiscount.getText().toString().contains("$")) {
            promotion.setPercentage(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
        } else {
            promotion.setPromoAmount(NumberUtil.parseDouble(edtDisPercent.getText().toString()));
        }

        promotion.setEffectiveDate(DateUtil.formatStringToDate(edtEffDate.getText().toString(), "MM/dd/yyyy"));

        promotion.setExpirationDate(DateUtil.getEndDate(DateUtil.formatStringToDate(edtExpDate.getText().toString(), "MM/dd/yyyy")));

        promotion.setApplyAll(cbApplyAll.isChecked());

        promotion.setApplyFirstTime(cbApplyFirstTime.isChecked());

        promotion.setType(PromotionType.CAMPAIGN);

        promotion.setStatus(PromotionStatus.ACTIVATED);

        promotion.setTechExpense(parent.mDatabase.getGeneralSettingModel().getPromotionSetting().getCampaignExpense());

        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            parent.showDialog(parent.getContext().getString(R.string.warning), parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        new HttpRequestCreate().setmReference(this).execute(promotion);
    }

    /**
     * Checks fields in order and stops at the first failure, focusing that field where there is
     * one.
     */
    @Override
    public boolean validate() {
        if (edtDisPercent.getText().toString().length() == 0) {
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please input the Discount Percent.");
            } else {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please input the Discount Amount.");
            }
            edtDisPercent.requestFocus();
            return false;
        } else if (NumberUtil.parseDouble(edtDisPercent.getText().toString()) < 0.0001) {
            if (btnSwitchDiscount.getText().toString().contains("$")) {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Discount Percent MUST be greater than 0");
            } else {
                parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Discount Amount MUST be greater than 0");
            }
            edtDisPercent.requestFocus();
            return false;
        } else if (edtEffDate.getText().toString().length() == 0) {
            parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please input the Effective date.");
            edtEffDate.requestFocus();
            return false;
        } else if (edtExpDate.getText().toString().length() == 0) {
            parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please input the Expiration date.");
            edtExpDate.requestFocus();
            return false;
        } else if (DateUtil.formatStringToDate(
                edtExpDate.getText().toString(), "MM/dd/yyyy").before(
                DateUtil.formatStringToDate(edtEffDate.getText().toString(), "MM/dd/yyyy"))) {
            parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Expiration date must be after Effective date.");
            return false;
        } else if (TextUtils.isEmpty(edtBatchId.getText())) {
            parent.requiredFieldInForm(parent.getContext().getString(R.string.warning), "Please choose GEN CODE button.");
            return false;
        }
        return true;
    }

    @Override
    public void cancelled() {
        edtBatchId.getText().clear();
        edtDisPercent.getText().clear();
        edtEffDate.getText().clear();
        edtExpDate.getText().clear();
        edtPromoCode.getText().clear();
        titleCode.setVisibility(View.INVISIBLE);
        edtPromoCode.setVisibility(View.GONE);
        btnGenerateCode.setVisibility(View.VISIBLE);
        parent.sync.set(false);
    }

    /**
     * Weak reference lets the form be released while the request runs. Each step re-checks that it
     * and its parent are still usable.
     */
    private static class HttpRequestCreate extends AsyncTask<Promotion, Void, Boolean> {
        private WeakReference<PromotionCampaign> mReference;

        HttpRequestCreate setmReference(PromotionCampaign mReference) {
            this.mReference = new WeakReference<>(mReference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionCampaign promotionCampaign = this.mReference.get();
            if (promotionCampaign != null && promotionCampaign.parent.isSafe()) {
                promotionCampaign.parent.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Promotion... params) {
            PromotionCampaign promotionCampaign = this.mReference.get();
            if (promotionCampaign != null && promotionCampaign.parent.isSafe()) {
                try {
                    // Any exception is reported as failure rather than crashing the background
                    // thread.
                    promotionCampaign.parent.mDatabase.getPromotionModel().createCampaignPromotion(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            PromotionCampaign promotionCampaign = this.mReference.get();
            if (promotionCampaign != null && promotionCampaign.parent.isSafe()) {
                promotionCampaign.parent.hideProcessing();
                cancel(true);
                // On success, cancelled() clears the form for the next campaign. In both outcomes
                // the busy flag is cleared below.
                if (Boolean.TRUE.equals(success)) {
                    promotionCampaign.parent.requiredFieldInForm("Promotion has been created successfully.");
                    promotionCampaign.cancelled();
                } else {
                    promotionCampaign.parent.requiredFieldInForm("Fail");
                }
                cancel(true);
                promotionCampaign.parent.sync.set(false);
            }
        }
    }

    private static class GenCodeTask extends AsyncTask<String, Void, String> {
        private WeakReference<PromotionCampaign> mReference;

        GenCodeTask setmReference(PromotionCampaign mReference) {
            this.mReference = new WeakReference<>(mReference);
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PromotionCampaign promotionCampaign = this.mReference.get();
            if (promotionCampaign != null && promotionCampaign.parent.isSafe()) {
                promotionCampaign.parent.showProcessing();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            PromotionCampaign promotionCampaign = this.mReference.get();
            if (promotionCampaign != null && promotionCampaign.parent.isSafe()) {
                return promotionCampaign.parent.mDatabase.getPromotionModel().generateCodeForCampaignPromotion();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            PromotionCampaign promotionCampaign = this.mReference.get();
            if (promotionCampaign != null && promotionCampaign.parent.isSafe()) {
                promotionCampaign.parent.hideProcessing();
                // A null or empty code leaves the form unchanged; the flag is still cleared so the
                // button can be tried again.
                if (res != null && !res.isEmpty()) {
                    // The batch id is today's date as six digits: two-digit year, month and day.
                    String currentBatchId = DateUtil.formatDate(new Date(), "yyMMdd");
                    promotionCampaign.edtBatchId.setText(currentBatchId);
                    promotionCampaign.edtPromoCode.setText(res);
                    promotionCampaign.titleCode.setVisibility(View.VISIBLE);
                    promotionCampaign.edtPromoCode.setVisibility(View.VISIBLE);
                    // Generation is one-shot until cancelled() shows the button again.
                    promotionCampaign.btnGenerateCode.setVisibility(View.GONE);
                }
                promotionCampaign.parent.sync.set(false);
                cancel(true);
            }
        }
    }
}
