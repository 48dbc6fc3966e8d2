/*
 * Keeps two registries, one for running tweens and one for delayed calls, each keyed by a
 * generated name. tween and delayedCall first force-complete an entry already running on the same
 * target object. They then register the new info and start a runner built by reflection from the
 * class name given to setTweenRunner or setDelayedCallRunner, which must be called first. Entries
 * leave their map on force-completion, or when this dispatcher receives the matching complete
 * event through the listeners registered in the constructor.
 */
package com.dranorex.android.aplib.tools.tweener;

import com.dranorex.android.aplib.common.ClassReflection;
import com.dranorex.android.aplib.evt.Event;
import com.dranorex.android.aplib.evt.EventDispatcher;
import com.dranorex.android.aplib.info.DelayedCallInfo;
import com.dranorex.android.aplib.info.RendererInfo;
import com.dranorex.android.aplib.info.TweenInfo;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Tweener extends EventDispatcher {

	/**
	 * Created by getInstance on first call; the constructor is public, so separate instances with
	 * their own maps can also exist.
	 */
	private static Tweener _instance = null;

	private Map<String, TweenInfo> _tweenMap = null;
	private Map<String, DelayedCallInfo> _delayedCallMap = null;
	/**
	 * Static, so numbering continues across instances: the first tween is named "tween_0", the
	 * next "tween_1".
	 */
	private static int _nextTweenId = 0;
	private static int _nextDelayedCallId = 0;

	private RendererInfo _tweenRunnerInfo = null;
	private RendererInfo _delayedCallRunnerInfo = null;

	public Tweener() {
		_tweenMap = new HashMap<String, TweenInfo>();
		_delayedCallMap = new HashMap<String, DelayedCallInfo>();

		// Bound by method name, so onTweenComplete and onDelayedCallComplete must keep these names
		// and stay public.
		addEventListener(Event.TWEEN_COMPLETE, this, "onTweenComplete", TweenInfo.class);
		addEventListener(Event.DELAYED_CALL_COMPLETE, this, "onDelayedCallComplete", DelayedCallInfo.class);
	}

	public static Tweener getInstance() {
		if(_instance == null) {
			_instance = new Tweener();
		}
		return _instance;
	}

	public void onTweenComplete(TweenInfo tweenInfo) {
		if(tweenInfo != null) {
			_tweenMap.remove(tweenInfo.name);
		}
	}

	public void onDelayedCallComplete(DelayedCallInfo delayedCallInfo) {
		if(delayedCallInfo != null) {
			_delayedCallMap.remove(delayedCallInfo.name);
		}
	}

	@SuppressWarnings("unchecked")
	public <I extends DelayedCallRunner> I getDelayedCallRunner(DelayedCallInfo delayedCallInfo) {
		if(_delayedCallRunnerInfo == null) {
			throw(new RuntimeException("DelayedCallRunner information not found."));
		}

		ClassReflection cr = ClassReflection.getInstance();
		// Resolves the constructor taking a single DelayedCallInfo, as recorded by
		// setDelayedCallRunner, and builds a new runner on every call.
		Constructor<?> constructor = cr.getConstructorFromName(_delayedCallRunnerInfo.className, _delayedCallRunnerInfo.paramTypes);
		DelayedCallRunner runner = (DelayedCallRunner)cr.getInstanceFromConstructor(constructor, delayedCallInfo);
		return (I)runner;
	}

	public void setDelayedCallRunner(String className) {
		_delayedCallRunnerInfo = new RendererInfo();
		_delayedCallRunnerInfo.className = className;
		_delayedCallRunnerInfo.paramTypes = new Class[] {DelayedCallInfo.class};
	}

	@SuppressWarnings("unchecked")
	public <I extends TweenRunner> I getTweenRunner(TweenInfo tweenInfo) {
		if(_tweenRunnerInfo == null) {
			throw(new RuntimeException("TweenRunner information not found."));
		}

		ClassReflection cr = ClassReflection.getInstance();
		Constructor<?> constructor = cr.getConstructorFromName(_tweenRunnerInfo.className, _tweenRunnerInfo.paramTypes);
		TweenRunner runner = (TweenRunner)cr.getInstanceFromConstructor(constructor, tweenInfo);
		return (I)runner;
	}

	/**
	 * Stores only the name; for example "x.MyRunner" is resolved to a MyRunner(TweenInfo)
	 * constructor later, in getTweenRunner.
	 */
	public void setTweenRunner(String className) {
		_tweenRunnerInfo = new RendererInfo();
		_tweenRunnerInfo.className = className;
		_tweenRunnerInfo.paramTypes = new Class[] {TweenInfo.class};
	}

	public void forceComplete(TweenInfo tweenInfo) {
		forceComplete(tweenInfo, false);
	}

	public void forceComplete(TweenInfo tweenInfo, boolean onUpdateEvent) {
		if(tweenInfo != null) {
			// The entry leaves the map before the runner finishes or stops, so a later complete
			// event has nothing left to remove.
			_tweenMap.remove(tweenInfo.name);
			if(onUpdateEvent) {
				tweenInfo.runner.forceComplete();
			} else {
				tweenInfo.runner.stop();
			}
		}
	}

	public void forceComplete(DelayedCallInfo delayedCallInfo) {
		forceComplete(delayedCallInfo, false);
	}

	public void forceComplete(DelayedCallInfo delayedCallInfo, boolean onUpdateEvent) {
		if(delayedCallInfo != null) {
			_delayedCallMap.remove(delayedCallInfo.name);
			if(onUpdateEvent) {
				delayedCallInfo.runner.forceComplete();
			} else {
				delayedCallInfo.runner.stop();	
			}
		}
	}

	public void forceComplete(List<TweenInfo> tweenInfoList) {
		forceComplete(tweenInfoList, false);
	}

	public void forceComplete(List<TweenInfo> tweenInfoList, boolean onUpdateEvent) {
		if(tweenInfoList == null || tweenInfoList.size() == 0) {
			return;
		}

		// Each element is type-checked at runtime and routed to the matching overload; null
		// elements are skipped.
		for(Object obj : tweenInfoList) {
			if(obj == null) {
				continue;
			}

			if(obj instanceof TweenInfo) {
				forceComplete((TweenInfo)obj, onUpdateEvent);
			} else if(obj instanceof DelayedCallInfo) {
				forceComplete((DelayedCallInfo)obj, onUpdateEvent);
			}
		}
	}

	public void tween(TweenInfo tweenInfo) {
		tween(tweenInfo, false);
	}

	public void tween(TweenInfo tweenInfo, boolean onUpdateEvent) {
		Set<String> nameSet = _tweenMap.keySet();
		if(nameSet != null) {
			for(String name : nameSet) {
				TweenInfo tInfo = _tweenMap.get(name);
				if(tInfo == null) {
					_tweenMap.remove(name);
					continue;
				}

				// Targets are compared by reference; only the first match is force-completed, and
				// the loop breaks because forceComplete has just removed an entry from the map
				// being iterated.
				if(tInfo.target == tweenInfo.target) {
					forceComplete(tInfo, onUpdateEvent);
					break;
				}
			}
		}

		// Overwrites any caller-set name; the info is registered before its runner starts.
		tweenInfo.name = "tween_" + (_nextTweenId++);
		_tweenMap.put(tweenInfo.name, tweenInfo);

		TweenRunner runner = getTweenRunner(tweenInfo);
		runner.start();
	}

	public void delayedCall(DelayedCallInfo delayedCallInfo) {
		delayedCall(delayedCallInfo, false);
	}

	public void delayedCall(DelayedCallInfo delayedCallInfo, boolean onUpdateEvent) {
		Set<String> nameSet = _delayedCallMap.keySet();
		if(nameSet != null) {
			for(String name : nameSet) {
				DelayedCallInfo dInfo = _delayedCallMap.get(name);
				if(dInfo == null) {
					_delayedCallMap.remove(name);
					continue;
				}

				// Same rule as in tween: one earlier delayed call on the same target object is
				// ended before the new one is registered.
				if(dInfo.target == delayedCallInfo.target) {
					forceComplete(dInfo, onUpdateEvent);
					break;
				}
			}
		}

		delayedCallInfo.name = "delayedCall_" + (_nextDelayedCallId++);
		_delayedCallMap.put(delayedCallInfo.name, delayedCallInfo);

		DelayedCallRunner runner = getDelayedCallRunner(delayedCallInfo);
		runner.start();
	}

}
