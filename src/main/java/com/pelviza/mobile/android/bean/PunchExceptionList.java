/*
 * Turns timecard XML into a sortable list of actionable punch exceptions, while a
 * KMDocumentHandler records the same XML as an editable tree. In create, android.sax listeners are
 * registered for timecards, rows, shifts, paycode edits and the four punches, and parse then
 * streams the XML through them. Each parsed row, punch and exception keeps the id of its tree
 * node, so edits can later be written back to that node. When a timecard ends, addExceptions turns
 * its exceptions into PunchException entries with shift times, and create then trims the tree.
 * updateKMDocument copies that tree for saving, and the class also parcels its state, reads
 * per-person count summaries and collects save errors.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.PunchException.SortOrder;
import com.pelviza.mobile.android.bean.xml.CommentNote;
import com.pelviza.mobile.android.bean.xml.ExceptionType;
import com.pelviza.mobile.android.bean.xml.KMDocumentHandler;
import com.pelviza.mobile.android.bean.xml.KMDocumentHandler.KMDocument;
import com.pelviza.mobile.android.bean.xml.KMDocumentHandler.KMElement;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.XmlBean.StartEndListener;
import com.pelviza.mobile.android.bean.xml.exception.ExceptionBucketCount;
import com.pelviza.mobile.android.bean.xml.exception.ExceptionsCounts;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardException;
import com.pelviza.mobile.android.bean.xml.timecard.Punch;
import com.pelviza.mobile.android.bean.xml.timecard.ShiftAssignment;
import com.pelviza.mobile.android.bean.xml.timecard.Timecard;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardRow;
import com.pelviza.mobile.android.preferences.FACP;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDateTime;
import org.restlet.representation.Representation;

public class PunchExceptionList extends ABean
{
	/**
	 * Named values for the start flag of getShiftTime, so that call sites read as START or END
	 * rather than a bare boolean.
	 */
	private static final boolean END = false;
	private static final boolean START = true;
	/**
	 * Single-constant enum holding the root of the timecard XML path, whose element names are used
	 * to register the parse listeners.
	 */
	public static final Timecards TIMECARDS = Timecards.Timecards;
	/**
	 * Rebuilds a list through the Parcel constructor, which reads the array that writeToParcel
	 * writes.
	 */
	public static final Parcelable.Creator<PunchExceptionList> CREATOR = new Parcelable.Creator<PunchExceptionList>()
	{
		@Override
		public PunchExceptionList createFromParcel(Parcel in)
		{
			return new PunchExceptionList(in);
		}

		@Override
		public PunchExceptionList[] newArray(int size)
		{
			return new PunchExceptionList[size];
		}
	};
	/**
	 * Tree recorded by create and trimmed there; updateKMDocument works on a copy, so this tree
	 * keeps its state as parsed and trimmed.
	 */
	public KMDocument xmlDocument;
	/**
	 * In getPersonIds these three lists are filled together, so index i of each describes the same
	 * person; exceptionCounts holds decimal strings.
	 */
	public List<String> employeeNames;
	public List<String> personIds;
	public List<String> exceptionCounts;
	public List<PunchException> exceptions;
	public String errorMessage;
	/**
	 * Stays null until sort or writeToParcel sets it, and both of them fall back to DATE.
	 */
	public SortOrder sortOrder;
	/**
	 * Not written by writeToParcel, so it is null in a list rebuilt from a Parcel.
	 */
	public Context context;
	public Home.ExceptionsModule module;

	public enum Timecards
	{
		Timecards;

		public final com.pelviza.mobile.android.bean.xml.timecard.Timecard.Xml TIMECARD = Timecard.Xml.Timecard;
	}

	/**
	 * Applies each exception's edits to a copy of the stored tree, then removes every row whose
	 * "dirty" child is missing or is not read as true (false is the fallback given to asBoolean).
	 * The result holds only the changed rows, and xmlDocument itself is left untouched.
	 */
	public KMDocument updateKMDocument(Collection<PunchException> exceptions)
	{
		KMDocument kmDocument = (KMDocumentHandler.KMDocument) xmlDocument.copy();
		for (PunchException exception : exceptions)
		{
			exception.updateKMDocument(kmDocument);
		}
		KMElement timecardRows = kmDocument.root.getChild("timecardRows");
		int count = timecardRows.getChildCount();
		for (int i = 0; i < count; i++)
		{
			KMElement timecardRow = timecardRows.getChild(i);
			KMElement modified = timecardRow.getChild("dirty");
			if (modified == null || !asBoolean(modified.getText(), false))
			{
				timecardRow.removeFromParent();
			}
		}
		return kmDocument;
	}

	/**
	 * Parses a save reply with only the employee-level timecard listener and appends each
	 * timecard's errorMessage, which may be null, to errorMessages. No document handler is passed,
	 * so no tree is built, and the caller gets parse's boolean result.
	 */
	public static boolean parseXMLSaveResponse(final Context context, Representation xmlRepresentation, final List<String> errorMessages)
	{
		android.sax.RootElement root = new android.sax.RootElement(TIMECARDS.TIMECARD.name());
		Timecard.pullEmployeeXML(root, new StartEndListener<Timecard>()
		{
			@Override
			public void end(Timecard timecard)
			{
				errorMessages.add(timecard.errorMessage);
			}
		});
		return parse(context, root, xmlRepresentation, null);
	}

	/**
	 * A null argument keeps the order already stored, and DATE is used when none was ever set; for
	 * example, sort(null) on a new list stores DATE and sorts by date.
	 */
	public void sort(SortOrder sortOrder)
	{
		if (sortOrder != null)
		{
			this.sortOrder = sortOrder;
		}
		if (this.sortOrder == null)
		{
			this.sortOrder = SortOrder.DATE;
		}
		PunchException.sort(exceptions, this.sortOrder);
	}

	/**
	 * Only exceptions starts out non-null; the factories below create the other lists they fill.
	 */
	public PunchExceptionList()
	{
		this.exceptions = new ArrayList<PunchException>();
	}

	/**
	 * Reads the nine values in the same index order writeToParcel writes them. sortOrder comes
	 * back from its name, which writeToParcel never leaves null, and the exceptions are sorted
	 * again after reading.
	 */
	public PunchExceptionList(Parcel in)
	{
		Object[] data = in.readArray(getClass().getClassLoader());
		setTimeUpdated(data[0]);
		this.module = (Home.ExceptionsModule) data[1];
		this.sortOrder = SortOrder.valueOf((String) data[2]);
		this.exceptions = (List<PunchException>) data[3];
		this.errorMessage = (String) data[4];
		this.personIds = (List<String>) data[5];
		this.employeeNames = (List<String>) data[6];
		this.exceptionCounts = (List<String>) data[7];
		this.xmlDocument = ABean.toKMDocument(data[8], true);
		PunchException.sort(exceptions, this.sortOrder);
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The order is written by name and read back with valueOf, so a null value is replaced
		// with DATE before writing.
		if (sortOrder == null)
		{
			sortOrder = SortOrder.DATE;
		}
		Object[] data = new Object[] { getTimeUpdated(), this.module, this.sortOrder.name(), this.exceptions, this.errorMessage, this.personIds,
				this.employeeNames, this.exceptionCounts, ABean.toParcelable(xmlDocument, true) };
		out.writeArray(data);
	}

	/**
	 * A row with no exception added is recorded by its element id, so create can later remove its
	 * node from the tree. A paycode-edit exception marks the row as having exceptions whatever
	 * addException decides about it.
	 */
	private void addExceptions(Timecard timecard, Set<String> idsOfTimecardRowsWithoutExceptions)
	{
		for (TimecardRow row : timecard.timecardRows)
		{
			boolean found = false;
			if (row.paycodeEdit != null && row.paycodeEdit.exception != null)
			{
				addException(timecard, row, row.paycodeEdit.exception, PunchException.WHERE_PAYCODE_EDIT);
				found = true;
			}
			for (TimecardException exception : row.getExceptions())
			{
				if (addException(timecard, row, exception, PunchException.WHERE_TIMECARD_ROW))
				{
					found = true;
				}
			}
			for (TimecardException exception : row.getFirstInPunch().getExceptions())
			{
				if (addException(timecard, row, exception, PunchException.WHERE_FIRST_IN))
				{
					found = true;
				}
			}
			for (TimecardException exception : row.getFirstOutPunch().getExceptions())
			{
				if (addException(timecard, row, exception, PunchException.WHERE_FIRST_OUT))
				{
					found = true;
				}
			}
			for (TimecardException exception : row.getSecondInPunch().getExceptions())
			{
				if (addException(timecard, row, exception, PunchException.WHERE_SECOND_IN))
				{
					found = true;
				}
			}
			for (TimecardException exception : row.getSecondOutPunch().getExceptions())
			{
				if (addException(timecard, row, exception, PunchException.WHERE_SECOND_OUT))
				{
					found = true;
				}
			}
			if (!found)
			{
				idsOfTimecardRowsWithoutExceptions.add(row.kmElementIdReference);
			}
		}
	}

	/**
	 * Builds one PunchException from the timecard, the row and the exception, appends it to
	 * exceptions and returns true. A non-actionable exception adds nothing and returns false. The
	 * entry is read-only when its type is excused, when the exception is not unjustifiable, or
	 * when the row has a paycode edit.
	 */
	private boolean addException(Timecard timecard, TimecardRow row, TimecardException exception, int location)
	{
		if (exception.isNotActionable())
		{
			// don't add not actionable ones
			return false;
		}
		PunchException punchException = new PunchException();
		punchException.personId = timecard.personId;
		punchException.lastChangeTime = timecard.lastChangeTime;
		punchException.date = row.date;
		punchException.dateStr = row.dateStr;
		punchException.rowIndex = row.rowIndex;
		punchException.where = location;
		punchException.id = exception.id;
		punchException.fullName = timecard.fullName;
		punchException.exceptionType = exception.exceptionType;
		punchException.isReadOnly = exception.exceptionType.isExcused || !exception.unJustifiable || row.hasPaycodeEdit;
		// For an undefined type, the trimmed name is tried as an ExceptionType constant; an
		// unknown name makes valueOf throw, and the catch keeps UNDEFINED.
		if (ExceptionType.UNDEFINED.equals(punchException.exceptionType) && exception.name != null)
		{
			try
			{
				ExceptionType exceptionType = ExceptionType.valueOf(exception.name.trim());
				if (exceptionType != null)
				{
					punchException.exceptionType = exceptionType;
				}
			}
			catch (Exception e)
			{
				// unknown name: keep the undefined type
			}
		}
		Punch punch = row.peekPunch(location);
		if (punch != null)
		{
			punchException.punchTime = punch.timeStr;
		}
		// Sorts the row's own shift list in place by start time, counting a null start as the
		// current time. Both findShift methods and the first-shift fallback below depend on this
		// order.
		final List<ShiftAssignment> shifts = row.getShifts();
		if (shifts != null && shifts.size() > 0)
		{
			Collections.sort(shifts, new Comparator<ShiftAssignment>()
			{
				@Override
				public int compare(ShiftAssignment lhs, ShiftAssignment rhs)
				{
					LocalDateTime one = lhs.startDateTime;
					LocalDateTime two = rhs.startDateTime;
					return (one == null ? new LocalDateTime() : one).compareTo(two == null ? new LocalDateTime() : two);
				}
			});
		}
		// Pairs each punch with its partner in the same in/out pair. For an out punch the shift is
		// chosen by the partner's in time. Row and paycode-edit locations leave otherPunch null
		// and fall back to the first shift.
		Punch otherPunch = null;
		boolean getShiftForInPunch = false;
		switch (location)
		{
			case PunchException.WHERE_FIRST_IN:
			{
				otherPunch = row.peekPunch(PunchException.WHERE_FIRST_OUT);
				break;
			}
			case PunchException.WHERE_FIRST_OUT:
			{
				otherPunch = row.peekPunch(PunchException.WHERE_FIRST_IN);
				getShiftForInPunch = true;
				break;
			}
			case PunchException.WHERE_SECOND_IN:
			{
				otherPunch = row.peekPunch(PunchException.WHERE_SECOND_OUT);
				break;
			}
			case PunchException.WHERE_SECOND_OUT:
			{
				otherPunch = row.peekPunch(PunchException.WHERE_SECOND_IN);
				getShiftForInPunch = true;
				break;
			}
		}
		ShiftAssignment assignment = null;
		// The partner time plus the row date gives a full date-time. For an out exception this
		// picks the first shift ending after the in time, and for an in exception the last shift
		// starting before the out time. When no shift matches, both shift times stay null.
		if (otherPunch != null && otherPunch.timeStr != null)
		{
			punchException.otherPunchTime = otherPunch.timeStr;
			LocalDateTime punchTime = row.date.toLocalDateTime(otherPunch.timeStr);
			if (getShiftForInPunch)
			{
				assignment = findShiftWithInTime(shifts, punchTime);
			}
			else
			{
				assignment = findShiftWithOutTime(shifts, punchTime);
			}
			if (assignment != null)
			{
				punchException.shiftStartTime = assignment.startDateTime;
				punchException.shiftEndTime = assignment.endDateTime;
			}
		}
		else
		{
			punchException.shiftStartTime = getFirstShiftStartTime(shifts);
			punchException.shiftEndTime = getFirstShiftEndTime(shifts);
		}
		// For out punches the scheduled time is the time of day at which the shift ends; for all
		// other locations it is the time at which the shift starts.
		if (getShiftForInPunch)
		{
			if (punchException.shiftEndTime != null)
			{
				punchException.scheduledPunchTime = punchException.shiftEndTime.toLocalTime();
			}
		}
		else
		{
			if (punchException.shiftStartTime != null)
			{
				punchException.scheduledPunchTime = punchException.shiftStartTime.toLocalTime();
			}
		}
		if (punch != null && punch.currentComments != null)
		{
			punchException.currentCommentIds = new ArrayList<String>();
			for (CommentNote comment : punch.currentComments)
			{
				punchException.currentCommentIds.add(comment.commentId);
			}
		}
		// These node ids let updateKMDocument find the row, exception and punch to edit in the
		// copied tree.
		punchException.kmTimecardRowReferenceId = row.kmElementIdReference;
		punchException.kmExceptionReferenceId = exception.kmElementIdReference;
		if (punch != null)
		{
			punchException.kmPunchReferenceId = punch.kmElementIdReference;
		}
		exceptions.add(punchException);
		return true;
	}

	/**
	 * After the sort in addException, index 0 is the shift with the earliest start.
	 */
	private LocalDateTime getFirstShiftStartTime(List<ShiftAssignment> shifts)
	{
		return getShiftTime(shifts, 0, START);
	}

	private LocalDateTime getFirstShiftEndTime(List<ShiftAssignment> shifts)
	{
		return getShiftTime(shifts, 0, END);
	}

	/**
	 * Returns null when the list is null or has no entry at index; for example, an empty list
	 * gives null for index 0.
	 */
	private LocalDateTime getShiftTime(List<ShiftAssignment> shifts, int index, boolean start)
	{
		LocalDateTime dateTime = null;
		if (shifts != null && shifts.size() > index)
		{
			if (start)
			{
				dateTime = shifts.get(index).startDateTime;
			}
			else
			{
				dateTime = shifts.get(index).endDateTime;
			}
		}
		return dateTime;
	}

	/**
	 * Registers listeners under one punch element of a row. When the punch ends, it gets its node
	 * id and is stored in the current row at where. Comments and exceptions nested in it attach to
	 * the punch currently being parsed. The ids are read from docHandler when each element ends,
	 * so docHandler must be the handler passed to parse.
	 */
	private static void getPunchExceptionElm(final com.pelviza.mobile.android.bean.xml.Context<TimecardRow> currentTimecardRow, final int where, Element timecardRow,
			Punch.Xml punchPath, final KMDocumentHandler docHandler)
	{
		Element punch = timecardRow.getChild(punchPath.name());
		final com.pelviza.mobile.android.bean.xml.Context<Punch> currentPunch = Punch.pullXML(punch, new StartEndListener<Punch>()
		{
			@Override
			public void end(Punch newPunch)
			{
				newPunch.kmElementIdReference = docHandler.getCurrentElement().getId();
				currentTimecardRow.currentContext().setPunch(where, newPunch);
			}
		});
		Element comment = punch.getChild(punchPath.COMMENTS.name()).getChild(punchPath.COMMENTS.CURRENTELEMENTS.name())
				.getChild(punchPath.COMMENTS.CURRENTELEMENTS.currentInstance.name());
		CommentNote.parseComment(comment, new StartEndListener<CommentNote>()
		{
			@Override
			public void end(CommentNote comment)
			{
				currentPunch.currentContext().getCurrentComments().add(comment);
			}
		});
		Element exceptions = punch.getChild(punchPath.EXCEPTIONS.name());
		TimecardException.parse(exceptions.getChild(punchPath.EXCEPTIONS.EXCEPTION.name()), new StartEndListener<TimecardException>()
		{
			@Override
			public void end(TimecardException exception)
			{
				exception.kmElementIdReference = docHandler.getCurrentElement().getId();
				currentPunch.currentContext().addException(exception);
			}
		});
	}

	/**
	 * Reads per-person exception count summaries. An entry's counts are summed across its buckets,
	 * so buckets of 2 and 3 give "5". Entries without buckets are skipped, which keeps the three
	 * lists the same length. Returns null when parsing fails.
	 */
	public static PunchExceptionList getPersonIds(Context context, Representation xmlRepresentation)
	{
		final PunchExceptionList peList = new PunchExceptionList();
		peList.setTimeUpdated();
		peList.personIds = new ArrayList<String>();
		peList.employeeNames = new ArrayList<String>();
		peList.exceptionCounts = new ArrayList<String>();

		RootElement root = new RootElement("Exceptions");
		Element eCnt = root.getChild("exceptionsCounts");
		final com.pelviza.mobile.android.bean.xml.Context<ExceptionsCounts> exceptionsCountsContext = ExceptionsCounts.pullXML(eCnt, new StartEndListener<ExceptionsCounts>()
		{
			@Override
			public void end(ExceptionsCounts obj)
			{
				if (obj.exceptionBucketCount.size() > 0)
				{
					int count = 0;
					for (ExceptionBucketCount bucketCount : obj.exceptionBucketCount)
					{
						count += bucketCount.count;
					}

					peList.personIds.add(obj.personId.trim());
					peList.employeeNames.add(obj.employeeName.trim());
					peList.exceptionCounts.add(Integer.toString(count));
				}
			}
		});

		// Each bucket is added to the entry still being parsed, so the entry's end listener sees
		// all of its buckets when it sums them.
		Element eCntItem = eCnt.getChild("exceptionsCount");
		ExceptionBucketCount.pullCountXML(eCntItem, new StartEndListener<ExceptionBucketCount>()
		{
			@Override
			public void end(ExceptionBucketCount obj)
			{
				exceptionsCountsContext.currentContext().exceptionBucketCount.add(obj);
			}
		});

		if (parse(context, root, xmlRepresentation, null))
		{
			return peList;
		}
		return null;
	}

	/**
	 * All listeners must be registered before parse runs. A timecard's end listener fires after
	 * its rows have ended, so addExceptions sees complete rows with their shifts, punches and
	 * exceptions. Returns null when parsing fails.
	 */
	public static PunchExceptionList create(final Context context, final Representation xmlRepresentation)
	{
		final PunchExceptionList peList = new PunchExceptionList();
		peList.setTimeUpdated();
		peList.employeeNames = new ArrayList<String>(1);
		peList.personIds = new ArrayList<String>(1);
		final KMDocumentHandler docHandler = new KMDocumentHandler();
		final Set<String> idsOfTimecardRowsWithoutExceptions = new HashSet<String>();

		RootElement root = new RootElement(TIMECARDS.TIMECARD.name());
		final com.pelviza.mobile.android.bean.xml.Context<Timecard> currentTimecard = Timecard.pullEmployeeXML(root, new StartEndListener<Timecard>()
		{
			@Override
			public void end(Timecard timecard)
			{
				peList.personIds.add(timecard.personId);
				peList.employeeNames.add(timecard.fullName);
				// A timecard with an error message stores that message and replaces exceptions
				// with a new empty list instead of adding entries.
				if (timecard.errorMessage == null || timecard.errorMessage.length() == 0)
				{
					peList.addExceptions(timecard, idsOfTimecardRowsWithoutExceptions);
				}
				else
				{
					peList.errorMessage = timecard.errorMessage;
					peList.exceptions = new ArrayList<PunchException>(0);
				}
			}
		});

		TimecardRow.Xml xmlRoot = TIMECARDS.TIMECARD.TIMECARDROWS.TIMECARDROW;
		Element timecardRow = root.getChild(TIMECARDS.TIMECARD.TIMECARDROWS.name()).getChild(xmlRoot.name());
		// At the end of each row, its node id is recorded and the row is appended to the timecard
		// being parsed.
		final com.pelviza.mobile.android.bean.xml.Context<TimecardRow> currentTimecardRow = TimecardRow.pullIdentifyingXML(timecardRow, new StartEndListener<TimecardRow>()
		{
			@Override
			public void end(TimecardRow timecardRow)
			{
				timecardRow.kmElementIdReference = docHandler.getCurrentElement().getId();
				currentTimecard.currentContext().timecardRows.add(timecardRow);
			}
		});

		Element shifts = timecardRow.getChild(xmlRoot.SHIFTS.name()).getChild(xmlRoot.SHIFTS.SHIFTASSIGNMENT.name());
		ShiftAssignment.pullRangeXML(shifts, new StartEndListener<ShiftAssignment>()
		{
			@Override
			public void end(ShiftAssignment shiftAssignment)
			{
				currentTimecardRow.currentContext().getShifts().add(shiftAssignment);
			}
		});

		Element exceptions = timecardRow.getChild(xmlRoot.EXCEPTIONS.name()).getChild(xmlRoot.EXCEPTIONS.EXCEPTION.name());
		TimecardException.parse(exceptions, new StartEndListener<TimecardException>()
		{
			@Override
			public void end(TimecardException exception)
			{
				exception.kmElementIdReference = docHandler.getCurrentElement().getId();
				addException(currentTimecardRow.currentContext(), PunchException.WHERE_TIMECARD_ROW, exception);
			}
		});

		Element paycodeEdit = timecardRow.getChild(xmlRoot.PAYCODEEDIT.name());
		FACP facp = new FACP(context);
		// Paycode-edit exceptions are attached only when this preference is set, and only those
		// with a non-null type.
		if (facp.isSet(FACP.Name.SA_VIEW_PAYCODE_AMOUNTS))
		{
			exceptions = paycodeEdit.getChild(xmlRoot.PAYCODEEDIT.EXCEPTION.name());
			TimecardException.parse(exceptions, new StartEndListener<TimecardException>()
			{
				@Override
				public void end(TimecardException exception)
				{
					if (exception.exceptionType != null)
					{
						exception.kmElementIdReference = docHandler.getCurrentElement().getId();
						addException(currentTimecardRow.currentContext(), PunchException.WHERE_PAYCODE_EDIT, exception);
					}
				}
			});
		}

		// Any paycode under a row's paycode edit sets hasPaycodeEdit, which makes all of that
		// row's exceptions read-only in addException.
		Paycode.parsePaycode(true, paycodeEdit.getChild(xmlRoot.PAYCODEEDIT.PAYCODE.name()), new StartEndListener<Paycode>()
		{
			@Override
			public void end(Paycode paycode)
			{
				currentTimecardRow.currentContext().hasPaycodeEdit = true;
			}
		});

		// One set of listeners per punch slot, each tagged with the location constant that
		// addException and peekPunch use.
		getPunchExceptionElm(currentTimecardRow, PunchException.WHERE_FIRST_IN, timecardRow, xmlRoot.FIRSTINPUNCH, docHandler);
		getPunchExceptionElm(currentTimecardRow, PunchException.WHERE_FIRST_OUT, timecardRow, xmlRoot.FIRSTOUTPUNCH, docHandler);
		getPunchExceptionElm(currentTimecardRow, PunchException.WHERE_SECOND_IN, timecardRow, xmlRoot.SECONDINPUNCH, docHandler);
		getPunchExceptionElm(currentTimecardRow, PunchException.WHERE_SECOND_OUT, timecardRow, xmlRoot.SECONDOUTPUNCH, docHandler);
		if (!parse(context, root, xmlRepresentation, docHandler))
		{
			return null;
		}
		// Keeps the recorded tree without the top-level children listed below, then removes the
		// node of each row that had no exceptions; an id with no matching node is skipped.
		peList.xmlDocument = docHandler.kmDocument;
		KMElement xmlRootElement = peList.xmlDocument.root;
		xmlRootElement.removeChild("currencyPreference");
		xmlRootElement.removeChild("daysWithExceptionsUTC");
		xmlRootElement.removeChild("editableColumns");
		xmlRootElement.removeChild("previousTimeCardChanges");
		xmlRootElement.removeChild("recentlyUsedTransfers");
		xmlRootElement.removeChild("totals");
		for (String traverseId : idsOfTimecardRowsWithoutExceptions)
		{
			KMElement traverseElement = peList.xmlDocument.getDescendantNode(traverseId);
			if (traverseElement != null)
			{
				traverseElement.removeFromParent();
			}
		}
		System.gc();

		return peList;
	}

	/**
	 * Routes a parsed exception to the slot given by location; an unknown location is ignored. A
	 * paycode edit holds a single exception, so a later one replaces an earlier one.
	 */
	static void addException(TimecardRow currentTimecardRow, int location, TimecardException exception)
	{
		switch (location)
		{
			case PunchException.WHERE_FIRST_IN:
				currentTimecardRow.getFirstInPunch().addException(exception);
				break;
			case PunchException.WHERE_FIRST_OUT:
				currentTimecardRow.getFirstOutPunch().addException(exception);
				break;
			case PunchException.WHERE_SECOND_IN:
				currentTimecardRow.getSecondInPunch().addException(exception);
				break;
			case PunchException.WHERE_SECOND_OUT:
				currentTimecardRow.getSecondOutPunch().addException(exception);
				break;
			case PunchException.WHERE_TIMECARD_ROW:
				currentTimecardRow.getExceptions().add(exception);
				break;
			case PunchException.WHERE_PAYCODE_EDIT:
				currentTimecardRow.getPaycodeEdit().exception = exception;
				break;
		}
	}

	/**
	 * Returns the first shift, in list order, that ends strictly after punchTime; failing that, it
	 * returns the last shift when that shift ends exactly at punchTime. For example, with ends of
	 * 12:00 and 17:00, a 13:00 punch gives the second shift, 17:00 also gives the second through
	 * the equality check, and 18:00 gives null. Every endDateTime must be non-null.
	 */
	static ShiftAssignment findShiftWithInTime(List<ShiftAssignment> shifts, LocalDateTime punchTime)
	{
		ShiftAssignment found = null;
		ShiftAssignment assignment = null;
		for (int i = 0; i < shifts.size(); i++)
		{
			assignment = shifts.get(i);
			if (assignment.endDateTime.isAfter(punchTime))
			{
				found = assignment;
				break;
			}
		}
		if (found == null && assignment != null && assignment.endDateTime.isEqual(punchTime))
		{
			found = assignment;
		}
		return found;
	}

	/**
	 * Scans from the last shift and returns the first one that starts strictly before punchTime;
	 * failing that, it returns the first shift when it starts exactly at punchTime. For example,
	 * with starts of 08:00 and 13:00, a 12:00 punch gives the 08:00 shift, and so does an 08:00
	 * punch through the equality check.
	 */
	static ShiftAssignment findShiftWithOutTime(List<ShiftAssignment> shifts, LocalDateTime punchTime)
	{
		ShiftAssignment found = null;
		ShiftAssignment assignment = null;
		for (int i = shifts.size() - 1; i >= 0; i--)
		{
			assignment = shifts.get(i);
			if (assignment.startDateTime.isBefore(punchTime))
			{
				found = assignment;
				break;
			}
		}
		if (found == null && assignment != null && assignment.startDateTime.isEqual(punchTime))
		{
			found = assignment;
		}
		return found;
	}
}
