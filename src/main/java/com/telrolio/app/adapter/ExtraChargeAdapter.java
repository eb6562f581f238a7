/*
 * Binds a list of ExtraChargeDetail rows to an AdapterView, and the screen type set through
 * setScreenType decides how each row looks. getView inflates a new row on every call and picks one
 * of two layouts. It fills in the name and price, then applies per-screen formatting, and for
 * FIXTICKET it adds a click handler that edits the shared list and asks the attached
 * FragmentFixTicket to re-render. The deleted and new flags on each item are styled last, so they
 * override the per-screen colours. The list is held by reference, so edits made here are seen by
 * whoever passed it in.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.fragment.FragmentFixTicket;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class ExtraChargeAdapter extends BaseAdapter {
    /**
     * Used only to resolve the light gray colour resource for OPPOSITE_MAIN rows.
     */
    private Context mContext;
    private List<ExtraChargeDetail> list;
    private LayoutInflater inflater;

    /**
     * Takes an item id, not a position; getView compares it with getItemId, and only MAIN rows get
     * the red highlight.
     */
    public void setSelected(long selected) {
        this.selected = selected;
    }

    /**
     * With -1, no row is highlighted unless an item actually has id -1.
     */
    private long selected = -1;
    /**
     * Defaults to MAIN, so an adapter built without setScreenType uses the main layout and
     * currency formatting.
     */
    private ScreenType screenType = ScreenType.MAIN;
    /**
     * Read only by the FIXTICKET click handler, so it must be set before such a row can be tapped.
     */
    private FragmentFixTicket fragmentFixTicket;

    public ExtraChargeAdapter(Context context, List<ExtraChargeDetail> list) {
        // Cache context.
        this.mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public ExtraChargeAdapter setScreenType(ScreenType screenType) {
        this.screenType = screenType;
        return this;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ExtraChargeDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from the model, which lets setSelected match rows by id rather than by
        // position.
        return list.get(position).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View v;

        // MAIN uses its own layout; every other screen type shares adapter_extra_charge.
        if (this.screenType == ScreenType.MAIN) {
            v = inflater.inflate(R.layout.adapter_extra_charge_main, null);
        } else {
            v = inflater.inflate(R.layout.adapter_extra_charge, null);
        }

        TextView textName = v.findViewById(R.id.textName);

        ExtraChargeDetail model = getItem(position);

        textName.setText(list.get(position).getName());
        TextView textPrice = v.findViewById(R.id.textPrice);
        switch (screenType) {
            case MAIN:
                textPrice.setText(FormatUtils.dfCurrency.format(getItem(position).getPrice()));
                textName.setTextColor(Color.BLACK);
                textPrice.setTextColor(Color.BLACK);
                v.setPadding(2, 2, 2, 2);

                // Only the main screen highlights the selected row; other screen types ignore
                // selected.
                if (getItemId(position) == selected) {
                    v.setBackgroundColor(Color.RED);
                }
                break;
            case REPORT:
                textPrice.setText(FormatUtils.df2.format(getItem(position).getPrice()));
                textName.setTextColor(Color.BLACK);
                textPrice.setTextColor(Color.BLACK);
                v.setPadding(2, 2, 2, 2);
                break;
            default:
                // Covers every type other than MAIN and REPORT; the nested switch adds per-type
                // tweaks, and a type it does not list keeps just the parenthesised price.
                textPrice.setText(String.format("(%s)", FormatUtils.df2.format(getItem(position).getPrice())));// add parentheses to the amount

                switch (screenType) {
                    case OPPOSITE1:
                        // Sizes here are raw pixels, whereas PAYMENT and FIXTICKET use the
                        // one-argument setTextSize, which is in scaled pixels.
                        textName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f);
                        textPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f);
                        break;
                    case PAYMENT:
                        textName.setTextSize(14f);
                        textPrice.setTextSize(14f);
                        break;
                    case FIXTICKET:
                        textName.setTextSize(14f);
                        textPrice.setTextSize(14f);

                        // Taps do nothing once the ticket is fixed. Otherwise an item marked new
                        // is dropped from the shared list, while an existing one has its deleted
                        // flag toggled, so a second tap restores it; either way the fragment
                        // redraws to show the change.
                        v.setOnClickListener(__ -> {
                            if (this.fragmentFixTicket.isFixedTicket()) {
                                return;
                            }
                            if (getItem(position).getNew()) {
                                this.list.remove(model);
                            } else {
                                model.setDeleted(!model.getDeleted());
                            }

                            this.fragmentFixTicket.renderCustomerReceipts();
                        });
                        break;
                    // Replaces the parenthesised price set above with currency formatting and
                    // larger 24px text.
                    case OPPOSITE_MAIN:
                        v.setPadding(5, 5, 5, 5);
                        textPrice.setText(FormatUtils.dfCurrency.format(getItem(position).getPrice()));
                        textPrice.setPadding(0, 0, 10, 0);
                        textName.setPadding(10, 0, 0, 0);

                        textName.setTextColor(Color.BLACK);
                        textPrice.setTextColor(Color.BLACK);
                        textName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24f);
                        textPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24f);
                        // The light gray background goes on the container that holds textName, not
                        // on the row itself.
                        View h = ((View) textName.getParent());
                        h.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_light_gray));
                        break;
                }
                break;
        }

        // Runs after the screen-specific styling, so a deleted item is shown struck through in red
        // bold whatever the screen type.
        if (model.getDeleted()) {
            textName.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textPrice.setPaintFlags(textPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textName.setTypeface(null, Typeface.BOLD);
            textPrice.setTypeface(null, Typeface.BOLD);
            textName.append("   ");
            textName.setTextColor(Color.RED);
            textPrice.setTextColor(Color.RED);
        }

        // Checked after the deleted block, so an item that is both new and deleted ends up green
        // while still struck through.
        if (model.getNew()) {
            textName.setTypeface(null, Typeface.BOLD);
            textPrice.setTypeface(null, Typeface.BOLD);
            textName.setTextColor(Color.GREEN);
            textPrice.setTextColor(Color.GREEN);
        }

        return v;
    }

    public void setFragmentFixTicket(FragmentFixTicket fragmentFixTicket) {
        this.fragmentFixTicket = fragmentFixTicket;
    }
}
