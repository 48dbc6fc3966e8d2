package com.beldalor.tempmeter.control;

import com.dranorex.android.aplib.common.ClassReflection;
import com.dranorex.android.aplib.info.PropertyInfo;
import com.dranorex.android.aplib.info.TweenInfo;
import com.dranorex.android.aplib.itf.ITweenable;
import com.dranorex.android.aplib.tools.tweener.Easing;
import com.dranorex.android.aplib.tools.tweener.Tweener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps one float tween so it can drive a named method on another object through Tweener,
 * animating from current to changeTo.
 */
public class TweenDelegater implements ITweenable {

	private Object runnerInstance = null;
	private String runnerMethod = "";
	private float tweenCurrent = 0.0f;
	private float tweenChangeTo = 0.0f;

	public TweenDelegater(Object runnerInstance, String runnerMethod,
			float current, float changeTo) {

		this.runnerInstance = runnerInstance;
		this.runnerMethod = runnerMethod;
		this.tweenCurrent = current;
		this.tweenChangeTo = changeTo;
	}

	public void startTween() {

		Map<String, PropertyInfo> props = new HashMap<String, PropertyInfo>();

		PropertyInfo pinfo = new PropertyInfo();
		pinfo.classInstance = this.runnerInstance;
		pinfo.methodName = this.runnerMethod;
		pinfo.startValue = this.tweenCurrent;
		// The tween takes a delta, not a target: for current 20 and changeTo 35 this is 15, while
		// endValue holds 35.
		pinfo.changeTo = this.tweenChangeTo - this.tweenCurrent;
		pinfo.endValue = this.tweenChangeTo;

		// Keyed by the method name, so each delegater tweens exactly one property.
		props.put(this.runnerMethod, pinfo);

		TweenInfo tweenInfo = new TweenInfo();
		// Every tween runs the same elastic ease-in-out curve over 1.6, whatever the distance.
		tweenInfo.duration = 1.6;
		tweenInfo.easing = Easing.factor("Elastic", "EaseInOut");
		// The target is this delegater, so Tweener keys the tween on it; the runner calls
		// applyTween on the property's classInstance, runnerInstance.
		tweenInfo.target = this;
		tweenInfo.properties = props;

		Tweener.getInstance().tween(tweenInfo);
	}

	public void applyTween(String methodName, Object param) {

		// 1. Get ClassReflection instance.
		ClassReflection cr = ClassReflection.getInstance();
		// The lookup is on runnerInstance's class with a single double parameter; methodName must
		// name such a method there.
		Method method = cr.getMethod(this.runnerInstance.getClass(), methodName, double.class);

		// 2. Cast to 'double'.
		double dblValue = (Double) param;

		// 3. Invoke selected method.
		cr.invokeMethod(method, this.runnerInstance, dblValue);

	}

	public void onTweenStart(List<Object> params) {

	}

	public void onTweenUpdate(List<Object> params) {

	}

	public void onTweenComplete(List<Object> params) {

	}
}
