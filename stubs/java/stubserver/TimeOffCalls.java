/*
 * Part of the workforce server stand-in: accrual balances (accruals.xml, less the hours of approved
 * time-off requests starting on or before the as-of date) and time-off requests (timeoff.xml):
 * an employee's requests (sub-types with their pay code and comment, create with a comment, list,
 * retract) and
 * their manager's (periods, list of the states asked for, approve or refuse, one or several at a
 * time).
 */
package stubserver;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class TimeOffCalls implements WorkforceServer.Calls {

    private static final String[] STATE_IDS = { "SUBMITTED", "2", "APPROVED", "4", "REFUSED", "5", "RETRACT", "6" };

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private WorkforceServer server;
    private int nextId = 100;

    @Override
    public void register(WorkforceServer server) {
        this.server = server;
        server.route("GET", "/bridge/accruals/rest/{apiversion}/accruals", this::accruals);
        server.route("GET", "/bridge/mobile/timeOffEmployee/rest/{apiversion}/requestssubtypes", this::subTypes);
        server.route("POST", "/bridge/mobile/timeOffEmployee/rest/{apiversion}/initialize/{id}", this::employeeRequests);
        server.route("GET", "/bridge/mobile/timeOffEmployee/rest/{apiversion}/requestsinitialize", this::employeeRequests);
        server.route("POST", "/bridge/mobile/timeOffEmployee/rest/{apiversion}/request", this::create);
        server.route("POST", "/bridge/mobile/timeOffEmployee/rest/{apiversion}/changeStates", this::changeStates);
        server.route("GET", "/bridge/mobile/timeOffManager/rest/{apiversion}/requestperiodsinitialize/{id}", this::periods);
        server.route("GET", "/bridge/mobile/timeOffManager/rest/{apiversion}/requests", this::managerRequests);
        server.route("POST", "/bridge/mobile/timeOffManager/rest/{apiversion}/changeStates", this::changeStates);
        server.countFor("com.pelviza.wfc.mobile.timeoffrequestmanager", s -> {
            int n = 0;
            for (Rec r : requests()) {
                n += "SUBMITTED".equals(r.get("state")) && isManagerOf(s.user, r) ? 1 : 0;
            }
            return n;
        });
    }

    private List<Rec> requests() {
        List<Rec> out = server.data.root("timeoff").all("request");
        for (Rec r : out) {
            // Seed dates "+N..." are days from today, so the seed stays current.
            for (String a : new String[] { "start", "end" }) {
                if (r.get(a).startsWith("+")) {
                    int t = r.get(a).indexOf('T');
                    r.set(a, LocalDate.now().plusDays(Integer.parseInt(r.get(a).substring(1, t))) + r.get(a).substring(t));
                }
            }
        }
        return out;
    }

    private void accruals(Call call) throws IOException {
        Session session = call.requireSession();
        String personId = call.query.get("employeeId");
        Rec employee = server.data.find("employees", "personId", personId);
        // One's own balances, or those of one's employees.
        if (employee == null || !(personId.equals(session.user.get("personId")) || session.user.get("personId").equals(employee.get("managerId")))) {
            throw new Call.Refused(403, "No access to the accruals of person " + personId);
        }
        LocalDate asOf = call.query.get("asOfDate") == null ? LocalDate.now() : LocalDate.parse(call.query.get("asOfDate"));
        Xml xml = new Xml().open("AccrualBalances");
        for (Rec b : server.data.list("accruals")) {
            if (!personId.equals(b.get("personId"))) {
                continue;
            }
            double balance = Double.parseDouble(b.get("balance"));
            for (Rec r : requests()) {
                Rec pc = payCode(r);
                if (personId.equals(r.get("personId")) && "APPROVED".equals(r.get("state")) && pc != null
                        && b.get("accrual").equals(pc.get("accrual")) && !LocalDate.parse(r.get("start").substring(0, 10)).isAfter(asOf)) {
                    balance -= Double.parseDouble(r.get("hours"));
                }
            }
            xml.open("AccrualBalance").text("accrualCodeId", b.get("accrual")).text("accrualName", b.get("name"))
                    .open("balance").text("amount", String.valueOf(balance)).text("formattedAmount", String.format("%.2f", balance))
                    .text("type", "HOUR").close("balance").close("AccrualBalance");
        }
        call.replyXml(server.contentType("accruals"), xml.close("AccrualBalances"));
    }

    private void subTypes(Call call) throws IOException {
        call.requireSession();
        Xml xml = new Xml().open("requestSubTypes");
        for (Rec s : server.data.root("timeoff").all("subType")) {
            xml.open("requestSubType");
            subType(xml, s);
            xml.close("requestSubType");
        }
        call.replyXml(server.contentType("tor"), xml.close("requestSubTypes"));
    }

    private static void subType(Xml xml, Rec s) {
        xml.open("id").text("value", s.get("id")).close("id").text("name", s.get("name"))
                .open("requestType").text("symbolicId", s.get("requestType")).close("requestType")
                .open("parameters").open("Parameter").text("symbolicId", s.get("requestType") + "_PAYCODE").text("value", s.get("payCode"))
                .close("Parameter").open("Parameter").text("symbolicId", s.get("requestType") + "_COMMENT").text("value", s.get("comment"))
                .close("Parameter").close("parameters");
    }

    private void employeeRequests(Call call) throws IOException {
        Session session = call.requireSession();
        Xml xml = new Xml().open("timeOffRequests").text("lookBackPeriodDays", 30);
        for (Rec r : requests()) {
            if (r.get("personId").equals(session.user.get("personId")) && inRange(call, r)) {
                request(xml, r, session.user);
            }
        }
        call.replyXml(server.contentType("tor"), xml.close("timeOffRequests"));
    }

    /** The date range of the query (StartDate, EndDate) holds the request's start; no range: all. */
    private static boolean inRange(Call call, Rec r) {
        String from = call.query.get("StartDate");
        String to = call.query.get("EndDate");
        String start = r.get("start").substring(0, 10);
        return (from == null || start.compareTo(from) >= 0) && (to == null || start.compareTo(to) <= 0);
    }

    private void create(Call call) throws IOException {
        Session session = call.requireSession();
        Element body = call.xmlBody();
        if (body == null || !"timeOffRequest".equals(body.getTagName())) {
            throw new Call.Refused(400, "A timeOffRequest is expected");
        }
        String personId = value(body, "employeeId");
        if (!session.user.get("personId").equals(personId)) {
            throw new Call.Refused(403, "Requests are made for oneself only");
        }
        Element subTypeEl = (Element) body.getElementsByTagName("subType").item(0);
        Rec subType = subTypeEl == null ? null : subType(value(subTypeEl, "id"));
        String start = text(body, "startDateUTC");
        String end = text(body, "endDateUTC");
        if (subType == null || start == null || end == null) {
            throw new Call.Refused(400, "A sub-type and a period are expected");
        }
        LocalDateTime from = LocalDateTime.parse(start.substring(0, 19));
        LocalDateTime to = LocalDateTime.parse(end.substring(0, 19));
        // Hour requests last from start to end; day requests take 8 hours a day.
        double hours = subType.get("requestType").endsWith("HOURS") ? Duration.between(from, to).toMinutes() / 60.0
                : 8 * (Duration.between(from.toLocalDate().atStartOfDay(), to.toLocalDate().atStartOfDay()).toDays() + 1);
        if (hours <= 0) {
            throw new Call.Refused(400, "The period ends before it starts");
        }
        Rec r = new Rec("request").set("id", String.valueOf(nextId++)).set("personId", personId).set("subType", subType.get("id"))
                .set("start", from.format(ISO)).set("end", to.format(ISO)).set("hours", String.valueOf(hours))
                .set("state", "SUBMITTED").set("created", LocalDateTime.now().format(ISO));
        String payCode = value(body, "payCode");
        r.set("payCode", payCode);
        Element note = (Element) body.getElementsByTagName("CommentNote").item(0);
        r.set("commentId", note == null ? null : value(note, "comment")).set("comment", note == null ? null : text(note, "text"));
        server.data.root("timeoff").children.add(r);
        AlertCalls.timeOffEvent(server, r);
        call.replyXml(server.contentType("tor"), request(new Xml(), r, session.user));
    }

    private void periods(Call call) throws IOException {
        call.requireSession();
        Xml xml = new Xml().open("dateSpans");
        // Three periods of four weeks from this week's Monday.
        LocalDate start = LocalDate.now().minusDays(LocalDate.now().getDayOfWeek().getValue() - 1);
        for (int i = 0; i < 3; i++, start = start.plusWeeks(4)) {
            xml.open("dateSpan").text("startDateUTC", start + "T00:00:00Z")
                    .text("endDateUTC", start.plusWeeks(4).minusDays(1) + "T00:00:00Z").close("dateSpan");
        }
        call.replyXml(server.contentType("tor_periods"), xml.close("dateSpans"));
    }

    private void managerRequests(Call call) throws IOException {
        Session session = call.requireSession();
        Xml xml = new Xml().open("timeOffRequests");
        // Only the states asked for (RequestState, one per state; none asked: all).
        List<String> states = call.queryValues("RequestState");
        for (Rec r : requests()) {
            if (isManagerOf(session.user, r) && inRange(call, r) && (states.isEmpty() || states.contains(r.get("state")))) {
                request(xml, r, session.user);
            }
        }
        call.replyXml(server.contentType("tor"), xml.close("timeOffRequests"));
    }

    /** Moves each request to the state asked for when the caller may: the manager approves or refuses, the owner retracts. */
    private void changeStates(Call call) throws IOException {
        Session session = call.requireSession();
        Element body = call.xmlBody();
        if (body == null || !"requestTransitions".equals(body.getTagName())) {
            throw new Call.Refused(400, "requestTransitions are expected");
        }
        Xml xml = new Xml().open("timeOffRequestTransitionResults");
        NodeList transitions = body.getElementsByTagName("requestTransition");
        for (int i = 0; i < transitions.getLength(); i++) {
            Element t = (Element) transitions.item(i);
            Rec r = find(value(t, "requestId"));
            Element to = (Element) t.getElementsByTagName("toRequestState").item(0);
            String state = to == null ? null : text(to, "symbolicId");
            xml.open("timeOffRequestTransitionResult");
            if (r == null) {
                xml.text("stateMessage", "No such request");
            } else {
                if (nextStates(r, session.user).contains(state)) {
                    r.set("state", state);
                    AlertCalls.timeOffEvent(server, r);
                } else {
                    xml.text("stateMessage", "The request can't be moved to " + state);
                }
                xml.open("request");
                fields(xml, r, session.user);
                xml.close("request");
            }
            xml.close("timeOffRequestTransitionResult");
        }
        call.replyXml(server.contentType("tor"), xml.close("timeOffRequestTransitionResults"));
    }

    private Rec subType(String id) {
        for (Rec s : server.data.root("timeoff").all("subType")) {
            if (s.get("id").equals(id)) {
                return s;
            }
        }
        return null;
    }

    private Rec find(String id) {
        for (Rec r : requests()) {
            if (r.get("id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    private boolean isManagerOf(Rec user, Rec request) {
        Rec e = server.data.find("employees", "personId", request.get("personId"));
        return e != null && user.get("personId").equals(e.get("managerId"));
    }

    private List<String> nextStates(Rec r, Rec user) {
        List<String> out = new ArrayList<String>();
        if ("SUBMITTED".equals(r.get("state"))) {
            if (isManagerOf(user, r)) {
                out.add("APPROVED");
                out.add("REFUSED");
            }
            if (user.get("personId").equals(r.get("personId"))) {
                out.add("RETRACT");
            }
        }
        return out;
    }

    private Rec payCode(Rec r) {
        Rec subType = subType(r.get("subType"));
        return server.data.find("paycodes", "id", r.get("payCode") != null ? r.get("payCode") : subType == null ? null : subType.get("payCode"));
    }

    private Xml request(Xml xml, Rec r, Rec user) {
        xml.open("timeOffRequest");
        fields(xml, r, user);
        return xml.close("timeOffRequest");
    }

    private void fields(Xml xml, Rec r, Rec user) {
        Rec e = server.data.find("employees", "personId", r.get("personId"));
        Rec subType = subType(r.get("subType"));
        Rec pc = payCode(r);
        String job = e.get("job");
        xml.open("id").text("value", r.get("id")).close("id")
                .open("employee").open("employeeId").text("value", e.get("personId")).close("employeeId")
                .text("fullName", e.get("lastname") + ", " + e.get("firstname"))
                .open("primaryJob").open("id").text("value", job).close("id").text("name", job.substring(job.lastIndexOf('/') + 1))
                .text("path", job).close("primaryJob").close("employee")
                .open("subType");
        subType(xml, subType);
        xml.close("subType");
        state(xml.open("currentState"), r.get("state")).close("currentState");
        xml.open("nextValidStates");
        for (String s : nextStates(r, user)) {
            state(xml.open("RequestState"), s).close("RequestState");
        }
        xml.close("nextValidStates").text("creationDateTimeUTC", r.get("created") == null ? null : r.get("created") + "Z")
                .open("periods").open("TimeOffPeriod").text("startDateUTC", r.get("start") + "Z").text("endDateUTC", r.get("end") + "Z")
                .text("duration", r.get("hours"))
                .open("payCode").open("id").text("value", pc.get("id")).close("id").text("name", pc.get("name")).close("payCode")
                .open("symbolicAmountId").text("value", "-3").close("symbolicAmountId")
                .close("TimeOffPeriod").close("periods");
        if (r.get("comment") != null) {
            xml.open("commentNotes").open("CommentNote").open("comment").open("id").text("value", r.get("commentId")).close("id").close("comment")
                    .open("notes").open("Note").text("text", r.get("comment")).close("Note").close("notes").close("CommentNote").close("commentNotes");
        }
    }

    private static Xml state(Xml xml, String state) {
        for (int i = 0; i < STATE_IDS.length; i += 2) {
            if (STATE_IDS[i].equals(state)) {
                xml.open("id").text("value", STATE_IDS[i + 1]).close("id");
            }
        }
        return xml.text("symbolicId", state);
    }

    /** The text of the first element of that name under e, or null. */
    private static String text(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }

    /** The value of the first id-like element of that name under e (its value child), or null. */
    private static String value(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : text((Element) l.item(0), "value");
    }
}
