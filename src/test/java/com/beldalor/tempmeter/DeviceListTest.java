/*
 * Checks the device list screen and its message dialog under Robolectric, with devices written
 * straight to storage through AppContext.storeDevices before each list is opened. Every test
 * starts from an empty stored list and ends with all screens closed. The static helpers open a
 * list, wait for its rows, build and save DeviceInfo entries, type into form fields and answer the
 * MessageActivity that a screen starts; ConnectTest relies on them too.
 */
package com.beldalor.tempmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldalor.tempmeter.core.AppConstants;
import com.beldalor.tempmeter.core.AppContext;
import com.beldalor.tempmeter.info.DeviceInfo;
import com.beldalor.tempmeter.scene.DeviceListActivity;
import com.beldalor.tempmeter.scene.MessageActivity;
import com.beldalor.tempmeter.scene.RegistDeviceActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * The device list: add, edit, remove, select, connect checks, exit, and the message dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	@Before
	public void clearSavedDevices() {
		AppConstants.getInstance().initConstants();
		// With no arguments _save stores an empty list, so each test starts with nothing saved.
		_save();
	}

	@After
	public void closeScreens() {
		Phone.closeAll();
	}

	@Test
	public void emptyListShowsTheNoDevicePanelAndDevicesShowTheList() {
		DeviceListActivity empty = _openList();
		// With no devices only the no-device panel shows, and the edit button is disabled.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.noDeviceLayout).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.deviceLayout).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.buttonLayout).getVisibility());
		assertFalse(empty.findViewById(R.id.btnEdit).isEnabled());

		// A fresh list is opened after saving, because the first one was built from the empty
		// store.
		_save(_device("Kiln", "10.0.0.5", 5000));
		DeviceListActivity listed = _openList();
		assertEquals(View.GONE, listed.findViewById(R.id.noDeviceLayout).getVisibility());
		assertEquals(View.VISIBLE, listed.findViewById(R.id.deviceLayout).getVisibility());
		assertEquals(View.VISIBLE, listed.findViewById(R.id.btnConnect).getVisibility());
		assertEquals(View.VISIBLE, listed.findViewById(R.id.btnNewDevice).getVisibility());
		assertTrue(listed.findViewById(R.id.btnEdit).isEnabled());
	}

	@Test
	public void addedDeviceIsListedAndSavedWithTheDefaultPort() {
		DeviceListActivity list = _openList();
		// The no-device panel has its own New button, which opens the form in its regist state.
		list.findViewById(R.id.btnNoDeviceNew).performClick();
		RegistDeviceActivity form = Phone.open(list, RegistDeviceActivity.class);
		assertEquals("regist", form.getIntent().getStringExtra("state"));

		_type(form, R.id.txtDeviceName, "Oven");
		_type(form, R.id.txtIp0, "192");
		// Three digits fill an address part, so focus has moved on to the next part without a tap.
		assertTrue(form.findViewById(R.id.txtIp1).isFocused());
		_type(form, R.id.txtIp1, "168");
		_type(form, R.id.txtIp2, "1");
		_type(form, R.id.txtIp3, "20");
		// The port field is never touched, so the device is saved with port 5000, as the row's
		// address shows.
		form.findViewById(R.id.btnDone).performClick();
		Phone.finishTo(form, list);

		View row = _rows(list, 1).getChildAt(0);
		assertEquals("Oven", ((TextView) row.findViewById(R.id.deviceName)).getText().toString());
		assertEquals("192.168.1.20:5000", ((TextView) row.findViewById(R.id.deviceAddress)).getText().toString());

		// the next start of the app loads it again
		AppContext.getInstance().loadDevices(list);
		// The new list must still hold one device, with the default port kept through storage.
		DeviceListActivity again = _openList();
		assertEquals(1, _rows(again, 1).getAdapter().getCount());
		assertEquals(5000, ((DeviceInfo) _rows(again, 1).getAdapter().getItem(0)).getPortNumber());
	}

	@Test
	public void editModeModifiesAndRemovesDevices() {
		_save(_device("Kiln", "10.0.0.5", 5000), _device("Dryer", "10.0.0.6", 6000));
		DeviceListActivity list = _openList();
		ListView rows = _rows(list, 2);
		// Row edit buttons stay hidden until the list's edit button switches edit mode on and
		// shows itself selected.
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.btnEdit).getVisibility());
		list.findViewById(R.id.btnEdit).performClick();
		assertTrue(list.findViewById(R.id.btnEdit).isSelected());
		rows = _rows(list, 2);
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.btnEdit).getVisibility());
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.btnDelete).getVisibility());

		// modify: the form opens filled with that device and saves the change
		rows.getChildAt(1).findViewById(R.id.btnEdit).performClick();
		RegistDeviceActivity form = Phone.open(list, RegistDeviceActivity.class);
		assertEquals("Dryer", _text(form, R.id.txtDeviceName));
		assertEquals("6", _text(form, R.id.txtIp3));
		assertEquals("6000", _text(form, R.id.txtPort));
		_type(form, R.id.txtDeviceName, "Dryer 2");
		_type(form, R.id.txtPort, "7000");
		form.findViewById(R.id.btnDone).performClick();
		Phone.finishTo(form, list);
		// The changed device keeps its place at index 1.
		assertEquals("Dryer 2", AppContext.getInstance().getDevices().get(1).getDeviceName());
		assertEquals(7000, AppContext.getInstance().getDevices().get(1).getPortNumber());

		// remove: No keeps the device, Yes removes it (the change left edit mode, so one tap enters it)
		list.findViewById(R.id.btnEdit).performClick();
		assertEquals(View.VISIBLE, _rows(list, 2).getChildAt(0).findViewById(R.id.btnDelete).getVisibility());
		_rows(list, 2).getChildAt(0).findViewById(R.id.btnDelete).performClick();
		_answer(list, R.string.msg_remove_device, R.id.secondBtn);
		assertEquals(2, _rows(list, 2).getAdapter().getCount());
		_rows(list, 2).getChildAt(0).findViewById(R.id.btnDelete).performClick();
		_answer(list, R.string.msg_remove_device, R.id.firstBtn);
		// The count drops to one only after firstBtn; the removed device was the first row, so
		// Dryer 2 moves up to index 0.
		assertEquals(1, _rows(list, 1).getAdapter().getCount());
		assertEquals("Dryer 2", AppContext.getInstance().getDevices().get(0).getDeviceName());
		assertEquals(1, AppContext.getInstance().getDevices().size());
	}

	@Test
	public void tappingARowSelectsOnlyThatRow() {
		_save(_device("Kiln", "10.0.0.5", 5000), _device("Dryer", "10.0.0.6", 6000));
		DeviceListActivity list = _openList();
		ListView rows = _rows(list, 2);
		rows.getChildAt(0).performClick();
		rows.getChildAt(1).performClick();
		// Selecting the second row clears the first, so only one device is selected at a time.
		assertFalse(((DeviceInfo) rows.getAdapter().getItem(0)).isSelected());
		assertTrue(((DeviceInfo) rows.getAdapter().getItem(1)).isSelected());
	}

	@Test
	public void connectNeedsASelectedDeviceAndWifi() {
		_save(_device("Kiln", "10.0.0.5", 5000));
		DeviceListActivity list = _openList();
		list.findViewById(R.id.btnConnect).performClick();
		// With no row selected, Connect shows the select-device message instead of connecting.
		_answer(list, R.string.msg_select_device, R.id.firstBtn);

		((WifiManager) list.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Wifi is now off, so even with a row selected Connect shows the turn-on-wifi message, and
		// no screen is started after it is answered.
		_rows(list, 1).getChildAt(0).performClick();
		list.findViewById(R.id.btnConnect).performClick();
		_answer(list, R.string.msg_turn_on_wifi, R.id.firstBtn);
		assertNull(Phone.started(list));
	}

	@Test
	public void cancelAndBackAskBeforeExiting() {
		DeviceListActivity list = _openList();
		list.findViewById(R.id.btnCancel).performClick();
		// secondBtn declines the exit, and the list stays open.
		_answer(list, R.string.msg_app_exit, R.id.secondBtn);
		assertFalse(list.isFinishing());

		// The back key asks the same question; firstBtn confirms it, which finishes the list and
		// kills the process.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		_answer(list, R.string.msg_app_exit, R.id.firstBtn);
		assertTrue(list.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void messageDialogReturnsTheChosenButtonAndIgnoresBack() {
		MessageActivity twoButtons = _message(new String[] { "Yes", "No" }, "remove_device");
		assertEquals("Remove?", _text(twoButtons, R.id.message));
		assertEquals(View.VISIBLE, twoButtons.findViewById(R.id.secondBtn).getVisibility());
		// Back returns true, so the key is consumed, and the dialog stays open.
		assertTrue(twoButtons.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(twoButtons.isFinishing());
		twoButtons.findViewById(R.id.secondBtn).performClick();
		// Result codes follow the button: secondBtn gives 2, firstBtn of two buttons gives 1, and
		// the only button of a one-button dialog gives 4; the command comes back unchanged each
		// time.
		_assertResult(twoButtons, 2, "remove_device");

		MessageActivity yes = _message(new String[] { "Yes", "No" }, "app_exit");
		yes.findViewById(R.id.firstBtn).performClick();
		_assertResult(yes, 1, "app_exit");

		MessageActivity close = _message(new String[] { "close" }, "select_device");
		// A single button name leaves the second button hidden.
		assertEquals(View.GONE, close.findViewById(R.id.secondBtn).getVisibility());
		close.findViewById(R.id.firstBtn).performClick();
		_assertResult(close, 4, "select_device");
	}

	private MessageActivity _message(String[] buttonNames, String command) {
		// The dialog takes its text, its button names and the command to echo back from these
		// extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class);
		intent.putExtra("message", "Remove?");
		intent.putExtra("buttonNames", buttonNames);
		intent.putExtra("command", command);
		return Phone.build(MessageActivity.class, intent);
	}

	private void _assertResult(Activity dialog, int resultCode, String command) {
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		// getIntExtra defaults to 0, a code no button returns here, so a missing extra fails the
		// check.
		assertEquals(resultCode, shadowOf(dialog).getResultIntent().getIntExtra("resultCode", 0));
		assertEquals(command, shadowOf(dialog).getResultIntent().getStringExtra("command"));
	}

	/** Opens the message the caller started, checks its text and presses a button. */
	static void _answer(Activity caller, int messageRes, int buttonId) {
		// Phone.open takes the MessageActivity the caller started, and finishTo hands its result
		// back so the caller acts on the chosen button.
		MessageActivity message = Phone.open(caller, MessageActivity.class);
		assertEquals(caller.getString(messageRes), _text(message, R.id.message));
		message.findViewById(buttonId).performClick();
		Phone.finishTo(message, caller);
	}

	static DeviceListActivity _openList() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class);
		// isRunning false is what the intro passes when it opens the list, as IntroTest checks.
		intent.putExtra("isRunning", false);
		return Phone.build(DeviceListActivity.class, intent);
	}

	static ListView _rows(Activity list, int count) {
		final ListView rows = (ListView) list.findViewById(R.id.deviceList);
		// requestLayout makes the ListView lay out its rows; the wait then needs exactly count row
		// views, so count must be the number of rows expected on screen.
		rows.requestLayout();
		Phone.waitUntil(count + " rows", 10000, () -> rows.getChildCount() == count);
		return rows;
	}

	static DeviceInfo _device(String name, String ip, int port) {
		// Only the name, address and port are set; the type stays empty and the channel count
		// stays 0.
		DeviceInfo info = new DeviceInfo();
		info.setDeviceName(name);
		info.setIpAddress(ip);
		info.setPortNumber(port);
		return info;
	}

	static void _save(DeviceInfo... devices) {
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		for (DeviceInfo device : devices) list.add(device);
		// The given devices replace whatever was stored before.
		AppContext.getInstance().storeDevices(RuntimeEnvironment.getApplication(), list);
	}

	static String _text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void _type(Activity activity, int id, String text) {
		TextView field = (TextView) activity.findViewById(id);
		// Focus comes first, so the form's reaction to a filled field, such as moving to the next
		// address part, starts from this field.
		field.requestFocus();
		field.setText(text);
	}
}
