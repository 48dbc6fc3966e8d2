/*
 * Records one deferred call. The target object, method name and parameter types are fixed at
 * construction, while the arguments and a resolver dispatcher with its name and arguments are set
 * afterwards. The outcome is stored in result.
 */
package com.dranorex.android.aplib.info;

import com.dranorex.android.aplib.itf.IEventDispatcher;

public class GlobalTaskRec {
	public Object classInstance = null;
	public String methodName = null;
	public Class<?>[] paramTypes = null;
	public Object[] params = null;
	public IEventDispatcher resolverInstance = null;
	public Object[] resolverParams = null;
	public String resolverName = "";
	public Object result = null;
	
	
	public GlobalTaskRec(Object insObj, String mthName, Class<?>... types) {
		classInstance = insObj;
		methodName = mthName;
		paramTypes = types;
	}
	
	public void setParams(Object... args) {
		params = args;
	}
	
	public void setResolver(IEventDispatcher resolver) {
		resolverInstance = resolver;
	}
	
	public void setResolverParams(Object... args) {
		resolverParams = args;
	}
	
	public void setResolverName(String name) {
		resolverName = name;
	}
	
	/**
	 * The cast is unchecked, so a wrong expected type fails only where the caller uses the value.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getResult() {
		return (T) result;
	}
	
	public void setResult(Object resultValue) {
		result = resultValue;
	}
}
