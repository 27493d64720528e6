/*
 * Holds the type and message of a logon failure reported by the server, and carries them across
 * parcels as a two-element array.
 */
package com.pelviza.mobile.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LogonError extends BaseBean {

	/**
	 * valueOf on these names turns the server's type text into a value, so the text must match a
	 * constant exactly.
	 */
	public enum LogonErrorType {
		PASSWORD_CHANGE_REQUIRED,
		PASSWORD_EXPIRED,
		ACCOUNT_LOCKED
	}

	public LogonError() { }

	public LogonErrorType errorType;
	public String message;


	public static final Parcelable.Creator<LogonError> CREATOR = new Parcelable.Creator<LogonError>() {
		public LogonError createFromParcel(Parcel in) {
			return new LogonError(in);
		}

		public LogonError[] newArray(int size) {
			return new LogonError[size];
		}
	};

	public void writeToParcel(Parcel out, int flags) {
		out.writeArray(new Object[] {
				errorType,
				message
		});
	}

	public LogonError(Parcel in) {
		Object[] parcelItems = in.readArray(getClass().getClassLoader());
		// The enum travels as a Serializable value, so it comes back as the same constant.
		errorType = (LogonErrorType) parcelItems[0];
		message = (String) parcelItems[1];
	}
}
