/*
 * Reads and writes ticket rows in the local SQLite table TIQUETS and the tables that hang off a
 * ticket (DETALLTIQUETS, COMPLEMENTSTIQUETS, COMBINATSTIQUET and the join marks in TAULES), and
 * rebuilds them from a remote MySQL source. Lookups skip rows flagged ESBORRAT except findAll,
 * which idLliure uses to draw an ID that no row holds. Most writes open their own non-exclusive
 * transaction on the DbHelper database, while the overloads that take a SQLiteDatabase join the
 * caller's transaction, which is how sync stores a whole batch at once. sync clears the affected
 * local tickets, stores tickets and detail lines row by row through tiquetSync, and then passes
 * the collected lines to complementsSync, whose rows are saved through gravarComplement. hashTaula
 * folds a table's open tickets into one number.
 */
package com.galdazo.flyingfeet.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdazo.flyingfeet.etc.DbHelper;
import com.galdazo.flyingfeet.etc.MySQLAccess;
import com.galdazo.flyingfeet.etc.Params;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TiquetDAO {

    /**
     * Loads the row with this local ID whether or not it is soft-deleted, and returns null when
     * there is none. Only idLliure relies on this wider view, because an ID held by a deleted row
     * is still taken. The id argument must not be null, since toString is called on it to bind the
     * parameter.
     */
    public Tiquet findAll(Integer id) {
        Tiquet obj = null;
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String query = "SELECT * FROM TIQUETS WHERE ID = ?";
        String[] whereArgs = { id.toString() };
        Cursor cursor = db.rawQuery(query, whereArgs);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            obj = new Tiquet();
            obj.populate(cursor);
        }
        cursor.close();
        return obj;
    }

    /**
     * Like findAll, but a row with ESBORRAT = 1 counts as missing, so a soft-deleted ticket
     * returns null.
     */
    public Tiquet find(Integer id) {
        Tiquet obj = null;
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String query = "SELECT * FROM TIQUETS WHERE ID = ? AND ESBORRAT = 0";
        String[] whereArgs = { id.toString() };
        Cursor cursor = db.rawQuery(query, whereArgs);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            obj = new Tiquet();
            obj.populate(cursor);
        }
        cursor.close();
        return obj;
    }

    /**
     * Answers whether the ticket known by this tablet and ticket number has been soft-deleted.
     * Only the presence of a row is checked, so several matching deleted rows still give true, and
     * a live row with the same pair gives false.
     */
    public boolean estaEsborrat(Integer idTablet, Integer idTiquet) {
        boolean res = false;
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String query = "SELECT ID FROM TIQUETS WHERE IDTABLET =? AND IDTIQUET=? AND ESBORRAT = 1";
        String[] whereArgs = { idTablet.toString(), idTiquet.toString() };
        Cursor cursor = db.rawQuery(query, whereArgs);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            res =true;
        }
        cursor.close();
        return res;
    }
    /**
     * Looks a live ticket up by the pair (tablet, ticket number) instead of by local ID. sync uses
     * this pair to find the local copy of a remote ticket. If more than one live row matches, only
     * the first row the cursor yields is returned.
     */
    public Tiquet find(Integer idTablet, Integer idTiquet) {
        Tiquet obj = null;
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String query = "SELECT * FROM TIQUETS WHERE IDTABLET =? AND IDTIQUET=? AND ESBORRAT = 0";
        String[] whereArgs = { idTablet.toString(), idTiquet.toString() };
        Cursor cursor = db.rawQuery(query, whereArgs);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            obj = new Tiquet();
            obj.populate(cursor);
        }
        cursor.close();
        return obj;
    }

    /**
     * Returns the live tickets of one table in ascending local ID order, or an empty list. The
     * number is bound as text to LIKE, and digits hold no wildcard characters, so this matches
     * exact values only: '5' matches table 5 but not 15. delete uses this to see whether a table
     * still has open tickets, and hashTaula uses it as its input.
     */
    public List<Tiquet> list(Integer idTaula) {
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        List<Tiquet> llista = new ArrayList<Tiquet>();
        String query = "SELECT * FROM TIQUETS WHERE IDTAULA LIKE ? AND ESBORRAT = 0 ORDER BY ID";
        String[] whereArgs = { idTaula.toString() };
        Cursor cursor = db.rawQuery(query, whereArgs);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Tiquet obj = new Tiquet();
            obj.populate(cursor);
            llista.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return llista;
    }

    /**
     * Collects every live ticket flagged IMPRESSIOPENDENT = 1, oldest local ID first. The query
     * has no placeholders, so a null argument array is passed to rawQuery.
     */
    public List<Tiquet> listPendentsImpressio() {
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        List<Tiquet> llista = new ArrayList<Tiquet>();
        String query = "SELECT * FROM TIQUETS WHERE IMPRESSIOPENDENT = 1 AND ESBORRAT = 0 ORDER BY ID";

        String[] whereArgs = null;
        Cursor cursor = db.rawQuery(query, whereArgs);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Tiquet obj = new Tiquet();
            obj.populate(cursor);
            llista.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return llista;
    }

    /**
     * The next value of the TIQUETS counter that no row has. The counter can hand out a value
     * already in use. findAll also sees soft-deleted rows, so the loop keeps drawing until no row
     * at all has that ID.
     */
    private int idLliure() {
        int n;
        do {
            n = new ComptadorDAO().next("TIQUETS"); //ciclar si id existeix
        } while (findAll(n)!=null);
        return n;
    }

    /**
     * Inserts or replaces the ticket in its own transaction and writes the row ID back into the
     * object. A ticket with no ID first gets one from idLliure. CONFLICT_REPLACE means a row
     * already holding that ID is overwritten rather than raising an error. Any exception is logged
     * and the transaction ends without being marked successful, so nothing is kept and the caller
     * is not told.
     */
    public void persist(Tiquet tiquet)
    {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        if (tiquet.getId() == null) {
            tiquet.setId(idLliure());
        }

        try {
            db.beginTransactionNonExclusive();
            // insertWithOnConflict returns the row ID of the inserted row, or -1 when the insert
            // fails; the value is narrowed to int before being stored.
            long id = db.insertWithOnConflict("TIQUETS", null, tiquet.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            tiquet.setId((int) id);
            // A ticket created on this device has no ticket number yet, so it takes its own row ID
            // as that number, and the row is rewritten to store it. For example, a new ticket
            // stored as ID 57 also gets IDTIQUET 57, which makes the pair (tablet, 57) usable by
            // find(idTablet, idTiquet).
            if (tiquet.getIdTiquet() == null) {
                tiquet.setIdTiquet((int) id);
                db.update("TIQUETS", tiquet.getContentValues(), "ID=?", new String[]{tiquet.getId().toString()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("TiquetDAO", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same insert-or-replace as persist(Tiquet), but it runs inside the transaction the caller
     * holds on db and never begins or ends one. It also does not copy the returned row ID back
     * into the ticket, because the ID was already set before the insert, either by the caller or
     * by idLliure. Errors are logged and swallowed, so the caller's transaction can still be
     * marked successful afterwards.
     */
    public void persist(SQLiteDatabase db, Tiquet tiquet) {

        if (tiquet.getId() == null) {
            tiquet.setId(idLliure());
        }

        try {
            long id = db.insertWithOnConflict("TIQUETS", null, tiquet.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            if (tiquet.getIdTiquet() == null) {
                tiquet.setIdTiquet((int) id);
                db.update("TIQUETS", tiquet.getContentValues(), "ID=?", new String[]{tiquet.getId().toString()});
            }
        } catch (Exception e) {
            Log.e("TiquetDAO", e.getMessage());
        }
    }

    /**
     * Rewrites every column of the row matching the ticket's local ID. No row is inserted when
     * none matches, and getId must not be null.
     */
    public void update(Tiquet tiquet) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            db.update("TIQUETS", tiquet.getContentValues(), "ID=?", new String[]{tiquet.getId().toString()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("TiquetDAO", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Marks every detail line and menu-combination row of the ticket as parked. These child tables
     * store the ticket's local ID (getId) in IDTIQUET, not its ticket number.
     */
    public void aparcar(Tiquet tiquet) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            String query = "UPDATE DETALLTIQUETS SET APARCAT = 1 WHERE IDTIQUET = ?";
            String[] where = {tiquet.getId().toString()};
            Cursor cu = db.rawQuery(query, where);
            // rawQuery only builds a cursor; the UPDATE is executed when the cursor is first
            // stepped, so moveToFirst is what applies the change before the cursor is closed.
            cu.moveToFirst();
            cu.close();
            query = "UPDATE COMBINATSTIQUET SET APARCAT = 1 WHERE IDTIQUET = ?";
            cu = db.rawQuery(query, where);
            cu.moveToFirst();
            cu.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("TiquetDAO", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Flags every detail line of the ticket as having had its receipt printed. It uses the same
     * rawQuery-then-moveToFirst pattern as aparcar so that the UPDATE actually runs.
     */
    public void comprovantImpres(Tiquet tiquet) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            String query = "UPDATE DETALLTIQUETS SET COMPROVANTIMPRES = 1 WHERE IDTIQUET = ?";
            String[] where = {tiquet.getId().toString()};
            Cursor cu = db.rawQuery(query, where);
            cu.moveToFirst();
            cu.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("TiquetDAO", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Soft-deletes the ticket and hard-deletes its lines, complements and combinations in a single
     * transaction. It returns false only when an exception escapes, and in that case none of the
     * steps are kept. notificar decides whether the deletion is passed on through IntercanviDAO,
     * and impresCuina is handed to that call unchanged. sync calls this with notificar false and
     * netejarAjuntades true.
     */
    public boolean delete(Tiquet tiquet, boolean notificar, boolean impresCuina, boolean netejarAjuntades) {
        boolean z = true;
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            // The ticket row itself is kept with ESBORRAT set, so estaEsborrat can still see it
            // and idLliure will not hand its ID out again.
            tiquet.setEsborrat(true);
            db.update("TIQUETS", tiquet.getContentValues(), "ID=?", new String[]{tiquet.getId().toString()});
            // The child rows are keyed by the ticket's local ID, the same value used in the
            // TIQUETS WHERE clause above.
            db.delete("DETALLTIQUETS", "IDTIQUET=?", new String[]{tiquet.getId().toString()});
            db.delete("COMPLEMENTSTIQUETS", "IDTIQUET = ? ", new String[]{tiquet.getId().toString()});
            db.delete("COMBINATSTIQUET", "IDTIQUET = ? ", new String[]{tiquet.getId().toString()});
            // A table's join marks are cleared only when it has no live tickets left. list skips
            // ESBORRAT rows, so this ticket no longer counts. For example, on table 10 with no
            // other open ticket, the statement becomes UPDATE TAULES SET IDTAULAAJUNTADA = 0 WHERE
            // IDTAULAAJUNTADA = 10, which releases every table that had been joined to table 10.
            if (netejarAjuntades) {
                List<Tiquet> tiquets = new TiquetDAO().list(tiquet.getIdTaula());
                if (tiquets.size() == 0) {
                    String sql = "UPDATE TAULES SET IDTAULAAJUNTADA = 0 WHERE IDTAULAAJUNTADA = ";
                    sql += tiquet.getIdTaula().toString();
                    db.execSQL(sql);
                }
            }
            if (notificar) {
                new IntercanviDAO().ordreEliminarTiquet(tiquet, impresCuina);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("TiquetDAO", e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
        return z;
    }

    /**
     * Empties all ticket data and resets every table's join mark in one transaction. It returns
     * true only when every statement completed and the transaction was marked successful. sync
     * uses this before a full reload.
     */
    public boolean deleteAll() {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        boolean ret = false;
        try {
            db.beginTransactionNonExclusive();
            db.delete("TIQUETS", null, null);
            db.delete("DETALLTIQUETS", null, null);
            db.delete("COMPLEMENTSTIQUETS", null, null);
            db.delete("COMBINATSTIQUET", null, null);
            ContentValues cv = new ContentValues();
            cv.put("IDTAULAAJUNTADA", 0);
            db.update("TAULES", cv, null, null);
            db.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            Log.e("TiquetDAO", e.getMessage());
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Reloads tickets from the remote database into SQLite. With a null idTiquetTablet every
     * ticket is rebuilt; otherwise only the ticket identified by (idTabletAltaTiquet,
     * idTiquetTablet) is rebuilt, and both values must then be non-null. Local data is removed
     * only after the remote query has returned a result set. It returns true once the rows have
     * been processed, even if storing them failed and was rolled back inside, and false when the
     * query or the local delete fails.
     */
    public boolean sync(MySQLAccess mySQLDirect, Integer idTiquetTablet, Integer idTabletAltaTiquet) {
        boolean resultat = false;

        // The local dining-room list limits which remote tables are fetched; an empty list applies
        // no limit.
        List<Menjador> menjadors = new MenjadorDAO().list();

        List<DetallTiquet> detallsTiquets = new ArrayList<DetallTiquet>();
        // Builds one row per remote detail line. The MAX(IF(DTAT_TAULAJUNTADA=0,...)) columns take
        // their values from the main table's row of the group, while RX_TAULESAJUNTADES gathers,
        // as a comma list cut to 100 characters, the numbers of the tables joined to it. Rows
        // whose status is 'H' or whose creating tablet is negative are left out.
        String query = "" +
                "SELECT " +
                "       LEFT(GROUP_CONCAT(IF(DTAT_TAULAJUNTADA>0,DTAT_TAULA, '') SEPARATOR ','),100) AS RX_TAULESAJUNTADES " +
                "       ," +
                "       MAX(IF(DTAT_TAULAJUNTADA=0,DTAT_TAULA,  0)) AS DTAT_TAULA" +
                "       ,MAX(IF(DTAT_TAULAJUNTADA=0,DTAT_MENJADOR,  0)) AS DTAT_MENJADOR " +
                "       ,MAX(IF(DTAT_TAULAJUNTADA=0,DTAT_ULTIMPLATCUINA,  0)) AS DTAT_ULTIMPLATCUINA " +
                "       ,MAX(IF(DTAT_TAULAJUNTADA=0,DTAT_ESTAT,  '')) AS DTAT_ESTAT " +
                "       ,MAX(IF(DTAT_TAULAJUNTADA=0,DTAT_COMENSALS,  0)) AS DTAT_COMENSALS " +
                "    ,MAX(DTAT_TAULAJUNTADA) AS DTAT_TAULAJUNTADA" +
                "               ," +
                "       INTQ_IDTABLETALTATIQUET" +
                "                               ," +
                "       INTQ_IDTIQUETTABLET" +
                "                                   ," +
                "       ALBA_DTEC" +
                "                                             ," +
                "       ALBA_DTECCODI" +
                "                                         ," +
                "       ALBA_OPERARI" +
                "                                          ," +
                "       ALBA_FACTURA" +
                "                                          ," +
                "       ALBA_PRECOMANDA" +
                "                                       ," +
                "       DEAL_DETALL" +
                "                                           ," +
                "       DEAL_ARTICLE" +
                "                                          ," +
                "       ARTI_DESCRIPCIO" +
                "                                       ," +
                "       ARTI_TIPUS" +
                "                                            ," +
                "       DEAL_DESCRIPCIO" +
                "                                       ," +
                "       DEAL_QUANTITAT" +
                "                                        ," +
                "       DEAL_PREUIVAINCLOS" +
                "                                    ," +
                "       DEAL_ORDREPLAT" +
                "                                        ," +
                "       DEAL_OPERARI" +
                "                                          ," +
                "       DEAL_IMPRESCOMPROVANT" +
                "                                 ," +
                "       DEAL_INVITACIO" +
                "                                        ," +
                "       DEAL_DTEC" +
                "                                             ," +
                "       INTD_IDTABLET" +
                "                                         ," +
                "       INTD_IDTABLETLINIA" +
                "                                    ," +
                "       DEAL_PARE" +
                "                                             ," +
                "       DEAL_ORDRECADIRA" +
                "                                      ," +
                "       DEAL_GRUPTPV" +
                "                                          ," +
                "       DEAL_BOTOTPV" +
                "                                             " +
                "   FROM DESGLOSTAULESTPV" +
                "                                         " +
                "   LEFT JOIN INTERCANVITPVMOBILTIQUETS ON INTQ_CANAL=DTAT_CANAL" +
                "   AND INTQ_ALBARA=DTAT_TIQUET" +
                "                                   AND INTQ_DIARI=DTAT_DIARI" +
                "                                     AND INTQ_ANY=DTAT_ANY" +
                "                                        " +
                "   LEFT JOIN ALBARANS                  ON ALBA_CANAL=INTQ_CANAL" +
                "   AND ALBA_ALBARA=INTQ_ALBARA" +
                "                                   AND ALBA_DIARI=INTQ_DIARI" +
                "                                     AND ALBA_ANY=INTQ_ANY" +
                "                                        " +
                "   LEFT JOIN DETALLALBARANS ON INTQ_CANAL=DEAL_CANAL" +
                "          AND INTQ_ALBARA=DEAL_ALBARA" +
                "                               AND INTQ_DIARI=DEAL_DIARI" +
                "                                 AND INTQ_ANY=DEAL_ANY" +
                "                                    " +
                "   LEFT JOIN ARTICLES ON ARTI_ARTICLE=DEAL_ARTICLE" +
                "           LEFT JOIN FAMILIES ON ARTI_FAMILIA = FAMI_FAMILIA" +
                "       \t LEFT JOIN GRUPS ON ARTI_GRUP = GRUP_GRUP" +
                "                   LEFT JOIN SUBGRUPS ON ARTI_SUBGRUP = SUGR_SUBGRUP" +
                "         LEFT JOIN INTERCANVITPVMOBILTIQUETSDETALL" +
                "                        ON DEAL_DETALL = INTD_IDDETALLPRIGEST" +
                "                                    " +
                "   WHERE DTAT_ESTAT<>'H' AND INTQ_IDTABLETALTATIQUET>=0" +
                "     ";
        // The two ID values are concatenated straight into the SQL text rather than bound as
        // parameters.
        if (idTiquetTablet != null) {
            query += " AND INTQ_IDTIQUETTABLET=" + idTiquetTablet.toString();
            query += " AND INTQ_IDTABLETALTATIQUET=" + idTabletAltaTiquet.toString();
        }

        // Adds one OR term per local dining room. For ids 1 and 4 the fragment is " AND
        // (DTAT_MENJADOR=1 OR DTAT_MENJADOR=4)".
        if (menjadors.size() > 0) {
            query += " AND (";
            boolean inici = true;
            for (Menjador mj : menjadors) {
                if (inici) inici = false;
                else query += " OR ";
                query += "DTAT_MENJADOR=" + mj.getId();
            }
            query += ")";
        }

        // Grouping by ticket pair and DEAL_DETALL collapses the joined rows to one per detail
        // line.
        query += " GROUP BY INTQ_IDTIQUETTABLET, INTQ_IDTABLETALTATIQUET, DEAL_DETALL";
        // Sorting by ticket pair first is required, because the loop below starts a new Tiquet
        // every time the pair changes. Unsorted rows would persist the same ticket several times.
        // Within a ticket, DEAL_ORDENACIO decides the order in which lines are stored.
        query += " ORDER BY INTQ_IDTIQUETTABLET, INTQ_IDTABLETALTATIQUET, ";
        query += "          DEAL_ORDENACIO, DEAL_DETALL                   ";

        try {
            ResultSet rs = mySQLDirect.query(query);
            if (rs != null) {
                // The local delete commits in its own transaction before the insert transaction
                // begins, so if storing fails later the affected tickets are missing locally until
                // the next successful sync.
                if (idTiquetTablet == null) {
                    if (!deleteAll()) return false;
                } else {
                    Tiquet tiquet = find(idTabletAltaTiquet, idTiquetTablet);
                    if (tiquet != null) {
                        if (!delete(tiquet, false, false, true)) return false;
                    }
                }

                // Every ticket, line and combination of this sync is written inside this single
                // transaction through the persist(db, ...) overloads, so a failure on any row
                // discards the whole batch.
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                db.beginTransactionNonExclusive();
                try {
                    // Holds the ticket pair of the previous row; -1 stands for "no ticket yet",
                    // and tiquet == null covers the first row as well.
                    Integer AIdtt = -1;
                    Integer AIdtat = -1;
                    Tiquet tiquet = null;
                    while (rs.next()) {

                        String taulesAjuntades = MySQLAccess.getString(rs, "RX_TAULESAJUNTADES");
                        Integer idt = MySQLAccess.getInt(rs, "DTAT_TAULA");
                        Integer idtat = MySQLAccess.getInt(rs, "INTQ_IDTABLETALTATIQUET");
                        Integer idtt = MySQLAccess.getInt(rs, "INTQ_IDTIQUETTABLET");
                        Integer upc = MySQLAccess.getInt(rs, "DTAT_ULTIMPLATCUINA");
                        String estat = MySQLAccess.getString(rs, "DTAT_ESTAT");
                        Integer taulaAjuntada = MySQLAccess.getInt(rs, "DTAT_TAULAJUNTADA");
                        Integer idOperari = MySQLAccess.getInt(rs, "ALBA_OPERARI");
                        BigDecimal dte = MySQLAccess.getBigDecimal(rs, "ALBA_DTEC");
                        Integer idDte = MySQLAccess.getInt(rs, "ALBA_DTECCODI");
                        Integer comensals = MySQLAccess.getInt(rs, "DTAT_COMENSALS");
                        String precomanda = MySQLAccess.getString(rs, "ALBA_PRECOMANDA");
                        // Only T, C and O are kept as status values, and anything else, including
                        // null, becomes L. For example, "X" is stored as "L".
                        if (estat == null) estat = "L";
                        else if (!(estat.equals("T") || estat.equals("C") || estat.equals("O"))) {
                            estat = "L";
                        }

                        // When the group has joined tables, each listed table is pointed at the
                        // main table and the ticket is filed under the main table. For example,
                        // RX_TAULESAJUNTADES "12,13" with DTAT_TAULAJUNTADA 10 sets
                        // IDTAULAAJUNTADA 10 on tables 12 and 13, and the ticket's table becomes
                        // 10.
                        if (taulesAjuntades != null) {
                            if (taulesAjuntades.trim().length() != 0) {
                                // The list can contain empty entries, because rows of the main
                                // table add '' to GROUP_CONCAT. Integer.valueOf throws on them,
                                // the catch turns that into a null table, and the entry is
                                // skipped.
                                List<String> ta = Arrays.asList(taulesAjuntades.split(","));
                                for (String t : ta) {
                                    TaulaDAO taulaDAO = new TaulaDAO();
                                    Taula taula = null;
                                    try {
                                        taula = taulaDAO.find(Integer.valueOf(t));
                                    } catch (Exception e) {
                                        taula = null;
                                    }
                                    if (taula != null) {
                                        taula.setIdTaulaAjuntada(taulaAjuntada);
                                        taulaDAO.update(taula);
                                    }
                                }
                                idt = taulaAjuntada;
                            }
                        }

                        // A new ticket is started when the (ticket number, tablet) pair differs
                        // from the previous row. Its header fields come from the first row of its
                        // group, since the rows that follow only add lines.
                        if ((tiquet == null) || (!(AIdtt.equals(idtt) && AIdtat.equals(idtat)))) {
                            AIdtt = idtt;
                            AIdtat = idtat;
                            tiquet = new Tiquet();
                            tiquet.setIdTablet(idtat);
                            tiquet.setIdTiquet(idtt);
                            tiquet.setIdTaula(idt);
                            tiquet.setUltimPlatCuina(upc);
                            tiquet.setEstat(estat);
                            tiquet.setIdOperari(idOperari);
                            tiquet.setDte(dte);
                            tiquet.setIdDte(idDte);
                            tiquet.setComensals(comensals);
                            if ("S".equals(precomanda)) tiquet.setPrecomanda(true);
                            else tiquet.setPrecomanda(false);
                            // This persist draws a free local ID when the ticket has none, so
                            // tiquet.getId() is set before the lines below refer to it.
                            persist(db, tiquet);
                        }
                        Integer idTablet = MySQLAccess.getInt(rs, "INTD_IDTABLET");
                        Integer idDetallTiquet = MySQLAccess.getInt(rs, "INTD_IDTABLETLINIA");

                        Integer idGestio = MySQLAccess.getInt(rs, "DEAL_DETALL");
                        // A null DEAL_DETALL means the LEFT JOIN found no detail line, so the
                        // ticket is stored with no lines from this row.
                        if (idGestio != null) {
                            String idArticle = MySQLAccess.getString(rs, "DEAL_ARTICLE");
                            String tipus = MySQLAccess.getStringNotNull(rs, "ARTI_TIPUS");
                            String descripcio1 = MySQLAccess.getStringNotNull(rs, "ARTI_DESCRIPCIO");
                            String descripcio2 = MySQLAccess.getStringNotNull(rs, "DEAL_DESCRIPCIO");
                            BigDecimal quantitat = MySQLAccess.getBigDecimal(rs, "DEAL_QUANTITAT");
                            BigDecimal preu = MySQLAccess.getBigDecimal(rs, "DEAL_PREUIVAINCLOS");
                            BigDecimal dteLin = MySQLAccess.getBigDecimal(rs, "DEAL_DTEC");
                            Integer ordrePlat = MySQLAccess.getInt(rs, "DEAL_ORDREPLAT");
                            Integer idOperariDetall = MySQLAccess.getInt(rs, "DEAL_OPERARI");
                            String idImpresComprovant = MySQLAccess.getString(rs, "DEAL_IMPRESCOMPROVANT");
                            String invitacio = MySQLAccess.getString(rs, "DEAL_INVITACIO");
                            Integer idPareGestio = MySQLAccess.getInt(rs, "DEAL_PARE");
                            Integer ordreCadira = MySQLAccess.getInt(rs, "DEAL_ORDRECADIRA");
                            Integer idFamilia = MySQLAccess.getInt(rs, "DEAL_GRUPTPV");
                            Integer idGrupTPV = MySQLAccess.getInt(rs, "DEAL_BOTOTPV");

                            DetallTiquet dt = tiquetSync(db, tiquet, idTablet, idDetallTiquet,
                                    idArticle, descripcio1, descripcio2, idGestio, quantitat,
                                    preu, dteLin, ordrePlat, idOperariDetall, idImpresComprovant,
                                    tipus, invitacio, idPareGestio, ordreCadira, idGrupTPV, idFamilia);
                            // Only lines that tiquetSync actually created are kept, because
                            // complementsSync needs their local ID and management ID.
                            if (dt != null) detallsTiquets.add((dt));
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // After a failure the transaction is rolled back, so the collected lines are
                    // dropped to keep complementsSync from attaching complements to rows that were
                    // never kept.
                    detallsTiquets.clear();
                    Log.e("tiquetDAO", e.getMessage());
                } finally {
                    db.endTransaction();
                    rs.close();
                }

                // The ticket held as current in Params is reloaded by its pair so that it matches
                // the new local rows. It becomes null if that ticket is no longer live.
                Params p = Params.getInstance();
                Tiquet tiquetActual = p.getTiquetActual();
                if (tiquetActual != null) {
                    Tiquet tiquet2 = find(tiquetActual.getIdTablet(), tiquetActual.getIdTiquet());
                    p.setTiquetActual(tiquet2);
                }
                resultat = true;
            }
        } catch (Exception e) {
            Log.e("tiquetDAO", e.getMessage());
        }
        // Complements are loaded in a second remote query and a separate transaction, only when at
        // least one line was collected.
        if (detallsTiquets.size() > 0) complementsSync(mySQLDirect, detallsTiquets);
        return resultat;
    }

    /**
     * Turns one remote detail row into a local DetallTiquet, stores it in the caller's
     * transaction, and returns it. It returns null without writing anything when the tablet line
     * number is null or 0. A line with a parent management ID is linked to that parent line and
     * also produces a CombinatTiquet row on the parent.
     */
    public DetallTiquet tiquetSync(SQLiteDatabase db, Tiquet tiquet, Integer idTablet, Integer idDetallTiquet,
                                   String idArticle, String descripcio1, String descripcio2,
                                   Integer idGestio, BigDecimal quantitat, BigDecimal preu,
                                   BigDecimal dteLin, Integer ordrePlat, Integer idOperariDetall,
                                   String idImpresComprovant, String tipus, String invitacio,
                                   Integer idPareGestio, Integer ordreCadira, Integer idGrupTPV, Integer idFamilia) {
        DetallTiquet dt = null;
        if (idDetallTiquet != null) {
            if (idDetallTiquet != 0) {
                dt = new DetallTiquet();
                dt.setIdTablet(idTablet);
                dt.setIdDetallTiquet(idDetallTiquet);
                dt.setIdTiquet(tiquet.getId());
                dt.setIdGestio(idGestio);
                dt.setIdArticle(idArticle);

                // The parent is looked up among local lines by management ID, so the link is made
                // only when findIdGestio finds it. The ORDER BY in sync decides whether the parent
                // line is stored before its children.
                if (idPareGestio != 0) {
                    DetallTiquetDAO detallTiquetDAO = new DetallTiquetDAO();
                    DetallTiquet dtPare = detallTiquetDAO.findIdGestio(idPareGestio);
                    if (dtPare != null) {
                        dt.setIdLiniaMenuPare(dtPare.getIdDetallTiquet());
                        dt.setIdMenuPareTablet(dtPare.getIdTablet());
                        // The combination definition for the pair (parent article, this article)
                        // supplies the combination ID when one exists; otherwise the combination
                        // row is saved without that ID.
                        Combinat ct = new CombinatDAO().findArticleSecundari(dtPare.getIdArticle(), dt.getIdArticle());
                        CombinatTiquet cbt = new CombinatTiquet();
                        cbt.setIdTiquet(dtPare.getIdTiquet());
                        cbt.setIdDetallTiquet(dtPare.getId());
                        if (ct != null) cbt.setIdCombinat(ct.getId());
                        cbt.setSeleccionat(true);
                        cbt.setVariacioPreu(preu);
                        // intValue drops the fraction, so a quantity of 2.5 is recorded as menu
                        // quantity 2.
                        cbt.setQuantitatMenu(quantitat.intValue());
                        cbt.setNivellMenu(ordrePlat);
                        cbt.setAparcat(true);
                        new CombinatTiquetDAO().persist(db, cbt);
                        dt.setIdCombinatTiquet(cbt.getId());
                    }
                }

                // Article type A09 shows only the line's own text. Other types show "article, line
                // text", for example "Pizza, sense ceba". When the line text is blank, no
                // description is set here.
                if (tipus.equals("A09")) dt.setDescripcio(descripcio2);
                else {
                    if (descripcio2.trim().length() > 0)
                        dt.setDescripcio(descripcio1 + ", " + descripcio2);
                }
                dt.setIdGrupTPV(idGrupTPV);
                dt.setIdFamilia(idFamilia);
                dt.setQuantitat(quantitat);
                dt.setPreu(preu);
                dt.setDescompte(dteLin);
                dt.setOrdrePlat(ordrePlat);
                dt.setIdOperari(idOperariDetall);
                dt.setAparcat(true);
                dt.setOrdreCadira(ordreCadira);
                // In these flags "S" means yes, and every other value means no.
                if (idImpresComprovant.equals("S")) dt.setComprovantImpres(true);
                else dt.setComprovantImpres(false);
                if (invitacio.equals("S")) dt.setInvitacio(true);
                else dt.setInvitacio(false);

                // Every synced line is stored as parked, with the same ticket and transaction as
                // the ticket header.
                new DetallTiquetDAO().persist(db, tiquet, dt, false, false, "","", null);
            }
        }
        return dt;
    }

    /**
     * Fetches the remote complement values for the given lines and stores them as local
     * ComplementTiquet rows in one transaction. Each remote row is matched to its line by
     * management ID, and the field type decides how many rows are written and what they hold. A
     * failure rolls back every complement of this call.
     */
    public void complementsSync(MySQLAccess mySQLDirect, List<DetallTiquet> detallsTiquets) {

        ComplementTiquetDAO ctDAO = new ComplementTiquetDAO();
        ComplementDAO cDAO = new ComplementDAO();
        DetallComplementDAO dcDAO = new DetallComplementDAO();

        String query =
                "" +
                        "SELECT        DCAR_TIPUS, DCAR_NOMCAMP, DCAR_COMPLEMENTARTICLE," +
                        "       DCAR_DETALL, ARCC_VALORCAMPTEXTE, ARCC_VALORCAMPLLISTA," +
                        "       ARCC_VALORCAMPLLISTA2, ARCC_VALORCAMPLLISTA3, ARCC_VALORCAMPLLISTA4, " +
                        "       ARCC_VALORCAMPLLISTA5, ARCC_VALORCAMPLLISTA6, ARCC_VALORCAMPLLISTA7, " +
                        "       ARCC_VALORCAMPLLISTA8, ARCC_DETALLALBARA " +
                        "  FROM ARTICLESCAMPSCOMPLEMENTS " +
                        "  LEFT JOIN DETALLCOMPLEMENTSARTICLES ON (DCAR_DETALL=ARCC_DETALLCOMPLEMENTARTICLE) "
                        + "WHERE ";

        // Builds one OR term per line. For management IDs 101 and 102 the condition reads
        // ARCC_DETALLALBARA=101 OR ARCC_DETALLALBARA=102. The list comes only from sync, and only
        // when it is non-empty, so the WHERE clause is never left blank.
        String where = "";
        for (DetallTiquet dt : detallsTiquets) {
            if (where.length() > 0) where += " OR ";
            where += "ARCC_DETALLALBARA=" + dt.getIdGestio().toString();
        }
        query += where;
        try {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            ResultSet rs = mySQLDirect.query(query);
            if (rs != null) {
                db.beginTransactionNonExclusive();
                try {
                    while (rs.next()) {
                        Integer idGestio = MySQLAccess.getInt(rs, "ARCC_DETALLALBARA");
                        Integer idDetall = MySQLAccess.getInt(rs, "DCAR_DETALL");
                        String tipus = MySQLAccess.getString(rs, "DCAR_TIPUS");
                        String nomCamp = MySQLAccess.getString(rs, "DCAR_NOMCAMP");
                        DetallTiquet detallTiquet = null;
                        // The first line whose management ID equals the row's ARCC_DETALLALBARA
                        // receives the complement.
                        for (DetallTiquet dt : detallsTiquets) {
                            if (dt.getIdGestio().equals(idGestio)) {
                                detallTiquet = dt;
                                break;
                            }
                        }
                        String valorCampText = MySQLAccess.getStringNotNull(rs, "ARCC_VALORCAMPTEXTE");
                        Integer valorCampLlista = MySQLAccess.getInt(rs, "ARCC_VALORCAMPLLISTA");
                        Integer valorCampLlista2 = MySQLAccess.getInt(rs, "ARCC_VALORCAMPLLISTA2");
                        Integer valorCampLlista3 = MySQLAccess.getInt(rs, "ARCC_VALORCAMPLLISTA3");
                        Integer valorCampLlista4 = MySQLAccess.getInt(rs, "ARCC_VALORCAMPLLISTA4");
                        Integer valorCampLlista5 = MySQLAccess.getInt(rs, "ARCC_VALORCAMPLLISTA5");
                        Integer valorCampLlista6 = MySQLAccess.getInt(rs, "ARCC_VALORCAMPLLISTA6");
                        Integer valorCampLlista7 = MySQLAccess.getInt(rs, "ARCC_VALORCAMPLLISTA7");
                        Integer valorCampLlista8 = MySQLAccess.getInt(rs, "ARCC_VALORCAMPLLISTA8");
                        ComplementTiquet ct = new ComplementTiquet();
                        // The same ComplementTiquet object is reused for every save of this row,
                        // so its ID is cleared again before each gravarComplement call.
                        ct.setId(null);
                        ct.setIdTiquet(detallTiquet.getIdTiquet());
                        ct.setIdDetallTiquet(detallTiquet.getId());
                        ct.setIdComplement(idDetall);
                        // Type T is free text. The complement is active only when the text is not
                        // blank, carries no option ID, and has no price change.
                        if ("T".equals(tipus)) {
                            ct.setIdDetallComplement(0);
                            if (valorCampText.trim().length() > 0) {
                                ct.setTextComplement(valorCampText);
                                ct.setEstat(true);
                            } else {
                                ct.setEstat(false);
                            }
                            ct.setVariacioPreu(new BigDecimal(0));
                            ct.setId(null);
                            gravarComplement(db, detallTiquet, ctDAO, ct);
                        } else if ("B".equals(tipus)) {
                            ct.setIdDetallComplement(0);
                            ct.setTextComplement(nomCamp);
                            if ("S".equals(valorCampText.trim())) ct.setEstat(true);
                            else ct.setEstat(false);
                            ct.setVariacioPreu(new BigDecimal(0));
                            ct.setId(null);
                            gravarComplement(db, detallTiquet, ctDAO, ct);
                        } else if ("L".equals(tipus) || "M".equals(tipus)) {
                            Complement c = cDAO.find(idDetall);
                            BigDecimal variacioPreu1 = null;
                            if (c != null) variacioPreu1 = c.getVariacioPreu();
                            else variacioPreu1 = new BigDecimal(0);

                            // A slot's price change is the complement's change plus the option's
                            // change, where a missing record counts as 0. For example, 0.50 plus
                            // 1.20 gives 1.70.
                            if (valorCampLlista > 0) {
                                DetallComplement dc = dcDAO.find(valorCampLlista);
                                BigDecimal variacioPreu2 = null;
                                if (dc != null) variacioPreu2 = dc.getVariacioPreu();
                                else variacioPreu2 = new BigDecimal(0);
                                ct.setIdDetallComplement(valorCampLlista);
                                if (dc != null) ct.setTextComplement(dc.getDescripcio());
                                ct.setEstat(true);
                                ct.setVariacioPreu(variacioPreu1.add(variacioPreu2));
                                ct.setId(null);
                                gravarComplement(db, detallTiquet, ctDAO, ct);
                            }
                            // Slots 2 to 8 repeat the first slot's steps with their own option ID.
                            if (valorCampLlista2 > 0) {
                                DetallComplement dc = dcDAO.find(valorCampLlista2);
                                BigDecimal variacioPreu2 = null;
                                if (dc != null) variacioPreu2 = dc.getVariacioPreu();
                                else variacioPreu2 = new BigDecimal(0);
                                ct.setIdDetallComplement(valorCampLlista2);
                                if (dc != null) ct.setTextComplement(dc.getDescripcio());
                                ct.setEstat(true);
                                ct.setVariacioPreu(variacioPreu1.add(variacioPreu2));
                                ct.setId(null);
                                gravarComplement(db, detallTiquet, ctDAO, ct);
                            }
                            if (valorCampLlista3 > 0) {
                                DetallComplement dc = dcDAO.find(valorCampLlista3);
                                BigDecimal variacioPreu2 = null;
                                if (dc != null) variacioPreu2 = dc.getVariacioPreu();
                                else variacioPreu2 = new BigDecimal(0);
                                ct.setIdDetallComplement(valorCampLlista3);
                                if (dc != null) ct.setTextComplement(dc.getDescripcio());
                                ct.setEstat(true);
                                ct.setVariacioPreu(variacioPreu1.add(variacioPreu2));
                                ct.setId(null);
                                gravarComplement(db, detallTiquet, ctDAO, ct);
                            }
                            if (valorCampLlista4 > 0) {
                                DetallComplement dc = dcDAO.find(valorCampLlista4);
                                BigDecimal variacioPreu2 = null;
                                if (dc != null) variacioPreu2 = dc.getVariacioPreu();
                                else variacioPreu2 = new BigDecimal(0);
                                ct.setIdDetallComplement(valorCampLlista4);
                                if (dc != null) ct.setTextComplement(dc.getDescripcio());
                                ct.setEstat(true);
                                ct.setVariacioPreu(variacioPreu1.add(variacioPreu2));
                                ct.setId(null);
                                gravarComplement(db, detallTiquet, ctDAO, ct);
                            }
                            if (valorCampLlista5 > 0) {
                                DetallComplement dc = dcDAO.find(valorCampLlista5);
                                BigDecimal variacioPreu2 = null;
                                if (dc != null) variacioPreu2 = dc.getVariacioPreu();
                                else variacioPreu2 = new BigDecimal(0);
                                ct.setIdDetallComplement(valorCampLlista5);
                                if (dc != null) ct.setTextComplement(dc.getDescripcio());
                                ct.setEstat(true);
                                ct.setVariacioPreu(variacioPreu1.add(variacioPreu2));
                                ct.setId(null);
                                gravarComplement(db, detallTiquet, ctDAO, ct);
                            }
                            if (valorCampLlista6 > 0) {
                                DetallComplement dc = dcDAO.find(valorCampLlista6);
                                BigDecimal variacioPreu2 = null;
                                if (dc != null) variacioPreu2 = dc.getVariacioPreu();
                                else variacioPreu2 = new BigDecimal(0);
                                ct.setIdDetallComplement(valorCampLlista6);
                                if (dc != null) ct.setTextComplement(dc.getDescripcio());
                                ct.setEstat(true);
                                ct.setVariacioPreu(variacioPreu1.add(variacioPreu2));
                                ct.setId(null);
                                gravarComplement(db, detallTiquet, ctDAO, ct);
                            }
                            if (valorCampLlista7 > 0) {
                                DetallComplement dc = dcDAO.find(valorCampLlista7);
                                BigDecimal variacioPreu2 = null;
                                if (dc != null) variacioPreu2 = dc.getVariacioPreu();
                                else variacioPreu2 = new BigDecimal(0);
                                ct.setIdDetallComplement(valorCampLlista7);
                                if (dc != null) ct.setTextComplement(dc.getDescripcio());
                                ct.setEstat(true);
                                ct.setVariacioPreu(variacioPreu1.add(variacioPreu2));
                                ct.setId(null);
                                gravarComplement(db, detallTiquet, ctDAO, ct);
                            }
                            if (valorCampLlista8 > 0) {
                                DetallComplement dc = dcDAO.find(valorCampLlista8);
                                BigDecimal variacioPreu2 = null;
                                if (dc != null) variacioPreu2 = dc.getVariacioPreu();
                                else variacioPreu2 = new BigDecimal(0);
                                ct.setIdDetallComplement(valorCampLlista8);
                                if (dc != null) ct.setTextComplement(dc.getDescripcio());
                                ct.setEstat(true);
                                ct.setVariacioPreu(variacioPreu1.add(variacioPreu2));
                                ct.setId(null);
                                gravarComplement(db, detallTiquet, ctDAO, ct);
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    rs.close();
                }
            }
        } catch (Exception e) {
            Log.e("tiquetDAO", e.getMessage());
        }
    }

    /**
     * A line that belongs to a menu (a non-zero idLiniaMenuPare) gets the complement twice: once
     * on the parent menu line with the combination link, and once on the line itself with
     * combination 0. Any other line gets a single row.
     */
    private void gravarComplement(SQLiteDatabase db, DetallTiquet detallTiquet, ComplementTiquetDAO ctDAO, ComplementTiquet ct) {
        if (detallTiquet.getIdLiniaMenuPare() != null) {
            if (detallTiquet.getIdLiniaMenuPare() != 0) {
                DetallTiquet dtPare = new DetallTiquetDAO().find(detallTiquet.getIdMenuPareTablet(), detallTiquet.getIdLiniaMenuPare());
                ct.setIdCombinatTiquet(detallTiquet.getIdCombinatTiquet());
                // The parent is found by its tablet and tablet line number, the values tiquetSync
                // copied from the parent detail.
                ct.setIdDetallTiquet(dtPare.getId());
                ctDAO.persist(db, ct);
                // Before the second save the object is pointed back at this line, the combination
                // link is removed, and its ID is cleared, so a second row is written instead of
                // the first one being reused.
                ct.setIdDetallTiquet(detallTiquet.getId());
                ct.setIdCombinatTiquet(0);
                ct.setId(null);
                ctDAO.persist(db, ct);
            } else ctDAO.persist(db, ct);
        } else ctDAO.persist(db, ct);
    }

    /**
     * Reduces the live tickets of a table to a single number from tablet, ticket number, article,
     * quantity and price of each line. It returns 0 when the table has no lines. Because the lines
     * are combined by XOR, the order of tickets and lines does not change the result.
     */
    @SuppressLint("DefaultLocale")
    public long hashTaula(Integer idTaula) {

        List<Tiquet> tiquets = list(idTaula);
        // Starts empty; the first line supplies the initial bytes, and every later line is XORed
        // into them position by position.
        byte[] xorLinies = new byte[0];
        int nLinies = 0;
        for (Tiquet tiquet : tiquets) {
            List<DetallTiquet> detallsTiquet = tiquet.getDetallsTiquet(true);
            for (DetallTiquet detallTiquet : detallsTiquet) {
                // Fixed-width text per line, with quantity and price scaled by 1000 and truncated
                // to int. For tablet 3, ticket 125, article "A1", quantity 2 and price 1.5, the
                // text is "0003", "0000000125", "A1" padded with spaces to 15 characters,
                // "000000002000" and "000000001500", 53 characters in all.
                String linia = String.format("%04d%010d%-15s%012d%012d",
                        tiquet.getIdTablet(),
                        tiquet.getIdTiquet(),
                        detallTiquet.getIdArticle(),
                        detallTiquet.getQuantitat().multiply(new BigDecimal(1000)).intValue(),
                        detallTiquet.getPreu().multiply(new BigDecimal(1000)).intValue());
                if (xorLinies.length == 0) xorLinies = linia.getBytes();
                else {
                    // The index runs over the new line's characters, each taken as its low byte
                    // through the byte cast.
                    for (int n = 0; n < linia.length(); n++) {
                        xorLinies[n] = (byte) (xorLinies[n] ^ linia.charAt(n));
                    }
                }
                nLinies++;
            }
        }
        // nLinies rather than the array length decides the zero case, so a table with tickets but
        // no lines also gives 0.
        return nLinies > 0 ? dbj2Hash(xorLinies) : 0;
    }

    // djb2 hash (hash * 33 + byte), kept within 32 bits
    public static long dbj2Hash(byte[] value) {

        // 5381 is the djb2 starting value, so an empty array hashes to 5381.
        BigInteger hash = BigInteger.valueOf(5381);
        BigInteger mask = new BigInteger("FFFFFFFF", 16);

        for (int i = 0; i < value.length; i++) {
            // Each step computes hash * 32 + hash + byte, which is hash * 33 + byte, masking to 32
            // bits after every operation. Bytes are signed, so values at or above 0x80 subtract,
            // and the mask brings the result back into 0 to 2^32 - 1. For one byte 'A' (65): 5381
            // * 33 + 65 = 177638.
            hash = hash.shiftLeft(5).and(mask).add(hash).and(mask).add(BigInteger.valueOf(value[i])).and(mask);
        }
        // The mask keeps the value within 32 unsigned bits, so it always fits in a non-negative
        // long.
        return hash.longValue();
    }
}
