/*
 * Queries the value of one fixed point key once per second through ConcreteRtdbQuery and prints
 * the resulting map. The executor is never shut down, so it runs until the process is stopped.
 */
package com.fenmevex.test;

import com.fenmevex.interfaces.query.ConcreteRtdbQuery;
import com.fenmevex.interfaces.query.RtdbQuery;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Test {

    public static void main(String[] args) {
        ScheduledExecutorService executorService = Executors.newScheduledThreadPool(10);
        executorService.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                // Catching here matters because a fixed-rate task that throws is never run again.
                try {
                    String keyId = "01-0101-2000-P01_02062_3234-6";
                    RtdbQuery rtdbQuery = new ConcreteRtdbQuery();
                    Map<String, String> map = rtdbQuery.getPointValue(keyId);
                    System.out.println(map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, 0, 1, TimeUnit.SECONDS);

    }
}
