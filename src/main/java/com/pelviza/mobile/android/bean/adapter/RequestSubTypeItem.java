/*
 * Adapts a request subtype for list display: the id, name and request type come from the inherited
 * SubType fields, and create builds new instances from plain strings. The two default lookups scan
 * the parameter list for a paycode or comment entry, choosing which key to look for by whether the
 * request type is full-day time off or hourly.
 */
package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.request.IRequestSubTypeItem;
import com.pelviza.mobile.android.bean.xml.request.TimeOffParameter;
import com.pelviza.mobile.android.bean.xml.request.TimeOffType;
import com.pelviza.mobile.android.bean.xml.request.SubType;

public class RequestSubTypeItem extends SubType implements IRequestSubTypeItem
{
	public RequestSubTypeItem()
	{
		super();
	}
	
	public RequestSubTypeItem(IdValue id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Factory used by the list code: it ignores this instance's state and wraps the string id in
	 * an IdValue.
	 */
	public RequestSubTypeItem create(String id, String name)
	{
		return new RequestSubTypeItem(new IdValue(id), name);
	}

	public String getId()
	{
		return this.id.value;
	}
	
	

	public String getText()
	{
		return this.name;
	}

	public void setText(String value)
	{
		this.name = value;		
	}
	

	public String getDefaultPaycodeId() 
	{		
		String paycodeId = null;

		// Null or empty parameters give null. The key is TIME_OFF_PAYCODE only when requestType
		// equals TIME_OFF; any other type, including null, uses TIME_OFF_HOURS_PAYCODE. The first
		// matching parameter's value is returned, or null if none matches.
		if (parameters != null && !parameters.isEmpty())
		{			
			// Create the Paycode parameter depending on whether this SUT is a full-day
			// or hourly request              
            TimeOffParameter timeOffPaycodeParam = 
                TimeOffType.TIME_OFF.equals(requestType) ?         
                    TimeOffParameter.TIME_OFF_PAYCODE : TimeOffParameter.TIME_OFF_HOURS_PAYCODE;

            // Find the value of this parameter
            for (TimeOffParameter param : parameters)
            {
                if (timeOffPaycodeParam.equals(param))
                {
                	paycodeId = param.value;
                	break;                       
                }
            }                 
        }

		return paycodeId;			
	}

	public String getDefaultCommentId() 
	{
		String commentId = null;

		// Same scan as getDefaultPaycodeId, but choosing between TIME_OFF_COMMENT and
		// TIME_OFF_HOURS_COMMENT.
		if (parameters != null && !parameters.isEmpty())
		{			
			// Create the Comment parameter depending on whether this SUT is a
			// full-day or hourly request              
            TimeOffParameter timeOffCommentParam = 
                TimeOffType.TIME_OFF.equals(requestType) ?         
                    TimeOffParameter.TIME_OFF_COMMENT : TimeOffParameter.TIME_OFF_HOURS_COMMENT;

            // Find the value of this parameter
            for (TimeOffParameter param : parameters)
            {
                if (timeOffCommentParam.equals(param))
                {
                	commentId = param.value;
                	break;                       
                }
            }                        
		}

		return commentId;		
	}

	@Override
	public boolean isPaycodeDisplay() 
	{
		return true;
	}

	@Override
	public TimeOffType getRequestType() 
	{
		return requestType;
	}

	@Override
	public int getItemRequestSubType() 
	{
		return 2;
	}
}
