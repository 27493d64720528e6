/*
 * Persists three string-to-string maps (components, alerts and module titles) as single preference
 * strings and parses them back on every lookup. saveMaps writes all three at once. Each getter
 * re-reads and re-parses its stored string, so results always reflect the last save and nothing is
 * cached in the singleton.
 */
package com.pelviza.mobile.android;

import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapStore
{

    private static final String COMPONENT_MAP_KEY = "ComponentMap";
    private static final String ALERT_MAP_KEY = "AlertMap";
    private static final String MODULE_TITLE_MAP_KEY = "ModuleTitleMap";
    private static MapStore instance = new MapStore ();

    private MapStore ()
    {
    }

    public static MapStore getInstance ()
    {
        return instance;
    }

    /**
     * Encodes entries as "key:value" joined by ";", with no separator before the first. For
     * example, a=1, b=0 becomes "a:1;b:0", in the map's iteration order. A null value is written
     * as the text "null".
     */
    private String serializeMap (Map<String, String> map)
    {
        StringBuffer sb = new StringBuffer ("");
        Iterator<String> keys = map.keySet ().iterator ();
        String componentName = null;
        while (keys.hasNext ())
        {
            if (sb.length () > 0)
            {
                sb.append (";");
            }
            componentName = keys.next ();
            String enabledFlag = map.get (componentName);

            sb.append (componentName).append (":").append (enabledFlag);
        }

        return sb.toString ();
    }

    private Map<String, String> parseMap (String value)
    {
        Map<String, String> map = new HashMap<String, String> ();

        // A null or empty stored string yields an empty map.
        if (value != null && value.length () > 0)
        {
            String[] parts = value.split (";");
            for (String part : parts)
            {
                // Round-tripping holds only if keys and values contain no ";" or ":". A part
                // without a value after ":" (for example "a:") leaves pair with a single element,
                // and pair[1] throws.
                String[] pair = part.split (":");
                map.put (pair[0], pair[1]);
            }
        }
        return map;
    }

    /*
     * Gets the stored map of alerts
     */
    public Map<String, String> getAlertMap ()
    {
        return parseMap (AppPreferences.getStoredString (ALERT_MAP_KEY));
    }

    public Map<String, String> getComponentMap ()
    {
        return parseMap (AppPreferences.getStoredString (COMPONENT_MAP_KEY));
    }

    public String getAlert (String key)
    {
        Map<String, String> alertMap = getAlertMap ();
        return alertMap.get (key);
    }

    public String getModuleTitle (String key)
    {
        Map<String, String> map = parseMap (AppPreferences.getStoredString (MODULE_TITLE_MAP_KEY));
        return map.get (key);
    }

    public String getComponent (String key)
    {
        Map<String, String> componentMap = getComponentMap ();
        return componentMap.get (key);
    }

    /**
     * Overwrites all three stored maps; each argument must be non-null, since serializeMap
     * iterates it.
     */
    public void saveMaps (Map<String, String> componentMap, Map<String, String> alertMap, Map<String, String> moduleMap)
    {
        String comp = serializeMap (componentMap);
        String alert = serializeMap (alertMap);
        String moduleTitles = serializeMap (moduleMap);
        AppPreferences.putGlobalString (COMPONENT_MAP_KEY, comp);
        AppPreferences.putGlobalString (ALERT_MAP_KEY, alert);
        AppPreferences.putGlobalString (MODULE_TITLE_MAP_KEY, moduleTitles);
    }

    /**
     * Tests only for the key's presence, whatever its stored value.
     */
    public boolean hasComponent (String key)
    {
        Map<String, String> map = parseMap (AppPreferences.getStoredString (COMPONENT_MAP_KEY));
        return map.containsKey (key);
    }
}
