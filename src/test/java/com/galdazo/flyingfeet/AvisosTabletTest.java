package com.galdazo.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.TextView;

import com.galdazo.flyingfeet.etc.AvisosTablet;
import com.galdazo.flyingfeet.model.AvisPendentDAO;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.experimental.categories.IncludeCategories;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;

/** Alerts between tablets (job 15) through mosquitto on 127.0.0.1:4410 (stubs/start.sh). */
public class AvisosTabletTest extends ProvaBase {

	/** Button "Tablet Terrassa" (code 1) alerts tablet 2 (stubs/prigest/data.sql). */
	private static final String TABLET2 = "Tablet Terrassa";
	private static final String TEXT = "Plats a punt per servir";

	/** Tablet 1 sends from the tables page to tablet 2, the program started in a second JVM (the other tablet). */
	@Test
	public void alertToTablet2IsNotifiedThereAndItsAcknowledgementClearsThePending() throws Exception {
		// A second JVM on the same class path runs only the Tablet2 category. Its stderr is merged
		// into the output read below.
		Process tablet2 = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Drobolectric.usePreinstrumentedJars=false", "-cp", System.getProperty("java.class.path"),
				"org.junit.runner.JUnitCore", "--filter=" + IncludeCategories.class.getName() + "=" + Tablet2.class.getName(),
				AvisosTabletTest.class.getName()).redirectErrorStream(true).start();
		try {
			BufferedReader sortida = new BufferedReader(new InputStreamReader(tablet2.getInputStream(), "UTF-8"));
			entrar(1, "1111");
			// Tablet 2 must be ready before the send. An earlier alert would go before it listens.
			assertEquals("TABLET2 LLESTA", linia(sortida, "TABLET2 "));
			Dialog avisos = ShadowDialog.getLatestDialog();
			enviar(TABLET2, TEXT);
			assertEquals(context.getString(R.string.av_s_enviat), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			assertEquals(1, new AvisPendentDAO().list(1).size());
			// The button counts the alert as pending until its acknowledgement arrives.
			assertEquals("1", pendents(avisos, TABLET2));

			assertEquals("TABLET2 NOTIFICACIO " + TEXT, linia(sortida, "TABLET2 "));
			esperar(() -> "0".equals(pendents(avisos, TABLET2)));
			assertTrue(new AvisPendentDAO().list(1).isEmpty());
			// Closing its stdin ends tablet 2's System.in.read, so it can finish and exit 0.
			tablet2.getOutputStream().close();
			assertEquals(0, tablet2.waitFor());
		} finally {
			// The finally ensures a failed assertion never leaves the second JVM running.
			tablet2.destroy();
		}
	}

	/** Picks tablet2() alone for the second JVM, run by JUnitCore itself: no frame of ours on its main thread, which esperarFils would wait for. */
	public interface Tablet2 {
	}

	/** Tablet 2's side: logged in, it shows the alert as a notification, opened, it acknowledges; run only in the second JVM (the pom leaves its category out). */
	@Test
	@Category(Tablet2.class)
	public void tablet2() throws Exception {
		// The tablet id 2 is what makes the alerts addressed to tablet 2 land here.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_aplicacio_id_tablet", "2").commit();
		entrar(2, "2222");
		System.out.println("TABLET2 LLESTA");
		esperar(() -> !notificacions().isEmpty());
		System.out.println("TABLET2 NOTIFICACIO " + notificacions().get(0).extras.getString(Notification.EXTRA_TEXT));
		// Opening the notification's intent is what sends the acknowledgement back.
		Robolectric.buildActivity(AvisRebutActivity.class, shadowOf(notificacions().get(0).contentIntent).getSavedIntent()).setup();
		System.in.read(); // until tablet 1 has had its acknowledgement
	}

	/**
	 * Alerts for another tablet, for another waiter, or malformed, give no notification; the good ones that follow
	 * do, each opening on its own alert's acknowledgement.
	 */
	@Test
	public void alertsForOthersAndMalformedOnesAreIgnored() throws Exception {
		entrar(1, "1111");
		// A client id unique to each run keeps the broker from dropping another client connected
		// under the same id.
		MqttClient altra = new MqttClient("tcp://127.0.0.1:4410", "prova-avisos-" + System.nanoTime(), null);
		altra.connect();
		// Of these eight, only the ones with ids 11 and 12 should give a notification.
		for (String avis : new String[] { "A:2:7:T:2:per a la 2", "A:2:8:O:3:per a la Marta", "A:2:9:T:1",
				"A:2:x:T:1:sense id", "R:1:no-es-un-id", "Z:2:10:T:1:tipus", "A:2:11:O:1:per a l'Anna", "A:2:12:T:1:per a la 1" }) {
			// QoS 1 and not retained, so later subscribers never get these.
			altra.publish("flyingfeet/avisos", avis.getBytes("UTF-8"), 1, false);
		}
		altra.disconnect();
		esperar(() -> notificacions().size() >= 2);
		// A sorted set makes the check independent of arrival order.
		java.util.Set<String> rebuts = new java.util.TreeSet<>();
		for (Notification notificacio : notificacions()) {
			rebuts.add(notificacio.extras.getString(Notification.EXTRA_TEXT) + " " + shadowOf(notificacio.contentIntent).getSavedIntent().getStringExtra("id"));
		}
		assertEquals("[per a l'Anna 11, per a la 1 12]", rebuts.toString());
	}

	/** Without the broker the alert is refused: the error shown and nothing left pending. */
	@Test
	public void sendingWhileDisconnectedIsRefused() throws Exception {
		// Binding MqttService fails, so the program never reaches the broker.
		shadowOf((Application) context).declareComponentUnbindable(new ComponentName(context, MqttService.class));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_aplicacio_avisos_tablets", true).commit();
		iniciarSessio(1, "1111").findViewById(R.id.taules_btAvisos).performClick();
		enviar(TABLET2, TEXT);
		assertEquals(context.getString(R.string.error_l_av_s_no_s_ha_pugut_enviar_),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(new AvisPendentDAO().list(1).isEmpty());
	}

	/**
	 * Disconnects the program's MQTT client, this test's or an earlier test's, and drops its receiver: every test's
	 * client has the same handle, so the broadcasts of one (its disconnection) would reach the next one's.
	 */
	@After
	public void soltar() throws Exception {
		Field camp = AvisosTablet.class.getDeclaredField("client");
		camp.setAccessible(true);
		// Reflection reads the private client. There is none before the first login.
		MqttAndroidClient client = AvisosTablet.getInstance() == null ? null : (MqttAndroidClient) camp.get(AvisosTablet.getInstance());
		if (client != null && client.isConnected()) {
			IMqttToken fi = client.disconnect();
			esperar(fi::isComplete);
		}
		if (client != null) {
			// The receiver is dropped even when the client is already disconnected.
			client.unregisterResources();
		}
	}

	/** Logs in with alerts on, doing the host's part of binding Paho's MqttService, until the program can send (a "P:" nobody reads). */
	private void entrar(int idOperari, String contrasenya) throws Exception {
		// Any earlier client is released first, so its broadcasts cannot reach this login.
		soltar();
		// Robolectric does not bind services itself, so this service instance is what bindService
		// hands back.
		MqttService servei = Robolectric.buildService(MqttService.class).create().get();
		shadowOf((Application) context).setComponentNameAndServiceForBindService(
				new ComponentName(context, MqttService.class), servei.onBind(new Intent()));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_aplicacio_avisos_tablets", true).commit();
		iniciarSessio(idOperari, contrasenya).findViewById(R.id.taules_btAvisos).performClick();
		// Sending succeeds only once connected, so esperar retries it until then.
		esperar(() -> AvisosTablet.send("P:proves"));
	}

	/** In the alerts dialog open on the tables page: the button, then the text, then Send. */
	private void enviar(String boto, String text) throws Exception {
		Dialog avisos = ShadowDialog.getLatestDialog();
		fila(avisos, R.id.dialog_avisos_lvBotons, R.id.item_avis_btBoto, boto).findViewById(R.id.item_avis_btBoto).performClick();
		// Waits for the texts dialog to replace the alerts dialog.
		esperar(() -> ShadowDialog.getLatestDialog() != avisos);
		Dialog textos = ShadowDialog.getLatestDialog();
		fila(textos, R.id.dialog_avisos_text_lvTexts, R.id.item_avis_text_tvText, text).findViewById(R.id.item_avis_text_tvText).performClick();
		textos.findViewById(R.id.dialog_avisos_text_btEnviar).performClick();
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	private static String pendents(Dialog avisos, String boto) {
		return ((Button) fila(avisos, R.id.dialog_avisos_lvBotons, R.id.item_avis_btBoto, boto).findViewById(R.id.item_avis_btBotoPendents)).getText().toString();
	}

	/** The row of the dialog's list whose view idText shows the text, laid out at 1280x800. */
	private static View fila(Dialog dialeg, int idLlista, int idText, String text) {
		View decor = dialeg.getWindow().getDecorView();
		// Without a measure and layout the ListView has no child rows, and getChildCount is 0.
		decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1280, 800);
		ListView llista = (ListView) dialeg.findViewById(idLlista);
		for (int i = 0; i < llista.getChildCount(); i++) {
			if (text.equals(((TextView) llista.getChildAt(i).findViewById(idText)).getText().toString())) {
				return llista.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in the list");
	}

	private static String linia(BufferedReader sortida, String prefix) throws Exception {
		for (String linia = sortida.readLine(); linia != null; linia = sortida.readLine()) {
			// Every line is echoed, so tablet 2's own output shows when this side fails.
			System.err.println("tablet 2: " + linia); // its JUnit report too, when it fails
			if (linia.startsWith(prefix)) {
				return linia;
			}
		}
		// The stream ended before any line had the prefix, so tablet 2 has exited.
		throw new AssertionError("tablet 2 ended");
	}

	private List<Notification> notificacions() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
