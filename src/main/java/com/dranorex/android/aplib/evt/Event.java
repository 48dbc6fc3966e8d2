/*
 * Carries one dispatch request: a type name that selects the listener list in EventDispatcher,
 * plus the target instance and method name that pick which registered handler runs, and the
 * arguments passed to it by reflection. The string constants are the shared type names used as map
 * keys, so sender and listener must use the same constant.
 */
package com.dranorex.android.aplib.evt;

public class Event {
	public static final String ENTER_FRAME="enterFrameEvent";
	public static final String ACTIVITY_RESULT="activityResultEvent";
	public static final String CONTENT_CHANGED="contentChangedEvent";
	public static final String CONTENT_READY="contentReadyEvent";
	public static final String START_RENDER="startRenderEvent";
	public static final String FLICK_CHANGE="flickChangeEvent";
	public static final String FLICKER_READY="flickerReadyEvent";
	public static final String TWEEN_COMPLETE="tweenCompleteEvent";
	public static final String COMPLETE="completeEvent";
	public static final String IOERROR="ioErrorEvent";
	public static final String UPDATE_PROGRESS="updateProgressEvent";
	public static final String DELAYED_CALL_COMPLETE="delayedCallCompleteEvent";
	
	private String _typeName="";											// event type
	private Object _classInstance=null;										// class instance that is executed by the event
	private String _methodName="";											// method name that is executed by the event
	private Object[] _params=null;											// 가급적이면 이벤트핸들러 메소드의 정의와 갯수 및 타입이 같도록 한다.
	
	/**
	 * Params are stored as the array reference given; an event built with no extra arguments
	 * carries an empty array, not null.
	 */
	public Event(String typeName, Object classInstance, String methodName, Object...params) {
		this._typeName=typeName;
		this._classInstance=classInstance;
		this._methodName=methodName;
		this._params=params;
	}

	public Object getClassInstance() {
		return _classInstance;
	}
	
	public String getMethodName() {
		return _methodName;
	}
	
	public Object[] getEventParams() {
		return _params;
	}
	
	public String getEventType() {
		return _typeName;
	}
}
