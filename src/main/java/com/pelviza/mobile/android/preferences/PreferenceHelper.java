/*
 * Caches one ServerInfo per key as JSON in a private shared-preferences file, under keys prefixed
 * with "info::". A read that finds nothing creates a default entry and stores it.
 */
package com.pelviza.mobile.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelviza.mobile.android.logon.ServerInfo;

public class PreferenceHelper implements IPreferenceHelper {

    private static final String KEY_PREFIX = "info::";
    private static final String SERVER_PREF_CATEGORY = "kronos.server.prefs";

    @Override
    public void writeServerInfo(Context c, ServerInfo info) {
        // Writes are keyed by the logon URL, so a later read finds this entry only when its
        // cacheKey equals that URL.
        String key = makeKey(info.getLogonURL());
        // commit() writes synchronously.
        SharedPreferences prefs = c.getSharedPreferences(SERVER_PREF_CATEGORY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, info.toJSON());
        editor.commit();
    }

    @Override
    public ServerInfo readServerInfo(Context c, String cacheKey) {
        String key = makeKey(cacheKey);
        SharedPreferences prefs = c.getSharedPreferences(SERVER_PREF_CATEGORY, Context.MODE_PRIVATE);
        String json = prefs.getString(key, null);
        ServerInfo si = null;
        if(json == null) {
            // On a miss, a ServerInfo is built from cacheKey and stored at once, so the next read
            // takes the JSON branch.
            si = new ServerInfo(cacheKey, null, true, false);

            writeServerInfo(c, si);
        } else {
            si = ServerInfo.fromJSON(json);
        }
        return si;
    }

    private String makeKey(String cacheKey) {
        return KEY_PREFIX + cacheKey;
    }


}
