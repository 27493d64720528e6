/*
 * Builds one shared table of feature switches when the class loads. It reads every public boolean
 * constant of AppBuildInfo whose name starts with FEATURE_, and callers then query that table by
 * the name without the prefix.
 */
package app.feature;

import com.pelviza.mobile.android.AppBuildInfo;
import com.pelviza.mobile.android.logging.AppLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FeatureFlags {

	private Map<String, Boolean> featureMap;

	private static FeatureFlags instance;

	static {
		instance = new FeatureFlags();
	}

	private FeatureFlags() {
		featureMap = new HashMap<String, Boolean>();
		Field[] fields = AppBuildInfo.class.getFields();
		for (Field fld : fields) {
			String fieldName = fld.getName();
			// Only primitive boolean fields qualify, so a FEATURE_ field typed Boolean is skipped.
			// FEATURE_FOO is stored under FOO.
			if (fieldName.startsWith("FEATURE_") && fld.getType().equals(boolean.class)) {
				String name = fieldName.replaceFirst("FEATURE_", "");
				try {
					Boolean val = fld.getBoolean(null);
					logDebug("FEATURE: [name=" + name + ",value=" + val + "]");
					featureMap.put(name, val);
				} catch (IllegalAccessException e) {
					logError("Error determining state of feature" + name + ", " + e.getMessage());
				}
			}
		}
	}

	public static FeatureFlags getInstance() {
		return instance;
	}

	private static void logDebug(String msg) {
		AppLog.info("UKGMobile", "FeatureMgr::" + msg);
	}

	private static void logError(String msg) {
		AppLog.error("UKGMobile", "FeatureMgr::" + msg);
	}

	public Set<String> getFeatureNames() {
		return featureMap.keySet();
	}

	public boolean isEnabled(String featureName) {
		// A name never found among the constants reads as disabled rather than failing.
		Boolean state = featureMap.get(featureName);
		if (state == null) {
			return false;
		}
		return state;
	}
}
