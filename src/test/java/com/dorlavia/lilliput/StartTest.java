package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The program starts with the ISD loaded, the home kadr drawn and its threads running
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class StartTest {

	@Test
	public void homeKadrIsDrawnFromTheIsd() throws Exception {
		MainActivity main = Host.start();
		Host.runFor(main, 1500);

		assertEquals(CKadres.KADR_NO_HOME, CKadres.get().getActiveIndex());
		assertEquals("VECTOR", CGeneral.ProjectName);
		assertEquals("Головна", Host.text(main, R.id.bt_kadr0));
		assertEquals("Система", Host.text(main, R.id.bt_kadr5));
		assertTrue(CGeneral.isInitialized);

		// the kadr's surface shows the ISD's back colour and its elements over it
		Bitmap screen = Host.screenshot(main, "target/start.png");
		View kadr = main.findViewById(R.id.standard_view);
		int[] pos = new int[2];
		kadr.getLocationInWindow(pos);
		int back = CGraphObj.get().getColor(CKadres.get().getActiveKadr().BackColor);
		assertNotEquals(0, back);
		assertEquals(back, screen.getPixel(pos[0] + kadr.getWidth() / 2, pos[1] + 740));
		int other = 0;
		for (int y = 0; y < kadr.getHeight(); y += 4)
			if (screen.getPixel(pos[0] + 100, pos[1] + y) != back) other++;
		assertTrue(other > 20);
	}
}
