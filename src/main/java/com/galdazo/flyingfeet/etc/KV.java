/*
 * Stores and reads string, integer and boolean values by key in a SnappyDB database that the
 * application shares through static methods. Every getter and setter opens the database on its
 * first use through the application context. Later calls reuse that handle until close() releases
 * it, and the next call after that opens it again. Failures are printed and never thrown: getters
 * fall back to the caller's default and setters drop the write.
 */
package com.galdazo.flyingfeet.etc;

import com.galdazo.flyingfeet.MyApplication;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

public class KV {

	/**
	 * Shared by all methods; null means not yet opened or already closed, and each method opens it
	 * on demand before use.
	 */
	private static DB db = null;
	
	public static String getString(String key, String defVal) {
		String val = defVal;
		try {
			if (db == null) {
				db = DBFactory.open(MyApplication.getContext());
			}
			val = db.get(key);
		} catch (SnappydbException e) {
			e.printStackTrace();
		}
		// If open or get throws, val still holds defVal; a null result also falls back to defVal,
		// so a caller passing a non-null default never receives null.
		return (val != null ? val : defVal);
	}
	
	public static Integer getInt(String key, Integer defVal) {
		Integer val = defVal;
		try {
			if (db == null) {
				db = DBFactory.open(MyApplication.getContext());
			}
			val = db.getInt(key);
		} catch (SnappydbException e) {
			e.printStackTrace();
		}
		return (val != null ? val : defVal);
	}
	
	public static Boolean getBoolean(String key, Boolean defVal) {
		Boolean val = defVal;
		try {
			if (db == null) {
				db = DBFactory.open(MyApplication.getContext());
			}
			val = db.getBoolean(key);
		} catch (SnappydbException e) {
			e.printStackTrace();
		}
		return (val != null ? val : defVal);
	}
	
	public static void putString(String key, String value) {
		try {
			if (db == null) {
				db = DBFactory.open(MyApplication.getContext());
			}
			db.put(key, value);
		} catch (SnappydbException e) {
			e.printStackTrace();
		}
	}
	
	public static void putInt(String key, Integer value) {
		try {
			if (db == null) {
				db = DBFactory.open(MyApplication.getContext());
			}
			db.putInt(key, value);
		} catch (SnappydbException e) {
			e.printStackTrace();
		}
	}
	
	public static void putBoolean(String key, Boolean value) {
		try {
			if (db == null) {
				db = DBFactory.open(MyApplication.getContext());
			}
			db.putBoolean(key, value);
		} catch (SnappydbException e) {
			e.printStackTrace();
		}
	}

	public static void close() {
		if (db != null) {
			try {
				db.close();
				// Reset only after a successful close, so a failed close leaves the old handle in
				// place for later calls.
				db = null;
			} catch (SnappydbException e) {
				e.printStackTrace();
			}
		}
	}
}
