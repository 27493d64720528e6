/*
 * Variant of AfwRestrictionReader for restriction Bundles whose keys are wrapped in percent signs.
 * readRestrictions fetches the Bundle the same way as the parent, then renames each wrapped key to
 * the plain name that the inherited readConfiguration expects, so the filtering logic is reused
 * unchanged.
 */
package com.pelviza.mobile.android.emm;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Build;
import android.os.Bundle;

import com.pelviza.mobile.android.logging.AppLog;

public class Maas360RestrictionReader extends AfwRestrictionReader {

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected Bundle readRestrictions(Context context) {
        RestrictionsManager restrictionsMgr = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle receivedRes = restrictionsMgr.getApplicationRestrictions();
        return remapRestrictionKeys(receivedRes);
    }

    @Override
    protected void log(String msg) {
        AppLog.info("UKGMobile", "AFWMaas360SupportedRestrictionReader::" + msg);
    }

    /**
     * Mutates and returns the same Bundle, and a null Bundle passes through as null. For example,
     * {"%KronosServerURL%": u} becomes {"KronosServerURL": u}. If both forms are present, the
     * wrapped value overwrites the plain one and the wrapped key is removed.
     */
    Bundle remapRestrictionKeys(Bundle receivedRes) {
        if (receivedRes != null && receivedRes.containsKey("%KronosServerURL%")) {
            receivedRes.putString("KronosServerURL", receivedRes.getString(("%KronosServerURL%")));
            receivedRes.remove("%KronosServerURL%");

        }

        if (receivedRes != null && receivedRes.containsKey("%ServerURLMask%")) {
            receivedRes.putString("ServerURLMask", receivedRes.getString("%ServerURLMask%"));
            receivedRes.remove("%ServerURLMask%");
        }

        if (receivedRes != null && receivedRes.containsKey("%DeviceType%")) {
            receivedRes.putString("DeviceType", receivedRes.getString("%DeviceType%"));
            receivedRes.remove("%DeviceType%");
        }

        return receivedRes;
    }
}
