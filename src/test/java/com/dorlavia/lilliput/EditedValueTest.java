package com.dorlavia.lilliput;

import static com.dorlavia.lilliput.SysinfoScreen.enter;
import static com.dorlavia.lilliput.SysinfoScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Tapping the home kadr's edited value "Діаметр бандажа" asks the PIN, then the set dialog saves the
// new value in the preferences and the kadr shows it; the status bar's brightness dialog sets what it sets
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class EditedValueTest {

	@Test
	public void editedValueAndBrightnessAreSet() throws Exception {
		MainActivity main = Host.start();
		View kadr = main.findViewById(R.id.standard_view);
		Bitmap before = wheelElement(main, kadr);

		tap(kadr, 455, 467);            // ISD [ItemsList] N15: 320;442;270;50, вид 105 (пароль)
		enter("000");
		assertEquals(main.getString(R.string.str_error_incorrect_pwd), ShadowToast.getTextOfLatestToast());
		tap(kadr, 455, 467);
		enter(CAppConfig.USER_PIN);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Діаметр бандажа", shadowOf(dlg).getTitle());
		((SeekBar) dlg.findViewById(R.id.sbValue)).setProgress(40);     // 900 + 40 * 5
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1100, PreferenceManager.getDefaultSharedPreferences(main).getInt("Edited_WheelD", 0));
		Host.runFor(main, 600);
		assertFalse(before.sameAs(wheelElement(main, kadr)));

		main.findViewById(R.id.rlStatusBox).performClick();
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) dlg.findViewById(R.id.sbBrightness)).setProgress(40);
		((SeekBar) dlg.findViewById(R.id.sbBrightnessIndicator)).setProgress(7);
		boolean writing = CArchiveWriter.get().IsManualWriting;
		dlg.findViewById(R.id.swArchiveWriting).performClick();
		assertEquals(0.4f, main.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(7, CGeneral.IndicatorBrightness);
		assertEquals(!writing, CArchiveWriter.get().IsManualWriting);
	}

	private static void tap(View kadr, int x, int y) {
		kadr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
	}

	private static Bitmap wheelElement(MainActivity main, View kadr) throws Exception {
		int[] pos = new int[2];
		kadr.getLocationInWindow(pos);
		return Bitmap.createBitmap(Host.screenshot(main, "target/edited.png"), pos[0] + 320, pos[1] + 442, 270, 50);
	}
}
