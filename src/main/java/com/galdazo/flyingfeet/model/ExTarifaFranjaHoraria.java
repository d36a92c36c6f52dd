/*
 * Holds one row of time-band tariff exceptions: an exception id, a day of the week, start and end
 * times, and a tariff. It can be filled from three sources. The local SQLite cursor is read by
 * column position, while a JSON object and a JDBC ResultSet are read by remote field names
 * prefixed DETF_. getContentValues maps the fields back to local column names for inserting, and
 * the class also owns the local table's create and drop SQL.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class ExTarifaFranjaHoraria implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Cursor column positions, valid only when the query returns columns in CREATE_TABLE order, as
     * SELECT * on this table does; reordering the table definition means updating these indexes.
     */
    public static final int ID_COL_ID = 0;
    public static final int ID_COL_IDEXTARIFAFRANJAHORARIA = 1;
    public static final int ID_COL_DIASETMANA = 2;
    public static final int ID_COL_HORAINICI = 3;
    public static final int ID_COL_HORAFI = 4;
    public static final int ID_COL_TARIFA = 5;

    public static final String TABLE_NAME = "DETALLEXCEPCIONSTARIFAFRANJAHORARIA";

    public static final String COL_ID = "ID";
    public static final String COL_IDEXTARIFAFRANJAHORARIA = "IDEXTARIFAFRANJAHORARIA";
    public static final String COL_DIASETMANA = "DIASETMANA";
    public static final String COL_HORAINICI = "HORAINICI";
    public static final String COL_HORAFI = "HORAFI";
    public static final String COL_TARIFA = "TARIFA";

    /**
     * Times and the tariff are stored as TEXT and the day of week as INTEGER, matching the field
     * types below.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
            COL_ID + " INTEGER PRIMARY KEY, " +
            COL_IDEXTARIFAFRANJAHORARIA + " TEXT, " +
            COL_DIASETMANA + " INTEGER, " +
            COL_HORAINICI + " TEXT, " +
            COL_HORAFI + " TEXT, " +
            COL_TARIFA + " TEXT)";

    /**
     * Has no IF EXISTS, so it expects the table to already exist when executed.
     */
    public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    private Integer id;
    private String idExTarifaFranjaHoraria;
    private Integer diaSetmana;
    private String horaInici;
    private String horaFi;
    private String tarifa;

    public ExTarifaFranjaHoraria() {
        setId(null);
        setIdExTarifaFranjaHoraria(null);
        setDiaSetmana(null);
        setHoraInici(null);
        setHoraFi(null);
        setTarifa(null);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIdExTarifaFranjaHoraria() {
        return idExTarifaFranjaHoraria;
    }

    public void setIdExTarifaFranjaHoraria(String idExTarifaFranjaHoraria) {
        this.idExTarifaFranjaHoraria = idExTarifaFranjaHoraria;
    }

    public Integer getDiaSetmana() {
        return diaSetmana;
    }

    public void setDiaSetmana(Integer diaSetmana) {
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

    public String getTarifa() {
        return tarifa;
    }

    public void setTarifa(String tarifa) {
        this.tarifa = tarifa;
    }


    /**
     * Reads by position through the ID_COL_ constants, so the cursor must come from a query over
     * this table's columns in their defined order.
     */
    public void populate(Cursor cursor) {

        this.setId(cursor.getInt(ID_COL_ID));
        this.setIdExTarifaFranjaHoraria(cursor.getString(ID_COL_IDEXTARIFAFRANJAHORARIA));
        this.setDiaSetmana(cursor.getInt(ID_COL_DIASETMANA));
        this.setHoraInici(cursor.getString(ID_COL_HORAINICI));
        this.setHoraFi(cursor.getString(ID_COL_HORAFI));
        this.setTarifa(cursor.getString(ID_COL_TARIFA));
    }

    /**
     * Maps the remote DETF_ field names onto the fields; DETF_DETALL becomes the local primary
     * key.
     */
    public void populate(JSONObject jObj) {

        this.setId(MyBridge.getInt(jObj, "DETF_DETALL"));
        this.setIdExTarifaFranjaHoraria(MyBridge.getStringNotNull(jObj, "DETF_EXCEPCIOTARIFA"));
        this.setDiaSetmana(MyBridge.getInt(jObj, "DETF_DIASETMANA"));
        this.setHoraInici(MyBridge.getStringNotNull(jObj, "DETF_HORAINICI"));
        this.setHoraFi(MyBridge.getStringNotNull(jObj, "DETF_HORAFI"));
        this.setTarifa(MyBridge.getStringNotNull(jObj, "DETF_TARIFA"));
    }

    /**
     * Uses the same DETF_ field names as the JSON variant, so a row fetched directly from the
     * remote database fills the object identically.
     */
    public void populate(ResultSet rs) {

        this.setId(MySQLAccess.getInt(rs, "DETF_DETALL"));
        this.setIdExTarifaFranjaHoraria(MySQLAccess.getStringNotNull(rs, "DETF_EXCEPCIOTARIFA"));
        this.setDiaSetmana(MySQLAccess.getInt(rs, "DETF_DIASETMANA"));
        this.setHoraInici(MySQLAccess.getStringNotNull(rs, "DETF_HORAINICI"));
        this.setHoraFi(MySQLAccess.getStringNotNull(rs, "DETF_HORAFI"));
        this.setTarifa(MySQLAccess.getStringNotNull(rs, "DETF_TARIFA"));
    }

    /**
     * Includes ID, so inserting with CONFLICT_REPLACE overwrites any row that has the same primary
     * key.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(COL_ID, this.getId());
        cv.put(COL_IDEXTARIFAFRANJAHORARIA, this.getIdExTarifaFranjaHoraria());
        cv.put(COL_DIASETMANA, this.getDiaSetmana());
        cv.put(COL_HORAINICI, this.getHoraInici());
        cv.put(COL_HORAFI, this.getHoraFi());
        cv.put(COL_TARIFA, this.getTarifa());

        return cv;
    }
}
