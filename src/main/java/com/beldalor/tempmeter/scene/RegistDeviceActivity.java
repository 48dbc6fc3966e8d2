/*
 * This activity either collects a device's name, IPv4 address and port and returns them as its
 * result, or shows a connecting screen while a background task opens a socket to a given address.
 * The intent's "state" extra picks the screen: "connecting" shows the progress dots, "modify"
 * fills the form from the intent, and any other value or no value shows an empty form. In
 * connecting mode, a seven-tick timer lights one dot per tick while the global task runs
 * onCreateSocket. onConnected judges the connection only once the timer has finished and the
 * task's response has set socketCreated, and it is triggered by whichever of the two comes last.
 * Success returns RESULT_OK, while cancelling or closing the failure alert returns
 * RESULT_CANCELED.
 */
package com.beldalor.tempmeter.scene;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranorex.android.aplib.ext.GlobalTask;
import com.dranorex.android.aplib.info.GlobalTaskRec;
import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.tools.Timer;
import com.dranorex.android.aplib.tools.misc.Misc;
import com.beldalor.tempmeter.R;
import com.beldalor.tempmeter.control.APButton;
import com.beldalor.tempmeter.control.APEditText;
import com.beldalor.tempmeter.core.AppConstants;
import com.beldalor.tempmeter.core.AppContext;
import com.beldalor.tempmeter.core.SocketProtocol;
import com.beldalor.tempmeter.ext.TempMeterExtendedActivity;

public class RegistDeviceActivity extends TempMeterExtendedActivity {

	private LinearLayout subLayout = null;
	private Bundle paramSet = null; 
	
	private LinearLayout connectLayout = null;
	/**
	 * Holds one drawable per dot, and its index matches the dot's child index in connectLayout.
	 */
	private int[] connectRes = null;
	/**
	 * Index of the next dot to light; onConnectTrying advances it and _onStateConnecting resets it
	 * to 0.
	 */
	private int connectIndex = 0;
	/**
	 * Non-null only while the dot animation runs, because _stopConnectTimer nulls it;
	 * onGlobalTaskResponse reads null as "timer already finished".
	 */
	private Timer connectTimer = null;
	private HandlerInfo connectHandler = null;
	private HandlerInfo connectCompleteHandler = null;
	private boolean socketCreated = false;	// set on the UI thread once onCreateSocket has returned
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_device);
		
		paramSet = this.getIntent().getExtras();
		subLayout = (LinearLayout)findViewById(R.id.subLayout);
		
		if(paramSet.getString("state") != null){
			String state = paramSet.getString("state");
			
			if(state.equals("connecting")){
				// connecting
				_onStateConnecting();
			}else{
				// regist or modify
				_onStateRegistDevice(state);
			}
		}else{
			// regist
			_onStateRegistDevice("regist");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// Back is consumed, so the screen is left only through its buttons; other keys go to the
		// superclass.
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public String getActivityName() {
		return "RegistDeviceActivity";
	}
	
	private void _onStateConnecting(){
		subLayout.removeAllViews();
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subView = inflater.inflate(R.layout.state_connecting, subLayout);
		
		APButton btnCancel = (APButton)subView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SocketProtocol sp = AppContext.getInstance().getSocketProtocol();
				if(sp != null)
					sp.stop();
				
				RegistDeviceActivity.this.setResult(RESULT_CANCELED);
				RegistDeviceActivity.this.finish();
			}
		});
		
		connectLayout = (LinearLayout)subView.findViewById(R.id.connectLayout);
		// Builds seven 3.5 by 3 dp dots. Every dot after the first gets a 12 dp left margin, so
		// the spacing sits only between dots.
		for(int i = 0; i < 7; i ++){
			LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(
									Math.round(Misc.dpToPixel(this, 3.5f)),
									Math.round(Misc.dpToPixel(this, 3.0f)));
			if(i > 0){
				llparam.setMargins(Math.round(Misc.dpToPixel(this, 12.0f)), 0, 0, 0);
			}
			
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(llparam);
			iv.setBackgroundResource(R.drawable.pt_bg);
			
			connectLayout.addView(iv);
		}
		
		connectRes = new int[7];
		connectRes[0] = R.drawable.pt0;
		connectRes[1] = R.drawable.pt1;
		connectRes[2] = R.drawable.pt2;
		connectRes[3] = R.drawable.pt3;
		connectRes[4] = R.drawable.pt4;
		connectRes[5] = R.drawable.pt5;
		connectRes[6] = R.drawable.pt6;
		
		connectIndex = 0;
		// Ticks every 200 ms with a repeat count equal to the number of dots, so onConnectTrying
		// lights indexes 0 to 6 and never runs past connectRes.
		connectTimer = new Timer("DeviceConnectTimer", 200L, connectLayout.getChildCount());
		// Listeners are bound by method name, so onConnectTrying and onConnected must stay public
		// under these names.
		connectHandler = connectTimer.addEventListener("timerEvent", this, "onConnectTrying");
		connectCompleteHandler = connectTimer.addEventListener("timerCompleteEvent", this, "onConnected");
		connectTimer.start();
		
		GlobalTask globalTask = AppContext.getInstance().getGlobalTask();
		
		// The task finds onCreateSocket by name and by this String and int signature. The resolver
		// name "create_socket" is how onGlobalTaskResponse recognises the reply.
		GlobalTaskRec taskRec = new GlobalTaskRec(this, "onCreateSocket", 
				new Class[]{ String.class, int.class });
		taskRec.setParams(paramSet.getString("ipAddress"), 
				paramSet.getInt("portNumber"));
		taskRec.setResolverName("create_socket");
		
		globalTask.addTask(taskRec);
	}
	
	public void onConnectTrying(){
		// Each tick swaps the dot's background from pt_bg to that dot's own drawable, filling the
		// row left to right.
		ImageView pt = (ImageView)connectLayout.getChildAt(connectIndex);
		pt.setBackgroundResource(connectRes[connectIndex]);
		
		connectIndex ++;
	}
	
	/**
	 * Runs when the timer's count is used up, about 1.4 seconds after start (7 ticks of 200 ms),
	 * and checks the socket's state once the socket task has finished; if it has not, the task's
	 * response calls this again.
	 */
	public void onConnected(){
		// Stopping first nulls connectTimer, which tells a later task response that the animation
		// is over. If the socket task has not answered yet, this returns and the response calls it
		// again.
		_stopConnectTimer();
		if(!socketCreated) return;
		
		SocketProtocol sp = AppContext.getInstance().getSocketProtocol();
		// Failure means either onCreateSocket stored no protocol because creation threw, or the
		// protocol is not alive. The "connect_fail" command routes the alert's close to
		// onAlertClose.
		if(sp == null || !sp.isAlive){
			Intent alertIntent = new Intent(this, MessageActivity.class);
			alertIntent.putExtra("message", getString(R.string.msg_connect_fail));
			alertIntent.putExtra("buttonNames", new String[]{"Close"});
			alertIntent.putExtra("command", "connect_fail");
			
			startActivityForResult(alertIntent, AppConstants.AR_MESSAGE);
		}else{
			this.setResult(RESULT_OK);
			this.finish();
		}
	}
	
	/**
	 * Stores the protocol in AppContext before starting it, so the connecting screen's Cancel
	 * button, which reads it from there, can stop it.
	 */
	public void onCreateSocket(String ipAddress, int portNumber){
		SocketProtocol protocol = null;
		
		try{
			protocol = new SocketProtocol(ipAddress, portNumber);
			
			AppContext.getInstance().setSocketProtocol(protocol);
			protocol.start();
			// Cancelled while connecting: nobody will use this connection.
			if(isFinishing()) protocol.stop();
		}catch(Exception e){
			// On any exception, a partly built protocol is stopped and the shared reference is
			// cleared, so onConnected finds null and shows the failure alert.
			e.printStackTrace();
			
			if(protocol != null)
				protocol.stop();
			
			AppContext.getInstance().setSocketProtocol(null);
		}
	}
	
	@Override
	public void onGlobalTaskResponse(GlobalTaskRec record) {
		super.onGlobalTaskResponse(record);
		
		// Only the socket task's reply is handled here; any other reply goes only to the
		// superclass.
		if(record.resolverName.equals("create_socket")){
			System.out.println("globaltask responsed?");
			// The flag and the timer check run on the UI thread, as the comment on socketCreated
			// states.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					socketCreated = true;
					// The timer has already run out, so the connection is judged now, unless cancelled.
					if(connectTimer == null && !isFinishing()) onConnected();
				}
			});
		}
	}
	
	@Override
	public void onAlertClose(String command, int resultCode) {
		// Only the connection-failure alert closes this screen, and it reports cancellation
		// whatever button result came back.
		if(command.equals("connect_fail")){
			RegistDeviceActivity.this.setResult(RESULT_CANCELED);
			RegistDeviceActivity.this.finish();
		}
	}
	
	@Override
	public void onDestroy() {
		// Removes the timer listeners so the timer no longer calls into this activity after it is
		// destroyed.
		_stopConnectTimer();
		
		super.onDestroy();
	}
	
	private void _onStateRegistDevice(String state) {
		subLayout.removeAllViews();
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subView = inflater.inflate(R.layout.state_regist_device, subLayout);
		
		final APEditText txtDeviceName = (APEditText)subView.findViewById(R.id.txtDeviceName);
		final APEditText txtIp0 = (APEditText)subView.findViewById(R.id.txtIp0);
		final APEditText txtIp1 = (APEditText)subView.findViewById(R.id.txtIp1);
		final APEditText txtIp2 = (APEditText)subView.findViewById(R.id.txtIp2);
		final APEditText txtIp3 = (APEditText)subView.findViewById(R.id.txtIp3);
		final APEditText txtPort = (APEditText)subView.findViewById(R.id.txtPort);
		
		APButton btnDone = (APButton)subView.findViewById(R.id.btnDone);
		APButton btnCancel = (APButton)subView.findViewById(R.id.btnCancel);
		
		final APEditText[] ipEditSet = {txtIp0, txtIp1, txtIp2, txtIp3};
		txtDeviceName.setSingleLine();
		
		// currentIndex is copied into a final local so each watcher knows its own field.
		for (int i = 0; i < ipEditSet.length; i++) {
			final int currentIndex = i;
			ipEditSet[i].setSingleLine();
			
			ipEditSet[i].addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void afterTextChanged(Editable editor) {
					// Once an octet field holds three characters, focus jumps to the next field
					// and selects its text, so typing replaces it. The last field, at index 3,
					// stays focused.
					if(editor.length() == 3){
						if(currentIndex < 3){
							ipEditSet[currentIndex + 1].requestFocus();
							ipEditSet[currentIndex + 1].setSelection(0, ipEditSet[currentIndex + 1].getText().length());
						}
					}
				}
			});
		}
		
		if(state.equals("modify")){
			txtDeviceName.setText(getIntent().getStringExtra("deviceName"));
			txtPort.setText(Integer.toString(getIntent().getIntExtra("portNumber", 5000)));
			
			String[] ipSet = getIntent().getStringExtra("ipAddress").split("\\.");
			for(int i = 0; i < ipSet.length; i ++){
				ipEditSet[i].setText(ipSet[i]);
			}
		}
		
		
		btnDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("deviceName", txtDeviceName.getText().toString());
				resultIntent.putExtra("ipAddress", txtIp0.getText().toString()+"."+txtIp1.getText().toString()+
						"." + txtIp2.getText().toString() + "." + txtIp3.getText().toString());
				
				// An empty port field yields 5000, and any other text is parsed as a decimal
				// integer.
				if(txtPort.getText().length() == 0){
					resultIntent.putExtra("portNumber", 5000);
				}else{
					resultIntent.putExtra("portNumber", Integer.parseInt(txtPort.getText().toString()));
				}
				
				RegistDeviceActivity.this.setResult(RESULT_OK, resultIntent);
				RegistDeviceActivity.this.finish();
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegistDeviceActivity.this.setResult(RESULT_CANCELED);
				RegistDeviceActivity.this.finish();
			}
		});
	}
	
	/**
	 * Does nothing once the timer is already stopped, so both onConnected and onDestroy may call
	 * it in either order.
	 */
	private void _stopConnectTimer(){
		if(connectTimer != null){
			connectTimer.removeEventListener("timerEvent", connectHandler);
			connectTimer.removeEventListener("timerCompleteEvent", connectCompleteHandler);
			
			connectTimer = null;
			connectHandler = null;
			connectCompleteHandler = null;
		}
	}
}
