/*
 * Part of the workforce server stand-in: staffing. A token's staffing context (day, locations,
 * workload span, and the zone and shift spans to choose from), the manager's location-type
 * preference, and per location the people scheduled (schedules.xml; in a chosen span those whose
 * shift overlaps it) against those needed (staffing.xml) on the context's day.
 */
package stubserver;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class StaffingCalls implements WorkforceServer.Calls {

    private static final String CONTEXT_KEY = "staffing.context.";
    private static final String ALL_DAY = "com.pelviza.wfc.ngui.staffing.AllDay";
    private WorkforceServer server;

    @Override
    public void register(WorkforceServer server) {
        this.server = server;
        String base = "/bridge/staffing/mobile/rest/{apiversion}/staffing/";
        server.route("GET", base + "StaffingContext/{token}", this::context);
        server.route("POST", base + "StaffingContext/{token}", this::updateContext);
        server.route("GET", base + "LocationStaffingList/{token}", this::list);
        server.route("GET", "/bridge/preferences/rest/{apiversion}/preferences/widget/{widgetID}/{name}", this::preference);
        server.route("POST", "/bridge/preferences/rest/{apiversion}/preferences/widget/{widgetID}/{name}", this::savePreference);
    }

    /** The token's context; a new one (today, all home locations, all day) without one or with forceInit. */
    private void context(Call call) throws IOException {
        Session session = call.requireSession();
        String key = CONTEXT_KEY + call.params.get("token");
        if (!session.values.containsKey(key) || "true".equals(call.query.get("forceInit"))) {
            Xml xml = new Xml().open("StaffingContext").text("dateUTC", LocalDate.now() + "T00:00:00Z")
                    .open("selectedLocations").text("isAllHomeLocations", true).close("selectedLocations")
                    .open("selectedWorkloadSpan").text("allDaySpan", ALL_DAY).close("selectedWorkloadSpan")
                    .text("timeSpanChanged", false);
            for (String kind : new String[] { "shift", "zone" }) {
                for (Rec span : server.data.root("staffing").all("span")) {
                    if (span.get("kind").equals(kind)) {
                        int start = LocalTime.parse(span.get("start")).toSecondOfDay() * 1000;
                        xml.open(kind + "SpanList").open("id").text("value", span.get("id")).close("id")
                                .text("name", span.get("name")).open("spanSet").open("id").text("value", span.get("spanSetId"))
                                .close("id").text("name", span.get("spanSetName")).close("spanSet").open("timeSpan")
                                .text("daysSpanned", 0).text("durationInMilliseconds", LocalTime.parse(span.get("end")).toSecondOfDay() * 1000 - start)
                                .open("startTime").text("millisecondsFromMidnight", start).close("startTime").close("timeSpan")
                                .close(kind + "SpanList");
                    }
                }
            }
            session.values.put(key, xml.close("StaffingContext").toString());
        }
        call.reply(200, server.contentType("staffing"), (String) session.values.get(key));
    }

    /** Keeps the context the app sends for its token and answers with it. */
    private void updateContext(Call call) throws IOException {
        Session session = call.requireSession();
        Element body = call.xmlBody();
        if (body == null || !"StaffingContext".equals(body.getTagName())) {
            throw new Call.Refused(400, "No StaffingContext");
        }
        String xml = call.body.substring(call.body.indexOf("<StaffingContext"));
        session.values.put(CONTEXT_KEY + call.params.get("token"), xml);
        call.reply(200, server.contentType("staffing"), xml);
    }

    private void list(Call call) throws IOException {
        Session session = call.requireSession();
        String stored = (String) session.values.get(CONTEXT_KEY + call.params.get("token"));
        Element context = stored == null ? null : Data.parseText(stored).getDocumentElement();
        if (context == null) {
            throw new Call.Refused(404, "No staffing context for this token");
        }
        String dateText = text(context, "dateUTC");
        LocalDate date = dateText == null ? LocalDate.now() : LocalDate.parse(dateText.substring(0, 10));
        Rec type = locationType(session.user);
        int level = type.getInt("level", 3);
        // All home locations: those under the manager's store; else under the chosen location.
        String under = prefix(server.data.find("employees", "personId", session.user.get("personId")).get("job"), 2);
        if (!"true".equals(text(context, "isAllHomeLocations"))) {
            Element chosenLocation = (Element) context.getElementsByTagName("selectedLocations").item(0);
            under = text(chosenLocation, "path") != null ? text(chosenLocation, "path") : pathOf(text(chosenLocation, "value"), under);
        }

        Map<String, Map<String, int[]>> locations = new LinkedHashMap<String, Map<String, int[]>>();
        for (Rec need : server.data.root("staffing").all("need")) {
            count(locations, level, under, need.get("job"))[0] += need.getInt("count", 0);
        }
        // A chosen zone or shift span: its start and end in seconds of the day; all day: none.
        NodeList chosen = context.getElementsByTagName("selectedWorkloadSpan");
        Element span = chosen.getLength() == 0 ? null : (Element) chosen.item(0);
        String from = span == null ? null : text(span, "millisecondsFromMidnight");
        int spanStart = from == null ? 0 : Integer.parseInt(from) / 1000;
        int spanEnd = from == null ? 86400 : spanStart + Integer.parseInt(text(span, "durationInMilliseconds")) / 1000;
        for (Rec shift : server.data.root("schedules").all("shift")) {
            int start = LocalTime.parse(shift.get("start")).toSecondOfDay(), end = LocalTime.parse(shift.get("end")).toSecondOfDay();
            if (!shift.is("open") && LocalDate.now().plusDays(shift.getInt("day", 0)).equals(date)
                    && start < spanEnd && (end <= start ? 86400 : end) > spanStart) {
                count(locations, level, under, shift.get("job"))[1]++;
            }
        }
        Xml xml = new Xml().open("LocationStaffingList");
        for (Map.Entry<String, Map<String, int[]>> location : locations.entrySet()) {
            String path = location.getKey();
            xml.open("locationStaffings").text("dateUTC", date + "T00:00:00Z").open("location")
                    .open("id").text("value", Integer.toHexString(path.hashCode())).close("id")
                    .text("name", path.substring(path.lastIndexOf('/') + 1)).text("path", path)
                    .open("type").open("id").text("value", type.get("value")).close("id").text("name", type.get("name"))
                    .close("type").close("location");
            int planned = 0, scheduled = 0, over = 0, undercoverage = 0;
            for (Map.Entry<String, int[]> job : location.getValue().entrySet()) {
                int[] n = job.getValue();
                planned += n[0];
                scheduled += n[1];
                over += Math.max(0, n[1] - n[0]);
                undercoverage += Math.max(0, n[0] - n[1]);
                String jobPath = job.getKey();
                xml.open("staffingDetails").open("job").text("name", jobPath.substring(jobPath.lastIndexOf('/') + 1))
                        .text("path", jobPath).close("job").text("planned", n[0]).text("scheduled", n[1])
                        .text("variance", n[1] - n[0]).close("staffingDetails");
            }
            xml.open("staffingSummary").text("overcoverage", over).text("planned", planned).text("scheduled", scheduled)
                    .text("undercoverage", undercoverage).close("staffingSummary").close("locationStaffings");
        }
        call.reply(200, server.contentType("staffing"), xml.close("LocationStaffingList").toString());
    }

    /** The [needed, scheduled] counts of a job within its location, or a dummy outside the area asked for. */
    private static int[] count(Map<String, Map<String, int[]>> locations, int level, String under, String job) {
        if (!(job + "/").startsWith(under + "/") || job.split("/").length <= level) {
            return new int[2];
        }
        Map<String, int[]> jobs = locations.get(prefix(job, level));
        if (jobs == null) {
            locations.put(prefix(job, level), jobs = new LinkedHashMap<String, int[]>());
        }
        int[] n = jobs.get(job);
        if (n == null) {
            jobs.put(job, n = new int[2]);
        }
        return n;
    }

    /**
     * The org path of the location id: an org-map node (as the location selector picks) or a
     * location of the list (of a scheduled or staffed job); else the fallback.
     */
    private String pathOf(String id, String fallback) {
        String node = id == null ? null : ContextCalls.path(server.data.list("orgmap"), id, "");
        if (node != null) {
            return node;
        }
        List<Rec> jobs = new ArrayList<Rec>(server.data.root("staffing").all("need"));
        jobs.addAll(server.data.root("schedules").all("shift"));
        for (Rec job : jobs) {
            for (int level = 1; level < job.get("job").split("/").length; level++) {
                if (Integer.toHexString(prefix(job.get("job"), level).hashCode()).equals(id)) {
                    return prefix(job.get("job"), level);
                }
            }
        }
        return fallback;
    }

    /** The first level names of an org path: prefix("./A/B/C", 2) is "./A/B". */
    private static String prefix(String path, int level) {
        String[] parts = path.split("/");
        StringBuilder sb = new StringBuilder(parts[0]);
        for (int i = 1; i <= level && i < parts.length; i++) {
            sb.append('/').append(parts[i]);
        }
        return sb.toString();
    }

    /** The user's chosen location type, else the default one of staffing.xml. */
    private Rec locationType(Rec user) {
        Rec chosen = null;
        for (Rec t : server.data.root("staffing").all("locationType")) {
            if (user.get("staffingLocationType") != null ? t.get("value").equals(user.get("staffingLocationType"))
                    : t.is("selected")) {
                chosen = t;
            }
        }
        return chosen != null ? chosen : server.data.root("staffing").first("locationType");
    }

    private void preference(Call call) throws IOException {
        Session session = call.requireSession();
        if (!"locationType".equals(call.params.get("name"))) {
            throw new Call.Refused(404, "No preference " + call.params.get("name"));
        }
        String chosen = locationType(session.user).get("value");
        Xml xml = new Xml().open("WidgetPreference").text("Name", "locationType").text("Type", "list")
                .text("Value", chosen).open("ListItems");
        for (Rec t : server.data.root("staffing").all("locationType")) {
            xml.open("ListItem", "selected", t.get("value").equals(chosen)).text("DisplayName", t.get("name"))
                    .text("Value", t.get("value")).close("ListItem");
        }
        call.replyXml(WorkforceServer.XML, xml.close("ListItems").close("WidgetPreference"));
    }

    /** Keeps the list item the app marks selected as the user's location type. */
    private void savePreference(Call call) throws IOException {
        Session session = call.requireSession();
        Element body = call.xmlBody();
        NodeList items = body == null ? null : body.getElementsByTagName("ListItem");
        for (int i = 0; items != null && i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            if (Boolean.parseBoolean(item.getAttribute("selected"))) {
                session.user.set("staffingLocationType", text(item, "Value"));
            }
        }
        preference(call);
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
