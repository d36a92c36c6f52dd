/*
 * Holds one alert button, a code and a description, and converts it between a local SQLite row, a
 * JSON object and a JDBC ResultSet from the remote database. The three populate overloads fill the
 * same two fields, and getContentValues writes them back under the local column names.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class BotoAvis implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	private Integer codi;
	private String descripcio;

	public static final String TABLE_NAME = "BOTONSAVISOS";
	public static final String COL_CODI = "CODI";
	public static final String COL_DESCRIPCIO = "DESCRIPCIO";
	
	/**
	 * Cursor positions used by populate(Cursor); they must follow the column order in
	 * CREATE_TABLE, because rows are read with SELECT *.
	 */
	public static final int ID_COL_CODI = 0;
	public static final int ID_COL_DESCRIPCIO = 1;
	
	/**
	 * CODI is the primary key, so inserting with CONFLICT_REPLACE overwrites a row that has the
	 * same code.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + 
			COL_CODI + " INTEGER PRIMARY KEY, " +
			COL_DESCRIPCIO + " TEXT)";
	
	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
	
	public BotoAvis()
	{
		setCodi(null);
		setDescripcio(null);
	}
	
	public Integer getCodi() 
	{
		return codi;
	}

	public void setCodi(Integer codi) 
	{
		this.codi = codi;
	}

	public String getDescripcio() 
	{
		return descripcio;
	}

	public void setDescripcio(String descripcio) 
	{
		this.descripcio = descripcio;
	}

	public void populate(Cursor cursor)
	{
		setCodi(cursor.getInt(ID_COL_CODI));
		setDescripcio(cursor.getString(ID_COL_DESCRIPCIO));
	}
	
	public void populate(JSONObject jObj)
	{
		// The remote and JSON sources name columns with a BOAV_ prefix, unlike the local table.
		setCodi(MyBridge.getInt(jObj, "BOAV_CODI"));
		setDescripcio(MyBridge.getStringNotNull(jObj, "BOAV_DESCRIPCIO"));
	}	
	
	public void populate(ResultSet rs)
	{
		setCodi(MySQLAccess.getInt(rs, "BOAV_CODI"));
		setDescripcio(MySQLAccess.getStringNotNull(rs, "BOAV_DESCRIPCIO"));
	}

	public ContentValues getContentValues() 
	{
		ContentValues cv = new ContentValues();
		cv.put(COL_CODI,getCodi());
		cv.put(COL_DESCRIPCIO,getDescripcio());
		return cv;
	}

}
