package com.pelviza.mobile.android.bean;

import android.os.Parcelable;

/**
 * Beans for use with screen specific application state should implement this interface that defines a timestamp to determine whether
 * the data persisted in the bean is still valid.
 * 
 */
public interface ScreenBean extends Parcelable {

    public void setTimeUpdated(Object value);

    public void setTimeUpdated();

    /**
     * Stamp used to judge whether the bean's data is still valid.
     */
    public long getTimeUpdated();
    
}
