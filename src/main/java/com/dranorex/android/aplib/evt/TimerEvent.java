/*
 * Event whose type the caller supplies; TIMER and TIMER_COMPLETE are the type names used for timer
 * notifications.
 */
package com.dranorex.android.aplib.evt;

public class TimerEvent extends Event {
	public static final String TIMER="timerEvent";
	public static final String TIMER_COMPLETE="timerCompleteEvent";
	
	public TimerEvent(String typeName, Object classInstance, String methodName, Object...params) {
		super(typeName, classInstance, methodName, params);
	}
}
