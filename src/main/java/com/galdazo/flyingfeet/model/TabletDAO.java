/*
 * Reads tablet records from the local SQLite table and replaces that table with the remote TABLETS
 * rows. find and list read the local copy through DbHelper; sync counts the remote rows, then
 * drops, recreates and refills the local table in one transaction, reporting through an optional
 * Handler.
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

public class TabletDAO {

	public TabletDAO() {
	}
		
	/**
	 * Looks up by code; returns null when no row matches, and id must be non-null.
	 */
	public Tablet find(Integer id) {
		
		Tablet obj = null;
		
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

		String query =  "SELECT * FROM "+Tablet.TABLE_NAME+" WHERE "+Tablet.COL_CODI+" = ?";
		
		Cursor cursor = db.rawQuery(query, new String[] {id.toString()});
					
		cursor.moveToFirst();
		
		if (!cursor.isAfterLast()) {
			
			obj = new Tablet();
			obj.populate(cursor);
		}
		
		cursor.close();
		
		return obj;
	}
	
	/**
	 * Sorted by description; an empty table yields an empty list.
	 */
	public List<Tablet> list() {
		
		List<Tablet> llista = new ArrayList<Tablet>();
		
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

		String query = "SELECT * FROM "+Tablet.TABLE_NAME+" ORDER BY "+Tablet.COL_DESCRIPCIO;
		
		Cursor cursor = db.rawQuery(query, null);

		cursor.moveToFirst();
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			Tablet obj = new Tablet();
			obj.populate(cursor);
			llista.add(obj);
			
			cursor.moveToNext();
		}
		
		cursor.close();
        
		return llista;
	}

	/**
	 * A null handler skips the name, progress and loop-error messages; the result is true only
	 * when every counted row was copied.
	 */
	public synchronized boolean sync(MySQLAccess mySQLDirect, Handler handler) {
		
		String query;		

		ResultSet rs;

		boolean resultat = false;		
		int nreg = 0;
		int treg = 0;
		
		if (handler != null)
			Utils.sendMessage(handler, Sync.NAME, "Tablets");		

		try {
		
			query = "SELECT COUNT(*) AS count FROM TABLETS";		

			rs = mySQLDirect.query(query);

			if (rs != null) {
				try {
					if (rs.next()) {
						treg = MySQLAccess.getInt(rs, "count");
					}
				} catch (Exception e) {
					Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
					Log.e("TabletsDAO", e.getMessage());
					return resultat;
				}
			} 

			rs.close();
			
			query =	"SELECT * FROM TABLETS";			

			rs = mySQLDirect.query(query);

			if (rs != null) {

				SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

				// Drop, create and inserts share one transaction, so an exception in the loop
				// leaves the previous table in place after endTransaction.
				db.beginTransactionNonExclusive();

				try {
					
					db.execSQL(Tablet.DROP_TABLE);
					db.execSQL(Tablet.CREATE_TABLE);		
				
					while (rs.next()) {

						Tablet dr = new Tablet();
						dr.populate(rs);
						db.insertWithOnConflict(Tablet.TABLE_NAME, null, dr.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
						
						nreg++;
						// Sends the share done as an integer percentage, e.g. 5 of 8 rows gives
						// 500/8 = 62.
						if (handler != null)
							Utils.sendMessage(handler, Sync.PROGRESS, nreg*100/treg);						
					}				

					// Commits even if more or fewer rows arrived than were counted; the count
					// check below only decides the return value.
					db.setTransactionSuccessful();
										
					if (nreg==treg) {
						resultat = true;
					} 

				} catch (Exception e) {

					if (handler != null)
						Utils.sendMessage(handler, Sync.ERROR, e.getMessage());		
					
					if (e.getMessage()!=null)
						Log.e("TabletsDAO", e.getMessage());
					
				} finally {
					db.endTransaction();
					rs.close();
				}				
			}

		} catch (Exception e) {
			
			Utils.sendMessage(handler, Sync.ERROR, e.getMessage());		
			
			Log.e("TabletsDAO", e.getMessage());
			
		}

		return resultat;
	}
	
}
