/*
 * Checks TEMP1LoopActivity and TEMP1000Activity against devices set up through
 * ConnectTest.connect. It covers readings and the run image, short first replies, error bits, the
 * stop state and search. Constants are initialised before each test, each test opens its own
 * screen (mostly through _oneLoop), and closeScreen closes the connection afterwards. waitForRun
 * is also used by TEMP2LoopTest.
 */
package com.beldalor.tempmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.beldalor.tempmeter.core.AppConstants;
import com.beldalor.tempmeter.core.AppContext;
import com.beldalor.tempmeter.scene.DeviceListActivity;
import com.beldalor.tempmeter.scene.TEMP1000Activity;
import com.beldalor.tempmeter.scene.TEMP1LoopActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The TEMP one-loop and TEMP1000 screens, polling the stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class TEMPTest {

	@Before
	public void initConstants() {
		AppConstants.getInstance().initConstants();
	}

	@After
	public void closeScreen() {
		ConnectTest.close();
	}

	/**
	 * Same as _oneLoop(0), so every reply is full.
	 */
	private TEMP1LoopActivity _oneLoop() throws Exception {
		return _oneLoop(0);
	}

	/** The one-loop screen, whose first shortAnswers replies come one value short. */
	private TEMP1LoopActivity _oneLoop(int shortAnswers) throws Exception {
		DeviceListActivity list = ConnectTest.connect("TEMP2000",
				1, 0x00FA, 3, 0x012C, 5, 0x01C8, 10, 0x0002, 1204, 0x0001, 1207, 0x03E8, 1208, 0xFF38);
		// Set after connecting but before the screen is opened, so the count covers the screen's
		// earliest replies.
		ConnectTest.device.setShortAnswers(shortAnswers);
		return Phone.open(list, TEMP1LoopActivity.class);
	}

	@Test
	public void oneLoopShowsTheLoopAndSearchGoesBack() throws Exception {
		TEMP1LoopActivity screen = _oneLoop();
		Screens.waitForTexts(screen.findViewById(R.id.tempUnit), "25.0", "30.0", "45.6%", "-20.0", "40.0", "100.0");
		assertEquals(R.drawable.img_operation_run, Screens.resOf(screen.findViewById(R.id.runStatus)));
		assertEquals("Controller", DeviceListTest._text(screen, R.id.txtDeviceName));

		screen.findViewById(R.id.btnSearch).performClick();
		assertFalse(AppContext.getInstance().getSocketProtocol().isAlive);
		Intent back = Phone.started(screen);
		assertEquals(DeviceListActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("isRunning", false));
	}

	@Test
	public void shortFirstRepliesDrawNothingUntilAFullOne() throws Exception {
		// A new AppConstants is made first, as in the TEMI short-reply test.
		new AppConstants();
		TEMP1LoopActivity screen = _oneLoop(2);
		// Waits for both short replies to be used up; only after that must the reading appear.
		Phone.waitUntil("the short replies", 10000, () -> ConnectTest.device.getShortAnswers() == 0);
		Screens.waitForTexts(screen.findViewById(R.id.tempUnit), "25.0");
	}

	@Test
	public void temp1000ShowsTheLoopFromItsRegisters() throws Exception {
		// TEMP1000 is set up at its own register numbers, yet must show the same readings as the
		// one-loop screen.
		DeviceListActivity list = ConnectTest.connect("TEMP1000",
				1, 0x00FA, 2, 0x012C, 7, 0x01C8, 10, 0x0002, 904, 0x0001, 907, 0x03E8, 908, 0xFF38);
		TEMP1000Activity screen = Phone.open(list, TEMP1000Activity.class);
		Screens.waitForTexts(screen.findViewById(R.id.tempUnit), "25.0", "30.0", "45.6%", "-20.0", "100.0");
		assertEquals(R.drawable.img_operation_run, Screens.resOf(screen.findViewById(R.id.runStatus)));

		// On this screen register 20 drives the error text, where the one-loop screen uses
		// register 22.
		ConnectTest.device.setRegister(20, 0x0002);
		Screens.waitForTexts(screen.findViewById(R.id.tempUnit), "-OVER");
	}

	@Test
	public void errorBitsReplaceTheValue() throws Exception {
		TEMP1LoopActivity screen = _oneLoop();
		View unit = screen.findViewById(R.id.tempUnit);
		Screens.waitForTexts(unit, "25.0");
		// Each value replaces the previous one: 0x0001 gives +OVER, 0x0002 gives -OVER and 0x0004
		// gives S.OPEN, and the reading itself must no longer show.
		ConnectTest.device.setRegister(22, 0x0001);
		Screens.waitForTexts(unit, "+OVER");
		ConnectTest.device.setRegister(22, 0x0002);
		Screens.waitForTexts(unit, "-OVER");
		ConnectTest.device.setRegister(22, 0x0004);
		Screens.waitForTexts(unit, "S.OPEN");
		assertFalse(Screens.texts(unit).contains("25.0"));
	}

	@Test
	public void stoppedControllerShowsStopAndStopsTheAnimation() throws Exception {
		final TEMP1LoopActivity screen = _oneLoop();
		Phone.waitUntil("run", 10000, () -> Screens.resOf(screen.findViewById(R.id.runStatus)) == R.drawable.img_operation_run);
		// After both registers change and the stop image appears, 800 ms pass so the animation can
		// settle on its stop frame.
		ConnectTest.device.setRegister(106, 0x0001);
		ConnectTest.device.setRegister(10, 0x0001);
		Phone.waitUntil("stop", 10000, () -> Screens.resOf(screen.findViewById(R.id.runStatus)) == R.drawable.img_operation_stop);
		Phone.pass(800);
		assertEquals(R.drawable.temi_ani_stop, Screens.resOf(screen.findViewById(R.id.aniRun)));
	}

	/**
	 * Waits up to 10000 ms for the view runId to show img_operation_run; the one-loop and two-loop
	 * tests share it.
	 */
	static void waitForRun(final Activity screen, final int runId) {
		Phone.waitUntil("run", 10000, () -> Screens.resOf(screen.findViewById(runId)) == R.drawable.img_operation_run);
	}
}
