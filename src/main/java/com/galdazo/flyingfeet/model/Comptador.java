/*
 * Holds a named integer counter as one row of COMPTADORS, where the name is the primary key, and
 * carries the SQL to create and drop that table. populate reads the cursor by position, so the
 * ID_COL_ constants must follow the column order of CREATE_TABLE, and getContentValues builds the
 * row that the DAO inserts with REPLACE.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

public class Comptador implements Serializable {
	private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME  	= "COMPTADORS";
    public static final String COL_NOM  	= "NOM";
    public static final String COL_COMPTADOR = "COMPTADOR";
    public static final String CREATE_TABLE= "CREATE TABLE " + TABLE_NAME + "(" +
    		                                 COL_NOM + " TEXT PRIMARY KEY, " +  
    		                                 COL_COMPTADOR + " INTEGER)";
    public static final String DROP_TABLE 	= "DROP TABLE " + TABLE_NAME;
    
    public static final int ID_COL_NOM   = 0;
    public static final int ID_COL_COMPTADOR = 1;
    
    private String nom;
    private Integer comptador;
    
	public Comptador() {
		setNom(null);
		setComptador(null);
	}

	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}

	public Integer getComptador() {
		return comptador;
	}
	public void setComptador(Integer comptador) {
		this.comptador = comptador;
	}
	
	public void populate(Cursor cursor)
	{
		setNom(cursor.getString(ID_COL_NOM));
		// The position constant 1 matches COMPTADOR, the second column in CREATE_TABLE.
		setComptador(cursor.getInt(ID_COL_COMPTADOR));
	}

	/**
	 * Does nothing; the object keeps whatever values it already had.
	 */
	public void populate(JSONObject jObj)
	{
		;
	}
	
	public ContentValues getContentValues()
	{
		ContentValues cv = new ContentValues();
		
		cv.put(COL_NOM, getNom());
		cv.put(COL_COMPTADOR, getComptador());
		
		return cv;
	}
}
