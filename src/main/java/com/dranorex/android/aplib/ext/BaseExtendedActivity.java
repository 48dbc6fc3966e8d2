/*
 * Base activity that forwards every IEventDispatcher call to the shared EventDispatcher singleton,
 * so listeners added here outlive the activity until removed. onCreate registers reflective
 * handlers for update progress and global-task completion, registers the activity with
 * ActivityManager and creates the UI Handler. onDestroy removes those handlers and unbinds
 * services, so the two must stay paired. Services are bound by class and tracked in bindMap, with
 * one shared HANDLE_MESSAGE listener feeding handleServiceMessage. Alert results returning through
 * onActivityResult become CloseEvents, and a resume-prevention flag can be released by a one-shot
 * timer.
 */
package com.dranorex.android.aplib.ext;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.dranorex.android.aplib.common.ClassReflection;
import com.dranorex.android.aplib.dialog.Alert;
import com.dranorex.android.aplib.dialog.MessageDialog;
import com.dranorex.android.aplib.evt.CloseEvent;
import com.dranorex.android.aplib.evt.Event;
import com.dranorex.android.aplib.evt.EventDispatcher;
import com.dranorex.android.aplib.evt.ServiceEvent;
import com.dranorex.android.aplib.evt.TimerEvent;
import com.dranorex.android.aplib.info.GlobalTaskRec;
import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.info.ResponseInfo;
import com.dranorex.android.aplib.itf.IEventDispatcher;
import com.dranorex.android.aplib.itf.IProgressable;
import com.dranorex.android.aplib.itf.IService;
import com.dranorex.android.aplib.itf.ITweenable;
import com.dranorex.android.aplib.tools.ActivityManager;
import com.dranorex.android.aplib.tools.Timer;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An application activity.
 */
public abstract class BaseExtendedActivity extends Activity implements IEventDispatcher, ITweenable, IProgressable {
	/**
	 * Not referenced in this class; the Alert result path below uses Alert.RESPONSE instead.
	 */
	public static final int RESPONSE_ACTIVITY=-99;
	
	/** 이벤트 디스패쳐 */	
	private EventDispatcher _dispatcher=null;
	/**
	 * Set by addEventListener whenever an ENTER_FRAME listener is added, so the last such
	 * registration wins; separate from the dispatcher's own field.
	 */
	private String _runnerMethod="";													// a name of a runner method.
	
	/** 서비스로부터 받는 응답정보 */
	public ResponseInfo responseInfo=null;

	// resume 방지
	private boolean resumePrevent=false;
	// resume 방지 해제 타이머
	private Timer preventTimer=null;
	/**
	 * Handle returned by the timer's addEventListener, needed to detach onPreventResumeTimer after
	 * it fires.
	 */
	private HandlerInfo preventTimerHandler=null;

	// 새로운 버전의 업데이트 진행상황 모니터링
	private HandlerInfo updateHandlerInfo=null;
	
	// 글로벌 태스크 응답 핸들러
	private HandlerInfo _globalTaskHandler=null;
	
	/** UI 핸들러 */
	protected android.os.Handler uiHandler=null;
	
	/** 브로드캐스트 리시버 */
	protected BroadcastReceiver receiver=null;
	
	/** 공통 숫자형식 */
	protected NumberFormat nf=null;

	/** 서비스 커넥션 맵(subclass에서 사용) */
	protected Map<String, BaseServiceConnection> bindMap=null; 
	
	/**
	 * Runs before onCreate, so the dispatcher, nf (default-locale format) and bindMap exist before
	 * any lifecycle callback or bindService call.
	 */
	public BaseExtendedActivity() {
		super();
		
		_dispatcher=EventDispatcher.getInstance();

		nf=NumberFormat.getInstance();
		
		bindMap=new HashMap<String, BaseServiceConnection>();
	}
	
	/**
	 * Used in onCreate as the name passed with this activity to ActivityManager.setActivity.
	 */
	abstract public String getActivityName();
	
	public Handler getUIHandler() {
		return uiHandler;
	}
	
	/**
	 * 등록되어 있는 핸들러정보를 찾는다.
	 */
	@Override
	public HandlerInfo findHandlerInfo(String typeName, Object classInstance, String methodName, Class<?>... paramTypes) {
		if(_dispatcher==null) _dispatcher=EventDispatcher.getInstance();
		return _dispatcher.findHandlerInfo(typeName, classInstance, methodName, paramTypes);
	}
	
	/**
	 * 이벤트 리스너 추가
	 */
	@Override
	public HandlerInfo addEventListener(String typeName, Object classInstance, String methodName, Class<?>...paramTypes) {
		if(_dispatcher==null) _dispatcher=EventDispatcher.getInstance();
		
		if(typeName.equals(Event.ENTER_FRAME)) setRunnerMethod(methodName);
		
		return _dispatcher.addEventListener(typeName, classInstance, methodName, paramTypes);
	}
	
	/* (non-Javadoc)
	 * @see com.dranorex.android.aplib.itf.IEventDispatcher#removeEventListener(java.lang.String, com.dranorex.android.aplib.info.HandlerInfo)
	 */
	@Override
	public void removeEventListener(String typeName, HandlerInfo handlerInfo) {
		if(_dispatcher==null) _dispatcher=EventDispatcher.getInstance();
		
		_dispatcher.removeEventListener(typeName, handlerInfo);
	}
	
	public boolean hasEventListener(String typeName, Object classInstance, String methodName, Class<?>... paramTypes) {
		if(_dispatcher==null) _dispatcher=EventDispatcher.getInstance();
		return _dispatcher.hasEventListener(typeName, classInstance, methodName, paramTypes);
	}
	
	/**
	 * 이벤트 디스패치
	 */
	@Override
	public void dispatchEvent(Event event) {
		if(_dispatcher==null) _dispatcher=EventDispatcher.getInstance();
		// Handlers run first and the Alert cleanup follows, so the close handler is invoked before
		// it is removed.
		_dispatcher.dispatchEvent(event);
		
		// alert 닫기핸들러가 발생되었다면, alert 핸들러를 제거해야 한다.
		if(event.getEventType().equals(CloseEvent.CLOSE)) {
			// The listener is removed through the alert's own target, and isOpen is reset even
			// when no closure handler was recorded.
			if(Alert.lastCallbackInfo!=null && Alert.closureHandler!=null) {
				Alert.lastCallbackInfo.target.removeEventListener(CloseEvent.CLOSE, Alert.closureHandler);
				// 핸들러를 제거하고 널로 만든다.
				Alert.closureHandler=null;
			}
			// 현재 대화상자 열림상태를 false로.
			Alert.isOpen=false;
		}
	}
	
	@Override
	public String getRunnerMethod() {
		return _runnerMethod;
	}
	
	@Override
	public void setRunnerMethod(String methodName) {
		_runnerMethod=methodName;
	}

	/**
	 * Alert가 호출한 액티비티로부터 돌아올 경우,
	 * 액티비티 결과에 따라 CloseEvent를 디스패치한다.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 컨텍스트가 서로 다른 액티비티로 부터 받는 결과 처리
		if(requestCode==Alert.RESPONSE && resultCode==Activity.RESULT_OK) {
			if(Alert.lastCallbackInfo!=null) {
				CloseEvent event=null;
				// Example: with three declared parameter types, params becomes [close result,
				// stored params.get(1), stored params.get(2)]; stored index 0 is not copied
				// because slot 0 holds the dialog result.
				if(Alert.lastCallbackInfo.paramTypes.length!=1) {
					// 파라미터 0번에는 다이얼로그 응답값을, 1번부터는 Alert.lastCallbackInfo의 파라미터를 넣는다.
					Object[] params=new Object[Alert.lastCallbackInfo.paramTypes.length];
					// Expects extras with an int Alert.CLOSE_RESULT; a missing extras bundle
					// throws.
					params[0]=data.getExtras().getInt(Alert.CLOSE_RESULT);
					for(int i=1;i<params.length;i++) params[i]=Alert.lastCallbackInfo.params.get(i);
					event=new CloseEvent(Alert.lastCallbackInfo.target, Alert.lastCallbackInfo.methodName, params);
				} else {	// 파라미터가 하나인 경우 응답값만 전달한다.
					event=new CloseEvent(Alert.lastCallbackInfo.target, Alert.lastCallbackInfo.methodName, data.getExtras().getInt(Alert.CLOSE_RESULT));
				}
				// When the target is a BaseExtendedActivity, dispatching through it also runs the
				// CLOSE cleanup in its dispatchEvent.
				Alert.lastCallbackInfo.target.dispatchEvent(event);
			}
			// Cleared only on an Alert.RESPONSE/RESULT_OK result; any other result leaves lastDialog
			// set.
			Alert.lastDialog=null;
		}
	}
	
	public void onServiceResponse(IService service) {
		
	}

	/**
	 * Invoked by reflection through the COMPLETE listener added in onCreate; the name and the
	 * single GlobalTaskRec parameter must match that registration.
	 */
	public void onGlobalTaskResponse(GlobalTaskRec record) {
		
	}
	
	@Override
	public void applyTween(String methodName, Object param) {
		// Looks up methodName taking one double on the runtime class; param must be a Double, or
		// the cast throws ClassCastException.
		ClassReflection cr=ClassReflection.getInstance();
		Method method=cr.getMethod(getClass(), methodName, double.class);
		double dblValue=((Double)param).doubleValue();
		cr.invokeMethod(method, this, dblValue);
	}
	
	@Override
	public void onTweenStart(List<Object> params) {
		
	}
	
	@Override
	public void onTweenUpdate(List<Object> params) {
		
	}
	
	@Override
	public void onTweenComplete(List<Object> params) {
		
	}

	protected void bindService(Class<?> c) {
		// Keyed by the fully qualified class name; a second call for the same class only prints a
		// message.
		if(bindMap.containsKey(c.getName())) {
			System.out.println("Service ["+c+"] is already binded.");
		} else {
			BaseServiceConnection bsc=new BaseServiceConnection(this);
			bindService(new Intent(this, c), bsc, Context.BIND_AUTO_CREATE);
			bindMap.put(c.getName(), bsc);
			
			// One listener serves every bound service; the name and parameter types must match
			// handleServiceMessage exactly for reflection to find it.
			if(_serviceMessageHandler==null) _serviceMessageHandler=addEventListener(ServiceEvent.HANDLE_MESSAGE, this, "handleServiceMessage", BaseServiceConnection.class, Message.class);
		}
	}

	protected BaseServiceConnection getServiceConnection(String serviceClassName) {
		return bindMap.get(serviceClassName);
	}
	
	/**
	 * Unbinds each connection whose service is set and removes its entry through the iterator, so
	 * iterating keySet stays valid; entries whose service is still null stay in bindMap. The inner
	 * call is Context.unbindService(ServiceConnection), not this overload.
	 */
	protected void unbindService() {
		// 서비스커넥션 핸들러 제거	
		if(_serviceMessageHandler!=null) {
			removeEventListener(ServiceEvent.HANDLE_MESSAGE, _serviceMessageHandler); 
			_serviceMessageHandler=null;
		}
		
		Set<String> keys=bindMap.keySet();
		Iterator<String> iterator=keys.iterator();
		while(iterator.hasNext()) {
			String key=iterator.next();
			BaseServiceConnection conn=bindMap.get(key);
			if(conn!=null && conn.service!=null) {
				conn.unbind();
				unbindService(bindMap.get(key));
				iterator.remove();
			}
		}
	}
	
	/**
	 * Breaking right after bindMap.remove is required: continuing the for-each over keySet after a
	 * removal would throw ConcurrentModificationException. Does nothing if conn is absent, and
	 * leaves the shared message listener registered.
	 */
	protected void unbindSingle(BaseServiceConnection conn) {
		Set<String> keys=bindMap.keySet();
		for(String key:keys) {
			BaseServiceConnection svcConn=bindMap.get(key);
			if(svcConn!=null && svcConn.equals(conn)) {
				conn.unbind();
				unbindService(conn);
				bindMap.remove(key);
				break;
			}
		}
	}
	
	/**
	 * Set by the first bindService and cleared by unbindService(); null means no HANDLE_MESSAGE
	 * listener is active.
	 */
	protected HandlerInfo _serviceMessageHandler=null;
	public void handleServiceMessage(BaseServiceConnection conn, Message message) {
		// Reads the keys BaseExtendedService.sendMessageTo writes; a missing MessageType reads as
		// 0, and MessageData is null when the service put non-string data in message.obj.
		Bundle messageBundle=message.getData();

		int messageType=messageBundle.getInt("MessageType");
		String messageData=messageBundle.getString("MessageData");
		Object argument=message.obj;
		
		System.out.println("=================================================");
		System.out.println("messageType="+messageType+", messageData="+messageData);
		System.out.println("=================================================");
		
		onHandleServiceMessage(conn, messageType, messageData, messageBundle, argument);
	}

	protected void onHandleServiceMessage(BaseServiceConnection conn, int messageType, String messageData, Bundle messageBundle, Object messageArgument) {
		
	}

	/**
	 * Empty hook called at the end of onCreate, paired with deregistBroadcastReceiver at the start
	 * of onDestroy.
	 */
	protected void registBroadcastReceiver() {
		
	}

	protected void deregistBroadcastReceiver() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 화면 잠금이 풀리지 않도록 한다.
		Window window=getWindow();
		window.addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Removed in onDestroy, so the shared dispatcher does not keep this activity.
		updateHandlerInfo=addEventListener(Event.UPDATE_PROGRESS, this, "onUpdateProgress", int.class, int.class);

		// Both registrations name this activity as target, so only events naming it and these
		// methods select its handlers.
		_globalTaskHandler=addEventListener(Event.COMPLETE, this, "onGlobalTaskResponse", GlobalTaskRec.class);
		
		// Activity Manager에 등록
		ActivityManager.getInstance().setActivity(getActivityName(), this);
		
		// UI handler
		uiHandler=new android.os.Handler();
		
		// broadcast receiver 등록
		registBroadcastReceiver();
	}	
	
	@Override
	public void onDestroy() {
		deregistBroadcastReceiver();
		
		// The handles saved in onCreate are needed here; without them the entries could not be
		// removed from the dispatcher's lists.
		if(_globalTaskHandler!=null) {
			removeEventListener(Event.COMPLETE, _globalTaskHandler);
			_globalTaskHandler=null;
		}
		
		if(updateHandlerInfo!=null) {
			removeEventListener(Event.UPDATE_PROGRESS, updateHandlerInfo);
			updateHandlerInfo=null;
		}
		
		unbindService();
		
		super.onDestroy();
	}

	public void onUpdateProgress(int current, int total) {
		// The double division keeps the fraction before rounding: 512 of 2048 gives 25, and 1 of 3
		// gives 33.
		int percent=(int)Math.round((double)current*100/total);
		
		// Requires Alert.lastDialog to be a MessageDialog; any other dialog type throws
		// ClassCastException and null throws NullPointerException.
		String message="새로운 버전의 업데이트가 있습니다.\r\n다운로드가 완료될때 까지 기다려 주세요.\r\n"+nf.format(current)+"/"+nf.format(total)+"("+percent+"%)";
		((MessageDialog)Alert.lastDialog).setMessage(message);
	}
	
	protected boolean isPreventResume() {
		return resumePrevent;
	}
	
	/**
	 * resume 방지를 설정한다.
	 * @param prevent
	 */
	protected void setPreventResume(boolean prevent) {
		resumePrevent=prevent;
	}
	
	/**
	 * 1초 후에 resume 방지를 풀어준다.
	 */
	protected void releasePreventResume() {
		// Each call makes a new timer and overwrites the saved timer and handle;
		// onPreventResumeTimer clears the flag when it completes.
		preventTimer=new Timer("PreventResumeTimer", 1000, 1);
		preventTimerHandler=preventTimer.addEventListener(TimerEvent.TIMER_COMPLETE, this, "onPreventResumeTimer");
		preventTimer.start();
	}
	
	/**
	 * resume 방지 설정값 변경. 1회 타이머.
	 */
	public void onPreventResumeTimer() {
		// Must keep this name and take no parameters, since releasePreventResume registers it by
		// name; the flag is cleared even when no timer is saved.
		resumePrevent=false;
		if(preventTimer!=null) {
			preventTimer.removeEventListener(TimerEvent.TIMER_COMPLETE, preventTimerHandler);
			preventTimerHandler=null;
			preventTimer=null;
		}
	}
	
	public int getDisplayWidth() {
		Display display=getWindowManager().getDefaultDisplay(); 
		return display.getWidth();
	}

	public int getDisplayHeight() {
		Display display=getWindowManager().getDefaultDisplay(); 
		return display.getHeight();
	}
	
	/**
	 * A square display is neither portrait nor landscape, since both checks use strict
	 * comparisons.
	 */
	public boolean isPortrait() {
		return getDisplayWidth()<getDisplayHeight();
	}
	
	public boolean isLandscape() {
		return getDisplayWidth()>getDisplayHeight();
	}
	
	public void onAppExit(int resultCode) {
		// Order: send the task to the back, ask ActivityManager to finish its activities, then
		// kill this process.
		switch(resultCode) {
			// Only OK and CLOSE exit; any other value does nothing.
			case Alert.OK:
			case Alert.CLOSE:
				moveTaskToBack(true);

				ActivityManager manager=ActivityManager.getInstance();
				manager.finishAllActivities("");
				
				// kill all process
				Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL);
				android.app.ActivityManager am=(android.app.ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
				am.killBackgroundProcesses(getPackageName());
				Process.killProcess(Process.myPid());
			break;
		}
	}
	
	// 로딩 프로그레스 처리
	@Override
	public void setProgress(int current, int total) {
		
	}
}
