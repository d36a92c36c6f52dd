/*
 * Looks up complement details in the local DETALLSCOMPLEMENTS table, either one by ID or all
 * children of an article complement detail sorted by their sort order. sync replaces that table
 * with the rows of the remote SUBDETALLCOMPLEMENTSARTICLES table. It counts remote rows first and
 * returns true immediately when there are none. Otherwise it drops, recreates and refills the
 * table in one transaction, sending progress and errors to the Handler. It returns true only when
 * the inserted count equals the remote count.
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

public class DetallComplementDAO
{
    /**
     * Returns the row with the given ID, or null when none exists; id must be non-null since its
     * toString() is bound as the parameter.
     */
    public DetallComplement find(Integer id)
    {
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String query = "SELECT * "+
                       "FROM "+DetallComplement.TABLE_NAME +" "+
                       "WHERE "+DetallComplement.COL_ID+" = ?";

        Cursor cursor = db.rawQuery(query, new String[]{id.toString()});
        cursor.moveToFirst();
        DetallComplement obj = null;
        if (!cursor.isAfterLast())
        {
            obj = new DetallComplement();
            obj.populate(cursor);
        }
        cursor.close();
        return obj;
    }

    /**
     * Returns children of idDetallComplementArticle ascending by ORDENACIO, or an empty list when
     * none match.
     */
    public List<DetallComplement> list(Integer idDetallComplementArticle)
    {
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        List<DetallComplement> llista = new ArrayList<DetallComplement>();
        String query = "SELECT * "+
                "FROM "+DetallComplement.TABLE_NAME+" "+
                "WHERE "+DetallComplement.COL_IDDETALLCOMPLEMENTARTICLE +" = ? "+
                "ORDER BY "+DetallComplement.COL_ORDENACIO;

        Cursor cursor = db.rawQuery(query,new String[]{idDetallComplementArticle.toString()});
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            DetallComplement obj = new DetallComplement();
            obj.populate(cursor);
            llista.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return llista;
    }

    public boolean sync(MySQLAccess mySQLDirect, Handler handler)
    {
        boolean resultat = false;
        int nreg = 0;
        int treg = 0;

        Utils.sendMessage(handler,Sync.NAME,"Detall complements");

        try
        {
            // COUNT(SDCA_DETALL) counts only rows whose SDCA_DETALL is not NULL.
            String query = "SELECT                                      COUNT(SDCA_DETALL) AS count " +
                    "   FROM SUBDETALLCOMPLEMENTSARTICLES     ";

            ResultSet rs = mySQLDirect.query(query);
            if (rs != null)
            {
                try
                {
                    if (rs.next())
                        treg = MySQLAccess.getInt(rs, "count");
                } catch (Exception ex)
                {
                    Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
                    Log.e("DetallComplementDAO", ex.getMessage());
                    return resultat;
                }
            }
            rs.close();

            // With no remote rows, sync reports success and leaves the existing local table
            // unchanged; this also keeps treg nonzero for the progress division below.
            if(treg==0)
                return true;

            // These columns are the ones populate(ResultSet) reads by name.
            query = "SELECT                                       SDCA_DETALL,                         "+
                    "SDCA_DETALLCOMPLEMENTARTICLE,        "+
                    "SDCA_DESCRIPCIO,                     "+
                    "SDCA_DEFECTE,                        "+
                    "SDCA_VARIACIOPREU,                   "+
                    "SDCA_ORDENACIO                  "+
                    "FROM SUBDETALLCOMPLEMENTSARTICLES   ";

            rs = mySQLDirect.query(query);
            if (rs != null)
            {
                // Guardem els subdetalls dels complements
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                db.beginTransactionNonExclusive();
                try
                {
                    db.execSQL(DetallComplement.DROP_TABLE);
                    db.execSQL(DetallComplement.CREATE_TABLE);
                    while (rs.next())
                    {
                        DetallComplement detallComplement = new DetallComplement();
                        detallComplement.populate(rs);
                        // insertOrThrow raises on a duplicate ID; the catch below then skips the
                        // commit, so the transaction rolls back and the old table survives.
                        db.insertOrThrow(DetallComplement.TABLE_NAME,null, detallComplement.getContentValues());
                        nreg++;
                        // Integer percentage, e.g. 50 of 200 rows gives 50*100/200 = 25.
                        Utils.sendMessage(handler, Sync.PROGRESS, (nreg * 100 / treg));
                    }
                    // Committed even if nreg differs from treg; the mismatch only makes the result
                    // false.
                    db.setTransactionSuccessful();
                    if (nreg == treg)
                        resultat = true;
                } catch (Exception ex)
                {
                    Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
                    Log.e("DetallComplementDAO", ex.getMessage());
                }
                finally
                {
                    // Commits or rolls back depending on whether setTransactionSuccessful was
                    // reached, and closes the remote result set in both cases.
                    db.endTransaction();
                    rs.close();
                }
            }
        }
        catch (Exception ex)
        {
            Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
            Log.e("DetallComplementDAO", ex.getMessage());
        }
        return resultat;
    }
}
