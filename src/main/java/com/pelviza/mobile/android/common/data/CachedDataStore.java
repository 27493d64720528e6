/*
 * Keeps one value per DataKey, indexed by the enum's ordinal, for the whole app, and empties it
 * whenever it is notified of a login, logoff, unauthorized response or home-screen session event.
 */
package com.pelviza.mobile.android.common.data;

import android.annotation.SuppressLint;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.common.data.fetchers.FetcherFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * holds values that we want to be shared throughout the app, but which need to cleared upon switching users
 */
@Singleton
public class CachedDataStore implements DataCache {

	@Inject FetcherFactory fetcherFactory;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Object> cache = new HashMap<Integer, Object>();
	
	private void onSessionChange(SessionData data) {
		switch (data.getEvent()) {
		case ONLINE_LOGIN:
		case OFFLINE_LOGIN:
		case DEMO_LOGIN:
		case LOGOFF:
		case UNAUTHORIZED_RESPONSE:
		case SHOW_HOME_SCREEN:
			clear();
		}
	}

	public <T> void put(DataKey key, T data) {
		cache.put(key.ordinal(), data);
	}
	
	@SuppressWarnings("unchecked")
	public <T> void get(DataKey key, DataCallback<T> callback) {
		// On a miss, or when null was stored, the callback is handed to a fetcher created for the
		// key and given this cache; on a hit the callback is called at once on this thread.
		T cached = (T) cache.get(key.ordinal());
		if (cached == null) {
			fetcherFactory.createFetcher(key, callback).fetch(this, key);
		} else {
			callback.onLoaded(cached);
		}
	}

	public void clear() {
		cache.clear();
	}

	public void setFetcherFactory(FetcherFactory fetcherFactory) {
		this.fetcherFactory = fetcherFactory;
	}

	@Override
	public void update(Observable observable, Object sender) {
		if (sender instanceof SessionData) {
			onSessionChange((SessionData) sender);
		}
		
	}

	@Override
	public <T> void fetch(DataKey key, String url, DataCallback<T> callback) {
		// Always creates an employee fetcher for the url, without checking the cache first.
		fetcherFactory.createForEmployee(key, url, callback).fetch(this, key);
	}
	
}
