/*
 * Parses a schedule XML response into a Schedule holding a date range and a flat list of time
 * records. Pay code edits become TimeOffRequest items, and shifts become Timecard items holding
 * one TimePunch per segment. parse registers SAX listeners on child elements of the root and
 * gathers results into two local lists while parseXmlRepresentation runs. It then appends all pay
 * code edits before all shifts. The listener for the payCode element sets the paycode on
 * entryList.head(), so it depends on the PayCodeEdit handler that TimecardEntry.parse registers.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.Comment;
import com.pelviza.mobile.android.bean.xml.IdentifiedText;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.Paycode.PaycodeUnit;
import com.pelviza.mobile.android.bean.xml.XmlBean.ElementCallback;
import com.pelviza.mobile.android.bean.xml.schedule.ScheduleSegment;
import com.pelviza.mobile.android.bean.xml.schedule.ScheduleShift;
import com.pelviza.mobile.android.bean.xml.schedule.ScheduleShift.ShiftTag;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.restlet.representation.Representation;
import org.xml.sax.Attributes;

/**
 * Mobile Schedule bean.
 * 
 * <schedule> <startDateUTC /> <endDateUTC /> <shifts/>
 * <payCodeEdits><PayCodeEdit><payCode /></PayCodeEdit></payCodeEdits>
 * </schedule>
 */
public class Schedule extends BaseBean {

	/**
	 * Schedule start date.
	 */
	public LocalDate startDate;

	/**
	 * Schedule end date.
	 */
	public LocalDate endDate;

	/**
	 * List of schedule items
	 */
	public List<AbstractTimeRecord> items;

	/**
	 * Schedule version.
	 */
	public int scheduleVersion = -1;
	
	/**
	 * Constructor.
	 */
	public Schedule() {
		this.items = new ArrayList<AbstractTimeRecord>();
	}

	/**
	 * Parse schedule representation.
	 * 
	 * @param context
	 *            regular {@link Context}
	 * @param r
	 *            {@link Representation} to parse
	 * @return parsed {@link Schedule}
	 */
	public static Schedule parse(final Context context, final Representation r) {
		final Schedule schedule = new Schedule();
		final RootElement scheduleEl = new RootElement("schedule");

		final List<Timecard> shifts = new ArrayList<Timecard>();
		
		final List<TimeOffRequest> paycodeEdits = new ArrayList<TimeOffRequest>();

		// The trimmed text is parsed as a LocalDateTime and then cut down to its date part, with
		// the false flag passed through to parseLocalDateTime.
		scheduleEl.getChild("startDateUTC").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(final String body) {
						schedule.startDate = DateTimeFormatHelper
								.parseLocalDateTime(body.trim(), false)
								.toLocalDate();
					}
				});
		scheduleEl.getChild("endDateUTC").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(final String body) {
				schedule.endDate = DateTimeFormatHelper.parseLocalDateTime(
						body.trim(), false).toLocalDate();
					}
				});

		final Element entriesEl = scheduleEl.getChild("payCodeEdits");
		final Element singlePaycodeEl = entriesEl.getChild("PayCodeEdit");
		// Maps the entry onto a TimeOffRequest: note comes from the pay code name, approved from
		// paycodeIsTransfer, reason from jobPath, and comment from employeeName.
		final BeanList entryList = TimecardEntry.parse(false,
				singlePaycodeEl, new ElementCallback<TimecardEntry>() {
					@Override
					public void onParsed(TimecardEntry p) {
						TimeOffRequest req = new TimeOffRequest();
						req.amount = p.amount;
						req.date = p.startDateTimeUTC;
						req.note =p.paycode.name ;
						// When the pay code has no type, status becomes "1"; otherwise it is the
						// enum constant's name.
						req.status = p.paycode.type == null ? Integer.toString(1) : p.paycode.type.name();
						// unitCode starts at UNIT_TIME, so a null unit and the HOURS unit both
						// produce the time code. Only DAYS and MONEY change it.
						req.unitCode = Integer.toString(Paycode.UNIT_TIME);
						if(p.paycode.unit != null){
							if(p.paycode.unit == PaycodeUnit.HOURS){
								req.unitCode = Integer.toString(Paycode.UNIT_TIME);
							}
							if(p.paycode.unit == PaycodeUnit.DAYS){
								req.unitCode = Integer.toString(Paycode.UNIT_DAY);
							}
							if(p.paycode.unit == PaycodeUnit.MONEY){
								req.unitCode = Integer.toString(Paycode.UNIT_MONEY);
							}
						}
						req.approved = p.paycodeIsTransfer;
						req.reason = p.jobPath;
						req.comment = p.employeeName;
						
						// Each comment becomes a TagGroup named after the comment, with one tag
						// per note text. A comment whose notes list is null gives a TagGroup with
						// no tags.
						for (Comment commentItem : p.comments) {
							TagGroup tagGroup = new TagGroup();
							tagGroup.name = commentItem.commentName;
							List<IdentifiedText> identifiedTexts = commentItem.notes;
							if (identifiedTexts != null) {
								for (IdentifiedText identifiedText : identifiedTexts) {
									tagGroup.tags.add(identifiedText.text);
								}
							}
							req.details.add(tagGroup);
						}
						paycodeEdits.add(req);
					}
				});
		final Element payCodeEl = singlePaycodeEl.getChild("payCode");
		// The Paycode is attached in onStart, when the payCode element opens inside a PayCodeEdit.
		// The TimecardEntry callback above reads p.paycode, and this binding is what supplies it.
		Paycode.parsePaycode(false, payCodeEl,
				new ElementCallback<Paycode>() {
					public void onStart(final Paycode p,
							final Attributes attributes) {
						((TimecardEntry) entryList.head()).paycode = p;
					}
				});

		final Element shiftsEl = scheduleEl.getChild("shifts");
		final Element shiftEl = shiftsEl.getChild(ShiftTag.Shift.name());
		ScheduleShift.parse(context, shiftEl,
				new ElementCallback<ScheduleShift>() {
					public void onParsed(final ScheduleShift p) {
						final Timecard shift = new Timecard();
						shift.approved = false; //schedule items are not approved
						shift.date = p.startDateTime;
						shift.date2 = p.endDateTime;
						shift.title = p.label == null ? "" : p.label;
						shift.approved = p.isTransfer;
						// Without an employee, details2 and summary keep their default values.
						if (p.employee != null) {
							shift.details2 = p.employee.employeeId.value;
							shift.summary = p.employee.fullName;
						}
						// Each segment becomes a TimePunch that is marked unapproved. The
						// segment's labor level and work rule strings go into location and
						// remarks.
						for (ScheduleSegment sp : p.segments) {
							final TimePunch punch = new TimePunch();
							punch.code = sp.segmentType;
							punch.start = sp.startDateTime;
							punch.end = sp.endDateTime;
							// Without an orgNode, both job and source stay null.
							punch.job = sp.orgNode != null ? sp.orgNode.name : null;
							punch.source = sp.orgNode != null ? sp.orgNode.path : null;
							punch.location = sp.laborLevelString;
							punch.remarks = sp.workRuleString;
							punch.approved = false;							
							shift.items.add(punch);
						}
						for (Comment commentItem : p.comments) {
							TagGroup tagGroup = new TagGroup();
							tagGroup.name = commentItem.commentName;
							List<IdentifiedText> identifiedTexts = commentItem.notes;
							if (identifiedTexts != null) {
								for (IdentifiedText identifiedText : identifiedTexts) {
									tagGroup.tags.add(identifiedText.text);
								}
							}
							shift.details.add(tagGroup);
						}
						// The punches are sorted by their natural ordering once all segments of
						// the shift have been added.
						Collections.sort(shift.items);
						shifts.add(shift);
					}
				});

		parseXmlRepresentation(context, scheduleEl, r, null);
		// Pay code edits come first and shifts second, and the combined list is not sorted.
		schedule.items.addAll(paycodeEdits);
		schedule.items.addAll(shifts);
		return schedule;
	}

	public static final Parcelable.Creator<Schedule> CREATOR = new Parcelable.Creator<Schedule>() {
		public Schedule createFromParcel(final Parcel in) {
			return new Schedule(in);
		}

		public Schedule[] newArray(final int size) {
			return new Schedule[size];
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel output, int flags) {
		// scheduleVersion is boxed here and cast back to Integer at index 3 when read. parse never
		// sets it, so a parsed schedule carries -1.
		output.writeArray(new Object[] { fromLocalDate(this.startDate),
				fromLocalDate(this.endDate),
				this.items, scheduleVersion });
	}

	/**
	 * Parcelable constructor
	 * 
	 * @param in
	 *            {@link Parcel}
	 */
	public Schedule(final Parcel in) {
		Object[] obj = in.readArray(this.getClass().getClassLoader());
		this.startDate = toLocalDate(obj[0]);
		this.endDate = toLocalDate(obj[1]);
		this.items = (List<AbstractTimeRecord>) obj[2];
		this.scheduleVersion = (Integer)obj[3];
	}

}
