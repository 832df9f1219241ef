package com.dorlavia.lilliput;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The USB screens with the activation check of CVectorUsbChecker (which stays in force): a disk without
// the key files, or with wrong ones, is refused; behind the check CheckUsbActivity exports the trips
@RunWith(RobolectricTestRunner.class)
public class UsbKeyCheckTest {

	private static final String UNKNOWN = "Вставлено невідомий USB носій";
	private File mTrips;

	@Before
	public void setUp() {
		MainActivity.sMainActivity = Robolectric.buildActivity(MainActivity.class).get();
		CGeneral.ProjectName = "UsbKeyCheckTest";
		PreferenceManager.getDefaultSharedPreferences(MainActivity.sMainActivity).edit()
				.putInt(CTechnologicParams.TP_SKOROSTEMER_NUMBER, 4321).commit();
		CTechnologicParams.get().load();
		mTrips = new File(CTripWriter.getInstance().getTripsFolderPath());
	}

	@After
	public void tearDown() {
		UsbDisk.remove();
		CFileUtil.deleteRecursive(mTrips.getParentFile());
	}

	private static <T extends Activity> T screen(Class<T> c, int checkType) {
		return Robolectric.buildActivity(c, new Intent().putExtra(CheckUsbActivity.EXTRA_CHECK_TYPE, checkType)).setup().get();
	}

	@Test
	public void aDiskWithoutTheKeyFilesOrWithWrongOnesIsRefused() throws Exception {
		for (boolean wrongFiles : new boolean[] {false, true}) {
			CheckUsbActivity mt = screen(CheckUsbActivity.class, CheckUsbActivity.CHECK_TYPE_MT);
			CheckUsbActivity mp = screen(CheckUsbActivity.class, CheckUsbActivity.CHECK_TYPE_MP);
			USBControlTechnologicParamsActivity control = screen(USBControlTechnologicParamsActivity.class, 0);
			TripCloseActivity close = screen(TripCloseActivity.class, 0);
			if (wrongFiles)		// on the disk folder the first pass plugged in
				for (String key : new String[] {"Com7.mt", "Com7.mp"})
					Files.write(new File(UsbDisk.DIR, key).toPath(), new byte[] {0x12, 0x34});
			Panel.plugUsbDisk(mt);
			for (Activity a : new Activity[] {mt, mp, control}) {
				assertEquals(UNKNOWN, Host.text(a, R.id.usbControlTPstate));
				assertFalse(a.isFinishing());
				assertNull(shadowOf(a).getNextStartedActivity());
			}
			assertEquals("Вставте USB носій", Host.text(mp, R.id.tvHeader));		// no export begun
			assertFalse(close.findViewById(R.id.btWrite).isEnabled());
		}
	}

	@Test
	public void behindTheMemoryModuleCheckTheTripsOfTheLast15DaysOrTheLast30AreExported() throws Exception {
		// "Пульт перепуску" asks CheckUsbActivity for the memory module (CAppCustom)
		ModeSelectionActivity mode = Robolectric.buildActivity(ModeSelectionActivity.class).setup().get();
		Panel.click(mode, "Пульт перепуску");
		CheckUsbActivity check = Robolectric.buildActivity(CheckUsbActivity.class,
				shadowOf(mode).getNextStartedActivityForResult().intent).setup().get();
		Panel.plugUsbDisk(check);
		assertEquals(UNKNOWN, Host.text(check, R.id.usbControlTPstate));
		Method export = CheckUsbActivity.class.getDeclaredMethod("startExport");
		export.setAccessible(true);

		// nothing to export
		export.invoke(check);
		waitForText(check, R.id.tvSubHeader, "(Завершено)");
		assertEquals("Немає даних", Host.text(check, R.id.usbControlTPstate));

		// 12 trips of 40 days ago, 20 of the last days, and what is no trip; orig.blk of an earlier export
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -40);
		for (int i = 0; i < 32; i++) {
			File f = new File(mTrips, new SimpleDateFormat("yyyy-MM/yyyyMMdd-HHmmss'.blk'").format(c.getTime()));
			f.getParentFile().mkdirs();
			byte[] data = new byte[300];
			Arrays.fill(data, (byte) i);
			Files.write(f.toPath(), data);
			c.add(Calendar.HOUR_OF_DAY, i == 11 ? 24 * 30 : 1);
		}
		Files.write(new File(mTrips, new SimpleDateFormat("yyyy-MM").format(c.getTime()) + "/notes.txt").toPath(), new byte[7]);
		new File(mTrips, "misc").mkdir();
		Files.write(new File(mTrips, "misc/20200101-000000.blk").toPath(), new byte[7]);
		File orig = new File(UsbDisk.DIR, "ORIG/4321/orig.blk");
		orig.getParentFile().mkdirs();
		Files.write(orig.toPath(), new byte[5]);

		// all of the last 15 days, and older ones up to 30 trips, in the order of their dates
		export.invoke(check);
		waitForText(check, R.id.tvSubHeader, "(Завершено)");
		assertEquals("Закрити", Host.text(check, R.id.btTPBack));
		byte[] out = Files.readAllBytes(orig.toPath());
		assertEquals(30 * 512, out.length);
		for (int i = 0; i < 30; i++) {
			byte[] trip = new byte[512];
			Arrays.fill(trip, 0, 300, (byte) (i + 2));
			Arrays.fill(trip, 300, 512, (byte) -1);
			assertArrayEquals(trip, Arrays.copyOfRange(out, i * 512, i * 512 + 512));
		}
	}

	private static void waitForText(Activity a, int id, String text) {
		assertTrue(Host.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return text.equals(Host.text(a, id));
		}, 5000));
	}
}
