/*
 * Reads connection and pool settings once, in a static block, from conf/rtdbsource.properties;
 * every getter except getURI falls back to a default when its key is unset.
 */
package com.fenmevex.common;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class RtdbConfig extends PropertyFileUnit {

    /**
     * The path is resolved against user.dir, so which file is read depends on the directory the
     * JVM starts in.
     */
    private static final String propertyFile = System.getProperty("user.dir")+File.separator+"conf"+File.separator+"rtdbsource.properties";
    private static Properties properties=null;
    
    /**
     * If loading fails, the stack trace is printed and properties stays null, so every getter then
     * throws NullPointerException.
     */
    static 
    {
    	try {
			properties=PropertyFileUnit.getProperty(propertyFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public static String getHost() {
    	return (properties.getProperty("host") ==null) ? "127.0.0.1" : properties.getProperty("host");
    }

    public static Integer getPort() {
    	// A value that is present is parsed as-is, so a non-numeric port throws
    	// NumberFormatException instead of falling back to 6379.
    	return (properties.getProperty("port")==null) ? 6379 : Integer.parseInt(properties.getProperty("port"));
    }

    public static int getMaxActive() {
    	return (properties.getProperty("max_active")==null) ? 1024 : Integer.parseInt(properties.getProperty("max_active"));
    }

    public static int getMaxIdle() {
    	return (properties.getProperty("max_idle")==null) ? 200 : Integer.parseInt(properties.getProperty("max_idle"));
    }

    public static boolean getTestOnBorrow() {
    	// parseBoolean gives false for any text other than "true" in any case, so a misspelled
    	// value turns the flag off.
    	return (properties.getProperty("test_on_borrow")==null) ? true : Boolean.parseBoolean(properties.getProperty("test_on_borrow"));
    }

    public static boolean getTestOnReturn() {
    	return (properties.getProperty("test_on_return")==null) ? true : Boolean.parseBoolean(properties.getProperty("test_on_return"));
    }

    public static long getMaxWait() {
    	return (properties.getProperty("max_wait")==null) ? 10000 : Long.parseLong(properties.getProperty("max_wait"));
    }

    public static Integer getTimeout() {
    	return (properties.getProperty("timeout")==null) ? 10000 : Integer.parseInt(properties.getProperty("timeout"));
    }

    /**
     * Returns null when uri is unset.
     */
    public static String getURI() {
    	return properties.getProperty("uri");
    }

    public static Integer getPipelineSize() {
    	return (properties.getProperty("pipeline_size")==null) ? 10000 : Integer.parseInt(properties.getProperty("pipeline_size"));
    }

    public static Set<String> getSentinels() {
    	Set<String> sentinels = new HashSet<String>();
    	if(properties.getProperty("sentinels")==null)
    	{
    		return sentinels;
    	}
    	else
    	{
			// Entries are stored untrimmed, so "h1:1, h2:2" keeps the leading space on the second
			// entry; duplicate entries collapse in the set.
			String[] hostAndPorts=properties.getProperty("sentinels").split(",");
			for(String hostAndPort : hostAndPorts)
			{
				sentinels.add(hostAndPort);
			}
			return sentinels;
    	}
    }

    public static String getMasterName() {
    	return (properties.getProperty("master_name")==null) ? "mymaster" : properties.getProperty("master_name");
    }

}
