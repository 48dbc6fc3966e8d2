/*
 * Checks tempmeter.cfg, the device list file that AppContext saves and loads. One test round-trips
 * devices through storeDevices and loadDevices. One writes entries directly with VLLCrypto under
 * the app's key and checks that bad ones are filtered out. One checks that a damaged file is
 * rejected. All three use the AppContext singleton and the app's private files directory, and each
 * writes the file before loading it.
 */
package com.beldalor.tempmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.beldalor.tempmeter.core.AppConstants;
import com.beldalor.tempmeter.core.AppContext;
import com.beldalor.tempmeter.info.DeviceInfo;
import com.dranorex.android.aplib.tools.VLLCrypto;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The saved device list: AppContext writes tempmeter.cfg encrypted and reads back only usable
 * entries.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedDeviceListTest {

	/**
	 * Builds a DeviceInfo with only name, type, address and port set.
	 */
	private DeviceInfo _device(String name, String type, String ip, int port) {
		DeviceInfo info = new DeviceInfo();
		info.setDeviceName(name);
		info.setDeviceType(type);
		info.setIpAddress(ip);
		info.setPortNumber(port);
		return info;
	}

	@Test
	public void storedDevicesAreEncryptedAndLoadBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppContext ctx = AppContext.getInstance();
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		// The quoted name, the empty name, the .255 address and port 65535 are edge values that
		// must all survive the round trip.
		devices.add(_device("Oven \"A\"", "TEMI Series", "127.0.0.1", 5000));
		devices.add(_device("", "SDR Series", "10.0.0.255", 65535));

		ctx.storeDevices(context, devices);

		// Reads the raw bytes back; the absence of a JSON key name shows the list was not stored
		// as plain text.
		String saved = new String(Files.readAllBytes(new File(context.getFilesDir(), "tempmeter.cfg").toPath()), "UTF-8");
		assertFalse(saved.contains("deviceName"));
		// Loading rebuilds the in-memory list from the file, so the values checked below come from
		// the file and not from storeDevices.
		ctx.loadDevices(context);
		assertEquals(2, ctx.getDevices().size());
		DeviceInfo first = ctx.getDevices().get(0);
		assertEquals("Oven \"A\"", first.getDeviceName());
		assertEquals("TEMI Series", first.getDeviceType());
		assertEquals("127.0.0.1", first.getIpAddress());
		assertEquals(5000, first.getPortNumber());
		assertEquals("10.0.0.255", ctx.getDevices().get(1).getIpAddress());
		assertEquals(65535, ctx.getDevices().get(1).getPortNumber());
	}

	@Test
	public void entriesWithBadAddressOrPortAreDropped() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Only the first entry is usable: 256 is too large for an octet, 192.168.0 has three
		// parts, and ports 0 and 65536 lie outside 1 to 65535.
		String json = "[{\"deviceName\":\"ok\",\"ipAddress\":\"192.168.0.1\",\"portNumber\":80},"
				+ "{\"deviceName\":\"octet\",\"ipAddress\":\"192.168.0.256\",\"portNumber\":80},"
				+ "{\"deviceName\":\"parts\",\"ipAddress\":\"192.168.0\",\"portNumber\":80},"
				+ "{\"deviceName\":\"port\",\"ipAddress\":\"192.168.0.2\",\"portNumber\":0},"
				+ "{\"deviceName\":\"high\",\"ipAddress\":\"192.168.0.3\",\"portNumber\":65536}]";
		// Encrypted with the same key constant the app uses, so loadDevices reads this file as one
		// of its own.
		_write(context, VLLCrypto.encrypt(AppConstants.TEMPMETER_ENC_KEY, json));

		AppContext.getInstance().loadDevices(context);

		assertEquals(1, AppContext.getInstance().getDevices().size());
		assertEquals("ok", AppContext.getInstance().getDevices().get(0).getDeviceName());
	}

	@Test
	public void damagedFileLeavesTheListEmpty() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppContext ctx = AppContext.getInstance();
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		devices.add(_device("kiln", "", "127.0.0.1", 5000));
		ctx.storeDevices(context, devices);
		// storeDevices also sets the in-memory list, and this is checked before the file is
		// damaged.
		assertEquals(1, ctx.getDevices().size());

		String saved = new String(Files.readAllBytes(new File(context.getFilesDir(), "tempmeter.cfg").toPath()), "UTF-8");
		// Replaces the fifth character from the end with A, or with B when it already is A.
		// Exactly one character changes and the length stays the same; for example "...Q1234"
		// becomes "...A1234".
		char last = saved.charAt(saved.length() - 5);
		_write(context, saved.substring(0, saved.length() - 5) + (last == 'A' ? 'B' : 'A') + saved.substring(saved.length() - 4));
		ctx.loadDevices(context);
		assertTrue(ctx.getDevices().isEmpty());

		// Text that was never encrypted must also leave the list empty.
		_write(context, "not the saved list");
		ctx.loadDevices(context);
		assertTrue(ctx.getDevices().isEmpty());
	}

	/**
	 * Overwrites tempmeter.cfg in the private files directory with the given text encoded as
	 * UTF-8.
	 */
	private void _write(Context context, String content) throws Exception {
		FileOutputStream fos = context.openFileOutput("tempmeter.cfg", Context.MODE_PRIVATE);
		fos.write(content.getBytes("UTF-8"));
		fos.close();
	}
}
