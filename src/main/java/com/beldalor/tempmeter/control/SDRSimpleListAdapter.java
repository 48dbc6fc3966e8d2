/*
 * Shows a compact list of SDRInfo entries, one item_sdr_simple_unit row each: title, value, a
 * small unit icon and an alarm indicator. Recycled rows are rebound in full on every getView call.
 */
package com.beldalor.tempmeter.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldalor.tempmeter.R;
import com.beldalor.tempmeter.info.SDRInfo;

import java.util.List;

/**
 * The simple SDR item list adapter.
 */
public class SDRSimpleListAdapter extends BaseAdapter {

	private Context _parent = null;
	private List<SDRInfo> _devices = null;

	public SDRSimpleListAdapter(Context parent, List<SDRInfo> data) {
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
			v = inflater.inflate(R.layout.item_sdr_simple_unit, parent, false);
		}

		final SDRInfo info = getItem(position);

		APTextView channelName = (APTextView) v
				.findViewById(R.id.channelName);
		channelName.setText(info.title);

		APTextView channelValue = (APTextView) v
				.findViewById(R.id.channelValue);

		channelValue.setText(info.deviceValue);

		ImageView valueUnit = (ImageView) v.findViewById(R.id.valueUnit);
		// deviceUnit is used directly as an index into SamwonUnit.UNIT_RES_SMALL, so it must lie
		// within that array's bounds.
		valueUnit.setBackgroundResource(SamwonUnit.UNIT_RES_SMALL[info.deviceUnit]);

		APButton alarm = (APButton) v.findViewById(R.id.alarm);
		// The alarm button is selected when any of the first four alarm flags is true. For
		// example, flags false, true, false, false select it. alStatus must therefore hold at
		// least four entries.
		alarm.setSelected(info.alStatus[0] || info.alStatus[1] || info.alStatus[2] || info.alStatus[3]);

		return v;
	}
}
