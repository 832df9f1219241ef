package com.dorlavia.lilliput;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import java.util.ArrayList;

public class CVisualDat {

    protected static Paint sTextPaint = null;
    protected static Paint sBackPaint = null, sLinePaint = null;
    
    
	// Базовый класс - визуальные объекты
	private class CDat {
		protected static final int SC_WIDTH_MIN = 18, SC_WIDTH_OUT_MIN = 3*SC_WIDTH_MIN; // минимальная ширина столбика, минимальная ширина области вне столбиков
        protected static final int TEXT_H2 = 6;                 // отступ после текста 2 строки
        protected static final int TEXT_H3 = 12;
        protected static final int TH_CAPT = 14, TH_AH = 17,    // высота текста под подпись и значение
                                   TH_NEXT = 3;                 // отступ после надписи к шкале

		protected int mView;					// Отображение рамки и фона
        protected int mParentNo = 0;            // Компонент - родитель
        protected String mName;
        protected CDat mParent = null;
        protected Rect mClientRect = new Rect();
        protected boolean mVisible = false;     // визибилити

		public CDat(){
		}

        public boolean isDrawable(){
            return true;
        }

        public boolean isHit(int PX, int PY){
            if (mClientRect.contains(PX, PY)) return true;
            else return false;
        }

        public void switchDatByUnit(boolean S2){};
		
        public void draw(Canvas can, boolean Repaint){};
        public void drawBack(Canvas can){};
	};

    public class CLimitPos {
        private static final int LIMIT_CNT = 4;
        private boolean mUses[] = new boolean[LIMIT_CNT];
        private int mPos[] = new int[LIMIT_CNT];

        CLimitPos(){
            for (int i = 0; i < LIMIT_CNT; i++) mUses[i] = false;
        }

        public void setLimit(int Limit, boolean Uses, int Pos){
            if ((Limit < 0 ) || (Limit >= LIMIT_CNT)) return;
            mUses[Limit] = Uses;
            mPos[Limit] = Pos;
        }
    }
	
	////// Столбики со шкалой //////
	private class CDatScale extends CDat {
		private String mCaption = "", mUnits = "";
		private int mTextSpace, mColor, mColorBack, mColorText, mColorTextBack;
		private int mScaleTextSize, mYStart;
		private int mScMin, mScMax, mScStep;
		private Rect mCaptionRect, mUnitsRect, mScaleRect, mBarRect[], mDigRect[];
		private int mDatInd[], mDatCnt, mFontSize, mY1Old[];
		private double mKf;
		private boolean mInitDraw;
		private CDatHolder.CDatAnalog [] mDA;
		private CDatHolder.CDatValueAnalog [] mDatValue;
		private String[] mShortName;
		ArrayList<CLimitPos> mLimitPos;

		public CDatScale(String sPar){
			CIniParams P1 = new CIniParams(sPar, ";");
			String S;
			
			P1.getParam();
			mClientRect.left = P1.getParamInt(0);	 mClientRect.top = P1.getParamInt(0);
			mClientRect.right = mClientRect.left + P1.getParamInt(0);
			mClientRect.bottom = mClientRect.top + P1.getParamInt(0);
			mColor = P1.getParamInt(0) - 1;		 mColorBack = P1.getParamInt(0) - 1;
			mView = P1.getParamInt(0);           mColorText = P1.getParamInt(0) - 1;
			mColorTextBack = P1.getParamInt(0) - 1;
			mTextSpace = P1.getParamInt(0);
			
			P1.getParam();
			mDatInd = new int[2];     mDA = new CDatHolder.CDatAnalog[2];
            for (int i=0; i < 2; i++){
                mDatInd[i] = P1.getParamInt(0) - 1;
                mDA[i] = CDatHolder.get().getAnalog(mDatInd[i]);
            }
            P1.getParam();    mCaption = P1.getParam();
            mShortName = new String[2];
            S = P1.getParam();
            CIniParams P2 = new CIniParams(S, ",");
            for (int i=0; i < 2; i++) mShortName[i] = P2.getParam();
			mUnits = P1.getParam();
			mScMin = P1.getParamInt(0);	         mScMax = P1.getParamInt(0);
			mScStep = P1.getParamInt(0);
			mFontSize = CVisualDat.getFontSizeFromString(P1.getParam());
			
			mInitDraw = false;
		}

        public void switchDatByUnit(boolean S2){
            for (int i = 0; i < 2; i++){
                if (!S2) mDA[i] = CDatHolder.get().getAnalog(mDatInd[i]);
                else mDA[i] = CDatHolder.get().getAnalog2(mDatInd[i]);
           }
        }
		
		private void initDraw(){
            Rect Rc;
            int W1 = 0, W2 = 0;

            mScaleTextSize = (int) Math.round(mFontSize * 0.75);

            // --- разбираемся с количеством столбиков ---
            mDatCnt = 0;
            if ((mView & 4) > 0) mDatCnt++;
            if ((mView & 8) > 0) mDatCnt++;
            if (mDatCnt > 0) {    // вычисляем ширину столбиков
                W2 = (mClientRect.right - mClientRect.left) - mDatCnt * SC_WIDTH_MIN;
                if (W2 > SC_WIDTH_OUT_MIN) W1 = (W2 - SC_WIDTH_OUT_MIN) / 5;
                W2 = SC_WIDTH_MIN + W1;
            }

            // --- разбираемся с размерами строк по вертикали ---
            int TextCapH = CVisualDat.normToFontSize(TH_CAPT, mScaleTextSize);
            int TextAH = CVisualDat.normToFontSize(TH_AH, mFontSize);
            int TextCHH = TextCapH >> 1;

            // --- определяем размеры области шкалы, области для надписей---
            Rc = new Rect(mClientRect);
            if ((mView & 1) > 0) decRect(Rc);
            if ((mView & 16) > 0) {
                mCaptionRect = new Rect(Rc);
                mCaptionRect.top += mTextSpace;
                mCaptionRect.bottom = mCaptionRect.top + TextCapH;
                Rc.top = mCaptionRect.bottom;
            }
            if ((mView & (32 + 1024)) > 0) {
                mUnitsRect = new Rect(Rc);
                mUnitsRect.bottom = mUnitsRect.top + TextCapH;
                Rc.top = mUnitsRect.bottom;
            }
            mScaleRect = Rc;
            mScaleRect.bottom -= mTextSpace + TH_NEXT;
            if ((mView & 64) > 0) mScaleRect.bottom -= TextAH; // +дигитал подпись и значение
            if ((mView & 256) > 0) mScaleRect.bottom -= TextCapH; // +надпись в столбике
            if ((mView & 4) > 0) mScaleRect.left += mTextSpace + W2;
            if ((mView & 8) > 0) mScaleRect.right -= mTextSpace + W2;
            mScaleRect.top += TextCHH; mScaleRect.bottom -= TextCHH; // соответствующие надписям отступы сверху и снизу

            // --- определяем рамки индикаторов (столбиков) ---
            mBarRect = new Rect[2];
            switch (mView & 12){
                case 4:
                    mBarRect[0] = new Rect(mScaleRect);
                    mBarRect[0].right = mBarRect[0].left;
                    mBarRect[0].left -= W2;
                    break;
                case 8:
                    mBarRect[0] = new Rect(mScaleRect);
                    mBarRect[0].left = mBarRect[0].right;
                    mBarRect[0].right += W2;
                    break;
                case 12:
                    mBarRect[0] = new Rect(mScaleRect);
                    mBarRect[0].right = mBarRect[0].left;
                    mBarRect[0].left -= W2;
                    mBarRect[1] = new Rect(mScaleRect);
                    mBarRect[1].left = mBarRect[1].right;
                    mBarRect[1].right += W2;
                    break;
            }

            // --- Разбираемся с рамочками для значений ---
            mDigRect = new Rect[2];
            if ((mView & 64) > 0 && mDatCnt > 0) { // +дигитал подпись и значение
                mDigRect[0] = new Rect(mClientRect);
                mDigRect[0].bottom -= mTextSpace;
                mDigRect[0].left += mTextSpace;
                mDigRect[0].right -= mTextSpace;
                mDigRect[0].top = mDigRect[0].bottom - TextAH;
                if (mDatCnt == 2) {
                    mDigRect[1] = new Rect(mDigRect[0]);
                    mDigRect[0].right = ( mDigRect[0].left + mDigRect[0].right ) >> 1;
                    mDigRect[1].left = mDigRect[0].right;
                }
            }

            W1 = mScMax - mScMin;
            mKf = 0;
            if ((mScMax > mScMin) && (mDatCnt > 0)) mKf = (double)(mScaleRect.bottom - mScaleRect.top)/W1;

            // Получаем координату начала шкалы
            if ((mView & 512) > 0) { // +начало 0
                mYStart = mScaleRect.bottom + (int)Math.round(mScMin * mKf);
                if (mYStart > mScaleRect.bottom) mYStart = mScaleRect.bottom;
                if (mYStart < mScaleRect.top) mYStart =  mScaleRect.top;
            } else mYStart = mScaleRect.bottom;

            mLimitPos = new ArrayList<CLimitPos>();
            for (int i = 0; i < mDatCnt; i++){
                CLimitPos limPos = new CLimitPos();
                for (int j = 0; j < CLimitPos.LIMIT_CNT; j++){
                    if ((mDA[i].MaskLm & (1 << j)) > 0){
                        float Value = 0;
                        switch (j){
                            case 0: Value = mDA[i].LoRed; break;
                            case 1: Value = mDA[i].LoYel; break;
                            case 2: Value = mDA[i].HiYel; break;
                            case 3: Value = mDA[i].HiRed; break;
                        }
                        int Pos = mBarRect[i].bottom - (int)Math.round( (Value - mScMin)*mKf );
                        limPos.setLimit(j, true, Pos);
                    }
                }

                mLimitPos.add(limPos);
            }

            mY1Old = new int[2];
            for (int i = 0; i < 2; i++) mY1Old[i] = (mBarRect[i]!= null)? mBarRect[i].bottom : 0;

            mInitDraw = true;
		}

		// Отрисовка фона
		public void drawBack(Canvas can){
			Rect Rc;
			
			if (!mInitDraw) initDraw();

            // -- определяем рамочку --
            switch (mView & 3){
                case 1: CDraw.drawFrame(can, mClientRect, mColor); break;
                case 2: CDraw.drawSolidRect(can, mClientRect, mColorBack); break;
                case 3: CDraw.drawFrameRect(can, mClientRect, mColor, mColorBack); break;
            }

            sTextPaint.setColor( CGraphObj.get().getColor(mColorText) );
            sTextPaint.setTextSize(mScaleTextSize);
            sTextPaint.setTextAlign(Paint.Align.CENTER);
            // -- определяем подпись --
            if ((mView & 16) > 0) CDraw.drawTextRect(can, mCaption, mCaptionRect, sTextPaint, sBackPaint, false, true, 0, true);
            // -- определяем другую подпись --
            if ((mView & 32) > 0) CDraw.drawTextRect(can, mUnits, mUnitsRect, sTextPaint, sBackPaint, false, true, 0, true);
            // -- ДОПОЛНЕНИЕ: определяем аналоговые каналы, на которые выведено по одной точке --
            if ((mView & 1024) > 0){
                int cnt = 0;
                for (int i = 0; i < 2; i++){
                    if ((mView & (4<<i)) > 0){
                        if (i == 0) sTextPaint.setTextAlign(Paint.Align.LEFT);
                        else sTextPaint.setTextAlign(Paint.Align.RIGHT);
                        CDraw.drawTextRect(can, mShortName[cnt], mUnitsRect, sTextPaint, sBackPaint, false, true, 2, true);
                        cnt++;
                    }
                }
            }

			// -- рисуем шкалу --
            int V = mScMin; int Y = 0;

            double FStep = (double)mScStep * (mScaleRect.bottom - mScaleRect.top) / ((mScMax - mScMin) * 2);
            sLinePaint.setColor( CGraphObj.get().getColor(mColor) );
            sTextPaint.setTextAlign(Paint.Align.CENTER);
            Y = mScaleRect.bottom;

            int TextCHH = CVisualDat.normToFontSize(TH_CAPT, mScaleTextSize) >> 1;
            Rc = new Rect(mScaleRect);
            int i1 = 0;
            do {
				if (i1 % 2 == 0) {
                    if ((mView & 4) > 0) can.drawLine(mScaleRect.left, Y, mScaleRect.left + 8, Y, sLinePaint);
                    if ((mView & 8) > 0) can.drawLine(mScaleRect.right, Y, mScaleRect.right - 8, Y, sLinePaint);
                    Rc.top = Y - TextCHH; Rc.bottom = Y + TextCHH;
                    CDraw.drawTextRect(can, Integer.toString(V), Rc, sTextPaint, sBackPaint, false, true, 0, true);
                    V +=mScStep;
                } else {
                    if ((mView & 4) > 0) can.drawLine(mScaleRect.left, Y, mScaleRect.left + 4, Y, sLinePaint);
                    if ((mView & 8) > 0) can.drawLine(mScaleRect.right, Y, mScaleRect.right - 4, Y, sLinePaint);
                }
                i1++;
                Y = mScaleRect.bottom - (int) Math.round(i1 * FStep);
            } while (FStep > 0 && !Double.isInfinite(FStep) && Y >= mScaleRect.top); // без шага вверх цикл бы не кончился
		}

        // Отрисовка элемента
        public void draw(Canvas can, boolean Repaint){
            CDatHolder.CDatAnalog DA;
            CDatHolder.CDatValueAnalog DVal;

            for (int i = 0; i < mDatCnt; i++){
                DA = mDA[i];   DVal = mDatValue[i];

                if (Repaint || DA.Changed){

                    // ===========  Рисуем столб ===============
                    if (DA.State == 0) CDraw.drawSolidRect(can, mBarRect[i], mColorTextBack );
                    else{ // Datchik rabotaet - risuem
                        // Получаем координату дна бегунка
                        int Y1;
                        if (DA.fFloat > 0) Y1 = (int)-Math.round( (DA.fValue - mScMin) * mKf )
                                                    + mBarRect[i].bottom;
                        else Y1 = (int) -Math.round( (DA.iValue - mScMin) *mKf )
                                            + mBarRect[i].bottom;
                        if (Y1 < mBarRect[i].top) Y1 = mBarRect[i].top;
                        else if (Y1 > mBarRect[i].bottom) Y1 = mBarRect[i].bottom;

                        Rect Rc = new Rect(mBarRect[i].left + 1, mBarRect[i].top,
                                            mBarRect[i].right - 1, mBarRect[i].bottom);

                        // Не перерисовка; сравниваем координаты
                        boolean NeedFullBarDraw = false;
                        Rect R1;
                        if (Repaint) {     // Repaint - малюем целиком весь бар - фон
                            CDraw.drawSolidRect(can, mBarRect[i], mColorTextBack);     //- solid fill
                            NeedFullBarDraw = true;
                        } else{                  // НЕ Repaint - малюем, где нужно
                            //- определяем нужно ли очистку или дорисовку, смотрим где
                            // пересекаются вертикальные координаты дна
                            R1 = new Rect(Rc);
                            Rect R2 = new Rect(Rc);
                            boolean NeedClear = false, NeedAddDraw = false;
                            if (Y1 != mY1Old[i]) {   // Координаты не равны, но возможно различаются знаки от ноля
                                if ((Y1 <= mYStart) && (mY1Old[i] <= mYStart)) {
                                    //- и старая, и новая позиции - ниже нуля
                                    if ( Y1 > mY1Old[i] ){
                                        R1.top = mY1Old[i]; R1.bottom = Y1; // Очистка
                                        NeedClear = true;
                                    }
                                    else{
                                        R2.top = Y1; R2.bottom = mY1Old[i]; // Добавление
                                        NeedAddDraw = true;
                                    }
                                } else
                                if ((Y1 >= mYStart) && (mY1Old[i] >= mYStart)) {
                                    //- и старая, и новая позиции - выше нуля
                                    if ( Y1 < mY1Old[i] ){
                                        R1.top = Y1; R1.bottom = mY1Old[i]; // Очистка
                                        NeedClear = true;
                                    }
                                    else{
                                        R2.top = mY1Old[i]; R2.bottom = Y1; // Добавление
                                        NeedAddDraw = true;
                                    }
                                } else
                                if (  ( Y1 > mYStart ) && ( mY1Old[i] < mYStart ) ) {
                                    // новая позиция - выше нуля, старая - ниже
                                    R1.top = mY1Old[i]; R1.bottom = mYStart; // Очистка под 0
                                    NeedClear = true;
                                    R2.top = mYStart; R2.bottom = Y1; // Добавление выше 0
                                    NeedAddDraw = true;
                                } else
                                if (( Y1 < mYStart ) && ( mY1Old[i] > mYStart )) {
                                    // новая позиция - ниже нуля, старая - выше
                                    R1.top = mYStart; R1.bottom = mY1Old[i]; // Очистка под 0
                                    NeedClear = true;
                                    R2.top = Y1; R2.bottom = mYStart; // Добавление выше 0
                                    NeedAddDraw = true;
                                }
                            }
							
                            // Очистка
                            if (NeedClear) CDraw.drawSolidRect(can, R1, mColorTextBack);
                            // Если не нужна перерисовка всего бара
                            if (DA.State == DA.StateOld){
                                //- если нужна дорисовка - добавляем, определяем границы, где заполнять
                                if (NeedAddDraw)
                                    CDraw.drawSolidRectState(can, R2, 0, DA.State);
                            }
                            else NeedFullBarDraw = true;
                        } 	//  (Repaint)
						
						// Рисуем целиком весь бар
                        if (NeedFullBarDraw){
                            R1 = new Rect(Rc);
							if (Y1 > mYStart){
								R1.bottom = Y1; R1.top = mYStart;
							} else {
								R1.bottom = mYStart; R1.top = Y1;
							}
							
							CDraw.drawSolidRectState(can, R1, 0, DA.State);
						}

                        mY1Old[i] = Y1;
                    }
                    // ===========  конец нарисовки столба ===============

                    // ===== Рисуем текст значение =====
                    String tmstr = getTextValueA(DA, DVal, false);
                    int X1 = mDigRect[i].left;
                    if (mDatCnt == 1) sTextPaint.setTextAlign(Paint.Align.CENTER);
                    else{
                        if (i == 0) sTextPaint.setTextAlign(Paint.Align.LEFT);
                        else sTextPaint.setTextAlign(Paint.Align.RIGHT);
                    }

                    sTextPaint.setColor(CStateColors.get().getColor(0, DA.State));
                    sTextPaint.setTextSize(mFontSize);

                    sBackPaint.setColor(CGraphObj.get().getColor(mColorTextBack));

                    CDraw.drawTextRect(can, tmstr, mDigRect[i], sTextPaint, sBackPaint, true, true, mTextSpace, true);

                    // ===== конец рисовки текста
                    //================= рисуем уставки ======================
                    for (int j = 0; j < CLimitPos.LIMIT_CNT; j++){
                        if (mLimitPos.get(i).mUses[j] ){
                            int Pos = mLimitPos.get(i).mPos[j];
                            sLinePaint.setColor (CVisualDat.getLimitColor(j));
                            can.drawLine(mBarRect[i].left, Pos, mBarRect[i].right, Pos, sLinePaint);
                        }
                    }
                    //================== Конец уставок ======================
                }
            }
        }
	}
	
}
