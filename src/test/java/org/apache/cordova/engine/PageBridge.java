package org.apache.cordova.engine;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

/**
 * Test side of Cordova's prompt bridge: does what cordova.js does in a page, which Robolectric's
 * web view can't run. gap_init from the page's origin, then exec and poll with the secret.
 */
public class PageBridge
{
    private final CordovaBridge bridge;
    private final int secret;

    public PageBridge(final CordovaWebView webView, final String origin)
    {
        this.bridge = ((SystemWebViewEngine) webView.getEngine()).bridge;
        final String answer = this.bridge.promptOnJsPrompt(origin, "", "gap_init:0");
        this.secret = answer.isEmpty() ? -1 : Integer.parseInt(answer);
    }

    /** What cordova.exec(success, error, service, action, args) sends; returns the messages due. */
    public List<String> exec(final String service, final String action, final String callbackId, final JSONArray args) throws Exception
    {
        return unpack(this.bridge.jsExec(this.secret, service, action, callbackId, args.toString()));
    }

    /** Messages that came after the exec call returned (the page polls for them). */
    public List<String> poll() throws Exception
    {
        return unpack(this.bridge.jsRetrieveJsMessages(this.secret, false));
    }

    /** Splits "len message len message" into messages such as "S01 cb1 sText". */
    private static List<String> unpack(final String packed)
    {
        final List<String> messages = new ArrayList<String>();
        int at = 0;
        while (packed != null && at < packed.length() && packed.charAt(at) != '*')
        {
            final int space = packed.indexOf(' ', at);
            final int length = Integer.parseInt(packed.substring(at, space));
            messages.add(packed.substring(space + 1, space + 1 + length));
            at = space + 1 + length;
        }
        return messages;
    }
}
