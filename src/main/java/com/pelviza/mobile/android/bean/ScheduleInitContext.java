/*
 * Serializes a schedule-initialization request as UTF-8 XML and wraps the bytes as a Restlet
 * representation. create turns a null org list into an empty one and checks that exactly one
 * selector is present. It then writes the root element with the date range first, then either the
 * hyperfind or the org node elements, then the open-shift flag. Each helper adds one element group
 * to the serializer that create passes in, so helpers only work between the root start and end
 * tags.
 */
package com.pelviza.mobile.android.bean;

import android.util.Xml;

import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.restlet.data.CharacterSet;
import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

/**
 * Builds the XML request body that initializes a schedule query, selected either by hyperfind or by a list of org
 * node ids.
 */
public class ScheduleInitContext {

    /**
     * Validation runs before the serializer is given its output, so a rejected call throws
     * IllegalArgumentException without writing any bytes.
     */
    public static Representation create(String hyperfindId, List<String> inOrgNodeIds, LocalDate startDate, LocalDate endDate, boolean includeOpenShifts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(8 * 1024);
        XmlSerializer serializer = Xml.newSerializer();
        try {
            // Treating null as an empty list lets validate and the size check below call size()
            // safely; for example, hyperfind "H1" with a null list passes.
            List<String> orgIds = inOrgNodeIds == null ? new ArrayList<String>() : inOrgNodeIds;
            validate(hyperfindId, orgIds);
            // The output stream and encoding must be set before startDocument, which also declares
            // the document standalone.
            serializer.setOutput(out, CharacterSet.UTF_8.getName());
            serializer.startDocument(CharacterSet.UTF_8.getName(), true);
            serializer.startTag(null, "scheduleInitializationContext");

            addDateRange(serializer, startDate, endDate);
            // Validation has already rejected the both and neither cases, so only one of these two
            // branches writes anything.
            if (hyperfindId != null)
                addHyperfind(serializer, hyperfindId);
            if (orgIds.size() > 0)
                addOrgNodes(serializer, orgIds);
            addFlags(serializer, includeOpenShifts);

            serializer.endTag(null, "scheduleInitializationContext");
            serializer.endDocument();
        } catch (IOException e) {
            // Any IOException from the serializer is rethrown unchecked, so callers need no try
            // block.
            throw new RuntimeException(e);
        }
        return XmlBean.outputRepresentation(out);
    }

    /**
     * Each id gets its own orgNodeIds wrapper holding one value, so ["A","B"] produces two
     * orgNodeIds elements in list order.
     */
    private static void addOrgNodes(XmlSerializer serializer, List<String> orgNodes) throws IllegalArgumentException, IllegalStateException, IOException {
        for (String orgNode : orgNodes) {
            serializer.startTag(null, "orgNodeIds");
            serializer.startTag(null, "value");
            serializer.text(orgNode);
            serializer.endTag(null, "value");
            serializer.endTag(null, "orgNodeIds");
        }
    }

    /**
     * The XOR returns only when exactly one side is true: "H" with an empty list is true^false and
     * returns, while both given (true^true) or neither (false^false) falls through to the throw.
     */
    private static void validate(String hyperfindId, List<String> inOrgNodeIds) {
        // exactly one of hyperfind and org node list must be given
        if (hyperfindId != null ^ inOrgNodeIds.size() > 0)
            return;
        AppLog.error("KronosMobile", "Invalid method call. Must pass either hyperfind of orgID list.  Not both.");
        throw new IllegalArgumentException();
    }

    private static void addFlags(XmlSerializer serializer, boolean includeOpenShifts) throws IllegalArgumentException, IllegalStateException, IOException {
        setBooleanTag(serializer, "includeOpenShifts", includeOpenShifts);
    }

    /**
     * Boolean.toString writes the literal text "true" or "false" as the element body.
     */
    private static void setBooleanTag(XmlSerializer serializer, String tag, boolean b) throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag(null, tag);
        serializer.text(Boolean.toString(b));
        serializer.endTag(null, tag);
    }

    private static void addHyperfind(XmlSerializer serializer, String hyperfindId) throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag(null, "hyperfindId");
        serializer.startTag(null, "value");
        serializer.text(hyperfindId);
        serializer.endTag(null, "value");
        serializer.endTag(null, "hyperfindId");
    }

    /**
     * Both dates are formatted before any tag opens, so if formatting throws, no dateRange element
     * has been started.
     */
    private static void addDateRange(XmlSerializer serializer, LocalDate startDate, LocalDate endDate) throws IllegalArgumentException, IllegalStateException, IOException {
        String sd = Formatting.toISO8601String(startDate);
        String ed = Formatting.toISO8601String(endDate);
        serializer.startTag(null, "dateRange");
        serializer.startTag(null, "startDateUTC");
        serializer.text(sd);
        serializer.endTag(null, "startDateUTC");
        serializer.startTag(null, "endDateUTC");
        serializer.text(ed);
        serializer.endTag(null, "endDateUTC");
        serializer.endTag(null, "dateRange");
    }

}
