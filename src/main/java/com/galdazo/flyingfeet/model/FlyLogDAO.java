/*
 * Reads and writes log entries in the FLYLOGS table through the shared DbHelper database. find and
 * list turn cursor rows into FlyLog objects through FlyLog.populate. log stamps a new entry with
 * the current time and stores it, and in the same transaction it deletes entries older than two
 * days, so the table only holds a rolling window.
 */
package com.galdazo.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdazo.flyingfeet.etc.DbHelper;
import com.galdazo.flyingfeet.etc.Utils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class FlyLogDAO
{
	/**
	 * Returns the entry with that key, or null when no row matches; id must be non-null because it
	 * becomes the bound query argument.
	 */
	public FlyLog find(Integer id) 
	{
		FlyLog obj = null;
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

		String query = "SELECT * FROM " + FlyLog.TABLE_NAME + " WHERE " + FlyLog.COL_ID + " = ?";
		Cursor cursor = db.rawQuery(query, new String[] {id.toString()});
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) 
		{
			obj = new FlyLog();
			obj.populate(cursor);
		}

		cursor.close();
		return obj;
	}

	public List<FlyLog> list() 
	{
		SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
		List<FlyLog> llista = new ArrayList<FlyLog>();

		// Ordering is by the DATAHORA text, which is chronological only while every stamp uses one
		// fixed-width, largest-unit-first format.
		String query = "SELECT * FROM " + FlyLog.TABLE_NAME + " ORDER BY " + FlyLog.COL_DATAHORA ;
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) 
		{
			FlyLog obj = new FlyLog();
			obj.populate(cursor);
			llista.add(obj);
			cursor.moveToNext();
		}

		cursor.close();

		return llista;
	}

	public void log(String tag, String msg)
	{
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

		FlyLog fl = new FlyLog();
		fl.setDataHora(Utils.dataHora());
		fl.setTag(tag);
		fl.setMsg(msg);

		try 
		{
			// Insert and purge share one transaction: if either throws, setTransactionSuccessful
			// is skipped and endTransaction rolls both back, so the failure is only logged.
			db.beginTransactionNonExclusive();

			db.insertWithOnConflict(FlyLog.TABLE_NAME, null, fl.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

			// Rows stamped before exactly 48 hours ago are deleted by text comparison against this
			// pattern: a stamp 49 hours old sorts below minDate and goes, one 47 hours old stays.
			DateTime dateTime = new DateTime().minusDays(2);
			String minDate = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").print(dateTime);
			String where = FlyLog.COL_DATAHORA + "<?";

			db.delete(FlyLog.TABLE_NAME, where, new String[] {minDate});

			db.setTransactionSuccessful();
		} 
		catch (Exception e) 
		{
			Log.e("FlyLogDAO", e.getMessage());
		}
		finally 
		{
			db.endTransaction();
		}
	}

}
