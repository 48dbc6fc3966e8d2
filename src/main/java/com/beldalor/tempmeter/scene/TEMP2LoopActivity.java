/*
 * Polls a two-loop temperature controller over the app's socket protocol and draws both loops on
 * one screen. onResume starts a 1.5 s monitoring timer. Each tick checks Wi‑Fi and sends an RRD
 * read for the first register set, and that reply triggers the read for the second set. Each reply
 * is stored in the shared AppConstants.TEMP_MAP; once both have arrived, the screen is redrawn on
 * the UI thread from the map. Status bits start and stop per-loop timers that cycle animation
 * drawables, and the search button stops polling and the socket before opening the device list.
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

public class TEMP2LoopActivity extends TempMeterExtendedActivity {

	// Register addresses read in the first and second monitoring request
	private static final String MONITORING_SET01 = "0001,0003,0005,0007,0010,0012,0014,0016,0022,0026,0030,0031,0034,0035,0036,0040,0041,0044,0045,0048,0049,0052,0053,0054,0055,0106,0260,0261,0262,0263,0264,0265,0266,0267,0268,0269,0270,1201,1203,1204,1207,1208,1212,1213";
	/**
	 * onSocketResponse tells replies apart only by the first four characters of the sent request
	 * ("0001" here, "0002" here), so the two sets must keep different leading addresses. A reply's
	 * values are stored in the same order as the addresses in the set.
	 */
	private static final String MONITORING_SET02 = "0002,0004,0006,0008,0011,0013,0015,0017,0023,0027,0037,0038,0039,0042,0043,0046,0047,0050,0051,0056,0057,0058,0059,0107,0271,0272,0273,0274,0275,0276,0277,0278,0279,0280,0281,1216,1218,1219,1222,1223,1227,1228";

	private APButton btnLoop1Hold	= null;
	private APButton btnLoop1Temp	= null;
	private APButton btnLoop1TempBg	= null;
	private ImageView tempLoop1Gear	= null;
	private APButton btnLoop2Hold	= null;
	private APButton btnLoop2Temp	= null;
	private APButton btnLoop2TempBg	= null;
	private ImageView tempLoop2Gear	= null;

	/**
	 * Four gear frames, cycled by onTempAniLoop1/onTempAniLoop2 every 250 ms while a loop's 0x20
	 * status bit is set.
	 */
	private final int[] gearResSet	= { R.drawable.temi_alarm2_temperature_gear01, R.drawable.temi_alarm2_temperature_gear02, R.drawable.temi_alarm2_temperature_gear03, R.drawable.temi_alarm2_temperature_gear04 };
	/**
	 * Three run frames, cycled about every 333 ms while a loop reports one of the run states.
	 */
	private final int[] runResSet	= { R.drawable.temi_ani_play_01, R.drawable.temi_ani_play_02, R.drawable.temi_ani_play_03 };
	
	private APButton btnSearch	= null;

	private ImageView aniLoop1Run	= null;
	private ImageView runLoop1Status	= null;
	private APTextView txtLoop1DeviceName	= null;
	private APTextView txtLoop1Ip		= null;
	private SamwonUnit tempLoop1Unit	= null;
	private SamwonBoard tempLoop1Board	= null;
	private SamwonStatus tempLoop1Status	= null;
	private ImageView aniLoop2Run	= null;
	private ImageView runLoop2Status	= null;
	private APTextView txtLoop2DeviceName	= null;
	private APTextView txtLoop2Ip		= null;
	private SamwonUnit tempLoop2Unit	= null;
	private SamwonBoard tempLoop2Board	= null;
	private SamwonStatus tempLoop2Status	= null;

	/**
	 * A null timer means it is not running; each start method creates a timer only when its field
	 * is null, and each stop method nulls it again.
	 */
	private Timer monitorTimer			= null;
	private HandlerInfo monitorHandler	= null;

	private Timer tempAniLoop1Timer			= null;
	private HandlerInfo tempAniLoop1Handler	= null;
	/**
	 * Next frame to show in gearResSet for loop 1; reset to 0 each time its timer is created.
	 */
	private int tempLoop1Index				= 0;
	private Timer tempAniLoop2Timer			= null;
	private HandlerInfo tempAniLoop2Handler	= null;
	private int tempLoop2Index				= 0;

	private Timer runAniLoop1Timer			= null;
	private HandlerInfo runAniLoop1Handler	= null;
	private int runLoop1Index				= 0;
	private Timer runAniLoop2Timer			= null;
	private HandlerInfo runAniLoop2Handler	= null;
	private int runLoop2Index				= 0;

	private AppContext _appCtx = null;
	private DeviceInfo _currentDeviceInfo = null;
	/**
	 * Index 0 becomes true when the first set's reply arrives and index 1 for the second; both are
	 * cleared once a redraw has been posted.
	 */
	private final boolean[] completeSet	= new boolean[2];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_temp_2loop);

		ActivityManager.getInstance().finishAllActivities(getActivityName());

		_appCtx = AppContext.getInstance();
		// The device info is read without a null check, and both loops show the same device name
		// and IP address.
		_currentDeviceInfo = _appCtx.getCurrentDeviceInfo();

		btnLoop1Hold = (APButton)findViewById(R.id.btnLoop1Hold);
		btnLoop1Temp = (APButton)findViewById(R.id.btnLoop1Temp);
		btnLoop1TempBg = (APButton)findViewById(R.id.btnLoop1TempBg);
		tempLoop1Gear = (ImageView)findViewById(R.id.tempLoop1Gear);

		btnLoop2Hold = (APButton)findViewById(R.id.btnLoop2Hold);
		btnLoop2Temp = (APButton)findViewById(R.id.btnLoop2Temp);
		btnLoop2TempBg = (APButton)findViewById(R.id.btnLoop2TempBg);
		tempLoop2Gear = (ImageView)findViewById(R.id.tempLoop2Gear);
		
		btnSearch = (APButton)findViewById(R.id.btnSearch);

		aniLoop1Run = (ImageView)findViewById(R.id.aniLoop1Run);
		runLoop1Status = (ImageView)findViewById(R.id.runLoop1Status);
		txtLoop1DeviceName = (APTextView)findViewById(R.id.txtLoop1DeviceName);
		txtLoop1DeviceName.setText(_currentDeviceInfo.getDeviceName());
		txtLoop1Ip = (APTextView)findViewById(R.id.txtLoop1Ip);
		txtLoop1Ip.setText(_currentDeviceInfo.getIpAddress());
		tempLoop1Unit = (SamwonUnit)findViewById(R.id.tempLoop1);
		tempLoop1Board = (SamwonBoard)findViewById(R.id.tempLoop1Board);
		tempLoop1Status = (SamwonStatus)findViewById(R.id.tempLoop1Status);

		aniLoop2Run = (ImageView)findViewById(R.id.aniLoop2Run);
		runLoop2Status = (ImageView)findViewById(R.id.runLoop2Status);
		txtLoop2DeviceName = (APTextView)findViewById(R.id.txtLoop2DeviceName);
		txtLoop2DeviceName.setText(_currentDeviceInfo.getDeviceName());
		txtLoop2Ip = (APTextView)findViewById(R.id.txtLoop2Ip);
		txtLoop2Ip.setText(_currentDeviceInfo.getIpAddress());
		tempLoop2Unit = (SamwonUnit)findViewById(R.id.tempLoop2);
		tempLoop2Board = (SamwonBoard)findViewById(R.id.tempLoop2Board);
		tempLoop2Status = (SamwonStatus)findViewById(R.id.tempLoop2Status);
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) {
				// Polling is stopped before the socket protocol is stopped, so the monitoring
				// timer sends no further read after sp.stop().
				_stopMonitoring();

				SocketProtocol sp = _appCtx.getSocketProtocol();
				sp.stop();

				Intent deviceIntent = new Intent(TEMP2LoopActivity.this, DeviceListActivity.class);
				// isRunning true and the current IP, port and device type go to the device list,
				// unlike the Wi‑Fi alert path, which sends isRunning false and no connection data.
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

		// _startMonitoring does nothing if the timer already exists. Once started, polling runs
		// until a search click, a Wi‑Fi check failure or onDestroy.
		_startMonitoring();
	}
	
	@Override
	public void onDestroy() {
		// Polling stops first so that no reply-driven redraw restarts an animation timer after the
		// four stop calls below.
		_stopMonitoring();

		_stopRunAniLoop1();
		_stopRunAniLoop2();
		_stopTempAniLoop1();
		_stopTempAniLoop2();

		super.onDestroy();
	}

	@Override
	public void onSocketResponse(SendMessageInfo smi) {
		if (smi.command.equals("RRD")) {
			// The first two response fields are not register values
			String[] resultSet = smi.response.substring(0, smi.response.length() - 2).split(",");

			// The request text decides which half a reply belongs to; a reply matching neither set
			// leaves both flags as they were.
			if (smi.original.startsWith(MONITORING_SET01.substring(0, 4))) {
				String[] keySet = MONITORING_SET01.split(",");

				// A full reply has two more fields than the set has addresses. Field i is stored
				// under address i-2, so field 2 goes to "0001" and field 3 to "0003". A reply of
				// any other length stores nothing, but the half is still marked complete and the
				// map keeps its older values.
				if (keySet.length == (resultSet.length - 2)) {
					for (int i = 2; i < resultSet.length; i++) {
						AppConstants.TEMP_MAP.put(keySet[i - 2], resultSet[i]);
					}
				}

				completeSet[0] = true;

				// The second read is sent only in answer to the first, so each poll tick runs as a
				// first-then-second pair.
				_appCtx.getSocketProtocol().sendMessage(this, "RRD", MONITORING_SET02);
			} else if (smi.original.startsWith(MONITORING_SET02.substring(0, 4))) {
				String[] keySet = MONITORING_SET02.split(",");

				if (keySet.length == (resultSet.length - 2)) {
					for (int i = 2; i < resultSet.length; i++) {
						AppConstants.TEMP_MAP.put(keySet[i - 2], resultSet[i]);
					}
				}

				completeSet[1] = true;
			}

			// The screen is redrawn only after both halves have arrived, so every value read below
			// comes from TEMP_MAP.
			if (completeSet[0] && completeSet[1]) {
				// The runnable reads TEMP_MAP when the UI thread runs it, and the flags below are
				// cleared right after posting, not after the redraw.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Until one reply of the full length has been stored for each half, the map
						// holds empty values there and there is nothing to draw.
						if (AppConstants.TEMP_MAP.get("0001").length() == 0 || AppConstants.TEMP_MAP.get("0002").length() == 0) return;
						// Map values are hex strings; "0002" parses to 2, which selects the 0x02
						// branch below.
						int deviceStatus = Integer.parseInt(AppConstants.TEMP_MAP.get("0010"), 16);
						int deviceMode = Integer.parseInt(AppConstants.TEMP_MAP.get("0106"), 16);
						// Bits are tested in the order 0x01, 0x02, 0x04 and the first match wins,
						// so a status of 0x03 takes the stop branch. With none of the three set,
						// the icon and run animation stay as they were.
						if ((deviceStatus & 0x01) == 0x01) {
							if ((deviceMode & 0x01) == 0x01) {
								runLoop1Status.setBackgroundResource(R.drawable.img_operation_stop);
							} else {
								runLoop1Status.setBackgroundResource(R.drawable.temi_img_programstop);
							}
							tempLoop1Status.updateStatusTemp(1, 0);
							_stopRunAniLoop1();
						} else if ((deviceStatus & 0x02) == 0x02) {
							runLoop1Status.setBackgroundResource(R.drawable.img_operation_run);
							_startRunAniLoop1();
							tempLoop1Status.updateStatusTemp(1, 1);
						} else if ((deviceStatus & 0x04) == 0x04) {
							runLoop1Status.setBackgroundResource(R.drawable.temi_img_programrun);
							_startRunAniLoop1();
							tempLoop1Status.updateStatusTemp(1, 2);
						}
						// The hold bit is tested apart from the run bits, so it can be lit in any
						// run state.
						if ((deviceStatus & 0x08) == 0x08) {
							btnLoop1Hold.setSelected(true);
						} else {
							btnLoop1Hold.setSelected(false);
						}
						// Bit 0x20 drives both temp buttons together with the gear animation.
						if ((deviceStatus & 0x20) == 0x20) {
							btnLoop1Temp.setSelected(true);
							btnLoop1TempBg.setSelected(true);
							_startTempAniLoop1();
						} else {
							btnLoop1Temp.setSelected(false);
							btnLoop1TempBg.setSelected(false);
							_stopTempAniLoop1();
						}

						int upDownState = Integer.parseInt(AppConstants.TEMP_MAP.get("0026"), 16);
						// Bit 0x01 gates the other bits. When it is set, 0x04 wins over 0x10,
						// which wins over 0x08, so 0x0D gives STATE_UP. When it is clear, the
						// state is NONE whatever the other bits hold.
						if ((upDownState & 0x01) == 0x01) {
							boolean isTempAct = false;
							if ((upDownState & 0x04) == 0x04) {
								tempLoop1Unit.setState(SamwonUnit.STATE_UP);
								isTempAct = true;
							} else if ((upDownState & 0x10) == 0x10) {
								tempLoop1Unit.setState(SamwonUnit.STATE_SOCK);
								isTempAct = true;
							} else if ((upDownState & 0x08) == 0x08) {
								tempLoop1Unit.setState(SamwonUnit.STATE_DOWN);
								isTempAct = true;
							}
							// Covers the case where bit 0x01 is set but none of 0x04, 0x10 or 0x08
							// is.
							if (!isTempAct) {
								tempLoop1Unit.setState(SamwonUnit.STATE_NONE);
							}
						} else {
							tempLoop1Unit.setState(SamwonUnit.STATE_NONE);
						}

						int valueMask = Integer.parseInt(AppConstants.TEMP_MAP.get("0022"), 16);
						int precision = Integer.parseInt(AppConstants.TEMP_MAP.get("1204"), 16);
						int tempType = Integer.parseInt(AppConstants.TEMP_MAP.get("1201"), 16);
						// pfactor is 0.1 raised to the precision register. With precision 1, raw
						// 0x00FA (250) becomes 25.0 and is printed with "%.1f" as "25.0"; with
						// precision 0 the factor is 1 and "%.0f" prints no decimals.
						float pfactor = (float)Math.pow(0.1, precision); 

						float temperature = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("0001"), 16)) * pfactor;
						float tempSp = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("0003"), 16)) * pfactor;
						// MV is always divided by 10 and printed with one decimal, whatever the
						// precision register holds; raw 505 shows as "50.5".
						float tempMv = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("0005"), 16)) / 10.0f;
						tempLoop1Unit.setSP(String.format("%." + precision + "f", tempSp));
						tempLoop1Unit.setMV(String.format("%.1f", tempMv));

						float tempRealHigh = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("1207"), 16)) * pfactor;
						float tempRealLow = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("1208"), 16)) * pfactor;
						float tempScaleHigh = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("1212"), 16)) * pfactor;
						float tempScaleLow = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("1213"), 16)) * pfactor;

						String tempHigh;
						String tempLow;
						// A type value of 2 takes the graph range from 1212/1213; any other value
						// takes it from 1207/1208. Both pairs are scaled by the same pfactor.
						if (tempType == 2) {
							tempHigh = String.format("%." + precision + "f", tempScaleHigh);
							tempLow = String.format("%." + precision + "f", tempScaleLow);
						} else {
							tempHigh = String.format("%." + precision + "f", tempRealHigh);
							tempLow = String.format("%." + precision + "f", tempRealLow);
						}

						// The mask is tested in the order 0x01, 0x02, 0x04. +OVER and S.OPEN pin
						// the PV bar at the range's high end and -OVER pins it at the low end;
						// only when none of these bits is set is the measured value shown. The SP
						// bar is drawn the same way in every case.
						if ((valueMask & 0x01) == 0x01) {
							tempLoop1Unit.setDeviceValue("+OVER");
							tempLoop1Unit.setPVGraph(tempHigh, tempLow, tempHigh);
							tempLoop1Unit.setSPGraph(tempHigh, tempLow, String.format("%." + precision + "f", tempSp));
						} else if ((valueMask & 0x02) == 0x02) {
							tempLoop1Unit.setDeviceValue("-OVER");
							tempLoop1Unit.setPVGraph(tempHigh, tempLow, tempLow);
							tempLoop1Unit.setSPGraph(tempHigh, tempLow, String.format("%." + precision + "f", tempSp));
						} else if ((valueMask & 0x04) == 0x04) {
							tempLoop1Unit.setDeviceValue("S.OPEN");
							tempLoop1Unit.setPVGraph(tempHigh, tempLow, tempHigh);
							tempLoop1Unit.setSPGraph(tempHigh, tempLow, String.format("%." + precision + "f", tempSp));
						} else {
							tempLoop1Unit.setDeviceValue(String.format("%." + precision + "f", temperature));
							tempLoop1Unit.setPVGraph(tempHigh, tempLow, String.format("%." + precision + "f", temperature));
							tempLoop1Unit.setSPGraph(tempHigh, tempLow, String.format("%." + precision + "f", tempSp));
						}

						// The raw unit code is handed to the view as an int; it is not scaled.
						int valueUnit = Integer.parseInt(AppConstants.TEMP_MAP.get("1203"), 16);
						tempLoop1Unit.setDeviceValueUnit(valueUnit);

						// The four board indicators get raw integers, not values scaled by
						// pfactor.
						tempLoop1Board.setIS(Integer.parseInt(AppConstants.TEMP_MAP.get("0012"), 16));
						tempLoop1Board.setTS(Integer.parseInt(AppConstants.TEMP_MAP.get("0014"), 16));
						tempLoop1Board.setALM(Integer.parseInt(AppConstants.TEMP_MAP.get("0016"), 16));
						tempLoop1Board.setDI(Integer.parseInt(AppConstants.TEMP_MAP.get("0030"), 16));

						// Loop 2 repeats the loop 1 decoding with the keys of the second set
						// (0011, 0107, 0027, 0023 and 1216–1228), so any change to one loop's
						// handling must be made in both blocks.
						deviceStatus = Integer.parseInt(AppConstants.TEMP_MAP.get("0011"), 16);
						deviceMode = Integer.parseInt(AppConstants.TEMP_MAP.get("0107"), 16);
						if ((deviceStatus & 0x01) == 0x01) {
							if ((deviceMode & 0x01) == 0x01) {
								runLoop2Status.setBackgroundResource(R.drawable.img_operation_stop);
							} else {
								runLoop2Status.setBackgroundResource(R.drawable.temi_img_programstop);
							}
							tempLoop2Status.updateStatusTemp(2, 0);
							_stopRunAniLoop2();
						} else if ((deviceStatus & 0x02) == 0x02) {
							runLoop2Status.setBackgroundResource(R.drawable.img_operation_run);
							_startRunAniLoop2();
							tempLoop2Status.updateStatusTemp(2, 1);
						} else if ((deviceStatus & 0x04) == 0x04) {
							runLoop2Status.setBackgroundResource(R.drawable.temi_img_programrun);
							_startRunAniLoop2();
							tempLoop2Status.updateStatusTemp(2, 2);
						}
						if ((deviceStatus & 0x08) == 0x08) {
							btnLoop2Hold.setSelected(true);
						} else {
							btnLoop2Hold.setSelected(false);
						}
						if ((deviceStatus & 0x20) == 0x20) {
							btnLoop2Temp.setSelected(true);
							btnLoop2TempBg.setSelected(true);
							_startTempAniLoop2();
						} else {
							btnLoop2Temp.setSelected(false);
							btnLoop2TempBg.setSelected(false);
							_stopTempAniLoop2();
						}

						upDownState = Integer.parseInt(AppConstants.TEMP_MAP.get("0027"), 16);
						if ((upDownState & 0x01) == 0x01) {
							boolean isTempAct = false;
							if ((upDownState & 0x04) == 0x04) {
								tempLoop2Unit.setState(SamwonUnit.STATE_UP);
								isTempAct = true;
							} else if ((upDownState & 0x10) == 0x10) {
								tempLoop2Unit.setState(SamwonUnit.STATE_SOCK);
								isTempAct = true;
							} else if ((upDownState & 0x08) == 0x08) {
								tempLoop2Unit.setState(SamwonUnit.STATE_DOWN);
								isTempAct = true;
							}
							if (!isTempAct) {
								tempLoop2Unit.setState(SamwonUnit.STATE_NONE);
							}
						} else {
							tempLoop2Unit.setState(SamwonUnit.STATE_NONE);
						}

						valueMask = Integer.parseInt(AppConstants.TEMP_MAP.get("0023"), 16);
						precision = Integer.parseInt(AppConstants.TEMP_MAP.get("1219"), 16);
						tempType = Integer.parseInt(AppConstants.TEMP_MAP.get("1216"), 16);
						pfactor = (float)Math.pow(0.1, precision); 

						temperature = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("0002"), 16)) * pfactor;
						tempSp = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("0004"), 16)) * pfactor;
						tempMv = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("0006"), 16)) / 10.0f;
						tempLoop2Unit.setSP(String.format("%." + precision + "f", tempSp));
						tempLoop2Unit.setMV(String.format("%.1f", tempMv));

						tempRealHigh = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("1222"), 16)) * pfactor;
						tempRealLow = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("1223"), 16)) * pfactor;
						tempScaleHigh = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("1227"), 16)) * pfactor;
						tempScaleLow = Misc.fixShort(Integer.parseInt(AppConstants.TEMP_MAP.get("1228"), 16)) * pfactor;

						if (tempType == 2) {
							tempHigh = String.format("%." + precision + "f", tempScaleHigh);
							tempLow = String.format("%." + precision + "f", tempScaleLow);
						} else {
							tempHigh = String.format("%." + precision + "f", tempRealHigh);
							tempLow = String.format("%." + precision + "f", tempRealLow);
						}

						if ((valueMask & 0x01) == 0x01) {
							tempLoop2Unit.setDeviceValue("+OVER");
							tempLoop2Unit.setPVGraph(tempHigh, tempLow, tempHigh);
							tempLoop2Unit.setSPGraph(tempHigh, tempLow, String.format("%." + precision + "f", tempSp));
						} else if ((valueMask & 0x02) == 0x02) {
							tempLoop2Unit.setDeviceValue("-OVER");
							tempLoop2Unit.setPVGraph(tempHigh, tempLow, tempLow);
							tempLoop2Unit.setSPGraph(tempHigh, tempLow, String.format("%." + precision + "f", tempSp));
						} else if ((valueMask & 0x04) == 0x04) {
							tempLoop2Unit.setDeviceValue("S.OPEN");
							tempLoop2Unit.setPVGraph(tempHigh, tempLow, tempHigh);
							tempLoop2Unit.setSPGraph(tempHigh, tempLow, String.format("%." + precision + "f", tempSp));
						} else {
							tempLoop2Unit.setDeviceValue(String.format("%." + precision + "f", temperature));
							tempLoop2Unit.setPVGraph(tempHigh, tempLow, String.format("%." + precision + "f", temperature));
							tempLoop2Unit.setSPGraph(tempHigh, tempLow, String.format("%." + precision + "f", tempSp));
						}

						valueUnit = Integer.parseInt(AppConstants.TEMP_MAP.get("1218"), 16);
						tempLoop2Unit.setDeviceValueUnit(valueUnit);

						tempLoop2Board.setIS(Integer.parseInt(AppConstants.TEMP_MAP.get("0013"), 16));
						tempLoop2Board.setTS(Integer.parseInt(AppConstants.TEMP_MAP.get("0015"), 16));
						tempLoop2Board.setALM(Integer.parseInt(AppConstants.TEMP_MAP.get("0017"), 16));
						// This reads key "0030" from the first set, the same key as loop 1, so
						// both boards get the same DI value.
						tempLoop2Board.setDI(Integer.parseInt(AppConstants.TEMP_MAP.get("0030"), 16));
					}
				});

				// Clearing both flags means the next redraw needs a fresh reply for each half.
				for (int i = 0; i < completeSet.length; i++) {
					completeSet[i] = false;
				}
			}
		}
	}

	@Override
	public void onAlertClose(String command, int resultCode) {
		super.onAlertClose(command, resultCode);

		// Only the Wi‑Fi alert is handled here; closing it sends the user to the device list with
		// isRunning false and no connection extras.
		if (command.equals("wifi_check")) {
			Intent deviceIntent = new Intent(TEMP2LoopActivity.this, DeviceListActivity.class);
			deviceIntent.putExtra("isRunning", false);
			startActivity(deviceIntent);
		}
	}

	@Override
	public String getActivityName() { return "TEMP2LoopActivity"; }
	
	/**
	 * Called by the monitoring timer every 1500 ms. When Wi‑Fi is off, _checkWifi raises an alert
	 * and polling stops, and it starts again only when _startMonitoring runs, for example in the
	 * next onResume.
	 */
	public void onMonitoring() {
		if (_checkWifi()) {
			SocketProtocol sp = AppContext.getInstance().getSocketProtocol();
			sp.sendMessage(this, "RRD", MONITORING_SET01);
		} else {
			_stopMonitoring();
		}
	}

	public void onRunAniLoop1() {
		// The index is read and then advanced, and it wraps to 0 on reaching the array length, so
		// the frames run 0, 1, 2, 0, and so on.
		int resId = runResSet[runLoop1Index++];
		aniLoop1Run.setBackgroundResource(resId);

		if (runLoop1Index >= runResSet.length) {
			runLoop1Index = 0;
		}
	}

	public void onRunAniLoop2() {
		int resId = runResSet[runLoop2Index++];
		aniLoop2Run.setBackgroundResource(resId);

		if (runLoop2Index >= runResSet.length) {
			runLoop2Index = 0;
		}
	}

	/**
	 * Same cycling as the run animation over four gear frames: 0, 1, 2, 3, 0.
	 */
	public void onTempAniLoop1() {
		int resId = gearResSet[tempLoop1Index++];
		tempLoop1Gear.setBackgroundResource(resId);

		if (tempLoop1Index >= gearResSet.length) {
			tempLoop1Index = 0;
		}
	}

	public void onTempAniLoop2() {
		int resId = gearResSet[tempLoop2Index++];
		tempLoop2Gear.setBackgroundResource(resId);

		if (tempLoop2Index >= gearResSet.length) {
			tempLoop2Index = 0;
		}
	}

	private void _startMonitoring() {
		if (monitorTimer == null) {
			monitorTimer = new Timer("TEMPMonitoringTimer", 1500L);
			// The listener is named by the string "onMonitoring", so that string must match the
			// public method's name.
			monitorHandler = monitorTimer.addEventListener("timerEvent", this, "onMonitoring");
			monitorTimer.start();
		}
	}

	private void _stopMonitoring() {
		if (monitorTimer != null) {
			// The listener is removed before the timer stops, and nulling both fields lets the
			// next _startMonitoring build a new timer.
			monitorTimer.removeEventListener("timerEvent", monitorHandler);
			monitorTimer.stop();
			monitorTimer = null;
			monitorHandler = null;
		}
	}

	private void _startRunAniLoop1() {
		if (runAniLoop1Timer == null) {
			runLoop1Index = 0;
			// Math.round(1000 * 0.333333333333f) gives a 333 ms period, about three frames a
			// second.
			runAniLoop1Timer = new Timer("RunAniLoop1Timer", Math.round(1000 * 0.333333333333f));
			runAniLoop1Handler = runAniLoop1Timer.addEventListener("timerEvent", this, "onRunAniLoop1");
			runAniLoop1Timer.start();
		}
	}

	private void _stopRunAniLoop1() {
		if (runAniLoop1Timer != null) {
			runAniLoop1Timer.removeEventListener("timerEvent", runAniLoop1Handler);
			runAniLoop1Timer.stop();
			runAniLoop1Timer = null;
			runAniLoop1Handler = null;
		}
		// This always resets the icon to the stop image, even when no timer was running, so each
		// redraw in the stop state sets it again.
		aniLoop1Run.setBackgroundResource(R.drawable.temi_ani_stop);
	}

	private void _startRunAniLoop2() {
		if (runAniLoop2Timer == null) {
			runLoop2Index = 0;
			runAniLoop2Timer = new Timer("RunAniLoop2Timer", Math.round(1000 * 0.333333333333f));
			runAniLoop2Handler = runAniLoop2Timer.addEventListener("timerEvent", this, "onRunAniLoop2");
			runAniLoop2Timer.start();
		}
	}

	private void _stopRunAniLoop2() {
		if (runAniLoop2Timer != null) {
			runAniLoop2Timer.removeEventListener("timerEvent", runAniLoop2Handler);
			runAniLoop2Timer.stop();
			runAniLoop2Timer = null;
			runAniLoop2Handler = null;
		}
		aniLoop2Run.setBackgroundResource(R.drawable.temi_ani_stop);
	}

	private void _startTempAniLoop1() {
		if (tempAniLoop1Timer == null) {
			tempLoop1Index = 0;
			tempAniLoop1Timer = new Timer("TempAniLoop1Timer", 250L);
			tempAniLoop1Handler = tempAniLoop1Timer.addEventListener("timerEvent", this, "onTempAniLoop1");
			tempAniLoop1Timer.start();
		}
	}

	private void _stopTempAniLoop1() {
		if (tempAniLoop1Timer != null) {
			tempAniLoop1Timer.removeEventListener("timerEvent", tempAniLoop1Handler);
			tempAniLoop1Timer.stop();
			tempAniLoop1Timer = null;
			// Unlike the run animation, stopping the gear animation leaves the last frame shown;
			// the next start begins again from frame 0.
			tempAniLoop1Handler = null;
		}
	}

	private void _startTempAniLoop2() {
		if (tempAniLoop2Timer == null) {
			tempLoop2Index = 0;
			tempAniLoop2Timer = new Timer("TempAniLoop2Timer", 250L);
			tempAniLoop2Handler = tempAniLoop2Timer.addEventListener("timerEvent", this, "onTempAniLoop2");
			tempAniLoop2Timer.start();
		}
	}

	private void _stopTempAniLoop2() {
		if (tempAniLoop2Timer != null) {
			tempAniLoop2Timer.removeEventListener("timerEvent", tempAniLoop2Handler);
			tempAniLoop2Timer.stop();
			tempAniLoop2Timer = null;
			tempAniLoop2Handler = null;
		}
	}

	private boolean _checkWifi() {
		WifiManager wifiMgr = (WifiManager)getSystemService(Context.WIFI_SERVICE);

		// On each check with Wi‑Fi off, a MessageActivity alert is started. Its "wifi_check"
		// command is the value onAlertClose matches.
		if (!wifiMgr.isWifiEnabled()) {
			Intent alertIntent = new Intent(this, MessageActivity.class);
			alertIntent.putExtra("message", getString(R.string.msg_turn_on_wifi));
			alertIntent.putExtra("buttonNames", new String[] { "close" });
			alertIntent.putExtra("command", "wifi_check");
			startActivityForResult(alertIntent, AppConstants.AR_MESSAGE);
		}

		// Wi‑Fi state is queried a second time here rather than reusing the first result.
		return wifiMgr.isWifiEnabled();
	}
}
