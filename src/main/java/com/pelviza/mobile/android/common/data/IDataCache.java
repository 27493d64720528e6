package com.pelviza.mobile.android.common.data;

import com.pelviza.mobile.android.common.data.fetchers.IFetcherFactory;

import java.util.Observer;

/**
 * Cache for data and logic to get data when a listener wants it. 
 * Listener is notified in the main thread when the data is ready
 *
 */
public interface IDataCache extends Observer{
	/**
	 * Per this interface, onDataReadyUiThread is delivered on the main thread.
	 */
	public static interface Listener<T> {
		void onDataReadyUiThread(T data);
		void onFailure(T data);
	}
	
	/**
	 * Each constant is one cache slot; DataCache keys its map by ordinal.
	 */
	public static enum DATATYPE {
		PAYCODES_MGR,
		PAYCODES_EMP,
		FACP,
		COMMENTS_ALL,
		COMMENTS_PUNCH,
		COMMENTS_PAYCODE,
	}
	
	public void invalidate();
	
	public <T> void requestData(DATATYPE dt, Listener<T> l);
	
	public <T> void putData(DATATYPE dt, T data);
	
	public void setFactory(IFetcherFactory factory);
}
