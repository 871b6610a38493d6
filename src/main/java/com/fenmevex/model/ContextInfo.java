/*
 * Holds one context of the model library with its apps. The app list starts empty, and getAppList
 * returns the field itself, so callers fill the list by adding to what it returns.
 */
package com.fenmevex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One context of the model library with its apps.
 */
public class ContextInfo {
    private String contextID;
    private String contextName;
    private String contextCnName;
    private String describe;
    private List<AppInfo> appList = new ArrayList<AppInfo>();

    public ContextInfo(String contextID, String contextName, String contextCnName, String describe) {
        this.contextID = contextID;
        this.contextName = contextName;
        this.contextCnName = contextCnName;
        this.describe = describe;
    }

    public List<AppInfo> getAppList() {
        return appList;
    }
}
