package com.pelviza.mobile.android.common.widget;

import android.view.MenuItem;

import com.pelviza.mobile.android.utils.ActionBarUtils;

/**
 * MenuItemState is a utility class to share state between ActionBarFragments. This is struggling to
 * act as a view-model for MenuItems.
 */
public class MenuItemState {
   /** Current MenuItem.*/
   protected MenuItem menuItem = null;
   /**Last visible state. */
   private boolean visible  = true;
   /**Last enabled state.*/
   private boolean enabled = true;
   /**Last icon tint colour.*/
   private int iconTint = -1;

   /**
    * Attach a MenuItem to be managed by this.
    * @param menuItem
    */
   public void attachMenuItem(MenuItem menuItem){
      // Replays the last visible, enabled and icon tint values onto the new item, so state set before
      // attaching is kept. A tint of -1 means never set.
      this.menuItem = menuItem;
      setVisible(visible);
      setActive(enabled);
      if (iconTint > -1) {
         setIconTint(iconTint);
      }
   }

   /**
    * Sets the tint colour of the current MenuItem's icon.
    * @param iconTint the new icon status.
    */
   public void setIconTint(int iconTint) {
      // Stored even when no item is attached, and applied by the next attachMenuItem.
      this.iconTint = iconTint;
      if (menuItem != null){
         //Update the icon status.
         ActionBarUtils.tintIcon(menuItem, iconTint);
      }
   }

   /**
    * Sets the enabled state of the MenuItem.
    * @param isActive true if the action is available.
    */
   public void setActive(boolean isActive) {
      enabled = isActive;
      if(menuItem != null){
         ActionBarUtils.setMenuItemEnabled(menuItem, isActive);
      }
   }

   /**
    * @param isVisible True if the action will be visible.
    */
   public void setVisible(boolean isVisible) {
      visible = isVisible;
      if(menuItem != null){
         menuItem.setVisible(isVisible);
      }
   }
}
