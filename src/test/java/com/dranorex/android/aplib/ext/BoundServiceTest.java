/*
 * Binds a test activity to EchoService through Robolectric and checks that messages travel both
 * ways over Messengers until the activity unbinds. The shadow application is told to return this
 * service's binder for EchoService, so caller.bind reaches the instance built here. The test waits
 * for the connection's service field before it sends anything.
 */
package com.dranorex.android.aplib.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;

import com.beldalor.tempmeter.Phone;
import com.dranorex.android.aplib.Caller;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A bound BaseExtendedService and an activity exchanging messages through BaseServiceConnection.
 */
@RunWith(RobolectricTestRunner.class)
public class BoundServiceTest {

	/** The caller's service: answers each user message with its text upper-cased. */
	public static class EchoService extends BaseExtendedService {
		public final List<String> received = new ArrayList<String>();

		@Override
		public IBinder onBind(Intent intent) {
			return messenger.getBinder();
		}

		@Override
		protected void onHandleServiceMessage(Messenger client, int messageType, String messageData, Bundle messageBundle, Object messageArgument) {
			received.add(messageType + ":" + messageData);
			// Only type 7 is answered, as type 8 with the text upper-cased, so "ping" comes back
			// as "PING".
			if (messageType == 7) sendMessageTo(8, messageData.toUpperCase(), client);
		}
	}

	@Test
	public void messagesGoBothWaysUntilUnbound() {
		EchoService service = Robolectric.buildService(EchoService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), EchoService.class), service.onBind(null));
		final Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
		// Unbinding a connection that was never bound is expected not to throw.
		new BaseServiceConnection(caller).unbind();

		caller.bind(EchoService.class);
		Phone.waitUntil("the connection", 10000, () -> caller.connection(EchoService.class).service != null);
		caller.connection(EchoService.class).sendMessage(7, "ping");
		Phone.waitUntil("the answer", 10000, () -> caller.serviceMessages.size() == 1);
		assertEquals("7:ping", service.received.get(service.received.size() - 1));
		assertEquals("8:PING", caller.serviceMessages.get(0));

		// After unbind the connection entry is gone and a message the service sends reaches no
		// one. The caller therefore keeps its one message, and the service's client list is empty.
		caller.unbind();
		Phone.pass(50);
		assertNull(caller.connection(EchoService.class));
		service.sendMessage(8, "after");
		Phone.pass(50);
		assertEquals(1, caller.serviceMessages.size());
		assertTrue(service.clients.isEmpty());
	}
}
