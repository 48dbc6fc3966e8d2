/*
 * Supplies the app's constant set to the aplib Constants base: request codes, comma-separated code
 * lists, and hook overrides that fill the base's shared fields. The constructor splits each code
 * string into a static ordered list and a static map keyed by code, so those collections stay null
 * until an AppConstants has been built, for example through getInstance. The overridden hooks
 * point the base at the singleton held here, create an HTTP client with 15-second timeouts, look
 * up the main activity by name and hand over AppContext as the global task.
 */
package com.beldalor.tempmeter.core;

import com.dranorex.android.aplib.common.Constants;
import com.dranorex.android.aplib.ext.BaseExtendedActivity;
import com.dranorex.android.aplib.tools.ActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AppConstants extends Constants {

	// Client request codes
	public final static int AR_BLUETOOTH = 0x10000000 + 0x00000001;
	public final static int AR_MESSAGE = 0x10000000 + 0x00000002;
	public final static int AR_DEVICE_REGIST = 0x10000000 + 0x00000004;
	public final static int AR_DEVICE_MODIFY = 0x10000000 + 0x00000008;
	public final static int AR_CONNECT = 0x10000000 + 0x00000010;

	/**
	 * The pieces concatenate into one comma-separated string with no trailing comma, e.g. the tail
	 * reads "...,0906,0907,0916,0917", so split(",") yields only four-character codes.
	 */
	public final static String TEMI_REQ = "0001,0002,"
			+ "0005,0006,0007,0008,0009,0010,0011,0012,0013,0016,0019,"
			+ "0020,"
			+ "0024,0025,0026,0027,0028,0029,0030,0031,0032,0033,0034,0035,0036,"
			+ "0104," + "0148," + "0901," + "0902," + "0903," + "0906,0907,"
			// OT
			+ "0916,0917";

	/**
	 * Filled only by the constructor; until then both are null, and every construction replaces
	 * them with fresh collections.
	 */
	public static List<String> TEMI_REQ_SET = null;
	public static Map<String, String> TEMI_MAP = null;

	// SDR Device Category
	public final static String SDR_REQ_01 = "0001,0002,0003,0004,0005,0006,0007,0008,0009,0010,"
			+ "0011,0012,0016,0020,0021,0022,0023,0024,0025,0026,"
			+ "0027,0028,0029,0030,0031,0035,0036,0037,0038,0039,"
			+ "0040,0041,0042,0043,0044,0045,0046,0401,0403,0404,"
			+ "0406,0407,0408,0409,0417,0419,0420,0422,0423,0424,"
			+ "0425,0433,0435,0436,0438,0439,0440,0441";

	public final static String SDR_REQ_02 = "0449,0451,0452,0454,0455,0456,0457,0465,0467,0468,"
			+ "0470,0471,0472,0473,0481,0483,0484,0486,0487,0488,"
			+ "0489,0501,0503,0504,0506,0507,0508,0509,0517,0519,"
			+ "0520,0522,0523,0524,0525,0533,0535,0536,0538,0539,"
			+ "0540,0541,0549,0551,0552,0554,0555,0556,0557,0565,"
			+ "0567,0568,0570,0571,0572,0573,0581,0583,0584,0586,"
			+ "0587,0588,0589";

	/**
	 * These codes interleave numerically with SDR_REQ_01 (0410 falls between 0409 and 0417) but
	 * are appended after SDR_REQ_02, so SDR_REQ_SET is in string order, not numeric order.
	 */
	public final static String SDR_REQ_03 = "0410,0411,0412,0413,"
			+ "0426,0427,0428,0429," + "0442,0443,0444,0445,"
			+ "0458,0459,0460,0461," + "0474,0475,0476,0477,"
			+ "0490,0491,0492,0493,"
			+ "0510,0511,0512,0513,"
			+ "0526,0527,0528,0529,"
			+ "0542,0543,0544,0545,"
			+ "0558,0559,0560,0561,"
			+ "0574,0575,0576,0577,"
			+ "0590,0591,0592,0593";

	public static List<String> SDR_REQ_SET = null;
	public static Map<String, String> SDR_MAP = null;

	// Temper Device Category
	public final static String TEMP_1LOOP_REQ = "0001,"
			+ "0003,"
			+ "0005,"
			+ "0007,"
			+ "0010,"
			+ "0012,"
			+ "0014,"
			+ "0016,"
			+ "0022,"
			+ "0026,"
			+ "0030,"
			+ "0031,"
			+ "0034,"
			+ "0035,"
			+ "0036,"
			+ "0040,"
			+ "0041," + "0044," + "0045," + "0048," + "0049," + "0052,"
			+ "0053," + "0054," + "0055," + "0106,"
			// OT
			+ "0260,"
			+ "0261,"
			+ "0262,"
			+ "0263,"
			+ "0264,"
			+ "0265,"
			+ "0266,"
			+ "0267,"
			+ "0268,"
			+ "0269,"
			+ "0270,"
			+ "1201,"
			+ "1203,"
			+ "1204,"
			+ "1207," + "1208," +
			"1212," +
			"1213";

	public final static String TEMP_2LOOP_REQ = "0002,"
			+ "0004,"
			+ "0006,"
			+ "0008,"
			+ "0011,"
			+ "0013,"
			+ "0015,"
			+ "0017,"
			+ "0023,"
			+ "0027,"
			+ "0037," + "0038," + "0039," + "0042," + "0043," + "0046,"
			+ "0047," + "0050," + "0051," + "0056," + "0057," + "0058,"
			+ "0059," + "0107," +

			// OT
			"0271," + "0272," + "0273," + "0274," + "0275," + "0276,"
			+ "0277," + "0278," + "0279," + "0280," + "0281,"
			+ "1216," + "1218," + "1219,"
			+ "1222," + "1223," + "1227,"
			+ "1228";

	/**
	 * One list and map cover both TEMP_1LOOP_REQ and TEMP_2LOOP_REQ, so a lookup here does not
	 * tell which of the two strings a code came from.
	 */
	public static List<String> TEMP_REQ_SET = null;
	public static Map<String, String> TEMP_MAP = null;

	// Temper Device Category
	public final static String TEMP1000_REQ = "0001,0002,"
			+ "0007,0009,"
			+ "0010,0011,0012,0013,0020,0016,0019,0045," +
			"0024,0025," +
			"0026,0027,0028,0029,0030,0031,0032,0033,0034,0035,0036,0104," +
			// OT
			"0260,"
			+ "0261,"
			+ "0262,"
			+ "0263,"
			+ "0264,"
			+ "0265,"
			+ "0266,"
			+ "0267,"
			+ "0268,"
			+ "0269,"
			+ "0270,"
			+ "0901," + "0903," + "0904,"
			+ "0907,"
			+ "0908,"
			+ "0912," + "0913";

	public static List<String> TEMP1000_REQ_SET = null;
	public static Map<String, String> TEMP1000_MAP = null;

	/**
	 * AppContext encrypts and decrypts the saved device file with this one constant.
	 */
	public final static String TEMPMETER_ENC_KEY = "<ENC_KEY>";

	/**
	 * Set only by getInstance; the constructor itself does not assign it.
	 */
	private static AppConstants _instance = null;

	/**
	 * Constructor. <BR/>
	 * 생성자.
	 */
	public AppConstants() {

		super();

		// Static collections are rebuilt on each construction, so a second AppConstants discards
		// whatever the first one filled.
		TEMI_REQ_SET = new ArrayList<String>();
		TEMI_MAP = new HashMap<String, String>();

		// The list keeps every split code in order, duplicates included, while the map holds each
		// distinct code once as a key, giving a lookup by code.
		String[] temis = TEMI_REQ.split(",");
		for (int i = 0; i < temis.length; i++) {
			TEMI_REQ_SET.add(temis[i]);
			TEMI_MAP.put(temis[i], "");
		}

		SDR_REQ_SET = new ArrayList<String>();
		SDR_MAP = new HashMap<String, String>();

		// SDR codes come from three strings appended in order 01, 02, 03 into the same list and
		// map.
		String[] sdrs = SDR_REQ_01.split(",");
		for (int i = 0; i < sdrs.length; i++) {
			SDR_REQ_SET.add(sdrs[i]);
			SDR_MAP.put(sdrs[i], "");
		}
		sdrs = SDR_REQ_02.split(",");
		for (int i = 0; i < sdrs.length; i++) {
			SDR_REQ_SET.add(sdrs[i]);
			SDR_MAP.put(sdrs[i], "");
		}
		sdrs = SDR_REQ_03.split(",");
		for (int i = 0; i < sdrs.length; i++) {
			SDR_REQ_SET.add(sdrs[i]);
			SDR_MAP.put(sdrs[i], "");
		}

		// Both loop strings feed this one pair, first TEMP_1LOOP_REQ, then TEMP_2LOOP_REQ.
		TEMP_REQ_SET = new ArrayList<String>();
		TEMP_MAP = new HashMap<String, String>();

		String[] temps;
		temps = TEMP_1LOOP_REQ.split(",");
		for (int i = 0; i < temps.length; i++) {
			TEMP_REQ_SET.add(temps[i]);
			TEMP_MAP.put(temps[i], "");
		}

		temps = TEMP_2LOOP_REQ.split(",");
		for (int i = 0; i < temps.length; i++) {
			TEMP_REQ_SET.add(temps[i]);
			TEMP_MAP.put(temps[i], "");
		}

		TEMP1000_REQ_SET = new ArrayList<String>();
		TEMP1000_MAP = new HashMap<String, String>();

		String[] temp1000s = TEMP1000_REQ.split(",");
		for (int i = 0; i < temp1000s.length; i++) {
			TEMP1000_REQ_SET.add(temp1000s[i]);
			TEMP1000_MAP.put(temp1000s[i], "");
		}
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static AppConstants getInstance() {
		if (_instance == null)
			_instance = new AppConstants();

		return _instance;
	}

	/**
	 * getConstantsInstance. <BR/>
	 * Constants 반환 시 사용할 구현체를 별도로 지정한다.
	 */
	@Override
	protected void getConstantsInstance() {

		// 전역 인스턴스에 저장한다.
		_constants = _instance;

		// HTTP Client
		_httpClient = new DefaultHttpClient();
		// A new client is created on each call of this hook, replacing any earlier _httpClient.
		HttpParams httpParams = _httpClient.getParams();

		// HttpConnectionParams takes milliseconds, so both the connect and the socket read
		// timeouts are 15 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParams,
				15000);
		HttpConnectionParams.setSoTimeout(httpParams,
				15000);
	}

	/**
	 * setMainAppActivity. <BR/>
	 * Main Application Activity 를 지정한다.
	 */
	@Override
	protected void setMainAppActivity() {

		// The activity is looked up by the name just stored, so the name and the lookup stay in
		// step.
		_mainAppActivity = "MainActivity";
		_mainActivity = (BaseExtendedActivity) ActivityManager.getInstance()
				.getActivity(_mainAppActivity);
	}

	/**
	 * setUpdateDownloadURL. <BR/>
	 * 업데이트 매니저용 다운로드 URL을 저장한다.
	 */
	@Override
	protected void setUpdateDownloadURL() {

		_updateDownloadURL = "";

	}

	/**
	 * setUpdateCheckURL. <BR/>
	 * 업데이트 확인 URL을 저장한다.
	 */
	@Override
	protected void setUpdateCheckURL() {

		_updateCheckURL = "";

	}

	/**
	 * getGlobalTask. <BR/>
	 * AppContext의 Global 구현체를 사용하게 한다.
	 */
	@Override
	protected void getGlobalTask() {

		// Hands the base the AppContext singleton, creating it if it does not exist yet.
		_globalTask = AppContext.getInstance();
	}

}
