package com.dorlavia.lilliput;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class CVisualDat {

	protected static Paint sTextPaint;
	protected static Paint sBackPaint;
	protected static Paint sAddPaint;
	
	private class CDat {
		
		protected static final int TH_AH = 17;
		protected static final int TH_NEXT = 3;
		protected static final int TH_CAPT = 14;
		protected static final int TEXT_H2 = 6;
		protected static final int TEXT_H3 = 12;
		
		protected static final int SC_WIDTH_MIN = 18;
		protected static final int SC_WIDTH_OUT_MIN = 54;
		
		protected boolean mVisible;			// visible and drawable
		protected CDat mParent = null;		// parent Dat
		protected int mParentNo;			// parent Dat No
		
		protected String mName;	

		protected Rect mClientRect = new Rect();
		protected int mView;
		
		public CDat() {
		}
		
		public void drawBack(Canvas can) {		
		}
		
		public boolean isHit(int ClickX, int ClickY) {
			return mClientRect.contains(ClickX, ClickY);
		}
		
		public void draw(Canvas can, boolean Repaint) {
		}
		
		public void switchDatByUnit(boolean first) {
		}
		
		public boolean isDrawable() {
			return true;
		}
	}
	
	private class CDatSpeedometre extends CDat {
		
		private static final int VIEW_2_COLOR_SCALE		= 8;
		
		// шкала в виде полукруга
		private static final int VIEW_ANALOGSCALE_HALFCIRCLE = 4;
		
		private Bitmap mBackBmp;
		private Bitmap mWorkBmp;
		private Canvas mWorkCanvas;
		
		private int mSizeX;
		private int mSizeY;
		private int mRadius;
		private int mR1;
		private int mR10;
		private int mCx;
		private int mCy;
		private int mLimitValue;
		private double mKoef;
		private double mStartAngleR;
		
		private boolean isHalfCircle;
		private boolean flag_DatNo2 = false;
		private boolean flag_DatNo3 = false;
		private int mAngleDiapD;
		private int mStartAngleD;
		private int mStepCnt;
		private Path mLimitPath = null;
		private RectF mRectOuter;
		private RectF mRectInner;
		
		private int mColorArrow;
		private int mColorBack;
		private int mColor;
		private int mColor_Danger;
		private int mColor_Carefully;
		private String mUnits;
		private int mScMin;
		private int mScMax;
		private int mScStep;
		private int mFontSize;
		
		private CDatHolder.CDatAnalog mDat;
		private CDatHolder.CDatAnalog mLimDat;
		private CDatHolder.CDatValueAnalog mDatValue;
		private CDatHolder.CDatValueAnalog mLimDatValue;

		private boolean mInitDraw;
		
		public CDatSpeedometre(String FileName) {
				
			CIniParams P = new CIniParams(FileName, ";");
			
			// РАБОЧИЕ ПАРАМЕТРЫ
			P.getParam();
			
			// Расположение 
			mClientRect.left = P.getParamInt(0);
			mClientRect.top = P.getParamInt(0);
			mClientRect.right = mClientRect.left + P.getParamInt(0);
			mClientRect.bottom = mClientRect.top + P.getParamInt(0);
			
			// Цвета стрелки, фона и шкалы
			mColorArrow = P.getParamInt(0) - 1;
			mColorBack = P.getParamInt(0) - 1;
			mColor = P.getParamInt(0) - 1;
			mColor_Danger = Color.RED;
			mColor_Carefully = Color.YELLOW;
			
			// Вид
			mView = P.getParamInt(0);
			
			// Дополнительно
			int DatNo = P.getParamInt(0) - 1;
			int DatNo2 = P.getParamInt(0) - 1;
			int DatNo3 = P.getParamInt(0) - 1;
			
			if(DatNo2 != -1) flag_DatNo2 = true;
			if(DatNo3 != -1) flag_DatNo3 = true;
			
			// параметры шкалы
			mUnits = P.getParam();
			mScMin = P.getParamInt(0);
			mScMax = P.getParamInt(0);
			mScStep = P.getParamInt(0);
			mFontSize = getFontSizeFromString(P.getParam());
			
			mDat = CDatHolder.get().getAnalog(DatNo);
			mLimDat = CDatHolder.get().getAnalog(DatNo2);
			
			mDatValue = mDat.getDatValue(0);
			mLimDatValue = mLimDat.getDatValue(0);
			
			mInitDraw = false;
		}
		
		private void updateLimit() {
			float LimitValueAngleD = mLimitValue * mAngleDiapD / mScMax;
			float CarefullyValueAngleD = mAngleDiapD - LimitValueAngleD;
			
			mLimitPath.reset();
			mLimitPath.arcTo(mRectOuter, mStartAngleD + LimitValueAngleD, CarefullyValueAngleD);
			mLimitPath.arcTo(mRectInner, mStartAngleD + mAngleDiapD, -CarefullyValueAngleD);
			mLimitPath.close();
		}
		
		private void drawLimit(Canvas can, boolean Repaint) {
			if (mLimitPath == null) {
				mLimitPath = new Path();
			}
			
			if (!mLimDatValue.isAbsentData()) {		
				mLimitValue = mLimDatValue.iValue;
				if (mLimitValue < mScMin) {
					mLimitValue = mScMin;
				}
				else if (mLimitValue > mScMax) {
					mLimitValue = mScMax;
				}
				
				if (mLimDatValue.Changed || Repaint) {
					updateLimit();
				}

				sAddPaint.setStyle(Paint.Style.FILL);
				sAddPaint.setColor(Color.RED);
				can.drawPath(mLimitPath, sAddPaint);
			}		
		}
		
		public void drawBack(Canvas can) {
			if (!mInitDraw) {
		
				// Определение пополнительных параметров (Наличие полукруга)
				isHalfCircle = (mView & VIEW_ANALOGSCALE_HALFCIRCLE) > 0;
				
				// Вычисление размеров и координат ЦЕНТРА
				mSizeX = mClientRect.right - mClientRect.left;
				mSizeY = mSizeX;		
				// Если буит ПОЛУКРУГ
				if (isHalfCircle) {
					mSizeY = mSizeY >> 1;
				}
				mCx = mSizeX >> 1;
				mCy = mSizeX >> 1;
				
				mRadius = mSizeX >> 1;
				mR10 = mRadius / 10;
				mR1  = mRadius - mR10;
				int R2 = mR1 - (mR10 >> 1);
				
				// максимальное значение шкалы
				if(mScMax <= mScMin) mScMax = mScMin + 100;
				
				// МАСШТАБИРОВАНИЕ
				if(mScStep == 0) mScStep = 10;
				if(mScStep > (mScMax - mScMin)) mScStep = mScMax - mScMin;
				mStepCnt = (mScMax - mScMin) / mScStep;
				
				// Расстояние до ДИГИТАЛЬНОЙ шкалы и вычисление коефицеэнта меж углом в числом
				int textSizeY;
				String S0;
				
				String S1 = Integer.toString(mScMin);
				String S2 = Integer.toString(mScMin + mScStep*mStepCnt);
				
				if(S1.length() > S2.length()) S0 = S1;
				else S0 = S2;
				
				Rect txRc = new Rect();
				
				sTextPaint.setTextSize(mFontSize);
				
				sTextPaint.getTextBounds(S0, 0, S0.length(), txRc);
				sTextPaint.setTextAlign(Paint.Align.CENTER);
				
				textSizeY = txRc.height() >> 1;
				int R3 = R2 - (txRc.width() >> 1);
				
				if(isHalfCircle) {
					mStartAngleD = 108;
				}
				else {
					mStartAngleD = 36;
				}
				mAngleDiapD = 360 - mStartAngleD * 2;
				mStartAngleR = Math.PI * (270 - mStartAngleD) / 180.0;
				mStartAngleD = mStartAngleD + 90;
				
				double WorkDiapR = Math.PI * mAngleDiapD / 180.0;
				double StepAngleR = WorkDiapR / (mStepCnt * 2);
				mKoef = WorkDiapR / (mScMax - mScMin);
				
				mBackBmp = Bitmap.createBitmap(mSizeX, mSizeY, Bitmap.Config.ARGB_8888);			
				Canvas backCan = new Canvas(mBackBmp);
				
				//Заливка фона		
				sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
				backCan.drawCircle(mCx, mCy, mRadius, sBackPaint);
				
				//Кисть для линий шкалы
				Paint paint = new Paint();
				paint.setColor(CGraphObj.get().getColor(mColor));
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2);
	
				//Рисуем внешний контур круглой шкалы
				backCan.drawCircle(mCx, mCy, mRadius, paint);
				
				//Для полукруглой шкалы рисуем линию по нижнему краю
				if (isHalfCircle) {
					backCan.drawLine(0, mCy, mSizeX, mCy, paint);
				}
				
				paint.setStrokeWidth(1);
				//Рисуем ВНУТРЕННИЙ кружок
				backCan.drawCircle(mCx, mCy, mR1, paint);
				
				sTextPaint.setColor(CGraphObj.get().getColor(mColor));
				
				//Рисуем  шкалу
				//Большие полосочки с подписями значений под ними и мелкие полосочки между ними
				int x1,y1,x2,y2;
				for (int i=0; i<=mStepCnt; i++) {
					double Angle = mStartAngleR - i * 2 * StepAngleR;
					
					x1 = mCx + (int)Math.round(mRadius * Math.cos(Angle));
					y1 = mCy - (int)Math.round(mRadius * Math.sin(Angle));
					x2 = mCx + (int)Math.round(R2 * Math.cos(Angle));
					y2 = mCy - (int)Math.round(R2 * Math.sin(Angle));
					
					paint.setStrokeWidth(2);
					backCan.drawLine(x1, y1, x2, y2, paint);
						
					x1 = mCx + (int)Math.round(R3 * Math.cos(Angle));
					y1 = mCy - (int)Math.round(R3 * Math.sin(Angle)) + textSizeY;
					
					String S = Integer.toString(mScMin + mScStep * i);
					
					sTextPaint.setColor(CGraphObj.get().getColor(mColor));
					backCan.drawText(S, x1, y1, sTextPaint);
					
					//Рисуем мелкие линии
					if(i != mStepCnt) {
						Angle = mStartAngleR - (i * 2 + 1) * StepAngleR;
						
						x1 = mCx + (int)Math.round(mRadius * Math.cos(Angle));
						y1 = mCy - (int)Math.round(mRadius * Math.sin(Angle));
						x2 = mCx + (int)Math.round(mR1 * Math.cos(Angle));
						y2 = mCy - (int)Math.round(mR1 * Math.sin(Angle));
						
						paint.setStrokeWidth(1);
						backCan.drawLine(x1, y1, x2, y2, paint);
					
					}
				}
				if(isHalfCircle)
					y1 = mCy - (mRadius >> 2) + textSizeY;
				else
					y1 = mCy + (mRadius >> 2) + textSizeY;
				backCan.drawText(mUnits, mCx, y1, sTextPaint);
						
				mWorkBmp = Bitmap.createBitmap(mSizeX, mSizeY, Bitmap.Config.ARGB_8888);
				mWorkCanvas = new Canvas(mWorkBmp);	
				
				mRectOuter = new RectF(0, 0, mSizeX, mSizeX);
				mRectInner = new RectF(mRectOuter);
				decRect(mRectInner, mRadius - mR1);
			
				mInitDraw = true;
				
			}
		}
				
		public void draw(Canvas can, boolean Repaint) {
			
			// Проверка на новые данные / если таковые пришли то перерисовка
			boolean IsNewValue = mDatValue.Changed || mLimDatValue.Changed;
			
			if (Repaint || IsNewValue) {
				float limValue = mLimDatValue.iValue;
				float limValue2 = mLimDatValue.iValue;
				
				// Рисуем клиент / фон
				mWorkCanvas.drawBitmap(mBackBmp, 0, 0, null);
				
				//показываем область безопасности
				drawLimit(mWorkCanvas, Repaint);
				
				float Value_obmez;
				float Value_obmez_2;
				float Value;
				
				if (mLimDat.fFloat > 0) Value_obmez = mLimDatValue.fValue;
				else Value_obmez = mLimDatValue.iValue;
				
				if (Value_obmez > mScMax) Value_obmez = mScMax;
				else if (Value_obmez < mScMin) Value_obmez = mScMin;
				
				if (mLimDat.fFloat > 0) Value_obmez_2 = mLimDatValue.fValue;
				else Value_obmez_2 = mLimDatValue.iValue;
				
				if (Value_obmez_2 > mScMax) Value_obmez_2 = mScMax;
				else if (Value_obmez_2 < mScMin) Value_obmez_2 = mScMin;
					
				double Angle_obmez = mStartAngleR - (Value_obmez - mScMin) * mKoef;
				double Angle_obmez_2 = mStartAngleR - (Value_obmez_2 - mScMin) * mKoef;
				int Color;
						
				if (!mDatValue.isAbsentData()) {
					
					// Переменная ЗНАЧЕНИЯ Я
					if (mDat.fFloat > 0) Value = mDatValue.fValue;
					else Value = mDatValue.iValue;
					
					// проверка выхож ли значение за границы шкалы
					if (Value > mScMax) Value = mScMax;
					else if (Value < mScMin) Value = mScMin;
					
					// угол для ЗНАЧЕНИЯ (линейная интерпол.)
					double Angle = (mStartAngleR - (Value - mScMin) * mKoef);
					
					// будущие 4 точки для рисунка полигона (стрелка)
					Point[] pt = new Point[4];
					for (int i=0; i<4; i++) {
						pt[i] = new Point();
					}
					
					// полуширина стрелки (в радианах) у внутренней полосочки шкалы
					double angle = 0.01227184630308513;
					
					// полуширина стрелки (в радианах) у центрального кружка
					double angle2 = 0.19634954084936207;
					
					// обозначение точек стрелки через координаты + их вычисление
					pt[0].x = mCx + (int)Math.round(mR1 * Math.cos(Angle + angle));
					pt[0].y = mCy - (int)Math.round(mR1 * Math.sin(Angle + angle));
					
					pt[1].x = mCx + (int)Math.round((mR10 - 1) * Math.cos(Angle + angle2));
					pt[1].y = mCy - (int)Math.round((mR10 - 1) * Math.sin(Angle + angle2));
					
					pt[2].x = mCx + (int)Math.round((mR10 - 1) * Math.cos(Angle - angle2));
					pt[2].y = mCy - (int)Math.round((mR10 - 1) * Math.sin(Angle - angle2));
					
					pt[3].x = mCx + (int)Math.round(mR1 * Math.cos(Angle - angle));
					pt[3].y = mCy - (int)Math.round(mR1 * Math.sin(Angle - angle));

					// выбор цвет для стрелки
					// Danger
					if((Angle < Angle_obmez) & flag_DatNo2) {
						Color = mColor_Danger;
					}
					// Carefully
					else if((Angle < Angle_obmez_2) & flag_DatNo3) {
						Color = mColor_Carefully;
					}
					// Safe
					else {
						Color = CGraphObj.get().getColor(mColorArrow);
					}
					
					// рисуем полигон (стрелку)
					CDraw.drawFillRectangle(mWorkCanvas, Color, pt[0],pt[1],pt[2],pt[3]);
				}
				else {
					Color = CStateColors.get().getAbsentColor();
				}
				
				sBackPaint.setColor(Color);				
				mWorkCanvas.drawCircle(mCx, mCy, mR10, sBackPaint);
				can.drawBitmap(mWorkBmp, mClientRect.left, mClientRect.top, null);
			}
		}
	}
}
