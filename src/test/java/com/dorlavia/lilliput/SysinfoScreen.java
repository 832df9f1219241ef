package com.dorlavia.lilliput;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

// The system-info screen as the crew uses it: its list of items (by their CSysInfo mode) and the dialogs they open
public class SysinfoScreen {

	// Key box "Система" (kadr 9014)
	public static ListView open(MainActivity main) {
		main.findViewById(R.id.bt_kadr5).performClick();
		Host.runFor(main, 300);
		return (ListView) main.findViewById(android.R.id.list);
	}

	public static void click(ListView list, int mode) {
		int pos = position(list, mode);
		list.performItemClick(row(list, pos), pos, pos);
		idle();
	}

	// The value the item's row shows
	public static String value(ListView list, int mode) {
		idle();
		return ((TextView) row(list, position(list, mode)).findViewById(R.id.tvValue)).getText().toString();
	}

	// Types into the input field of the dialog on top and presses OK
	public static void enter(String text) {
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dlg).getView()).setText(text);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	// The administrator's password: day of month and hour
	public static String adminPassword() {
		Calendar c = Calendar.getInstance();
		return String.format("%1$02d%2$02d", c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int position(ListView list, int mode) {
		for (int i = 0; i < list.getCount(); i++)
			if (((CSysInfo.CInfoItem) list.getItemAtPosition(i)).Mode == mode) return i;
		throw new AssertionError("no item of mode " + mode);
	}

	private static View row(ListView list, int pos) {
		View v = list.getChildAt(pos - list.getFirstVisiblePosition());
		return v != null ? v : list.getAdapter().getView(pos, null, list);
	}
}
