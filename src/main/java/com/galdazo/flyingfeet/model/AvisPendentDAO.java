/*
 * Reads and writes rows of the local SQLite table AVISOSPENDENTS, building each AvisPendent
 * through its populate(Cursor) and writing it through its getContentValues. Every method takes the
 * database from the DbHelper singleton. Each write runs inside a non-exclusive transaction that is
 * always ended in a finally block, so a thrown error leaves nothing committed and is only logged.
 * Rows whose MSDATA lies more than 24 hours in the past are purged before every list and by every
 * delete.
 */
package com.galdazo.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdazo.flyingfeet.etc.DbHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AvisPendentDAO 
{	

	
	/**
	 * Returns null when no row has this ID, because moveToFirst on an empty cursor leaves it after
	 * the last row and the populate branch is skipped.
	 */
	public AvisPendent find(Integer id)
	{
		AvisPendent obj = null;
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		
		String query;
		query = "SELECT * FROM AVISOSPENDENTS WHERE ID = ?";
		
		Cursor cursor = db.rawQuery(query, new String[] { id.toString() });
		cursor.moveToFirst();
		
		if (cursor.isAfterLast() == false)
		{
			obj = new AvisPendent();
			obj.populate(cursor);
		}
		
		cursor.close();
		
		return obj;
	}

	public List<AvisPendent> list(Integer codiBoto)
	{
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		List<AvisPendent> llista = new ArrayList<AvisPendent>();
		
		// Runs as its own committed transaction before the select, so alerts older than 24 hours
		// never reach the returned list.
		deleteAntics();
		
		String query;
		
		query = "SELECT * FROM AVISOSPENDENTS WHERE CODIBOTO = ?";
		
		Cursor cursor = db.rawQuery(query, new String[] { codiBoto.toString() });
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			AvisPendent obj = new AvisPendent();
			obj.populate(cursor);
			llista.add(obj);
			cursor.moveToNext();
		}
		cursor.close();
		return llista;
	}
	

	
	public void persist(AvisPendent avisPendent) 
	{
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		try
		{
			db.beginTransactionNonExclusive();
			// With CONFLICT_REPLACE a row clashing on a unique key replaces the old one instead of
			// failing, and the returned row id is written back into the object.
			long id = db.insertWithOnConflict("AVISOSPENDENTS", null, avisPendent.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
			avisPendent.setId((int) id);
			db.setTransactionSuccessful();
		} catch (Exception e) 
		{
			Log.e("AvisPendentDAO", e.getMessage());
		} finally 
		{
			db.endTransaction();
		}
	}
	
	public void update(AvisPendent avisPendent)
	{
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		try
		{
			db.beginTransactionNonExclusive();
			// Matches on the object's current ID, so the object must already carry the id set by
			// persist or read by find; if no row matches, nothing changes.
			db.update("AVISOSPENDENTS", avisPendent.getContentValues(), "ID=?", new String[] { avisPendent.getId().toString() });
			db.setTransactionSuccessful();
		} catch (Exception e) 
		{
			Log.e("AvisPendentDAO", e.getMessage());
		} finally 
		{
			db.endTransaction();
		}
	}
	
	public boolean delete(Integer id)
	{
		// Stays true unless an exception is thrown, so deleting an id that does not exist still
		// reports success.
		boolean success = true;
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		try
		{
			db.beginTransactionNonExclusive();
			db.delete("AVISOSPENDENTS", "ID=?", new String[] { id.toString() });
			// Esborra també els avisos de fa més de 24 hores
			Long limit = (new Date()).getTime() - 3600 * 24 * 1000;
			// Committed in the same transaction as the delete by id, so both deletes succeed or
			// fail together.
			db.delete("AVISOSPENDENTS", "MSDATA<?", new String[] { limit.toString() });
			db.setTransactionSuccessful();
			
		} catch (Exception e) 
		{
			Log.e("AvisPendentDAO", e.getMessage());
			success = false;
		} finally 
		{
			db.endTransaction();
		}
		
		return success;
	}
	
	/**
	 * Removes every pending alert for one button code, whatever its age.
	 */
	public boolean deletePendentsBoto(Integer codiBoto)
	{
		boolean success = true;
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		try
		{
			db.beginTransactionNonExclusive();
			db.delete("AVISOSPENDENTS", "CODIBOTO=?", new String[] { codiBoto.toString() });
			db.setTransactionSuccessful();
		} catch (Exception e) 
		{
			Log.e("AvisPendentDAO", e.getMessage());
			success = false;
		} finally 
		{
			db.endTransaction();
		}
		
		return success;
	}

	public boolean deleteAntics()
	{
		boolean success = true;
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		try
		{
			db.beginTransactionNonExclusive();
			// Avisos de fa més de 24 hores
			Long limit = (new Date()).getTime() - 3600 * 24 * 1000;
			db.delete("AVISOSPENDENTS", "MSDATA<?", new String[] { limit.toString() });
			db.setTransactionSuccessful();
		} catch (Exception e) 
		{
			Log.e("AvisPendentDAO", e.getMessage());
			success = false;
		} finally 
		{
			db.endTransaction();
		}
		
		return success;
	}

}
