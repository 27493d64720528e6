/*
 * Fills JobVariance beans from an element whose job child holds name and path, and whose planned,
 * scheduled and variance children hold plain text. It also moves the beans through a Parcel. Every
 * listener writes into list.head(), so the bean being parsed must be at index 0 when each child
 * ends. All five values are kept as the untrimmed strings the parser delivers.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

public class JobVariance extends XmlBean implements Parcelable {

	public String	jobName;
	public String	jobPath;
	public String	planned;
	public String	scheduled;
	public String	variance;

	public JobVariance() {
	}

	public static BeanList<JobVariance> bindJobVariance(Element parentElement, ElementCallback<JobVariance> callback) {

		final BeanList<JobVariance> list = bindBean(JobVariance.class, parentElement, callback);

		Element jobElement = parentElement.getChild("job");
		Element nameElement = jobElement.getChild("name");
		nameElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String finalBody) {
				list.head().jobName = finalBody;
			}
		});
		// Looks up the same job child again to reach its path element.
		Element pathElement = parentElement.getChild("job").getChild("path");
		pathElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String finalBody) {
				list.head().jobPath = finalBody;
			}
		});

		Element plannedElement = parentElement.getChild("planned");
		plannedElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String finalBody) {
				list.head().planned = finalBody;
			}
		});

		Element scheduledElement = parentElement.getChild("scheduled");
		scheduledElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String finalBody) {
				list.head().scheduled = finalBody;
			}
		});

		Element varianceElement = parentElement.getChild("variance");
		varianceElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String finalBody) {
				list.head().variance = finalBody;
			}
		});

		return list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Slot order jobName, jobPath, planned, scheduled, variance must match the reads in the
		// Parcel constructor.
		dest.writeArray(new Object[] { jobName, jobPath, planned, scheduled, variance });
	}

	public JobVariance(Parcel p) {
		// The class loader is passed so readArray can rebuild the values writeArray stored; the
		// casts assume the five-string layout above.
		Object[] data = p.readArray(getClass().getClassLoader());
		int i = 0;
		jobName = (String) data[i++];
		jobPath = (String) data[i++];
		planned = (String) data[i++];
		scheduled = (String) data[i++];
		variance = (String) data[i++];
	}

	public static final Creator<JobVariance>	CREATOR	= new Creator<JobVariance>() {

																@Override
																public JobVariance createFromParcel(Parcel source) {
																	return new JobVariance(source);
																}

																@Override
																public JobVariance[] newArray(int size) {
																	return new JobVariance[size];
																}
															};
}
