package com.pelviza.mobile.android.common.webview;

import java.net.HttpCookie;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes cookies into the WebView cookie store and reads them back from it.
 */
public class CookieHelper {

    public static final String COOKIE_WFC_MOBILE_SESSION_TO = "WFC_MOBILE_SESSION_TO";

    public static final long MAX_AGE_UNSPECIFIED = -1;

    public static void setCookie(String url, HttpCookie cookie) {
        String expirationString = getCookieExpirationString(cookie);
        // The path is always "/", whatever path the HttpCookie has. Name "a", value "b" and domain
        // D give "a=b; expires=...; domain=D;path=/".
        String cookieString = cookie.getName() + "=" + cookie.getValue() + expirationString + "; domain="
                + cookie.getDomain() + ";path=/";
        android.webkit.CookieManager.getInstance().setCookie(url, cookieString);
    }

    public static void setCookies(String url, java.util.List<HttpCookie> cookies) {
        for (HttpCookie cookie : cookies) {
            setCookie(url, cookie);
        }
    }

    /**
     * Removes all session cookies, which have no expiration date
     */
    public static void clearSessionCookies() {
        // The null argument means no completion callback.
        android.webkit.CookieManager.getInstance().removeSessionCookies(null);
    }

    public static String getCookieValue(String url, String cookieNameContains) {
        String cookieValue = null;
        String cookies = android.webkit.CookieManager.getInstance().getCookie(url);
        if ((cookies != null) && cookies.length() > 0) {
            // Matching is by substring on each "name=value" piece, so a value can match too. The
            // last match wins, and null is returned when nothing matches.
            for (String cookie : cookies.split(";")) {
                if (cookie.contains(cookieNameContains)) {
                    cookieValue = cookie.split("=", 2)[1];
                }
            }

        }
        return cookieValue;
    }

    public static boolean isCookiePresent(String url, String cookieNameContains) {        
        String cookies = android.webkit.CookieManager.getInstance().getCookie(url);
        return (cookies != null && cookies.contains(cookieNameContains));        
    }

    public static String getCookieExpirationString(HttpCookie cookie) {
        String expirationString = "";

        long maxAge = cookie.getMaxAge();
        // -1 (MAX_AGE_UNSPECIFIED) gives an empty string, which makes a session cookie. Otherwise
        // maxAge 3600 expires one hour from now, printed in GMT. The HH pattern prints hours 0-23,
        // so midnight prints as 00.
        if (maxAge != MAX_AGE_UNSPECIFIED) {
            // Cookie is set to expire.

            // Calculate the Date on which we want the cookie to expire (max-age is in seconds).
            Date now = new Date();
            Date expiryDate = new Date(now.getTime() + maxAge * 1000L);
            if (expiryDate != null) {
                // Format the expiration date in GMT form.
                DateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                expirationString = "; expires=" + df.format(expiryDate);
            }
        }
        return expirationString;
    }

}
