/*
 * Maps an element with id and text children to a Note and back. pullXml binds the id child through
 * IdValue's parser and the text child to a string, and generateXML writes the same two tags. The
 * Parcel constructor and writeToParcel carry the pair as an object array.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import org.xmlpull.v1.XmlSerializer;

public class Note extends XmlBean implements Parcelable {
		
	public static enum Xml {
		Note;
	}
	
	public static final String ID = "id";
	public static final String TEXT = "text";
	
	public IdValue id;
	public String text;
	
	public static void pullXml(Element parentElement, final StartEndListener<Note> listener) {
		final Context<Note> context = createContext(Note.class, parentElement, listener);
		IdValue.bindIdValue(parentElement.getChild(ID), new StartEndListener<IdValue>() {

			@Override
			public void end(IdValue child) {
				context.currentContext().id = child;
			}
		});
		parentElement.getChild(TEXT).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                context.currentContext().text = body;
            }
        });
	}


	@Override
	public void generateXML(XmlSerializer serializer) throws Exception {

		// Null fields are left out entirely rather than written as empty tags, so a note with only
		// text yields just the text element.
		if (null != id) {
			serializer.startTag(null, ID);
			id.generateXML(serializer);
			serializer.endTag(null, ID);
		}
		
		if (null != text) {
			serializer.startTag(null, TEXT);
			serializer.text(text);
			serializer.endTag(null, TEXT);
		}
	}
	
    public Note() {
		super();
	}
    
	public Note(Parcel in) {
		// Indices must match the order written by writeToParcel: 0 is id, 1 is text.
		Object[] array = in.readArray(getClass().getClassLoader());
		
		id = (IdValue) array[0];
		text = (String) array[1];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeArray(new Object[] { id, text });
	}
	
	public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
		public Note createFromParcel(Parcel in) {
			return new Note(in);
		}

		public Note[] newArray(int size) {
			return new Note[size];
		}
	};
}
