/*
 * Holds one tablet record as a code and a description, and converts it between a local SQLite
 * cursor row, a JSON object and a remote result set with TABL_ columns. getContentValues maps it
 * back to a local row, and the DDL constants let the DAO rebuild the local table.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class Tablet implements Serializable { 

	private static final long serialVersionUID = 1L;
	
	public static final String 
		TABLE_NAME = "TABLETS",
		COL_CODI = "CODI",
		COL_DESCRIPCIO = "DESCRIPCIO";

	/**
	 * Positions read by populate(Cursor); they must follow the column order in CREATE_TABLE
	 * because the DAO selects with *.
	 */
	public static final int 
		ID_COL_CODI = 0,
		ID_COL_DESCRIPCIO = 1;
		
    public static final String 
    	CREATE_TABLE =  
        "CREATE TABLE "+TABLE_NAME+"("+
        	COL_CODI+" INTEGER PRIMARY KEY, "+
        	COL_DESCRIPCIO + " TEXT)",
        DROP_TABLE = "DROP TABLE "+TABLE_NAME;
       
    private Integer 	codi;
    private String 		descripcio;
	
	public Tablet() {
		setCodi(null);
		setDescripcio(null);
	}

	public Integer getCodi() {
		return codi;
	}

	public void setCodi(Integer codi) {
		this.codi = codi;
	}

	public String getDescripcio() {
		return descripcio;
	}

	public void setDescripcio(String descripcio) {
		this.descripcio = descripcio;
	}

	public void populate(Cursor cursor) {
		setCodi(cursor.getInt(ID_COL_CODI));
		setDescripcio(cursor.getString(ID_COL_DESCRIPCIO));
	}

	public void populate(JSONObject jObj) {
		setCodi(MyBridge.getInt(jObj, "TABL_CODI"));
		setDescripcio(MyBridge.getStringNotNull(jObj, "TABL_DESCRIPCIO"));
	}

	/**
	 * Uses the same TABL_ keys as the JSON variant, reading from the current row of a remote
	 * result set.
	 */
	public void populate(ResultSet rs) {
		setCodi(MySQLAccess.getInt(rs, "TABL_CODI"));
		setDescripcio(MySQLAccess.getStringNotNull(rs, "TABL_DESCRIPCIO"));
	}
	
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();		
		cv.put(COL_CODI, getCodi());
		cv.put(COL_DESCRIPCIO, getDescripcio());
		return cv;
	}
	
}
