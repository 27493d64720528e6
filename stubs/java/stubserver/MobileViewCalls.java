/*
 * Part of the workforce server stand-in: the mobile-view module (mobileviews.xml). The list of
 * views; executing a view answers its form or report as JSON inside a MobileViewResponse; a
 * submitted form is checked field by field and answered with the form and its error, or with a
 * confirm step, after which the entry is kept and a response says so. Forms filled in offline
 * arrive together (bulkexecute) and are checked and kept the same way.
 */
package stubserver;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class MobileViewCalls implements WorkforceServer.Calls {

    private static final String BASE = "/bridge/mobile/mobileview/rest/{apiversion}/mobileview";
    private WorkforceServer server;
    /** The entries kept from the forms, in the order they were sent. */
    private final List<Rec> entries = new ArrayList<Rec>();
    private int nextId = 1;

    @Override
    public void register(WorkforceServer server) {
        this.server = server;
        server.route("GET", BASE, this::list);
        server.route("POST", BASE + "/execute", this::execute);
        server.route("POST", BASE + "/exitCurrent", this::exit);
        server.route("POST", BASE + "/bulkexecute", this::bulkExecute);
    }

    /** The views; asked with includeOfflineRepresentation=true, each carries what executing it answers now, for use offline. */
    private void list(Call call) throws IOException {
        Session session = call.requireSession();
        boolean offline = "true".equals(call.query.get("includeOfflineRepresentation"));
        Xml xml = new Xml().open("MobileViews");
        for (Rec v : server.data.list("mobileviews")) {
            xml.open("MobileView").text("DisplayName", v.get("name")).text("url", v.get("url"));
            if (offline) {
                xml.text("OfflineRepresentation", "form".equals(v.get("category")) ? form(v, null, call.query) : report(v, session));
            }
            xml.close("MobileView");
        }
        call.replyXml(server.contentType("mobileview"), xml.close("MobileViews"));
    }

    private void exit(Call call) throws IOException {
        call.requireSession().values.remove("mobileview.pending");
        call.replyXml(server.contentType("mobileview"), new Xml().empty("MobileViewResponse"));
    }

    private void execute(Call call) throws IOException {
        Session session = call.requireSession();
        String url = call.query.get("mobileViewURL");
        String json;
        Rec view = server.data.find("mobileviews", "url", url);
        if (view != null && "form".equals(view.get("category"))) {
            json = form(view, null, call.query);
        } else if (view != null) {
            json = report(view, session);
        } else if (url != null && url.endsWith("/submit")) {
            json = submit(server.data.find("mobileviews", "url", url.substring(0, url.length() - 7)), call.query, session);
        } else if (url != null && url.endsWith("/confirm")) {
            json = confirm(call.query, session);
        } else {
            json = null;
        }
        Xml xml = new Xml().open("MobileViewResponse");
        if (json == null) {
            xml.open("businessException").text("reason", "No such mobile view: " + url).close("businessException");
        } else {
            xml.text("JSON", json);
        }
        call.replyXml(server.contentType("mobileview"), xml.close("MobileViewResponse"));
    }

    /**
     * Forms filled in offline: each MobileView holds the form's action and its values as
     * "timeDay=...&amp;name=value...". Each is checked as a submit; no confirm step is asked.
     */
    private void bulkExecute(Call call) throws IOException {
        Session session = call.requireSession();
        Element body = call.xmlBody();
        if (body == null || !body.getTagName().equals("MobileViews")) {
            throw new Call.Refused(400, "Expected a MobileViews element");
        }
        NodeList sent = body.getElementsByTagName("MobileView");
        Xml xml = new Xml().open("MobileViewResponses");
        for (int i = 0; i < sent.getLength(); i++) {
            Element e = (Element) sent.item(i);
            String url = text(e, "Url");
            Rec view = url.endsWith("/submit") ? server.data.find("mobileviews", "url", url.substring(0, url.length() - 7)) : null;
            Map<String, String> values = new HashMap<String, String>();
            for (String pair : text(e, "QueryString").split("&amp;")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            String error = view == null ? "No such mobile view: " + url : check(view, values);
            xml.open("MobileViewResponse");
            if (error != null) {
                xml.open("businessException").text("reason", error).close("businessException");
            } else {
                Rec entry = new Rec("entry").set("view", view.get("url")).set("id", Integer.toString(nextId++));
                for (Rec f : view.all("field")) {
                    entry.set(f.get("name"), values.get(f.get("name")));
                }
                xml.text("JSON", keep(entry, session));
            }
            xml.close("MobileViewResponse");
        }
        call.replyXml(WorkforceServer.XML, xml.close("MobileViewResponses"));
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    /** The form of a view; with an error, the values sent stay in their fields. */
    private static String form(Rec view, String error, Map<String, String> values) {
        StringBuilder fields = new StringBuilder();
        for (Rec f : view.all("field")) {
            StringBuilder choices = new StringBuilder();
            for (Rec c : f.all("choice")) {
                choices.append(choices.length() == 0 ? "" : ",").append(obj("code", c.get("code"), "description", c.get("description")));
            }
            String o = obj("name", f.get("name"), "type", f.get("type"), "prompt", f.get("prompt"),
                    "required", f.is("required"), "minlength", f.getInt("minlength", -1), "maxlength", f.getInt("maxlength", -1),
                    "format", f.get("format", ""), "autosubmit", f.is("autosubmit"),
                    "value", error == null ? "" : values.get(f.get("name")));
            if (choices.length() > 0) {
                o = o.substring(0, o.length() - 1) + ",\"data\":[" + choices + "]}";
            }
            fields.append(fields.length() == 0 ? "" : ",").append(o);
        }
        String form = obj("action", view.get("url") + "/submit", "method", "post", "submitLabel", view.get("submitLabel"),
                "error", error == null ? "" : error);
        return "{\"category\":\"form\",\"form\":" + form.substring(0, form.length() - 1) + ",\"fields\":[" + fields + "]}}";
    }

    /** Checks each field; a failing value answers the form again, else the confirm step or the response. */
    private String submit(Rec view, Map<String, String> values, Session session) {
        if (view == null) {
            return null;
        }
        String error = check(view, values);
        if (error != null) {
            return form(view, error, values);
        }
        Rec entry = new Rec("entry").set("view", view.get("url")).set("id", Integer.toString(nextId++));
        for (Rec f : view.all("field")) {
            entry.set(f.get("name"), values.get(f.get("name")));
        }
        if (view.get("confirm") == null) {
            return keep(entry, session);
        }
        session.values.put("mobileview.pending", entry);
        return "{\"category\":\"confirm\",\"config\":" + obj("confirmTitle", view.get("name"),
                "confirmationPrompt", view.get("confirm"), "confirmLabel", "Yes", "cancelLabel", "No",
                "action", view.get("url") + "/confirm", "method", "post", "confirmName", "confirm",
                "confirmValue", entry.get("id"), "cancelName", "cancel", "cancelValue", entry.get("id")) + "}";
    }

    static String check(Rec view, Map<String, String> values) {
        for (Rec f : view.all("field")) {
            String v = values.get(f.get("name"));
            v = v == null ? "" : v.trim();
            if (v.length() == 0) {
                if (f.is("required")) {
                    return f.get("prompt") + ": a value is required";
                }
                continue;
            }
            if (v.length() < f.getInt("minlength", 0) || v.length() > f.getInt("maxlength", Integer.MAX_VALUE)) {
                return f.get("prompt") + ": " + f.getInt("minlength", 0) + " to " + f.getInt("maxlength", Integer.MAX_VALUE) + " characters";
            }
            if ("date".equals(f.get("type"))) {
                SimpleDateFormat format = new SimpleDateFormat(f.get("format"));
                format.setLenient(false);
                try {
                    format.parse(v);
                } catch (ParseException e) {
                    return f.get("prompt") + ": not a date (" + f.get("format") + ")";
                }
            }
            if ("list".equals(f.get("type"))) {
                boolean known = false;
                for (Rec c : f.all("choice")) {
                    known |= v.equals(c.get("code"));
                }
                if (!known) {
                    return f.get("prompt") + ": not one of the choices";
                }
            }
        }
        return null;
    }

    /** Yes keeps the pending entry; No drops it. */
    private String confirm(Map<String, String> values, Session session) {
        Rec pending = (Rec) session.values.remove("mobileview.pending");
        if (pending != null && pending.get("id").equals(values.get("confirm"))) {
            return keep(pending, session);
        }
        return response("Nothing was sent", "", session);
    }

    private String keep(Rec entry, Session session) {
        entry.set("personId", session.user.get("personId"));
        entries.add(entry);
        Rec view = server.data.find("mobileviews", "url", entry.get("view"));
        return response(view.get("done", "Sent"), "Number " + entry.get("id"), session);
    }

    private static String response(String message, String more, Session session) {
        Date now = new Date();
        return "{\"category\":\"response\",\"data\":" + obj("message", message, "extendedMessage", more,
                "empName", session.user.get("username"), "dateString", new SimpleDateFormat("yyyy-MM-dd").format(now),
                "timeString", new SimpleDateFormat("HH:mm").format(now)) + "}";
    }

    /** The user's kept entries of the report's source form, one accordion row each. */
    private String report(Rec view, Session session) {
        Rec source = server.data.find("mobileviews", "url", view.get("source"));
        StringBuilder rows = new StringBuilder();
        for (Rec e : entries) {
            if (e.get("view").equals(view.get("source")) && e.get("personId").equals(session.user.get("personId"))) {
                List<Rec> fields = source.all("field");
                StringBuilder summary = new StringBuilder("[\"" + json(e.get("id")) + "\"");
                StringBuilder detail = new StringBuilder();
                for (Rec f : fields) {
                    summary.append(",\"").append(json(e.get(f.get("name")))).append('"');
                    detail.append(detail.length() == 0 ? "" : ",").append(obj("name", f.get("prompt"), "value", e.get(f.get("name"))));
                }
                rows.append(rows.length() == 0 ? "" : ",").append("{\"summary\":").append(summary).append("],\"detail\":[")
                        .append(detail).append("]}");
            }
        }
        if (rows.length() == 0) {
            // No entry yet: one row that says so rather than an empty report.
            rows.append("{\"summary\":[\"No entries yet\",\"\",\"\"],\"detail\":[]}");
        }
        return "{\"category\":\"report\",\"config\":" + obj("layout", "accordian", "title", view.get("name"))
                + ",\"data\":[" + rows + "]}";
    }

    /** A JSON object of name, value pairs; strings are quoted, numbers and booleans not. */
    private static String obj(Object... pairs) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            sb.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":");
            sb.append(v instanceof Number || v instanceof Boolean ? String.valueOf(v) : "\"" + json(v == null ? "" : String.valueOf(v)) + "\"");
        }
        return sb.append('}').toString();
    }

    private static String json(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
