/*
 * Shows pending server notices for this tablet or its current operator as Android notifications,
 * then marks them delivered. proces is run on a worker thread by SyncServiceAvisos. It reuses one
 * static bridge connection object, built from the Params values at the first call, so later
 * parameter changes are not seen by it.
 */
package com.galdazo.flyingfeet.etc;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galdazo.flyingfeet.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SyncAvisos {

	private static MyBridge myBridge = null;

	public static void proces(SyncServiceAvisos syncServiceAvisos) {
		Log.i("SyncPeriodica", "Inici intercanvi periodic avisos");

		Params par = Params.getInstance();

		if (myBridge == null) {
			myBridge = new MyBridge(
					par.getServidorHost(),
					par.getServidorPort(),
					"",
					0,
					par.getDbHost(), 
					par.getDbPort(),
					par.getDb(),
					par.getDbUser(),
					par.getDbPassword()
			);
		}

		if (myBridge.connect()) {
			avisosTablets(syncServiceAvisos, myBridge);
			Thread.yield();
			myBridge.disconnect();
			Thread.yield();			
		}
		
		Log.i("SyncPeriodica", "Final intercanvi periodic avisos");

	}
	
	/**
	 * Selects notices in state 'P' addressed either to the tablet ('T') or to the operator ('O'),
	 * oldest first. Each one is posted with INAT_DETALL as its notification id, so a repeated id
	 * replaces the earlier notification. The rows are set to 'E' only after all of them have been
	 * shown, so an exception during the loop skips the update and leaves them all pending.
	 */
	private static void avisosTablets(SyncServiceAvisos syncServiceAvisos, MyBridge millora){
		Integer idTablet = Params.getInstance().getIdTablet();
		Integer idOperari = Params.getInstance().getIdOperariActual();
		List<Integer> avisosEntregats = new ArrayList<>();
		String sql = "SELECT * FROM INTERCANVIAVISOSTABLET WHERE INAT_ESTAT='P' AND ((INAT_TIPUS='T' AND INAT_CODI="+ idTablet.toString() + ") OR (INAT_TIPUS='O' AND INAT_CODI="+idOperari.toString()+")) ORDER BY INAT_DATA, INAT_HORA";
		
		boolean query = millora.query(sql);
		if (query) {
			try {
				JSONObject jObj = millora.next();
				if (jObj != null) {
					do {
						Integer id = MyBridge.getInt(jObj, "INAT_DETALL");
						String avis = MyBridge.getStringNotNull(jObj, "INAT_AVIS");
						
						Notification noti = new NotificationCompat.Builder(syncServiceAvisos.getApplicationContext())
							.setDefaults(Notification.DEFAULT_SOUND)
							.setContentTitle("Flying Feet")
							.setTicker(avis)
							.setContentText(avis)
							.setSmallIcon(R.drawable.ic_launcher).build();

						NotificationManager notificationManager = (NotificationManager) syncServiceAvisos.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.notify(id, noti);
						
						avisosEntregats.add(id);
						
					} while((jObj = millora.next()) != null);
					
					for (Integer idAVis : avisosEntregats){
						millora.update("UPDATE INTERCANVIAVISOSTABLET SET INAT_ESTAT='E' WHERE INAT_DETALL="+idAVis.toString());
					}
					
				}
			} catch (Exception e) {
			}
		}
	}
	
}
