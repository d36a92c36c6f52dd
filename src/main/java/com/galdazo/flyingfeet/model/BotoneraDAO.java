/*
 * Reads and refreshes the local BOTONERES table. list returns the local rows ordered by
 * description. sync first counts the remote MySQL rows with BOTO_TIPUS 'A', then fetches those
 * rows with the same filter and upserts them into SQLite inside one transaction. Along the way it
 * posts name, progress and error messages to the given Handler. A full sync drops and recreates
 * the table before inserting, while a partial one only takes rows updated after the stored
 * last-update time.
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

public class BotoneraDAO {
	
	/**
	 * Each cursor row is turned into a Botonera by its populate method, and an empty table gives
	 * an empty list.
	 */
	public List<Botonera> list() {
		List<Botonera> llista = new ArrayList<Botonera>();
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();		
        String query = "SELECT * FROM BOTONERES ORDER BY DESCRIPCIO";
        Cursor cursor = db.rawQuery(query, null);        
        cursor.moveToFirst();
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	// Llegir cada registre
            Botonera obj = new Botonera();
            obj.populate(cursor);
            llista.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return llista;
	}
	
	/**
	 * Synchronized so that two syncs on the same DAO cannot interleave their count, drop and
	 * insert steps. It returns true only when the number of rows inserted equals the count taken
	 * first.
	 */
	public synchronized boolean sync(MySQLAccess mySQLDirect, Handler handler, boolean total) {
		boolean returnValue = false;
		boolean resultat = false;
		int nreg = 0, treg = 0;

		Utils.sendMessage(handler, Sync.NAME, "Botonera");

		// Contar quants registres hi ha
		try {
			String query = 
					"SELECT " +
					"	COUNT(BOTO_CODI) AS count " +
					"FROM BOTONERES " +
					"WHERE BOTO_TIPUS='A' ";
			
			// Si no és total només treure les que hagin canviat a partir de l'ultima actualitzacio
			if ( ! total) {
				// The count query and the data query must carry the same filter, otherwise treg
				// and nreg would not be comparable.
				query += " AND BOTO_UPDATE > '" + Params.getInstance().getUltimaActualitzacio(null) + "'"; 
			}
			
			ResultSet rs = mySQLDirect.query(query);
			if (rs != null) {
				try {
					if (rs.next()) {
						treg = MySQLAccess.getInt(rs, "count");
					}
				} catch (Exception ex) {
					Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());	
					Log.e("BotoneraDAO", ex.getMessage());
					return returnValue;
				}
			}
			rs.close();
			
			query = 
					"SELECT	" +
					"	BOTO_CODI       ," + 
					"	BOTO_DESCRIPCIO " + 
					"FROM BOTONERES " + 
					"WHERE BOTO_TIPUS='A' ";

			
			// Si no és total només treure les que hagin canviat a partir de l'ultima actualitzacio
			if ( ! total) {
				query += " AND BOTO_UPDATE > '" + Params.getInstance().getUltimaActualitzacio(null) + "'"; 
			}
			
			rs = mySQLDirect.query(query);
		
			if (rs != null) {
				SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
				db.beginTransactionNonExclusive();
				
				try {
					// Si és total esborrem tota la taula
					if (total) {
						db.execSQL("DROP TABLE BOTONERES");
						db.execSQL("CREATE TABLE BOTONERES(ID INTEGER PRIMARY KEY, DESCRIPCIO TEXT)");
					}
				
					// Processar  les files del ResultSet
					while (rs.next()) {
						Botonera dr = new Botonera();
		            	dr.populate(rs);
		            	
		            	// CONFLICT_REPLACE overwrites a local row with the same primary key, so a
		            	// partial sync updates changed records in place.
		            	db.insertWithOnConflict ("BOTONERES", null, dr.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
		            	nreg++;            
		            	// Progress is a percentage of the counted total, e.g. 10 of 40 rows sends
		            	// 25.
		            	Utils.sendMessage(handler, Sync.PROGRESS, nreg * 100 / treg);	 
		            }
				 
					// The transaction is marked successful before the count check, so inserted
					// rows are committed even when the method then returns false.
					db.setTransactionSuccessful();
					// Si s'han agafat tots els registres
					if (nreg == treg) {
						// Retornar true
						resultat = true;
					}
				} 
				catch (Exception ex) {
					Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
					if (ex.getMessage() != null) {
						Log.e("BotoneraDAO", ex.getMessage());
					}
				} finally {
					db.endTransaction();
					rs.close();
				}
			}
		}
		catch (Exception ex) {
			Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
			Log.e("BotoneraDAO", ex.getMessage());
		}

		return resultat;
	}
}
