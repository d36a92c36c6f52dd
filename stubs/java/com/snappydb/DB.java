/*
 * Stand-in for SnappyDB (com.snappydb), which no package registry here serves: only the members that
 * etc/KV calls, written from its calls. Values live in a properties file, written on every put.
 */
package com.snappydb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class DB {

	private final File file;
	private final Properties values = new Properties();

	DB(File file) throws SnappydbException {
		this.file = file;
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException e) {
				throw new SnappydbException(e.getMessage());
			}
		}
	}

	public synchronized String get(String key) throws SnappydbException {
		String value = values.getProperty(key);
		if (value == null) {
			throw new SnappydbException("Key not found: " + key);
		}
		return value;
	}

	public int getInt(String key) throws SnappydbException {
		return Integer.parseInt(get(key));
	}

	public boolean getBoolean(String key) throws SnappydbException {
		return Boolean.parseBoolean(get(key));
	}

	/** A null value removes the key. */
	public synchronized void put(String key, String value) throws SnappydbException {
		if (value == null) {
			values.remove(key);
		} else {
			values.setProperty(key, value);
		}
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, null);
		} catch (IOException e) {
			throw new SnappydbException(e.getMessage());
		}
	}

	public void putInt(String key, int value) throws SnappydbException {
		put(key, String.valueOf(value));
	}

	public void putBoolean(String key, boolean value) throws SnappydbException {
		put(key, String.valueOf(value));
	}

	/**
	 * Empty here, since each put already wrote the file; SnappyDB's own close shuts its native
	 * store.
	 */
	public void close() throws SnappydbException {
	}
}
