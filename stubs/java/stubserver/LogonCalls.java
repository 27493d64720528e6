/*
 * Part of the workforce server stand-in: logon (the server's logon mode, password and one-time
 * password logons checked against users.xml), the logon and change-password pages a web view
 * shows (authType Web/External), session keep-alive and log-off; the logon reply says whether
 * policy questions are pending (PolicyQuestionCalls).
 */
package stubserver;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Element;

final class LogonCalls implements WorkforceServer.Calls {

    static final String DEVICE_COOKIE = "WFC_DEVICE_ID";
    static final String CHANGE_PASSWORD_PAGE = "/applications/wpk/html/kronos-change-password.jsp";

    /** A token handed to a user on one device; each logon with it moves its counter on by one. */
    private static final class Token {
        final Rec user;
        final String device;
        final String value = UUID.randomUUID().toString();
        long counter;

        Token(Rec user, String device) {
            this.user = user;
            this.device = device;
        }
    }

    private final List<Token> tokens = new ArrayList<Token>();
    private WorkforceServer server;

    @Override
    public void register(WorkforceServer server) {
        this.server = server;
        server.route("GET", "/bridge/rest/logon", this::get);
        server.route("POST", "/bridge/rest/logon", this::logon);
        server.route("GET", "/logoff", this::logoff);
        server.route("GET", "/logon", this::logonPage);
        server.route("POST", "/logon", this::postLogonPage);
        server.route("GET", "/mobile/logon", this::mobileLogonPage);
        // The server's root, where an external logon starts: on to the page carrying the Logon.
        server.route("GET", "", call -> call.redirect(server.getContextPath() + "/mobile/logon"));
        server.route("GET", CHANGE_PASSWORD_PAGE, this::changePasswordPage);
        server.route("POST", CHANGE_PASSWORD_PAGE, this::postChangePasswordPage);
    }

    /** ShowMode: how users log on here; keepAliveRequest: keeps the caller's session. */
    private void get(Call call) throws IOException {
        if ("true".equalsIgnoreCase(call.query.get("ShowMode"))) {
            call.replyXml(WorkforceServer.XML, new Xml().empty("Logon", "authType", server.data.root("server").get("authType")));
        } else if ("true".equalsIgnoreCase(call.query.get("keepAliveRequest"))) {
            sessionEnds(call, call.requireSession());
            call.reply(200, null, null);
        } else {
            throw new Call.Refused(400, "Expected ShowMode or keepAliveRequest");
        }
    }

    private void logon(Call call) throws IOException {
        Element logon = call.xmlBody();
        if (logon == null || !logon.getTagName().equals("Logon")) {
            throw new Call.Refused(400, "Expected a Logon element");
        }
        String device = call.cookie(DEVICE_COOKIE);
        String otp = logon.getAttribute("otp");
        Rec user;
        Token token = null;
        if (otp.length() > 0) {
            token = findToken(device, otp);
            user = token == null ? null : token.user;
        } else {
            user = findUser(logon.getAttribute("username"));
            if (user != null && !user.get("password").equals(logon.getAttribute("password"))) {
                user = null;
            }
        }
        if (user == null) {
            call.reply(401, WorkforceServer.XML, new Xml().open("LogonException")
                    .text("message", otp.length() > 0 ? "The one-time password is not valid." : "Invalid user name or password.")
                    .close("LogonException").toString());
            return;
        }
        if (token == null && user.is("tokenLogon") && device != null) {
            token = tokenFor(user, device);
        }
        if (token != null) {
            token.counter++;
        }

        Session session = openSession(call, user);
        call.replyXml(WorkforceServer.XML, logonReply(user, session, token));
    }

    private Session openSession(Call call, Rec user) {
        Session session = server.openSession(user, user.getInt("timeout", server.data.root("server").getInt("timeout", 1800)));
        call.setCookie(WorkforceServer.SESSION_COOKIE, session.id, -1);
        call.setCookie("WFC_USER", user.get("username"), -1);
        sessionEnds(call, session);
        return session;
    }

    /** Tells the app when the session ends without further calls (epoch seconds), as it warns by it. */
    private static void sessionEnds(Call call, Session session) {
        call.setCookie("WFC_MOBILE_SESSION_TO", String.valueOf(System.currentTimeMillis() / 1000 + session.timeoutSeconds), -1);
    }

    /** The Logon element that tells the app about the user's session. */
    private Xml logonReply(Rec user, Session session, Token token) {
        Rec settings = server.data.root("server");
        Rec person = server.data.find("employees", "personId", user.get("personId"));
        boolean warn = settings.is("warnUserOfPendingTimeout");
        Xml xml = new Xml().open("Logon",
                "apiversion", settings.get("apiversion"),
                "timeout", session.timeoutSeconds,
                "warnUserOfPendingTimeout", warn,
                "timeoutWarningPeriod", warn ? settings.get("timeoutWarningPeriod") : null,
                "rememberpassword", settings.get("rememberPassword"),
                "manager", holdsLicense(user, "Workforce_Mobile_Manager"),
                "personId", user.get("personId"),
                "firstname", person == null ? null : person.get("firstname"),
                "lastname", person == null ? null : person.get("lastname"),
                "username", user.get("username"),
                "accessControlPoints", accessMask(user),
                "offlineAllowed", user.is("offlineAllowed"),
                "showLogonQuestion", !PolicyQuestionCalls.pending(server, user, "1").isEmpty(),
                "utcServerTime", System.currentTimeMillis(),
                "authType", settings.get("authType"),
                "authToken", token == null ? null : token.value,
                "currentBadgeNumber", NfcBadgeCalls.badgeNumber(server, person),
                "primaryServerID", NfcBadgeCalls.primaryId(server, person),
                "secondaryServerID", NfcBadgeCalls.secondaryId(server, person));
        xml.open("Licenses");
        for (String license : user.words("licenses")) {
            xml.text("License", license);
        }
        xml.close("Licenses");
        GeoCalls.featureKeys(xml, user, session.id);
        if (user.is("mustChangePassword")) {
            xml.open("LogonException").text("type", "PASSWORD_CHANGE_REQUIRED")
                    .text("message", "Your password must be changed before you continue.").close("LogonException");
        }
        return xml.close("Logon");
    }

    /** The logon page a web view shows; it posts the user's name and password back here. */
    private void logonPage(Call call) throws IOException {
        String returnUrl = call.query.get("returnUrl");
        page(call, "Log On", null, "/logon", "returnUrl", returnUrl == null ? "/mobile/logon" : returnUrl, "username", "password");
    }

    /** A posted logon form: a good password opens a session and goes on to the return page. */
    private void postLogonPage(Call call) throws IOException {
        java.util.Map<String, String> form = WorkforceServer.decodeQuery(call.body);
        Rec user = findUser(form.get("username"));
        if (user == null || !user.get("password").equals(form.get("password"))) {
            page(call, "Log On", "Invalid user name or password.", "/logon", "returnUrl", form.get("returnUrl"), "username", "password");
            return;
        }
        openSession(call, user);
        call.redirect(returnPath(form.get("returnUrl"), "/mobile/logon"));
    }

    /**
     * The page a web logon returns to: it carries the Logon reply for the session's user, in a
     * comment, where a browser keeps its text as sent.
     */
    private void mobileLogonPage(Call call) throws IOException {
        if (call.session == null) {
            call.redirect(server.getContextPath() + "/logon?returnUrl=" + server.getContextPath() + "/mobile/logon");
            return;
        }
        call.reply(200, "text/html", "<html><head><title>Logged On</title></head><body><!-- "
                + logonReply(call.session.user, call.session, null) + " --><p>"
                + Xml.escape(call.session.user.get("username")) + " is logged on.</p></body></html>");
    }

    /** The change-password page of the session's user. */
    private void changePasswordPage(Call call) throws IOException {
        call.requireSession();
        page(call, "Change Password", null, CHANGE_PASSWORD_PAGE, "successUrl", call.query.get("successUrl"), "password", "newPassword");
    }

    /** A posted change-password form: the old password must match; the new one must differ. */
    private void postChangePasswordPage(Call call) throws IOException {
        Rec user = call.requireSession().user;
        java.util.Map<String, String> form = WorkforceServer.decodeQuery(call.body);
        String newPassword = form.get("newPassword");
        String error = !user.get("password").equals(form.get("password")) ? "The current password is wrong."
                : newPassword == null || newPassword.length() < 4 || newPassword.equals(form.get("password"))
                        ? "The new password must differ from the old one and have at least 4 characters." : null;
        if (error != null) {
            page(call, "Change Password", error, CHANGE_PASSWORD_PAGE, "successUrl", form.get("successUrl"), "password", "newPassword");
            return;
        }
        user.set("password", newPassword);
        user.set("mustChangePassword", "false");
        call.redirect(returnPath(form.get("successUrl"), "/mobile/logon"));
    }

    /** A path the browser returns to: the one given when it stays on this server, else the fallback. */
    private String returnPath(String given, String fallback) {
        String ctx = server.getContextPath();
        if (given == null || !given.startsWith("/")) {
            return ctx + fallback;
        }
        return given.startsWith(ctx + "/") ? given : ctx + given;
    }

    /** A form page posting to action: a hidden field, then text/password inputs. */
    private void page(Call call, String title, String error, String action, String hidden, String hiddenValue,
            String nameField, String passwordField) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><title>").append(title).append("</title></head><body><h1>")
                .append(title).append("</h1>");
        if (error != null) {
            html.append("<p class=\"error\">").append(Xml.escape(error)).append("</p>");
        }
        html.append("<form method=\"post\" action=\"").append(server.getContextPath()).append(action).append("\">")
                .append("<input type=\"hidden\" name=\"").append(hidden).append("\" value=\"")
                .append(Xml.escape(hiddenValue == null ? "" : hiddenValue)).append("\"/>")
                .append("<input type=\"").append(nameField.equals("username") ? "text" : "password").append("\" name=\"")
                .append(nameField).append("\"/><input type=\"password\" name=\"").append(passwordField)
                .append("\"/><input type=\"submit\" value=\"OK\"/></form></body></html>");
        call.reply(error == null ? 200 : 401, "text/html", html.toString());
    }

    /** Ends the caller's session; the device's token goes with it, as the app drops its own. */
    private void logoff(Call call) throws IOException {
        Session session = call.session;
        call.setCookie(WorkforceServer.SESSION_COOKIE, "", 0);
        call.setCookie("WFC_USER", "", 0);
        String text;
        if (session != null) {
            server.closeSession(session);
            dropTokens(call.cookie(DEVICE_COOKIE), session.user);
            text = session.user.get("username") + " is logged off.";
        } else {
            text = "No session to log off.";
        }
        call.reply(200, "text/html", "<html><body><p>" + Xml.escape(text) + "</p></body></html>");
    }

    Rec findUser(String username) {
        for (Rec user : server.data.list("users")) {
            if (user.get("username").equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    static boolean holdsLicense(Rec user, String license) {
        return user.words("licenses").contains(license);
    }

    /** The user's access flags as the bit mask of access.xml. */
    long accessMask(Rec user) {
        long mask = 0;
        for (String flag : user.words("access")) {
            Rec def = server.data.find("access", "name", flag);
            if (def == null) {
                throw new IllegalStateException("Unknown access flag " + flag);
            }
            mask |= 1L << def.getInt("bit", 0);
        }
        return mask;
    }

    private Token tokenFor(Rec user, String device) {
        for (Token t : tokens) {
            if (t.user == user && t.device.equals(device)) {
                return t;
            }
        }
        Token t = new Token(user, device);
        tokens.add(t);
        return t;
    }

    /**
     * The device's token whose next one-time password is otp. A wrong one voids the device's
     * tokens, as the app then deletes its own.
     */
    private Token findToken(String device, String otp) {
        for (Token t : tokens) {
            if (t.device.equals(device) && otp.equals(hotp((device + t.value).getBytes(), t.counter))) {
                return t;
            }
        }
        dropTokens(device, null);
        return null;
    }

    private void dropTokens(String device, Rec user) {
        for (Iterator<Token> it = tokens.iterator(); it.hasNext(); ) {
            Token t = it.next();
            if (t.device.equals(device) && (user == null || t.user == user)) {
                it.remove();
            }
        }
    }

    /** HOTP (RFC 4226): HMAC-SHA1 over the counter, dynamic truncation, 8 digits. */
    static String hotp(byte[] key, long counter) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            int off = h[h.length - 1] & 0xf;
            int bin = ((h[off] & 0x7f) << 24) | ((h[off + 1] & 0xff) << 16) | ((h[off + 2] & 0xff) << 8) | (h[off + 3] & 0xff);
            return String.format("%08d", bin % 100000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
