package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

// The day archive written while the program runs, the archive screen, the manual writing switch
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class ArchiveWritingTest {

	@Test
	public void theManualSwitchWritesRecordsIntoTheDayFileThatTheArchiveScreenLists() throws Exception {
		MainActivity main = Host.start();
		Calendar now = Calendar.getInstance();
		File day = new File(CArchiveWriter.get().getArchiveDayFolderPath(now.get(Calendar.YEAR),
				now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)));
		assertTrue(day.getPath(), day.getPath().startsWith("sdcard/sdshell/" + CGeneral.ProjectName + "/data/"));

		// status bar tapped: the brightness dialog with the manual writing switch
		main.findViewById(R.id.rlStatusBox).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((Switch) dlg.findViewById(R.id.swArchiveWriting)).performClick();
		assertTrue(CArchiveWriter.get().IsManualWriting);

		// the day file: the ISD header, then records of SDWriteCount data bytes after h:m:s
		int chunk = CGeneral.SDWriteCount + 3;
		assertTrue(Host.waitUntil(() -> dayFile(day) != null && dayFile(day).length() >= 128 + 25 * chunk, 20000));
		byte[] head = new byte[8];
		FileInputStream in = new FileInputStream(dayFile(day));
		in.read(head);
		in.close();
		assertEquals("ISD", new String(head, 0, 3, "ASCII"));
		assertEquals(128, head[5] & 0xFF);
		assertEquals(CGeneral.SDStatLen, (head[6] & 0xFF) << 8 | (head[7] & 0xFF));
		assertEquals(0, (dayFile(day).length() - 128) % chunk);

		// the archive screen lists the day under its month; the status bar marks the writing
		pressArchiveKey(main);
		Host.runFor(main, 500);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.lvDate);
		list.expandGroup(0);
		Host.runFor(main, 300);
		assertEquals(CArchiveWriter.monthIdToShowStr(CArchiveWriter.dateToId(now) / 100 * 100),
				((TextView) list.getChildAt(0).findViewById(R.id.tvArchMonth)).getText().toString());
		assertEquals(CArchiveWriter.dayIdToShowStr(CArchiveWriter.dateToId(now)),
				((TextView) list.getChildAt(1).findViewById(R.id.tvArchDateDate)).getText().toString());
		assertTrue(Host.text(main, R.id.tvStatusString), Host.text(main, R.id.tvStatusString)
				.endsWith(main.getString(R.string.str_archive_writing)));
		Host.screenshot(main, "target/archive-screen.png");

		// switched off again
		main.findViewById(R.id.rlStatusBox).performClick();
		Switch sw = (Switch) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.swArchiveWriting);
		assertTrue(sw.isChecked());
		sw.performClick();
		assertTrue(!CArchiveWriter.get().IsManualWriting);
	}

	// The key box's key of the archive screen
	static void pressArchiveKey(MainActivity main) {
		int[] keys = {R.id.bt_kadr0, R.id.bt_kadr1, R.id.bt_kadr2, R.id.bt_kadr3, R.id.bt_kadr4, R.id.bt_kadr5};
		for (int i = 0; i < keys.length; i++)
			if (CKeyBoxSet.get().getKey(CKadres.get().getActiveKadr().KeyNum, i).getKadrNo() == CKadres.KADR_NO_ARCHIVE)
				main.findViewById(keys[i]).performClick();
	}

	// the day's newest file (named by its opening time)
	private static File dayFile(File day) {
		File last = null;
		File[] files = day.listFiles();
		if (files != null)
			for (File f : files)
				if (last == null || f.getName().compareTo(last.getName()) > 0) last = f;
		return last;
	}
}
