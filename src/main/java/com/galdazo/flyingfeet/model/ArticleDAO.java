/*
 * Reads Article rows from the local SQLite ARTICLES table and rebuilds that table from the remote
 * ARTICLES data. find, list and list(filtre) each run one query and fill one Article per row
 * through populate(Cursor). sync counts the remote rows, then drops, recreates and refills the
 * local table in one transaction. It sends name, progress and error messages to an optional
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

public class ArticleDAO {
	
	/**
	 * Returns the first row whose IDARTICLE equals idArticle, or null when none matches. idArticle
	 * must not be null, since toString is called on it.
	 */
	public Article find(String idArticle) {

		Article obj = null;
		
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

		String query = "SELECT * " + 
					   "FROM " + Article.TABLE_NAME + " " +
					   "WHERE " + Article.COL_IDARTICLE + " = ?";

		Cursor cursor = db.rawQuery(query, new String[] { idArticle.toString() });

		cursor.moveToFirst();

		if (!cursor.isAfterLast()) {
			obj = new Article();	
			obj.populate(cursor);
		}

		cursor.close();

		return obj;
	}
	
	public List<Article> list() {

		List<Article> llista = new ArrayList<Article>();

		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		
		String query = "SELECT * " + 
					   "FROM " + Article.TABLE_NAME + " " +
					   "ORDER BY " + Article.COL_DESCRIPCIO;

		Cursor cursor = db.rawQuery(query, null);

		cursor.moveToFirst();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			Article obj = new Article();	
			obj.populate(cursor);
			llista.add(obj);
			cursor.moveToNext();
		}

		cursor.close();

		return llista;
	}
	
	/**
	 * The trimmed filter is wrapped in % so it matches anywhere in DESCRIPCIO or IDARTICLE: "cola"
	 * becomes "%cola%". It is bound as a parameter, but % and _ typed in it still act as LIKE
	 * wildcards, and an empty filter becomes "%%", which matches every non-null value.
	 */
	public List<Article> list(String filtre) {

		List<Article> llista = new ArrayList<Article>();

		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		
		String query = "SELECT * " + 
					   "FROM " + Article.TABLE_NAME + " " +
                       "WHERE " + Article.COL_DESCRIPCIO + " LIKE ?  OR " +
					   Article.COL_IDARTICLE + " LIKE ?  " +
					   "ORDER BY " + Article.COL_DESCRIPCIO;

		String s = "%" + filtre.trim() + "%";
		Cursor cursor = db.rawQuery(query, new String[] { s, s} );

		cursor.moveToFirst();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			Article obj = new Article();	
			obj.populate(cursor);
			llista.add(obj);
			cursor.moveToNext();
		}

		cursor.close();

		return llista;
	}
	
	
	/**
	 * Returns true only when the number of rows inserted equals the count taken first.
	 * synchronized only serializes calls made on the same ArticleDAO instance.
	 */
	public synchronized boolean sync(MySQLAccess mySQLDirect, Handler handler) {

		boolean resultat = false;
		
		ResultSet rs;
		int nreg = 0;
		int treg = 0;

		if (handler != null)
			Utils.sendMessage(handler, Sync.NAME, "Articles" );

		try {
			
			String query = "SELECT                                                         COUNT(ARTI_ARTICLE) AS count                              FROM ARTICLES                                              LEFT JOIN FAMILIES ON ARTI_FAMILIA = FAMI_FAMILIA         \tLEFT JOIN GRUPS ON ARTI_GRUP = GRUP_GRUP                   LEFT JOIN SUBGRUPS ON ARTI_SUBGRUP = SUGR_SUBGRUP         ";

			rs = mySQLDirect.query(query);
			
			if (rs != null) {

				try {
					if (rs.next()) {
						treg = MySQLAccess.getInt(rs, "count");
					}
				} catch (Exception e) {
					Utils.sendMessage(handler, Sync.ERROR, e.getMessage() );
					Log.e("ArticleDAO", e.getMessage());
					return resultat;
				}
			}

			rs.close();
			
			// COMPLEMENTARTICLEPARE is the first positive complement among subgroup, group and
			// family, or 0 if none is positive. ARTICLEPES is MESU_BALANCA of the article's
			// measure.
			query = "SELECT                                                         ARTI_ARTICLE                                            ,  ARTI_TIPUS                                              ,  ARTI_DESCRIPCIO                                         ,  ARTI_PREUIVA1                                           ,  ARTI_PREUIVA2                                           ,  ARTI_PREUIVA3                                           ,  ARTI_PREUIVA4                                           ,  ARTI_PREUIVA5                                           ,  ARTI_DEMANARPREU                                        ,  MESU_BALANCA AS ARTICLEPES                              ,  ARTI_COMPLEMENTARTICLE                                  ,  IF(SUGR_COMPLEMENTARTICLE > 0 ,SUGR_COMPLEMENTARTICLE   ,   IF(GRUP_COMPLEMENTARTICLE > 0 ,GRUP_COMPLEMENTARTICLE  ,    IF(FAMI_COMPLEMENTARTICLE > 0, FAMI_COMPLEMENTARTICLE ,     0))) AS COMPLEMENTARTICLEPARE                          FROM ARTICLES                                              LEFT JOIN FAMILIES ON ARTI_FAMILIA = FAMI_FAMILIA         \tLEFT JOIN GRUPS ON ARTI_GRUP = GRUP_GRUP                   LEFT JOIN SUBGRUPS ON ARTI_SUBGRUP = SUGR_SUBGRUP          LEFT JOIN MESURES ON MESU_MESURA=ARTI_MESURA              ";
			
			rs = mySQLDirect.query(query);
			if (rs != null) {

				SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
				// Dropping, recreating and refilling happen in one transaction, so an exception
				// rolls back to the previous table contents.
				db.beginTransactionNonExclusive();
				try {
					
					db.execSQL(Article.DROP_TABLE);
					db.execSQL(Article.CREATE_TABLE);

					while (rs.next()) {
						
						Article dr = new Article();
						dr.populate(rs);
						// Each row carries a null ID and gets a new one. getContentValues resolves
						// each row's complement through getIdComplement, which may query the group
						// and parameter tables for that row.
						db.insertWithOnConflict(Article.TABLE_NAME, null, dr.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
						nreg++;
						
						// Progress is an integer percentage: row 37 of 150 sends 37*100/150 = 24.
						if (handler != null)
							Utils.sendMessage(handler, Sync.PROGRESS, nreg*100/treg);
					}

					// The transaction is committed before the counts are compared, so a short copy
					// is still kept but the method returns false.
					db.setTransactionSuccessful();
					if (nreg == treg)
						resultat = true;

				} catch (Exception e) {
					
					if (handler != null)
						Utils.sendMessage(handler, Sync.ERROR, e.getMessage() );	
					
					if (e.getMessage() != null)
						Log.e("ArticleDAO", e.getMessage());
					
				} finally {
					db.endTransaction();
					rs.close();
				}
			}
			
		} catch (Exception e) {
			Utils.sendMessage(handler, Sync.ERROR, e.getMessage() );	
			Log.e("ArticleDAO", e.getMessage());
		}
		
		return resultat;		
	}

}
