/*
 * Tracks the app's activities by name and in a stack ordered by when each was registered or last
 * made current. Other code uses it to fetch an activity by name, finish all but one, or find the
 * topmost one. A single lazily created instance is shared through getInstance. Event calls are
 * passed on to the shared EventDispatcher, fetched on first use, and the method name of the latest
 * ENTER_FRAME listener is kept as the runner method.
 */
package com.dranorex.android.aplib.tools;

import android.app.Activity;
import android.widget.TextView;

import com.dranorex.android.aplib.evt.Event;
import com.dranorex.android.aplib.evt.EventDispatcher;
import com.dranorex.android.aplib.ext.BaseExtendedActivity;
import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.itf.IEventDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityManager implements IEventDispatcher {
	private static ActivityManager manager = null;
	/**
	 * Set to true by AutoUpdateApk just before it opens a downloaded package.
	 */
	public static boolean isUpdateOpened = false;
	
	private Map<String, Activity> activities = null;
	private List<BaseExtendedActivity> activityStack = null;
	
	public boolean isReal = true;
	public boolean overlayActivated = false;
	
	private Timer timer = null;
	private HandlerInfo timerHandler = null;
	private Timer elapsedTimer = null;
	private HandlerInfo elapsedTimerHandler = null;
	
	private int elapsedSeconds = 0;
	
	private Timer exitTimer = null;
	private HandlerInfo exitTimerHandler = null;
	
	private EventDispatcher _dispatcher = null;
	private String _runnerMethod = "";
	
	public TextView screenLog = null;
	
	public ActivityManager() {
		this.activities = new HashMap<String, Activity>();
		this.activityStack = new ArrayList<BaseExtendedActivity>();
	}
	
	/**
	 * Creates the shared instance on the first call and returns the same one on later calls.
	 */
	public static ActivityManager getInstance() {
		if( manager == null ) {
			manager = new ActivityManager();
		}
		
		return manager;
	}
	
	public void finishAllActivities(String except) {
		Set<String> keys = activities.keySet();
		// Keys are copied first because finishActivity removes entries from the map, and removing
		// while iterating the live key set would throw ConcurrentModificationException.
		List<String> copyKeys = new ArrayList<String>();
		
		for( String key : keys ) {
			copyKeys.add(key);
		}
		
		for( String key : copyKeys ) {
			// A null except finishes every activity, since key.equals(null) is false.
			if( !key.equals(except) ) {
				finishActivity(key);
			}
		}
	}
	
	public void finishActivity(String activityName) {
		Activity activity = getActivity(activityName);
		// An activity that is already finishing is left in both the map and the stack.
		if( activity != null && !activity.isFinishing() ) {
			activity.finish();
			activities.remove(activityName);
			activityStack.remove(activity);
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Activity>T getActivity(String activityName) {
		return (T)activities.get(activityName);
	}
	
	public void setActivity(String activityName, Activity activity) {
		// Registering a name again replaces the map entry but appends another stack entry; an
		// activity that is not a BaseExtendedActivity throws ClassCastException here, after the
		// map already holds it.
		activities.put(activityName, activity);
		activityStack.add((BaseExtendedActivity)activity);
	}
	
	public BaseExtendedActivity getCurrentActivity() {
		// The last stack entry is the current activity; an empty stack gives null.
		return (activityStack.size() == 0) ? null : activityStack.get(activityStack.size()-1);
	}
	
	public void setCurrentActivity(BaseExtendedActivity activity) {
		// Moves the activity to the top, e.g. stack [A, B, C] with B becomes [A, C, B]; an
		// activity not yet in the stack is appended without any map entry.
		int index = activityStack.indexOf(activity);
		if( index == -1 ) {
			activityStack.add(activity);
		} else {
			activityStack.remove(index);
			activityStack.add(activity);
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
		
		// Remembers the ENTER_FRAME handler name so getRunnerMethod can report it; other event
		// types leave it unchanged.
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
}
