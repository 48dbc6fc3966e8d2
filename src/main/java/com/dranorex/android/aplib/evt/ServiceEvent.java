/*
 * Event fixed to HANDLE_MESSAGE, which BaseExtendedActivity routes to handleServiceMessage.
 */
package com.dranorex.android.aplib.evt;

public class ServiceEvent extends Event {
	public static final String HANDLE_MESSAGE="serviceHandleMessageEvent";
	
	public ServiceEvent(Object classInstance, String methodName, Object...params) {
		super(HANDLE_MESSAGE, classInstance, methodName, params);
	}
}
