/*
 * Contract for objects that register, find, remove and dispatch event handlers. addEventListener
 * returns the HandlerInfo that removeEventListener later takes back, and a runner method name can
 * be read and set.
 */
package com.dranorex.android.aplib.itf;

import com.dranorex.android.aplib.evt.Event;
import com.dranorex.android.aplib.info.HandlerInfo;

public interface IEventDispatcher {
	public HandlerInfo addEventListener(String eventType, Object notifyTarget, String methodName, Class<?>... paramTypes);
	public void removeEventListener(String eventType, HandlerInfo handleInfo);

	public boolean hasEventListener(String eventType, Object notifyTarget, String methodName, Class<?>... paramTypes);
	public HandlerInfo findHandlerInfo(String eventType, Object notifyTarget, String methodName, Class<?>... paramTypes);
	
	public void dispatchEvent(Event evnt);

	public String getRunnerMethod();
	public void setRunnerMethod(String methodName);
}
