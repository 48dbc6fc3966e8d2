/*
 * Supplies a concrete BaseViewContainer whose constructors all run the internalInit hook once
 * after the base state exists. Both internalInit and onViewReady are empty hooks for subclasses to
 * fill.
 */
package com.dranorex.android.aplib.ext;

import android.content.Context;
import android.util.AttributeSet;

public class ViewContainer extends BaseViewContainer {
	
	/**
	 * Guards the hook so it runs once per instance even though all three constructors call it.
	 */
	private boolean isInitialized = false;
	
	/********************************************************************
	 * Constructor
	 ********************************************************************/
	public ViewContainer(Context context) {
		super(context);
		_internalInit();
	}
	
	public ViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		_internalInit();
	}
	
	public ViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_internalInit();
	}
	
	/********************************************************************
	 * Private init.
	 ********************************************************************/
	private void _internalInit() {
		if (!isInitialized) {
			// The hook runs after BaseViewContainer's constructor has built its maps and list, so
			// an override can use them. A further subclass's own field initializers have not run
			// yet at this point.
			internalInit();
			isInitialized = true;
		}
	}
	
	/********************************************************************
	 * Internal Initialize
	 ********************************************************************/
	protected void internalInit() {
	}
	
	/********************************************************************
	 * When a view is ready.
	 ********************************************************************/
	@Override
	public void onViewReady() {
	}
}
