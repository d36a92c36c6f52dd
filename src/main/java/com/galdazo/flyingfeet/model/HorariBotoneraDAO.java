/*
 * Reads botonera schedules from the local HORARIBOTONERES table and refreshes that table from the
 * remote DETALLHORARIBOTONERES table. Both list methods query through the DbHelper singleton,
 * build a HorariBotonera per row via populate(Cursor) and return rows ordered by ID. sync counts
 * remote rows, then replaces the whole local table with the fetched rows in one transaction,
 * reporting name, progress and errors through the handler; GrupTPVDAO.sync reads this table
 * through list() to widen its own query.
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

public class HorariBotoneraDAO {

    /**
     * Returns every stored schedule ordered by ID; an empty list, not null, when the table has no
     * rows.
     */
    public List<HorariBotonera> list() {

        List<HorariBotonera> llista = new ArrayList<HorariBotonera>();

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String query = "SELECT * FROM " + HorariBotonera.TABLE_NAME + " ORDER BY " + HorariBotonera.COL_ID;

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            HorariBotonera obj = new HorariBotonera();
            obj.populate(cursor);
            llista.add(obj);
            cursor.moveToNext();
        }

        cursor.close();

        return(llista);
    }

    /**
     * Returns the schedules whose HORARIBOTONERA equals the terminal's getHorariBotoneres value,
     * ordered by ID; terminal must be non-null.
     */
    public List<HorariBotonera> list(Terminal terminal) {

        List<HorariBotonera> llista = new ArrayList<HorariBotonera>();

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String query = "SELECT * FROM " + HorariBotonera.TABLE_NAME + " WHERE " + HorariBotonera.COL_HORARIBOTONERA + "=? ORDER BY " + HorariBotonera.COL_ID;

        Cursor cursor = db.rawQuery(query, new String[] {terminal.getHorariBotoneres()});
        cursor.moveToFirst();

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            HorariBotonera obj = new HorariBotonera();
            obj.populate(cursor);
            llista.add(obj);
            cursor.moveToNext();
        }

        cursor.close();

        return(llista);
    }

    /**
     * Returns true only if the rows inserted equal the remote count. Unlike GrupTPVDAO.sync there
     * is no partial mode: the local table is always dropped and recreated.
     */
    public synchronized boolean sync(MySQLAccess mySQLDirect, Handler handler)
    {
        boolean resultat = false;
        int treg = 0;
        int nreg = 0;
        String query;

        Utils.sendMessage(handler, Sync.NAME, "HorariBotonera");
        try {
            query = "SELECT                                            COUNT(DEHB_DETALL) AS count                   " +
                    "FROM DETALLHORARIBOTONERES                  ";

            ResultSet rs = mySQLDirect.query(query);
            if (rs != null)
                try {
                    // treg stays 0 when the count query yields no row; it drives progress and the
                    // final success test.
                    if (rs.next())
                        treg = MySQLAccess.getInt(rs, "count");
                } catch (Exception ex) {
                    Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
                    Log.e("HorariBotoneraDAO", ex.getMessage());
                    return false;
                }
            rs.close();
            query = "SELECT                                            DEHB_DETALL                                " +
                    ",  DEHB_HORARIBOTONERA                        " +
                    ",  DEHB_DIASETMANA                            " +
                    ",  DEHB_HORAINICI                             " +
                    ",  DEHB_HORAFI                                " +
                    ",  DEHB_BOTONERA                                 " +
                    "FROM DETALLHORARIBOTONERES                  ";

            rs = mySQLDirect.query(query);
            if (rs != null) {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                db.beginTransactionNonExclusive();
                // Dropping inside the transaction means an exception before
                // setTransactionSuccessful rolls back the drop too, keeping the old schedules.
                try {
                    db.execSQL("DROP TABLE " + HorariBotonera.TABLE_NAME);
                    db.execSQL(HorariBotonera.CREATE_TABLE);
                    while (rs.next()) {
                        HorariBotonera dr = new HorariBotonera();
                        dr.populate(rs);
                        db.insertWithOnConflict(HorariBotonera.TABLE_NAME, null, dr.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                        nreg++;
                        // E.g. the 2nd of 8 rows sends 2 * 100 / 8 = 25 as the progress
                        // percentage.
                        Utils.sendMessage(handler, Sync.PROGRESS, nreg * 100 / treg);
                    }
                    // Committed regardless of counts; a mismatch between nreg and treg still
                    // leaves the new rows stored but returns false.
                    db.setTransactionSuccessful();
                    if (nreg == treg)
                        resultat = true;
                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    if (e.getMessage() != null)
                        Log.e("HorariBotoneraDAO", e.getMessage());
                } finally {
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception ex) {
            Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
            Log.e("HorariBotoneraDAO", ex.getMessage());
        }
        return(resultat);
    }
}
