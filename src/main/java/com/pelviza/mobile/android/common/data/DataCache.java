package com.pelviza.mobile.android.common.data;

import com.pelviza.mobile.android.common.data.fetchers.FetcherFactory;

import java.util.Observer;

/**
 * holds values that we want to be shared throughout the app, but which need to be cleared upon switching users
 */
public interface DataCache extends Observer {

	/**
	 * CachedDataStore.get calls onLoaded on a cache hit. onResult is never called by the cache
	 * itself.
	 */
	public interface DataCallback<T> {
		/**
		 * receives the value for the requested key
		 * @param data the loaded value
		 */
		void onLoaded(T data);

		void onResult(T data);
	}

	/**
	 * CachedDataStore uses the ordinals as cache keys.
	 */
	public enum DataKey {
		PAYCODES_MGR,
		PAYCODES_EMP,
		FACP, //entire FACP
		COMMENTS_ALL, //all Comments
		COMMENTS_PUNCH, //Punch Comments
		COMMENTS_PAYCODE //Paycode Comments
	}

	<T> void put(DataKey key, T data);

	/**
	 * retrieve the data from the cache, fetching it when it is not cached
	 * @param key the data to retrieve
	 * @param callback receives the data
	 */
	<T> void get(DataKey key, DataCallback<T> callback);

	/**
	 * Drops every cached value, so later gets fetch again.
	 */
	void clear();

	void setFetcherFactory(FetcherFactory fetcherFactory);

	<T> void fetch(DataKey key, String url, DataCallback<T> callback);

}
