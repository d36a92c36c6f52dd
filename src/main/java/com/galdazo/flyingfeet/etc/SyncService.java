/*
 * Runs SyncPeriodica.proces on a low-priority worker thread when started. A start request while
 * that thread is still alive is ignored. START_NOT_STICKY keeps the system from restarting the
 * service after it is killed.
 */
package com.galdazo.flyingfeet.etc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
	public static String TAG = "SyncService";
	private Thread workingThread = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (workingThread == null || !workingThread.isAlive()) {
			workingThread = new Thread(new Runnable() {
				public void run() {
					SyncPeriodica.proces(SyncService.this);
				}
			});
			workingThread.setPriority(Thread.MIN_PRIORITY);
			workingThread.start();
		}
		return START_NOT_STICKY;
	}
}
