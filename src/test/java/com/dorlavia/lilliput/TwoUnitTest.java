package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Two-unit work: a touch on the unit profile of the home kadr (view 0x10) switches the shown unit
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class TwoUnitTest {

	private MainActivity mMain;

	private void touch(int x, int y) {
		mMain.findViewById(R.id.standard_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	// the speed box's background and the profile picture's corner, as the screen shows them
	private String shown() throws Exception {
		Host.runFor(mMain, 800);
		View v = mMain.findViewById(R.id.standard_view);
		int[] pos = new int[2];
		v.getLocationInWindow(pos);
		Bitmap screen = Host.screenshot(mMain, "target/two-units.png");
		return Integer.toHexString(screen.getPixel(pos[0] + 14, pos[1] + 110)) + " "
				+ Integer.toHexString(screen.getPixel(pos[0] + v.getWidth() - 2, pos[1] + 30));
	}

	private static String expected(int speedState, int profile) {
		int back = speedState == 1 ? CGraphObj.get().getColor(13) : CStateColors.get().getColor(0, speedState);
		Bitmap bmp = BitmapFactory.decodeResource(CGeneral.resources, profile);
		return Integer.toHexString(back) + " " + Integer.toHexString(bmp.getPixel(bmp.getWidth() - 2, 30));
	}

	@Test
	public void profileTouchSwitchesTheShownUnit() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("TwoUnitsWork", true).commit();
		StandIn board = new StandIn("python3", "stubs/serialdev.py", "cp23");
		try {
			// unit 1: 50 km/h from the CP23 board; unit 2: 95 km/h (past the red limit) in its data source
			board.send("set speed 500");
			mMain = Host.start();
			CDataSource.get2().setChanGood(10);
			CDataSource.get2().setInputWordHf(11, 950);
			assertEquals(expected(1, R.drawable.prof_unit1), shown());

			touch(596, 16);		// right half of the profile: unit 2
			assertEquals(expected(4, R.drawable.prof_unit2), shown());
			touch(572, 16);		// left half: unit 1
			assertEquals(expected(1, R.drawable.prof_unit1), shown());
		} finally {
			board.stop();
		}
	}
}
