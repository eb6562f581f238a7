/*
 * Runs the promotion settings screen. A left bar of section buttons each swaps a section layout
 * into contentPane, creates the matching PromotionInterface handler, sets the title and shows
 * stored HTML guide text. One flag per section makes the active section's button the only
 * disabled, highlighted one. The inherited sync flag is set around every section switch and
 * confirmation dialog, so a click that arrives while another action holds it is ignored. Save and
 * Cancel ask for confirmation and then hand off to the current handler. onStart picks the first
 * section from the SMS terms setting.
 */
package com.telrolio.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.promotion.PromotionAllCust;
import com.telrolio.app.fragment.promotion.PromotionCampaign;
import com.telrolio.app.fragment.promotion.PromotionDiscount;
import com.telrolio.app.fragment.promotion.PromotionIndividual;
import com.telrolio.app.fragment.promotion.PromotionInterface;
import com.telrolio.app.fragment.promotion.PromotionNewCust;
import com.telrolio.app.fragment.promotion.PromotionRoyalCust;
import com.telrolio.app.fragment.promotion.PromotionSpecialSetting;
import com.telrolio.app.fragment.promotion.PromotionTechCust;
import com.telrolio.app.fragment.promotion.PromotionVipCust;
import com.telrolio.app.model.RegisterSettingDto;
import com.telrolio.app.util.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every section switch follows one sequence: network check, sync check, flag reset, layout load,
 * handler creation, guide text, sync release. The individual, new, loyal, VIP, tech and
 * all-customer buttons also do nothing at all while SMS terms are disabled.
 */
public class FragmentPromotion extends AbstractFragment {
    //group button by left bar
    private Button btnDiscount, btnGenerateCode, btnAllCust, btnMainScreen,
            btnSpecialCust, btnNewCust, btnRoyalCust, btnVipCust, btnTechCust,
            btnIndividual, btnSave, btnCancel;
    /**
     * guidePane receives the section's guide HTML as a Spanned, and title receives the section's
     * string resource.
     */
    private TextView guidePane, title;
    /**
     * Holds only the current section's inflated layout, replaced on every switch, and is exposed
     * through getContentPane.
     */
    private LinearLayout contentPane;
    /**
     * Stays null until the first section loads; while it is null, Save and Cancel do nothing.
     */
    private PromotionInterface promoInstance = null;
    /**
     * One flag per section, where true means that section's button is enabled and drawn with the
     * selected background. A switch sets all nine to true and then clears its own, so exactly one
     * button is disabled and drawn unselected after setEnableButton.
     */
    private boolean isDiscount, isGenCode, isAll, isSpecial, isNewCustomer, isRoyalCustomer, isVipCustomer, isTechCustomer, isIndividual;
    /**
     * Passed to each new handler through setParent.
     */
    private FragmentPromotion fragmentPromotion = this;
    /**
     * Fetched once, while the fragment instance is being constructed, so mDatabase and its general
     * settings must be readable by then; every later getEnableSmsTerms check reads this same
     * object.
     */
    RegisterSettingDto registerSettingDto = mDatabase.getGeneralSettingModel().getRegisterSettingDto();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // setupElementUI has to run before the setButtonEffect calls, because it is what assigns
        // the button fields they receive.
        View v = layoutInflater.inflate(R.layout.fragment_promotion, container, false);
        setupElementUI(v);
        setButtonEffect(btnMainScreen, R.color.color_green);
        setButtonEffect(btnIndividual, R.color.color_blue);
        setButtonEffect(btnSpecialCust, R.color.color_blue);
        setButtonEffect(btnNewCust, R.color.color_blue);
        setButtonEffect(btnRoyalCust, R.color.color_blue);
        setButtonEffect(btnVipCust, R.color.color_blue);
        setButtonEffect(btnTechCust, R.color.color_blue);
        setButtonEffect(btnGenerateCode, R.color.color_blue);
        setButtonEffect(btnAllCust, R.color.color_blue);
        setButtonEffect(btnSave, R.color.color_green_bold);
        setButtonEffect(btnCancel, R.color.color_red);
        return v;
    }

    /**
     * Binds every view and attaches all listeners. btnGenerateCode and btnDiscount are looked up
     * near the end, which is early enough because clicks and setEnableButton only run after this
     * method returns.
     */
    private void setupElementUI(View v) {
        // group button
        btnMainScreen = (Button) v.findViewById(R.id.btnMainScreen);
        btnIndividual = (Button) v.findViewById(R.id.btnIndividual);
        btnSpecialCust = (Button) v.findViewById(R.id.btnSpecialCust);
        btnNewCust = (Button) v.findViewById(R.id.btnNewCust);
        btnRoyalCust = (Button) v.findViewById(R.id.btnRoyalCust);
        btnVipCust = (Button) v.findViewById(R.id.btnVipCust);
        btnAllCust = (Button) v.findViewById(R.id.btnAllCust);
        btnTechCust = (Button) v.findViewById(R.id.btnTechCust);
        btnSave = (Button) v.findViewById(R.id.btnSave);
        btnCancel = (Button) v.findViewById(R.id.btnCancel);
        // guide pane and content pane
        guidePane = (TextView) v.findViewById(R.id.guidePane);
        title = (TextView) v.findViewById(R.id.title);
        contentPane = (LinearLayout) v.findViewById(R.id.contentPane);
        //event of button
        v.setOnClickListener(v1 -> hideSoftKeyboard(title));
        // sync is set before the dialog opens and cleared only in its two button callbacks, so
        // every other section switch, Save and Cancel is ignored while the confirmation is
        // showing.
        btnMainScreen.setOnClickListener(arg0 -> {
            if (!sync.get()) {
                sync.set(true);
                final Dialog dialog = new Dialog(getContext());
                showConfirmDialog(dialog, getContext().getString(R.string.confirm),
                        getContext().getString(R.string.msg_back_main_screen), arg01 -> {
                            sync.set(false);
                            dialog.dismiss();
                            backMainScreen();
                        }, arg02 -> {
                            sync.set(false);
                            dialog.dismiss();
                        });
            }
        });
        // With SMS terms disabled the click is dropped without any message; otherwise the shared
        // individual-section routine runs.
        btnIndividual.setOnClickListener(v1 -> {
            if (!registerSettingDto.getEnableSmsTerms()) {
                return;
            }
            clickToIndividual();
        });
        // Unlike most other section buttons, this one is not gated by SMS terms, which is why
        // onStart falls back to it. The offline check comes first, so the warning shows even while
        // sync is held.
        btnSpecialCust.setOnClickListener(v1 -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (!sync.get()) {
                sync.set(true);
                // Example: after this chained assignment all nine flags are true; clearing
                // isSpecial then makes setEnableButton disable btnSpecialCust and give it the
                // unselected drawable, while the other eight become enabled with the selected
                // drawable.
                isTechCustomer = isVipCustomer = isGenCode =
                        isRoyalCustomer = isNewCustomer = isSpecial =
                                isIndividual = isAll = isDiscount = true;
                isSpecial = false;
                setEnableButton();
                title.setText(getResources().getString(R.string.special_customer));
                // The layout is inflated before the handler is created and given its parent, so
                // contentPane already holds this section's views when the handler receives the
                // fragment.
                loadContentPane(R.layout.fragment_promotion_special_setting);
                promoInstance = new PromotionSpecialSetting();
                promoInstance.setParent(fragmentPromotion);

                // Guide text is replaced only when the stored value exists; otherwise guidePane
                // keeps whatever the previous section showed.
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getPromoSpecial() != null) {
                    Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel()
                            .getUserGuideSetting().getPromoSpecial());
                    guidePane.setText(spanned);
                }
                // Everything above runs synchronously on the click, so sync is released before the
                // listener returns.
                sync.set(false);
            }
        });
        btnNewCust.setOnClickListener(v1 -> {
            // Here the SMS terms check comes before the network check, so with terms disabled no
            // offline warning appears.
            if (!registerSettingDto.getEnableSmsTerms()) {
                return;
            }
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (!sync.get()) {
                sync.set(true);
                isTechCustomer = isVipCustomer = isGenCode =
                        isRoyalCustomer = isNewCustomer = isSpecial =
                                isIndividual = isAll = isDiscount = true;
                isNewCustomer = false;
                setEnableButton();
                title.setText(getResources().getString(R.string.new_customer));
                loadContentPane(R.layout.fragment_promotion_new_cust);
                promoInstance = new PromotionNewCust();
                promoInstance.setParent(fragmentPromotion);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getPromoNew() != null) {
                    Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel()
                            .getUserGuideSetting().getPromoNew());
                    guidePane.setText(spanned);
                }
                sync.set(false);
            }
        });
        // Same sequence as the new-customer button, using the loyal-customer title, royal layout,
        // PromotionRoyalCust handler and royal guide text.
        btnRoyalCust.setOnClickListener(v1 -> {
            if (!registerSettingDto.getEnableSmsTerms()) {
                return;
            }
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (!sync.get()) {
                sync.set(true);
                isTechCustomer = isVipCustomer = isGenCode =
                        isRoyalCustomer = isNewCustomer = isSpecial =
                                isIndividual = isAll = isDiscount = true;
                isRoyalCustomer = false;
                setEnableButton();
                title.setText(getResources().getString(R.string.loyal_customer));
                loadContentPane(R.layout.fragment_promotion_royal_cust);
                promoInstance = new PromotionRoyalCust();
                promoInstance.setParent(fragmentPromotion);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getPromoRoyal() != null) {
                    Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel()
                            .getUserGuideSetting().getPromoRoyal());
                    guidePane.setText(spanned);
                }
                sync.set(false);
            }
        });
        // Same sequence for the VIP section, with its own layout, handler and VIP guide text.
        btnVipCust.setOnClickListener(v1 -> {
            if (!registerSettingDto.getEnableSmsTerms()) {
                return;
            }
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (!sync.get()) {
                sync.set(true);
                isTechCustomer = isVipCustomer = isGenCode =
                        isRoyalCustomer = isNewCustomer = isSpecial =
                                isIndividual = isAll = isDiscount = true;
                isVipCustomer = false;
                setEnableButton();
                title.setText(getResources().getString(R.string.vip_customer));
                loadContentPane(R.layout.fragment_promotion_vip_cust);
                promoInstance = new PromotionVipCust();
                promoInstance.setParent(fragmentPromotion);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getPromoVip() != null) {
                    Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel()
                            .getUserGuideSetting().getPromoVip());
                    guidePane.setText(spanned);
                }
                sync.set(false);
            }
        });
        // Same sequence for all customers.
        btnAllCust.setOnClickListener(v1 -> {
            if (!registerSettingDto.getEnableSmsTerms()) {
                return;
            }
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (!sync.get()) {
                sync.set(true);
                isTechCustomer = isVipCustomer = isGenCode =
                        isRoyalCustomer = isNewCustomer = isSpecial =
                                isIndividual = isAll = isDiscount = true;
                isAll = false;
                setEnableButton();
                title.setText(getResources().getString(R.string.all_customer));
                loadContentPane(R.layout.fragment_promotion_all_cust);
                promoInstance = new PromotionAllCust();
                promoInstance.setParent(fragmentPromotion);
                // This section reads getPromoVip, so it shows the same guide text as the VIP
                // section.
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getPromoVip() != null) {
                    Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel()
                            .getUserGuideSetting().getPromoVip());
                    guidePane.setText(spanned);
                }
                sync.set(false);
            }
        });
        // Same sequence for the tech-customer section, using the tech guide text.
        btnTechCust.setOnClickListener(v1 -> {
            if (!registerSettingDto.getEnableSmsTerms()) {
                return;
            }
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (!sync.get()) {
                sync.set(true);
                isTechCustomer = isVipCustomer = isGenCode =
                        isRoyalCustomer = isNewCustomer = isSpecial =
                                isIndividual = isAll = isDiscount = true;
                isTechCustomer = false;
                setEnableButton();
                title.setText(getResources().getString(R.string.techs_customer));
                loadContentPane(R.layout.fragment_promotion_tech_cust);
                promoInstance = new PromotionTechCust();
                promoInstance.setParent(fragmentPromotion);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getPromoTech() != null) {
                    Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel()
                            .getUserGuideSetting().getPromoTech());
                    guidePane.setText(spanned);
                }
                sync.set(false);
            }
        });

        // Generate-code is not gated by SMS terms; it loads the generate-code layout with a
        // PromotionCampaign handler.
        btnGenerateCode = (Button) v.findViewById(R.id.btnGenerateCode);
        btnGenerateCode.setOnClickListener(v1 -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (!sync.get()) {
                sync.set(true);
                isTechCustomer = isVipCustomer = isGenCode =
                        isRoyalCustomer = isNewCustomer = isSpecial =
                                isIndividual = isAll = isDiscount = true;
                isGenCode = false;
                setEnableButton();
                title.setText(getResources().getString(R.string.gen_code));
                loadContentPane(R.layout.fragment_promotion_gen_code);
                promoInstance = new PromotionCampaign();
                promoInstance.setParent(fragmentPromotion);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getPromoGenCode() != null) {
                    Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel()
                            .getUserGuideSetting().getPromoGenCode());
                    guidePane.setText(spanned);
                }
                sync.set(false);
            }
        });
        // Discount is also not gated by SMS terms, and its guide text comes from getPromoGenCode,
        // the same source as generate-code.
        btnDiscount = (Button) v.findViewById(R.id.btnDiscount);
        btnDiscount.setOnClickListener(v1 -> {
            if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                return;
            }
            if (!sync.get()) {
                sync.set(true);
                isTechCustomer = isVipCustomer = isGenCode =
                        isRoyalCustomer = isNewCustomer = isSpecial =
                                isIndividual = isAll = isDiscount = true;
                isDiscount = false;
                setEnableButton();
                title.setText(getResources().getString(R.string.discount));
                loadContentPane(R.layout.fragment_promotion_discount);
                promoInstance = new PromotionDiscount();
                promoInstance.setParent(fragmentPromotion);
                if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                        mDatabase.getGeneralSettingModel().getUserGuideSetting().getPromoGenCode() != null) {
                    Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel()
                            .getUserGuideSetting().getPromoGenCode());
                    guidePane.setText(spanned);
                }
                sync.set(false);
            }
        });
        // Both listeners are fields initialized before any view exists, and they act on whichever
        // handler promoInstance holds at click time.
        btnSave.setOnClickListener(saveTransaction);
        btnCancel.setOnClickListener(cancelTransaction);
    }

    /**
     * Callers make the SMS terms check: btnIndividual's listener does it before calling, and
     * onStart only calls this when terms are enabled. The method itself still does the offline
     * check and the sync guard.
     */
    private void clickToIndividual () {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            return;
        }
        if (!sync.get()) {
            sync.set(true);
            isTechCustomer = isVipCustomer = isGenCode =
                    isRoyalCustomer = isNewCustomer = isSpecial =
                            isIndividual = isAll = isDiscount = true;
            isIndividual = false;
            setEnableButton();
            title.setText(getResources().getString(R.string.individual));
            loadContentPane(R.layout.fragment_promotion_individual);
            promoInstance = new PromotionIndividual();
            promoInstance.setParent(fragmentPromotion);
            if (mDatabase.getGeneralSettingModel().getUserGuideSetting() != null &&
                    mDatabase.getGeneralSettingModel().getUserGuideSetting().getPromoIndividual() != null) {
                Spanned spanned = Html.fromHtml(mDatabase.getGeneralSettingModel()
                        .getUserGuideSetting().getPromoIndividual());
                guidePane.setText(spanned);
            }
            sync.set(false);
        }
    }

    /**
     * Runs on every start, not only the first, so returning to the fragment resets it to the
     * initial section with a new handler. If the device is offline, a warning shows and no section
     * loads; if sync is held, nothing changes.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (registerSettingDto.getEnableSmsTerms()) {
            clickToIndividual();
        } else {
            // performClick runs the special-customer listener directly, including its offline
            // check.
            btnSpecialCust.performClick();
        }
    }

    /**
     * Removes the previous section's views first so that only one section layout is ever in
     * contentPane. Inflating with a null parent means the root layout parameters in the section
     * XML are not applied; addView then triggers the relayout that removeAllViewsInLayout skips.
     */
    private void loadContentPane(int content) {
        contentPane.removeAllViewsInLayout();
        View view = View.inflate(getContext(), content, null);
        contentPane.addView(view);
    }

    /**
     * Gives access to the container holding the current section's views.
     */
    public LinearLayout getContentPane() {
        return contentPane;
    }

    /**
     * Each button's enabled state equals its flag and its background gets the inverse. Example:
     * with isVip false, btnVipCust is disabled and setBackgroundButton receives true, which picks
     * the selected drawable.
     */
    private void setEnableButton () {
        btnIndividual.setEnabled(isIndividual);
        setBackgroundButton(btnIndividual, !isIndividual);

        btnSpecialCust.setEnabled(isSpecial);
        setBackgroundButton(btnSpecialCust, !isSpecial);

        btnNewCust.setEnabled(isNewCustomer);
        setBackgroundButton(btnNewCust, !isNewCustomer);

        btnRoyalCust.setEnabled(isRoyalCustomer);
        setBackgroundButton(btnRoyalCust, !isRoyalCustomer);

        btnVipCust.setEnabled(isVipCustomer);
        setBackgroundButton(btnVipCust, !isVipCustomer);

        btnTechCust.setEnabled(isTechCustomer);
        setBackgroundButton(btnTechCust, !isTechCustomer);

        btnGenerateCode.setEnabled(isGenCode);
        setBackgroundButton(btnGenerateCode, !isGenCode);

        btnAllCust.setEnabled(isAll);
        setBackgroundButton(btnAllCust, !isAll);

        btnDiscount.setEnabled(isDiscount);
        setBackgroundButton(btnDiscount, !isDiscount);
    }

    /**
     * mutate is called on the outgoing background before a new drawable from ContextCompat
     * replaces it. A true isSelected chooses the pm_button_menu_selected drawable and false
     * chooses the un-selected one.
     */
    private void setBackgroundButton (Button btn, boolean isSelected) {
        btn.getBackground().mutate();
        if (isSelected) {
            btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_selected));
        } else {
            btn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pm_button_menu_un_selected));
        }
    }

    /**
     * Offline, only a warning shows and validate is never called.
     */
    private View.OnClickListener saveTransaction = v -> {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getContext().getString(R.string.warning), getContext().getString(R.string.network_turn_off));
            return;
        }
        // validate() runs before the sync check, so it is called even while another action holds
        // sync. Nothing happens until a section has loaded and set promoInstance.
        if (promoInstance != null && promoInstance.validate() && !sync.get()) {
            // The dialog cannot be dismissed with back or by tapping outside, so one of its
            // buttons must end it. Only the negative button clears sync here; the positive button
            // calls saved and leaves sync set.
            sync.set(true);
            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.confirm))
                    .setMessage(getContext().getString(R.string.promo_notify_transaction_save_msg))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> promoInstance.saved())
                    .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
                    .show();
        }
    };

    /**
     * Unlike Save, Cancel makes no network check and calls no validate; it needs only a loaded
     * handler and a free sync flag.
     */
    private View.OnClickListener cancelTransaction = v -> {
        if (promoInstance != null && !sync.get()) {
            sync.set(true);
            // As with Save, the dialog is not cancelable and only the negative button clears sync;
            // the positive button hands off to cancelled.
            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.confirm))
                    .setMessage(getContext().getString(R.string.promo_notify_transaction_cancel_msg))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> promoInstance.cancelled())
                    .setNegativeButton(android.R.string.no, (dialog, which) -> sync.set(false))
                    .show();
        }
    };

    /**
     * replaceAll treats "-" as a regex matching a literal hyphen, so every hyphen is removed, e.g.
     * "090-1234-5678" becomes "09012345678". A null input throws inside the try and yields "".
     */
    private String clearMobilePhoneFormat(String mobilePhone) {
        try {
            return mobilePhone.replaceAll("-", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns a new list in the same order and of the same size as the input, with each null entry
     * turned into "" by the single-item helper. A null list fails at the loop and comes back as an
     * empty list; the input list itself is never modified.
     */
    public List<String> clearListMobilePhoneFormat(List<String> mobilePhones) {
        List<String> mobilePhoneCleanList = new ArrayList<>();
        try {
            for (String item : mobilePhones) {
                mobilePhoneCleanList.add(clearMobilePhoneFormat(item));
            }
        } catch (Exception e) {
            return mobilePhoneCleanList;
        }
        return mobilePhoneCleanList;
    }
}
