/*
 * Holds the details of an available update read from a service reply: build date, version,
 * download path, file name and file size. Each field is taken from the parsed JSON body when its
 * key is present, and the setters can overwrite it afterwards.
 */
package com.dranorex.android.aplib.svc.result;

import com.dranorex.android.aplib.svc.ServiceResultAdapter;

public class UpdateServiceResult extends ServiceResultAdapter {
	private String makeDate = "";
	private String version = "";
	private String path = "";
	private String fileName = "";
	private int fileSize = 0;

	public UpdateServiceResult(String jsonData) {
		super(jsonData);
		// jsonBody, inherited from ServiceResultAdapter, is read only after the parent constructor
		// has run with the raw reply.
		extractBody();
	}

	private void extractBody() {
		// A missing key leaves the field at the empty string, or 0 for fileSize, so after
		// construction the getters return those defaults rather than null.
		this.makeDate = (jsonBody.get("makeDate") != null) ? jsonBody.get("makeDate").toString() : "";
		this.version = (jsonBody.get("version") != null) ? jsonBody.get("version").toString() : "";
		this.path = (jsonBody.get("path") != null) ? jsonBody.get("path").toString() : "";
		this.fileName = (jsonBody.get("fileName") != null) ? jsonBody.get("fileName").toString() : "";
		// fileSize is parsed from the value's string form, so "2048" gives 2048, while a value
		// that is not an integer throws NumberFormatException out of the constructor.
		this.fileSize = (jsonBody.get("fileSize") != null) ? Integer.parseInt(jsonBody.get("fileSize").toString()) : 0;
		
	}

	public String getMakeDate() {
		return makeDate;
	}

	public void setMakeDate(String makeDate) {
		this.makeDate = makeDate;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
}
