/*
 * Reads and writes ticket detail lines in the local DETALLTIQUETS table, along with the complement
 * and combined rows that hang off each line. Lookups build a DetallTiquet from a cursor row
 * through populate. A line can be found by its local ID, by its tablet and line-number pair, or by
 * its IDGESTIO, and a ticket's lines can be listed in order. Writes run in non-exclusive
 * transactions on the shared DbHelper database and can pass the changed line to IntercanviDAO.
 * Menu sub-lines point to their parent through IDLINIAMENUPARE, which holds the parent's
 * IDDETALLTIQUET, not its local ID.
 */
package com.galdazo.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdazo.flyingfeet.etc.DbHelper;
import com.galdazo.flyingfeet.etc.Params;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DetallTiquetDAO {

    public DetallTiquetDAO() {
    }

    /**
     * Looks up a line by its local row ID and returns null when no row matches; the cursor is
     * closed in both cases before returning.
     */
    public DetallTiquet find(Integer idDetallTiquet) {

        DetallTiquet obj = null;

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        String query;
        query = "SELECT *";
        query += " FROM DETALLTIQUETS";
        query += " WHERE ID = ?";
        Cursor cursor = db.rawQuery(query, new String[]{idDetallTiquet.toString()});
        // On an empty result moveToFirst leaves the cursor after the last row, so the isAfterLast
        // test below is the no-match check.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            obj = new DetallTiquet();
            obj.populate(cursor);
        }
        cursor.close();

        return obj;
    }

    /**
     * Looks up a line by its tablet id and per-tablet line number, the pair that persist gives to
     * new lines; if several rows match, only the first is used.
     */
    public DetallTiquet find(Integer idTablet, Integer idDetallTiquet) {

        DetallTiquet obj = null;

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        String query;
        query = "SELECT *";
        query += " FROM DETALLTIQUETS";
        query += " WHERE IDTABLET =? AND IDDETALLTIQUET=?";
        Cursor cursor = db.rawQuery(query, new String[]{idTablet.toString(), idDetallTiquet.toString()});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            obj = new DetallTiquet();
            obj.populate(cursor);
        }
        cursor.close();

        return obj;
    }

    /**
     * Returns the first line carrying the given IDGESTIO, or null when there is none.
     */
    public DetallTiquet findIdGestio(Integer idGestio) {

        DetallTiquet obj = null;

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        String query;
        query = "SELECT *";
        query += " FROM DETALLTIQUETS";
        query += " WHERE IDGESTIO = ?";
        Cursor cursor = db.rawQuery(query, new String[]{idGestio.toString()});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            obj = new DetallTiquet();
            obj.populate(cursor);
        }
        cursor.close();

        return obj;
    }

    /**
     * Returns the ticket's top-level lines, those with IDLINIAMENUPARE null or 0. When
     * ambElementsMenu is true it also keeps a menu sub-line whose PREU is not zero: a sub-line
     * priced 1.50 is returned and one priced 0 is dropped.
     */
    public List<DetallTiquet> list(Integer idTiquet, boolean ambElementsMenu) {

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        List<DetallTiquet> llista = new ArrayList<DetallTiquet>();

        String query;
        query = "SELECT *";
        query += " FROM DETALLTIQUETS";
        query += " WHERE IDTIQUET=?";
        if (ambElementsMenu) // Inclou també les línies de menú amb preu
            query += " AND (PREU<>0 OR IDLINIAMENUPARE ISNULL OR IDLINIAMENUPARE=0)";
        else
            query += " AND (IDLINIAMENUPARE ISNULL OR IDLINIAMENUPARE=0)";
        // Lines are sorted by seat order, then course order, family, group and article, with the
        // local ID as the last tiebreak so the order stays stable.
        query += " ORDER BY ORDRECADIRA, ORDREPLAT, IDFAMILIA, IDGRUPTPV, IDARTICLE, ID";
        Cursor cursor = db.rawQuery(query, new String[]{idTiquet.toString()});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DetallTiquet obj = new DetallTiquet();
            obj.populate(cursor);
            llista.add(obj);
            cursor.moveToNext();
        }
        cursor.close();

        return llista;
    }

    /**
     * Unlike the two-argument overload, this applies no menu filter and returns every line of the
     * ticket, sub-lines included, in the same sort order.
     */
    public List<DetallTiquet> list(Integer idTiquet) {

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        List<DetallTiquet> llista = new ArrayList<DetallTiquet>();

        String query;
        query = "SELECT *";
        query += " FROM DETALLTIQUETS";
        query += " WHERE IDTIQUET=?";
        query += " ORDER BY ORDRECADIRA, ORDREPLAT, IDFAMILIA, IDGRUPTPV, IDARTICLE, ID";
        Cursor cursor = db.rawQuery(query, new String[]{idTiquet.toString()});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DetallTiquet obj = new DetallTiquet();
            obj.populate(cursor);
            llista.add(obj);
            cursor.moveToNext();
        }
        cursor.close();

        return llista;
    }

    /**
     * Returns the sub-lines of one menu line, and idLiniaMenuPare must be the parent's
     * IDDETALLTIQUET. The query has no ORDER BY, so the order is whatever SQLite returns.
     */
    public List<DetallTiquet> listDetallMenu(Integer idTiquet, Integer idLiniaMenuPare) {

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        List<DetallTiquet> llista = new ArrayList<DetallTiquet>();

        String query;
        query = "SELECT *";
        query += " FROM DETALLTIQUETS";
        query += " WHERE IDTIQUET=? AND IDLINIAMENUPARE=?";
        Cursor cursor = db.rawQuery(query, new String[]{idTiquet.toString(), idLiniaMenuPare.toString()});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DetallTiquet obj = new DetallTiquet();
            obj.populate(cursor);
            llista.add(obj);
            cursor.moveToNext();
        }
        cursor.close();

        return llista;
    }

    public void persist(Tiquet tiquet, DetallTiquet detallTiquet, boolean notificar, boolean impresCuina, String tipusAccio, String observacions, Tiquet tiquetOriginal) {

        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

        long id;
        try {
            db.beginTransactionNonExclusive();
            // CONFLICT_REPLACE turns the insert into an upsert: a row with the same key is
            // replaced, and the returned rowid becomes the line's local ID.
            id = db.insertWithOnConflict("DETALLTIQUETS", null, detallTiquet.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            detallTiquet.setId((int) id);
            // A line with no line number is new on this tablet. It takes the tablet id and reuses
            // its rowid as its number, so rowid 57 gives the pair (this tablet, 57). The row is
            // then updated so the stored values match the object.
            if (detallTiquet.getIdDetallTiquet() == null) {
                detallTiquet.setIdTablet(Params.getInstance().getIdTablet());
                detallTiquet.setIdDetallTiquet((int) id);
                db.update("DETALLTIQUETS", detallTiquet.getContentValues(), "ID=?", new String[]{detallTiquet.getId().toString()});
            }
            // Notification runs inside the transaction, so if it throws, the insert is rolled back
            // as well. The exception is only logged here and the caller is not told.
            if (notificar) {
                IntercanviDAO intercanviDAO = new IntercanviDAO();
                intercanviDAO.ordreCanviarTiquet(tiquet, detallTiquet, impresCuina, tipusAccio, observacions, tiquetOriginal);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("DetallTiquetDAO", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same as persist above but uses the caller's db and opens no transaction, so it can be
     * batched in a transaction the caller controls; errors are logged and rethrown.
     */
    public void persist(SQLiteDatabase db, Tiquet tiquet, DetallTiquet detallTiquet, boolean notificar, boolean impresCuina, String tipusAccio, String observacions, Tiquet tiquetOriginal) {

        long id;
        try {
            id = db.insertWithOnConflict("DETALLTIQUETS", null, detallTiquet.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            detallTiquet.setId((int) id);
            if (detallTiquet.getIdDetallTiquet() == null) {
                detallTiquet.setIdTablet(Params.getInstance().getIdTablet());
                detallTiquet.setIdDetallTiquet((int) id);
                db.update("DETALLTIQUETS", detallTiquet.getContentValues(), "ID=?", new String[]{detallTiquet.getId().toString()});
            }
            if (notificar) {
                IntercanviDAO intercanviDAO = new IntercanviDAO();
                intercanviDAO.ordreCanviarTiquet(tiquet, detallTiquet, impresCuina, tipusAccio, observacions, tiquetOriginal);
            }
        } catch (Exception e) {
            Log.e("DetallTiquetDAO", e.getMessage());
            // Rethrowing lets the caller abort the transaction it owns instead of committing a
            // partial write.
            throw new RuntimeException(e);
        }
    }

    public void actualitzarPreu(BigDecimal preu, Integer id) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

        String sql = "UPDATE DETALLTIQUETS SET PREU = ? WHERE ID = ?";

        try {
            db.beginTransactionNonExclusive();
            // rawQuery only compiles the UPDATE, and the statement runs once the cursor is moved;
            // that is why moveToFirst is called before close.
            Cursor cu = db.rawQuery(sql, new String[]{preu.toPlainString(), id.toString()});
            cu.moveToFirst();
            cu.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("DetallTiquetDAO", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes a line, its menu sub-lines with their non-combined complements, and the complement
     * and combined rows keyed by the line's local ID. It then optionally sends the removal, all
     * within one transaction.
     */
    public void delete(Tiquet tiquet, DetallTiquet detallTiquet, boolean notificar, boolean impresCuina, String tipusAccio, String observacions, Tiquet tiquetOriginal) {

        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

        try {
            db.beginTransactionNonExclusive();
            db.delete("DETALLTIQUETS", "ID=?", new String[]{detallTiquet.getId().toString()});
            // Borrar linies del menu. Sub-lines point at the parent's IDDETALLTIQUET within its
            // ticket (line numbers are per tablet), while complements and combined entries point
            // at the local ID.
            deleteMenu(tiquet, detallTiquet);
            // Borrar els complements
            db.delete("COMPLEMENTSTIQUETS", "IDDETALLTIQUET = ? ", new String[]{detallTiquet.getId().toString()});
            // Borrar els combinats
            db.delete("COMBINATSTIQUET", "IDDETALLTIQUET = ? ", new String[]{detallTiquet.getId().toString()});
            if (notificar) {
                IntercanviDAO intercanviDAO = new IntercanviDAO();
                intercanviDAO.ordreEliminarArticle(tiquet, detallTiquet, impresCuina, tipusAccio, observacions, tiquetOriginal);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("DetallTiquetDAO", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the sub-lines of a menu line, plus those sub-lines' complements that do not come
     * from a combined item (IDCOMBINATTIQUET=0). When called from delete, its transaction nests
     * inside the caller's, so nothing is committed until the outer transaction ends.
     */
    public void deleteMenu(Tiquet tiquet, DetallTiquet detallTiquet) {

        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

        try {
            db.beginTransactionNonExclusive();
            // Sub-lines are listed before any deletion because their complements are keyed by each
            // sub-line's local ID, which can no longer be read once the rows are gone.
            List<DetallTiquet> dstm = listDetallMenu(tiquet.getId(), detallTiquet.getIdDetallTiquet());
            for (DetallTiquet dtm : dstm) {
                db.delete("COMPLEMENTSTIQUETS", "IDDETALLTIQUET=? AND IDCOMBINATTIQUET=0", new String[]{dtm.getId().toString()});
            }
            db.delete("DETALLTIQUETS", "IDLINIAMENUPARE=? AND IDTIQUET=?", new String[]{detallTiquet.getIdDetallTiquet().toString(), tiquet.getId().toString()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("DetallTiquetDAO", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every line tied to a combined-ticket id and returns the first such line, or null
     * when there is none.
     */
    public DetallTiquet deleteLiniaMenu(Integer idCombinatTiquet, boolean notificar, boolean impresCuina, Tiquet tiquetOriginal) {

        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

        Cursor cursor;
        String query;
        DetallTiquet detallTiquet = null;

        try {
            db.beginTransactionNonExclusive();

            // Busca DetallTiquet
            query = "SELECT *";
            query += " FROM DETALLTIQUETS";
            query += " WHERE IDCOMBINATTIQUET = ?";
            cursor = db.rawQuery(query, new String[]{idCombinatTiquet.toString()});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                detallTiquet = new DetallTiquet();
                detallTiquet.populate(cursor);
            }
            cursor.close();

            if (detallTiquet != null) {
                // Every row with this IDCOMBINATTIQUET is deleted, but complements are cleared
                // only for the first row that was read.
                db.delete("DETALLTIQUETS", "IDCOMBINATTIQUET=?", new String[]{idCombinatTiquet.toString()});
                // Borrar els complements que no provenen del combinat
                db.delete("COMPLEMENTSTIQUETS", "IDDETALLTIQUET=? AND IDCOMBINATTIQUET=0", new String[]{detallTiquet.getId().toString()});
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e("DetallTiquetDAO", e.getMessage());
        } finally {
            db.endTransaction();
        }

        // Notification happens after the transaction has ended. Since no Tiquet is passed in, the
        // ticket is reloaded by the line's IDTIQUET, and the action type and remarks are sent
        // empty.
        if (notificar && detallTiquet != null) {
            TiquetDAO tiquetDAO = new TiquetDAO();
            Tiquet tiquet = tiquetDAO.find(detallTiquet.getIdTiquet());
            IntercanviDAO intercanviDAO = new IntercanviDAO();
            intercanviDAO.ordreEliminarArticle(tiquet, detallTiquet, impresCuina, "", "", tiquetOriginal);
        }

        return detallTiquet;
    }

}
