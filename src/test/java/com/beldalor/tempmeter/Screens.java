/*
 * Reads what a view tree shows. texts collects the text of every TextView depth-first,
 * waitForTexts polls through Phone until all expected strings appear, and resOf reports the
 * drawable resource a view's background was created from.
 */
package com.beldalor.tempmeter;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what a monitor screen shows.
 */
public class Screens {

	/** Every text shown inside the view. */
	static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		// Texts come out parent first, then children in index order, and hidden views are
		// included.
		if (view instanceof TextView) found.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return found;
	}

	/** Waits until the view shows all the texts. */
	static void waitForTexts(final View view, final String... expected) {
		Phone.waitUntil("texts in " + view.getClass().getSimpleName(), 10000, () -> {
			List<String> shown = texts(view);
			for (String text : expected) if (!shown.contains(text)) return false;
			return true;
		});
		// Asserts once more after the wait has returned true.
		for (String text : expected) assertTrue(texts(view).contains(text));
	}

	static int resOf(View view) {
		// Tests compare this id with R.drawable ids to tell which image a status or animation view
		// currently shows.
		return org.robolectric.Shadows.shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
