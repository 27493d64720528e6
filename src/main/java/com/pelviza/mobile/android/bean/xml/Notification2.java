/*
 * Maps a Notification XML element to and from a bean with six text fields and a list of name/value
 * properties. On input, bind attaches SAX listeners that fill list.head() as child elements end,
 * and routes each Properties/Property element through Property.bind into propertyList; parse
 * drives this over a whole document. On output, writeXml emits the same tags and toRepresentation
 * wraps them in a UTF-8 document. writeToParcel and the Parcel constructor copy the same seven
 * fields by array index, so both must keep the same order.
 */
package com.pelviza.mobile.android.bean.xml;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.pelviza.mobile.android.bean.BaseBean;

import org.restlet.data.CharacterSet;
import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

/**
 * One notification. It is read through bind, written through writeXml and passed between
 * components as a Parcelable.
 */
public class Notification2 extends XmlBean implements Parcelable {

    static final String ROOT_TAG = "Notification";

    public String body;
    static final String BODY_TAG = "Body";

    public String subject;
    static final String SUBJECT_TAG = "Subject";

    public String uuid;
    static final String UUID_TAG = "UUID";

    public String type;
    static final String TYPE_TAG = "Type";

    public String creationDateTime;
    static final String CDT_TAG = "CreationDateTime";

    public String priority;
    static final String PRIORITY_TAG = "Priority";

    static final String PROPS_TAG = "Properties"; // A wrapper tag

    public List<Property> propertyList;
    static final String PROP_TAG = "Property";
    static final String PROPNAME_TAG = "Name";
    static final String PROPVAL_TAG = "Value";

    /**
     * Parses a single Notification document.
     *
     * @return the first parsed notification, or null if there is none
     */
    public static Notification2 parse(Context context, Representation representation) {
        // Beans are collected in a local list because the callback is the only way a parsed object
        // leaves the listeners.
        final List<Notification2> list = new ArrayList<Notification2>();

        // The root itself is the Notification element, so bind attaches directly to it rather than
        // to a child.
        final RootElement notifications = new RootElement(ROOT_TAG);

        Notification2.bind(notifications, new ElementCallback<Notification2>() {
            @Override
            public void onParsed(Notification2 bean) {
                list.add(bean);
            }
        });

        // The list is read only after this call returns; if it is still empty, parse returns null.
        BaseBean.parseXmlRepresentation(context, notifications, representation, null);
        return (list.size() > 0) ? list.get(0) : null;
    }


    public static Representation toRepresentation(Notification2 payload) {

        // The 8192 bytes are only the starting capacity; the stream grows to fit larger documents.
        ByteArrayOutputStream buf = new ByteArrayOutputStream(8192);

        XmlSerializer serializer = Xml.newSerializer();
        try {

            CharacterSet encoding = CharacterSet.UTF_8;
            serializer.setOutput(buf, encoding.getName());
            // Declares UTF-8 and standalone="yes" in the XML declaration, which matches the
            // encoding given to setOutput.
            serializer.startDocument(encoding.getName(), Boolean.TRUE);

            payload.writeXml(serializer);

            serializer.endDocument();

        } catch (Exception ex) {
            // Any serializer failure is rethrown unchecked, so callers see a RuntimeException that
            // wraps the cause.
            throw new RuntimeException(ex);
        }

        return outputRepresentation(buf);
    }

    /**
     * Each bindString call pairs a child tag with the name of the field it fills, so each string
     * must keep matching its field. Property elements are looked up under Properties, and each
     * parsed Property is appended to the propertyList of list.head(), the Notification being
     * parsed.
     */
    public static BeanList<Notification2> bind(Element parent, ElementCallback<Notification2> callback) {

        final BeanList<Notification2> list = bindBean(Notification2.class, parent, callback);

        bindString(parent, BODY_TAG, list, "body");
        bindString(parent, SUBJECT_TAG, list, "subject");
        bindString(parent, UUID_TAG, list, "uuid");
        bindString(parent, TYPE_TAG, list, "type");
        bindString(parent, CDT_TAG, list, "creationDateTime");
        bindString(parent, PRIORITY_TAG, list, "priority");

        Element propsTag = parent.getChild(PROPS_TAG);
        Element prop = propsTag.getChild(PROP_TAG);
        ElementCallback<Property> propCallback = new ElementCallback<Property>() {
            @Override
            public void onParsed(Property bean) {
                list.head().propertyList.add(bean);
            }
        };

        Property.bind(prop, propCallback);

        return list;
    }

    /**
     * propertyList starts empty so that the property callback in bind can append to it without a
     * null check.
     */
    public Notification2() {
        propertyList = new ArrayList<Property>();
    }

    /**
     * Looks up the value of the property with the given name.
     *
     * @return null if no match
     */
    public String getPropertyValue(String namePrefix) {
        // Matching uses equals, so the argument must equal the whole name, case included; the
        // first equal entry wins, and entries with a null name are skipped.
        String result = null;
        for (Property prop : this.propertyList) {
            if (prop.name != null && prop.name.equals(namePrefix)) {
                result = prop.value;
                break;
            }
        }
        return result;
    }

    /**
     * Child elements are written in a fixed order and each null field is left out. A non-null
     * propertyList always yields a Properties wrapper, even when it is empty, and each Property
     * leaves out a null Name or Value.
     */
    public void writeXml(XmlSerializer s) throws Exception {
        s.startTag(null, ROOT_TAG);

        if (body != null) {
            s.startTag(null, BODY_TAG);
            s.text(body);
            s.endTag(null, BODY_TAG);
        }

        if (subject != null) {
            s.startTag(null, SUBJECT_TAG);
            s.text(subject);
            s.endTag(null, SUBJECT_TAG);
        }

        if (uuid != null) {
            s.startTag(null, UUID_TAG);
            s.text(uuid);
            s.endTag(null, UUID_TAG);
        }

        if (type != null) {
            s.startTag(null, TYPE_TAG);
            s.text(type);
            s.endTag(null, TYPE_TAG);
        }

        if (creationDateTime != null) {
            s.startTag(null, CDT_TAG);
            s.text(creationDateTime);
            s.endTag(null, CDT_TAG);
        }

        if (priority != null) {
            s.startTag(null, PRIORITY_TAG);
            s.text(priority);
            s.endTag(null, PRIORITY_TAG);
        }

        if (propertyList != null) {
            s.startTag(null, PROPS_TAG);

            for (Property property : propertyList) {
                s.startTag(null, PROP_TAG);

                if (property.name != null) {
                    s.startTag(null, PROPNAME_TAG);
                    s.text(property.name);
                    s.endTag(null, PROPNAME_TAG);
                }

                if (property.value != null) {
                    s.startTag(null, PROPVAL_TAG);
                    s.text(property.value);
                    s.endTag(null, PROPVAL_TAG);
                }

                s.endTag(null, PROP_TAG);
            }

            s.endTag(null, PROPS_TAG);
        }

        s.endTag(null, ROOT_TAG);

    }

    public static class Property extends XmlBean implements Parcelable {

        public String name;

        public String value;

        /**
         * The Name and Value listeners write into list.head(), the Property being parsed.
         */
        public static BeanList<Property> bind(Element parent, ElementCallback<Property> callback) {

            final BeanList<Property> list = bindBean(Property.class, parent, callback);

            parent.getChild(PROPNAME_TAG).setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    list.head().name = body;
                }
            });

            parent.getChild(PROPVAL_TAG).setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    list.head().value = body;
                }
            });

            return list;
        }

        public Property() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The order, name then value, must match the indices read back in Property(Parcel).
            parcel.writeArray(new Object[]{
                    name,
                    value});
        }

        public static final Parcelable.Creator<Notification2.Property> CREATOR = new Parcelable.Creator<Notification2.Property>() {
            public Notification2.Property createFromParcel(Parcel in) {
                return new Notification2.Property(in);
            }

            public Notification2.Property[] newArray(int size) {
                return new Notification2.Property[size];
            }
        };

        public Property(Parcel parcel) {
            Object[] objArray = parcel.readArray(this.getClass().getClassLoader());
            name = (String) objArray[0];
            value = (String) objArray[1];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The index order here is the contract with Notification2(Parcel); propertyList goes in as
        // a List of Property, which Parcel can hold because Property is Parcelable.
        parcel.writeArray(new Object[]{
                body,
                subject,
                uuid,
                type,
                creationDateTime,
                priority,
                propertyList});
    }

    public static final Parcelable.Creator<Notification2> CREATOR = new Parcelable.Creator<Notification2>() {

        public Notification2 createFromParcel(Parcel in) {
            return new Notification2(in);
        }

        public Notification2[] newArray(int size) {
            return new Notification2[size];
        }
    };

    public Notification2(Parcel parcel) {
        // This class's loader is passed so that the Property objects inside the list can be
        // recreated when the array is read.
        Object[] objArray = parcel.readArray(this.getClass().getClassLoader());
        body = (String) objArray[0];
        subject = (String) objArray[1];
        uuid = (String) objArray[2];
        type = (String) objArray[3];
        creationDateTime = (String) objArray[4];
        priority = (String) objArray[5];
        // The unchecked cast relies on index 6 holding the list that writeToParcel wrote.
        propertyList = (List<Property>) objArray[6];
    }

}
