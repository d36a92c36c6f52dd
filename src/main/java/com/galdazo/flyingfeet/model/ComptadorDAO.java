/*
 * Reads and advances named counters in the local COMPTADORS table and reloads the ticket counter
 * from a remote MySQL database. next reads the current value through find, adds one and writes the
 * row back with REPLACE, so a counter is created the first time it is used. sync takes the highest
 * ticket number this tablet has used on the remote side and stores it as the 'TIQUETS' counter.
 */
package com.galdazo.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdazo.flyingfeet.etc.DbHelper;
import com.galdazo.flyingfeet.etc.MySQLAccess;
import com.galdazo.flyingfeet.etc.Params;

import java.sql.ResultSet;

public class ComptadorDAO 
{
	public ComptadorDAO() {}
	
	/**
	 * Never returns null: when no row matches, the result is a Comptador whose name and value are
	 * both null.
	 */
	public Comptador find(String nom) 
	{
		Comptador obj = new Comptador();
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		String query = "SELECT * FROM " + Comptador.TABLE_NAME +
					   " WHERE " + Comptador.COL_NOM + " = ?";
		Cursor cursor = db.rawQuery(query, new String[] {nom});
		
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {obj.populate(cursor);}
		cursor.close();
		return obj;
	}
	
	public Integer next (String nom)
	{
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
			
		db.beginTransactionNonExclusive();
		
		// Start value for a counter with no row or no value; a stored 41 instead yields 42.
		Integer comptador = 1;
		
		Comptador obj = find(nom);
		// find never returns null, so this branch always runs and a missing counter is created
		// with the caller's name.
		if (obj != null) 
		{
			obj.setNom(nom);
			if (obj.getComptador() != null && obj.getComptador() != null) {				
				comptador = (obj.getComptador() + 1);				
			}			
			obj.setComptador(comptador);
		}
		
		try {
						 
			// REPLACE on the primary-key name overwrites the existing counter row or inserts a new
			// one.
			db.insertWithOnConflict(Comptador.TABLE_NAME, null, obj.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
							 
			db.setTransactionSuccessful();
		} catch (Exception e) {
				if (e.getMessage() != null) Log.e("ComptadorDAO", e.getMessage());
		} finally {
			    db.endTransaction();
		}
		return comptador;
	}
	
	/**
	 * Synchronized so two syncs on the same DAO instance cannot interleave their delete and
	 * insert. Returns true only when the remote query gives a result set and the local transaction
	 * commits.
	 */
	public synchronized boolean sync(MySQLAccess mySQLDirect) 
	{
		
	    boolean resultat = false;
		
		try 
		{
			// The UNION of the two maxima, sorted in descending order with LIMIT 1, keeps the
			// larger one; for example, 120 and 87 give 120. The tablet id is concatenated straight
			// into the SQL text.
			String query = " SELECT MAX(INTQ_IDTIQUETTABLET) AS COMPTADOR " +
                    " FROM INTERCANVITPVMOBILTIQUETS " +
                    "           WHERE INTQ_IDTABLETALTATIQUET= " +
				    Params.getInstance().getIdTablet() + " UNION " +
				    "SELECT MAX(INTM_IDTIQUETTABLET) AS COMPTADOR " +
                    "    FROM INTERCANVITPVMOBIL WHERE INTM_IDTABLET= " +
				    Params.getInstance().getIdTablet() +
	                " ORDER BY COMPTADOR DESC LIMIT 1 " ;		            
			ResultSet rs = mySQLDirect.query(query);
			if (rs != null)
			{
				SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
				db.beginTransactionNonExclusive();
				
				try {
					// The old row is deleted before the new one is inserted. If the remote query
					// returns no row, the counter is left absent, and next then restarts it at 1.
					db.delete(Comptador.TABLE_NAME, Comptador.COL_NOM + "='TIQUETS'", null);
					
					if (rs.next()) 
					{
					   Comptador dr = new Comptador();
					   dr.setNom("TIQUETS");
					   dr.setComptador(MySQLAccess.getInt(rs,"COMPTADOR"));
						
					   db.insertWithOnConflict(Comptador.TABLE_NAME, null, dr.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
			    	}
					
					db.setTransactionSuccessful();
					resultat=true;
					
				} catch (Exception e) {
						if (e.getMessage() != null) Log.e("ArticleDAO", e.getMessage());
				} finally {
			   			db.endTransaction();
	  	                // The remote result set is closed whether the local write committed or
	  	                // not.
	  	                rs.close();
				}	
			}

		} catch (Exception e) {
			Log.e("ArticleDAO", e.getMessage());
		}
		return resultat;
	}
}
