/*
 * Holds the logon record kept for one server: the logon URL, the post-logon URL, and the contacted
 * and wfcManagedLogon flags, with a JSON string form. LogonManager2 loads a record from its
 * LogonStore, changes it through the setters and saves it back. While demo mode is on, the
 * post-logon URL and every getter built on it return a fixed local address, but toJson still
 * writes the stored value.
 */
package com.pelviza.mobile.android.logon;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.preferences.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerLogonInfo {

    private static final String logonUrlKey = "logonURL";
    private static final String postLogonUrlKey = "postLogonURL";
    private static final String contactedKey = "contacted";
    private static final String wfcManagedLogonKey = "wfcManagedLogon";

    /**
     * Key of the record; it cannot change after construction, unlike the other three fields.
     */
    private final String logonUrl;
    private String postLogonUrl;
    private boolean wfcManagedLogon;
    private boolean contacted;

    public ServerLogonInfo(String logonUrl, String postLogonUrl, boolean wfcManagedLogon, boolean contacted) {
        this.logonUrl = logonUrl;
        this.postLogonUrl = postLogonUrl;
        this.wfcManagedLogon = wfcManagedLogon;
        this.contacted = contacted;
    }

    /**
     * Missing optional keys fall back to null, false and true. A JSONException, including a
     * missing logonURL, is only printed, and the method then returns null, so callers must handle
     * a null record.
     */
    public static ServerLogonInfo fromJson(String json) {
        ServerLogonInfo info = null;
        try {
            JSONObject serverInfoJson = new JSONObject(json);
            String logonUrl = serverInfoJson.getString(logonUrlKey);
            String postLogonUrl = null;
            if (serverInfoJson.has(postLogonUrlKey)) {
                postLogonUrl = serverInfoJson.getString(postLogonUrlKey);
            }
            boolean contacted = false;
            if (serverInfoJson.has(contactedKey)) {
                contacted = serverInfoJson.getBoolean(contactedKey);
            }
            boolean wfcManagedLogon = true;// the default for the wfcManagedLogon path is true
            if (serverInfoJson.has(wfcManagedLogonKey)) {
                wfcManagedLogon = serverInfoJson.getBoolean(wfcManagedLogonKey);
            }
            info = new ServerLogonInfo(logonUrl, postLogonUrl, wfcManagedLogon, contacted);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public String getLogonUrl() {
        return logonUrl;
    }

    /**
     * Demo mode is read at each call, so one record can give different answers before and after
     * demo mode is switched.
     */
    public String getPostLogonUrl() {
        if (AppPreferences.isDemoMode(KronosMobile.getInstance())) {
            return "http://localhost/wfc";
        }
        return postLogonUrl;
    }

    /** The server the app talks to after logon: the post-logon URL. */
    public String getServerUrl() {
        return getPostLogonUrl();
    }

    /** The base that API paths are resolved against: the post-logon URL. */
    public String getStartPath() {
        return getPostLogonUrl();
    }

    /** The URL whose cookies hold the session: the post-logon URL. */
    public String getCookies() {
        return getPostLogonUrl();
    }

    /** The URL the logon credential is held for: the post-logon URL. */
    public String getCredential() {
        return getPostLogonUrl();
    }

    public boolean isContacted() {
        return contacted;
    }

    public boolean isWfcManagedLogon() {
        return wfcManagedLogon;
    }

    public void setContacted(boolean contacted) {
        this.contacted = contacted;
    }

    public void setPostLogonUrl(String postLogonUrl) {
        this.postLogonUrl = postLogonUrl;
    }

    public void setWfcManagedLogon(boolean wfcManagedLogon) {
        this.wfcManagedLogon = wfcManagedLogon;
    }

    /**
     * JSONObject.put with a null value leaves the key out, so a null postLogonUrl is written as an
     * absent key, and fromJson reads it back as null.
     */
    public String toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put(logonUrlKey, logonUrl);
            json.put(postLogonUrlKey, postLogonUrl);
            json.put(contactedKey, contacted);
            json.put(wfcManagedLogonKey, wfcManagedLogon);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

}
