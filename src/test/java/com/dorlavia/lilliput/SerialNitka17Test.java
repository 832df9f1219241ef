package com.dorlavia.lilliput;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// CThreadNitka17 over two CNitkaSerialInterface17 channels with the UUTEP stand-in (stubs/serialdev.py)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleep.class)
public class SerialNitka17Test {

	private static final int BASE = 100;
	private StandIn mDevice;

	@After
	public void stopDevice() throws Exception {
		if (mDevice != null) mDevice.stop();
	}

	@Test
	public void uutepFramesLandAndTheOvoButtonIsSent() throws Exception {
		mDevice = new StandIn("python3", "stubs/serialdev.py", "nitka17");
		MainActivity.sMainActivity = Robolectric.buildActivity(MainActivity.class).get();
		CGeneral.SerialChannel = new int[] {4, 2};	// the CIniIsd defaults: /dev/ttymxc3, /dev/ttymxc1
		CBaseDiagThread thread = CDiagThreadsNitka.getThreadByNumber(6);
		thread.mBaseAddress = BASE;
		thread.start();

		// the OVO state of wagon 1 arrives on both channels
		assertTrue(Host.waitUntil(() -> CDataSource.get().getByte(BASE + 60) == 1
				&& CDataSource.get().getByte(24) == 0x11, 5000));
		// the OVO button "МО" of a kadr goes to the line when the OVIR asks for the panel's buttons
		CButtonsProcessorFactory.getProcessor().process(4);
		assertTrue(mDevice.lines(), mDevice.waitFor("buttons=0x08", 5000));

		// frames with a bad checksum are counted as read errors of the channel
		int errors = CDataSource.get().getUWord(26);
		mDevice.send("fault badcs");
		assertTrue(Host.waitUntil(() -> CDataSource.get().getUWord(26) > errors + 3, 5000));
	}
}
