/*
 * Contract for deciding whether the user may punch through inTouch, while also observing
 * application events.
 */
package com.pelviza.mobile.android.punch;

import android.content.Context;

import java.util.Observer;

public interface IIntouchPunchMgr extends Observer {
    public boolean userCanPunchViaInTouch(int androidOSVersion, Context context);
    
}
