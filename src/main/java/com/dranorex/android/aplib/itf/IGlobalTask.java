/*
 * Lets an object hold and expose a GlobalTask instance.
 */
package com.dranorex.android.aplib.itf;

import com.dranorex.android.aplib.ext.GlobalTask;

public interface IGlobalTask {
	
	public void setGlobalTask(GlobalTask task);
	public GlobalTask getGlobalTask();
	
}
