/*
 * Holds the state of one tween: target, runner, duration, timing and progress flags, and the
 * properties to change keyed by name. It also holds an easing code that starts at -1 and optional
 * start, update and complete callbacks.
 */
package com.dranorex.android.aplib.info;

import com.dranorex.android.aplib.tools.tweener.TweenRunner;

import java.util.HashMap;
import java.util.Map;

public class TweenInfo {
	public Object target = null;
	public String name = "";
	public TweenRunner runner = null;
	public double duration = 0;
	public long startTime = 0;
	public long elapsedTime = 0;
	public boolean isStarted = false;
	public boolean isComplete = false;
	public Map<String, PropertyInfo> properties = new HashMap<String, PropertyInfo>();
	public int easing = -1;
	
	public DelegateInfo onStart = null;
	public DelegateInfo onUpdate = null;
	public DelegateInfo onComplete = null;
}
