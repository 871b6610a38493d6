package com.fenmevex.common;

import java.net.URI;
import java.time.Duration;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.jedis.util.Pool;

/**
 * One Redis pool for the whole process, built from conf/rtdbsource.properties: a sentinel pool when
 * sentinels is set, else a pool on uri when it is set, else a pool on host and port.
 */
public class RtdbClient {

	private static Pool<Jedis> pool;

	static {
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(RtdbConfig.getMaxActive());
		config.setMaxIdle(RtdbConfig.getMaxIdle());
		config.setMaxWait(Duration.ofMillis(RtdbConfig.getMaxWait()));
		config.setTestOnBorrow(RtdbConfig.getTestOnBorrow());
		config.setTestOnReturn(RtdbConfig.getTestOnReturn());
		if (!RtdbConfig.getSentinels().isEmpty()) {
			pool = new JedisSentinelPool(RtdbConfig.getMasterName(), RtdbConfig.getSentinels(), config, RtdbConfig.getTimeout());
		} else if (RtdbConfig.getURI() != null) {
			pool = new JedisPool(config, URI.create(RtdbConfig.getURI()), RtdbConfig.getTimeout());
		} else {
			pool = new JedisPool(config, RtdbConfig.getHost(), RtdbConfig.getPort(), RtdbConfig.getTimeout());
		}
	}

	public static Jedis getResource() {
		return pool.getResource();
	}

	/**
	 * close() gives the connection back to the pool, and first sends what its pipeline still holds.
	 */
	public static void returnResource(Jedis jedis) {
		jedis.close();
	}
}
