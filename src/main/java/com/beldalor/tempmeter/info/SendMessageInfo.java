/*
 * Mutable record of one socket request and its reply: the dispatcher to notify, the command and
 * message text, three timestamps starting at -1, timing and retry counters, and the response
 * string.
 */
package com.beldalor.tempmeter.info;

import com.dranorex.android.aplib.itf.IEventDispatcher;

public class SendMessageInfo {
	public IEventDispatcher responder = null;
	public String command = "";
	public String message = "";
	public String original = "";
	public long appendTime = -1;
	public long processedTime = -1;
	public long respondTime = -1;
	public int elapsedTime = 0;
	public int retryCount = 0;
	public String response = "";
}
