/*
 * Wraps the row of GuestListTechAdapter: each list row holds the parent's tech row in layoutTech,
 * plus a strip of ticket buttons rebuilt in layoutTickets on every bind. Each constructor sets a
 * different owner, a fragment or a dialog, and a ticket click goes to that owner's editTurnDetail
 * with the tech, the ticket and its index.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentGuestList;
import com.telrolio.app.fragment.TurnTrackerDialog;
import com.telrolio.app.model.Tech;
import com.telrolio.app.model.TechBillDetail;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

/**
 * Tech list of the manual monitor: each row is the tech row of GuestListTechAdapter (status,
 * select, release, turn) followed by one button per ticket of the day (the tech's bill details
 * and pre-applied turns, oldest first). A ticket button shows its time, amount and turns, and
 * opens the owner's turn edit for that ticket.
 */
public class GuestListTechFullAdapter extends GuestListTechAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private FragmentGuestList fragmentGuestList;
    /**
     * Set only by the dialog constructor, which leaves fragmentGuestList null; the click handler
     * relies on that to pick the owner.
     */
    private TurnTrackerDialog turnTrackerDialogOwner;

    public GuestListTechFullAdapter(Context context, List<Tech> list, FragmentGuestList fragmentGuestList) {
        super(context, list, fragmentGuestList);
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.fragmentGuestList = fragmentGuestList;
    }

    public GuestListTechFullAdapter(Context context, List<Tech> list, TurnTrackerDialog turnTrackerDialog) {
        super(context, list, turnTrackerDialog);
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.turnTrackerDialogOwner = turnTrackerDialog;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Outer rows are recycled, and the parts inside are rebound or rebuilt below.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_guest_list_tech_full_item, parent, false);
        }
        // The tech row inside is recycled through GuestListTechAdapter, which binds all of it.
        LinearLayout layoutTech = view.findViewById(R.id.layoutTech);
        // The child already in layoutTech is passed as the convertView, so the parent rebinds it
        // instead of making a new one. On a fresh row it is null, and the returned view is added
        // once, keeping a single tech row per list row.
        View techRow = super.getView(position, layoutTech.getChildCount() > 0 ? layoutTech.getChildAt(0) : null, layoutTech);
        if (layoutTech.getChildCount() == 0) {
            layoutTech.addView(techRow);
        }

        final Tech tech = getItem(position);
        LinearLayout layoutTickets = view.findViewById(R.id.layoutTickets);
        // The buttons are rebuilt on each call because a recycled row still holds the previous
        // tech's tickets.
        layoutTickets.removeAllViews();
        // The details list must not be null here; an empty list leaves the strip empty.
        List<TechBillDetail> details = tech.getTechBillDetails();
        for (int i = 0; i < details.size(); i++) {
            final TechBillDetail detail = details.get(i);
            // Captured for the click handler: the index is 0-based, while the label counts from 1.
            final int ticketIndex = i;
            Button btnTicket = new Button(mContext);
            Double subTotal = detail.getSubTotal();
            // The label has two lines: the first has "#" with the 1-based number and the time as
            // h:mm a. The second has the subtotal, or "-" when it is null, then the turn count
            // followed by " T".
            btnTicket.setText(String.format("#%s %s\n%s | %s T",
                    i + 1,
                    DateUtil.formatDate(detail.getTransDate(), "h:mm a"),
                    subTotal == null ? "-" : "$" + FormatUtils.df2.format(subTotal),
                    FormatUtils.df2max.format(detail.getNoOfTurn())));
            btnTicket.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            btnTicket.setTextColor(Color.WHITE);
            btnTicket.setGravity(Gravity.CENTER);
            btnTicket.setAllCaps(false);
            btnTicket.setBackgroundResource(R.drawable.service_submit);
            // A ticket without a bill is a pre-applied turn, shown in another colour.
            AbstractFragment.setButtonEffect(btnTicket, detail.getTechBillId() == null ? R.color.color_teal : R.color.color_blue_light);
            // Each button is as wide as its text and fills the strip's height, with 2-pixel
            // margins on all sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(2, 2, 2, 2);
            btnTicket.setLayoutParams(params);
            // fragmentGuestList is tested first; with the dialog constructor it is null, so the
            // dialog handles the edit.
            btnTicket.setOnClickListener(v -> {
                if (fragmentGuestList != null) {
                    fragmentGuestList.editTurnDetail(tech, detail, ticketIndex);
                } else {
                    turnTrackerDialogOwner.editTurnDetail(tech, detail, ticketIndex);
                }
            });
            layoutTickets.addView(btnTicket);
        }
        return view;
    }
}
