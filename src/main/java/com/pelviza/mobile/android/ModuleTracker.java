package com.pelviza.mobile.android;

import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

import java.util.HashMap;
import java.util.Map;

/** Singleton binding module ids to widget/alert ids, as well as translated internal IDs to actual titles */
public class ModuleTracker {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ModuleTracker instance = new ModuleTracker();

    /** Get singleton instance */
    public static ModuleTracker getInstance() {
        return instance;
    }

    private static final String COMP_MAP_PREF_KEY = "ComponentMap";
    private static final String ALERT_MAP_PREF_KEY = "AlertMap";
    private static final String TITLE_MAP_PREF_KEY = "ModuleTitleMap";

    /** No Instances */
    private ModuleTracker() {
    }

    /** Get map of user's module components <strong>kro_id</strong> -> <strong>widget_id</strong> */
    public Map<String,String> getComponentMap() {
        return stringToMap(KronosMobilePreferences.getHiddenPreference(COMP_MAP_PREF_KEY));
    }

    /** Get map of user's module alerts <strong>kro_id</strong> -> <strong>alert id</strong> */
    public Map<String,String> getAlertMap() {
        return stringToMap(KronosMobilePreferences.getHiddenPreference(ALERT_MAP_PREF_KEY));
    }

    /** Gets the module title for the given kro ID */
    public String getModuleTitle(String moduleKroId) {
        // Re-reads and parses the stored string on every call; returns null for an id with no
        // stored title.
        return stringToMap(KronosMobilePreferences.getHiddenPreference(TITLE_MAP_PREF_KEY)).get(moduleKroId);
    }

    /** Check if user has the module with the given kro ID */
    public boolean userHasModule(String kroId) {
        Map<String, String> moduleMap = getComponentMap();
        return moduleMap.containsKey(kroId);
    }

    /** Gets the widget ID for the given kro ID */
    public String getModuleWidgetID(String kroId) {
        return getComponentMap().get(kroId);
    }

    /** Gets the alert ID for the given kro ID */
    public String getModuleAlertID(String kroId) {
    	return getAlertMap().get(kroId);
    }

    /** Saves maps in hidden (protected) preferences */
    public void saveModuleInfo(Map<String, String> componentMap, Map<String, String> alertMap, Map<String, String> titleMap) {
        String compString = mapToString(componentMap);
        String alertString = mapToString(alertMap);
        String titleString = mapToString(titleMap);
        KronosMobilePreferences.setHiddenPreference(COMP_MAP_PREF_KEY, compString);
        KronosMobilePreferences.setHiddenPreference(ALERT_MAP_PREF_KEY, alertString);
        KronosMobilePreferences.setHiddenPreference(TITLE_MAP_PREF_KEY, titleString);
    }

    /**
     * Parses the "key:value;key:value" form written by mapToString. Null or empty input gives an
     * empty map, never null. Every pair must contain a colon, so keys and values must not contain
     * ';' or ':'.
     */
    private Map<String, String> stringToMap(String stringMap) {
        Map<String, String> map = new HashMap<String, String>();
        if (stringMap != null && stringMap.length() > 0) {
            String[] mapPairs = stringMap.split(";");
            for (String pair : mapPairs) {
                String[] chunks = pair.split(":", -1);
                map.put(chunks[0], chunks[1]);
            }
        }
        return map;
    }

    /**
     * Writes entries as "key:value" joined by ';', so {a=1, b=2} becomes "a:1;b:2", in the map's
     * iteration order. An empty map gives "", which stringToMap reads back as an empty map.
     */
    private String mapToString(Map<String, String> map) {
        StringBuffer strBuffer = new StringBuffer("");
        boolean needSemicolon = false;
        for (String key : map.keySet()) {
            if (needSemicolon) {
                strBuffer.append(";");
            } else {
                needSemicolon = true;
            }
            String value = map.get(key);
            strBuffer.append(key);
            strBuffer.append(":");
            strBuffer.append(value);
        }
        return strBuffer.toString();
    }
}
