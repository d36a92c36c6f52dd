/*
 * Owns the app's single SQLite database file, flyingfeet.db. It creates the full table set, and on
 * any version change in either direction it drops every table and builds them again, so local data
 * does not survive a schema bump. A static instance is made lazily by init() or getInstance().
 * recreate() and check() act on that instance and need it to exist first. Writable handles go
 * through the override that turns on write-ahead logging, which check() also uses, and onUpgrade
 * and onDowngrade share dropAndCreate, which ends by calling onCreate.
 */
package com.galdazo.flyingfeet.etc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galdazo.flyingfeet.MyApplication;
import com.galdazo.flyingfeet.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Used for deleteDatabase, the assets, the database path and the error strings that are
	 * logged.
	 */
	private Context context;
	private static final String DATABASE_NAME = "flyingfeet.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, e.g. a device
	 * holding 92 opening with 93, which here wipes and recreates every table; lowering it calls
	 * onDowngrade with the same effect.
	 */
	private static final int DATABASE_VERSION = 93; // Aqui s'a~di 1 cada cop que
													// es canvii alguna de les
													// taules.

	private static DbHelper instance = null;

	/**
	 * Only records the name and version; SQLiteOpenHelper opens the file, and runs onCreate or
	 * onUpgrade, at the first getReadableDatabase or getWritableDatabase call.
	 */
	public DbHelper() {
		super(MyApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
		this.context = MyApplication.getContext();
	}

	/**
	 * Creates the shared instance if absent; unlike getInstance it is not synchronized and returns
	 * nothing.
	 */
	public static void init() {
		if (instance == null) {
			instance = new DbHelper();
		}
	}

	/**
	 * Wipes the database: closing first releases open handles before deleteDatabase removes the
	 * file, and getReadableDatabase then finds no file, creates it and runs onCreate, leaving
	 * empty tables. Needs init() or getInstance() to have run.
	 */
	public static void recreate() {
		instance.close();
		instance.context.deleteDatabase(DATABASE_NAME);
		instance.getReadableDatabase();
	}

	/**
	 * Opens a fresh writable handle and returns SQLite's integrity check result. Only exceptions
	 * while opening or checking are retried, up to three tries with Utils.sleep(1000) between
	 * them; a check that runs and reports false is returned at once without a retry.
	 */
	public static boolean check() {
		boolean bolRet = false;
		int i = 3;

		while (i > 0) {
			try {
				// Closing first makes the next call open the file anew rather than reuse a cached
				// handle, so the open itself is tested.
				instance.close();
				SQLiteDatabase bd = instance.getWritableDatabase();

				bolRet = bd.isDatabaseIntegrityOk();

				return bolRet;
			} catch (Exception e) {
				// i counts the remaining tries, 3, 2, 1; when it reaches 0 the loop ends and false
				// is returned below.
				i--;
				Utils.sleep(1000);
			}
		}

		return false;
	}

	/**
	 * Copies the asset of the same name onto the database file path in 1024-byte chunks; read
	 * returns -1 at end of stream, which stops the loop.
	 */
	@SuppressLint("SdCardPath")
	private void copyDemoDb() throws IOException {
		InputStream myInput = context.getAssets().open(DATABASE_NAME);
		Log.i("copyDemoDb", context.getDatabasePath(DATABASE_NAME).getAbsolutePath());

		OutputStream myOutput = new FileOutputStream(context.getDatabasePath(DATABASE_NAME).getAbsolutePath());

		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls on this path yield a single helper; it
	 * returns the same object that init, recreate and check use.
	 */
	public static synchronized DbHelper getInstance() {
		if (instance == null) {
			instance = new DbHelper();
		}

		return instance;
	}

	/**
	 * Every writable open turns on write-ahead logging, letting readers proceed while a write is
	 * in progress; the boolean result of enableWriteAheadLogging is not checked.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase bd = null;

		bd = super.getWritableDatabase();

		bd.enableWriteAheadLogging();

		return bd;
	}

	/**
	 * Delegates without the write-ahead logging step that getWritableDatabase adds.
	 */
	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase bd = null;

		bd = super.getReadableDatabase();

		return bd;
	}

	/**
	 * Called by SQLiteOpenHelper when the file has no schema yet, and by dropAndCreate after the
	 * drops. Tables with AUTOINCREMENT never reuse an id after a deletion, while those with no
	 * primary key, such as MENJADORS, TERMINALS and DESCOMPTES, accept duplicate ID rows. Any
	 * table added here must also be dropped in dropAndCreate, or the next upgrade's CREATE TABLE
	 * fails on the table that is still there.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(DbHelper.class.getName(), "onCreate");
		// One try block covers every table: if one statement fails, the error is logged and
		// rethrown, so the open fails and the version is not marked current with a partial schema.
		try {
			db.execSQL("CREATE TABLE FLYLOGS(ID INTEGER PRIMARY KEY AUTOINCREMENT, DATAHORA TEXT, TAG TEXT, MSG TEXT)");
			db.execSQL("CREATE TABLE OPERARIS(IDOPERARI INTEGER PRIMARY KEY, NOM TEXT, ALIAS TEXT, CONTRASENYA TEXT, PERMISTAULES TEXT)");
			db.execSQL("CREATE TABLE ARTICLES(ID INTEGER PRIMARY KEY AUTOINCREMENT, IDARTICLE TEXT, DESCRIPCIO TEXT, PREU1 DECIMAL, PREU2 DECIMAL, PREU3 DECIMAL, PREU4 DECIMAL, PREU5 DECIMAL, IDCOMPLEMENT INTEGER, TIPUS TEXT, DEMANARPREU TEXT, IDCOMPLEMENTPARE INTEGER, ARTICLEPES TEXT)");
			db.execSQL("CREATE TABLE BOTONERES(ID INTEGER PRIMARY KEY, DESCRIPCIO TEXT)");
			db.execSQL("CREATE TABLE GRUPSTPV(ID INTEGER PRIMARY KEY, IDBOTONERA INTEGER, IDARTICLE TEXT, DESCRIPCIO TEXT, DESCRIPCIOCURTA1 TEXT, DESCRIPCIOCURTA2 TEXT, DESCRIPCIOCURTA3 TEXT, PARE INTEGER, NIVELL INTEGER, CARPETA TEXT, IMATGE TEXT, ORDRE INTEGER, PLATFIX INTEGER, TARIFAPREDETERMINADA TEXT, PREU1 DECIMAL, PREU2 DECIMAL, PREU3 DECIMAL, PREU4 DECIMAL, PREU5 DECIMAL, IDCOMPLEMENT INTEGER, COLOR INTEGER, COLORTEXT INTEGER, IMPRESSORACUINA TEXT)");
			db.execSQL("CREATE TABLE TIQUETS(ID INTEGER PRIMARY KEY AUTOINCREMENT, IDTABLET INTEGER, IDTIQUET INTEGER, IDTAULA INTEGER, ESTAT TEXT, ULTIMPLATCUINA INTEGER, IDTEXT TEXT, IDOPERARI INTEGER, IDDTE INTEGER, DTE DECIMAL, ESBORRAT INTEGER, COMENSALS INTEGER, CANVICOMENSALS INTEGER, PRECOMANDA INTEGER, IMPRESSIOPENDENT INTEGER, MULTITIQUET INTEGER)");
			db.execSQL("CREATE TABLE DETALLTIQUETS(ID INTEGER PRIMARY KEY AUTOINCREMENT, IDTABLET INTEGER, IDDETALLTIQUET INTEGER, IDGESTIO INTEGER, IDTIQUET INTEGER, IDARTICLE TEXT, IDGRUPTPV INTEGER, IDFAMILIA INTEGER, DESCRIPCIO TEXT, QUANTITAT DECIMAL, PREU DECIMAL, ORDREPLAT INTEGER, IDOPERARI INTEGER, APARCAT INTEGER, COMPROVANTIMPRES INTEGER, INVITACIO INTEGER, DESCOMPTE DECIMAL, IDLINIAMENUPARE INTEGER, IDCOMBINATTIQUET INTEGER, NTARIFA TEXT, IDMENUPARETABLET INTEGER, ORDRECADIRA INTEGER)");
			db.execSQL("CREATE TABLE MENJADORS(ID INTEGER, NOM TEXT, COLORESTATLLIURE INTEGER, COLORESTATOCUPAT INTEGER, COLORESTATCOMPROVANT INTEGER, COLORESTATCOMPTE INTEGER, TARIFA TEXT, IDEXTARIFAFRANJAHORARIA TEXT)");
			db.execSQL("CREATE TABLE TAULES(ID INTEGER PRIMARY KEY, NUMTAULA INTEGER, IDMENJADOR INTEGER, DESCRIPCIO TEXT, IMATGE TEXT, TARIFA TEXT, X INTEGER, Y INTEGER, AMPLADA INTEGER, ALCADA INTEGER, DEMANARCOMENSALS TEXT, ARTICLEAUTOMATIC TEXT, IDTAULAAJUNTADA INTEGER)");
			db.execSQL("CREATE TABLE INTERCANVI(ID INTEGER PRIMARY KEY AUTOINCREMENT, DATAHORA TEXT, IDTABLET INTEGER, IDTABLETALTATIQUET INTEGER, IDTIQUETTABLET INTEGER, IDTABLETALTALINIA INTEGER, IDTABLETLINIA INTEGER, ACCIO TEXT, ESTAT TEXT, IDTAULA INTEGER, QUANTITAT DECIMAL, IDARTICLE TEXT, PREU DECIMAL, IDOPERARI INTEGER, IDTERMINAL INTEGER, COMPLEMENTS TEXT, IDTABLETPARAM INTEGER, ARTICLEGUIO TEXT, NPLAT INTEGER, GRUPTPVARTICLE INTEGER, COBRAMENT TEXT, TEXTARTICLE TEXT, INVITACIO TEXT, DESCOMPTE DECIMAL, IDTAULA2 INTEGER, IMPRESCUINA TEXT, DESCOMPTECODIBOTO INTEGER, PARE INTEGER, NTARIFA TEXT, PUNTDEVENDA INTEGER, PARETABLET INTEGER, NCADIRA INTEGER, TIPUSACCIO TEXT, OBSERVACIONS TEXT, PRECOMANDA TEXT, BOTOTPV INTEGER, IDTABLETALTATIQUET2 INTEGER, IDTIQUETTABLET2 INTEGER, MULTITIQUET TEXT)");
			db.execSQL("CREATE TABLE TERMINALS(ID INTEGER, NOM TEXT, IDBOTONERA INTEGER, IMPRIMIRTPV TEXT, IDBOTONERACOBRAR INTEGER, TARIFA TEXT, IDARTICLEAUTO TEXT, MENJADORDEFECTE INTEGER, HORARIBOTONERES TEXT, IMPRIMIRCUINAALCOBRAR TEXT)");
			db.execSQL("CREATE TABLE COMPLEMENTS(ID INTEGER PRIMARY KEY, IDCOMPLEMENTARTICLE INTEGER, TIPUS TEXT, NOM TEXT, OBLIGAT TEXT, MIDA INTEGER, VALORDEFECTETEXT TEXT, VALORDEFECTEBOOLEA TEXT, COLORNOSELECCIONAT INTEGER, MAXSELECCIONATSLLISTA INTEGER, VARIACIOPREU DECIMAL, ORDENACIO DECIMAL, MOSTRAR TEXT)");
			db.execSQL("CREATE TABLE DETALLSCOMPLEMENTS(ID INTEGER PRIMARY KEY, IDDETALLCOMPLEMENTARTICLE INTEGER, DESCRIPCIO TEXT, DEFECTE TEXT, VARIACIOPREU DECIMAL, ORDENACIO DECIMAL)");
			db.execSQL("CREATE TABLE COMPLEMENTSTIQUETS(ID INTEGER PRIMARY KEY AUTOINCREMENT, IDTIQUET INTEGER, IDDETALLTIQUET INTEGER, IDCOMPLEMENT INTEGER, IDDETALLCOMPLEMENT INTEGER, TEXTCOMPLEMENT TEXT, ESTAT INTEGER, VARIACIOPREU DECIMAL, IDCOMBINATTIQUET INTEGER)");
			db.execSQL("CREATE TABLE PARAMETRES(ID INTEGER PRIMARY KEY, IDMENJADORINICI INTEGER, MOSTRARCOMPLEMENTS TEXT, UTILITZARPLATS TEXT, COBROOBLIGAT TEXT, BLOQUEIGNIVELLS TEXT, DEMANARCOMENSALS TEXT, MULTITIQUET TEXT, NTARIFES INTEGER, NOMTARIFA1 TEXT, NOMTARIFA2 TEXT, NOMTARIFA3 TEXT, NOMTARIFA4 TEXT, NOMTARIFA5 TEXT, TARIFACLIENT TEXT, UTILITZARCADIRES TEXT, VERSIOPRIGEST TEXT, IDCOMPLEMENT INTEGER, IMPRESCUINATRASPAS TEXT)");
			db.execSQL("CREATE TABLE COMBINATS(ID INTEGER PRIMARY KEY AUTOINCREMENT, IDDETALL INTEGER, IDARTICLE TEXT, NIVELL INTEGER, DESCRIPCIONIVELL TEXT, IDARTICLESECUNDARI TEXT, DESCRIPCIOARTICLE TEXT, VARIACIOPREU DECIMAL, AUTOMATIC TEXT, OBLIGATORI TEXT, MAXIMARTICLES INTEGER, ARTICLEAUTOMATIC TEXT, SORTIDAAUTOMATICA TEXT)");
			db.execSQL("CREATE TABLE COMBINATSTIQUET(ID INTEGER PRIMARY KEY AUTOINCREMENT, IDTIQUET INTEGER, IDDETALLTIQUET INTEGER, IDCOMBINAT INTEGER, SELECCIONAT INTEGER, VARIACIOPREU DECIMAL, QUANTITATMENU INTEGER, NIVELLMENU INTEGER, APARCAT INTEGER)");
			db.execSQL("CREATE TABLE BOTONSCOBRAMENT(ID INTEGER, DESCRIPCIO TEXT, IMATGE TEXT, TIPUS TEXT, POSICIO INTEGER, IDBOTONERACOBRAR INTEGER)");
			db.execSQL("CREATE TABLE NOPERMISOS(ID INTEGER PRIMARY KEY AUTOINCREMENT, IDOPERARI INTEGER, IDPERMIS INTEGER)");
			db.execSQL("CREATE TABLE DESCOMPTES(ID INTEGER, DESCRIPCIO TEXT, IMATGE TEXT, VALOR DECIMAL, IDTERMINAL INTEGER)");
			db.execSQL("CREATE TABLE PUNTSDEVENDA(ID INTEGER PRIMARY KEY, NOM TEXT)");
			db.execSQL("CREATE TABLE DETALLEXCEPCIONSTARIFAFRANJAHORARIA(ID INTEGER PRIMARY KEY, IDEXTARIFAFRANJAHORARIA TEXT, DIASETMANA INTEGER, HORAINICI TEXT, HORAFI TEXT, TARIFA TEXT)");
			db.execSQL("CREATE TABLE OPERARISTAULES(IDOPERARI INTEGER, IDTAULA INTEGER)");
			// Keyed by NOM, so there is one counter row per name and a second insert with the same
			// name is rejected.
			db.execSQL("CREATE TABLE COMPTADORS(NOM TEXT PRIMARY KEY, COMPTADOR INTEGER)");
			db.execSQL("CREATE TABLE HORARIBOTONERES(ID INTEGER PRIMARY KEY, HORARIBOTONERA TEXT, DIASETMANA TEXT, HORAINICI TEXT, HORAFI TEXT, IDBOTONERA INTEGER)");
			db.execSQL("CREATE TABLE TABLETS(CODI INTEGER PRIMARY KEY, DESCRIPCIO TEXT)");
			db.execSQL("CREATE TABLE TEXTAVISOS(CODI INTEGER PRIMARY KEY, AVIS TEXT)");
			db.execSQL("CREATE TABLE BOTONSAVISOS(CODI INTEGER PRIMARY KEY, DESCRIPCIO TEXT)");
			db.execSQL("CREATE TABLE DETALLBOTONSAVISOS(BOTOAVIS INTEGER KEY, TIPUS TEXT, CODI TEXT)");
			db.execSQL("CREATE TABLE AVISOSPENDENTS(ID INTEGER PRIMARY KEY AUTOINCREMENT, CODIBOTO INTEGER, MSDATA INTEGER)");

		} catch (Exception e) {
			Log.e(DbHelper.class.getName(), context.getString(R.string.error_creant_la_base_de_dades), e);
			throw e;
		}
	}

	/**
	 * No migration: oldVersion and newVersion are ignored and every table's data is discarded,
	 * whatever the gap between the versions.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropAndCreate(db);
	}

	/**
	 * Overriding this avoids SQLiteOpenHelper's default, which throws on a downgrade; installing a
	 * build with a lower DATABASE_VERSION instead wipes and recreates the tables.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropAndCreate(db);
	}

	/**
	 * Drops the same tables onCreate creates, in the same order, then rebuilds them. A failing
	 * DROP is only logged, but onCreate still runs and throws when it meets the table left behind,
	 * so the error still surfaces.
	 */
	private void dropAndCreate(SQLiteDatabase db) {
		try {
			// IF EXISTS lets an upgrade from a version that lacked a table still drop the ones after
			// it; onCreate in finally still runs.
			db.execSQL("DROP TABLE IF EXISTS FLYLOGS");
			db.execSQL("DROP TABLE IF EXISTS OPERARIS");
			db.execSQL("DROP TABLE IF EXISTS ARTICLES");
			db.execSQL("DROP TABLE IF EXISTS BOTONERES");
			db.execSQL("DROP TABLE IF EXISTS GRUPSTPV");
			db.execSQL("DROP TABLE IF EXISTS TIQUETS");
			db.execSQL("DROP TABLE IF EXISTS DETALLTIQUETS");
			db.execSQL("DROP TABLE IF EXISTS MENJADORS");
			db.execSQL("DROP TABLE IF EXISTS TAULES");
			db.execSQL("DROP TABLE IF EXISTS INTERCANVI");
			db.execSQL("DROP TABLE IF EXISTS TERMINALS");
			db.execSQL("DROP TABLE IF EXISTS COMPLEMENTS");
			db.execSQL("DROP TABLE IF EXISTS DETALLSCOMPLEMENTS");
			db.execSQL("DROP TABLE IF EXISTS COMPLEMENTSTIQUETS");
			db.execSQL("DROP TABLE IF EXISTS PARAMETRES");
			db.execSQL("DROP TABLE IF EXISTS COMBINATS");
			db.execSQL("DROP TABLE IF EXISTS COMBINATSTIQUET");
			db.execSQL("DROP TABLE IF EXISTS BOTONSCOBRAMENT");
			db.execSQL("DROP TABLE IF EXISTS NOPERMISOS");
			db.execSQL("DROP TABLE IF EXISTS DESCOMPTES");
			db.execSQL("DROP TABLE IF EXISTS PUNTSDEVENDA");
			db.execSQL("DROP TABLE IF EXISTS DETALLEXCEPCIONSTARIFAFRANJAHORARIA");
			db.execSQL("DROP TABLE IF EXISTS OPERARISTAULES");
			db.execSQL("DROP TABLE IF EXISTS COMPTADORS");
			db.execSQL("DROP TABLE IF EXISTS HORARIBOTONERES");
			db.execSQL("DROP TABLE IF EXISTS TABLETS");
			db.execSQL("DROP TABLE IF EXISTS TEXTAVISOS");
			db.execSQL("DROP TABLE IF EXISTS BOTONSAVISOS");
			db.execSQL("DROP TABLE IF EXISTS DETALLBOTONSAVISOS");
			db.execSQL("DROP TABLE IF EXISTS AVISOSPENDENTS");

		} catch (Exception e) {
			// Not rethrown here; the outcome of the finally block's onCreate decides whether the
			// open succeeds.
			Log.e(DbHelper.class.getName(), context.getString(R.string.error_actualitzant_la_base_de_dades), e);
		} finally {
			onCreate(db);
		}
	}
}
