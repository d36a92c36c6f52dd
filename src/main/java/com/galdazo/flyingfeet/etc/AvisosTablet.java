/*
 * Keeps an app-wide MQTT connection through Paho's MqttAndroidClient on the topic
 * flyingfeet/avisos, used both to publish notices and to receive them. init must run first: until
 * then getInstance returns null and send and testConnection do nothing. connect builds the client
 * from the server host on port 4410, using the tablet id as client id, and subscribes with QoS 2
 * once connected. The connectant and connectat flags track state, and connectionLost clears them
 * so testConnection reconnects. messageArrived turns "A" notices for this tablet or operator into
 * notifications that open AvisRebutActivity, and turns "R" replies into a pending-row delete plus
 * a refresh signal to the registered handler.
 */
package com.galdazo.flyingfeet.etc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galdazo.flyingfeet.AvisRebutActivity;
import com.galdazo.flyingfeet.R;
import com.galdazo.flyingfeet.model.AvisPendentDAO;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class AvisosTablet implements MqttCallback {

	private static AvisosTablet instance;
	private Params params = Params.getInstance();
	
    private MqttAndroidClient client;
    private String topic = "flyingfeet/avisos";
	
	/**
	 * connectat becomes true only in the connect success callback. It is reset on any connect or
	 * subscribe failure or a lost connection, and send publishes only while it is true.
	 */
	private boolean connectant = false;
	private boolean connectat = false;
	
	private Context context;	
	private AvisosDialog.AvisHandler avisHandler; 
		
    public static void init(Context context)
    {
    	// Each call builds a new instance and connects it; getInstance returns the most recent
    	// one.
    	instance = new AvisosTablet();
    	instance.context = context;    	
    	instance.connect();
    }    
    
    public static synchronized AvisosTablet getInstance()
    {
    	return instance;
    }

	public AvisosDialog.AvisHandler getAvisHandler() {
		return avisHandler;
	}

	public void setAvisHandler(AvisosDialog.AvisHandler avisHandler) {
		this.avisHandler = avisHandler;
	}

	@Override
	public void connectionLost(Throwable cause) 
	{
		// Clearing both flags lets the next testConnection call start a new connect.
		this.connectant = false;
		connectat = false;
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) 
	{
	}

	@Override
	public void messageArrived(String topic, MqttMessage data) throws Exception 
	{
		// El text de l'avís va al final i pot contenir ':'
		String[] part = data.toString().split(":", 6);
		
		// "A" marks an incoming notice and "R" a reply; messages with any other prefix are
		// ignored.
		if (data.toString().startsWith("A"))
		{
			if (part.length < 6)
				return;
			
			String idTabletOrigen = part[1];
			String id = part[2];
			String tipus = part[3];
			String codi = part[4];
			String msg = part[5];
			
			// A non-numeric id drops the message, because the id is also used as the notification
			// id and the PendingIntent request code.
			Integer idAvis = parseId(id);
			if (idAvis == null)
				return;

			// Si l'avís no és per a mi, l'ignoro
			if ( (tipus.equals("T") && params.getIdTablet().toString().equals(codi)) || 
				 (tipus.equals("O") && params.getIdOperariActual().toString().equals(codi)) )
			{
				Intent notificationIntent = new Intent(context, AvisRebutActivity.class);
							
				notificationIntent.putExtra("idTabletOrigen", idTabletOrigen);
				notificationIntent.putExtra("id", id);
				
				notificationIntent.setAction(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				
				// Using idAvis as the request code gives each notice its own PendingIntent, so
				// FLAG_UPDATE_CURRENT does not overwrite another notice's extras.
				PendingIntent contentIntent = PendingIntent.getActivity(context, idAvis, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | Notification.FLAG_AUTO_CANCEL);
				
				Notification noti = new NotificationCompat.Builder(context.getApplicationContext())				            
				            .setDefaults(Notification.DEFAULT_ALL)
				            .setLights(Color.BLUE, 300, 1000)
				            .setContentTitle("FlyingFeet")
				            .setTicker(msg)
				            .setContentText(msg)
				            .setAutoCancel(true)
				            .setContentIntent(contentIntent)				            
				            .setPriority(Notification.PRIORITY_HIGH)
				            .setDeleteIntent(contentIntent)
				            .setSmallIcon(R.drawable.ic_launcher)
				            .build();
		
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The same id is the notify id, so a repeated notice id replaces the earlier
				// notification instead of adding one.
				notificationManager.notify(idAvis, noti);
			}
		}
		else
			if (data.toString().startsWith("R"))
			{
				// A reply needs only "R:originTablet:id", e.g. "R:4:17"; the checks below read no
				// further parts.
				if (part.length < 3)
					return;
				
				String idTabletOrigen = part[1];
				String id = part[2];
				Integer idAvis = parseId(id);
				
				// Only the tablet that sent the notice deletes the pending row and refreshes the
				// dialog.
				if (idAvis != null && params.getIdTablet().toString().equals(idTabletOrigen))
				{
					// Esborrem l'avis de la llista d'avisos pendents
					new AvisPendentDAO().delete(idAvis);
					// Avisem a l'activitat si està oberta per a que refresqui
					if (avisHandler != null) Utils.sendMessage(avisHandler, 1, null);
				}
			}
	}

    /**
     * Trims the text and parses it as an integer: " 17" gives 17, and "x" gives null instead of
     * throwing.
     */
    private static Integer parseId(String id)
    {
    	try {
    		return Integer.valueOf(id.trim());
    	} catch (NumberFormatException e) {
    		return null;
    	}
    }

    /**
     * Starts a reconnect only when the instance is neither connecting nor connected; otherwise it
     * only logs the state.
     */
    public static void testConnection()
    {
    	if (instance != null)
    		if (!instance.connectant && !instance.connectat)
    		{
    			Log.e("MQTT", "Test MQTT: Desconnectat");
    			instance.connect();
    		}
    		else
    			Log.e("MQTT", "Test MQTT: Connectat");	
    }

    private void connect()
    {
		connectant = true;
		connectat = false;
    	Log.e("MQTT", "MQTT: Connectant...");
    	// The previous client is unregistered and closed before it is replaced; errors are only
    	// printed, so the reconnect still goes ahead.
    	if (client != null)
    	{
    		try {
    			client.unregisterResources();
    			client.close();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	// The broker address is the configured server host on port 4410, and the tablet id is the
    	// MQTT client id.
    	client = new MqttAndroidClient(context, "tcp://"+params.getServidorHost()+":4410", params.getIdTablet().toString());

    	if (client != null)
    	{
    		client.setCallback(this);
    		try {    	
    			MqttConnectOptions options = new MqttConnectOptions();
    		    // MQTT keep-alive is in seconds, so the client pings every 30 seconds when idle.
    		    options.setKeepAliveInterval(30);
    		    			    			
    			IMqttToken token = client.connect(options);
    		    
                token.setActionCallback(new IMqttActionListener() 
                {
					@Override
					public void onSuccess(IMqttToken asyncActionToken) {
						Log.d("MQTT", "MQTT: Connectat!");
						connectat = true;
						
						try 
						{
	                		// The subscription is made only after connect succeeds. A subscribe
	                		// failure sets connectat back to false, so testConnection will
	                		// reconnect.
	                		IMqttToken subToken = client.subscribe(topic, 2);
	                     
	                		subToken.setActionCallback(new IMqttActionListener() 
	                		{
	                			@Override
	                			public void onSuccess(IMqttToken asyncActionToken){}
	                          
	                			@Override
	                			public void onFailure(IMqttToken asyncActionToken, Throwable exception) 
	                			{
	                				if (exception != null && exception.getLocalizedMessage() != null)
	                					Log.e("MQTT", exception.getLocalizedMessage());
	                				else
	                					Log.e("MQTT", "");
	                				
	                				connectat = false;
	                			}
	                		});
						} 
						catch (MqttException e) 
						{
							e.printStackTrace();
							connectat = false;
	               		} 
					}
					
					@Override
					public void onFailure(IMqttToken asyncActionToken, Throwable exception) 
					{
						if (exception != null && exception.getLocalizedMessage() != null)
							Log.e("MQTT", exception.getLocalizedMessage());
							else
								Log.e("MQTT", "");
							
							connectat = false;
					}
                });    
			} catch (MqttException e) {
				e.printStackTrace();
				connectat = false;
			}
    	}
    	
    	// connectant is cleared as soon as the connect request is issued; the outcome arrives
    	// later through the callbacks above.
    	connectant = false;
    }
    
    /**
     * Returns true only when publish is accepted without an exception, which is not a confirmation
     * from the broker; the text is encoded as UTF-8.
     */
    public static boolean send(String msg)
    {
    	boolean result = false;
    	
    	if (instance != null && instance.connectat)
    		try {
    			if (instance.client != null)
    			{
    				instance.client.publish(instance.topic, new MqttMessage(msg.getBytes("UTF-8")));    				
    				result = true;
    			}
    		} 
    		catch (MqttPersistenceException e) {
    			e.printStackTrace();
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		} catch (MqttException e) {
    			e.printStackTrace();
    		}
    	
    	return result;
    }
}
