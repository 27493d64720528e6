/*
 * Process-wide singleton that chooses which ConfigurationReader to use by checking the keys of the
 * current app restrictions.
 */
package com.pelviza.mobile.android.emm;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

public class RestrictionReaderFactory {

    private static RestrictionReaderFactory instance = new RestrictionReaderFactory();

    protected RestrictionReaderFactory() {}

    public static RestrictionReaderFactory getInstance() {
        return instance;
    }

    Bundle readRestrictions(Context context) {
        RestrictionsManager restrictionsMgr = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        return restrictionsMgr.getApplicationRestrictions();
    }

    public ConfigurationReader createReader(Context context) {
        Bundle receivedRes = readRestrictions(context);
        // If any of the three percent-wrapped keys appears, the Maas360 reader is chosen.
        // Otherwise, including when the restrictions are null, the plain AFW reader is used. The
        // chosen reader fetches the Bundle again itself.
        if (receivedRes != null && (receivedRes.containsKey("%KronosServerURL%") || receivedRes.containsKey("%ServerURLMask%") || receivedRes.containsKey("%DeviceType%")))
            return new Maas360RestrictionReader();
        else return new AfwRestrictionReader();
    }
}
