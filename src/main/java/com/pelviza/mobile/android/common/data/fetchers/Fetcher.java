package com.pelviza.mobile.android.common.data.fetchers;

import com.pelviza.mobile.android.common.data.DataCache;

/**
 * contract for fetching and parsing data
 * basically takes an HTTP URI, parses it and puts the results in the
 * DataCache.
 * It then notifies you with what it got
 */
public interface Fetcher<T> {

    /**
     * fetch data to back a key in the DataCache
     * 
     * @param cache the data cache to be used
     * @param key the key to to back
     */
    void fetch(DataCache cache, DataCache.DataKey key);

}
