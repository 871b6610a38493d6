/*
 * Exercises the ID-based query, merge and delete interfaces on the data that EmsDownLoaded sets up
 * before each test. Results are maps keyed by record key, or by point key, which is a record key
 * plus a dash and a field number. Two tests count the connections out of the shared pool before
 * and after the calls. They check that each call gives its connection back when Redis refuses a
 * command or drops the connection.
 */
package com.fenmevex.interfaces;

import static com.fenmevex.Fixture.jedis;
import static com.fenmevex.Fixture.map;
import static com.fenmevex.Fixture.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenmevex.Fixture;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

import redis.clients.jedis.Protocol;
import redis.clients.jedis.args.ClientPauseMode;
import redis.clients.jedis.args.ClientType;
import redis.clients.jedis.exceptions.JedisDataException;
import redis.clients.jedis.params.ClientKillParams;

/**
 * Query, merge and delete by ID on what DownLoad -a ems writes.
 */
public class ByIdTest extends EmsDownLoaded {

	@Test
	public void queryById() {
		Map<String, Map<String, String>> both = new HashMap<String, Map<String, String>>();
		both.put(KEY1, RECORD1);
		both.put(KEY2, RECORD2);
		// Table 2000 holds two records, and page 2 of size 1 yields the second of them.
		assertEquals(both, query.getTableRecordsById("01", "0101", "2000"));
		assertEquals(Collections.singletonMap(KEY2, RECORD2), query.getTableRecordsById("01", "0101", "2000", 2, 1));
		// The same record ID asked for twice still gives a single entry.
		assertEquals(Collections.singletonMap(KEY2, RECORD2), query.getRecordsById("01", "0101", "2000", Arrays.asList(P2, P2)));
		assertEquals(Collections.singletonMap(KEY1, RECORD1), query.getRecordById("01", "0101", "2000", P1));

		Map<String, Map<String, String>> names = new HashMap<String, Map<String, String>>();
		names.put(KEY1, map("6", "Ua"));
		names.put(KEY2, map("6", "Ub"));
		assertEquals(names, query.getTableFieldsById("01", "0101", "2000", Arrays.asList("6")));
		assertEquals(Collections.singletonMap(KEY1, map("6", "Ua", "7", "10.5")),
				query.getRecordFieldsById("01", "0101", "2000", P1, Arrays.asList("6", "7")));
		assertEquals(Collections.singletonMap(KEY1, map("7", "10.5")), query.getRecordFieldById("01", "0101", "2000", P1, "7"));

		assertEquals(map(KEY1 + "-6", "Ua"), query.getPointValue(KEY1 + "-6"));
		assertEquals(map(KEY1 + "-7", "10.5", KEY2 + "-6", "Ub"), query.getPointValues(Arrays.asList(KEY1 + "-7", KEY2 + "-6")));
		// Page 0 with size 0 returns every record key of the table as an ordered list.
		assertEquals(Arrays.asList(KEY1, KEY2), query.getTableRecordIDs("01", "0101", "2000", 0, 0));
	}

	@Test
	public void mergeById() {
		Map<String, Map<String, String>> records = new HashMap<String, Map<String, String>>();
		records.put(P1, map("7", "11"));
		records.put("P9", map("6", "Uc"));
		// The merge returns 1 for the whole call. The record P9, which is not yet in Redis, is
		// created as a hash that holds only the given field.
		assertEquals(1, merge.mergeRecordsById("01", "0101", "2000", records).intValue());
		// the fields that a merge does not name stay
		assertEquals(map("0", P1, "6", "Ua", "7", "11"), jedis.hgetAll(KEY1));
		assertEquals(map("6", "Uc"), jedis.hgetAll("01-0101-2000-P9"));

		assertEquals(1, merge.mergeRecordFieldById("01", "0101", "2000", P2, "6", "Ux").intValue());
		// This form takes a point key, and the field number after its last dash names the field to
		// set.
		assertEquals(1, merge.mergeRecordFieldById(KEY2 + "-7", "3.3").intValue());
		assertEquals(map("0", P2, "6", "Ux", "7", "3.3"), jedis.hgetAll(KEY2));

		assertEquals(1, merge.mergeFieldsById(map(KEY1 + "-6", "A", KEY2 + "-0", "B")).intValue());
		assertEquals("A", jedis.hget(KEY1, "6"));
		assertEquals("B", jedis.hget(KEY2, "0"));
	}

	@Test
	public void mergeOfARecordWithNoFieldsFailsWithZero() {
		// A null field map makes the merge return 0 and write nothing.
		assertEquals(0, merge.mergeRecordById("01", "0101", "2000", "P9", null).intValue());
		assertFalse(jedis.exists("01-0101-2000-P9"));
	}

	@Test
	public void deleteById() {
		// Deleting a table removes its sorted set and every record hash that the set lists.
		assertTrue(delete.deleteTableRecordsById("01", "0101", "2001"));
		assertFalse(jedis.exists("01-0101-2001"));
		assertFalse(jedis.exists("01-0101-2001-B1"));

		assertTrue(delete.deleteRecordsById("01", "0101", "2000", Arrays.asList(P1)));
		assertFalse(jedis.exists(KEY1));
		// a deleted record leaves its table's sorted set too
		assertEquals(set(KEY2), jedis.zrange("01-0101-2000", 0, -1));

		assertTrue(delete.deleteRecordById("01", "0101", "2000", P2));
		assertFalse(jedis.exists(KEY2));
		// Redis drops an empty sorted set by itself, so the table key is gone once its last record
		// is deleted.
		assertFalse(jedis.exists("01-0101-2000"));
	}

	@Test
	public void aCallThatRedisRefusesGivesItsConnectionBack() throws Exception {
		// The count is taken first because the fixture's own connection is already out.
		int out = Fixture.connectionsOut();
		// a record's key where a table's belongs, or a table's where a record's does
		for (Runnable call : Arrays.<Runnable>asList(() -> query.getTableRecordIDs(KEY1, 0, 0),
				() -> query.getTableRecordsById("01", "0101", "2000-" + P1), () -> query.getPointValue("01-0101-2000-6"),
				() -> delete.deleteTableRecordsById("01", "0101", "2000-" + P1))) {
			// Each call reaches a key of the wrong Redis type, and the error Redis sends back
			// surfaces as JedisDataException. Reaching fail() means a call returned normally
			// instead.
			try {
				call.run();
				fail();
			} catch (JedisDataException e) {
			}
		}
		// An unchanged count shows that each failed call closed its connection.
		assertEquals(out, Fixture.connectionsOut());
	}

	@Test(timeout = 30000)
	public void aDroppedConnectionFailsAMergeWithZeroAndGoesBack() throws Exception {
		int out = Fixture.connectionsOut();
		ExecutorService threads = Executors.newCachedThreadPool();
		// This pauses write commands of clients for 20 seconds, while INFO and CLIENT KILL, which
		// are not writes, still run on this connection.
		jedis.clientPause(20000, ClientPauseMode.WRITE);
		try {
			Future<Integer> records = threads.submit(() -> merge.mergeRecordById("01", "0101", "2000", P1, map("7", "1")));
			Future<Integer> fields = threads.submit(() -> merge.mergeFieldsById(map(KEY2 + "-7", "1")));
			Future<Boolean> deleted = threads.submit(() -> delete.deleteRecordById("01", "0101", "2000", P1));
			// Waits until Redis reports three blocked clients, that is, the three submitted calls
			// stuck on the pause.
			while (!jedis.info("clients").contains("blocked_clients:3")) {
				Thread.sleep(10);
			}
			// Kills every normal connection except this one, including the three blocked ones.
			jedis.clientKill(ClientKillParams.clientKillParams().type(ClientType.NORMAL).skipMe(ClientKillParams.SkipMe.YES));
			// Both merges catch the dropped connection and return 0, while the delete lets its
			// exception through, so get throws ExecutionException.
			assertEquals(0, records.get().intValue());
			assertEquals(0, fields.get().intValue());
			try {
				deleted.get();
				fail();
			} catch (ExecutionException e) {
			}
		} finally {
			// Sent as a raw command inside finally, so that a failed assertion cannot leave Redis
			// paused for later tests.
			jedis.sendCommand(Protocol.Command.CLIENT, "UNPAUSE");
		}
		// Killed connections must still go back to the pool, which leaves the count as it was.
		assertEquals(out, Fixture.connectionsOut());
	}

	@Test
	public void pagingOfTableRecordIds() {
		// Pages count from 1, and with size 1 page 1 is the first record key and page 2 is the
		// second.
		assertEquals(Arrays.asList(KEY1), query.getTableRecordIDs("01-0101-2000", 1, 1));
		assertEquals(Arrays.asList(KEY2), query.getTableRecordIDs("01-0101-2000", 2, 1));
		assertEquals(Arrays.asList(KEY1, KEY2), query.getTableRecordIDs("01-0101-2000", 0, 0));
	}

	@Test
	public void queriesLeaveOutMissingRecordsAndPoints() {
		// Absent records, like P9, and absent fields, like 99, are left out of the result rather
		// than given empty values.
		assertEquals(Collections.singletonMap(KEY1, RECORD1), query.getRecordsById("01", "0101", "2000", Arrays.asList(P1, "P9")));
		assertEquals(map(KEY1 + "-6", "Ua"), query.getPointValues(Arrays.asList(KEY1 + "-6", KEY1 + "-99", "01-0101-2000-P9-6")));
	}
}
