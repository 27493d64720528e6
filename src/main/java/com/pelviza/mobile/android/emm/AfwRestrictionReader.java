/*
 * Reads managed app restrictions from the Android RestrictionsManager and copies up to three
 * string values into a Hashtable, under the keys that RestrictionServiceManager.applyRestrictions
 * looks up. readRestrictions is the hook a subclass overrides to reshape the Bundle before
 * readConfiguration filters it. log can be overridden to change the message prefix.
 */
package com.pelviza.mobile.android.emm;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelviza.mobile.android.logging.AppLog;

import java.util.Hashtable;

public class AfwRestrictionReader implements ConfigurationReader {

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Hashtable readConfiguration(Context context) {
        Hashtable configurations = new Hashtable();
        Bundle receivedRes = readRestrictions(context);

        // Nothing is copied unless the server URL key is present, so a Bundle holding only a mask
        // or a device type yields an empty table.
        if (receivedRes != null && receivedRes.containsKey("KronosServerURL")) {
            log("appRestrictions Received: " + receivedRes);
            String serverUrl = receivedRes.getString("KronosServerURL");
            String maskedUrl = receivedRes.getString("ServerURLMask");
            String deviceType = receivedRes.getString("DeviceType");

            // An empty or missing value gets no entry, so a later getValue lookup for that key
            // returns "".
            if (!TextUtils.isEmpty(serverUrl))
                configurations.put("Server_URL_Configuration",
                        serverUrl);

            if (!TextUtils.isEmpty(maskedUrl))
                configurations.put("Masked_URL_Configuration",
                        maskedUrl);

            if (!TextUtils.isEmpty(deviceType))
                configurations.put("DeviceType",
                        deviceType);
        }

        return configurations;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected Bundle readRestrictions(Context context) {
        RestrictionsManager restrictionsMgr = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        return restrictionsMgr.getApplicationRestrictions();
    }

    protected void log(String msg) {
        AppLog.info("UKGMobile", "AFWRestrictionReader::" + msg);
    }

}
