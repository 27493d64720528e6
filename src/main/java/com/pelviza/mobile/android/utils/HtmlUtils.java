/*
 * Parses an HTML string into styled text, using the legacy-mode flag on API 24 and above and the
 * one-argument call on older versions.
 */
package com.pelviza.mobile.android.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {

    @SuppressWarnings("deprecation")
	public static Spanned fromHtmlCompat(String html) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }
}
