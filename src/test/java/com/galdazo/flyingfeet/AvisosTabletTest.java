package com.galdazo.flyingfeet;

import com.galdazo.flyingfeet.etc.AvisosTablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.galdazo.flyingfeet.model.AvisPendentDAO;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Assume;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

/** Alerts between tablets (job 15) through mosquitto on 127.0.0.1:4410 (stubs/start.sh). */
public class AvisosTabletTest extends ProvaBase {

	/** Button 1 "Tablet Terrassa" alerts tablet 2; button 2 "Encarregada" alerts waiter 1 (stubs/prigest/data.sql). */
	private static final int BOTO_TABLET2 = 1;

	/** Tablet 1 sends from the tables page to tablet 2, a second program started in its own JVM (the other tablet). */
	@Test
	public void alertToTablet2IsNotifiedThereAndItsAcknowledgementClearsThePending() throws Exception {
		Process tablet2 = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Drobolectric.usePreinstrumentedJars=false", "-Dtablet=2", "-cp", System.getProperty("java.class.path"),
				"org.junit.runner.JUnitCore", AvisosTabletTest.class.getName()).redirectErrorStream(true).start();
		try {
			BufferedReader sortida = new BufferedReader(new InputStreamReader(tablet2.getInputStream()));
			entrar(1, "1111");
			for (String linia = ""; !"TABLET2 LLESTA".equals(linia); linia = sortida.readLine()) {
				assertTrue("tablet 2 did not start", linia != null);
			}
			Dialog avisos = enviar(BOTO_TABLET2, 1);
			assertEquals(context.getString(R.string.av_s_enviat), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			assertEquals(1, new AvisPendentDAO().list(BOTO_TABLET2).size());
			assertEquals("1", pendents(avisos, 0));

			esperar(() -> new AvisPendentDAO().list(BOTO_TABLET2).isEmpty());
			assertEquals("0", pendents(avisos, 0));
			assertEquals(0, tablet2.waitFor());
		} finally {
			tablet2.destroy();
		}
	}

	/** Tablet 2's side of the round trip, run only in the JVM that the test above starts. */
	@Test
	public void tablet2() throws Exception {
		Assume.assumeTrue("2".equals(System.getProperty("tablet")));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_aplicacio_id_tablet", "2").commit();
		entrar(2, "2222");
		System.out.println("TABLET2 LLESTA");
		esperar(() -> !notificacions().isEmpty());
		assertEquals("Plats a punt per servir", notificacions().get(0).extras.getString(Notification.EXTRA_TEXT));
		Thread.sleep(3000);
		obrir(notificacions().get(0));
		Thread.sleep(2000);
	}

	/** Alerts for another tablet, for another waiter, or malformed, give no notification; the next good one does. */
	@Test
	public void alertsForOthersAndMalformedOnesAreIgnored() throws Exception {
		entrar(1, "1111");
		MqttClient altra = new MqttClient("tcp://127.0.0.1:4410", "prova-avisos-" + System.nanoTime(), null);
		altra.connect();
		for (String avis : new String[] { "A:2:7:T:2:per a la 2", "A:2:8:O:3:per a la Marta", "A:2:9:T:1",
				"A:2:x:T:1:sense id", "R:1:no-es-un-id", "Z:2:10:T:1:tipus", "A:2:11:O:1:per a l'Anna" }) {
			altra.publish("flyingfeet/avisos", avis.getBytes("UTF-8"), 1, false);
		}
		altra.disconnect();
		esperar(() -> !notificacions().isEmpty());
		Thread.sleep(500);
		esperar(() -> true);
		assertEquals(1, notificacions().size());
		assertEquals("per a l'Anna", notificacions().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	/** Without the broker the alert is refused: the error shown and nothing left pending. */
	@Test
	public void sendingWhileDisconnectedIsRefused() throws Exception {
		shadowOf((Application) context).declareComponentUnbindable(new ComponentName(context, MqttService.class));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_aplicacio_avisos_tablets", true).commit();
		sessio(1, "1111").findViewById(R.id.taules_btAvisos).performClick();
		enviar(BOTO_TABLET2, 1);
		assertEquals(context.getString(R.string.error_l_av_s_no_s_ha_pugut_enviar_),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(new AvisPendentDAO().list(BOTO_TABLET2).isEmpty());
	}

	/** Logs in with alerts on, doing the host's part of binding Paho's MqttService, until connected to the broker. */
	private void entrar(int idOperari, String contrasenya) throws Exception {
		MqttService servei = Robolectric.buildService(MqttService.class).create().get();
		shadowOf((Application) context).setComponentNameAndServiceForBindService(
				new ComponentName(context, MqttService.class), servei.onBind(new Intent()));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_aplicacio_avisos_tablets", true).commit();
		sessio(idOperari, contrasenya).findViewById(R.id.taules_btAvisos).performClick();
		esperar(() -> AvisosTablet.send("P:proves"));
	}

	/**
	 * ProvaBase.iniciarSessio, started again when the initial sync ended inside the activity's set-up, before
	 * arrencar set the licence (a race of the shared helper, seen here): the start screen then has no waiters.
	 */
	private SwipeActivity sessio(int idOperari, String contrasenya) throws Exception {
		MainActivity main = arrencar(true);
		while (((android.widget.Spinner) main.findViewById(R.id.login_spOperari)).getCount() == 0) {
			main = arrencar(true);
		}
		android.widget.Spinner operaris = (android.widget.Spinner) main.findViewById(R.id.login_spOperari);
		for (int i = 0; i < operaris.getCount(); i++) {
			if (((com.galdazo.flyingfeet.model.Operari) operaris.getItemAtPosition(i)).getIdOperari() == idOperari) {
				operaris.setSelection(i);
			}
		}
		((android.widget.EditText) main.findViewById(R.id.login_etContrasenya)).setText(contrasenya);
		main.findViewById(R.id.login_btOK).performClick();
		MainActivity inici = main;
		esperar(() -> shadowOf(inici).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(SwipeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** In the alerts dialog open on the tables page: the button, then the text at that position, then Send. */
	private Dialog enviar(int codiBoto, int posicioText) throws Exception {
		Dialog avisos = ShadowDialog.getLatestDialog();
		fila(avisos, R.id.dialog_avisos_lvBotons, codiBoto - 1).findViewById(R.id.item_avis_btBoto).performClick();
		esperar(() -> ShadowDialog.getLatestDialog() != avisos);
		Dialog text = ShadowDialog.getLatestDialog();
		fila(text, R.id.dialog_avisos_text_lvTexts, posicioText).performClick();
		text.findViewById(R.id.dialog_avisos_text_btEnviar).performClick();
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return avisos;
	}

	private static String pendents(Dialog avisos, int posicio) {
		return ((Button) fila(avisos, R.id.dialog_avisos_lvBotons, posicio).findViewById(R.id.item_avis_btBotoPendents)).getText().toString();
	}

	private static View fila(Dialog dialeg, int idLlista, int posicio) {
		View decor = dialeg.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1280, 800);
		ListView llista = (ListView) dialeg.findViewById(idLlista);
		return llista.getChildAt(posicio - llista.getFirstVisiblePosition());
	}

	private List<Notification> notificacions() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Opens the notification as the user does: its content intent starts AvisRebutActivity. */
	private void obrir(Notification notificacio) throws Exception {
		Robolectric.buildActivity(AvisRebutActivity.class, shadowOf(notificacio.contentIntent).getSavedIntent()).setup();
		esperar(() -> true);
	}
}
