package it.calnobex.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Application settings kept in a properties file.
 */
public class AppProperties extends Properties {
	private static final long serialVersionUID = 1L;
	private final String fileName;

	public AppProperties(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Reads the file; a missing file throws FileNotFoundException.
	 * @param clear if true the values held so far are dropped first
	 */
	public void load(boolean clear) throws IOException {
		try(InputStream in = new FileInputStream(fileName)) {
			if(clear) {
				clear();
			}
			load(in);
		}
	}

	public void store() throws IOException {
		try(OutputStream out = new FileOutputStream(fileName)) {
			store(out, null);
		}
	}

	public boolean getBoolProperty(String key, boolean def) {
		final String val = getProperty(key);
		return (val == null) ? def : Boolean.parseBoolean(val);
	}

	/**
	 * A missing or unreadable value gives def.
	 */
	public int getIntProperty(String key, int def) {
		try {
			return Integer.parseInt(getProperty(key));
		} catch(NumberFormatException e) {
			return def;
		}
	}

	public int getIntProperty(String key) {
		return getIntProperty(key, 0);
	}

	public void setBoolProperty(String key, boolean val) {
		setProperty(key, String.valueOf(val));
	}

	public void setIntProperty(String key, int val) {
		setProperty(key, String.valueOf(val));
	}
}
