/*
 * Defines a cache of Notification objects keyed by string id, with change listeners and requestors
 * that receive the whole map through a callback.
 */
package com.pelviza.mobile.android.alerts;

import com.pelviza.mobile.android.bean.xml.Notification;

public interface IAlertCache {
	public void requestData(IDataRequestor reqObj);	
	public void addUpdateListener(ICacheUpdateListener listener);
	public void removeUpdateListener(ICacheUpdateListener listener);
	public void addItem(Notification data);
	public void removeItem(String id);
	public boolean contains(String id);
	public boolean isInitialized();
	public void invalidate();
}
