/*
 * Part of the workforce server stand-in: the alert center's calls. Alerts are made from the
 * events of alerts.xml (a manager's timecard edit, a posted schedule, a time-off request) for the
 * person each concerns; the list, one alert and delete answer from them, a deleted alert stays
 * gone. The push registration keeps the device token the app posts for its user.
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
                    .text("Body", name + " posted your schedule for " + from + " to " + to + ".");
        } else {
            LocalDate start = today.plusDays(event.getInt("day", 0));
            LocalDate end = start.plusDays(event.getInt("days", 1) - 1);
            prop(xml, "StartDate", start.toString());
            prop(xml, "EndDate", end.toString());
            prop(xml, "ApprovalStatus", "SUBMITTED");
            prop(xml, "RequestId", event.get("id"));
            prop(xml, "EmployeeList", event.get("from"));
            xml.close("Properties").text("Type", "GLOBALTIMEOFF").text("Subject", "Time-off request")
                    .text("Body", name + " asks for time off from " + start + " to " + end + ".");
        }
        xml.close("Notification");
    }

    private static void prop(Xml xml, String name, String value) {
        xml.open("Property").text("Name", name).text("Value", value).close("Property");
    }
}
