package com.pelviza.mobile.android.common.webview;

import android.webkit.JavascriptInterface;

/**
 * JavaScriptInterface
 * 
 * Interface which lets javascript inform the app's state regarding unsaved data in the web page.
 * 
 */
public class JavaScriptInterface {
    private UnsavedDataListener usdListener;

    /**
     * Constructor
     */
    public JavaScriptInterface(UnsavedDataListener listener) {
        // The listener must not be null, because setUnsavedData calls it without a check.
        usdListener = listener;
    }

    /**
     * This method is called from within the web page via Javascript. This signals to the app code whether or not there
     * is unsaved data currently on the web page.
     * 
     * @param isUnsavedData
     *            boolean indicating whether unsaved data exists
     * 
     */

    @JavascriptInterface
    public void setUnsavedData(boolean isUnsavedData) {
        System.out.println("Unsaved Data.............." + isUnsavedData);
        // Every call reaches the listener, including repeats of the same state.
        usdListener.onUnsavedDataStateChange(isUnsavedData);
    }

    public interface UnsavedDataListener {
        public void onUnsavedDataStateChange(boolean isUnsavedData);
    }

}
