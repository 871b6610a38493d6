/*
 * Reads records, fields and single point values from Redis hashes, with each table's record keys
 * held in a sorted set, and resolves context, app, table and field names to ids through SQL
 * lookups in DataBaseConnect. Id-based methods build full record keys, from a page of the sorted
 * set or by merging given record ids, borrow a Jedis connection and pass it to a pipelined helper:
 * queryRecords for whole hashes, queryFields for chosen fields, queryPoints for single fields.
 * Each helper returns the connection in finally, so it owns the connection once passed. Name-based
 * methods convert names to ids and delegate.
 */
package com.fenmevex.interfaces.query;

import com.fenmevex.common.DataBaseConnect;
import com.fenmevex.common.KeyUtil;
import com.fenmevex.common.RtdbClient;
import com.fenmevex.common.RtdbConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;

/**
 * query from RTDB with given parameters.
 */

public class ConcreteRtdbQuery implements RtdbQuery {
	
	/**
	 * Read once when the class loads, so later changes to the configured size do not reach these
	 * queries.
	 */
	private static long PIPELINE_SIZE = RtdbConfig.getPipelineSize();
	public ConcreteRtdbQuery() {}
	
	@Override
	public Map<String, Map<String, String>> getTableRecordsById(String contextId, String appId, String tableId) {
		// Page 0 with size 0 gives begin (0-1)*0 = 0 and end 0*0-1 = -1 in getRecordIds, a ZRANGE
		// over the whole set.
		return getTableRecordsById(contextId, appId, tableId, 0, 0);
	}
	
	@Override
	public Map<String, Map<String, String>> getTableRecordsById(String contextId, String appId, String tableId, 
			int pageination, int pageSize) {
		Jedis jedis = RtdbClient.getResource();
		// getRecordIds pages the table's sorted set on this connection, then queryRecords reads
		// each hash and returns the connection.
		return queryRecords(jedis, getRecordIds(jedis, contextId, appId, tableId, pageination, pageSize));
	}
	
	@Override
	public Map<String, Map<String, String>> getRecordsById(String contextId,
			String appId, String tableId, List<String> recordIds) {
		// Record keys here come from the given ids, not from the sorted set, so ids outside the
		// table are still looked up and dropped only when their hash is empty.
		return queryRecords(RtdbClient.getResource(), getRecordIds(contextId, appId, tableId, recordIds));
	}
	
	@Override
	public Map<String, Map<String, String>> getRecordById(String contextId, String appId,
			String tableId, String recordId) {
		return getRecordsById(contextId, appId, tableId, Arrays.asList(recordId));
	}
	
	@Override
	public Map<String, Map<String, String>> getTableFieldsById(String contextId,
			String appId, String tableId, List<String> fieldIds) {
		Jedis jedis = RtdbClient.getResource();
		// The whole table, through the 0/0 page, with the chosen fields read by one HMGET per
		// record.
		return queryFields(jedis, getRecordIds(jedis, contextId, appId, tableId, 0, 0), fieldIds.toArray(new String[0]));
	}
	
	@Override
	public Map<String, Map<String, String>> getRecordFieldsById(String contextId,
			String appId, String tableId, String recordId, List<String> fieldIds) {
		Jedis jedis = RtdbClient.getResource();
		// The record id is merged into a key directly, without a ZRANGE, so this connection is
		// used only by queryFields.
		return queryFields(jedis, getRecordIds(contextId, appId, tableId, Arrays.asList(recordId)), fieldIds.toArray(new String[0]));
	}
	
	@Override
	public Map<String, Map<String, String>> getRecordFieldById(String contextId,
			String appId, String tableId, String recordId, String fieldId) {
		Jedis jedis = RtdbClient.getResource();
		return queryFields(jedis, getRecordIds(contextId, appId, tableId, Arrays.asList(recordId)), fieldId);
	}
	
	@Override
	public Map<String, String> getPointValue(String pointId) {
		// The point id is a total id that queryPoints splits into record key and field id.
		return queryPoints(RtdbClient.getResource(), Arrays.asList(pointId));
	}
	
	@Override
	public Map<String, String> getPointValues(List<String> pointIds) {
		return queryPoints(RtdbClient.getResource(), pointIds);
	}
	
	@Override
	public Map<String, Map<String, String>> getTableRecordsByName(String contextName,
			String appName, String tableName) {
		return getTableRecordsByName(contextName, appName, tableName, 0, 0);
	}
	
	@Override
	public Map<String, Map<String, String>> getTableRecordsByName(String contextName,
			String appName, String tableName, int pageination, int pageSize) {
		return getTableRecordsById(getIdByName(contextName, 0), getIdByName(appName, 1), getIdByName(tableName, 2),
				pageination, pageSize);
	}
	
	@Override
	public Map<String, Map<String, String>> getRecordsByName(String contextName,
			String appName, String tableName, List<String> recordIds) {
		return getRecordsById(getIdByName(contextName, 0), getIdByName(appName, 1), getIdByName(tableName, 2), recordIds);
	}
	
	@Override
	public Map<String, Map<String, String>> getRecordByName(String contextName,
			String appName, String tableName, String recordId) {
		return getRecordsByName(contextName, appName, tableName, Arrays.asList(recordId));
	}
	
	@Override
	public Map<String, Map<String, String>> getTableFieldsByName(
			String contextName, String appName, String tableName,
			List<String> fieldNames) {
		return getFieldsByName(contextName, appName, tableName, null, fieldNames);
	}
	@Override
	public Map<String, Map<String, String>> getRecordFieldsByName(
			String contextName, String appName, String tableName, 
			String recordId, List<String> fieldNames) {
		return getFieldsByName(contextName, appName, tableName, recordId, fieldNames);
	}
	
	@Override
	public Map<String, Map<String, String>> getRecordFieldByName(
			String contextName, String appName, String tableName,String recordId, String fieldName) {
		return getRecordFieldsByName(contextName, appName, tableName, recordId, Arrays.asList(fieldName));
	}
	
	@Override
	public String getIdByName(String name, int flag) {
		// The flag indexes this array, so 0 looks up a context, 1 an app and 2 a table; any other
		// value throws ArrayIndexOutOfBoundsException.
		String[] sqls = { "select c.id from s_context c where c.context_name = ?", "select a.id from s_app a where a.app_name = ?",
				"select t.id from s_tableinfo t where t.table_name = ?" };
		List<Vector<String>> dataList = DataBaseConnect.executeQuery(sqls[flag], new String[] { "id" }, name);
		// Only the first row's id is used if several rows share the name.
		return dataList.isEmpty() ? null : dataList.get(0).get(0);
	}
	
	/**
	 * The column_id of the field that has this column name in the table, or "0" for ID, the field
	 * where DownLoad keeps the ID column; null when the table has no such field.
	 */
	public String getFieldIdByName(String tableId, String fieldName) {
		// Case-insensitive and answered without a query.
		if ("ID".equalsIgnoreCase(fieldName)) {
			return "0";
		}
		List<Vector<String>> dataList = DataBaseConnect.executeQuery(
				"select c.column_id from s_columninfo c where c.table_id = ? and c.column_name = ?",
				new String[] { "column_id" }, tableId, fieldName);
		return dataList.isEmpty() ? null : dataList.get(0).get(0);
	}
	
	@Override
	public List<String> getTableRecordIDs(String contextId, String appId, String tableId, int pageination, int pageSize) {
		String keyId = KeyUtil.mergeId(contextId, appId, tableId, null);
		return getTableRecordIDs(keyId, pageination, pageSize);
	}
	
	@Override
	public List<String> getTableRecordIDs(String keyId, int pageination, int pageSize) {
		Jedis jedis = RtdbClient.getResource();
		// For page p and size s the range is (p-1)*s to p*s-1, e.g. p=2, s=10 gives 10 to 19; p=0,
		// s=0 gives 0 to -1, the whole set.
		int begin = (pageination - 1) * pageSize;
		int end = pageination * pageSize - 1;
		List<String> recordIds = new ArrayList<String>();
		try {
			// The members are copied into a list so the connection can be returned before the
			// caller gets the result.
			recordIds.addAll(jedis.zrange(keyId, begin, end));
		}
		finally {
			RtdbClient.returnResource(jedis);
		}
		return recordIds;
	}
	
//========================================================================================	
//============================All private functions===================================
	/**
	 * the fields of one record, or of the whole table when recordId is null, asked and keyed by their
	 * names; a name that the table does not have is left out
	 */
	private Map<String, Map<String, String>> getFieldsByName(String contextName, String appName, String tableName,
			String recordId, List<String> fieldNames) {
		String contextId = getIdByName(contextName, 0);
		String appId = getIdByName(appName, 1);
		String tableId = getIdByName(tableName, 2);
		// Maps each found field id back to its name so the results can be re-keyed; names with no
		// id are dropped here, and two names with the same id keep the later one.
		Map<String, String> fieldIdNames = new HashMap<String, String>();
		for (String fieldName : fieldNames) {
			String fieldId = getFieldIdByName(tableId, fieldName);
			if (fieldId != null) {
				fieldIdNames.put(fieldId, fieldName);
			}
		}
		Map<String, Map<String, String>> resultSet = new TreeMap<String, Map<String, String>>();
		// Nothing is asked of Redis when no name resolved.
		if (fieldIdNames.isEmpty()) {
			return resultSet;
		}
		List<String> fieldIds = new ArrayList<String>(fieldIdNames.keySet());
		// Whole-table reads key the records by their full Redis keys from the sorted set,
		// single-record reads by the merged key of the given id.
		Map<String, Map<String, String>> records = recordId == null
				? getTableFieldsById(contextId, appId, tableId, fieldIds)
				: getRecordFieldsById(contextId, appId, tableId, recordId, fieldIds);
		for (Map.Entry<String, Map<String, String>> record : records.entrySet()) {
			Map<String, String> fields = new HashMap<String, String>();
			for (Map.Entry<String, String> field : record.getValue().entrySet()) {
				// Field ids returned by queryFields are turned back into the names the caller
				// asked with.
				fields.put(fieldIdNames.get(field.getKey()), field.getValue());
			}
			resultSet.put(record.getKey(), fields);
		}
		return resultSet;
	}
	
	/**
	 * query records with multiple recordIds
	 * 
	 * @param jedis
	 * @param recordIds
	 * @return
	 */
	private Map<String, Map<String, String>> queryRecords(Jedis jedis, Set<String> recordIds) {
		try {
			Pipeline pipeline = jedis.pipelined();
			Map<String, Response<Map<String,String>>> resultSetTemp = new TreeMap<String, Response<Map<String, String>>>();
			Map<String, Map<String, String>> resultSet = new TreeMap<String, Map<String, String>>();
		
			int count = 0;
			// With size N, a sync follows every N+1 queued HGETALLs; the final sync sends the
			// rest.
			for(String recordId:recordIds) {
				if(count < PIPELINE_SIZE) {
					resultSetTemp.put(recordId, pipeline.hgetAll(recordId));
					count ++;
				}
				else {
					resultSetTemp.put(recordId, pipeline.hgetAll(recordId));
					pipeline.sync();
					count = 0;
				}
			}
			pipeline.sync();

			// Responses can be read only after a sync; HGETALL of a missing key gives an empty
			// map, so those records are left out.
			for(String recordId:recordIds) {
				if (!resultSetTemp.get(recordId).get().isEmpty()) {
					resultSet.put(recordId, resultSetTemp.get(recordId).get());
				}
			}
			return resultSet;
		}
		finally {
			RtdbClient.returnResource(jedis);
		}
	}
	
	/**
	 * query fields with given recordIds
	 * 
	 * @param jedis
	 * @param recordIds
	 * @param fieldIds
	 * @return
	 */
	private Map<String, Map<String, String>> queryFields(Jedis jedis, Set<String> recordIds, String...fieldIds){
		try {
			Pipeline pipeline = jedis.pipelined();
			Map<String, Map<String, String>> resultSet = new TreeMap<String, Map<String, String>>();
			Map<String, Response<List<String>>> resultSetTemp = new TreeMap<String, Response<List<String>>>();
			int count = 0;
			for(String recordId:recordIds) {
				if(count < PIPELINE_SIZE) {
					resultSetTemp.put(recordId, pipeline.hmget(recordId, fieldIds));
					count ++;
				}
				else {
					resultSetTemp.put(recordId, pipeline.hmget(recordId, fieldIds));
					count = 0;
					pipeline.sync();
				}
			}
			pipeline.sync();
			// Unlike queryRecords, a record with none of the fields still appears, with an empty
			// map.
			for(Map.Entry<String, Response<List<String>>> entry:resultSetTemp.entrySet()) {
				List<String> fieldValues = entry.getValue().get();
				Map<String, String> record = new HashMap<String, String>();
				// HMGET answers in the order of fieldIds, so index i pairs each value with its id;
				// null values, for missing fields, are skipped.
				for (int i = 0; i < fieldIds.length; i++) {
					if (fieldValues.get(i) != null) {
						record.put(fieldIds[i], fieldValues.get(i));
					}
				}
				resultSet.put(entry.getKey(), record);
			}
			return resultSet;
		}
		finally {
			RtdbClient.returnResource(jedis);
		}
	}
	
	/**
	 * query points with given pointIds
	 * 
	 * @param jedis
	 * @param pointIds
	 * @return
	 */
	private Map<String, String> queryPoints(Jedis jedis, List<String> pointIds){
		try {
			Map<String, String> pointValues = new TreeMap<String, String>();
			Map<String, Response<String>> pointValuesTemp = new TreeMap<String, Response<String>>();
			Pipeline pipeline = jedis.pipelined();
			int count = 0;
			for(String pointId:pointIds) {
				// Each point id is split into the hash key and the field that HGET reads.
				Map<String, String> idMap = KeyUtil.splitTotalId(pointId);
				if(count < PIPELINE_SIZE) {
					pointValuesTemp.put(pointId, pipeline.hget(idMap.get("recordId"), idMap.get("fieldId")));
					count ++;
				}
				else {
					pointValuesTemp.put(pointId, pipeline.hget(idMap.get("recordId"), idMap.get("fieldId")));
					count = 0;
					pipeline.sync();
				}
			}
			pipeline.sync();
			// Points with no value are left out of the result.
			for(Map.Entry<String, Response<String>> entry:pointValuesTemp.entrySet()) {
				String pointValue = entry.getValue().get();
				if(pointValue != null) {
					pointValues.put(entry.getKey(), pointValue);
				}
			}
			return pointValues;
		}
		finally {
			RtdbClient.returnResource(jedis);
		}
	}
	
	/**
	 * get the recordIds of one page of a table given by some parameters
	 * 
	 * @param jedis
	 * @param contextId
	 * @param appId
	 * @param tableId
	 * @return
	 */
	private Set<String> getRecordIds(Jedis jedis, String contextId, String appId, String tableId, int pageination, int pageSize) {
		
		String newTableId = KeyUtil.mergeId(contextId, appId, tableId, null);
		// Same page arithmetic as getTableRecordIDs; 0 and 0 select the whole set.
		int begin = (pageination - 1) * pageSize;
		int end = pageination * pageSize - 1;
		try {
			// On success the connection stays open for the helper the caller passes it to.
			return jedis.zrange(newTableId, begin, end);
		}
		catch (RuntimeException e) {
			// The query helper that would give the connection back does not run then.
			RtdbClient.returnResource(jedis);
			throw e;
		}
	}
	
	/**
	 * transform recordIds to encoded recordIds, given contextId, appId, tableId
	 * 
	 * @param contextId
	 * @param appId
	 * @param tableId
	 * @param recordIds
	 * @return
	 */
	private Set<String> getRecordIds(String contextId, String appId, String tableId, List<String> recordIds) {
		// A TreeSet drops duplicate ids and sorts the keys, so each record is fetched once.
		Set<String> newRecordIds = new TreeSet<String>();
		for(String recordId:recordIds) {
			newRecordIds.add(KeyUtil.mergeId(contextId, appId, tableId, recordId));
		}
		return newRecordIds;
	}

}
