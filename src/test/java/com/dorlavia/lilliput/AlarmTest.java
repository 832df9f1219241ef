package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ListFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Values past their limits and a discrete error from the CP23 board (stand-in stubs/serialdev.py)
// raise messages, counted by colour on the alarm bar; an ended message goes to the history screen
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class AlarmTest {

	private MainActivity mMain;

	// the program runs until the screen shows what the condition asks
	private boolean shows(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
			Host.runFor(mMain, 200);
			if (condition.getAsBoolean()) return true;
		}
		return false;
	}

	private String bar() {
		return Host.text(mMain, R.id.tvAvMesCountRed) + " " + Host.text(mMain, R.id.tvAvMesCountYellow)
				+ " " + Host.text(mMain, R.id.tvAvMesCountBlue) + " " + Host.text(mMain, R.id.tvAvMessage);
	}

	// history rows as shown: message and background colour
	private String rows() {
		ListFragment history = (ListFragment) mMain.getFragmentManager().findFragmentById(R.id.frame_container);
		if (history == null) return "-";
		ListView lv = history.getListView();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			s.append(((TextView) row.findViewById(R.id.tvMessage)).getText()).append(" ")
					.append(Integer.toHexString(((ColorDrawable) row.findViewById(R.id.vItemRoot).getBackground()).getColor())).append("; ");
		}
		return s.toString();
	}

	@Test
	public void alarmsAreCountedAndEndInHistory() throws Exception {
		StandIn board = new StandIn("python3", "stubs/serialdev.py", "cp23");
		try {
			board.send("set speed 500");
			board.send("set pressure 50");
			board.send("set discrete 0");
			mMain = Host.start();
			assertTrue(bar(), shows(() -> CDatHolder.get().getAnalog(0).fValue == 50f && bar().equals("0 0 0 ")));

			// speed 95 km/h (red limit 90), then the EPK-off bit (error of state 4), then pressure 3.0 (yellow limit 3.5)
			board.send("set speed 950");
			assertTrue(bar(), shows(() -> bar().equals("1 0 0 Перевищення: Швидкість")));
			board.send("set discrete 128");
			assertTrue(bar(), shows(() -> bar().equals("2 0 0 ЕПК вимкнено")));
			board.send("set pressure 30");
			assertTrue(bar(), shows(() -> bar().equals("2 1 0 Знижено: Тиск у гальмівній магістралі")));
			TextView last = (TextView) mMain.findViewById(R.id.tvAvMessage);
			assertEquals(CStateColors.get().getColor(0, CDatHolder.CDat.STATE_PRED), ((ColorDrawable) last.getBackground()).getColor());

			// the history screen: active messages, newest first, in their state's colours
			mMain.findViewById(R.id.bt_kadr4).performClick();
			String red = Integer.toHexString(CStateColors.get().getColor(0, CDatHolder.CDat.STATE_AVAR));
			String yellow = Integer.toHexString(CStateColors.get().getColor(0, CDatHolder.CDat.STATE_PRED));
			String grey = Integer.toHexString(Color.DKGRAY);
			assertTrue(rows(), shows(() -> rows().equals("Знижено: Тиск у гальмівній магістралі " + yellow
					+ "; ЕПК вимкнено " + red + "; Перевищення: Швидкість " + red + "; ")));
			// the speed falls back: its message ends and follows the active ones as history
			board.send("set speed 500");
			assertTrue(rows(), shows(() -> rows().equals("Знижено: Тиск у гальмівній магістралі " + yellow
					+ "; ЕПК вимкнено " + red + "; Перевищення: Швидкість " + grey + "; ")));
			assertEquals("1 1 0 Знижено: Тиск у гальмівній магістралі", bar());
			Host.screenshot(mMain, "target/alarms.png");
		} finally {
			board.stop();
		}
	}
}
