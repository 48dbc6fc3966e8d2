/*
 * Gives access to a parsed JSON response: header, body or top-level array, error flag, message and
 * raw text.
 */
package com.dranorex.android.aplib.itf;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public interface IServiceResult {

	public JSONObject getHeader();
	public JSONObject getBody();
	public JSONArray getJsonArray();
	public boolean isError();
	public String getMessage();
	public String getResultSource();
	
}
