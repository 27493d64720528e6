/*
 * Fetches a URL's body as text over HttpURLConnection and returns it together with the URL the
 * connection ended on. readUrl reads the stream one character at a time into a StringBuilder and
 * disconnects in a finally block. On an IOException it logs and still returns a FetchResult.
 * clearWebViewCache clears WebView session cookies.
 */
package com.pelviza.mobile.android.http;

import android.content.Context;

import com.pelviza.mobile.android.common.webview.WebViewCookies;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpLoader {
    /**
     * A malformed URL also lands in the IOException catch, since MalformedURLException is an
     * IOException. After a failure the result holds whatever text was read before it and a null
     * URL.
     */
    public static FetchResult readUrl(String requestUrl) {
        StringBuilder result = new StringBuilder();
        URL finalUrl = null;
        try {
            URL url = new URL(requestUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                //Reading from the stream
                InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(in);

                int cp = 0;
                while(cp != -1) {
                    cp = bufferedReader.read();
                    if(cp != -1) {
                        result.append((char)cp);
                    }
                }
                // finalUrl is set only after the whole body was read. After redirects were
                // followed it can differ from requestUrl.
                finalUrl = urlConnection.getURL();
            } finally {
                // Release the resources used by the HTTP connection
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            AppLog.error("UKGMobile", "Error loading URL: "+requestUrl);
        }
        return new FetchResult(result, finalUrl);
    }
    
    /**
     * Both fields are package-private with no getters, so only code in this package can read them.
     */
    public static class FetchResult {
        StringBuilder content;
        URL url;
        
        FetchResult(StringBuilder content, URL url) {
            this.content = content;
            this.url = url;
        }
    }
    
    /**
     * Only session cookies are cleared here; no cache files or databases are touched.
     */
    public static void clearWebViewCache(Context context) {
        WebViewCookies.clearSessionCookies();
    }
}
