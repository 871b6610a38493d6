/*
 * Base class for the interface tests. The model is loaded once per class, and before each test
 * Redis is flushed and DownLoad -a ems is rerun, so every test can change or delete records
 * freely. The constants give the two records of table 2000 exactly as the download writes them.
 */
package com.fenmevex.interfaces;

import static com.fenmevex.Fixture.map;

import com.fenmevex.Fixture;
import com.fenmevex.interfaces.delete.ConcreteRtdbDelete;
import com.fenmevex.interfaces.delete.RtdbDelete;
import com.fenmevex.interfaces.merge.ConcreteRtdbMerge;
import com.fenmevex.interfaces.merge.RtdbMerge;
import com.fenmevex.interfaces.query.ConcreteRtdbQuery;
import com.fenmevex.interfaces.query.RtdbQuery;

import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Each test starts on what DownLoad -a ems writes from the test model.
 */
public abstract class EmsDownLoaded {
	static final String P1 = "P01_02062_3234", P2 = "P01_02062_3235";
	static final String KEY1 = "01-0101-2000-" + P1, KEY2 = "01-0101-2000-" + P2;
	static final Map<String, String> RECORD1 = map("0", P1, "6", "Ua", "7", "10.5");
	static final Map<String, String> RECORD2 = map("0", P2, "6", "Ub", "7", "");
	RtdbQuery query = new ConcreteRtdbQuery();
	RtdbMerge merge = new ConcreteRtdbMerge();
	RtdbDelete delete = new ConcreteRtdbDelete();

	@BeforeClass
	public static void setUp() throws Exception {
		Fixture.load();
	}

	@Before
	public void downLoad() throws Exception {
		Fixture.downLoad("-a", "ems");
	}
}
