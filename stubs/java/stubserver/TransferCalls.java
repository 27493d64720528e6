/*
 * Part of the workforce server stand-in: what building a transfer walks. The organization map
 * (orgmap.xml) answers the map selector node by node: org units open to their children, jobs are
 * the nodes a transfer ends on (node type -2, "all" of that place, which the app lets a user pick);
 * the map's root is type 2. Labor level definitions and their entries come from laborlevels.xml.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class TransferCalls implements WorkforceServer.Calls {

    private WorkforceServer server;

    @Override
    public void register(WorkforceServer server) {
        this.server = server;
        server.route("GET", "/bridge/mobile/mapselector/rest/{apiversion}/nodes/{mapType}/{date}", this::rootNodes);
        server.route("GET", "/bridge/mobile/mapselector/rest/{apiversion}/nodes/{mapType}/{date}/{nodeId}/children", this::childNodes);
        server.route("GET", "/bridge/labor/rest/{apiversion}/{role}/definitions", this::definitions);
        server.route("GET", "/bridge/labor/rest/{apiversion}/{role}/definitions/{id}/entries", this::entries);
    }

    // ---- map selector

    private void rootNodes(Call call) throws IOException {
        call.requireSession();
        call.replyXml(WorkforceServer.XML, nodes(server.data.list("orgmap"), null, ""));
    }

    private void childNodes(Call call) throws IOException {
        call.requireSession();
        String id = call.params.get("nodeId");
        Rec parent = find(server.data.list("orgmap"), id);
        if (parent == null) {
            throw new Call.Refused(404, "No org node " + id);
        }
        call.replyXml(WorkforceServer.XML, nodes(parent.children, id, path(server.data.list("orgmap"), id)));
    }

    /** The nodes as the app reads them, each with its type, id, name, full path and parent. */
    private static Xml nodes(List<Rec> nodes, String parentId, String parentPath) {
        Xml xml = new Xml().open("Nodes");
        for (Rec n : nodes) {
            node(xml.open("Node"), n, parentId, parentPath).close("Node");
        }
        return xml.close("Nodes");
    }

    private static Xml node(Xml xml, Rec n, String parentId, String parentPath) {
        String type = n.tag.equals("job") ? "-2" : parentId == null ? "2" : "3";
        String path = parentPath.isEmpty() ? n.get("name") : parentPath + "/" + n.get("name");
        xml.open("nodeType").text("id", type).text("name", n.tag.equals("job") ? "JOB" : "ORG").close("nodeType")
                .text("nodeId", n.get("id")).text("name", n.get("name")).text("path", path);
        return parentId == null ? xml : xml.text("parentId", parentId);
    }

    /**
     * A transfer's job path (./Northwind/.../Cashier) as the orgJob nodes of the map from the root
     * down, as the job picker reopens it; a path not on the map goes as one node of that name.
     */
    static Xml orgJobPath(Data data, Xml xml, String jobPath) {
        List<Rec> nodes = new ArrayList<Rec>();
        List<Rec> level = data.list("orgmap");
        for (String name : jobPath.split("/")) {
            Rec n = null;
            for (Rec r : level) {
                n = name.equals(r.get("name")) ? r : n;
            }
            if (n == null) {
                return xml.open("orgJobPath").open("orgJob").text("name", jobPath).close("orgJob").close("orgJobPath");
            }
            nodes.add(n);
            level = n.children;
        }
        xml.open("orgJobPath");
        String parentId = null;
        String path = "";
        for (Rec n : nodes) {
            node(xml.open("orgJob"), n, parentId, path).close("orgJob");
            path = path.isEmpty() ? n.get("name") : path + "/" + n.get("name");
            parentId = n.get("id");
        }
        return xml.close("orgJobPath");
    }

    private static Rec find(List<Rec> nodes, String id) {
        for (Rec n : nodes) {
            Rec found = id.equals(n.get("id")) ? n : find(n.children, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The names from the root down to the node, joined with "/"; null when it is not under these. */
    private static String path(List<Rec> nodes, String id) {
        for (Rec n : nodes) {
            String below = id.equals(n.get("id")) ? "" : path(n.children, id);
            if (below != null) {
                return below.isEmpty() ? n.get("name") : n.get("name") + "/" + below;
            }
        }
        return null;
    }

    // ---- labor levels

    private void definitions(Call call) throws IOException {
        call.requireSession();
        Xml xml = new Xml().open("laborleveldefinitions");
        for (Rec level : server.data.list("laborlevels")) {
            xml.open("laborleveldefinition").open("id").text("value", level.get("id")).close("id")
                    .text("name", level.get("name")).close("laborleveldefinition");
        }
        call.replyXml(WorkforceServer.XML, xml.close("laborleveldefinitions"));
    }

    private void entries(Call call) throws IOException {
        call.requireSession();
        Rec level = server.data.find("laborlevels", "id", call.params.get("id"));
        if (level == null) {
            throw new Call.Refused(404, "No labor level " + call.params.get("id"));
        }
        Xml xml = new Xml().open("laborlevelentries");
        for (Rec entry : level.all("entry")) {
            xml.open("laborlevelentry").open("id").text("value", entry.get("id")).close("id")
                    .text("name", entry.get("name")).text("description", entry.get("description"))
                    .close("laborlevelentry");
        }
        call.replyXml(WorkforceServer.XML, xml.close("laborlevelentries"));
    }
}
