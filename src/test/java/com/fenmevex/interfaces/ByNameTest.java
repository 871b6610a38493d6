/*
 * Runs the name-based query, merge and delete interfaces on the ems download and checks them
 * against the ID-based ones. Context, app and table names resolve to IDs (grid to 01, ems to 0101,
 * ems_point to 2000, ems_breaker to 2001), and column names resolve to field numbers. Query
 * results by name use the column names, not the numbers, as their field keys.
 */
package com.fenmevex.interfaces;

import static com.fenmevex.Fixture.jedis;
import static com.fenmevex.Fixture.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Query, merge and delete by the names of the model library on what DownLoad -a ems writes.
 */
public class ByNameTest extends EmsDownLoaded {

	@Test
	public void queryByName() {
		// A by-name query must equal the by-ID query for the same table.
		assertEquals(query.getTableRecordsById("01", "0101", "2000"), query.getTableRecordsByName("grid", "ems", "ems_point"));
		assertEquals(2, query.getTableRecordsByName("grid", "ems", "ems_point").size());
		assertEquals(Collections.singletonMap(KEY1, RECORD1), query.getTableRecordsByName("grid", "ems", "ems_point", 1, 1));
		// P9 is not in the table, so only P1 comes back.
		assertEquals(Collections.singletonMap(KEY1, RECORD1), query.getRecordsByName("grid", "ems", "ems_point", Arrays.asList(P1, "P9")));
		assertEquals(Collections.singletonMap(KEY1, RECORD1), query.getRecordByName("grid", "ems", "ems_point", P1));

		Map<String, Map<String, String>> names = new HashMap<String, Map<String, String>>();
		names.put(KEY1, map("NAME", "Ua"));
		names.put(KEY2, map("NAME", "Ub"));
		assertEquals(names, query.getTableFieldsByName("grid", "ems", "ems_point", Arrays.asList("NAME")));
		// ID is field "0"; a name that the table does not have is left out
		assertEquals(Collections.singletonMap(KEY1, map("ID", P1, "VAL", "10.5")),
				query.getRecordFieldsByName("grid", "ems", "ems_point", P1, Arrays.asList("ID", "VAL", "STATE")));
		assertEquals(Collections.singletonMap(KEY2, map("NAME", "Ub")), query.getRecordFieldByName("grid", "ems", "ems_point", P2, "NAME"));
		// A column the table lacks gives an empty map, not null.
		assertEquals(Collections.emptyMap(), query.getRecordFieldByName("grid", "ems", "ems_point", P2, "STATE"));
	}

	@Test
	public void mergeByNameIsReadBackById() {
		// Names are turned into field numbers before writing, so the by-ID read sees fields 6 and
		// 7 changed and field 0 kept.
		assertEquals(1, merge.mergeRecordByName("grid", "ems", "ems_point", P1, map("VAL", "11", "NAME", "Uz")).intValue());
		assertEquals(1, merge.mergeRecordFieldByName("grid", "ems", "ems_point", P2, "VAL", "3.3").intValue());
		assertEquals(Collections.singletonMap(KEY1, map("0", P1, "6", "Uz", "7", "11")), query.getRecordById("01", "0101", "2000", P1));
		assertEquals("3.3", jedis.hget(KEY2, "7"));
	}

	@Test
	public void mergeByUnknownNamesFailsWithZero() {
		// An unknown context name and an unknown column name each make the merge return 0 without
		// writing, as the unchanged record shows.
		assertEquals(0, merge.mergeRecordFieldByName("nosuch", "ems", "ems_point", P1, "VAL", "1").intValue());
		assertEquals(0, merge.mergeRecordFieldByName("grid", "ems", "ems_point", P1, "STATE", "1").intValue());
		assertEquals(RECORD1, jedis.hgetAll(KEY1));
	}

	@Test
	public void deleteByName() {
		assertTrue(delete.deleteTableRecordsByName("grid", "ems", "ems_breaker"));
		assertFalse(jedis.exists("01-0101-2001-B1"));
		assertFalse(jedis.exists("01-0101-2001"));
		assertTrue(delete.deleteRecordsByName("grid", "ems", "ems_point", Arrays.asList(P1)));
		assertFalse(jedis.exists(KEY1));
		assertTrue(delete.deleteRecordByName("grid", "ems", "ems_point", P2));
		assertFalse(jedis.exists(KEY2));
		assertFalse(jedis.exists("01-0101-2000"));
	}

	@Test
	public void getIdByNameForEachFlag() {
		// The flag picks the level that is looked up: 0 for a context, 1 for an app and 2 for a
		// table. An app name looked up as a table gives null.
		assertEquals("01", query.getIdByName("grid", 0));
		assertEquals("0102", query.getIdByName("dms", 1));
		assertEquals("2001", query.getIdByName("ems_breaker", 2));
		assertNull(query.getIdByName("ems", 2));
	}
}
