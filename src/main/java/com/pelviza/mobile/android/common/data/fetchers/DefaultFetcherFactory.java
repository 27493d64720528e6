/*
 * Builds the fetcher for a DataCache key and registers OfflineMgr as an observer of it. As a
 * result, OfflineMgr receives the SessionData event that a fetcher publishes after a successful
 * fetch. The class is marked as a Guice singleton.
 */
package com.pelviza.mobile.android.common.data.fetchers;

import com.google.inject.Singleton;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.PayCodeList;
import com.pelviza.mobile.android.bean.adapter.CommentItem;
import com.pelviza.mobile.android.common.data.DataCache;
import com.pelviza.mobile.android.offline.OfflineMgr;

import java.util.List;

@Singleton
public class DefaultFetcherFactory implements FetcherFactory {

	
	
	/**
	 * Ignores the key and always builds an employee pay code fetcher for userId; the casts are
	 * unchecked, so the caller's T must be PayCodeList.
	 */
	@Override
	public <T> Fetcher<T> createForEmployee(DataCache.DataKey key, String userId, DataCache.DataCallback<T> callback) {

		EmployeePaycodesFetcher f = new EmployeePaycodesFetcher(userId, (DataCache.DataCallback<PayCodeList>) callback);
		f.addObserver(OfflineMgr.getInstance());
		return (Fetcher<T>) f;
	}

	@Override
	public <T> Fetcher<T> createFetcher(DataCache.DataKey key, DataCache.DataCallback<T> callback) {
			AbstractFetcher<T> fetcher = null;
		// Keys not handled below return null, so callers must check before calling fetch. Each
		// cast is unchecked, so T must match what the chosen fetcher parses, for example
		// List<CommentItem> for the three comment keys.
		switch (key) {

		
		case PAYCODES_EMP:
			fetcher = (AbstractFetcher<T>) new PaycodesEmployeeFetcher((DataCache.DataCallback<PayCodeList>) callback);
			break;

		case PAYCODES_MGR:
			fetcher = (AbstractFetcher<T>) new ManagerPaycodesFetcher((DataCache.DataCallback<PayCodeList>) callback);
			break;

		case FACP:
			fetcher = (AbstractFetcher<T>) new FacpFetcher((DataCache.DataCallback<AccessPermissions>) callback);
			break;
		case COMMENTS_ALL:
			fetcher = (AbstractFetcher<T>) new CommentsAllFetcher((DataCache.DataCallback<List<CommentItem>>) callback);
			break;

		case COMMENTS_PUNCH:
			fetcher = (AbstractFetcher<T>) new CommentsPunchFetcher((DataCache.DataCallback<List<CommentItem>>) callback);
			break;
		case COMMENTS_PAYCODE:
			fetcher = (AbstractFetcher<T>) new CommentsPaycodeFetcher((DataCache.DataCallback<List<CommentItem>>) callback);
			break;
		default:
			return fetcher;
		}
		if (fetcher != null) {
			fetcher.addObserver(OfflineMgr.getInstance());
		}
		return fetcher;
	}
}
