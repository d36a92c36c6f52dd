/*
 * Stand-in for SnappyDB (com.snappydb), which no package registry here serves: only the members that
 * etc/KV calls, written from its calls.
 */
package com.snappydb;

import java.io.File;

import android.content.Context;

public class DBFactory {

	/** The key-value store of the app, kept in a file of its files folder across opens and restarts. */
	public static DB open(Context context) throws SnappydbException {
		// SnappyDB itself keeps a LevelDB store, not this properties file.
		return new DB(new File(context.getFilesDir(), "snappydb.properties"));
	}
}
