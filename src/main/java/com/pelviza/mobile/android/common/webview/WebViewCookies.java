package com.pelviza.mobile.android.common.webview;

import android.content.Context;
import android.webkit.CookieManager;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.logging.AppLog;

import java.net.HttpCookie;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper for reading, writing and clearing WebView cookies.
 */
public class WebViewCookies {
    public static final String SESSION_TIMEOUT_COOKIE_NAME = "WFC_MOBILE_SESSION_TO";

    /**
     * HttpCookie uses -1 to mean no max age, i.e. a session cookie.
     */
    public static final long NO_MAX_AGE = -1;
    private static Context appContext = KronosMobile.getInstance();

    /**
     * @see CookieManager#removeSessionCookies(android.webkit.ValueCallback)
     */
    public static void clearSessionCookies() {
        // A null callback means removal happens asynchronously with no completion notice.
        CookieManager.getInstance().removeSessionCookies(null);
    }

    /**
     * Appends the value of the Expires attribute including
     * the {@code "; "}.
     *
     * @param cookie The cookie to convert to attribute
     * @return The Expires attribute in the form {@code "; ExpireString"}
     */
    public static String buildExpiresAttribute(HttpCookie cookie) {
        // Any max age other than -1, including 0, produces an Expires attribute; -1 returns "" so
        // the cookie stays a session cookie.
        long delta = cookie.getMaxAge();
        String expires = "";
        if (delta != NO_MAX_AGE) {
            Date now = new Date();
            Date deltaDate = new Date(now.getTime() + delta);

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            expires = "; expires=" + dateFormat.format(deltaDate);
        }
        return expires;
    }

    /**
     * Returns the specified cookie if it exists
     *
     * @param cookieName The name of the cookie to retrieve
     * @return The cookie value string
     */
    public static String getCookieValue(String url, String cookieName) {
        // Segments are matched by substring and the last match wins. The value is everything
        // after the first '='. Returns null when the URL has no cookies.
        String cookies = CookieManager.getInstance().getCookie(url);
        String value = null;
        String[] cookiesStr;

        if (cookies != null && cookies.length() > 0) {
            cookiesStr = cookies.split(";");
            for (String cookieStr : cookiesStr) {
                if (cookieStr.contains(cookieName)) {
                    value = cookieStr.split("=", 2)[1];
                }
            }
        }
        return value;
    }

    //Method to get cookie from webkit
    public static String getCookieValueLogged(String url, String cookieName) {
        String cookieValue = null;
        String cookieNameFromWebKit = null;
        AppLog.debug("UKGMobile", "Method call: getCookieValueForWebViewCookies: " + "Getting cookie value from webkit");

        String cookies = CookieManager.getInstance().getCookie(url);
        String[] cookiesStr;
        if (cookies != null && cookies.length() > 0) {
            cookiesStr = cookies.split(";");
            for (String cookieStr : cookiesStr) {
                if (cookieStr.contains(cookieName)) {
                    // The limit of 2 keeps '=' inside values, so "a=b==" gives name "a" and value
                    // "b==".
                    String[] subCookieStr = cookieStr.split("=", 2);    // split cookie String in name and value
                    cookieNameFromWebKit = subCookieStr[0];
                    // Trimmed because segments after the first start with a space from the "; "
                    // separator.
                    if (cookieNameFromWebKit.trim().equals(cookieName)) {
                        cookieValue = subCookieStr[1];
                        AppLog.debug("UKGMobile", "Method call: getCookieValueForWebViewCookies:" + "Cookie Name =" + cookieNameFromWebKit);
                    }
                }
            }
        }
        return cookieValue;
    }

    /**
     * Checks whether the cookie exists or not
     *
     * @param cookieName The name of the cookie to check
     * @return <code>true</code> if cookie exists<br><code>false</code> if cookie doesn't exist
     */
    public static boolean hasCookie(String url, String cookieName) {
        // Matches cookieName anywhere in the cookie header, including inside values.
        String cookie = CookieManager.getInstance().getCookie(url);
        boolean exists = (cookie != null) && (cookie.contains(cookieName));

        return exists;
    }

    /**
     * Sets a single cookie for future requests.
     * <p>
     * Manually appends the Expires, domain and path attributes
     * (and SameSite/Secure for logonWithUID URLs)
     * to the cookie header string before calling
     * {@link CookieManager#setCookie(String, String)}
     * </p>
     *
     * @param url    The URL to use when storing the cookie
     * @param cookie The HttpCookie translate for future reuse
     */
    public static void setCookie(String url, HttpCookie cookie) {
        String expires = buildExpiresAttribute(cookie);
        // Path is always "/", whatever the cookie carries. Example: n=v, session, domain
        // example.com gives "n=v; domain=example.com; path=/".
        String cookieValue = cookie.getName() + "=" + cookie.getValue() + expires + (cookie.getDomain() != null ? "; domain=" + cookie.getDomain() : "") + "; path=/";
        if (url.contains("logonWithUID")) {
            // Browsers reject SameSite=None unless Secure is also set.
            cookieValue += "; SameSite = none; Secure";
        }

        CookieManager.getInstance().setCookie(url, cookieValue);
    }

    /**
     * Adds multiple cookies to the cookie store.
     *
     * @param url     The URL to use when storing the cookies
     * @param cookies Cookies to set
     */
    public static void setCookies(String url, List<HttpCookie> cookies) {

        // cookies must not be null; an empty list sets nothing.
        for (HttpCookie cookie : cookies) {
            setCookie(url, cookie);
        }
    }
}
