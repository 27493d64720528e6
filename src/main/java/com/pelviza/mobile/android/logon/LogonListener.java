/*
 * Callbacks reporting that a logon has started and has succeeded.
 */
package com.pelviza.mobile.android.logon;

public interface LogonListener
{
	void onLogonSuccess();

	void onLogonStarted();
}
