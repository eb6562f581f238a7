/*
 * Builds one table row per appointment order for an Android list and hides each customer's mobile
 * number behind a button until it is revealed. getView reads the Order at a position, fills the
 * row's text views, and picks colours from the report mode, today's date, the quantity and the
 * warning flag. Whichever report fragments have been set give access to the permission data, staff
 * passcodes and keyboard hiding. Revealing a number sets the order's enableFullMobile flag and
 * calls notifyDataSetChanged, so the next getView pass shows the plain mobile text in place of the
 * button.
 */
package com.telrolio.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.appt.FragmentReportAllByList;
import com.telrolio.app.fragment.appt.FragmentReportByDate;
import com.telrolio.app.fragment.appt.FragmentReportByTech;
import com.telrolio.app.fragment.appt.FragmentReportToday;
import com.telrolio.app.model.ApptAction;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Row adapter for appointment orders; the report fragments and the ApptAction are optional
 * collaborators set after construction, and every use of them first checks for null.
 */
public class ApptAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing list shared by reference with the caller; positions passed to getView, getItem and
     * the passcode dialog index straight into it.
     */
    private List<Order> lstOrder;
    /**
     * Receives edit-button clicks; when it is null, those clicks do nothing.
     */
    private ApptAction mApptAction;
    /**
     * Only read when isReportByTech is true: it decides whether rows dated today get black text
     * instead of light blue.
     */
    private boolean isHighLightApptInDay = false;
    /**
     * Switches both the colouring rules and the way the type letter (I/M/G) is derived.
     */
    private boolean isReportByTech = false;
    /**
     * Read once in the constructor; it stays false (12-hour times) when LocalDatabase has no
     * instance.
     */
    private boolean is24HFormat = false;
    private LayoutInflater inflater;
    /**
     * Up to four report fragments may be set; each non-null one is consulted for permissions,
     * staff passcodes and hiding the soft keyboard.
     */
    private FragmentReportAllByList fragmentReportAllByList;
    private FragmentReportByTech fragmentReportByTech;
    private FragmentReportByDate fragmentReportByDate;
    private FragmentReportToday fragmentReportToday;

    public ApptAdapter(Context context, List<Order> lstOrder) {
        this.mContext = context;
        this.lstOrder = lstOrder;
        // The time format is fixed for the adapter's lifetime, so a changed setting only shows in
        // rows built by a new adapter.
        LocalDatabase local = LocalDatabase.getInstance();
        if (local != null) {
            this.is24HFormat = local.isCheck24HFormatForAppt();
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lstOrder.size();
    }

    @Override
    public Order getItem(int index) {
        return lstOrder.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the order's own id rather than the position.
        return lstOrder.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no colour or
        // visibility state carries over from an earlier row.
        View v = inflater.inflate(R.layout.fragment_appointment_layout_datetime_item, null);
        final Order order = lstOrder.get(position);
        // Without the appointment screen permission the full mobile number is shown directly
        boolean showFullMobile = false;
        // The checks run in order and stop at the first set fragment whose permission metas lack
        // S_APPT access; a fragment that isn't set is skipped.
        if(fragmentReportByDate != null && !Utils.checkEnablePermission(fragmentReportByDate.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT"))
            showFullMobile = true;
        if(!showFullMobile && fragmentReportByTech != null && !Utils.checkEnablePermission(fragmentReportByTech.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT"))
            showFullMobile = true;
        if(!showFullMobile && fragmentReportAllByList != null && !Utils.checkEnablePermission(fragmentReportAllByList.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT"))
            showFullMobile = true;
        if(!showFullMobile && fragmentReportToday != null && !Utils.checkEnablePermission(fragmentReportToday.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT"))
            showFullMobile = true;
        // Setting the flag on the Order itself means the number stays revealed on later redraws of
        // this row.
        if (showFullMobile) {
            order.setEnableFullMobile(true);
        }
        TextView tvRowIndex = v.findViewById(R.id.rowIndex);

        TextView tvDate = v.findViewById(R.id.tvDateAppt);
        TextView tvTime = v.findViewById(R.id.tvTimeAppt);
        TextView tvCustFirst = v.findViewById(R.id.tvCustFirstAppt);
        TextView tvTechNick = v.findViewById(R.id.tvTechNick);
        TextView tvClass = v.findViewById(R.id.tvClassAppt);
        TextView tvMobile = v.findViewById(R.id.tvMobileAppt);
        TextView tvDuration = v.findViewById(R.id.tvDuration);
        TextView tvType = v.findViewById(R.id.tvType);
        TextView tvQuantity = v.findViewById(R.id.tvQuantity);
        TextView tvRemarks = v.findViewById(R.id.tvRemarksAppt);
        TextView tvStatus = v.findViewById(R.id.tvStatus);
        TextView tvServices = v.findViewById(R.id.txtServices);
        // Displayed index is 1-based: position 0 shows "1".
        tvRowIndex.setText(String.valueOf(position + 1));
        Button btnCustMobile =  v.findViewById(R.id.btnCustMobile);
        AbstractFragment.setButtonEffect(btnCustMobile, R.color.color_sky_bold);
        // The button shows the formatted phone, or empty text when the phone is null or empty.
        btnCustMobile.setText(!TextUtils.isEmpty(order.getCustomer().getPhone()) ? FormatUtils.formatSymbolPhoneNumber(order.getCustomer().getPhone()) : "");
        // The position, not the Order, is captured, so the dialog looks the order up again with
        // getItem when a passcode matches.
        btnCustMobile.setOnClickListener(view -> showPassCodeDialog(position));
        // Exactly one of the two mobile views is visible: the plain text once revealed, otherwise
        // the button that opens the passcode dialog.
        if (order.isEnableFullMobile()) {
            btnCustMobile.setVisibility(View.GONE);
            tvMobile.setVisibility(View.VISIBLE);
        } else {
            btnCustMobile.setVisibility(View.VISIBLE);
            tvMobile.setVisibility(View.GONE);
        }
        Button btnEdit = v.findViewById(R.id.btnEdit);
        AbstractFragment.setButtonEffect(btnEdit, R.color.color_sky_bold);
        // Parent (group) orders get a DETAILS button; a null parent flag counts as not a parent
        // and uses the edit action.
        if (order.getParent() != null && order.getParent()) {
            btnEdit.setText("DETAILS");
            btnEdit.setOnClickListener(view -> {
                if (mApptAction != null) {
                    // Only these three fragment types handle group details; for any other
                    // ApptAction the DETAILS click has no effect.
                    if (mApptAction instanceof FragmentReportToday) {
                        ((FragmentReportToday) mApptAction).getGroupDetail(order, position);
                    } else if (mApptAction instanceof FragmentReportAllByList) {
                        ((FragmentReportAllByList) mApptAction).getGroupDetail(order, position);
                    } else if (mApptAction instanceof FragmentReportByDate) {
                        ((FragmentReportByDate) mApptAction).getGroupDetail(order, position);
                    }
                }
            });
        } else {
            btnEdit.setOnClickListener(view -> {
                if (mApptAction != null) {
                    mApptAction.renderActionDialog(order);
                }
            });
        }

        // In by-tech mode every row gets a base colour: black when highlighting is on and the
        // order falls within today's start and end timestamps, otherwise light blue.
        if (isReportByTech) {
            if (order.getDate() != null && isHighLightApptInDay && DateUtil.isBetweenValidTime(DateUtil.getTodayStartTimeStamp(), DateUtil.getTodayEndTimeStamp(), order.getDate())) {
                renderHighLight(tvDate, R.color.color_black, false);
                renderHighLight(tvTime, R.color.color_black, false);
                renderHighLight(tvCustFirst, R.color.color_black, false);
                renderHighLight(tvTechNick, R.color.color_black, false);
                renderHighLight(tvClass, R.color.color_black, false);
                renderHighLight(tvMobile, R.color.color_black, false);
                renderHighLight(tvRemarks, R.color.color_black, false);
                renderHighLight(tvStatus, R.color.color_black, false);
                renderHighLight(tvDuration, R.color.color_black, false);
                renderHighLight(tvType, R.color.color_black, false);
                renderHighLight(tvQuantity, R.color.color_black, false);
            } else {
                renderHighLight(tvDate, R.color.color_blue_light, false);
                renderHighLight(tvTime, R.color.color_blue_light, false);
                renderHighLight(tvCustFirst, R.color.color_blue_light, false);
                renderHighLight(tvTechNick, R.color.color_blue_light, false);
                renderHighLight(tvClass, R.color.color_blue_light, false);
                renderHighLight(tvMobile, R.color.color_blue_light, false);
                renderHighLight(tvRemarks, R.color.color_blue_light, false);
                renderHighLight(tvStatus, R.color.color_blue_light, false);
                renderHighLight(tvDuration, R.color.color_blue_light, false);
                renderHighLight(tvType, R.color.color_blue_light, false);
                renderHighLight(tvQuantity, R.color.color_blue_light, false);
            }
        }
        // Dates render as MM/dd/yyyy, or empty when there is no date.
        tvDate.setText(order.getDate() != null ? DateUtil.formatDate(order.getDate(), "MM/dd/yyyy") : "");
        if (!TextUtils.isEmpty(order.getTime())) {
            // The stored time is parsed as HH:mm; for example "14:05" shows as "14:05" with the
            // 24-hour pattern H:mm and as "2:05 PM" with h:mm a.
            Date dateTime = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
            if (is24HFormat) {
                tvTime.setText(DateUtil.convertDatetoStringByPattern("H:mm", dateTime));
            } else {
                tvTime.setText(DateUtil.convertDatetoStringByPattern("h:mm a", dateTime));
            }
        } else {
            tvTime.setText("");
        }
        // Null names, nicknames, classifications, phones, statuses, quantities and durations all
        // become empty text rather than "null".
        tvCustFirst.setText(order.getCustomer().getFirstName() == null ? "" : order.getCustomer().getFirstName());
        tvTechNick.setText(order.getTech().getNickName() == null ? "" : order.getTech().getNickName());
        tvClass.setText(order.getCustomer().getClassification() != null ? order.getCustomer().getClassification().name() : "");
        tvMobile.setText(order.getCustomer().getPhone() == null ? "" : AbstractFragment.formatMobilePhone(order.getCustomer().getPhone()));
        String remarks = "";
        // Remarks longer than 75 characters are cut to the first 70 plus "...": an 80-character
        // remark shows as 73 characters, while one of exactly 75 shows in full.
        if (order.getRemarks() == null) {
            remarks = "";
        } else if (order.getRemarks().length() > 75) {
            remarks = order.getRemarks().substring(0, 70) + "...";
        } else {
            remarks = order.getRemarks();
        }

        tvRemarks.setText(remarks);
        tvStatus.setText(order.getStatus() == null ? "" : order.getStatus().toString());
        tvQuantity.setText(order.getQuantity() != null ? order.getQuantity().toString() : "");
        tvDuration.setText(order.getDuration() != null ? order.getDuration().toString() : "");
        // Selected service names are joined with ", ", e.g. ["Cut", "Wash"] becomes "Cut, Wash".
        tvServices.setText(TextUtils.join(", ", order.getSelectedServicesName()));
        // By-tech mode derives the type from the group id: no group is I (individual), else M when
        // multi-tech, else G; other modes use the parent flag instead.
        if (isReportByTech) {
            if (order.getGroupId() == null) {
                tvType.setText("I");
            } else if (order.getMultiTech()) {
                tvType.setText("M");
            } else {
                tvType.setText("G");
            }
        } else {
            if (order.getParent() != null && !order.getParent()) {
                tvType.setText("I");
            } else if (order.getMultiTech()) {
                tvType.setText("M");
            } else {
                tvType.setText("G");
            }
        }

        // Runs after the base colours, so a quantity above 1 overrides them with bold blue; a
        // quantity of exactly 1 or null keeps the earlier colour.
        if (order.getQuantity() != null && order.getQuantity().intValue() > 1) {
            renderHighLight(tvDate, R.color.color_blue, true);
            renderHighLight(tvTime, R.color.color_blue, true);
            renderHighLight(tvCustFirst, R.color.color_blue, true);
            renderHighLight(tvTechNick, R.color.color_blue, true);
            renderHighLight(tvClass, R.color.color_blue, true);
            renderHighLight(tvMobile, R.color.color_blue, true);
            renderHighLight(tvRemarks, R.color.color_blue, true);
            renderHighLight(tvStatus, R.color.color_blue, true);
            renderHighLight(tvDuration, R.color.color_blue, true);
            renderHighLight(tvType, R.color.color_blue, true);
            renderHighLight(tvQuantity, R.color.color_blue, true);
        }

        // Rows alternate backgrounds by position; even rows also left-align the edit button's
        // container.
        if (position % 2 == 0) {
            ((LinearLayout) btnEdit.getParent()).setGravity(Gravity.START);
            v.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            v.setBackgroundResource(R.drawable.service_table_row_odd);
        }
        // Compares the date text colour with light blue, which can match only when the by-tech
        // branch set light blue and no quantity above 1 replaced it; such rows get the other-day
        // background in place of the alternating one.
        if (tvDate.getCurrentTextColor() == ContextCompat.getColor(mContext, R.color.color_blue_light)) {
            v.setBackgroundResource(R.drawable.bg_appt_row_other_day); // the light blue values need a dark backing
        }
        // Objects.equals treats a null warning as no warning; running last, the red colour wins
        // over every earlier mobile colour.
        if (Objects.equals(order.getWarning(), true)) {
            tvMobile.setTextColor(ContextCompat.getColor(mContext, R.color.color_red_bold));
        }

        return v;
    }

    /**
     * Sets the colour and, if asked, adds bold to the current typeface; passing false never
     * removes bold that was set before.
     */
    private void renderHighLight(TextView textView, int color, boolean bold) {
        textView.setTextColor(ContextCompat.getColor(mContext, color));
        if (bold) {
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Takes effect on the next getView pass, e.g. after notifyDataSetChanged.
     */
    public void setHighLightApptInDay(boolean highLightApptInDay) {
        isHighLightApptInDay = highLightApptInDay;
    }

    public List<Order> getLstOrder() {
        return lstOrder;
    }

    /**
     * Replacing the list doesn't refresh rows by itself; positions held by an open passcode dialog
     * then index into the new list.
     */
    public void setLstOrder(List<Order> lstOrder) {
        this.lstOrder = lstOrder;
    }

    /**
     * The action decides what the edit and details buttons do; see getView.
     */
    public void setApptAction(ApptAction apptAction) {
        this.mApptAction = apptAction;
    }

    public boolean isReportByTech() {
        return isReportByTech;
    }

    /**
     * Changes both colouring and type-letter rules from the next getView pass on.
     */
    public void setReportByTech(boolean reportByTech) {
        isReportByTech = reportByTech;
    }

    public Context getContext() {
        return mContext;
    }

    public FragmentReportAllByList getFragmentReportAllByList() {
        return fragmentReportAllByList;
    }

    public void setFragmentReportAllByList(FragmentReportAllByList fragmentReportAllByList) {
        this.fragmentReportAllByList = fragmentReportAllByList;
    }

    public FragmentReportByTech getFragmentReportByTech() {
        return fragmentReportByTech;
    }

    public void setFragmentReportByTech(FragmentReportByTech fragmentReportByTech) {
        this.fragmentReportByTech = fragmentReportByTech;
    }

    public FragmentReportByDate getFragmentReportByDate() {
        return fragmentReportByDate;
    }

    public void setFragmentReportByDate(FragmentReportByDate fragmentReportByDate) {
        this.fragmentReportByDate = fragmentReportByDate;
    }

    public FragmentReportToday getFragmentReportToday() {
        return fragmentReportToday;
    }

    public void setFragmentReportToday(FragmentReportToday fragmentReportToday) {
        this.fragmentReportToday = fragmentReportToday;
    }

    /**
     * Shows a numeric passcode prompt for the row at position; a passcode that matches the master
     * pass, the discount passcode or an assigned staff member's passcode reveals that order's full
     * mobile number.
     */
    public void showPassCodeDialog(final int position) {
        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsInputView = li.inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Passcode Requirement");
        alertDialogBuilder.setView(promptsInputView);
        final TextView tvMessage = promptsInputView.findViewById(R.id.textView1);
        tvMessage.setText("Enter Passcode:");
        LocalDatabase localDatabase = LocalDatabase.getInstance();
        // The discount passcode is read when the dialog opens, so it compares against the setting
        // at that moment, case-insensitively.
        final String discountPasscode = localDatabase.getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();
        final EditText userInput = promptsInputView.findViewById(R.id.editTextDialogUserInput);
        userInput.setHint("");
        userInput.setTextSize(30);
        userInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Digits only, masked as a password, and at most 5 characters through the length filter.
        userInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final TextView tvErrorMsg = promptsInputView.findViewById(R.id.textViewErrorMessage);
        tvErrorMsg.setPadding(0, 10, 0, 0);

        // The dialog can't be dismissed by tapping outside; the OK handler here is empty because
        // the real one is installed after show().
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                .setPositiveButton(getContext().getString(R.string.ok_uppercase_msg),
                        (dialog, id) -> {

                        }).setNegativeButton(getContext().getString(R.string.cancel_uppercase_msg),
                (dialog, which) -> {
                    // Cancel hides the keyboard through whichever fragments are set before closing
                    // the dialog.
                    if (getFragmentReportAllByList() != null) {
                        getFragmentReportAllByList().hideSoftKeyboard(userInput);
                    }
                    if (getFragmentReportByTech() != null) {
                        getFragmentReportByTech().hideSoftKeyboard(userInput);
                    }
                    if (getFragmentReportByDate() != null) {
                        getFragmentReportByDate().hideSoftKeyboard(userInput);
                    }
                    if (getFragmentReportToday() != null) {
                        getFragmentReportToday().hideSoftKeyboard(userInput);
                    }

                    dialog.cancel();
                });

        // The hidden-keyboard mode applies only if the input already holds text when the dialog is
        // created.
        final AlertDialog alertDialog = alertDialogBuilder.create();
        if (userInput.getText().length() > 0) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // The positive button exists only after show(); replacing its click listener then keeps
        // the dialog open on a wrong passcode, since the builder's listener would otherwise
        // dismiss it.
        alertDialog.show();
        Button buttonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The checks run in order: the master pass or discount passcode first, then the passcodes
        // of staff who are assigned S_APPT access.
        buttonPositive.setOnClickListener(view -> {
            String passcode = userInput.getText().toString();
            boolean modified = false;
            // The master pass comparison is exact, while the discount passcode comparison ignores
            // case.
            if (passcode.equals(ConfigUtil.MASTER_PASS) || passcode.equalsIgnoreCase(discountPasscode)) {
                if (getFragmentReportAllByList() != null) {
                    getFragmentReportAllByList().hideSoftKeyboard(userInput);
                }
                if (getFragmentReportByTech() != null) {
                    getFragmentReportByTech().hideSoftKeyboard(userInput);
                }
                if (getFragmentReportByDate() != null) {
                    getFragmentReportByDate().hideSoftKeyboard(userInput);
                }
                if (getFragmentReportToday() != null) {
                    getFragmentReportToday().hideSoftKeyboard(userInput);
                }
                // Flags the order and redraws, so getView swaps the button for the plain mobile
                // text.
                getItem(position).setEnableFullMobile(true);
                notifyDataSetChanged();
                alertDialog.dismiss();
            } else {
                // Each later non-null fragment overwrites the list, so with several set the order
                // is Today, ByDate, ByTech, AllByList and the last one wins; with none set the
                // list stays empty and the passcode is rejected.
                List<PermissionAccess> filterData = new ArrayList<>();
                if(fragmentReportToday != null) {
                    filterData = Utils.getListAccessForScreenCode(fragmentReportToday.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT");
                }
                if(fragmentReportByDate != null) {
                    filterData = Utils.getListAccessForScreenCode(fragmentReportByDate.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT");
                }
                if(fragmentReportByTech != null) {
                    filterData = Utils.getListAccessForScreenCode(fragmentReportByTech.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT");
                }
                if(fragmentReportAllByList != null) {
                    filterData = Utils.getListAccessForScreenCode(fragmentReportAllByList.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT");
                }
                // Only entries with assign set take part; for each, the passcode of the active
                // staff member with that tech id is compared, ignoring case, through every
                // fragment that is set.
                for (PermissionAccess access : filterData) {
                    // The loop has no break, so one match can dismiss the dialog and mark modified
                    // more than once.
                    if (access.getAssign()) {
                        if (getFragmentReportAllByList() != null) {
                            if (getFragmentReportAllByList().mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()) != null &&
                                    getFragmentReportAllByList().mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode() != null
                                    && (getFragmentReportAllByList().mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode()).equalsIgnoreCase(passcode)
                            ) {
                                getFragmentReportAllByList().hideSoftKeyboard(userInput);
                                getItem(position).setEnableFullMobile(true);
                                notifyDataSetChanged();
                                alertDialog.dismiss();
                                modified = true;
                            }
                        }
                        if (getFragmentReportByTech() != null) {
                            if (getFragmentReportByTech().mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()) != null &&
                                    getFragmentReportByTech().mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode() != null
                                    && (getFragmentReportByTech().mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode()).equalsIgnoreCase(passcode)
                            ) {
                                getFragmentReportByTech().hideSoftKeyboard(userInput);
                                getItem(position).setEnableFullMobile(true);
                                notifyDataSetChanged();
                                alertDialog.dismiss();
                                modified = true;
                            }
                        }
                        if (getFragmentReportByDate() != null) {
                            if (getFragmentReportByDate().mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()) != null &&
                                    getFragmentReportByDate().mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode() != null
                                    && (getFragmentReportByDate().mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode()).equalsIgnoreCase(passcode)
                            ) {
                                getFragmentReportByDate().hideSoftKeyboard(userInput);
                                getItem(position).setEnableFullMobile(true);
                                notifyDataSetChanged();
                                alertDialog.dismiss();
                                modified = true;
                            }
                        }
                        if (getFragmentReportToday() != null) {
                            if (getFragmentReportToday().mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()) != null &&
                                    getFragmentReportToday().mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode() != null
                                    && (getFragmentReportToday().mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode()).equalsIgnoreCase(passcode)
                            ) {
                                getFragmentReportToday().hideSoftKeyboard(userInput);
                                getItem(position).setEnableFullMobile(true);
                                notifyDataSetChanged();
                                alertDialog.dismiss();
                                modified = true;
                            }
                        }
                    }
                }
                // modified stays false only if no assigned staff passcode matched; the dialog then
                // stays open with the error text.
                if (!modified) {
                    tvErrorMsg.setText("Incorrect passcode");
                }
            }
        });
    }
}
