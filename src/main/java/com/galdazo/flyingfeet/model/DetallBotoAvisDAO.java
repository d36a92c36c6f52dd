/*
 * Reads the detail rows of one warning button from the local SQLite table DETALLBOTONSAVISOS, and
 * rebuilds that table from a remote MySQL copy. sync first counts the remote rows, then drops and
 * recreates the local table and copies every remote row inside one transaction. It reports its
 * name, percent progress and errors to an optional Handler. The remote count drives both the
 * progress percentage and the result, which is true only when the number of rows inserted equals
 * it.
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

public class DetallBotoAvisDAO
{
    /**
     * Returns every detail whose BOTOAVIS equals idBotoAvis, in whatever order SQLite yields
     * (there is no ORDER BY); idBotoAvis must be non-null because its toString() fills the bound
     * parameter.
     */
    public List<DetallBotoAvis> list(Integer idBotoAvis)
    {
        List<DetallBotoAvis> llista = new ArrayList<DetallBotoAvis>();
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String query = "SELECT * " +
                       "FROM DETALLBOTONSAVISOS "+
                       "WHERE BOTOAVIS = ?";
        Cursor cursor = db.rawQuery(query,new String[]{idBotoAvis.toString()});
        cursor.moveToFirst();
        cursor.moveToFirst();
        DetallBotoAvis obj;
        // On an empty result the cursor already counts as after-last, so the loop is skipped and
        // an empty list is returned.
        while (!cursor.isAfterLast())
        {
            obj = new DetallBotoAvis();
            obj.populate(cursor);
            llista.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return llista;
    }

    /**
     * Synchronized so two sync calls on the same DAO instance cannot interleave their drop, create
     * and insert steps.
     */
    public synchronized boolean sync(MySQLAccess mySQLDirect, Handler handler)
    {
        boolean resultat = false;
        int nreg = 0;
        int treg = 0;

        if(handler!=null)
            Utils.sendMessage(handler,Sync.NAME,"Detall botons avisos");

        try
        {
            // The remote count is read before copying: it is the denominator for progress messages
            // and the target that decides success.
            String query ="SELECT COUNT(*) AS count"+
                          " FROM DETALLBOTONSAVISOS";

            ResultSet rs = mySQLDirect.query(query);
            if(rs!=null)
            {
                try
                {
                    // If the count cannot be read, an error is reported and false is returned
                    // before the local table is touched.
                    if(rs.next())
                        treg = MySQLAccess.getInt(rs, "count");
                }
                catch (Exception ex)
                {
                    Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
                    Log.e("DetallBotonsAvisosDAO", ex.getMessage());
                    return resultat;
                }
            }
            rs.close();


            query ="SELECT *"+
                   " FROM DETALLBOTONSAVISOS";

            rs = mySQLDirect.query(query);
            if(rs!=null)
            {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                // Drop, create and inserts share one transaction, so an exception ends it without
                // setTransactionSuccessful and SQLite rolls back to the previous local table.
                db.beginTransactionNonExclusive();
                try
                {
                    db.execSQL("DROP TABLE DETALLBOTONSAVISOS");
                    // The inserted ContentValues come from DetallBotoAvis, so their keys must name
                    // these three columns.
                    db.execSQL("CREATE TABLE DETALLBOTONSAVISOS(BOTOAVIS INTEGER KEY, TIPUS TEXT, CODI TEXT)");

                    while(rs.next())
                    {
                        DetallBotoAvis dr = new DetallBotoAvis();
                        dr.populate(rs);
                        // CONFLICT_REPLACE makes a conflicting row replace the stored one instead
                        // of aborting the insert.
                        db.insertWithOnConflict("DETALLBOTONSAVISOS",
                                null,
                                dr.getContentValues(),
                                SQLiteDatabase.CONFLICT_REPLACE);
                        nreg++;
                        if(handler!=null)
                            Utils.sendMessage(handler,Sync.PROGRESS, (nreg * 100 / treg));
                    }
                    // The copy is committed even when fewer rows arrived than were counted; only
                    // the return value reflects the mismatch, e.g. 9 of 10 commits but returns
                    // false.
                    db.setTransactionSuccessful();
                    if(nreg==treg)
                        resultat = true;
                }
                catch (Exception ex)
                {
                    if(handler!=null)
                        Utils.sendMessage(handler,Sync.ERROR, ex.getMessage());
                    // Log.e is only called when the exception carries a message.
                    if(ex.getMessage()!=null)
                        Log.e("DetallBotonsAvisosDAO", ex.getMessage());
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
        catch(Exception ex)
        {
            Utils.sendMessage(handler, Sync.ERROR, ex.getMessage());
            Log.e("DetallBotonsAvisosDAO", ex.getMessage());
        }
        return resultat;
    }
}
