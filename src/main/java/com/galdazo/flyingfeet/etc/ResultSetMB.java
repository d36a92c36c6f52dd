/*
 * Adapts a MyBridge row stream to java.sql.ResultSet as a forward-only, read-only cursor. next()
 * pulls one JSONObject per call and caches it, the by-label getters read values from that cached
 * row through MyBridge's static helpers, and close() only drops local state. The numeric getters
 * read through getString, so wasNull() reflects them too. Once next() returns false or throws, the
 * set stays finished and never calls MyBridge again. Index-based, positioning, update and metadata
 * members throw SQLFeatureNotSupportedException.
 */
package com.galdazo.flyingfeet.etc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

/**
 * The ResultSet that MySQLAccess.queryMB returns over a MyBridge query: every next() reads the
 * following row that MyBridge.next() gives (a JSONObject whose values are Base64 text, or null at
 * EOQ, on ERROR and on a timeout). The callers read the current row through getMybridgeRow() and
 * the MyBridge getters (MySQLAccess.get*MB); the by-name getters below read the same row as JDBC
 * would, and what nobody calls throws SQLFeatureNotSupportedException.
 */
public class ResultSetMB implements ResultSet {

	/**
	 * Source of rows; close() here never touches it.
	 */
	private final MyBridge myBridge;
	/**
	 * The row returned by the last next(). It is null before the first call, after the end, after
	 * an error and after close().
	 */
	private JSONObject row = null;
	/**
	 * Set once next() sees the end or an exception; from then on next() returns false without
	 * asking MyBridge for another row.
	 */
	private boolean finished = false;
	private boolean closed = false;
	/**
	 * Updated by getString and getBytes, and through getString by the numeric getters, so
	 * wasNull() answers for whichever of them ran last. A getter that throws before reading leaves
	 * it unchanged.
	 */
	private boolean lastWasNull = false;

	public ResultSetMB(MyBridge myBridge) {
		this.myBridge = myBridge;
	}

	/** The current row as MyBridge sent it (values still in Base64), null before the first next() and after the last. */
	public JSONObject getMybridgeRow() {
		return row;
	}

	/**
	 * A closed or finished set returns false before reaching MyBridge, so calls past the end cost
	 * nothing and read nothing.
	 */
	public boolean next() throws SQLException {
		if (closed || finished) {
			return false;
		}
		try {
			row = myBridge.next();
		} catch (SQLException e) {
			finished = true;
			row = null;
			throw e;
		} catch (Exception e) {
			finished = true;
			row = null;
			throw new SQLException(e.getMessage(), e);
		}
		// A null row marks the end of the results, and finished stops later calls from asking
		// again.
		if (row == null) {
			finished = true;
			return false;
		}
		return true;
	}

	/** Forgets the row; the socket belongs to MyBridge (MySQLAccess.disconnectMB, or the next connect, closes it). */
	public void close() throws SQLException {
		// After this, next() returns false and the getters throw "is closed"; closing twice is
		// harmless.
		closed = true;
		row = null;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public boolean wasNull() throws SQLException {
		return lastWasNull;
	}

	public String getString(String columnLabel) throws SQLException {
		// currentRow() throws before any read when there is no row, which covers calls before the
		// first next() or after it returned false.
		String value = MyBridge.getString(currentRow(), columnLabel);
		lastWasNull = (value == null);
		return value;
	}

	public int getInt(String columnLabel) throws SQLException {
		// Parsed through number(). Text "12.7" gives 12 (the fraction is dropped), and a missing
		// value gives 0 with wasNull() true. "3000000000" wraps to -1294967296 because
		// BigDecimal.intValue keeps only the low 32 bits.
		BigDecimal value = number(columnLabel);
		return value == null ? 0 : value.intValue();
	}

	public double getDouble(String columnLabel) throws SQLException {
		// Same parsing as getInt: "12.7" gives 12.7, and a missing value gives 0.0 with wasNull()
		// true.
		BigDecimal value = number(columnLabel);
		return value == null ? 0 : value.doubleValue();
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		// Unlike getInt and getDouble, a missing value comes back as null rather than zero.
		return number(columnLabel);
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		// Raw bytes come from MyBridge.getBytes on the same current row; null sets wasNull().
		byte[] value = MyBridge.getBytes(currentRow(), columnLabel);
		lastWasNull = (value == null);
		return value;
	}

	private JSONObject currentRow() throws SQLException {
		// Closed is checked first so a closed set reports that, even though its row is also null.
		if (closed) {
			throw new SQLException("ResultSetMB is closed");
		}
		if (row == null) {
			throw new SQLException("ResultSetMB has no current row");
		}
		return row;
	}

	private BigDecimal number(String columnLabel) throws SQLException {
		// Reading through getString both checks for a current row and records wasNull() for the
		// numeric getters.
		String value = getString(columnLabel);
		if (value == null) {
			return null;
		}
		try {
			// Surrounding spaces are removed first, so " 42 " parses as 42. Text such as "abc"
			// becomes an SQLException naming the column and the raw value.
			return new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			throw new SQLException("Not a number in " + columnLabel + ": " + value);
		}
	}

	/**
	 * Returns rather than throws so each stub can be written as throw unsupported(), which the
	 * compiler accepts for methods of any return type.
	 */
	private static SQLException unsupported() {
		return new SQLFeatureNotSupportedException("ResultSetMB");
	}

	// ------------------------------------------------------
	// Members the interface forces and no caller uses.

	public String getString(int a) throws SQLException { throw unsupported(); }
	/**
	 * Column-index access throws even when there is a current row; rows are reachable only by
	 * label, through the getters above.
	 */
	public boolean getBoolean(int a) throws SQLException { throw unsupported(); }
	public byte getByte(int a) throws SQLException { throw unsupported(); }
	public short getShort(int a) throws SQLException { throw unsupported(); }
	public int getInt(int a) throws SQLException { throw unsupported(); }
	public long getLong(int a) throws SQLException { throw unsupported(); }
	public float getFloat(int a) throws SQLException { throw unsupported(); }
	public double getDouble(int a) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(int a, int b) throws SQLException { throw unsupported(); }
	public byte[] getBytes(int a) throws SQLException { throw unsupported(); }
	/**
	 * Dates and times have no working getter, by index or label; such columns have to be read as
	 * text with getString and parsed by the caller.
	 */
	public Date getDate(int a) throws SQLException { throw unsupported(); }
	public Time getTime(int a) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(int a) throws SQLException { throw unsupported(); }
	/**
	 * Stream access by index throws; getBytes(String) is the way to read binary values.
	 */
	public InputStream getAsciiStream(int a) throws SQLException { throw unsupported(); }
	public InputStream getUnicodeStream(int a) throws SQLException { throw unsupported(); }
	public InputStream getBinaryStream(int a) throws SQLException { throw unsupported(); }
	/**
	 * Only getString, getInt, getDouble, getBigDecimal and getBytes read by label. Boolean, byte,
	 * short, long and float columns go through one of those, for example getString plus parsing,
	 * or getInt for a small integer.
	 */
	public boolean getBoolean(String a) throws SQLException { throw unsupported(); }
	public byte getByte(String a) throws SQLException { throw unsupported(); }
	public short getShort(String a) throws SQLException { throw unsupported(); }
	public long getLong(String a) throws SQLException { throw unsupported(); }
	public float getFloat(String a) throws SQLException { throw unsupported(); }
	/**
	 * The scaled overload throws, while getBigDecimal(String) above returns the value at its
	 * parsed scale.
	 */
	public BigDecimal getBigDecimal(String a, int b) throws SQLException { throw unsupported(); }
	public Date getDate(String a) throws SQLException { throw unsupported(); }
	public Time getTime(String a) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(String a) throws SQLException { throw unsupported(); }
	public InputStream getAsciiStream(String a) throws SQLException { throw unsupported(); }
	public InputStream getUnicodeStream(String a) throws SQLException { throw unsupported(); }
	public InputStream getBinaryStream(String a) throws SQLException { throw unsupported(); }
	/**
	 * getWarnings throws instead of returning null, so code that checks warnings after a query
	 * gets an exception here.
	 */
	public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
	public void clearWarnings() throws SQLException { throw unsupported(); }
	public String getCursorName() throws SQLException { throw unsupported(); }
	/**
	 * No metadata is available, so a caller has to know the column labels the query returns.
	 */
	public ResultSetMetaData getMetaData() throws SQLException { throw unsupported(); }
	/**
	 * getObject throws by index and by label; values come only through the typed getters above.
	 */
	public Object getObject(int a) throws SQLException { throw unsupported(); }
	public Object getObject(String a) throws SQLException { throw unsupported(); }
	/**
	 * Labels cannot be turned into indexes, and the index getters would reject them anyway.
	 */
	public int findColumn(String a) throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(int a) throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(String a) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(int a) throws SQLException { throw unsupported(); }
	/**
	 * Cursor position is not reported; the only signals are next()'s return value and whether
	 * getMybridgeRow() is null.
	 */
	public boolean isBeforeFirst() throws SQLException { throw unsupported(); }
	public boolean isAfterLast() throws SQLException { throw unsupported(); }
	public boolean isFirst() throws SQLException { throw unsupported(); }
	public boolean isLast() throws SQLException { throw unsupported(); }
	/**
	 * Movement other than next() throws, so a row cannot be revisited once next() moves on.
	 */
	public void beforeFirst() throws SQLException { throw unsupported(); }
	public void afterLast() throws SQLException { throw unsupported(); }
	public boolean first() throws SQLException { throw unsupported(); }
	public boolean last() throws SQLException { throw unsupported(); }
	/**
	 * The row number is not tracked; a caller that needs it has to count next() calls.
	 */
	public int getRow() throws SQLException { throw unsupported(); }
	public boolean absolute(int a) throws SQLException { throw unsupported(); }
	public boolean relative(int a) throws SQLException { throw unsupported(); }
	public boolean previous() throws SQLException { throw unsupported(); }
	/**
	 * Fetch direction and size can be neither set nor read; rows arrive one per next() call.
	 */
	public void setFetchDirection(int a) throws SQLException { throw unsupported(); }
	public int getFetchDirection() throws SQLException { throw unsupported(); }
	public void setFetchSize(int a) throws SQLException { throw unsupported(); }
	public int getFetchSize() throws SQLException { throw unsupported(); }
	/**
	 * Type and concurrency queries throw instead of reporting forward-only and read-only.
	 */
	public int getType() throws SQLException { throw unsupported(); }
	public int getConcurrency() throws SQLException { throw unsupported(); }
	/**
	 * Row-change detection throws, since nothing here can change a row.
	 */
	public boolean rowUpdated() throws SQLException { throw unsupported(); }
	public boolean rowInserted() throws SQLException { throw unsupported(); }
	public boolean rowDeleted() throws SQLException { throw unsupported(); }
	/**
	 * Updates by index throw; the set is read-only.
	 */
	public void updateNull(int a) throws SQLException { throw unsupported(); }
	public void updateBoolean(int a, boolean b) throws SQLException { throw unsupported(); }
	public void updateByte(int a, byte b) throws SQLException { throw unsupported(); }
	public void updateShort(int a, short b) throws SQLException { throw unsupported(); }
	public void updateInt(int a, int b) throws SQLException { throw unsupported(); }
	public void updateLong(int a, long b) throws SQLException { throw unsupported(); }
	public void updateFloat(int a, float b) throws SQLException { throw unsupported(); }
	public void updateDouble(int a, double b) throws SQLException { throw unsupported(); }
	public void updateBigDecimal(int a, BigDecimal b) throws SQLException { throw unsupported(); }
	public void updateString(int a, String b) throws SQLException { throw unsupported(); }
	public void updateBytes(int a, byte[] b) throws SQLException { throw unsupported(); }
	public void updateDate(int a, Date b) throws SQLException { throw unsupported(); }
	public void updateTime(int a, Time b) throws SQLException { throw unsupported(); }
	public void updateTimestamp(int a, Timestamp b) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a, Reader b, int c) throws SQLException { throw unsupported(); }
	public void updateObject(int a, Object b, int c) throws SQLException { throw unsupported(); }
	public void updateObject(int a, Object b) throws SQLException { throw unsupported(); }
	/**
	 * Updates by label throw as well.
	 */
	public void updateNull(String a) throws SQLException { throw unsupported(); }
	public void updateBoolean(String a, boolean b) throws SQLException { throw unsupported(); }
	public void updateByte(String a, byte b) throws SQLException { throw unsupported(); }
	public void updateShort(String a, short b) throws SQLException { throw unsupported(); }
	public void updateInt(String a, int b) throws SQLException { throw unsupported(); }
	public void updateLong(String a, long b) throws SQLException { throw unsupported(); }
	public void updateFloat(String a, float b) throws SQLException { throw unsupported(); }
	public void updateDouble(String a, double b) throws SQLException { throw unsupported(); }
	public void updateBigDecimal(String a, BigDecimal b) throws SQLException { throw unsupported(); }
	public void updateString(String a, String b) throws SQLException { throw unsupported(); }
	public void updateBytes(String a, byte[] b) throws SQLException { throw unsupported(); }
	public void updateDate(String a, Date b) throws SQLException { throw unsupported(); }
	public void updateTime(String a, Time b) throws SQLException { throw unsupported(); }
	public void updateTimestamp(String a, Timestamp b) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a, Reader b, int c) throws SQLException { throw unsupported(); }
	public void updateObject(String a, Object b, int c) throws SQLException { throw unsupported(); }
	public void updateObject(String a, Object b) throws SQLException { throw unsupported(); }
	/**
	 * Inserting, updating, deleting and refreshing rows all throw, as does moving to an insert
	 * row.
	 */
	public void insertRow() throws SQLException { throw unsupported(); }
	public void updateRow() throws SQLException { throw unsupported(); }
	public void deleteRow() throws SQLException { throw unsupported(); }
	public void refreshRow() throws SQLException { throw unsupported(); }
	public void cancelRowUpdates() throws SQLException { throw unsupported(); }
	public void moveToInsertRow() throws SQLException { throw unsupported(); }
	public void moveToCurrentRow() throws SQLException { throw unsupported(); }
	/**
	 * No Statement stands behind this set, so getStatement throws rather than returning one.
	 */
	public Statement getStatement() throws SQLException { throw unsupported(); }
	/**
	 * getObject with a type map throws by index and by label.
	 */
	public Object getObject(int a, Map<String, Class<?>> b) throws SQLException { throw unsupported(); }
	/**
	 * Ref, Blob, Clob and Array values cannot be read; binary data goes through getBytes(String).
	 */
	public Ref getRef(int a) throws SQLException { throw unsupported(); }
	public Blob getBlob(int a) throws SQLException { throw unsupported(); }
	public Clob getClob(int a) throws SQLException { throw unsupported(); }
	public Array getArray(int a) throws SQLException { throw unsupported(); }
	public Object getObject(String a, Map<String, Class<?>> b) throws SQLException { throw unsupported(); }
	public Ref getRef(String a) throws SQLException { throw unsupported(); }
	public Blob getBlob(String a) throws SQLException { throw unsupported(); }
	public Clob getClob(String a) throws SQLException { throw unsupported(); }
	public Array getArray(String a) throws SQLException { throw unsupported(); }
	/**
	 * The Calendar variants throw like the plain date and time getters.
	 */
	public Date getDate(int a, Calendar b) throws SQLException { throw unsupported(); }
	public Date getDate(String a, Calendar b) throws SQLException { throw unsupported(); }
	public Time getTime(int a, Calendar b) throws SQLException { throw unsupported(); }
	public Time getTime(String a, Calendar b) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(int a, Calendar b) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(String a, Calendar b) throws SQLException { throw unsupported(); }
	/**
	 * URL columns have to be read as text.
	 */
	public URL getURL(int a) throws SQLException { throw unsupported(); }
	public URL getURL(String a) throws SQLException { throw unsupported(); }
	/**
	 * Updates of Ref, Blob, Clob and Array values throw.
	 */
	public void updateRef(int a, Ref b) throws SQLException { throw unsupported(); }
	public void updateRef(String a, Ref b) throws SQLException { throw unsupported(); }
	public void updateBlob(int a, Blob b) throws SQLException { throw unsupported(); }
	public void updateBlob(String a, Blob b) throws SQLException { throw unsupported(); }
	public void updateClob(int a, Clob b) throws SQLException { throw unsupported(); }
	public void updateClob(String a, Clob b) throws SQLException { throw unsupported(); }
	public void updateArray(int a, Array b) throws SQLException { throw unsupported(); }
	public void updateArray(String a, Array b) throws SQLException { throw unsupported(); }
	/**
	 * Row ids are not exposed.
	 */
	public RowId getRowId(int a) throws SQLException { throw unsupported(); }
	public RowId getRowId(String a) throws SQLException { throw unsupported(); }
	public void updateRowId(int a, RowId b) throws SQLException { throw unsupported(); }
	public void updateRowId(String a, RowId b) throws SQLException { throw unsupported(); }
	/**
	 * Holdability is not reported.
	 */
	public int getHoldability() throws SQLException { throw unsupported(); }
	/**
	 * The national-character updates and NClob access throw.
	 */
	public void updateNString(int a, String b) throws SQLException { throw unsupported(); }
	public void updateNString(String a, String b) throws SQLException { throw unsupported(); }
	public void updateNClob(int a, NClob b) throws SQLException { throw unsupported(); }
	public void updateNClob(String a, NClob b) throws SQLException { throw unsupported(); }
	public NClob getNClob(int a) throws SQLException { throw unsupported(); }
	public NClob getNClob(String a) throws SQLException { throw unsupported(); }
	/**
	 * SQLXML values can be neither read nor written.
	 */
	public SQLXML getSQLXML(int a) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(String a) throws SQLException { throw unsupported(); }
	public void updateSQLXML(int a, SQLXML b) throws SQLException { throw unsupported(); }
	public void updateSQLXML(String a, SQLXML b) throws SQLException { throw unsupported(); }
	/**
	 * National-character text is read with getString instead.
	 */
	public String getNString(int a) throws SQLException { throw unsupported(); }
	public String getNString(String a) throws SQLException { throw unsupported(); }
	public Reader getNCharacterStream(int a) throws SQLException { throw unsupported(); }
	public Reader getNCharacterStream(String a) throws SQLException { throw unsupported(); }
	/**
	 * The stream updates that take a long length throw.
	 */
	public void updateNCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	/**
	 * Blob, Clob and NClob updates from streams or readers throw.
	 */
	public void updateBlob(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateBlob(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateClob(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateNClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateNClob(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	/**
	 * The stream updates without a length throw.
	 */
	public void updateNCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(String a, Reader b) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a, Reader b) throws SQLException { throw unsupported(); }
	public void updateBlob(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateBlob(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateClob(int a, Reader b) throws SQLException { throw unsupported(); }
	public void updateClob(String a, Reader b) throws SQLException { throw unsupported(); }
	public void updateNClob(int a, Reader b) throws SQLException { throw unsupported(); }
	public void updateNClob(String a, Reader b) throws SQLException { throw unsupported(); }
	/**
	 * The typed getObject forms throw by index and by label.
	 */
	public <T> T getObject(int a, Class<T> b) throws SQLException { throw unsupported(); }
	public <T> T getObject(String a, Class<T> b) throws SQLException { throw unsupported(); }
	/**
	 * unwrap throws, and isWrapperFor throws instead of answering false, so code that probes for a
	 * vendor interface gets an exception here.
	 */
	public <T> T unwrap(Class<T> a) throws SQLException { throw unsupported(); }
	public boolean isWrapperFor(Class<?> a) throws SQLException { throw unsupported(); }
}
