/*
 * Holds the text of a server "response" view: an instruction, a message and its extended form, an
 * employee name, and date and time strings. The parser fills it through the setters, and it is
 * parcelled as the parent's state followed by these six strings.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a server "response" message.
 */
public class ResponseMessage extends MobileViewItem {
	public ResponseMessage() {
		
	}
	
	/**
	 * All six are kept as plain strings, dates and times included, so no formatting or time-zone
	 * handling happens here; the parser supplies "" for keys missing from the response data.
	 */
	private String instruction;
	private String message;
	private String extendedMessage;
	private String empName;
	private String dateString;
	private String timeString;

	public String getDateString() {
		return dateString;
	}
	
	public String getEmpName() {
		return empName;
	}
	
	public String getExtendedMessage() {
		return extendedMessage;
	}
	
	public String getInstruction() {
		return instruction;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getTimeString() {
		return timeString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public void setExtendedMessage(String extendedMessage) {
		this.extendedMessage = extendedMessage;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeArray(new Object[] {
				instruction, message, extendedMessage, empName, dateString, timeString
		});
	}

	/**
	 * super(in) reads the parent's data first; the six strings then follow in the order
	 * writeToParcel wrote them.
	 */
	public ResponseMessage(Parcel in) {
		super(in);
		Object[] stuff = in.readArray(getClass().getClassLoader());
		instruction = (String) stuff[0];
		message = (String) stuff[1];
		extendedMessage = (String) stuff[2];
		empName = (String) stuff[3];
		dateString = (String) stuff[4];
		timeString = (String) stuff[5];
	}
	
	public static final Parcelable.Creator<ResponseMessage> CREATOR = new Parcelable.Creator<ResponseMessage>() {
        public ResponseMessage createFromParcel(Parcel in) {
            return new ResponseMessage(in);
        }

        public ResponseMessage[] newArray(int size) {
            return new ResponseMessage[size];
        }
    };

}
