/*
 * Mutable holder for one SDR display entry: a title, four alarm flags, the reading and its unit, a
 * background drawable, and graph bounds, with numeric text starting as "0.0".
 */
package com.beldalor.tempmeter.info;

import android.annotation.SuppressLint;

import com.beldalor.tempmeter.R;

@SuppressLint("UseValueOf")
public class SDRInfo {
	public String title = "";
	public boolean[]alStatus = new boolean[4];
	public String deviceValue = new String( new Float(0).toString() );
	public int deviceUnit = 0;
	public int sdrType = R.drawable.sdr_bg_color1;
	public String graphHigh = new String( new Float(0).toString());
	public String graphLow = new String( new Float(0).toString());
	public String graphValue = new String( new Float(0).toString());
}
