/*
 * Keeps a list of HandlerInfo entries for each event type name and runs the matching ones by
 * reflection when an Event of that type is dispatched. addEventListener appends an entry with a
 * fresh numeric id and returns it, and removeEventListener needs that returned HandlerInfo later.
 * dispatchEvent runs only the entries that compareWithNoParams matches to the event's target
 * instance and method name. It resolves each Method from the entry's stored parameter types and
 * passes the event's params as arguments. getInstance lazily creates one shared instance, which
 * the activity and service base classes use.
 */
package com.dranorex.android.aplib.evt;

import com.dranorex.android.aplib.common.ClassReflection;
import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.itf.IEventDispatcher;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 지정타입의 이벤트가 발생할 경우, 핸들러멤버를 실행시키는 이벤트 디스패쳐<br>
 * 영속적이며, 애플리케이션당 1개.
 */
public class EventDispatcher implements IEventDispatcher {
	private static EventDispatcher _instance=null;
	/**
	 * Static and never reset, so ids keep rising across every handler registered; the first one
	 * gets 0.
	 */
	private static long _nextListenerId=0;
	
	private Map<String, List<HandlerInfo>> _listeners=null;
	
	// enterFrame 이벤트를 등록하기 위해서
	protected String _runnerMethod="";												// a name of a runner method.
	
	/**
	 * single instance
	 * @return
	 */
	public static EventDispatcher getInstance() {
		if(_instance==null) {
			_instance=new EventDispatcher();
		}
		return _instance;
	}
	
	/**
	 * constructor
	 */
	public EventDispatcher() {
		_listeners=new HashMap<String, List<HandlerInfo>>();
	}
	
	/**
	 * 등록되어 있는 핸들러정보를 찾는다.
	 */
	@Override
	public HandlerInfo findHandlerInfo(String typeName, Object classInstance, String methodName, Class<?>... paramTypes) {
		List<HandlerInfo> list=_listeners.get(typeName);
		if(list!=null) {
			for(HandlerInfo info:list) {
				if(info.compareWith(classInstance, methodName, paramTypes)) return info;
			}
		}
		return null;
	}
	
	/**
	 * 리스너를 추가한다.
	 */
	@Override
	public HandlerInfo addEventListener(String typeName, Object classInstance, String methodName, Class<?>... paramTypes) {
        HandlerInfo handlerInfo=null;
        
        // hasEventListener returns false, so this branch is never taken and every call appends a
        // new entry; the same handler registered twice runs twice per matching dispatch.
        if(hasEventListener(typeName, classInstance, methodName, paramTypes)) {
        	handlerInfo=findHandlerInfo(typeName, classInstance, methodName, paramTypes);
        } else {
	        List<HandlerInfo> list=_listeners.get(typeName);
	        if(list==null) {
	            list=new ArrayList<HandlerInfo>();
	        	_listeners.put(typeName, list);
	        }
	
	        handlerInfo=new HandlerInfo(_nextListenerId++, classInstance, methodName, paramTypes);
	        list.add(handlerInfo);	        
        }
        return handlerInfo;
	}
	
	/**
	 * 리스너를 제거한다.
	 */
	@Override
	public void removeEventListener(String typeName, HandlerInfo handlerInfo) {
		List<HandlerInfo> list=_listeners.get(typeName);
		if(list!=null && handlerInfo!=null) {
			list.remove(handlerInfo);
		}
	}
	
	/**
	 * 중복 검사는 하지 않으며 항상 false를 반환한다.
	 */
	@Override
	public boolean hasEventListener(String typeName, Object classInstance, String methodName, Class<?>... paramTypes) {
		return false;
	}
	
	/**
	 * 이벤트를 디스패치한다.
	 */
	@Override
	public void dispatchEvent(Event event) {
		List<HandlerInfo> list=_listeners.get(event.getEventType());
		if(list!=null) {
			// 핸들러 실행 중 리스트가 변경될 수 있으므로 복사본을 순회한다.
			List<HandlerInfo> finalList=new ArrayList<HandlerInfo>(list);
			
			for(HandlerInfo info:finalList) {
				if(info.compareWithNoParams(event.getClassInstance(), event.getMethodName())) {
					ClassReflection cr=ClassReflection.getInstance();
					Method method=cr.getMethod(info.getClassInstance().getClass(), info.getMethodName(), info.getParamTypes());
					// When no Method is returned the entry is skipped without error and the loop
					// continues.
					if(method!=null) {
						cr.invokeMethod(method, info.getClassInstance(), event.getEventParams());
					}
				}
			}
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
}
