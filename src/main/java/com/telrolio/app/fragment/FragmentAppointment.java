/*
 * Shows the appointment screen: a menu of ten buttons, nine of which swap a booking or report view
 * into the report area while one replaces the outer fragment container with booking management,
 * plus a button back to the main screen. onCreateView wires each menu button to onClick, onStart
 * picks the first view from the fragment's arguments by simulating a click, and onClick builds the
 * chosen child, hands it this fragment and commits a replace transaction. A sync flag from the
 * base class blocks further switches and the return to main while it is set. Children can hand a
 * bundle back through shareBundle, which the booking views then receive as arguments.
 */
package com.telrolio.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.appt.FragmentBookingByDate;
import com.telrolio.app.fragment.appt.FragmentBookingByGroup;
import com.telrolio.app.fragment.appt.FragmentBookingByTech;
import com.telrolio.app.fragment.appt.FragmentBookingManagement;
import com.telrolio.app.fragment.appt.FragmentReportAllByBar;
import com.telrolio.app.fragment.appt.FragmentReportAllByList;
import com.telrolio.app.fragment.appt.FragmentReportApptByGroup;
import com.telrolio.app.fragment.appt.FragmentReportByDate;
import com.telrolio.app.fragment.appt.FragmentReportByTech;
import com.telrolio.app.fragment.appt.FragmentReportToday;
import com.telrolio.app.util.ConfigUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FragmentAppointment extends AbstractFragment implements View.OnClickListener {
    private Button btnBookingByTech, btnBookingByDate, btnBookingByGroup, btnAllByBar;
    /**
     * Every menu button in the order added, except the main-screen button; onClick turns them all
     * off before lighting the one tapped.
     */
    private List<Button> buttons = new ArrayList<>();
    /**
     * Arguments given to the three booking views; set from getArguments in onStart and replaceable
     * through shareBundle.
     */
    private Bundle bundle;
    private TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appt, container, false);

        title = view.findViewById(R.id.title);

        Button btnMenu = view.findViewById(R.id.btnMainScreen);
        btnMenu.setOnClickListener(v -> {
            // Taps on the main-screen button are ignored while sync is set.
            if (!sync.get()) {
                backMainScreen();
            }
        });
        setButtonEffect(btnMenu, R.color.color_green);

        btnBookingByTech = view.findViewById(R.id.btnBookingByTech);
        btnBookingByTech.setOnClickListener(this);
        // Only buttons added to this list are reset to the off drawable, so any new menu button
        // needs the same four steps of lookup, listener, list entry and effect.
        buttons.add(btnBookingByTech);
        setButtonEffect(btnBookingByTech);

        btnBookingByDate = view.findViewById(R.id.btnBookingByDate);
        btnBookingByDate.setOnClickListener(this);
        buttons.add(btnBookingByDate);
        setButtonEffect(btnBookingByDate);

        btnBookingByGroup = view.findViewById(R.id.btnBookingByGroup);
        btnBookingByGroup.setOnClickListener(this);
        buttons.add(btnBookingByGroup);
        setButtonEffect(btnBookingByGroup);

        Button btnToday = view.findViewById(R.id.btnToday);
        btnToday.setOnClickListener(this);
        buttons.add(btnToday);
        setButtonEffect(btnToday);

        Button btnSelectedDate = view.findViewById(R.id.btnSelectedDate);
        btnSelectedDate.setOnClickListener(this);
        buttons.add(btnSelectedDate);
        setButtonEffect(btnSelectedDate);

        Button btnSelectedTech = view.findViewById(R.id.btnSelectedTech);
        btnSelectedTech.setOnClickListener(this);
        buttons.add(btnSelectedTech);
        setButtonEffect(btnSelectedTech);

        Button btnAllByList = view.findViewById(R.id.btnAllByList);
        btnAllByList.setOnClickListener(this);
        buttons.add(btnAllByList);
        setButtonEffect(btnAllByList);

        btnAllByBar = view.findViewById(R.id.btnAllByBar);
        btnAllByBar.setOnClickListener(this);
        buttons.add(btnAllByBar);
        setButtonEffect(btnAllByBar);

        Button btnReportByGroup = view.findViewById(R.id.btnReportByGroup);
        btnReportByGroup.setOnClickListener(this);
        buttons.add(btnReportByGroup);
        setButtonEffect(btnReportByGroup);

        Button btnBookingManage = view.findViewById(R.id.btnBookingManage);
        btnBookingManage.setOnClickListener(this);
        buttons.add(btnBookingManage);
        setButtonEffect(btnBookingManage);


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read on every start, so this overwrites any bundle a child passed in through shareBundle
        // before this point.
        bundle = getArguments();
        // The by-tech and by-date views share these arguments and clear them, so on a later
        // start "BackTo" may be missing. With no arguments, no "BackTo" or an unmatched value, the
        // by-tech view opens.
        if (bundle != null && "BookingByDate".equalsIgnoreCase(bundle.getString("BackTo"))) {
            // performClick runs onClick, so the sync check applies here too: if sync is already
            // set when the fragment starts, no view is loaded.
            btnBookingByDate.performClick();
        } else if (bundle != null && "BookingByTech".equalsIgnoreCase(bundle.getString("BackTo"))) {
            btnBookingByTech.performClick();
        } else if (bundle != null && "Edit Group".equalsIgnoreCase(bundle.getString("BackTo"))) {
            btnBookingByGroup.performClick();
        } else {
            btnBookingByTech.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        // Objects.requireNonNull throws a NullPointerException if the fragment is not attached to
        // an activity when a click arrives.
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        // Claims the sync flag before building anything, and a second tap while it is set returns
        // at once. This method clears the flag again only on the offline paths, so a successful
        // switch leaves it set.
        if (!sync.get()) {
            sync.set(true);
        } else {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment fragment;
        fragmentManager.findFragmentById(R.id.contentReport);

        switch (v.getId()) {
            case R.id.btnBookingByDate:
                // Each case first checks the network flag; when offline it shows a warning,
                // releases sync so the menu stays usable, and leaves the current view, title and
                // highlight untouched.
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    sync.set(false);
                    return;
                }

                // Booking views get the shared bundle as their arguments, so a value stored
                // through shareBundle reaches the next booking view opened; report views get no
                // arguments.
                fragment = new FragmentBookingByDate();
                ((FragmentBookingByDate) fragment).setFragmentAppointment(this);
                fragment.setArguments(bundle);
                break;
            case R.id.btnBookingByGroup:
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    sync.set(false);
                    return;
                }

                fragment = new FragmentBookingByGroup();
                ((FragmentBookingByGroup) fragment).setFragmentAppointment(this);
                fragment.setArguments(bundle);
                break;
            case R.id.btnBookingByTech:
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    sync.set(false);
                    return;
                }

                fragment = new FragmentBookingByTech();
                ((FragmentBookingByTech) fragment).setFragmentAppointment(this);
                fragment.setArguments(bundle);
                break;
            case R.id.btnToday:
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    sync.set(false);
                    return;
                }

                fragment = new FragmentReportToday();
                ((FragmentReportToday) fragment).setFragmentAppointment(this);
                break;
            case R.id.btnSelectedDate:
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    sync.set(false);
                    return;
                }

                fragment = new FragmentReportByDate();
                ((FragmentReportByDate) fragment).setFragmentAppointment(this);
                break;
            case R.id.btnSelectedTech:
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    sync.set(false);
                    return;
                }

                fragment = new FragmentReportByTech();
                ((FragmentReportByTech) fragment).setFragmentAppointment(this);
                break;
            case R.id.btnAllByList:
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    sync.set(false);
                    return;
                }

                fragment = new FragmentReportAllByList();
                ((FragmentReportAllByList) fragment).setFragmentAppointment(this);
                break;
            case R.id.btnAllByBar:
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    sync.set(false);
                    return;
                }

                fragment = new FragmentReportAllByBar();
                ((FragmentReportAllByBar) fragment).setFragmentAppointment(this);
                break;
            case R.id.btnReportByGroup:
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    sync.set(false);
                    return;
                }

                fragment = new FragmentReportApptByGroup();
                ((FragmentReportApptByGroup) fragment).setFragmentAppointment(this);
                break;
            case R.id.btnBookingManage:
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    sync.set(false);
                    return;
                }

                // Booking management replaces the outer fragment_container instead of the report
                // area and returns before the highlight and title update below, so the menu state
                // is left as it was.
                Fragment contentBooking = new FragmentBookingManagement();
                // This local bundle hides the field: booking management gets only View set to
                // ViewAppt, never the shared arguments.
                Bundle bundle = new Bundle();
                bundle.putString("View", "ViewAppt");
                ((FragmentBookingManagement) contentBooking).setFragmentAppointment(this);
                transaction.replace(R.id.fragment_container, contentBooking);
                // Setting arguments after replace still works because the fragment is not added
                // until the transaction is committed.
                contentBooking.setArguments(bundle);
                transaction.commit();
                return;
            default:
                if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
                    showDialog(getString(R.string.warning), getContext().getString(R.string.network_turn_off));
                    sync.set(false);
                    return;
                }

                fragment = new FragmentBookingByTech();
                break;
        }

        // Resets every listed button to the off drawable so that only the tapped one shows as on
        // after the switch.
        for (Button button : buttons) {
            button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_off));
        }

        // The heading comes from the tapped button's hint, so each button that reaches this line
        // must have a hint in the layout; tapping btnToday, for example, puts its hint text in the
        // title.
        String title = ((Button) v).getHint().toString();
        this.title.setText(title);
        v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_menu_item_on));
        // Replaces whatever view is currently in contentReport; commit is asynchronous, so the new
        // fragment appears after this method returns.
        transaction.replace(R.id.contentReport, fragment);
        transaction.commit();
    }

    /**
     * Stores arguments for the next booking view opened from this menu; the next onStart replaces
     * them with getArguments.
     */
    public void shareBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Returns the by-tech menu button set in onCreateView; it is null before that method has run.
     */
    public Button getBtnBookingByTech() {
        return btnBookingByTech;
    }
}
