/*
 * Holds one string parsed from a value element and writes it back as XML or into a parcel.
 * bindIdValue registers the bean on the given element and fills value from its value child. The
 * two XML writers differ only in whether they add the outer id tag.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class IdValue extends XmlBean implements Parcelable {

    public static final String ID_TAG = "id";
    public static final String VALUE_TAG = "value";

    public String value;

    public IdValue() {
    }

    public static BeanList<IdValue> bindIdValue(Element parent, ElementCallback<IdValue> onIdParsed) {
        final BeanList<IdValue> target = bindBean(IdValue.class, parent, onIdParsed);

        Element idElement = parent.getChild(VALUE_TAG);
        idElement.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.head().value = body;
            }

        });

        return target;
    }

    /**
     * Writes the value wrapped in an id tag.
     */
    public void writeIdValue(XmlSerializer serializer) throws IOException {
        // For the value "42" this emits <id><value>42</value></id>. A null value emits nothing at
        // all.
        if (value != null) {
            serializer.startTag(null, ID_TAG);
            serializer.startTag(null, VALUE_TAG);
            serializer.text(value);
            serializer.endTag(null, VALUE_TAG);
            serializer.endTag(null, ID_TAG);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IdValue)) {
            return false;
        }
        IdValue idValue = (IdValue) other;
        // Equality rests on value alone.
        if (!XmlBean.equalObjects(value, idValue.value)) {
            return false;
        }

        return true;
    }

    @Override
    public void serialize(XmlSerializer serializer) throws Exception {
        // Writes only the value tag and leaves the wrapper to the caller, as IdNamePair.serialize
        // does with its id tag.
        if (value != null) {
            serializer.startTag(null, VALUE_TAG);
            serializer.text(value);
            serializer.endTag(null, VALUE_TAG);
        }
    }

    public IdValue(String id) {
        this.value = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This single string is the whole parcel layout that the Parcel constructor reads back.
        out.writeString(value);
    }

    public static final Parcelable.Creator<IdValue> CREATOR
            = new Parcelable.Creator<IdValue>() {
        @Override
        public IdValue createFromParcel(Parcel in) {
            return new IdValue(in);
        }

        @Override
        public IdValue[] newArray(int size) {
            return new IdValue[size];
        }
    };


    public IdValue(Parcel in) {
        value = in.readString();
    }
}
