package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

// The kadr elements with a drawn value (13 analog table, 34 inner scale, 36 inner scale with limiter, 4 scale)
// a picture (6) from <progPath>/res, a semaphore (41) and a speedometer (38), on the home kadr of src/test/resources/elements.isd handed in by ShadowIsd
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class, ShadowIsd.class},
		qualifiers = "w600dp-h1024dp-mdpi")
public class KadrElementsTest {

	private static final File PROG = new File("sdcard/sdshell/ELEMENTS");

	// the value strips of the elements (x, y, w, h on the kadr, inside the frames): ISD [ItemsList] N0..N3
	private static final int[][] VALUES = {{11, 285, 178, 24}, {201, 285, 118, 24}, {331, 285, 158, 24}, {11, 605, 178, 24}};

	@After
	public void tearDown() {
		CFileUtil.deleteRecursive(PROG);
	}

	@Test
	public void elementsDrawTheirValuesAndPicture() throws Exception {
		ShadowIsd.sFile = "src/test/resources/elements.isd";
		new File(PROG, "res").mkdirs();
		Bitmap mark = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		mark.eraseColor(Color.MAGENTA);
		try (FileOutputStream out = new FileOutputStream(new File(PROG, "res/mark.png"))) {
			mark.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// as a device does at start: the clip rules of the app's target SDK
		ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion",
				ReflectionHelpers.ClassParameter.from(int.class, RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion));
		MainActivity main = Host.start();

		Bitmap[] first = valuesAt(main, 40, 90);
		Bitmap[] second = valuesAt(main, 150, 20);
		Bitmap[] again = valuesAt(main, 40, 90);
		for (int i = 0; i < VALUES.length; i++) {
			assertFalse("element " + i, first[i].sameAs(second[i]));
			assertTrue("element " + i, first[i].sameAs(again[i]));
		}
		assertEquals(Color.MAGENTA, screen(main, 350, 420));
		assertEquals(Color.BLUE, screen(main, 539, 90)); // the semaphore's two-colour signal, drawn in two clipped halves
		// the speedometer (38) on 100..200 with the danger limit 180 (byte 12) and the caution limit 140 (byte 13)
		CDataSource.get().setInputByte(12, (byte) 180);
		CDataSource.get().setInputByte(13, (byte) 140);
		valuesAt(main, 160, 20);
		assertEquals(Color.YELLOW, screen(main, 260, 510)); // the arrow's hub: past the caution limit, short of the danger one
		assertEquals(Color.RED, screen(main, 316, 521)); // the danger zone at 185
	}

	// The kadr as drawn with the values p1, p2 in the data bytes 10 and 11: the elements' value strips
	private static Bitmap[] valuesAt(MainActivity main, int p1, int p2) throws Exception {
		CDataSource.get().setInputByte(10, (byte) p1);
		CDataSource.get().setInputByte(11, (byte) p2);
		assertTrue(Host.waitUntil(() -> CDatHolder.get().getAnalog(0).iValue == p1 && CDatHolder.get().getAnalog(1).iValue == p2, 2000));
		Host.runFor(main, 600);
		Bitmap screen = Host.screenshot(main, "target/elements.png");
		int[] pos = kadrPos(main);
		Bitmap[] strips = new Bitmap[VALUES.length];
		for (int i = 0; i < VALUES.length; i++)
			strips[i] = Bitmap.createBitmap(screen, pos[0] + VALUES[i][0], pos[1] + VALUES[i][1], VALUES[i][2], VALUES[i][3]);
		return strips;
	}

	private static int screen(MainActivity main, int x, int y) throws Exception {
		int[] pos = kadrPos(main);
		return Host.screenshot(main, null).getPixel(pos[0] + x, pos[1] + y);
	}

	private static int[] kadrPos(MainActivity main) {
		View kadr = main.findViewById(R.id.standard_view);
		int[] pos = new int[2];
		kadr.getLocationInWindow(pos);
		return pos;
	}
}
