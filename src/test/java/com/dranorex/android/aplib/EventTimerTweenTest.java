/*
 * Exercises the event dispatcher, Timer and Tweener as a caller would, with Listener and Gauge as
 * the recording targets. Listener methods are named by string in each registration and each Event.
 * The dispatcher is expected to deliver an event only when its type, target and method name all
 * match. The timer and tween tests start work, wait through Phone.waitUntil on the recorded state
 * or on TweenInfo.isComplete, and only then assert on what was recorded.
 */
package com.dranorex.android.aplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldalor.tempmeter.Phone;
import com.dranorex.android.aplib.evt.Event;
import com.dranorex.android.aplib.evt.EventDispatcher;
import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.info.TweenInfo;
import com.dranorex.android.aplib.itf.ITweenable;
import com.dranorex.android.aplib.tools.Timer;
import com.dranorex.android.aplib.tools.misc.Misc;
import com.dranorex.android.aplib.tools.tweener.Easing;
import com.dranorex.android.aplib.tools.tweener.Tweener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's events, timers and tweens, as its callers use them.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTimerTweenTest {

	/**
	 * Records every call it gets: the texts for onPing, the texts for onOther with an "other:"
	 * prefix so a delivery to the wrong method would show, the clock time of each onTick, and the
	 * number of onComplete calls.
	 */
	public static class Listener {
		public final List<String> heard = new ArrayList<String>();
		public final List<Long> ticks = new ArrayList<Long>();
		public int completes = 0;

		public void onPing(String text) { heard.add(text); }
		public void onOther(String text) { heard.add("other:" + text); }
		public void onTick() { ticks.add(System.currentTimeMillis()); }
		public void onComplete() { completes++; }
	}

	/** A caller's tween target that records each value the tween applies, by property name. */
	public static class Gauge implements ITweenable {
		public final List<Double> level = new ArrayList<Double>();
		public final List<Double> other = new ArrayList<Double>();

		/**
		 * Values for "level" go to level and any other property name goes to other; the cast
		 * throws ClassCastException if a tween applies anything but a Double.
		 */
		public void applyTween(String propertyName, Object value) {
			(propertyName.equals("level") ? level : other).add((Double) value);
		}
		public void onTweenStart(List<Object> params) {}
		public void onTweenUpdate(List<Object> params) {}
		public void onTweenComplete(List<Object> params) {}
	}

	@Test
	public void eventsReachOnlyTheirListenerUntilRemoved() {
		EventDispatcher dispatcher = EventDispatcher.getInstance();
		Listener a = new Listener();
		Listener b = new Listener();
		HandlerInfo handler = dispatcher.addEventListener("pingEvent", a, "onPing", String.class);

		// Only the first of these four dispatches matches on event type, target and method name.
		// The others differ in target (b), method (onOther) or type (otherEvent), and none of them
		// may arrive.
		dispatcher.dispatchEvent(new Event("pingEvent", a, "onPing", "hello"));
		dispatcher.dispatchEvent(new Event("pingEvent", b, "onPing", "not b"));
		dispatcher.dispatchEvent(new Event("pingEvent", a, "onOther", "not other"));
		dispatcher.dispatchEvent(new Event("otherEvent", a, "onPing", "not this type"));
		assertEquals(1, a.heard.size());
		assertEquals("hello", a.heard.get(0));
		assertTrue(b.heard.isEmpty());

		// removeEventListener takes back the HandlerInfo that addEventListener returned; after it,
		// the same matching event must not arrive.
		dispatcher.removeEventListener("pingEvent", handler);
		dispatcher.dispatchEvent(new Event("pingEvent", a, "onPing", "gone"));
		assertEquals(1, a.heard.size());
	}

	@Test
	public void timerTicksItsRepeatCountThenCompletesAndStopEndsIt() {
		final Listener listener = new Listener();
		Timer timer = new Timer("ThreeTicks", 200L, 3);
		timer.addEventListener("timerEvent", listener, "onTick");
		timer.addEventListener("timerCompleteEvent", listener, "onComplete");
		long started = System.currentTimeMillis();
		timer.start();
		Phone.waitUntil("the timer or tween", 10000, () -> listener.completes == 1);
		Phone.pass(500);
		assertEquals(3, listener.ticks.size());
		assertEquals(1, listener.completes);
		// Mean spacing from start to the third tick: a third tick 630 ms after start gives 210.
		// The bounds of 150 to 1000 leave room for scheduling delay around the 200 ms interval.
		long mean = (listener.ticks.get(2) - started) / 3;
		assertTrue("mean tick " + mean, mean >= 150 && mean < 1000);

		final Listener endless = new Listener();
		// Built without a repeat count, this timer is expected to keep ticking until stop is
		// called.
		Timer stopped = new Timer("Endless", 100L);
		stopped.addEventListener("timerEvent", endless, "onTick");
		stopped.start();
		Phone.waitUntil("the timer or tween", 10000, () -> endless.ticks.size() >= 2);
		stopped.stop();
		// The count is taken 150 ms after stop so that a tick already under way can land first;
		// the next 400 ms, four 100 ms intervals, must add none.
		Phone.pass(150);
		int count = endless.ticks.size();
		Phone.pass(400);
		assertEquals(count, endless.ticks.size());
	}

	@Test
	public void tweenMovesAPropertyToItsEndAndANewTweenEndsTheOld() {
		Tweener tweener = Tweener.getInstance();
		tweener.setTweenRunner("com.dranorex.android.aplib.tools.AndroidTweenRunner");
		final Gauge gauge = new Gauge();

		// Level goes from 10 to 110 over 1.5 with QUAD OUT easing. The checks expect several
		// values, never falling, with the first below the midpoint 60 and the last exactly 110.
		final TweenInfo first = _tween(gauge, "level", 10, 110, 1.5);
		tweener.tween(first);
		Phone.waitUntil("the timer or tween", 10000, () -> first.isComplete);
		assertTrue(gauge.level.size() > 3);
		for (int i = 1; i < gauge.level.size(); i++) assertTrue(gauge.level.get(i) >= gauge.level.get(i - 1));
		assertTrue(gauge.level.get(0) < 60);
		assertEquals(110.0, gauge.level.get(gauge.level.size() - 1), 0.0);

		gauge.level.clear();
		TweenInfo slow = _tween(gauge, "level", 0, 100, 5);
		tweener.tween(slow);
		Phone.waitUntil("the timer or tween", 10000, () -> gauge.level.size() > 2);
		final TweenInfo replacing = _tween(gauge, "other", 0, 50, 0.3);
		tweener.tween(replacing);
		// Counted after the replacing tween has started, so any value the old tween applies from
		// here on would break the equality asserted below.
		int levelsAtReplace = gauge.level.size();
		Phone.waitUntil("the timer or tween", 10000, () -> replacing.isComplete);
		Phone.pass(200);
		assertFalse(slow.isComplete);
		assertEquals(levelsAtReplace, gauge.level.size());
		assertEquals(50.0, gauge.other.get(gauge.other.size() - 1), 0.0);
	}

	/**
	 * Builds a TweenInfo for one Gauge property; Misc.addProperty stores the start and end values
	 * in the properties map under the property name.
	 */
	private TweenInfo _tween(Gauge gauge, String property, double from, double to, double seconds) {
		TweenInfo info = new TweenInfo();
		info.target = gauge;
		info.duration = seconds;
		info.easing = Easing.factor(Easing.QUAD, Easing.OUT);
		Misc.addProperty(info.properties, gauge, property, from, to);
		return info;
	}

}
