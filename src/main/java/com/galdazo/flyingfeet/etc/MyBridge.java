/*
 * Client for a line-based TCP protocol to a bridge service that runs MySQL statements on the app's
 * behalf. connect opens the socket, reads a plaintext first line and builds the session key from
 * it. It then sends the encrypted MySQL credentials and expects "OK". query and update each
 * reconnect, do a sync handshake, then send a "Q" or "U" line; query rows are then pulled one by
 * one with next() as JSON objects. The static getters decode the Base64-encoded field values of
 * those rows. Errors are recorded through Params as the last MySQL error rather than thrown.
 */
package com.galdazo.flyingfeet.etc;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBridge {
	
	public static final int CONNEXIO_ACTUAL = 0;
	public static final int CONNEXIO_WIFI = 1;
	public static final int CONNEXIO_MOBIL = 2;
	
	/**
	 * Read only by esc, where it switches quote escaping on.
	 */
	private static final boolean ENCRIPTAT = true;

	/**
	 * Used both as the connect timeout in milliseconds and as the number of 1 ms polling steps in
	 * receive, about 25 seconds either way.
	 */
	private static final int TIMEOUT = 25000; // mS
	private static final int TIMEOUT1 = 25000; // mS

	private static String K = "KEY_PLACEHOLDER";
	/**
	 * Session key, rebuilt on each connect from K and the line the bridge sends first; every
	 * encrypted send and receive uses it.
	 */
	private String KEY;

	private Socket socket;
	private PrintWriter out;
	private BufferedReader in;

	// Paràmetres connexió MyBridge
	private String myBridgeHostLocal;
	private Integer myBridgePortLocal;

	private String myBridgeHostRemot;
	private Integer myBridgePortRemot;

	// Paràmetres connexió MySQL
	private String mySqlHost;
	private Integer mySqlPort;
	private String mySqlDB;
	private String mySqlUser;
	private String mySqlPassword;

	private int prioritatConnexio;

	/**
	 * Constructor de la classe MyBridge
	 * 
	 * @param myBridgeHostLocal
	 * @param myBridgePortLocal
	 * @param myBridgeHostRemot
	 * @param myBridgePortRemot
	 * @param mysqlHost
	 * @param mysqlPort
	 * @param mysqlDB
	 * @param mysqlUser
	 * @param mysqlPassword
	 */
	public MyBridge(String myBridgeHostLocal, Integer myBridgePortLocal, 
					String myBridgeHostRemot, Integer myBridgePortRemot, 
					String mysqlHost, Integer mysqlPort, String mysqlDB, 
					String mysqlUser, String mysqlPassword) {
		this.myBridgeHostLocal = myBridgeHostLocal;
		this.myBridgePortLocal = myBridgePortLocal;
		this.myBridgeHostRemot = myBridgeHostRemot;
		this.myBridgePortRemot = myBridgePortRemot;					
		this.mySqlHost = mysqlHost;
		this.mySqlPort = mysqlPort;
		this.mySqlDB = mysqlDB;
		this.mySqlUser = mysqlUser;
		this.mySqlPassword = mysqlPassword;
		this.crypto = new Crypto();
		
		setPrioritatConnexio(CONNEXIO_ACTUAL);
	}
	
	@SuppressLint("DefaultLocale")
	private boolean ready() {
		// A six-digit zero-padded token; for example, 42 becomes "000042", "E000042" is sent, and
		// the lines received are discarded until one equals "000042". This drops any lines left
		// over from earlier exchanges.
		String numSync = String.format("%06d", new Random().nextInt(1000000));
		String r;
		this.send("E" + numSync, true);
		do {
			try {
				r = this.receive(true);
				if (r == null) {
					Log.e("MyBridge.ready", "NOT READY");
					return false;
				}
			} catch (Exception e) {
				Params.getInstance().setMySQLUltimError(e.getMessage());
				if (e.getMessage() != null) {
					Log.e("MyBridge.ready", "NOT READY");
				}
				return false;
			}
		} while (!r.equals(numSync));

		Log.i("MyBridge.ready", "READY");
		return true;
	}

	/**
	 * Envia una trama encriptada o sense.
	 * 
	 * @param trama
	 * @param encriptat
	 */
	private void send(String trama, boolean encriptat) {
		// A null frame is silently ignored, and send errors are only recorded, so callers get no
		// signal that a line was not sent.
		if (trama != null) {
			if (encriptat) {
				try { out.println(crypto.encrypt(KEY, trama)); out.flush(); } 			
				catch (Exception e) {
					Params.getInstance().setMySQLUltimError(e.getMessage());
					if (e.getMessage() != null) {
						Log.i("MyBridge.send", e.getMessage());
					}
				}
			} else {
				try { out.println(trama); out.flush(); } 				
				catch (Exception e) {
					Params.getInstance().setMySQLUltimError(e.getMessage());
					if (e.getMessage() != null) {
						Log.i("MyBridge.send", e.getMessage());
					}
				}	
			}		
		}
	}

	/**
	 * Rep una trama encriptada o sense.
	 * 
	 * @param encriptat
	 * @return
	 * @throws InterruptedException
	 */
	private String receive(boolean encriptat) throws InterruptedException {
		String trama = null;
		// Polls in.ready() with 1 ms sleeps for up to TIMEOUT steps and returns null on timeout or
		// end of stream. If decryption fails, the raw line read is returned instead.
		int timeout = TIMEOUT;
		try {
			while (!in.ready()) {
				if (timeout == 0) {
					return null;
				}
				Thread.sleep(1);
				timeout--;
			}
			trama = in.readLine();
			if (trama == null) {
				return null;
			}
			if (encriptat) {
				try {
					trama = crypto.decrypt(KEY, trama);
				} catch (Exception e) {
					Params.getInstance().setMySQLUltimError(e.getMessage());
					if (e.getMessage() != null) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e) {
			Params.getInstance().setMySQLUltimError(e.getMessage());
			e.printStackTrace();
		}

		return trama;
	}

	/**
	 * Obre una connexió local amb el MyBridge i la base de dades MySQL.
	 * 
	 * @return
	 */
	public boolean connect() {
		return connect("L");
	}
	
	public boolean connect(String tipus) {
		
		// An existing connection is closed first, which also sends the "D" line through
		// disconnect.
		if (socket != null)
			disconnect();
		try {
			socket = new Socket();
			socket.setSoTimeout(TIMEOUT1);
			// Any type other than "L" uses the remote host and port.
			if (tipus.equals("L"))
					socket.connect(new InetSocketAddress(
							this.myBridgeHostLocal, this.myBridgePortLocal),
							TIMEOUT);
			else
				socket.connect(new InetSocketAddress(
						this.myBridgeHostRemot, this.myBridgePortRemot),
						TIMEOUT);

			in = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			out = new PrintWriter(socket.getOutputStream(), true);
		} catch (Exception e) {
				Params.getInstance().setMySQLUltimError(e.getMessage());
				socket = null;
				return false;
		}

		try {
			// The bridge's first line is read unencrypted, because the key depends on it.
			String iv = this.receive(false);
			if (iv == null) {
				socket = null;
				return false;
			}
			KEY = K + iv;
			this.send("C " + this.mySqlHost + "," + this.mySqlPort.toString()
					+ "," + this.mySqlDB + "," + this.mySqlUser + ","
					+ this.mySqlPassword, true);
			// A null reply makes equals throw, and the catch below turns that into false.
			if (this.receive(true).equals("OK"))
			{
				Log.i("Connect", "OK");
				return true;
			} else {
				Log.i("Connect", "ERROR");
				return false;
			}
		} catch (Exception e) {
			Params.getInstance().setMySQLUltimError(e.getMessage());
			socket = null;
			if (e.getMessage() != null) {
				Log.i("MyBridge.connect", e.getMessage());
			} else {
				Log.i("MyBridge.connect", "Error en connexio");
			}
			return false;
		}
	}

	/**
	 * Executa query a la base de dades.
	 * 
	 * @param query
	 * @return
	 */
	public boolean query(String query) {
		// Every call reconnects, then does the sync handshake. It returns true once the "Q" line
		// is sent, without reading any reply; the rows must then be read with next().
		this.connect();
		if (this.socket != null && ready()) {
			try {
				Log.i("Query", query);
				this.send("Q " + query, true);
			} catch (Exception e) {
				Params.getInstance().setMySQLUltimError(e.getMessage());
				if (e.getMessage() != null) {
					Log.e("MyBridge.query", e.getMessage());
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Executa update a la base de dades.
	 * 
	 * @param query
	 * @return
	 */
	public boolean update(String query) {
		this.connect();
		if (this.socket != null && ready()) {
			try {
				Log.i("Update", query);
				this.send("U " + query, true);
				// update expects exactly one reply line: "OK" means success, and any other text is
				// logged as the error.
				String x = this.receive(true);
				if (x == null) {
					Log.e("MyBridge.update", "ERROR");
					return false;
				}
				if (x.equals("OK")) {
					Log.i("MyBridge.update", "OK");
					return true;
				} else {
					Log.e("MyBridge.update", x);
					return false;
				}
			} catch (Exception e) {
				Params.getInstance().setMySQLUltimError(e.getMessage());
				if (e.getMessage() != null) {
					Log.e("MyBridge.update", e.getMessage());
				}
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Llegeix el següent registre de la consulta.
	 * 
	 * @return
	 * @throws InterruptedException
	 * @throws JSONException
	 * @throws SQLException 
	 */
	public JSONObject next() throws InterruptedException, JSONException, SQLException {
		// Returns null for a timeout, for "EOQ" and for "ERROR" alike, so a null result alone does
		// not tell the caller which one happened.
		if (this.socket == null) {
			throw new SQLException();
		}
		String r = this.receive(true);
		if (r == null) {
			Log.e("MyBridge.next", "NULL");
			return null;
		} else if (r.equals("EOQ")) {
			Log.i("MyBridge.next", "EOQ");
			return null;
		} else if (r.equals("ERROR")) {
			Log.e("MyBridge.next", "ERROR");
			return null;
		} else {
			JSONObject json = new JSONObject(r);
			return json;
		}
	}

	/**
	 * Tanca connexió amb MySQL.
	 */
	public void disconnect() {
		try {
			Log.i("Disconnect", "");
			// The "D" line goes out before the streams close; if out is null, send's exception is
			// only recorded.
			this.send("D", true);
			if (in != null) {
				in.close();
				in = null;
			}
			if (out != null) {
				out.close();
				out = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			Params.getInstance().setMySQLUltimError(e.getMessage());
			if (e.getMessage() != null) {
				Log.i("MyBridge.disconnect", e.getMessage());
			}
		}
	}

	Crypto crypto;

	/**
	 * Backslashes are doubled first so the backslashes added for quotes are not doubled again; for
	 * example, O'Neil becomes O\'Neil.
	 */
	public static String esc(String param) {
		if (ENCRIPTAT) {
			String escParam = param;
			return escParam.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
		} else {
			return param;
		}
	}

	/**
	 * Donat un objecte JSON torna l'objecte Integer corresponent amb el nom indicat.
	 * 
	 * @param jsonObj
	 * @param name
	 * @return
	 */
	public static Integer getInt(JSONObject jsonObj, String name) {
		// Field values arrive as Base64 text; for example, "NDI=" decodes to "42" and gives 42. A
		// missing field returns null without recording an error, and any other failure records one
		// and also returns null.
		Integer res;
		try {

			res = Integer.valueOf(new String(Base64.decode(jsonObj.getString(name).getBytes(), Base64.DEFAULT)));

		} catch (Exception e) {
			if (!e.toString().contains("No value for")) {
				Params.getInstance().setMySQLUltimError(e.getMessage());
				Log.e("JSON", e.toString());
			}
			res = null;
		}
		return res;
	}

	/**
	 * Donat un objecte JSON torna l'objecte Long corresponent amb el nom indicat.
	 * @param jsonObj
	 * @param name
	 * @return
	 */
	public static Long getLong(JSONObject jsonObj, String name) {
		Long res;
		try {

			res = Long.valueOf(new String(Base64.decode(jsonObj.getString(name).getBytes(), Base64.DEFAULT)));

		} catch (Exception e) {
			if (!e.toString().contains("No value for")) {
				Params.getInstance().setMySQLUltimError(e.getMessage());
				Log.e("JSON", e.toString());
			}
			res = null;
		}
		return res;
	}

	/** Donat un objecte JSON torna l'objecte Double corresponent amb el nom indicat. */
	public static Double getDouble(JSONObject jsonObj, String name) {
		Double res;
		try {

			res = Double.valueOf(new String(Base64.decode(jsonObj.getString(name).getBytes(), Base64.DEFAULT)));

		} catch (Exception e) {
			if (!e.toString().contains("No value for")) {
				Params.getInstance().setMySQLUltimError(e.getMessage());
				Log.e("JSON", e.toString());
			}
			res = null;
		}
		return res;
	}
	
	/**
	 * Donat un objecte JSON torna l'objecte BigDecimal corresponent amb el nom indicat.
	 * 
	 * @param jsonObj
	 * @param name
	 * @return
	 */
	public static BigDecimal getBigDecimal(JSONObject jsonObj, String name) {
		// Unlike the other getters, the last error is recorded before the missing-field check, so
		// a missing field also overwrites it.
		BigDecimal res;
		try {

			res = new BigDecimal(new String(Base64.decode(jsonObj.getString(name).getBytes(), Base64.DEFAULT)));

		} catch (Exception e) {
			Params.getInstance().setMySQLUltimError(e.getMessage());
			if (!e.toString().contains("No value for")) {
				Log.e("JSON", e.toString());
			}
			res = null;
		}
		return res;
	}

	/**
	 * 	Donat un objecte JSON torna l'objecte String corresponent amb el nom indicat.
	 * 
	 * @param jsonObj
	 * @param name
	 * @return
	 */
	public static String getString(JSONObject jsonObj, String name) {
		String res;
		try {
			// ISO-8859-1 turns each decoded byte into exactly one character.
			res = new String(Base64.decode(jsonObj.getString(name).getBytes(), Base64.DEFAULT), "ISO-8859-1");
		} catch (Exception e) {
			if (!e.toString().contains("No value for")) {
				Params.getInstance().setMySQLUltimError(e.getMessage());
				Log.e("JSON", e.toString());
			}
			res = null;
		}
		return res;
	}

	/**
	 * Same decoding as getString, but every failure, including a missing field, yields "" instead
	 * of null.
	 */
	public static String getStringNotNull(JSONObject jsonObj, String name) {
		String res;
		try {
			if (jsonObj.getString(name) == null) {
				res = "";
			} else {
				res = new String(Base64.decode(jsonObj.getString(name).getBytes(), Base64.DEFAULT), "ISO-8859-1");
			}
		} catch (Exception e) {
			if (!e.toString().contains("No value for")) {
				Log.e("JSON", e.toString());
				Params.getInstance().setMySQLUltimError(e.getMessage());
			}
			res = "";
		}
		return res;
	}

	/**
	 * Donat un objecte JSON torna l'array de bytes corresponent amb el nom indicat.
	 * @param jsonObj
	 * @param name
	 * @return
	 */
	public static byte[] getBytes(JSONObject jsonObj, String name) {
		byte[] res;
		try {
			res = Base64.decode(jsonObj.getString(name).getBytes(), Base64.DEFAULT);
		} catch (Exception e) {
			if (!e.toString().contains("No value for")) {
				Params.getInstance().setMySQLUltimError(e.getMessage());
				Log.e("JSON", e.toString());
			}
			res = null;
		}
		return res;
	}

	
	public int getPrioritatConnexio() {
		return prioritatConnexio;
	}

	public void setPrioritatConnexio(int prioritatConnexio) {
		this.prioritatConnexio = prioritatConnexio;
	}

}
