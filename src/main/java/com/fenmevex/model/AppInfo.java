/*
 * Holds one app read from the model library: its ID, names, description and the ID of its context,
 * all set once by the constructor. Only the app ID, the app name and the context ID can be read
 * back.
 */
package com.fenmevex.model;

/**
 * One app of the model library and the context it belongs to.
 */
public class AppInfo {
    private String appID;
    private String appName;
    private String appCnName;
    private String describe;
    private String contextID;

    public AppInfo(String appID, String appName, String appCnName, String describe, String contextID) {
        this.appID = appID;
        this.appName = appName;
        this.appCnName = appCnName;
        this.describe = describe;
        this.contextID = contextID;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppName() {
        return appName;
    }

    public String getContextID() {
        return contextID;
    }
}
