/*
 * Runs as a background AsyncTask that drains a queue of reflective call records oldest first. Each
 * pass takes the head record, looks up the named method on the record's instance by its parameter
 * types, invokes it and stores the result on the record. It then dispatches a COMPLETE event
 * naming "onGlobalTaskResponse" to the resolver, which defaults to the instance itself. The loop
 * then sleeps 100 ms and repeats until the task is cancelled, so records can be queued at any time
 * after execute. Both the call and the event dispatch happen on the worker thread.
 */
package com.dranorex.android.aplib.ext;

import android.os.AsyncTask;

import com.dranorex.android.aplib.common.ClassReflection;
import com.dranorex.android.aplib.evt.Event;
import com.dranorex.android.aplib.info.GlobalTaskRec;
import com.dranorex.android.aplib.itf.IEventDispatcher;

import java.lang.reflect.Method;
import java.util.Vector;

public class GlobalTask extends AsyncTask<Void, Long, Boolean> {
	
	/**
	 * Records are appended at the tail and taken from index 0, giving first-in first-out order.
	 */
	private volatile Vector<GlobalTaskRec>       _tasks = new Vector<GlobalTaskRec>();
	private volatile boolean                     bContinue = true;
	
	public void addTask(final GlobalTaskRec record) {
		_tasks.add(record);
	}
	
	public void removeTask(final GlobalTaskRec record) {
		_tasks.remove(record);
	}
	
	/**
	 * Returns null when the queue is empty; otherwise removes and returns the oldest record.
	 */
	public GlobalTaskRec fetchTask() {
		GlobalTaskRec record = null;
		if (_tasks.size() > 0) {
			record = _tasks.get(0);
			_tasks.remove(0);
		}
		return record;
	}
	
	public void clearTasks() {
		_tasks.clear();
	}
	
	@Override
	protected void onPreExecute() {
		System.out.println("GlobalTask starting....");
	}
	
	@Override
	protected void onPostExecute(final Boolean result) {
		System.out.println("GlobalTask terminated....[" + result + "]");
	}
	
	@Override
	protected void onCancelled() {
		this.bContinue = false;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		System.out.println("GlobalTask activated...");
		
		// onCancelled runs only after this returns, so a cancel is also seen through isCancelled.
		while(bContinue && !isCancelled()) {
			final GlobalTaskRec rec = fetchTask();
			
			if (rec != null) {
				// Only as many arguments as paramTypes has are passed, so params needs at least
				// that many entries; with two types and params [a, b, c], only a and b are used.
				final Object[] passParams = new Object[rec.paramTypes.length];
				for (int i = 0; i < rec.paramTypes.length; i++) {
					passParams[i] = rec.params[i];
				}
				
				final ClassReflection cr = ClassReflection.getInstance();
				final Method method = cr.getMethod(rec.classInstance.getClass(), rec.methodName, rec.paramTypes);
				if (method != null) {
					final Object result = cr.invokeMethod(method, rec.classInstance, passParams);
					rec.setResult(result);
					
					if (rec.resolverInstance == null) {
						// Without a resolver, the target instance itself must implement
						// IEventDispatcher or this cast throws ClassCastException.
						rec.resolverInstance = (IEventDispatcher)rec.classInstance;
					}
					
					Event evt = new Event(Event.COMPLETE, rec.resolverInstance, "onGlobalTaskResponse", rec);
					// The event is dispatched on this background thread, not the UI thread.
					rec.resolverInstance.dispatchEvent(evt);
				}
				else {
					System.out.println("\t======> Method not found [" + rec.classInstance.getClass() + "::" + rec.methodName + "]");
				}
			}			
			
			// Polls every 100 ms until the task is cancelled.
			try { Thread.sleep(100); } catch (InterruptedException ie) {}
		}
		
		// Returns true whether the loop ended through the flag or through cancellation.
		return true;
	}
}
