/*
 * Caches active operators from the remote MySQL database into a local SQLite table. It offers
 * lookup by id, a full list and a name search. sync counts the qualifying remote operators, then
 * fetches them with the OPE1_ columns and a password column decoded on the server, and rebuilds
 * the local table in one transaction. The count drives progress percentages and a final
 * completeness check.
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

public class OperariDAO {

    /**
     * Returns the operator with the given id, or null. The loop body runs at most once, so only
     * the first match is read.
     */
    public Operari find(Integer idOperari) {
        Operari obj = null;
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String query = "SELECT * FROM " + Operari.TABLE_NAME + " WHERE " + Operari.COL_IDOPERARI + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{idOperari.toString()});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            obj = new Operari();
            obj.populate(cursor);
            break;
        }
        cursor.close();
        return obj;
    }

    /**
     * Returns every cached operator ordered by id, or an empty list when the table is empty.
     */
    public List<Operari> list() {
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        List<Operari> llista = new ArrayList<>();
        String query = "SELECT * FROM " + Operari.TABLE_NAME + " ORDER BY " + Operari.COL_IDOPERARI;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Operari obj = new Operari();
            obj.populate(cursor);
            llista.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return llista;
    }

    /**
     * Trims the filter and wraps it in %, so it matches anywhere in the name. For example, " ana "
     * becomes %ana%. SQLite LIKE ignores ASCII case by default. An empty filter matches every
     * non-null name, and filtre must not be null.
     */
    public List<Operari> list(String filtre) {
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        List<Operari> llista = new ArrayList<>();
        String query = "SELECT * FROM " + Operari.TABLE_NAME + " WHERE " + Operari.COL_NOM + " LIKE ? ORDER BY " + Operari.COL_NOM;
        Cursor cursor = db.rawQuery(query, new String[]{"%" + filtre.trim() + "%"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Operari obj = new Operari();
            obj.populate(cursor);
            llista.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return llista;
    }

    public boolean sync(MySQLAccess mySQLDirect, Handler handler) {
        boolean resultat = false;
        int nreg = 0;
        int treg = 0;
        Utils.sendMessage(handler, Sync.NAME, "Operaris");
        try {
            // Active operators allowed by permission 208 (or without permission set)
            String query = ""
                + "SELECT COUNT(OPE1_OPERARI) AS count                                   "
                + " FROM OPERARIS1                                                       "
                + " LEFT JOIN OPERARIS3 ON OPE1_OPERARI=OPE3_OPERARI                     "
                + " LEFT JOIN DETALLPERMISOS ON (DEPE_PERMIS=OPE1_PERMIS AND DEPE_CODI=208)"
                + " WHERE (ISNULL(OPE3_BAIXACONTRACTE) OR OPE3_BAIXACONTRACTE>=NOW())   "
                + "   AND (((LEFT(DEPE_PERMISOS,1)='S')     OR (LEFT(DEPE_PERMISOS,1)='V'))     "
                + "    OR (DEPE_PERMIS IS NULL))                                         ";
            // The count query and the fetch query share the same joins and WHERE clause: contract
            // end unset or not yet reached, and a detail-208 flag starting with S or V, or no
            // detail row at all. Keeping the two queries identical is what makes the nreg == treg
            // check meaningful.
            ResultSet rs = mySQLDirect.query(query);
            if (rs != null) {
                try {
                    if (rs.next()) {
                        treg = MySQLAccess.getInt(rs,"count");
                    }
                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    Log.e("OperariDAO", e.getMessage());
                    // A failure while reading the count ends sync with false before the local
                    // table changes.
                    return resultat;
                }
            }
            rs.close();
            // With no qualifying operators, sync returns true without clearing the local table.
            if (treg == 0)
                return true;
            query = ""
                + "SELECT        "
                + "  OPE1_OPERARI,"
                + "   OPE1_NOMCOGNOMS, "
                + " OPE1_ALIAS, "
                + " OPE1_TAULES, "
                + " DECODE(OPE1_CLAU,'YOUR_DECODE_KEY') AS CONTRASENYA "
                + "FROM OPERARIS1                                                                 "
                + " LEFT JOIN OPERARIS3 ON OPE1_OPERARI=OPE3_OPERARI                     "
                + " LEFT JOIN DETALLPERMISOS ON (DEPE_PERMIS=OPE1_PERMIS AND DEPE_CODI=208)"
                + " WHERE (ISNULL(OPE3_BAIXACONTRACTE) OR OPE3_BAIXACONTRACTE>=NOW())   "
                + "   AND (((LEFT(DEPE_PERMISOS,1)='S')     OR (LEFT(DEPE_PERMISOS,1)='V'))     "
                + "    OR (DEPE_PERMIS IS NULL))                                         ";
            // Each Operari is populated from these selected columns, including the password that
            // MySQL's DECODE returns under the alias CONTRASENYA.
            rs = mySQLDirect.query(query);
            if (rs != null) {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                db.beginTransactionNonExclusive();
                try {
                    // The drop, recreate and inserts share one transaction, so an exception rolls
                    // back the drop and leaves the previous operators in place.
                    db.execSQL(Operari.DROP_TABLE);
                    db.execSQL(Operari.CREATE_TABLE);
                    while (rs.next()) {
                        Operari operari = new Operari();
                        operari.populate(rs);
                        db.insertOrThrow(Operari.TABLE_NAME, null, operari.getContentValues());
                        nreg++;
                        // Percentage of treg inserted so far. For example, 30 of 120 rows gives
                        // 30*100/120 = 25.
                        Utils.sendMessage(handler, Sync.PROGRESS, (nreg * 100) / treg);
                    }
                    db.setTransactionSuccessful();
                    // The data is committed even if the row count changed between the two queries.
                    // Only the return value reports the mismatch.
                    if (nreg == treg)
                        resultat = true;
                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    Log.e("OperariDAO", e.getMessage());
                } finally {
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            Log.e("OperariDAO", e.getMessage());
        }
        return resultat;
    }
}
