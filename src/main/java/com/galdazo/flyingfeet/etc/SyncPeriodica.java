/*
 * Keeps a tablet's local exchange queue and the shared MySQL table INTERCANVITPVMOBIL in step, in
 * both directions. proces opens a direct connection, may run a write-then-read round-trip check,
 * pushes locally queued Intercanvi rows up with tabletAPrigest, then (unless UltimIntercanvi is
 * -1) pulls newer rows with prigestATablet and replays them onto local tickets, tables and
 * permissions. The Params singleton holds the high-water mark UltimIntercanvi, which each pull
 * advances so the next pull starts after the last row seen. Progress and connection state reach
 * the UI as broadcast intents, and new uploads are announced with a UDP datagram on the Wi-Fi
 * subnet.
 */
package com.galdazo.flyingfeet.etc;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.galdazo.flyingfeet.MyApplication;
import com.galdazo.flyingfeet.model.Article;
import com.galdazo.flyingfeet.model.ArticleDAO;
import com.galdazo.flyingfeet.model.Combinat;
import com.galdazo.flyingfeet.model.CombinatDAO;
import com.galdazo.flyingfeet.model.CombinatTiquet;
import com.galdazo.flyingfeet.model.CombinatTiquetDAO;
import com.galdazo.flyingfeet.model.ComplementTiquet;
import com.galdazo.flyingfeet.model.ComplementTiquetDAO;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.DetallTiquetDAO;
import com.galdazo.flyingfeet.model.FlyLogDAO;
import com.galdazo.flyingfeet.model.GrupTPVDAO;
import com.galdazo.flyingfeet.model.Intercanvi;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.Menjador;
import com.galdazo.flyingfeet.model.NoPermisDAO;
import com.galdazo.flyingfeet.model.Taula;
import com.galdazo.flyingfeet.model.TaulaDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * All members are static, so the DAO and the test flag are shared by every caller in the process.
 */
public class SyncPeriodica {
	
	public static final int PERIODE_INTERCANVI=2500;
	
	/**
	 * Codes sent as the "MSG" extra: MSG after pulled rows were applied, MSG2 at the end of every
	 * proces run, ERROR after the round-trip test keeps failing, and ONLINE or OFFLINE depending
	 * on whether the connection opened.
	 */
	public static final int SYNCPERIODICA_MSG=100;
	public static final int SYNCPERIODICA_MSG2=101;
	public static final int SYNCPERIODICA_ERROR=103;
	public static final int SYNCPERIODICA_ONLINE=104;
	public static final int SYNCPERIODICA_OFFLINE=105;

	/**
	 * Replaced at each proces run; tabletAPrigest creates it lazily when called directly without a
	 * prior proces.
	 */
	private static IntercanviDAO intercanviDAO;
	
	/**
	 * One-shot request flag: setTest(true) asks the next proces to run testIntercanvi, which
	 * resets it to false at entry whatever the test's outcome.
	 */
	private static boolean test=false;
	
	/**
	 * Runs one full cycle: test (optional), push, pull, disconnect, then status broadcasts. The
	 * connection is opened once and shared by every phase, so all database work must happen before
	 * disconnect.
	 */
	public static void proces(SyncService service) {
		intercanviDAO=new IntercanviDAO();
		
		Log.i("SyncPeriodica","Inici intercanvi periodic");
		Params p=Params.getInstance();
		
		// Declarem variable
		MySQLAccess mySQLDirect=new MySQLAccess();
		
		// si podem establir connexio a la BD ens disposem a fer el proces d'intercanvi
		if (mySQLDirect.connect()) {

			// The yields between phases only give other threads a chance to run; they do not
			// change results.
			Thread.yield();
			
			// Si es test o UltimIntercanvi=-1 (Tablet de manteniment) executem el test d'intercanvi
			if (isTest() || p.getUltimIntercanvi()==-1) {
				// testIntercanvi is evaluated before the bound check, so when every attempt fails
				// it runs six times and n ends at 5; ERROR is sent whenever n reaches 5.
				int n=0;
				while (!testIntercanvi(mySQLDirect) && n<5) n++;  
				// A failed test does not stop the cycle; the upload below still runs.
				if (n>=5)
					sendMessage(service,SYNCPERIODICA_ERROR);
			}

			// Descarregem dades de la Tablet a la BD corporativa
			tabletAPrigest(mySQLDirect,false);
			
			// Push always comes before pull in a cycle, and inici=false keeps tabletAPrigest from
			// logging each row as pending.
			Thread.yield();
			
			// Si el UltimIntercanvi es -1 (tablet de manteniment) no baixem dades corporatives
			if (p.getUltimIntercanvi()!=-1 ) {
				prigestATablet(mySQLDirect,service);
			}
			
			Thread.yield();
			
			//Desconnectar de la BD
			mySQLDirect.disconnect();
			
			Thread.yield();
			
			// ONLINE is sent only when connect succeeded; MSG2 below is sent in both cases.
			sendMessage(service,SYNCPERIODICA_ONLINE);
		} else
			sendMessage(service,SYNCPERIODICA_OFFLINE);
		
		// Missatge sincronitzacio COMPLETAT!!!
		sendMessage(service,SYNCPERIODICA_MSG2);
		
		Log.i("SyncPeriodica","Final intercanvi periodic");
		
		// Runs after the sync whether or not the database was reachable.
		if (Params.getInstance().getAvisosTablet()) {
			// Crida a possible avis a Tablet
			AvisosTablet.testConnection();
		}
	}
		
	/**
	 * Receivers must register for the SyncService.TAG action and read the int extra "MSG".
	 */
	private static void sendMessage(SyncService service,int msg) {
		Intent intent=new Intent(SyncService.TAG);
		intent.putExtra("MSG",msg);
		service.sendBroadcast(intent);
	}
	
	/**
	 * Inserts a TESTTABLET row tagged with a fresh id in INTM_ARTICLE, then selects rows with that
	 * tablet, id and action. Returns true only when exactly one row comes back: zero means the
	 * insert did not land, two or more means the id collided with an earlier test.
	 */
	public static boolean testIntercanvi(MySQLAccess mySQLDirect) {
		Log.i("SyncPeriodica","Test intercanvi...");
		
		// Cleared before anything can fail, so a requested test is attempted only once.
		test=false;
		int n=0;
		
		Params p=Params.getInstance();
		Utils u=Utils.getInstance();

		String id;
		
		// The id is the epoch time in milliseconds as digits, e.g. "1700000000123"; two tests from
		// the same tablet in the same millisecond would share it and make n equal 2.
		id=String.valueOf(new Date().getTime());// Identificador
		
		try {					
			// Columns and values are matched by position: 13 columns here and 13 values below, so
			// adding one means adding the other at the same index.
			List<Object> camps=new ArrayList<Object>();
			camps.add("INTM_DATAHORA");
			camps.add("INTM_IDTABLET");
			camps.add("INTM_ACCIO");
			camps.add("INTM_ESTAT");
			camps.add("INTM_ARTICLE");
			camps.add("INTM_OPERARI");
			camps.add("INTM_TERMINAL");
			camps.add("INTM_PUNTDEVENDA");
			camps.add("INTM_TEXT");
			camps.add("INTM_COMPLEMENTS");
			camps.add("INTM_ARTICLEGUIO");
			camps.add("INTM_COBRAMENT");
			camps.add("INTM_OBSERVACIONS");
			

			List<Object> valors=new ArrayList<Object>();
			valors.clear();
			// The timestamp comes from the database server through NOW(), wrapped in Utils.FnSQL
			// rather than passed as a plain string.
			valors.add(u.new FnSQL("NOW()"));
			
			valors.add(p.getIdTablet());
			valors.add("TESTTABLET");
			valors.add("INICIAT");
			valors.add(id);// Identificador
			valors.add(p.getIdOperariActual());
			valors.add(p.getIdTerminalActual());
			valors.add(p.getIdPuntVenda());
			
			// Aprofitem per informar informacio sobre el UltimIntercanvi i UltimIntercanviInicial
			String text="UltimIntercanvi: "+p.getUltimIntercanvi().toString()+" UltimIntercanviInicial: "+p.getUltimIntercanviInicial().toString();
			// Reports both markers in INTM_TEXT, e.g. "UltimIntercanvi: 120
			// UltimIntercanviInicial: 80".
			valors.add(text); 
			valors.add("");
			valors.add("");
			valors.add("");
			valors.add("");
			
			String sql=Utils.buildSqlSimpleInsert("INTERCANVITPVMOBIL",camps,valors);
			// If the insert fails the test fails at once without querying.
			if (!mySQLDirect.update(sql))
				return false;
			
			
					
            String query = null;

            // The tablet id is concatenated unquoted as a number; the id is quoted because
            // INTM_ARTICLE is compared as text.
            query = "SELECT "
                  + "   INTM_DETALL                               "
                  + "  ,INTM_DATAHORA                             "
                  + "  ,INTM_IDTABLET                             "
                  + "  ,INTM_ACCIO                                "
                  + "  ,INTM_ARTICLE                            " 
                  
                  + "   FROM INTERCANVITPVMOBIL                  "
                  
                  +"     WHERE INTM_IDTABLET = "+p.getIdTablet()
                  +"   AND INTM_ARTICLE  = '"+id+"'"
                  +"   AND INTM_ACCIO = 'TESTTABLET' "
                  ;

			//Executem consulta
			ResultSet rs=mySQLDirect.query(query);
            // A null result set leaves n at 0, which fails the test.
            if (rs!=null) 
				while (rs.next()) 
					n++;	
    		
				
    		if (n!=1) {
    			Log.e("test","false");
    			return false;
    		}
					
		
		} catch (Exception e) {
			// Any exception, including one raised while iterating rows, counts as a failed test.
			e.printStackTrace();
			Log.e("test","false");
			return false;
		}
		
		Log.e("test","true");
		return true;
	}

	/**
	 * Uploads each queued Intercanvi as one INSERT and deletes it locally only after that insert
	 * succeeds, so failed rows stay queued for the next cycle. Rows older than
	 * HoresMaximIntercanvi hours are logged and dropped without upload. Returns true if at least
	 * one row was inserted; false when the queue is empty, the device is offline, or nothing got
	 * through. With inici=true each uploaded row is also logged as PENDING DATA.
	 */
	public static boolean tabletAPrigest(MySQLAccess mySQLDirect,boolean inici) {
		Log.i("SyncPeriodica","Intercanvi...");
		
		boolean result=false;
	
		Params p=Params.getInstance();
		
		if (intercanviDAO==null)
			intercanviDAO=new IntercanviDAO();
		
		// carreguem els intercanvis
		List<Intercanvi> intercanvis=intercanviDAO.list();
		// si en tenim
		if (intercanvis.size()>0) {
			// When offline nothing is touched, so the whole queue waits for a later cycle.
			boolean online=Utils.getInstance().isOnline();
			try {
				if (online) {
					// Preparem camps
					List<Object> camps=new ArrayList<Object>();
					// 38 columns, matched by position to the 38 values added per row below; e.g.
					// getTextArticle fills INTM_TEXT and getIdTaula2 fills INTM_IDTAULA2.
					camps.add("INTM_DATAHORA");
					camps.add("INTM_IDTABLET");
					camps.add("INTM_IDTABLETALTATIQUET");
					camps.add("INTM_IDTIQUETTABLET");
					camps.add("INTM_IDTABLETALTALINIA");
					camps.add("INTM_IDTABLETLINIA");
					camps.add("INTM_ACCIO");
					camps.add("INTM_ESTAT");
					camps.add("INTM_IDTAULA");
					camps.add("INTM_QUANTITAT");
					camps.add("INTM_ARTICLE");
					camps.add("INTM_PREU");
					camps.add("INTM_OPERARI");
					camps.add("INTM_COMPLEMENTS");
					camps.add("INTM_IDTABLETPARAM");
					camps.add("INTM_ARTICLEGUIO");
					camps.add("INTM_NPLAT");
					camps.add("INTM_GRUPTPVARTICLE");
					camps.add("INTM_TERMINAL");
					camps.add("INTM_COBRAMENT");
					camps.add("INTM_TEXT");
					camps.add("INTM_INVITACIO");
					camps.add("INTM_DESCOMPTE");
					camps.add("INTM_IDTAULA2");
					camps.add("INTM_IMPRESCUINA");
					camps.add("INTM_DESCOMPTECODIBOTO");
					camps.add("INTM_PARE");
					camps.add("INTM_NTARIFA");
					camps.add("INTM_PUNTDEVENDA");
					camps.add("INTM_PARETABLET");
					camps.add("INTM_NCADIRA");
					camps.add("INTM_TIPUSACCIO");
					camps.add("INTM_OBSERVACIONS");
					camps.add("INTM_PRECOMANDA");
					camps.add("INTM_BOTOTPV");
					camps.add("INTM_IDTABLETALTATIQUET2");
					camps.add("INTM_IDTIQUETTABLET2");
					camps.add("INTM_MULTITIQUET");
					
					List<Object> valors=new ArrayList<Object>();
					
					DateTimeFormatter dtf=DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
					// "Now" is taken once, so every row's age is measured against the same
					// instant.
					DateTime dt2=new DateTime();
					for (Intercanvi intercanvi: intercanvis) {
						
						// si ha passat mes del maxim d'hores configurat l'eliminem
						int hores=0;  
						// A date that fails to parse leaves hores at 0, so such a row is never
						// expired.
						try {
							DateTime dt1=dtf.parseDateTime(intercanvi.getDataHora());
							hores=Hours.hoursBetween(dt1,dt2).getHours();
						} catch (Exception e) {
						}
						// Whole hours are compared with >=: a row stamped 10:00 checked at 13:30
						// is 3 hours old and expires when the maximum is 3.
						if (hores>=p.getHoresMaximIntercanvi()) {
							Taula taula=new TaulaDAO().find(intercanvi.getIdTaula());
							// The log text shows "-" when the table is unknown, otherwise
							// dining-room name and table description.
							String msg=intercanvi.getDataHora()+" "+(taula==null?"-":taula.getMenjador().getNom()+"/"+taula.getDescripcio())+" '"+intercanvi.getAccio()+"'";
							if ("CANVIARTIQUET".equals(intercanvi.getAccio())) {
								Article article=new ArticleDAO().find(intercanvi.getIdArticle());
								if (article!=null)
									msg=msg+" "+article.getIdArticle()+"-"+article.getDescripcio();
							}
							new FlyLogDAO().log("DELETING OLD DATA!",msg);
							// esborrar de intercanvi
							intercanviDAO.delete(intercanvi);
							// Expired rows are never sent to the server.
							continue;
						} 
						
						// Eliminem camps
						valors.clear();
						valors.add(Utils.getInstance().new FnSQL("NOW()"));
						valors.add(intercanvi.getIdTablet());
						valors.add(intercanvi.getIdTabletAltaTiquet());
						valors.add(intercanvi.getIdTiquetTablet());
						valors.add(intercanvi.getIdTabletAltaLinia());
						valors.add(intercanvi.getIdTabletLinia());
						valors.add(intercanvi.getAccio());
						valors.add(intercanvi.getEstat());
						valors.add(intercanvi.getIdTaula());
						valors.add(intercanvi.getQuantitat());
						valors.add(intercanvi.getIdArticle());
						valors.add(intercanvi.getPreu());
						valors.add(intercanvi.getIdOperari());
						valors.add(intercanvi.getComplements());
						valors.add(intercanvi.getIdTabletParam());
						valors.add(intercanvi.getArticleGuio());
						valors.add(intercanvi.getNPlat());
						valors.add(intercanvi.getGrupTpvArticle());
						valors.add(intercanvi.getIdTerminal());
						valors.add(intercanvi.getCobrament());
						valors.add(intercanvi.getTextArticle());
						valors.add(intercanvi.getInvitacio());
						valors.add(intercanvi.getDescompte());
						valors.add(intercanvi.getIdTaula2());
						valors.add(intercanvi.getImpresCuina());
						valors.add(intercanvi.getDescompteCodiBoto());
						valors.add(intercanvi.getPare());
						valors.add(intercanvi.getNTarifa());
						valors.add(intercanvi.getPuntDeVenda());
						valors.add(intercanvi.getPareTablet());
						valors.add(intercanvi.getNCadira());
						valors.add(intercanvi.getTipusAccio());
						valors.add(intercanvi.getObservacions());
						valors.add(intercanvi.getPrecomanda());
						valors.add(intercanvi.getBotoTpv());
						valors.add(intercanvi.getIdTabletAltaTiquet2());
						valors.add(intercanvi.getIdTiquetTablet2());
						valors.add(intercanvi.getMultitiquet());
							
						String sql=Utils.buildSqlSimpleInsert("INTERCANVITPVMOBIL",camps,valors);
						
						// Executem insercio
						if (mySQLDirect.update(sql)) {
							
							result=true;
							
							// esborrem el intercanvi de la Tablet
							intercanviDAO.delete(intercanvi);
							
							if (inici) {
								Taula taula=new TaulaDAO().find(intercanvi.getIdTaula());
								String msg=intercanvi.getDataHora()+" "+(taula==null?"-":taula.getMenjador().getNom()+"/"+taula.getDescripcio())+" '"+intercanvi.getAccio()+"'";
								if ("CANVIARTIQUET".equals(intercanvi.getAccio())) {
									Article article=new ArticleDAO().find(intercanvi.getIdArticle());
									if (article!=null)
										msg=msg+" "+article.getIdArticle()+"-"+article.getDescripcio();
								}
								new FlyLogDAO().log("PENDING DATA!",msg);
							}
						}
					}
					
					// Avisem per broadcast UDP que hi ha dades noves
					DatagramSocket clientSocket=new DatagramSocket(4411);
					// The 5-byte payload is exactly the length of "DADES".
					DatagramPacket sendPacket=new DatagramPacket("DADES".getBytes(),5,getBroadcastAddress(),4411);
					clientSocket.setBroadcast(true);
					clientSocket.send(sendPacket);
					clientSocket.close();					
					
				} 
			} catch (Exception e) {
				Log.e("SyncPeriodica",e.getMessage());
			}
		}
		return result;
	}
		
	/**
	 * Fetches rows above UltimIntercanvi that come from other tablets or, for this tablet, have
	 * INTM_DETALL at or below UltimIntercanviInicial, excluding IMPRIMIRCUINA, in ascending
	 * INTM_DETALL order. For example, on tablet 7 with UltimIntercanvi 50 and
	 * UltimIntercanviInicial 80, its own rows 51 to 80 are included but its row 81 is not. All
	 * rows are read first, the marker is advanced, then each action is replayed locally.
	 */
	private static void prigestATablet(MySQLAccess mySQLDirect,SyncService service) {
		ResultSet rs;
		
		Params p=Params.getInstance();
		
		List<Intercanvi> accions=new ArrayList<Intercanvi>();
		
		DetallTiquetDAO detallTiquetDAO=new DetallTiquetDAO();
		
		String query=null;

		query="SELECT "
			+" INTM_DETALL                              "
			+" ,INTM_DATAHORA                            "
			+" ,INTM_IDTABLET                            "
			+" ,INTM_IDTABLETALTATIQUET                  "
			+" ,INTM_IDTIQUETTABLET                      "
			+" ,INTM_IDTABLETALTALINIA                   "
			+" ,INTM_IDTABLETLINIA                       "
			+" ,INTM_ACCIO                               "
			+" ,INTM_ESTAT                               "
			+" ,INTM_IDTAULA                             "
			+" ,INTM_IDTAULA2                            "
			+" ,INTM_QUANTITAT                           "
			+" ,INTM_ARTICLE                             "
			+" ,INTM_PREU                                "
			+" ,INTM_OPERARI                             "
			+" ,INTM_COMPLEMENTS                         "
			+" ,INTM_IDTABLETPARAM                       "
			+" ,INTM_ARTICLEGUIO                         "
			+" ,INTM_NPLAT                               "
			+" ,INTM_GRUPTPVARTICLE                      "
			+" ,INTM_TERMINAL                            "
			+" ,INTM_COBRAMENT                           "
			+" ,INTM_TEXT                                "
			+" ,INTM_INVITACIO                           "
			+" ,INTM_DESCOMPTE                           "
			+" ,INTM_DESCOMPTECODIBOTO                   "
			+" ,INTM_PARE                                "
			+" ,INTM_NTARIFA                             "
			+" ,INTM_PUNTDEVENDA                         "
			+" ,INTM_PARETABLET                          "
			+" ,INTM_NCADIRA                             "
			+" ,INTM_TIPUSACCIO                          "
			+" ,INTM_OBSERVACIONS                        "
			+" ,INTM_PRECOMANDA                          "
			
			+" ,INTM_BOTOTPV                             "
			+" ,INTM_IMPRESCUINA                         "
			
			+" ,INTM_IDTABLETALTATIQUET2                 "
			+" ,INTM_IDTIQUETTABLET2                     "
			+" ,INTM_MULTITIQUET                         "
			
			+" ,CURRENT_TIMESTAMP AS TIMESTAMP "

			+" FROM INTERCANVITPVMOBIL                      "
      
			+" WHERE (INTM_IDTABLET <> "+p.getIdTablet()
	      	+"    OR INTM_DETALL <="+p.getUltimIntercanviInicial()+")"
	      	+" "+"   AND INTM_DETALL > "+p.getUltimIntercanvi().toString()
	      	+" "+"   AND INTM_ACCIO <> 'IMPRIMIRCUINA'"
	      	+" ORDER BY INTM_DETALL "
	      	;

		 // Executem consulta
		 try {
			rs=mySQLDirect.query(query);
			if (rs!=null) {
				// Every row carries the same CURRENT_TIMESTAMP; the value of the last row read is
				// kept.
				String timeStamp = null;
				Integer ultimIntercanvi = null;

				// Recuperem el UltimIntercanvi a passar
				if (rs!=null) {
					try {
						// The marker is moved past these rows before any action is applied, so an
						// action that later fails to apply will not be fetched again.
						while (rs.next()) {
							timeStamp = MySQLAccess.getStringNotNull(rs,"TIMESTAMP");
							ultimIntercanvi = MySQLAccess.getInt(rs,"INTM_DETALL");
							
							Intercanvi accio=new Intercanvi();
							accio.populate(rs);
							accions.add(accio);						
							
						}
						// Si el UltimIntercanvi es major que el que tenim a la Tablet aleshores l'actualitzem
						if (timeStamp!=null) {
							// ultimaActualitzacio
							p.setUltimaActualitzacio(timeStamp);
							// Rows arrive in ascending order, so the last INTM_DETALL read is the
							// largest; the marker only ever moves forward. With no rows, timeStamp
							// stays null and neither value changes.
							if (ultimIntercanvi>p.getUltimIntercanvi()) {
								p.setUltimIntercanvi(ultimIntercanvi);
							}
						}
					} catch (Exception e) {
						// Rows read before an exception stay in accions and are still applied
						// below.
						Log.e("prigestATablet",e.getMessage());
					}
				}
			}
		} catch (Exception e) {
			Log.e("TaulaDAO",e.getMessage());
		}

		// processem les accions
		for (Intercanvi accio: accions) {
			// Both catalogue-refresh actions only flag a forced restart; nothing else is applied
			// for them.
			if ("ACTUALITZARARTICLE".equals(accio.getAccio())) {
				Params.getInstance().setForcarReinici("S");
				continue;
			} else if ("SINCROTOTAL".equals(accio.getAccio())) {
				Params.getInstance().setForcarReinici("S");
				continue;
			} else if ("CANVIARTIQUET".equals(accio.getAccio())) {
				// NOMES AFEGIM el Tiquet i el DetallTiquet si NO ESTAN marcats com ESBORRATS de la BD.
				
				TiquetDAO tiquetDAO=new TiquetDAO();
				// Skipped when the ticket was marked deleted locally, when the creating tablet is
				// unknown, or when the line id is null or 0.
				if (tiquetDAO.estaEsborrat(accio.getIdTabletAltaTiquet(),accio.getIdTiquetTablet()))
					continue;
				
				if (accio.getIdTabletAltaTiquet()==null) 
					continue;
				if (accio.getIdTabletLinia()==null)
					continue;
				if (accio.getIdTabletLinia()==0) 
					continue;
				
				//Consultem si el tiquet ja existeix
				Tiquet tiquet=tiquetDAO.
					find(accio.getIdTabletAltaTiquet(),accio.getIdTiquetTablet());
				// Tickets and lines are identified by the pair (tablet that created it, id on that
				// tablet), not by the local id.
				Thread.yield();
				
				//Consultem si el detall de tiquet ja existeix
				DetallTiquet detallTiquet=detallTiquetDAO.
					find(accio.getIdTabletAltaLinia(),accio.getIdTabletLinia());
				Thread.yield();
				
				// si el tiquet no existeix el creem
				if (tiquet==null) {
					// A ticket seen for the first time is created open ("O"), with no kitchen
					// course sent yet, and as a pre-order only when the row says "S".
					tiquet=new Tiquet();
					tiquet.setId(null);
					tiquet.setIdTablet(accio.getIdTabletAltaTiquet());
					tiquet.setIdTiquet(accio.getIdTiquetTablet());
					tiquet.setIdTaula(accio.getIdTaula());
					tiquet.setDetallsTiquet(null);
					tiquet.setEstat("O");
					tiquet.setUltimPlatCuina(0);
					tiquet.setIdText("");
					tiquet.setIdOperari(accio.getIdOperari());
					
					if ("S".equals(accio.getPrecomanda()))
						tiquet.setPrecomanda(true);
					else
						tiquet.setPrecomanda(false);
					// The line is linked below through tiquet.getId(), read after this persist.
					tiquetDAO.persist(tiquet);
					Thread.yield();
				}

				// si el detall ja existeix el reutilitzem
				if (detallTiquet==null) 
					detallTiquet=new DetallTiquet();

				// An existing line is overwritten in place, so repeated CANVIARTIQUET rows for the
				// same line update it instead of adding another.
				detallTiquet.setIdTablet(accio.getIdTabletAltaLinia());
				detallTiquet.setIdDetallTiquet(accio.getIdTabletLinia());
				detallTiquet.setIdTiquet(tiquet.getId());
				detallTiquet.setIdArticle(accio.getIdArticle());
				
				// The TPV group is resolved for this tablet's own terminal button panel, not the
				// sender's.
				Integer IdGrupTPV = new GrupTPVDAO().findIDGrupTPV(accio.getIdArticle(), Params.getInstance().getTerminalActual().getIdBotonera());
				Thread.yield();
				detallTiquet.setIdGrupTPV(IdGrupTPV);	
				
				detallTiquet.setIdFamilia(accio.getGrupTpvArticle()); 
				detallTiquet.setDescripcio(accio.getTextArticle());
				detallTiquet.setQuantitat(accio.getQuantitat());
				detallTiquet.setPreu(accio.getPreu());
				detallTiquet.setNTarifa(accio.getNTarifa());
				detallTiquet.setOrdrePlat(accio.getNPlat());
				detallTiquet.setIdOperari(accio.getIdOperari());
				detallTiquet.setOrdreCadira(accio.getNCadira());
				detallTiquet.setAparcat(true);

				// A missing flag means no invitation; only exactly "S" marks one.
				if (accio.getInvitacio()==null)
					detallTiquet.setInvitacio(false);
				else
					detallTiquet.setInvitacio(accio.getInvitacio().equals("S"));
		
				// Descompte TPV
				detallTiquet.setDescompte(accio.getDescompte());
				
				detallTiquet.setComprovantImpres(false);
				
				// The line is saved, and its complements and combinats rebuilt, only when
				// getArticle() resolves an article.
				if (detallTiquet.getArticle()!=null) {
					if (detallTiquet.getArticle().getTipus().equals("A09"))
						detallTiquet.setDescripcio(accio.getTextArticle());
					detallTiquetDAO.persist(tiquet,detallTiquet,false,false,"","",null);
					Thread.yield();
					
					// per cada complement informat ho afegim al complements serialitzat
					if (accio.getComplements().trim().length()!=0 && !detallTiquet.getArticle().getTipus().equals("A11")) {
						SerialitzadorComplements scp=new SerialitzadorComplements();
						scp.deserialitzar(accio.getComplements(),detallTiquet);
					}
					// per cada combinat informat ho afegim al complement serialitzat
					if (accio.getArticleGuio().trim().length()!=0) {
						SerialitzadorCombinats scb=new SerialitzadorCombinats();
						scb.deserialitzar(accio.getArticleGuio(),tiquet,detallTiquet);
					} 
				}

				if (accio.getPare()!=null) {
					
					// A parent value of 0 is treated like no parent.
					if (accio.getPare()!=0) {
					
						// El menu pare podria no existir a la BBDD. Comprovem si existeix.
						DetallTiquet dtPare = detallTiquetDAO.find(accio.getPareTablet(),accio.getPare());
						Thread.yield();
						
						if (dtPare!=null) {
						
							detallTiquet.setIdLiniaMenuPare(accio.getPare());
							detallTiquet.setIdMenuPareTablet(accio.getPareTablet());
							
							// obtenim el idCombinat del menuPare
							Combinat ct = new CombinatDAO().findArticleSecundari(dtPare.getIdArticle(), detallTiquet.getIdArticle());
							
							// Creem el combinat tiquet
							CombinatTiquet cbt = new CombinatTiquet();
							// Reuses the line's existing combinat-ticket id, if any, so replaying
							// the same line does not start from an empty id.
							cbt.setId(detallTiquet.getIdCombinatTiquet());
							cbt.setIdTiquet(dtPare.getIdTiquet());
							cbt.setIdDetallTiquet(dtPare.getId());
							if (ct!=null) 
								cbt.setIdCombinat(ct.getId());
							cbt.setSeleccionat(true);
							cbt.setVariacioPreu(ct!=null ? ct.getVariacioPreu() : new BigDecimal("0.0"));
							// Menu quantity is the integer part of the line quantity, and the menu
							// level is the course number.
							cbt.setQuantitatMenu(detallTiquet.getQuantitat().intValue());
							cbt.setNivellMenu(detallTiquet.getOrdrePlat());
							cbt.setAparcat(true);
							new CombinatTiquetDAO().persist(cbt);
							
							// i informem el idCombinatTiquet informat
							detallTiquet.setIdCombinatTiquet(cbt.getId());
							// Enmagatzemem detall
							detallTiquetDAO.persist(tiquet,detallTiquet,false,false,"","",null);
							// Traspassem els complements del detall al menu pare
							ComplementTiquetDAO cptDAO = new ComplementTiquetDAO();							
							// The parent's complements for this combinat are removed first, so a
							// replay copies them again instead of duplicating them.
							cptDAO.delete(dtPare.getId(), cbt.getId());							
							BigDecimal suplementComplements = new BigDecimal("0.0");
							// Each complement of the line is copied onto the parent as a new row
							// (id null), summing price variations of active ones: base 1.50 with
							// active 0.50 and inactive 0.30 becomes 2.00.
							for(ComplementTiquet cpt : cptDAO.list(detallTiquet.getId())) {
								cpt.setId(null);
								cpt.setIdDetallTiquet(dtPare.getId());
								cpt.setIdCombinatTiquet(cbt.getId());
								if (cpt.isEstat())
									suplementComplements = suplementComplements.add(cpt.getVariacioPreu());
								cptDAO.persist(cpt);
							}
							// The combinat is saved a second time, now carrying base variation
							// plus active complement supplements.
							cbt.setVariacioPreu(cbt.getVariacioPreu().add(suplementComplements));
							new CombinatTiquetDAO().persist(cbt);
						}
					}
				}
					
			} else if ("ELIMINARARTICLE".equals(accio.getAccio())) {
				
				// cerquem el detallTiquet
				DetallTiquet detallTiquet=detallTiquetDAO.
					find(accio.getIdTabletAltaLinia(),accio.getIdTabletLinia());
				Thread.yield();
				
				// cerquem el tiquet
				Tiquet tiquet=new TiquetDAO().
					find(accio.getIdTabletAltaTiquet(),accio.getIdTiquetTablet());
				Thread.yield();
				
				// si existeixen els esborrem
				if (tiquet!=null && detallTiquet!=null) {
					// The combinat-ticket id is read from the object loaded before deletion.
					new DetallTiquetDAO().delete(tiquet,detallTiquet,false,false,"","",null);
					
					// si te combinatTiquet associat aleshores l'esborrem
					if (detallTiquet.getIdCombinatTiquet()!=null && detallTiquet.getIdCombinatTiquet()!=0) 
						new CombinatTiquetDAO().delete(detallTiquet.getIdCombinatTiquet());
				}
				
			} else if ("ELIMINARTIQUET".equals(accio.getAccio()) || "COBRAR".equals(accio.getAccio())) {
				
				// cerquem el tiquet
				Tiquet tiquet=new TiquetDAO().
					find(accio.getIdTabletAltaTiquet(),accio.getIdTiquetTablet());
				Thread.yield();
				
				// si existeix l'eliminem i tots els seus detalls
				if (tiquet!=null) {
									
					// si no s'ha pogut eliminar el tiquet repetim fins a 5 vegades i amb un temps de 
					// 0,5 segons entre una i altre
					TiquetDAO td=new TiquetDAO();
					// One attempt, then up to five retries 500 ms apart: n goes 4, 3, 2, 1, 0, so
					// at most six attempts and 2.5 s of sleeping. COBRAR removes the ticket the
					// same way as ELIMINARTIQUET.
					if (!td.delete(tiquet,false,false,true)) {
						int n=5;
						do {
							n--;
							Utils.sleep(500);								
						} while  (!td.delete(tiquet,false,false,true) && n!=0);
					}
					Thread.yield();
				}				
			} else if ("IMPRIMIRTIQUET".equals(accio.getAccio())) {
				
				// cerquem el tiquet
				Tiquet tiquet=new TiquetDAO().
					find(accio.getIdTabletAltaTiquet(),accio.getIdTiquetTablet());
				Thread.yield();
				
				// opdatem com estat "C"
				if (tiquet!=null) {
					// Printing a ticket on another terminal marks it here with state "C".
					tiquet.setEstat("C");
					new TiquetDAO().update(tiquet);
					Thread.yield();
				}
				
			} else if ("IMPRIMIRCUINAPENDENT".equals(accio.getAccio())) {
				
				// cerquem el tiquet
				Tiquet tiquet=new TiquetDAO().
					find(accio.getIdTabletAltaTiquet(),accio.getIdTiquetTablet());
				Thread.yield();
				
				// marquem la impressio pendent
				if (tiquet!=null) {
					// The flag is only set here; nothing in this method prints.
					tiquet.setImpressioPendent(true);
					new TiquetDAO().update(tiquet);
					Thread.yield();
				}

				// Confirmar precomanda
			} else if ("CONFIRMARPRE".equals(accio.getAccio())) {
				
				// cerquem el tiquet
				Tiquet tiquet=new TiquetDAO().
						find(accio.getIdTabletAltaTiquet(),accio.getIdTiquetTablet());
				Thread.yield();
				
				// treiem la marca de precomanda
				if (tiquet!=null && tiquet.isPrecomanda()) {
					tiquet.setPrecomanda(false);
					new TiquetDAO().update(tiquet);
					Thread.yield();
				}

			} else if ("AVISPLATCUINA".equals(accio.getAccio()) || "AVISPLATCUINATABLET".equals(accio.getAccio())) {
				// cerquem el tiquet
				Tiquet tiquet=new TiquetDAO().
					find(accio.getIdTabletAltaTiquet(),accio.getIdTiquetTablet());
				Thread.yield();
				
				// opdatem l'ultim plat avisat a cuina
				if (tiquet!=null) {
					// Both kitchen-notice actions store the row's course number as the last course
					// notified.
					tiquet.setUltimPlatCuina(accio.getNPlat());
					new TiquetDAO().update(tiquet);
					Thread.yield();
				}
			} else if ("DESCOMPTETIQUET".equals(accio.getAccio())) {
				// cerquem el tiquet
				Tiquet tiquet=new TiquetDAO().
					find(accio.getIdTabletAltaTiquet(),accio.getIdTiquetTablet());
				Thread.yield();
				
				// opdatem el descompte del tiquet
				if (tiquet!=null) {
					// Ticket discount takes both the button code and the discount value from the
					// row.
					tiquet.setIdDte(accio.getDescompteCodiBoto());
					tiquet.setDte(accio.getDescompte());
					new TiquetDAO().update(tiquet);
					Thread.yield();
				}
				
				// si es el tiquet actual el refresquem
				Tiquet tiquetActual = Params.getInstance().getTiquetActual();
				if (tiquetActual!=null && tiquetActual.getIdTablet().equals(accio.getIdTabletAltaTiquet()) &&
					tiquetActual.getIdTiquet().equals(accio.getIdTiquetTablet())) {
						Params.getInstance().setTiquetActual(tiquet);
				}					
			} else if ("COMENSALS".equals(accio.getAccio())) {
				// cerquem el tiquet
				Tiquet tiquet=new TiquetDAO().
					find(accio.getIdTabletAltaTiquet(),accio.getIdTiquetTablet());
				Thread.yield();
				
				// opdatem el nombre de comensals del tiquet
				if (tiquet!=null) {
					// Diners are the integer part of the row quantity.
					tiquet.setComensals(accio.getQuantitat().intValue());
					new TiquetDAO().update(tiquet);
					Thread.yield();
				}
				
				// si es el tiquet actual el refresquem
				Tiquet tiquetActual = Params.getInstance().getTiquetActual();
				if (tiquetActual!=null && tiquetActual.getIdTablet().equals(accio.getIdTabletAltaTiquet()) &&
					tiquetActual.getIdTiquet().equals(accio.getIdTiquetTablet())) {
						Params.getInstance().setTiquetActual(tiquet);
				}					
			} else if ("ACTUALITZARPERMISOS".equals(accio.getAccio())) {
		    	NoPermisDAO np= new NoPermisDAO();    
		        // Uses the same open connection; proces disconnects only after this method
		        // returns.
		        np.sync(mySQLDirect,null);
				Thread.yield();
				
			} if ("AJUNTARTAULES".equals(accio.getAccio())) {
				Integer idTaulaOrigen = accio.getIdTaula();
				Integer idTaulaDesti = accio.getIdTaula2();
				
				TaulaDAO tDAO = new TaulaDAO();
				Taula taulaOrigen = tDAO.find(idTaulaOrigen);
				Taula taulaDesti = tDAO.find(idTaulaDesti);
				    			
				// Joins table INTM_IDTAULA with INTM_IDTAULA2; either lookup may return null and
				// is passed on as it is.
				tDAO.ajuntarTaula(taulaOrigen, taulaDesti, false); 
				Thread.yield();				
			}
		}
		// MSG is sent whenever any row was pulled, whatever its action.
		if (accions.size()>0)
			sendMessage(service,SYNCPERIODICA_MSG);
	}

	public static boolean isTest() {
		return test;
	}

	public static void setTest(boolean test) {
		SyncPeriodica.test=test;
	}
	
    private static InetAddress getBroadcastAddress() throws IOException {
        WifiManager wifi = (WifiManager) MyApplication.getContext().
        		getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();

        // Keeps the network bits of the address and sets every host bit to 1.
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
        	quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }
}
