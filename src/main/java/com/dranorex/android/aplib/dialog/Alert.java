/*
 * Static front end for modal alerts: each show overload resolves string resources and button
 * names, then the last one starts dialogClass for a result with request code RESPONSE. Alert type
 * is a bit set of OK, CANCEL, CLOSE, YES and NO that decides which buttons appear. Only one alert
 * is open at a time: isOpen is set here and cleared by the dialog's button handlers. When a
 * callback target is given, it is registered as a CloseEvent.CLOSE listener on the owner, so the
 * owner must be an Activity implementing IEventDispatcher, and dialogClass must be set before any
 * call.
 */
package com.dranorex.android.aplib.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dranorex.android.aplib.R;
import com.dranorex.android.aplib.evt.CloseEvent;
import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.info.ResponseInfo;
import com.dranorex.android.aplib.itf.IEventDispatcher;

import java.util.ArrayList;
import java.util.List;

public class Alert {
	
	public static final String CLOSE_RESULT = "alertCloseResult";
	
	public static final int YES = 0x08;
	public static final int NO = 0x10;
	public static final int OK = 0x01;
	public static final int CANCEL = 0x02;
	public static final int CLOSE = 0x04;
	/**
	 * Request code passed to startActivityForResult, so the owner can tell this result apart from
	 * others.
	 */
	public static final int RESPONSE = 0xffff;

	public static ResponseInfo lastCallbackInfo = null;
	public static HandlerInfo closureHandler = null;

	public static boolean isOpen = false;
	public static Activity lastDialog = null;
	public static Class<?> dialogClass = null;
	
	public static void show(Context ownerActivity, String title, String msg){
		show(ownerActivity, title, msg, CLOSE);
	}
	
	public static void show(Context ownerActivity, String title, String msg, int alertType){
		show(ownerActivity, title, msg, alertType, null);
	}
	
	public static void show(Context ownerActivity, int titleResId, String msg, int alertType, ResponseInfo callbackInfo){
		String title = ownerActivity.getString(titleResId);
		show(ownerActivity, title, msg, alertType, callbackInfo);
	}
	
	public static void show(Context ownerActivity, int titleResId, int msgResId, int alertType, ResponseInfo callbackInfo){
		String title = ownerActivity.getString(titleResId);
		String msg = ownerActivity.getString(msgResId);
		show(ownerActivity, title, msg, alertType, callbackInfo);
	}

	/**
	 * Names are added in a fixed order (cancel, no, ok, yes, close), which the dialog reads by
	 * index: OK|CANCEL (0x03) gives [cancel, ok], YES|NO (0x18) gives [no, yes], and CLOSE alone
	 * gives [close].
	 */
	public static void show(Context ownerActivity, String title, String msg, int alertType, ResponseInfo callbackInfo){
		List<String> list = new ArrayList<String>();
		if((alertType & CANCEL) == CANCEL){
			list.add(ownerActivity.getString(R.string.btn_name_cancel));
		}
		if((alertType & NO) == NO){
			list.add(ownerActivity.getString(R.string.btn_name_no));
		}
		if((alertType & OK) == OK){
			list.add(ownerActivity.getString(R.string.btn_name_ok));
		}
		if((alertType & YES) == YES){
			list.add(ownerActivity.getString(R.string.btn_name_yes));
		}
		if((alertType & CLOSE) == CLOSE){
			list.add(ownerActivity.getString(R.string.btn_name_close));
		}
		
		String[] buttonNames = new String[list.size()];
		list.toArray(buttonNames);
		show(ownerActivity, title, msg, alertType, callbackInfo, buttonNames);
	}
	
	public static void show(Context ownerActivity, int titleResId, String msg, int alertType, ResponseInfo callbackInfo, String... buttonNames){

		String title = ownerActivity.getString(titleResId);
		show(ownerActivity, title, msg, alertType, callbackInfo, buttonNames);
	}
	
	public static void show(Context ownerActivity, String title, String msg, int alertType, ResponseInfo callbackInfo, String... buttonNames){
		// A second alert while one is open is dropped with only a log line; it is not queued.
		if(isOpen){
			System.out.println("Alert skipped : " + title + ", " + msg);
			return;
		}
		System.out.println("isOpen[true] : " + title + ", " + msg);
		isOpen = true;
		
		// Overwritten on each accepted call, so it refers to the most recent alert's callback.
		lastCallbackInfo = callbackInfo;
		Intent dialog = new Intent(ownerActivity, dialogClass);
		dialog.putExtra("alertType", alertType);
		dialog.putExtra("title", title);
		dialog.putExtra("message", msg);
		dialog.putExtra("buttonNames", buttonNames);
		((Activity)ownerActivity).startActivityForResult(dialog, RESPONSE);
		
		// The listener is added after the dialog activity is started; closureHandler keeps the
		// returned handler, and without a target it keeps its previous value.
		if(callbackInfo != null && callbackInfo.target != null){
			IEventDispatcher owner = (IEventDispatcher)ownerActivity;
			closureHandler = owner
								.addEventListener(CloseEvent.CLOSE,
												callbackInfo.target,
												callbackInfo.methodName,
												callbackInfo.paramTypes);
		}
	}
}
