/*
 * Holds the metadata for one table: its id, tableName, tableCnName and describe strings, the
 * AppInfo it belongs to, a download flag, and its list of ColumnInfo entries. The constructor sets
 * only the four strings and the AppInfo; the flag and the column list keep their defaults until a
 * setter or a caller changes them.
 */
package com.fenmevex.model;

import java.util.ArrayList;

public class TableInfo {
    private String id;
    private String tableName;
    private String tableCnName;
    private String describe;
    private AppInfo appInfo;
    /**
     * Starts as false and is not set by the constructor, so only setDownLoad changes it.
     */
    private boolean isDownLoad;
    /**
     * Starts empty rather than null. getColumnInfoList returns this same list, so callers that add
     * to it change this object directly.
     */
    private ArrayList<ColumnInfo> columnInfoList = new ArrayList<ColumnInfo>();

    public TableInfo(String id, String tableName, String tableCnName, String describe,
            AppInfo appInfo) {
        super();
        this.id = id;
        this.tableName = tableName;
        this.tableCnName = tableCnName;
        this.describe = describe;
        this.appInfo = appInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableCnName() {
        return tableCnName;
    }

    public void setTableCnName(String tableCnName) {
        this.tableCnName = tableCnName;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public boolean isDownLoad() {
        return isDownLoad;
    }

    public void setDownLoad(boolean isDownLoad) {
        this.isDownLoad = isDownLoad;
    }

    public ArrayList<ColumnInfo> getColumnInfoList() {
        return columnInfoList;
    }

    /**
     * Replaces the list reference outright, and any value passed in, including null, is stored as
     * given.
     */
    public void setColumnInfoList(ArrayList<ColumnInfo> columnInfoList) {
        this.columnInfoList = columnInfoList;
    }

}
