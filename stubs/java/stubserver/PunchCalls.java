/*
 * Part of the workforce server stand-in: punches. A punch (SimplePunchRequest) is stamped with the
 * server's clock and joins the person's timecard as IN, or as OUT when the person's last punch of
 * the day is an IN, with the device's position when it sent one; a punch within minPunchMinutes (punches.xml) of the last one is refused with a
 * businessException. Offline punches come in bulk (BulkPunchRequest) stamped with their client time.
 * Transfers the punches carried become the person's latest used transfers; work rules are
 * answered for building one. I'm Here keeps the
 * location mappings the app saves for a known place (places.xml mapping records).
 */
package stubserver;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class PunchCalls implements WorkforceServer.Calls {

    /** The app reads a punch time as wall-clock fields written in UTC form. */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private WorkforceServer server;

    @Override
    public void register(WorkforceServer server) {
        this.server = server;
        server.route("POST", "/bridge/punch/rest/{apiversion}/punch", this::punch);
        server.route("POST", "/bridge/punch/rest/{apiversion}/bulkpunch", this::bulkPunch);
        server.route("GET", "/bridge/transfer/rest/{apiversion}/latestUsedTransfers", this::latestUsedTransfers);
        server.route("GET", "/bridge/workrules/rest/{apiversion}/{role}/workrules", this::workRules);
        server.route("GET", "/bridge/knownplaces/rest/{apiversion}/knownplaces", this::knownPlaces);
        server.route("GET", "/bridge/locationmappings/rest/{apiversion}/locationmappings", this::locationMappings);
        server.route("POST", "/bridge/locationmappings/rest/{apiversion}/locationmappings/{id}", this::saveLocationMapping);
        server.route("PUT", "/bridge/locationmappings/rest/{apiversion}/locationmappings/{id}", this::saveLocationMapping);
    }

    // ---- punches

    /** The person's latest punch, or null. */
    private Rec lastPunch(String personId) {
        Rec last = null;
        for (Rec p : server.data.root("timecards").all("punch")) {
            if (personId.equals(p.get("personId")) && p.get("date") != null
                    && (last == null || at(p).isAfter(at(last)))) {
                last = p;
            }
        }
        return last;
    }

    private static LocalDateTime at(Rec punch) {
        return LocalDateTime.parse(punch.get("date") + "T" + punch.get("time"));
    }

    /** Why a punch at this time is refused, or null when it is taken. */
    private String refusal(String personId, LocalDateTime time) {
        Rec last = lastPunch(personId);
        int min = server.data.root("punches").getInt("minPunchMinutes", 1);
        if (last != null && Duration.between(at(last), time).toMinutes() < min) {
            return "Punch refused: less than " + min + " minute(s) after the previous punch";
        }
        return null;
    }

    /** Stores the punch on the timecard: OUT after an IN of the same day, else IN. */
    private Rec store(String personId, LocalDateTime time, Element request) {
        Rec last = lastPunch(personId);
        String type = last != null && "IN".equals(last.get("type")) && last.get("date").equals(time.toLocalDate().toString())
                ? "OUT" : "IN";
        Rec punch = TimecardCalls.addPunch(server.data, personId, time.toLocalDate(), time.toLocalTime(), type);
        punch.set("cancelDeduct", text(request, "cancelDeduct"));
        punch.set("outsideFence", text(request, "locationOutsideGeofence"));
        NodeList position = request.getElementsByTagName("geolocation");
        if (position.getLength() > 0) {
            Element at = (Element) position.item(0);
            punch.set("latitude", text(at, "latitude")).set("longitude", text(at, "longitude"));
        }
        String transfer = transfer(request);
        if (transfer != null) {
            punch.set("transfer", transfer);
            Rec punches = server.data.root("punches");
            for (Rec t : new ArrayList<Rec>(punches.all("transfer"))) {
                if (personId.equals(t.get("personId")) && transfer.equals(t.get("value"))) {
                    punches.children.remove(t);
                }
            }
            punches.children.add(0, new Rec("transfer").set("personId", personId).set("value", transfer));
        }
        return punch;
    }

    /** A punch's transfer as a transfer string: job;labor account;work rule. */
    private static String transfer(Element request) {
        NodeList transfers = request.getElementsByTagName("transfer");
        if (transfers.getLength() == 0) {
            return null;
        }
        Element t = (Element) transfers.item(0);
        String value = text(t, "transferString");
        if (value == null) {
            StringBuilder labor = new StringBuilder();
            NodeList entries = t.getElementsByTagName("laborlevelentry");
            for (int i = 0; i < entries.getLength(); i++) {
                labor.append(i > 0 ? "/" : "").append(orEmpty(text((Element) entries.item(i), "name")));
            }
            value = orEmpty(text(t, "orgJobPathName")) + ";" + labor + ";" + orEmpty(text(t, "workRuleName"));
        }
        return value;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private void punch(Call call) throws IOException {
        Session session = call.requireSession();
        Element body = call.xmlBody();
        if (body == null || !body.getTagName().equals("SimplePunchRequest")) {
            throw new Call.Refused(400, "Expected a SimplePunchRequest element");
        }
        String personId = session.user.get("personId");
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        Xml xml = new Xml().open("SimplePunchRequest");
        String refusal = refusal(personId, now);
        if (refusal != null) {
            xml.open("businessException").text("reason", refusal).text("type", "1").close("businessException");
        } else {
            Rec punch = store(personId, now, body);
            xml.text("punchStatus", punch.get("type")).text("punchDateTime", now.format(DATE_TIME) + "Z");
        }
        call.replyXml(WorkforceServer.XML, xml.close("SimplePunchRequest"));
    }

    /** Offline punches, each at its client time; refused ones are left out and named in the answer. */
    private void bulkPunch(Call call) throws IOException {
        Session session = call.requireSession();
        Element body = call.xmlBody();
        if (body == null || !body.getTagName().equals("BulkPunchRequest")) {
            throw new Call.Refused(400, "Expected a BulkPunchRequest element");
        }
        String personId = session.user.get("personId");
        NodeList requests = body.getElementsByTagName("OfflinePunchRequest");
        Xml xml = new Xml().open("BulkPunchResponse");
        for (int i = 0; i < requests.getLength(); i++) {
            Element request = (Element) requests.item(i);
            LocalDateTime time = OffsetDateTime.parse(text(request, "clientTimeUTC"))
                    .atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime().truncatedTo(ChronoUnit.MINUTES);
            String refusal = refusal(personId, time);
            xml.open("SimplePunchRequest");
            if (refusal != null) {
                xml.open("businessException").text("reason", refusal).close("businessException");
            } else {
                Rec punch = store(personId, time, request);
                xml.text("punchStatus", punch.get("type")).text("punchDateTime", time.format(DATE_TIME) + "Z");
            }
            xml.close("SimplePunchRequest");
        }
        call.replyXml(WorkforceServer.XML, xml.close("BulkPunchResponse"));
    }

    // ---- transfers

    private void latestUsedTransfers(Call call) throws IOException {
        Session session = call.requireSession();
        Rec punches = server.data.root("punches");
        List<Rec> mine = new ArrayList<Rec>();
        for (Rec t : punches.all("transfer")) {
            if (session.user.get("personId").equals(t.get("personId"))) {
                mine.add(t);
            }
        }
        int max = punches.getInt("maxTransfers", 5);
        // The root as the app spells it.
        Xml xml = new Xml().open("LatestUsedTranfers").text("maxSize", max);
        for (int i = 0; i < mine.size() && i < max; i++) {
            transferXml(xml, mine.get(i).get("value"));
        }
        call.replyXml(WorkforceServer.XML, xml.close("LatestUsedTranfers"));
    }

    /** A transfer string (job;labor account;work rule) as a Transfer element, its parts spelled out. */
    private void transferXml(Xml xml, String value) {
        String[] parts = (value + ";;").split(";", -1);
        xml.open("Transfer");
        if (!parts[0].isEmpty()) {
            TransferCalls.orgJobPath(server.data, xml.text("orgJobPathName", parts[0]), parts[0]);
        }
        if (!parts[1].isEmpty()) {
            xml.open("laborAccountEntries");
            for (String entry : parts[1].split("/")) {
                xml.open("laborlevelentry").text("name", entry).close("laborlevelentry");
            }
            xml.close("laborAccountEntries");
        }
        if (!parts[2].isEmpty()) {
            xml.text("workRuleName", parts[2]);
        }
        xml.text("transferString", value).close("Transfer");
    }

    /** The work rules a transfer can name (workrules.xml). */
    private void workRules(Call call) throws IOException {
        call.requireSession();
        Xml xml = new Xml().open("workRules");
        for (Rec rule : server.data.list("workrules")) {
            xml.open("workRule").open("id").text("value", rule.get("id")).close("id").text("name", rule.get("name"))
                    .close("workRule");
        }
        call.replyXml(WorkforceServer.XML, xml.close("workRules"));
    }

    // ---- I'm Here

    /** The known places (places.xml) I'm Here matches the device's location against, and NFC punches their tags. */
    private void knownPlaces(Call call) throws IOException {
        call.requireSession();
        Xml xml = new Xml().open("KnownPlaces");
        for (Rec place : server.data.root("places").all("place")) {
            xml.open("KnownPlace").text("id", place.get("id")).text("name", place.get("name"))
                    .text("contextRadius", place.get("radius")).text("latitude", place.get("latitude"))
                    .text("longitude", place.get("longitude")).text("punchRadius", place.get("radius"))
                    .text("nfcId", place.get("nfcId")).text("timeout", place.get("nfcTimeout"))
                    .close("KnownPlace");
        }
        call.replyXml(WorkforceServer.XML, xml.close("KnownPlaces"));
    }

    /** The user's location mappings: for a known place, the hyperfind and saved location to use. */
    private void locationMappings(Call call) throws IOException {
        Session session = call.requireSession();
        Xml xml = new Xml().open("LocationMappings");
        for (Rec m : server.data.root("places").all("mapping")) {
            if (session.user.get("personId").equals(m.get("personId"))) {
                mapping(xml, m);
            }
        }
        call.replyXml(WorkforceServer.XML, xml.close("LocationMappings"));
    }

    private static Xml mapping(Xml xml, Rec m) {
        return xml.open("LocationMapping").text("knownPlace", m.get("knownPlace")).text("hyperfind", m.get("hyperfind"))
                .text("savedLocation", m.get("savedLocation")).close("LocationMapping");
    }

    /** Saves the user's mapping for the known place of the path (I'm Here). */
    private void saveLocationMapping(Call call) throws IOException {
        Session session = call.requireSession();
        Element body = call.xmlBody();
        String placeId = call.params.get("id");
        if (body == null || !body.getTagName().equals("LocationMapping")) {
            throw new Call.Refused(400, "Expected a LocationMapping element");
        }
        if (server.data.find("places", "id", placeId) == null) {
            throw new Call.Refused(404, "No known place " + placeId);
        }
        Rec places = server.data.root("places");
        Rec mapping = null;
        for (Rec m : places.all("mapping")) {
            if (placeId.equals(m.get("knownPlace")) && session.user.get("personId").equals(m.get("personId"))) {
                mapping = m;
            }
        }
        if (mapping == null) {
            mapping = new Rec("mapping").set("knownPlace", placeId).set("personId", session.user.get("personId"));
            places.children.add(mapping);
        }
        mapping.set("hyperfind", text(body, "hyperfind")).set("savedLocation", text(body, "savedLocation"));
        call.replyXml(WorkforceServer.XML, mapping(new Xml(), mapping));
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
