/*
 * Base service that forwards IEventDispatcher calls to the shared EventDispatcher and exchanges
 * Bundle messages with clients through a Messenger. SERVICE_MESSAGE goes through ServiceHandler to
 * handleServiceMessage, which enrolls the sender when its MessageType is REGISTER_CLIENT and then
 * calls the onHandleServiceMessage hook. UNREGISTER_CLIENT, sent as msg.what, drops the sender.
 * sendMessageTo writes the MessageType and MessageData keys that
 * BaseExtendedActivity.handleServiceMessage reads. onCreate and onDestroy add and remove the
 * COMPLETE listener for onGlobalTaskResponse.
 */
package com.dranorex.android.aplib.ext;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dranorex.android.aplib.common.Constants;
import com.dranorex.android.aplib.evt.Event;
import com.dranorex.android.aplib.evt.EventDispatcher;
import com.dranorex.android.aplib.info.GlobalTaskRec;
import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.itf.IEventDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * A common service.
 */
public abstract class BaseExtendedService extends Service implements IEventDispatcher {
	/** 이벤트 디스패쳐 */	
	private EventDispatcher _dispatcher=null;
	private String _runnerMethod="";												// a name of a runner method.

	/** 글로벌 태스크 응답 핸들러 */
	private HandlerInfo _globalTaskHandler=null;
	
	/** 서비스 메신저 */
	protected Messenger messenger=null;
	/**
	 * Registered client Messengers in arrival order; a client registered twice appears twice, and
	 * each UNREGISTER_CLIENT removes one occurrence.
	 */
	protected List<Messenger> clients=null;
	
	/** 생성자 */
	public BaseExtendedService() {
		super();
		
		_dispatcher=EventDispatcher.getInstance();
		
		messenger=new Messenger(new ServiceHandler());
		clients=new ArrayList<Messenger>();
	}
	
	private class ServiceHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Registration arrives inside a SERVICE_MESSAGE as its bundle MessageType, while
			// unregistration is its own msg.what value.
			switch(msg.what) {
				case Constants.SERVICE_MESSAGE:
					handleServiceMessage(msg);
				break;
				// A client's unbind request.
				case Constants.UNREGISTER_CLIENT:
					// List.remove uses Messenger.equals, which compares the underlying binders, so
					// replyTo must wrap the binder the client registered with.
					clients.remove(msg.replyTo);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
	
	/**
	 * 등록되어 있는 핸들러정보를 찾는다.
	 */
	@Override
	public HandlerInfo findHandlerInfo(String typeName, Object classInstance, String methodName, Class<?>... paramTypes) {
		if(_dispatcher==null) _dispatcher=EventDispatcher.getInstance();
		return _dispatcher.findHandlerInfo(typeName, classInstance, methodName, paramTypes);
	}
	
	/**
	 * 이벤트 리스너 추가
	 */
	@Override
	public HandlerInfo addEventListener(String typeName, Object classInstance, String methodName, Class<?>... paramTypes) {
		if(_dispatcher==null) _dispatcher=EventDispatcher.getInstance();
		
		if(typeName.equals(Event.ENTER_FRAME)) setRunnerMethod(methodName);
		
		return _dispatcher.addEventListener(typeName, classInstance, methodName, paramTypes);
	}
	
	/* (non-Javadoc)
	 * @see com.dranorex.android.aplib.itf.IEventDispatcher#removeEventListener(java.lang.String, com.dranorex.android.aplib.info.HandlerInfo)
	 */
	@Override
	public void removeEventListener(String typeName, HandlerInfo handlerInfo) {
		if(_dispatcher==null) _dispatcher=EventDispatcher.getInstance();
		
		_dispatcher.removeEventListener(typeName, handlerInfo);
	}
	
	public boolean hasEventListener(String typeName, Object classInstance, String methodName, Class<?>... paramTypes) {
		if(_dispatcher==null) _dispatcher=EventDispatcher.getInstance();
		return _dispatcher.hasEventListener(typeName, classInstance, methodName, paramTypes);
	}
	
	/**
	 * 이벤트 디스패치
	 */
	@Override
	public void dispatchEvent(Event event) {
		if(_dispatcher==null) _dispatcher=EventDispatcher.getInstance();
		_dispatcher.dispatchEvent(event);
	}
	
	@Override
	public String getRunnerMethod() {
		return _runnerMethod;
	}
	
	@Override
	public void setRunnerMethod(String methodName) {
		_runnerMethod=methodName;
	}
	
	@Override
	public abstract IBinder onBind(Intent intent);
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The handle is kept so onDestroy can remove this entry from the shared dispatcher.
		_globalTaskHandler=addEventListener(Event.COMPLETE, this, "onGlobalTaskResponse", GlobalTaskRec.class);
	}
	
	@Override
	public void onDestroy() {
		if(_globalTaskHandler!=null) {
			removeEventListener(Event.COMPLETE, _globalTaskHandler);
			_globalTaskHandler=null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * 글로벌 태스크를 받을 수 있도록 서비스에 핸들러를 지정한다.
	 * @param record
	 */
	public void onGlobalTaskResponse(GlobalTaskRec record) {
		
	}
	
	/**
	 * 메시지를 메신저로 보낸다.
	 * @param type
	 * @param data
	 * @param replyTo
	 */
	public void sendMessageTo(int type, Object data, Messenger replyTo) {
		// Walks backwards so clients.remove(i) after a RemoteException does not shift entries
		// still to be visited. Example: with three clients and the middle one failing, indices 2,
		// 1, 0 are visited and two remain. A null replyTo sends to every client.
		for(int i=clients.size()-1;i>=0;i--) {
			try {
				if(replyTo==null || clients.get(i).equals(replyTo)) {
					Message msg=Message.obtain(null, Constants.SERVICE_MESSAGE);
					Bundle bundle=new Bundle();
					bundle.putInt("MessageType", type);
					// Strings go in the bundle under MessageData; anything else, null included,
					// goes in msg.obj and MessageData stays absent.
					if(data instanceof String) bundle.putString("MessageData", (String)data);
					else msg.obj=data;
					msg.setData(bundle);
					clients.get(i).send(msg);
				}
			} catch(RemoteException e) {
				e.printStackTrace();
				clients.remove(i);
			}
		}
	}

	/**
	 * 메시지를 메신저로 보낸다.
	 * @param type
	 * @param data
	 */
	public void sendMessage(int type, Object data) {
		sendMessageTo(type, data, null);
	}
	
	/**
	 * 클라이언트로부터 메시지를 받으면 메시지 처리 메소드를 호출한다.
	 * @param message
	 */
	protected void handleServiceMessage(Message message) {
		// The client's replyTo is what gets added to clients and passed to the hook.
		Messenger client=message.replyTo;
		Bundle messageBundle=message.getData();
		
		int messageType=messageBundle.getInt("MessageType");
		String messageData=messageBundle.getString("MessageData");
		Object argument=message.obj;
		// A client's connect notice makes it a receiver of replies.
		if(messageType==Constants.REGISTER_CLIENT) clients.add(client);
		
		System.out.println("=================================================");
		System.out.println("messageType="+messageType+", messageData="+messageData);
		System.out.println("=================================================");
		
		onHandleServiceMessage(client, messageType, messageData, messageBundle, argument);
	}

	/**
	 * 메시지 처리를 수행한다.
	 * @param client
	 * @param messageType
	 * @param messageData
	 * @param messageBundle
	 * @param messageArgument
	 */
	protected void onHandleServiceMessage(Messenger client, int messageType, String messageData, Bundle messageBundle, Object messageArgument) {
		
	}
}
