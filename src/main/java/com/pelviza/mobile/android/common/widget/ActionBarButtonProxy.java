package com.pelviza.mobile.android.common.widget;

import android.view.MenuItem;

import com.pelviza.mobile.android.utils.ActionBarUtils;

/**
 * This class provides a generic proxy wrapper around an Android ActionBar button. This allows us
 * to define current state of the button on Activity creation, and change this state at any time
 * thereafter without worrying about whether or not it is properly defined by the layout yet.
 */

public class ActionBarButtonProxy {

    // injected action bar item
    protected MenuItem actionBarItem=null;
    
    private boolean visible=true;
    private boolean enabled=true;
    private int color=-1;
    private boolean colorSet=false;
    
    /**
     * Replays any state set before the menu item existed, so callers can configure the proxy
     * before the layout supplies the item.
     */
    public void injectActionBarItem(MenuItem item)
    {
        actionBarItem=item;
        setVisibility(visible);
        setEnabled(enabled);
        // Replay the color only if one was set, since any int value is a valid ARGB color.
        if(colorSet)
        {
            setColor(color);
        }
    }
    
    public void setVisibility(boolean visible)
    {
        this.visible=visible;
        if(actionBarItem!=null)
        {
            actionBarItem.setVisible(visible);
        }
    }
    
    public void setEnabled(boolean enabled)
    {
        this.enabled=enabled;
        if(actionBarItem!=null)
        {
            ActionBarUtils.setMenuItemEnabled(actionBarItem, enabled);
        }
    }
    
    public void setColor(int color)
    {
        this.color=color;
        this.colorSet=true;
        if(actionBarItem!=null)
        {
            ActionBarUtils.tintIcon(actionBarItem, color);
        }
    }
    
}
