package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The data screen lists CDataSource's bytes; its buttons (and the keys) scroll the list and switch dec/hex
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class DataScreenTest {

	private MainActivity mMain;

	// the data list as the screen shows it, after the update thread's next redraws
	private Bitmap list(int pressId) throws Exception {
		if (pressId != 0) mMain.findViewById(pressId).performClick();
		Host.runFor(mMain, 600);
		View v = mMain.findViewById(R.id.data_view);
		int[] pos = new int[2];
		v.getLocationInWindow(pos);
		Bitmap screen = Host.screenshot(mMain, "target/data.png");
		return Bitmap.createBitmap(screen, pos[0], pos[1], v.getWidth(), v.getHeight());
	}

	// the row's address label (0, 10, 20, ...) on the left
	private static Bitmap label(Bitmap list, int row) {
		return Bitmap.createBitmap(list, CKadres.mDataColWidth >> 1, row * CKadres.mDataRowHeight + 1,
				CKadres.mDataColWidth, CKadres.mDataRowHeight - 2);
	}

	private static Bitmap cell(Bitmap list, int row, int col) {
		return Bitmap.createBitmap(list, CKadres.mDataColWidth * (col + 2), row * CKadres.mDataRowHeight + 1,
				CKadres.mDataDigWidth, CKadres.mDataRowHeight - 2);
	}

	private static boolean hasGreen(Bitmap b) {
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (b.getPixel(x, y) == Color.GREEN) return true;
		return false;
	}

	@Test
	public void buttonsScrollTheListAndSwitchDecHex() throws Exception {
		mMain = Host.start();
		Bitmap top = list(R.id.bt_kadr2);
		assertEquals(CKadres.KADR_FUNC_BUFF, CKadres.get().getActiveKadr().Func);
		// the ISD's channel state bytes (set 2: 0, 10, 30, 40, 44) are marked green
		assertTrue(hasGreen(cell(top, 1, 0)));
		assertFalse(hasGreen(cell(top, 1, 1)));

		list(R.id.btDn);
		Bitmap second = list(R.id.btDn);
		assertTrue(label(second, 0).sameAs(label(top, 2)));
		assertTrue(label(list(R.id.btUp), 0).sameAs(label(top, 1)));
		// a key goes to the active kadr as well
		mMain.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertTrue(label(list(0), 0).sameAs(label(top, 0)));
		// a page is the visible rows less one
		assertTrue(label(list(R.id.btPgDn), 0).sameAs(label(top, CKadres.mDataVisibleRowNumber - 1)));
		assertTrue(label(list(R.id.btPgUp), 0).sameAs(label(top, 0)));

		// byte 0 (always 1): "01" in hex, "1" in decimal, and back
		Bitmap dec = list(R.id.btDecHex);
		assertFalse(cell(dec, 0, 0).sameAs(cell(top, 0, 0)));
		assertTrue(cell(list(R.id.btDecHex), 0, 0).sameAs(cell(top, 0, 0)));
	}
}
