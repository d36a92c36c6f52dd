/*
 * Reads time-band tariff exception rows from the local table and refreshes that table from a
 * remote MySQL source. list returns the rows of one exception. sync first counts the remote rows
 * and then copies them all. The copy drops and recreates the local table and inserts every row
 * inside a single SQLite transaction. It reports the section name, progress percentages and errors
 * through an optional Handler.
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

public class ExTarifaFranjaHorariaDAO {

    public ExTarifaFranjaHorariaDAO() {

    }

    /**
     * Returns the rows for one exception id ordered by ID, or an empty list when there are none.
     */
    public List<ExTarifaFranjaHoraria> list (String idExTarifaFranjaHoraria) {

        List<ExTarifaFranjaHoraria> llista = new ArrayList<ExTarifaFranjaHoraria>();

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        String query = "SELECT * FROM DETALLEXCEPCIONSTARIFAFRANJAHORARIA WHERE IDEXTARIFAFRANJAHORARIA = ? ORDER BY ID";
        Cursor cursor = db.rawQuery(query, new String[]{idExTarifaFranjaHoraria});
        cursor.moveToFirst();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ExTarifaFranjaHoraria obj = new ExTarifaFranjaHoraria();
            obj.populate(cursor);
            llista.add(obj);
            cursor.moveToNext();
        }
        cursor.close();

        return llista;
    }

    /**
     * Synchronized so two refreshes on the same DAO instance cannot interleave their drop, create
     * and insert steps. Returns true only when the copy commits and the inserted count equals the
     * remote count.
     */
    public synchronized boolean sync(MySQLAccess mySQLDirect, Handler handler) {

        String query;
        ResultSet rs;
        int nreg = 0;
        int treg = 0;
        boolean resultat = false;

        if (handler != null) {
            Utils.sendMessage(handler, Sync.NAME, "Tarifes Franges Horaries");
        }

        try {
            // Conta els registres...
            query = "SELECT                                               ";
            query += " COUNT(DETF_DETALL) AS count                     ";
            query += " FROM DETALLEXCEPCIONSTARIFESFRANJAHORARIA       ";

            rs = mySQLDirect.query(query);
            if (rs != null) {

                try {
                    if (rs.next()) {
                        treg = MySQLAccess.getInt(rs, "count");
                    }
                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    Log.e("ExTarifaFranjaHorariaDAO", e.getMessage());
                    return false;
                }
            }
            rs.close();

            // Ara agafa el contingut
            query = "SELECT                                         ";
            query += " DETF_DETALL                             ,  ";
            query += " DETF_EXCEPCIOTARIFA                     ,  ";
            query += " DETF_DIASETMANA                         ,  ";
            query += " DETF_HORAINICI                          ,  ";
            query += " DETF_HORAFI                             ,  ";
            query += " DETF_TARIFA                               ";
            query += " FROM DETALLEXCEPCIONSTARIFESFRANJAHORARIA ";
            rs = mySQLDirect.query(query);
            if (rs != null) {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

                // Drop, create and inserts share one transaction, so an exception in any of them
                // rolls back to the previous table and its rows.
                db.beginTransactionNonExclusive();
                try {

                    db.execSQL(ExTarifaFranjaHoraria.DROP_TABLE);
                    db.execSQL(ExTarifaFranjaHoraria.CREATE_TABLE);

                    while (rs.next()) {
                        ExTarifaFranjaHoraria dr = new ExTarifaFranjaHoraria();
                        dr.populate(rs);
                        db.insertWithOnConflict(ExTarifaFranjaHoraria.TABLE_NAME, null, dr.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                        nreg++;
                        if (handler != null) {
                            // Progress is a whole percentage; with treg = 200, after the 50th row
                            // it sends 50*100/200 = 25.
                            Utils.sendMessage(handler, Sync.PROGRESS, nreg*100/treg);
                        }
                    }
                    // The transaction is marked successful before counts are compared, so a count
                    // mismatch still commits the rows but makes the method return false.
                    db.setTransactionSuccessful();

                    if (nreg == treg) {
                        resultat = true;
                    }
                } catch (Exception e) {
                    if (handler != null) {
                        Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    }
                    if (e.getMessage() != null) {
                        Log.e("ExTarifaFranjaHorariaDAO", e.getMessage());
                    }
                } finally {
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            Log.e("ExTarifaFranjaHorariaDAO", e.getMessage());
        }
        return resultat;
    }

}
