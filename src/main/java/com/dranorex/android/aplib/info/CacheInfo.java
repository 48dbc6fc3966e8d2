package com.dranorex.android.aplib.info;

import android.graphics.Bitmap;

import org.json.simple.JSONObject;

/**
 * One cached image: its key, source url, local file and age (the time it was stored). Sorting puts
 * the newest first, so ImageCacheLoader evicts from the end.
 */
public class CacheInfo implements Comparable<CacheInfo> {
	public String key = "";
	public String url = "";
	public String local = "";
	public long age = 0;
	public Bitmap bitmap = null;

	@Override
	public int compareTo(CacheInfo other) {
		// The arguments are reversed so the larger age sorts first: ages 5 and 9 sort as 9, 5.
		return Long.compare(other.age, age);
	}

	/**
	 * The JSON object ImageCacheLoader.loadAll reads back.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String toString() {
		// The bitmap is not written; only the local file path reaches the saved JSON.
		JSONObject json = new JSONObject();
		json.put("key", key);
		json.put("url", url);
		json.put("local", local);
		json.put("age", age);
		return json.toJSONString();
	}
}
