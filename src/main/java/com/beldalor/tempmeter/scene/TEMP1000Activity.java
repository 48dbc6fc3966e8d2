/*
 * Polls a single-loop temperature controller over the app's socket link and redraws its readings
 * after each reply. onResume starts a 500 ms timer whose onMonitoring handler checks Wi-Fi and
 * sends an "RRD" request carrying the TEMP1000_REQ key list. onSocketResponse stores the reply's
 * values into the shared TEMP1000_MAP by position, then decodes status bits, scaled values and
 * board states into the views on the UI thread. Two more timers step frame arrays for the run and
 * gear animations, and the decoded status starts and stops them. Opening the device list, or
 * destroying the activity, stops the polling timer.
 */
package com.beldalor.tempmeter.scene;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.tools.ActivityManager;
import com.dranorex.android.aplib.tools.Timer;
import com.dranorex.android.aplib.tools.misc.Misc;
import com.beldalor.tempmeter.R;
import com.beldalor.tempmeter.control.APButton;
import com.beldalor.tempmeter.control.APTextView;
import com.beldalor.tempmeter.control.SamwonBoard;
import com.beldalor.tempmeter.control.SamwonStatus;
import com.beldalor.tempmeter.control.SamwonUnit;
import com.beldalor.tempmeter.core.AppConstants;
import com.beldalor.tempmeter.core.AppContext;
import com.beldalor.tempmeter.core.SocketProtocol;
import com.beldalor.tempmeter.ext.TempMeterExtendedActivity;
import com.beldalor.tempmeter.info.DeviceInfo;
import com.beldalor.tempmeter.info.SendMessageInfo;

public class TEMP1000Activity extends TempMeterExtendedActivity {
	private final static String TAG = "MainActivity";

	private APButton btnHold = null;
	private APButton btnTemp = null;
	private APButton btnTempBg = null;
	private ImageView tempGear = null;
	/**
	 * Gear frames, stepped by onTempAni every 250 ms while the temperature alarm bit is set; four
	 * frames give one full turn per second.
	 */
	private final int[] gearResSet = { 	R.drawable.temi_alarm2_temperature_gear01,
		R.drawable.temi_alarm2_temperature_gear02,
		R.drawable.temi_alarm2_temperature_gear03,
		R.drawable.temi_alarm2_temperature_gear04
	};

	/**
	 * Run frames, stepped by onRunAni about every 333 ms while the device reports run or program
	 * run.
	 */
	private final int[] runResSet = { R.drawable.temi_ani_play_01, R.drawable.temi_ani_play_02, R.drawable.temi_ani_play_03 };
	private APButton btnSearch = null;
	private ImageView aniRun = null;
	private ImageView runStatus = null;

	private APTextView txtDeviceName = null;
	private APTextView txtIp = null;

	private SamwonUnit tempUnit = null;
	private SamwonBoard tempBoard = null;
	private SamwonStatus tempStatus = null;

	private Timer monitorTimer = null;
	private HandlerInfo monitorHandler = null;

	private Timer tempAniTimer = null;
	private HandlerInfo tempAniHandler = null;
	/**
	 * Next gear frame to show; _startTempAni resets it to 0 so each alarm starts on the first
	 * frame.
	 */
	private int tempIndex = 0;

	private Timer runAniTimer = null;
	private HandlerInfo runAniHandler = null;
	private int runIndex = 0;

	private AppContext _appCtx = null;
	/**
	 * Read once in onCreate; its name and IP fill the header, and its address, port and type are
	 * passed on when the search button opens the device list.
	 */
	private DeviceInfo _currentDeviceInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_1loop);

		ActivityManager.getInstance().finishAllActivities(getActivityName());

		_appCtx = AppContext.getInstance();
		_currentDeviceInfo = _appCtx.getCurrentDeviceInfo();

		// Button
		btnHold = (APButton) findViewById(R.id.btnHold);
		btnTemp = (APButton) findViewById(R.id.btnTemp);
		btnTempBg = (APButton) findViewById(R.id.btnTempBg);
		tempGear = (ImageView) findViewById(R.id.tempGear);
		btnSearch = (APButton) findViewById(R.id.btnSearch);
		// ImageView
		aniRun = (ImageView) findViewById(R.id.aniRun);
		runStatus = (ImageView) findViewById(R.id.runStatus);
		// TextView
		txtDeviceName = (APTextView) findViewById(R.id.txtDeviceName);
		txtDeviceName.setText(_currentDeviceInfo.getDeviceName());
		txtIp = (APTextView) findViewById(R.id.txtIp);
		txtIp.setText(_currentDeviceInfo.getIpAddress());
		// Control
		tempUnit = (SamwonUnit) findViewById(R.id.tempUnit);
		tempBoard = (SamwonBoard) findViewById(R.id.tempBoard);
		tempStatus = (SamwonStatus) findViewById(R.id.tempStatus);

		// event
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Polling stops before the socket protocol is stopped, so the timer sends no
				// further request through the stopped protocol.
				_stopMonitoring();
				
				SocketProtocol sp = _appCtx.getSocketProtocol();
				sp.stop();
				
				Intent deviceIntent = new Intent(TEMP1000Activity.this, DeviceListActivity.class);
				// isRunning true and the current device's address, port and type go to the list
				// here; the Wi-Fi alert path sends isRunning false with no device details.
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
		// _startMonitoring creates a timer only when none exists, so repeated resumes do not stack
		// polling timers.
		_startMonitoring();
	}

	@Override
	public void onDestroy() {
		// All three timers are stopped; _stopRunAni also puts the idle image back.
		_stopMonitoring();
		_stopRunAni();
		_stopTempAni();
		super.onDestroy();
	}

	@Override
	public void onSocketResponse(SendMessageInfo smi) {
		if (smi.command.equals("RRD")) {
			// The last two characters are cut before splitting, and the first two fields are
			// skipped below, so values begin at index 2. Example: with three keys "a,b,c", a reply
			// that splits into five fields stores fields 2, 3 and 4 under a, b and c; a reply of
			// any other length stores nothing.
			String[] resultSet = smi.response.substring(0, smi.response.length() - 2).split(",");

			// The key list is the one sent in onMonitoring; each reply value is matched to a key
			// only by its position.
			String[] keySet = AppConstants.TEMP1000_REQ.split(",");
			
			if (keySet.length == (resultSet.length - 2)) {		
				for (int i = 2; i < resultSet.length; i++) {
					AppConstants.TEMP1000_MAP.put(keySet[i - 2], resultSet[i]);
				}
			}

			// The runnable runs even when nothing was stored, and then redraws from the previous
			// reply's values still held in the shared map.
			runOnUiThread(new Runnable() {
				public void run() {
					// Until one reply of the full length has been stored, the map holds only
					// empty values and there is nothing to draw.
					if (AppConstants.TEMP1000_MAP.get("0001").length() == 0) return;
					// Play Status
					int deviceStatus = Integer.parseInt(AppConstants.TEMP1000_MAP.get("0010"), 16);
					
					int deviceMode = Integer.parseInt(AppConstants.TEMP1000_MAP.get("0104"), 16);

					if ((deviceStatus & 1) == 1) { // stop
						// Bit 1 of "0104" chooses between the two stop images.
						if((deviceMode & 1) == 1){
							runStatus.setBackgroundResource(R.drawable.img_operation_stop);
						}else{
							runStatus.setBackgroundResource(R.drawable.temi_img_programstop);
						}						
						
						// The second argument is 0, 1 or 2 for stop, run or program run.
						tempStatus.updateStatusTemp(3, 0);
						_stopRunAni();
					} else if ((deviceStatus & 2) == 2) { // run
						runStatus.setBackgroundResource(R.drawable.img_operation_run);
						_startRunAni();
						tempStatus.updateStatusTemp(3, 1);
					} else if ((deviceStatus & 4) == 4) { // program run
						runStatus.setBackgroundResource(R.drawable.temi_img_programrun);
						_startRunAni();
						tempStatus.updateStatusTemp(3, 2);
					}

					// HOLD BUTTON
					if ((deviceStatus & 8) == 8) {
						btnHold.setSelected(true);
					} else {
						btnHold.setSelected(false);
					}

					// TEMP ALARM
					if ((deviceStatus & 32) == 32) {
						btnTemp.setSelected(true);
						btnTempBg.setSelected(true);
						_startTempAni();
					} else {
						btnTemp.setSelected(false);
						btnTempBg.setSelected(false);
						_stopTempAni();
					}

					// UP/DOWN STATUS
					int upDownState = Integer.parseInt(AppConstants.TEMP1000_MAP.get("0016"), 16);
					if ((upDownState & 1) == 1) {
						boolean isTempAct = false;
						if ((upDownState & 4) == 4) {
							tempUnit.setState(SamwonUnit.STATE_UP);
							isTempAct = true;
						} else if ((upDownState & 16) == 16) {
							tempUnit.setState(SamwonUnit.STATE_SOCK);
							isTempAct = true;
						} else if ((upDownState & 8) == 8) {
							tempUnit.setState(SamwonUnit.STATE_DOWN);
							isTempAct = true;
						}
						if (!isTempAct) {
							tempUnit.setState(SamwonUnit.STATE_NONE);
						}
					} else {
						tempUnit.setState(SamwonUnit.STATE_NONE);
					}

					// TEMP DATA
					int valueMask = Integer.parseInt(AppConstants.TEMP1000_MAP.get("0020"), 16);
					int precision = Integer.parseInt(AppConstants.TEMP1000_MAP.get("0904"), 16);
					int tempType = Integer.parseInt(AppConstants.TEMP1000_MAP.get("0901"), 16);
					
					// Raw words are passed through Misc.fixShort and multiplied by 0.1 to the
					// power of "0904". Example: precision 1 and raw 0x00FA (250) give 25.0, shown
					// with one decimal.
					float pfactor = (float) Math.pow(0.1, precision);
					
					float temperature = Misc.fixShort( Integer.parseInt( AppConstants.TEMP1000_MAP.get("0001"), 16) ) * pfactor;
					float tempSp = Misc.fixShort( Integer.parseInt( AppConstants.TEMP1000_MAP.get("0002"), 16) ) * pfactor;
					// MV is always divided by 10 and shown with one decimal, whatever the
					// precision.
					float tempMv = (float) Misc.fixShort( Integer.parseInt( AppConstants.TEMP1000_MAP.get("0007"), 16) ) / 10;
					
					// Actual Value
					tempUnit.setSP(String.format("%."+ precision +"f", tempSp));
					tempUnit.setMV(String.format("%.1f", tempMv));
					
					// Value Graph
					float tempRealHigh = Misc.fixShort( Integer.parseInt( AppConstants.TEMP1000_MAP.get("0907"), 16) ) * pfactor;
					float tempRealLow = Misc.fixShort( Integer.parseInt( AppConstants.TEMP1000_MAP.get("0908"), 16) ) * pfactor;
					
					float tempScaleHigh = Misc.fixShort( Integer.parseInt( AppConstants.TEMP1000_MAP.get("0912"), 16) ) * pfactor;
					float tempScaleLow = Misc.fixShort( Integer.parseInt( AppConstants.TEMP1000_MAP.get("0913"), 16) ) * pfactor;
					
					String tempHigh;
					String tempLow;
					
					// A type value of 2 takes the graph range from "0912"/"0913"; any other value
					// takes it from "0907"/"0908".
					if(tempType == 2){
						tempHigh = String.format("%."+ precision +"f", tempScaleHigh);
						tempLow = String.format("%."+ precision +"f", tempScaleLow);
					}else{
						tempHigh = String.format("%."+ precision +"f", tempRealHigh);
						tempLow = String.format("%."+ precision +"f", tempRealLow);
					}

					// Mask bits 1, 2 and 4 replace the reading with "+OVER", "-OVER" or "S.OPEN"
					// and pin the PV graph at the high, low or high end; the SP graph always shows
					// the set point.
					if ((valueMask & 1) == 1) {
						tempUnit.setDeviceValue("+OVER");
						
						tempUnit.setPVGraph(tempHigh , tempLow, tempHigh );
						tempUnit.setSPGraph(tempHigh , tempLow, String.format("%."+ precision +"f", tempSp) );
					} else if ((valueMask & 2) == 2) {
						tempUnit.setDeviceValue("-OVER");
						
						tempUnit.setPVGraph(tempHigh , tempLow, tempLow);
						tempUnit.setSPGraph(tempHigh , tempLow, String.format("%."+ precision +"f", tempSp) );
					} else if ((valueMask & 4) == 4) {
						tempUnit.setDeviceValue("S.OPEN");
						
						tempUnit.setPVGraph(tempHigh , tempLow, tempHigh );
						tempUnit.setSPGraph(tempHigh , tempLow, String.format("%."+ precision +"f", tempSp) );
					} else {
						tempUnit.setDeviceValue(String.format("%."+ precision +"f", temperature));
						
						tempUnit.setPVGraph(tempHigh , tempLow, String.format("%."+ precision +"f", temperature) );
						tempUnit.setSPGraph(tempHigh , tempLow, String.format("%."+ precision +"f", tempSp) );
					}

					// The unit code is passed on as the raw integer.
					int valueUnit = Integer.parseInt( AppConstants.TEMP1000_MAP.get("0903"), 16 );
					
					tempUnit.setDeviceValueUnit(valueUnit);
					
					// Board states come from "0011", "0012", "0013" and "0019", each parsed from
					// hex.
					tempBoard.setIS(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0011"), 16));
					tempBoard.setTS(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0012"), 16));
					tempBoard.setALM(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0013"), 16));
					tempBoard.setDI(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0019"), 16));
				}
			});
		}
	}

	@Override
	public void onAlertClose(String command, int resultCode) {
		super.onAlertClose(command, resultCode);
		// Closing the Wi-Fi alert opens the device list with isRunning false.
		if (command.equals("wifi_check")) {
			Intent deviceIntent = new Intent(this, DeviceListActivity.class);
			deviceIntent.putExtra("isRunning", false);
			startActivity(deviceIntent);
		}
	}

	@Override
	public String getActivityName() {
		return "TEMP1000Activity";
	}

	/** Monitoring */
	public void onMonitoring() {
		// When Wi-Fi is off, _checkWifi shows an alert and polling stops; it restarts only when
		// _startMonitoring runs again, as on the next resume.
		if (_checkWifi()) {
			SocketProtocol sp = AppContext.getInstance().getSocketProtocol();
			
			sp.sendMessage(this, "RRD", AppConstants.TEMP1000_REQ);
		} else {
			_stopMonitoring();
		}
	}

	/** run ani */
	public void onRunAni() {
		// Post-increment, then wrap: with three frames the index runs 0, 1, 2, 0.
		int resId = runResSet[runIndex++];
		aniRun.setBackgroundResource(resId);
		if (runIndex >= runResSet.length) {
			runIndex = 0;
		}
	}

	/** temp ani */
	public void onTempAni() {
		int resId = gearResSet[tempIndex++];
		tempGear.setBackgroundResource(resId);
		if (tempIndex >= gearResSet.length) {
			tempIndex = 0;
		}
	}

	/** start monitoring */
	private void _startMonitoring() {
		if (monitorTimer == null) {
			// The handler is named by the string "onMonitoring", so renaming that method means
			// changing this string too.
			monitorTimer = new Timer("TEMPMonitoringTimer", 500);
			monitorHandler = monitorTimer.addEventListener("timerEvent", this, "onMonitoring");
			monitorTimer.start();
		}
	}

	/** stop monitoring */
	private void _stopMonitoring() {
		if (monitorTimer != null) {
			// The fields are cleared after stopping so that _startMonitoring's null check lets a
			// new timer be created.
			monitorTimer.removeEventListener("timerEvent", monitorHandler);
			monitorTimer.stop();
			monitorTimer = null;
			monitorHandler = null;
		}
	}

	/** start run ani */
	private void _startRunAni() {
		if (runAniTimer == null) {
			runIndex = 0;
			// Math.round(1000 / 3f) is 333 ms, so the three frames play about once per second.
			runAniTimer = new Timer("RunAniTimer", Math.round(1000 / 3f));
			runAniHandler = runAniTimer.addEventListener("timerEvent", this, "onRunAni");
			runAniTimer.start();
		}
	}

	/** stop run ani */
	private void _stopRunAni() {
		if (runAniTimer != null) {
			runAniTimer.removeEventListener("timerEvent", runAniHandler);
			runAniTimer.stop();
			runAniTimer = null;
			runAniHandler = null;
		}
		// The idle image is set even when no timer was running, so the first stop reply also shows
		// it.
		aniRun.setBackgroundResource(R.drawable.temi_ani_stop);
	}

	/** start temp ani */
	private void _startTempAni() {
		if (tempAniTimer == null) {
			tempIndex = 0;
			// 250 ms per frame with four frames gives one turn per second.
			tempAniTimer = new Timer("TempAniTimer", 250);
			tempAniHandler = tempAniTimer.addEventListener("timerEvent", this, "onTempAni");
			tempAniTimer.start();
		}
	}

	/** stop temp ani */
	private void _stopTempAni() {
		// The gear image is left on whatever frame it last showed.
		if (tempAniTimer != null) {
			tempAniTimer.removeEventListener("timerEvent", tempAniHandler);
			tempAniTimer.stop();
			tempAniTimer = null;
			tempAniHandler = null;
		}
	}

	private boolean _checkWifi() {
		WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!wifiMgr.isWifiEnabled()) {
			Intent alertIntent = new Intent(this, MessageActivity.class);
			alertIntent.putExtra("message", getString(R.string.msg_turn_on_wifi));
			alertIntent.putExtra("buttonNames", new String[] { "close" });
			alertIntent.putExtra("command", "wifi_check");
			// The alert is opened for a result under AR_MESSAGE, and its close is handled in
			// onAlertClose with the "wifi_check" command.
			startActivityForResult(alertIntent, AppConstants.AR_MESSAGE);
		}
		// The Wi-Fi state is read again here rather than reusing the first check.
		return wifiMgr.isWifiEnabled();
	}
}
