/*
 * Keeps a disk-backed cache of downloaded images, each with a 58x58 thumbnail, indexed by key in a
 * map plus a list for each kind. addImageInfo downloads an image into CACHE_DIR/profile/<key>.img,
 * evicts an entry once the capacity is reached, and builds the thumbnail beside it as
 * <key>_thumb.img. storeAll writes the image entries as a JSON array to CACHE_DIR/cache.dat, and
 * loadAll rebuilds the maps and lists from that file. All state lives in the one instance from
 * getInstance, and each map and its list must be changed together so that lookups and eviction
 * agree.
 */
package com.dranorex.android.aplib.tools;

import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.dranorex.android.aplib.common.Constants;
import com.dranorex.android.aplib.info.CacheInfo;
import com.dranorex.android.aplib.tools.misc.StaticUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class ImageCacheLoader {

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static ImageCacheLoader _instance = null;

    /**
     * thumbMap and thumbInfos hold the same thumbnail entries, and imageMap and imageInfos hold
     * the same image entries; the lists give the order for eviction and saving, and the maps give
     * lookup by key.
     */
    private Map<String, CacheInfo> thumbMap = new HashMap<String, CacheInfo>();
    private Map<String, CacheInfo> imageMap = new HashMap<String, CacheInfo>();
    private List<CacheInfo> thumbInfos = new ArrayList<CacheInfo>();
    private List<CacheInfo> imageInfos = new ArrayList<CacheInfo>();
    /**
     * Maximum number of image entries; addImageInfo evicts only while this is above 0, so 0 means
     * no limit.
     */
    private int _capacity = 0;

    public static ImageCacheLoader getInstance() {
        if (_instance == null) {
            _instance = new ImageCacheLoader();
        }
        return _instance;
    }

    /**
     * Sorts the list in CacheInfo's natural order and keeps the first capacity entries in place;
     * for example, 5 entries with capacity 3 keep the first 3 after sorting.
     */
    private void _updateCapacity(List<CacheInfo> list, int capacity) {
        Collections.sort(list);
        List<CacheInfo> copyList = new ArrayList<CacheInfo>();
        for (int i = 0; i < capacity && i < list.size(); i++) {
            copyList.add(list.get(i));
        }
        list.clear();
        for (int i = 0; i < copyList.size(); i++) {
            list.add(copyList.get(i));
        }
    }

    public int getCapacity() {
        return _capacity;
    }

    /**
     * Lists are trimmed only when the limit shrinks; raising it, say from 4 to 10, just records
     * the new value.
     */
    public void setCapacity(int capacity) {
        if (_capacity > capacity) {
            _updateCapacity(thumbInfos, capacity);
            _updateCapacity(imageInfos, capacity);
        }
        _capacity = capacity;
    }

    /**
     * Only image entries are saved, and thumbnails are rebuilt from the image paths in loadAll.
     * Each entry is written with CacheInfo.toString, which loadAll reads back as an object with
     * key, url, local and age.
     */
    public void storeAll() {
        Collections.sort(imageInfos);
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (CacheInfo info : imageInfos) {
            sb.append(info.toString());
            sb.append(",");
        }
        // Drops the trailing comma, so two entries give [a,b] and no entries give [].
        if (imageInfos.size() > 0) {
            sb.setLength(sb.length() - 1);
        }
        sb.append("]");
        try {
            File fSave = new File(Constants.CACHE_DIR + File.separator + "cache.dat");
            FileOutputStream fos = new FileOutputStream(fSave);
            try {
                fos.write(sb.toString().getBytes("UTF-8"));
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces image and thumbnail entries from cache.dat. An entry is kept only if both its image
     * file and its thumbnail file still exist.
     */
    public void loadAll() {
        File fLoad = new File(Constants.CACHE_DIR + File.separator + "cache.dat");
        if (fLoad.exists()) {
            try {
                FileInputStream fis = new FileInputStream(fLoad);
                BufferedInputStream bis = new BufferedInputStream(fis);
                byte[] readBuf = new byte[512 * 1024];
                int readLen = bis.read(readBuf, 0, readBuf.length);
                bis.close();
                // An empty file reads -1, which gives an empty text; that fails to parse below.
                String jsonCache = new String(readBuf, 0, Math.max(readLen, 0), "UTF-8");

                JSONArray caches = (JSONArray) JSONValue.parseWithException(jsonCache);
                imageInfos.clear();
                imageMap.clear();
                thumbInfos.clear();
                thumbMap.clear();
                for (int i = 0; i < caches.size(); i++) {
                    JSONObject cacheData = (JSONObject) caches.get(i);
                    CacheInfo cacheInfo = new CacheInfo();
                    cacheInfo.key = cacheData.get("key").toString();
                    cacheInfo.url = cacheData.get("url").toString();
                    cacheInfo.local = cacheData.get("local").toString();
                    cacheInfo.age = Long.parseLong(cacheData.get("age").toString());
                    // A kept image entry starts with no bitmap, while its thumbnail bitmap is
                    // decoded from disk right away.
                    cacheInfo.bitmap = null;
                    File fOrigin = new File(cacheInfo.local);
                    if (fOrigin.exists()) {
                        CacheInfo thumbInfo = new CacheInfo();
                        thumbInfo.key = cacheInfo.key;
                        thumbInfo.url = cacheInfo.url;
                        // The thumbnail path is the image path with .img replaced by _thumb.img;
                        // for example, /cache/profile/abc.img becomes
                        // /cache/profile/abc_thumb.img. addThumbInfo uses the same rule.
                        thumbInfo.local = cacheInfo.local.replace(".img", "_thumb.img");
                        thumbInfo.age = cacheInfo.age;
                        thumbInfo.bitmap = BitmapFactory.decodeFile(thumbInfo.local);
                        File fThumb = new File(thumbInfo.local);
                        if (fThumb.exists()) {
                            System.out.println("Thumbnail load success : " + thumbInfo.local);
                            thumbInfos.add(thumbInfo);
                            thumbMap.put(thumbInfo.key, thumbInfo);
                            imageInfos.add(cacheInfo);
                            imageMap.put(cacheInfo.key, cacheInfo);
                            try {
                                // Pauses 20 ms after each kept entry, so loading n entries takes
                                // at least n*20 ms on the calling thread.
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (ParseException px) {
                px.printStackTrace();
            }
        }
    }

    public CacheInfo getThumbInfo(String key) {
        return thumbMap.get(key);
    }

    public CacheInfo getImageInfo(String key) {
        return imageMap.get(key);
    }

    /**
     * Does nothing if a thumbnail for this key already exists. delKey names the image just evicted
     * by addImageInfo; its thumbnail is removed from both collections and its bitmap recycled, so
     * the thumbnail set follows the image set.
     */
    private void addThumbInfo(CacheInfo cacheInfo, String delKey) {
        if (!thumbMap.containsKey(cacheInfo.key)) {
            if (delKey != null && delKey.length() > 0) {
                CacheInfo thumbInfo = thumbMap.get(delKey);
                thumbMap.remove(delKey);
                thumbInfos.remove(thumbInfo);
                if (thumbInfo.bitmap != null) {
                    thumbInfo.bitmap.recycle();
                }
            }
            CacheInfo thumbInfo = new CacheInfo();
            thumbInfo.key = cacheInfo.key;
            thumbInfo.url = cacheInfo.url;
            thumbInfo.local = cacheInfo.local.replace(".img", "_thumb.img");
            thumbInfo.age = cacheInfo.age;
            thumbInfo.bitmap = null;
            thumbMap.put(thumbInfo.key, thumbInfo);
            thumbInfos.add(thumbInfo);
            File fThumb = new File(thumbInfo.local);
            // A missing thumbnail file is made by decoding the full image, scaling it to 58x58 and
            // writing the bytes from StaticUtils.bitmapToByteArray; an existing file is simply
            // decoded.
            if (!fThumb.exists()) {
                thumbInfo.bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(cacheInfo.local), 58, 58);
                try {
                    byte[] thumb = StaticUtils.bitmapToByteArray(thumbInfo.bitmap);
                    FileOutputStream fos = new FileOutputStream(fThumb);
                    fos.write(thumb);
                    fos.flush();
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                thumbInfo.bitmap = BitmapFactory.decodeFile(thumbInfo.local);
            }
        }
    }

    public void delCachedFile(CacheInfo cacheInfo) {
        delCachedFile(cacheInfo.key);
    }

    /**
     * Removes the key from the image and thumbnail collections, recycling any loaded bitmaps, then
     * deletes profile/<key>.img and profile/<key>_thumb.img. The paths are built from the key, not
     * from the entry's local field, so an unknown key still triggers the file deletion.
     */
    public void delCachedFile(String key) {
        if (imageMap.containsKey(key)) {
            CacheInfo cached = imageMap.get(key);
            imageMap.remove(cached.key);
            imageInfos.remove(cached);
            if (cached.bitmap != null) {
                cached.bitmap.recycle();
            }
        }
        if (thumbMap.containsKey(key)) {
            CacheInfo thumbInfo = thumbMap.get(key);
            thumbMap.remove(key);
            thumbInfos.remove(thumbInfo);
            if (thumbInfo.bitmap != null) {
                thumbInfo.bitmap.recycle();
            }
        }
        try {
            File fOriginImage = new File(Constants.CACHE_DIR + File.separator + "profile" + File.separator + key + ".img");
            File fThumImage = new File(Constants.CACHE_DIR + File.separator + "profile" + File.separator + key + "_thumb.img");
            if (fOriginImage.exists()) {
                fOriginImage.delete();
            }
            if (fThumImage.exists()) {
                fThumImage.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addImageInfo(CacheInfo cacheInfo) {
        // For a key already cached there are three cases. An incoming age of 0 or below stamps the
        // current time onto the incoming info and its thumbnail, and the method returns. An age
        // newer than the cached one deletes the cached entry and files and goes on to a fresh
        // download. Any other age is copied to the thumbnail and nothing is downloaded. For
        // example, with a cached age of 1000, an incoming 2000 downloads again and an incoming 500
        // does not.
        if (imageMap.containsKey(cacheInfo.key)) {
            CacheInfo cached = imageMap.get(cacheInfo.key);
            if (cacheInfo.age <= 0L) {
                cacheInfo.age = System.currentTimeMillis();
                CacheInfo thumbInfo = thumbMap.get(cacheInfo.key);
                thumbInfo.age = cacheInfo.age;
                return;
            }
            if (cacheInfo.age > cached.age) {
                Log.e("age is old", cached.key);
                delCachedFile(cacheInfo);
            } else {
                CacheInfo thumbInfo = thumbMap.get(cacheInfo.key);
                thumbInfo.age = cacheInfo.age;
                return;
            }
        }
        // Stays empty unless an entry is evicted; addThumbInfo treats empty as nothing to remove.
        String lastKey = "";
        // evict the last entry once the cache is full
        if (_capacity > 0 && imageInfos.size() >= _capacity) {
            // After sorting, the last entry is evicted. The new entry is put in the map here,
            // before its download succeeds, and taken out again if the download fails.
            Collections.sort(imageInfos);
            CacheInfo last = imageInfos.get(imageInfos.size() - 1);
            imageMap.remove(last.key);
            imageMap.put(cacheInfo.key, cacheInfo);
            imageInfos.remove(imageInfos.size() - 1);
            if (last.bitmap != null) {
                last.bitmap.recycle();
            }
            lastKey = last.key;
        }
        InputStream is_url = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(cacheInfo.url);
            is_url = url.openStream();
            BufferedInputStream bis = new BufferedInputStream(is_url);
            byte[] readBuf = new byte[4096];
            File fSaveRoot = new File(Constants.CACHE_DIR + File.separator + "profile");
            if (!fSaveRoot.exists()) {
                fSaveRoot.mkdirs();
            }
            File fSave = new File(fSaveRoot, cacheInfo.key + ".img");
            fos = new FileOutputStream(fSave);
            // Copies the response in 4096-byte chunks until read returns -1 at the end of the
            // stream.
            while (true) {
                int readLen = bis.read(readBuf, 0, readBuf.length);
                if (readLen > -1) {
                    fos.write(readBuf, 0, readLen);
                } else {
                    break;
                }
            }
            fos.flush();
            fos.close();
            // The entry is registered only after the file is fully written; local becomes the
            // absolute file path and age becomes the download time.
            cacheInfo.local = fSave.getAbsolutePath();
            cacheInfo.age = System.currentTimeMillis();
            imageInfos.add(cacheInfo);
            imageMap.put(cacheInfo.key, cacheInfo);
            // The evicted key is passed on so that its thumbnail is dropped as this one is added.
            addThumbInfo(cacheInfo, lastKey);
        } catch (IOException ex) {
            ex.printStackTrace();
            // A failed download leaves no entry behind.
            imageMap.remove(cacheInfo.key);
        } finally {
            // Runs on both success and failure so the URL stream is always closed; fos was already
            // closed after a full download, and closing it again has no effect.
            try {
                if (is_url != null) is_url.close();
                if (fos != null) fos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
