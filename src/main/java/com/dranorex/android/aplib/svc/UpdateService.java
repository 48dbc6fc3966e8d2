/*
 * Supplies the hooks an update check needs from ServiceAdapter: nothing runs before or after
 * execution, the target URL is set to a fixed string, and each JSON reply is turned into an
 * UpdateServiceResult.
 */
package com.dranorex.android.aplib.svc;

import com.dranorex.android.aplib.itf.IEventDispatcher;
import com.dranorex.android.aplib.itf.IServiceResult;
import com.dranorex.android.aplib.svc.result.UpdateServiceResult;

import java.util.Map;

public class UpdateService extends ServiceAdapter {
	public UpdateService(IEventDispatcher parent,
			Map<String, String> params, IEventDispatcher listener) {
		super(parent, params, listener);
		
	}

	@Override
	protected void preExecute() {
		// DO NOTHING
	}

	@Override
	protected void postExecute() {
		// DO NOTHING
	}

	@Override
	protected void setTargetURL() {
		this.targetURL = "update server url";
	}

	@Override
	protected IServiceResult createServiceResult(String jsonResult) {
		return (IServiceResult)new UpdateServiceResult(jsonResult);
	}

}
