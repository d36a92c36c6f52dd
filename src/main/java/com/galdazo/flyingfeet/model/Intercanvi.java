/*
 * Maps one row of the local SQLite table INTERCANVI to a Serializable Java object and back. The
 * schema, the column names and the zero-based column positions are kept as constants that must
 * stay in the same order, because the Cursor reader fetches by position while the ContentValues
 * writer fetches by name. A new instance starts with defaults, two of them read from the Params
 * singleton. populate can then overwrite the fields from an Android Cursor, a JSONObject or a JDBC
 * ResultSet, the last two using INTM_-prefixed keys. getContentValues turns the current state into
 * a row for insert or update, converting the BigDecimal amounts to double.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;
import com.galdazo.flyingfeet.etc.Params;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Serialization relies on the fixed serialVersionUID of 1. If a field's type changes, objects
 * serialized before the change can fail to deserialize, and fields added later come back as null
 * from older streams.
 */
@SuppressWarnings("unused")
public class Intercanvi implements Serializable {

    /***************************************************************************
     * CONSTANTS DE LA CLASSE
     ***************************************************************************/
    private static final long serialVersionUID = 1L;
    /**
     * Table name shared by CREATE_TABLE and DROP_TABLE. Renaming it does not touch an existing
     * database file, which keeps the table under its old name.
     */
    public static final String TABLE_NAME = "INTERCANVI";

    /* Nom dels camps. */
    public static final String COL_ID = "ID";
    /**
     * Column names are used both inside CREATE_TABLE and as ContentValues keys in
     * getContentValues. Each one must match a schema column, because SQLite rejects an insert that
     * names a column the table lacks.
     */
    public static final String COL_DATAHORA = "DATAHORA";
    public static final String COL_IDTABLET = "IDTABLET";
    public static final String COL_IDTABLETALTATIQUET = "IDTABLETALTATIQUET";
    public static final String COL_IDTIQUETTABLET = "IDTIQUETTABLET";
    public static final String COL_IDTABLETALTALINIA = "IDTABLETALTALINIA";
    public static final String COL_IDTABLETLINIA = "IDTABLETLINIA";
    public static final String COL_ACCIO = "ACCIO";
    public static final String COL_ESTAT = "ESTAT";
    public static final String COL_IDTAULA = "IDTAULA";
    /**
     * QUANTITAT, PREU and DESCOMPTE are the only DECIMAL columns, which SQLite gives NUMERIC
     * affinity; this class writes and reads all three as double.
     */
    public static final String COL_QUANTITAT = "QUANTITAT";
    public static final String COL_IDARTICLE = "IDARTICLE";
    public static final String COL_PREU = "PREU";
    public static final String COL_IDOPERARI = "IDOPERARI";
    public static final String COL_IDTERMINAL = "IDTERMINAL";
    public static final String COL_COMPLEMENTS = "COMPLEMENTS";
    public static final String COL_IDTABLETPARAM = "IDTABLETPARAM";
    public static final String COL_ARTICLEGUIO = "ARTICLEGUIO";
    public static final String COL_NPLAT = "NPLAT";
    public static final String COL_GRUPTPVARTICLE = "GRUPTPVARTICLE";
    public static final String COL_COBRAMENT = "COBRAMENT";
    public static final String COL_TEXTARTICLE = "TEXTARTICLE";
    public static final String COL_INVITACIO = "INVITACIO";
    public static final String COL_DESCOMPTE = "DESCOMPTE";
    public static final String COL_IDTAULA2 = "IDTAULA2";
    public static final String COL_IMPRESCUINA = "IMPRESCUINA";
    public static final String COL_DESCOMPTECODIBOTO = "DESCOMPTECODIBOTO";
    /**
     * PARE and PARETABLET are, besides ID, the only integer columns whose fields the constructor
     * leaves null; getContentValues writes that null as SQL NULL.
     */
    public static final String COL_PARE = "PARE";
    public static final String COL_NTARIFA = "NTARIFA";
    public static final String COL_PUNTDEVENDA = "PUNTDEVENDA";
    public static final String COL_PARETABLET = "PARETABLET";
    public static final String COL_NCADIRA = "NCADIRA";
    public static final String COL_TIPUSACCIO = "TIPUSACCIO";
    public static final String COL_OBSERVACIONS = "OBSERVACIONS";
    public static final String COL_PRECOMANDA = "PRECOMANDA";
    public static final String COL_BOTOTPV = "BOTOTPV";
    public static final String COL_IDTABLETALTATIQUET2 = "IDTABLETALTATIQUET2";
    public static final String COL_IDTIQUETTABLET2 = "IDTIQUETTABLET2";
    public static final String COL_MULTITIQUET = "MULTITIQUET";

    /* Posició dels camps */
    public static final int ID_COL_ID = 0;
    /**
     * Zero-based positions that populate(Cursor) passes to the Cursor getters, each equal to the
     * column's place in CREATE_TABLE; for example, PREU is the 13th column and so sits at position
     * 12. They only hold for a cursor whose projection lists every column in table order, such as
     * SELECT * or a null projection on this table.
     */
    public static final int ID_COL_DATAHORA = 1;
    public static final int ID_COL_IDTABLET = 2;
    public static final int ID_COL_IDTABLETALTATIQUET = 3;
    public static final int ID_COL_IDTIQUETTABLET = 4;
    public static final int ID_COL_IDTABLETALTALINIA = 5;
    public static final int ID_COL_IDTABLETLINIA = 6;
    public static final int ID_COL_ACCIO = 7;
    public static final int ID_COL_ESTAT = 8;
    public static final int ID_COL_IDTAULA = 9;
    public static final int ID_COL_QUANTITAT = 10;
    public static final int ID_COL_IDARTICLE = 11;
    public static final int ID_COL_PREU = 12;
    public static final int ID_COL_IDOPERARI = 13;
    public static final int ID_COL_IDTERMINAL = 14;
    public static final int ID_COL_COMPLEMENTS = 15;
    public static final int ID_COL_IDTABLETPARAM = 16;
    public static final int ID_COL_ARTICLEGUIO = 17;
    public static final int ID_COL_NPLAT = 18;
    public static final int ID_COL_GRUPTPVARTICLE = 19;
    public static final int ID_COL_COBRAMENT = 20;
    public static final int ID_COL_TEXTARTICLE = 21;
    public static final int ID_COL_INVITACIO = 22;
    public static final int ID_COL_DESCOMPTE = 23;
    public static final int ID_COL_IDTAULA2 = 24;
    public static final int ID_COL_IMPRESCUINA = 25;
    public static final int ID_COL_DESCOMPTECODIBOTO = 26;
    public static final int ID_COL_PARE = 27;
    public static final int ID_COL_NTARIFA = 28;
    public static final int ID_COL_PUNTDEVENDA = 29;
    public static final int ID_COL_PARETABLET = 30;
    public static final int ID_COL_NCADIRA = 31;
    public static final int ID_COL_TIPUSACCIO = 32;
    public static final int ID_COL_OBSERVACIONS = 33;
    public static final int ID_COL_PRECOMANDA = 34;
    public static final int ID_COL_BOTOTPV = 35;
    public static final int ID_COL_IDTABLETALTATIQUET2 = 36;
    public static final int ID_COL_IDTIQUETTABLET2 = 37;
    /**
     * The highest position is 38, so a full row has 39 columns: ID plus 38 data columns. A new
     * column has to be appended to CREATE_TABLE at position 39 and added to every populate
     * overload and to getContentValues, or reads and writes fall out of step.
     */
    public static final int ID_COL_MULTITIQUET = 38;

    /* Sentencies SQL. */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME +
                            "(" + COL_ID                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                  COL_DATAHORA              + " TEXT, " +
                                  COL_IDTABLET              + " INTEGER, " +
                                  COL_IDTABLETALTATIQUET    + " INTEGER, " +
                                  COL_IDTIQUETTABLET        + " INTEGER, " +
                                  COL_IDTABLETALTALINIA     + " INTEGER, " +
                                  COL_IDTABLETLINIA         + " INTEGER, " +
                                  COL_ACCIO                 + " TEXT, " +
                                  COL_ESTAT                 + " TEXT, " +
                                  COL_IDTAULA               + " INTEGER, " +
                                  COL_QUANTITAT             + " DECIMAL, " +
                                  COL_IDARTICLE             + " TEXT, " +
                                  COL_PREU                  + " DECIMAL, " +
                                  COL_IDOPERARI             + " INTEGER, " +
                                  COL_IDTERMINAL            + " INTEGER, " +
                                  COL_COMPLEMENTS           + " TEXT, " +
                                  COL_IDTABLETPARAM         + " INTEGER, " +
                                  COL_ARTICLEGUIO           + " TEXT, " +
                                  COL_NPLAT                 + " INTEGER, " +
                                  COL_GRUPTPVARTICLE        + " INTEGER, " +
                                  COL_COBRAMENT             + " TEXT, " +
                                  COL_TEXTARTICLE           + " TEXT, " +
                                  COL_INVITACIO             + " TEXT, " +
                                  COL_DESCOMPTE             + " DECIMAL, " +
                                  COL_IDTAULA2              + " INTEGER, " +
                                  COL_IMPRESCUINA           + " TEXT, " +
                                  COL_DESCOMPTECODIBOTO     + " INTEGER, " +
                                  COL_PARE                  + " INTEGER, " +
                                  COL_NTARIFA               + " TEXT, " +
                                  COL_PUNTDEVENDA           + " INTEGER, " +
                                  COL_PARETABLET            + " INTEGER, " +
                                  COL_NCADIRA               + " INTEGER, " +
                                  COL_TIPUSACCIO            + " TEXT, " +
                                  COL_OBSERVACIONS          + " TEXT, " +
                                  COL_PRECOMANDA            + " TEXT, " +
                                  COL_BOTOTPV               + " INTEGER, " +
                                  COL_IDTABLETALTATIQUET2   + " INTEGER, " +
                                  COL_IDTIQUETTABLET2       + " INTEGER, " +
                                  COL_MULTITIQUET           + " TEXT)";

    /**
     * A plain DROP TABLE without IF EXISTS, so executing it when the table is absent raises an SQL
     * error. CREATE_TABLE has to be run afterwards to get an empty table back.
     */
    public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    /***************************************************************************
     * ATRIBUTS DE LA CLASSE
     ***************************************************************************/
    private Integer id;
    /**
     * Date-time kept as free text to match its TEXT column. The class neither parses nor formats
     * it, and it stays null until populate or setDataHora assigns it.
     */
    private String dataHora;
    /**
     * Set in the constructor from Params.getIdTablet(), so a new object carries whatever that call
     * returned at construction time unless it is later overwritten.
     */
    private Integer idTablet;
    private Integer idTabletAltaTiquet;
    private Integer idTiquetTablet;
    private Integer idTabletAltaLinia;
    private Integer idTabletLinia;
    private String accio;
    private String estat;
    private Integer idTaula;
    /**
     * Quantity, price and discount are held as BigDecimal but cross the database and JSON
     * boundaries as double. They therefore round-trip with double precision, not with exact
     * decimal scale.
     */
    private BigDecimal quantitat;
    private String idArticle;
    private BigDecimal preu;
    private Integer idOperari;
    private Integer idTerminal;
    private String complements;
    private Integer idTabletParam;
    private String articleGuio;
    private Integer nPlat;
    private Integer grupTpvArticle;
    private String cobrament;
    private String textArticle;
    /**
     * Text flag column. The class stores whatever string it receives and never checks it against a
     * fixed set of values.
     */
    private String invitacio;
    private BigDecimal descompte;
    private Integer idTaula2;
    private String impresCuina;
    private Integer descompteCodiBoto;
    /**
     * Left null by the constructor, as is pareTablet; getContentValues passes that null through to
     * the PARE column.
     */
    private Integer pare;
    /**
     * Kept as a String in a TEXT column, so "0" and "00" count as different values.
     */
    private String nTarifa;
    private Integer puntDeVenda;
    private Integer pareTablet;
    private Integer nCadira;
    private String tipusAccio;
    private String observacions;
    private String precomanda;
    private Integer botoTpv;
    /**
     * The fields ending in 2 are separate columns with their own default of 0. Nothing in this
     * class copies or derives them from idTabletAltaTiquet or idTiquetTablet.
     */
    private Integer idTabletAltaTiquet2;
    private Integer idTiquetTablet2;
    private String multitiquet;

    /***************************************************************************
     * CONSTRUCTORS DE LA CLASSE
     ***************************************************************************/

    public Intercanvi() {
        /* Inicialitza valors */
        setId(null);
        // After construction only id, dataHora, pare and pareTablet are null. idTablet and
        // idTerminal hold whatever Params returns, and every other field gets a non-null literal
        // default, so their getters and the getFmt methods work on a fresh object.
        setDataHora(null);
        // The tablet and current terminal defaults come from the Params singleton and are read
        // once here. Each object keeps the values that were current when it was created, and later
        // changes in Params do not reach it.
        setIdTablet(Params.getInstance().getIdTablet());
        setIdTabletAltaTiquet(0);
        setIdTiquetTablet(0);
        setIdTabletAltaLinia(0);
        setIdTabletLinia(0);
        // Text fields start as empty strings rather than null, so a fresh object writes '' rather
        // than NULL to those columns.
        setAccio("");
        setEstat("");
        setIdTaula(0);
        // new BigDecimal(0) and the price default new BigDecimal(0.0) both give 0 with scale 0,
        // while the discount default new BigDecimal("0.0") has scale 1. equals tells them apart,
        // compareTo returns 0 between them, and all three print as 0.00.
        setQuantitat(new BigDecimal(0));
        setIdArticle("");
        setPreu(new BigDecimal(0.0));
        // The operator defaults to -1, while the other integer ids default to 0.
        setIdOperari(-1);
        setIdTerminal(Params.getInstance().getIdTerminalActual());
        setComplements("");
        setIdTabletParam(0);
        setArticleGuio("");
        setNPlat(0);
        setGrupTpvArticle(0);
        setCobrament("");
        setTextArticle("");
        setInvitacio("N");
        setDescompte(new BigDecimal("0.0"));
        setIdTaula2(0);
        // impresCuina is the only flag that defaults to "S"; invitacio, precomanda and multitiquet
        // start as "N".
        setImpresCuina("S");
        setDescompteCodiBoto(0);
        setPare(null);
        setNTarifa("0");
        setPuntDeVenda(0);
        setPareTablet(null);
        setNCadira(0);
        setTipusAccio("");
        setObservacions("");
        setPrecomanda("N");
        setBotoTpv(0);
        setIdTabletAltaTiquet2(0);
        setIdTiquetTablet2(0);
        setMultitiquet("N");
    }

    /***************************************************************************
     * GETTERS I SETTERS DE LA CLASSE
     ***************************************************************************/

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDataHora() {
        return dataHora;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    public Integer getIdTablet() {
        return idTablet;
    }

    public void setIdTablet(Integer idTablet) {
        this.idTablet = idTablet;
    }

    public Integer getIdTabletAltaTiquet() {
        return idTabletAltaTiquet;
    }

    public void setIdTabletAltaTiquet(Integer idTabletAltaTiquet) {
        this.idTabletAltaTiquet = idTabletAltaTiquet;
    }

    public Integer getIdTiquetTablet() {
        return idTiquetTablet;
    }

    public void setIdTiquetTablet(Integer idTiquetTablet) {
        this.idTiquetTablet = idTiquetTablet;
    }

    public Integer getIdTabletAltaLinia() {
        return idTabletAltaLinia;
    }

    public void setIdTabletAltaLinia(Integer idTabletAltaLinia) {
        this.idTabletAltaLinia = idTabletAltaLinia;
    }

    public Integer getIdTabletLinia() {
        return idTabletLinia;
    }

    public void setIdTabletLinia(Integer idTabletLinia) {
        this.idTabletLinia = idTabletLinia;
    }

    public String getAccio() {
        return accio;
    }

    public void setAccio(String accio) {
        this.accio = accio;
    }

    public String getEstat() {
        return estat;
    }

    public void setEstat(String estat) {
        this.estat = estat;
    }

    public Integer getIdTaula() {
        return idTaula;
    }

    public void setIdTaula(Integer idTaula) {
        this.idTaula = idTaula;
    }

    public BigDecimal getQuantitat() {
        return quantitat;
    }

    /**
     * Formats with the pattern #,##0.00: grouping separators, at least one integer digit and
     * exactly two decimals, rounded HALF_EVEN with the default locale's symbols. For example,
     * 1234.5 prints as 1,234.50 under a dot-decimal locale and as 1.234,50 under a comma-decimal
     * one. A null quantitat makes DecimalFormat throw IllegalArgumentException.
     */
    public String getFmtQuantitat() {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(this.quantitat);
    }

    public void setQuantitat(BigDecimal quantitat) {
        this.quantitat = quantitat;
    }

    public String getIdArticle() {
        return idArticle;
    }

    public void setIdArticle(String idArticle) {
        this.idArticle = idArticle;
    }

    public BigDecimal getPreu() {
        return preu;
    }

    /**
     * Same pattern, rounding and null behaviour as getFmtQuantitat. A price built from the double
     * 0.1 holds that double's exact binary value, slightly above 0.1, and still prints as 0.10.
     */
    public String getFmtPreu() {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(this.preu);
    }

    public void setPreu(BigDecimal preu) {
        this.preu = preu;
    }

    public Integer getIdOperari() {
        return idOperari;
    }

    public void setIdOperari(Integer idOperari) {
        this.idOperari = idOperari;
    }

    public Integer getIdTerminal() {
        return idTerminal;
    }

    public void setIdTerminal(Integer idTerminal) {
        this.idTerminal = idTerminal;
    }

    public String getComplements() {
        return complements;
    }

    public void setComplements(String complements) {
        this.complements = complements;
    }

    public Integer getIdTabletParam() {
        return idTabletParam;
    }

    public void setIdTabletParam(Integer idTabletParam) {
        this.idTabletParam = idTabletParam;
    }

    public String getArticleGuio() {
        return articleGuio;
    }

    public void setArticleGuio(String articleGuio) {
        this.articleGuio = articleGuio;
    }

    public Integer getNPlat() {
        return nPlat;
    }

    public void setNPlat(Integer nPlat) {
        this.nPlat = nPlat;
    }

    public Integer getGrupTpvArticle() {
        return grupTpvArticle;
    }

    public void setGrupTpvArticle(Integer grupTpvArticle) {
        this.grupTpvArticle = grupTpvArticle;
    }

    public String getCobrament() {
        return cobrament;
    }

    public void setCobrament(String cobrament) {
        this.cobrament = cobrament;
    }

    public String getTextArticle() {
        return textArticle;
    }

    public void setTextArticle(String textArticle) {
        this.textArticle = textArticle;
    }

    public String getInvitacio() {
        return invitacio;
    }

    public void setInvitacio(String invitacio) {
        this.invitacio = invitacio;
    }

    public BigDecimal getDescompte() {
        return descompte;
    }

    /**
     * Same format for the discount; the constructor default of 0.0 prints as 0.00.
     */
    public String getFmtDescompte() {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(this.descompte);
    }

    public void setDescompte(BigDecimal descompte) {
        this.descompte = descompte;
    }

    public Integer getIdTaula2() {
        return idTaula2;
    }

    public void setIdTaula2(Integer idTaula2) {
        this.idTaula2 = idTaula2;
    }

    public String getImpresCuina() {
        return impresCuina;
    }

    public void setImpresCuina(String impresCuina) {
        this.impresCuina = impresCuina;
    }

    public Integer getDescompteCodiBoto() {
        return descompteCodiBoto;
    }

    public void setDescompteCodiBoto(Integer descompteCodiBoto) {
        this.descompteCodiBoto = descompteCodiBoto;
    }

    public Integer getPare() {
        return pare;
    }

    public void setPare(Integer pare) {
        this.pare = pare;
    }

    public String getNTarifa() {
        return nTarifa;
    }

    public void setNTarifa(String nTarifa) {
        this.nTarifa = nTarifa;
    }

    public Integer getPuntDeVenda() {
        return puntDeVenda;
    }

    public void setPuntDeVenda(Integer puntDeVenda) {
        this.puntDeVenda = puntDeVenda;
    }

    public Integer getPareTablet() {
        return pareTablet;
    }

    public void setPareTablet(Integer pareTablet) {
        this.pareTablet = pareTablet;
    }

    public Integer getNCadira() {
        return nCadira;
    }

    public void setNCadira(Integer nCadira) {
        this.nCadira = nCadira;
    }

    public String getTipusAccio() {
        return tipusAccio;
    }

    public void setTipusAccio(String tipusAccio) {
        this.tipusAccio = tipusAccio;
    }

    public String getObservacions() {
        return observacions;
    }

    public void setObservacions(String observacions) {
        this.observacions = observacions;
    }

    public String getPrecomanda() {
        return precomanda;
    }

    public void setPrecomanda(String precomanda) {
        this.precomanda = precomanda;
    }

    public Integer getBotoTpv() {
        return botoTpv;
    }

    public void setBotoTpv(Integer botoTpv) {
        this.botoTpv = botoTpv;
    }

    public Integer getIdTabletAltaTiquet2() {
        return idTabletAltaTiquet2;
    }

    public void setIdTabletAltaTiquet2(Integer idTabletAltaTiquet2) {
        this.idTabletAltaTiquet2 = idTabletAltaTiquet2;
    }

    public Integer getIdTiquetTablet2() {
        return idTiquetTablet2;
    }

    public void setIdTiquetTablet2(Integer idTiquetTablet2) {
        this.idTiquetTablet2 = idTiquetTablet2;
    }

    public String getMultitiquet() {
        return multitiquet;
    }

    public void setMultitiquet(String multitiquet) {
        this.multitiquet = multitiquet;
    }

    /***************************************************************************
     * FUNCIONS DE LA CLASSE
     ***************************************************************************/
    public void populate(Cursor cursor) {

        // Reads by position through the ID_COL_* constants, so the cursor must already be on a row
        // and expose every column in CREATE_TABLE order; column names are never checked. Unlike
        // the JSON and ResultSet overloads, this one also sets id.
        setId(cursor.getInt(ID_COL_ID));
        setDataHora(cursor.getString(ID_COL_DATAHORA));
        setIdTablet(cursor.getInt(ID_COL_IDTABLET));
        setIdTabletAltaTiquet(cursor.getInt(ID_COL_IDTABLETALTATIQUET));
        setIdTiquetTablet(cursor.getInt(ID_COL_IDTIQUETTABLET));
        setIdTabletAltaLinia(cursor.getInt(ID_COL_IDTABLETALTALINIA));
        setIdTabletLinia(cursor.getInt(ID_COL_IDTABLETLINIA));
        setAccio(cursor.getString(ID_COL_ACCIO));
        setEstat(cursor.getString(ID_COL_ESTAT));
        setIdTaula(cursor.getInt(ID_COL_IDTAULA));
        // getDouble followed by new BigDecimal(double) keeps the exact binary value of the double,
        // so a stored 0.1 becomes 0.1000000000000000055511151231257827021181583404541015625.
        // equals against a BigDecimal built from the string "0.1" is therefore false.
        setQuantitat(new BigDecimal(cursor.getDouble(ID_COL_QUANTITAT)));
        setIdArticle(cursor.getString(ID_COL_IDARTICLE));
        setPreu(new BigDecimal(cursor.getDouble(ID_COL_PREU)));
        setIdOperari(cursor.getInt(ID_COL_IDOPERARI));
        setIdTerminal(cursor.getInt(ID_COL_IDTERMINAL));
        setComplements(cursor.getString(ID_COL_COMPLEMENTS));
        setIdTabletParam(cursor.getInt(ID_COL_IDTABLETPARAM));
        setArticleGuio(cursor.getString(ID_COL_ARTICLEGUIO));
        setNPlat(cursor.getInt(ID_COL_NPLAT));
        setGrupTpvArticle(cursor.getInt(ID_COL_GRUPTPVARTICLE));
        setCobrament(cursor.getString(ID_COL_COBRAMENT));
        setTextArticle(cursor.getString(ID_COL_TEXTARTICLE));
        setInvitacio(cursor.getString(ID_COL_INVITACIO));
        setDescompte(new BigDecimal(cursor.getDouble(ID_COL_DESCOMPTE)));
        setIdTaula2(cursor.getInt(ID_COL_IDTAULA2));
        setImpresCuina(cursor.getString(ID_COL_IMPRESCUINA));
        setDescompteCodiBoto(cursor.getInt(ID_COL_DESCOMPTECODIBOTO));
        // getInt returns a primitive int that is then boxed, so pare and pareTablet are non-null
        // after this method even though the constructor leaves them null.
        setPare(cursor.getInt(ID_COL_PARE));
        setNTarifa(cursor.getString(ID_COL_NTARIFA));
        setPuntDeVenda(cursor.getInt(ID_COL_PUNTDEVENDA));
        setPareTablet(cursor.getInt(ID_COL_PARETABLET));
        setNCadira(cursor.getInt(ID_COL_NCADIRA));
        setTipusAccio(cursor.getString(ID_COL_TIPUSACCIO));
        setObservacions(cursor.getString(ID_COL_OBSERVACIONS));
        setPrecomanda(cursor.getString(ID_COL_PRECOMANDA));
        setBotoTpv(cursor.getInt(ID_COL_BOTOTPV));
        setIdTabletAltaTiquet2(cursor.getInt(ID_COL_IDTABLETALTATIQUET2));
        setIdTiquetTablet2(cursor.getInt(ID_COL_IDTIQUETTABLET2));
        setMultitiquet(cursor.getString(ID_COL_MULTITIQUET));
    }

    /**
     * Fills every field except id from INTM_-prefixed keys, so id keeps its previous value, which
     * is null on a fresh object. Most keys are the column name with the prefix added, but four
     * differ: INTM_ARTICLE fills idArticle, INTM_OPERARI fills idOperari, INTM_TERMINAL fills
     * idTerminal and INTM_TEXT fills textArticle.
     */
    public void populate(JSONObject jObj) {
        setDataHora(MyBridge.getStringNotNull(jObj, "INTM_DATAHORA"));
        setIdTablet(MyBridge.getInt(jObj, "INTM_IDTABLET"));
        setIdTabletAltaTiquet(MyBridge.getInt(jObj, "INTM_IDTABLETALTATIQUET"));
        setIdTiquetTablet(MyBridge.getInt(jObj, "INTM_IDTIQUETTABLET"));
        setIdTabletAltaLinia(MyBridge.getInt(jObj, "INTM_IDTABLETALTALINIA"));
        setIdTabletLinia(MyBridge.getInt(jObj, "INTM_IDTABLETLINIA"));
        setAccio(MyBridge.getStringNotNull(jObj, "INTM_ACCIO"));
        setEstat(MyBridge.getStringNotNull(jObj, "INTM_ESTAT"));
        setIdTaula(MyBridge.getInt(jObj, "INTM_IDTAULA"));
        // The JSON double is wrapped with new BigDecimal(double), the same exact-binary conversion
        // as in populate(Cursor); preu and descompte below go the same way.
        setQuantitat(new BigDecimal(MyBridge.getDouble(jObj, "INTM_QUANTITAT")));
        setIdArticle(MyBridge.getStringNotNull(jObj, "INTM_ARTICLE"));
        setPreu(new BigDecimal(MyBridge.getDouble(jObj, "INTM_PREU")));
        setIdOperari(MyBridge.getInt(jObj, "INTM_OPERARI"));
        setIdTerminal(MyBridge.getInt(jObj, "INTM_TERMINAL"));
        setComplements(MyBridge.getStringNotNull(jObj, "INTM_COMPLEMENTS"));
        setIdTabletParam(MyBridge.getInt(jObj, "INTM_IDTABLETPARAM"));
        setArticleGuio(MyBridge.getStringNotNull(jObj, "INTM_ARTICLEGUIO"));
        setNPlat(MyBridge.getInt(jObj, "INTM_NPLAT"));
        setGrupTpvArticle(MyBridge.getInt(jObj, "INTM_GRUPTPVARTICLE"));
        setCobrament(MyBridge.getStringNotNull(jObj, "INTM_COBRAMENT"));
        setTextArticle(MyBridge.getStringNotNull(jObj, "INTM_TEXT"));
        setInvitacio(MyBridge.getStringNotNull(jObj, "INTM_INVITACIO"));
        setDescompte(new BigDecimal(MyBridge.getDouble(jObj, "INTM_DESCOMPTE")));
        setIdTaula2(MyBridge.getInt(jObj, "INTM_IDTAULA2"));
        setImpresCuina(MyBridge.getStringNotNull(jObj, "INTM_IMPRESCUINA"));
        setDescompteCodiBoto(MyBridge.getInt(jObj, "INTM_DESCOMPTECODIBOTO"));
        setPare(MyBridge.getInt(jObj, "INTM_PARE"));
        setNTarifa(MyBridge.getStringNotNull(jObj, "INTM_NTARIFA"));
        setPuntDeVenda(MyBridge.getInt(jObj, "INTM_PUNTDEVENDA"));
        setPareTablet(MyBridge.getInt(jObj, "INTM_PARETABLET"));
        setNCadira(MyBridge.getInt(jObj, "INTM_NCADIRA"));
        setTipusAccio(MyBridge.getStringNotNull(jObj, "INTM_TIPUSACCIO"));
        setObservacions(MyBridge.getStringNotNull(jObj, "INTM_OBSERVACIONS"));
        setPrecomanda(MyBridge.getStringNotNull(jObj, "INTM_PRECOMANDA"));
        setBotoTpv(MyBridge.getInt(jObj, "INTM_BOTOTPV"));
        setIdTabletAltaTiquet2(MyBridge.getInt(jObj, "INTM_IDTABLETALTATIQUET2"));
        setIdTiquetTablet2(MyBridge.getInt(jObj, "INTM_IDTIQUETTABLET2"));
        setMultitiquet(MyBridge.getStringNotNull(jObj, "INTM_MULTITIQUET"));

    }

    /**
     * Mirrors populate(JSONObject) key for key but reads through MySQLAccess from a ResultSet,
     * which should already be positioned on the row to copy. id is not set here either, so
     * getContentValues on a fresh object filled this way carries a null ID.
     */
    public void populate(ResultSet rs) {
        setDataHora(MySQLAccess.getStringNotNull(rs, "INTM_DATAHORA"));
        setIdTablet(MySQLAccess.getInt(rs, "INTM_IDTABLET"));
        setIdTabletAltaTiquet(MySQLAccess.getInt(rs, "INTM_IDTABLETALTATIQUET"));
        setIdTiquetTablet(MySQLAccess.getInt(rs, "INTM_IDTIQUETTABLET"));
        setIdTabletAltaLinia(MySQLAccess.getInt(rs, "INTM_IDTABLETALTALINIA"));
        setIdTabletLinia(MySQLAccess.getInt(rs, "INTM_IDTABLETLINIA"));
        setAccio(MySQLAccess.getStringNotNull(rs, "INTM_ACCIO"));
        setEstat(MySQLAccess.getStringNotNull(rs, "INTM_ESTAT"));
        setIdTaula(MySQLAccess.getInt(rs, "INTM_IDTAULA"));
        setQuantitat(new BigDecimal(MySQLAccess.getDouble(rs, "INTM_QUANTITAT")));
        setIdArticle(MySQLAccess.getStringNotNull(rs, "INTM_ARTICLE"));
        setPreu(new BigDecimal(MySQLAccess.getDouble(rs, "INTM_PREU")));
        setIdOperari(MySQLAccess.getInt(rs, "INTM_OPERARI"));
        setIdTerminal(MySQLAccess.getInt(rs, "INTM_TERMINAL"));
        setComplements(MySQLAccess.getStringNotNull(rs, "INTM_COMPLEMENTS"));
        setIdTabletParam(MySQLAccess.getInt(rs, "INTM_IDTABLETPARAM"));
        setArticleGuio(MySQLAccess.getStringNotNull(rs, "INTM_ARTICLEGUIO"));
        setNPlat(MySQLAccess.getInt(rs, "INTM_NPLAT"));
        setGrupTpvArticle(MySQLAccess.getInt(rs, "INTM_GRUPTPVARTICLE"));
        setCobrament(MySQLAccess.getStringNotNull(rs, "INTM_COBRAMENT"));
        setTextArticle(MySQLAccess.getStringNotNull(rs, "INTM_TEXT"));
        setInvitacio(MySQLAccess.getStringNotNull(rs, "INTM_INVITACIO"));
        setDescompte(new BigDecimal(MySQLAccess.getDouble(rs, "INTM_DESCOMPTE")));
        setIdTaula2(MySQLAccess.getInt(rs, "INTM_IDTAULA2"));
        setImpresCuina(MySQLAccess.getStringNotNull(rs, "INTM_IMPRESCUINA"));
        setDescompteCodiBoto(MySQLAccess.getInt(rs, "INTM_DESCOMPTECODIBOTO"));
        setPare(MySQLAccess.getInt(rs, "INTM_PARE"));
        setNTarifa(MySQLAccess.getStringNotNull(rs, "INTM_NTARIFA"));
        setPuntDeVenda(MySQLAccess.getInt(rs, "INTM_PUNTDEVENDA"));
        setPareTablet(MySQLAccess.getInt(rs, "INTM_PARETABLET"));
        setNCadira(MySQLAccess.getInt(rs, "INTM_NCADIRA"));
        setTipusAccio(MySQLAccess.getStringNotNull(rs, "INTM_TIPUSACCIO"));
        setObservacions(MySQLAccess.getStringNotNull(rs, "INTM_OBSERVACIONS"));
        setPrecomanda(MySQLAccess.getStringNotNull(rs, "INTM_PRECOMANDA"));
        setBotoTpv(MySQLAccess.getInt(rs, "INTM_BOTOTPV"));
        setIdTabletAltaTiquet2(MySQLAccess.getInt(rs, "INTM_IDTABLETALTATIQUET2"));
        setIdTiquetTablet2(MySQLAccess.getInt(rs, "INTM_IDTIQUETTABLET2"));
        setMultitiquet(MySQLAccess.getStringNotNull(rs, "INTM_MULTITIQUET"));
    }

    /**
     * Builds one entry per schema column, keyed by the COL_* names, ready for an SQLiteDatabase
     * insert or update. A null id becomes SQL NULL, which in an INTEGER PRIMARY KEY AUTOINCREMENT
     * column makes SQLite assign the next id on insert.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(COL_ID, this.getId());
        cv.put(COL_DATAHORA, this.getDataHora());
        cv.put(COL_IDTABLET, this.getIdTablet());
        cv.put(COL_IDTABLETALTATIQUET, this.getIdTabletAltaTiquet());
        cv.put(COL_IDTIQUETTABLET, this.getIdTiquetTablet());
        cv.put(COL_IDTABLETALTALINIA, this.getIdTabletAltaLinia());
        cv.put(COL_IDTABLETLINIA, this.getIdTabletLinia());
        cv.put(COL_ACCIO, this.getAccio());
        cv.put(COL_ESTAT, this.getEstat());
        cv.put(COL_IDTAULA, this.getIdTaula());
        // ContentValues has no BigDecimal overload, so amounts go in as double and can lose digits
        // beyond roughly 15 to 17 significant ones. The null check is needed because doubleValue()
        // on null would throw NullPointerException; putNull stores SQL NULL instead.
        if (this.getQuantitat() != null) {
            cv.put(COL_QUANTITAT, this.getQuantitat().doubleValue());
        } else {
            cv.putNull(COL_QUANTITAT);
        }
        cv.put(COL_IDARTICLE, this.getIdArticle());
        if (this.getPreu() != null) {
            cv.put(COL_PREU, this.getPreu().doubleValue());
        } else {
            cv.putNull(COL_PREU);
        }
        cv.put(COL_IDOPERARI, this.getIdOperari());
        cv.put(COL_IDTERMINAL, this.getIdTerminal());
        cv.put(COL_COMPLEMENTS, this.getComplements());
        cv.put(COL_IDTABLETPARAM, this.getIdTabletParam());
        cv.put(COL_ARTICLEGUIO, this.getArticleGuio());
        cv.put(COL_NPLAT, this.getNPlat());
        cv.put(COL_GRUPTPVARTICLE, this.getGrupTpvArticle());
        cv.put(COL_COBRAMENT, this.getCobrament());
        cv.put(COL_TEXTARTICLE, this.getTextArticle());
        cv.put(COL_INVITACIO, this.getInvitacio());
        // The discount gets the same double conversion and null handling as the quantity and
        // price.
        if (this.getDescompte() != null) {
            cv.put(COL_DESCOMPTE, this.getDescompte().doubleValue());
        } else {
            cv.putNull(COL_DESCOMPTE);
        }
        cv.put(COL_IDTAULA2, this.getIdTaula2());
        cv.put(COL_IMPRESCUINA, this.getImpresCuina());
        cv.put(COL_DESCOMPTECODIBOTO, this.getDescompteCodiBoto());
        // pare and pareTablet go through put(String, Integer), which accepts a null Integer and
        // stores NULL, so the constructor's null defaults survive an insert.
        cv.put(COL_PARE, this.getPare());
        cv.put(COL_NTARIFA, this.getNTarifa());
        cv.put(COL_PUNTDEVENDA, this.getPuntDeVenda());
        cv.put(COL_PARETABLET, this.getPareTablet());
        cv.put(COL_NCADIRA, this.getNCadira());
        cv.put(COL_TIPUSACCIO, this.getTipusAccio());
        cv.put(COL_OBSERVACIONS, this.getObservacions());
        cv.put(COL_PRECOMANDA, this.getPrecomanda());
        cv.put(COL_BOTOTPV, this.getBotoTpv());
        cv.put(COL_IDTABLETALTATIQUET2, this.getIdTabletAltaTiquet2());
        cv.put(COL_IDTIQUETTABLET2, this.getIdTiquetTablet2());
        cv.put(COL_MULTITIQUET, this.getMultitiquet());

        // Each call returns a new ContentValues, and building it leaves the object's fields
        // unchanged.
        return cv;
    }
}
