/*
 * Covers GlobalTask and ServiceTaskAdapter, whose HTTP calls go through the app's global task. A
 * GlobalTask runs as an AsyncTask on the thread pool executor and takes GlobalTaskRec records that
 * name a target object and a method to call. The HTTP tests call AppConstants.initConstants first,
 * then send calls to LoopbackServer one at a time, each waiting for its answer in the activity's
 * responses list. A refused connection is expected to give an error result with a message, where
 * ServiceAdapter gives no result.
 */
package com.dranorex.android.aplib.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.beldalor.tempmeter.core.AppConstants;
import com.dranorex.android.aplib.Caller;
import com.beldalor.tempmeter.Phone;
import com.dranorex.android.aplib.evt.EventDispatcher;
import com.dranorex.android.aplib.ext.GlobalTask;
import com.dranorex.android.aplib.info.GlobalTaskRec;
import com.dranorex.android.aplib.itf.IEventDispatcher;
import com.dranorex.android.aplib.itf.IServiceResult;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * ServiceTaskAdapter: HTTP calls run on the app's global task with the HttpClient of AppConstants.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTaskAdapterTest {

	/** The caller's service on the global task. */
	public static class EchoTask extends ServiceTaskAdapter {
		private final String url;

		public EchoTask(IEventDispatcher initiator, Map<String, String> params, String url) {
			super(initiator, params);
			this.url = url;
			setUseInfiniteProgress(false);
		}

		@Override protected void setTargetURL() { targetURL = url; }
		@Override protected void preExecute() {}
		@Override protected void postExecute() {}
		@Override protected IServiceResult createServiceResult(String jsonData) { return new ServiceResultAdapter(jsonData); }
	}

	/** A step for a global task's queue that notes that it has run. */
	public static class Step {
		/**
		 * volatile so that a write made on the task's thread is seen by the test's reads.
		 */
		public volatile boolean ran = false;

		public void run() {
			ran = true;
		}
	}

	@Test
	public void cancelledGlobalTaskEnds() {
		final GlobalTask task = new GlobalTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		final Step step = new Step();
		// The record names the step's run method by string, and it gets the dispatcher as its
		// resolver before addTask queues it.
		GlobalTaskRec record = new GlobalTaskRec(step, "run");
		record.setResolver(EventDispatcher.getInstance());
		task.addTask(record);
		Phone.waitUntil("the step", 10000, () -> step.ran);

		// cancel(false) does not interrupt the running thread, so the task has to act on the
		// cancel itself to reach FINISHED.
		task.cancel(false);
		Phone.waitUntil("the task to end", 10000, () -> task.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void twoCallsInARowBothAnswer() throws Exception {
		AppConstants.getInstance().initConstants();
		LoopbackServer server = new LoopbackServer(new byte[0]);
		final Caller caller = Robolectric.buildActivity(Caller.class).setup().get();

		// Each call waits for its own answer before the next one starts, so responses at i - 1
		// holds call #i and the server ends with exactly two requests.
		for (int i = 1; i <= 2; i++) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("call", "#" + i);
			new EchoTask(caller, params, server.url("/echo")).execute();
			// A final copy of i for the lambda to capture.
			final int expected = i;
			Phone.waitUntil("the answer", 10000, () -> caller.responses.size() == expected);
			EchoTask done = (EchoTask) caller.responses.get(i - 1);
			assertTrue(done.isSuccess());
			assertFalse(done.getResult().isError());
			assertEquals("#" + i, done.getResult().getBody().get("call"));
		}
		assertEquals(2, server.requests);
		server.stop();
	}

	@Test
	public void unreachableServerGivesAnErrorResult() throws Exception {
		AppConstants.getInstance().initConstants();
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		final Caller caller = Robolectric.buildActivity(Caller.class).setup().get();

		new EchoTask(caller, new HashMap<String, String>(), "http://127.0.0.1:" + port + "/echo").execute();
		Phone.waitUntil("the answer", 10000, () -> caller.responses.size() == 1);
		EchoTask done = (EchoTask) caller.responses.get(0);
		assertFalse(done.isSuccess());
		assertTrue(done.getResult().isError());
		assertTrue(done.getResult().getMessage().length() > 0);
	}
}
