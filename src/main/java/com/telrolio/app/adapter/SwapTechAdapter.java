/*
 * Lists techs as rows that show only their nickname. The busy-tech row layout is reused, with the
 * per-day total and turn fields removed.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.model.Tech;

import java.util.List;

public class SwapTechAdapter extends BaseAdapter{
	
	private List<Tech> lstTech;
	private LayoutInflater inflater;

	public SwapTechAdapter(Context context, List<Tech> lstTech) {
		this.lstTech = lstTech;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return this.lstTech.size();
	}

	@Override
	public Tech getItem(int index) {
		return this.lstTech.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Unboxes the tech id directly, so a tech without an id cannot be asked for its item id.
		return this.lstTech.get(index).getId();
	}

	@Override
	public View getView(int index, View view, ViewGroup vg) {
		Tech tech = this.getItem(index);
		// Uses GONE rather than INVISIBLE on the two extra fields, so the name takes up their
		// space.
		view = inflater.inflate(R.layout.adapter_tech_busy, null);
		((TextView) view.findViewById(R.id.adapter_tech_totalPerDay)).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.adapter_tech_turn)).setVisibility(View.GONE);

		((TextView)view.findViewById(R.id.adapter_tech_name)).setText(tech.getNickName());
		return view;
	}

}
