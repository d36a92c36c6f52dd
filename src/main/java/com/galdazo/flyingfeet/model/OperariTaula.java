/*
 * Links an operator id to a table id in the local OPERARISTAULES table. Objects are filled by
 * column position from a local cursor, or by the names OPTA_OPERARI and OPTA_TAULA from a remote
 * JSON object or JDBC ResultSet. getContentValues writes both values back as column values.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class OperariTaula implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "OPERARISTAULES";
    public static final String COL_IDOPERARI = "IDOPERARI";
    public static final String COL_IDTAULA = "IDTAULA";
    /**
     * There is no key or unique constraint, so the same operator and table pair can be stored more
     * than once.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
        COL_IDOPERARI + " INTEGER, " +
        COL_IDTAULA + " INTEGER)";
    public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    /**
     * Positions follow the column order in CREATE_TABLE and are used by populate(Cursor).
     */
    public static final int ID_COL_IDOPERARI = 0;
    public static final int ID_COL_IDTAULA = 1;

    private Integer idOperari;
    private Integer idTaula;

    public OperariTaula() {
        setIdOperari(null);
        setIdTaula(null);
    }

    public Integer getIdOperari() {
        return idOperari;
    }

    public void setIdOperari(Integer idOperari) {
        this.idOperari = idOperari;
    }

    public Integer getIdTaula() {
        return idTaula;
    }

    public void setIdTaula(Integer idTaula) {
        this.idTaula = idTaula;
    }

    /**
     * The cursor must carry both columns in table order; the operator id is at position 0 and the
     * table id at position 1.
     */
    public void populate(Cursor cursor) {
        setIdOperari(cursor.getInt(ID_COL_IDOPERARI));
        setIdTaula(cursor.getInt(ID_COL_IDTAULA));
    }

    public void populate(JSONObject jObj) {
        setIdOperari(MyBridge.getInt(jObj, "OPTA_OPERARI"));
        setIdTaula(MyBridge.getInt(jObj, "OPTA_TAULA"));
    }

    public void populate(ResultSet rs) {
        setIdOperari(MySQLAccess.getInt(rs, "OPTA_OPERARI"));
        setIdTaula(MySQLAccess.getInt(rs, "OPTA_TAULA"));
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(COL_IDOPERARI, getIdOperari());
        cv.put(COL_IDTAULA, getIdTaula());

        return cv;
    }
}
