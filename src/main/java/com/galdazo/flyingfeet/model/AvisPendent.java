/*
 * Holds one row of the local AVISOSPENDENTS table, plus the SQL to create and drop it. Each row is
 * a codiBoto with a timestamp in milliseconds. Rows are read from a cursor by column position and
 * written through getContentValues.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class AvisPendent implements Serializable  {

	public static final String TABLE_NAME = "AVISOSPENDENTS";

	public static final String COL_ID = "ID";
	public static final String COL_CODIBOTO = "CODIBOTO";
	public static final String COL_MSDATA = "MSDATA";

	/**
	 * Positions match the column order of CREATE_TABLE and are read by populate(Cursor).
	 */
	public static final int ID_COL_ID = 0;
	public static final int ID_COL_CODIBOTO = 1;
	public static final int ID_COL_MSDATA = 2;
	
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
		COL_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		COL_CODIBOTO  + " INTEGER, " +
		COL_MSDATA + " INTEGER" +
		")";
	
	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	private static final long serialVersionUID = 1L;
	
	private Integer id;
	private Integer codiBoto;
	private Long msData;

	/**
	 * msData defaults to the creation time in epoch milliseconds.
	 */
	public AvisPendent() {
		setId(null);
		setCodiBoto(null);
		setMsData(new Date().getTime());
	}
	
	public Integer getId() {
	    return id;
	  }
	

	  public void setId(Integer id) {
	    this.id = id;
	  }
	  
	  public Integer getCodiBoto() {
			return codiBoto;
	  }
		
	  public void setCodiBoto(Integer value) {
	  	this.codiBoto = value;
	  }
	  
	  public Long getMsData() {
			return msData;
	  }
		
	  public void setMsData(Long value) {
	  	this.msData = value;
	  }
	  
	  /**
	   * Cursor.getInt returns 0 for a NULL CODIBOTO.
	   */
	  public void populate(Cursor cursor) {
			
			setId(cursor.getInt(ID_COL_ID));
			setCodiBoto(cursor.getInt(ID_COL_CODIBOTO));
			setMsData(cursor.getLong(ID_COL_MSDATA));
		}
		
		/**
		 * Leaves every field as it was.
		 */
		public void populate(JSONObject jObj) {
		}
		
		/**
		 * A null id is put as NULL so SQLite assigns the ID on insert.
		 */
		public ContentValues getContentValues() {

			ContentValues cv = new ContentValues();
			
			cv.put(COL_ID, getId());
			cv.put(COL_CODIBOTO, getCodiBoto());
			cv.put(COL_MSDATA, getMsData());
			
			return cv;
		}
		
}
