/*
 * Reads a staffing summary element into six string fields. Each child element gets an android.sax
 * end-text listener that stores its raw text on the instance the context is filling. The same six
 * values travel through a Parcel as an ordered array.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

public class StaffingSummary extends XmlBean implements Parcelable {
	
	public String overCoverage;
	public String planned;
	public String scheduled;
	public String underCoverage;
	public String volume;
	public String volumeLabel;
	
	public static Context<StaffingSummary> pullXml(Element summaryElement,StartEndListener<StaffingSummary>listener){
		final Context<StaffingSummary> context= createContext(StaffingSummary.class, summaryElement, listener);
		
		// The XML child names are all lowercase (overcoverage, undercoverage, volumelabel) while
		// the fields are camelCase. XML names are case-sensitive, so an element spelled
		// overCoverage would not be picked up. An absent child leaves its field null.
		summaryElement.getChild("overcoverage").setEndTextElementListener( new EndTextElementListener() {

			@Override
			public void end(String body) {
				context.currentContext().overCoverage = body;
			}
		});
		summaryElement.getChild("planned").setEndTextElementListener( new EndTextElementListener() {

			@Override
			public void end(String body) {
				context.currentContext().planned = body;
			}
		});
		summaryElement.getChild("scheduled").setEndTextElementListener( new EndTextElementListener() {

			@Override
			public void end(String body) {
				context.currentContext().scheduled = body;
			}
		});
		summaryElement.getChild("undercoverage").setEndTextElementListener( new EndTextElementListener() {

			@Override
			public void end(String body) {
				context.currentContext().underCoverage = body;
			}
		});
		summaryElement.getChild("volume").setEndTextElementListener( new EndTextElementListener() {

			@Override
			public void end(String body) {
				context.currentContext().volume = body;
			}
		});
		summaryElement.getChild("volumelabel").setEndTextElementListener( new EndTextElementListener() {

			@Override
			public void end(String body) {
				context.currentContext().volumeLabel = body;
			}
		});
		
		return context;
	}
	
	public StaffingSummary(){
		
	}
	
	
	public StaffingSummary(Parcel in) {
		// The read order overCoverage, planned, scheduled, underCoverage, volume, volumeLabel
		// mirrors writeToParcel. Since every slot is a String, a mismatch would silently put
		// values in the wrong fields.
		Object[] array = in.readArray(getClass().getClassLoader());
		int index = 0;
		overCoverage =(String)array[index++];
		planned=(String)array[index++];
		scheduled=(String)array[index++];
		underCoverage=(String)array[index++];
		volume=(String)array[index++];
		volumeLabel=(String)array[index++];
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Object[] array = new Object[] {
				overCoverage,
				planned,
				scheduled,
				underCoverage,
				volume,
				volumeLabel};
		dest.writeArray(array);
		
	}

	
	public static final Parcelable.Creator<StaffingSummary> CREATOR = new Parcelable.Creator<StaffingSummary>() {
		public StaffingSummary createFromParcel(Parcel in) {
			return new StaffingSummary(in);
		}

		public StaffingSummary[] newArray(int size) {
			return new StaffingSummary[size];
		}
	};

}
