/*
 * Holds one note's text, timestamp and author name and converts it between XML and Android
 * parcels. bindNoteEntry attaches end-text listeners to the noteText, timestampUTC and userName
 * children of the given element, filling the bean from beanList.head(). writeXml writes those
 * children without an enclosing tag, which CommentEntry supplies per state. Parsing and formatting
 * the timestamp go through DateTimeFormatHelper with the same false flag, so both directions use
 * one setting.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.io.IOException;

import org.joda.time.LocalDateTime;
import org.xmlpull.v1.XmlSerializer;

public class NoteEntry extends XmlBean implements Parcelable {
    private static final String NOTE_TEXT_TAG = "noteText";
    private static final String TIMESTAMP_UTC__TAG = "timestampUTC";
    private static final String USERNAME_TAG = "userName";

    public String text;
    /**
     * Null until a timestampUTC element is parsed or a caller sets it; writeXml then leaves the
     * element out.
     */
    public LocalDateTime timestampUTC;
    public String userName;

    @SuppressWarnings("unchecked")
    public static BeanList<NoteEntry> bindNoteEntry(Element parent, ElementCallback<NoteEntry> callback) {

        final BeanList<NoteEntry> beanList = XmlBean.bindBean(NoteEntry.class, parent, callback);

        Element noteText = parent.getChild(NOTE_TEXT_TAG);
        noteText.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                beanList.head().text = body;
            }
        });

        Element timestampUTC = parent.getChild(TIMESTAMP_UTC__TAG);
        timestampUTC.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Passes the same false argument that writeXml gives to formatLocalDateTime, so
                // reading and writing stay paired.
                beanList.head().timestampUTC = DateTimeFormatHelper.parseLocalDateTime(body, false);
            }
        });

        Element userName = parent.getChild(USERNAME_TAG);
        userName.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                beanList.head().userName = body;
            }
        });

        return beanList;
    }

    /**
     * noteText is written on every call, while timestampUTC and userName appear only when set.
     */
    public void writeXml(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, NOTE_TEXT_TAG);
        serializer.text(text);
        serializer.endTag(null, NOTE_TEXT_TAG);

        if (timestampUTC != null) {
            serializer.startTag(null, TIMESTAMP_UTC__TAG);
            serializer.text(DateTimeFormatHelper.formatLocalDateTime(timestampUTC, false));
            serializer.endTag(null, TIMESTAMP_UTC__TAG);
        }

        if (userName != null) {
            serializer.startTag(null, USERNAME_TAG);
            serializer.text(userName);
            serializer.endTag(null, USERNAME_TAG);
        }

    }
    
    public static final Parcelable.Creator<NoteEntry> CREATOR = new Parcelable.Creator<NoteEntry>() {
        public NoteEntry createFromParcel(Parcel in) {
            return new NoteEntry(in);
        }

        public NoteEntry[] newArray(int size) {
            return new NoteEntry[size];
        }
    };

    public NoteEntry() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The LocalDateTime is converted by BaseBean.fromLocalDateTime before parceling, and the
        // Parcel constructor restores it with BaseBean.toLocalDateTime. The order text, timestamp,
        // userName must match the reads there.
        dest.writeArray(new Object[] { text, BaseBean.fromLocalDateTime(timestampUTC), userName });
    }

    @SuppressWarnings("unchecked")
    public NoteEntry(Parcel source) {
        Object[] parcelables = source.readArray(getClass().getClassLoader());
        text = (String)parcelables[0];
        timestampUTC = BaseBean.toLocalDateTime(parcelables[1]);
        userName = (String)parcelables[2];
    }

    
    public int describeContents() {
        return 0;
    }

}
