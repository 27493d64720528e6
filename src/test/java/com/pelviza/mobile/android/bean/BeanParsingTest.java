/*
 * Robolectric tests that parse the server's XML replies for logon, the module list, a punch, a
 * timecard, a schedule and a time-off request list into beans. Each test feeds an inline XML
 * string or StringRepresentation to a bean's parse method along with the application context, then
 * checks the fields the screens read. The application is a subclass of the app's own whose
 * onCreate does nothing, so the parsers get a real context without the app's start-up work.
 */
package com.pelviza.mobile.android.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelviza.mobile.android.KronosMobile;

import com.pelviza.mobile.android.bean.xml.SimplePunchRequest;
import com.pelviza.mobile.android.bean.xml.request.RequestState.RequestStateCode;
import com.pelviza.mobile.android.bean.xml.request.TimeOffType.TimeOffSymbol;

import java.util.Arrays;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.restlet.representation.StringRepresentation;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The server's main responses parse into the beans the screens read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeanParsingTest.App.class)
public class BeanParsingTest {

    /** The app's own Application, which the beans' preference reads go through, not started. */
    public static class App extends KronosMobile {
        /**
         * Deliberately empty and without a call to super, so none of KronosMobile's start-up runs
         * during the tests.
         */
        @Override
        public void onCreate() {
        }
    }

    /**
     * The context every parser here is handed.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void logonResponseCarriesLicencesOrItsLogonException() {
        // The second licence is padded with spaces; the expected list shows it trimmed, and
        // manager="true" becomes a boolean.
        LogonResponse logon = LogonResponse.parseLogon(context,
                "<Logon apiversion=\"1.0\" personId=\"101\" firstname=\"Ann\" manager=\"true\""
                + " authType=\"Native\"><Licenses><License>Workforce_Mobile_Employee</License>"
                + "<License> Workforce_Mobile_Manager </License></Licenses></Logon>");
        assertEquals("101", logon.personId);
        assertTrue(logon.manager);
        assertEquals(Arrays.asList("Workforce_Mobile_Employee", "Workforce_Mobile_Manager"),
                logon.licenses);
        assertNull(logon.logonError);

        // A LogonException child yields a logonError whose type maps to the enum and whose message
        // is copied as is.
        LogonResponse refused = LogonResponse.parseLogon(context,
                "<Logon apiversion=\"1.0\"><LogonException><type>PASSWORD_CHANGE_REQUIRED</type>"
                + "<message>Change your password</message></LogonException></Logon>");
        assertEquals(LogonError.LogonErrorType.PASSWORD_CHANGE_REQUIRED, refused.logonError.errorType);
        assertEquals("Change your password", refused.logonError.message);

        // A Logon with a personId but no apiversion and no exception is expected to give null, not
        // a partial response.
        assertNull(LogonResponse.parseLogon(context, "<Logon personId=\"101\"/>"));
    }

    @Test
    public void moduleListMakesAModulePerKnownAlertAndComponent() {
        // Two alerts, one with an id no module handles, and two components, all parsed from one
        // Modules document.
        ModuleList modules = ModuleList.load(context, new StringRepresentation(
                "<Modules><Alerts><Alert id=\"com.pelviza.wfc.exceptions\" name=\"Exceptions\""
                + " count=\"3\" alertInstanceId=\"a1\" widgetInstanceId=\"w1\"><PropertyInstances>"
                + "<propeties Name=\"refresh\" Value=\"60\"/></PropertyInstances></Alert>"
                + "<Alert id=\"no.such.alert\" name=\"Unknown\"/></Alerts>"
                + "<Components><Component id=\"com.pelviza.wfc.punch\" name=\"Punch\" type=\"emp\"/>"
                + "<Component id=\"com.pelviza.wfc.employeetimecard\" name=\"Timecard\" type=\"emp\"/></Components>"
                + "</Modules>"));
        // The alert with the unknown id is dropped, not reported as an error.
        assertEquals(1, modules.alertModules.size());
        ModuleList.BaseModule exceptions = modules.alertModules.get(0);
        assertTrue(exceptions instanceof ModuleList.ExceptionsModule);
        // The count attribute "3" is parsed into the module's int count.
        assertEquals(3, exceptions.count);
        // Components keep their document order, and each id maps to its own module class.
        assertEquals(2, modules.widgetModules.size());
        assertTrue(modules.widgetModules.get(0) instanceof ModuleList.PunchModule);
        assertTrue(modules.widgetModules.get(1) instanceof ModuleList.TimecardModule);
    }

    @Test
    public void punchReplyGivesItsTimeOrTheBusinessExceptionReason() {
        // The Z time is expected to come back as the same clock reading, 08:05, as a
        // LocalDateTime.
        SimplePunchRequest accepted = SimplePunchRequest.parseXml(context,
                "<SimplePunchRequest><punchDateTime>2026-03-02T08:05:00Z</punchDateTime></SimplePunchRequest>");
        assertEquals(new LocalDateTime(2026, 3, 2, 8, 5), accepted.punchDateTime);
        assertNull(accepted.errorMessage);

        SimplePunchRequest rejected = SimplePunchRequest.parseXml(context,
                "<SimplePunchRequest><businessException><reason>Punch is outside the schedule</reason>"
                + "<type>PUNCH</type></businessException></SimplePunchRequest>");
        // The businessException's reason becomes errorMessage; its type is not checked.
        assertEquals("Punch is outside the schedule", rejected.errorMessage);
    }

    @Test
    public void timecardGivesTheEmployeeHerDaysAndTotal() {
        // Two rows whose cumulativeTotal values are 480 and then 900.
        TimecardSummary timecard = TimecardSummary.parse(context, new StringRepresentation(
                "<Timecard><personId>101</personId><fullName>Ann Lee</fullName>"
                + "<lastChangeTimeUTC>2026-03-04T10:00:00Z</lastChangeTimeUTC>"
                + "<isManagerApproved>true</isManagerApproved><isSignedOff>false</isSignedOff>"
                + "<timecardRows>"
                + "<TimecardRow><dateUTC>2026-03-02T00:00:00Z</dateUTC><rowIndex>0</rowIndex>"
                + "<cumulativeTotal>480</cumulativeTotal>"
                + "<firstInPunch><timeStr>08:00:00</timeStr></firstInPunch></TimecardRow>"
                + "<TimecardRow><dateUTC>2026-03-03T00:00:00Z</dateUTC><rowIndex>1</rowIndex>"
                + "<cumulativeTotal>900</cumulativeTotal></TimecardRow>"
                + "</timecardRows></Timecard>"));
        // This bean stores personId as code and fullName as description.
        assertEquals("101", timecard.code);
        assertEquals("Ann Lee", timecard.description);
        // isManagerApproved is read into submittable and isSignedOff into editable.
        assertEquals(Boolean.TRUE, timecard.submittable);
        assertEquals(Boolean.FALSE, timecard.editable);
        assertEquals(2, timecard.timecardEntries.size());
        assertEquals(new LocalDate(2026, 3, 2), timecard.timecardEntries.get(0).date);
        // The start and end dates come from the first and last rows' dateUTC.
        assertEquals(new LocalDate(2026, 3, 2), timecard.startDate);
        assertEquals(new LocalDate(2026, 3, 3), timecard.endDate);
        // 15.0 is the last row's running total of 900 divided by 60; the first row's 480 would
        // give only 8.
        assertEquals(15.0, ((Number) timecard.primarySlot.getValue()).doubleValue(), 0.001);
    }

    @Test
    public void scheduleListsPaycodeEditsThenShiftsWithSegmentsAndComments() {
        // An empty payCodeEdits element and one shift with one segment.
        Schedule schedule = Schedule.parse(context, new StringRepresentation(
                "<schedule><startDateUTC>2026-03-02T00:00:00Z</startDateUTC>"
                + "<endDateUTC>2026-03-08T00:00:00Z</endDateUTC><payCodeEdits/>"
                + "<shifts><Shift><startDateTimeUTC>2026-03-02T08:00:00Z</startDateTimeUTC>"
                + "<endDateTimeUTC>2026-03-02T16:00:00Z</endDateTimeUTC><label>Early</label>"
                + "<isTransfer>true</isTransfer><segments><ShiftSegment>"
                + "<startDateTimeUTC>2026-03-02T08:00:00Z</startDateTimeUTC>"
                + "<endDateTimeUTC>2026-03-02T16:00:00Z</endDateTimeUTC>"
                + "<segmentType><name>REGULAR_SEGMENT</name></segmentType>"
                + "<orgNode><name>Cashier</name><path>Store/Front/Cashier</path></orgNode>"
                + "</ShiftSegment></segments>"
                + "<employee><employeeId><value>101</value></employeeId><fullName>Ann Lee</fullName></employee>"
                + "</Shift></shifts></schedule>"));
        assertEquals(new LocalDate(2026, 3, 2), schedule.startDate);
        // items holds only the shift, because payCodeEdits is empty.
        assertEquals(1, schedule.items.size());
        // Each shift is parsed into a Timecard: label goes to title, start to date, end to date2,
        // isTransfer to approved and employeeId to details2.
        Timecard shift = (Timecard) schedule.items.get(0);
        assertEquals("Early", shift.title);
        assertEquals(new LocalDateTime(2026, 3, 2, 8, 0), shift.date);
        assertEquals(new LocalDateTime(2026, 3, 2, 16, 0), shift.date2);
        assertTrue(shift.approved);
        assertEquals("101", shift.details2);
        // Each segment becomes an item whose code is the segment type name and whose source is the
        // orgNode path, not its name.
        assertEquals(1, shift.items.size());
        assertEquals("REGULAR_SEGMENT", shift.items.get(0).code);
        assertEquals("Store/Front/Cashier", shift.items.get(0).source);
    }

    @Test
    public void timeOffRequestListGivesEachRequestItsTypeAmountAndState() {
        DateSpan span = new DateSpan();
        // The parsed requests are stored in the span's requests list.
        span.loadRequests(context, new StringRepresentation(
                "<timeOffRequests><timeOffRequest><id><value>77</value></id>"
                + "<employee><employeeId><value>101</value></employeeId><fullName>Ann Lee</fullName></employee>"
                + "<subType><id><value>5</value></id><name>Vacation</name>"
                + "<requestType><symbolicId>TIME_OFF_HOURS</symbolicId></requestType></subType>"
                + "<currentState><id><value>2</value></id><symbolicId>SUBMITTED</symbolicId></currentState>"
                + "<periods><TimeOffPeriod><startDateUTC>2026-03-10T09:00:00Z</startDateUTC>"
                + "<endDateUTC>2026-03-10T13:00:00Z</endDateUTC><duration>4</duration>"
                + "<payCode><id><value>9</value></id><name>Vacation</name></payCode></TimeOffPeriod></periods>"
                + "</timeOffRequest></timeOffRequests>"));
        assertEquals(1, span.requests.size());
        TimeOffRequest2 request = span.requests.get(0);
        assertEquals("77", request.requestId);
        assertEquals("Ann Lee", request.employeeName);
        assertEquals(TimeOffSymbol.TIME_OFF_HOURS, request.requestType);
        assertEquals(RequestStateCode.SUBMITTED, request.currentState);
        assertEquals(new LocalDate(2026, 3, 10), request.startDate);
        // A duration of 4 hours is expected as 240, that is 4 × 60 minutes.
        assertEquals(240.0, ((Number) request.amount.getValue()).doubleValue(), 0.001);
        // The pay code name is taken from the request's period.
        assertEquals("Vacation", request.payCodeName);
        // A SUBMITTED request whose XML sets no approvable flag is expected to be not approvable.
        assertFalse(request.approvable);
    }
}
