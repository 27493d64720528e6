/*
 * Binds an id/text pair to SAX element listeners, writes it back as id and text child elements,
 * and passes it between components as a Parcelable. parseElement registers listeners on a parent
 * element, and they fill list.head() as the children end. serialize and the Parcel constructor
 * handle the same two fields.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import org.xmlpull.v1.XmlSerializer;

public class IdentifiedText extends XmlBean implements Parcelable {

	public enum NoteKind { Note }
	
	public IdValue id;
	
	public String text;
	
	public static final String ID = "id";
	public static final String TEXT = "text";
	
	/**
	 * Only registers listeners, so nothing is read until a parser runs over parent. Both child
	 * listeners write into list.head(), so they rely on it being the bean for the parent element
	 * currently open.
	 */
	public static void parseElement(Element parent, ElementCallback<IdentifiedText> callback) {
		
		final BeanList<IdentifiedText> list = bindBean(IdentifiedText.class, parent, callback);
		
		IdValue.bindIdValue(parent.getChild(ID), new ElementCallback<IdValue>() {
			@Override
			public void onParsed(IdValue bean) {
				list.head().id = bean;
			}
		});
		
		parent.getChild(TEXT).setEndTextElementListener(new EndTextElementListener() {	
			@Override
			public void end(String body) {
				list.head().text = body;
			}
		});		
	}
	
	@Override
	public void serialize(XmlSerializer s) throws Exception {
		if (id != null) {
			s.startTag(null, ID);
			id.serialize(s);
			s.endTag(null, ID);		
		}
		if (text != null) {
			s.startTag(null, TEXT);
			s.text(text);
			s.endTag(null, TEXT);			
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The array order, id then text, must match the indices read back in the Parcel
		// constructor.
		parcel.writeArray(new Object[] {
				id,
				text });
	}

    public static final Parcelable.Creator<IdentifiedText> CREATOR = new Parcelable.Creator<IdentifiedText>() {

        public IdentifiedText createFromParcel(Parcel in) {
            return new IdentifiedText(in);
        }

        public IdentifiedText[] newArray(int size) {
            return new IdentifiedText[size];
        }
    };

	public IdentifiedText(Parcel parcel) {
		Object[] objArray = parcel.readArray(this.getClass().getClassLoader());
		id = (IdValue) objArray[0];
		text = (String) objArray[1];
	}

	public IdentifiedText() {
	}

}
