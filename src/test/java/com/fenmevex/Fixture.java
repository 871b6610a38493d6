package com.fenmevex;

import com.fenmevex.common.DataBaseConnect;
import com.fenmevex.common.RtdbClient;
import com.fenmevex.download.DownLoad;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.util.Pool;

/**
 * The test model (src/test/resources/model.sql) in MariaDB's rtdb and an empty Redis.
 */
public class Fixture {
	/** A connection of the program's pool, held by the tests while they run. */
	public static final Jedis jedis = RtdbClient.getResource();

	public static void load() throws Exception {
		String sql = new String(Files.readAllBytes(Paths.get("src/test/resources/model.sql")), StandardCharsets.UTF_8);
		Statement statement = DataBaseConnect.getConnection().createStatement();
		for (String line : sql.split(";\n")) {
			statement.execute(line);
		}
		statement.close();
		jedis.flushDB();
	}

	/** How many connections of the program's pool are out, the one above among them. */
	public static int connectionsOut() throws Exception {
		Field pool = RtdbClient.class.getDeclaredField("pool");
		pool.setAccessible(true);
		return ((Pool<?>) pool.get(null)).getNumActive();
	}

	/** Empties Redis and runs DownLoad with these arguments, its output left out. */
	public static void downLoad(final String... args) throws Exception {
		jedis.flushDB();
		output(new Runnable() {
			public void run() {
				DownLoad.main(args);
			}
		});
	}

	/** What the program prints on System.out and System.err while it runs. */
	public static String output(Runnable program) throws Exception {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(bytes, true, "UTF-8");
		System.setOut(capture);
		System.setErr(capture);
		try {
			program.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return bytes.toString("UTF-8");
	}

	public static Map<String, String> map(String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	public static Set<String> set(String... members) {
		return new HashSet<String>(java.util.Arrays.asList(members));
	}
}
