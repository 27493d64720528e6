/*
 * Single-method contract a push provider implements to perform registration.
 */
package com.pelviza.mobile.android.alerts.pushnotifications.registarar;

public interface IPushNotificationProvider {
	void register();
}
