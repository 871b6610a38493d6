package com.fenmevex.interfaces.delete;

import java.util.List;

/**
 * Deletion of records, or of whole tables, kept in the real time database. The ById methods take
 * context, app and table IDs, and record keys are built from those parts. The ByName methods take
 * names as found in the database. Each method reports its outcome as a boolean.
 */
public interface RtdbDelete {

	/**
	 * delete the whole table, given the contextId, appId, tableId
	 * 
	 * @param contextId
	 * @param appId
	 * @param tableId
	 * @return true or false
	 */
	public boolean deleteTableRecordsById(String contextId, String appId, String tableId);

	/**
	 * delete the records of a table, if you give the contextName, appName,
	 * tableName which you can find in the database
	 * 
	 * @param contextName
	 * @param appName
	 * @param tableName
	 * @return true or false
	 */
	public boolean deleteTableRecordsByName(String contextName, String appName, String tableName);

	/**
	 * delete some records from a table
	 * 
	 * @param contextId
	 * @param appId
	 * @param tableId
	 * @param recordIds
	 * 
	 * the input should be the real IDs of the database, which are listed in the table
	 * 
	 * @return true or false
	 */
	public boolean deleteRecordsById(String contextId, String appId, String tableId, List<String> recordIds);

	/**
	 * delete some records from a table by names
	 * 
	 * @param contextName
	 * @param appName
	 * @param tableName
	 * @param recordIds
	 * @return
	 */
	public boolean deleteRecordsByName(String contextName, String appName, String tableName, List<String> recordIds);

	/**
	 * delete a record
	 * 
	 * @param contextId
	 * @param appId
	 * @param tableId
	 * @param recordId
	 * 
	 * the input should be the real ID of the database, which are listed in the table
	 * 
	 * @return true or false
	 */
	public boolean deleteRecordById(String contextId, String appId, String tableId, String recordId);

	/**
	 * delete a record by name
	 * 
	 * @param contextName
	 * @param appName
	 * @param tableName
	 * @param recordId
	 * @return
	 */
	public boolean deleteRecordByName(String contextName, String appName, String tableName, String recordId);

}
