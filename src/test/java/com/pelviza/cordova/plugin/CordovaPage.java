package com.pelviza.cordova.plugin;

import android.app.Activity;
import android.content.res.Resources;

import com.pelviza.mobile.android.cordova.CordovaActivityBridge;

import java.util.List;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.PageBridge;
import org.json.JSONArray;
import org.robolectric.shadows.ShadowLooper;

/**
 * A Cordova web view over an activity, built the way CordovaWebViewFragment builds it (the app's
 * config.xml, its CordovaActivityBridge), with a page at the given origin talking to it.
 */
public class CordovaPage
{
    final CordovaActivityBridge bridge;
    final CordovaWebView webView;
    private final PageBridge page;
    private int callbacks;

    /** A screen's Cordova web view (CordovaWebViewFragment's bridge2 and webView2), with a page from the origin. */
    public CordovaPage(final CordovaActivityBridge bridge, final CordovaWebView webView, final String origin)
    {
        this.bridge = bridge;
        this.webView = webView;
        this.page = new PageBridge(webView, origin);
    }

    public CordovaPage(final Activity activity, final String origin)
    {
        final Resources res = activity.getResources();
        final ConfigXmlParser config = new ConfigXmlParser();
        config.parse(res.getXml(res.getIdentifier("config", "xml", activity.getPackageName())));
        this.bridge = new CordovaActivityBridge(activity);
        final CordovaWebViewImpl webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, config.getPreferences()));
        webView.init(this.bridge, config.getPluginEntries(), config.getPreferences());
        this.webView = webView;
        this.bridge.setPluginManager(this.webView.getPluginManager());
        this.page = new PageBridge(this.webView, origin);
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
