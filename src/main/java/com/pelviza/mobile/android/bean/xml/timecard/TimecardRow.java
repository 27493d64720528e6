/*
 * Holds one day's row of a timecard read from XML, and turns its punches and paycode edit into the
 * update beans of the newtimecard package. The static pull methods attach Android SAX end-text
 * listeners to child elements of root, and each listener writes into context.currentContext(), so
 * a value lands on whichever row that context holds when the element closes. pullIdentifyingXML
 * reads only the date, row index and date string, while pullReadOnlyXML adds the approvals, total,
 * editable flag and the customProperties list. Once the row's fields are set, createBeansForUpdate
 * copies them into inPunchForUpdate, outPunchForUpdate and paycodeEditForUpdate. It converts
 * comments and transfer with the static helpers at the end of the class, and reads per-item
 * editability from fixed positions in customProperties.
 */
package com.pelviza.mobile.android.bean.xml.timecard;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.KMDocumentHandler;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimesheetItem;
import com.pelviza.mobile.android.bean.xml.mapselector.MapSelector;
import com.pelviza.mobile.android.bean.xml.mapselector.Node;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentCollection;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentEntry;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentNote;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentsAndNotes;
import com.pelviza.mobile.android.bean.xml.newtimecard.Note;
import com.pelviza.mobile.android.bean.xml.newtimecard.NoteEntry;
import com.pelviza.mobile.android.bean.xml.transfer.Transfer;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevel;
import com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevelEntry;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class TimecardRow extends XmlBean {
	
	// indexes into customProperties
	private static final int AMOUNT_COL_INDEX = 4;
	/**
	 * Position 6 (the transfer property) sits between the in and out punch positions, so the order
	 * of these constants is not the order of the columns.
	 */
	private static final int FIRSTINPUNCH_COL_INDEX = 5;
	private static final int FIRSTOUTPUNCH_COL_INDEX = 7;
	private static final int FIRSTTRANSFER_COL_INDEX = 6;
	
	public LocalDate date;
	public boolean empApproved;
	public boolean mgrApproved;
	public List<TimecardException> exceptions;
	public List<ShiftAssignment> shifts;
	public LocalTime startDateTimeUTC; // Optional, and present only when available
	public Punch firstInPunch;
	/**
	 * Built only by createBeansForUpdate from firstInPunch; it stays null until that runs with a
	 * dated row and an in punch that has an Id.
	 */
	public com.pelviza.mobile.android.bean.xml.newtimecard.Punch inPunchForUpdate;
	public Punch firstOutPunch;
	public com.pelviza.mobile.android.bean.xml.newtimecard.Punch outPunchForUpdate;
	public Punch secondInPunch;
	public Punch secondOutPunch;
	public PaycodeEdit paycodeEdit;
	/**
	 * Built by createBeansForUpdate whenever paycodeEdit is non-null.
	 */
	public com.pelviza.mobile.android.bean.xml.newtimecard.PaycodeEdit paycodeEditForUpdate;	
	public boolean hasPaycodeEdit;
	public int rowIndex;
	public Transfer transfer;
	public Xfer firstXfer;
	public Xfer secondXfer;
	public String dateStr;
	/**
	 * Parsed with Float.valueOf, so non-numeric text fails the parse instead of falling back to a
	 * default.
	 */
	public float cumulativeTotal;
	/**
	 * Filled in document order, one entry per customProperty element; createBeansForUpdate reads
	 * positions 4 to 7, so it needs at least eight entries.
	 */
	public List<Long> customProperties;
	public boolean editable;
	public boolean selfApproved;
	
	/**
	 * Registers only the dateUTC, rowIndex and dateStr listeners, for a pass that needs to tell
	 * rows apart but not read their contents.
	 */
	public static Context<TimecardRow> pullIdentifyingXML(Element root, XmlBean.StartEndListener<TimecardRow> call) {
		final Context<TimecardRow> context = createContext(TimecardRow.class, root, call);
		
		getIdentifyingXML(root, context);
				
		return context;
	}
	
	/**
	 * Registers the same identifying listeners, then adds approvals, start time, total, custom
	 * properties and the editable flag; the returned context is what the caller keeps to receive
	 * the rows.
	 */
	public static Context<TimecardRow> pullReadOnlyXML(Element root, XmlBean.StartEndListener<TimecardRow> call) {
		final Context<TimecardRow> context = createContext(TimecardRow.class, root, call);
		
		getIdentifyingXML(root, context);
		
		root.getChild("startDateTimeUTC").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// Only the time of day is kept, because the date comes from dateUTC;
						// createBeansForUpdate later joins the two for the paycode edit time.
						LocalDateTime time = Formatting.toISO8601DateTimeUTC(body.trim(), false);
						context.currentContext().startDateTimeUTC = time != null ? time.toLocalTime() : null;
					}
		});
		
		root.getChild("empApproved").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// An unreadable value falls back to false rather than failing the parse;
						// empApproved, mgrApproved, selfApproved and editable all follow this
						// rule.
						context.currentContext().empApproved = Formatting.asBoolean(body.trim(), false);
					}
		});
		
		root.getChild("mgrApproved").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						context.currentContext().mgrApproved = Formatting.asBoolean(body.trim(), false);
						
					}
		});
		
		root.getChild("selfApproved").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						context.currentContext().selfApproved = Formatting.asBoolean(body.trim(), false);
					}
		});
		
		root.getChild("cumulativeTotal").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// Unlike the boolean fields, a non-numeric total throws
						// NumberFormatException here.
						context.currentContext().cumulativeTotal = Float.valueOf(body.trim());
					}
		});
		
		root.getChild("customProperties").getChild("customProperty").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// The list is created only on the first customProperty, so a row with none
						// keeps customProperties null.
						if (null == context.currentContext().customProperties)
							context.currentContext().customProperties = new ArrayList<Long>();
						
						// Appending keeps document position, which is what the index constants
						// rely on; non-numeric text throws NumberFormatException.
						context.currentContext().customProperties.add(Long.parseLong(body.trim()));
					}
		});
		
		root.getChild("editable").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						context.currentContext().editable = Formatting.asBoolean(body.trim(), false);
						
					}
		});
		
		return context;
	}
	
	/**
	 * Marks an exception node as resolved or not by writing "true" or "false" into its dirty
	 * child, adding that child if needed; an unknown exceptionId changes nothing.
	 */
	public static void updateXMLForResolveException(KMDocumentHandler.KMDocument document, String exceptionId, boolean resolved) {
		KMDocumentHandler.KMElement baseNode = document.getDescendantNode(exceptionId);
		if (baseNode != null) {
			KMDocumentHandler.KMElement resolvedElem = baseNode.getOrAddChild("dirty");
			resolvedElem.setText(Boolean.toString(resolved));
		}
	}

	public List<ShiftAssignment> getShifts() {
		if (null == shifts) {
			shifts = new ArrayList<ShiftAssignment>();
		}
		
		return shifts;
	}
	
	
	/**
	 * Returns the start of the first shift in list order, or null when there are none; unlike
	 * getShifts it never creates the list.
	 */
	public LocalDateTime getFirstScheduledStartTime() {
		
		if ((null == shifts) || (0 == shifts.size())) {
			return null;
		}
		
		return shifts.get(0).startDateTime;
	}
	
	/**
	 * Returns the end of the last shift in list order, or null when there are none.
	 */
	public LocalDateTime getLastScheduledEndTime() {
		
		if ((null == shifts) || (0 == shifts.size())) {
			return null;
		}
		
		return shifts.get(shifts.size()-1).endDateTime;
	}
	
	public List<TimecardException> getExceptions() {
		if (null == exceptions) {
			exceptions = new ArrayList<TimecardException>();
		}
		
		return exceptions;
	}
	
	/**
	 * Creates an empty Punch on first call, so after any get call the field is never null;
	 * createBeansForUpdate still skips such a punch unless its Id is set.
	 */
	public Punch getFirstInPunch() {
		if (null == this.firstInPunch) {
			this.firstInPunch = new Punch();
		}
		
		return this.firstInPunch;
	}
	
	public Punch getFirstOutPunch() {
		if (null == this.firstOutPunch) {
			this.firstOutPunch = new Punch();
		}
		
		return this.firstOutPunch;
	}
	
	public Punch getSecondInPunch() {
		if (null == this.secondInPunch) {
			this.secondInPunch = new Punch();
		}
		
		return this.secondInPunch;
	}
	
	public Punch getSecondOutPunch() {
		if (null == this.secondOutPunch) {
			this.secondOutPunch = new Punch();
		}
		
		return this.secondOutPunch;
	}
	
	/**
	 * Creating an empty PaycodeEdit here has a side effect: createBeansForUpdate builds
	 * paycodeEditForUpdate for any non-null paycodeEdit, so a later build includes one.
	 */
	public PaycodeEdit getPaycodeEdit() {
		if (null == this.paycodeEdit) {
			this.paycodeEdit = new PaycodeEdit();
		}
		
		return this.paycodeEdit;
	}
	
	
	/**
	 * Index is 1-based in the order in, out, second in, second out; any other value gives null,
	 * and unlike the getters this never creates a punch.
	 */
	public Punch peekPunch(int punchIndex) {
		Punch result = null;
		switch(punchIndex) {
		
		case 1:
			result = this.firstInPunch;
			break;
			
		case 2:
			result = this.firstOutPunch;
			break;
			
		case 3:
			result = this.secondInPunch;
			break;
			
		case 4:
			result = this.secondOutPunch;
			break;
		}
		
		return result;
	}
	
	/**
	 * Uses the same 1-based mapping as peekPunch; an index outside 1 to 4 is ignored, and passing
	 * null clears that slot.
	 */
	public void setPunch(int punchIndex, Punch punch) {
		switch(punchIndex) {
		case 1:
			this.firstInPunch = punch;
			break;
			
		case 2:
			this.firstOutPunch = punch;
			break;
			
		case 3:
			this.secondInPunch = punch;
			break;
			
		case 4:
			this.secondOutPunch = punch;
			break;
		}
	}
	
	/**
	 * Shared by both pull methods, so rows from either pass carry the same identifying fields.
	 */
	private static void getIdentifyingXML(Element root, final Context<TimecardRow> context) {
		root.getChild("dateUTC").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						LocalDateTime dateTime = Formatting.toISO8601DateTimeUTC(body.trim(), false);
						// An unparseable date leaves date null, and createBeansForUpdate then
						// builds nothing for the row.
						context.currentContext().date = dateTime != null ? dateTime.toLocalDate() : null;
				
					}
		});
		
		root.getChild("rowIndex").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// A missing or non-numeric index becomes 0.
						context.currentContext().rowIndex = Formatting.asInt(body.trim(), 0);
						
					}
		});
		
		root.getChild("dateStr").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// Stored as is, without the trim the other fields get.
						context.currentContext().dateStr = body;
						
					}
		});
	}
	
	/**
	 * Does nothing when date is null. Otherwise it rebuilds each update bean whose source is
	 * present, and leaves a bean whose source is absent holding whatever it held before.
	 */
	public void createBeansForUpdate() {
		if (this.date != null) {
			// A punch without an Id is skipped, including the empty punch the lazy getter creates.
			if (this.firstInPunch != null && this.firstInPunch.Id != null) {				
				inPunchForUpdate = new com.pelviza.mobile.android.bean.xml.newtimecard.Punch();
				inPunchForUpdate.id = this.firstInPunch.Id;
				if (this.firstInPunch.timeStr != null) {
					inPunchForUpdate.timeStr = this.firstInPunch.timeStr.toString("H:mm"); // this is the format we always want to pass to the server if there is a time
					// Joins the row date with the punch's time of day: for row date D and time
					// 22:30, the result is D 22:30.
					inPunchForUpdate.timeUTC = date.toLocalDateTime(this.firstInPunch.timeStr);
				}
				
				inPunchForUpdate.exceptions = this.firstInPunch.getExceptions();
				if (this.firstInPunch.commentsAndNotes != null && this.firstInPunch.commentsAndNotes.currentComments != null)
					inPunchForUpdate.commentsAndNotes = toCommentCollection(this.firstInPunch.commentsAndNotes);
				// The row's single transfer goes onto the in punch and the paycode edit, but not
				// onto the out punch.
				inPunchForUpdate.transfer = toTransferInfo(this.transfer);
				inPunchForUpdate.type = "IN";
				
				// set property and transferProperty from list
				Long punchCustomProperty = customProperties.get(FIRSTINPUNCH_COL_INDEX);
				// Position 5 holds the in punch's property and position 6 its transfer's; the
				// NONEDITABLE bit of each decides editability below.
				inPunchForUpdate.customProperty = punchCustomProperty;
				inPunchForUpdate.transferCustomProperty = customProperties.get(FIRSTTRANSFER_COL_INDEX);
				
				// folds up the editable properties into the punch.
				// this, together with the per timecard row editable property, must allow editing per Punch. 
				if (this.editable) {
					// The punch is editable only when the row is editable and the punch's
					// NONEDITABLE bit is clear; this value replaces any editable flag set earlier
					// in this method.
					inPunchForUpdate.editable = !TimesheetItem.isCustomPropertyBitSet(punchCustomProperty, TimesheetItem.NONEDITABLE_BITSET_INDEX);
					if (inPunchForUpdate.transfer != null) {
						inPunchForUpdate.transfer.editable = !TimesheetItem.isCustomPropertyBitSet(inPunchForUpdate.transferCustomProperty, TimesheetItem.NONEDITABLE_BITSET_INDEX);
					}
				}
				else {
					inPunchForUpdate.editable = false;
					if (inPunchForUpdate.transfer != null) {
						inPunchForUpdate.transfer.editable = false;
					}
				} 
				
				inPunchForUpdate.deductRule = this.firstInPunch.deductRule;
				inPunchForUpdate.typeOverride = this.firstInPunch.typeOverride;
			}
			
			// Mirrors the in punch block; it must run after it, because the next-day check
			// compares against the inPunchForUpdate built just above.
			if (this.firstOutPunch != null && this.firstOutPunch.Id != null) {				
				outPunchForUpdate = new com.pelviza.mobile.android.bean.xml.newtimecard.Punch();
				outPunchForUpdate.id = this.firstOutPunch.Id;
				if (this.firstOutPunch.timeStr != null) {
					outPunchForUpdate.timeStr = this.firstOutPunch.timeStr.toString("H:mm"); // this is the format we always want to pass to the server if there is a time
					outPunchForUpdate.timeUTC = date.toLocalDateTime(this.firstOutPunch.timeStr);
					// an out punch earlier than the in punch falls on the next day
					if (inPunchForUpdate != null && inPunchForUpdate.timeUTC != null && inPunchForUpdate.timeUTC.isAfter(outPunchForUpdate.timeUTC)) {
						// With the in punch at D 22:00 and the out punch at D 06:00, the out time
						// is before the in time, so it becomes D+1 06:00.
						outPunchForUpdate.timeUTC = outPunchForUpdate.timeUTC.plusDays(1);
					}
				}
				
				outPunchForUpdate.exceptions = this.firstOutPunch.getExceptions();
				if (this.firstOutPunch.commentsAndNotes != null && this.firstOutPunch.commentsAndNotes.currentComments != null)
					outPunchForUpdate.commentsAndNotes = toCommentCollection(this.firstOutPunch.commentsAndNotes);
				// The out punch gets no transfer, so only its own property at position 7 affects
				// editing.
				outPunchForUpdate.type = "OUT";
				
				// set property from list
				Long punchCustomProperty = customProperties.get(FIRSTOUTPUNCH_COL_INDEX);
				outPunchForUpdate.customProperty = punchCustomProperty;
				
				// folds up the editable properties into the punch.
				// this, together with the per timecard row editable property, must allow editing per Punch. 
				if (this.editable) {
					outPunchForUpdate.editable = !TimesheetItem.isCustomPropertyBitSet(punchCustomProperty, TimesheetItem.NONEDITABLE_BITSET_INDEX);					
				}
				else {
					outPunchForUpdate.editable = false;					
				}
				
				
				outPunchForUpdate.deductRule = this.firstOutPunch.deductRule;
				outPunchForUpdate.typeOverride = this.firstOutPunch.typeOverride;
			}
			
			if (paycodeEdit != null) {
				paycodeEditForUpdate = new com.pelviza.mobile.android.bean.xml.newtimecard.PaycodeEdit();
				paycodeEditForUpdate.id = this.paycodeEdit.Id;
				// The edit applies on the row's date, and gets a time only when startDateTimeUTC
				// was parsed.
				paycodeEditForUpdate.applyDateUTC = date;
				paycodeEditForUpdate.amount = this.paycodeEdit.amount;
				paycodeEditForUpdate.paycode = this.paycodeEdit.paycode;
				if (startDateTimeUTC != null)
					paycodeEditForUpdate.timeUTC = date.toLocalDateTime(startDateTimeUTC);
				paycodeEditForUpdate.transfer = toTransferInfo(this.transfer);
				if (this.paycodeEdit.commentsAndNotes != null && this.paycodeEdit.commentsAndNotes.currentComments != null)
					paycodeEditForUpdate.commentsAndNotes = toCommentCollection(this.paycodeEdit.commentsAndNotes);
				
				// set property and transferProperty from list
				Long paycodeEditCustomProperty = customProperties.get(AMOUNT_COL_INDEX);
				// The paycode edit takes its property from the amount column at position 4, and
				// its transfer property from position 6, the same as the in punch.
				paycodeEditForUpdate.customProperty = paycodeEditCustomProperty;
				paycodeEditForUpdate.transferCustomProperty = customProperties.get(FIRSTTRANSFER_COL_INDEX);
				
				// folds up the editable properties into the paycodeEdit.
				// this, together with the per timecard row editable property, must allow editing per PaycodeEdit. 
				if (this.editable) {
					paycodeEditForUpdate.editable = !TimesheetItem.isCustomPropertyBitSet(paycodeEditCustomProperty, TimesheetItem.NONEDITABLE_BITSET_INDEX);
					if (paycodeEditForUpdate.transfer != null) {
						// This overwrites the editable value that toTransferInfo copied from the
						// row's transfer.
						paycodeEditForUpdate.transfer.editable = !TimesheetItem.isCustomPropertyBitSet(paycodeEditForUpdate.transferCustomProperty, TimesheetItem.NONEDITABLE_BITSET_INDEX);
					}
				}
				else {
					paycodeEditForUpdate.editable = false;
					if (paycodeEditForUpdate.transfer != null) {
						paycodeEditForUpdate.transfer.editable = false;
					}
				}
				
				
				// Takes its value from the source field scheduleAmountTypeId.
				paycodeEditForUpdate.symbolicAmountId = this.paycodeEdit.scheduleAmountTypeId;
			}
		}
	}
 	
	/**
	 * The single constant TimecardRow carries fields that link the row element to the enums of its
	 * nested elements, so callers can reach child names from one place.
	 */
	public enum Xml {
		TimecardRow;
		
		public final Shifts SHIFTS = Shifts.shifts;
		public final Exceptions EXCEPTIONS = Exceptions.exceptions;
		public final com.pelviza.mobile.android.bean.xml.timecard.PaycodeEdit.Xml PAYCODEEDIT = com.pelviza.mobile.android.bean.xml.timecard.PaycodeEdit.Xml.paycodeEdit;
		public final Punch.Xml FIRSTINPUNCH = Punch.Xml.firstInPunch;
		public final Punch.Xml FIRSTOUTPUNCH = Punch.Xml.firstOutPunch;
		public final Punch.Xml SECONDINPUNCH = Punch.Xml.secondInPunch;
		public final Punch.Xml SECONDOUTPUNCH = Punch.Xml.secondOutPunch;
		public final Xfer.Xml FIRSTXFER = com.pelviza.mobile.android.bean.xml.timecard.Xfer.Xml.firstXfer;
		public final Xfer.Xml SECONDXFER = com.pelviza.mobile.android.bean.xml.timecard.Xfer.Xml.secondXfer;
		
		// nested element names
		public enum Shifts {
			shifts;
			
			public final com.pelviza.mobile.android.bean.xml.timecard.ShiftAssignment.Xml SHIFTASSIGNMENT = com.pelviza.mobile.android.bean.xml.timecard.ShiftAssignment.Xml.ShiftAssignment;
		}
		
		public enum Exceptions {
			exceptions;
			
			public final com.pelviza.mobile.android.bean.xml.timecard.TimecardException.ExceptionTag EXCEPTION = com.pelviza.mobile.android.bean.xml.timecard.TimecardException.ExceptionTag.Exception;
		}
	}

	/**
	 * The update beans are separate types: this row's comments and transfer are copied into
	 * their types, field by field. A null source gives null.
	 */
	static CommentCollection toCommentCollection(CommentsAndNotes in) {
		if (in == null) return null;
		CommentCollection out = new CommentCollection();
		// Each of the four lists is converted separately, so a null list stays null rather than
		// becoming empty.
		out.currentComments = toCommentEntries(in.currentComments);
		out.addedComments = toCommentEntries(in.addedComments);
		out.deletedComments = toCommentEntries(in.deletedComments);
		out.modifiedComments = toCommentEntries(in.modifiedComments);
		return out;
	}

	/**
	 * Builds a new list in the same order as the input, converting the nested note lists of each
	 * comment as well.
	 */
	private static List<CommentEntry> toCommentEntries(List<CommentNote> in) {
		if (in == null) return null;
		List<CommentEntry> out = new ArrayList<CommentEntry>();
		for (CommentNote c : in) {
			CommentEntry e = new CommentEntry();
			e.id = c.id;
			e.commentId = c.commentId;
			e.commentText = c.commentText;
			e.kmElementIdReference = c.kmElementIdReference;
			e.currentNotes = toNoteEntries(c.currentNotes);
			e.addedNotes = toNoteEntries(c.addedNotes);
			e.modifiedNotes = toNoteEntries(c.modifiedNotes);
			e.deletedNotes = toNoteEntries(c.deletedNotes);
			out.add(e);
		}
		return out;
	}

	/**
	 * Copies only text, timestamp and user name for each note, keeping the input order.
	 */
	private static List<NoteEntry> toNoteEntries(List<Note> in) {
		if (in == null) return null;
		List<NoteEntry> out = new ArrayList<NoteEntry>();
		for (Note n : in) {
			NoteEntry e = new NoteEntry();
			e.text = n.text;
			e.timestampUTC = n.timestampUTC;
			e.userName = n.userName;
			out.add(e);
		}
		return out;
	}

	/**
	 * Copies scalar fields directly, and rebuilds each org-job path Node as a MapSelector and each
	 * labor entry as a LaborLevel; a null path or labor list stays null.
	 */
	static TransferInfo2 toTransferInfo(Transfer in) {
		if (in == null) return null;
		TransferInfo2 out = new TransferInfo2();
		out.orgJobId = in.orgJobId;
		out.orgJobPathName = in.orgJobPathName;
		if (in.orgJobPath != null) {
			out.orgJobPath = new ArrayList<MapSelector>();
			for (Node n : in.orgJobPath) {
				MapSelector m = new MapSelector();
				m.nodeType = n.nodeType;
				m.nodeId = n.nodeId;
				m.name = n.name;
				m.path = n.path;
				m.parentId = n.parentId;
				out.orgJobPath.add(m);
			}
		}
		out.laborAccountId = in.laborAccountId;
		if (in.laborAccountEntries != null) {
			out.laborAccountEntries = new ArrayList<LaborLevel>();
			for (LaborLevelEntry l : in.laborAccountEntries) {
				LaborLevel level = new LaborLevel();
				level.id = l.id;
				level.name = l.name;
				level.laborLevelDefiniton = l.laborLevelDefiniton;
				out.laborAccountEntries.add(level);
			}
		}
		out.laborEntryNames = in.laborEntryNames;
		out.workRuleId = in.workRuleId;
		out.workRuleName = in.workRuleName;
		out.transferString = in.transferString;
		out.knownPlace = in.knownPlace;
		out.editable = in.editable;
		out.useTransferStringOnly = in.useTransferStringOnly;
		return out;
	}
}
