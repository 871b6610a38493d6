/*
 * Runs DownLoad against the test model, which is loaded once into MariaDB, and checks the keys it
 * leaves in Redis. Each test flushes Redis first, and some then seed keys to see what a run clears
 * or keeps. Records are hashes keyed by a table key plus a record ID and are listed in a sorted
 * set named by the table key. System tables use the bare table ID as that key, while app tables
 * use a context-app-table prefix such as 01-0101-2000.
 */
package com.fenmevex.download;

import static com.fenmevex.Fixture.jedis;
import static com.fenmevex.Fixture.map;
import static com.fenmevex.Fixture.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenmevex.Fixture;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class DownLoadTest {
	@BeforeClass
	public static void setUp() throws Exception {
		Fixture.load();
	}

	@Test
	public void downLoadOfOneAppWritesSystemTablesItsTablesAndIndicators() {
		jedis.flushDB();
		DownLoad.main(new String[] { "-a", "ems" });

		// System table 1001 is written whole, and its hash fields are keyed by column number.
		assertEquals(set("1001-kV", "1001-A"), jedis.zrange("1001", 0, -1));
		assertEquals(map("0", "A", "2", "安", "3", ""), jedis.hgetAll("1001-A"));

		assertEquals(set("01-0101-2000-P01_02062_3234", "01-0101-2000-P01_02062_3235"), jedis.zrange("01-0101-2000", 0, -1));
		// the ID column is field "0" only, NOTE is not downloadable, a null VAL is ""
		assertEquals(map("0", "P01_02062_3235", "6", "Ub", "7", ""), jedis.hgetAll("01-0101-2000-P01_02062_3235"));
		assertEquals(set("01-0101-2001-B1"), jedis.zrange("01-0101-2001", 0, -1));
		assertEquals(map("0", "B1", "4", "1"), jedis.hgetAll("01-0101-2001-B1"));
		// Table 3000 is filed under dms (0102), so a run for ems writes neither its set nor its
		// records.
		assertFalse(jedis.exists("01-0102-3000"));
		assertFalse(jedis.exists("01-0102-3000-D1"));

		// an indicator of system table 1001 leaves its sorted set as it is
		assertEquals(set("2000-P01_02062_3234", "2000-P01_02062_3235", "1001-I1"), jedis.zrange("9999", 0, -1));
		// Set 9999 gets one member per record of table 2000, and each member is a hash holding the
		// table ID and the point ID.
		assertEquals(map("TID", "2000", "PID", "P01_02062_3234"), jedis.hgetAll("2000-P01_02062_3234"));
	}

	@Test
	public void tableOptionClearsAndLoadsOnlyTheListedTables() {
		jedis.flushDB();
		jedis.hset("1001-OLD", "0", "OLD");
		jedis.zadd("1001", 0, "1001-OLD");
		jedis.hset("01-0101-2000-OLD", "0", "OLD");
		jedis.zadd("01-0101-2000", 0, "01-0101-2000-OLD");
		jedis.hset("01-0101-2001-B1", "4", "stale");
		jedis.zadd("01-0101-2001", 0, "01-0101-2001-B1");
		jedis.zadd("9999", 0, "2000-OLD");

		// With -t 2000, only that table's old members and hashes go before it is reloaded, and
		// system table 1001 is rebuilt as well. Table 2001's hash keeps its stale field, and 9999
		// loses the seeded member of table 2000.
		DownLoad.main(new String[] { "-a", "ems", "-t", "2000" });

		assertFalse(jedis.exists("1001-OLD"));
		assertEquals(set("1001-kV", "1001-A"), jedis.zrange("1001", 0, -1));
		assertFalse(jedis.exists("01-0101-2000-OLD"));
		assertEquals(set("01-0101-2000-P01_02062_3234", "01-0101-2000-P01_02062_3235"), jedis.zrange("01-0101-2000", 0, -1));
		assertEquals(map("4", "stale"), jedis.hgetAll("01-0101-2001-B1"));
		assertFalse(jedis.zrange("9999", 0, -1).contains("2000-OLD"));
	}

	@Test
	public void anAppGetsNoTablesOfAppsWhoseIdsHoldItsOwn() {
		jedis.flushDB();
		// dataDownLoad is called directly with an empty table list. No key may appear under
		// scada's own prefix 01-010-, even though the ems and dms IDs begin with 010.
		DownLoad.dataDownLoad("scada", new ArrayList<String>());
		assertEquals(set(), jedis.keys("01-010-*"));
	}

	@Test
	public void modelCheckRefusesBeforeRedisIsTouched() throws Exception {
		jedis.flushDB();
		jedis.zadd("01-0101-2000", 0, "01-0101-2000-KEPT");
		// scada's id 010 is part of the ids of ems (0101) and dms (0102), but none of their tables is scada's
		String[][] runs = { {}, { "-a", "nosuch" }, { "-a", "scada" }, { "-a", "ems", "-t", "2000,9,8" } };
		String[] messages = { "Option \"-a\" is required", "请检查应用名，该应用在模型库中不存在!!!", "scada应用不存在需要下装的表!!!",
				"ems应用不存在需要下装的表号: [9, 8]" };
		// Each run must print its message and leave the one seeded key unchanged, and dbSize of 1
		// shows that nothing was added either.
		for (int i = 0; i < runs.length; i++) {
			final String[] args = runs[i];
			String output = Fixture.output(new Runnable() {
				public void run() {
					DownLoad.main(args);
				}
			});
			assertTrue(output, output.contains(messages[i]));
			assertEquals(1, jedis.dbSize().longValue());
			assertEquals(set("01-0101-2000-KEPT"), jedis.zrange("01-0101-2000", 0, -1));
		}
	}
}
