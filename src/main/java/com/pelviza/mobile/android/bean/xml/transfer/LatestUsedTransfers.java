/*
 * Models a list of recently used transfers as XML: a maxSize element followed by repeated Transfer
 * elements. bindElement attaches SAX listeners that fill the bean returned by result.head() while
 * a document is parsed. serialize writes the same layout back. The Parcelable methods carry
 * maxSize and the list in a fixed order, and the parcel constructor restores them in that order.
 */
package com.pelviza.mobile.android.bean.xml.transfer;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class LatestUsedTransfers extends XmlBean implements Parcelable {
	
	public int maxSize;
	public List<TransferInfo2> transfers = new ArrayList<TransferInfo2>();
	
	private static final String MAX_SIZE_TAG_NAME = "maxSize";
	private static final String TRANSFER_TAG_NAME = "Transfer";

	public LatestUsedTransfers() {
	}

	/**
	 * Binds this bean to the document root itself and returns that root, for documents whose top
	 * element is the transfer list.
	 */
	public static RootElement bindRoot( ElementCallback<LatestUsedTransfers> callback, RootElement root ) {
		bindElement(root, callback);
		return root;
	}
	
	public static BeanList<LatestUsedTransfers> bindElement( Element element, ElementCallback<LatestUsedTransfers> callback ) {
		final BeanList<LatestUsedTransfers> result = XmlBean.bindBean(LatestUsedTransfers.class, element, callback);
		
		// The text is trimmed before parsing, so surrounding whitespace is ignored, and 5 is
		// passed to parseIntOr as the fallback.
		element.getChild(MAX_SIZE_TAG_NAME).setEndTextElementListener( new EndTextElementListener() {
			public void end(String text) {
				text = text.trim();
				result.head().maxSize = DateTimeFormatHelper.parseIntOr(text, 5);
			}
		});

		TransferInfo2.bindTransfer(element.getChild(TRANSFER_TAG_NAME), new ElementCallback<TransferInfo2>() {
			@Override
			public void onParsed(TransferInfo2 bean) {
				// The local id is the list size before adding, so transfers get the ids "0", "1",
				// "2" in document order.
				bean.id_local = "" + result.head().transfers.size();
				result.head().transfers.add(bean);
			}
		});
		
		return result;
	}
	
	//
	// Parcelable Interface
	//
	
	public static final Parcelable.Creator<LatestUsedTransfers> CREATOR = new Parcelable.Creator<LatestUsedTransfers>() {  
        public LatestUsedTransfers createFromParcel(Parcel in) {
            return new LatestUsedTransfers(in);
        }

        public LatestUsedTransfers[] newArray(int size) {
            return new LatestUsedTransfers[size];
        }
    };

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// This order must match the constructor's reads: index 0 holds maxSize boxed as an
		// Integer, and index 1 holds the transfer list.
		out.writeArray(new Object[] { new Integer(this.maxSize), this.transfers });
	}

	//
	// Serialization
	//
	
	@Override
	public void serialize(XmlSerializer serializer) throws Exception {
		serializer.startTag(null, MAX_SIZE_TAG_NAME);
		serializer.text(Integer.toString(maxSize));
		serializer.endTag(null, MAX_SIZE_TAG_NAME);
		
		// Transfers are written in list order, so parsing this output assigns the same local ids
		// again.
		for( TransferInfo2 t : transfers ) {
			serializer.startTag(null, TRANSFER_TAG_NAME);
			t.serialize(serializer);
			serializer.endTag(null, TRANSFER_TAG_NAME);
		}
	}

	public LatestUsedTransfers(Parcel in) {
		Object[] fields = in.readArray(getClass().getClassLoader());
		
		this.maxSize = ((Integer)fields[0]).intValue();
		this.transfers = (List<TransferInfo2>)fields[1];
	}

	@Override
	public boolean equals(Object other) {
		if( !(other instanceof LatestUsedTransfers) ) return false;
		LatestUsedTransfers lhs = this;
		LatestUsedTransfers rhs = (LatestUsedTransfers)other;
		
		if( lhs.maxSize != rhs.maxSize ) return false;
		if( ! equalLists(lhs.transfers, rhs.transfers) ) return false;
		
		return true;
	}
}
