package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.galdazo.flyingfeet.etc.DbHelper;
import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;
import com.galdazo.flyingfeet.etc.Sync;
import com.galdazo.flyingfeet.etc.Utils;
import com.galdazo.flyingfeet.etc.UtilsMenu;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TaulaDAO {

    /**
     * Returns the table with the given ID, or null when no row matches. Only the first row is
     * read, since ID is the primary key of TAULES.
     */
    public Taula find(Integer idTaula) {

        // Preparar l'objecte de base de dades
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        String query = "SELECT * FROM TAULES WHERE ID = ?";

        // Executar el query
        Cursor cursor = db.rawQuery(query, new String[] {idTaula.toString()});

        // Ens situem a la primera fila
        cursor.moveToFirst();

        Taula obj = null ;

        // After moveToFirst on an empty result the cursor is already past the end, so this check
        // is what separates "not found" from a real row.
        if (!cursor.isAfterLast())
        {
            // Crear l'objecte
            obj = new Taula();

            // Omplir l'objecte amb les dades que conté el cursor
            obj.populate(cursor);
        }

        // The cursor is closed on both paths; the returned object holds copied values and does not
        // depend on the cursor.
        cursor.close();

        return obj;

    }

    /**
     * Tables of one dining room. The sort is by description, then by ID length, then by ID, so IDs
     * written as text order naturally: for example "2" comes before "10" because length 1 sorts
     * before length 2.
     */
    public List<Taula> list(Integer idMenjador) {
        // Preparar l'objecte de base de dades
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        List<Taula> llista = new ArrayList<Taula>();

        // This ordering matches the ORDER BY used when TAULES is rebuilt in sync, so the list and
        // the stored rows keep the same sequence.
        String query = "SELECT * FROM TAULES WHERE IDMENJADOR = ? ORDER BY DESCRIPCIO, LENGTH(ID), ID";

        // Executar el query
        Cursor cursor = db.rawQuery(query, new String[] {idMenjador.toString()});

        // Ens situem a la primera fila
        cursor.moveToFirst();

        // Si el cursor "after last" és true voldrà dir que no hi ha cap registre
        while(!cursor.isAfterLast()) {
            // Crear l'objecte
            Taula obj = new Taula();

            // Omplir l'objecte amb les dades que conté el cursor
            obj.populate(cursor);

            // Afegir-lo a la llista
            llista.add(obj);

            // Ens movem al següent
            cursor.moveToNext();
        }
        // Tancar el cursor
        cursor.close();
        return llista;

    }

    /**
     * Lists the tables whose IDTAULAAJUNTADA points at the given table, meaning the tables that
     * were joined into it. The given table itself is not included unless it points at itself.
     */
    public List<Taula> listTaulesAjuntades(Taula taula) {
        // Preparar l'objecte de base de dades
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        List<Taula> llista = new ArrayList<Taula>();
        String query = "SELECT * FROM TAULES WHERE IDTAULAAJUNTADA = ? ";

        // Executar el query
        Cursor cursor = db.rawQuery(query, new String[] { taula.getId().toString() });

        // Ens situem a la primera fila
        cursor.moveToFirst();

        // Si el cursor "after last" és true voldrà dir que no hi ha cap registre
        while(!cursor.isAfterLast())
        {
            // Crear l'objecte
            Taula obj = new Taula();

            // Omplir l'objecte amb les dades que conté el cursor
            obj.populate(cursor);

            // Afegir-lo a la llista
            llista.add(obj);

            // Ens movem al següent
            cursor.moveToNext();
        }

        // Tancar el cursor
        cursor.close();

        return llista;

    }

    /**
     * True when at least one table is joined into the given one. Unlike the listing methods there
     * is no moveToFirst here. A fresh cursor reports isAfterLast only when it has no rows, so the
     * empty case still gives false.
     */
    public boolean teTaulesAjuntades(Taula taula)
    {
        // Preparar l'objecte de base de dades
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        boolean resultat = false;
        String query = "SELECT * FROM TAULES WHERE IDTAULAAJUNTADA = ? ";

        // Executar el query
        Cursor cursor = db.rawQuery(query, new String[] { taula.getId().toString() });

        // Si el cursor "after last" és false voldrà dir que el registre existeix
        if(!cursor.isAfterLast())
        {
            resultat = true;
        }

        // Tancar el cursor
        cursor.close();

        return resultat;
    }

    /**
     * Undoes every join at once. Passing a null where clause makes the update touch every row of
     * TAULES, and 0 is the value this class uses for "not joined".
     */
    public void netejaTaulesAjuntades() {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        try {
            // Iniciar una transaccio
            db.beginTransactionNonExclusive();

            ContentValues cv = new ContentValues();

            cv.put("IDTAULAAJUNTADA", 0 );

            db.update("TAULES", cv, null, null );
            // Emplenar la base de dades si ha anat tot bé
            db.setTransactionSuccessful();

        } catch (Exception e) {
            // On failure only the log is written. endTransaction without setTransactionSuccessful
            // rolls the update back, so no row is left half cleared.
            Log.e("TaulaDAO", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Undoes only the joins that target the given table. The given table's own IDTAULAAJUNTADA is
     * left as it is.
     */
    public void netejaTaulesAjuntades(Taula taula) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        try {
            // Iniciar una transaccio
            db.beginTransactionNonExclusive();

            ContentValues cv = new ContentValues();

            cv.put("IDTAULAAJUNTADA", 0 );

            db.update("TAULES", cv, "IDTAULAAJUNTADA=?", new String[] { taula.getId().toString() });
            // Emplenar la base de dades si ha anat tot bé
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e("TaulaDAO", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites the row that has the table's ID with all of the object's values, so every field
     * of the object must already be filled in, not only the changed ones.
     */
    public void update(Taula taula) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        try {
            // Iniciar una transaccio
            db.beginTransactionNonExclusive();

            db.update("TAULES", taula.getContentValues(), "ID=?", new String[] { taula.getId().toString() });

            // Emplenar la base de dades si ha anat tot bé
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e("TaulaDAO",  e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Moves the open ticket of the origin table onto the destination and marks the origin as
     * joined to it. The notificar flag decides whether the join order is also sent through
     * IntercanviDAO.
     */
    public void ajuntarTaula(Taula taulaOrigen, Taula taulaDesti, boolean notificar) {

        TiquetDAO tiquetDAO = new TiquetDAO();

        // taules ajuntades
        List<Tiquet> tiquetsOrigen = tiquetDAO.list(taulaOrigen.getId());
        List<Tiquet> tiquetsDesti = tiquetDAO.list(taulaDesti.getId());

        DetallTiquetDAO dtDAO = new DetallTiquetDAO();
        ComplementTiquetDAO cpltDAO = new ComplementTiquetDAO();
        CombinatTiquetDAO cbntDAO = new CombinatTiquetDAO();

        // Si la taula original té un tiquet obert
        if (tiquetsOrigen.size() != 0)
        {
            // Only the first open ticket of each table is taken into account.
            Tiquet tiquetOrigen = tiquetsOrigen.get(0);

            List<DetallTiquet> detallOrigen = tiquetOrigen.getDetallsTiquet(false);

            // Si la taula de destí també té tiquet obert
            if(tiquetsDesti.size() != 0)
            {
                // Copiar les línies del tiquet original
                Tiquet tiquetDesti = tiquetsDesti.get(0);


                // Each top-level line is copied onto the destination ticket. Child lines of menus
                // are skipped because fesLinies rebuilds them further down.
                for(DetallTiquet dt : detallOrigen )
                {
                    // No copiem les línies filles dels menús
                    if (dt.getIdLiniaMenuPare() != null && dt.getIdLiniaMenuPare() != 0)
                        continue;

                    DetallTiquet dtc = dt.clone() ;

                    // Asignar la nova linia.
                    dtc.setId(null);
                    // The copy gets a null ID so persisting it creates a new row, and IdGestio is
                    // reset to 0 for the new line.
                    dtc.setIdGestio(0);
                    dtc.setIdTiquet(tiquetDesti.getId());

                    // Persistir la nova linia
                    dtDAO.persist(tiquetDesti, dtc, false, false, "AT", "", null);

                    List<CombinatTiquet> cbst = cbntDAO.list(dt.getId());
                    // Per cada combinat de la línia
                    for (CombinatTiquet ct : cbst) {
                        // The old combinat ID is kept before it is cleared, because the
                        // complements are looked up by the source line together with that old ID.
                        Integer idCombinatAntic = ct.getId();
                        ct.setId(null);
                        ct.setIdTiquet(tiquetDesti.getId());
                        // This relies on dtDAO.persist having written the new ID back into dtc;
                        // otherwise the children would be linked to a null line.
                        ct.setIdDetallTiquet(dtc.getId());
                        cbntDAO.persist(ct);

                        List<ComplementTiquet> cpst = cpltDAO.list(dt.getId(), idCombinatAntic);


                        for (ComplementTiquet comple : cpst) {
                            // Asignació manual a la nova línia de tiquet.
                            comple.setId(null);
                            comple.setIdTiquet(tiquetDesti.getId());
                            comple.setIdDetallTiquet(dtc.getId());
                            // ct.getId() is read after cbntDAO.persist, so the complements attach
                            // to the newly inserted combinat and not to the source one.
                            comple.setIdCombinatTiquet(ct.getId());
                            cpltDAO.persist(comple);
                        }

                    }
                    // Complements de la línia
                    if (!dtc.getArticle().getTipus().equals("A11")) {
                        cpltDAO.copiar(cpltDAO.list3(dt.getId()), dtc);
                    }
                    // Si l'article és un menú
                    if (dtc.getArticle().getTipus().equals("A11")) {
                        UtilsMenu.fesLinies(tiquetDesti, dtc, false);
                    }
                }
                // Eliminar el tiquet original
                new TiquetDAO().delete(tiquetOrigen, false, false, false);
            }
            else // Si la taula de destí no té tiquet simplement modificarem l'Id
            {
                // With no ticket on the destination, the origin ticket is reassigned as it is, so
                // no lines are copied and nothing is deleted.
                tiquetOrigen.setIdTaula(taulaDesti.getId());
                new TiquetDAO().persist(tiquetOrigen);
            }
        }

        // Ara canviem l'estat d'ajuntada en el ContentValues de la taulaOrigen

        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

        try {
            // Iniciar una transaccio
            db.beginTransactionNonExclusive();

            ContentValues cv = new ContentValues();

            cv.put("IDTAULAAJUNTADA", taulaDesti.getId());

            // Tables that were already joined into the origin are first repointed to the
            // destination. This keeps every join a single level deep: for example, if 5 was joined
            // to 3 and 3 is now joined to 7, then 5 also points to 7.
            db.update("TAULES", cv, "IDTAULAAJUNTADA=?", new String[] { taulaOrigen.getId().toString() });

            taulaOrigen.setIdTaulaAjuntada(taulaDesti.getId());
            // Then the origin row itself is marked. Both updates run in the same transaction, so
            // either both apply or neither does.
            db.update("TAULES", taulaOrigen.getContentValues(), "ID=?", new String[] { taulaOrigen.getId().toString() });

            // Emplenar la base de dades si ha anat tot bé
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e("TaulaDAO",  e.getMessage());
        } finally {
            db.endTransaction();
        }

        // Enviar l'ordre d'ajuntament de taules
        if (notificar)
            new IntercanviDAO().ordreAjuntarTaula(taulaOrigen.getId(), taulaDesti.getId());

        return;
    }

    /** Puts back the joins of the table that a sync set aside as TAULES_ANT. */
    private static final String AJUNTADES_ANT = "UPDATE TAULES SET IDTAULAAJUNTADA = IFNULL("
            + "(SELECT IDTAULAAJUNTADA FROM TAULES_ANT WHERE TAULES_ANT.ID = TAULES.ID), 0)";

    /**
     * Replaces the local TAULES table with the server's DETALLTAULESTPV rows read through the
     * bridge. It returns true when the server reports zero rows, and otherwise only when the
     * number inserted equals the count that was read first.
     */
    public boolean sync(MyBridge myBridge, Handler handler) {
        boolean retorn = false;

        boolean resultat = false;

        int nreg = 0;

        int treg = 0;

        // Pas inicial
        Utils.sendMessage(handler, Sync.NAME, "Taules");

        try {
            // Retorna el total de registres que cal recuperar
            String query = "SELECT    COUNT(DETT_TAULA) AS count                                                       FROM DETALLTAULESTPV                                                            ";
            if (myBridge.query(query)) {
                try {
                    JSONObject jObj = myBridge.next();

                    if (jObj != null)
                        treg = MyBridge.getInt(jObj, "count");

                    // The remaining rows of the count query are drained so that the bridge is left
                    // ready for the next query.
                    while (myBridge.next() != null) {
                    }
                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    Log.e("TaulaDAO", e.getMessage());
                    return retorn;
                }
            } else {
                return retorn;
            }

            // Si el valor és 0 no cal continuar
            if (treg == 0)
                return true;

            // Obtenim el llistat de les Taules posibles
            String query1 = "SELECT    DETT_DETALL         ,    DETT_TAULA           ,    DETT_MENJADOR        ,    DETT_DESCRIPCIOCURTA ,    DETT_ASPECTEREDUIT   ,    DETT_TARIFA          ,    DETT_POSICIOX        ,    DETT_POSICIOY        ,    DETT_AMPLADA         ,    DETT_ALCADA          ,    DETT_DEMANARCOMENSALS,    DETT_ARTICLEAUTOMATIC    FROM DETALLTAULESTPV    ORDER BY DETT_DESCRIPCIOCURTA,LENGTH(DETT_TAULA),DETT_TAULA";
            if (myBridge.query(query1)) {
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                db.beginTransactionNonExclusive();
                // TAULES is put aside and recreated inside the transaction. If any insert fails, the
                // rollback restores the previous table together with its join values.
                try {
                    db.execSQL("ALTER TABLE TAULES RENAME TO TAULES_ANT");
                    db.execSQL("CREATE TABLE TAULES(ID INTEGER PRIMARY KEY, NUMTAULA INTEGER, IDMENJADOR INTEGER, DESCRIPCIO TEXT, IMATGE TEXT, TARIFA TEXT, X INTEGER, Y INTEGER, AMPLADA INTEGER, ALCADA INTEGER, DEMANARCOMENSALS TEXT, ARTICLEAUTOMATIC TEXT, IDTAULAAJUNTADA INTEGER)");
                    JSONObject jObj = myBridge.next();
                    while (jObj != null) {
                        Taula taula = new Taula();

                        taula.populate(jObj);

                        // Every synced table starts out not joined; the joins of the previous
                        // table are put back once all rows are in.
                        taula.setIdTaulaAjuntada(0);
                        db.insertOrThrow("TAULES", null, taula.getContentValues());
                        jObj = myBridge.next();
                        nreg++;
                        // Percentatge
                        Utils.sendMessage(handler, Sync.PROGRESS, (nreg * 100) / treg);
                    }
                    db.execSQL(AJUNTADES_ANT);
                    db.execSQL("DROP TABLE TAULES_ANT");
                    db.setTransactionSuccessful();
                    if (nreg == treg) resultat = true;
                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    Log.e("TaulaDAO", e.getMessage());
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            Log.e("TaulaDAO", e.getMessage());
        }
        retorn = resultat;
        return retorn;
    }

    /**
     * Same rebuild as the bridge version, but it reads through a direct MySQL ResultSet and has
     * the same return rules.
     */
    public boolean sync(MySQLAccess mySQLDirect, Handler handler) {
        boolean retorn = false;

        boolean resultat = false;

        int nreg = 0;

        int treg = 0;

        // Pas inicial
        Utils.sendMessage(handler, Sync.NAME, "Taules");

        try {
            // Retorna el total de registres que cal recuperar
            String query = "SELECT    COUNT(DETT_TAULA) AS count                                                       FROM DETALLTAULESTPV                                                            ";
            ResultSet rs = mySQLDirect.query(query);
            if(rs != null) {
                try {
                    if (rs.next())
                        treg = MySQLAccess.getInt(rs, "count");
                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    Log.e("TaulaDAO", e.getMessage());
                    return retorn;
                }
            }
            rs.close();

            // Si el valor és 0 no cal continuar
            if (treg == 0) return true;

            // Obtenim el llistat de les Taules posibles
            String query1 = "SELECT    DETT_DETALL         ,    DETT_TAULA           ,    DETT_MENJADOR        ,    DETT_DESCRIPCIOCURTA ,    DETT_ASPECTEREDUIT   ,    DETT_TARIFA          ,    DETT_POSICIOX        ,    DETT_POSICIOY        ,    DETT_AMPLADA         ,    DETT_ALCADA          ,    DETT_DEMANARCOMENSALS,    DETT_ARTICLEAUTOMATIC    FROM DETALLTAULESTPV    ORDER BY DETT_DESCRIPCIOCURTA,LENGTH(DETT_TAULA),DETT_TAULA";
            ResultSet rs1 = mySQLDirect.query(query1);
            if(rs1!=null){
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                db.beginTransactionNonExclusive();
                try {
                    db.execSQL("ALTER TABLE TAULES RENAME TO TAULES_ANT");
                    db.execSQL("CREATE TABLE TAULES(ID INTEGER PRIMARY KEY, NUMTAULA INTEGER, IDMENJADOR INTEGER, DESCRIPCIO TEXT, IMATGE TEXT, TARIFA TEXT, X INTEGER, Y INTEGER, AMPLADA INTEGER, ALCADA INTEGER, DEMANARCOMENSALS TEXT, ARTICLEAUTOMATIC TEXT, IDTAULAAJUNTADA INTEGER)");
                    while (rs1.next()) {
                        Taula taula = new Taula();
                        taula.populate(rs1);
                        taula.setIdTaulaAjuntada(0);
                        db.insertOrThrow("TAULES", null, taula.getContentValues());
                        nreg++;
                        // Percentatge
                        Utils.sendMessage(handler, Sync.PROGRESS, (nreg * 100) / treg);
                    }
                    db.execSQL(AJUNTADES_ANT);
                    db.execSQL("DROP TABLE TAULES_ANT");
                    db.setTransactionSuccessful();
                    if (nreg == treg) resultat = true;
                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    Log.e("TaulaDAO", e.getMessage());
                } finally {
                    db.endTransaction();
                    // The result set is closed after the transaction ends, whether or not the
                    // inserts succeeded.
                    rs1.close();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            Log.e("TaulaDAO", e.getMessage());
        }
        retorn = resultat;
        return retorn;
    }

}
