package com.beldalor.tempmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the phone's part for the tests: lets real time pass on the paused main looper, and opens
 * the activity that another one started.
 */
public class Phone {

	/**
	 * Every controller built by build() is kept here until closeAll(), across tests, because the
	 * list is static.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/**
	 * Fails the test after timeoutMs of wall time. Each round runs the tasks queued on the paused
	 * main looper, then sleeps 10 ms so background threads can answer.
	 */
	public static void waitUntil(String what, long timeoutMs, BooleanSupplier done) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try { Thread.sleep(10); } catch (InterruptedException e) {}
		}
	}

	/**
	 * Lets ms of wall time pass while the main looper keeps running what falls due, so timers and
	 * posted updates get their turn.
	 */
	public static void pass(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) {}
		}
	}

	/** The intent of the activity that from started last, or null. */
	public static Intent started(Activity from) {
		// Takes the intent off the shadow's queue, so a later call no longer sees it.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Hands the finished target's result back to the caller that started it. */
	public static void finishTo(Activity target, Activity caller) {
		// The caller only gets a result once the target has finished itself.
		assertTrue(target.getClass().getSimpleName() + " is still open", target.isFinishing());
		shadowOf(caller).receiveResult(target.getIntent(), shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
	}

	/** Opens the activity that from started last, which must be of the given class. */
	public static <T extends Activity> T open(Activity from, Class<T> expected) {
		Intent intent = started(from);
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The intent was taken off the queue by started(), so open() works once for each start.
		return build(expected, intent);
	}

	public static <T extends Activity> T build(Class<T> activityClass, Intent intent) {
		// setup() takes the activity through create, start and resume before it is handed out.
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** Destroys every activity opened since the last call, so none of them polls into the next test. */
	public static void closeAll() {
		// Newest first, so an activity is closed before the one that opened it.
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		opened.clear();
	}
}
