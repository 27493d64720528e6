/*
 * Part of the workforce server stand-in: timecards, built from the punches and pay code edits kept
 * in timecards.xml (and the punches other calls add), with their totals, missed-punch exceptions,
 * approvals and sign-offs; the manager's approval list and exception counts; the edit tokens, the
 * timecard context a token stands for (with the activity events saves kept), saves and approval
 * actions; the pay codes, comments and activities edits can use.
 */
package stubserver;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class TimecardCalls implements WorkforceServer.Calls {

    static final String TOKEN_KEY = "timecard.token.";

    private WorkforceServer server;
    private final SecureRandom random = new SecureRandom();
    private long eventIds;

    @Override
    public void register(WorkforceServer server) {
        this.server = server;
        server.route("GET", "/bridge/timecard/rest/{apiversion}/timecard", this::timecard);
        server.route("POST", "/bridge/timecard/rest/{apiversion}/timecard", this::resolve);
        server.route("POST", "/bridge/services/tokens/rest/{apiversion}/createToken", this::token);
        server.route("POST", "/bridge/timecard/mobile/rest/{apiversion}/timecard/{token}", this::context);
        server.route("PUT", "/bridge/timecard/mobile/rest/{apiversion}/timecard/{token}", this::change);
        server.route("GET", "/bridge/genie/rest/{apiversion}/genie/approval", this::approvals);
        server.route("GET", "/bridge/exceptions/rest/{apiversion}/exceptions", this::exceptions);
        server.route("GET", "/bridge/paycodes/rest/{apiversion}/paycodes", this::paycodes);
        server.route("GET", "/bridge/comments/rest/{apiversion}/comments", this::comments);
        server.route("GET", "/bridge/mobile/activitysearch/rest/{apiversion}/mru", this::activities);
        server.countFor("com.pelviza.wfc.approvals", s -> {
            // The timecards still to approve: those the manager has not approved every day of.
            int n = 0;
            List<LocalDate> days = period(s);
            for (Rec e : employeesOf(s.user.get("personId"))) {
                n += managerApprovedDays(e.get("personId"), days) < days.size() ? 1 : 0;
            }
            return n;
        });
        server.countFor("com.pelviza.wfc.exceptions", s -> {
            int n = 0;
            for (Rec e : employeesOf(s.user.get("personId"))) {
                n += exceptionCount(e.get("personId"), period(s));
            }
            return n;
        });
    }

    // ---- the period and what it holds

    static LocalDate periodStart() {
        return LocalDate.now().with(DayOfWeek.MONDAY);
    }

    private int periodDays() {
        return server.data.root("timecards").getInt("periodDays", 7);
    }

    /**
     * The days of the time frame the session's module context names (ContextCalls, context.xml
     * restParam): the previous or current pay period, today, yesterday, or the range of dates
     * ("from,to"); without a session, the current pay period.
     */
    private List<LocalDate> period(Session session) {
        LocalDate from = periodStart();
        LocalDate to = from.plusDays(periodDays() - 1);
        Rec context = session == null ? null : ContextCalls.context(server, session);
        String value = context == null || context.get("TimeFrame") == null ? "" : context.get("TimeFrame");
        String id = value.split(" ")[0];
        String range = value.contains(" ") ? value.substring(value.indexOf(' ') + 1) : context == null ? null : context.get("DateRange");
        String frame = "";
        for (Rec t : server.data.root("context").all("timeframe")) {
            frame = id.equals(t.get("id")) ? t.get("restParam") : frame;
        }
        if (frame.equals("PASTPAY")) {
            from = from.minusDays(periodDays());
            to = to.minusDays(periodDays());
        } else if (frame.equals("TODAY") || frame.equals("YESTERDAY")) {
            from = LocalDate.now().minusDays(frame.equals("TODAY") ? 0 : 1);
            to = from;
        } else if (frame.equals("DATERANGE") && range != null && range.contains(",")) {
            from = LocalDate.parse(range.substring(0, range.indexOf(',')).trim());
            to = LocalDate.parse(range.substring(range.indexOf(',') + 1).trim());
        }
        List<LocalDate> days = new ArrayList<LocalDate>();
        for (LocalDate date = from; !date.isAfter(to); date = date.plusDays(1)) {
            days.add(date);
        }
        return days;
    }

    /** The records of one kind for a person on a date of the period. */
    private List<Rec> recs(String tag, String personId, LocalDate date) {
        List<Rec> out = new ArrayList<Rec>();
        int day = (int) (date.toEpochDay() - periodStart().toEpochDay());
        for (Rec r : server.data.root("timecards").all(tag)) {
            if (personId.equals(r.get("personId")) && (date.toString().equals(r.get("date"))
                    || (r.get("date") == null && r.getInt("day", -1) == day))) {
                out.add(r);
            }
        }
        return out;
    }

    /** Stores a punch, as the punch calls do when a punch is accepted. */
    static Rec addPunch(Data data, String personId, LocalDate date, LocalTime time, String type) {
        Rec punch = new Rec("punch").set("personId", personId).set("date", date.toString())
                .set("type", type).set("time", time.toString());
        data.root("timecards").children.add(punch);
        return punch;
    }

    private static String punchId(Rec punch) {
        return "p" + Integer.toHexString(System.identityHashCode(punch));
    }

    private Rec punch(String personId, LocalDate date, String type) {
        for (Rec p : recs("punch", personId, date)) {
            if (type.equals(p.get("type"))) {
                return p;
            }
        }
        return null;
    }

    /** Minutes worked on a day: from each in punch to its out punch (next day when earlier). */
    private long workedMinutes(String personId, LocalDate date) {
        long total = 0;
        for (Rec[] pair : pairs(personId, date)) {
            Rec in = pair[0];
            Rec out = pair[1];
            if (in == null || out == null) {
                continue;
            }
            long m = Duration.between(LocalTime.parse(in.get("time")), LocalTime.parse(out.get("time"))).toMinutes();
            total += m < 0 ? m + 24 * 60 : m;
        }
        return total;
    }

    /** A day's punches in time order as rows: an in punch and the out punch after it. */
    private List<Rec[]> pairs(String personId, LocalDate date) {
        List<Rec> punches = recs("punch", personId, date);
        punches.sort((a, b) -> LocalTime.parse(a.get("time")).compareTo(LocalTime.parse(b.get("time"))));
        List<Rec[]> rows = new ArrayList<Rec[]>();
        for (Rec p : punches) {
            if ("OUT".equals(p.get("type")) && !rows.isEmpty() && rows.get(rows.size() - 1)[1] == null) {
                rows.get(rows.size() - 1)[1] = p;
            } else {
                rows.add("OUT".equals(p.get("type")) ? new Rec[] { null, p } : new Rec[] { p, null });
            }
        }
        return rows;
    }

    /** A date up to today with an in punch and no out punch that nobody has reviewed. */
    private boolean missedPunch(String personId, LocalDate date) {
        return !date.isAfter(LocalDate.now()) && punch(personId, date, "IN") != null
                && punch(personId, date, "OUT") == null && !reviewed(personId, date, "MISSED_OUT_PUNCH");
    }

    /** Whether the manager has marked a day's exception of this type reviewed. */
    private boolean reviewed(String personId, LocalDate date, String type) {
        for (Rec r : recs("reviewed", personId, date)) {
            if (type.equals(r.get("type"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The exceptions of a day's in punch nobody has reviewed: a missed out punch, and those seeded
     * for the day (timecards.xml exception, e.g. LATE_IN).
     */
    private List<String> exceptionTypes(String personId, LocalDate date) {
        List<String> out = new ArrayList<String>();
        if (punch(personId, date, "IN") == null) {
            return out;
        }
        if (missedPunch(personId, date)) {
            out.add("MISSED_OUT_PUNCH");
        }
        for (Rec x : recs("exception", personId, date)) {
            if (!reviewed(personId, date, x.get("type"))) {
                out.add(x.get("type"));
            }
        }
        return out;
    }

    private int exceptionCount(String personId, List<LocalDate> days) {
        int n = 0;
        for (LocalDate date : days) {
            n += date.isAfter(LocalDate.now()) ? 0 : exceptionTypes(personId, date).size();
        }
        return n;
    }

    private boolean approved(String personId, LocalDate date, String by) {
        for (Rec a : recs("approval", personId, date)) {
            if (by.equals(a.get("by"))) {
                return true;
            }
        }
        return false;
    }

    private int managerApprovedDays(String personId, List<LocalDate> period) {
        int days = 0;
        for (LocalDate date : period) {
            days += approved(personId, date, "MGR") ? 1 : 0;
        }
        return days;
    }

    private List<Rec> employeesOf(String managerId) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec e : server.data.list("employees")) {
            if (managerId != null && managerId.equals(e.get("managerId"))) {
                out.add(e);
            }
        }
        return out;
    }

    private boolean signedOff(String personId) {
        return server.data.find("timecards", "signedOff", personId) != null;
    }

    // ---- GET timecard

    private void timecard(Call call) throws IOException {
        Session session = call.requireSession();
        boolean mine = "true".equals(call.query.get("myTimecard"));
        String personId = mine ? session.user.get("personId") : call.query.get("personId");
        if (!mine && !isManagerOf(session, personId)) {
            throw new Call.Refused(403, "Not this person's manager");
        }
        String type;
        if (mine) {
            type = LogonCalls.holdsLicense(session.user, "Workforce_Mobile_Employee")
                    && capability(session.user, "TimecardService.Employee") ? "emp_editabletimecards" : "timecards";
        } else {
            // The exceptions module names itself; the approvals list opens the editable timecard.
            type = call.query.get("alertInstanceId") != null ? "timecards" : "editabletimecards";
        }
        call.replyXml(server.contentType(type), timecardXml(personId, period(mine ? null : session)));
    }

    /**
     * The exceptions screen posts the timecard rows it changed: an exception marked (markedSW) is
     * reviewed, that exception only; a punch time written into a row adds or moves that punch.
     */
    private void resolve(Call call) throws IOException {
        Session session = call.requireSession();
        String personId = call.query.get("personId");
        if (!isManagerOf(session, personId)) {
            throw new Call.Refused(403, "Not this person's manager");
        }
        Element body = call.xmlBody();
        NodeList rows = body == null ? null : body.getElementsByTagName("TimecardRow");
        for (int i = 0; rows != null && i < rows.getLength(); i++) {
            Element row = (Element) rows.item(i);
            String dateUTC = text(row, "dateUTC");
            if (dateUTC == null) {
                continue;
            }
            LocalDate date = LocalDate.parse(dateUTC.substring(0, 10));
            NodeList marked = row.getElementsByTagName("Exception");
            for (int m = 0; m < marked.getLength(); m++) {
                String type = text((Element) marked.item(m), "exceptionType");
                if ("true".equals(text((Element) marked.item(m), "markedSW")) && type != null && !reviewed(personId, date, type)) {
                    server.data.root("timecards").children.add(new Rec("reviewed").set("personId", personId)
                            .set("date", date.toString()).set("type", type));
                }
            }
            for (String[] slot : new String[][] { { "firstInPunch", "IN" }, { "firstOutPunch", "OUT" } }) {
                Element punch = first(row, slot[0]);
                String time = punch == null ? null : text(punch, "timeStr");
                if (time != null) {
                    LocalTime t = LocalTime.parse(time.length() == 4 ? "0" + time : time);
                    Rec existing = punch(personId, date, slot[1]);
                    if (existing != null) {
                        existing.set("time", t.toString());
                    } else {
                        addPunch(server.data, personId, date, t, slot[1]);
                    }
                }
            }
        }
        call.replyXml(server.contentType("timecards"), timecardXml(personId, period(session)));
    }

    private boolean isManagerOf(Session session, String personId) {
        Rec person = server.data.find("employees", "personId", personId);
        return person != null && session.user.get("personId").equals(person.get("managerId"));
    }

    private boolean capability(Rec user, String name) {
        for (Rec c : server.data.root("modules").all("capability")) {
            if (name.equals(c.get("name")) && LogonCalls.holdsLicense(user, c.get("license"))) {
                return Boolean.parseBoolean(c.get("value"));
            }
        }
        return false;
    }

    Xml timecardXml(String personId, List<LocalDate> days) {
        Rec person = server.data.find("employees", "personId", personId);
        if (person == null) {
            throw new Call.Refused(404, "No such person: " + personId);
        }
        boolean mgrApprovedAll = true;
        boolean empApprovedAll = true;
        Xml xml = new Xml().open("Timecard")
                .text("personId", personId)
                .text("fullName", person.get("lastname") + ", " + person.get("firstname"))
                .text("lastChangeTimeUTC", LocalDate.now() + "T00:00:00Z")
                .text("isSignedOff", signedOff(personId))
                .open("timecardRows");
        long cumulative = 0;
        int row = 0;
        Map<String, Double> paycodeHours = new LinkedHashMap<String, Double>();
        for (LocalDate date : days) {
            long worked = workedMinutes(personId, date);
            cumulative += worked;
            boolean mgr = approved(personId, date, "MGR");
            boolean emp = approved(personId, date, "EMP");
            mgrApprovedAll &= mgr;
            empApprovedAll &= emp;
            // A row for each in and out pair of the day (one row on a day without punches).
            List<Rec[]> pairs = pairs(personId, date);
            for (int k = 0; k < Math.max(1, pairs.size()); k++) {
            xml.open("TimecardRow").text("dateUTC", date + "T00:00:00Z").text("rowIndex", row++)
                    .text("dateStr", date.toString()).text("empApproved", emp).text("mgrApproved", mgr)
                    .text("selfApproved", mgr).text("cumulativeTotal", cumulative * 60)
                    .text("editable", !signedOff(personId)).open("customProperties");
            for (int i = 0; i < 8; i++) {
                xml.text("customProperty", 0);
            }
            xml.close("customProperties");
            Rec in = pairs.isEmpty() ? null : pairs.get(k)[0];
            if (in != null) {
                // A missed out punch is the in punch's exception.
                geolocation(xml.open("firstInPunch").text("id", punchId(in)).text("timeStr", in.get("time") + ":00"), in);
                commentsXml(xml, in);
                exceptionsXml(xml, personId, date, false);
                xml.close("firstInPunch");
            } else if (!pairs.isEmpty()) {
                // An out punch whose in punch is not there: the in side is an empty punch (no time;
                // an id that names no punch, so a save with a time adds it).
                xml.open("firstInPunch").text("id", "0").close("firstInPunch");
            }
            Rec out = pairs.isEmpty() ? null : pairs.get(k)[1];
            if (in != null && out == null) {
                // The out punch not there yet is an empty punch, as above; a missed out punch is its exception.
                xml.open("firstOutPunch").text("id", "0");
                if (missedPunch(personId, date)) {
                    exceptionsXml(xml, personId, date, true);
                }
                xml.close("firstOutPunch");
            }
            punchXml(xml, "firstOutPunch", out);
            // The day's scheduled shifts: the window an exception is resolved "as scheduled" in.
            xml.open("shifts");
            for (Rec shift : recs("shift", personId, date)) {
                xml.open("ShiftAssignment").text("startDateTimeUTC", date + "T" + shift.get("start") + ":00Z")
                        .text("endDateTimeUTC", date + "T" + shift.get("end") + ":00Z").close("ShiftAssignment");
            }
            xml.close("shifts");
            for (Rec edit : k > 0 ? new ArrayList<Rec>() : recs("edit", personId, date)) {
                Rec paycode = server.data.find("paycodes", "id", edit.get("paycode"));
                double hours = Double.parseDouble(edit.get("hours"));
                paycodeHours.merge(edit.get("paycode"), hours, Double::sum);
                xml.text("startDateTimeUTC", date + "T08:00:00Z").open("paycodeEdit")
                        .text("id", "e" + Integer.toHexString(System.identityHashCode(edit)))
                        .text("amount", hoursText(hours));
                paycodeXml(xml, "paycode", paycode);
                commentsXml(xml, edit);
                xml.close("paycodeEdit");
            }
            xml.close("TimecardRow");
            }
        }
        xml.close("timecardRows").text("isManagerApproved", mgrApprovedAll).text("isEmpApproved", empApprovedAll);
        // Totals' hours are in seconds, as the rows' cumulative totals: the unit the timecard reads
        // them in (and its saves send amounts in).
        xml.open("totals");
        if (cumulative > 0) {
            xml.open("Total").text("hours", cumulative * 60);
            paycodeXml(xml, "payCode", server.data.find("paycodes", "id", "1"));
            xml.close("Total");
        }
        for (Map.Entry<String, Double> e : paycodeHours.entrySet()) {
            xml.open("Total").text("hours", Math.round(e.getValue() * 3600));
            paycodeXml(xml, "payCode", server.data.find("paycodes", "id", e.getKey()));
            xml.close("Total");
        }
        return xml.close("totals").close("Timecard");
    }

    /** A punch's open exceptions of the day: the missed out punch, or the in punch's others. */
    private void exceptionsXml(Xml xml, String personId, LocalDate date, boolean missedOut) {
        List<String> types = new ArrayList<String>();
        for (String type : exceptionTypes(personId, date)) {
            if (missedOut == "MISSED_OUT_PUNCH".equals(type)) {
                types.add(type);
            }
        }
        if (!types.isEmpty()) {
            xml.open("exceptions");
            for (String type : types) {
                xml.open("Exception").text("id", "x" + personId + "-" + date + "-" + type)
                        .text("exceptionType", type).text("name", type)
                        .text("markedSW", false).text("unJustifiable", true).close("Exception");
            }
            xml.close("exceptions");
        }
    }

    private static String hoursText(double hours) {
        long minutes = Math.round(hours * 60);
        return String.format("%d:%02d", minutes / 60, minutes % 60);
    }

    private static void punchXml(Xml xml, String tag, Rec punch) {
        if (punch != null) {
            commentsXml(geolocation(xml.open(tag).text("id", punchId(punch)).text("timeStr", punch.get("time") + ":00"), punch), punch);
            xml.close(tag);
        }
    }

    /** The position a punch was made at, when the device sent one. */
    private static Xml geolocation(Xml xml, Rec punch) {
        if (punch.get("latitude") != null) {
            xml.open("geolocation").text("latitude", punch.get("latitude")).text("longitude", punch.get("longitude"))
                    .close("geolocation");
        }
        return xml;
    }

    /** The comments kept with a punch, pay code edit or activity event, as the timecard reads them. */
    private static Xml commentsXml(Xml xml, Rec rec) {
        if (!rec.all("comment").isEmpty()) {
            xml.open("comments").open("currentElements");
            for (Rec c : rec.all("comment")) {
                xml.open("CurrentCommentNoteInstance").text("commentId", c.get("id")).text("commentText", c.get("text"))
                        .open("notes").open("currentElements");
                for (Rec n : c.all("note")) {
                    xml.open("CurrentCommentNote").text("noteText", n.get("text")).text("timestampUTC", n.get("time"))
                            .text("userName", n.get("user")).close("CurrentCommentNote");
                }
                xml.close("currentElements").close("notes").close("CurrentCommentNoteInstance");
            }
            xml.close("currentElements").close("comments");
        }
        return xml;
    }

    /**
     * The comments sent with a punch, pay code edit or activity event replace those kept with it,
     * each with its notes but the deleted ones; a note sent without a time is stamped now.
     */
    private static void keepComments(Rec rec, Element sent) {
        Element comments = first(sent, "comments");
        if (comments == null) {
            return;
        }
        rec.children.clear();
        for (String kind : new String[] { "Current", "Added", "Modified" }) {
            NodeList list = comments.getElementsByTagName(kind + "CommentNoteInstance");
            for (int i = 0; i < list.getLength(); i++) {
                Rec comment = new Rec("comment").set("id", text((Element) list.item(i), "commentId"))
                        .set("text", text((Element) list.item(i), "commentText"));
                for (String noteKind : new String[] { "Current", "Added", "Modified" }) {
                    NodeList notes = ((Element) list.item(i)).getElementsByTagName(noteKind + "CommentNote");
                    for (int j = 0; j < notes.getLength(); j++) {
                        Element n = (Element) notes.item(j);
                        String time = text(n, "timestampUTC");
                        comment.children.add(new Rec("note").set("text", text(n, "noteText")).set("user", text(n, "userName"))
                                .set("time", time != null ? time : Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()));
                    }
                }
                rec.children.add(comment);
            }
        }
    }

    /** The person's activity events, an ActivityShift a day, as the timecard views read them. */
    private Xml activityShifts(Xml xml, String personId) {
        Map<String, List<Rec>> days = new TreeMap<String, List<Rec>>();
        for (Rec r : server.data.root("timecards").all("event")) {
            if (personId.equals(r.get("personId"))) {
                days.computeIfAbsent(r.get("date"), d -> new ArrayList<Rec>()).add(r);
            }
        }
        xml.open("ActivityShifts");
        for (Map.Entry<String, List<Rec>> day : days.entrySet()) {
            xml.open("ActivityShift").text("applyDateUTC", day.getKey() + "T00:00:00Z").open("ActivityEvents");
            for (Rec r : day.getValue()) {
                long seconds = r.get("stop") == null ? 0 : Duration.between(Instant.parse(r.get("start")), Instant.parse(r.get("stop"))).getSeconds();
                xml.open("ActivityEvent").text("employeeId", personId).text("activityName", r.get("name"))
                        .text("actualSeconds", seconds).text("activityDescription", r.get("description")).text("id", r.get("id"))
                        .text("deleted", false).text("actualStartDtm", r.get("start")).text("actualStopDtm", r.get("stop"))
                        .text("eventType", "ACTIVITYEVENT").text("editable", true).text("canChangeActivityName", true);
                commentsXml(xml, r).close("ActivityEvent");
            }
            xml.close("ActivityEvents").close("ActivityShift");
        }
        return xml.close("ActivityShifts");
    }

    private static void paycodeXml(Xml xml, String tag, Rec paycode) {
        xml.open(tag).text("id", paycode.get("id")).text("name", paycode.get("name"))
                .text("type", "MONEY".equals(paycode.get("unit")) ? "MONEY" : "TIME").close(tag);
    }

    /** The pay codes a timecard edit can use (paycodes.xml), in the timecard's shape. */
    private void paycodes(Call call) throws IOException {
        call.requireSession();
        Xml xml = new Xml().open("PayCodes");
        for (Rec p : server.data.list("paycodes")) {
            xml.open("PayCode").text("id", p.get("id")).text("name", p.get("name"))
                    .text("type", "MONEY".equals(p.get("unit")) ? "MONEY" : "TIME")
                    .text("unit", "MONEY".equals(p.get("unit")) ? "MONEY" : "HOURS").close("PayCode");
        }
        call.replyXml(WorkforceServer.XML, xml.close("PayCodes"));
    }

    /** The comments punches and pay code edits can carry (timecards.xml), of one category or all. */
    private void comments(Call call) throws IOException {
        call.requireSession();
        String category = call.query.get("category");
        Xml xml = new Xml().open("Comments");
        for (Rec c : server.data.root("timecards").all("comment")) {
            if (category == null || c.words("categories").contains(category)) {
                xml.open("comment").text("commentId", c.get("id")).text("commentText", c.get("text"))
                        .text("commentTypeId", c.get("id")).close("comment");
            }
        }
        call.replyXml(WorkforceServer.XML, xml.close("Comments"));
    }

    /** The activities a timecard's activity events can name (timecards.xml activity), as JSON. */
    private void activities(Call call) throws IOException {
        call.requireSession();
        StringBuilder json = new StringBuilder("[");
        for (Rec a : server.data.root("timecards").all("activity")) {
            json.append(json.length() > 1 ? "," : "").append("{\"activityName\":\"").append(a.get("name"))
                    .append("\",\"description\":\"").append(a.get("description")).append("\"}");
        }
        call.reply(200, "application/json", json.append("]").toString());
    }

    // ---- tokens and the context a token stands for

    private void token(Call call) throws IOException {
        Session session = call.requireSession();
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        session.values.put(TOKEN_KEY + token, session.user.get("personId"));
        call.reply(200, "text/plain", token.toString());
    }

    /** The person a token's context names: the caller's own timecard or an employee of theirs. */
    private String contextPerson(Call call, Session session) {
        Element context = call.xmlBody() == null ? null : first(call.xmlBody(), "TimecardContext");
        if (context != null) {
            String mine = text(context, "myTimecard");
            String employee = text(context, "employeeId");
            String personId = "true".equals(mine) || employee == null ? session.user.get("personId") : employee;
            if (!personId.equals(session.user.get("personId")) && !isManagerOf(session, personId)) {
                throw new Call.Refused(403, "Not this person's manager");
            }
            return personId;
        }
        return (String) session.values.get(TOKEN_KEY + call.params.get("token"));
    }

    private void context(Call call) throws IOException {
        Session session = call.requireSession();
        if (!session.values.containsKey(TOKEN_KEY + call.params.get("token"))) {
            throw new Call.Refused(404, "Unknown token");
        }
        String personId = contextPerson(call, session);
        session.values.put(TOKEN_KEY + call.params.get("token"), personId);
        call.replyXml(WorkforceServer.XML, timecardView(personId, session));
    }

    /** The timecard view of a token's context: the person's activity settings and events. */
    private Xml timecardView(String personId, Session session) {
        Rec person = server.data.find("employees", "personId", personId);
        Rec user = server.data.find("users", "personId", personId);
        return activityShifts(new Xml().open("TimecardView").open("Timecard").open("ActivityEmployee")
                .text("statusType", "START_STOP")
                .text("isManager", user != null && LogonCalls.holdsLicense(user, "Workforce_Mobile_Manager"))
                .open("employeeId").text("value", person.get("personId")).close("employeeId")
                .close("ActivityEmployee")
                // Activities are started and stopped; the person may change their own events and comment on them.
                .open("ActivityUser").open("ActivityAccessProfile")
                .text("canAddComments", true).text("canEditActivityEvent", personId.equals(session.user.get("personId")))
                .close("ActivityAccessProfile").close("ActivityUser"), personId)
                .close("Timecard").close("TimecardView");
    }

    /** ?action=APPROVE|REMOVEAPPROVAL for the context's dates, or a save of the changes sent. */
    private void change(Call call) throws IOException {
        Session session = call.requireSession();
        String personId = (String) session.values.get(TOKEN_KEY + call.params.get("token"));
        if (personId == null) {
            throw new Call.Refused(404, "Unknown token");
        }
        Element body = call.xmlBody();
        String action = call.query.get("action");
        if (action != null) {
            Element context = body == null ? null : first(body, "TimecardContext");
            if (context != null && text(context, "employeeId") != null) {
                personId = contextPerson(call, session);
            }
            boolean own = personId.equals(session.user.get("personId"));
            List<LocalDate> days = period(own ? null : session);
            LocalDate from = days.get(0);
            LocalDate to = days.get(days.size() - 1);
            if (context != null && text(context, "startDateUTC") != null) {
                from = LocalDate.parse(text(context, "startDateUTC").substring(0, 10));
                to = LocalDate.parse(text(context, "endDateUTC").substring(0, 10));
            }
            for (LocalDate date = from; !date.isAfter(to); date = date.plusDays(1)) {
                for (Rec a : recs("approval", personId, date)) {
                    if (a.get("by").equals(own ? "EMP" : "MGR")) {
                        server.data.root("timecards").children.remove(a);
                    }
                }
                if ("APPROVE".equals(action)) {
                    server.data.root("timecards").children.add(new Rec("approval").set("personId", personId)
                            .set("date", date.toString()).set("by", own ? "EMP" : "MGR"));
                }
            }
        } else if (body != null) {
            if (signedOff(personId)) {
                refuse(call, "The timecard is signed off.", "1");
                return;
            }
            String warning = "true".equals(call.query.get("overrideAccrualWarnings")) ? null : accrualWarning(personId, body);
            if (warning != null) {
                refuse(call, warning, "10");
                return;
            }
            save(personId, body);
            // A save is answered with the timecard view (its activity events as kept).
            call.replyXml(WorkforceServer.XML, timecardView(personId, session));
            return;
        }
        call.replyXml(WorkforceServer.XML, timecardXml(personId, period(personId.equals(session.user.get("personId")) ? null : session)));
    }

    /**
     * Punches sent with a time replace or add that punch; those sent without one are deleted. Pay
     * code edits and activity events likewise; each keeps the comments sent with it.
     */
    private void save(String personId, Element body) {
        NodeList punches = body.getElementsByTagName("Punch");
        for (int i = 0; i < punches.getLength(); i++) {
            Element p = (Element) punches.item(i);
            String id = text(p, "id");
            String type = text(p, "type");
            String time = text(p, "timeStr");
            String utc = text(p, "timeUTC");
            Rec existing = null;
            for (Rec r : server.data.root("timecards").all("punch")) {
                if (personId.equals(r.get("personId")) && punchId(r).equals(id)) {
                    existing = r;
                }
            }
            if (time == null) {
                if (existing != null) {
                    server.data.root("timecards").children.remove(existing);
                }
                continue;
            }
            LocalTime t = LocalTime.parse(time.length() == 4 ? "0" + time : time);
            if (existing != null) {
                existing.set("time", t.toString());
            } else if (utc != null && type != null) {
                existing = addPunch(server.data, personId, LocalDate.parse(utc.substring(0, 10)), t, type);
            }
            if (existing != null) {
                keepComments(existing, p);
            }
        }
        for (Element e : editsOf(body)) {
            Rec existing = edit(personId, text(e, "id"));
            Element paycode = first(e, "paycode");
            if (paycode == null) {
                if (existing != null) {
                    server.data.root("timecards").children.remove(existing);
                }
                continue;
            }
            if (existing == null) {
                existing = new Rec("edit").set("personId", personId);
                server.data.root("timecards").children.add(existing);
            }
            existing.set("date", text(e, "applyDateUTC").substring(0, 10)).set("day", null)
                    .set("paycode", text(paycode, "id")).set("hours", Double.toString(hours(text(e, "amount"))));
            keepComments(existing, e);
        }
        NodeList events = body.getElementsByTagName("ActivityEvent");
        for (int i = 0; i < events.getLength(); i++) {
            Element a = (Element) events.item(i);
            Rec event = null;
            for (Rec r : server.data.root("timecards").all("event")) {
                event = personId.equals(r.get("personId")) && r.get("id").equals(text(a, "id")) ? r : event;
            }
            String start = text(a, "actualStartDtm");
            if ("true".equals(text(a, "deleted")) || start == null) {
                server.data.root("timecards").children.remove(event);
                continue;
            }
            if (event == null) {
                event = new Rec("event").set("personId", personId).set("id", Long.toString(++eventIds));
                server.data.root("timecards").children.add(event);
            }
            event.set("date", start.substring(0, 10)).set("start", start).set("stop", text(a, "actualStopDtm"))
                    .set("name", text(a, "activityName")).set("description", text(a, "activityDescription"));
            keepComments(event, a);
        }
    }

    private static List<Element> editsOf(Element body) {
        List<Element> out = new ArrayList<Element>();
        NodeList edits = body.getElementsByTagName("PaycodeEdit");
        for (int i = 0; i < edits.getLength(); i++) {
            out.add((Element) edits.item(i));
        }
        return out;
    }

    private Rec edit(String personId, String id) {
        for (Rec r : server.data.root("timecards").all("edit")) {
            if (personId.equals(r.get("personId")) && ("e" + Integer.toHexString(System.identityHashCode(r))).equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** "8:30" hours, or seconds as a save sends them ("30600"). */
    private static double hours(String amount) {
        if (amount == null) {
            return 0;
        }
        int colon = amount.indexOf(':');
        return colon < 0 ? Double.parseDouble(amount.trim()) / 3600
                : Integer.parseInt(amount.substring(0, colon).trim()) + Integer.parseInt(amount.substring(colon + 1).trim()) / 60.0;
    }

    /**
     * The edits sent for pay codes that draw on an accrual, added to those already kept, must fit
     * the person's balance (accruals.xml); otherwise the answer is the reason.
     */
    private String accrualWarning(String personId, Element body) {
        Map<String, Double> taken = new LinkedHashMap<String, Double>();
        List<Rec> replaced = new ArrayList<Rec>();
        for (Element e : editsOf(body)) {
            Rec existing = edit(personId, text(e, "id"));
            if (existing != null) {
                replaced.add(existing);
            }
            Element paycode = first(e, "paycode");
            Rec pc = paycode == null ? null : server.data.find("paycodes", "id", text(paycode, "id"));
            if (pc != null && pc.get("accrual") != null) {
                taken.merge(pc.get("accrual"), hours(text(e, "amount")), Double::sum);
            }
        }
        for (Rec r : server.data.root("timecards").all("edit")) {
            Rec pc = server.data.find("paycodes", "id", r.get("paycode"));
            if (personId.equals(r.get("personId")) && !replaced.contains(r) && pc != null && pc.get("accrual") != null
                    && taken.containsKey(pc.get("accrual"))) {
                taken.merge(pc.get("accrual"), Double.parseDouble(r.get("hours")), Double::sum);
            }
        }
        for (Map.Entry<String, Double> t : taken.entrySet()) {
            for (Rec b : server.data.list("accruals")) {
                if (personId.equals(b.get("personId")) && t.getKey().equals(b.get("accrual"))
                        && t.getValue() > Double.parseDouble(b.get("balance"))) {
                    return b.get("name") + ": " + hoursText(t.getValue()) + " taken, " + hoursText(Double.parseDouble(b.get("balance")))
                            + " available.";
                }
            }
        }
        return null;
    }

    private static void refuse(Call call, String reason, String type) throws IOException {
        call.reply(400, WorkforceServer.XML, new Xml().open("businessException").text("reason", reason)
                .text("type", type).close("businessException").toString());
    }

    // ---- manager lists

    private void approvals(Call call) throws IOException {
        Session session = call.requireSession();
        Xml xml = new Xml().open("GenieResult").open("Data");
        List<LocalDate> days = period(session);
        for (Rec e : employeesOf(session.user.get("personId"))) {
            String id = e.get("personId");
            int mgr = 0;
            int emp = 0;
            long minutes = 0;
            for (LocalDate date : days) {
                mgr += approved(id, date, "MGR") ? 1 : 0;
                emp += approved(id, date, "EMP") ? 1 : 0;
                minutes += workedMinutes(id, date);
            }
            xml.open("GenieDataRow", "employeeId", id).open("values");
            value(xml, "EMPLOYEE_ID", id);
            value(xml, "EMPLOYEE_NAME", e.get("lastname") + ", " + e.get("firstname"));
            value(xml, "EMPLOYEE_APPROVAL", approvalValue(emp, days.size()));
            value(xml, "MANAGER_APPROVAL", approvalValue(mgr, days.size()));
            value(xml, "SIGNED_OFF", signedOff(id));
            value(xml, "GENERAL_EXCEPTION", exceptionCount(id, days) > 0);
            value(xml, "EXECUSED_ABSENCE_COUNTER", 0);
            value(xml, "UNEXECUSED_ABSENCE_COUNTER", 0);
            value(xml, "PAY_CODE_TOTAL", hoursText(minutes / 60.0));
            xml.close("values").close("GenieDataRow");
        }
        call.replyXml(server.contentType("timecards"), xml.close("Data").close("GenieResult"));
    }

    /** All days approved: 1; some: -1 (partial); none: 0. */
    private int approvalValue(int days, int periodDays) {
        return days == 0 ? 0 : days == periodDays ? 1 : -1;
    }

    private static void value(Xml xml, String name, Object value) {
        xml.empty("GenieDataRowValue", "name", name, "value", value);
    }

    private void exceptions(Call call) throws IOException {
        Session session = call.requireSession();
        Xml xml = new Xml().open("Exceptions");
        for (Rec e : employeesOf(session.user.get("personId"))) {
            int missed = exceptionCount(e.get("personId"), period(session));
            if (missed > 0) {
                xml.open("exceptionsCounts").text("personId", e.get("personId"))
                        .text("employeeName", e.get("lastname") + ", " + e.get("firstname"))
                        .open("exceptionsCount").text("count", missed).close("exceptionsCount")
                        .close("exceptionsCounts");
            }
        }
        call.replyXml(server.contentType("exceptions"), xml.close("Exceptions"));
    }

    // ---- XML bodies

    private static Element first(Element parent, String tag) {
        if (parent.getTagName().equals(tag)) {
            return parent;
        }
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        if (list.getLength() == 0) {
            return null;
        }
        String s = list.item(0).getTextContent().trim();
        return s.length() == 0 ? null : s;
    }
}
