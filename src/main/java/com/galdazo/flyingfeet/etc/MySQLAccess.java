/*
 * Routes database work either straight to MySQL over JDBC or through a MyBridge connection,
 * choosing by the static mode field, which the constructor sets to "M" or "D" from Params. Each
 * public operation (connect, update, query, disconnect and the typed getters) checks mode and
 * forwards to an MD variant that uses the JDBC Connection or an MB variant that uses the bridge
 * and ResultSetMB. Callers connect first, then run update or query, read fields from the returned
 * ResultSet, and finally disconnect. Failures on the direct path are stored as the last MySQL
 * error in Params rather than thrown.
 */
package com.galdazo.flyingfeet.etc;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Aquesta classe gestiona la connexió contra MySQL. Es pot connectar
 * directament amb el gestor o emprant MyBridge, segons la configuració
 * de <code>Params</code>.
 * 
 * Proveeix de mètodes amb els mateixos paràmetres que criden els mètodes
 * de MySQL o de MyBridge.
 *
 */
public class MySQLAccess {

	/**
	 * Static, so it is shared by every instance and by the static getters; the most recent
	 * constructor call decides the path for all of them.
	 */
	static String mode = "D";

	/**
	 * Null means not connected; connectMD only tries to open a connection while it is null.
	 */
	private Connection conn = null;
	
	/**
	 * Created lazily by connectMB and then kept, so later reconnects reuse the same bridge object.
	 */
	MyBridge myBridge = null;

	public MySQLAccess() {
		if (Params.getInstance().getUtilitzarMyBridge()) {
			mode = "M";
		} else {
			mode = "D";
		}
	}

	public boolean connect() {
		return mode.equals("D") ? connectMD() : connectMB();
	}

	public boolean connectMD() {
		boolean result = false;
		Params pars = Params.getInstance();

		String url = "jdbc:mysql://" + pars.getDbHost() + ":" + pars.getDbPort()
				+ "/" + pars.getDb()
				+ "?socketTimeout=5000&connectTimeout=5000&queryTimeoutKillsConnection&zerodatetimebehavior=convertToNull";
		String user = pars.getDbUser();
		String pass = pars.getDbPassword();

		// Up to three attempts: if every attempt fails, reintents goes 3, 2, 1, 0 and the method
		// returns false after three waits.
		int reintents = 3;
		while (conn == null && reintents != 0) {
			try {
				// Loading the driver class registers it with DriverManager, so getConnection can
				// resolve the jdbc:mysql URL.
				Class.forName("com.mysql.jdbc.Driver");
				conn = DriverManager.getConnection(url, user, pass);
			} catch (Exception e) {
				e.printStackTrace();
				pars.setMySQLUltimError(e.getMessage());
				conn = null;
			}
			if (conn == null) {
				reintents--;
				Utils.sleep(2000);
			} else {
				result = true;
				break;
			}
		}

		return result;
	}

	public boolean connectMB() {
		Params pars = Params.getInstance();
		if(myBridge == null) {
			// Only the local host and port come from Params; the remote pair is given as an empty
			// host and port 0.
			myBridge = new MyBridge(pars.getServidorHost(), pars.getServidorPort(),
					"", 0, pars.getDbHost(), pars.getDbPort(), pars.getDb(),
					pars.getDbUser(), pars.getDbPassword());
		}
		return myBridge.connect();
	}
	
	// ------------------------------------------------------
	
	public boolean update(String sql) {
		return mode.equals("D") ? updateMD(sql) : updateMB(sql);
	}
	
	public boolean updateMD(String sql) {
		boolean result = false;
		// Two attempts. conn must have been opened by connectMD; otherwise createStatement throws,
		// and the exception is caught, recorded and counted as a failed attempt.
		int reintents = 2;
		while (!result && reintents != 0) {
			// try-with-resources closes the statement after each attempt, since an update leaves
			// no result to read.
			try (Statement stmt = conn.createStatement()) {
				stmt.executeUpdate(sql);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				Params.getInstance().setMySQLUltimError(e.getMessage());
			}
			if (!result) {
				reintents--;
				Utils.sleep(1000);
			}
		}
		return result;
	}

	public boolean updateMB(String sql) {
		return myBridge.update(sql);			
	}

	// ------------------------------------------------------
	
	public ResultSet query(String sql) {
		return mode.equals("D") ? queryMD(sql) : queryMB(sql);
	}
	
	public ResultSet queryMD(String sql) {
		ResultSet rs = null;
		int reintents = 2;
		while (rs == null && reintents != 0) {
			// The statement is closed only on failure. On success it stays open because closing a
			// JDBC Statement also closes the ResultSet it produced, which the caller still reads.
			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sql);
			} catch (Exception e) {
				e.printStackTrace();
				Params.getInstance().setMySQLUltimError(e.getMessage());
				rs = null;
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
		
	public ResultSet queryMB(String sql) {
		// The boolean from query is not checked; the bridge itself is handed to the ResultSetMB
		// wrapper that callers read rows through.
		myBridge.query(sql);
		ResultSetMB result = new ResultSetMB(myBridge);
		return result;
	}
		
	// ------------------------------------------------------
	
	public void disconnect() {
		if (mode.equals("D")) {
			disconnectMD();
		} else {
			disconnectMB();
		}
	}
	
	public void disconnectMD() {
		try {
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();
			Params.getInstance().setMySQLUltimError(e.getMessage());
		}
		// Cleared even when close throws, so a later connectMD tries a fresh connection instead of
		// skipping its loop.
		conn = null;
	}
	
	public void disconnectMB() {
		myBridge.disconnect();
	}	

	// ------------------------------------------------------

	public static String getStringNotNull(ResultSet rs, String fieldName) {
		// mode is read at call time, so these static helpers follow whichever path the latest
		// MySQLAccess constructor chose.
		return mode.equals("D") ? getStringNotNullMD(rs, fieldName) : getStringNotNullMB(rs, fieldName);		
	}

	public static String getStringNotNullMD(ResultSet rs, String fieldName) {
		String result;
		try {
			result = rs.getString(fieldName);
			if (result == null) {
				result = "";
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Params.getInstance().setMySQLUltimError(e.getMessage());
			result = "";
		}
		return result;
	}
	
	/**
	 * The cast requires a ResultSet returned by queryMB; its getMybridgeRow() value is passed on
	 * to MyBridge.getStringNotNull.
	 */
	public static String getStringNotNullMB(ResultSet rs, String fieldName) {
		return MyBridge.getStringNotNull(((ResultSetMB)rs).getMybridgeRow(), fieldName);
	}
		
	// ------------------------------------------------------
	
	public static String getString(ResultSet rs, String fieldName) {
		return mode.equals("D") ? getStringMD(rs, fieldName) : getStringMB(rs, fieldName);		
	}

	public static String getStringMD(ResultSet rs, String fieldName) {
		String result;
		try {
			result = rs.getString(fieldName);
		} catch (SQLException e) {
			e.printStackTrace();
			Params.getInstance().setMySQLUltimError(e.getMessage());
			result = null;
		}
		return result;
	}

	public static String getStringMB(ResultSet rs, String fieldName) {
		return MyBridge.getString(((ResultSetMB)rs).getMybridgeRow(), fieldName);
	}
		
	// ------------------------------------------------------
	
	public static Integer getInt(ResultSet rs, String fieldName) {
		return mode.equals("D") ? getIntMD(rs, fieldName) : getIntMB(rs, fieldName);		
	}

	public static Integer getIntMD(ResultSet rs, String fieldName) {
		Integer result = null;
		try {
			// getInt gives 0 for SQL NULL, so wasNull separates a stored 0 from a missing value
			// and turns the missing one into null.
			result = rs.getInt(fieldName);
			if (rs.wasNull()) {
				result = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Params.getInstance().setMySQLUltimError(e.getMessage());
		}
		return result;
	}

	public static Integer getIntMB(ResultSet rs, String fieldName) {
		return MyBridge.getInt(((ResultSetMB)rs).getMybridgeRow(), fieldName);
	}
		
	// ------------------------------------------------------
	
	public static Double getDouble(ResultSet rs, String fieldName) {
		return mode.equals("D") ? getDoubleMD(rs, fieldName) : getDoubleMB(rs, fieldName);		
	}

	public static Double getDoubleMD(ResultSet rs, String fieldName) {
		Double result = null;
		try {
			result = rs.getDouble(fieldName);
			if (rs.wasNull()) {
				result = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Params.getInstance().setMySQLUltimError(e.getMessage());
		}
		return result;
	}

	public static Double getDoubleMB(ResultSet rs, String fieldName) {
		return MyBridge.getDouble(((ResultSetMB)rs).getMybridgeRow(), fieldName);
	}
		
	// ------------------------------------------------------
	
	public static BigDecimal getBigDecimal(ResultSet rs, String fieldName) {
		return mode.equals("D") ? getBigDecimalMD(rs, fieldName) : getBigDecimalMB(rs, fieldName);		
	}

	public static BigDecimal getBigDecimalMD(ResultSet rs, String fieldName) {
		BigDecimal result = null;
		try {
			result = rs.getBigDecimal(fieldName);
			if (rs.wasNull()) {
				result = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Params.getInstance().setMySQLUltimError(e.getMessage());
		}
		return result;
	}

	public static BigDecimal getBigDecimalMB(ResultSet rs, String fieldName) {
		return MyBridge.getBigDecimal(((ResultSetMB)rs).getMybridgeRow(), fieldName);
	}

	// ------------------------------------------------------

	public static byte[] getBytes(ResultSet rs, String fieldName) {
		return mode.equals("D") ? getBytesMD(rs, fieldName) : getBytesMB(rs, fieldName);		
	}

	public static byte[] getBytesMD(ResultSet rs, String fieldName) {
		byte[] result = null;
		try {
			result = rs.getBytes(fieldName);
			if (rs.wasNull()) {
				result = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Params.getInstance().setMySQLUltimError(e.getMessage());
		}
		return result;
	}

	public static byte[] getBytesMB(ResultSet rs, String fieldName) {
		return MyBridge.getBytes(((ResultSetMB)rs).getMybridgeRow(), fieldName);
	}	
	
}
