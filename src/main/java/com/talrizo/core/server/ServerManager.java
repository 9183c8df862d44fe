/*
 * Reads server endpoints from the server.xml asset and chooses the current one. onInitialize
 * parses the list. It then picks the server named in the "app" shared preferences, or the list's
 * default when no name is saved, and falls back to the first entry. setCurrentServer replaces the
 * choice and saves its name, so later initialization finds it again. isInitialized is tied to a
 * current server having been resolved.
 */
package com.talrizo.core.server;

import android.content.Context;

import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.model.ServerConfig;
import com.talrizo.core.model.ServerEndpoint;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ServerManager extends CacheInitializer {

    private static final ServerManager instance = new ServerManager();

    private ServerEndpoint currentServer;
    private ServerConfig serverList;
    /**
     * An exact name match wins; otherwise the first server is returned, and null only when the
     * list is null or empty.
     */
    private ServerEndpoint findServer(String serverName, List<ServerEndpoint> serverList){
        if(serverName != null && serverList != null){
            for(ServerEndpoint se : serverList){
                if(serverName.equals(se.getName())){
                    return se;
                }
            }
        }
        // fall back to the first configured server
        if(serverList !=null && serverList.size()>0){
            return serverList.get(0);
        }
        return null;
    }
    /**
     * Any parse or asset error is swallowed, so the result holds whatever servers were read before
     * the failure, possibly none, and may have a null default.
     */
    private ServerConfig parseServerList(Context context) {
        InputStream is = null;
        final ServerConfig c = new ServerConfig();
        c.setServers(new ArrayList<ServerEndpoint>());
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser fill localName, which the handler matches on.
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            DefaultHandler handler = new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String name, Attributes attributes) {
                    // Matches on localName (the factory is namespace-aware); a default-attribute
                    // that is absent leaves the default server null.
                    if("server_list".equals(localName)) {
                        c.setDefaultServer(attributes.getValue("default"));
                    } else if("server".equals(localName)) {
                        final ServerEndpoint s = new ServerEndpoint();
                        // Each endpoint attribute is copied as is; an absent attribute leaves that
                        // field null.
                        s.setName(attributes.getValue("name"));
                        s.setServiceInfo(attributes.getValue("serviceInfo"));
                        s.setServiceVideo(attributes.getValue("serviceVideo"));
                        s.setServiceUser(attributes.getValue("serviceUser"));
                        s.setServiceSns(attributes.getValue("serviceSns"));
                        s.setServiceEc(attributes.getValue("serviceEc"));
                        s.setServicePoint(attributes.getValue("servicePoint"));
                        s.setServiceAdv(attributes.getValue("serviceAdv"));
                        s.setServiceMall(attributes.getValue("serviceMall"));
                        s.setServiceAuth(attributes.getValue("serviceAuth"));
                        s.setBase(attributes.getValue("base"));
                        s.setImageHost(attributes.getValue("imageHost"));
                        c.getServers().add(s);
                    }
                }
            };
            xr.setContentHandler(handler);
            is = context.getAssets().open("server.xml");
            xr.parse(new InputSource(is));
        } catch (Exception e) {
        } finally {
            // Closing happens in finally so the asset stream is released even after a parse
            // failure.
            try {
                if(is != null){
                    is.close();
                }
            } catch(Exception e) {
            }
        }
        return c;
    }

    /**
     * Loads server.xml and resolves the current server, once; returns the loaded list.
     */
    public ServerConfig loadServerList(Context context) {
        // Returns the field set by onInitialize; if parsing never ran or threw before assignment,
        // it is null.
        initialize(context);
        return serverList;
    }

    public void load(Context context) {
        initialize(context);
    }

    public static ServerManager getInstance() {
        return instance;
    }

    public void setCurrentServer(Context context, ServerEndpoint currentServer) {
        if(currentServer == null){
            return;
        }
        this.currentServer = currentServer;
        // commit writes synchronously; a null server is ignored and leaves both the field and the
        // saved name unchanged.
        context.getApplicationContext().getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("currentServerName", currentServer.getName()).commit();
    }

    @Override
    protected boolean isInitialized() {
        // An empty or unreadable server.xml leaves currentServer null, so this stays false.
        return currentServer != null;
    }

    @Override
    protected void onInitialize(Context context) {
        try{
            serverList = parseServerList(context);
            // A saved name takes precedence over the default. Example: saved name "b" missing from
            // the list falls back to the first server, not to the default.
            currentServer = findServer(context.getSharedPreferences("app", Context.MODE_PRIVATE).getString("currentServerName", serverList.getDefaultServer()), serverList.getServers());
        } catch(Exception e){
        }
    }

    public ServerConfig getServerList() {
        return serverList;
    }

    public ServerEndpoint getCurrentServer() {
        return currentServer;
    }
}
