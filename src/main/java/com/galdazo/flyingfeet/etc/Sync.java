/*
 * Loads the tablet's local data from the server database in two background passes, and can find
 * that server on the local network when none is configured. initialSync checks connectivity and
 * the licence, copies the base tables and then the tickets, and records exchange counters in
 * Params. totalSync copies the button, article, table and complement tables for the configured
 * terminals. In each pass the DAO syncs run in a fixed chain that stops at the first failure, and
 * the thread reports its result to the caller's Handler as END, ERROR or ERRORTPV.
 */
package com.galdazo.flyingfeet.etc;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.galdazo.flyingfeet.MyApplication;
import com.galdazo.flyingfeet.model.ArticleDAO;
import com.galdazo.flyingfeet.model.BotoAvisDAO;
import com.galdazo.flyingfeet.model.BotoCobramentDAO;
import com.galdazo.flyingfeet.model.BotoneraDAO;
import com.galdazo.flyingfeet.model.CombinatDAO;
import com.galdazo.flyingfeet.model.ComplementDAO;
import com.galdazo.flyingfeet.model.ComptadorDAO;
import com.galdazo.flyingfeet.model.DescompteDAO;
import com.galdazo.flyingfeet.model.DetallBotoAvisDAO;
import com.galdazo.flyingfeet.model.DetallComplementDAO;
import com.galdazo.flyingfeet.model.ExTarifaFranjaHorariaDAO;
import com.galdazo.flyingfeet.model.FlyLogDAO;
import com.galdazo.flyingfeet.model.GrupTPVDAO;
import com.galdazo.flyingfeet.model.HorariBotoneraDAO;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.MenjadorDAO;
import com.galdazo.flyingfeet.model.NoPermisDAO;
import com.galdazo.flyingfeet.model.OperariDAO;
import com.galdazo.flyingfeet.model.OperariTaulaDAO;
import com.galdazo.flyingfeet.model.ParamsPrigestDAO;
import com.galdazo.flyingfeet.model.PuntVendaDAO;
import com.galdazo.flyingfeet.model.TabletDAO;
import com.galdazo.flyingfeet.model.TaulaDAO;
import com.galdazo.flyingfeet.model.Terminal;
import com.galdazo.flyingfeet.model.TerminalDAO;
import com.galdazo.flyingfeet.model.TextAvisDAO;
import com.galdazo.flyingfeet.model.TiquetDAO;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Sync {
	/**
	 * Message codes passed to Utils.sendMessage. Each sync thread started here sends exactly one
	 * of END, ERROR or ERRORTPV before it finishes.
	 */
	public static final int NAME = 0;
	public static final int PROGRESS = 1;
	public static final int END = 2;
	public static final int ERROR = 3;
	public static final int ERRORTPV = 4;

	/**
	 * Starts the first-load pass on a new thread and returns that thread so the caller can track
	 * it. The work runs off the caller's thread, so the outcome only reaches the caller through
	 * the handler.
	 */
	public static Thread initialSync(final Handler handler) {
		new FlyLogDAO().log("INITIAL SYNC", "");
		
		// With no tablet id, no thread starts and no message is sent, so the caller must handle a
		// null return.
		if (Params.getInstance().getIdTablet() == 0)
			return null;

		Runnable runnable = new Runnable() {
			public void run() {
				Params par = Params.getInstance();

				// A blank server host means nothing is configured yet, so autoConfig tries to fill
				// the connection parameters before the connect below.
				if ("".equals(par.getServidorHost()))
					Sync.autoConfig();

				par.setMySQLUltimError("");
				MySQLAccess mySQLDirect = new MySQLAccess();
				Integer terminalTarget = par.getIdTerminalActual();
				if (terminalTarget == null)
					terminalTarget = 0;

				boolean resultat = false;
				// Selects the failure message. Stage 1 sends ERROR, and stage 2 (too many
				// unprocessed exchanges) sends ERRORTPV.
				int etapa = 1;

				// Polls connectivity up to five times at one-second intervals. If the tablet is
				// still offline after that, the isOnline check below fails and ERROR is sent.
				for (int intent = 0; intent < 5; intent++) {
					if (Utils.getInstance().isOnline())
						break;
					Utils.sleep(1000);
				}

				// A result of 0 means licensed and 1 means unlicensed, and both continue. Any
				// other value aborts the pass with ERROR. The test may be called twice when the
				// first result is not 0.
				if (Llicencies.test() == 0) {
					Params.getInstance().setLlicencia(true);
				} else if (Llicencies.test() == 1) {
					Params.getInstance().setLlicencia(false);
				} else {
					Params.getInstance().setLlicencia(true);
					Utils.sendMessage(handler, ERROR, null);
					return;
				}

				if (Utils.getInstance().isOnline() && mySQLDirect.connect())
				{
					// Returns whether the server-side database was switched. The 5-second pause
					// below runs only in that case.
					boolean havecanviatPrigest = SyncPeriodica.tabletAPrigest(mySQLDirect, true);
					
					// Si s'ha canviat el PRIGEST, esperem 5 segons
					if (havecanviatPrigest)
						Utils.sleep(5000);

					// Each later sync runs only while resultat is true, so the first failing table
					// skips all the rest and ends in ERROR.
					resultat = new PuntVendaDAO().sync(mySQLDirect, handler);
					if (resultat)
						resultat = new OperariDAO().sync(mySQLDirect, handler);
					if (resultat)
						resultat = new OperariTaulaDAO().sync(mySQLDirect, handler);
					if (resultat)
						resultat = new TerminalDAO().sync(mySQLDirect, handler);
					if (resultat)
						resultat = new ParamsPrigestDAO().sync(mySQLDirect, handler);
					if (resultat)
						resultat = new NoPermisDAO().sync(mySQLDirect, handler);

					if (resultat)
						resultat = new ComptadorDAO().sync(mySQLDirect);

					if (resultat)
						resultat = new TabletDAO().sync(mySQLDirect, handler);
					if (resultat)
						resultat = new TextAvisDAO().sync(mySQLDirect, handler);
					if (resultat)
						resultat = new BotoAvisDAO().sync(mySQLDirect, handler);
					if (resultat)
						resultat = new DetallBotoAvisDAO().sync(mySQLDirect, handler);

					if (resultat) {
						Integer ultimIntercanvi = IntercanviDAO
								.getUltimIntercanvi(mySQLDirect);
						Integer ultimIntercanviNoProcessat = IntercanviDAO
								.getUltimIntercanviNoProcessat(mySQLDirect);

						// If either counter cannot be read, tickets are skipped, resultat keeps
						// its true value from the chain above, and END is sent.
						if (ultimIntercanvi != null && ultimIntercanviNoProcessat != null) {
							
							// Massa intercanvis pendents de processar: error de TPV
							if (ultimIntercanviNoProcessat != 0
									&& ultimIntercanvi - ultimIntercanviNoProcessat > 50)
							{
								etapa = 2;
								resultat = false;
							} 
							else 
							{					
								// Sincronitzem els tiquets i marquem l'ultim intercanvi processat
								resultat = new TiquetDAO().sync(mySQLDirect, null, null);
								if (resultat)
								{
									// With none pending, the last exchange becomes the local mark.
									// Otherwise the mark is one before the first unprocessed
									// exchange, so for example 90 is stored as 89.
									if (ultimIntercanviNoProcessat == 0)
										par.setUltimIntercanvi(ultimIntercanvi);
									else
										par.setUltimIntercanvi(ultimIntercanviNoProcessat - 1);
									par.setUltimIntercanviInicial(ultimIntercanvi);
									resultat = true;
								}
							}
							// This is stored whenever both counters were read, even when the
							// ticket sync failed.
							Params.getInstance().setUltimCanviPerFlyingFeet(Sync.getUltimCanviPerFlyingFeet(mySQLDirect));
						}
					}
					mySQLDirect.disconnect();
				}
				if (!resultat) {
					if (etapa == 1)
						Utils.sendMessage(handler, ERROR, null);
					else 
						Utils.sendMessage(handler, ERRORTPV, null);
				} else {
					Utils.sendMessage(handler, END, null);
				}
			}
		};
		Thread th = new Thread(runnable);
		th.start();
		return th;
	}

	/**
	 * Starts the full catalogue pass on a new thread and returns it, or returns null without any
	 * message when there is no tablet id.
	 */
	public static Thread totalSync(final Handler handler) {
		new FlyLogDAO().log("TOTAL SYNC", "");
		
		if (Params.getInstance().getIdTablet() == 0)
			return null;

		Runnable runnable = new Runnable() {
			public void run() {
				Params par = Params.getInstance();
				par.setMySQLUltimError("");
				MySQLAccess mySQLDirect = new MySQLAccess();

				Integer idTerminal1 = par.getIdTerminal1();
				if (idTerminal1 == null)
					idTerminal1 = 0;

				Terminal terminal1 = new TerminalDAO().find(idTerminal1);
				Terminal terminal2 = null;
				// The second terminal is optional. Leaving terminal2 null selects the
				// single-terminal branch below.
				Integer idTerminal2 = par.getIdTerminal2();
				if (idTerminal2 != null)
					terminal2 = new TerminalDAO().find(idTerminal2);

				boolean resultat = false;
				if (Utils.getInstance().isOnline() && mySQLDirect.connect()) {
					
					// Without a first terminal or its button set, resultat stays false, every sync
					// below is skipped, and the pass ends in ERROR.
					if (terminal1 != null && terminal1.getIdBotonera() != null) {
						if (terminal2 == null) {
							resultat = new BotoCobramentDAO().sync(mySQLDirect, handler, terminal1.getIdBotoneraCobrar(), null);
							
							if (resultat)
								resultat = new HorariBotoneraDAO().sync(mySQLDirect, handler);

							if (resultat)
								resultat = new GrupTPVDAO().sync(mySQLDirect, handler, true, terminal1.getIdBotonera(), null);
							
							if (resultat)
								resultat = new DescompteDAO().sync(mySQLDirect, handler, terminal1.getId(), null);
						} else {
							// The same three table syncs as the single-terminal branch, but given
							// the ids of both terminals.
							resultat = new BotoCobramentDAO().sync(mySQLDirect, handler, terminal1.getIdBotoneraCobrar(), terminal2.getIdBotoneraCobrar());
							
							if (resultat)
								resultat = new HorariBotoneraDAO().sync(mySQLDirect, handler);

							if (resultat)
								resultat = new GrupTPVDAO().sync(mySQLDirect, handler, true, terminal1.getIdBotonera(), terminal2.getIdBotonera());
							
							if (resultat)
								resultat = new DescompteDAO().sync(mySQLDirect, handler, terminal1.getId(), terminal2.getId());
						}
					}						
					if (resultat)
						resultat = new ExTarifaFranjaHorariaDAO().sync(mySQLDirect, handler);

					if (resultat)
						resultat = new CombinatDAO().sync(mySQLDirect, handler);

					if (resultat)
						resultat = new ArticleDAO().sync(mySQLDirect, handler);

					if (resultat)
						resultat = new BotoneraDAO().sync(mySQLDirect, handler, true);

					if (resultat)
						resultat = new MenjadorDAO().sync(mySQLDirect, handler);

					if (resultat)
						resultat = new TaulaDAO().sync(mySQLDirect, handler);

					if (resultat)
						resultat = new ComplementDAO().sync(mySQLDirect, handler);

					if (resultat)
						resultat = new DetallComplementDAO().sync(mySQLDirect, handler);

					// The server's change stamp is saved only when every table synced
					// successfully.
					if (resultat)
						Params.getInstance().setUltimaActualitzacioTotal(Sync.getUltimCanviPerFlyingFeet(mySQLDirect));
					mySQLDirect.disconnect();
				}

				if (resultat)
					Utils.sendMessage(handler, END, null);
				else
					Utils.sendMessage(handler, ERROR, null);
			}
		};
		Thread th = new Thread(runnable);
		th.start();
		return th;
	}

	/**
	 * Asks the database for its current time. It returns an empty string when the query returns
	 * null, has no row, or throws.
	 */
	public static String getCurrentTimestamp(MySQLAccess mySQLDirect) {
		String currentTimestamp = "";
		final String query = "SELECT CURRENT_TIMESTAMP AS TIMESTAMP";
		ResultSet rs = mySQLDirect.query(query);
		if (rs != null) {
			try {
				if (rs.next()) {
					currentTimestamp = MySQLAccess.getStringNotNull(rs, "TIMESTAMP");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return currentTimestamp;
	}

	/**
	 * Reads the change stamp from the first row of PARAMETRES2. It returns an empty string when
	 * there is no result, no row, or an exception.
	 */
	public static String getUltimCanviPerFlyingFeet(MySQLAccess mySQLDirect) {
		String ucpff = "";
		final String query = "SELECT PAR2_ULTIMCANVIPERFLYINGFEET FROM PARAMETRES2";
		ResultSet rs = mySQLDirect.query(query);
		if (rs != null) {
			try {
				if (rs.next()) {
					ucpff = MySQLAccess.getStringNotNull(rs, "PAR2_ULTIMCANVIPERFLYINGFEET");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return ucpff;
	}
	
	//----------------------------------------------------------
	//
	// Coses per reconfiguracio via UDP broadcast
	//
	//----------------------------------------------------------

	private static InetAddress getBroadcastAddress() throws IOException {
		WifiManager wifi = (WifiManager) MyApplication.getContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		// quads[0] takes the lowest byte of the int, so the int is read with its first octet in
		// its low byte.
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) (broadcast >> k * 8);
		return InetAddress.getByAddress(quads);
	}

	/**
	 * Broadcasts a discovery request and, from the first reply, sets the server host and the
	 * database connection fields in Params. Any IOException, including the receive timeout, leaves
	 * Params unchanged.
	 */
	private static void autoConfig() {

		DatagramSocket client = null;
		DatagramSocket server = null;
		try {
			String command = "autoconfig\n";
			// The request is sent from local port 4407 to port 4407 on the broadcast address, and
			// the reply is expected on local port 4408. If either port is already bound,
			// construction throws and nothing is configured.
			client = new DatagramSocket(4407);
			server = new DatagramSocket(4408);
			byte[] response = new byte[2048];
			DatagramPacket responsePacket = new DatagramPacket(response, response.length);

			client.setBroadcast(true);
			DatagramPacket sendPacket = new DatagramPacket(command.getBytes(), command.getBytes().length,
					getBroadcastAddress(), 4407);
			client.send(sendPacket);

			// receive waits at most 5 seconds, then throws SocketTimeoutException, which the outer
			// catch handles.
			server.setSoTimeout(5000);
			server.receive(responsePacket);
			if (responsePacket.getLength() != 0) {
				String config = new String(responsePacket.getData(), 0, responsePacket.getLength());
				Crypto crypto = new Crypto();
				try {
					// Decryption failure is treated the same as an empty reply, so no settings
					// change.
					config = crypto.decrypt("<CRYPTO_KEY>", config);
				} catch (Exception e) {
					config = null;
				}
				if (config != null && config.length() != 0) {
					Params par = Params.getInstance();
					// The replying machine's address becomes the server host, with the fixed
					// server port 4407.
					par.setServidorHost(responsePacket.getAddress().getHostAddress());
					par.setServidorPort("4407");

					String hostMySQL = null;
					String portMySQL = null;
					String dataBase = null;
					String dbUser = null;
					String dbPassword = null;

					try {
						JSONObject jObj = new JSONObject(config);
						try {
							hostMySQL = jObj.getString("HOST");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							portMySQL = jObj.getString("PORT");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							dataBase = jObj.getString("DATABASE");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							dbUser = jObj.getString("USER");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							dbPassword = jObj.getString("PASSWORD");
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						// A key present in the JSON overwrites the setting. A missing key only
						// fills a default when the current value is empty. The password default
						// applies only when it is null.
						if (hostMySQL != null)
							par.setDbHost(hostMySQL);
						else if (par.getDbHost() == null || par.getDbHost().length() == 0)
							par.setDbHost("localhost");

						if (portMySQL != null)
							par.setDbPort(portMySQL);
						else if (par.getDbPort() == null || par.getDbPort() == 0)
							par.setDbPort("7707");

						if (dataBase != null)
							par.setDb(dataBase);
						else if (par.getDb() == null || par.getDb().length() == 0)
							par.setDb("PRIGEST");

						if (dbUser != null)
							par.setDbUser(dbUser);
						else if (par.getDbUser() == null || par.getDbUser().length() == 0)
							par.setDbUser("root");

						if (dbPassword != null)
							par.setDbPassword(dbPassword);
						else if (par.getDbPassword() == null)
							par.setDbPassword("");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (client != null)
				client.close();
			if (server != null)
				server.close();
		}
	}

}
