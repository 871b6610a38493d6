/*
 * Deletes records of Redis-backed tables, where each table key holds a sorted set listing the hash
 * keys of its records. Keys come from KeyUtil.mergeId over the context, app and table ids.
 * Name-based methods resolve names through ConcreteRtdbQuery.getIdByName with flags 0, 1 and 2,
 * then call the id-based ones. Commands go through a pipeline on a Jedis connection taken from
 * RtdbClient and returned in finally.
 */
package com.fenmevex.interfaces.delete;

import com.fenmevex.common.KeyUtil;
import com.fenmevex.common.RtdbClient;
import com.fenmevex.common.RtdbConfig;
import com.fenmevex.interfaces.query.ConcreteRtdbQuery;
import com.fenmevex.interfaces.query.RtdbQuery;

import java.util.List;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;

public class ConcreteRtdbDelete implements RtdbDelete {
	
	private RtdbQuery query = new ConcreteRtdbQuery();
	
	@Override
	public boolean deleteTableRecordsById(String contextId, String appId, String tableId) {
		Jedis jedis = RtdbClient.getResource();
		try {
			Pipeline pipeline = jedis.pipelined();
			String newTableId = KeyUtil.mergeId(contextId, appId, tableId, null);
			// The members are already full record keys, so they are deleted as they stand; the
			// range 0 to -1 takes every member.
			Set<String> recordIds = jedis.zrange(newTableId, 0, -1);
			
			int count = 0;
			for(String recordId:recordIds) {
				// With a pipeline size of N, the first N deletes are only queued and the N+1th
				// triggers a sync, so the pipeline flushes every N+1 commands; the sync after the
				// loop sends the rest.
				if(count< RtdbConfig.getPipelineSize()) {
					pipeline.del(recordId);
					count ++;
				}
				else {
					pipeline.del(recordId);
					count = 0;
					pipeline.sync();
				}
			}
			pipeline.sync();
			// The index set is dropped only after every record delete has been synced.
			pipeline.del(newTableId);
			pipeline.sync();
			return true;
		}
		finally {
			RtdbClient.returnResource(jedis);
		}
	}

	@Override
	public boolean deleteTableRecordsByName(String contextName, String appName,
			String tableName) {
		return deleteTableRecordsById(query.getIdByName(contextName, 0), query.getIdByName(appName, 1),
				query.getIdByName(tableName, 2));
	}

	@Override
	public boolean deleteRecordsById(String contextId, String appId,
			String tableId, List<String> recordIds) {
		String[] newRecordIds = recordIds.toArray(new String[0]);
		return delete(contextId, appId, tableId, newRecordIds);
	}

	@Override
	public boolean deleteRecordsByName(String contextName, String appName,
			String tableName, List<String> recordIds) {
		return deleteRecordsById(query.getIdByName(contextName, 0), query.getIdByName(appName, 1),
				query.getIdByName(tableName, 2), recordIds);
	}

	@Override
	public boolean deleteRecordById(String contextId, String appId,
			String tableId, String recordId) {
		return delete(contextId, appId, tableId, recordId);
	}

	@Override
	public boolean deleteRecordByName(String contextName, String appName,
			String tableName, String recordId) {
		return deleteRecordById(query.getIdByName(contextName, 0), query.getIdByName(appName, 1),
				query.getIdByName(tableName, 2), recordId);
	}

	
	
	/**
	 * delete records
	 * 
	 * @param contextId
	 * @param appId
	 * @param tableId
	 * @param recordIds
	 * @return
	 */
	private boolean delete(String contextId, String appId, String tableId, String... recordIds) {
		Jedis jedis = RtdbClient.getResource();
		try {
			Pipeline pipeline = jedis.pipelined();
			// Each DEL and ZREM is queued inside one MULTI, so every record hash and its entry in
			// the table's sorted set are removed together when EXEC runs.
			pipeline.multi();
			String newTableId = KeyUtil.mergeId(contextId, appId, tableId, null);
			int count = 0;
			for(String recordId:recordIds) {
				String newRecordId = KeyUtil.mergeId(contextId, appId, tableId, recordId);
				if(count < RtdbConfig.getPipelineSize()) {
					pipeline.del(newRecordId);
					pipeline.zrem(newTableId, newRecordId);
					count++;
				}
				else {
					pipeline.del(newRecordId);
					pipeline.zrem(newTableId, newRecordId);
					count = 0;
					pipeline.sync();
				}
			}
			pipeline.exec();
			pipeline.sync();
			return true;
		}
		finally {
			RtdbClient.returnResource(jedis);
		}
	}
}
