/*
 * Runs a ServiceAdapter subclass against LoopbackServer and reads the finished adapter back from
 * the test activity's responses list. EchoService supplies the target URL, a progress message and
 * a ServiceResultAdapter built over the answer's JSON. The test expects the echoed HEADER to
 * surface through isError and getMessage, and BODY through getBody. A refused connection is
 * expected to leave no result but an error message.
 */
package com.dranorex.android.aplib.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranorex.android.aplib.Caller;
import com.beldalor.tempmeter.Phone;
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
 * ServiceAdapter: one HTTP POST on an AsyncTask, answered to the listener. (Its own JVM: the global
 * task, once started, holds AsyncTask's executor.)
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceAdapterTest {

	/** The caller's service: posts its parameters to the given address. */
	public static class EchoService extends ServiceAdapter {
		private final String url;

		public EchoService(IEventDispatcher initiator, Map<String, String> params, String url) {
			super(initiator, params);
			this.url = url;
		}

		/**
		 * Exposes the inherited errorMessage for the failure test.
		 */
		public String error() { return errorMessage; }

		@Override protected void setTargetURL() { targetURL = url; }
		@Override protected void preExecute() { setProgressMessage("Sending"); }
		@Override protected void postExecute() {}
		@Override protected IServiceResult createServiceResult(String jsonData) { return new ServiceResultAdapter(jsonData); }
	}

	@Test
	public void postsItsParametersAndAnswersTheListener() throws Exception {
		LoopbackServer server = new LoopbackServer(new byte[0]);
		final Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
		Map<String, String> params = new HashMap<String, String>();
		// A value containing a space checks that it survives the round trip and comes back as
		// "Oven 1".
		params.put("device", "Oven 1");

		new EchoService(caller, params, server.url("/echo")).execute();
		Phone.waitUntil("the answer", 10000, () -> caller.responses.size() == 1);
		// The listener receives the adapter itself, so its state is read from it after the call.
		EchoService done = (EchoService) caller.responses.get(0);
		assertTrue(done.isFinished());
		assertTrue(done.isSuccess());
		IServiceResult result = done.getResult();
		assertFalse(result.isError());
		assertEquals("ok", result.getMessage());
		assertEquals("Oven 1", result.getBody().get("device"));
		server.stop();
	}

	@Test
	public void unreachableServerFails() throws Exception {
		// Binding port 0 and then closing the socket gives a port that most likely has no
		// listener, so the call is refused.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		final Caller caller = Robolectric.buildActivity(Caller.class).setup().get();

		new EchoService(caller, new HashMap<String, String>(), "http://127.0.0.1:" + port + "/echo").execute();
		Phone.waitUntil("the answer", 10000, () -> caller.responses.size() == 1);
		EchoService done = (EchoService) caller.responses.get(0);
		assertFalse(done.isSuccess());
		assertNull(done.getResult());
		assertNotNull(done.error());
	}
}
