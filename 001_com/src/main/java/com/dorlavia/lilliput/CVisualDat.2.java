package com.dorlavia.lilliput;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class CVisualDat {
	public static boolean IsSwitchMode = false;

	// графические объекты
	protected static Paint sTextPaint;
	protected static Paint sBackPaint;
	protected static Paint sLinePaint;
	
	private class CDatSemaphore extends CDat {
		private final static int DAT_COUNT = 5;
	
		private CDatHolder.CDatDiskr mVisibilityDat;
		private CDatHolder.CDatValueDiskr mDatValue[];
		
		private Rect mSygnalRect[];
		private float mSygPosY[];
		private float mSygPosX;
		private float mSygRadius;
		private boolean mInitDraw = false;
		private int mColorBack;
		private int mColorFrame;
		private int mColorOff;
		private int mColorRed;
		private int mColorYellow;
		private int mColorGreen;
		private int mColorWhite;
		private int mColorAbsent;
		private int mEdgeRadius = 5;


		public CDatSemaphore(String sPar) {
			CIniParams prs = new CIniParams(sPar, ";");
			prs.getParam();
			mClientRect.left = prs.getParamInt(0);
			mClientRect.top = prs.getParamInt(0);
			mClientRect.right = mClientRect.left + prs.getParamInt(0);
			mClientRect.bottom = mClientRect.top + prs.getParamInt(0);
			mView = prs.getParamInt(0);
			mView = 3;
			mColorBack = prs.getParamInt(0) - 1;
			mColorFrame = prs.getParamInt(0) - 1;
			prs.getParam(); //мигание - не используется
			prs.getParam(); //сохранение - не используется
			
			mDatValue = new CDatHolder.CDatValueDiskr[DAT_COUNT];
			CDatHolder datHolder = CDatHolder.get();
			for (int i = 0; i < DAT_COUNT; i++) {
				mDatValue[i] = datHolder.getDiskr(prs.getParamInt(0) - 1).getDatValue(0);
			}
			int iVisDatNo = prs.getParamInt(0) - 1;
			if (iVisDatNo >= 0)
				mVisibilityDat = CDatHolder.get().getDiskr(iVisDatNo);
			else
				mVisibilityDat = null;
		}
		
		private void initDraw() {
			mColorOff = Color.GRAY;		
			mColorAbsent = Color.BLUE;		
			mColorRed = Color.RED;		
			mColorYellow = Color.YELLOW;		
			mColorGreen = Color.GREEN;		
			mColorWhite = Color.WHITE;		
			mSygnalRect = new Rect[DAT_COUNT];
			mSygPosY = new float[DAT_COUNT];
			int sygSize = 0;

			int width = mClientRect.width();
			mEdgeRadius = width / 6;
			Rect rc = new Rect(mClientRect);
			decRect(rc, 2);
			sygSize = rc.height() / DAT_COUNT;
			int rectSize = sygSize * 9 / 10;
			int left = rc.left + (rc.width() - rectSize >> 1);
			int right = left + rectSize;
			int top = rc.top + (sygSize - rectSize >> 1);
			mSygPosX = rc.centerX();
			mSygRadius = rectSize >> 1; 
			for (int i = 0; i < DAT_COUNT; i++) {
				mSygnalRect[i] = new Rect(left, top, right, top + rectSize); 
				mSygPosY[i] = mSygnalRect[i].centerY();
				top += sygSize; 
			}
			mInitDraw = true;
		}
		
		@Override
		public void drawBack(Canvas can) {
			if (!mInitDraw)
				initDraw();
			mVisible = checkVisible(mVisibilityDat);
			if (mVisible) {
				RectF rectEdge = new RectF(mClientRect);
				sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
				sBackPaint.setStyle(Paint.Style.FILL);
				can.drawRoundRect(rectEdge, mEdgeRadius, mEdgeRadius, sBackPaint);
				sLinePaint.setColor(CGraphObj.get().getColor(mColorFrame));
				sLinePaint.setStyle(Paint.Style.STROKE);
				sLinePaint.setStrokeWidth(2);
				can.drawRoundRect(rectEdge, mEdgeRadius, mEdgeRadius, sLinePaint);
				sLinePaint.setStrokeWidth(1);
			}
		}
		
		@Override
		public void draw(Canvas can, boolean forcibly) {
			for (int i = 0; i < DAT_COUNT; i++) {
				if (forcibly || mDatValue[i].Changed) {
					drawSygnal(can, i);
				}
			}
		}

		private void drawSygnal2(Canvas can, int iType) {
			int backColor;
			int frameColor;
			int backColor2;
			int frameColor2;
			if (mDatValue[iType].isAbsentData()) {
				backColor = mColorAbsent;
				backColor2 = mColorAbsent;
				frameColor = mColorRed;
				frameColor2 = mColorYellow;
			}
			else
				if (mDatValue[iType].isSet()) {
					backColor = mColorRed;
					backColor2 = mColorYellow;
					frameColor = CGraphObj.get().getColor(mColorFrame);
					frameColor2 = frameColor;
				}
				else {
					backColor = mColorOff;
					backColor2 = mColorOff;
					frameColor = mColorRed;
					frameColor2 = mColorYellow;
				}
			sBackPaint.setStyle(Paint.Style.FILL);
			sLinePaint.setStyle(Paint.Style.STROKE);
			sLinePaint.setStrokeWidth(2);
			Rect saveRect = can.getClipBounds();
			// рисуем верхнюю часть
			Rect rc = new Rect(mSygnalRect[iType]);
			rc.left--;
			rc.top--;
			rc.bottom = mSygnalRect[iType].centerY();
			can.clipRect(rc, Region.Op.REPLACE);
			sBackPaint.setColor(backColor);
			can.drawCircle(mSygPosX, mSygPosY[iType], mSygRadius, sBackPaint);
			sLinePaint.setColor(frameColor);
			can.drawCircle(mSygPosX, mSygPosY[iType], mSygRadius, sLinePaint);
			// рисуем нижнюю часть
			rc.top = mSygnalRect[iType].centerY();
			rc.bottom = mSygnalRect[iType].bottom;
			can.clipRect(rc, Region.Op.REPLACE);
			sBackPaint.setColor(backColor2);
			can.drawCircle(mSygPosX, mSygPosY[iType], mSygRadius, sBackPaint);
			sLinePaint.setColor(frameColor2);
			can.drawCircle(mSygPosX, mSygPosY[iType], mSygRadius, sLinePaint);
			can.clipRect(saveRect, Region.Op.REPLACE);
			sLinePaint.setStrokeWidth(1);
		}
		
		private void drawSygnal(Canvas can, int iType) {
			if (mVisible) {
				if (iType == 1) {
					drawSygnal2(can, iType);
					return;
				}
				int color = mColorAbsent;
				switch (iType) {
				case 0:
					color = mColorRed;
					break;
				case 2:
					color = mColorYellow;
					break;
				case 3:
					color = mColorGreen;
					break;
				case 4:
					color = mColorWhite;
					break;
				}
				int backColor;
				int frameColor;
				if (mDatValue[iType].isAbsentData()) {
					backColor = mColorAbsent;
					frameColor = color;
				}
				else
					if (mDatValue[iType].isSet()) {
						backColor = color;
						frameColor = CGraphObj.get().getColor(mColorFrame);
					}
					else {
						backColor = mColorOff;
						frameColor = color;
					}
				sBackPaint.setColor(backColor);
				sBackPaint.setStyle(Paint.Style.FILL);
				can.drawCircle(mSygPosX, mSygPosY[iType], mSygRadius, sBackPaint);
				sLinePaint.setColor(frameColor);
				sLinePaint.setStyle(Paint.Style.STROKE);
				sLinePaint.setStrokeWidth(2);
				can.drawCircle(mSygPosX, mSygPosY[iType], mSygRadius, sLinePaint);
				sLinePaint.setStrokeWidth(1);
			}
		}
	}
	
	private class CDat {
		protected int mParentNo;
		protected CDat mParent = null;
		protected boolean mVisible;
		protected String mName;
		protected Rect mClientRect;
		protected int mView;
		
		protected final static int TH_CAPT = 14;
		protected final static int TH_AH = 17;
		protected final static int TH_NEXT = 3;
		protected final static int SC_WIDTH_MIN = 18;
		protected final static int SC_WIDTH_OUT_MIN = SC_WIDTH_MIN * 3;
		protected final static int TEXT_H2 = 6;
		protected final static int TEXT_H3 = TEXT_H2 * 2;
		
		public CDat() {
			mClientRect = new Rect();
		}
		
		public void drawBack(Canvas can) {};
		public void draw(Canvas can, boolean forcibly) {};
		public boolean isDrawable() { return true; }
		public boolean isHit(int x, int y) {
			return mClientRect.contains(x, y);
		}
		public void switchDatByUnit(boolean second) {
		}
	}
	
	public class CDatSwitcher extends CDat {	
		CEditedDatHolder.CEditedDat mDat;
		public boolean Selected;
		private boolean mIsOn;
		private int[] mPic;
		private int mColorBack;	
		private int mOldIndex;	
		
		public CDatSwitcher(String sPar) {
			CIniParams prs = new CIniParams(sPar, ";");
			prs.getParam();
			mClientRect.left = prs.getParamInt(0);
			mClientRect.top = prs.getParamInt(0);
			mClientRect.right = mClientRect.left + prs.getParamInt(0);
			mClientRect.bottom = mClientRect.top + prs.getParamInt(0);
			mColorBack = prs.getParamInt(0) - 1;
			mView = prs.getParamInt(0);
			prs.getParam();// уровень доступа
			
			mDat = CEditedDatHolder.get().getDat(prs.getParamInt(0) - 1);
			mPic = new int[5];
			for (int i = 0; i < 4; i++)
				mPic[i] = prs.getParamInt(0) - 1;
			Selected = false;
			mIsOn = false;
		}
		
		@Override
		public void draw(Canvas can, boolean forcibly) {
			if (IsSwitchMode)
			{
				int ind = 0;
				if (mIsOn) ind = 1;
				if (Selected) ind += 2;
				if (forcibly || ind != mOldIndex) {
					CDraw.drawPict(can, mClientRect, mPic[ind], 0, mColorBack);
					mOldIndex = ind;
				}
			}
		}
		
		public void doSwitch() {
			mIsOn = !mIsOn;
			if (mDat != null) mDat.SetValue(mIsOn);
		}
		
		public void reset() {
			mIsOn = false;
			if (mDat != null) mDat.SetValue(mIsOn);
		}
	}
	
	// вывод счббчика
	private class CDatCounterText extends CDat {
		CDatHolder.CDatCounter mDat;
		private Rect mTextRect;
		private int mTextSpace;
		private int mColor, mColorBack;
		private int mFontSize;
		
		public CDatCounterText(String sPar) {
			CIniParams prs = new CIniParams(sPar, ";");
			prs.getParam();
			mClientRect.left = prs.getParamInt(0);
			mClientRect.top = prs.getParamInt(0);
			mClientRect.right = mClientRect.left + prs.getParamInt(0);
			mClientRect.bottom = mClientRect.top + prs.getParamInt(0);
			mColor = prs.getParamInt(0) - 1;
			mColorBack = prs.getParamInt(0) - 1;
			mView = prs.getParamInt(0);// стиль
			mTextSpace = prs.getParamInt(0);// интервалы у текста
			prs.getParam();// уровень доступа
			mDat = CDatHolder.get().getCounter(prs.getParamInt(0) - 1);
			String val = prs.getParam();// размер шрифта
			mFontSize = getFontSizeFromString(val);
			mParentNo = prs.getParamInt(0);
			prs.getParam();// стиль рамки
			prs.getParam();// тип датчика
			mTextRect = new Rect(mClientRect);
			if ((mView & 1) > 0)
				decRect(mTextRect);
		}

		@Override
		public void drawBack(Canvas can) {
			mVisible = checkParentVisible(mParent);
			if (mVisible && (mView & 1) > 0) {
				CDraw.drawFrame(can, mClientRect, mColor);
			}
		}
		
		@Override
		public void draw(Canvas can, boolean forcibly) {
			if (!checkParentVisible(mParent)) {
				mVisible = false;
				return;
			}
			if (!mVisible) {
				mVisible = true;
				if (!forcibly) {
					drawBack(can);
					forcibly = true;
				}
			}
			if (forcibly || mDat.IsChanged) {
				String val;
				if ((mView & 0x10) == 0)
					val =  String.format("%d", mDat.getValue());
				else
					val =  String.format("%X", mDat.getValue());
				if ((mView & 2) > 0) 
					sTextPaint.setTextAlign(Paint.Align.LEFT);
				else if ((mView & 4) > 0)
					sTextPaint.setTextAlign(Paint.Align.RIGHT);
				else sTextPaint.setTextAlign(Paint.Align.CENTER);
				sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
				sTextPaint.setColor(CStateColors.get().getColor(0, mDat.State));
				sTextPaint.setTextSize(mFontSize);
				CDraw.drawTextRect(can, val, mTextRect, sTextPaint, sBackPaint, true, true, mTextSpace, true);
			}
		}
	}
	
	// вывод бегунка анимации
	private class CDatTrackBar extends CDat {
		private CDatHolder.CDatAnalog mDat;	// аналоговый датчик
		private int mScMin, mScMax;	// границы шкалы
		private int mPicBack;	// бкарта фона
		private int mPicFore;	// бкарта бегунка
		
		private CDatHolder.CDatDiskr mDatAlt;// дискретный датчик для бкарты
		private int mDatAltInd;
		private int mDatInd;
		private int mPicForeAlt;	// бкарта для второго датчика
		
		public CDatTrackBar(String sPar) {
			CIniParams prs = new CIniParams(sPar, ";");
			prs.getParam();
			mClientRect.left = prs.getParamInt(0);
			mClientRect.top = prs.getParamInt(0);
			mClientRect.right = mClientRect.left + prs.getParamInt(0);
			mClientRect.bottom = mClientRect.top + prs.getParamInt(0);
			mView = prs.getParamInt(0);// стиль
			prs.getParam();// уровень доступа
			mDatInd = prs.getParamInt(0) - 1;
			mDat = CDatHolder.get().getAnalog(mDatInd);
			prs.getParam(); //n_sm_diap
			mScMin = prs.getParamInt(0);
			mScMax = prs.getParamInt(0);
			mPicBack = prs.getParamInt(0) - 1;
			mPicFore = prs.getParamInt(0) - 1;
			mDatAltInd = prs.getParamInt(0) - 1;
			mDatAlt = CDatHolder.get().getDiskr(mDatAltInd);
			mPicForeAlt = prs.getParamInt(0) - 1;
		}
		
		@Override
		public void switchDatByUnit(boolean secondUnit) {
			if (!secondUnit) {
				mDat = CDatHolder.get().getAnalog(mDatInd);
				mDatAlt = CDatHolder.get().getDiskr(mDatAltInd);
			}
			else {
				mDat = CDatHolder.get().getAnalog2(mDatInd);
				mDatAlt = CDatHolder.get().getDiskr2(mDatAltInd);
			}
		}
		

		@Override
		public void draw(Canvas can, boolean forcibly) {
			if (forcibly || mDat.Changed || mDatAlt.Changed) {
				CDraw.drawPict(can, mClientRect, mPicBack, 1, 0);
				if (mDat.State == 0) {
					return;
				}
				int Posit = -1;
				if (mScMax >= mScMin) { // Прямая шкала
					if (mDat.iValue >= mScMin && mDat.iValue <= mScMax)
						Posit = mDat.iValue - mScMin;
				} else // обратная шкала
				{
					if (mDat.iValue <= mScMin && mDat.iValue >= mScMax) {
						Posit = mScMin - mDat.iValue;
					}
				}
				if (Posit != -1) {
					Bitmap bm = CPictList.get().getBitmap(mPicFore);
					if (bm != null) {
						Rect PtrRect = new Rect(mClientRect);
						if ((mView & 2) > 0) {
							float Step;
							Step = (float) (mClientRect.right - mClientRect.left) / (Math.abs(mScMax - mScMin) + 1);
							int AddStep = Math.round((Step - bm.getWidth()) / 2.0f);
							PtrRect.left = mClientRect.left + Math.round(Posit * Step) + AddStep;
							PtrRect.right = PtrRect.left + bm.getWidth();
						} else {
							float Step;
							Step = (float) (mClientRect.bottom - mClientRect.top) / (Math.abs(mScMax - mScMin) + 1);
							int AddStep = Math.round((Step - bm.getHeight()) / 2.0f);
							PtrRect.top = mClientRect.top + Math.round(Posit * Step) + AddStep;
							PtrRect.bottom = PtrRect.top + bm.getHeight();
						}
						if (mDatAlt.State > 0 && mDatAlt.iValue > 0)
							CDraw.drawPict(can, PtrRect, mPicForeAlt, 0, 0);
						else CDraw.drawPict(can, PtrRect, mPicFore, 0, 0);
					}
				}
			}
		}
	}
}
