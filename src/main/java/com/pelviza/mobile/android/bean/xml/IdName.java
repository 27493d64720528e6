/*
 * Pairs a structured id with a plain name. The pair is read from XML through SAX listeners,
 * written back with an XmlSerializer, and passed between Android components as a Parcel of two
 * strings.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import org.xmlpull.v1.XmlSerializer;

/**
 * This class represents an Id/value_name pair. This is the case where an object
 * has an id and a name but no reference id.
 */
public class IdName extends XmlBean implements Parcelable {
    private static final String NAME_TAG_NAME = "name";
    private static final String ID_TAG_NAME = "id";
    public IdValue id;
    public String name;

    /**
     * Each listener writes into the context's current object.
     */
    public static <T extends IdName> void pullXML (final Context<T> context, Element element){
        // The id child is parsed by IdValue.bindIdValue, which hands over a finished IdValue,
        // while the name child only needs its text. The caller supplies the element rather than
        // taking it from the context.
        IdValue.bindIdValue(element.getChild("id"), new StartEndListener<IdValue>() {
            public void end( IdValue body ) {
                context.currentContext().id = body;
            }
        });
        element.getChild(NAME_TAG_NAME).setEndTextElementListener(new EndTextElementListener() {
            public void end( String body ) {
                context.currentContext().name = body;
            }
        });
    }


    public IdName() {}

    public IdName( String id, String name ) {
        // A null id string stays null, so generateXML later omits the id tag.
        this.id = id != null ? new IdValue( id ) : null;
        this.name = name;
    }

    @Override
    public void generateXML( XmlSerializer serializer ) throws Exception {
        // Each tag is written only for a non-null field, so an IdName with both fields null
        // produces no output.
        if ( id != null ) {
            serializer.startTag( null, ID_TAG_NAME );
            id.generateXML( serializer );
            serializer.endTag( null, ID_TAG_NAME );
        }
        if (name != null){
            serializer.startTag( null, NAME_TAG_NAME );
            serializer.text(name);
            serializer.endTag( null, NAME_TAG_NAME );
        }
    }

    @Override
    public boolean equals( Object o ) {
        // Equality compares the id and name fields with equalObjects; any object that is not an
        // IdName, null included, is unequal.
        if (!(o instanceof IdName)) return false;
        IdName test = (IdName)o;
        if (!equalObjects( id, test.id )) return false;
        if (!equalObjects(name, test.name)) return false;
        return true;
    }

    //
    // Parcelable implementation
    //

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // A null id is written as an empty string, so after a round trip id becomes an IdValue
        // holding "" rather than null.
        dest.writeString(id != null?id.value:"" );
        dest.writeString(this.name);
    }

    public static final Parcelable.Creator<IdName> CREATOR = new Parcelable.Creator<IdName>() {

        @Override
        public IdName createFromParcel( Parcel source ) {
            return new IdName( source );
        }

        @Override
        public IdName[] newArray( int size ) {
            return new IdName[size];
        }
    };

    public IdName( Parcel in ) {
        // id is always null on a fresh object, so an IdValue is always created here. The two
        // strings are read in the order writeToParcel wrote them.
        if (id == null) id = new IdValue();
        id.value = in.readString();
        this.name = in.readString();
    }

}
