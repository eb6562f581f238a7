/*
 * Binds the survey section of the general settings screen to one SurveySettingDto held in the
 * setting field. setParent looks up every widget in the parent's content pane and attaches
 * listeners that keep paired or grouped options consistent and enable or disable dependent
 * controls. It then calls cancelled, which copies the stored DTO into the widgets and rebuilds the
 * email list adapter. validated checks the visible inputs and reports the first missing or
 * out-of-range value through the parent. saved copies the widgets back into the DTO, writing
 * either the simple SMS-response fields or the full survey fields depending on which mode is
 * checked, and hands it to CreateTask, which persists it on a background thread and stores the
 * returned copy back into setting. setParent must run before any other method, because the rest
 * read parent or the widgets it assigns.
 */
package com.telrolio.app.fragment.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.adapter.QuestionAdapter;
import com.telrolio.app.adapter.ReferralAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.QuestionnaireDTO;
import com.telrolio.app.model.ReferralOptionDTO;
import com.telrolio.app.model.SurveySettingDto;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * One of the setting sections driven by FragmentGeneralSetting through SettingInterface: the
 * fragment hands itself over in setParent and later calls validated, saved or cancelled on this
 * object.
 */
public class SettingSurvey implements SettingInterface {

    /**
     * Choices for the billing-delay spinners, kept as strings so cancelled can find a stored delay
     * with indexOf. A stored value that is not in the list, such as 45, gives -1 and falls back to
     * index 0, which shows "0".
     */
    private final String[] MINUTES_LIST = {"0", "30", "60", "90", "120", "150", "180", "210"};
    /**
     * Choices for the check-in-delay spinners. This list starts at 60, so a stored check-in delay
     * of 30 is not found and the spinner falls back to index 0, which shows "60".
     */
    private final String[] CHECKIN_MINUTES_LIST = {"60", "90", "120", "150", "180", "210"};
    /**
     * Questions for the survey. cancelled fills this list from the stored DTO and adds a default
     * question when it is empty, saved replaces it with one entry built from edtQuestion, and
     * validated checks that every entry has text.
     */
    public List<QuestionnaireDTO> listSelQuestions = new ArrayList<>();
    /**
     * Referral options added through addReferral and removed through removeReferralOption. It is
     * capped at 10 entries and rejects case-insensitive duplicates.
     */
    public List<ReferralOptionDTO> listReferralOptions = new ArrayList<>();
    private EditText edtQuestion;
    private EditText edtRemarksTitle;
    private EditText edtPostComment;
    private CheckBox enablePromoResponseRating1, enableReward1;
    private CheckBox enablePromoResponseRating2, enableReward2;
    private CheckBox enablePromoResponseRating3;
    private CheckBox enableFacebook, enableInstagram, enableGoogle, enableYelp, enableWebsite, enableQRCode, enableReferralOption;
    private CheckBox enableResponseRating1, enableRating1;
    private CheckBox enableResponseRating2, enableRating2;
    private CheckBox enableResponseRating3, enableRating3;
    private CheckBox enableSmsSurvey, enableSmsSurvey0;
    private CheckBox enableSendSurveyAtCheckin, enableSendSurveyAtBilling, enableSendSurveyAtCheckin2, enableSendSurveyAtBilling2;
    private EditText edtFacebook;
    private EditText edtInstagram;
    private EditText edtGoogle;
    private EditText edtYelp, edtWebsite;
    private EditText edtResponseRatingMsg1;
    private EditText edtResponseRatingMsg2;
    private EditText edtResponseRatingMsg3;
    private EditText edtPercentage1, edtRating1, expirationOfDay1, edtRewardPoint1;
    private EditText edtPercentage2, edtResponseDelay1, edtRating2, expirationOfDay2, edtRewardPoint2;
    private EditText edtPercentage3, edtResponseDelay2, edtRating3, expirationOfDay3, edtResponseDelay3;
    private EditText edtSmsTemplate, edtSmsTemplate2;
    private EditText edtCustomizeSMS;
    private EditText edtSubject1, edtSubject2, edtSubject22, edtSubject11;
    private Button btnAddEmail, btnRemoveEmail;
    private EditText edtEmail;
    private ListView lvEmails;
    /**
     * Backing list of emailsAdapter. Entries are added and removed here and the adapter is
     * notified, so cancelled clears this list instead of replacing it, which keeps the adapter and
     * the list pointing at the same object. saved joins it with commas and cancelled splits the
     * stored string on commas.
     */
    private List<String> emailList = new ArrayList<>();

    private ScrollView scrollView;
    private CheckBox enableSurvey, enableSurveySimple;
    private Button btnSwitchDiscount1, btnSwitchDiscount2, btnSwitchDiscount3;

    private CheckBox cbEnableCustomizeSMS, cbEnableCustomizeSMS1;
    private Spinner spinnerQuestion;
    private Spinner spinnerReferralQuestion;
    private CheckBox transAutomatic, transManual;
    private Spinner spinnerMinutes, spinnerMinutes2, spinnerMinutesBilling, spinnerMinutesBilling2;
    private CheckBox transBoth;
    /**
     * Index of the selected row in lvEmails, or -1 when nothing is selected. It drives the gray
     * highlight in the adapter's getView and is the row that the remove button deletes.
     */
    private int emailPosition = -1;
    private FragmentGeneralSetting parent;
    private QuestionAdapter questionAdapter;
    private ReferralAdapter referralOptionAdapter;
    private ArrayAdapter<String> emailsAdapter;
    /**
     * The DTO shown on screen. setParent reads it from the database model, saved creates a new one
     * when it has no id, and CreateTask replaces it with the DTO returned by createSurveySetting.
     */
    private SurveySettingDto setting;

    public SettingSurvey() {

    }

    /**
     * Delegates to the parent fragment, so it is only usable after setParent has assigned parent.
     */
    private Context getContext() {
        return parent.getContext();
    }

    /**
     * Performs the whole setup for this section. parent must be assigned first, because every
     * lookup below goes through parent.getContentPane(). The listeners only fire later, so they
     * may refer to widgets that are looked up further down, as long as the lookups are done before
     * cancelled runs at the end.
     */
    @Override
    public void setParent(FragmentGeneralSetting fragmentSetting) {
        this.parent = fragmentSetting;

        // Takes the current survey setting from the database model. cancelled fills the widgets
        // from it only when it is non-null and has an id.
        setting = parent.mDatabase.getGeneralSettingModel().getSurveySetting();

        // Looked up before the listener below, which refers to it.
        enableSmsSurvey0 = parent.getContentPane().findViewById(R.id.enableSmsSurvey0);

        enableSmsSurvey = parent.getContentPane().findViewById(R.id.enableSmsSurvey);

        // The two SMS survey options are mutually exclusive while enabled
        enableSmsSurvey.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Syncing only while the partner is enabled lets the billing listener disable both
            // boxes and then clear both of them, so both can end unchecked without one forcing the
            // other back on.
            if (enableSmsSurvey0.isEnabled()) {
                enableSmsSurvey0.setChecked(!isChecked);
            }
        });

        enableSmsSurvey0.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (enableSmsSurvey.isEnabled()) {
                enableSmsSurvey.setChecked(!isChecked);
            }
        });

        // Reward fields for rows 1 and 2. Their checkboxes are mutually exclusive with the promo
        // checkboxes of the same row, as wired further down.
        enableReward1 = parent.getContentPane().findViewById(R.id.enableReward1);
        enableReward2 = parent.getContentPane().findViewById(R.id.enableReward2);
        edtRewardPoint1 = parent.getContentPane().findViewById(R.id.edtRewardPoint1);
        edtRewardPoint2 = parent.getContentPane().findViewById(R.id.edtRewardPoint2);
        parent.registerShowNumberSymbolKeyBoard(edtRewardPoint1, true, 320, 80, 1110, 360);
        parent.registerShowNumberSymbolKeyBoard(edtRewardPoint2, true, 320, 80, 1110, 360);

        enableInstagram = parent.getContentPane().findViewById(R.id.enableInstagram);
        edtInstagram = parent.getContentPane().findViewById(R.id.edtInstagram);
        parent.registerShowKeyBoard(edtInstagram, 320, 80, 1120, 360);

        enableFacebook = parent.getContentPane().findViewById(R.id.enableFacebook);
        enableGoogle = parent.getContentPane().findViewById(R.id.enableGoogle);
        edtFacebook = parent.getContentPane().findViewById(R.id.edtFacebook);
        edtGoogle = parent.getContentPane().findViewById(R.id.edtGoogle);

        parent.registerShowKeyBoard(edtFacebook, 320, 80, 1120, 360);
        parent.registerShowKeyBoard(edtGoogle, 320, 80, 1120, 360);


        enableYelp = parent.getContentPane().findViewById(R.id.enableYelp);
        enableWebsite = parent.getContentPane().findViewById(R.id.enableWebsite);
        edtYelp = parent.getContentPane().findViewById(R.id.edtYelp);
        edtWebsite = parent.getContentPane().findViewById(R.id.edtWebsite);
        parent.registerShowKeyBoard(edtYelp, 320, 80, 1120, 360);
        parent.registerShowKeyBoard(edtWebsite, 320, 80, 1120, 360);

        edtQuestion = parent.getContentPane().findViewById(R.id.edtQuestion);
        edtRemarksTitle = parent.getContentPane().findViewById(R.id.edtRemarksTitle);
        edtPostComment = parent.getContentPane().findViewById(R.id.edtPostComment);
        parent.registerShowKeyBoard(edtQuestion, 320, 80, 1120, 360);
        parent.registerShowKeyBoard(edtRemarksTitle, 320, 80, 1120, 360);
        parent.registerShowKeyBoard(edtPostComment, 320, 80, 1120, 360);

        enableResponseRating1 = parent.getContentPane().findViewById(R.id.enableResponseRating1);
        enableResponseRating2 = parent.getContentPane().findViewById(R.id.enableResponseRating2);
        enableResponseRating3 = parent.getContentPane().findViewById(R.id.enableResponseRating3);
        edtResponseRatingMsg1 = parent.getContentPane().findViewById(R.id.edtResponseRatingMsg1);
        edtResponseRatingMsg2 = parent.getContentPane().findViewById(R.id.edtResponseRatingMsg2);
        edtResponseRatingMsg3 = parent.getContentPane().findViewById(R.id.edtResponseRatingMsg3);

        parent.registerShowKeyBoard(edtResponseRatingMsg1, 320, 80, 1120, 360);
        parent.registerShowKeyBoard(edtResponseRatingMsg2, 320, 80, 1120, 360);
        parent.registerShowKeyBoard(edtResponseRatingMsg3, 320, 80, 1120, 360);

        enablePromoResponseRating1 = parent.getContentPane().findViewById(R.id.enablePromoResponseRating1);
        enablePromoResponseRating2 = parent.getContentPane().findViewById(R.id.enablePromoResponseRating2);
        enablePromoResponseRating3 = parent.getContentPane().findViewById(R.id.enablePromoResponseRating3);
        expirationOfDay1 = parent.getContentPane().findViewById(R.id.expirationOfDay1);
        expirationOfDay2 = parent.getContentPane().findViewById(R.id.expirationOfDay2);
        expirationOfDay3 = parent.getContentPane().findViewById(R.id.expirationOfDay3);
        parent.registerShowNumberSymbolKeyBoard(expirationOfDay1, true, 320, 80, 1110, 360);
        parent.registerShowNumberSymbolKeyBoard(expirationOfDay2, true, 320, 80, 1110, 360);
        parent.registerShowNumberSymbolKeyBoard(expirationOfDay3, true, 320, 80, 1110, 360);

        enableRating1 = parent.getContentPane().findViewById(R.id.enableRating1);
        enableRating2 = parent.getContentPane().findViewById(R.id.enableRating2);
        enableRating3 = parent.getContentPane().findViewById(R.id.enableRating3);

        // Each review-destination checkbox reruns updatePostReview, so the first response-rating
        // option stays enabled only while at least one of Facebook, Instagram, Google, Yelp or
        // Website is checked.
        enableInstagram.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePostReview();
            }
        });

        enableFacebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePostReview();
            }
        });

        enableGoogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePostReview();
            }
        });

        enableYelp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePostReview();
            }
        });

        enableWebsite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePostReview();
            }
        });

        // Promo and reward on row 1 exclude each other and set different length limits for the
        // row-1 message. Clearing the reward box first runs its unchecked branch, which installs
        // the 110 limit; the 55 limit set afterwards here replaces it, so this order matters.
        enablePromoResponseRating1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                enableReward1.setChecked(false);
                // setFilters does not re-filter text already in the field, so the existing message
                // is shortened through cutLineWithMaxLength with 55 before the 55-character
                // LengthFilter is installed.
                edtResponseRatingMsg1.setText(FormatUtils.cutLineWithMaxLength(edtResponseRatingMsg1.getText().toString(), 55));
                edtResponseRatingMsg1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(55)});
                edtResponseRatingMsg1.setHint("Limit to 55 characters");
            } else {
                edtResponseRatingMsg1.setHint("Limit to 110 characters");
                edtResponseRatingMsg1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(110)});
            }
        });

        // Same rule for row 2 with the same 55 and 110 limits, but the hint text of this field is
        // not changed.
        enablePromoResponseRating2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                enableReward2.setChecked(false);
                edtResponseRatingMsg2.setText(FormatUtils.cutLineWithMaxLength(edtResponseRatingMsg2.getText().toString(), 55));
                edtResponseRatingMsg2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(55)});
            } else {
                edtResponseRatingMsg2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(110)});
            }
        });

        // The reward counterpart of the promo listener on row 1: checking it clears promo and
        // limits the message to 90 characters, and unchecking it restores 110 together with the
        // matching hint.
        enableReward1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                enablePromoResponseRating1.setChecked(false);
                edtResponseRatingMsg1.setText(FormatUtils.cutLineWithMaxLength(edtResponseRatingMsg1.getText().toString(), 90));
                edtResponseRatingMsg1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(90)});
                edtResponseRatingMsg1.setHint("Limit to 90 characters");
            } else {
                edtResponseRatingMsg1.setHint("Limit to 110 characters");
                edtResponseRatingMsg1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(110)});
            }
        });

        // Row-2 reward: clears row-2 promo and applies the 90-character limit, or 110 when
        // unchecked. The hint is left as it is.
        enableReward2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                enablePromoResponseRating2.setChecked(false);
                edtResponseRatingMsg2.setText(FormatUtils.cutLineWithMaxLength(edtResponseRatingMsg2.getText().toString(), 90));
                edtResponseRatingMsg2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(90)});
            } else {
                edtResponseRatingMsg2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(110)});
            }
        });

        edtRating1 = parent.getContentPane().findViewById(R.id.edtRating1);
        edtRating2 = parent.getContentPane().findViewById(R.id.edtRating2);
        edtRating3 = parent.getContentPane().findViewById(R.id.edtRating3);
        // Each rating field gets an InputFilterMinMax built with the bounds 0.0 and 5.0. validated
        // later checks only that edtRating1 is not empty.
        edtRating1.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 5.0)});
        edtRating2.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 5.0)});
        edtRating3.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 5.0)});

        parent.registerShowNumberSymbolKeyBoard(edtRating1, true, 320, 80, 1110, 360);
        parent.registerShowNumberSymbolKeyBoard(edtRating2, true, 320, 80, 1110, 360);
        parent.registerShowNumberSymbolKeyBoard(edtRating3, true, 320, 80, 1110, 360);
        edtResponseDelay1 = parent.getContentPane().findViewById(R.id.edtResponseDelay1);
        edtResponseDelay2 = parent.getContentPane().findViewById(R.id.edtResponseDelay2);
        edtResponseDelay3 = parent.getContentPane().findViewById(R.id.edtResponseDelay3);
        parent.registerShowNumberSymbolKeyBoard(edtResponseDelay1, true, 320, 80, 1110, 360);
        parent.registerShowNumberSymbolKeyBoard(edtResponseDelay2, true, 320, 80, 1110, 360);
        parent.registerShowNumberSymbolKeyBoard(edtResponseDelay3, true, 320, 80, 1110, 360);
        edtPercentage1 = parent.getContentPane().findViewById(R.id.edtPercentage1);
        edtPercentage2 = parent.getContentPane().findViewById(R.id.edtPercentage2);
        edtPercentage3 = parent.getContentPane().findViewById(R.id.edtPercentage3);
        parent.registerShowNumberSymbolKeyBoard(edtPercentage1, false, 320, 80, 1110, 360);
        parent.registerShowNumberSymbolKeyBoard(edtPercentage2, false, 320, 80, 1110, 360);
        parent.registerShowNumberSymbolKeyBoard(edtPercentage3, false, 320, 80, 1110, 360);
        edtSmsTemplate = parent.getContentPane().findViewById(R.id.edtMsgTemplate);
        edtCustomizeSMS = parent.getContentPane().findViewById(R.id.edtCustomizeSMS);
        parent.registerShowKeyBoard(edtCustomizeSMS, 320, 80, 1120, 360);
        edtSubject1 = parent.getContentPane().findViewById(R.id.edtSubject1);

        parent.registerShowKeyBoard(edtSubject1, 320, 80, 1120, 360, 40, 40);

        // The default-message buttons ask for confirmation before overwriting the current text.
        // Without the positive answer the field is left unchanged.
        Button btnDefault1 = parent.getContentPane().findViewById(R.id.btnDefault1);
        AbstractFragment.setButtonEffect(btnDefault1, R.color.color_dark);
        Button btnDefault2 = parent.getContentPane().findViewById(R.id.btnDefault2);
        AbstractFragment.setButtonEffect(btnDefault2, R.color.color_dark);
        Button btnDefault3 = parent.getContentPane().findViewById(R.id.btnDefault3);
        AbstractFragment.setButtonEffect(btnDefault3, R.color.color_dark);

        // The dialog is not cancelable, so it closes only through yes or no. Yes writes the same
        // text that cancelled uses as the fallback for an empty stored message 1.
        btnDefault1.setOnClickListener(v -> new AlertDialog.Builder(parent.getContext())
                .setTitle(parent.getContext().getString(R.string.confirm))
                .setMessage("Do you want to use default message ? ")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes,
                        (dialog, whichButton) -> edtResponseRatingMsg1.setText("Thank you for your kind words"))
                .setNegativeButton(android.R.string.no, null).show());

        // Yes on this dialog writes the row-2 default, the same text cancelled uses when the
        // stored message 2 is empty.
        btnDefault2.setOnClickListener(v -> new AlertDialog.Builder(parent.getContext())
                .setTitle(parent.getContext().getString(R.string.confirm))
                .setMessage("Do you want to use default message ? ")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes,
                        (dialog, whichButton) -> edtResponseRatingMsg2.setText("We know you’re not happy & will contact u for a remedy."))
                .setNegativeButton(android.R.string.no, null).show());

        Button btnSaveSubject1 = parent.getContentPane().findViewById(R.id.btnSaveSubject1);
        AbstractFragment.setButtonEffect(btnSaveSubject1, R.color.color_teal);
        // Replaces the first line of the SMS template with the subject
        btnSaveSubject1.setOnClickListener(v -> {
            // An empty subject leaves the template untouched.
            if (edtSubject1.getText().toString().isEmpty()) return;
            // CRLF is tried first and the replacement happens only when the template splits into
            // at least three lines. Example: "A\nB\nC" gives a single part on CRLF, then three
            // parts on LF, so "A" is replaced.
            String[] templates = edtSmsTemplate.getText().toString().split("\r\n");
            if (templates.length > 2) {
                templates[0] = edtSubject1.getText().toString();
            } else {
                // A two-line template gives at most two parts here too, so no line is replaced and
                // the rejoin below writes the text back as it was.
                templates = edtSmsTemplate.getText().toString().split("\n");
                if (templates.length > 2) {
                    templates[0] = edtSubject1.getText().toString();
                }
            }

            // Parts are rejoined with a bare LF, so a template that used CRLF is stored with LF
            // line breaks once a subject has been applied.
            edtSmsTemplate.setText(TextUtils.join("\n", templates));
        });

        edtSubject2 = parent.getContentPane().findViewById(R.id.edtSubject2);
        parent.registerShowKeyBoard(edtSubject2, 320, 80, 1120, 360, 40, 40);

        Button btnSaveSubject2 = parent.getContentPane().findViewById(R.id.btnSaveSubject2);
        AbstractFragment.setButtonEffect(btnSaveSubject2, R.color.color_teal);

        // Replaces the second line of the SMS template with the subject
        btnSaveSubject2.setOnClickListener(v -> {
            if (edtSubject2.getText().toString().isEmpty()) return;
            String[] templates = edtSmsTemplate.getText().toString().split("\r\n");
            if (templates.length > 2) {
                templates[1] = edtSubject2.getText().toString();
            } else {
                templates = edtSmsTemplate.getText().toString().split("\n");
                if (templates.length > 2) {
                    templates[1] = edtSubject2.getText().toString();
                }
            }
            edtSmsTemplate.setText(TextUtils.join("\n", templates));
        });

        scrollView = parent.getContentPane().findViewById(R.id.scrollView);

        // The second template is derived text: the two watchers below rebuild it from edtSubject11
        // and edtSubject22 whenever either one changes.
        edtSmsTemplate2 = parent.getContentPane().findViewById(R.id.edtMsgTemplate2);
        edtSubject11 = parent.getContentPane().findViewById(R.id.edtSubject11);
        parent.registerShowKeyBoard(edtSubject11, 320, 80, 1120, 360, 40, 40);
        edtSubject22 = parent.getContentPane().findViewById(R.id.edtSubject22);
        parent.registerShowKeyBoard(edtSubject22, 320, 80, 1120, 360, 40, 40);
        // afterTextChanged writes subject 11, a newline, then subject 22. Example: "Rate us" and
        // "tap here" give "Rate us\ntap here". This also runs when cancelled sets either subject.
        edtSubject11.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtSmsTemplate2.setText(edtSubject11.getText().toString() + "\n" + edtSubject22.getText().toString());
            }
        });

        // Mirror of the watcher above, so editing either subject gives the same combined text.
        edtSubject22.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtSmsTemplate2.setText(edtSubject11.getText().toString() + "\n" + edtSubject22.getText().toString());
            }
        });

        // The full survey and the simple SMS response are mutually exclusive modes. Each
        // checkbox's listener clears the other and switches which layouts are visible.
        enableSurvey = parent.getContentPane().findViewById(R.id.enableSurvey);
        enableSurveySimple = parent.getContentPane().findViewById(R.id.enableSurveySimple);

        LinearLayout layoutSurveyFull = parent.getContentPane().findViewById(R.id.layoutSurveyFull);
        LinearLayout layoutSurveyFullFormat = parent.getContentPane().findViewById(R.id.layoutSurveyFullFormat);
        LinearLayout layoutSimple = parent.getContentPane().findViewById(R.id.layoutSimple);

        // The simple layout starts hidden. Unchecking a mode does not change visibility, so after
        // both are unchecked the layout shown by the last checked mode stays visible.
        layoutSimple.setVisibility(View.GONE);

        // Checking the full mode clears the simple one, which fires the simple listener's
        // unchecked branch and disables the simple mode's send options. Unchecking the full mode
        // clears and disables its own check-in and billing options.
        enableSurvey.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                enableSurveySimple.setChecked(false);
                layoutSimple.setVisibility(View.GONE);
                layoutSurveyFull.setVisibility(View.VISIBLE);
                layoutSurveyFullFormat.setVisibility(View.VISIBLE);
            } else {
                // Clearing billing fires its listener, which disables and clears both SMS survey
                // options.
                enableSendSurveyAtBilling.setChecked(false);
                enableSendSurveyAtCheckin.setChecked(false);

            }

            // The enabled state and the white or disabled background of the surrounding views
            // follow the mode checkbox, whichever branch ran above.
            enableSendSurveyAtBilling.setEnabled(isChecked);
            enableSendSurveyAtCheckin.setEnabled(isChecked);
            ((View) enableSendSurveyAtBilling.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), isChecked ? R.drawable.rounded_white_10 :
                    R.drawable.rounded_disable_10));
            ((View) enableSendSurveyAtCheckin.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), !isChecked ? R.drawable.rounded_disable_10 :
                    R.drawable.rounded_white_10));
        });

        // Same pattern for the simple mode: checking it clears the full mode and shows only the
        // simple layout; unchecking it clears and disables the second pair of send options.
        enableSurveySimple.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                enableSurvey.setChecked(false);
                layoutSimple.setVisibility(View.VISIBLE);
                layoutSurveyFull.setVisibility(View.GONE);
                layoutSurveyFullFormat.setVisibility(View.GONE);
            } else {
                enableSendSurveyAtBilling2.setChecked(false);
                enableSendSurveyAtCheckin2.setChecked(false);
            }

            enableSendSurveyAtBilling2.setEnabled(isChecked);
            enableSendSurveyAtCheckin2.setEnabled(isChecked);
            ((View) enableSendSurveyAtBilling2.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), isChecked ? R.drawable.rounded_white_10 :
                    R.drawable.rounded_disable_10));
            ((View) enableSendSurveyAtCheckin2.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), !isChecked ? R.drawable.rounded_disable_10 :
                    R.drawable.rounded_white_10));
        });

        // The two customize-SMS boxes are kept opposite. setChecked notifies only on a real
        // change, so the chain stops at once. Example: checking the first sets the second to
        // false, whose listener sets the first to true, which it already is.
        cbEnableCustomizeSMS = parent.getContentPane().findViewById(R.id.cbEnableCustomizeSMS);
        cbEnableCustomizeSMS1 = parent.getContentPane().findViewById(R.id.cbEnableCustomizeSMS1);
        cbEnableCustomizeSMS.setOnCheckedChangeListener((buttonView, isChecked) -> cbEnableCustomizeSMS1.setChecked(!isChecked));
        cbEnableCustomizeSMS1.setOnCheckedChangeListener((buttonView, isChecked) -> cbEnableCustomizeSMS.setChecked(!isChecked));


        transAutomatic = parent.getContentPane().findViewById(R.id.transAutomatic);
        transManual = parent.getContentPane().findViewById(R.id.transManual);
        transBoth = parent.getContentPane().findViewById(R.id.transBoth);
        // Transaction modes form a group of three. Checking one clears the other two, and
        // unchecking one moves the check to the next in the cycle Automatic, Manual, Both,
        // Automatic.
        transAutomatic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    transManual.setChecked(false);
                    transBoth.setChecked(false);
                } else {
                    transManual.setChecked(true);
                }
            }
        });
        transManual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Both is cleared first: its listener then checks Automatic, which is cleared
                    // next, so Manual stays the one checked.
                    transBoth.setChecked(false);
                    transAutomatic.setChecked(false);
                } else {
                    transBoth.setChecked(true);
                }
            }
        });

        // Unchecking Both hands the check to Automatic, which closes the cycle described above.
        transBoth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    transAutomatic.setChecked(false);
                    transManual.setChecked(false);
                } else {
                    transAutomatic.setChecked(true);
                }
            }
        });
        enableQRCode = parent.getContentPane().findViewById(R.id.enableQRCode);

        enableSendSurveyAtCheckin = parent.getContentPane().findViewById(R.id.enableSendSurveyAtCheckin);
        // The check-in delay spinner can only be used while sending at check-in is checked.
        enableSendSurveyAtCheckin.setOnCheckedChangeListener((buttonView, isChecked) -> {
            spinnerMinutes.setClickable(isChecked);
            spinnerMinutes.setEnabled(isChecked);
        });

        // One adapter instance per list is shared by both check-in spinners and by both billing
        // spinners, so they always offer the same entries.
        CustomArrayAdapter adapterMinutes = new CustomArrayAdapter(parent.getContext(), CHECKIN_MINUTES_LIST);
        adapterMinutes.setTextSize(22);

        CustomArrayAdapter adapterMinutesBilling = new CustomArrayAdapter(parent.getContext(), MINUTES_LIST);
        adapterMinutesBilling.setTextSize(22);
        spinnerMinutes = parent.getContentPane().findViewById(R.id.spinnerMinutes);
        spinnerMinutes.setAdapter(adapterMinutes);
        spinnerMinutes.setPrompt("SELECT TIME:");

        enableSendSurveyAtBilling = parent.getContentPane().findViewById(R.id.enableSendSurveyAtBilling);
        // Billing gates the SMS survey pair. Both boxes are enabled or disabled first and then
        // cleared on every change, and their pair listener does not sync disabled boxes.
        enableSendSurveyAtBilling.setOnCheckedChangeListener((buttonView, isChecked) -> {
            spinnerMinutesBilling.setClickable(isChecked);
            spinnerMinutesBilling.setEnabled(isChecked);
            enableSmsSurvey.setEnabled(isChecked);
            enableSmsSurvey0.setEnabled(isChecked);

            ((View) enableSmsSurvey.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), isChecked ? R.drawable.rounded_white_10 :
                    R.drawable.rounded_disable_10));
            ((View) enableSmsSurvey0.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), !isChecked ? R.drawable.rounded_disable_10 :
                    R.drawable.rounded_white_10));
            enableSmsSurvey.setChecked(false);
            enableSmsSurvey0.setChecked(false);
        });

        spinnerMinutesBilling = parent.getContentPane().findViewById(R.id.spinnerMinutesBilling);
        spinnerMinutesBilling.setAdapter(adapterMinutesBilling);
        spinnerMinutesBilling.setPrompt("SELECT TIME:");

        // Second check-in and billing spinners belong to the simple mode and are the ones saved
        // reads when enableSurveySimple is checked.
        spinnerMinutes2 = parent.getContentPane().findViewById(R.id.spinnerMinutes2);
        spinnerMinutes2.setAdapter(adapterMinutes);
        spinnerMinutes2.setPrompt("SELECT TIME:");

        spinnerMinutesBilling2 = parent.getContentPane().findViewById(R.id.spinnerMinutesBilling2);
        spinnerMinutesBilling2.setAdapter(adapterMinutesBilling);
        spinnerMinutesBilling2.setPrompt("SELECT TIME:");

        enableSendSurveyAtCheckin2 = parent.getContentPane().findViewById(R.id.enableSendSurveyAtCheckin2);
        enableSendSurveyAtCheckin2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            spinnerMinutes2.setClickable(isChecked);
            spinnerMinutes2.setEnabled(isChecked);
        });

        enableSendSurveyAtBilling2 = parent.getContentPane().findViewById(R.id.enableSendSurveyAtBilling2);
        enableSendSurveyAtBilling2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            spinnerMinutesBilling2.setClickable(isChecked);
            spinnerMinutesBilling2.setEnabled(isChecked);
        });

        // The email field and list manage the comma-separated receiver list that is saved with the
        // setting.
        edtEmail = parent.getContentPane().findViewById(R.id.edtEmail);
        // Stops the system soft keyboard from opening on focus. The field is registered with
        // registerShowKeyBoard on the next line, like the other text fields.
        edtEmail.setShowSoftInputOnFocus(false);
        parent.registerShowKeyBoard(edtEmail, 320, 80, 1120, 360, 40, 40);
        lvEmails = parent.getContentPane().findViewById(R.id.lvEmails);
        // A tap records the selected row, and notifyDataSetChanged redraws the list so getView
        // paints that row gray.
        lvEmails.setOnItemClickListener((parent, itemView, position, id) -> {
            emailPosition = position;
            emailsAdapter.notifyDataSetChanged();
        });

        btnAddEmail = parent.getContentPane().findViewById(R.id.btnAddEmail);
        AbstractFragment.setButtonEffect(btnAddEmail, R.color.color_teal);

        // Adds the typed address when it is non-empty and passes ConfigUtil.validateEmail.
        // Otherwise a warning dialog is shown and the text is kept for correction.
        btnAddEmail.setOnClickListener(v -> {
            if (TextUtils.isEmpty(edtEmail.getText()) || !ConfigUtil.validateEmail(edtEmail.getText().toString())) {
                parent.showDialog(parent.getString(R.string.warning), "Please enter email");
            } else {
                if (!emailList.contains(edtEmail.getText().toString())) {
                    emailList.add(edtEmail.getText().toString());
                    emailsAdapter.notifyDataSetChanged();
                    edtEmail.getText().clear();
                } else {
                    edtEmail.getText().clear();
                }
            }
        });
        btnRemoveEmail = parent.getContentPane().findViewById(R.id.btnRemoveEmail);
        AbstractFragment.setButtonEffect(btnRemoveEmail, R.color.color_red);

        // Removal needs a selected row and a confirmation naming the address.
        btnRemoveEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emailPosition >= 0) {

                    new AlertDialog.Builder(parent.getContext())
                            .setTitle(parent.getContext().getString(R.string.confirm))
                            .setMessage("Are you sure to REMOVE " + emailList.get(emailPosition))
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                                // Removes by the recorded index, then resets the selection to -1,
                                // so pressing remove again does nothing until a new row is picked.
                                emailList.remove(emailPosition);
                                emailsAdapter.notifyDataSetChanged();
                                emailPosition = -1;
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                }
            }
        });

        TextView tvDollar = parent.getContentPane().findViewById(R.id.tvDollar);
        TextView tvPercent = parent.getContentPane().findViewById(R.id.tvPercent);
        TextView tvDollar1 = parent.getContentPane().findViewById(R.id.tvDollar1);
        TextView tvPercent1 = parent.getContentPane().findViewById(R.id.tvPercent1);
        TextView tvDollar2 = parent.getContentPane().findViewById(R.id.tvDollar2);
        TextView tvPercent2 = parent.getContentPane().findViewById(R.id.tvPercent2);
        TextView tvDollar3 = parent.getContentPane().findViewById(R.id.tvDollar3);
        TextView tvPercent3 = parent.getContentPane().findViewById(R.id.tvPercent3);
        btnSwitchDiscount1 = parent.getContentPane().findViewById(R.id.btnSwitchDiscount1);
        AbstractFragment.setButtonEffect(btnSwitchDiscount1, R.color.color_teal);
        // Each discount switch toggles its field between the two modes by button label and clears
        // the field, so an old number is not read in the new mode. The hint and the visible unit
        // sign change with it.
        btnSwitchDiscount1.setOnClickListener((v) -> {
            if (btnSwitchDiscount1.getText().toString().contains("$")) {
                btnSwitchDiscount1.setText("[%]");
                edtPercentage1.getText().clear();
                edtPercentage1.setHint("XX.XX");
                tvDollar1.setVisibility(View.VISIBLE);
                tvPercent1.setVisibility(View.INVISIBLE);
            } else {
                btnSwitchDiscount1.setText("[$]");
                edtPercentage1.getText().clear();
                edtPercentage1.setHint("XX");
                tvDollar1.setVisibility(View.INVISIBLE);
                tvPercent1.setVisibility(View.VISIBLE);
            }
        });
        // These filters are set once and stay in place in both modes, so a dollar amount is held
        // to the same 0 to 100 bounds as a percentage.
        edtPercentage1.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
        edtPercentage2.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
        edtPercentage3.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});

        // Row-2 discount switch, with the same label, hint and unit toggling as row 1.
        btnSwitchDiscount2 = parent.getContentPane().findViewById(R.id.btnSwitchDiscount2);
        AbstractFragment.setButtonEffect(btnSwitchDiscount2, R.color.color_teal);
        btnSwitchDiscount2.setOnClickListener((v) -> {
            if (btnSwitchDiscount2.getText().toString().contains("$")) {
                btnSwitchDiscount2.setText("[%]");
                edtPercentage2.getText().clear();
                edtPercentage2.setHint("XX.XX");
                tvDollar2.setVisibility(View.VISIBLE);
                tvPercent2.setVisibility(View.INVISIBLE);
            } else {
                btnSwitchDiscount2.setText("[$]");
                edtPercentage2.getText().clear();
                edtPercentage2.setHint("XX");
                tvDollar2.setVisibility(View.INVISIBLE);
                tvPercent2.setVisibility(View.VISIBLE);
            }
        });
        // Row-3 discount switch, with the same behavior.
        btnSwitchDiscount3 = parent.getContentPane().findViewById(R.id.btnSwitchDiscount3);
        AbstractFragment.setButtonEffect(btnSwitchDiscount3, R.color.color_teal);
        btnSwitchDiscount3.setOnClickListener((v) -> {
            if (btnSwitchDiscount3.getText().toString().contains("$")) {
                btnSwitchDiscount3.setText("[%]");
                edtPercentage3.getText().clear();
                edtPercentage3.setHint("XX.XX");
                tvDollar3.setVisibility(View.VISIBLE);
                tvPercent3.setVisibility(View.INVISIBLE);
            } else {
                btnSwitchDiscount3.setText("[$]");
                edtPercentage3.getText().clear();
                edtPercentage3.setHint("XX");
                tvDollar3.setVisibility(View.INVISIBLE);
                tvPercent3.setVisibility(View.VISIBLE);
            }
        });

        // Runs last, when every widget and listener exists, so the setChecked calls inside it fire
        // the listeners above and bring enabled states, backgrounds and length limits in line with
        // the stored values.
        cancelled();
    }

    /**
     * Recomputes whether the first response-rating option is usable from the five
     * review-destination checkboxes.
     */
    private void updatePostReview() {
        if (enableFacebook.isChecked()
                || enableInstagram.isChecked()
                || enableGoogle.isChecked()
                || enableYelp.isChecked()
                || enableWebsite.isChecked()
        ) {
            enableResponseRating1.setEnabled(true);
        } else {
            // The option is cleared before it is disabled, so a rating response cannot stay
            // checked without any destination to post to.
            enableResponseRating1.setChecked(false);
            enableResponseRating1.setEnabled(false);
        }

        ((View) enableResponseRating1.getParent()).setBackground(ContextCompat.getDrawable(Objects.requireNonNull(parent.getContext()), enableResponseRating1.isEnabled() ? R.drawable.rounded_white_10 :
                R.drawable.rounded_disable_10));
    }

    /**
     * Copies the widgets into the DTO and starts the background save. It returns before the save
     * finishes.
     */
    @Override
    public void saved() {
        // A DTO without an id has not been stored, so a fresh one is built, and CreateTask later
        // replaces it with the stored copy.
        if (setting == null || setting.getId() == null) {
            setting = new SurveySettingDto();
        }

        // The DTO is tied to the current station's pos id on every save.
        setting.setPosId(parent.mDatabase.getStation().getPosId());
        setting.setEnableSurvey(enableSurvey.isChecked());
        setting.setEnableSmsResponse(enableSurveySimple.isChecked());


        // In simple mode only the simple fields are written, and all full-survey fields keep
        // whatever the DTO already held.
        if (enableSurveySimple.isChecked()) {
            setting.setSendSurveyAtCheckin(enableSendSurveyAtCheckin2.isChecked());
            // The simple mode writes the same check-in and billing fields as the full mode, but
            // reads them from its own second checkbox and spinner set.
            setting.setSurveySmsDelay(NumberUtil.parseInt(spinnerMinutes2.getSelectedItem().toString()));
            setting.setSendSurveyAtBilling(enableSendSurveyAtBilling2.isChecked());
            setting.setSurveySmsDelayBilling(NumberUtil.parseInt(spinnerMinutesBilling2.getSelectedItem().toString()));
            setting.setSmsResponseContent(edtSubject11.getText().toString());
            setting.setSmsResponseLink(edtSubject22.getText().toString());
        } else {
            // Full mode: each review destination's flag is saved together with its link, even when
            // the flag is off.
            setting.setEnableSmsSurvey(enableSmsSurvey.isChecked());
            setting.setEnableFacebook(enableFacebook.isChecked());
            setting.setFacebookPageLink(edtFacebook.getText().toString());


            setting.setEnableGoogle(enableGoogle.isChecked());
            setting.setGoogleBusinessLink(edtGoogle.getText().toString());

            setting.setEnableYelp(enableYelp.isChecked());
            setting.setYelpLink(edtYelp.getText().toString());


            setting.setEnableWebSite(enableWebsite.isChecked());
            setting.setWebsite(edtWebsite.getText().toString());

            setting.setEnableInstagram(enableInstagram.isChecked());
            setting.setInstagramLink(edtInstagram.getText().toString());

            setting.setEnableRating1(enableRating1.isChecked());
            setting.setEnableRating2(enableRating2.isChecked());
            setting.setEnableRating3(enableRating3.isChecked());
            setting.setValueRating1(NumberUtil.parseDouble(edtRating1.getText().toString()));

            setting.setEnableResponseRating1(enableResponseRating1.isChecked());
            setting.setEnableResponseRating2(enableResponseRating2.isChecked());
            setting.setEnableResponseRating3(enableResponseRating3.isChecked());

            setting.setResponseDelay1(NumberUtil.parseInt(edtResponseDelay1.getText().toString()));
            setting.setResponseDelay2(NumberUtil.parseInt(edtResponseDelay2.getText().toString()));
            setting.setResponseDelay3(NumberUtil.parseInt(edtResponseDelay3.getText().toString()));
            setting.setResponseRatingMsg1(edtResponseRatingMsg1.getText().toString());
            setting.setResponseRatingMsg2(edtResponseRatingMsg2.getText().toString());
            setting.setResponseRatingMsg3(edtResponseRatingMsg3.getText().toString());
            setting.setEnablePromoResponseRating1(enablePromoResponseRating1.isChecked());
            setting.setEnablePromoResponseRating2(enablePromoResponseRating2.isChecked());
            setting.setEnablePromoResponseRating3(enablePromoResponseRating3.isChecked());


            setting.setPromoExpiredOfDay1(NumberUtil.parseInt(expirationOfDay1.getText().toString()));
            setting.setPromoExpiredOfDay2(NumberUtil.parseInt(expirationOfDay2.getText().toString()));
            setting.setPromoExpiredOfDay3(NumberUtil.parseInt(expirationOfDay3.getText().toString()));
            // A "$" label on the switch button means the field holds a percentage
            if (btnSwitchDiscount1.getText().toString().contains("$")) {
                setting.setPromoPercentage1(NumberUtil.parseDouble(edtPercentage1.getText().toString()));
                setting.setPromoValue1(0d);
            } else {
                setting.setPromoPercentage1(0d);
                setting.setPromoValue1(NumberUtil.parseDouble(edtPercentage1.getText().toString()));
            }
            if (btnSwitchDiscount2.getText().toString().contains("$")) {
                setting.setPromoPercentage2(NumberUtil.parseDouble(edtPercentage2.getText().toString()));
                setting.setPromoValue2(0d);
            } else {
                setting.setPromoPercentage2(0d);
                setting.setPromoValue2(NumberUtil.parseDouble(edtPercentage2.getText().toString()));
            }
            if (btnSwitchDiscount3.getText().toString().contains("$")) {
                setting.setPromoPercentage3(NumberUtil.parseDouble(edtPercentage3.getText().toString()));
                setting.setPromoValue3(0d);
            } else {
                setting.setPromoPercentage3(0d);
                setting.setPromoValue3(NumberUtil.parseDouble(edtPercentage3.getText().toString()));
            }

            // Reward flags and points are written as entered; mutual exclusion with promo is
            // already enforced by the listeners.
            setting.setEnableReward1(enableReward1.isChecked());
            setting.setEnableReward2(enableReward2.isChecked());
            setting.setRewardPoint1(NumberUtil.parseDouble(edtRewardPoint1.getText().toString()));
            setting.setRewardPoint2(NumberUtil.parseDouble(edtRewardPoint2.getText().toString()));
            // The answer type is fixed: rating answers on, yes/no answers off.
            setting.setAnswerRating(true);
            setting.setAnswerYesNo(false);

            setting.setTransAutomatic(transAutomatic.isChecked());
            setting.setTransManual(transManual.isChecked());
            setting.setTransBoth(transBoth.isChecked());
            // The question list is rebuilt with a single entry with id 1 holding edtQuestion's
            // text, so any other entries in the list are dropped here.
            listSelQuestions.clear();
            QuestionnaireDTO questionnaire = new QuestionnaireDTO();
            questionnaire.setId(1L);
            questionnaire.setPosId(parent.mDatabase.getStation().getPosId());
            questionnaire.setQuestion(edtQuestion.getText().toString());
            listSelQuestions.add(questionnaire);


            setting.setQuestionnaires(listSelQuestions);
            setting.setRemarksTitle(edtRemarksTitle.getText().toString());
            setting.setPostComment(edtPostComment.getText().toString());

            setting.setEmailReceiver(TextUtils.join(",", emailList));
            setting.setEnableQRCode(enableQRCode.isChecked());
            setting.setSendSurveyAtCheckin(enableSendSurveyAtCheckin.isChecked());

            // An empty selected item falls back to a 30-minute delay; otherwise the item text is
            // parsed with NumberUtil.parseInt.
            if (spinnerMinutes.getSelectedItem().toString().length() > 0) {
                setting.setSurveySmsDelay(NumberUtil.parseInt(spinnerMinutes.getSelectedItem().toString()));
            } else {
                setting.setSurveySmsDelay(30);
            }

            // Billing delay follows the same rule, with 30 as the fallback.
            setting.setSendSurveyAtBilling(enableSendSurveyAtBilling.isChecked());
            if (spinnerMinutesBilling.getSelectedItem().toString().length() > 0) {
                setting.setSurveySmsDelayBilling(NumberUtil.parseInt(spinnerMinutesBilling.getSelectedItem().toString()));
            } else {
                setting.setSurveySmsDelayBilling(30);
            }
            // The main SMS template is saved as edited, including any subject replacements made by
            // the save-subject buttons.
            setting.setSmsTemplate(edtSmsTemplate.getText().toString());
            setting.setCustomizeSMS(edtCustomizeSMS.getText().toString());
            setting.setEnableCustomizeSMS(cbEnableCustomizeSMS.isChecked());
        }
        // Persists asynchronously. The fragment reference and this object are passed so the task
        // can report back and store the returned DTO.
        new CreateTask(parent, this).execute(setting);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a message through the
     * parent and usually moves focus to the offending field.
     */
    @Override
    public boolean validated() {
        // This loop sees listSelQuestions as last loaded or saved, not the current text of
        // edtQuestion. The next check covers that field.
        for (QuestionnaireDTO quest : listSelQuestions) {
            if (TextUtils.isEmpty(quest.getQuestion())) {
                parent.showMessage("Please input content of question.");
                return false;
            }
        }

        // The review question is required only in full survey mode.
        if (enableSurvey.isChecked()) {
            if (TextUtils.isEmpty(edtQuestion.getText())) {
                parent.showMessage("Please input Review Question.");
                edtQuestion.requestFocus();
                return false;
            }
        }

        // Each enabled option requires its matching input: rating first, then each review link in
        // the order Facebook, Instagram, Google, Yelp, Website.
        if (enableRating1.isChecked()) {
            if (TextUtils.isEmpty(edtRating1.getText())) {
                parent.showMessage("Please input Satisfaction Rate.");
                edtRating1.requestFocus();
                return false;
            }
        }

        if (enableFacebook.isChecked()) {
            if (TextUtils.isEmpty(edtFacebook.getText())) {
                parent.showMessage("Please input your facebook fan page.");
                edtFacebook.requestFocus();
                return false;
            }
        }

        if (enableInstagram.isChecked()) {
            if (TextUtils.isEmpty(edtInstagram.getText())) {
                parent.showMessage("Please input your Instagram.");
                edtInstagram.requestFocus();
                return false;
            }
        }

        if (enableGoogle.isChecked()) {
            if (TextUtils.isEmpty(edtGoogle.getText())) {
                parent.showMessage("Please input your google business.");
                edtGoogle.requestFocus();
                return false;
            }
        }

        if (enableYelp.isChecked()) {
            if (TextUtils.isEmpty(edtYelp.getText())) {
                parent.showMessage("Please input your yelp business page.");
                edtYelp.requestFocus();
                return false;
            }
        }

        if (enableWebsite.isChecked()) {
            if (TextUtils.isEmpty(edtWebsite.getText())) {
                parent.showMessage("Please input your website.");
                edtWebsite.requestFocus();
                return false;
            }
        }

        // An enabled promo on row 1 needs an expiry value, checked for emptiness first and then
        // parsed.
        if (enablePromoResponseRating1.isChecked()) {
            if (TextUtils.isEmpty(expirationOfDay1.getText())) {
                parent.showMessage("Please input Expired in Days.");
                expirationOfDay1.requestFocus();
                return false;
            }

            // Values below 5 fail: 4 is rejected, 5 is accepted.
            if (NumberUtil.parseInt(expirationOfDay1.getText().toString()) < 5) {
                parent.showMessage("Expired in Days MUST BE greater than 5.");
                expirationOfDay1.requestFocus();
                return false;
            }
        }
        // Row 2 gets the same two expiry checks as row 1.
        if (enablePromoResponseRating2.isChecked()) {
            if (TextUtils.isEmpty(expirationOfDay2.getText())) {
                parent.showMessage("Please input Expired in Days.");
                expirationOfDay2.requestFocus();
                return false;
            }

            if (NumberUtil.parseInt(expirationOfDay2.getText().toString()) < 5) {
                parent.showMessage("Expired in Days MUST BE greater than 5.");
                expirationOfDay2.requestFocus();
                return false;
            }
        }

        // Reached only when no enabled option is missing its input.
        return true;
    }

    /**
     * Reloads the widgets from setting and rebuilds the email adapter. It runs at the end of
     * setParent as well as when the section is cancelled.
     */
    @Override
    public void cancelled() {
        // Paired with hideProcessing at the end, which runs whether or not a stored setting was
        // loaded.
        parent.showProcessing();

        // Without a stored id, the widgets keep their current state and only the email adapter
        // below is rebuilt.
        if (setting != null && setting.getId() != null) {
            enableFacebook.setChecked(setting.getEnableFacebook());
            enableGoogle.setChecked(setting.getEnableGoogle());
            edtGoogle.setText(setting.getGoogleBusinessLink());

            edtFacebook.setText(setting.getFacebookPageLink());
            enableInstagram.setChecked(setting.getEnableInstagram());
            edtInstagram.setText(setting.getInstagramLink());
            enableRating1.setChecked(false);
            enableRating2.setChecked(false);
            enableRating3.setChecked(false);
            enableRating1.setChecked(setting.getEnableRating1());
            enableRating2.setChecked(setting.getEnableRating2());
            enableRating3.setChecked(setting.getEnableRating3());
            enableYelp.setChecked(setting.getEnableYelp());
            enableWebsite.setChecked(setting.getEnableWebSite());
            edtYelp.setText(setting.getYelpLink());
            edtWebsite.setText(setting.getWebsite());
            // Option 0 is checked first, so that while the pair is enabled, applying the stored
            // value to enableSmsSurvey sets option 0 to the opposite through the pair listener.
            enableSmsSurvey0.setChecked(true);
            enableSmsSurvey.setChecked(setting.getEnableSmsSurvey());
            edtRemarksTitle.setText(setting.getRemarksTitle());
            edtPostComment.setText(setting.getPostComment());

            // The stored rating is formatted with df2max; response delays below are formatted with
            // df0.
            edtRating1.setText(FormatUtils.df2max.format(setting.getValueRating1()));
            enableResponseRating1.setChecked(setting.getEnableResponseRating1());
            enableResponseRating2.setChecked(setting.getEnableResponseRating2());
            enableResponseRating3.setChecked(setting.getEnableResponseRating3());

            edtResponseDelay1.setText(FormatUtils.df0.format(setting.getResponseDelay1()));
            edtResponseDelay2.setText(FormatUtils.df0.format(setting.getResponseDelay2()));
            edtResponseDelay3.setText(FormatUtils.df0.format(setting.getResponseDelay3()));

            // Messages are filled before the promo and reward boxes are set, so the listeners on
            // those boxes shorten the loaded text and install the matching length limits. An empty
            // stored message is replaced with the same defaults as the default buttons.
            edtResponseRatingMsg1.setText(TextUtils.isEmpty(setting.getResponseRatingMsg1()) ? "Thank you for your kind words" : setting.getResponseRatingMsg1());
            edtResponseRatingMsg2.setText(TextUtils.isEmpty(setting.getResponseRatingMsg2()) ? "We know you’re not happy & will contact u for a remedy." : setting.getResponseRatingMsg2());
            edtResponseRatingMsg3.setText(!TextUtils.isEmpty(setting.getResponseRatingMsg3()) ? setting.getResponseRatingMsg3() : "Thank you for your kind words");
            enablePromoResponseRating1.setChecked(setting.getEnablePromoResponseRating1());
            enablePromoResponseRating2.setChecked(setting.getEnablePromoResponseRating2());

            enablePromoResponseRating3.setChecked(setting.getEnablePromoResponseRating3());

            // A nonzero stored percentage means percentage mode. performClick toggles the mode and
            // clears the field, so it is pressed only when the button is in the other mode, and the
            // value is written after the click, never before.
            if (setting.getPromoPercentage1().compareTo(0D) != 0) {
                if (!btnSwitchDiscount1.getText().toString().contains("$")) {
                    btnSwitchDiscount1.performClick();
                }
                edtPercentage1.setText(FormatUtils.df2.format(setting.getPromoPercentage1()));
            } else {
                if (btnSwitchDiscount1.getText().toString().contains("$")) {
                    btnSwitchDiscount1.performClick();
                }
                edtPercentage1.setText(FormatUtils.df2.format(setting.getPromoValue1()));
            }
            if (setting.getPromoPercentage2().compareTo(0D) != 0) {
                if (!btnSwitchDiscount2.getText().toString().contains("$")) {
                    btnSwitchDiscount2.performClick();
                }
                edtPercentage2.setText(FormatUtils.df2.format(setting.getPromoPercentage2()));
            } else {
                if (btnSwitchDiscount2.getText().toString().contains("$")) {
                    btnSwitchDiscount2.performClick();
                }
                edtPercentage2.setText(FormatUtils.df2.format(setting.getPromoValue2()));
            }
            if (setting.getPromoPercentage3().compareTo(0D) != 0) {
                if (!btnSwitchDiscount3.getText().toString().contains("$")) {
                    btnSwitchDiscount3.performClick();
                }
                edtPercentage3.setText(FormatUtils.df2.format(setting.getPromoPercentage3()));
            } else {
                if (btnSwitchDiscount3.getText().toString().contains("$")) {
                    btnSwitchDiscount3.performClick();
                }
                edtPercentage3.setText(FormatUtils.df2.format(setting.getPromoValue3()));
            }

            // Expiry days, like the other whole-number fields, are shown through df0.
            expirationOfDay1.setText(FormatUtils.df0.format(setting.getPromoExpiredOfDay1()));
            expirationOfDay2.setText(FormatUtils.df0.format(setting.getPromoExpiredOfDay2()));
            expirationOfDay3.setText(FormatUtils.df0.format(setting.getPromoExpiredOfDay3()));


            // A null reward flag is treated as unchecked.
            enableReward1.setChecked(setting.getEnableReward1() != null ? setting.getEnableReward1() : false);
            enableReward2.setChecked(setting.getEnableReward2() != null ? setting.getEnableReward2() : false);
            edtRewardPoint1.setText(FormatUtils.df0.format(setting.getRewardPoint1()));
            edtRewardPoint2.setText(FormatUtils.df0.format(setting.getRewardPoint2()));

            // Setting true first makes a stored false cause a real change, so the unchecked branch
            // runs and disables the dependent send options even when the box already started
            // unchecked.
            enableSurvey.setChecked(true);
            enableSurvey.setChecked(setting.getEnableSurvey() != null ? setting.getEnableSurvey() : false);
            // Applied after the full mode. If both stored flags are true, this listener clears
            // enableSurvey and the simple mode ends up shown.
            enableSurveySimple.setChecked(setting.getEnableSmsResponse() != null ? setting.getEnableSmsResponse() : false);

            // The stored questions replace the in-memory list. A null list leaves it empty until
            // the default below is added.
            listSelQuestions.clear();
            if (setting.getQuestionnaires() != null) {

                listSelQuestions.addAll(setting.getQuestionnaires());
            }

            // With no stored question, one default question with id 1 is created, so edtQuestion
            // always has an entry to show.
            if (listSelQuestions.size() == 0) {
                QuestionnaireDTO questionnaire = new QuestionnaireDTO();
                questionnaire.setId(1L);
                questionnaire.setPosId(parent.mDatabase.getStation().getPosId());
                questionnaire.setQuestion("Please rate your satisfaction");
                listSelQuestions.add(questionnaire);
            }

            // Only the first question is editable on screen.
            edtQuestion.setText(listSelQuestions.get(0).getQuestion());

            // A null QR flag is treated as unchecked.
            enableQRCode.setChecked(setting.getEnableQRCode() != null ? setting.getEnableQRCode() : false);
            // The three transaction flags are applied one after another. Each call goes through
            // the group listeners, so the final state follows the listener rules rather than the
            // raw stored flags.
            transAutomatic.setChecked(setting.getTransAutomatic());
            transManual.setChecked(setting.getTransManual());
            transBoth.setChecked(setting.getTransBoth());

            // Same true-then-stored pattern as enableSurvey, so the spinner's enabled state is
            // refreshed even when the stored value is false.
            enableSendSurveyAtCheckin.setChecked(true);
            enableSendSurveyAtCheckin.setChecked(setting.isSendSurveyAtCheckin());
            // Checking first makes the pair listener clear the second box; a stored false then
            // flips the second box back on.
            cbEnableCustomizeSMS.setChecked(true);
            cbEnableCustomizeSMS.setChecked(setting.getEnableCustomizeSMS());
            // The stored delay is looked up as a string in the check-in list. Example: 90 gives
            // index 1, while 30 gives -1 and index 0, which shows "60".
            int index = Arrays.asList(CHECKIN_MINUTES_LIST).indexOf(String.valueOf(setting.getSurveySmsDelay()));
            spinnerMinutes.setSelection(index < 0 ? 0 : index);

            enableSendSurveyAtCheckin2.setChecked(true);
            enableSendSurveyAtCheckin2.setChecked(setting.isSendSurveyAtCheckin());
            // The simple-mode spinner reuses the index found in the same list, so both check-in
            // spinners show the same value.
            spinnerMinutes2.setSelection(index < 0 ? 0 : index);

            enableSendSurveyAtBilling.setChecked(true);
            enableSendSurveyAtBilling.setChecked(setting.isSendSurveyAtBilling());
            // Billing delay is looked up in MINUTES_LIST. Example: 0 gives index 0, 150 gives
            // index 5, and an unlisted value falls back to index 0.
            index = Arrays.asList(MINUTES_LIST).indexOf(String.valueOf(setting.getSurveySmsDelayBilling()));
            spinnerMinutesBilling.setSelection(index < 0 ? 0 : index);

            enableSendSurveyAtBilling2.setChecked(true);
            enableSendSurveyAtBilling2.setChecked(setting.isSendSurveyAtBilling());
            // The simple-mode billing spinner shares the same index.
            spinnerMinutesBilling2.setSelection(index < 0 ? 0 : index);

            // Setting these texts fires both subject watchers, which rebuild edtSmsTemplate2 from
            // them.
            edtSubject11.setText(setting.getSmsResponseContent());
            edtSubject22.setText(setting.getSmsResponseLink());
            edtSmsTemplate.setText(setting.getSmsTemplate());
            edtCustomizeSMS.setText(setting.getCustomizeSMS());

            // The email list and selection are reset before loading, so a reload does not keep a
            // stale highlighted row.
            emailList.clear();
            emailPosition = -1;
            // A null or blank receiver string leaves the list empty instead of adding one blank
            // entry from the split.
            if (setting.getEmailReceiver() != null && !setting.getEmailReceiver().trim().isEmpty()) {
                emailList.addAll(Arrays.asList(setting.getEmailReceiver().split(",")));
            }
        }

        // The adapter wraps emailList directly, so the add and remove handlers only need to notify
        // it after changing the list.
        emailsAdapter = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_spinner_item, emailList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView txt = (TextView) super.getView(position, convertView, parent);
                txt.setTextSize(20);
                txt.setPadding(5, 5, 5, 5);
                // The row matching emailPosition is painted gray and every other row transparent,
                // so recycled views do not keep an old highlight.
                if (position == emailPosition) {
                    txt.setBackgroundColor(Color.GRAY);
                } else {
                    txt.setBackgroundColor(Color.TRANSPARENT);
                }
                return txt;
            }
        };

        // The new adapter replaces any previous one on every reload.
        lvEmails.setAdapter(emailsAdapter);


        parent.hideProcessing();
        // Clears the parent's sync flag, as onPostExecute also does after a save.
        parent.sync.set(false);
    }

    /**
     * Lets other components reach the owning fragment.
     */
    public FragmentGeneralSetting getParent() {
        return parent;
    }

    /**
     * Duplicate test by question text, ignoring case.
     */
    private boolean contains(QuestionnaireDTO q) {
        for (QuestionnaireDTO dto : listSelQuestions) {
            if (dto.getQuestion().equalsIgnoreCase(q.getQuestion())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the spinner's selected question when the list holds fewer than 7 entries and the text
     * is not already present, then rerenders.
     */
    private void addQuestion() {
        if (listSelQuestions.size() < 7) {
            QuestionnaireDTO questionnaire = new QuestionnaireDTO();
            questionnaire.setPosId(parent.mDatabase.getStation().getPosId());
            questionnaire.setQuestion(spinnerQuestion.getSelectedItem().toString());
            if (!contains(questionnaire)) {
                listSelQuestions.add(questionnaire);
            }
            renderQuestions();
        }
    }

    /**
     * Duplicate test by option text, ignoring case.
     */
    private boolean contains(ReferralOptionDTO q) {
        for (ReferralOptionDTO dto : listReferralOptions) {
            if (dto.getOption().equalsIgnoreCase(q.getOption())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the selected referral option when fewer than 10 exist and it is not a case-insensitive
     * duplicate, then pushes the list to the adapter.
     */
    private void addReferral() {
        if (listReferralOptions.size() < 10) {
            ReferralOptionDTO option = new ReferralOptionDTO();
            option.setPosId(parent.mDatabase.getStation().getPosId());
            option.setOption(spinnerReferralQuestion.getSelectedItem().toString());
            if (!contains(option)) {
                listReferralOptions.add(option);
            }
            renderReferralOptions();
        }
    }

    /**
     * Hands the current list to the referral adapter and redraws it.
     */
    private void renderReferralOptions() {
        referralOptionAdapter.setData(listReferralOptions);
        referralOptionAdapter.notifyDataSetChanged();
    }

    /**
     * Removes by list position; an out-of-range position makes List.remove throw
     * IndexOutOfBoundsException.
     */
    public void removeReferralOption(int position) {
        listReferralOptions.remove(position);
        renderReferralOptions();
    }

    /**
     * Removes a question by list position and rerenders.
     */
    public void removeQuestion(int position) {
        listSelQuestions.remove(position);
        renderQuestions();
    }

    /**
     * Maps the model's meta questionnaires to their question texts, in the same order.
     */
    public List<String> getListTemplateQuestion() {
        List<String> questions = new ArrayList<>();
        for (QuestionnaireDTO dto : parent.mDatabase.getGeneralSettingModel().getMetaQuestionnaires()) {
            questions.add(dto.getQuestion());
        }
        return questions;
    }

    /**
     * Maps meta referral options to their texts.
     */
    public List<String> getListReferralOptions() {
        List<String> options = new ArrayList<>();
        // A null meta list gives an empty result.
        if (parent.mDatabase.getGeneralSettingModel().getMetaReferralOptions() == null) {
            return options;
        }
        for (ReferralOptionDTO dto : parent.mDatabase.getGeneralSettingModel().getMetaReferralOptions()) {
            options.add(dto.getOption());
        }
        return options;
    }


    private void renderQuestions() {

    }

    @Override
    public void defaultSetting() {

    }


    /**
     * Saves the DTO off the UI thread and reports the outcome to the fragment.
     */
    private static class CreateTask extends AsyncTask<SurveySettingDto, Void, Boolean> {

        /**
         * Weak references keep the running task from holding the fragment and this section
         * reachable.
         */
        private WeakReference<FragmentGeneralSetting> mSettingReference;

        private WeakReference<SettingSurvey> mSettingSurveyWeakReference;

        /**
         * Both references are taken when saved creates the task.
         */
        CreateTask(FragmentGeneralSetting context, SettingSurvey s) {
            mSettingReference = new WeakReference<>(context);
            mSettingSurveyWeakReference = new WeakReference<>(s);
        }

        /**
         * Runs on the UI thread before the background work and shows the progress indicator only
         * while the fragment is still present and isSafe.
         */
        @Override
        protected void onPreExecute() {
            FragmentGeneralSetting context = mSettingReference.get();
            if (context != null && context.isSafe()) {
                context.showProcessing();
            }

        }

        /**
         * Returns null when the fragment is gone, FALSE when saving throws, and TRUE otherwise,
         * including when createSurveySetting returns null.
         */
        @Override
        protected Boolean doInBackground(SurveySettingDto... params) {
            FragmentGeneralSetting context = mSettingReference.get();
            // A null result tells onPostExecute to skip all UI work.
            if (context == null || !context.isSafe()) return null;

            try {

                SurveySettingDto param = params[0];
                // params[0] is the DTO that saved passed to execute.
                SurveySettingDto settingDto = context.mDatabase.getGeneralSettingModel().createSurveySetting(param);
                if (settingDto != null) {
                    SettingSurvey settingSurvey = mSettingSurveyWeakReference.get();
                    if (settingSurvey != null) {
                        // The returned DTO replaces setting, so the next save finds its id and
                        // reuses it instead of building a new DTO.
                        settingSurvey.setting = settingDto;
                    }
                }

            } catch (Exception e) {
                // The failure is printed and turned into a FALSE result, which produces the
                // failure message.
                e.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        /**
         * Back on the UI thread: hides progress, reports success or failure, and clears the sync
         * flag.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // Matches the early exit in doInBackground, where the fragment was gone or not safe.
            if (result == null) return;

            FragmentGeneralSetting context = mSettingReference.get();
            if (context != null && context.isSafe()) {
                context.hideProcessing();

                // Objects.equals keeps the comparison null-tolerant, although null has already
                // been handled above.
                if (Objects.equals(result, Boolean.TRUE)) {
                    context.requiredFieldInForm("Survey Setting has been updated successfully.");

                } else {
                    context.requiredFieldInForm("Survey Setting could not be updated.");
                }
                // Cleared only when the fragment is still present and safe; otherwise the flag is
                // left as it was.
                context.sync.set(false);
            }
        }

    }

}
