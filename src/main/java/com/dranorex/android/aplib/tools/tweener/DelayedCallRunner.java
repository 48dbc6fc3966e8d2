/*
 * Abstract base for objects that carry out a DelayedCallInfo. The constructor links the info back
 * to this runner, and subclasses supply start, stop and forceComplete. The IEventDispatcher
 * methods forward every listener and dispatch call to the dispatcher from
 * EventDispatcher.getInstance(). While forwarding, the runner records the handler method name of
 * the latest ENTER_FRAME registration, which getRunnerMethod then reports.
 */
package com.dranorex.android.aplib.tools.tweener;

import com.dranorex.android.aplib.evt.Event;
import com.dranorex.android.aplib.evt.EventDispatcher;
import com.dranorex.android.aplib.info.DelayedCallInfo;
import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.itf.IEventDispatcher;

public abstract class DelayedCallRunner implements IEventDispatcher
{
	private EventDispatcher _dispatcher = null;
	private String _runnerMethod = "";
	
	protected DelayedCallInfo _delayedCallInfo = null;
	
	/**
	 * The info must be non-null because its runner field is written here, so a null argument
	 * throws NullPointerException.
	 */
	public DelayedCallRunner(DelayedCallInfo delayedCallInfo)
	{
		_dispatcher = EventDispatcher.getInstance();
		this._delayedCallInfo = delayedCallInfo;
		this._delayedCallInfo.runner = this;
	}
	
	public DelayedCallInfo getDelayedCallInfo()
	{
		return _delayedCallInfo;
	}
	
	public abstract void start();	
	public abstract void stop();
	public abstract void forceComplete();
	
	//IEventDispatcher Members & Delegates
	@Override
	public HandlerInfo findHandlerInfo(String pEventType, Object pInstance, String pMethodName, Class<?>... pParamTypes) {
		// Each delegate refetches the dispatcher when the field is null before forwarding, so none
		// of them depends on the constructor having set it.
		if (_dispatcher == null) { _dispatcher = EventDispatcher.getInstance(); }
		return this._dispatcher.findHandlerInfo(pEventType, pInstance, pMethodName, pParamTypes);
	}

	@Override
	public HandlerInfo addEventListener(String pEventType, Object pInstance, String pMethodName, Class<?>... pParamTypes) {
		if (_dispatcher == null) { _dispatcher = EventDispatcher.getInstance(); }
		// A later ENTER_FRAME registration overwrites the recorded name, and other event types
		// leave it unchanged. A null event type throws here, before anything is forwarded.
		if (pEventType.equals(Event.ENTER_FRAME)) { setRunnerMethod(pMethodName); }
		return this._dispatcher.addEventListener(pEventType, pInstance, pMethodName, pParamTypes);
	}

	@Override
	public void removeEventListener(String pEventType, HandlerInfo pHandlerInfo) {
		if (_dispatcher == null) { _dispatcher = EventDispatcher.getInstance(); }
		this._dispatcher.removeEventListener(pEventType, pHandlerInfo);
	}

	@Override
	public boolean hasEventListener(String pEventType, Object pInstance, String pMethodName, Class<?>... pParamTypes) {		
		if (_dispatcher == null) { _dispatcher = EventDispatcher.getInstance(); }
		return this._dispatcher.hasEventListener(pEventType, pInstance, pMethodName, pParamTypes);
	}

	@Override
	public void dispatchEvent(Event e) {
		if (_dispatcher == null) { _dispatcher = EventDispatcher.getInstance(); }
		this._dispatcher.dispatchEvent(e);
	}
	
	
	@Override
	public String getRunnerMethod() {
		return _runnerMethod;
	}

	@Override
	public void setRunnerMethod(String pValue) {
		_runnerMethod = pValue;		
	}	
}
