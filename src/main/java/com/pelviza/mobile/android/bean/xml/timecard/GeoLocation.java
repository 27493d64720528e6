/*
 * Holds one location fix read from XML during an android.sax parse and carried between Android
 * components as a Parcelable. parse binds each child to a listener that stores its parsed text on
 * list.head(), the fix whose element is open. For parceling, toMillis turns fixTime into epoch
 * milliseconds in UTC and fromMillis turns them back. The six values travel as one array whose
 * order writeToParcel and the Parcel constructor share.
 */
package com.pelviza.mobile.android.bean.xml.timecard;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class GeoLocation extends XmlBean implements Parcelable
{
    public double longitude;
    public double latitude;
    public double elevation;
    public double accuracy;
    public LocalDateTime fixTime;
    public String locationType;

    public GeoLocation()
    {
        super();
    }

    public static BeanList<GeoLocation> parse(Element element, ElementCallback<GeoLocation> callback)
    {
        final BeanList<GeoLocation> list = bindBean(GeoLocation.class, element, callback);
        Element latitudeElement = element.getChild("latitude");
        latitudeElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                GeoLocation geoLocation = list.head();            
                // Double.parseDouble ignores leading and trailing whitespace but throws
                // NumberFormatException for empty or non-numeric text, and that exception is not
                // caught here; the same holds for all four numeric children.
                geoLocation.latitude = Double.parseDouble(body);
            }
        });
        Element longitudeElement = element.getChild("longitude");
        longitudeElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                list.head().longitude = Double.parseDouble(body);
            }
        });
        Element elevationElement = element.getChild("elevation");
        elevationElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                list.head().elevation = Double.parseDouble(body);
            }
        });
        Element accuracyElement = element.getChild("accuracy");
        accuracyElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                list.head().accuracy = Double.parseDouble(body);
            }
        });
        Element locationTypeElement = element.getChild("locationType");
        locationTypeElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String locationType)
            {
                // The location type text is stored untrimmed, unlike the fixTime text, which is
                // trimmed before parsing.
                list.head().locationType = locationType;
            }
        });
        Element fixTimeElement = element.getChild("fixTime");
        fixTimeElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String dateTimePayload)
            {
                list.head().fixTime = DateTimeFormatHelper.parseLocalDateTime(dateTimePayload.trim(), false); 
            }
        });
        
        return list;
    }

    private LocalDateTime fromMillis(Object millis) {
        // Reading the millis as a UTC instant undoes toMillis: a wall-clock time of 09:30 is
        // stored as the UTC instant at 09:30 and read back as 09:30, whatever the device's zone. A
        // null entry gives a null fixTime.
        return millis!=null ? new LocalDateTime((Long)millis, DateTimeZone.UTC) : null;
    }

    private Object toMillis(LocalDateTime date) {
        // Returns a boxed Long, or null when there is no fix time, so the parcel array can carry
        // the absence.
        return date!=null ? date.toDateTime(DateTimeZone.UTC).getMillis() : null;
    }
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeArray( new Object[] {
                latitude,
                longitude,
                toMillis( fixTime ),
                elevation,
                accuracy,
                locationType
        });
    }
    
    public GeoLocation(Parcel in) {
        Object[] arr = in.readArray(getClass().getClassLoader());

        int idx=0;
        // Each cast unboxes a Double. The order here must match writeToParcel, where latitude
        // comes before longitude and fixTime sits between the coordinates and elevation.
        latitude         = ((Double) arr[idx++]); 
        longitude        = (Double) arr[idx++];
        fixTime          = fromMillis( arr[idx++] );
        elevation        = (Double) arr[idx++];
        accuracy         = (Double) arr[idx++];
        locationType     = (String) arr[idx++];
    }
    public static final Parcelable.Creator<GeoLocation> CREATOR = new Parcelable.Creator<GeoLocation>() {
        public GeoLocation createFromParcel(Parcel in) {
            return new GeoLocation(in);
        }

        public GeoLocation[] newArray(int size) {
            return new GeoLocation[size];
        }
    };
}
