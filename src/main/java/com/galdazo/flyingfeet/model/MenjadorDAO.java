/*
 * Caches dining rooms from the remote MySQL database into the local SQLite MENJADORS table and
 * reads them back. sync rebuilds the whole local table inside one transaction, so find and list
 * see either the previous rows or the complete new set. When a point of sale is configured, sync
 * narrows which remote rows it copies. find and list read through the shared DbHelper instance and
 * close their cursors before returning.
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

public class MenjadorDAO {

    /**
     * Returns the first row whose ID matches, or null when none does. The break makes the loop run
     * at most once, so it acts as an if. idMenjador must be non-null because its toString is bound
     * as the query parameter.
     */
    public Menjador find(Integer idMenjador) {
        Menjador obj = null;
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String query = "SELECT * FROM MENJADORS WHERE ID = ?";
        Cursor cursor = db.rawQuery(query, new String[] {
            idMenjador.toString()
        });
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            obj = new Menjador();
            obj.populate(cursor);
            break;
        }
        cursor.close();
        return obj;
    }

    /**
     * Returns every cached dining room sorted by NOM, or an empty list when the table has no rows.
     */
    public List<Menjador> list() {
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        List<Menjador> llista = new ArrayList<>();
        String query = "SELECT * FROM MENJADORS ORDER BY NOM";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Menjador obj = new Menjador();
            obj.populate(cursor);
            llista.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return llista;
    }

    /**
     * Returns true only when the remote query gave a result set and every row was inserted and
     * committed. Every other outcome returns false after reporting the error to the handler and
     * the log.
     */
    public boolean sync(MySQLAccess mySQLDirect, Handler handler) {
        boolean resultat = false;
        Utils.sendMessage(handler, Sync.NAME, "Menjadors");
        Integer idPuntVenda = Params.getInstance().getIdPuntVenda();
        String from;
        // With no point of sale configured, every remote dining room is copied.
        if (idPuntVenda == null) {
            from = "FROM MENJADORS";
        } else {
            // Only dining rooms not linked to the current point of sale
            from = ""
                    + "     FROM MENJADORS "
                    + "                                             "
                    + " LEFT JOIN PUNTSDEVENDAMENJADORS ON MENJ_CODI=PVME_MENJADOR AND PVME_PUNTDEVENDA=" + idPuntVenda.toString()
                    + " WHERE PVME_PUNTDEVENDA<>" + idPuntVenda.toString()
                    + "    OR PVME_PUNTDEVENDA IS NULL "
                    + "GROUP BY MENJ_CODI          ";
        }
        try {
            // The FROM part chosen above is appended last, so it decides both the join and the
            // filter. GROUP BY MENJ_CODI keeps one row per dining room even when the join yields
            // several.
            String query = ""
                    + "SELECT "
                    + " MENJ_CODI                       "
                    + ", MENJ_DESCRIPCIOCURTA1          "
                    + ", MENJ_COLORLLIURE               "
                    + ", MENJ_COLOROCUPAT               "
                    + ", MENJ_COLORCOMPROVANT           "
                    + ", MENJ_COLORCOMPTE               "
                    + ", MENJ_TARIFA                    "
                    + ", MENJ_EXCEPCIOTARIFAFRANJAHORARIA"
                    + " " + from;
            ResultSet rs = mySQLDirect.query(query);
            // A null result set leaves the local table untouched and the method returns false.
            if (rs != null) {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                db.beginTransactionNonExclusive();
                try {
                    // The drop and recreate run inside the transaction, so a failed insert rolls
                    // the drop back too and the old rows survive.
                    db.execSQL("DROP TABLE MENJADORS");
                    db.execSQL("CREATE TABLE MENJADORS(ID INTEGER, NOM TEXT, COLORESTATLLIURE INTEGER, COLORESTATOCUPAT INTEGER, COLORESTATCOMPROVANT INTEGER, COLORESTATCOMPTE INTEGER, TARIFA TEXT, IDEXTARIFAFRANJAHORARIA TEXT)");
                    while (rs.next()) {
                        Menjador menjador = new Menjador();
                        menjador.populate(rs);
                        // insertOrThrow turns an insert failure into an exception, which skips
                        // setTransactionSuccessful below.
                        db.insertOrThrow("MENJADORS", null, menjador.getContentValues());
                    }
                    db.setTransactionSuccessful();
                    resultat = true;
                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    Log.e("MenjadorDAO", e.getMessage());
                } finally {
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            Log.e("MenjadorDAO", e.getMessage());
        }
        return resultat;
    }
}
