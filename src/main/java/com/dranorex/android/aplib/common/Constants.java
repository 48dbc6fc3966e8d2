/*
 * Holds the app's storage paths, shared request and message codes, and per-app settings behind one
 * abstract base. The path constants are built from external storage when the class loads, and a
 * static block then creates each directory if it is missing. A subclass fills the instance fields
 * through the five abstract hooks, which initConstants calls in one fixed order. The getters only
 * return what those hooks left, and getConstants returns the single static _constants reference.
 */
package com.dranorex.android.aplib.common;

import android.os.Environment;

import com.dranorex.android.aplib.ext.BaseExtendedActivity;
import com.dranorex.android.aplib.ext.GlobalTask;
import com.dranorex.android.aplib.itf.IGlobalTask;

import java.io.File;

import org.apache.http.client.HttpClient;

abstract public class Constants
{
	/**
	 * Resolved once at class load; every other directory below is this path plus one segment.
	 */
	public static final String ROOT_DIR        = Environment.getExternalStorageDirectory().getAbsolutePath() + "/voiceloco";
	public static final String WORKSPACE_DIR   = ROOT_DIR      + "/workspace";
	public static final String LOG_DIR         = ROOT_DIR      + "/log";
	public static final String APK_DIR         = ROOT_DIR      + "/apk";
	public static final String FONT_DIR        = ROOT_DIR      + "/font";
	public static final String CACHE_DIR       = ROOT_DIR      + "/cache";
	public static final int AR_PREVIEW		 = 0x10000010;
	public static final int AR_TAKE_PIC		 = 0x10000008;
	public static final int AR_AFTER_UPDATE	 = 0x10000400;
	public static final int AR_UPLOAD	 	 = 0x10000040;
	public static final int SERVICE_MESSAGE	 	 = 0x20000000;
	public static final int REGISTER_CLIENT	 	 = 0x20000001;
	public static final int UNREGISTER_CLIENT	 = 0x20000002;
	static{
		// Static fields above are initialized before this block in textual order, so all six paths
		// are ready here. mkdirs also creates missing parent directories, and its boolean result
		// is not checked.
		File f = new File(ROOT_DIR);
		if(!f.exists()){
			f.mkdirs();
		}
		f = new File(WORKSPACE_DIR);
		if(!f.exists()){
			f.mkdirs();
		}
		f = new File(LOG_DIR);
		if(!f.exists()){
			f.mkdirs();
		}
		f = new File(APK_DIR);
		if(!f.exists()){
			f.mkdirs();
		}
		f = new File(FONT_DIR);
		if(!f.exists()){
			f.mkdirs();
		}

		f = new File(CACHE_DIR);
		if(!f.exists()){
			f.mkdirs();
		}
	}
	public static final int NOTIFICATION_ID  = 0xdeadbeef;
	public static final String ANDROID_PACKAGE = "application/vnd.android.package-archive";

	public static final int APPLICATION_TIMEOUT = 600000;

	public static final String AUTOUPDATE_CHECKING = "autoupdate_checking";
	public static final String AUTOUPDATE_NO_UPDATE = "autoupdate_no_update";
	public static final String AUTOUPDATE_HAVE_UPDATE = "autoupdate_have_update";
	public static final String AUTOUPDATE_GOT_UPDATE = "autoupdate_got_update";

	protected String _mainAppActivity 	= "";
	protected String _updateCheckURL 	= "";
	protected String _updateDownloadURL = "";
	public static final int DO_NOT_CARE = 0xfffffff0;

	// protected
	protected BaseExtendedActivity _mainActivity = null;
	/**
	 * Shared by all instances; nothing in this class assigns it, so getConstants returns null
	 * until a subclass sets it.
	 */
	protected static Constants _constants = null;
	protected IGlobalTask _globalTask = null;
	protected HttpClient _httpClient = null;
	
	////////////////////////////////////
	// Abstract Functions
	////////////////////////////////////
	abstract protected void getConstantsInstance();
	abstract protected void getGlobalTask();
	abstract protected void setMainAppActivity();
	abstract protected void setUpdateDownloadURL();
	abstract protected void setUpdateCheckURL();
	////////////////////////////////////
	
	////////////////////////////////////
	// public Functions
	////////////////////////////////////
	public void initConstants(){
		// The hooks always run in this order: instance lookup first, then the task, then the
		// activity name, the download URL and the check URL.
		getConstantsInstance();
		getGlobalTask();
		setMainAppActivity();
		setUpdateDownloadURL();
		setUpdateCheckURL();
	}
	////////////////////////////////////

	public static Constants getConstants(){
		return _constants;
	}

	public HttpClient getHttpClient(){
		return _httpClient;
	}

	public GlobalTask getTaskInstance(){
		// Delegates to _globalTask, which must be set before this call or it throws
		// NullPointerException.
		return _globalTask.getGlobalTask();
	}

	public String getUpdateDownloadURL(){
		return _updateDownloadURL;
	}

	public String getUpdateCheckURL(){
		return _updateCheckURL;
	}

	public String getMainAppActivity(){
		return _mainAppActivity;
	}
}
