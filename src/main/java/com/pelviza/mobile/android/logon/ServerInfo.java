package com.pelviza.mobile.android.logon;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean which contains information related to contacted servers such as the login URL,
 * the server post the login i.e. the redirect server and a boolean to indicate whether
 * if the user entered server has been contacted or not
 */
public class ServerInfo {

    /**
     * These keys name the stored JSON fields; renaming one makes existing records unreadable.
     */
    private static final String LOGON_URL = "logonURL";
    private static final String POST_LOGON_URL = "postLogonURL";
    private static final String CONTACTED = "contacted";
    private static final String WFC_MANAGED_LOGON = "wfcManagedLogon";

    /**
     * Identifies the record and never changes; the other fields are mutable.
     */
    private final String logonURL;

    private String postLogonURL;
    private boolean contacted;
    private boolean wfcManagedLogon;

    /**
     * Constructor
     * @param logonURL
     * @param postLogonURL
     * @param wfcManagedLogon
     * @param contacted
     */
    public ServerInfo(String logonURL, String postLogonURL, boolean wfcManagedLogon, boolean contacted) {
        this.logonURL = logonURL;
        this.postLogonURL = postLogonURL;
        this.wfcManagedLogon = wfcManagedLogon;
        this.contacted = contacted;
    }

    /**
     * Returns the logon url that the user has provided to login.
     * @return
     */
    public String getLogonURL() {
        return logonURL;
    }

    /**
     * Returns the server name provided by WFC after logon is successful. This
     * is the server that is used for all other subsequent calls, either through webviews
     * or otherwise.
     *
     * @return
     */
    public String getPostLogonURL() {

        // Demo mode always uses a fixed local URL
        if (KronosMobilePreferences.isInDemoMode(KronosMobile.getInstance()))
            return "http://localhost/wfc";

        // Outside demo mode this may be null, as in records created without a post-logon URL or
        // parsed without that key.
        return postLogonURL;
    }

    /**
     * Is this server contacted before or not
     * @return
     */
    public boolean isContacted() {
        return contacted;
    }

    /**
     * Was this a WFC-managed logon flow
     * @return
     */
    public boolean isWfcManagedLogon() {
        return wfcManagedLogon;
    }

    /**
     * Set a flag to indicate if this was a WFC-managed logon flow
     * @param wfcManagedLogon
     */
    public void setWfcManagedLogon(boolean wfcManagedLogon) {
        this.wfcManagedLogon = wfcManagedLogon;
    }

    /**
     * Set the post login URL that WFC redirects us to
     * @param postLogonURL
     */
    public void setPostLogonURL(String postLogonURL) {
        this.postLogonURL = postLogonURL;
    }


    /**
     * The set the contacted flag to indicate of a server has been contacted
     * @param contacted
     */
    public void setContacted(boolean contacted) {
        this.contacted = contacted;
    }

    /**
     * Serializes the current bean to JSON
     * @return
     */
    public String toJSON() {
        final JSONObject json = new JSONObject();
        try {
            json.put(LOGON_URL, logonURL);
            // org.json drops a key whose value is null, so a null post-logon URL is left out.
            // fromJSON reads the missing key back as null. A null logon URL would also be left
            // out, and fromJSON then fails.
            json.put(POST_LOGON_URL, postLogonURL);
            json.put(CONTACTED, contacted);
            json.put(WFC_MANAGED_LOGON, wfcManagedLogon);

        } catch (JSONException e) {
            // On error the JSON built so far is still returned.
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Parses the given JSON String and returns an initialized bean.
     *
     * @param jsonText
     * @return ServerInfo a filled in bean if successful, null otherwise.
     */
    public static ServerInfo fromJSON(String jsonText) {

        ServerInfo serverInfo = null;
        try {
            final JSONObject json = new JSONObject(jsonText);
            // Required: a missing logon URL or unparsable text makes this return null.
            String logonURL = json.getString(LOGON_URL);
            String postLogonURL = json.has(POST_LOGON_URL) ? json.getString(POST_LOGON_URL) : null;
            boolean contacted = json.has(CONTACTED) ? json.getBoolean(CONTACTED) : false;
            // Missing flags default to not contacted and WFC-managed.
            boolean wfcManagedLogon = json.has(WFC_MANAGED_LOGON) ? json.getBoolean(WFC_MANAGED_LOGON) : true;

            serverInfo = new ServerInfo(logonURL, postLogonURL, wfcManagedLogon, contacted);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return serverInfo;
    }
}
