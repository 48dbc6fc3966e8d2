package com.beldalor.tempmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;

import com.beldalor.tempmeter.control.SamwonSdrUnit;
import com.beldalor.tempmeter.control.SamwonUnit;
import com.beldalor.tempmeter.control.TweenDelegater;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The monitor screens' controls as the app makes them, from a layout or in code, on the default
 * screen, which is narrower than the 360 dp the controls are designed for.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A recorder channel that notes each position the graph is moved to, in design dp. */
	public static class RecordingSdrUnit extends SamwonSdrUnit {
		final List<Double> moves = new ArrayList<Double>();

		public RecordingSdrUnit(Context context) {
			super(context);
		}

		@Override
		public void tweenGraph(double value) {
			// Recorded before the real move, so the list holds every requested position in order.
			moves.add(value);
			super.tweenGraph(value);
		}
	}

	@Test
	public void sdrGraphTweensFromWhereTheMaskIs() {
		RecordingSdrUnit unit = new RecordingSdrUnit(context);
		unit.onViewReady();
		// The untweened first call puts the mask at a known place, and clear() drops its moves so
		// that only the tween's moves are checked.
		unit.setGraph("100", "0", "100", false);
		unit.moves.clear();

		unit.setGraph("100", "0", "0", true);
		Phone.waitUntil("the tween's first frame", 10000, () -> !unit.moves.isEmpty());
		// The first frame must be within 10 of 333, not near the end value 10, which shows the
		// tween starts where the mask was.
		assertEquals(333, unit.moves.get(0), 10);
		Phone.waitUntil("the tween's end", 10000, () -> unit.moves.get(unit.moves.size() - 1) == 10);

		// Applying by method name must reach the overriding tweenGraph, so the last recorded move
		// is exactly 50.
		new TweenDelegater(unit, "tweenGraph", 10, 50).applyTween("tweenGraph", 50.0);
		assertEquals(50, unit.moves.get(unit.moves.size() - 1), 0);
	}

	@Test
	public void unitsGetTheirBackgroundAndSizesFromALayoutOrCode() {
		// The background drawable comes in as a layout attribute, as it would through inflation.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.type, "@drawable/sdr_bg_color3").build();
		assertEquals(R.drawable.sdr_bg_color3, Screens.resOf(new SamwonSdrUnit(context, attrs)));

		SamwonUnit unit = new SamwonUnit(context);
		unit.onViewReady();
		// On the default screen, narrower than 360 dp, the child sizes must still come out
		// positive.
		assertTrue(unit.getChildAt(0).getLayoutParams().width > 0);
		assertTrue(unit.getChildAt(0).getLayoutParams().height > 0);
	}
}
