/*
 * Implements IMessageDispatcher by passing each message to the static KronosMobile.sendAppMessage.
 */
package com.pelviza.mobile.android;

public class MessageDispatcher implements IMessageDispatcher {

	public void sendMessage(KMMessage message) {
		KronosMobile.sendAppMessage(message);

	}

}
