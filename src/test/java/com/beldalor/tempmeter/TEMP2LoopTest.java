/*
 * Checks TEMP2LoopActivity with both loops set up through ConnectTest.connect. It covers each
 * loop's readings and run state, loop 2 stopping on its own, the search button, and an error bit
 * that changes only its own loop. A fresh screen is opened before each test and the connection is
 * closed after it.
 */
package com.beldalor.tempmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.beldalor.tempmeter.core.AppConstants;
import com.beldalor.tempmeter.scene.DeviceListActivity;
import com.beldalor.tempmeter.scene.TEMP2LoopActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The TEMP two-loop screen, polling its two register sets from the stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class TEMP2LoopTest {

	private TEMP2LoopActivity screen = null;

	@Before
	public void openScreen() throws Exception {
		AppConstants.getInstance().initConstants();
		DeviceListActivity list = ConnectTest.connect("TEMP2020",
				1, 0x00FA, 3, 0x012C, 5, 0x01C8, 10, 0x0002, 1204, 0x0001, 1207, 0x03E8, 1208, 0xFF38,
				2, 0x01F4, 4, 0x0258, 6, 0x00C8, 11, 0x0002, 1219, 0x0001, 1222, 0x03E8, 1223, 0xFF38);
		screen = Phone.open(list, TEMP2LoopActivity.class);
	}

	@After
	public void closeScreen() {
		ConnectTest.close();
	}

	@Test
	public void showsBothLoopsAndSearchGoesBack() {
		// Each loop is read from its own panel, so a value shown in the wrong panel fails the
		// wait.
		Screens.waitForTexts(screen.findViewById(R.id.tempLoop1), "25.0", "30.0", "45.6%");
		Screens.waitForTexts(screen.findViewById(R.id.tempLoop2), "50.0", "60.0", "20.0%");
		TEMPTest.waitForRun(screen, R.id.runLoop1Status);
		TEMPTest.waitForRun(screen, R.id.runLoop2Status);

		// Register 11 changes only loop 2's state; loop 1 must keep its run image.
		ConnectTest.device.setRegister(11, 0x0001);
		Phone.waitUntil("loop 2 stopped", 10000,
				() -> Screens.resOf(screen.findViewById(R.id.runLoop2Status)) == R.drawable.temi_img_programstop);
		assertEquals(R.drawable.img_operation_run, Screens.resOf(screen.findViewById(R.id.runLoop1Status)));

		screen.findViewById(R.id.btnSearch).performClick();
		Intent back = Phone.started(screen);
		assertEquals(DeviceListActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("isRunning", false));
	}

	@Test
	public void anErrorBitShowsOnItsLoopOnly() {
		View loop1 = screen.findViewById(R.id.tempLoop1);
		View loop2 = screen.findViewById(R.id.tempLoop2);
		Screens.waitForTexts(loop2, "50.0");
		// Register 23 drives loop 2's error display and register 22 drives loop 1's. Clearing 23
		// before setting 22 lets loop 2 return to 50.0 while loop 1 shows +OVER.
		ConnectTest.device.setRegister(23, 0x0004);
		Screens.waitForTexts(loop2, "S.OPEN");
		assertTrue(Screens.texts(loop1).contains("25.0"));
		assertFalse(Screens.texts(loop1).contains("S.OPEN"));

		ConnectTest.device.setRegister(23, 0x0000);
		ConnectTest.device.setRegister(22, 0x0001);
		Screens.waitForTexts(loop1, "+OVER");
		Screens.waitForTexts(loop2, "50.0");
	}
}
