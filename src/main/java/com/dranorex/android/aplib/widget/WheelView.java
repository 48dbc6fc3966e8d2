package com.dranorex.android.aplib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel view that the wheel listeners report on.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	/**
	 * The two- and three-argument constructors let the view be inflated from a layout.
	 */
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
