/*
 * Represents one LocationMapping element linking a hyperfind name and a saved location name to a
 * known place id. bindXml fills the bean at the head of its BeanList from three child elements.
 * serialize writes the mapping back as XML inside its own LocationMapping tag. writeToParcel and
 * the Parcel constructor pass the three strings through a fixed array order.
 */
package com.pelviza.mobile.android.bean.xml.autocontext;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.xmlpull.v1.XmlSerializer;

/**
 * Example XML:
 * <p/>
 * <LocationMapping>
 * <hyperfind>exampleHyperfind</hyperfind>
 * <knownPlace>8358408</knownPlace>
 * <savedLocation>Example Place</savedLocation>
 * </LocationMapping>
 */
public class LocationMapping extends XmlBean implements Parcelable {

    public enum MappingTag {
        LocationMapping;
    }

    public String hyperfind;    // hyperfind name
    public String knownPlace;   // knownPlcaeID
    public String savedLocation;    // name of this locaiton

    public LocationMapping() {
    }

    public static BeanList<LocationMapping> bindXml(Element e, ElementCallback<LocationMapping> callback) {

        // Each listener below writes into bean.head(), the mapping being parsed; a child element
        // that never appears fires no listener, so its field stays null.
        final BeanList<LocationMapping> bean = bindBean(LocationMapping.class, e, callback);

        final Element hyperfind = e.getChild("hyperfind");
        hyperfind.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                bean.head().hyperfind = body;
            }
        });

        final Element knownPlace = e.getChild("knownPlace");
        knownPlace.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                bean.head().knownPlace = body;
            }
        });

        final Element savedLocation = e.getChild("savedLocation");
        savedLocation.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                bean.head().savedLocation = body;
            }
        });

        return bean;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Slots 0 to 2 hold hyperfind, knownPlace and savedLocation, and the Parcel constructor
        // reads them back by these indexes, so the order must stay in step.
        Object[] fields = {hyperfind,knownPlace,savedLocation};
        out.writeArray(fields);
    }

    public static final Parcelable.Creator<LocationMapping> CREATOR = new Parcelable.Creator<LocationMapping>() {
        @Override
        public LocationMapping createFromParcel(Parcel in) {
            return new LocationMapping(in);
        }

        @Override
        public LocationMapping[] newArray(int i) {
            return new LocationMapping[i];
        }
    };

    /**
     * @param in
     */
    public LocationMapping(Parcel in) {
        Object[] ol;
        ol = in.readArray(getClass().getClassLoader());

        hyperfind = (String) ol[0];
        knownPlace = (String) ol[1];
        savedLocation = (String) ol[2];
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void serialize(XmlSerializer s) throws Exception {

        final MappingTag mapTag = MappingTag.LocationMapping;
        // Unlike KnownPlace.serialize, this writes its own enclosing tag, named from MappingTag.
        // knownPlace is written first and unconditionally, while hyperfind and savedLocation
        // follow only when non-null. The output order differs from the example above, but bindXml
        // attaches one listener per child name, so the order of child elements does not affect
        // binding.
        s.startTag(null, mapTag.name());

        {   //required field
            s.startTag(null, "knownPlace");
            s.text(this.knownPlace);
            s.endTag(null, "knownPlace");
        }
        if (this.hyperfind != null) {
            s.startTag(null, "hyperfind");
            s.text(this.hyperfind);
            s.endTag(null, "hyperfind");
        }
		if (this.savedLocation != null) {
            s.startTag(null, "savedLocation");
            s.text(this.savedLocation);
            s.endTag(null, "savedLocation");
        }
        
        s.endTag(null, mapTag.name());
    }
}
