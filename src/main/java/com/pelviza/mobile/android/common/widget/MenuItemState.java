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
   /**Last item count.*/
   private int count = -1;

   /**
    * Attach a MenuItem to be managed by this.
    * @param menuItem
    */
   public void attachMenuItem(MenuItem menuItem){
      // Replays the last visible, enabled and count values onto the new item, so state set before
      // attaching is kept. A count of -1 means never set.
      this.menuItem = menuItem;
      setVisible(visible);
      setActive(enabled);
      if (count > -1) {
         setCount(count);
      }
   }

   /**
    * Sets the count displayed by the current MenuItem.
    * @param count the new icon status.
    */
   public void setCount(int count) {
      // Stored even when no item is attached, and applied by the next attachMenuItem.
      this.count = count;
      if (menuItem != null){
         //Update the icon status.
         ActionBarUtils.tintIcon(menuItem, count);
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
