/*
 * Holds app-wide state in a single lazily created instance: fonts, display width, a live list of
 * saved devices, the current device, the socket protocol and a GlobalTask that is started on first
 * request. Saving joins each device's toString output into a bracketed list, encrypts it with the
 * constant key from AppConstants, writes the private file tempmeter.cfg and then reloads from that
 * file. Loading clears the list in place, decrypts and parses the file as a JSON array, and keeps
 * only devices that pass isValidDevice.
 */
package com.beldalor.tempmeter.core;

import android.content.Context;
import android.graphics.Typeface;

import com.dranorex.android.aplib.ext.GlobalTask;
import com.dranorex.android.aplib.itf.IGlobalTask;
import com.dranorex.android.aplib.tools.VLLCrypto;
import com.beldalor.tempmeter.info.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class AppContext implements IGlobalTask {

	/**
	 * Created on the first getInstance call; the constructor is private, so getInstance is the
	 * only way to obtain it.
	 */
	private static AppContext _instance = null;
	private GlobalTask _globalTask = null;

	private Typeface _typeface = null;
	private Typeface _typefaceBold = null;

	private int displayWidth = 0;
	/**
	 * Callers of getDevices receive this same list, so loadDevices clearing and refilling it is
	 * visible through any reference they hold.
	 */
	private List<DeviceInfo> devices = null;

	private DeviceInfo deviceInfo = null;

	private SocketProtocol socketProtocol = null;

	/**
	 * Private Constructor. <BR/>
	 * 생성자
	 */
	private AppContext() {

		this.devices = new ArrayList<DeviceInfo>();
	}

	/**
	 * getInstance. <BR/>
	 * 싱글톤 인스턴스를 반환한다.
	 * 
	 * @return AppContext
	 */
	public static AppContext getInstance() {

		if (_instance == null) {
			_instance = new AppContext();
		}

		return _instance;
	}

	/**
	 * getGlobalTask. <BR/>
	 * GlobalTask 를 반환한다. GlobalTask가 없는 경우 새로 생성하여 반환한다.
	 * 
	 * @return GlobalTask
	 */
	public GlobalTask getGlobalTask() {

		// The task is created and execute() is called only when none is held; after
		// setGlobalTask(null) the next call creates and starts a new one.
		if (this._globalTask == null) {

			this._globalTask = new GlobalTask();
			this._globalTask.execute();
		}

		return this._globalTask;
	}

	/**
	 * setGlobalTask. <BR/>
	 * GlobalTask를 담는다.
	 * 
	 * @param GlobalTask
	 *            - _globalTask
	 */
	public void setGlobalTask(GlobalTask globalTask) {

		this._globalTask = globalTask;
	}

	/**
	 * getTypeface. <BR/>
	 * Typeface 를 반환한다.
	 * 
	 * @return Typeface
	 */
	public Typeface getTypeface() {
		return this._typeface;
	}

	/**
	 * getTypefaceBold. <BR/>
	 * Bold Style의 Typeface 를 반환한다.
	 * 
	 * @return Typeface
	 */
	public Typeface getTypefaceBold() {
		return this._typefaceBold;
	}

	/**
	 * setTypeface <BR>
	 * 전역 Typeface 를 담아둔다.
	 * 
	 * @param Typeface
	 *            - tf
	 */
	public void setTypeface(Typeface tf) {
		// The one-argument form also resets the bold typeface to null.
		setTypeface(tf, null);
	}

	/**
	 * setTypeface <BR>
	 * 전역 Typeface 를 담아둔다.
	 * 
	 * @param Typeface
	 *            - tf
	 * @param Typeface
	 *            - tfBold
	 */
	public void setTypeface(Typeface tf, Typeface tfBold) {
		this._typeface = tf;
		this._typefaceBold = tfBold;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}

	public List<DeviceInfo> getDevices() {
		return devices;
	}

	public void setSocketProtocol(SocketProtocol socketProtocol) {

		this.socketProtocol = socketProtocol;
	}

	public SocketProtocol getSocketProtocol() {
		return this.socketProtocol;
	}

	public void setCurrentDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public DeviceInfo getCurrentDeviceInfo() {
		return this.deviceInfo;
	}

	public void storeDevices(Context context) {
		this.storeDevices(context, this.devices);
	}

	@SuppressWarnings("unchecked")
	public void storeDevices(Context context, List<DeviceInfo> targetList) {

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			// Each device is followed by a comma, and the last comma is cut afterwards: two
			// devices give "[a,b]", an empty list gives "[]".
			for (DeviceInfo device : targetList) {
				sb.append(device.toString());
				sb.append(",");
			}
			if (targetList.size() > 0) {
				sb.setLength(sb.length() - 1);
			}
			sb.append("]");

			String forSave = sb.toString();

			FileOutputStream fos = context.openFileOutput("tempmeter.cfg",
					Context.MODE_PRIVATE);

			// If encryption throws, encrypted keeps its initial value and those bytes are what
			// gets written to the file.
			String encrypted = "";
			try {
				encrypted = VLLCrypto.encrypt(
						AppConstants.TEMPMETER_ENC_KEY, forSave);
			} catch (Exception e) {
				e.printStackTrace();
			}
			byte[] messageByteArray = encrypted.getBytes("UTF-8");

			fos.write(messageByteArray);
			fos.flush();
			fos.close();

			// Reloading clears this.devices and rebuilds it from the file, so entries that fail
			// isValidDevice are dropped and the list holds new DeviceInfo objects, even when
			// targetList was this.devices.
			this.loadDevices(context);
			
		}
		catch (Exception ex) {

			ex.printStackTrace();
		}
	}

	public void loadDevices(Context context) {

		// The list is emptied before the read, so any exception below leaves it empty or only
		// partly refilled.
		this.devices.clear();

		try {
			// 파일 읽기 스트림 생성
			FileInputStream fis = context.openFileInput("tempmeter.cfg");

			// A single read of at most 65536 bytes is made, so file content beyond that is not
			// read.
			BufferedInputStream bis = new BufferedInputStream(fis);
			// 읽은 데이터를 저장할 변수
			byte[] readBuf = new byte[65536];

			// 파일 데이터를 읽음
			int readLen = bis.read(readBuf, 0, 65536);

			bis.close();

			// On an empty file readLen is -1, this constructor throws, and the catch below leaves
			// the list empty.
			String recvMsg = new String(readBuf, 0, readLen, "UTF-8");

			@SuppressWarnings("unchecked")
			JSONArray jsonDevices = (JSONArray) JSONValue
					.parseWithException(VLLCrypto.decrypt(
							AppConstants.TEMPMETER_ENC_KEY, recvMsg));

			// The null check keeps the loop from running when the decrypted text parses to JSON
			// null.
			for (int i = 0; jsonDevices != null && i < jsonDevices.size(); i++) {
				JSONObject jsonDevice = (JSONObject) jsonDevices.get(i);
				DeviceInfo deviceInfo = new DeviceInfo();

				Object extract = null;

				extract = jsonDevice.get("deviceName");
				if (extract != null) {
					deviceInfo.setDeviceName(extract.toString());
				}
				extract = jsonDevice.get("deviceType");
				if (extract != null) {
					deviceInfo.setDeviceType(extract.toString());
				}
				extract = jsonDevice.get("ipAddress");
				if (extract != null) {
					deviceInfo.setIpAddress(extract.toString());
				}
				// A non-numeric port makes parseInt throw, which ends the loop through the outer
				// catch, keeping only the devices added before it.
				extract = jsonDevice.get("portNumber");
				if (extract != null) {
					deviceInfo.setPortNumber(Integer.parseInt(extract
							.toString()));
				}
				// Only devices passing isValidDevice are added, whichever fields were found in the
				// JSON.
				if (deviceInfo.isValidDevice()) {
					this.devices.add(deviceInfo);
				}
			}

		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}
}
