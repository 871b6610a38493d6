package com.fenmevex.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyFileUnit {

	/**
	 * Loads the properties of the given file; a missing or unreadable file throws IOException.
	 */
	public static Properties getProperty(String file) throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return properties;
	}
}
