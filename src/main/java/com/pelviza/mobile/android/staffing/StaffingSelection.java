package com.pelviza.mobile.android.staffing;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.StaffingContext;

/**
 * Parcelable holder for a staffing selection: its category, code, label and note.
 * 
 */
public class StaffingSelection implements Parcelable {
	
	private StaffingContext.RelativeDay category;
	private String code;
	private String label;
	private String note;
	
	/**
	 * just the empty constructor
	 */
	public StaffingSelection() {
	}

	public StaffingContext.RelativeDay getCategory() {
		return category;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	public String getNote() {
		return note;
	}

	public void setCategory(StaffingContext.RelativeDay category) {
		this.category = category;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	/**
	 * Marshall these in the order we expect to be able to read them out...
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Fields are written as category, code, label, note. The Parcel constructor must read them
		// in exactly this order. writeValue also accepts a null category.
		out.writeValue(category);
		out.writeString(code);
		out.writeString(label);
		out.writeString(note);
	}

	/**
	 * This parcel had better have what we're looking for in the order we're expecting...
	 */
	protected StaffingSelection(Parcel in) {
		// This reads in the same order writeToParcel writes. Changing one side alone shifts every
		// later field.
		category = (StaffingContext.RelativeDay) in.readValue(getClass().getClassLoader());
		code = in.readString();
		label = in.readString();
		note = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<StaffingSelection> CREATOR = new Parcelable.Creator<StaffingSelection>() {
        @Override
        public StaffingSelection createFromParcel(Parcel in) {
            return new StaffingSelection(in);
        }

        @Override
        public StaffingSelection[] newArray(int size) {
            return new StaffingSelection[size];
        }
    };
}
