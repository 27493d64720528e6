/*
 * Forwards each session data result to the application-wide postEvent.
 */
package com.pelviza.mobile.android;

public class SessionEventListener implements ResultHandler
{
	@Override
    public void onResult (SessionData sessionData)
    {
		KronosMobile.postEvent (sessionData);
    }
}
