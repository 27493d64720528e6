/*
 * A parcelable comment made of text, timestamp and author, and two entries are equal when all
 * three fields are equal, with null matching only null. writeToParcel writes text, then the
 * timestamp converted by BaseBean.fromLocalDateTime, then author. The private Parcel constructor
 * reads the fields back in that same order, so the two methods must change together. CREATOR is
 * the hook Android uses to rebuild entries from a Parcel.
 */
package com.pelviza.mobile.android.common.timecard.comments.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.BaseBean;

import org.joda.time.LocalDateTime;

public class CommentEntry implements Parcelable {
	public String text;
	public LocalDateTime timestamp;
	public String author;
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CommentEntry other = (CommentEntry) obj;
		if (text == null) {
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text))
			return false;
		if (timestamp == null) {
			if (other.timestamp != null)
				return false;
		} else if (!timestamp.equals(other.timestamp))
			return false;
		if (author == null) {
			if (other.author != null)
				return false;
		} else if (!author.equals(other.author))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field adds 0, which matches equals treating two null fields as equal.
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		result = prime * result
				+ ((timestamp == null) ? 0 : timestamp.hashCode());
		result = prime * result + ((author == null) ? 0 : author.hashCode());
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(text);
		// The timestamp goes through writeValue rather than writeString, so the constructor must
		// read it with readValue and convert it back with BaseBean.toLocalDateTime.
		out.writeValue(BaseBean.fromLocalDateTime(timestamp));
		out.writeString(author);
	}
	
	private CommentEntry(Parcel in) {
		text = in.readString();
		timestamp = BaseBean.toLocalDateTime(in.readValue(getClass().getClassLoader()));
		author = in.readString();
	}
	
	public CommentEntry() {
	}
		
	public static final Parcelable.Creator<CommentEntry> CREATOR = new Parcelable.Creator<CommentEntry>() {
        public CommentEntry createFromParcel(Parcel in) {
            return new CommentEntry(in);
        }

        public CommentEntry[] newArray(int size) {
            return new CommentEntry[size];
        }
        
    };
}
