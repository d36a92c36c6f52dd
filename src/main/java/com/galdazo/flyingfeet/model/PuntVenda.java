/*
 * Holds one sales point as an id and a name, and maps it between a local SQLite cursor row, a JSON
 * object and a remote result set with PVEN_ columns. getContentValues turns it back into a local
 * row, and the DDL constants let the DAO drop and rebuild the local table.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class PuntVenda  implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String 
		TABLE_NAME = "PUNTSDEVENDA",
		COL_ID = "ID",
		COL_NOM = "NOM";

	/**
	 * Zero-based positions read by populate(Cursor); they follow the column order in CREATE_TABLE,
	 * which is the order SELECT * returns.
	 */
	public static final int 
		ID_COL_ID = 0,
		ID_COL_NOM = 1;
		
    public static final String 
    	CREATE_TABLE =  
        "CREATE TABLE "+TABLE_NAME+"("+
        	COL_ID+" INTEGER PRIMARY KEY, "+
        	COL_NOM + " TEXT)",
        DROP_TABLE = "DROP TABLE "+TABLE_NAME;
       
    private Integer 	id;
    private String 		nom;
	
	public PuntVenda() {
		setId(null);
		setNom(null);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public void populate(Cursor cursor) {
		setId(cursor.getInt(ID_COL_ID));
		setNom(cursor.getString(ID_COL_NOM));
	}

	public void populate(JSONObject jObj) {
		setId(MyBridge.getInt(jObj, "PVEN_CODI"));
		setNom(MyBridge.getStringNotNull(jObj, "PVEN_NOM"));
	}

	public void populate(ResultSet rs) {
		setId(MySQLAccess.getInt(rs, "PVEN_CODI"));
		setNom(MySQLAccess.getStringNotNull(rs, "PVEN_NOM"));
	}
	
	/**
	 * Keys are the local column names, so the result can be inserted straight into TABLE_NAME.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();		
		cv.put(COL_ID, getId());
		cv.put(COL_NOM, getNom());
		return cv;
	}
	
}
