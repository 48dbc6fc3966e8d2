/*
 * Checks TEMIActivity against a device set up through ConnectTest.connect. It covers the first
 * reading and status panel, replies that come short, error bits and a missing sensor, the hold,
 * program and stop states, and returning to the list and reconnecting. openScreen connects and
 * opens the screen before each test, and closeScreen closes the connection after it. Each change
 * is made with setRegister while the screen keeps polling, and Phone.waitUntil allows 10000 ms for
 * it to appear.
 */
package com.beldalor.tempmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.beldalor.tempmeter.core.AppConstants;
import com.beldalor.tempmeter.core.AppContext;
import com.beldalor.tempmeter.scene.DeviceListActivity;
import com.beldalor.tempmeter.scene.RegistDeviceActivity;
import com.beldalor.tempmeter.scene.TEMIActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The TEMI screen, polling the stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class TEMITest {

	private TEMIActivity screen = null;

	@Before
	public void openScreen() throws Exception {
		AppConstants.getInstance().initConstants();
		DeviceListActivity list = ConnectTest.connect("TEMI2000",
				1, 0x00FA, 2, 0x012C, 7, 0x01C8, 5, 0x0226, 6, 0x0258,
				8, 0x012C, 10, 0x0002, 148, 0x0001, 902, 0x03E8, 903, 0xFF38, 916, 0x03E8,
				9, 0x0003, 24, 0x0002, 25, 0x0005, 26, 0x0009, 11, 0x0005, 13, 0x0080);
		screen = Phone.open(list, TEMIActivity.class);
	}

	@After
	public void closeScreen() {
		ConnectTest.close();
	}

	@Test
	public void showsTemperatureHumidityAndRunState() {
		assertEquals("Controller", DeviceListTest._text(screen, R.id.txtDeviceName));
		assertEquals("127.0.0.1", DeviceListTest._text(screen, R.id.txtIp));
		View temperature = screen.findViewById(R.id.temiTemp);
		// All six values must be shown together in the temperature panel; they are waited for as
		// one set.
		Screens.waitForTexts(temperature, "25.0", "30.0", "45.6%", "-20.0", "40.0", "100.0");
		Screens.waitForTexts(screen.findViewById(R.id.temiHumi), "55.0", "60.0", "30.0%");
		assertEquals(R.drawable.img_operation_run, Screens.resOf(screen.findViewById(R.id.runStatus)));
		// 800 ms of real time let the run animation advance, and any of its three frames is
		// accepted because the frame shown depends on timing.
		Phone.pass(800);
		int frame = Screens.resOf(screen.findViewById(R.id.aniRun));
		assertTrue(frame == R.drawable.temi_ani_play_01 || frame == R.drawable.temi_ani_play_02 || frame == R.drawable.temi_ani_play_03);
		assertFalse(screen.findViewById(R.id.btnHold).isSelected());

		// status panel and board lamps
		assertEquals("3", DeviceListTest._text(screen, R.id.txtPidNumber));
		// The process time is expected as four-digit hours, then two-digit minutes and seconds,
		// each followed by its letter.
		assertEquals("0002H05M09S", DeviceListTest._text(screen, R.id.txtProcessTime));
		// The board's first child holds the lamp rows. Row 0 has ten lamps, of which 0 and 2 are
		// lit and 1 is not, and lamp 7 of row 2 is lit.
		ViewGroup rows = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.temiBoard)).getChildAt(0);
		ViewGroup is = (ViewGroup) rows.getChildAt(0);
		assertEquals(10, is.getChildCount());
		assertTrue(is.getChildAt(0).isSelected());
		assertFalse(is.getChildAt(1).isSelected());
		assertTrue(is.getChildAt(2).isSelected());
		assertTrue(((ViewGroup) rows.getChildAt(2)).getChildAt(7).isSelected());
	}

	@Test
	public void shortFirstRepliesDrawNothingUntilAFullOne() throws Exception {
		ConnectTest.close();
		// After the connection from openScreen is closed, a new AppConstants is made before
		// reconnecting with a single register pair.
		new AppConstants();
		DeviceListActivity list = ConnectTest.connect("TEMI2000", 1, 0x00FA);
		// The first two replies come one value short, and the screen must still reach 25.0 once a
		// full reply arrives.
		ConnectTest.device.setShortAnswers(2);
		screen = Phone.open(list, TEMIActivity.class);
		// Waits until the device has used up its short replies before looking for the value.
		Phone.waitUntil("the short replies", 10000, () -> ConnectTest.device.getShortAnswers() == 0);
		Screens.waitForTexts(screen.findViewById(R.id.temiTemp), "25.0");
	}

	@Test
	public void errorBitsAndMissingSensorReplaceTheValues() {
		View temperature = screen.findViewById(R.id.temiTemp);
		Screens.waitForTexts(temperature, "25.0");
		// Register 20 holds the error bits for this screen: 0x0001 gives +OVER and 0x0004 gives
		// S.OPEN. It is cleared before the humidity check.
		ConnectTest.device.setRegister(20, 0x0001);
		Screens.waitForTexts(temperature, "+OVER");
		ConnectTest.device.setRegister(20, 0x0004);
		Screens.waitForTexts(temperature, "S.OPEN");
		ConnectTest.device.setRegister(20, 0x0000);
		// With register 20 cleared, zeroing registers 148 and 6 must turn the humidity reading
		// into ---.-.
		ConnectTest.device.setRegister(148, 0x0000);
		ConnectTest.device.setRegister(6, 0x0000);
		Screens.waitForTexts(screen.findViewById(R.id.temiHumi), "---.-");
	}

	@Test
	public void holdProgramAndStopStates() {
		// Register 10 drives the run state. 0x000A lights hold, 0x0004 shows the program image
		// with segment 03 / 10 taken from registers 27 and 28, and 0x0001 shows stop.
		ConnectTest.device.setRegister(10, 0x000A);
		Phone.waitUntil("hold", 10000, () -> screen.findViewById(R.id.btnHold).isSelected());
		ConnectTest.device.setRegister(27, 0x0003);
		ConnectTest.device.setRegister(28, 0x000A);
		ConnectTest.device.setRegister(10, 0x0004);
		Phone.waitUntil("program", 10000, () -> Screens.resOf(screen.findViewById(R.id.runStatus)) == R.drawable.temi_img_programrun);
		assertEquals("03 / 10", DeviceListTest._text(screen, R.id.txtSegNo));
		ConnectTest.device.setRegister(10, 0x0001);
		Phone.waitUntil("stop", 10000, () -> Screens.resOf(screen.findViewById(R.id.runStatus)) == R.drawable.temi_img_programstop);
		assertFalse(screen.findViewById(R.id.btnHold).isSelected());
		assertEquals(R.drawable.temi_ani_stop, Screens.resOf(screen.findViewById(R.id.aniRun)));
	}

	@Test
	public void searchGoesBackToTheListAndCancelReconnects() {
		Screens.waitForTexts(screen.findViewById(R.id.temiTemp), "25.0");
		screen.findViewById(R.id.btnSearch).performClick();
		// Search drops the connection at once, before the list screen is even built.
		assertFalse(AppContext.getInstance().getSocketProtocol().isAlive);
		Intent back = Phone.started(screen);
		assertTrue(back.getBooleanExtra("isRunning", false));
		// The list is built from the exact intent that search started, so it receives isRunning.
		DeviceListActivity list = Phone.build(DeviceListActivity.class, back);

		// Cancel opens RegistDeviceActivity, which finishes by itself. Robolectric does not
		// deliver results between activities built separately, so finishTo hands its result back
		// to the list.
		list.findViewById(R.id.btnCancel).performClick();
		RegistDeviceActivity connecting = Phone.open(list, RegistDeviceActivity.class);
		Phone.waitUntil("the connecting screen to close", 10000, connecting::isFinishing);
		Phone.finishTo(connecting, list);
		// Once the device answers, the list starts the TEMI screen again, and the reopened screen
		// must show the reading.
		Phone.waitUntil("the AMI answer", 10000, () -> org.robolectric.Shadows.shadowOf(list).peekNextStartedActivity() != null);
		TEMIActivity again = Phone.open(list, TEMIActivity.class);
		Screens.waitForTexts(again.findViewById(R.id.temiTemp), "25.0");
	}
}
