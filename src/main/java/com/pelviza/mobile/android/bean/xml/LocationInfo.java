/*
 * Writes a device location as a series of XML elements: latitude, longitude, an optional
 * elevation, a FINE or COARSE location type, optional precisions and a fix time.
 */
package com.pelviza.mobile.android.bean.xml;

import android.location.Criteria;
import android.location.Location;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.location.KronosLocationService;

import java.io.IOException;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlSerializer;

public class LocationInfo extends XmlBean {
    public Location location;
    
    public LocationInfo() {
    }
    
    public LocationInfo(Location location) {
        this.location = location;
    }
    
    public void writeLocation(XmlSerializer serializer) throws IOException {
        // Without a location nothing is written, not even empty tags.
        if (location == null) return;
        // A fix at exactly 0,0 is treated like no location and produces no output.
        if ((location.getLatitude() == 0.0) && (location.getLongitude() == 0.0)) return;

        serializer.startTag(null, "latitude");
        serializer.text(Double.toString(location.getLatitude()));
        serializer.endTag(null, "latitude");
        
        serializer.startTag(null, "longitude");
        serializer.text(Double.toString(location.getLongitude()));
        serializer.endTag(null, "longitude");
        
        if (location.hasAltitude()) {
            serializer.startTag(null, "elevation");
            serializer.text(Double.toString(location.getAltitude()));
            serializer.endTag(null, "elevation");
        }
        
        // Any provider accuracy other than Criteria.ACCURACY_FINE is reported as COARSE.
        int locType = KronosLocationService.getLocationProvider(location).getAccuracy();
        serializer.startTag(null, "locationType");
        serializer.text(locType == Criteria.ACCURACY_FINE ? "FINE" : "COARSE");
        serializer.endTag(null, "locationType");
        
        if (location.hasAccuracy()) {
            String accuracy = Float.toString(location.getAccuracy());
            
            serializer.startTag(null, "horizontalPrecisionInMeters");
            serializer.text(accuracy);
            serializer.endTag(null, "horizontalPrecisionInMeters");
            
            // Vertical precision repeats the horizontal accuracy figure, and it appears only when
            // both accuracy and altitude are present.
            if (location.hasAltitude()) {
                serializer.startTag(null, "verticalPrecisionInMeters");
                serializer.text(accuracy);
                serializer.endTag(null, "verticalPrecisionInMeters");
            }
        }
        
        // location.getTime() is in epoch milliseconds, and it is wrapped in a Joda DateTime before
        // formatting.
        String fixTime = DateTimeFormatHelper.formatDateTime(new DateTime(location.getTime()), false);
        serializer.startTag(null, "fixTime");
        serializer.text(fixTime);
        serializer.endTag(null, "fixTime");
    }
}
