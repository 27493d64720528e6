package com.pelviza.mobile.android.common.data.fetchers;

import com.pelviza.mobile.android.common.data.DataCache;

/**
 * Factory for creating fetchers.
 */
public interface FetcherFactory {

    /**
     * create a fetcher for the enum value.
     * 
     * @param key the key for which to create the fetcher
     * @param callback the callback for the result
     * @return a fetcher that will fetch and parse the data
     */
    public <T> Fetcher<T> createFetcher(DataCache.DataKey key, DataCache.DataCallback<T> callback);

    /**
     * Builds a paycode fetcher for one employee by userId; the default implementation ignores key.
     */
    public <T> Fetcher<T> createForEmployee(DataCache.DataKey key, String userId, DataCache.DataCallback<T> callback);

}
