/*
 * Registers easing setups under integer ids and evaluates them later. factor pairs a new EaseType,
 * whose curve may be picked at random, with a method name, stores both in a static map and returns
 * the id. runFactor looks up that id, resolves the named EaseType method through ClassReflection
 * and invokes it on the stored instance with four numeric arguments. factor must therefore run
 * before runFactor for a given id.
 */
package com.dranorex.android.aplib.tools.tweener;

import com.dranorex.android.aplib.common.ClassReflection;
import com.dranorex.android.aplib.tools.misc.Misc;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Easing {
	/* Class Dependencies:
	 * 	ClassReflection (com.dranorex.android.aplib.common)
	 * 	Misc (com.dranorex.android.aplib.tools.misc)
	 * 	EaseType (com.dranorex.android.aplib.tools.tweener)
	 */
	
	public static final String NONE		= "EaseNone";
	public static final String IN		= "EaseIn";
	public static final String OUT		= "EaseOut";
	public static final String INOUT	= "EaseInOut";
	
	public static final String RANDOM 	= "Random";
	public static final String BACK 	= "Back";
	public static final String BOUNCE 	= "Bounce";
	public static final String CIRCLE 	= "Circle";
	public static final String CUBIC 	= "Cubic";
	public static final String ELASTIC 	= "Elastic";
	public static final String EXPO  	= "Expo";
	public static final String LINEAR 	= "Linear";
	public static final String QUAD 	= "Quad";
	public static final String QUART 	= "Quart";
	public static final String QUINT 	= "Quint";
	public static final String SINE 	= "Sine";
	
	public static final String[] SET	= new String[]{BACK, BOUNCE, CIRCLE, CUBIC, ELASTIC, EXPO, LINEAR,
												   QUAD, QUART, QUINT, SINE};
	public static final String[] METHOD	= new String[]{IN, OUT, INOUT};
	
	/**
	 * Each value is {EaseType instance, requested type name, method name}; runFactor reads slots 0
	 * and 2.
	 */
	private static Map<Integer, Object[]> _factorMap = new HashMap<Integer, Object[]>();
	private static int _nextFactorId = 1; //Start index at 1, 0 will be the only null case
	
	private final String _name = "Easing";
	
	public Easing()
	{
		
	}
	
	public String getClassName()
	{
		return "Easing";
	}
	
	//Factor will accept time, beginValue, changeValue, duration
	//  returns result is value to be applied
	public static double runFactor(int factorId, Object... params)
	{
		ClassReflection cr = ClassReflection.getInstance();
		Method methodRef = null;
		
		// An id never returned by factor yields null here, and the next line then throws
		// NullPointerException.
		Object[] runParam = _factorMap.get(factorId);
		String paramMethodName = (String)runParam[2];
		String method = paramMethodName;
		// A random method is drawn again on every call, whereas a random curve type was fixed once
		// by factor.
		if (paramMethodName.equals(Easing.RANDOM))
		{
			method = Easing.METHOD[Misc.random(Easing.METHOD.length-1)];
		}
		
		if (method.equals(Easing.NONE))
		{
			methodRef = cr.getMethod(EaseType.class, "easeNone", double.class, double.class, double.class, double.class);
		}
		else if (method.equals(Easing.IN))
		{
			methodRef = cr.getMethod(EaseType.class, "easeIn", double.class, double.class, double.class, double.class);
		}
		else if (method.equals(Easing.OUT))
		{
			methodRef = cr.getMethod(EaseType.class, "easeOut", double.class, double.class, double.class, double.class);
		}
		else if (method.equals(Easing.INOUT))
		{
			methodRef = cr.getMethod(EaseType.class, "easeInOut", double.class, double.class, double.class, double.class);
		}
			
		// params[0] to params[3] become t, b, c and d of the chosen method; fewer than four
		// entries throws ArrayIndexOutOfBoundsException.
		return (Double)cr.invokeMethod(methodRef, runParam[0],
													params[0], params[1],
													params[2], params[3]);
	}
	
	public static int factor(String type, String methodName)
	{
		// Ids count up from 1 and are not reused, so each call adds a new map entry even for
		// identical arguments.
		int currentId = _nextFactorId;
		_nextFactorId++;
		
		EaseType easeType;
		
		if (type.equals(Easing.RANDOM))
		{
			easeType = new EaseType(Easing.SET[Misc.random(Easing.SET.length-1)]);
		}
		else
		{
			easeType = new EaseType(type);
		}
		
		_factorMap.put(currentId, new Object[]{easeType, type, methodName});
		
		return currentId;
	}
}
