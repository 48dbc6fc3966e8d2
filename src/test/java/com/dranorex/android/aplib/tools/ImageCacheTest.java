/*
 * Serves a 120 by 90 blue PNG from LoopbackServer and drives the shared ImageCacheLoader. Each
 * addImageInfo is expected to fetch the image into a local file and make a 58 by 58 thumbnail; at
 * capacity it drops the oldest entry along with its thumbnail. storeAll and loadAll are expected
 * to keep stored entries with their ages and URLs, not to restore an entry deleted in between, and
 * to read an empty cache.dat without throwing. NATIVE graphics mode gives real bitmap encoding and
 * decoding.
 */
package com.dranorex.android.aplib.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dranorex.android.aplib.common.Constants;
import com.dranorex.android.aplib.info.CacheInfo;
import com.dranorex.android.aplib.svc.LoopbackServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * ImageCacheLoader: downloads, thumbnails, eviction at capacity, and storing and loading the
 * entries.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

	/**
	 * Only key and url are set; the cache fills in local and age.
	 */
	private CacheInfo _entry(String key, String url) {
		CacheInfo info = new CacheInfo();
		info.key = key;
		info.url = url;
		return info;
	}

	private byte[] _png() {
		Bitmap image = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	@Test
	public void downloadsThumbnailsEvictsAndReloads() throws Exception {
		LoopbackServer server = new LoopbackServer(_png());

		ImageCacheLoader cache = ImageCacheLoader.getInstance();
		cache.setCapacity(2);
		cache.addImageInfo(_entry("first", server.url("/image")));
		// The 5 ms sleeps separate the adds in time, so the oldest entry is well defined.
		Thread.sleep(5);
		cache.addImageInfo(_entry("second", server.url("/image")));

		CacheInfo first = cache.getImageInfo("first");
		assertTrue(new File(first.local).exists());
		assertEquals(120, BitmapFactory.decodeFile(first.local).getWidth());
		CacheInfo thumb = cache.getThumbInfo("first");
		assertEquals(58, thumb.bitmap.getWidth());
		assertEquals(58, thumb.bitmap.getHeight());
		assertEquals(58, BitmapFactory.decodeFile(thumb.local).getWidth());

		// the oldest entry goes when the capacity is reached
		Thread.sleep(5);
		cache.addImageInfo(_entry("third", server.url("/image")));
		assertNull(cache.getImageInfo("first"));
		assertNull(cache.getThumbInfo("first"));
		assertNotNull(cache.getImageInfo("second"));
		assertNotNull(cache.getImageInfo("third"));

		long age = cache.getImageInfo("third").age;
		cache.storeAll();
		// Deleted after storeAll, so the reload must not bring it back even though the stored data
		// held it.
		cache.delCachedFile("second");
		assertNull(cache.getImageInfo("second"));
		cache.loadAll();
		assertNull(cache.getImageInfo("second"));
		assertEquals(age, cache.getImageInfo("third").age);
		assertEquals(server.url("/image"), cache.getImageInfo("third").url);
		assertEquals(58, cache.getThumbInfo("third").bitmap.getWidth());
		server.stop();
	}

	@Test
	public void failedDownloadAtCapacityAndEmptyCacheFileLeaveNoEntry() throws Exception {
		LoopbackServer server = new LoopbackServer(_png());
		ImageCacheLoader cache = ImageCacheLoader.getInstance();
		cache.setCapacity(1);
		cache.addImageInfo(_entry("kept", server.url("/image")));
		// /missing matches no context, so the server answers 404; with a capacity of one, the
		// failed fetch must add no entry.
		cache.addImageInfo(_entry("lost", server.url("/missing")));
		assertNull(cache.getImageInfo("lost"));
		server.stop();

		Files.write(new File(Constants.CACHE_DIR, "cache.dat").toPath(), new byte[0]);
		cache.loadAll();
	}
}
