/*
 * Reads sales points from the local SQLite table and refreshes that table from a remote database.
 * find and list query the local copy through the shared DbHelper and build objects with
 * populate(Cursor). sync first counts the remote rows, then drops and recreates the local table
 * inside one transaction and copies every remote row in, reporting the name, progress and errors
 * through the given Handler.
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

public class PuntVendaDAO {

	public PuntVendaDAO() {
	}
		
	/**
	 * Returns null when no row has this id; id must be non-null because it becomes the query
	 * argument.
	 */
	public PuntVenda find(Integer id) {
		
		PuntVenda obj = null;
		
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

		String query =  "SELECT * FROM "+PuntVenda.TABLE_NAME+" WHERE "+PuntVenda.COL_ID+" = ?";
		
		Cursor cursor = db.rawQuery(query, new String[] {id.toString()});
					
		cursor.moveToFirst();
		
		if (!cursor.isAfterLast()) {
			
			obj = new PuntVenda();
			obj.populate(cursor);
		}
		
		cursor.close();
		
		return obj;
	}
	
	public List<PuntVenda> list() {
		
		List<PuntVenda> llista = new ArrayList<PuntVenda>();
		
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

		// Rows come back sorted by name; an empty table gives an empty list, not null.
		String query = "SELECT * FROM "+PuntVenda.TABLE_NAME+" ORDER BY "+PuntVenda.COL_NOM;
		
		Cursor cursor = db.rawQuery(query, null);

		cursor.moveToFirst();
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			PuntVenda obj = new PuntVenda();
			obj.populate(cursor);
			llista.add(obj);
			
			cursor.moveToNext();
		}
		
		cursor.close();
        
		return llista;
	}

	/**
	 * Returns true only when the number of rows copied equals the remote count, so a partial copy
	 * or any exception reports false.
	 */
	public synchronized boolean sync(MySQLAccess mySQLDirect, Handler handler) {
		
		String query;		

		ResultSet rs;

		boolean resultat = false;		
		int nreg = 0;
		int treg = 0;

		Utils.sendMessage(handler, Sync.NAME, "Punts de Venda");

		try {
			
			query =
					"SELECT "+
					"                                           COUNT(PVEN_CODI) AS count "+
					"                   FROM "+PuntVenda.TABLE_NAME+"                         ";		

			rs = mySQLDirect.query(query);

			if (rs != null) {
				try {
					if (rs.next()) {
						treg = MySQLAccess.getInt(rs, "count");
					}
				} catch (Exception e) {
					Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
					Log.e("PuntVendaDAO", e.getMessage());
					return resultat;
				}
			} 

			rs.close();
			
			query =	
					"SELECT                            PVEN_CODI                  ,  PVEN_NOM                      "+
					"FROM "+PuntVenda.TABLE_NAME+"           ";			

			rs = mySQLDirect.query(query);

			if (rs != null) {

				SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

				// Drop, create and inserts share one transaction, so an exception before
				// setTransactionSuccessful leaves the previous local table in place once
				// endTransaction runs.
				db.beginTransactionNonExclusive();

				try {
					
					db.execSQL(PuntVenda.DROP_TABLE);
					db.execSQL(PuntVenda.CREATE_TABLE);		
				
					while (rs.next()) {

						PuntVenda dr = new PuntVenda();
						dr.populate(rs);
						// CONFLICT_REPLACE keeps the last remote row when two share an id instead
						// of failing the copy.
						db.insertWithOnConflict(PuntVenda.TABLE_NAME, null, dr.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
						
						nreg++;
			            // Integer percentage done, e.g. the 3rd of 12 rows sends 3*100/12 = 25.
			            Utils.sendMessage(handler, Sync.PROGRESS, nreg*100/treg);						
					}				

					// The copy is committed even when nreg differs from treg; only the return
					// value shows the mismatch.
					db.setTransactionSuccessful();
										
					if (nreg==treg) {
						resultat = true;
					} 

				} catch (Exception e) {

					Utils.sendMessage(handler, Sync.ERROR, e.getMessage());		
					
					if (e.getMessage()!=null)
						Log.e("PuntVendaDAO", e.getMessage());
					
				} finally {
					db.endTransaction();
					rs.close();
				}				
			}

		} catch (Exception e) {
			
			Utils.sendMessage(handler, Sync.ERROR, e.getMessage());		
			
			Log.e("PuntVendaDAO", e.getMessage());
			
		}

		return resultat;
	}
	
}
