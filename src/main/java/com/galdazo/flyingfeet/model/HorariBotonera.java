/*
 * Holds one botonera schedule row, moving it between the remote DETALLHORARIBOTONERES source (as
 * JSON or a JDBC ResultSet) and the local HORARIBOTONERES SQLite table. The COL_ names and
 * CREATE_TABLE define the local layout, the ID_COL_ indexes address that layout by position, and
 * getContentValues writes an object back under the same names.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class HorariBotonera implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "HORARIBOTONERES";
    public static final String COL_ID = "ID";
    public static final String COL_HORARIBOTONERA = "HORARIBOTONERA";
    public static final String COL_DIASETMANA = "DIASETMANA";
    public static final String COL_HORAINICI = "HORAINICI";
    public static final String COL_HORAFI = "HORAFI";
    public static final String COL_IDBOTONERA = "IDBOTONERA";

    /**
     * Positions follow the column order of CREATE_TABLE; populate(Cursor) reads by index, so it is
     * correct only for SELECT * on this table or a query returning columns in this order, and a
     * new column must be added to both.
     */
    public static final int ID_COL_ID = 0;
    public static final int ID_COL_HORARIBOTONERA = 1;
    public static final int ID_COL_DIASETMANA = 2;
    public static final int ID_COL_HORAINICI = 3;
    public static final int ID_COL_HORAFI = 4;
    public static final int ID_COL_IDBOTONERA = 5;

    public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
    /**
     * ID is INTEGER PRIMARY KEY, so an insert with CONFLICT_REPLACE overwrites the existing row
     * that has the same ID.
     */
    public static final String CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME
            + "(" + COL_ID + " INTEGER PRIMARY KEY"
            + ", " + COL_HORARIBOTONERA + " TEXT"
            + ", " + COL_DIASETMANA + " TEXT"
            + ", " + COL_HORAINICI + " TEXT"
            + ", " + COL_HORAFI + " TEXT"
            + ", " + COL_IDBOTONERA + " INTEGER"
            + ")";

    private Integer id;
    private String horariBotonera;
    private String diaSetmana;
    private String horaInici;
    private String horaFi;
    private Integer idBotonera;

    /**
     * Every field starts null, so getContentValues on a fresh object stores null in each column.
     */
    public HorariBotonera() {
        setId(null);
        setHorariBotonera(null);
        setDiaSetmana(null);
        setHoraInici(null);
        setHoraFi(null);
        setIdBotonera(null);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getHorariBotonera() {
        return horariBotonera;
    }

    public void setHorariBotonera(String horariBotonera) {
        this.horariBotonera = horariBotonera;
    }

    public String getDiaSetmana() {
        return diaSetmana;
    }

    public void setDiaSetmana(String diaSetmana) {
        this.diaSetmana = diaSetmana;
    }

    public String getHoraInici() {
        return horaInici;
    }

    public void setHoraInici(String horaInici) {
        this.horaInici = horaInici;
    }

    public String getHoraFi() {
        return horaFi;
    }

    public void setHoraFi(String horaFi) {
        this.horaFi = horaFi;
    }

    public Integer getIdBotonera() {
        return idBotonera;
    }

    public void setIdBotonera(Integer idBotonera) {
        this.idBotonera = idBotonera;
    }

    public void populate(Cursor cursor) {
        setId(cursor.getInt(ID_COL_ID));
        setHorariBotonera(cursor.getString(ID_COL_HORARIBOTONERA));
        setDiaSetmana(cursor.getString(ID_COL_DIASETMANA));
        setHoraInici(cursor.getString(ID_COL_HORAINICI));
        setHoraFi(cursor.getString(ID_COL_HORAFI));
        setIdBotonera(cursor.getInt(ID_COL_IDBOTONERA));
    }

    /**
     * Maps the remote DEHB_ fields to the local ones: DEHB_DETALL becomes the ID and DEHB_BOTONERA
     * the botonera ID, while the text fields are read through MyBridge.getStringNotNull.
     */
    public void populate(JSONObject jObj) {
        //DETALLHORARIBOTONERES
        setId(MyBridge.getInt(jObj, "DEHB_DETALL"));
        setHorariBotonera(MyBridge.getStringNotNull(jObj, "DEHB_HORARIBOTONERA"));
        setDiaSetmana(MyBridge.getStringNotNull(jObj, "DEHB_DIASETMANA"));
        setHoraInici(MyBridge.getStringNotNull(jObj, "DEHB_HORAINICI"));
        setHoraFi(MyBridge.getStringNotNull(jObj, "DEHB_HORAFI"));
        setIdBotonera(MyBridge.getInt(jObj, "DEHB_BOTONERA"));
    }

    /**
     * Same mapping as the JSON version, read from the current row of a result set, so rs must
     * already be positioned by next.
     */
    public void populate(ResultSet rs) {
        //DETALLHORARIBOTONERES
        setId(MySQLAccess.getInt(rs, "DEHB_DETALL"));
        setHorariBotonera(MySQLAccess.getStringNotNull(rs, "DEHB_HORARIBOTONERA"));
        setDiaSetmana(MySQLAccess.getStringNotNull(rs, "DEHB_DIASETMANA"));
        setHoraInici(MySQLAccess.getStringNotNull(rs, "DEHB_HORAINICI"));
        setHoraFi(MySQLAccess.getStringNotNull(rs, "DEHB_HORAFI"));
        setIdBotonera(MySQLAccess.getInt(rs, "DEHB_BOTONERA"));
    }

    /**
     * Keys are the COL_ names, matching CREATE_TABLE, so the result can go straight to an insert
     * on TABLE_NAME.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(COL_ID, getId());
        cv.put(COL_HORARIBOTONERA, getHorariBotonera());
        cv.put(COL_DIASETMANA, getDiaSetmana());
        cv.put(COL_HORAINICI, getHoraInici());
        cv.put(COL_HORAFI, getHoraFi());
        cv.put(COL_IDBOTONERA, getIdBotonera());

        return(cv);
    }
}
