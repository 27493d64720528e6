package com.pelviza.mobile.android.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginManager;

/**
 * The Cordova interface a CordovaWebViewFragment hands to its plugins: Cordova's own activity
 * handling, plus the host activity's options menu. Plugin messages go to onMessage, which the
 * fragment overrides to reach its host.
 */
public class CordovaActivityBridge extends CordovaInterfaceImpl implements CordovaHost, KMCordovaInterface
{
    private Menu menu;

    public CordovaActivityBridge(final Activity activity)
    {
        super(activity);
    }

    /**
     * Called once the web view holds its plugin manager; a result that arrived before is
     * delivered now.
     */
    public void setPluginManager(final PluginManager pluginManager)
    {
        this.onCordovaInit(pluginManager);
    }

    /**
     * Hands an activity result to the plugin that started the activity.
     */
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        return this.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void prepareOptionsMenu(final Menu menu)
    {
        this.menu = menu;
    }

    @Override
    public void setMenu(final Menu menu)
    {
        this.prepareOptionsMenu(menu);
    }

    @Override
    public Menu getMenu()
    {
        return this.menu;
    }

    @Override
    public void restoreState(final Bundle state)
    {
        this.restoreInstanceState(state);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedState)
    {
        this.restoreState(savedState);
    }
}
