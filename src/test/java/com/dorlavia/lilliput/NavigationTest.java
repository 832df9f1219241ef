package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

// The key box and the kadr buttons open the screens they name; one start for both tests
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class NavigationTest {

	private static MainActivity sMain;

	@Before
	public void startOnce() {
		if (sMain == null) sMain = Host.start();
		click(R.id.bt_kadr0);
	}

	private static void click(int id) {
		sMain.findViewById(id).performClick();
		Host.runFor(sMain, 300);
	}

	// a touch on the kadr's surface, in its pixels
	private static void touch(int x, int y) {
		sMain.findViewById(R.id.standard_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		Host.runFor(sMain, 300);
	}

	// what the frame under the header shows: a fragment, the data list or a standard kadr
	private static String screen() {
		Fragment f = sMain.getFragmentManager().findFragmentById(R.id.frame_container);
		if (f != null) return f.getClass().getSimpleName();
		if (sMain.findViewById(R.id.data_view) != null) return "DataView";
		return sMain.findViewById(R.id.standard_view) != null ? "StandardView" : "-";
	}

	private static String activeKadr() {
		return CKadres.get().getActiveIndex() + " " + screen();
	}

	private static int backColour() {
		return CGraphObj.get().getColor(CKadres.get().getActiveKadr().BackColor);
	}

	// a pixel of the kadr's surface as the screen shows it, once the update thread has drawn it
	private static int drawnPixel(int viewId, int x, int y) throws Exception {
		Host.runFor(sMain, 500);
		View v = sMain.findViewById(viewId);
		int[] pos = new int[2];
		v.getLocationInWindow(pos);
		return Host.screenshot(sMain, "target/navigation.png").getPixel(pos[0] + x, pos[1] + y);
	}

	@Test
	public void keyBoxAndKadrButtonsOpenTheirScreens() throws Exception {
		assertEquals("1 StandardView", activeKadr());
		// key box of the ISD: Сигнали, Дані, Архів, Історія, Система; Головна returns home
		int[] keys = {R.id.bt_kadr1, R.id.bt_kadr2, R.id.bt_kadr3, R.id.bt_kadr4, R.id.bt_kadr5};
		String[] screens = {"0 StandardView", "12 DataView", "13 ArchiveFragment", "15 HistoryFragment", "14 SysinfoFragment"};
		for (int i = 0; i < keys.length; i++) {
			click(keys[i]);
			assertEquals(screens[i], activeKadr());
			click(R.id.bt_kadr0);
			assertEquals("1 StandardView", activeKadr());
		}

		// kadr buttons (CDatButton, type 2) of kadr 0: Дані (tag 3), Система (tag 1), Параметри поїзда (tag 4)
		click(R.id.bt_kadr1);
		touch(300, 560);
		assertEquals("12 DataView", activeKadr());
		assertEquals(backColour(), drawnPixel(R.id.data_view, 580, 700));
		click(R.id.bt_kadr1);
		touch(500, 560);
		assertEquals("14 SysinfoFragment", activeKadr());
		click(R.id.bt_kadr1);
		touch(100, 560);
		assertEquals(InputTrainParamsActivity.class.getName(),
				shadowOf(sMain).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// home kadr: Техн. параметри (tag 5) asks the mode, Завершити поїздку (tag 6) asks to confirm
		click(R.id.bt_kadr0);
		touch(300, 820);
		assertEquals(ModeSelectionActivity.class.getName(),
				shadowOf(sMain).getNextStartedActivityForResult().intent.getComponent().getClassName());
		touch(500, 820);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(sMain.getString(R.string.str_question_finish_trip), shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
		assertEquals("1 StandardView", activeKadr());
		assertEquals(backColour(), drawnPixel(R.id.standard_view, 300, 740));
	}

	@Test
	public void kadrNumberGivesFunctionAndScreen() throws Exception {
		View standard = sMain.findViewById(R.id.standard_view);
		// another kadr of the same function keeps the screen; a key with no kadr (-1) changes nothing
		sMain.selectKadr(0);
		sMain.selectKadr(-1);
		Host.runFor(sMain, 300);
		assertEquals("0 StandardView", activeKadr());
		assertSame(standard, sMain.findViewById(R.id.standard_view));
		// a function without a screen of its own shows the kadr on the standard screen
		sMain.selectKadr(5001);
		Host.runFor(sMain, 300);
		assertEquals("1 StandardView", activeKadr());
		assertEquals(5, CKadres.get().getActiveKadr().Func);
		// button type 1 goes to the kadr number in its tag
		sMain.processKadrButtonPress(1012, CVisualDat.BUTTON_TYPE_GO_TO_KADR);
		Host.runFor(sMain, 300);
		assertEquals("12 DataView", activeKadr());
		assertEquals(CKadres.KADR_FUNC_BUFF, CKadres.get().getActiveKadr().Func);
		// the archive tag (no kadr button of the ISD carries it) opens the archive
		sMain.processKadrButtonPress(CKadres.BUTTON_TAG_ARCHIVE, CVisualDat.BUTTON_TYPE_GO_TO_SPEC_KADR);
		Host.runFor(sMain, 300);
		assertEquals("13 ArchiveFragment", activeKadr());
	}
}
