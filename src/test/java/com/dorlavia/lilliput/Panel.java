package com.dorlavia.lilliput;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

// The crew's hands on the panel: a touch on the kadr, the keys of the on-screen keyboard (CHexKeyboard),
// the USB disk plugged in
public class Panel {

	// The disk plugged in (UsbDisk) and the media broadcast Android sends when it is mounted
	public static void plugUsbDisk(Context c) throws Exception {
		if (!UsbDisk.DIR.exists()) UsbDisk.plug();
		c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + UsbDisk.DIR)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Touch on the active kadr at (x, y), pixels of the kadr area as the ISD gives them
	public static void touchKadr(MainActivity main, int x, int y) {
		View kadr = main.findViewById(R.id.standard_view);
		long t = SystemClock.uptimeMillis();
		kadr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		kadr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Taps the edit field, then its text on the keyboard that opens ('\b' - the delete key)
	public static void type(Activity a, int editId, String text) {
		a.findViewById(editId).requestFocus();
		a.findViewById(editId).performClick();
		for (char c : text.toCharArray()) key(a, c == '\b' ? -5 : c);
	}

	// Key of the keyboard by its code (hexkbddec.xml)
	public static void key(Activity a, int code) {
		shadowOf(Looper.getMainLooper()).idle();
		KeyboardView kv = (KeyboardView) a.findViewById(R.id.keyboardview);
		if (kv.getVisibility() != View.VISIBLE) throw new AssertionError("keyboard hidden");
		for (Keyboard.Key k : kv.getKeyboard().getKeys()) {
			if (k.codes[0] != code) continue;
			float x = k.x + k.width / 2f + kv.getPaddingLeft(), y = k.y + k.height / 2f + kv.getPaddingTop();
			long t = SystemClock.uptimeMillis();
			kv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			kv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
			return;
		}
		throw new AssertionError("no key " + code);
	}

	// The button of the screen that bears the caption
	public static Button button(Activity a, String caption) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, caption, View.FIND_VIEWS_WITH_TEXT);
		for (View b : found)
			if (b instanceof Button && ((TextView) b).getText().toString().equals(caption)) return (Button) b;
		throw new AssertionError("no button " + caption);
	}

	public static void click(Activity a, String caption) {
		button(a, caption).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
