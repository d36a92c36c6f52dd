/*
 * Maps one row of the local NOPERMISOS table, which pairs an operator id with a permission code.
 * An object can be filled from three sources: a local database cursor read by column position, or
 * a remote JSON object or JDBC ResultSet read by the names OPE1_OPERARI and DEPE_CODI.
 * getContentValues turns the object back into column values for the local table.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class NoPermis implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "NOPERMISOS";
    public static final String COL_ID = "ID";
    public static final String COL_IDOPERARI = "IDOPERARI";
    public static final String COL_IDPERMIS = "IDPERMIS";
    /**
     * ID autoincrements, so the remote sources never supply it and a fresh row gets its key from
     * the database.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
        COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        COL_IDOPERARI + " INTEGER, " +
        COL_IDPERMIS + " INTEGER)";
    public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    /**
     * Positions follow the column order in CREATE_TABLE; a query that projects columns in another
     * order would fill the wrong fields.
     */
    public static final int ID_COL_ID = 0;
    public static final int ID_COL_IDOPERARI = 1;
    public static final int ID_COL_IDPERMIS = 2;

    private Integer id;
    private Integer idOperari;
    private Integer idPermis;

    public NoPermis() {
        setId(null);
        setIdOperari(null);
        setIdPermis(null);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdOperari() {
        return idOperari;
    }

    public void setIdOperari(Integer idOperari) {
        this.idOperari = idOperari;
    }

    public Integer getIdPermis() {
        return idPermis;
    }

    public void setIdPermis(Integer idPermis) {
        this.idPermis = idPermis;
    }

    /**
     * Reads by position, so the cursor must carry all three columns in table order, as a SELECT *
     * on this table does.
     */
    public void populate(Cursor cursor) {
        setId(cursor.getInt(ID_COL_ID));
        setIdOperari(cursor.getInt(ID_COL_IDOPERARI));
        setIdPermis(cursor.getInt(ID_COL_IDPERMIS));
    }

    /**
     * id is left as it was, null for a new object, so only the operator and permission values come
     * from the remote record.
     */
    public void populate(JSONObject jObj) {
        setIdOperari(MyBridge.getInt(jObj, "OPE1_OPERARI"));
        setIdPermis(MyBridge.getInt(jObj, "DEPE_CODI"));
    }

    public void populate(ResultSet rs) {
        setIdOperari(MySQLAccess.getInt(rs, "OPE1_OPERARI"));
        setIdPermis(MySQLAccess.getInt(rs, "DEPE_CODI"));
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        // id is put even when null; in SQLite, inserting NULL into an INTEGER PRIMARY KEY column
        // assigns a new key.
        cv.put(COL_ID, getId());
        cv.put(COL_IDOPERARI, getIdOperari());
        cv.put(COL_IDPERMIS, getIdPermis());

        return cv;
    }
}
