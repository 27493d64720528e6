/*
 * Reads a staffing details element into five string fields. android.sax end-text listeners copy
 * the job name and path from a nested job element, plus the planned, scheduled and variance texts,
 * onto the instance the context is currently filling. The bean also travels through a Parcel as a
 * five-element array.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

public class StaffingDetails extends XmlBean implements Parcelable {
	
	public String jobName;
	public String jobPath;
	public String planned;
	public String scheduled;
	public String variance;
	
	public static Context<StaffingDetails> pullXml(Element detailsElement, StartEndListener<StaffingDetails>listener){
		final Context<StaffingDetails> context = createContext(StaffingDetails.class, detailsElement, listener);
		// name and path are read from under job, not from the details element itself, so a name
		// placed directly under details is ignored.
		Element jobElt = detailsElement.getChild("job");
		jobElt.getChild("name").setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String name) {
				context.currentContext().jobName = name;
			}
		});
		jobElt.getChild("path").setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String path) {
				context.currentContext().jobPath = path;
			}
		});
		
		// Values are kept as raw element text with no numeric parsing, and an absent child leaves
		// its field null.
		detailsElement.getChild("planned").setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				context.currentContext().planned = body;
			}
		});
		detailsElement.getChild("scheduled").setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				context.currentContext().scheduled = body;
			}
		});
		detailsElement.getChild("variance").setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				context.currentContext().variance = body;
			}
		});
		return context;
	}
	
		
	
	public StaffingDetails(){
		
	}
	
	
	public StaffingDetails(Parcel in) {
		// Reads fields in the same order writeToParcel lists them. A new field must be added at
		// the same position in both places, or values shift into the wrong fields.
		Object[] array = in.readArray(getClass().getClassLoader());
		int index = 0;
		jobName =(String)array[index++];
		jobPath=(String)array[index++];
		planned=(String)array[index++];
		scheduled=(String)array[index++];
		variance=(String)array[index++];
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Object[] array = new Object[] {
				 jobName
				,jobPath
				,planned
				,scheduled
				,variance};
		dest.writeArray(array);
		
	}

	
	public static final Parcelable.Creator<StaffingDetails> CREATOR = new Parcelable.Creator<StaffingDetails>() {
		public StaffingDetails createFromParcel(Parcel in) {
			return new StaffingDetails(in);
		}

		public StaffingDetails[] newArray(int size) {
			return new StaffingDetails[size];
		}
	};


}
