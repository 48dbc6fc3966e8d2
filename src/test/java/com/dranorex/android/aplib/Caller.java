/*
 * Records what the library delivers to an activity so tests can check it: the last alert answer,
 * each service response in order, and each handled service message as "type:data". bind, unbind
 * and connection expose the base class's service binding to tests.
 */
package com.dranorex.android.aplib;

import android.os.Bundle;

import com.dranorex.android.aplib.ext.BaseExtendedActivity;
import com.dranorex.android.aplib.ext.BaseServiceConnection;
import com.dranorex.android.aplib.itf.IService;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's caller: an activity that takes alert answers, service responses and bound-service
 * messages.
 */
public class Caller extends BaseExtendedActivity {
	/**
	 * Stays 0 until onAnswer runs, and each later answer overwrites it.
	 */
	public int answer = 0;
	public final List<IService> responses = new ArrayList<IService>();
	public final List<String> serviceMessages = new ArrayList<String>();

	public void onAnswer(int result) {
		answer = result;
	}

	@Override
	public void onServiceResponse(IService service) {
		responses.add(service);
	}

	@Override
	protected void onHandleServiceMessage(BaseServiceConnection conn, int messageType, String messageData, Bundle messageBundle, Object messageArgument) {
		// Only the type and data are kept; the bundle and the argument are dropped.
		serviceMessages.add(messageType + ":" + messageData);
	}

	public void bind(Class<?> service) {
		bindService(service);
	}

	public void unbind() {
		unbindService();
	}

	public BaseServiceConnection connection(Class<?> service) {
		return getServiceConnection(service.getName());
	}

	@Override
	public String getActivityName() {
		return "Caller";
	}
}
