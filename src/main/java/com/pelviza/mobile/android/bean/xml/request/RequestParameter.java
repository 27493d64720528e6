/*
 * Contract for request parameters shown as spinner items, giving a comment id, sub-type, name,
 * active flag and kind; KIND_FIRST (1) and KIND_SECOND (2) are the kind constants declared
 * alongside getKind.
 */
package com.pelviza.mobile.android.bean.xml.request;

import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;

public interface RequestParameter extends SpinnerItem {
    public String getCommentId();
    
    public TimeOffType getSubType();
    
    public String getName();
    
    public boolean isActive();

    public int getKind();

    public static final int KIND_FIRST = 1;
    public static final int KIND_SECOND = 2;
}
