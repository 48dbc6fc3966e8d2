/*
 * Shows a list of SDRInfo entries, inflating item_sdr_unit rows or reusing recycled ones. Each row
 * hands all of its display to the SamwonSdrUnit it contains.
 */
package com.beldalor.tempmeter.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldalor.tempmeter.R;
import com.beldalor.tempmeter.info.SDRInfo;

import java.util.List;

/**
 * The SDR item list adapter 
 */
public class SDRListAdapter extends BaseAdapter {

	private Context _parent = null;
	private List<SDRInfo> _devices = null;

	public SDRListAdapter(Context parent, List<SDRInfo> data) {
		_parent = parent;
		_devices = data;
	}

	public int getCount() {
		return _devices.size();
	}

	public SDRInfo getItem(int i) {
		return _devices.get(i);
	}

	/**
	 * The row id is the position.
	 */
	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			// generate a new view
			LayoutInflater inflater = (LayoutInflater) _parent
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.item_sdr_unit, parent, false);
		}

		final SDRInfo info = getItem(position);

		// The row layout must contain a SamwonSdrUnit with id sdrUnit. Calling setSDRInfo on every
		// call replaces whatever a recycled row showed.
		SamwonSdrUnit unit = (SamwonSdrUnit) v.findViewById(R.id.sdrUnit);

		unit.setSDRInfo(info);		

		return v;
	}
}
