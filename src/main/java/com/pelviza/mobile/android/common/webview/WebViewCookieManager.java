/*
 * Routes java.net cookie handling through the Android WebView cookie store, so HTTP requests and
 * the WebView share one set of cookies. put copies every Set-Cookie value for the URI into that
 * store, and get returns its contents as a single Cookie header. The constructor's store and
 * policy reach only the superclass, which these overrides never call.
 */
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

public class WebViewCookieManager extends CookieManager {

	private static final String SET_COOKIE_HEADER = "Set-Cookie";
	private static final String COOKIE_HEADER = "Cookie";
	
	public WebViewCookieManager(CookieStore store,  CookiePolicy cookiePolicy) {
		super(store, cookiePolicy);
	}

	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
		for (String headerKey : responseHeaders.keySet()) {
			// Header names are compared ignoring case, so a lower-cased "set-cookie" key still
			// matches.
			if (SET_COOKIE_HEADER.equalsIgnoreCase(headerKey)) {
				for (String headerValue : responseHeaders.get(headerKey)) {
					android.webkit.CookieManager.getInstance().setCookie(uri.toString(), headerValue);
				}
			}
		}
	}

	@Override
	public Map<String, List<String>> get(URI uri,  Map<String, List<String>> requestHeaders) throws IOException {
		Map<String, List<String>> response = new HashMap<String, List<String>>();
		String cookies = android.webkit.CookieManager.getInstance().getCookie(uri.toString());
		// getCookie gives null when nothing is stored for the URI; the map then stays empty and no
		// Cookie header is sent.
		if (cookies != null) {
			List<String> cookieHeaders = new ArrayList<String>();
			cookieHeaders.add(cookies);
			response.put(COOKIE_HEADER, cookieHeaders);
		}
		
		return response;
	}

	@Override
	public CookieStore getCookieStore() {
		throw new UnsupportedOperationException();
	}
	
}
