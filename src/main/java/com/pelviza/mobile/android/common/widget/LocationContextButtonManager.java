/*
 * Drives one action bar item from a LocationContextState, caching each state so it can be replayed
 * once the MenuItem is injected. updateToCurrentState reads the state through
 * LocationContextParameters only when location is both supported and allowed; otherwise it hides
 * the item. performClickAction launches an activity from a REST intent.
 */
package com.pelviza.mobile.android.common.widget;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.preferences.LocationContextParameters;
import com.pelviza.mobile.android.test.TestableContextFactory;
import com.pelviza.mobile.android.utils.ActionBarUtils;

/**
 * This class provides a generic manager around the IMHere ActionBar button that updates its color
 * and title based on the current location context state.
 * 
 */

public class LocationContextButtonManager extends ActionBarButtonProxy {
    
    Context context = null;
    /**
     * Set in the constructor so that injecting the item before any update still has a non-null
     * state to apply.
     */
    LocationContextParameters.LocationContextState state = null;

    public LocationContextButtonManager(Context context) {
        super();

        this.context = context;
        state = new LocationContextParameters.LocationContextState();
    }

    @Override
    public void injectActionBarItem(MenuItem item) {
        super.injectActionBarItem(item);
        // The base class first replays its own visibility, enabled and color fields, then the
        // cached state is applied over them.
        update(state); // update according to previous state
    }

    public void update(LocationContextParameters.LocationContextState s) {
        // Stored even when no item is injected yet, so injectActionBarItem can apply it later.
        state = s;
        if (actionBarItem != null) {
            // see if we should show/update
            setVisibility(s.isVisible());
            if (s.isVisible()) {
                actionBarItem.setTitle(s.getLabel());

                // color change adds/removes
                setEnabled(s.isEnabled());
                // A disabled item gets no tint change here.
                if (s.isEnabled()) {
                    setColor(s.isChecked());
                }
            }
        }
    }

    public void updateToCurrentState() {
        if (LocationContextParameters.hasLocationCapabilities(context) && LocationContextParameters.isLocationAllowed(context)) {
            update(LocationContextParameters.getLocationContextState(context));
        } else {
            // The cached state is left unchanged, so a later injection replays it and may show the
            // item again.
            setVisibility(false);
        }
    }

    /**
     * Tints through ActionBarUtils without touching the base class's color field; the state replay
     * in injectActionBarItem restores this tint instead.
     */
    private void setColor(boolean isValidLocationMapped) {
        if (isValidLocationMapped) {
            int color =  context.getResources().getColor(R.color.action_bar_location_context_icon_orange);
            ActionBarUtils.tintIcon(actionBarItem, color);
        } else {
            ActionBarUtils.whitenIcon(actionBarItem);
        }
    }
    
    public void performClickAction() {
        Intent intent = RestRequestFactory2.createRestIntent(context, R.string.content_type_imhere, R.string.action_view_imhere);
        // The result comes back to the started context under request code 1200.
        TestableContextFactory.instance(context).startActivityForResult(intent, 1200);
    }
    

}
