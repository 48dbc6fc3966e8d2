/*
 * Runs the intro screen, MainActivity, under Robolectric and checks its loading points, the fonts
 * it loads and the device list it opens. One device is saved first and AppContext's in-memory list
 * is cleared, so the row the list later shows can only come from loading the store. The main
 * looper is then stepped by hand, and after every task the filled points must still form a prefix
 * that grew by at most one. Finally the timing of the fills and the opened list's single device
 * are checked.
 */
package com.beldalor.tempmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beldalor.tempmeter.core.AppContext;
import com.beldalor.tempmeter.info.DeviceInfo;
import com.beldalor.tempmeter.scene.DeviceListActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The intro: seven points filled about every half second, then the device list, with the fonts
 * and the saved devices loaded on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	@Test
	public void introFillsItsPointsThenOpensTheDeviceList() {
		DeviceInfo saved = new DeviceInfo();
		saved.setDeviceName("Kiln");
		saved.setIpAddress("127.0.0.1");
		saved.setPortNumber(5000);
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		list.add(saved);
		AppContext.getInstance().storeDevices(RuntimeEnvironment.getApplication(), list);
		// Clearing the in-memory list after saving leaves the stored copy as the only source of
		// the device.
		AppContext.getInstance().getDevices().clear();

		long started = System.currentTimeMillis();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final LinearLayout points = (LinearLayout) main.findViewById(R.id.loadingLayout);
		assertEquals(7, points.getChildCount());
		assertNotNull(AppContext.getInstance().getTypeface());
		assertNotNull(AppContext.getInstance().getTypefaceBold());

		// One main-looper task at a time, so a slow machine that queues two ticks still shows each
		// tick filling exactly the next point.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		int filled = _filled(points);
		long firstAt = filled > 0 ? System.currentTimeMillis() : 0;
		// The loop ends once all seven points are filled, or fails after 15 s; an idle looper
		// means the next tick is not due yet, so it sleeps 5 ms and checks again.
		while (filled < 7) {
			assertTrue("the points stopped at " + filled, System.currentTimeMillis() - started < 15000);
			if (looper.isIdle()) {
				try { Thread.sleep(5); } catch (InterruptedException e) {}
				continue;
			}
			looper.runOneTask();
			int now = _filled(points);
			assertTrue(filled + " then " + now, now == filled || now == filled + 1);
			filled = now;
			if (firstAt == 0 && filled > 0) firstAt = System.currentTimeMillis();
		}
		long took = System.currentTimeMillis() - started;
		// At about half a second per point, seven fills need roughly 3.5 s from the start, so
		// anything under 3400 ms fails.
		assertTrue("seven points took " + took, took >= 3400);
		long rest = System.currentTimeMillis() - firstAt;
		// Timed from the first fill, the other six must all arrive within 5 s.
		assertTrue("the last six points took " + rest, rest < 5000);

		Phone.waitUntil("the device list", 10000, () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).peekNextStartedActivity();
		assertFalse(next.getBooleanExtra("isRunning", true));
		DeviceListActivity deviceList = Phone.open(main, DeviceListActivity.class);
		ListView rows = (ListView) deviceList.findViewById(R.id.deviceList);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Kiln", ((DeviceInfo) rows.getAdapter().getItem(0)).getDeviceName());
	}

	/** How many points are filled, checking that they come first and in their own images. */
	private int _filled(LinearLayout points) {
		// Counts points from the start for as long as point i shows pt0 + i, and every later point
		// must still show pt_bg; for example pt0, pt1 and then five pt_bg gives 2.
		int filled = 0;
		while (filled < 7 && _resOf(points, filled) == R.drawable.pt0 + filled) filled++;
		for (int i = filled; i < 7; i++) assertEquals(R.drawable.pt_bg, _resOf(points, i));
		return filled;
	}

	private int _resOf(LinearLayout points, int index) {
		return shadowOf(points.getChildAt(index).getBackground()).getCreatedFromResId();
	}
}
