/*
 * Runs the main methods of three programs and checks their output or their effect on Redis.
 * DataBaseConnect runs both in this process and in a child process whose config names a missing
 * database. RedisTest runs against seeded keys, and Test runs in a child process that is killed
 * after two lines.
 */
package com.fenmevex.test;

import static com.fenmevex.Fixture.jedis;
import static com.fenmevex.Fixture.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenmevex.Fixture;
import com.fenmevex.common.DataBaseConnect;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.BeforeClass;

/**
 * DataBaseConnect, RedisTest and Test, each run by its main.
 */
public class ProgramsTest {

	@BeforeClass
	public static void setUp() throws Exception {
		Fixture.load();
	}

	@org.junit.Test
	public void dataBaseConnectPrintsTheTableInfoRows() throws Exception {
		String output = Fixture.output(new Runnable() {
			public void run() {
				DataBaseConnect.main(new String[0]);
			}
		});
		assertTrue(output, output.contains("[1001, 1001, sys_unit, 单位, null, 1]\n[2000, 2000, ems_point, 测点, null, 1]"));
	}

	@org.junit.Test
	public void dataBaseConnectWithoutItsDatabasePrintsNoRows() throws Exception {
		// The config path is resolved against the working directory, so the child started here
		// reads this temporary conf/database.properties.
		File dir = Files.createTempDirectory("nodb").toFile();
		Files.createDirectory(new File(dir, "conf").toPath());
		Files.write(new File(dir, "conf/database.properties").toPath(),
				"className=org.mariadb.jdbc.Driver\ndataUrl=jdbc:mariadb://localhost:3306/no_such_db\nuserName=root\npassWord=\n".getBytes("UTF-8"));
		Process process = java(DataBaseConnect.class, dir);
		// A first read of -1 means the child printed nothing on stdout, and it still exits with
		// status 0.
		assertEquals(-1, process.getInputStream().read());
		assertEquals(0, process.waitFor());
	}

	@org.junit.Test
	public void redisTestUpdatesTheRecordsOfItsSortedSet() throws Exception {
		// r1 exists with field 2 and r2 does not. Both end with fields 2 and 3 set, so RedisTest
		// writes each member of its sorted set.
		jedis.hset("r1", "2", "a");
		jedis.zadd("1_1000_2000", 0, "r1");
		jedis.zadd("1_1000_2000", 0, "r2");
		String output = Fixture.output(new Runnable() {
			public void run() {
				RedisTest.main(new String[0]);
			}
		});
		assertTrue(output, output.contains("redis get whole table keys(2)"));
		assertEquals(map("2", "2", "3", "3"), jedis.hgetAll("r1"));
		assertEquals(map("2", "2", "3", "3"), jedis.hgetAll("r2"));
	}

	@org.junit.Test(timeout = 60000)
	public void testPrintsThePointValue() throws Exception {
		jedis.hset("01-0101-2000-P01_02062_3234", "6", "Ua");
		// Test runs until stopped, so it runs in a process of its own that is ended here.
		Process process = java(Test.class, new File("."));
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			// Two equal lines show that Test prints the point value repeatedly, and each readLine
			// blocks until a line arrives, bounded by the timeout.
			assertEquals("{01-0101-2000-P01_02062_3234-6=Ua}", reader.readLine());
			assertEquals("{01-0101-2000-P01_02062_3234-6=Ua}", reader.readLine());
		} finally {
			process.destroyForcibly();
		}
	}

	/** The program's main in a process of its own, in this working directory. */
	private static Process java(Class<?> program, File dir) throws Exception {
		// Starts the java binary of the running JVM with this test's classpath, so the child sees
		// the same classes and resources.
		return new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), program.getName())
				.directory(dir).start();
	}
}
