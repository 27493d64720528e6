package com.pelviza.mobile.android.cordova;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import org.apache.cordova.CordovaInterface;

/**
 * Cordova interface extended with menu and state hooks. The fragment calls these from its own
 * lifecycle.
 */
public interface CordovaHost extends CordovaInterface
{
    /**
     * Handles option-menu preparations, as seen by the parent host
     *
     * @param menu
     *            &mdash; the menu object
     */
    public void prepareOptionsMenu(final Menu menu);

    /**
     * Get the activity that is creating the WebView that this interface bridges.
     */
    public Activity getActivity();
    
    /**
     * Get the base context that the Activity is created with.
     */
    public Context getContext();
    /**
     * Get this object's Menu object, which may have had it's options
     * prepared by the Host Activity
     */
    public Menu getMenu();

    /**
     * Called after the fragment saves its own state.
     */
    public void onSaveInstanceState(final Bundle state);

    /**
     * Receives the bundle that onCreate received, and is called from onStart before it.
     */
    public void restoreState(final Bundle state);  
}
