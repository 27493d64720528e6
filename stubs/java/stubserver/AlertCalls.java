/*
 * Part of the workforce server stand-in: the alert center's calls. Alerts are made from the
 * events of alerts.xml (a manager's timecard edit, a posted schedule, a time-off request) and from
 * the events the time-off calls report (a request made: an alert for the manager; a decision: one
 * for the employee), for the person each concerns; a time-off alert shows its request as it is
 * now (timeoff.xml). The list, one alert and delete answer from them, a deleted alert stays gone.
 * The push registration keeps the device token the app posts for its user.
 */
package stubserver;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

final class AlertCalls implements WorkforceServer.Calls {

    private static final String BASE = "/bridge/mobile/alertnotification/rest/{apiversion}/alertnotifications";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    private WorkforceServer server;
    private final Set<String> deleted = new HashSet<String>();

    @Override
    public void register(WorkforceServer server) {
        this.server = server;
        server.route("GET", BASE, this::list);
        server.route("GET", BASE + "/{uuid}", this::one);
        server.route("DELETE", BASE + "/{uuid}", this::delete);
        server.route("POST", "/bridge/AlertRegistration/rest/{apiversion}/ServiceToken", this::registerToken);
        server.route("POST", "/bridge/mobile/scheduleEmployee/rest/{apiversion}/scheduleAcceptance", this::acceptSchedule);
    }

    /** The alerts of the caller, from the events that concern them and aren't deleted. */
    private List<Rec> alertsOf(Session session) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec event : server.data.list("alerts")) {
            if (event.get("personId").equals(session.user.get("personId")) && !deleted.contains(uuid(event))) {
                out.add(event);
            }
        }
        return out;
    }

    /**
     * The time-off calls' event: a request submitted makes an alert for the employee's manager, one
     * approved or refused an alert for the employee; other moves make none.
     */
    static void timeOffEvent(WorkforceServer server, Rec request) {
        String state = request.get("state");
        Rec employee = server.data.find("employees", "personId", request.get("personId"));
        boolean submitted = "SUBMITTED".equals(state);
        if (employee == null || !(submitted || "APPROVED".equals(state) || "REFUSED".equals(state))
                || (submitted && employee.get("managerId") == null)) {
            return;
        }
        int id = 0;
        for (Rec event : server.data.list("alerts")) {
            id = Math.max(id, event.getInt("id", 0));
        }
        Rec event = new Rec(submitted ? "timeoffrequest" : "timeoffdecision").set("id", String.valueOf(id + 1))
                .set("request", request.get("id")).set("priority", submitted ? "HIGH" : "MEDIUM")
                .set("personId", submitted ? employee.get("managerId") : employee.get("personId"))
                .set("from", employee.get("personId")).set("by", employee.get("managerId"));
        server.data.list("alerts").add(event);
    }

    private static String uuid(Rec event) {
        return "alert-" + event.get("id");
    }

    private void list(Call call) throws IOException {
        Xml xml = new Xml().open("Notifications");
        for (Rec event : alertsOf(call.requireSession())) {
            write(xml, event);
        }
        call.replyXml(WorkforceServer.XML, xml.close("Notifications"));
    }

    private void one(Call call) throws IOException {
        for (Rec event : alertsOf(call.requireSession())) {
            if (uuid(event).equals(call.params.get("uuid"))) {
                Xml xml = new Xml();
                write(xml, event);
                call.replyXml(WorkforceServer.XML, xml);
                return;
            }
        }
        throw new Call.Refused(404, "No alert " + call.params.get("uuid"));
    }

    /** Deletes the comma-separated alerts of the caller; 404 when none of them is theirs. */
    private void delete(Call call) throws IOException {
        List<Rec> own = alertsOf(call.requireSession());
        int count = 0;
        for (String id : call.params.get("uuid").split(",")) {
            for (Rec event : own) {
                if (uuid(event).equals(id.trim())) {
                    deleted.add(id.trim());
                    count++;
                }
            }
        }
        if (count == 0) {
            throw new Call.Refused(404, "No alert " + call.params.get("uuid"));
        }
        // Answers with the alerts that remain (the app's client takes no empty answer).
        list(call);
    }

    /** The caller's answer to a posted schedule (dates MM/dd/yyyy), kept on the posted event it names. */
    private void acceptSchedule(Call call) throws IOException {
        Session session = call.requireSession();
        if (!session.user.get("personId").equals(call.query.get("employeeId"))) {
            throw new Call.Refused(403, "Schedules are accepted for oneself only");
        }
        DateTimeFormatter us = DateTimeFormatter.ofPattern("MM/dd/yyyy");
        int count = 0;
        for (Rec event : alertsOf(session)) {
            LocalDate from = LocalDate.now().plusDays(event.getInt("from", 0));
            LocalDate to = LocalDate.now().plusDays(event.getInt("to", 0));
            if (event.tag.equals("scheduleposted") && from.format(us).equals(call.query.get("startDate"))
                    && to.format(us).equals(call.query.get("endDate"))) {
                event.set("accepted", String.valueOf(Boolean.parseBoolean(call.query.get("acceptance"))));
                count++;
            }
        }
        if (count == 0) {
            throw new Call.Refused(404, "No posted schedule from " + call.query.get("startDate") + " to " + call.query.get("endDate"));
        }
        call.replyXml(WorkforceServer.XML, new Xml().empty("ScheduleAcceptance"));
    }

    private void registerToken(Call call) throws IOException {
        Session session = call.requireSession();
        Element token = call.xmlBody();
        if (token == null || !"ServiceToken".equals(token.getTagName())) {
            throw new Call.Refused(400, "ServiceToken expected");
        }
        String value = token.getElementsByTagName("Value").item(0).getTextContent();
        String type = token.getElementsByTagName("Type").item(0).getTextContent();
        session.user.set("pushToken", value).set("pushType", type);
        call.reply(200, WorkforceServer.XML, call.body);
    }

    private void write(Xml xml, Rec event) {
        Rec other = server.data.find("employees", "personId", event.get(event.tag.equals("timeoffrequest") ? "from" : "by"));
        String name = other == null ? "" : other.get("firstname") + " " + other.get("lastname");
        ZonedDateTime created = ZonedDateTime.now(ZoneOffset.UTC).withNano(0).minusHours(event.getInt("hoursAgo", 0));
        LocalDate today = LocalDate.now();
        xml.open("Notification").text("UUID", uuid(event))
                .text("CreationDateTime", created.format(STAMP))
                .text("Priority", "PRIORITY_" + event.get("priority", "MEDIUM"));
        xml.open("Properties");
        if (event.tag.equals("timecardedit")) {
            xml.close("Properties").text("Type", "TcEditedByManager").text("Subject", "Timecard edited")
                    .text("Body", name + " edited your timecard for " + today.plusDays(event.getInt("day", 0)) + ".");
        } else if (event.tag.equals("scheduleposted")) {
            LocalDate from = today.plusDays(event.getInt("from", 0));
            LocalDate to = today.plusDays(event.getInt("to", 0));
            prop(xml, "bd", from + "T00:00:00");
            prop(xml, "ed", to + "T00:00:00");
            xml.close("Properties").text("Type", "POSTSCHEDULE").text("Subject", "Schedule posted")
                    .text("Body", name + " posted your schedule for " + from + " to " + to + "."
                            + (event.get("accepted") == null ? "" : event.is("accepted") ? " You accepted it." : " You rejected it."));
        } else {
            Rec request = null;
            for (Rec r : server.data.root("timeoff").all("request")) {
                request = r.get("id").equals(event.get("request")) ? r : request;
            }
            String start = dateTime(request.get("start"));
            String end = dateTime(request.get("end"));
            prop(xml, "StartDate", start);
            prop(xml, "EndDate", end);
            prop(xml, "ApprovalStatus", request.get("state"));
            prop(xml, "RequestId", request.get("id"));
            prop(xml, "EmployeeList", request.get("personId"));
            String days = start.substring(0, 10) + " to " + end.substring(0, 10);
            if (event.tag.equals("timeoffrequest")) {
                xml.close("Properties").text("Type", "GLOBALTIMEOFF").text("Subject", "Time-off request")
                        .text("Body", name + " asks for time off from " + days + ".");
            } else {
                xml.close("Properties").text("Type", "GLOBALTIMEOFF").text("Subject", "Time-off request " + request.get("state").toLowerCase())
                        .text("Body", name + " " + request.get("state").toLowerCase() + " your time off from " + days + ".");
            }
        }
        xml.close("Notification");
    }

    /** A request's date-time (seed dates "+N..." are days from today) as the app reads it, in UTC. */
    private static String dateTime(String value) {
        if (value.startsWith("+")) {
            int t = value.indexOf('T');
            value = LocalDate.now().plusDays(Integer.parseInt(value.substring(1, t))) + value.substring(t);
        }
        return value + "Z";
    }

    private static void prop(Xml xml, String name, String value) {
        xml.open("Property").text("Name", name).text("Value", value).close("Property");
    }
}
