/*
 * Abstract base for timecard entries that writes them to XML and carries them across Android
 * Parcels. writeXml opens the tag named by getTagName, writes the shared parts (id, transfer info,
 * comments and the editable flag), lets the subclass add its content through writeBody, then
 * closes the tag. Before writing comments, writeXml merges any pending UI comment edits into
 * commentsAndNotes, so writing changes the entry. The flag accessors read bit positions out of
 * customProperty and transferCustomProperty. writeToParcel and the Parcel constructor must keep
 * the same eleven-field order.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardException;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentSectionMap;
import com.pelviza.mobile.android.timecard.CommentUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.xmlpull.v1.XmlSerializer;

/**
 * Base class for a single transfer ready element in the timecard.
 * 
 */
public abstract class TimeCardEntry extends XmlBean implements Parcelable {
    /**
     * Bit positions read by isBitSet; index 0 is only tested on transferCustomProperty, where a
     * set bit means the transfer is not editable.
     */
    public static final int NONEDITABLE_BITSET_INDEX = 0;
    private static final int PHANTOM_BITSET_INDEX = 1;
    private static final int EXCEPTIONS_BITSET_INDEX = 2;
    private static final int COMMENTS_BITSET_INDEX = 3;

    protected static final String EDITABLE_TAG_NAME = "editable";

    public String id;
    public boolean modified = false;
    /**
     * When true, writeXml leaves out the transfer and comment elements but still writes the id,
     * the editable element and the body.
     */
    public boolean deleted = false;
    public boolean editable;
    /**
     * Bit flags: bit 1 phantom, bit 2 has exceptions, bit 3 has comments.
     */
    public long customProperty;
    public long transferCustomProperty;
    // the "time" property this will always be UTC
    public LocalDateTime timeUTC;
    public TransferInfo2 transfer;
    public CommentCollection commentsAndNotes;
    public List<TimecardException> exceptions;

    /*
     * This is the data structure that holds the comments from the UI for editing.
     */
    public CommentSectionMap unsavedCommentsUIData;


    /**
     * Called by writeXml after the editable element and before the closing tag, so subclass
     * children always follow the shared elements.
     */
    abstract void writeBody(XmlSerializer serializer) throws IOException;

    public void writeXml(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, getTagName());
        // id
        if (id != null) {
            new IdValue(id).writeIdValue(serializer);
        }

        // transfer info
        if (!deleted && transfer != null && !transfer.isDefault()) {
            try {
                transfer.writeTransferXml(serializer);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        // create commentList based off UI data for editing
        if (!deleted && unsavedCommentsUIData != null) {
            // The UI sections are copied into a list for CommentUtils.buildCommentChanges, and its
            // result replaces commentsAndNotes, so the next block writes the merged collection.
            ArrayList sectionList = new ArrayList(unsavedCommentsUIData.sections.values());

            commentsAndNotes = CommentUtils.buildCommentChanges(commentsAndNotes, sectionList);
        }

        // comment Collection
        if (!deleted && commentsAndNotes != null) {
            commentsAndNotes.writeXml(serializer);
        }

        // editable
        serializer.startTag(null, EDITABLE_TAG_NAME);
        serializer.text(Boolean.toString(editable));
        serializer.endTag(null, EDITABLE_TAG_NAME);

        writeBody(serializer);

        serializer.endTag(null, getTagName());
    }

    abstract String getTagName();

    public boolean hasComments() {
        return isBitSet(customProperty, COMMENTS_BITSET_INDEX);
    }

    public boolean hasExceptions() {
        return isBitSet(customProperty, EXCEPTIONS_BITSET_INDEX);
    }

    public boolean isPhantom() {
        return isBitSet(customProperty, PHANTOM_BITSET_INDEX);
    }

    public boolean isTransferEditable() {
        return !isBitSet(transferCustomProperty, NONEDITABLE_BITSET_INDEX);
    }

    public boolean isTransferPhantom() {
        return isBitSet(transferCustomProperty, PHANTOM_BITSET_INDEX);
    }

    /**
     * Uses an unsigned shift, then masks the lowest bit; e.g. property 10 (binary 1010) with index
     * 3 gives 10>>>3 = 1, so true, and with index 2 gives 2 & 1 = 0, so false.
     */
    public static boolean isBitSet(long property, int index) {
        return ((property >>> index) & 1) != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Primitives are boxed and timeUTC is converted with BaseBean.fromLocalDateTime; the array
        // positions 0 to 10 must match the casts in the Parcel constructor.
        out.writeArray(new Object[] { id, modified, deleted, editable, customProperty, transferCustomProperty, BaseBean.fromLocalDateTime(timeUTC), transfer, commentsAndNotes,
                unsavedCommentsUIData, exceptions });
    }

    public TimeCardEntry() {
    }

    public TimeCardEntry(Parcel in) {
        // Uses the runtime subclass's class loader so that nested parcelable beans can be
        // resolved; each index here mirrors writeToParcel, and timeUTC is rebuilt with
        // BaseBean.toLocalDateTime.
        Object[] fields = in.readArray(this.getClass().getClassLoader());
        id = (String) fields[0];
        modified = (Boolean) fields[1];
        deleted = (Boolean) fields[2];
        editable = (Boolean) fields[3];
        customProperty = (Long) fields[4];
        transferCustomProperty = (Long) fields[5];
        timeUTC = BaseBean.toLocalDateTime(fields[6]);
        transfer = (TransferInfo2) fields[7];
        commentsAndNotes = (CommentCollection) fields[8];
        unsavedCommentsUIData = (CommentSectionMap) fields[9];
        exceptions = (List<TimecardException>) fields[10];
    }
}
