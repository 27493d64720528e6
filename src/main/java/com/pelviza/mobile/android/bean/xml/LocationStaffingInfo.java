/*
 * Collects staffing data for one location at one point in time. pullXML registers a listener for
 * the dateUTC text and hands the location, staffingDetails and staffingSummary children to their
 * own parsers. Each parser's completion listener attaches its result to the info the context is
 * currently filling. The object is parceled as one array, and the Parcel constructor must read it
 * back in the same order.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.Formatting;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;

public class LocationStaffingInfo extends XmlBean implements Parcelable {
    public enum Xml {
        LocationStaffingInfo;
    }

    public LocalDateTime dateTime;
    public Location location;
    public List<StaffingDetails> staffingDetails;
    public StaffingSummary staffingSummary;

    /**
     * Not set by the XML parse; these values travel only through the Parcel.
     */
    boolean isHeader;
    String headerStr;

    public LocationStaffingInfo() {
        // The list exists from the start so the details listener can append without a null check.
        this.staffingDetails = new ArrayList<StaffingDetails>();
    }

    public static Context<LocationStaffingInfo> pullXML(Element element, StartEndListener<LocationStaffingInfo> staffingInfoListener) {
        final Context<LocationStaffingInfo> context = createContext(LocationStaffingInfo.class, element, staffingInfoListener);

        element.getChild( "dateUTC" ).setEndTextElementListener( new EndTextElementListener() {
            public void end( String body ) {
                // The text is converted with Formatting.toISO8601DateTimeUTC, with false passed as
                // the second argument.
                context.currentContext().dateTime = Formatting.toISO8601DateTimeUTC( body, false );
            }
        });

        getLocationXML( element, context );
        getStaffingDetailsXML( element, context );
        getStaffingSummaryXML( element, context );

        return context;
    }

    private static void getLocationXML( Element element, final Context<LocationStaffingInfo> context ) {
        StartEndListener<Location> locationListener = new StartEndListener<Location>(){
            public void end( Location body ) {
                context.currentContext().location = body;
            }};
            // The location child is parsed by Location.pullXml, and its listener stores the
            // finished Location here.
            Location.pullXml(element.getChild("location"), locationListener);
    }

    private static void getStaffingDetailsXML( Element element, final Context<LocationStaffingInfo> context ) {
        StartEndListener<StaffingDetails> staffingDetailListener = new StartEndListener<StaffingDetails>(){
            public void end( StaffingDetails body ) {
                // Appends, so repeated staffingDetails elements accumulate in document order.
                context.currentContext().staffingDetails.add( body );
            }};
            StaffingDetails.pullXml( element.getChild( "staffingDetails" ), staffingDetailListener );
    }

    private static void getStaffingSummaryXML( Element element, final Context<LocationStaffingInfo> context ) {
        StartEndListener<StaffingSummary> staffingSummaryListener = new StartEndListener<StaffingSummary>(){
            public void end( StaffingSummary body ) {
                context.currentContext().staffingSummary = body;
            }};
            // Only one summary is kept; a later summary element replaces an earlier one.
            StaffingSummary.pullXml( element.getChild( "staffingSummary" ), staffingSummaryListener );
    }

    //
    // Parcelable Implementation
    //

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // The order here must match the indexes read by the Parcel constructor.
        Object[] objects = new Object[] {this.dateTime, this.location, this.staffingDetails,
                this.staffingSummary, this.isHeader, this.headerStr};
        dest.writeArray(objects);
    }

    public static final Parcelable.Creator<LocationStaffingInfo> CREATOR = new Parcelable.Creator<LocationStaffingInfo>() {
        @Override
        public LocationStaffingInfo createFromParcel( Parcel source ) {
            return new LocationStaffingInfo( source );
        }

        @Override
        public LocationStaffingInfo[] newArray( int size ) {
            return new LocationStaffingInfo[size];
        }
    };

    @SuppressWarnings("unchecked")
    public LocationStaffingInfo( Parcel in ) {
        Object[] objects = in.readArray( getClass().getClassLoader() );

        this.dateTime = (LocalDateTime)objects[0];
        this.location = (Location)objects[1];
        // The parceled list replaces the one the default constructor would create. isHeader comes
        // back as a Boolean and is unboxed.
        this.staffingDetails = (List<StaffingDetails>)objects[2];
        this.staffingSummary = (StaffingSummary)objects[3];
        this.isHeader = (Boolean) objects[4];
        this.headerStr = (String) objects[5];
    }

}
