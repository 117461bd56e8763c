/*
 * Lazily loads pftoken.properties through this class's class loader on the first call, and later
 * calls return the cached Properties. Because the method is synchronized, concurrent first calls
 * load only once. If the resource is missing, instance stays null, so each later call tries again.
 */
package com.teltatec.adapters.pftoken.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Agent settings from the classpath resource <code>pftoken.properties</code>, loaded once.
 */
public class PropertiesHelper {

	public static final String RESOURCE_NAME = "pftoken.properties";

	private static Properties instance;

	public static synchronized Properties getInstance() throws IOException {
		if (instance == null) {
			InputStream in = PropertiesHelper.class.getClassLoader().getResourceAsStream(RESOURCE_NAME);
			if (in == null) {
				throw new FileNotFoundException(RESOURCE_NAME + " is not on the classpath");
			}
			Properties props = new Properties();
			try {
				props.load(in);
			} finally {
				// The stream is closed even if load fails, and instance is set only after a
				// successful load.
				in.close();
			}
			instance = props;
		}
		return instance;
	}
}
