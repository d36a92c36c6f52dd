/*
 * Sends the program's database work through the MyBridge relay, which each test turns on in the
 * settings, with the database host set to an address where no database listens, so any query that
 * succeeds has gone through the relay. The tests cover the initial sync filling SQLite, an alert
 * row for this tablet becoming a notification and marked delivered, an update the server refuses
 * answering false, and the sync service reporting a relay that cannot be reached. Rows the alert
 * test writes on PRIGEST are deleted or put back in a finally block, so later runs see the same
 * data.
 */
package com.galdazo.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.galdazo.flyingfeet.etc.MySQLAccess;
import com.galdazo.flyingfeet.etc.SyncService;
import com.galdazo.flyingfeet.etc.SyncServiceAvisos;
import com.galdazo.flyingfeet.model.OperariDAO;
import com.galdazo.flyingfeet.model.TerminalDAO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.net.ServerSocket;

/**
 * Jobs 13 and 14: the database through the MyBridge relay (stand-in in stubs/mybridge/), and the server's
 * alerts, which always come through it. The database host is set to 127.0.0.2, where no database listens:
 * only the relay (which connects to 127.0.0.1 at the port its C command names) can reach PRIGEST.
 */
public class MyBridgeTest extends ProvaBase {

	@Before
	public void perMyBridge() {
		// JUnit runs the superclass's @Before first, so these values overwrite the database host
		// that ProvaBase set, after its DbHelper.init().
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("pref_db_mybridge", true).putString("pref_db_host", "127.0.0.2").commit();
	}

	@Test
	public void initialSyncThroughMyBridgeFillsSQLite() throws Exception {
		arrencar(false);
		assertEquals(3, new OperariDAO().list().size());
		assertEquals("TPV Sala", new TerminalDAO().find(1).getNom());
	}

	@Test
	public void alertForThisTabletBecomesANotificationAndIsMarkedDelivered() throws Exception {
		// The ids of the alerts already pending are kept as one comma-separated list, so the
		// finally block can set them back to 'P' whatever the service does with them; with none
		// pending GROUP_CONCAT gives null and nothing is restored.
		String pendents = valor("SELECT GROUP_CONCAT(INAT_DETALL) FROM INTERCANVIAVISOSTABLET WHERE INAT_ESTAT='P'");
		executar("INSERT INTO INTERCANVIAVISOSTABLET (INAT_DATA, INAT_HORA, INAT_TIPUS, INAT_CODI, INAT_AVIS) "
				+ "VALUES (CURDATE(), CURTIME(), 'T', " + ID_TABLET + ", 'Prova MyBridgeTest')");
		// The new row's id is read back by its unique text; the notification is then looked up
		// under this same id.
		int id = Integer.parseInt(valor("SELECT MAX(INAT_DETALL) FROM INTERCANVIAVISOSTABLET WHERE INAT_AVIS='Prova MyBridgeTest'"));
		try {
			SwipeActivity swipe = iniciarSessio(1, "1111");
			Intent servei = null;
			// Drains the queue of services the activity started, keeping the last
			// SyncServiceAvisos intent; getNextStartedService returns null once the queue is
			// empty, which ends the loop.
			for (Intent intent; (intent = shadowOf(swipe).getNextStartedService()) != null; ) {
				if (SyncServiceAvisos.class.getName().equals(intent.getComponent().getClassName())) {
					servei = intent;
				}
			}
			assertNotNull("SwipeActivity starts SyncServiceAvisos", servei);
			// The service is built from the activity's own intent, so it gets the extras the
			// program set; startCommand passes flags 0 and start id 1.
			Robolectric.buildService(SyncServiceAvisos.class, servei).create().startCommand(0, 1);
			// The service works on its own thread, so the test polls PRIGEST until the row's state
			// becomes 'E' before looking for the notification.
			esperar(() -> "E".equals(valor("SELECT INAT_ESTAT FROM INTERCANVIAVISOSTABLET WHERE INAT_DETALL=" + id)));
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notificacio = shadowOf(nm).getNotification(id);
			assertEquals("Prova MyBridgeTest", shadowOf(notificacio).getContentText().toString());
		} finally {
			executar("DELETE FROM INTERCANVIAVISOSTABLET WHERE INAT_DETALL=" + id);
			if (pendents != null) {
				executar("UPDATE INTERCANVIAVISOSTABLET SET INAT_ESTAT='P' WHERE INAT_DETALL IN (" + pendents + ")");
			}
		}
	}

	@Test
	public void updateRefusedByTheServerAnswersFalse() throws Exception {
		MySQLAccess access = new MySQLAccess();
		assertTrue(access.connect());
		// A table the server lacks must make update answer false instead of throwing.
		assertFalse(access.update("UPDATE NO_SUCH_TABLE SET X=1"));
		// This statement sets the state to itself, so true means the server accepted it, not that
		// a value changed.
		assertTrue(access.update("UPDATE INTERCANVIAVISOSTABLET SET INAT_ESTAT=INAT_ESTAT WHERE INAT_DETALL=0"));
		access.disconnect();
	}

	@Test
	public void unreachableRelayIsReportedOffline() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; closing the socket at once leaves a port where
		// nothing listens.
		try (ServerSocket lliure = new ServerSocket(0)) {
			port = lliure.getLocalPort();
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_servidor_port", String.valueOf(port)).commit();
		// The service is created and started straight away; its result is only seen through the
		// broadcasts it sends.
		Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Waits for a broadcast whose MSG extra is 101, then requires that one with 105 was sent
		// as well; intents without the extra read as 0 and never match.
		esperar(() -> app.getBroadcastIntents().stream().anyMatch(i -> i.getIntExtra("MSG", 0) == 101));
		assertTrue(app.getBroadcastIntents().stream().anyMatch(i -> i.getIntExtra("MSG", 0) == 105));
	}
}
