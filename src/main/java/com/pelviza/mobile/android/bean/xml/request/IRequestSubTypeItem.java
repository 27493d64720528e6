/*
 * Code list item for a request sub type that reports its item kind, its TimeOffType, default
 * paycode and comment ids, and whether the paycode is shown.
 */
package com.pelviza.mobile.android.bean.xml.request;

import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;

public interface IRequestSubTypeItem extends CodeListAdapter.Item
{
    public static final int GTOR_SUB_REQUEST_TYPE_ITEM=1;
    public static final int SUB_REQUEST_TYPE_ITEM = 2;
    int getItemRequestSubType();
    TimeOffType getRequestType();
    
    String getDefaultPaycodeId();
    
    String getDefaultCommentId();
    
    boolean isPaycodeDisplay();
    
}
