/*
 * Maps one ticket line between a row of the SQLite table DETALLTIQUETS and a Java object.
 * CREATE_TABLE defines the columns, populate reads a cursor row by fixed column position, and
 * getContentValues writes the fields back with flags as 1, 0 or NULL and decimals as doubles. The
 * related article, TPV group, complements and combinations are loaded through their DAOs on every
 * getter call while the needed id is set. getTotal and the getFmt* methods need price and quantity
 * set first, and clone copies only the column fields.
 */
package com.galdazo.flyingfeet.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class DetallTiquet implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public static final String TABLE_NAME = "DETALLTIQUETS";
	
	public static final String COL_ID = "ID";
	public static final String COL_IDTABLET = "IDTABLET";
	public static final String COL_IDDETALLTIQUET = "IDDETALLTIQUET";
	public static final String COL_IDGESTIO = "IDGESTIO";
	public static final String COL_IDTIQUET = "IDTIQUET";
	public static final String COL_IDARTICLE = "IDARTICLE";
	public static final String COL_IDGRUPTPV = "IDGRUPTPV";
	public static final String COL_IDFAMILIA = "IDFAMILIA";
	public static final String COL_DESCRIPCIO = "DESCRIPCIO";
	public static final String COL_QUANTITAT = "QUANTITAT";
	public static final String COL_PREU = "PREU";
	public static final String COL_ORDREPLAT = "ORDREPLAT";
	public static final String COL_IDOPERARI = "IDOPERARI";
	public static final String COL_APARCAT = "APARCAT";
	public static final String COL_COMPROVANTIMPRES = "COMPROVANTIMPRES";
	public static final String COL_INVITACIO = "INVITACIO";
	public static final String COL_DESCOMPTE = "DESCOMPTE";
	public static final String COL_IDLINIAMENUPARE = "IDLINIAMENUPARE";
	public static final String COL_IDCOMBINATTIQUET = "IDCOMBINATTIQUET";
	public static final String COL_NTARIFA = "NTARIFA";
	public static final String COL_IDMENUPARETABLET = "IDMENUPARETABLET";
	public static final String COL_ORDRECADIRA = "ORDRECADIRA";
	
	/**
	 * These are zero-based cursor positions, and each must equal the column's place in
	 * CREATE_TABLE (ID is 0, ORDRECADIRA is 21). populate reads by position, not by name, so a
	 * cursor must return every column in this order, as SELECT * on this table does. A new column
	 * has to be added here, in CREATE_TABLE, populate, getContentValues and clone alike.
	 */
	public static final int ID_COL_ID = 0;
	public static final int ID_COL_IDTABLET = 1;
	public static final int ID_COL_IDDETALLTIQUET = 2;
	public static final int ID_COL_IDGESTIO = 3;
	public static final int ID_COL_IDTIQUET = 4;
	public static final int ID_COL_IDARTICLE = 5;
	public static final int ID_COL_IDGRUPTPV = 6;
	public static final int ID_COL_IDFAMILIA = 7;
	public static final int ID_COL_DESCRIPCIO = 8;
	public static final int ID_COL_QUANTITAT = 9;
	public static final int ID_COL_PREU = 10;
	public static final int ID_COL_ORDREPLAT = 11;
	public static final int ID_COL_IDOPERARI = 12;
	public static final int ID_COL_APARCAT = 13;
	public static final int ID_COL_COMPROVANTIMPRES = 14;
	public static final int ID_COL_INVITACIO = 15;
	public static final int ID_COL_DESCOMPTE = 16;
	public static final int ID_COL_IDLINIAMENUPARE = 17;
	public static final int ID_COL_IDCOMBINATTIQUET = 18;
	public static final int ID_COL_NTARIFA = 19;
	public static final int ID_COL_IDMENUPARETABLET = 20;
	public static final int ID_COL_ORDRECADIRA = 21;
	
	/**
	 * IDARTICLE and NTARIFA are TEXT to match their String fields, while the other ids are
	 * INTEGER. Inserting a NULL ID lets AUTOINCREMENT assign the key.
	 */
	public static final String CREATE_TABLE
		= "CREATE TABLE " + TABLE_NAME + "("
		+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ COL_IDTABLET +  " INTEGER, "
		+ COL_IDDETALLTIQUET + " INTEGER, "
		+ COL_IDGESTIO + " INTEGER, "
		+ COL_IDTIQUET + " INTEGER, "
		+ COL_IDARTICLE + " TEXT, "
		+ COL_IDGRUPTPV + " INTEGER, "
		+ COL_IDFAMILIA + " INTEGER, "
		+ COL_DESCRIPCIO + " TEXT, "
		+ COL_QUANTITAT + " DECIMAL, "
		+ COL_PREU + " DECIMAL, "
		+ COL_ORDREPLAT + " INTEGER, "
		+ COL_IDOPERARI + " INTEGER, "
		+ COL_APARCAT + " INTEGER, "
		+ COL_COMPROVANTIMPRES + " INTEGER, "
		+ COL_INVITACIO + " INTEGER, "
		+ COL_DESCOMPTE + " DECIMAL, "
		+ COL_IDLINIAMENUPARE + " INTEGER, "
		+ COL_IDCOMBINATTIQUET + " INTEGER, "
		+ COL_NTARIFA + " TEXT, "
		+ COL_IDMENUPARETABLET + " INTEGER, "
		+ COL_ORDRECADIRA + " INTEGER)";
	
	/**
	 * There is no IF EXISTS, so SQLite raises an error if this runs when the table is absent.
	 */
	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

	private Integer id;
	private Integer idTablet;
	private Integer idDetallTiquet;
	private Integer idGestio; 
	private Integer idTiquet;
	private String idArticle;
	private Integer idGrupTPV;
	private Integer idFamilia;
	private String descripcio;
	private BigDecimal quantitat;
	private BigDecimal preu;
	private Integer ordrePlat;
	private Integer idOperari;
	private Boolean aparcat;
	private Boolean comprovantImpres;
	private Boolean invitacio;
	private BigDecimal descompte;
	private Integer idLiniaMenuPare;
	private Integer idCombinatTiquet;
	private String nTarifa;
	private Integer idMenuPareTablet; // ID llocal del detalltiquet que actua de menu del pack.
	private Integer ordreCadira;
	
	// Relacions
	private List<ComplementTiquet> complementsDetallTiquet;
	/**
	 * This list and the complements list above act as caches. Their getters replace them with a
	 * fresh query whenever id is set, so lists given to the setters last only while id is null.
	 */
	private List<CombinatTiquet> combinatsDetallTiquet;
	
	/**
	 * getArticle and getGrupTPV overwrite these from their DAO whenever the matching id is set.
	 */
	private Article article;
	private GrupTPV grupTPV;

	/**
	 * Builds an unsaved line with null ids, idGestio 0, ordrePlat and ordreCadira 1, discount 0.0,
	 * tariff "0" and all three flags false. Quantity and price stay null, so they must be set
	 * before getTotal, getFmtQuantitat or getFmtPreu is called.
	 */
	public DetallTiquet() {
		setId(null);
		setIdTablet(null);
		setIdDetallTiquet(null);
		setIdGestio(0);
		setIdTiquet(null);
		setIdArticle(null);
		setIdGrupTPV(null);
		setIdFamilia(null);
		setDescripcio("");
		setQuantitat(null);
		setPreu(null);
		setOrdrePlat(1);
		setIdOperari(null);
		setAparcat(false);
		setInvitacio(false);
		setDescompte(new BigDecimal("0.0"));
		setIdLiniaMenuPare(null);
		setIdCombinatTiquet(null);
		setNTarifa("0");
		setIdMenuPareTablet(null);
		setOrdreCadira(1);
		
		setArticle(null);
		setGrupTPV(null);
		
		setComprovantImpres(false);
	}
	
	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public Integer getIdTablet() {
		return idTablet;
	}

	public void setIdTablet(Integer idTablet) {
		this.idTablet = idTablet;
	}

	public Integer getIdDetallTiquet() {
		return idDetallTiquet;
	}
	
	public void setIdDetallTiquet(Integer idDetallTiquet) {
		this.idDetallTiquet = idDetallTiquet;
	}
	
	public Integer getIdGestio() {
		return idGestio;
	}

	public void setIdGestio(Integer idGestio) {
		this.idGestio = idGestio;
	}
	
	public Integer getIdTiquet() {
		return idTiquet;
	}

	public void setIdTiquet(Integer idTiquet) {
		this.idTiquet = idTiquet;
	}
	
	public String getIdArticle() {
		return idArticle;
	}
	
	public void setIdArticle(String idArticle) {
		this.idArticle = idArticle;
	}
	
	public Integer getIdGrupTPV() {
		return idGrupTPV;
	}
	
	public void setIdGrupTPV(Integer idGrupTPV) {
		this.idGrupTPV = idGrupTPV;
	}

	public Integer getIdFamilia() {
		return idFamilia;
	}

	public void setIdFamilia(Integer idFamilia) {
		this.idFamilia = idFamilia;
	}

	public String getDescripcio() {
		return descripcio;
	}

	public void setDescripcio(String descripcio) {
		this.descripcio = descripcio;
	}
	
	public BigDecimal getQuantitat() {
		return quantitat;
	}
	
	@SuppressLint("DefaultLocale")
	public String getFmtQuantitat() {
		// Groups thousands, shows up to three decimals and drops trailing zeros. Where the default
		// locale uses comma grouping, 1234.5 gives "1,234.5" and 2 gives "2".
		DecimalFormat formater = new DecimalFormat("#,##0.###");

		return formater.format(getQuantitat());
	}

	public void setQuantitat(BigDecimal quantitat) {
		this.quantitat = quantitat;
	}
	
	/**
	 * Runs a new ArticleDAO lookup on every call while idArticle is non-null, replacing any
	 * Article passed to setArticle. Only when idArticle is null is the stored value returned.
	 */
	public Article getArticle() {
		if(getIdArticle()!=null){
			ArticleDAO articleDAO = new ArticleDAO();
			article = articleDAO.find(idArticle);
		}
		return article;
	}
	
	public void setArticle(Article article) {
		this.article = article;
	}
	
	/**
	 * The lookup is by the id alone (GRUPSTPV's primary key), so a line from a timetable's botonera
	 * finds its button too. Like getArticle, it re-queries on every call while the id is set.
	 */
	public GrupTPV getGrupTPV() {
		if(getIdGrupTPV()!=null){
			GrupTPVDAO grupTPVDAO = new GrupTPVDAO();
			grupTPV = grupTPVDAO.find(idGrupTPV, null);			
		}
		return grupTPV;
	}
	
	public void setGrupTPV(GrupTPV grupTPV) {
		this.grupTPV = grupTPV;
	}
	
	public BigDecimal getPreu() {
		return preu;
	}
	
	@SuppressLint("DefaultLocale")
	public String getFmtPreu() {
		// Always shows two decimals: 3.5 gives "3.50" and 1234 gives "1,234.00" where the locale
		// uses comma grouping.
		DecimalFormat formater = new DecimalFormat("#,##0.00");

		return formater.format(getPreu());
	}

	public void setPreu(BigDecimal preu) {
		this.preu = preu;
	}
	
	public Integer getOrdrePlat() {
		return ordrePlat;
	}
	
	public void setOrdrePlat(Integer ordrePlat) {
		this.ordrePlat = ordrePlat;
	}
	
	public Integer getIdOperari() {
		return idOperari;
	}

	public void setIdOperari(Integer idOperari) {
		this.idOperari = idOperari;
	}
	
	/**
	 * The flag is boxed and becomes null when populate reads a NULL column, so unboxing it then
	 * throws NullPointerException.
	 */
	public Boolean isAparcat() {
		return aparcat;
	}

	public void setAparcat(Boolean aparcat) {
		this.aparcat = aparcat;
	}

	public Boolean isComprovantImpres() {
		return comprovantImpres;
	}

	public void setComprovantImpres(Boolean comprovantImpres) {
		this.comprovantImpres = comprovantImpres;
	}

	public Boolean isInvitacio() {
		return invitacio;
	}

	public void setInvitacio(Boolean invitacio) {
		this.invitacio = invitacio;
	}

	public BigDecimal getDescompte() {
		return descompte;
	}

	@SuppressLint("DefaultLocale")
	public String getFmtDescompte() {
		DecimalFormat formater = new DecimalFormat("#,##0.00");

		return formater.format(descompte);
	}
	
	public void setDescompte(BigDecimal descompte) {
		this.descompte = descompte;
	}

	public Integer getIdLiniaMenuPare() {
		return idLiniaMenuPare;
	}

	public void setIdLiniaMenuPare(Integer idLiniaMenuPare) {
		this.idLiniaMenuPare = idLiniaMenuPare;
	}
	
	public Integer getIdCombinatTiquet() {
		return idCombinatTiquet;
	}

	public void setIdCombinatTiquet(Integer idCombinatTiquet) {
		this.idCombinatTiquet = idCombinatTiquet;
	}
	
	public String getNTarifa() {
		return nTarifa;
	}

	public void setNTarifa(String nTarifa) {
		this.nTarifa = nTarifa;
	}   
	
	public Integer getIdMenuPareTablet() {
		return idMenuPareTablet;
	}

	public void setIdMenuPareTablet(Integer idMenuPareTablet) {
		this.idMenuPareTablet = idMenuPareTablet;
	}
	
	public Integer getOrdreCadira() {
		return ordreCadira;
	}

	public void setOrdreCadira(Integer ordreCadira) {
		this.ordreCadira = ordreCadira;
	}
	
	/**
	 * The argument, not the idCombinatTiquet field, filters the query together with this line's
	 * row id. With a null id the stored list is returned unchanged, and on a fresh object that
	 * list is null.
	 */
	public List<ComplementTiquet> getComplementsDetallTiquet(Integer idCombinatTiquet) {
		if(getId()!=null){
			ComplementTiquetDAO complementTiquetDAO = new ComplementTiquetDAO();
			complementsDetallTiquet = complementTiquetDAO.list(getId(), idCombinatTiquet);			
		}
		return complementsDetallTiquet;
	}
	
	public void setComplementsDetallTiquet(List<ComplementTiquet> complementDetallTiquet) {
		this.complementsDetallTiquet = complementDetallTiquet;
	}
	
	public List<CombinatTiquet> getCombinatsDetallTiquet() {
		if(getId()!=null){
			CombinatTiquetDAO combinatTiquetDAO = new CombinatTiquetDAO();
			combinatsDetallTiquet = combinatTiquetDAO.list(getId());			
		}
		return combinatsDetallTiquet;
	}
	
	public void setCombinatsDetallTiquet(List<CombinatTiquet> combinatsDetallTiquet) {
		this.combinatsDetallTiquet = combinatsDetallTiquet;
	}

	/**
	 * Sums each combination's price variation from 0.0, so variations 0.50 and -0.20 give 0.30.
	 * The loop walks the getter's result, so it needs a saved id or a list set beforehand.
	 * getTotal does not add this amount.
	 */
	public BigDecimal getPreuCombinats() {
		BigDecimal preuCombinat = new BigDecimal("0.0"); 
		for(CombinatTiquet ct : getCombinatsDetallTiquet()){
			preuCombinat = preuCombinat.add(ct.getVariacioPreu());
		}
		return preuCombinat;
	}
	
	/**
	 * The gross amount is price times quantity, so 2.50 × 3 gives 7.50. Utils.percentage receives
	 * that gross and the discount, and its result is subtracted. A null price or quantity throws
	 * here.
	 */
	public BigDecimal getTotal () {
		BigDecimal total = getPreu().multiply(getQuantitat());
		
		total = total.subtract(Utils.percentage(total, getDescompte()));
		
		return total;
	}
	
	/**
	 * Omple las propietats de la classe a partir d'un cursor de la
	 * base de dades.
	 * 
	 * @param cursor Curso amb les dades de la classe.
	 */
	public void populate(Cursor cursor)
	{
		// Integer and decimal columns are read without a NULL check, so a NULL there becomes
		// whatever the cursor's getInt or getDouble returns rather than null. The three flags
		// below are the exception.
		setId(cursor.getInt(ID_COL_ID));
		setIdTablet(cursor.getInt(ID_COL_IDTABLET));
		setIdDetallTiquet(cursor.getInt(ID_COL_IDDETALLTIQUET));
		setIdGestio(cursor.getInt(ID_COL_IDGESTIO));
		setIdTiquet(cursor.getInt(ID_COL_IDTIQUET));
		setIdArticle(cursor.getString(ID_COL_IDARTICLE));
		setIdGrupTPV(cursor.getInt(ID_COL_IDGRUPTPV));
		setIdFamilia(cursor.getInt(ID_COL_IDFAMILIA));
		setDescripcio(cursor.getString(ID_COL_DESCRIPCIO));
		// new BigDecimal(double) keeps the double's exact binary value, so a stored 0.1 returns as
		// a long expansion near 0.1. The getFmt* patterns round this away for display.
		setQuantitat(new BigDecimal(cursor.getDouble(ID_COL_QUANTITAT)));
		setPreu(new BigDecimal(cursor.getDouble(ID_COL_PREU)));
		setOrdrePlat(cursor.getInt(ID_COL_ORDREPLAT));
		setIdOperari(cursor.getInt(ID_COL_IDOPERARI));
		// NULL stays a null flag and any non-zero value counts as true, mirroring the 1, 0 or NULL
		// that getContentValues writes.
		if(cursor.isNull(ID_COL_APARCAT)) {
			setAparcat(null);
		} else {
			int aparcat = cursor.getInt(ID_COL_APARCAT);
			if (aparcat == 0)
				setAparcat(false);
			else
				setAparcat(true);
		}
		if(cursor.isNull(ID_COL_COMPROVANTIMPRES)) {
			setComprovantImpres(null);
		} else {
			int comprovantImpres = cursor.getInt(ID_COL_COMPROVANTIMPRES);
			if (comprovantImpres == 0)
				setComprovantImpres(false);
			else
				setComprovantImpres(true);
		}
		if(cursor.isNull(ID_COL_INVITACIO)) {
			setInvitacio(null);
		} else {
			int invitacio = cursor.getInt(ID_COL_INVITACIO);
			if (invitacio == 0)
				setInvitacio(false);
			else
				setInvitacio(true);
		}
		setDescompte(new BigDecimal(cursor.getDouble(ID_COL_DESCOMPTE)));
		setIdLiniaMenuPare(cursor.getInt(ID_COL_IDLINIAMENUPARE));
		setIdCombinatTiquet(cursor.getInt(ID_COL_IDCOMBINATTIQUET));
		setNTarifa(cursor.getString(ID_COL_NTARIFA));
		setIdMenuPareTablet(cursor.getInt(ID_COL_IDMENUPARETABLET));
		setOrdreCadira(cursor.getInt(ID_COL_ORDRECADIRA));
	}
	
	/**
	 * Obté un objecte ContentValues amb les dades d'un registre que es poden
	 * utilitzar per a inserir les dades de la classe a la base de dades.
	 * 
	 * @return ContentValues amb les dades del registre
	 */
	public ContentValues getContentValues()
	{
		ContentValues cv = new ContentValues();
		
		// A null id lets the AUTOINCREMENT key assign the row id on insert. A set id is written as
		// is, so an update with these values also sets ID.
		cv.put(COL_ID, getId());
		cv.put(COL_IDTABLET, getIdTablet());
		cv.put(COL_IDDETALLTIQUET, getIdDetallTiquet());
		cv.put(COL_IDGESTIO, getIdGestio());
		cv.put(COL_IDTIQUET, getIdTiquet());
		cv.put(COL_IDARTICLE, getIdArticle());
		cv.put(COL_IDGRUPTPV, getIdGrupTPV());
		cv.put(COL_IDFAMILIA, getIdFamilia());
		cv.put(COL_DESCRIPCIO, getDescripcio());
		// ContentValues takes no BigDecimal, so decimals go in as doubles, losing any digits
		// beyond double precision. A null is written as NULL explicitly.
		if(getQuantitat()!=null){
			cv.put(COL_QUANTITAT, getQuantitat().doubleValue());
		}else{
			cv.putNull(COL_QUANTITAT);
		}
		if(getPreu()!=null){
			cv.put(COL_PREU, getPreu().doubleValue());			
		}else{
			cv.putNull(COL_PREU);
		}
		cv.put(COL_ORDREPLAT, getOrdrePlat());
		cv.put(COL_IDOPERARI, getIdOperari());
		// Writes 1 or 0, and a null stays NULL so populate reads it back as null.
		if (isAparcat() == null) {
			cv.putNull(COL_APARCAT);
		} else if (isAparcat() == true) {
			cv.put(COL_APARCAT, 1);
		} else {
			cv.put(COL_APARCAT, 0);
		}
		if (isComprovantImpres() == null) {
			cv.putNull(COL_COMPROVANTIMPRES);
		} else if (isComprovantImpres() == true) {
			cv.put(COL_COMPROVANTIMPRES, 1);
		} else {
			cv.put(COL_COMPROVANTIMPRES, 0);
		}
		if (isInvitacio() == null) {
			cv.putNull(COL_INVITACIO);
		} else if (isInvitacio() == true) {
			cv.put(COL_INVITACIO, 1);
		} else {
			cv.put(COL_INVITACIO, 0);
		}
		if(getDescompte()!=null){
			cv.put(COL_DESCOMPTE, getDescompte().doubleValue());
		}else{
			cv.putNull(COL_DESCOMPTE);
		}
		cv.put(COL_IDLINIAMENUPARE, getIdLiniaMenuPare());
		cv.put(COL_IDCOMBINATTIQUET, getIdCombinatTiquet());
		cv.put(COL_NTARIFA, getNTarifa());
		cv.put(COL_IDMENUPARETABLET, getIdMenuPareTablet());
		cv.put(COL_ORDRECADIRA, getOrdreCadira());
		
		return cv;
	}
	
	@Override
	public DetallTiquet clone() {
		// Builds the copy through the constructor, not Object.clone, and copies only the column
		// fields, so the cached article, group and lists reload through their getters. The id is
		// copied too, so inserting the clone unchanged would repeat the primary key unless
		// setId(null) is called first. Shared BigDecimal and String values are immutable.
		DetallTiquet dtNou = new DetallTiquet();
		
		dtNou.setId(getId());
		dtNou.setIdTablet(getIdTablet());
		dtNou.setIdDetallTiquet(getIdDetallTiquet());
		dtNou.setIdGestio(getIdGestio());
		dtNou.setIdTiquet(getIdTiquet());
		dtNou.setIdArticle(getIdArticle());
		dtNou.setIdGrupTPV(getIdGrupTPV());
		dtNou.setIdFamilia(getIdFamilia());
		dtNou.setDescripcio(getDescripcio());
		dtNou.setQuantitat(getQuantitat());
		dtNou.setPreu(getPreu());
		dtNou.setOrdrePlat(getOrdrePlat());
		dtNou.setIdOperari(getIdOperari());
		dtNou.setAparcat(isAparcat());
		dtNou.setComprovantImpres(isComprovantImpres());
		dtNou.setInvitacio(isInvitacio());
		dtNou.setDescompte(getDescompte());
		dtNou.setIdLiniaMenuPare(getIdLiniaMenuPare());
		dtNou.setIdCombinatTiquet(getIdCombinatTiquet());
		dtNou.setNTarifa(getNTarifa());
		dtNou.setIdMenuPareTablet(getIdMenuPareTablet());
		dtNou.setOrdreCadira(getOrdreCadira());
		
		return dtNou;
	}
}
