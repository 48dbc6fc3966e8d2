package com.dranorex.android.aplib.tools.misc;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Static helpers for bitmaps.
 */
public class StaticUtils {

	/**
	 * The bitmap as PNG bytes.
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect. The bitmap must not be null.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}
}
