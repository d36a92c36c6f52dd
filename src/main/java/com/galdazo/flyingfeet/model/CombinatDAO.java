/*
 * Keeps a local SQLite table, COMBINATS, and refills it from a remote MySQL database. The lookup
 * methods read one row or a per-article list from that table. Each opens a cursor, maps rows
 * through Combinat.populate and closes the cursor. sync rebuilds the whole table through a
 * MySQLAccess ResultSet, while combinatSync replaces only one article's rows using MyBridge JSON
 * rows. Both first run a count query to size the progress percentage and return true with no local
 * change when it is zero; otherwise they write every row inside one transaction and report NAME,
 * PROGRESS and ERROR messages to the given Handler.
 */
package com.galdazo.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.galdazo.flyingfeet.etc.DbHelper;
import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.Sync;
import com.galdazo.flyingfeet.etc.Utils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CombinatDAO
{
  /**
   * Returns the row with this primary key, or null when none matches; id must be non-null, since
   * toString turns it into the bind argument.
   */
  public Combinat find(Integer id)
  {
    Combinat obj = null;
    SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
    String query = "SELECT * FROM COMBINATS WHERE ID = ?";
    Cursor cursor = db.rawQuery(query, new String[] { id.toString() });
    // On an empty result moveToFirst leaves the cursor after the last row, so this check is what
    // yields null for no match.
    cursor.moveToFirst();
    if (!cursor.isAfterLast()) {
      obj = new Combinat();
      obj.populate(cursor);
    }
    cursor.close();
    return obj;
  }

  /**
   * Returns the first row pairing these two article codes, or null; if several rows match, the
   * query has no ORDER BY, so which one comes back is not fixed.
   */
  public Combinat findArticleSecundari(String idArticle, String idArticleSecundari)
  {
    Combinat obj = null;
    SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
    String query = "SELECT * FROM COMBINATS WHERE IDARTICLE = ? AND IDARTICLESECUNDARI = ?";
    Cursor cursor = db.rawQuery(query, new String[] { idArticle, idArticleSecundari });
    cursor.moveToFirst();
    if (!cursor.isAfterLast()) {
      obj = new Combinat();
      obj.populate(cursor);
    }
    cursor.close();
    return obj;
  }

  /**
   * Looks up by IDDETALL, returning the first matching row or null.
   */
  public Combinat findIdDetall(String idDetall)
  {
    Combinat obj = null;
    SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
    String query = "SELECT * FROM COMBINATS WHERE IDDETALL = ?";
    Cursor cursor = db.rawQuery(query, new String[] { idDetall });
    cursor.moveToFirst();
    if (!cursor.isAfterLast()) {
      obj = new Combinat();
      obj.populate(cursor);
    }
    cursor.close();

    return obj;
  }

  /**
   * Returns all rows for one article, or an empty list; ID order is insertion order, and both sync
   * methods insert in ARGU_NIVELL, ARGU_ORDENACIO order, so the list comes back grouped by level.
   */
  public List<Combinat> list(String idArticle)
  {
    SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
    List<Combinat> llista = new ArrayList<>();
    String query = "SELECT * FROM COMBINATS WHERE IDARTICLE = ? ORDER BY ID";
    Cursor cursor = db.rawQuery(query, new String[] { idArticle });
    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
      Combinat obj = new Combinat();
      obj.populate(cursor);
      llista.add(obj);
    }
    cursor.close();
    return llista;
  }

  /**
   * Full refresh: returns true when the table was rebuilt or the remote count is zero, and false
   * when a query or insert fails.
   */
  public boolean sync(MySQLAccess mySQLDirect, Handler handler)
  {
    boolean resultat = false;
    int nreg = 0;
    int treg = 0;
    Utils.sendMessage(handler, Sync.NAME, "Combinats");
    try {
      String query = "SELECT ";
      // Counts the guide rows over the ARTICLESGUIO joins; the total is used only as the progress
      // denominator.
      query = query + "                                                                                                        COUNT(ARGU_NIVELL) as count ";
      query = query + "                                                                     ";
      query = query + "FROM ARTICLESGUIO ";
      query = query + "                                                                                    ";
      query = query + "LEFT JOIN ARTICLESGUIODESCRIPCIO ON (ARGU_ARTICLEGUIO=ARGD_ARTICLEGUIO AND ARGU_NIVELL=ARGD_NIVELL)  ";
      query = query + "LEFT JOIN ARTICLES ON ARGU_ARTICLESECUNDARI=ARTI_ARTICLE                                             ";
      query = query + "ORDER BY ARGU_NIVELL,ARGU_ORDENACIO                                                                 ";
      
      
      ResultSet resultSet = mySQLDirect.query(query);
      if (resultSet != null) 
        try {
           if (resultSet.next()) {
             treg = MySQLAccess.getInt(resultSet, "count");
          }
        }
      catch (Exception e) {
        Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
        Log.e("CombinatDAO", e.getMessage());

        // A failure while reading the count ends the sync with false before anything local is
        // touched.
        return resultat;
      }
      resultSet.close();

      // Zero remote rows returns true and leaves the local table as it is, which also keeps the
      // progress step from dividing by zero.
      if (treg == 0) {
        return true;
      }

      // The price gets VAT added when the current terminal has TERM_TPVPREUSSENSEIVA='S' and a
      // rate is found, e.g. 2.00 at rate 21 becomes 2.00 + 2.00*21/100 = 2.42; otherwise
      // ARGU_PREUIVA passes through.
      query = "SELECT IF(TERM_TPVPREUSSENSEIVA='S'  AND TIIV_IVA IS NOT NULL, ARGU_PREUIVA+(ARGU_PREUIVA*TIIV_IVA/100), ARGU_PREUIVA) AS ARGU_PREUIVA, ";
      query = query + " ARGU_DETALL, ";
      query = query + " ARGU_ARTICLEGUIO, ";
      query = query + " ARGU_NIVELL, ";
      query = query + " ARGD_DESCRIPCIO, ";
      query = query + " ARGU_ARTICLESECUNDARI, ";
      query = query + " IF(ARGU_DESCRIPCIO<>'' ";
      query = query + "  AND ARGU_DESCRIPCIO <>ARTI_DESCRIPCIO, ARGU_DESCRIPCIO, ARTI_DESCRIPCIO) AS DESCRIPCIO, ";
      query = query + " ARGD_AUTOMATIC, ";
      query = query + " ARGD_OBLIGATORI , ";
      query = query + " ARGD_ARTICLESMAXIM, ";
      query = query + " ARGU_AUTOMATICA, ";
      query = query + " ARGD_SORTIDAAUTOMATICA, ";
      query = query + " CURRENT_TIMESTAMP AS TIMESTAMP ";
      query = query + "FROM ARTICLESGUIO ";
      query = query + "LEFT JOIN ARTICLESGUIODESCRIPCIO ON (ARGU_ARTICLEGUIO=ARGD_ARTICLEGUIO AND ARGU_NIVELL=ARGD_NIVELL) ";
      query = query + "LEFT JOIN ARTICLES ON ARGU_ARTICLESECUNDARI =ARTI_ARTICLE ";
      // The current terminal id is inlined so that one terminal row, and its price flag, is joined
      // to every guide row.
      query = query + "LEFT JOIN TERMINALS ON TERM_TERMINAL=" + Params.getInstance().getTerminalActual().getId() + " ";
      query = query + "LEFT JOIN  (SELECT TIIV_TIPUSIVA, ";
      // Picks, per VAT type, the rate with the latest date not after today. Each entry becomes
      // 'YYYY/MM/DD&rate', and MAX over these fixed-width strings picks the latest date. SUBSTRING
      // from position 12 drops the 10 date characters and the '&', and +0 makes the rest a number,
      // e.g. 'YYYY/MM/DD&21' gives 21.
      query = query + " SUBSTRING(MAX(CONCAT_WS('&',DATE_FORMAT(TIIV_DATA,'%Y/%m/%d'),TIIV_IVA)),12)+0 AS TIIV_IVA ";
      query = query + "FROM TIPUSIVES ";
      query = query + "WHERE TIIV_DATA<=CURRENT_DATE ";
      query = query + "GROUP BY TIIV_TIPUSIVA) AS TIPUSIVES ON TIPUSIVES.TIIV_TIPUSIVA=ARTI_TIPUSIVA ";
      query = query + "ORDER BY ARGU_NIVELL, ";
      query = query + " ARGU_ORDENACIO";
      
      ResultSet dataSet = mySQLDirect.query(query);
      if (dataSet != null)
      {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        // Drop, create and inserts share one transaction, and SQLite rolls back schema changes
        // too, so a failure restores the previous table and its rows.
        db.beginTransactionNonExclusive();
        try {
          db.execSQL("DROP TABLE COMBINATS");
          // Recreating the table also resets its AUTOINCREMENT counter, so IDs restart from 1
          // after each full sync.
          db.execSQL("CREATE TABLE COMBINATS(ID INTEGER PRIMARY KEY AUTOINCREMENT, IDDETALL INTEGER, IDARTICLE TEXT, NIVELL INTEGER, DESCRIPCIONIVELL TEXT, IDARTICLESECUNDARI TEXT, DESCRIPCIOARTICLE TEXT, VARIACIOPREU DECIMAL, AUTOMATIC TEXT, OBLIGATORI TEXT, MAXIMARTICLES INTEGER, ARTICLEAUTOMATIC TEXT, SORTIDAAUTOMATICA TEXT)");
          while (dataSet.next()) {
            Combinat complement = new Combinat();
            complement.populate(dataSet);
            // insertOrThrow raises on a failed insert, sending control to the catch so the
            // transaction rolls back instead of committing a partial table.
            db.insertOrThrow("COMBINATS", null, complement.getContentValues());
            nreg++;
            // Progress is a whole percentage, e.g. row 3 of 12 sends 3*100/12 = 25.
            Utils.sendMessage(handler, Sync.PROGRESS, nreg * 100 / treg);
          }

          // Marked successful only after every row is inserted; endTransaction then commits, and
          // without the mark it rolls back.
          db.setTransactionSuccessful();
          resultat = true;
        } catch (Exception e) {
          Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
          Log.e("CombinatDAO", e.getMessage());
        }
        finally {
          db.endTransaction();
          // The result set is closed whether the rebuild succeeded or not.
          dataSet.close();
        }
      }
    }
    catch (Exception e)
    {
      Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
      Log.e("CombinatDAO", e.getMessage());
    }
    return resultat;
  }

  /**
   * Per-article refresh: replaces only the rows whose IDARTICLE is idArticle, returning true on
   * success or when the remote count is zero, false when a query or insert fails.
   */
  public boolean combinatSync(MyBridge myBridge, Handler handler, String idArticle)
  {
    boolean resultat = false;
    int nreg = 0;
    int treg = 0;
    Utils.sendMessage(handler, Sync.NAME, "Combinats");
    try {
      String query = "SELECT ";
      query = query + "                                                                                                      COUNT(ARGU_NIVELL) as count ";
      query = query + "                                                                    ";
      query = query + "FROM ARTICLESGUIO ";
      query = query + "                                                                                   ";
      query = query + "LEFT JOIN ARTICLESGUIODESCRIPCIO ON (ARGU_ARTICLEGUIO=ARGD_ARTICLEGUIO AND ARGU_NIVELL=ARGD_NIVELL) ";
      query = query + "LEFT JOIN ARTICLES ON ARGU_ARTICLESECUNDARI=ARTI_ARTICLE                                            ";
      // idArticle is inlined as a quoted literal, so it goes through escapeSql first.
      query = query + "WHERE ARGU_ARTICLEGUIO='" + escapeSql(idArticle) + "' ";
      query = query + "ORDER BY ARGU_NIVELL,ARGU_ORDENACIO                                                                ";
      // When this query fails, the method returns false without syncing.
      if(myBridge.query(query))

      {
        try {
          // Only the first row carries the count; treg stays 0 if no row comes back.
          JSONObject jObj = myBridge.next();
          if(jObj!=null)
            treg = MyBridge.getInt(jObj, "count");
          // drain the remaining rows of the result
          while ((jObj = myBridge.next() ) != null) {
          }
        }
        catch (Exception e) {
          Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
          Log.e("CombinatDAO", e.getMessage());

          return false;
        }
      }
      else {
        return false;
      }
      // With no remote rows, the article's existing local rows are left untouched.
      if (treg == 0) {
        return true;
      }
      // Unlike sync, this query takes the price as plain ARGU_PREUIVA, with no VAT or terminal
      // adjustment.
      query = "SELECT ";
      query = query + " ARGU_DETALL, ";
      query = query + "                                                                                        ";
      query = query + " ARGU_ARTICLEGUIO, ARGU_NIVELL, ARGD_DESCRIPCIO, ARGU_ARTICLESECUNDARI, ";
      query = query + "                              ";
      query = query + " IF(ARGU_DESCRIPCIO<>'' AND ARGU_DESCRIPCIO<>ARTI_DESCRIPCIO,ARGU_DESCRIPCIO, ";
      query = query + "                           ";
      query = query + " ARTI_DESCRIPCIO) AS DESCRIPCIO, ";
      query = query + "                                                                                                  ";
      query = query + " ARGU_PREUIVA, ARGD_AUTOMATIC, ARGD_OBLIGATORI, ARGD_ARTICLESMAXIM, ";
      query = query + "                                                                  ";
      query = query + " ARGU_AUTOMATICA, ARGD_SORTIDAAUTOMATICA ";
      query = query + "                                                         ";
      query = query + "FROM ARTICLESGUIO ";
      query = query + "                                                                                   ";
      query = query + "LEFT JOIN ARTICLESGUIODESCRIPCIO ON (ARGU_ARTICLEGUIO=ARGD_ARTICLEGUIO AND ARGU_NIVELL=ARGD_NIVELL) ";
      query = query + " LEFT JOIN ARTICLES ON ARGU_ARTICLESECUNDARI=ARTI_ARTICLE                                            ";
      query = query + "WHERE ARGU_ARTICLEGUIO='" + escapeSql(idArticle) + "' ";
      query = query + "ORDER BY ARGU_NIVELL,ARGU_ORDENACIO                                                                 ";
      if(myBridge.query(query))
      {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
          // The article's old rows are deleted in the same transaction as the inserts, so a
          // failure restores them.
          db.delete("COMBINATS", "IDARTICLE = ?", new String[] { idArticle });
          JSONObject jObj = myBridge.next();
          while (jObj != null) {
            Combinat complement = new Combinat();
            complement.populate(jObj);
            // CONFLICT_REPLACE replaces any row this insert conflicts with instead of failing.
            db.insertWithOnConflict("COMBINATS", null, complement.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            jObj = myBridge.next();
            nreg++;
            // Same whole-percentage progress as sync, e.g. 6 of 8 rows sends 75.
            Utils.sendMessage(handler, Sync.PROGRESS, nreg * 100 / treg);
          }
          db.setTransactionSuccessful();
          resultat = true;
        }
        catch (Exception e) {
          Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
          Log.e("CombinatDAO", e.getMessage());
        }
        finally {
          db.endTransaction();
        }
      }
    }
    catch (Exception e)
    {
      Utils.sendMessage(handler, Sync.ERROR, e.getMessage());
      Log.e("CombinatDAO", e.getMessage());
    }

    return resultat;
  }

  // Escapes a value for use inside a single-quoted MySQL string literal
  private static String escapeSql(String value)
  {
    // A null value is returned unchanged.
    if (value == null) {
      return null;
    }
    // Backslashes and single quotes are both doubled, e.g. O'B\x becomes O''B\\x.
    return value.replace("\\", "\\\\").replace("'", "''");
  }
}
