/*
 * Holds a list of ServerEndpoint entries and a defaultServer string; the list is stored and
 * returned by reference and is null until set.
 */
package com.talrizo.core.model;

import java.util.List;

public class ServerConfig extends BaseModel {
    private String defaultServer;
    private List<ServerEndpoint> servers;

    public String getDefaultServer() {
        return this.defaultServer;
    }

    public List<ServerEndpoint> getServers() {
        return this.servers;
    }

    public void setDefaultServer(String str) {
        this.defaultServer = str;
    }

    public void setServers(List<ServerEndpoint> list) {
        this.servers = list;
    }
}
