/*
 * Part of the workforce server stand-in: what NFC tag punches and Bluetooth LE badge punches need.
 * FACPs: the access control points a user holds (users.xml facps, each allowed with every action), answered for the
 * names the app asks for. Badge: the logon answer carries the person's badge number encrypted for
 * the time clocks (AES, Base64): primaryServerID is the clocks' key (server.xml clockKey),
 * secondaryServerID the badge key (server.xml badgeKey) encrypted with it, and currentBadgeNumber
 * the badge number encrypted with the badge key.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class NfcBadgeCalls implements WorkforceServer.Calls {

    private WorkforceServer server;

    @Override
    public void register(WorkforceServer server) {
        this.server = server;
        server.route("GET", "/bridge/facp/rest/{apiversion}/facps", this::facps);
    }

    /** Each FACP the app names; those the user holds carry ALLOWED and every action (view, add, edit, delete). */
    private void facps(Call call) throws IOException {
        Session session = call.requireSession();
        List<String> held = session.user.words("facps");
        String names = call.query.get("names");
        Xml xml = new Xml().open("FACPs");
        for (String name : names == null ? new String[0] : names.split(",")) {
            xml.open("FACP", "name", name);
            if (held.contains(name)) {
                xml.text("action", "ALLOWED;VIEW;ADD;EDIT;DELETE");
            }
            xml.close("FACP");
        }
        call.replyXml(WorkforceServer.XML, xml.close("FACPs"));
    }

    /** The clocks' key, for a person with a badge. */
    static String primaryId(WorkforceServer server, Rec person) {
        return badged(person) ? server.data.root("server").get("clockKey") : null;
    }

    /** The badge key encrypted with the clocks' key. */
    static String secondaryId(WorkforceServer server, Rec person) {
        return badged(person) ? encrypt(key(server, "badgeKey"), key(server, "clockKey")) : null;
    }

    /** The badge number encrypted with the badge key. */
    static String badgeNumber(WorkforceServer server, Rec person) {
        return badged(person) ? encrypt(person.get("badge").getBytes(StandardCharsets.UTF_8), key(server, "badgeKey")) : null;
    }

    private static boolean badged(Rec person) {
        return person != null && person.get("badge") != null;
    }

    private static byte[] key(WorkforceServer server, String name) {
        return Base64.getDecoder().decode(server.data.root("server").get(name));
    }

    private static String encrypt(byte[] data, byte[] key) {
        try {
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(data));
        } catch (Exception e) {
            throw new IllegalStateException("Badge keys in server.xml are no AES keys", e);
        }
    }
}
