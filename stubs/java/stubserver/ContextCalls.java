/*
 * Part of the workforce server stand-in: the module context a manager works in (context.xml):
 * the session's context (time frame, hyperfind, date range) read and changed, the hyperfinds and
 * time frames to choose from, and the locations (the org units of orgmap.xml that hold jobs, and
 * all home locations). Whom a hyperfind or location finds is what the manager's schedule shows.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class ContextCalls implements WorkforceServer.Calls {

    private static final String KEY = "context";

    private WorkforceServer server;

    @Override
    public void register(WorkforceServer server) {
        this.server = server;
        server.route("GET", "/bridge/modules/rest/{apiversion}/modules/context", this::get);
        server.route("POST", "/bridge/modules/rest/{apiversion}/modules/context", this::change);
        server.route("GET", "/bridge/hyperfinds/rest/{apiversion}/hyperfinds", this::hyperfinds);
        server.route("GET", "/bridge/timeframes/rest/{apiversion}/timeframes", this::timeframes);
        server.route("GET", "/bridge/locations/rest/{apiversion}/locations", this::locations);
    }

    /** The session's context: TimeFrame, HyperFind and DateRange values, a new session's from context.xml. */
    static Rec context(WorkforceServer server, Session session) {
        Rec context = (Rec) session.values.get(KEY);
        if (context == null) {
            Rec seed = server.data.root("context");
            context = new Rec(KEY).set("TimeFrame", seed.get("timeframe")).set("HyperFind", seed.get("hyperfind"));
            session.values.put(KEY, context);
        }
        return context;
    }

    private void get(Call call) throws IOException {
        call.replyXml(WorkforceServer.XML, answer(context(server, call.requireSession())));
    }

    /** Takes each parameter the body names with a value; those sent without one stay. */
    private void change(Call call) throws IOException {
        Rec context = context(server, call.requireSession());
        Element body = call.xmlBody();
        if (body == null) {
            throw new Call.Refused(400, "No MobileContext");
        }
        NodeList parameters = body.getElementsByTagName("Parameter");
        for (int i = 0; i < parameters.getLength(); i++) {
            Element p = (Element) parameters.item(i);
            String name = text(p, "Name");
            String value = text(p, "Value");
            if (name == null || value == null) {
                continue;
            }
            if (name.equals("HyperFind") && hyperfind(server, value) == null) {
                throw new Call.Refused(400, "No hyperfind " + value);
            }
            context.set(name, value);
        }
        call.replyXml(WorkforceServer.XML, answer(context));
    }

    private Xml answer(Rec context) {
        Xml xml = new Xml().open("MobileContext");
        String timeFrame = context.get("TimeFrame");
        Rec frame = null;
        Rec find = null;
        for (Rec r : server.data.list("context")) {
            frame = r.tag.equals("timeframe") && r.get("id").equals(timeFrame) ? r : frame;
            find = r.tag.equals("hyperfind") && r.get("id").equals(context.get("HyperFind")) ? r : find;
        }
        parameter(xml, "TimeFrame", timeFrame, frame == null ? null : frame.get("label"));
        parameter(xml, "HyperFind", context.get("HyperFind"), find == null ? null : find.get("name"));
        parameter(xml, "DateRange", context.get("DateRange"), null);
        return xml.close("MobileContext");
    }

    private static void parameter(Xml xml, String name, String value, String displayName) {
        xml.open("Parameter").text("Name", name).text("Value", value).text("DisplayName", displayName).close("Parameter");
    }

    private void hyperfinds(Call call) throws IOException {
        call.requireSession();
        Xml xml = new Xml().open("HyperFinds");
        for (Rec h : server.data.root("context").all("hyperfind")) {
            xml.open("HyperFind").text("id", h.get("id")).text("name", h.get("name")).close("HyperFind");
        }
        call.replyXml(WorkforceServer.XML, xml.close("HyperFinds"));
    }

    private void timeframes(Call call) throws IOException {
        call.requireSession();
        Xml xml = new Xml().open("TimeFrames");
        for (Rec t : server.data.root("context").all("timeframe")) {
            xml.open("TimeFrame").text("id", t.get("id")).text("label", t.get("label"))
                    .text("restParam", t.get("restParam")).close("TimeFrame");
        }
        call.replyXml(WorkforceServer.XML, xml.close("TimeFrames"));
    }

    /** All home locations, then each org unit holding jobs with the org nodes from the map's top down. */
    private void locations(Call call) throws IOException {
        call.requireSession();
        Rec seed = server.data.root("context");
        Xml xml = new Xml().open("Locations").text("allHomeLocationsId", seed.get("allHomeLocationsId"))
                .text("allHomeLocationsName", seed.get("allHomeLocationsName")).open("savedLocationList");
        locations(xml, server.data.list("orgmap"), new ArrayList<Rec>());
        call.replyXml(WorkforceServer.XML, xml.close("savedLocationList").close("Locations"));
    }

    private static void locations(Xml xml, List<Rec> nodes, List<Rec> above) {
        for (Rec n : nodes) {
            if (!n.tag.equals("node")) {
                continue;
            }
            List<Rec> path = new ArrayList<Rec>(above);
            path.add(n);
            if (n.first("job") != null) {
                xml.open("savedLocation").open("id").text("value", n.get("id")).close("id").text("name", n.get("name"))
                        .open("orgNodes");
                String p = "";
                for (Rec node : path) {
                    p = p.isEmpty() ? node.get("name") : p + "/" + node.get("name");
                    xml.open("orgNode").open("id").text("value", node.get("id")).close("id")
                            .text("name", node.get("name")).text("path", p).close("orgNode");
                }
                xml.close("orgNodes").close("savedLocation");
            }
            locations(xml, n.children, path);
        }
    }

    /**
     * Whom a schedule request finds: the org nodes' people (the deepest node's jobs and below;
     * all home locations: the home people) when it names nodes, else the hyperfind's. The home
     * people are the manager and those who report to them.
     */
    static List<String> people(WorkforceServer server, Session session, String hyperfindId, List<String> orgNodeIds) {
        Rec seed = server.data.root("context");
        String under = null;
        boolean home = orgNodeIds.contains(seed.get("allHomeLocationsId"));
        for (String id : orgNodeIds) {
            String path = path(server.data.list("orgmap"), id, "");
            under = path != null && (under == null || path.length() > under.length()) ? path : under;
        }
        if (orgNodeIds.isEmpty()) {
            Rec find = hyperfind(server, hyperfindId);
            if (find == null) {
                throw new Call.Refused(400, "No hyperfind " + hyperfindId);
            }
            home = find.is("home");
            under = find.get("node");
        }
        String me = session.user.get("personId");
        List<String> people = new ArrayList<String>();
        for (Rec e : server.data.list("employees")) {
            String id = e.get("personId");
            if (home ? id.equals(me) || me.equals(e.get("managerId")) : under != null && e.get("job").startsWith(under + "/")) {
                people.add(id);
            }
        }
        return people;
    }

    private static Rec hyperfind(WorkforceServer server, String id) {
        for (Rec h : server.data.root("context").all("hyperfind")) {
            if (h.get("id").equals(id)) {
                return h;
            }
        }
        return null;
    }

    /** The node's path from the map's top (./Northwind/...), or null when it is not on the map. */
    static String path(List<Rec> nodes, String id, String above) {
        for (Rec n : nodes) {
            String p = above.isEmpty() ? n.get("name") : above + "/" + n.get("name");
            String found = id.equals(n.get("id")) ? p : path(n.children, id, p);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
