/*
 * Keeps the ordered list of screens built from semicolon-separated init strings, tracks which one
 * is active, and draws and routes input for it. A lazily created singleton owns the list, and an
 * out-of-range active index yields an empty fallback screen instead of null. Each screen collects
 * visual elements through addElement, is drawn as background (drawBack) then content (draw),
 * paints its caption onto the shared header surface, and dispatches touches and keys to switchers,
 * limiter scales, editors, buttons and the two-unit profile picture. The byte-buffer grid state
 * (metrics, paints, scroll row, hex flag, current and previous byte snapshots) is static and
 * shared by all screens. It is set up once, the first time a screen's function becomes the buffer
 * function. Input handlers request repaints by setting CVisualDat.NeedRedraw rather than drawing.
 */
package com.dorlavia.lilliput;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import com.dorlavia.lilliput.CVisualDat.CDatButton;
import com.dorlavia.lilliput.CVisualDat.CDatEditedText;
import com.dorlavia.lilliput.CVisualDat.CDatScaleInner2WithLimiter;
import com.dorlavia.lilliput.CVisualDat.CDatSwitcher;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class CKadres {
	/**
	 * Bit in a screen's View flags; when set, the screen shows the unit profile picture and
	 * switches its elements between units.
	 */
	private static final int VIEW_TWO_UNITS_SWITCH = 0x0010;
	
	public static final int KADR_FUNC_NONE = 0x00;
	public static final int KADR_FUNC_BUFF = 0x01;
	public static final int KADR_FUNC_STAT = 0x02;
	public static final int KADR_FUNC_STATMAKEZVIT = 0x03;
	public static final int KADR_FUNC_STATRUNDIAG = 0x04;
	public static final int KADR_FUNC_TIME = 0x05;
	public static final int KADR_FUNC_SETTIME = 0x06;
	public static final int KADR_FUNC_COPYDLG = 0x07;
	public static final int KADR_FUNC_HISTORY = 0x08;
	public static final int KADR_FUNC_SYSINFO = 0x09;
	public static final int KADR_FUNC_PASSDLG = 0x0A;
	public static final int KADR_FUNC_NitkaInfo = 0x15;
	public static final int KADR_FUNC_Switch = 0x14;
	public static final int KADR_FUNC_ProgTD = 0x16;
	public static final int KADR_FUNC_ArchiveSpos = 0x17;
	public static final int KADR_FUNC_ConfShleif = 0x18;
	public static final int KADR_FUNC_StartTest = 0x1A;
	public static final int KADR_FUNC_Testing = 0x19;
	public static final int KADR_FUNC_TextShow = 0x1B;
	public static final int KADR_FUNC_SoundSetup = 0x1C;
	public static final int KADR_FUNC_TestKontrol = 0x1D;
	public static final int KADR_FUNC_HelpMenu = 0x1E;
	public static final int KADR_FUNC_HelpInfo = 0x1F;
	public static final int KADR_FUNC_StatSwitchAv = 0x20;
	public static final int KADR_FUNC_StatSwitchSt = 0x21;
	public static final int KADR_FUNC_SWITCHER = 0x22;
	public static final int KADR_FUNC_INPUT_TRAIN_PARAMS = 0x23;
	public static final int KADR_FUNC_SET_WHEELS = 0x24;
	
	/**
	 * Compared directly with the key code in processKey to toggle switch mode on a switcher
	 * screen.
	 */
	public static final int KEY_LIST = 45;
	
	//ID кадров
	public static int KADR_NO_HOME = 1;
	public static int KADR_NO_DATA = 1012;
	public static int KADR_NO_ARCHIVE = 2013;
	public static int KADR_NO_SYSINFO = 9014;
	
	/**
	 * Grid metrics set in initDataKadr: column width, row height, total rows at ten bytes per row,
	 * and digit cell width.
	 */
	public static int mDataColWidth, mDataRowHeight, mDataRowNumber, mDataDigWidth;
	public static Paint sDataBackPaint, sDataTextPaint;
	public static boolean mIsDataKadrInit = false;
	public static boolean mIsHomeKadrActive = false;
	public static int mDataKeyboxWidth = 48, mDataVisibleRowNumber = 14;
	/**
	 * Top displayed row of the byte grid, shared by all screens and moved by the arrow and page
	 * keys.
	 */
	private static int mDataFirstVisibleRow = 0;
	/**
	 * True shows each byte as two uppercase hex digits, false as an unsigned decimal; ENTER
	 * toggles it.
	 */
	private static boolean mDataHexView = true;
	/**
	 * sDataWork receives the current bytes on each draw; sDataOld keeps the previous draw's bytes
	 * so unchanged cells can be skipped.
	 */
	private static byte[] sDataWork, sDataOld;
	
	public static boolean mSecondUnitActive = false;
	public static MainActivity mActivity;
	public static HeaderView mHeader;
	/**
	 * Decoded on first use in drawTwoUnitProfile and then reused by every screen.
	 */
	public static Bitmap mProfilBmp1 = null, mProfilBmp2 = null;
	public static boolean NeedHistoryUpdate = false;
	public static final int BUTTON_TAG_SYSINFO = 1, BUTTON_TAG_ARCHIVE = 2, BUTTON_TAG_TRAIN_PARAM = 3,
			BUTTON_TAG_TECH_PARAM = 4, BUTTON_TAG_FINISH_TRIP = 5;
	/**
	 * Built once in isProfileHit from the first bitmap's size and kept for later hit tests.
	 */
	public static Rect mProfileRect = null;
	
	private ArrayList<CKadr> mKadrList;
	private CKadr mNullKadr;
	private int mActiveIndex;
	private static CKadres sKadres = null;
	
	/**
	 * One screen: background color index, view flags, key count and function code, plus its
	 * drawable elements and the touch-reactive subsets of them.
	 */
	public class CKadr {
		public int KeyNum, View, BackColor, Func;
		private ArrayList<CVisualDat> mVisDat;
		private ArrayList<CDatSwitcher> mSwitcher;
		private ArrayList<CDatScaleInner2WithLimiter> mScaleInnerWithLimiter;
		private ArrayList<CDatButton> mButton;
		private ArrayList<CDatEditedText> mEditor;
		private boolean mFirstDraw = true, mIsTwoUnitSwitch = false, mLastSecondActiveUnit = false;
		
		/**
		 * The string needs at least four fields, and field 0 is not read; for example "x;3;16;5"
		 * gives BackColor 2, View 16 and KeyNum 4. A null string leaves all three at 0, as for the
		 * fallback screen.
		 */
		public CKadr(String InitStr) {
			if (InitStr != null) {
				String[] Par = InitStr.split(";");
				BackColor = CTools.strToInt(Par[1], 0) - 1;
				View = CTools.strToInt(Par[2], 0);
				KeyNum = CTools.strToInt(Par[3], 0) - 1;
			}
			mVisDat = new ArrayList<CVisualDat>();
			mSwitcher = new ArrayList<CDatSwitcher>();
			mScaleInnerWithLimiter = new ArrayList<CDatScaleInner2WithLimiter>();
			mEditor = new ArrayList<CDatEditedText>();
			mFirstDraw = true;
			mIsTwoUnitSwitch = (View & VIEW_TWO_UNITS_SWITCH) > 0;
		}
		
		public void setFunc(int f) {
			// Every call leaves switch mode, even when the function is unchanged; only a real
			// change runs the per-function setup.
			CVisualDat.IsSwitchMode = false;
			if (Func != f) {
				Func = f;
				switch (Func) {
				case KADR_FUNC_BUFF: 
					if (!mIsDataKadrInit) { 
						initDataKadr(); 
					} 
					break;
				}
			}
		}
		
		/**
		 * Draws the column numbers 0 to 9, vertically centred. Column i starts at
		 * mDataColWidth*(i+2), the same x as byte cells in drawData, so the labels line up with
		 * the bytes.
		 */
		public void drawDataHeader(Canvas can) {
			int texth, left;
			Rect rc;
			
			texth = can.getHeight();
			can.drawColor(CGraphObj.get().getColor(BackColor));
			sDataBackPaint.setColor(Color.GRAY);
			sDataTextPaint.setColor(Color.BLACK);
			sDataTextPaint.setTextAlign(Paint.Align.CENTER);
			rc = new Rect();
			rc.top = (texth - mDataRowHeight) >> 1;
			rc.bottom = rc.top + mDataRowHeight;
			for (int i = 0; i < 10; i++) {
				left = mDataColWidth * (i + 2);
				rc.left = left;
				rc.right = left + mDataDigWidth;
				CDraw.drawTextRect(can, Integer.toString(i), rc, sDataTextPaint, sDataBackPaint, true, true, 0, true);
			}
		}

		/**
		 * Draws row offset labels half a column in from the left; row j shows
		 * (mDataFirstVisibleRow + j)*10, so with first row 3 the labels read 30, 40 and so on.
		 */
		public void drawDataBack(Canvas can) {
			Rect rc;
			String S;
			int ic;
			
			sDataBackPaint.setColor(Color.GRAY);
			sDataTextPaint.setColor(Color.BLACK);
			sDataTextPaint.setTextAlign(Paint.Align.RIGHT);
			rc = new Rect();
			rc.left = mDataColWidth >> 1;
			rc.right = rc.left + mDataColWidth;
			for (int j = 0; j < mDataRowNumber; j++) {
				rc.top = mDataRowHeight * j + 1;
				rc.bottom = rc.top + mDataRowHeight - 2;
				ic = (mDataFirstVisibleRow + j) * 10;
				S = Integer.toString(ic);
				CDraw.drawTextRect(can, S, rc, sDataTextPaint, sDataBackPaint, true, true, 0, true);
			}
		}
		
		/**
		 * SET_KANAL values are byte indices to highlight and are consumed in order, so they must
		 * ascend. The first loop skips those above the visible rows; with markers 5, 12, 40 and
		 * first row 2 (ic = 20), it stops with stByte at 40.
		 */
		public void drawData(Canvas can, boolean repaint) {
			int stByte, sbCnt, ic;
			Rect rc;
			String S;
			
			sDataBackPaint.setColor(Color.BLACK);
			sDataTextPaint.setColor(Color.WHITE);
			sDataTextPaint.setTextAlign(Paint.Align.LEFT);
			CDataSource.get().getData(0, sDataWork, 0, CGeneral.SDWriteCount);
			rc = new Rect();
			sbCnt = 0;
			stByte = CPropSet.get().getSetValue(CPropSet.SET_KANAL, sbCnt);
			ic = mDataFirstVisibleRow * 10;
			for (int i = 0; i < ic; i++) {
				if (i == stByte) {
					sbCnt++;
					stByte = CPropSet.get().getSetValue(CPropSet.SET_KANAL, sbCnt);
				}
			}
			// Draws up to one row more than the visible count, stopping after the last data row.
			for (int i = 0; i < mDataVisibleRowNumber + 1; i++) {
				if (mDataFirstVisibleRow + i >= mDataRowNumber) {
					break;
				}
 				rc.top = mDataRowHeight * i + 1;
 				rc.bottom = rc.top + mDataRowHeight - 2;
 				// The length check ends the last row early when the byte count is not a multiple
 				// of ten.
 				for (int j = 0; j < 10 && ic < sDataWork.length; j++) {
 					if (repaint || sDataWork[ic] != sDataOld[ic]) {
 						rc.left = mDataColWidth * (j + 2);
 						rc.right = rc.left + mDataDigWidth;
 						// Green is set only for the marked byte and restored to white right after
 						// drawing it.
 						if (ic == stByte) {
 							sDataTextPaint.setColor(Color.GREEN);
 						}
 						if (!mDataHexView) {
 							S = Integer.toString(CTools.ByteToUInt(sDataWork[ic]));
 						} else {
 							// OR-ing in 0x100 forces three hex digits so substring(1) keeps a
 							// leading zero: 0x0A gives "10a", then "0A".
 							S = Integer.toHexString(0x100 | CTools.ByteToUInt(sDataWork[ic])).substring(1).toUpperCase();
 						}
 						CDraw.drawTextRect(can, S, rc, sDataTextPaint, sDataBackPaint, true, true, 0, true);
 						if (ic == stByte) {
 							sDataTextPaint.setColor(Color.WHITE);
 						}
 					}
 					// The marker advances whether or not the cell was redrawn, keeping it in step
 					// with ic.
 					if (ic == stByte) {
						sbCnt++;
						stByte = CPropSet.get().getSetValue(CPropSet.SET_KANAL, sbCnt);
					}
					ic++;
 				}
 			}
 			// Snapshot kept for the next call's changed-byte comparison.
 			System.arraycopy(sDataWork, 0, sDataOld, 0, CGeneral.SDWriteCount);
		}
		
		public void drawHeader() {
			String S;
			Canvas can;
			Rect rc;
			Paint textPaint, backPaint;
			boolean drawSingleLine;
			int cnt;
			
			// Returns at once unless the header view is visible.
			if (mHeader == null || mHeader.getVisibility() != android.view.View.VISIBLE) {
				return;
			}
			S = CGeneral.resources.getString(R.string.str_header_cap_gen);
			drawSingleLine = false;
			cnt = 0;
			// Waits up to 20 tries of 10 ms for the header surface holder. Once it exists, the
			// header is drawn once and the method returns, even if lockCanvas gave null.
			do
			{
				if (CDraw.HeaderHolder != null) {
					can = CDraw.HeaderHolder.lockCanvas();
					if (can != null) {
						rc = can.getClipBounds();
						textPaint = new Paint();
						backPaint = new Paint();
						textPaint.setColor(0xFFFFFFFF);
						textPaint.setTextSize(30);
						backPaint.setColor(CGraphObj.get().getColor(BackColor));
						can.drawColor(0xFFFF0000);
						// The buffer screen draws its column header, and the archive, history and
						// system info screens draw a centred caption; other functions keep only
						// the red fill.
						switch (Func) {
						case KADR_FUNC_BUFF:
							drawDataHeader(can);
							break;
						case KADR_FUNC_STAT:
							drawSingleLine = true;
							S = CGeneral.resources.getString(R.string.str_header_cap_archive);
							break;
						case KADR_FUNC_HISTORY:
							drawSingleLine = true;
							S = CGeneral.resources.getString(R.string.str_header_cap_mes_history);
							break;
						case KADR_FUNC_SYSINFO:
							drawSingleLine = true;
							S = CGeneral.resources.getString(R.string.str_header_cap_sys_info);
							break;
						}
						if (drawSingleLine) {
							textPaint.setTextAlign(Paint.Align.CENTER);
							CDraw.drawTextRect(can, S, rc, textPaint, backPaint, true, true, 0, true);
						}
						CDraw.HeaderHolder.unlockCanvasAndPost(can);
					}
					return;
				}
				SystemClock.sleep(10);
				cnt++;
			} while (cnt < 20);
		}
		
		public void drawBack(Canvas can) {
			int color;
			
			// Parent links are resolved on the first draw, after every element has been added with
			// addElement.
			if (mFirstDraw) { 
				initParent();
				mFirstDraw = false;
			}
			color = CGraphObj.get().getColor(BackColor);
			can.drawColor(color);
			if (Func == KADR_FUNC_BUFF) {
				drawDataBack(can);
			}
			for (int i = 0; i < mVisDat.size(); i++) {
				mVisDat.get(i).drawBack(can);
			}
			if (CGeneral.isTwoUnitsWork & mIsTwoUnitSwitch) {
				drawTwoUnitProfile(can);
				// Elements switch to the other unit's data only when the active unit changed since
				// this screen last drew.
				if (mSecondUnitActive != mLastSecondActiveUnit) {
					for (int i = 0; i < mVisDat.size(); i++) {
						mVisDat.get(i).switchDatByUnit(mSecondUnitActive);
					}
					mLastSecondActiveUnit = mSecondUnitActive;
				}
			}
			// Clears the repaint request once the background is redrawn.
			CVisualDat.NeedRedraw = false;
		}
		
		public void draw(Canvas can, boolean repaint) {
			for (int i = 0; i < mVisDat.size(); i++) {
				mVisDat.get(i).draw(can, repaint);
			}
			// Byte cells are drawn after the elements so they appear on top.
			if (Func == KADR_FUNC_BUFF) {
				drawData(can, repaint);
			}
		}
		
		/**
		 * Draws the active unit's picture at the top right. The left half is labelled with the
		 * locomotive serial and the right half with the second unit's number, with the active
		 * unit's label green and the other light gray. With screen width 800 and a 200-wide
		 * bitmap, x is 600 and the label boxes span 600–700 and 700–800.
		 */
		public void drawTwoUnitProfile(Canvas can) {
			Bitmap bmp;
			int picWidht, picHeight, halfWidth, x, y, i;
			Rect rc;
			Paint txtPaint;
			String s;
			final int activeColorText = Color.GREEN, pasiveColorText = Color.LTGRAY;
			
			if (!mSecondUnitActive) {
				if (mProfilBmp1 == null) {
					mProfilBmp1 = BitmapFactory.decodeResource(CGeneral.resources, R.drawable.prof_unit1); 
				}
				bmp = mProfilBmp1;
			} else {
				if (mProfilBmp2 == null) {
					mProfilBmp2 = BitmapFactory.decodeResource(CGeneral.resources, R.drawable.prof_unit2); 
				}
				bmp = mProfilBmp2;
			}
			picWidht = bmp.getWidth();
			picHeight = bmp.getHeight();
			halfWidth = picWidht / 2;
			x = CGeneral.SCREEN_WIDHT - picWidht;
			y = 0;
			can.drawBitmap(bmp, x, y, null);
			txtPaint = new Paint();
			txtPaint.setTextAlign(Paint.Align.CENTER);
			if (!mSecondUnitActive) {
				txtPaint. setColor(activeColorText);
			} else {
				txtPaint. setColor(pasiveColorText);
			}
			txtPaint.setTextSize(18);
			rc = new Rect(x, y, x + halfWidth, y + picHeight);
			y += bmp.getHeight() / 2;
			i = x + picWidht / 4;
			s = Integer.toString(CIsdInfo.get().LocoSN);
			CDraw.drawTextRect(can, s, rc, txtPaint, txtPaint, false, true, 9, false);
			rc.left += halfWidth;
			rc.right += halfWidth;
			if (mSecondUnitActive)  {
				txtPaint.setColor(activeColorText);
			} else {
				txtPaint.setColor(pasiveColorText);
			}
			s = Integer.toString(CGeneral.lokoNoUnit2);
			CDraw.drawTextRect(can, s, rc, txtPaint, txtPaint, false, true, 9, false);
		}
		
		public void update() {
			switch (Func) {
			case KADR_FUNC_HISTORY:
				// The history list is refreshed through MainActivity.updateKadr, and the flag is
				// cleared so one request refreshes once.
				if (NeedHistoryUpdate) {
					MainActivity.updateKadr(new Runnable(){
						public void run() {
							if (HistoryFragment.mListAdapter != null) {
								HistoryFragment.mListAdapter.notifyDataSetChanged();
							}
						}
					});
					NeedHistoryUpdate = false;
				}
				break;
			}
			// The alarm bar is refreshed only when messages changed; the status bar is refreshed
			// on every call.
			if (CAvMsgManager.get().isChanged()) {
				mActivity.updateAvMesBar();
			}
			mActivity.updateStatusBar();
		}
		
		public void addElement(String sPar) {
			// The constructor records the kind and typed object of the element it made in static
			// CVisualDat fields, which are read right after. Elements that are not drawable are
			// still registered for input.
			CVisualDat dat = new CVisualDat(sPar);
			if (dat.isDrawable()) {
				mVisDat.add(dat);
			}
			switch (CVisualDat.sLastCreatedItemId) {
				case CVisualDat.ELEM_ID_BUTTON: addButton(CVisualDat.sLastButton); break;
				case CVisualDat.ELEM_ID_SWITCHER: mSwitcher.add(CVisualDat.sLastDatSwitcher); break;
				case CVisualDat.ELEM_ID_SCALE_INNER2_WITH_LIMITER: mScaleInnerWithLimiter.add(CVisualDat.sLastDatScaleInner2WithLimiter); break;
				case CVisualDat.ELEM_ID_EDITED_TEXT: mEditor.add(CVisualDat.sLastDatEditedText); break;
			}
		}
		
		private void addButton(CDatButton button) {
			if (mButton == null) {
				mButton = new ArrayList<CDatButton>();
			}
			mButton.add(button);
		}
		
		/**
		 * Parent numbers are 1-based: 0 or less means no parent, and numbers past the end are
		 * ignored. For example, parent 3 links to mVisDat index 2.
		 */
		private void initParent() {
			int N;
			
			for (int i = 0; i < mVisDat.size(); i++) {
				N = mVisDat.get(i).getParentNo();
				if (N > 0) {
					N--;
					if (N < mVisDat.size()) {
						mVisDat.get(i).setParent(mVisDat.get(N));
					}
				}
			}
		}
		
		public boolean processTouch(int x, int y) {
			CDatSwitcher switcher;
			CDatScaleInner2WithLimiter scale;
			CDatEditedText editor;
			CDatButton button;
			boolean needRedraw = false, res = false;
			int profHit;
			
			// In switch mode, the first tap on a switcher selects it and deselects the others; a
			// tap on the already selected one switches it.
			if (Func == KADR_FUNC_SWITCHER && CVisualDat.IsSwitchMode) {
				for (int i = 0; i < mSwitcher.size(); i++) {
					switcher = mSwitcher.get(i);
					if (switcher.isHit(x, y)) {
						res = true;
						if (!switcher.Selected) {
							for (int j = 0; j < mSwitcher.size(); j++) {
								mSwitcher.get(j).Selected = i == j;
							}
						} else {
							switcher.doSwitch();
						}
						needRedraw = true;
						break;
					}
				}
			}
			// Only the first hit limiter scale and the first hit editor open a dialog, but every
			// hit button below is pushed.
			for (int i = 0; i < mScaleInnerWithLimiter.size(); i++) {
				scale = mScaleInnerWithLimiter.get(i);
				if (scale.isLimiterActive() && scale.isHit(x, y)) {
					res = true;
					MainActivity.sMainActivity.showSetEditedDatDialog(scale.mLimitDat);
					break;
				}
			}
			for (int i = 0; i < mEditor.size(); i++) {
				editor = mEditor.get(i);
				if (editor.isEditable() && editor.isHit(x, y)) {
					res = true;
					if (editor.isNeedPassword()) {
						MainActivity.sMainActivity.showPwdEditedDatDialog(editor.mDat);
					} else {
						MainActivity.sMainActivity.showSetEditedDatDialog(editor.mDat);
					}
					break;
				}
			}
			if (mButton != null) {
				for (int i = 0; i < mButton.size(); i++) {
					button = mButton.get(i);
					if (button.isHit(x, y)) {
						res = true;
						button.push();
						MainActivity.sMainActivity.processKadrButtonPress(button.getTag(), button.getFlag());
					}
				}
			}
			// Picks the unit from the profile half that was touched: 2 is the right half, meaning
			// the second unit. A profile hit does not make the method return true.
			if (CGeneral.isTwoUnitsWork & mIsTwoUnitSwitch) {
				profHit = isProfileHit(x, y);
				if (profHit > 0) {
					Log.d("CKadres", "Profile hit");
					MainActivity.sMainActivity.selectUnit(profHit == 2);
				}
			}
			if (needRedraw) {
				CVisualDat.NeedRedraw = true;
			}
			return res;
		}
		
		boolean processKey(int keyCode) {
			boolean needRedraw = false, res = false;

			// With 30 rows and 14 visible, DOWN stops at first row 16, and PAGE DOWN moves 13 rows
			// from 0 to 13, then is clamped to 16. PAGE UP from 5 goes to -8 and is clamped to 0.
			// These keys request a redraw but still return false.
			if (Func == KADR_FUNC_BUFF) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP: 
					if (mDataFirstVisibleRow > 0) {
						mDataFirstVisibleRow--; 
						needRedraw = true; 
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (mDataFirstVisibleRow < mDataRowNumber - mDataVisibleRowNumber) {
						mDataFirstVisibleRow++; 
						needRedraw = true; 
					}
					break;
				case KeyEvent.KEYCODE_PAGE_UP:
					if (mDataFirstVisibleRow > 0) {
						mDataFirstVisibleRow -= mDataVisibleRowNumber - 1;
						if (mDataFirstVisibleRow < 0) { 
							mDataFirstVisibleRow = 0; 
						}
						needRedraw = true; 
					}
					break;
				case KeyEvent.KEYCODE_PAGE_DOWN:
					if (mDataFirstVisibleRow < mDataRowNumber - mDataVisibleRowNumber) {
						mDataFirstVisibleRow += mDataVisibleRowNumber - 1;
						if (mDataFirstVisibleRow > mDataRowNumber - mDataVisibleRowNumber) { 
							mDataFirstVisibleRow = mDataRowNumber - mDataVisibleRowNumber; 
						} 
						needRedraw = true; 
					}
					break;
				case KeyEvent.KEYCODE_ENTER:
					mDataHexView = !mDataHexView; 
					needRedraw = true; 
					break;
				}
			}
			// Entering switch mode selects the first switcher and resets all of them; only this
			// key makes the method return true.
			if (keyCode == KEY_LIST && Func == KADR_FUNC_SWITCHER && CGeneral.isWorkMode()) {
				CVisualDat.IsSwitchMode = !CVisualDat.IsSwitchMode;
				if (CVisualDat.IsSwitchMode) {
					for (int i = 0; i < mSwitcher.size(); i++) {
						mSwitcher.get(i).Selected = i == 0;
						mSwitcher.get(i).reset();
					}
				}
				needRedraw = true;
				res = true;
			}
			if (needRedraw) {
				CVisualDat.NeedRedraw = true;
			}
			return res;
		}
	}
	
	private CKadres() {
		// Index -1 makes getActiveKadr return the fallback screen until an index is set.
		mActiveIndex = -1;
		mKadrList = new ArrayList<CKadr>();
		mNullKadr = new CKadr(null);
	}
	
	public static CKadres get() {
		if (sKadres == null) {
			sKadres = new CKadres();
		}
		return sKadres;
	}
	
	/**
	 * Returns 0 for a miss or before the first bitmap is decoded, 1 for the left half and 2 for
	 * the right. With left 600 and right 800 the midpoint is 700, so x = 650 gives 1.
	 */
	public int isProfileHit(int x, int y) {
		if (mProfileRect == null) {
			if (mProfilBmp1 == null) {
				return 0;
			}
			mProfileRect = new Rect();
			mProfileRect.left = CGeneral.SCREEN_WIDHT - mProfilBmp1.getWidth();
			mProfileRect.right = CGeneral.SCREEN_WIDHT;
			mProfileRect.top = 0;
			mProfileRect.bottom = mProfilBmp1.getHeight();
		}
		if (mProfileRect.contains(x, y)) {
			return x < (mProfileRect.left + mProfileRect.right) >> 1 ? 1 : 2;
		}
		return 0;
	}
	
	public int getActiveIndex() {
		return mActiveIndex;
	}

	public void setActiveIndex(int kadrIndex) {
		mActiveIndex = kadrIndex;
	}
	
	public CKadr getKadrByIndex(int Index) {
		// Out-of-range indices return the shared empty screen rather than null, so callers need no
		// null check.
		return Index >= 0 && Index < mKadrList.size() ? mKadrList.get(Index) : mNullKadr;  
	}
	
	public CKadr getActiveKadr() {
		return getKadrByIndex(mActiveIndex);
	}
	
	public void addKadr(String InitStr) {
		// Screens are indexed in the order they are added.
		mKadrList.add(new CKadr(InitStr));
	}
	
	//инициализация КАДРА "БУФЕР ДВП", который показывает данные, которые мы посылаем блоку
	private static void initDataKadr() {
		// Splits the width minus the keybox into 12 columns, two for labels and ten for bytes, and
		// the height into 18 rows. With 848x480 this gives a width of 800, column 66, digit cell
		// 52, row 26 and text size 24. The row count rounds up, so 135 bytes need 14 rows.
		sDataWork = new byte[CGeneral.SDWriteCount];
		sDataOld = new byte[CGeneral.SDWriteCount];
		int width = CGeneral.SCREEN_WIDHT - mDataKeyboxWidth, height = CGeneral.SCREEN_HEIGHT;
		
		sDataBackPaint = new Paint();
		sDataTextPaint = new Paint();
		mDataColWidth = width / 12;
		mDataDigWidth = (int) (mDataColWidth * 0.8);
		mDataRowHeight = height / 18;
		mDataRowNumber = CGeneral.SDWriteCount / 10;
		if (CGeneral.SDWriteCount % 10 > 0) {
			mDataRowNumber++;
		}
		sDataTextPaint.setTextSize(mDataRowHeight - 2);
		mIsDataKadrInit = true;
	}
}
