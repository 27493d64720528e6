package com.pelviza.mobile.android.cordova;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the whitelist as a map, because only key lookups are needed.
 */
public class PluginWhitelist
{
    public static Map<String,Void> parsePluginList(String arrayOfPluginIdStrings)
    {
        Map<String, Void> result = new HashMap<String, Void>();
        // Null or empty input gives an empty map. The fixed plugins below are added only when the
        // input is non-empty.
        if (arrayOfPluginIdStrings != null && !arrayOfPluginIdStrings.isEmpty())
        {
            //split into String array using regular expression to find commas present:
            //  \s*  - zero or more whitespace
            String[] splitIds = arrayOfPluginIdStrings.split("\\s*,\\s*"); //split on ','
            List<String> ids = Arrays.asList(splitIds);
            for (String id : ids)
            {
                result.put(id, null);
            }

            // Plugins that are always whitelisted
            result.put("cordova-plugin-screen-orientation", null);
            result.put("es6-promise-plugin", null);
            result.put("cordova-plugin-camera", null);
            result.put("cordova-plugin-file", null);
            result.put("ch.ti8m.documenthandler", null);
        }
        return result;
    }
}
