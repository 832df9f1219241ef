package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// InstallActivity's rules: only INSTALL_FAILED_UPDATE_INCOMPATIBLE leads to uninstalling the installed build and
// retrying; the resource files are copied after a retried install or onto a panel without the program, not after
// a plain update
@RunWith(RobolectricTestRunner.class)
public class InstallRulesTest {

	private File mUpdate = new File("target/install-rules/update");
	private File mResCopy = new File("target/install-rules/res/note.txt");

	@Before
	public void setUp() throws Exception {
		new File(mUpdate, "res").mkdirs();
		Files.write(new File(mUpdate, "res/note.txt").toPath(), "new".getBytes());
		mResCopy.delete();
		MainActivity.mAvailableVersionPath = mUpdate.getPath();
		CFileUtil.setProgPath("target/install-rules");
	}

	@Test
	public void otherFailureIsNotRetried() throws Exception {
		File broken = new File(mUpdate, "broken.apk");
		Files.write(broken.toPath(), "not an apk".getBytes());
		InstallScreen.setPackages("com.dorlavia.lilliput debug\n");
		InstallActivity installer = start(broken);
		String log = InstallScreen.install(installer);
		assertTrue(log, log.contains("Failure [INSTALL_FAILED_INVALID_APK]"));
		assertFalse(log, log.contains("Uninstall debug version"));
		assertTrue(log, log.endsWith("Завершено. Невдало\n"));
		assertEquals(View.INVISIBLE, installer.findViewById(R.id.btClose).getVisibility());
		assertEquals("com.dorlavia.lilliput debug\n", InstallScreen.packages());
		assertFalse(mResCopy.exists());
	}

	@Test
	public void resFilesAreCopiedOnlyOntoAPanelWithoutTheProgram() throws Exception {
		File apk = new File(mUpdate, "lilliput.apk");
		Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		InstallScreen.setPackages("");
		InstallActivity installer = start(apk);
		String log = InstallScreen.install(installer);	// Android knows the program: an update
		assertTrue(log, log.endsWith("Завершено. Успішно\n"));
		assertFalse(mResCopy.exists());

		shadowOf(installer.getPackageManager()).removePackage("com.dorlavia.lilliput");
		log = InstallScreen.install(installer);
		assertTrue(log, log.endsWith("Завершено. Успішно\n"));
		assertTrue(mResCopy.exists());
	}

	private static InstallActivity start(File apk) {
		Intent intent = new Intent().putExtra(InstallActivity.EXTRA_APK_PATH, apk.getPath());
		return Robolectric.buildActivity(InstallActivity.class, intent).setup().get();
	}
}
