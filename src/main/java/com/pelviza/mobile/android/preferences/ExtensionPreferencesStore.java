/*
 * Keeps string preferences per extension in memory, as extension id to key to value maps, and
 * persists them in Android SharedPreferences. One index file, named by the bare prefix, holds the
 * set of extension ids. Each extension gets its own file, named prefix plus id, which holds its
 * key set and one string entry per key. load fills the map from those files, setPreference and the
 * getters touch only the map, and save writes the map back, so changes need save to persist;
 * clearAll empties the stored files.
 */
package com.pelviza.mobile.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.pelviza.mobile.android.KronosMobile;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ExtensionPreferencesStore {
	/**
	 * This is the index file's name and also the prefix of each extension file: for id "foo" the
	 * file is the prefix followed by "foo", and without the period the id would run straight into
	 * "ExtensionPreferences".
	 */
	private static String PREFS_NAME_PREFIX = "com.pelviza.mobile.android.preferences.ExtensionPreferences."; //STOP! make sure this value has the trailing period.
	private static String EXTENSION_IDS_KEY = "ExtensionIds";
	private static String PREFERENCE_KEYS_KEY = "preferencesKeys";
	
	//extension ids mapped to preference maps, which map preference keys to preference values
	private Map<String, Map<String, String>> preferences = new HashMap<String, Map<String, String>>();
	
	public void clearAll() {
		Context context = KronosMobile.getInstance();
		
		//remove all of the various entries
		SharedPreferences extensionPrefs = context.getSharedPreferences(PREFS_NAME_PREFIX, Context.MODE_PRIVATE);
		// Ids come from the index file, so an extension file not listed there is not cleared;
		// entries already loaded into the map stay as they are.
		Set<String> extensionIds = extensionPrefs.getStringSet(EXTENSION_IDS_KEY, null);
		if (extensionIds != null) {
			for (String id: extensionIds) {
				
				Editor extensionEditor = context.getSharedPreferences(PREFS_NAME_PREFIX + id, Context.MODE_PRIVATE).edit();
				extensionEditor.clear();
				extensionEditor.commit();
			}
		}
		Editor extensionsEditor = extensionPrefs.edit();
		extensionsEditor.clear();
		extensionsEditor.commit();
	}
	
	/**
	 * Returns the map's live key view, so later setPreference or load calls show through it.
	 */
	public Set<String> getExtensionIds() {
		return preferences.keySet();
	}

	public Set<String> getPreferenceKeys(String extensionId) {
		Map<String, String> extensionPrefs = preferences.get(extensionId);
		return extensionPrefs != null ? extensionPrefs.keySet() : null;
	}
	
	public String getPreference(String extensionId, String key) {
		String resp = null;
		
		Map<String, String> extensionPrefs = preferences.get(extensionId);
		if (extensionPrefs != null) {
			resp = extensionPrefs.get(key);
		}
		
		return resp;
	}
	
	/**
	 * Adds to the current map rather than replacing it; an extension whose file has no key set is
	 * skipped, and a listed key with no stored value reads as an empty string.
	 */
	public void load() {
		Context context = KronosMobile.getInstance();
		
		// get the ids of the various extensions that have preferences
		SharedPreferences extensionsPrefs = context.getSharedPreferences(PREFS_NAME_PREFIX, Context.MODE_PRIVATE);
		Set<String> extensionIds = extensionsPrefs.getStringSet(EXTENSION_IDS_KEY, null);
		if (extensionIds != null) {
			for (String id: extensionIds) {
				
				//for each extension, get its preferences
				//  and add them to our map
				SharedPreferences extensionPrefs = context.getSharedPreferences(PREFS_NAME_PREFIX + id, Context.MODE_PRIVATE);
				Set<String> prefKeys = extensionPrefs.getStringSet(PREFERENCE_KEYS_KEY, null);
				if (prefKeys != null) {
					Map<String, String> prefs = new HashMap<String, String>();
					for (String key : prefKeys) {
						prefs.put(key, extensionPrefs.getString(key, ""));
					}
					
					preferences.put(id, prefs);
				}
			}
		}
	}
	
	public void setPreference(String extensionId, String key, String value) {
		Map<String, String> extensionPrefs = preferences.get(extensionId);
		// The first value for an extension creates its map, which makes save list that id in the
		// index.
		if (extensionPrefs == null) {
			extensionPrefs = new HashMap<String, String>();
			preferences.put(extensionId, extensionPrefs);
		}
		
		extensionPrefs.put(key, value);
	}
	
	public void save() {
		Context context = KronosMobile.getInstance();
		
		Editor extensionsEditor = context.getSharedPreferences(PREFS_NAME_PREFIX, Context.MODE_PRIVATE).edit();
		
		//store each extension id provided (that has preferences)
		Set<String> extensionIds = preferences.keySet();
		extensionsEditor.putStringSet(EXTENSION_IDS_KEY, extensionIds);
		
		//for each extension, store its preferences
		for (String id : extensionIds) {
			Map<String, String> prefs = preferences.get(id);
			
			Editor extensionEditor = context.getSharedPreferences(PREFS_NAME_PREFIX + id, Context.MODE_PRIVATE).edit();
			
			//add each preference key/value
			Set<String> prefKeys = prefs.keySet();
			extensionEditor.putStringSet(PREFERENCE_KEYS_KEY, prefKeys);
			for(String key :  prefKeys) {
				extensionEditor.putString(key, prefs.get(key));
			}
			
			// Each extension file is committed before the index commit at the end.
			extensionEditor.commit();
		}
		extensionsEditor.commit();
	}
}
