/*
 * Holds an activity name with its description, built from a JSON array and passed between Android
 * components as a Parcelable. fromJsonArray makes one bean per array element, and writeToParcel
 * and the Parcel constructor move both strings as a two-slot Object array, so the slot order on
 * both sides must stay the same.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNameDescription extends XmlBean implements Parcelable {

    private static final String ACTIVITY_NAME = "activityName";
    private static final String ACTIVITY_DESC = "description";

    public String activityName;
    public String activityDescription;

    public ActivityNameDescription() {
    }

    /**
     * Reads the elements in array order. A missing activityName makes getString throw
     * JSONException, which aborts the whole list. A missing description becomes an empty string
     * through optString. An empty array yields an empty list.
     */
    public static List<ActivityNameDescription> fromJsonArray(JSONArray jsonArray) throws JSONException {
        List<ActivityNameDescription> rtnData = new ArrayList<ActivityNameDescription>();
        for (int i = 0; i < jsonArray.length(); i++) {
            ActivityNameDescription bean = new ActivityNameDescription();
            JSONObject rtnObj = jsonArray.getJSONObject(i);
            bean.activityName = rtnObj.getString(ACTIVITY_NAME);
            bean.activityDescription = rtnObj.optString(ACTIVITY_DESC);
            rtnData.add(bean);
        }
        return rtnData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        List<Object> objects = new ArrayList<Object>();
        objects.add(activityName);
        objects.add(activityDescription);
        dest.writeArray(objects.toArray(new Object[objects.size()]));
    }

    public static final Creator<ActivityNameDescription> CREATOR = new Creator<ActivityNameDescription>() {

        @Override
        public ActivityNameDescription createFromParcel(Parcel source) {
            return new ActivityNameDescription(source);
        }

        @Override
        public ActivityNameDescription[] newArray(int size) {
            return new ActivityNameDescription[size];
        }
    };

    public ActivityNameDescription(Parcel in) {
        // Slot 0 is the name and slot 1 the description, as writeToParcel adds them. A new field
        // must be appended at the same index on both sides, or the String casts fail or the values
        // swap.
        Object[] fields = in.readArray(getClass().getClassLoader());
        this.activityName = (String) fields[0];
        this.activityDescription = (String) fields[1];
    }

}
