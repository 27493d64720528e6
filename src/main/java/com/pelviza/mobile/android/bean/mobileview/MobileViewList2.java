/*
 * Builds a list of parcelable MobileView links from a "MobileViews" XML representation and parcels
 * that list. parseRepresentation first registers a SAX callback on the "MobileView" child and then
 * runs the parse. During the parse, the callback copies each parsed XML bean into a parcelable
 * MobileViewLink and appends it to the shared list.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;

/**
 * Represents a list of MobileView links parsed from a "MobileViews" XML response.
 *
 */
public class MobileViewList2 extends BaseBean {
	/** A list of MobileView links */
    public List<MobileViewLink> views;

    public MobileViewList2() {
        // The list starts empty so the parse callback can append to it directly.
        views = new ArrayList<MobileViewLink>();
    }

    
    public static MobileViewList2 parseRepresentation(Context context, Representation representation) {
        final MobileViewList2 list = new MobileViewList2();

        RootElement root = new RootElement("MobileViews");
        // The callback must be registered on the root before parseXmlRepresentation runs; it
        // copies the three fields because the XML bean type differs from this package's parcelable
        // link.
        com.pelviza.mobile.android.bean.xml.mobileview.MobileViewLink.parseLink(context, root.getChild("MobileView"), new XmlBean.ElementCallback<com.pelviza.mobile.android.bean.xml.mobileview.MobileViewLink>() {
            public void onParsed(com.pelviza.mobile.android.bean.xml.mobileview.MobileViewLink object) {
            	MobileViewLink link = new MobileViewLink();
            	link.displayName = object.displayName;
            	link.url = object.url;
            	link.offlineRepresentation = object.offlineRepresentation;
                list.views.add(link);
            }
        });

        BaseBean.parseXmlRepresentation(context, root, representation, null);

        return list;
    }


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeArray(new Object[] {
				views
		});
	}

	public MobileViewList2(Parcel in) {
		// The parcel constructor does not run the no-arg constructor, so views is exactly the list
		// stored at index 0.
		Object[] stuff = in.readArray(getClass().getClassLoader());
		views = (List<MobileViewLink>) stuff[0];
	}

	public static final Parcelable.Creator<MobileViewList2> CREATOR = new Parcelable.Creator<MobileViewList2>() {
        public MobileViewList2 createFromParcel(Parcel in) {
            return new MobileViewList2(in);
        }

        public MobileViewList2[] newArray(int size) {
            return new MobileViewList2[size];
        }
    };
}
