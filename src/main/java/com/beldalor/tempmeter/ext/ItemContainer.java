/*
 * A RelativeLayout that can both dispatch events and be tweened. Every IEventDispatcher call is
 * forwarded to the dispatcher from EventDispatcher.getInstance(), fetched in each constructor and
 * fetched again if the field is null. Tween updates arrive through applyTween, which calls a
 * double-taking method of the view by name through reflection. Registering for the enter-frame
 * event also records the handler name as the runner method.
 */
package com.beldalor.tempmeter.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dranorex.android.aplib.common.ClassReflection;
import com.dranorex.android.aplib.evt.Event;
import com.dranorex.android.aplib.evt.EventDispatcher;
import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.itf.IEventDispatcher;
import com.dranorex.android.aplib.itf.ITweenable;

import java.lang.reflect.Method;
import java.util.List;

public class ItemContainer extends RelativeLayout implements IEventDispatcher, ITweenable
{
	//For IEventDispatcher
	private EventDispatcher _dispatcher = null;
	
	//Handler method registered for the enter-frame event
	private String _runnerMethod = "";
	
	
	public ItemContainer(Context context) {
		super(context);
		
		_dispatcher = EventDispatcher.getInstance();
	}

	public ItemContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_dispatcher = EventDispatcher.getInstance();
	}

	public ItemContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		_dispatcher = EventDispatcher.getInstance();
	}

	
	// ****** implements ITweenable ****** //
	@Override
	public void applyTween(String methodName, Object param) {
		// The lookup uses the runtime class, so a subclass's method counts. param must be a
		// Double, since the cast and unboxing throw on any other type or on null. For example,
		// applyTween("setScale", 0.5) invokes a setScale(double) method with 0.5.
		ClassReflection cr = ClassReflection.getInstance();
		Method method = cr.getMethod(this.getClass(), methodName, double.class);
		double dblValue = (Double)param;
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
	
	
	// ****** implements IEventDispatcher ****** //
	@Override
	public HandlerInfo findHandlerInfo(String typeName, Object classInstance,
			String methodName, Class<?>... paramTypes) {
		
		// The null check fetches the dispatcher again; the same guard opens each forwarding method
		// below.
		if (_dispatcher == null) {
			_dispatcher = EventDispatcher.getInstance();
		}
		
		return _dispatcher.findHandlerInfo(typeName, classInstance, methodName, paramTypes);
	}

	@Override
	public HandlerInfo addEventListener(String typeName, Object classInstance,
			String methodName, Class<?>... paramTypes) {
		
		if (_dispatcher == null) {
			_dispatcher = EventDispatcher.getInstance();
		}
		
		// Only the method name is kept, so a later enter-frame registration replaces the runner
		// method, and removeEventListener leaves it set.
		if (typeName.equals(Event.ENTER_FRAME)) {
			setRunnerMethod(methodName);
		}
		
		return _dispatcher.addEventListener(typeName, classInstance, methodName, paramTypes);
	}

	@Override
	public void removeEventListener(String typeName, HandlerInfo handlerInfo) {
		if (_dispatcher == null) {
			_dispatcher = EventDispatcher.getInstance();
		}
		
		_dispatcher.removeEventListener(typeName, handlerInfo);
	}

	@Override
	public boolean hasEventListener(String typeName, Object classInstance,
			String methodName, Class<?>... paramTypes) {
		if (_dispatcher == null) {
			_dispatcher = EventDispatcher.getInstance();
		}
		
		return _dispatcher.hasEventListener(typeName, classInstance, methodName, paramTypes);
	}

	@Override
	public void dispatchEvent(Event event) {
		if (_dispatcher == null) {
			_dispatcher = EventDispatcher.getInstance();
		}
		
		_dispatcher.dispatchEvent(event);
	}
	
	
	// ****** runner method ****** //
	@Override
	public String getRunnerMethod() {
		return _runnerMethod;
	}
	@Override
	public void setRunnerMethod(String methodName) {
		_runnerMethod = methodName;
	}
}
