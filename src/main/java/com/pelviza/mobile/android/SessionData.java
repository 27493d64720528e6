package com.pelviza.mobile.android;

import java.util.HashMap;
import java.util.Map;

/**
 * POJO class for containing the data related to a {@link SessionEvent}.
 *
 */
public class SessionData
{
    /**
     * Keys are free-form strings; the constants below are the expected ones. HashMap accepts null
     * keys and values.
     */
    private Map<String, Object> values = new HashMap<String, Object> ();
    private SessionEvent event;

    public static final String USER_NAME = "UserName";
    public static final String LOGON_BEAN = "LogonBean";
    public static final String SERVER_NAME = "ServerName";
    public static final String EXTRAS = "Extras";

    /**
     * The event is fixed at construction; only the values can change afterwards.
     */
    public SessionData (SessionEvent event)
    {
        this.event = event;
    }

    /**
     * Stores an arbitrary value under the given key. Use the <code>public static final String</code>
     * constants as keys.
     * @see #USER_NAME
     * @see #LOGON_BEAN
     * 
     * @param key
     * @param value
     */
    public void put (String key, Object value)
    {
        values.put (key, value);
    }

    public Object get (String key)
    {
        return values.get (key);
    }

    /**
     * Returns the backing map itself, so callers that change it change this object.
     */
    public Map<String, Object> getValues ()
    {
        return values;
    }

    public SessionEvent getEvent ()
    {
        return event;
    }

	public enum SessionEvent
	{
        SHOW_HOME_SCREEN,
        APP_LAUNCH,
        DEVICE_REBOOT,
        ONLINE_LOGIN,
        OFFLINE_LOGIN,
        SHOW_LOGON_SCREEN,
        LOGOFF,
        UNAUTHORIZED_RESPONSE,
        URI_FETCHED,
        SERVER_URI_CHANGED,
        PRE_LOGON,
        EXTRAS_EXTRAS_READ_ALL_ABOUT_IT,
        NFC_TAG_DISCOVERED,
        DEMO_LOGIN,
        INTERACTIVE_LOGIN_BEGIN,
        APP_SCREEN_PAUSED,
        APP_SCREEN_RESUMED,
        EXTEND_USER_SESSION,
        PROCEED_TO_HOME,
        PHONE_UNLOCK,
        SERVER_UNAVAILABLE,
        LOGON_QUESTIONS_START,
        LOGON_QUESTIONS_END;
	}
}
