/*
 * Carries the text of a response view as plain strings: an instruction, a message and an extended
 * message, an employee name, and a date and a time. Parcelling writes the parent first, then a
 * six-entry array in field order. The Parcel constructor calls super(in) and reads indices 0 to 5
 * in that same order.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

public class MobileViewResponse extends MobileView{
	private String instruction;
	private String message;
	private String extendedMessage;
	private String empName;
	/**
	 * Date and time are kept as preformatted strings; nothing here parses or validates them.
	 */
	private String dateString;
	private String timeString;
	
	public String getInstruction()
	{
		return instruction;
	}
	public void setInstruction(String instruction)
	{
		this.instruction = instruction;
	}
	public String getMessage()
	{
		return message;
	}
	public void setMessage(String message)
	{
		this.message = message;
	}
	public String getExtendedMessage()
	{
		return extendedMessage;
	}
	public void setExtendedMessage(String extendedMessage)
	{
		this.extendedMessage = extendedMessage;
	}
	public String getEmpName()
	{
		return empName;
	}
	public void setEmpName(String empName)
	{
		this.empName = empName;
	}
	public String getDateString()
	{
		return dateString;
	}
	public void setDateString(String dateString)
	{
		this.dateString = dateString;
	}
	public String getTimeString()
	{
		return timeString;
	}
	public void setTimeString(String timeString)
	{
		this.timeString = timeString;
	}
	
	public MobileViewResponse() {}
	
	//Parcelable methods
	public MobileViewResponse(Parcel in) {
		// The parent's state precedes this class's array in the parcel, so this call must come
		// before readArray.
		super(in);
		Object[] objs = in.readArray(getClass().getClassLoader());
		instruction = (String)objs[0];
		message = (String)objs[1];
		extendedMessage = (String)objs[2];
		empName = (String)objs[3];
		dateString = (String)objs[4];
		timeString = (String)objs[5];
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The order must match the constructor's indices 0 to 5.
		dest.writeArray(new Object[]{instruction, message, extendedMessage, empName, dateString, timeString});	
	}
	
	/**
	 * Android uses this creator to rebuild a response, including its parent state, from a Parcel.
	 */
	public static final Parcelable.Creator<MobileViewResponse> CREATOR = new Parcelable.Creator<MobileViewResponse>() {

        public MobileViewResponse createFromParcel(Parcel in) {

            return new MobileViewResponse(in);
        }

        public MobileViewResponse[] newArray(int size) {

            return new MobileViewResponse[size];
        }
    };
}
