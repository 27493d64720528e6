/*
 * Describes one timecard exception, which is read from XML during an android.sax parse, written
 * back as a markedSW flag in two document trees, and passed between Android components as a
 * Parcelable. bindListeners binds the children that parse and parseList share, while parse also
 * binds id and name. Every listener writes into list.head(), the exception whose element is open.
 * hasJustification combines the parsed flags, and writeToParcel and the Parcel constructor move
 * all seven fields as one array in a shared order.
 */
package com.pelviza.mobile.android.bean.xml.timecard;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.ExceptionType;
import com.pelviza.mobile.android.bean.xml.KMDocumentHandler;
import com.pelviza.mobile.android.bean.xml.TreeContentHandler;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.List;

import org.xml.sax.Attributes;

public class TimecardException extends XmlBean implements Parcelable
{
    public enum ExceptionTag {
        Exception
    }
    
    public String id;
    public ExceptionType exceptionType;
    public String name;
    public boolean markedSW;
    /**
     * Starts true, and the unJustifiable listener also falls back to true, so an exception counts
     * as unjustifiable unless the XML gives a value that parses otherwise.
     */
    public boolean unJustifiable = true;
    public boolean containsPhantomJustification;
    public boolean hasMgrJustification;
    
    public TimecardException()
    {
        super();
    }
    
    private static void bindListeners(Element element, final BeanList<TimecardException> list)
    {
        Element type = element.getChild("exceptionType");
        type.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                // The body is passed untrimmed. Any exception from valueOf, such as for an unknown
                // name, is caught and stored as UNDEFINED instead of ending the parse.
                try {
                    ExceptionType exceptionType = ExceptionType.valueOf(body);
                    list.head().exceptionType = exceptionType;
                } catch (Exception e) {
                    list.head().exceptionType = ExceptionType.UNDEFINED;
                }
            }
        });
        Element markedSW = element.getChild("markedSW");
        markedSW.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                TimecardException exception = list.head();
                // markedSW, containsPhantomJustification and unJustifiable all trim the text
                // before parseBooleanOr; only unJustifiable passes true as its fallback.
                exception.markedSW = DateTimeFormatHelper.parseBooleanOr(body.trim(), false);
            }
        });
        Element unJustifiable = element.getChild("unJustifiable");
        unJustifiable.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                TimecardException exception = list.head();
                exception.unJustifiable = DateTimeFormatHelper.parseBooleanOr(body.trim(), true);
            }
        });
        Element containsPhantomJustification = element.getChild("containsPhantomJustification");
        containsPhantomJustification.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                TimecardException exception = list.head();
                exception.containsPhantomJustification = DateTimeFormatHelper.parseBooleanOr(body.trim(), false);
            }
        });
        Element mgrBlock = element.getChild("managerJustifications");
        Element mgrElement = mgrBlock.getChild("MgrJustification");
        // hasMgrJustification is set on the start of any MgrJustification under
        // managerJustifications, whatever it contains; nothing here resets it to false.
        mgrElement.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes)
            {
                list.head().hasMgrJustification = true;
            }
        });
    }
    
    /*
     * Binds only the shared exception elements (type, markedSW, unJustifiable and
     * justification flags), without id and name.
     */
    public static List<TimecardException> parseList(Element element, ElementCallback<TimecardException> callback)
    {
        final BeanList<TimecardException> list = bindBean(TimecardException.class, element, callback);

        bindListeners(element, list);

        return list;
    }
    
    public static List<TimecardException> parse(Element element, ElementCallback<TimecardException> callback)
    {
        final BeanList<TimecardException> list = bindBean(TimecardException.class, element, callback);
        Element idElement = element.getChild("id");
        idElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                list.head().id = body;
            }
        });
    
        Element nameElement = element.getChild("name");
        nameElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                list.head().name = body;
            }
        });

        bindListeners(element, list);
        
        return list;
    }
    
    /**
     * Looks up the node at path, adds a markedSW child if none exists, and sets its text to "true"
     * or "false" from Boolean.toString.
     */
    public static void writeMarkedSW(TreeContentHandler.DocumentRoot root, String path, boolean val)
    {
        root.findByPath(path).getOrCreateChild("markedSW").setText(Boolean.toString(val));
    }
    
    /**
     * writeMarkedSW on a KMDocument tree: id is the exception's element id.
     */
    public static void updateXMLForResolveException(KMDocumentHandler.KMDocument doc, String id, boolean val)
    {
        doc.getDescendantNode(id).getOrAddChild("markedSW").setText(Boolean.toString(val));
    }

    /**
     * Example: markedSW false, hasMgrJustification true and containsPhantomJustification false
     * gives true. With all three false the result is false, even when unJustifiable is false.
     */
    public boolean hasJustification()
    {
        // don't include "unJustifiable" check.
        return this.markedSW || hasMgrJustification || containsPhantomJustification;
    }

    /*
    Parcelable
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The seven entries are written in the order the Parcel constructor reads them; the
        // booleans are boxed on write and unboxed by the casts there.
        out.writeArray( new Object[] {
                id,
                exceptionType,
                name,
                markedSW,
                unJustifiable,
                containsPhantomJustification,
                hasMgrJustification,
        });
    }

    public TimecardException(Parcel in) {
        Object[] arr = in.readArray(getClass().getClassLoader());

        int idx=0;
        id          = (String)            arr[idx++];
        exceptionType= (ExceptionType)    arr[idx++];
        name        = (String)            arr[idx++];
        // Unboxing these Boolean casts needs non-null entries, which writeToParcel supplies
        // because the fields are primitive booleans.
        markedSW    = (Boolean)           arr[idx++];
        unJustifiable= (Boolean)           arr[idx++];
        containsPhantomJustification = (Boolean) arr[idx++];
        hasMgrJustification = (Boolean) arr[idx++];
    }

    /**
     * Android reads this static CREATOR field to rebuild TimecardException objects from a Parcel.
     */
    public static final Parcelable.Creator<TimecardException> CREATOR = new Parcelable.Creator<TimecardException>() {
        public TimecardException createFromParcel(Parcel in) {
            return new TimecardException(in);
        }
        public TimecardException[] newArray(int size) {
            return new TimecardException[size];
        }
    };
}
