/*
 * Holds one Taula record with its number, Menjador id, description, image bytes, tarifa, x/y
 * position, amplada/alcada, two string flags and the id of a joined Taula, and maps it between a
 * local SQLite cursor row, a JSON object and a remote result set with DETT_ columns.
 * getContentValues writes it back as a local row. The related Tiquet list and Menjador are not
 * stored in the row; their getters fetch them through TiquetDAO and MenjadorDAO.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.List;

import org.json.JSONObject;

public class Taula implements Serializable { 

	private static final long serialVersionUID = 1L;
	
	public static final String 
		TABLE_NAME = "TAULES",
		COL_ID = "ID",
		COL_NUMTAULA = "NUMTAULA",
		COL_IDMENJADOR = "IDMENJADOR",
		COL_DESCRIPCIO = "DESCRIPCIO",
		COL_IMATGE = "IMATGE",
		COL_TARIFA = "TARIFA",
		COL_X = "X",
		COL_Y = "Y",
		COL_AMPLADA = "AMPLADA",
		COL_ALCADA = "ALCADA",
		COL_DEMANARCOMENSALS = "DEMANARCOMENSALS",
		COL_ARTICLEAUTOMATIC = "ARTICLEAUTOMATIC",
		COL_IDTAULAAJUNTADA = "IDTAULAAJUNTADA";

	/**
	 * Zero-based positions for populate(Cursor), in the same order as the columns of CREATE_TABLE;
	 * adding or moving a column means updating both.
	 */
	public static final int 
		ID_COL_ID = 0,
		ID_COL_NUMTAULA = 1,
		ID_COL_IDMENJADOR = 2,
		ID_COL_DESCRIPCIO = 3,
		ID_COL_IMATGE = 4,
		ID_COL_TARIFA = 5,
		ID_COL_X = 6,
		ID_COL_Y = 7,
		ID_COL_AMPLADA = 8,
		ID_COL_ALCADA = 9,
		ID_COL_DEMANARCOMENSALS = 10,
		ID_COL_ARTICLEAUTOMATIC = 11,
		ID_COL_IDTAULAAJUNTADA = 12;
		
    public static final String 
    	CREATE_TABLE =  
        "CREATE TABLE "+TABLE_NAME+"("+
        	COL_ID+" INTEGER PRIMARY KEY, "+
        	COL_NUMTAULA + " INTEGER, "+
        	COL_IDMENJADOR + " INTEGER, "+
        	COL_DESCRIPCIO + " TEXT, "+        	
        	COL_IMATGE + " TEXT, "+
        	COL_TARIFA+" TEXT, "+
            COL_X+" INTEGER, "+
            COL_Y+" INTEGER, "+
            COL_AMPLADA+" INTEGER, "+
            COL_ALCADA+" INTEGER, "+
            COL_DEMANARCOMENSALS+" TEXT, "+
            COL_ARTICLEAUTOMATIC+" TEXT, "+        	
            COL_IDTAULAAJUNTADA+" INTEGER)",
            DROP_TABLE = "DROP TABLE "+TABLE_NAME;
       
    private Integer 	id;
    private Integer 	numTaula;
    private Integer		idMenjador;
    private String 		descripcio;
    /**
     * Written into a column declared TEXT; SQLite keeps a byte array as a BLOB value whatever the
     * declared type.
     */
    private byte[]		imatge;
    private String 		tarifa;
    private Integer 	x;
    private Integer 	y;
    private Integer 	amplada;
    private Integer 	alcada;
    private String 		demanarComensals;
    private String 		articleAutomatic;
    private Integer		idTaulaAjuntada;
    
    /**
     * Not written by getContentValues; filled by getTiquetsTaula when an id is set, or through the
     * setter.
     */
    private List<Tiquet> tiquetsTaula;
    private Menjador	 menjador;
    
	/**
	 * tarifa starts as an empty string and idTaulaAjuntada as 0 while the other fields start null;
	 * the JSON and result-set populate methods never set idTaulaAjuntada, so such objects keep 0.
	 */
	public Taula() {
		setId(null);
		setNumTaula(null);
		setIdMenjador(null);
		setDescripcio(null);
		setImatge(null);
		setTarifa("");
		setX(null);
		setY(null);
		setAmplada(null);
		setAlcada(null);
		setDemanarComensals(null);
		setArticleAutomatic(null);
		setIdTaulaAjuntada(0);
		setMenjador(null);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getNumTaula() {
		return numTaula;
	}

	public void setNumTaula(Integer numTaula) {
		this.numTaula = numTaula;
	}
	
	public Integer getIdMenjador() {
		return idMenjador;
	}

	public void setIdMenjador(Integer idMenjador) {
		this.idMenjador = idMenjador;
	}

	/**
	 * Falls back to numTaula when the description is blank, e.g. descripcio "  " with numTaula 7
	 * gives "7"; both fields must be non-null when this runs.
	 */
	public String getDescripcio() {
		return descripcio.trim().length()==0?numTaula.toString():descripcio;
	}

	public void setDescripcio(String descripcio) {
		this.descripcio = descripcio;
	}

	public byte[] getImatge() {
		return imatge;
	}

	public void setImatge(byte[] imatge) {
		this.imatge = imatge;
	}

	public String getTarifa() {
		return tarifa;
	}

	public void setTarifa(String tarifa) {
		this.tarifa = tarifa;
	}

	public Integer getX() {
		return x;
	}

	public void setX(Integer x) {
		this.x = x;
	}

	public Integer getY() {
		return y;
	}

	public void setY(Integer y) {
		this.y = y;
	}

	public Integer getAmplada() {
		return amplada;
	}

	public void setAmplada(Integer amplada) {
		this.amplada = amplada;
	}

	public Integer getAlcada() {
		return alcada;
	}

	public void setAlcada(Integer alcada) {
		this.alcada = alcada;
	}

	public String getDemanarComensals() {
		return demanarComensals;
	}

	public void setDemanarComensals(String demanarComensals) {
		this.demanarComensals = demanarComensals;
	}

	public String getArticleAutomatic() {
		return articleAutomatic;
	}

	public void setArticleAutomatic(String articleAutomatic) {
		this.articleAutomatic = articleAutomatic;
	}
		
	public Integer getIdTaulaAjuntada() {
		return idTaulaAjuntada;
	}

	public void setIdTaulaAjuntada(Integer idTaulaAjuntada) {
		this.idTaulaAjuntada = idTaulaAjuntada;
	}

	/**
	 * When id is null, returns whatever was last set through setTiquetsTaula, possibly null.
	 */
	public List<Tiquet> getTiquetsTaula() {
		
		// Es torna a llegir de la base de dades a cada crida
		if (getId()!=null)
			tiquetsTaula = new TiquetDAO().list(getId());
		
		return tiquetsTaula;
	}

	public void setTiquetsTaula(List<Tiquet> tiquetsTaula) {
		this.tiquetsTaula = tiquetsTaula;
	}
	
	/**
	 * The value given to setMenjador is only returned while idMenjador is null; otherwise each
	 * call replaces it with a fresh lookup.
	 */
	public Menjador getMenjador() {
		
		// Es torna a llegir de la base de dades a cada crida
		if (getIdMenjador()!=null)
			menjador = new MenjadorDAO().find(getIdMenjador());
		
		return menjador;
	}

	public void setMenjador(Menjador menjador) {
		this.menjador = menjador;
	}
	
	/**
	 * Uses getDescripcio, so the text is numTaula whenever the description is blank.
	 */
	@Override
	public String toString() {
		return getDescripcio();
	}

	/**
	 * Reads columns by position, so the cursor must come from SELECT * on TABLE_NAME or keep the
	 * same column order.
	 */
	public void populate(Cursor cursor) {
		setId(cursor.getInt(ID_COL_ID));
		setNumTaula(cursor.getInt(ID_COL_NUMTAULA));
		setIdMenjador(cursor.getInt(ID_COL_IDMENJADOR));
		setDescripcio(cursor.getString(ID_COL_DESCRIPCIO));
		setImatge(cursor.getBlob(ID_COL_IMATGE));		
		setTarifa(cursor.getString(ID_COL_TARIFA));
		setX(cursor.getInt(ID_COL_X));
		setY(cursor.getInt(ID_COL_Y));
		setAmplada(cursor.getInt(ID_COL_AMPLADA));
		setAlcada(cursor.getInt(ID_COL_ALCADA));
		setDemanarComensals(cursor.getString(ID_COL_DEMANARCOMENSALS));
		setArticleAutomatic(cursor.getString(ID_COL_ARTICLEAUTOMATIC));
		setIdTaulaAjuntada(cursor.getInt(ID_COL_IDTAULAAJUNTADA));
	}

	/**
	 * Unlike the cursor variant, idTaulaAjuntada is not read here and keeps its current value.
	 */
	public void populate(JSONObject jObj) {
		setId(MyBridge.getInt(jObj, "DETT_DETALL"));
		setNumTaula(MyBridge.getInt(jObj, "DETT_TAULA"));
		setIdMenjador(MyBridge.getInt(jObj, "DETT_MENJADOR"));
		setDescripcio(MyBridge.getStringNotNull(jObj, "DETT_DESCRIPCIOCURTA"));
		setImatge(MyBridge.getBytes(jObj, "DETT_ASPECTEREDUIT"));
		setTarifa(MyBridge.getStringNotNull(jObj, "DETT_TARIFA"));
		setX(MyBridge.getInt(jObj, "DETT_POSICIOX"));
		setY(MyBridge.getInt(jObj, "DETT_POSICIOY"));
		setAmplada(MyBridge.getInt(jObj, "DETT_AMPLADA"));
		setAlcada(MyBridge.getInt(jObj, "DETT_ALCADA"));
		setDemanarComensals(MyBridge.getStringNotNull(jObj, "DETT_DEMANARCOMENSALS"));
		setArticleAutomatic(MyBridge.getStringNotNull(jObj, "DETT_ARTICLEAUTOMATIC"));	
	}

	/**
	 * Same mapping as the JSON variant, reading DETT_ columns from the current row of a remote
	 * result set.
	 */
	public void populate(ResultSet rs) {
		setId(MySQLAccess.getInt(rs, "DETT_DETALL"));
		setNumTaula(MySQLAccess.getInt(rs, "DETT_TAULA"));
		setIdMenjador(MySQLAccess.getInt(rs, "DETT_MENJADOR"));
		setDescripcio(MySQLAccess.getStringNotNull(rs, "DETT_DESCRIPCIOCURTA"));
		setImatge(MySQLAccess.getBytes(rs, "DETT_ASPECTEREDUIT"));
		setTarifa(MySQLAccess.getStringNotNull(rs, "DETT_TARIFA"));
		setX(MySQLAccess.getInt(rs, "DETT_POSICIOX"));
		setY(MySQLAccess.getInt(rs, "DETT_POSICIOY"));
		setAmplada(MySQLAccess.getInt(rs, "DETT_AMPLADA"));
		setAlcada(MySQLAccess.getInt(rs, "DETT_ALCADA"));
		setDemanarComensals(MySQLAccess.getStringNotNull(rs, "DETT_DEMANARCOMENSALS"));
		setArticleAutomatic(MySQLAccess.getStringNotNull(rs, "DETT_ARTICLEAUTOMATIC"));		
	}
	
	/**
	 * COL_DESCRIPCIO receives getDescripcio, so a blank description is saved as numTaula and read
	 * back that way.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();		
		cv.put(COL_ID, getId());
		cv.put(COL_NUMTAULA, getNumTaula());
		cv.put(COL_IDMENJADOR, getIdMenjador());
		cv.put(COL_DESCRIPCIO, getDescripcio());
		cv.put(COL_IMATGE, getImatge());
		cv.put(COL_TARIFA, getTarifa());
		cv.put(COL_X, getX());
		cv.put(COL_Y, getY());
		cv.put(COL_AMPLADA, getAmplada());
		cv.put(COL_ALCADA, getAlcada());
		cv.put(COL_DEMANARCOMENSALS, getDemanarComensals());
		cv.put(COL_ARTICLEAUTOMATIC, getArticleAutomatic());
		cv.put(COL_IDTAULAAJUNTADA, getIdTaulaAjuntada());
		return cv;
	}
	
}
