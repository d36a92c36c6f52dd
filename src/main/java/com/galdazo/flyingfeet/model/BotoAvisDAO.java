/*
 * Serves alert buttons from the local BOTONSAVISOS table and refreshes that table from the remote
 * database. find and list read the local copy only. sync first counts the remote rows, then drops
 * and recreates the local table inside one transaction and inserts every remote row. While it runs
 * it reports the stage name, a percentage and any errors to an optional Handler.
 */
package com.galdazo.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.galdazo.flyingfeet.etc.DbHelper;
import com.galdazo.flyingfeet.etc.MySQLAccess;
import com.galdazo.flyingfeet.etc.Sync;
import com.galdazo.flyingfeet.etc.Utils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class BotoAvisDAO 
{	

	/**
	 * Returns null when no button has this code.
	 */
	public BotoAvis find(Integer idBotonsAvisos)
	{
		BotoAvis obj = null;
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		
		String query = "SELECT * FROM " + BotoAvis.TABLE_NAME  + " WHERE " + BotoAvis.COL_CODI + " = ?";
						
		Cursor cursor = db.rawQuery(query, new String[] { idBotonsAvisos.toString() });
		cursor.moveToFirst();
		
		if (cursor.isAfterLast() == false)
		{
			obj = new BotoAvis();
			obj.populate(cursor);
		}
		
		cursor.close();
		
		return obj;
	}


	public List<BotoAvis> list()
	{
		List<BotoAvis> llista = new ArrayList<BotoAvis>();
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		// Sorted by description, so callers receive buttons in alphabetical order.
		String query = "SELECT * FROM " + BotoAvis.TABLE_NAME + " ORDER BY " + BotoAvis.COL_DESCRIPCIO;
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			BotoAvis obj = new BotoAvis();
			obj.populate(cursor);
			llista.add(obj);
			cursor.moveToNext();
		}
		cursor.close();
		return llista;
	}
	
	/**
	 * Synchronized on the DAO instance, so two syncs on the same instance cannot interleave their
	 * drop and insert steps; the result is true only when the inserted count equals the remote
	 * count.
	 */
	public synchronized boolean sync(MySQLAccess mySQLDirect, Handler handler)
	{
		boolean resultat = false;
		int nreg = 0;
		int treg = 0;
		
		if (handler != null) { Utils.sendMessage(handler, Sync.NAME, "Botons avisos"); }
		
		try
		{
			String query;
			
			query = "SELECT " +
			        "                                              COUNT(BOAV_CODI) AS count " +
					"                      FROM BOTONSAVISOS " +
					"                              ";
 
			ResultSet rs = mySQLDirect.query(query);
		    if (rs != null) 
		    {
	            try 
	            {
        		    if (rs.next()) 
            		{
        		    	// The expected total, used both as the progress divisor and as the check
        		    	// for a complete copy.
        		    	treg = MySQLAccess.getInt(rs, "count");
            		}
        		} catch (Exception e) 
		        {
        			Utils.sendMessage(handler, Sync.ERROR, e.getMessage()); 
        			Log.e("BotonsAvisosDAO", e.getMessage());
        			return false;
    		    }
		    }
		    rs.close();
			
			query = "SELECT * FROM BOTONSAVISOS";
		    rs = mySQLDirect.query(query);
		    if (rs != null) 
		    {
	    	    SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
	    	    // DROP and CREATE run inside this transaction, so if an insert throws,
	    	    // endTransaction rolls back to the previous table and its rows.
	    	    db.beginTransactionNonExclusive();
            	try 
	            {
            		//Borrem i creem taula
            		db.execSQL(BotoAvis.DROP_TABLE);
            		db.execSQL(BotoAvis.CREATE_TABLE);
            		
            		while (rs.next()) 
            		{
            			BotoAvis dr = new BotoAvis();
	            		dr.populate(rs);
		            	db.insertWithOnConflict(BotoAvis.TABLE_NAME, null, dr.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
		            	nreg++;
		            	// Progress is the integer percentage of rows copied, e.g. 3 of 12 rows
		            	// gives 3 * 100 / 12 = 25.
		            	if (handler != null) { Utils.sendMessage(handler, Sync.PROGRESS, (nreg * 100 / treg)); }
            		}
            		db.setTransactionSuccessful();
            		// The transaction is already marked successful, so a count mismatch still
            		// keeps the new rows but reports false.
            		if (nreg == treg) { resultat = true; }
		        } catch (Exception e) 
		        {
        			if (handler != null) { Utils.sendMessage(handler, Sync.ERROR, e.getMessage());}
        			if (e.getMessage() != null ) { Log.e("BotonsAvisosDAO", e.getMessage()); }
            	} finally 
            	{
            		db.endTransaction();
            		rs.close();
            	}
		    }
		} catch (Exception e) 
		{
			Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
			Log.e("BotonsAvisosDAO", e.getMessage());
		}
		return resultat;
	}	
	



}
