package com.fenmevex.interfaces.merge;

import java.util.Map;

/**
 * Write operations for records kept as field/value maps. A merge writes the given fields over any
 * existing ones and leaves the record's other fields as they are. A record that does not exist yet
 * is created. A record is addressed either by context, app and table IDs plus a record ID, or by
 * one total ID that carries both the record and field parts. In the bulk methods, the outer map
 * key is the record ID and the inner map holds field/value pairs. Each method returns an Integer
 * status: 1 when the write went through and 0 when it failed. The single-field methods change only
 * one hash field, while the record methods send all given fields in one call per record.
 */
public interface RtdbMerge {
	
	/**
	 * merge records to some table, given contextId, appId, tableId
	 * if records are not exist, then add the records
	 * 
	 * the input records is a map, the key of the map
	 * stands for the NONE-IDs of the records in a database
	 * 
	 * @param contextId
	 * @param appId
	 * @param tableId
	 * @param records
	 */
	public Integer mergeTableRecordsById(String contextId, String appId, String tableId, 
			Map<String, Map<String, String>> records);
	
	
	/**
	 * merge records to some table, given contextName, appName, tableName
	 * if records are not exist, then add the records
	 * 
	 * the input records is a map, the key of the map
	 * stands for the IDs or objectids or USER_IDs of the records in a database
	 * 
	 * @param contextName
	 * @param appName
	 * @param tableName
	 * @param records
	 */
	public Integer mergeTableRecordsByName(String contextName, String appName, String tableName, 
			Map<String, Map<String, String>> records);
	
	
	/**
	 * update some records to a table, given contextId, appId, tableId
	 * if records are not exist, then add the records
	 * 
	 * the input records is a map, the key of the map
	 * stands for the NONE-IDs of the records in a database
	 * 
	 * @param contextId
	 * @param appId
	 * @param tableId
	 * @param records
	 * @return
	 */
	public Integer mergeRecordsById(String contextId, String appId, String tableId, 
			Map<String, Map<String, String>> records);

	
	/**
	 * update some records to a table, given contextName, appName, tableName
	 * if records are not exist, then add the records
	 * 
	 * the input records is a map, the key of the map
	 * stands for the IDs or objectids or USER_IDs of the records in a database
	 * 
	 * @param contextName
	 * @param appName
	 * @param tableName
	 * @param records
	 * @return
	 */
	public Integer mergeRecordsByName(String contextName, String appName, String tableName, 
			Map<String, Map<String, String>> records);
	
	
	/**
	 * update a record to a table, given contextId, appId, tableId
	 * if a record is not exists, then add the record
	 * 
	 * the inputs recordId and record are a pair
	 * they both show the new version
	 * 
	 * @param record
	 * @return
	 */
	public Integer mergeRecordById(String contextId, String appId, String tableId, String recordId, Map<String, String> record);

	
	/**
	 * update a record to a table, given contextName, appName, tableName
	 * if a record is not exists, then add the record
	 * 
	 * the inputs recordId and record are a pair
	 * they both show the new version
	 * 
	 * @param contextName
	 * @param appName
	 * @param tableName
	 * @param record
	 * @return
	 */
	public Integer mergeRecordByName(String contextName, String appName, String tableName, String recordId, Map<String, String> record);
	
	
	/**
	 * update a record's fields
	 * 
	 * @param contextId
	 * @param appId
	 * @param tableId
	 * @param recordId
	 * @param record
	 * @return
	 */
	public Integer mergeRecordFieldsById(String contextId, String appId, String tableId, 
			String recordId, Map<String, String> record);
	
	/**
	 * update a record's fields
	 * 
	 * @param contextName
	 * @param appName
	 * @param tableName
	 * @param recordId
	 * @param record
	 * @return
	 */
	public Integer mergeRecordFieldsByName(String contextName, String appName, String tableName, 
			String recordId, Map<String, String> record);
	
	
	/**
	 * update a record's field, given contextId, appId, tableId
	 * 
	 * the inputs recordId, fieldId, fieldValue are three pairs
	 * they are the new versions
	 * 
	 * @param recordId
	 * @param field
	 * @param value
	 * @return
	 */
	public Integer mergeRecordFieldById(String contextId, String appId, String tableId, 
			String recordId, String field, String value);
	
	
	/**
	 * update a record's field, given the total id of the point
	 * 
	 * @param totalId
	 * @param value
	 * @return
	 */
	public Integer mergeRecordFieldById(String totalId, String value);
	
	
	/**
	 * update a record's field, given contextName, appName, tableName
	 * 
	 * the inputs recordId, fieldName, fieldValue are three pairs
	 * they are the new versions
	 * 
	 * @param recordId
	 * @param fieldName
	 * @param fieldValue
	 * @return
	 */
	public Integer mergeRecordFieldByName(String contextName, String appName, String tableName, 
			String recordId, String fieldName, String fieldValue);
	
	
	/**
	 * update multiple point values, given pointToValue pairs
	 * 
	 * @param fieldValues
	 * @return
	 */
	public Integer mergeFieldsById(Map<String, String> fieldValues);
}
