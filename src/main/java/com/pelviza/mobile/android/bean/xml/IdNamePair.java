/*
 * Models an id holding a nested value element next to a name, and moves it between SAX parsing,
 * XML output and Android parcels. bindIdNamePair attaches to a list already bound elsewhere, so
 * subclasses such as SymbolicEntity reuse it for their shared children.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import org.xmlpull.v1.XmlSerializer;

/**
 *
 * A representation of a structure of the form
 * <id>
 *   <value> ... </value>
 * </id>
 * <name> ... </name>
 *
 */
public class IdNamePair extends XmlBean implements Parcelable {

    private static final String NAME_TAG_NAME = "name";
    private static final String ID_TAG_NAME = "id";
    
    public IdValue id;
    public String name;

    public IdNamePair() {
    }

    public static <T extends IdNamePair> void bindIdNamePair(final BeanList<T> target, Element parentNode) {
        // The nested id is parsed as its own IdValue bean and attached to the current head once
        // its element closes.
        IdValue.bindIdValue(parentNode.getChild(ID_TAG_NAME), new ElementCallback<IdValue>(){

            @Override
            public void onParsed(IdValue bean) {
                target.head().id = bean;
            }  });

        Element element = parentNode.getChild(NAME_TAG_NAME);
        element.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.head().name = body;
            }
    
        });
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IdNamePair)) {
            return false;
        }
        IdNamePair idNamePair = (IdNamePair) other;
        // Only id and name are checked, so any IdNamePair subclass can compare equal to a plain
        // pair.
        if(!XmlBean.equalObjects(id, idNamePair.id)){
            return false;
        }

        if(!XmlBean.equalObjects(name, idNamePair.name)){
            return false;
        }

        return true;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes exactly two strings, the id value and then the name, in the order the Parcel
        // constructor reads them. A null id is written as an empty string.
        out.writeString(id != null ? id.value : "");
        out.writeString(name);
    }

    @Override
    public void serialize(XmlSerializer serializer) throws Exception {
        // Null fields are left out rather than written as empty elements. The id tag wraps
        // IdValue's own value tag.
        if (id != null) {
            serializer.startTag(null, ID_TAG_NAME);
            id.serialize(serializer);
            serializer.endTag(null, ID_TAG_NAME);
        }
        if (name != null) {
            serializer.startTag(null, NAME_TAG_NAME);
            serializer.text(name);
            serializer.endTag(null, NAME_TAG_NAME);
        }
    }

    public IdNamePair(String id, String name) {
        this.id = id != null ? new IdValue(id) : null;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<IdNamePair> CREATOR
            = new Parcelable.Creator<IdNamePair>() {
        @Override
        public IdNamePair createFromParcel(Parcel in) {
            return new IdNamePair(in);
        }

        @Override
        public IdNamePair[] newArray(int size) {
            return new IdNamePair[size];
        }
    };


    public IdNamePair(Parcel in) {
        // id is always null at this point, so every unparcelled pair gets a new IdValue, even one
        // written from a null id.
        if (id == null) {
            id = new IdValue();
        }
        id.value = in.readString();
        name = in.readString();
    }
}
