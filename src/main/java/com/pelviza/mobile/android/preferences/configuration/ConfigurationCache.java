/*
 * Hands out one lazily built list cache for each configuration type and role, and one for each
 * map-selector source, node and role. Each cache is kept in a static map, so later calls with the
 * same arguments get the same instance. getConfiguration defaults the role to user and delegates
 * to getConfigurationForUser, which creates a per-role map on first use and picks the concrete
 * subclass from a switch. getMapConfiguration does the same for map selectors using a string key.
 * All three getters are static synchronized, so they share the class lock and a lookup never
 * interleaves with an insertion.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;

import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter;
import com.pelviza.mobile.android.bean.adapter.SavedLocationsConfig;
import com.pelviza.mobile.android.bean.xml.CommentNote;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.bean.xml.mapselector.NodeSelectorKind;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationCache {

	/**
	 * The outer key is the role and the inner key is the configuration type; an inner map is
	 * created the first time a role is requested. Types whose constructors take no role still get
	 * a separate instance for each role here.
	 */
	static final Map<UserRole, Map<ConfigurationType, AbstractListCache<? extends LazySpinnerAdapter.SpinnerItem>>> cachesByUser = new HashMap<UserRole, Map<ConfigurationType, AbstractListCache<? extends LazySpinnerAdapter.SpinnerItem>>>();
	/**
	 * Map-selector caches keyed by CacheKey.toString() followed by the role, so each role gets its
	 * own instance.
	 */
	static final Map<String, AbstractListCache<? extends LazySpinnerAdapter.SpinnerItem>> cacheByKey = new HashMap<String, AbstractListCache<? extends LazySpinnerAdapter.SpinnerItem>>();

	/**
	 * Supplies the first part of a cacheByKey key; toString is called on key, so a null key throws
	 * NullPointerException.
	 */
	private static class CacheKey {
		private final MapSourceType kind;
		private final Object key;

		@Override
		public String toString() {
			return kind.name() + "." + key.toString();
		}

		private CacheKey(MapSourceType kind, Object key) {
			this.kind = kind;
			this.key = key;
		}
	}
	public enum MapSourceType {
		JOB_TRANSFERS, STAFFING_LOCATION
	}
	public enum ConfigurationType {
		PUNCH_COMMENTS, REQUEST_COMMENTS, PAYCODES, REQUEST_SUBTYPES, REQUEST_GTOR_SUBTYPES, USER_WORKRULES, HYPERFINDS, TIMEFRAMES, PUNCH_AVAILABLE_TRANSFER, TIMECARD_PUNCH_TRANSFER, PUNCH_LABOR_LEVEL,PUNCH_LABOR_LEVEL_ENTRY,SAVED_LOCATIONS,KNOWN_PLACES
	}

	/**
	 * Example: JOB_TRANSFERS with key "42" looks up "JOB_TRANSFERS.42." followed by the role, and
	 * on a miss builds and stores a MapSelectorConfiguration for the job node kind. The key must
	 * be a String, because both branches cast it.
	 */
	public synchronized static AbstractListCache<? extends LazySpinnerAdapter.SpinnerItem> getMapConfiguration(Context context, MapSourceType mapSourceType, Object key, UserRole role) {
		CacheKey cacheKey = new CacheKey(mapSourceType, key);
		AbstractListCache<? extends LazySpinnerAdapter.SpinnerItem> configuration = cacheByKey.get(cacheKey.toString() + "." + role);
		if (configuration == null) {
			switch (mapSourceType) {
				case JOB_TRANSFERS:
					configuration = new MapSelectorConfiguration(context, NodeSelectorKind.job, (String) key, role);
					break;
				case STAFFING_LOCATION:
					configuration = new MapSelectorConfiguration(context, NodeSelectorKind.orgmap, (String) key, role);
			}

			// Only a built configuration is stored, so a miss never caches null.
			if (configuration != null) {
				cacheByKey.put(cacheKey.toString() + "." + role, configuration);
			}
		}
		return configuration;
		
	}

	public synchronized static AbstractListCache<? extends LazySpinnerAdapter.SpinnerItem> getConfiguration(Context context, ConfigurationType configurationType) {
		return getConfigurationForUser(context, configurationType, UserRole.user);// we assume in this usage that they want the user version of the
																					// configuration
	}

	public synchronized static AbstractListCache<? extends LazySpinnerAdapter.SpinnerItem> getConfigurationForUser(Context context, ConfigurationType configurationType, UserRole role) {
		// A role seen for the first time gets an empty type map, stored right away so the instance
		// built below lands in it.
		Map<ConfigurationType, AbstractListCache<? extends LazySpinnerAdapter.SpinnerItem>> configMap = cachesByUser.get(role);
		if (configMap == null) {
			configMap = new HashMap<ConfigurationType, AbstractListCache<? extends LazySpinnerAdapter.SpinnerItem>>();
			cachesByUser.put(role, configMap);
		}
		AbstractListCache<? extends LazySpinnerAdapter.SpinnerItem> configuration = configMap.get(configurationType);

		if (configuration == null) {
			switch (configurationType) {
				case PUNCH_COMMENTS:
					configuration = new CommentCache(context, CommentNote.CommentCategory.PUNCHES);
				break;
				case REQUEST_COMMENTS:
					configuration = new CommentCache(context, CommentNote.CommentCategory.REQUESTS);
				break;
				case PAYCODES:
					configuration = new PayCodeConfiguration(context);
				break;
				case REQUEST_SUBTYPES:
					configuration = new RequestSubTypesConfiguration(context);
				break;
				case REQUEST_GTOR_SUBTYPES:
					configuration = new RequestSubTypeGtorConfiguration(context);
				break;
				case USER_WORKRULES:
					// Work rules and both labor level caches take the role; the other types are
					// built without it.
					configuration = new WorkRulesConfiguration(context, role);
				break;
				case HYPERFINDS:
					configuration = new HyperFindConfiguration(context);
				break;
				case TIMEFRAMES:
					configuration = new TimeFramesConfiguration(context);
				break;
				case PUNCH_AVAILABLE_TRANSFER:
					configuration = new LatestUsedTransfersConfiguration(context);
				break;
				case TIMECARD_PUNCH_TRANSFER:
					configuration = new TimecardPunchTransferConfiguration(context);
				break;
				case PUNCH_LABOR_LEVEL:
					configuration = new LaborLevelDefinitionConfiguration(context, role);
					break;
				case PUNCH_LABOR_LEVEL_ENTRY:
					configuration = new LaborLevelEntryConfiguration(context, role);
					break;
				case SAVED_LOCATIONS:
					configuration = new SavedLocationsConfig(context);
					break;
				case KNOWN_PLACES:
					configuration = new KnownPlacesConfiguration(context);
					break;
			}

			// A null result is not stored, so the next call for that type tries again.
			if (configuration != null) {
				configMap.put(configurationType, configuration);
			}
		}
		return configuration;
	}

}
