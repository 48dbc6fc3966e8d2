/*
 * Shows the saved panels and lets the user add, edit, remove and select one, then connect to it.
 * Edits go to a private copy of AppContext's device list, and each change is saved through
 * storeDevices. The copy is written back into AppContext's list in onDestroy. Child screens are
 * started for a result: RegistDeviceActivity to register, modify or connect, and MessageActivity
 * for confirmations. recentTarget carries the affected panel from modifyDevice or removeDevice to
 * the callback that handles the answer. After a successful connect, "AMI" is sent over the socket
 * protocol, and onSocketResponse picks the next screen from the reply text.
 */
package com.beldalor.tempmeter.scene;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dranorex.android.aplib.tools.ActivityManager;
import com.beldalor.tempmeter.R;
import com.beldalor.tempmeter.control.APButton;
import com.beldalor.tempmeter.control.DeviceListAdapter;
import com.beldalor.tempmeter.core.AppConstants;
import com.beldalor.tempmeter.core.AppContext;
import com.beldalor.tempmeter.ext.TempMeterExtendedActivity;
import com.beldalor.tempmeter.info.DeviceInfo;
import com.beldalor.tempmeter.info.SendMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends TempMeterExtendedActivity {
	private static final String TAG = "MainActivity";	
	
	private APButton btnCancel = null;
	private APButton btnEdit = null;
	private LinearLayout noDeviceLayout = null;
	private LinearLayout buttonLayoutLine = null;
	private LinearLayout deviceLayout = null;
	private ListView deviceList = null;
	private LinearLayout buttonLayout = null;
	private APButton btnNoDeviceNew = null; 	//no device panel button		
	private APButton btnNewDevice = null;
	private APButton btnConnect = null;		
	
	private DeviceInfo recentTarget = null;	//panel being modified or removed
	private DeviceInfo selectedInfo = null; //panel selected for connection
	
	/**
	 * Working copy that the adapter renders; it holds the same DeviceInfo objects as AppContext,
	 * so flag changes on an entry are visible through both lists.
	 */
	private List<DeviceInfo> deviceInfoList = null;
	private DeviceListAdapter deviceAdapter = null;
	
	private AppContext _appCtx = null;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		
		//Finish all other activities
		final Bundle params = getIntent().getExtras();						
		ActivityManager.getInstance().finishAllActivities(getActivityName());		
		
		_appCtx = AppContext.getInstance();
		
		btnCancel = (APButton) findViewById(R.id.btnCancel);		
		// The starting Intent must carry extras, since params is read without a check. When
		// isRunning is true, the current panel becomes the selection and Cancel reconnects to the
		// passed ipAddress and portNumber instead of asking to exit.
		if (params.getBoolean("isRunning") == true) {
			//From running TEMPMeter System
			selectedInfo = _appCtx.getCurrentDeviceInfo();
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// _checkWifi has already shown the Wi-Fi alert when it returns false, so the
					// click just stops.
					if (!_checkWifi()) return;
					
					Intent connectIntent = new Intent(DeviceListActivity.this, RegistDeviceActivity.class);
					connectIntent.putExtra("state", "connecting");
					connectIntent.putExtra("ipAddress",params.getString("ipAddress"));
					connectIntent.putExtra("portNumber", params.getInt("portNumber"));
					DeviceListActivity.this.startActivityForResult(connectIntent, AppConstants.AR_CONNECT);
				}				
			});
		} else {			
			// Cancel asks a Yes/No question with command app_exit; onAlertClose in this class acts
			// only on remove_device.
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent alertIntent = new Intent(DeviceListActivity.this, MessageActivity.class);
					alertIntent.putExtra("message", DeviceListActivity.this.getString(R.string.msg_app_exit));
					alertIntent.putExtra("buttonNames", new String[]{"Yes", "No"});
					alertIntent.putExtra("command", "app_exit");
					DeviceListActivity.this.startActivityForResult(alertIntent, AppConstants.AR_MESSAGE);					
				}
			});
		}		
		btnEdit = (APButton) findViewById(R.id.btnEdit);		
		noDeviceLayout = (LinearLayout) findViewById(R.id.noDeviceLayout);
		deviceLayout = (LinearLayout) findViewById(R.id.deviceLayout);
		btnNoDeviceNew = (APButton) findViewById(R.id.btnNoDeviceNew);
		buttonLayoutLine = (LinearLayout)  findViewById(R.id.buttonLayoutLine);		
		buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
		deviceInfoList = new ArrayList<DeviceInfo>();
		// Copying the list means adds and removes don't touch AppContext's list until onDestroy
		// copies them back.
		deviceInfoList.addAll(_appCtx.getDevices());
		
		deviceAdapter = new DeviceListAdapter(this, deviceInfoList);
		deviceList = (ListView) findViewById(R.id.deviceList);
		// A null divider with zero height draws the rows with no separator lines.
		deviceList.setDivider(null);
		deviceList.setDividerHeight(0);
		deviceList.setAdapter( deviceAdapter);		
		btnNewDevice = (APButton) findViewById(R.id.btnNewDevice);
		btnConnect = (APButton) findViewById(R.id.btnConnect);
		
		// Either the list, its button bar and the Edit button are active, or only the empty-state
		// panel shows; the same switch is repeated after every change to the list.
		if (_appCtx.getDevices().size() > 0) {			
			btnEdit.setEnabled(true);
			noDeviceLayout.setVisibility(View.GONE);
			deviceLayout.setVisibility(View.VISIBLE);			
			buttonLayoutLine.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
		} else {
			deviceLayout.setVisibility(View.GONE);
			buttonLayoutLine.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			btnEdit.setEnabled(false);			
			noDeviceLayout.setVisibility(View.VISIBLE);			
		}					
		_registEvents();					
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}	
	
	/**
	 * Opens the edit screen for the panel
	 */
	public void modifyDevice(final DeviceInfo info) {
		// Stored before the screen opens so the AR_DEVICE_MODIFY result updates this exact object;
		// a second modify or remove before that result would redirect it.
		recentTarget = info;
		
		Intent registIntent = new Intent(DeviceListActivity.this, RegistDeviceActivity.class);
		registIntent.putExtra("deviceName", info.getDeviceName());
		registIntent.putExtra("ipAddress", info.getIpAddress());
		registIntent.putExtra("portNumber", info.getPortNumber());
		registIntent.putExtra("state", "modify");
		DeviceListActivity.this.startActivityForResult(registIntent, AppConstants.AR_DEVICE_MODIFY);	
	}	
	
	/**
	 * Asks to confirm removing the panel
	 */
	public void removeDevice(final DeviceInfo info) {
		// The object to delete is kept here until the confirm dialog answers in onAlertClose.
		recentTarget = info;
		
		Intent alertIntent = new Intent(DeviceListActivity.this, MessageActivity.class);
		alertIntent.putExtra("message", DeviceListActivity.this.getString(R.string.msg_remove_device));
		alertIntent.putExtra("buttonNames", new String[]{"Yes", "No"});
		alertIntent.putExtra("command", "remove_device");
		DeviceListActivity.this.startActivityForResult(alertIntent, AppConstants.AR_MESSAGE);		
	}	
	
	/**
	 * Single selection: info is flagged and every entry not equal to it is cleared, so
	 * selectedInfo and the flag on the row agree.
	 */
	public void selectDevice(DeviceInfo info) {		
		info.setSelected(true);
		selectedInfo = info;
		for (int i = 0 ; i < deviceInfoList.size() ; i ++) {
			if (!deviceInfoList.get(i).equals(info))
				deviceInfoList.get(i).setSelected(false);
		}
		deviceAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onAlertClose(String command, int resultCode) {
		super.onAlertClose(command, resultCode);
		
		// resultCode 1 is the first (Yes) button of MessageActivity's two-button layout.
		// remove(Object) matches by equals, and the shortened list is saved at once.
		if ( command.equals("remove_device") && resultCode == 1) {
			deviceInfoList.remove(recentTarget);
			_appCtx.storeDevices(DeviceListActivity.this, deviceInfoList);
			
			for (DeviceInfo info : deviceInfoList)
				info.setShowTools(false);
			if (deviceInfoList.size() == 0) {
				btnEdit.setEnabled(false);
				noDeviceLayout.setVisibility(View.VISIBLE);
				deviceLayout.setVisibility(View.GONE);
				buttonLayoutLine.setVisibility(View.GONE);
				buttonLayout.setVisibility(View.GONE);
			} else {
				btnEdit.setEnabled(true);
				noDeviceLayout.setVisibility(View.GONE);
				deviceLayout.setVisibility(View.VISIBLE);
				buttonLayoutLine.setVisibility(View.VISIBLE);
				buttonLayout.setVisibility(View.VISIBLE);
			}
			
			// Edit mode is switched off after a removal so the rows go back to plain display.
			btnEdit.setSelected(false);
			deviceAdapter.notifyDataSetChanged();			
		}				
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == AppConstants.AR_DEVICE_MODIFY) {
			if (resultCode == RESULT_OK) {
				//modified panels			
				recentTarget.setDeviceName(data.getStringExtra("deviceName"));
				recentTarget.setIpAddress(data.getStringExtra("ipAddress"));
				recentTarget.setPortNumber(data.getIntExtra("portNumber", 5000));
				
				_appCtx.storeDevices(DeviceListActivity.this, deviceInfoList);
				
				for (DeviceInfo info : deviceInfoList)
					info.setShowTools(false);
				btnEdit.setSelected(false);
				if (deviceInfoList.size() > 0) {
					noDeviceLayout.setVisibility(View.GONE);
					deviceLayout.setVisibility(View.VISIBLE);
					buttonLayoutLine.setVisibility(View.VISIBLE);
					buttonLayout.setVisibility(View.VISIBLE);
				} else {
					noDeviceLayout.setVisibility(View.VISIBLE);
					deviceLayout.setVisibility(View.GONE);
					buttonLayoutLine.setVisibility(View.GONE);
					buttonLayout.setVisibility(View.GONE);
				}				
				deviceAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == AppConstants.AR_DEVICE_REGIST) {
			if (resultCode == RESULT_OK) {
				//Created new panel
				DeviceInfo newDevice = new DeviceInfo();				
				newDevice.setDeviceName(data.getStringExtra("deviceName"));
				newDevice.setIpAddress(data.getStringExtra("ipAddress"));
				newDevice.setPortNumber(data.getIntExtra("portNumber", 5000));						
				deviceInfoList.add(newDevice);				
				_appCtx.storeDevices(DeviceListActivity.this, deviceInfoList);
				
				for (DeviceInfo info : deviceInfoList)
					info.setShowTools(false);
				btnEdit.setSelected(false);
				btnEdit.setEnabled(true);						
				noDeviceLayout.setVisibility(View.GONE);
				deviceLayout.setVisibility(View.VISIBLE);
				buttonLayoutLine.setVisibility(View.VISIBLE);
				buttonLayout.setVisibility(View.VISIBLE);				
				deviceAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == AppConstants.AR_CONNECT) {
			if (resultCode == RESULT_OK) {											
				// Runs only after RegistDeviceActivity reports a successful connect; "AMI" is sent
				// with an empty message, and its reply is handled in onSocketResponse.
				_appCtx.getSocketProtocol().sendMessage(this, "AMI", "");
			}
		}		
	}
	
	@Override
	public void onSocketResponse(SendMessageInfo smi) {				
		if (smi.command.equals("AMI")) {															
			// Only the SDR branch reads the split fields, and it needs at least three
			// comma-separated fields.
			String[] responseSplit = smi.response.split(",");
			AppContext.getInstance().setCurrentDeviceInfo(selectedInfo);			
			// The row-flag change is posted with runOnUiThread, but the rest of this method,
			// including startActivity, runs on the calling thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					selectedInfo.setSelected(false);
					deviceAdapter.notifyDataSetChanged();
				}
			});
			Intent nextIntent = null; 			
			// Matching is a case-insensitive substring test, and the order matters: "temi" is
			// tested before "temp". For example, "TEMI 2000" lowercases to "temi 2000", which
			// contains both "temi" and "2000", so TEMIActivity opens.
			if (smi.response.toLowerCase().indexOf("temi") > -1) {
				selectedInfo.setDeviceType("TEMI Series"); 				
				if (smi.response.toLowerCase().indexOf("1000") > -1 || smi.response.toLowerCase().indexOf("2000") > -1) {
					nextIntent = new Intent(DeviceListActivity.this, TEMIActivity.class);
				}
			} else if (smi.response.toLowerCase().indexOf("temp") > -1) {
				selectedInfo.setDeviceType("TEMP Series"); 
				// "TEMP 3001" contains "3001" and opens TEMP1LoopActivity; "TEMP 2020" contains
				// none of the first four codes, so it falls through to TEMP2LoopActivity.
				if (smi.response.toLowerCase().indexOf("2000") > -1 
					|| smi.response.toLowerCase().indexOf("2001") > -1 
					|| smi.response.toLowerCase().indexOf("3000") > -1
					|| smi.response.toLowerCase().indexOf("3001") > -1) {
					nextIntent = new Intent(DeviceListActivity.this, TEMP1LoopActivity.class);
				} else if (smi.response.toLowerCase().indexOf("2020") > -1 
					|| smi.response.toLowerCase().indexOf("2021") > -1) {
					nextIntent = new Intent(DeviceListActivity.this, TEMP2LoopActivity.class);
				} else if (smi.response.toLowerCase().indexOf("1000") > -1 || smi.response.toLowerCase().indexOf("1000HC") > -1) {
					nextIntent = new Intent(DeviceListActivity.this, TEMP1000Activity.class);
				}	
			} else if (smi.response.toLowerCase().indexOf("sdr") > -1) {				
				// The third field, trimmed, sets the channel count: "102" gives 2, "104" gives 4,
				// "106" gives 6 and "112" gives 12. Any other value leaves the count unchanged.
				if (responseSplit[2].trim().indexOf("102") > -1) {
					selectedInfo.setChannelCount(2);
				} else if (responseSplit[2].trim().indexOf("104") > -1) {
					selectedInfo.setChannelCount(4);
				} else if (responseSplit[2].trim().indexOf("106") > -1) {
					selectedInfo.setChannelCount(6);
				} else if (responseSplit[2].trim().indexOf("112") > -1) {
					selectedInfo.setChannelCount(12);
				}
				selectedInfo.setDeviceType("SDR Series");
				nextIntent = new Intent(DeviceListActivity.this, SDRListActivity.class);
			}			
			Log.v(TAG, "start Activity");			
			// A reply that matches no family or model opens no screen, though the device type may
			// already have been set.
			if (nextIntent != null)
				startActivity(nextIntent);
		}
	}	
	
	@Override
	public void onDestroy() {
		// Clearing and refilling the shared list replaces its contents, so other screens see the
		// panels added or removed here.
		_appCtx.getDevices().clear();
		_appCtx.getDevices().addAll(deviceInfoList);		
		super.onDestroy();
	}
	
	/**
	 * check wifi adapter
	 */
	private boolean _checkWifi() {		
		// When Wi-Fi is off, a close-only alert with command wifi_check is shown; the return value
		// re-reads the adapter state, so it is false in that case.
		WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!wifiMgr.isWifiEnabled()) {
			Intent alertIntent = new Intent(DeviceListActivity.this, MessageActivity.class);
			alertIntent.putExtra("message", getString(R.string.msg_turn_on_wifi));
			alertIntent.putExtra("buttonNames", new String[]{"close"});
			alertIntent.putExtra("command", "wifi_check");
			startActivityForResult(alertIntent, AppConstants.AR_MESSAGE);			
		} 
		return wifiMgr.isWifiEnabled();
	}
	
	private void _registEvents() {
		btnEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit toggles its own selected state, and every row shows or hides its tools to
				// match.
				btnEdit.setSelected(!btnEdit.isSelected());					
				for (DeviceInfo info : deviceInfoList)
					info.setShowTools(btnEdit.isSelected());					
				deviceAdapter.notifyDataSetChanged();
			}
		});
		// The empty-panel button and the New button below both start registration in "regist"
		// state; the result arrives in the AR_DEVICE_REGIST branch.
		btnNoDeviceNew.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent registIntent = new Intent(DeviceListActivity.this, RegistDeviceActivity.class);
				registIntent.putExtra("state", "regist");
				DeviceListActivity.this.startActivityForResult(registIntent, AppConstants.AR_DEVICE_REGIST);
			}
		});
		btnNewDevice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent registIntent = new Intent(DeviceListActivity.this, RegistDeviceActivity.class);
				registIntent.putExtra("state", "regist");
				DeviceListActivity.this.startActivityForResult(registIntent, AppConstants.AR_DEVICE_REGIST);
			}
		});
		
		btnConnect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The row flags are checked rather than selectedInfo, because in running mode
				// selectedInfo is set from AppContext without any row being flagged.
				boolean isSelected = false;
				for (DeviceInfo info : deviceInfoList) {					
					if (info.isSelected()) {
						isSelected = true;
						break;
					}						
				}
				if (!isSelected) {
					Intent alertIntent = new Intent(DeviceListActivity.this, MessageActivity.class);
					alertIntent.putExtra("message", getString(R.string.msg_select_device));
					alertIntent.putExtra("buttonNames", new String[]{"close"});
					alertIntent.putExtra("command", "select_device");
					startActivityForResult(alertIntent, AppConstants.AR_MESSAGE);
				} else {
					if (!_checkWifi()) return;
					Intent connectIntent = new Intent(DeviceListActivity.this, RegistDeviceActivity.class);
					connectIntent.putExtra("state", "connecting");
					connectIntent.putExtra("ipAddress",selectedInfo.getIpAddress());
					connectIntent.putExtra("portNumber", selectedInfo.getPortNumber());
					DeviceListActivity.this.startActivityForResult(connectIntent, AppConstants.AR_CONNECT);
				}
			}
		});		
	}

	@Override
	public String getActivityName() {
		// The name passed to ActivityManager.finishAllActivities in onCreate.
		return "DeviceListActivity";
	}	
}
