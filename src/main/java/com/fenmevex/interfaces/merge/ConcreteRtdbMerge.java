/*
 * Writes record field values into Redis hashes, creating them when absent, for tables addressed by
 * context, app and table. Whole-record writes end in the private mergeRecords, which pipelines one
 * HMSET per record and reports 1 on success and 0 on any exception; single-field writes use HSET,
 * and mergeFieldsById batches HSETs for total ids split by KeyUtil.splitTotalId. Name-based
 * methods resolve the names through ConcreteRtdbQuery and rename field keys to column ids before
 * delegating. Every path takes a Jedis connection from RtdbClient and gives it back in a finally
 * block.
 */
package com.fenmevex.interfaces.merge;

import com.fenmevex.common.KeyUtil;
import com.fenmevex.common.RtdbClient;
import com.fenmevex.common.RtdbConfig;
import com.fenmevex.interfaces.query.ConcreteRtdbQuery;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;

public class ConcreteRtdbMerge implements RtdbMerge {

	/**
	 * Used only to turn context, app, table and field names into ids.
	 */
	private ConcreteRtdbQuery query = new ConcreteRtdbQuery();

	@Override
	public Integer mergeTableRecordsById(String contextId, String appId,
			String tableId, Map<String, Map<String, String>> records) {
		return mergeRecords(contextId, appId, tableId, records);
	}

	@Override
	public Integer mergeTableRecordsByName(String contextName, String appName,
			String tableName, Map<String, Map<String, String>> records) {
		String contextId = query.getIdByName(contextName, 0);
		String appId = query.getIdByName(appName, 1);
		String tableId = query.getIdByName(tableName, 2);
		// Any name with no match stops the whole write before Redis is touched, returning 0.
		if (contextId == null || appId == null || tableId == null) {
			return 0;
		}
		// A field name the table does not have becomes a null field id, and the write then fails.
		// Each name is looked up once, however many records carry it.
		Map<String, String> fieldIds = new HashMap<String, String>();
		Map<String, Map<String, String>> recordsById = new HashMap<String, Map<String, String>>();
		for (Map.Entry<String, Map<String, String>> record : records.entrySet()) {
			Map<String, String> fields = null;
			if (record.getValue() != null) {
				fields = new HashMap<String, String>();
				for (Map.Entry<String, String> field : record.getValue().entrySet()) {
					if (!fieldIds.containsKey(field.getKey())) {
						fieldIds.put(field.getKey(), query.getFieldIdByName(tableId, field.getKey()));
					}
					fields.put(fieldIds.get(field.getKey()), field.getValue());
				}
			}
			// The record key is kept as given; only field names become ids, so {"temp": "21"} for
			// a column with id 7 becomes {"7": "21"}.
			recordsById.put(record.getKey(), fields);
		}
		return mergeTableRecordsById(contextId, appId, tableId, recordsById);
	}

	@Override
	public Integer mergeRecordsById(String contextId, String appId,
			String tableId, Map<String, Map<String, String>> records) {
		return mergeTableRecordsById(contextId, appId, tableId, records);
	}

	@Override
	public Integer mergeRecordsByName(String contextName, String appName,
			String tableName, Map<String, Map<String, String>> records) {
		return mergeTableRecordsByName(contextName, appName, tableName, records);
	}

	@Override
	public Integer mergeRecordById(String contextId, String appId,
			String tableId, String recordId, Map<String, String> record) {
		// Wraps the single record in a one-entry map so the batch path handles it.
		Map<String, Map<String, String>> records = new HashMap<String, Map<String, String>>();
		records.put(recordId, record);
		return mergeTableRecordsById(contextId, appId, tableId, records);
	}

	@Override
	public Integer mergeRecordByName(String contextName, String appName,
			String tableName, String recordId, Map<String, String> record) {
		Map<String, Map<String, String>> records = new HashMap<String, Map<String, String>>();
		records.put(recordId, record);
		return mergeTableRecordsByName(contextName, appName, tableName, records);
	}

	@Override
	public Integer mergeRecordFieldsById(String contextId, String appId,
			String tableId, String recordId, Map<String, String> record) {
		return mergeRecordById(contextId, appId, tableId, recordId, record);
	}

	@Override
	public Integer mergeRecordFieldsByName(String contextName, String appName,
			String tableName, String recordId, Map<String, String> record) {
		return mergeRecordByName(contextName, appName, tableName, recordId, record);
	}

	@Override
	public Integer mergeRecordFieldById(String contextId, String appId,
			String tableId, String recordId, String fieldId, String fieldValue) {
		// The connection passes to the helper below, which returns it to the pool in its finally
		// block.
		Jedis jedis = RtdbClient.getResource();
		return mergeRecords(jedis, KeyUtil.mergeId(contextId, appId, tableId, recordId), fieldId, fieldValue);
	}

	@Override
	public Integer mergeRecordFieldById(String totalId, String fieldValue) {
		Jedis jedis = RtdbClient.getResource();
		// The total id is split into the record key and the field id that address one hash field.
		Map<String, String> idMaps = KeyUtil.splitTotalId(totalId);
		return mergeRecords(jedis, idMaps.get("recordId"), idMaps.get("fieldId"), fieldValue);
	}

	@Override
	public Integer mergeRecordFieldByName(String contextName, String appName,
			String tableName, String recordId, String fieldName,
			String fieldValue) {
		Map<String, String> record = new HashMap<String, String>();
		record.put(fieldName, fieldValue);
		return mergeRecordByName(contextName, appName, tableName, recordId, record);
	}
	
	/**
	 * merge all field values of that records to none-field/values record in DB
	 * 
	 * @param contextId
	 * @param appId
	 * @param tableId
	 * @param records
	 */
	private Integer mergeRecords(String contextId, String appId, String tableId, Map<String, Map<String, String>> records) {
		Jedis jedis = RtdbClient.getResource();
		Pipeline pipeline = jedis.pipelined();
		Set<String> ids = records.keySet();
		try {
			int count = 0;
			for(String id:ids) {
				String recordId = KeyUtil.mergeId(contextId, appId, tableId, id);
				// With pipeline size N, a sync follows every N+1 queued HMSETs; e.g. N=2 and five
				// records sync after the third, then the last two at the end.
				if(count < RtdbConfig.getPipelineSize()) {
					pipeline.hmset(recordId, records.get(id));
					count ++;
				}
				else {
					pipeline.hmset(recordId, records.get(id));
					count = 0;
					pipeline.sync();
				}
			}
			pipeline.sync();
			// 1 is reported only when every sync finished without an exception; the caller gets no
			// count of records written.
			return 1;
		}
		catch (Exception e) {
			return 0;
		}
		finally {
			// Flushes anything still queued, even after an exception, before the connection goes
			// back to the pool. On a broken connection this fails too, and the status stands.
			try {
				pipeline.sync();
			}
			catch (Exception e) {
			}
			RtdbClient.returnResource(jedis);
		}
	}
	
	/**
	 * Writes one field with a direct HSET rather than a pipeline and owns the connection passed
	 * in, returning it whatever the outcome.
	 */
	private Integer mergeRecords (Jedis jedis, String recordId, String fieldId, String fieldValue) {
		try{
			jedis.hset(recordId, fieldId, fieldValue);
			return 1;
		}
		catch (Exception e) {
			return 0;
		}
		finally {
			RtdbClient.returnResource(jedis);
		}
	}
	@Override
	public Integer mergeFieldsById(Map<String, String> fieldValues) {
		Jedis jedis = RtdbClient.getResource();
		Pipeline pipeline = jedis.pipelined();
		Set<String> totalIds = fieldValues.keySet();
		try {
			int count = 0;
			for(String totalId:totalIds) {
				// Each total id is split twice, once for the record key and once for the field id.
				String recordId = KeyUtil.splitTotalId(totalId).get("recordId");
				String fieldId = KeyUtil.splitTotalId(totalId).get("fieldId");
				if(count < RtdbConfig.getPipelineSize()) {
					pipeline.hset(recordId, fieldId, fieldValues.get(totalId));
					count ++;
				}
				else {
					pipeline.hset(recordId, fieldId, fieldValues.get(totalId));
					count = 0;
					pipeline.sync();
				}
			}
			pipeline.sync();
			// Same status rule as the record path: 1 after all syncs, 0 on any exception, with a
			// last sync attempted in finally.
			return 1;
		}
		catch (Exception e) {
			return 0;
		}
		finally {
			try {
				pipeline.sync();
			}
			catch (Exception e) {
			}
			RtdbClient.returnResource(jedis);
		}
	}
}
