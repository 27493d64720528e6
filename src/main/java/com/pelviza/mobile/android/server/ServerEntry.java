/*
 * Holds one saved server's nickname and URL as parsed by AddServerActivity.getServers.
 * ServerListAdapter displays it, and both fields can be changed.
 */
package com.pelviza.mobile.android.server;

public class ServerEntry {
    private String name;
    private String url;
    public ServerEntry(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
