/*
 * Checks the two KeyUtil helpers that split and join the dash-separated IDs used as Redis keys.
 */
package com.fenmevex.common;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class KeyUtilTest {

	@Test
	public void splitTotalIdCutsAtTheLastSeparator() {
		Map<String, String> ids = KeyUtil.splitTotalId("01-0101-2000-P01_02062_3234-6");
		assertEquals("01-0101-2000-P01_02062_3234", ids.get("recordId"));
		assertEquals("6", ids.get("fieldId"));
	}

	@Test
	public void mergeIdSkipsEmptyPartsOnlyWithoutARecord() {
		assertEquals("01-0101-2000-P1", KeyUtil.mergeId("01", "0101", "2000", "P1"));
		assertEquals("01-0101-2000", KeyUtil.mergeId("01", "0101", "2000", null));
		// With no record part, null and empty parts are dropped, so only the table ID 1001 is
		// left.
		assertEquals("1001", KeyUtil.mergeId(null, "", "1001", " "));
	}
}
