package com.dorlavia.lilliput;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import static org.robolectric.Shadows.shadowOf;

// Starts the program here, in its host: MainActivity as Android's launcher would start it.
// mvn -B test -Dtest=Launch [-Dlaunch.seconds=10]. Kept out of the plain test run (see pom.xml).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class Launch {

	@Test
	public void run() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// the start menu the program asks for: the crew chooses "Рух" (work)
		Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
		System.out.println("started for result: " + next.getComponent().getShortClassName());
		ModeSelectionActivity mode = Robolectric.buildActivity(ModeSelectionActivity.class, next).setup().get();
		mode.onClickRuh(null);
		shadowOf(main).receiveResult(next, shadowOf(mode).getResultCode(), shadowOf(mode).getResultIntent());

		long seconds = Long.getLong("launch.seconds", 5);
		runFor(main, seconds * 1000);

		View root = main.getWindow().getDecorView();
		CKadres.CKadr kadr = CKadres.get().getActiveKadr();
		System.out.println("active kadr: " + CKadres.get().getActiveIndex() + ", function " + kadr.Func);
		System.out.println("status bar:  " + text(main, R.id.tvStatusString));
		System.out.println("alarm bar:   red " + text(main, R.id.tvAvMesCountRed) + ", yellow " + text(main, R.id.tvAvMesCountYellow)
				+ ", blue " + text(main, R.id.tvAvMesCountBlue) + ", last: " + text(main, R.id.tvAvMessage));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		ShadowSurfaceHost.screenshot(root).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen:      " + png.getPath());
	}

	// Lets the program run: the main looper works its queue while the program's threads go on
	static void runFor(Activity activity, long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			ShadowSurfaceHost.createSurfaces(activity.getWindow().getDecorView());
			SystemClock.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		} while (System.currentTimeMillis() < end);
	}

	static String text(Activity a, int id) {
		TextView tv = (TextView) a.findViewById(id);
		return tv == null ? "-" : tv.getText().toString();
	}
}
