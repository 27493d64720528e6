/*
 * Hands out one cached loader per key, creating it on the first request with the context given at
 * that time. Flat-list loaders live in LOADERS, keyed first by role and then by Type; tree loaders
 * live in TREE_LOADERS under a string built from tree type, parent and role. All three get methods
 * are static and synchronized, so concurrent callers receive the same instance. Later calls return
 * the stored loader whatever context they pass, and LazyConfigDataLoader.clearAll walks both maps
 * to drop loaded data.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;

import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;
import com.pelviza.mobile.android.bean.adapter.LazySavedLocationsLoader;
import com.pelviza.mobile.android.bean.xml.CommentNote;
import com.pelviza.mobile.android.bean.xml.Role;
import com.pelviza.mobile.android.bean.xml.mapselector.MapType;

import java.util.HashMap;
import java.util.Map;

public class LazyConfigDataLoaderFactory {
	public static enum Type {
		PUNCH_COMMENTS,
		REQUEST_COMMENTS,
		PAYCODES,
		REQUEST_SUBTYPES,
		REQUEST_GTOR_SUBTYPES,
		USER_WORKRULES,
		HYPERFINDS,
		TIMEFRAMES,
		PUNCH_AVAILABLE_TRANSFER,
		TIMECARD_PUNCH_TRANSFER,
		PUNCH_LABOR_LEVEL,
		PUNCH_LABOR_LEVEL_ENTRY,
		SAVED_LOCATIONS, 
		KNOWN_PLACES
		
	}
	
	public static enum TreeType {
		JOB_TRANSFERS,
		STAFFING_LOCATION
	}
	
	/**
	 * Package-private so that LazyConfigDataLoader.clearAll can reach it. Loaders are cached per
	 * role even when they ignore the role: PAYCODES requested for Role.user and for another role
	 * gives two instances, each fetching and holding its own list.
	 */
	final static Map<Role, Map<Type, LazyConfigDataLoader<? extends CodeListAdapter.Item>>> LOADERS = new HashMap<Role, Map<Type, LazyConfigDataLoader<? extends CodeListAdapter.Item>>>();
	final static Map<String, LazyConfigDataLoader<? extends CodeListAdapter.Item>> TREE_LOADERS = new HashMap<String, LazyConfigDataLoader<? extends CodeListAdapter.Item>>();

	/**
	 * Defaults to Role.user, so callers of this overload share the user-role loaders.
	 */
	public static synchronized LazyConfigDataLoader<? extends CodeListAdapter.Item> get(Context context, Type type) {
		return get(context, type, Role.user);
	}
	
	public static synchronized LazyConfigDataLoader<? extends CodeListAdapter.Item> get(Context context, Type type, Role role) {
	    Map<Type, LazyConfigDataLoader<? extends CodeListAdapter.Item>> liLoaders = LOADERS.get(role);
	    // The per-role map is created on the first request for that role and kept afterwards.
	    if (liLoaders == null) {
	        liLoaders = new HashMap<Type, LazyConfigDataLoader<? extends CodeListAdapter.Item>>();
	        LOADERS.put(role, liLoaders);
	    }
	    
	    LazyConfigDataLoader<? extends CodeListAdapter.Item> loader = liLoaders.get(type);

	    if (loader == null) {
	        // Every Type constant has a case, so a loader is created for any non-null type. Only
	        // USER_WORKRULES, PUNCH_LABOR_LEVEL and PUNCH_LABOR_LEVEL_ENTRY pass the role into the
	        // loader.
	        switch (type) {
	        case PUNCH_COMMENTS:
	            // The raw cast lets the comments loader be stored under the map's value type.
	            loader = (LazyConfigDataLoader) new LazyCommentsLoader(context, CommentNote.CommentCategory.PUNCHES);
	            break;
	        
	        case PAYCODES:
	            loader = new LazyPaycodesLoader(context);
	            break;
	        
	        case REQUEST_COMMENTS:
	            loader = (LazyConfigDataLoader) new LazyCommentsLoader(context, CommentNote.CommentCategory.REQUESTS);
	            break;
	        
	        case REQUEST_SUBTYPES:
	            loader = new LazyRequestSubTypesLoader(context);
	            break;
	            
	        case REQUEST_GTOR_SUBTYPES:
	            loader = new LazyGTORRequestSubTypesLoader(context);
	            break;
	            
	        case USER_WORKRULES:
	            loader = new LazyWorkRulesLoader(context, role);
	            break;
	            
	        case HYPERFINDS:
	            loader = new LazyHyperFindsLoader(context);
	            break;
	            
	        case TIMEFRAMES:
	            loader = new LazyTimeFramesLoader(context);
	            break;
	        case PUNCH_AVAILABLE_TRANSFER:
	            loader = new LazyPunchTransferLoader(context);
	            break;
	        case TIMECARD_PUNCH_TRANSFER:
	            loader = new LazyTimecardPunchTransferLoader(context);
	            break;
	        case PUNCH_LABOR_LEVEL:
	            loader = (LazyConfigDataLoader) new LazyLaborLevelLoader(context, role);
	            break;
	        case PUNCH_LABOR_LEVEL_ENTRY:
	            loader = new LazyLaborLevelEntryLoader(context, role);
	            break;
	        case SAVED_LOCATIONS :
                loader = new LazySavedLocationsLoader(context);
                break;
                
            case KNOWN_PLACES :
                loader = new LazyKnownPlacesLoader(context);
                break;
	        }
	        
	        if (loader != null) {
	            liLoaders.put(type, loader);
	        }
	    }
	    return loader;
	}
	
	/**
	 * A null param fails in ParentWrapper.toString before anything is looked up or cached. Both
	 * tree types cast param to String, so a non-String param fails with ClassCastException when
	 * the loader is first built.
	 */
	public static synchronized LazyConfigDataLoader<? extends CodeListAdapter.Item> get(Context context, TreeType type, Object param, Role role) {
		ParentWrapper pParent = new ParentWrapper(type, param);
		// Keyed by string, e.g. JOB_TRANSFERS with parent "42" and role user gives
		// "JOB_TRANSFERS.42.user". The role is part of the key, so each role used for a given
		// tree type and parent gets its own cached loader.
		LazyConfigDataLoader<? extends CodeListAdapter.Item> loader = TREE_LOADERS.get(pParent.toString() + "." + role);
		
		if (loader == null) {
			switch (type) {
			case JOB_TRANSFERS:
				loader = new LazyMapSelectorNodesLoader(context, MapType.job, (String) param, role);
				break;
			case STAFFING_LOCATION:
			    loader = new LazyMapSelectorNodesLoader(context, MapType.orgmap, (String) param, role);
			    break;
			}
			
			if (loader != null) {
				TREE_LOADERS.put(pParent.toString() + "." + role, loader);
			}
		}
		
		return loader;
	}
	
	/**
	 * Exists only to build the type-and-parent part of the cache key; it is never stored.
	 */
	private static class ParentWrapper {
		private final TreeType type;
		private final Object parent;
		private ParentWrapper(TreeType type, Object parent) {
			this.type = type;
			this.parent = parent;
		}
		public String toString() {
			return type.name() + "." + parent.toString();
		}
	}
}
