/*
 * Holds one combination option for a detail line and moves it between three sources. One is the
 * local SQLite COMBINATS table, through the column constants, CREATE_TABLE and populate(Cursor);
 * the others are a JSON object and a remote JDBC ResultSet, both read with ARGU_ and ARGD_ keys.
 * getContentValues turns the object back into values for a SQLite insert. The setters for
 * obligatori and maximArticles replace empty input, so every creation path, the constructor
 * included, leaves defaults there instead of nulls. Neither the JSON nor the ResultSet populate
 * sets the id, which stays null unless set later.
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

public class Combinat implements Serializable {

    // Columnes de la taula COMBINATS
    public static final String COL_ID = "ID";
    public static final String COL_IDDETALL = "IDDETALL";
    public static final String COL_IDARTICLE = "IDARTICLE";
    public static final String COL_NIVELL = "NIVELL";
    public static final String COL_DESCRIPCIONIVELL = "DESCRIPCIONIVELL";
    public static final String COL_IDARTICLESECUNDARI = "IDARTICLESECUNDARI";
    public static final String COL_DESCRIPCIOARTICLE = "DESCRIPCIOARTICLE";
    public static final String COL_VARIACIOPREU = "VARIACIOPREU";
    public static final String COL_AUTOMATIC = "AUTOMATIC";
    public static final String COL_OBLIGATORI = "OBLIGATORI";
    public static final String COL_MAXIMARTICLES = "MAXIMARTICLES";
    public static final String COL_ARTICLEAUTOMATIC = "ARTICLEAUTOMATIC";
    public static final String COL_SORTIDAAUTOMATICA = "SORTIDAAUTOMATICA";
    //
    // Indexos de les columnes de la taula COMBINATS
    public static final int ID_COL_ID = 0;
    public static final int ID_COL_IDDETALL = 1;
    public static final int ID_COL_IDARTICLE = 2;
    public static final int ID_COL_NIVELL = 3;
    public static final int ID_COL_DESCRIPCIONIVELL = 4;
    public static final int ID_COL_IDARTICLESECUNDARI = 5;
    public static final int ID_COL_DESCRIPCIOARTICLE = 6;
    public static final int ID_COL_VARIACIOPREU = 7;
    public static final int ID_COL_AUTOMATIC = 8;
    public static final int ID_COL_OBLIGATORI = 9;
    public static final int ID_COL_MAXIMARTICLES = 10;
    public static final int ID_COL_ARTICLEAUTOMATIC = 11;
    public static final int ID_COL_SORTIDAAUTOMATICA = 12;
    //
    // Sentencies de creacio i esborrat de la taula
    public static final String TABLE_NAME = "COMBINATS";
    /**
     * ID is AUTOINCREMENT, so a row inserted with a null ID gets a new key from SQLite.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    COL_ID 					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COL_IDDETALL          	+ " INTEGER, " +
                    COL_IDARTICLE        	+ " TEXT, " +
                    COL_NIVELL         		+ " INTEGER, " +
                    COL_DESCRIPCIONIVELL    + " TEXT, " +
                    COL_IDARTICLESECUNDARI  + " TEXT, " +
                    COL_DESCRIPCIOARTICLE  	+ " TEXT, " +
                    COL_VARIACIOPREU  	    + " DECIMAL, " +
                    COL_AUTOMATIC  	        + " TEXT, " +
                    COL_OBLIGATORI  	    + " TEXT, " +
                    COL_MAXIMARTICLES  	    + " INTEGER, " +
                    COL_ARTICLEAUTOMATIC  	+ " TEXT, " +
                    COL_SORTIDAAUTOMATICA  	+ " TEXT" +
                    ")";
    public static final String DROP_TABLE =
            "DROP TABLE " + TABLE_NAME;
    //
    private static final long serialVersionUID = 1L;
    private Integer id;
    private Integer idDetall;
    private String idArticle;
    private Integer nivell;
    private String descripcioNivell;
    private String idArticleSecundari;
    private String descripcioArticle;
    /**
     * Kept as a BigDecimal in memory but stored in SQLite as a double through getContentValues.
     */
    private BigDecimal variacioPreu;
    private String automatic;
    private String obligatori;
    private Integer maximArticles;
    private String articleAutomatic;
    private String sortidaAutomatica;

    /**
     * Going through the setters means obligatori starts as "S" and maximArticles as 1, not null.
     */
    public Combinat() {
        this.setId(null);
        this.setIdDetall(null);
        this.setIdArticle(null);
        this.setNivell(null);
        this.setDescripcioNivell(null);
        this.setIdArticleSecundari(null);
        this.setDescripcioArticle(null);
        this.setVariacioPreu(null);
        this.setAutomatic(null);
        this.setObligatori(null);
        this.setMaximArticles(null);
        this.setArticleAutomatic(null);
        this.setSortidaAutomatica(null);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdDetall() {
        return idDetall;
    }

    public void setIdDetall(Integer idDetall) {
        this.idDetall = idDetall;
    }

    public String getIdArticle() {
        return idArticle;
    }

    public void setIdArticle(String idArticle) {
        this.idArticle = idArticle;
    }

    public Integer getNivell() {
        return nivell;
    }

    public void setNivell(Integer nivell) {
        this.nivell = nivell;
    }

    public String getDescripcioNivell() {
        return descripcioNivell;
    }

    public void setDescripcioNivell(String descripcioNivell) {
        this.descripcioNivell = descripcioNivell;
    }

    public String getIdArticleSecundari() {
        return idArticleSecundari;
    }

    public void setIdArticleSecundari(String idArticleSecundari) {
        this.idArticleSecundari = idArticleSecundari;
    }

    public String getDescripcioArticle() {
        return descripcioArticle;
    }

    public void setDescripcioArticle(String descripcioArticle) {
        this.descripcioArticle = descripcioArticle;
    }

    public BigDecimal getVariacioPreu() {
        return variacioPreu;
    }

    /**
     * Formats with grouping and two decimals, e.g. 1234.5 becomes 1,234.50 in an English locale;
     * the separators follow the default locale.
     */
    public String getFmtVariacioPreu() {
        return new DecimalFormat("#,##0.00").format(variacioPreu);
    }

    public void setVariacioPreu(BigDecimal variacioPreu) {
        this.variacioPreu = variacioPreu;
    }

    public String getAutomatic() {
        return automatic;
    }

    public void setAutomatic(String automatic) {
        this.automatic = automatic;
    }

    public String getObligatori() {
        return obligatori;
    }

    public void setObligatori(String obligatori) {
        // Null or empty input falls back to "S", and any other value, such as "N", is kept
        // unchanged.
        this.obligatori = (obligatori == null || obligatori.length() == 0 ? "S" : obligatori);
    }

    public Integer getMaximArticles() {
        return maximArticles;
    }

    public void setMaximArticles(Integer maximArticles) {
        // Null means a limit of 1, and 0 is stored as 99999 to mean no practical limit; any other
        // value, e.g. 3, stays as it is.
        if (maximArticles == null) {
            maximArticles = 1;
        } else if (maximArticles == 0) {
            maximArticles = 99999;
        }
        this.maximArticles = maximArticles;
    }

    public String getArticleAutomatic() {
        return articleAutomatic;
    }

    public void setArticleAutomatic(String articleAutomatic) {
        this.articleAutomatic = articleAutomatic;
    }

    public String getSortidaAutomatica() {
        return sortidaAutomatica;
    }

    public void setSortidaAutomatica(String sortidaAutomatica) {
        this.sortidaAutomatica = sortidaAutomatica;
    }

    public void populate(Cursor cursor) {
        // Reads by position through the ID_COL_ constants, so the cursor must select all columns
        // in table order, as SELECT * does.
        this.setId(cursor.getInt(ID_COL_ID));
        this.setIdDetall(cursor.getInt(ID_COL_IDDETALL));
        this.setIdArticle(cursor.getString(ID_COL_IDARTICLE));
        this.setNivell(cursor.getInt(ID_COL_NIVELL));
        this.setDescripcioNivell(cursor.getString(ID_COL_DESCRIPCIONIVELL));
        this.setIdArticleSecundari(cursor.getString(ID_COL_IDARTICLESECUNDARI));
        this.setDescripcioArticle(cursor.getString(ID_COL_DESCRIPCIOARTICLE));
        // Cursor.getDouble returns a primitive, so this always yields a BigDecimal, and unlike the
        // JSON path its scale is not rounded.
        this.setVariacioPreu(new BigDecimal(cursor.getDouble(ID_COL_VARIACIOPREU)));
        this.setAutomatic(cursor.getString(ID_COL_AUTOMATIC));
        this.setObligatori(cursor.getString(ID_COL_OBLIGATORI));
        // getInt returns a primitive, so the null branch of setMaximArticles is never reached from
        // here; a stored 0 becomes 99999.
        this.setMaximArticles(cursor.getInt(ID_COL_MAXIMARTICLES));
        this.setArticleAutomatic(cursor.getString(ID_COL_ARTICLEAUTOMATIC));
        this.setSortidaAutomatica(cursor.getString(ID_COL_SORTIDAAUTOMATICA));
    }

    public void populate(JSONObject jObj) {
        // The JSON keys match the remote column names read in populate(ResultSet), so both paths
        // fill the same fields.
        this.setIdDetall(MyBridge.getInt(jObj, "ARGU_DETALL"));
        this.setIdArticle(MyBridge.getStringNotNull(jObj, "ARGU_ARTICLEGUIO"));
        this.setNivell(MyBridge.getInt(jObj, "ARGU_NIVELL"));
        this.setDescripcioNivell(MyBridge.getStringNotNull(jObj, "ARGD_DESCRIPCIO"));
        this.setIdArticleSecundari(MyBridge.getStringNotNull(jObj, "ARGU_ARTICLESECUNDARI"));
        this.setDescripcioArticle(MyBridge.getStringNotNull(jObj, "DESCRIPCIO"));
        // Rounded to two decimals half up, e.g. 1.237 becomes 1.24; populate(ResultSet) does no
        // such rounding.
        this.setVariacioPreu(new BigDecimal(MyBridge.getDouble(jObj, "ARGU_PREUIVA")).setScale(2, BigDecimal.ROUND_HALF_UP));
        this.setAutomatic(MyBridge.getStringNotNull(jObj, "ARGD_AUTOMATIC"));
        this.setObligatori(MyBridge.getStringNotNull(jObj, "ARGD_OBLIGATORI"));
        this.setMaximArticles(MyBridge.getInt(jObj, "ARGD_ARTICLESMAXIM"));
        this.setArticleAutomatic(MyBridge.getStringNotNull(jObj, "ARGU_AUTOMATICA"));
        this.setSortidaAutomatica(MyBridge.getStringNotNull(jObj, "ARGD_SORTIDAAUTOMATICA"));
    }

    public void populate(ResultSet rs) {
        // Fills the same fields through the same setters as the JSON version, so the defaults for
        // obligatori and maximArticles apply here too.
        this.setIdDetall(MySQLAccess.getInt(rs, "ARGU_DETALL"));
        this.setIdArticle(MySQLAccess.getStringNotNull(rs, "ARGU_ARTICLEGUIO"));
        this.setNivell(MySQLAccess.getInt(rs, "ARGU_NIVELL"));
        this.setDescripcioNivell(MySQLAccess.getStringNotNull(rs, "ARGD_DESCRIPCIO"));
        this.setIdArticleSecundari(MySQLAccess.getStringNotNull(rs, "ARGU_ARTICLESECUNDARI"));
        this.setDescripcioArticle(MySQLAccess.getStringNotNull(rs, "DESCRIPCIO"));
        this.setVariacioPreu(new BigDecimal(MySQLAccess.getDouble(rs, "ARGU_PREUIVA")));
        this.setAutomatic(MySQLAccess.getStringNotNull(rs, "ARGD_AUTOMATIC"));
        this.setObligatori(MySQLAccess.getStringNotNull(rs, "ARGD_OBLIGATORI"));
        this.setMaximArticles(MySQLAccess.getInt(rs, "ARGD_ARTICLESMAXIM"));
        this.setArticleAutomatic(MySQLAccess.getStringNotNull(rs, "ARGU_AUTOMATICA"));
        this.setSortidaAutomatica(MySQLAccess.getStringNotNull(rs, "ARGD_SORTIDAAUTOMATICA"));
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // The id goes in even when it is null, which lets SQLite assign a new key on insert.
        cv.put(COL_ID, this.getId());
        cv.put(COL_IDDETALL, this.getIdDetall());
        cv.put(COL_IDARTICLE, this.getIdArticle());
        cv.put(COL_NIVELL, this.getNivell());
        cv.put(COL_DESCRIPCIONIVELL, this.getDescripcioNivell());
        cv.put(COL_IDARTICLESECUNDARI, this.getIdArticleSecundari());
        cv.put(COL_DESCRIPCIOARTICLE, this.getDescripcioArticle());
        // ContentValues has no BigDecimal overload, so the value goes in as a double, or as SQL
        // NULL when absent.
        if (this.getVariacioPreu() != null) {
            cv.put(COL_VARIACIOPREU, this.getVariacioPreu().doubleValue());
        } else {
            cv.putNull(COL_VARIACIOPREU);
        }
        cv.put(COL_AUTOMATIC, this.getAutomatic());
        cv.put(COL_OBLIGATORI, this.getObligatori());
        cv.put(COL_MAXIMARTICLES, this.getMaximArticles());
        cv.put(COL_ARTICLEAUTOMATIC, this.getArticleAutomatic());
        cv.put(COL_SORTIDAAUTOMATICA, this.getSortidaAutomatica());
        return cv;
    }

}
