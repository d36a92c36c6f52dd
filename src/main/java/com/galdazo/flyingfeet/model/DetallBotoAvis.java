/*
 * Holds one row of DETALLBOTONSAVISOS: a botoAvis number plus tipus and codi text. It fills itself
 * from a local cursor by column position, from a JSON object through MyBridge, or from a remote
 * ResultSet by DEBA_ column names, and getContentValues turns it back into a row for insertion.
 * The ID_COL_ positions must match the column order in CREATE_TABLE.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class DetallBotoAvis implements Serializable {
	private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME  	 = "DETALLBOTONSAVISOS";
    public static final String COL_BOTOAVIS   = "BOTOAVIS";
    public static final String COL_TIPUS  	= "TIPUS";
    public static final String COL_CODI 	= "CODI";
    /**
     * "INTEGER KEY" is only a type name to SQLite, not PRIMARY KEY, so BOTOAVIS carries no
     * uniqueness and one botoAvis can appear in many rows.
     */
    public static final String CREATE_TABLE= "CREATE TABLE " + TABLE_NAME + "(" +
    		                                 COL_BOTOAVIS + " INTEGER KEY, " +  
    		                                 COL_TIPUS + " TEXT, " +
    		                                 COL_CODI + " TEXT)";
    public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
    
    public static final int ID_COL_BOTOAVIS   = 0;
    public static final int ID_COL_TIPUS = 1;
    public static final int ID_COL_CODI = 2;
    
    private Integer botoAvis;
    private String tipus;
    private String codi;
    
	public DetallBotoAvis() {
		setBotoAvis(null);
		setTipus(null);
		setCodi(null);		
	}

	public Integer getBotoAvis() {
		return botoAvis;
	}
	public void setBotoAvis(Integer botoAvis) {
		this.botoAvis = botoAvis;
	}

	public String getTipus() {
		return tipus;
	}
	public void setTipus(String tipus) {
		this.tipus = tipus;
	}

	public String getCodi() {
		return codi;
	}
	public void setCodi(String codi) {
		this.codi = codi;
	}

	public void populate(Cursor cursor)
	{
		// Positions 0, 1 and 2 follow the BOTOAVIS, TIPUS, CODI order of CREATE_TABLE.
		setBotoAvis(cursor.getInt(ID_COL_BOTOAVIS));
		setTipus(cursor.getString(ID_COL_TIPUS));
		setCodi(cursor.getString(ID_COL_CODI));
	}

	public void populate(JSONObject jObj)
	{
		// Uses the same DEBA_ field names as the ResultSet path, so both remote sources give equal
		// objects.
		setBotoAvis(MyBridge.getInt(jObj,"DEBA_BOTOAVIS"));
		setTipus(MyBridge.getStringNotNull(jObj,"DEBA_TIPUS"));
		setCodi(MyBridge.getStringNotNull(jObj,"DEBA_CODI"));
	}

	
	public void populate(ResultSet rs)
	{
		setBotoAvis(MySQLAccess.getInt(rs,"DEBA_BOTOAVIS"));
		setTipus(MySQLAccess.getStringNotNull(rs,"DEBA_TIPUS"));
		setCodi(MySQLAccess.getStringNotNull(rs,"DEBA_CODI"));
	}
	
	public ContentValues getContentValues()
	{
		ContentValues cv = new ContentValues();
		
		// Keys are the local column names, not the DEBA_ source names, so the values map directly
		// onto this table.
		cv.put(COL_BOTOAVIS, getBotoAvis());				
		cv.put(COL_TIPUS, getTipus());
		cv.put(COL_CODI, getCodi());
		
		return cv;
	}
}
