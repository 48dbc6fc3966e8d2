/*
 * Runs the intro screen: onCreate builds seven placeholder dots, loads both fonts into AppContext
 * and initializes AppConstants. It then stores the device list only on first run and loads it on
 * every run. A Timer calls onIntroLoading on each tick to light the next dot, and calls
 * onIntroLoadingCompleted at the end, which detaches the listeners and opens DeviceListActivity.
 */
package com.beldalor.tempmeter;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.tools.Timer;
import com.dranorex.android.aplib.tools.misc.Misc;
import com.beldalor.tempmeter.core.AppConstants;
import com.beldalor.tempmeter.core.AppContext;
import com.beldalor.tempmeter.ext.TempMeterExtendedActivity;
import com.beldalor.tempmeter.scene.DeviceListActivity;

import java.io.FileNotFoundException;
import java.io.IOException;

public class MainActivity extends TempMeterExtendedActivity {

	private LinearLayout loadingLayout = null;

	private Timer loadingTimer = null;
	private HandlerInfo loadingHandler = null;
	private HandlerInfo loadingStepHandler = null;
	private int loadingIndex = 0;
	/**
	 * Drawable ids in dot order; onIntroLoading uses one index for both this array and the
	 * layout's children.
	 */
	private int[] loadingRes = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// 로딩 레이아웃 초기화
		loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
		
		// 로딩시 표시될 포인트 생성
		for(int i=0; i<7; i++) {
    		LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(
    				Math.round(Misc.dpToPixel(this, 3.5f)), 
					Math.round(Misc.dpToPixel(this, 3.0f))
    			);
    		
    		// Every dot but the first gets a 12dp left margin, so the dots sit 12dp apart with no
    		// leading gap.
    		if(i > 0) llparam.setMargins(
	        		Math.round(Misc.dpToPixel(this, 12.0f)), 0, 0, 0
	        	);
    		
    		ImageView iv = new ImageView(this);
    		iv.setLayoutParams(llparam);
    		iv.setBackgroundResource(R.drawable.pt_bg);
    		
    		loadingLayout.addView(iv);
    	}
		
		// 로딩 포인트 별 이미지
		loadingRes = new int[] {
				R.drawable.pt0, R.drawable.pt1, R.drawable.pt2, R.drawable.pt3, 
				R.drawable.pt4, R.drawable.pt5, R.drawable.pt6
			};
		
		// 폰트 로드
		Typeface tf = Typeface.createFromAsset(getAssets(), "NanumBarunGothic.ttf");
		Typeface tfBold = Typeface.createFromAsset(getAssets(), "NanumBarunGothicBold.ttf");
		AppContext.getInstance().setTypeface(tf, tfBold);
		
		// 앱 상수값 초기화
		AppConstants.getInstance().initConstants();
		
		// 장비목록 정보 불러오기
		try {
			// _isFirst can throw an IOException other than file-not-found; catching it lets
			// startup continue so loadDevices still runs.
			if (_isFirst()) AppContext.getInstance().storeDevices(this);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		AppContext.getInstance().loadDevices(this);		
		
		// 로딩 타이머 시작
		_startLoadingTimer();
	}
	
	public void onIntroLoading() {
		// Ticks past the last dot re-apply the last image instead of overrunning the array; with 7
		// images, index 7 becomes 6.
		if(loadingIndex >= loadingRes.length) loadingIndex = loadingRes.length-1;
		
		ImageView pt = (ImageView)loadingLayout.getChildAt(loadingIndex);
		pt.setBackgroundResource(loadingRes[loadingIndex]);
		
		loadingIndex++;
	}
	
	public void onIntroLoadingCompleted() {
		_stopLoadingTimer();
		
		// 인트로 이후 화면으로 이동
		Intent listIntent = new Intent(this, DeviceListActivity.class);
		listIntent.putExtra("isRunning", false);
		startActivity(listIntent);
	}

	@Override
	public void onDestroy() {
		// Covers leaving the screen before the timer completes; after onIntroLoadingCompleted the
		// null check makes this a no-op.
		_stopLoadingTimer();
		
		super.onDestroy();
	}
	
	/**
	 * 액티비티 명 가져오기
	 */
	@Override
	public String getActivityName() {
		return "MainActivity";
	}

	/**
	 * 초기 실행 여부 검사
	 * @return	실행 여부
	 * @throws IOException 
	 */
	private boolean _isFirst() throws IOException {
		// A missing tempmeter.cfg raises FileNotFoundException and leaves ret true; if it opens,
		// the stream is closed at once and ret becomes false.
		boolean ret = true;
		
		try {
			openFileInput("tempmeter.cfg").close();
			ret = false;
		} catch (FileNotFoundException e) {}
		
		return ret;
	}
	
	private void _startLoadingTimer() {
		loadingIndex = 0;
		// The index is reset first so each start lights the dots from the first one; the dot count
		// (7) is passed with 500L.
		loadingTimer = new Timer("IntroLoadingTimer", 500L, loadingLayout.getChildCount());
		// Listeners are bound by method name strings, so these methods must keep their names; the
		// handles let _stopLoadingTimer remove the same registrations.
		loadingStepHandler = loadingTimer.addEventListener("timerEvent", this, "onIntroLoading");
		loadingHandler = loadingTimer.addEventListener("timerCompleteEvent", this, "onIntroLoadingCompleted");
		loadingTimer.start();
	}
	
	private void _stopLoadingTimer() {
		if(loadingTimer != null) {
			loadingTimer.removeEventListener("timerEvent", loadingStepHandler);
			loadingTimer.removeEventListener("timerCompleteEvent", loadingHandler);

			loadingTimer = null;
			loadingHandler = null;
			loadingStepHandler = null;
		}
	}

}
