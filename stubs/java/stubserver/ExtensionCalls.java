/*
 * Part of the workforce server stand-in: the page of an extension module the app opens in its
 * Cordova web view (ExtensionModuleActivity), for a logged-on user.
 */
package stubserver;

import java.io.IOException;

final class ExtensionCalls implements WorkforceServer.Calls {

    @Override
    public void register(WorkforceServer server) {
        server.route("GET", "/extensions/{name}/index.html", this::page);
    }

    private void page(Call call) throws IOException {
        Session session = call.requireSession();
        String title = call.query.containsKey("pageTitle") ? call.query.get("pageTitle") : call.params.get("name");
        call.reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1><p>"
                + escape(session.user.get("username")) + "</p></body></html>");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
