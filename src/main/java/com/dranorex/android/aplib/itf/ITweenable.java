/*
 * Receives tweened property values by name and notifications when a tween starts, updates and
 * completes.
 */
package com.dranorex.android.aplib.itf;

import java.util.List;

public interface ITweenable {

	public void applyTween(String propertyName, Object value);
	
	public void onTweenStart(List<Object> params);
	public void onTweenUpdate(List<Object> params);
	public void onTweenComplete(List<Object> params);
	
}
