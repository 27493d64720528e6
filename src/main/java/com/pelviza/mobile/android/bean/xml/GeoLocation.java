/*
 * Writes an Android Location as a flat run of child elements into a serializer that the caller has
 * already placed inside its enclosing tag; no wrapping tag is written here. Latitude, longitude,
 * locationType and fixTime are written whenever there is a fix. Elevation and the precision
 * elements appear only when the location reports altitude or accuracy.
 */
package com.pelviza.mobile.android.bean.xml;

import android.location.Criteria;
import android.location.Location;

import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.location.KronosLocationService;

import java.io.IOException;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlSerializer;

/** Writes a device location as XML. */
public class GeoLocation extends XmlBean {

    public Location location;

    public GeoLocation() {
    }

    public GeoLocation(Location location) {
        this.location = location;
    }

    public void generateXMLForSave(final XmlSerializer serializer) throws IOException {

        String elevation = null;
        String locationType = null; // FINE or COARSE
        String precision = null;
        String fixTime = null;

        // A null location, or one at exactly 0,0 latitude and longitude, is treated as having no
        // fix and produces no output at all.
        if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
            serializer.startTag(null, "latitude");
            serializer.text(Double.toString(location.getLatitude()));
            serializer.endTag(null, "latitude");

            serializer.startTag(null, "longitude");
            serializer.text(Double.toString(location.getLongitude()));
            serializer.endTag(null, "longitude");

            if (location.hasAltitude()) {
                elevation = Double.toString(location.getAltitude());
                serializer.startTag(null, "elevation");
                serializer.text(elevation);
                serializer.endTag(null, "elevation");
            }

            // Only a provider reporting Criteria.ACCURACY_FINE is labelled FINE; any other
            // accuracy value is written as COARSE.
            int accuracy = KronosLocationService.getLocationProvider(location).getAccuracy();
            if (accuracy == Criteria.ACCURACY_FINE) {
                locationType = "FINE";
            } else {
                locationType = "COARSE";
            }

            serializer.startTag(null, "locationType");
            serializer.text(locationType);
            serializer.endTag(null, "locationType");

            if (location.hasAccuracy()) {
                precision = Float.toString(location.getAccuracy());

                serializer.startTag(null, "horizontalPrecisionInMeters");
                serializer.text(precision);
                serializer.endTag(null, "horizontalPrecisionInMeters");

                // The vertical precision reuses the horizontal accuracy figure, so an accuracy of
                // 12.5 with altitude writes 12.5 into both elements.
                if (location.hasAltitude()) {
                    serializer.startTag(null, "verticalPrecisionInMeters");
                    serializer.text(precision);
                    serializer.endTag(null, "verticalPrecisionInMeters");
                }
            }
            // Location.getTime() is milliseconds since the epoch, which the Joda DateTime wraps
            // before it is formatted as ISO 8601.
            fixTime = Formatting.toISO8601String(new DateTime(location.getTime()), false);
            serializer.startTag(null, "fixTime");
            serializer.text(fixTime);
            serializer.endTag(null, "fixTime");
        }
    }
}
