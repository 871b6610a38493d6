/*
 * Holds one column of a model-library table as plain fields fixed at construction. Only the column
 * ID, the table ID, the column name and the download flag can be read back.
 */
package com.fenmevex.model;

/**
 * One column of a table in the model library.
 */
public class ColumnInfo {
    private String id;
    private String columnID;
    private String tableID;
    private String columnName;
    private String columnCnName;
    private String describe;
    private String dataType;
    private boolean isDownLoad;
    private boolean isForeign;

    /**
     * Takes every field in declaration order, and the seven string parameters share one type, so a
     * swapped pair of IDs or names compiles without complaint; the two flags come last.
     */
    public ColumnInfo(String id, String columnID, String tableID, String columnName, String columnCnName,
            String describe, String dataType, boolean isDownLoad, boolean isForeign) {
        this.id = id;
        this.columnID = columnID;
        this.tableID = tableID;
        this.columnName = columnName;
        this.columnCnName = columnCnName;
        this.describe = describe;
        this.dataType = dataType;
        this.isDownLoad = isDownLoad;
        this.isForeign = isForeign;
    }

    public String getColumnID() {
        return columnID;
    }

    public String getTableID() {
        return tableID;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isDownLoad() {
        return isDownLoad;
    }
}
