/*
 * Downloads a URL's body as text over HttpURLConnection, returning it with the URL the connection
 * ended on, and clears session cookies through CookieHelper. readRemoteDocument never throws an
 * IOException: on failure it logs and returns whatever text was read, with a null final URL.
 */
package com.pelviza.mobile.android.http;

import android.content.Context;

import com.pelviza.mobile.android.common.webview.CookieHelper;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	public static class HTMLReadResult {
		StringBuilder contents;
		URL finalURL;
		
		HTMLReadResult(StringBuilder contents, URL finalURL) {
			this.contents = contents;
			this.finalURL = finalURL;
		}
	}
	
	public static HTMLReadResult readRemoteDocument(String urlStr) {
		URL url = null;
		HttpURLConnection urlConnection = null;
		StringBuilder contents = new StringBuilder();
		
		try {
			URL remoteUrl = new URL(urlStr);
			urlConnection = (HttpURLConnection)remoteUrl.openConnection();
			try {
				InputStream in = urlConnection.getInputStream();
				// Decodes with the platform's default charset, appending one char per read.
				InputStreamReader reader = new InputStreamReader(in);
				Reader bufferedReader = new BufferedReader(reader);
				int ch = 0;
				while(true) {
					ch = bufferedReader.read();
					if(ch == -1) {
						break;
					}
					contents.append((char)ch);
				}
				// Taken after reading so it is the URL the connection finally reached, which can
				// differ from urlStr after a redirect.
				url = urlConnection.getURL();
			}
			finally {
				urlConnection.disconnect();
			}
			
		} catch (IOException e) {
			AppLog.error("KronosMobile", "Error loading URL: " + urlStr);
		}
		
		return new HTMLReadResult(contents, url);
	}
	
	public static void clearAppSessionCookies(Context appContext) {
		CookieHelper.clearSessionCookies();
	}
}
