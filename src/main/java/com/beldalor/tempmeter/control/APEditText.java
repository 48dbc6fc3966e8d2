/*
 * Applies the shared AppContext typeface to an edit field, switching to a bold face when the XML
 * textStyle requests it. All three constructors run the base setup first and then call
 * _internalSetTypeface.
 */
package com.beldalor.tempmeter.control;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.beldalor.tempmeter.core.AppContext;

/**
 * A font set wrapper to android editText.
 */
public class APEditText extends EditText {

	public APEditText(Context context) {
		super(context);

		_internalSetTypeface(null);
	}

	public APEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_internalSetTypeface(attrs);
	}

	public APEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		_internalSetTypeface(attrs);
	}
	
	/**
	 * With null attributes the regular face is applied; with attributes, the raw android:textStyle
	 * string is read.
	 */
	private void _internalSetTypeface(AttributeSet attrs) {
		
		if (attrs == null) {
			this.setTypeface(AppContext.getInstance().getTypeface());
			
		} else {

			String s = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");

			// Only the value 0x1, compared in lower case, counts as bold; anything else or a
			// missing attribute keeps the regular face.
			if (s != null && s.toLowerCase().equals("0x1")) {

				// Without a loaded bold face, the regular face is used with Typeface.BOLD instead.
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
