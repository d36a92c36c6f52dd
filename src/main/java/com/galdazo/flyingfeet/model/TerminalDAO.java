/*
 * Reads and refreshes a local SQLite copy of the TERMINALS table. find and list build Terminal
 * objects from local rows, while sync replaces the local table with every row fetched through
 * MySQLAccess and reports its name, progress and errors to an optional Handler. find and list see
 * whatever the last committed sync left in the table.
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

public class TerminalDAO {
	
    // ---------------------------------------------------------
    // Retorna la entidad a partir del ID que se pasa
    public Terminal find(Integer aidTerminal) {
		// Llegim el registre principal
		Terminal obj = null;
		// The ID is bound as a string argument, so the caller must not pass null or toString
		// throws.
		SQLiteDatabase db=DbHelper.getInstance().getReadableDatabase();
	    String query="SELECT * " +
                     " FROM TERMINALS " +
                     "WHERE ID=?";
	    Cursor cursor=db.rawQuery(query, new String[]{aidTerminal.toString()});
		cursor.moveToFirst();
		// On an empty result the cursor is already after the last row, so null is returned when no
		// terminal has that ID.
		if (!cursor.isAfterLast()) {
	    	obj=new Terminal();
	    	obj.populate(cursor);
		}
	    
	    cursor.close();
		return (obj);
	}

    // ---------------------------------------------------------
    // Retorna la llista de registres (ordenats per nom)
    public List<Terminal> list() {
		
 	    List<Terminal> llista = new ArrayList<Terminal>();
 	    
 	    SQLiteDatabase db=DbHelper.getInstance().getReadableDatabase();
	    String query="SELECT * " +
                     " FROM TERMINALS " +
                     "ORDER BY NOM";
	    Cursor cursor=db.rawQuery(query, null);
	    cursor.moveToFirst();
	    cursor.moveToFirst();
	    // An empty table yields an empty list rather than null.
	    while (!cursor.isAfterLast()) {
	    	Terminal obj=new Terminal();
	    	obj.populate(cursor);
	    		
	    	llista.add(obj);
	    	cursor.moveToNext();
	    }
	    	
	    cursor.close();
 	    return(llista);
	}

    // ---------------------------------------------------------
    // Retorna si s'ha pogut fer la sincronització des del MySQL
    public synchronized boolean sync(MySQLAccess mySQLDirect, Handler handler) {
        boolean resultat=false;

        int nreg=0;
        int treg=0;

        if (handler!=null) Utils.sendMessage(handler, Sync.NAME, "Terminals");

        try {

            // Contem el total de registres
            String query="SELECT                                              "+
                         "       COUNT(TERM_TERMINAL) AS count                "+
                         "  FROM TERMINALS                                    ";
            // Executem la query
            ResultSet rs=mySQLDirect.query(query);

            if (rs!=null) {
                try  {
                    // Si hi ha resultats, obtenim el recompte
                    if (rs.next()) {
                        // treg stays 0 if the count query returns no row; it is the total that
                        // both progress and success are measured against.
                        treg=MySQLAccess.getInt(rs, "count");
                    }
                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    Log.e("TerminalDAO", e.getMessage());
                    return(false);
                }
            }
            if (rs!=null) rs.close();

            // Agafem el llistat de registres
            query="SELECT                           "+
                    "       TERM_TERMINAL              "+
                    ",      TERM_NOM                   "+
                    ",      TERM_TPVBOTONERA           "+
                    ",      TERM_IMPRIMIRTPV           "+
                    ",      TERM_TPVBOTONERAARTICLES   "+
                    ",      TERM_TARIFATPV             "+
                    ",      TERM_MENJADORDEFECTE       "+
                    ",      TERM_HORARIBOTONERES       "+
                    ",      TERM_ARTICLETPV            "+
                    ",      TERM_IMPRIMIRCUINAALCOBRAR "+
                    "  FROM TERMINALS               ";

            // Executem la query
            rs=mySQLDirect.query(query);

            if (rs!=null) {
                // Obrim la connexió amb la BBDD
                SQLiteDatabase db=DbHelper.getInstance().getWritableDatabase();

                // Dropping, recreating and filling the table all run in one transaction, so any
                // failure before setTransactionSuccessful rolls back and leaves the previous local
                // table in place.
                db.beginTransactionNonExclusive();

                try {

                    // Buidem la taula
                    db.execSQL("DROP TABLE TERMINALS");
                    // The column order declared here is the order that SELECT * returns in find
                    // and list.
                    db.execSQL("CREATE TABLE TERMINALS(ID INTEGER, NOM TEXT, IDBOTONERA INTEGER, IMPRIMIRTPV TEXT, IDBOTONERACOBRAR INTEGER, TARIFA TEXT, IDARTICLEAUTO TEXT, MENJADORDEFECTE INTEGER, HORARIBOTONERES TEXT, IMPRIMIRCUINAALCOBRAR TEXT)");

                    while (rs.next()) {
                        Terminal dr=new Terminal();
                        dr.populate(rs);

                        db.insertWithOnConflict("TERMINALS", null, dr.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

                        nreg++;

                        // Enviem missatge d'evolució de la càrrega
                        if (handler!=null) Utils.sendMessage(handler, Sync.PROGRESS, ((nreg*100)/treg));
                    }
                    db.setTransactionSuccessful();

                    // Si hem processat tots els registres, és que tot ha ido bé
                    if (nreg==treg) resultat=true;
                } catch (Exception e) {
                    if (handler!=null) Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    if (e.getMessage()!=null) Log.e("TerminalDAO", e.getMessage());
                } finally {
                    // endTransaction commits only if setTransactionSuccessful was reached,
                    // otherwise it rolls back.
                    db.endTransaction();

                    // Tanquem el cursor de la taula remota
                    rs.close();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            Log.e("TerminalDAO", e.getMessage());
        }
        return(resultat);
	}
}
