package com.galdazo.flyingfeet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The program's start in its host, Robolectric (README: start command): the server host set to this machine, the
 * launcher activity started as Android starts it, the initial sync left to run, and the screen it reaches saved as
 * target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Start {

	/**
	 * Host preferences are stored with the synchronous commit before the activity is built, so the
	 * first sync already reads the local host.
	 */
	@Test
	public void start() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_servidor_host", "127.0.0.1").putString("pref_db_host", "127.0.0.1").commit();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits at most 600 x 100 ms, about one minute of real time, for the first dialog. The
		// sleep lets background work run, and idle runs what it posted to the main looper. With no
		// dialog, the screen is saved anyway.
		for (int i = 0; i < 600 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // a frame: layout and drawing
		View pantalla = activity.getWindow().getDecorView();
		// Needs the layout from the frame above. A zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		pantalla.draw(canvas);
		Dialog dialeg = ShadowDialog.getLatestDialog();
		if (dialeg != null) {
			View finestra = dialeg.getWindow().getDecorView();
			// The dialog has its own window, which the decor view does not draw, so it is drawn
			// centred on top. At mdpi 1 dp is 1 px, so a 400 px wide dialog starts at (1280 - 400)
			// / 2 = 440.
			canvas.translate((pantalla.getWidth() - finestra.getWidth()) / 2f, (pantalla.getHeight() - finestra.getHeight()) / 2f);
			finestra.draw(canvas);
		}
		// The path is relative to the working directory, and the target directory must already
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
