/*
 * Saves per-server logon info as JSON strings in a private SharedPreferences file, keyed by
 * "info::" plus the logon URL. loadLogon and saveLogon share the same key scheme. A missing entry
 * is created with defaults and saved at once, so every URL that has been loaded has a stored entry
 * afterwards.
 */
package com.pelviza.mobile.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelviza.mobile.android.logon.ServerLogonInfo;

public class SharedLogonInfoStore implements LogonStore {

    private static final String KEY_PREFIX = "info::";
    private static final String PREFS_NAME = "kronos.server.prefs";


    private String prefixKey( String key ) {
        return KEY_PREFIX + key;
    }

    @Override
    public void saveLogon( Context context, ServerLogonInfo serverNode ) {
        // For example, a logon URL of "abc" is stored under the key "info::abc".
        String key = prefixKey( serverNode.getLogonUrl() );
        SharedPreferences settings = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( key, serverNode.toJson() );
        // commit writes synchronously and blocks until the file is written.
        editor.commit();
    }

    @Override
    public ServerLogonInfo loadLogon( Context context, String url ) {
        String key = prefixKey( url );
        SharedPreferences settings = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
        String json = settings.getString( key, null );
        // A first load for a URL builds a default node and persists it, so the next load parses
        // the saved JSON instead.
        if ( json == null ) {
            ServerLogonInfo node = new ServerLogonInfo( url, null, true, false );
            saveLogon( context, node );
            return node;
        }
        return ServerLogonInfo.fromJson( json );
    }

}
