/*
 * Builds, once when the class loads, a table of feature flags read by reflection from the public
 * fields of BuildConfig: each boolean field whose name starts with FEATURE_ is stored under its
 * name minus that prefix. Callers get the single eagerly created instance through getInstance and
 * look flags up by the stripped name.
 */
package com.pelviza.mobile.android.feature;

import com.pelviza.mobile.android.BuildConfig;
import com.pelviza.mobile.android.logging.AppLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FeatureMgr {

    private static FeatureMgr instance = new FeatureMgr();

    private Map<String, Boolean> features;

    private FeatureMgr(){

        features = new HashMap<String, Boolean>();

        Field[] fields = BuildConfig.class.getFields();

        for (Field field : fields) {
            String fieldName = field.getName();
            // Only boolean-typed fields qualify, so FEATURE_CHAT = true becomes the entry CHAT ->
            // true, while a String field named FEATURE_X is ignored.
            if (fieldName.startsWith("FEATURE_") && field.getType().equals(boolean.class)) {
                fieldName = fieldName.replaceFirst("FEATURE_", "");
                try {
                    // The null receiver reads the field statically; a field that cannot be read is
                    // logged and left out of the map.
                    Boolean value = field.getBoolean(null);
                    log("FEATURE: [name=" + fieldName + ",value=" + value + "]");
                    features.put(fieldName, value);
                } catch (IllegalAccessException e) {
                    logE("Error determining state of feature" + fieldName + ", " + e.getMessage());
                }
            }
        }
    }

    public static FeatureMgr getInstance() {
        return instance;
    }

    public boolean isEnabled(String feature) {
        Boolean value = features.get(feature);

        // Names that were never registered count as disabled instead of failing.
        if (value == null) {
            return false;
        } else {
            return value;
        }
    }

    public Set<String> getAllFeatureNames() {
        return features.keySet();
    }

    private static void log(String message) {
        AppLog.info("KronosMobile", "FeatureMgr::" + message);
    }

    private static void logE(String message) {
        AppLog.error("KronosMobile", "FeatureMgr::" + message);
    }

}
