package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.GiftCardSetting;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.RegisterSettingDto;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.LocalDatabase;
import java.util.Date;

public class HibernationPresenter extends AbstractPresenter {
    private EditText editMobile;
    private FrameLayout layout;
    private Dialog loginDialog;
    private AlertDialog cancelDialog;
    private EditText edtPhoneNumber;
    private Handler displayErrorHandler = new Handler();
    private LinearLayout layoutMsg;
    private TextView txtErrorMsg;
    private Order ORDER_INFO;
    private EditText edtMSR;
    private int maxLengthMSR = 19;
    private long timeForMobileRegistration = 0;
    private LocalDatabase mDatabase;
    /**
     * Builds and shows the check-in dialog, where a customer enters a mobile number or a
     * membership card number on an on-screen keypad. Any open dialog is closed first, so only one
     * check-in dialog is ever on screen.
     */
    private void displayCheckinDialog() {
        closeAllDialog();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.hibernation_checkin_dialog, null);
        // The PAX E800 uses its own layout. Both layouts must declare every view id looked up
        // below.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.hibernation_checkin_dialog_e800, null);
        }

        loginDialog = new Dialog(getContext(), R.style.NoDimBackground);
        loginDialog.setContentView(view);
        loginDialog.setCanceledOnTouchOutside(false);

        RegisterSettingDto registerSettingDto = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        CheckBox cbAgree = (CheckBox) view.findViewById(R.id.cbAgree);
        TextView txtTerms = (TextView) view.findViewById(R.id.txtTerms);
        txtTerms.setText(registerSettingDto.getTerms());
        TextView txtMobileTerms = (TextView) view.findViewById(R.id.txtMobileTerms);
        // Square brackets are stripped before the placeholders are substituted. The result is
        // rendered as HTML.
        String content = registerSettingDto.getMobileTerms().replaceAll("\\[", "").replaceAll("]", "");
        content = content.replaceAll("#Salon_name_here", mDatabase.getStation().getName())
                .replaceAll("#Salon_phone_number", mDatabase.getStation().getPhone());
        txtMobileTerms.setText(Html.fromHtml(content));

        if (registerSettingDto.getEnableSmsTerms() == false) {
            // The SMS terms are hidden by hiding their parent row, not just the text.
            View linearLayoutMobileTerms = (View) txtMobileTerms.getParent();
            linearLayoutMobileTerms.setVisibility(View.GONE);
        }
        // The salon name is the part of the receipt header before the first "|"; for example,
        // "Name|Address" gives "Name". The bar is inside a character class because a bare | is
        // regex alternation.
        String salonName = mDatabase.getGeneralSettingModel().getGeneralSetting().getReceiptHeader().split("[|]")[0];
        TextView tvWelcome = (TextView) view.findViewById(R.id.tvWelcome);
        Typeface buttonFont = Typeface.createFromAsset(getContext().getAssets(), "customfont/ChronicDelivery.ttf");
        tvWelcome.setTypeface(buttonFont);
        TextView tvSalonName = (TextView) view.findViewById(R.id.tvSalonName);
        tvSalonName.setText(TextUtils.isEmpty(salonName) ? "" : salonName);
        tvSalonName.setTypeface(buttonFont);
        Button registerNoMobile = (Button) view.findViewById(R.id.registerNoMobile);
        edtMSR = (EditText) view.findViewById(R.id.edtMSR);
        // Input comes from the dialog's own keypad, so the system keyboard is suppressed.
        edtMSR.setShowSoftInputOnFocus(false);
        edtMSR.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is detached while reformatting, because reformatting edits the text
                // and would otherwise call this method again recursively.
                edtMSR.removeTextChangedListener(this);
                if (s.length() > 0) {
                    reformatMSR(edtMSR, s);
                }
                // A lookup starts only once the field reaches its full formatted length. Dashes
                // are stripped so the search gets digits only. Setting sync makes the keypad
                // ignore presses while the lookup runs.
                if(edtMSR.getText().length() == maxLengthMSR) {
                    String number = edtMSR.getText().toString().replaceAll("-", "");
                    sync.set(true);
                    new SearchGiftCardByMSRTask(HibernationPresenter.this).execute(number);
                }
                edtMSR.addTextChangedListener(this);
            }
        });

        GiftCardSetting giftCardSetting = mDatabase.getGeneralSettingModel().getGiftcardSetting();
        // Defaults to 20 digits when no gift card setting or digit count is configured.
        int numberOfDigit = 20;
        if(giftCardSetting != null && giftCardSetting.getNumberOfCardDigits() != null) {
            numberOfDigit = giftCardSetting.getNumberOfCardDigits();
        }
        // card digits plus one dash between each group of four
        maxLengthMSR = numberOfDigit + (numberOfDigit - 1) / 4;
        // Example: 16 digits give 16 + 15 / 4 = 19 characters, the field's initial value; 20
        // digits give 20 + 19 / 4 = 24.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLengthMSR);
        edtMSR.setFilters(filterArray);

        edtPhoneNumber = (EditText) view.findViewById(R.id.edtPhoneNumber);
        edtPhoneNumber.setShowSoftInputOnFocus(false);
        // The phone field starts focused. Keypad presses go to the phone field when it has focus,
        // and to the card field otherwise.
        edtPhoneNumber.requestFocus();
        edtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtPhoneNumber.removeTextChangedListener(this);
                if (s.length() > 0) {
                    reformatPhone(edtPhoneNumber, s);
                }
                edtPhoneNumber.addTextChangedListener(this);
            }
        });

        final Button btnSwitchMSR = (Button) view.findViewById(R.id.btnSwitchMSR);
        AbstractFragment.setButtonEffect(btnSwitchMSR, R.color.color_blue_light);
        btnSwitchMSR.setOnClickListener(v -> {
            // The button label names the mode it switches to. A label without "Membership" means
            // the card field is showing, so this branch switches to phone entry.
            if(!btnSwitchMSR.getText().toString().contains("Membership")) {
                edtMSR.setVisibility(View.GONE);
                if(mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null
                        && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableDisplayNoMobile() != null
                        && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableDisplayNoMobile()) {
                    registerNoMobile.setVisibility(View.VISIBLE);
                } else {
                    registerNoMobile.setVisibility(View.INVISIBLE);
                }
                edtPhoneNumber.getText().clear();
                edtPhoneNumber.setVisibility(View.VISIBLE);
                btnSwitchMSR.setText("Membership");
            } else {
                btnSwitchMSR.setText("Mobile");
                edtPhoneNumber.setVisibility(View.GONE);
                registerNoMobile.setVisibility(View.INVISIBLE);
                edtMSR.getText().clear();
                edtMSR.setVisibility(View.VISIBLE);
            }
            layoutMsg.setVisibility(View.INVISIBLE);
        });
        // Without membership enabled, the toggle is hidden and the dialog stays in phone mode.
        if(!LocalDatabase.getInstance().getGeneralSettingModel().getMemberSetting().getEnableMembership()) {
            btnSwitchMSR.setVisibility(View.GONE);
        }
        // The window type must be set before show(). If showing fails, the method returns here, so
        // none of the keypad, submit or timer wiring below is done.
        try {
            loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loginDialog.getWindow().setType(WindowPresenter.winType);
            loginDialog.show();

            // Size and gravity are applied after show(). The E800 fills the screen anchored at the
            // bottom; other devices get full width, content height, centered.
            WindowManager.LayoutParams params = loginDialog.getWindow().getAttributes();
            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                loginDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.BOTTOM;
            } else {
                loginDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
            }
            loginDialog.getWindow().setAttributes(params);
        } catch (Exception e) {
            Toast.makeText(getContext(), String.format("loginDialog with type %d ERROR: %s", WindowPresenter.winType,e.getMessage()) , Toast.LENGTH_LONG).show();
            return;
        }

        // The configured entry timeout is in seconds and is converted to milliseconds. A missing
        // or non-positive value falls back to 30 s (30000 ms); 45 gives 45000.
        timeForMobileRegistration = (mDatabase.getGeneralSettingModel().getCustDisplaySetting() != null
                && mDatabase.getGeneralSettingModel().getCustDisplaySetting().getMobileRegisteredEntry() != null
                && mDatabase.getGeneralSettingModel().getCustDisplaySetting().getMobileRegisteredEntry().intValue() > 0
                ? mDatabase.getGeneralSettingModel().getCustDisplaySetting().getMobileRegisteredEntry().intValue() : 30) * 1000;

        // The switch button's listener reads layoutMsg only when clicked, so assigning it here is
        // early enough.
        layoutMsg = (LinearLayout) view.findViewById(R.id.layoutMsg);
        txtErrorMsg = (TextView) view.findViewById(R.id.txtErrorMsg);

        Button btnKey0 = (Button) view.findViewById(R.id.keycode0);
        AbstractFragment.setButtonEffect(btnKey0, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey0.setOnClickListener(v -> {
            // Each key acts only if sync is clear, so presses are dropped while another action
            // holds it, such as a card lookup.
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey0.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey0.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey1 = (Button) view.findViewById(R.id.keycode1);
        AbstractFragment.setButtonEffect(btnKey1, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey1.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey1.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey1.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey2 = (Button) view.findViewById(R.id.keycode2);
        AbstractFragment.setButtonEffect(btnKey2, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey2.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey2.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey2.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey3 = (Button) view.findViewById(R.id.keycode3);
        AbstractFragment.setButtonEffect(btnKey3, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey3.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey3.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey3.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey4 = (Button) view.findViewById(R.id.keycode4);
        AbstractFragment.setButtonEffect(btnKey4, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey4.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey4.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey4.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey5 = (Button) view.findViewById(R.id.keycode5);
        AbstractFragment.setButtonEffect(btnKey5, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey5.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey5.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey5.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey6 = (Button) view.findViewById(R.id.keycode6);
        AbstractFragment.setButtonEffect(btnKey6, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey6.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey6.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey6.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey7 = (Button) view.findViewById(R.id.keycode7);
        AbstractFragment.setButtonEffect(btnKey7, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey7.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey7.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey7.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey8 = (Button) view.findViewById(R.id.keycode8);
        AbstractFragment.setButtonEffect(btnKey8, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey8.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey8.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey8.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey9 = (Button) view.findViewById(R.id.keycode9);
        AbstractFragment.setButtonEffect(btnKey9, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey9.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey9.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey9.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKeyDel = (Button) view.findViewById(R.id.keycodeDel);
        AbstractFragment.setButtonEffect(btnKeyDel, ContextCompat.getDrawable(getContext(), R.drawable.ic_delete_pressed));
        // Deletes the character before the cursor, then moves the cursor to the end. setText fires
        // the field's watcher again, so the text is reformatted and a full-length card number can
        // trigger a lookup.
        btnKeyDel.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    int start = edtPhoneNumber.getSelectionStart();
                    if (start > 0) {
                        edtPhoneNumber.setText(edtPhoneNumber.getText().delete(start - 1, start));
                        edtPhoneNumber.setSelection(edtPhoneNumber.getText().length());
                    }
                } else {
                    int start = edtMSR.getSelectionStart();
                    if (start > 0) {
                        edtMSR.setText(edtMSR.getText().delete(start - 1, start));
                        edtMSR.setSelection(edtMSR.getText().length());
                    }
                }
                resetDelayTimeAsyncTask();
                sync.set(false);
            }
        });

        // Reset clears both fields, whichever mode is showing.
        Button key_reset = (Button) view.findViewById(R.id.keyReset);
        AbstractFragment.setButtonEffect(key_reset, ContextCompat.getDrawable(getContext(), R.drawable.ic_reset_pressed));
        key_reset.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                edtPhoneNumber.getText().clear();
                edtMSR.getText().clear();
                resetDelayTimeAsyncTask();
                sync.set(false);
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        AbstractFragment.setButtonEffect(btnCancel, R.color.color_red);
        btnCancel.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                edtPhoneNumber.getText().clear();
                loginDialog.dismiss();
                sync.set(false);
            }
        });

        Button btnSubmit = (Button) view.findViewById(R.id.keySubmit);
        AbstractFragment.setButtonEffect(btnSubmit, R.color.color_blue_html);
        // Submit does not check sync first. Checks run in order: terms accepted, then length, then
        // network. Each failing check releases sync. On success, sync is left as is while the
        // customer lookup runs.
        btnSubmit.setOnClickListener(v -> {
            if(!cbAgree.isChecked()) {
                showAlertCheckinDialog(getContext().getString(R.string.msg_confirm_term));
                sync.set(false);
            } else if (edtPhoneNumber.getText().toString().length() < 12) {
                layoutMsg.setVisibility(View.VISIBLE);
                txtErrorMsg.setText(getContext().getString(R.string.msg_insufficient_digits));
                // Error messages hide themselves after 4 seconds.
                displayErrorHandler.postDelayed(() -> {
                    layoutMsg.setVisibility(View.INVISIBLE);
                }, 4000);
                sync.set(false);
            } else if (ConfigUtil.NETWORK_STATUS_ONLINE == false) {
                layoutMsg.setVisibility(View.VISIBLE);
                txtErrorMsg.setText(getContext().getString(R.string.network_turn_off));
                displayErrorHandler.postDelayed(() -> {
                    layoutMsg.setVisibility(View.INVISIBLE);
                }, 4000);
                sync.set(false);
            } else {
                new GetCustomerInfoTask(this).execute(edtPhoneNumber.getText().toString().replaceAll("-", ""));
            }
        });

        // The no-mobile button shows only when the setting is explicitly true. INVISIBLE keeps its
        // space in the layout, so the layout does not shift.
        if(mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null
                && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableDisplayNoMobile() != null
                && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableDisplayNoMobile()) {
            registerNoMobile.setVisibility(View.VISIBLE);
        } else {
            registerNoMobile.setVisibility(View.INVISIBLE);
        }
        AbstractFragment.setButtonEffect(registerNoMobile, R.color.color_blue_light);
        RegNoMobileOnClickListener regNoMobileOnClickListener = new RegNoMobileOnClickListener();
        regNoMobileOnClickListener.setHibernationPresenter(this);
        registerNoMobile.setOnClickListener(regNoMobileOnClickListener);

        // Called last, once every field and listener is in place.
        resetDelayTimeAsyncTask();
    }

    public void setEditMobile(EditText editMobile) {
        this.editMobile = editMobile;
    }

    /**
     * Asks whether to check in the customer's appointment. The date is shown as MM/dd/yyyy. The
     * time is stored as "HH:mm" and shown as "h:mm a"; for example, "14:30" becomes "2:30 PM".
     */
    private void showConfirmApptCheckinDialog(Order order) {
        StringBuilder apptInfo = new StringBuilder();
        String apptDate = order.getDate() != null ? DateUtil.formatDate(order.getDate(), "MM/dd/yyyy") : "";
        apptInfo.append(apptDate);
        if(!TextUtils.isEmpty(order.getTime())) {
            Date time = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
            apptInfo.append(" ").append(DateUtil.convertDatetoStringByPattern("h:mm a", time));
        }
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            // The E800 uses the no-dim style, matching the check-in dialog.
            cancelDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
        } else {
            cancelDialog = new AlertDialog.Builder(getContext()).create();
        }
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_checkin_dialog, null);
        // set the custom dialog components
        Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
        txtMessage.setText("Check-in your appointment ?\n" + "Appt : " + apptInfo.toString());
        cancelDialog.setView(dialogView);
        cancelDialog.setCanceledOnTouchOutside(false);
        // Both buttons call saveOrder(). Cancel first replaces ORDER_INFO with an empty Order, so
        // the save does not use the appointment. Sync is released before saving.
        btnCancel.setOnClickListener(view -> {
            ORDER_INFO = new Order();
            cancelDialog.dismiss();
            sync.set(false);
            saveOrder();
        });
        btnOK.setOnClickListener(view -> {
            cancelDialog.dismiss();
            sync.set(false);
            saveOrder();
        });
        try {
            // The window type must be set before show(). If showing fails, the method returns
            // without sizing.
            cancelDialog.getWindow().setType(WindowPresenter.winType);
            cancelDialog.show();
        } catch (Exception e) {
            Toast.makeText(getContext(), String.format("cancelDialog with type %d ERROR: %s", WindowPresenter.winType, e.getMessage()), Toast.LENGTH_LONG).show();
            return ;
        }
        cancelDialog.getWindow().setGravity(Gravity.CENTER);
        // A fixed 800-pixel width, applied after show() so it takes effect.
        cancelDialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Runs a customer lookup for a customer without a mobile number, using a fixed placeholder
     * value instead of digits. The target presenter must be set through setHibernationPresenter
     * before the first click.
     */
    private class RegNoMobileOnClickListener implements View.OnClickListener {
        private HibernationPresenter hibernationPresenter;

        void setHibernationPresenter(HibernationPresenter hibernationPresenter) {
            this.hibernationPresenter = hibernationPresenter;
        }

        @Override
        public void onClick(View v) {
            if (HibernationPresenter.this.sync.get() == false) {
                HibernationPresenter.this.sync.set(true);
                new GetCustomerInfoTask(hibernationPresenter).execute("XXXXXXXXXX");
                // Sync is released right after the task starts, so the keypad stays usable while
                // the lookup runs.
                HibernationPresenter.this.sync.set(false);
            }
        }
    }
}
