package com.selnenia.jawwal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The start command's runner, not a test: it plays the host's part. It starts the stand-in
 * servers, starts the app from its launcher intent under Robolectric, starts every activity the
 * app asks for in turn, and saves a screenshot of the screen it reaches (-Dscreenshot=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		StandInServer.ensureStarted();
		Activity screen = AppDriver.launch();
		for (int i = 0; i < 10; i++) {
			Thread.sleep(300);
			AppDriver.idle();
			Intent next = shadowOf(AppDriver.app()).getNextStartedActivity();
			if (next == null)
				break;
			screen = AppDriver.start(next);
		}
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Reached " + screen.getClass().getSimpleName() + "; screenshot: " + file);
	}
}
