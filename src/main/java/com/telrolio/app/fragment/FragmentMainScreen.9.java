package com.telrolio.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.fragment.guestlist.ClockInClockOutHistoryDialog;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.Utils;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FragmentMainScreen extends AbstractFragment {
    Fragment movedFragment = null;
    private String weekEndDate = "";
    private String weekEndToDate;
    String reportType;
    String reportTypeSelected;

    class MenuOnClickListener  implements View.OnClickListener {
        private Button buttonMenu;
        private LayoutInflater inflater;
        private FragmentMainScreen fragmentMainScreen;

        private MenuOnClickListener(FragmentMainScreen fragmentMainScreen, LayoutInflater inflater, Button buttonMenu) {
            this.fragmentMainScreen = fragmentMainScreen;
            this.inflater = inflater;
            this.buttonMenu = buttonMenu;
        }

        @Override
        public void onClick(View clickedView) {
            if(!sync.get()) {
                sync.set(true);

                PopupMenu popup = new PopupMenu(getContext(),buttonMenu);
                popup.getMenuInflater().inflate(R.menu.popup_menu,popup.getMenu());

                reportType = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
                reportTypeSelected = mDatabase.getGeneralSettingModel().getCommissionSetting().getCycle();
                MenuItem  cycle_end =  popup.getMenu().findItem(R.id.weekEndProcess);

                if(reportType.equalsIgnoreCase("BI_MONTHLY")) {
                    cycle_end.setTitle("SEMI_MONTHLY Process");
                }else if(reportType.equalsIgnoreCase("MONTHLY")){
                    cycle_end.setTitle("MONTHLY Process");
                }else {
                    cycle_end.setTitle("WEEKLY Process");
                }
                cycle_end.setTitle("CycleEnd Process");

                for(String role : mDatabase.getRoles()) {
                    switch (role) {
                        case "SALON_OWNER":
                            popup.getMenu().findItem(R.id.general_setting).setVisible(true);
                            popup.getMenu().findItem(R.id.promotion).setVisible(true);
                            popup.getMenu().findItem(R.id.giftcard).setVisible(true);
                            if(mDatabase.getStation().isFullGuestList()) {
                                popup.getMenu().findItem(R.id.staffManagement).setVisible(true);
                            }else {
                                popup.getMenu().findItem(R.id.membership).setVisible(true);
                            }

                            popup.getMenu().findItem(R.id.dataInputs).setVisible(true);
                            popup.getMenu().findItem(R.id.fixTicket).setVisible(true);
                            popup.getMenu().findItem(R.id.report).setVisible(true);
                            popup.getMenu().findItem(R.id.processes).setVisible(true);
                            popup.getMenu().findItem(R.id.reOrderSupply).setVisible(true);
                            if(mDatabase.getStation().isIntegratedPayment()) {
                                popup.getMenu().findItem(R.id.bankCard).setVisible(true);
                            }
                            break;
                        case "RP":
                            popup.getMenu().findItem(R.id.report).setVisible(true);
                            break;
                        case "GS":
                            popup.getMenu().findItem(R.id.general_setting).setVisible(true);
                            break;
                        case "PM":
                            popup.getMenu().findItem(R.id.promotion).setVisible(true);
                            break;
                        case "GC":
                            popup.getMenu().findItem(R.id.giftcard).setVisible(true);
                            break;
                        case "DI":
                            popup.getMenu().findItem(R.id.dataInputs).setVisible(true);
                            break;
                        case "FT":
                            popup.getMenu().findItem(R.id.fixTicket).setVisible(true);
                            break;
                        case "PC":
                            popup.getMenu().findItem(R.id.processes).setVisible(true);
                            break;
                    }
                }

                popup.setOnMenuItemClickListener(item -> {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    if(fragmentManager == null){
                        return false;
                    }

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    if(item.getItemId() ==  R.id.reOrderSupply) {
                        return true;
                    }

                    if(item.getItemId() ==  R.id.bankCard) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_VOID")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput.setView(mView);
                            TextView txtRequire_passcode = mView.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage.setPadding(0, 10, 0, 0);
                            alertDialogBuilderUserInput
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                   .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                       // overridden below to keep the dialog open on a wrong passcode
                                   })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid.show();
                            alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();

                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    movedFragment = new FragmentBankcardVoidCancel();
                                    displayHibernationScreen();
                                    fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                    fragmentTransaction.commit();
                                    alertDialogAndroid.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_VOID");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                movedFragment = new FragmentBankcardVoidCancel();
                                                displayHibernationScreen();
                                                fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                                fragmentTransaction.commit();
                                                alertDialogAndroid.dismiss();
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });

                        } else {

                            movedFragment = new FragmentBankcardVoidCancel();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();

                        }

                    }

                    if(item.getItemId() ==  R.id.general_setting) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                            movedFragment = new FragmentGeneralSetting();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();

                    }

                    if(item.getItemId() ==  R.id.service_category) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_OTHERS_MNGT")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput.setView(mView);
                            TextView txtRequire_passcode = mView.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage.setPadding(0, 10, 0, 0);
                            alertDialogBuilderUserInput
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                        // overridden below to keep the dialog open on a wrong passcode
                                    })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid.show();
                            alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();

                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    movedFragment = new FragmentServiceCategory();
                                    displayHibernationScreen();
                                    fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                    fragmentTransaction.commit();
                                    alertDialogAndroid.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_OTHERS_MNGT");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                movedFragment = new FragmentServiceCategory();
                                                displayHibernationScreen();
                                                fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                                fragmentTransaction.commit();
                                                alertDialogAndroid.dismiss();
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });

                        } else {
                            movedFragment = new FragmentServiceCategory();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                        }
                    }

                    if(item.getItemId() ==  R.id.service) {
                        if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_SERV_MNGT")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput.setView(mView);
                            TextView txtRequire_passcode = mView.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage.setPadding(0, 10, 0, 0);
                            alertDialogBuilderUserInput
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                        // overridden below to keep the dialog open on a wrong passcode
                                    })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid.show();
                            alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();

                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    movedFragment = new FragmentService();
                                    displayHibernationScreen();
                                    fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                    fragmentTransaction.commit();
                                    alertDialogAndroid.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_SERV_MNGT");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                movedFragment = new FragmentService();
                                                displayHibernationScreen();
                                                fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                                fragmentTransaction.commit();
                                                alertDialogAndroid.dismiss();
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });
                        } else {
                            movedFragment = new FragmentService();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                        }
                    }

                    if(item.getItemId() ==  R.id.combo) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_OTHERS_MNGT")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput.setView(mView);
                            TextView txtRequire_passcode = mView.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage.setPadding(0, 10, 0, 0);
                            alertDialogBuilderUserInput
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                        // overridden below to keep the dialog open on a wrong passcode
                                    })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid.show();
                            alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();

                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    movedFragment = new FragmentCombo();
                                    displayHibernationScreen();
                                    fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                    fragmentTransaction.commit();
                                    alertDialogAndroid.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_OTHERS_MNGT");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                movedFragment = new FragmentCombo();
                                                displayHibernationScreen();
                                                fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                                fragmentTransaction.commit();
                                                alertDialogAndroid.dismiss();
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });
                        } else {
                            movedFragment = new FragmentCombo();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                        }
                    }

                    if(item.getItemId() ==  R.id.drink_category) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_OTHERS_MNGT")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput.setView(mView);
                            TextView txtRequire_passcode = mView.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage.setPadding(0, 10, 0, 0);
                            alertDialogBuilderUserInput
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                        // overridden below to keep the dialog open on a wrong passcode
                                    })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid.show();
                            Button theButton = alertDialogAndroid.getButton(DialogInterface.BUTTON_POSITIVE);
                            theButton.setOnClickListener(v -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();

                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    movedFragment = new FragmentDrinkCategory();
                                    displayHibernationScreen();
                                    fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                    fragmentTransaction.commit();
                                    alertDialogAndroid.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_OTHERS_MNGT");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                movedFragment = new FragmentDrinkCategory();
                                                displayHibernationScreen();
                                                fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                                fragmentTransaction.commit();
                                                alertDialogAndroid.dismiss();
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });

                        }
                        else {
                            movedFragment = new FragmentDrinkCategory();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                        }
                    }

                    if(item.getItemId() ==  R.id.drink) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_OTHERS_MNGT")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput.setView(mView);
                            TextView txtRequire_passcode = mView.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage.setPadding(0, 10, 0, 0);
                            alertDialogBuilderUserInput
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                        // overridden below to keep the dialog open on a wrong passcode
                                    })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid.show();
                            Button theButton = alertDialogAndroid.getButton(DialogInterface.BUTTON_POSITIVE);
                            theButton.setOnClickListener(v -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();
                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    movedFragment = new FragmentDrink();
                                    displayHibernationScreen();
                                    fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                    fragmentTransaction.commit();
                                    alertDialogAndroid.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_OTHERS_MNGT");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                movedFragment = new FragmentDrink();
                                                displayHibernationScreen();
                                                fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                                fragmentTransaction.commit();
                                                alertDialogAndroid.dismiss();
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });
                        }
                        else {
                            movedFragment = new FragmentDrink();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                        }
                    }

                    if(item.getItemId() ==  R.id.tech) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        if (Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_TECH_MNGT")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput.setView(mView);
                            TextView txtRequire_passcode = mView.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage.setPadding(0, 10, 0, 0);

                            alertDialogBuilderUserInput
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                        // overridden below to keep the dialog open on a wrong passcode
                                    })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid.show();
                            Button theButton = alertDialogAndroid.getButton(DialogInterface.BUTTON_POSITIVE);
                            theButton.setOnClickListener(v -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();

                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    movedFragment = new FragmentTech();
                                    displayHibernationScreen();
                                    fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                    fragmentTransaction.commit();
                                    alertDialogAndroid.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_TECH_MNGT");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                movedFragment = new FragmentTech();
                                                displayHibernationScreen();
                                                fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                                                fragmentTransaction.commit();
                                                alertDialogAndroid.dismiss();
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });
                        }
                        else {
                            movedFragment = new FragmentTech();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                        }
                    }

                    if(item.getItemId() ==  R.id.promotion) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        if (mDatabase.getRoles().contains("STANDARD")){
                            showDialog(getContext().getString(R.string.information), getContext().getString(R.string.no_premium_package_message));
                            return true;
                        }
                        movedFragment = new FragmentPromotion();
                        displayHibernationScreen();
                        fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                        fragmentTransaction.commit();
                    }

                    if(item.getItemId() ==  R.id.giftcard) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                            movedFragment = new FragmentGiftCard();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                    }

                    if(item.getItemId() == R.id.membership) {
                        showDialog("Information Dialog", getString(R.string.coming_soon));
                        return true;
                    }

                    if(item.getItemId() == R.id.staffManagement) {
                        ClockInClockOutHistoryDialog clockInClockOutHistoryDialog = new ClockInClockOutHistoryDialog();
                        clockInClockOutHistoryDialog.setFragmentMainScreen(FragmentMainScreen.this);
                        FragmentManager ft = getActivity().getSupportFragmentManager();
                        if(ft == null)
                            sync.set(false);
                        clockInClockOutHistoryDialog.show(ft.beginTransaction(), clockInClockOutHistoryDialog.getClass().getSimpleName());
                        clockInClockOutHistoryDialog.setFragmentMainScreen(FragmentMainScreen.this);
                    }

                    if(item.getItemId() ==  R.id.report) {
                            movedFragment = new FragmentReport();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                    }

                    if(item.getItemId() ==  R.id.fixTicket) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                            movedFragment = new FragmentSearchTicket();
                            displayHibernationScreen();
                            fragmentTransaction.replace(R.id.fragment_container, movedFragment);
                            fragmentTransaction.commit();
                    }

                    if(item.getItemId() ==  R.id.dayEndProcess) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        @SuppressLint("InflateParams") View mView = inflater.inflate(R.layout.layout_dayend_dialog, null);

                        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());

                        /* title style*/
                        TextView titleTxtView = new TextView(getContext());
                        titleTxtView.setText("DAYEND PROCESS");
                        titleTxtView.setPadding(10, 10, 10, 10);
                        titleTxtView.setGravity(Gravity.CENTER);
                        titleTxtView.setTextColor(Color.WHITE);
                        titleTxtView.setTextSize(24);
                        /* title style*/


                        alertDialogBuilderUserInput.setCustomTitle(titleTxtView);
                        alertDialogBuilderUserInput.setView(mView);

                        final TextView textView1 = (TextView) mView.findViewById(R.id.textView1);
                        final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                        textViewErrorMessage.setVisibility(View.GONE);
                        textView1.setText("Select Date:");
                        final EditText edtGiftCardAmount = (EditText) mView.findViewById(R.id.editTextDialogUserInput);
                        edtGiftCardAmount.setText(DateUtil.formatDate(new Date(),"MM/dd/yyyy"));
                        edtGiftCardAmount.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                        edtGiftCardAmount.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        edtGiftCardAmount.setOnClickListener(view -> {
                            FragmentManager ft = getActivity().getSupportFragmentManager();
                            if(ft == null)
                                return;

                            if (sync.get())
                                return;
                            sync.set(true);

                            AbstractFragment.DatePickerFragment newFragment = new AbstractFragment.DatePickerFragment();
                            newFragment.setFragment(FragmentMainScreen.this);
                            newFragment.setActivity(getActivity());
                            newFragment.setEditText(edtGiftCardAmount);
                            newFragment.setCenter(true);
                            newFragment.show(ft, "");
                        });
                        edtGiftCardAmount.setFocusable(false);
                        edtGiftCardAmount.setShowSoftInputOnFocus(false);
                        edtGiftCardAmount.setFocusableInTouchMode(false);

                        alertDialogBuilderUserInput.setCancelable(false)
                                .setNegativeButton("CANCEL",
                                        (dialogBox, id) -> {
                                            hideSoftKeyboard(edtGiftCardAmount);
                                            dialogBox.cancel();
                                        });

                        final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                        final Button btnDayEnd = mView.findViewById(R.id.button1);
                        btnDayEnd.setOnClickListener(v -> {
                            if(!sync.get()) {
                                sync.set(true);

                                String getDate = edtGiftCardAmount.getText().toString();
                                if(!getDate.isEmpty()){
                                    new DayEndProcess(fragmentMainScreen).setUuid(UUID.randomUUID().toString()).execute(getDate);
                                } else{
                                    sync.set(false);
                                }

                                hideSoftKeyboard(edtGiftCardAmount);
                            }
                            alertDialogAndroid.dismiss();
                        });

                        final Button btnPrintDayEnd = mView.findViewById(R.id.button2);
                        btnPrintDayEnd.setOnClickListener(v -> {
                            if(!sync.get()) {
                                sync.set(true);

                                String getDate = edtGiftCardAmount.getText().toString();
                                if(!getDate.isEmpty()){
                                    new PrintDayEnd(fragmentMainScreen).setUuid(UUID.randomUUID().toString()).execute(getDate);
                                }
                                else{
                                    sync.set(false);
                                }

                                hideSoftKeyboard(edtGiftCardAmount);
                            }
                            alertDialogAndroid.dismiss();
                        });

                        /*
                         * Check for permission
                         */
                        if( Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_PROCESS")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView1 = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput1 = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput1.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput1.setView(mView1);
                            TextView txtRequire_passcode = mView1.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView1.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage1 = mView1.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage1.setPadding(0, 10, 0, 0);
                            alertDialogBuilderUserInput1
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                        // overridden below to keep the dialog open on a wrong passcode
                                    })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid1 = alertDialogBuilderUserInput1.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid1.show();
                            alertDialogAndroid1.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();

                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    alertDialogAndroid.show();
                                    alertDialogAndroid1.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_PROCESS");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                alertDialogAndroid.show();
                                                alertDialogAndroid1.dismiss();
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage1.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });
                        }
                        else {
                            alertDialogAndroid.show();
                        }
                    }

                    if(item.getItemId() ==  R.id.weekEndProcess) {
                        if(!ConfigUtil.NETWORK_STATUS_ONLINE){
                            showDialog("Warning",getContext().getString(R.string.network_turn_off));
                            return true;
                        }

                        @SuppressLint("InflateParams") View mView = inflater.inflate(R.layout.layout_cycle_end_dialog, null);
                        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());

                        /* title style*/
                        TextView titleTxtView = new TextView(getContext());
                        titleTxtView.setPadding(10, 10, 10, 10);
                        titleTxtView.setGravity(Gravity.CENTER);
                        titleTxtView.setTextColor(Color.WHITE);
                        titleTxtView.setTextSize(24);
                        /* title style*/

                        alertDialogBuilderUserInput.setCustomTitle(titleTxtView);
                        alertDialogBuilderUserInput.setView(mView);
                        final TextView textView1 = (TextView) mView.findViewById(R.id.textView1);
                        final TextView textViewErrorMessage = mView.findViewById(R.id.textViewErrorMessage);
                        textViewErrorMessage.setVisibility(View.GONE);

                        final EditText weekEndDate = (EditText) mView.findViewById(R.id.editTextDialogUserInput);
                        final EditText weekEndToDate = (EditText) mView.findViewById(R.id.edtEndDate);

                        String[] data = {"CYCLE - " + reportType, "DATE TO DATE"};

                        Spinner cateSpin = (Spinner) mView.findViewById(R.id.spinnerType);
                        CustomArrayAdapter areaAdapter = new CustomArrayAdapter(getContext(), data).setTextSize(16);
                        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        cateSpin.setAdapter(areaAdapter);
                        cateSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                if (data[position].contains("CYCLE")) {
                                    reportTypeSelected = reportType;
                                    weekEndToDate.setVisibility(View.GONE);
                                    weekEndToDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    weekEndToDate.setFocusable(false);
                                    weekEndToDate.setShowSoftInputOnFocus(false);
                                    weekEndToDate.setFocusableInTouchMode(false);
                                    weekEndDate.setText("");
                                    weekEndToDate.setText("");
                                    weekEndToDate.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                                    weekEndToDate.setOnClickListener(v -> {
                                        final View dialogView22 = inflater.inflate(R.layout.datepicker_dialog, null);
                                        final DatePicker datePicker = (DatePicker) dialogView22.findViewById(R.id.datePicker);
                                        datePicker.setCalendarViewShown(true);
                                        datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                                        dialogBuilder.setTitle("From Date");

                                        dialogBuilder.setView(dialogView22);
                                        dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {

                                            int day = datePicker.getDayOfMonth();
                                            int month = datePicker.getMonth();
                                            month += 1;
                                            int year = datePicker.getYear();

                                            FragmentMainScreen.this.weekEndToDate = (month <= 9 ? "0" : "")+ month + "/"  + (day > 9 ? "" : "0") + day + "/"  + year;

                                            weekEndToDate.setText(FragmentMainScreen.this.weekEndToDate);
                                        });
                                        dialogBuilder.setNegativeButton("CANCEL",
                                                (dialogBox, which) -> {
                                                    hideSoftKeyboard(weekEndToDate);
                                                    dialogBox.cancel();
                                                });
                                        final AlertDialog show = dialogBuilder.create();
                                        show.show();

                                        ViewGroup linearLayout = (ViewGroup) datePicker.getChildAt(0);
                                        View firstChild = linearLayout.getChildAt(0);
                                        firstChild.setLayoutParams
                                                (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                                        View secondChild = linearLayout.getChildAt(1);
                                        secondChild.setLayoutParams
                                                (new LinearLayout.LayoutParams(800,500));

                                    });
                                }
                                else if(data[position].contains("MONTHLY")) {
                                    reportTypeSelected = "MONTHLY";
                                    weekEndToDate.setVisibility(View.GONE);
                                    weekEndToDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    weekEndToDate.setFocusable(false);
                                    weekEndToDate.setShowSoftInputOnFocus(false);
                                    weekEndToDate.setFocusableInTouchMode(false);
                                    weekEndToDate.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                                    weekEndDate.setText("");
                                    weekEndToDate.setText("");
                                    weekEndToDate.setOnClickListener(v -> {
                                        final View dialogView22 = inflater.inflate(R.layout.datepicker_dialog, null);
                                        final DatePicker datePicker = (DatePicker) dialogView22.findViewById(R.id.datePicker);
                                        datePicker.findViewById(Resources.getSystem().getIdentifier("day","id","android")).setVisibility(View.GONE);
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                                        dialogBuilder.setTitle("From Month");

                                        dialogBuilder.setView(dialogView22);
                                        dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {

                                            int month = datePicker.getMonth();
                                            month += 1;
                                            int year = datePicker.getYear();

                                            FragmentMainScreen.this.weekEndToDate = "";

                                            weekEndToDate.setText((month <= 9 ? "0" : "")+ month + "/" + year + "");
                                            FragmentMainScreen.this.weekEndDate = (month <= 9 ? "0" : "")+ month + "/" + "01/" +  year;
                                            FragmentMainScreen.this.weekEndToDate = (month <= 9 ? "0" : "")+ month + "/"  + DateUtil.getLastDayOfTheMonth(datePicker.getMonth(),datePicker.getYear()) + "/"  + datePicker.getYear();

                                        });
                                        dialogBuilder.setNegativeButton("CANCEL",
                                                (dialogBox, which) -> {
                                                    hideSoftKeyboard(weekEndToDate);
                                                    dialogBox.cancel();
                                                });
                                        final AlertDialog show = dialogBuilder.create();
                                        show.show();
                                        ViewGroup linearLayout = (ViewGroup) datePicker.getChildAt(0);
                                        View firstChild = linearLayout.getChildAt(0);
                                        firstChild.setLayoutParams
                                                (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                                        View secondChild = linearLayout.getChildAt(1);
                                        secondChild.setLayoutParams
                                                (new LinearLayout.LayoutParams(800,500));
                                    });
                                }
                                else if(data[position].contains("WEEKLY")) {
                                    weekEndToDate.setVisibility(View.GONE);
                                    reportTypeSelected = "WEEKLY";
                                    weekEndToDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    weekEndToDate.setFocusable(false);
                                    weekEndToDate.setShowSoftInputOnFocus(false);
                                    weekEndToDate.setFocusableInTouchMode(false);
                                    weekEndToDate.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                                    weekEndDate.setText("");
                                    weekEndToDate.setText("");
                                    weekEndToDate.setOnClickListener(v -> {

                                        final View dialogView22 = inflater.inflate(R.layout.datepicker_dialog, null);
                                        final DatePicker datePicker = (DatePicker) dialogView22.findViewById(R.id.datePicker);
                                        datePicker.setCalendarViewShown(true);
                                        datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                                        dialogBuilder.setTitle("From Week");

                                        dialogBuilder.setView(dialogView22);
                                        dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {

                                            int day = datePicker.getDayOfMonth();
                                            int month = datePicker.getMonth();
                                            int year = datePicker.getYear();
                                            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                                            Date d = DateUtil.getMonday(year,month,day);
                                            Date d_end = DateUtil.getSunday(year,month,day);

                                            FragmentMainScreen.this.weekEndDate = dateFormat.format(d);
                                            FragmentMainScreen.this.weekEndToDate = dateFormat.format(d_end);

                                            weekEndToDate.setText(DateUtil.getWeek(year,month,day) + " - " +  dateFormat.format(d));
                                        });
                                        dialogBuilder.setNegativeButton("CANCEL",
                                                (dialogBox, which) -> {
                                                    hideSoftKeyboard(weekEndToDate);
                                                    dialogBox.cancel();
                                                });
                                        final AlertDialog show = dialogBuilder.create();
                                        show.show();

                                        ViewGroup linearLayout = (ViewGroup) datePicker.getChildAt(0);
                                        View firstChild = linearLayout.getChildAt(0);
                                        firstChild.setLayoutParams
                                                (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                                        View secondChild = linearLayout.getChildAt(1);
                                        secondChild.setLayoutParams
                                                (new LinearLayout.LayoutParams(800,500));
                                    });
                                }
                                else if(data[position].contains("BI_MONTHLY")) {
                                    reportTypeSelected = "BI_MONTHLY";
                                    weekEndToDate.setVisibility(View.GONE);
                                    weekEndToDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    weekEndToDate.setFocusable(false);
                                    weekEndToDate.setShowSoftInputOnFocus(false);
                                    weekEndToDate.setFocusableInTouchMode(false);
                                    weekEndToDate.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                                    weekEndDate.setText("");
                                    weekEndToDate.setText("");
                                    weekEndToDate.setOnClickListener(v -> {
                                        final View dialogView22 = inflater.inflate(R.layout.datepicker_dialog, null);
                                        final DatePicker datePicker = (DatePicker) dialogView22.findViewById(R.id.datePicker);
                                        datePicker.setCalendarViewShown(true);
                                        datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                                        dialogBuilder.setTitle("From Semi-Monthly");

                                        dialogBuilder.setView(dialogView22);
                                        dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {

                                            int day = datePicker.getDayOfMonth();
                                            int month = datePicker.getMonth();
                                            month += 1;
                                            int year = datePicker.getYear();

                                            day = (day >= 16 ? 16 : 1);

                                            FragmentMainScreen.this.weekEndDate = (month <= 9 ? "0" : "")+ month + "/" + (day <= 9 ? "0" : "") + day + "/" +  year;
                                            weekEndToDate.setText(FragmentMainScreen.this.weekEndDate);

                                            day = day < 16 ? 15 : DateUtil.getLastDayOfTheMonth(month-1,year);


                                            FragmentMainScreen.this.weekEndToDate = (month <= 9 ? "0" : "")+ month + "/"  + (day <= 9 ? "0" : "") + day + "/"  + year;

                                        });
                                        dialogBuilder.setNegativeButton("CANCEL",
                                                (dialogBox, which) -> {
                                                    hideSoftKeyboard(weekEndToDate);
                                                    dialogBox.cancel();
                                                });
                                        final AlertDialog show = dialogBuilder.create();
                                        show.show();

                                        ViewGroup linearLayout = (ViewGroup) datePicker.getChildAt(0);
                                        View firstChild = linearLayout.getChildAt(0);
                                        firstChild.setLayoutParams
                                                (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                                        View secondChild = linearLayout.getChildAt(1);
                                        secondChild.setLayoutParams
                                                (new LinearLayout.LayoutParams(800,500));
                                    });
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });

                        cateSpin.setSelection(0);
                        weekEndToDate.setVisibility(View.GONE);

                        weekEndToDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        weekEndToDate.setFocusable(false);
                        weekEndToDate.setShowSoftInputOnFocus(false);
                        weekEndToDate.setFocusableInTouchMode(false);
                        weekEndToDate.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                        weekEndToDate.setOnClickListener(v -> {

                            View dialogView22 = inflater.inflate(R.layout.datepicker_dialog, null);
                            DatePicker datePicker = (DatePicker) dialogView22.findViewById(R.id.datePicker);
                            datePicker.setCalendarViewShown(true);
                            datePicker.setFirstDayOfWeek(Calendar.MONDAY);
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                            dialogBuilder.setTitle("From Date");

                            dialogBuilder.setView(dialogView22);
                            dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {

                                int day = datePicker.getDayOfMonth();
                                int month = datePicker.getMonth();
                                month += 1;
                                int year = datePicker.getYear();

                                FragmentMainScreen.this.weekEndToDate = (month <= 9 ? "0" : "")+ month + "/"  + (day > 9 ? "" : "0") + day + "/"  + year;

                                weekEndToDate.setText(FragmentMainScreen.this.weekEndToDate );
                            });
                            dialogBuilder.setNegativeButton("CANCEL",
                                    (dialogBox, id) -> {
                                        hideSoftKeyboard(weekEndToDate);
                                        dialogBox.cancel();
                                    });
                            AlertDialog show = dialogBuilder.create();
                            show.show();

                            ViewGroup linearLayout = (ViewGroup) datePicker.getChildAt(0);
                            View firstChild = linearLayout.getChildAt(0);
                            firstChild.setLayoutParams
                                    (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                            View secondChild = linearLayout.getChildAt(1);
                            secondChild.setLayoutParams
                                    (new LinearLayout.LayoutParams(800,500));

                        });

                        weekEndDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        weekEndDate.setFocusable(false);
                        weekEndDate.setShowSoftInputOnFocus(false);
                        weekEndDate.setFocusableInTouchMode(false);
                        weekEndDate.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar), null);
                        weekEndDate.setOnClickListener(v -> {

                                String selectedType = cateSpin.getSelectedItem().toString();
                                if(selectedType.contains("BI_MONTHLY")) {
                                    final View dialogView2 = inflater.inflate(R.layout.datepicker_dialog, null);
                                    final DatePicker datePicker2 = (DatePicker) dialogView2.findViewById(R.id.datePicker);
                                    datePicker2.setCalendarViewShown(true);
                                    datePicker2.setFirstDayOfWeek(Calendar.MONDAY);
                                    AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(getContext());
                                    dialogBuilder2.setTitle("From Semi-Monthly");

                                    dialogBuilder2.setView(dialogView2);
                                    dialogBuilder2.setPositiveButton("OK", (dialog, whichButton) -> {

                                        int day = datePicker2.getDayOfMonth();
                                        int month = datePicker2.getMonth();
                                        month += 1;
                                        int year = datePicker2.getYear();

                                        day = (day >= 16 ? 16 : 1);

                                        FragmentMainScreen.this.weekEndDate = (month <= 9 ? "0" : "")+ month + "/"  + (day <= 9 ? "0" : "") + day + "/"  + year;
                                        weekEndDate.setText(FragmentMainScreen.this.weekEndDate);

                                        day = day < 16 ? 15 : DateUtil.getLastDayOfTheMonth(month-1,year);

                                        FragmentMainScreen.this.weekEndToDate = (month <= 9 ? "0" : "")+ month + "/"  + (day >= 9 ? "" : "0") + day + "/"  + year;

                                    });
                                    dialogBuilder2.setNegativeButton("CANCEL",
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(weekEndDate);

                                                dialogBox.cancel();
                                            });
                                    AlertDialog show2 = dialogBuilder2.create();
                                    show2.show();

                                    ViewGroup linearLayout = (ViewGroup) datePicker2.getChildAt(0);
                                    View firstChild = linearLayout.getChildAt(0);
                                    firstChild.setLayoutParams
                                            (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                                    View secondChild = linearLayout.getChildAt(1);
                                    secondChild.setLayoutParams
                                            (new LinearLayout.LayoutParams(800,500));
                                }
                                else   if(selectedType.contains("MONTHLY")) {
                                    final View dialogView2 = inflater.inflate(R.layout.datepicker_dialog, null);
                                    final DatePicker datePicker2 = (DatePicker) dialogView2.findViewById(R.id.datePicker);
                                    datePicker2.findViewById(Resources.getSystem().getIdentifier("day","id","android")).setVisibility(View.GONE);
                                    AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(getContext());
                                    dialogBuilder2.setTitle("From Month");

                                    dialogBuilder2.setView(dialogView2);
                                    dialogBuilder2.setPositiveButton("OK", (dialog, whichButton) -> {

                                        FragmentMainScreen.this.weekEndDate = (datePicker2.getMonth() <9 ? "0" : "")+ (datePicker2.getMonth()+1) + "/" + "01/" +  datePicker2.getYear();
                                        weekEndDate.setText((datePicker2.getMonth() < 9 ? "0" : "") + (datePicker2.getMonth()+1) + "/"+ datePicker2.getYear()+"");

                                        FragmentMainScreen.this.weekEndToDate = (datePicker2.getMonth() >= 9 ? "" : "0")+ (datePicker2.getMonth()+1) + "/"  + DateUtil.getLastDayOfTheMonth(datePicker2.getMonth(),datePicker2.getYear()) + "/"  + datePicker2.getYear();

                                    });
                                    dialogBuilder2.setNegativeButton("CANCEL",
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(weekEndDate);
                                                dialogBox.cancel();
                                            });
                                    AlertDialog show2 = dialogBuilder2.create();
                                    show2.show();

                                    ViewGroup linearLayout = (ViewGroup) datePicker2.getChildAt(0);
                                    View firstChild = linearLayout.getChildAt(0);
                                    firstChild.setLayoutParams
                                            (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                                    View secondChild = linearLayout.getChildAt(1);
                                    secondChild.setLayoutParams
                                            (new LinearLayout.LayoutParams(800,500));
                                }
                                else   if(selectedType.contains("WEEKLY")) {
                                    final View dialogView2 = inflater.inflate(R.layout.datepicker_dialog, null);
                                    final DatePicker datePicker2 = (DatePicker) dialogView2.findViewById(R.id.datePicker);
                                    datePicker2.setCalendarViewShown(true);
                                    datePicker2.setFirstDayOfWeek(Calendar.MONDAY);
                                    AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(getContext());
                                    dialogBuilder2.setTitle("From Week");

                                    dialogBuilder2.setView(dialogView2);
                                    dialogBuilder2.setPositiveButton("OK", (dialog, whichButton) -> {

                                        int day = datePicker2.getDayOfMonth();
                                        int month = datePicker2.getMonth();
                                        int year = datePicker2.getYear();
                                        SimpleDateFormat sdf = new SimpleDateFormat("w");

                                        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                                        Date d = DateUtil.getMonday(year,month,day);
                                        Date d_end = DateUtil.getSunday(year,month,day);

                                        FragmentMainScreen.this.weekEndDate = dateFormat.format(d);
                                        FragmentMainScreen.this.weekEndToDate = dateFormat.format(d_end);

                                        weekEndDate.setText(DateUtil.getWeek(year,month,day) + " - " + dateFormat.format(d));
                                    });
                                    dialogBuilder2.setNegativeButton("CANCEL",
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(weekEndDate);
                                                dialogBox.cancel();
                                            });
                                    AlertDialog show2 = dialogBuilder2.create();
                                    show2.show();

                                    ViewGroup linearLayout = (ViewGroup) datePicker2.getChildAt(0);
                                    View firstChild = linearLayout.getChildAt(0);
                                    firstChild.setLayoutParams
                                            (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                                    View secondChild = linearLayout.getChildAt(1);
                                    secondChild.setLayoutParams
                                            (new LinearLayout.LayoutParams(800,500));
                                }
                                else   {
                                    final View dialogView2 = inflater.inflate(R.layout.datepicker_dialog, null);
                                    final DatePicker datePicker2 = (DatePicker) dialogView2.findViewById(R.id.datePicker);
                                    datePicker2.setCalendarViewShown(true);
                                    datePicker2.setFirstDayOfWeek(Calendar.MONDAY);

                                    AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(getContext());
                                    dialogBuilder2.setTitle("From Date");

                                    dialogBuilder2.setView(dialogView2);
                                    dialogBuilder2.setPositiveButton("OK", (dialog, whichButton) -> {

                                        int day = datePicker2.getDayOfMonth();
                                        int month = datePicker2.getMonth();
                                        month += 1;
                                        int year = datePicker2.getYear();

                                        FragmentMainScreen.this.weekEndDate = (month <= 9 ? "0" : "")+ month + "/"  + (day > 9 ? "" : "0") + day + "/"  + year;
                                        weekEndDate.setText(FragmentMainScreen.this.weekEndDate);

                                    });
                                    dialogBuilder2.setNegativeButton("CANCEL",
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(weekEndDate);
                                                dialogBox.cancel();
                                            });
                                    AlertDialog show2 = dialogBuilder2.create();
                                    show2.show();

                                    ViewGroup linearLayout = (ViewGroup) datePicker2.getChildAt(0);
                                    View firstChild = linearLayout.getChildAt(0);
                                    firstChild.setLayoutParams
                                            (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));


                                    View secondChild = linearLayout.getChildAt(1);
                                    secondChild.setLayoutParams
                                            (new LinearLayout.LayoutParams(800,500));
                                }

                        });

                        alertDialogBuilderUserInput
                                .setCancelable(false)
                                .setNegativeButton("CANCEL",
                                        (dialogBox, id) -> {
                                            hideSoftKeyboard(weekEndDate);
                                            dialogBox.cancel();
                                        });

                        final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();

                        final Button btnWeekEnd = mView.findViewById(R.id.button1);
                        btnWeekEnd.setOnClickListener(v -> {
                            if(!FragmentMainScreen.this.weekEndDate.isEmpty() && !sync.get()) {
                                sync.set(true);
                                new WeekEndProcess(fragmentMainScreen).setUuid(UUID.randomUUID().toString()).execute(FragmentMainScreen.this.weekEndDate,cycle_end.getTitle().toString());
                            }
                            hideSoftKeyboard(weekEndDate);
                            alertDialogAndroid.dismiss();
                        });
                        final Button btnPrintWeekEnd = mView.findViewById(R.id.button2);
                        btnPrintWeekEnd.setOnClickListener(v -> {
                            if(!FragmentMainScreen.this.weekEndDate.isEmpty() && !sync.get()) {
                                sync.set(true);
                                new PrintCycleEnd(fragmentMainScreen).setUuid(UUID.randomUUID().toString()).execute(FragmentMainScreen.this.weekEndDate,cycle_end.getTitle().toString());
                            }
                            hideSoftKeyboard(weekEndDate);
                            alertDialogAndroid.dismiss();
                        });

                        if(reportType.equalsIgnoreCase("BI_MONTHLY")) {
                            titleTxtView.setText("SEMI_MONTHLY PROCESS");
                            textView1.setText("Select SEMI_MONTHLY:");
                            btnWeekEnd.setText("SUBMIT\n"+"Semi_Monthly Process");
                        }else if(reportType.equalsIgnoreCase("MONTHLY")) {
                            titleTxtView.setText("MONTHLY PROCESS");
                            textView1.setText("Select Month:");
                            btnWeekEnd.setText("SUBMIT\n"+"Monthly Process");
                        }else {
                            titleTxtView.setText("WEEKLY PROCESS");
                            textView1.setText("Select Week:");
                            btnWeekEnd.setText("SUBMIT\n"+"Weekly Process");
                        }
                        /*
                         * Check for permission
                         */
                        if( Utils.checkEnablePermission(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_PROCESS")) {

                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View mView1 = layoutInflaterAndroid.inflate(R.layout.layout_input_dialog, null);
                            AlertDialog.Builder alertDialogBuilderUserInput1 = new AlertDialog.Builder(getContext());
                            alertDialogBuilderUserInput1.setTitle("Passcode Requirement");
                            alertDialogBuilderUserInput1.setView(mView1);
                            TextView txtRequire_passcode = mView1.findViewById(R.id.textView1);
                            txtRequire_passcode.setText("Enter Passcode:");
                            final String passAdmin = mDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

                            final EditText userInputDialogEditText = mView1.findViewById(R.id.editTextDialogUserInput);
                            userInputDialogEditText.setHint("");
                            userInputDialogEditText.setTextSize(30);
                            userInputDialogEditText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(5);
                            userInputDialogEditText.setFilters(filterArray);

                            final TextView textViewErrorMessage1 = mView1.findViewById(R.id.textViewErrorMessage);
                            textViewErrorMessage1.setPadding(0, 10, 0, 0);
                            alertDialogBuilderUserInput1
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok_uppercase_msg), (dialogBox, id) -> {
                                        // overridden below to keep the dialog open on a wrong passcode
                                    })
                                    .setNegativeButton(getString(R.string.cancel_uppercase_msg),
                                            (dialogBox, id) -> {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                dialogBox.cancel();
                                                sync.set(false);
                                            });

                            final AlertDialog alertDialogAndroid1 = alertDialogBuilderUserInput1.create();
                            if (userInputDialogEditText.getText().length() > 0)
                                alertDialogAndroid1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            alertDialogAndroid1.show();
                            alertDialogAndroid1.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                                String enter_passcode = userInputDialogEditText.getText().toString();

                                if(ConfigUtil.MASTER_PASS.equals(enter_passcode) || enter_passcode.equalsIgnoreCase(passAdmin)){
                                    hideSoftKeyboard(userInputDialogEditText);
                                    alertDialogAndroid.show();
                                    alertDialogAndroid1.dismiss();
                                }else {
                                    boolean result = false;
                                    List<PermissionAccess> permissionAccesses = Utils.getListAccessForScreenCode(mDatabase.getGeneralSettingModel().getPermissionMetas(),"S_PROCESS");
                                    for(PermissionAccess permissionAccess : permissionAccesses) {
                                        if(permissionAccess.getAssign()){
                                            if(mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId())!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode()!=null && mDatabase.getTechModel().getActivatedStaffsbyId(permissionAccess.getTechId()).getPasscode().equalsIgnoreCase(enter_passcode)) {
                                                hideSoftKeyboard(userInputDialogEditText);
                                                result = true;
                                                alertDialogAndroid.show();
                                                alertDialogAndroid1.dismiss();
                                            }
                                        }
                                    }
                                    if(!result)
                                        textViewErrorMessage1.setText("Incorrect passcode");
                                }
                                sync.set(false);
                            });
                        }
                        else {
                            alertDialogAndroid.show();
                        }
                    }

                    if(item.getItemId() ==  R.id.logout) {
                        new android.app.AlertDialog.Builder(getContext())
                                .setTitle("Confirm Logout")
                                .setMessage("Are you sure you want to logout ?")
                                .setCancelable(true)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                    logOut();
                                })
                                .setNegativeButton(android.R.string.no, null).show();
                    }

                    return true;
                });

                popup.setOnDismissListener(menu -> sync.set(false));
                popup.show();
            }
        }
    }
}
