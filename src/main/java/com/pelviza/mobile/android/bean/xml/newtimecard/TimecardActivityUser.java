/*
 * Extracts the ActivityUser element of a TimecardView document, with its access profile, and
 * carries it through Android parcels. fromRepresentation delegates to parseTimecard, which builds
 * a SAX root for TimecardView > Timecard > ActivityUser. It binds that path with bindActivityUser
 * so each parsed user is collected into a local list, runs the parse through BaseBean and returns
 * the first user. bindActivityUser in turn hands the ActivityAccessProfile child to
 * TimecardAccessProfile.parseList and stores each parsed profile on the bean from beanList.head().
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;

public class TimecardActivityUser extends XmlBean implements Parcelable {
    public static final String ACTIVITY_USER = "ActivityUser";
    public TimecardAccessProfile activityAccessProfile;

    /**
     * Passes null as the string input. A null representation therefore leads to no parse at all
     * and a null result.
     */
    public static TimecardActivityUser fromRepresentation(Context context, Representation representation) {
        return parseTimecard(context, representation, null);
    }

    /**
     * Parses a TimecardView document from the representation or, if that is null, from the string,
     * and returns its first ActivityUser.
     */
    private static TimecardActivityUser parseTimecard(Context context, Representation representation, String input) {
        // Filled only by the callback below during parsing, so the binding has to be made before
        // the parse call for the list to receive anything.
        final List<TimecardActivityUser> list = new ArrayList<TimecardActivityUser>();

        RootElement root = new RootElement("TimecardView");

        Element timecard = root.getChild("Timecard");
        Element activityUser = timecard.getChild(ACTIVITY_USER);

        bindActivityUser(activityUser, new ElementCallback<TimecardActivityUser>() {
            public void onParsed(TimecardActivityUser activityUser) {
                list.add(activityUser);
            }
        });

        // Null is returned in four cases: no source was given, the parser reports failure, an
        // exception is thrown (after its stack trace is printed), or no ActivityUser element was
        // parsed.
        boolean success;
        try {
            if (representation != null) {
                success = BaseBean.parseXmlRepresentation(context, root, representation, null);
            } else if (input != null) {
                success = BaseBean.parseXmlString(context, root, input, null);
            } else {
                success = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (!success) {
            return null;
        }

        // Only the first user is returned. Any later ActivityUser elements are parsed but dropped.
        if (list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    public static List<TimecardActivityUser> bindActivityUser(Element activityUser, ElementCallback<TimecardActivityUser> callback) {
        if (activityUser == null) {
            return null;
        }

        // Returned as the method's List result, so the same BeanList serves both the callbacks and
        // the caller.
        final BeanList<TimecardActivityUser> beanList = XmlBean.bindBean(TimecardActivityUser.class, activityUser, callback);

        Element activityAccessProfile = activityUser.getChild("ActivityAccessProfile");
        if (activityAccessProfile != null) {
            TimecardAccessProfile.parseList(activityAccessProfile, new ElementCallback<TimecardAccessProfile>() {
                @Override
                public void onParsed(TimecardAccessProfile bean) {
                    // Assigns rather than appends. If several profiles are parsed for one user,
                    // the last one remains.
                    beanList.head().activityAccessProfile = bean;
                }
            });
        }

        return beanList;
    }

    public static Parcelable.Creator<TimecardActivityUser> CREATOR = new Parcelable.Creator<TimecardActivityUser>() {
        public TimecardActivityUser createFromParcel(Parcel in) {
            return new TimecardActivityUser(in);
        }

        public TimecardActivityUser[] newArray(int size) {
            return new TimecardActivityUser[size];
        }
    };

    public TimecardActivityUser() {

    }

    @Override
    @SuppressWarnings("unchecked")
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel layout is a single slot holding the access profile, possibly null. The Parcel
        // constructor reads index 0 and casts it back to TimecardAccessProfile.
        List<Object> parcelables = new ArrayList<Object>();
        parcelables.add(activityAccessProfile);

        dest.writeArray(parcelables.toArray(new Object[parcelables.size()]));
    }

    @SuppressWarnings("unchecked")
    public TimecardActivityUser(Parcel source) {
        Object[] parcelables = source.readArray(getClass().getClassLoader());
        activityAccessProfile = (TimecardAccessProfile)parcelables[0];
    }
    
    public int describeContents() {
        return 0;
    }
    
}
