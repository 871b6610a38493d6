/*
 * Times three Redis steps over the members of the sorted set "1_1000_2000" on one Jedis connection
 * from RtdbClient. First it reads the member keys, then it fetches each key's hash through a
 * pipeline flushed in batches, and last it pipelines two field writes per key. Each step's elapsed
 * milliseconds are printed, and the connection is handed back at the end.
 */
package com.fenmevex.test;

import com.fenmevex.common.RtdbClient;
import com.fenmevex.common.RtdbConfig;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;

public class RedisTest {
    public static void setUpBeforeClass() throws Exception {

    }

    public static void tearDownAfterClass() throws Exception {

    }

    public static void main(String[] args) {
        Jedis jedis = RtdbClient.getResource();
        System.out.println("redis starting......");
        long start = System.currentTimeMillis();
        int count = 900000;
        // zrange bounds are inclusive, so this asks for up to count + 1 members; count is then
        // reset to the number actually returned.
        Set<String> keys = jedis.zrange("1_1000_2000", 0, count);
        count = keys.size();
        long end = System.currentTimeMillis();
        System.out.println(new StringBuilder("redis get whole table keys(").append(count)
                .append(") use time: ").append(end - start).toString());

        Pipeline pipeline = jedis.pipelined();
        start = System.currentTimeMillis();
        ArrayList<Response<Map<String, String>>> list =
                new ArrayList<Response<Map<String, String>>>();
        int pipelineSize = 0;
        for (String recordId : keys) {
            // Each flush carries one more command than the configured size. With a size of 2 and
            // keys k1 to k5, k1 and k2 are queued, k3 is queued and flushed, and k4 and k5 are
            // left for the final sync.
            if (pipelineSize < RtdbConfig.getPipelineSize()) {
                list.add(pipeline.hgetAll(recordId));
                ++pipelineSize;
            } else {
                // batch is full: queue this one too and flush
                list.add(pipeline.hgetAll(recordId));
                pipeline.sync();
                pipelineSize = 0;
            }
        }
        // Flushes the commands queued after the last in-loop flush. A Jedis Response cannot be
        // read until its pipeline has been synced.
        pipeline.sync();
        // Reads every reply so the timing includes getting each hash.
        for (Response<Map<String, String>> re : list) {
            Map<String, String> map = re.get();
        }
        end = System.currentTimeMillis();
        System.out.println(new StringBuilder("redis get whole table records(").append(count)
                .append(") use time: ").append(end - start).toString());

        start = System.currentTimeMillis();
        // Both writes for every key are queued without any intermediate flush, so all 2 × count
        // commands are sent by the single sync below.
        for (String key : keys) {
            pipeline.hset(key, "3", "3");
            pipeline.hset(key, "2", "2");
        }
        pipeline.sync();
        end = System.currentTimeMillis();
        System.out.println(new StringBuilder("redis update whole table recodes(").append(count)
                .append(") use time: ").append(end - start).toString());
        RtdbClient.returnResource(jedis);


    }
}
