/*
 * Polls one selected controller over the socket and shows its temperature, humidity, alarm and run
 * state. On resume a 500 ms timer calls onMonitoring, which sends an "RRD" request for the
 * register list in AppConstants.TEMI_REQ while Wi-Fi is on. onSocketResponse stores the returned
 * values in the shared static AppConstants.TEMI_MAP by position and then, on the UI thread, parses
 * those hex strings into the views. Three more timers step the frames of the run icon and the two
 * gear images. Each timer field stays null while stopped, so the start and stop helpers can be
 * called on every poll without stacking timers.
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

public class TEMIActivity extends TempMeterExtendedActivity {

    private APButton btnHold = null;                    //홀드
    private APButton btnTemp = null;                    //온도 iTC
    private APButton btnTempBg = null;                  //온도 사이드 배경
    private ImageView tempGear = null;                  //온도 iTC 기어
    /**
     * Shared by the temperature and humidity gears; each steps through it with its own index, so
     * the two gears can show different frames.
     */
    private final int[] gearResSet = {                  //iTC 기어 이미지 set
            R.drawable.temi_alarm2_temperature_gear01,
            R.drawable.temi_alarm2_temperature_gear02,
            R.drawable.temi_alarm2_temperature_gear03,
            R.drawable.temi_alarm2_temperature_gear04
    };
    private final int[] runResSet = {                   //동작 아이콘 set
            R.drawable.temi_ani_play_01,
            R.drawable.temi_ani_play_02,
            R.drawable.temi_ani_play_03
    };
    private APButton btnHumi = null;                    //습도 iTC
    private APButton btnHumiBg = null;                  //습도 사이드 배경
    private ImageView humiGear = null;                  //습도 iTC 기어
    private APButton btnSearch = null;                  // 검색
    private ImageView aniRun = null;                    //동작 표시 아이콘
    private ImageView runStatus = null;                 //동작상태 아이콘
    private APTextView txtDeviceName = null;            //장치명
    private APTextView txtIp = null;                    //아이피
    private SamwonUnit tempUnit = null;                 //온도 단위 뷰
    private SamwonUnit humiUnit = null;                 //습도 단위 뷰
    private SamwonBoard temiBoard = null;               //항온항습기 보드
    private SamwonStatus temiStatus = null;             //항온작동상태
    /**
     * Non-null only while monitoring runs; _startMonitoring and _stopMonitoring test this field to
     * decide whether there is work to do.
     */
    private Timer monitorTimer = null;                  //모니터
    /**
     * Kept so the stop helper can remove exactly the listener that was added; every timer below
     * pairs with a handler for the same reason.
     */
    private HandlerInfo monitorHandler = null;          //모니터 핸들러
    private Timer tempAniTimer = null;                  //온도 애니메이션
    private HandlerInfo tempAniHandler = null;          //온도 애니메이션 핸들러
    /**
     * Index of the next gear frame; _startTempAni resets it to 0, so each new run begins on the
     * first image.
     */
    private int tempIndex = 0;                          //온도 이미지 인덱스
    private Timer humiAniTimer = null;                  //습도 애니메이션
    private HandlerInfo humiAniHandler = null;          //습도 애니메이션 핸들러
    private int humiIndex = 0;                          //습도 이미지 인덱스
    private Timer runAniTimer = null;                   //동작 애니메이션
    private HandlerInfo runAniHandler = null;           //동작 애니메이션 핸들러
    private int runIndex = 0;                           //동작 이미지 인덱스
    private AppContext _appCtx = null;                  //appContext
    /**
     * Read once in onCreate; the labels and the search intent use its name, IP address, port and
     * device type.
     */
    private DeviceInfo _currentDeviceInfo = null;       //선택된 장치 정보

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_temi);

        // Called with this screen's name, as returned by getActivityName.
        ActivityManager.getInstance().finishAllActivities(getActivityName());

        _appCtx = AppContext.getInstance();
        _currentDeviceInfo = _appCtx.getCurrentDeviceInfo();

        btnHold = (APButton) findViewById(R.id.btnHold);
        btnTemp = (APButton) findViewById(R.id.btnTemp);
        btnTempBg = (APButton) findViewById(R.id.btnTempBg);
        tempGear = (ImageView) findViewById(R.id.tempGear);
        btnHumi = (APButton) findViewById(R.id.btnHumi);
        btnHumiBg = (APButton) findViewById(R.id.btnHumiBg);
        humiGear = (ImageView) findViewById(R.id.humiGear);
        btnSearch = (APButton) findViewById(R.id.btnSearch);
        aniRun = (ImageView) findViewById(R.id.aniRun);
        runStatus = (ImageView) findViewById(R.id.runStatus);
        txtDeviceName = (APTextView) findViewById(R.id.txtDeviceName);
        // Assumes a device is already selected in AppContext; a null device info would fail here.
        txtDeviceName.setText(_currentDeviceInfo.getDeviceName());
        txtIp = (APTextView) findViewById(R.id.txtIp);
        txtIp.setText(_currentDeviceInfo.getIpAddress());
        tempUnit = (SamwonUnit) findViewById(R.id.temiTemp);
        humiUnit = (SamwonUnit) findViewById(R.id.temiHumi);
        temiBoard = (SamwonBoard) findViewById(R.id.temiBoard);
        temiStatus = (SamwonStatus) findViewById(R.id.temiStatus);

        //장치 검색 화면 이동
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four timers are stopped before leaving, so no poll or animation tick runs
                // while the device list is shown.
                _stopMonitoring();
                _stopHumiAni();
                _stopRunAni();
                _stopTempAni();

                SocketProtocol sp = _appCtx.getSocketProtocol();
                // The socket is stopped here but restarted nowhere in this class; returning to
                // this screen only restarts the poll timer in onResume.
                sp.stop();

                Intent deviceIntent = new Intent(TEMIActivity.this, DeviceListActivity.class);
                // The device list receives the current connection details along with a running
                // flag of true; the Wi-Fi alert path sends false and no connection details.
                deviceIntent.putExtra("isRunning", true);
                deviceIntent.putExtra("ipAddress", _currentDeviceInfo.getIpAddress());
                deviceIntent.putExtra("portNumber", _currentDeviceInfo.getPortNumber());
                deviceIntent.putExtra("deviceType", _currentDeviceInfo.getDeviceType());
                TEMIActivity.this.startActivity(deviceIntent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        _startMonitoring();
    }

    @Override
    public void onDestroy() {
        _stopMonitoring();
        _stopHumiAni();
        _stopRunAni();
        _stopTempAni();

        super.onDestroy();
    }

    @Override
    public void onSocketResponse(SendMessageInfo smi) {
        // Only the "RRD" reply is handled; any other command is ignored.
        if(smi.command.equals("RRD")) {
            System.out.println("smi.response=" + smi.response);
            // Drops the last two characters of the reply, splits on commas, and treats the first
            // two fields as a header that carries no register value.
            String[] resultSet = smi.response.substring(0, smi.response.length() - 2).split(",");
            // The key list is the register list sent in onMonitoring, because values are paired
            // by position.
            String[] keySet = AppConstants.TEMI_REQ.split(",");
            // Values are stored only when the count fits; with a 3-key list, for example, the
            // split must give 5 fields, and fields 2..4 go to keys 0..2. On a mismatch the map
            // keeps its old values, but the redraw below still runs from them.
            if(keySet.length==resultSet.length-2) {
                for(int i=2; i < resultSet.length; i++) {
                    AppConstants.TEMI_MAP.put(keySet[i-2], resultSet[i]);
                }
            }

            // Views may only be touched on the UI thread, while socket replies arrive elsewhere.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Until one reply of the full length has been stored, the map holds only
                    // empty values and there is nothing to draw.
                    if(AppConstants.TEMI_MAP.get("0001").length() == 0) return;
                    // All map values are hex strings, so "0901" holding "19" gives precision 0x19.
                    // It picks the scale: 0x1E takes the graph limits from the scale registers
                    // with one decimal, 0x19 takes them from the real registers with two decimals,
                    // and any other value uses the real registers with one decimal.
                    int precision = Integer.parseInt(AppConstants.TEMI_MAP.get("0901"), 16);

                    int valueMask = Integer.parseInt(AppConstants.TEMI_MAP.get("0020"), 16);
                    int tempScaleHigh = Misc.fixShort(Integer.parseInt(AppConstants.TEMI_MAP.get("0906"), 16));
                    int tempScaleLow = Misc.fixShort(Integer.parseInt(AppConstants.TEMI_MAP.get("0907"), 16));
                    int tempRealHigh = Misc.fixShort(Integer.parseInt(AppConstants.TEMI_MAP.get("0902"), 16));
                    int tempRealLow = Misc.fixShort(Integer.parseInt(AppConstants.TEMI_MAP.get("0903"), 16));
                    int tempSpInt = Misc.fixShort(Integer.parseInt(AppConstants.TEMI_MAP.get("0002"), 16));
                    int tempMvInt = Misc.fixShort(Integer.parseInt(AppConstants.TEMI_MAP.get("0007"), 16));

                    String tempHigh;
                    String tempLow;
                    String tempSp;
                    //온도 스케일 처리
                    if(precision==0x1E) {
                        // With precision 0x1E, a scale high of 1000 is formatted as "100.0".
                        tempHigh = String.format("%.1f", (tempScaleHigh * 0.1f));
                        tempLow = String.format("%.1f", (tempScaleLow * 0.1f));
                        tempSp = String.format("%.1f", (tempSpInt * 0.1f));
                    }
                    else if(precision==0x19) {
                        // With precision 0x19, a real high of 12000 is formatted as "120.00" and a
                        // set point of 2550 as "25.50".
                        tempHigh = String.format("%.2f", (tempRealHigh * 0.01f));
                        tempLow = String.format("%.2f", (tempRealLow * 0.01f));
                        tempSp = String.format("%.2f", (tempSpInt * 0.01f));
                    }
                    else {
                        // Fallback for every other precision: the real registers at one decimal,
                        // so 1500 gives "150.0".
                        tempHigh = String.format("%.1f", (tempRealHigh * 0.1f));
                        tempLow = String.format("%.1f", (tempRealLow * 0.1f));
                        tempSp = String.format("%.1f", (tempSpInt * 0.1f));
                    }

                    //온도 처리 - 온도에러처리
                    String temperature;
                    // The error bits are tested in order 0x01, 0x02, 0x04, and the first one set
                    // wins. The unit shows the error text while the bar is pinned to the high or
                    // low limit, so the graph always gets a number it can plot.
                    if((valueMask & 0x01) == 0x01) {
                        tempUnit.setDeviceValue("+OVER");
                        temperature = tempHigh;
                    }
                    else if((valueMask & 0x02) == 0x02) {
                        tempUnit.setDeviceValue("-OVER");
                        temperature = tempLow;
                    }
                    else if((valueMask & 0x04) == 0x04) {
                        tempUnit.setDeviceValue("S.OPEN");
                        temperature = tempHigh;
                    }
                    else {
                        // Only 0x19 gives two decimals for the reading itself; 0x1E and all other
                        // values use one, so 235 shows "23.5".
                        int tempCurrent = Misc.fixShort(Integer.parseInt(AppConstants.TEMI_MAP.get("0001"), 16));

                        if(precision==0x19) {
                            temperature = String.format("%.2f", (tempCurrent * 0.01f));
                            tempUnit.setDeviceValue(temperature);
                        }
                        else {
                            temperature = String.format("%.1f", (tempCurrent * 0.1f));
                            tempUnit.setDeviceValue(temperature);
                        }
                    }
                    tempUnit.setDeviceValueUnit(SamwonUnit.UNIT_CELSIUS);
                    tempUnit.setSP(tempSp);
                    // MV is always scaled by 0.1, whatever the precision: 456 shows "45.6".
                    tempUnit.setMV(String.format("%.1f", (tempMvInt * 0.1f)));
                    // Both graphs get the same high and low limits, so the present value and the
                    // set point are drawn on one shared scale.
                    tempUnit.setPVGraph(tempHigh, tempLow, temperature);
                    tempUnit.setSPGraph(tempHigh, tempLow, tempSp);

                    int humiScaleHigh = Misc.fixShort(Integer.parseInt(AppConstants.TEMI_MAP.get("0916"), 16));
                    int humiScaleLow = Misc.fixShort(Integer.parseInt(AppConstants.TEMI_MAP.get("0917"), 16));
                    int humiSpInt = Misc.fixShort(Integer.parseInt(AppConstants.TEMI_MAP.get("0006"), 16));
                    int humiMvInt = Misc.fixShort(Integer.parseInt(AppConstants.TEMI_MAP.get("0008"), 16));

                    // Humidity has no precision switch: scale limits and set point always use one
                    // decimal, so 1000 gives "100.0".
                    String humiHigh = String.format("%.1f", (humiScaleHigh * 0.1f));
                    String humiLow = String.format("%.1f", (humiScaleLow * 0.1f));
                    String humiSp = String.format("%.1f", (humiSpInt * 0.1f));

                    //습도 처리 - 습도에러 처리
                    String humidity;
                    // Same pattern as temperature, one byte higher: bits 0x0100, 0x0200 and 0x0400
                    // map to "+OVER", "-OVER" and "S.OPEN" in that order.
                    if((valueMask & 0x0100) == 0x0100) {
                        humiUnit.setDeviceValue("+OVER");
                        humidity = humiHigh;
                    }
                    else if((valueMask & 0x0200) == 0x0200) {
                        humiUnit.setDeviceValue("-OVER");
                        humidity = humiLow;
                    }
                    else if((valueMask & 0x0400) == 0x0400) {
                        humiUnit.setDeviceValue("S.OPEN");
                        humidity = humiHigh;
                    }
                    else {
                        // Temperature is decoded again with the same precision rule, so humidity
                        // can be hidden when the temperature reading is out of range.
                        int tempCurrent = Misc.fixShort(Integer.parseInt(AppConstants.TEMI_MAP.get("0001"), 16));
                        float tempCheck;
                        if(precision==0x19)
                            tempCheck = tempCurrent * 0.01f;
                        else
                            tempCheck = tempCurrent * 0.1f;

                        //현재 습도가 정상이 아닌 경우
                        //온도 센서 관련 에러가 뜬 경우
                        //습도 센서 관련 에러가 뜬 경우 (100%, 0%)
                        //외부 온도 센서 설치 여부가 의미 없는 경우 ------> 센서 0, 드라이브 0
                        //인버터 통신 에러가 뜬경우
                        if((valueMask & 0x04) > 0 || (valueMask & 0x0100) > 0 || (valueMask & 0x0200) > 0 || (valueMask & 0x8000) > 0
                            || (Integer.parseInt(AppConstants.TEMI_MAP.get("0148"), 16)==0 && Integer.parseInt(AppConstants.TEMI_MAP.get("0006"), 16)==0)
                            || tempCheck > 100.0f || tempCheck < 0.0f) {
                            // The dash text replaces the number and the bar drops to the low
                            // limit. For example, a temperature of 1050 at one decimal gives
                            // 105.0, which is over 100.0 and lands here.
                            humiUnit.setDeviceValue("---.-");
                            humidity = humiLow;
                        }
                        else {
                            // Normal path: register "0005" at one decimal, so 553 shows "55.3",
                            // and the same text feeds the graph.
                            int humiCurrent = Misc.fixShort(Integer.parseInt(AppConstants.TEMI_MAP.get("0005"), 16));
                            humidity = String.format("%.1f", (humiCurrent * 0.1f));
                            humiUnit.setDeviceValue(humidity);
                        }
                    }
                    // Temperature shows in Celsius and humidity in percent.
                    humiUnit.setDeviceValueUnit(SamwonUnit.UNIT_PERCENT);
                    humiUnit.setSP(humiSp);
                    humiUnit.setMV(String.format("%.1f", (humiMvInt * 0.1f)));
                    humiUnit.setPVGraph(humiHigh, humiLow, humidity);
                    humiUnit.setSPGraph(humiHigh, humiLow, humiSp);
                    // The four board registers are passed as raw integers; this class does no bit
                    // decoding on them.
                    temiBoard.setIS(Integer.parseInt(AppConstants.TEMI_MAP.get("0011"), 16));
                    temiBoard.setTS(Integer.parseInt(AppConstants.TEMI_MAP.get("0012"), 16));
                    temiBoard.setALM(Integer.parseInt(AppConstants.TEMI_MAP.get("0013"), 16));
                    temiBoard.setDI(Integer.parseInt(AppConstants.TEMI_MAP.get("0019"), 16));

                    // Bit fields decoded below: "0010" holds the run, hold and iTC flags, "0104"
                    // picks the stop image, and "0016" holds the up/down state.
                    int deviceStatus = Integer.parseInt(AppConstants.TEMI_MAP.get("0010"), 16);
                    int deviceMode = Integer.parseInt(AppConstants.TEMI_MAP.get("0104"), 16);
                    int upDownState = Integer.parseInt(AppConstants.TEMI_MAP.get("0016"), 16);

                    //동작 처리
                    if((deviceStatus & 0x01) == 0x01) {
                        // Run bits are tested in order 0x01, 0x02, 0x04. If none is set, the icon,
                        // status and animation keep whatever the previous reply set.
                        if((deviceMode & 0x01)==0x01) {
                            runStatus.setBackgroundResource(R.drawable.img_operation_stop);
                        }
                        else {
                            runStatus.setBackgroundResource(R.drawable.temi_img_programstop);
                        }
                        // Status codes 0, 1 and 2 follow the order of the three run bits tested
                        // here.
                        temiStatus.updateStatus(0);
                        _stopRunAni();
                    }
                    else if((deviceStatus & 0x02) == 0x02) {
                        // _startRunAni is called on every poll while running, but its null check
                        // keeps the first timer and frame index.
                        runStatus.setBackgroundResource(R.drawable.img_operation_run);
                        _startRunAni();
                        temiStatus.updateStatus(1);
                    }
                    else if((deviceStatus & 0x04) == 0x04) {
                        runStatus.setBackgroundResource(R.drawable.temi_img_programrun);
                        _startRunAni();
                        temiStatus.updateStatus(2);
                    }

                    //상승/하강 상태 처리 (온도)
                    if((upDownState & 0x01) == 0x01) {
                        // Temperature is considered only when enable bit 0x01 is set; then 0x10,
                        // 0x20 and 0x40 are tested in order. For example, 0x31 has both 0x10 and
                        // 0x20 set and gives STATE_UP.
                        boolean isTempAct = false;
                        if((upDownState & 0x10) == 0x10) {
                            tempUnit.setState(SamwonUnit.STATE_UP);
                            isTempAct = true;
                        }
                        else if ((upDownState & 0x20) == 0x20) {
                            tempUnit.setState(SamwonUnit.STATE_SOCK);
                            isTempAct = true;
                        }
                        else if((upDownState & 0x40) == 0x40) {
                            tempUnit.setState(SamwonUnit.STATE_DOWN);
                            isTempAct = true;
                        }
                        // Enabled but with no direction bit set, for example 0x01 alone, still
                        // clears the state to none.
                        if(!isTempAct) {
                            tempUnit.setState(SamwonUnit.STATE_NONE);
                        }
                    }
                    else {
                        tempUnit.setState(SamwonUnit.STATE_NONE);
                    }

                    //상승/하강 상태 처리 (습도)
                    if((upDownState & 0x02) == 0x02) {
                        // Humidity uses enable bit 0x02 with sub-bits 0x80, 0x100 and 0x200,
                        // mapping to up, sock and down like temperature.
                        boolean isHumiAct = false;
                        if((upDownState & 0x80) == 0x80) {
                            humiUnit.setState(SamwonUnit.STATE_UP);
                            isHumiAct = true;
                        }
                        else if ((upDownState & 0x100) == 0x100) {
                            humiUnit.setState(SamwonUnit.STATE_SOCK);
                            isHumiAct = true;
                        }
                        else if((upDownState & 0x200) == 0x200) {
                            humiUnit.setState(SamwonUnit.STATE_DOWN);
                            isHumiAct = true;
                        }
                        if(!isHumiAct) {
                            humiUnit.setState(SamwonUnit.STATE_NONE);
                        }
                    }
                    else {
                        humiUnit.setState(SamwonUnit.STATE_NONE);
                    }

                    //홀드 처리
                    if((deviceStatus & 0x08) == 0x08) {
                        // Hold bit 0x08 only toggles the button's selected look; tapping the
                        // button has no handler in this class.
                        btnHold.setSelected(true);
                    }
                    else{
                        btnHold.setSelected(false);
                    }

                    //iTC 동작 처리
                    if((deviceStatus & 0x20) == 0x20) {
                        // Bit 0x20 drives the temperature iTC button, its background and the gear
                        // animation together, so all three stay in step.
                        btnTemp.setSelected(true);
                        btnTempBg.setSelected(true);
                        _startTempAni();
                    }
                    else {
                        btnTemp.setSelected(false);
                        btnTempBg.setSelected(false);
                        _stopTempAni();
                    }

                    // Bit 0x40 does the same for humidity, with a separate timer, so each gear can
                    // run or stop on its own.
                    if((deviceStatus & 0x40) == 0x40) {
                        btnHumi.setSelected(true);
                        btnHumiBg.setSelected(true);
                        _startHumiAni();
                    }
                    else {
                        btnHumi.setSelected(false);
                        btnHumiBg.setSelected(false);
                        _stopHumiAni();
                    }
                }
            });
        }
    }

    @Override
    public void onAlertClose(String command, int resultCode) {
        super.onAlertClose(command, resultCode);

        // Only the Wi-Fi alert raised by _checkWifi is handled; the result code is not looked at.
        if(command.equals("wifi_check")) {
            Intent deviceIntent = new Intent(TEMIActivity.this, DeviceListActivity.class);
            // Unlike the search button, this passes no connection details, only a running flag of
            // false.
            deviceIntent.putExtra("isRunning", false);
            TEMIActivity.this.startActivity(deviceIntent);
        }
    }

    /***********************************************************************************************************
     * public methods
     ***********************************************************************************************************/
    @Override
    public String getActivityName() {
        return "TEMActivity";
    }

    /***********************************************************************************************************
     * public event listener
     ***********************************************************************************************************/
    public void onMonitoring() {
        // _checkWifi shows an alert as a side effect when Wi-Fi is off, so it is called once per
        // tick, before any send.
        if(_checkWifi()) {
            SocketProtocol sp = AppContext.getInstance().getSocketProtocol();
            // The same register list as the key list in onSocketResponse; values are matched to
            // keys by index.
            sp.sendMessage(this, "RRD", AppConstants.TEMI_REQ);
        }
        else {
            // Stopping here means at most one Wi-Fi alert per monitoring run; polling resumes only
            // when onResume starts the timer again.
            _stopMonitoring();
        }
    }

    public void onRunAni() {
        // Reads the frame at the index, then advances and wraps: with three frames, the indexes go
        // 0, 1, 2, 0.
        int resId = runResSet[runIndex++];
        aniRun.setBackgroundResource(resId);
        if(runIndex >= runResSet.length)
            runIndex = 0;
    }

    public void onTempAni() {
        // Same wrap over four gear frames: 0, 1, 2, 3, 0.
        int resId = gearResSet[tempIndex++];
        tempGear.setBackgroundResource(resId);
        if(tempIndex >= gearResSet.length)
            tempIndex = 0;
    }

    public void onHumiAni() {
        // Shares the gear images with onTempAni but uses its own index, so the two gears do not
        // affect each other's frame.
        int resId = gearResSet[humiIndex++];
        humiGear.setBackgroundResource(resId);
        if(humiIndex >= gearResSet.length)
            humiIndex = 0;
    }

    /***********************************************************************************************************
     * private utility methods
     ***********************************************************************************************************/
    private void _startMonitoring() {
        // The null check makes this idempotent, so a repeat onResume does not start a second 500
        // ms poller.
        if(monitorTimer==null) {
            monitorTimer = new Timer("TEMIMonitoringTimer", 500);
            // The timer gets the listener by method name as a string, so onMonitoring must keep
            // this name and stay public; the other timers depend on onRunAni, onTempAni and
            // onHumiAni in the same way.
            monitorHandler = monitorTimer.addEventListener("timerEvent", this, "onMonitoring");
            monitorTimer.start();
        }
    }

    private void _stopMonitoring() {
        if(monitorTimer!=null) {
            monitorTimer.removeEventListener("timerEvent", monitorHandler);
            monitorTimer.stop();
            monitorTimer = null;
            monitorHandler = null;
        }
    }

    private void _startRunAni() {
        if(runAniTimer==null) {
            runIndex = 0;
            // 1000 / 3 rounds to 333 ms per frame, so the three play frames loop about once a
            // second.
            runAniTimer = new Timer("RunAniTimer", Math.round(1000.0f / 3.0f));
            runAniHandler = runAniTimer.addEventListener("timerEvent", this, "onRunAni");
            runAniTimer.start();
        }
    }

    private void _stopRunAni() {
        if(runAniTimer!=null) {
            runAniTimer.removeEventListener("timerEvent", runAniHandler);
            runAniTimer.stop();
            runAniTimer = null;
            runAniHandler = null;
        }
        // Runs even when no timer exists, so each stopped reply resets the icon to the stop image.
        aniRun.setBackgroundResource(R.drawable.temi_ani_stop);
    }

    private void _startTempAni() {
        if(tempAniTimer==null) {
            tempIndex = 0;
            // 250 ms per frame over four gear images gives one full gear cycle each second; the
            // humidity gear uses the same rate.
            tempAniTimer = new Timer("TempAniTimer", 250);
            tempAniHandler = tempAniTimer.addEventListener("timerEvent", this, "onTempAni");
            tempAniTimer.start();
        }
    }

    private void _stopTempAni() {
        if(tempAniTimer!=null) {
            tempAniTimer.removeEventListener("timerEvent", tempAniHandler);
            tempAniTimer.stop();
            tempAniTimer = null;
            tempAniHandler = null;
        }
    }

    private void _startHumiAni() {
        if(humiAniTimer==null) {
            humiIndex = 0;
            humiAniTimer = new Timer("HumiAniTimer", 250);
            humiAniHandler = humiAniTimer.addEventListener("timerEvent", this, "onHumiAni");
            humiAniTimer.start();
        }
    }

    private void _stopHumiAni() {
        if(humiAniTimer!=null) {
            humiAniTimer.removeEventListener("timerEvent", humiAniHandler);
            humiAniTimer.stop();
            humiAniTimer = null;
            humiAniHandler = null;
        }
    }

    private boolean _checkWifi() {
        // Checks only that the Wi-Fi radio is on, not that the device can be reached.
        WifiManager wifiMgr = (WifiManager)getSystemService(Context.WIFI_SERVICE);

        if(!wifiMgr.isWifiEnabled()) {
            Intent alertIntent = new Intent(this, MessageActivity.class);
            alertIntent.putExtra("message", getString(R.string.msg_turn_on_wifi));
            alertIntent.putExtra("buttonNames", new String[] { "close" });
            alertIntent.putExtra("command", "wifi_check");
            // The alert carries "wifi_check" as its command, which onAlertClose matches to open
            // the device list.
            startActivityForResult(alertIntent, AppConstants.AR_MESSAGE);
        }

        // The state is read again rather than reusing the earlier check, so the return reflects
        // Wi-Fi at this moment.
        return wifiMgr.isWifiEnabled();
    }
}
