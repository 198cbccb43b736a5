/*
 * Reads properties: it loads a whole file from a URL and reads single int values with a default.
 */
package com.castify.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Helpers for properties.
 */
public class PropertiesHelper {

	/** Returns the int value of the key, or the default when the key is absent. */
	public static int getIntProp(Properties p_Props, String p_Name, int p_Default) {
		String value = p_Props.getProperty(p_Name);
		// Surrounding spaces are trimmed, so " 30 " gives 30. A value that is present but not
		// numeric throws NumberFormatException instead of falling back to the default.
		return value == null ? p_Default : Integer.parseInt(value.trim());
	}

	/** Loads a properties file from the URL. */
	public static Properties LoadProperties(URL p_Url) throws IOException {
		Properties props = new Properties();
		try (InputStream in = p_Url.openStream()) {
			props.load(in);
		}
		return props;
	}
}
