/*
 * Renders a table of analog parameters as vertical bars on an Android canvas. A CDatAnalogTable is
 * built from a semicolon-separated parameter string. Its first drawBack call binds its data items
 * from CDatHolder (initDat). It then prerenders the frame, caption, scale, names and empty bar
 * slots into an offscreen bitmap (initDraw). Later draw calls paint only the changing parts, value
 * text and bar heights, then limit lines on top, so drawBack must have run before draw. The static
 * Paint objects are shared by every element and reconfigured before each use.
 */
package com.dorlavia.lilliput;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import java.util.ArrayList;

public class CVisualDat {
	/**
	 * These paints are static, so every element shares them; each drawing step sets colour, size
	 * and alignment itself instead of relying on state left by an earlier step.
	 */
	protected static Paint sBackPaint;
	protected static Paint sTextPaint;
	protected static Paint sLinePaint;
	protected static Paint sDashLinePaint;
	private CDat mDat;

	private class CDat {
		/**
		 * Width in pixels of each bar; initDraw centres a bar of this width in its column slot.
		 */
		protected final static int SC_WIDTH_MIN = 18,
				SC_WIDTH_OUT_MIN = 3 * SC_WIDTH_MIN;
		/**
		 * TEXT_H2 is half the height of the box around each scale label, so a label is vertically
		 * centred on its tick.
		 */
		protected final static int TEXT_H2 = 6, TEXT_H3 = 12;
		protected static final int TH_NEXT = 3, TH_AH = 17, TH_CAPT = 14;

		protected CDat mParent;
		protected Rect mClientRect; // Размеры в пикселях
		protected boolean mVisible; // Показывать ли элемент на экране
		protected String mName; // Полное имя
		protected int mParentNo; // Номер родительского элемента
		protected int mView;

		public CDat() {
			mParent = null;
			mClientRect = new Rect();
		}

		public boolean isHit(int x, int y){
			return mClientRect.contains(x, y);
		}
		/**
		 * Функция, показывающая, подлежит ли тот или иной элемент рисованию
		 * 
		 * @return = true если да
		 */
		public boolean isDrawable() {
			return true;
		}

		public void switchDatByUnit(boolean isSecondUnit) {
		};

		public void drawBack(Canvas can) {
		};

		public void draw(Canvas can, boolean repaint) {
		};
	}

	/**
	 * Описывает структуру, которая позволяет задать границы аналоговых
	 * параметров
	 */
	public class CLimitPos {
		/**
		 * Limits 0..3 are filled from LoRed, LoYel, HiYel and HiRed, matching bits 0..3 of MaskLm
		 * in initDraw.
		 */
		private static final int LIMIT_CNT = 4;
		private boolean[] mUses = new boolean[LIMIT_CNT];
		private int[] mPos = new int[LIMIT_CNT];

		CLimitPos() {
			for (int i = 0; i < LIMIT_CNT; i++)
				mUses[i] = false;
		}

		/**
		 * Out-of-range limit numbers are silently ignored; pos is a screen y coordinate.
		 */
		public void setLimit(int limitNo, boolean uses, int pos) {
			if ((limitNo < 0) || (limitNo >= LIMIT_CNT))
				return;
			mUses[limitNo] = uses;
			mPos[limitNo] = pos;
		}
	}

	/**
	 * Таблица аналоговых параметров
	 */
	private class CDatAnalogTable extends CDat {
		private int mFontSize;

		private int mAnGroup;
		private int mScMin, mScMax, mScStep, mStepCnt;
		private int mDatCount;
		/**
		 * Last drawn bar top per item in screen y, which lets draw erase or extend only the strip
		 * that changed.
		 */
		int[] mY1Old;
		private int mTextSpace;
		private int mDatNo;
		String mText;

		private int mScaleTextSize;

		private int mColorFrame;
		private int mColorBack;
		private int mColorText;
		private int mColorTextBack;
		/**
		 * Pixels per scale unit, used to turn a value into a bar height.
		 */
		double mKf;
		/**
		 * Data indices kept so switchDatByUnit can fetch the same items again from the other unit.
		 */
		private int[] mDatInd;
		ArrayList<CDatHolder.CDatAnalog> mDat;
		ArrayList<CDatHolder.CDatValueAnalog> mDatValue;
		private Bitmap mBackBmp;
		/**
		 * mRcDatV holds the value text boxes and mRcDatB the bar slots, one per item, both in
		 * screen coordinates.
		 */
		ArrayList<Rect> mRcDatV, mRcDatB;

		ArrayList<CLimitPos> mLimitPos;

		private boolean mInitDat, mInitDraw;

		/**
		 * Конструктор
		 * 
		 * @param sPar
		 */
		public CDatAnalogTable(String sPar) {

			// Common
			CIniParams I = new CIniParams(sPar, ";");
			String S = I.getParam();

			// Position and size are read in this order, with right and bottom derived:
			// 10;20;100;50 gives a rect from (10,20) to (110,70).
			mClientRect.left = I.getParamInt(0);
			mClientRect.top = I.getParamInt(0);
			mClientRect.right = mClientRect.left + I.getParamInt(0);
			mClientRect.bottom = mClientRect.top + I.getParamInt(0);

			// Colour numbers in the string are stored here reduced by one.
			mColorFrame = I.getParamInt(0) - 1;
			mColorBack = I.getParamInt(0) - 1;
			// mView is a bit mask tested in initDraw and draw: 1 inset frame, 4 caption, 8 grid
			// lines, 32 scale, 64 names, 128 values.
			mView = I.getParamInt(0);
			int mParamII = I.getParamInt(0);
			mColorText = mParamII - 1;

			mParamII = I.getParamInt(0);
			mColorTextBack = mParamII - 1;
			mParamII = I.getParamInt(0);
			mTextSpace = mParamII;

			S = I.getParam();

			mParamII = I.getParamInt(0);
			// mDatNo is a 1-based start index, with 0 meaning no range; mAnGroup, read below, is a
			// 1-based group number, with 0 meaning the range is used.
			mDatNo = mParamII;
			mText = I.getParam();

			mScMin = I.getParamInt(0);
			mScMax = I.getParamInt(0);
			mScStep = I.getParamInt(0);

			mParamII = I.getParamInt(0);
			mDatCount = mParamII;

			mParamII = I.getParamInt(0);
			mAnGroup = mParamII;

			S = I.getParam();
			mFontSize = getFontSizeFromString(S);
			mInitDat = false;
			mInitDraw = false;
		}

		private void initDat() {
			mDat = new ArrayList<CDatHolder.CDatAnalog>();
			int i;

			CDatHolder datHolder = CDatHolder.get();

			if (mAnGroup > 0) {
				// Converted to 0-based; this path always sets mInitDat, so the decrement happens
				// only once.
				mAnGroup--;
				CDatHolder.CDatGroup<CDatHolder.CDatAnalog> Group = datHolder.mGroupListAnalog
						.GetGroup(mAnGroup);
				if (Group != null) {
					// A count of 0 means the whole group, and larger counts are clipped: a group
					// of 5 with count 8 gives 5.
					if ((mDatCount == 0) || (mDatCount > Group.GetLength()))
						mDatCount = Group.GetLength();

					for (i = 0; i < mDatCount; i++)
						mDat.add(Group.GetDat(i));
				} else
					mDatCount = 0;
			} else {
				// This early return skips building the index arrays and leaves mInitDat false, so
				// initDat runs again on the next drawBack.
				if ((mDatNo == 0) || (mDatNo > datHolder.getAnalogCount())) {
					mDatCount = 0;
					return;
				} else {
					mDatNo--;
					// Clips the range to the available analogs: with 20 analogs, mDatNo 18 (index
					// 17) and count 5, the count becomes 3.
					if (mDatNo + mDatCount > datHolder.getAnalogCount())
						mDatCount = datHolder.getAnalogCount() - mDatNo;
					for (i = 0; i < mDatCount; i++)
						mDat.add(datHolder.getAnalog(mDatNo + i));
				}
			}
			mDatInd = new int[mDatCount];
			mDatValue = new ArrayList<CDatHolder.CDatValueAnalog>();
			for (i = 0; i < mDatCount; i++) {
				mDatInd[i] = mDat.get(i).index;
				mDatValue.add(mDat.get(i).getDatValue(0));
			}

			mInitDat = true;
		}

		@Override
		public void switchDatByUnit(boolean isSecondUnit) {
			mDat.clear();
			mDatValue.clear();
			for (int i = 0; i < mDatCount; i++) {
				if (!isSecondUnit) {
					mDat.add(CDatHolder.get().getAnalog(mDatInd[i]));
				} else {
					mDat.add(CDatHolder.get().getAnalog2(mDatInd[i]));
				}
				mDatValue.add(mDat.get(i).getDatValue(0));
			}
		}

		private void initDraw() {
			// Scale and caption text is 75% of the value font, so 16 gives 12.
			mScaleTextSize = (int) Math.round(mFontSize * 0.75);

			mRcDatV = new ArrayList<Rect>();
			mRcDatB = new ArrayList<Rect>();
			mY1Old = new int[mDatCount];

			mBackBmp = Bitmap.createBitmap(mClientRect.width(),
					mClientRect.height(), Bitmap.Config.ARGB_8888);

			Canvas backCan = new Canvas(mBackBmp);
			// The drawing rect ends one pixel inside the bitmap, so lines on its right and bottom
			// edges stay visible.
			Rect Rc = new Rect(0, 0, mBackBmp.getWidth() - 1,
					mBackBmp.getHeight() - 1);
			drawGeneralBack(backCan, mView, Rc, mColorFrame, mColorBack);
			if ((mView & 1) > 0) {
				decRect(Rc);
			}

			int ValueHeight = normToFontSize(TH_AH, mFontSize);
			int CaptionHeight = normToFontSize(TH_CAPT, mScaleTextSize);

			sTextPaint.setColor(CGraphObj.get().getColor(mColorFrame));

			sTextPaint.setTextSize(mScaleTextSize);
			sTextPaint.setTextAlign(Paint.Align.CENTER);

			// Заголовок наверху если есть
			sLinePaint.setColor(CGraphObj.get().getColor(mColorFrame));

			// Caption strip is inset by mTextSpace and is mTextSpace plus CaptionHeight tall; it
			// is underlined and the remaining area starts below it.
			if ((mView & 4) > 0) {
				Rect Rc1 = new Rect(Rc);
				Rc1.left += mTextSpace;
				Rc1.right -= mTextSpace;
				Rc1.top += mTextSpace;
				Rc1.bottom = Rc1.top + mTextSpace + CaptionHeight;

				CDraw.drawTextRect(backCan, mText, Rc1, sTextPaint, sBackPaint,
						false, true, 0, true);

				backCan.drawLine(Rc1.left, Rc1.bottom, Rc1.right, Rc1.bottom,
						sLinePaint);

				Rc.top = Rc1.bottom;
			}

			Rect RcNames = new Rect(Rc);
			Rect RcValues = new Rect(Rc);

			// Names take a strip at the top, values one at the bottom; without them, a scale
			// reserves 7 px so the end labels, 6 px either side of their tick, still fit.
			if ((mView & 64) > 0) // Названия параметров?
			{
				RcNames.bottom = RcNames.top + CaptionHeight;
				Rc.top = RcNames.bottom;
			} else
			// если нет названий параметра
			{
				if ((mView & 32) > 0)// шкала есть?
					Rc.top += 7;
			}

			if ((mView & 128) > 0) // Значения?
			{
				RcValues.top = RcValues.bottom - ValueHeight - 1;
				Rc.bottom = RcValues.top;
			} else {
				if ((mView & 32) > 0)
					Rc.bottom -= 7;
			}

			Rect RcBars = new Rect(Rc);

			// Repairs a degenerate scale: min 0, max 0, step 0 becomes max 100, step 10, giving 10
			// steps; a step wider than the range is clamped to the range.
			if (mScMax <= mScMin)
				mScMax += 100;
			if (mScStep == 0)
				mScStep = 10;
			if (mScStep > mScMax - mScMin)
				mScStep = mScMax - mScMin;
			mStepCnt = (mScMax - mScMin) / mScStep;

			if ((mView & 32) > 0) {
				int j, y;
				String S0, S1, S2;
				Rect rcSize, RcScale;

				// The longer of the first and last label sets the scale column width plus 14 px;
				// bars, names and values all start to its right.
				S1 = Integer.toString(mScMin);
				S2 = Integer.toString(mScMin + mScStep * mStepCnt);

				if (S1.length() > S2.length())
					S0 = S1;
				else
					S0 = S2;

				rcSize = new Rect();
				sTextPaint.getTextBounds(S0, 0, S0.length(), rcSize);
				RcScale = new Rect(RcBars);

				RcScale.right = RcScale.left + rcSize.width() + 14;
				RcBars.left = RcScale.right;
				RcNames.left = RcScale.right;
				RcValues.left = RcScale.right;
				// FStep is half a step in pixels, so ticks alternate between labelled 8 px major
				// ticks and 4 px minor ticks; a range of 0..100 with step 10 over 200 px gives 10
				// px.
				double FStep = ((double) mScStep * (RcScale.bottom - RcScale.top))
						/ ((mScMax - mScMin) * 2);
				j = 0;
				int val = mScMin;
				y = RcScale.bottom;
				Rect txtRc = new Rect(RcScale);
				txtRc.right -= 8;

				sDashLinePaint.setColor(sLinePaint.getColor());
				// Walks upward from the bottom tick, stopping once y passes the top of the scale.
				do {
					if ((j % 2) == 0) {
						backCan.drawLine(RcScale.right, y,
								RcScale.right - (8), y, sLinePaint);
						String S = Integer.toString(val);

						txtRc.top = y - (TEXT_H2);
						txtRc.bottom = y + (TEXT_H2);

						CDraw.drawTextRect(backCan, S, txtRc, sTextPaint,
								sBackPaint, false, true, 0, true);

						val += mScStep;
						if ((mView & 8) > 0)
							backCan.drawLine(RcBars.left, y, RcBars.right, y,
									sDashLinePaint);
					} else
						backCan.drawLine(RcScale.right, y, RcScale.right
								- (4), y, sLinePaint);

					j++;
					y = RcScale.bottom - (int) Math.round(j * FStep);
				} while (y >= RcScale.top);
			}

			if ((mView & 128) > 0) // если есть значения
					CDraw.drawSolidRect(backCan, RcValues, mColorTextBack);

			backCan.drawLine(RcBars.left, RcBars.top, RcBars.right, RcBars.top,
					sLinePaint);
			backCan.drawLine(RcBars.left, RcBars.bottom, RcBars.right,
					RcBars.bottom, sLinePaint);

			backCan.drawLine(
					RcBars.left,
					RcBars.top,
					RcBars.left,
					((mView & 128) > 0) ? RcValues.bottom : RcBars.bottom,
					sLinePaint);

			if (mDatCount > 0) {
				// Each item gets an equal column: 300 px and 4 items give 75 px, slot i running
				// from round(i*75) to round((i+1)*75).
				double fWidth = (double) (RcBars.right - RcBars.left)
						/ mDatCount;
				Rect txtRc = new Rect(RcNames);

				for (int i = 0; i < mDatCount; i++) {
					txtRc.left = RcBars.left + (int) Math.round(i * fWidth);
					txtRc.right = RcBars.left
							+ (int) Math.round((i + 1) * fWidth);
					if ((mView & 64) > 0)// если есть названия
					{
						CDraw.drawTextRect(backCan, mDat.get(i).ShortName, txtRc,
								sTextPaint, sBackPaint, false, true, 0, true);
					}

					if ((mView & 128) > 0)// если есть значения
					{
						Rect Rc1 = new Rect(RcValues);
						Rc1.left = txtRc.left;
						Rc1.right = txtRc.right;
						decRect(Rc1);
						mRcDatV.add(Rc1);
					}

					Rect Rc1 = new Rect(RcBars);

					// Centres the bar in the slot: left is (slotLeft + slotRight - 18) / 2.
					Rc1.left = (((txtRc.left + txtRc.right) - SC_WIDTH_MIN) >> 1);
					Rc1.right = Rc1.left + SC_WIDTH_MIN;
					decRect(Rc1);

					mRcDatB.add(Rc1);
					CDraw.drawSolidRect(backCan, Rc1, mColorTextBack);
				}
			}

			mKf = 0;
			// Example: bars 200 px tall over a range of 0..100 give 2 px per unit.
			if (mScMax > mScMin) {
				mKf = (double) (RcBars.bottom - RcBars.top)
						/ (double) (mScMax - mScMin);
			}

			// Rects move to screen coordinates because draw paints directly on the target canvas;
			// RcBars is moved too because the limit positions below use it.
			for (Rect rc : mRcDatV)
				rc.offset(mClientRect.left, mClientRect.top);
			for (Rect rc : mRcDatB)
				rc.offset(mClientRect.left, mClientRect.top);

			RcBars.offset(mClientRect.left, mClientRect.top);

			for (int i = 0; i < mDatCount; i++) {
				// Bars start empty, their top at the bottom, matching the blank slots in the
				// bitmap.
				mY1Old[i] = mRcDatB.get(i).bottom;
			}

			mLimitPos = new ArrayList<CVisualDat.CLimitPos>();

			for (CDatHolder.CDatAnalog dat : mDat) {
				CLimitPos limPos = new CLimitPos();
				for (int j = 0; j < CLimitPos.LIMIT_CNT; j++) {
					// Bit j of MaskLm enables limit j; its y is found as for a bar top, so bottom
					// 300, min 0, kf 2 and value 40 give 220, without clamping to the bar.
					if ((dat.MaskLm & (1 << j)) > 0) {
						float Value = 0;

						switch (j) {
						case 0:
							Value = dat.LoRed;
							break;
						case 1:
							Value = dat.LoYel;
							break;
						case 2:
							Value = dat.HiYel;
							break;
						case 3:
							Value = dat.HiRed;
							break;
						}

						int pos = RcBars.bottom
								- (int) Math.round((Value - mScMin) * mKf);
						limPos.setLimit(j, true, pos);
					}
				}
				mLimitPos.add(limPos);
			}

			mInitDraw = true;
		}

		@Override
		public void drawBack(Canvas can) {

			// Data must be bound before initDraw, which sizes everything from mDatCount and mDat.
			if (!mInitDat)
				initDat();
			if (!mInitDraw)
				initDraw();

			can.drawBitmap(mBackBmp, mClientRect.left, mClientRect.top, null);

		}

		@Override
		public void draw(Canvas can, boolean repaint) {
			CDatHolder.CDatAnalog dat;

			for (int i = 0; i < mDat.size(); i++) {
				dat = mDat.get(i);
				CDatHolder.CDatValueAnalog datValue = mDatValue.get(i);

				// An item is painted only on a full repaint or when its data has changed.
				if (repaint || dat.Changed) {
					if ((mView & 128) > 0) {
						String tmstr = getTextValueA(dat, datValue, false);
						sTextPaint.setTextAlign(Paint.Align.CENTER);
						sTextPaint.setColor(CStateColors.get().getColor(0,
								dat.State));

						sTextPaint.setTextSize(mFontSize);

						sBackPaint.setColor(CGraphObj.get().getColor(
								mColorTextBack));
						CDraw.drawTextRect(can, tmstr, mRcDatV.get(i), sTextPaint,
								sBackPaint, true, true, mTextSpace, true);
					}

					Rect rcBar = mRcDatB.get(i);

					// State 0 blanks the bar slot entirely.
					if (dat.State == 0) {
						CDraw.drawSolidRect(can, rcBar, mColorTextBack);
					} else {
						int Y1;
						// fFloat above 0 selects the float value, otherwise the integer value is
						// used.
						if (dat.fFloat > 0) {
							Y1 = -(int) Math.round((dat.fValue - mScMin) * mKf)
									+ rcBar.bottom;
						} else {
							Y1 = -(int) Math.round((dat.iValue - mScMin) * mKf)
									+ rcBar.bottom;
						}

						// Clamps the bar top so out-of-range values fill the slot or leave it
						// empty.
						if (Y1 < rcBar.top)
							Y1 = rcBar.top;
						else if (Y1 > rcBar.bottom)
							Y1 = rcBar.bottom;

						Rect Rc = new Rect(rcBar.left + 1, rcBar.top,
								rcBar.right - 1, rcBar.bottom);

						Rect R1 = new Rect(Rc);
						// A full repaint clears the slot and fills from Y1 down to the bottom.
						if (repaint) {
							CDraw.drawSolidRect(can, rcBar, mColorTextBack);
							R1.top = Y1;
							CDraw.drawSolidRectState(can, R1, 0, dat.State);
						} else {
							// Incremental update: when the bar shrank, only the strip between the
							// old and new top is erased.
							if (Y1 > mY1Old[i]) // Убираем старый столбик
							{
								R1.top = mY1Old[i];
								R1.bottom = Y1;
								CDraw.drawSolidRect(can, R1, mColorTextBack);
							}

							// With the same state only the grown strip is filled (old top 220, new
							// 200 fills 200..220); a changed state refills the whole bar in the
							// new colour.
							if (dat.State == dat.StateOld) {
								if (Y1 < mY1Old[i]) {
									R1.top = Y1;
									R1.bottom = mY1Old[i];
									CDraw.drawSolidRectState(can, R1, 0, dat.State);
								}
							} else {
								R1.top = Y1;
								R1.bottom = Rc.bottom;
								CDraw.drawSolidRectState(can, R1, 0, dat.State);
							}
						}

						mY1Old[i] = Y1;
					}

					// Limit lines are drawn after the bar on every item repaint so the fill never
					// hides them.
					for (int j = 0; j < CLimitPos.LIMIT_CNT; j++) {
						if (mLimitPos.get(i).mUses[j]) {
							int limPos = mLimitPos.get(i).mPos[j];

							sLinePaint.setColor(getLimitColor(j));
							can.drawLine(rcBar.left, limPos, rcBar.right,
									limPos, sLinePaint);
						}
					}
				}
			}
		}
	}
}
