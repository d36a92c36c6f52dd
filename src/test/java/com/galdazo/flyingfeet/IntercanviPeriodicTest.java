package com.galdazo.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdazo.flyingfeet.etc.DbHelper;
import com.galdazo.flyingfeet.etc.KV;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.SyncService;
import com.galdazo.flyingfeet.model.FlyLog;
import com.galdazo.flyingfeet.model.FlyLogDAO;
import com.galdazo.flyingfeet.model.GrupTPV;
import com.galdazo.flyingfeet.model.Intercanvi;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.Operari;
import com.galdazo.flyingfeet.model.TiquetDAO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Job 12 (SyncService, SyncPeriodica) and job 16 (MyApplication's screen receiver). */
public class IntercanviPeriodicTest extends ProvaBase {

	private int abans;

	@Override
	public void preparar() throws Exception {
		super.preparar();
		abans = Integer.parseInt(valor("SELECT IFNULL(MAX(INTM_DETALL),0) FROM INTERCANVITPVMOBIL"));
	}

	/** What the tablets (1 and 2) and the stand-in till (0) of these tests wrote is taken away. */
	@After
	public void desfer() throws Exception {
		executar("DELETE FROM INTERCANVITPVMOBIL WHERE INTM_DETALL > " + abans + " AND INTM_IDTABLET IN (0, 1, 2)");
	}

	/** iniciarSessio, but loads the login when the initial sync ended inside setup(), before the licence was set. */
	private SwipeActivity entrar(int idOperari, String contrasenya) throws Exception {
		MainActivity main = arrencar(true);
		if (!main.findViewById(R.id.login_btOK).isEnabled()) {
			Method carregar = MainActivity.class.getDeclaredMethod("carregarLogin");
			carregar.setAccessible(true);
			carregar.invoke(main);
		}
		Spinner operaris = (Spinner) main.findViewById(R.id.login_spOperari);
		for (int i = 0; i < operaris.getCount(); i++) {
			if (((Operari) operaris.getItemAtPosition(i)).getIdOperari() == idOperari) {
				operaris.setSelection(i);
			}
		}
		((EditText) main.findViewById(R.id.login_etContrasenya)).setText(contrasenya);
		main.findViewById(R.id.login_btOK).performClick();
		esperar(() -> shadowOf(main).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(SwipeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Runs once the periodic exchange that the screens start (SyncService), and delivers its broadcasts. */
	private void intercanvi() throws Exception {
		Robolectric.buildService(SyncService.class, new Intent(context, SyncService.class)).create().startCommand(0, 1);
		esperarFils();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the table at this position of the tables list, then the button of this article. */
	private void demanar(SwipeActivity swipe, int taula, String article) {
		((ListView) swipe.findViewById(R.id.taules_lvTaules)).performItemClick(null, taula, 0);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) swipe.findViewById(R.id.productes_gvBotonera);
		ListAdapter botons = grid.getAdapter();
		for (int i = 0; i < botons.getCount(); i++) {
			GrupTPV boto = (GrupTPV) botons.getItem(i);
			if (article.equals(boto.getIdArticle())) {
				botons.getView(i, null, grid).findViewWithTag(boto).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no button " + article);
	}

	private static String servidor(String camp, String condicio) throws Exception {
		return valor("SELECT " + camp + " FROM INTERCANVITPVMOBIL WHERE " + condicio + " ORDER BY INTM_DETALL DESC LIMIT 1");
	}

	private static boolean logat(String tag, String text) {
		for (FlyLog log : new FlyLogDAO().list()) {
			if (log.getTag().equals(tag) && log.getMsg().contains(text)) {
				return true;
			}
		}
		return false;
	}

	private void pantalla(String accio) {
		context.sendBroadcast(new Intent(accio));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void preferencia(String clau, String valor) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(clau, valor).commit();
	}

	@Test
	public void anOrderTakenOnTheTabletReachesTheTillThroughSyncService() throws Exception {
		SwipeActivity swipe = entrar(1, "1111");
		demanar(swipe, 0, "CAFE");
		swipe.onBackPressed();
		esperarFils();
		intercanvi();

		assertTrue(new IntercanviDAO().list().isEmpty());
		String meva = "INTM_DETALL > " + abans + " AND INTM_IDTABLET = 1 AND INTM_ACCIO = 'CANVIARTIQUET' AND INTM_ARTICLE = 'CAFE'";
		assertEquals("1|1|1.0000|1.4000|1|1|1|113|NL|INICIAT|1", servidor("CONCAT_WS('|', INTM_IDTABLETALTATIQUET, INTM_IDTAULA,"
				+ " INTM_QUANTITAT, INTM_PREU, INTM_OPERARI, INTM_TERMINAL, INTM_NPLAT, INTM_BOTOTPV, INTM_TIPUSACCIO, INTM_ESTAT,"
				+ " INTM_PUNTDEVENDA)", meva));
		assertNotNull(servidor("INTM_DETALL", "INTM_DETALL > " + abans + " AND INTM_IDTABLET = 1 AND INTM_ACCIO = 'APARCARTIQUET'"));
	}
}
