/*
 * Holds one row of the local ARTICLES table, together with the SQL and column positions used to
 * create and read it. An Article is filled in one of two ways: from an SQLite cursor by column
 * position, or from a JSON object or JDBC result set by the remote ARTI_* names. It is written
 * back through getContentValues. getIdComplement resolves an unset complement through a chain of
 * lookups and keeps the result in the field, which also changes what getContentValues stores. The
 * static getTarifa picks a tarifa for a ticket, and getPreu maps that tarifa to one of the five
 * preu values.
 */
package com.galdazo.flyingfeet.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class Article implements Serializable  {

	public static final String TABLE_NAME = "ARTICLES";

	public static final String COL_ID = "ID";
	public static final String COL_IDARTICLE = "IDARTICLE";
	public static final String COL_DESCRIPCIO = "DESCRIPCIO";
	public static final String COL_PREU1 = "PREU1";
	public static final String COL_PREU2 = "PREU2";
	public static final String COL_PREU3 = "PREU3";
	public static final String COL_PREU4 = "PREU4";
	public static final String COL_PREU5 = "PREU5";
	public static final String COL_IDCOMPLEMENT = "IDCOMPLEMENT";
	public static final String COL_TIPUS = "TIPUS";
	public static final String COL_DEMANARPREU = "DEMANARPREU";
	public static final String COL_IDCOMPLEMENTPARE = "IDCOMPLEMENTPARE";
	public static final String COL_ARTICLEPES = "ARTICLEPES";

	/**
	 * Zero-based positions of the columns in CREATE_TABLE order. populate(Cursor) reads by these
	 * positions after SELECT *, so any change to the column order in CREATE_TABLE must be matched
	 * here.
	 */
	public static final int ID_COL_ID = 0;
	public static final int ID_COL_IDARTICLE = 1;
	public static final int ID_COL_DESCRIPCIO = 2;
	public static final int ID_COL_PREU1 = 3;
	public static final int ID_COL_PREU2 = 4;
	public static final int ID_COL_PREU3 = 5;
	public static final int ID_COL_PREU4 = 6;
	public static final int ID_COL_PREU5 = 7;
	public static final int ID_COL_IDCOMPLEMENT = 8;
	public static final int ID_COL_TIPUS = 9;
	public static final int ID_COL_DEMANARPREU = 10;
	public static final int ID_COL_IDCOMPLEMENTPARE = 11;
	public static final int ID_COL_ARTICLEPES = 12;
	
	
	/**
	 * SQLite assigns ID when a row is inserted with a null ID, which is how ArticleDAO.sync
	 * inserts every row.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
		COL_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		COL_IDARTICLE  + " TEXT, " +
		COL_DESCRIPCIO + " TEXT, " +
		COL_PREU1 + " DECIMAL, " +
		COL_PREU2 + " DECIMAL, " +
		COL_PREU3 + " DECIMAL, " +
		COL_PREU4 + " DECIMAL, " +
		COL_PREU5 + " DECIMAL, " +
		COL_IDCOMPLEMENT + " INTEGER, " +
        COL_TIPUS + " TEXT, " +
        COL_DEMANARPREU + " TEXT, " +
        COL_IDCOMPLEMENTPARE + " INTEGER, " +
        COL_ARTICLEPES + " TEXT" +
		")";
	
	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	private static final long serialVersionUID = 1L;
	
	private Integer id;
	private String idArticle;
	private String descripcio;
	private BigDecimal preu1;
	private BigDecimal preu2;
	private BigDecimal preu3;
	private BigDecimal preu4;
	private BigDecimal preu5;
	private String tipus;
	private Integer idComplement;
	private String demanarPreu;
	private Integer idComplementPare;
	private String articlePes;
	
	public Article() {
		setId(null);
		setIdArticle(null);
		setDescripcio(null);
		setPreu1(null);
		setPreu2(null);
		setPreu3(null);
		setPreu4(null);
		setPreu5(null);
		setIdComplement(null);
		setTipus(null);
		setDemanarPreu(null);
        setIdComplementPare(null);
        setArticlePes(null);
	}
	
	
	public Integer getId() {
	    return id;
	  }
	

	  public void setId(Integer id) {
	    this.id = id;
	  }
	  
	  
	  public String getIdArticle() {
			return idArticle;
	  }
		
		
	  public void setIdArticle(String textSample) {
	  	this.idArticle = textSample;
	  }
	  
	  
	  public String getDescripcio() {
			return descripcio;
	  }
		
	  public void setDescripcio(String textSample) {
	  	this.descripcio = textSample;
	  }
	  
	  public BigDecimal getPreu1 () {
		  return preu1;
	  }
	  
	  /**
	   * Uses two fixed decimals with grouping, in the default locale's symbols: 1234.5 gives
	   * 1,234.50 under an English locale. getFmtPreu2 to getFmtPreu5 use the same pattern.
	   */
	  public String getFmtPreu1 () {
		  DecimalFormat format = new DecimalFormat("#,##0.00");
		  return format.format(preu1);
	  }

	  
	  public void setPreu1 (BigDecimal value) {
		  this.preu1 = value;
	  }
	  
	  public BigDecimal getPreu2 () {
		  return preu2;
	  }
	  
	  public String getFmtPreu2 () {
		  DecimalFormat format = new DecimalFormat("#,##0.00");
		  return format.format(preu2);
	  }

	  
	  public void setPreu2 (BigDecimal value) {
		  this.preu2 = value;
	  }
	  
	  public BigDecimal getPreu3 () {
		  return preu3;
	  }
	  
	  public String getFmtPreu3 () {
		  DecimalFormat format = new DecimalFormat("#,##0.00");
		  return format.format(preu3);
	  }

	  
	  public void setPreu3 (BigDecimal value) {
		  this.preu3 = value;
	  }
	  
	  public BigDecimal getPreu4 () {
		  return preu4;
	  }
	  
	  public String getFmtPreu4 () {
		  DecimalFormat format = new DecimalFormat("#,##0.00");
		  return format.format(preu4);
	  }
	  
	  public void setPreu4 (BigDecimal value) {
		  this.preu4 = value;
	  }
	  
	  public BigDecimal getPreu5 () {
		  return preu5;
	  }
	  
	  public String getFmtPreu5 () {
		  DecimalFormat format = new DecimalFormat("#,##0.00");
		  return format.format(preu5);
	  }
	  
	  public void setPreu5 (BigDecimal value) {
		  this.preu5 = value;
	  }
	  
	  
	  // Resolves the complement from the TPV group hierarchy, then the parent complement, then the global parameters
	  public Integer getIdComplement() {
		  
		  // Only an unset value (null or 0) starts the lookups, and a resolved value is written
		  // back into the field, so later calls skip them. The first lookup finds this idArticle's
		  // GrupTPV record under the current terminal's botonera.
		  if (idComplement == null || idComplement == 0) {
			  
			  Terminal terminal = Params.getInstance().getTerminalActual();
			  GrupTPVDAO grudao = new GrupTPVDAO();   
			  GrupTPV gtpv = grudao.find(this.idArticle, terminal.getIdBotonera());
			  
			  // Climbs the pare links to the topmost record: for a record with pare 2 whose own
			  // pare is 0, record 2's complement is used. The climb stops early if a lookup
			  // returns null, and then this step assigns nothing.
			  while (gtpv != null && gtpv.getPare() != null && gtpv.getPare() != 0) {
				  gtpv = grudao.find(gtpv.getPare(), terminal.getIdBotonera()); 
			  }
			  
			  if (gtpv != null)
				  this.idComplement = gtpv.getIdComplement();
		  }
		  
		  // populate(Cursor) reads a NULL IDCOMPLEMENTPARE as 0, so this step can leave 0 and pass
		  // on to the global parameters.
		  if (idComplement == null || idComplement == 0) {
			  this.idComplement = idComplementPare;
		  }
	  
		  // When ParamsPrigest also gives null or 0, that value is returned and the field stays
		  // unset, so the next call repeats all the lookups.
		  if (idComplement == null || idComplement == 0) {
			  ParamsPrigestDAO paramsPrigestDAO = new ParamsPrigestDAO();
		      ParamsPrigest paramsPrigest = paramsPrigestDAO.find();
		      if (paramsPrigest != null)
		    	  idComplement = paramsPrigest.getIdComplement();
		  }
		  
		  return idComplement;
	  }
		
	  
	  public void setIdComplement(Integer value) {
	  	this.idComplement = value;
	  }
	  
	  
	  public String getTipus() {
			return tipus;
	  }
		
	  public void setTipus(String textSample) {
		this.tipus = textSample;
	  }
	  
	  
	  public String getDemanarPreu() {
			return demanarPreu;
	  }
		
	  public void setDemanarPreu(String textSample) {
	  	this.demanarPreu = textSample;
	  }
	  
	  
	  public Integer getIdComplementPare() {
		  return idComplementPare;
	  }
	
	  public void setIdComplementPare(Integer value) {
		this.idComplementPare = value;
	  }
	  
	  public String getArticlePes() {
		  return articlePes;
	  }
	
	  public void setArticlePes(String textSample) {
		this.articlePes = textSample;
	  }
	  
	  /**
	   * Cursor.getInt and getDouble return 0 for NULL, so a NULL complement reads back as 0. new
	   * BigDecimal(double) keeps the double's exact binary value: 1.1 becomes
	   * 1.100000000000000088817841970012523233890533447265625, which getFmtPreu rounds to 1.10.
	   */
	  public void populate(Cursor cursor) {
			
			setId(cursor.getInt(ID_COL_ID));
			setIdArticle(cursor.getString(ID_COL_IDARTICLE));
			setDescripcio(cursor.getString(ID_COL_DESCRIPCIO));
			setPreu1(new BigDecimal(cursor.getDouble(ID_COL_PREU1)));
			setPreu2(new BigDecimal(cursor.getDouble(ID_COL_PREU2)));
			setPreu3(new BigDecimal(cursor.getDouble(ID_COL_PREU3)));
			setPreu4(new BigDecimal(cursor.getDouble(ID_COL_PREU4)));
			setPreu5(new BigDecimal(cursor.getDouble(ID_COL_PREU5)));
			setIdComplement(cursor.getInt(ID_COL_IDCOMPLEMENT));
			setTipus(cursor.getString(ID_COL_TIPUS));
			setDemanarPreu(cursor.getString(ID_COL_DEMANARPREU));
			setIdComplementPare(cursor.getInt(ID_COL_IDCOMPLEMENTPARE));
			setArticlePes(cursor.getString(ID_COL_ARTICLEPES));
		}
	  
	  	/**
	  	 * Leaves id untouched, so a new Article keeps a null id and gets one from SQLite when
	  	 * inserted.
	  	 */
	  	public void populate(JSONObject jObj) {
			
			setIdArticle(MyBridge.getStringNotNull(jObj, "ARTI_ARTICLE"));
			setDescripcio(MyBridge.getStringNotNull(jObj, "ARTI_DESCRIPCIO"));
			setPreu1(new BigDecimal(MyBridge.getDouble(jObj, "ARTI_PREUIVA1").doubleValue()));
			setPreu2(new BigDecimal(MyBridge.getDouble(jObj, "ARTI_PREUIVA2").doubleValue()));
			setPreu3(new BigDecimal(MyBridge.getDouble(jObj, "ARTI_PREUIVA3").doubleValue()));
			setPreu4(new BigDecimal(MyBridge.getDouble(jObj, "ARTI_PREUIVA4").doubleValue()));
			setPreu5(new BigDecimal(MyBridge.getDouble(jObj, "ARTI_PREUIVA5").doubleValue()));
			setIdComplement(MyBridge.getInt(jObj, "ARTI_COMPLEMENTARTICLE"));
			setTipus(MyBridge.getStringNotNull(jObj, "ARTI_TIPUS"));
			setDemanarPreu(MyBridge.getStringNotNull(jObj, "ARTI_DEMANARPREU"));
			setIdComplementPare(MyBridge.getInt(jObj, "COMPLEMENTARTICLEPARE"));
			setArticlePes(MyBridge.getStringNotNull(jObj, "ARTICLEPES"));
		}
		
		/**
		 * ARTICLEPES and COMPLEMENTARTICLEPARE are aliases built in the query of ArticleDAO.sync,
		 * so any other query must supply them under these names.
		 */
		public void populate(ResultSet rs) {
			
			setIdArticle(MySQLAccess.getStringNotNull(rs, "ARTI_ARTICLE"));
			setDescripcio(MySQLAccess.getStringNotNull(rs, "ARTI_DESCRIPCIO"));
			setPreu1(new BigDecimal(MySQLAccess.getDouble(rs, "ARTI_PREUIVA1").doubleValue()));
			setPreu2(new BigDecimal(MySQLAccess.getDouble(rs, "ARTI_PREUIVA2").doubleValue()));
			setPreu3(new BigDecimal(MySQLAccess.getDouble(rs, "ARTI_PREUIVA3").doubleValue()));
			setPreu4(new BigDecimal(MySQLAccess.getDouble(rs, "ARTI_PREUIVA4").doubleValue()));
			setPreu5(new BigDecimal(MySQLAccess.getDouble(rs, "ARTI_PREUIVA5").doubleValue()));
			setIdComplement(MySQLAccess.getInt(rs, "ARTI_COMPLEMENTARTICLE"));
			setTipus(MySQLAccess.getStringNotNull(rs, "ARTI_TIPUS"));
			setDemanarPreu(MySQLAccess.getStringNotNull(rs, "ARTI_DEMANARPREU"));
			setIdComplementPare(MySQLAccess.getInt(rs, "COMPLEMENTARTICLEPARE"));
			setArticlePes(MySQLAccess.getStringNotNull(rs, "ARTICLEPES"));
		}
		

		
		/**
		 * A null id is put as NULL so SQLite assigns a new ID. Each unset preu is stored as NULL
		 * and the rest as doubles.
		 */
		public ContentValues getContentValues() {

			ContentValues cv = new ContentValues();
			
			cv.put(COL_ID, getId());
			cv.put(COL_IDARTICLE, getIdArticle());
			cv.put(COL_DESCRIPCIO, getDescripcio());
			
			if (getPreu1() != null) {
				cv.put(COL_PREU1, getPreu1().doubleValue());
			} else {
				cv.putNull(COL_PREU1);
			}
			
			if (getPreu2() != null) {
				cv.put(COL_PREU2, getPreu2().doubleValue());
			} else {
				cv.putNull(COL_PREU2);
			}
			
			if (getPreu3() != null) {
				cv.put(COL_PREU3, getPreu3().doubleValue());
			} else {
				cv.putNull(COL_PREU3);
			}
			
			if (getPreu4() != null) {
				cv.put(COL_PREU4, getPreu4().doubleValue());
			} else {
				cv.putNull(COL_PREU4);
			}
			
			if (getPreu5() != null) {
				cv.put(COL_PREU5, getPreu5().doubleValue());
			} else {
				cv.putNull(COL_PREU5);
			}
			
			// Uses getIdComplement rather than the field, so the resolved complement is what gets
			// stored, and building these values may run the group and parameter lookups.
			cv.put(COL_IDCOMPLEMENT, getIdComplement());
			cv.put(COL_TIPUS, getTipus());
			cv.put(COL_DEMANARPREU, getDemanarPreu());
			cv.put(COL_IDCOMPLEMENTPARE, getIdComplementPare());
			cv.put(COL_ARTICLEPES, getArticlePes());
			
			return cv;
		}
		
		/**
		 * Precedence: a matching time band of the ticket's Menjador, then the Taula, then the
		 * Menjador, then the current Terminal reloaded through TerminalDAO, then the client tarifa
		 * of ParamsPrigest, and last "1". Each candidate counts only when Utils.toInt of its
		 * trimmed text is positive. For example, with no band, Taula "0" and Menjador " 3", the
		 * result is "3".
		 */
		public static String getTarifa(Tiquet tiquet) {

			TerminalDAO terminalDao = new TerminalDAO();

			Taula taula = tiquet.getTaula();
		
			Menjador menjador = tiquet.getTaula().getMenjador();

			Terminal terminal = terminalDao.find(Params.getInstance().getIdTerminalActual());

			String tarifa = tarifaFranjaHoraria(menjador);
			
			String tarifaClient = Params.getInstance().getParamsPrigest().getTarifaClient().trim();
			
			// A band tarifa of exactly "0" counts as no band.
			if (tarifa == null || "0".equals(tarifa)) {
				if (Utils.toInt(taula.getTarifa().trim()) > 0)
					tarifa = taula.getTarifa().trim();
				else if (Utils.toInt(menjador.getTarifa().trim()) > 0)
					tarifa = menjador.getTarifa().trim();
				else if (Utils.toInt(terminal.getTarifa().trim()) > 0) 
					tarifa = terminal.getTarifa().trim();
				else if (Utils.toInt(tarifaClient) > 0) 
					tarifa = tarifaClient;
				else 
					tarifa = "1";
			}
			
			return tarifa;
		}
		
	    /**
	     * Tarifa 1 to 5 selects preu1 to preu5, and any other number from Utils.toInt selects
	     * preu1. The result is null when the chosen preu was never set.
	     */
	    public BigDecimal getPreu(String tarifa) {
	    	
	    	BigDecimal preu;

	    	switch(Utils.toInt(tarifa)) {
	    		case 1:
	    			preu = getPreu1();
	    			break;
	    		case 2:
	    			preu = getPreu2();
	    			break;
	    		case 3:
	    			preu = getPreu3();
	    			break;
	    		case 4:
	    			preu = getPreu4();
	    			break;
	    		case 5:
	    			preu = getPreu5();
	    			break;
	    		default:
	    			preu = getPreu1();
	    			break;	
	    	}
	    	
	    	return preu;
	    }
	    
	    /**
	     * Returns the trimmed tarifa of the first band, in list order, that covers the current day
	     * and time. It returns null when the Menjador has no band id or nothing matches.
	     * Zero-padded HH:mm:ss strings sort in time order, so the string comparison works with
	     * both ends inclusive: 13:30:00 falls in 13:00:00 to 15:59:59, while a band that starts
	     * later than it ends matches no time.
	     */
	    @SuppressLint("SimpleDateFormat")
		private static String tarifaFranjaHoraria(Menjador menjador) {
	    	
	    	String id = menjador.getIdExTarifaFranjaHoraria();
	    	if (id != null && !id.isEmpty()) {

		    	Calendar cal = Calendar.getInstance();
		    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		    	String hora = sdf.format(cal.getTime());
		    	
		    	// Monday = 1 ... Sunday = 7
		    	int diaSetmana = cal.get(Calendar.DAY_OF_WEEK) - 1;
		    	// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so after subtracting 1 Monday is 1
		    	// and Sunday is 0, which is moved here to 7.
		    	if (diaSetmana == 0) diaSetmana = 7;
		    	
		    	ExTarifaFranjaHorariaDAO exTarifaFranjaHorariaDAO = new ExTarifaFranjaHorariaDAO(); 
		    	List<ExTarifaFranjaHoraria> lTarifes = exTarifaFranjaHorariaDAO.list(menjador.getIdExTarifaFranjaHoraria());
		    	for (ExTarifaFranjaHoraria extfh : lTarifes) {
		    		// A band with diaSetmana 0 applies on every day.
		    		if ((extfh.getDiaSetmana() == 0 || extfh.getDiaSetmana() == diaSetmana) &&
		    		    extfh.getHoraInici().compareTo(hora) <= 0 && extfh.getHoraFi().compareTo(hora) >= 0) {
		    			return extfh.getTarifa().trim();
		    		}
		    	}
	    	}
	    	
	    	return null;
	    }
	    
	   }
