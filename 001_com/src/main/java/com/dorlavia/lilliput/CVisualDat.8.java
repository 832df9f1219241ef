package com.dorlavia.lilliput;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import java.util.ArrayList;

public class CVisualDat
{
	protected static Paint 			sBackPaint;
	protected static Paint				sTextPaint;
	
	private CDat			mDat;
	
	private class CDat
	{
		protected int					mView;
		protected boolean				mVisible;
		protected int					mParentNo;
		protected String				mName;
		protected CDat					mParent = null;
		protected Rect					mClientRect = new Rect();
		
		protected static final int 	SC_WIDTH_MIN = 18;		// минимальная ширина шкалы для 3х значных чисел
		protected static final int 	SC_WIDTH_OUT_MIN = 54;	// минимальная ширина для расположения подписей за пределами шкалы
		
		protected static final int	TEXT_H2 = 6;
		protected static final int	TEXT_H3 = 12;
		
		protected static final int	TH_NEXT = 3;	// От какого элемента идет сразу следующий
		protected static final int	TH_CAPT = 14;	// Стандартная высота подписи
		protected static final int	TH_AH = 17;		// Стандартная высота палочки
		
		public CDat()
		{
		}
		
		public boolean isHit(int xPos, int yPos)
		{
			if ( mClientRect.contains(xPos, yPos) )
				return true;
			else
				return false;
		}

		public void drawBack(Canvas can)
		{
			return;
		}
		
		public void draw(Canvas can, boolean bUpdateAll)
		{
			return;
		}
		
		/*
		 * Переключается между 1 и 2 единицами (для дисков, значений и
		 * цифровых картинок).
		 * Это перерасчет всех индексов новых единиц, и получение доступа к
		 * датчикам
		 */
		public void switchDatByUnit(boolean is_second_unit)
		{
			return;
		}
		
		/*
		 * Может ли быть нарисовано. У всех по умолчанию - да, можно,
		 * У дисков в зависимости от датчика
		 */
		public boolean isDrawable()
		{
			return true;
		}
	};
	
	/*
	 * Элемент отрисовки шкалы (микроамперметр, спидометр и т.п. )
	 */
	private class CDatAnalogScale extends CDat
	{
		// Флаги
		private static final int VIEW_ANALOGSCALE_HALFCIRCLE = 4;		// полукруговая шкала
		
		private Bitmap						mBackBmp;	// Битмап с фоном
		private Bitmap						mWorkBmp;	// Рабочий битмап
		private Canvas						mWorkCanvas;
		private boolean						mInitDraw;
		private ArrayList<CDatHolder.CDatAnalog>		mDat = new ArrayList<CDatHolder.CDatAnalog>();
		private boolean						isHalfCircle;		// Является ли шкала полукруговой
		
		// Параметры построения
		private int	mSizeX, mSizeY;					// размеры объекта
		private int mCx, mCy;						// центральная точка
		private int mRadius, mR1, mR10;				// радиусы
		private int mColorArrow, mColorBack, mColor;// цвета отображения (колор номера)
	    private int mScMin, mScMax, mScStep;		// тип шкалы
		private int	mStepCnt;
	    private int mFontSize;						// размер шрифта для рисования на шкале

	    private double  mKoef;                      // коэффициент перевода значения датчика в угол
	    private double  mStartAngleR;				// начальный угол в радианах (в который упирается стрелка)
		
	    private String mUnits;		// Единицы измерения (подпись на шкале)
	    						
		public CDatAnalogScale(String sPrm)
		{
			CIniParams ip = new CIniParams(sPrm, ";");
			
			ip.getParam(); // "ANALOGSCALE"
			
			mClientRect.left = ip.getParamInt(0);
			mClientRect.top = ip.getParamInt(0);
			mClientRect.right = mClientRect.left + ip.getParamInt(0);
			mClientRect.bottom = mClientRect.top + ip.getParamInt(0);
			mColorArrow = ip.getParamInt(0) - 1;	// начало стрелки
			mColorBack = ip.getParamInt(0) - 1;
			mColor = ip.getParamInt(0) - 1;
			mView = ip.getParamInt(0);
			int DatNo = ip.getParamInt(0) - 1;
			int GroupNo = ip.getParamInt(0);
			mUnits = ip.getParam();
			mScMin = ip.getParamInt(0);
			mScMax = ip.getParamInt(0);
			mScStep = ip.getParamInt(0);
			mFontSize = getFontSizeFromString(ip.getParam());

			if ( GroupNo == 0 )
				mDat.add(CDatHolder.get().getAnalog(DatNo));
			
			mInitDraw = false;
		}
		
		public void drawBack(Canvas can)
		{
			if ( !mInitDraw )
			{
				isHalfCircle = ((mView & VIEW_ANALOGSCALE_HALFCIRCLE) > 0);
				
				// Вычисление радиусов
				mSizeX = mClientRect.right - mClientRect.left;
				mSizeY = mSizeX;
				if ( isHalfCircle )	mSizeY = mSizeY >> 1;

				mCx = mSizeX >> 1;
				mCy = mSizeX >> 1;
				mRadius = mSizeX >> 1;	// радиус шкалы
				mR10 = mRadius / 10;	// радиус кружка в центре, откуда растет стрелка
				mR1 = mRadius - mR10;	// радиус для отметок шкалы (внутри)
				int R2 = mR1 - (mR10 >> 1);

				// Подготовка параметров
				if ( mScMax <= mScMin )	mScMax += 100;
				if ( mScStep == 0 )	mScStep = 10;
				if ( mScStep > (mScMax - mScMin) ) mScStep = mScMax - mScMin;
				mStepCnt = (mScMax - mScMin) / mScStep;
				
				// Находим самое длинное текстовое значение для шкалы
				String S1 = Integer.toString(mScMin);
				String S2 = Integer.toString( mScMin + mScStep * mStepCnt );
				String S0;
				if (S1.length() > S2.length())
					S0 = S1;
				else
					S0 = S2;

				Rect txRc = new Rect();
				sTextPaint.setTextSize(mFontSize);
				sTextPaint.getTextBounds(S0, 0, S0.length(), txRc);
		        sTextPaint.setTextAlign(Paint.Align.CENTER);	//  Установка выравнивания для текста 
		        
				int textSizeY = (int)(txRc.height() >> 1);
				int R3 = R2 - (txRc.width() >> 1);
				
				double StartAngleD = isHalfCircle ? 108.0 : 36.0;	// Начальный угол шкалы
				mStartAngleR = 3.141592653589793 * (270.0 - StartAngleD) / 180.0;

				double WorkDiapR = 3.141592653589793 * (360.0 - 2.0 * StartAngleD) / 180.0;	// 360-108*2, 360-36*2
				double StepAngleR = WorkDiapR / (double)(mStepCnt * 2);							// Угол между началом одной палочки и началом другой
				mKoef = WorkDiapR / (double)(mScMax - mScMin);	// WorkDiap / (ScMax - ScMin), (коэффициент для перевода значения датчика в угол)

				// Создание холста фона
				mBackBmp = Bitmap.createBitmap(mSizeX, mSizeY, Bitmap.Config.ARGB_8888);
				Canvas backCan = new Canvas(mBackBmp);
				
				sBackPaint.setColor(CGraphObj.get().getColor(mColorBack));
				backCan.drawCircle(mCx, mCy, mRadius, sBackPaint);

				Paint paint = new Paint();
				paint.setColor(CGraphObj.get().getColor(mColor));
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2.0f);
				
				backCan.drawCircle(mCx, mCy, mRadius, paint);
				
				if ( isHalfCircle )	// Линия снизу
					backCan.drawLine(0, mCy, mSizeX, mCy, paint);
				
				// Внутреннее кольцо
				paint.setStrokeWidth(1.0f);
				backCan.drawCircle(mCx, mCy, mR1, paint);
				
				// Цикл нарисовки следующего угла шкалы
				sTextPaint.setColor(CGraphObj.get().getColor(mColor));
				
				for ( int i = 0; i <= mStepCnt; i++ )
				{
					// Большие отметки
					double Angle = mStartAngleR - ((double)(i * 2) * StepAngleR);
					int x1 = mCx + (int)Math.round((double)mRadius * Math.cos(Angle));
					int y1 = mCy - (int)Math.round((double)mRadius * Math.sin(Angle));
					int x2 = mCx + (int)Math.round((double)R2 * Math.cos(Angle));
					int y2 = mCy - (int)Math.round((double)R2 * Math.sin(Angle));
					
					paint.setStrokeWidth(2.0f);
					backCan.drawLine(x1, y1, x2, y2, paint);		// Линия
					
					// Вывод чисел
					x1 = mCx + (int)Math.round((double)R3 * Math.cos(Angle));
					y1 = mCy - (int)Math.round((double)R3 * Math.sin(Angle)) + textSizeY;
					String S = Integer.toString( mScMin + mScStep * i);
					backCan.drawText(S, x1, y1, sTextPaint);
					
					// Маленькие отметки
					if ( i != mStepCnt )
					{
						Angle = mStartAngleR - ((double)(i * 2 + 1) * StepAngleR);
						
						x1 = mCx + (int)Math.round((double)mRadius * Math.cos(Angle));
						y1 = mCy - (int)Math.round((double)mRadius * Math.sin(Angle));
						x2 = mCx + (int)Math.round((double)mR1 * Math.cos(Angle));
						y2 = mCy - (int)Math.round((double)mR1 * Math.sin(Angle));
						
						paint.setStrokeWidth(1.0f);
						backCan.drawLine(x1, y1, x2, y2, paint);		// Линия
					}
				}
				
				// Единицы измерения 
				// Если полукруговая, то подпись рисуем выше центра
	            int y1;
	            if ( isHalfCircle )
	            	y1 = mCy - (mRadius >> 2) + textSizeY;
	            else
	            	y1 = mCy + (mRadius >> 2) + textSizeY;
				backCan.drawText(mUnits, mCx, y1, sTextPaint);
				
	            // Рабочий холст (для стрелки)
				mWorkBmp = Bitmap.createBitmap(mSizeX, mSizeY, Bitmap.Config.ARGB_8888);	
				mWorkCanvas = new Canvas(mWorkBmp);
				
				mInitDraw = true;
			}
		}
		
		public void draw(Canvas can, boolean bUpdateAll)
		{	
			// Проверка, есть ли изменение
			boolean bChanged = false;
			for ( int i = 0; i < mDat.size(); i++ )
			{
				if ( mDat.get(i).Changed )
				{
					bChanged = true;
					break;
				}
			}

			if ( bUpdateAll || bChanged )
			{
				// Перерисовка фона
				mWorkCanvas.drawBitmap(mBackBmp,  0,  0,  null);

				// Рисуем стрелки
				for ( int i = 0; i < mDat.size(); i++ )
				{
					CDatHolder.CDatAnalog AnalogDat = mDat.get(i);
					if ( AnalogDat.State == 0 )	continue;
						
					float Value;
					if ( AnalogDat.fFloat > 0 )	
						Value = AnalogDat.fValue;
					else
						Value = AnalogDat.iValue;
					
					if ( Value > mScMax )
						Value = mScMax;
					else if ( Value < mScMin )
						Value = mScMin;
					
					// Рассчитываем угол для равнобедренного треугольника
					double Angle = mStartAngleR - ((double)(Value - mScMin) * mKoef);
					Point[] pt = new Point[3];
					for ( int j = 0; j < 3; j++ )
						pt[j] = new Point();
					
					pt[0].x = mCx + (int)Math.round((double)mR1 * Math.cos(Angle));
					pt[0].y = mCy - (int)Math.round((double)mR1 * Math.sin(Angle));
				
					pt[1].x = mCx + (int)Math.round(((double)mR10 - 1.0) * Math.cos(1.5707963267948966 + Angle));
					pt[1].y = mCy - (int)Math.round(((double)mR10 - 1.0) * Math.sin(1.5707963267948966 + Angle));
				
					pt[2].x = mCx + (int)Math.round(((double)mR10 - 1.0) * Math.cos(Angle - 1.5707963267948966));
					pt[2].y = mCy - (int)Math.round(((double)mR10 - 1.0) * Math.sin(Angle - 1.5707963267948966));

					CDraw.drawFillTriangle(mWorkCanvas, CGraphObj.get().getColor(mColorArrow + i), pt[0], pt[1], pt[2]);
				}

                // Центральное колечко поверх стрелок
                sBackPaint.setColor(CGraphObj.get().getColor(mColor));
                mWorkCanvas.drawCircle(mCx, mCy, mR10, sBackPaint);

                // Вывод на канвас
                can.drawBitmap(mWorkBmp, mClientRect.left, mClientRect.top, null);
			}
		}
	}
	
	/*
	 * Элемент отрисовки состояния аналогового параметра
	 */
	private class CDatAnalogStatePicture extends CDat
	{
		private CDatHolder.CDatValueAnalog	mDatValue;	
		private int		mColorBack;             // Серый ярко
		private int[]	mPic;
		
		public CDatAnalogStatePicture(String sPrm)
		{
			CIniParams ip = new CIniParams(sPrm, ";");
			
			ip.getParam(); // название ANALOGSTATEPICTURE
			
			mClientRect.left = ip.getParamInt(0);
			mClientRect.top = ip.getParamInt(0);
			mClientRect.right = mClientRect.left + ip.getParamInt(0);
			mClientRect.bottom = mClientRect.top + ip.getParamInt(0);
			mColorBack = ip.getParamInt(0) - 1;
			
			mView = ip.getParamInt(0);
			
			ip.getParam();	// UnitType NOT_USED
			
			int DatInd = ip.getParamInt(0) - 1;
			
			ip.getParam(); // MathName NOT_USED
			ip.getParam(); // wagname nOT_UZED

			mPic = new int[5];
			for ( int i = 0; i < 5; i++ ) 
				mPic[i] = ip.getParamInt(0) - 1;
		
			mParentNo = ip.getParamInt(0);
			int iWagonPos = ip.getParamInt(0);
			mDatValue = CDatHolder.get().getAnalog(DatInd).getDatValue(iWagonPos);
		}
		
		public void draw(Canvas can, boolean bUpdateAll)
		{
			if ( !checkParentVisible(mParent) )
			{
				mVisible = false;
			}
			else
			{
				if ( !mVisible )			// Устанавливаем видимый=true; и "заставляем" перерисоваться
				{
					mVisible = true;
					bUpdateAll = true;
				}
				
				if ( bUpdateAll || mDatValue.Changed )
				{
					int idx_val;
					// Картинка выбирается по состоянию датчика (1..4), остальное - последняя
	      	  		switch ( mDatValue.State )
	      	  		{
	      		  		case 1:
	      		  		{
	      		  			idx_val = mPic[0];
	      		  			break;
	      		  		}
	      		  		case 2:	
	      		  		{
	      		  			idx_val = mPic[1];
	      		  			break;
	      		  		}
	      		  		case 3: 
	      		  		{
	      		  			idx_val = mPic[2];
	      		  			break;
	      		  		}
	      		  		case 4:
	      		  		{
	      		  			idx_val = mPic[3];
	      		  			break;
	      		  		}
	      		  		default:
	      		  	  	{
	      		  	  		idx_val = mPic[4];
	      		  	  		break;
	      		  	  	}
	      	  		}
					
	      	  		CDraw.drawPict(can, mClientRect, idx_val, 0, mColorBack);
				}
			}
		}
	}
	
	/*
	 * Элемент отрисовки дискретного параметра
	 */
	private class CDatDiskrPicture extends CDat
	{
		// Флаги, нужные для данного элемента
		private static final int VIEW_DISKR_PICT_JUST_VALUE = 4;
		private static final int VIEW_DISKR_PIC_SECOND_UNIT = 8;
		
		private int	mDatInd;
		private CDatHolder.CDatDiskr			mDat;
		private CDatHolder.CDatValueDiskr		mDatValue;
		private CDatHolder.CDatDiskr			mDatState;
		private int	mDatIndState;
		
		private int     mColorBack;             // Серый ярко
		private boolean	mIsSecondUnit;
		private int[]		mPic;
		private int 	mWagonPos;
		
		public CDatDiskrPicture(String sPrm)
		{
			CIniParams ip = new CIniParams(sPrm, ";");
			
			ip.getParam(); // название DISKRPICTURE
			
			mClientRect.left = ip.getParamInt(0);
			mClientRect.top = ip.getParamInt(0);
			mClientRect.right = mClientRect.left + ip.getParamInt(0);
			mClientRect.bottom = mClientRect.top + ip.getParamInt(0);
			mColorBack = ip.getParamInt(0) - 1;
			
			mView = ip.getParamInt(0);
			mIsSecondUnit = ((mView & VIEW_DISKR_PIC_SECOND_UNIT) > 0);
			
			ip.getParam();	// UnitType NOT_USED
			
			mDatInd = ip.getParamInt(0) - 1;
			if ( !mIsSecondUnit )
				mDat = CDatHolder.get().getDiskr(mDatInd);
			else
				mDat = CDatHolder.get().getDiskr2(mDatInd);
			
			ip.getParam(); // MathName NOT_USED
			ip.getParam(); // wagname nOT_UZED

			mPic = new int[5];
			for ( int i = 0; i < 5; i++ ) 
				mPic[i] = ip.getParamInt(0) - 1;
		
			mDatIndState = ip.getParamInt(0) - 1;
			
			if ( !mIsSecondUnit )
				mDatState = CDatHolder.get().getDiskr(mDatIndState);
			else
				mDatState = CDatHolder.get().getDiskr2(mDatIndState);
			
			mParentNo = ip.getParamInt(0);
			mWagonPos = ip.getParamInt(0);
			mDatValue = mDat.getDatValue(mWagonPos);
		}
		
		public boolean isDrawable()
		{
			return mDat.checkDatValueEnabled(mWagonPos);
		}
		
		public void switchDatByUnit(boolean is_second_unit)
		{
			if ( !is_second_unit )
			{
				mDat = CDatHolder.get().getDiskr(mDatInd);
				mDatValue = mDat.getDatValue(mWagonPos);
				mDatState = CDatHolder.get().getDiskr(mDatIndState);
			}
			else
			{
				mDat = CDatHolder.get().getDiskr2(mDatInd);
				mDatValue = mDat.getDatValue(mWagonPos);
				mDatState = CDatHolder.get().getDiskr2(mDatIndState);
			}
		}
		
		public void draw(Canvas can, boolean bUpdateAll)
		{
			if ( !checkParentVisible(mParent) )
			{
				mVisible = false;
			}
			else
			{
				if ( !mVisible )			// Устанавливаем видимый=true; и "заставляем" перерисоваться
				{
					mVisible = true;
					bUpdateAll = true;
				}
				
				if ( bUpdateAll || mDatValue.Changed || mDatState.Changed )
				{
					int idx_val = 1;
					if ( (mView & 1) > 0 )
					{
						if ( mDatValue.State != 0 )
						{
							if ( mDatValue.iValue <= 0 )
								idx_val = 0;

							if ( mDatState.State == 0 ||
								 mDatState.iValue <= 0 )
							{
								;
							}
							else
							{
								idx_val = idx_val + 2;
							}
						}
						else
							idx_val = 4;
					
						idx_val = mPic[idx_val];
					}
					else if ( (mView & VIEW_DISKR_PICT_JUST_VALUE) > 0 )
					{
						if ( mDatValue.State != 0 )
						{
							idx_val = mDatValue.iValue;

							// Если вышло за пределы возможностей дат, то
							// отрисовываем как 0.
							if ( (idx_val < 0) || (idx_val > 3) )
								idx_val = 0;
						}
						else
							// Остальное пофиг
							idx_val = 4;

						idx_val = mPic[idx_val];
					}
					else
					{
						switch ( mDatValue.State )
						{
							case 1:
								if ( mDat.FormD != 4 )
								{
									if ( mDatValue.iValue > 0 )
										idx_val = mPic[1];
									else 
										idx_val = mPic[0];
								}
								else
									idx_val = mPic[0];
								
								break;
							case 2:	
								idx_val = mPic[1];
								break;
							case 3: 
								idx_val = mPic[2];
								break;
							case 4:
								idx_val = mPic[3];
								break;
							default:
							
								idx_val = mPic[4];
								break;
						}
					}
					
					CDraw.drawPict(can, mClientRect, idx_val, 0, mColorBack);
				}
			}
		}
	}

	/**
	 * Элемент отрисовки рисунков
	 */
	private class CDatPicture extends CDat
	{
		private int 	mPictNo;
		
		public CDatPicture(String sPrm)
		{
			CIniParams ip = new CIniParams(sPrm, ";");
			
			ip.getParam(); // название PICTURE
			
			mClientRect.left = ip.getParamInt(0);
			mClientRect.top = ip.getParamInt(0);
			mClientRect.right = mClientRect.left + ip.getParamInt(0);
			mClientRect.bottom = mClientRect.top + ip.getParamInt(0);
			ip.getParamInt(0);
			mView = ip.getParamInt(0);
			mPictNo = ip.getParamInt(0) - 1;
		}
		
		public void drawBack(Canvas can)
		{
			CDraw.drawPict(can, mClientRect, mPictNo, 0, 0);
		}
	}
}
