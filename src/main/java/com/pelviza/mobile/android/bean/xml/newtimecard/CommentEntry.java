/*
 * Represents one comment (id, comment id and text) plus four lists of notes grouped by change
 * state, and converts it to and from XML and Android parcels. bindCommentEntry attaches end-text
 * listeners for the three scalar fields. It also hands each notes > state wrapper > note element
 * to NoteEntry's binding, whose callbacks append the parsed note to the matching list of the bean
 * from beanList.head(). writeXml writes only the inner fields and leaves the enclosing instance
 * tag to the caller, as CommentCollection does. The parcel methods share one fixed array order
 * that differs from the XML order.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class CommentEntry extends XmlBean implements Parcelable {
    private static final String ID_TAG = "id";
    private static final String COMMENTID_TAG = "commentId";
    private static final String COMMENTTEXT_TAG = "commentText";
    private static final String NOTES_TAG = "notes";
    private static final String ADDEDELEMENTS_TAG = "addedElements";
    private static final String ADDCOMMENTNOTE_TAG = "AddedCommentNote";
    private static final String CURRENTELEMENTS_TAG = "currentElements";
    private static final String CURRENTCOMMENTNOTE_TAG = "CurrentCommentNote";
    private static final String MODIFIEDELEMENTS_TAG = "modifiedElements";
    private static final String MODIFIEDCOMMENTNOTE_TAG = "ModifiedCommentNote";
    private static final String DELETEDELEMENTS_TAG = "deletedElements";
    private static final String DELETEDCOMMENTNOTE_TAG = "DeletedCommentNote";

    /**
     * Scalar fields hold the raw element text without trimming. They stay null when the element is
     * absent, and writeXml then omits that element.
     */
    public String id;
    public String commentId;
    public String commentText;
    /**
     * Note lists are created lazily on the first parsed note, so any of them may still be null
     * after parsing.
     */
    public List<NoteEntry> currentNotes;
    public List<NoteEntry> addedNotes;
    public List<NoteEntry> modifiedNotes;
    public List<NoteEntry> deletedNotes;

    /**
     * Every binding hangs off the same parent element, and each note path ends at the per-note
     * element. For example, each AddedCommentNote under notes > addedElements yields one NoteEntry
     * appended to addedNotes.
     */
    @SuppressWarnings("unchecked")
    public static BeanList<CommentEntry> bindCommentEntry(Element parent, ElementCallback<CommentEntry> callback) {

        final BeanList<CommentEntry> beanList = XmlBean.bindBean(CommentEntry.class, parent, callback);

        Element id = parent.getChild(ID_TAG);
        id.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Assignment rather than accumulation: if several id elements appear, the last
                // one's text is kept.
                beanList.head().id = body;
            }
        });

        Element commentId = parent.getChild(COMMENTID_TAG);
        commentId.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                beanList.head().commentId = body;
            }
        });

        Element commentText = parent.getChild(COMMENTTEXT_TAG);
        commentText.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                beanList.head().commentText = body;
            }
        });

        Element addedNotes = parent.getChild(NOTES_TAG).getChild(ADDEDELEMENTS_TAG).getChild(ADDCOMMENTNOTE_TAG);
        NoteEntry.bindNoteEntry(addedNotes, new ElementCallback<NoteEntry>() {
            @Override
            public void onParsed(NoteEntry addedNotesTag) {
                CommentEntry headBean = beanList.head();
                if (headBean.addedNotes == null) {
                    headBean.addedNotes = new ArrayList<NoteEntry>();
                }
                headBean.addedNotes.add(addedNotesTag);
            }
        });

        Element currentNotes = parent.getChild(NOTES_TAG).getChild(CURRENTELEMENTS_TAG).getChild(CURRENTCOMMENTNOTE_TAG);
        NoteEntry.bindNoteEntry(currentNotes, new ElementCallback<NoteEntry>() {
            @Override
            public void onParsed(NoteEntry currentNotesTag) {
                CommentEntry headBean = beanList.head();
                if (headBean.currentNotes == null) {
                    headBean.currentNotes = new ArrayList<NoteEntry>();
                }
                headBean.currentNotes.add(currentNotesTag);
            }
        });

        Element deletedNotes = parent.getChild(NOTES_TAG).getChild(DELETEDELEMENTS_TAG).getChild(DELETEDCOMMENTNOTE_TAG);
        NoteEntry.bindNoteEntry(deletedNotes, new ElementCallback<NoteEntry>() {
            @Override
            public void onParsed(NoteEntry deletedNotesTag) {
                CommentEntry headBean = beanList.head();
                if (headBean.deletedNotes == null) {
                    headBean.deletedNotes = new ArrayList<NoteEntry>();
                }
                headBean.deletedNotes.add(deletedNotesTag);
            }
        });

        Element modifiedNotes = parent.getChild(NOTES_TAG).getChild(MODIFIEDELEMENTS_TAG).getChild(MODIFIEDCOMMENTNOTE_TAG);
        NoteEntry.bindNoteEntry(modifiedNotes, new ElementCallback<NoteEntry>() {
            @Override
            public void onParsed(NoteEntry modifiedNotesTag) {
                CommentEntry headBean = beanList.head();
                if (headBean.modifiedNotes == null) {
                    headBean.modifiedNotes = new ArrayList<NoteEntry>();
                }
                headBean.modifiedNotes.add(modifiedNotesTag);
            }
        });

        return beanList;
    }

    /**
     * Writes id, commentId and commentText only when they are non-null. The notes element is
     * always written, so an entry whose four lists are all null still produces an empty notes
     * element.
     */
    public void writeXml(XmlSerializer serializer) throws IOException {
        if (id != null) {
            serializer.startTag(null, ID_TAG);
            serializer.text(id);
            serializer.endTag(null, ID_TAG);
        }

        if (commentId != null) {
            serializer.startTag(null, COMMENTID_TAG);
            serializer.text(commentId);
            serializer.endTag(null, COMMENTID_TAG);
        }

        if (commentText != null) {
            serializer.startTag(null, COMMENTTEXT_TAG);
            serializer.text(commentText);
            serializer.endTag(null, COMMENTTEXT_TAG);
        }

        serializer.startTag(null, NOTES_TAG);

        // addedNotes and deletedNotes are written whenever non-null, so an empty list still yields
        // an empty addedElements or deletedElements wrapper. currentNotes and modifiedNotes are
        // skipped when empty as well as when null.
        if (addedNotes != null) {
            serializer.startTag(null, ADDEDELEMENTS_TAG);
            for (NoteEntry bean : addedNotes) {
                // Each note gets its own AddedCommentNote element here because NoteEntry.writeXml
                // writes only the note's child fields.
                serializer.startTag(null, ADDCOMMENTNOTE_TAG);
                bean.writeXml(serializer);
                serializer.endTag(null, ADDCOMMENTNOTE_TAG);
            }
            serializer.endTag(null, ADDEDELEMENTS_TAG);
        }

        if (currentNotes != null && !currentNotes.isEmpty()) {
            serializer.startTag(null, CURRENTELEMENTS_TAG);
            for (NoteEntry bean : currentNotes) {
                serializer.startTag(null, CURRENTCOMMENTNOTE_TAG);
                bean.writeXml(serializer);
                serializer.endTag(null, CURRENTCOMMENTNOTE_TAG);
            }
            serializer.endTag(null, CURRENTELEMENTS_TAG);
        }

        if (deletedNotes != null) {
            serializer.startTag(null, DELETEDELEMENTS_TAG);
            for (NoteEntry bean : deletedNotes) {
                serializer.startTag(null, DELETEDCOMMENTNOTE_TAG);
                bean.writeXml(serializer);
                serializer.endTag(null, DELETEDCOMMENTNOTE_TAG);
            }
            serializer.endTag(null, DELETEDELEMENTS_TAG);
        }

        if (modifiedNotes != null && !modifiedNotes.isEmpty()) {
            serializer.startTag(null, MODIFIEDELEMENTS_TAG);
            for (NoteEntry bean : modifiedNotes) {
                serializer.startTag(null, MODIFIEDCOMMENTNOTE_TAG);
                bean.writeXml(serializer);
                serializer.endTag(null, MODIFIEDCOMMENTNOTE_TAG);
            }
            serializer.endTag(null, MODIFIEDELEMENTS_TAG);
        }

        serializer.endTag(null, NOTES_TAG);

    }
    
    public static final Parcelable.Creator<CommentEntry> CREATOR = new Parcelable.Creator<CommentEntry>() {
        public CommentEntry createFromParcel(Parcel in) {
            return new CommentEntry(in);
        }

        public CommentEntry[] newArray(int size) {
            return new CommentEntry[size];
        }
    };

    public CommentEntry() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Array order is id, commentId, commentText, current, added, modified, deleted. The Parcel
        // constructor reads fixed indexes in that order, so both sides must change together.
        dest.writeArray(new Object[] { id, commentId, commentText, currentNotes, addedNotes, modifiedNotes, deletedNotes });
    }

    @SuppressWarnings("unchecked")
    public CommentEntry(Parcel source) {
        // The indexes mirror writeToParcel, and each cast assumes that exact layout. A shift would
        // put, for example, a list at index 2 and make the String cast throw ClassCastException.
        Object[] parcelables = source.readArray(getClass().getClassLoader());
        id = (String) parcelables[0];
        commentId = (String) parcelables[1];
        commentText = (String) parcelables[2];
        currentNotes = (List<NoteEntry>) parcelables[3];
        addedNotes = (List<NoteEntry>) parcelables[4];
        modifiedNotes = (List<NoteEntry>) parcelables[5];
        deletedNotes = (List<NoteEntry>) parcelables[6];
    }

    public int describeContents() {
        return 0;
    }
}
