/*
 * Runs the SDR recorder screen end to end. Before each test it connects through ConnectTest and
 * opens SDRListActivity from the returned device list. The tests then change device registers with
 * setRegister and wait for the screen to show the change, using Phone.waitUntil, which runs the
 * paused main looper between checks. The screen field is set fresh before every test, and
 * closeScreen leaves teardown to ConnectTest.close. Every wait gives up after 10000 ms and fails
 * the test rather than hang.
 */
package com.beldalor.tempmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beldalor.tempmeter.control.APButton;
import com.beldalor.tempmeter.core.AppConstants;
import com.beldalor.tempmeter.scene.DeviceListActivity;
import com.beldalor.tempmeter.scene.SDRListActivity;
import com.dranorex.android.aplib.evt.EventDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDR recorder screen, polling an SDR104 stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class SDRTest {

	private SDRListActivity screen = null;

	@Before
	public void openScreen() throws Exception {
		// Runs before connecting, so each test starts from freshly initialised constants.
		AppConstants.getInstance().initConstants();
		DeviceListActivity list = ConnectTest.connect("SDR104",
				1, 0x00FA, 404, 0x0001, 406, 0x03E8, 407, 0xFF38,
				410, 0x4843, 411, 0x2D31, 412, 0x4554, 413, 0x504D);
		// Phone.open fails the test unless the list's last started activity is an SDRListActivity.
		screen = Phone.open(list, SDRListActivity.class);
	}

	@After
	public void closeScreen() {
		ConnectTest.close();
	}

	/**
	 * A ListView creates child views only during layout, so this requests a layout and then waits
	 * until child index exists. It fails after 10000 ms if the row never appears.
	 */
	private View _row(int listId, int index) {
		final ListView rows = (ListView) screen.findViewById(listId);
		rows.requestLayout();
		Phone.waitUntil("rows", 10000, () -> rows.getChildCount() > index);
		return rows.getChildAt(index);
	}

	@Test
	public void showsEachChannelInBothListsAndSearchGoesBack() {
		// The adapter must already hold four entries, even before any row has been drawn.
		assertEquals(4, ((ListView) screen.findViewById(R.id.sdrList)).getAdapter().getCount());
		Screens.waitForTexts(_row(R.id.sdrList, 0), "CH1-TEMP", "25.0", "-20.0", "40.0", "100.0");

		// btnSimple toggles between the detail and simple layouts; the second click below switches
		// back to detail.
		screen.findViewById(R.id.btnSimple).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.simpleLayout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.detailLayout).getVisibility());
		Screens.waitForTexts(_row(R.id.sdrSimpleList, 0), "CH1-TEMP", "25.0");
		screen.findViewById(R.id.btnSimple).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.detailLayout).getVisibility());

		// The intent that search starts is read without opening the list, to check its target
		// class and its isRunning extra.
		screen.findViewById(R.id.btnSearch).performClick();
		Intent back = Phone.started(screen);
		assertEquals(DeviceListActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("isRunning", false));
	}

	@Test
	public void errorBitReplacesTheValue() {
		Screens.waitForTexts(_row(R.id.sdrList, 0), "25.0");
		// The register changes while the screen keeps polling, and the same first row must switch
		// its value text to +OVER.
		ConnectTest.device.setRegister(35, 0x0001);
		Screens.waitForTexts(_row(R.id.sdrList, 0), "+OVER");
	}

	@Test
	public void recordSdCardAndAlarmButtons() {
		// Both registers are set before any wait, and both are set back to zero further down to
		// stop the blinking.
		ConnectTest.device.setRegister(16, 0x0003);
		ConnectTest.device.setRegister(20, 0x0001);
		final View rec = screen.findViewById(R.id.btnRec);
		final View warn = screen.findViewById(R.id.btnWarn);
		Phone.waitUntil("the SD card button", 10000, () -> screen.findViewById(R.id.btnSdcard).isSelected());
		_waitForBlink(rec);
		_waitForBlink(warn);

		ViewGroup unit = (ViewGroup) _row(R.id.sdrList, 0).findViewById(R.id.sdrUnit);
		// Of the first row's lamps only the first may light; the simple list's alarm view is then
		// checked the same way.
		Phone.waitUntil("the first alarm lamp", 10000, () -> _lamps(unit)[0].isSelected());
		assertFalse(_lamps(unit)[1].isSelected());
		screen.findViewById(R.id.btnSimple).performClick();
		Phone.waitUntil("the simple alarm", 10000, () -> _row(R.id.sdrSimpleList, 0).findViewById(R.id.alarm).isSelected());

		ConnectTest.device.setRegister(16, 0x0000);
		ConnectTest.device.setRegister(20, 0x0000);
		Phone.waitUntil("the blinking to stop", 10000, () -> !screen.findViewById(R.id.btnSdcard).isSelected());
		// After the SD card button clears, 600 ms of real time pass so that any blink step still
		// queued has run before both buttons are checked unlit.
		Phone.pass(600);
		assertFalse(rec.isSelected());
		assertFalse(warn.isSelected());
	}

	@Test
	public void closingTheScreenStopsTheBlinking() {
		ConnectTest.device.setRegister(16, 0x0001);
		ConnectTest.device.setRegister(20, 0x0001);
		_waitForBlink(screen.findViewById(R.id.btnRec));
		_waitForBlink(screen.findViewById(R.id.btnWarn));
		// closeAll destroys the screen; afterwards the dispatcher must hold no timerEvent handler
		// for onRecordAni or onAlarmAni on it.
		Phone.closeAll();
		assertNull(EventDispatcher.getInstance().findHandlerInfo("timerEvent", screen, "onRecordAni"));
		assertNull(EventDispatcher.getInstance().findHandlerInfo("timerEvent", screen, "onAlarmAni"));
	}

	/**
	 * The button must be seen selected and then unselected, each within 10000 ms, which tells a
	 * blink apart from a button that stays lit.
	 */
	private void _waitForBlink(final View button) {
		Phone.waitUntil("lit", 10000, button::isSelected);
		Phone.waitUntil("unlit", 10000, () -> !button.isSelected());
	}

	/**
	 * Collects the first four APButton children of unit in child order and skips other views;
	 * slots stay null when there are fewer than four.
	 */
	private APButton[] _lamps(ViewGroup unit) {
		APButton[] lamps = new APButton[4];
		int found = 0;
		for (int i = 0; i < unit.getChildCount() && found < 4; i++) {
			if (unit.getChildAt(i) instanceof APButton) lamps[found++] = (APButton) unit.getChildAt(i);
		}
		return lamps;
	}
}
