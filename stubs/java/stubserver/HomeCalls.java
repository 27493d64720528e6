/*
 * Part of the workforce server stand-in: the home screen's module list, from the caller's
 * licences and access flags (modules.xml).
 */
package stubserver;

import java.io.IOException;

final class HomeCalls implements WorkforceServer.Calls {

    private WorkforceServer server;

    @Override
    public void register(WorkforceServer server) {
        this.server = server;
        server.route("GET", "/bridge/modules/rest/{apiversion}/modules", this::modules);
    }

    private void modules(Call call) throws IOException {
        Session session = call.requireSession();
        Xml xml = new Xml().open("Modules");
        xml.open("Alerts");
        for (Rec m : visible(session.user, "alert")) {
            xml.open("Alert", "id", m.get("id"), "name", m.get("name"), "type", m.get("type"),
                    "count", server.count(m.get("id"), session), "alertInstanceId", m.get("alertInstanceId"),
                    "widgetInstanceId", m.get("widgetInstanceId"), "isExtension", m.is("isExtension"),
                    "offlineEnabled", m.is("offlineEnabled"));
            props(xml, m).close("Alert");
        }
        xml.close("Alerts").open("Components");
        for (Rec m : visible(session.user, "component")) {
            xml.open("Component", "id", m.get("id"), "name", m.get("name"), "type", m.get("type"),
                    "widgetInstanceId", m.get("widgetInstanceId"), "isExtension", m.is("isExtension"),
                    "offlineEnabled", m.is("offlineEnabled"));
            props(xml, m).close("Component");
        }
        xml.close("Components").open("Capabilities");
        for (Rec c : visible(session.user, "capability")) {
            xml.open("Capability").text("name", c.get("name")).text("value", c.get("value")).close("Capability");
        }
        xml.close("Capabilities");
        GeoCalls.extras(server, xml, session.user);
        call.replyXml(server.contentType("home"), xml.close("Modules"));
    }

    private static Xml props(Xml xml, Rec module) {
        xml.open("PropertyInstances");
        for (Rec p : module.all("prop")) {
            // "propeties" is the element name the app reads.
            xml.empty("propeties", "Name", p.get("name"), "Value", p.get("value"));
        }
        return xml.close("PropertyInstances");
    }

    /** The entries of modules.xml the user's licences, access flags and FACPs let them have. */
    private java.util.List<Rec> visible(Rec user, String tag) {
        java.util.List<Rec> out = new java.util.ArrayList<Rec>();
        for (Rec m : server.data.root("modules").all(tag)) {
            if (LogonCalls.holdsLicense(user, m.get("license")) && user.words("access").containsAll(m.words("access"))
                    && user.words("facps").containsAll(m.words("facps"))) {
                out.add(m);
            }
        }
        return out;
    }
}
