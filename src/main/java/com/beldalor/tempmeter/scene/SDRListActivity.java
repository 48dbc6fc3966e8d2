/*
 * Shows live per-channel readings from the current device in a detailed view and a simple view,
 * both drawn from one shared list of SDRInfo. While the screen runs, a two-second timer sends the
 * first of three chained RRD register requests. Each reply stores its values in the shared SDR_MAP
 * and sends the next request. Once all three replies are in, the UI thread decodes the map into
 * each channel's value, range, unit, alarm bits and title. Record and alarm states drive two
 * half-second blink timers, and leaving for the device list stops monitoring and the socket.
 */
package com.beldalor.tempmeter.scene;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.tools.ActivityManager;
import com.dranorex.android.aplib.tools.Timer;
import com.dranorex.android.aplib.tools.misc.Misc;
import com.beldalor.tempmeter.R;
import com.beldalor.tempmeter.control.APButton;
import com.beldalor.tempmeter.control.APTextView;
import com.beldalor.tempmeter.control.SDRListAdapter;
import com.beldalor.tempmeter.control.SDRSimpleListAdapter;
import com.beldalor.tempmeter.core.AppConstants;
import com.beldalor.tempmeter.core.AppContext;
import com.beldalor.tempmeter.core.SocketProtocol;
import com.beldalor.tempmeter.ext.TempMeterExtendedActivity;
import com.beldalor.tempmeter.info.DeviceInfo;
import com.beldalor.tempmeter.info.SDRInfo;
import com.beldalor.tempmeter.info.SendMessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @class SDRListActivity
 * @desc  SDR 데이터 목록 화면입니다.
 *
 */
public class SDRListActivity extends TempMeterExtendedActivity {
	//controls
	private APButton btnSearch = null;
	private ListView sdrList = null;
	private ListView sdrSimpleList = null;
	/**
	 * The same list object is handed to both adapters, so a single decoding pass updates the data
	 * behind both views.
	 */
	private List<SDRInfo> sdrInfoList = null;
	private SDRListAdapter sdrAdapter = null;
	private SDRSimpleListAdapter sdrSimpleAdapter = null;
	private APButton btnSimple = null;
	private APTextView txtDeviceName = null;
	private APTextView txtIp = null;
	private APButton btnRec = null;
	private APButton btnSdcard = null;
	private APButton btnWarn = null;
	private LinearLayout simpleLayout = null;
	private LinearLayout detailLayout = null;
	
	/**
	 * A null timer means that loop is not running; the start and stop methods below use that null
	 * as their only state, for all three timers.
	 */
	private Timer monitorTimer = null;
	private HandlerInfo monitorHandler = null;
	private Timer alarmTimer = null;
	private HandlerInfo alarmHandler = null;
	private Timer recordTimer = null;
	private HandlerInfo recordHandler = null;
	
	//common lib
	private AppContext _appCtx = null;
	/**
	 * Read once in onCreate and used for the channel count, the header texts and the extras passed
	 * to the device list.
	 */
	private DeviceInfo _currentDeviceInfo = null;
	
	//common field
	private final boolean[] completeSet = new boolean[3];
	/**
	 * Indexed by channel number in onCreate, so it supplies backgrounds for at most twelve
	 * channels.
	 */
	private final int[] bgResSet = new int[] { 
			R.drawable.sdr_bg_color1
			, R.drawable.sdr_bg_color2
			, R.drawable.sdr_bg_color3
			, R.drawable.sdr_bg_color4
			, R.drawable.sdr_bg_color5
			, R.drawable.sdr_bg_color6
			, R.drawable.sdr_bg_color7
			, R.drawable.sdr_bg_color8
			, R.drawable.sdr_bg_color9
			, R.drawable.sdr_bg_color10
			, R.drawable.sdr_bg_color11
			, R.drawable.sdr_bg_color12
			};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sdr);
		
		//다른 화면 종료
		ActivityManager.getInstance().finishAllActivities(this.getActivityName()); 
		
		_appCtx = AppContext.getInstance();
		_currentDeviceInfo = _appCtx.getCurrentDeviceInfo();
		
		btnRec = (APButton)findViewById(R.id.btnRec);
		btnWarn = (APButton)findViewById(R.id.btnWarn);
		btnSdcard = (APButton)findViewById(R.id.btnSdcard);
		
		sdrInfoList = new ArrayList<SDRInfo>();
		//Initial data for each channel
		for(int i = 0; i < _currentDeviceInfo.getChannelCount(); i++) {
			// Placeholder entries show "0.0" and an empty title until the first full decoding pass
			// replaces them.
			SDRInfo si = new SDRInfo();
			si.title = "";
			for(int j = 0; j < si.alStatus.length; j++) {
				si.alStatus[j] = false;
			}
			si.deviceValue = "0.0";
			si.graphValue = "0.0";
			si.sdrType = bgResSet[i];
			sdrInfoList.add(si);
		}
		
		sdrAdapter = new SDRListAdapter(this, sdrInfoList);
		sdrList = (ListView)findViewById(R.id.sdrList);
		//Delete the line above the edge of the list-view
		sdrList.setDivider(null);
		sdrList.setDividerHeight(0);
		sdrList.setAdapter(sdrAdapter);
		
		sdrSimpleAdapter = new SDRSimpleListAdapter(this, sdrInfoList);
		sdrSimpleList = (ListView)findViewById(R.id.sdrSimpleList);
		//Delete the line above the edge of the list-view
		sdrSimpleList.setDivider(null);
		sdrSimpleList.setDividerHeight(0);
		sdrSimpleList.setAdapter(sdrSimpleAdapter);
		
		//set layou visible
		simpleLayout = (LinearLayout)findViewById(R.id.simpleLayout);
		// The detail view starts visible, which matches btnSimple starting unselected; the click
		// handler keeps the two views mutually exclusive.
		simpleLayout.setVisibility(View.GONE);
		detailLayout = (LinearLayout)findViewById(R.id.detailLayout);
		detailLayout.setVisibility(View.VISIBLE);
		
		txtDeviceName = (APTextView)findViewById(R.id.txtDeviceName);
		txtDeviceName.setText(_currentDeviceInfo.getDeviceName());
		txtIp = (APTextView)findViewById(R.id.txtIp);
		txtIp.setText(_currentDeviceInfo.getIpAddress());
		
		btnSimple = (APButton)findViewById(R.id.btnSimple);
		btnSimple.setSelected(false);
		btnSimple.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				btnSimple.setSelected(!btnSimple.isSelected());
				if(btnSimple.isSelected()) {
					simpleLayout.setVisibility(View.VISIBLE);
					detailLayout.setVisibility(View.GONE);
				} else {
					simpleLayout.setVisibility(View.GONE);
					detailLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		//Device list
		btnSearch = (APButton)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Stop regular monitoring
				_stopMonitoring();
				
				//Close socket
				SocketProtocol sp = _appCtx.getSocketProtocol();
				sp.stop();
				
				//Transition to the device list
				Intent deviceIntent = new Intent(SDRListActivity.this, DeviceListActivity.class);
				deviceIntent.putExtra("isRunning", true);
				deviceIntent.putExtra("ipAddress", _currentDeviceInfo.getIpAddress());
				deviceIntent.putExtra("portNumber", _currentDeviceInfo.getPortNumber());
				deviceIntent.putExtra("deviceType", _currentDeviceInfo.getDeviceType());
				startActivity(deviceIntent);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The null guard in _startMonitoring means repeated resumes never stack a second
		// monitoring timer.
		_startMonitoring();
	}
	
	@Override
	public void onDestroy() {
		// Every two seconds the timer calls onMonitoring by name through reflection, so the method
		// must stay public and keep its name. The blink timers stop too, so none calls into this
		// destroyed screen.
		_stopMonitoring();
		_stopAlarmAni();
		_stopRecordAni();
		
		super.onDestroy();
	}

	@Override
	public void onSocketResponse(SendMessageInfo smi) {
		if(smi.command.equals("RRD")) {
			// The last two characters are cut before splitting on commas, and the first two fields
			// are skipped, so field idx fills key idx-2. For example, three keys need a response
			// of five fields, whose fields 2 to 4 go to keys 0 to 2.
			String[] resultSet = smi.response.substring(0, smi.response.length() - 2).split(",");
			final SocketProtocol sp = _appCtx.getSocketProtocol();
			// The reply is matched to its request by the first four characters of each request,
			// tested in order, so the first matching branch wins.
			if(smi.original.startsWith(AppConstants.SDR_REQ_01.substring(0,4))) {
				String[] keySet = AppConstants.SDR_REQ_01.split(",");
				// When the field count does not match, the map keeps its old values, yet the flag
				// is still set and the chain moves on.
				if(keySet.length == resultSet.length - 2) {
					for(int idx = 2; idx < resultSet.length; idx++) {
						AppConstants.SDR_MAP.put(keySet[(idx - 2)], resultSet[idx]);
					}
				}
				completeSet[0] = true;
				// The next request is sent from inside this callback, so the three requests always
				// run in order 01, 02, 03 within a cycle.
				sp.sendMessage(SDRListActivity.this, "RRD", AppConstants.SDR_REQ_02);
			} else if(smi.original.startsWith(AppConstants.SDR_REQ_02.substring(0,4))) {
				String[] keySet = AppConstants.SDR_REQ_02.split(",");
				if(keySet.length == resultSet.length - 2) {
					for(int idx = 2; idx < resultSet.length; idx++) {
						AppConstants.SDR_MAP.put(keySet[(idx - 2)], resultSet[idx]);
					}
				}
				completeSet[1] = true;
				sp.sendMessage(SDRListActivity.this, "RRD", AppConstants.SDR_REQ_03);
			} else if(smi.original.startsWith(AppConstants.SDR_REQ_03.substring(0,4))) {
				String[] keySet = AppConstants.SDR_REQ_03.split(",");
				if(keySet.length == resultSet.length - 2) {
					for(int idx = 2; idx < resultSet.length; idx++) {
						AppConstants.SDR_MAP.put(keySet[(idx - 2)], resultSet[idx]);
					}
				}
				completeSet[2] = true;
			}
		}
		
		// This check runs after every response, not only RRD ones, and fires once the third reply
		// of a cycle has arrived.
		if(completeSet[0] == true && completeSet[1] == true && completeSet[2] == true) {
			//데이터 변환
			SDRListActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Until the third batch has once been stored in full, its title registers are
					// empty and there is nothing to draw.
					if(AppConstants.SDR_MAP.get("0410").length() == 0) return;
					int data = 0;
					int devValue = 0;
					int devValueSt = 0;
					int devValueKind = 0;
					float graphHigh = 0;
					float graphLow = 0;
					float graphGlobalHigh = 0;
					float graphGlobalLow = 0;
					String tableText = "";
					
					//Set button state
					data = Integer.parseInt(AppConstants.SDR_MAP.get("0016"), 16);
					if((data & 0x01) == 0x01) {
						_startRecordAni();
					} else {
						_stopRecordAni();
					}
					if((data & 0x02) == 0x02) {
						btnSdcard.setSelected(true);
					} else {
						btnSdcard.setSelected(false);
					}
					
					boolean alarm = false;
					int addrDiv = 0; //Displacement of numeric type according to channel number
					for(int i = 0; i < sdrInfoList.size(); i++) {
						SDRInfo cc = sdrInfoList.get(i);
						
						// Channels 6 and up sit four registers further on. For example, channel
						// index 6 reads its displacement from 404 + 4 + 96 = 504.
						int addr401 = 0; //0401 - 0409, 0417, 0419, 0420, 0422 ~ 0441
						if(i >= 6) addr401 = 4;
						// After the first pass, addrDiv always equals i * 16, the stride between
						// channel register blocks.
						if(i > 0) addrDiv += 16;
						
						//현재값
						devValue = _parseInt(AppConstants.SDR_MAP.get(Misc.getPad((i + 1), 4, "0", false)));
						
						//displacement 자릿수 : 404, 420, 436, 452, ...
						//bit 지형 : 21.98 => 2198 : displacement가 2이면 나눗셈 2번 수행
						int displacement = _parseInt(AppConstants.SDR_MAP.get(Misc.getPad(404 + addr401 + i * 16, 4, "0", false)));
						
						//value state : +OVER, -OVER, S.OPEN
						devValueSt = _parseInt(AppConstants.SDR_MAP.get(Misc.getPad((35 + i), 4, "0", false)));
						//range kind : 2 uses the 0-100% value setting
						devValueKind = _parseInt(AppConstants.SDR_MAP.get(Misc.getPad(401 + addr401 + i * 16, 4, "0", false)));
						//real time value : 406
						graphHigh = _parseInt(AppConstants.SDR_MAP.get(Misc.getPad(406 + addr401 + i * 16, 4, "0", false)));
						//real time value : 407
						graphLow = _parseInt(AppConstants.SDR_MAP.get(Misc.getPad(407 + addr401 + i * 16, 4, "0", false)));
						//0-100% value setting : 408
						graphGlobalHigh = _parseInt(AppConstants.SDR_MAP.get(Misc.getPad(408 + addr401 + i * 16, 4, "0", false)));
						//0-100% value setting : 409
						graphGlobalLow = _parseInt(AppConstants.SDR_MAP.get(Misc.getPad(409 + addr401 + i * 16, 4, "0", false)));
						
						// When the range kind is 2, the graph limits come from the 0-100% settings
						// at 408/409; otherwise from 406/407. In both cases they are scaled by the
						// displacement and printed with that many decimals.
						tableText = "%." + displacement + "f";
						cc.graphHigh = String.format(tableText, (devValueKind == 2 ? graphGlobalHigh : graphHigh) / (float)Math.pow(10, displacement));
						tableText = "%." + displacement + "f";
						cc.graphLow = String.format(tableText, (devValueKind == 2 ? graphGlobalLow : graphLow) / (float)Math.pow(10, displacement));
						
						// The state bits are tested in priority order +OVER, -OVER, S.OPEN.
						// Out-of-range states pin the graph to the matching limit instead of a
						// number.
						if((devValueSt & 0x01) == 0x01) {
							cc.deviceValue = "+OVER";
							cc.graphValue = cc.graphHigh;
						} else if((devValueSt & 0x02) == 0x02) {
							cc.deviceValue = "-OVER";
							cc.graphValue = cc.graphLow;
						} else if((devValueSt & 0x04) == 0x04) {
							cc.deviceValue = "S.OPEN";
							cc.graphValue = cc.graphHigh;
						} else {
							tableText = "%." + displacement + "f";
							cc.deviceValue = String.format(tableText, devValue / Math.pow(10, displacement));
							cc.graphValue = cc.deviceValue;
						}
						
						// This is the same per-channel block layout as the other registers, at
						// offset 403.
						int tempIdx = 403 + addr401 + addrDiv;
						int temp = _parseInt(AppConstants.SDR_MAP.get(Misc.getPad(tempIdx, 4, "0", false)));
						cc.deviceUnit = temp;
						
						//alert
						int alert = _parseInt(AppConstants.SDR_MAP.get(Misc.getPad(20 + i, 4, "0", false)));
						int bits = 0x01;
						for(int j = 0; j < cc.alStatus.length; j++) {
							cc.alStatus[j] = (alert & bits) == bits;
							if(cc.alStatus[j]) alarm = true;
							bits <<= 1;
						}
						
						//title : each register holds two characters, low byte first
						StringBuilder sbName = new StringBuilder();
						// Four registers give an eight-character title. Each value needs at least
						// four hex digits, and characters 3-4 are appended before characters 1-2.
						for(int j = 0; j < 4; j++) {
							String nameHex = AppConstants.SDR_MAP.get(Misc.getPad((410 + j + i * 16 + addr401), 4, "0", false));
							int nameHexInt = Integer.parseInt(nameHex.substring(2, 4), 16);
							sbName.append(Character.toChars(nameHexInt));
							nameHexInt = Integer.parseInt(nameHex.substring(0, 2), 16);
							sbName.append(Character.toChars(nameHexInt));
						}
						cc.title = sbName.toString();
					}
					// Stopping also clears the warning button, so it never stays lit once every
					// alarm bit is off.
					if(alarm) {
						_startAlarmAni();
					} else {
						_stopAlarmAni();
					}
					
					// Only the visible view's adapter is told to redraw.
					if(simpleLayout.getVisibility() == View.VISIBLE) {
						sdrSimpleAdapter.notifyDataSetChanged();
					}
					if(detailLayout.getVisibility() == View.VISIBLE) {
						sdrAdapter.notifyDataSetChanged();
					}
				}
			});
			// Flags are cleared right after posting, so the next decoding pass needs all three
			// replies of a new cycle.
			for(int i = 0; i < completeSet.length; i++) {
				completeSet[i] = false;
			}
		}
	}
	
	@Override
	public void onAlertClose(String command, int resultCode) {
		super.onAlertClose(command, resultCode);
		
		// Closing the Wi-Fi alert raised by _checkWifi leads to the device list with isRunning
		// false.
		if(command.equals("wifi_check")) {
			//Move to the device list
			Intent deviceIntent = new Intent(this, DeviceListActivity.class);
			deviceIntent.putExtra("isRunning", false);
			startActivity(deviceIntent);
		}
	}
	
	@Override
	public String getActivityName() {
		return "SDRListActivity";
	}
	
	/**
	 * With Wi-Fi on, each tick clears the flags and starts a new request chain. With it off, the
	 * timer is stopped, and it only starts again through _startMonitoring on a later resume.
	 */
	public void onMonitoring() {
		if(_checkWifi()) {
			for(int i = 0; i < completeSet.length; i++) {
				completeSet[i] = false;
			}
			SocketProtocol sp = AppContext.getInstance().getSocketProtocol();
			sp.sendMessage(SDRListActivity.this, "RRD", AppConstants.SDR_REQ_01);
		} else {
			_stopMonitoring();
		}
	}
	
	/**
	 * Reads a register as hex and passes it through Misc.fixShort. A missing key (null) or non-hex
	 * text makes Integer.parseInt throw, and that is caught, so the result is 0.
	 */
	private int _parseInt(String hex) {
		int ret = 0;
		try {
			ret = Integer.parseInt(hex, 16);
			ret = Misc.fixShort(ret);
		}catch(Exception e) {
			//nothing
		}
		return ret;
	}
	
	/**
	 * 
	 * @method _startMonitoring
	 * @desc  실시간 상태 감시 시작
	 */
	private void _startMonitoring() {
		// Only creates a timer when none is running; the listener handle is kept so
		// _stopMonitoring can remove it.
		if(monitorTimer == null) {
			monitorTimer = new Timer("SDRMonitoringTimer", 2000);
			monitorHandler = monitorTimer.addEventListener("timerEvent", this, "onMonitoring");
			monitorTimer.start();
		}
	}
	
	/**
	 * 
	 * @method _stopMonitoring
	 * @desc  실시간 상태 감시 멈춤
	 */
	private void _stopMonitoring() {
		if(monitorTimer != null) {
			monitorTimer.removeEventListener("timerEvent", monitorHandler);
			monitorTimer.stop();
			// Resetting to null lets a later _startMonitoring build a fresh timer.
			monitorTimer = null;
			monitorHandler = null;
		}
	}
	
	public void onAlarmAni() {
		// Each timer tick inverts the selected state, which makes the button blink.
		btnWarn.setSelected(!btnWarn.isSelected());
	}
	
	private void _startAlarmAni() {
		if(alarmTimer == null) {
			// A 500 ms period toggles the warning button twice a second.
			alarmTimer = new Timer("AlarmAniTimer", 500);
			alarmHandler = alarmTimer.addEventListener("timerEvent", this, "onAlarmAni");
			alarmTimer.start();
		}
	}
	
	private void _stopAlarmAni() {
		if(alarmTimer != null) {
			alarmTimer.removeEventListener("timerEvent", alarmHandler);
			alarmTimer.stop();
			alarmTimer = null;
			alarmHandler = null;
		}
		// The button is cleared even when no timer was running, so a decoding pass with no alarms
		// always leaves it unselected.
		btnWarn.setSelected(false);
	}
	
	public void onRecordAni() {
		btnRec.setSelected(!btnRec.isSelected());
	}
	
	private void _startRecordAni() {
		if(recordTimer == null) {
			// Same pattern as the alarm blink, toggling the record button every 500 ms.
			recordTimer = new Timer("RecordAniTimer", 500);
			recordHandler = recordTimer.addEventListener("timerEvent", this, "onRecordAni");
			recordTimer.start();
		}
	}
	
	private void _stopRecordAni() {
		if(recordTimer != null) {
			recordTimer.removeEventListener("timerEvent", recordHandler);
			recordTimer.stop();
			recordTimer = null;
			recordHandler = null;
		}
		// Cleared unconditionally, so the record button is off whenever bit 0 of register 0016 is
		// clear.
		btnRec.setSelected(false);
	}
	
	/**
	 * 
	 * @method _checkWifi
	 * @desc  Check if WiFi is activated
	 */
	private boolean _checkWifi() { 
		WifiManager wifiMgr = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		// When Wi-Fi is off, a message screen opens, and its close result arrives in onAlertClose
		// under the "wifi_check" command.
		if(!wifiMgr.isWifiEnabled()) {
            //WIFI input alarm
            Intent alertIntent = new Intent(this, MessageActivity.class);
			alertIntent.putExtra("message", this.getString(R.string.msg_turn_on_wifi));
			alertIntent.putExtra("buttonNames", new String[] { "close" });
			alertIntent.putExtra("command", "wifi_check");
			startActivityForResult(alertIntent, AppConstants.AR_MESSAGE);
        }
		// Wi-Fi state is read again here rather than reusing the earlier result.
		return wifiMgr.isWifiEnabled();
	}
	
}
