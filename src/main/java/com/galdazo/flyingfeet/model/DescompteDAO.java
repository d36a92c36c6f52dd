/*
 * Reads discounts for the current terminal from the local DESCOMPTES table and rebuilds that table
 * from a remote MySQL database. find and list filter on the terminal that Params reports as
 * current. sync takes one or two terminal ids and first counts the matching remote discount
 * buttons (BOOP_TIPUS 'D') to size its progress reports. It then drops and recreates the local
 * table and inserts every matching row in one transaction, posting progress and errors to an
 * optional Handler.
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

public class DescompteDAO {

	public DescompteDAO() {}
	
	/**
	 * Returns null when no row matches the id for the current terminal; both the id and the
	 * terminal's id are passed through toString.
	 */
	public Descompte find(Integer idDescompte) {
		Descompte obj = null;
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		Terminal terminal = Params.getInstance().getTerminalActual();
		String query = "SELECT * FROM " + Descompte.TABLE_NAME +
					   " WHERE " + Descompte.COL_ID + " = ?" +
					   " AND " + Descompte.COL_IDTERMINAL + "=?";
		Cursor cursor = db.rawQuery(query, new String[] {idDescompte.toString(),terminal.getId().toString()});
		
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {obj = new Descompte(); obj.populate(cursor);}
		cursor.close();
		return obj;
	}
	
	/**
	 * Rows are sorted by VALOR ascending, so the smallest discount comes first; all terminals
	 * except the current one are excluded.
	 */
	public List<Descompte> list() {
		List<Descompte> llista = new ArrayList<Descompte>();
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		Terminal terminal = Params.getInstance().getTerminalActual();
		String query = "SELECT * FROM " + Descompte.TABLE_NAME +
					   " WHERE " + Descompte.COL_IDTERMINAL + "=?" + 
					   " ORDER BY " + Descompte.COL_VALOR;
		Cursor cursor = db.rawQuery(query, new String[] {terminal.getId().toString()});
		
		cursor.moveToFirst();
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) 
		{
			Descompte obj = new Descompte();
			obj.populate(cursor);
			llista.add(obj);
			cursor.moveToNext();
		}
		cursor.close();
		return llista;
	}
	
	/**
	 * Returns true only when the number of rows copied equals the remote count taken beforehand.
	 */
	public synchronized boolean sync(MySQLAccess mySQLDirect,
			                         Handler handler,
			                         Integer idTerminal1, 
			                         Integer idTerminal2) {
		
		
	    boolean resultat = false;
	    int nreg = 0;
	    int treg = 0;
	 		
		if (handler != null) Utils.sendMessage(handler, Sync.NAME, "Descomptes");
			
		try {
			// This count uses the same joins and filter as the data query below, so the progress
			// percentage reaches 100 on the last row. The terminal ids are concatenated into the
			// SQL text.
			String query = "SELECT "  +
					"COUNT(BOOP_CODI) as count "  +
				    " FROM TERMINALS "  +
		            "LEFT JOIN BOTONERES ON BOTO_CODI = TERM_TPVBOTONERAOPCIONS " +
		            "LEFT JOIN BOTONERADETALL ON BOTO_CODI = BODE_CODIBOTONERA " +
		            " LEFT JOIN BOTONSOPCIONS ON BODE_CODIBOTO = BOOP_CODI " + 
	                " WHERE ( TERM_TERMINAL=" + idTerminal1.toString();
			// The optional second terminal is added inside the parentheses so BOOP_TIPUS='D'
			// applies to both; with ids 3 and null the filter reads "( TERM_TERMINAL=3 ) AND
			// BOOP_TIPUS='D'".
			if (idTerminal2 !=null) query +=   " OR TERM_TERMINAL=" + idTerminal2.toString();              
			query += " ) AND BOOP_TIPUS='D'"; 
		                		            
		                           		            
			ResultSet rs = mySQLDirect.query(query);
			if (rs != null)
			{
				try {
					if (rs.next()) {
						   treg = MySQLAccess.getInt(rs,"count");
					}
				} catch (Exception e) {
					Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
					Log.e("DescompteDAO", e.getMessage());
					return false;
				};
			}
			rs.close();
			
			query = "SELECT "  +
				    "BOOP_CODI" +
				    " ,  BOOP_DESCRIPCIO " +
				    " ,  BOOP_IMATGE " +
				    " ,  BOOP_VALORNUMERIC " +
                    " ,  TERM_TERMINAL " + 
		            " FROM TERMINALS "  +
		            "LEFT JOIN BOTONERES ON BOTO_CODI = TERM_TPVBOTONERAOPCIONS " +
		            "LEFT JOIN BOTONERADETALL ON BOTO_CODI = BODE_CODIBOTONERA " +
		            " LEFT JOIN BOTONSOPCIONS ON BODE_CODIBOTO = BOOP_CODI " + 
	                " WHERE (TERM_TERMINAL=" + idTerminal1.toString();
			if (idTerminal2 !=null) query +=   " OR TERM_TERMINAL=" + idTerminal2.toString();              
			query += ") AND BOOP_TIPUS='D'"; 
		                		            
		                           		            
			rs = mySQLDirect.query(query);
			if (rs != null)
			{
				SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
				db.beginTransactionNonExclusive();
				
				try {
					
                    // The drop and recreate run inside the transaction, so a failure part-way
                    // rolls back to the previous table and its rows.
                    db.execSQL("DROP TABLE " + Descompte.TABLE_NAME);
					
					db.execSQL(Descompte.CREATE_TABLE);
					
					while (rs.next()) 
					{
					    Descompte dr = new Descompte();
					    dr.populate(rs);
						
					    db.insertWithOnConflict(Descompte.TABLE_NAME, null, dr.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
					
					    nreg++;
					    if (handler != null) {
						       // Integer percentage; for example, 3 of 8 rows gives (3*100)/8 =
						       // 37.
						       Utils.sendMessage(handler,Sync.PROGRESS,(nreg * 100)/treg);
					    }
					}
					
					db.setTransactionSuccessful();
							
					// The transaction is committed even when the counts differ; for example, 7
					// rows copied of 8 counted keeps the 7 rows but returns false.
					if (nreg == treg) resultat=true;
					
				} catch (Exception e) {
						if (handler != null) Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
						if (e.getMessage() != null) Log.e("DescompteDAO", e.getMessage());
				} finally {
			   			db.endTransaction();
	  	                rs.close();
				}	
			}

		} catch (Exception e) {
			Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
			Log.e("DescompteDAO", e.getMessage());
		}
		return resultat;
	}

}
