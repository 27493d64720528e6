/*
 * Part of the workforce server stand-in: one logged-on user's server session, named by the
 * session cookie and ended by log-off or by the user's timeout without calls.
 */
package stubserver;

import java.util.HashMap;
import java.util.Map;

public final class Session {

    public final String id;
    public final Rec user;
    final int timeoutSeconds;
    long lastAccess = System.currentTimeMillis();
    /** What calls keep for the rest of the session. */
    public final Map<String, Object> values = new HashMap<String, Object>();

    Session(String id, Rec user, int timeoutSeconds) {
        this.id = id;
        this.user = user;
        this.timeoutSeconds = timeoutSeconds;
    }
}
