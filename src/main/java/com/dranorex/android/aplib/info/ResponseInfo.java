/*
 * Names the dispatcher and method that receive a service response, with their parameter types. The
 * constructor creates an empty Integer-keyed parameter map.
 */
package com.dranorex.android.aplib.info;

import com.dranorex.android.aplib.itf.IEventDispatcher;

import java.util.HashMap;
import java.util.Map;

public class ResponseInfo {

	public IEventDispatcher target = null;
	public String methodName = "";
	public Class<?>[] paramTypes = null;
	public Map<Integer, Object> params = null;
	
	public ResponseInfo(IEventDispatcher initTarget, String nmthName, Class<?>... nparamTypes) {
		target = initTarget;
		methodName = nmthName;
		paramTypes = nparamTypes;
		params = new HashMap<Integer, Object>();
	}
}
