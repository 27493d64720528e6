/*
 * Collects KnownPlace beans parsed from a "KnownPlaces" XML document and carries them across a
 * Parcel. loadKnownPlaces registers the KnownPlace bindings on a RootElement, then hands the
 * representation to parseXmlRepresentation, and each parsed place reaches knownPlaces through the
 * onParsed callback.
 */
package com.pelviza.mobile.android.bean.xml.autocontext;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;

import org.restlet.representation.Representation;

/**
 * A list of {@link KnownPlace} entries parsed from a KnownPlaces XML root.
 */
public class KnownPlaceList extends BaseBean {

    public ArrayList<KnownPlace> knownPlaces;
    private static final String rootName = "KnownPlaces";

    public KnownPlaceList() {
        knownPlaces = new ArrayList<KnownPlace>();
    }

    public static KnownPlaceList loadKnownPlaces(Context c, Representation rep) {

        RootElement root = new RootElement(rootName);
        final KnownPlaceList list = new KnownPlaceList();


        // The bindings must be attached before parseXmlRepresentation runs, since parsing drives
        // these listeners; places are appended in the order the parser finishes them.
        final Element knownPlaceCode = root.getChild(KnownPlace.KnownPlaceTag.KnownPlace.name());
        KnownPlace.bindXml(knownPlaceCode, new XmlBean.ElementCallback<KnownPlace>() {
            @Override
            public void onParsed(KnownPlace item) {
                list.knownPlaces.add(item);
            }
        });

        parseXmlRepresentation(c, root, rep, null);

        return list;

    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The whole list goes in as slot 0 of a one-element array, which KnownPlaceList(Parcel)
        // reads back from ol[0]; both sides must change together.
        Object[] knownPlacesArray = {knownPlaces};
        out.writeArray(knownPlacesArray);
    }

    public static final Parcelable.Creator<KnownPlaceList> CREATOR = new Parcelable.Creator<KnownPlaceList>() {
        @Override
        public KnownPlaceList createFromParcel(Parcel in) {
            return new KnownPlaceList(in);
        }

        @Override
        public KnownPlaceList[] newArray(int i) {
            return new KnownPlaceList[i];
        }
    };

    /**
     * @param in
     */
    public KnownPlaceList(Parcel in) {
        Object[] ol;
        ol = in.readArray(getClass().getClassLoader());

        knownPlaces = (ArrayList<KnownPlace>) ol[0];
    }

}
