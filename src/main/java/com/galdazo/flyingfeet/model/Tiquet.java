/*
 * Maps one row of the TIQUETS SQLite table to a serializable object and computes money totals for
 * it. Rows come in through populate, which reads a Cursor by column position. They go out through
 * getContentValues, which turns the nullable Boolean flags into 1, 0 or NULL. The getters for
 * detail lines, table and discount reload their cached field through a DAO whenever the matching
 * id is set, so they touch the database on every call. The getTotal, getTotalDte and getFmt*
 * methods build on those lookups and apply either the linked Descompte or the stored dte
 * percentage.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.galdazo.flyingfeet.etc.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class Tiquet implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * populate reads the cursor by position using the ID_COL_* indices, so any query fed to it
	 * must return the columns in exactly this order.
	 */
	public static final String CREATE_TABLE =
			"CREATE TABLE TIQUETS(" +
					"ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"IDTABLET INTEGER, " +
					"IDTIQUET INTEGER, " +
					"IDTAULA INTEGER, " +
					"ESTAT TEXT, " +
					"ULTIMPLATCUINA INTEGER, " +
					"IDTEXT TEXT, " +
					"IDOPERARI INTEGER, " +
					"IDDTE INTEGER, " +
					"DTE DECIMAL, " +
					"ESBORRAT INTEGER, " +
					"COMENSALS INTEGER, " +
					"CANVICOMENSALS INTEGER, " +
					"PRECOMANDA INTEGER, " +
					"IMPRESSIOPENDENT INTEGER, " +
					"MULTITIQUET INTEGER)";

	public static final String DROP_TABLE = "DROP TABLE TIQUETS";
	public static final String TABLE_NAME = "TIQUETS";
	
	public static final String COL_ID = "ID";
	public static final String COL_IDTABLET = "IDTABLET";
	public static final String COL_IDTIQUET = "IDTIQUET";
	public static final String COL_IDTAULA = "IDTAULA";
	public static final String COL_ESTAT = "ESTAT";
	public static final String COL_ULTIMPLATCUINA = "ULTIMPLATCUINA";
	public static final String COL_IDTEXT = "IDTEXT";
	public static final String COL_IDOPERARI = "IDOPERARI";
	public static final String COL_IDDTE = "IDDTE";
	public static final String COL_DTE = "DTE";
	public static final String COL_ESBORRAT = "ESBORRAT";
	public static final String COL_COMENSALS = "COMENSALS";
	public static final String COL_CANVICOMENSALS = "CANVICOMENSALS";
	public static final String COL_PRECOMANDA = "PRECOMANDA";
	public static final String COL_IMPRESSIOPENDENT = "IMPRESSIOPENDENT";
	public static final String COL_MULTITIQUET = "MULTITIQUET";
	
	/**
	 * Zero-based positions that mirror the column order of CREATE_TABLE, from ID at 0 to
	 * MULTITIQUET at 15.
	 */
	public static final int ID_COL_ID = 0;
	public static final int ID_COL_IDTABLET = 1;
	public static final int ID_COL_IDTIQUET = 2;
	public static final int ID_COL_IDTAULA = 3;
	public static final int ID_COL_ESTAT = 4;
	public static final int ID_COL_ULTIMPLATCUINA = 5;
	public static final int ID_COL_IDTEXT = 6;
	public static final int ID_COL_IDOPERARI = 7;
	public static final int ID_COL_IDDTE = 8;
	public static final int ID_COL_DTE = 9;
	public static final int ID_COL_ESBORRAT = 10;
	public static final int ID_COL_COMENSALS = 11;
	public static final int ID_COL_CANVICOMENSALS = 12;
	public static final int ID_COL_PRECOMANDA = 13;
	public static final int ID_COL_IMPRESSIOPENDENT = 14;
	public static final int ID_COL_MULTITIQUET = 15;
	
	private Integer id;
	private Integer idTablet;
	private Integer idTiquet;
	private Integer idTaula;
	private String estat;
	private Integer ultimPlatCuina;
	private String idText;
	private Integer idOperari;
	private Integer idDte;
	private BigDecimal dte;
	private Boolean esborrat;
	private Integer comensals;
	private Boolean canviComensals;
	private Boolean precomanda;
	private Boolean impressioPendent;
	private Boolean multitiquet;
	private List<DetallTiquet> detallsTiquet;

	private Taula taula;

    private Descompte descompte;


	/**
	 * constructor
	 */
	public Tiquet(){
		
		// The row ids start as null, while idDte starts at 0 rather than null, so getDescompte
		// still runs a lookup for id 0 on a new ticket.
		setId(null);
		setIdTablet(null);
		setIdTiquet(null);
		setIdTaula(null);
		setDetallsTiquet(null);
		setEstat("O");
		setUltimPlatCuina(0);
		setIdText("");
		setIdOperari(null);
		setIdDte(0);
		setDte(new BigDecimal("0.0"));
		setEsborrat(false);
		setComensals(0);
		setCanviComensals(false);
		setPrecomanda(false);
		setImpressioPendent(false);
		setMultitiquet(false);
	}
	
	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public Integer getIdTablet(){
		return idTablet;
	}
	
	public void setIdTablet(Integer idTablet){
		this.idTablet = idTablet;
	}
	
	public Integer getIdTiquet(){
		return idTiquet;
	}

	public void setIdTiquet(Integer idTiquet){
		this.idTiquet = idTiquet;
	}
	
	public Integer getIdTaula(){
		return idTaula;
	}
	
	public void setIdTaula(Integer idTaula){
		this.idTaula = idTaula;
	}
	
	public String getEstat(){
		return estat;
	}
	
	public void setEstat(String estat){
		this.estat = estat;
	}
	
	public Integer getUltimPlatCuina(){
		return ultimPlatCuina;
	}
	
	public void setUltimPlatCuina(Integer ultimPlatCuina){
		this.ultimPlatCuina = ultimPlatCuina;
	}
	
	public String getIdText(){
		return idText;
	}
	
	public void setIdText(String idText) {
		this.idText = idText;
	}
	
	public Integer getIdOperari(){
		return idOperari;
	}
	
	public void setIdOperari(Integer idOperari) {
		this.idOperari = idOperari;
	}
	
	public Integer getIdDte(){
		return idDte;
	}
	
	public void setIdDte(Integer idDte){
		this.idDte = idDte;
	}
	
	public BigDecimal getDte(){
		return dte;
	}

	public String getFmtDte(){
		// The pattern forces two decimals and groups thousands with the default locale's symbols,
		// so 1234.5 prints as "1,234.50" in an English locale.
		DecimalFormat df = new DecimalFormat("#,##0.00");
		return df.format(dte);
	}

	public void setDte(BigDecimal dte){
		this.dte = dte;
	}
	
	public Boolean isEsborrat(){
		return esborrat;
	}
	
	public void setEsborrat(Boolean esborrat){
		this.esborrat = esborrat;
	}
	
	public Integer getComensals(){
		return comensals;
	}
	
	public void setComensals(Integer comensals){
		this.comensals = comensals;
	}
	
	public Boolean isCanviComensals(){
		return canviComensals;
	}
	
	public void setCanviComensals(Boolean canviComensals){
		this.canviComensals = canviComensals;
	}
	
	public Boolean isPrecomanda(){
		return precomanda;
	}
	
	public void setPrecomanda(Boolean precomanda){
		this.precomanda = precomanda;
	}
	
	public Boolean isImpressioPendent(){
		return impressioPendent;
	}
	
	public void setImpressioPendent(Boolean impressioPendent){
		this.impressioPendent = impressioPendent;
	}
	
	public Boolean isMultitiquet(){
		return multitiquet;
	}
	
	public void setMultitiquet(Boolean multitiquet){
		this.multitiquet = multitiquet;
	}
	
	public List<DetallTiquet> getDetallsTiquet() {
		// When the ticket has an id, each call queries DetallTiquetDAO again and overwrites
		// whatever list was passed to setDetallsTiquet; only an unsaved ticket returns the list
		// that was set by hand.
		if (getId() != null) {
			detallsTiquet = new DetallTiquetDAO().list(this.getId());
		}
		return detallsTiquet;
	}

	public List<DetallTiquet> getDetallsTiquet(boolean ambElementsMenu) {
		// Same reload rule as the no-argument version, with ambElementsMenu passed to the DAO
		// query.
		if (getId() != null) {
			detallsTiquet = new DetallTiquetDAO().list(this.getId(), ambElementsMenu);
		}
		return detallsTiquet;
	}

	public void setDetallsTiquet(List<DetallTiquet> detallsTiquet) {
		this.detallsTiquet = detallsTiquet;
	}
	
	public Taula getTaula() {
		// When idTaula is set, the TaulaDAO result replaces any value given to setTaula, even if
		// the lookup returns null.
		if (getIdTaula() != null) {
			taula = new TaulaDAO().find(this.getIdTaula());
		}
		return taula;
	}

	public void setTaula(Taula taula) {
		this.taula = taula;
	}

	public Descompte getDescompte() {

		// No setter exists for this field, so the value always comes from DescompteDAO whenever
		// idDte is non-null.
		if (this.getIdDte() != null) {
			descompte = new DescompteDAO().find(this.getIdDte());
		}
		return descompte;
	}


	/**
	 * Calcula el total del tiquet
	 * @return Total
	 */
	public double getTotal(boolean ambSuplementsMenu) {
		
		// Adds up the non-invitation lines, optionally with menu supplements, then takes off the
		// discount and rounds the result to two decimals.
		BigDecimal total = new BigDecimal("0.0");

		// Passes false to the DAO, so menu child lines are left out of the list the total is built
		// from.
		List<DetallTiquet> detallsTiquet = this.getDetallsTiquet(false);
		if (detallsTiquet != null) {
			for (DetallTiquet dt : detallsTiquet) {

				if (!dt.isInvitacio()) {

					// Each line is rounded half-up before it is added, so lines of 3.335 and 1.105
					// contribute 3.34 and 1.11, giving 4.45.
					total = total.add(dt.getTotal().setScale(2, BigDecimal.ROUND_HALF_UP));

					// The line total was already added before this block, so any exception while
					// reading the article or its supplements only loses the supplements and gets
					// logged.
					try {
						if (dt.getArticle() != null) {
							// Only articles of type "A11" carry supplement prices, and only when
							// the caller asks for them.
							if (dt.getArticle().getTipus().equals("A11") && ambSuplementsMenu) {
								total = total.add(totalSuplementsMenu(dt));
							}
						}
					} catch (Exception e) {
						Log.e("xxx", e.getMessage());
					}
				}
			}
		}

		// A Descompte found through idDte takes priority; the stored dte percentage is used only
		// when idDte is null or the lookup returns nothing.
		if (this.getIdDte() != null && getDescompte() != null) {
			total = total.subtract(Utils.percentage(total, getDescompte().getValor()));
		} else if (this.getDte() != null){
			total = total.subtract(Utils.percentage(total, getDte()));
		}

		// The discounted BigDecimal is rounded again before it becomes a double, so callers get at
		// most two decimals.
		return total.setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	public String getFmtTotal(boolean ambSuplementsMenu){
		DecimalFormat df = new DecimalFormat("#,##0.00");
		return df.format(this.getTotal(ambSuplementsMenu));
	}

	/**
	 * Calcula el total del tiquet
	 * @param detallsTiquet 
	 * @return Total
	 */
	public double getTotal(List<DetallTiquet> detallsTiquet, boolean ambSuplementsMenu) {
		
		// Works on a list the caller supplies, with no database reload of the lines, though the
		// discount lookup still hits the database.
		BigDecimal total = new BigDecimal("0.0");
		
		if (detallsTiquet != null) {
			for (DetallTiquet dt : detallsTiquet) {
				// Skips invitations and any line whose idLiniaMenuPare is not 0, so only top-level
				// lines count.
				if (!dt.isInvitacio() && dt.getIdLiniaMenuPare() == 0) {
					// Unlike the other overload, line totals are not rounded here.
					total = total.add(dt.getTotal());
					if (dt.getArticle().getTipus().equals("A11") && ambSuplementsMenu) {
						total = total.add(totalSuplementsMenu(dt));
					}
				}
			}
		}

		if (this.getIdDte() != null && getDescompte() != null) {
			total = total.subtract(Utils.percentage(total, getDescompte().getValor()));
		} else if (this.getDte() != null){
			total = total.subtract(Utils.percentage(total, getDte()));
		}
		
		 // There is no final rounding either, so the double can carry more than two decimals.
		 return total.doubleValue();
	}

	public String getFmtTotal(List<DetallTiquet> detallsTiquet, boolean ambSuplementsMenu){
		DecimalFormat df = new DecimalFormat("#,##0.00");
		return df.format(this.getTotal(detallsTiquet, ambSuplementsMenu));
	}

	/**
	 * Calcula el total de descompte del tiquet
	 * @return Total de descompte
	 */
	public BigDecimal getTotalDte(boolean ambSuplementsMenu) {
		
		// Returns the discount as a negative amount built from the same line sum as
		// getTotal(boolean); line totals are not rounded here, and the article checks cover null
		// values.
		BigDecimal total = new BigDecimal("0.0");
		
		List<DetallTiquet> detallsTiquet = this.getDetallsTiquet(false);
		if (detallsTiquet != null) {
			for (DetallTiquet dt : detallsTiquet) {
				if (!dt.isInvitacio()) {
					total = total.add(dt.getTotal());	
					if (dt.getArticle() != null && dt.getArticle().getTipus() != null && dt.getArticle().getTipus().equals("A11") && ambSuplementsMenu) {
						total = total.add(totalSuplementsMenu(dt));
					}
				}
			}
		}

		// As in getTotal, a looked-up Descompte wins over the stored dte.
		if (this.getIdDte() != null && getDescompte() != null) {
			total = Utils.percentage(total, getDescompte().getValor());
		} else if (this.getDte() != null) {
			total = Utils.percentage(total, getDte());
		}
		 
		// If idDte is null and dte is also null, neither branch runs, and the full undiscounted
		// sum is returned negated.
		return total.multiply(new BigDecimal(-1));
	}

	public String getFmtTotalDte(boolean ambSuplementsMenu){
		DecimalFormat df = new DecimalFormat("#,##0.00");
		return df.format(this.getTotalDte(ambSuplementsMenu));
	}
	
	private BigDecimal totalSuplementsMenu(DetallTiquet detallTiquet) {
		
		CombinatTiquetDAO ctDAO = new CombinatTiquetDAO();
		List<CombinatTiquet> cst = ctDAO.list3(detallTiquet.getId());
		
		BigDecimal increment = new BigDecimal("0.0");
		
		for (CombinatTiquet ct : cst) {
			if (ct.isSeleccionat()) {
				increment = increment.add(ct.getVariacioPreu().multiply(new BigDecimal(ct.getQuantitatMenu())));
			}
		}
		
		return increment;
	}
	
	@Override
	public String toString() {
		// An unsaved ticket prints as "Nº null"; building the total queries the database for
		// lines, supplements and discount.
		String id = String.valueOf(this.getId());
		String cadena = "Nº " + id + " / " + this.getFmtTotal(true) + "€";
		return cadena;
	}
	
	/**
	 * Fills every field from the current cursor row by position. For the integer columns, the
	 * result for a NULL is whatever Cursor.getInt returns, since there is no null check on them.
	 * The flag columns map NULL to null, 0 to false and any other value to true.
	 */
	public void populate(Cursor cursor) {
		this.setId(cursor.getInt(ID_COL_ID));
		this.setIdTablet(cursor.getInt(ID_COL_IDTABLET));
		this.setIdTiquet(cursor.getInt(ID_COL_IDTIQUET));
		this.setIdTaula(cursor.getInt(ID_COL_IDTAULA));
		this.setEstat(cursor.getString(ID_COL_ESTAT));
		this.setUltimPlatCuina(cursor.getInt(ID_COL_ULTIMPLATCUINA));
		this.setIdText(cursor.getString(ID_COL_IDTEXT));
		this.setIdOperari(cursor.getInt(ID_COL_IDOPERARI));
		this.setIdDte(cursor.getInt(ID_COL_IDDTE));

		// new BigDecimal(double) keeps the double's exact binary value, so a stored 0.1 becomes
		// 0.1000000000000000055511151231257827… rather than 0.1.
		this.setDte(new BigDecimal(cursor.getDouble(ID_COL_DTE)));

		if (cursor.isNull(ID_COL_ESBORRAT)) {
			this.setEsborrat(null);
		}else{
			if(cursor.getInt(ID_COL_ESBORRAT) == 0) {
				this.setEsborrat(false);
			}else{
				this.setEsborrat(true);
			}
		}
		this.setComensals(cursor.getInt(ID_COL_COMENSALS));

		if (cursor.isNull(ID_COL_CANVICOMENSALS)) {
			this.setCanviComensals(null);
		}else{
			if (cursor.getInt(ID_COL_CANVICOMENSALS) == 0) {
				this.setCanviComensals(false);
			}else{
				this.setCanviComensals(true);
			}
		}

		if (cursor.isNull(ID_COL_PRECOMANDA)) {
			this.setPrecomanda(null);
		}else{
			if(cursor.getInt(ID_COL_PRECOMANDA) == 0) {
				this.setPrecomanda(false);
			}else{
				this.setPrecomanda(true);
			}
		}

		if (cursor.isNull(ID_COL_IMPRESSIOPENDENT)) {
			this.setImpressioPendent(null);
		}else{
			if(cursor.getInt(ID_COL_IMPRESSIOPENDENT) == 0) {
				this.setImpressioPendent(false);
			}else{
				this.setImpressioPendent(true);
			}
		}

		if (cursor.isNull(ID_COL_MULTITIQUET)) {
			this.setMultitiquet(null);
		}else{
			if(cursor.getInt(ID_COL_MULTITIQUET) == 0) {
				this.setMultitiquet(false);
			}else{
				this.setMultitiquet(true);
			}
		}
	}

	public ContentValues getContentValues() {
		// Builds the column values for insert or update.
		ContentValues cv = new ContentValues();
		
		// The id is always put, even when it is null. On insert, SQLite assigns a new key when an
		// INTEGER PRIMARY KEY receives NULL.
		cv.put(COL_ID, this.getId());
		cv.put(COL_IDTABLET, this.getIdTablet());
		cv.put(COL_IDTIQUET, this.getIdTiquet());
		cv.put(COL_IDTAULA, this.getIdTaula());

		cv.put(COL_ESTAT, this.getEstat());

		cv.put(COL_ULTIMPLATCUINA, this.getUltimPlatCuina());
		cv.put(COL_IDTEXT, this.getIdText());
		cv.put(COL_IDOPERARI, this.getIdOperari());
		cv.put(COL_IDDTE, this.getIdDte());

		// The discount is stored as a double, so BigDecimal precision beyond a double is lost on
		// write.
		if (this.getDte() != null) {
			cv.put(COL_DTE, this.getDte().doubleValue());
		} else {
			cv.putNull(COL_DTE);
		}

		// The flags are written as 1, 0 or NULL, which is the mirror of how populate reads them
		// back.
		if (this.isEsborrat() == null) {
			cv.putNull(COL_ESBORRAT);
		}else {
			if (this.isEsborrat() == true) {
				cv.put(COL_ESBORRAT, 1);
			} else {
				cv.put(COL_ESBORRAT, 0);
			}
		}

		cv.put(COL_COMENSALS, this.getComensals());

		if (this.isCanviComensals() == null) {
			cv.putNull(COL_CANVICOMENSALS);
		}else {
			if (this.isCanviComensals() == true) {
				cv.put(COL_CANVICOMENSALS, 1);
			} else {
				cv.put(COL_CANVICOMENSALS, 0);
			}
		}

		if (this.isPrecomanda() == null) {
			cv.putNull(COL_PRECOMANDA);
		}else {
			if (this.isPrecomanda() == true) {
				cv.put(COL_PRECOMANDA, 1);
			} else {
				cv.put(COL_PRECOMANDA, 0);
			}
		}

		if (this.isImpressioPendent() == null) {
			cv.putNull(COL_IMPRESSIOPENDENT);
		}else {
			if (this.isImpressioPendent() == true) {
				cv.put(COL_IMPRESSIOPENDENT, 1);
			} else {
				cv.put(COL_IMPRESSIOPENDENT, 0);
			}
		}

		// A null multitiquet is stored as NULL and reads back as null, not as false.
		if (this.isMultitiquet() == null) {
			cv.putNull(COL_MULTITIQUET);
		}else {
			if (this.isMultitiquet() == true) {
				cv.put(COL_MULTITIQUET, 1);
			} else {
				cv.put(COL_MULTITIQUET, 0);
			}
		}
		
		return cv;
	}
	
}
