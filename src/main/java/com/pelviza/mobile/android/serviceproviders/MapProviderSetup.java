package com.pelviza.mobile.android.serviceproviders;

import android.content.Context;

import com.google.android.gms.maps.MapsInitializer;

/**
 * Readies the maps library before a map provider's fragment uses it (after location permission
 * has been granted).
 */
public class MapProviderSetup {

    public static void initialize(Context context) {
        MapsInitializer.initialize(context);
    }
}
