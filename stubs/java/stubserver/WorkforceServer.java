/*
 * Stand-in for the workforce server the app talks to (which can't be had here): a small working
 * server on 127.0.0.1 (JDK com.sun.net.httpserver only). Its state lives in memory, seeded from the
 * files in stubs/resources/stubserver/data; every answer is computed from that state and the
 * request, and what a call changes shows in later answers. The app reaches it through the URL a
 * user types, http://127.0.0.1:<port>/wfc.
 *
 * Start: mvn -q -B compile && java -cp target/classes stubserver.WorkforceServer [port]
 * (-Dstubserver.https=true: answers over https with a certificate made for 127.0.0.1, see Tls).
 * Settings (system properties): stubserver.port (default 8089, or the first argument),
 * stubserver.path (default /wfc), stubserver.res (the app's res folder, default src/main/res,
 * where the R.string.content_type_* values the answers carry are read).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class WorkforceServer {

    /** Answers one call. */
    public interface Handler {
        void handle(Call call) throws IOException;
    }

    /** One part of the server: the calls of one area of the app. */
    public interface Calls {
        void register(WorkforceServer server);
    }

    /** Each area adds its calls here. */
    private static Calls[] parts() {
        return new Calls[] {
            new LogonCalls(), new HomeCalls(), new GeoCalls(), new TimecardCalls(), new ExtensionCalls(),
            new AlertCalls(), new PunchCalls(), new TimeOffCalls(), new ScheduleCalls(), new StaffingCalls(),
            new MobileViewCalls(),
            new PolicyQuestionCalls(),
            new NfcBadgeCalls(),
            new TransferCalls(),
            new ContextCalls(),
        };
    }

    public static final String SESSION_COOKIE = "JSESSIONID";
    public static final String XML = "application/xml";

    public final Data data = new Data();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final List<Route> routes = new ArrayList<Route>();
    private final Map<String, String> contentTypes;
    private final String contextPath;
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private javax.net.ssl.SSLContext tls;

    public WorkforceServer(String contextPath, File resDir) {
        this.contextPath = contextPath;
        this.contentTypes = readContentTypes(resDir);
        // Session settings of server.xml can be given as settings: -Dstubserver.timeout=<seconds>,
        // -Dstubserver.warnUserOfPendingTimeout=true, -Dstubserver.timeoutWarningPeriod=<seconds>,
        // and how users log on: -Dstubserver.authType=Native|Web|External.
        for (String name : new String[] {"timeout", "warnUserOfPendingTimeout", "timeoutWarningPeriod", "authType"}) {
            if (System.getProperty("stubserver." + name) != null) {
                data.root("server").set(name, System.getProperty("stubserver." + name));
            }
        }
        for (Calls part : parts()) {
            part.register(this);
        }
    }

    /** Starts a server with the settings above; port 0 picks a free port. */
    public static WorkforceServer start(int port) throws IOException {
        WorkforceServer server = new WorkforceServer(System.getProperty("stubserver.path", "/wfc"),
                new File(System.getProperty("stubserver.res", "src/main/res")));
        server.listen(port);
        return server;
    }

    /**
     * Starts a server answering over https, which the app needs for feature-token calls (border
     * crossings), and has this JVM trust its certificate.
     */
    public static WorkforceServer startHttps(int port) throws IOException {
        WorkforceServer server = new WorkforceServer(System.getProperty("stubserver.path", "/wfc"),
                new File(System.getProperty("stubserver.res", "src/main/res")));
        server.tls = Tls.context();
        Tls.trustIt();
        server.listen(port);
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stubserver.port", "8089"));
        WorkforceServer server = Boolean.getBoolean("stubserver.https") ? startHttps(port) : start(port);
        System.out.println("Workforce server stand-in listening; server URL for the app: " + server.getUrl());
    }

    public void listen(int port) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (tls != null) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            http = https;
        } else {
            http = HttpServer.create(address, 0);
        }
        http.createContext("/", this::dispatch);
        // No executor: calls are answered one at a time, so the state needs no locks.
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** What a user types into the app as server URL. */
    public String getUrl() {
        return (tls != null ? "https" : "http") + "://127.0.0.1:" + getPort() + contextPath;
    }

    public String getContextPath() {
        return contextPath;
    }

    /**
     * Adds a call. The template is the path after the context path; a {name} segment matches any
     * one segment, e.g. /bridge/modules/rest/{apiversion}/modules.
     */
    public void route(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    /** Counts an alert module's pending items for the home screen (e.g. open requests). */
    public interface Counter {
        int count(Session session);
    }

    private final Map<String, Counter> counters = new HashMap<String, Counter>();

    /** A part that keeps what an alert module counts says so here. */
    public void countFor(String moduleId, Counter counter) {
        counters.put(moduleId, counter);
    }

    /** The alert's count for the session's user; 0 while no part keeps what it counts. */
    public int count(String moduleId, Session session) {
        Counter counter = counters.get(moduleId);
        return counter == null ? 0 : counter.count(session);
    }

    /** The media type the app expects for R.string.content_type_<name>. */
    public String contentType(String name) {
        String type = contentTypes.get("content_type_" + name);
        if (type == null || type.indexOf('/') < 0) {
            throw new IllegalStateException("R.string.content_type_" + name + " holds no media type: " + type);
        }
        return type;
    }

    /** Reads the content_type_* strings of the app's res/values files. */
    private static Map<String, String> readContentTypes(File resDir) {
        Map<String, String> types = new HashMap<String, String>();
        File[] files = new File(resDir, "values").listFiles();
        if (files == null) {
            throw new IllegalStateException("No res/values folder at " + resDir.getAbsolutePath()
                    + " (set stubserver.res to the app's src/main/res)");
        }
        for (File f : files) {
            if (!f.getName().endsWith(".xml")) {
                continue;
            }
            try {
                NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f)
                        .getElementsByTagName("string");
                for (int i = 0; i < strings.getLength(); i++) {
                    Element s = (Element) strings.item(i);
                    if (s.getAttribute("name").startsWith("content_type_")) {
                        types.put(s.getAttribute("name"), s.getTextContent().trim());
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Unreadable resource file " + f, e);
            }
        }
        return types;
    }

    // ---- sessions

    /** Starts a session for the user; the caller sends its cookie. */
    Session openSession(Rec user, int timeoutSeconds) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02X", b));
        }
        Session session = new Session(id.toString(), user, timeoutSeconds);
        sessions.put(session.id, session);
        return session;
    }

    void closeSession(Session session) {
        sessions.remove(session.id);
    }

    /** The live session a cookie names, touched; expired sessions are dropped. */
    private Session findSession(String id) {
        long now = System.currentTimeMillis();
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            Session s = it.next();
            if (now - s.lastAccess > s.timeoutSeconds * 1000L) {
                it.remove();
            }
        }
        Session session = id == null ? null : sessions.get(id);
        if (session != null) {
            session.lastAccess = now;
        }
        return session;
    }

    // ---- dispatch

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (!path.equals(contextPath) && !path.startsWith(contextPath + "/")) {
                send(exchange, 404, "text/plain", "Not found: " + path);
                return;
            }
            path = path.substring(contextPath.length());
            boolean pathFound = false;
            for (Route route : routes) {
                Map<String, String> params = route.match(path);
                if (params == null) {
                    continue;
                }
                pathFound = true;
                if (route.method.equals(exchange.getRequestMethod())) {
                    Call call = new Call(this, exchange, path, params);
                    call.session = findSession(call.cookie(SESSION_COOKIE));
                    try {
                        route.handler.handle(call);
                        if (!call.answered) {
                            throw new IllegalStateException("No answer to " + path);
                        }
                    } catch (Call.Refused refused) {
                        send(exchange, refused.status, "text/plain", refused.getMessage());
                    } catch (RuntimeException e) {
                        send(exchange, 500, XML, new Xml().open("error").text("errorCode", 500)
                                .text("errorMessage", e.getMessage())
                                .text("exceptionClass", e.getClass().getName()).close("error").toString());
                    }
                    return;
                }
            }
            send(exchange, pathFound ? 405 : 404, "text/plain", exchange.getRequestMethod() + " " + path);
        } finally {
            exchange.close();
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null && bytes.length > 0) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    static Map<String, String> decodeQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return query;
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.segments = template.split("/");
            this.handler = handler;
        }

        /** The {name} values when the path fits, else null. */
        Map<String, String> match(String path) {
            String[] parts = path.split("/");
            if (parts.length != segments.length) {
                return null;
            }
            Map<String, String> params = new HashMap<String, String>();
            for (int i = 0; i < parts.length; i++) {
                String seg = segments[i];
                if (seg.startsWith("{") && seg.endsWith("}")) {
                    try {
                        params.put(seg.substring(1, seg.length() - 1), URLDecoder.decode(parts[i], "UTF-8"));
                    } catch (java.io.UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                } else if (!seg.equals(parts[i])) {
                    return null;
                }
            }
            return params;
        }
    }
}
