/*
 * Feeds a list of DeviceInfo entries to a list view, one row per device, reusing recycled row
 * views. Each row shows the name and type only when they are non-empty, always shows address and
 * port, and shows the edit and delete buttons only when the entry's isShowTools flag is set. Row
 * and button clicks call back into the hosting activity, which must be a DeviceListActivity
 * because each handler casts _parent to it.
 */
package com.beldalor.tempmeter.control;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldalor.tempmeter.R;
import com.beldalor.tempmeter.info.DeviceInfo;
import com.beldalor.tempmeter.scene.DeviceListActivity;
import com.beldalor.tempmeter.scene.MessageActivity;

import java.util.List;

/**
 * The device item list adapter 
 */
public class DeviceListAdapter extends BaseAdapter {

	private Context _parent = null;
	private List<DeviceInfo> _devices = null;

	/**
	 * The list must not be null, since its size is read right away.
	 */
	public DeviceListAdapter(Context parent, List<DeviceInfo> devices) {
		_parent = parent;
		_devices = devices;
		System.out.println("this._devices.size()=" + _devices.size());
	}

	public int getCount() {
		return _devices.size();
	}

	public DeviceInfo getItem(int i) {
		return _devices.get(i);
	}

	/**
	 * The row id is simply the position.
	 */
	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// A recycled row still holds another device's values, so every field and listener below is
		// set again on each call.
		if (v == null) {
			// 새로운뷰 생성
			LayoutInflater inflater = (LayoutInflater) _parent
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.item_regist_device, parent, false);
		}

		final DeviceInfo info = getItem(position);

		APTextView deviceName = (APTextView) v.findViewById(R.id.deviceName);
		APTextView deviceType = (APTextView) v.findViewById(R.id.deviceType);
		APTextView deviceAddress = (APTextView) v
				.findViewById(R.id.deviceAddress);

		APButton btnEdit = (APButton) v.findViewById(R.id.btnEdit);
		APButton btnDelete = (APButton) v.findViewById(R.id.btnDelete);

		// Setting GONE rather than clearing the text lets an empty name take up no space in the
		// row.
		if (info.getDeviceName() != null
				&& info.getDeviceName().length() != 0) {
			deviceName.setVisibility(View.VISIBLE);
			deviceName.setText(info.getDeviceName());

		} else {
			deviceName.setVisibility(View.GONE);
		}

		if (info.getDeviceType() != null
				&& info.getDeviceType().length() != 0) {
			deviceType.setVisibility(View.VISIBLE);
			deviceType.setText(info.getDeviceType());

		} else {
			deviceType.setVisibility(View.GONE);
		}

		// The address line is built by joining the IP address and port with a colon.
		deviceAddress.setText(info.getIpAddress() + ":"
				+ info.getPortNumber());

		// isShowTools decides whether edit and delete appear, and both always share one
		// visibility.
		if (!info.isShowTools()) {
			btnEdit.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);

		} else {
			btnEdit.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
		}

		// Each handler captures this row's info as a final value, so a click acts on the device
		// the row shows now. Rebinding on reuse replaces the earlier listener.
		btnEdit.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				((DeviceListActivity) _parent).modifyDevice(info);
			}
		});
		
		// Delete passes the device to the activity's removeDevice method.
		btnDelete.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent alertIntent = new Intent(_parent, MessageActivity.class);
				alertIntent.putExtra("message", _parent.getString(R.string.msg_remove_device));
				alertIntent.putExtra("buttonNames", new String[] { "Yes", "No" });
				alertIntent.putExtra("command", "remove_device");

				((DeviceListActivity) _parent).removeDevice(info);
			}
		});
		
		// A tap anywhere on the row selects the device through the activity.
		v.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				((DeviceListActivity) _parent).selectDevice(info);

			}
		});

		// The colors are ARGB values: a selected row gets white at alpha 0x10, a faint tint, and
		// other rows get alpha zero, which shows no tint.
		if (info.isSelected())
			v.setBackgroundColor(0x10ffffff);
		else
			v.setBackgroundColor(0xffffff);

		return v;
	}
}
