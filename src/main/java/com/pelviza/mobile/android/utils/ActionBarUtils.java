/*
 * Helpers for menu items and the system action bar. They enable or disable items while swapping
 * the icon tint through ViewUtils. They also find framework action bar views by resource name in
 * the android package, so their state can be read.
 */
package com.pelviza.mobile.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.ColorInt;

import com.pelviza.mobile.android.widget.ViewUtils;

public class ActionBarUtils {

    /**
     * Sets whichever drawable ViewUtils returns for the gray or cleared tint as the icon, so a
     * disabled item also looks disabled.
     */
    public static void setMenuItemEnabled(MenuItem mi, boolean enabled) {
        Drawable icon = mi.getIcon();
        Drawable tinted = null;
        if(!enabled)
            tinted = ViewUtils.tintGray(icon);
        else
            tinted = ViewUtils.clearTint(icon);

        mi.setEnabled(enabled);
        mi.setIcon(tinted);
    }
   

    public static View getActionBarContainer(Activity activity) {
        return findViewByIdName(activity, "action_bar_container");
    }
    
    /**
     * Looks up the split bar view only when the framework flag says the split bar is narrow;
     * otherwise it returns false without any view lookup.
     */
    public static boolean isSplitActionBarVisible(Activity activity) {
        if(!isSplitActionBarNarrow(activity))
            return false;
        
        View v = findViewByIdName(activity, "split_action_bar");
        
        return v!=null && v.getVisibility()==View.VISIBLE;
    }
    
    /**
     * The id is resolved in the system resources, but the boolean is read through the app
     * context's resources.
     */
    private static boolean isSplitActionBarNarrow(Context c) {
        Resources systemResources = Resources.getSystem();
        int resourceId = systemResources.getIdentifier("split_action_bar_is_narrow", "bool", "android");
        return c.getResources().getBoolean(resourceId);
    }
    
    /**
     * Tints the icon of the menu item with the given color
     * 
     * @param menuItem
     */
    public static void tintIcon(MenuItem menuItem, @ColorInt int color) {
        Drawable icon = menuItem.getIcon();
        ViewUtils.tint(icon, color);
        menuItem.setIcon(icon);
    }

    /**
     * Removes gray tint from icon of existing menu item
     * 
     * @param menuItem
     */
    public static void whitenIcon(MenuItem menuItem) {
        Drawable icon = menuItem.getIcon();
        ViewUtils.clearTint(icon);
        menuItem.setIcon(icon);
    }

    /**
     * Resolves the name as an "id" in the "android" package and searches the window's decor view,
     * so it finds framework views rather than the app's own.
     */
    private static View findViewByIdName(Activity activity, String name) {
        return activity.getWindow().getDecorView()
                       .findViewById(activity.getResources().getIdentifier(name, "id", "android"));
    }
}
