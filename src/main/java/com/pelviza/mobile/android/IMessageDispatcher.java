/*
 * A contract with a single method for handing a KMMessage to some dispatcher.
 */
package com.pelviza.mobile.android;

public interface IMessageDispatcher
{
   public void sendMessage(KMMessage message);
}
