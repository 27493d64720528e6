package com.pelviza.mobile.android.common.widget;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.preferences.LocationContextParameters;
import com.pelviza.mobile.android.test.ActivityContextWrapperFactory;
import com.pelviza.mobile.android.utils.ActionBarUtils;

/**
 * ImHereMenuItem is a derivative of MenuItemState with a (good) knowledge of context and the
 * ability to process user events appropriate to 'ImHere'.
 */
public class ImHereMenuItem extends MenuItemState {

   Context context = null;

   LocationContextParameters.LocationContextState state = null;

   public ImHereMenuItem(Context context) {
      this.context = context;
      // This default state is used until applyState or refresh supplies a real one.
      state = new LocationContextParameters.LocationContextState();
   }

   /**
    * Tints the ImHere icon with orange, or whitens it.
    *
    * @param enableOrange true to turn the icon orange.
    */
   private void setLocationIconColor(boolean enableOrange) {
      if (enableOrange) {
         int orangeTint = context.getResources().getColor(R.color.action_bar_location_context_icon_orange);
         ActionBarUtils.tintIcon(this.menuItem, orangeTint);
      }
      else {
         ActionBarUtils.whitenIcon(this.menuItem);
      }
   }

   /**
    * Attach a MenuItem to be managed by this.
    *
    * @param menuItem
    */
   @Override
   public void attachMenuItem(MenuItem menuItem) {
      super.attachMenuItem(menuItem);
      // Called after super, so the location state overrides the visible and enabled values
      // replayed there.
      applyState(state);
   }

   public void launchImHere() {
      Intent launchImHere = RestRequestFactory2.createRestIntent(context, R.string.content_type_imhere, R.string.action_view_imhere);
      // 1200 is the request code that the result carries back to onActivityResult.
      ActivityContextWrapperFactory.create(context).startActivityForResult(launchImHere, 1200);
   }

   /**
    * Supply state to control how the ImHere MenuItem is rendered.
    *
    * @param state
    */
   public void applyState(LocationContextParameters.LocationContextState state) {
      // Stored even when no item is attached, so attachMenuItem can apply it later. The state must
      // not be null.
      this.state = state;
      if (menuItem != null) {
         //Toggle its visibility
         setVisible(state.isVisible());
         //Only use the item if it is visible.
         if (state.isVisible()) {
            // Title, enabled state and tint are only updated for a visible item. A disabled item
            // keeps its previous tint.
            menuItem.setTitle(state.getLabel());
            //Set its enabled state.
            setActive(state.isEnabled());
            if (state.isEnabled()) {
               //Only tint the item if it is enabled.

               //Check if the ImHere state is active
               if (state.isChecked()) {
                  //Paint the state as active and tell the user via the icon.
                  setLocationIconColor(true);
               }
               else {
                  //Paint the action state as inactive and tell the user via the icon.
                  setLocationIconColor(false);
               }
            }
         }
      }
   }

   /**
    * Refresh the icon for this item.
    */
   public void refresh() {
      //Verify that the device is GPS capable.
      if (LocationContextParameters.hasLocationCapabilities(context) && LocationContextParameters.isLocationAllowed(context)) {
         // Without location support only the item is hidden. The stored state is unchanged, so a
         // later attachMenuItem applies it again.
         applyState(LocationContextParameters.getLocationContextState(context));
      }
      else {
         //Hide this item.
         setVisible(false);
      }
   }
}
