/*
 * Part of the workforce server stand-in: one request as the calls see it (path values, query,
 * body, cookies, session) and its answer.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class Call {

    /** Ends a call with a status and a short text, e.g. 401 when no session stands behind it. */
    public static final class Refused extends RuntimeException {
        final int status;

        public Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public final WorkforceServer server;
    public final String method;
    /** The path after the server's context path. */
    public final String path;
    public final Map<String, String> params;
    public final Map<String, String> query;
    public final String body;
    /** The user's session, null when the call carries no live session cookie. */
    public Session session;
    private final HttpExchange exchange;
    boolean answered;

    Call(WorkforceServer server, HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        this.server = server;
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = path;
        this.params = params;
        this.query = WorkforceServer.decodeQuery(exchange.getRequestURI().getRawQuery());
        this.body = WorkforceServer.readBody(exchange.getRequestBody());
    }

    /** The session of a logged-on user, or a 401 answer. */
    public Session requireSession() {
        if (session == null) {
            throw new Refused(401, "Not logged on or session expired");
        }
        return session;
    }

    /** Every value of a query parameter the app sends once per value (a list: name=a&name=b). */
    public List<String> queryValues(String name) {
        List<String> out = new java.util.ArrayList<String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            Map<String, String> one = WorkforceServer.decodeQuery(pair);
            if (one.containsKey(name)) {
                out.add(one.get(name));
            }
        }
        return out;
    }

    /** The body's root element, null when the body is no XML. */
    public Element xmlBody() {
        Document doc = Data.parseText(body);
        return doc == null ? null : doc.getDocumentElement();
    }

    /** A cookie the request carries, or null. */
    public String cookie(String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                        return part.substring(eq + 1).trim();
                    }
                }
            }
        }
        return null;
    }

    /** Sets (maxAge -1: for the browser session) or, with maxAge 0, removes a cookie. */
    public void setCookie(String name, String value, int maxAge) {
        exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=" + server.getContextPath()
                + (maxAge >= 0 ? "; Max-Age=" + maxAge : "") + "; HttpOnly");
    }

    public void reply(int status, String contentType, String body) throws IOException {
        if (answered) {
            throw new IllegalStateException("Answered twice: " + path);
        }
        answered = true;
        WorkforceServer.send(exchange, status, contentType, body);
    }

    /** Sends the browser on to location (a path under the context path, or a full URL). */
    public void redirect(String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        reply(302, null, null);
    }

    public void replyXml(String contentType, Xml xml) throws IOException {
        reply(200, contentType, xml.toString());
    }
}
