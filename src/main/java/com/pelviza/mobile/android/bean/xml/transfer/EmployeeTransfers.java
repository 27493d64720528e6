/*
 * Holds an employee's recently used transfers and primary labor transfer. It is read from and
 * written to XML with an EmployeeTransfers root, and passed between Android components as a
 * Parcelable. Parsing binds SAX callbacks that fill a new instance, and writing emits the same two
 * child tags. After parsing or unparcelling, rebuildIndex derives knownPlaces and transfersByPlace
 * from the latest transfers, so those collections must be rebuilt whenever latestUsedTransfers
 * changes.
 */
package com.pelviza.mobile.android.bean.xml.transfer;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.XmlBean.ElementCallback;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

public class EmployeeTransfers extends BaseBean implements Parcelable {
	
	private static final String ROOT_TAG_NAME = "EmployeeTransfers";

	public LatestUsedTransfers latestUsedTransfers;
	public TransferInfo2 primaryLaborTransfer;
	
	/**
	 * Derived by rebuildIndex from latestUsedTransfers; neither collection is written to XML or to
	 * the parcel.
	 */
	public List<KnownPlace> knownPlaces = new ArrayList<KnownPlace>();
	public Map<String, List<TransferInfo2>> transfersByPlace = new HashMap<String,List<TransferInfo2>>();

	private static final String LATEST_USED_TAG_NAME = "latestUsedTransfers";
	private static final String PRIMARY_LABOR_TAG_NAME = "primaryLaborAccount";

	
	public EmployeeTransfers() {
	}
	
	/**
	 * Parses from the representation if one is given, else from the string. Returns null when
	 * neither is given, when the parse reports failure, or when any exception is thrown.
	 */
	private static EmployeeTransfers parseTransfers( Context context, Representation representation, String xmlString ) {
		
		final EmployeeTransfers result = new EmployeeTransfers();
		boolean parseSucceeded = false;
		
		RootElement root = new RootElement(ROOT_TAG_NAME);
		
		// Each callback writes into result as its child element finishes, so an element absent
		// from the document leaves the matching field null.
		LatestUsedTransfers.bindElement(root.getChild(LATEST_USED_TAG_NAME), new ElementCallback<LatestUsedTransfers>() {
			@Override
			public void onParsed(LatestUsedTransfers bean) {
				result.latestUsedTransfers = bean;
			}
		});
		
		TransferInfo2.bindTransfer(root.getChild(PRIMARY_LABOR_TAG_NAME), new ElementCallback<TransferInfo2>() {
			@Override
			public void onParsed(TransferInfo2 bean) {
				result.primaryLaborTransfer = bean;
			}
		});
		
		try {
			if( representation != null ) {
				parseSucceeded = parseXmlRepresentation(context, root, representation, null);
			} else if( xmlString != null ) {
				parseSucceeded = parseXmlString(context, root, xmlString, null);
			}
		} catch( Exception e ) {
			e.printStackTrace();
			return null;
		}
		
		if( !parseSucceeded )
			return null;

		// The callbacks set only the two stored fields, so the place index is built here once both
		// are in.
		result.rebuildIndex();
		
		return result;
	}

	/**
	 * Returns false if no serializer can be created or if writing throws; the finally block ends
	 * the document on both the success and failure paths.
	 */
	public static boolean writeTransfers( Context context, OutputStream out, EmployeeTransfers transfers ) {
		XmlSerializer serializer = XmlBean.createSerializer(context, out);
		if(serializer == null) {
			return false;
		}
		try {
			transfers.writeXml(serializer);
		} catch (Exception e) {
			AppLog.errorWithCause("UKGMobile", "Creating XML exception.", e);
			return false;
		}finally {
			XmlBean.endDocumentSafely(serializer);
		}
		return true;
	}
	
	public static EmployeeTransfers parseFromString( Context context, String xmlString ) {
		return parseTransfers(context, (Representation)null, xmlString);
	}
	
	public static EmployeeTransfers parseFromRepresentation( Context context, Representation representation ) {
		return parseTransfers(context, representation, null);
	}

	public void writeXml(XmlSerializer serializer) throws Exception {
		serializer.startTag(null, ROOT_TAG_NAME);
		
		serializer.startTag(null, LATEST_USED_TAG_NAME);
		latestUsedTransfers.serialize(serializer);
		serializer.endTag(null, LATEST_USED_TAG_NAME);

		// The primary labor element is optional: a null field writes no tag, which matches a parse
		// where the tag was absent.
		if( primaryLaborTransfer != null ) {
			serializer.startTag(null, PRIMARY_LABOR_TAG_NAME);
			primaryLaborTransfer.serialize(serializer);
			serializer.endTag(null, PRIMARY_LABOR_TAG_NAME);
		}
		
		serializer.endTag(null, ROOT_TAG_NAME);
	}

	//
	// Utility Accessors
	//

	public List<KnownPlace> getKnownPlaces() {
		return knownPlaces;
	}
	
	/**
	 * Looks up by name, so any KnownPlace with the same name matches; returns null for a place
	 * that no transfer uses.
	 */
	public List<TransferInfo2> getTransfersForPlace( KnownPlace place ) {
		return transfersByPlace.get(place.name);
	}

	//
	// Parcelable Interface
	//
	
	public static final Parcelable.Creator<EmployeeTransfers> CREATOR = new Parcelable.Creator<EmployeeTransfers>() {  
        public EmployeeTransfers createFromParcel(Parcel in) {
            return new EmployeeTransfers(in);
        }

        public EmployeeTransfers[] newArray(int size) {
            return new EmployeeTransfers[size];
        }
    };

	public int describeContents() {
		return 0;
	}

	/**
	 * Only the two stored fields go into the parcel, in this order, and the Parcel constructor
	 * reads them back by index.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeArray(new Object[] {
				this.latestUsedTransfers,
				this.primaryLaborTransfer
			});
	}

	/**
	 * Groups transfers by place name and keeps the first KnownPlace seen for each name, in
	 * first-seen order; transfers without a place are skipped. For transfers A(X), B(none), C(X),
	 * D(Y) the map is X:[A,C], Y:[D], and knownPlaces is [A's X, D's Y].
	 */
	public void rebuildIndex() {
		this.transfersByPlace = new HashMap<String,List<TransferInfo2>>();
		this.knownPlaces = new ArrayList<KnownPlace>();
		
		// Both collections are reset first, so a null latestUsedTransfers leaves them empty rather
		// than stale.
		if( this.latestUsedTransfers == null ) return;
		
		for( TransferInfo2 t : this.latestUsedTransfers.transfers ) {
			if( t.knownPlace != null ) {
				List<TransferInfo2> list = this.transfersByPlace.get(t.knownPlace.name);
				if( list == null ) {
					list = new ArrayList<TransferInfo2>();
					this.transfersByPlace.put(t.knownPlace.name, list );
					this.knownPlaces.add(t.knownPlace );
				}
				
				list.add(t);
			}			
		}
	}

	public EmployeeTransfers(Parcel in) {
		Object[] fields = in.readArray(getClass().getClassLoader());
		
		this.latestUsedTransfers = (LatestUsedTransfers) fields[0];
		this.primaryLaborTransfer = (TransferInfo2) fields[1];

		// The index was not parcelled, so it is rebuilt from the restored transfers.
		rebuildIndex();
	}

	@Override
	public boolean equals(Object other) {
		// Compares only the stored fields, since the index derives from them.
		if( !(other instanceof EmployeeTransfers) ) return false;
		EmployeeTransfers lhs = this;
		EmployeeTransfers rhs = (EmployeeTransfers)other;
		
		if( ! valuesEqual(lhs.latestUsedTransfers, rhs.latestUsedTransfers) ) return false;
		if( ! valuesEqual(lhs.primaryLaborTransfer, rhs.primaryLaborTransfer) ) return false;
		
		return true;
	}
}
