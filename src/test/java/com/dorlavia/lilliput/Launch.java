package com.dorlavia.lilliput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Starts the program here, in its host: MainActivity as Android's launcher would start it.
// mvn -B test -Dtest=Launch [-Dlaunch.seconds=10]. Kept out of the plain test run (see pom.xml).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class Launch {

	@Test
	public void run() throws Exception {
		MainActivity main = Host.start();
		Host.runFor(main, Long.getLong("launch.seconds", 5) * 1000);

		CKadres.CKadr kadr = CKadres.get().getActiveKadr();
		System.out.println("active kadr: " + CKadres.get().getActiveIndex() + ", function " + kadr.Func);
		System.out.println("status bar:  " + Host.text(main, R.id.tvStatusString));
		System.out.println("alarm bar:   red " + Host.text(main, R.id.tvAvMesCountRed)
				+ ", yellow " + Host.text(main, R.id.tvAvMesCountYellow)
				+ ", blue " + Host.text(main, R.id.tvAvMesCountBlue)
				+ ", last: " + Host.text(main, R.id.tvAvMessage));
		Host.screenshot(main, "target/screen.png");
		System.out.println("screen:      target/screen.png");
	}
}
