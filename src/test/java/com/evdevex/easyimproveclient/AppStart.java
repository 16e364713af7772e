/*
 * Runs one Robolectric test that launches MainActivity, moves to the last launch page if the pager
 * appears, taps through to LoginFragment and renders the decor view into a PNG. NATIVE graphics
 * mode makes the drawing produce real pixels.
 */
package com.evdevex.easyimproveclient;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evdevex.easyimproveclient.account.ui.LoginFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): starts the app in the Robolectric host
 * against the server stand-in, goes through the launch pager as a user would, waits for the
 * login screen and saves a picture of it to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		launch();
		final LaunchPager pager = (LaunchPager) mActivity.findViewById(R.id.launcher_pager);
		// The pager shows only on a version's first start, and otherwise the login screen comes
		// straight away, so either one ends the wait.
		waitUntil("launch pager or login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pager.getVisibility() == View.VISIBLE || top(LoginFragment.class) != null;
			}
		});
		if (pager.getVisibility() == View.VISIBLE) {
			pager.setCurrentItem(3, false);
			idle();
			pager.findViewById(R.id.rl_welcome4).performClick();
		}
		waitForTop(LoginFragment.class);
		idle();

		View root = mActivity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size after the last idle.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; the target folder must already exist, or
		// the stream fails.
		File out = new File("target/start-screen.png");
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Saved the login screen to " + out.getAbsolutePath());
	}
}
