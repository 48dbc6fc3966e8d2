/*
 * Connects an activity to a bound service through two Messengers. One wraps the service's binder
 * for sending, and the other wraps this Handler so the service has an address to reply to. On
 * connect, it records the component name and registers by sending a REGISTER_CLIENT user message.
 * unbind instead sends UNREGISTER_CLIENT as the raw message code. Replies coded SERVICE_MESSAGE
 * become ServiceEvents dispatched on the owning activity. sendMessageTo needs onServiceConnected
 * to have run first, because service is null before that and again after disconnection.
 */
package com.dranorex.android.aplib.ext;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dranorex.android.aplib.common.Constants;
import com.dranorex.android.aplib.evt.ServiceEvent;

public class BaseServiceConnection extends Handler implements ServiceConnection {
	
	/**
	 * Sending side, wrapping the service's binder; null until onServiceConnected and again after
	 * onServiceDisconnected.
	 */
	public  Messenger               service = null;
	/**
	 * Receiving side, wrapping this Handler; it is set as replyTo on every outgoing message so the
	 * service's answers arrive in handleMessage.
	 */
	public  Messenger               messenger = null;
	private BaseExtendedActivity    owner = null;
	private ComponentName           className = null;
	
	/********************************************************************
	 * Constructor
	 * @param target
	 ********************************************************************/
	public BaseServiceConnection(final BaseExtendedActivity target) {
		// The no-argument Handler constructor binds to the looper of the constructing thread, so
		// replies are handled on that thread and it must have a looper.
		super();
		
		// [1] Init.
		owner = target;
		
		// [2] Create a receiver.
		messenger = new Messenger(this);
	}
	
	/********************************************************************
	 * Unbind service.
	 ********************************************************************/
	public void unbind() {
		// Before onServiceConnected and after onServiceDisconnected there is no service to tell.
		if (service == null) return;
		try {
			// Unbind request message
			Message msg = Message.obtain(null, Constants.UNREGISTER_CLIENT);
			// The reply address tells the service which client to drop.
			msg.replyTo = messenger;
			service.send(msg);
		}
		catch(final RemoteException e) {
			e.printStackTrace();			
		}
	}
	
	/********************************************************************
	 * Returns the service name.
	 * 
	 * @return
	 ********************************************************************/
	public ComponentName getClassName() {
		return className;
	}
	
	/********************************************************************
	 * On service connected, initialize.
	 ********************************************************************/
	@Override
	public void onServiceConnected(ComponentName cls, IBinder binder) {
        className = cls;
		// The registration below goes through sendMessage, so it reaches the service as a
		// SERVICE_MESSAGE whose bundle carries MessageType REGISTER_CLIENT, not as a
		// REGISTER_CLIENT message code.
		service = new Messenger(binder);
		
		System.out.println("=================================================");
		System.out.println("Service attached. [" + className.toString() + "]");
		System.out.println("=================================================");
		
		// Connected notification message type
		sendMessage(Constants.REGISTER_CLIENT, null);
	}
	
	/********************************************************************
	 * Send a user message to the service.
	 * 
	 * @param type
	 * @param data
	 * @param target
	 ********************************************************************/
	public void sendMessageTo(int type, final Object data, final Messenger target) {
		try {
			// User message
			Message msg = Message.obtain(null, Constants.SERVICE_MESSAGE);
			msg.replyTo = messenger;
			
			final Bundle bundle = new Bundle();
			// The message code is always SERVICE_MESSAGE; the caller's type travels only in the
			// bundle under "MessageType".
			bundle.putInt("MessageType", type);
			
			// Strings go into the bundle under "MessageData"; anything else, including null, goes
			// into msg.obj. For example, sendMessage(5, "hi") yields bundle {MessageType=5,
			// MessageData="hi"}, while sendMessage(5, 42) yields bundle {MessageType=5} with obj
			// 42.
			if (data != null && data instanceof String) {
				bundle.putString("MessageData", data.toString());
			}
			else {
				msg.obj = data;
			}
			
			msg.setData(bundle);
			service.send(msg);
		}
		catch(final RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/********************************************************************
	 * Send a user message. 
	 * 
	 * @param type
	 * @param data
	 ********************************************************************/
	public void sendMessage(int type, final Object data) {
		// Passes null as the target Messenger.
		sendMessageTo(type, data, null);
	}
	
	/********************************************************************
	 * On service disconnected
	 ********************************************************************/
	@Override
	public void onServiceDisconnected(ComponentName cls) {
		// Once this is null, unbind returns at once until the service connects again.
		service = null;
		
		System.out.println("=================================================");
		System.out.println("Service disconnected. [" + cls + "]");
		System.out.println("=================================================");
	}		
	
	/********************************************************************
	 * Message handler. Handle incoming message here.
	 ********************************************************************/
	@Override
	public void handleMessage(final Message msg) {
		switch(msg.what) {
		case Constants.SERVICE_MESSAGE:
			// Wraps this connection and the raw message in an event aimed at the owner's
			// "handleServiceMessage" method, so the activity reads type and data from the message
			// itself.
			final ServiceEvent sevt = new ServiceEvent(owner, "handleServiceMessage", this, msg);
			owner.dispatchEvent(sevt);
			break;
			
		default:
			// Every other code goes to Handler's default handling.
			super.handleMessage(msg);
            break;
        }
	}
}
