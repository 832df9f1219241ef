package com.dorlavia.lilliput;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// CThreadVectorCP23Com over CVectorSerialInterfaceCom with the CP23 stand-in (stubs/serialdev.py) on /dev/ttymxc1
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleep.class)
public class SerialCp23Test {

	private static final int BASE = 500;
	private static StandIn sDevice;

	@Before
	public void startOnce() throws Exception {
		if (sDevice != null) return;
		sDevice = new StandIn("python3", "stubs/serialdev.py", "cp23");
		MainActivity.sMainActivity = Robolectric.buildActivity(MainActivity.class).get();
		CDiagThreads.CThreadVectorCP23Com thread = CDiagThreads.get().new CThreadVectorCP23Com();
		thread.mBaseAddress = BASE;
		thread.start();
	}

	@AfterClass
	public static void stopDevice() throws Exception {
		if (sDevice != null) sDevice.stop();
	}

	private static int status(int offset) {
		return CDataSource.get().getByte(BASE + offset) & 0xFF;
	}

	@Test
	public void dataAndConstantsFromTheBoardLandInDataSource() throws Exception {
		sDevice.send("fault none");
		assertTrue(Host.waitUntil(() -> status(10) == 1 && CDataSource.get().getUWordHf(BASE + 11) > 0, 5000));
		// answer to the constants request: the board's program version
		assertTrue(Host.waitUntil(() -> CVectorCP23.getInstance().getProgVersion() > 0
				&& CDataSource.get().getUWordHf(BASE + 31) == CVectorCP23.getInstance().getProgVersion(), 5000));
		// the panel sends the speed sensor constants of CTechnologicParams and the indicator brightness
		assertTrue(sDevice.lines(), sDevice.waitFor("SET_CONST dps=1400 dds=7780", 5000));
		assertTrue(sDevice.lines(), sDevice.waitFor("SIGNALS", 5000));
	}

	@Test
	public void aFrameWithABadChecksumMarksTheChannel() throws Exception {
		sDevice.send("fault badcs");
		assertTrue(Host.waitUntil(() -> status(10) >> 4 == CDataSource.ERROR_CHECK_SUM, 5000));
		sDevice.send("fault none");
		assertTrue(Host.waitUntil(() -> status(10) == 1, 5000));
	}

	@Test
	public void aCutFrameMarksTheChannel() throws Exception {
		sDevice.send("fault cut");
		assertTrue(Host.waitUntil(() -> status(10) >> 4 == CDataSource.ERROR_PACKAGE_LENGTH, 5000));
		sDevice.send("fault none");
		assertTrue(Host.waitUntil(() -> status(10) == 1, 5000));
	}
}
