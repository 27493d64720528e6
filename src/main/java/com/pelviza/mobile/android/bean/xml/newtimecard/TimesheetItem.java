/*
 * Base for timesheet entries that are both XML beans and Android Parcelables. Shared fields are
 * packed into one Object array for parceling and unpacked by position in the Parcel constructor,
 * so both sides must keep the same order. generateXMLForUpdate writes the shared part of an item,
 * then lets the subclass add its own data inside a tag named by getItemTagName. Flags such as
 * phantom, comments and exceptions are read as single bits of the customProperty and
 * transferCustomProperty longs.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.ABean;
import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardException;
import com.pelviza.mobile.android.bean.xml.transfer.Transfer;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentSectionMap;
import com.pelviza.mobile.android.timecard.CommentsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.xmlpull.v1.XmlSerializer;

/**
 * Abstract class for the different types of timesheet items used in the
 * Timesheet draw.
 *
 */
public abstract class TimesheetItem extends XmlBean implements Parcelable {
	
	protected static final String EDITABLE_TAG_NAME = "editable";
	
	/**
	 * Bit positions within the custom property longs. For example, a customProperty of 10 (binary
	 * 1010) has bits 1 and 3 set, so the item is phantom and has comments, with no exceptions bit.
	 */
	public static final int NONEDITABLE_BITSET_INDEX = 0;
	private static final int PHANTOM_BITSET_INDEX = 1;
	private static final int EXCEPTIONS_BITSET_INDEX = 2;
	private static final int COMMENTS_BITSET_INDEX = 3;
	
	public String id;
	public boolean editable;
	public long customProperty;
	public long transferCustomProperty;
	public LocalDateTime timeUTC;
	public Transfer transfer;
	public CommentsAndNotes commentsAndNotes;
	
	public boolean modified = false;
	public boolean deleted = false;
	
	/**
	 * Holds changes from a user editing comments, to eventually be merged into the above commentsAndNotes instance
	 */
	public CommentSectionMap unsavedCommentsUIData;

	public List<TimecardException> exceptions;
	
	public TimesheetItem() {
	}

	public TimesheetItem(Parcel in) {
		// Reads by index in exactly the order writeToParcel writes. A new field must be added at
		// the same position in both methods.
		Object[] data = in.readArray(this.getClass().getClassLoader());
		
		id = (String)data[0];
		modified = (Boolean)data[1];
		deleted = (Boolean)data[2];
		editable = (Boolean)data[3];
		customProperty = (Long)data[4];
		transferCustomProperty = (Long)data[5];
		// The time is converted back with ABean.toLocalDateTime because writeToParcel stores it
		// through ABean.toParcelable rather than as a LocalDateTime.
		timeUTC = ABean.toLocalDateTime(data[6]);
		transfer = (Transfer)data[7];
		commentsAndNotes = (CommentsAndNotes)data[8];
		unsavedCommentsUIData = (CommentSectionMap)data[9];
		exceptions = (List<TimecardException>)data[10];
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {	
		dest.writeArray(new Object[]{
				id,
				modified,
				deleted,
				editable,
				customProperty,
				transferCustomProperty,
				ABean.toParcelable(timeUTC),
				transfer,
				commentsAndNotes,
				unsavedCommentsUIData,
				exceptions
		});
	}

	/**
	 * Method used to generate and serialize xml using the {@link XmlSerializer} that
	 * is shared between all subclasses within {@link TimesheetItem#generateXMLForUpdate(XmlSerializer)}.
	 * @param serializer
	 * @throws IOException
	 */
	abstract void generateXMLForItemData(XmlSerializer serializer) throws IOException;

	abstract String getItemTagName();

	public void generateXMLForUpdate(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, getItemTagName());

		if (id != null) {
			new IdValue(id).writeIdValue(serializer);
		}

		// Deleted items write only the id, the editable flag and the subclass data; transfer and
		// comments are skipped. A transfer that throws is logged, and the rest of the item is
		// still written.
		if(!deleted && transfer != null && !transfer.isNull()){
			try {
				transfer.generateXMLForTimecardUpdate(serializer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Pending comment edits are merged before writing, and commentsAndNotes is replaced by the
		// computed result. Calling this method therefore changes the object's state, not only its
		// output.
		if (!deleted && unsavedCommentsUIData != null) {
			ArrayList items = new ArrayList<>(unsavedCommentsUIData.sections.values());
			commentsAndNotes = CommentsUtils.computeDataModelDifferences(commentsAndNotes, items);
		}
		
		if (!deleted && commentsAndNotes != null) {
			commentsAndNotes.generateXMLForUpdate(serializer);
		}
		
		serializer.startTag(null, EDITABLE_TAG_NAME);
		serializer.text(Boolean.toString(editable));
		serializer.endTag(null, EDITABLE_TAG_NAME);
		
		// Subclass data comes after the editable element, still inside the item tag.
		generateXMLForItemData(serializer);

		serializer.endTag(null, getItemTagName());
	}


	public boolean isTransferEditable(){
		// Inverts bit 0 of transferCustomProperty, so a value of 0 means the transfer is editable.
		return !isCustomPropertyBitSet(transferCustomProperty, NONEDITABLE_BITSET_INDEX);
	}

	public boolean isPhantom() {
		return isCustomPropertyBitSet(customProperty, PHANTOM_BITSET_INDEX);
	}

	public boolean isTransferPhantom() {
		return isCustomPropertyBitSet(transferCustomProperty, PHANTOM_BITSET_INDEX);
	}

	public boolean hasComments() {
		return isCustomPropertyBitSet(customProperty, COMMENTS_BITSET_INDEX);
	}

	public boolean hasExceptions() {
		return isCustomPropertyBitSet(customProperty, EXCEPTIONS_BITSET_INDEX);
	}
	
	public static boolean isCustomPropertyBitSet(long customProperty, int bitIndex) {
		// The unsigned shift moves the wanted bit to position 0, and the mask keeps only that bit.
		// For example, customProperty 4 with bitIndex 2 gives 4 >>> 2 = 1, and 1 & 1 = 1, so the
		// result is true.
		return ((customProperty >>> bitIndex) & 0x1) != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}	
}
