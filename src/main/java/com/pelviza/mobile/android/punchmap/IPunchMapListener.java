/*
 * Callback that tells a listener the map display was aborted.
 */
package com.pelviza.mobile.android.punchmap;

public interface IPunchMapListener
{
    public void onAbortMapDisplay();
}
