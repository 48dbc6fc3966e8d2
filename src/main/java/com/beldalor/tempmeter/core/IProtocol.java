/*
 * Declares a start/stop lifecycle that protocol implementations must provide.
 */
package com.beldalor.tempmeter.core;

public interface IProtocol {

	public void start();
	public void stop();
}
