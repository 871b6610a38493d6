package com.fenmevex.interfaces.query;

import java.util.List;
import java.util.Map;

/**
 * query from RTDB with given parameters.
 * 
 * Ordered from big to small
 * 
 * All the name based-API, are NOT recommended to use
 * because, they may spend much more time and cost more resources.
 * All the xxxById based-API, are efficient and recommended to use
 */

public interface RtdbQuery {
	
	//=================get records based on ID============================================
		
	/** 
	 * get all records of the given table with ids of context, app, table
	 * returned records is a map with ids
	 * 
	 * key of map stands for the ID of redis database
	 * the column in the map stands for record value pair
	 * 
	 * Key structure:
	 * --------------------------------------------------------
	 * | CONTEXTID_APPID_TABLEID_ID |RecordValuePair|
	 * --------------------------------------------------------
	 * 
	 * get all records from some table
	 * 
	 */
    public Map<String, Map<String, String>> getTableRecordsById(String contextId, String appId, String tableId);
    
    
    /** 
     * get some records of the given table with ids of context, app, table
     * 
     * same to {@code#getTableRecordsById(String contextId, String appId, String tableId)}
     * 
     * @return Map
     */
    public Map<String, Map<String, String>> getTableRecordsById(String contextId, String appId, String tableId, int pageination, int pageSize);
    
    
    /**
     * get the some records of the table, given contextId, appId, tableId, recordIds
     * 
     * @param contextId
     * @param appId
     * @param tableId
     * @param recordIds
     * @return Map
     */
    public Map<String, Map<String, String>> getRecordsById(String contextId, String appId, String tableId, List<String> recordIds);
    
    
    /**
     * get the some records of the table, given contextId, appId, tableId, recordId
     * 
     * @param contextId
     * @param appId
     * @param tableId
     * @param recordId
     * @return Map
     */
    public Map<String, Map<String, String>> getRecordById(String contextId, String appId, String tableId, String recordId);
    
   
    
    //=================get some fileds based on ID============================================
    
    /**
     * get fields-values from some records with Id
     * contextId, appId, tableId may be used for identify this table
     * fieldLists show the fields names in Database, and order does not influence	
     * 
     * there are kinds of fields:
     * 
     * 1. records with latest values of a table
     * 
     * 2. records with latest values of some records of a table
     * 
     * 3. records with latest values of a records of a table
     * 
     * Key structure:
	 * --------------------------------------------------------
	 * | CONTEXTID_APPID_TABLEID_ID |RecordValuePair|
	 * --------------------------------------------------------
	 * 
	 * Note: The returned field could not be empty
	 * 
     * the following APIs are based Ids
     * 
     * @param fieldNames
     * @return
     */
    
    /**
     * get all field-values of a table, given IDs of contextId, appId, tableId
     * 
     * @param contextId
     * @param appId
     * @param tableId
     * @param fieldNames
     * @return
     */
    public Map<String, Map<String, String>> getTableFieldsById(String contextId, String appId, String tableId, List<String> fieldNames);
    
    
    /**
     * get fields-values from a record of a table, the fieldsLists means the fields
     * you want to be returned
     * 
     * The returned field could not be empty
     * 
     * @param contextId
     * @param appId
     * @param tableId
     * @param recordId
     * @param fieldNames
     * @return
     */
    public Map<String, Map<String, String>> getRecordFieldsById(String contextId, String appId, String tableId, String recordId, List<String> fieldNames);
    
    
    /**
     * get field-value from a record of a table, field is a kind of record's column name
     * 
     * The returned field could not be empty
     * 
     * @param contextId
     * @param appId
     * @param tableId
     * @param recordId
     * @param field
     * @return
     */
    public Map<String, Map<String, String>> getRecordFieldById(String contextId, String appId, String tableId, String recordId, String field);
    
    
    /**
     * get the value of a pointId
     * 
     * Note: the returned value is a hash map
     * 
     * key => value, it means only the value that not null will be returned
     * 
     * @param pointId
     * @return
     */
    public Map<String, String> getPointValue(String pointId);
    
    /**
     * same to above, for multiple pointIds
     * @param pointIds
     * @return
     */
    public Map<String, String> getPointValues(List<String> pointIds);
    
    
    
    //===================================get records based on Name==========================================
    //==========================NOT recommended using following APIs with Names ==============================
	/** 
	 * get all records of the given table with ids of context, app, table
	 * returned records is a map with names
	 * 
	 * key of map stands for the NAME of redis database
	 * the column in the map stands for record value pair
	 * 
	 * Key structure:
	 * --------------------------------------------------------
	 * | CONTEXTID_APPID_TABLEID_ID |RecordValuePair|
	 * --------------------------------------------------------
	 * get all records from some table
	 * 
	 * NOT recommended to use
	 * 
	 */
    
    public Map<String, Map<String, String>> getTableRecordsByName(String contextName, String appName, String tablename);
    
    /** 
     * get some records of the given table with Names of context, app, table
     * 
     * same to {@code#getTableRecordsByName(String contextName, String appName, String tablename)}
     * 
     * @return Map
     */
    public Map<String, Map<String, String>> getTableRecordsByName(String contextName, String appName, String tablename, int pageination, int pageSize);
    
    
    /**
     * get the some records of the table, given contextName, appName, tableName, recordIds
     * 
     * @param contextName
     * @param appName
     * @param tableName
     * @param recordIds
     * @return Map
     */
    public Map<String, Map<String, String>> getRecordsByName(String contextName, String appName, String tableName, List<String> recordIds);
    
    
    /**
     * get the some records of the table, given contextName, appName, tableName, recordId
     * 
     * @param contextName
     * @param appName
     * @param tableName
     * @param recordId
     * @return Map
     */
    public Map<String, Map<String, String>> getRecordByName(String contextName, String appName, String tableName, String recordId);
    
   
    
    //================================get some fields based on Name==================================
	/**
	 * get fields-values from some records with Names
	 * contextName, appName, tableName may be used for identify this table
	 * fieldLists show the fields names in Database, and order does not influence	
	 * 
	 * there are kinds of fields:
	 * 
	 * 1. records with latest values of a table
	 * 
	 * 2. records with latest values of some records of a table
	 * 
	 * 3. records with latest values of a records of a table
	 * 
	 * Key structure:
	 * --------------------------------------------------------
	 * | CONTEXTNAME_APPNAME_TABLENAME_NAME |RecordValuePair|
	 * --------------------------------------------------------
	 * 
	 * The returned field should not be empty
	 * 
	 * the following APIs are Names based
	 * 
	 * @param fieldNames
	 * @return
	 */
    
    public Map<String, Map<String, String>> getTableFieldsByName(String contextName, String appName, String tableName, List<String> fieldNames);
    
    
    /**
     * Name-based counterpart of getRecordFieldsById. It returns the chosen fields of one record,
     * picked by field names rather than field IDs. The outer map key is the record and the inner
     * map holds field name/value pairs. The order of fieldNames does not change the result. As
     * noted above, fields with no value are not returned, so the inner map can hold fewer entries
     * than fieldNames.
     */
    public Map<String, Map<String, String>> getRecordFieldsByName(String contextName, String appName, String tableName, String recordId, List<String> fieldNames);
    
    
    /**
     * Single-field form of getRecordFieldsByName. The result keeps the same nested shape, so
     * callers can handle one field or many in the same way. If the field has no value, the inner
     * map does not hold it.
     */
    public Map<String, Map<String, String>> getRecordFieldByName(String contextName, String appName, String tableName, String recordId, String fieldName);
    
    
    //============================================get ID based on some conditions===========================
    
    /**
     * the id that has this name in the model library: flag 0 a context (s_context.context_name),
     * 1 an app (s_app.app_name), 2 a table (s_tableinfo.table_name)
     * 
     * @param name
     * @param flag 0, 1 or 2
     * @return the id, null when none has that name
     */
    public String getIdByName(String name, int flag);
    
    /**
     * real data ID which listed in the table
     * 
     * @param contextId
     * @param appId
     * @param tableId
     * @param pageination
     * @param pageSize
     * @return recordIds
     */
    public List<String> getTableRecordIDs(String contextId, String appId, String tableId, int pageination, int pageSize);
    
    /**
     * real data ID which listed in the table
     * 
     * @param keyId
     * @param pageination
     * @param pageSize
     * @return recordIds
     */
    public List<String> getTableRecordIDs(String keyId, int pageination, int pageSize);
    
}
