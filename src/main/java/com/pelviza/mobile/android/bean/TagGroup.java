/*
 * Holds a named list of tag strings and passes it through a Parcel as a two-item array, name first
 * and then the list.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;

/**
 * List of tags for one named group.
 *
 */
public class TagGroup extends BaseBean {

	public String name;

	public List<String> tags;
	
	//////////////////////////////////////////////////////////////////
	// Parcelable implementation
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor, which reads the name from index 0 and the
		// list from index 1.
		Object[] data = {  name, tags };
		dest.writeArray(data);
	}
	
	/**
	 * Resolves to the class name plus ".extra".
	 */
	public static final String
		EXTRA_KEY = TagGroup.class.getName()+".extra";		
		
	public static final Parcelable.Creator<TagGroup> CREATOR = new Parcelable.Creator<TagGroup>() {
		public TagGroup createFromParcel(Parcel in) {
			return new TagGroup(in);
		}
		public TagGroup[] newArray(int size) {
			return new TagGroup[size];
		}
	};

	public TagGroup(Parcel in) {
		Object[] data = in.readArray(getClass().getClassLoader());
		name = (String)data[0];
		tags = (List<String>)data[1];
	}
	
	/**
	 * Starts with an empty tag list and a null name.
	 */
	public TagGroup() {
		tags = new ArrayList<String>();
	}

	public static List<Timecard> parseList(Context context, Representation rep) {
		return new ArrayList<Timecard>();
	}
}
