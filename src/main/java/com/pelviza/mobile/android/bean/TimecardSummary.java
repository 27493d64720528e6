/*
 * Builds a TimecardSummary from timecard XML by attaching SAX element listeners to one RootElement
 * and then running a single parse. Nested listeners attach each child bean (rows, paycode edits,
 * exceptions, punches, transfers, totals) to the bean that head() returns from the enclosing
 * BeanList. When a Timecard element ends, its onParsed copies header fields into the summary and
 * turns each parsed row into a TimecardDay entry and each total into a PayAmount slot. The class
 * also orders summaries by SortOrder, ties equals and hashCode to the NAME ordering, and parcels
 * its own flags after the superclass data.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.restlet.representation.Representation;
import org.xml.sax.Attributes;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.ExceptionType;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.WageSummary;
import com.pelviza.mobile.android.bean.xml.XmlBean.ElementCallback;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentCollection;
import com.pelviza.mobile.android.bean.xml.timecard.Timecard;
import com.pelviza.mobile.android.bean.xml.timecard.Timecard.TimecardElement;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardEntry;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardException;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardPunch;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardPunch.PunchType;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardDay.RowField;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardTransfer;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.preferences.AppPreferences;

/** This is a summary for a timecard. */
public class TimecardSummary extends TimecardData implements Comparable<TimecardSummary>{

	/**
	 * The single constant's timecardElement supplies the element names that parse uses for the
	 * root and for every nested path it binds.
	 */
	public static enum SourceType {
		Timecards;
		public final TimecardElement timecardElement = TimecardElement.Timecard;
	}
	
	/**
	 * Each order other than NAME puts summaries whose flag is true first and breaks ties by
	 * case-insensitive description, as compareBy shows.
	 */
	public static enum SortOrder {
		NAME,
		EXCEPTION_COUNT,
		OVERTIME,
		EMP_APPROVED  
	}
	
	/**
	 * These seven fields are parceled by writeToParcel in declaration order, and the Parcel
	 * constructor reads them back by array position, so the two lists must stay in step.
	 */
	public boolean selected;
	public boolean busy;
	public String mErrorMessage;
	public boolean empApproved;
	public boolean signedOff;
	public boolean flagK;
	public boolean flagL;

	public TimecardSummary()
	{
		
	}
	/**
	 * Every element name used by parse is taken from this constant's timecardElement.
	 */
	public final static SourceType SOURCE_TYPE = SourceType.Timecards;
	
	/**
	 * No XML is read until parseXmlRepresentation near the end runs; every statement before it
	 * only registers listeners, so new bindings must be added before that call.
	 */
	public static TimecardSummary parse(final Context context, Representation xmlRepresentation)
	{
		final TimecardSummary summary = new TimecardSummary(); 	

		// Read once, before parsing; it decides whether each day's isOverride comes from employee
		// approval or manager approval.
		final boolean partialSignOffsSupported = AppPreferences.getGlobalCapabilityBoolean("TimecardService.Partial.Approval", false);
		//read timecard summary elements
		RootElement rootElement = new RootElement(SOURCE_TYPE.timecardElement.name());
		// The detail listeners run for the Timecard element itself; row, exception and total
		// listeners below reach this timecard through detailList.head().
		final BeanList<Timecard> detailList = Timecard.createDetailParser(rootElement, new ElementCallback<Timecard>() {
			@Override
			public void onStart(Timecard detail, Attributes el){
				// Child callbacks reach the summary through userData so they can set its hasExceptions
				// flag.
				detail.userData = summary;
			}
			@Override
			public void onParsed(Timecard detail) {
				// Set the source summary from the detail
				summary.description = detail.fullName;
				summary.code = summary.id = detail.personId;

				// The primary slot starts at zero hours and secondarySlot is cleared, so a
				// timecard with no rows still ends with a zero primary amount.
				summary.primarySlot = new PayAmount.HourAmount(0);
                summary.secondarySlot=null;

				summary.name = detail.lastChangeTime;
				// The period is the span of the timecard's days, first row to last.
				if (!detail.timecardRows.isEmpty()) {
					// When rows exist, the row dates replace whatever periodStart and periodEnd
					// the XML carried, before they are copied to the summary.
					detail.periodStart = detail.timecardRows.get(0).date;
					detail.periodEnd = detail.timecardRows.get(detail.timecardRows.size() - 1).date;
				}
				summary.startDate = detail.periodStart;
				summary.endDate = detail.periodEnd;
				summary.timecardState = detail.currencyPreference;
				summary.mErrorMessage = detail.errorMessage;
				summary.submittable = detail.isManagerApproved;
                summary.approvable = detail.isEmployeeApproved;
				summary.statusText = detail.lastApprovedByUserName;
				summary.noteText = detail.signOffPersonName;
                summary.locked=detail.isApprovedByCurrentUser;
                summary.editable=detail.isSignedOff;
				// By the time onParsed runs, all row listeners for this timecard have already
				// added their rows to timecardRows.
				int count = detail.timecardRows.size();
				if(count > 0){
					// use the last non-zero cumulative total, in minutes converted to hours
					int hours = 0;
					// Scans backwards for the last non-zero cumulative total, read as minutes. For
					// example, totals 120, 270, 0 give 270 and 270/60 = 4 hours, truncated by the
					// int cast. If every total is zero, hours stays 0.
					for(int i = count - 1; i >= 0; --i){
						com.pelviza.mobile.android.bean.xml.timecard.TimecardDay row = detail.timecardRows.get(i);
						double counter = row.cumulativeTotal;
						if(counter != 0.0){
							hours = (int)(counter/60);
							break;
						}
					}
					summary.primarySlot = new PayAmount.HourAmount(hours);
					// read timecard rows
					for(int i = 0; i < count; ++i){
						com.pelviza.mobile.android.bean.xml.timecard.TimecardDay row = detail.timecardRows.get(i);
						// Called before any of the row's ...ForUpdate fields are read below.
						row.prepareForUpdate();
						TimecardDay entry = new TimecardDay();
						entry.date = row.date;
						// An excused absence both locks the day and marks it edited. Any other
						// exception without a justification only locks it. Later exceptions never
						// unlock a day.
						if(row.getExceptions().size() > 0){
							for(TimecardException exc : row.getExceptions()){
								// Excused absence
								if(ExceptionType.EXCUSED_ABSENCE.equals(exc.exceptionType)){
									entry.isLocked = true;
									entry.isEdited = true;
								} else {
									if (!exc.hasJustification())
									{
										entry.isLocked = true;
									}
								}
							}
						}
						// The label and note come from the paycode edit only when both a paycode
						// and an amount are present. The startTime set here is replaced below if
						// the first in-punch has a time.
						TimecardEntry anEntry = row.paycodeEdit;
						if( anEntry != null )
						{
							Paycode paycode = anEntry.paycode;
							String durationString = anEntry.amount;
							if( paycode != null && durationString != null )
							{
								entry.label = paycode.name;
								entry.note = durationString;
								entry.startTime = row.startDateTimeUTC;
								entry.overrideEntry = row.paycodeEditForUpdate;
							}
						}
						// A day is absent only when its paycode edit carries an exception that has
						// no justification.
						entry.isAbsent = (anEntry != null) && (null != anEntry.exception) && !anEntry.exception.hasJustification();
						entry.inPunch = row.inPunchForUpdate;
						entry.outPunch = row.outPunchForUpdate;
						if( row.getFirstInPunch().timeStr != null )
						{
							entry.startTime = row.getFirstInPunch().timeStr;
						}
						entry.hasInPunchException = anyRowIncomplete(row.getFirstInPunch().getExceptions());
						entry.endTime = row.getFirstOutPunch().timeStr;
						entry.hasOutPunchException = anyRowIncomplete(row.getFirstOutPunch().getExceptions());
						// Marked as no-punch when either transfer has a non-empty transfer string.
						// The firstXfer string is filled by the transfer listener further down.
						entry.isNoPunch = ( row.firstXfer != null && row.firstXfer.transferString != null && row.firstXfer.transferString.length() > 0 ) || ( row.secondXfer != null && row.secondXfer.transferString != null && row.secondXfer.transferString.length() > 0 );

                        if (partialSignOffsSupported) {
                            entry.isOverride = row.empApproved;
                        } else {
                            entry.isOverride = row.mgrApproved;
                        }
						entry.isAdjusted = row.mgrApproved;
                        entry.isDisabled = row.selfApproved;
                        entry.isGenerated = row.editable;
						entry.inLocation = row.getFirstInPunch().geoLocation;
						entry.outLocation = row.getFirstOutPunch().geoLocation;
						summary.timecardEntries.add(entry);
					}
				}

				// Add the totals
				count = detail.totals != null ? detail.totals.size() : 0;
				if(count > 0){
					for(WageSummary ps : detail.totals){
						PayAmount slot = PayAmount.fromPayRecord(ps);
                        summary.slots.add(slot);
					}
				}
			}});
		// read timecard rows
		TimecardElement timecardElement = SOURCE_TYPE.timecardElement;
		// Rows are found at Timecard / rows element / row field; the paycode edit, exception,
		// punch and transfer paths below are all children of this rowParent.
		RowField rowField = timecardElement.rows.rowField;
		Element rowParent = rootElement.getChild(timecardElement.rows.name()).getChild(rowField.name());
		// Each finished row is appended to the timecard that is currently being parsed.
		BeanList<com.pelviza.mobile.android.bean.xml.timecard.TimecardDay> rowList = com.pelviza.mobile.android.bean.xml.timecard.TimecardDay.parseFull(rowParent, new ElementCallback<com.pelviza.mobile.android.bean.xml.timecard.TimecardDay>() {
			@Override
			public void onParsed(com.pelviza.mobile.android.bean.xml.timecard.TimecardDay bean) {
				detailList.head().timecardRows.add(bean);
			}});
		// timecard entry info
		Element entryElement = rowParent.getChild(rowField.paycodeEditKey.name());
		// The paycode edit is attached in onStart, so its paycode child, parsed later, can reach
		// it through entryList.head().
		final BeanList<TimecardEntry> entryList = TimecardEntry.parse(true, entryElement, new ElementCallback<TimecardEntry>(){
			@Override
			public void onStart(TimecardEntry bean, Attributes el) {
				rowList.head().paycodeEdit = bean;
			}});
			// paycode info
			Paycode.parsePaycode(true, entryElement.getChild(rowField.paycodeEditKey.paycodeType.name()), new ElementCallback<Paycode>(){
				// The paycode is attached at its start tag to the paycode edit that is currently
				// open.
				@Override
				public void onStart(Paycode bean, Attributes el) {
					entryList.head().paycode = bean;
				}});

			// read timecard exceptions
			TimecardException.parseList(rowParent.getChild(rowField.exceptionsKey.name()).getChild(rowField.exceptionsKey.exceptionType.name()),
			        new ElementCallback<TimecardException>(){@Override public void onParsed(TimecardException exception){
			                // Every parsed row exception marks the owning summary as having exceptions. The
			                // hasExceptions flag drives isEmpty and the EXCEPTION_COUNT sort.
			                TimecardBean2.addExceptionToRow(rowList.head(), 5, exception);
			                ((TimecardSummary) detailList.head().userData).hasExceptions = true;
			                }});
			// read timecard entry exception
			TimecardException.parseList(entryElement.getChild(rowField.paycodeEditKey.exceptionKind.name()),
			        new ElementCallback<TimecardException>(){@Override public void onParsed(TimecardException exception){
			                // Paycode-edit exceptions without a type are skipped, and they do not
			                // set hasExceptions.
			                if(exception.exceptionType != null){
			                    TimecardBean2.addExceptionToRow(rowList.head(), 6, exception);
			                    ((TimecardSummary) detailList.head().userData).hasExceptions = true;
			                }
			        }});

			// read timecard punches
			bindDetail(detailList, rowList, 1, rowParent, rowField.firstInPunchKey);
			// The indices 1 to 4 passed to bindDetail are the slots that setPunchByIndex fills for
			// the first in, first out, second in and second out punches.
			bindDetail(detailList, rowList, 2, rowParent, rowField.firstOutPunchKey);
			bindDetail(detailList, rowList, 3, rowParent, rowField.secondInPunchKey);
			bindDetail(detailList, rowList, 4, rowParent, rowField.secondOutPunchKey);

			// read timecard transfers
			TransferInfo2.bindTransfer(rowParent.getChild(rowField.firstXferKey.name()), 
					new ElementCallback<TransferInfo2>(){

				// The first transfer is stored twice: as the full TransferInfo2 in transfer, and
				// as a TimecardTransfer holding only its string, which isNoPunch tests.
				@Override
				public void onParsed(TransferInfo2 bean) {
					rowList.head().transfer = bean;
					rowList.head().firstXfer = new TimecardTransfer();
					rowList.head().firstXfer.transferString = bean.transferString;
				}});
			TimecardTransfer.parseTransfer(rowParent.getChild(rowField.secondXferKey.name()), 
					new ElementCallback<TimecardTransfer>(){

				@Override
				public void onParsed(TimecardTransfer bean) {
					rowList.head().secondXfer = bean;
				}});
			// Totals sit under the root at totals / summary kind, separate from the rows.
			Element totalsParent = rootElement.getChild(SOURCE_TYPE.timecardElement.totals.name()).getChild(SOURCE_TYPE.timecardElement.totals.summaryKind.name());
			final BeanList<WageSummary> totalList = WageSummary.bindSummary(totalsParent, 
					new ElementCallback<WageSummary>(){
				@Override
				public void onParsed(WageSummary bean) {
					detailList.head().addTotal(bean);
				}});
			// paycode info
			Paycode.parsePaycode(true, totalsParent.getChild(SOURCE_TYPE.timecardElement.totals.summaryKind.payCodeKind.name()), new ElementCallback<Paycode>(){
				@Override
				public void onParsed(Paycode bean) {
					totalList.head().payCode = bean;
				}});
			
			// Runs every listener registered above.
			BaseBean.parseXmlRepresentation(context, rootElement, xmlRepresentation, null);

			// The boolean from parseXmlRepresentation is not used, so the summary comes back with
			// whatever fields the listeners managed to set.
			return summary;

		}

		/**
		 * Helper method that binds a punch to a row in a time card.
		 * 
		 * @param detailList The parsed timecards, whose summary is flagged when an exception is read.
		 * @param rowList The parsed rows that the punch is added to.
		 * @param parseLevel The punch index within the row.
		 * @param parent The element containing the punch element.
		 * @param punchType The kind of punch to bind.
		 */
		private static void bindDetail(final BeanList<Timecard> detailList, final BeanList<com.pelviza.mobile.android.bean.xml.timecard.TimecardDay> rowList, final int parseLevel, Element parent, PunchType punchType){
			// Each punch listener, its exception listener and its comment listener share
			// punchList, so an exception or comment attaches to the punch that is currently open.
			Element punchElement = parent.getChild(punchType.name());
			final BeanList<TimecardPunch> punchList = TimecardPunch.createParser(punchElement, new ElementCallback<TimecardPunch>(){
				@Override
				public void onParsed(TimecardPunch bean) {
					rowList.head().setPunchByIndex(parseLevel, bean);
				}});
			// punch exception
			final String eKey = punchType.exceptions.name();
			final String key = punchType.exceptions.exceptionTag.name();
			TimecardException.parse(punchElement.getChild(eKey).getChild(key),
					new ElementCallback<TimecardException>(){@Override public void onParsed(TimecardException exception){
                        // A punch exception is stored on its punch and also flags the owning
                        // summary through the Timecard's userData, which onStart set.
                        punchList.head().addException(exception);
						((TimecardSummary) detailList.head().userData).hasExceptions = true;
					    }});
			// comments
			CommentCollection.bindCommentCollection(punchElement.getChild(punchType.comments.name()), new ElementCallback<CommentCollection>(){
				@Override
				public void onParsed(CommentCollection bean) {
					punchList.head().commentsAndNotes = bean;
				}});
		}
		
		/**
		 * Helper method to determine if any of the given exceptions is not justified.
		 * 
		 * @return True if any exception has no justification, False otherwise.
		 */
		private static boolean anyRowIncomplete(List<TimecardException> transferExceptions){
			// A null or empty list counts as complete and returns false.
			if (transferExceptions != null && !transferExceptions.isEmpty()) {
				for (TimecardException te : transferExceptions) {
					if (!te.hasJustification()) {
						return true;
					}
				}
			}
			return false;
		}

	/**
	 * Sorts the caller's list in place.
	 */
	public static void sortTimecards(List<? extends TimecardSummary> timecards, final SortOrder order) {
		Collections.sort(timecards, new Comparator<TimecardSummary>() {
			@Override
			public int compare(TimecardSummary object1, TimecardSummary object2) {
				return object1.compareBy(object2, order);
			}
		});
	}

	/**
	 * Only secondarySlot is checked. parse sets it to null and fills slots instead, so a summary
	 * built by parse reports false here.
	 */
	public boolean hasTotals(){
        return secondarySlot != null && !secondarySlot.isZero();
	}
	
	/** Return true if there are no totals and neither the hasExceptions flag nor busy is set */
	public boolean isEmpty() {
		// A summary that is busy is never empty, even with no totals and no exceptions.
		return !hasTotals() && !hasExceptions && !busy;
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Equal when the NAME ordering returns 0. That means the descriptions match ignoring case
		// and both hasExceptions flags are the same.
		if(o == null || !(o instanceof TimecardSummary))
			return false;
		return compareTo((TimecardSummary)o) == 0;
	}
	
	@Override
	public int hashCode()
	{
		// Consistent with equals: case-insensitive description plus the hasExceptions flag.
		return 31 * XmlBean.hashIgnoreCase(description) + (hasExceptions ? 1 : 0);
	}
	
	/**
	 * Natural ordering is the NAME order of compareBy.
	 */
	public int compareTo(TimecardSummary another) {
		return compareBy(another, SortOrder.NAME);
	}
	
	/**
	 * For example, under NAME, descriptions "adams" and "Adams" compare as 0. If this summary has
	 * exceptions and the other does not, the tie-breaker is 0 - 1 = -1, so this one sorts first.
	 * Under EXCEPTION_COUNT the same pair gives a result of -1 straight away.
	 */
	public int compareBy(TimecardSummary another, SortOrder sortOrder) {
		int thisExceptionValue =  this.hasExceptions ? 1 : 0;
		int anotherExceptionValue =  another.hasExceptions ? 1 : 0;
		int thisOvertimeValue =  this.hasTotals() ? 1 : 0;
		int anotherOvertimeValue =  another.hasTotals() ? 1 : 0;
		int thisEmpApprovalValue =  this.empApproved ? 1 : 0;
		int anotherEmpApprovalValue =  another.empApproved ? 1 : 0;
		int result = 0;
		int tieBreaker = 0;
		
		switch (sortOrder) {
			case EXCEPTION_COUNT:
				// Subtracting this from other puts true flags before false ones: 0 - 1 = -1 when
				// only this summary has the flag.
				result = anotherExceptionValue - thisExceptionValue;
				tieBreaker = this.description.compareToIgnoreCase(another.description);
				break;
			case OVERTIME:
				result = anotherOvertimeValue - thisOvertimeValue;
				tieBreaker = this.description.compareToIgnoreCase(another.description);
				break;
			case EMP_APPROVED:
				result = anotherEmpApprovalValue - thisEmpApprovalValue;
				tieBreaker = this.description.compareToIgnoreCase(another.description);
				break;
			// Sorts by description first. Ties put summaries with exceptions first.
			case NAME:  // default is NAME
			default:
				// compareToIgnoreCase is called on this.description, so the description must be
				// set on both summaries.
				result = this.description.compareToIgnoreCase(another.description);
				tieBreaker = anotherExceptionValue - thisExceptionValue;
		}
				
		if(result != 0)
			return result;
		return tieBreaker;
	}
	
	/////////////////////////////////////////
	// Parcelable implementation
	/////////////////////////////////////////
	
	public static final Parcelable.Creator<TimecardSummary> CREATOR = new Parcelable.Creator<TimecardSummary>() {
	    public TimecardSummary createFromParcel(Parcel in) {
	        return new TimecardSummary(in);
	    }
	
	    public TimecardSummary[] newArray(int size) {
	        return new TimecardSummary[size];
	    }
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The superclass data is written first, and the Parcel constructor calls super(in) first
		// to match.
		super.writeToParcel(out, flags);
		Object[] allUserFlags = new Object[] {
				selected, 
                busy, 
                mErrorMessage, 
                empApproved, 
                signedOff, 
                flagK, 
                flagL
				};
		// The flags go out as one object array: Booleans for the flags and a String, possibly
		// null, for the error message.
		out.writeArray(allUserFlags);
	}

	public TimecardSummary(Parcel in) {
		super(in);
		// The class loader is passed so readArray can rebuild the array's elements.
		Object[] allUserFlags = in.readArray(getClass().getClassLoader());
		selected = (Boolean) allUserFlags[0];
		busy = (Boolean) allUserFlags[1];
		mErrorMessage = (String) allUserFlags[2];
		empApproved = (Boolean) allUserFlags[3];
		signedOff = (Boolean) allUserFlags[4];
		// An array of only five elements is also accepted. In that case flagK and flagL keep their
		// default of false.
		if( allUserFlags.length > 5 )
                flagK = (Boolean) allUserFlags[5];
		if( allUserFlags.length > 6 )
                flagL = (Boolean) allUserFlags[6];
	}
}
