/*
 * Builds a staffing record from XML and carries it across Android Parcels. bindStaffingRecord
 * registers a listener for the dateUTC text and hands the location, staffingDetails and
 * staffingSummary children to the Location2, JobVariance and VolumeCoverage binders. Their
 * callbacks store each parsed result on beanList.head(). The Parcel constructor reads back, by
 * index, the six-value array that writeToParcel writes.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;

public class StaffingRecord extends XmlBean implements Parcelable
{
	public LocalDateTime dateTime;
	public Location2 location;
	public List<JobVariance> staffingDetails;
	public VolumeCoverage staffingSummary;

	/**
	 * isHeader and headerStr are not set by the XML binding; in this class they are only carried
	 * through writeToParcel and the Parcel constructor.
	 */
	boolean isHeader;
	String headerStr;

	public enum StaffingInfoType
	{
		LocationStaffingInfo
	}

	/**
	 * Constructor
	 */
	public StaffingRecord()
	{
		// Created here because each parsed JobVariance is appended to this list rather than
		// assigned.
		staffingDetails = new ArrayList<JobVariance>();
	}

	private static void bindLocation( Element parentNode, final BeanList<StaffingRecord> beanList )
	{
		Location2.bindLocation( parentNode.getChild("location"), new ElementCallback<Location2>() //$NON-NLS-1$
		{

			@Override
			public void onParsed( Location2 location )
			{
				beanList.head().location = location;
			}
		});
	}

	private static void bindStaffingDetails( Element parentNode, final BeanList<StaffingRecord> beanList )
	{
		JobVariance.bindJobVariance( parentNode.getChild("staffingDetails"), new ElementCallback<JobVariance>() //$NON-NLS-1$
		{
			@Override
			public void onParsed( JobVariance jobVariance )
			{
				// Appends, so several JobVariance results parsed under staffingDetails accumulate
				// on the same record.
				beanList.head().staffingDetails.add(jobVariance);
			}
		});
	}

	private static void bindStaffingSummary( Element parentNode, final BeanList<StaffingRecord> beanList )
	{
		VolumeCoverage.bindCoverage( parentNode.getChild("staffingSummary"), new ElementCallback<VolumeCoverage>() //$NON-NLS-1$
		{
			@Override
			public void onParsed( VolumeCoverage coverage )
			{
				beanList.head().staffingSummary = coverage;
			}
		});
	}

	public static BeanList<StaffingRecord> bindStaffingRecord( final Element parentNode, ElementCallback<StaffingRecord> callback )
	{
		final BeanList<StaffingRecord> beanList = bindBean( StaffingRecord.class, parentNode, callback );

		parentNode.getChild("dateUTC").setEndTextElementListener( new EndTextElementListener() //$NON-NLS-1$
		{
			@Override
			public void end( String body )
			{
				beanList.head().dateTime = DateTimeFormatHelper.parseLocalDateTime(body, false);
			}
		});

		// The three binders only register listeners on child elements; the BeanList each one
		// returns is not kept, because results arrive through the callbacks.
		bindLocation(parentNode, beanList);
		bindStaffingDetails(parentNode, beanList);
		bindStaffingSummary(parentNode, beanList);

		return beanList;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// The index order here must match the casts in the Parcel constructor; isHeader is boxed
		// to Boolean here, and the constructor unboxes it.
		dest.writeArray(new Object[] { dateTime, location, staffingDetails, staffingSummary, isHeader, headerStr });
	}

	public static final Parcelable.Creator<StaffingRecord> CREATOR = new Parcelable.Creator<StaffingRecord>()
	{
		@Override
		public StaffingRecord createFromParcel( Parcel source )
		{
			return new StaffingRecord(source);
		}

		@Override
		public StaffingRecord[] newArray( int size )
		{
			return new StaffingRecord[size];
		}
	};

	public StaffingRecord( Parcel source )
	{
		Object[] fields = source.readArray(getClass().getClassLoader());
		dateTime = (LocalDateTime) fields[0];
		location = (Location2) fields[1];
		// Unchecked cast of the List that Parcel rebuilds; its elements are not checked to be
		// JobVariance.
		staffingDetails = (List<JobVariance>) fields[2];
		staffingSummary = (VolumeCoverage) fields[3];
		isHeader = (Boolean) fields[4];
		headerStr = (String) fields[5];
	}

}
