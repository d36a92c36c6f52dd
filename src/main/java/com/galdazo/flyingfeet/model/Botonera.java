/*
 * Holds one button panel, an id and a description, and converts it between a local SQLite row, a
 * JSON object and a JDBC ResultSet. The id is the primary key of the local BOTONERES table, and
 * the remote and JSON sources use BOTO_ prefixed column names.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class Botonera implements Serializable 
{

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String descripcio;

	public static final String TABLE_NAME = "BOTONERES";
	public static final String COL_ID = "ID";
	public static final String COL_DESCRIPCIO = "DESCRIPCIO";

	/**
	 * Cursor positions used by populate(Cursor); they must follow the column order in
	 * CREATE_TABLE, because rows are read by index.
	 */
	public static final int COL_ID_ID = 0;
	public static final int COL_ID_DESCRIPCIO = 1;

	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
			+ COL_ID + " INTEGER PRIMARY KEY, " + COL_DESCRIPCIO + " TEXT)";

	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	public Botonera() {
		setId(null);
		setDescripcio(null);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDescripcio() {
		return descripcio;
	}

	public void setDescripcio(String descripcio) {
		this.descripcio = descripcio;
	}

	public void populate(Cursor cursor) {
		setId(cursor.getInt(COL_ID_ID));
		setDescripcio(cursor.getString(COL_ID_DESCRIPCIO));
	}

	public void populate(JSONObject jObj) {
		// A missing description comes through getStringNotNull, while the id may stay null if
		// absent.
		setId(MyBridge.getInt(jObj, "BOTO_CODI"));
		setDescripcio(MyBridge.getStringNotNull(jObj, "BOTO_DESCRIPCIO"));
	}

	public void populate(ResultSet rs) {
		setId(MySQLAccess.getInt(rs, "BOTO_CODI"));
		setDescripcio(MySQLAccess.getStringNotNull(rs, "BOTO_DESCRIPCIO"));
	}

	/**
	 * Keys are the local column names, matching CREATE_TABLE, so the values can be inserted
	 * directly into BOTONERES.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(COL_ID, getId());
		cv.put(COL_DESCRIPCIO, getDescripcio());
		return cv;
	}

}
