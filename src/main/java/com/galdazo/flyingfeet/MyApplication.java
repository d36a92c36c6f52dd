/*
 * Keeps a static handle to the application, tracks screen on/off broadcasts and parks the current
 * ticket when the screen goes off. The constructor stores the instance for getContext, and
 * onCreate builds ScreenReceiver, which registers itself with this application. On screen-off the
 * receiver records the time, raises the sync flag and, away from screen 0, parks and clears the
 * ticket through aparcar. On screen-on it raises the flag again and restarts the app when the time
 * spent off reaches a configured timeout.
 */
package com.galdazo.flyingfeet;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.Utils;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.FlyLogDAO;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class MyApplication extends Application{
	/**
	 * Set in the constructor, before onCreate runs, so getContext returns this object for any code
	 * that runs after the application is created.
	 */
	private static MyApplication instance;
	/**
	 * Raised by each screen broadcast and lowered by isEsperaSync.
	 */
	private static boolean esperaSync = false;
	private static boolean pantallaEngegada = false;
	/**
	 * Time of the last screen-off. It stays null until the first one, so a screen-on before any
	 * screen-off never restarts the app.
	 */
	private Date data = null;
	
	public MyApplication() {
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new ScreenReceiver();
	}

	public static Context getContext() {
		return instance;
	}

	/**
	 * Read-and-clear: several screen events before a call collapse into a single true, and the
	 * next call returns false.
	 */
	public static boolean isEsperaSync() {
		boolean b = false;
		if (esperaSync) {
			esperaSync = false;
			b = true;
		}
		return b;
	}

	public static boolean isPantallaEngegada() {
		return pantallaEngegada;
	}
	
	public static void setPantallaEngegada(boolean pantallaEngegada) {
		MyApplication.pantallaEngegada = pantallaEngegada;
	}
	
	/** Envia l'ordre d'aparcar el tiquet i elimina el tiquet actual **/
	public void aparcar(){
		Tiquet tiquetActual = Params.getInstance().getTiquetActual();
		
		if (tiquetActual != null){
			TiquetDAO tiquetDAO = new TiquetDAO();
			List<DetallTiquet> detallsTiquet = tiquetActual.getDetallsTiquet(false);

			// Si el tiquet no te detalls, el cancelem
			if (detallsTiquet.size() == 0){
				// An empty ticket is deleted instead of parked, and nulling the local variable
				// skips the parking block below.
				tiquetDAO.delete(tiquetActual, true, false, true);
				Params.getInstance().setTiquetActual(null);	
				tiquetActual = null;
			}

			// Comprovem que el tiquet segueixi existint i l'aparquem
			if (tiquetActual != null){							
				SwipeActivity.agrupar(tiquetActual, detallsTiquet);
				tiquetDAO.aparcar(tiquetActual);
				
				if (detallsTiquet.size() > 0){
					// Si no s'ha enviat res a cuina, establim 
					// el primer plat dels detalls
					if (tiquetActual.getUltimPlatCuina().equals(0)){
						TreeMap<Integer, Integer> plats = new TreeMap<Integer, Integer>();
						for (DetallTiquet detallTiquet:detallsTiquet){
							plats.put(detallTiquet.getOrdrePlat(), 0);
						}
						if (plats.size() > 0)
						{
							tiquetActual.setUltimPlatCuina(plats.firstKey());
							tiquetDAO.update(tiquetActual);	
						}
					}	

					// Actualitzem l'ordre dels comensals
					if (tiquetActual.isCanviComensals()){
						// The diner order is sent only when it changed. The flag is then cleared
						// and persisted so the next park does not send it again.
						new IntercanviDAO().ordreComensals(tiquetActual);
						tiquetActual.setCanviComensals(false);
						new TiquetDAO().persist(tiquetActual);
					}

					// Generem ordre aparcar						
					new IntercanviDAO().ordreAparcarTiquet(tiquetActual);
				
					// Generem ordre impressio cuina si no esta desactivada l'impressio automatica
					if (Params.getInstance().getImpressioCuinaAuto()){
						new IntercanviDAO().ordreImpressioCuina(tiquetActual);
					}
					else{
						// With automatic kitchen printing off, the ticket is flagged as pending
						// print instead of generating the order.
						tiquetActual.setImpressioPendent(true);
						new TiquetDAO().update(tiquetActual);
					}
				}
			}
		}
	}
	
	private class ScreenReceiver extends BroadcastReceiver {

		protected ScreenReceiver() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(this, filter);
		}
		
		@Override public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
		        data = new Date();
		        Log.e("R", "Pantalla parada");
		    	new FlyLogDAO().log("SCREEN OFF", "");
		        pantallaEngegada = false;
		    	esperaSync = true;
		    	
		    	// Si no esta en la pantalla inicial, aparquem el tiquet i el netegem
		        if (Params.getInstance().getPantallaActual() != 0) {
		        	// From any screen other than 0, the ticket is parked, then cleared, and the
		        	// current screen is set back to 0.
		        	aparcar();
			    	Utils.sleep(5000);	        	
					Params.getInstance().setTiquetActual(null);
					Params.getInstance().setPantallaActual(0);
		        }
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.e("R", "Pantalla engegada");
		    	new FlyLogDAO().log("SCREEN ON", "");
		    	pantallaEngegada = true;
		    	esperaSync = true;
		    	
		    	if (data != null) {
		    		int maxParatAutologin = Params.getInstance().getTimeoutAutoLogin();
		    		int maxParat = Params.getInstance().getTimeoutLogin();
		    		// Minutes use integer division, so 119999 ms counts as 1. The login timeout is
		    		// checked first: with timeouts of 10 and 5, 12 minutes off sets autologin to
		    		// "N" before restarting, while 7 minutes restarts with "S".
		    		long dif = new Date().getTime() - data.getTime();
		    		int minuts = (int)(dif / 60000);

		    		Log.e("R", "dif " + String.valueOf(minuts));
		    		if (minuts >= maxParat) {
		    			Params.getInstance().setAutologin("N");
		    			Log.e("R", "Reiniciant 1");
		    			Utils.resetApplication(getBaseContext());
		    		} else if (minuts >= maxParatAutologin) {
		    			Params.getInstance().setAutologin("S");
		    			Log.e("R", "Reiniciant 2");
		    			Utils.resetApplication(getBaseContext());
		    		}
		    	}
		    }
		}
	}
}
