/*
 * Renders detailed appointment rows (date, time, customer name, phone, tech nickname and status)
 * and decides, row by row, whether the full phone number or a phone button is shown. That choice
 * is stored on the Order itself through setEnableFullMobile, so it stays set on that Order object
 * after the list is redrawn. Tapping the phone button opens a passcode dialog; a master passcode,
 * the discount passcode, or the passcode of an active staff member assigned S_APPT access sets the
 * flag for that row and refreshes the list. The edit button is wired only for APPT orders and
 * forwards to the host fragment, chosen by its concrete type, and to apptBookingAdapter when set.
 */
package com.telrolio.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.appt.FragmentReportAllByList;
import com.telrolio.app.fragment.appt.FragmentReportApptByGroup;
import com.telrolio.app.fragment.appt.FragmentReportApptMultiTech;
import com.telrolio.app.fragment.appt.FragmentReportByDate;
import com.telrolio.app.fragment.appt.FragmentReportToday;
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

public class ReportApptGroupDetailAdapter extends BaseAdapter {

    /**
     * Generic host fragment, used for the permission check and for edit dispatch by instanceof;
     * the passcode dialog does not use it.
     */
    private AbstractFragment fragment;
    private Context mContext;
    private List<Order> lstOrder;
    private LayoutInflater inflater;
    private FragmentReportApptByGroup fragmentReportApptByGroup;
    private FragmentReportApptMultiTech fragmentReportApptMultiTech;
    private boolean is24HFormat = false;

    /**
     * When set, it also receives renderActionDialog on edit, independently of fragment, so both
     * can run for one click.
     */
    private ApptBookingAdapter apptBookingAdapter;

    public ReportApptGroupDetailAdapter(Context context, List<Order> origin) {
        this.mContext = context;
        this.lstOrder = origin;

        LocalDatabase instance = LocalDatabase.getInstance();
        if (instance != null) {
            is24HFormat = instance.isCheck24HFormatForAppt();
        }
        inflater = LayoutInflater.from(context);
    }


    public ApptBookingAdapter getApptBookingAdapter() {
        return apptBookingAdapter;
    }

    public void setApptBookingAdapter(ApptBookingAdapter apptBookingAdapter) {
        this.apptBookingAdapter = apptBookingAdapter;
    }

    @Override
    public int getCount() {
        return lstOrder.size();
    }

    @Override
    public Order getItem(int position) {
        return lstOrder.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call, so visibility set below never carries over from a
        // recycled row.
        view = inflater.inflate(R.layout.adapter_appt_layout_report_group_detail, null);
        final Order order = getItem(position);
        // Without the S_APPT permission restriction the full mobile number is shown
        if (fragmentReportApptMultiTech != null
                && !Utils.checkEnablePermission(fragmentReportApptMultiTech.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT")) {
            // Only the first non-null host, checked in the order multi-tech, by-group, generic, is
            // consulted. The flag is only ever set to true here, so an order unlocked earlier
            // stays unlocked.
            order.setEnableFullMobile(true);
        } else if (fragmentReportApptByGroup != null
                && !Utils.checkEnablePermission(fragmentReportApptByGroup.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT")) {
            order.setEnableFullMobile(true);
        } else if (fragment != null
                && !Utils.checkEnablePermission(fragment.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT")) {
            order.setEnableFullMobile(true);
        }
        ((TextView)view.findViewById(R.id.date)).setText(order.getDate() != null ? DateUtil.formatDate(order.getDate(),
                "MM/dd/yyyy") : "");
        TextView tvTime = (TextView) view.findViewById(R.id.time);
        if (!TextUtils.isEmpty(order.getTime()))  {
            // "HH:mm" input; for example "09:30" shows as "9:30" in 24-hour mode and as "9:30 AM"
            // (English locale) otherwise.
            Date date = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
            if (is24HFormat) {
                tvTime.setText(DateUtil.convertDatetoStringByPattern("H:mm", date));
            } else {
                tvTime.setText(DateUtil.convertDatetoStringByPattern("h:mm a", date));
            }
        } else {
            tvTime.setText("");
        }
        // The phone number fills both this text and the button below; the enableFullMobile flag
        // decides which of the two is visible.
        TextView mobileTv = (TextView)view.findViewById(R.id.mobile);
        mobileTv.setText(order.getCustomer() != null && !TextUtils.isEmpty(order.getCustomer().getPhone())
                ? FormatUtils.formatPhoneNumber(order.getCustomer().getPhone()) : "");
        ((TextView)view.findViewById(R.id.custFirst))
                .setText(order.getCustomer() != null && !TextUtils.isEmpty(order.getCustomer().getFirstName()) ?
                        order.getCustomer().getFirstName() : "");
        ((TextView)view.findViewById(R.id.custLast))
                .setText(order.getCustomer() != null && !TextUtils.isEmpty(order.getCustomer().getLastName()) ?
                        order.getCustomer().getLastName() : "");
        ((TextView)view.findViewById(R.id.techNick))
                .setText(order.getTech() != null && !TextUtils.isEmpty(order.getTech().getNickName()) ?
                        order.getTech().getNickName() : "");
        Button btnEdit = (Button) view.findViewById(R.id.btnEdit);
        AbstractFragment.setButtonEffect(btnEdit , R.color.color_sky_bold);
        TextView statusTv = ((TextView)view.findViewById(R.id.status));
        Button btnMobile = (Button)view.findViewById(R.id.btnCustMobile);
        AbstractFragment.setButtonEffect(btnMobile , R.color.color_sky_bold);
        // The button text uses formatSymbolPhoneNumber, not the formatPhoneNumber used for the
        // text view.
        btnMobile.setText(order.getCustomer() != null && !TextUtils.isEmpty(order.getCustomer().getPhone()) ?
                FormatUtils.formatSymbolPhoneNumber(order.getCustomer().getPhone()): "");
        btnMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the dialog's OK handler runs, so the dialog works on
                // whatever list is current at that moment.
                showPassCodeDialog(position);
            }
        });
        // Exactly one of the button and the text view is visible for each row.
        if (order.isEnableFullMobile()) {
            btnMobile.setVisibility(View.GONE);
            mobileTv.setVisibility(View.VISIBLE);
        } else {
            btnMobile.setVisibility(View.VISIBLE);
            mobileTv.setVisibility(View.GONE);
        }
        if (order.getStatus() != null) {
            switch (order.getStatus()) {
                case APPT:
                    // If fragment is an AbstractFragment of some other type, only the
                    // apptBookingAdapter branch can act.
                    btnEdit.setOnClickListener(view1 -> {
                            if (fragment != null) {
                                if (fragment instanceof FragmentReportApptByGroup) {
                                    ((FragmentReportApptByGroup) fragment).renderActionDialog(order);
                                } else if (fragment instanceof FragmentReportApptMultiTech) {
                                    ((FragmentReportApptMultiTech) fragment).renderActionDialog(order);
                                } else if (fragment instanceof FragmentReportToday) {
                                    ((FragmentReportToday) fragment).renderActionDialog(order);
                                } else if (fragment instanceof FragmentReportAllByList) {
                                    ((FragmentReportAllByList) fragment).renderActionDialog(order);
                                } else if (fragment instanceof FragmentReportByDate) {
                                    ((FragmentReportByDate) fragment).renderActionDialog(order);
                                }
                            }
                            if (apptBookingAdapter != null) {
                                apptBookingAdapter.renderActionDialog(order);
                            }
                    });
                    statusTv.setText(OrderStatus.APPT.name());
                    break;
                case CANCELLED:
                    // For every status other than APPT, and for a null status, the edit button is
                    // hidden and gets no listener.
                    btnEdit.setVisibility(View.GONE);
                    statusTv.setText(OrderStatus.CANCELLED.name());
                    break;
                case WI:
                case TURN:
                case COMPLETED:
                    btnEdit.setVisibility(View.GONE);
                    // WI, TURN and COMPLETED all show the same "CHECKED IN" label.
                    statusTv.setText("CHECKED IN");
                    break;
                default:
                    statusTv.setText("");
                    btnEdit.setVisibility(View.GONE);
                    break;
            }
        } else {
            statusTv.setText("");
            btnEdit.setVisibility(View.GONE);
        }
        // Rows alternate backgrounds by 0-based position: even rows use one drawable and odd rows
        // the other.
        if (position%2 == 0) {
            view.setBackgroundResource(R.drawable.service_table_row_event);
        } else {
            view.setBackgroundResource(R.drawable.service_table_row_odd);
        }
        return view;
    }

    public void setFragment(AbstractFragment fragment) {
        this.fragment = fragment;
    }

    public void setOrders(List<Order> orders) {
        // Replaces the list reference only; the caller must call notifyDataSetChanged to redraw.
        this.lstOrder = orders;
    }

    public Context getContext() {
        return mContext;
    }

    public FragmentReportApptByGroup getFragmentReportApptByGroup() {
        return fragmentReportApptByGroup;
    }

    public void setFragmentReportApptByGroup(FragmentReportApptByGroup fragmentReportApptByGroup) {
        this.fragmentReportApptByGroup = fragmentReportApptByGroup;
    }

    public FragmentReportApptMultiTech getFragmentReportApptMultiTech() {
        return fragmentReportApptMultiTech;
    }

    public void setFragmentReportApptMultiTech(FragmentReportApptMultiTech fragmentReportApptMultiTech) {
        this.fragmentReportApptMultiTech = fragmentReportApptMultiTech;
    }

    /**
     * Builds and shows a modal passcode prompt for one row, and on a match unlocks that row's full
     * number.
     */
    public void showPassCodeDialog(int position) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_dialog, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("Passcode Requirement");
        alert.setView(dialogView);
        TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
        textView.setText("Enter Passcode:");
        // The discount passcode is read once, when the dialog opens, and compared without regard
        // to case.
        final String checkPasscode = LocalDatabase.getInstance().getGeneralSettingModel().getPromotionSetting().getDiscountPasscode();

        final EditText editTextInputPassCode = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
        editTextInputPassCode.setHint("");
        editTextInputPassCode.setTextSize(30);
        editTextInputPassCode.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Numeric password-style input, limited to 5 characters by the length filter.
        editTextInputPassCode.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        editTextInputPassCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

        TextView textViewErrorMessage = (TextView) dialogView.findViewById(R.id.textViewErrorMessage);
        textViewErrorMessage.setPadding(0,10,0,0);
        // Not cancelable, so back and outside taps do nothing; only the two buttons close or act
        // on the dialog.
        alert
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(getContext().getString(R.string.ok_uppercase_msg), (dialog, which) -> {
                })
                .setNegativeButton(getContext().getString(R.string.cancel_uppercase_msg),
                        (dialog, whichButton) -> {
                            // Cancel hides the keyboard through each by-group or multi-tech
                            // fragment that is set, then closes the dialog.
                            if (fragmentReportApptByGroup != null) {
                                fragmentReportApptByGroup.hideSoftKeyboard(editTextInputPassCode);
                            }
                            if (fragmentReportApptMultiTech != null) {
                                fragmentReportApptMultiTech.hideSoftKeyboard(editTextInputPassCode);
                            }

                            dialog.cancel();
                        });
        final AlertDialog alertDialog = alert.create();
        if (editTextInputPassCode.getText().length() > 0)
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The dialog must be shown before getButton is called, because the positive button is
        // fetched from the live dialog below.
        alertDialog.show();
        // Replaces the default listener so a wrong passcode keeps the dialog open
        final Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(v -> {
            String enteredPasscode = editTextInputPassCode.getText().toString();
            // The master passcode must match exactly, while the discount passcode matches in any
            // case, so "abc12" accepts "ABC12".
            if (!ConfigUtil.MASTER_PASS.equals(enteredPasscode) && !enteredPasscode.equalsIgnoreCase(checkPasscode)) {
                boolean passcodeMatched = false;
                // The list stays empty when neither fragment is set, leaving only the master and
                // discount passcodes. When both are set, the multi-tech list replaces the by-group
                // one.
                List<PermissionAccess> accesses = new ArrayList<>();
                if (fragmentReportApptByGroup != null) {
                    accesses = Utils.getListAccessForScreenCode(fragmentReportApptByGroup.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT");
                }
                if (fragmentReportApptMultiTech != null) {
                    accesses = Utils.getListAccessForScreenCode(fragmentReportApptMultiTech.mDatabase.getGeneralSettingModel().getPermissionMetas(), "S_APPT");
                }
                for (PermissionAccess access : accesses) {
                    // Only assigned entries count; each entry's tech id is looked up among
                    // activated staff, and a staff member with no passcode is skipped.
                    if (access.getAssign()) {
                        if (fragmentReportApptMultiTech != null &&
                                fragmentReportApptMultiTech.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()) != null &&
                                fragmentReportApptMultiTech.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode() != null &&
                                fragmentReportApptMultiTech.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode()
                                        .equalsIgnoreCase(enteredPasscode)) {
                            fragmentReportApptMultiTech.hideSoftKeyboard(editTextInputPassCode);
                            // The loop does not stop at a match, and passcodeMatched stays true
                            // once it is set.
                            passcodeMatched = true;
                            getItem(position).setEnableFullMobile(true);
                            notifyDataSetChanged();
                            alertDialog.dismiss();
                        }
                        if (fragmentReportApptByGroup != null &&
                                fragmentReportApptByGroup.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()) != null &&
                                fragmentReportApptByGroup.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode() != null &&
                                fragmentReportApptByGroup.mDatabase.getTechModel().getActivatedStaffsbyId(access.getTechId()).getPasscode()
                                        .equalsIgnoreCase(enteredPasscode)) {
                            fragmentReportApptByGroup.hideSoftKeyboard(editTextInputPassCode);
                            passcodeMatched = true;
                            getItem(position).setEnableFullMobile(true);
                            notifyDataSetChanged();
                            alertDialog.dismiss();
                        }
                    }
                }
                if (!passcodeMatched) {
                    // On a wrong passcode the dialog stays open and shows the error, so the user
                    // can try again.
                    textViewErrorMessage.setText("Incorrect passcode");
                }
            } else {
                if (fragmentReportApptMultiTech != null) {
                    fragmentReportApptMultiTech.hideSoftKeyboard(editTextInputPassCode);
                }
                if (fragmentReportApptByGroup != null) {
                    fragmentReportApptByGroup.hideSoftKeyboard(editTextInputPassCode);
                }
                // Master or discount passcode path: the order is unlocked, the list is redrawn so
                // that row shows the text view, and the dialog closes.
                getItem(position).setEnableFullMobile(true);
                notifyDataSetChanged();
                alertDialog.dismiss();
            }
        });
    }

}
