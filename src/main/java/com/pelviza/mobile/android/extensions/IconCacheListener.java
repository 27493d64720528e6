package com.pelviza.mobile.android.extensions;

import android.graphics.drawable.Drawable;

/**
 * To be implemented by classes wanting to receive icon data from the IconCache service.  A call to 'onIconReady' MUST
 * be made in all cases.  If the icon could not be retreived for any reason (e.g., it does not exist, or the device is 
 * not connected to the network) then the delegate MUST still be called, passing null.  Icon consumers are required to
 * handle that condition.
 */
public interface IconCacheListener {
    /**
     * d is null whenever the icon could not be obtained, so implementations must check it before
     * use.
     */
    void onIconReady(Drawable d);
}
