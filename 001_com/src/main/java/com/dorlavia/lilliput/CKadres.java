/*
 * Keeps the application's list of screen frames in one lazily created shared instance, and defines
 * the nested frame type that draws a frame and handles its input. Frames are built from
 * semicolon-separated spec strings and then receive visual elements one by one. One index marks
 * the active frame, and an out-of-range index yields an empty placeholder frame. Drawing takes two
 * passes: drawBack paints the background and, on the first call only, links elements to their
 * parents; draw then paints element values and, for the buffer function, the byte grid. Touches
 * and keys set the shared redraw flag rather than drawing directly, and the buffer view's layout
 * and scroll state are static, so all frames share them.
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

import java.util.ArrayList;

public class CKadres {
	//Индекс кадра, с которого начинаем обслуживание после старта программы 
	
	public static int KADR_NO_HOME = 1;
	public static int KADR_NO_DATA = 1012;
	public static int KADR_NO_ARCHIVE = 2013;
	public static int KADR_NO_SYSINFO = 9014;
	
	//0 - нет функции
	public static final int KADR_FUNC_NONE = 0;
	
	//обозначения, выполняемой кадром функции
	//в виде целых положительных чисел
	//Страница отображения содержимого буфера
	public static final int KADR_FUNC_BUFF = 1;
	/**
	 * Function codes are compared with Func in setFunc, drawHeader, drawBack, draw, update,
	 * processTouch and processKey; the numbers are not in sequence, so a new code must not reuse
	 * an existing value.
	 */
	public static final int KADR_FUNC_STAT = 2;
	public static final int KADR_FUNC_STATMAKEZVIT = 3;
	public static final int KADR_FUNC_STATRUNDIAG = 4;
	public static final int KADR_FUNC_TIME = 5;
	public static final int KADR_FUNC_SETTIME = 6;
	public static final int KADR_FUNC_COPYDLG = 7;
	public static final int KADR_FUNC_HISTORY = 8;
	public static final int KADR_FUNC_SYSINFO = 9;
	
	public static final int KADR_FUNC_PASSDLG = 10;
	public static final int KADR_FUNC_StatSwitchAv = 32;
	public static final int KADR_FUNC_StatSwitchSt = 33;
	
	public static final int KADR_FUNC_ArchiveSpos = 23;
	public static final int KADR_FUNC_ConfShleif = 24;
	public static final int KADR_FUNC_NitkaInfo=21;
	public static final int KADR_FUNC_ProgTD = 22;
	public static final int KADR_FUNC_StartTest = 26;
	public static final int KADR_FUNC_Switch = 20;
	public static final int KADR_FUNC_TextShow = 27;
	public static final int KADR_FUNC_Testing = 25;
	public static final int KADR_FUNC_HelpInfo = 31;
	public static final int KADR_FUNC_HelpMenu = 30;
	public static final int KADR_FUNC_SoundSetup = 28;
	public static final int KADR_FUNC_TestKontrol = 29;
	public static final int KADR_FUNC_INPUT_TRAIN_PARAMS = 35;
	public static final int KADR_FUNC_SWITCHER = 34;
	public static final int KADR_FUNC_SET_WHEELS = 36;
	/**
	 * Compared with the key code passed to processKey, not with Func; it toggles switcher
	 * selection mode.
	 */
	public static final int KEY_LIST = 45;
	
		
	/**
	 * Created in initDataKadr, so the buffer drawing methods depend on setFunc(KADR_FUNC_BUFF)
	 * having run first.
	 */
	public static Paint sDataBackPaint;
	public static Paint sDataTextPaint;
	public static int mDataRowHeight;
	public static int mDataColWidth;
	public static int mDataDigWidth;
	public static int mDataRowNumber;
	/**
	 * Subtracted from the screen width before that width is split into 12 grid columns.
	 */
	public static int mDataKeyboxWidth = 48;
	/**
	 * Page size for scrolling; drawData paints one row more than this, as long as rows remain.
	 */
	public static int mDataVisibleRowNumber = 14;
	/**
	 * Index of the top row of the byte grid, shared by every frame and changed only by processKey.
	 */
	private static int mDataFirstVisibleRow = 0;
	/**
	 * True shows each byte as two hex digits, false as an unsigned decimal; Enter flips it.
	 */
	private static boolean mDataHexView = true;
	public static boolean mSecondUnitActive = false;
	/**
	 * Decoded on first use in drawTwoUnitProfile; the first bitmap's size also fixes the profile
	 * hit rectangle.
	 */
	public static Bitmap mProfilBmp1 = null;
	public static Bitmap mProfilBmp2 = null;
	/**
	 * Raised outside this class; update consumes it and clears it.
	 */
	public static boolean NeedHistoryUpdate = false;
	public static boolean mIsDataKadrInit = false;
	public static boolean mIsHomeKadrActive = false;
	/**
	 * Built on the first isProfileHit call after mProfilBmp1 exists and never rebuilt afterwards.
	 */
	public static Rect mProfileRect = null; 
	
	public static final int BUTTON_TAG_SYSINFO = 1; //Кнопка сообщения бортового
	public static final int BUTTON_TAG_ARCHIVE = 2;
	public static final int BUTTON_TAG_DATA = 3;
	public static final int BUTTON_TAG_TRAIN_PARAM = 4;
	public static final int BUTTON_TAG_TECH_PARAM = 5;
	public static final int BUTTON_TAG_FINISH_TRIP = 6;
	
	private static CKadres sKadres = null;
	private ArrayList<CKadr> mKadrList;
	public static MainActivity mActivity;
	public static HeaderView  mHeader;
	/**
	 * Returned by getKadrByIndex for any invalid index, so callers always get a frame object and
	 * never null.
	 */
	private CKadr mNullKadr;
	/**
	 * Starts at -1, so getActiveKadr yields the placeholder frame until an index is set.
	 */
	private int mActiveIndex;
	/**
	 * Bit tested in a frame's View value to mark frames that show the two-unit profile.
	 */
	private static final int VIEW_TWO_UNITS_SWITCH = 0x10;

	/**
	 * sDataWork holds the current buffer snapshot and sDataOld the previous one; drawData compares
	 * them to redraw only changed cells.
	 */
	private static byte[] sDataWork;
	private static byte[] sDataOld;
		
	private CKadres() {
		mKadrList = new ArrayList<CKadr>();
		mNullKadr = new CKadr(null);
		mActiveIndex = -1;
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static CKadres get() {
		if (sKadres == null) sKadres = new CKadres();
		return sKadres;
	}
		
	/**
	 * Returns 0 for no hit, 1 for the left half and 2 for the right half of the profile picture at
	 * the top right corner. For example, with a screen width of 800 and a bitmap 200 wide, the
	 * rectangle spans 600 to 800 and its midpoint is 700, so x = 650 gives 1. Before the first
	 * bitmap is decoded it always returns 0.
	 */
	public int isProfileHit(int x, int y) {
		int res = 0; 
		if (mProfileRect == null) {
			if (mProfilBmp1 == null) return res;
			mProfileRect = new Rect();
			mProfileRect.left = CGeneral.SCREEN_WIDHT - mProfilBmp1.getWidth();
			mProfileRect.right = CGeneral.SCREEN_WIDHT;
			mProfileRect.top = 0;
			mProfileRect.bottom = mProfilBmp1.getHeight();
		}
		if (mProfileRect.contains(x, y)) {
			// The shift binds tighter than the comparison, so x is compared with the midpoint
			// (left + right) / 2.
			res = (x < (mProfileRect.left + mProfileRect.right) >> 1) ? 1 : 2; 
		}
		return res;
	}
		
	public int getActiveIndex() {
		return mActiveIndex;
	}
	
	public void setActiveIndex(int kadrIndex) {
		mActiveIndex = kadrIndex;
	}
	
	public CKadr getKadrByIndex(int Index) {
		if ((Index>=0)&&(Index<mKadrList.size())) 
			return mKadrList.get(Index);
		else
			return mNullKadr;
	}
	
	public CKadr getActiveKadr() {
		return getKadrByIndex(mActiveIndex);		
	}
	
	/**
	 * Frames are appended in call order, so a frame's index is the number of frames added before
	 * it.
	 */
	public void addKadr(String InitStr) {
		mKadrList.add(new CKadr(InitStr));		
	}
	
	/**
	 * Sizes the grid from the screen. With a width of 800, 752 remains after the key box, giving
	 * columns 62 wide and digit cells 49 wide. Rows are a thirtieth of the height in portrait and
	 * an eighteenth in landscape.
	 */
	private static void initDataKadr() {
		
		sDataWork = new byte[CGeneral.SDWriteCount];
		sDataOld = new byte[CGeneral.SDWriteCount];
		
		int Widht = CGeneral.SCREEN_WIDHT - mDataKeyboxWidth;
		int Height = CGeneral.SCREEN_HEIGHT;
		
		sDataBackPaint = new Paint();
		sDataTextPaint = new Paint();
		mDataColWidth = Widht / 12;
		mDataDigWidth = (int)(mDataColWidth * 0.8);
		if (CAppConfigEx.isVerticalOrientation())
			mDataRowHeight = Height / 30;
		else
			mDataRowHeight = Height / 18;
		// Ten bytes per row, rounded up: an SDWriteCount of 95 gives 10 rows, the last one partly
		// filled.
		mDataRowNumber = CGeneral.SDWriteCount / 10;
		if (CGeneral.SDWriteCount % 10 > 0) mDataRowNumber++;
		sDataTextPaint.setTextSize(mDataRowHeight - 2);
		mIsDataKadrInit = true;
	}
	
	//класс кадра
	public class CKadr {
		/**
		 * Derived from the View bit in the constructor; it enables the profile drawing and profile
		 * touch handling.
		 */
		private boolean mIsTwoUnitSwitch = false;
		//цвет фона кадра
		public int BackColor;
		//идентификатор представления
		public int View;
		public int KeyNum;
		//массив визуальных элементов
		private ArrayList<CVisualDat> mVisDat;
		//кроме массива визуальных элементов, имеет еще более "чувствительные" массивы
		private ArrayList<CVisualDat.CDatButton> mButton;
		/**
		 * Typed views of elements, routed here by addElement so touch handling can reach them
		 * without scanning mVisDat.
		 */
		private ArrayList<CVisualDat.CDatSwitcher> mSwitcher;
		private ArrayList<CVisualDat.CDatScaleInner2WithLimiter> mScaleInnerWithLimiter;
		private ArrayList<CVisualDat.CDatEditedText> mEditor;
		public int Func;
	    /**
	     * mFirstDraw defers initParent to the first drawBack, after all elements have been added.
	     * mLastSecondActiveUnit records which unit the elements were last switched to.
	     */
	    private boolean mFirstDraw;
	    private boolean mLastSecondActiveUnit;

		//создание кадра из строки
		public CKadr(String InitStr) {
			// The string needs at least four fields; field 0 is ignored, and the color and key
			// numbers are stored one lower than written. A null string leaves every value at zero,
			// which is how the placeholder frame is built.
			mLastSecondActiveUnit = false;
			if (InitStr != null) {
				String Par[] = InitStr.split(";");
				BackColor = CTools.strToInt(Par[1], 0) - 1;
				View = CTools.strToInt(Par[2], 0);
				KeyNum = CTools.strToInt(Par[3], 0) - 1;
			}
			mVisDat = new ArrayList<CVisualDat>();
			mSwitcher = new ArrayList<CVisualDat.CDatSwitcher>();
			mScaleInnerWithLimiter = new ArrayList<CVisualDat.CDatScaleInner2WithLimiter>();
			mEditor = new ArrayList<CVisualDat.CDatEditedText>();
	    	mFirstDraw = true;
	    	// For example, a View of 0x12 has the 0x10 bit set, which enables two-unit switching.
	    	mIsTwoUnitSwitch = (View & VIEW_TWO_UNITS_SWITCH) > 0; 
		}
				
		/**
		 * Always leaves switcher selection mode. Work is done only when the function actually
		 * changes, and the buffer grid is initialized at most once per process.
		 */
		public void setFunc(int f){
			CVisualDat.IsSwitchMode = false;
			if (Func != f) {
				Func = f;
				switch (Func) {
					case KADR_FUNC_BUFF:
						if (!mIsDataKadrInit) initDataKadr();
						break;
					default:
						break;
				}						
			}
		}

		/**
		 * Draws the column headings 0 to 9, vertically centered on the header canvas, using the
		 * same column positions as drawData.
		 */
		public void drawDataHeader(Canvas can) {
			int j;
			int h = can.getHeight();
			String S;
			Rect rc;
			
			can.drawColor(CGraphObj.get().getColor(BackColor));
			
			sDataBackPaint.setColor(Color.GRAY);
			sDataTextPaint.setColor(Color.BLACK);
			sDataTextPaint.setTextAlign(Paint.Align.CENTER);

			rc = new Rect();
			rc.top = (h - mDataRowHeight) >> 1;
			rc.bottom = rc.top + mDataRowHeight;

			for (j=0;j<10;j++) {
				// Column j starts at (j + 2) column widths, leaving two columns on the left for
				// row labels.
				rc.left = mDataColWidth * (j + 2); 
				rc.right = rc.left + mDataDigWidth; 
				S = Integer.toString(j);
				CDraw.drawTextRect(can, S, rc, sDataTextPaint, sDataBackPaint, true, true, 0, true);
			}

		}
		
		/**
		 * Row labels show the offset of each row's first byte, right-aligned in a cell that starts
		 * half a column from the left edge.
		 */
		public void drawDataBack(Canvas can) {
			int i;
			String S;
			Rect rc;
			
			sDataBackPaint.setColor(Color.GRAY);
			sDataTextPaint.setColor(Color.BLACK);
			sDataTextPaint.setTextAlign(Paint.Align.RIGHT);
			
			rc = new Rect();
			rc.left = mDataColWidth >> 1; 
			rc.right = rc.left + mDataColWidth; 
			for (i=0;i<mDataRowNumber;i++) {
				rc.top = i *mDataRowHeight + 1;
				rc.bottom = rc.top + mDataRowHeight - 2;
				// With the top row at 3, the labels read 30, 40, 50 and so on.
				S = Integer.toString((mDataFirstVisibleRow + i) * 10);
				CDraw.drawTextRect(can, S, rc, sDataTextPaint, sDataBackPaint, true, true, 0, true);
			}
			
		}
		
		/**
		 * Fetches the whole buffer, then paints only the visible rows, redrawing a cell only when
		 * repaint is set or its byte changed since the last call. Cells whose index appears in the
		 * channel set are painted green.
		 */
		public void drawData(Canvas can, boolean repaint) {
			int i,j;
			String S;
			Rect rc;
			int ic;
			int stByte, sbCnt;
			
			sDataBackPaint.setColor(Color.BLACK);
			sDataTextPaint.setColor(Color.WHITE);
			sDataTextPaint.setTextAlign(Paint.Align.LEFT);
			
			CDataSource.get().getData(0, sDataWork, 0, CGeneral.SDWriteCount);

			rc = new Rect();
			sbCnt = 0;
			// Entries of the channel set are read in order and the next one is fetched only when
			// the current index equals it, so the marked indices must be ascending for all of them
			// to be highlighted.
			stByte = CPropSet.get().getSetValue(CPropSet.SET_KANAL, sbCnt);			
			ic = mDataFirstVisibleRow * 10;
			//пропустить отмеченные байты до первой видимой строки
			for (i=0;i<ic;i++) if (i == stByte) stByte = CPropSet.get().getSetValue(CPropSet.SET_KANAL, ++sbCnt);
			// Row positions are relative to the canvas top, so the first visible row always starts
			// at y = 1 whatever mDataFirstVisibleRow is.
			for (i=0;(i<mDataVisibleRowNumber+1)&&(mDataFirstVisibleRow + i < mDataRowNumber);i++) {
				rc.top = i * mDataRowHeight + 1;
				rc.bottom = rc.top + mDataRowHeight - 2;
				for (j=0;(j<10)&&(ic < CGeneral.SDWriteCount);j++) {
					// Every byte index still passes through the marker check below, even when its
					// cell is not redrawn, so the channel marker stays aligned with ic.
					if (repaint || sDataWork[ic] != sDataOld[ic]) {
						rc.left = mDataColWidth * (j + 2); 
						rc.right = rc.left + mDataDigWidth; 
						if (ic == stByte) sDataTextPaint.setColor(Color.GREEN);
						// A byte of -1 prints as 255 in decimal and as FF in hex, because the
						// format treats a negative byte as unsigned.
						if (!mDataHexView) S = Integer.toString(CTools.ByteToUInt(sDataWork[ic]));
						else S = String.format("%1$02X", sDataWork[ic]);
						CDraw.drawTextRect(can, S, rc, sDataTextPaint, sDataBackPaint, true, true, 0, true);
						if (ic == stByte) sDataTextPaint.setColor(Color.WHITE);
					}
					if (ic == stByte) stByte = CPropSet.get().getSetValue(CPropSet.SET_KANAL, ++sbCnt);
					ic++;
				}
			}
			// Saving the snapshot after drawing is what lets the next call skip unchanged cells.
			System.arraycopy(sDataWork, 0, sDataOld, 0, CGeneral.SDWriteCount);
		}

		/**
		 * Paints the header surface if the header view exists and is visible. While the surface
		 * holder is still null it waits 10 ms at a time, up to 20 tries, and gives up silently
		 * after that. The buffer function draws digit headings; history, system info and
		 * statistics draw a centered caption.
		 */
		public void drawHeader() {
	        Canvas can;
	    	int cnt = 0;

	    	if (mHeader != null) {
	    		if (mHeader.getVisibility() != android.view.View.VISIBLE) return; 
	    		String S = CGeneral.resources.getString(R.string.str_header_cap_gen);
	    		boolean drawSingleLine = false;

				do {
					if (CDraw.HeaderHolder != null) {
						can = CDraw.HeaderHolder.lockCanvas();
						if (can != null) {
					        Rect rc = can.getClipBounds();
					        Paint textPaint = new Paint();
					        Paint backPaint = new Paint();
					        textPaint.setColor(Color.WHITE);
					        textPaint.setTextSize(30);
					        backPaint.setColor(CGraphObj.get().getColor(BackColor));
							can.drawColor(Color.RED);
					        
					        switch (Func) {
					        	case KADR_FUNC_BUFF:
					        		drawDataHeader(can);
					        		break;
					        	case KADR_FUNC_HISTORY:
					        		S = CGeneral.resources.getString(R.string.str_header_cap_mes_history);
					        		drawSingleLine = true;
					        		break;
								case KADR_FUNC_SYSINFO:
					        		S = CGeneral.resources.getString(R.string.str_header_cap_sys_info);
					        		drawSingleLine = true;
					        		break;
								case KADR_FUNC_STAT:
					        		S = CGeneral.resources.getString(R.string.str_header_cap_archive);
					        		drawSingleLine = true;
					        		break;
					        	default:
					        		break;
					        }
					        
					        if (drawSingleLine) {
					        	textPaint.setTextAlign(Paint.Align.CENTER);
					        	CDraw.drawTextRect(can, S, rc, textPaint, backPaint, true, true, 0, true);
					        }							
							CDraw.HeaderHolder.unlockCanvasAndPost(can);
						}
						// Once a holder exists the loop ends, even when no canvas could be locked.
						break;
					} else {
						SystemClock.sleep(10);
					}
				} while (++cnt < 20);
	    	}
		}

		//перерисовка фона кадра
		public void drawBack(Canvas can) {
	    	int i;
	    	// Parents are linked only here, so elements added after the first drawBack never get
	    	// parent links.
	    	if (mFirstDraw) {
	    		initParent();
	    		mFirstDraw = false;
	    	}
			int color = CGraphObj.get().getColor(BackColor);
			can.drawColor(color);
			if (Func == KADR_FUNC_BUFF) drawDataBack(can);
		  	//отобразить все визуальные элементы, которые находятся в массиве кадра
		  	for (i = 0; i < mVisDat.size(); i++) mVisDat.get(i).drawBack(can);
           	// When the selected unit has changed since the last background draw, every element is
           	// told to switch its data source before the next value pass.
           	if (CGeneral.isTwoUnitsWork && mIsTwoUnitSwitch) {
           		drawTwoUnitProfile(can);
           		if (mSecondUnitActive != mLastSecondActiveUnit) {
           			for (i=0;i<mVisDat.size();i++) mVisDat.get(i).switchDatByUnit(mSecondUnitActive);
           			mLastSecondActiveUnit = mSecondUnitActive; 
           		}
           	}
		  	// Clearing the flag here tells the caller that a full background redraw has just
		  	// happened.
		  	CVisualDat.NeedRedraw = false;          	
		}
			
		//отрисовка кадра
		public void draw(Canvas can, boolean repaint){
		  	// Elements draw first and the byte grid draws last, so the grid paints over any
		  	// element in the same area.
		  	for (int i = 0; i < mVisDat.size(); i++) mVisDat.get(i).draw(can, repaint);
			if (Func == KADR_FUNC_BUFF) drawData(can, repaint);
		}
		
		/**
		 * Draws the profile for the selected unit at the top right corner, with the main loco
		 * number over the left half and the second unit's number over the right half. The active
		 * unit's number is green and the other is light gray.
		 */
		public void drawTwoUnitProfile(Canvas can) {
			Bitmap bmp;
			if (!mSecondUnitActive) {
				if (mProfilBmp1 == null) mProfilBmp1 = BitmapFactory.decodeResource(CGeneral.resources, R.drawable.prof_unit1);
				bmp = mProfilBmp1;
			} else {
				if (mProfilBmp2 == null) mProfilBmp2 = BitmapFactory.decodeResource(CGeneral.resources, R.drawable.prof_unit2);
				bmp = mProfilBmp2;
			}
			int bmpW = bmp.getWidth();
			int bmpH = bmp.getHeight();
			int bmpHalfW = bmpW / 2;
			int rectX = CGeneral.SCREEN_WIDHT - bmpW; 
			int rectY = 0;
			can.drawBitmap(bmp, rectX, rectY, null);

			Paint paint = new Paint();
			paint.setTextAlign(Paint.Align.CENTER);
			if (!mSecondUnitActive) paint.setColor(Color.GREEN); else paint.setColor(Color.LTGRAY);
			paint.setTextSize(18);

			// The text rectangle covers the left half of the bitmap, then shifts right by half the
			// bitmap width for the second number.
			Rect rc = new Rect(rectX, rectY, rectX + bmpHalfW, rectY + bmpH);
			rectY += bmp.getHeight() / 2; 
			rectX += bmpW / 4;
			
			String s = Integer.toString(CIsdInfo.get().LocoSN);
            CDraw.drawTextRect(can, s, rc, paint, paint, false, true, 9, false);
			rc.left += bmpHalfW;
			rc.right += bmpHalfW;

			if (mSecondUnitActive) paint.setColor(Color.GREEN); else paint.setColor(Color.LTGRAY);
			s = Integer.toString(CGeneral.lokoNoUnit2);
            CDraw.drawTextRect(can, s, rc, paint, paint, false, true, 9, false);
			
		}
		
		/**
		 * Called repeatedly for the active frame. The history list is refreshed only when flagged,
		 * the alarm message bar only when its manager reports a change, and the status bar on
		 * every call.
		 */
		public void update() {
			switch (Func) {
				case KADR_FUNC_HISTORY:
					if (NeedHistoryUpdate) {
						// The adapter refresh is handed to MainActivity.updateKadr as a Runnable
						// rather than run here, and the flag is cleared right after handing it
						// over.
						MainActivity.updateKadr(new Runnable(){
							public void run() {
								if (HistoryFragment.mListAdapter != null) HistoryFragment.mListAdapter.notifyDataSetChanged();
							}
						});
						NeedHistoryUpdate = false;
					}
					break;
				default:
					break;
			}

			if (CAvMsgManager.get().isChanged()) mActivity.updateAvMesBar();
			mActivity.updateStatusBar();
		
		}

		/**
		 * Elements that report they are not drawable stay out of mVisDat, yet they can still be
		 * registered in the typed lists.
		 */
		public void addElement(String sPar) {
			CVisualDat CVD = new CVisualDat(sPar);
			if (CVD.isDrawable()) mVisDat.add(CVD);
			// CVisualDat's constructor records the kind and instance of the element it created in
			// static fields, which are read here; this must run immediately after construction,
			// before another element is built.
			switch (CVisualDat.sLastCreatedItemId) {
				case CVisualDat.ELEM_ID_BUTTON:
					addButton(CVisualDat.sLastButton);
					break;
				case CVisualDat.ELEM_ID_SWITCHER:
					mSwitcher.add(CVisualDat.sLastDatSwitcher);
					break;
				case CVisualDat.ELEM_ID_SCALE_INNER2_WITH_LIMITER:
					mScaleInnerWithLimiter.add(CVisualDat.sLastDatScaleInner2WithLimiter);
					break;
				case CVisualDat.ELEM_ID_EDITED_TEXT:
					mEditor.add(CVisualDat.sLastDatEditedText);
					break;
				default:
					break;
			}
		}

		/**
		 * The button list is created only when the first button arrives, so mButton stays null on
		 * frames without buttons.
		 */
		private void addButton(CVisualDat.CDatButton button) {
			if (mButton == null) mButton = new ArrayList<CVisualDat.CDatButton>();
			mButton.add(button);
		}

		//Инициализация ссылок на родителей у визуальных элементов
		private void initParent() {
			int i, N;
			for (i = 0; i < mVisDat.size(); i++) {
				N = mVisDat.get(i).getParentNo();
				// Parent numbers are 1-based positions in mVisDat; zero or less means no parent,
				// and out-of-range numbers are skipped.
				if (N > 0) {
					N--;
					if (N >= mVisDat.size()) continue;
					mVisDat.get(i).setParent(mVisDat.get(N));
				}
			}
		}
		
		//обработка нажатий
		public boolean processTouch(int x, int y) {
			// Checks every kind of touch target on each touch and returns true if any of them took
			// the touch.
			CVisualDat.CDatSwitcher sw = null;
			CVisualDat.CDatButton button;
			CVisualDat.CDatScaleInner2WithLimiter scale;
			CVisualDat.CDatEditedText editor;
			boolean needRedraw = false;
			boolean res = false;
			int j, i;
			// In switch mode the first tap on a switcher selects it and deselects the others, and
			// a tap on the switcher that is already selected toggles it.
			if ((Func == KADR_FUNC_SWITCHER) && CVisualDat.IsSwitchMode) {
				for (i = 0; i < mSwitcher.size(); i++) {
					sw = mSwitcher.get(i);
					if (sw.isHit(x, y)) break;
				}
				if (i != mSwitcher.size()) {
					res = true;
					if (!sw.Selected) {
						for (j = 0; j < mSwitcher.size(); j++) {
							mSwitcher.get(j).Selected = (i == j);
						}
					} else sw.doSwitch();
					needRedraw = true;
				}								
			}

			for (i = 0; i < mScaleInnerWithLimiter.size(); i++) {
				scale = mScaleInnerWithLimiter.get(i);
				// Only scales with an active limiter respond, and only the first one hit opens the
				// limit dialog.
				if (!scale.isLimiterActive()) continue;
				if (scale.isHit(x, y)) {
					res = true;
					MainActivity.sMainActivity.showSetEditedDatDialog(scale.mLimitDat);
					break;
				}					
			}
			
			// Editable fields open either the password dialog or the plain edit dialog; only the
			// first field hit is handled.
			for (i = 0; i < mEditor.size(); i++) {
				editor = mEditor.get(i);
				if (!editor.isEditable()) continue;
				if (editor.isHit(x, y)) {
					res = true;
					if (editor.isNeedPassword()) {
						MainActivity.sMainActivity.showPwdEditedDatDialog(editor.mDat);
					} else {
						MainActivity.sMainActivity.showSetEditedDatDialog(editor.mDat);
					}
					break;
				}					
			}
			
			// There is no break here, so every button under the touch point is pushed and
			// reported.
			if (mButton != null) {
				for (i = 0; i < mButton.size(); i++) {
					button = mButton.get(i);
					if (button.isHit(x, y)) {
						res = true;
						button.push();
						MainActivity.sMainActivity.processKadrButtonPress(button.getTag(), button.getType());
					}
				}
			}

			// A tap on the right half of the profile selects the second unit, and a tap on the
			// left half selects the first.
			if (CGeneral.isTwoUnitsWork & mIsTwoUnitSwitch) {
				int profHit = isProfileHit(x, y);
				if (profHit > 0) {
					Log.d("CKadres", "Profile hit");
					MainActivity.sMainActivity.selectUnit(profHit == 2);
				}
			}
			
			// Redraw is requested only for switcher changes; dialogs and buttons are left to their
			// own handlers.
			if (needRedraw) CVisualDat.NeedRedraw = true;
			return res;
		}

		/**
		 * Scroll keys and Enter act only on the buffer frame and return false even when they
		 * change the view; only the switcher toggle reports the key as consumed.
		 */
		boolean processKey(int keyCode) {
			boolean needRedraw = false;
			boolean res = false;
		
			if (Func == KADR_FUNC_BUFF) switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP :
					if (mDataFirstVisibleRow > 0) {
						mDataFirstVisibleRow--;
						needRedraw = true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN :
					// The scroll limit is mDataRowNumber - mDataVisibleRowNumber, so a buffer with
					// fewer rows than one page never scrolls down.
					if (mDataFirstVisibleRow < mDataRowNumber - mDataVisibleRowNumber) {
						mDataFirstVisibleRow++;
						needRedraw = true;
					}
					break;
				case KeyEvent.KEYCODE_PAGE_UP	:
					if (mDataFirstVisibleRow > 0) {
						// A page moves one row less than the page size, so one row stays in view
						// across pages; from row 20 with 14 visible rows, Page Up goes to 7.
						mDataFirstVisibleRow = mDataFirstVisibleRow	- (mDataVisibleRowNumber - 1);
						if (mDataFirstVisibleRow < 0) mDataFirstVisibleRow = 0;
						needRedraw = true;
					}
					break;
				case KeyEvent.KEYCODE_PAGE_DOWN	:
					if (mDataFirstVisibleRow < mDataRowNumber - mDataVisibleRowNumber) {
						// With 30 rows and 14 visible, the limit is 16, so Page Down from row 10
						// gives 23, which is clamped to 16.
						mDataFirstVisibleRow = mDataFirstVisibleRow	+ (mDataVisibleRowNumber - 1);
						if (mDataFirstVisibleRow > mDataRowNumber - mDataVisibleRowNumber) {
							mDataFirstVisibleRow = mDataRowNumber - mDataVisibleRowNumber;
						}
						needRedraw = true;
					}
					break;
				case KeyEvent.KEYCODE_ENTER : 
					mDataHexView = !mDataHexView;
					needRedraw = true;
					break;
				default:
					break;
			}

			// Switch mode toggles only in work mode on the switcher frame; entering it selects the
			// first switcher and resets them all.
			if ((keyCode == KEY_LIST) && (Func == KADR_FUNC_SWITCHER) && CGeneral.isWorkMode()) {
				CVisualDat.IsSwitchMode = !CVisualDat.IsSwitchMode;
				if (CVisualDat.IsSwitchMode) for(int i = 0; i < mSwitcher.size(); i++) {
					mSwitcher.get(i).Selected = (i == 0);
					mSwitcher.get(i).reset();
				}
				needRedraw = true;
				res = true;
			}

			if (needRedraw) CVisualDat.NeedRedraw = true;
			return res;
		}

	};
}
