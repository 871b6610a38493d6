package com.fenmevex.common;

import java.io.File;
import java.io.IOException;

public class DataBaseConfigFile {

	/**
	 * Resolved against the working directory, as RtdbConfig finds rtdbsource.properties.
	 */
	private static final String propertyFile = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database.properties";

	public static String read(String key) throws IOException {
		return PropertyFileUnit.getProperty(propertyFile).getProperty(key);
	}
}
