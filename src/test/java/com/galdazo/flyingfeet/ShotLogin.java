package com.galdazo.flyingfeet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ShotLogin extends ProvaBase {
	static void shot(Activity a, String f) throws Exception {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}
	@Test public void login() throws Exception {
		MainActivity m = arrencar(true);
		System.out.println("DEBUG enabled=" + m.findViewById(R.id.login_btOK).isEnabled() + " dialog=" + (org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null ? null : org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()) + " count=" + ((android.widget.Spinner) m.findViewById(R.id.login_spOperari)).getCount());
		shot(m, "target/login.png");
		SwipeActivity s = iniciarSessio(1, "1111");
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		shot(s, "target/taules.png");
	}
}
