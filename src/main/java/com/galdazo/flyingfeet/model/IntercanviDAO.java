/*
 * Queues actions taken on this tablet as rows of the local SQLite INTERCANVI table, and reads a
 * remote MySQL table (INTERCANVITPVMOBIL) that holds the same kind of record. Each ordre method
 * writes nothing unless Params reports a tablet id other than 0. When it does write, it fills a
 * new Intercanvi with the current time, this tablet, the current operator and point of sale from
 * Params, an action code, the state "INICIAT", and whatever ticket, line or table data that action
 * needs, then inserts the row. Four ordre methods run inside a transaction, and three of those
 * also update the TIQUETS row. Exceptions inside the ordre methods' try blocks are logged, not
 * rethrown, so callers get no failure signal.
 */
package com.galdazo.flyingfeet.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdazo.flyingfeet.etc.DbHelper;
import com.galdazo.flyingfeet.etc.MySQLAccess;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.SerialitzadorCombinats;
import com.galdazo.flyingfeet.etc.SerialitzadorComplements;
import com.galdazo.flyingfeet.etc.Utils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state. Every instance method except persist opens its database through the DbHelper
 * singleton. The two static methods use the MySQLAccess instance they are given.
 */
public class IntercanviDAO {

    public Intercanvi find(Integer id) {
        Intercanvi obj = null;

        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        String query = "SELECT * FROM INTERCANVI WHERE ID=?";
        // id.toString() runs before the query, so a null id throws NullPointerException here and
        // is not caught.
        Cursor cursor = db.rawQuery(query, new String[]{id.toString()});

        // On an empty cursor moveToFirst leaves the position after the last row. The isAfterLast
        // check is therefore what makes find return null when no INTERCANVI row has this ID.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            obj = new Intercanvi();
            obj.populate(cursor);
        }

        cursor.close();
        return obj;
    }

    public List<Intercanvi> list() {
        SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();

        List<Intercanvi> llista = new ArrayList<>();

        // SQLite evaluates the bare WHERE ID as a boolean, so only rows whose ID is non-zero and
        // non-null are returned, in ascending ID order.
        String query = "SELECT * FROM INTERCANVI WHERE ID ORDER BY ID";
        Cursor cursor = db.rawQuery(query, null);
        // An empty table produces an empty list, not null.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Intercanvi obj = new Intercanvi();
            obj.populate(cursor);
            llista.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return llista;
    }

    /**
     * Uses the caller's database handle and opens no transaction, so the caller decides whether
     * this write joins a wider transaction. With CONFLICT_REPLACE, an existing row that clashes on
     * a unique key such as the same ID is deleted and the new values are inserted in its place.
     */
    public void persist(SQLiteDatabase db, Intercanvi intercanvi) {
        try {
            long id = db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            // insertWithOnConflict returns the new row id, or -1 when the insert fails without
            // throwing, and that -1 is stored in the object as well. The cast narrows the long row
            // id to an int.
            intercanvi.setId((int) id);
        } catch (Exception e) {
            Log.e("IntercanviDAO", e.getMessage());
        }
    }

    /**
     * Deletes by ID inside a transaction. endTransaction in finally commits only if
     * setTransactionSuccessful was reached, so an exception such as a null id changes nothing and
     * is only logged. Deleting an id that has no row affects nothing and raises no error.
     */
    public void delete(Intercanvi intercanvi) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            db.delete("INTERCANVI", "ID=?", new String[]{intercanvi.getId().toString()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("IntercanviDAO", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Queues a change to one ticket line (action CANVIARTIQUET) with the full line description.
     * That covers price, tariff, course, seat, menu parent, discount and the kitchen-print flag,
     * plus, for articles not of type A11, the serialized article, complements and combinat text.
     * tiquet2 identifies a second ticket when given; when it is null both of its ids are written
     * as 0. The row is inserted without a transaction and no other table is touched.
     */
    public void ordreCanviarTiquet(Tiquet tiquet, DetallTiquet detallTiquet, boolean impresCuina, String tipusAccio, String observacions, Tiquet tiquet2) {
        // Guard shared by every ordre method. With a tablet id of 0 the call returns without
        // writing anything.
        if (Params.getInstance().getIdTablet() != 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            try {
                // Crear intercanvi
                Intercanvi intercanvi = new Intercanvi();
                // Header fields: the ticket's originating tablet and its tablet-side id, then the
                // line's originating tablet and its tablet-side id, so the row can be matched to
                // both the ticket and the line.
                intercanvi.setDataHora(Utils.dataHora());
                intercanvi.setIdTablet(Params.getInstance().getIdTablet());
                intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
                intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
                intercanvi.setIdTabletAltaLinia(detallTiquet.getIdTablet());
                intercanvi.setIdTabletLinia(detallTiquet.getIdDetallTiquet());
                intercanvi.setAccio("CANVIARTIQUET");
                intercanvi.setEstat("INICIAT");
                intercanvi.setIdTaula(tiquet.getIdTaula());
                intercanvi.setQuantitat(detallTiquet.getQuantitat());
                intercanvi.setIdArticle(detallTiquet.getIdArticle());
                // An invitation line is sent with price 0.0 instead of the line price, and is
                // flagged "S" further down.
                if (detallTiquet.isInvitacio()) {
                    intercanvi.setPreu(new BigDecimal("0.0"));
                } else {
                    intercanvi.setPreu(detallTiquet.getPreu());
                }
                intercanvi.setNTarifa(detallTiquet.getNTarifa());
                // The operator is read from Params at call time, not from the ticket.
                intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());

                // Decidir si escriure l'article i els complements
                if (!detallTiquet.getArticle().getTipus().equals("A11")) {
                    // Si no és de tipus A11 escrivim l'article serialitzat i complements serialitzat
                    intercanvi.setArticleGuio(new SerialitzadorCombinats().serialitzar(detallTiquet));
                    intercanvi.setComplements(new SerialitzadorComplements().serialitzar(detallTiquet));

                    CombinatTiquetDAO cptDAO = new CombinatTiquetDAO();
                    CombinatDAO cDAO = new CombinatDAO();

                    // Builds a comma-separated list of the descriptions of the line's combinats.
                    // Combinats not found are skipped, as are those whose combinat or article is
                    // marked automatic with "S". Example: three combinats where the first has
                    // getAutomatic "S" and the others describe "X" and "Y" give "X, Y". The primer
                    // flag keeps the separator off the front.
                    List<CombinatTiquet> cbst = cptDAO.list(detallTiquet.getId());
                    String text = "";
                    boolean primer = true;
                    for (CombinatTiquet cbt : cbst) {
                        Combinat cb = cDAO.find(cbt.getIdCombinat());
                        if(cb != null && !"S".equals(cb.getAutomatic()) && !"S".equals(cb.getArticleAutomatic())) {
                            if (primer) {
                                primer = false;
                            } else {
                                text += ", ";
                            }
                            if (cb != null) {
                                text += cb.getDescripcioArticle();
                            }
                        }
                    }
                    intercanvi.setTextArticle(text);
                }

                intercanvi.setNPlat(detallTiquet.getOrdrePlat());
                intercanvi.setBotoTpv(detallTiquet.getIdGrupTPV());
                intercanvi.setGrupTpvArticle(detallTiquet.getIdFamilia());
                // Runs after the A11 block, so for an A09 article the line's own description
                // replaces any combinat text set above.
                if (detallTiquet.getArticle().getTipus().equals("A09")) {
                    intercanvi.setTextArticle(detallTiquet.getDescripcio());
                }
                if (detallTiquet.isInvitacio()) {
                    intercanvi.setInvitacio("S");
                } else {
                    intercanvi.setInvitacio("N");
                }
                intercanvi.setDescompte(detallTiquet.getDescompte());
                // Booleans go into the row as "S" or "N" strings, the same convention the other
                // methods use for this flag.
                if (impresCuina) {
                    intercanvi.setImpresCuina("S");
                } else {
                    intercanvi.setImpresCuina("N");
                }
                intercanvi.setPare(detallTiquet.getIdLiniaMenuPare());
                intercanvi.setPareTablet(detallTiquet.getIdMenuPareTablet());
                intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
                intercanvi.setNCadira(detallTiquet.getOrdreCadira());
                intercanvi.setTipusAccio(tipusAccio);
                intercanvi.setObservacions(observacions);
                if (tiquet2 != null) {
                    intercanvi.setIdTabletAltaTiquet2(tiquet2.getIdTablet());
                    intercanvi.setIdTiquetTablet2(tiquet2.getIdTiquet());
                } else {
                    intercanvi.setIdTabletAltaTiquet2(0);
                    intercanvi.setIdTiquetTablet2(0);
                }
                // Multitiquet is set only when the ticket is a multitiquet. Otherwise it keeps
                // whatever value a new Intercanvi starts with.
                if (tiquet.isMultitiquet()) {
                    intercanvi.setMultitiquet("S");
                }
                // The return value is ignored, so a -1 from a failed insert is not reported.
                db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

            } catch (Exception e) {
                Log.e("IntercanviDAO", e.getMessage());
            }
        }
    }

    /**
     * Same as ordreCanviarTiquet but with action ELIMINARARTICLE and fewer fields. There is no
     * serialized article, complements, combinat text, invitation flag, discount or multitiquet,
     * and the line price is sent unchanged even for invitations.
     */
    public void ordreEliminarArticle(Tiquet tiquet, DetallTiquet detallTiquet, boolean impresCuina, String tipusAccio, String observacions, Tiquet tiquet2) {
        if (Params.getInstance().getIdTablet() != 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            try {
                // Crear intercanvi
                Intercanvi intercanvi = new Intercanvi();
                intercanvi.setDataHora(Utils.dataHora());
                intercanvi.setIdTablet(Params.getInstance().getIdTablet());
                intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
                intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
                intercanvi.setIdTabletAltaLinia(detallTiquet.getIdTablet());
                intercanvi.setIdTabletLinia(detallTiquet.getIdDetallTiquet());
                intercanvi.setAccio("ELIMINARARTICLE");
                intercanvi.setEstat("INICIAT");
                intercanvi.setIdTaula(tiquet.getIdTaula());
                intercanvi.setQuantitat(detallTiquet.getQuantitat());
                intercanvi.setIdArticle(detallTiquet.getIdArticle());
                intercanvi.setPreu(detallTiquet.getPreu());
                intercanvi.setNTarifa(detallTiquet.getNTarifa());
                intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
                intercanvi.setNPlat(detallTiquet.getOrdrePlat());
                intercanvi.setBotoTpv(detallTiquet.getIdGrupTPV());
                intercanvi.setGrupTpvArticle(detallTiquet.getIdFamilia());
                if (impresCuina) {
                    intercanvi.setImpresCuina("S");
                } else {
                    intercanvi.setImpresCuina("N");
                }
                intercanvi.setPare(detallTiquet.getIdLiniaMenuPare());
                intercanvi.setPareTablet(detallTiquet.getIdMenuPareTablet());
                intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
                intercanvi.setNCadira(detallTiquet.getOrdreCadira());
                intercanvi.setTipusAccio(tipusAccio);
                intercanvi.setObservacions(observacions);
                if (tiquet2 != null) {
                    intercanvi.setIdTabletAltaTiquet2(tiquet2.getIdTablet());
                    intercanvi.setIdTiquetTablet2(tiquet2.getIdTiquet());
                } else {
                    intercanvi.setIdTabletAltaTiquet2(0);
                    intercanvi.setIdTiquetTablet2(0);
                }
                db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

            } catch (Exception e) {
                Log.e("IntercanviDAO", e.getMessage());
            }
        }
    }

    /**
     * Removing a whole ticket needs no line data, so the article id is empty and quantity and
     * price are 0. Only the ticket, table and kitchen-print flag identify the action.
     */
    public void ordreEliminarTiquet(Tiquet tiquet, boolean impresCuina) {
        if (Params.getInstance().getIdTablet() != 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            try {
                // Crear intercanvi
                Intercanvi intercanvi = new Intercanvi();
                intercanvi.setDataHora(Utils.dataHora());
                intercanvi.setIdTablet(Params.getInstance().getIdTablet());
                intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
                intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
                intercanvi.setAccio("ELIMINARTIQUET");
                intercanvi.setEstat("INICIAT");
                intercanvi.setIdTaula(tiquet.getIdTaula());
                intercanvi.setIdArticle("");
                intercanvi.setQuantitat(new BigDecimal("0"));
                intercanvi.setPreu(new BigDecimal("0"));
                intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
                if (impresCuina) {
                    intercanvi.setImpresCuina("S");
                } else {
                    intercanvi.setImpresCuina("N");
                }
                intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
                db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                Log.e("IntercanviDAO", e.getMessage());
            }

        }
    }

    /**
     * The ticket identifiers come from tiquetNou, while idTaula is the old ticket's table and
     * idTaula2 the new ticket's, so the row carries both ends of the move. Unlike the other
     * methods, impresCuina arrives as a string and is stored exactly as given.
     */
    public void ordreImprimirTraspasTaula(Tiquet tiquet, Tiquet tiquetNou, String impresCuina) {
        if (Params.getInstance().getIdTablet() != 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            try {
                // Crear intercanvi
                Intercanvi intercanvi = new Intercanvi();
                intercanvi.setDataHora(Utils.dataHora());
                intercanvi.setIdTablet(Params.getInstance().getIdTablet());
                intercanvi.setIdTabletAltaTiquet(tiquetNou.getIdTablet());
                intercanvi.setIdTiquetTablet(tiquetNou.getIdTiquet());
                intercanvi.setAccio("IMPRIMIRTRASPASTAULA");
                intercanvi.setEstat("INICIAT");
                intercanvi.setIdTaula(tiquet.getIdTaula());
                intercanvi.setIdTaula2(tiquetNou.getIdTaula());
                intercanvi.setIdArticle("");
                intercanvi.setQuantitat(new BigDecimal("0"));
                intercanvi.setPreu(new BigDecimal("0"));
                intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
                intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
                intercanvi.setImpresCuina(impresCuina);
                db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                Log.e("IntercanviDAO", e.getMessage());
            }

        }
    }

    /**
     * Joining tables involves no ticket, so both ticket ids are 0 and only the two table ids
     * describe the action.
     */
    public void ordreAjuntarTaula(Integer idTaula1, Integer idTaula2) {
        if (Params.getInstance().getIdTablet() != 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            try {
                // Crear intercanvi
                Intercanvi intercanvi = new Intercanvi();
                intercanvi.setDataHora(Utils.dataHora());
                intercanvi.setIdTablet(Params.getInstance().getIdTablet());
                intercanvi.setIdTabletAltaTiquet(0);
                intercanvi.setIdTiquetTablet(0);
                intercanvi.setAccio("AJUNTARTAULES");
                intercanvi.setEstat("INICIAT");
                intercanvi.setIdTaula(idTaula1);
                intercanvi.setIdTaula2(idTaula2);
                intercanvi.setIdArticle("");
                intercanvi.setQuantitat(new BigDecimal("0"));
                intercanvi.setPreu(new BigDecimal("0"));
                intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
                intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
                db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                Log.e("IntercanviDAO", e.getMessage());
            }

        }
    }

    /**
     * Marks the ticket with state "C" and queues IMPRIMIRTIQUET in one transaction. An exception
     * before setTransactionSuccessful rolls back the TIQUETS update as well. insertWithOnConflict
     * reports SQL errors by returning -1 rather than throwing, so that case still commits the
     * update.
     */
    public void ordreImpressioTiquet(Tiquet tiquet) {
        if (Params.getInstance().getIdTablet() != 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            try {
                // beginTransactionNonExclusive starts an IMMEDIATE transaction, which lets other
                // connections keep reading while this one writes.
                db.beginTransactionNonExclusive();

                // Marquem el tiquet amb estat C
                tiquet.setEstat("C");
                db.update("TIQUETS", tiquet.getContentValues(), "ID=?", new String[]{tiquet.getId().toString()});

                // Crear intercanvi
                Intercanvi intercanvi = new Intercanvi();
                intercanvi.setDataHora(Utils.dataHora());
                intercanvi.setIdTablet(Params.getInstance().getIdTablet());
                intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
                intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
                intercanvi.setAccio("IMPRIMIRTIQUET");
                intercanvi.setEstat("INICIAT");
                intercanvi.setIdTaula(tiquet.getIdTaula());
                intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
                intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
                db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("IntercanviDAO", e.getMessage());
            } finally {
                // endTransaction in finally always closes the transaction, committing only when
                // setTransactionSuccessful was reached.
                db.endTransaction();
            }
        }
    }

    /**
     * The diner count travels in the quantity field as a BigDecimal. For example, 4 diners gives
     * quantitat 4.
     */
    public void ordreComensals(Tiquet tiquet) {
        if (Params.getInstance().getIdTablet() != 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            try {
                // Crear intercanvi
                Intercanvi intercanvi = new Intercanvi();
                intercanvi.setDataHora(Utils.dataHora());
                intercanvi.setIdTablet(Params.getInstance().getIdTablet());
                intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
                intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
                intercanvi.setAccio("COMENSALS");
                intercanvi.setEstat("INICIAT");
                intercanvi.setIdTaula(tiquet.getIdTaula());
                intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
                intercanvi.setQuantitat(new BigDecimal(tiquet.getComensals()));
                intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
                db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                Log.e("IntercanviDAO", e.getMessage());
            }

        }
    }

    /**
     * Writes only the common header fields, so the action code CONFIRMARPRE alone distinguishes
     * this order.
     */
    public void ordreConfirmarPre(Tiquet tiquet) {
        if (Params.getInstance().getIdTablet() != 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            try {
                // Crear intercanvi
                Intercanvi intercanvi = new Intercanvi();
                intercanvi.setDataHora(Utils.dataHora());
                intercanvi.setIdTablet(Params.getInstance().getIdTablet());
                intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
                intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
                intercanvi.setAccio("CONFIRMARPRE");
                intercanvi.setEstat("INICIAT");
                intercanvi.setIdTaula(tiquet.getIdTaula());
                intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
                intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
                db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                Log.e("IntercanviDAO", e.getMessage());
            }

        }
    }

    /**
     * Queues IMPRIMIRCUINA with the common header fields plus a print type.
     */
    public void ordreImpressioCuina(Tiquet tiquet) {
        if (Params.getInstance().getIdTablet() != 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            try {
                // Crear intercanvi
                Intercanvi intercanvi = new Intercanvi();
                intercanvi.setDataHora(Utils.dataHora());
                intercanvi.setIdTablet(Params.getInstance().getIdTablet());
                intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
                intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
                intercanvi.setAccio("IMPRIMIRCUINA");
                intercanvi.setEstat("INICIAT");
                intercanvi.setIdTaula(tiquet.getIdTaula());
                intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
                intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
                // The print type is read from Params at call time: "IA" when automatic kitchen
                // printing is on, "IM" otherwise.
                if(Params.getInstance().getImpressioCuinaAuto()) {
                    intercanvi.setTipusAccio("IA");
                } else {
                    intercanvi.setTipusAccio("IM");
                }
                db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                Log.e("IntercanviDAO", e.getMessage());
            }
        }
    }

    /**
     * Like ordreConfirmarPre, only the common header fields plus the action code APARCARTIQUET.
     */
    public void ordreAparcarTiquet(Tiquet tiquet) {
        if (Params.getInstance().getIdTablet() != 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            try {
                // Crear intercanvi
                Intercanvi intercanvi = new Intercanvi();
                intercanvi.setDataHora(Utils.dataHora());
                intercanvi.setIdTablet(Params.getInstance().getIdTablet());
                intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
                intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
                intercanvi.setAccio("APARCARTIQUET");
                intercanvi.setEstat("INICIAT");
                intercanvi.setIdTaula(tiquet.getIdTaula());
                intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
                intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
                db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                Log.e("IntercanviDAO", e.getMessage());
            }
        }
    }

    /**
     * Like ordreConfirmarPre, only the common header fields plus the action code REIMPRIMIRCUINA.
     */
    public void ordreReimpressioCuina(Tiquet tiquet) {
        if (Params.getInstance().getIdTablet() != 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            try {
                // Crear intercanvi
                Intercanvi intercanvi = new Intercanvi();
                intercanvi.setDataHora(Utils.dataHora());
                intercanvi.setIdTablet(Params.getInstance().getIdTablet());
                intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
                intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
                intercanvi.setAccio("REIMPRIMIRCUINA");
                intercanvi.setEstat("INICIAT");
                intercanvi.setIdTaula(tiquet.getIdTaula());
                intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
                intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
                db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                Log.e("IntercanviDAO", e.getMessage());
            }
        }
    }

    /**
     * Queues AVISPLATCUINA for course plat and, in the same transaction, may raise the ticket's
     * last course sent to the kitchen.
     */
    public void ordrePassarPlat(Tiquet tiquet, int plat) {
        if (Params.getInstance().getIdTablet() != 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            try {
                db.beginTransactionNonExclusive();

                // Actualitzem l'últim plat enviat a cuina
                if (plat > tiquet.getUltimPlatCuina()) {
                    tiquet.setUltimPlatCuina(plat);
                    db.update("TIQUETS", tiquet.getContentValues(), "ID=?", new String[]{tiquet.getId().toString()});
                }

                // Crear intercanvi
                Intercanvi intercanvi = new Intercanvi();
                intercanvi.setDataHora(Utils.dataHora());
                intercanvi.setIdTablet(Params.getInstance().getIdTablet());
                intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
                intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
                intercanvi.setAccio("AVISPLATCUINA");
                intercanvi.setEstat("INICIAT");
                intercanvi.setIdTaula(tiquet.getIdTaula());
                intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
                intercanvi.setNPlat(plat);
                intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
                db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("IntercanviDAO", e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Stores the discount id and value on the ticket and queues DESCOMPTETIQUET with the same
     * value, using the discount id as the button code. Both writes share one transaction, so an
     * exception between them leaves neither in the database. The tiquet object keeps the new
     * values either way.
     */
    public void ordreDescompteGlobal(Tiquet tiquet, Descompte dte) {
        if (Params.getInstance().getIdTablet() != 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            try {
                db.beginTransactionNonExclusive();

                // Guardem el descompte al tiquet
                tiquet.setIdDte(dte.getId());
                tiquet.setDte(dte.getValor());
                db.update("TIQUETS", tiquet.getContentValues(), "ID=?", new String[]{tiquet.getId().toString()});

                // Crear intercanvi
                Intercanvi intercanvi = new Intercanvi();
                intercanvi.setDataHora(Utils.dataHora());
                intercanvi.setIdTablet(Params.getInstance().getIdTablet());
                intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
                intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
                intercanvi.setAccio("DESCOMPTETIQUET");
                intercanvi.setEstat("INICIAT");
                intercanvi.setIdTaula(tiquet.getIdTaula());
                intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
                intercanvi.setDescompte(dte.getValor());
                intercanvi.setDescompteCodiBoto(dte.getId());
                intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
                db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("IntercanviDAO", e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * The payment frame trama is stored unchanged in the cobrament field, and nothing here parses
     * or checks it.
     */
    public void ordreCobrar(Tiquet tiquet, String trama) {
        if (Params.getInstance().getIdTablet() != 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            try {
                // Crear intercanvi
                Intercanvi intercanvi = new Intercanvi();
                intercanvi.setDataHora(Utils.dataHora());
                intercanvi.setIdTablet(Params.getInstance().getIdTablet());
                intercanvi.setIdTabletAltaTiquet(tiquet.getIdTablet());
                intercanvi.setIdTiquetTablet(tiquet.getIdTiquet());
                intercanvi.setCobrament(trama);
                intercanvi.setAccio("COBRAR");
                intercanvi.setEstat("INICIAT");
                intercanvi.setIdTaula(tiquet.getIdTaula());
                intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
                intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
                db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                Log.e("IntercanviDAO", e.getMessage());
            }
        }
    }

    /**
     * A login is not tied to any ticket or table, so both ticket ids and the table id are 0. The
     * single insert runs inside its own transaction.
     */
    public void ordreLoginTablet(String versio) {
        if (Params.getInstance().getIdTablet() != 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            try {
                db.beginTransactionNonExclusive();

                // Crear intercanvi
                Intercanvi intercanvi = new Intercanvi();
                intercanvi.setDataHora(Utils.dataHora());
                intercanvi.setIdTablet(Params.getInstance().getIdTablet());
                intercanvi.setIdTabletAltaTiquet(0);
                intercanvi.setIdTiquetTablet(0);
                intercanvi.setAccio("LOGINTABLET");
                intercanvi.setEstat("INICIAT");
                intercanvi.setIdTaula(0);
                intercanvi.setIdOperari(Params.getInstance().getIdOperariActual());
                intercanvi.setPuntDeVenda(Params.getInstance().getIdPuntVenda());
                // The version string is carried in the article id field.
                intercanvi.setIdArticle(versio);
                db.insertWithOnConflict("INTERCANVI", null, intercanvi.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("IntercanviDAO", e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
    }


    /**
     * Reads the highest INTM_DETALL in the remote table. It returns 0 when the table is empty,
     * because MAX yields NULL and that NULL is replaced by 0. It returns null when query gives no
     * result set or reading it throws.
     */
    public static Integer getUltimIntercanvi(MySQLAccess mySQLDirect) {
        Integer ultim = null;
        ResultSet rs = mySQLDirect.query("SELECT MAX(INTM_DETALL) AS ultim FROM INTERCANVITPVMOBIL");
        if (rs != null) {
            try {
                if (rs.next()) {
                    ultim = MySQLAccess.getInt(rs, "ultim");
                    if (ultim == null) {
                        ultim = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // The result set is closed in finally whenever one was returned, even after a
                    // read error.
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return ultim;
    }

    /**
     * Finds the lowest INTM_DETALL among remote rows with INTM_IDTABLET above 0 that are still in
     * state INICIAT, the state every ordre method writes locally. A result of 0 means no such row
     * exists. The catch resets ultim explicitly, so null means no result set or a read error.
     * Callers can therefore tell "nothing pending" (0) apart from "could not tell" (null).
     */
    public static Integer getUltimIntercanviNoProcessat(MySQLAccess mySQLDirect) {
        Integer ultim = null;
        ResultSet rs = mySQLDirect.query("SELECT MIN(INTM_DETALL) as ultim                                     FROM INTERCANVITPVMOBIL                                 WHERE INTM_IDTABLET>0                                      AND INTM_ESTAT='INICIAT'                              ");
        if (rs != null) {
            try {
                if (rs.next()) {
                    ultim = MySQLAccess.getInt(rs, "ultim");
                    if (ultim == null) {
                        ultim = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ultim = null;
            } finally {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return ultim;
    }
}
