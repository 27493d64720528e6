/*
 * Bean pairing a comment name with its note strings, parcelled as a two-element array of name then
 * notes. The no-argument constructor starts with an empty notes list. create ignores its arguments
 * and returns an empty list. RESPONSE_BEAN_NAME is built from ScheduleItem's class name plus
 * ".extra".
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;

public class CommentNoteItem extends ABean
{
    public static final String RESPONSE_BEAN_NAME
    = ScheduleItem.class.getName() + ".extra";

    public String commentName;
    public List<String> notes;


    /**
     * Ignores the context and the representation, and returns a new empty list every time.
     */
    public static List<ScheduleItem> create(Context c, Representation representation)
    {
    	List<ScheduleItem> list = new ArrayList<ScheduleItem>();

        return list;
    }

    /**
     * Index 0 is the name and index 1 is the notes list, matching the array built in
     * writeToParcel.
     */
    public CommentNoteItem(Parcel in)
    {
        Object[] objects = in.readArray(getClass().getClassLoader());

        commentName = (String)objects[0];
        notes = (List<String>)objects[1];

    }

    /**
     * Starts with an empty list so callers can add notes without checking for null.
     */
    public CommentNoteItem()
    {
    	this.notes = new ArrayList<String>();
    }


    public static final Parcelable.Creator<CommentNoteItem> CREATOR
    = new Parcelable.Creator<CommentNoteItem>()
    {
        public CommentNoteItem createFromParcel(Parcel in) {
            return new CommentNoteItem(in);
        }

        public CommentNoteItem[] newArray(int size) {
            return new CommentNoteItem[size];
        }
    };

    public void writeToParcel(Parcel out, int flags)
    {
    	Object[] objects = new Object[] { commentName, notes };

        out.writeArray(objects);
    }

}
