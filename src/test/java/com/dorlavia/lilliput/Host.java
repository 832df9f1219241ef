package com.dorlavia.lilliput;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

// The host's part (Android's launcher and activity manager) for starting and running the program
// under Robolectric. Classes using it run with @Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}).
public class Host {

	public static ActivityController<MainActivity> sMain;	// the started MainActivity's lifecycle

	// Starts MainActivity as the launcher does; the start menu it asks for is answered with "Рух" (work)
	public static MainActivity start() {
		ShadowStatFs.registerStats("sdcard", 1 << 20, 1 << 20, 1 << 20);	// the panel's card: 4 GB free
		sMain = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = sMain.get();
		Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
		ModeSelectionActivity mode = Robolectric.buildActivity(ModeSelectionActivity.class, next).setup().get();
		mode.onClickRuh(null);
		shadowOf(main).receiveResult(next, shadowOf(mode).getResultCode(), shadowOf(mode).getResultIntent());
		runFor(main, 100);
		return main;
	}

	// Lets the program run: the main looper works its queue while the program's threads go on
	public static void runFor(Activity activity, long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			ShadowSurfaceHost.createSurfaces(activity.getWindow().getDecorView());
			SystemClock.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} while (System.currentTimeMillis() < end);
	}

	// Waits (really) until the condition holds, fixing the threads' input data before each look
	public static boolean waitUntil(java.util.function.BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			CDataSource.get().fixInputData();
			if (condition.getAsBoolean()) return true;
			SystemClock.sleep(50);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	public static String text(Activity a, int id) {
		TextView tv = (TextView) a.findViewById(id);
		return tv == null ? "-" : tv.getText().toString();
	}

	// Picture of the screen as the panel shows it
	public static Bitmap screenshot(Activity a, String pngPath) throws IOException {
		Bitmap bmp = ShadowSurfaceHost.screenshot(a.getWindow().getDecorView());
		if (pngPath != null) {
			FileOutputStream out = new FileOutputStream(new File(pngPath));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		return bmp;
	}
}
