/*
 * Holds one discount entry (id, description, image bytes, decimal value and terminal id) as a row
 * of DESCOMPTES. It can fill itself from three sources: a local cursor by column position, a JSON
 * object through MyBridge, or a remote ResultSet by BOOP_ and TERM_ column names. getContentValues
 * turns it back into a local row, which is how the sync code copies remote rows into SQLite. The
 * ID_COL_ positions must stay in step with the column order of CREATE_TABLE.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class Descompte implements Serializable {
	private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME  = "DESCOMPTES";
    public static final String COL_ID  	= "ID";
    public static final String COL_DESCRIPCIO   = "DESCRIPCIO";
    public static final String COL_IMATGE   	= "IMATGE";
    public static final String COL_VALOR   	= "VALOR";
    public static final String COL_IDTERMINAL = "IDTERMINAL";
    /**
     * No primary key or unique column is declared, so REPLACE inserts never conflict and rows with
     * the same ID can coexist.
     */
    public static final String CREATE_TABLE= "CREATE TABLE " + TABLE_NAME + "(" +
    		                                 COL_ID + " INTEGER, " +                    
    		                                 COL_DESCRIPCIO + " TEXT, " +  
    		                                 COL_IMATGE + " TEXT, " +
    		                                 COL_VALOR + " DECIMAL, " +
    		                                 COL_IDTERMINAL + " INTEGER)";
    public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
    
    public static final int ID_COL_ID   = 0;
    public static final int ID_COL_DESCRIPCIO = 1;
    public static final int ID_COL_IMATGE = 2;
    public static final int ID_COL_VALOR = 3;
    public static final int ID_COL_IDTERMINAL = 4;
    
    private Integer id;
    private String 	  descripcio;
    /**
     * Stored as a blob in the IMATGE column; SQLite keeps the bytes even though the column is
     * declared TEXT.
     */
    private byte[] 	  imatge;
    private BigDecimal valor;
    private Integer idTerminal;
    
	public Descompte() {
		setId(null);
		setDescripcio(null);
		setImatge(null);
		setValor(null);
		setIdTerminal(null);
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

	public byte[] getImatge() {
		return imatge;
	}
	public void setImatge(byte[] imatge) {
		this.imatge = imatge;
	}

	public BigDecimal getValor() {
		return valor;
	}
	/**
	 * Formats with grouping and two decimals, so 1234.5 gives "1,234.50" under a locale that uses
	 * those separators. valor must be non-null, because DecimalFormat rejects null.
	 */
	public String getFmtValor() {
		DecimalFormat fmt = new DecimalFormat("#,##0.00");
		return fmt.format(valor);
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public Integer getIdTerminal() {
		return idTerminal;
	}

	public void setIdTerminal(Integer idTerminal) {
		this.idTerminal = idTerminal;
	}

	public void populate(Cursor cursor)
	{
		setId(cursor.getInt(ID_COL_ID));
		setDescripcio(cursor.getString(ID_COL_DESCRIPCIO));
		setImatge(cursor.getBlob(ID_COL_IMATGE));
		// The value passes through a double, so BigDecimal keeps its exact binary expansion; for
		// example, 0.1 becomes 0.1000000000000000055511151231257827…, which getFmtValor still
		// shows as 0.10.
		setValor(new BigDecimal(cursor.getDouble(ID_COL_VALOR)));	
		setIdTerminal(cursor.getInt(ID_COL_IDTERMINAL));
	}

	public void populate (JSONObject jObj) {
		setId(MyBridge.getInt(jObj,"BOOP_CODI"));
		setDescripcio(MyBridge.getStringNotNull(jObj,"BOOP_DESCRIPCIO"));
		setImatge(MyBridge.getBytes(jObj,"BOOP_IMATGE"));
		// As with the cursor path, the number goes through a double before becoming a BigDecimal.
		setValor(new BigDecimal(MyBridge.getDouble(jObj,"BOOP_VALORNUMERIC").doubleValue()));
		setIdTerminal(MyBridge.getInt(jObj,"TERM_TERMINAL"));
	}


	public void populate (ResultSet rs) {
		setId(MySQLAccess.getInt(rs,"BOOP_CODI"));
		setDescripcio(MySQLAccess.getStringNotNull(rs,"BOOP_DESCRIPCIO"));
		setImatge(MySQLAccess.getBytes(rs,"BOOP_IMATGE"));
		setValor(new BigDecimal(MySQLAccess.getDouble(rs,"BOOP_VALORNUMERIC").doubleValue()));
		setIdTerminal(MySQLAccess.getInt(rs,"TERM_TERMINAL"));
	}
	
	public ContentValues getContentValues()
	{
		ContentValues cv = new ContentValues();
		
		cv.put(COL_ID, getId());
		cv.put(COL_DESCRIPCIO, getDescripcio());
		cv.put(COL_IMATGE, getImatge());
		// ContentValues has no BigDecimal overload, so the value is stored as a double, and a
		// missing value is written as an explicit NULL.
		if (getValor() != null) cv.put(COL_VALOR, getValor().doubleValue()); else cv.putNull(COL_VALOR);
		cv.put(COL_IDTERMINAL, getIdTerminal());
		
		return cv;
	}
}
