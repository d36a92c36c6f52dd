/*
 * Holds one operator row for the local OPERARIS table: numeric id, name, alias, password text and
 * a table-permissions string. It is filled either from a local cursor by column position, or from
 * a remote JSON object or JDBC ResultSet using the OPE1_* keys and CONTRASENYA. Unlike NoPermis,
 * the id comes from the remote source and is also the local primary key. toString returns the
 * name, so printing the object shows that name.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.sql.ResultSet;

import org.json.JSONObject;

public class Operari {
    public static final String TABLE_NAME = "OPERARIS";
    public static final String COL_IDOPERARI = "IDOPERARI";
    public static final String COL_NOM = "NOM";
    public static final String COL_ALIAS = "ALIAS";
    public static final String COL_CONTRASENYA = "CONTRASENYA";
    public static final String COL_PERMISTAULES = "PERMISTAULES";
    /**
     * IDOPERARI is a plain INTEGER PRIMARY KEY with no autoincrement, so the remote id becomes the
     * key and two rows with the same id conflict.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
        COL_IDOPERARI + " INTEGER PRIMARY KEY, " +
        COL_NOM + " TEXT, " +
        COL_ALIAS + " TEXT, " +
        COL_CONTRASENYA + " TEXT, " +
        COL_PERMISTAULES + " TEXT)";
    public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    /**
     * These indexes must match the column order of CREATE_TABLE, which populate(Cursor) relies on.
     */
    public static final int ID_COL_IDOPERARI = 0;
    public static final int ID_COL_NOM = 1;
    public static final int ID_COL_ALIAS = 2;
    public static final int ID_COL_CONTRASENYA = 3;
    public static final int ID_COL_PERMISTAULES = 4;

    private Integer idOperari;
    private String nom;
    private String alias;
    private String contrasenya;
    private String permisTaules;

    public Operari() {
        setIdOperari(null);
        setNom(null);
        setAlias(null);
        setContrasenya(null);
        setPermisTaules(null);
    }

    public Integer getIdOperari() {
        return idOperari;
    }

    public void setIdOperari(Integer idOperari) {
        this.idOperari = idOperari;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getContrasenya() {
        return contrasenya;
    }

    public void setContrasenya(String contrasenya) {
        this.contrasenya = contrasenya;
    }

    /**
     * Returns the name, which is null for an object built by the constructor and never populated.
     */
    @Override
    public String toString() {
        return getNom();
    }

    public String getPermisTaules() {
        return permisTaules;
    }

    public void setPermisTaules(String permisTaules) {
        this.permisTaules = permisTaules;
    }

    /**
     * The cursor must carry all five columns in table order, for example from SELECT * on
     * OPERARIS.
     */
    public void populate(Cursor cursor) {
        setIdOperari(cursor.getInt(ID_COL_IDOPERARI));
        setNom(cursor.getString(ID_COL_NOM));
        setAlias(cursor.getString(ID_COL_ALIAS));
        setContrasenya(cursor.getString(ID_COL_CONTRASENYA));
        setPermisTaules(cursor.getString(ID_COL_PERMISTAULES));
    }

    /**
     * Unlike NoPermis, this also sets the id, taken from OPE1_OPERARI; the password is read from
     * the key CONTRASENYA rather than an OPE1_* key.
     */
    public void populate(JSONObject jObj) {
        setIdOperari(MyBridge.getInt(jObj, "OPE1_OPERARI"));
        setNom(MyBridge.getStringNotNull(jObj, "OPE1_NOMCOGNOMS"));
        setAlias(MyBridge.getStringNotNull(jObj, "OPE1_ALIAS"));
        setContrasenya(MyBridge.getStringNotNull(jObj, "CONTRASENYA"));
        setPermisTaules(MyBridge.getStringNotNull(jObj, "OPE1_TAULES"));
    }

    /**
     * Uses the same column names as the JSON path, so both remote sources fill the same fields in
     * the same way.
     */
    public void populate(ResultSet rs) {
        setIdOperari(MySQLAccess.getInt(rs, "OPE1_OPERARI"));
        setNom(MySQLAccess.getStringNotNull(rs, "OPE1_NOMCOGNOMS"));
        setAlias(MySQLAccess.getStringNotNull(rs, "OPE1_ALIAS"));
        setContrasenya(MySQLAccess.getStringNotNull(rs, "CONTRASENYA"));
        setPermisTaules(MySQLAccess.getStringNotNull(rs, "OPE1_TAULES"));
    }

    /**
     * Includes the id so that a stored row keeps the remote operator key.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(COL_IDOPERARI, getIdOperari());
        cv.put(COL_NOM, getNom());
        cv.put(COL_ALIAS, getAlias());
        cv.put(COL_CONTRASENYA, getContrasenya());
        cv.put(COL_PERMISTAULES, getPermisTaules());

        return cv;
    }
}
