/*
 * Part of the workforce server stand-in: geotagging. The module list carries, as Extras, what the
 * app's geotagging needs for a user: the known places (places.xml), the boundaries of the user's
 * shifts (schedules.xml) in server milliseconds, the server's clock and the punch-reminder windows
 * around shift starts and ends (places.xml settings). Logon hands the user the geotagging feature
 * key. A border crossing the app reports (its direction, the known place and the shift window it
 * fell in) is kept under places.xml as a crossing record and answered with fresh Extras. Geofenced
 * punches get the transfers taken at each known place (employee transfers).
 */
package stubserver;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class GeoCalls implements WorkforceServer.Calls {

    /** The feature the app posts border crossings under. */
    static final String FEATURE = "com.pelviza.gt";

    private WorkforceServer server;

    @Override
    public void register(WorkforceServer server) {
        this.server = server;
        server.route("POST", "/bridge/geolocation/rest/{apiversion}/bordercrossing", this::borderCrossing);
        server.route("GET", "/bridge/transfer/rest/{apiversion}/employeeTransfers", this::employeeTransfers);
    }

    /**
     * What geofenced punches check the device's position against: the person's primary job and
     * labor account with the known place that job lies in, and the transfer punches take at each
     * other known place (places.xml job).
     */
    private void employeeTransfers(Call call) throws IOException {
        Session session = call.requireSession();
        Rec person = server.data.find("employees", "personId", session.user.get("personId"));
        java.util.List<Rec> places = server.data.root("places").all("place");
        Rec home = null;
        for (Rec place : places) {
            if (person != null && person.get("job").startsWith(place.get("job") + "/")
                    && (home == null || place.get("job").length() > home.get("job").length())) {
                home = place;
            }
        }
        Xml xml = new Xml().open("EmployeeTransfers").open("latestUsedTransfers").text("maxSize", places.size());
        for (Rec place : places) {
            if (place != home) {
                transfer(xml.open("Transfer"), place.get("job"), place).close("Transfer");
            }
        }
        xml.close("latestUsedTransfers").open("primaryLaborAccount");
        if (person != null) {
            transfer(xml, person.get("job") + ";" + person.get("laborAccount"), home);
        }
        call.replyXml(WorkforceServer.XML, xml.close("primaryLaborAccount").close("EmployeeTransfers"));
    }

    /** A transfer (job;labor account) and the known place it is taken at. */
    private Xml transfer(Xml xml, String value, Rec place) {
        String job = value.split(";")[0];
        TransferCalls.orgJobPath(server.data, xml.text("orgJobPathName", job), job).text("transferString", value);
        if (place != null) {
            xml.open("knownPlace").text("id", place.get("id")).text("name", place.get("name"))
                    .text("contextRadius", place.get("radius")).text("latitude", place.get("latitude"))
                    .text("longitude", place.get("longitude")).text("punchRadius", place.get("radius"))
                    .text("nfcId", place.get("nfcId")).close("knownPlace");
        }
        return xml;
    }

    /** The logon answer's feature keys: the geotagging feature for users who may punch. */
    static Xml featureKeys(Xml xml, Rec user, String sessionId) {
        if (LogonCalls.holdsLicense(user, "Workforce_Mobile_Employee")) {
            xml.open("featureKeys").open("entry").text("key", FEATURE).text("value", FEATURE + "." + sessionId)
                    .close("entry").close("featureKeys");
        }
        return xml;
    }

    /** The geotagging Extras of the module list and of a border crossing's answer. */
    static Xml extras(WorkforceServer server, Xml xml, Rec user) {
        Rec places = server.data.root("places");
        xml.open("Extras");
        extra(xml, "geolocation.current.server.time", System.currentTimeMillis());
        extra(xml, "global.mobile.punchreminders.shift.begin.window.begin", places.get("shiftStartWindowBefore"));
        extra(xml, "global.mobile.punchreminders.shift.begin.window.end", places.get("shiftStartWindowAfter"));
        extra(xml, "global.mobile.punchreminders.shift.end.window.begin", places.get("shiftEndWindowBefore"));
        extra(xml, "global.mobile.punchreminders.shift.end.window.end", places.get("shiftEndWindowAfter"));
        for (Rec place : places.all("place")) {
            extra(xml, "geolocation.known.place", "{\"id\":\"" + place.get("id") + "\",\"name\":\"" + place.get("name")
                    + "\",\"description\":\"\",\"context-radius\":" + place.get("radius") + ",\"fault-tolerance\":0"
                    + ",\"latitude\":" + place.get("latitude") + ",\"longitude\":" + place.get("longitude")
                    + ",\"punch-radius\":" + place.get("radius") + "}");
        }
        ZoneId zone = ZoneId.systemDefault();
        for (Rec shift : server.data.root("schedules").all("shift")) {
            if (!user.get("personId").equals(shift.get("personId"))) {
                continue;
            }
            LocalDate day = LocalDate.now(zone).plusDays(shift.getInt("day", 0));
            LocalTime start = LocalTime.parse(shift.get("start"));
            LocalTime end = LocalTime.parse(shift.get("end"));
            long startMs = day.atTime(start).atZone(zone).toInstant().toEpochMilli();
            long endMs = (end.isAfter(start) ? day : day.plusDays(1)).atTime(end).atZone(zone).toInstant().toEpochMilli();
            extra(xml, "shift_boundaries", startMs + "," + endMs);
        }
        return xml.close("Extras");
    }

    private static void extra(Xml xml, String name, Object value) {
        xml.empty("Extra", "name", name, "value", value);
    }

    private void borderCrossing(Call call) throws IOException {
        Session session = call.requireSession();
        Element body = call.xmlBody();
        if (body == null || !body.getTagName().equals("BorderCrossing")) {
            throw new Call.Refused(400, "Expected a BorderCrossing element");
        }
        String placeId = text(body, "KnownPlaceID");
        if (server.data.find("places", "id", placeId) == null) {
            throw new Call.Refused(400, "No known place " + placeId);
        }
        Rec crossing = new Rec("crossing").set("personId", session.user.get("personId"))
                .set("direction", text(body, "Direction")).set("place", placeId)
                .set("start", text(body, "Start")).set("end", text(body, "End")).set("side", text(body, "ShiftSide"))
                .set("at", String.valueOf(System.currentTimeMillis()));
        server.data.root("places").children.add(crossing);
        Xml xml = new Xml().open("BorderCrossing").text("Direction", crossing.get("direction"))
                .text("KnownPlaceID", placeId).open("TrackingWindow").text("Start", crossing.get("start"))
                .text("End", crossing.get("end")).text("ShiftSide", crossing.get("side")).close("TrackingWindow");
        call.replyXml(WorkforceServer.XML, extras(server, xml, session.user).close("BorderCrossing"));
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
