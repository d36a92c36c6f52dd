/*
 * Reads GrupTPV records from the local SQLite GRUPSTPV table and refreshes that table from the
 * remote GRUPSTPV table. The lookups and list take a readable database from the DbHelper
 * singleton, bind their arguments as query parameters, turn each row into a GrupTPV through
 * populate and close the cursor before returning. sync counts the remote rows for the requested
 * botoneres, then streams those rows into the local table inside one transaction, reporting name,
 * progress and errors through the handler.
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

public class GrupTPVDAO {

    /**
     * Looks up one group by its local ID within one botonera, or in any when idBotonera is null.
     * Returns null when no row matches, and only the first row if several do.
     */
    public GrupTPV find(Integer idGrupTPV, Integer idBotonera) {
        GrupTPV obj = null;
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String query = "SELECT * FROM GRUPSTPV WHERE ID = ?" + (idBotonera == null ? "" : " AND IDBOTONERA=?");
        // The argument array must match the placeholder count, so the same null test picks one or
        // two values in the order the question marks appear.
        Cursor cursor = db.rawQuery(query, idBotonera == null ? new String[]{idGrupTPV.toString()}
                : new String[]{idGrupTPV.toString(), idBotonera.toString()});
        cursor.moveToFirst();
        // After moveToFirst an empty result leaves the cursor after the last row, which is how the
        // no-match case returning null is detected.
        if (!cursor.isAfterLast()) {
            obj = new GrupTPV();
            obj.populate(cursor);
        }
        cursor.close();
        return obj;
    }

    /**
     * Finds the group holding an article within one botonera; null when none does, the first row
     * if several do. Neither argument may be null, as both are converted with toString.
     */
    public GrupTPV find(String idArticle, Integer idBotonera) {
        GrupTPV obj = null;
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String query = "SELECT * FROM GRUPSTPV WHERE IDARTICLE = ? AND IDBOTONERA=?";
        Cursor cursor = db.rawQuery(query, new String[]{idArticle.toString(), idBotonera.toString()});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            obj = new GrupTPV();
            obj.populate(cursor);
        }
        cursor.close();
        return obj;
    }

    /**
     * Like find(String, Integer) but reads only the ID column.
     */
    public Integer findIDGrupTPV(String idArticle, Integer idBotonera) {
        Integer obj = null;
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String query = "SELECT ID FROM GRUPSTPV WHERE IDARTICLE = ? AND IDBOTONERA=?";
        Cursor cursor = db.rawQuery(query, new String[]{idArticle.toString(), idBotonera.toString()});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            obj = cursor.getInt(0);
        }
        cursor.close();
        return obj;
    }

    /**
     * Returns the children of group idPare within one botonera sorted by ORDRE, as an empty list
     * rather than null when none match.
     */
    public List<GrupTPV> list(Integer idBotonera, Integer idPare) {

        List<GrupTPV> llista = new ArrayList<GrupTPV>();

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String query = "SELECT * FROM GRUPSTPV" +
                " WHERE PARE=? AND " +
                "IDBOTONERA=? ORDER BY " +
                "ORDRE";

        Cursor cursor = db.rawQuery(query, new String[]{idPare.toString(), idBotonera.toString()});
        cursor.moveToFirst();

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            GrupTPV obj = new GrupTPV();
            obj.populate(cursor);
            llista.add(obj);
            cursor.moveToNext();
        }

        cursor.close();

        return(llista);
    }

    /**
     * Returns true only when every counted remote row was inserted and committed. With total true
     * the local table is dropped and recreated first, so groups gone remotely disappear; with
     * total false existing rows stay and incoming rows replace those with the same ID. Errors are
     * sent to the handler as Sync.ERROR.
     */
    public synchronized boolean sync(MySQLAccess mySQLDirect, Handler handler, boolean total, Integer idBotonera1, Integer idBotonera2)
    {
        boolean resultat = false;
        int treg = 0;
        int nreg = 0;
        String query;

        Utils.sendMessage(handler, Sync.NAME, "Grups TPV");
        try {
            query = "SELECT COUNT(GTPV_DETALL) AS count" +
                    " FROM GRUPSTPV" +
                    " WHERE GTPV_REGISTRE =  " + idBotonera1.toString();
            // The botonera set is idBotonera1, idBotonera2 when given, and each botonera in the
            // local HORARIBOTONERES table; e.g. 3 and 5 plus a stored schedule for 7 gives
            // GTPV_REGISTRE = 3 OR = 5 OR = 7. It uses whatever HORARIBOTONERES holds now, so
            // running HorariBotoneraDAO.sync first brings in current schedules.
            if (idBotonera2 != null)
                query += " OR GTPV_REGISTRE = " + idBotonera2.toString();
            List<HorariBotonera> hbs = new HorariBotoneraDAO().list();
            if (hbs != null) {
                for(HorariBotonera hb : hbs)
                    query += " OR GTPV_REGISTRE = " + hb.getIdBotonera().toString();
            }

            ResultSet rs = mySQLDirect.query(query);
            if (rs != null)
                try {
                    if (rs.next())
                        treg = MySQLAccess.getInt(rs, "count");
                } catch (Exception ex) {
                    Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
                    Log.e("GrupTPVDAO", ex.getMessage());
                    return false;
                }
            if (rs != null)
                rs.close();
            query = "SELECT                            GTPV_DETALL                " +
                    ",  GTPV_REGISTRE              " +
                    ",  GTPV_ARTICLE               " +
                    ",  GTPV_DESCRIPCIO            " +
                    ",  GTPV_DESCRIPCIOCURTA1      " +
                    ",  GTPV_DESCRIPCIOCURTA2      " +
                    ",  GTPV_DESCRIPCIOCURTA3      " +
                    ",  GTPV_PARE                  " +
                    ",  GTPV_NIVELL                " +
                    ",  GTPV_ESCARPETA             " +
                    ",  GTPV_IMATGE                " +
                    ",  GTPV_ORDRE                 " +
                    ",  GTPV_PLATFIX               " +
                    ",  GTPV_TARIFAPREDETERMINADA  " +
                    ",  GTPV_PREUIVA1              " +
                    ",  GTPV_PREUIVA2              " +
                    ",  GTPV_PREUIVA3              " +
                    ",  GTPV_PREUIVA4              " +
                    ",  GTPV_PREUIVA5              " +
                    ",  GTPV_COMPLEMENTARTICLE     " +
                    ",  GTPV_COLOR                 " +
                    ",  GTPV_COLORTEXT             " +
                    ",  GTPV_IMPRESSORACUINA         FROM GRUPSTPV                 " +
                    "WHERE GTPV_REGISTRE =        " + idBotonera1.toString();
            // Built with the same conditions as the count so treg and the fetched rows cover the
            // same botoneres.
            if (idBotonera2 != null)
                query += " OR GTPV_REGISTRE = " + idBotonera2.toString();
            if (hbs != null) {
                for(HorariBotonera hb : hbs)
                    query += " OR GTPV_REGISTRE = " + hb.getIdBotonera().toString();
            }

            rs = mySQLDirect.query(query);
            if (rs != null) {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                // Drop, recreate and inserts share one transaction: an exception before
                // setTransactionSuccessful makes endTransaction roll it all back, so a failed full
                // sync keeps the previous rows.
                db.beginTransactionNonExclusive();
                try {
                    if (total) {
                        db.execSQL("DROP TABLE GRUPSTPV");
                        db.execSQL("CREATE TABLE GRUPSTPV(ID INTEGER PRIMARY KEY, IDBOTONERA INTEGER, IDARTICLE TEXT, DESCRIPCIO TEXT, DESCRIPCIOCURTA1 TEXT, DESCRIPCIOCURTA2 TEXT, DESCRIPCIOCURTA3 TEXT, PARE INTEGER, NIVELL INTEGER, CARPETA TEXT, IMATGE TEXT, ORDRE INTEGER, PLATFIX INTEGER, TARIFAPREDETERMINADA TEXT, PREU1 DECIMAL, PREU2 DECIMAL, PREU3 DECIMAL, PREU4 DECIMAL, PREU5 DECIMAL, IDCOMPLEMENT INTEGER, COLOR INTEGER, COLORTEXT INTEGER, IMPRESSORACUINA TEXT)");
                    }
                    while (rs.next()) {
                        GrupTPV dr = new GrupTPV();
                        dr.populate(rs);
                        db.insertWithOnConflict("GRUPSTPV", null, dr.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                        nreg++;
                        // Whole percentage: the 3rd of 12 rows sends 3 * 100 / 12 = 25.
                        Utils.sendMessage(handler, Sync.PROGRESS, nreg * 100 / treg);
                    }
                    // Commits whatever the counts; if rows were added or removed remotely between
                    // the two queries, nreg differs from treg and the method returns false though
                    // the data stays stored.
                    db.setTransactionSuccessful();
                    if (nreg == treg)
                        resultat = true;
                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    if (e.getMessage() != null)
                        Log.e("GrupTPVDAO", e.getMessage());
                } finally {
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception ex) {
            Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
            Log.e("GrupTPVDAO", ex.getMessage());
        }
        return(resultat);
    }
}
