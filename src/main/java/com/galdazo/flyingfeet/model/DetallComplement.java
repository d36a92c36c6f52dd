/*
 * Holds one complement detail (linked article-complement detail, description, default flag, price
 * variation and sort order) and converts it between three forms: a local SQLite row, a JSON object
 * and a remote MySQL ResultSet. The remote forms use SDCA_ field names, while the local table uses
 * the COL_ names declared here. populate(Cursor) reads by position, so the ID_COL_ indexes must
 * follow the column order of CREATE_TABLE. getContentValues builds the map that the sync code
 * inserts into TABLE_NAME. Price variation and sort order are kept as BigDecimal in memory but
 * stored locally as doubles.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class DetallComplement implements Serializable
{
    public static final String TABLE_NAME = "DETALLSCOMPLEMENTS";
    public static final String COL_ID = "ID";
    public static final String COL_IDDETALLCOMPLEMENTARTICLE = "IDDETALLCOMPLEMENTARTICLE";
    public static final String COL_DESCRIPCIO = "DESCRIPCIO";
    public static final String COL_DEFECTE = "DEFECTE";
    public static final String COL_VARIACIOPREU = "VARIACIOPREU";
    public static final String COL_ORDENACIO = "ORDENACIO";

    /**
     * Positions match the column order in CREATE_TABLE, which is what SELECT * returns and what
     * populate(Cursor) relies on.
     */
    public static final int ID_COL_ID = 0;
    public static final int ID_COL_IDDETALLCOMPLEMENTARTICLE = 1;
    public static final int ID_COL_DESCRIPCIO = 2;
    public static final int ID_COL_DEFECTE = 3;
    public static final int ID_COL_VARIACIOPREU = 4;
    public static final int ID_COL_ORDENACIO = 5;

    /**
     * ID is the primary key, so inserting two rows with the same ID fails.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE DETALLSCOMPLEMENTS(" +
                    "ID INTEGER PRIMARY KEY, " +
                    "IDDETALLCOMPLEMENTARTICLE INTEGER, " +
                    "DESCRIPCIO TEXT, " +
                    "DEFECTE TEXT, " +
                    "VARIACIOPREU DECIMAL, " +
                    "ORDENACIO DECIMAL)";

    /**
     * Plain DROP TABLE without IF EXISTS, so SQLite raises an error when the table is absent.
     */
    public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    private static final long serialVersionUID = 1L;

    private Integer id;                        // id
    private Integer idDetallComplementArticle; // Id de detall compltement vinculat
    private String descripcio;                 // Descripció
    private String defecte;                    // Defecte
    private BigDecimal variacioPreu;           // Variació del preu del detall complement
    private BigDecimal ordenacio;              // Ordenació

    public DetallComplement()
    {
        setId(null);
        setIdDetallComplementArticle(null);
        setDescripcio(null);
        setDefecte(null);
        setVariacioPreu(null);
        setOrdenacio(null);
    }

    //********************* INI GETTERS I SETTERS

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public Integer getIdDetallComplementArticle()
    {
        return idDetallComplementArticle;
    }

    public void setIdDetallComplementArticle(Integer idDetallComplementArticle)
    {
        this.idDetallComplementArticle = idDetallComplementArticle;
    }

    public String getDescripcio()
    {
        return descripcio;
    }

    public void setDescripcio(String descripcio)
    {
        this.descripcio = descripcio;
    }

    public String getDefecte()
    {
        return defecte;
    }

    public void setDefecte(String defecte)
    {
        this.defecte = defecte;
    }

    public BigDecimal getVariacioPreu()
    {
        return variacioPreu;
    }

    /**
     * Formats with digit grouping and two decimals using the default locale's symbols, e.g. 1234.5
     * becomes "1,234.50" where the comma is the grouping separator.
     */
    public String getFmtVariacioPreu()
    {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(variacioPreu);
    }

    public void setVariacioPreu(BigDecimal variacioPreu)
    {
        this.variacioPreu = variacioPreu;
    }

    public BigDecimal getOrdenacio()
    {
        return ordenacio;
    }

    /**
     * Same pattern as the price, e.g. an order value of 3 becomes "3.00".
     */
    public String getFmtOrdenacio()
    {
        DecimalFormat dc = new DecimalFormat("#,##0.00");
        return dc.format(ordenacio);
    }

    public void setOrdenacio(BigDecimal ordenacio)
    {
        this.ordenacio = ordenacio;
    }

    //********************* FI GETTERS I SETTERS

    public void populate(Cursor cursor)
    {
        setId(cursor.getInt(ID_COL_ID));
        setIdDetallComplementArticle(cursor.getInt(ID_COL_IDDETALLCOMPLEMENTARTICLE));
        setDescripcio(cursor.getString(ID_COL_DESCRIPCIO));
        setDefecte(cursor.getString(ID_COL_DEFECTE));
        setVariacioPreu(new BigDecimal(cursor.getDouble(ID_COL_VARIACIOPREU)));
        setOrdenacio(new BigDecimal(cursor.getDouble(ID_COL_ORDENACIO)));
    }

    /**
     * Maps JSON fields to properties; the local ID is taken from SDCA_DETALL and the parent link
     * from SDCA_DETALLCOMPLEMENTARTICLE.
     */
    public void populate(JSONObject jObj)
    {
        setId(MyBridge.getInt(jObj, "SDCA_DETALL"));
        setIdDetallComplementArticle(MyBridge.getInt(jObj, "SDCA_DETALLCOMPLEMENTARTICLE"));
        setDescripcio(MyBridge.getStringNotNull(jObj, "SDCA_DESCRIPCIO"));
        setDefecte(MyBridge.getStringNotNull(jObj, "SDCA_DEFECTE"));
        setVariacioPreu(new BigDecimal(MyBridge.getDouble(jObj, "SDCA_VARIACIOPREU")));
        setOrdenacio(new BigDecimal(MyBridge.getDouble(jObj, "SDCA_ORDENACIO")));
    }

    /**
     * Uses the same SDCA_ column names as the JSON form, so a remote row can be copied straight
     * into this object during sync.
     */
    public void populate(ResultSet resultSet)
    {
        setId(MySQLAccess.getInt(resultSet, "SDCA_DETALL"));
        setIdDetallComplementArticle(MySQLAccess.getInt(resultSet, "SDCA_DETALLCOMPLEMENTARTICLE"));
        setDescripcio(MySQLAccess.getStringNotNull(resultSet, "SDCA_DESCRIPCIO"));
        setDefecte(MySQLAccess.getStringNotNull(resultSet, "SDCA_DEFECTE"));
        setVariacioPreu(new BigDecimal(MySQLAccess.getDouble(resultSet, "SDCA_VARIACIOPREU")));
        setOrdenacio(new BigDecimal(MySQLAccess.getDouble(resultSet, "SDCA_ORDENACIO")));
    }

    /**
     * Keys are the COL_ names, so the map can be inserted directly into TABLE_NAME.
     */
    public ContentValues getContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put(COL_ID,getId());
        cv.put(COL_IDDETALLCOMPLEMENTARTICLE, getIdDetallComplementArticle());
        cv.put(COL_DESCRIPCIO, getDescripcio());
        cv.put(COL_DEFECTE, getDefecte());

        // The decimals are checked for null because calling doubleValue() on null would throw; a
        // missing value is stored as SQL NULL instead.
        if(getVariacioPreu()!=null)
            cv.put(COL_VARIACIOPREU, getVariacioPreu().doubleValue());
        else
            cv.putNull(COL_VARIACIOPREU);

        if(getOrdenacio()!=null)
            cv.put(COL_ORDENACIO, getOrdenacio().doubleValue());
        else
            cv.putNull(COL_ORDENACIO);
        return cv;
    }
}
