/*
 * Adapts a list of HourRange rows for a list view, where each row has a "from" and a "to" spinner
 * and a remove button. Each spinner shows 12-hour labels from 8 AM to 9 PM and writes the matching
 * 24-hour number back into the row's HourRange when a label is picked. Removing a row deletes it
 * from the list the adapter was built with, then asks the PromotionDiscount parent to re-render,
 * so the parent and the adapter work on the same list.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.promotion.PromotionDiscount;
import com.telrolio.app.model.HourRange;
import com.telrolio.app.util.NumberUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class HourRangeAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so removals made by the remove button change the caller's
     * list.
     */
    private List<HourRange> list;
    private LayoutInflater inflater;
    private Context mContext;
    private PromotionDiscount parent;

    /**
     * Returns this so the call can be chained after the constructor; without a parent, removal
     * still changes the list but nothing is re-rendered.
     */
    public HourRangeAdapter setParent(PromotionDiscount parent) {
        this.parent = parent;
        return this;
    }

    /**
     * Linear scan that returns the first key whose value equals the given one, or null when none
     * does; with the hour map, value "13" gives key "1 PM".
     */
    private static Object getKeyFromValue(Map hm, Object value){
        for(Object o:hm.keySet()){
            if(Objects.equals(hm.get(o),value)) {
                return o;
            }
        }
        return null;
    }

    public HourRangeAdapter(Context c, List<HourRange> list) {
        this.mContext = c;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HourRange getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the recycled view is ignored, so each row gets
        // its own spinners and listeners bound to its own item.
        final View hourRowView = inflater.inflate(R.layout.adapter_hour_range, null);
        final HourRange item = list.get(position);
        // LinkedHashMap keeps insertion order, so the key order here is also the spinner index
        // order that the setSelection calls below rely on; values are 24-hour strings 8 to 21.
        final LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("8 AM", "8");
        map.put("9 AM", "9");
        map.put("10 AM", "10");
        map.put("11 AM", "11");
        map.put("12 PM", "12");
        map.put("1 PM", "13");
        map.put("2 PM", "14");
        map.put("3 PM", "15");
        map.put("4 PM", "16");
        map.put("5 PM", "17");
        map.put("6 PM", "18");
        map.put("7 PM", "19");
        map.put("8 PM", "20");
        map.put("9 PM", "21");

        final Spinner spinnerFrom = hourRowView.findViewById(R.id.fromHour);
        CustomArrayAdapter adapter = new CustomArrayAdapter(mContext, map.keySet().toArray(new String[0]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.setTextSize(20.0F);
        spinnerFrom.setAdapter(adapter);
        spinnerFrom.setPrompt("SELECT FROM:");
        spinnerFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected label is mapped back to its 24-hour string before parsing, so
                // picking "3 PM" stores 15.
                String from = map.get(spinnerFrom.getSelectedItem());
                item.setFromHour(NumberUtil.parseInt(from));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Built from the same key set as the "from" spinner, so both spinners share one index
        // order.
        final Spinner spinnerToHour = hourRowView.findViewById(R.id.toHour);
        CustomArrayAdapter adapter2 = new CustomArrayAdapter(mContext, map.keySet().toArray(new String[0]));
        adapter2.setTextSize(20.0F);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerToHour.setPrompt("SELECT TO:");
        spinnerToHour.setAdapter(adapter2);
        spinnerToHour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String toHour = map.get(spinnerToHour.getSelectedItem());
                item.setToHour(NumberUtil.parseInt(toHour));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Converts the stored hour to a label and then to its index: fromHour 13 gives "13", then
        // "1 PM", then index 5. An hour outside 8 to 21 finds no key, and indexOf(null) yields -1.
        spinnerFrom.setSelection(new ArrayList<String>(map.keySet()).indexOf(getKeyFromValue(map, item.getFromHour() + "")));
        spinnerToHour.setSelection(new ArrayList<String>(map.keySet()).indexOf(getKeyFromValue(map, item.getToHour() + "")));
        Button btnRemove = hourRowView.findViewById(R.id.btnRemove);
        AbstractFragment.setButtonEffect(btnRemove,R.color.color_red);
        // position is captured when the row is bound, so the removal depends on the parent
        // re-rendering the rows afterwards to keep the positions current.
        btnRemove.setOnClickListener((View.OnClickListener) v -> {

            list.remove(position);
            if (parent!=null){
                parent.renderHours();
            }
        });
        return hourRowView;
    }
}
