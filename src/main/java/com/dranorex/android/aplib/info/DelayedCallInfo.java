/*
 * Holds the settings of one delayed method call: target, method name, delay, arguments and its
 * DelayedCallRunner.
 */
package com.dranorex.android.aplib.info;

import com.dranorex.android.aplib.tools.tweener.DelayedCallRunner;

public class DelayedCallInfo {
	public String name = "";
	public Object target = null;
	public String methodName = "";
	public double delay = 0;
	public Object[] params = null;
	
	public DelayedCallRunner runner = null;
}
