/*
 * Keeps string properties for each extension in memory, keyed by extension id, and mirrors them to
 * SharedPreferences. An index file holds the set of ids. Each extension has its own file, named by
 * the index name plus the id, which holds a set of keys and one string entry per key. load fills
 * the map from this layout, write saves it back and clear empties the stored files. The getters
 * and setProperty touch only the map, so changes persist only after write.
 */
package com.pelviza.mobile.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.pelviza.mobile.android.KronosMobile;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ExtensionPreferences {
	/**
	 * Maps each extension id to its property map; filled by load and setProperty, and read by
	 * write and the getters.
	 */
	private Map<String,Map<String,String>> _properties = new HashMap<String,Map<String,String>>();
	private static String PREF_EXTENSIONIDS = "ExtensionIds";
	/**
	 * Used alone as the index file name, and as the prefix of each extension's file name, e.g.
	 * this prefix followed by id "abc".
	 */
	private static String PREF_EXTENSIONIDS_CAT = "com.pelviza.mobile.android.preferences.ExtensionPreferences.";
	/**
	 * Key inside each extension file for the set of property keys it holds.
	 */
	private static String PREF_KEYS = "preferencesKeys";

	public ExtensionPreferences() {		
	}
	
	/**
	 * Load Extension Preferences From Shared Preferences
	 */
	public void load() {
		Context context = KronosMobile.getInstance();
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_EXTENSIONIDS_CAT, Context.MODE_PRIVATE);
		// With no stored id set, nothing is loaded and the map keeps its current entries.
		Set<String> extensionIds = sharedPrefs.getStringSet( PREF_EXTENSIONIDS, null );
		if (extensionIds != null) {
			for (String id : extensionIds) {
				SharedPreferences extensionPrefs = context.getSharedPreferences(PREF_EXTENSIONIDS_CAT+id, Context.MODE_PRIVATE);
				Set<String> keys = extensionPrefs.getStringSet(PREF_KEYS, null );
				// An extension file without a key set is skipped, so that id gets no entry.
				if (keys != null) {
					Map<String,String> properties = new HashMap<String,String>();
					for (String key : keys) {
						// A listed key with no string entry loads as the empty string.
						String value = extensionPrefs.getString(key, "");
						properties.put(key, value);
					}
					_properties.put(id, properties);
				}
			}
		}	
	}
	
	/**
	 * Write Extension Preferences to SharedPreferences
	 */
	public void write() {
		Context context = KronosMobile.getInstance();
		Editor srcEdit = context.getSharedPreferences(PREF_EXTENSIONIDS_CAT, Context.MODE_PRIVATE).edit();
		Set<String> extensionIds = _properties.keySet();
		srcEdit.putStringSet(PREF_EXTENSIONIDS, extensionIds);
		for (String id : extensionIds) {
		    Map<String,String> mmap = _properties.get(id);
		    Editor mmEdit = context.getSharedPreferences(PREF_EXTENSIONIDS_CAT+id, Context.MODE_PRIVATE).edit();
		    Set<String> keys = mmap.keySet();
		    // Stores the key set so that load knows which string entries to read back.
		    mmEdit.putStringSet(PREF_KEYS, keys);
		    for (String key : keys) {
		    	mmEdit.putString(key, mmap.get(key));
		    }
		    mmEdit.commit();
		}
		srcEdit.commit();
	}
	
	/**
	 *  Clear all Extension Preferences in SharedPreferences
	 */
	public void clear() {
		Context context = KronosMobile.getInstance();
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_EXTENSIONIDS_CAT, Context.MODE_PRIVATE);
		// Reads the stored index rather than the map, so only ids recorded there have their files
		// cleared, and the in-memory map is left unchanged.
		Set<String> extensionIds = sharedPrefs.getStringSet( PREF_EXTENSIONIDS, null );
		if (extensionIds != null) {
			for (String id : extensionIds) {
				SharedPreferences extensionPrefs = context.getSharedPreferences(PREF_EXTENSIONIDS_CAT+id, Context.MODE_PRIVATE);
				Editor edit = extensionPrefs.edit();
				edit.clear();
				edit.commit();
			}
		}
		Editor edit = sharedPrefs.edit();
		edit.clear();
		edit.commit();
	}
	
	/**
	 * Obtain a list of Extension IDs
	 * 
	 * @return list of Extension IDs
	 */
	public Set<String> getExtensionIds() {
		return _properties.keySet();
	}
	
	/**
	 * Obtain a list of Extension Property Keys
	 * 
	 * @return list of Extension Property Keys, or null if the extension is unknown
	 */
	public Set<String> getExtensionPropertyKeys(String extensionId) {
	    Map<String,String> props = _properties.get(extensionId);
	    if (props != null) {
	    	return props.keySet();
	    }
		return null;
	}
	
	/**
	 * Obtain a value for key
	 * 
	 * @param key
	 * @return value for key
	 */
	public String getProperty(String extensionId, String key) {
	    Map<String,String> props = _properties.get(extensionId);
	    if (props != null) {
	    	return props.get(key);
	    }
		return null;
	}
	
	/**
	 * Set a value for key
	 * 
	 * @param key
	 * @param value
	 */
	public void setProperty(String extensionId, String key, String value) {
	    Map<String,String> props = _properties.get(extensionId);
	    // The first property for an unknown extension creates its map, so the id then appears in
	    // getExtensionIds.
	    if (props == null) {
	    	props = new HashMap<String,String>();
	    	_properties.put(extensionId, props);
	    }
		props.put(key, value);
	}
}
