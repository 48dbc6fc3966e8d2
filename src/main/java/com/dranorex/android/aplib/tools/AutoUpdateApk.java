/*
 * Checks for a newer build of the app and downloads it. The constructor sends an UpdateService
 * request, and onServiceResponse compares the reply's version with the installed one. If the reply
 * is newer, it shows an alert and calls raiseNotification, which tells observers, posts a download
 * notification and starts UpdateDownloadTask. Otherwise, or on an error reply, a
 * CheckUpdateScheduler is posted on the Handler to repeat the check an hour later. The download
 * task streams the file into Constants.APK_DIR, updating the notification and the main activity's
 * progress, then opens the package or calls onAppExit(4).
 */
package com.dranorex.android.aplib.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.dranorex.android.aplib.common.Constants;
import com.dranorex.android.aplib.dialog.Alert;
import com.dranorex.android.aplib.evt.Event;
import com.dranorex.android.aplib.evt.EventDispatcher;
import com.dranorex.android.aplib.ext.BaseExtendedActivity;
import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.itf.IEventDispatcher;
import com.dranorex.android.aplib.itf.IService;
import com.dranorex.android.aplib.svc.UpdateService;
import com.dranorex.android.aplib.svc.result.UpdateServiceResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class AutoUpdateApk extends Observable implements IEventDispatcher {
	/**
	 * One hour in milliseconds: 60*60*1000 = 3,600,000.
	 */
	private static final int HOUR = 60*60*1000;
	private Context _parent = null;
	
	/**
	 * Created in the constructor with no Looper given, so it binds to the constructing thread's
	 * Looper; that thread must have one.
	 */
	private Handler scheduler = null;
	
	private EventDispatcher _dispatcher = null;
	private String _runnerMethod = "";
	
	private UpdateServiceResult result = null;
	
	private Notification notification = null;
	private Notification.Builder builder = null;
	
	public AutoUpdateApk(Context context) {
		this._parent = context;
		
		scheduler = new Handler();

		Map<String, String> params = new HashMap<String, String>();
		// The context is cast to IEventDispatcher here and to BaseExtendedActivity later, so it
		// must be both; this object is passed as the service's listener.
		UpdateService service = new UpdateService((IEventDispatcher)_parent, params, this);
		service.execute();
	}
	
	public void onServiceResponse(IService service) {
		// Responses from other service types skip the version check and only schedule the next
		// one.
		if( service instanceof UpdateService ) {
			this.result = (UpdateServiceResult)service.getResult();
			if( result.isError() ) {
				System.out.println("UPDATE APP ERROR : "+result.getMessage());
				// A failed check is tried again in an hour, like one that finds nothing.
				scheduler.postDelayed(new CheckUpdateScheduler(this), HOUR);
				return;
			}
			
			PackageManager pm = _parent.getPackageManager();
			PackageInfo pi = null;
			
			// If the package lookup fails, currentVersion stays 0, so any reply version that
			// parses to a positive value counts as newer.
			int currentVersion = 0;
			
			try {
				pi = pm.getPackageInfo(_parent.getPackageName(),
						PackageManager.GET_ACTIVITIES);
				String versionName = pi.versionName;
				currentVersion = _versionToValue( versionName );
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			// A reply version that is not three numeric parts gives 0, so it does not count as
			// newer than a normally numbered installed version.
			int resultVersion = _versionToValue( result.getVersion() );
			
			if( currentVersion < resultVersion ) {
				Alert.show( _parent, "안내",
						"새로운 버전의 업데이트가 있습니다.\r\n다운로드가 완료될때 까지 기다려 주세요.", 0);
				raiseNotification();
				// The download is under way, so no further checks start another one.
				return;
			}
		}
		
		scheduler.postDelayed(new CheckUpdateScheduler(this), HOUR);
	}
	
	private File _apkFile(String fileName) throws IOException {
		// Resolves the name against the canonical APK directory and rejects any that land outside
		// it, e.g. "../x.apk"; the trailing separator stops a sibling directory such as APK_DIR
		// plus "-other" from passing the prefix test.
		File base = new File(Constants.APK_DIR + "/").getCanonicalFile();
		File target = new File(Constants.APK_DIR + "/" + fileName);
		String basePath = base.getPath();
		if( !basePath.endsWith(File.separator) ) {
			basePath += File.separator;
		}
		if( !target.getCanonicalPath().startsWith(basePath) ) {
			throw new IOException("Invalid file name : " + fileName);
		}
		return target;
	}
	
	private int _versionToValue(String versionName) {
		// Example: "1.2.3" gives 1*10000 + 2*100 + 3 = 10203, and any other count of parts or a
		// non-number gives 0; parts of 100 or more carry into the next place, so "1.0.100" and
		// "1.1.0" both give 10100.
		String[] splited = versionName.split("\\.");
		int retVal = 0;
		
		if( splited.length == 3 ) {
			try {
				retVal += (Integer.parseInt(splited[0], 10) * 10000);
				retVal += (Integer.parseInt(splited[1], 10) * 100);
				retVal += Integer.parseInt(splited[2]);
			} catch ( NumberFormatException e ) {
				retVal = 0;
			}
		}
		
		return retVal;
	}
	
	protected void raiseNotification() {
		if( result != null ) {
			NotificationManager nm = (NotificationManager)_parent.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// setChanged must come before notifyObservers, or Observable sends nothing to
			// observers.
			setChanged();
			notifyObservers(Constants.AUTOUPDATE_HAVE_UPDATE);
			
			Intent notiIntent = new Intent(Intent.ACTION_VIEW);
			// The tap intent points at the remote file URL, while the installer is later opened on
			// the local copy.
			notiIntent.setDataAndType(
					Uri.parse( Constants.getConstants().getUpdateDownloadURL() +
							result.getFileName() ),
					Constants.ANDROID_PACKAGE
			);
			
			PendingIntent contentIntent = PendingIntent.getActivity(_parent,
					Constants.AR_AFTER_UPDATE, notiIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			builder = new Notification.Builder(_parent);
			builder.setContentIntent(contentIntent)
			.setSmallIcon(android.R.drawable.stat_sys_download)
			.setTicker("Downloading...")
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setContentTitle("Application Update")
			.setContentText("새 버전의 업데이트를 다운로드 합니다.");

			notification = builder.build();
			// Every update reuses NOTIFICATION_ID, so each notify replaces this notification
			// rather than adding another.
			nm.notify(Constants.NOTIFICATION_ID, notification);
			
			UpdateDownloadTask downloadTask = new UpdateDownloadTask();
			downloadTask.execute();
		}
	}
	
	@Override
	public HandlerInfo findHandlerInfo(String typeName, Object classInstance,
			String methodName, Class<?>... paramTypes) {
		if( _dispatcher == null ) {
			_dispatcher = EventDispatcher.getInstance();
		}
		return _dispatcher.findHandlerInfo(typeName, classInstance, methodName, paramTypes);
	}

	@Override
	public HandlerInfo addEventListener(String typeName, Object classInstance,
			String methodName, Class<?>... paramTypes) {
		if( _dispatcher == null ) {
			_dispatcher = EventDispatcher.getInstance();
		}
		
		if( typeName.equals(Event.ENTER_FRAME) ) {
			this.setRunnerMethod(methodName);
		}
		
		return _dispatcher.addEventListener(typeName, classInstance, methodName, paramTypes);
	}

	@Override
	public void removeEventListener(String typeName, HandlerInfo handlerInfo) {
		if( _dispatcher == null ) {
			_dispatcher = EventDispatcher.getInstance();
		}
		_dispatcher.removeEventListener(typeName, handlerInfo);
	}

	@Override
	public boolean hasEventListener(String typeName, Object classInstance,
			String methodName, Class<?>... paramTypes) {
		if( _dispatcher == null ) {
			_dispatcher = EventDispatcher.getInstance();
		}
		return _dispatcher.hasEventListener(typeName, classInstance, methodName, paramTypes);
	}

	@Override
	public void dispatchEvent(Event event) {
		if( _dispatcher == null ) {
			_dispatcher = EventDispatcher.getInstance();
		}
		_dispatcher.dispatchEvent(event);
		
	}

	@Override
	public String getRunnerMethod() {
		return this._runnerMethod;
	}

	@Override
	public void setRunnerMethod(String methodName) {
		this._runnerMethod = methodName;
	}	

	private class CheckUpdateScheduler implements Runnable {
		private AutoUpdateApk instance = null;
		
		public CheckUpdateScheduler(AutoUpdateApk instance) {
			this.instance = instance;
		}
		
		@Override
		public void run() {
			// Drops any other pending posts of this runnable before starting a new check.
			scheduler.removeCallbacks(this);
			
			Map<String, String> params = new HashMap<String, String>();
			// Passes the same AutoUpdateApk as listener that the constructor used.
			UpdateService service = new UpdateService((IEventDispatcher)_parent, params, instance);
			
			service.execute();
		}
	}
	
	private class UpdateDownloadTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		public void onPostExecute(Boolean resultFlag) {
			if( resultFlag ) {
				// setProgress(0, 0, false) removes the progress bar, leaving only the result text.
				builder.setProgress(0, 0, false).setContentText("Download completed.");
			} else {
				builder.setProgress(0, 0, false).setContentText("Error occured. Download terminated.");
			}
			notification = builder.build();
			NotificationManager nm = (NotificationManager)_parent.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(Constants.NOTIFICATION_ID, notification);
			
			if( resultFlag ) {
				ActivityManager.isUpdateOpened = true;
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(
						new File( Constants.APK_DIR + "/" + result.getFileName() ) ), 
						Constants.ANDROID_PACKAGE);
				
				((BaseExtendedActivity)_parent).startActivity(intent);
			} else {
				((BaseExtendedActivity)_parent).onAppExit(4);
			}
		}

		@Override
		public void onProgressUpdate(Integer... params) {
			// Example: 2048 of 8192 bytes gives round(25.0) = 25%; because the division is on
			// doubles, a fileSize of 0 throws no exception.
			int percent = (int)Math.round( (double)params[0] * 100 / result.getFileSize() );
			builder.setProgress(result.getFileSize(), params[0], false)
				.setContentText(new StringBuilder().append(percent).append("% complete").toString());
			notification = builder.build();
			NotificationManager nm = (NotificationManager)_parent.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(Constants.NOTIFICATION_ID, notification);
			
			super.onProgressUpdate(params);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			URL url = null;
			InputStream is_url = null;
			BufferedInputStream bis = null;
			FileOutputStream fos = null;
			
			try {
				// The file name is checked against the APK directory before any network access; a
				// bad name throws IOException, and the task returns false.
				File fSave = _apkFile(result.getFileName());
				
				url = new URL(
						Constants.getConstants().getUpdateDownloadURL() +
						result.getFileName()
				);
				is_url = url.openStream();
				bis = new BufferedInputStream(is_url);
				
				fos = new FileOutputStream(fSave);
				
				byte[] readBuf = new byte[1024*4];
				int downTotal = 0;
				
				while(true) {
					int readLen = bis.read(readBuf, 0, readBuf.length);
					
					// read returns -1 at end of stream, which ends the loop.
					if (readLen <= -1) break;
					
					fos.write(readBuf, 0, readLen);
					
					downTotal += readLen;
					
					// publishProgress hands the running total to onProgressUpdate on the UI
					// thread.
					publishProgress(downTotal);

					// Also sends the running total and the expected size to the main app activity
					// as an UPDATE_PROGRESS event.
					BaseExtendedActivity activity = ActivityManager.getInstance()
							.getActivity(Constants.getConstants().getMainAppActivity());
					
					Event event = new Event(Event.UPDATE_PROGRESS,
							activity, "onUpdateProgress", downTotal, result.getFileSize());
					activity.dispatchEvent(event);
					
					try {
						// A 20 ms pause after each 4 KB chunk limits the rate to about 4096 bytes
						// per 20 ms, roughly 200 KB/s.
						Thread.sleep(20);
					} catch (InterruptedException e) {
						// DO NOTHING
					}
				}
				
				// The finally block closes the streams again, which covers the path where an
				// IOException skips these lines.
				bis.close();
				fos.flush();
				fos.close();
				
				return true;
			} catch (IOException e) {
				// Any IOException, from the name check, connection, read or write, yields false,
				// so onPostExecute shows the error text and exits the app.
				e.printStackTrace();
				return false;
			} finally {
				try {
					if( bis != null ) bis.close();
					if( fos != null ) fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
