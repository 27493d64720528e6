/*
 * Holds a list of notifications and moves it between XML, a restlet Representation and a Parcel.
 * create parses a Notifications document by reusing Notification.pullXML on each Notification
 * child. createXmlRepresentation wraps writeXml, which delegates each entry to
 * Notification.writeXml inside one Notifications element.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.RootElement;
import android.util.Xml;

import com.pelviza.mobile.android.bean.ABean;
import com.pelviza.mobile.android.bean.ScreenBean;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.restlet.data.CharacterSet;
import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

public class NotificationList extends XmlBean implements ScreenBean, Parcelable {
			
	public List<Notification> notifications;
	
	public NotificationList() {
		notifications = new ArrayList<Notification>();
	}
	
	public NotificationList(Parcel in) {
		Object[] array = in.readArray(getClass().getClassLoader());
		notifications = (List<Notification>) array[0];
	}

	public static Representation createXmlRepresentation(NotificationList in) {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
        XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(baos, CharacterSet.UTF_8.getName());
        	serializer.startDocument(CharacterSet.UTF_8.getName(), true);
        	
			in.writeXml(serializer);
			
        	serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
        return XmlBean.outputRepresentation(baos);
	}	
	
	public void writeXml(XmlSerializer serializer) throws Exception {
		
		// Serializer failures are rethrown here as RuntimeException, and createXmlRepresentation's
		// own catch then wraps that exception once more.
		try {
			serializer.startTag(null, "Notifications");
			for (Notification notification : notifications) {
				notification.writeXml(serializer);
			}
			serializer.endTag(null, "Notifications");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Always returns a non-null NotificationList, with children in document order. A document with
	 * no Notification children, or with a different root tag, gives an empty list.
	 */
	public static NotificationList create(android.content.Context context, Representation representation) {
		
		final List<Notification> list = new ArrayList<Notification>();
		
		RootElement root = new RootElement("Notifications");
		Notification.pullXML(root.getChild("Notification"), new StartEndListener<Notification>() {

			@Override
			public void end(Notification child) {
				list.add(child);
			}
		});
		
		// Parsing has to come after the listener registration above, because the callbacks only
		// collect while this call drives the document.
		ABean.parse(context, root, representation, null);
			
		NotificationList result = new NotificationList();
		result.notifications = list;

		return result;		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeArray(new Object[] { notifications });
	}	
	
	public static final Parcelable.Creator<NotificationList> CREATOR = new Parcelable.Creator<NotificationList>() {
		public NotificationList createFromParcel(Parcel in) {
			return new NotificationList(in);
		}

		public NotificationList[] newArray(int size) {
			return new NotificationList[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void setTimeUpdated() {
	}

	@Override
	public void setTimeUpdated(Object timeUpdated) {
	}

	@Override
	public long getTimeUpdated() {
		return 0;
	}
}
