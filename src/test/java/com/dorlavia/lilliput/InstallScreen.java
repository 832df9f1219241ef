package com.dorlavia.lilliput;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

// The installer screens (InstallActivity, InstallComponentActivity) and the state of the `pm` stand-in
public class InstallScreen {

	// The packages the stand-in stubs/bin/pm holds installed: lines "<package> <signer>"
	public static final File PACKAGES = new File("target/pm-packages");

	// Presses "Встановити", lets the installation run until the button is enabled again, answers the log shown
	public static String install(Activity a) throws InterruptedException {
		a.findViewById(R.id.btInstall).performClick();
		long end = System.currentTimeMillis() + 30000;
		do {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		} while (!a.findViewById(R.id.btInstall).isEnabled() && System.currentTimeMillis() < end);
		return ((TextView) a.findViewById(R.id.tvLog)).getText().toString();
	}

	public static String packages() throws IOException {
		return new String(Files.readAllBytes(PACKAGES.toPath()), "UTF-8");
	}

	public static void setPackages(String lines) throws IOException {
		PACKAGES.getParentFile().mkdirs();
		Files.write(PACKAGES.toPath(), lines.getBytes("UTF-8"));
	}
}
