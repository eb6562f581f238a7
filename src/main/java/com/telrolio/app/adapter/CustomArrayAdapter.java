/*
 * Backs a spinner with a String array that the adapter keeps itself. It overrides ArrayAdapter's
 * count and item lookup so both read that array, including after setData swaps it. The closed view
 * is a fresh custom_spinner_item whose padding, gravity, weight, colour and size come from adapter
 * fields, with a dropdown arrow on the right. The open list reuses ArrayAdapter's
 * simple_list_item_1 rows, restyled with a fixed size and colour, the alignment field and
 * alternating backgrounds. The styling setters only change fields, so they affect rows drawn
 * afterwards.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrolio.app.R;

public class CustomArrayAdapter extends ArrayAdapter<String> {
    private String[] data;
    private Context mContext;
    private float textSize = 16;
    /**
     * gravity is used only by the closed view.
     */
    private int gravity = Gravity.CENTER;
    private int paddingLeft = 0;
    private boolean monospace = false;
    /**
     * textAlignment is used only by the dropdown rows.
     */
    private int textAlignment = View.TEXT_ALIGNMENT_CENTER;
    private boolean isBold = false;
    private int color = Color.BLACK;
    private LayoutInflater inflater;

    public CustomArrayAdapter(@NonNull Context context, @NonNull String[] data) {
        super(context, android.R.layout.simple_list_item_1, data);
        this.data = data;
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setTextAlignment(final int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public CustomArrayAdapter setBold(final boolean isBold) {
        this.isBold = isBold;
        return this;
    }

    public CustomArrayAdapter setColor(final int color) {
        this.color = color;
        return this;
    }

    public CustomArrayAdapter setTextSize(final float size) {
        textSize = size;
        return this;
    }

    /**
     * Replaces the array read by getCount, getItem and getView. Nothing here notifies the adapter
     * of the change.
     */
    public void setData(String[] data) {
        this.data = data;
    }

    public String[] getData() {
        return data;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public String getItem(int index) {
        return data[index];
    }

    @Override
    public long getItemId(int index) {
        // The id is just the position, so it carries no information about the item's content.
        return index;
    }

    @Override
    public View getView(final int position, final View currentView, final ViewGroup parent) {

        final View itemView = inflater.inflate(R.layout.custom_spinner_item, null);
        final TextView messageView = itemView.findViewById(R.id.message);

        messageView.setPadding(paddingLeft, 0, 0, 0);

        messageView.setGravity(gravity);
        if (isBold)
            messageView.setTypeface(null, Typeface.BOLD);
        else
            messageView.setTypeface(null, Typeface.NORMAL);
        messageView.setTextColor(color);
        // Unlike the dropdown rows, this text uses the adapter's textSize in sp, which is 16
        // unless changed.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // A resource id of 0 leaves a side without a drawable, so only the right side gets the
        // arrow.
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_dropdown, 0);
        messageView.setText(getItem(position));

        return itemView;
    }

    @Override
    public View getDropDownView(int position, View currentView, ViewGroup parent) {

        View view = super.getDropDownView(position, currentView, parent);
        // LayoutParams height is in pixels, so each dropdown row is 55px tall regardless of screen
        // density.
        view.getLayoutParams().height = 55;

        // The cast relies on simple_list_item_1 having a TextView as its root.
        TextView textView = (TextView) view;
        if (monospace)
            textView.setTypeface(Typeface.MONOSPACE);
        textView.setTextSize(22);
        textView.setTextColor(Color.BLACK);
        textView.setTextAlignment(textAlignment);
        // Only start-aligned rows get the extra left inset. For example, with paddingLeft 10 the
        // text starts 210px in.
        if (textAlignment == View.TEXT_ALIGNMENT_TEXT_START)
            textView.setPadding(paddingLeft + 200, 0, 0, 0);
        // Odd positions are light gray and even positions white, so position 0 is white, 1 is gray
        // and 2 is white.
        if (position % 2 == 1) {
            textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_light_gray)); // Set the background color
        } else {
            textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_white)); // Set the background color
        }
        return view;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    /**
     * Finds the entry equal to the id's decimal string, so id 7 matches "7", and a null id
     * searches for "null". When nothing matches it returns 0, which cannot be told apart from a
     * match at the first entry.
     */
    public int getPosition(Integer itemId) {
        for (int i = 0; i < data.length; i++) {
            if (data[i].equals(String.valueOf(itemId))) {
                return i;
            }
        }
        return 0;
    }

    public void setMonospace(boolean monospace) {
        this.monospace = monospace;
    }
}
