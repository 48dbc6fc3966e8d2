/*
 * Pins the static helpers to fixed input and output pairs: ZipHelper, the Utils text masks, the
 * Misc padding, number, random and tween-record helpers, DataProvider's list and length, and
 * ConnectivityHelper's address lookup. Each test builds its input inline. The zip is expected
 * under Constants.WORKSPACE_DIR, and the lookup is checked against the host's loopback interface.
 */
package com.dranorex.android.aplib.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranorex.android.aplib.common.Constants;
import com.dranorex.android.aplib.common.DataProvider;
import com.dranorex.android.aplib.info.PropertyInfo;
import com.dranorex.android.aplib.tools.misc.Misc;
import com.dranorex.android.aplib.tools.misc.Utils;

import java.io.File;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's file, text, number and network helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void zipPacksTheFilesIntoTheWorkspace() throws Exception {
		File dir = Files.createTempDirectory("zip").toFile();
		File a = new File(dir, "a.txt");
		File b = new File(dir, "b.log");
		Files.write(a.toPath(), "alpha".getBytes("UTF-8"));
		Files.write(b.toPath(), "beta beta".getBytes("UTF-8"));

		// The zip is expected in the workspace directory, with one entry per file named by its
		// bare file name.
		File zip = ZipHelper.zip(Arrays.asList(a.getPath(), b.getPath()));
		assertEquals(new File(Constants.WORKSPACE_DIR).getCanonicalPath(), zip.getParentFile().getCanonicalPath());
		ZipFile read = new ZipFile(zip);
		ZipEntry entry = read.getEntry("b.log");
		// This is the uncompressed size: "beta beta" is 9 bytes.
		assertEquals(9, entry.getSize());
		assertEquals("alpha", new String(read.getInputStream(read.getEntry("a.txt")).readAllBytes(), "UTF-8"));
		assertEquals(2, read.size());
		read.close();
	}

	@Test
	public void utilsFormatMaskAndSplitText() {
		assertEquals("1234", Utils.numberFormatting("1234"));
		assertEquals("3.14", Utils.numberFormatting("3.14159"));
		assertEquals("", Utils.numberFormatting(""));
		// 13 digits get a dash after the sixth, 10 digits are grouped 3-2-5, and five digits stay
		// as they are.
		assertEquals("700000-0048713", Utils.maskCidNumber("7000000048713"));
		assertEquals("700-00-00487", Utils.maskCidNumber("7000000487"));
		assertEquals("70000", Utils.maskCidNumber("70000"));
		assertEquals("7000000048713", Utils.unMaskDashNumber("700000-0048713"));
		assertArrayEquals(new String[] { "700", "000" }, Utils.splitPostNumber("700-000"));
		// Without a dash the result is three empty strings rather than a split.
		assertArrayEquals(new String[] { "", "", "" }, Utils.splitPostNumber("700000"));
		assertEquals("700-000", Utils.maskPostNumber("700000"));
		// A missing third part becomes an empty string, and parts beyond the third are dropped.
		assertArrayEquals(new String[] { "010", "1234", "" }, Utils.splitPhoneNumber("010-1234"));
		assertArrayEquals(new String[] { "010", "1234", "5678" }, Utils.splitPhoneNumber("010-1234-5678-9"));
		assertTrue(Utils.isValidPhoneNumber("0212345678"));
		assertTrue(Utils.isValidPhoneNumber("0311234567"));
		assertFalse(Utils.isValidPhoneNumber("09912345678"));
		assertFalse(Utils.isValidPhoneNumber("010123"));
		// 11 digits are grouped 3-4-4, a 9-digit 02 number is grouped 2-3-4, and a short 02 number
		// keeps its 2-digit prefix.
		assertEquals("010-1234-5678", Utils.maskPhoneNumber("01012345678"));
		assertEquals("02-123-4567", Utils.maskPhoneNumber("021234567"));
		assertEquals("02-123", Utils.maskPhoneNumber("02123"));
		// 3725 seconds is 1 h 2 min 5 s, hence 01:02:05; 125 seconds has no hours and gives 02:05.
		assertEquals("01:02:05", Utils.maskTimeSecond(3725));
		assertEquals("02:05", Utils.maskTimeSecond(125));
		// Each keyword is wrapped in a font tag of the given color and each newline becomes <br/>;
		// an empty keyword leaves only the newline replacement.
		assertEquals("a <font color=\"red\">temp</font><br/><font color=\"red\">temp</font>!",
				Utils.htmlSearchKeyword("a temp\ntemp!", "temp", "red"));
		assertEquals("x<br/>y", Utils.htmlSearchKeyword("x\ny", "", "red"));
	}

	@Test
	public void miscPadsConvertsAndCounts() {
		// Numbers are padded on the left and, with true, text is padded on the right; longer input
		// such as 12345 at width 3 is not cut.
		assertEquals("007", Misc.getPad(7, 3, "0", false));
		assertEquals("ab--", Misc.getPad("ab", 4, "-", true));
		assertEquals("12345", Misc.getPad(12345, 3, "0", false));
		// The low 16 bits are read as a signed short: 0xFF38 is 65336, and less 65536 that gives
		// -200.
		assertEquals(-1, Misc.fixShort(0xFFFF));
		assertEquals(-200, Misc.fixShort(0xFF38));
		assertEquals(32767, Misc.fixShort(0x7FFF));
		assertEquals("20210228", Misc.getYearAdd("20200301", 1));
		// 950 * 1024 is 972800 bytes, about 0.928 MB, shown to two places as 0.93MB; 2048 shows as
		// 2KB.
		assertEquals("500B", Misc.getByteStr(500));
		assertEquals("2KB", Misc.getByteStr(2048));
		assertEquals("0.93MB", Misc.getByteStr(950 * 1024));
		// getDigitTen is expected to give 100 for 123 and 0.001 for 0.005, a power of ten below
		// the value; getGaussTen gives 1000 for 123, the power above.
		assertEquals(100.0, Misc.getDigitTen(123), 0.0);
		assertEquals(0.001, Misc.getDigitTen(0.005), 1e-12);
		assertEquals(1000.0, Misc.getGaussTen(123), 0.0);
		for (int i = 0; i < 50; i++) {
			// random(n) is expected to fall within 1 to n inclusive, and an n of 0 is refused with
			// IllegalArgumentException.
			int r = Misc.random(7);
			assertTrue(r >= 1 && r <= 7);
		}
		try {
			Misc.random(0);
			fail("random(0) must be refused");
		} catch (IllegalArgumentException expected) {
		}
		String key = Misc.getRandomKey("n", 6, true);
		assertTrue(key.matches("[0-9]{6}"));
		assertTrue(Misc.getRandomKey("aA", 8, true).matches("[a-zA-Z]{8}"));

		Map<String, PropertyInfo> props = new HashMap<String, PropertyInfo>();
		Misc.addProperty(props, this, "tweenLevel", 10, 25);
		// changeTo holds the difference between the end and start values, 25 minus 10.
		assertEquals(15.0, props.get("tweenLevel").changeTo, 0.0);
		assertEquals(Arrays.asList((Object) 1, "two"), Misc.addDelegate(this, "onDone", 1, "two").params);
	}

	@Test
	public void dataProviderKeepsLengthInStepWithItsList() {
		DataProvider<String> data = new DataProvider<String>();
		data.addItem("a");
		data.addItem("b");
		data.addItem("a");
		assertEquals(3, data.length);
		data.addItemAt(1, "c");
		assertEquals(4, data.length);
		assertEquals("c", data.getItemAt(1));
		// removeItem drops every copy: from a, c, b, a the list becomes c, b, with length 2.
		data.removeItem("a");
		assertEquals(2, data.length);
		assertEquals("c", data.getItemAt(0));
		assertEquals("b", data.removeItemAt(1));
		assertEquals(1, data.length);
		try {
			data.getItemAt(1);
			fail("index past the end must throw");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
		data.removeAll();
		assertEquals(0, data.length);
	}

	@Test
	public void findsTheInterfaceThatHoldsAnAddress() throws Exception {
		NetworkInterface loopback = ConnectivityHelper.getNetworkInterface("127.0.0.1");
		assertTrue(loopback.isLoopback());
		List<String> held = new ArrayList<String>();
		loopback.getInetAddresses().asIterator().forEachRemaining(address -> held.add(address.getHostAddress()));
		assertTrue(held.contains("127.0.0.1"));
		assertNull(ConnectivityHelper.getNetworkInterface("203.0.113.77"));
	}
}
