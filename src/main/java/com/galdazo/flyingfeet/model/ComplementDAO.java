/*
 * Reads Complement rows from the local SQLite database through the DbHelper singleton and rebuilds
 * that table from the remote DETALLCOMPLEMENTSARTICLES table. sync first counts the remote rows,
 * then fetches them. In one local transaction it drops and recreates the table and inserts each
 * row through Complement.populate(ResultSet) and getContentValues. While it runs it reports its
 * name, progress and errors to a Handler through Utils.sendMessage.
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

public class ComplementDAO {

    /**
     * Returns null when no row has this ID. The id must not be null, since toString() is called on
     * it to bind the parameter.
     */
    public Complement find(Integer id) {

        Complement obj = null;

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        String query = "SELECT * FROM " + Complement.TABLE_NAME + " WHERE " + Complement.COL_ID + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{id.toString()});
        // On an empty result moveToFirst leaves the cursor after the last row, which is what the
        // isAfterLast check detects.
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            obj = new Complement();
            obj.populate(cursor);
        }

        cursor.close();

        return obj;
    }

    /**
     * Returns the complements of one article in ascending ORDENACIO order, or an empty list when
     * none match. As in find, the argument must be non-null.
     */
    public List<Complement> list(Integer idComplementArticle) {
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        List<Complement> llista = new ArrayList<Complement>();
        String query = "SELECT * FROM " + Complement.TABLE_NAME +
                " WHERE " + Complement.COL_IDCOMPLEMENTARTICLE + " = ?" +
                " ORDER BY " + Complement.COL_ORDENACIO;
        Cursor cursor = db.rawQuery(query, new String[]{idComplementArticle.toString()});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Complement obj = new Complement();
            obj.populate(cursor);
            llista.add(obj);

            cursor.moveToNext();
        }

        cursor.close();

        return llista;
    }

    /**
     * The argument is matched against IDCOMPLEMENTARTICLE, and the result is true when at least
     * one matching row has OBLIGAT or MOSTRAR equal to 'S'. For example, one row with OBLIGAT 'N'
     * and MOSTRAR 'S' gives a count of 1 and returns true.
     */
    public boolean obligatOMostrar(Integer idComplement) {
        boolean present = true;
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        int cnt = 0;
        String query = "SELECT COUNT(" + Complement.COL_OBLIGAT + ") FROM " + Complement.TABLE_NAME +
                " WHERE " + Complement.COL_IDCOMPLEMENTARTICLE + " = ?" +
                " AND (" + Complement.COL_OBLIGAT + " = 'S'" +
                " OR " + Complement.COL_MOSTRAR + " = 'S')";

        Cursor cursor = db.rawQuery(query, new String[]{idComplement.toString()});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            cnt = cursor.getInt(0);
        }

        cursor.close();

        present = (cnt > 0);

        return present;
    }

    /**
     * Returns true only when the remote table is empty or when every counted row was inserted
     * locally. Errors are reported to the handler and logged, and the method then returns false.
     */
    public boolean sync(MySQLAccess mySQLDirect, Handler handler) {
        boolean resultat = false;
        int nreg = 0;
        int treg = 0;

        Utils.sendMessage(handler, Sync.NAME, "Complements");

        try {
            String query = "SELECT" +
                    " COUNT(DCAR_DETALL) AS count" +
                    " FROM DETALLCOMPLEMENTSARTICLES" +
                    " ";
            ResultSet rs = mySQLDirect.query(query);
            if (rs != null) {
                if (rs.next()) { // només cal anar fins al primer perquè només n'hi ha un!
                    treg = MySQLAccess.getInt(rs, "count");
                }
            }

            rs.close();

            // With no remote rows it returns true at once and leaves the local table and its
            // contents untouched.
            if (treg == 0) {
                // hi ha zero registres
                resultat = true;
                return resultat;
            }

            query = "SELECT" +
                    " DCAR_DETALL," +
                    " DCAR_COMPLEMENTARTICLE," +
                    " DCAR_TIPUS," +
                    " DCAR_NOMCAMP," +
                    " DCAR_OBLIGAT," +
                    " DCAR_TAMANY," +
                    " DCAR_VALORDEFECTETEXTE," +
                    " DCAR_VALORDEFECTEBOOLEA," +
                    " DCAR_COLOR," +
                    " DCAR_VARIACIOPREUDEFECTE," +
                    " DCAR_ORDENACIO," +
                    " DCAR_MOSTRAR," +
                    " DCAR_LLISTAMULTIMAX" +
                    " FROM DETALLCOMPLEMENTSARTICLES" +
                    " ";
            rs = mySQLDirect.query(query);
            if (rs != null) {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                // The drop, the create and every insert share this transaction, so if an insert
                // throws, endTransaction runs without setTransactionSuccessful and the previous
                // local contents are restored.
                db.beginTransactionNonExclusive();

                try {
                    // Borrem el contingut
                    db.execSQL(Complement.DROP_TABLE);

                    // El tornem a crear
                    db.execSQL(Complement.CREATE_TABLE);

                    while (rs.next()) {
                        Complement complement = new Complement();
                        complement.populate(rs);
                        db.insertOrThrow(Complement.TABLE_NAME, null, complement.getContentValues());

                        nreg++;
                        // Progress is a whole percentage from integer division: with treg = 8, the
                        // third row sends 300 / 8 = 37, and the eighth row sends 100.
                        Utils.sendMessage(handler, Sync.PROGRESS, (nreg * 100) / treg);
                    }

                    // The transaction is marked successful before the count check, so it commits
                    // even when nreg differs from treg. The mismatch only turns the return value
                    // to false.
                    db.setTransactionSuccessful();

                    if (nreg == treg) {
                        resultat = true;
                    }
                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    Log.e("ComplementDAO", e.getMessage());
                } finally {
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            Log.e("ComplementDAO", e.getMessage());
        }

        return resultat;
    }
}
