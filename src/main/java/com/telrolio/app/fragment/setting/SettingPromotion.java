/*
 * Drives the promotion section of the general settings screen: it binds that section's views,
 * loads the stored PromotionSetting into them, validates the input and saves it. setParent must
 * run first, because it looks up every view, calls cancelled() to fill them from the parent's
 * database, and only then attaches the owner-share watchers. Each owner field is paired with a
 * tech field, and a watcher keeps the two summing to 100. saved() copies the tech shares, flags,
 * visit thresholds and SMS phones into the setting and hands it to HttpRequestCreate, which writes
 * it off the UI thread. lstPhones, phoneAdapter and phonePosition together drive the phone list.
 */
package com.telrolio.app.fragment.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGeneralSetting;
import com.telrolio.app.model.PromotionSetting;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * Every method below dereferences view fields that are only assigned in setParent, so calling
 * saved, cancelled or validated before setParent would hit null fields.
 */
public class SettingPromotion implements SettingInterface {

    /**
     * Ticking any one of cbPromoExpensesEstimation, cbMonthly, cbQuarterly or cbAnnually makes at
     * least one SMS phone mandatory in validated().
     */
    private CheckBox cbEnableSmsManualRewardPoint, cbPromoExpensesEstimation, cbMonthly, cbQuarterly, cbAnnually;
    private EditText edtMobilePhone, edtSmsTemplate;
    private ListView lvMobilePhones;
    /**
     * Holds the phone numbers in display form, with dashes. The same list instance backs
     * phoneAdapter, so add and remove followed by notifyDataSetChanged update the ListView.
     * cancelled() replaces the list and then builds a new adapter around it.
     */
    private List<String> lstPhones = new ArrayList<>();
    /**
     * Rebuilt on each cancelled() call because it has to wrap the current lstPhones instance.
     */
    private ArrayAdapter<String> phoneAdapter;
    /**
     * Owner share inputs. The watcher on each one rewrites its Tech partner so the two fields add
     * up to 100.
     */
    private EditText pointExpenseOwner,discountExpenseOwner, individualExpenseOwner, allCustExpenseOwner, noOfVisitExpenseOwner,
            newExpenseOwner, royalExpenseOwner, vipExpenseOwner, techExpenseOwner, unreturnExpenseOwner, birthdayExpenseOwner,
            spendingExpenseOwner, campaignExpenseOwner;
    /**
     * Tech share fields, written only by code. saved() persists these values, and the owner value
     * is rebuilt from them as 100 minus the stored value.
     */
    private EditText pointExpenseTech,discountExpenseTech, individualExpenseTech, allCustExpenseTech, noOfVisitExpenseTech,
            newExpenseTech, royalExpenseTech, vipExpenseTech, techExpenseTech, unreturnExpenseTech, birthdayExpenseTech,
            spendingExpenseTech, campaignExpenseTech;
    /**
     * Visit-count thresholds and a month count. validated() requires all four to be filled and
     * requires edtNew < edtRoyal < edtVip.
     */
    private EditText edtNew, edtRoyal, edtVip, edtMonths;
    /**
     * Holds the last setting read from the database, or null. saved() reuses it only when it
     * carries an id, and HttpRequestCreate replaces it after a successful write.
     */
    private PromotionSetting setting;
    private FragmentGeneralSetting parent;
    /**
     * Index of the highlighted row in lvMobilePhones; -1 means no row is selected, and then the
     * remove button does nothing.
     */
    private int phonePosition = -1;

    @Override
    public void setParent(FragmentGeneralSetting parent) {
        this.parent = parent;

        this.cbEnableSmsManualRewardPoint = this.parent.getContentPane().findViewById(R.id.cbEnableSmsManualRewardPoint);
        this.edtSmsTemplate = this.parent.getContentPane().findViewById(R.id.edtMsgTemplate);
        this.parent.registerShowKeyBoard(this.edtSmsTemplate, 320, 80, 1120, 360);

        this.pointExpenseOwner = this.parent.getContentPane().findViewById(R.id.pointExpenseOwner);
        this.pointExpenseTech = this.parent.getContentPane().findViewById(R.id.pointExpenseTech);

        this.discountExpenseOwner = this.parent.getContentPane().findViewById(R.id.discountExpenseOwner);
        this.discountExpenseTech = this.parent.getContentPane().findViewById(R.id.discountExpenseTech);

        this.individualExpenseOwner = this.parent.getContentPane().findViewById(R.id.individualExpenseOwner);
        this.individualExpenseTech = this.parent.getContentPane().findViewById(R.id.individualExpenseTech);

        this.allCustExpenseOwner = this.parent.getContentPane().findViewById(R.id.allCustExpenseOwner);
        this.allCustExpenseTech = this.parent.getContentPane().findViewById(R.id.allCustExpenseTech);

        this.noOfVisitExpenseOwner = this.parent.getContentPane().findViewById(R.id.noOfVisitExpenseOwner);
        this.noOfVisitExpenseTech = this.parent.getContentPane().findViewById(R.id.noOfVisitExpenseTech);

        this.newExpenseOwner = this.parent.getContentPane().findViewById(R.id.newExpenseOwner);
        this.newExpenseTech = this.parent.getContentPane().findViewById(R.id.newExpenseTech);

        this.royalExpenseOwner = this.parent.getContentPane().findViewById(R.id.royalExpenseOwner);
        this.royalExpenseTech = this.parent.getContentPane().findViewById(R.id.royalExpenseTech);

        this.vipExpenseOwner = this.parent.getContentPane().findViewById(R.id.vipExpenseOwner);
        this.vipExpenseTech = this.parent.getContentPane().findViewById(R.id.vipExpenseTech);

        this.techExpenseOwner = this.parent.getContentPane().findViewById(R.id.techExpenseOwner);
        this.techExpenseTech = this.parent.getContentPane().findViewById(R.id.techExpenseTech);

        this.unreturnExpenseOwner = this.parent.getContentPane().findViewById(R.id.unreturnExpenseOwner);
        this.unreturnExpenseTech = this.parent.getContentPane().findViewById(R.id.unreturnExpenseTech);

        this.birthdayExpenseOwner = this.parent.getContentPane().findViewById(R.id.birthdayExpenseOwner);
        this.birthdayExpenseTech = this.parent.getContentPane().findViewById(R.id.birthdayExpenseTech);

        this.spendingExpenseOwner = this.parent.getContentPane().findViewById(R.id.spendingExpenseOwner);
        this.spendingExpenseTech = this.parent.getContentPane().findViewById(R.id.spendingExpenseTech);

        this.campaignExpenseOwner = this.parent.getContentPane().findViewById(R.id.campaignExpenseOwner);
        this.campaignExpenseTech = this.parent.getContentPane().findViewById(R.id.campaignExpenseTech);

        this.cbPromoExpensesEstimation = this.parent.getContentPane().findViewById(R.id.cbPromoExpensesEstimation);
        this.cbMonthly = this.parent.getContentPane().findViewById(R.id.cbMonthly);
        this.cbQuarterly = this.parent.getContentPane().findViewById(R.id.cbQuarterly);
        this.cbAnnually = this.parent.getContentPane().findViewById(R.id.cbAnnually);

        this.edtMobilePhone = this.parent.getContentPane().findViewById(R.id.edtMobilePhone);
        Button btnAdd = this.parent.getContentPane().findViewById(R.id.btnAdd);
        Button btnRemove = this.parent.getContentPane().findViewById(R.id.btnRemove);
        this.lvMobilePhones = this.parent.getContentPane().findViewById(R.id.lvMobilePhones);

        this.edtNew = this.parent.getContentPane().findViewById(R.id.edtNew);
        this.edtRoyal = this.parent.getContentPane().findViewById(R.id.edtRoyal);
        this.edtVip = this.parent.getContentPane().findViewById(R.id.edtVip);
        this.edtMonths = this.parent.getContentPane().findViewById(R.id.edtMonths);

        // The numeric arguments are passed straight to the parent's keyboard registration and are
        // not used anywhere else in this class.
        this.parent.registerShowNumberSymbolKeyBoard(this.edtMobilePhone, true);

        this.parent.registerShowNumberSymbolKeyBoard(this.edtNew,false, 320, 400, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(this.edtVip,false, 320, 400, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(this.edtRoyal,false, 320, 400, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(this.edtMonths,false, 320, 400, 1110, 360);

        this.parent.registerShowNumberSymbolKeyBoard(this.individualExpenseOwner,true);
        this.parent.registerShowNumberSymbolKeyBoard(this.allCustExpenseOwner,true);
        this.parent.registerShowNumberSymbolKeyBoard(this.newExpenseOwner, true);
        this.parent.registerShowNumberSymbolKeyBoard(this.royalExpenseOwner, true);
        this.parent.registerShowNumberSymbolKeyBoard(this.vipExpenseOwner, true);
        this.parent.registerShowNumberSymbolKeyBoard(this.techExpenseOwner, true);
        this.parent.registerShowNumberSymbolKeyBoard(this.unreturnExpenseOwner, true);
        this.parent.registerShowNumberSymbolKeyBoard(this.birthdayExpenseOwner, true);
        this.parent.registerShowNumberSymbolKeyBoard(this.spendingExpenseOwner, true);

        this.parent.registerShowNumberSymbolKeyBoard(this.campaignExpenseOwner,true, 320, 80, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(this.noOfVisitExpenseOwner,true, 320, 80, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(this.discountExpenseOwner,true, 320, 80, 1110, 360);
        this.parent.registerShowNumberSymbolKeyBoard(this.pointExpenseOwner,true, 320, 80, 1110, 360);

        // Reformats the phone number as the user types it.
        edtMobilePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while reformatPhone edits the text, so those edits
                // do not call afterTextChanged again in a loop. An empty field is left as it is.
                edtMobilePhone.removeTextChangedListener(this);
                if (s.length() > 0) {
                    AbstractFragment.reformatPhone(edtMobilePhone, s);
                }
                edtMobilePhone.addTextChangedListener(this);
            }
        });

        AbstractFragment.setButtonEffect(btnAdd, R.color.color_sky_bold);
        AbstractFragment.setButtonEffect(btnRemove, R.color.color_red);

        // Adds the typed number only when it is non-empty and passes parent.validatePhone. The
        // number is stored in its formatted form, so the duplicate check compares formatted
        // strings.
        btnAdd.setOnClickListener(v -> {
            if (edtMobilePhone.getText().length() > 0) {
                String phone = edtMobilePhone.getText().toString();
                if (parent.validatePhone(phone)) {
                    // A number already in the list is not added again; the input is cleared just
                    // as it is after a successful add.
                    if (lstPhones.contains(phone)) {
                        edtMobilePhone.getText().clear();
                        return;
                    }
                    lstPhones.add(phone);
                    phoneAdapter.notifyDataSetChanged();
                    edtMobilePhone.getText().clear();
                }
            }
        });
        // Records the tapped row and redraws the list, so getView in cancelled() paints that row
        // gray.
        lvMobilePhones.setOnItemClickListener((adapterView, view, position, l) -> {
            this.phonePosition = position;
            phoneAdapter.notifyDataSetChanged();
        });
        btnRemove.setOnClickListener(removePhone);

        // Runs before any owner watcher is attached, so filling the fields from the stored setting
        // here does not trigger the 100-complement logic. Later calls to cancelled() do fire those
        // watchers.
        cancelled();

        // Keeps pointExpenseTech at 100 minus the owner value. Example: typing 30 gives
        // percentTech 70, and renderPromoPercent then writes owner 30 and tech 70. The twelve
        // watchers after this one repeat the same steps for their own pair.
        this.pointExpenseOwner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detached during the update because renderPromoPercent and setText rewrite this
                // same field; while attached, those rewrites would call this method again.
                pointExpenseOwner.removeTextChangedListener(this);
                if (s.length() > 0 && NumberUtil.checkTextParseDouble(s.toString())) {
                    double rate = NumberUtil.parseDouble(s.toString());
                    Double percentTech;
                    // An owner share above 100 is capped. percentTech 0 makes renderPromoPercent
                    // write owner 100 and tech 0, so typing 150 shows 100.
                    if (rate > 100) {
                        percentTech = 0D;
                    } else {
                        percentTech = (double) 100 - rate;
                    }
                    renderPromoPercent(pointExpenseOwner, pointExpenseTech, percentTech);
                    // setText moves the cursor to the start, so it is put back at the end to let
                    // typing continue.
                    pointExpenseOwner.setSelection(pointExpenseOwner.getText().length());
                } else {
                    // Empty or unparseable input resets the pair to owner 0 and tech 100. The
                    // listener is detached at this point, so the "0" does not come back here.
                    pointExpenseOwner.setText("0");
                    pointExpenseTech.setText("100");
                }
                pointExpenseOwner.addTextChangedListener(this);
            }
        });

        // Discount pair, kept at owner plus tech equal to 100 with the same capping and reset
        // rules as the point pair.
        this.discountExpenseOwner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                discountExpenseOwner.removeTextChangedListener(this);
                if (s.length() > 0 && NumberUtil.checkTextParseDouble(s.toString())) {
                    double rate = NumberUtil.parseDouble(s.toString());
                    Double percentTech;
                    if (rate > 100) {
                        percentTech = 0D;
                    } else {
                        percentTech = (double) 100 - rate;
                    }
                    renderPromoPercent(discountExpenseOwner, discountExpenseTech, percentTech);
                    discountExpenseOwner.setSelection(discountExpenseOwner.getText().length());
                } else {
                    discountExpenseOwner.setText("0");
                    discountExpenseTech.setText("100");
                }
                discountExpenseOwner.addTextChangedListener(this);
            }
        });

        // Individual pair. Validation also requires this owner field to be non-empty, but this
        // watcher normally replaces an emptied field with "0".
        this.individualExpenseOwner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                individualExpenseOwner.removeTextChangedListener(this);
                if (s.length() > 0 && NumberUtil.checkTextParseDouble(s.toString())) {
                    double rate = NumberUtil.parseDouble(s.toString());
                    Double percentTech;
                    if (rate > 100) {
                        percentTech = 0D;
                    } else {
                        percentTech = (double) 100 - rate;
                    }
                    renderPromoPercent(individualExpenseOwner, individualExpenseTech, percentTech);
                    individualExpenseOwner.setSelection(individualExpenseOwner.getText().length());
                } else {
                    individualExpenseOwner.setText("0");
                    individualExpenseTech.setText("100");
                }
                individualExpenseOwner.addTextChangedListener(this);
            }
        });

        // All-customer pair, using the same complement logic.
        this.allCustExpenseOwner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                allCustExpenseOwner.removeTextChangedListener(this);
                if (s.length() > 0 && NumberUtil.checkTextParseDouble(s.toString())) {
                    double rate = NumberUtil.parseDouble(s.toString());
                    Double percentTech;
                    if (rate > 100) {
                        percentTech = 0D;
                    } else {
                        percentTech = (double) 100 - rate;
                    }
                    renderPromoPercent(allCustExpenseOwner, allCustExpenseTech, percentTech);
                    allCustExpenseOwner.setSelection(allCustExpenseOwner.getText().length());
                } else {
                    allCustExpenseOwner.setText("0");
                    allCustExpenseTech.setText("100");
                }
                allCustExpenseOwner.addTextChangedListener(this);
            }
        });

        // No-of-visit pair, using the same complement logic.
        this.noOfVisitExpenseOwner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                noOfVisitExpenseOwner.removeTextChangedListener(this);
                if (s.length() > 0 && NumberUtil.checkTextParseDouble(s.toString())) {
                    double rate = NumberUtil.parseDouble(s.toString());
                    Double percentTech;
                    if (rate > 100) {
                        percentTech = 0D;
                    } else {
                        percentTech = (double) 100 - rate;
                    }
                    renderPromoPercent(noOfVisitExpenseOwner, noOfVisitExpenseTech, percentTech);
                    noOfVisitExpenseOwner.setSelection(noOfVisitExpenseOwner.getText().length());
                } else {
                    noOfVisitExpenseOwner.setText("0");
                    noOfVisitExpenseTech.setText("100");
                }
                noOfVisitExpenseOwner.addTextChangedListener(this);
            }
        });

        // New-customer pair, using the same complement logic.
        this.newExpenseOwner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                newExpenseOwner.removeTextChangedListener(this);
                if (s.length() > 0 && NumberUtil.checkTextParseDouble(s.toString())) {
                    double rate = NumberUtil.parseDouble(s.toString());
                    Double percentTech;
                    if (rate > 100) {
                        percentTech = 0D;
                    } else {
                        percentTech = (double) 100 - rate;
                    }
                    renderPromoPercent(newExpenseOwner, newExpenseTech, percentTech);
                    newExpenseOwner.setSelection(newExpenseOwner.getText().length());
                } else {
                    newExpenseOwner.setText("0");
                    newExpenseTech.setText("100");
                }
                newExpenseOwner.addTextChangedListener(this);
            }
        });

        // Royal pair; the validation messages refer to it as LOYAL.
        this.royalExpenseOwner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                royalExpenseOwner.removeTextChangedListener(this);
                if (s.length() > 0 && NumberUtil.checkTextParseDouble(s.toString())) {
                    double rate = NumberUtil.parseDouble(s.toString());
                    Double percentTech;
                    if (rate > 100) {
                        percentTech = 0D;
                    } else {
                        percentTech = (double) 100 - rate;
                    }
                    renderPromoPercent(royalExpenseOwner, royalExpenseTech, percentTech);
                    royalExpenseOwner.setSelection(royalExpenseOwner.getText().length());
                } else {
                    royalExpenseOwner.setText("0");
                    royalExpenseTech.setText("100");
                }
                royalExpenseOwner.addTextChangedListener(this);
            }
        });

        // VIP pair, using the same complement logic.
        this.vipExpenseOwner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                vipExpenseOwner.removeTextChangedListener(this);
                if (s.length() > 0 && NumberUtil.checkTextParseDouble(s.toString())) {
                    double rate = NumberUtil.parseDouble(s.toString());
                    Double percentTech;
                    if (rate > 100) {
                        percentTech = 0D;
                    } else {
                        percentTech = (double) 100 - rate;
                    }
                    renderPromoPercent(vipExpenseOwner, vipExpenseTech, percentTech);
                    vipExpenseOwner.setSelection(vipExpenseOwner.getText().length());
                } else {
                    vipExpenseOwner.setText("0");
                    vipExpenseTech.setText("100");
                }
                vipExpenseOwner.addTextChangedListener(this);
            }
        });

        // Tech pair, using the same complement logic.
        this.techExpenseOwner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                techExpenseOwner.removeTextChangedListener(this);
                if (s.length() > 0 && NumberUtil.checkTextParseDouble(s.toString())) {
                    double rate = NumberUtil.parseDouble(s.toString());
                    Double percentTech;
                    if (rate > 100) {
                        percentTech = 0D;
                    } else {
                        percentTech = (double) 100 - rate;
                    }
                    renderPromoPercent(techExpenseOwner, techExpenseTech, percentTech);
                    techExpenseOwner.setSelection(techExpenseOwner.getText().length());
                } else {
                    techExpenseOwner.setText("0");
                    techExpenseTech.setText("100");
                }
                techExpenseOwner.addTextChangedListener(this);
            }
        });

        // Un-return pair, using the same complement logic.
        this.unreturnExpenseOwner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                unreturnExpenseOwner.removeTextChangedListener(this);
                if (s.length() > 0 && NumberUtil.checkTextParseDouble(s.toString())) {
                    double rate = NumberUtil.parseDouble(s.toString());
                    Double percentTech;
                    if (rate > 100) {
                        percentTech = 0D;
                    } else {
                        percentTech = (double) 100 - rate;
                    }
                    renderPromoPercent(unreturnExpenseOwner, unreturnExpenseTech, percentTech);
                    unreturnExpenseOwner.setSelection(unreturnExpenseOwner.getText().length());
                } else {
                    unreturnExpenseOwner.setText("0");
                    unreturnExpenseTech.setText("100");
                }
                unreturnExpenseOwner.addTextChangedListener(this);
            }
        });

        // Birthday pair, using the same complement logic.
        this.birthdayExpenseOwner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                birthdayExpenseOwner.removeTextChangedListener(this);
                if (s.length() > 0 && NumberUtil.checkTextParseDouble(s.toString())) {
                    double rate = NumberUtil.parseDouble(s.toString());
                    Double percentTech;
                    if (rate > 100) {
                        percentTech = 0D;
                    } else {
                        percentTech = (double) 100 - rate;
                    }
                    renderPromoPercent(birthdayExpenseOwner, birthdayExpenseTech, percentTech);
                    birthdayExpenseOwner.setSelection(birthdayExpenseOwner.getText().length());
                } else {
                    birthdayExpenseOwner.setText("0");
                    birthdayExpenseTech.setText("100");
                }
                birthdayExpenseOwner.addTextChangedListener(this);
            }
        });

        // Spending pair, using the same complement logic.
        this.spendingExpenseOwner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                spendingExpenseOwner.removeTextChangedListener(this);
                if (s.length() > 0 && NumberUtil.checkTextParseDouble(s.toString())) {
                    double rate = NumberUtil.parseDouble(s.toString());
                    Double percentTech;
                    if (rate > 100) {
                        percentTech = 0D;
                    } else {
                        percentTech = (double) 100 - rate;
                    }
                    renderPromoPercent(spendingExpenseOwner, spendingExpenseTech, percentTech);
                    spendingExpenseOwner.setSelection(spendingExpenseOwner.getText().length());
                } else {
                    spendingExpenseOwner.setText("0");
                    spendingExpenseTech.setText("100");
                }
                spendingExpenseOwner.addTextChangedListener(this);
            }
        });

        // Campaign pair, using the same complement logic.
        this.campaignExpenseOwner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                campaignExpenseOwner.removeTextChangedListener(this);
                if (s.length() > 0 && NumberUtil.checkTextParseDouble(s.toString())) {
                    double rate = NumberUtil.parseDouble(s.toString());
                    Double percentTech;
                    if (rate > 100) {
                        percentTech = 0D;
                    } else {
                        percentTech = (double) 100 - rate;
                    }
                    renderPromoPercent(campaignExpenseOwner, campaignExpenseTech, percentTech);
                    campaignExpenseOwner.setSelection(campaignExpenseOwner.getText().length());
                } else {
                    campaignExpenseOwner.setText("0");
                    campaignExpenseTech.setText("100");
                }

                campaignExpenseOwner.addTextChangedListener(this);
            }
        });
    }

    private Context getContext() {
        return parent.getContext();
    }

    @Override
    public void saved() {
        // Saving needs the network. When offline nothing is changed, so the stored setting keeps
        // its values and no task starts.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            this.parent.showDialog(this.parent.getContext().getString(R.string.warning), this.parent.getContext().getString(R.string.network_turn_off));
            return;
        }
        // A setting without an id is replaced by a fresh object. A loaded setting that has an id
        // is updated in place, so its id travels with the write.
        if (setting == null || setting.getId() == null) setting = new PromotionSetting();

        // Only the tech share is stored for each pair. Example: owner 30 and tech 70 store 70, and
        // cancelled() later renders 70 back as owner 30 and tech 70.
        setting.setPointExpense(NumberUtil.parseDouble(pointExpenseTech.getText().toString()));
        setting.setDiscountExpense(NumberUtil.parseDouble(discountExpenseTech.getText().toString()));
        setting.setIndividualExpense(NumberUtil.parseDouble(individualExpenseTech.getText().toString()));
        setting.setNewExpense(NumberUtil.parseDouble(newExpenseTech.getText().toString()));
        setting.setRoyalExpense(NumberUtil.parseDouble(royalExpenseTech.getText().toString()));
        setting.setVipExpense(NumberUtil.parseDouble(vipExpenseTech.getText().toString()));
        setting.setTechExpense(NumberUtil.parseDouble(techExpenseTech.getText().toString()));
        setting.setUnreturnExpense(NumberUtil.parseDouble(unreturnExpenseTech.getText().toString()));
        setting.setBirthdayExpense(NumberUtil.parseDouble(birthdayExpenseTech.getText().toString()));
        setting.setSpendingExpense(NumberUtil.parseDouble(spendingExpenseTech.getText().toString()));
        setting.setCampaignExpense(NumberUtil.parseDouble(campaignExpenseTech.getText().toString()));
        setting.setAllCustExpense(NumberUtil.parseDouble(allCustExpenseTech.getText().toString()));
        setting.setNoofVisitExpense(NumberUtil.parseDouble(noOfVisitExpenseTech.getText().toString()));
        setting.setEstimateExpense(cbPromoExpensesEstimation.isChecked());
        setting.setNotifyMonthlyUsage(cbMonthly.isChecked());
        setting.setNotifyQuarterlyUsage(cbQuarterly.isChecked());
        setting.setNotifyAnnuallyUsage(cbAnnually.isChecked());
        // The visit thresholds are parsed with NumberUtil.parseInt. validated() has already
        // ensured these fields are non-empty and ordered.
        setting.setVisitedNumberNew(NumberUtil.parseInt(edtNew.getText().toString()));
        setting.setVisitedNumberRoyal(NumberUtil.parseInt(edtRoyal.getText().toString()));
        setting.setVisitedNumberVip(NumberUtil.parseInt(edtVip.getText().toString()));
        setting.setNumberMonthVip(NumberUtil.parseInt(edtMonths.getText().toString()));
        setting.setEnableSmsManualRewardPoint(cbEnableSmsManualRewardPoint.isChecked());
        // The SMS template is saved exactly as typed.
        setting.setSmsTemplate(edtSmsTemplate.getText().toString());

        // Dashes are stripped from a copy, so lstPhones, the list the adapter shows, keeps its
        // formatting. Example: ["555-123-4567", "555-987-6543"] is stored as "5551234567,5559876543".
        List<String> storedPhones = new ArrayList<>(lstPhones);
        for (ListIterator<String> iter = storedPhones.listIterator(); iter.hasNext(); ) {
            String mobile =  iter.next().toString();
            iter.set(mobile.replaceAll("-", ""));
        }
        if (!storedPhones.isEmpty()) {
            setting.setSmsPhone(TextUtils.join(",", storedPhones));
        } else {
            setting.setSmsPhone("");
        }

        // Tags the record with the POS id of the station held in the parent's database.
        setting.setPosMachineId(this.parent.mDatabase.getStation().getPosId());


        // The task holds parent and this only weakly, so a screen closed during the write is not
        // kept alive by the task.
        new HttpRequestCreate(parent, this).execute(setting);
    }

    @Override
    public void cancelled() {
        parent.showProcessing();

        // Load the stored promotion setting
        setting = parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
        // When nothing is stored, the expense fields, checkboxes, visit fields and lstPhones keep
        // their current contents; only the adapter and the selection are reset below.
        if (setting != null) {
            // Render Promo Expense
            renderPromoPercent(pointExpenseOwner, pointExpenseTech, setting.getPointExpense());
            renderPromoPercent(discountExpenseOwner, discountExpenseTech, setting.getDiscountExpense());
            renderPromoPercent(individualExpenseOwner, individualExpenseTech, setting.getIndividualExpense());
            renderPromoPercent(allCustExpenseOwner, allCustExpenseTech, setting.getAllCustExpense());
            renderPromoPercent(noOfVisitExpenseOwner, noOfVisitExpenseTech, setting.getNoofVisitExpense());
            renderPromoPercent(newExpenseOwner, newExpenseTech, setting.getNewExpense());
            renderPromoPercent(royalExpenseOwner, royalExpenseTech, setting.getRoyalExpense());
            renderPromoPercent(vipExpenseOwner, vipExpenseTech, setting.getVipExpense());
            renderPromoPercent(techExpenseOwner, techExpenseTech, setting.getTechExpense());
            renderPromoPercent(unreturnExpenseOwner, unreturnExpenseTech, setting.getUnreturnExpense());
            renderPromoPercent(birthdayExpenseOwner, birthdayExpenseTech, setting.getBirthdayExpense());
            renderPromoPercent(spendingExpenseOwner, spendingExpenseTech, setting.getSpendingExpense());
            renderPromoPercent(campaignExpenseOwner, campaignExpenseTech, setting.getCampaignExpense());

            // Checkbox Promotion Expense
            if (setting.getEstimateExpense() != null && setting.getEstimateExpense()) {
                cbPromoExpensesEstimation.setChecked(true);
            } else {
                cbPromoExpensesEstimation.setChecked(false);
            }
            if (setting.getNotifyMonthlyUsage() != null && setting.getNotifyMonthlyUsage()) {
                cbMonthly.setChecked(true);
            } else {
                cbMonthly.setChecked(false);
            }
            if (setting.getNotifyQuarterlyUsage() != null && setting.getNotifyQuarterlyUsage()) {
                cbQuarterly.setChecked(true);
            } else {
                cbQuarterly.setChecked(false);
            }
            if (setting.getNotifyAnnuallyUsage() != null && setting.getNotifyAnnuallyUsage()) {
                cbAnnually.setChecked(true);
            } else {
                cbAnnually.setChecked(false);
            }

            // Check the exist Phones
            if (setting.getSmsPhone() != null && setting.getSmsPhone().length() > 0) {
                // This reverses the dash stripping done in saved(). Example:
                // "5551234567,5559876543" becomes two entries, each passed through
                // FragmentGeneralSetting.formatPhone for display. The list is wrapped in a new
                // ArrayList so that add and remove work on it.
                lstPhones = new ArrayList<>(Arrays.asList(setting.getSmsPhone().split(",")));
                for (ListIterator<String> iter = lstPhones.listIterator(); iter.hasNext(); ) {
                    String itemPhone = iter.next().toString();
                    iter.set(FragmentGeneralSetting.formatPhone(itemPhone));
                }
            } else {
                lstPhones = new ArrayList<>();
            }

            // Input the number of VISITED
            if (setting.getVisitedNumberNew() != null) {
                edtNew.setText(String.valueOf(setting.getVisitedNumberNew()));
            } else {
                edtNew.setText("");
            }

            if (setting.getVisitedNumberRoyal() != null) {
                edtRoyal.setText(String.valueOf(setting.getVisitedNumberRoyal()));
            } else {
                edtRoyal.setText("");
            }

            if (setting.getVisitedNumberVip() != null) {
                edtVip.setText(String.valueOf(setting.getVisitedNumberVip()));
            } else {
                edtVip.setText("");
            }

            if (setting.getNumberMonthVip() != null) {
                edtMonths.setText(String.valueOf(setting.getNumberMonthVip()));
            } else {
                edtMonths.setText("");
            }
        }

        // The list is rebuilt below, so any index recorded earlier could point at a different row
        // or be out of range.
        phonePosition = -1;
        // Wraps the current lstPhones. Rows are centered black text, and the row at phonePosition
        // gets a gray background.
        phoneAdapter = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, lstPhones) {
            @Override
            public View getView(int pos, View arg1, ViewGroup arg2) {
                View v = super.getView(pos, arg1, arg2);
                TextView tv = v.findViewById(android.R.id.text1);
                // The row height is 40sp converted to pixels with the display metrics, so it
                // scales with the user's font-size setting.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getContext().getResources().getDisplayMetrics()));
                tv.setLayoutParams(params);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.BLACK);
                // Views are recycled, so non-selected rows must be set back to transparent
                // explicitly; otherwise a reused gray view would keep its highlight.
                if (pos == SettingPromotion.this.phonePosition) {
                    v.setBackgroundColor(Color.GRAY);
                } else {
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
                return v;
            }
        };
        lvMobilePhones.setAdapter(phoneAdapter);
        // Clears any half-typed number; it is not part of the stored setting.
        edtMobilePhone.getText().clear();

        // The SMS checkbox and template are filled only when a setting was loaded; otherwise they
        // keep their current state.
        if (setting != null) {
            cbEnableSmsManualRewardPoint.setChecked(setting.getEnableSmsManualRewardPoint());

            edtSmsTemplate.setText(setting.getSmsTemplate());
        }

        parent.hideProcessing();
        // Clears the parent's sync flag, which HttpRequestCreate also clears once a write
        // completes.
        parent.sync.set(false);
    }

    @Override
    public boolean validated() {
        // Eleven owner fields must be non-empty. pointExpenseOwner and discountExpenseOwner are
        // not checked here.
        if (TextUtils.isEmpty(individualExpenseOwner.getText())) {
            parent.showMessage("Please input Individual expense for owner");
            individualExpenseOwner.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(allCustExpenseOwner.getText())) {
            parent.showMessage("Please input All customer expense for owner");
            allCustExpenseOwner.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(newExpenseOwner.getText())) {
            parent.showMessage("Please input New expense for owner");
            newExpenseOwner.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(royalExpenseOwner.getText())) {
            parent.showMessage("Please input Loyal expense for owner");
            royalExpenseOwner.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(vipExpenseOwner.getText())) {
            parent.showMessage("Please input Vip expense for owner");
            vipExpenseOwner.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(techExpenseOwner.getText())) {
            parent.showMessage("Please input Tech expense for owner");
            techExpenseOwner.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(unreturnExpenseOwner.getText())) {
            parent.showMessage("Please input Un-return expense for owner");
            unreturnExpenseOwner.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(birthdayExpenseOwner.getText())) {
            parent.showMessage("Please input Birthday expense for owner");
            birthdayExpenseOwner.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(spendingExpenseOwner.getText())) {
            parent.showMessage("Please input Spending expense for owner");
            spendingExpenseOwner.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(noOfVisitExpenseOwner.getText())) {
            parent.showMessage("Please input No. of visits expense for owner");
            noOfVisitExpenseOwner.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(campaignExpenseOwner.getText())) {
            parent.showMessage("Please input Campaign expense for owner");
            campaignExpenseOwner.requestFocus();
            return false;
        }

        // Any of the four notification or estimation checkboxes requires at least one phone,
        // because those options need a number to send the SMS to.
        if ((cbPromoExpensesEstimation.isChecked() || cbMonthly.isChecked() || cbQuarterly.isChecked() || cbAnnually.isChecked())
                && lstPhones.isEmpty()) {
            parent.showMessage("Please input the mobile phone to send the sms messge!");
            edtMobilePhone.requestFocus();
            return false;
        }


        if (edtNew.getText().length() == 0) {
            parent.showMessage("Please input the visited number of NEW");
            edtNew.requestFocus();
            return false;
        }

        if (edtRoyal.getText().length() == 0) {
            parent.showMessage("Please input the visited number of LOYAL");
            edtRoyal.requestFocus();
            return false;
        }

        if (edtVip.getText().length() == 0) {
            parent.showMessage("Please input the visited number of VIP");
            edtVip.requestFocus();
            return false;
        }

        if (edtMonths.getText().length() == 0) {
            parent.showMessage("Please input the month number of VIP");
            edtMonths.requestFocus();
            return false;
        }

        // All three fields are known to be non-empty at this point. edtMonths is only required to
        // be non-empty and is not compared.
        Integer numberNew = NumberUtil.parseInt(edtNew.getText().toString());
        Integer numberRoyal = NumberUtil.parseInt(edtRoyal.getText().toString());
        Integer numberVip = NumberUtil.parseInt(edtVip.getText().toString());

        // The thresholds must rise strictly. Example: New 3, Loyal 5, VIP 10 passes. New 5 with
        // Loyal 5 fails here, and New 3, Loyal 10, VIP 8 fails at the Loyal-VIP check.
        if (numberNew >= numberRoyal) {
            parent.requiredFieldInForm("Warning", "The number of NEW visits must be lower then the number of LOYAL visits");
            edtNew.requestFocus();
            return false;
        }

        if (numberNew >= numberVip) {
            parent.requiredFieldInForm("Warning", "The number of NEW visits must be lower then the number of VIP visits");
            edtNew.requestFocus();
            return false;
        }

        if (numberRoyal >= numberVip) {
            parent.requiredFieldInForm("Warning", "The number of LOYAL visits must be lower then the number of VIP visits");
            edtRoyal.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Asks for confirmation before removing the highlighted number. With no row selected
     * (phonePosition -1), the click does nothing.
     */
    private View.OnClickListener removePhone = v -> {
        if (phonePosition >= 0) {
            new AlertDialog.Builder(parent.getContext())
                    .setTitle(parent.getContext().getString(R.string.confirm))
                    .setMessage("Are you sure to REMOVE " + lstPhones.get(phonePosition))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        // Removes by index, then redraws the list and resets the selection to -1
                        // so the index cannot point at a shifted row.
                        lstPhones.remove(phonePosition);
                        phoneAdapter.notifyDataSetChanged();
                        phonePosition = -1;
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
    };

    /**
     * Writes a complementary pair in which rate is the tech share and the owner gets 100 minus
     * rate. Example: rate 70 writes owner 30 and tech 70. Both the watchers and cancelled() call
     * it with the tech value.
     */
    private void renderPromoPercent(EditText edtOwner, EditText edtTech, Double rate) {
        if (rate != null) {
            // Comparing intValue truncates the rate, so anything from 100 up to just under 101 is
            // shown as exactly owner 0 and tech 100.
            if (rate.intValue() == 100) {
                edtOwner.setText("0");
                edtTech.setText("100");
            } else {
                edtOwner.setText(FormatUtils.df0.format(((double) 100 - rate)));
                edtTech.setText(FormatUtils.df0.format(rate));
            }
        } else {
            edtOwner.setText("100");
            edtTech.setText("0");
        }
    }

    @Override
    public void defaultSetting()
    {

    }

    private static class HttpRequestCreate extends AsyncTask<PromotionSetting, Void, Boolean> {

        private WeakReference<FragmentGeneralSetting> mSettingReference;
        private WeakReference<SettingPromotion> mSettingPromotionReference;

        HttpRequestCreate(FragmentGeneralSetting parent, SettingPromotion settingPromotion) {
            mSettingReference = new WeakReference<>(parent);
            mSettingPromotionReference = new WeakReference<>(settingPromotion);
        }

        @Override
        protected void onPreExecute() {
            // The indicator is shown only if the parent still exists and reports isSafe.
            FragmentGeneralSetting parent = mSettingReference.get();
            if (parent != null && parent.isSafe()) {
                parent.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(PromotionSetting... promotionSettings) {
            // If the parent has been released or is not safe, null is returned and onPostExecute
            // skips all UI work.
            FragmentGeneralSetting parent = mSettingReference.get();
            if (parent != null && parent.isSafe()) {
                try {
                    // Only the first argument is used; saved() always passes exactly one setting.
                    PromotionSetting setting = promotionSettings[0];
                    parent.mDatabase.getGeneralSettingModel().createPromotionSetting(setting);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed write returns false: the indicator is hidden, sync cleared and Fail
                    // shown, and setting is not reloaded.
                    return false;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A null result means nothing was attempted, so no message is shown and sync is not
            // cleared.
            if (aBoolean == null) {
                return;
            }

            FragmentGeneralSetting parent = mSettingReference.get();
            if (parent != null && parent.isSafe()) {
                parent.hideProcessing();
                // On success the stored setting is read back, so the next saved() starts from what
                // the database now holds rather than from the object that was sent.
                if (Objects.equals(aBoolean, true)) {
                    parent.requiredFieldInForm("Promotion Setting has been updated successfully.");

                    // reload setting
                    SettingPromotion settingPromotion = mSettingPromotionReference.get();
                    if (settingPromotion != null) {
                        settingPromotion.setting = parent.mDatabase.getGeneralSettingModel().getPromotionSetting();
                    }
                } else {
                    parent.requiredFieldInForm("Fail");
                }

                cancel(true);
                // Clears the parent's sync flag for both success and failure, once the result has
                // been shown.
                parent.sync.set(false);
            }
        }
    }

}
