/*
 * Relays each unsaved-data change to the one listener given at construction, printing the new flag
 * to standard output before forwarding it.
 */
package com.pelviza.mobile.android.common.webview;

/**
 * Forwards changes of the unsaved-data state to a listener.
 */
public class UnsavedDataNotifier {
    private UnsavedDataListener listener;

    public interface UnsavedDataListener {
        public void onUnsavedData(boolean unsaved);
    }

    public UnsavedDataNotifier(UnsavedDataListener listener) {
        this.listener = listener;
    }

    public void onUnsavedDataChanged(boolean unsaved) {
        System.out.println("Unsaved Data.............."+unsaved);
        listener.onUnsavedData(unsaved);
    }
}
