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

/**
 * Data access for TEXTAVISOS: lookups in the local SQLite copy and a full reload from MySQL.
 */
public class TextAvisDAO {
	// Retorna la entidad a partir del codi que se pasa
	public TextAvis find(Integer acodi) {
		// Llegim el registre principal
		TextAvis obj = null;
		SQLiteDatabase db=DbHelper.getInstance().getReadableDatabase();
	    String query="SELECT * " +
                     "  FROM TEXTAVISOS " +
                     " WHERE CODI=?";
	    // acodi must be non-null, because toString() is called on it to bind the parameter.
	    Cursor cursor=db.rawQuery(query, new String[]{acodi.toString()});
		cursor.moveToFirst();
		// No matching row leaves obj null, and null is returned.
		if (!cursor.isAfterLast()) {
	    	obj=new TextAvis();
	    	obj.populate(cursor);
		}
	    
	    cursor.close();
		return (obj);
	}

    // ---------------------------------------------------------
    // Retorna la llista de registres (ordenats per avís)
    public List<TextAvis> list() {
		
 	    List<TextAvis> llista = new ArrayList<TextAvis>();
 	    
 	    SQLiteDatabase db=DbHelper.getInstance().getReadableDatabase();
	    String query="SELECT * " +
                     "  FROM TEXTAVISOS " +
                     " ORDER BY AVIS";
	    Cursor cursor=db.rawQuery(query, null);
	    cursor.moveToFirst();
	    cursor.moveToFirst();
	    // With no rows the loop never runs and an empty list is returned.
	    while (!cursor.isAfterLast()) {
	    	TextAvis obj=new TextAvis();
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

        // Code 0 names the table being loaded. Codes 1 and 3 follow for progress and errors.
        if (handler!=null) Utils.sendMessage(handler, Sync.NAME, "Textos avisos");

        try {

            // Contem el total de registres
            String query="SELECT COUNT(*) AS count FROM TEXTAVISOS";
            // Executem la query
            ResultSet rs=mySQLDirect.query(query);

            if (rs!=null) {
                try  {
                    // Si hi ha resultats, obtenim el recompte
                    if (rs.next()) {
                        // treg is the server-side row count, used both as the progress base and as
                        // the completeness check.
                        treg=MySQLAccess.getInt(rs, "count");
                    }
                } catch (Exception e) {
                    Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    Log.e("TextAvissDAO", e.getMessage());
                    return(false);
                }
            }
            if (rs!=null) rs.close();

            // Agafem el llistat de registres
            query="SELECT * FROM TEXTAVISOS";
            // Executem la query
            rs=mySQLDirect.query(query);

            if (rs!=null) {
                // Obrim la connexió amb la BBDD
                SQLiteDatabase db=DbHelper.getInstance().getWritableDatabase();

                // Drop, create and inserts share one transaction, so a failure before
                // setTransactionSuccessful restores the previous table.
                db.beginTransactionNonExclusive();

                try {

                    // Buidem la taula
                    db.execSQL("DROP TABLE TEXTAVISOS");
                    // This schema must match TextAvis.CREATE_TABLE, because populate(Cursor) reads
                    // columns by position.
                    db.execSQL("CREATE TABLE TEXTAVISOS(CODI INTEGER PRIMARY KEY, AVIS TEXT)");

                    while (rs.next()) {
                        TextAvis dr=new TextAvis();
                        dr.populate(rs);

                        // With CODI as primary key, a repeated code overwrites the earlier row.
                        // nreg still counts both rows, so it can exceed the final row count.
                        db.insertWithOnConflict(TextAvis.TABLE_NAME, null, dr.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

                        nreg++;

                        // Enviem missatge d'evolució de la càrrega
                        if (handler!=null) Utils.sendMessage(handler, Sync.PROGRESS, ((nreg*100)/treg));
                    }
                    // The commit happens even if fewer or more rows arrived than treg. Only the
                    // return value reflects the mismatch.
                    db.setTransactionSuccessful();

                    // Si hem processat tots els registres, és que tot ha ido bé
                    if (nreg==treg) resultat=true;
                } catch (Exception e) {
                    if (handler!=null) Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
                    if (e.getMessage()!=null) Log.e("TextAvisDAO", e.getMessage());
                } finally {
                    // Commits if marked successful and rolls back otherwise. The remote result set
                    // is closed afterwards on every path.
                    db.endTransaction();

                    // Tanquem el cursor de la taula remota
                    rs.close();
                }
            }
        } catch (Exception e) {
            Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
            if (e.getMessage()!=null) Log.e("TextAvisDAO", e.getMessage());
        }
        return(resultat);
    }
}
