/*
 * Serves payment buttons from the local BOTONSCOBRAMENT table and refreshes it from the remote
 * database. find and list return only buttons on the panel of the current terminal, read from the
 * Params singleton, so a current terminal must be set before they run. sync copies the detail rows
 * of one or two panels into a freshly recreated local table inside one transaction, counting first
 * so it can report progress to an optional Handler and check completeness.
 */
package com.galdazo.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.galdazo.flyingfeet.etc.DbHelper;
import com.galdazo.flyingfeet.etc.MySQLAccess;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.Sync;
import com.galdazo.flyingfeet.etc.Utils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class BotoCobramentDAO 
{	
	
	/**
	 * Returns null when the button is not on the current terminal's panel, even if it exists for
	 * another panel.
	 */
	public BotoCobrament find(Integer idBotoCobrament)
	{
		BotoCobrament obj = null;
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		Integer idBotoneraCobrar = Params.getInstance().getTerminalActual().getIdBotoneraCobrar();
		
		String query = "SELECT * FROM " + BotoCobrament.TABLE_NAME  + " WHERE " + BotoCobrament.COL_ID + " = ? AND " + BotoCobrament.COL_IDBOTONERACOBRAR + "=?";
						
		Cursor cursor = db.rawQuery(query, new String[] { idBotoCobrament.toString(), idBotoneraCobrar.toString() });
		cursor.moveToFirst();
		
		if (cursor.isAfterLast() == false)
		{
			obj = new BotoCobrament();
			obj.populate(cursor);
		}
		
		cursor.close();
		
		return obj;
	}
	

	
	public List<BotoCobrament> list()
	{
		List<BotoCobrament> llista = new ArrayList<BotoCobrament>();
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		Integer idBotoneraCobrar = Params.getInstance().getTerminalActual().getIdBotoneraCobrar();
		
		// Ordered by the button's stored position, so the list matches the panel layout.
		String query = "SELECT * FROM " + BotoCobrament.TABLE_NAME + " WHERE " + BotoCobrament.COL_IDBOTONERACOBRAR  + "=?" + " ORDER BY " + BotoCobrament.COL_POSICIO;
		Cursor cursor = db.rawQuery(query, new String[] { idBotoneraCobrar.toString() });
		cursor.moveToFirst();
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			BotoCobrament obj = new BotoCobrament();
			obj.populate(cursor);
			llista.add(obj);
			cursor.moveToNext();
		}
		cursor.close();
		return llista;
	}
	
	/**
	 * The local table afterwards holds rows for both given panels; find and list narrow them to
	 * the current terminal's panel. Returns true only when every counted row was inserted.
	 */
	public synchronized boolean sync(MySQLAccess mySQLDirect, Handler handler, Integer idBotonera1, Integer idBotonera2)
	{
		boolean resultat = false;
		
		int nreg = 0;
		int treg = 0;
		
		if (handler != null) { Utils.sendMessage(handler, Sync.NAME, "Botons cobrament"); }
		
		try
		{
			String query;	
			// COUNT(BOCO_CODI) counts only detail rows that found a matching button, because the
			// LEFT JOIN leaves BOCO_CODI null otherwise.
			query = "SELECT " +                   											   
					"                                                         COUNT(BOCO_CODI) AS count " +
					"                        FROM BOTONERADETALL " +
					"                                   LEFT JOIN BOTONSCOBRAMENT ON BOCO_CODI=BODE_CODIBOTO " +
					" WHERE BODE_CODIBOTONERA=" + idBotonera1.toString();
			if(idBotonera2 != null)
			{
				// With idBotonera1 = 3 and idBotonera2 = 5 the clause becomes WHERE
				// BODE_CODIBOTONERA=3 OR BODE_CODIBOTONERA=5; with a null second id only panel 3
				// is counted.
				query = query + " OR  BODE_CODIBOTONERA=" + idBotonera2.toString();
			}
			
			ResultSet rs = mySQLDirect.query(query);
			
		    if (rs != null) 
		    {
		    	try 
	            {
        		    if (rs.next()) 
            		{
        		    	// The expected total, used as the progress divisor and as the completeness
        		    	// check.
        		    	treg = MySQLAccess.getInt(rs, "count");
            		}
        		} catch (Exception e) 
		        {
        			Utils.sendMessage(handler, Sync.ERROR, e.getMessage()); 
        			Log.e("BotoCobramentDAO", e.getMessage());
        			return false;
    		    }
		    }
		    rs.close();
			
		    query = "SELECT " +
					"                                                         BOCO_CODI " +
					"                                     ,       BOCO_DESCRIPCIO " +
					"                               ,       BOCO_IMATGE " +
					"                                   ,       BOCO_TIPUS " +
					"                                    ,       BODE_POSICIO " +
					"                                  ,       BODE_CODIBOTONERA " +
					"                                FROM BOTONERADETALL " +
					"                                   LEFT JOIN BOTONSCOBRAMENT ON BOCO_CODI=BODE_CODIBOTO " +
					" WHERE BODE_CODIBOTONERA=" + idBotonera1.toString();
			
			if(idBotonera2 != null)
			{
				// Must match the count query's filter exactly, or the counted and copied totals
				// differ.
				query = query + " OR  BODE_CODIBOTONERA=" + idBotonera2.toString();
			}
			
			// The ORDER BY is appended after the optional OR, so it applies to rows from both
			// panels.
			query = query +
					" ORDER BY BODE_POSICIO                                 ";
			
		    rs = mySQLDirect.query(query);
		    if (rs != null) 
		    {
		    	SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		    	// DROP and CREATE run inside this transaction, so a failed insert rolls back to
		    	// the previous table and its rows.
		    	db.beginTransactionNonExclusive();
		    	try 
		        {
            		//Borrem i creem la taula
            		db.execSQL(BotoCobrament.DROP_TABLE);
            		db.execSQL(BotoCobrament.CREATE_TABLE);
            		
            		while (rs.next()) 
            		{
            			BotoCobrament dr = new BotoCobrament();
            			dr.populate(rs);
		            	
		            	db.insertWithOnConflict(BotoCobrament.TABLE_NAME, null, dr.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
		            	nreg++;
		            	
		            	// Integer percentage of rows copied, e.g. 6 of 8 rows gives 6 * 100 / 8 =
		            	// 75.
		            	if (handler != null) { Utils.sendMessage(handler, Sync.PROGRESS, (nreg * 100 / treg)); }
            		}
            		db.setTransactionSuccessful();
            		// The data is already marked to commit, so a count mismatch keeps the new rows
            		// and only returns false.
            		if (nreg == treg) { resultat = true; }
            		
		        } catch (Exception e) 
		        {
		        	if (handler != null) { Utils.sendMessage(handler, Sync.ERROR, e.getMessage());}
		        	if (e.getMessage() != null) { Log.e("BotoCobramentDAO", e.getMessage()); }
        		} finally 
        		{
        			db.endTransaction();
        			rs.close();
        		}
		    }
		} catch (Exception e) 
		{
			e.printStackTrace();
			Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
			Log.e("BotoCobramentDAO", e.getMessage());
		}
		return resultat;
	}	
}
