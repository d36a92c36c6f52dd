/*
 * Reads and refreshes the one local parameters row described by ParamsPrigest. find returns the
 * first local row. sync fetches at most one row from the remote PARAMETRES table over the
 * MySQLAccess connection. Within a single local transaction it rebuilds the table from
 * ParamsPrigest.DROP_TABLE and CREATE_TABLE and inserts that row with id 1, reporting to the
 * Handler when one is given.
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

public class ParamsPrigestDAO {

    /**
     * Returns the first row of the local table, or null when the table is empty; sync stores at
     * most one row, so no ordering is applied.
     */
    public ParamsPrigest    find() {
        ParamsPrigest   obj = null;
        SQLiteDatabase  db  = DbHelper.getInstance().getReadableDatabase();
        String          query  = "SELECT * FROM " + ParamsPrigest.TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            obj = new ParamsPrigest();
            obj.populate(cursor);
        }
        cursor.close();
        return  obj;
    }

    /**
     * Synchronized so concurrent calls on the same DAO instance cannot interleave their drop,
     * create and insert. Returns false when the remote query yields no result set or an error
     * occurs, and true once the transaction is marked successful.
     */
    public synchronized boolean sync(MySQLAccess mySQLDirect, Handler handler) {
        boolean resultat = false;
        if (handler != null) { Utils.sendMessage(handler, Sync.NAME, "Parametres PRIGEST"); }
        try {
            //-------------------------------------------------------------------------------------- INICIO - SELECT
            String query = "SELECT " +
                    " PARA_MENJADORINICI          ,      PARA_TPVMOSTRARCOMPLEMENTS  ,      PARA_TPVCOBROOBLIGAT        , " +
                    " PARA_UTILITZARPLATS         ,      PARA_DEMANARCOMENSALS       ,      PARA_VARISTICKETTAULA       , " +
                    " PARA_NTARIFES               ,      PARA_NOMTARIFA1             ,      PARA_NOMTARIFA2             , " +
                    " PARA_NOMTARIFA3             ,      PARA_NOMTARIFA4             ,      PARA_NOMTARIFA5             , " +
                    " PARA_UTILITZARCADIRES       ,      PARA_COMPLEMENTARTICLE      ,      PARA_VERSIO                 , " +
                    " PARA_TPVBLOQUEIGNIVELLS     ,      PARA_TPVIMPRESCUINATRASPAS    " +
                    "FROM "      + "PARAMETRES                    " +
                    "LIMIT 1"                                             ;
            ResultSet rs = mySQLDirect.query(query);
            if (rs != null) {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                db.beginTransactionNonExclusive();
                try {
                    db.execSQL(ParamsPrigest.DROP_TABLE);
                    db.execSQL(ParamsPrigest.CREATE_TABLE);
                    // An empty remote table still commits, leaving the local table recreated but
                    // empty, so find then returns null.
                    if (rs.next()) {
                        final ParamsPrigest params = new ParamsPrigest();
                        // Set before populate because populate(ResultSet) never touches the id.
                        params.setId(1);
                        params.populate(rs);
                        // CONFLICT_REPLACE never meets an existing row here, since the table was
                        // just recreated.
                        db.insertWithOnConflict(ParamsPrigest.TABLE_NAME, null, params.getContentValues(),
                                SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    db.setTransactionSuccessful();
                    resultat = true;
                } catch (Exception e) {
                    if (handler != null) { Utils.sendMessage(handler, Sync.ERROR, e.getMessage()); }
                    if (e.getMessage() != null) {
                        Log.e("ParamsPrigestDAO", e.getMessage());
                    }
                } finally {
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            Log.e("ParamsPrigestDAO", e.getMessage());
        }
        //-------------------------------------------------------------------------------------- FIN - SELECT
        return  resultat;
    }

}
