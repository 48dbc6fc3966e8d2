/*
 * Drives one tween frame by frame. start records the start time, registers with the FrameRunner
 * and listens for ENTER_FRAME with onEnterFrame. On each frame onStart fires once, then the tween
 * either renders eased values or completes once the duration has passed. Rendering and completion
 * set every property through a reflected applyTween(String, Object) on its target and call the
 * onUpdate or onComplete callback reflectively with its parameter list. stop deregisters the frame
 * listener and sends a TWEEN_COMPLETE event to the Tweener.
 */
package com.dranorex.android.aplib.tools;

import com.dranorex.android.aplib.common.ClassReflection;
import com.dranorex.android.aplib.evt.Event;
import com.dranorex.android.aplib.ext.FrameRunner;
import com.dranorex.android.aplib.info.DelegateInfo;
import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.info.PropertyInfo;
import com.dranorex.android.aplib.info.TweenInfo;
import com.dranorex.android.aplib.tools.tweener.Easing;
import com.dranorex.android.aplib.tools.tweener.TweenRunner;
import com.dranorex.android.aplib.tools.tweener.Tweener;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

public class AndroidTweenRunner extends TweenRunner {
	private HandlerInfo _runnerHandler = null;
	
	public AndroidTweenRunner(TweenInfo tweenInfo) {
		super(tweenInfo);
	}

	@Override
	public void start() {
		// startTime is in milliseconds while duration is in seconds; onEnterFrame and _render
		// convert between the two.
		this._tweenInfo.startTime = System.currentTimeMillis();
		
		FrameRunner runner = FrameRunner.getInstance();
		// Registering with FrameRunner and listening for ENTER_FRAME together make onEnterFrame
		// run each frame; stop undoes both.
		runner.registActor(this);
		_runnerHandler = this.addEventListener(Event.ENTER_FRAME, this, "onEnterFrame");
	}

	@Override
	public void stop() {
		FrameRunner runner = FrameRunner.getInstance();
		runner.deregistActor(this);
		this.removeEventListener(Event.ENTER_FRAME, _runnerHandler);
		
		Tweener tweener = Tweener.getInstance();
		Event event = new Event(Event.TWEEN_COMPLETE,
				tweener, "onTweenComplete", _tweenInfo);
		tweener.dispatchEvent(event);
	}
	
	@Override
	public void forceComplete() {
		// Jumps straight to the end values and takes the same stop, callback and event path as a
		// tween whose time has run out.
		_complete();
	}
	
	public void onEnterFrame() {
		if( _tweenInfo == null ) {
			stop();
		} else {
			// isStarted makes onStart fire only on the first frame.
			if( !_tweenInfo.isStarted ) {
				if( this._tweenInfo.onStart != null ) {
					ClassReflection cr = ClassReflection.getInstance();
					DelegateInfo dinfo = this._tweenInfo.onStart;
					// Callbacks are looked up by name with a single List parameter, so a callback
					// method must take exactly one List.
					@SuppressWarnings("rawtypes")
					Method method = cr.getMethod(
							dinfo.classInstance.getClass(),
							dinfo.methodName,
							List.class);
					
					cr.invokeMethod(
							method,
							dinfo.classInstance,
							dinfo.params);
				}
				
				_tweenInfo.isStarted = true;
			}
			
			long current = System.currentTimeMillis();
			
			// Example: startTime 10000 ms and duration 1.5 s give an end of 11500 ms; frames
			// before that render, and the first frame at or after it completes.
			if( (_tweenInfo.startTime + (long)(_tweenInfo.duration*1000.0)) > current ) {
				_render(current);
			} else {
				_complete();
			}
		}
	}
	
	private void _render(long current) {
		@SuppressWarnings("rawtypes")
		Method method = null;
		
		// Elapsed seconds since start, e.g. 600 ms gives 0.6.
		double time = ( (current - _tweenInfo.startTime) / 1000.0 );
		
		double factor = 0.0;
		
		// At or past the duration the factor is 1.0, the full change.
		if( time >= _tweenInfo.duration ) {
			factor = 1.0/_tweenInfo.duration;
			factor = 1.0;
		} else {
			// The factor starts at 0.0 and moves over a change of 1.0 across the duration,
			// following the tween's easing curve.
			factor = Easing.runFactor(_tweenInfo.easing, time, 0.0, 1.0, _tweenInfo.duration);
		}
		
		_tweenInfo.elapsedTime = current - _tweenInfo.startTime;
		
		Set<String> keys = _tweenInfo.properties.keySet();
		
		for(String key : keys) {
			PropertyInfo tweenTarget = _tweenInfo.properties.get(key);
			
			ClassReflection cr = ClassReflection.getInstance();
			method = cr.getMethod(tweenTarget.classInstance.getClass(),
					"applyTween", String.class, Object.class);
			
			// changeTo is applied as a scaled delta: startValue 10, changeTo 30 and factor 0.5
			// give 25.
			double estimate = tweenTarget.startValue + (tweenTarget.changeTo * factor);
			
			cr.invokeMethod(
					method,
					tweenTarget.classInstance,
					tweenTarget.methodName,
					estimate);
		}
		
		if( this._tweenInfo.onUpdate != null ) {
			ClassReflection cr = ClassReflection.getInstance();
			DelegateInfo dInfo = _tweenInfo.onUpdate;
			method = cr.getMethod(
					dInfo.classInstance.getClass(),
					dInfo.methodName,
					List.class);
			
			cr.invokeMethod(
					method,
					dInfo.classInstance,
					dInfo.params);
		}
	}
	
	private void _complete() {
		// stop runs first and removes the frame listener, so no later frame renders over the end
		// values.
		stop();
		
		@SuppressWarnings("rawtypes")
		Method method = null;
		Set<String> keys = _tweenInfo.properties.keySet();
		
		for( String key : keys ) {
			PropertyInfo tweenTarget = _tweenInfo.properties.get(key);
			
			ClassReflection cr = ClassReflection.getInstance();
			method = cr.getMethod(tweenTarget.classInstance.getClass(),
					"applyTween", String.class, Object.class);
			
			// Final values use endValue as given, not startValue plus changeTo.
			cr.invokeMethod(
					method,
					tweenTarget.classInstance,
					tweenTarget.methodName,
					tweenTarget.endValue);
		}
		
		if( this._tweenInfo.onComplete != null ) {
			ClassReflection cr = ClassReflection.getInstance();
			DelegateInfo dInfo = _tweenInfo.onComplete;
			method = cr.getMethod(dInfo.classInstance.getClass(),
					dInfo.methodName, List.class);
			
			cr.invokeMethod(
					method,
					dInfo.classInstance,
					dInfo.params);
		}
		
		Tweener tweener = Tweener.getInstance();
		Event event = new Event(Event.TWEEN_COMPLETE,
				tweener, "onTweenComplete", _tweenInfo);
		tweener.dispatchEvent(event);
		
		// isComplete is set only after the event is dispatched, so TWEEN_COMPLETE handlers still
		// see it as false.
		_tweenInfo.isComplete = true;
	}
}
