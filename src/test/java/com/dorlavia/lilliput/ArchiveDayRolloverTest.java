package com.dorlavia.lilliput;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

// CArchiveWriter at midnight: records after it go to a file in the new day's folder
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleep.class)
public class ArchiveDayRolloverTest {

	@After
	public void restoreZone() {
		TimeZone.setDefault(null);
	}

	@Test
	public void recordsAfterMidnightGoToTheNewDaysFile() throws Exception {
		CFileUtil.deleteRecursive(new File("sdcard/sdshell/ROLLTEST"));
		File isd = new File("target/rollover-test.isd");
		FileOutputStream out = new FileOutputStream(isd);
		out.write("[Project]\nName=ROLLTEST\nSystemVersion=10\n[Statistics]\nWriteCount=16\n".getBytes("ASCII"));
		out.close();
		assertTrue(new CIniIsd(isd.getPath()).Init());
		CIsdInfo.get().initHeader();
		ShadowStatFs.registerStats("sdcard", 1 << 20, 1 << 20, 1 << 20);

		// the panel's clock 3 s before midnight
		long now = System.currentTimeMillis();
		int toMidnight = 3000;
		TimeZone.setDefault(new SimpleTimeZone((int) (86400000L - toMidnight - now % 86400000L), "panel"));
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_MONTH, 1);
		File nextDay = new File(CArchiveWriter.get().getArchiveDayFolderPath(next.get(Calendar.YEAR),
				next.get(Calendar.MONTH) + 1, next.get(Calendar.DAY_OF_MONTH)));

		CArchiveWriter writer = CArchiveWriter.get();
		writer.start();
		// a record every 50 ms (the update thread gives one each 200 ms): far fewer than a file's 300
		long end = now + toMidnight + 8000;
		while (System.currentTimeMillis() < end && size(nextDay) <= 128) {
			writer.fixState(CArchiveWriter.FIX_OPTION_WRITE);
			Thread.sleep(50);
		}
		assertTrue(nextDay.getPath(), size(nextDay) > 128);
	}

	private static long size(File dir) {
		long n = 0;
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files) n += f.length();
		return n;
	}
}
