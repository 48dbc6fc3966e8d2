/*
 * Event whose type is fixed to CLOSE; BaseExtendedActivity.dispatchEvent clears the Alert close
 * state after dispatching one.
 */
package com.dranorex.android.aplib.evt;

public class CloseEvent extends Event {
	public static final String CLOSE="dialogCloseEvent";
	
	public CloseEvent(Object classInstance, String methodName, Object...params) {
		super(CLOSE, classInstance, methodName, params);
	}
}
