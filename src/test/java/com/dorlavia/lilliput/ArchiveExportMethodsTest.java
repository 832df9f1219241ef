package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Methods and rules of ArchiveExportActivity: the USB disk's folders for all days, no disk,
// Bluetooth (Robolectric's adapter), Wi-Fi. A Buran-M archive of two days, loco 7, cabin 2.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleep.class)
public class ArchiveExportMethodsTest {

	private static final int DAY1 = 20251103, DAY2 = 20260115;

	@Before
	public void archiveOfTwoDays() throws Exception {
		if (!"EXPTEST".equals(CGeneral.ProjectName)) {
			File isd = new File("target/export-test.isd");
			FileOutputStream out = new FileOutputStream(isd);
			out.write("[Project]\nName=EXPTEST\nSystemVersion=9\n[Statistics]\nWriteCount=16\n".getBytes("ASCII"));
			out.close();
			assertTrue(new CIniIsd(isd.getPath()).Init());
			CIsdInfo.get().initHeader();
		}
		CGeneral.resources = RuntimeEnvironment.getApplication().getResources();
		CIsdInfo.get().LocoSN = 7;
		CGeneral.CabinMarker = 1;
		for (int id : new int[] {DAY1, DAY2}) {
			File day = new File(CArchiveWriter.get().getArchiveDayFolderPath(id / 10000, id / 100 % 100, id % 100));
			day.mkdirs();
			for (String name : new String[] {"080000.dat", "130000.dat"}) {
				FileOutputStream f = new FileOutputStream(new File(day, name));
				f.write(new byte[1000]);
				f.close();
			}
		}
	}

	@After
	public void unplug() {
		UsbDisk.remove();
	}

	private static ArchiveExportActivity open(int selectedId, int methodId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArchiveExportActivity.class)
				.putExtra(ArchiveExportActivity.EXTRA_SELECTED_ID, selectedId);
		ArchiveExportActivity exp = Robolectric.buildActivity(ArchiveExportActivity.class, intent).setup().get();
		exp.findViewById(methodId).performClick();
		return exp;
	}

	// The message the export ends with
	private static String result(Activity exp) {
		for (long end = System.currentTimeMillis() + 10000; ShadowAlertDialog.getLatestAlertDialog() == null
				&& System.currentTimeMillis() < end; ) Host.runFor(exp, 50);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	// The request the export task made and now waits on (it waits before the answer may come)
	private static Intent waitingRequest(Activity exp) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20))
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
				if (t.getKey().getState() == Thread.State.WAITING && Arrays.toString(t.getValue()).contains("ExportTaskBluetooth"))
					return shadowOf(exp).getNextStartedActivityForResult().intent;
		return null;
	}

	@Test
	public void allDaysGoToTheDiskUnderSystemLocoCabinYearMonth() throws Exception {
		ArchiveExportActivity exp = open(-1, R.id.rbUsb);
		exp.findViewById(R.id.btArchiveAll).performClick();
		assertEquals("Невдача\nUsb-носій не підключено", result(exp));

		ShadowAlertDialog.reset();
		UsbDisk.plug();
		exp = open(-1, R.id.rbUsb);
		exp.findViewById(R.id.btArchiveAll).performClick();
		assertEquals("Успішно", result(exp));
		File cabin = new File(UsbDisk.DIR, "DATA_ARC/" + exp.getString(R.string.str_sysname_buranM) + ".007/2");
		assertEquals(Arrays.asList("2025-11.03/", "2025-11.03/080000.dat", "2025-11.03/130000.dat"),
				sorted(UsbDisk.run("tar", "tzf", new File(cabin, "2025/202511/20251103.tar.gz").getPath())));
		assertTrue(new File(cabin, "2026/202601/20260115.tar.gz").isFile());
		assertEquals(0, new File("sdcard/sdshell/EXPTEST/temp").list().length);
	}

	@Test
	public void bluetoothHandsOneDayToTheSendActivity() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ArchiveExportActivity exp = open(DAY1, R.id.rbBluetooth);
		exp.findViewById(R.id.btArchiveSecleted).performClick();
		Intent send = waitingRequest(exp);
		assertEquals("com.android.bluetooth.opp.BluetoothOppLauncherActivity", send.getComponent().getClassName());
		File tgz = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("20251103.tar.gz", tgz.getName());
		assertEquals(3, UsbDisk.run("tar", "tzf", tgz.getPath()).size());
		shadowOf(exp).receiveResult(send, Activity.RESULT_OK, null);
		assertEquals("Успішно", result(exp));
		assertTrue(tgz.exists()); // the Bluetooth service reads it after the send activity returns
	}

	@Test
	public void bluetoothRefusesAllDaysAndAnAdapterLeftOff() throws Exception {
		ArchiveExportActivity exp = open(DAY1, R.id.rbBluetooth);
		exp.findViewById(R.id.btArchiveAll).performClick();
		assertEquals("Невдача\n" + exp.getString(R.string.msg_export_via_bluetooth_only_single_day), result(exp));

		ShadowAlertDialog.reset();
		exp.findViewById(R.id.btArchiveSecleted).performClick();
		Intent enable = waitingRequest(exp);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		shadowOf(exp).receiveResult(enable, Activity.RESULT_CANCELED, null);
		assertEquals("Невдача\n" + exp.getString(R.string.msg_export_via_bluetooth_not_turn_on), result(exp));
	}

	@Test
	public void wifiIsNotSupported() {
		ArchiveExportActivity exp = open(DAY1, R.id.rbWiFi);
		exp.findViewById(R.id.btArchiveSecleted).performClick();
		assertEquals(exp.getString(R.string.msg_export_via_wifi_not_supported), ShadowToast.getTextOfLatestToast());
	}

	private static java.util.List<String> sorted(java.util.List<String> l) {
		java.util.Collections.sort(l);
		return l;
	}
}
