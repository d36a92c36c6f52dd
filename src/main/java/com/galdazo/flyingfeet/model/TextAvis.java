package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * One row of the local TEXTAVISOS table. It can be filled from a local cursor, a JSON object or a
 * MySQL result set, and written back as ContentValues.
 */
public class TextAvis implements Serializable{
	private static final long serialVersionUID = 1;

	// Camps de la taula TEXTAVISOS
	public static final String TABLE_NAME	= "TEXTAVISOS";
	public static final String COL_CODI	    = "CODI";
	public static final String COL_AVIS		= "AVIS";
	
	public static final String DROP_TABLE	= "DROP TABLE " + TABLE_NAME;
	/**
	 * CODI is the primary key, so an insert with an existing code conflicts with the earlier row.
	 */
	public static final String CREATE_TABLE	= "CREATE TABLE " + TABLE_NAME + "("+ 
									            COL_CODI+" INTEGER PRIMARY KEY, "+
									            COL_AVIS+" TEXT)";
	// Índex de les columnes per accedir-hi de forma directa
	public static final int ID_COL_CODI	    = 0;
	/**
	 * These positions must follow the column order in CREATE_TABLE, because populate(Cursor) reads
	 * by index.
	 */
	public static final int ID_COL_AVIS	    = 1;
	
	// Declaració de variables
	private Integer codi; 
	private String avis;
	
	public TextAvis(){
		setCodi(null);
		setAvis(null);
	}

	public Integer getCodi() {
		return codi;
	}

	public void setCodi(Integer codi) {
		this.codi = codi;
	}

	public String getAvis() {
		return avis;
	}

	public void setAvis(String avis) {
		this.avis = avis;
	}

	// Omple la informació de la classe amb la informació del registre del cursor
	public void populate(Cursor cursor) {
		// This works only on a cursor from SELECT * (or the same column order) over TEXTAVISOS.
		setCodi(cursor.getInt(ID_COL_CODI));
		setAvis(cursor.getString(ID_COL_AVIS));
	}

	// Omple la informació de la classe amb la informació JSON
	public void populate(JSONObject jObj) {
		setCodi(MyBridge.getInt(jObj, "TEAV_CODI"));
		// The JSON and MySQL sources use TEAV_ column names, unlike the local CODI/AVIS names.
		setAvis(MyBridge.getStringNotNull(jObj, "TEAV_AVIS"));
	}

	// Omple la informació de la classe amb la informació MySQL
	public void populate(ResultSet rs) {
		setCodi(MySQLAccess.getInt(rs, "TEAV_CODI"));
		setAvis(MySQLAccess.getStringNotNull(rs, "TEAV_AVIS"));
	}

	// Retorna el contingut de la classe a un layer "ContentValues" apte per insertar o modificar el registre a la BBDD
	public ContentValues getContentValues() {
		ContentValues cv=new ContentValues();
		// codi is still null if it was never set, and then a null is stored in the key column.
		cv.put(COL_CODI, getCodi());
		cv.put(COL_AVIS, getAvis());
		
		return(cv);
	}

}
