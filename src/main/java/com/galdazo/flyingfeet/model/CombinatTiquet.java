/*
 * Holds one row of the local COMBINATSTIQUET table and converts it to and from SQLite.
 * populate(Cursor) reads a row by column position, and getContentValues builds the values for an
 * insert. Boolean fields map to 1, 0 or NULL, and the BigDecimal price change maps to a double.
 * CREATE_TABLE fixes the column order that the position-based reads rely on.
 */
package com.galdazo.flyingfeet.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class CombinatTiquet implements Serializable
{
  private static final long serialVersionUID = 1L;
  public static final String TABLE_NAME = "COMBINATSTIQUET";
  /**
   * This column order fixes positions 0 to 8, which populate reads, so a new column belongs at the
   * end, matched by a new index there.
   */
  public static final String CREATE_TABLE = "CREATE TABLE COMBINATSTIQUET(ID INTEGER PRIMARY KEY AUTOINCREMENT, IDTIQUET INTEGER, IDDETALLTIQUET INTEGER, IDCOMBINAT INTEGER, SELECCIONAT INTEGER, VARIACIOPREU DECIMAL, QUANTITATMENU INTEGER, NIVELLMENU INTEGER, APARCAT INTEGER)";
  public static final String DROP_TABLE = "DROP TABLE COMBINATSTIQUET";
  public static final String COL_ID = "ID";
  public static final String COL_IDTIQUET = "IDTIQUET";
  public static final String COL_IDDETALLTIQUET = "IDDETALLTIQUET";
  public static final String COL_IDCOMBINAT = "IDCOMBINAT";
  public static final String COL_SELECCIONAT = "SELECCIONAT";
  public static final String COL_VARIACIOPREU = "VARIACIOPREU";
  public static final String COL_QUANTITATMENU = "QUANTITATMENU";
  public static final String COL_NIVELLMENU = "NIVELLMENU";
  public static final String COL_APARCAT = "APARCAT";
  /**
   * Position of each column in a SELECT * row, following CREATE_TABLE; populate uses the same
   * numbers as literals.
   */
  public static final int ID_COL_ID = 0;
  public static final int ID_COL_IDTIQUET = 1;
  public static final int ID_COL_IDDETALLTIQUET = 2;
  public static final int ID_COL_IDCOMBINAT = 3;
  public static final int ID_COL_SELECCIONAT = 4;
  public static final int ID_COL_VARIACIOPREU = 5;
  public static final int ID_COL_QUANTITATMENU = 6;
  public static final int ID_COL_NIVELLMENU = 7;
  public static final int ID_COL_APARCAT = 8;
  private Integer id;
  private Integer idTiquet;
  private Integer idDetallTiquet;
  private Integer idCombinat;
  private Boolean seleccionat;
  private BigDecimal variacioPreu;
  private Integer quantitatMenu;
  private Integer nivellMenu;
  private Boolean aparcat;

  public CombinatTiquet()
  {
    setId(null);
    setIdTiquet(null);
    setIdDetallTiquet(null);
    setIdCombinat(null);
    setSeleccionat(null);
    setVariacioPreu(null);
    setQuantitatMenu(null);
    setNivellMenu(null);
    // aparcat starts as false rather than null, so a new object is stored with APARCAT 0 while the
    // other columns get NULL.
    setAparcat(Boolean.valueOf(false));
  }

  public Integer getId() {
    return this.id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Integer getIdTiquet() {
    return this.idTiquet;
  }

  public void setIdTiquet(Integer idTiquet) {
    this.idTiquet = idTiquet;
  }

  public Integer getIdDetallTiquet() {
    return this.idDetallTiquet;
  }

  public void setIdDetallTiquet(Integer idDetallTiquet) {
    this.idDetallTiquet = idDetallTiquet;
  }

  public Integer getIdCombinat() {
    return this.idCombinat;
  }

  public void setIdCombinat(Integer idCombinat) {
    this.idCombinat = idCombinat;
  }

  public Boolean isSeleccionat() {
    return this.seleccionat;
  }

  public void setSeleccionat(Boolean seleccionat) {
    this.seleccionat = seleccionat;
  }

  public BigDecimal getVariacioPreu() {
    return this.variacioPreu;
  }

  /**
   * Formats with grouping and two decimals, e.g. 1234.5 gives "1,234.50" in an English locale;
   * variacioPreu must be set, as DecimalFormat rejects null.
   */
  public String getFmtVariacioPreu()
  {
    DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
    return decimalFormat.format(this.variacioPreu);
  }

  public void setVariacioPreu(BigDecimal variacioPreu) {
    this.variacioPreu = variacioPreu;
  }

  public Integer getQuantitatMenu() {
    return this.quantitatMenu;
  }

  public void setQuantitatMenu(Integer quantitatMenu) {
    this.quantitatMenu = quantitatMenu;
  }

  public Integer getNivellMenu() {
    return this.nivellMenu;
  }

  public void setNivellMenu(Integer nivellMenu) {
    this.nivellMenu = nivellMenu;
  }

  public Boolean isAparcat() {
    return this.aparcat;
  }

  public void setAparcat(Boolean aparcat) {
    this.aparcat = aparcat;
  }

  public void populate(Cursor cursor)
  {
    // getInt returns 0 for a NULL column, so null ids in the table come back as 0, not null.
    setId(Integer.valueOf(cursor.getInt(0)));
    setIdTiquet(Integer.valueOf(cursor.getInt(1)));
    setIdDetallTiquet(Integer.valueOf(cursor.getInt(2)));
    setIdCombinat(Integer.valueOf(cursor.getInt(3)));
    // Only these two flags keep NULL as null; any nonzero value counts as true.
    if (cursor.isNull(4))
      setSeleccionat(null);
    else if (cursor.getInt(4) == 0)
      setSeleccionat(Boolean.valueOf(false));
    else
      setSeleccionat(Boolean.valueOf(true));
    // new BigDecimal(double) keeps the exact binary value, so a stored 0.1 comes back with many
    // trailing digits rather than as 0.1; NULL becomes 0.
    setVariacioPreu(new BigDecimal(cursor.getDouble(5)));
    setQuantitatMenu(Integer.valueOf(cursor.getInt(6)));
    setNivellMenu(Integer.valueOf(cursor.getInt(7)));
    if (cursor.isNull(8))
      setAparcat(null);
    else if (cursor.getInt(8) == 0)
      setAparcat(Boolean.valueOf(false));
    else
      setAparcat(Boolean.valueOf(true));
  }

  public void populate(JSONObject jObj)
  {
  }

  public ContentValues getContentValues() {
    ContentValues cv = new ContentValues();
    // A null ID is written as NULL, which SQLite turns into a new rowid for an INTEGER PRIMARY
    // KEY; a set ID makes an insert with CONFLICT_REPLACE overwrite that row.
    cv.put("ID", getId());
    cv.put("IDTIQUET", getIdTiquet());
    cv.put("IDDETALLTIQUET", getIdDetallTiquet());
    cv.put("IDCOMBINAT", getIdCombinat());
    // Booleans are stored as 1 or 0 and null as NULL, matching how populate reads them back.
    if (isSeleccionat() == null)
      cv.putNull("SELECCIONAT");
    else if (isSeleccionat().booleanValue())
      cv.put("SELECCIONAT", Integer.valueOf(1));
    else
      cv.put("SELECCIONAT", Integer.valueOf(0));
    if (getVariacioPreu() != null)
      cv.put("VARIACIOPREU", Double.valueOf(getVariacioPreu().doubleValue()));
    else
      cv.putNull("VARIACIOPREU");
    cv.put("QUANTITATMENU", getQuantitatMenu());
    cv.put("NIVELLMENU", getNivellMenu());
    if (isAparcat() == null)
      cv.putNull("APARCAT");
    else if (isAparcat().booleanValue())
      cv.put("APARCAT", Integer.valueOf(1));
    else {
      cv.put("APARCAT", Integer.valueOf(0));
    }
    return cv;
  }
}
