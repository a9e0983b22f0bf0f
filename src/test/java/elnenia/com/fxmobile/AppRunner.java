/*
 * Launches the app's login activity under Robolectric with native graphics and waits for its
 * window to be laid out. It then draws the decor view into a PNG and keeps the main looper running
 * until the activity finishes or app.seconds (default 30) have passed.
 */
package elnenia.com.fxmobile;

import android.graphics.Bitmap;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import elnenia.com.fxmobile.base.FxLoginActivity;

/**
 * The app's host here: starts the stand-ins if they aren't running, launches the launcher activity,
 * keeps the main looper going and saves what the screen shows (target/login-screen.png).
 * Run only by its README command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
	@Test
	public void run() throws Exception {
		FxLoginActivity login = AppDriver.launch();
		View root = login.getWindow().getDecorView();
		// The width stays 0 until the first layout pass, and createBitmap rejects a zero size.
		AppDriver.idleUntil(() -> root.getWidth() > 0, 5000);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/login-screen.png");
		long seconds = Long.getLong("app.seconds", 30);
		long end = System.currentTimeMillis() + seconds * 1000;
		// The limit is one second past the deadline (31000 ms by default), so the time check ends
		// the wait first.
		AppDriver.idleUntil(() -> login.isFinishing() || System.currentTimeMillis() > end, seconds * 1000 + 1000);
	}
}
