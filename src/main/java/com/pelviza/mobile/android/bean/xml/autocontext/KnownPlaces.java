/*
 * Holds KnownPlace beans parsed from a KnownPlaces XML root and carries them between Android
 * components as a Parcelable. create binds each KnownPlace child so that its end callback appends
 * to places, then parses the representation, which keeps the places in document order.
 * writeToParcel wraps the list in a one-element Object array, and the Parcel constructor reads
 * element 0 back, so both sides must change together.
 */
package com.pelviza.mobile.android.bean.xml.autocontext;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.ABean;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;

import org.restlet.representation.Representation;

public class KnownPlaces extends ABean {
	private static final String KNOWN_PLACES = "KnownPlaces";

	/** Parses the known places contained in the representation. */
	public static KnownPlaces create(final Context context, final Representation representation) {
		RootElement root = new RootElement(KNOWN_PLACES);
		final KnownPlaces knownPlaces = new KnownPlaces();

		// The binding must exist before parse runs, because the parse drives the callbacks.
		KnownPlace.bindXml(root.getChild(KnownPlace.KnownPlaceTag.KnownPlace.name()), new XmlBean.StartEndListener<KnownPlace>() {
			public void end(KnownPlace body) {
				knownPlaces.places.add(body);
			}
		});

		parse(context, root, representation, null);

		// If the input has no KnownPlace elements, the returned list is empty rather than null.
		return knownPlaces;

	}

	public KnownPlaces() {
		// The list starts empty, so add in create never meets null.
		places = new ArrayList<KnownPlace>();
	}

	public ArrayList<KnownPlace> places;

	@SuppressWarnings("unchecked")
	public KnownPlaces(Parcel in) {
		// This class's loader is used so that the KnownPlace entries in the array can be rebuilt.
		Object[] array = in.readArray(this.getClass().getClassLoader());
		places = (ArrayList<KnownPlace>) array[0];
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Object[] array = new Object[] { places };
		dest.writeArray(array);
	}

	public static final Parcelable.Creator<KnownPlaces> CREATOR = new Parcelable.Creator<KnownPlaces>() {

		@Override
		public KnownPlaces createFromParcel(Parcel source) {
			return new KnownPlaces(source);
		}

		@Override
		public KnownPlaces[] newArray(int size) {
			return new KnownPlaces[size];
		}
	};
}
