/*
 * Drives the connect flow under Robolectric against a DeviceStandIn server on 127.0.0.1. A saved
 * device is selected on the device list, and Connect opens RegistDeviceActivity in its connecting
 * state; the controller's answer then picks the next screen, or a message reports the failure. The
 * static device field and the socket that AppContext holds live across a whole test, so every test
 * ends in close(), which closes the screens, the server and the socket. connect() runs the whole
 * successful sequence and returns the device list once the next screen has been started.
 */
package com.beldalor.tempmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.beldalor.tempmeter.core.AppConstants;
import com.beldalor.tempmeter.core.AppContext;
import com.beldalor.tempmeter.core.SocketProtocol;
import com.beldalor.tempmeter.scene.DeviceListActivity;
import com.beldalor.tempmeter.scene.RegistDeviceActivity;
import com.beldalor.tempmeter.scene.SDRListActivity;
import com.beldalor.tempmeter.scene.TEMIActivity;
import com.beldalor.tempmeter.scene.TEMP1000Activity;
import com.beldalor.tempmeter.scene.TEMP1LoopActivity;
import com.beldalor.tempmeter.scene.TEMP2LoopActivity;
import com.dranorex.android.aplib.evt.EventDispatcher;
import com.dranorex.android.aplib.info.GlobalTaskRec;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.DeviceStandIn;

/**
 * Connecting to a controller (the stand-in of stubs/ on 127.0.0.1): the connecting screen, the
 * AMI answer picking the monitor screen, a failed connect and a lost connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

	/**
	 * Static so that the static close() and connect() share the server of the running test.
	 */
	static DeviceStandIn device = null;

	@Before
	public void initConstants() {
		// AppConstants is reached through getInstance, so its state would carry from one test to
		// the next unless it is reset here.
		AppConstants.getInstance().initConstants();
	}

	@After
	public void disconnect() {
		close();
	}

	/** Closes the screens, stops the stand-in and the socket. */
	static void close() {
		Phone.closeAll();
		// The device is still null in a test that never started a server.
		if (device != null) device.stop();
		// The socket is null if connecting never began; stopping it ends the link held by
		// AppContext so the next test starts without one.
		SocketProtocol sp = AppContext.getInstance().getSocketProtocol();
		if (sp != null) sp.stop();
	}

	@Test
	public void eachModelFamilyOpensItsScreen() throws Exception {
		// Each row holds the model string the server reports, the screen that model must open, and
		// the series type stored on the current device.
		Object[][] models = {
				{ "TEMI2000", TEMIActivity.class, "TEMI Series" },
				{ "TEMP2001", TEMP1LoopActivity.class, "TEMP Series" },
				{ "TEMP2021", TEMP2LoopActivity.class, "TEMP Series" },
				{ "TEMP1000", TEMP1000Activity.class, "TEMP Series" },
				{ "SDR104", SDRListActivity.class, "SDR Series" },
		};
		for (Object[] model : models) {
			System.out.println("connecting to " + model[0]);
			DeviceListActivity list = connect((String) model[0]);
			Intent next = Phone.started(list);
			// The started intent must name the screen class chosen for that model.
			assertEquals(((Class<?>) model[1]).getName(), next.getComponent().getClassName());
			assertEquals(model[2], AppContext.getInstance().getCurrentDeviceInfo().getDeviceType());
			// Each model needs its own server and socket, so everything is closed before the next
			// row.
			close();
		}
		// After the loop the current device is still the last one connected, SDR104, and its
		// channel count is expected to be 4.
		assertEquals(4, AppContext.getInstance().getCurrentDeviceInfo().getChannelCount());
	}

	@Test
	public void nothingListeningShowsConnectFailAndCancels() throws Exception {
		// Binding to port 0 lets the system pick a free port, and closing it at once leaves a port
		// where nothing listens, so the connect is refused.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		DeviceListTest._save(DeviceListTest._device("Gone", "127.0.0.1", port));
		DeviceListActivity list = _connectClick();
		RegistDeviceActivity connecting = Phone.open(list, RegistDeviceActivity.class);

		// The failure shows up as the message screen that the connecting screen starts.
		Phone.waitUntil("the connect to fail", 10000, () -> shadowOf(connecting).peekNextStartedActivity() != null);
		DeviceListTest._answer(connecting, R.string.msg_connect_fail, R.id.firstBtn);
		// Pressing the first button on the connect-fail message ends the connecting screen with
		// RESULT_CANCELED.
		assertTrue(connecting.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(connecting).getResultCode());
	}

	@Test
	public void cancelWhileConnectingStopsTheSocket() throws Exception {
		device = new DeviceStandIn("TEMP2000");
		device.start(0);
		DeviceListTest._save(DeviceListTest._device("Oven", "127.0.0.1", device.getPort()));
		DeviceListActivity list = _connectClick();
		RegistDeviceActivity connecting = Phone.open(list, RegistDeviceActivity.class);
		// Cancel is pressed only once the socket exists and is alive, so it interrupts a live
		// connect rather than one not yet begun.
		Phone.waitUntil("the socket", 10000, () -> AppContext.getInstance().getSocketProtocol() != null
				&& AppContext.getInstance().getSocketProtocol().isAlive);

		connecting.findViewById(R.id.btnCancel).performClick();
		// isAlive is already false right after the click, so cancel stops the socket before it
		// returns.
		assertFalse(AppContext.getInstance().getSocketProtocol().isAlive);
		assertTrue(connecting.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(connecting).getResultCode());
	}

	@Test
	public void connectionSlowerThanTheDotsIsWaitedFor() throws Exception {
		device = new DeviceStandIn("TEMP2000");
		device.start(0);
		DeviceListTest._save(DeviceListTest._device("Oven", "127.0.0.1", device.getPort()));
		Busy busy = new Busy();
		GlobalTaskRec before = new GlobalTaskRec(busy, "hold");
		before.setResolver(EventDispatcher.getInstance());
		// Queued before Connect is pressed, so the connect's own global task waits behind hold()
		// until the latch is counted down.
		AppContext.getInstance().getGlobalTask().addTask(before);
		DeviceListActivity list = _connectClick();
		RegistDeviceActivity connecting = Phone.open(list, RegistDeviceActivity.class);
		LinearLayout points = (LinearLayout) connecting.findViewById(R.id.connectLayout);
		// The seventh dot, index 6, showing pt6 means the dot animation has run out while the
		// connection is still held back; another 200 ms passes before the release.
		Phone.waitUntil("the seven dots", 10000, () -> shadowOf(points.getChildAt(6).getBackground()).getCreatedFromResId() == R.drawable.pt6);
		Phone.pass(200);
		busy.release.countDown();

		Phone.waitUntil("the connecting screen to close", 10000, connecting::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(connecting).getResultCode());
		// No screen was started, so a connect slower than the dots is waited for rather than
		// reported as a failure.
		assertNull(shadowOf(connecting).peekNextStartedActivity());
		assertTrue(AppContext.getInstance().getSocketProtocol().isAlive);
	}

	/** A global task ahead of the socket's that holds the queue until the test lets it go. */
	public static class Busy {
		final CountDownLatch release = new CountDownLatch(1);

		public void hold() throws InterruptedException {
			// The wait is capped at 10 s, so the queue still moves on if the test never counts
			// down.
			release.await(10, TimeUnit.SECONDS);
		}
	}

	@Test
	public void idleLinkStaysUntilTheDeviceClosesIt() throws Exception {
		connect("TEMP2000");
		SocketProtocol sp = AppContext.getInstance().getSocketProtocol();
		// 4000 ms is longer than the 3 s silence limit described at _warm, yet the link must still
		// be alive afterwards.
		Phone.pass(4000);
		assertTrue(sp.isAlive);

		device.stop();
		// Stopping the server closes the link from the device side, and the socket must notice it.
		Phone.waitUntil("the closed link", 10000, () -> !sp.isAlive);
	}

	@Test
	public void lostConnectionShowsTimeoutThenTheDeviceList() throws Exception {
		DeviceListActivity list = connect("TEMP2000");
		TEMP1LoopActivity monitor = Phone.open(list, TEMP1LoopActivity.class);
		// Gives the monitor screen time to start working before the link is cut.
		Phone.pass(1200);

		device.stop();
		Phone.waitUntil("the lost connection", 10000, () -> shadowOf(monitor).peekNextStartedActivity() != null);
		DeviceListTest._answer(monitor, R.string.msg_timeout, R.id.firstBtn);
		Intent next = Phone.started(monitor);
		assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
		// The default of true means this passes only if isRunning is present and false.
		assertFalse(next.getBooleanExtra("isRunning", true));
	}

	/**
	 * Starts a stand-in for the model with the given register (decimal), value pairs, saves it as the only
	 * device, selects it and connects; returns the device list once the AMI answer has started the
	 * next screen.
	 */
	static DeviceListActivity connect(String model, int... registers) throws Exception {
		_warm(model);
		device = new DeviceStandIn(model);
		// Registers are read in pairs and an odd trailing value is ignored; for example {100, 5,
		// 200} sets register 100 to 5 and nothing else.
		for (int i = 0; i + 1 < registers.length; i += 2) device.setRegister(registers[i], registers[i + 1]);
		// Port 0 lets the system choose, and getPort() below gives the port actually in use.
		device.start(0);
		DeviceListTest._save(DeviceListTest._device("Controller", "127.0.0.1", device.getPort()));
		DeviceListActivity list = _connectClick();
		RegistDeviceActivity connecting = Phone.open(list, RegistDeviceActivity.class);
		// RegistDeviceActivity serves both as the form and as the connecting screen; the state
		// extra tells the two uses apart.
		assertEquals("connecting", connecting.getIntent().getStringExtra("state"));

		Phone.waitUntil("the connecting screen to close", 10000, connecting::isFinishing);
		LinearLayout points = (LinearLayout) connecting.findViewById(R.id.connectLayout);
		// After a successful connect the seven dots show pt0 to pt6, which relies on those
		// drawables having consecutive resource ids.
		for (int i = 0; i < 7; i++) {
			assertEquals(R.drawable.pt0 + i, shadowOf(points.getChildAt(i).getBackground()).getCreatedFromResId());
		}
		assertEquals(Activity.RESULT_OK, shadowOf(connecting).getResultCode());
		// Hands the connecting screen's RESULT_OK back to the list, which then waits for the AMI
		// answer before starting the monitor screen.
		Phone.finishTo(connecting, list);
		Phone.waitUntil("the AMI answer", 10000, () -> shadowOf(list).peekNextStartedActivity() != null);
		return list;
	}

	/**
	 * Lays out the model's screen once before connecting: the socket drops a link that is silent for
	 * 3 s, and on a slow machine loading the screen's classes for the first time can take that long.
	 */
	private static void _warm(String model) {
		// The prefix picks the layout: TEMI and SDR have their own, TEMP202x gets the two-loop
		// one, and any other model, such as TEMP2001 or TEMP1000, gets the one-loop one.
		int layout = model.startsWith("TEMI") ? R.layout.activity_temi
				: model.startsWith("SDR") ? R.layout.activity_sdr
				: model.startsWith("TEMP202") ? R.layout.activity_temp_2loop : R.layout.activity_temp_1loop;
		View view = View.inflate(RuntimeEnvironment.getApplication(), layout, null);
		// Measuring and laying out at exactly 480 by 800 px pushes every view of the layout
		// through its first pass.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	private static DeviceListActivity _connectClick() {
		DeviceListActivity list = DeviceListTest._openList();
		// _rows waits for the single saved row; clicking it selects that device before Connect is
		// pressed.
		DeviceListTest._rows(list, 1).getChildAt(0).performClick();
		list.findViewById(R.id.btnConnect).performClick();
		return list;
	}
}
