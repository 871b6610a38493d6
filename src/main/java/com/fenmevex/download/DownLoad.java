/*
 * Loads model metadata from a relational database and copies table rows into a Redis store. The
 * static block runs when the class loads and fills three shared maps: contexts, apps (each app is
 * also added to its context's app list) and system tables. main parses the options and checks the
 * app and requested table ids with checkByDownLoad. It then runs systemTableDownLoad, dataDownLoad
 * and expand in that order, each of which clears keys, queues writes on a Jedis pipeline and syncs
 * before returning the connection. Each record becomes a hash from column id to value, and each
 * table gets a sorted set of its record keys.
 */
package com.fenmevex.download;

import com.fenmevex.args4j.DownLoadArgs;
import com.fenmevex.common.DataBaseConnect;
import com.fenmevex.common.KeyUtil;
import com.fenmevex.common.RtdbClient;
import com.fenmevex.interfaces.query.ConcreteRtdbQuery;
import com.fenmevex.interfaces.query.RtdbQuery;
import com.fenmevex.model.AppInfo;
import com.fenmevex.model.ColumnInfo;
import com.fenmevex.model.ContextInfo;
import com.fenmevex.model.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;

/**
 * Every method is static and reads the shared maps filled by the static block, so the maps are
 * loaded before main runs.
 */
public class DownLoad {
	// <contextID, ContextInfo>
	public static Hashtable<String, ContextInfo> id_context_List = new Hashtable<String, ContextInfo>();
	// <appID, AppInfo>
	public static Hashtable<String, AppInfo> id_app_List = new Hashtable<String, AppInfo>();
	// <TableID, TableInfo>
	public static Hashtable<String, TableInfo> systemTableID_tableInfo = new Hashtable<String, TableInfo>();

	static {
		// The left join gives one row per context and app pair; a context with no app still yields
		// a row with null app columns, so the context is stored but no app is.
		String[] colNames1 = new String[] { "context_id", "context_name","context_cn_name", "c_describe", "app_id",
				"app_name", "app_cn_name", "a_describe" };
		String sqlStr = "select c.id as context_id, c.context_name, c.context_cn_name, c.describe as c_describe, a.id as app_id, a.app_name, a.app_cn_name, a.describe as a_describe from s_context c left join s_app a on a.context = c.id";
		List<Vector<String>> dataList = DataBaseConnect.executeQuery(sqlStr, colNames1);
		for (Vector<String> recode : dataList) {

			// 1-加载 context 信息
			String contextID = recode.get(0);
			// A context repeats on every row for each of its apps. Only the first row creates the
			// ContextInfo, so later apps attach to that same object.
			if (!id_context_List.containsKey(contextID)) {
				ContextInfo contextInfo = new ContextInfo(contextID, recode.get(1), recode.get(2), recode.get(3));
				id_context_List.put(contextID, contextInfo);
			}

			// 加载 app 信息
			if (recode.get(4) != null) {
				String appID = recode.get(4);
				// A repeated app id is skipped, so each app is added to its context's list only
				// once.
				if (!id_app_List.containsKey(appID)) {
					AppInfo appInfo = new AppInfo(appID, recode.get(5), recode.get(6), recode.get(7),
							recode.get(0));
					id_app_List.put(appID, appInfo);
					id_context_List.get(contextID).getAppList().add(appInfo);
				}
			}
		}

		// Only tables flagged issystemtable = '1' are kept here. They have a null app and no
		// columns.
		String[] tableInfocolNames = { "id", "table_name", "table_cn_name", "describe" };
		sqlStr = "select t.id, t.table_name, t.table_cn_name, t.describe from s_tableinfo t where t.issystemtable = '1'";
		dataList = DataBaseConnect.executeQuery(sqlStr, tableInfocolNames);
		// 加载表信息
		for (Vector<String> recode : dataList) {
			TableInfo tableInfo = new TableInfo(recode.get(0), recode.get(1), recode.get(2), recode.get(3), null);
			systemTableID_tableInfo.put(tableInfo.getId(), tableInfo);
		}

	}

	/**
	 * Fails by throwing an Exception whose message main prints. The app name must equal a cached
	 * name exactly, with case counted.
	 */
	public static void checkByDownLoad(String appName, ArrayList<String> tableIDList) throws Exception {
		// 检查，应用是否存在
		boolean isExistApp = false;
		for (AppInfo appInfo : id_app_List.values()) {
			if (appInfo.getAppName().equals(appName)) {
				isExistApp = true;
				break;
			}
		}
		if (!isExistApp) {
			throw new Exception("请检查应用名，该应用在模型库中不存在!!!");
		}

		String[] colNames2 = new String[] { "app_id", "table_id" };
		// find_in_set matches when the app id is one of the comma-separated ids in t.app.
		// Single quotes in the name are doubled so it stays inside the string literal.
		String sqlStr = "select a.id as app_id, t.id as table_id from s_tableinfo t"
				+ " inner join s_app a on find_in_set(a.id, t.app) > 0 and a.app_name = '" + appName.replace("'", "''") + "'";
		List<Vector<String>> dataList = DataBaseConnect.executeQuery(sqlStr, colNames2);
		// An empty join result means no table lists this app, even though the app name exists.
		if (dataList.isEmpty()) {
			throw new Exception(appName + "应用不存在需要下装的表!!!");
		}

		// An empty list means every table of the app is wanted, so no ids are checked. Otherwise
		// every missing id is gathered before throwing, so one message names all of them: a
		// request for [1001, 1002] where only 1001 is linked reports [1002].
		if (tableIDList.size() > 0) {
			ArrayList<String> noExistTables = new ArrayList<String>();
			for (String tableID : tableIDList) {
				boolean isExist = false;
				for (Vector<String> data : dataList) {
					if (data.get(1).equals(tableID)) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					noExistTables.add(tableID);
				}
			}
			if (noExistTables.size() > 0) {
				throw new Exception(appName + "应用不存在需要下装的表号: " + noExistTables.toString());
			}
		}
	}

	/**
	 * Returns "-1" when no app has this name. If names repeat, the first match in Hashtable
	 * iteration order wins.
	 */
	public static String getAppIDByAppName(String appName) {
		String appID = "-1";
		for (AppInfo appInfo : id_app_List.values()) {
			if (appInfo.getAppName().equals(appName)) {
				appID = appInfo.getAppID();
				break;
			}
		}
		return appID;
	}

	/**
	 * Same lookup as getAppIDByAppName, but it returns the whole AppInfo, or null when nothing
	 * matches.
	 */
	public static AppInfo getAppInfoByAppName(String appName) {
		AppInfo app = null;
		for (AppInfo appInfo : id_app_List.values()) {
			if (appInfo.getAppName().equals(appName)) {
				app = appInfo;
				break;
			}
		}
		return app;
	}

	// 加载系统表
	private static void systemTableDownLoad() {
		// key: tableID, value: table
		Hashtable<String, TableInfo> tableID_tableInfo = new Hashtable<String, TableInfo>();
		// Builds its own map of system tables, apart from the static one, so that columns can be
		// attached to fresh TableInfo objects.
		String[] tableInfocolNames = { "id", "table_name", "table_cn_name", "describe" };
		String sqlStr = "select t.id, t.table_name, t.table_cn_name, t.describe from s_tableinfo t where t.issystemtable = '1'";
		List<Vector<String>> dataList = DataBaseConnect.executeQuery(sqlStr, tableInfocolNames);
		// 加载表信息
		for (Vector<String> recode : dataList) {
			System.out.println(recode);
			TableInfo tableInfo = new TableInfo(recode.get(0), recode.get(1), recode.get(2), recode.get(3), null);
			tableID_tableInfo.put(tableInfo.getId(), tableInfo);
		}

		String[] colInfoColNames = { "id", "column_id", "table_id", "column_name", "column_cn_name", "describe",
				"data_type", "isdownload", "isforeign" };
		// Uses the same system-table filter as the table query above, so each column's table id is
		// expected among that map's keys.
		sqlStr = "select c.id, c.column_id, c.table_id, c.column_name, c.column_cn_name, c.describe, c.data_type, c.isdownload, c.isforeign from s_columninfo c where c.isdownload = '1' and c.table_id in (select t.id from s_tableinfo t where t.issystemtable = '1')";
		dataList = DataBaseConnect.executeQuery(sqlStr, colInfoColNames);
		// 加载字段信息
		for (Vector<String> recode : dataList) {
			ColumnInfo columnInfo = new ColumnInfo(recode.get(0), recode.get(1), recode.get(2), recode.get(3),
					recode.get(4), recode.get(5), recode.get(6), recode.get(7).equals("1"), recode.get(8).equals("1"));
			TableInfo tableInfo = tableID_tableInfo.get(columnInfo.getTableID());
			tableInfo.getColumnInfoList().add(columnInfo);

			// Every column loaded here already has isdownload = '1', so any table with at least
			// one column is marked for download.
			if (!tableInfo.isDownLoad() && columnInfo.isDownLoad()) {
				tableInfo.setDownLoad(true);
			}
		}

		// insert to Redis
		Jedis jedis = RtdbClient.getResource();
		Pipeline pipeline = jedis.pipelined();

		// 清除已存在表的记录信息
		System.out.println("清除已存在的表...");
		// Old data goes first. For each system table, the record keys the query lists are deleted,
		// then the key named by the table id itself.
		if (tableID_tableInfo != null && tableID_tableInfo.size() != 0) {
			RtdbQuery query = new ConcreteRtdbQuery();
			for (String tableID : tableID_tableInfo.keySet()) {
				List<String> recordIDs = query.getTableRecordIDs(tableID, 0, 0);
				for (String recordID : recordIDs) {
					pipeline.del(recordID);
				}
				pipeline.del(tableID);
			}
			// Flushes the deletes before any new writes are queued, so the rewrite starts from an
			// empty index.
			pipeline.sync();

			Enumeration<TableInfo> tableInfoList = tableID_tableInfo.elements();
			while (tableInfoList.hasMoreElements()) {
				TableInfo tableInfo = tableInfoList.nextElement();
				if (tableInfo.isDownLoad()) {
					String tableName = tableInfo.getTableName();
					String tableID = tableInfo.getId();
					if (!tableInfo.getColumnInfoList().isEmpty()) {
						ArrayList<String> columnNameList = new ArrayList<String>();
						ArrayList<String> columnIDList = new ArrayList<String>();
						// ID always sits at position 0 with column id "0", so position j in each
						// result row lines up with columnIDList entry j.
						columnNameList.add("ID");
						columnIDList.add("0");

						long startSql = System.currentTimeMillis();

						String dataSql = "select ID,";
						for (ColumnInfo columnInfo : tableInfo.getColumnInfoList()) {
							// Columns named ID in any case are left out, because ID is already the
							// first column selected.
							if (columnInfo.isDownLoad() && !columnInfo.getColumnName().equalsIgnoreCase("ID")) {
								dataSql += " " + columnInfo.getColumnName() + ",";
								columnNameList.add(columnInfo.getColumnName());
								columnIDList.add(String.valueOf(columnInfo.getColumnID()));
							}
						}
						// Drops the trailing comma. For columns NAME and VAL this gives "select
						// ID, NAME, VAL from T"; with no other column it gives "select ID from T".
						dataSql = dataSql.substring(0, (dataSql.length() - 1)) + " from " + tableName;
						dataList = DataBaseConnect.executeQuery(dataSql, columnNameList);

						long endSql = System.currentTimeMillis();
						System.out.println("use time: " + (endSql - startSql) + ", sql: " + dataSql);

						long startTime = System.currentTimeMillis();
						for (Vector<String> recode : dataList) {
							Map<String, String> values = new Hashtable<String, String>();
							for (int j = 0; j < columnIDList.size(); j++) {
								// Hashtable rejects null values, so a null cell is stored as an
								// empty string.
								values.put(columnIDList.get(j), recode.get(j) != null ? recode.get(j) : "");
							}
							// 记录ID
							String key = tableID + KeyUtil.KEY_SEPARATOR + recode.get(0);
							// The record key is the table id, the separator and the row's ID
							// value. hmset writes the listed fields onto that hash.
							pipeline.hmset(key, values);

							// 数据索引
							// Every member gets score 0, so the table's index set orders records
							// only by key text.
							pipeline.zadd(tableID, 0, key);
						}
						// One sync per table sends that table's writes before the timing line is
						// printed.
						pipeline.sync();
						long endTime = System.currentTimeMillis();
						System.out.println("use time: " + (endTime - startTime) + ", " + dataList.size()
								+ " record: downLoad " + tableName);
					}
				}
			}
			// disconnect DataBase;
			DataBaseConnect.disConnect();
		}
		// The Redis connection is returned in every case, whether or not any system tables were
		// found.
		RtdbClient.returnResource(jedis);
	}

	/**
	 * An unknown app name prints an error and returns instead of throwing, so the steps that main
	 * runs after this one still go ahead.
	 */
	public static void dataDownLoad(String appName, ArrayList<String> tableIDList) {

		AppInfo appInfo = getAppInfoByAppName(appName);
		if (appInfo == null) {
			System.err.println("请检查应用名，该应用在模型库中不存在!!!");
			return;
		}

		String contextID = appInfo.getContextID();
		String appID = appInfo.getAppID();

		// key: tableID, value: table
		Hashtable<String, TableInfo> tableID_tableInfo = new Hashtable<String, TableInfo>();
		String[] tableInfocolNames = { "id", "table_name", "table_cn_name", "describe" };
		// Gets every table linked to the app, system ones included. Each TableInfo keeps the
		// AppInfo, which later gives the context and app ids for its keys.
		String sqlStr = "select t.id, t.table_name, t.table_cn_name, t.describe from s_tableinfo t"
				+ " inner join s_app a on (find_in_set(a.id, t.app) > 0 and a.app_name = '" + appName.replace("'", "''") + "')";
		List<Vector<String>> dataList = DataBaseConnect.executeQuery(sqlStr, tableInfocolNames);
		// 加载表信息
		for (Vector<String> recode : dataList) {
			System.out.println(recode);
			TableInfo tableInfo = new TableInfo(recode.get(0), recode.get(1), recode.get(2), recode.get(3), appInfo);
			tableID_tableInfo.put(tableInfo.getId(), tableInfo);
		}

		String[] colInfoColNames = { "id", "column_id", "table_id", "column_name", "column_cn_name", "describe",
				"data_type", "isdownload", "isforeign" };
		// Only columns of non-system tables load here. A system table linked to the app therefore
		// gets no columns and is skipped by the empty-column check below.
		sqlStr = "select c.id, c.column_id, c.table_id, c.column_name, c.column_cn_name, c.describe, c.data_type, c.isdownload, c.isforeign from s_columninfo c where c.isdownload = '1' and c.table_id in (select t.id from s_tableinfo t where t.issystemtable = '0')";
		dataList = DataBaseConnect.executeQuery(sqlStr, colInfoColNames);
		// 加载字段信息
		for (Vector<String> recode : dataList) {
			ColumnInfo columnInfo = new ColumnInfo(recode.get(0), recode.get(1), recode.get(2), recode.get(3),
					recode.get(4), recode.get(5), recode.get(6), recode.get(7).equals("1"), recode.get(8).equals("1"));
			TableInfo tableInfo = tableID_tableInfo.get(columnInfo.getTableID());
			// A column of another app's table has no TableInfo here and is passed over.
			if (tableInfo == null) {
				continue;
			}
			tableInfo.getColumnInfoList().add(columnInfo);

			if (!tableInfo.isDownLoad() && columnInfo.isDownLoad()) {
				tableInfo.setDownLoad(true);
			}
		}

		// insert to Redis
		Jedis jedis = RtdbClient.getResource();
		Pipeline pipeline = jedis.pipelined();

		// 清除已存在表的记录信息
		System.out.println("清除已存在的表...");
		// With explicit ids, only those tables' records and index keys are cleared. The index key
		// is mergeId with a null record part.
		if (tableIDList != null && tableIDList.size() != 0) {
			RtdbQuery query = new ConcreteRtdbQuery();
			for (String tableID : tableIDList) {
				List<String> recordIDs = query.getTableRecordIDs(contextID, appID, tableID, 0, 0);
				for (String recordID : recordIDs) {
					pipeline.del(recordID);
				}
				pipeline.del(KeyUtil.mergeId(contextID, appID, tableID, null));
			}
			pipeline.sync();
		} else if (tableID_tableInfo.size() > 0) {
			RtdbQuery query = new ConcreteRtdbQuery();
			for (String tableID : tableID_tableInfo.keySet()) {
				List<String> recordIDs = query.getTableRecordIDs(contextID, appID, tableID, 0, 0);
				for (String recordID : recordIDs) {
					pipeline.del(recordID);
				}
				pipeline.del(KeyUtil.mergeId(contextID, appID, tableID, null));
			}
			pipeline.sync();
		} else {
			// No tables for this app: the connection is returned and the method ends without
			// writing or disconnecting the database.
			RtdbClient.returnResource(jedis);
			return;
		}

		Enumeration<TableInfo> tableInfoList = tableID_tableInfo.elements();
		while (tableInfoList.hasMoreElements()) {
			TableInfo tableInfo = tableInfoList.nextElement();

			boolean isDownLoad = false;
			// An empty or null list selects every table. Otherwise only tables whose id is in the
			// list are written.
			if (tableIDList == null || tableIDList.size() == 0) {
				isDownLoad = true;
			} else if (tableIDList != null && tableIDList.contains(tableInfo.getId())) {
				isDownLoad = true;
			}

			// A table needs both a download flag from its columns and selection by the list. A
			// requested table with no downloadable columns is still cleared above but gets no new
			// data.
			if (tableInfo.isDownLoad() && isDownLoad) {
				String tableName = tableInfo.getTableName();
				String tableID = tableInfo.getId();
				if (!tableInfo.getColumnInfoList().isEmpty()) {
					ArrayList<String> columnNameList = new ArrayList<String>();
					ArrayList<String> columnIDList = new ArrayList<String>();
					columnNameList.add("ID");
					columnIDList.add("0");

					long startSql = System.currentTimeMillis();

					String dataSql = "select ID,";
					for (ColumnInfo columnInfo : tableInfo.getColumnInfoList()) {
						if (columnInfo.isDownLoad() && !columnInfo.getColumnName().equalsIgnoreCase("ID")) {
							dataSql += " " + columnInfo.getColumnName() + ",";
							columnNameList.add(columnInfo.getColumnName());
							columnIDList.add(String.valueOf(columnInfo.getColumnID()));
						}
					}
					dataSql = dataSql.substring(0, (dataSql.length() - 1)) + " from " + tableName;
					dataList = DataBaseConnect.executeQuery(dataSql, columnNameList);

					long endSql = System.currentTimeMillis();
					System.out.println("use time: " + (endSql - startSql) + ", sql: " + dataSql);

					long startTime = System.currentTimeMillis();
					for (Vector<String> recode : dataList) {
						Map<String, String> values = new Hashtable<String, String>();
						for (int j = 0; j < columnIDList.size(); j++) {
							values.put(columnIDList.get(j), recode.get(j) != null ? recode.get(j) : "");
						}
						// 记录ID
						String key = KeyUtil.mergeId(tableInfo.getAppInfo().getContextID(),
								tableInfo.getAppInfo().getAppID(), tableID,
								recode.get(0));
						// The record key is mergeId of context, app, table and the row's ID, which
						// matches the keys deleted in the clearing step.
						pipeline.hmset(key, values);

						// 数据索引
						String context_app_table_ID = KeyUtil.mergeId(tableInfo.getAppInfo().getContextID(),
								tableInfo.getAppInfo().getAppID(), tableID, null);
						// Adds the record key, with score 0, to the table's index, the same
						// mergeId key without a record part that was deleted above.
						pipeline.zadd(context_app_table_ID, 0, key);
					}
					pipeline.sync();
					long endTime = System.currentTimeMillis();
					System.out.println("use time: " + (endTime - startTime) + ", " + dataList.size()
							+ " record: downLoad " + tableName);
				}
			}
		}
		// disconnect DataBase;
		DataBaseConnect.disConnect();
		// Returns the Redis connection after the database connection is closed.
		RtdbClient.returnResource(jedis);
	}

	/*
	 * 维护表-指标 <key:tableID, value:pidList>
	 */
	public static void expand() {
		// Groups indicator ids by table id. The rows (p1, t1) and (p2, t1) give t1 → [p1, p2].
		String[] colInfoColNames = { "id", "table_id" };
		String sqlStr = "select i.id, i.table_id from d_indicatorinfo i";
		List<Vector<String>> dataList = DataBaseConnect.executeQuery(sqlStr, colInfoColNames);
		Hashtable<String, Vector<String>> tId_pIdDatas = new Hashtable<String, Vector<String>>();
		for (Vector<String> recode : dataList) {
			String pId = recode.get(0);
			String tId = recode.get(1);
			// The first indicator of a table creates its list, and later ones append to it.
			if (tId_pIdDatas.containsKey(tId)) {
				tId_pIdDatas.get(tId).add(pId);
			} else {
				Vector<String> pidVector = new Vector<String>();
				pidVector.add(pId);
				tId_pIdDatas.put(tId, pidVector);
			}
		}
		
		Jedis jedis = RtdbClient.getResource();
		Pipeline pipeline = jedis.pipelined();
		// 删除已存在的表键
		// The indicator set is built anew, so indicators gone from the model leave it. A key named
		// by a table id is that table's own index and stays.
		pipeline.del("9999");
		// sync
		pipeline.sync();

		// put to redis
		for (String tId : tId_pIdDatas.keySet()) {
			// Each indicator adds the member tId + separator + pId to the "9999" sorted set and
			// gets a hash of the same name whose fields TID and PID hold the two ids.
			for (String pId : tId_pIdDatas.get(tId)) {
				pipeline.zadd("9999", 0, tId + KeyUtil.KEY_SEPARATOR + pId);
				pipeline.hset(tId + KeyUtil.KEY_SEPARATOR + pId, "TID", tId);
				pipeline.hset(tId + KeyUtil.KEY_SEPARATOR + pId, "PID", pId);
			}
		}

		// sync
		pipeline.sync();
		RtdbClient.returnResource(jedis);
	}

	public static void main(String[] args) {

		System.out.println("args: " + Arrays.asList(args).toString());
		
		DownLoadArgs myArgs = new DownLoadArgs();
		CmdLineParser parser = new CmdLineParser(myArgs);
		try {
			parser.parseArgument(args);
			// Treated as a usage error when the parser reports no options, which prints the usage
			// text and ends.
			if (parser.getOptions().isEmpty())
				throw new CmdLineException(parser, new Throwable("No argument is given"));
		} catch (CmdLineException e) {
			System.err.println(e.getMessage());
			System.err.println("RTDB [options...] arguments...");
			parser.printUsage(System.err);
			return;
		}

		ArrayList<String> tableIDList = new ArrayList<String>();
		if (myArgs.getTableID() != null) {
			// Table ids are split on commas with no trimming, so "1001, 1002" keeps " 1002" with
			// its leading space and will not match during the check.
			String[] tables = myArgs.getTableID().split(",");
			for (String table : tables) {
				tableIDList.add(table);
			}
		}

		try {
			// If the check fails, its message is printed and the program ends before anything is
			// written to Redis.
			checkByDownLoad(myArgs.getAppName(), tableIDList);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			return;
		}

		// System tables are written first, then the app's tables, then the indicator keys. The
		// check above only covers the app's tables.
		systemTableDownLoad();
		dataDownLoad(myArgs.getAppName(), tableIDList);
		expand();

		ConcreteRtdbQuery concreteRtdbQuery = new ConcreteRtdbQuery();
		// Reads table "1001" back with null context and app arguments and prints the number of
		// records and each record.
		Map<String, Map<String,String>> map = concreteRtdbQuery.getTableRecordsById(null, null, "1001");

		System.out.println(map.size());

		Iterator<String> iterator = map.keySet().iterator();
		while(iterator.hasNext()) {
			String key = iterator.next();
			System.out.println("key: " + key + ", value: " + map.get(key));
		}
	}
}
