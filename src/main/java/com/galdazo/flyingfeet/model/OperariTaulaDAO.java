/*
 * Lists and refreshes the local OPERARISTAULES rows, each pairing an IDOPERARI with an IDTAULA.
 * list reads the local SQLite database from the DbHelper singleton and turns each cursor row into
 * an OperariTaula through populate(Cursor). sync first counts the remote rows. Then, inside one
 * local transaction, it drops and recreates the table and inserts each remote row via
 * populate(ResultSet) and getContentValues. It reports the step name, progress and errors to the
 * Handler through Utils.sendMessage.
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

public class OperariTaulaDAO {

    /**
     * Returns the operator's rows sorted by IDTAULA, or an empty list when none match; idOperari
     * must not be null, because it is turned into the bound string argument.
     */
    public List<OperariTaula> list(Integer idOperari) {
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        List<OperariTaula> llista = new ArrayList<>();
        String query = "SELECT * FROM OPERARISTAULES WHERE IDOPERARI=? " +
                " ORDER BY IDTAULA";
        Cursor cursor = db.rawQuery(query, new String[]{idOperari.toString()});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            OperariTaula obj = new OperariTaula();
            obj.populate(cursor);
            llista.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return llista;
    }

    /**
     * Returns true when the remote count is zero, which leaves the local table as it was, or when
     * the inserted count matches that count; it returns false on any error or mismatch.
     */
    public boolean sync(MySQLAccess mySQLDirect, Handler handler) {
        // Replaces the local table with the rows read from the remote database
        boolean resultat = false;
        int nreg = 0;
        int treg = 0;
        Utils.sendMessage(handler, Sync.NAME, "Operaris Taules");
        try {
            // INICIO - COUNT
            String query = "SELECT COUNT(*) AS count FROM OPERARISTAULES";
            ResultSet rs = mySQLDirect.query(query);
            if (rs != null) {
                try {
                    if (rs.next()) {
                        treg = MySQLAccess.getInt(rs, "count");
                    }
                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    Log.e("OperariTaulaDAO", e.getMessage());
                    return resultat;
                }
            }
            rs.close();

            // Si no hay registros, sale
            if (treg == 0) return true;

            // INICIO - SELECT
            query = "SELECT * FROM OPERARISTAULES";
            ResultSet rsTaula = mySQLDirect.query(query);
            if (rsTaula != null) {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                // The drop, create and inserts commit together; an exception before
                // setTransactionSuccessful makes endTransaction roll back, so the previous local
                // rows survive.
                db.beginTransactionNonExclusive();
                try {
                    db.execSQL("DROP TABLE OPERARISTAULES");
                    db.execSQL("CREATE TABLE OPERARISTAULES(" +
                            "IDOPERARI INTEGER, " +
                            "IDTAULA INTEGER)");
                    while (rsTaula.next()) {
                        OperariTaula operariTaula = new OperariTaula();
                        operariTaula.populate(rsTaula);
                        db.insertOrThrow("OPERARISTAULES", null, operariTaula.getContentValues());
                        nreg++;
                        // Percent done by integer division, e.g. row 3 of 8 gives 300 / 8 = 37;
                        // treg is never zero here because of the early return on an empty count.
                        Utils.sendMessage(handler, Sync.PROGRESS, (nreg * 100) / treg);
                    }
                    db.setTransactionSuccessful();
                    // Rows are committed even when the totals differ, for instance when the remote
                    // table changed between the count and the select; only the return value
                    // reports it.
                    if (nreg == treg) {
                        resultat = true;
                    }
                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    Log.e("OperariTaulaDAO", e.getMessage());
                } finally {
                    db.endTransaction();
                    rsTaula.close();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            Log.e("OperariDAO", e.getMessage());
        }
        return resultat;
    }
}
