/*
 * Holds one GRUPSTPV row and converts it between a local SQLite cursor, a JSON object and a JDBC
 * ResultSet, the last two using the same GTPV_ field names; getContentValues writes it back to
 * SQLite. Rows form a tree through the parent and level fields within one idBotonera. Some getters
 * query the database on each call: getArticle loads the linked article through ArticleDAO, and
 * getImpressoraCuina climbs the tree through GrupTPVDAO to inherit a value. getPreu picks one of
 * five prices, either from the linked article or from the row itself.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.MyBridge;
import com.galdazo.flyingfeet.etc.MySQLAccess;
import com.galdazo.flyingfeet.etc.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class GrupTPV implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "GRUPSTPV";

	public static final String COL_ID = "ID";
	public static final String COL_IDBOTONERA = "IDBOTONERA";
	public static final String COL_IDARTICLE = "IDARTICLE";
	public static final String COL_DESCRIPCIO = "DESCRIPCIO";
	public static final String COL_DESCRIPCIOCURTA1 = "DESCRIPCIOCURTA1";
	public static final String COL_DESCRIPCIOCURTA2 = "DESCRIPCIOCURTA2";
	public static final String COL_DESCRIPCIOCURTA3 = "DESCRIPCIOCURTA3";
	public static final String COL_PARE = "PARE";
	public static final String COL_NIVELL = "NIVELL";
	public static final String COL_CARPETA = "CARPETA";
	public static final String COL_IMATGE = "IMATGE";
	public static final String COL_ORDRE = "ORDRE";
	public static final String COL_PLATFIX = "PLATFIX";
	public static final String COL_TARIFAPREDETERMINADA = "TARIFAPREDETERMINADA";
	public static final String COL_PREU1 = "PREU1";
	public static final String COL_PREU2 = "PREU2";
	public static final String COL_PREU3 = "PREU3";
	public static final String COL_PREU4 = "PREU4";
	public static final String COL_PREU5 = "PREU5";
	public static final String COL_IDCOMPLEMENT = "IDCOMPLEMENT";
	public static final String COL_COLOR = "COLOR";
	public static final String COL_COLORTEXT = "COLORTEXT";
	public static final String COL_IMPRESSORACUINA = "IMPRESSORACUINA";

	/**
	 * ID has no AUTOINCREMENT, so the key put by getContentValues is stored as given; the DECIMAL
	 * columns get SQLite numeric affinity and receive the prices as doubles.
	 */
	public static final String CREATE_TABLE = 	"CREATE TABLE " + TABLE_NAME + 
													"(" + 
														COL_ID + " INTEGER PRIMARY KEY, " + 
														COL_IDBOTONERA + " INTEGER, " + 
														COL_IDARTICLE + " TEXT, " + 
														COL_DESCRIPCIO + " TEXT, " + 
														COL_DESCRIPCIOCURTA1 + " TEXT, " + 
														COL_DESCRIPCIOCURTA2 + " TEXT, " + 
														COL_DESCRIPCIOCURTA3 + " TEXT, " + 
														COL_PARE + " INTEGER, " + 
														COL_NIVELL + " INTEGER, " + 
														COL_CARPETA + " TEXT, " + 
														COL_IMATGE + " TEXT, " + 
														COL_ORDRE + " INTEGER, " + 
														COL_PLATFIX + " INTEGER, " + 
														COL_TARIFAPREDETERMINADA + " TEXT, " + 
														COL_PREU1 + " DECIMAL, " + 
														COL_PREU2 + " DECIMAL, " + 
														COL_PREU3 + " DECIMAL, " + 
														COL_PREU4 + " DECIMAL, " + 
														COL_PREU5 + " DECIMAL, " + 
														COL_IDCOMPLEMENT + " INTEGER, " + 
														COL_COLOR + " INTEGER, " + 
														COL_COLORTEXT + " INTEGER, " + 
														COL_IMPRESSORACUINA + " TEXT" + 
													")";

	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	/**
	 * Cursor positions for a SELECT * over this table; they must follow the column order in
	 * CREATE_TABLE, since populate(Cursor) reads by index only.
	 */
	public static final int ID_COL_ID = 0;
	public static final int ID_COL_IDBOTONERA = 1;
	public static final int ID_COL_IDARTICLE = 2;
	public static final int ID_COL_DESCRIPCIO = 3;
	public static final int ID_COL_DESCRIPCIOCURTA1 = 4;
	public static final int ID_COL_DESCRIPCIOCURTA2 = 5;
	public static final int ID_COL_DESCRIPCIOCURTA3 = 6;
	public static final int ID_COL_PARE = 7;
	public static final int ID_COL_NIVELL = 8;
	public static final int ID_COL_CARPETA = 9;
	public static final int ID_COL_IMATGE = 10;
	public static final int ID_COL_ORDRE = 11;
	public static final int ID_COL_PLATFIX = 12;
	public static final int ID_COL_TARIFAPREDETERMINADA = 13;
	public static final int ID_COL_PREU1 = 14;
	public static final int ID_COL_PREU2 = 15;
	public static final int ID_COL_PREU3 = 16;
	public static final int ID_COL_PREU4 = 17;
	public static final int ID_COL_PREU5 = 18;
	public static final int ID_COL_IDCOMPLEMENT = 19;
	public static final int ID_COL_COLOR = 20;
	public static final int ID_COL_COLORTEXT = 21;
	public static final int ID_COL_IMPRESSORACUINA = 22;

	private Integer id;
	private Integer idBotonera;
	private String idArticle;
	private String descripcio;
	private String descripcioCurta1;
	private String descripcioCurta2;
	private String descripcioCurta3;
	/**
	 * Key of the parent row within the same idBotonera; getImpressoraCuina follows it upward.
	 */
	private Integer pare;
	/**
	 * Depth in the tree; level 0 is where the upward walk in getImpressoraCuina stops.
	 */
	private Integer nivell;
	private String carpeta;
	private byte[] imatge;
	private Integer ordre;
	private Integer platFix;
	/**
	 * When this is "S", getPreu takes prices from the linked article instead of preu1 to preu5.
	 */
	private String tarifaPredeterminada;
	private BigDecimal preu1;
	private BigDecimal preu2;
	private BigDecimal preu3;
	private BigDecimal preu4;
	private BigDecimal preu5;
	private Integer idComplement;
	private Integer color;
	private Integer colorText;
	private String impressoraCuina;
	
	private Article article;	// objecte no mapejat de manera directa per la bd. Si es troba un article coincident amb idArticle es carregarà.
	
	/**
	 * platFix and idComplement start at 0 rather than null, so a fresh object writes 0 to those
	 * columns until they are set.
	 */
	public GrupTPV()
	{
		setId(null);
		setIdBotonera(null);
		setIdArticle(null);
		setPare(null);
		setNivell(null);
		setCarpeta(null);
		setImatge(null);
		setOrdre(null);
		setArticle(null);
		setPlatFix(0);
		setTarifaPredeterminada(null);
		setPreu1(null);
		setPreu2(null);
		setPreu3(null);
		setPreu4(null);
		setPreu5(null);
		setIdComplement(0);
		setColor(null);
		setColorText(null);
		setImpressoraCuina(null);
	}

	public Integer getId() 
	{
		return id;
	}
	public void setId(Integer id) 
	{
		this.id = id;
	}

	public Integer getIdBotonera() 
	{
		return idBotonera;
	}
	public void setIdBotonera(Integer idBotonera) 
	{
		this.idBotonera = idBotonera;
	}

	public String getIdArticle() 
	{
		return idArticle;
	}
	public void setIdArticle(String idArticle) 
	{
		this.idArticle = idArticle;
	}

	public String getDescripcio() 
	{
		return descripcio;
	}
	public void setDescripcio(String descripcio) 
	{
		this.descripcio = descripcio;
	}

	public String getDescripcioCurta1() 
	{
		return descripcioCurta1;
	}
	public void setDescripcioCurta1(String descripcioCurta1) 
	{
		this.descripcioCurta1 = descripcioCurta1;
	}

	public String getDescripcioCurta2() 
	{
		return descripcioCurta2;
	}
	public void setDescripcioCurta2(String descripcioCurta2) 
	{
		this.descripcioCurta2 = descripcioCurta2;
	}

	public String getDescripcioCurta3() 
	{
		return descripcioCurta3;
	}
	public void setDescripcioCurta3(String descripcioCurta3) 
	{
		this.descripcioCurta3 = descripcioCurta3;
	}

	public Integer getPare() 
	{
		return pare;
	}
	public void setPare(Integer pare) 
	{
		this.pare = pare;
	}

	public Integer getNivell() 
	{
		return nivell;
	}
	public void setNivell(Integer nivell) 
	{
		this.nivell = nivell;
	}

	public String getCarpeta() 
	{
		return carpeta;
	}
	public void setCarpeta(String carpeta) 
	{
		this.carpeta = carpeta;
	}

	/**
	 * An empty array is reported as null, so an empty image from any source reaches ContentValues
	 * as a NULL blob and callers need only test for null.
	 */
	public byte[] getImatge() 
	{
		return (imatge != null && imatge.length == 0) ? null : imatge;
	}
	public void setImatge(byte[] imatge) 
	{
		this.imatge = imatge;
	}

	public Integer getOrdre() 
	{
		return ordre;
	}
	public void setOrdre(Integer ordre) 
	{
		this.ordre = ordre;
	}

	public Integer getPlatFix() 
	{
		return platFix;
	}
	public void setPlatFix(Integer platFix) 
	{
		this.platFix = platFix;
	}

	public String getTarifaPredeterminada() 
	{
		return tarifaPredeterminada;
	}
	public void setTarifaPredeterminada(String tarifaPredeterminada) 
	{
		this.tarifaPredeterminada = tarifaPredeterminada;
	}

	public BigDecimal getPreu1() 
	{
		return preu1;
	}
	/**
	 * Two fixed decimals with grouping, using the default locale's symbols: 1234.5 gives
	 * "1,234.50" under an English locale and 0 gives "0.00".
	 */
	public String getFmtPreu1()
	{
		return new DecimalFormat("#,##0.00").format(preu1);
	}
	public void setPreu1(BigDecimal preu1) 
	{
		this.preu1 = preu1;
	}

	public BigDecimal getPreu2() 
	{
		return preu2;
	}
	public String getFmtPreu2()
	{
		return new DecimalFormat("#,##0.00").format(preu2);
	}
	public void setPreu2(BigDecimal preu2) 
	{
		this.preu2 = preu2;
	}

	public BigDecimal getPreu3() 
	{
		return preu3;
	}
	public String getFmtPreu3()
	{
		return new DecimalFormat("#,##0.00").format(preu3);
	}
	public void setPreu3(BigDecimal preu3) 
	{
		this.preu3 = preu3;
	}

	public BigDecimal getPreu4() 
	{
		return preu4;
	}
	public String getFmtPreu4()
	{
		return new DecimalFormat("#,##0.00").format(preu4);
	}
	public void setPreu4(BigDecimal preu4) 
	{
		this.preu4 = preu4;
	}

	public BigDecimal getPreu5() 
	{
		return preu5;
	}
	public String getFmtPreu5()
	{
		return new DecimalFormat("#,##0.00").format(preu5);
	}
	public void setPreu5(BigDecimal preu5) 
	{
		this.preu5 = preu5;
	}

	public Integer getIdComplement() 
	{
		return idComplement;
	}
	public void setIdComplement(Integer idComplement) 
	{
		this.idComplement = idComplement;
	}

	public Integer getColor() 
	{
		return color;
	}
	public void setColor(Integer color) 
	{
		this.color = color;
	}

	public Integer getColorText() 
	{
		return colorText;
	}
	public void setColorText(Integer colorText) 
	{
		this.colorText = colorText;
	}

	/**
	 * A non-empty own value wins. Otherwise the parent chain is followed within the same
	 * idBotonera, one GrupTPVDAO lookup per step, until a row at level 0 is reached, and that
	 * row's getImpressoraCuina is returned, which may itself look further up. Example: a level-2
	 * row with an empty value, whose parent is level 1 and grandparent level 0 with a value set,
	 * returns the grandparent's value after two lookups. A parent that is not found gives null.
	 */
	public String getImpressoraCuina() 
	{
		String res;
		
		if (impressoraCuina != null && impressoraCuina.length() > 0)
		{
			res = impressoraCuina;
		}
		else
		{
			GrupTPV pare = new GrupTPVDAO().find(getPare(), getIdBotonera());
			// Each pass replaces pare with its own parent, climbing one level per lookup.
			while (pare != null && pare.getNivell().intValue() != 0)
			{
				pare = new GrupTPVDAO().find(pare.getPare(), getIdBotonera());
			}
			
			res = (pare != null) ? pare.getImpressoraCuina() : null;
		}
		
		return res;
	}
	public void setImpressoraCuina(String impressoraCuina) 
	{
		this.impressoraCuina = impressoraCuina;
	}

	/**
	 * When idArticle is set, the article is reloaded through ArticleDAO on every call and replaces
	 * anything given to setArticle; only with a null idArticle does the stored value come back
	 * unchanged.
	 */
	public Article getArticle()
	{
		if (getIdArticle() != null)
		{
			article = new ArticleDAO().find(getIdArticle());
		}
			
		return article;
	}
	public void setArticle(Article article) 
	{
		this.article = article;
	}

	/**
	 * With tarifaPredeterminada equal to "S" the price comes from the linked article, otherwise
	 * from this row's own five prices. The tariff is converted with Utils.toInt; a result from 1
	 * to 5 picks that price and any other number falls back to price 1, so 3 gives preu3 and 7
	 * gives preu1.
	 */
	public BigDecimal getPreu(String tarifa) 
	{
		BigDecimal preu;
		
		// The constant is the receiver, so a null tarifaPredeterminada takes the own-price branch
		// instead of throwing.
		if ("S".equals(getTarifaPredeterminada()))
		{
			// Goes through getArticle, so this is a fresh ArticleDAO lookup each time a price is
			// asked for.
			Article article = getArticle();
			
			switch(Utils.toInt(tarifa))
			{
				case 1:
					preu = article.getPreu1();
					break;
	
				case 2:
					preu = article.getPreu2();
					break;
	
				case 3:
					preu = article.getPreu3();
					break;
	
				case 4:
					preu = article.getPreu4();
					break;
	
				case 5:
					preu = article.getPreu5();
					break;
					
				default:
					preu = article.getPreu1();
					break;
			}
		}
		else
		{
			switch(Utils.toInt(tarifa))
			{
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
		}
		
		return preu;
	}

	/**
	 * Reads a SELECT * row by position. Prices pass through double, and new BigDecimal(double)
	 * keeps the exact binary value, so a stored 1.1 becomes
	 * 1.100000000000000088817841970012523233890533447265625; getFmtPreu hides this by rounding to
	 * two places.
	 */
	public void populate(Cursor cursor) 
	{
		setId(cursor.getInt(ID_COL_ID));
		setIdBotonera(cursor.getInt(ID_COL_IDBOTONERA));
		setIdArticle(cursor.getString(ID_COL_IDARTICLE));
		setDescripcio(cursor.getString(ID_COL_DESCRIPCIO));
		setDescripcioCurta1(cursor.getString(ID_COL_DESCRIPCIOCURTA1));
		setDescripcioCurta2(cursor.getString(ID_COL_DESCRIPCIOCURTA2));
		setDescripcioCurta3(cursor.getString(ID_COL_DESCRIPCIOCURTA3));
		setPare(cursor.getInt(ID_COL_PARE));
		setNivell(cursor.getInt(ID_COL_NIVELL));
		setCarpeta(cursor.getString(ID_COL_CARPETA));
		setImatge(cursor.getBlob(ID_COL_IMATGE));
		setOrdre(cursor.getInt(ID_COL_ORDRE));
		setPlatFix(cursor.getInt(ID_COL_PLATFIX));
		setTarifaPredeterminada(cursor.getString(ID_COL_TARIFAPREDETERMINADA));
		setPreu1(new BigDecimal(cursor.getDouble(ID_COL_PREU1)));
		setPreu2(new BigDecimal(cursor.getDouble(ID_COL_PREU2)));
		setPreu3(new BigDecimal(cursor.getDouble(ID_COL_PREU3)));
		setPreu4(new BigDecimal(cursor.getDouble(ID_COL_PREU4)));
		setPreu5(new BigDecimal(cursor.getDouble(ID_COL_PREU5)));
		setIdComplement(cursor.getInt(ID_COL_IDCOMPLEMENT));
		// Colors are tested for NULL first so a missing color stays null instead of being read
		// through getInt.
		if (cursor.isNull(ID_COL_COLOR)) setColor(null); else setColor(cursor.getInt(ID_COL_COLOR));
		if (cursor.isNull(ID_COL_COLORTEXT)) setColorText(null); else setColorText(cursor.getInt(ID_COL_COLORTEXT));
		setImpressoraCuina(cursor.getString(ID_COL_IMPRESSORACUINA));
	}

	/**
	 * Maps the remote names onto the fields: GTPV_DETALL becomes the id, GTPV_REGISTRE the
	 * idBotonera, GTPV_ESCARPETA the carpeta, and GTPV_PREUIVA1 to 5 the five prices, each taken
	 * through double as in the cursor path. populate(ResultSet) reads the same names, so a renamed
	 * field has to change in both.
	 */
	public void populate(JSONObject jObj) 
	{
		setId(MyBridge.getInt(jObj, "GTPV_DETALL"));
		setIdBotonera(MyBridge.getInt(jObj, "GTPV_REGISTRE"));
		setIdArticle(MyBridge.getStringNotNull(jObj, "GTPV_ARTICLE"));
		setDescripcio(MyBridge.getStringNotNull(jObj, "GTPV_DESCRIPCIO"));
		setDescripcioCurta1(MyBridge.getStringNotNull(jObj, "GTPV_DESCRIPCIOCURTA1"));
		setDescripcioCurta2(MyBridge.getStringNotNull(jObj, "GTPV_DESCRIPCIOCURTA2"));
		setDescripcioCurta3(MyBridge.getStringNotNull(jObj, "GTPV_DESCRIPCIOCURTA3"));
		setPare(MyBridge.getInt(jObj, "GTPV_PARE"));
		setNivell(MyBridge.getInt(jObj, "GTPV_NIVELL"));
		setCarpeta(MyBridge.getStringNotNull(jObj, "GTPV_ESCARPETA"));
		setImatge(MyBridge.getBytes(jObj, "GTPV_IMATGE"));
		setOrdre(MyBridge.getInt(jObj, "GTPV_ORDRE"));
		setPlatFix(MyBridge.getInt(jObj, "GTPV_PLATFIX"));
		setTarifaPredeterminada(MyBridge.getStringNotNull(jObj, "GTPV_TARIFAPREDETERMINADA"));
		setPreu1(new BigDecimal(MyBridge.getDouble(jObj, "GTPV_PREUIVA1")));
		setPreu2(new BigDecimal(MyBridge.getDouble(jObj, "GTPV_PREUIVA2")));
		setPreu3(new BigDecimal(MyBridge.getDouble(jObj, "GTPV_PREUIVA3")));
		setPreu4(new BigDecimal(MyBridge.getDouble(jObj, "GTPV_PREUIVA4")));
		setPreu5(new BigDecimal(MyBridge.getDouble(jObj, "GTPV_PREUIVA5")));
		setIdComplement(MyBridge.getInt(jObj, "GTPV_COMPLEMENTARTICLE"));
		setColor(MyBridge.getInt(jObj, "GTPV_COLOR"));
		setColorText(MyBridge.getInt(jObj, "GTPV_COLORTEXT"));
	    setImpressoraCuina(MyBridge.getStringNotNull(jObj, "GTPV_IMPRESSORACUINA"));
	}

	/**
	 * Mirrors populate(JSONObject) field for field, reading the current row through MySQLAccess
	 * helpers, so rs must already be positioned on a row.
	 */
	public void populate(ResultSet rs) 
	{
		setId(MySQLAccess.getInt(rs, "GTPV_DETALL"));
		setIdBotonera(MySQLAccess.getInt(rs, "GTPV_REGISTRE"));
		setIdArticle(MySQLAccess.getStringNotNull(rs, "GTPV_ARTICLE"));
		setDescripcio(MySQLAccess.getStringNotNull(rs, "GTPV_DESCRIPCIO"));
		setDescripcioCurta1(MySQLAccess.getStringNotNull(rs, "GTPV_DESCRIPCIOCURTA1"));
		setDescripcioCurta2(MySQLAccess.getStringNotNull(rs, "GTPV_DESCRIPCIOCURTA2"));
		setDescripcioCurta3(MySQLAccess.getStringNotNull(rs, "GTPV_DESCRIPCIOCURTA3"));
		setPare(MySQLAccess.getInt(rs, "GTPV_PARE"));
		setNivell(MySQLAccess.getInt(rs, "GTPV_NIVELL"));
		setCarpeta(MySQLAccess.getStringNotNull(rs, "GTPV_ESCARPETA"));
		setImatge(MySQLAccess.getBytes(rs, "GTPV_IMATGE"));
		setOrdre(MySQLAccess.getInt(rs, "GTPV_ORDRE"));
		setPlatFix(MySQLAccess.getInt(rs, "GTPV_PLATFIX"));
		setTarifaPredeterminada(MySQLAccess.getStringNotNull(rs, "GTPV_TARIFAPREDETERMINADA"));
		setPreu1(new BigDecimal(MySQLAccess.getDouble(rs, "GTPV_PREUIVA1")));
		setPreu2(new BigDecimal(MySQLAccess.getDouble(rs, "GTPV_PREUIVA2")));
		setPreu3(new BigDecimal(MySQLAccess.getDouble(rs, "GTPV_PREUIVA3")));
		setPreu4(new BigDecimal(MySQLAccess.getDouble(rs, "GTPV_PREUIVA4")));
		setPreu5(new BigDecimal(MySQLAccess.getDouble(rs, "GTPV_PREUIVA5")));
		setIdComplement(MySQLAccess.getInt(rs, "GTPV_COMPLEMENTARTICLE"));
		setColor(MySQLAccess.getInt(rs, "GTPV_COLOR"));
		setColorText(MySQLAccess.getInt(rs, "GTPV_COLORTEXT"));
	    setImpressoraCuina(MySQLAccess.getStringNotNull(rs, "GTPV_IMPRESSORACUINA"));
	}

	/**
	 * Builds values for every CREATE_TABLE column. getImpressoraCuina resolves an inherited value,
	 * so a row with an empty own value is written with its level-0 ancestor's value, and building
	 * these values can query the database.
	 */
	public ContentValues getContentValues() 
	{
		ContentValues cv = new ContentValues();
		cv.put(COL_ID, getId());
		cv.put(COL_IDBOTONERA, getIdBotonera());
		cv.put(COL_IDARTICLE, getIdArticle());
		cv.put(COL_DESCRIPCIO, getDescripcio());
		cv.put(COL_DESCRIPCIOCURTA1, getDescripcioCurta1());
		cv.put(COL_DESCRIPCIOCURTA2, getDescripcioCurta2());
		cv.put(COL_DESCRIPCIOCURTA3, getDescripcioCurta3());
		cv.put(COL_PARE, getPare());
		cv.put(COL_NIVELL, getNivell());
		cv.put(COL_CARPETA, getCarpeta());
		cv.put(COL_IMATGE, getImatge());
		cv.put(COL_ORDRE, getOrdre());
		cv.put(COL_PLATFIX, getPlatFix());
		cv.put(COL_TARIFAPREDETERMINADA, getTarifaPredeterminada());
		// ContentValues has no BigDecimal overload, so prices go in as doubles and a null price is
		// written as an explicit NULL.
		if (getPreu1() != null) cv.put(COL_PREU1, getPreu1().doubleValue()); else cv.putNull(COL_PREU1);
		if (getPreu2() != null) cv.put(COL_PREU2, getPreu2().doubleValue()); else cv.putNull(COL_PREU2);
		if (getPreu3() != null) cv.put(COL_PREU3, getPreu3().doubleValue()); else cv.putNull(COL_PREU3);
		if (getPreu4() != null) cv.put(COL_PREU4, getPreu4().doubleValue()); else cv.putNull(COL_PREU4);
		if (getPreu5() != null) cv.put(COL_PREU5, getPreu5().doubleValue()); else cv.putNull(COL_PREU5);
		cv.put(COL_IDCOMPLEMENT, getIdComplement());
		cv.put(COL_COLOR, getColor());
		cv.put(COL_COLORTEXT, getColorText());
		cv.put(COL_IMPRESSORACUINA, getImpressoraCuina());
		return cv;
	}
}
