/*
 * Represents a notification and converts it between XML, a restlet Representation and an Android
 * Parcel. Parsing goes from create to pullXML, which binds each scalar tag and passes
 * Properties/Property children to Property.pullXml; ABean.parse then drives the document through
 * those listeners. Writing goes from createXmlRepresentation to writeXml into an in-memory UTF-8
 * buffer. Properties are name/value pairs read back with getPropertyValue.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.pelviza.mobile.android.bean.ABean;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.restlet.data.CharacterSet;
import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

public class Notification extends XmlBean implements Parcelable {
    
	static final String ROOT_TAG = "Notification";
	
	static final String BODY_TAG = "Body";
	static final String SUBJECT_TAG = "Subject";
	static final String UUID_TAG = "UUID";
	static final String TYPE_TAG = "Type";
	static final String CDT_TAG = "CreationDateTime";
	static final String PRIORITY_TAG = "Priority";
	
	static final String PROPS_TAG = "Properties";
	
	static final String PROP_TAG = "Property";
	static final String PROPNAME_TAG = "Name";
	static final String PROPVAL_TAG = "Value";
	
	public String body;
	public String subject;
	public String uuid;
	public String type;
	public String creationDateTime;
	public String priority;
	
	public List<Property> propertyList;
		
	/**
	 * Name/value pair found under Properties/Property, parceled as a two-element array in the
	 * order name, value.
	 */
	public static class Property extends XmlBean implements Parcelable {
		public String name;
		public String value;

		public static Context<Property> pullXml(
				Element parentElement,
				final StartEndListener<Property> listener) {
			final Context<Property> context = createContext(Property.class, parentElement, listener);
			parentElement.getChild(Notification.PROPNAME_TAG).setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					context.currentContext().name = body;
				}
			});
			parentElement.getChild(Notification.PROPVAL_TAG).setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					context.currentContext().value = body;
				}
			});
			return context;
		}

		
		public Property() {
			super();
		}

		/**
		 * Reads back the array written by writeToParcel: index 0 is name, 1 is value.
		 */
		public Property(Parcel in) {
			Object[] array = in.readArray(getClass().getClassLoader());
			
			name = (String) array[0];
			value = (String) array[1];
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeArray(new Object[] { name, value });
		}		
		
		public static final Parcelable.Creator<Property> CREATOR = new Parcelable.Creator<Property>() {
			public Property createFromParcel(Parcel in) {
				return new Property(in);
			}

			public Property[] newArray(int size) {
				return new Property[size];
			}
		};
	}
    
	/**
	 * Tags go out in a fixed order, and each scalar tag is emitted even when its field is null,
	 * left empty. The output therefore always has the same shape, unlike Note, which omits null
	 * fields.
	 */
	public void writeXml(XmlSerializer serializer) throws Exception {
		serializer.startTag(null, Notification.ROOT_TAG);
		
		serializer.startTag(null, Notification.BODY_TAG);
		if (body != null) serializer.text(body);
		serializer.endTag(null, Notification.BODY_TAG);

		serializer.startTag(null, Notification.SUBJECT_TAG);
		if (subject != null) serializer.text(subject);
		serializer.endTag(null, Notification.SUBJECT_TAG);

		serializer.startTag(null, Notification.UUID_TAG);
		if (uuid != null) serializer.text(uuid);
		serializer.endTag(null, Notification.UUID_TAG);
		
		serializer.startTag(null, Notification.TYPE_TAG);
		if (type != null) serializer.text(type);
		serializer.endTag(null, Notification.TYPE_TAG);

		serializer.startTag(null, Notification.CDT_TAG);
		if (creationDateTime != null) serializer.text(creationDateTime);
		serializer.endTag(null, Notification.CDT_TAG);
		
		serializer.startTag(null, Notification.PRIORITY_TAG);
		if (priority != null) serializer.text(priority);
		serializer.endTag(null, Notification.PRIORITY_TAG);
		
		serializer.startTag(null, Notification.PROPS_TAG);
		// Each Property becomes a Property element with Name before Value. An empty propertyList
		// still yields an empty Properties element.
		for (Property p : propertyList) {
			serializer.startTag(null, Notification.PROP_TAG);
			
			serializer.startTag(null, Notification.PROPNAME_TAG);
			serializer.text(p.name);
			serializer.endTag(null, Notification.PROPNAME_TAG);
			
			serializer.startTag(null, Notification.PROPVAL_TAG);
			serializer.text(p.value);
			serializer.endTag(null, Notification.PROPVAL_TAG);
			
			serializer.endTag(null, Notification.PROP_TAG);
		}
		serializer.endTag(null, Notification.PROPS_TAG);
		
		serializer.endTag(null, Notification.ROOT_TAG);
	}
	
	/**
	 * pullXML is attached to a root named Notification, so a document with a different root tag
	 * fills nothing. The method returns the first collected notification, or null when the list
	 * stayed empty.
	 */
	public static Notification create(android.content.Context context, Representation representation) {
		
		final List<Notification> list = new ArrayList<Notification>();
		
		RootElement root = new RootElement(ROOT_TAG);
		pullXML(root, new StartEndListener<Notification>() {
			@Override
			public void end(Notification child) {
				list.add(child);
			}
		});
		
		ABean.parse(context, root, representation, null);
			
		return list.size() > 0 ? list.get(0) : null;
	}
	
	public static Representation createXmlRepresentation(Notification in) {
		// The 8192-byte capacity only sizes the initial buffer, which grows for larger output. Any
		// serializer failure is rethrown as an unchecked RuntimeException.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
        XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(baos, CharacterSet.UTF_8.getName());
        	// The same UTF-8 name is used for the output stream and the declared encoding, so the
        	// bytes match the declaration. The true argument marks the document standalone.
        	serializer.startDocument(CharacterSet.UTF_8.getName(), true);
        	
			in.writeXml(serializer);
			
        	serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
        return XmlBean.outputRepresentation(baos);
	}
	
	public static Context<Notification> pullXML(
			Element element,
			final StartEndListener<Notification> listener) {

		final Context<Notification> context = createContext(Notification.class, element, listener);
		
		bindString(element, BODY_TAG, context, "body");
		bindString(element, SUBJECT_TAG, context, "subject");
		bindString(element, UUID_TAG, context, "uuid");
		bindString(element, TYPE_TAG, context, "type");
		bindString(element, CDT_TAG, context, "creationDateTime");
		bindString(element, PRIORITY_TAG, context, "priority");
		
		// Property elements are matched only under Properties. Each finished Property is appended
		// to propertyList, which must be non-null here; the no-argument constructor creates it
		// empty.
		Property.pullXml(element.getChild(PROPS_TAG).getChild(PROP_TAG), new StartEndListener<Property>() {

			@Override
			public void end(Property child) {
				context.currentContext().propertyList.add(child);
			}
		});
		
		return context;
	}
	
	public Notification() {
		super();
		
		// Created empty so that pullXML, writeXml and getPropertyValue can append or iterate
		// without a null check.
		propertyList = new ArrayList<Property>();
	}
	
	public Notification(Parcel in) {
		// Indices follow writeToParcel's array: 0 body, 1 subject, 2 uuid, 3 type, 4
		// creationDateTime, 5 priority, 6 propertyList. A new field must take the same position on
		// both sides.
		Object[] array = in.readArray(getClass().getClassLoader());
		
		body = (String) array[0];
		subject = (String) array[1];
		uuid = (String) array[2];
		type = (String) array[3];
		creationDateTime = (String) array[4];
		priority = (String) array[5];
		
		propertyList = (List<Property>) array[6];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeArray(new Object[] { body, subject, uuid, type, creationDateTime, priority, propertyList });
	}	
	
	public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
		public Notification createFromParcel(Parcel in) {
			return new Notification(in);
		}

		public Notification[] newArray(int size) {
			return new Notification[size];
		}
	};

	/**
	 * Linear search that returns the value of the first Property whose name equals key. With
	 * duplicate names the later ones are never reached. Properties with a null name are skipped,
	 * and a null key yields null because equals(null) is false.
	 */
	public String getPropertyValue(String key) {
		for (Property property : propertyList) {
			if (property.name != null && property.name.equals(key)) return property.value;
		}
		
		return null;
	}
}
