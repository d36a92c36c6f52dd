/*
 * Keeps a local SQLite copy of the operator and permission pairs whose remote permission flag
 * starts with 'N', and looks up single pairs. sync first counts the matching remote rows, then
 * fetches them and rebuilds the local table in one transaction. The count drives percentage
 * progress messages and a check that every row arrived. The handler is optional: each message is
 * sent only when it is non-null.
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

public class NoPermisDAO {

    /**
     * Returns the stored row for the operator and permission pair, or null when there is none.
     * Both arguments must be non-null because they are bound through toString.
     */
    public NoPermis find(Integer idOperari, Integer idPermis) {
        NoPermis obj = null;
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String query = "SELECT * FROM " + NoPermis.TABLE_NAME + " WHERE " + NoPermis.COL_IDOPERARI + " = ? AND " + NoPermis.COL_IDPERMIS + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{idOperari.toString(), idPermis.toString()});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            obj = new NoPermis();
            obj.populate(cursor);
            break;
        }
        cursor.close();
        return obj;
    }

    public boolean sync(MySQLAccess mySQLDirect, Handler handler) {
        boolean resultat = false;
        int nreg = 0;
        int treg = 0;
        if (handler != null)
            Utils.sendMessage(handler, Sync.NAME, "Permisos");
        try {
            // Uses the same FROM, join and filter as the fetch query below, so the count matches
            // the number of rows that query should return.
            String query = ""
                + "SELECT "
                + "                                                       "
                + " COUNT(DEPE_CODI) AS count                       "
                + "FROM OPERARIS1                                       "
                + "LEFT JOIN DETALLPERMISOS ON OPE1_PERMIS=DEPE_PERMIS "
                + "WHERE LEFT(DEPE_PERMISOS, 1)='N'                    "
                + "    ";
            ResultSet rs = mySQLDirect.query(query);
            if (rs != null) {
                try {
                    if (rs.next()) {
                        treg = MySQLAccess.getInt(rs, "count");
                    }
                } catch (Exception e) {
                    if (handler != null)
                        Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    Log.e("NoPermisDAO", e.getMessage());
                    // A failure while reading the count ends the sync with false before the local
                    // table is touched.
                    return resultat;
                }
            }
            rs.close();
            // With no matching remote rows, the local table is left as it was and sync reports
            // success.
            if (treg == 0)
                return true;
            query = ""
                + "SELECT "
                + "                                                        "
                + " OPE1_OPERARI,                                        "
                + " DEPE_CODI                                       "
                + "FROM OPERARIS1                                       "
                + "LEFT JOIN DETALLPERMISOS ON OPE1_PERMIS=DEPE_PERMIS "
                + "WHERE LEFT(DEPE_PERMISOS, 1)='N'                    "
                + "    ";
            rs = mySQLDirect.query(query);
            if (rs != null) {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                db.beginTransactionNonExclusive();
                try {
                    db.execSQL(NoPermis.DROP_TABLE);
                    db.execSQL(NoPermis.CREATE_TABLE);
                    while (rs.next()) {
                        NoPermis noPermis = new NoPermis();
                        noPermis.populate(rs);
                        db.insertOrThrow(NoPermis.TABLE_NAME, null, noPermis.getContentValues());
                        nreg++;
                        if (handler != null)
                            Utils.sendMessage(handler, Sync.PROGRESS, (nreg * 100) / treg);
                    }
                    db.setTransactionSuccessful();
                    // The transaction is already marked successful, so the rows are committed even
                    // when the fetched count differs from treg. In that case the method returns
                    // false.
                    if (nreg == treg)
                        resultat = true;
                } catch (Exception e) {
                    if (handler != null)
                        Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    Log.e("NoPermisDAO", e.getMessage());
                } finally {
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception e) {
            if (handler != null)
                Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            Log.e("NoPermisDAO", e.getMessage());
        }
        return resultat;
    }
}
