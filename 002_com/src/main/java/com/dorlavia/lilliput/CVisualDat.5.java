/*
 * Defines on-screen gauge widgets that read their layout from a semicolon-separated parameter
 * string and paint live sensor data. Two widget kinds share a base with a client rectangle, view
 * bit flags and a hit test: a vertical bar scale for one analog value, and a table of discrete
 * signals. Each widget is drawn in two stages. drawBack lazily builds the layout and cached
 * graphics and paints the static parts. draw then repaints only the pieces whose data changed, or
 * all of them when repaint is true, so drawBack must run at least once before draw.
 */
package com.dorlavia.lilliput;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import java.util.ArrayList;

public class CVisualDat {
	/**
	 * The three static paints are shared by every widget, so each drawing step sets the colour,
	 * alignment and size it needs instead of relying on what an earlier step left behind.
	 */
	protected static Paint sBackPaint;
	protected static Paint sLinePaint;
	protected static Paint sTextPaint;
	private CDat mDat;
	
	/**
	 * Base widget with do-nothing drawing hooks; subclasses fill mClientRect in their
	 * constructors, and the hit test and layout both depend on it.
	 */
	private class CDat {
		protected static final int SC_WIDTH_MIN = 0x12;
		protected static final int SC_WIDTH_OUT_MIN = 0x36;
		protected static final int TEXT_H2 = 6;
		protected static final int TEXT_H3 = 0xc;
		protected static final int TH_AH = 0x11;
		protected static final int TH_CAPT = 0xe;
		protected static final int TH_NEXT = 3;
		protected String mName;
		protected int mParentNo;
		protected int mView;
		protected boolean mVisible;
		protected CVisualDat.CDat mParent = null;
		protected Rect mClientRect = new Rect();
		
		
		public CDat() {
		}
		
		public void drawBack(Canvas can) {
		}

		public void draw(Canvas can, boolean repaint) {
		}
		
		public boolean isHit(int x, int y) {
			// Uses Android Rect.contains, so the left and top edges count as hits while the right
			// and bottom edges do not.
			return mClientRect.contains(x, y);
		}
		
		// Сигнализировать текущему датчику сменить отображаемые единицы измерения (альтернативные или нет)
		public void switchDatByUnit(boolean isSecondUnit) {
			
		}
		
		// Определить возможность отображения датчика в данном состоянии программы.
		public boolean isDrawable() {
			return true; 
		}
	}
	
	/**
	 * Класс с информацией о позициях границ
	 *
	 */
	public class CLimitPos {
		/**
		 * Holds four limit slots; each slot has a used flag and a position.
		 */
		private static final int LIMIT_CNT = 4;
		private boolean[] mUses = new boolean[LIMIT_CNT]; // Каждый из порогов задействован в настройке или нет
		private int[] mPos = new int[LIMIT_CNT]; // Позиция каждого из порогов
		{
			for (int i = 0; i < LIMIT_CNT; i++)
				mUses[i] = false;
		}
		
		CLimitPos() {
			super();
		}
		
		public void setLimit(int index, boolean uses, int pos) {
			// An index outside 0..3 is silently ignored instead of throwing.
			if ((index >= 0) && (index < LIMIT_CNT)) {
				mUses[index] = uses;
				mPos[index] = pos;
			}
		}
	}

	/**
	 * Vertical bar gauge: a filled bar rises from a baseline to the current analog value over a
	 * labelled tick scale, with optional limit lines, caption and numeric readout.
	 */
	private class CDatScaleInner extends CDat {

		private static final int VIEW_SCALEINNER_HEADER = 0x4;
		private static final int VIEW_SCALEINNER_UNIT = 0x8;
		private static final int VIEW_SCALEINNER_SHOW_VALUE = 0x10;
		private static final int VIEW_SCALEINNER_FROMZERO = 0x40;
		private static final int VIEW_SCALEINNER_ALTERCOLOR = 0x80;

		private Rect mScaleRect;
		private int mY1Old;
		private int mScaleHeight;
		private int mScaleWidth;
		private int mScaleTextSize;
		private double mKf;
		private int mYStart;
		private Bitmap mScaleBmp;
		private boolean mInitDraw;
		private Rect mCaptionRect;
		private Rect mUnitsRect;
		private Rect mDigRect;
		private CDatHolder.CDatAnalog mDA;
		private CDatHolder.CDatValueAnalog mDatValue;
		private CLimitPos FLimitPos;
		private int mColor;
		private int mColorBack;
		private int mColorText;
		private int mColorTextBack;
		private int mTextSpace;
		private String mCaption;
		private String mUnits;
		private int mScMin;
		private int mScMax;
		private int mScStep;
		private int mFontSize;
		private boolean mFontStyleBold;
		private boolean mIsAlterColor;   // Используется альтернативный цвет или нет

		public CDatScaleInner(String sPar) {
			super();
			// Fields are read strictly in order, and each bare getParam() skips one field.
			// Reordering any read shifts every following value. The rectangle is given as left,
			// top, width, height.
			CIniParams Ini = new CIniParams(sPar, ";");
			Ini.getParam();
			mClientRect.left = Ini.getParamInt(0);
			mClientRect.top = Ini.getParamInt(0);
			mClientRect.right = mClientRect.left + Ini.getParamInt(0);
			mClientRect.bottom = mClientRect.top + Ini.getParamInt(0);
			mView = Ini.getParamInt(0);
			// Colour indexes in the string are 1-based and stored 0-based.
			mColor = Ini.getParamInt(0) - 1;
			mColorBack = Ini.getParamInt(0) - 1;
			mColorText = Ini.getParamInt(0) - 1;
			mColorTextBack = Ini.getParamInt(0) - 1;
			mTextSpace = Ini.getParamInt(0);
			Ini.getParam();
			mDA = CDatHolder.get().getAnalog(Ini.getParamInt(0) - 1);
			mDatValue = mDA.getDatValue(0);
			mCaption = Ini.getParam();
			mUnits = Ini.getParam();
			mScMin = Ini.getParamInt(0);
			mScMax = Ini.getParamInt(0);
			mScStep = Ini.getParamInt(0);
			mFontSize = getFontSizeFromString(Ini.getParam());
			int FontStyle = Ini.getParamInt(0);
			mFontStyleBold = (FontStyle & 0x1) != 0;
			mIsAlterColor = (mView & VIEW_SCALEINNER_ALTERCOLOR) > 0;
			mScaleBmp = null;
			mInitDraw = false;
		}

		private void initDraw() {
			// Scale labels use three quarters of the font size, for example 16 gives 12.
			mScaleTextSize = (int) Math.round(mFontSize * 0.75);
			Rect Rc = new Rect(mClientRect);
			if ((mView & 0x1) > 0)
				decRect(Rc);
			if ((mView & VIEW_SCALEINNER_HEADER) > 0) {
				mCaptionRect = new Rect(Rc);
				mCaptionRect.top += mTextSpace;
				mCaptionRect.bottom = mCaptionRect.top + normToFontSize(TH_CAPT, mScaleTextSize);
				Rc.top = mCaptionRect.bottom;
			}
			if ((mView & VIEW_SCALEINNER_UNIT) > 0) {
				mUnitsRect = new Rect(Rc);
				mUnitsRect.bottom = mUnitsRect.top + TH_CAPT;
				Rc.top = mUnitsRect.bottom;
			}
			mScaleRect = new Rect(Rc);
			// Space is kept under the scale for the spacing and a small gap; when the readout is
			// shown, its height is also taken from the bottom.
			mScaleRect.bottom -= (mTextSpace + TH_NEXT);
			mScaleRect.left += mTextSpace;
			mScaleRect.right -= mTextSpace;
			if ((mView & VIEW_SCALEINNER_SHOW_VALUE) > 0) {
				// The readout row is 17 pixels plus the amount by which the font exceeds 9. For
				// example, font 16 gives 17 + 7 = 24 pixels.
				int lHeight = TH_AH;
				if (mFontSize > 0)
					lHeight += mFontSize - 9;
				mScaleRect.bottom -= lHeight;
				mDigRect = new Rect(mClientRect);
				mDigRect.bottom -= mTextSpace;
				mDigRect.left += mTextSpace;
				mDigRect.right -= mTextSpace;
				mDigRect.top = mDigRect.bottom - lHeight;
			}
			mScaleWidth = mScaleRect.right - mScaleRect.left;
			mScaleHeight = mScaleRect.bottom - mScaleRect.top;
			mKf = 0;
			// mKf is pixels per unit over the height minus 12 reserved for labels. For example,
			// height 112 and range 0..100 give 100 / 100 = 1.0. With an empty or inverted range it
			// stays 0, which flattens the bar.
			if (mScMax > mScMin)
				mKf = (double)(mScaleHeight - TEXT_H3) / (mScMax - mScMin);
			if ((mView & VIEW_SCALEINNER_FROMZERO) > 0) {
				// The bar grows from the zero line rather than the bottom. For example, range
				// -50..50, kf 1.0 and height 112 give round(-50) + 112 - 6 = 56. That is the same
				// Y a value of 0 maps to, clamped into the scale.
				mYStart = (int) (Math.round(mScMin * mKf) + mScaleHeight - TEXT_H2);
				if (mYStart > mScaleHeight) mYStart = mScaleHeight;
				if (mYStart < 0) mYStart = 0;
			} else mYStart = mScaleHeight;
			if (mScaleBmp == null) {
				// The scale bitmap is created and drawn only once, since mScaleBmp is tested for
				// null.
				mScaleBmp = Bitmap.createBitmap(mScaleWidth, mScaleHeight, Bitmap.Config.ARGB_8888);
				Canvas scaleCan = new Canvas(mScaleBmp);
				drawScale(scaleCan);
			}
			mInitDraw = true;
		}
		
		public void drawBack(Canvas can) {
			// Layout is computed on the first background paint, so draw depends on the fields set
			// here.
			if (!mInitDraw) initDraw();
			drawGeneralBack(can, mView, mClientRect, mColor, mColorBack);
			sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
			sTextPaint.setColor(CGraphObj.get().getColor(mColor));
			if ((mView & VIEW_SCALEINNER_HEADER) > 0) {
				sTextPaint.setTextAlign(Paint.Align.CENTER);
				sTextPaint.setTextSize(mScaleTextSize);
				CDraw.drawTextRect(can, mCaption, mCaptionRect, sTextPaint, sBackPaint, true, true, 0, true);
			}
			if ((mView & VIEW_SCALEINNER_UNIT) > 0) {
			}
		}

		public void draw(Canvas can, boolean repaint) {
			// Nothing is painted unless a full repaint is asked for or the analog source reports a
			// change.
			if (repaint || (mDA.Changed)) {
				boolean stateChanged = (mDA.State != mDA.StateOld);
				String tmstr = getTextValueA(mDA, mDatValue, false);
				sTextPaint.setTextAlign(Paint.Align.CENTER);
				sBackPaint.setColor(CGraphObj.get().getColor(mColorTextBack));
				sTextPaint.setColor(CStateColors.get().getColor(0, mDA.State));
				sTextPaint.setTextSize(mFontSize);
				CDraw.drawTextRect(can, tmstr, mDigRect, sTextPaint, sBackPaint, true, true, 0, true);
				int Y1;
				// A value maps to Y counted down from height minus 6. With kf 1.0, height 112 and
				// min 0, a value of 40 gives 112 - 6 - 40 = 66, clamped to 0..height.
				if (mDA.fFloat > 0) Y1 = (int)Math.round((mDA.fValue - mScMin) * mKf);
				else Y1 = (int)Math.round((mDA.iValue - mScMin) * mKf);
				Y1 = mScaleHeight - TEXT_H2 -Y1;
				if (Y1 > mScaleHeight)  Y1 = mScaleHeight;
				else if (Y1 < 0) Y1 = 0;
				// The bar bitmap is rebuilt only when the bar top moved, a repaint was asked for,
				// or the state changed, since the state alone alters the fill colour.
				if ((Y1 != mY1Old) || repaint || stateChanged) {
					Bitmap memBmp = Bitmap.createBitmap(mScaleWidth, mScaleHeight, Bitmap.Config.ARGB_8888);
					Canvas memCan = new Canvas(memBmp);
                    // The bar spans from Y1 to the baseline. When the value lies below the zero
                    // baseline, Y1 is the larger number, so top and bottom are swapped.
                    Rect R1 = new Rect(1, Y1, mScaleWidth - 1, mYStart);
					if (Y1 > mYStart) {
						R1.top = mYStart;
						R1.bottom = Y1;
					}
                    Rect R2 = new Rect(0, 0, mScaleWidth, mScaleHeight);
                    CDraw.drawSolidRect(memCan, R2, mColorTextBack);
                    // State 1 gets a fixed fill colour chosen by the alternate-colour flag; every
                    // other state uses the state colour table.
                    if (mDA.State != 1) CDraw.drawSolidRectState(memCan, R1, 0, mDA.State);
                    else {
                    	sBackPaint.setStyle(Paint.Style.FILL);
                    	if (!mIsAlterColor) sBackPaint.setColor(0xff008000);
                    	else sBackPaint.setColor(0xff79553d);
                    	memCan.drawRect(R1, sBackPaint);
                    }
                    // The scale is drawn over the fill so ticks and limit lines stay visible, then
                    // the whole bitmap is copied at the scale rectangle's screen position.
                    drawScale(memCan);
                    can.drawBitmap(memBmp, mScaleRect.left, mScaleRect.top, null);
                    // Запоминаем установленную позицию
					mY1Old = Y1;
				}
			}
		}
		
		/**
		 * Draws enabled limit lines and then the tick marks with labels, in scale-local
		 * coordinates.
		 */
		private void drawScale(Canvas can) {
		// Рисуем границы на шкале
			sTextPaint.setColor(CGraphObj.get().getColor(mColorText));
			sTextPaint.setTextAlign(Paint.Align.CENTER);
			sTextPaint.setTextSize(mScaleTextSize);
		    for (int j = 0; j < 4; j++) {
		    	// Bits 0 to 3 of MaskLm enable LoRed, LoYel, HiYel and HiRed in that order.
		    	if ((mDA.MaskLm & (1 << j)) > 0) {
		    		float Value = 0;
		    		switch (j) {
		    		case 0: Value = mDA.LoRed; break;
		    		case 1: Value = mDA.LoYel; break;
		    		case 2: Value = mDA.HiYel; break;
		    		case 3: Value = mDA.HiRed; break;
		    		}
		    		// Limit values use the same value-to-Y mapping as the bar, so a limit line
		    		// matches the bar height for the same value.
		    		int LimPos = mScaleHeight - TEXT_H2 - (int)Math.round((Value - mScMin) * mKf);
		    		sLinePaint.setColor(getLimitColor(j));
		            can.drawLine(0, LimPos, mScaleWidth, LimPos, sLinePaint);
		    	}
		    }
			// Рисуем шкалу
			sLinePaint.setColor(CGraphObj.get().getColor(mColorText));
			// FStep is half a labelled step in pixels. For example, step 20, range 0..100 and 100
			// usable pixels give 20 * 100 / 200 = 10.
			double FStep = (double)mScStep*(mScaleRect.bottom - mScaleRect.top - TEXT_H3) / ((mScMax - mScMin) * 2);
			int Value = mScMin;
			int y = mScaleHeight - TEXT_H2;
			int i = mScaleWidth / 2;
			String label;
			Rect lRect = new Rect(0, 0, mScaleWidth, mScaleHeight);
			int stepIndex = 0;  // Индекс шага без учета начального отступа
			// Even steps draw long ticks on both sides with a label and advance the label value;
			// odd steps draw short ticks only. The loop stops above the top. It also ends after
			// one pass when FStep is not positive, or is infinite or NaN because min equals max.
			do {
				if (stepIndex % 2 == 0) {
					can.drawLine(0, y, 8, y, sLinePaint);
					can.drawLine(mScaleWidth, y, mScaleWidth - 8, y, sLinePaint);
					label = Integer.toString(Value);
					CDraw.drawTextRect(can, label, lRect, sTextPaint, null, false, true, y - TEXT_H2, false);
					Value = Value + mScStep;
				} else {
					can.drawLine(0, y, 4, y, sLinePaint);
					can.drawLine(mScaleWidth, y, mScaleWidth - 4, y, sLinePaint);
				}
				stepIndex++;
				y = (mScaleHeight-TEXT_H2)-(int)Math.round(stepIndex * FStep);
			} while (y >= 0 && FStep > 0 && !Double.isInfinite(FStep));
		}
	}
	
	/**
	 * Код, касающийся табличного отображения дискрет
	 */
	private class CDatDiskrTable extends CDat {
		/**
		 * The table shows either a run of discrete signals starting at mDatNo or a whole group;
		 * the 1-based numbers become 0-based in initDat.
		 */
		private int mDatNo;         // Отображаемый номер дискреты из общего списка, начиная с 1, или 0, если используется группа
		private int mDiGroup;       // Группа дискрет для отображения, начиная с 1, или 0, если используется mDatNo
		private int mDatCount;      // Количество дискрет, которые отображаются в таблице
		private String mText;       // Текст заголовка таблицы
		private int mColorBack;
		private int mColorFrame;
		private int mTextSpace;
		private Bitmap mBackBmp;    // Bitmap для кэширования элементов фона, который рисуется однократно
		private int mFontSize;
		private boolean mInitDraw;  // Флаг инициализации фоновых данных
		private boolean mInitDat;   // Флаг инициализации данных
		private ArrayList<CDatHolder.CDatDiskr> mDat; // Используемые дискреты таблицы
		private CDatHolder.CDatGroup<CDatHolder.CDatDiskr> mGroup;
		
		// Области, в которых рисуются квадраты дискрет таблицы (в координатах экрана)
		private ArrayList<Rect> mRectDatSquare;
		// Области, в которых рисуется информация о дискретах таблицы
		private ArrayList<Rect> mRectDatText;
		private Rect mRectText;
		
		public CDatDiskrTable(String sPar) {
			super();
			// Fields are read in a fixed order, and each bare getParam() skips one field. The font
			// size always comes from an empty string here.
			CIniParams Ini = new CIniParams(sPar, ";");
			Ini.getParam();
			mClientRect.left = Ini.getParamInt(0);
			mClientRect.top = Ini.getParamInt(0);
			mClientRect.right = mClientRect.left + Ini.getParamInt(0);
			mClientRect.bottom = mClientRect.top + Ini.getParamInt(0);
			mColorFrame = Ini.getParamInt(0) - 1;
			mColorBack = Ini.getParamInt(0) - 1;
			mView = Ini.getParamInt(0);
			mTextSpace = Ini.getParamInt(0);
			Ini.getParam();
			mDiGroup = Ini.getParamInt(0);
			mText = Ini.getParam();
			mDatNo = Ini.getParamInt(0);
			mDatCount = Ini.getParamInt(0);
			mFontSize = getFontSizeFromString("");
			mInitDraw = false;
			mInitDat = false;
			mGroup = null;
		}

		/**
		 * Resolves which signals the table shows. It adjusts mDiGroup and mDatNo in place, so it
		 * must run only once, which mInitDat guards.
		 */
		private void initDat() {
			mDat = new ArrayList<CDatHolder.CDatDiskr>();
			CDatHolder datHolder = CDatHolder.get();
			if (mDiGroup > 0) {
				mDiGroup--;
				mGroup = datHolder.mGroupListDiskr.GetGroup(mDiGroup);
				if (mGroup != null) {
					// A count of 0 or one larger than the group means the whole group. A missing
					// group leaves the table empty.
					if (mDatCount == 0 || mDatCount > mGroup.GetLength())
						mDatCount = mGroup.GetLength();
					for (int i = 0; i < mDatCount; i++)
						mDat.add(mGroup.GetDat(i));
				} else
					mDatCount = 0;
			} else {
				// A signal number of 0 or past the list end leaves the table empty and returns
				// without setting mInitDat, so the check repeats on each drawBack.
				if (mDatNo==0 || mDatNo>datHolder.getDiskrCount()) {
					mDatCount = 0;
					return;
				}
				mDatNo--;
				// The count is trimmed to the list end. For example, start 5, count 10 and 12
				// signals give index 4 and a count of 8, which covers indexes 4..11.
				if ((mDatNo + mDatCount) > datHolder.getDiskrCount())
					mDatCount = datHolder.getDiskrCount() - mDatNo;
				for (int i = 0; i < mDatCount; i++)
					mDat.add(datHolder.getDiskr(mDatNo + i));
            }
			mInitDat = true;
		}

		/**
		 * Paints frame, caption and signal names once into mBackBmp and records each signal's
		 * square, so later updates only fill squares.
		 */
		private void initDraw() {
			final int SQUARE_INDENT = 2;
			mRectDatSquare = new ArrayList<Rect>();
			mRectDatText = new ArrayList<Rect>();
			mBackBmp = Bitmap.createBitmap(mClientRect.width(), mClientRect.height(), Bitmap.Config.ARGB_8888);
			Canvas backCan = new Canvas(mBackBmp);
			// The rectangle is one pixel short of the bitmap on the right and bottom so the frame
			// lies inside the bitmap.
			Rect Rc = new Rect(0, 0, mBackBmp.getWidth() - 1, mBackBmp.getHeight() - 1);
			// Рисуем фон:
			int captionHeight = normToFontSize(TH_CAPT, mFontSize);
			drawGeneralBack(backCan, mView, Rc, mColorFrame, mColorBack);
			sTextPaint.setColor(CGraphObj.get().getColor(mColorFrame));
			sTextPaint.setTextSize(mFontSize);
			sLinePaint.setColor(CGraphObj.get().getColor(mColorFrame));
			// Границы рамки не используются далее.
			if ((mView & 0x2) > 0)
				decRect(Rc);
			if ((mView & 0x4) > 0) {
				// With bit 0x8, the group name replaces the configured caption text.
				if (((mView & 0x8) > 0) && (mDiGroup > 0) && (mGroup != null))
					mText = mGroup.GetName();
				sTextPaint.setTextAlign(Paint.Align.CENTER);
				Rect Rc1 = new Rect(Rc);
				Rc1.left += mTextSpace;
				Rc1.right -= mTextSpace;
				Rc1.top += mTextSpace;
				Rc1.bottom = Rc1.top + mTextSpace + captionHeight;
				CDraw.drawTextRect(backCan, mText, Rc1, sTextPaint, sBackPaint, false, true, 0, true);
				backCan.drawLine(Rc1.left, Rc1.bottom, Rc1.right, Rc1.bottom, sLinePaint);
				Rc.top = Rc1.bottom;
			}
			// Rows are 18 pixels apart, and squares are 18 wide and 16 tall. For example, with
			// Rc.top 20 the first square covers 24..40 and the next starts at 42.
			int RawHeight = 18;
			Rect RcSquare = new Rect();
			RcSquare.left = Rc.left + SQUARE_INDENT + 1;
			RcSquare.right = RcSquare.left + 18;
			RcSquare.top = Rc.top + SQUARE_INDENT + 2;
			RcSquare.bottom = RcSquare.top + RawHeight - 2;

			Rect RcText = new Rect(RcSquare);
			RcText.left = RcSquare.right + SQUARE_INDENT + 1;
			RcText.right = Rc.right - SQUARE_INDENT;

			// Обрисовываем область квадратов
			sTextPaint.setTextAlign(Paint.Align.LEFT);
			// Rows are laid out for mDatCount entries, which relies on initDat having sized mDat
			// to match.
			for (int i = 0; i < mDatCount; i++) {
				mRectDatSquare.add(new Rect(RcSquare));
				RcSquare.top += RawHeight;
				RcSquare.bottom += RawHeight;
				CDraw.drawTextRect(backCan, mDat.get(i).ShortName, RcText, sTextPaint, sBackPaint, false, true, 0, true);
				RcText.top += RawHeight;
				RcText.bottom += RawHeight;
			}
			// Корректируем квадраты по рамкам, если это необходимо, и переносим прямоугольники
			// в систему координат экрана:
			for (Rect rc: mRectDatSquare) {
				// The frame is drawn before decRect, so later fills use the adjusted rectangle.
				if ((mView & 0x10) > 0) {
					CDraw.drawFrame(backCan, rc, mColorFrame);
					decRect(rc);
				}
				// Squares are moved from bitmap to screen coordinates so draw can paint them
				// straight onto the screen canvas.
				rc.offset(mClientRect.left, mClientRect.top);
			}
			mInitDraw = true;
		}
		
		public void drawBack(Canvas can) {
			// Data must be resolved before layout, because initDraw reads mDat, mDatCount and
			// mGroup.
			if (!mInitDat)
				initDat();
			if (!mInitDraw)
				initDraw();
			can.drawBitmap(mBackBmp, mClientRect.left, mClientRect.top, null);
		}
		
		/**
		 * Repaints only squares whose signal changed unless repaint is set; it needs drawBack to
		 * have built mDat and the square list.
		 */
		public void draw(Canvas can, boolean repaint) {
			// Рисуем заполнения квадратов, если состояние изменилось
			for (int i = 0; i < mDat.size(); i++) {
				CDatHolder.CDatDiskr dat = mDat.get(i);
				if (repaint || dat.Changed) {
					Rect rc = mRectDatSquare.get(i);
					// The square shows the state colour when the signal is on or its state is 0;
					// otherwise the square is cleared to the background colour.
					if (dat.iValue != 0 || dat.State == 0)
						CDraw.drawSolidRectState(can, rc, 0, dat.State);
					else
						CDraw.drawSolidRect(can, rc, mColorBack);
				}
			}
		}
	}
	
}
