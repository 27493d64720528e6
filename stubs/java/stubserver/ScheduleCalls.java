/*
 * Part of the workforce server stand-in: schedules (schedules.xml) for the asked dates, the
 * employee's own (scheduleinitialize) and the manager's (schedules/{token}/init: the shifts of
 * whom the request's hyperfind or org nodes find, see ContextCalls, and the open ones).
 */
package stubserver;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class ScheduleCalls implements WorkforceServer.Calls {

    private WorkforceServer server;

    @Override
    public void register(WorkforceServer server) {
        this.server = server;
        server.route("GET", "/bridge/mobile/scheduleEmployee/rest/{apiversion}/scheduleinitialize", this::mine);
        server.route("POST", "/bridge/schedulemanager/mobile/rest/{apiversion}/schedules/{token}/init", this::managed);
    }

    private void mine(Call call) throws IOException {
        Session session = call.requireSession();
        LocalDate from = LocalDate.parse(call.query.get("StartDate"));
        LocalDate to = LocalDate.parse(call.query.get("EndDate"));
        List<String> people = new ArrayList<String>();
        people.add(session.user.get("personId"));
        call.replyXml(server.contentType("schedule"), schedule(people, false, from, to));
    }

    private void managed(Call call) throws IOException {
        Session session = call.requireSession();
        Element body = call.xmlBody();
        if (body == null) {
            throw new Call.Refused(400, "No scheduleInitializationContext");
        }
        LocalDate from = LocalDate.parse(text(body, "startDateUTC").substring(0, 10));
        LocalDate to = LocalDate.parse(text(body, "endDateUTC").substring(0, 10));
        List<String> nodes = new ArrayList<String>();
        NodeList ids = body.getElementsByTagName("orgNodeIds");
        for (int i = 0; i < ids.getLength(); i++) {
            nodes.add(ids.item(i).getTextContent().trim());
        }
        List<String> people = ContextCalls.people(server, session, text(body, "hyperfindId"), nodes);
        call.replyXml(server.contentType("schedulemanager"),
                schedule(people, Boolean.parseBoolean(text(body, "includeOpenShifts")), from, to));
    }

    /** The shifts and pay code edits of the people (and the open shifts) from one date to another. */
    private Xml schedule(List<String> people, boolean open, LocalDate from, LocalDate to) {
        LocalDate today = LocalDate.now();
        Xml xml = new Xml().open("schedule").text("startDateUTC", from + "T00:00:00Z")
                .text("endDateUTC", to + "T00:00:00Z").open("shifts");
        for (Rec shift : server.data.root("schedules").all("shift")) {
            LocalDate date = today.plusDays(shift.getInt("day", 0));
            boolean wanted = shift.is("open") ? open : people.contains(shift.get("personId"));
            if (!wanted || date.isBefore(from) || date.isAfter(to)) {
                continue;
            }
            xml.open("Shift").text("startDateTimeUTC", at(date, shift.get("start"), shift.get("start")))
                    .text("endDateTimeUTC", at(date, shift.get("start"), shift.get("end")))
                    .text("label", shift.get("start") + "-" + shift.get("end")).text("isTransfer", false)
                    .open("segments");
            for (Rec segment : shift.all("segment")) {
                xml.open("ShiftSegment").text("startDateTimeUTC", at(date, shift.get("start"), segment.get("start")))
                        .text("endDateTimeUTC", at(date, shift.get("start"), segment.get("end")))
                        .open("segmentType").text("name", segment.get("type")).close("segmentType");
                String job = shift.get("job");
                xml.open("orgNode").open("id").text("value", job.hashCode()).close("id")
                        .text("name", job.substring(job.lastIndexOf('/') + 1)).text("path", job).close("orgNode")
                        .close("ShiftSegment");
            }
            xml.close("segments");
            Rec person = server.data.find("employees", "personId", shift.get("personId"));
            if (person != null) {
                xml.open("employee").open("employeeId").text("value", person.get("personId")).close("employeeId")
                        .text("fullName", person.get("lastname") + ", " + person.get("firstname")).close("employee");
            }
            xml.close("Shift");
        }
        xml.close("shifts").open("payCodeEdits");
        for (Rec edit : server.data.root("schedules").all("paycodeedit")) {
            LocalDate date = today.plusDays(edit.getInt("day", 0));
            if (!people.contains(edit.get("personId")) || date.isBefore(from) || date.isAfter(to)) {
                continue;
            }
            Rec paycode = server.data.find("paycodes", "id", edit.get("paycode"));
            xml.open("PayCodeEdit").text("startDateTimeUTC", date + "T00:00:00Z").text("amount", edit.get("amount"))
                    .open("payCode").text("name", paycode.get("name")).close("payCode").close("PayCodeEdit");
        }
        return xml.close("payCodeEdits").close("schedule");
    }

    /** A time of a shift that starts on the date: times before its start fall on the next day. */
    private static String at(LocalDate date, String shiftStart, String time) {
        LocalTime t = LocalTime.parse(time);
        return (t.isBefore(LocalTime.parse(shiftStart)) ? date.plusDays(1) : date) + "T" + t + ":00Z";
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
