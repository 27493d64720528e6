/*
 * Accessors for common HTTP cache and response headers; every getter shown returns null, so
 * callers must handle null for each header, including the cookie map.
 */
package com.pelviza.mobile.android.http.cache;

import java.util.Map;

 @SuppressWarnings("unused")
public class Headers {

    public String getContentDisposition() {
        return null;
    }

    public String getExpires() {
        return null;
    }

    public String getCacheControl() {
        return null;
    }

    public Object getPragma() {
        return null;
    }

    public String getEtag() {
        return null;
    }

    public String getLastModified() {
        return null;
    }

    public String getLocation() {
        return null;
    }

    public Map<String, String> getSetCookie() {
        return null;
    }

}
