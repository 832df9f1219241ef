package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Nitka data from the start on a panel with a Nitka ISD (src/test/resources/nitka17.isd, handed in by ShadowIsd: thread
// type 6, a kadr with the wagon's OVO state and the OVO button "МО"), the UUTEP line stand-in (stubs/serialdev.py)
// at the far end
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class, ShadowIsd.class},
		qualifiers = "w600dp-h1024dp-mdpi")
public class NitkaOvoStartTest {

	@Test
	public void wagonValuesReachTheKadrAndItsOvoButtonGoesToTheLine() throws Exception {
		ShadowIsd.sFile = "src/test/resources/nitka17.isd";
		StandIn line = new StandIn("python3", "stubs/serialdev.py", "nitka17");
		try {
			MainActivity main = Host.start();
			final CDatHolder.CDatAnalog ovo = CDatHolder.get().getAnalog(0);
			final CDatHolder.CDatAnalog temp = CDatHolder.get().getAnalog(1);
			// wagon 1: OVO state and axle box temperature from the UUTEP frames
			assertTrue(Host.waitUntil(() -> ovo.State != 0 && temp.State != 0 && temp.iValue >= 21, 5000));
			assertEquals(0, ovo.iValue);

			// the crew taps "МО" on the kadr: the OVIR gets it with its next request and switches the MO on
			View kadr = main.findViewById(R.id.standard_view);
			kadr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 820, 0));
			assertTrue(line.lines(), line.waitFor("buttons=0x08", 5000));
			assertTrue(Host.waitUntil(() -> ovo.iValue == 8, 5000));
			Host.runFor(main, 500);
			Host.screenshot(main, "target/nitka.png");
		} finally {
			line.stop();
		}
	}
}
