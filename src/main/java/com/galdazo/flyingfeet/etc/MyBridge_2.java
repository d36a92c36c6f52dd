package com.galdazo.flyingfeet.etc;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aquesta classe gestiona l'accés al MySQL remot mitjançant un socket.<br>
 * Només pot haver una sola consulta activa per objecte, i el programa ha de
 * llegir tota la informació del query abans de demanar-ne un altre. Per això,
 * el programa ha de cridar el mètode: {@link #next()} per saber si hi ha
 * més informació a processar o no.
 */
public class MyBridge_2 {

	/**
	 * send and receive take this flag. The connect handshake reads its first frame with
	 * !ENCRIPTAT, so that frame is never decrypted.
	 */
	private static final boolean ENCRIPTAT = true;
	/**
	 * connect joins this prefix to the first frame the server sends, and the result becomes KEY
	 * for the rest of the session.
	 */
	private static String KEY_PREFIX = "KEY_PREFIX_PLACEHOLDER";

	/**
	 * These constants are only stored through setPrioritatConnexio. connect(String) chooses the
	 * host from its own argument, not from this value.
	 */
	public static final int CONNEXIO_ACTUAL = 0;
	public static final int CONNEXIO_WIFI = 1;
	public static final int CONNEXIO_MOBIL = 2;
	
	// TIMEOUT: vegades que el programa espera 1 ms per rebre una resposta
	//          del servidor.
	private static final int TIMEOUT1 = 25000; // espera màxima per les comandes transaccionals.
	/**
	 * receive uses TIMEOUT only for the unencrypted handshake frame. Each count is a
	 * Thread.sleep(1), so the real wait is at least 25 s.
	 */
	private static final int TIMEOUT = 25000; // espera màxima per les consultes.
	
	private int prioritatConnexio;
	private String myBridgeHostLocal;
	private Integer myBridgePortLocal;
	private String myBridgeHostRemot;
	private Integer myBridgePortRemot;
	private String mySqlHost;
	private Integer mySqlPort;
	private String mySqlDB;
	private String mySqlUser;
	private String mySqlPassword;

	private String KEY;
	private Socket socket;
	private InputStream in;
	private PrintWriter out;
	Crypto crypto;

	/**
	 * Constructor de <code>MyBridge</code>.
	 * 
	 * @param myBridgeHostLocal
	 *            host del servidor de MyBridge de la xarxa local.
	 * 
	 * @param myBridgePortLocal
	 *            número de port del servidor de MyBridge de la xarxa local.
	 * @param myBridgeHostRemot
	 * 			  host del servidor de MyBridge de la xarxa remota.
	 * @param myBridgePortRemot
	 * 			  número de port del servidor de MyBridge de la xarxa remota.
	 * 
	 * @param mySqlHost
	 *            host del servidor de MySQL al qual ens volem connectar,
	 *            utilitzant MyBridge.
	 * 
	 * @param mySqlPort
	 *            port del servidor de MySQL al qual ens volem connectar
	 *            utilitzant MyBridge.
	 * 
	 * @param mySqlDB
	 *            base de dades del servidor de MySQL al qual ens volem
	 *            connectar utilitzant MyBridge.
	 * 
	 * @param mySqlUsername
	 *            usuari autenticat del servidor de MySQL al qual ens volem
	 *            connectar utilitzant MyBridge.
	 * 
	 * @param mySqlPassword
	 *            contrasenya d'autenticació del servidor de MySQL al qual ens
	 *            volem connectar utilitzant MyBridge.
	 */
	public MyBridge_2(String myBridgeHostLocal, Integer myBridgePortLocal, 
					String myBridgeHostRemot, Integer myBridgePortRemot, 
					String mySqlHost, Integer mySqlPort, String mySqlDB,
			String mySqlUsername, String mySqlPassword) {
		this.myBridgeHostLocal = myBridgeHostLocal;
		this.myBridgePortLocal = myBridgePortLocal;
		this.myBridgeHostRemot = myBridgeHostRemot;
		this.myBridgePortRemot = myBridgePortRemot;
		
		this.mySqlHost = mySqlHost;
		this.mySqlPort = mySqlPort;
		this.mySqlDB = mySqlDB;
		this.mySqlUser = mySqlUsername;
		this.mySqlPassword = mySqlPassword;
		crypto = new Crypto();
		
		setPrioritatConnexio(CONNEXIO_ACTUAL);
	}	
	
	/**
	 * Mètode privat de la classe <code>MyBridge</code> que serveix per
	 * verificar si la consulta que es vol dur a terme està o no preparada per
	 * processar-se.
	 * 
	 * @return l'estat dins el servidor de MyBridge respecte del servidor de
	 *         MySQL remot.
	 */
	@SuppressLint("DefaultLocale")
	private boolean ready() {
		boolean result = false;
		// The sync number is 0..999999, padded to six digits, so 42 is sent as "E000042".
		String numeroSync = Integer.toString(new Random().nextInt(1000000));
		numeroSync = String.format("%06d", Integer.valueOf(numeroSync));
		send("E" + numeroSync, ENCRIPTAT);
		// Frames that don't match the sync number are read and thrown away. This drains rows left
		// over from an earlier query that was not read to the end. The loop stops only on a match,
		// a timeout (null) or an exception.
		for (;;) {
			String r;
			try {
				r = receive(ENCRIPTAT);
			} catch (Exception e) {
				if (e.getMessage() != null) {
					Log.e("MyBridge.ready", "NOT READY");
				}
				break;
			}
			if (r == null) {
				Log.e("MyBridge.ready", "NOT READY");
				break;
			} else {
				if (r.equals(numeroSync)) {
					Log.i("MyBridge.ready", "READY");
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Mètode privat de la classe <code>MyBridge</code>. Envia la comanda al
	 * servidor de MyBridge.
	 * 
	 * @param trama
	 *            trama a enviar al servidor de MyBridge.
	 * 
	 * @param encriptat
	 *            si val <code>true</code> aleshores l'enviament es farà
	 *            encriptat.
	 */
	private void send(String trama, boolean encriptat) {
		// A null frame is dropped without a message. Errors from encryption or writing are only
		// logged, so callers never learn that a send failed.
		if (trama != null) {
			try {
				if (encriptat) {
					String s1 = crypto.encrypt(KEY, trama);
					out.println(s1);
					out.flush();
				} else {
					out.println(trama);
					out.flush();
				}
			} catch (Exception e) {
				if (e.getMessage() != null) {
					Log.i("MyBridge.send", e.getMessage());
				}
			}
		}
	}

	/**
	 * Mètode privat de la classe <code>MyBridge</code>. Llegeix la resposta de
	 * la comanda donada al servidor de MyBridge.
	 * 
	 * @param encriptat
	 *            si val <code>true</code> aleshores la resposta rebuda es
	 *            desencripta.
	 * 
	 * @return resposta a la solicitud enviada.
	 * @throws InterruptedException
	 *             en cas que l'operació de espera
	 *             <code>java.lang.Thread.sleep()</code> s'interrompi en mitjà
	 *             del procés.
	 */
	private String receive(boolean encriptat) throws InterruptedException {
		String trama = null;
		int timeout = encriptat ? TIMEOUT1 : TIMEOUT;

		try {

			// This polls available() instead of blocking. With TIMEOUT1 it returns null after
			// about 25000 empty polls.
			while (in.available() == 0) {
				if (timeout == 0) {
					return null;
				}
				Thread.sleep(1);
				timeout--;
			}

			// ara podem rebre el primer caracter
			int marca = in.read();
			// Frame layout: one mark byte ('*' plain, '%' gzip), a 4-byte big-endian length, then
			// the payload. For example, 00 00 01 00 gives 256 bytes. Any other mark byte returns
			// null and consumes nothing more.
			if ((marca == (int) '*') || (marca == (int) '%')) {

				byte[] dataSize = new byte[4];
				in.read(dataSize, 0, 4);
				final ByteBuffer dataSizeBB = ByteBuffer.wrap(dataSize);
				final int mida = dataSizeBB.getInt();

				if (mida <= 0)
					return null;
				// The initial capacity is capped at 8192, so a large announced length does not
				// allocate everything up front. The buffer grows as chunks arrive.
				ByteArrayOutputStream dataStream = new ByteArrayOutputStream(Math.min(mida, 8192));
				byte[] chunk = new byte[8192];
				int pendent = mida;
				// One read may return fewer bytes than asked for, so the loop goes on until
				// exactly mida bytes are collected. End of stream (-1) gives null.
				while (pendent > 0) {
					int llegits = in.read(chunk, 0, Math.min(pendent, chunk.length));
					if (llegits == -1)
						return null;
					dataStream.write(chunk, 0, llegits);
					pendent -= llegits;
				}
				byte[] data = dataStream.toByteArray();
				try {
					if (marca == (int) '%')
						trama = ungzip(data);
					else
						trama = new String(data);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				// If decryption throws, trama keeps the undecrypted text and that is what gets
				// returned.
				if (encriptat) {
					try {
						trama = crypto.decrypt(KEY, trama);
					} catch (Exception e) {
						if (e.getMessage() != null) {
							e.printStackTrace();
						}
					}
				}

			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return trama;
	}

	/**
	 * Connecta amb el servidor de MyBridge utilitzant el host, el port, la
	 * base de dades, l'usuari autenticat i la contrasenya especificada a 
	 * l'objecte <code>MyBridge</code>.
	 * 
	 * @return si la connexió ha tingut èxit.
	 */
	public boolean connect() {
		return connect("L");
	}

	/**
	 * "L" picks the local host and port. Any other value picks the remote pair.
	 */
	public boolean connect(String local) {
		boolean result = false;
		// Any previous socket is closed first, so one object holds at most one connection.
		if (socket != null) {
			disconnect();
		}
		try {

			socket = new Socket();

			// The read timeout and the connect timeout are both 25000 ms. The read timeout applies
			// once receive reaches the blocking read() calls.
			socket.setSoTimeout(TIMEOUT1); // 25s
			
			if(local.equals("L"))
				socket.connect(new InetSocketAddress(myBridgeHostLocal, myBridgePortLocal), TIMEOUT1);
			else
				socket.connect(new InetSocketAddress(myBridgeHostRemot, myBridgePortRemot), TIMEOUT1);
			
			in = socket.getInputStream();
			out = new PrintWriter(socket.getOutputStream(), true);
		} catch (Exception e) {
			socket = null;
			return false;
		}
		try {
			// The first frame is unencrypted and supplies the session key suffix. It must arrive
			// before any encrypted send.
			String string = receive(!ENCRIPTAT);
			if (string == null) {
				socket = null;
				return false;
			}
			KEY = KEY_PREFIX + string;
			
			// Connection request: "C host,port,db,user,password", sent encrypted. Only a reply of
			// exactly "OK" counts as success.
			string = "C " + mySqlHost + "," + mySqlPort.toString() + "," + mySqlDB + "," + mySqlUser + ","
					+ mySqlPassword;

			send(string, ENCRIPTAT);
			string = receive(ENCRIPTAT);
			// If receive returned null, equals throws a NullPointerException. The catch below
			// turns that into false.
			if (string.equals("OK")) {
				result = true;
				Log.i("Connect", "OK");
			} else {
				Log.i("Connect", "ERROR");
			}
		} catch (Exception e) {
			socket = null;
			if (e.getMessage() != null) {
				Log.i("MyBridge.connect", e.getMessage());
			} else {
				Log.i("MyBridge.connect", "Error en connexio");
			}
			return false;
		}
		return result;
	}

	/**
	 * Executa una consulta de tipus <em>Query</em> al servidor remot. Aquest
	 * tipus de consulta és una <em>select</em>. Un cop executada la consulta
	 * convindria llegir tota la resposta o tancar la consulta amb {@link
	 * #disconnect()} si la informació retornada no és necessària. La
	 * informació retornada esta formada per una seqüència d'objectes del tipus
	 * <code>JSONObject</code> on cada clau correspond al nom de la columna i el
	 * seu valor correspon al contingut d'aquella columna de la base de dades.
	 *
	 * @param query
	 *            una consulta de tipus Query.
	 * @return si la consulta Query ha tingut èxit o no.
	 */
	public boolean query(String query) {
		// Only the "Q" frame is sent; no reply is awaited. The result is true once ready() passes,
		// and rows or "ERROR" arrive later through next().
		boolean result = false;
		if (socket != null) {
			if (ready()) {
				try {
					Log.i("Query", query);
					send("Q " + query, ENCRIPTAT);
				} catch (Exception e) {
					if (e.getMessage() != null) {
						Log.e("MyBridge.query", e.getMessage());
					}
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Executa una consulta de tipus <em>Update</em> al servidor remot.
	 * Aquest tipus de consulta és una <em>delete, replace, update</em> o
	 * <em>insert</em>.
	 * 
	 * @param query
	 *            una consulta de tipus Update.
	 * @return si l'Update ha tingut èxit o no.
	 */
	public boolean update(String query) {
		// Unlike query, this waits for one reply frame. Only "OK" is success; any other text is
		// logged as the error.
		boolean result = false;
		if (socket != null) {
			if (ready()) {
				try {
					Log.i("Update", query);
					send("U " + query, ENCRIPTAT);
					String x = receive(ENCRIPTAT);
					if (x == null) {
						Log.e("MyBridge.update", "ERROR");
					} else {
						if (x.equals("OK")) {
							Log.i("MyBridge.update", "OK");
							result = true;
						} else {
							Log.e("MyBridge.update", x);
						}
					}
				} catch (Exception e) {
					if (e.getMessage() != null) {
						Log.e("MyBridge.update", e.getMessage());
					}
				}
			}
		}
		return result;
	}

	/**
	 * Retorna la següent línia que conte la informació resultant d'un query
	 * al servidor remot. La informació es retorna amb format JSON, i si no
	 * hi ha res més que retornar, retorna nul·. 
	 * 
	 * @return un <code>JSONObject</code> amb la info de la línia següent o nul·
	 *         si ja no hi ha res més per retornar.
	 * @throws JSONException
	 *             si el valor retornat pel servidor no es pot transformar a un
	 *             object JSON.
	 * @throws InterruptedException
	 *             en cas que l'operació de espera
	 *             <code>java.lang.Thread.sleep()</code> s'interrompi en mitjà
	 *             del procés.
	 * 
	 * @throws SQLException
	 *             si la connexió amb el servidor s'ha tancat i no es poden
	 *             llegir més dades.
	 */
	public JSONObject next() throws InterruptedException, JSONException,
			SQLException {
		// null is returned for a timeout, for "EOQ" and for "ERROR" alike. Any other frame must be
		// one row as JSON text.
		JSONObject result = null;
		if (socket == null)
			throw new SQLException();
		String r = receive(ENCRIPTAT);
		if (r == null) {
			Log.e("MyBridge.next", "NULL");
		} else {
			if (r.equals("EOQ")) {
				Log.i("MyBridge.next", "EOQ");
			} else if (r.equals("ERROR")) {
				Log.e("MyBridge.next", "ERROR");
			} else {
				result = new JSONObject(r);
			}
		}
		return result;
	}

	/**
	 * Tanca la connexió amb el servidor remot. Es convenient fer aquest
	 * tancament de connexió per evitar la saturació de connexions a MySQL.
	 */
	public void disconnect() {
		// When out is already null, the exception from send is caught inside send. Closing
		// therefore still goes ahead, and a second call does nothing more.
		try {
			Log.i("Disconnect", "");
			send("D", ENCRIPTAT);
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
			if (e.getMessage() != null)
				Log.i("MyBridge.disconnect", e.getMessage());
		}
	}

	/**
	 * Mètode estàtic de la classe <code>MyBridge</code> que serveix per
	 * escapar les barres invertides, cometes i apòstrofs d'un paràmetre
	 * d'una instrucció SQL.
	 * 
	 * @return el paràmetre <code>param</code> amb les barres invertides, els
	 *         apòstrofs i les cometes escapats.
	 */
	public static String esc(String param) {
		// Backslashes are escaped first so the backslashes added for quotes are not doubled again,
		// e.g. O'Neil becomes O\'Neil. A null param throws.
		String escParam = param;
		return escParam.replace("\\", "\\\\").replace("\"", "\\\"").replace("'",
				"\\'");
	}

	/**
	 * Per donar suport al tipus de variable <code>int</code> des de JSON.
	 * 
	 * @param jsonObj
	 *            l'objecte JSON del qual es vol obtenir el camp.
	 * @param name
	 *            el nom del camp de la base de dades que es vol obtenir.
	 * @return el camp <code>name</code> de <code>jsonObj</code> decodificat en
	 *         base 64 tipus <code>int</code>.
	 */
	public static Integer getInt(JSONObject jsonObj, String name) {
		// Row values are Base64 of the text form, e.g. "NDI=" decodes to "42". A missing column
		// ("No value for ...") returns null without logging. Other failures are logged and also
		// give null.
		Integer intJSON;
		try {
			intJSON = Integer.valueOf(new String(Base64.decode(jsonObj
					.getString(name).getBytes(), Base64.DEFAULT)));
		} catch (Exception e) {

			if (!e.toString().contains("No value for")) {
				Log.e("JSON", e.toString());
			}
			intJSON = null;
		}

		return intJSON;
	}

	/**
	 * Per donar suport al tipus de variable <code>long</code> des de JSON.
	 * 
	 * @param jsonObj
	 *            l'objecte JSON del qual es vol obtenir el camp.
	 * @param name
	 *            el nom del camp de la base de dades que es vol obtenir.
	 * @return el camp <code>name</code> de <code>jsonObj</code> decodificat en
	 *         base 64 tipus <code>long</code>.
	 */
	public static Long getLong(JSONObject jsonObj, String name) {
		Long longJSON;
		try {
			longJSON = Long.valueOf(new String(Base64.decode(
					jsonObj.getString(name).getBytes(), Base64.DEFAULT)));
		} catch (Exception e) {

			if (!e.toString().contains("No value for")) {
				Log.e("JSON", e.toString());
			}
			longJSON = null;
		}

		return longJSON;
	}

	/**
	 * Per donar suport al tipus de variable <code>double</code> des de JSON.
	 * 
	 * @param jsonObj
	 *            l'objecte JSON del qual es vol obtenir el camp.
	 * @param name
	 *            el nom del camp de la base de dades que es vol obtenir.
	 * @return el camp <code>name</code> de <code>jsonObj</code> decodificat en
	 *         base 64 tipus <code>double</code>.
	 */
	public static Double getDouble(JSONObject jsonObj, String name) {
		Double doubleJSON;
		try {
			doubleJSON = Double.valueOf(new String(Base64.decode(
					jsonObj.getString(name).getBytes(), Base64.DEFAULT)));
		} catch (Exception e) {

			if (!e.toString().contains("No value for")) {

				Log.e("JSON", e.toString());
			}
			doubleJSON = null;
		}

		return doubleJSON;
	}

	/**
	 * Per donar suport al tipus de variable <code>BigDecimal</code> des de
	 * JSON.
	 * 
	 * @param jsonObj
	 *            l'objecte JSON del qual es vol obtenir el camp.
	 * @param name
	 *            el nom del camp de la base de dades que es vol obtenir.
	 * @return el camp <code>name</code> de <code>jsonObj</code> decodificat en
	 *         base 64 tipus <code>BigDecimal</code>.
	 */
	public static BigDecimal getBigDecimal(JSONObject jsonObj, String name) {
		BigDecimal bigDecimalJSON;
		try {
			bigDecimalJSON = new BigDecimal(new String(Base64.decode(
					jsonObj.getString(name).getBytes(), Base64.DEFAULT)));
		} catch (Exception e) {

			if (!e.toString().contains("No value for")) {

				Log.e("JSON", e.toString());
			}
			bigDecimalJSON = null;
		}

		return bigDecimalJSON;
	}

	/**
	 * Per donar suport al tipus de variable <code>String</code> des de JSON.
	 * 
	 * @param jsonObj
	 *            l'objecte JSON del qual es vol obtenir el camp.
	 * @param name
	 *            el nom del camp de la base de dades que es vol obtenir.
	 * @return el camp <code>name</code> de <code>jsonObj</code> decodificat en
	 *         base 64 tipus <code>String</code>.
	 */
	public static String getString(JSONObject jsonObj, String name) {
		String stringJSON;
		try {
			String base64Decode = jsonObj.getString(name);
			byte[] bytesBase64 = base64Decode.getBytes();

			// Els bytes decodificats s'interpreten com a ISO-8859-1.
			stringJSON = new String(Base64.decode(bytesBase64, Base64.DEFAULT),
					"ISO-8859-1");
		} catch (Exception e) {

			if (!e.toString().contains("No value for")) {

				Log.e("JSON", e.toString());
			}
			stringJSON = null;
		}

		return stringJSON;
	}

	/**
	 * La diferencia respecte
	 * {@link #getString(org.json.JSONObject, java.lang.String) getString}
	 * consisteix a que si el camp és <code>null</code> o hi ha un error
	 * es retorna un <code>String</code> buit. No retorna mai <code>null</code>.
	 * 
	 * @param jsonObj
	 * @param name
	 * @return el camp <code>name</code> de <code>jsonObj</code> decodificat en
	 *         base 64 tipus <code>String</code>.
	 */
	public static String getStringNotNull(JSONObject jsonObj, String name) {
		String stringJSON;
		try {
			// Missing columns and every decoding error give "", so a stored empty string and an
			// absent value look the same.
			stringJSON = jsonObj.getString(name) == null ? "" : new String(Base64
					.decode(jsonObj.getString(name).getBytes(), Base64.DEFAULT),
					"ISO-8859-1");
		} catch (Exception e) {

			if (!e.toString().contains("No value for")) {

				Log.e("JSON", e.toString());
			}
			stringJSON = "";
		}

		return stringJSON;
	}

	/**
	 * Per donar suport al tipus <code>byte[]</code> des de JSON.
	 * 
	 * @param jsonObj
	 *            l'objecte JSON del qual es vol obtenir el camp.
	 * 
	 * @param name
	 *            el nom del camp de la base de dades que es vol obtenir.
	 * 
	 * @return el camp <code>name</code> de <code>jsonObj</code> decodificat en
	 *         base 64 tipus <code>byte</code>.
	 */
	public static byte[] getBytes(JSONObject jsonObj, String name) {
		byte[] bytes;
		try {
			bytes = Base64.decode(jsonObj.getString(name).getBytes(),
					Base64.DEFAULT);
		} catch (Exception e) {
			if (!e.toString().contains("No value for"))
				Log.e("JSON", e.toString());
			bytes = null;
		}

		return bytes;
	}

	// --------------------------

	public int getPrioritatConnexio() {
		return prioritatConnexio;
	}

	public void setPrioritatConnexio(int prioritatConnexio) {
		this.prioritatConnexio = prioritatConnexio;
	}

	// --------------------------

	/**
	 * Aquest mètode descomprimeix amb gzip els bytes donats.
	 * 
	 * @param bytes
	 * @return el <code>String</code> descomprès.
	 */
	public static String ungzip(byte[] bytes) throws Exception {

		// The decompressed bytes are read with the default charset. The buffer size only sets the
		// chunk length, and the loop reads until end of stream.
		InputStreamReader reader = new InputStreamReader(new GZIPInputStream(
				new ByteArrayInputStream(bytes)));
		StringWriter writer = new StringWriter();
		char[] buffer = new char[bytes.length * 5];
		int read;
		while ((read = reader.read(buffer)) > 0) {
			writer.write(buffer, 0, read);
		}
		return writer.toString();
	}

	/**
	 * Aquest mètode comprimeix amb gzip el string donat. 
	 * 
	 * @param payload
	 * 
	 * @return el <code>String</code> comprimit en bytes.
	 */
	public static byte[] gzip(String payload) throws Exception {

		ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
		GZIPOutputStream stream = new GZIPOutputStream(bufStream);
		OutputStreamWriter out = new OutputStreamWriter(stream);
		out.write(payload);
		// close() must come before toByteArray(), or the gzip trailer and buffered data would be
		// missing.
		out.close();
		return bufStream.toByteArray();

	}
}
