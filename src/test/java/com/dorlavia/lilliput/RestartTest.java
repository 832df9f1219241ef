package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The program started a second time in the same process (exit unlocked in system info, Back, the launcher
// again): the new MainActivity works with the ISD, archive writer and diag threads the process holds and
// draws the home kadr with the CP23 board's live values (stubs/serialdev.py) on its own screen
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class RestartTest {

	@Test
	public void secondStartKeepsTheProgramAndDrawsTheHomeKadr() throws Exception {
		StandIn board = new StandIn("python3", "stubs/serialdev.py", "cp23");
		try {
			MainActivity main = Host.start();
			int kadres = kadrCount(), items = CSysInfo.get().mList.size(), diag = threads(CDiagThreads.class);
			assertEquals(1, threads(CArchiveWriter.class));
			assertTrue(diag > 0);

			ListView list = SysinfoScreen.open(main);
			SysinfoScreen.click(list, 22);          // "Вихід": the administrator's password, then unlocked
			SysinfoScreen.enter(SysinfoScreen.adminPassword());
			SysinfoScreen.click(list, 22);
			main.onBackPressed();
			assertTrue(main.isFinishing());
			Host.sMain.pause().stop().destroy();

			MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertNull(shadowOf(again).getNextStartedActivityForResult());      // no start menu this time
			assertEquals(kadres, kadrCount());
			assertEquals(items, CSysInfo.get().mList.size());
			assertEquals(1, threads(CArchiveWriter.class));
			assertEquals(diag, threads(CDiagThreads.class));
			assertEquals(CKadres.KADR_NO_HOME % 1000, CKadres.get().getActiveIndex());

			// the speed element (ISD [ItemsList] N5) follows the board on the new screen
			assertTrue(Host.waitUntil(() -> CDatHolder.get().getAnalog(0).State != 0, 6000));
			Bitmap speed = speedElement(again);
			float value = CDatHolder.get().getAnalog(0).fValue;
			assertTrue(Host.waitUntil(() -> CDatHolder.get().getAnalog(0).fValue != value, 3000));
			Host.runFor(again, 600);
			assertFalse(speed.sameAs(speedElement(again)));
		} finally {
			board.stop();
		}
	}

	private static int kadrCount() {
		CKadres.CKadr none = CKadres.get().getKadrByIndex(-1);
		int n = 0;
		while (CKadres.get().getKadrByIndex(n) != none) n++;
		return n;
	}

	// Live threads of the program's class or of its inner classes
	private static int threads(Class<?> owner) {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getClass().getName().startsWith(owner.getName() + "$")) n++;
		return n;
	}

	private static Bitmap speedElement(MainActivity main) throws Exception {
		Host.runFor(main, 300);
		View kadr = main.findViewById(R.id.standard_view);
		int[] pos = new int[2];
		kadr.getLocationInWindow(pos);
		return Bitmap.createBitmap(Host.screenshot(main, "target/restart.png"), pos[0] + 10, pos[1] + 106, 370, 120);
	}
}
