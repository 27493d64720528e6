/*
 * Holds four lists of comment entries, one per change state (added, current, deleted, modified),
 * and moves them between XML and Android parcels. bindCommentCollection registers SAX bindings
 * under a parent element. Each nested instance element is parsed by CommentEntry's binding, and
 * the resulting entry is appended to the matching list of the bean returned by beanList.head().
 * writeXml writes the same layout back out, and writeToParcel and the Parcel constructor carry the
 * lists in one fixed array order. The bindings have to be registered before the parse runs,
 * because the callbacks only act when the parser reaches their elements.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class CommentCollection extends XmlBean implements Parcelable {

    /**
     * The same tag names drive both parsing and writing, so renaming one changes both the accepted
     * input and the produced output. For example, addedElements wraps each
     * AddedCommentNoteInstance in both directions.
     */
    private static final String COMMENTS_TAG_NAME = "comments";
    private static final String ADDED_TAG_NAME = "addedElements";
    private static final String ADDEDINSTANCE_TAG_NAME = "AddedCommentNoteInstance";
    private static final String CURRENT_TAG_NAME = "currentElements";
    private static final String CURRENTINSTANCE_TAG_NAME = "CurrentCommentNoteInstance";
    private static final String MODIFIED_TAG_NAME = "modifiedElements";
    private static final String MODIFIEDINSTANCE_TAG_NAME = "ModifiedCommentNoteInstance";
    private static final String DELETED_TAG_NAME = "deletedElements";
    private static final String DELETEDINSTANCE_TAG_NAME = "DeletedCommentNoteInstance";

    /**
     * Each list stays null until a matching element is parsed or a caller assigns it. writeXml
     * treats null and empty alike and writes nothing for either.
     */
    public List<CommentEntry> currentComments;
    public List<CommentEntry> addedComments;
    public List<CommentEntry> deletedComments;
    public List<CommentEntry> modifiedComments;

    /**
     * Binds entries found at four paths to four lists: addedElements > AddedCommentNoteInstance,
     * currentElements > CurrentCommentNoteInstance, deletedElements > DeletedCommentNoteInstance
     * and modifiedElements > ModifiedCommentNoteInstance. The returned bean list is the one the
     * entry callbacks read from.
     */
    @SuppressWarnings("unchecked")
    public static BeanList<CommentCollection> bindCommentCollection(Element parent, ElementCallback<CommentCollection> callback) {

        // The callbacks below capture beanList and read the collection from beanList.head() each
        // time an entry is parsed, so this binding must exist before the child bindings use it.
        final BeanList<CommentCollection> beanList = XmlBean.bindBean(CommentCollection.class, parent, callback);

        Element addedComments = parent.getChild(ADDED_TAG_NAME).getChild(ADDEDINSTANCE_TAG_NAME);
        CommentEntry.bindCommentEntry(addedComments, new ElementCallback<CommentEntry>() {

            @Override
            public void onParsed(CommentEntry addedCommentsTag) {
                CommentCollection headBean = beanList.head();
                // The list is created only on the first entry. A collection with no added entries
                // therefore keeps a null list rather than an empty one, and the same holds for the
                // other three lists.
                if (headBean.addedComments == null) {
                    headBean.addedComments = new ArrayList<CommentEntry>();
                }
                headBean.addedComments.add(addedCommentsTag);
            }
        });
        Element currentComments = parent.getChild(CURRENT_TAG_NAME).getChild(CURRENTINSTANCE_TAG_NAME);
        CommentEntry.bindCommentEntry(currentComments, new ElementCallback<CommentEntry>() {

            @Override
            public void onParsed(CommentEntry currentCommentsTag) {
                CommentCollection headBean = beanList.head();
                if (headBean.currentComments == null) {
                    headBean.currentComments = new ArrayList<CommentEntry>();
                }
                headBean.currentComments.add(currentCommentsTag);
            }
        });
        Element deletedComments = parent.getChild(DELETED_TAG_NAME).getChild(DELETEDINSTANCE_TAG_NAME);
        CommentEntry.bindCommentEntry(deletedComments, new ElementCallback<CommentEntry>() {

            @Override
            public void onParsed(CommentEntry deletedCommentsTag) {
                CommentCollection headBean = beanList.head();
                if (headBean.deletedComments == null) {
                    headBean.deletedComments = new ArrayList<CommentEntry>();
                }
                headBean.deletedComments.add(deletedCommentsTag);
            }
        });
        Element modifiedComments = parent.getChild(MODIFIED_TAG_NAME).getChild(MODIFIEDINSTANCE_TAG_NAME);
        CommentEntry.bindCommentEntry(modifiedComments, new ElementCallback<CommentEntry>() {

            @Override
            public void onParsed(CommentEntry modifiedCommentsTag) {
                CommentCollection headBean = beanList.head();
                if (headBean.modifiedComments == null) {
                    headBean.modifiedComments = new ArrayList<CommentEntry>();
                }
                headBean.modifiedComments.add(modifiedCommentsTag);
            }
        });

        return beanList;
    }

    /**
     * Writes a comments element with one wrapper per non-empty list, in the order added, current,
     * deleted, modified. Each entry gets its own instance tag because CommentEntry.writeXml writes
     * only the entry's inner fields. For example, two added entries and nothing else give comments
     * > addedElements > two AddedCommentNoteInstance elements.
     */
    public void writeXml(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, COMMENTS_TAG_NAME);

        // Null and empty lists are skipped alike. An empty list written here and read back through
        // bindCommentCollection therefore returns as null.
        if (addedComments != null && !addedComments.isEmpty()) {
            serializer.startTag(null, ADDED_TAG_NAME);
            for (CommentEntry bean : addedComments) {
                serializer.startTag(null, ADDEDINSTANCE_TAG_NAME);
                bean.writeXml(serializer);
                serializer.endTag(null, ADDEDINSTANCE_TAG_NAME);
            }
            serializer.endTag(null, ADDED_TAG_NAME);
        }

        if (currentComments != null && !currentComments.isEmpty()) {
            serializer.startTag(null, CURRENT_TAG_NAME);
            for (CommentEntry bean : currentComments) {
                serializer.startTag(null, CURRENTINSTANCE_TAG_NAME);
                bean.writeXml(serializer);
                serializer.endTag(null, CURRENTINSTANCE_TAG_NAME);
            }
            serializer.endTag(null, CURRENT_TAG_NAME);
        }

        if (deletedComments != null && !deletedComments.isEmpty()) {
            serializer.startTag(null, DELETED_TAG_NAME);
            for (CommentEntry bean : deletedComments) {
                serializer.startTag(null, DELETEDINSTANCE_TAG_NAME);
                bean.writeXml(serializer);
                serializer.endTag(null, DELETEDINSTANCE_TAG_NAME);
            }
            serializer.endTag(null, DELETED_TAG_NAME);
        }

        if (modifiedComments != null && !modifiedComments.isEmpty()) {
            serializer.startTag(null, MODIFIED_TAG_NAME);
            for (CommentEntry bean : modifiedComments) {
                serializer.startTag(null, MODIFIEDINSTANCE_TAG_NAME);
                bean.writeXml(serializer);
                serializer.endTag(null, MODIFIEDINSTANCE_TAG_NAME);
            }
            serializer.endTag(null, MODIFIED_TAG_NAME);
        }

        serializer.endTag(null, COMMENTS_TAG_NAME);
    }

    
    /**
     * Required by Parcelable so Android can rebuild a collection from a parcel; it delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<CommentCollection> CREATOR = new Parcelable.Creator<CommentCollection>() {
        public CommentCollection createFromParcel(Parcel in) {
            return new CommentCollection(in);
        }

        public CommentCollection[] newArray(int size) {
            return new CommentCollection[size];
        }
    };

    public CommentCollection() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Array order is current, added, deleted, modified, which differs from the XML order. The
        // Parcel constructor reads by these same indexes, so both must change together. A null
        // list is written as a null value and read back as null.
        dest.writeArray(new Object[] { currentComments, addedComments, deletedComments, modifiedComments });
    }

    @SuppressWarnings("unchecked")
    public CommentCollection(Parcel source) {
        // This class's loader is passed so the CommentEntry parcelables inside the lists can be
        // unmarshalled.
        Object[] parcelables = source.readArray(getClass().getClassLoader());
        currentComments = (List<CommentEntry>) parcelables[0];
        addedComments = (List<CommentEntry>) parcelables[1];
        deletedComments = (List<CommentEntry>) parcelables[2];
        modifiedComments = (List<CommentEntry>) parcelables[3];
    }

    public int describeContents() {
        return 0;
    }
}
