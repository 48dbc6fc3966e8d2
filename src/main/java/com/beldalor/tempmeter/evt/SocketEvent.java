/*
 * Event carrying socket traffic: two type names, and constructors forwarding to the library Event,
 * the shorter one naming onSocketResponse as the handler method.
 */
package com.beldalor.tempmeter.evt;

import com.dranorex.android.aplib.evt.Event;

public class SocketEvent extends Event
{
	public static final String SOCKET_NOT_VALID = "cellupedicSocketNotValidEvent";
	public static final String SOCKET_DATA = "cellupedicSocketDataEvent";
	
	public SocketEvent(String type, Object classInstance, Object... params)
	{
		super(type, classInstance, "onSocketResponse", params);
	}
	
	public SocketEvent(String type, Object classInstance, String methodName, Object... params)
	{
		super(type, classInstance, methodName, params);
	}
}
