/*
 * Identifies one registered event handler by a sequence id, target object, method name and
 * parameter types, and matches it against another handler or a query. Matching ignores the id, and
 * compareWithNoParams also ignores parameter types.
 */
package com.dranorex.android.aplib.info;

public class HandlerInfo {
	private long _handlerId = 0;
	private Object _classInstance = null;
	private String _methodName = "";
	private Class<?>[] _paramTypes = null;
	
	public HandlerInfo(long seqId, Object nObj, String nMthName, Class<?>... nParamTypes) {
		_handlerId = seqId;
		_classInstance = nObj;
		_methodName = nMthName;
		_paramTypes = nParamTypes;
	}

	public long getHandlerId() {
		return _handlerId;
	}
	
	public Object getClassInstance() {
		return _classInstance;
	}

	public String getMethodName() {
		return _methodName;
	}

	public Class<?>[] getParamTypes() {
		return _paramTypes;
	}
	
	public boolean compareWith(HandlerInfo handlerInfo) {
		return compareWith(handlerInfo.getClassInstance(), handlerInfo.getMethodName(), handlerInfo.getParamTypes());
	}

	public boolean compareWithNoParams(Object obj, String mthName) {
		return (_classInstance == obj) && _methodName.equals(mthName);
	}
	
	/**
	 * The target and each parameter type are compared by reference and the name by equals. The
	 * length check comes first so the loop never indexes past paramTypes: a handler taking
	 * (String) against a query with none gives false.
	 */
	public boolean compareWith(Object obj, String mthName, Class<?>... paramTypes) {
		boolean result = false;
		if ((_classInstance == obj) && 
				_methodName.equals(mthName) && 
				(_paramTypes.length == paramTypes.length)) {
			for (int i = 0; i < _paramTypes.length; i ++) {
				if (_paramTypes[i] != paramTypes[i]) return false;
			}
			return true;
		}
		return result;
	}
}
