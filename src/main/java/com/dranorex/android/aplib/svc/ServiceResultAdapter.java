/*
 * Parses a JSON response once, in the constructor. A top-level array goes to jsonArray, and an
 * object is split into its HEADER and BODY members. Any parse or cast failure is only logged,
 * leaving those fields null.
 */
package com.dranorex.android.aplib.svc;

import android.util.Log;

import com.dranorex.android.aplib.itf.IServiceResult;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ServiceResultAdapter implements IServiceResult {

	protected String jsonData = "";
	protected JSONObject jsonHeader = null;
	protected JSONObject jsonBody = null;
	protected JSONArray jsonArray = null;
	
	public ServiceResultAdapter(String jsonString) {
		jsonData = jsonString;
		try {
			Object temp = JSONValue.parseWithException(jsonString);
			if (temp instanceof JSONArray) {
				jsonArray = (JSONArray) temp;
			} else {
				JSONObject resultObject = (JSONObject) temp;
				jsonHeader = (JSONObject) resultObject.get("HEADER");
				jsonBody = (JSONObject) resultObject.get("BODY");
			}
		} catch (Exception ex) {
			Log.e("ServiceResultAdapter", "ServiceResultAdapter() fail : " + ex.getMessage());
		}
	}
	
	public String getResultSource() {return jsonData;}
	public JSONObject getHeader() {return jsonHeader;}
	public JSONObject getBody() {return jsonBody;}
	public JSONArray getJsonArray() {return jsonArray;}
	public boolean isError() {
		// A missing header counts as an error. Otherwise only an isError value equal to "n",
		// ignoring case, means success, so "N" gives false and "E" gives true.
		return jsonHeader == null ? true : !jsonHeader.get("isError").toString().equalsIgnoreCase("n");
	}
	public String getMessage() {
		if (jsonHeader == null) {
			return "Response header not found.";
		} else {
			return jsonHeader.get("message") == null ? "" : jsonHeader.get("message").toString();
		}
	}
}
