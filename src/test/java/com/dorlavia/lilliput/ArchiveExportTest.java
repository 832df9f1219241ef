package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

// From the archive screen the selected day goes to the USB disk as tar.gz
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class ArchiveExportTest {

	@After
	public void unplug() {
		UsbDisk.remove();
	}

	@Test
	public void theSelectedDayIsExportedToTheUsbDiskAsTarGz() throws Exception {
		UsbDisk.plug();
		MainActivity main = Host.start();

		// archive screen: the day chosen, then the archive key again opens the export screen with it
		ArchiveWritingTest.pressArchiveKey(main);
		Host.runFor(main, 500);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.lvDate);
		list.expandGroup(0);
		Host.runFor(main, 300);
		Calendar now = Calendar.getInstance();
		int dayId = CArchiveWriter.dateToId(now);
		list.performItemClick(list.getChildAt(1), 1, dayId);
		ArchiveWritingTest.pressArchiveKey(main);
		Host.runFor(main, 100);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(dayId, next.getIntExtra(ArchiveExportActivity.EXTRA_SELECTED_ID, -1));
		ArchiveExportActivity exp = Robolectric.buildActivity(ArchiveExportActivity.class, next).setup().get();
		assertTrue(Host.text(exp, R.id.tvArchiveSize), Host.text(exp, R.id.tvArchiveSize).contains("вибране"));

		exp.findViewById(R.id.btArchiveSecleted).performClick();
		for (long end = System.currentTimeMillis() + 10000; ShadowAlertDialog.getLatestAlertDialog() == null
				&& System.currentTimeMillis() < end; ) Host.runFor(exp, 100);
		assertEquals("Успішно", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ProgressBar pb = (ProgressBar) exp.findViewById(R.id.pbStage);
		assertEquals(pb.getMax(), pb.getProgress());
		assertEquals("100%", Host.text(exp, R.id.tvState));
		Host.screenshot(exp, "target/archive-export.png");

		// DATA_ARC/<system>.<loco>/<cabin>/<yyyy>/<yyyyMM>/<yyyyMMdd>.tar.gz with the day's folder and files
		File tgz = new File(UsbDisk.DIR, String.format("DATA_ARC/%d.%03d/%d/%d/%d/%d.tar.gz", CIsdInfo.get().SysVersion,
				CIsdInfo.get().LocoSN, CGeneral.CabinMarker + 1, dayId / 10000, dayId / 100, dayId));
		assertTrue(tgz.getPath(), tgz.isFile());
		File day = new File(CArchiveWriter.get().getArchiveDayFolderPath(dayId / 10000, dayId / 100 % 100, dayId % 100));
		List<String> expected = new ArrayList<String>();
		expected.add(day.getName() + "/");
		for (String f : day.list()) expected.add(day.getName() + "/" + f);
		List<String> listed = UsbDisk.run("tar", "tzf", tgz.getPath());
		System.out.println("tar tzf " + tgz + ": " + listed);
		assertTrue(expected.size() > 1);
		assertEquals(new TreeSet<String>(expected), new TreeSet<String>(listed));
	}
}
