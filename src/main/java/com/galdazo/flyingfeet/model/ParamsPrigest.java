/*
 * Holds the single row of general parameters, copied from a remote PARAMETRES table or a JSON
 * object into a local SQLite table of the same name. The constants give each local column's name
 * and its position in CREATE_TABLE. populate(JSONObject) and populate(ResultSet) map the remote
 * PARA_ keys onto the fields, getContentValues turns the fields into a row for insertion, and
 * populate(Cursor) reads that row back by position. Apart from the id, which neither remote
 * populate sets, each field passes unchanged through plain getters and setters.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class ParamsPrigest implements Serializable {

    /**
     * Fixed stream version for Serializable, so it does not depend on a computed class hash.
     */
    private   static final long serialVersionUID = 1L;

    /**
     * Local table name, also used by ParamsPrigestDAO for its SELECT and insert, and by the
     * DROP_TABLE and CREATE_TABLE statements below.
     */
    public    static final String TABLE_NAME                   = "PARAMETRES";
    public    static final String COL_ID                       = "ID";
    /**
     * Each ID_COL_ constant is the zero-based position of its column in CREATE_TABLE.
     * populate(Cursor) reads by these positions, so it only works on a cursor whose columns come
     * in table order, such as SELECT * on this table; for example ID_COL_NTARIFES is 8 because
     * NTARIFES is the ninth column.
     */
    public    static final    int ID_COL_ID                    = 0;
    public    static final String COL_IDMENJADORINICI          = "IDMENJADORINICI";
    public    static final    int ID_COL_IDMENJADORINICI       = 1;
    public    static final String COL_MOSTRARCOMPLEMENTS       = "MOSTRARCOMPLEMENTS";
    public    static final    int ID_COL_MOSTRARCOMPLEMENTS    = 2;
    public    static final String COL_UTILITZARPLATS           = "UTILITZARPLATS";
    public    static final    int ID_COL_UTILITZARPLATS        = 3;
    public    static final String COL_COBROOBLIGAT             = "COBROOBLIGAT";
    public    static final    int ID_COL_COBROOBLIGAT          = 4;
    public    static final String COL_BLOQUEIGNIVELLS          = "BLOQUEIGNIVELLS";
    public    static final    int ID_COL_BLOQUEIGNIVELLS       = 5;
    public    static final String COL_DEMANARCOMENSALS         = "DEMANARCOMENSALS";
    public    static final    int ID_COL_DEMANARCOMENSALS      = 6;
    public    static final String COL_MULTITIQUET              = "MULTITIQUET";
    public    static final    int ID_COL_MULTITIQUET           = 7;
    /**
     * NTARIFES is an integer while the five NOMTARIFA columns hold names; values are stored as
     * received, with no check tying the count to how many names are non-empty.
     */
    public    static final String COL_NTARIFES                 = "NTARIFES";
    public    static final    int ID_COL_NTARIFES              = 8;
    public    static final String COL_NOMTARIFA1               = "NOMTARIFA1";
    public    static final    int ID_COL_NOMTARIFA1            = 9;
    public    static final String COL_NOMTARIFA2               = "NOMTARIFA2";
    public    static final    int ID_COL_NOMTARIFA2            = 10;
    public    static final String COL_NOMTARIFA3               = "NOMTARIFA3";
    public    static final    int ID_COL_NOMTARIFA3            = 11;
    public    static final String COL_NOMTARIFA4               = "NOMTARIFA4";
    public    static final    int ID_COL_NOMTARIFA4            = 12;
    public    static final String COL_NOMTARIFA5               = "NOMTARIFA5";
    public    static final    int ID_COL_NOMTARIFA5            = 13;
    /**
     * TARIFACLIENT is filled from CLIE_TARIFA1 by the JSON source but set to an empty string by
     * the ResultSet source, whose remote query has no such column.
     */
    public    static final String COL_TARIFACLIENT            = "TARIFACLIENT";
    public    static final    int ID_COL_TARIFACLIENT          = 14;
    public    static final String COL_UTILITZARCADIRES        = "UTILITZARCADIRES";
    public    static final    int ID_COL_UTILITZARCADIRES      = 15;
    public    static final String COL_VERSIOPRIGEST           = "VERSIOPRIGEST";
    public    static final    int ID_COL_VERSIOPRIGEST        = 16;
    /**
     * IDCOMPLEMENT takes PARA_COMPLEMENTARTICLE, read as an integer, and starts at 0 in the
     * constructor rather than null.
     */
    public    static final String COL_IDCOMPLEMENT             = "IDCOMPLEMENT";
    public    static final    int ID_COL_IDCOMPLEMENT          = 17;
    public    static final String COL_IMPRESCUINATRASPAS       = "IMPRESCUINATRASPAS";
    public    static final    int ID_COL_IMPRESCUINATRASPAS    = 18;

    /**
     * Column order here fixes the ID_COL_ indexes above, so adding, removing or moving a column
     * means updating those indexes, populate(Cursor), getContentValues and both remote mappings
     * together. Only four columns are INTEGER (ID, IDMENJADORINICI, NTARIFES, IDCOMPLEMENT); every
     * other setting is stored as TEXT exactly as the remote side sends it.
     */
    public    static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    COL_ID                     + " INTEGER PRIMARY KEY, " +
                    COL_IDMENJADORINICI        + " INTEGER, " +
                    COL_MOSTRARCOMPLEMENTS     + " TEXT, " +
                    COL_UTILITZARPLATS         + " TEXT, " +
                    COL_COBROOBLIGAT           + " TEXT, " +
                    COL_BLOQUEIGNIVELLS        + " TEXT, " +
                    COL_DEMANARCOMENSALS       + " TEXT, " +
                    COL_MULTITIQUET            + " TEXT, " +
                    COL_NTARIFES               + " INTEGER, " +
                    COL_NOMTARIFA1             + " TEXT, " +
                    COL_NOMTARIFA2             + " TEXT, " +
                    COL_NOMTARIFA3             + " TEXT, " +
                    COL_NOMTARIFA4             + " TEXT, " +
                    COL_NOMTARIFA5             + " TEXT, " +
                    COL_TARIFACLIENT           + " TEXT, " +
                    COL_UTILITZARCADIRES       + " TEXT, " +
                    COL_VERSIOPRIGEST          + " TEXT, " +
                    COL_IDCOMPLEMENT           + " INTEGER, " +
                    COL_IMPRESCUINATRASPAS     + " TEXT" +
                    ")";
    /**
     * Plain DROP TABLE without IF EXISTS, so running it requires the table to exist already;
     * ParamsPrigestDAO runs it just before CREATE_TABLE inside one transaction.
     */
    public    static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    /**
     * Key of the local row; neither remote populate sets it, so a caller does, as ParamsPrigestDAO
     * does with 1, or it stays null from the constructor.
     */
    private Integer      id;
    private Integer      idMenjadorInici;
    /**
     * Settings from here on hold the remote strings unchanged; nothing in this class parses or
     * checks their values.
     */
    private String       mostrarComplements;
    private String       utilitzarPlats;
    private String       cobroObligat;
    private String       bloqueigNivells;
    private String       demanarComensals;
    private String       multiTiquet;
    private Integer      nTarifes;
    private String       nomTarifa1;
    private String       nomTarifa2;
    private String       nomTarifa3;
    private String       nomTarifa4;
    private String       nomTarifa5;
    private String       tarifaClient;
    private String       utilitzarCadires;
    private String       versioPrigest;
    private Integer      idComplement;
    private String       impresCuinaTraspas;

    /**
     * Starts with id and most settings null, but the five tariff names, versioPrigest and
     * impresCuinaTraspas empty and idComplement 0. getContentValues on a fresh object therefore
     * writes NULL for the first group and an empty string or 0 for the rest.
     */
    public ParamsPrigest() {
        setId(null);
        setIdMenjadorInici(null);
        setMostrarComplements(null);
        setUtilitzarPlats(null);
        setCobroObligat(null);
        setBloqueigNivells(null);
        setDemanarComensals(null);
        setMultiTiquet(null);
        setNTarifes(null);
        setNomTarifa1("");
        setNomTarifa2("");
        setNomTarifa3("");
        setNomTarifa4("");
        setNomTarifa5("");
        setTarifaClient(null);
        setUtilitzarCadires(null);
        setVersioPrigest("");
        setIdComplement(0);
        setImpresCuinaTraspas("");
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdMenjadorInici() {
        return idMenjadorInici;
    }

    public void setIdMenjadorInici(Integer idMenjadorInici) {
        this.idMenjadorInici = idMenjadorInici;
    }

    public String getMostrarComplements() {
        return mostrarComplements;
    }

    public void setMostrarComplements(String mostrarComplements) {
        this.mostrarComplements = mostrarComplements;
    }

    public String getUtilitzarPlats() {
        return utilitzarPlats;
    }

    public void setUtilitzarPlats(String utilitzarPlats) {
        this.utilitzarPlats = utilitzarPlats;
    }

    public String getCobroObligat() {
        return cobroObligat;
    }

    public void setCobroObligat(String cobroObligat) {
        this.cobroObligat = cobroObligat;
    }

    public String getBloqueigNivells() {
        return bloqueigNivells;
    }

    public void setBloqueigNivells(String bloqueigNivells) {
        this.bloqueigNivells = bloqueigNivells;
    }

    public String getDemanarComensals() {
        return demanarComensals;
    }

    public void setDemanarComensals(String demanarComensals) {
        this.demanarComensals = demanarComensals;
    }

    public String getMultiTiquet() {
        return multiTiquet;
    }

    public void setMultiTiquet(String multiTiquet) {
        this.multiTiquet = multiTiquet;
    }

    public Integer getNTarifes() {
        return nTarifes;
    }

    public void setNTarifes(Integer nTarifes) {
        this.nTarifes = nTarifes;
    }

    public String getNomTarifa1() {
        return nomTarifa1;
    }

    public void setNomTarifa1(String nomTarifa1) {
        this.nomTarifa1 = nomTarifa1;
    }

    public String getNomTarifa2() {
        return nomTarifa2;
    }

    public void setNomTarifa2(String nomTarifa2) {
        this.nomTarifa2 = nomTarifa2;
    }

    public String getNomTarifa3() {
        return nomTarifa3;
    }

    public void setNomTarifa3(String nomTarifa3) {
        this.nomTarifa3 = nomTarifa3;
    }

    public String getNomTarifa4() {
        return nomTarifa4;
    }

    public void setNomTarifa4(String nomTarifa4) {
        this.nomTarifa4 = nomTarifa4;
    }

    public String getNomTarifa5() {
        return nomTarifa5;
    }

    public void setNomTarifa5(String nomTarifa5) {
        this.nomTarifa5 = nomTarifa5;
    }

    public String getTarifaClient() {
        return tarifaClient;
    }

    public void setTarifaClient(String tarifaClient) {
        this.tarifaClient = tarifaClient;
    }

    public String getUtilitzarCadires() {
        return utilitzarCadires;
    }

    public void setUtilitzarCadires(String utilitzarCadires) {
        this.utilitzarCadires = utilitzarCadires;
    }

    public String getVersioPrigest() {
        return versioPrigest;
    }

    public void setVersioPrigest(String versioPrigest) {
        this.versioPrigest = versioPrigest;
    }

    public Integer getIdComplement() {
        return idComplement;
    }

    public void setIdComplement(Integer idComplement) {
        this.idComplement = idComplement;
    }

    public String getImpresCuinaTraspas() {
        return impresCuinaTraspas;
    }

    public void setImpresCuinaTraspas(String impresCuinaTraspas) {
        this.impresCuinaTraspas = impresCuinaTraspas;
    }

    /**
     * Reads one row by column position, so the cursor must already point at a row and its columns
     * must follow CREATE_TABLE order; ParamsPrigestDAO.find meets both with SELECT * and a check
     * of isAfterLast. The integer columns are read with getInt into the Integer fields.
     */
    public void populate(Cursor cursor) {
        // Unlike the remote sources, this one also restores the id stored in the ID column.
        setId(cursor.getInt(ID_COL_ID));
        setIdMenjadorInici(cursor.getInt(ID_COL_IDMENJADORINICI));
        setMostrarComplements(cursor.getString(ID_COL_MOSTRARCOMPLEMENTS));
        setUtilitzarPlats(cursor.getString(ID_COL_UTILITZARPLATS));
        setCobroObligat(cursor.getString(ID_COL_COBROOBLIGAT));
        setBloqueigNivells(cursor.getString(ID_COL_BLOQUEIGNIVELLS));
        setDemanarComensals(cursor.getString(ID_COL_DEMANARCOMENSALS));
        setMultiTiquet(cursor.getString(ID_COL_MULTITIQUET));
        setNTarifes(cursor.getInt(ID_COL_NTARIFES));
        setNomTarifa1(cursor.getString(ID_COL_NOMTARIFA1));
        setNomTarifa2(cursor.getString(ID_COL_NOMTARIFA2));
        setNomTarifa3(cursor.getString(ID_COL_NOMTARIFA3));
        setNomTarifa4(cursor.getString(ID_COL_NOMTARIFA4));
        setNomTarifa5(cursor.getString(ID_COL_NOMTARIFA5));
        setTarifaClient(cursor.getString(ID_COL_TARIFACLIENT));
        setUtilitzarCadires(cursor.getString(ID_COL_UTILITZARCADIRES));
        setVersioPrigest(cursor.getString(ID_COL_VERSIOPRIGEST));
        setIdComplement(cursor.getInt(ID_COL_IDCOMPLEMENT));
        setImpresCuinaTraspas(cursor.getString(ID_COL_IMPRESCUINATRASPAS));
    }

    /**
     * Fills every field except id from a JSON object keyed by the remote PARA_ names, through
     * MyBridge.getInt and MyBridge.getStringNotNull; the id keeps whatever it held before, which
     * is null on a fresh object.
     */
    public void populate(JSONObject jObj) {
        // parseo con JSON
        setIdMenjadorInici(       MyBridge.getInt      (jObj, "PARA_MENJADORINICI"                       ));
        setMostrarComplements(    MyBridge.getStringNotNull(jObj, "PARA_TPVMOSTRARCOMPLEMENTS"   ));
        setUtilitzarPlats(        MyBridge.getStringNotNull(jObj, "PARA_UTILITZARPLATS"          ));
        setCobroObligat(          MyBridge.getStringNotNull(jObj, "PARA_TPVCOBROOBLIGAT"         ));
        setBloqueigNivells(       MyBridge.getStringNotNull(jObj, "PARA_TPVBLOQUEIGNIVELLS"      ));
        setDemanarComensals(      MyBridge.getStringNotNull(jObj, "PARA_DEMANARCOMENSALS"        ));
        // MULTITIQUET comes from the key PARA_VARISTICKETTAULA, not a key of the same name.
        // MOSTRARCOMPLEMENTS, COBROOBLIGAT, BLOQUEIGNIVELLS and IMPRESCUINATRASPAS are likewise
        // renamed from their PARA_TPV keys.
        setMultiTiquet(           MyBridge.getStringNotNull(jObj, "PARA_VARISTICKETTAULA"        ));
        setNTarifes(              MyBridge.getInt      (jObj, "PARA_NTARIFES"                            ));
        setNomTarifa1(            MyBridge.getStringNotNull(jObj, "PARA_NOMTARIFA1"              ));
        setNomTarifa2(            MyBridge.getStringNotNull(jObj, "PARA_NOMTARIFA2"              ));
        setNomTarifa3(            MyBridge.getStringNotNull(jObj, "PARA_NOMTARIFA3"              ));
        setNomTarifa4(            MyBridge.getStringNotNull(jObj, "PARA_NOMTARIFA4"              ));
        setNomTarifa5(            MyBridge.getStringNotNull(jObj, "PARA_NOMTARIFA5"              ));
        // The only field taken from a CLIE_ key rather than a PARA_ key; the ResultSet source has
        // no counterpart and leaves it empty.
        setTarifaClient(          MyBridge.getStringNotNull(jObj, "CLIE_TARIFA1"                 ));
        setUtilitzarCadires(      MyBridge.getStringNotNull(jObj, "PARA_UTILITZARCADIRES"        ));
        setVersioPrigest(         MyBridge.getStringNotNull(jObj, "PARA_VERSIO"                  ));
        setIdComplement(          MyBridge.getInt      (jObj, "PARA_COMPLEMENTARTICLE"                   ));
        setImpresCuinaTraspas(    MyBridge.getStringNotNull(jObj, "PARA_TPVIMPRESCUINATRASPAS"   ));
    }

    /**
     * Same mapping as populate(JSONObject), but reading columns by label through MySQLAccess; the
     * remote SELECT in ParamsPrigestDAO lists each label used here. The id is again left for the
     * caller to set.
     */
    public void populate(ResultSet rs) {
        // parseo con ResultSet
        setIdMenjadorInici(       MySQLAccess.getInt      (rs, "PARA_MENJADORINICI"                        ));
        setMostrarComplements(    MySQLAccess.getStringNotNull(rs, "PARA_TPVMOSTRARCOMPLEMENTS"    ));
        setUtilitzarPlats(        MySQLAccess.getStringNotNull(rs, "PARA_UTILITZARPLATS"           ));
        setCobroObligat(          MySQLAccess.getStringNotNull(rs, "PARA_TPVCOBROOBLIGAT"          ));
        setBloqueigNivells(       MySQLAccess.getStringNotNull(rs, "PARA_TPVBLOQUEIGNIVELLS"       ));
        setDemanarComensals(      MySQLAccess.getStringNotNull(rs, "PARA_DEMANARCOMENSALS"         ));
        setMultiTiquet(           MySQLAccess.getStringNotNull(rs, "PARA_VARISTICKETTAULA"         ));
        setNTarifes(              MySQLAccess.getInt      (rs, "PARA_NTARIFES"                             ));
        setNomTarifa1(            MySQLAccess.getStringNotNull(rs, "PARA_NOMTARIFA1"               ));
        setNomTarifa2(            MySQLAccess.getStringNotNull(rs, "PARA_NOMTARIFA2"               ));
        setNomTarifa3(            MySQLAccess.getStringNotNull(rs, "PARA_NOMTARIFA3"               ));
        setNomTarifa4(            MySQLAccess.getStringNotNull(rs, "PARA_NOMTARIFA4"               ));
        setNomTarifa5(            MySQLAccess.getStringNotNull(rs, "PARA_NOMTARIFA5"               ));
        // No column is read here, so any earlier value is replaced by an empty string.
        setTarifaClient(          "");
        setUtilitzarCadires(      MySQLAccess.getStringNotNull(rs, "PARA_UTILITZARCADIRES"         ));
        setVersioPrigest(         MySQLAccess.getStringNotNull(rs, "PARA_VERSIO"                   ));
        setIdComplement(          MySQLAccess.getInt      (rs, "PARA_COMPLEMENTARTICLE"                    ));
        setImpresCuinaTraspas(    MySQLAccess.getStringNotNull(rs, "PARA_TPVIMPRESCUINATRASPAS"    ));
    }

    /**
     * Builds the insert values keyed by the COL_ names, one entry per column of CREATE_TABLE
     * including ID. A null id goes in as NULL, which SQLite turns into a new rowid for an INTEGER
     * PRIMARY KEY column; ParamsPrigestDAO sets 1 first, so the row gets a fixed key.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(COL_ID,                   getId());
        cv.put(COL_IDMENJADORINICI,      getIdMenjadorInici());
        cv.put(COL_MOSTRARCOMPLEMENTS,   getMostrarComplements());
        cv.put(COL_UTILITZARPLATS,       getUtilitzarPlats());
        cv.put(COL_COBROOBLIGAT,         getCobroObligat());
        cv.put(COL_BLOQUEIGNIVELLS,      getBloqueigNivells());
        cv.put(COL_DEMANARCOMENSALS,     getDemanarComensals());
        cv.put(COL_MULTITIQUET,          getMultiTiquet());
        cv.put(COL_NTARIFES,             getNTarifes());
        cv.put(COL_NOMTARIFA1,           getNomTarifa1());
        cv.put(COL_NOMTARIFA2,           getNomTarifa2());
        cv.put(COL_NOMTARIFA3,           getNomTarifa3());
        cv.put(COL_NOMTARIFA4,           getNomTarifa4());
        cv.put(COL_NOMTARIFA5,           getNomTarifa5());
        cv.put(COL_TARIFACLIENT,         getTarifaClient());
        cv.put(COL_UTILITZARCADIRES,     getUtilitzarCadires());
        cv.put(COL_VERSIOPRIGEST,       getVersioPrigest());
        cv.put(COL_IDCOMPLEMENT,         getIdComplement());
        cv.put(COL_IMPRESCUINATRASPAS,   getImpresCuinaTraspas());
        return cv;
    }
}
