package com.beldalor.tempmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
		AppContext.getInstance().getDevices().clear();

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final LinearLayout points = (LinearLayout) main.findViewById(R.id.loadingLayout);
		assertEquals(7, points.getChildCount());
		assertNotNull(AppContext.getInstance().getTypeface());
		assertNotNull(AppContext.getInstance().getTypefaceBold());

		long[] filledAt = new long[7];
		for (int i = 0; i < 7; i++) {
			final int index = i;
			Phone.waitUntil("point " + i, 3000, () -> _resOf(points, index) == R.drawable.pt0 + index);
			filledAt[i] = System.currentTimeMillis();
			if (i < 6) assertEquals(R.drawable.pt_bg, _resOf(points, i + 1));
		}
		long meanGap = (filledAt[6] - filledAt[0]) / 6;
		assertTrue("mean gap " + meanGap, meanGap > 350 && meanGap < 700);

		Phone.waitUntil("the device list", 3000, () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).peekNextStartedActivity();
		assertFalse(next.getBooleanExtra("isRunning", true));
		DeviceListActivity deviceList = Phone.open(main, DeviceListActivity.class);
		ListView rows = (ListView) deviceList.findViewById(R.id.deviceList);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Kiln", ((DeviceInfo) rows.getAdapter().getItem(0)).getDeviceName());
	}

	private int _resOf(LinearLayout points, int index) {
		return shadowOf(points.getChildAt(index).getBackground()).getCreatedFromResId();
	}
}
