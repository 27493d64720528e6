package com.pelviza.mobile.android.common.data.fetchers;

import com.pelviza.mobile.android.common.data.IDataCache;

/** Interface to define a fetcher implementation.
 *
 */
public interface IFetcher<T>
{
    /** 
     * This will cause a fetch from the service to start. The data will 
     * be stored in the given cache object under the given type.
     */
     public void fetch(IDataCache cache, IDataCache.DATATYPE type);
}
