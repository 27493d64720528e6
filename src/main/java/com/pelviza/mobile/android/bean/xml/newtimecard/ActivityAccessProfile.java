/*
 * Holds eight comment and editing permission flags for an activity, filled from like-named XML
 * child elements and passed between Android components as a Parcel. pullXML registers one
 * end-of-text handler per flag, and each handler turns the text into a boolean through
 * parseStringForBoolean and stores it on the bean the shared context is currently building.
 * writeToParcel and the Parcel constructor exchange the flags as one Object array whose positions
 * must match on both sides.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;
import java.util.List;

public class ActivityAccessProfile extends XmlBean implements Parcelable {

	/**
	 * These names are passed straight to getChild, so they must match the XML tag text exactly,
	 * including case.
	 */
	public static final String	ACTIVITY_ACCESS_PROFILE			    = "ActivityAccessProfile";
	public static final String	CAN_ADD_COMMENTS			    	= "canAddComments";
	public static final String	CAN_EDIT_ACTIVITY_EVENT				= "canEditActivityEvent";
	public static final String	CAN_EDIT_NOTES				    	= "canEditNotes";
	public static final String	CAN_EDIT_RESULTS		        	= "canEditResults";
	public static final String	CAN_EDIT_STANDARDS		    	    = "canEditStandards";
	public static final String	CAN_EDIT_TIME_PERIOD_DURATION		= "canEditTimePeriodDuration";
	public static final String	CAN_EDIT_TIME_PERIOD_DURATION_HOURS = "canEditTimePeriodDurationHours";
	public static final String	CAN_REMOVE_COMMENTS                 = "canRemoveComments";

	//Identifying fields will be populated by PullXML
	public boolean canAddComments;
	public boolean canEditActivityEvent;
	public boolean canEditNotes;
	public boolean canEditResults;
	public boolean canEditStandards;
	public boolean canEditTimePeriodDuration;
	public boolean canEditTimePeriodDurationHours;
	public boolean canRemoveComments;
	
	public ActivityAccessProfile() {}
	
	/**
	 * Reads back the array written by writeToParcel, with each index mapping to one flag in the
	 * same order; for example, index 2 is canEditNotes. Adding or reordering a flag needs the same
	 * change in both methods.
	 */
	public ActivityAccessProfile(Parcel in) {
		Object[] accessProfile = in.readArray(this.getClass().getClassLoader());
		// Entries arrive as boxed Boolean objects, so each is cast before being unboxed into its
		// primitive field.
		this.canAddComments = (Boolean) accessProfile[0];
		this.canEditActivityEvent = (Boolean) accessProfile[1];
		this.canEditNotes = (Boolean) accessProfile[2];
		this.canEditResults = (Boolean) accessProfile[3];
		this.canEditStandards = (Boolean) accessProfile[4];
		this.canEditTimePeriodDuration = (Boolean) accessProfile[5];
		this.canEditTimePeriodDurationHours = (Boolean) accessProfile[6];
		this.canRemoveComments = (Boolean) accessProfile[7];
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public static List<ActivityAccessProfile> pullXML(Element root,
			StartEndListener<ActivityAccessProfile> listener) {
		// A missing element yields null rather than an empty list, so callers must check for it.
		if (root == null) {
			return null;
		}
		
		// Each handler below writes into whatever bean this context reports as current when its
		// element closes.
		final Context<ActivityAccessProfile> context = XmlBean.createContext(ActivityAccessProfile.class, root, listener);
		
		root.getChild(CAN_ADD_COMMENTS).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				context.currentContext().canAddComments = ActivityAccessProfile.parseStringForBoolean(body);
			}
		});
		
		root.getChild(CAN_EDIT_ACTIVITY_EVENT).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				context.currentContext().canEditActivityEvent = ActivityAccessProfile.parseStringForBoolean(body);
			}
		});
		
		root.getChild(CAN_EDIT_NOTES).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				context.currentContext().canEditNotes = ActivityAccessProfile.parseStringForBoolean(body);
			}
		});
		
		root.getChild(CAN_EDIT_RESULTS).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				context.currentContext().canEditResults = ActivityAccessProfile.parseStringForBoolean(body);
			}
		});
		
		root.getChild(CAN_EDIT_STANDARDS).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				context.currentContext().canEditStandards = ActivityAccessProfile.parseStringForBoolean(body);
			}
		});
		
		root.getChild(CAN_EDIT_TIME_PERIOD_DURATION).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				context.currentContext().canEditTimePeriodDuration = ActivityAccessProfile.parseStringForBoolean(body);
			}
		});
		
		root.getChild(CAN_EDIT_TIME_PERIOD_DURATION_HOURS).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				context.currentContext().canEditTimePeriodDurationHours = ActivityAccessProfile.parseStringForBoolean(body);
			}
		});
		
		root.getChild(CAN_REMOVE_COMMENTS).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				context.currentContext().canRemoveComments = ActivityAccessProfile.parseStringForBoolean(body);
			}
		});
		
		// The context itself is returned as the List result.
		return context;
	}

	/**
	 * Null or empty text yields false; otherwise Boolean.valueOf gives true only for "true" in any
	 * case, so "TRUE" becomes true while "1" or "yes" become false.
	 */
	private static boolean parseStringForBoolean(String value) {
		if (value != null && !value.isEmpty()) {
			try {
				return Boolean.valueOf(value);
			} catch (NumberFormatException e) {
				AppLog.error("KronosMobile", e.toString());
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Android uses this to rebuild instances from a Parcel, and it delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<ActivityAccessProfile> CREATOR = new Parcelable.Creator<ActivityAccessProfile>() {
		public ActivityAccessProfile createFromParcel(Parcel in) {
			return new ActivityAccessProfile(in);
		}

		public ActivityAccessProfile[] newArray(int size) {
			return new ActivityAccessProfile[size];
		}
	};

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		// Flags are boxed into the list in the exact order the Parcel constructor reads them back.
		List<Object> permissions = new ArrayList<Object>();
		permissions.add(this.canAddComments);
		permissions.add(this.canEditActivityEvent);
		permissions.add(this.canEditNotes);
		permissions.add(this.canEditResults);
		permissions.add(this.canEditStandards);
		permissions.add(this.canEditTimePeriodDuration);
		permissions.add(this.canEditTimePeriodDurationHours);
		permissions.add(this.canRemoveComments);
		dest.writeArray(permissions.toArray(new Object[permissions.size()]));
	}
}
