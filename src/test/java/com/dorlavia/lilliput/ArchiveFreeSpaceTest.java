package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

// CArchiveWriter on a full card (the ISD's FreeSpaceLimitMB/ClearAmountKB): opening a day file first
// removes what is not a day folder and the oldest days, at most 10 of them
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleep.class)
public class ArchiveFreeSpaceTest {

	@Test
	public void aFullCardLosesItsOldestDaysAndStrayFiles() throws Exception {
		File data = new File("sdcard/sdshell/FREETEST/data");
		CFileUtil.deleteRecursive(data.getParentFile());
		File isd = new File("target/free-space-test.isd");
		FileOutputStream out = new FileOutputStream(isd);
		out.write("[Project]\nName=FREETEST\nSystemVersion=10\n[Statistics]\nWriteCount=16\nFreeSpaceLimitMB=2\nClearAmountKB=512\n"
				.getBytes("ASCII"));
		out.close();
		assertTrue(new CIniIsd(isd.getPath()).Init());
		assertEquals(2 << 20, CArchiveWriter.FreeSpaceLimit);
		assertEquals(512 << 10, CArchiveWriter.ClearAmount);
		CIsdInfo.get().initHeader();

		// twelve days, newest last, a stray file and a folder not named as a day
		String[] days = {"2024-12.31", "2025-01.01", "2025-01.02", "2025-01.03", "2025-01.04", "2025-01.05",
				"2025-01.06", "2025-01.07", "2025-01.08", "2025-01.09", "2025-01.10", "2025-02.01"};
		for (String d : days) new File(data, d).mkdirs();
		new File(data, "2025-1.11").mkdirs();
		new FileOutputStream(new File(data, "notes.txt")).close();
		// 1 MB free: less than the limit, and it stays so
		ShadowStatFs.registerStats("sdcard", 1 << 10, 1 << 8, 1 << 8);

		CArchiveWriter.get().start();
		Calendar now = Calendar.getInstance();
		String today = new File(CArchiveWriter.get().getArchiveDayFolderPath(now.get(Calendar.YEAR),
				now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))).getName();
		assertTrue(Host.waitUntil(() -> new File(data, today).exists(), 5000));
		String[] left = data.list();
		Arrays.sort(left);
		assertEquals(Arrays.asList("2025-01.10", "2025-02.01", today), Arrays.asList(left));
	}
}
