/*
 * Shows live readings of one temperature controller on a single-loop screen. onResume starts a 500
 * ms timer whose ticks call onMonitoring, which sends an RRD request for the register list in
 * AppConstants.TEMP_1LOOP_REQ over the shared SocketProtocol. onSocketResponse stores the reply's
 * values into AppConstants.TEMP_MAP by position, then decodes those hex values on the UI thread
 * into the status image, buttons, SamwonUnit graph and SamwonBoard. Two more timers run frame
 * animations for the run icon and the gear, and the decoded status bits start and stop them. The
 * search button and onDestroy stop the polling timer, and the search button also stops the socket
 * before opening the device list.
 */
package com.beldalor.tempmeter.scene;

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

/**
 * TEMP Monitoring 1Loop Activity.
 */
public class TEMP1LoopActivity extends TempMeterExtendedActivity {
	//temp
	private APButton btnHold = null;
	private APButton btnTemp = null;
	private APButton btnTempBg = null;
	private ImageView tempGear = null;
	/**
	 * Gear frames cycled by onTempAni. At 250 ms per tick, the four frames make one full cycle per
	 * second.
	 */
	private final int[] gearResSet = new int[] {
			R.drawable.temi_alarm2_temperature_gear01, R.drawable.temi_alarm2_temperature_gear02,
			R.drawable.temi_alarm2_temperature_gear03, R.drawable.temi_alarm2_temperature_gear04  };
	/**
	 * Run frames cycled by onRunAni. At about 333 ms per tick, the three frames make one cycle per
	 * second.
	 */
	private final int[] runResSet = new int[] {
			R.drawable.temi_ani_play_01,
			R.drawable.temi_ani_play_02,
			R.drawable.temi_ani_play_03
	};
	//lower
	private APButton btnSearch = null;
	private ImageView aniRun = null;
	private ImageView runStatus = null;
	private APTextView txtDeviceName = null;
	private APTextView txtIp = null;
	//monitoring
	private SamwonUnit tempUnit = null;
	private SamwonBoard tempBoard = null;
	private SamwonStatus tempStatus = null;
	private Timer monitorTimer = null;
	private HandlerInfo monitorHandler = null;
	private Timer tempAniTimer = null;
	private HandlerInfo tempAniHandler = null;
	/**
	 * Index of the next gear frame. _startTempAni resets it to 0 so each run of the animation
	 * begins on the first frame.
	 */
	private int tempIndex = 0;
	private Timer runAniTimer = null;
	private HandlerInfo runAniHandler = null;
	private int runIndex = 0;
	private AppContext _appCtx = null;
	private DeviceInfo _currentDeviceInfo = null;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_1loop);

		ActivityManager.getInstance().finishAllActivities(this.getActivityName());

		_appCtx = AppContext.getInstance();
		_currentDeviceInfo = _appCtx.getCurrentDeviceInfo();

		btnHold = (APButton) findViewById(R.id.btnHold);
		btnTemp = (APButton) findViewById(R.id.btnTemp);
		btnTempBg = (APButton) findViewById(R.id.btnTempBg);
		tempGear = (ImageView) findViewById(R.id.tempGear);
		//lower
		btnSearch = (APButton) findViewById(R.id.btnSearch);
		aniRun = (ImageView) findViewById(R.id.aniRun);
		runStatus = (ImageView) findViewById(R.id.runStatus);
		txtDeviceName = (APTextView) findViewById(R.id.txtDeviceName);
		txtDeviceName.setText(_currentDeviceInfo.getDeviceName());
		txtIp = (APTextView) findViewById(R.id.txtIp);
		txtIp.setText(_currentDeviceInfo.getIpAddress());

		tempUnit = (SamwonUnit) findViewById(R.id.tempUnit);
		tempBoard = (SamwonBoard) findViewById(R.id.tempBoard);
		tempStatus = (SamwonStatus) findViewById(R.id.tempStatus);

		// set events
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Polling stops before the socket does, so the 500 ms timer does not send on a
				// protocol that has been stopped.
				_stopMonitoring();
				SocketProtocol sp = _appCtx.getSocketProtocol();
				sp.stop();
				Intent deviceIntent = new Intent(TEMP1LoopActivity.this, DeviceListActivity.class);
				// The extras pass the active connection to the device list, with isRunning true.
				// onAlertClose sends isRunning false and no connection details.
				deviceIntent.putExtra("isRunning", true);
				deviceIntent.putExtra("ipAddress", _currentDeviceInfo.getIpAddress());
				deviceIntent.putExtra("portNumber", _currentDeviceInfo.getPortNumber());
				deviceIntent.putExtra("deviceType", _currentDeviceInfo.getDeviceType());
				startActivity(deviceIntent);
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume(){
		super.onResume();
		// _startMonitoring does nothing if a timer already exists, so repeated resumes never
		// create a second polling timer.
		_startMonitoring();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy(){
		// All three timers stop before super.onDestroy, so no later tick touches views of a
		// destroyed activity.
		_stopMonitoring();
		_stopRunAni();
		_stopTempAni();
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see com.beldalor.tempmeter.ext.TempMeterExtendedActivity#onSocketResponse(com.beldalor.tempmeter.info.SendMessageInfo)
	 */
	@Override
	public void onSocketResponse(SendMessageInfo smi){
		if(smi.command.equals("RRD")){
			// The last two characters of the reply are dropped before splitting on commas. The
			// first two fields are not register values, so values start at index 2, and a request
			// of N registers needs N+2 fields.
			String[] resultSet = smi.response.substring(0, smi.response.length()-2).split(",");
			// The key list is the register list sent in onMonitoring, because values are mapped
			// to keys by position.
			String[] keySet = AppConstants.TEMP_1LOOP_REQ.split(",");
			// On a length mismatch nothing is stored, but the UI block below still redraws from
			// the values kept from an earlier reply.
			if( keySet.length == (resultSet.length-2) ){
				for(int i = 2; i < resultSet.length; i++){
					AppConstants.TEMP_MAP.put(keySet[i-2], resultSet[i]);
				}
			}

			// Views may only be changed on the UI thread, so all decoding and drawing is posted
			// there.
			runOnUiThread( new Runnable() {
				@Override
				public void run(){
					// Until one reply of the full length has been stored, the map holds only
					// empty values and there is nothing to draw.
					if(AppConstants.TEMP_MAP.get("0001").length() == 0) return;
					// Registers are read as hex strings.
					int deviceStatus = Integer.parseInt(AppConstants.TEMP_MAP.get("0010"), 16); // device status
					int deviceMode = Integer.parseInt(AppConstants.TEMP_MAP.get("0106"), 16); // device mode

					// The status bits are tested in order: bit 0 stop, bit 1 run, bit 2 program,
					// so stop wins when several are set. For example, 0x03 shows stop. If none of
					// the three bits is set, the status image and run animation are left as they
					// were.
					if( (deviceStatus & 0x01) == 0x01 ){// stop mode
						if( (deviceMode & 0x01) == 0x01 )
							runStatus.setBackgroundResource(R.drawable.img_operation_stop);
						else
							runStatus.setBackgroundResource(R.drawable.temi_img_programstop);
						tempStatus.updateStatusTemp(1,0);
						_stopRunAni();
					}else if( (deviceStatus & 0x02) == 0x02 ){
						runStatus.setBackgroundResource(R.drawable.img_operation_run);
						_startRunAni();
						tempStatus.updateStatusTemp(1,1);
					}else if( (deviceStatus & 0x04) == 0x04 ){// program mode
						runStatus.setBackgroundResource(R.drawable.temi_img_programrun);
						_startRunAni();
						tempStatus.updateStatusTemp(1,2);
					}

					// Bit 3 (0x08) of the status register drives the hold button's selected state.
					if( (deviceStatus & 0x08) == 0x08 )
						btnHold.setSelected(true);
					else btnHold.setSelected(false);

					// Bit 5 (0x20) selects both temp buttons and spins the gear. _startTempAni
					// ignores repeat calls, so each reply with the bit set keeps the same timer
					// running.
					if( (deviceStatus & 0x20) == 0x20 ){
						btnTemp.setSelected(true);
						btnTempBg.setSelected(true);
						_startTempAni();
					}else {
						btnTemp.setSelected(false);
						btnTempBg.setSelected(false);
						_stopTempAni();
					}

					int upDownState = Integer.parseInt(AppConstants.TEMP_MAP.get("0026"), 16); // up down state
					boolean isTempAct = false;
					// Bit 0 of the up/down register enables the indicator. Then bit 2 means up,
					// bit 4 sock and bit 3 down, tested in that order. If bit 0 is set but none of
					// the others, the indicator shows none.
					if( (upDownState & 0x01) == 0x01 ){
						if( (upDownState & 0x04) == 0x04 ){
							tempUnit.setState(SamwonUnit.STATE_UP);
							isTempAct = true;
						}else if( (upDownState & 0x10) == 0x10 ){
							tempUnit.setState(SamwonUnit.STATE_SOCK);
							isTempAct = true;
						}else if( (upDownState & 0x08) == 0x08 ){
							tempUnit.setState(SamwonUnit.STATE_DOWN);
							isTempAct = true;
						}

						if(!isTempAct)
							tempUnit.setState(SamwonUnit.STATE_NONE);
					}else{
						//hide
						tempUnit.setState(SamwonUnit.STATE_NONE);
					}

					int valueMask = Integer.parseInt(AppConstants.TEMP_MAP.get("0022"), 16); // value mask

					// The precision register gives both the number of decimal places and the scale
					// factor 0.1^precision. For example, precision 2 gives a factor of 0.01, so a
					// converted value of 2534 displays as "25.34".
					int precision = Integer.parseInt(AppConstants.TEMP_MAP.get("1204"), 16);
					int tempType = Integer.parseInt(AppConstants.TEMP_MAP.get("1201"), 16);
					float pfactor = (float) Math.pow(0.1, precision);
					float temperature = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("0001"), 16))*pfactor;
					float tempSp = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("0003"), 16))*pfactor;
					// MV is always divided by 10 and shown with one decimal, independent of the
					// precision register.
					float tempMv = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("0005"), 16))/10f;

					tempUnit.setSP(String.format("%."+precision+"f", tempSp));
					tempUnit.setMV(String.format("%.1f", tempMv));
					float tempRealHigh = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("1207"), 16))*pfactor;
					float tempRealLow = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("1208"), 16))*pfactor;
					float tempScaleHigh = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("1212"), 16))*pfactor;
					float tempScaleLow = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("1213"), 16))*pfactor;
					String tempHigh;
					String tempLow;
					// Type 2 takes the graph range from the scale registers 1212 and 1213. Every
					// other type uses the real range from 1207 and 1208.
					if( tempType == 2 ){
						tempHigh = String.format("%."+precision+"f", tempScaleHigh);
						tempLow = String.format("%."+precision+"f", tempScaleLow);
					}else{
						tempHigh = String.format("%."+precision+"f", tempRealHigh);
						tempLow = String.format("%."+precision+"f", tempRealLow);
					}
					// display temperature
					if( (valueMask & 0x01) == 0x01 ){
						 tempUnit.setDeviceValue("+OVER");
						 tempUnit.setPVGraph(tempHigh, tempLow, tempHigh);
						 tempUnit.setSPGraph(tempHigh, tempLow, String.format("%."+precision+"f", tempSp));
					}else if( (valueMask & 0x02) == 0x02 ){
						tempUnit.setDeviceValue("-OVER");
						tempUnit.setPVGraph(tempHigh, tempLow, tempLow);
						tempUnit.setSPGraph(tempHigh, tempLow, String.format("%."+precision+"f", tempSp));
					}else if( (valueMask & 0x04) == 0x04 ){
						tempUnit.setDeviceValue("S.OPEN");
						tempUnit.setPVGraph(tempHigh, tempLow, tempHigh);
						tempUnit.setSPGraph(tempHigh, tempLow, String.format("%."+precision+"f", tempSp));
					}else {
						tempUnit.setDeviceValue(String.format("%."+precision+"f", temperature));
						tempUnit.setPVGraph(tempHigh, tempLow, String.format("%."+precision+"f", temperature));
						tempUnit.setSPGraph(tempHigh, tempLow, String.format("%."+precision+"f", tempSp));
					}
					// display temperature unit
					int valueUnit = Integer.parseInt(AppConstants.TEMP_MAP.get("1203"), 16);
					// The raw unit code is passed straight to the view, which chooses how to show
					// it.
					tempUnit.setDeviceValueUnit( valueUnit );
					/////////////////////////////////////////////////////////////////
					tempBoard.setIS(Integer.parseInt(AppConstants.TEMP_MAP.get("0012"), 16));
					tempBoard.setTS(Integer.parseInt(AppConstants.TEMP_MAP.get("0014"), 16));
					tempBoard.setALM(Integer.parseInt(AppConstants.TEMP_MAP.get("0016"), 16));
					tempBoard.setDI(Integer.parseInt(AppConstants.TEMP_MAP.get("0030"), 16));
					/////////////////////////////////////////////////////////////////
				}
			});
		} // command RRD
	}

	/* (non-Javadoc)
	 * @see com.beldalor.tempmeter.ext.TempMeterExtendedActivity#onAlertClose(java.lang.String, int)
	 */
	@Override
	public void onAlertClose(String command, int resultCode) {
		super.onAlertClose(command, resultCode);
		// This command string matches the one _checkWifi puts on the alert, so closing the Wi-Fi
		// alert leads to the device list.
		if (command.equals("wifi_check")) {
			Intent deviceIntent = new Intent(this, DeviceListActivity.class);
			deviceIntent.putExtra("isRunning", false);
			startActivity(deviceIntent);
		}//wifi connection check
	}

	@Override
	public String getActivityName() {
		return "TEMP1LoopActivity";
	}

	// Monitoring Timer Event
	public void onMonitoring(){
		// When Wi-Fi is off, _checkWifi has already opened the alert, and polling stops so the
		// alert is not launched again on every tick.
		if( this._checkWifi() ){
			SocketProtocol sp = AppContext.getInstance().getSocketProtocol();
			// Polls every register the RRD handler expects, the same list as the keySet in
			// onSocketResponse.
			sp.sendMessage(this , "RRD", AppConstants.TEMP_1LOOP_REQ);
		}
		else _stopMonitoring();
	}

	// run animation
	public void onRunAni(){
		// The index is read before it is incremented and wraps after the frame is set. For
		// example, index 2 shows the third frame, becomes 3, then resets to 0.
		int resId = runResSet[runIndex++];
		aniRun.setBackgroundResource(resId);
		if(runIndex >= runResSet.length)
			runIndex = 0;
	}

	// animation temp 
	public void onTempAni(){
		int resId = gearResSet[tempIndex++];
		tempGear.setBackgroundResource(resId);
		if(tempIndex >= gearResSet.length)
			tempIndex = 0;
	}

	private void _startMonitoring(){
		if( monitorTimer == null ){
			// The listener is bound by the method name as a string, so renaming onMonitoring would
			// break polling without a compile error.
			monitorTimer = new Timer("TEMPMonitoringTimer", 500);
			monitorHandler = monitorTimer.addEventListener("timerEvent", TEMP1LoopActivity.this, "onMonitoring");
			monitorTimer.start();
		}
	}

	private void _stopMonitoring(){
		if( monitorTimer != null ){
			monitorTimer.removeEventListener("timerEvent", monitorHandler);
			monitorTimer.stop();
			monitorTimer = null;
			monitorHandler = null;
		}
	}

	private void _startRunAni(){
		if( runAniTimer == null ){
			runIndex = 0;
			// Math.round(1000/3f) gives 333 ms per frame.
			runAniTimer = new Timer("RunAniTimer", Math.round(1000/3f));
			runAniHandler = runAniTimer.addEventListener("timerEvent", TEMP1LoopActivity.this, "onRunAni");
			runAniTimer.start();
		}
	}

	private void _stopRunAni(){
		if( runAniTimer != null ){
			runAniTimer.removeEventListener("timerEvent", runAniHandler);
			runAniTimer.stop();
			runAniTimer = null;
			runAniHandler = null;
		}
		// The stop frame is set even when no timer was running, so every stop path leaves the run
		// icon showing stop.
		aniRun.setBackgroundResource(R.drawable.temi_ani_stop);
	}

	private void _startTempAni(){
		if( tempAniTimer == null ){
			tempIndex = 0;
			tempAniTimer = new Timer("TempAniTimer", 250);
			tempAniHandler = tempAniTimer.addEventListener("timerEvent", TEMP1LoopActivity.this, "onTempAni");
			tempAniTimer.start();
		}
	}

	/**
	 * Unlike _stopRunAni, this sets no image, so the gear stays on whatever frame was last drawn.
	 */
	private void _stopTempAni(){
		if( tempAniTimer != null ){
			tempAniTimer.removeEventListener("timerEvent", tempAniHandler);
			tempAniTimer.stop();
			tempAniTimer = null;
			tempAniHandler = null;
		}
	}

	private boolean _checkWifi(){
		final WifiManager wifiMgr = (WifiManager)getSystemService(WIFI_SERVICE);
		if( wifiMgr.isWifiEnabled() == false ){
			Intent alertIntent = new Intent( this, MessageActivity.class );
			alertIntent.putExtra("message", this.getString(R.string.msg_turn_on_wifi));
			alertIntent.putExtra("buttonNames", new String[] { "close" });
			alertIntent.putExtra("command", "wifi_check");
			startActivityForResult(alertIntent, AppConstants.AR_MESSAGE);
		}
		// Wi-Fi is queried again instead of reusing the first result. The method returns false
		// after launching the alert, and onMonitoring then stops polling.
		return wifiMgr.isWifiEnabled();
	}
}
