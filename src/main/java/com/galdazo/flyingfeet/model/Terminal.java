package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

// Classe amb tots els camps del terminal

public class Terminal implements Serializable {

    /**
     * Terminal settings row. The ID_COL_ indexes must follow the column order of CREATE_TABLE,
     * because populate(Cursor) reads the columns by position.
     */
    private static final long serialVersionUID = 1;

    public static final int ID_COL_ID = 0;
    public static final String COL_ID = "ID";

    public static final int ID_COL_NOM = 1;
    public static final String COL_NOM = "NOM";

    public static final int ID_COL_IDBOTONERA = 2;
    public static final String COL_IDBOTONERA = "IDBOTONERA";

    public static final int ID_COL_IMPRIMIRTPV = 3;
    public static final String COL_IMPRIMIRTPV = "IMPRIMIRTPV";

    public static final int ID_COL_IDBOTONERACOBRAR = 4;
    public static final String COL_IDBOTONERACOBRAR = "IDBOTONERACOBRAR";

    public static final int ID_COL_TARIFA = 5;
    public static final String COL_TARIFA = "TARIFA";
    // Article per generar vendes automàtiques
    public static final int ID_COL_IDARTICLEAUTO = 6;
    public static final String COL_IDARTICLEAUTO = "IDARTICLEAUTO";
    // Camps de menjadors directes per terminal
    public static final int ID_COL_MENJADORDEFECTE = 7;
    public static final String COL_MENJADORDEFECTE = "MENJADORDEFECTE";

    public static final int ID_COL_HORARIBOTONERES = 8;
    public static final String COL_HORARIBOTONERES = "HORARIBOTONERES";

    public static final int ID_COL_IMPRIMIRCUINAALCOBRAR = 9;
    public static final String COL_IMPRIMIRCUINAALCOBRAR = "IMPRIMIRCUINAALCOBRAR";

    public static final String TABLE_NAME = "TERMINALS";

    /**
     * The column order here defines the positions used by the ID_COL_ constants. Adding or
     * reordering a column means updating those constants as well.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
            COL_ID + " INTEGER, " +
            COL_NOM + " TEXT, " +
            COL_IDBOTONERA + " INTEGER, " +
            COL_IMPRIMIRTPV + " TEXT, " +
            COL_IDBOTONERACOBRAR + " INTEGER, " +
            COL_TARIFA + " TEXT, " +
            COL_IDARTICLEAUTO + " TEXT, " +
            COL_MENJADORDEFECTE + " INTEGER, " +
            COL_HORARIBOTONERES + " TEXT, " +
            COL_IMPRIMIRCUINAALCOBRAR + " TEXT)";

    public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    private Integer id;
    private String nom;
    private Integer idBotonera;
    private String imprimirTpv;
    private Integer idBotoneraCobrar;

    private String tarifa;

    // Article per generar vendes automàtiques
    private String idArticleAuto;

    // Camps de menjadors directes per terminal
    private Integer menjadorDefecte;
    private String horariBotoneres;

    private String imprimirCuinaAlCobrar;

    // Constructor
    public Terminal() {
        // Defaults for a new terminal: 0 means no button panel, "S" means print at the POS, and
        // empty strings mean no rate and no automatic article.
        setId(null);
        setNom(null);
        setIdBotonera(0);
        setImprimirTpv("S");
        setIdBotoneraCobrar(0);
        setTarifa("");
        setIdArticleAuto("");
        setMenjadorDefecte(null);
        setHorariBotoneres(null);
        setImprimirCuinaAlCobrar(null);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNom() {
        // When the name is empty, the terminal's ID is shown in its place: for example, a terminal
        // with ID 4 and no name displays as "4".
        return nom.length() == 0 ? id.toString() : nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public Integer getIdBotonera() {
        return idBotonera;
    }

    public void setIdBotonera(Integer idBotonera) {
        this.idBotonera = idBotonera;
    }

    public String getImprimirTpv() {
        return imprimirTpv;
    }

    public void setImprimirTpv(String imprimirTpv) {
        this.imprimirTpv = imprimirTpv;
    }

    public Integer getIdBotoneraCobrar() {
        return idBotoneraCobrar;
    }

    public void setIdBotoneraCobrar(Integer idBotoneraCobrar) {
        this.idBotoneraCobrar = idBotoneraCobrar;
    }

    public String getTarifa() {
        return tarifa;
    }
    public void setTarifa(String tarifa) {
        this.tarifa = tarifa;
    }

    // Article per generar vendes automàtiques
    public String getIdArticleAuto() {
        return idArticleAuto;
    }

    public void setIdArticleAuto(String idArticleAuto) {
        this.idArticleAuto = idArticleAuto;
    }

    // Camps de menjadors directes per terminal
    public Integer getMenjadorDefecte() {
        return menjadorDefecte;
    }

    public void setMenjadorDefecte(Integer menjadorDefecte) {
        this.menjadorDefecte = menjadorDefecte;
    }

    public String getHorariBotoneres() {
        return horariBotoneres;
    }

    public void setHorariBotoneres(String horariBotoneres) {
        this.horariBotoneres = horariBotoneres;
    }

    public String getImprimirCuinaAlCobrar() {
        return imprimirCuinaAlCobrar;
    }

    public void setImprimirCuinaAlCobrar(String imprimirCuinaAlCobrar) {
        this.imprimirCuinaAlCobrar = imprimirCuinaAlCobrar;
    }


    // Omplir l'objecte amb les dades d'una línia d'un cursor de base de dades de navegar per la taula
    public void populate(Cursor cursor) {
        // This reads the columns by index, so the query must select the columns in CREATE_TABLE
        // order. A SELECT * on TERMINALS meets that rule.
        setId(cursor.getInt(ID_COL_ID));
        setNom(cursor.getString(ID_COL_NOM));
        setIdBotonera(cursor.getInt(ID_COL_IDBOTONERA));
        setImprimirTpv(cursor.getString(ID_COL_IMPRIMIRTPV));
        setIdBotoneraCobrar(cursor.getInt(ID_COL_IDBOTONERACOBRAR));
        setTarifa(cursor.getString(ID_COL_TARIFA));
        // Article per generar vendes automàtiques
        setIdArticleAuto(cursor.getString(ID_COL_IDARTICLEAUTO));
        // Camps de menjadors directes per terminal
        setMenjadorDefecte(cursor.getInt(ID_COL_MENJADORDEFECTE));
        setHorariBotoneres(cursor.getString(ID_COL_HORARIBOTONERES));
        setImprimirCuinaAlCobrar(cursor.getString(ID_COL_IMPRIMIRCUINAALCOBRAR));
    }

    // Omplir l'objecte amb les dades d'un JSON provinent d'una connexio a la base de dades del servidor amb Bridge
    public void populate(JSONObject jObj) {
        // Conectar els camps de la taula de terminals de la base de dades del servidor amb els d'aquesta classe.
        setId(MyBridge.getInt(jObj, "TERM_TERMINAL"));
        // The text fields are read with getStringNotNull, while the integer fields depend on how
        // MyBridge.getInt treats missing keys.
        setNom(MyBridge.getStringNotNull(jObj, "TERM_NOM"));
        setIdBotonera(MyBridge.getInt(jObj, "TERM_TPVBOTONERAARTICLES"));
        setImprimirTpv(MyBridge.getStringNotNull(jObj, "TERM_IMPRIMIRTPV"));
        setIdBotoneraCobrar(MyBridge.getInt(jObj, "TERM_TPVBOTONERA"));
        setTarifa(MyBridge.getStringNotNull(jObj, "TERM_TARIFATPV"));
        // Article per generar vendes automàtiques
        setIdArticleAuto(MyBridge.getStringNotNull(jObj, "TERM_ARTICLETPV"));
        // Camps de menjadors directes per terminal
        setMenjadorDefecte(MyBridge.getInt(jObj,"TERM_MENJADORDEFECTE"));
        setHorariBotoneres(MyBridge.getStringNotNull(jObj, "TERM_HORARIBOTONERES"));
        setImprimirCuinaAlCobrar(MyBridge.getStringNotNull(jObj, "TERM_IMPRIMIRCUINAALCOBRAR"));
    }

    // Omplir l'objecte amb les dades provinents d'un ResultSet d'una connexio a la base de dades del servidor amb MySQLAccess
    public void populate(ResultSet rs) {
        // Conectar els camps de la taula de terminals de la base de dades del servidor amb els d'aquesta classe.
        setId(MySQLAccess.getInt(rs, "TERM_TERMINAL"));
        setNom(MySQLAccess.getStringNotNull(rs, "TERM_NOM"));
        setIdBotonera(MySQLAccess.getInt(rs, "TERM_TPVBOTONERAARTICLES"));
        setImprimirTpv(MySQLAccess.getStringNotNull(rs, "TERM_IMPRIMIRTPV"));
        setIdBotoneraCobrar(MySQLAccess.getInt(rs, "TERM_TPVBOTONERA"));
        setTarifa(MySQLAccess.getStringNotNull(rs, "TERM_TARIFATPV"));
        // Article per generar vendes automàtiques
        setIdArticleAuto(MySQLAccess.getStringNotNull(rs, "TERM_ARTICLETPV"));
        // Camps de menjadors directes per terminal
        setMenjadorDefecte(MySQLAccess.getInt(rs,"TERM_MENJADORDEFECTE"));
        setHorariBotoneres(MySQLAccess.getStringNotNull(rs, "TERM_HORARIBOTONERES"));
        setImprimirCuinaAlCobrar(MySQLAccess.getStringNotNull(rs, "TERM_IMPRIMIRCUINAALCOBRAR"));
    }

    // Retornar un objecte ContentValues amb la informació d'aquest terminal
    public ContentValues getContentValues() {
        // Crear l'objecte
        ContentValues cv = new ContentValues();
        cv.put(COL_ID, getId());
        // Because getNom is used here, a stored empty name is replaced by the terminal's ID.
        cv.put(COL_NOM, getNom());
        cv.put(COL_IDBOTONERA, getIdBotonera());
        cv.put(COL_IMPRIMIRTPV, getImprimirTpv());
        cv.put(COL_IDBOTONERACOBRAR, getIdBotoneraCobrar());
        cv.put(COL_TARIFA, getTarifa());
        // Article per generar vendes automàtiques
        cv.put(COL_IDARTICLEAUTO, getIdArticleAuto());
        // Camps de menjadors directes per terminal
        cv.put(COL_MENJADORDEFECTE, getMenjadorDefecte());
        cv.put(COL_HORARIBOTONERES, getHorariBotoneres());
        cv.put(COL_IMPRIMIRCUINAALCOBRAR, getImprimirCuinaAlCobrar());

        // Retornar l'objecte
        return cv;
    }
}
