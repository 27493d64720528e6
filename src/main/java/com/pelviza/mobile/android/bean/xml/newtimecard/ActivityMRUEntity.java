/*
 * Holds the name and description of a recently used activity. parseActivityMRUData builds these
 * from a JSON array of objects, one entity per element in array order, and the class moves between
 * Android components as a Parcel using a two-entry positional array.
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

public class ActivityMRUEntity extends XmlBean implements Parcelable {

    public String activityName;
    public String activityDescription;

    /**
     * The JSON key is "description", not the field name activityDescription.
     */
    private static final String ACTIVITY_DESC = "description";
    private static final String ACTIVITY_NAME = "activityName";

    public ActivityMRUEntity() {
    }

    /**
     * Index 0 is the name and index 1 the description, matching the order in writeToParcel.
     */
    public ActivityMRUEntity(Parcel in) {
        Object[] parcelData = in.readArray(getClass().getClassLoader());
        activityName = (String) parcelData[0];
        activityDescription = (String) parcelData[1];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        List<Object> parcelData = new ArrayList<Object>();
        parcelData.add(activityName);
        parcelData.add(activityDescription);
        out.writeArray(parcelData.toArray(new Object[parcelData.size()]));

    }

    public static final Parcelable.Creator<ActivityMRUEntity> CREATOR = new Parcelable.Creator<ActivityMRUEntity>() {
        @Override
        public ActivityMRUEntity createFromParcel(Parcel in) {
            return new ActivityMRUEntity(in);
        }

        @Override
        public ActivityMRUEntity[] newArray(int size) {
            return new ActivityMRUEntity[size];
        }
    };

    /**
     * getString throws JSONException when an object has no activityName, which aborts the whole
     * parse. A missing description gives optString's empty string instead. An empty array returns
     * an empty list.
     */
    public static List<ActivityMRUEntity> parseActivityMRUData(JSONArray jsonResponseArray)
            throws JSONException {
        List<ActivityMRUEntity> result = new ArrayList<ActivityMRUEntity>();
        for (int i = 0; i < jsonResponseArray.length(); i++) {
            ActivityMRUEntity mruEntity = new ActivityMRUEntity();
            JSONObject jsonObj = jsonResponseArray.getJSONObject(i);
            mruEntity.activityName = jsonObj.getString(ACTIVITY_NAME);
            mruEntity.activityDescription = jsonObj.optString(ACTIVITY_DESC);
            result.add(mruEntity);
        }
        return result;
    }
}
