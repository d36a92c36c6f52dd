/*
 * Holds one payment button as placed on a button panel: its id, description, image bytes, type,
 * position and the panel it belongs to. It converts between a local SQLite row, a JSON object and
 * a JDBC ResultSet. The id, description, image and type come from BOCO_ columns of the button
 * itself, while position and panel come from BODE_ columns of the joined panel-detail row.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.sql.ResultSet;

import org.json.JSONObject;

public class BotoCobrament implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	private Integer id;
	private String descripcio;
	private byte[] imatge;
	private String tipus;
	private Integer posicio;
	/**
	 * Lets one local table hold buttons for more than one panel; lookups filter on it.
	 */
	private Integer idBotoneraCobrar;

	public static final String TABLE_NAME = "BOTONSCOBRAMENT";
	public static final String COL_ID = "ID";	
	public static final String COL_DESCRIPCIO = "DESCRIPCIO";
	public static final String COL_IMATGE = "IMATGE";
	public static final String COL_TIPUS = "TIPUS";
	public static final String COL_POSICIO = "POSICIO";
	public static final String COL_IDBOTONERACOBRAR = "IDBOTONERACOBRAR";
	
	/**
	 * Cursor positions used by populate(Cursor); they must follow the column order in
	 * CREATE_TABLE, because rows are read with SELECT *.
	 */
	public static final int ID_COL_ID = 0;
	public static final int ID_COL_DESCRIPCIO = 1;
	public static final int ID_COL_IMATGE = 2;
	public static final int ID_COL_TIPUS = 3;
	public static final int ID_COL_POSICIO = 4;
	public static final int ID_COL_IDBOTONERACOBRAR = 5;
	
	// Sense primary key
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
			COL_ID + " INTEGER, " + 
			COL_DESCRIPCIO + " TEXT, " +
			COL_IMATGE + " TEXT, " + 
			COL_TIPUS + " TEXT, " +
			COL_POSICIO + " INTEGER, " +
			COL_IDBOTONERACOBRAR + " INTEGER" + 
			")";
	
	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
	
	public BotoCobrament()
	{
		setId(null);
		setDescripcio(null);
		setImatge(null);
		setTipus(null);
		setPosicio(null); 
		setIdBotoneraCobrar(null);
	}
	
	public Integer getId() 
	{
		return id;
	}

	public void setId(Integer id) 
	{
		this.id = id;
	}

	public String getDescripcio() 
	{
		return descripcio;
	}

	public void setDescripcio(String descripcio) 
	{
		this.descripcio = descripcio;
	}
	
	public byte[] getImatge() 
	{
		return imatge;
	}

	public void setImatge(byte[] imatge) 
	{
		this.imatge = imatge;
	}

	public String getTipus() 
	{
		return tipus;
	}

	public void setTipus(String tipus) 
	{
		this.tipus = tipus;
	}
	
	public Integer getPosicio() 
	{
		return posicio;
	}

	public void setPosicio(Integer posicio) 
	{
		this.posicio = posicio;
	}
	
	public Integer getIdBotoneraCobrar() {
		return idBotoneraCobrar;
	}

	public void setIdBotoneraCobrar(Integer idBotoneraCobrar) {
		this.idBotoneraCobrar = idBotoneraCobrar;
	}

	public void populate(Cursor cursor)
	{
		setId(cursor.getInt(ID_COL_ID));
		setDescripcio(cursor.getString(ID_COL_DESCRIPCIO));
		setImatge(cursor.getBlob(ID_COL_IMATGE));
		setTipus(cursor.getString(ID_COL_TIPUS));
		setPosicio(cursor.getInt(ID_COL_POSICIO));
		setIdBotoneraCobrar(cursor.getInt(ID_COL_IDBOTONERACOBRAR));
	}
	
	/**
	 * Reads the same field set as populate(ResultSet), under the same column keys, so JSON and
	 * remote sources must carry the joined detail columns.
	 */
	public void populate(JSONObject jObj)
	{
		setId(MyBridge.getInt(jObj, "BOCO_CODI"));
		setDescripcio(MyBridge.getStringNotNull(jObj, "BOCO_DESCRIPCIO"));
		setImatge(MyBridge.getBytes(jObj, "BOCO_IMATGE"));
		setTipus(MyBridge.getStringNotNull(jObj, "BOCO_TIPUS"));
		setPosicio(MyBridge.getInt(jObj, "BODE_POSICIO"));
		setIdBotoneraCobrar(MyBridge.getInt(jObj, "BODE_CODIBOTONERA"));
	}	
	
	public void populate(ResultSet rs)
	{
		setId(MySQLAccess.getInt(rs, "BOCO_CODI"));
		setDescripcio(MySQLAccess.getStringNotNull(rs, "BOCO_DESCRIPCIO"));
		setImatge(MySQLAccess.getBytes(rs, "BOCO_IMATGE"));
		setTipus(MySQLAccess.getStringNotNull(rs, "BOCO_TIPUS"));
		setPosicio(MySQLAccess.getInt(rs, "BODE_POSICIO"));
		setIdBotoneraCobrar(MySQLAccess.getInt(rs, "BODE_CODIBOTONERA"));
	}	

	public ContentValues getContentValues() 
	{
		ContentValues cv = new ContentValues();
		cv.put(COL_ID,getId());
		cv.put(COL_DESCRIPCIO,getDescripcio());
		// Stores the raw image bytes as a blob under IMATGE.
		cv.put(COL_IMATGE,getImatge());
		cv.put(COL_TIPUS,getTipus());
		cv.put(COL_POSICIO,getPosicio());
		cv.put(COL_IDBOTONERACOBRAR,getIdBotoneraCobrar());
		return cv;
	}

}
