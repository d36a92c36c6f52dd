/*
 * Reads and writes rows of the COMPLEMENTSTIQUETS table in the local SQLite database that DbHelper
 * provides, selected by detail-line id and optionally by combined-line id. Each read walks a
 * cursor and lets a fresh ComplementTiquet fill itself from the current row, returning an empty
 * list when the detail id is null. Writes use insertWithOnConflict with REPLACE and store the
 * returned row id back on the object. Deletes and the one-argument persist open their own
 * non-exclusive transaction; the two-argument persist runs inside whatever transaction the caller
 * holds. Failures are logged rather than thrown.
 */
package com.galdazo.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdazo.flyingfeet.etc.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class ComplementTiquetDAO {

	public ComplementTiquetDAO() {}
	
	/**
	 * A null id skips the query entirely and yields an empty list; otherwise rows come back in ID
	 * order.
	 */
	public List<ComplementTiquet> list(Integer idDetallTiquet) {
		List<ComplementTiquet> llista = new ArrayList<ComplementTiquet>();
		if (idDetallTiquet != null)
		{
			SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
			String query = "SELECT * FROM COMPLEMENTSTIQUETS" +
						   " WHERE IDDETALLTIQUET = ?" +
						   " ORDER BY ID";
			Cursor cursor = db.rawQuery(query, new String[] {idDetallTiquet.toString()});
			// On an empty result the cursor reports isAfterLast right away, so the loop body never
			// runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				ComplementTiquet obj = new ComplementTiquet();
				obj.populate(cursor);
				llista.add(obj);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return llista;
	}
	
	/**
	 * Only idDetallTiquet is checked for null; idCombinatTiquet is turned into a query argument
	 * with toString and so must be set.
	 */
	public List<ComplementTiquet> list(Integer idDetallTiquet, Integer idCombinatTiquet) 
	{
		List<ComplementTiquet> llista = new ArrayList<ComplementTiquet>();
		if (idDetallTiquet != null)
		{
			SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
			String query = "SELECT * FROM COMPLEMENTSTIQUETS" +
						   " WHERE IDDETALLTIQUET = ?" +
						   " AND IDCOMBINATTIQUET = ?" +
						   " ORDER BY ID";
			Cursor cursor = db.rawQuery(query, new String[] {idDetallTiquet.toString(), idCombinatTiquet.toString()});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				ComplementTiquet obj = new ComplementTiquet();
				obj.populate(cursor);
				llista.add(obj);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return llista;
	}
	
	/**
	 * Same filter as list(Integer) but sorted by IDCOMPLEMENT instead of ID.
	 */
	public List<ComplementTiquet> list2(Integer idDetallTiquet) {
		List<ComplementTiquet> llista = new ArrayList<ComplementTiquet>();
		if (idDetallTiquet != null)
		{
			SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
			String query = "SELECT * FROM COMPLEMENTSTIQUETS" +
						   " WHERE IDDETALLTIQUET = ?" +
						   " ORDER BY IDCOMPLEMENT";
			Cursor cursor = db.rawQuery(query, new String[] {idDetallTiquet.toString()});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				ComplementTiquet obj = new ComplementTiquet();
				obj.populate(cursor);
				llista.add(obj);
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		return llista;
	}
	
	/**
	 * Keeps only rows whose IDCOMBINATTIQUET is below 1, such as 0 or negative values; a NULL
	 * there fails the comparison in SQL and is excluded.
	 */
	public List<ComplementTiquet> list3(Integer idDetallTiquet) {
		List<ComplementTiquet> llista = new ArrayList<ComplementTiquet>();
		
		if (idDetallTiquet != null)
		{
			SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
			String query = "SELECT * FROM COMPLEMENTSTIQUETS" +
						   " WHERE IDDETALLTIQUET = ?" +
						   " AND IDCOMBINATTIQUET < 1" +
						   " ORDER BY IDCOMPLEMENT";
			Cursor cursor = db.rawQuery(query, new String[] {idDetallTiquet.toString()});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				ComplementTiquet obj = new ComplementTiquet();
				obj.populate(cursor);
				llista.add(obj);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return llista;
	}
	
	/** Copies the complements to the line, as new rows of its ticket. */
	public void copiar(List<ComplementTiquet> complements, DetallTiquet linia) {
		for (ComplementTiquet comple : complements) {
			// Each passed object is modified in place: its id is cleared so the copy does not
			// carry the source row's key, then it is re-pointed at the target line and its ticket,
			// and persist stores the new row id on it.
			comple.setId(null);
			comple.setIdTiquet(linia.getIdTiquet());
			comple.setIdDetallTiquet(linia.getId());
			persist(comple);
		}
	}

	public void persist(ComplementTiquet complementTiquet) {
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		try {
			db.beginTransactionNonExclusive();
			
			// The long row id is narrowed to int; insertWithOnConflict reports -1 when the insert
			// fails without throwing, and that -1 is stored as well.
			long id = db.insertWithOnConflict("COMPLEMENTSTIQUETS", null, complementTiquet.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
			complementTiquet.setId((int)id);
			
			// Without this mark, endTransaction in the finally block rolls the insert back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("ComplementTiquetDAO", e.getMessage());
		} finally {
		    db.endTransaction();	
		}
	}

	/**
	 * Opens no transaction; the caller owns the database handle and decides when to commit, which
	 * lets many inserts share one transaction.
	 */
	public void persist(SQLiteDatabase db,
						ComplementTiquet complementTiquet) 
	{
		try {
			long id = db.insertWithOnConflict("COMPLEMENTSTIQUETS", null, complementTiquet.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
			complementTiquet.setId((int)id);
		} catch (Exception e) {
			Log.e("ComplementTiquetDAO", e.getMessage());
		} 
	}
	
	/**
	 * Removes every complement of the detail line; the id is passed through toString and must not
	 * be null.
	 */
	public void delete(Integer idDetallTiquet) {
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		try {
			db.beginTransactionNonExclusive();
			
			db.delete ("COMPLEMENTSTIQUETS", "IDDETALLTIQUET = ?", 
			           new String[] {idDetallTiquet.toString()});
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("ComplementTiquetDAO", e.getMessage());
		} finally {
		    db.endTransaction();		    
		}
	}
	
	/**
	 * Narrower than delete(Integer): only complements that belong to both the detail line and the
	 * given combined line are removed.
	 */
	public void delete(Integer idDetallTiquet, Integer idCombinatTiquet) {
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		try {
			db.beginTransactionNonExclusive();
			
			db.delete ("COMPLEMENTSTIQUETS", "IDDETALLTIQUET = ? AND " +
					                         "IDCOMBINATTIQUET = ?", 
			           new String[] {idDetallTiquet.toString(), idCombinatTiquet.toString()});
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("CombinatTiquetDAO", e.getMessage());
		} finally {
		    db.endTransaction();		    
		}
	}
}
