package com.pelviza.mobile.android.bean;

import android.os.Parcelable;

/**
 * Common interface for beans carrying an update timestamp.
 *
 */
public interface Timestamped extends Parcelable {
	public void touch();
	
	public long getTimeUpdated();

	/**
	 * Takes Object so a raw stored value can be passed in; BaseBean ignores null.
	 */
	public void setTimeUpdated(Object updated);
}
