/*
 * Base activity that ties socket events to alert dialogs and device-list navigation. onCreate
 * subscribes this activity to the socket data and socket-invalid events with a SendMessageInfo
 * parameter, and onDestroy unsubscribes both handlers. A socket-invalid event, or the back key,
 * opens MessageActivity for result under AR_MESSAGE, tagged with a command string;
 * onActivityResult hands that command back to onAlertClose, which picks the follow-up. Subclasses
 * name themselves through getActivityName and override onSocketResponse to handle replies.
 */
package com.beldalor.tempmeter.ext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dranorex.android.aplib.ext.BaseExtendedActivity;
import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.tools.ActivityManager;
import com.beldalor.tempmeter.R;
import com.beldalor.tempmeter.core.AppConstants;
import com.beldalor.tempmeter.core.AppContext;
import com.beldalor.tempmeter.evt.SocketEvent;
import com.beldalor.tempmeter.info.SendMessageInfo;
import com.beldalor.tempmeter.scene.DeviceListActivity;
import com.beldalor.tempmeter.scene.MessageActivity;

public abstract class TempMeterExtendedActivity extends BaseExtendedActivity
{
	private HandlerInfo _socketHandler = null;
	private HandlerInfo _socketInvalidHandler = null;
	
	protected ActivityManager activityMgr = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		activityMgr = ActivityManager.getInstance();
		
		// The handler infos are kept so onDestroy can remove exactly these registrations.
		_socketHandler = addEventListener(SocketEvent.SOCKET_DATA, this, "onSocketResponse", SendMessageInfo.class);
		_socketInvalidHandler = addEventListener(SocketEvent.SOCKET_NOT_VALID, this, "onSocketInvalid", SendMessageInfo.class);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == AppConstants.AR_MESSAGE)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				// Only an OK result is routed; the command extra echoes the one put on the alert
				// intent and selects the branch in onAlertClose.
				onAlertClose(data.getExtras().getString("command"), data.getExtras().getInt("resultCode"));
			}
		}
	}


	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	public void onSocketResponse(SendMessageInfo smi){
	}
	
	public void onSocketInvalid(SendMessageInfo smi)
	{
		Intent alertIntent = new Intent(this, MessageActivity.class);
		alertIntent.putExtra("message", getString(R.string.msg_timeout));
		alertIntent.putExtra("buttonNames", new String[] { "close" });
		alertIntent.putExtra("command", "socket_invalid");
		
		startActivityForResult(alertIntent, AppConstants.AR_MESSAGE);
	}
	
	public void onAlertClose(String command, int resultCode) {
		// For app_exit, only resultCode 1 calls onAppExit; for socket_invalid, any result goes
		// back to the device list with isRunning false.
		if (command.equals("app_exit")) {
			if(resultCode == 1) {
				onAppExit(resultCode);
			}
		} else if (command.equals("socket_invalid")) {
			Intent listIntent = new Intent(this, DeviceListActivity.class);
			listIntent.putExtra("isRunning", false);
			startActivity(listIntent);
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		
		// The back key never reaches the superclass; it opens the exit prompt and returns true as
		// handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent alertIntent = new Intent(this, MessageActivity.class);
			alertIntent.putExtra("message", getString(R.string.msg_app_exit));
			alertIntent.putExtra("buttonNames", new String[] { "Yes", "No" });
			alertIntent.putExtra("command", "app_exit");
			startActivityForResult(alertIntent, AppConstants.AR_MESSAGE);
		}
		else{
			res = super.onKeyDown(keyCode, event);
		}
		
		return res;
	}
	
	
	@Override
	public void onDestroy()
	{
		if(_socketHandler != null)
		{
			removeEventListener(SocketEvent.SOCKET_DATA, _socketHandler);
			_socketHandler = null;
		}
		
		if(_socketInvalidHandler != null)
		{
			removeEventListener(SocketEvent.SOCKET_NOT_VALID, _socketInvalidHandler);
			_socketInvalidHandler = null;
		}
		

		// Device info is stored on destroy of every activity except the one named MessageActivity,
		// so closing an alert doesn't save.
		if(!getActivityName().equals("MessageActivity"))
		{
			saveConfigInfo();
		}
		
		super.onDestroy();
	}

	@Override
	public abstract String getActivityName();
	
	protected void saveConfigInfo()
	{
		AppContext ctx = AppContext.getInstance();
		ctx.storeDevices(this);
		
	}
}
