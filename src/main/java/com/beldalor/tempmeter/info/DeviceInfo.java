package com.beldalor.tempmeter.info;

import org.json.simple.JSONObject;

/**
 * One saved controller: its name, series type and TCP address, plus the list screen's selected
 * and edit-tools flags and, for a recorder, its channel count.
 */
public class DeviceInfo {
	/**
	 * Fields start empty or zero rather than null, so a new entry fails isValidDevice only because
	 * of its address and port.
	 */
	private String deviceName = "";
	private String deviceType = "";
	private String ipAddress = "";
	private int portNumber = 0;
	private int channelCount = 0;
	private boolean selected = false;
	private boolean showTools = false;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isShowTools() {
		return showTools;
	}

	public void setShowTools(boolean showTools) {
		this.showTools = showTools;
	}

	/**
	 * A usable entry has an IPv4 address of four parts 0 to 255 and a port 1 to 65535; the name
	 * may be empty.
	 */
	public boolean isValidDevice() {
		// The default port 0 fails here, so an entry counts as usable only once its port has been
		// set.
		if (ipAddress == null || portNumber < 1 || portNumber > 65535) return false;

		// The -1 limit keeps trailing empty parts: "10.0.0.5." splits into five parts and fails.
		// Without the limit the trailing empty part is dropped, and the address would pass.
		String[] parts = ipAddress.split("\\.", -1);
		if (parts.length != 4) return false;

		for (String part : parts) {
			// The pattern allows only 1 to 3 digits before parseInt, so there is no sign and no
			// overflow. "256" fails the range check, while "007" passes.
			if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255) return false;
		}
		return true;
	}

	/**
	 * The JSON object AppContext saves in its device array.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String toString() {
		// Only name, type, address and port are written. The selected, showTools and channelCount
		// values are not saved.
		JSONObject json = new JSONObject();
		json.put("deviceName", deviceName);
		json.put("deviceType", deviceType);
		json.put("ipAddress", ipAddress);
		json.put("portNumber", portNumber);
		return json.toJSONString();
	}
}
