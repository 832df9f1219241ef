package com.dorlavia.lilliput;

import static com.dorlavia.lilliput.SysinfoScreen.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The system-info item "VerShell" opens the installer with the new version found in
// sdcard/sdshell/<Project>/update; installing over a build of another signer (a debug one) fails, that build is
// uninstalled and the install retried, the other target is uninstalled, the new resource files are copied
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class InstallerTest {

	@Test
	public void newVersionIsInstalledFromSystemInfo() throws Exception {
		File update = new File("sdcard/sdshell/VECTOR/update");
		new File(update, "res").mkdirs();
		File apk = new File(update, "lilliput.apk");		// aapt's package of this app: manifest and resources
		Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.write(new File(update, "res/note.txt").toPath(), "new".getBytes());
		new File("sdcard/sdshell/VECTOR/res/note.txt").delete();
		InstallScreen.setPackages("com.dorlavia.lilliput debug\ncom.dorlavia.nitka 0\n");

		MainActivity main = Host.start();
		PackageInfo nitka = new PackageInfo();
		nitka.packageName = "com.dorlavia.nitka";
		shadowOf(main.getPackageManager()).installPackage(nitka);
		ListView list = open(main);
		click(list, 5);
		enter(adminPassword());
		click(list, 5);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(InstallActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(apk.getAbsolutePath(), intent.getStringExtra(InstallActivity.EXTRA_APK_PATH));

		InstallActivity installer = Robolectric.buildActivity(InstallActivity.class, intent).setup().get();
		String log = InstallScreen.install(installer);
		assertTrue(log, log.contains("Failure [INSTALL_FAILED_UPDATE_INCOMPATIBLE]"));
		assertTrue(log, log.endsWith("Завершено. Успішно\n"));
		assertEquals(View.VISIBLE, installer.findViewById(R.id.btClose).getVisibility());
		String packages = InstallScreen.packages();
		assertTrue(packages, packages.matches("com\\.dorlavia\\.lilliput [0-9a-f]+\n"));
		assertArrayEquals("new".getBytes(), Files.readAllBytes(new File("sdcard/sdshell/VECTOR/res/note.txt").toPath()));
	}
}
