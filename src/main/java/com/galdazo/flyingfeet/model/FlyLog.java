/*
 * Maps one row of the FLYLOGS SQLite table to an object and back. The string constants give the
 * table schema and column names. The ID_COL_ constants give positions for reading a SELECT *
 * cursor, populate(Cursor) fills the fields from such a row, and getContentValues builds the
 * values used to insert one.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

public class FlyLog implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "FLYLOGS";

	public static final String COL_ID = "ID";
	public static final String COL_DATAHORA = "DATAHORA";
	public static final String COL_TAG = "TAG";
	public static final String COL_MSG = "MSG";

	/**
	 * ID is an AUTOINCREMENT key, and the timestamp, tag and message are all stored as plain text.
	 */
	public static final String CREATE_TABLE = 	"CREATE TABLE " + TABLE_NAME + 
													"(" + 
														COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
														COL_DATAHORA + " TEXT, " +
														COL_TAG + " TEXT, " +
														COL_MSG + " TEXT" +
													")";
	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	/**
	 * Positions follow the column order in CREATE_TABLE, and populate(Cursor) reads only by
	 * position, so reordering the columns there means changing these too.
	 */
	public static final int ID_COL_ID = 0;
	public static final int ID_COL_DATAHORA = 1;
	public static final int ID_COL_TAG = 2;
	public static final int ID_COL_MSG = 3;

	private Integer id;
	private String dataHora;
	private String tag;
	private String msg;

	public FlyLog()
	{
		setId(null);
		setDataHora(null);
		setTag(null);
		setMsg(null);
	}

	public Integer getId() 
	{
		return id;
	}
	public void setId(Integer id) 
	{
		this.id = id;
	}

	public String getDataHora() 
	{
		return dataHora;
	}
	public void setDataHora(String dataHora) 
	{
		this.dataHora = dataHora;
	}

	public String getTag() 
	{
		return tag;
	}
	public void setTag(String tag) 
	{
		this.tag = tag;
	}

	public String getMsg() 
	{
		return msg;
	}
	public void setMsg(String msg) 
	{
		this.msg = msg;
	}

	public void populate(Cursor cursor) 
	{
		setId(cursor.getInt(ID_COL_ID));
		setDataHora(cursor.getString(ID_COL_DATAHORA));
		setTag(cursor.getString(ID_COL_TAG));
		setMsg(cursor.getString(ID_COL_MSG));
	}

	public void populate(JSONObject jObj) 
	{
	}

	public ContentValues getContentValues() 
	{
		ContentValues cv = new ContentValues();
		// A null id lets SQLite assign the next AUTOINCREMENT key when the row is inserted.
		cv.put(COL_ID, getId());
		cv.put(COL_DATAHORA, getDataHora());
		cv.put(COL_TAG, getTag());
		cv.put(COL_MSG, getMsg());
		return cv;
	}

}
