/*
 * Holds one menjador: its name, four colour values (LLIURE, OCUPAT, COMPROVANT, COMPTE), a tariff
 * and an IDEXTARIFAFRANJAHORARIA text, as stored in the local MENJADORS table and received from
 * the remote MENJ_ fields. Rows arrive as JSON or a JDBC ResultSet through the populate overloads,
 * are written locally with getContentValues under the COL_ names, and are read back by position
 * with populate(Cursor) using the ID_COL_ indexes. toString returns the name, so a Menjador shows
 * as its name wherever it is rendered through toString.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class Menjador implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "MENJADORS";
    public static final String COL_ID = "ID";
    public static final String COL_NOM = "NOM";
    public static final String COL_COLORESTATLLIURE = "COLORESTATLLIURE";
    public static final String COL_COLORESTATOCUPAT = "COLORESTATOCUPAT";
    public static final String COL_COLORESTATCOMPROVANT = "COLORESTATCOMPROVANT";
    public static final String COL_COLORESTATCOMPTE = "COLORESTATCOMPTE";
    public static final String COL_TARIFA = "TARIFA";
    public static final String COL_IDEXTARIFAFRANJAHORARIA = "IDEXTARIFAFRANJAHORARIA";
    /**
     * Indexes match the column order in CREATE_TABLE; populate(Cursor) depends on it, so columns
     * must be added or reordered in both places together.
     */
    public static final int ID_COL_ID = 0;
    public static final int ID_COL_NOM = 1;
    public static final int ID_COL_COLORESTATLLIURE = 2;
    public static final int ID_COL_COLORESTATOCUPAT = 3;
    public static final int ID_COL_COLORESTATCOMPROVANT = 4;
    public static final int ID_COL_COLORESTATCOMPTE = 5;
    public static final int ID_COL_TARIFA = 6;
    public static final int ID_COL_IDEXTARIFAFRANJAHORARIA = 7;
    public static final String DROP_TABLE = "DROP TABLE " + Menjador.TABLE_NAME;
    /**
     * ID is a plain INTEGER without PRIMARY KEY, so the table itself does not keep IDs unique and
     * a CONFLICT_REPLACE insert will not replace an existing row by ID. Both tariff columns are
     * TEXT.
     */
    public static final String CREATE_TABLE = "CREATE TABLE "+ Menjador.TABLE_NAME
            + "(" + Menjador.COL_ID + " INTEGER"
            + ", " + Menjador.COL_NOM + " TEXT"
            + ", " + Menjador.COL_COLORESTATLLIURE + " INTEGER"
            + ", " + Menjador.COL_COLORESTATOCUPAT + " INTEGER"
            + ", " + Menjador.COL_COLORESTATCOMPROVANT + " INTEGER"
            + ", " + Menjador.COL_COLORESTATCOMPTE + " INTEGER"
            + ", " + Menjador.COL_TARIFA + " TEXT"
            + ", " + Menjador.COL_IDEXTARIFAFRANJAHORARIA + " TEXT"
            + ")";

    private Integer id;
    private String nom;
    private Integer colorEstatLliure;
    private Integer colorEstatOcupat;
    private Integer colorEstatComprovant;
    private Integer colorEstatCompte;
    private String tarifa;
    private String idExTarifaFranjaHoraria;

    /**
     * The two tariff fields start as empty strings while the others start null, so
     * getContentValues on a fresh object stores empty text for TARIFA and IDEXTARIFAFRANJAHORARIA
     * and null elsewhere.
     */
    public Menjador() {
        setId(null);
        setNom(null);
        setColorEstatLliure(null);
        setColorEstatOcupat(null);
        setColorEstatComprovant(null);
        setColorEstatCompte(null);
        setTarifa("");
        setIdExTarifaFranjaHoraria("");
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public Integer getColorEstatLliure() {
        return colorEstatLliure;
    }

    public void setColorEstatLliure(Integer colorEstatLliure) {
        this.colorEstatLliure = colorEstatLliure;
    }

    public Integer getColorEstatOcupat() {
        return colorEstatOcupat;
    }

    public void setColorEstatOcupat(Integer colorEstatOcupat) {
        this.colorEstatOcupat = colorEstatOcupat;
    }

    public Integer getColorEstatComprovant() {
        return colorEstatComprovant;
    }

    public void setColorEstatComprovant(Integer colorEstatComprovant) {
        this.colorEstatComprovant = colorEstatComprovant;
    }

    public Integer getColorEstatCompte() {
        return colorEstatCompte;
    }

    public void setColorEstatCompte(Integer colorEstatCompte) {
        this.colorEstatCompte = colorEstatCompte;
    }

    /**
     * Returns nom, which is null on a fresh object; anything that renders the object via toString,
     * such as string concatenation, shows the name.
     */
    @Override
    public String toString() {
        return(getNom());
    };

    public String getTarifa() {
        return(tarifa);
    }

    public void setTarifa(String tarifa) {
        this.tarifa = tarifa;
    }

    public String getIdExTarifaFranjaHoraria() {
        return (idExTarifaFranjaHoraria);
    }

    public void setIdExTarifaFranjaHoraria(String idExTarifaFranjaHoraria) {
        this.idExTarifaFranjaHoraria = idExTarifaFranjaHoraria;
    }

    /**
     * Reads by position, so the cursor must come from SELECT * on MENJADORS or return columns in
     * CREATE_TABLE order; the four colours are read as ints.
     */
    public void populate(Cursor cursor) {
        setId(cursor.getInt(ID_COL_ID));
        setNom(cursor.getString(ID_COL_NOM));
        setColorEstatLliure(cursor.getInt(ID_COL_COLORESTATLLIURE));
        setColorEstatOcupat(cursor.getInt(ID_COL_COLORESTATOCUPAT));
        setColorEstatComprovant(cursor.getInt(ID_COL_COLORESTATCOMPROVANT));
        setColorEstatCompte(cursor.getInt(ID_COL_COLORESTATCOMPTE));
        setTarifa(cursor.getString(ID_COL_TARIFA));
        setIdExTarifaFranjaHoraria(cursor.getString(ID_COL_IDEXTARIFAFRANJAHORARIA));
    }

    /**
     * The remote code MENJ_CODI becomes the ID and MENJ_DESCRIPCIOCURTA1 the name; the text fields
     * go through getStringNotNull, the colours through getInt.
     */
    public void populate(JSONObject jObj) {
        setId(MyBridge.getInt(jObj, "MENJ_CODI"));
        setNom(MyBridge.getStringNotNull(jObj, "MENJ_DESCRIPCIOCURTA1"));
        setColorEstatLliure(MyBridge.getInt(jObj, "MENJ_COLORLLIURE"));
        setColorEstatOcupat(MyBridge.getInt(jObj, "MENJ_COLOROCUPAT"));
        setColorEstatComprovant(MyBridge.getInt(jObj, "MENJ_COLORCOMPROVANT"));
        setColorEstatCompte(MyBridge.getInt(jObj, "MENJ_COLORCOMPTE"));
        setTarifa(MyBridge.getStringNotNull(jObj, "MENJ_TARIFA"));
        setIdExTarifaFranjaHoraria(MyBridge.getStringNotNull(jObj, "MENJ_EXCEPCIOTARIFAFRANJAHORARIA"));
    }

    /**
     * Same field mapping as the JSON overload, applied to the current row, so rs must already have
     * been advanced with next.
     */
    public void populate(ResultSet rs) {
        setId(MySQLAccess.getInt(rs, "MENJ_CODI"));
        setNom(MySQLAccess.getStringNotNull(rs, "MENJ_DESCRIPCIOCURTA1"));
        setColorEstatLliure(MySQLAccess.getInt(rs, "MENJ_COLORLLIURE"));
        setColorEstatOcupat(MySQLAccess.getInt(rs, "MENJ_COLOROCUPAT"));
        setColorEstatComprovant(MySQLAccess.getInt(rs, "MENJ_COLORCOMPROVANT"));
        setColorEstatCompte(MySQLAccess.getInt(rs, "MENJ_COLORCOMPTE"));
        setTarifa(MySQLAccess.getStringNotNull(rs, "MENJ_TARIFA"));
        setIdExTarifaFranjaHoraria(MySQLAccess.getStringNotNull(rs, "MENJ_EXCEPCIOTARIFAFRANJAHORARIA"));
    }

    /**
     * Keys are the COL_ names so the result can be passed directly to an insert or update on
     * TABLE_NAME; null fields are stored as SQL NULL.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(Menjador.COL_ID, getId());
        cv.put(Menjador.COL_NOM, getNom());
        cv.put(Menjador.COL_COLORESTATLLIURE, getColorEstatLliure());
        cv.put(Menjador.COL_COLORESTATOCUPAT, getColorEstatOcupat());
        cv.put(Menjador.COL_COLORESTATCOMPROVANT, getColorEstatComprovant());
        cv.put(Menjador.COL_COLORESTATCOMPTE, getColorEstatCompte());
        cv.put(Menjador.COL_TARIFA, getTarifa());
        cv.put(Menjador.COL_IDEXTARIFAFRANJAHORARIA, getIdExTarifaFranjaHoraria());

        return(cv);
    }
}
