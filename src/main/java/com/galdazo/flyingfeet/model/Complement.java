/*
 * Holds one complement definition and moves it between three forms: a row of the local COMPLEMENTS
 * table read through an Android Cursor, a JSON object or remote result set keyed by DCAR_ column
 * names, and a ContentValues map for local inserts. ComplementDAO.sync reads remote rows through
 * populate(ResultSet) and stores each through getContentValues. Its find and list methods read
 * local rows back through populate(Cursor). The static table names, column names, column positions
 * and DDL are shared with the DAO, so the schema and the positional reads must stay in step.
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

public class Complement implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "COMPLEMENTS";
    public static final String COL_ID = "ID";
    /**
     * Each ID_COL_ index is that column's position in CREATE_TABLE, and populate(Cursor) reads by
     * position after SELECT *, so adding or reordering a column in CREATE_TABLE means renumbering
     * every later index.
     */
    public static final int ID_COL_ID = 0;
    public static final String COL_IDCOMPLEMENTARTICLE = "IDCOMPLEMENTARTICLE";
    public static final int ID_COL_IDCOMPLEMENTARTICLE = 1;
    public static final String COL_TIPUS = "TIPUS";
    public static final int ID_COL_TIPUS = 2;
    public static final String COL_NOM = "NOM";
    public static final int ID_COL_NOM = 3;
    public static final String COL_OBLIGAT = "OBLIGAT";
    public static final int ID_COL_OBLIGAT = 4;
    public static final String COL_MIDA = "MIDA";
    public static final int ID_COL_MIDA = 5;
    public static final String COL_VALORDEFECTETEXT = "VALORDEFECTETEXT";
    public static final int ID_COL_VALORDEFECTETEXT = 6;
    public static final String COL_VALORDEFECTEBOOLEA = "VALORDEFECTEBOOLEA";
    public static final int ID_COL_VALORDEFECTEBOOLEA = 7;
    public static final String COL_COLORNOSELECCIONAT = "COLORNOSELECCIONAT";
    public static final int ID_COL_COLORNOSELECCIONAT = 8;
    public static final String COL_MAXSELECCIONATSLLISTA = "MAXSELECCIONATSLLISTA";
    public static final int ID_COL_MAXSELECCIONATSLLISTA = 9;
    public static final String COL_VARIACIOPREU = "VARIACIOPREU";
    public static final int ID_COL_VARIACIOPREU = 10;
    public static final String COL_ORDENACIO = "ORDENACIO";
    public static final int ID_COL_ORDENACIO = 11;
    public static final String COL_MOSTRAR = "MOSTRAR";
    public static final int ID_COL_MOSTRAR = 12;

    /**
     * OBLIGAT and MOSTRAR are stored as text, and ComplementDAO.obligatOMostrar compares them with
     * 'S'; the two DECIMAL columns are written from doubles by getContentValues.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    COL_ID + " INTEGER PRIMARY KEY, " + COL_IDCOMPLEMENTARTICLE + " INTEGER, " +
                    COL_TIPUS + " TEXT, " + COL_NOM + " TEXT, " + COL_OBLIGAT + " TEXT, " +
                    COL_MIDA + " INTEGER, " + COL_VALORDEFECTETEXT + " TEXT, " +
                    COL_VALORDEFECTEBOOLEA + " TEXT, " + COL_COLORNOSELECCIONAT + " INTEGER, " +
                    COL_MAXSELECCIONATSLLISTA + " INTEGER, " + COL_VARIACIOPREU + " DECIMAL, " +
                    COL_ORDENACIO + " DECIMAL, " + COL_MOSTRAR + " TEXT)";

    /**
     * Has no IF EXISTS, so it throws when the table is missing; sync runs it inside a transaction,
     * where such a failure rolls the whole reload back.
     */
    public static final String DROP_TABLE =
            "DROP TABLE " + TABLE_NAME;

    private Integer id;
    private Integer idComplementArticle;
    private String tipus;
    private String nom;
    private String obligat;
    private Integer mida;
    private String valorDefecteText;
    private String valorDefecteBoolea;
    private Integer colorNoSeleccionat;
    private Integer maxSeleccionatsLlista;
    private BigDecimal variacioPreu;
    private BigDecimal ordenacio;
    private String mostrar;

    /**
     * Every field starts null, so getContentValues on a fresh instance writes NULL for each
     * column, and the getFmt methods cannot be used until the matching value is set.
     */
    public Complement() {
        super();

        setId(null);
        setIdComplementArticle(null);
        setTipus(null);
        setNom(null);
        setObligat(null);
        setMida(null);
        setValorDefecteText(null);
        setValorDefecteBoolea(null);
        setColorNoSeleccionat(null);
        setMaxSeleccionatsLlista(null);
        setVariacioPreu(null);
        setOrdenacio(null);
        setMostrar(null);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdComplementArticle() {
        return idComplementArticle;
    }

    public void setIdComplementArticle(Integer idComplementArticle) {
        this.idComplementArticle = idComplementArticle;
    }

    public String getTipus() {
        return tipus;
    }

    public void setTipus(String tipus) {
        this.tipus = tipus;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getObligat() {
        return obligat;
    }

    public void setObligat(String obligat) {
        this.obligat = obligat;
    }

    public Integer getMida() {
        return mida;
    }

    public void setMida(Integer mida) {
        this.mida = mida;
    }

    public String getValorDefecteText() {
        return valorDefecteText;
    }

    public void setValorDefecteText(String valorDefecteText) {
        this.valorDefecteText = valorDefecteText;
    }

    public String getValorDefecteBoolea() {
        return valorDefecteBoolea;
    }

    public void setValorDefecteBoolea(String valorDefecteBoolea) {
        this.valorDefecteBoolea = valorDefecteBoolea;
    }

    public Integer getColorNoSeleccionat() {
        return colorNoSeleccionat;
    }

    public void setColorNoSeleccionat(Integer colorNoSeleccionat) {
        this.colorNoSeleccionat = colorNoSeleccionat;
    }

    public Integer getMaxSeleccionatsLlista() {
        return maxSeleccionatsLlista;
    }

    public void setMaxSeleccionatsLlista(Integer maxSeleccionatsLlista) {
        this.maxSeleccionatsLlista = maxSeleccionatsLlista;
    }

    public BigDecimal getVariacioPreu() {
        return variacioPreu;
    }

    /**
     * Formats with at least one integer digit, grouping and exactly two decimals, rounding
     * half-even, using the default locale's symbols: 1234.5 gives "1,234.50" and 2 gives "2.00"
     * with US symbols. A null variacioPreu makes DecimalFormat throw IllegalArgumentException.
     */
    public String getFmtVariacioPreu() {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(variacioPreu);
    }

    public void setVariacioPreu(BigDecimal variacioPreu) {
        this.variacioPreu = variacioPreu;
    }

    public BigDecimal getOrdenacio() {
        return ordenacio;
    }

    /**
     * Same pattern and null rule as getFmtVariacioPreu, applied to the ordering value, so 3 gives
     * "3.00".
     */
    public String getFmtOrdenacio() {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(ordenacio);
    }

    public void setOrdenacio(BigDecimal ordenacio) {
        this.ordenacio = ordenacio;
    }

    public String getMostrar() {
        return mostrar;
    }

    public void setMostrar(String mostrar) {
        this.mostrar = mostrar;
    }

    /**
     * Needs a cursor positioned on a row from SELECT * on this table, because every read is by the
     * ID_COL_ positions. The decimals are read as doubles, and new BigDecimal(double) keeps the
     * exact binary value, so a stored 0.1 becomes
     * 0.1000000000000000055511151231257827021181583404541015625, which getFmtVariacioPreu still
     * prints as "0.10".
     */
    public void populate(Cursor cursor) {
        setId(cursor.getInt(ID_COL_ID));
        setIdComplementArticle(cursor.getInt(ID_COL_IDCOMPLEMENTARTICLE));
        setTipus(cursor.getString(ID_COL_TIPUS));
        setNom(cursor.getString(ID_COL_NOM));
        setObligat(cursor.getString(ID_COL_OBLIGAT));
        setMida(cursor.getInt(ID_COL_MIDA));
        setValorDefecteText(cursor.getString(ID_COL_VALORDEFECTETEXT));
        setValorDefecteBoolea(cursor.getString(ID_COL_VALORDEFECTEBOOLEA));
        setColorNoSeleccionat(cursor.getInt(ID_COL_COLORNOSELECCIONAT));
        setMaxSeleccionatsLlista(cursor.getInt(ID_COL_MAXSELECCIONATSLLISTA));
        setVariacioPreu(new BigDecimal(cursor.getDouble(ID_COL_VARIACIOPREU)));
        setOrdenacio(new BigDecimal(cursor.getDouble(ID_COL_ORDENACIO)));
        setMostrar(cursor.getString(ID_COL_MOSTRAR));
    }

    /**
     * Uses the remote column names, so several fields are renamed on the way in: DCAR_DETALL fills
     * id, DCAR_TAMANY fills mida, DCAR_COLOR fills colorNoSeleccionat, DCAR_LLISTAMULTIMAX fills
     * maxSeleccionatsLlista and DCAR_VARIACIOPREUDEFECTE fills variacioPreu. Text fields go
     * through the getStringNotNull helper.
     */
    public void populate(JSONObject jObj) {
        setId(MyBridge.getInt(jObj, "DCAR_DETALL"));
        setIdComplementArticle(MyBridge.getInt(jObj, "DCAR_COMPLEMENTARTICLE"));
        setTipus(MyBridge.getStringNotNull(jObj, "DCAR_TIPUS"));
        setNom(MyBridge.getStringNotNull(jObj, "DCAR_NOMCAMP"));
        setObligat(MyBridge.getStringNotNull(jObj, "DCAR_OBLIGAT"));
        setMida(MyBridge.getInt(jObj, "DCAR_TAMANY"));
        setValorDefecteText(MyBridge.getStringNotNull(jObj, "DCAR_VALORDEFECTETEXTE"));
        setValorDefecteBoolea(MyBridge.getStringNotNull(jObj, "DCAR_VALORDEFECTEBOOLEA"));
        setColorNoSeleccionat(MyBridge.getInt(jObj, "DCAR_COLOR"));
        setMaxSeleccionatsLlista(MyBridge.getInt(jObj, "DCAR_LLISTAMULTIMAX"));
        setVariacioPreu(new BigDecimal(MyBridge.getDouble(jObj, "DCAR_VARIACIOPREUDEFECTE")));
        setOrdenacio(new BigDecimal(MyBridge.getDouble(jObj, "DCAR_ORDENACIO")));
        setMostrar(MyBridge.getStringNotNull(jObj, "DCAR_MOSTRAR"));
    }

    /**
     * Called by ComplementDAO.sync for each fetched row, so every label read here must appear in
     * that method's SELECT list. The mapping matches populate(JSONObject) key for key.
     */
    public void populate(ResultSet rs) {
        setId(MySQLAccess.getInt(rs, "DCAR_DETALL"));
        setIdComplementArticle(MySQLAccess.getInt(rs, "DCAR_COMPLEMENTARTICLE"));
        setTipus(MySQLAccess.getStringNotNull(rs, "DCAR_TIPUS"));
        setNom(MySQLAccess.getStringNotNull(rs, "DCAR_NOMCAMP"));
        setObligat(MySQLAccess.getStringNotNull(rs, "DCAR_OBLIGAT"));
        setMida(MySQLAccess.getInt(rs, "DCAR_TAMANY"));
        setValorDefecteText(MySQLAccess.getStringNotNull(rs, "DCAR_VALORDEFECTETEXTE"));
        setValorDefecteBoolea(MySQLAccess.getStringNotNull(rs, "DCAR_VALORDEFECTEBOOLEA"));
        setColorNoSeleccionat(MySQLAccess.getInt(rs, "DCAR_COLOR"));
        setMaxSeleccionatsLlista(MySQLAccess.getInt(rs, "DCAR_LLISTAMULTIMAX"));
        setVariacioPreu(new BigDecimal(MySQLAccess.getDouble(rs, "DCAR_VARIACIOPREUDEFECTE")));
        setOrdenacio(new BigDecimal(MySQLAccess.getDouble(rs, "DCAR_ORDENACIO")));
        setMostrar(MySQLAccess.getStringNotNull(rs, "DCAR_MOSTRAR"));
    }

    /**
     * Keys are the local column names, and ID is included, so inserting the result keeps the
     * remote DCAR_DETALL as the local primary key.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(COL_ID, getId());
        cv.put(COL_IDCOMPLEMENTARTICLE, getIdComplementArticle());
        cv.put(COL_TIPUS, getTipus());
        cv.put(COL_NOM, getNom());
        cv.put(COL_OBLIGAT, getObligat());
        cv.put(COL_MIDA, getMida());
        cv.put(COL_VALORDEFECTETEXT, getValorDefecteText());
        cv.put(COL_VALORDEFECTEBOOLEA, getValorDefecteBoolea());
        cv.put(COL_COLORNOSELECCIONAT, getColorNoSeleccionat());
        cv.put(COL_MAXSELECCIONATSLLISTA, getMaxSeleccionatsLlista());
        // ContentValues has no BigDecimal overload, so the value is stored as a double. The null
        // check is needed because doubleValue() on a null reference would throw
        // NullPointerException.
        if (getVariacioPreu() != null) {
            cv.put(COL_VARIACIOPREU, getVariacioPreu().doubleValue());
        } else {
            cv.putNull(COL_VARIACIOPREU);
        }
        if (getOrdenacio() != null) {
            cv.put(COL_ORDENACIO, getOrdenacio().doubleValue());
        } else {
            cv.putNull(COL_ORDENACIO);
        }
        cv.put(COL_MOSTRAR, getMostrar());

        return cv;
    }
}
