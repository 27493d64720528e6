/*
 * Builds a fetcher for a given cache data type, wired to the listener.
 */
package com.pelviza.mobile.android.common.data.fetchers;

import com.pelviza.mobile.android.common.data.IDataCache;

public interface IFetcherFactory
{
    public <T> IFetcher<T> create(IDataCache.DATATYPE type, IDataCache.Listener<T> listener);
}
