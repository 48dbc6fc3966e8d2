/*
 * Describes a renderer by class name and parameter types, plus a map of extra values that the
 * constructor creates empty.
 */
package com.dranorex.android.aplib.info;

import java.util.HashMap;
import java.util.Map;

public class RendererInfo {

	public String className = "";
	public Class<?>[] paramTypes = null;
	public Map<String, Object> extra = null;
	
	public RendererInfo() {
		extra = new HashMap<String, Object>(); 
	}
	
	public Object getExtra(String extraName) {
		return extra.get(extraName);
	}
	
	public void setExtra(String extraName, String extraValue) {
		extra.put(extraName, extraValue);
	}
}
