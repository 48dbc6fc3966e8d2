/*
 * Receives progress as a current value out of a maximum.
 */
package com.dranorex.android.aplib.itf;

public interface IProgressable {
	public void setProgress(int progress, int maxProgress);
}
