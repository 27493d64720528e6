package com.pelviza.cordova.plugin;

import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.PageBridge;
import org.json.JSONArray;
import org.robolectric.shadows.ShadowLooper;

/**
 * A page in a screen's Cordova web view, talking to the app's plugins as cordova.js does.
 */
public class CordovaPage
{
    private final PageBridge page;
    private int callbacks;

    /** A screen's Cordova web view (CordovaWebViewFragment's cordovaWebView), with a page from the origin. */
    public CordovaPage(final CordovaWebView webView, final String origin)
    {
        this.page = new PageBridge(webView, origin);
    }

    /** Calls a plugin action as the page's JavaScript does; returns the replies so far, main thread idled. */
    public List<String> exec(final String service, final String action, final Object... args) throws Exception
    {
        final List<String> replies = this.page.exec(service, action, service + (++this.callbacks), new JSONArray(args));
        ShadowLooper.idleMainLooper();
        replies.addAll(this.page.poll());
        return replies;
    }

    /** Replies that arrived later, e.g. after a dialog closed. */
    public List<String> poll() throws Exception
    {
        ShadowLooper.idleMainLooper();
        return this.page.poll();
    }
}
