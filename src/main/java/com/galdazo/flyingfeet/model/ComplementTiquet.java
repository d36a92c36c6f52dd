/*
 * Holds one complement chosen on a ticket line and maps it to and from the local
 * COMPLEMENTSTIQUETS table. The Boolean estat is stored as 1, 0 or NULL, and getContentValues and
 * populate(Cursor) convert in both directions, so all three states survive a round trip.
 * populate(Cursor) reads by the ID_COL_ positions, which follow the column order of CREATE_TABLE.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class ComplementTiquet implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "COMPLEMENTSTIQUETS";
    public static final String COL_ID = "ID";
    public static final int ID_COL_ID = 0;
    public static final String COL_IDTIQUET = "IDTIQUET";
    public static final int ID_COL_IDTIQUET = 1;
    public static final String COL_IDDETALLTIQUET = "IDDETALLTIQUET";
    public static final int ID_COL_IDDETALLTIQUET = 2;
    public static final String COL_IDCOMPLEMENT = "IDCOMPLEMENT";
    public static final int ID_COL_IDCOMPLEMENT = 3;
    public static final String COL_IDDETALLCOMPLEMENT = "IDDETALLCOMPLEMENT";
    public static final int ID_COL_IDDETALLCOMPLEMENT = 4;
    public static final String COL_TEXTCOMPLEMENT = "TEXTCOMPLEMENT";
    public static final int ID_COL_TEXTCOMPLEMENT = 5;
    public static final String COL_ESTAT = "ESTAT";
    public static final int ID_COL_ESTAT = 6;
    public static final String COL_VARIACIOPREU = "VARIACIOPREU";
    public static final int ID_COL_VARIACIOPREU = 7;
    public static final String COL_IDCOMBINATTIQUET = "IDCOMBINATTIQUET";
    public static final int ID_COL_IDCOMBINATTIQUET = 8;

    /**
     * ID is AUTOINCREMENT, so a row inserted with a null ID gets a new id larger than any SQLite
     * has assigned in this table.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_IDTIQUET + " INTEGER, " +
                    COL_IDDETALLTIQUET + " INTEGER, " + COL_IDCOMPLEMENT + " INTEGER, " +
                    COL_IDDETALLCOMPLEMENT + " INTEGER, " + COL_TEXTCOMPLEMENT + " TEXT, " +
                    COL_ESTAT + " INTEGER, " + COL_VARIACIOPREU + " DECIMAL, " +
                    COL_IDCOMBINATTIQUET + " INTEGER)";

    public static final String DROP_TABLE =
            "DROP TABLE " + TABLE_NAME;

    private Integer id;
    private Integer idTiquet;
    private Integer idDetallTiquet;
    private Integer idComplement;
    private Integer idDetallComplement;
    private String textComplement;
    private Boolean estat;
    private BigDecimal variacioPreu;
    private Integer idCombinatTiquet;

    /**
     * Unlike the other fields, idCombinatTiquet starts at 0, so getContentValues writes 0 rather
     * than NULL unless a value is set.
     */
    public ComplementTiquet() {
        super();

        setId(null);
        setIdTiquet(null);
        setIdDetallTiquet(null);
        setIdComplement(null);
        setIdDetallComplement(null);
        setTextComplement(null);
        setEstat(null);
        setVariacioPreu(null);
        setIdCombinatTiquet(0);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdTiquet() {
        return idTiquet;
    }

    public void setIdTiquet(Integer idTiquet) {
        this.idTiquet = idTiquet;
    }

    public Integer getIdDetallTiquet() {
        return idDetallTiquet;
    }

    public void setIdDetallTiquet(Integer idDetallTiquet) {
        this.idDetallTiquet = idDetallTiquet;
    }

    public Integer getIdComplement() {
        return idComplement;
    }

    public void setIdComplement(Integer idComplement) {
        this.idComplement = idComplement;
    }

    public Integer getIdDetallComplement() {
        return idDetallComplement;
    }

    public void setIdDetallComplement(Integer idDetallComplement) {
        this.idDetallComplement = idDetallComplement;
    }

    public String getTextComplement() {
        return textComplement;
    }

    public void setTextComplement(String textComplement) {
        this.textComplement = textComplement;
    }

    public Boolean isEstat() {
        return estat;
    }

    public void setEstat(Boolean estat) {
        this.estat = estat;
    }

    public BigDecimal getVariacioPreu() {
        return variacioPreu;
    }

    /**
     * Prints the price change multiplied by the quantity, with two decimals and half-even
     * rounding: 1.25 × 3 gives "3.75", and 0.125 × 1 gives "0.12". Both variacioPreu and quantitat
     * must be non-null, since multiply is called on one with the other.
     */
    public String getFmtVariacioPreu(BigDecimal quantitat) {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(variacioPreu.multiply(quantitat));
    }

    public void setVariacioPreu(BigDecimal variacioPreu) {
        this.variacioPreu = variacioPreu;
    }

    public Integer getIdCombinatTiquet() {
        return idCombinatTiquet;

    }

    public void setIdCombinatTiquet(Integer idCombinatTiquet) {
        this.idCombinatTiquet = idCombinatTiquet;
    }

    /**
     * Needs a cursor on a row from SELECT * on this table, since each value is read by its ID_COL_
     * position. VARIACIOPREU comes back as a double and becomes a BigDecimal with its exact binary
     * value.
     */
    public void populate(Cursor cursor) {
        setId(cursor.getInt(ID_COL_ID));
        setIdTiquet(cursor.getInt(ID_COL_IDTIQUET));
        setIdDetallTiquet(cursor.getInt(ID_COL_IDDETALLTIQUET));
        setIdComplement(cursor.getInt(ID_COL_IDCOMPLEMENT));
        setIdDetallComplement(cursor.getInt(ID_COL_IDDETALLCOMPLEMENT));
        setTextComplement(cursor.getString(ID_COL_TEXTCOMPLEMENT));

        // isNull is checked first so that a stored NULL stays null instead of being read as an
        // int. Any nonzero value, such as 2, counts as true.
        if (cursor.isNull(ID_COL_ESTAT)) {
            setEstat(null);
        } else if (cursor.getInt(ID_COL_ESTAT) == 0) {
            setEstat(false);
        } else {
            setEstat(true);
        }

        setVariacioPreu(new BigDecimal(cursor.getDouble(ID_COL_VARIACIOPREU)));
        setIdCombinatTiquet(cursor.getInt(ID_COL_IDCOMBINATTIQUET));
    }

    public void populate(JSONObject jObj) {
    }

    /**
     * When the id is null, ID is stored as NULL, and SQLite assigns the next AUTOINCREMENT value
     * on insert.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(COL_ID, getId());
        cv.put(COL_IDTIQUET, getIdTiquet());
        cv.put(COL_IDDETALLTIQUET, getIdDetallTiquet());
        cv.put(COL_IDCOMPLEMENT, getIdComplement());
        cv.put(COL_IDDETALLCOMPLEMENT, getIdDetallComplement());
        cv.put(COL_TEXTCOMPLEMENT, getTextComplement());

        // Mirrors populate(Cursor): null is written as NULL, true as 1 and false as 0.
        if (isEstat() == null) {
            cv.putNull(COL_ESTAT);
        } else if (isEstat() == true) {
            cv.put(COL_ESTAT, 1);
        } else {
            cv.put(COL_ESTAT, 0);
        }
        // The null check avoids calling doubleValue() on a null value; a missing price change is
        // stored as NULL.
        if (getVariacioPreu() != null) {
            cv.put(COL_VARIACIOPREU, getVariacioPreu().doubleValue());
        } else {
            cv.putNull(COL_VARIACIOPREU);
        }
        cv.put(COL_IDCOMBINATTIQUET, getIdCombinatTiquet());

        return cv;
    }
}
