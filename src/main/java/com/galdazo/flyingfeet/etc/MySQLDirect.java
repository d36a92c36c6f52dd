/*
 * Wraps one JDBC connection to a MySQL database whose address and credentials come from Params,
 * retrying connect, updates and queries with short sleeps between attempts. Callers must call
 * connect() before update() or query(), which use the connection directly; disconnect() closes and
 * clears it. Failures are printed rather than thrown, and connect also stores the last error
 * message in Params. Static readers turn SQL NULL into null, or into an empty string for
 * getStringNotNull.
 */
package com.galdazo.flyingfeet.etc;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MySQLDirect {

	/**
	 * Null until connect succeeds and again after disconnect; connect's loop only tries while it
	 * is null.
	 */
	private Connection conn;

	public MySQLDirect() {
		conn = null;
	}

	public boolean connect() {
		boolean result = false;
		Params par = Params.getInstance();
		String url = "jdbc:mysql://" + par.getDbHost() + ":" + par.getDbPort() + "/" + par.getDb()
				+ "?socketTimeout=5000&connectTimeout=5000&queryTimeoutKillsConnection&zerodatetimebehavior=convertToNull";
		String user = par.getDbUser();
		String pass = par.getDbPassword();
		int reintents = 3;
		// Up to three attempts with a two-second pause after each failure, so a full failure takes
		// about six seconds before returning false.
		while ((conn == null) && (reintents != 0)) {
			try {
				// Runs on every attempt; a missing driver class lands in the same catch and counts
				// as a failed attempt.
				Class.forName("com.mysql.jdbc.Driver");
				conn = DriverManager.getConnection(url, user, pass);
			} catch (Exception e) {
				e.printStackTrace();
				par.setMySQLUltimError(e.getMessage());
				conn = null;
			}
			if (conn == null) {
				reintents--;
				Utils.sleep(2000);
			} else {
				result = true;
			}
		}
		return result;
	}

	public boolean update(String sql) {
		boolean result = false;
		int reintents = 2;
		// Two attempts one second apart; false means both threw, and each statement is closed
		// here.
		while (!result && (reintents != 0)) {
			try (Statement stmt = conn.createStatement()) {
				stmt.executeUpdate(sql);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!result) {
				reintents--;
				Utils.sleep(1000);
			}
		}
		return result;
	}

	public ResultSet query(String sql) {
		ResultSet rs = null;
		int reintents = 2;
		// Two attempts one second apart; null means both threw.
		while ((rs == null) && (reintents != 0)) {
			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				// The statement stays open until the returned ResultSet is closed, because closing
				// it earlier would also close the returned ResultSet.
				stmt.closeOnCompletion();
				rs = stmt.executeQuery(sql);
			} catch (Exception e) {
				e.printStackTrace();
				rs = null;
				// On failure no ResultSet will trigger closeOnCompletion, so the statement is
				// closed here.
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException ce) {
						ce.printStackTrace();
					}
				}
			}
			if (rs == null) {
				reintents--;
				Utils.sleep(1000);
			}
		}
		return rs;
	}

	public void disconnect() {
		try {
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even when close threw, so a later connect() opens a fresh connection.
		conn = null;
	}
	
	/**
	 * SQL NULL and read errors both come back as "", so callers cannot tell them apart.
	 */
	public static String getStringNotNull(ResultSet rs, String fieldName) {
		String result;
		try {
			result = rs.getString(fieldName);
			if (result == null) result = "";
		} catch (SQLException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}
	
	/**
	 * Unlike getStringNotNull, SQL NULL and read errors both give null.
	 */
	public static String getString(ResultSet rs, String fieldName) {
		String result;
		try {
			result = rs.getString(fieldName);
		} catch (SQLException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	public static Integer getInt(ResultSet rs, String fieldName) {
		Integer result = null;
		try {
			// getInt gives 0 for SQL NULL, so wasNull decides: a NULL column yields null, a stored
			// 0 yields 0.
			result = rs.getInt(fieldName);
			if (rs.wasNull()) {
				result = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static Double getDouble(ResultSet rs, String fieldName) {
		Double result = null;
		try {
			result = rs.getDouble(fieldName);
			if (rs.wasNull()) {
				result = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static BigDecimal getBigDecimal(ResultSet rs, String fieldName) {
		BigDecimal result = null;
		try {
			// Same wasNull check as getInt; a read error also leaves null.
			result = rs.getBigDecimal(fieldName);
			if (rs.wasNull()) {
				result = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static byte[] getBytes(ResultSet rs, String fieldName) {
		byte[] result = null;
		try {
			result = rs.getBytes(fieldName);
			if (rs.wasNull()) {
				result = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
