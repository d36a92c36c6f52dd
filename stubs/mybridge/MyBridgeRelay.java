/*
 * Stand-in for the MyBridge relay: the SQL relay that runs on the PRIGEST server host and that the
 * app's etc/MyBridge.java talks to. The real program is not obtainable; this one was written only
 * from the client's side of the protocol (etc/MyBridge.java and etc/Crypto.java), to run the app's
 * MyBridge mode (setting pref_db_mybridge) against the local stand-in MariaDB.
 *
 * Launch: java -cp mysql-connector-java-5.1.49.jar stubs/mybridge/MyBridgeRelay.java [port]
 * (port defaults to 4407, Params' pref_servidor_port default; stubs/mybridge/start.sh does it).
 * It listens on 127.0.0.1 only, one thread per client, and reaches the database over JDBC on
 * 127.0.0.1 only.
 *
 * Protocol, one line each way at a time:
 *   relay -> client  the salt, in clear. From then on each line in both directions passes through
 *                    Crypto.xor keyed by MyBridge.K + salt.
 *   C host,port,db,user,password  opens the database connection -> "OK" or "ERROR <message>".
 *                    The host is not followed: this stand-in connects to 127.0.0.1 at that port.
 *   E<digits>        echo -> "<digits>" (MyBridge.ready waits for it before Q and U).
 *   Q <sql>          one JSON object per row {"LABEL":"<Base64 of the value>",...}, SQL NULLs left
 *                    out, text as ISO-8859-1 bytes (MyBridge.getString decodes so), then "EOQ";
 *                    "ERROR" alone when the statement fails (MyBridge.next treats it as the end).
 *   U <sql>          "OK" or "ERROR <message>".
 *   D                closes the database connection and the socket.
 */

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Base64;

public class MyBridgeRelay {

	/** The same placeholder value as the client's MyBridge.K: the two sides must agree on it. */
	static final String K = "KEY_PLACEHOLDER";

	static final String DB_HOST = "127.0.0.1";

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4407;
		Class.forName("com.mysql.jdbc.Driver");
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		log("MyBridge stand-in listening on 127.0.0.1:" + port);
		while (true) {
			Socket socket = server.accept();
			Thread t = new Thread(() -> serve(socket), "client-" + socket.getPort());
			t.setDaemon(true);
			t.start();
		}
	}

	// ---------------------------------------------------------------------------------------
	// etc/Crypto, copied: the protocol's cipher (a single XOR byte drawn from the key).

	public String encrypt(String password, String cleartext) throws Exception {
		return new String(xor(password, cleartext.getBytes()));
	}

	public String decrypt(String password, String encrypted) throws Exception {
		return new String(xor(password, encrypted.getBytes()));
	}

	private synchronized byte[] xor(String key, byte[] input) {
		byte c = 0;
		for (byte b : key.getBytes()) c ^= b;
		c &= 0x7F;
		byte[] output = new byte[input.length];
		for (int pos = 0; pos < input.length; ++pos)
			output[pos] = (byte) (input[pos] ^ c);
		return output;
	}

	// ---------------------------------------------------------------------------------------

	/**
	 * A salt whose key (K + salt) gives the XOR byte 1. The client leaves the salt to the relay,
	 * and the byte decides whether the line protocol holds: with most bytes some ordinary
	 * character becomes '\n' or '\r' on the wire (0x2A, say, turns every space into '\n') and
	 * cuts the line, or valid UTF-8 becomes invalid. With 1 only the control characters 0x0B and
	 * 0x0C would become line ends, and the top bits of every byte, hence UTF-8's lead and
	 * continuation markers, are left alone.
	 */
	static String salt() {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		while (true) {
			StringBuilder salt = new StringBuilder();
			for (int i = 0; i < 7; i++) salt.append(chars.charAt(random.nextInt(chars.length())));
			byte c = 0;
			for (byte b : (K + salt).getBytes()) c ^= b;
			char last = (char) ((c ^ 1) & 0x7F); // the eighth character that brings the XOR byte to 1
			if (chars.indexOf(last) >= 0) return salt.append(last).toString();
		}
	}

	static void serve(Socket socket) {
		String who = socket.getRemoteSocketAddress().toString();
		MyBridgeRelay crypto = new MyBridgeRelay();
		Connection conn = null;
		try {
			socket.setSoTimeout(10 * 60 * 1000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), false);
			String salt = salt();
			String key = K + salt;
			out.println(salt);
			out.flush();

			String line;
			while ((line = in.readLine()) != null) {
				String cmd = crypto.decrypt(key, line);
				if (cmd.isEmpty()) continue;
				char op = cmd.charAt(0);
				String arg = cmd.length() > 1 ? cmd.substring(1).trim() : "";
				if (op == 'C') {
					if (conn != null) { close(conn); conn = null; }
					String[] p = arg.split(",", 5);
					try {
						if (p.length < 5) throw new SQLException("C wants host,port,db,user,password");
						String url = "jdbc:mysql://" + DB_HOST + ":" + p[1].trim() + "/" + p[2].trim()
								+ "?useSSL=false&connectTimeout=5000";
						conn = DriverManager.getConnection(url, p[3], p[4]);
						send(out, crypto, key, "OK");
					} catch (Exception e) {
						log(who + " C failed: " + e.getMessage());
						send(out, crypto, key, "ERROR " + oneLine(e.getMessage()));
					}
				} else if (op == 'E') {
					send(out, crypto, key, arg);
				} else if (op == 'Q') {
					query(conn, arg, out, crypto, key, who);
				} else if (op == 'U') {
					if (conn == null) {
						send(out, crypto, key, "ERROR not connected");
						continue;
					}
					try (Statement st = conn.createStatement()) {
						st.execute(arg);
						send(out, crypto, key, "OK");
					} catch (SQLException e) {
						log(who + " U failed: " + e.getMessage() + " | " + shorten(arg));
						send(out, crypto, key, "ERROR " + oneLine(e.getMessage()));
					}
				} else if (op == 'D') {
					break;
				} else {
					send(out, crypto, key, "ERROR unknown command " + op);
				}
			}
		} catch (Exception e) {
			log(who + " closed: " + e);
		} finally {
			if (conn != null) close(conn);
			try { socket.close(); } catch (IOException e) { }
		}
	}

	static void query(Connection conn, String sql, PrintWriter out, MyBridgeRelay crypto, String key, String who) throws Exception {
		if (conn == null) {
			send(out, crypto, key, "ERROR");
			return;
		}
		try (Statement st = conn.createStatement()) {
			if (st.execute(sql)) {
				try (ResultSet rs = st.getResultSet()) {
					ResultSetMetaData md = rs.getMetaData();
					int n = md.getColumnCount();
					while (rs.next()) {
						StringBuilder json = new StringBuilder("{");
						for (int i = 1; i <= n; i++) {
							byte[] value = value(rs, md, i);
							if (value == null) continue;
							if (json.length() > 1) json.append(',');
							json.append(jsonString(md.getColumnLabel(i))).append(':')
									.append('"').append(Base64.getEncoder().encodeToString(value)).append('"');
						}
						json.append('}');
						out.println(crypto.encrypt(key, json.toString()));
					}
				}
			}
			send(out, crypto, key, "EOQ");
		} catch (SQLException e) {
			log(who + " Q failed: " + e.getMessage() + " | " + shorten(sql));
			send(out, crypto, key, "ERROR");
		}
	}

	/**
	 * The bytes that go in Base64: binary columns as they are; dates and times as the server's own
	 * text ("2024-05-01 10:20:30", "0000-00-00", where the driver's getString would add ".0" or
	 * fail on a zero date); the rest as the driver's text in ISO-8859-1.
	 */
	static byte[] value(ResultSet rs, ResultSetMetaData md, int i) throws SQLException {
		switch (md.getColumnType(i)) {
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return rs.getBytes(i);
			default:
				String s = rs.getString(i);
				return s == null ? null : s.getBytes(StandardCharsets.ISO_8859_1);
		}
	}

	static String jsonString(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') b.append('\\').append(ch);
			else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
			else b.append(ch);
		}
		return b.append('"').toString();
	}

	static void send(PrintWriter out, MyBridgeRelay crypto, String key, String text) throws Exception {
		out.println(crypto.encrypt(key, text));
		out.flush();
	}

	static String oneLine(String s) {
		return s == null ? "" : s.replace('\r', ' ').replace('\n', ' ');
	}

	static String shorten(String s) {
		s = oneLine(s).replaceAll("\\s+", " ");
		return s.length() > 200 ? s.substring(0, 200) + "..." : s;
	}

	static void close(Connection conn) {
		try { conn.close(); } catch (SQLException e) { }
	}

	static synchronized void log(String msg) {
		System.out.println(new java.sql.Timestamp(System.currentTimeMillis()) + " " + msg);
		System.out.flush();
	}
}
