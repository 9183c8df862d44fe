/*
 * Describes one server: its name, a base address, an image host and a set of service address
 * strings. The static checks classify an endpoint by a case-insensitive match on the whole name.
 * They treat a null endpoint or a null name as matching, so for such input isProduction and isA2
 * are both true.
 */
package com.talrizo.core.model;

public class ServerEndpoint extends BaseModel {
    private String base;
    private String imageHost;
    private String name;
    private String serviceAdv;
    private String serviceAuth;
    private String serviceEc;
    private String serviceInfo;
    private String serviceMall;
    private String servicePoint;
    private String serviceSns;
    private String serviceUser;
    private String serviceVideo;

    public static boolean isA2(ServerEndpoint serverEndpoint) {
        // "productiona2" matches, while "Production" does not, because equalsIgnoreCase compares
        // the whole name.
        return (serverEndpoint == null || serverEndpoint.name == null) ? true : serverEndpoint.name.equalsIgnoreCase("ProductionA2");
    }

    public static boolean isProduction(ServerEndpoint serverEndpoint) {
        // Ignores case only: "PRODUCTION" gives true and "ProductionA2" gives false, so for a
        // non-null name this check and isA2 never both hold.
        return (serverEndpoint == null || serverEndpoint.name == null) ? true : serverEndpoint.name.equalsIgnoreCase("Production");
    }

    public String getBase() {
        return this.base;
    }

    public String getImageHost() {
        return this.imageHost;
    }

    public String getName() {
        return this.name;
    }

    public String getServiceAdv() {
        return this.serviceAdv;
    }

    public String getServiceAuth() {
        return this.serviceAuth;
    }

    public String getServiceEc() {
        return this.serviceEc;
    }

    public String getServiceInfo() {
        return this.serviceInfo;
    }

    public String getServiceMall() {
        return this.serviceMall;
    }

    public String getServicePoint() {
        return this.servicePoint;
    }

    public String getServiceSns() {
        return this.serviceSns;
    }

    public String getServiceUser() {
        return this.serviceUser;
    }

    public String getServiceVideo() {
        return this.serviceVideo;
    }

    public void setBase(String str) {
        this.base = str;
    }

    public void setImageHost(String str) {
        this.imageHost = str;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setServiceAdv(String str) {
        this.serviceAdv = str;
    }

    public void setServiceAuth(String str) {
        this.serviceAuth = str;
    }

    public void setServiceEc(String str) {
        this.serviceEc = str;
    }

    public void setServiceInfo(String str) {
        this.serviceInfo = str;
    }

    public void setServiceMall(String str) {
        this.serviceMall = str;
    }

    public void setServicePoint(String str) {
        this.servicePoint = str;
    }

    public void setServiceSns(String str) {
        this.serviceSns = str;
    }

    public void setServiceUser(String str) {
        this.serviceUser = str;
    }

    public void setServiceVideo(String str) {
        this.serviceVideo = str;
    }
}
