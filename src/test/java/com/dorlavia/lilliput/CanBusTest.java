package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// CAN data from the start, with the CAN stand-in (stubs/candev.py) at the far end of /data/can: the Buran controller
// frames 0x110/0x510 on can1 reach CDataSource through CThreadBuranKontroller (ISD thread 16, [ConCan]) and
// the home kadr; CThreadVectorCAN (thread 21) sends its frames on can0
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class CanBusTest {

	// vector.isd: thread 16 at base 80, [ConCan] 0x110 at +10, 0x510 at +20; analog dats 6 and 7 (index 5, 6)
	private static final int STATE_A = 90;
	private static final int STATE_B = 100;
	private static StandIn sBus;
	private static MainActivity sMain;

	@Before
	public void startOnce() throws Exception {
		if (sMain != null) return;
		sBus = new StandIn("python3", "stubs/candev.py");
		sMain = Host.start();
	}

	@AfterClass
	public static void stopBus() throws Exception {
		if (sBus != null) sBus.stop();
	}

	private static int state(int offset) {
		return CDataSource.get().getByte(offset) & 0xFF;
	}

	private static CDatHolder.CDatAnalog position(int cabin) {
		return CDatHolder.get().getAnalog(7 + cabin);
	}

	@Test
	public void controllerPositionsFromTheBusShowOnTheHomeKadr() throws Exception {
		sBus.send("fault none");
		assertTrue(Host.waitUntil(() -> state(STATE_A) == 1 && state(STATE_B) == 1
				&& position(0).State != 0 && position(0).iValue + position(1).iValue == 63, 5000));
		int first = position(0).iValue;
		assertTrue(sBus.lines(), sBus.waitFor("TX can1 0x110 position=" + first, 100));
		assertTrue(Host.waitUntil(() -> position(0).iValue != first, 3000));

		Host.runFor(sMain, 1000);
		Host.screenshot(sMain, "target/can.png");
		assertEquals(CKadres.KADR_NO_HOME, CKadres.get().getActiveIndex());

		// the Vector CAN thread's date/time, speed and distance frames (node 1: cabin A)
		String today = new SimpleDateFormat("dd.MM.yy").format(new Date());
		assertTrue(sBus.lines(), sBus.waitFor("RX can0 0x181 node=1 date=" + today, 3000));
		assertTrue(sBus.lines(), sBus.waitFor("RX can0 0x281 node=1 speed=", 3000));
		assertTrue(sBus.lines(), sBus.waitFor("RX can0 0x381 node=1 distance=", 3000));
	}

	@Test
	public void frameStateMarksTheValuesWhenFramesStopOrComeEmpty() throws Exception {
		sBus.send("fault silent");
		assertTrue(Host.waitUntil(() -> state(STATE_A) >> 4 == CDataSource.ERROR_NOFRAME
				&& position(0).State == CDatHolder.CDat.STATE_NONE, 3000));
		sBus.send("fault empty");
		assertTrue(Host.waitUntil(() -> state(STATE_A) >> 4 == CDataSource.ERROR_PACKAGE_LENGTH_ZERO, 3000));
		sBus.send("fault none");
		assertTrue(Host.waitUntil(() -> state(STATE_A) == 1 && position(0).State != CDatHolder.CDat.STATE_NONE, 3000));
	}
}
