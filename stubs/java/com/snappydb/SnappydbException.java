/*
 * Stand-in for SnappyDB (com.snappydb), which no package registry here serves: only the members that
 * etc/KV calls, written from its calls.
 */
package com.snappydb;

public class SnappydbException extends Exception {

	public SnappydbException(String message) {
		super(message);
	}
}
