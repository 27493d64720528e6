package com.pelviza.mobile.android.common.webview;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand alone Cookie Manager that extends {@link CookieManager}. This will reuse the CookieManager that is used by the
 * web view. Cookies received in responses are stored there and sent with each request.
 * 
 */
public class HttpUrlConnectionCookieManager extends CookieManager {

    private static final String COOKIE_HDR = "Cookie";
    private static final String SET_COOKIE_HDR = "Set-Cookie";

    /**
     * The store and policy go only to the superclass. get and put below read and write the WebView
     * cookie store instead.
     */
    public HttpUrlConnectionCookieManager(CookieStore theCookieStore, CookiePolicy thePolicy) {
        super(theCookieStore, thePolicy);
    }

    @Override
    public Map<String, List<String>> get(URI theUri, Map<String, List<String>> theRequestHeaders) throws IOException {
        // The map is empty when the WebView has no cookie for the URI, so no Cookie header is
        // added.
        Map<String, List<String>> out = new HashMap<String, List<String>>();
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        String theCookieString = cookieManager.getCookie(theUri.toString());
        if (theCookieString != null) {
            List<String> thesecookies = new ArrayList<String>();
            thesecookies.add(theCookieString);
            out.put(COOKIE_HDR, thesecookies);
        }
        return out;
    }

    @Override
    public void put(URI theUri, Map<String, List<String>> theResponseHeaders) throws IOException {
        // Header names match ignoring case. Each value goes to the WebView unchanged, with its
        // attributes, as a full Set-Cookie string.
        for (String header : theResponseHeaders.keySet()) {
            if (SET_COOKIE_HDR.equalsIgnoreCase(header)) {
                // cycle through all cookies of the header
                for (String theCookie : theResponseHeaders.get(header)) {
                    android.webkit.CookieManager.getInstance().setCookie(theUri.toString(), theCookie);
                }
            }
        }

    }

    /**
     * There is no java.net CookieStore to return, because cookies live only in the WebView store.
     */
    @Override
    public CookieStore getCookieStore() {
        throw new UnsupportedOperationException();
    }
}
