// Stand-in for the com.landeza hex keyboard library (no registry serves it), written from its callers.
package com.landeza.hexkeyboardlibrary;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

// Экранная клавиатура (hex/dec) поверх KeyboardView
public class CHexKeyboard {

	private static final int CODE_DELETE = -5;		// Keyboard.KEYCODE_DELETE
	private static final int CODE_CANCEL = -3;		// Keyboard.KEYCODE_CANCEL
	private static final int CODE_ALL_LEFT = 55001;	// в начало
	private static final int CODE_LEFT = 55002;
	private static final int CODE_RIGHT = 55003;
	private static final int CODE_ALL_RIGHT = 55004;	// в конец
	private static final int CODE_NEXT = 55005;		// следующее поле

	private Activity mHostActivity;
	private KeyboardView mKeyboardView;

	private OnKeyboardActionListener mOnKeyboardActionListener = new OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			View focusCurrent = mHostActivity.getWindow().getCurrentFocus();
			if (!(focusCurrent instanceof EditText))
				return;
			EditText edittext = (EditText) focusCurrent;
			Editable editable = edittext.getText();
			int start = edittext.getSelectionStart();

			switch (primaryCode) {
			case CODE_CANCEL:
				hideCustomKeyboard();
				break;
			case CODE_DELETE:
				if (start > 0)
					editable.delete(start - 1, start);
				break;
			case CODE_ALL_LEFT:
				edittext.setSelection(0);
				break;
			case CODE_LEFT:
				if (start > 0)
					edittext.setSelection(start - 1);
				break;
			case CODE_RIGHT:
				if (start < edittext.length())
					edittext.setSelection(start + 1);
				break;
			case CODE_ALL_RIGHT:
				edittext.setSelection(edittext.length());
				break;
			case CODE_NEXT:
				View focusNew = edittext.focusSearch(View.FOCUS_DOWN);
				if (focusNew != null)
					focusNew.requestFocus();
				break;
			default:
				if (start < 0)
					start = edittext.length();
				editable.insert(start, Character.toString((char) primaryCode));
				break;
			}
		}

		@Override public void onPress(int primaryCode) {}
		@Override public void onRelease(int primaryCode) {}
		@Override public void onText(CharSequence text) {}
		@Override public void swipeLeft() {}
		@Override public void swipeRight() {}
		@Override public void swipeDown() {}
		@Override public void swipeUp() {}
	};

	public CHexKeyboard(Activity host, int viewid, int layoutid) {
		mHostActivity = host;
		mKeyboardView = (KeyboardView) mHostActivity.findViewById(viewid);
		mKeyboardView.setKeyboard(new Keyboard(mHostActivity, layoutid));
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
	}

	// Десятичный режим: раскладка hexkbddec
	public void setModeDec() {
		mKeyboardView.setKeyboard(new Keyboard(mHostActivity, R.xml.hexkbddec));
	}

	public boolean isCustomKeyboardVisible() {
		return mKeyboardView.getVisibility() == View.VISIBLE;
	}

	private void showCustomKeyboard(View v) {
		mKeyboardView.setVisibility(View.VISIBLE);
		mKeyboardView.setEnabled(true);
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public void hideCustomKeyboard() {
		mKeyboardView.setVisibility(View.GONE);
		mKeyboardView.setEnabled(false);
	}

	// Поле ввода работает с этой клавиатурой вместо системной
	public void registerEditText(int resid) {
		EditText edittext = (EditText) mHostActivity.findViewById(resid);
		edittext.setShowSoftInputOnFocus(false);
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					showCustomKeyboard(v);
				else
					hideCustomKeyboard();
			}
		});
		edittext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomKeyboard(v);
			}
		});
	}
}
