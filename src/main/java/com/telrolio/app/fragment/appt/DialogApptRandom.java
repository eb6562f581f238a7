/*
 * Shows a full-screen dialog listing a set of random-tech orders for one date, with the techs that
 * could take them. Those techs are the random techs plus the available techs and staff, minus
 * anyone the booking fragment lists as on vacation. Both setFragmentBookingManagement and
 * setRandomOrders must be called before the view is created. Dismissing the dialog clears the
 * booking fragment's sync flag.
 */
package com.telrolio.app.fragment.appt;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.ApptForRandomTechAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class DialogApptRandom extends AbstractDialogFragment {

    /**
     * Supplies the vacation ids, the other orders and the sync flag. It must be set before
     * onCreateView and onDismiss run.
     */
    FragmentBookingManagement fragmentBookingManagement;

    /**
     * Must be non-empty, because the shown date is taken from the first order.
     */
    List<Order> randomOrders;

    public FragmentBookingManagement getFragmentBookingManagement() {
        return fragmentBookingManagement;
    }

    public void setFragmentBookingManagement(FragmentBookingManagement fragmentBookingManagement) {
        this.fragmentBookingManagement = fragmentBookingManagement;
    }

    public List<Order> getRandomOrders() {
        return randomOrders;
    }

    public void setRandomOrders(List<Order> randomOrders) {
        this.randomOrders = randomOrders;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Hides the status bar and fixes the window at 1650 by 920 pixels once the dialog
            // window exists.
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getDialog().getWindow().setLayout(1650, 920);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the booking fragment's sync flag on every dismissal, including the one triggered
        // by the Back button.
        fragmentBookingManagement.sync.set(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appt_view_random_tech_appt, container, false);

        // Removes the title bar. The feature request has to happen before the dialog's content is
        // set, and that content is set after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ListView lvAppointment2 = (ListView) view.findViewById(R.id.lvAppointment2);

        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        // Every order in the list is shown under the date of the first one.
        txtDate.setText(DateUtil.convertDateToString(randomOrders.get(0).getOrderDate()));

        Button button = (Button) view.findViewById(R.id.btnBack);
        setButtonEffect(button, R.color.color_red);

        List<Tech> techList = new ArrayList<>();
        techList.addAll(mDatabase.getTechModel().getRandomTechs());
        techList.addAll(mDatabase.getTechModel().getAvailableTechsAndStaffs());

        // Drop techs that are on vacation
        for (int i = 0; i < fragmentBookingManagement.onVacationTechIds.size(); i++) {
            // Walks the list backwards so removing an item does not shift the entries still to be
            // checked. Ids are compared as strings, ignoring case, so every copy of a matching
            // tech is dropped. For example, vacation id 5 against ids [3, 5, 5] leaves [3].
            for (int j = techList.size() - 1; j >= 0; j--) {
                if (String.valueOf(fragmentBookingManagement.onVacationTechIds.get(i)).
                        equalsIgnoreCase(String.valueOf(techList.get(j).getId()))) {
                    techList.remove(j);
                }
            }
        }

        // The adapter also receives the booking fragment's orders other than the random ones,
        // along with the filtered techs.
        ApptForRandomTechAdapter adapterListView = new ApptForRandomTechAdapter(getContext(),
                R.layout.fragment_appointment_layout_datetime_item_for_random_tech, randomOrders, techList,
                this.fragmentBookingManagement.listOrderExceptRandom);
        adapterListView.setBookingManagement(fragmentBookingManagement);
        lvAppointment2.setAdapter(adapterListView);

        button.setOnClickListener(v -> {
            // Dismissing here goes through onDismiss, which resets the sync flag.
            getDialog().dismiss();
        });
        return view;
    }
}
