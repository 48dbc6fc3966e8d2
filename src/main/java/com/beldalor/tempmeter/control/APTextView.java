/*
 * Applies the AppContext typeface to a text view, with a bold face when the layout's textStyle
 * asks for bold. Each constructor stores the context in _parent and then sets the face, so the
 * base TextView is fully built before setTypeface runs.
 */
package com.beldalor.tempmeter.control;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beldalor.tempmeter.core.AppContext;

/**
 * A font set wrapper for android text view. 
 */
public class APTextView extends TextView {
	
	private Context _parent = null;

	public APTextView(Context context) {
		super(context);
		_parent = context;
		_internalSetTypeface(null);
	}

	public APTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_parent = context;
		_internalSetTypeface(attrs);
	}

	public APTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_parent = context;
		_internalSetTypeface(attrs);
	}

	/**
	 * Null attributes mean the view was built in code, so the regular face applies; otherwise
	 * android:textStyle is checked.
	 */
	private void _internalSetTypeface(AttributeSet attrs) {

		if (attrs == null) {
			this.setTypeface(AppContext.getInstance().getTypeface());
			
		} else {

			String s = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");

			// Only the textStyle value 0x1, lowercased first, selects bold; other values keep the
			// regular face.
			if (s != null && s.toLowerCase().equals("0x1")) {

				// If AppContext has no bold face, the regular face is used with the BOLD style
				// flag.
				if (AppContext.getInstance().getTypefaceBold() != null) {
					this.setTypeface(AppContext.getInstance().getTypefaceBold(), Typeface.BOLD);

				} else {
					this.setTypeface(AppContext.getInstance().getTypeface(), Typeface.BOLD);
				}

			} else {
				this.setTypeface(AppContext.getInstance().getTypeface());
			}
		}
		
	}

}
