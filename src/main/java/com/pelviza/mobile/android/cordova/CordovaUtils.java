package com.pelviza.mobile.android.cordova;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CordovaUtils {

    /**
     * Converts a comma-delimited list of permitted plugins into a Map
     * of permitted plugins.
     * 
     * Also adds two plugins to the map by default:
     *   - cordova-plugin-screen-orientation
     *   - es6-promise-plugin
     * 
     * @param pluginsList
     * @return A Map of semantic names to some arbitrary value.
     */
    public static Map<String, Void> createPermittedPluginList(String pluginsList) {
        Map<String, Void> permittedPlugins = new HashMap<String, Void>();
        
        // A null or empty list yields an empty map, and the two default plugins are not added in
        // that case.
        if ( (pluginsList != null) && (!pluginsList.isEmpty()) )
        {
            // Whitespace around commas is dropped. For example, "a , b" gives "a" and "b".
            List<String> items = Arrays.asList(pluginsList.split("\\s*,\\s*"));
            for ( String item : items )
            {
                permittedPlugins.put(item, null);
            }
            // always permit the screen-orientation plugin
            permittedPlugins.put("cordova-plugin-screen-orientation", null);
            // always permit the es6 promise plugin
            permittedPlugins.put("es6-promise-plugin", null);
        }
        return permittedPlugins;
    }
}
