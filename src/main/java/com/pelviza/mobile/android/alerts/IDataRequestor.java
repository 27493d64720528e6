package com.pelviza.mobile.android.alerts;

import com.pelviza.mobile.android.bean.xml.Notification;

import java.util.Map;

/**
 * Callback for IAlertCache.requestData, which hands over the whole cache map at once.
 */
public interface IDataRequestor {
	/**
	 * Called when the requested data is available.
	 * @param cache
	 * 		A mapping of [key] (uuid) ->  [value] (data object)
	 */
	public void onDataReady(Map<String, Notification> cache);
}
