/*
 * Robolectric tests for time-off state changes and the parsing around them. writeTransitions
 * returns whether it wrote a transition, and it writes only one the request offers.
 * parseTransitionResults pairs each result's stateMessage with its request as errorMessage.
 * Further tests cover writing a whole-day global request, a sub-type with no parameters, and
 * reading a duration typed with a colon under the Korean locale.
 */
package com.pelviza.mobile.android.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelviza.mobile.android.bean.adapter.TimeOffRequestItem;
import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.request.SubType;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.restlet.representation.StringRepresentation;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules the time-off state changes rest on: only a choice the server offers is sent (retract
 * before approve), and a change the server refuses comes back with its reason on the request.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeOffRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void onlyAnOfferedChoiceIsSentAndRetractComesFirst() {
        // Retract is offered but not chosen, and approve is chosen but not offered (approvable is
        // false), so nothing may be written.
        TimeOffRequest2 request = new TimeOffRequest2();
        request.requestId = "7";
        request.retractable = true;
        request.approved = true;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertFalse(TimeOffRequest2.writeTransitions(context, out, false, Arrays.asList(request)));

        // Now retract is both chosen and offered and approve is offered as well; with both set,
        // RETRACT is the transition written.
        request.retracted = true;
        request.approvable = true;
        // The stream is cleared so that the check reads only the second call's output.
        out.reset();
        assertTrue(TimeOffRequest2.writeTransitions(context, out, false, Arrays.asList(request)));
        assertTrue(out.toString().contains("<symbolicId>RETRACT</symbolicId>"));
    }

    @Test
    public void aRefusedChangeCarriesItsReasonOnTheRequest() {
        // One request template with its id filled in by String.format, reused for both results.
        String request = "<request><id><value>%s</value></id><employee><employeeId><value>101</value></employeeId></employee>"
                + "<subType><id><value>1</value></id><requestType><symbolicId>TIME_OFF_HOURS</symbolicId></requestType></subType>"
                + "<currentState><symbolicId>SUBMITTED</symbolicId></currentState><periods><TimeOffPeriod>"
                + "<startDateUTC>2026-03-10T09:00:00Z</startDateUTC><endDateUTC>2026-03-10T13:00:00Z</endDateUTC>"
                + "<duration>4</duration><payCode><name>Vacation</name></payCode></TimeOffPeriod></periods></request>";
        List<TimeOffRequest2> results = TimeOffRequest2.parseTransitionResults(context, new StringRepresentation(
                "<timeOffRequestTransitionResults><timeOffRequestTransitionResult><stateMessage>Locked period</stateMessage>"
                + String.format(request, "1") + "</timeOffRequestTransitionResult><timeOffRequestTransitionResult>"
                + "<stateMessage>  </stateMessage>" + String.format(request, "2") + "</timeOffRequestTransitionResult>"
                + "</timeOffRequestTransitionResults>"));
        assertEquals(2, results.size());
        assertEquals("Locked period", results.get(0).errorMessage);
        // A stateMessage of only spaces is expected to give a null errorMessage, so a blank
        // message is not shown as a refusal.
        assertNull(results.get(1).errorMessage);
    }

    @Test
    public void aRefusedChangeToAPendingGlobalRequestIsNotTakenAsHandled() {
        // A GLOBAL_TIME_OFF request in the PENDING state whose change the server refused.
        List<TimeOffRequest2> results = TimeOffRequest2.parseTransitionResults(context, new StringRepresentation(
                "<timeOffRequestTransitionResults><timeOffRequestTransitionResult><stateMessage>Locked period</stateMessage>"
                + "<request><id><value>3</value></id><employee><employeeId><value>101</value></employeeId></employee>"
                + "<subType><id><value>2</value></id><requestType><symbolicId>GLOBAL_TIME_OFF</symbolicId></requestType></subType>"
                + "<currentState><symbolicId>PENDING</symbolicId></currentState><periods><TimeOffPeriod>"
                + "<startDateUTC>2026-03-10T00:00:00Z</startDateUTC><endDateUTC>2026-03-11T00:00:00Z</endDateUTC>"
                + "<duration>1</duration><payCode><name>Vacation</name></payCode></TimeOffPeriod></periods></request>"
                + "</timeOffRequestTransitionResult></timeOffRequestTransitionResults>"));
        assertEquals("Locked period", results.get(0).errorMessage);
        // The refusal shows on its row: the request is not taken as passed on for global approval.
        assertFalse(results.get(0).isGlobalPendingChecked());
    }

    @Test
    public void aGlobalRequestOfWholeDaysIsWrittenWithItsDays() {
        // A global request with a duration of 2 and a symbolicAmountId of -1 in its period.
        TimeOffRequest2 request = TimeOffRequest2.parseRequest(context, new StringRepresentation(
                "<timeOffRequest><id><value>4</value></id><employee><employeeId><value>101</value></employeeId></employee>"
                + "<subType><id><value>2</value></id><requestType><symbolicId>GLOBAL_TIME_OFF</symbolicId></requestType></subType>"
                + "<currentState><symbolicId>SUBMITTED</symbolicId></currentState><periods><TimeOffPeriod>"
                + "<startDateUTC>2026-03-10T00:00:00Z</startDateUTC><endDateUTC>2026-03-11T00:00:00Z</endDateUTC>"
                + "<duration>2</duration><payCode><name>Vacation</name></payCode>"
                + "<symbolicAmountId><value>-1</value></symbolicAmountId></TimeOffPeriod></periods></timeOffRequest>"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        request.writeXml(context, out);
        // The duration is expected back as 2.0, still a count of days; passing the XML as the
        // message shows it when the check fails.
        assertTrue(out.toString(), out.toString().contains("<duration>2.0</duration>"));
    }

    @Test
    public void aRequestTypeWithoutParametersIsShown() {
        // A sub-type sent with no parameters is parsed with none: its list stays null.
        TimeOffRequestItem item = new TimeOffRequestItem(new IdValue("1"), "Vacation");
        item.subType = new SubType();
        // A null parameter list is expected to count as active, not hide the request type.
        assertTrue(item.isActive());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void hoursTypedWithAColonReadAsHoursAndMinutesWhereTheTimeStartsWithTheMarker() {
        // The Korean clock reads "a h:mm": the AM/PM marker first, the hours and minutes after it.
        LocaleDateFormatter formatter = new LocaleDateFormatter();
        // initIfNeeded with the context is called before any parsing.
        formatter.initIfNeeded(context);
        // "1:30" is read as 1 × 60 + 30 = 90 minutes.
        assertEquals(90, formatter.parseTimeDurationMinutes("1:30"));
    }
}
