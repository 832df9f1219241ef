package com.dorlavia.lilliput;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The trip file of CTripWriter: its name, its header of 16 lines of 16 bytes, the changes of the train
// parameters in the header lines 2..15, the samples still pooled at the stop, the closing block
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleep.class)
public class TripFileTest {

	@After
	public void tearDown() {
		CFileUtil.deleteRecursive(new File("sdcard/sdshell/TripFileTest"));
	}

	private static byte[] line(String file, int n) {
		try {
			byte[] data = Files.readAllBytes(new File(file).toPath());
			return data.length < n * 16 + 16 ? new byte[16] : Arrays.copyOfRange(data, n * 16, n * 16 + 16);
		} catch (IOException e) {
			return new byte[16];
		}
	}

	@Test
	public void tripFileIsNamedByItsStartAndTrainChangesFillTheHeaderLines() throws Exception {
		MainActivity.sMainActivity = Robolectric.buildActivity(MainActivity.class).get();
		CGeneral.context = MainActivity.sMainActivity;
		CGeneral.ProjectName = "TripFileTest";
		CTrainParams params = CTrainParams.get();
		params.setDriverNumber(1234);
		params.setRouteNumber(56);
		params.setTrainNumber(2345);
		params.setTrainWeight(3500);
		params.setAxleNumber(120);
		params.saveParams();
		long start = System.currentTimeMillis() / 1000;		// the file is named to the second
		CTripWriter writer = CTripWriter.getInstance();
		writer.start();
		assertTrue(Host.waitUntil(() -> writer.getFileName() != null && new File(writer.getFileName()).length() == 256, 2000));
		String name = writer.getFileName();
		// trips/<yyyy-MM>/<yyyyMMdd-HHmmss>.blk, the time of the start
		File f = new File(name);
		assertEquals(new File("sdcard/sdshell/TripFileTest/trips"), f.getParentFile().getParentFile());
		Date named = new SimpleDateFormat("yyyyMMdd-HHmmss").parse(f.getName());
		assertEquals(new SimpleDateFormat("yyyy-MM/yyyyMMdd-HHmmss'.blk'").format(named), f.getParentFile().getName() + "/" + f.getName());
		assertTrue(named.getTime() / 1000 - start >= 0 && named.getTime() / 1000 - start < 5);
		assertEquals(1, line(name, 1)[15]);
		assertEquals(-1, line(name, 2)[0]);		// empty line 2

		// each change of the train takes the next line, with the time marked by 0x80; the 15th is refused
		for (int i = 0; i < 14; i++) {
			params.setTrainNumber(100 + i);
			params.saveParams();
			long changed = System.currentTimeMillis() / 1000 * 1000;
			assertTrue(writer.changeTrainParams());
			int n = 2 + i;
			byte[] train = new byte[3];
			CDexHexTools.intToDexHexBytes(100 + i, train, 0, 3);
			assertTrue(Host.waitUntil(() -> Arrays.equals(train, Arrays.copyOf(line(name, n), 3)), 2000));
			assertEquals(n, line(name, n)[15]);
			// byte 14: 0x80 | the seconds of the change in BCD
			boolean atChange = false;
			for (long t = changed; t <= System.currentTimeMillis(); t += 1000)
				atChange |= (line(name, n)[14] & 0xff) == (0x80 | t / 10000 % 6 << 4 | t / 1000 % 10);
			assertTrue(Integer.toHexString(line(name, n)[14] & 0xff), atChange);
		}
		assertFalse(writer.changeTrainParams());

		// a speed still in the pool at the stop is written before the closing block
		writer.setSpeed(42);
		writer.stop();
		assertTrue(Host.waitUntil(() -> new File(name).length() == 512 + 3, 2000));
		byte[] data = Files.readAllBytes(new File(name).toPath());
		assertArrayEquals(new byte[] {0x20, 0x00, 0x42}, Arrays.copyOfRange(data, 256, 259));
		assertArrayEquals(new byte[] {0x00, 0x23, 0x45}, Arrays.copyOf(line(name, 1), 3));	// the train of the start
		assertArrayEquals(new byte[] {0x00, 0x01, 0x13}, Arrays.copyOf(line(name, 15), 3));	// the last change
		for (int i = 259; i < data.length; i++) assertEquals(-1, data[i]);
	}
}
