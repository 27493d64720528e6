package com.pelviza.mobile.android.common.webview;

import com.pelviza.mobile.android.logging.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;

/**
 * Utilities for working with Javascript
 */
public class JavaScriptUtils {

    /**
     * Takes a Java string and returns the string encode for passing to Javascript.
     */
    public static String encodeForJs(String s) {
        String jsString = s;
        try {
            // Example: "a b's $" becomes "a%20b%5C%27s%20%5C%24", because quoteReplacement puts a
            // backslash before "$" and "\". Null input throws.
            jsString = URLEncoder.encode(Matcher.quoteReplacement(s), "UTF-8");
            jsString = jsString.replaceAll("\\+", "%20"); //URLEncoder converts spaces to "+", encode them as %20 instead
            jsString = jsString.replaceAll("%27", "%5C%27"); // URLEncoder encodes " ' " as "%27"; we're replacing it with "\'"
        }
        catch (UnsupportedEncodingException e) {
            AppLog.error("WorkApp", "JavaScriptUtils:: Exception while encoding text for JS injection " + e);
        }
        return jsString;
    }
}
