package com.dorlavia.lilliput;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// InstallComponentActivity (the launcher's entry of the installer's screen) makes the CAN pipes in
// /data/can and unpacks the CAN tools or the boot logo of the panel's orientation from its raw resources, then
// copies them through `su` into /system (this machine has no /system: those commands fail and are logged)
@RunWith(RobolectricTestRunner.class)
public class InstallComponentTest {

	private static final String TEMP = "target/component/update/can";

	@Before
	public void setUp() {
		MainActivity.mAvailableVersionPath = "target/component/update";
		new File("/data").mkdir();		// the panel's data partition
	}

	@Test
	public void canPipesAndTools() throws Exception {
		InstallComponentActivity a = start(InstallComponentActivity.COMPONENT_TYPE_CAN);
		assertEquals(a.getString(R.string.info_can_install), ((TextView) a.findViewById(R.id.tvInfo)).getText().toString());
		String log = InstallScreen.install(a);
		for (String pipe : new String[] {"can0_in", "can0_out", "can0_cmd_in", "can0_cmd_out", "can1_in", "can1_out", "can1_cmd_in", "can1_cmd_out"})
			assertTrue(pipe, Files.readAttributes(Paths.get("/data/can", pipe), BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS).isOther());
		assertTrue(log, log.contains("busybox mkfifo -m 777 /data/can/can1_cmd_out\n"));
		assertArrayEquals(raw(a, R.raw.setupcan), Files.readAllBytes(Paths.get(TEMP, "setupcan")));
		assertArrayEquals(raw(a, R.raw.cangate), Files.readAllBytes(Paths.get(TEMP, "cangate")));
		assertTrue(log, log.contains("mount -o rw,remount,rw /system\n"));
		assertTrue(log, log.contains("cp " + TEMP + "/setupcan /system/bin/setupcan\n"));
		assertTrue(log, log.contains("chmod 777 /system/bin/cangate\n"));
		assertTrue(log, log.contains("mount -o ro,remount,ro /system\n"));
		assertEquals("Завершено", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bootLogoOfThePanelsOrientation() throws Exception {
		InstallComponentActivity a = start(InstallComponentActivity.COMPONENT_TYPE_BOOT_LOGO);
		String log = InstallScreen.install(a);
		assertArrayEquals(raw(a, R.raw.bootanimation_v), Files.readAllBytes(Paths.get(TEMP, "bootanimation.zip")));
		assertTrue(log, log.contains("cp " + TEMP + "/bootanimation.zip /system/media/bootanimation.zip\n"));
		assertTrue(log, log.contains("chmod 666 /system/media/bootanimation.zip\n"));
		assertFalse(log, log.contains("mkfifo"));
	}

	// The launcher's entry "Компоненти пульта", found as the launcher finds it, started with the component's type
	private static InstallComponentActivity start(int type) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Map<String, String> entries = new TreeMap<String, String>();
		for (ResolveInfo r : pm.queryIntentActivities(launcher, 0))
			entries.put(r.loadLabel(pm).toString(), r.activityInfo.name);
		assertEquals("{Lilliput=" + MainActivity.class.getName() + ", Компоненти пульта="
				+ InstallComponentActivity.class.getName() + "}", entries.toString());
		Intent intent = launcher.setClassName(RuntimeEnvironment.getApplication(), entries.get("Компоненти пульта"))
				.putExtra(InstallComponentActivity.EXTRA_TYPE, type);
		return Robolectric.buildActivity(InstallComponentActivity.class, intent).setup().get();
	}

	private static byte[] raw(InstallComponentActivity a, int id) throws Exception {
		return a.getResources().openRawResource(id).readAllBytes();
	}
}
