/*
 * Reads and writes COMBINATSTIQUET rows through the shared DbHelper database. The three list
 * variants return the rows for one ticket detail, each in a different order. persist inserts or
 * replaces a row and stores the resulting rowid back on the object. The delete methods remove rows
 * by id or by ticket detail, and all write errors are caught and logged rather than rethrown.
 */
package com.galdazo.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdazo.flyingfeet.etc.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class CombinatTiquetDAO
{
  /**
   * Returns the row with this id, or null when none exists; id must be non-null.
   */
  public CombinatTiquet find(Integer id)
  {
    CombinatTiquet obj = null;
    SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
    String query = "SELECT * FROM COMBINATSTIQUET WHERE ID = ?";
    Cursor cursor = db.rawQuery(query, new String[] { id.toString() });
    cursor.moveToFirst();
    if (!cursor.isAfterLast()) {
      obj = new CombinatTiquet();
      obj.populate(cursor);
    }
    cursor.close();
    return obj;
  }

  /**
   * Returns the rows for the ticket detail in ID order, which is insertion order; a null
   * idDetallTiquet yields an empty list without querying.
   */
  public List<CombinatTiquet> list(Integer idDetallTiquet) {
    List<CombinatTiquet> llista = new ArrayList<>();
    if (idDetallTiquet != null) {
      SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
      String query = "SELECT * FROM COMBINATSTIQUET WHERE IDDETALLTIQUET = ? ORDER BY ID";
      Cursor cursor = db.rawQuery(query, new String[] { idDetallTiquet.toString() });
      for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
        CombinatTiquet obj = new CombinatTiquet();
        obj.populate(cursor);
        llista.add(obj);
      }
      cursor.close();
      return llista;
    }
    return llista;
  }
  /**
   * Same as list but ordered by IDCOMBINAT.
   */
  public List<CombinatTiquet> list2(Integer idDetallTiquet) {
    List<CombinatTiquet> llista = new ArrayList<>();
    if (idDetallTiquet != null) {
      SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
      String query = "SELECT * FROM COMBINATSTIQUET WHERE IDDETALLTIQUET = ? ORDER BY IDCOMBINAT";
      Cursor cursor = db.rawQuery(query, new String[] { idDetallTiquet.toString() });
      for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
        CombinatTiquet obj = new CombinatTiquet();
        obj.populate(cursor);
        llista.add(obj);
      }
      cursor.close();
      return llista;
    }
    return llista;
  }

  /**
   * Same as list but grouped by NIVELLMENU, with ID order inside each level.
   */
  public List<CombinatTiquet> list3(Integer idDetallTiquet) {
    List<CombinatTiquet> llista = new ArrayList<>();
    if (idDetallTiquet != null) {
      SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
      String query = "SELECT * FROM COMBINATSTIQUET WHERE IDDETALLTIQUET = ? ORDER BY NIVELLMENU, ID";
      Cursor cursor = db.rawQuery(query, new String[] { idDetallTiquet.toString() });
      for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
        CombinatTiquet obj = new CombinatTiquet();
        obj.populate(cursor);
        llista.add(obj);
      }
      cursor.close();
      return llista;
    }
    return llista;
  }
  
  /**
   * Runs the insert in its own transaction; with CONFLICT_REPLACE, an object whose id is already
   * set overwrites that row, and a null id creates a new row.
   */
  public void persist(CombinatTiquet combinatTiquet)
  {
    SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
    try {
      long id;
      db.beginTransactionNonExclusive();
      
      id=db.insertWithOnConflict("COMBINATSTIQUET", null, combinatTiquet.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
      // The rowid is written back, so a later persist of the same object replaces its row instead
      // of adding one.
      combinatTiquet.setId((int)id);
      db.setTransactionSuccessful();
    }
    catch (Exception e) {
      Log.e("CombinatTiquetDAO", e.getMessage());
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Uses the caller's database and transaction without beginning or ending one, so the caller can
   * write several rows and commit them together.
   */
  public void persist(SQLiteDatabase db, CombinatTiquet combinatTiquet)
  {
    long id;
    try {
      id=db.insertWithOnConflict("COMBINATSTIQUET", null, combinatTiquet.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
      combinatTiquet.setId((int)id);
    }
    catch (Exception e) {
      Log.e("CombinatTiquetDAO", e.getMessage());
    }
  }

  /**
   * Deletes by primary key in its own transaction; an id that does not exist changes nothing.
   */
  public void delete(Integer id)
  {
    SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
    try {
      db.beginTransactionNonExclusive();
      db.delete("COMBINATSTIQUET", "ID = ?", new String[] { id.toString() });
      db.setTransactionSuccessful();
    } catch (Exception e) {
      Log.e("CombinatTiquetDAO", e.getMessage());
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Removes every row for one ticket detail in a single delete.
   */
  public void deleteIdDetallTiquet(Integer idDetallTiquet)
  {
    SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
    try {
      db.beginTransactionNonExclusive();
      db.delete("COMBINATSTIQUET", "IDDETALLTIQUET = ?", new String[] { idDetallTiquet.toString() });
      db.setTransactionSuccessful();
    } catch (Exception e) {
      Log.e("CombinatTiquetDAO", e.getMessage());
    } finally {
      db.endTransaction();
    }
  }
}
