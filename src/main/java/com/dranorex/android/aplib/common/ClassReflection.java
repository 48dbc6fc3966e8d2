package com.dranorex.android.aplib.common;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helper for calls made by name: events, global tasks, tweens and runners.
 */
public class ClassReflection {
	/**
	 * One shared instance, made on first use.
	 */
	private static ClassReflection _instance = null;

	public static ClassReflection getInstance() {
		if (_instance == null) {
			_instance = new ClassReflection();
		}
		return _instance;
	}

	/**
	 * The public method of that name and parameter types, or null when there is none.
	 */
	public Method getMethod(Class<?> c, String methodName, Class<?>... paramTypes) {
		// Only public methods, inherited ones included, are found. A missing method gives null
		// rather than an exception, so callers must check the result.
		try {
			return c.getMethod(methodName, paramTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Returns the method's result; a failure inside the method is rethrown unchecked with its cause.
	 */
	public Object invokeMethod(Method method, Object target, Object... args) {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Unwrapping to the cause means callers see the method's own exception, wrapped once,
			// not the reflection wrapper.
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Any failure, such as an unknown class or no public constructor with these types, comes back
	 * unchecked with the original as its cause.
	 */
	public Constructor<?> getConstructorFromName(String className, Class<?>[] paramTypes) {
		try {
			return Class.forName(className).getConstructor(paramTypes);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Object getInstanceFromConstructor(Constructor<?> constructor, Object... args) {
		try {
			return constructor.newInstance(args);
		} catch (InvocationTargetException e) {
			// A constructor's own exception is unwrapped the same way as in invokeMethod.
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
