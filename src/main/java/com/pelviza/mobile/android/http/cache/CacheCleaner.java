/*
 * Deletes the two WebView database files named below when they appear in the context's database
 * list, leaving every other database in place.
 */
package com.pelviza.mobile.android.http.cache;

import android.content.Context;

public class CacheCleaner {
    private static final String WEBVIEW_DB = "kwebview.db"; 
    private static final String WEBVIEW_CACHE_DB = "kwebviewCache.db";

    public static void clearDatabases(Context context) {
        String[] dbs = context.databaseList();
        // A null or empty list deletes nothing.
        if(dbs != null) {
            for(int d=0;d<dbs.length;d++) {
                String db = dbs[d];
                if(WEBVIEW_DB.equals(db)) {
                    context.deleteDatabase(WEBVIEW_DB);
                } else if(WEBVIEW_CACHE_DB.equals(db)) {
                    context.deleteDatabase(WEBVIEW_CACHE_DB);
                }
            }
        }
    }
}
