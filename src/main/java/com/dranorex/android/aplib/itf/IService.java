/*
 * Exposes a service call's finished and success flags, typed result and response target.
 */
package com.dranorex.android.aplib.itf;

import com.dranorex.android.aplib.info.ResponseInfo;

public interface IService {

	public boolean isFinished();
	public boolean isSuccess();
	public <R extends IServiceResult> R getResult();
	public ResponseInfo getResponseInfo();
	
}
