/*
 * Holds one timecard note (text, a UTC timestamp and a user name), filled from XML, written back
 * as XML, and passed between Android components as a Parcel. pullXML attaches SAX end-text
 * listeners to three child elements, and each listener writes into whatever Note the shared
 * context currently returns. generateXMLForUpdate emits the same tag names. The Parcel constructor
 * reads the fields in the order that writeToParcel writes them.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.ABean;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.io.IOException;

import org.joda.time.LocalDateTime;
import org.xmlpull.v1.XmlSerializer;

public class Note extends XmlBean implements Parcelable {
    
    /**
     * Android uses this to rebuild Notes from a Parcel.
     */
    public static final Parcelable.Creator<Note> CREATOR = new Creator<Note>() {
        
        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
        
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }
    };

    private static final String NOTE_TEXT_TAG = "noteText";
    private static final String TIMESTAMP_UTC__TAG = "timestampUTC";
    private static final String USERNAME_TAG = "userName";
    
    public String text;
    public LocalDateTime timestampUTC;
    public String userName;
    
    /**
     * Only registers listeners. Fields are set later, as the parse reaches the end of each child,
     * on the Note that context.currentContext() returns at that moment.
     */
    public static Context<Note> pullXML(Element noteElem, StartEndListener<Note> noteListener) {
        final Context<Note> context = createContext(Note.class, noteElem, noteListener);
        noteElem.getChild(NOTE_TEXT_TAG).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                context.currentContext().text = body;
            }
        });

        noteElem.getChild(TIMESTAMP_UTC__TAG).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Passes the same false argument that generateXMLForUpdate uses when it formats
                // the timestamp.
                context.currentContext().timestampUTC = Formatting.toISO8601DateTimeUTC(body, false);
            }
        });

        noteElem.getChild(USERNAME_TAG).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                context.currentContext().userName = body;
            }
        });
        return context;
    }
    
    public void generateXMLForUpdate(XmlSerializer serializer) throws IOException {
        // noteText is always emitted, while the other two tags are skipped when their field is
        // null.
        serializer.startTag(null, NOTE_TEXT_TAG);
        serializer.text(this.text);
        serializer.endTag(null, NOTE_TEXT_TAG);
        if (this.timestampUTC != null) {
            serializer.startTag(null, TIMESTAMP_UTC__TAG);
            serializer.text(Formatting.toISO8601String(this.timestampUTC, false));
            serializer.endTag(null, TIMESTAMP_UTC__TAG);
        }
        if (this.userName != null) {
            serializer.startTag(null, USERNAME_TAG);
            serializer.text(this.userName);
            serializer.endTag(null, USERNAME_TAG);
        }
    }
    
    public Note() {
        super();
    }
    
    public Note(Parcel source) {
        // Fields are read by position, so their order must match the array in writeToParcel: text,
        // timestamp, then userName.
        Object[] array = source.readArray(this.getClass().getClassLoader());
        int i = 0;
        this.text = (String) array[i++];
        // The timestamp crosses the Parcel through ABean's conversion helpers rather than as a
        // LocalDateTime.
        this.timestampUTC = ABean.toLocalDateTime(array[i++]);
        this.userName = (String) array[i++];
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Object[] array = new Object[] {
                this.text,
                ABean.toParcelable(this.timestampUTC),
                this.userName
        };
        dest.writeArray(array);
    }
}
