/*
 * Checks ScheduleInitContextXml.buildRequest. The request body must carry the date range, either a
 * hyperfindId or one orgNodeIds element per org node, and includeOpenShifts set to true. It must
 * throw IllegalArgumentException when it is given both a hyperfind and org nodes, or neither.
 */
package com.pelviza.mobile.android.schedule;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelviza.mobile.android.bean.ScheduleInitContextXml;

import java.util.Arrays;
import java.util.Collections;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manager schedule's init request: a hyperfind or org nodes, never both nor neither. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

	@Test
	public void initRequestNamesTheHyperfindOrTheOrgNodesAndAlwaysAsksForOpenShifts() throws Exception {
		LocalDate from = new LocalDate(2026, 3, 2);
		// The last argument is false, yet the body below must still say includeOpenShifts true.
		// The end date, three days on from the start, shows up as endDateUTC.
		String body = ScheduleInitContextXml.buildRequest("1", null, from, from.plusDays(3), false).getText();
		assertTrue(body, body.contains("<dateRange><startDateUTC>2026-03-02</startDateUTC><endDateUTC>2026-03-05</endDateUTC></dateRange>"));
		assertTrue(body, body.contains("<hyperfindId><value>1</value></hyperfindId>"));
		assertTrue(body, body.contains("<includeOpenShifts>true</includeOpenShifts>"));

		body = ScheduleInitContextXml.buildRequest(null, Arrays.asList("7", "9"), from, from, false).getText();
		// With no hyperfind, each id in the list becomes its own orgNodeIds element, written in
		// list order.
		assertTrue(body, body.contains("<orgNodeIds><value>7</value></orgNodeIds><orgNodeIds><value>9</value></orgNodeIds>"));

		// A null hyperfind is paired with an empty list (neither), and "1" is paired with one node
		// (both). Either call must throw before fail is reached.
		for (String hyperfind : new String[] { null, "1" }) {
			try {
				ScheduleInitContextXml.buildRequest(hyperfind, hyperfind == null ? Collections.<String>emptyList() : Arrays.asList("7"), from, from, false);
				fail("accepted hyperfind " + hyperfind);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
