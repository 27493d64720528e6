/*
 * Wraps a list of Notification2 beans in a Notifications XML document. parse registers
 * Notification2.bind on each Notification child of a Notifications root, collects the parsed beans
 * in order and returns them in a new instance once parsing ends; toRepresentation and writeXml
 * produce the matching UTF-8 document. The Timestamped methods keep no time state: touch and
 * setTimeUpdated do nothing, and getTimeUpdated returns 0.
 */
package com.pelviza.mobile.android.bean.xml;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.Timestamped;

import org.restlet.data.CharacterSet;
import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

public class Notifications extends XmlBean implements Timestamped, Parcelable {

    public List<Notification2> notifications;

    @Override
    public void touch() {
    }

    @Override
    public void setTimeUpdated(Object ignore) {
    }

    @Override
    public long getTimeUpdated() {
        return 0;
    }

    public Notifications() {
        notifications = new ArrayList<Notification2>();
    }

    public static Notifications parse(Context context, Representation representation) {
        // Beans are gathered in a local list and attached to the result only after
        // parseXmlRepresentation returns; with no Notification children the result holds an empty
        // list, not null.
        final List<Notification2> list = new ArrayList<Notification2>();

        RootElement notifications = new RootElement("Notifications");

        Element notification = notifications.getChild("Notification");
        Notification2.bind(notification, new ElementCallback<Notification2>() {
            @Override
            public void onParsed(Notification2 bean) {
                list.add(bean);
            }
        });

        BaseBean.parseXmlRepresentation(context, notifications, representation, null);

        Notifications result = new Notifications();
        result.notifications = list;
        return result;
    }

    /**
     * Follows the same steps as Notification2.toRepresentation, but the document root is
     * Notifications; failures surface as a RuntimeException.
     */
    public static Representation toRepresentation(Notifications payload) {

        ByteArrayOutputStream buf = new ByteArrayOutputStream(8192);

        XmlSerializer serializer = Xml.newSerializer();
        try {

            CharacterSet encoding = CharacterSet.UTF_8;
            serializer.setOutput(buf, encoding.getName());
            serializer.startDocument(encoding.getName(), Boolean.TRUE);

            payload.writeXml(serializer);

            serializer.endDocument();

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        return outputRepresentation(buf);
    }

    /**
     * Writes the wrapper and then each notification in list order; any failure is rethrown as a
     * RuntimeException, even though the method also declares Exception.
     */
    public void writeXml(XmlSerializer serializer) throws Exception {
        try {
            serializer.startTag(null, "Notifications");
            for (Notification2 notification : this.notifications) {
                notification.writeXml(serializer);
            }
            serializer.endTag(null, "Notifications");

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The list is the only array element, and Notifications(Parcel) reads it back at index 0.
        parcel.writeArray(new Object[]{notifications});
    }

    public static final Parcelable.Creator<Notifications> CREATOR = new Parcelable.Creator<Notifications>() {

        public Notifications createFromParcel(Parcel in) {
            return new Notifications(in);
        }

        public Notifications[] newArray(int size) {
            return new Notifications[size];
        }
    };

    public Notifications(Parcel parcel) {
        Object[] objArray = parcel.readArray(this.getClass().getClassLoader());
        notifications = (List<Notification2>) objArray[0];
    }

}
