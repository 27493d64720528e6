/*
 * Robolectric tests of the timecard rules, each feeding hand-built beans or Genie XML into the
 * timecard code and checking the result. They cover comment edits turned into server changes,
 * approval flags read from a reply, day and week approval with sign-off, the clock mode picked up
 * on parsing, a paycode transfer kept on submission, and the category of a fetched comment. The
 * private helpers at the end build those inputs. DateTimeFormatHelper's formatters are shared
 * between tests, so the clock test resets the mode in a finally block.
 */
package com.pelviza.mobile.android.timecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.TimecardBean;
import com.pelviza.mobile.android.bean.TimecardDay;
import com.pelviza.mobile.android.bean.TimecardSummary;
import com.pelviza.mobile.android.bean.adapter.CommentItem;
import com.pelviza.mobile.android.bean.xml.CommentNote;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentCollection;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentEntry;
import com.pelviza.mobile.android.bean.xml.newtimecard.NoteEntry;
import com.pelviza.mobile.android.bean.xml.newtimecard.PaycodeEdit;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardView2;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.common.data.fetchers.CommentsPunchFetcher;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentSection;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.restlet.representation.StringRepresentation;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** Rules the timecard jobs rest on: comment edits sent as changes, approval flags, day approval. */
@RunWith(RobolectricTestRunner.class)
public class TimecardRulesTest {

	/**
	 * Both note helpers stamp this time, so a note kept through an edit has the same text, author
	 * and time on the saved side and on the edited side.
	 */
	private static final LocalDateTime AT = new LocalDateTime(2026, 3, 2, 9, 0);

	@Test
	public void editedCommentsGoToTheServerAsKeptModifiedDeletedAndAdded() {
		CommentCollection saved = new CommentCollection();
		saved.currentComments = new ArrayList<CommentEntry>(Arrays.asList(
				comment("1", "Late", note("bus")), comment("2", "Sick")));
		List<CommentSection> edited = new ArrayList<CommentSection>(Arrays.asList(
				section("1", "Late", uiNote("bus"), uiNote("traffic")), section("3", "Other")));

		// Traced: comment 1 is in both lists, its saved "bus" note is still there and "traffic" is
		// new, so it is expected as modified with one current note and one added note. Comment 2
		// is only saved, so it is deleted. Section code "3" is only edited, so it is added.
		CommentCollection changes = CommentUtils.buildCommentChanges(saved, edited);

		// Unchanged comments are expected to be left out entirely, so the list is null rather than
		// empty.
		assertNull(changes.currentComments);
		assertEquals(1, changes.modifiedComments.size());
		CommentEntry late = changes.modifiedComments.get(0);
		assertEquals("bus", late.currentNotes.get(0).text);
		assertEquals("traffic", late.addedNotes.get(0).text);
		assertTrue(late.deletedNotes.isEmpty());
		assertEquals("2", changes.deletedComments.get(0).commentId);
		assertEquals("3", changes.addedComments.get(0).commentId);
	}

	@Test
	public void approvalListGivesFullAndPartialApprovalsOfEachSide() {
		// Each row gives EMPLOYEE_APPROVAL and MANAGER_APPROVAL as 1 or -1, and SIGNED_OFF is
		// false in both rows. The second entry is still expected to be signed off, so signedOff
		// follows its manager approval of 1 and not that column.
		TimecardBean bean = TimecardBean.parseGenieResult(RuntimeEnvironment.getApplication(), new StringRepresentation(
				"<GenieResult><Data>" + row("101", "Clark, Ava", 1, -1) + row("102", "Nguyen, Binh", -1, 1)
				+ "</Data></GenieResult>"));
		TimecardSummary ava = bean.entries.get(0);
		TimecardSummary binh = bean.entries.get(1);
		assertEquals("101", ava.id);
		assertTrue(ava.empApproved);
		assertFalse(ava.signedOff);
		assertTrue(ava.flagL);
		assertFalse(binh.empApproved);
		assertTrue(binh.flagK);
		assertTrue(binh.signedOff);
		assertFalse(binh.flagL);
	}

	@Test
	public void managersDayApprovalSignsTheCardOffUntilRemoved() {
		TimecardSummary card = new TimecardSummary();
		card.description = "Clark, Ava";
		LocalDate monday = new LocalDate(2026, 3, 2);
		card.timecardEntries.add(day(monday));
		card.timecardEntries.add(day(monday.plusDays(1)));

		// Approving one day as manager is expected to mark only that day adjusted while signing
		// off the whole card; removing the same day clears both.
		TimecardUtils.applyApprovalAction(TimecardUtils.ApprovalAction.APPROVE, card, monday, TimecardRole.MGR);
		assertTrue(card.timecardEntries.get(0).isAdjusted);
		assertFalse(card.timecardEntries.get(1).isAdjusted);
		assertTrue(card.signedOff);

		TimecardUtils.applyApprovalAction(TimecardUtils.ApprovalAction.REMOVE, card, monday, TimecardRole.MGR);
		assertFalse(card.timecardEntries.get(0).isAdjusted);
		assertFalse(card.signedOff);
	}

	@Test
	public void removingOneWeeksApprovalKeepsTheCardSignedOffForTheOtherWeek() {
		TimecardSummary card = new TimecardSummary();
		card.description = "Clark, Ava";
		LocalDate monday = new LocalDate(2026, 3, 2);
		card.timecardEntries.add(day(monday));
		// The second day falls in the following week, so the two week approvals below cover
		// different days.
		card.timecardEntries.add(day(monday.plusWeeks(1)));

		TimecardUtils.applyApprovalAction(TimecardUtils.ApprovalAction.APPROVE_WEEK, card, monday, TimecardRole.MGR);
		TimecardUtils.applyApprovalAction(TimecardUtils.ApprovalAction.APPROVE_WEEK, card, monday.plusWeeks(1), TimecardRole.MGR);
		// While week two is still approved, removing week one is expected to clear its day and
		// leave the card signed off.
		TimecardUtils.applyApprovalAction(TimecardUtils.ApprovalAction.REMOVE_WEEK, card, monday, TimecardRole.MGR);
		assertFalse(card.timecardEntries.get(0).isAdjusted);
		assertTrue(card.signedOff);

		// With no approval left, the card is no longer signed off and its status text is expected
		// to be just the description.
		TimecardUtils.applyApprovalAction(TimecardUtils.ApprovalAction.REMOVE_WEEK, card, monday.plusWeeks(1), TimecardRole.MGR);
		assertFalse(card.signedOff);
		assertEquals("Clark, Ava", card.statusText);
	}

	@Test
	public void punchTimesFollowAClockModeChangedWhileTheAppRuns() {
		LocalTime fivePm = new LocalTime(17, 0);
		// The 12-hour setting reaches the formatters through a parse of an empty reply, which
		// happens before any formatting.
		ShadowSettings.set24HourTimeFormat(false);
		TimecardBean.parseGenieResult(RuntimeEnvironment.getApplication(), new StringRepresentation("<GenieResult/>"));
		// Checked only as not "17:00", so any 12-hour rendering of five o'clock passes, whatever
		// its am/pm text.
		assertNotEquals("17:00", DateTimeFormatHelper.formatLocalTime(fivePm));

		// The user turns on the 24-hour clock; the next reply the app reads shows times that way.
		ShadowSettings.set24HourTimeFormat(true);
		try {
			TimecardBean.parseGenieResult(RuntimeEnvironment.getApplication(), new StringRepresentation("<GenieResult/>"));
			assertEquals("17:00", DateTimeFormatHelper.formatLocalTime(fivePm));
		} finally {
			// The formatters are shared: back to the 12-hour clock for the tests after this one.
			ShadowSettings.set24HourTimeFormat(false);
			DateTimeFormatHelper.setTwentyFourHour(RuntimeEnvironment.getApplication(), true);
		}
	}

	@Test
	public void aSavedPayCodeKeepsTheJobItIsTransferredTo() {
		Paycode sick = new Paycode();
		sick.name = "Sick";
		sick.type = Paycode.PaycodeValueType.DAY;
		PaycodeEdit edit = new PaycodeEdit();
		edit.paycode = sick;
		edit.amount = "1";
		edit.modified = true;
		edit.transfer = new TransferInfo2();
		edit.transfer.orgJobPathName = "./Northwind/Store 12/Front End/Cashier";
		TimecardDay tuesday = day(new LocalDate(2026, 3, 3));
		// The paycode edit is the day's override, flagged modified and carrying a transfer.
		// buildSubmission is expected to send that transfer's job path on the first paycode edit.
		tuesday.overrideEntry = edit;

		TimecardView2 sent = TimecardUtils.buildSubmission(Arrays.asList(tuesday), TimeDisplayMode.HOURS_MINUTES, null);

		assertEquals("./Northwind/Store 12/Front End/Cashier", sent.paycodeEdits.get(0).transfer.orgJobPathName);
	}

	@Test
	public void aFetchedCommentKeepsTheCategoryOfItsTypeId() {
		// parse is the fetchers' own; a subclass here only reaches it.
		class Punches extends CommentsPunchFetcher {
			Punches() {
				// The constructor gets null; only parse is called, with the test application as
				// its context.
				super(null);
			}

			List<CommentItem> read(String xml) {
				return parse(RuntimeEnvironment.getApplication(), new StringRepresentation(xml));
			}
		}
		List<CommentItem> comments = new Punches().read("<Comments><comment><commentId>1</commentId>"
				+ "<commentText>Forgot to punch</commentText><commentTypeId>3</commentTypeId></comment></Comments>");
		assertEquals(CommentNote.CommentCategory.PUNCHES, comments.get(0).commentType);
	}

	/**
	 * The id goes both into the employeeId attribute and into an EMPLOYEE_ID value, and SIGNED_OFF
	 * and GENERAL_EXCEPTION are always false. For example, row("101", name, 1, -1) writes
	 * value="1" for EMPLOYEE_APPROVAL and value="-1" for MANAGER_APPROVAL.
	 */
	private static String row(String id, String name, int employee, int manager) {
		return "<GenieDataRow employeeId=\"" + id + "\"><values>"
				+ value("EMPLOYEE_ID", id) + value("EMPLOYEE_NAME", name)
				+ value("EMPLOYEE_APPROVAL", employee) + value("MANAGER_APPROVAL", manager)
				+ value("SIGNED_OFF", false) + value("GENERAL_EXCEPTION", false)
				+ "</values></GenieDataRow>";
	}

	/**
	 * The value is joined by string concatenation, so false becomes "false" and -1 becomes "-1".
	 * It is not escaped, so names and values must contain no quote, < or &.
	 */
	private static String value(String name, Object value) {
		return "<GenieDataRowValue name=\"" + name + "\" value=\"" + value + "\"/>";
	}

	private static TimecardDay day(LocalDate date) {
		TimecardDay day = new TimecardDay();
		day.date = date;
		return day;
	}

	private static CommentEntry comment(String id, String text, NoteEntry... notes) {
		CommentEntry c = new CommentEntry();
		c.commentId = id;
		c.commentText = text;
		c.currentNotes = new ArrayList<NoteEntry>(Arrays.asList(notes));
		return c;
	}

	private static NoteEntry note(String text) {
		NoteEntry n = new NoteEntry();
		n.text = text;
		n.userName = "aclark";
		n.timestampUTC = AT;
		return n;
	}

	/**
	 * Builds the edit-screen side of a comment, so it uses the edit screen's CommentEntry, fully
	 * qualified because its name clashes with the imported server-side class. The expectations
	 * above treat the type code as the comment id.
	 */
	private static CommentSection section(String code, String text,
			com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry... notes) {
		CommentSection s = new CommentSection();
		s.type = new CommentType();
		s.type.code = code;
		s.type.description = text;
		s.entries = new ArrayList<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry>(Arrays.asList(notes));
		return s;
	}

	/**
	 * Matches note(): same author and time AT, so among the test notes only the text tells two
	 * notes apart.
	 */
	private static com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry uiNote(String text) {
		com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry n =
				new com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry();
		n.text = text;
		n.author = "aclark";
		n.timestamp = AT;
		return n;
	}
}
