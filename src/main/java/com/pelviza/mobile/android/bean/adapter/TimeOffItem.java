/*
 * Time-off request subtype shown as a spinner item, labelled by name and identified by its
 * IdValue's value. getName and getCommentId choose a parameter by request type: TIME_OFF looks for
 * the plain time-off paycode or comment key, and any other type looks for the hours variants.
 */
package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.request.RequestParameter;
import com.pelviza.mobile.android.bean.xml.request.SubType;
import com.pelviza.mobile.android.bean.xml.request.TimeOffParameter;
import com.pelviza.mobile.android.bean.xml.request.TimeOffType;

public class TimeOffItem extends SubType implements RequestParameter
  {
	public TimeOffItem()
	{
	  super();
	}
	
	public TimeOffItem(IdValue id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public TimeOffItem createItem(String id, String name)
	{
	  // Wraps the plain string id in an IdValue, the form that getId unwraps.
	  return new TimeOffItem(new IdValue(id), name);
	}
	
	public boolean isActive() {return true; }
	  
	public String getLabel() 
	{
	  return name;
	}
	
	public int getKind() {
	  return 2;
	}
	
	public TimeOffType getSubType()
	{
		return requestType;
	}
	
  @Override
  public String getName() {
    String rv;
    // Returns the value of the first parameter equal to the chosen paycode key, or null when there
    // are no parameters or none match; the name field is not returned here.
    if (parameters == null || parameters.isEmpty()) {
      rv = null;
    }
    else {
      TimeOffParameter tf = TimeOffType.TIME_OFF.equals(requestType) ? TimeOffParameter.TIME_OFF_PAYCODE : TimeOffParameter.TIME_OFF_HOURS_PAYCODE;
      rv = null;
      for (TimeOffParameter tp: parameters) {
        if (tf.equals(tp)) {
          rv = tp.value;
          break;
        }
      }
    }
    return rv;
  }

  public String getCommentId()
  {
    String rv;
    if (parameters == null || parameters.isEmpty()) {
      rv = null;
    }
    else {
      TimeOffParameter tf = TimeOffType.TIME_OFF.equals(requestType) ?  TimeOffParameter.TIME_OFF_COMMENT : TimeOffParameter.TIME_OFF_HOURS_COMMENT;
      rv = null;
      for (TimeOffParameter tp: parameters) {
        if (tf.equals(tp)) {
          rv = tp.value;
          break;
        }
      }
    }
    return rv;
  }


  public String getId()
  {
    return id.value;
  }
    
  public void setName(String newName)
  {
  	name = newName;
  }
}
