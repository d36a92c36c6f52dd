/*
 * Keeps a tablet's ticket data in step with a shared server table, INTERCANVITPVMOBIL, reached
 * through a MyBridge connection. The procesIntercanvi runnable repeats a cycle: it connects,
 * optionally runs a round-trip insert/select test, pushes locally queued Intercanvi rows to the
 * server with tabletAPrigest, then pulls newer server rows with prigestATablet and applies each
 * one as an action on local tickets, lines, articles or permissions. Progress through the server
 * table is tracked by the ultimIntercanvi value in Params, which only grows. A Handler, if one is
 * set, is told after each cycle and after applied actions, and the wait between cycles can be cut
 * short through setFesHoAra.
 */
package com.galdazo.flyingfeet.etc;

import android.os.Handler;
import android.util.Log;

import com.galdazo.flyingfeet.model.ArticleDAO;
import com.galdazo.flyingfeet.model.Combinat;
import com.galdazo.flyingfeet.model.CombinatDAO;
import com.galdazo.flyingfeet.model.CombinatTiquet;
import com.galdazo.flyingfeet.model.CombinatTiquetDAO;
import com.galdazo.flyingfeet.model.ComplementTiquet;
import com.galdazo.flyingfeet.model.ComplementTiquetDAO;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.DetallTiquetDAO;
import com.galdazo.flyingfeet.model.GrupTPVDAO;
import com.galdazo.flyingfeet.model.Intercanvi;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.NoPermisDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * One shared instance, obtained through getInstance, owns the loop flags, the reused MyBridge, the
 * IntercanviDAO created by the runnable and the optional handler; all private exchange methods
 * rely on that DAO having been created first.
 */
public class IntercanviPeriodic {

	//Missatges
	public static final int INTERCANVIPERODIC_MSG = 100;
	/**
	 * Codes sent to the handler: INTERCANVIPERODIC_MSG after a cycle that received at least one
	 * server action, INTERCANVIPERODIC_MSG2 after every cycle, including one whose connection
	 * failed, and INTERCANVIPERODIC_ERROR when the connection test still fails after its retries.
	 * PERIODE_INTERCANVI is the wait between cycles, counted down in steps of 100.
	 */
	public static final int INTERCANVIPERODIC_MSG2 = 101;
	public static final int INTERCANVIPERODIC_ERROR = 103;
	
	//Periode intercanvi
	public final static int PERIODE_INTERCANVI = 2500;

	//DAO
	private IntercanviDAO intercanviDAO;
	
	//Flags
	private boolean intercanviEngegat;
	/**
	 * intercanviEngegat is part of the loop condition, so clearing it ends the loop after its
	 * current cycle; fesHoAra, when set, ends the current wait early and is cleared again, so one
	 * request shortens only one wait.
	 */
	private boolean fesHoAra;
	
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static IntercanviPeriodic instance = null;
	
	//Handler
	private Handler handler = null;
	
	//My Bridge
	MyBridge myBridge = null;
	
	//test conexio
	boolean test = false;
	
	/**
	 * Checks that the server round trip works: it inserts one TESTTABLET row tagged with a fresh
	 * marker, reads back the rows matching this tablet, that marker and that action, and returns
	 * true only if exactly one comes back. Any failed insert, failed query, other row count or
	 * exception gives false.
	 */
	public boolean testIntercanvi(MyBridge myB)
	{
		Log.i("IntercanviPeriodic", "Test intercanvi...");
		
		// Clears test mode on every call, so later cycles test again only while ultimIntercanvi is
		// -1 or after setTest(true) is called again.
		test = false;
		
		Params p = Params.getInstance();
		
		Utils u = Utils.getInstance();
		
		// Current time in milliseconds as text, stored in INTM_ARTICLE so the select below can
		// find exactly this insert again.
		String id = String.valueOf((new Date()).getTime());
		
		try
		{
			// Column names for the insert; the values below are added in the same order so each
			// one lines up with its column by position.
			List<Object> camps = new ArrayList<Object>();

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
	        
			// Values in the same order as camps; the remaining columns from INTM_COMPLEMENTS on
			// are sent as empty strings.
			List<Object> valors = new ArrayList<Object>();
			
			///////////////////////////
			// DATA_HORA
			valors.clear();
			// NOW() is passed as an FnSQL object, not as plain text, so the row's time is taken
			// from the database rather than from the tablet clock.
			valors.add(u.new FnSQL("NOW()"));
			

			////////////////
			// IDTABLET
			valors.add(p.getIdTablet());

			
			////////////////
			// ACCIO
			valors.add("TESTTABLET");
			
			////////////////
			// ESTAT
			valors.add("INICIAT");
			
			////////////////
			// INTM_ARTICLE
			valors.add(id);	
			
			////////////////
			// INTM_OPERARI
			valors.add(p.getIdOperariActual());
			
			////////////////
			// INTM_TERMINAL
			valors.add(p.getIdTerminal());
			
						
			////////////////
			// INTM_PUNTDEVENDA
			valors.add(p.getIdPuntVenda());
			
			// Records both exchange markers in the test row; if either getter returns null,
			// toString throws and the catch below returns false.
			String text = "UltimIntercanvi: " + p.getUltimIntercanvi().toString() + " UltimIntercanviInicial: " + p.getUltimIntercanviInicial().toString(); 
			////////////////
			// INTM_TEXT
			valors.add(text);
			
			
			////////////////
			// INTM_COMPLEMENTS
			valors.add("");
			
			////////////////
			// INTM_ARTICLEGUIO
			valors.add("");

			////////////////
			// INTM_COBRAMENT	
			valors.add("");

			////////////////
			// INTM_OBSERVACIONS
			valors.add("");

			// The test is a single insert into the same table the real exchange uses, so it
			// exercises the same path.
			String sql = Utils.buildSqlSimpleInsert("INTERCANVITPVMOBIL", camps, valors);
			
			boolean res = myB.update(sql);
			
			// A failed insert ends the test at once, with no query.
			if (res == false)
				return false;
			
			// Selects by tablet id, the millisecond marker and the TESTTABLET action, which
			// together should match only the row just written.
			sql = "SELECT   "
				+ "          INTM_DETALL     "
				+ "         ,INTM_DATAHORA   "
				+ "         ,INTM_IDTABLET   "
				+ "         ,INTM_ACCIO      "
				+ "         ,INTM_ARTICLE    "
				+ "   FROM INTERCANVITPVMOBIL   "
				+ "   WHERE INTM_IDTABLET = " + p.getIdTablet()
				+ "        AND INTM_ARTICLE  = '" + id + "'    "
				+ "        AND INTM_ACCIO = 'TESTTABLET'     ";
			res = myB.query(sql);
			
			// n counts every row the bridge returns; a query that fails leaves n at 0, so the test
			// fails.
			int n = 0;
			
			if (res)
			{
				JSONObject jObj = myB.next();
				
				while (jObj != null)
				{
					n++;
					jObj = myB.next();
				}
			}
			
			// Exactly one row is required: zero means the insert cannot be read back, and two
			// would mean the marker matched an earlier test row as well.
			if (n == 1)
			{
				Log.e("test","true");
				return true;
			}
			else
			{
				Log.e("test","false");
				return false;
			}
		}
		
		catch (Exception ex)
		{
			// Any exception, including a null marker in the text above, counts as a failed test.
			ex.printStackTrace();
			Log.e("test","false");
			return false;	
		}
	}
	
	//Runnable
	private Runnable procesIntercanvi = new Runnable()
	{
		// Runs the exchange loop on the thread that executes this runnable, at the lowest
		// priority, and returns only when the loop condition fails.
		public void run()
		{
			//Prioritat Baixa
	        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
	        
			//Creem el DAO
			intercanviDAO = new IntercanviDAO();
			
			Log.i("IntercanviPeriodic", "Intercanvi engegat");
			
			//Instancies dels params
			Params p = Params.getInstance();
					
			//Get IdSync
			int idSync = p.getNewIdSync();
						
			//Bucle intercanvi periodic
			while (intercanviEngegat && idSync == p.getIdSync())
			{
				// Each pass is one cycle, and it continues only while intercanviEngegat is true
				// and p.getIdSync() still equals the value this run got from getNewIdSync; a
				// change of that value ends this run after its current cycle.
				Log.i("IntercanviPeriodic", "IdSync = " + String.valueOf(idSync));

				String uuid = "";
				
				// The bridge is built from Params only on the first cycle and then reused, so
				// changes to the server or database settings in Params do not reach an existing
				// bridge.
				if (myBridge == null)
					myBridge = new MyBridge(p.getServidorHost(), p.getServidorPort(), uuid, 0, p.getDbHost(), p.getDbPort(), p.getDb(), p.getDbUser(), p.getDbPassword());
				
				// If connect fails, the whole exchange is skipped for this cycle; the MSG2 notice
				// and the wait still happen.
				if (myBridge.connect())
				{
					Thread.yield();
					
					//Si estem al primer intercanvi o en mode test fem un test per veure que el servidor va be
					if ((isTest()) || (p.getUltimIntercanvi() == -1))
					{
						// Retries stop at the first success or once n reaches 5. Trace: five
						// failures raise n from 0 to 5, the loop test then calls testIntercanvi
						// once more before checking n, and the loop exits with n at 5, which sends
						// the error.
						int n = 0;
						while ((!testIntercanvi(myBridge)) && (n < 5))
							n++;
						
						// The error is only reported when a handler is set; the cycle goes on to
						// the exchange either way.
						if ((handler != null) && (n >= 5))
							Utils.sendMessage(handler, INTERCANVIPERODIC_ERROR, "");
						
					}
					
					//Intercanviem tablet has pendents g2tpv
					tabletAPrigest(myBridge);
					
					// Local rows are always pushed first; server rows are pulled only once
					// ultimIntercanvi differs from -1, that is, after a start position is known.
					Thread.yield();
					
					//Intercanviem pendent g2tpv has tablet
					if (p.getUltimIntercanvi() != -1)
						prigestATablet(myBridge);
					
					Thread.yield();
					
					// The connection is closed each cycle and reopened on the next one through the
					// same bridge.
					myBridge.disconnect();
					
					Thread.yield();
				}
				
	        	// Sent after every cycle, whether the connection succeeded or not.
	        	if (handler != null)
					Utils.sendMessage(handler, INTERCANVIPERODIC_MSG2, "");
			    
	        	// The wait is 2500 counted down by 100 per Utils.sleep(100), so at most 25 sleeps;
	        	// a pending fesHoAra request is cleared and ends the wait at the next check.
	        	int i = PERIODE_INTERCANVI;
	        	
				//Esperem el periode o fins que es demani fer-ho ara
				while (i > 0)
				{
					if (isFesHoAra())
					{
						setFesHoAra(false);
						break;
					}
					
					Utils.sleep(100);
					i = i - 100;
				}
				
			}
			
			// Reached once intercanviEngegat is false (see pararIntercanvi) or the sync id has
			// changed.
			Log.i("IntercanviPeriodic", "Intercanvi parat");
		}
	};
	
	
	//Intercanvi de tablet pendent a G2TPV
	private void tabletAPrigest(MyBridge myB)
	{
		// Sends each locally queued Intercanvi to the server as one insert into INTERCANVITPVMOBIL
		// and deletes the local copy only when its insert succeeds, so unsent rows stay queued for
		// the next cycle.
		Log.i("IntercanviPeriodic", "Intercanvi...");
		
		//Obtenim els intercanvis
		List<Intercanvi> intercanvis = intercanviDAO.list();

		// With no queued rows, or when Utils reports no network, nothing is sent and the queue is
		// left as it is.
		if (intercanvis.size() > 0)
		{
			//Mirem si tenim us de xarxa
			boolean onLine = Utils.getInstance().isOnline();
			
			//Si tenim us de xarxa
			if (onLine)
			{
		    
				try
				{
					// The column list is built once for the whole batch; its order must match the
					// order in which values are added for each row below.
					List<Object> camps = new ArrayList<Object>();
				   
					////////////////
					// INTM_DATAHORA
		            camps.add("INTM_DATAHORA");
		            
		   		   	////////////////
		            // INTM_IDTABLET
		            camps.add("INTM_IDTABLET");
		            
		            ////////////////
		            // INTM_IDTABLETALTATIQUET
		            camps.add("INTM_IDTABLETALTATIQUET");
		            
		            ////////////////
		            // INTM_IDTIQUETTABLET
		            camps.add("INTM_IDTIQUETTABLET");

		            ////////////////
		            // INTM_IDTABLETALTALINIA
		            camps.add("INTM_IDTABLETALTALINIA");

		            ////////////////
		            // INTM_IDTABLETLINIA
		            camps.add("INTM_IDTABLETLINIA");

		            ////////////////
		            // INTM_ACCIO
		            camps.add("INTM_ACCIO");

		            ////////////////
		            // INTM_ESTAT
		            camps.add("INTM_ESTAT");
		            
		            ////////////////
		            // INTM_IDTAULA
		            camps.add("INTM_IDTAULA");

		            ////////////////
		            // INTM_QUANTITAT
		            camps.add("INTM_QUANTITAT");
		            
		            ////////////////
		            // INTM_ARTICLE
		            camps.add("INTM_ARTICLE");

		            ////////////////
		            // INTM_PREU
		            camps.add("INTM_PREU");
		            
		            ////////////////
		            // INTM_OPERARI
		            camps.add("INTM_OPERARI");
		            
		            ////////////////
		            // INTM_COMPLEMENTS
		            camps.add("INTM_COMPLEMENTS");
		            
		            ////////////////
		            // INTM_IDTABLETPARAM
		            camps.add("INTM_IDTABLETPARAM");
		            
		            ////////////////
		            // INTM_ARTICLEGUIO
		            camps.add("INTM_ARTICLEGUIO");
		            
		            ////////////////
		            // INTM_NPLAT
		            camps.add("INTM_NPLAT");

		            ////////////////
		            // INTM_GRUPTPVARTICLE
		            camps.add("INTM_GRUPTPVARTICLE");
		            
		            ////////////////
		            // INTM_TERMINAL
		            camps.add("INTM_TERMINAL");

		            ////////////////
		            // INTM_COBRAMENT
		            camps.add("INTM_COBRAMENT");

		            ////////////////
		            // INTM_TEXT
		            camps.add("INTM_TEXT");

		            ////////////////
		            // INTM_INVITACIO
		            camps.add("INTM_INVITACIO");

		            ////////////////
		            // INTM_DESCOMPTE
		            camps.add("INTM_DESCOMPTE");

		            ////////////////
		            // INTM_IDTAULA2
		            camps.add("INTM_IDTAULA2");

		            ////////////////
		            // INTM_IMPRESCUINA
		            camps.add("INTM_IMPRESCUINA");

		            ////////////////
		            // INTM_DESCOMPTECODIBOTO
		            camps.add("INTM_DESCOMPTECODIBOTO");

		            ////////////////
		            // INTM_PARE
		            camps.add("INTM_PARE");

		            ////////////////
		            // INTM_NTARIFA
		            camps.add("INTM_NTARIFA");

		            ////////////////
		            // INTM_PUNTDEVENDA
		            camps.add("INTM_PUNTDEVENDA");

		            ////////////////
		            // INTM_PARETABLET
		            camps.add("INTM_PARETABLET");

		            ////////////////
		            // INTM_NCADIRA
		            camps.add("INTM_NCADIRA");
		            
		            ////////////////
		            // INTM_TIPUSACCIO
		            camps.add("INTM_TIPUSACCIO");

		            ////////////////
		            // INTM_OBSERVACIONS
		            camps.add("INTM_OBSERVACIONS");

		            ////////////////
		            // INTM_PRECOMANDA
		            camps.add("INTM_PRECOMANDA");
		            
		            // The list is cleared and refilled for each queued row. A row whose update
		            // returns false is kept locally and sent again on a later cycle, since
		            // intercanviDAO.delete runs only after a successful update.
		            List<Object> valors = new ArrayList<Object>();
		            
		            for (Intercanvi intercanvi : intercanvis)
		            {
		            	valors.clear();
			            
			            ///////////////////////////
			            // DATA_HORA
			            valors.add(Utils.getInstance().new FnSQL("NOW()"));
			            
			            ////////////////
			            // IDTABLET
			            valors.add(intercanvi.getIdTablet());
			            
			            ////////////////
			            // INTM_IDTABLETALTATIQUET
			            valors.add(intercanvi.getIdTabletAltaTiquet());
			            
			            ////////////////
			            // INTM_IDTIQUETTABLET
			            valors.add(intercanvi.getIdTiquetTablet());

			            ////////////////
			            // INTM_IDTABLETALTALINIA
			            valors.add(intercanvi.getIdTabletAltaLinia());

			            ////////////////
			            // INTM_IDTABLETLINIA
			            valors.add(intercanvi.getIdTabletLinia());

			            ////////////////
			            // INTM_ACCIO
			            valors.add(intercanvi.getAccio());

			            ////////////////
			            // INTM_ESTAT
			            valors.add(intercanvi.getEstat());
			            
			            ////////////////
			            // INTM_IDTAULA
			            valors.add(intercanvi.getIdTaula());

			            ////////////////
			            // INTM_QUANTITAT
			            valors.add(intercanvi.getQuantitat());
			            
			            ////////////////
			            // INTM_ARTICLE
			            valors.add(intercanvi.getIdArticle());

			            ////////////////
			            // INTM_PREU
			            valors.add(intercanvi.getPreu());
			            
			            ////////////////
			            // INTM_OPERARI
			            valors.add(intercanvi.getIdOperari());
			            
			            ////////////////
			            // INTM_COMPLEMENTS
			            valors.add(intercanvi.getComplements());
			            
			            ////////////////
			            // INTM_IDTABLETPARAM
			            valors.add(intercanvi.getIdTabletParam());
			            
			            ////////////////
			            // INTM_ARTICLEGUIO
			            valors.add(intercanvi.getArticleGuio());
			            
			            ////////////////
			            // INTM_NPLAT
			            valors.add(intercanvi.getNPlat());

			            ////////////////
			            // INTM_GRUPTPVARTICLE
			            valors.add(intercanvi.getGrupTpvArticle());
			            
			            ////////////////
			            // INTM_TERMINAL
			            valors.add(intercanvi.getIdTerminal());

			            ////////////////
			            // INTM_COBRAMENT
			            valors.add(intercanvi.getCobrament());

			            ////////////////
			            // INTM_TEXT
			            valors.add(intercanvi.getTextArticle());

			            ////////////////
			            // INTM_INVITACIO
			            valors.add(intercanvi.getInvitacio());

			            ////////////////
			            // INTM_DESCOMPTE
			            valors.add(intercanvi.getDescompte());

			            ////////////////
			            // INTM_IDTAULA2
			            valors.add(intercanvi.getIdTaula2());

			            ////////////////
			            // INTM_IMPRESCUINA
			            valors.add(intercanvi.getImpresCuina());

			            ////////////////
			            // INTM_DESCOMPTECODIBOTO
			            valors.add(intercanvi.getDescompteCodiBoto());

			            ////////////////
			            // INTM_PARE
			            valors.add(intercanvi.getPare());

			            ////////////////
			            // INTM_NTARIFA
			            valors.add(intercanvi.getNTarifa());

			            ////////////////
			            // INTM_PUNTDEVENDA
			            valors.add(intercanvi.getPuntDeVenda());

			            ////////////////
			            // INTM_PARETABLET
			            valors.add(intercanvi.getPareTablet());

			            ////////////////
			            // INTM_NCADIRA
			            valors.add(intercanvi.getNCadira());
			            
			            ////////////////
			            // INTM_TIPUSACCIO
			            valors.add(intercanvi.getTipusAccio());

			            ////////////////
			            // INTM_OBSERVACIONS
			            valors.add(intercanvi.getObservacions());

			            ////////////////
			            // INTM_PRECOMANDA
			            valors.add(intercanvi.getPrecomanda());

			            //Construim INSERT
				        String sql = Utils.buildSqlSimpleInsert("INTERCANVITPVMOBIL", camps, valors);
				        
				        //Executem l'SQL
				        if (myB.update(sql))
				        	intercanviDAO.delete(intercanvi);
		            }
				} catch (Exception e) {
					 
					// An exception stops the rest of the batch; rows already sent have been
					// deleted, and the others wait for the next cycle.
					Log.e("IntercanviPeriodic", e.getMessage());
				}
			}
		}
	}
	
	//Intercanvi de G2TPV pendent a tablet
	private void prigestATablet(MyBridge myB)
	{				
		// Pulls the server rows newer than ultimIntercanvi, stores them as Intercanvi objects,
		// advances the marker, and then applies each row to local data by its INTM_ACCIO value, in
		// INTM_DETALL order.
		String sql = "";
		
		//Creem les instancies de les clases que necesitarem
		Params p = Params.getInstance();
		
		// Rows are collected first and applied only after the whole result has been read, so the
		// bridge cursor is not used while actions run their own syncs.
		List<Intercanvi> accions = new ArrayList<Intercanvi>();
		
		Intercanvi accio;
		
		// The filter skips this tablet's own rows unless they are at or below
		// ultimIntercanviInicial. Example with this tablet 7, ultimIntercanvi 120 and
		// ultimIntercanviInicial 150: a tablet 7 row with INTM_DETALL 130 is read, a tablet 7 row
		// with 160 is skipped, a tablet 3 row with 160 is read, and any row with 120 or less is
		// skipped. IMPRIMIRCUINA rows are always left out.
		DetallTiquetDAO detallTiquetDAO = new DetallTiquetDAO();
		
		//Construim l'SQL per recuperar els intercanvis pendents
		sql = "SELECT   "
				+ "        INTM_DETALL     "
			    + "       ,INTM_DATAHORA   "
			    + "       ,INTM_IDTABLET   "
			    + "       ,INTM_IDTABLETALTATIQUET      "
                + "       ,INTM_IDTIQUETTABLET         "
		        + "       ,INTM_IDTABLETALTALINIA         "
                + "       ,INTM_IDTABLETLINIA         "
                + "       ,INTM_ACCIO         "
                + "       ,INTM_ESTAT         "
                + "       ,INTM_IDTAULA         "
                + "       ,INTM_QUANTITAT         "
                + "       ,INTM_ARTICLE         "
                + "       ,INTM_PREU         "
                + "       ,INTM_OPERARI         "
                + "       ,INTM_COMPLEMENTS         "
                + "       ,INTM_IDTABLETPARAM         "
                + "       ,INTM_ARTICLEGUIO         "
                + "       ,INTM_NPLAT         "
                + "       ,INTM_GRUPTPVARTICLE         "
                + "       ,INTM_TERMINAL         "
                + "       ,INTM_COBRAMENT         "
                + "       ,INTM_TEXT         "
                + "       ,INTM_INVITACIO         "
                + "       ,INTM_DESCOMPTE         "
                + "       ,INTM_DESCOMPTECODIBOTO         "
                + "       ,INTM_PARE         "
                + "       ,INTM_NTARIFA         "
                + "       ,INTM_PUNTDEVENDA         "
                + "       ,INTM_PARETABLET         "
                + "       ,INTM_NCADIRA         "
                + "       ,INTM_TIPUSACCIO         "
                + "       ,INTM_OBSERVACIONS         "
                + "       ,INTM_PRECOMANDA         "
		        + "       ,CURRENT_TIMESTAMP AS TIMESTAMP   "
		        + "   FROM INTERCANVITPVMOBIL   "
				+ "   WHERE (INTM_IDTABLET <> " + p.getIdTablet() + "    OR INTM_DETALL <=" + p.getUltimIntercanviInicial() + ")  "
				+ "        AND INTM_DETALL > " + p.getUltimIntercanvi().toString() + "  "
				+ "        AND INTM_ACCIO <> 'IMPRIMIRCUINA'      "
				+ "   ORDER BY INTM_DETALL      ";
		
		// If the query fails, accions stays empty, nothing is applied and the marker does not
		// move.
		try
		{
			//Executem l'SQL
			boolean res = myB.query(sql);
			
			//Si es correcte
			if (res)
			{	
				try
				{
					JSONObject jObj = null;
					
					//Recuperem el primer registre
					jObj = myB.next();
					
					// These hold the last row's values; because of ORDER BY INTM_DETALL, that row
					// has the highest INTM_DETALL of the batch.
					String timeStamp = null;
					
					Integer ultimIntercanvi = null;
					
					if (jObj != null)
					{
						//Bucle de registres
						while (jObj != null)
						{	
							timeStamp = MyBridge.getStringNotNull(jObj, "TIMESTAMP");
							ultimIntercanvi = MyBridge.getInt(jObj, "INTM_DETALL");
										
							//Creem el intercanvi
							accio = new Intercanvi();
							accio.populate(jObj);
							
							accions.add(accio);
							
							//Recuperem el seguent registre
							jObj = myB.next();
						}
			
						// Set only when at least one row came back; it takes the database
						// CURRENT_TIMESTAMP read with the rows.
						p.setUltimaActualitzacio(timeStamp);
						
						// The marker advances before any action below is applied, so a row whose
						// action fails is not fetched again on the next cycle.
						if (ultimIntercanvi > p.getUltimIntercanvi())
							p.setUltimIntercanvi(ultimIntercanvi);
					}
				}
				catch (Exception ex)
				{
					// An exception part-way leaves the rows read so far in accions, and they are
					// still applied below, but the marker is not advanced, so the same rows are
					// fetched again next cycle.
					Log.e("prigestATablet", ex.getMessage());
				}
			}
		}
		catch (Exception e)
		{
			Log.e("TaulaDAO", e.getMessage());
		}
		
		DetallTiquet detallTiquet;
		Tiquet tiquet;		
		
		//Recorrem les accions rebudes
		for (Iterator<Intercanvi> it = accions.iterator(); it.hasNext();)
		{
			// Each action is chosen by its INTM_ACCIO text; any action not listed below is
			// ignored.
			accio = (Intercanvi) it.next();
			
			if ("ACTUALITZARARTICLE".equals(accio.getAccio()))
			{
				// An empty article id means a full article sync, passing null; otherwise only that
				// one article is synced.
				if ("".equals(accio.getIdArticle()))
					(new ArticleDAO()).sync(myB, null);
				else
					(new ArticleDAO()).articleSync(myB, accio.getIdArticle());
			}
			else if ("CANVIARTIQUET".equals(accio.getAccio()))
			{	
				TiquetDAO tiquetDAO = new TiquetDAO();
				
				// Applied only when the ticket is not marked deleted locally and the ticket key is
				// present, with a non-null, non-zero line id. Otherwise the action does nothing.
				if ((!tiquetDAO.estaEsborrat(accio.getIdTabletAltaTiquet(), accio.getIdTiquetTablet())) && (accio.getIdTabletAltaTiquet() != null) && (accio.getIdTabletLinia() != null) && (accio.getIdTabletLinia().intValue() != 0))
				{
					//Intentem recuperar el tiquet a partir de l'Id
					tiquet = tiquetDAO.find(accio.getIdTabletAltaTiquet(), accio.getIdTiquetTablet());
					
					Thread.yield();
					
					//Intentem recuperar la linia a partir de l'Id
					detallTiquet = detallTiquetDAO.find(accio.getIdTabletAltaLinia(), accio.getIdTabletLinia());

					Thread.yield();
					
					//Si no ha sigut possible recuperar el tiquet
					if (tiquet == null)
					{	
						//Creem el tiquet
						tiquet = new Tiquet();
						
						//Assignem els valors
						tiquet.setId(null);
						// A ticket missing locally is created open (estat "O"), with the server's
						// tablet, ticket and table ids, and persisted before the line, so that
						// tiquet.getId() can be used as the line's ticket id.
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
						
						tiquetDAO.persist(tiquet);
						
						Thread.yield();
					}
						
					//Si no ha sigut possible recuperar la linia en creem una de nova
					if (detallTiquet == null)
						detallTiquet = new DetallTiquet();
					
					//Assignem els valors de detallTiquet
					detallTiquet.setIdTablet(accio.getIdTabletAltaLinia());
					detallTiquet.setIdDetallTiquet(accio.getIdTabletLinia());
					// The line is tied to the local ticket id, whether the ticket was found or
					// just created.
					detallTiquet.setIdTiquet(tiquet.getId());
					detallTiquet.setIdArticle(accio.getIdArticle());
					
					// The TPV group is looked up locally from the article id rather than taken
					// from the server row, whose INTM_GRUPTPVARTICLE goes to the family field
					// instead.
					Integer IdGrupTPV = (new GrupTPVDAO()).findIDGrupTPV(accio.getIdArticle());
					Thread.yield();
					
					detallTiquet.setIdGrupTPV(IdGrupTPV);
					detallTiquet.setIdFamilia(accio.getGrupTpvArticle());
					detallTiquet.setDescripcio(accio.getTextArticle());
					detallTiquet.setQuantitat(accio.getQuantitat().intValue());
					detallTiquet.setPreu(accio.getPreu());
					detallTiquet.setNTarifa(accio.getNTarifa());

					detallTiquet.setOrdrePlat(accio.getNPlat());
					
					detallTiquet.setIdOperari(accio.getIdOperari());
					detallTiquet.setOrdreCadira(accio.getNCadira());
					// Lines received from the server are always stored as parked.
					detallTiquet.setAparcat(true);
					
					// Only the text "S" marks an invitation; null or any other value gives false.
					if (accio.getInvitacio() == null)
						detallTiquet.setInvitacio(false);
					else
						detallTiquet.setInvitacio((accio.getInvitacio().equals("S") ? true : false));
					
					detallTiquet.setDescompte(accio.getDescompte());
					
					// A received line starts with its receipt marked as not printed.
					detallTiquet.setComprovantImpres(false);
					
					//Si l'article de la linia existeix
					if (detallTiquet.getArticle() != null)
					{
						// The line is persisted, and its complements and combinats are restored,
						// only when getArticle() returns an article; otherwise nothing of the line
						// is saved in this step, though the parent-menu step below still runs.
						if (detallTiquet.getArticle().getTipus().equals("A09")) 
							detallTiquet.setDescripcio(accio.getTextArticle());
						
						//Guardem a base de dades i cridem al trigger pertinent quan s'afegeix/modifica la linia de comanda
						detallTiquetDAO.persist(tiquet, detallTiquet, false, false, "", "");
						
						// Complements are restored only when the serialised text is not blank and
						// the article type is not A11; combinats are restored whenever
						// INTM_ARTICLEGUIO is not blank.
						Thread.yield();
						
						//Si l'article te complements
						if ((accio.getComplements().trim().length() != 0) && (!detallTiquet.getArticle().getTipus().equals("A11")))
						{
				        	//Deserialitzem els complements
				        	SerialitzadorComplements scp = new SerialitzadorComplements();
				        	scp.deserialitzar(accio.getComplements(), detallTiquet);
						}
						
						//Si l'article te combinats
						if (accio.getArticleGuio().trim().length() != 0)
						{
							
				        	//Deserialitzem els combinats
				        	SerialitzadorCombinats scb = new SerialitzadorCombinats();
				        	scb.deserialitzar(accio.getArticleGuio(), tiquet, detallTiquet);
						}
									
					}
					
					//Comprovem si l'article es filla de un menu
					if ((accio.getPare() != null) && (accio.getPare().intValue() != 0))
					{
						//Recuperem la linia de comanda pare
						DetallTiquet dtPare = detallTiquetDAO.find(accio.getPareTablet(), accio.getPare());
						// A non-zero INTM_PARE names the parent menu line, looked up by the parent
						// tablet and the parent line id; if that line is not found locally, no
						// menu link is made.
						Thread.yield();
		        	
						//Comprovem si s'ha recuperat be la linia de comanda pare
			        	if (dtPare != null)
			        	{
							//Posem l'Id del pare
							detallTiquet.setIdLiniaMenuPare(accio.getPare());
							detallTiquet.setIdMenuPareTablet(accio.getPareTablet());
							
							//Obtenim el CombinatTiquet intermig de la relacio
							CombinatDAO combinatDAO = new CombinatDAO();
							// The link needs a combinat that has the parent's article as main and
							// this line's article as secondary; without one, the line keeps the
							// parent ids but gets no CombinatTiquet.
							Combinat ct = combinatDAO.findArticleSecundari(dtPare.getIdArticle(), detallTiquet.getIdArticle());
							
							//Nomes enllacem amb el pare si existeix el combinat
							if (ct != null)
							{
							
							//Creem el CombatTiquet
							CombinatTiquet cbt = new CombinatTiquet();
							// Reuses the line's current CombinatTiquet id, so a line received
							// again updates its existing link, whose price change, quantity and
							// menu level are taken from the line.
							cbt.setId(detallTiquet.getIdCombinatTiquet());
							cbt.setIdTiquet(dtPare.getIdTiquet());
							cbt.setIdDetallTiquet(dtPare.getId());
							cbt.setIdCombinat(ct.getId());
							cbt.setSeleccionat(true);
							cbt.setVariacioPreu(detallTiquet.getPreu());
							cbt.setQuantitatMenu(detallTiquet.getQuantitat());
							cbt.setNivellMenu(detallTiquet.getOrdrePlat());
							
							//Persistim el CombinatTiquet
							CombinatTiquetDAO combinatTiquetDAO = new CombinatTiquetDAO();
							combinatTiquetDAO.persist(cbt);
							
							//Asociem el detallTiquet amb el CombinatTiquet
							detallTiquet.setIdCombinatTiquet(cbt.getId());
							
							//Actualitzem detallTiquet
							detallTiquetDAO.persist(tiquet, detallTiquet, false, false, "", "");
							
							//Esborrem els complements associats al detallTiquet pare
							ComplementTiquetDAO cptDAO = new ComplementTiquetDAO();
							// Complements for this combinat on the parent line are removed first,
							// and then the child line's complements are copied to the parent, so
							// the parent ends with exactly the current set.
							cptDAO.delete(dtPare.getId(), cbt.getId());
							
							//Reasociem els complements del detallTiquet al detallTiquet pare
							List<ComplementTiquet> cpst = cptDAO.list(detallTiquet.getId());
							for (ComplementTiquet cpt : cpst)
							{
								// Clearing the id makes each copy persist as a new row on the
								// parent line; the child's own complements are left in place.
								cpt.setId(null);
								cpt.setIdDetallTiquet(dtPare.getId());
								cpt.setIdCombinatTiquet(cbt.getId());
								
								cptDAO.persist(cpt);
							}
							}
						}
					}
				}
			}
			else if ("ELIMINARARTICLE".equals(accio.getAccio()))			
			{
				//Intentem recuperar la linia a partir de l'Id
				detallTiquet = detallTiquetDAO.find(accio.getIdTabletAltaLinia(), accio.getIdTabletLinia());

				Thread.yield();
				
				//Intentem recuperar el tiquet a partir de l'Id
				tiquet = (new TiquetDAO()).find(accio.getIdTabletAltaTiquet(), accio.getIdTiquetTablet());

				Thread.yield();
									
				//Esborrem la linea i cridem al trigger pertinent
				if ((tiquet != null) && (detallTiquet != null))
				{
					// Needs both the ticket and the line to exist locally; the line is deleted
					// first, then its CombinatTiquet link if it has a non-zero one.
					new DetallTiquetDAO().delete(tiquet, detallTiquet, false, false, "", "");
					
					//Esborrem el CombinatTiquet
					if ((detallTiquet.getIdCombinatTiquet() != null) && (detallTiquet.getIdCombinatTiquet().intValue() != 0))
					{
						CombinatTiquetDAO ctd = new CombinatTiquetDAO();
						ctd.delete(detallTiquet.getIdCombinatTiquet());
					}
				}
			}
			else if ("ELIMINARTIQUET".equals(accio.getAccio()) || "COBRAR".equals(accio.getAccio()))
			{
				
				//Intentem recuperar el tiquet a partir de l'Id
				tiquet =(new TiquetDAO()).find(accio.getIdTabletAltaTiquet(), accio.getIdTiquetTablet());
				
				Thread.yield();

				//Si el tiquet existeix
				if (tiquet != null)
				{
					TiquetDAO td = new TiquetDAO();
					// Both deleting and charging a ticket remove it locally. A failed delete is
					// retried: n goes 5 to 0 with a 500 sleep before each try, so there are at
					// most five more tries and about 2.5 s of waiting, and the loop ends early at
					// the first success.
					if (td.delete(tiquet, false, false) == false)
					{
						//Reintentem l'esborrat esperant entre intents
						int n = 5;
						do
						{
							n--;
							Utils.sleep(500);
						}
						while ((td.delete(tiquet, false, false) == false) && (n != 0));
							
					}
					
					Thread.yield();
				}
			}
			else if ("IMPRIMIRTIQUET".equals(accio.getAccio()))
			{	
				//Intentem recuperar el tiquet a partir de l'Id
				
				tiquet = (new TiquetDAO()).find(accio.getIdTabletAltaTiquet(), accio.getIdTiquetTablet());
				
				Thread.yield();
				
				//Si el tiquet existeix posem l'estat a impres i el salvem
				if (tiquet != null)
				{
					// "C" is the state given to a printed ticket; only the state changes, and
					// tickets not found locally are skipped.
					tiquet.setEstat("C");
					
					(new TiquetDAO()).update(tiquet);
					
					Thread.yield();
					
				}
			}
			else if ("IMPRIMIRCUINAPENDENT".equals(accio.getAccio()))
			{
				tiquet = (new TiquetDAO()).find(accio.getIdTabletAltaTiquet(), accio.getIdTiquetTablet());
				
				Thread.yield();
				
				if (tiquet != null)
				{
					// Flags the local ticket as having a kitchen print pending.
					tiquet.setImpressioPendent(true);
					
					(new TiquetDAO()).update(tiquet);
					Thread.yield();
				}
			}
			else if ("CONFIRMARPRE".equals(accio.getAccio()))
			{
				//Intentem recuperar el tiquet a partir de l'Id
				tiquet = (new TiquetDAO()).find(accio.getIdTabletAltaTiquet(), accio.getIdTiquetTablet());
				
				//Si el tiquet existeix i es una precomanda posem l'estat a no preconmanda i el salvem
				Thread.yield();
				// Only a ticket still marked as a pre-order is changed and saved; for any other
				// ticket the action does nothing.
				if ((tiquet != null) && (tiquet.isPrecomanda()))
				{
					tiquet.setPrecomanda(false);
					
					(new TiquetDAO()).update(tiquet);
					
					Thread.yield();
				}
			}
			else if ("AVISPLATCUINA".equals(accio.getAccio()))
			{
				//Intentem recuperar el tiquet a partir de l'Id
				tiquet = (new TiquetDAO()).find(accio.getIdTabletAltaTiquet(), accio.getIdTiquetTablet());
				
				Thread.yield();
											
				//Si el tiquet existeix posem l'ultim plat de cuina i el salvem
				if (tiquet != null)
				{
					// The dish number from INTM_NPLAT becomes the ticket's last kitchen dish.
					tiquet.setUltimPlatCuina(accio.getNPlat());
					
					(new TiquetDAO()).update(tiquet);
					
					Thread.yield();
				}
				
			}
			else if ("DESCOMPTETIQUET".equals(accio.getAccio()))
			{
				tiquet = (new TiquetDAO()).find(accio.getIdTabletAltaTiquet(), accio.getIdTiquetTablet());
				
				Thread.yield();
				if (tiquet != null)
				{
					// Stores the discount button code and the discount value on the ticket.
					tiquet.setIdDte(accio.getDescompteCodiBoto());
					tiquet.setDte(accio.getDescompte());

					(new TiquetDAO()).update(tiquet);
					
					Thread.yield();
				}
				
				Tiquet tiquetActual = Params.getInstance().getTiquetActual();
				
				// If the ticket shown now in Params has the same tablet and ticket ids, it is
				// replaced by the object just loaded, so the screen sees the new values; if the
				// lookup found nothing, tiquet is null and that null is stored.
				if ((tiquetActual != null) && (tiquetActual.getIdTablet().equals(accio.getIdTabletAltaTiquet())) && (tiquetActual.getIdTiquet().equals(accio.getIdTiquetTablet())))
					Params.getInstance().setTiquetActual(tiquet);
			}
			else if ("COMENSALS".equals(accio.getAccio()))
			{
				tiquet = (new TiquetDAO()).find(accio.getIdTabletAltaTiquet(), accio.getIdTiquetTablet());
				
				Thread.yield();
				if (tiquet != null)
				{
					// INTM_QUANTITAT carries the number of diners for this action, stored as the
					// ticket's comensals.
					tiquet.setComensals(accio.getQuantitat().intValue());

					(new TiquetDAO()).update(tiquet);
					
					Thread.yield();
					
				}
				
				Tiquet tiquetActual = Params.getInstance().getTiquetActual();
				
				if ((tiquetActual != null) && (tiquetActual.getIdTablet().equals(accio.getIdTabletAltaTiquet())) && (tiquetActual.getIdTiquet().equals(accio.getIdTiquetTablet())))
					Params.getInstance().setTiquetActual(tiquet);
			}
			
			else if ("ACTUALITZARPERMISOS".equals(accio.getAccio()))
			{
				(new NoPermisDAO()).sync(myB, null);
				Thread.yield();
			}
		}
		
		// Sent when the batch held at least one row, even if no action changed anything.
		if ((accions.size() > 0) && (handler != null))
			Utils.sendMessage(handler, INTERCANVIPERODIC_MSG, "");
	}
	
	public void engegarIntercanvi()
	{
	}
	
	public void pararIntercanvi()
	{
		// Only clears the flag; the loop stops at its next condition check, after the current
		// cycle and its wait.
		intercanviEngegat = false;
	}
	
	public static IntercanviPeriodic getInstance()
	{
		// Created on the first call and shared by all later callers.
		if(instance == null)
		{
			instance = new IntercanviPeriodic();
		}
		return instance;
	}

	public Handler getHandler()
	{
		return handler;
	}

	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	/**
	 * True puts the loop into test mode, so the next connected cycle runs testIntercanvi, which
	 * clears the flag again.
	 */
	public boolean isTest()
	{
		return test;
	}

	public void setTest(boolean test)
	{
		this.test = test;
	}
	
	/**
	 * Read and cleared by the loop's wait; setting it from outside makes the next cycle start
	 * within about one 100 step of sleep.
	 */
	public boolean isFesHoAra()
	{
		return fesHoAra;
	}

	public void setFesHoAra(boolean fesHoAra)
	{
		this.fesHoAra = fesHoAra;
	}
}
