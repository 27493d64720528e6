/*
 * Parses the single ActivityUser element under TimecardView/Timecard, together with its nested
 * ActivityAccessProfile, and carries the result through a Parcel. It reuses the tag constants from
 * ActivityShift so the path matches the same timecard view document.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.ABean;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;

public class ActivityUser extends XmlBean implements Parcelable {
	
    public static final String ACTIVITY_USER = "ActivityUser";

    public ActivityAccessProfile activityAccessProfile;


    /**
     * Returns the first ActivityUser parsed. It returns null when rep is null, when parsing fails
     * or throws, or when no ActivityUser element is found.
     */
    public static ActivityUser create(Context context, Representation rep) {
    	return createFromXMLParsing(context, rep, null);
    }
    
    private static ActivityUser createFromXMLParsing(Context context, Representation rep, String testString){
        final List<ActivityUser> result = new ArrayList<ActivityUser>();
        

        RootElement root = new RootElement(ActivityShift.TIMECARD_VIEW);

        pullXML(root.getChild(ActivityShift.TIME_CARD).getChild(ACTIVITY_USER), new StartEndListener<ActivityUser>() {

			@Override
			public void end(ActivityUser object) {
				result.add(object);
			}
        });
        
        boolean isParsed = false;

        try {
			if (rep != null) isParsed = ABean.parse(context, root, rep, null);
			else if (testString != null) isParsed = ABean.parse(context, root, testString, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}


        if (!isParsed) {
            return null;
        }
        
        // Only the first match is returned; any further ActivityUser elements are parsed but then
        // dropped.
        if (result != null && result.size() > 0){
        	return result.get(0);
        }
        else{
	        return null;
        }
    }
    
    public static List<ActivityUser> pullXML(Element current, final StartEndListener<ActivityUser> listener) {
        // A null element returns null without registering any listeners.
        if (current == null) {
            return null;
        }

        final com.pelviza.mobile.android.bean.xml.Context<ActivityUser> context= createContext(ActivityUser.class, current, listener);

        Element el = current.getChild("ActivityAccessProfile");
        if (el != null) {
			// The profile element itself is passed, so each ActivityAccessProfile under the user
			// triggers this listener; a second one would overwrite the first.
			ActivityAccessProfile.pullXML(el, new StartEndListener<ActivityAccessProfile>() {

				@Override
				public void end(ActivityAccessProfile object) {
					context.currentContext().activityAccessProfile = object;
				}
			});
    	}
        
        return context;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ArrayList<Object> al = new ArrayList<Object>();
		
		// This is a single-entry array, and the constructor reads it back at index 0.
		al.add(this.activityAccessProfile);
		
		dest.writeArray(al.toArray(new Object[al.size()]));		
	}
	
	public static Parcelable.Creator<ActivityUser> CREATOR = new Parcelable.Creator<ActivityUser>() {
		public ActivityUser createFromParcel(Parcel in) {
			return new ActivityUser(in);
		}
		
		public ActivityUser[] newArray(int size) {
			return new ActivityUser[size];
		}
	};
	
	public ActivityUser() {}
	
	public ActivityUser(Parcel p) {
		Object[] arr = p.readArray(getClass().getClassLoader());
		int i = 0;
		
		// This cast relies on writeToParcel storing the profile as the array's only entry.
		this.activityAccessProfile = (ActivityAccessProfile)arr[i++];
	}
}
